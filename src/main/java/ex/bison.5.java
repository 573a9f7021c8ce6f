package ex;

import javax.microedition.lcdui.Graphics;

public final class bison extends greenFrog implements narrowWingedMantis {

	public static spiderMonkey gameState;

	public static boolean gameOver = false;
	public static boolean enabled = false;

	public static int level = 0;

	public static boolean active = false;

	public static int[] scores = new int[2];

	public static int gridSize = 1;

	public static int unitSize = 64;

	public static int elapsed = 0;

	public static int offset = 0;

	public static int gSize = 1 << 15;

	public static int pauseTicks = 0;

	public static koreanMagpieViper mainLayer;
	public static koreanMagpieViper altLayer;

	public static boolean exitRequested = false;

	private static gullBilledTern[] ballSprites = new gullBilledTern[8];
	private static gullBilledTern cueSprite;
	private static gullBilledTern bufferList;

	public static bahamaPintail font;

	public static int row;
	public static int col;

	public static boolean ready;
	public static boolean finished;
	public static boolean waiting;

	public static purpleCappedLory healthBar;
	public static purpleCappedLory dialogScreen;

	public static hognoseSnake optionsButton;

	private static boolean isStarted;

	public static int framesLeft;
	public static int appControl;
	public static int menuIndex;
	public static int count2;
	public static int activeIndex;
	public static int pendingIndex;
	public static int nextState;

	public int currentSpriteId = -1;

	public static int selectedSlot;
	public static int phase;

	public static int animTime;
	public static int animScale;

	public static boolean autoPlay;

	private static int[] borderColors;
	private static int[] scratchB;
	private static int[] scratchC;

	private int cellSize = greenFrog.scale(10);

	private static int angle;
	private static int lineY;
	private static int maxWidth;
	private static int waitTicks;
	private static int scrollPos;
	private static int lastItem;

	public static String[] playerNames;
	public static String scoreText;
	public static int[] labelWidths;

	private static String[] valueTexts;

	private static redheadDuck textBox;

	private static int chainLength;

	private static int[] rowOffsets;
	private static int[] colOffsets;
	private static final int[] lookupTable;
	private static int[] extraValues;

	public static purpleCappedLory ballView;


	private void paintStateOverlay(Graphics graphics) {
		int titleY = capuchin.titleFont.getHeight() * 5;
		short lineH = font.getHeight();
		if (spiderMonkey.isMarkerVisible()) {
			switch (gameState.screen) {
				case 2:
				case 3:
				case 4:
					drawMarker(graphics, spiderMonkey.markerIndex);
					break;
			}
		}
		if (spiderMonkey.targetIndex >= 0) {
			switch (gameState.screen) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					drawMarker(graphics, spiderMonkey.targetIndex);
					break;
			}
		}
		switch (gameState.screen) {
			case 0:
				if (swampWallaby.mode == 1) {
					drawMenuText(graphics);
				}
				((jackdaw) dialogScreen).rect.y = (short) (((jackdaw) ballView).rect.y + ((jackdaw) ballView).rect.height);
				((jackdaw) dialogScreen).rect.height = (short) (lineY - ((jackdaw) dialogScreen).rect.y);
				dialogScreen.paint(graphics);
				if (isStarted) {
					short textW = capuchin.titleFont.stringWidth(new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString());
					capuchin.titleFont.drawString(graphics, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), (greenFrog.screenWidth - textW) / 2, lineY + lineH, greenFrog.screenClip);
				}
				break;
			case 1: {
				if (!spiderMonkey.placingBall) {
					if (spiderMonkey.gameType == 2 && spiderMonkey.hintCount != 0) {
						drawCenteredText(graphics, font, new StringBuffer().append("").append(jumpingSpider.getText(195)).append("").toString(), greenFrog.screenHeight - lineH * 5);
					}
				} else {
					drawCenteredText(graphics, font, new StringBuffer().append("").append(jumpingSpider.getText(180)).append("").toString(), titleY + lineH);
					drawCenteredText(graphics, font, new StringBuffer().append("").append(jumpingSpider.getText(181)).append("").toString(), titleY + lineH * 2);
				}
				if (spiderMonkey.currentPlayer == 0 || spiderMonkey.matchMode == 0) {
					int index = 0;
					int iconX = greenFrog.screenWidth - seminoleBat.portraitSprite.getWidth(0) >> 1;
					int iconY = (greenFrog.screenHeight - seminoleBat.portraitSprite.getHeight(0) >> 1) - lineH;
					wildTurkey.drawFramed(graphics, seminoleBat.portraitSprite, 0, iconX, iconY, null);
					drawCenteredText(graphics, capuchin.titleFont, playerNames[spiderMonkey.currentPlayer], iconY + seminoleBat.portraitSprite.getHeight(0) + 4);
				}
				int baseY = lineY - lineH * 2;
				if (spiderMonkey.missed) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(176)).append("").toString(), baseY);
				} else if (spiderMonkey.scratched) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(112)).append("").toString(), baseY);
				} else if (spiderMonkey.fouled) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(177)).append("").toString(), baseY);
				}
				// On screen 1, while animTime is at most 8192 and the phase is neither 0 nor 2,
				// only the messages above are drawn.
				if (animTime <= 8192 && phase != 0 && phase != 2) {
					break;
				}
				if (spiderMonkey.placingBall) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(113)).append("").toString(), lineY);
					break;
				}
				if (phase == 0) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), lineY);
				}
				break;
			}
			case 2:
				drawLevelBars(graphics);
				break;
			case 3:
				drawPadGrid(graphics);
				break;
			case 4:
				drawPadGrid(graphics);
				drawLivesBar(graphics);
				break;
			case 6:
				if (swampWallaby.mode == 3) {
					if (phase == 0) {
						drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), lineY);
					}
				} else {
					drawMenuText(graphics);
					// The prompt waits until the timer passes 1.25 units (1<<16 plus 1<<14).
					if (spiderMonkey.gameType == 0 && phase == 0 && gameState.timer > (1 << 16) + (1 << 14)) {
						if (spiderMonkey.gameType == 0 && spiderMonkey.placingBall && !spiderMonkey.shotInProgress && !spiderMonkey.turnOver && swampWallaby.mode != 3) {
							drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(113)).append("").toString(), lineY);
						} else {
							drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), lineY);
						}
					}
				}
				break;
			case 8: {
				int color = isStarted ? 0x00ffff00 : 0x00bfbf00;
				if (count2 == 0 || count2 == 1) {
					// count2 selects which arrows show: 0 and 1 the downward one, 1 and 2 the
					// upward and the two side ones.
					int pos1 = interpolate(animScale, greenFrog.screenHeight, swampWallaby.barHeight - cellSize);
					drawTriangle(graphics, greenFrog.screenWidth / 2 - cellSize / 2, pos1, greenFrog.screenWidth / 2 + cellSize / 2, pos1, greenFrog.screenWidth / 2, pos1 + cellSize, color);
				}
				if (count2 == 1 || count2 == 2) {
					int pos1 = interpolate(animScale, -cellSize, 0);
					drawTriangle(graphics, greenFrog.screenWidth / 2 - cellSize / 2, pos1 + cellSize, greenFrog.screenWidth / 2 + cellSize / 2, pos1 + cellSize, greenFrog.screenWidth / 2, pos1, color);
				}
				if (count2 == 1 || count2 == 2) {
					int pos1 = interpolate(animScale, -cellSize, 0);
					int pos2 = interpolate(animScale, greenFrog.screenWidth + cellSize, greenFrog.screenWidth);
					drawTriangle(graphics, pos1 + cellSize, greenFrog.screenHeight / 2 - cellSize / 2, pos1 + cellSize, greenFrog.screenHeight / 2 + cellSize / 2, pos1, greenFrog.screenHeight / 2, color);
					drawTriangle(graphics, pos2 - cellSize, greenFrog.screenHeight / 2 - cellSize / 2, pos2 - cellSize, greenFrog.screenHeight / 2 + cellSize / 2, pos2, greenFrog.screenHeight / 2, color);
				}
				break;
			}
			case 9:
				drawTarget(graphics, spiderMonkey.pocketCoords[activeIndex][0], spiderMonkey.pocketCoords[activeIndex][1], smoothBilledAni.pocketRadius, smoothBilledAni.pocketRadius * 2, 0);
				break;
			case 10:
				drawTarget(graphics, spiderMonkey.pocketCoords[activeIndex][0], spiderMonkey.pocketCoords[activeIndex][1], smoothBilledAni.pocketRadius, smoothBilledAni.pocketRadius * 3 / 2, 0);
				break;
			case 12:
				if (gameState.timer > (1 << 15)) {
					healthBar.paint(graphics);
					if (gameState.timer > (1 << 16)) {
						drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), lineY);
					}
				}
				break;
			case 13: {
				angle += GameEngine.frameCost;
				if (angle > (1 << 16)) {
					angle = 0;
				}
				// Shifting left 16 and dividing by 1<<16 leaves angle unchanged; the long cast
				// keeps the shift from overflowing an int.
				int angleFrac = (int) (((long) angle << 16) / (1 << 16));
				// angle is 16.16 fixed point, wrapping to 0 once past 1<<16, so angleFrac runs
				// 0..65536 and offsetX grows from pocketRadius to twice pocketRadius each cycle.
				// The sign test picks a multiply that rounds toward zero instead of down, so a
				// negative product is not pulled one pixel further out.
				int offsetX = smoothBilledAni.pocketRadius + (((smoothBilledAni.pocketRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.pocketRadius * (long) angleFrac >> 16) : (int) ((long) smoothBilledAni.pocketRadius * (long) angleFrac >> 16));
				if (spiderMonkey.highlightedPocket != -1) {
					drawTarget(graphics, spiderMonkey.pocketCoords[spiderMonkey.highlightedPocket][0], spiderMonkey.pocketCoords[spiderMonkey.highlightedPocket][1], smoothBilledAni.pocketRadius, offsetX, 0);
				}
				break;
			}
			case 14: {
				angle += GameEngine.frameCost;
				if (angle > (1 << 16)) {
					angle = 0;
				}
				int angleFrac = (int) (((long) angle << 16) / (1 << 16));
				int offsetX = smoothBilledAni.pocketRadius + (((smoothBilledAni.pocketRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.pocketRadius * (long) angleFrac >> 16) : (int) ((long) smoothBilledAni.pocketRadius * (long) angleFrac >> 16));
				// offsetY uses the same product without the pocketRadius base, giving a second
				// ring that grows from 0 to pocketRadius while the first grows from pocketRadius
				// to twice that; with radius 20 and angleFrac 32768 the two rings sit at 30 and
				// 10.
				int offsetY = (((smoothBilledAni.pocketRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.pocketRadius * (long) angleFrac >> 16) : (int) ((long) smoothBilledAni.pocketRadius * (long) angleFrac >> 16));
				if (spiderMonkey.highlightedSpot != -1) {
					drawTarget(graphics, smoothBilledAni.spotCoords[spiderMonkey.highlightedSpot][0], smoothBilledAni.spotCoords[spiderMonkey.highlightedSpot][1], smoothBilledAni.pocketRadius, offsetX, 0);
					drawTarget(graphics, smoothBilledAni.spotCoords[spiderMonkey.highlightedSpot][0], smoothBilledAni.spotCoords[spiderMonkey.highlightedSpot][1], smoothBilledAni.pocketRadius, offsetY, 0);
				}
				break;
			}
			case 15:
				drawMenuText(graphics);
				// After five units of timer the message is cleared and the stored nextState is
				// entered.
				if (gameState.timer > (1 << 16) * 5) {
					clearMessage();
					setPhase(nextState);
				}
				break;
			case 16: {
				int slot = 1;
				int lastSlot = 0;
				for (int row = 0; row < 6; row++) {
					// Rows 3 and 4 are skipped; slot advances twice per shown row, for key and
					// value.
					if (row != 3 && row != 4) {
						int value = getScore(1, row);
						int isPercent = 0;
						if (row == 1) {
							// Row 1 is shown as a percentage of row 0; the value>0 guard skips the
							// division when there is nothing to show, though a positive row 1 with
							// row 0 at zero would still divide by zero.
							value = (value > 0 ? value * 100 / getScore(1, 0) : 0);
							isPercent = 1;
						}
						// Each stat row appears 10922 timer units (about a sixth of 1<<16) after
						// the previous one, so the list reveals over one unit of time.
						if (gameState.timer > row * 10922) {
							drawCenteredText(graphics, font, getStatKey(row), titleY + lineH * slot++);
							drawCenteredText(graphics, font, new StringBuffer().append("").append(value).append(isPercent != 0 ? "%" : "").toString(), titleY + lineH * slot++);
						}
					}
				}
				if (gameState.timer > (1 << 16)) {
					drawCenteredText(graphics, capuchin.titleFont, new StringBuffer().append("").append(jumpingSpider.getText(114)).append("").toString(), lineY);
				}
				break;
			}
			case 17:
				drawMenuText(graphics);
				break;
			case 18:
				drawMenuText(graphics);
				break;
		}
		paintAim(graphics);
		if (spiderMonkey.gameType == 0 || spiderMonkey.gameType == 2) {
			drawBallLabel(graphics);
		}
		// The bar is shown only in the first five timer units of an end state, and only if it
		// exists.
		if (swampWallaby.unlocked && isEndState() && phase == 0 && gameState.timer < (1 << 16) * 5 && healthBar != null && !finished) {
			healthBar.paint(graphics);
		}
	}

	// Puts the sliding ball label back to its fully extended position.
	private static void resetLabelScroll() {
		waitTicks = 0;
		// Converts maxWidth pixels to 16.16 fixed point; negating around the shift keeps the
		// result symmetric for negative widths. A full scrollPos pushes the label off the right
		// edge.
		scrollPos = maxWidth < 0 ? -(-maxWidth << 16) : maxWidth << 16;
		lastItem = -1;
	}

	// Draws the target ball icon and its caption, which slides out after a short wait.
	private static void drawBallLabel(Graphics graphics) {
		if (!autoPlay && gameState.screen != 0 && (gameState.screen < 6 || gameState.screen == 10) && selectedSlot != 6) {
			int flags = gameState.getFlags();
			// The marker is raised only on screens 2..4 when the chained ball's bit is clear in
			// the current flags.
			int marker = gameState.screen >= 2 && gameState.screen <= 4 && chainLength != -1 && (flags & (1 << chainLength)) == 0 ? 1 : 0;
			int trackIndex = alaskaJingle.firstSetBit(flags, -1);
			// pendingIndex is only overwritten when no marker shows, so the flagged chain index
			// survives until the marker clears.
			if (marker == 0) {
				pendingIndex = chainLength;
			}
			// Other game types still run the pendingIndex update above before leaving.
			if (spiderMonkey.gameType != 0 && spiderMonkey.gameType != 2) {
				return;
			}
			int iconSize = ballSprites[0].baseSize * 4 / 7;
			short labelW;
			// maxWidth starts as caption width plus icon width and grows to the value label's
			// width if that is wider, so the slide always clears the widest text.
			maxWidth = (labelW = capuchin.smallFont.stringWidth(new StringBuffer().append("").append(jumpingSpider.getText(115)).append("").toString())) + ballSprites[0].getWidth(iconSize);
			String label = "";
			if (spiderMonkey.scratched) {
				label = new StringBuffer().append("").append(jumpingSpider.getText(112)).append("").toString();
			} else if (spiderMonkey.cyclingBall) {
				label = new StringBuffer().append("").append(jumpingSpider.getText(116)).append("").toString();
			} else if ((spiderMonkey.blockedMask & trackIndex) != 0) {
				label = new StringBuffer().append("").append(jumpingSpider.getText(117)).append("").toString();
			} else if (trackIndex != -1) {
				label = getLabel(spiderMonkey.ballSpriteIndex(trackIndex));
			}
			short valueW;
			if ((valueW = capuchin.smallFont.stringWidth(label)) > maxWidth) {
				maxWidth = valueW;
			}

			if (phase == 0) {
				// A new target ball, or a shown marker, restarts the wait so the label slides back
				// in view.
				if (trackIndex != lastItem || marker != 0) {
					waitTicks = 0;
					lastItem = trackIndex;
				}
				waitTicks += GameEngine.frameCost;
				// After two seconds' worth of ticks (1<<17 in 16.16) the label slides right off
				// screen at maxWidth*2 per unit of frame time, so it fully hides in about half a
				// unit.
				if (waitTicks > (1 << 17) && (scrollPos < (maxWidth << 16))) {
					scrollPos += maxWidth * GameEngine.frameCost * 2;
				}
				// Before the wait expires the label slides back in at the same rate; the clamp
				// below keeps scrollPos between 0 and maxWidth<<16 whatever the step size.
				if (waitTicks < (1 << 17) && scrollPos > 0) {
					scrollPos -= (maxWidth * GameEngine.frameCost * 2);
				}
				scrollPos = (scrollPos < 0 ? 0 : (scrollPos > maxWidth << 16 ? (maxWidth << 16) : scrollPos));
			}

			// Rounds toward zero when dropping the 16.16 fraction, matching the conversion in
			// resetLabelScroll.
			int scrollPx = (scrollPos < 0 ? -(-scrollPos >> 16) : scrollPos >> 16);
			short rowH = font.getHeight();
			int rowX = greenFrog.screenWidth - ballSprites[0].getWidth(iconSize);
			if (trackIndex != -1) {
				int spriteId = spiderMonkey.ballSpriteIndex(trackIndex);
				if (spiderMonkey.cyclingBall) {
					int tick;
					// gameState.timer in 16.16 divided by half a unit gives a tick that advances
					// twice per unit; mod 6 plus 1 cycles sprite slots 1..6. For timer 3<<16, tick
					// is 6<<16, so slot 6%6+1 = 1.
					spriteId = spiderMonkey.ballSpriteIndex(1 + (((tick = (int) (((long) gameState.timer << 16) / (1 << 15))) < 0 ? -(-tick >> 16) : tick >> 16) % 6));
				}
				ballSprites[spriteId].draw(graphics, iconSize, scrollPx + rowX, (rowH - ballSprites[spriteId].getHeight(iconSize)) / 2);
			}
			capuchin.smallFont.drawString(graphics, new StringBuffer().append("").append(jumpingSpider.getText(115)).append("").toString(), scrollPx + rowX - labelW, 0, greenFrog.screenClip);
			short labelRight = capuchin.smallFont.stringWidth(label);
			capuchin.smallFont.drawString(graphics, label, scrollPx + greenFrog.screenWidth - labelRight, rowH, greenFrog.screenClip);
			if (isStarted) {
				if (trackIndex == -1) {
					short qW = capuchin.smallFont.stringWidth("?");
					capuchin.smallFont.drawString(graphics, "?", scrollPx + rowX + (ballSprites[0].getWidth(iconSize) >> 1) - (qW >> 1), 0, greenFrog.screenClip);
					return;
				}
				if (marker != 0) {
					short qW = font.stringWidth("!");
					font.drawString(graphics, "!", scrollPx + rowX + (ballSprites[0].getWidth(iconSize) >> 1) - (qW >> 1), 0, greenFrog.screenClip);
				}
			}
		}
	}

	private static void updatePlayerNames() {
		if (spiderMonkey.matchMode == 0) {
			playerNames[0] = getHintText(spiderMonkey.currentPlayer);
		} else {
			playerNames[0] = seminoleBat.PLAYER_SHORT_NAMES[spiderMonkey.playerCharacter];
		}
		if (spiderMonkey.matchMode == 1) {
			if (swampWallaby.mode == 3) {
				playerNames[1] = new StringBuffer().append("").append(jumpingSpider.getText(158)).append("").toString();
			} else if (swampWallaby.mode == 1) {
				playerNames[1] = new StringBuffer().append("").append(jumpingSpider.getText(155)).append("").toString();
			} else {
				playerNames[1] = seminoleBat.PLAYER_SHORT_NAMES[spiderMonkey.opponentCharacter];
			}
		} else if (spiderMonkey.matchMode == 0 && swampWallaby.pendingAction == 0) {
			if (spiderMonkey.gameType == 1) {
				playerNames[1] = "PRACTICE";
			} else {
				playerNames[1] = getHintText(1);
			}
		}
		// Widths are cached here so they stay in step with the names; set both whenever a name
		// changes.
		labelWidths[0] = capuchin.smallFont.stringWidth(playerNames[0]);
		labelWidths[1] = capuchin.smallFont.stringWidth(playerNames[1]);
	}

	/**
	 * Sets the first name to text 158 and the second to subtitle, refreshing both cached widths.
	 */
	public static void setNameLabels(String subtitle) {
		playerNames[0] = new StringBuffer().append("").append(jumpingSpider.getText(158)).append("").toString();
		labelWidths[0] = capuchin.smallFont.stringWidth(playerNames[0]);
		playerNames[1] = subtitle;
		labelWidths[1] = capuchin.smallFont.stringWidth(playerNames[1]);
	}

	public static void updateScoreTexts() {
		valueTexts[0] = new StringBuffer().append("").append(spiderMonkey.playerScores[0]).toString();
		valueTexts[1] = new StringBuffer().append("").append(spiderMonkey.playerScores[1]).toString();
		// Text is score 0, gridSize in brackets, then score 1, e.g. "3 (5) 2".
		scoreText = new StringBuffer().append("").append(scores[0]).append(" (").append(gridSize).append(") ").append(scores[1]).toString();
	}

	private static void drawScoreBar(Graphics graphics) {
		short lineH = capuchin.smallFont.getHeight();
		int rowY = swampWallaby.barHeight + (swampWallaby.barSprite.getHeight(0) - lineH) / 2;
		int rowY2 = swampWallaby.barHeight + (swampWallaby.barSprite.getHeight(0) - bufferList.getHeight(0)) / 2;
		// flag is 1 when player 0 is to shoot; it picks which side gets the turn arrow.
		int flag = (spiderMonkey.currentPlayer == 0) ? 1 : 0;
		short p1W = capuchin.smallFont.stringWidth(playerNames[0]);
		// Player 1 text is right-aligned to scale(80); player 2 text starts the same distance in
		// from the right edge.
		textBox.x = (short) (greenFrog.scale(80) - p1W);
		textBox.y = (short) rowY;
		textBox.width = (short) p1W;
		textBox.height = (short) lineH;
		capuchin.smallFont.drawString(graphics, playerNames[0], textBox.x, textBox.y, textBox);
		// The second name, score and the total line are hidden in game type 2, which has a single
		// player.
		if (spiderMonkey.gameType != 2) {
			short p2W = capuchin.smallFont.stringWidth(playerNames[1]);
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(80));
			textBox.y = (short) rowY;
			textBox.width = (short) p2W;
			textBox.height = (short) lineH;
			capuchin.smallFont.drawString(graphics, playerNames[1], textBox.x, textBox.y, textBox);
		}
		short scoreW = capuchin.smallFont.stringWidth(valueTexts[0]);
		textBox.x = (short) (greenFrog.scale(98) - scoreW);
		textBox.y = (short) rowY;
		textBox.width = (short) scoreW;
		textBox.height = (short) lineH;
		capuchin.smallFont.drawString(graphics, valueTexts[0], textBox.x, textBox.y, textBox);
		if (spiderMonkey.gameType != 2) {
			short valueW = capuchin.smallFont.stringWidth(valueTexts[1]);
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(98));
			textBox.y = (short) rowY;
			textBox.width = (short) valueW;
			textBox.height = (short) lineH;
			capuchin.smallFont.drawString(graphics, valueTexts[1], textBox.x, textBox.y, textBox);
		}
		if (spiderMonkey.gameType != 2) {
			short totalW = capuchin.smallFont.stringWidth(scoreText);
			textBox.x = (short) (greenFrog.screenWidth / 2 - totalW / 2);
			textBox.y = (short) rowY;
			textBox.width = (short) totalW;
			textBox.height = (short) lineH;
			capuchin.smallFont.drawString(graphics, scoreText, textBox.x, textBox.y, textBox);
		}
		// Turn arrow next to the player whose shot it is
		if (flag != 0) {
			textBox.x = (short) (0 + greenFrog.scale(4));
			textBox.y = (short) rowY2;
			textBox.width = bufferList.getWidth(0);
			textBox.height = bufferList.getHeight(0);
			bufferList.draw(graphics, 0, textBox.x, textBox.y);
		} else {
			// The right arrow is placed with frame 1's width but textBox keeps frame 0's size.
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(4) - bufferList.getWidth(1));
			textBox.y = (short) rowY2;
			textBox.width = bufferList.getWidth(0);
			textBox.height = bufferList.getHeight(0);
			bufferList.draw(graphics, 1, textBox.x, textBox.y);
		}
	}

	private void paintGameScreen(Graphics graphics) {
		// Hint first, then the score bar unless active, then the overlay, so later layers paint on
		// top.
		drawHint(graphics);
		if (!active) {
			drawScoreBar(graphics);
		}
		paintStateOverlay(graphics);
	}

}
