package ex;

/** Vector math on 16.16 vectors of two or three components. */
public final class capePetrel {

    /** Dot product over the components both vectors have. */
    public static int dot(int[] a, int[] b) {
        int n = a.length < b.length ? a.length : b.length;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += (long) a[i] * b[i];
        // The sum of 16.16 products is 32.32 in a long; the shift brings it back to 16.16.
        return (int) (sum >> 16);
    }

    public static int length(int[] v) {
        return length(v, v.length);
    }

    private static int length(int[] v, int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) sum += (long) v[i] * v[i];
        // The root of a 32.32 sum is already 16.16. Example: (3.0, 4.0) gives 5.0.
        return (int) alaskaJingle.isqrt(sum);
    }

    /**
     * Writes the unit vector of in to out, over the components out has, and returns the length.
     * A zero vector is copied as it is.
     */
    public static int normalize(int[] out, int[] in) {
        return normalize(out, in, out.length < in.length ? out.length : in.length);
    }

    /** Like normalize, on x and y alone. */
    public static int normalizeXy(int[] out, int[] in) {
        // Both arrays need at least two entries.
        return normalize(out, in, 2);
    }

    private static int normalize(int[] out, int[] in, int n) {
        int len = length(in, n);
        for (int i = 0; i < n; i++) {
            // Shifting before dividing keeps the quotient in 16.16; a zero length copies the input
            // and avoids dividing by zero.
            out[i] = len == 0 ? in[i] : (int) (((long) in[i] << 16) / len);
        }
        return len;
    }
}
