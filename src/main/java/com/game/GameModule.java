package com.game;

import javax.microedition.lcdui.Graphics;

/**
 * A step of the pack's module walk. GameMidlet builds it by class name with a public no-arg
 * constructor, shows the screen it names and starts it; the canvas screen forwards painting and
 * key releases to the current module.
 */
public abstract class GameModule {

   public abstract void start(Object[] args);

   public abstract void release();

   /**
    * j answers true and names the canvas screen, which forwards its painting here.
    */
   public abstract boolean needsCanvas();

   public abstract boolean needsSecondaryScreen();

   /**
    * The key of the shared screen the module draws on: "com.spl.f" (the canvas) or "com.spl.g".
    */
   public abstract String getScreenName();

   public abstract boolean isStartupModule();

   public abstract Object getValue(byte key);

   public abstract String getInfo(String key);

   /**
    * Modules hear key releases, not presses; j moves and starts games on release.
    */
   public abstract void keyReleased(int keyCode);

   public abstract void paint(Graphics g);
}
