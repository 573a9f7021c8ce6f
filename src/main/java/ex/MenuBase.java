package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu screen: one page at a time over a background, the pages it came through kept for
 * Back, dialogs that end in a command, soft keys, and items that slide in and out.
 *
 * inputState is the state of the page shown: 0 coming in, 1 ready for keys, 2 going out to
 * pendingPage, 3 going out back to the page before. onStateChange tells of each change; the
 * subclass starts the item moves there (animateItem) and says how long the state lasts
 * (setAnimationLength). Keys reach the page only in state 1.
 *
 * The pages tell it of their links and chosen items as their narrowWingedMantis; the subclass gets
 * them as onSelect (a page came up) and onButtonClicked (an item was chosen).
 */
public class MenuBase extends greenFrog implements narrowWingedMantis {
    public static MenuBase instance;
    public static bahamaPintail titleFont, smallFont, condensedFont;
    public static gullBilledTern buttonIcon;

    public static Page current;
    /**
     * There is one dialog box, shared: each showDialog sets it up again.
     */
    public static Page dialog = new purpleCappedLory();
    public static Page pendingPage;
    /** The last page shown that was not a dialog: the game goes back to it. */
    public static Page previousScreen;
    public static boolean inGame;
    public static int inputState = 1;
    public static int dialogCommand = -1, dialogAltCommand = -1;
    /** The sound's mode, as the game reads it (Game.audioMode); nothing sets it, so it stays 0. */
    public static int audioMode;

    public int softBarHeight;
    /** Bits: 1 the right soft key goes back, 2 the left soft key chooses, 4 any key goes back. */
    public int softKeys;
    public int backgroundColor;
    public boolean visible;
    /** The background image. */
    public Image backgroundImage;
    public int highlightColor;

    // the pages under the one shown, the last one on top
    private static final Vector pages = new Vector();
    private static int stateTime, stateLength, stateSpeed = 1;
    // the item moves, and the time they run on
    private static final Vector moves = new Vector();
    private static int clock;
    private static final redheadDuck keyClip = new redheadDuck(0, 0, 0, 0);

    private static final class Move {
        Widget widget;
        int type, start, length;
    }

    public MenuBase() {
        instance = this;
    }

    public void loadBackground(String path) {
        backgroundImage = koreanMagpieViper.loadImage(path);
    }

    // ---- pages ----

    /** Shows page with nothing under it. */
    public void setMenu(Page page) {
        pages.removeAllElements();
        pendingPage = null;
        enter(page);
    }

    /** Opens page: the page shown goes out (state 2) and stays under it for Back. */
    public void show(Page page) {
        pendingPage = page;
        // A dialog, or no page at all, has nothing to slide out, so the new page comes up at once.
        if (current == null || current == dialog) {
            showPending();
        } else {
            setState(2);
        }
    }

    /** Shows pendingPage at once; the page shown stays under it for Back. */
    public void showPending() {
        Page page = pendingPage;
        pendingPage = null;
        if (page == null) {
            return;
        }
        // A dialog is never kept for Back, and a page is not put under itself.
        if (current != null && current != dialog && current != page) {
            pages.addElement(current);
        }
        enter(page);
    }

    /** The page shown goes out (state 3), then onBack. */
    public void back() {
        // While a page is already going out, another Back is ignored, so one press cannot take two
        // pages off.
        if (current != null && inputState != 2 && inputState != 3) {
            setState(3);
        }
    }

    /** Shows the page under the one shown, at once; false when there is none. */
    public boolean onBack() {
        if (pages.isEmpty()) {
            return false;
        }
        Page page = (Page) pages.lastElement();
        pages.removeElementAt(pages.size() - 1);
        enter(page);
        return true;
    }

    /**
     * Brings page up again when play ends: a page under the one shown is returned to (those above
     * it go), another page opens over the one shown, the page shown comes up afresh.
     */
    public void showScreen(Page page) {
        int i = pages.indexOf(page);
        if (i >= 0) {
            // setSize(i) drops the page and all pages above it. With pages A, B, C, showing B
            // leaves only A under it.
            pages.setSize(i);
            enter(page);
        } else if (page == current) {
            enter(page);
        } else {
            pendingPage = page;
            showPending();
        }
    }

    private void enter(Page page) {
        stopMoves();
        // A dialog opens over the page without hiding it. hide runs only when another page that is
        // not a dialog takes its place.
        if (page != dialog && current != null && current != dialog && current != page) {
            current.hide();
        }
        current = page;
        if (page != dialog) {
            previousScreen = page;
        }
        // A listener that was set earlier is kept.
        if (page.listener == null) {
            page.listener = this;
        }
        // the subclass hears of the page before it comes up, so what the page starts (its music)
        // is not undone
        onSelect(page);
        page.show();
        setState(0);
    }

    private void setState(int state) {
        inputState = state;
        // Each state starts with length 0 and speed 1. Unless onStateChange calls
        // setAnimationLength, the state ends on the next update.
        stateTime = 0;
        stateLength = 0;
        stateSpeed = 1;
        onStateChange(state);
        if (current != null) {
            // The layout runs after onStateChange, so the moves it started are placed before the
            // page is drawn.
            current.layout();
        }
    }

    // ---- dialogs ----

    /**
     * Shows text over the page in a box; the left soft key or fire gives command, the right soft
     * key altCommand (-1: none). framed draws a border round the box.
     */
    public void showDialog(String text, int command, int altCommand, boolean framed) {
        purpleCappedLory box = (purpleCappedLory) dialog;
        // On a 240-pixel screen the margin is 20 and the box is 200 wide.
        int margin = screenWidth / 12;
        box.frameStyle = framed ? 3 : 1;
        box.setText(smallFont, text);
        box.bounds.x = (short) margin;
        box.bounds.width = (short) (screenWidth - margin * 2);
        // The layout comes first because the height is taken from textBounds. The height is the
        // text plus one font line, so 40 pixels of text in a 12-pixel font gives 64.
        box.layout();
        box.bounds.height = (short) (box.textBounds.height + smallFont.getHeight() * 2);
        box.bounds.y = (short) ((screenHeight - box.bounds.height) / 2);
        dialogCommand = command;
        dialogAltCommand = altCommand;
        // A dialog shown over a dialog does not keep the first one under it.
        if (current != null && current != dialog) {
            pages.addElement(current);
        }
        enter(dialog);
    }

    /** A command of a dialog: the dialog closes first; the subclass adds what the command does. */
    public void onCommand(int command) {
        if (current != dialog) {
            return;
        }
        // The page under the dialog comes back without enter. It is not shown again, its moves go
        // on, and it goes straight to state 1. With no page under it, current stays null and paint
        // draws the background.
        current = null;
        if (!pages.isEmpty()) {
            current = (Page) pages.lastElement();
            pages.removeElementAt(pages.size() - 1);
            onSelect(current);
        }
        setState(1);
    }

    // ---- keys, time and drawing ----

    public void handleKeyPress(int keyCode) {
        super.handleKeyPress(keyCode);
        handleInput(keyCode);
    }

    /** A key went down: the dialog's commands, Back, or the page's own keys. */
    public void handleInput(int keyCode) {
        if (current == null || inputState != 1) {
            return;
        }
        int pressed = keyState & ~lastKeyState;
        if (current == dialog) {
            // When both are pressed together, dialogCommand wins. With dialogAltCommand at -1,
            // that key does nothing.
            if ((pressed & 0x210) != 0) {
                onCommand(dialogCommand);
            } else if ((pressed & 0x400) != 0 && dialogAltCommand != -1) {
                onCommand(dialogAltCommand);
            }
        } else if ((pressed & 0x400) != 0 && (softKeys & 1) != 0) {
            back();
        } else {
            current.handleKeys(pressed, 0);
        }
    }

    /** One tick: the item moves, and the end of the state once its length has run. */
    public void update() {
        if (!visible) {
            tickIdle();
            return;
        }
        int ms = GameEngine.frameDelta;
        if (!moves.isEmpty()) {
            clock += ms;
            // The loop runs backwards so that removing element i skips none.
            for (int i = moves.size() - 1; i >= 0; i--) {
                Move m = (Move) moves.elementAt(i);
                place(m);
                // Only coming-in moves are dropped once done, after place has put them at offset
                // 0. Going-out moves keep their widgets off screen until stopMoves.
                if ((m.type & 0x10) != 0 && clock - m.start >= m.length) {
                    moves.removeElementAt(i);
                }
            }
            if (current != null) {
                current.layout();
            }
        }
        if (current == null || inputState == 1) {
            return;
        }
        // With length 300, speed 2 and 50 ms ticks, the state ends on the third tick.
        stateTime += ms * stateSpeed;
        if (stateTime < stateLength) {
            return;
        }
        // page is kept to see whether the page shown is still the same one after onBack.
        Page page = current;
        if (inputState == 0) {
            setState(1);
        } else if (inputState == 2) {
            showPending();
        } else if (!onBack() || current == page) {
            // nothing under the page, or the subclass kept it: it comes back in
            setState(0);
        }
    }

    /** Draws the page shown, or the background while there is none. */
    public void paint(Graphics g) {
        if (current != null) {
            current.paint(g);
            return;
        }
        // This draws over the whole screen, whatever clip was set last.
        Widget.resetClip(g);
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    public void renderScene(Graphics g) {
        paint(g);
    }

    /** The menu goes from the display (play takes it): onResume lets the subclass hide. */
    public void onHide() {
        onResume();
    }

    /**
     * A soft key on the bar whose top is y: the buttonIcon frame icon at the screen's side (0 left,
     * 1 right), the text beside it. reveal (16.16) between 0 and 1 shows that share of the text.
     */
    public static void drawSoftKey(Graphics g, int side, String text, int y, int reveal, int icon) {
        if (text == null) {
            return;
        }
        // The bar reaches from y to the bottom of the screen unless softBarHeight is set.
        int bar = instance != null && instance.softBarHeight > 0 ? instance.softBarHeight : screenHeight - y;
        int pad = scale(4);
        int x = side == 0 ? pad : screenWidth - pad;
        if (buttonIcon != null && icon >= 0 && icon < buttonIcon.frameCount) {
            int w = buttonIcon.frameWidth(icon);
            buttonIcon.drawFrame(g, icon, side == 0 ? x : x - w, y + (bar - buttonIcon.frameHeight(icon)) / 2);
            x = side == 0 ? x + w + pad : x - w - pad;
        }
        int w = smallFont.stringWidth(text);
        // reveal 0x8000 on text 80 wide shows 40 pixels. 0 or less, or 0x10000 or more, shows all
        // of it.
        int shown = reveal <= 0 || reveal >= 0x10000 ? w : (int) ((long) w * reveal >> 16);
        if (side != 0) {
            // On the right side the text ends at x. The clip below keeps the part nearest the
            // screen's edge.
            x -= w;
        }
        keyClip.x = (short) (side == 0 ? x : x + w - shown);
        keyClip.y = (short) y;
        keyClip.width = (short) shown;
        keyClip.height = (short) bar;
        smallFont.drawString(g, text, x, y + (bar - smallFont.getHeight()) / 2, keyClip);
    }

    // ---- item moves ----

    /**
     * Slides widget over length ms, after delay ms. type 0x10 comes in to its place, 0x20 goes out
     * of it; the low bits say from or to which side: 0 left, 1 right, 2 top, 3 bottom.
     */
    public static void animateItem(Widget widget, int type, int delay, int length) {
        Move m = null;
        // Each widget has at most one move, so a new call restarts it.
        for (int i = 0; i < moves.size() && m == null; i++) {
            if (((Move) moves.elementAt(i)).widget == widget) {
                m = (Move) moves.elementAt(i);
            }
        }
        if (m == null) {
            m = new Move();
            m.widget = widget;
            moves.addElement(m);
        }
        m.type = type;
        // The start lies delay ms ahead. Until then place holds t at 0, so the widget waits at its
        // start position.
        m.start = clock + delay;
        // A length of at least 1 keeps place from dividing by zero.
        m.length = Math.max(1, length);
        // The widget is placed at once, so it does not show at its rest position before the first
        // update.
        place(m);
    }

    /** The state (0, 2 or 3) ends when length ms have run speed times over. */
    public static void setAnimationLength(int speed, int length) {
        stateSpeed = speed;
        stateLength = length;
    }

    // the widget's offset for the time the move has run
    private static void place(Move m) {
        // Halfway through a coming-in move, p and q are 0x8000 and away is 0x4000. The widget is
        // then a quarter of the screen off its place.
        int t = Math.max(0, Math.min(clock - m.start, m.length));
        int p = (int) (((long) t << 16) / m.length);
        // the share of the way still to go (coming in) or gone (going out), eased
        int q = (m.type & 0x10) != 0 ? 0x10000 - p : p;
        int away = (int) ((long) q * q >> 16);
        int side = m.type & 3;
        int way = (int) ((long) (side < 2 ? screenWidth : screenHeight) * away >> 16);
        // Left and top (the even sides) take negative offsets.
        way = (side & 1) == 0 ? -way : way;
        m.widget.offsetX = (short) (side < 2 ? way : 0);
        m.widget.offsetY = (short) (side < 2 ? 0 : way);
    }

    private static void stopMoves() {
        for (int i = 0; i < moves.size(); i++) {
            Widget w = ((Move) moves.elementAt(i)).widget;
            w.offsetX = 0;
            w.offsetY = 0;
        }
        moves.removeAllElements();
        // The clock starts again from 0. Moves started from now on count from here.
        clock = 0;
    }

    // ---- what the subclass adds ----

    public void onSelect(Page page) {
    }

    public void onButtonClicked(Page page, MenuItem item) {
    }

    public void onStateChange(int state) {
    }

    /** Runs in place of update while the menu is hidden. */
    public void tickIdle() {
    }

    /** Play resumes: the menu hides. */
    public void onResume() {
    }

    public void setActiveMenu(Page page) {
        show(page);
    }

    public void onMenuItemSelected(Page page, MenuItem item) {
        onButtonClicked(page, item);
    }
}
