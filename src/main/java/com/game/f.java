/*
 * A full-screen GameCanvas that GameMidlet.switchScreen selects by its key "com.spl.f" as the
 * shared drawing surface. It draws by handing its Graphics to GameMidlet's current module,
 * forwards key releases to that module, and repaints synchronously after every key event.
 * designWidth and designHeight give a fixed 240 by 320 reference size, separate from the real
 * canvas size.
 */
package com.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.game.GameCanvas;

public class f extends GameCanvas implements ScreenView, GameConstants, EventListener {

   public int designWidth = 240;
   public int designHeight = 320;
   private long lastKeyTime = -1L;
   private final long keyDelay = 100L;
   private boolean active = false;


   public f() {
      // false keeps key events flowing to keyPressed, keyRepeated and keyReleased.
      super(false);
      this.applyFullScreen();
   }

   public void applyFullScreen() {
      super.setFullScreenMode(true);
   }

   public Displayable asDisplayable() {
      return this;
   }

   public String getKey() {
      return "com.spl.f";
   }

   /**
    * Runs onPause, then onHide, the reverse of GameMidlet.restartScreen; both are empty here.
    */
   public void onShow() {
      this.onPause();
      this.onHide();
   }

   protected void keyRepeated(int keyCode) {
      this.refresh();
   }

   protected void keyPressed(int keyCode) {
      try {
         this.refresh();
         this.lastKeyTime = System.currentTimeMillis();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Only releases reach the module; presses and repeats just repaint.
    */
   protected void keyReleased(int keyCode) {
      if(GameMidlet.instance.getCurrentModule() != null) {
         GameMidlet.instance.getCurrentModule().keyReleased(keyCode);
      }

      this.refresh();
   }

   public void paint(Graphics g) {
      try {
         // Skips drawing while GameMidlet.showDisplayable has cleared currentScreen. Exceptions
         // from the module's paint are swallowed, so a failed frame does not escape paint.
         if(GameMidlet.instance.getCurrentModule() != null && GameMidlet.instance.currentScreen != null) {
            GameMidlet.instance.getCurrentModule().paint(g);
         }
      } catch (Exception e) {
         ;
      }

   }

   public void handleScreenEvent(ScreenEvent event) {
   }

   public void addCommand(Command command) {
   }

   public int getCanvasWidth() {
      return super.getWidth();
   }

   public int getCanvasHeight() {
      return super.getHeight();
   }

   public int getDesignHeight() {
      return this.designHeight;
   }

   public int getDesignWidth() {
      return this.designWidth;
   }

   /**
    * serviceRepaints blocks until the pending paint has run, so the frame is drawn before the key
    * handler returns.
    */
   public void refresh() {
      super.repaint();
      super.serviceRepaints();
   }

   public void removeCommand(Command command) {
   }

   /**
    * Reapplies full-screen mode before making the canvas current.
    */
   public void show(Display display) {
      super.setFullScreenMode(true);
      display.setCurrent(this);
   }

   public void onHide() {
   }

   public void onItemChanged(Item item, short id) {
   }

   public void onValueChanged(Object value, short id) {
   }

   public void onItemChanged(Item item, short id, int index) {
   }

   public void onPause() {
   }

   public void handleTick(short id) {
   }

   public void onTextChanged(String text, short id) {
   }

   public void onStateChanged(int index, boolean state, short id) {
   }

   public void onTextChanged(String text, short id, int index) {
   }

   public void onStateChanged(int index, boolean state, short id, int extra) {
   }
}
