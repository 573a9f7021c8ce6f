package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A shared screen of the pack, created by class name with a public no-arg constructor.
 */
public interface ScreenView {

   /**
    * For the canvas screen this is a Canvas; j casts it.
    */
   Displayable asDisplayable();

   void show(Display display);

   void onShow();

   void onHide();

   void onPause();
}
