/*
 * Plays pool the way a user would, through the pack in headless MicroEmulator. startPool restarts
 * the pack's game as GameApp, and tests p1 to p8 run in name order, each starting from the page or
 * table the previous one left. Keys reach the displayed canvas by reflection. Before each key, the
 * helpers poll static state such as MenuBase.inputState, spiderMonkey.state and bison.phase, so
 * that no press lands while a page or animation is changing. Table setups write the game's statics
 * while holding the GameEngine.instance lock, and along the way the tests check saves, replays,
 * music and the stored settings record.
 */
package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.game.GameMidlet;
import com.game.PackHost;

import ex.Game;
import ex.GameEngine;
import ex.Localization;
import ex.MenuBase;
import ex.MusicPlayer;
import ex.PlayScreen;
import ex.PlayerSelectScreen;
import ex.Round;
import ex.TextScreen;
import ex.bahamaPintail;
import ex.bison;
import ex.greenFrog;
import ex.spiderMonkey;

/**
 * Pool as the pack starts it, in headless MicroEmulator, driven with the keys on its canvas: what a
 * player does, in order, then the rules of the saves and the slots.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameAppTest {
    /**
     * Key codes the game's canvas receives; the two soft keys are negative.
     */
    private static final int UP = 50, LEFT = 52, RIGHT = 54, DOWN = 56, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * 1.0 in the 16.16 fixed point that the positions and the power use.
     */
    private static final int ONE = 65536;
    /**
     * Canvas declares keyPressed and keyReleased as protected, so they are looked up once and made
     * accessible for key().
     */
    private static Method pressed, released;

    @BeforeClass
    public static void startPool() throws Exception {
        pressed = Canvas.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        released = Canvas.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
        pressed.setAccessible(true);
        released.setAccessible(true);
        GameMidlet midlet = PackHost.start();
        // The pack's current game is stopped before GameApp is started by class name.
        midlet.stopGame();
        midlet.restartGame("com.slg.j2me.game.GameApp");
    }

    private interface Check {
        boolean holds();
    }

    /**
     * Wraps a Check, which throws nothing, in PackHost's polling with its 20-second limit.
     */
    private static void waitFor(final Check check) throws Exception {
        PackHost.waitFor(new PackHost.Condition() {
            public boolean holds() {
                return check.holds();
            }
        });
    }

    /** A key pressed and released on the game's canvas, as the host sends it. */
    private static void key(int code) throws Exception {
        // Each key is sent to whatever the display shows at that moment; the two sleeps give the
        // game's thread time to see the press and the release apart.
        Object canvas = GameMidlet.instance.getDisplay().getCurrent();
        pressed.invoke(canvas, new Object[] {new Integer(code)});
        Thread.sleep(80);
        released.invoke(canvas, new Object[] {new Integer(code)});
        Thread.sleep(80);
    }

    /** Keys for the menu, each once the page shown takes keys. */
    private static void menu(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            waitFor(new Check() {
                public boolean holds() {
                    // A key goes out only while the menu screen is active and visible and
                    // inputState is 1, so no press falls into a page change.
                    return greenFrog.activeScreen == Game.instance && Game.instance.visible && MenuBase.inputState == 1;
                }
            });
            key(codes[i]);
        }
    }

    private static void waitForPage(final Object page) throws Exception {
        waitFor(new Check() {
            public boolean holds() {
                // Used after menu() to confirm which page a key led to and that the page accepts
                // input again.
                return GameApp.state == 1 && MenuBase.current == page && MenuBase.inputState == 1;
            }
        });
    }

    private static void waitForTableState(final int state) throws Exception {
        waitFor(new Check() {
            public boolean holds() {
                // The table is in the given state and bison.phase is 0; the play steps advance one
                // state at a time through this.
                return greenFrog.activeScreen == GameApp.game && spiderMonkey.state == state && bison.phase == 0;
            }
        });
    }

    /** From a frame's start to the phone player's aim, with fire, as the messages ask. */
    private static void toAim() throws Exception {
        // With bison.finished set, as the menus leave it, the right soft key goes first.
        if (bison.finished) {
            key(RIGHT_SOFT);
        }
        long end = System.currentTimeMillis() + 30000;
        while (!(spiderMonkey.state == 2 && bison.phase == 0)) {
            assertTrue("reached the aim, in state " + spiderMonkey.state, System.currentTimeMillis() < end);
            // Fire answers each step while the phase is 0, but it is held back in state 5 and in
            // state 1 with autoTurn set, where the loop just waits; the assert stops it after 30
            // seconds.
            if (bison.phase == 0 && spiderMonkey.state != 5 && !(spiderMonkey.state == 1 && spiderMonkey.autoTurn)) {
                key(FIRE);
            }
            Thread.sleep(100);
        }
    }

    /** The table as painted with the power at power (16.16): its pixels. */
    private static int[] paintedWithPower(int power) {
        // The power is written and the scene painted under one lock, so the game's thread cannot
        // change shotPower between them.
        Image image = Image.createImage(greenFrog.screenWidth, greenFrog.screenHeight);
        synchronized (GameEngine.instance) {
            bison.shotPower = power;
            GameApp.game.renderScene(image.getGraphics());
        }
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** Aim and spin with fire: the power step. */
    private static void toPower() throws Exception {
        // Two fires take the table from state 2 to 3 and then to 4.
        key(FIRE);
        waitForTableState(3);
        key(FIRE);
        waitForTableState(4);
    }

    /** The power with fire: the shot, till the turn's message after the referee's call. */
    private static void shoot() throws Exception {
        key(FIRE);
        waitFor(new Check() {
            public boolean holds() {
                // The shot ends in state 6, or in 17, which needs one more fire before it reaches
                // 6.
                return (spiderMonkey.state == 6 || spiderMonkey.state == 17) && bison.phase == 0;
            }
        });
        if (spiderMonkey.state == 17) {
            key(FIRE);
            waitForTableState(6);
        }
    }

    /** Leaves only the black, in front of a corner pocket, to the phone's player at the power; fire pots it. */
    private static void potTheLastBlack() throws Exception {
        synchronized (GameEngine.instance) {
            // Only entries 0 and 6 stay active (mask 1 | 64 = 65); positions are in 16.16, so
            // -2293 * ONE / 100 is -1502740.
            spiderMonkey.activeMask = 1 | 1 << 6;
            spiderMonkey.positions[0][0] = -2293 * ONE / 100;
            spiderMonkey.positions[0][1] = 5793 * ONE / 100;
            spiderMonkey.positions[6][0] = -3000 * ONE / 100;
            spiderMonkey.positions[6][1] = 6500 * ONE / 100;
            spiderMonkey.playerScores[0] = spiderMonkey.playerScores[1] = 0;
            spiderMonkey.currentPlayer = 0;
            spiderMonkey.ballInHand = spiderMonkey.anyColourOn = false;
            spiderMonkey.tossMade = true;
            // initTable(1) and setState(4) jump straight to the power step with the aim and power
            // set below; the wait then lets the game's thread catch up.
            bison.gameState.initTable(1);
            bison.gameState.setState(4);
            bison.aimAngle = 8192;
            bison.shotPower = ONE * 3 / 10;
            bison.aimX = bison.count = 0;
        }
        waitForTableState(4);
        key(FIRE);
        // The second fire is sent only once state 12 has run for more than ONE of stageTime.
        waitFor(new Check() {
            public boolean holds() {
                return spiderMonkey.state == 12 && spiderMonkey.stageTime > ONE;
            }
        });
        key(FIRE);
    }

    /** The in-game menu (PAUSED), with the right soft key: with the ball in hand, after placing it. */
    private static void pause() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The right soft key is sent only in phase 0 and retried every 150 ms until the pause menu
        // shows, for at most 10 seconds.
        while (!(bison.finished && bison.activeMenu == bison.pauseMenu)) {
            assertTrue("paused", System.currentTimeMillis() < end);
            if (bison.phase == 0) {
                key(RIGHT_SOFT);
            }
            Thread.sleep(150);
        }
    }

    /** The replay menu, with the right soft key after a shot. */
    private static void replayMenu() throws Exception {
        key(RIGHT_SOFT);
        waitFor(new Check() {
            public boolean holds() {
                return bison.activeMenu == bison.replayList && bison.finished;
            }
        });
    }

    /** The in-game menu's QUIT. */
    private static void quit() throws Exception {
        toAim();
        pause();
        // Steps down from whichever item the menu opened on until QUIT is selected.
        while (bison.activeMenu.getSelected() != bison.quitItem) {
            key(DOWN);
        }
        key(FIRE);
        waitFor(new Check() {
            public boolean holds() {
                return GameApp.state == 1 && Game.instance.visible;
            }
        });
    }

    @Test
    public void p1StartPool() throws Exception {
        // The first screen shown is not the menu screen, and the menu screen comes next; menuState
        // 0 is the title.
        waitFor(new Check() {
            public boolean holds() {
                return GameEngine.running && greenFrog.activeScreen != null && greenFrog.activeScreen != Game.instance;
            }
        });
        waitFor(new Check() {
            public boolean holds() {
                return greenFrog.activeScreen == Game.instance && Game.instance.visible;
            }
        });
        assertEquals("the title", 0, GameApp.menuState);
        bahamaPintail prompt = MenuBase.condensedFont;
        // Two spaces in the prompt must add twice a space's width, measured as the width of " "
        // minus the width of "".
        assertEquals("the prompt's spaces keep their width", 2 * (prompt.stringWidth(" ") - prompt.stringWidth("")),
                prompt.stringWidth("PRESS ANY KEY") - prompt.stringWidth("PRESSANYKEY"));
        // Any key leaves the title for a dialog, and left soft then reaches the main menu with the
        // sound on.
        key(FIRE);
        waitForPage(MenuBase.dialog);
        assertEquals(1, GameApp.menuState);
        menu(new int[] {LEFT_SOFT});
        waitForPage(Game.mainMenu);
        assertTrue(Game.soundOn);
    }

    @Test
    public void p2MenuPages() throws Exception {
        // The third row opens a page whose first row switches both the sound and the music off.
        menu(new int[] {DOWN, DOWN, FIRE});
        menu(new int[] {FIRE});
        assertFalse("the sound row toggles the sound", Game.soundOn);
        assertFalse(MusicPlayer.enabled);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        // The fifth row opens a TextScreen, which right soft leaves.
        menu(new int[] {DOWN, DOWN, DOWN, DOWN, FIRE});
        waitFor(new Check() {
            public boolean holds() {
                return MenuBase.current instanceof TextScreen;
            }
        });
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        // UP then fire asks to exit; right soft declines, so the engine still exists.
        menu(new int[] {UP, FIRE});
        waitForPage(MenuBase.dialog);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        assertTrue("exit was not confirmed", GameEngine.instance != null);
    }

    @Test
    public void p3ClassicFrameWithItsResult() throws Exception {
        // Mode, level and player select each take their first item; RIGHT twice and two fires
        // commit PLAYER_IDS[2].
        menu(new int[] {FIRE});
        waitForPage(Game.modeMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.levelMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.playerSelectScreen);
        menu(new int[] {RIGHT, RIGHT, FIRE, FIRE});
        waitFor(new Check() {
            public boolean holds() {
                return GameApp.state == 2 && greenFrog.activeScreen == GameApp.game;
            }
        });
        assertEquals("the player shown is the one committed", PlayerSelectScreen.PLAYER_IDS[2], spiderMonkey.playerId);
        // Read before the frame so a win can be checked as exactly one more.
        int unlocked = Game.saveData[0];
        toAim();
        potTheLastBlack();
        waitForPage(Game.playerSelectScreen);
        assertFalse("shown again, the screen asks for the player first", PlayerSelectScreen.choosingOpponent);
        assertEquals("the frame is won", 1, bison.scores[0]);
        assertEquals("the next opponent is open", unlocked + 1, Game.saveData[0]);
    }

    @Test
    public void p4ChallengeAndCareer() throws Exception {
        // Back twice to the modes; the third mode goes from the level menu straight into play with
        // gameType 0.
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.levelMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, DOWN, FIRE});
        waitForPage(Game.levelMenu);
        menu(new int[] {FIRE});
        waitFor(new Check() {
            public boolean holds() {
                return GameApp.state == 2;
            }
        });
        assertEquals("challenge goes straight into play", 0, spiderMonkey.gameType);
        assertEquals("a new match starts at 0-0 frames", 0, bison.scores[0]);
        toAim();
        // Quitting on player 2's turn saves the challenge into slot 2.
        synchronized (GameEngine.instance) {
            spiderMonkey.currentPlayer = 1;
        }
        quit();
        assertTrue(GameApp.hasSavedGame(2));

        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.playScreen);
        // Music is switched on directly so the career round's track plays, and switched off again
        // once it is checked.
        MusicPlayer.enabled = true;
        menu(new int[] {FIRE});
        waitForTableState(0);
        assertEquals(0, Round.careerLadder);
        assertEquals("the round's music, with the sound on", Round.trackFor(0, Round.roundIndex), MusicPlayer.currentTrack);
        assertTrue("the round's music is there", MusicPlayer.player != null);
        MusicPlayer.setEnabled(false);
        // A round's opponent is PLAYER_IDS[roundIndex], so a won round moves both on by one.
        assertEquals(PlayerSelectScreen.PLAYER_IDS[Round.roundIndex], spiderMonkey.opponentCharacter);
        int round = Round.roundIndex;
        toAim();
        potTheLastBlack();
        waitForTableState(0);
        assertEquals("a won round leads to the next", round + 1, Round.roundIndex);
        assertEquals(PlayerSelectScreen.PLAYER_IDS[round + 1], spiderMonkey.opponentCharacter);
    }

    @Test
    public void p5SavedGamePerMode() throws Exception {
        // A score of 9 marks this game; the test zeroes the live score before loading, so 9 can
        // only come from the save.
        toAim();
        synchronized (GameEngine.instance) {
            spiderMonkey.playerScores[1] = 9;
        }
        quit();
        // Quitting the career saves it into slot 0.
        assertTrue(GameApp.hasSavedGame(0));
        waitForPage(Game.playScreen);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.savedGameMenu);
        spiderMonkey.playerScores[1] = 0;
        menu(new int[] {FIRE});
        waitForTableState(0);
        assertEquals("the game is continued", 9, spiderMonkey.playerScores[1]);
        quit();

        // The challenge saved on player 2's turn, continued between: both names stand.
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, DOWN, FIRE});
        waitForPage(Game.savedGameMenu);
        menu(new int[] {FIRE});
        waitForTableState(0);
        assertEquals("PLAYER 1", bison.playerNames[0]);
        assertEquals("PLAYER 2", bison.playerNames[1]);
        quit();

        // The career continued after it, and won: the next round.
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.savedGameMenu);
        menu(new int[] {FIRE});
        waitForTableState(0);
        int round = Round.roundIndex;
        toAim();
        potTheLastBlack();
        // After the win, the game either returns to the menus or opens the next round's table, and
        // either one ends the wait.
        waitFor(new Check() {
            public boolean holds() {
                return GameApp.state == 1 || spiderMonkey.state == 0 && bison.phase == 0;
            }
        });
        assertEquals("a won round leads to the next", round + 1, Round.roundIndex);

        quit();
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.savedGameMenu);
        // The second row with confirmation restarts the career and empties slot 0.
        menu(new int[] {DOWN, FIRE});
        waitForPage(MenuBase.dialog);
        menu(new int[] {LEFT_SOFT});
        waitForPage(Game.playScreen);
        assertFalse("restart clears the saved game", GameApp.hasSavedGame(0));
    }

    @Test
    public void p6SaveAndWatchAReplay() throws Exception {
        menu(new int[] {FIRE});
        waitForTableState(0);
        toAim();
        toPower();
        shoot();
        replayMenu();
        // The last shot replays in state 7, and left soft returns to state 6.
        while (bison.activeMenu.getSelected() != bison.lastShotItem) {
            key(DOWN);
        }
        key(FIRE);
        waitForTableState(7);
        key(LEFT_SOFT);
        waitForTableState(6);
        // After a replay, the soft key labels are strings 134 and 135.
        assertEquals("the frame's soft keys after the replay", Localization.get(134) + Localization.get(135), bison.leftKeyText + bison.rightKeyText);
        replayMenu();
        assertEquals("the replay menu plays the break", "WHOLE BREAK", Localization.get(128));
        while (bison.activeMenu.getSelected() != bison.saveReplayItem) {
            key(DOWN);
        }
        key(FIRE);
        waitForPage(Game.savedReplaysMenu);
        assertTrue(MenuBase.inGame);
        menu(new int[] {FIRE});
        waitForPage(MenuBase.dialog);
        // Slot 0 now holds the replay saved a moment ago, so its name no longer starts with EMPTY.
        String name = GameApp.getSaveNames()[0];
        assertFalse(name.startsWith("EMPTY"));
        menu(new int[] {LEFT_SOFT});
        waitFor(new Check() {
            public boolean holds() {
                return GameApp.state == 2;
            }
        });

        quit();
        waitForPage(Game.playScreen);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        // From the main menu: second row to replays, its second row to saved replays, where fire
        // plays slot 0 in mode 3.
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.replaysMenu);
        menu(new int[] {DOWN, FIRE});
        waitForPage(Game.savedReplaysMenu);
        menu(new int[] {FIRE});
        waitForTableState(7);
        assertEquals("a replay plays", 3, Game.mode);
        key(LEFT_SOFT);
        waitForPage(Game.savedReplaysMenu);
    }

    @Test
    public void p7InGameMenu() throws Exception {
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.replaysMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.modeMenu);
        menu(new int[] {DOWN, DOWN, FIRE});
        waitForPage(Game.savedGameMenu);
        menu(new int[] {FIRE});
        toAim();
        toPower();
        // Paints at powers 1.0 and 0.5 must differ in at least one pixel.
        assertFalse("the power meter follows the power", Arrays.equals(paintedWithPower(ONE), paintedWithPower(ONE / 2)));
        shoot();
        // Left soft after the shot; the wait ends once the 16 bit of keyState is clear again.
        key(LEFT_SOFT);
        waitFor(new Check() {
            public boolean holds() {
                return (greenFrog.keyState & 16) == 0;
            }
        });
        toAim();
        pause();
        // Right soft in the pause menu resumes play; a shotCount above 0 shows the frame went on
        // instead of starting over.
        key(RIGHT_SOFT);
        waitFor(new Check() {
            public boolean holds() {
                return !bison.finished;
            }
        });
        assertTrue("resumed", spiderMonkey.shotCount > 0);
        pause();
        while (bison.activeMenu.getSelected() != bison.restartFrameButton) {
            key(DOWN);
        }
        key(FIRE);
        waitForPage(MenuBase.dialog);
        assertEquals("a restart records no loss", "Restart this frame from the start?", Localization.get(124));
        // Confirming the restart resets shotCount to 0.
        menu(new int[] {LEFT_SOFT});
        waitForTableState(0);
        assertEquals("the frame starts again", 0, spiderMonkey.shotCount);
        quit();
    }

    @Test
    public void p8MusicAndSettings() throws Exception {
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        // With the sound back on, the menus play track 0 and player select plays track 1.
        menu(new int[] {DOWN, DOWN, FIRE, FIRE});
        assertTrue(Game.soundOn);
        assertEquals("the menu's track", 0, MusicPlayer.currentTrack);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.modeMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.levelMenu);
        menu(new int[] {FIRE});
        waitForPage(Game.playerSelectScreen);
        assertEquals("the player select track", 1, MusicPlayer.currentTrack);
        final GameMidlet midlet = GameMidlet.instance;
        // pauseApp runs under the engine lock and stops the music (track -1); after startApp,
        // track 1 returns on the game's thread.
        synchronized (GameEngine.instance) {
            midlet.pauseApp();
            assertEquals(-1, MusicPlayer.currentTrack);
        }
        midlet.startApp();
        waitFor(new Check() {
            public boolean holds() {
                return MusicPlayer.currentTrack == 1;
            }
        });

        // Exit, confirmed: the settings record is written as pool hands control back to the pack.
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.levelMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.modeMenu);
        menu(new int[] {RIGHT_SOFT});
        waitForPage(Game.mainMenu);
        // Exit is confirmed here, and running turns false once pool hands control back to the
        // pack.
        menu(new int[] {UP, FIRE});
        waitForPage(MenuBase.dialog);
        menu(new int[] {LEFT_SOFT});
        waitFor(new Check() {
            public boolean holds() {
                return !midlet.running;
            }
        });
        // saveData[0] is zeroed so that only reading record 1 of poolsettings can bring the
        // unlocked count back.
        int unlocked = Game.saveData[0];
        Game.saveData[0] = 0;
        RecordStore store = RecordStore.openRecordStore("poolsettings", false);
        Game.loadState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        store.closeRecordStore();
        assertEquals(unlocked, Game.saveData[0]);
    }
}
