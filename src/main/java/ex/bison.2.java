package ex;

public final class bison extends greenFrog implements narrowWingedMantis {
	public static spiderMonkey gameState;

	public static boolean gameOver = false;

	public static boolean enabled = false;

	public static int frameCounter = 0;

	public static int incomingMessageType = 0;

	public static boolean active = false;

	public static int[] scores = new int[2];

	public static int gridSize = 1;

	public static int tileSize = 64;

	public static int aimX = 0;

	public static int aimY = 0;

	public static int cameraScale = 32768;

	public static koreanMagpieViper frameA;
	public static koreanMagpieViper frameC;

	public static boolean isFinished = false;

	private static gullBilledTern[] altFrameSprites = new gullBilledTern[8];

	private static gullBilledTern ballSpinSprite;

	private static gullBilledTern bufferList;

	private static gullBilledTern[] banners = new gullBilledTern[2];

	public static int counter;

	public static boolean optionFlag;

	public static boolean finished;

	public static hognoseSnake nextScreen;

	public static hognoseSnake optionsButton;

	private int periodElapsed = 0;

	private int period = 500;

	private static boolean isStarted;

	public static int framesLeft;

	public static int actionIndex;

	public static int markerIndex;

	public static int activeIndex;

	public static int pendingIndex;

	public int focusIndex = -1;

	public static int stepIndex;

	public static int phase;

	public static boolean autoPlay;

	public static byte[] randomBytes;

	public static final int[] cosTable;

	private static int cooldown;

	private int lastIndex = 0;

	private static boolean forceRefresh;

	public static int pendingDraw;

	private static int[] boardX;

	private static int[] boardY;

	private static int[] boardZ;

	private static int[][] cameraGrid;

	public static final int limitY;

	public static int baseY;

	public static int cameraSpan;

	public static int elapsedB;

	public static int[] indexTable;

	private static int[] rowTable;

	private static int[] columnTable;

	public static boolean followingCamera;

	private static int[] orderTable;

	public static int[] shotDirection;

	private static int[] borderColors;

	private static int[] workTable;

	public static boolean cameraDirty;

	public final void update() {
		if (load.resetTimer)
			return;

		// While pendingDraw counts down, frameDelta and frameCost are forced to 0, so timers and
		// movement stand still for those frames.
		if (pendingDraw > 0) {
			load.frameDelta = 0;
			load.frameCost = 0;
			pendingDraw--;
		}
		updateAnimation();

		if (finished) return;

		{
			// isStarted toggles every period milliseconds. Any excess time is carried over by
			// subtracting period rather than resetting to zero, so the timing does not drift.
			periodElapsed += load.frameDelta;
			if (periodElapsed > period) {
				isStarted = !isStarted;
				periodElapsed -= period;
			}
		}
		cooldown -= load.frameDelta;

		if ((gameState.stage == 2 || gameState.stage == 3 || gameState.stage == 4)
				&& spiderMonkey.random(0, 5000) < 5 && tasmanianWolf.currentTrack != 6) {
			int t;
			t = spiderMonkey.random(0, 70);
			tasmanianWolf.playTrack(1, 6, false);
		}

		int dt = load.frameCost;
		if (phase == 0) {
			switch (gameState.stage) {
			case 1:
				spiderMonkey.refresh();
				if (spiderMonkey.autoTurn && !spiderMonkey.gameEnded) {
					if (gameState.stageTime > 65536) {
						int idx = spiderMonkey.targetIndex;
						if (spiderMonkey.autoAdvance) {
							gameState.advanceTurn();
						} else {
							idx = spiderMonkey.targetIndex;
							spiderMonkey.moveTo(idx);
						}
					}
				} else {
					if ((greenFrog.keys & 0x10) != 0 && !autoPlay) {
						if (spiderMonkey.placingMode) {
							setPhase(10);
						} else {
							setPhase(2);
						}
					}
				}
				break;
			case 2:
				if ((greenFrog.keys & 2) != 0) {
					// The signed 16.16 product dt * cosTable[framesLeft] is taken on the magnitude
					// when the sign test fires, so the shift truncates toward zero instead of
					// rounding toward negative infinity; this keeps left and right turns
					// symmetric.
					tileSize += ((dt ^ cosTable[framesLeft]) & 0x8000000) != 0
							? -(int) ((long) -dt * cosTable[framesLeft] >> 16)
							: (int) ((long) dt * cosTable[framesLeft] >> 16);
					followingCamera = false;
				}
				if ((greenFrog.keys & 4) != 0) {
					tileSize -= ((dt ^ cosTable[framesLeft]) & 0x8000000) != 0
							? -(int) ((long) -dt * cosTable[framesLeft] >> 16)
							: (int) ((long) dt * cosTable[framesLeft] >> 16);
					followingCamera = false;
				}
				// keep the angle within one turn
				while (tileSize < 0) {
					tileSize += 65537;
				}
				while (tileSize > 65536) {
					tileSize -= 65537;
				}
				if ((greenFrog.keys & 0x10) != 0) {
					setPhase(3);
				}
				break;
			case 3:
				if ((greenFrog.keys & 2) != 0) {
					aimX -= ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keys & 4) != 0) {
					aimX += ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keys & 1) != 0) {
					aimY += ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keys & 8) != 0) {
					aimY -= ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				// The box clamp runs first, so each axis is within ±65536 before the diamond test.
				// This keeps 65536 - ax from going negative.
				aimX = aimX < -65536 ? -65536 : aimX > 65536 ? 65536 : aimX;
				aimY = aimY < -65536 ? -65536 : aimY > 65536 ? 65536 : aimY;

				{
					// keep the aim point inside the diamond |x| + |y| <= 1.0
					int ax = aimX < 0 ? -aimX : aimX;
					int ay = aimY < 0 ? -aimY : aimY;
					if (ax + ay > 65536) {
						if (ax > ay) {
							// When the aim point leaves the diamond, the larger axis is kept and
							// the smaller one shrinks toward it with its sign kept. For example,
							// aimX = 50000 and aimY = 30000 gives aimY = 65536 - 50000 = 15536.
							aimY = (aimY > 0 ? 1 : aimY < 0 ? -1 : 0) * (65536 - ax);
						} else {
							aimX = (aimX > 0 ? 1 : aimX < 0 ? -1 : 0) * (65536 - ay);
						}
					}
				}

				if ((greenFrog.keys & 0x10) != 0) {
					setPhase(4);
				}
				break;
			case 4:
				if ((greenFrog.keys & 0x10) != 0) {
					// The direction is taken from tileSize shifted into the full angle range of
					// alaskaJingle.sin. Adding 4194304 shifts the phase so the second component is
					// the cosine counterpart.
					shotDirection[0] = -alaskaJingle.sin(tileSize << 8);
					shotDirection[1] = alaskaJingle.sin((tileSize << 8) + 4194304);
					cameraScale = fixedDivide(cameraScale, 28);
					aimX = fixedDivide(aimX, 3);
					aimY = fixedDivide(aimY, 3);
					// The state is saved before launch, and only on a non-placement turn. Phase 6
					// restores from randomBytes in game modes 1, 3 and 4, so it has to hold the
					// position from before this shot.
					if (!spiderMonkey.isPlacementTurn()) {
						spiderMonkey.placingMode = false;
						randomBytes = gameState.saveState();
					}
					gameState.launch(shotDirection, cameraScale, aimX, aimY);
					if (!spiderMonkey.isPlacementTurn()) {
						spiderMonkey.selectedSlot = spiderMonkey.selectedIndex = -1;

						setPhase(5);
					} else {
						// A pendingIndex of -1 means none was chosen, so selection falls back to
						// index 0.
						spiderMonkey.selectedIndex = pendingIndex != -1 ? pendingIndex : 0;
						spiderMonkey.selectedSlot = smoothBilledAni.slotFor(spiderMonkey.positions[spiderMonkey.selectedIndex]);

						actionIndex = 0;
						setPhase(13);
					}
				} else {
					if ((greenFrog.keys & 1) != 0) {
						cameraScale += ((dt ^ 0x8000) & 0x8000000) != 0 ? -(int) (-dt * 32768L >> 16)
								: (int) (dt * 32768L >> 16);
					}
					if ((greenFrog.keys & 8) != 0) {
						cameraScale -= ((dt ^ 0x8000) & 0x8000000) != 0 ? -(int) (-dt * 32768L >> 16)
								: (int) (dt * 32768L >> 16);
					}
					cameraScale = cameraScale < 0 ? 0 : cameraScale > 65536 ? 65536 : cameraScale;
				}
				break;
			case 5:
			case 7: {
				// Cases 5 and 7 run at most once per cooldown period unless forceRefresh is set.
				// The cooldown is 4000 after a status of 5 or more, and 1000 otherwise.
				if (cooldown >= 0 && !forceRefresh) {
					break;
				}

				{
					int code;
					if ((code = alaskaJingle.statusCode(spiderMonkey.boardState)) >= 5) {
						actionIndex = 0;
						cooldown = 4000;
						break;
					}
				}

				{
					int index;
					if ((index = gameState.currentIndex()) != lastIndex) {
						lastIndex = index;
					}
					// A true result from isCameraInBounds stops the track lookup unless
					// forceRefresh is set. forceRefresh is cleared only after it has pushed one
					// lookup through.
					boolean blocked = isCameraInBounds(index);
					if (!forceRefresh && blocked) {
						break;
					}

					forceRefresh = false;
					actionIndex = findTrack(index);
				}

				cooldown = 1000;
				break;
			}
			case 6:
				if ((greenFrog.keys & 0x10) != 0) {
					if (swampWallaby.mode == 3) {
						this.handleBack();
					} else {
						if (spiderMonkey.gameEnded) {
							setPhase(12);
						} else {
							switch (spiderMonkey.gameMode) {
							case 0:
							case 2:
								clearMessage();
								if (spiderMonkey.pendingNotice) {
									setPhase(18);
								} else {
									setPhase(1);
								}
								break;
							case 1:
								gameState.loadState(randomBytes);
								setPhase(9);
								break;
							case 3:
							case 4: {
								// frameCounter is saved around loadState so that restoring the
								// board does not rewind the frame count.
								int savedFrame = frameCounter;
								gameState.loadState(randomBytes);

								frameCounter = savedFrame;
								setPhase(1);
								break;
							}
							default:
								setPhase(1);
								break;
							}
						}
					}
				}

				// Auto-advance is checked after the key handling. It fires only if phase is still
				// 0, that is, when the key did not just change the phase.
				if (spiderMonkey.gameMode == 0 && phase == 0 && gameState.stageTime > 163840
						&& spiderMonkey.autoTurn && !spiderMonkey.paused && !spiderMonkey.gameEnded
						&& swampWallaby.mode != 3) {
					gameState.advanceTurn();
				}
				break;
			case 8:
				if (actionIndex == 0) {
					if ((greenFrog.keys & 2) != 0) {
						baseY += 8;
						cameraDirty = true;
					}
					if ((greenFrog.keys & 4) != 0) {
						baseY -= 8;
						cameraDirty = true;
					}
					// baseY stays within ±cameraSpan around -elapsedB. Both bounds move with
					// elapsedB.
					baseY = baseY < -cameraSpan - elapsedB ? -cameraSpan - elapsedB
							: baseY > cameraSpan - elapsedB ? cameraSpan - elapsedB : baseY;
					fishingCat.setView(0, baseY, greenFrog.viewWidth, greenFrog.viewHeight);
				}
				break;
			case 9:
				if ((greenFrog.keys & 0x10) != 0) {
					setPhase(10);
				}
				break;
			case 10: {
				// While the marker is moved, it is marked as placed and its height is pinned to
				// baseHeight.
				spiderMonkey.placedMask |= 1 << activeIndex;
				spiderMonkey.positions[activeIndex][2] = smoothBilledAni.baseHeight;

				int ty = 0;
				int tx = 0;
				if ((greenFrog.keys & 2) != 0) {
					ty += ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keys & 4) != 0) {
					ty -= ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keys & 1) != 0) {
					tx += ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keys & 8) != 0) {
					tx -= ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}

				// tx and ty are combined with the boardX and boardY axis vectors using 16.16
				// products. Each key press moves the marker along the board's axes, not along
				// screen x and y.
				spiderMonkey.positions[activeIndex][0] += ((boardX[0] ^ tx) & 0x8000000) != 0
						? -(int) ((long) -boardX[0] * tx >> 16) : (int) ((long) boardX[0] * tx >> 16);
				spiderMonkey.positions[activeIndex][1] += ((boardX[1] ^ tx) & 0x8000000) != 0
						? -(int) ((long) -boardX[1] * tx >> 16) : (int) ((long) boardX[1] * tx >> 16);

				spiderMonkey.positions[activeIndex][0] += ((boardY[0] ^ ty) & 0x8000000) != 0
						? -(int) ((long) -boardY[0] * ty >> 16) : (int) ((long) boardY[0] * ty >> 16);
				spiderMonkey.positions[activeIndex][1] += ((boardY[1] ^ ty) & 0x8000000) != 0
						? -(int) ((long) -boardY[1] * ty >> 16) : (int) ((long) boardY[1] * ty >> 16);

				if (spiderMonkey.gameMode != 1 && spiderMonkey.hasBoundary()) {
					spiderMonkey.positions[activeIndex][0] = spiderMonkey.positions[activeIndex][0] < -smoothBilledAni.radius
							? -smoothBilledAni.radius
							: spiderMonkey.positions[activeIndex][0] > smoothBilledAni.radius ? smoothBilledAni.radius
							: spiderMonkey.positions[activeIndex][0];
					// In boundary mode, y is clamped to the band [-offset - radius, -offset]. The
					// radial check below then pulls the marker back onto the circle of that radius
					// around center.
					spiderMonkey.positions[activeIndex][1] = spiderMonkey.positions[activeIndex][1] < -smoothBilledAni.offset - smoothBilledAni.radius
							? -smoothBilledAni.offset - smoothBilledAni.radius
							: spiderMonkey.positions[activeIndex][1] > -smoothBilledAni.offset ? -smoothBilledAni.offset
							: spiderMonkey.positions[activeIndex][1];

					boardZ[0] = spiderMonkey.positions[activeIndex][0] - smoothBilledAni.center[0];
					boardZ[1] = spiderMonkey.positions[activeIndex][1] - smoothBilledAni.center[1];

					// keep the marker within the radius around the center
					int d = capePetrel.normalize(boardZ, boardZ);
					if (d > smoothBilledAni.radius) {
						spiderMonkey.positions[activeIndex][0] = smoothBilledAni.center[0]
								+ (((boardZ[0] ^ smoothBilledAni.radius) & 0x8000000) != 0
										? -(int) ((long) -boardZ[0] * smoothBilledAni.radius >> 16)
										: (int) ((long) boardZ[0] * smoothBilledAni.radius >> 16));
						spiderMonkey.positions[activeIndex][1] = smoothBilledAni.center[1]
								+ (((boardZ[1] ^ smoothBilledAni.radius) & 0x8000000) != 0
										? -(int) ((long) -boardZ[1] * smoothBilledAni.radius >> 16)
										: (int) ((long) boardZ[1] * smoothBilledAni.radius >> 16));
					}
				} else if (spiderMonkey.gameMode != 1 && (gameState.isIdle() || !spiderMonkey.canMoveFreely())) {
					spiderMonkey.positions[activeIndex][1] = spiderMonkey.positions[activeIndex][1] < -smoothBilledAni.maxY
							? -smoothBilledAni.maxY
							: spiderMonkey.positions[activeIndex][1] > -smoothBilledAni.offset ? -smoothBilledAni.offset
							: spiderMonkey.positions[activeIndex][1];
					spiderMonkey.positions[activeIndex][0] = spiderMonkey.positions[activeIndex][0] < -smoothBilledAni.maxX
							? -smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0] > smoothBilledAni.maxX ? smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0];
				} else {
					spiderMonkey.positions[activeIndex][0] = spiderMonkey.positions[activeIndex][0] < -smoothBilledAni.maxX
							? -smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0] > smoothBilledAni.maxX ? smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0];
					spiderMonkey.positions[activeIndex][1] = spiderMonkey.positions[activeIndex][1] < -smoothBilledAni.maxY
							? -smoothBilledAni.maxY
							: spiderMonkey.positions[activeIndex][1] > smoothBilledAni.maxY ? smoothBilledAni.maxY
							: spiderMonkey.positions[activeIndex][1];
				}

				spiderMonkey.setPosition(spiderMonkey.positions[activeIndex], activeIndex);

				if ((greenFrog.keys & 0x10) != 0) {
					if (spiderMonkey.gameMode == 1) {
						setPhase(9);
					} else {
						setPhase(2);
					}
				}
			}
				break;
			case 11:
				if ((greenFrog.keys & 0x10) != 0) {
				}
				break;
			case 12:
				// A stageTime above 65536 is required before the key is accepted, so a key still
				// held from the previous phase is not taken right away.
				if ((greenFrog.keys & 0x10) != 0 && gameState.stageTime > 65536) {
					if (swampWallaby.mode == 1) {
						boolean matchOver;
						if (!(matchOver = isMatchOver())) {
							int x = spiderMonkey.currentSide;
							newGame();
							alligatorSnappingTurtle.begin(x == 0);
						} else {
							this.handleBack();
						}
					} else {
						if (swampWallaby.mode == 0) {
							// In mode 0 the match ends once either score reaches a majority of
							// gridSize, which is gridSize / 2 + 1. For example, with gridSize 3 it
							// ends at 2 wins.
							if (!(this.scores[0] < this.gridSize / 2 + 1 && this.scores[1] < this.gridSize / 2 + 1)) {
								this.handleBack();
							} else {
								this.newGame();
							}
						} else {
							this.handleBack();
						}
					}
				}
				break;
			case 16:
				if ((greenFrog.keys & 0x10) != 0 && gameState.stageTime > 65536) {
					this.handleBack();
				}
				break;
			case 18:
				if ((greenFrog.keys & 0x10) != 0) {
					clearMessage();
					spiderMonkey.pendingNotice = false;
					setPhase(1);
				}
				break;
			default:
				break;
			}
		}

		if (phase == 0) {
			gameState.step();
		}

		// The camera updates only during active stages 2 to 4 when it is not following and the
		// turn is not automatic.
		if ((phase == 0 || phase == 1) && !followingCamera
				&& !spiderMonkey.autoTurn && gameState.stage >= 2 && gameState.stage <= 4) {
			updateCamera();
		}
	}
}
