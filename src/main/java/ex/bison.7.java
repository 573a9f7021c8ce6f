package ex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the playing scene, the ball sprites and the soft-key texts.
public final class bison extends greenFrog implements narrowWingedMantis
{
    public static spiderMonkey gameState;
    public static boolean enabled = false;
    public static int level = 0;
    public static boolean active = false;
    public static int aimX = 0;
    public static int count = 0;
    public static int  cameraScale = 32768;
    public static Image background;
    public static Image frameImage;
    public static boolean isFinished = false;

    private static gullBilledTern[] ballSprites = new gullBilledTern[8];
    private static gullBilledTern[] altFrameSprites = new gullBilledTern[8];
    private static gullBilledTern ballShadowSprite;
    private static gullBilledTern currentTrack;

    private static gullBilledTern centerBanner;

    public static  int counter;
    public static chipmunk activeMenu;
    public static chipmunk camera;
    public static hognoseSnake infoButton;
    public static boolean finished;
    private static boolean isStarted;
    public static int actionIndex;
    public static int cursorSaved;
    public static int count2;
    public static int activeIndex;
    public static int pendingIndex;
    private static int  spriteHeight;
    public int currentSpriteId = -1;
    public static int   animScale;
    public static int cushionSpan;
    public static int baseY;
    public static int cameraSpan;
    public static int elapsedB;
    public static int[][][] cameraMatrices;
    public static int[] laneTypes;
    private static int[] lastScreenPos;
    private static int[] borderColors;
    private static int[][] cameraBuffer;
    private static int[][] spritePos;
    private static int[] drawOrder;
    private static int visibleMask;
    public static int[] axisA;
    public static int[] axisB;
    private static int[] projected2;
    public static boolean cameraDirty;
    private static int[] boundsBuf;
    public static String titleText;
    public static String subtitleText;
    public static int    titleAnim;
    public static int    subtitleAnim;
    public static boolean titleChanged;
    public static boolean subtitleChanged;
    private static int      fadeAlpha;

    /**
     * Picks one of seven view buckets (0..6) for a direction taken from elements 2 and 0 of the
     * vector, by comparing it with the fixed-point axes axisA and axisB.
     */
    private static int computeAngleBucket(final int[] array)
    {
        // The copy goes into the shared projected2 buffer, so this method is not reentrant and
        // overwrites that buffer on each call.
        projected2[0] = array[2];
        projected2[1] = array[0];
        capePetrel.normalize(projected2, projected2);
        // fixed-point dot products of the direction with both diagonal axes
        final int dotA = ((((projected2[0] ^ bison.axisA[0]) & 0x8000000) != 0) ? -(int) ((long) -projected2[0] * bison.axisA[0] >> 16) : (int) ((long) projected2[0] * bison.axisA[0] >> 16))
                + ((((projected2[1] ^ bison.axisA[1]) & 0x8000000) != 0) ? -(int) ((long) -projected2[1] * bison.axisA[1] >> 16) : (int) ((long) projected2[1] * bison.axisA[1] >> 16));
        int n3;
        if ((dotA < 0))
        {
            n3 = -dotA;
        }
        else
        {
            n3 = dotA;
        }
        final int dotB = ((((projected2[0] ^ bison.axisB[0]) & 0x8000000) != 0) ? -(int) ((long) -projected2[0] * bison.axisB[0] >> 16) : (int) ((long) projected2[0] * bison.axisB[0] >> 16))
                + ((((projected2[1] ^ bison.axisB[1]) & 0x8000000) != 0) ? -(int) ((long) -projected2[1] * bison.axisB[1] >> 16) : (int) ((long) projected2[1] * bison.axisB[1] >> 16));
        int n4;
        if ((dotB < 0))
        {
            n4 = -dotB;
        }
        else
        {
            n4 = dotB;
        }
        int n2;
        // 46341 is about sqrt(0.5) in 16.16 fixed point, so this branch fires when the direction
        // lies within 45 degrees of axisB.
        if ((n4 > 46341))
        {
            // Near the bend diagonal the direction gets bucket 4..6 from the other dot product:
            // 3*n3 >> 16 maps |dotA| in 0..1.0 (0..65536) onto 0..2, so 4 + that is clamped to
            // 4..6.
            n2 = 4 + ((n3 * 3 < 0) ? -(-(n3 * 3) >> 16) : (n3 * 3 >> 16));
            if ((n2 < 4))
            {
                n2 = 4;
            }
            else if ((n2 > 6))
            {
                n2 = 6;
            }
        }
        else
        {
            // Otherwise the bucket is (1.0 - |dotA|) * 4 >> 16, so |dotA| = 1.0 gives 0 and |dotA|
            // = 0.5 (32768) gives 2, clamped to 0..3.
            n2 = (((65536 - n3) * 4 < 0) ? -(-((65536 - n3) * 4) >> 16) : ((65536 - n3) * 4 >> 16));
            if ((n2 < 0))
            {
                n2 = 0;
            }
            else if ((n2 > 3))
            {
                n2 = 3;
            }
        }
        return n2;
    }

    /**
     * Maps a bucket pair onto a slot in a 4x4 sheet: values 4..7 fold back, for n as 7 - n and for
     * n2 as n2 - 4, so (n=5, n2=6) gives 2*4 + 2 = 10.
     */
    private static int spriteIndex(final int n, final int n2)
    {
        // When isFinished is set the sheet is not folded and n2 is used directly.
        if (bison.isFinished)
        {
            return n2;
        }
        int n3 = n2;
        int n4 = n;
        if ((n2 >= 4))
        {
            n3 = n2 - 4;
        }
        if ((n >= 4))
        {
            n4 = 8 - n - 1;
        }
        return n3 * 4 + n4;
    }

    /**
     * Returns the flip kind for the folded indices of spriteIndex: 6 when both were folded, 5 when
     * only n2, 3 when only n, 0 otherwise or when finished.
     */
    private static int overlapKind(final int n, final int n2)
    {
        int n3 = 0;
        if (bison.isFinished) {
            return 0;
        }
        if (n2 >= 4 && n >= 4) {
            n3 = 6;
        }
        else if (n2 >= 4) {
            n3 = 5;
        }
        else if (n >= 4) {
            n3 = 3;
        }
        return n3;
    }

    /**
     * Projects the active balls to the screen, keeps visibleMask and drawOrder, then draws shadows
     * (or track markers) before the balls so the balls paint on top.
     */
    private static void drawSprites(final Graphics graphics) {
        int i = 0;
        // A camera change makes every ball be projected again and resets the draw order to the
        // identity.
        if (bison.cameraDirty) {
            bison.visibleMask = 0;
        }
        int n = 0;
        while (i < spiderMonkey.ballCount) {
            if (bison.cameraDirty) {
                bison.drawOrder[i] = i;
            }
            final boolean b2 = (spiderMonkey.activeBalls & 1 << i) != 0x0;
            if (b2) {
                // Balls are projected again only after a camera change or when their bit in
                // movedBalls is set; the others keep last frame's spritePos.
                final boolean b3 = bison.cameraDirty || (spiderMonkey.movedBalls & 1 << i) != 0x0;
                if (b3) {
                    // Element 2 is reset before project, which may overwrite it; balls that are
                    // inactive keep this value.
                    bison.spritePos[i][2] = 16777216;
                    bison.visibleMask &= ~(1 << i);
                    fishingCat.project(bison.spritePos[i], spiderMonkey.ballPositions[i]);
                    bison.visibleMask |= 1 << i;
                    ++n;
                    if (bison.actionIndex == 0) {
                        bison.spritePos[i][2] = bison.cushionSpan;
                    }
                    else if (spiderMonkey.ballPositions[i][2] < 0) {
                        final int n4 = spiderMonkey.ballPositions[i][0] - bison.cameraMatrices[bison.actionIndex][3][0];
                        final boolean b5 = n4 < 0;
                        int n5;
                        if (b5) {
                            n5 = -n4;
                        }
                        else {
                            n5 = n4;
                        }
                        final int n6 = spiderMonkey.ballPositions[i][1] - bison.cameraMatrices[bison.actionIndex][3][1];
                        final boolean b6 = n6 < 0;
                        int n7;
                        if (b6) {
                            n7 = -n6;
                        }
                        else {
                            n7 = n6;
                        }
                        final boolean b7 = n5 > n7;
                        int n8;
                        if (b7) {
                            n8 = n5;
                        }
                        else {
                            n8 = n7;
                        }
                        // In a non-zero view a ball below the table plane that is more than 36.0
                        // units (2359296 >> 16) from the camera origin on either axis is hidden
                        // and not counted as moved.
                        if (n8 > 2359296) {
                            bison.visibleMask &= ~(1 << i);
                            --n;
                        }
                    }
                }
            }
            else {
                bison.spritePos[i][2] = 16777216;
                bison.visibleMask &= ~(1 << i);
            }
            ++i;
        }
        // View 0 works out a clip rectangle from the two projected table corners, widened by 2 px
        // on each side (x,y minus 2, width and height plus 4).
        if (bison.actionIndex == 0) {
            bison.borderColors[0] = smoothBilledAni.tableCorners[0][0];
            bison.borderColors[1] = smoothBilledAni.tableCorners[0][1];
            bison.borderColors[2] = smoothBilledAni.tableHeight;
            fishingCat.project(bison.cameraBuffer[0], bison.borderColors);
            bison.borderColors[0] = smoothBilledAni.tableCorners[1][0];
            bison.borderColors[1] = smoothBilledAni.tableCorners[1][1];
            bison.borderColors[2] = smoothBilledAni.tableHeight;
            fishingCat.project(bison.cameraBuffer[1], bison.borderColors);
            final int[] boundsBuf = bison.boundsBuf;
            final int n11 = 0;
            int n12;
            if (bison.cameraBuffer[0][0] < 0) {
                // Negative values are shifted as magnitudes so the 16.16 to pixel division rounds
                // toward zero, not toward minus infinity.
                n12 = -(-bison.cameraBuffer[0][0] >> 16);
            }
            else {
                n12 = bison.cameraBuffer[0][0] >> 16;
            }
            boundsBuf[n11] = n12 - 2;
            final int[] boundsBuf2 = bison.boundsBuf;
            final int n13 = 1;
            int n14;
            if (bison.cameraBuffer[1][1] < 0) {
                n14 = -(-bison.cameraBuffer[1][1] >> 16);
            }
            else {
                n14 = bison.cameraBuffer[1][1] >> 16;
            }
            boundsBuf2[n13] = n14 - 2;
            final int[] boundsBuf3 = bison.boundsBuf;
            final int n15 = 2;
            final int n16 = bison.cameraBuffer[1][0] - bison.cameraBuffer[0][0];
            int n17;
            if (n16 < 0) {
                n17 = -(-n16 >> 16);
            }
            else {
                n17 = n16 >> 16;
            }
            boundsBuf3[n15] = n17 + 4;
            final int[] boundsBuf4 = bison.boundsBuf;
            final int n18 = 3;
            final int n19 = bison.cameraBuffer[0][1] - bison.cameraBuffer[1][1];
            int n20;
            if (n19 < 0) {
                n20 = -(-n19 >> 16);
            }
            else {
                n20 = n19 >> 16;
            }
            boundsBuf4[n18] = n20 + 4;
        }
        else {
            // Sorting by depth happens only when something moved or the camera changed; view 0
            // always draws in index order.
            final boolean b8 = bison.cameraDirty || n > 0;
            if (b8) {
                sortByDepth(bison.drawOrder, bison.spritePos);
                bison.cameraDirty = false;
            }
        }
        if (bison.ballShadowSprite != null) {
            for (int j = 0; j < spiderMonkey.ballCount; ++j) {
                int n21;
                if (bison.actionIndex == 0) {
                    n21 = j;
                }
                else {
                    n21 = bison.drawOrder[j];
                }
                if ((bison.visibleMask & 1 << n21) != 0x0) {
                    final int n22 = bison.spritePos[n21][0];
                    int n24;
                    if (n22 < 0) {
                        n24 = -(-bison.spritePos[n21][0] >> 16);
                    }
                    else {
                        n24 = bison.spritePos[n21][0] >> 16;
                    }
                    final int n25 = bison.spritePos[n21][1];
                    int n27;
                    if (n25 < 0) {
                        n27 = -(-bison.spritePos[n21][1] >> 16);
                    }
                    else {
                        n27 = bison.spritePos[n21][1] >> 16;
                    }
                    if (bison.actionIndex == 0) {
                        int n29;
                        if (spiderMonkey.ballPositions[n21][0] < 0) {
                            n29 = -(-spiderMonkey.ballPositions[n21][0] >> 16);
                        }
                        else {
                            n29 = spiderMonkey.ballPositions[n21][0] >> 16;
                        }
                        int n33;
                        if (spiderMonkey.ballPositions[n21][1] < 0) {
                            n33 = -(-spiderMonkey.ballPositions[n21][1] >> 16);
                        }
                        else {
                            n33 = spiderMonkey.ballPositions[n21][1] >> 16;
                        }
                        // In view 0 a track marker is drawn at the ball, offset by world x/12 and
                        // -y/18 in whole units, and clipped to boundsBuf.
                        bison.currentTrack.drawFrame(graphics, 0, n24 + (n29 / 12 - (bison.currentTrack.frameWidth(0) >> 1)), n27 + (-n33 / 18 - (bison.currentTrack.frameHeight(0) >> 1)), bison.boundsBuf);
                    }
                    else if (spiderMonkey.ballPositions[n21][2] == smoothBilledAni.tableHeight) {
                        try {
                            // Frame = depth * frameCount >> 16, clamped to 0..frameCount-1 and
                            // then reversed, so larger depth values pick lower frames.
                            final int n35 = bison.spritePos[n21][2] * bison.ballShadowSprite.frameCount;
                            int n36;
                            if (n35 < 0) {
                                n36 = -(-n35 >> 16);
                            }
                            else {
                                n36 = n35 >> 16;
                            }
                            int n37;
                            if ((n37 = n36) < 0) {
                                n37 = 0;
                            }
                            else if (n37 > bison.ballShadowSprite.frameCount - 1) {
                                n37 = bison.ballShadowSprite.frameCount - 1;
                            }
                            final int n38 = bison.ballShadowSprite.frameCount - 1 - n37;
                            // The shadow is centred vertically on ball sheet 0's frame height, so
                            // both sheets are expected to have at least as many frames.
                            bison.ballShadowSprite.drawFrame(graphics, n38, n24 - (bison.ballShadowSprite.frameWidth(n38) >> 1), n27 + (bison.ballSprites[0].frameHeight(n38) - bison.ballShadowSprite.frameHeight(n38) >> 1));
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        int k = 0;
        while (k < spiderMonkey.ballCount) {
            int n39;
            if (bison.actionIndex == 0) {
                n39 = k;
            }
            else {
                n39 = bison.drawOrder[k];
            }
            if ((bison.visibleMask & 1 << n39) != 0x0) {
                final int spriteSlot = spiderMonkey.ballSpriteIndex(n39);
                final int n40 = bison.spritePos[n39][0];
                int n42;
                if (n40 < 0) {
                    n42 = -(-bison.spritePos[n39][0] >> 16);
                }
                else {
                    n42 = bison.spritePos[n39][0] >> 16;
                }
                final int n43 = bison.spritePos[n39][1];
                int n45;
                if (n43 < 0) {
                    n45 = -(-bison.spritePos[n39][1] >> 16);
                }
                else {
                    n45 = bison.spritePos[n39][1] >> 16;
                }
                final int n46 = bison.spritePos[n39][2] * bison.ballSprites[spriteSlot].frameCount;
                int n47;
                if (n46 < 0) {
                    n47 = -(-n46 >> 16);
                }
                else {
                    n47 = n46 >> 16;
                }
                int n48;
                if ((n48 = n47) < 0) {
                    n48 = 0;
                }
                else if (n48 > bison.ballSprites[spriteSlot].frameCount - 1) {
                    n48 = bison.ballSprites[spriteSlot].frameCount - 1;
                }
                int n49 = bison.ballSprites[spriteSlot].frameCount - 1 - n48;
                gullBilledTern[] sprites = bison.ballSprites;
                // View 0 draws frame 0 of the alternate sheet, so depth has no effect on the
                // ball's look there.
                if (bison.actionIndex == 0) {
                    sprites = bison.altFrameSprites;
                    n49 = 0;
                }
                try {
                    sprites[spriteSlot].drawFrame(graphics, n49, n42 - (sprites[spriteSlot].frameWidth(n49) >> 1), n45 - (sprites[spriteSlot].frameHeight(n49) >> 1));
                }
                catch (Exception ex2) {}
            }
            ++k;
        }
    }

    /**
     * Draws the world and, once started, the centre banner at a scaled 4,4 offset on top.
     */
    private void drawFrame(final Graphics graphics)
    {
        drawWorld(graphics);
        if (bison.isStarted)
        {
            bison.centerBanner.drawFrame(graphics, 0, greenFrog.scale(4), greenFrog.scale(4));
        }
    }

    private void drawWorld(final Graphics graphics)
    {
        // The camera must be chosen before the background offset and projections are worked out;
        // while finished the target is held still.
        selectCamera(bison.actionIndex);
        if (!bison.finished)
        {
            updateCameraTarget();
        }
        if (gullBilledTern.clipChanged)
        {
            // The clip is reset to twice the screen size to undo any clip left by earlier sprite
            // drawing.
            graphics.setClip(0, 0, greenFrog.screenWidth*2, greenFrog.screenHeight*2);
            gullBilledTern.clipChanged = false;
        }
        if (bison.actionIndex != 0)
        {
            final int transform;
            if (bison.laneTypes[bison.actionIndex] == 1)
            {
                transform = 2;
            }
            else
            {
                transform = 0;
            }
            if (bison.background != null) {
                try
                {
                    graphics.drawRegion(bison.background, 0, 0, greenFrog.screenWidth, bison.spriteHeight, transform, 0, 0, 20);
                }
                catch (Exception ex)
                {}
            }
        }
        else
        {
            // View 0 scrolls the background vertically; any strip below it is filled with colour
            // index 0.
            final int n = -bison.cameraSpan + bison.baseY + bison.elapsedB;
            if (bison.background != null) {
                graphics.drawImage(bison.background, 0, n, 20);
            }
            if (n + bison.spriteHeight < greenFrog.screenHeight)
            {
                retriever.setColor(graphics, 0);
                graphics.fillRect(0, n + bison.spriteHeight, greenFrog.screenWidth, greenFrog.screenHeight);
            }
        }
        renderScene2(graphics);
        // The aim circle is shown only in aim mode 4 and in phases 6 and 12, with a positive
        // radius.
        if (spiderMonkey.aimMode == 4 && spiderMonkey.aimRadius > 0 && (bison.gameState.phase == 6 || bison.gameState.phase == 12))
        {
            // green while the cue ball is inside the aim radius, red otherwise
            final int n2 = alaskaJingle.sqrt((int) ((long) (spiderMonkey.aimPoint[0] - spiderMonkey.ballPositions[0][0]) * (spiderMonkey.aimPoint[0] - spiderMonkey.ballPositions[0][0]) >> 16) + (int) ((long) (spiderMonkey.aimPoint[1] - spiderMonkey.ballPositions[0][1]) * (spiderMonkey.aimPoint[1] - spiderMonkey.ballPositions[0][1]) >> 16)) < spiderMonkey.aimRadius ? 65280 : 16711680;
            drawCircle(graphics, spiderMonkey.aimPoint[0], spiderMonkey.aimPoint[1], smoothBilledAni.tableHeight, spiderMonkey.aimRadius, n2);
            drawCircle(graphics, spiderMonkey.aimPoint[0], spiderMonkey.aimPoint[1], smoothBilledAni.tableHeight, spiderMonkey.aimRadius, n2);
        }
        drawSprites(graphics);
        if (bison.actionIndex != 0) {
            final int transform2;
            if (bison.laneTypes[bison.actionIndex] == 1) {
                transform2 = 2;
            }
            else {
                transform2 = 0;
            }
            if (bison.frameImage != null) {
                try {
                    graphics.drawRegion(bison.frameImage, 0, 0, bison.frameImage.getWidth(), bison.frameImage.getHeight(), transform2, 0, greenFrog.screenHeight - bison.frameImage.getHeight(), 20);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        drawScene(graphics);
        paintAll(graphics);
    }

    private static void drawCenteredText(final Graphics graphics, final bahamaPintail font, final String s, final int n) {
        final short a = font.stringWidth(s);
        font.drawString(graphics, s, greenFrog.screenWidth - a >> 1, n, greenFrog.textAnchor);
    }

    /**
     * Sets the soft-key texts for state n; a case that sets no text leaves that key null, hiding
     * it. A text that differs from the last one is flagged so it fades in.
     */
    private static void updateMenuText(final int n) {
        String s = null;
        String s2 = null;
        switch (n) {
            case 2:
            case 3:
            case 4: {
                s = "" + jumpingSpider.text(131) + "";
                bison.titleAnim = 5;
                if (bison.gameState.phase > 2 || spiderMonkey.demoMode) {
                    s2 = "" + jumpingSpider.text(132) + "";
                    bison.subtitleAnim = 2;
                    break;
                }
                s2 = "" + jumpingSpider.text(133) + "";
                bison.subtitleAnim = 4;
                break;
            }
            case 5: {
                s2 = "" + jumpingSpider.text(133) + "";
                bison.subtitleAnim = 4;
                break;
            }
            case 6: {
                s = "" + jumpingSpider.text(134) + "";
                bison.titleAnim = 0;
                if (swampWallaby.mode != 3) {
                    s2 = "" + jumpingSpider.text(135) + "";
                    bison.subtitleAnim = 3;
                    break;
                }
                break;
            }
            case 7: {
                if (!bison.active) {
                    s = "" + jumpingSpider.text(136) + "";
                    bison.titleAnim = 6;
                    s2 = "" + jumpingSpider.text(133) + "";
                    bison.subtitleAnim = 4;
                    break;
                }
                break;
            }
            case 8: {
                s = "" + jumpingSpider.text(137) + "";
                bison.titleAnim = 0;
                s2 = "" + jumpingSpider.text(133) + "";
                bison.subtitleAnim = 4;
                break;
            }
            case 9:
            case 10: {
                s = "" + jumpingSpider.text(131) + "";
                bison.titleAnim = 5;
                s2 = "" + jumpingSpider.text(133) + "";
                bison.subtitleAnim = 4;
                break;
            }
            case 13:
            case 14: {
                s = "" + jumpingSpider.text(83) + "";
                bison.titleAnim = 0;
                s2 = "" + jumpingSpider.text(82) + "";
                bison.subtitleAnim = 2;
                break;
            }
            case 12: {
                s = "" + jumpingSpider.text(134) + "";
                bison.titleAnim = 0;
                s2 = "" + jumpingSpider.text(135) + "";
                bison.subtitleAnim = 3;
                break;
            }
            case 15: {
                s = "" + jumpingSpider.text(136) + "";
                bison.titleAnim = 6;
                break;
            }
            case -1: {
                s2 = "" + jumpingSpider.text(130) + "";
                bison.subtitleAnim = 1;
                break;
            }
        }
        if (s != null && !s.equals(bison.titleText)) {
            bison.titleChanged = true;
        }
        if (s2 != null && !s2.equals(bison.subtitleText)) {
            bison.subtitleChanged = true;
        }
        bison.titleText = s;
        bison.subtitleText = s2;
    }

    private static void drawMenuText(final Graphics graphics) {
        int barHeight = swampWallaby.barHeight;
        if (!bison.active) {
            swampWallaby.barSprite.drawFrame(graphics, 0, 0, swampWallaby.barHeight);
            barHeight -= swampWallaby.barSprite.frameHeight(0);
        }
        if (bison.finished) {
            bison.fadeAlpha = 0;
            capuchin.drawSoftKey(graphics, 1, bison.subtitleText, barHeight, 0, bison.subtitleAnim);
        }
        else {
            bison.fadeAlpha = 65536 - bison.animScale;
            // Once phaseTime passes 3.0 (196608), the fade runs from 0 to 1.0 over the next second
            // of phaseTime; at full opacity the change flags are cleared.
            if (bison.gameState.phaseTime > 196608) {
                int fadeAlpha;
                if ((fadeAlpha = bison.gameState.phaseTime - 196608) < 0) {
                    fadeAlpha = 0;
                }
                else if (fadeAlpha > 65536) {
                    fadeAlpha = 65536;
                }
                bison.fadeAlpha = fadeAlpha;
                if (bison.fadeAlpha == 65536) {
                    bison.titleChanged = false;
                    bison.subtitleChanged = false;
                }
            }
            if (bison.titleText != null) {
                // Unchanged texts are drawn fully opaque (65536); only changed ones use fadeAlpha.
                capuchin.drawSoftKey(graphics, 0, bison.titleText, barHeight, bison.titleChanged ? bison.fadeAlpha : 65536, bison.titleAnim);
            }
            if (bison.subtitleText != null) {
                capuchin.drawSoftKey(graphics, 1, bison.subtitleText, barHeight, bison.subtitleChanged ? bison.fadeAlpha : 65536, bison.subtitleAnim);
            }
        }
    }

    public final void renderScene(final Graphics graphics)
    {
        // Phase 7 shows the banner frame until it is dismissed.
        if ((bison.gameState.phase == 7 && !spiderMonkey.bannerDismissed))
        {
            drawFrame(graphics);
        }
        else
        {
            drawWorld(graphics);
        }
        if (bison.finished)
        {
            retriever.setColor(graphics, 1200661);
            if (gullBilledTern.clipChanged)
            {
                graphics.setClip(0, 0, greenFrog.screenWidth*2, greenFrog.screenHeight*2);
                gullBilledTern.clipChanged = false;
            }
            // The menu backdrop reaches half a font height below the menu bounds.
            graphics.fillRect(((jackdaw)bison.activeMenu).bounds.x, ((jackdaw)bison.activeMenu).bounds.y, ((jackdaw)bison.activeMenu).bounds.width, ((jackdaw)bison.activeMenu).bounds.height + capuchin.font.height() / 2);
            swampWallaby.paintMenuItems(graphics, bison.activeMenu);
            bison.activeMenu.paint(graphics);
        }
    }

    /**
     * Rounds n*n2 half a unit (32768) away from zero, masks off the fractional 16 bits and divides
     * by n2: n=3, n2=65536 gives 196608/65536 = 3. The product may overflow int for large inputs,
     * and n2 must not be zero.
     */
    private static int fixedDivide(final int n, final int n2)
    {
        final int n3 = n * n2;
        int n4;
        if (n3 < 32768)
        {
            n4 = n3 - 32768;
        }
        else
        {
            n4 = n3 + 32768;
        }
        int n5;
        if (n4 < 0)
        {
            n5 = -(-n4 & 0xFFFF0000);
        }
        else
        {
            n5 = (n4 & 0xFFFF0000);
        }
        return n5 / n2;
    }
}
