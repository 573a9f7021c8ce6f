package ex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class bison extends greenFrog implements narrowWingedMantis {

    public static final int[] cameraOffsetX;
    public static final int[] cameraOffsetY;
    public static int[][][] cameraMatrices;
    public static final int[] cameraTypes;
    public static int baseY;
    public static final int[] scaleA;
    public static final int[] scaleB;
    public static final int[] scaleC;
    public static spiderMonkey currentMonkey;
    public static boolean enabled = false;
    private static int[][] modelMatrix;
    public static int inListSize;
    public static boolean hasNearest = false;
    public static int count = 0;
    private static int[][] currentFrame;

    private static int[][] cameraGrid;
    public static int[][][] cameraTransforms;

    public static int cameraScale = 32768;

    private static int currentCamera;

    public static int counter;
    private static int[] scratchB;
    public static int count2;
    private static int[] deltaBuffer;
    public static int[] bounds;
    private static int chainLength;

    public static int[] basePos;

    public static int[] lookAtPosition;
    public static int[] anchor;
    private static int[] originA;
    public static int[] buffer;
    public static String[] cameraNames;
    public static String[] cushionNames;
    public static String[] backgroundImages;
    public static String[] backgroundNames;

    public static final int cushionMin;
    public static final int cushionMax;
    public static int framesLeft;
    private static int[] cornerY;
    private static int[] boardX;
    private static int[] boardY;

    /**
     * Loads every camera from "/cameras.bin". Each record is a 4x3 transform (rows 0 to 2, then
     * row 3 as the position) followed by one int stored in buffer. Resource names are built from
     * the record index only. An IOException is swallowed, so any arrays already allocated keep
     * whatever was read before the failure.
     */
    private static void loadCameras() {
        InputStream cameraFile = GameEngine.instance.getClass().getResourceAsStream("/cameras.bin");
        DataInputStream cameraStream = new DataInputStream(cameraFile);

        try {
            // This local count shadows the static field count; only the number of records in the
            // file sizes the arrays.
            int count = cameraStream.readInt();
            cameraTransforms = new int[count][4][3];
            buffer = new int[count];
            cameraNames = new String[count];
            cushionNames = new String[count];
            backgroundImages = new String[count];
            backgroundNames = new String[count];
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 4; ++j)
                    for (int k = 0; k < 3; ++k) {
                        cameraTransforms[i][j][k] = cameraStream.readInt();
                        // Only the last component of row 3 is shifted, by cushionMin, so stored
                        // heights are relative to cushionMin.
                        if (j == 3 && k == 2)
                            cameraTransforms[i][j][k] -= cushionMin;
                    }
                buffer[i] = cameraStream.readInt();
                cameraNames[i] = "/cam_" + i;
                cushionNames[i] = cameraNames[i] + "-cushion";
                backgroundImages[i] = "/bgc_" + i + "a.png";
                backgroundNames[i] = "/bg_" + i + "a.png";
            }
        } catch (IOException exception) {
        }
        // 16.16 fixed-point scaling of the per-camera factors
        buffer[0] = ((buffer[0] ^ alaskaJingle.parseFixed("1.32")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[0] * alaskaJingle.parseFixed("1.32") >> 16)
                : (int) ((long) buffer[0] * alaskaJingle.parseFixed("1.32") >> 16);
        // The factors for buffer[0] to buffer[5] are fixed, so the file must hold at least six
        // records. Each product is taken in long and shifted right by 16, as a 16.16 multiply; for
        // example 2.0 (131072) times 1.25 (81920) gives 163840, which is 2.5.
        buffer[1] = ((buffer[1] ^ alaskaJingle.parseFixed("1.30")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[1] * alaskaJingle.parseFixed("1.30") >> 16)
                : (int) ((long) buffer[1] * alaskaJingle.parseFixed("1.30") >> 16);
        buffer[2] = ((buffer[2] ^ alaskaJingle.parseFixed("1.25")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[2] * alaskaJingle.parseFixed("1.25") >> 16)
                : (int) ((long) buffer[2] * alaskaJingle.parseFixed("1.25") >> 16);
        buffer[3] = ((buffer[3] ^ alaskaJingle.parseFixed("1.25")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[3] * alaskaJingle.parseFixed("1.25") >> 16)
                : (int) ((long) buffer[3] * alaskaJingle.parseFixed("1.25") >> 16);
        buffer[4] = ((buffer[4] ^ alaskaJingle.parseFixed("1.25")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[4] * alaskaJingle.parseFixed("1.25") >> 16)
                : (int) ((long) buffer[4] * alaskaJingle.parseFixed("1.25") >> 16);
        buffer[5] = ((buffer[5] ^ alaskaJingle.parseFixed("1.25")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[5] * alaskaJingle.parseFixed("1.25") >> 16)
                : (int) ((long) buffer[5] * alaskaJingle.parseFixed("1.25") >> 16);
        // Each camera slot i starts as a copy of the transform for its type cameraTypes[i]. Groups
        // of slots then have their axes and position scaled per component.
        for (int i = 0; i < cameraTypes.length; ++i) {
            fishingCat.copyMatrix(cameraMatrices[i], cameraTransforms[cameraTypes[i]]);
            int[][] m = cameraMatrices[i];
            switch (i) {
                case 4:
                case 6:
                case 7:
                case 19:
                    // Rows 1 and 2 are scaled by scaleB before row 0 is derived from them.
                    // Reordering these steps would build row 0 from unscaled rows.
                    m[1][0] = ((m[1][0] ^ scaleB[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * scaleB[0] >> 16)
                            : (int) ((long) m[1][0] * scaleB[0] >> 16);
                    m[1][1] = ((m[1][1] ^ scaleB[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * scaleB[1] >> 16)
                            : (int) ((long) m[1][1] * scaleB[1] >> 16);
                    m[1][2] = ((m[1][2] ^ scaleB[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * scaleB[2] >> 16)
                            : (int) ((long) m[1][2] * scaleB[2] >> 16);
                    m[2][0] = ((m[2][0] ^ scaleB[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * scaleB[0] >> 16)
                            : (int) ((long) m[2][0] * scaleB[0] >> 16);
                    m[2][1] = ((m[2][1] ^ scaleB[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * scaleB[1] >> 16)
                            : (int) ((long) m[2][1] * scaleB[1] >> 16);
                    m[2][2] = ((m[2][2] ^ scaleB[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * scaleB[2] >> 16)
                            : (int) ((long) m[2][2] * scaleB[2] >> 16);
                    // row 0 is rebuilt as the cross product of rows 1 and 2
                    m[0][0] = (((m[1][1] ^ m[2][2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * m[2][2] >> 16)
                            : (int) ((long) m[1][1] * m[2][2] >> 16))
                            - (((m[1][2] ^ m[2][1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * m[2][1] >> 16)
                            : (int) ((long) m[1][2] * m[2][1] >> 16));
                    m[0][1] = (((m[1][2] ^ m[2][0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * m[2][0] >> 16)
                            : (int) ((long) m[1][2] * m[2][0] >> 16))
                            - (((m[1][0] ^ m[2][2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * m[2][2] >> 16)
                            : (int) ((long) m[1][0] * m[2][2] >> 16));
                    m[0][2] = (((m[1][0] ^ m[2][1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * m[2][1] >> 16)
                            : (int) ((long) m[1][0] * m[2][1] >> 16))
                            - (((m[1][1] ^ m[2][0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * m[2][0] >> 16)
                            : (int) ((long) m[1][1] * m[2][0] >> 16));
                    // The position row gets the same per-component scale as the axes, so the
                    // camera moves with the scaled geometry.
                    m[3][0] = ((m[3][0] ^ scaleB[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * scaleB[0] >> 16)
                            : (int) ((long) m[3][0] * scaleB[0] >> 16);
                    m[3][1] = ((m[3][1] ^ scaleB[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * scaleB[1] >> 16)
                            : (int) ((long) m[3][1] * scaleB[1] >> 16);
                    m[3][2] = ((m[3][2] ^ scaleB[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * scaleB[2] >> 16)
                            : (int) ((long) m[3][2] * scaleB[2] >> 16);
                    break;
                // Slots not listed keep the unscaled copy of their type's transform.
                default:
                    break;
                case 8:
                case 9:
                case 10:
                case 12:
                case 17:
                case 18:
                    // In this group all three axes and the position are scaled by scaleC, and
                    // nothing is rebuilt, unlike the scaleA and scaleB groups.
                    m[0][0] = ((m[0][0] ^ scaleC[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][0] * scaleC[0] >> 16)
                            : (int) ((long) m[0][0] * scaleC[0] >> 16);
                    m[0][1] = ((m[0][1] ^ scaleC[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][1] * scaleC[1] >> 16)
                            : (int) ((long) m[0][1] * scaleC[1] >> 16);
                    m[0][2] = ((m[0][2] ^ scaleC[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][2] * scaleC[2] >> 16)
                            : (int) ((long) m[0][2] * scaleC[2] >> 16);
                    m[1][0] = ((m[1][0] ^ scaleC[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * scaleC[0] >> 16)
                            : (int) ((long) m[1][0] * scaleC[0] >> 16);
                    m[1][1] = ((m[1][1] ^ scaleC[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * scaleC[1] >> 16)
                            : (int) ((long) m[1][1] * scaleC[1] >> 16);
                    m[1][2] = ((m[1][2] ^ scaleC[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * scaleC[2] >> 16)
                            : (int) ((long) m[1][2] * scaleC[2] >> 16);
                    m[2][0] = ((m[2][0] ^ scaleC[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * scaleC[0] >> 16)
                            : (int) ((long) m[2][0] * scaleC[0] >> 16);
                    m[2][1] = ((m[2][1] ^ scaleC[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * scaleC[1] >> 16)
                            : (int) ((long) m[2][1] * scaleC[1] >> 16);
                    m[2][2] = ((m[2][2] ^ scaleC[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * scaleC[2] >> 16)
                            : (int) ((long) m[2][2] * scaleC[2] >> 16);
                    m[3][0] = ((m[3][0] ^ scaleC[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * scaleC[0] >> 16)
                            : (int) ((long) m[3][0] * scaleC[0] >> 16);
                    m[3][1] = ((m[3][1] ^ scaleC[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * scaleC[1] >> 16)
                            : (int) ((long) m[3][1] * scaleC[1] >> 16);
                    m[3][2] = ((m[3][2] ^ scaleC[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * scaleC[2] >> 16)
                            : (int) ((long) m[3][2] * scaleC[2] >> 16);
                    break;
                case 11:
                case 13:
                case 14:
                case 16:
                    // This group is the same as the scaleB group but uses scaleA: scale rows 1 and
                    // 2, derive row 0, then scale the position.
                    m[1][0] = ((m[1][0] ^ scaleA[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * scaleA[0] >> 16)
                            : (int) ((long) m[1][0] * scaleA[0] >> 16);
                    m[1][1] = ((m[1][1] ^ scaleA[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * scaleA[1] >> 16)
                            : (int) ((long) m[1][1] * scaleA[1] >> 16);
                    m[1][2] = ((m[1][2] ^ scaleA[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * scaleA[2] >> 16)
                            : (int) ((long) m[1][2] * scaleA[2] >> 16);
                    m[2][0] = ((m[2][0] ^ scaleA[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * scaleA[0] >> 16)
                            : (int) ((long) m[2][0] * scaleA[0] >> 16);
                    m[2][1] = ((m[2][1] ^ scaleA[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * scaleA[1] >> 16)
                            : (int) ((long) m[2][1] * scaleA[1] >> 16);
                    m[2][2] = ((m[2][2] ^ scaleA[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * scaleA[2] >> 16)
                            : (int) ((long) m[2][2] * scaleA[2] >> 16);
                    // row 0 is rebuilt as the cross product of rows 1 and 2
                    m[0][0] = (((m[1][1] ^ m[2][2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * m[2][2] >> 16)
                            : (int) ((long) m[1][1] * m[2][2] >> 16))
                            - (((m[1][2] ^ m[2][1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * m[2][1] >> 16)
                            : (int) ((long) m[1][2] * m[2][1] >> 16));
                    m[0][1] = (((m[1][2] ^ m[2][0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * m[2][0] >> 16)
                            : (int) ((long) m[1][2] * m[2][0] >> 16))
                            - (((m[1][0] ^ m[2][2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * m[2][2] >> 16)
                            : (int) ((long) m[1][0] * m[2][2] >> 16));
                    m[0][2] = (((m[1][0] ^ m[2][1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * m[2][1] >> 16)
                            : (int) ((long) m[1][0] * m[2][1] >> 16))
                            - (((m[1][1] ^ m[2][0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * m[2][0] >> 16)
                            : (int) ((long) m[1][1] * m[2][0] >> 16));
                    m[3][0] = ((m[3][0] ^ scaleA[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * scaleA[0] >> 16)
                            : (int) ((long) m[3][0] * scaleA[0] >> 16);
                    m[3][1] = ((m[3][1] ^ scaleA[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * scaleA[1] >> 16)
                            : (int) ((long) m[3][1] * scaleA[1] >> 16);
                    m[3][2] = ((m[3][2] ^ scaleA[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * scaleA[2] >> 16)
                            : (int) ((long) m[3][2] * scaleA[2] >> 16);
                    break;
            }
        }
    }

    /**
     * Switches the active camera and recomputes everything that depends on it. Calling it again
     * with the current camera does nothing, so any rebuilt state is only refreshed on a change.
     */
    private void selectCamera(int newCamera) {
        if (currentCamera != newCamera) {
            currentCamera = newCamera;
            setSprite(newCamera);
            currentFrame = cameraMatrices[newCamera];
            int type = cameraTypes[newCamera];
            // The model matrix must be built before it is combined with the projection grid.
            fishingCat.buildMatrix(modelMatrix, currentFrame[3], currentFrame[0], currentFrame[1], currentFrame[2]);
            // Offsets and the buffer factor are looked up by camera type, not by slot, so slots
            // that share a type share a projection.
            fishingCat.buildProjection(cameraGrid, cameraOffsetX[type], cameraOffsetY[type], buffer[type], cushionMax);
            fishingCat.combineMatrices(modelMatrix, cameraGrid, currentFrame[3]);
            // Camera 0 takes its board X axis from row 1 and its viewport starts at baseY. Every
            // other camera uses row 2 and a viewport at the origin.
            if (newCamera == 0) {
                capePetrel.normalize(boardX, currentFrame[1]);
                fishingCat.setViewport(0, baseY, greenFrog.viewportWidth, greenFrog.viewportHeight);
            } else {
                capePetrel.normalize(boardX, currentFrame[2]);
                fishingCat.setViewport(0, 0, greenFrog.viewportWidth, greenFrog.viewportHeight);
            }
            capePetrel.normalize(boardY, cameraMatrices[newCamera][0]);

            // Every active entry is reprojected for the new camera. The activity test uses an int
            // bit mask, so only indices 0 to 31 can be flagged.
            for (int i = 0; i < spiderMonkey.count; ++i)
                if ((spiderMonkey.activeMask & 1 << i) != 0 && spiderMonkey.isActive())
                    projectFace(i);

        }
    }

    /**
     * Picks the active entry other than cameraId that lies within about 45 degrees of direction
     * (or of its opposite when reverse is set) and has the smallest value returned by normalize.
     * If no entry qualifies, it returns cameraId itself.
     */
    private static int findNearestCamera(int cameraId, int[] direction, boolean reverse) {
        int minAngle = 0x7FFFFFFF;
        int minDirA = cameraId;
        for (int i = 0; i < spiderMonkey.count; ++i) {
            if ((spiderMonkey.activeMask & 1 << i) != 0 && i != cameraId) {
                // Only x and y are compared, so height has no effect on the choice.
                deltaBuffer[0] = spiderMonkey.positions[i][0] - spiderMonkey.positions[cameraId][0];
                deltaBuffer[1] = spiderMonkey.positions[i][1] - spiderMonkey.positions[cameraId][1];
                int weight = capePetrel.normalize(deltaBuffer, deltaBuffer);
                int dot = (((deltaBuffer[0] ^ direction[0]) & 0x8000000) != 0
                        ? -(int) ((long) -deltaBuffer[0] * direction[0] >> 16)
                        : (int) ((long) deltaBuffer[0] * direction[0] >> 16))
                        + (((deltaBuffer[1] ^ direction[1]) & 0x8000000) != 0
                        ? -(int) ((long) -deltaBuffer[1] * direction[1] >> 16)
                        : (int) ((long) deltaBuffer[1] * direction[1] >> 16));
                if (reverse)
                    dot = -dot;
                // 46341 is about 0.7071 in 16.16, which is cos 45 degrees. It is compared against
                // the dot product of two normalized vectors.
                if (dot >= 46341 && weight < minAngle) {
                    minAngle = weight;
                    minDirA = i;
                }
            }
        }
        return minDirA;
    }

    /**
     * Writes the point the camera should offset to into offsets, and leaves the chosen viewing
     * axis in cameraAxis. Both arrays are overwritten.
     */
    private static void computeCameraOffset(int[] offsets, int[] cameraAxis) {
        cameraAxis[0] = lookAtPosition[0] - basePos[0];
        cameraAxis[1] = lookAtPosition[1] - basePos[1];
        capePetrel.normalize(cameraAxis, cameraAxis);
        // This is the cosine between the normalized look direction and bounds, in 16.16.
        int cos = (((cameraAxis[0] ^ bounds[0]) & 0x8000000) != 0
                ? -(int) ((long) -cameraAxis[0] * bounds[0] >> 16)
                : (int) ((long) cameraAxis[0] * bounds[0] >> 16))
                + (((cameraAxis[1] ^ bounds[1]) & 0x8000000) != 0
                ? -(int) ((long) -cameraAxis[1] * bounds[1] >> 16)
                : (int) ((long) cameraAxis[1] * bounds[1] >> 16));
        // 16384 is 0.25 in 16.16, about 75.5 degrees. The computed point is used only while the
        // look direction stays within that angle of bounds and chainLength is not the sentinel -1.
        // Otherwise the code falls back to the anchor.
        if (chainLength != -1 && cos > 16384)
            smoothBilledAni.computePoint(offsets, basePos, cameraAxis);
        else {
            // The fallback aims from entry 0's position toward the anchor and places the offset
            // exactly at the anchor.
            cameraAxis[0] = anchor[0] - spiderMonkey.positions[0][0];
            cameraAxis[1] = anchor[1] - spiderMonkey.positions[0][1];
            capePetrel.normalize(cameraAxis, cameraAxis);
            offsets[0] = anchor[0];
            offsets[1] = anchor[1];
        }
    }
}
