/*
 * Drives the GameMidlet launcher running in headless MicroEmulator. PackHost.start() launches it
 * once per JVM, so every test shares one instance and whatever earlier tests left behind. The
 * tests cover the module walk up to the menu, canvas painting and key handling, JAD-backed
 * properties, records, locale and skinner mode, and swapping displayables. The z prefix sorts the
 * URL test last because after it the pack is no longer running. The JAD and system properties that
 * the tests change stay changed for the tests that follow.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The launcher with the pack running in headless MicroEmulator; the last test leaves the
 * pack.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {

   /**
    * Paints the screen into a new 240 by 320 image and masks off the alpha byte, so the pixel
    * compares with a plain 0xRRGGBB value.
    */
   private static int pixel(f canvas, int x, int y) {
      Image image = Image.createImage(240, 320);
      canvas.paint(image.getGraphics());
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   @Test
   public void launchWalksToThePackMenuOnTheCanvas() throws Exception {
      GameMidlet midlet = PackHost.start();
      // Every name before the menu module fails to load and is skipped.
      assertTrue(midlet.getCurrentModule() instanceof j);
      assertTrue(midlet.persistentModuleReached());
      assertFalse(midlet.isFirstModuleRunning());
      final f canvas = (f)midlet.currentScreen;
      assertSame(canvas, midlet.getDisplay().getCurrent());
      assertNull(midlet.getCurrentDisplayable());
      // The canvas forwards painting and key releases to the menu: the highlight moves down.
      assertEquals(0x2060C0, pixel(canvas, 30, 120));
      PackHost.press(Canvas.DOWN);
      assertEquals(0x000000, pixel(canvas, 30, 120));
      PackHost.press(Canvas.UP);
      assertEquals(0x2060C0, pixel(canvas, 30, 120));
      // The cached module that replaces itself stays cached, not released.
      GameModule menu = midlet.getCurrentModule();
      // startModule on the module already current and cached returns true and leaves the same
      // instance current and in the cache.
      assertTrue(midlet.startModule("com.game.j", null, true));
      assertSame(menu, midlet.getCurrentModule());
      assertSame(menu, midlet.loadModule("com.game.j"));
   }

   @Test
   public void gamePropertiesAndModuleInfoComeFromTheJad() throws Exception {
      GameMidlet midlet = PackHost.start();
      assertEquals("Pool", midlet.getGameProperty("Name", 1));
      assertEquals("1.0.0", midlet.getGameProperty("MIDlet-Version", 2));
      assertNull(midlet.getGameProperty("Name", 3));
      assertEquals("World champions pack", midlet.getModuleInfo("Game-Name"));
      assertEquals("Darts", midlet.getModuleInfo("Game2-Name"));
      assertEquals("Main", midlet.getModuleValue("com.game.j", (byte)2));
      // getModuleValue reads a module's entry by byte key; com.game.r, which the session test
      // shows cannot be loaded, has none.
      assertNull(midlet.getModuleValue("com.game.r", (byte)2));
   }

   @Test
   public void recordsKeepTheValueUnderTheLastPartOfTheName() throws Exception {
      GameMidlet midlet = PackHost.start();
      // The record is read before any write in this run, so it starts out empty.
      assertNull(midlet.readRecord("pack.best"));
      // Only the text after the last dot names the record, so "game.pack.best", "best" and
      // "other.best" all reach one value; the trailing space of "1234 " does not come back.
      midlet.writeRecord("game.pack.best", "1234 ");
      assertEquals("1234", midlet.readRecord("best"));
      midlet.writeRecord("best", "56");
      assertEquals("56", midlet.readRecord("other.best"));
      assertNull(midlet.readRecord("worst"));
   }

   /**
    * Sets or removes the forced locale in the JAD and sets or clears microedition.locale, then
    * asks the launcher for its locale index.
    */
   private static byte locale(String forced, String system) throws Exception {
      PackHost.setJadProperty("Skinner-Force-Locale", forced);
      if(system == null) {
         System.clearProperty("microedition.locale");
      } else {
         System.setProperty("microedition.locale", system);
      }

      return GameMidlet.instance.detectLocale();
   }

   @Test
   public void detectLocaleFollowsTheForcedPropertyThenTheSystem() throws Exception {
      PackHost.start();
      // Worked cases: auto-de with fr-FR gives 2, with no system locale 1; none with ES gives 4,
      // with pt -1; cs-CZ with en gives 5; xx with it gives 3; menu with en gives -1.
      assertEquals(2, locale("auto-de", "fr-FR"));
      assertEquals(1, locale("auto-de", null));
      assertEquals(4, locale(null, "ES"));
      assertEquals(-1, locale(null, "pt"));
      assertEquals(5, locale("cs-CZ", "en"));
      assertEquals(3, locale("xx", "it"));
      assertEquals(-1, locale("menu", "en"));
      // Puts back a forced value so that later tests do not run with this test's last setting.
      PackHost.setJadProperty("Skinner-Force-Locale", "auto-en");
   }

   @Test
   public void skinnerModeMapsTheJadValue() throws Exception {
      GameMidlet midlet = PackHost.start();
      // Paired by index with modes: "off", an empty value and an absent key all give 3.
      String[] values = {"wap", "wapstatic", "static", "off", "", null};
      int[] modes = {0, 1, 2, 3, 3, 3};
      for(int i = 0; i < values.length; ++i) {
         PackHost.setJadProperty("Skinner_MG_Impl", values[i]);
         assertEquals(modes[i], midlet.getSkinnerMode());
      }
   }

   @Test
   public void anotherDisplayableIsShownAndTheCanvasComesBack() throws Exception {
      final GameMidlet midlet = PackHost.start();
      final ScreenView canvas = midlet.currentScreen;
      final Form form = new Form("Other");
      // While another displayable is shown, currentScreen is null; switchScreen then brings back
      // the very same canvas object.
      midlet.showDisplayable(form);
      // The host changes the display on its own thread, so the test polls instead of checking
      // straight away.
      PackHost.waitFor(new PackHost.Condition() {
         public boolean holds() {
            return midlet.getCurrentDisplayable() == form;
         }
      });
      assertNull(midlet.currentScreen);
      midlet.switchScreen("com.spl.f");
      assertSame(canvas, midlet.currentScreen);
      PackHost.waitFor(new PackHost.Condition() {
         public boolean holds() {
            return midlet.getCurrentDisplayable() == null;
         }
      });
   }

   @Test
   public void zOpeningAPlatformUrlLeavesThePack() throws Exception {
      final GameMidlet midlet = PackHost.start();
      // The host then runs a different MIDlet, which the test waits for.
      midlet.openPlatformUrl("http://localhost/");
      PackHost.waitFor(new PackHost.Condition() {
         public boolean holds() {
            return PackHost.currentMIDlet() != midlet;
         }
      });
      assertNotSame(midlet, PackHost.currentMIDlet());
   }
}
