package com.game;

/**
 * Constants shared by the pack's classes.
 */
public interface GameConstants {

   /**
    * Language codes, two lowercase letters each, that detectLocale returns indices into. Czech is
    * "cz".
    */
   String[] LANGUAGES = new String[]{"en", "de", "fr", "it", "es", "cz"};
}
