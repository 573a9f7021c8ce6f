package ex;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen implements ScreenHandler {
    public static GameState game;
    public static boolean pendingPowerUpActivation = false;
    public static boolean active = false;
    public static int offsetScale = 32768;
    private static Viewport viewport;
    public static int[][] axisEnds;
    public static int counter;
    public static boolean enabled;
    public static Entity entity;
    private static boolean pending;
    public static int rotationIndex;
    public static int targetIndex;
    public static int[][][] rotations;
    private static int[] scratchStart;
    private static int[] scratchEnd;
    public static int[] guideStart;
    public static int[] guideBounce;
    public static int[] guideEnd;
    public static int[] traceStart;
    public static int[] traceBounce;
    public static int[] traceEnd;
    private static int traceLevel;
    private static int[] lineStart;
    private static int[] direction;
    public static int[] heading;
    private static int[] reverse;
    private static int[] side;
    private static int[][] axisPoints;
    private static int[][] frontPoints;
    private static final short[] frontEdges;
    private static final short[] frontFaces;
    private static final short[] frontShadeFaces;
    private static int[][] backPoints;
    private static final short[] backEdges;
    private static final short[] backFaces;
    private static final int[] widths;
    private static int[] circlePoint;
    private static int[] markerPoint;
    private static int[][] projected;

    /**
     * Draws the launch guide, the optional trace and the two-part model along the reversed
     * heading; it draws nothing when phase is 6 or above 7.
     */
    private void drawScene(final Graphics sgi) {
        if (game.phase <= 7 && game.phase != 6) {
            reverse[0] = -heading[0];
            reverse[1] = -heading[1];
            reverse[2] = 0;
            // Side vector: cross product of the reversed heading and the third row of the selected rotation (16.16 fixed point)
            side[0] = (((reverse[1] ^ rotations[rotationIndex][2][2]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[1] * rotations[rotationIndex][2][2] >> 16)
                    : (int)((long)reverse[1] * rotations[rotationIndex][2][2] >> 16))
                    - (((reverse[2] ^ rotations[rotationIndex][2][1]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[2] * rotations[rotationIndex][2][1] >> 16)
                    : (int)((long)reverse[2] * rotations[rotationIndex][2][1] >> 16));
            side[1] = (((reverse[2] ^ rotations[rotationIndex][2][0]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[2] * rotations[rotationIndex][2][0] >> 16)
                    : (int)((long)reverse[2] * rotations[rotationIndex][2][0] >> 16))
                    - (((reverse[0] ^ rotations[rotationIndex][2][2]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[0] * rotations[rotationIndex][2][2] >> 16)
                    : (int)((long)reverse[0] * rotations[rotationIndex][2][2] >> 16));
            side[2] = (((reverse[0] ^ rotations[rotationIndex][2][1]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[0] * rotations[rotationIndex][2][1] >> 16)
                    : (int)((long)reverse[0] * rotations[rotationIndex][2][1] >> 16))
                    - (((reverse[1] ^ rotations[rotationIndex][2][0]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[1] * rotations[rotationIndex][2][0] >> 16)
                    : (int)((long)reverse[1] * rotations[rotationIndex][2][0] >> 16));
            // Base distance in 16.16: 786432 is 12.0 and offsetScale * 12 adds 6.0 at the default
            // 32768, plus one Metrics.unit.
            int distance = 786432 + GameScreen.offsetScale * 12 + Metrics.unit;
            boolean visible = true;
            // In phases 5 and 7 the distance is animated over three equal windows of
            // phaseDuration, and after the third window the model is hidden.
            if (game.phase == 5 || game.phase == 7) {
                int lowerBound = 0;
                int duration = GameState.phaseDuration();
                if (game.phaseTime < duration) {
                    int clamped = game.phaseTime < lowerBound ? lowerBound : game.phaseTime > duration ? duration : game.phaseTime;
                    // progress is the 16.16 fraction of the window gone by, 0 to 65536; duration
                    // must be non-zero or this divides by zero.
                    int progress = (int)(((long)clamped << 16) / duration);
                    // Scales progress to a FixedMath angle where 4194304 is a quarter turn, so the
                    // angle sweeps at most a half turn (8388608).
                    int angle = ((progress ^ 0x800000) & 0x8000000) != 0
                            ? -(int)(-progress * 8388608L >> 16)
                            : (int)(progress * 8388608L >> 16);
                    int falloff = 65536 - FixedMath.sin(angle);
                    // Past the quarter turn the falloff is doubled, so the factor drops twice as
                    // fast on the way down. Halfway, sin is 65536, falloff is 0 and factor is
                    // 65536, so the distance doubles.
                    if (angle > 4194304) {
                        falloff <<= 1;
                    }
                    int factor = 65536 - falloff;
                    distance += ((factor ^ distance) & 0x8000000) != 0
                            ? -(int)((long)-factor * distance >> 16)
                            : (int)((long)factor * distance >> 16);
                } else if (game.phaseTime < duration * 2) {
                    // In the second window the distance is held at zero.
                    distance -= distance;
                } else if (game.phaseTime < duration * 3) {
                    int clamped = game.phaseTime - duration * 2 < lowerBound ? lowerBound : game.phaseTime - duration * 2 > duration ? duration : game.phaseTime - duration * 2;
                    int progress = (int)(((long)clamped << 16) / duration);
                    // In the third window the angle sweeps only a quarter turn, so wave rises from
                    // 0 to 65536.
                    int wave = FixedMath.sin(
                            ((progress ^ 0x400000) & 0x8000000) != 0
                                    ? -(int)(-progress * 4194304L >> 16)
                                    : (int)(progress * 4194304L >> 16));
                    // Replaces the distance with wave scaled to at most 6291456 (96.0) rather than
                    // adding to it.
                    distance += (((wave ^ 0x600000) & 0x8000000) != 0
                            ? -(int)(-wave * 6291456L >> 16)
                            : (int)(wave * 6291456L >> 16))
                            - distance;
                } else {
                    visible = false;
                }
            }
            if (visible) {
                // axisEnds[0] is the near end and axisEnds[1] lies 60.0 (3932160) further along
                // the reversed heading.
                axisEnds[0][0] = GameState.origin[0] + (((reverse[0] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * distance >> 16)
                        : (int)((long)reverse[0] * distance >> 16));
                axisEnds[0][1] = GameState.origin[1] + (((reverse[1] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * distance >> 16)
                        : (int)((long)reverse[1] * distance >> 16));
                axisEnds[0][2] = GameState.origin[2] + (((reverse[2] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * distance >> 16)
                        : (int)((long)reverse[2] * distance >> 16));
                axisEnds[1][0] = GameState.origin[0] + (((reverse[0] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[0] * (distance + 3932160) >> 16));
                axisEnds[1][1] = GameState.origin[1] + (((reverse[1] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[1] * (distance + 3932160) >> 16));
                axisEnds[1][2] = GameState.origin[2] + (((reverse[2] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[2] * (distance + 3932160) >> 16));
                axisPoints[0][0] = axisEnds[0][0];
                axisPoints[0][1] = axisEnds[0][1];
                axisPoints[0][2] = axisEnds[0][2];
                axisPoints[3][0] = axisEnds[1][0];
                axisPoints[3][1] = axisEnds[1][1];
                axisPoints[3][2] = axisEnds[1][2];
                // axisPoints[1] lies 42.0 (2752512) and axisPoints[2] 59.0 (3866624) past the near
                // end, so along the axis the order is 0, 1, 2, 3.
                axisPoints[1][0] = GameState.origin[0] + (((reverse[0] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[0] * (distance + 2752512) >> 16));
                axisPoints[1][1] = GameState.origin[1] + (((reverse[1] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[1] * (distance + 2752512) >> 16));
                axisPoints[1][2] = GameState.origin[2] + (((reverse[2] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[2] * (distance + 2752512) >> 16));
                axisPoints[2][0] = GameState.origin[0] + (((reverse[0] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[0] * (distance + 3866624) >> 16));
                axisPoints[2][1] = GameState.origin[1] + (((reverse[1] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[1] * (distance + 3866624) >> 16));
                axisPoints[2][2] = GameState.origin[2] + (((reverse[2] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[2] * (distance + 3866624) >> 16));
                // Front quad corners sit at plus and minus widths[0] along side at axisPoints[0],
                // then at minus and plus widths[1] at axisPoints[1], so they go round the outline
                // in order.
                frontPoints[0][0] = axisPoints[0][0] + (((side[0] ^ widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * widths[0] >> 16)
                        : (int)((long)side[0] * widths[0] >> 16));
                frontPoints[0][1] = axisPoints[0][1] + (((side[1] ^ widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * widths[0] >> 16)
                        : (int)((long)side[1] * widths[0] >> 16));
                frontPoints[0][2] = axisPoints[0][2] + (((side[2] ^ widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * widths[0] >> 16)
                        : (int)((long)side[2] * widths[0] >> 16));
                frontPoints[1][0] = axisPoints[0][0] + (((side[0] ^ -widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * -widths[0] >> 16)
                        : (int)((long)side[0] * -widths[0] >> 16));
                frontPoints[1][1] = axisPoints[0][1] + (((side[1] ^ -widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * -widths[0] >> 16)
                        : (int)((long)side[1] * -widths[0] >> 16));
                frontPoints[1][2] = axisPoints[0][2] + (((side[2] ^ -widths[0]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * -widths[0] >> 16)
                        : (int)((long)side[2] * -widths[0] >> 16));
                frontPoints[2][0] = axisPoints[1][0] + (((side[0] ^ -widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * -widths[1] >> 16)
                        : (int)((long)side[0] * -widths[1] >> 16));
                frontPoints[2][1] = axisPoints[1][1] + (((side[1] ^ -widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * -widths[1] >> 16)
                        : (int)((long)side[1] * -widths[1] >> 16));
                frontPoints[2][2] = axisPoints[1][2] + (((side[2] ^ -widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * -widths[1] >> 16)
                        : (int)((long)side[2] * -widths[1] >> 16));
                frontPoints[3][0] = axisPoints[1][0] + (((side[0] ^ widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * widths[1] >> 16)
                        : (int)((long)side[0] * widths[1] >> 16));
                frontPoints[3][1] = axisPoints[1][1] + (((side[1] ^ widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * widths[1] >> 16)
                        : (int)((long)side[1] * widths[1] >> 16));
                frontPoints[3][2] = axisPoints[1][2] + (((side[2] ^ widths[1]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * widths[1] >> 16)
                        : (int)((long)side[2] * widths[1] >> 16));
                // Point 4 of the front part is the bare axis point, with no side offset.
                frontPoints[4][0] = axisPoints[2][0];
                frontPoints[4][1] = axisPoints[2][1];
                frontPoints[4][2] = axisPoints[2][2];
                // Back part corners sit at plus and minus widths[3] at the far end and at minus
                // and plus widths[2] at axisPoints[2].
                backPoints[0][0] = axisPoints[3][0] + (((side[0] ^ widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * widths[3] >> 16)
                        : (int)((long)side[0] * widths[3] >> 16));
                backPoints[0][1] = axisPoints[3][1] + (((side[1] ^ widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * widths[3] >> 16)
                        : (int)((long)side[1] * widths[3] >> 16));
                backPoints[0][2] = axisPoints[3][2] + (((side[2] ^ widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * widths[3] >> 16)
                        : (int)((long)side[2] * widths[3] >> 16));
                backPoints[1][0] = axisPoints[3][0] + (((side[0] ^ -widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * -widths[3] >> 16)
                        : (int)((long)side[0] * -widths[3] >> 16));
                backPoints[1][1] = axisPoints[3][1] + (((side[1] ^ -widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * -widths[3] >> 16)
                        : (int)((long)side[1] * -widths[3] >> 16));
                backPoints[1][2] = axisPoints[3][2] + (((side[2] ^ -widths[3]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * -widths[3] >> 16)
                        : (int)((long)side[2] * -widths[3] >> 16));
                backPoints[2][0] = axisPoints[2][0] + (((side[0] ^ -widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * -widths[2] >> 16)
                        : (int)((long)side[0] * -widths[2] >> 16));
                backPoints[2][1] = axisPoints[2][1] + (((side[1] ^ -widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * -widths[2] >> 16)
                        : (int)((long)side[1] * -widths[2] >> 16));
                backPoints[2][2] = axisPoints[2][2] + (((side[2] ^ -widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * -widths[2] >> 16)
                        : (int)((long)side[2] * -widths[2] >> 16));
                backPoints[3][0] = axisPoints[2][0] + (((side[0] ^ widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[0] * widths[2] >> 16)
                        : (int)((long)side[0] * widths[2] >> 16));
                backPoints[3][1] = axisPoints[2][1] + (((side[1] ^ widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[1] * widths[2] >> 16)
                        : (int)((long)side[1] * widths[2] >> 16));
                backPoints[3][2] = axisPoints[2][2] + (((side[2] ^ widths[2]) & 0x8000000) != 0
                        ? -(int)((long)-side[2] * widths[2] >> 16)
                        : (int)((long)side[2] * widths[2] >> 16));
                // Back points 4 to 6 copy front points, so the front points must be filled in
                // first; the two parts share these vertices.
                backPoints[4][0] = frontPoints[4][0];
                backPoints[4][1] = frontPoints[4][1];
                backPoints[4][2] = frontPoints[4][2];
                backPoints[5][0] = frontPoints[2][0];
                backPoints[5][1] = frontPoints[2][1];
                backPoints[5][2] = frontPoints[2][2];
                backPoints[6][0] = frontPoints[3][0];
                backPoints[6][1] = frontPoints[3][1];
                backPoints[6][2] = frontPoints[3][2];

                // The full-screen clip is set once per raised flag and the flag is then cleared.
                if (Viewport.resetClip) {
                    sgi.setClip(0, 0, BaseScreen.halfWidth * 2, BaseScreen.halfHeight * 2);
                    Viewport.resetClip = false;
                }

                // The guide and trace are only drawn in phases 2 to 4.
                if (game.phase >= 2 && game.phase < 5) {
                    int primaryColor = getPrimaryColor(0);
                    int secondaryColor = getSecondaryColor(0);
                    // The guide begins two units back from GameState.points[0], against the
                    // reversed heading.
                    lineStart[0] = GameState.points[0][0] + (((reverse[0] ^ -Metrics.unit * 2) & 0x8000000) != 0
                            ? -(int)((long)-reverse[0] * (-Metrics.unit * 2) >> 16)
                            : (int)((long)reverse[0] * (-Metrics.unit * 2) >> 16));
                    lineStart[1] = GameState.points[0][1] + (((reverse[1] ^ -Metrics.unit * 2) & 0x8000000) != 0
                            ? -(int)((long)-reverse[1] * (-Metrics.unit * 2) >> 16)
                            : (int)((long)reverse[1] * (-Metrics.unit * 2) >> 16));
                    drawSegment(sgi, lineStart, guideStart, primaryColor, secondaryColor);
                    drawCircle(sgi, guideStart[0], guideStart[1],
                            Metrics.unit, Metrics.unit, 0xff);
                    // When end and bounce are the same point there is no bounce, so only one
                    // segment is drawn and no bounce marker.
                    if (guideEnd[0] == guideBounce[0] && guideEnd[1] == guideBounce[1]) {
                        drawSegment(sgi, guideStart, guideBounce, primaryColor, secondaryColor);
                    } else {
                        drawSegment(sgi, guideStart, guideBounce, primaryColor, secondaryColor);
                        drawCircle(sgi, guideBounce[0], guideBounce[1],
                                Metrics.unit, Metrics.unit, 0xff);
                        drawSegment(sgi, guideBounce, guideEnd, primaryColor, secondaryColor);
                    }

                    // The trace is drawn only for a positive traceLevel, which also picks its
                    // colours.
                    if (traceLevel > 0) {
                        int tracePrimaryColor = getPrimaryColor(traceLevel);
                        int traceSecondaryColor = getSecondaryColor(traceLevel);
                        direction[0] = traceBounce[0] - traceStart[0];
                        direction[1] = traceBounce[1] - traceStart[1];
                        // direction is normalised in place, so the start below is two units from
                        // traceStart along the trace, whatever the trace length.
                        VectorMath.normalize(direction, direction);
                        lineStart[0] = traceStart[0] + (((direction[0] ^ Metrics.unit * 2) & 0x8000000) != 0
                                ? -(int)((long)-direction[0] * (Metrics.unit * 2) >> 16)
                                : (int)((long)direction[0] * (Metrics.unit * 2) >> 16));
                        lineStart[1] = traceStart[1] + (((direction[1] ^ Metrics.unit * 2) & 0x8000000) != 0
                                ? -(int)((long)-direction[1] * (Metrics.unit * 2) >> 16)
                                : (int)((long)direction[1] * (Metrics.unit * 2) >> 16));
                        drawSegment(sgi, lineStart, traceBounce, tracePrimaryColor, traceSecondaryColor);
                        if (traceEnd[0] != traceBounce[0] || traceEnd[1] != traceBounce[1]) {
                            drawCircle(sgi, traceBounce[0], traceBounce[1],
                                    Metrics.unit, Metrics.unit, 0xffffff);
                            drawSegment(sgi, traceBounce, traceEnd, tracePrimaryColor, traceSecondaryColor);
                        }
                    }
                }

                // Fills come before their outlines so the edges stay visible, and the back fill is
                // drawn after the front fill so it covers it where they overlap.
                Painter.setColor(sgi, 0x9dd690);
                Renderer3D.fillFaces(sgi, frontPoints, frontFaces);
                Painter.setColor(sgi, 0x3f00);
                Renderer3D.fillFaces(sgi, backPoints, backFaces);
                Painter.setColor(sgi, 0xe3f4d8);
                Renderer3D.drawEdges(sgi, frontPoints, frontEdges);
                Painter.setColor(sgi, 0x2f2f2f);
                // The shade faces are filled after the front edges and cover them where they
                // overlap.
                Renderer3D.fillFaces(sgi, frontPoints, frontShadeFaces);
                Painter.setColor(sgi, 0x0);
                Renderer3D.drawEdges(sgi, backPoints, backEdges);
            }
        }
    }

    /**
     * Draws a circle of the given radius around (x, y) in the plane at height z, projecting each
     * point before drawing.
     */
    private static void drawCircle(Graphics sgi, int x, int y, int z, int radius, int color) {
        Painter.setColor(sgi, color);
        // 16 segments around a full turn; the two projection buffers alternate between segment ends
        int current = 0;
        // 17 iterations give 16 segments: step 16 lands back on step 0, which closes the loop.
        // Each step is 16 * 65536 = 1048576, a sixteenth of a full turn (16777216).
        for (int step = 0; step < 17; step++) {
            int sine = FixedMath.sin((step < 0 ? -(-step << 16) : (step << 16)) * 16);
            // Adding a quarter turn (4194304) turns the sine into the cosine.
            int cosine = FixedMath.sin((step < 0 ? -(-step << 16) : (step << 16)) * 16 + 4194304);
            circlePoint[0] = x + (((sine ^ radius) & 0x8000000) != 0
                    ? -(int)((long)-sine * radius >> 16)
                    : (int)((long)sine * radius >> 16));
            circlePoint[1] = y + (((cosine ^ radius) & 0x8000000) != 0
                    ? -(int)((long)-cosine * radius >> 16)
                    : (int)((long)cosine * radius >> 16));
            circlePoint[2] = z;
            Renderer3D.project(projected[current], circlePoint);
            // The first point has no previous point to join, so it is only projected.
            if (step > 0) {
                // Projected coordinates are 16.16 and are shifted to whole pixels, rounding toward
                // zero for negative values as well. projected[1 - current] holds the point from
                // the step before.
                sgi.drawLine(projected[current][0] < 0 ? -(-projected[current][0] >> 16) : projected[current][0] >> 16,
                        projected[current][1] < 0 ? -(-projected[current][1] >> 16) : projected[current][1] >> 16,
                        projected[1 - current][0] < 0 ? -(-projected[1 - current][0] >> 16) : projected[1 - current][0] >> 16,
                        projected[1 - current][1] < 0 ? -(-projected[1 - current][1] >> 16) : projected[1 - current][1] >> 16);
            }
            // Swaps the buffers, so the point just projected becomes the previous one for the next
            // step.
            current = 1 - current;
        }
    }

    /**
     * Draws a marker at (x, y) on the z = 0 plane, using projected[0] as scratch.
     */
    private static void drawPoint(Graphics sgi, int x, int y) {
        markerPoint[0] = x;
        markerPoint[1] = y;
        markerPoint[2] = 0;
        Renderer3D.project(projected[0], markerPoint);
        int screenX = projected[0][0] < 0 ? -(-projected[0][0] >> 16) : (projected[0][0] >> 16);
        int screenY = projected[0][1] < 0 ? -(-projected[0][1] >> 16) : (projected[0][1] >> 16);
        Painter.setColor(sgi, 0x9dd690);
        Painter.drawMarker(sgi, screenX, screenY);
        Painter.setColor(sgi, 0xe3f4d8);
        // A line with equal endpoints plots one pixel in the lighter colour over the marker's
        // centre.
        sgi.drawLine(screenX, screenY, screenX, screenY);
    }
}
