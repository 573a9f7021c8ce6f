/*
 * Walks one GameSession through a pack run in headless MicroEmulator, with the tests sorted by
 * name and sharing the statics cachedModule and menu. TestGame.current holds whichever game
 * restartGame created last. a1 fills the launcher's module cache and a2 starts TestGame, expecting
 * that cache to be released. a3 and a4 pass platform pause, focus and displayable changes through
 * to the game. a5 ends the session, and the pack exits.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A game session started from the pack, paused, resumed and left, in headless MicroEmulator; the
 * tests run in order, as a player goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSessionTest {

   /**
    * Appends each callback name with a trailing space, so a test reads the call order as one
    * string; the constructor publishes the newest instance.
    */
   public static class TestGame extends GameSession {
      static TestGame current;
      final StringBuffer calls = new StringBuffer();

      public TestGame() {
         current = this;
      }

      public void startGame() {
         this.calls.append("start ");
      }

      public void onPause() {
         this.calls.append("pause ");
      }

      public void onFocusChanged(boolean focused) {
         this.calls.append(focused?"shown ":"hidden ");
      }

      public void onDestroy() {
         this.calls.append("destroy ");
      }
   }

   /** Modules that only fill the cache. */
   public static class M1 extends j {
      /**
       * Set when the launcher releases this module, which a2 expects after a restart.
       */
      boolean released;

      public void release() {
         this.released = true;
      }
   }

   /**
    * Separate classes, so each load needs its own cache entry.
    */
   public static class M2 extends j {}
   public static class M3 extends j {}
   public static class M4 extends j {}
   public static class M5 extends j {}
   public static class M6 extends j {}
   public static class M7 extends j {}
   public static class M8 extends j {}
   public static class M9 extends j {}
   public static class M10 extends j {}

   private static M1 cachedModule;
   private static GameModule menu;

   @Test
   public void a1ModuleCacheReusesAndStopsAtTen() throws Exception {
      GameMidlet midlet = PackHost.start();
      menu = midlet.getCurrentModule();
      assertSame(menu, midlet.loadModule("com.game.j"));
      // A name that does not load, or a class that is not a module, gives null rather than an
      // exception.
      assertNull(midlet.loadModule("com.game.r"));
      assertNull(midlet.loadModule("java.lang.Object"));
      cachedModule = (M1)midlet.loadModule(GameSessionTest.class.getName() + "$M1");
      for(int n = 2; n <= 9; ++n) {
         assertNotNull(midlet.loadModule(GameSessionTest.class.getName() + "$M" + n));
      }

      // The menu and nine others fill the cache: a tenth new class is not loaded.
      assertNull(midlet.loadModule(GameSessionTest.class.getName() + "$M10"));
      // Loading a cached module by name returns the same instance rather than a new one.
      assertSame(cachedModule, midlet.loadModuleAndReset(GameSessionTest.class.getName() + "$M1", false));
   }

   @Test
   public void a2StartAChosenGame() throws Exception {
      GameMidlet midlet = PackHost.start();
      // The running game is stopped before TestGame is started by class name; startGame is called
      // exactly once.
      midlet.stopGame();
      midlet.restartGame(TestGame.class.getName());
      assertTrue(midlet.running);
      assertEquals("start ", TestGame.current.calls.toString());
      // A restart releases every cached module but the persistent menu.
      assertTrue(cachedModule.released);
      assertSame(menu, midlet.loadModule("com.game.j"));
      // After the release, M1 loads again as a new instance.
      assertFalse(midlet.loadModule(GameSessionTest.class.getName() + "$M1") == cachedModule);
   }

   @Test
   public void a3PlatformPauseAndResumeReachTheGame() throws Exception {
      GameMidlet midlet = PackHost.start();
      // Pause and start reach the game as onPause and a second startGame; hidden and shown become
      // onFocusChanged(false) then onFocusChanged(true).
      midlet.pauseApp();
      midlet.startApp();
      midlet.notifyGameHidden();
      midlet.notifyGameShown();
      assertEquals("start pause start hidden shown ", TestGame.current.calls.toString());
   }

   @Test
   public void a4TheGameShowsAnotherDisplayableAndRestoresIt() throws Exception {
      final GameMidlet midlet = PackHost.start();
      final Form form = new Form("Other");
      midlet.showDisplayable(form);
      // The shown form is kept in the game's savedDisplayable, so restoreDisplayable brings it
      // back even after a Form was set directly on the display.
      assertSame(form, TestGame.current.savedDisplayable);
      midlet.getDisplay().setCurrent(new Form("Third"));
      midlet.restoreDisplayable();
      PackHost.waitFor(new PackHost.Condition() {
         public boolean holds() {
            return midlet.getCurrentDisplayable() == form;
         }
      });
   }

   @Test
   public void a5LeavingTheGameWalksOnAndExitsWhenNothingIsLeft() throws Exception {
      final GameMidlet midlet = PackHost.start();
      TestGame game = TestGame.current;
      // cleanup ends the session: onDestroy is the last call, running turns false and the host
      // moves to another MIDlet.
      game.cleanup();
      PackHost.waitFor(new PackHost.Condition() {
         public boolean holds() {
            return PackHost.currentMIDlet() != midlet;
         }
      });
      assertFalse(midlet.running);
      assertTrue(game.calls.toString().endsWith("destroy "));
   }
}
