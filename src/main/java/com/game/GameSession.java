package com.game;

import javax.microedition.lcdui.Displayable;

/**
 * A game run by the pack, built by class name in restartGame. GameMidlet calls start, pause, stop,
 * onHidden and onShown on every session; each passes on to the hook that the game's own class
 * overrides. When the game ends (cleanup or exitApp) control goes back to GameMidlet, which stops
 * the session and walks on to the next module.
 */
public abstract class GameSession {

   public Displayable savedDisplayable;

   /**
    * The platform started or resumed the game.
    */
   public void start() {
      this.startGame();
   }

   public void pause() {
      this.onPause();
   }

   public void stop(boolean unconditional) {
      // unconditional is ignored; onDestroy always runs.
      this.onDestroy();
   }

   public void onHidden() {
      this.onFocusChanged(false);
   }

   public void onShown() {
      this.onFocusChanged(true);
   }

   public void startGame() {
      this.onStart();
   }

   public void onStart() {
   }

   public abstract void onPause();

   public void onDestroy() {
   }

   public void onFocusChanged(boolean focused) {
   }

   /**
    * Hands control back to GameMidlet on a thread of its own, so the game's thread may call it
    * and end.
    */
   public void exitApp() {
      // The walk restarts with no module named, as Starter begins it.
      final GameMidlet midlet = GameMidlet.instance;
      (new Thread() {
         public void run() {
            midlet.stopGame();
            midlet.startModule(null, null, false);
         }
      }).start();
   }

   public void cleanup() {
      // Ending by cleanup is the same as exitApp.
      this.exitApp();
   }

   public void log(String message) {
      // The session's class name goes with each message.
      GameMidlet.instance.log(message, this.getClass().getName());
   }
}
