/*
 * Pins the fixed-point rules of alaskaJingle and capePetrel: a full turn is 2^24, values are 16.16
 * with 65536 as one, and vectors are int arrays of two or three such components.
 */
package ex;

import static org.junit.Assert.*;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void sineHasTwoToTheTwentyFourToATurn() {
        assertEquals(0, alaskaJingle.sin(0));
        // A quarter turn is 0x400000, so the sine there is exactly one (65536), and at three
        // quarters it is minus one.
        assertEquals(65536, alaskaJingle.sin(0x400000));
        assertEquals(-65536, alaskaJingle.sin(0xC00000));
        // 65536 divided by the square root of two is about 46341; the delta allows two units of
        // rounding.
        assertEquals(46341, alaskaJingle.sin(0x200000), 2);          // sin 45 degrees
        assertEquals(alaskaJingle.sin(0x100000), -alaskaJingle.sin(-0x100000));
        assertEquals(alaskaJingle.sin(123456), alaskaJingle.sin(123456 + (1 << 24)));
        assertEquals(32768, alaskaJingle.sin(0x400000 / 3), 2);       // sin 30 degrees
    }

    @Test
    public void cosineIsTheAngleWhoseSineItIs() {
        // Sixteen angles, from -0x3FF000 up to 0x381000 and all just inside a quarter turn either
        // way, must come back within 0x8000.
        for (int a = -0x3FF000; a <= 0x3FF000; a += 0x80000) {
            assertEquals(a, alaskaJingle.cosine(alaskaJingle.sin(a)), 0x8000);
        }
        assertEquals(0x400000, alaskaJingle.cosine(70000));
        assertEquals(4194304 - 1572864, alaskaJingle.cosine(alaskaJingle.sin(4194304 - 1572864)), 0x2000);
    }

    @Test
    public void sqrtAndParseFixedWorkIn16Dot16() {
        assertEquals(2 << 16, alaskaJingle.sqrt(4 << 16));
        assertEquals(92682, alaskaJingle.sqrt(2 << 16), 1);
        assertEquals(0, alaskaJingle.sqrt(-5));
        assertEquals(0x10000, alaskaJingle.parseFixed("1"));
        // 1.25 times 65536 is 81920; 102.741 likewise gives 6733234 once the fraction is dropped.
        assertEquals(81920, alaskaJingle.parseFixed("1.25"));
        assertEquals(6733234, alaskaJingle.parseFixed("102.741"));
        assertEquals(-32768, alaskaJingle.parseFixed("-0.5"));
    }

    @Test
    public void bitRules() {
        assertEquals(3, alaskaJingle.bitCount(0x1011));
        assertEquals(0, alaskaJingle.bitCount(0));
        // Bits 4 and 5 are set in 0x30: a start of -1 finds bit 4, and a start of 4 finds the next
        // set bit, 5.
        assertEquals(4, alaskaJingle.firstSetBit(0x30, -1));
        assertEquals(5, alaskaJingle.firstSetBit(0x30, 4));
        assertEquals(-1, alaskaJingle.firstSetBit(0, -1));
    }

    @Test
    public void normalizeGivesAUnitVectorAndTheLength() {
        int[] v = { 3 << 16, 4 << 16, 0 };
        // A 3-4-5 triangle: the return is the old length, 5 << 16, and the components become 0.6
        // and 0.8 of 65536, about 39322 and 52429.
        assertEquals(5 << 16, capePetrel.normalize(v, v));
        assertEquals(39322, v[0], 1);
        assertEquals(52429, v[1], 1);
        assertEquals(65536, capePetrel.length(v), 2);
        // a two-component target takes x and y alone
        int[] xy = new int[2];
        assertEquals(5 << 16, capePetrel.normalize(xy, new int[] { 3 << 16, 4 << 16, 12 << 16 }));
        assertEquals(25 << 16, capePetrel.dot(new int[] { 3 << 16, 4 << 16 }, new int[] { 3 << 16, 4 << 16 }));
        int[] zero = new int[3];
        assertEquals(0, capePetrel.normalize(zero, zero));
        assertEquals(0, zero[0]);
    }
}
