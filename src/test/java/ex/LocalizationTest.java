/*
 * Checks that Localization lists at least one language, with English first, and that get returns
 * the chosen language's text by numeric id, giving an empty string for ids 3 and 9999.
 */
package ex;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalizationTest {

    @Test
    public void textsComeByIdInTheChosenLanguage() {
        assertTrue(Localization.languageCount >= 1);
        assertEquals(Localization.languageCount, Localization.languageNames.length);
        assertEquals("English", Localization.languageNames[0]);
        Localization.setLanguage(0);
        assertEquals("PLAY", Localization.get(5));
        assertEquals("VERSION ", Localization.get(59));
        assertTrue(Localization.get(55).startsWith("\n1. AIM"));
        assertEquals("", Localization.get(3));
        assertEquals("", Localization.get(9999));
    }
}
