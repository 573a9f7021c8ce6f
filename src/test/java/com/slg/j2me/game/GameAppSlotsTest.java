package com.slg.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.GameMidlet;
import com.game.PackHost;

import ex.Game;
import ex.GameEngine;
import ex.bison;
import ex.greenFrog;
import ex.spiderMonkey;

/**
 * The rules of pool's saves: the replay slots and the best breaks, as the screens call them on
 * GameApp, on the game's thread (between two ticks) while pool runs.
 */
public class GameAppSlotsTest {

    @BeforeClass
    public static void startPool() throws Exception {
        GameMidlet midlet = PackHost.start();
        midlet.stopGame();
        // Restarted as pool; the wait ends once pool's menu screen is active.
        midlet.restartGame("com.slg.j2me.game.GameApp");
        PackHost.waitFor(new PackHost.Condition() {
            public boolean holds() {
                return greenFrog.activeScreen == Game.instance;
            }
        });
    }

    /** A frame in play, with the scores and one recorded shot given. */
    private static void play(int score0, int score1, byte shot) {
        spiderMonkey.frameOver = false;
        spiderMonkey.playerScores[0] = score0;
        spiderMonkey.playerScores[1] = score1;
        bison.moveBuffer.removeAllElements();
        bison.moveBuffer.addElement(new byte[] {shot});
    }

    @Test
    public void aBestBreakReadsBackAsSaved() {
        // Holding the engine's lock keeps the game's thread from ticking while the slots change.
        synchronized (GameEngine.instance) {
            play(0, 0, (byte) 9);
            // Slot 6 holds best breaks, and entering a name there returns 0.
            assertEquals(0, GameApp.enterName("BREAK", 6));
            // The scores and the shot are replaced, so only the load can restore the 9.
            play(3, 3, (byte) 0);
            assertTrue(GameApp.loadReplay(6));
            assertEquals("a best break holds its shots", 9, ((byte[]) bison.moveBuffer.elementAt(0))[0]);
        }
    }

    @Test
    public void anEmptySlotHoldsNothingToPlay() {
        synchronized (GameEngine.instance) {
            assertEquals("EMPTY", GameApp.getSaveNames()[3]);
            assertFalse(GameApp.loadReplay(3));
            // Slot 8 has nothing to play either.
            assertFalse(GameApp.loadReplay(8));
            assertFalse(GameApp.hasSavedGame(2));
        }
    }

    @Test
    public void aSaveOverwritesTheSlotAndNothingInPlayLeavesIt() {
        synchronized (GameEngine.instance) {
            play(1, 0, (byte) 1);
            GameApp.saveSlot("FIRST", 2);
            play(2, 0, (byte) 2);
            // A save over a used slot returns 0.
            assertEquals(0, GameApp.saveSlot("SECOND", 2));
            // the frame is over: no game to keep, the slot keeps the last save
            spiderMonkey.frameOver = true;
            assertEquals(1, GameApp.saveSlot("THIRD", 2));

            assertEquals("SECOND", GameApp.getSaveNames()[2]);
            assertTrue(GameApp.loadReplay(2));
            assertEquals(2, spiderMonkey.playerScores[0]);
        }
    }
}
