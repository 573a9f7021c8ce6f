package com.game;

import java.lang.reflect.Field;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the pack in headless MicroEmulator inside the test's JVM, as the README's headless
 * command does, and waits for what the host shows.
 */
public final class PackHost {

   public interface Condition {
      boolean holds() throws Exception;
   }

   private PackHost() {
   }

   /** Launches the pack once per JVM and waits until the walk has started the pack's menu. */
   public static GameMidlet start() throws Exception {
      // The pack is launched once per JVM, and later calls return the running instance.
      if(GameMidlet.instance == null) {
         // The system class loader puts the pack among the tests' own classes, so its static
         // fields are the ones the tests read.
         Headless.main(new String[]{"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "pack.jad", "com.game.GameMidlet"});
         waitFor(new Condition() {
            public boolean holds() {
               return GameMidlet.instance != null && GameMidlet.instance.currentScreen != null;
            }
         });
      }

      return GameMidlet.instance;
   }

   public static void waitFor(Condition condition) throws Exception {
      // Fails after 20 seconds, checking every 50 ms.
      long end = System.currentTimeMillis() + 20000L;
      while(!condition.holds()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }

         Thread.sleep(50L);
      }
   }

   /** The MIDlet the host runs now: the pack, or the host's launcher once the pack has exited. */
   public static MIDlet currentMIDlet() {
      return MIDletBridge.getCurrentMIDlet();
   }

   /** Presses and releases a game action key on the canvas screen, as the host does. */
   public static void press(int gameAction) {
      f canvas = (f)GameMidlet.instance.currentScreen;
      // The canvas maps the game action to the key code the device uses.
      int keyCode = canvas.getKeyCode(gameAction);
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
   }

   /** Changes a JAD property the host hands to getAppProperty. */
   public static void setJadProperty(String key, String value) throws Exception {
      // Uses reflection into the host's loaded JAD manifest; a null value removes the key.
      Field instance = Common.class.getDeclaredField("instance");
      instance.setAccessible(true);
      Field jad = Common.class.getDeclaredField("jad");
      jad.setAccessible(true);
      Manifest properties = (Manifest)jad.get(instance.get(null));
      if(value == null) {
         properties.getMainAttributes().remove(new java.util.jar.Attributes.Name(key));
      } else {
         properties.getMainAttributes().putValue(key, value);
      }
   }

}
