package ex;

/**
 * Fixed-point math. Numbers are 16.16 (65536 is 1.0); angles are 2^24 to a turn, so a quarter
 * turn is 4194304.
 */
public final class alaskaJingle {
    // sine of the first quarter turn in 1024 steps, 16.16
    private static final int[] SINE = new int[1026];

    static {
        for (int i = 0; i <= 1024; i++) {
            // Entry i is the sine of i/1024 of a quarter turn, rounded: entry 1024 is 65536 (1.0)
            // and entry 512 is 46341.
            SINE[i] = (int) Math.floor(Math.sin(i * Math.PI / 2048) * 65536 + 0.5);
        }
        // Odd quadrants can give r = 0x400000 exactly, so i = 1024 reads SINE[1025].
        SINE[1025] = SINE[1024];
    }

    /** Sine of an angle of 2^24 to a turn, in 16.16. */
    public static int sin(int angle) {
        angle &= 0xffffff;
        int quadrant = angle >> 22;
        int r = angle & 0x3fffff;
        // Odd quadrants read the table backwards.
        if ((quadrant & 1) != 0) r = 0x400000 - r;
        int i = r >> 12;
        // Linear interpolation on the low 12 bits: each table step covers 4096 angle units.
        int v = SINE[i] + ((SINE[i + 1] - SINE[i]) * (r & 0xfff) >> 12);
        return quadrant >= 2 ? -v : v;
    }

    /**
     * A quarter turn less the angle whose cosine is v (16.16): the angle whose sine is v, from
     * -4194304 to 4194304.
     */
    public static int cosine(int v) {
        int a = v < 0 ? -v : v;
        // Values at or beyond ±1.0 give a quarter turn rather than an error.
        if (a >= 65536) return v < 0 ? -0x400000 : 0x400000;
        int lo = 0, hi = 0x400000;
        // Binary search for the smallest angle whose sine reaches a; it relies on sin not falling
        // over the first quarter turn.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (sin(mid) < a) lo = mid + 1;
            else hi = mid;
        }
        return v < 0 ? -lo : lo;
    }

    /** Square root of a 16.16 number, in 16.16; 0 for a negative one. */
    public static int sqrt(int v) {
        // The shift keeps the root in 16.16. Example: 4.0 (262144) shifted is 2^34, whose root
        // 131072 is 2.0.
        return v <= 0 ? 0 : (int) isqrt((long) v << 16);
    }

    static long isqrt(long v) {
        long root = 0;
        // The root is worked out bit by bit: bit starts at the largest power of four not above v,
        // and the result is the floor of the root.
        long bit = 1L << 62;
        while (bit > v) bit >>= 2;
        while (bit != 0) {
            if (v >= root + bit) {
                v -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /** A decimal such as "102.741" or "-0.5" as 16.16, rounded to the nearest step. */
    public static int parseFixed(String s) {
        s = s.trim();
        boolean negative = s.startsWith("-");
        if (negative) s = s.substring(1);
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        String fraction = dot < 0 ? "" : s.substring(dot + 1);
        // An empty whole part, as in ".5", counts as 0.
        long v = whole.length() == 0 ? 0 : (long) Integer.parseInt(whole) << 16;
        if (fraction.length() > 0) {
            long scale = 1;
            for (int i = 0; i < fraction.length(); i++) scale *= 10;
            // Adding scale before dividing by 2*scale rounds to the nearest step: "0.5" gives
            // (655360 + 10) / 20 = 32768.
            v += ((long) Integer.parseInt(fraction) * 65536 * 2 + scale) / (scale * 2);
        }
        // The sign is applied after rounding, so -x rounds to the negative of x.
        return (int) (negative ? -v : v);
    }

    /** The number of bits set in a mask. */
    public static int bitCount(int mask) {
        int n = 0;
        // Each step clears the lowest set bit, so the loop runs once per set bit.
        for (; mask != 0; mask &= mask - 1) n++;
        return n;
    }

    /** The lowest bit set in mask above bit after, or -1 when there is none. */
    public static int firstSetBit(int mask, int after) {
        for (int i = after + 1; i < 32; i++) {
            // The i >= 0 test lets after be below -1.
            if (i >= 0 && (mask & (1 << i)) != 0) return i;
        }
        return -1;
    }
}
