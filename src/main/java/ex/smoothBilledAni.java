package ex;

/**
 * The table's geometry, in 16.16 fixed point with the inch as unit (a ball is about two units
 * across). The table's long axis is y: the baulk end at -y, the black's end at +y; x runs across.
 * The scalar values are set when the class loads, since bison's static block reads some of them
 * before init() runs; init() builds the tables of points from them.
 */
public final class smoothBilledAni {

    /** Scale of the camera file's heights to table units (1.0). */
    public static final int scale = 65536;

    /** The ball's radius: the height of a ball's centre on the cloth, and the rings drawn round a ball. */
    public static final int ballRadius = 67584;

    /** Height of the centre of a ball on the cloth. */
    public static final int tableHeight = ballRadius;

    /** Height given to a ball placed by hand. */
    public static final int baseHeight = ballRadius;

    /** Half of the cloth across (x) and along (y), cushion face to cushion face. */
    static final int clothX = 35 << 16;
    /**
     * The cloth is 70 units across and 140 along.
     */
    static final int clothY = 70 << 16;

    /** Width of a cushion rail. */
    public static final int cushionWidth = 2 << 16;

    /**
     * The baulk line: bison draws it across the table from -(outerHalfWidth - cushionWidth) to
     * +(outerHalfWidth - cushionWidth), cushion to cushion, at halfWidth from the centre (-y).
     */
    public static final int outerHalfWidth = clothX + cushionWidth;
    /**
     * The baulk line is 41 units below the centre, 29 above the baulk cushion face.
     */
    public static final int halfWidth = 41 << 16;

    /** Radius of the D, and the distance of its centre (the middle of the baulk line) from the table's centre. */
    public static final int radius = 753664;
    /**
     * The D's centre is the middle of the baulk line, so offset must equal halfWidth.
     */
    public static final int offset = halfWidth;

    /** The farthest a ball's centre can go from the centre, across and along. */
    public static final int maxX = clothX - ballRadius;
    /**
     * The cloth half sizes less one radius: 35 - 1.03125 = 33.96875 units across.
     */
    public static final int maxY = clothY - ballRadius;

    /**
     * Camera helpers: a camera looks at a point about width ahead of it (size * 3 / 4 for the
     * cameras at the ends), and covers width by height of the table round that point.
     */
    public static final int width = 40 << 16;
    public static final int height = 40 << 16;
    public static final int size = 60 << 16;

    /** Band round the middle of the table (y) in which a ball moving across keeps the middle cameras. */
    public static final int flatBand = 20 << 16;

    /** How far from the followed ball the camera's aim point may stray along y. */
    public static final int edgeMargin = 24 << 16;

    /** Height of the point the overhead camera centres on. */
    public static final int cameraHeight = tableHeight;

    /** The brown's spot, marked on the baulk line. */
    public static final int markerY = -halfWidth;

    /** Capture radius of a corner pocket and of a middle pocket, round the points in pocketPoints. */
    static final int cornerMouth = 144179;
    /**
     * cornerMouth is 2.2 units and middleMouth 1.9.
     */
    static final int middleMouth = 124518;

    /** The cushions are open for this far from a corner and either side of a middle pocket. */
    static final int cornerGap = 3 << 16;
    static final int middleGap = 2 << 16;

    /** Centre of the D. */
    public static int[] center;

    /** The six pockets, two to a row: 0 and 1 at the black's end, 2 and 3 in the middle, 4 and 5 at baulk. */
    public static int[][] pocketPoints;

    /** Two opposite corners of the cloth, the lower left and the upper right. */
    public static int[][] tableCorners;

    static {
        // The static finals init reads already have their values here.
        init();
    }

    public static void init() {
        // The D's centre on the baulk line, at -offset along y.
        center = new int[] { 0, -offset };
        pocketPoints = new int[6][];
        for (int slot = 0; slot < 6; slot++) {
            // Even slots are at -x and odd at +x; slot >> 1 picks y = clothY, 0 or -clothY. Slot 5
            // is (35, -70) units.
            pocketPoints[slot] = new int[] { (slot & 1) == 0 ? -clothX : clothX, clothY - (slot >> 1) * clothY };
        }
        // The lower left corner comes first.
        tableCorners = new int[][] { { -clothX, -clothY }, { clothX, clothY } };
    }

    /** The pocket slot nearest to a point. */
    public static int slotFor(int[] p) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int slot = 0; slot < 6; slot++) {
            // Long differences keep the squares from overflowing: 140 units is 9175040 in 16.16.
            long dx = p[0] - pocketPoints[slot][0];
            long dy = p[1] - pocketPoints[slot][1];
            // The strict < keeps the lower slot on a tie.
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = slot;
            }
        }
        return best;
    }

    /**
     * Writes to out the point where a ball leaving from at along the unit vector axis meets the
     * cushions (its centre's limits), in x and y.
     */
    public static void cushionPoint(int[] out, int[] from, int[] axis) {
        long t = Long.MAX_VALUE;
        // t is the distance along axis to the limit on that side: ((limit - from) << 16) / axis.
        // Example: from 0 with axis (1.0, 0) gives maxX.
        if (axis[0] != 0) t = Math.min(t, (((long) (axis[0] > 0 ? maxX : -maxX) - from[0]) << 16) / axis[0]);
        // The nearer of the two limits wins.
        if (axis[1] != 0) t = Math.min(t, (((long) (axis[1] > 0 ? maxY : -maxY) - from[1]) << 16) / axis[1]);
        // A zero axis, or a start already past the limit it heads for, leaves out at from.
        if (t == Long.MAX_VALUE || t < 0) t = 0;
        // axis times t is 32.32; the shift returns 16.16.
        out[0] = from[0] + (int) (axis[0] * t >> 16);
        out[1] = from[1] + (int) (axis[1] * t >> 16);
    }

    /**
     * Puts the balls of a layout on the table: layout 0 is a frame (the colours on their spots,
     * the reds of the frame in a triangle behind the pink), layout 1 the re-spotted black alone.
     * The cue ball goes into the D, where cueLayout puts it: beside the brown for a frame, on the
     * brown's spot for the black.
     */
    public void placeBalls(int[][] balls, int layout, int cueLayout) {
        // Layout 0 spots colours 1 to 6; layout 1 spots only the black (6).
        for (int colour = layout == 0 ? 1 : 6; colour <= 6; colour++) {
            spot(balls[colour], colour);
        }
        int row = 0;
        int inRow = 0;
        // Reds fill slots 7 up to ballCount - 1.
        for (int i = 0; layout == 0 && i < spiderMonkey.ballCount - 7; i++) {
            // Rows of 1, 2, 3... touching balls, the apex just behind the pink; a row is
            // sqrt(3) radii further on.
            balls[7 + i][0] = (inRow * 2 - row) * ballRadius;
            // Balls in a row sit one diameter apart, centred on x = 0. 117056 is 1.786 units, just
            // under sqrt(3) * 1.03125. The apex is two radii plus 4096 (1/16 unit) beyond the
            // pink's spot.
            balls[7 + i][1] = spotY(5) + 2 * ballRadius + 4096 + row * 117056;
            balls[7 + i][2] = tableHeight;
            // Row r holds r + 1 balls, so 15 reds would fill five rows.
            if (++inRow > row) {
                row++;
                inRow = 0;
            }
        }
        // cueLayout 0 puts the cue ball a third of the D's radius right of and below the D's
        // centre; otherwise it goes on the brown's spot.
        balls[0][0] = cueLayout == 0 ? radius / 3 : 0;
        balls[0][1] = -offset - (cueLayout == 0 ? radius / 3 : 0);
        balls[0][2] = tableHeight;
        // The mask has bits 0 to 21 set.
        spiderMonkey.touch((1 << 22) - 1);
    }

    /** Writes the spot of colour 1 (yellow) to 6 (black) into p. */
    static void spot(int[] p, int colour) {
        // Yellow is at +radius and green at -radius; every other colour lies on the long axis.
        p[0] = colour == 1 ? radius : colour == 2 ? -radius : 0;
        p[1] = spotY(colour);
        p[2] = tableHeight;
    }

    private static int spotY(int colour) {
        switch (colour) {
        case 4:
            // The blue is on the centre.
            return 0;
        case 5:
            // The pink is halfway between the centre and the top cushion face: 35 units.
            return clothY / 2;
        case 6:
            // 835584 is 12.75 units, so the black sits 57.25 units up.
            return clothY - 835584;
        default:
            // Colours 1 to 3 sit on the baulk line, 41 units below the centre.
            return -offset;
        }
    }
}
