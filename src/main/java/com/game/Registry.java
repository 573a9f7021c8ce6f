package com.game;

/**
 * The registry of values that modules hand each other; restartGame clears it before a game
 * starts. The pack's one module registers nothing yet.
 */
public class Registry {

   private static Registry instance;

   /**
    * Synchronized so threads asking at once share one instance.
    */
   public static synchronized Registry getInstance() {
      if(instance == null) {
         instance = new Registry();
      }

      return instance;
   }

   public void clear() {
   }
}
