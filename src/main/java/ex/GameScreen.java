package ex;

import com.slg.j2me.game.GameApp;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Game screen state is held in static fields shared by all instances; only the current sprite ids
 * are per instance.
 */
public final class GameScreen extends Screen implements MenuListener {
   public static Match gameState;
   public static boolean gameOver = false;
   public static boolean enabled = false;
   public static int frameCounter = 0;
   public static boolean active = false;
   public static int[] pendingMoveList = null;
   public static int[] scores = new int[2];
   public static int gridSize = 1;
   public static int tileSize = 64;
   public static int aimX = 0;
   public static int count = 0;
   public static int cameraScale = 32768;
   public static ImageCache cacheA;
   public static ImageCache ballAnim;
   public static ImageCache cacheC;
   public static Image background;
   public static Image frameImage;
   public static boolean isFinished = false;
   private static Sprite ballShadowSprite;
   private static Sprite centerBanner;
   private static Sprite ballSpinSprite;
   private static Sprite bufferList;
   public static BitmapFont font;
   public static int[][] pocketTable;
   public static String pendingText;
   public static int counter;
   public static boolean dirty;
   private static int[] scratchBuffer;
   public static Menu activeMenu;
   public static Menu camera;
   public static MenuItem soundToggle;
   public static MenuItem helpButton;
   public static MenuItem infoButton;
   public static MenuItem origin;
   public static MenuItem quitButton;
   public static boolean finished;
   public static boolean exitRequested;
   public static TextPanel healthBar;
   public static Menu pauseMenu;
   public static MenuItem nextScreen;
   public static MenuItem listener;
   public static MenuItem optionsButton;
   public static MenuItem exitButton;
   private static boolean isStarted;
   public static int framesLeft;
   public static int actionIndex;
   public static boolean isFirstTurn;
   public static int cursorSaved;
   public static int turnCount;
   public static int activeIndex;
   public static int pendingIndex;
   private int currentSprite = -1;
   public static String[] cameraNames;
   public static String[] cushionNames;
   private static int spriteHeight;
   public int currentSpriteId = -1;
   public static int selectedSlot;
   public static int phase;
   public static int animTime;
   public static int animScale;
   private static int leftTaps;
   private static int rightTaps;
   private static int[] tmpArray;
   public static byte[] randomBytes;
   public static int maxLevelReached;
   public static Vector moveBuffer;
   public static Vector recentFrames;
   public static int pendingDraw;
   private static int[] boardX;
   private static int[] boardY;
   private static int[] boardZ;
   public static final int cushionMin;
   public static final int cushionMax;
   public static final int cushionSpan;
   public static int baseY;
   public static int cameraSpan;
   public static int spriteWidth;
   public static int elapsedB;
   public static final int[] cameraTypes;
   private static int currentCamera;
   private static int[] scratchA;
   private static int[] scratchB;
   private static int[] deltaBuffer;
   private static String statusText;
   private static String lastBanner;
   public static String[] playerNames;
   private static int[] cachedLabel;
   public static boolean followingCamera;
   private static int[] cardX;
   private static int[] backup;
   private static final int[] angleTable;
   private static int[] borderColors;
   public static boolean cameraDirty;

   /**
    * Recomputes the menu height as one bar-sprite frame per visible item; hidden items add
    * nothing, so an all-hidden menu gets height 0.
    */
   private static void updateLayout() {
      ((ListMenu)camera).bounds.height = 0;

      for (int index = 0; index < camera.items.size(); index++) {
         MenuItem item;
         if (!(item = (MenuItem)camera.items.elementAt(index)).hidden) {
            // Height is a short, so the sum wraps if the visible items exceed 32767 pixels.
            short height = ((ListMenu)camera).bounds.height;
            ((ListMenu)camera).bounds.height = (short)(height + Game.barSprite.frameHeight(0));
         }
      }
   }

   private void layoutMenu() {
      initOptionItems();
      ((ListMenu)pauseMenu).bounds.width = (short)Screen.screenWidth;
      ((ListMenu)pauseMenu).bounds.x = 0;
      ((ListMenu)pauseMenu).bounds.height = (short)(4 * Game.barSprite.frameHeight(0));
      ((ListMenu)pauseMenu).bounds.y = (short)((Screen.screenHeight - ((ListMenu)pauseMenu).bounds.height) / 2);
      pauseMenu.addItem(nextScreen);
      pauseMenu.addItem(listener);
      pauseMenu.addItem(optionsButton);
      pauseMenu.addItem(exitButton);
      ((MenuComponent)pauseMenu).handler = this;
      pauseMenu.refresh();
   }

   public final void setActiveMenu(MenuComponent menu) {
      activeMenu = (Menu)menu;
   }

   private void showTurnPrompt() {
      updateMenuText(-1);
      // In match type 1 no menu is built here; only finished is set.
      if (Match.matchType != 1) {
         if (isEndState()) {
            TextLabel label = (TextLabel)soundToggle.label;
            if (Game.unlocked) {
               label.setText(new StringBuffer().append("").append(Text.get(120)).append("").toString());
            } else {
               label.setText(new StringBuffer().append("").append(Text.get(119)).append("").toString());
            }

            soundToggle.hidden = false;
         } else {
            soundToggle.hidden = true;
         }

         infoButton.hidden = Game.mode != 1;
         helpButton.hidden = Game.mode == 3 ? true : false;
         // Quit is shown only in a tournament match of type 3 whose state is not 5.
         quitButton.hidden = Match.matchType != 3 || !Match.isTournament || gameState.state == 5;
         updateLayout();
         camera.refresh();
         setActiveMenu(camera);
      }

      finished = true;
   }

   private void showMainMenu() {
      finished = true;
      updateMenuText(-1);
      pauseMenu.refresh();
      setActiveMenu(pauseMenu);
   }

   /**
    * Records the end of a frame with the given result; result 0 counts as a win for scores[0], any
    * other value for scores[1]. Game mode 3 does nothing here.
    */
   public static void playShot(int result) {
      if (Game.mode != 3) {
         Match.frameOver = true;
         Match.frameResult = result;
         // State 7 skips all statistics and the high-score check.
         if (GameScreen.gameState.state != 7) {
            if (Match.currentPlayer == 0) {
               keepMaxScore(0, 5, Match.currentBreak);
               updateMaxLevel(Match.currentBreak);
               if (maxLevelReached >= 100) {
                  addScore(0, 2, 1);
               }
            }

            addScoreRow(1, 0);
            addScore(1, 3, 1);
            if (result == 0) {
               scores[0]++;
               addScore(1, 4, 1);
            } else {
               scores[1]++;
            }
         }

         if (GameScreen.enabled && isMatchOver()) {
            Tournament.recordResult(result);
         }

         if (pendingMoveList == null && GameScreen.gameState.state != 7 && Match.playerMode == 1 && Match.matchType == 0) {
            int slot = GameApp.highScores.lowestIndex(1);

            int lowest;
            // A break enters the table only if it beats the lowest stored score and is at least 2.
            if (maxLevelReached > (lowest = GameApp.highScores.lowestScore(1)) && maxLevelReached >= 2) {
               // keep the current moves aside while the recorded ones are stored with the entry
               Vector savedMoves = new Vector();
               copyVector(moveBuffer, savedMoves);
               copyVector(recentFrames, moveBuffer);
               // The score and name are stored for any enterName result other than 1.
               if (GameApp.enterName("BREAK", 5 + slot) != 1) {
                  GameApp.highScores.setScore(1, slot, maxLevelReached);
                  GameApp.highScores.setName(1, slot, playerNames[1]);
               }

               copyVector(savedMoves, moveBuffer);
            }
         }

         // Requests a fade to state 12, the frame-over summary.
         setPhase(12);
      }
   }

   public final void onMenuItemSelected(MenuComponent menu, MenuItem item) {
      if (menu == camera) {
         if (item == origin) {
            if (Game.subMode != -1) {
               GameApp.abandonGame();
               Match.frameOver = true;
            }

            GameApp.back();
         }

         if (item == helpButton) {
            GameApp.back();
            Game.instance.showDialog("" + Text.get(124) + "", 23, 24, true);
         }

         if (item == infoButton) {
            GameApp.back();
            Game.instance.showDialog("" + Text.get(125) + "", 25, 26, true);
         }

         if (item == soundToggle) {
            Game.unlocked = !Game.unlocked;
            if (Game.unlocked) {
               showEndMenu();
               gameState.idleTime = 0;
            }

            finished = false;
         }
      }

      if (menu == pauseMenu) {
         if (item == listener) {
            startLastPlayback();
            finished = false;
         }

         if (item == optionsButton) {
            startRecordingPlayback();
            finished = false;
         }

         if (item == exitButton) {
            Shared.fromGame = true;
            GameApp.setScreen(Game.highScoreMenu);
            finished = false;
         }
      }

      // Refreshes the menu text unless a handler above left the menu open, which happens when
      // finished stays true.
      if (!finished) {
         updateMenuText(gameState.state);
      }

   }

   private static void handleBack() {
      if (GameApp.state == 2) {
         int index;
         if (Game.mode == 3) {
            Match.frameOver = true;
            GameApp.setState(1);
            Game.instance.showScreen(Shared.previousScreen);
         } else {
            if (Game.mode == 0 && Match.frameResult == 0) {
               index = Roster.indexOfId(Match.opponentId);
               int next = -1;
               // Advances to the next roster id only if the opponent is not the last one; the last
               // opponent unlocks nothing.
               if (index < Roster.PLAYER_IDS.length - 1) {
                  next = index + 1;
               }

               if (next != -1) {
                  Game.updateBestScore(0, next);
               }
            }

            if (enabled) {
               GameApp.setScreen(Game.playScreen);
            } else if (Game.mode == 0) {
               GameApp.showMenu(Game.subMode);
               // Only match type 0 picks a specific screen; all other types return to the previous
               // screen.
               switch (Match.matchType) {
                  case 0:
                     if (Match.playerMode == 0) {
                        GameApp.setScreen(Game.mainMenu);
                     } else {
                        Roster.matchLocked = false;
                        GameApp.setScreen(Game.optionsScreen);
                     }
                     break;
                  default:
                     GameApp.back();
               }
            } else {
               GameApp.back();
            }
         }
      }
   }

   public final void onShow() {
      // Reset to -1 so the next setSprite call always reloads the images, even for the same index.
      currentCamera = -1;
      currentSprite = -1;
      currentSpriteId = -1;

      try {
         loadScreen();
         Roster.images.load();
         cacheA.load();
         ballAnim.load();
         cacheC.load();
      } catch (Exception e) {
         Exception cause = e;
         e.printStackTrace();
      }
   }

   public final void onHide() {
      try {
         releaseImages();
         Roster.images.release();
         cacheA.release();
         ballAnim.release();
         cacheC.release();
      } catch (Exception e) {
         Exception cause = e;
         e.printStackTrace();
      }
   }

   private void loadScreen() {
      try {
         setSprite(0);
         updateLayout();
         ((ListMenu)camera).bounds.y = (short)((Screen.screenHeight - ((ListMenu)camera).bounds.height) / 2);
         camera.refresh();
      } catch (Exception e) {
         Exception cause = e;
         e.printStackTrace();
      }
   }

   private static Image loadFrameImage(int index) {
      return ImageCache.loadImage(cushionNames[index] + ".png");
   }

   private static Image loadBackdropImage(int index) {
      return ImageCache.loadImage(cameraNames[index] + ".png");
   }

   private void setSprite(int sprite) {
      // Does nothing for the sprite already current or while the screen is not shown;
      // currentSprite then stays unchanged, so a later call retries.
      if (this.currentSprite != sprite) {
         if (super.shown) {
            cameraDirty = true;
            // Images are reloaded only when the camera type changes, since several sprites can
            // share one type.
            if (this.currentSpriteId != cameraTypes[sprite]) {
               // The old images are dropped before loading so both pairs are not held in memory at
               // once.
               background = null;
               frameImage = null;
               background = loadBackdropImage(cameraTypes[sprite]);
               frameImage = loadFrameImage(cameraTypes[sprite]);
               this.currentSpriteId = cameraTypes[sprite];
            }

            if (background != null) {
               spriteHeight = background.getHeight();
            } else {
               spriteHeight = 0;
            }

            if (sprite == 0) {
               spriteWidth = Game.barHeight;
               // Centers the bar inside the backdrop and on the screen; for example a 200-pixel
               // backdrop with a 40-pixel bar gives cameraSpan 80.
               cameraSpan = (spriteHeight - spriteWidth) / 2;
               elapsedB = (Screen.screenHeight - spriteWidth) / 2;
            }

            this.currentSprite = sprite;
            pendingDraw = 1;
         }
      }
   }

   private void releaseImages() {
      // Setting these to -1 forces onShow to load the images again.
      this.currentSprite = -1;
      this.currentSpriteId = -1;
      background = null;
      frameImage = null;
      GameEngine.collectGarbage();
   }

   public static void setTurnCount(int gridSize) {
      clearCounters();
      GameScreen.gridSize = gridSize;
   }

   private static void clearCounters() {
      scores[0] = 0;
      scores[1] = 0;
   }

   private static void resetRandomState() {
      // A new tile size between 60 and 68 from Match.random is chosen for each game.
      tileSize = Match.random(60, 68);
      aimX = 0;
      count = 0;
      cameraScale = 32768;
   }

   /**
    * Resets per-game state; gameState.reset runs after the counters are cleared and before the
    * labels are refreshed.
    */
   public final void newGame() {
      finished = false;
      exitRequested = false;
      cameraDirty = true;
      moveBuffer.removeAllElements();
      maxLevelReached = 0;
      resetRandomState();
      currentCamera = -1;
      actionIndex = 15;
      cursorSaved = 1;
      turnCount = 0;
      pendingMoveList = null;
      active = false;
      gameState.reset();
      randomizeFaces();
      refreshLabels();
      GameEngine.collectGarbage();
   }

   public static void restartMusic() {
      if (Game.audioMode == 0) {
         Sound.stopForChannel(0);
      } else {
         Sound.stopForChannel(0);
      }

   }

   public static boolean isTurnPending() {
      return !Match.frameOver;
   }

   public static void setPhase(int slot) {
      // Skips the request when the same slot is already fading out, or when the state is already
      // that slot and no fade is in progress, so repeated calls do not restart the fade.
      if (phase != 2 || selectedSlot != slot) {
         if (phase == 2 || gameState.state != slot) {
            selectedSlot = slot;
            phase = 2;
         }
      }
   }

   // Advances the fade between phases; on completion a pending phase change is applied.
   private static void updateAnimation() {
      if (phase != 0) {
         // Adds this frame's cost to animTime and clamps it to 0..16384, so a fade never
         // overshoots its end point.
         animTime = animTime + GameEngine.frameCost < 0 ? 0 : (animTime + GameEngine.frameCost > 16384 ? 16384 : animTime + GameEngine.frameCost);
         if (phase == 1) {
            // Fixed-point scaling: animTime * 262144 >> 16 is animTime * 4, so 16384 maps to 65536
            // (1.0). The branch negates before and after the shift so negative values round toward
            // zero instead of down.
            animScale = ((animTime ^ 262144) & 134217728) != 0 ? -((int)(-animTime * 262144L >> 16)) : (int)(animTime * 262144L >> 16);
         } else {
            // Phase 2 fades out, so the scale runs from 65536 down to 0 as animTime reaches 16384.
            animScale = 65536 - (((animTime ^ 262144) & 134217728) != 0 ? -((int)(-animTime * 262144L >> 16)) : (int)(animTime * 262144L >> 16));
         }

         // The state change requested through setPhase is applied only when the fade-out
         // completes; a fade-in just returns to phase 0.
         if (animTime >= 16384) {
            animTime = 0;
            if (phase == 2) {
               gameState.setState(selectedSlot);
            } else {
               phase = 0;
            }
         }
      } else {
         // With no fade running the scale stays at full 65536.
         animScale = 65536;
      }

   }

   public static void startPhase(int newPhase) {
      if (GameApp.state == 2) {
         // Clears bit 16 of the screen flags while the app is in state 2.
         Screen.flags &= -17;
      }

      // Each phase entry starts a fade-in from scale 0.
      animTime = 0;
      phase = 1;
      animScale = 0;
      switch (newPhase) {
         case 1:
            resetScroll();
            aimX = 0;
            count = 0;
            cameraScale = 32768;
            framesLeft = 3;
            followingCamera = false;
            leftTaps = 0;
            rightTaps = 0;
            refreshScores();
            // The first turn of a non-practice match starts at action 0; later turns derive the
            // action from the first ball.
            if (isFirstTurn && !Match.practiceMode) {
               actionIndex = 0;
               turnCount = 0;
            } else {
               actionIndex = interpolate(Match.balls[0], 1, 14);
               turnCount = 1;
            }
            break;
         case 2:
            if (gameState.turnState == 1) {
               if (isFirstTurn && !Match.practiceMode) {
                  actionIndex = 0;
               } else {
                  actionIndex = interpolate(Match.balls[0], 1, 14);
               }
            }

            followingCamera = false;
            break;
         case 5:
            if (!Match.practiceMode) {
               // Remembers whether this turn began at action 0, for the next turn's setup.
               isFirstTurn = actionIndex == 0;
            }

            Game.unlocked = false;
            break;
         case 6:
            lastBanner = buildScoreText();
            showRefereeMessage(lastBanner);
            if (Match.currentBreak > 10) {
               Sound.playTrack(1, 7, false);
            }
            break;
         case 10:
            // Drops the previous snapshot before saveState so two snapshots are not held at once.
            randomBytes = null;
            randomBytes = gameState.saveState();
            break;
         case 12:
            if (Match.frameResult == 0 || Match.frameResult == 5 || Match.playerMode == 0) {
               Sound.playTrack(1, 7, false);
            }

            // Action 15 is the same value newGame sets.
            actionIndex = 15;
            healthBar.clear();
            String text;
            int alternate;
            if (Game.mode == 0) {
               // alternate is 1 when playerMode is 0 and selects the other text set.
               alternate = Match.playerMode == 0 ? 1 : 0;
               switch (Match.frameResult) {
                  case 0:
                     if (alternate != 0) {
                        text = "" + Text.get(201) + "";
                     } else {
                        text = "" + Text.get(196) + "";
                     }
                     break;
                  case 1:
                     if (alternate != 0) {
                        text = "" + Text.get(202) + "";
                     } else {
                        text = "" + Text.get(197) + "";
                     }
                     break;
                  case 2:
                  case 3:
                  default:
                     // Results 2 and 3 have no text of their own in this mode.
                     text = "ERROR!";
                     break;
                  case 4:
                     text = playerNames[0];
                     break;
                  case 5:
                     text = playerNames[1];
               }

               healthBar.append(font, text + "\n");
               if (Match.frameResult == 4 || Match.frameResult == 5) {
                  healthBar.append(font, "" + Text.get(200) + "\n");
               }
            } else if (Game.mode == 1) {
               alternate = Match.matchType == 2 ? 1 : 0;
               String gap = "\n\n";
               if (Match.frameResult == 0) {
                  if (alternate != 0) {
                     healthBar.append(font, "" + Text.get(203) + "" + gap);
                  } else {
                     healthBar.append(font, "" + Text.get(204) + "" + gap);
                     healthBar.append(font, Tournament.round + 1 + " " + Text.get(205) + " " + Tournament.roundName() + gap);
                  }

                  healthBar.append(font, "" + Text.get(206) + "\n\n");
                  if (Match.conceded) {
                     healthBar.append(Shared.smallFont, playerNames[1] + " " + Text.get(200) + "\n");
                  }
               } else {
                  if (alternate != 0) {
                     healthBar.append(font, "" + Text.get(203) + "" + gap);
                  } else {
                     healthBar.append(font, "" + Text.get(204) + "" + gap);
                     healthBar.append(font, Tournament.round + 1 + " " + Text.get(205) + " " + Tournament.roundName() + gap);
                  }

                  healthBar.append(font, "" + Text.get(207) + "" + gap);
                  if (Match.redsRemaining == 0) {
                     healthBar.append(Shared.smallFont, "" + Text.get(209) + "");
                  } else if (Match.currentBreak + Match.pointsOnTable(Match.lowestBall) < Match.pointsNeeded) {
                     healthBar.append(Shared.smallFont, "" + Text.get(210) + ": " + Match.pointsOnTable(Match.lowestBall) + "\n");
                     healthBar.append(Shared.smallFont, "" + Text.get(211) + ": " + Match.pointsNeeded + "\n");
                  } else if (Match.redsRemaining > 0 && (Match.penaltyCount != 0 || Match.foulCount == 0)) {
                     healthBar.append(Shared.smallFont, "" + Text.get(212) + "\n");
                  } else if (Match.pointsNeeded > 0) {
                     healthBar.append(Shared.smallFont, "" + Text.get(213) + "\n");
                  } else {
                     healthBar.append(Shared.smallFont, "" + Text.get(214) + "\n");
                  }

                  healthBar.append(Shared.smallFont, "\n" + Text.get(208) + "\n");
               }
            }

            healthBar.layout();
            break;
         case 15:
            int opponent;
            // The stored opponent is used only when dirty is set or counter is 1; otherwise the
            // roster entry named FREDDIE is used.
            if (dirty || counter == 1) {
               opponent = Match.opponentId;
            } else {
               opponent = Roster.indexOfName("FREDDIE");
            }

            setHitTarget(dirty ? 1 : counter, opponent, 0, 0);
            showMessage(pendingText, dirty ? 1 : counter, opponent);
            break;
         case 17:
            statusText = buildStatusText();
            showRefereeMessage(statusText);
            break;
         case 18:
            // Coin toss: random(0, 100) above 50 lets player 0 start. Game mode 1 always gives
            // player 0 the first shot.
            Match.currentPlayer = Match.random(0, 100) > 50 ? 0 : 1;
            if (Game.mode == 1) {
               Match.currentPlayer = 0;
            }

            Match.resetFrame();
            Match.tossMade = true;
            Match.shotInProgress = false;
            gameState.setMode(6);
            gameState.table.placeBalls(Match.balls, Match.tableLayout, Match.tableLayout);
            // The toss winner is the player who does not break, so the names are picked in
            // opposite order.
            String winner = Match.currentPlayer == 1 ? playerNames[0] : playerNames[1];
            String starter = Match.currentPlayer == 0 ? playerNames[0] : playerNames[1];
            showRefereeMessage(winner + " won the toss leaving " + starter + " to play first.");
      }

      if (Game.unlocked) {
         showEndMenu();
      }

      updateMenuText(newPhase);
      buildHintText();
   }
}
