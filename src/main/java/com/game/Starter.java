package com.game;

/**
 * Begins the module walk once the MIDlet has been constructed.
 */
public class Starter implements Runnable {

   private final GameMidlet midlet;

   public Starter(GameMidlet midlet) {
      this.midlet = midlet;
   }

   /**
    * Starting with no module named begins the walk.
    */
   public void run() {
      this.midlet.startModule(null, null, false);
   }
}
