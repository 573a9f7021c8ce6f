package ex;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class bison extends greenFrog implements narrowWingedMantis {
  public static final int baseY;
  public int currentSpriteId = -1;
  public static spiderMonkey gameState;
  public static boolean gameOver = false;
  public static boolean enabled = false;
  public static int frameCounter = 0;
  public static boolean active = false;
  public static int[] scores = new int[2];
  public static int gridSize = 1;
  public static int aimX = 0;
  public static int count = 0;
  public static int cameraScale = 32768;
  public static int combo = 0;
  public static koreanMagpieViper cacheA;
  public static koreanMagpieViper cacheC;
  private static gullBilledTern font;
  private static gullBilledTern smallFont;
  private static gullBilledTern largeFont;
  private static gullBilledTern[] banners = new gullBilledTern[2];
  public static bahamaPintail ray;
  public static bahamaPintail mediumFont = null;
  public static int[][] scoreTable;
  public static String msg;
  public static int counter;
  public static int colX;
  public static boolean dirty;
  public static chipmunk activeMenu;
  public static hognoseSnake actbtn;
  public static boolean finished;
  public static boolean exitRequested;
  public static int framesLeft;
  public static int actionIndex;
  public static int cursorSaved;
  public static int count2;
  public static int activeIndex;
  public static int pendingIndex;
  public static int nextState;
  public static int subState;
  public static int phase;
  public static int variant;
  public static boolean autoPlay;
  private static int leftTaps;
  private static int rightTaps;
  public static byte[] randomBytes;
  public static int maxLevelReached;
  public static byte[] playbackData;
  public static Vector moveBuffer;
  public static Vector recentFrames;
  private static int[] boardX;
  private static int[] boardY;
  public static final int baseZ;
  public static final int baseValue;
  public static int tuningValue;
  private static int[] workTable;
  private static int[] indexTable;
  private static int[] offsetTable;
  public static int[] levelTable;
  public static boolean followingCamera;
  private static int[] scratchTable;
  private static int[] lookupTable;
  private static final int[] constTable;
  private static int[] tempTable;
  public static purpleCappedLory ballView;
  public static int centerMode;
  public static int spriteIndex;
  private static int offsetSize;
  private static boolean hasBonus;

  public final void handleKeyPress(int key) {
    try {
      // Keys are ignored outright while the engine's reset timer is set, even before the base
      // handler runs.
      if(GameEngine.resetTimer) {
        return;
      }
      super.handleKeyPress(key);
      // While a finished menu is up, keys go only to that menu; -7 closes it and restores the text
      // for the current state.
      if (finished && (!exitRequested)) {
	if (key == -7) {
	  finished = false;
	  updateMenuText(gameState.state);
	} else {
	  // The key state is cleared after the menu consumes it, so the state switch below never sees
	  // the same press.
	  activeMenu.handleKeys(greenFrog.keyState,-1);
	  greenFrog.keyState = 0;
	}
	return;
      }
      int nextPhase;
      switch (gameState.state) {
      case 0:
	if((greenFrog.keyState & 16) != 0) {
	  actionIndex = 0;
	  if(active) {
	    startRecordingPlayback();
	  } else {
	    setPhase(1);
	  }
	}
	break;
      case 2:
	if((greenFrog.keyState & 2) != 0) {
	  leftTaps++;
	}
	if((greenFrog.keyState & 4) != 0) {
	  rightTaps++;
	}
	// Mask 9 covers bits 1 and 8; pressing either of them resets both tap counts, so only an
	// unbroken run of side taps counts.
	if((greenFrog.keyState & 9) != 0) {
	  leftTaps=0;
	  rightTaps=0;
	}
	// several taps on both sides unlock the hidden option
	if(leftTaps > 3 && rightTaps > 3) {
	  startLastPlayback();
	  swampWallaby.unlocked = true;
	  gameState.transition = 0;
	  leftTaps = rightTaps = 0;
	}
      // With no break above, state 2 continues into these checks, so the soft keys handle states
      // 2, 3 and 4 alike.
      case 3:
      case 4:
	if (key == -6) {
	  nextPhase = 8;
	  setPhase(nextPhase);
	  return;
	}
	if (key == -7) {
	  if (gameState.state == 2) {
	    if (!spiderMonkey.ballInHand) {
	      showTurnPrompt();
	    } else {
	      setPhase(10);
	    }
	  } else if (gameState.state > 2 && gameState.state < 5) {
	    setPhase(gameState.state - 1);
	  }
	  return;
	}
	break;
      case 5:
	if (key == -7) {
	  showTurnPrompt();
	  return;
	}
	break;
      case 6:
	if (key == -6) {
	  greenFrog.keyState |= 16;
	}
	if (swampWallaby.mode != 3 && (key == -7)) {
	  showMainMenu();
	}
	break;
      case 7:
	if (key == -6 && !active) {
	  stopPlayback();
	}
	if (key == -7 && !active) {
	  showTurnPrompt();
	}
	break;
      case 8:
	if (!autoPlay) {
	  if (key == -6 || (greenFrog.keyState & 16) != 0) {
	    setPhase(gameState.previousState);
	    return;
	  }
	} else if (key == -6 || (greenFrog.keyState & 16) != 0) {
	  showMainMenu();
	}
	if (key == -7) {
	  showTurnPrompt();
	  return;
	}
	break;
      case 9:
	if((greenFrog.keyState & 2) != 0) {
	  activeIndex = findNearestCamera(activeIndex,boardY,false);
	} else if((greenFrog.keyState & 4) != 0) {
	  activeIndex = findNearestCamera(activeIndex,boardY,true);
	} else if((greenFrog.keyState & 1) != 0) {
	  activeIndex = findNearestCamera(activeIndex,boardX,false);
	} else if((greenFrog.keyState & 8) != 0) {
	  activeIndex = findNearestCamera(activeIndex,boardX,true);
	}
	break;
      case 10:
	if (key == -6) {
	  nextPhase = 8;
	  setPhase(nextPhase);
	  return;
	}
	if (key == -7) {
	  showTurnPrompt();
	  return;
	}
	break;
      case 12:
	if (key == -6) {
	  greenFrog.keyState |= 16;
	  return;
	}
	if (key == -7) {
	  showMainMenu();
	}
	break;
      case 13:
	if((greenFrog.keyState & 2) != 0) {
	  spiderMonkey.placementIndex = findNearestCamera(spiderMonkey.placementIndex,boardY,false);
	} else if((greenFrog.keyState & 4) != 0) {
	  spiderMonkey.placementIndex = findNearestCamera(spiderMonkey.placementIndex,boardY,true);
	} else if((greenFrog.keyState & 1) != 0) {
	  spiderMonkey.placementIndex = findNearestCamera(spiderMonkey.placementIndex,boardX,false);
	} else if((greenFrog.keyState & 8) != 0) {
	  spiderMonkey.placementIndex = findNearestCamera(spiderMonkey.placementIndex,boardX,true);
	} else if((greenFrog.keyState & 16) != 0) {
	  setPhase(14);
	} else if (key == -7) {
	  setPhase(4);
	}
	break;
      case 14:
	// Slots 0..5 form two columns: even slots on one side, odd slots on the other. Bits 2 and 4
	// move between the columns, and bits 1 and 8 move by two, which is one row.
	if((greenFrog.keyState & 2) != 0 && (spiderMonkey.placementSlot % 2)!=0) {
	  spiderMonkey.placementSlot -= 1;
	  if(spiderMonkey.placementSlot < 0) {
	    spiderMonkey.placementSlot = 0;
	  }
	  if(spiderMonkey.placementSlot > 4) {
	    spiderMonkey.placementSlot = 4;
	  }
	}
	if((greenFrog.keyState & 4) != 0 && (spiderMonkey.placementSlot % 2)==0) {
	  spiderMonkey.placementSlot+=1;
	  if(spiderMonkey.placementSlot < 1) {
	    spiderMonkey.placementSlot = 1;
	  }
	  if(spiderMonkey.placementSlot > 5) {
	    spiderMonkey.placementSlot = 5;
	  }
	}
	if((greenFrog.keyState & 1) != 0 && spiderMonkey.placementSlot > 1) {
	  spiderMonkey.placementSlot-=2;
	  if(spiderMonkey.placementSlot < 0) {
	    spiderMonkey.placementSlot = 0;
	  }
	  if(spiderMonkey.placementSlot > 3) {
	    spiderMonkey.placementSlot = 3;
	  }
	}
	if((greenFrog.keyState & 8) != 0 && spiderMonkey.placementSlot < 4) {
	  spiderMonkey.placementSlot+=2;
	  if(spiderMonkey.placementSlot < 2) {
	    spiderMonkey.placementSlot = 2;
	  }
	  if(spiderMonkey.placementSlot > 5) {
	    spiderMonkey.placementSlot = 5;
	  }
	}
	// The snapshot is taken after ball-in-hand is cleared, so state 5 and saveReplay restore the
	// table as it was placed.
	if((greenFrog.keyState & 16) != 0) {
	  spiderMonkey.ballInHand = false;
	  randomBytes = gameState.takeSnapshot();
	  setPhase(5);
	  break;
	}
	if (key == -7) {
	  setPhase(13);
	  break;
	}
	break;
      case 15:
	if ((greenFrog.keyState & 16) != 0) {
	  clearMessage();
	  setPhase(nextState);
	}
	break;
      case 17:
	if ((greenFrog.keyState & 16) != 0) {
	  clearMessage();
	  if (spiderMonkey.matchType == 2) {
	    nextPhase = 1;
	    setPhase(nextPhase);
	    break;
	  }
	  nextPhase = 6;
	  setPhase(nextPhase);
	}
	break;
      default:
	break;
      }
      // The cursor wraps through 1..14. For example, 14 plus one gives 15, and subtracting 14
      // gives 1.
      if (gameState.state == 8 && phase == 0) {
	// Moving through the list works only while count2 is 1; bit 1 stores the cursor and sets
	// count2 to 0, and bit 8 brings it back.
	if((greenFrog.keyState & 2)!=0 && count2 == 1) {
	  actionIndex++;
	  while(actionIndex < 1) {
	    actionIndex += 14;
	  }
	  while(actionIndex > 14) {
	    actionIndex -= 14;
	  }
	}
	if((greenFrog.keyState & 4)!=0 && count2 == 1) {
	  actionIndex--;
	  while(actionIndex < 1) {
	    actionIndex += 14;
	  }
	  while(actionIndex > 14) {
	    actionIndex -= 14;
	  }
	}
	if((greenFrog.keyState & 1)!=0 && count2 == 1) {
	  count2 = 0;
	  cursorSaved = actionIndex;
	  actionIndex = 0;
	  if(swampWallaby.unlocked) {
	    gameState.transition = 0;
	    startLastPlayback();
	  }
	}
	if((greenFrog.keyState & 8)!=0) {
	  if(count2 == 0) {
	    count2 = 1;
	    actionIndex = cursorSaved;
	    if(swampWallaby.unlocked) {
	      gameState.transition = 0;
	      startLastPlayback();
	    }
	  } else if(count2 == 1) {
	    int i;
	    // A zero result means no index qualified, so the cursor stays where it was.
	    if((i = findBestIndexInRange(1,14)) != 0) {
	      actionIndex = i;
	    }
	  }
	}
      }
      if (phase == 0) {
	// framesLeft stays within 0..3: bit 8 lowers it and bit 1 raises it.
	if ((gameState.state == 2) && (((greenFrog.keyState & 8) != 0) && (framesLeft > 0))) {
	  framesLeft--;
	}
	if ((gameState.state == 2) && (((greenFrog.keyState & 1) != 0) && (framesLeft < 3))) {
          framesLeft++;
	}
	if (gameState.state == 3) {
	  if ((greenFrog.keyState & 8) != 0) {
	    // Each press moves the value by 11946. Release in handleKeyChange then divides it by 3, so
	    // the motion slows down instead of stopping at once.
	    count -= 11946;
	  }
	  if ((greenFrog.keyState & 1) != 0) {
	    count += 11946;
	  }
	  if ((greenFrog.keyState & 2) != 0) {
	    aimX -= 11946;
	  }
	  if ((greenFrog.keyState & 4) != 0) {
	    aimX += 11946;
	  }
	}
	if (gameState.state == 4) {
	  if ((greenFrog.keyState & 8) != 0) {
	    cameraScale -= 512;
	  }
	  if ((greenFrog.keyState & 1) != 0) {
	    cameraScale += 512;
	  }
	}
      }
    } catch (Exception e) {
	e.printStackTrace();
    }
  }

  public final void handleKeyChange(int key1) {
    try {
      super.handleKeyChange(key1);
      if (phase == 0) {
	if (gameState.state == 3) {
	  // This is a release edge: bits that changed and were set last time. It fires once per key
	  // release, not once per frame held.
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 8) != 0) {
	    count = fixedDivide(count, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 1) != 0) {
	    count = fixedDivide(count, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 2) != 0) {
	    aimX = fixedDivide(aimX, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 4) != 0) {
	    aimX = fixedDivide(aimX, 3);
	    followingCamera = false;
	  }
	}
	// Releasing either zoom key damps cameraScale and stops the camera from following.
	if (gameState.state == 4 && (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 9) != 0)) {
	  cameraScale = fixedDivide(cameraScale, 28);
	  followingCamera = false;
	}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only offset and index1 are stored; bucket and hits have no effect.
   */
  private static void setHitTarget(int offset, int index1, int bucket, int hits) {
    centerMode = index1;
    spriteIndex = offset;
  }

  /**
   * The panel is narrowed by the portrait's width plus 3 when a portrait is shown. It is laid out
   * once to measure the text and again after the height is set; the height is at least combo.
   */
  private static void showMessage(String delegate, int bucket, int idx) {
    if(hasBonus) {
      ((jackdaw) ballView).bounds.width = (short)(greenFrog.screenWidth - greenFrog.percentOfWidth(offsetSize)*2 - seminoleBat.portraitSprite.frameWidth(0) - 3);
    } else {
      ((jackdaw) ballView).bounds.width = (short)(greenFrog.screenWidth - greenFrog.percentOfWidth(offsetSize)*2);
    }
    ballView.reset();
    ballView.setText(mediumFont,delegate);
    ballView.layout();
    if(combo > ballView.contentBounds.height + mediumFont.getHeight() / 2) {
      ((jackdaw) ballView).bounds.height = (short) combo;
    } else {
      ((jackdaw) ballView).bounds.height = (short)(ballView.contentBounds.height + mediumFont.getHeight() / 2);
    }
    ballView.layout();
    centerMode = idx;
    spriteIndex = bucket;
  }

  private static void paintAim(Graphics gfx) {
    if(finished) return;

    int portraitX, bandHeight, portraitHeight;
    int top, maxX;

    portraitX = greenFrog.percentOfWidth(offsetSize);
    maxX = greenFrog.screenWidth - ((jackdaw) ballView).bounds.width - greenFrog.percentOfWidth(6);
    
    if (centerMode == 0) {
      top = greenFrog.percentOfHeight(30);
    } else {
      top = (greenFrog.screenHeight / 2) - (((jackdaw) ballView).bounds.height / 2);
    }
    
    ((jackdaw) ballView).bounds.x = (short)interpolate((gameState.transition * 2) - 131072, greenFrog.screenWidth, maxX);
    ((jackdaw) ballView).bounds.y = (short)top;

    drawBallBand(gfx, ballView, 199168);

    bandHeight = ((jackdaw) ballView).bounds.height;
    portraitHeight = seminoleBat.portraitSprite.frameHeight(0);
    
    if(hasBonus) {
      // The portrait is centred vertically on the band.
      wildTurkey.drawFramed(gfx,seminoleBat.portraitSprite,spriteIndex,portraitX,(top + ((bandHeight - portraitHeight)/2)),null);
    }
  }

  // Draws a full-width band behind the panel whose height opens with the transition, then the panel itself.
  private static void drawBallBand(Graphics g, purpleCappedLory pb, int color) {
    if(gullBilledTern.clipDirty) {
      // The clip is reset to twice the screen size so the full-width band is not cut off by a clip
      // left from earlier drawing.
      g.setClip(0, 0, greenFrog.screenWidth * 2, greenFrog.screenHeight * 2);
      gullBilledTern.clipDirty = false;
    }
    
    int top;
    int bandTop;
    int height = (top = ((jackdaw) pb).bounds.y) + ((jackdaw) pb).bounds.height / 2;
    // Progress is transition*4 clamped to 0..65536, which is 0..1.0 in 16.16. For example, with a
    // height of 40 and progress 32768, the band is 20 pixels tall, centred on the panel's middle.
    int progress = gameState.transition * 4 < 0 ? 0 : gameState.transition * 4 > 65536 ? 65536 : gameState.transition * 4;
    // A negative product is shifted as a positive value and negated, so the result rounds toward
    // zero rather than toward minus infinity.
    int bandHeight = ((jackdaw) pb).bounds.height * progress < 0 ? -(-(((jackdaw) pb).bounds.height * progress) >> 16) : ((jackdaw) pb).bounds.height * progress >> 16;

    retriever.setColor(g, color);
    g.fillRect(0, bandTop = height - bandHeight / 2, greenFrog.screenWidth, bandHeight);

    retriever.setColor(g,16777148);
    
    g.drawLine(0, bandTop, greenFrog.screenWidth, bandTop);
    g.drawLine(0, bandTop + bandHeight, greenFrog.screenWidth, bandTop + bandHeight);
    
    pb.paint(g);
  }

  private static void showRefereeMessage(String text) {
    int refIndex = seminoleBat.indexOfName("REF");
    setHitTarget(1, refIndex, 0, 0);
    showMessage(text, 1, refIndex);
  }

  private static void showPlainMessage(String text) {
    setHitTarget(0, 0, 0, 0);
    showMessage(text,0, 0);
  }

  private static void clearMessage() {
    msg = "";
    dirty = false;
  }

  public static boolean hasMessage() {
    return msg.length() > 0;
  }

  /**
   * The first boolean tells loadReplay whether a game follows. Every later field must stay in
   * exactly the order loadReplay reads it.
   */
  public final void saveReplay(DataOutputStream output) {
    showTurnPrompt();

    try {
      Vector temp = null;

      if (isTurnPending() && swampWallaby.pendingAction == 0 &&
	  swampWallaby.mode != 3) {
	output.writeBoolean(true);
	// In states 7 and 5 the table is rewound to its stored snapshot first, so the save records the
	// position from before the shot in progress. State 5 also gives back the shot that was used.
	if(bison.gameState.state == 7) {
	  bison.gameState.restoreSnapshot(playbackData);
	}
	if(bison.gameState.state == 5) {
	  bison.gameState.restoreSnapshot(randomBytes);
	  spiderMonkey.shotsLeft--;
	}
	
	output.writeBoolean(gameOver);
	output.writeBoolean(enabled);
	output.writeInt(spiderMonkey.matchType);
	output.writeInt(frameCounter);
	output.writeInt(gridSize);
	output.writeInt(scores[0]);
	output.writeInt(scores[1]);
	output.writeInt(spiderMonkey.activePlayer);
	output.writeInt(spiderMonkey.ruleSet);
	output.writeInt(spiderMonkey.startingPlayer);
	output.writeBoolean(spiderMonkey.roundFlag);
	output.writeInt(spiderMonkey.shotsLeft);
	output.writeInt(spiderMonkey.shotCount);
	output.writeInt(spiderMonkey.pottedCount);
	output.writeInt(spiderMonkey.ballCount);
	
	// Ball states are written from index 2 onward; indices 0 and 1 are not saved.
	for(int i = 2; i < spiderMonkey.ballCount; i++) {
	  output.writeInt(spiderMonkey.ballStates[i]);
	}
	
	spiderMonkey.saveScores(output);
	spiderMonkey.saveBalls(output);
	spiderMonkey.saveStats(output);
	
	for(int i = 0; i < 6; i++) {
	  output.writeInt(scoreTable[0][i]);
	  output.writeInt(scoreTable[1][i]);
	}
	
	output.writeInt(maxLevelReached);
	output.writeInt(colX);
	output.writeInt(counter);
	
	output.writeInt(spiderMonkey.highBreak);

	output.writeInt(spiderMonkey.bestBreak);
	output.writeInt(spiderMonkey.lastBreak);
	output.writeInt(spiderMonkey.currentBreak);
	
	
	GameApp.saveRecord("CurrentReplay",11);

	// moveBuffer is used as the source for both records. It is swapped with recentFrames while
	// "BestBreak" is saved, then put back.
	temp = new Vector();
  	copyVector(moveBuffer,temp);
	copyVector(recentFrames,moveBuffer);	
	GameApp.saveRecord("BestBreak",10);
	
	copyVector(temp,moveBuffer);
      } else {
	output.writeBoolean(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadReplay(DataInputStream input) {
    try {
      if(input.readBoolean()) {
	gameOver = input.readBoolean();
	enabled = input.readBoolean();
	spiderMonkey.matchType = input.readInt();
	int gamestyle = input.readInt();
	gridSize = input.readInt();
	scores[0] = input.readInt();
	scores[1] = input.readInt();
	spiderMonkey.activePlayer = input.readInt();
	int shots = input.readInt();
	// The rule set, starting player and style are applied through newGame and showLevelDialog
	// before the remaining fields are read, so those calls cannot overwrite the restored values.
	spiderMonkey.setRuleSet(shots);
	spiderMonkey.startingPlayer = input.readInt();
	newGame();
	showLevelDialog(gamestyle);
	spiderMonkey.roundFlag = input.readBoolean();
	spiderMonkey.shotsLeft = input.readInt();
	// A negative shot count, such as one written after the decrement in saveReplay, is clamped to
	// 0.
	if(spiderMonkey.shotsLeft < 0) {
	  spiderMonkey.shotsLeft = 0;
	}
	spiderMonkey.shotCount = input.readInt();
	spiderMonkey.pottedCount = input.readInt();
	spiderMonkey.ballCount = input.readInt();
	
	for(int i = 2; i < spiderMonkey.ballCount; i++) {
	  spiderMonkey.ballStates[i] = input.readInt();
	}

	gameState.loadBalls(input);

	spiderMonkey.loadScores(input);
	spiderMonkey.loadStats(input);

	gameState.initTable(1);
	
	for(int i = 0; i < 6; i++) {
	  scoreTable[0][i] = input.readInt();
	  scoreTable[1][i] = input.readInt();
	}
	
	maxLevelReached = input.readInt();
	colX = input.readInt();
	counter = input.readInt();

	spiderMonkey.highBreak = input.readInt();

	spiderMonkey.bestBreak = input.readInt();
	spiderMonkey.lastBreak = input.readInt();
	spiderMonkey.currentBreak = input.readInt();
	
	// Record 10 is loaded into moveBuffer and copied into recentFrames before record 11 refills
	// moveBuffer. This mirrors the swap done in saveReplay.
	GameApp.loadRecord(10);
	copyVector(moveBuffer,recentFrames);
	GameApp.loadRecord(11);
	
	if(spiderMonkey.shotsLeft == 0) {
	  if(spiderMonkey.ballInHandRule) {
	    spiderMonkey.ballInHand = true;
	  }
	}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int getScore(int row, int column) {
      return scoreTable[row][column];
  }

  private static void setScore(int row, int column, int value) {
    scoreTable[row][column] = value;
  }

  public static void addScore(int row, int column, int value) {
    setScore(row, column, scoreTable[row][column] + value);
  }

  public static void keepMaxScore(int row, int column, int value) {
    if (value > scoreTable[row][column]) {
      setScore(row, column, value);
    }

  }

  /**
   * Columns 0..4 are added together, while column 5 keeps the larger of the two values. For
   * example, a target of 7 and a source of 9 in column 5 gives 9.
   */
  public static void addScoreRow(int target, int source) {
    int column;
    for (column = 0; column < 5; ++column) {
      setScore(target, column, scoreTable[target][column] + scoreTable[source][column]);
    }

    for (column = 5; column < 6; ++column) {
      if (scoreTable[source][column] > scoreTable[target][column]) {
	setScore(target, column, scoreTable[source][column]);
      }
    }

  }

  /**
   * All six columns are cleared, including the maximum kept in column 5.
   */
  public static void clearScoreRow(int row) {
    for (int column = 0; column < 6; ++column) {
      scoreTable[row][column] = 0;
    }
  }


}
