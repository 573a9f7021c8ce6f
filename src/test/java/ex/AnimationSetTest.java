/*
 * Checks that a koreanMagpieViper read from a resource path hands out gullBilledTern animations by
 * name, with sizes for each frame, and that an unknown name or a missing file gives null rather
 * than an exception.
 */
package ex;

import static org.junit.Assert.*;

import org.junit.Test;

public class AnimationSetTest {

    @Test
    public void readsFramesAndSizesByName() {
        koreanMagpieViper balls = new koreanMagpieViper("/balls.is.anim", false, false);
        gullBilledTern white = balls.getAnimation("ball-white");
        assertEquals(12, white.frameCount);
        assertEquals(3, white.frameWidth(0));
        assertEquals(25, white.frameHeight(11));
        // get and getAnimation return the very same object for a name, not a second copy.
        assertSame(white, balls.get("ball-white"));
        assertNull(balls.getAnimation("ball-purple"));
        // the shadow has as many frames as the balls, as the table view needs
        gullBilledTern shadow = new koreanMagpieViper("/shadow.is.anim", false, false).getAnimation("ball-shadow");
        assertEquals(white.frameCount, shadow.frameCount);
    }

    @Test
    public void aMissingFileGivesAnEmptySet() {
        assertNull(new koreanMagpieViper("/nothing.is.anim", false, false).getAnimation("gamefont"));
    }
}
