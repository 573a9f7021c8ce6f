package ex;

import com.slg.j2me.game.GameApp;

import javax.microedition.lcdui.Graphics;

/**
 * The career page: the round to be played (Round) and its player, as text that scrolls. Fire or
 * the left soft key plays the round.
 */
public final class PlayScreen extends Page {
    public static TextScreen infoScreen = new TextScreen();
    /** The page was prepared: a career round can be played from it. */
    public static boolean ready;

    /** Leaves the career: the page has to be prepared again. */
    public static void reset() {
        ready = false;
        // The text is emptied so that a finished career's round is not shown again.
        infoScreen.text.clear();
    }

    /** Writes the round to be played and its opponent. */
    public static void prepare() {
        TextBlock text = infoScreen.text;
        text.align = Graphics.HCENTER;
        text.clear();
        text.append(MenuBase.titleFont, Localization.get(14) + "\n\n");
        // The round is shown counting from 1: index 0 of 8 reads "1/8".
        text.append(MenuBase.smallFont, Localization.get(205) + " " + (Round.roundIndex + 1) + "/" + Round.roundCount() + "\n\n");
        text.append(MenuBase.titleFont, "VS\n" + Round.roundName());
        infoScreen.show();
        // Set only once the text is written, so the play key never starts an unprepared round.
        ready = true;
    }

    /** The career starts again at round (1 the first). */
    public static void restart(int round) {
        // The round counts from 1, the index from 0.
        Round.roundIndex = round - 1;
        prepare();
    }

    public boolean handleKeys(int pressed, int released) {
        // Only the choose bits (0x210) play, and only once prepared; other keys go back unused.
        if ((pressed & 0x210) == 0 || !ready) {
            return false;
        }
        // The round is set up before the state changes, so the new state starts with its frame
        // ready.
        Round.nextRound();
        GameApp.setState(2);
        return true;
    }

    public void show() {
        if (ready) {
            // the career may have moved on since the page was prepared
            prepare();
        }
        layout();
    }

    public void layout() {
        // The text keeps to the game's content area, whatever the page's own bounds are.
        infoScreen.bounds.y = Game.contentTop;
        infoScreen.bounds.height = Game.contentHeight;
        infoScreen.layout();
    }

    public void paint(Graphics g) {
        infoScreen.paint(g);
    }
}
