package com.game;

/**
 * The loader of the resources that modules share while the pack's menus run; restartGame clears
 * it before a game takes over the memory. The pack's one module loads nothing through it yet.
 */
public class ResourceManager {

   /**
    * Clears nothing yet, so calling it costs nothing.
    */
   public void clear() {
   }
}
