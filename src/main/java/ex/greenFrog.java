package ex;

import com.game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen base of the pool game and holder of the screen statics. The game draws on one full-screen
 * MIDP Canvas; its key events set the key state bits (1 up, 2 left, 4 right, 8 down, 16 fire,
 * 0x200 left soft key, 0x400 right soft key) and are handed, once per tick, to the screen shown.
 */
public class greenFrog {

    public static int screenWidth, screenHeight, halfWidth, halfHeight;
    public static int viewportWidth, viewportHeight;
    /** Key bits held now, and as they were before the last key change. */
    public static int keyState, lastKeyState;
    /** Flags of the screen; the game clears and tests bits of it. */
    public static int frameFlags;
    /** Screen size against the 240x320 layout, in 16.16. */
    public static int speedFactor = 0x10000;
    /** Above 0 while the canvas is shown. */
    public static int visibility;
    public static boolean frozen;
    /** The whole screen, as a clip rectangle for text. */
    public static redheadDuck screenClip;
    public static redheadDuck textClip;

    /** The screen that is painted and gets the keys. */
    public static greenFrog activeScreen;

    public boolean initialized;
    public boolean shown;

    /**
     * The game's only Canvas; painting draws just the active screen.
     */
    private static final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            if (activeScreen != null) {
                activeScreen.renderScene(g);
            }
        }

        // This runs on the event thread: keys only go into the queue, and updateScreen hands them
        // on.
        protected void keyPressed(int keyCode) {
            queueKey(keyCode, true);
        }

        protected void keyReleased(int keyCode) {
            queueKey(keyCode, false);
        }

        protected void showNotify() {
            visibility = 1;
        }

        protected void hideNotify() {
            visibility = 0;
        }

        protected void sizeChanged(int w, int h) {
            // A new size resets every screen static, the clip rectangles included.
            setSize(w, h);
        }
    };

    // key events from the event thread, handed on by updateScreen on the game thread
    private static final int[] keyQueue = new int[16];
    private static final boolean[] pressQueue = new boolean[16];
    private static int queued;

    static {
        // Full-screen mode is set first, so the size read next is the full screen's.
        canvas.setFullScreenMode(true);
        setSize(canvas.getWidth(), canvas.getHeight());
    }

    private static void setSize(int w, int h) {
        screenWidth = viewportWidth = w;
        screenHeight = viewportHeight = h;
        halfWidth = w / 2;
        halfHeight = h / 2;
        // Height against 320 in 16.16: a 480-pixel-high screen gives 98304 (1.5).
        speedFactor = (int) (((long) h << 16) / 320);
        // screenClip and textClip are the same object.
        screenClip = textClip = new redheadDuck(0, 0, w, h);
    }

    private static void queueKey(int code, boolean press) {
        synchronized (keyQueue) {
            // A full queue drops further events; at most 16 are kept between ticks.
            if (queued < keyQueue.length) {
                pressQueue[queued] = press;
                keyQueue[queued++] = code;
            }
        }
    }

    /** Shows the canvas on the pack's display. */
    public static void prepare() {
        GameMidlet.instance.showDisplayable(canvas);
    }

    /** Redraws the whole canvas, as after an interruption. */
    public static void refresh() {
        canvas.repaint();
    }

    /** One tick: paints the screen shown, then hands on the keys that came since. */
    public static void updateScreen() {
        canvas.repaint();
        // serviceRepaints waits for the paint, so the frame is drawn before this tick's keys
        // change the state.
        canvas.serviceRepaints();
        for (int i = 0; ; i++) {
            int code;
            boolean press;
            // The lock is held only to read one entry, so handlers run without it and the event
            // thread can keep queueing.
            synchronized (keyQueue) {
                if (i >= queued) {
                    // The queue resets only after every entry is handed on; events queued during
                    // the loop are handed on in the same loop.
                    queued = 0;
                    return;
                }
                code = keyQueue[i];
                press = pressQueue[i];
            }
            greenFrog screen = activeScreen;
            // With no active screen, the static key state still follows the keys.
            if (screen == null) {
                if (press) pressKey(code);
                else releaseKey(code);
            } else if (press) {
                screen.handleKeyPress(code);
            } else {
                screen.handleKeyRelease(code);
            }
        }
    }

    /** Makes screen the one shown: the old one is hidden, the new one shown. */
    public static void show(greenFrog screen) {
        greenFrog old = activeScreen;
        // Showing the screen already shown does nothing, not even clearing keys.
        if (old == screen) return;
        // Clearing drops held bits and queued events, so nothing pressed on the old screen reaches
        // the new one.
        clearKeys();
        if (old != null) {
            old.shown = false;
            // The old screen is hidden before activeScreen changes; onShow runs with the new
            // screen already active.
            old.onHide();
        }
        activeScreen = screen;
        if (screen != null) {
            screen.shown = true;
            screen.onShow();
        }
    }

    public static void clearKeys() {
        keyState = 0;
        lastKeyState = 0;
        synchronized (keyQueue) {
            queued = 0;
        }
    }

    private static int keyBit(int keyCode) {
        switch (keyCode) {
            // The soft keys are checked before game actions.
            case -6: return 0x200;
            case -7: return 0x400;
            case Canvas.KEY_NUM2: return 1;
            case Canvas.KEY_NUM4: return 2;
            case Canvas.KEY_NUM6: return 4;
            case Canvas.KEY_NUM8: return 8;
            case Canvas.KEY_NUM5: return 16;
        }
        int action = 0;
        // getGameAction throws for a code with no game key; that counts as no action.
        try {
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.LEFT: return 2;
            case Canvas.RIGHT: return 4;
            case Canvas.DOWN: return 8;
            case Canvas.FIRE: return 16;
        }
        // Unknown keys map to 0 and change no bits.
        return 0;
    }

    private static void pressKey(int keyCode) {
        // lastKeyState keeps the state from before each change.
        lastKeyState = keyState;
        keyState |= keyBit(keyCode);
    }

    /** The left soft key also takes back the fire that the game screen set for it. */
    private static void releaseKey(int keyCode) {
        lastKeyState = keyState;
        // Releasing the left soft key also clears fire (16).
        keyState &= ~(keyBit(keyCode) | (keyCode == -6 ? 16 : 0));
    }

    // scaling from the 240x320 layout

    public static int scaleX(int v) {
        // The multiply comes before the divide to keep precision; v * screenWidth must fit in an
        // int.
        return v * screenWidth / 240;
    }

    public static int scaleY(int v) {
        return v * screenHeight / 320;
    }

    public static int scale(int v) {
        // Scales by the tighter axis: 240x400 is narrower than 3:4, so it uses scaleX.
        return screenWidth * 320 < screenHeight * 240 ? scaleX(v) : scaleY(v);
    }

    public static int percentOfWidth(int percent) {
        return screenWidth * percent / 100;
    }

    public static int percentOfHeight(int percent) {
        return screenHeight * percent / 100;
    }

    public static int spacing(int v) {
        return scaleY(v);
    }

    public static int margin(int v) {
        return scale(v);
    }

    // what a screen does; the game screen overrides these

    /** A key went down: the key state gets its bit. */
    public void handleKeyPress(int keyCode) {
        pressKey(keyCode);
    }

    /** A key came up: the key state loses its bit, lastKeyState keeps the state before. */
    public void handleKeyRelease(int keyCode) {
        releaseKey(keyCode);
    }

    public void renderScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
