package ex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class bison extends greenFrog implements narrowWingedMantis {

	public static spiderMonkey gameState;
	public static boolean enabled = false;
	public static boolean active = false;
	public static int tileSize = 64;
	public static int aimX = 0;
	public static int count = 0;
	public static int cameraScale = 0x008000;
	public static int combo = 0;
	public static koreanMagpieViper cacheC;
	// assets
	public static Image background;
	private static gullBilledTern ballSpinSprite;
	private static gullBilledTern[] banners = new gullBilledTern[2];
	public static bahamaPintail font;
	public static bahamaPintail smallFont = null;
	public static int[][] pocketTable;
	// animation
	public static int actionIndex;
	private static boolean isStarted;
	public static int counter, framesLeft, selectedSlot, phase;
	public static int animScale, baseY, elapsedB;
	public static int[][][] cameraMatrices;
	private static int[] scratchA, scratchB;
	private static int[] cornerY;
	private static int[] deltaBuffer;
	private static int[] lastScreenPos;
	// HUD
	private final int rowHeight = greenFrog.scaleY(4);
	private final redheadDuck leftMeter = new redheadDuck(greenFrog.scaleX(6), greenFrog.scaleY(90), greenFrog.scaleX(12), rowHeight * 28 + 1);
	private final int rowHeightB = greenFrog.scaleY(6);
	private final redheadDuck rightMeter = new redheadDuck(greenFrog.scaleX(4), greenFrog.scaleY(138), greenFrog.scaleX(12), rowHeightB * 4 + 1);
	private static String hintText;
	private static int hintX;
	// text stuff
	private static String statusText;
	private static String lastBanner;
	public static String[] playerNames;
	public static int[] basePos;
	private static int[] cachedLabel;


	/**
	 * Picks, among indices arg0 (inclusive) to arg1 (exclusive), the one whose offset point lies
	 * within half a sprite width and height of scratchA and has the smallest dot product. Values
	 * are 16.16 fixed point, so 0x010000 is 1.0. The result is 0 when no index qualifies or the
	 * range is empty.
	 */
	private static int findBestIndexInRange(int arg0, int arg1) {
		int i1;
		// Starts at 1.0, so a candidate must have a dot product strictly below 1.0 to be chosen.
		int j1 = 0x010000;
		int k1 = 0;
		
		computeCameraOffset(scratchA, scratchB);
		
		for (i1 = arg0; i1 < arg1; i1++) {
			capePetrel.normalize(cornerY, cameraMatrices[i1][2]);
			// Indices 1 and 8 also skip any point more than 786432 (12.0 in 16.16) away
			// horizontally from scratchA.
			if (i1 == 1 || i1 == 8) {
				// Moves the matrix origin along the normalized direction by half the sprite width,
				// using a 16.16 multiply that shifts the 64-bit product right by 16.
				lastScreenPos[0] = cameraMatrices[i1][3][0] + (((cornerY[0] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cornerY[0] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cornerY[0] * (smoothBilledAni.width / 2) >> 16));
				lastScreenPos[1] = cameraMatrices[i1][3][1] + (((cornerY[1] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cornerY[1] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cornerY[1] * (smoothBilledAni.width / 2) >> 16));
				if ((scratchA[0] - lastScreenPos[0] < 0 ? -(scratchA[0] - lastScreenPos[0]) : scratchA[0] - lastScreenPos[0]) > 786432)
					continue;
			} else {
				lastScreenPos[0] = cameraMatrices[i1][3][0] + (((cornerY[0] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cornerY[0] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cornerY[0] * (smoothBilledAni.width / 2) >> 16));
				lastScreenPos[1] = cameraMatrices[i1][3][1] + (((cornerY[1] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cornerY[1] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cornerY[1] * (smoothBilledAni.width / 2) >> 16));
			}
			scratchB[0] = lastScreenPos[0] - basePos[0];
			scratchB[1] = lastScreenPos[1] - basePos[1];
			capePetrel.normalize(scratchB, scratchB);
			// fixed-point dot product of the direction and the offset
			int i2 = (((scratchB[0] ^ cornerY[0]) & 0x8000000) != 0
					? -(int) ((long) -scratchB[0] * cornerY[0] >> 16)
					: (int) ((long) scratchB[0] * cornerY[0] >> 16))
					+ (((scratchB[1] ^ cornerY[1]) & 0x8000000) != 0
					? -(int) ((long) -scratchB[1] * cornerY[1] >> 16)
					: (int) ((long) scratchB[1] * cornerY[1] >> 16));
			int dx = scratchA[0] - lastScreenPos[0] < 0 ? -(scratchA[0] - lastScreenPos[0]) : scratchA[0] - lastScreenPos[0];
			int dy = scratchA[1] - lastScreenPos[1] < 0 ? -(scratchA[1] - lastScreenPos[1]) : scratchA[1] - lastScreenPos[1];
			// The comparison is strict, so on ties the lowest index wins.
			if (dx < (smoothBilledAni.width / 2) && dy < (smoothBilledAni.height / 2) && i2 < j1) {
				j1 = i2;
				k1 = i1;
			}
		}

		return k1;
	}


	/**
	 * Returns the index in arg1 (inclusive) to arg2 (exclusive) whose offset point has the
	 * smallest squared distance to arg0. The result is 0 when the range is empty, and the first
	 * index wins ties.
	 */
	private static int findNearestPointIndex(int[] arg0, int arg1, int arg2) {
		int i1 = 0x7fffffff;
		int j1 = 0;
		for (int i2 = arg1; i2 < arg2; i2++) {
			capePetrel.normalize(lastScreenPos, cameraMatrices[i2][2]);
			// Indices 1 and 8 offset by three quarters of the sprite size; the others offset by
			// the full sprite width.
			if (i2 == 1 || i2 == 8) {
				deltaBuffer[0] = cameraMatrices[i2][3][0] + (((lastScreenPos[0] ^ smoothBilledAni.size * 3 / 4) & 0x8000000) != 0
						? -(int) ((long) -lastScreenPos[0] * (smoothBilledAni.size * 3 / 4) >> 16)
						: (int) ((long) lastScreenPos[0] * (smoothBilledAni.size * 3 / 4) >> 16));
				deltaBuffer[1] = cameraMatrices[i2][3][1] + (((lastScreenPos[1] ^ smoothBilledAni.size * 3 / 4) & 0x8000000) != 0
						? -(int) ((long) -lastScreenPos[1] * (smoothBilledAni.size * 3 / 4) >> 16)
						: (int) ((long) lastScreenPos[1] * (smoothBilledAni.size * 3 / 4) >> 16));
			} else {
				deltaBuffer[0] = cameraMatrices[i2][3][0] + (((lastScreenPos[0] ^ smoothBilledAni.width) & 0x8000000) != 0
						? -(int) ((long) -lastScreenPos[0] * smoothBilledAni.width >> 16)
						: (int) ((long) lastScreenPos[0] * smoothBilledAni.width >> 16));
				deltaBuffer[1] = cameraMatrices[i2][3][1] + (((lastScreenPos[1] ^ smoothBilledAni.width) & 0x8000000) != 0
						? -(int) ((long) -lastScreenPos[1] * smoothBilledAni.width >> 16)
						: (int) ((long) lastScreenPos[1] * smoothBilledAni.width >> 16));
			}
			deltaBuffer[0] = arg0[0] - deltaBuffer[0];
			deltaBuffer[1] = arg0[1] - deltaBuffer[1];
			// Squared length is enough for the comparison and needs no square root.
			int j2 = capePetrel.dot(deltaBuffer, deltaBuffer);
			if (j2 < i1) {
				i1 = j2;
				j1 = i2;
			}
		}
		return j1;
	}


	/**
	 * Draws 3-pixel side rails and a banner frame above and below the bar. The frame shown depends
	 * on key bits 1 and 8, so the arrows light while those keys are held.
	 */
	private static void drawScrollbar(Graphics arg0, redheadDuck bar) {
		// A sprite draw can leave a narrowed clip, so the full screen is restored before drawing.
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		retriever.setColor(arg0, 0);
		arg0.fillRect(bar.x - 3, bar.y, 3, bar.height);
		arg0.fillRect(bar.x + bar.width, bar.y, 3, bar.height);
		retriever.setColor(arg0, 8618883);
		arg0.drawLine(bar.x - 2, bar.y, bar.x - 2, bar.y + bar.height);
		arg0.drawLine(bar.x + bar.width + 1, bar.y, bar.x + bar.width + 1, bar.y + bar.height);
		banners[0].drawFrame(arg0, (keyStates & 1) != 0 ? 1 : 0, bar.x - 3, bar.y - banners[0].frameHeight(0));
		banners[1].drawFrame(arg0, (keyStates & 8) != 0 ? 1 : 0, bar.x - 3, bar.y + bar.height);
	}


	private void drawLevelBars(Graphics arg0) {
		// Slides in from fully off-screen at animScale 0 to scaleX(4) at 1.0.
		leftMeter.x = (short) interpolate(animScale, -leftMeter.width, scaleX(4));
		leftMeter.width = (short) (banners[0].frameWidth(0) - 6);
		drawScrollbar(arg0, leftMeter);
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		// Maps cameraScale onto 0 to 28 lit rows, where 64 adds a small rounding bias before the
		// 16.16 value is truncated. It is clamped because cameraScale may fall outside 0 to 1.0.
		int v = fixedDivide(cameraScale, 28) * 28 + 64;
		v = v < 0 ? -(-v >> 16) : v >> 16;
		if (v < 0)
			v = 0;
		else if (v > 28)
			v = 28;
		for (int i = 0; i < 28; i++) {
			// Gives row i as a 16.16 fraction i/27. Row 0 is 0, and row 27 is exactly 0x010000.
			int j = (int) ((long) ((long) (i << 16) << 16) / (long) (27 << 16));
			int i1;
			int j1;
			if (i < v) {
				i1 = retriever.blendColor(j, 707, 49980);
				// The fill blend switches palette at the halfway row, and j*2 restarts the
				// gradient over each half.
				if (j < 0x008000)
					j1 = retriever.blendColor(j * 2, 4337151, 3014653);
				else
					j1 = retriever.blendColor(j * 2, 3014504, 3014653);
			} else {
				j1 = 0x3f3f3f;
				i1 = 0x1F1F1F;
			}
			retriever.setColor(arg0, i1);
			// Row 0 is drawn at the bottom, so the meter fills upward.
			arg0.drawRect(leftMeter.x, leftMeter.y + (28 - i - 1) * rowHeight, leftMeter.width - 1, rowHeight);
			retriever.setColor(arg0, j1);
			arg0.fillRect(leftMeter.x + 1, leftMeter.y + (28 - i - 1) * rowHeight + 1, leftMeter.width - 2, rowHeight - 1);
		}
	}


	private void drawPadGrid(Graphics arg0) {
		// The pad is a 7x7 diamond. Each cell is one seventh of the sprite width, and the grid is
		// centred in the sprite.
		int i = ballSpinSprite.frameWidth(0) / 7;
		int j = ballSpinSprite.frameWidth(0) - i >> 1;
		int k = ballSpinSprite.frameHeight(0) - i >> 1;

		int xOffset = 0;
		// In these mode and phase combinations the pad slides in from the left as animScale goes
		// from 0 to 1.0.
		if (gameState.mode == 8 && phase == 1 ||
			(selectedSlot != 3 && selectedSlot != 4) && phase == 2 ||
			gameState.mode == 2 && gameState.subState == 3 && phase == 1 ||
			gameState.subState == 4 && selectedSlot != 3 && phase == 2)
			xOffset = interpolate(animScale, -ballSpinSprite.frameWidth(0), 0);
		xOffset += 20;

		ballSpinSprite.drawFrame(arg0, 0, xOffset, 0);
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}

		// Maps aimX and count (16.16) onto cell offsets from -3 to 3. The row uses a negated sign,
		// so a positive count selects upper rows.
		int currentCol = fixedDivide(aimX, 3) * 4;
		currentCol = currentCol < 0 ? -(-currentCol >> 16) : currentCol >> 16;
		int currentRow = -fixedDivide(count, 3) * 4;
		currentRow = currentRow < 0 ? -(-currentRow >> 16) : currentRow >> 16;
		if (currentCol < -3)
			currentCol = -3;
		else if (currentCol > 3)
			currentCol = 3;
		if (currentRow < -3)
			currentRow = -3;
		else if (currentRow > 3)
			currentRow = 3;
		for (int row = -3; row < 4; row++)
			for (int col = 0; col < 7 - (row < 0 ? -row : row) * 2; col++) {
				int dX = j + col * i - i * (3 - (row < 0 ? -row : row)) + xOffset;
				int dY = k + row * i;

				// A column index minus (3 - |row|) gives the horizontal cell offset from the
				// centre, which is compared against currentCol.
				retriever.setColor(arg0, currentCol == col - (3 - (row < 0 ? -row : row)) && currentRow == row ? 0x00FF00 : 0x5F5F5F);
				arg0.fillRect(dX, dY, i, i);
				retriever.setColor(arg0, 0x000000);
				arg0.drawRect(dX, dY, i, i);
			}
	}


	/**
	 * Linear interpolation from arg1 to arg2 with t = arg0 clamped to 0 to 1.0 in 16.16. For
	 * example, t = 0x8000 from -12 to 4 gives -4.
	 */
	private static int interpolate(int arg0, int arg1, int arg2) {
		if (arg0 < 0)
			arg0 = 0;
		else if (arg0 > 0x010000)
			arg0 = 0x010000;
		int range = arg2 - arg1;
		return (((range ^ arg0) & 0x8000000) != 0
				? -(int) ((long) -range * arg0 >> 16)
				: (int) ((long) range * arg0 >> 16)) + arg1;
	}


	private void drawLivesBar(Graphics arg0) {
		int i = animScale;
		// When no frames are left, the slide follows |baseY + elapsedB| as a 16.16 fraction of the
		// meter height. It never gets ahead of animScale.
		if (framesLeft == 0) {
			i = baseY + elapsedB < 0 ? -(baseY + elapsedB) : baseY + elapsedB;
			i = (i < 0 ? -(-i << 16) : i << 16) / rightMeter.height;
			if (i > animScale)
				i = animScale;
		}
		rightMeter.x = (short) interpolate(i, -rightMeter.width, scaleX(4));
		rightMeter.width = (short) (banners[0].frameWidth(0) - 6);
		drawScrollbar(arg0, rightMeter);
		// Outlines the meter in yellow only during the first 5.0 units of stateTimer.
		if (isStarted && swampWallaby.unlocked && phase == 0 && gameState.stateTimer < 0x50000) {
			retriever.setColor(arg0, 0xffff00);
			arg0.drawRect(rightMeter.x - scaleX(3), rightMeter.y - scaleY(8), rightMeter.width + scaleX(6), rightMeter.height + scaleY(16));
		}
		// counter + 1 segments are lit, so counter 0 lights one. Segments beyond the fourth are
		// never drawn.
		int j = counter + 1;
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		for (int k = 0; k < 4; k++) {
			int i1 = 0;
			if (k < j) 
				switch (k) {
					case 0 :
						i1 = 0xDC2;
						break;
					case 1 :
						i1 = 0x246DFF;
						break;
					case 2 :
						i1 = 0x24B8FF;
						break;
					case 3 :
						i1 = 0x24ECFF;
						break;
					default :
						break;
				}
			else
				i1 = 0x3f3f3f;
			retriever.setColor(arg0, 0);
			// Segment 0 sits at the bottom.
			arg0.drawRect(rightMeter.x, rightMeter.y + (4 - k - 1) * rowHeightB, rightMeter.width - 1, rowHeightB);
			retriever.setColor(arg0, i1);
			arg0.fillRect(rightMeter.x + 1, rightMeter.y + (4 - k - 1) * rowHeightB + 1, rightMeter.width - 2, rowHeightB - 1);
		}
	}


	private static void drawTimer(Graphics arg0, int arg1) {
		if (!spiderMonkey.timerHidden) {
			// Splits milliseconds into m:ss. For example, 125000 gives minutes 2 and seconds 5,
			// shown as "2:05".
			int i = arg1 / 1000 % 60;
			int j = arg1 / 60000;
			String s = new StringBuffer().append("").append(j).append(":").append(StringUtil.padLeft(i, 2, '0')).toString();
			font.drawString(arg0, s, ballSpinSprite.frameWidth(0), 0, textAnchor);
		}
	}

	private static void drawTriangle(Graphics arg0, int x1, int y1, int x2, int y2, int x3, int y3, int col) {
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		retriever.setColor(arg0, col);
		retriever.fillTriangle(arg0, x1, y1, x2, y2, x3, y3);
		retriever.setColor(arg0, 0);
		arg0.drawLine(x1, y1, x2, y2);
		arg0.drawLine(x2, y2, x3, y3);
		arg0.drawLine(x3, y3, x1, y1);
	}

	/**
	 * Sub-states without a case clear the hint, and drawHint then draws nothing.
	 */
	private static void buildHintText() {
		switch (gameState.subState) {
			case 2 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(164)).append("").toString();
				break;
			case 3 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(165)).append("").toString();
				break;
			case 4 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(166)).append("").toString();
				break;
			case 8 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(169)).append("").toString();
				break;
			case 9 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(170)).append("").toString();
				break;
			case 10 :
				hintText = new StringBuffer()
						.append("").append(jumpingSpider.getText(171)).append("").toString();
				break;
			case 13 :
				hintText = "$game.nominateball$";
				break;
			case 14 :
				hintText = "$game.nominatepocket$";
				break;
			default :
				hintText = null;
				break;
		}
	}

	private static void drawHint(Graphics arg0) {
		if (hintText != null) {
			short textHeight = font.lineHeight();
			int i = animScale;
			if (gameState.subState >= 2 && gameState.subState <= 4) {
				// For sub-states 2 to 4, once stateTimer passes 3.0 the hint slides back out over
				// the next 1.0. It also never gets ahead of animScale.
				i = gameState.stateTimer > 0x30000 ? 0x10000 - (gameState.stateTimer - 0x30000) : 0x10000;
				if (i < 0)
					i = 0;
				else if (i > 0x10000)
					i = 0x10000;
				if (i > animScale)
					i = animScale;
			}
			// Slides from one line height above to one line height below the anchor.
			hintX = interpolate(i, -textHeight, textHeight);
			drawCenteredText(arg0, font, hintText, hintX);
		}
	}
	
	private static String buildStatusText() {
		// Outcomes 1 and 9 replace this header instead of appending to it. Unlisted outcomes keep
		// only the header.
		statusText = new StringBuffer()
				.append("").append(jumpingSpider.getText(183)).append("").append("!\n").toString();
		switch (spiderMonkey.outcome) {
			case 1 :
				statusText = new StringBuffer()
						.append("")
						.append(jumpingSpider.getText(185)).append("").toString();
				break;
			case 2 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(jumpingSpider.getText(186)).append("").toString();
				break;
			case 3 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(jumpingSpider.getText(189)).append("").toString();
				break;
			case 4 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(jumpingSpider.getText(188)).append("").toString();
				break;
			case 8 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(jumpingSpider.getText(190)).append("").toString();
				break;
			case 9 :
				statusText = new StringBuffer()
						.append("")
						.append(jumpingSpider.getText(187)).append("").toString();
				break;
		}
		statusText = new StringBuffer().append(statusText)
				.append("\n").toString();
		if (spiderMonkey.gameMode == 2) {
			statusText = new StringBuffer().append(statusText)
					.append("").append(jumpingSpider.getText(193)).append("").toString();
		} else {
			statusText = new StringBuffer()
					.append(statusText).append(playerNames[1 - spiderMonkey.currentPlayer])
					.append(" +").append(spiderMonkey.bonusPoints).toString();
		}
		return statusText;
	}

	private static String buildScoreText() {
		// Shot results without a case give an empty string.
		lastBanner = "";
		switch (spiderMonkey.shotResult) {
			case -8 :
				lastBanner = new StringBuffer().append(lastBanner)
						.append("").append(jumpingSpider.getText(194)).append("").toString();
				break;
			case -5 :
				lastBanner = new StringBuffer().append(lastBanner)
						.append("").append(jumpingSpider.getText(192)).append("").toString();
				break;
			case -3 :
			case -2 :
			case -1 :
			case 0 :
				// A zero or negative score shows the text entry instead of a number.
				if (spiderMonkey.pointsScored > 0)
					lastBanner += new StringBuffer()
							.append(playerNames[spiderMonkey.currentPlayer])
							.append(": ").append(spiderMonkey.pointsScored)
							.toString();
				else
					lastBanner += new StringBuffer()
							.append(playerNames[spiderMonkey.currentPlayer]).append(": ")
							.append("").append(jumpingSpider.getText(191)).append("")
							.toString();
				break;
		}
		return lastBanner;
	}
}
