/*
 * Runs the in-game screen of a cue game on MIDP Graphics. Each frame, update advances the fade
 * between states, reads held keys to turn the aim, set spin and power, and place or pick balls,
 * then steps the shared spiderMonkey simulation. renderScene draws the backdrop for the chosen
 * camera, the table lines, the ball sprites and shadows projected through Renderer3D, the cue and
 * preview guides, and the HUD, message panels and soft keys. Camera views are read from
 * /cameras.bin by loadCameras into cameraMatrices, and selectCamera and loadCameraImages rebuild
 * the projection and images whenever viewCamera changes. A state change goes through setPhase,
 * which stores the requested slot and starts a fade out; updateAnimation then applies it with
 * gameState.setState, and startPhase sets up texts, cameras and soft keys for the new state.
 * Nearly all data is static and shared, and many arrays carry two or three names for one
 * allocation, so a write through any name changes the others.
 */
package ex;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the playing scene, the ball sprites and the soft-key texts.
public final class bison extends greenFrog implements narrowWingedMantis
{

	/**
	 * The constructor creates this object and stores the same reference in simulation, game and
	 * currentMonkey, so all four names reach one spiderMonkey whose state, phase, screen and
	 * timers the update and drawing code read.
	 */
	public static spiderMonkey gameState;
	public static boolean gameOver = false;
	public static boolean enabled = false;
	public static int skillLevel = 0;
	public static int level = 0;

	private int lastIndex;
	private int threshold;
	private int lastSelection;
	public int targetIndex;
	private int stepCounter;
	public static boolean active = false;
	/**
	 * startLevel stores its matchState array here when the level starts as active, and null
	 * otherwise; finishFrame offers a high-score entry only while this is null.
	 */
	public static int[] pendingMoveList = null;
	/**
	 * Frames won by side 0 and side 1. finishFrame adds one for the winner, clearCounters zeroes
	 * both, restoreMatchState loads them, and isMatchOver and the state 12 handler compare them
	 * with matchFrames.
	 */
	public static int[] scores = new int[2];
	/**
	 * Frames in the match; a side that reaches matchFrames / 2 + 1 has won. setTurnCount sets it,
	 * and updateScoreTexts shows it in brackets between the two scores.
	 */
	public static int matchFrames = 1;
	/**
	 * Aim direction where 65536 is one full turn. update keeps it in 0..65536, and shifting it
	 * left by 8 gives the 0..16777216 range passed to alaskaJingle.sin. resetShotSettings replaces
	 * the default 64 with a random value for each game.
	 */
	public static int aimAngle = 64;
	/**
	 * Horizontal spin offset in 16.16, -65536..65536. Together with count it is the point on the
	 * spin pad that drawPadGrid highlights and that launch and the preview receive.
	 */
	public static int aimX = 0;

	/**
	 * Vertical spin offset paired with aimX. drawPadGrid negates it, so positive values light the
	 * upper rows of the pad.
	 */
	public static int count = 0;
	/**
	 * Shot strength in 16.16, clamped to 0..65536 and snapped to 28ths before launch; 32768 is the
	 * default half power. drawCueAndGuides also pulls the cue back by 12 times this value.
	 */
	public static int shotPower = 32768;
	/**
	 * Smallest height the message panel may take; the constructor sets it from the portrait and
	 * small font heights plus two paddings.
	 */
	public static int messageMinHeight = 0;
	private static int padding;

	public static koreanMagpieViper gameAnims;
	public static koreanMagpieViper ballAnim;
	public static koreanMagpieViper shadowAnims;
	// assets
	public static Image background;
	public static Image frameImage;
	/**
	 * When set, projectFace uses bucket 0 instead of calling computeAngleBucket.
	 */
	public static boolean flatShade = false;
	/**
	 * When set, ballSheetSlot returns the shade unchanged and overlapKind returns 0.
	 */
	public static boolean isFinished = false;


	/**
	 * One sprite per ballColors entry, indexed through spiderMonkey.ballSpriteIndex; an entry
	 * missing from the balls animation falls back to the topdown sprite of that colour.
	 */
	private static gullBilledTern[] ballSprites = new gullBilledTern[8];
	/**
	 * Topdown sprites per colour. drawSprites draws these, always frame 0, while viewCamera is 0.
	 */
	private static gullBilledTern[] altFrameSprites = new gullBilledTern[8];
	/**
	 * Shadow strip whose frame is chosen from a ball's projected depth; drawSprites skips every
	 * shadow when it failed to load.
	 */
	private static gullBilledTern ballShadowSprite;
	/**
	 * Drawn under every visible ball in the top view, offset by the ball's table position.
	 */
	private static gullBilledTern currentTrack;
	/**
	 * Drawn by drawFrame at the top left while blinkOn is set.
	 */
	private static gullBilledTern centerBanner;
	/**
	 * Backdrop of the spin pad; its frame width sets the pad cell size and the x of the timer
	 * text.
	 */
	private static gullBilledTern ballSpinSprite;
	/**
	 * Frame 0 is drawn at the left end and frame 1 at the right end of the score bar, next to the
	 * player whose turn it is.
	 */
	private static gullBilledTern turnArrowSprite;
	/**
	 * Index 0 is drawn above and index 1 below each HUD meter by drawMeterFrame.
	 */
	private static gullBilledTern[] banners = new gullBilledTern[2];
	public static bahamaPintail font;
	public static bahamaPintail smallFont;

	/**
	 * Index i selects both the ball- and topdown- sprite names, and getLabel, lightColor and
	 * darkColor take the same index values.
	 */
	public static final String[] ballColors;

	/**
	 * Rows of six statistics: row 0 for the current frame and row 1 for running totals that
	 * addScoreRow(1, 0) builds. Columns 0 to 4 are counts and column 5 is a best value kept by
	 * maximum.
	 */
	public static int[][] scoreTable;
	public static int[][] pocketTable;
	/**
	 * Text shown by state 15; the empty string means no message, which hasMessage tests.
	 */
	public static String pendingText;
	/**
	 * Portrait frame that state 15 uses while dirty is clear; saveReplay and loadReplay carry it.
	 */
	public static int counter;
	public static int colX;
	/**
	 * When set, state 15 shows the opponent portrait with frame 1 instead of the counter frame.
	 */
	public static boolean dirty;
	private static int[] scratchBuffer;
	/**
	 * Menu painted by renderScene and fed keys by handleKeyPress while finished is set;
	 * showPauseMenu and showMainMenu set it to pauseMenu or replayList.
	 */
	public static MenuList activeMenu;
	public static MenuList pauseMenu;
	public static MenuItem pausedTitle;
	public static MenuItem helpToggle;
	public static MenuItem restartFrameButton;
	public static MenuItem restartCareerItem;
	public static MenuItem quitItem;
	public static MenuItem showDemoItem;
	/**
	 * True while a menu covers the game: update stops after the fade step and key presses go to
	 * activeMenu.
	 */
	public static boolean finished;
	public static boolean exitRequested;
	public static purpleCappedLory resultPanel;
	public static purpleCappedLory dialogScreen;
	public static MenuList replayList;
	public static MenuItem replayTitle;
	public static MenuItem lastShotItem;
	public static MenuItem wholeBreakItem;
	public static MenuItem saveReplayItem;

	/**
	 * Toggled every period milliseconds by update; drives the blinking prompts, the meter outline,
	 * the replay banner and the label marks.
	 */
	private static boolean blinkOn;
	// animation
	public static int aimSpeed;
	/**
	 * View index 0..15 into cameraMatrices. 0 is the top view whose backdrop pans with baseY, 15
	 * is set by newGame and the result state, and 1..14 are cycled in the free view.
	 */
	public static int viewCamera;
	public static boolean isFirstTurn;
	/**
	 * Last non-top view of the free view, restored when the free view leaves the top view.
	 */
	public static int savedCamera;

	/**
	 * In the free view, 0 means the top view and 1 a chosen camera; paintStateOverlay also picks
	 * which arrows to draw from it.
	 */
	public static int viewMode;
	/**
	 * Ball moved during placement (state 10) and chosen in state 9.
	 */
	public static int activeIndex;
	/**
	 * Ball index that the free-ball branch of state 4 preselects; drawBallLabel copies chainLength
	 * into it.
	 */
	public static int pendingIndex;
	/**
	 * State passed to setPhase when a state 15 message is dismissed or times out.
	 */
	public static int nextState;
	public static String[] labels;
	public static String[] captions;
	public static String[] messages;
	public static String[] descriptions;
	/**
	 * Slot requested by setPhase and applied by updateAnimation when the fade out ends.
	 */
	public static int selectedSlot;
	/**
	 * 0 idle, 1 fading in after startPhase, 2 fading out before the state in selectedSlot is
	 * applied.
	 */
	public static int phase;
	/**
	 * Fade time, 0..16384 (0.25 in 16.16).
	 */
	public static int animTime;

	/**
	 * Fade progress 0..65536; HUD parts slide with it through interpolate.
	 */
	public static int animScale;
	/**
	 * Highest break of the current game; updateGameBestBreak raises it and keeps a copy of the
	 * recording that produced it.
	 */
	public static int gameBestBreak;

	/**
	 * While set, fire in the turn start state is ignored and the ball label is hidden.
	 */
	public static boolean autoPlay;
	/**
	 * Taps counted in state 2; more than three on each side start the last replay and set
	 * Game.unlocked.
	 */
	private static int leftTaps;
	private static int rightTaps;
	private static int[] tmpArray;
	/**
	 * Board saved before the latest shot; state 6 restores it in some game modes and saveReplay
	 * rewinds to it while a shot is running.
	 */
	public static byte[] preShotState;
	public static int byteCount;
	/**
	 * Bytes of the most recent shot, appended to moveBuffer by saveRecording.
	 */
	public static byte[] latestRecording;
	/**
	 * State to restore when playback stops; null when playback started from an active level.
	 */
	public static byte[] playbackData;
	/**
	 * Per-shot recordings, each a byte array from gameState.toBytes, played back in order by
	 * playNextTrack.
	 */
	public static Vector moveBuffer;
	/**
	 * Copy of moveBuffer taken when gameBestBreak last increased.
	 */
	public static Vector recentFrames;
	/**
	 * Aim turn rate per aimSpeed index; each step is four or eight times the previous one.
	 */
	public static final int[] aimSpeedSteps;
	/**
	 * Countdown in frameDelta units; states 5 and 7 re-check the camera only once it has dropped
	 * below zero.
	 */
	private static int cooldown;
	private static boolean pendingReset;
	public static int scrollX;
	private static int[] vecA;
	private static int[] vecB;
	private static int[] vecC;
	private static int[][] modelMatrix;
	private static int[][] currentFrame;
	private static int[][] cameraGrid;
	/**
	 * For each group that spiderMonkey.findCameraNear returns, the two view indices that
	 * bestCameraNearPocket scores.
	 */
	private static final int[][] directionTable;
	/**
	 * Projection parameters per camera type 0..5, passed with buffer[type] to
	 * Renderer3D.buildProjection.
	 */
	public static final int[] cameraOffsetX;
	public static final int[] cameraOffsetY;
	/**
	 * Subtracted from the z of each camera position read from cameras.bin.
	 */
	public static final int cushionMin;
	public static final int cushionMax;
	public static final int cushionSpan;
	/**
	 * Vertical pixel offset of the top view. Case 8 of update and updateCamera move it, and both
	 * clamp it so the backdrop keeps covering the play area.
	 */
	public static int baseY;
	/**
	 * Half of the backdrop height that does not fit above the soft key bar, set when the camera 0
	 * images load.
	 */
	public static int cameraSpan;
	/**
	 * Height of the area above the soft key bar (Game.barTop).
	 */
	public static int playAreaHeight;
	/**
	 * Half the screen height below Game.barTop; the pan clamp and the backdrop y both include it.
	 */
	public static int elapsedB;
	/**
	 * The 16 view matrices, rows 0 to 2 being axes and row 3 the position, built by loadCameras
	 * from the per-type transforms.
	 */
	public static int[][][] cameraMatrices;
	/**
	 * Maps each of the 16 views to one of the six transforms and image sets; views sharing a type
	 * share backdrop and frame images.
	 */
	public static final int[] cameraTypes;
	/**
	 * A value of 1 draws the backdrop and frame images with transform 2, which is
	 * Sprite.TRANS_MIRROR in MIDP.
	 */
	public static final int[] laneTypes;
	/**
	 * Per-axis 16.16 factors of -1.0 or 1.0 used by loadCameras to mirror views.
	 */
	public static final int[] flipX;
	public static final int[] flipY;
	public static final int[] flipXY;
	/**
	 * Raw transforms per camera type read from cameras.bin, with the z of row 3 lowered by
	 * cushionMin.
	 */
	public static int[][][] cameraTransforms;
	public static int[] cameraOrder;
	/**
	 * -1 makes the next selectCamera call rebuild, even for the same view.
	 */
	private static int currentCamera;
	/**
	 * scratchA and scratchB receive computeCameraOffset's point and direction; scratchA is also
	 * the point the top view follows.
	 */
	private static int[] scratchA;
	private static int[] scratchB;
	private static int[] cameraForward;
	private static int[] deltaBuffer;
	private static int[] lastScreenPos;

	// HUD
	private final int powerRowHeight;
	private final redheadDuck headerBox;
	private final int speedRowHeight;
	private final redheadDuck footerBox;
	/**
	 * Size in pixels of the arrow triangles drawn in the free view.
	 */
	private int cellSize;
	private static String viewLabel;
	/**
	 * y at which drawHint last drew the hint.
	 */
	private static int hintX;
	// text stuff
	private static String statusText;
	/**
	 * Shot result text built by buildScoreText.
	 */
	private static String lastBanner;
	/**
	 * Ring animation timer for states 13 and 14; grows by frameCost and wraps to 0 after 1.0.
	 */
	private static int angle;
	/**
	 * Baseline y for the bottom prompts, set in the constructor.
	 */
	private static int lineY;
	/**
	 * Width in pixels that the ball label slides, recomputed on each draw.
	 */
	private static int maxWidth;
	/**
	 * Time since the target ball last changed; the label slides out once it passes 2.0.
	 */
	private static int waitTicks;
	/**
	 * Label slide offset in 16.16 pixels, 0 fully shown and maxWidth fully hidden; it starts
	 * hidden.
	 */
	private static int scrollPos;
	/**
	 * Target ball seen on the last draw, -1 for none.
	 */
	private static int lastItem;
	/**
	 * Names for side 0 and side 1; labelWidths caches their small-font widths.
	 */
	public static String[] playerNames;
	public static String scoreText;
	public static int[] labelWidths;
	/**
	 * Point totals as text, drawn beside each name.
	 */
	private static String[] valueTexts;
	/**
	 * Rectangle reused by drawScoreBar, which sets it before each text and passes it as the clip.
	 */
	private static redheadDuck textBox;
	/**
	 * anchor, axisOffset and prevTail hold the cue ball path (pathStart, pathMid, pathEnd);
	 * basePos, lookAtPosition and pointC hold the first hit ball's path. computePreview fills all
	 * six.
	 */
	public static int[] anchor;
	public static int[] axisOffset;
	public static int[] prevTail;
	public static int[] basePos;
	public static int[] lookAtPosition;
	public static int[] pointC;
	private static int[] hitA;
	private static int[] hitB;
	/**
	 * Ball the preview shot hits first, or a value of 0 or below when none; computePreview sets it
	 * and the guides, label and camera read it.
	 */
	private static int chainLength;
	/**
	 * Set by computePreview after a full trace. update recomputes the preview only while it is
	 * clear, and aim input clears it.
	 */
	public static boolean followingCamera;
	/**
	 * Preview lengths indexed by level: 24.0 or 255.0 for the cue ball path, and 66.0 or 255.0 for
	 * the hit ball reach.
	 */
	public static final int[] distanceLimits;
	public static final int[] sizeLimits;
	private static int[] minBounds;
	private static int[] maxBounds;
	/**
	 * Unit aim vector built from aimAngle; heading and shotDirection name the same array.
	 */
	public static int[] aimDirection;
	private static int[] rotA;
	private static int[] rotB;
	/**
	 * Points on the cue axis and the corners of the cue's front and back parts, built by
	 * drawCueAndGuides.
	 */
	private static int[][] jointsA;
	private static int[][] jointsB;
	private static final short[] edgeIndicesA;
	private static final short[] edgeIndicesB;
	/**
	 * frontShadeFaces (C) repeats the last three entries of frontFaces (A), so that part of the
	 * front is painted again in the darker colour.
	 */
	private static final short[] edgeIndicesC;
	private static int[][] jointsC;
	private static final short[] edgeIndicesD;
	private static final short[] edgeIndicesE;
	/**
	 * 0.3 and 0.9 in 16.16, the thinnest and thickest cue half-widths.
	 */
	private static final int lowBound;
	private static final int highBound;
	private static final int[] angleTable;
	private static int[] worldPoint;
	private static int[] pointTmp;
	private static int[][] lineBuffer;
	/**
	 * Two points at y = -halfWidth between the inner cushion edges; drawTableMarkings draws the
	 * line between them.
	 */
	private static final int[][] edges;
	/**
	 * Nine points on the half circle built by buildArcPoints.
	 */
	private static int[][] arcPoints;
	/**
	 * Two screen points alternated by drawOutlinedSegments and reused by drawSprites and
	 * updateCamera.
	 */
	private static int[][] cameraBuffer;
	private static int[] segmentWeights;
	/**
	 * Per ball the projected screen x, y and a depth value; depth 16777216 (256.0) marks a ball
	 * that was not projected this frame.
	 */
	private static int[][] spritePos;
	/**
	 * Ball indices in drawing order for the non-top views, sorted by sortByDepth.
	 */
	private static int[] drawOrder;
	/**
	 * One bit per ball that drawSprites will draw.
	 */
	private static int visibleMask;
	public static int[] ballFrames;
	public static int[] ballTransforms;
	/**
	 * Per ball unit vector, randomized by newGame and turned by applyRotation; projectFace reads
	 * it.
	 */
	public static int[][] faceRotations;
	private static int[] tmpCos;
	private static int[] normal;
	private static int[] tmpAngles;
	public static final int[] rotationBasis;
	public int[] rotated;
	public int[] transformed;
	public int[] translated;
	/**
	 * Unit axes in 16.16: axisA is (0, 1) and axisB is (0.7071, -0.7071), a diagonal at 45
	 * degrees.
	 */
	public static final int[] axisA;
	public static final int[] axisB;
	private static int[] projected2;
	/**
	 * Set when the view or images change; drawSprites then reprojects every ball and resorts them.
	 */
	public static boolean cameraDirty;
	/**
	 * Clip rectangle x, y, width, height for topdown shadows, built from two projected table
	 * corners.
	 */
	private static int[] boundsBuf;
	/**
	 * Text and icon for each soft key are set by updateSoftKeys; the changed flags let
	 * drawSoftKeys fade in a new text.
	 */
	public static String leftKeyText;
	public static String rightKeyText;
	public static int offsetX;
	public static int offsetY;
	public static boolean leftKeyChanged;
	public static boolean rightKeyChanged;

	/**
	 * Alpha for fading soft keys, 0..65536.
	 */
	private static int fadeAlpha;
	/**
	 * Panel for referee and opponent messages; ballShadowView copies its line height and size.
	 */
	public static purpleCappedLory messagePanel;
	public static purpleCappedLory ballShadowView;

	public static int spinX;
	/**
	 * Frame of the portrait sprite drawn next to messagePanel.
	 */
	public static int portraitFrame;
	/**
	 * Left margin of the message portrait and the side margins of the panel, in percent of the
	 * screen width.
	 */
	private static int marginPercent;
	private static boolean showPortrait;

	public static koreanMagpieViper frameA;
	public static koreanMagpieViper frameC;
	public static boolean optionFlag;
	/**
	 * Milliseconds since blinkOn last toggled.
	 */
	private int periodElapsed = 0;
	private int period = 500;
	public static int markerIndex;
	public int focusIndex = -1;
	public static int stepIndex;
	private static boolean forceRefresh;
	/**
	 * Set to 1 when camera images load; update then zeroes frameDelta and frameCost for one frame
	 * so the loading time is not counted as elapsed.
	 */
	public static int pendingDraw;
	/**
	 * boardX and boardY are the table directions that the up/down and left/right keys move along,
	 * set by selectCamera; boardZ is scratch for the placement clamp.
	 */
	private static int[] boardX;
	private static int[] boardY;
	private static int[] boardZ;
	public static int limitY;
	public static int[] indexTable;
	private static int[] rowTable;
	private static int[] columnTable;
	private static int[] orderTable;
	public static int[] shotDirection;
	private static int[] workTable;

    public static spiderMonkey currentMonkey;
    public static int inListSize;
    public static boolean hasNearest = false;
    private static int[] originA;
    /**
     * Per camera type scale read from cameras.bin and then multiplied by a per-type factor;
     * selectCamera passes it to buildProjection.
     */
    public static int[] buffer;
    /**
     * Resource names per camera type built by loadCameras; loadBackdropImage and loadFrameImage
     * append .png to cameraNames and cushionNames.
     */
    public static String[] cameraNames;
    public static String[] cushionNames;
    public static String[] backgroundImages;
    public static String[] backgroundNames;

	// the HUD meters, the same boxes as headerBox and footerBox
	private final redheadDuck powerMeter;
	private final redheadDuck aimSpeedMeter;
	private static String hintText;
	private static int[] cachedLabel;

	public static int pauseTicks = 0;
	public static koreanMagpieViper mainLayer;
	public static koreanMagpieViper altLayer;
	private static gullBilledTern cueSprite;
	public static int row;
	public static int col;
	public static boolean ready;
	public static boolean waiting;
	public static int appControl;
	public static int menuIndex;
	/**
	 * Camera type whose images are loaded, -1 for none.
	 */
	public int loadedCameraType = -1;
	private static int[] scratchC;
	private static int[] rowOffsets;
	private static int[] colOffsets;
	private static int[] lookupTable;
	private static int[] extraValues;

	/**
	 * computePreview runs the trial shot on this object between two swapBuffers calls.
	 */
	public static spiderMonkey simulation;
	public static boolean paused = false;
	public static boolean visible;
	public static MenuItem snake;
	public static int[] pathStart;
	public static int[] pathMid;
	public static int[] pathEnd;
	public static int[] targetStart;
	public static int[] targetMid;
	public static int[] targetEnd;
	private static int[] savedPosition;
	private static int[] savedOldPosition;
	/**
	 * RADIUS limits the cue ball path and REACH the hit ball path of the preview, both indexed by
	 * level.
	 */
	public static final int[] RADIUS;
	public static final int[] REACH;
	private static int[] scratchValues;
	private static int[] spareValues;

    /**
     * Height of the loaded backdrop, 0 when none is loaded.
     */
    private static int  backdropHeight;
    /**
     * Icon indexes passed with the soft key texts to MenuBase.drawSoftKey.
     */
    public static int    leftKeyIcon;
    public static int    rightKeyIcon;

  private static bahamaPintail largeFont;
  /**
   * ray and mediumFont are second names for font and smallFont; showMessage lays text out in
   * mediumFont.
   */
  public static bahamaPintail ray;
  public static bahamaPintail mediumFont = null;
  public static MenuItem actbtn;
  public static int subState;
  public static int variant;
  public static int baseZ;
  public static int baseValue;
  public static int tuningValue;
  private static int[] offsetTable;
  public static int[] levelTable;
  private static int[] scratchTable;
  private static int[] constTable;
  private static int[] tempTable;
  /**
   * 0 puts the message panel at 30% of the screen height; any other value centres it vertically.
   */
  public static int centerMode;

   /**
    * View whose images were last loaded, -1 for none.
    */
   private int loadedCamera = -1;
   private static int[] cardX;
   private static int[] backup;

	private static gullBilledTern[] spriteCache = new gullBilledTern[8];
	private static gullBilledTern extraSprite;
	public static int[] rackOrder;

    public static spiderMonkey game;
    public static boolean pendingPowerUpActivation = false;
    private static gullBilledTern viewport;
    /**
     * Ends of the cue axis at distance and at distance + 60.0 from the ball.
     */
    public static int[][] axisEnds;
    private static boolean pending;
    public static int[][][] rotations;
    private static int[] scratchStart;
    private static int[] scratchEnd;
    public static int[] guideStart;
    public static int[] guideBounce;
    public static int[] guideEnd;
    public static int[] traceStart;
    public static int[] traceBounce;
    public static int[] traceEnd;
    /**
     * lineStart is where a guide line begins; direction is the hit ball's unit travel direction.
     */
    private static int[] lineStart;
    private static int[] direction;
    public static int[] heading;
    /**
     * reverse is minus the aim heading with z 0; side is the cue width direction.
     */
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
    /**
     * Half-widths of the cue at its four axis points, from 0.3 at the tip to 0.9 at the butt.
     */
    private static final int[] widths;
    private static int[] circlePoint;
    private static int[] markerPoint;
    /**
     * Two projected points alternated by drawCircle; drawPoint uses the first.
     */
    private static int[][] projected;

   /**
    * Camera-relative vector written by transformVertex for projectFace.
    */
   private static int[] tmpVec;
   /**
    * Unit vector from the current camera to the ball being shaded.
    */
   public int[] delta = new int[3];


	/**
	 * Maps a ball sprite index 0..7, as returned by spiderMonkey.ballSpriteIndex, to its localized
	 * name; any other index gives an empty string.
	 */
	private static String getLabel(final int index) {
		switch (index) {
			case 0:
				return new StringBuffer().append("").append(Localization.get(104)).append("").toString();
			case 1:
				return new StringBuffer().append("").append(Localization.get(105)).append("").toString();
			case 2:
				return new StringBuffer().append("").append(Localization.get(106)).append("").toString();
			case 3:
				return new StringBuffer().append("").append(Localization.get(107)).append("").toString();
			case 4:
				return new StringBuffer().append("").append(Localization.get(108)).append("").toString();
			case 5:
				return new StringBuffer().append("").append(Localization.get(109)).append("").toString();
			case 6:
				return new StringBuffer().append("").append(Localization.get(110)).append("").toString();
			case 7:
				return new StringBuffer().append("").append(Localization.get(111)).append("").toString();
		}
		return "";
	}


	/**
	 * Default names for side 0 and side 1 when matchMode is 0, used by updatePlayerNames; other
	 * indexes give an empty string.
	 */
	private static String getHintText(final int index) {
		switch (index) {
			case 0:
				return new StringBuffer().append("").append(Localization.get(153)).append("").toString();
			case 1:
				return new StringBuffer().append("").append(Localization.get(154)).append("").toString();
		}
		return "";
	}


	/**
	 * Placeholder keys shown as stat titles on the stats screen; state 16 of paintStateOverlay
	 * asks for rows 0, 1, 2 and 5 only.
	 */
	private static String getStatKey(final int index) {
		switch (index) {
			case 0:
				return "$game.stat0$";
			case 1:
				return "$game.stat1$";
			case 2:
				return "$game.stat2$";
			case 3:
				return "$game.stat3$";
			case 4:
				return "$game.stat4$";
			case 5:
				return "$game.stat5$";
		}
		return "";
	}


	/**
	 * Builds the in-game screen once: meters, the shared state object, animations and ball
	 * sprites, cameras, menus and panels, in an order where later steps read what earlier ones
	 * set.
	 */
	public bison() {
		this.lastIndex = 0;
		this.threshold = 500;
		this.lastSelection = -1;
		this.targetIndex = -1;
		this.stepCounter = 0;
		this.powerRowHeight = greenFrog.scaleY(4);
		// The header box holds 28 rows of powerRowHeight plus one pixel for the border line. The footer
		// box below holds 4 rows of speedRowHeight in the same way.
		this.headerBox = new redheadDuck(greenFrog.scaleX(6), greenFrog.scaleY(90), greenFrog.scaleX(12), this.powerRowHeight * 28 + 1);
		this.speedRowHeight = greenFrog.scaleY(6);
		this.footerBox = new redheadDuck(greenFrog.scaleX(4), greenFrog.scaleY(138), greenFrog.scaleX(12), this.speedRowHeight * 4 + 1);
		this.powerMeter = this.headerBox;
		this.aimSpeedMeter = this.footerBox;
		// Size of the free-view arrow triangles.
		this.cellSize = greenFrog.scaleX(10);
		this.rotated = new int[3];
		this.transformed = new int[3];
		this.translated = new int[3];
		// The memory log before and after creating the state object shows its cost.
		System.out.println("Creating GameLogic");
		GameEngine.logMemory();
		// One spiderMonkey serves as live game, preview simulation and drawing source through four
		// static names.
		bison.gameState = new spiderMonkey();
		bison.simulation = bison.game = bison.currentMonkey = bison.gameState;
		GameEngine.logMemory();
		System.out.println("Created GameLogic");
		// The animation lookups below return null when a name is missing. A missing ball sprite
		// falls back to the topdown sprite for that colour, so all of gameAnims must be loaded before
		// the ball loop runs.
		bison.gameAnims = new koreanMagpieViper("/game.is.anim", false, false);
		bison.centerBanner = bison.gameAnims.getAnimation("replay");
		bison.ballSpinSprite = bison.gameAnims.getAnimation("ballspin");
		bison.banners[0] = bison.gameAnims.getAnimation("topbar");
		bison.banners[1] = bison.gameAnims.getAnimation("bottombar");
		bison.currentTrack = bison.gameAnims.getAnimation("topshadow");
		bison.turnArrowSprite = bison.gameAnims.getAnimation("playerturn");
		bison.font = MenuBase.titleFont;
		bison.smallFont = MenuBase.smallFont;
		// When MenuBase hands out one object for both title and small text, the condensed font is
		// taken for smallFont instead.
		if (bison.smallFont == bison.font) {
			bison.smallFont = MenuBase.condensedFont;
		}
		bison.ray = bison.font;
		bison.mediumFont = bison.smallFont;
		bison.ballAnim = new koreanMagpieViper("/balls.is.anim", false, false);
		for (int i = 0; i < bison.ballColors.length; ++i) {
			bison.ballSprites[i] = bison.ballAnim.getAnimation(new StringBuffer().append("ball-").append(bison.ballColors[i]).toString());
			bison.altFrameSprites[i] = bison.gameAnims.getAnimation(new StringBuffer().append("topdown-").append(bison.ballColors[i]).toString());
			if (bison.ballSprites[i] == null) {
				bison.ballSprites[i] = bison.altFrameSprites[i];
			}
		}
		bison.shadowAnims = new koreanMagpieViper("/shadow.is.anim", false, false);
		bison.ballShadowSprite = bison.shadowAnims.getAnimation("ball-shadow");
		// Bottom prompt line: the screen height minus the bar sprite, button icon frame 1, one
		// small font line and a 12 pixel gap. Example: 320 - 20 - 16 - 14 - 12 = 258.
		bison.lineY = greenFrog.screenHeight - Game.barSprite.getFrameHeight(0) - MenuBase.buttonIcon.getFrameHeight(1) - MenuBase.smallFont.getHeight() - 12;
		// loadCameras fills cameraMatrices and buffer, which selectCamera(0) reads; selectCamera's
		// image load does nothing until the screen is shown, and onShow loads the images later.
		loadCameras();
		selectCamera(0);
		buildArcPoints();
		// The state object is configured for skill level and initialized before the table geometry
		// is set up by smoothBilledAni.init.
		spiderMonkey.configure(bison.skillLevel, 2);
		bison.gameState.initialize();
		smoothBilledAni.init();
		// layoutScreen registers this object as the pause menu listener, so it runs inside the
		// constructor once the fields it relies on are set.
		layoutScreen();
		layoutMenu();
		// resultPanel spans 7/8 of the screen width, starting 1/16 from the left, and reaches down
		// to the top of the soft key bar.
		bison.resultPanel = new purpleCappedLory();
		bison.resultPanel.frameStyle = 3;
		bison.resultPanel.bounds.x = (short) (greenFrog.screenWidth / 16);
		bison.resultPanel.bounds.width = (short) (greenFrog.screenWidth * 7 / 8);
		bison.resultPanel.lineHeight = MenuBase.condensedFont.getHeight();
		bison.resultPanel.bounds.height = (short) (greenFrog.screenHeight - Game.barSprite.getFrameHeight(0));
		// dialogScreen shares resultPanel's x and width and fills from just below mid-screen down
		// to lineY.
		bison.dialogScreen.bounds.x = bison.resultPanel.bounds.x;
		bison.dialogScreen.bounds.width = bison.resultPanel.bounds.width;
		bison.dialogScreen.bounds.y = (short) (greenFrog.screenHeight / 2 + greenFrog.scaleY(10));
		bison.dialogScreen.bounds.height = (short) (bison.lineY - bison.dialogScreen.bounds.y);
		bison.dialogScreen.frameStyle = 3;
		// Padding above and below the message text, also used for messageMinHeight.
		bison.padding = greenFrog.scaleY(8);
		// showPortrait is true from the static block, so by default the view height also makes room
		// for the portrait frame.
		if (bison.showPortrait) {
			bison.messageMinHeight = PlayerSelectScreen.portraitSprite.getFrameHeight(0) + MenuBase.smallFont.getHeight() + bison.padding * 2;
		} else {
			bison.messageMinHeight = MenuBase.smallFont.getHeight() + bison.padding * 2;
		}
		// messagePanel starts 160 scaled pixels wide and messageMinHeight tall; showMessage later
		// resizes it to the text.
		bison.messagePanel = new purpleCappedLory();
		bison.messagePanel.frameStyle = 3;
		bison.messagePanel.lineHeight = MenuBase.smallFont.getHeight() - 2;
		bison.messagePanel.bounds.width = (short) greenFrog.scaleX(160);
		bison.messagePanel.bounds.height = (short) bison.messageMinHeight;
		// ballShadowView copies the message panel's line height and size at creation.
		bison.ballShadowView = new purpleCappedLory();
		bison.ballShadowView.frameStyle = 1;
		bison.ballShadowView.lineHeight = bison.messagePanel.lineHeight;
		bison.ballShadowView.bounds.width = bison.messagePanel.bounds.width;
		bison.ballShadowView.bounds.height = bison.messagePanel.bounds.height;
		// Marks the screen ready for the base class.
		super.initialized = true;
	}


	/**
	 * Rebuilds the pause menu labels from the localized strings, then refreshes pauseMenu so it
	 * shows them.
	 */
	public static void initMenuItems() {
		bison.pausedTitle.content = new TextLabel(bison.font, new StringBuffer().append("").append(Localization.get(118)).append("").toString());
		bison.helpToggle.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(119)).append("").toString());
		bison.restartFrameButton.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(121)).append("").toString());
		bison.restartCareerItem.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(122)).append("").toString());
		bison.showDemoItem.content = new TextLabel(MenuBase.smallFont, "$menu.showdemo$");
		bison.quitItem.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(123)).append("").toString());
		bison.pauseMenu.refresh();
	}


	/**
	 * Rebuilds the replay menu labels from the localized strings, then refreshes replayList.
	 */
	public static void initOptionItems() {
		bison.replayTitle.content = new TextLabel(bison.font, new StringBuffer().append("").append(Localization.get(126)).append("").toString());
		bison.lastShotItem.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(127)).append("").toString());
		bison.wholeBreakItem.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(128)).append("").toString());
		bison.saveReplayItem.content = new TextLabel(MenuBase.smallFont, new StringBuffer().append("").append(Localization.get(129)).append("").toString());
		bison.replayList.refresh();
	}


	/**
	 * Fills and sizes the pause menu and makes this object its listener. The y set here uses the
	 * height before updateLayout runs; loadScreen recomputes y after updateLayout.
	 */
	private void layoutScreen() {
		initMenuItems();
		bison.pauseMenu.bounds.width = (short) greenFrog.screenWidth;
		bison.pauseMenu.bounds.x = 0;
		bison.pauseMenu.bounds.y = (short) ((greenFrog.screenHeight - bison.pauseMenu.bounds.height) / 2);
		bison.pauseMenu.addItem(bison.pausedTitle);
		bison.pauseMenu.addItem(bison.helpToggle);
		bison.pauseMenu.addItem(bison.restartFrameButton);
		bison.pauseMenu.addItem(bison.restartCareerItem);
		bison.pauseMenu.addItem(bison.quitItem);
		bison.pauseMenu.listener = this;
		updateLayout();
		bison.pauseMenu.pack();
	}


	static {
		// These assignments repeat the field initializers and run once when the class is first
		// used, so they are the starting values for the whole run.
		bison.gameOver = false;
		bison.enabled = false;
		bison.skillLevel = 0;
		bison.level = 0;
		bison.active = false;
		bison.pendingMoveList = null;
		bison.scores = new int[2];
		bison.matchFrames = 1;
		bison.aimAngle = 64;
		bison.aimX = 0;
		bison.count = 0;
		bison.shotPower = 32768;
		bison.messageMinHeight = 0;
		bison.padding = 0;
		bison.flatShade = false;
		bison.isFinished = false;
		ballSprites = new gullBilledTern[8];
		altFrameSprites = new gullBilledTern[8];
		banners = new gullBilledTern[2];
		bison.smallFont = null;
		ballColors = new String[] { "white", "yellow", "green", "brown", "blue", "pink", "black", "red" };
		final String[] modeNames = { "", "practice", "time", "trick", "talent", "venue" };
		(new String[1][])[0] = new String[] { "6red", "10red", "15red" };
		// Three rows of six statistics; row 2 stays zero in the shown code.
		scoreTable = new int[3][6];
		pocketTable = new int[2][3];
		// pendingText starts empty, so hasMessage is false until a message is set.
		bison.pendingText = new String();
		bison.counter = 1;
		bison.colX = 2;
		bison.dirty = false;
		scratchBuffer = new int[4];
		bison.activeMenu = null;
		// The menus and items are created here, before any instance, so initMenuItems and
		// initOptionItems can fill their labels.
		bison.pauseMenu = new MenuList();
		bison.pausedTitle = new MenuItem(false);
		bison.helpToggle = new MenuItem(true);
		bison.restartFrameButton = new MenuItem(true);
		bison.restartCareerItem = new MenuItem(true);
		bison.quitItem = new MenuItem(true);
		bison.showDemoItem = new MenuItem(true);
		bison.finished = false;
		bison.exitRequested = false;
		bison.dialogScreen = new purpleCappedLory();
		bison.replayList = new MenuList();
		bison.replayTitle = new MenuItem(false);
		bison.lastShotItem = new MenuItem(true);
		bison.wholeBreakItem = new MenuItem(true);
		bison.saveReplayItem = new MenuItem(true);
		bison.blinkOn = false;
		bison.aimSpeed = 0;
		bison.viewCamera = 0;
		// The first turn starts in the top view; startPhase(5) updates this from the view the shot
		// was taken in.
		bison.isFirstTurn = true;
		bison.savedCamera = 1;
		bison.viewMode = 0;
		bison.activeIndex = 0;
		// -1 in pendingIndex, nextState and selectedSlot means nothing requested.
		bison.pendingIndex = -1;
		bison.nextState = -1;
		bison.selectedSlot = -1;
		// phase 1 means a fade-in is running when the class loads.
		bison.phase = 1;
		bison.animTime = 0;
		bison.animScale = 0;
		bison.autoPlay = false;
		bison.leftTaps = 0;
		bison.rightTaps = 0;
		bison.tmpArray = new int[3];
		bison.byteCount = 0;
		bison.moveBuffer = new Vector();
		bison.recentFrames = new Vector();
		// Aim turn rates for aimSpeed 0..3.
		aimSpeedSteps = new int[] { 64, 256, 2048, 16384 };
		bison.cooldown = 0;
		bison.pendingReset = false;
		bison.scrollX = 0;
		bison.vecA = new int[2];
		bison.vecB = new int[2];
		bison.vecC = new int[2];
		final int[] unitZ = { 0, 0, 65536 };
		bison.modelMatrix = new int[4][4];
		bison.currentFrame = null;
		bison.cameraGrid = new int[4][4];
		// Six groups of two view indices for bestCameraNearPocket.
		directionTable = new int[][] { { 7, 6 }, { 9, 10 }, { 4, 5 }, { 12, 11 }, { 2, 3 }, { 14, 13 } };
		alaskaJingle.parseFixed("40.74");
		cameraOffsetX = new int[] { alaskaJingle.parseFixed("240"), alaskaJingle.parseFixed("120.28"), alaskaJingle.parseFixed("30.47"), alaskaJingle.parseFixed("24.29"), alaskaJingle.parseFixed("24.02"), alaskaJingle.parseFixed("100.28") };
		cameraOffsetY = new int[] { alaskaJingle.parseFixed("400"), alaskaJingle.parseFixed("260.35"), alaskaJingle.parseFixed("127.83"), alaskaJingle.parseFixed("196.06"), alaskaJingle.parseFixed("117.83"), alaskaJingle.parseFixed("200.35") };
		// 102.741 multiplied by the table scale in 16.16 fixed point
		cushionMin = (((alaskaJingle.parseFixed("102.741") ^ smoothBilledAni.scale) & 0x8000000) != 0x0) ? (-(int) ((long) -alaskaJingle.parseFixed("102.741") * smoothBilledAni.scale >> 16)) : ((int) ((long) alaskaJingle.parseFixed("102.741") * smoothBilledAni.scale >> 16));
		cushionMax = alaskaJingle.parseFixed("0.75");
		cushionSpan = alaskaJingle.parseFixed("0.825");
		bison.baseY = 0;
		bison.cameraSpan = 0;
		bison.playAreaHeight = 0;
		bison.elapsedB = 0;
		// 16 views of 4 rows of 3 values, built by loadCameras.
		cameraMatrices = new int[16][4][3];
		// Views come in mirrored pairs sharing a type; for example views 3 and 6 are both type 2,
		// and loadCameras mirrors view 6.
		cameraTypes = new int[] { 0, 1, 3, 2, 4, 4, 2, 3, 1, 3, 2, 4, 4, 2, 3, 5 };
		laneTypes = new int[] { 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 0 };
		flipX = new int[] { -65536, 65536, 65536 };
		flipY = new int[] { 65536, -65536, 65536 };
		flipXY = new int[] { -65536, -65536, 65536 };
		bison.cameraTransforms = null;
		bison.cameraOrder = null;
		// -1 forces the first selectCamera call to build.
		bison.currentCamera = -1;
		bison.scratchA = new int[2];
		bison.scratchB = new int[3];
		bison.cameraForward = new int[2];
		bison.deltaBuffer = new int[3];
		bison.lastScreenPos = new int[3];
		bison.viewLabel = "VIEW";
		bison.hintX = 0;
		bison.statusText = "";
		bison.lastBanner = "";
		bison.angle = 0;
		bison.lineY = 0;
		// The ball label slides up to 2/5 of the screen width; scrollPos starts at that width in
		// 16.16, so the label starts hidden.
		bison.maxWidth = 2 * greenFrog.screenWidth / 5;
		bison.waitTicks = 0;
		bison.scrollPos = ((bison.maxWidth < 0) ? (-(-bison.maxWidth << 16)) : (bison.maxWidth << 16));
		bison.lastItem = -1;
		bison.playerNames = new String[2];
		bison.scoreText = "";
		bison.labelWidths = new int[2];
		bison.valueTexts = new String[2];
		bison.textBox = new redheadDuck(0, 0, 0, 0);
		bison.anchor = new int[2];
		bison.axisOffset = new int[2];
		bison.prevTail = new int[2];
		bison.basePos = new int[2];
		bison.lookAtPosition = new int[2];
		bison.pointC = new int[2];
		bison.hitA = new int[2];
		bison.hitB = new int[2];
		// -1 until computePreview finds a hit ball.
		bison.chainLength = -1;
		bison.followingCamera = false;
		distanceLimits = new int[] { 1572864, 16711680 };
		sizeLimits = new int[] { 4325376, 16711680 };
		bison.minBounds = new int[3];
		bison.maxBounds = new int[3];
		bison.aimDirection = new int[3];
		bison.rotA = new int[3];
		bison.rotB = new int[3];
		bison.jointsA = new int[4][3];
		bison.jointsB = new int[5][3];
		edgeIndicesA = new short[] { 0, 1, 2, 0, 2, 3, 2, 4, 3 };
		edgeIndicesB = new short[] { 3, 0, 1, 2 };
		edgeIndicesC = new short[] { 2, 4, 3 };
		bison.jointsC = new int[7][3];
		edgeIndicesD = new short[] { 0, 1, 5, 0, 6, 1 };
		edgeIndicesE = new short[] { 6, 0, 1, 5 };
		lowBound = alaskaJingle.parseFixed("0.3");
		highBound = alaskaJingle.parseFixed("0.9");
		// Example: the span 0.9 - 0.3 = 0.6 times 45875/65536 (about 0.7) gives 0.72, and times
		// 64443/65536 (about 0.983) gives 0.89, so widths are 0.3, 0.72, 0.89 and 0.9.
		angleTable = new int[] { bison.lowBound, bison.lowBound + ((((bison.highBound - bison.lowBound ^ 45875) & 0x8000000) != 0x0) ? (-(int) (-(bison.highBound - bison.lowBound) * 45875L >> 16)) : ((int) ((bison.highBound - bison.lowBound) * 45875L >> 16))), bison.lowBound + ((((bison.highBound - bison.lowBound ^ 64443) & 0x8000000) != 0x0) ? (-(int) (-(bison.highBound - bison.lowBound) * 64443L >> 16)) : ((int) ((bison.highBound - bison.lowBound) * 64443L >> 16))), bison.highBound };
		bison.worldPoint = new int[3];
		bison.pointTmp = new int[3];
		bison.lineBuffer = new int[][] { new int[3], new int[3] };
		// A straight line across the table at y = -halfWidth, from one inner cushion edge to the
		// other.
		edges = new int[][] { { -smoothBilledAni.outerHalfWidth + smoothBilledAni.cushionWidth, -smoothBilledAni.halfWidth, 0 }, { smoothBilledAni.outerHalfWidth - smoothBilledAni.cushionWidth, -smoothBilledAni.halfWidth, 0 } };
		bison.arcPoints = new int[9][3];
		bison.cameraBuffer = new int[][] { new int[4], new int[4] };
		bison.segmentWeights = new int[2];
		// Room for 22 balls in the projection and draw order tables, though loops stop at
		// spiderMonkey.ballCount.
		bison.spritePos = new int[22][4];
		bison.drawOrder = new int[22];
		// ballFrames, ballTransforms and faceRotations are sized from spiderMonkey.ballCount when the class
		// loads, so that count must be set before bison is first touched.
		bison.ballFrames = new int[spiderMonkey.ballCount];
		bison.ballTransforms = new int[spiderMonkey.ballCount];
		bison.faceRotations = new int[spiderMonkey.ballCount][3];
		bison.tmpCos = new int[4];
		bison.normal = new int[3];
		bison.tmpAngles = new int[3];
		// The z axis; applyRotation crosses each ball's direction with it to get the axis of roll.
		rotationBasis = new int[] { 0, 0, 65536 };
		final int[] unitZCopy = { 0, 0, 65536 };
		axisA = new int[] { 0, 65536 };
		axisB = new int[] { 46341, -46341 };
		final int[] unitX = { 65536, 0 };
		bison.projected2 = new int[3];
		bison.cameraDirty = true;
		bison.boundsBuf = new int[4];
		bison.leftKeyChanged = true;
		bison.rightKeyChanged = true;
		// Soft keys start fully opaque.
		bison.fadeAlpha = 65536;
		// 16% margins for the message panel and portrait.
		bison.marginPercent = 16;
		bison.showPortrait = true;
		// The parts of this class named some arrays differently; each further name is a second
		// handle on the one array allocated above.
		bison.boardX = bison.vecA;
		bison.boardY = bison.vecB;
		bison.boardZ = bison.vecC;
		bison.shotDirection = bison.heading = bison.aimDirection;
		bison.pathStart = bison.guideStart = bison.anchor;
		bison.pathMid = bison.guideBounce = bison.axisOffset;
		bison.pathEnd = bison.guideEnd = bison.prevTail;
		bison.targetStart = bison.traceStart = bison.basePos;
		bison.targetMid = bison.traceBounce = bison.lookAtPosition;
		bison.targetEnd = bison.traceEnd = bison.pointC;
		bison.savedPosition = bison.hitA;
		bison.savedOldPosition = bison.hitB;
		RADIUS = bison.distanceLimits;
		REACH = bison.sizeLimits;
		bison.reverse = bison.rotA;
		bison.side = bison.rotB;
		bison.axisPoints = bison.jointsA;
		bison.frontPoints = bison.jointsB;
		bison.backPoints = bison.jointsC;
		frontFaces = bison.edgeIndicesA;
		frontEdges = bison.edgeIndicesB;
		frontShadeFaces = bison.edgeIndicesC;
		backFaces = bison.edgeIndicesD;
		backEdges = bison.edgeIndicesE;
		widths = bison.angleTable;
		bison.rotations = bison.cameraMatrices;
		// scratch space for drawCueAndGuides, drawCircle, drawPoint and projectFace
		bison.axisEnds = new int[2][3];
		bison.lineStart = new int[2];
		bison.direction = new int[2];
		bison.circlePoint = new int[3];
		bison.markerPoint = new int[3];
		bison.projected = new int[2][4];
		bison.tmpVec = new int[3];
	}


	/**
	 * Per-frame logic: handles the frame-time reset, the fade step, the blink timer and the
	 * cooldown, then the state machine for the current gameState.state while no fade runs, then
	 * one simulation step and the aim preview.
	 */
	public final void update() {
		if (GameEngine.resetTimer)
			return;

		// loadCameraImages sets pendingDraw to 1, so the frame after an image load runs with zero
		// elapsed time instead of a long jump.
		if (pendingDraw > 0) {
			GameEngine.frameDelta = 0;
			GameEngine.frameCost = 0;
			pendingDraw--;
		}
		// The fade step runs even while a menu is open, so a requested state change still
		// completes.
		updateAnimation();

		// finished is set while a menu covers the game, so blinking, cooldown, input, simulation
		// and preview all stop here.
		if (finished) return;

		{
			// blinkOn toggles every period milliseconds. Any excess time is carried over by
			// subtracting period rather than resetting to zero, so the timing does not drift.
			periodElapsed += GameEngine.frameDelta;
			if (periodElapsed > period) {
				blinkOn = !blinkOn;
				periodElapsed -= period;
			}
		}
		// Counts down in frameDelta units; states 5 and 7 use it to space camera changes.
		cooldown -= GameEngine.frameDelta;

		// While aiming (states 2 to 4), a draw below 5 from spiderMonkey.random(0, 5000) starts
		// track 6, unless it is already playing.
		if ((gameState.state == 2 || gameState.state == 3 || gameState.state == 4)
				&& spiderMonkey.random(0, 5000) < 5 && MusicPlayer.currentTrack != 6) {
			spiderMonkey.random(0, 70);
			MusicPlayer.playTrack(1, 6, false);
		}

		// Every key-driven rate below is multiplied by dt, so movement per frame follows
		// frameCost.
		int dt = GameEngine.frameCost;
		// Input is read only when no fade is running; during phases 1 and 2 held keys are ignored.
		if (phase == 0) {
			switch (gameState.state) {
			// Turn start. With autoTurn the computer shoots or the turn advances once stageTime
			// passes 1.0; otherwise fire goes to placement (10) when placingMode is set, or to
			// aiming (2).
			case 1:
				spiderMonkey.refresh();
				if (spiderMonkey.autoTurn && !spiderMonkey.gameEnded) {
					if (gameState.stageTime > 65536) {
						if (spiderMonkey.autoAdvance) {
							gameState.advanceTurn();
						} else {
							spiderMonkey.playComputerShot(spiderMonkey.targetIndex);
						}
					}
				} else {
					if ((greenFrog.keyState & 0x10) != 0 && !autoPlay) {
						if (spiderMonkey.placingMode) {
							setPhase(10);
						} else {
							setPhase(2);
						}
					}
				}
				break;
			// Aiming: keys 2 and 4 turn aimAngle at the rate aimSpeedSteps[aimSpeed] scaled by dt.
			case 2:
				if ((greenFrog.keyState & 2) != 0) {
					// The signed 16.16 product dt * aimSpeedSteps[aimSpeed] is taken on the magnitude
					// when the sign test fires, so the shift truncates toward zero instead of
					// rounding toward negative infinity; this keeps left and right turns
					// symmetric.
					aimAngle += ((dt ^ aimSpeedSteps[aimSpeed]) & 0x8000000) != 0
							? -(int) ((long) -dt * aimSpeedSteps[aimSpeed] >> 16)
							: (int) ((long) dt * aimSpeedSteps[aimSpeed] >> 16);
					// Clearing followingCamera makes the end of update rerun computePreview for
					// the new angle.
					followingCamera = false;
				}
				if ((greenFrog.keyState & 4) != 0) {
					aimAngle -= ((dt ^ aimSpeedSteps[aimSpeed]) & 0x8000000) != 0
							? -(int) ((long) -dt * aimSpeedSteps[aimSpeed] >> 16)
							: (int) ((long) dt * aimSpeedSteps[aimSpeed] >> 16);
					followingCamera = false;
				}
				// keep the angle within one turn
				while (aimAngle < 0) {
					aimAngle += 65536;
				}
				while (aimAngle > 65536) {
					aimAngle -= 65536;
				}
				// Fire moves on to spin selection (state 3).
				if ((greenFrog.keyState & 0x10) != 0) {
					setPhase(3);
				}
				break;
			// Spin selection: keys 2 and 4 move aimX and keys 1 and 8 move count at 1.0 per unit
			// of dt; both are clamped to -1.0..1.0, then pulled into the diamond.
			case 3:
				if ((greenFrog.keyState & 2) != 0) {
					aimX -= ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keyState & 4) != 0) {
					aimX += ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keyState & 1) != 0) {
					count += ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				if ((greenFrog.keyState & 8) != 0) {
					count -= ((dt ^ 0x10000) & 0x8000000) != 0 ? -(int) (-dt * 65536L >> 16)
							: (int) (dt * 65536L >> 16);
				}
				aimX = aimX < -65536 ? -65536 : aimX > 65536 ? 65536 : aimX;
				count = count < -65536 ? -65536 : count > 65536 ? 65536 : count;

				{
					// keep the aim point inside the diamond |x| + |y| <= 1.0
					int ax = aimX < 0 ? -aimX : aimX;
					int ay = count < 0 ? -count : count;
					if (ax + ay > 65536) {
						// Example: aimX 50000 and count 30000 sum to 80000, beyond 65536; ax is
						// larger, so count becomes 65536 - 50000 = 15536 and the point lands on
						// the diamond's edge.
						if (ax > ay) {
							count = (count > 0 ? 1 : count < 0 ? -1 : 0) * (65536 - ax);
						} else {
							aimX = (aimX > 0 ? 1 : aimX < 0 ? -1 : 0) * (65536 - ay);
						}
					}
				}

				// Fire moves on to power selection (state 4).
				if ((greenFrog.keyState & 0x10) != 0) {
					setPhase(4);
				}
				break;
			// Power selection: fire launches the shot; otherwise keys 1 and 8 change shotPower at
			// half rate.
			case 4:
				if ((greenFrog.keyState & 0x10) != 0) {
					// The direction is taken from aimAngle shifted into the full angle range of
					// alaskaJingle.sin. Adding 4194304 shifts the phase so the second component is
					// the cosine counterpart.
					shotDirection[0] = -alaskaJingle.sin(aimAngle << 8);
					shotDirection[1] = alaskaJingle.sin((aimAngle << 8) + 4194304);
					// Power is snapped to 28ths and spin to thirds, matching the rows of the power
					// meter and the cells of the spin pad. Example: 40000 becomes 17/28, which is
					// 39789.
					shotPower = snapToFraction(shotPower, 28);
					aimX = snapToFraction(aimX, 3);
					count = snapToFraction(count, 3);
					// The state is saved before launch, and only on a non-placement turn. Phase 6
					// restores from preShotState in game modes 1, 3 and 4, so it has to hold the
					// position from before this shot.
					if (!spiderMonkey.isFreeBall()) {
						spiderMonkey.placingMode = false;
						preShotState = gameState.saveState();
					}
					// Launch only after the snapshot above, so preShotState holds the board before
					// this shot.
					gameState.launch(shotDirection, shotPower, aimX, count);
					// A normal shot goes to state 5. A free ball goes to nominating (13) in the
					// top view, with the preview hit ball, or ball 0, preselected.
					if (!spiderMonkey.isFreeBall()) {
						spiderMonkey.selectedSlot = spiderMonkey.selectedIndex = -1;

						setPhase(5);
					} else {
						spiderMonkey.selectedIndex = pendingIndex != -1 ? pendingIndex : 0;
						spiderMonkey.selectedSlot = smoothBilledAni.slotFor(spiderMonkey.positions[spiderMonkey.selectedIndex]);

						viewCamera = 0;
						setPhase(13);
					}
				} else {
					// Keys 1 and 8 raise and lower shotPower at 0.5 per unit of dt, then it is
					// clamped to 0..1.0.
					if ((greenFrog.keyState & 1) != 0) {
						shotPower += ((dt ^ 0x8000) & 0x8000000) != 0 ? -(int) (-dt * 32768L >> 16)
								: (int) (dt * 32768L >> 16);
					}
					if ((greenFrog.keyState & 8) != 0) {
						shotPower -= ((dt ^ 0x8000) & 0x8000000) != 0 ? -(int) (-dt * 32768L >> 16)
								: (int) (dt * 32768L >> 16);
					}
					shotPower = shotPower < 0 ? 0 : shotPower > 65536 ? 65536 : shotPower;
				}
				break;
			// While balls run (5) or a replay plays (7), the camera is re-picked at most once per
			// cooldown.
			case 5:
			case 7: {
				// Nothing happens until cooldown runs below zero, unless startIntro has set
				// forceRefresh.
				if (cooldown >= 0 && !forceRefresh) {
					break;
				}

				{
					// With five or more balls moving at once, the top view is used and the next
					// check waits 4000.
					if (alaskaJingle.bitCount(spiderMonkey.movingMask) >= 5) {
						viewCamera = 0;
						cooldown = 4000;
						break;
					}
				}

				{
					int index;
					if ((index = gameState.currentIndex()) != lastIndex) {
						lastIndex = index;
					}
					// A true result from isBallOnScreen stops the camera lookup unless
					// forceRefresh is set. forceRefresh is cleared only after it has pushed one
					// lookup through.
					boolean blocked = isBallOnScreen(index);
					if (!forceRefresh && blocked) {
						break;
					}

					forceRefresh = false;
					// cameraForBall chooses a view for the ball that gameState.currentIndex
					// reports.
					viewCamera = cameraForBall(index);
				}

				// Wait 1000 before the next camera check.
				cooldown = 1000;
				break;
			}
			// After the shot: fire continues according to Game.mode, whether the frame is over,
			// and spiderMonkey.gameMode.
			case 6:
				if ((greenFrog.keyState & 0x10) != 0) {
					// Game.mode 3 leaves the screen at once.
					if (Game.mode == 3) {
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
							// gameMode 1 restores the pre-shot board and goes to ball selection
							// (9).
							case 1:
								gameState.loadState(preShotState);
								setPhase(9);
								break;
							case 3:
							case 4: {
								// skillLevel is saved around loadState so that restoring the
								// board does not rewind the frame count.
								int savedFrame = skillLevel;
								gameState.loadState(preShotState);

								skillLevel = savedFrame;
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

				// In gameMode 0 with autoTurn, the turn advances by itself once stageTime passes
				// 2.5 (163840), unless paused, ended or in Game.mode 3.
				if (spiderMonkey.gameMode == 0 && phase == 0 && gameState.stageTime > 163840
						&& spiderMonkey.autoTurn && !spiderMonkey.paused && !spiderMonkey.gameEnded
						&& Game.mode != 3) {
					gameState.advanceTurn();
				}
				break;
			// Free view: in the top view keys 2 and 4 pan baseY by 8 pixels per frame and mark the
			// sprites for reprojection.
			case 8:
				if (viewCamera == 0) {
					if ((greenFrog.keyState & 2) != 0) {
						baseY += 8;
						cameraDirty = true;
					}
					if ((greenFrog.keyState & 4) != 0) {
						baseY -= 8;
						cameraDirty = true;
					}
					// Example: cameraSpan 60 and elapsedB 20 keep baseY within -80..40, so the
					// backdrop always covers the area from 0 to Game.barTop.
					baseY = baseY < -cameraSpan - elapsedB ? -cameraSpan - elapsedB
							: baseY > cameraSpan - elapsedB ? cameraSpan - elapsedB : baseY;
					Renderer3D.setViewport(0, baseY, greenFrog.viewportWidth, greenFrog.viewportHeight);
				}
				break;
			// Ball selection: handleKeyPress moves activeIndex; fire goes to placement (10).
			case 9:
				if ((greenFrog.keyState & 0x10) != 0) {
					setPhase(10);
				}
				break;
			// Placement: the ball is marked placed and set on the cloth height, then moved by keys
			// at 10.0 per unit of dt (0xa0000 is 10.0 in 16.16).
			case 10: {
				spiderMonkey.placedMask |= 1 << activeIndex;
				spiderMonkey.positions[activeIndex][2] = smoothBilledAni.baseHeight;

				int ty = 0;
				int tx = 0;
				if ((greenFrog.keyState & 2) != 0) {
					ty += ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keyState & 4) != 0) {
					ty -= ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keyState & 1) != 0) {
					tx += ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}
				if ((greenFrog.keyState & 8) != 0) {
					tx -= ((dt ^ 0xa0000) & 0x8000000) != 0 ? -(int) (-dt * 655360L >> 16)
							: (int) (dt * 655360L >> 16);
					cameraDirty = true;
				}

				// tx moves the ball along boardX and ty along boardY, so keys follow the current
				// camera's screen directions.
				spiderMonkey.positions[activeIndex][0] += ((boardX[0] ^ tx) & 0x8000000) != 0
						? -(int) ((long) -boardX[0] * tx >> 16) : (int) ((long) boardX[0] * tx >> 16);
				spiderMonkey.positions[activeIndex][1] += ((boardX[1] ^ tx) & 0x8000000) != 0
						? -(int) ((long) -boardX[1] * tx >> 16) : (int) ((long) boardX[1] * tx >> 16);

				spiderMonkey.positions[activeIndex][0] += ((boardY[0] ^ ty) & 0x8000000) != 0
						? -(int) ((long) -boardY[0] * ty >> 16) : (int) ((long) boardY[0] * ty >> 16);
				spiderMonkey.positions[activeIndex][1] += ((boardY[1] ^ ty) & 0x8000000) != 0
						? -(int) ((long) -boardY[1] * ty >> 16) : (int) ((long) boardY[1] * ty >> 16);

				// With a boundary, the ball is kept in a box and then inside radius of center;
				// when idle or not free to move, y stays between -maxY and -offset; otherwise
				// anywhere within ±maxX and ±maxY.
				if (spiderMonkey.gameMode != 1 && spiderMonkey.hasBoundary()) {
					spiderMonkey.positions[activeIndex][0] = spiderMonkey.positions[activeIndex][0] < -smoothBilledAni.radius
							? -smoothBilledAni.radius
							: spiderMonkey.positions[activeIndex][0] > smoothBilledAni.radius ? smoothBilledAni.radius
							: spiderMonkey.positions[activeIndex][0];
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
					// Whole table: x within ±maxX and y within ±maxY.
					spiderMonkey.positions[activeIndex][0] = spiderMonkey.positions[activeIndex][0] < -smoothBilledAni.maxX
							? -smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0] > smoothBilledAni.maxX ? smoothBilledAni.maxX
							: spiderMonkey.positions[activeIndex][0];
					spiderMonkey.positions[activeIndex][1] = spiderMonkey.positions[activeIndex][1] < -smoothBilledAni.maxY
							? -smoothBilledAni.maxY
							: spiderMonkey.positions[activeIndex][1] > smoothBilledAni.maxY ? smoothBilledAni.maxY
							: spiderMonkey.positions[activeIndex][1];
				}

				// Commit the clamped position so the simulation sees the moved ball.
				spiderMonkey.setPosition(spiderMonkey.positions[activeIndex], activeIndex);

				// Fire returns to ball selection in gameMode 1 and to aiming otherwise.
				if ((greenFrog.keyState & 0x10) != 0) {
					if (spiderMonkey.gameMode == 1) {
						setPhase(9);
					} else {
						setPhase(2);
					}
				}
			}
				break;
			case 11:
				if ((greenFrog.keyState & 0x10) != 0) {
				}
				break;
			// Result screen: fire is accepted only after stageTime passes 1.0, so a held fire key
			// does not skip it.
			case 12:
				if ((greenFrog.keyState & 0x10) != 0 && gameState.stageTime > 65536) {
					// Game.mode 1 starts the next game with the last winner breaking, unless the
					// match is over.
					if (Game.mode == 1) {
						if (!isMatchOver()) {
							int x = spiderMonkey.lastWinner;
							newGame();
							Round.begin(x == 0);
						} else {
							this.handleBack();
						}
					} else {
						if (Game.mode == 0) {
							// In mode 0 the match ends once either score reaches a majority of
							// matchFrames, which is matchFrames / 2 + 1. For example, with matchFrames 3 it
							// ends at 2 wins.
							if (!(this.scores[0] < this.matchFrames / 2 + 1 && this.scores[1] < this.matchFrames / 2 + 1)) {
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
			// Stats screen: fire after 1.0 leaves the screen.
			case 16:
				if ((greenFrog.keyState & 0x10) != 0 && gameState.stageTime > 65536) {
					this.handleBack();
				}
				break;
			// Toss notice: fire dismisses the message and goes to the turn start.
			case 18:
				if ((greenFrog.keyState & 0x10) != 0) {
					clearMessage();
					spiderMonkey.pendingNotice = false;
					setPhase(1);
				}
				break;
			default:
				break;
			}
		}

		// The simulation steps only while no fade is running.
		if (phase == 0) {
			gameState.step();
		}

		// The preview is recomputed each frame while aiming, until computePreview sets
		// followingCamera after a full trace.
		if ((phase == 0 || phase == 1) && !followingCamera
				&& !spiderMonkey.autoTurn && gameState.state >= 2 && gameState.state <= 4) {
			computePreview();
		}
	}


    /**
     * Reads /cameras.bin: a count, then for each camera type twelve ints (rows 0 to 3 of three
     * values) and a scale. Each of the 16 views is then copied from its type and, for some views,
     * mirrored.
     */
    private static void loadCameras() {
        InputStream cameraFile = GameEngine.instance.getClass().getResourceAsStream("/cameras.bin");
        DataInputStream cameraStream = new DataInputStream(cameraFile);

        try {
            // If a read throws, the IOException is swallowed and the remaining entries keep their
            // zero or null defaults.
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
                        // Only row 3's z, the camera height, is lowered by cushionMin.
                        if (j == 3 && k == 2)
                            cameraTransforms[i][j][k] -= cushionMin;
                    }
                // The scale after the matrix is kept per type in buffer.
                buffer[i] = cameraStream.readInt();
                // Image names follow the type index, e.g. type 2 gives "/cam_2" and
                // "/cam_2-cushion".
                cameraNames[i] = "/cam_" + i;
                cushionNames[i] = cameraNames[i] + "-cushion";
                backgroundImages[i] = "/bgc_" + i + "a.png";
                backgroundNames[i] = "/bg_" + i + "a.png";
            }
        } catch (IOException exception) {
        }
        try {
            cameraStream.close();
        } catch (IOException exception) {
        }
        // 16.16 fixed-point scaling of the per-camera factors
        buffer[0] = ((buffer[0] ^ alaskaJingle.parseFixed("1.32")) & 0x8000000) != 0
                ? -(int) ((long) -buffer[0] * alaskaJingle.parseFixed("1.32") >> 16)
                : (int) ((long) buffer[0] * alaskaJingle.parseFixed("1.32") >> 16);
        // Types 1 to 5 get factors 1.30 and 1.25; buffer[0..5] are indexed directly, so
        // cameras.bin must list at least six types.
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
        // Each view starts as a copy of its type's transform; e.g. view 6 is type 2, so it copies
        // the same transform as view 3 and is then mirrored below.
        for (int i = 0; i < cameraTypes.length; ++i) {
            Renderer3D.copyMatrix(cameraMatrices[i], cameraTransforms[cameraTypes[i]]);
            int[][] m = cameraMatrices[i];
            // Views 4, 6 and 7 are mirrored in y, views 8, 9, 10 and 12 are turned by flipXY,
            // views 11, 13, 14 and 16 are mirrored in x, and all others stay as copied.
            switch (i) {
                // Negating the y components of the axes alone would make a left-handed basis;
                // taking row 0 afresh as row 1 cross row 2 keeps the axes right-handed.
                case 4:
                case 6:
                case 7:
                case 19:
                    // Rows 1 and 2 are scaled by flipY before row 0 is derived from them.
                    // Reordering these steps would build row 0 from unscaled rows.
                    m[1][0] = ((m[1][0] ^ flipY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * flipY[0] >> 16)
                            : (int) ((long) m[1][0] * flipY[0] >> 16);
                    m[1][1] = ((m[1][1] ^ flipY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * flipY[1] >> 16)
                            : (int) ((long) m[1][1] * flipY[1] >> 16);
                    m[1][2] = ((m[1][2] ^ flipY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * flipY[2] >> 16)
                            : (int) ((long) m[1][2] * flipY[2] >> 16);
                    m[2][0] = ((m[2][0] ^ flipY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * flipY[0] >> 16)
                            : (int) ((long) m[2][0] * flipY[0] >> 16);
                    m[2][1] = ((m[2][1] ^ flipY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * flipY[1] >> 16)
                            : (int) ((long) m[2][1] * flipY[1] >> 16);
                    m[2][2] = ((m[2][2] ^ flipY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * flipY[2] >> 16)
                            : (int) ((long) m[2][2] * flipY[2] >> 16);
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
                    m[3][0] = ((m[3][0] ^ flipY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * flipY[0] >> 16)
                            : (int) ((long) m[3][0] * flipY[0] >> 16);
                    m[3][1] = ((m[3][1] ^ flipY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * flipY[1] >> 16)
                            : (int) ((long) m[3][1] * flipY[1] >> 16);
                    m[3][2] = ((m[3][2] ^ flipY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * flipY[2] >> 16)
                            : (int) ((long) m[3][2] * flipY[2] >> 16);
                    break;
                default:
                    break;
                // Negating x and y in every row is a half turn about the z axis, which keeps the
                // basis right-handed, so this group needs no rebuilt row.
                case 8:
                case 9:
                case 10:
                case 12:
                case 17:
                case 18:
                    // In this group all three axes and the position are scaled by flipXY, and
                    // nothing is rebuilt, unlike the flipX and flipY groups.
                    m[0][0] = ((m[0][0] ^ flipXY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][0] * flipXY[0] >> 16)
                            : (int) ((long) m[0][0] * flipXY[0] >> 16);
                    m[0][1] = ((m[0][1] ^ flipXY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][1] * flipXY[1] >> 16)
                            : (int) ((long) m[0][1] * flipXY[1] >> 16);
                    m[0][2] = ((m[0][2] ^ flipXY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[0][2] * flipXY[2] >> 16)
                            : (int) ((long) m[0][2] * flipXY[2] >> 16);
                    m[1][0] = ((m[1][0] ^ flipXY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * flipXY[0] >> 16)
                            : (int) ((long) m[1][0] * flipXY[0] >> 16);
                    m[1][1] = ((m[1][1] ^ flipXY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * flipXY[1] >> 16)
                            : (int) ((long) m[1][1] * flipXY[1] >> 16);
                    m[1][2] = ((m[1][2] ^ flipXY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * flipXY[2] >> 16)
                            : (int) ((long) m[1][2] * flipXY[2] >> 16);
                    m[2][0] = ((m[2][0] ^ flipXY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * flipXY[0] >> 16)
                            : (int) ((long) m[2][0] * flipXY[0] >> 16);
                    m[2][1] = ((m[2][1] ^ flipXY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * flipXY[1] >> 16)
                            : (int) ((long) m[2][1] * flipXY[1] >> 16);
                    m[2][2] = ((m[2][2] ^ flipXY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * flipXY[2] >> 16)
                            : (int) ((long) m[2][2] * flipXY[2] >> 16);
                    m[3][0] = ((m[3][0] ^ flipXY[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * flipXY[0] >> 16)
                            : (int) ((long) m[3][0] * flipXY[0] >> 16);
                    m[3][1] = ((m[3][1] ^ flipXY[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * flipXY[1] >> 16)
                            : (int) ((long) m[3][1] * flipXY[1] >> 16);
                    m[3][2] = ((m[3][2] ^ flipXY[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * flipXY[2] >> 16)
                            : (int) ((long) m[3][2] * flipXY[2] >> 16);
                    break;
                case 11:
                case 13:
                case 14:
                case 16:
                    // This group is the same as the flipY group but uses flipX: scale rows 1 and
                    // 2, derive row 0, then scale the position.
                    m[1][0] = ((m[1][0] ^ flipX[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][0] * flipX[0] >> 16)
                            : (int) ((long) m[1][0] * flipX[0] >> 16);
                    m[1][1] = ((m[1][1] ^ flipX[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][1] * flipX[1] >> 16)
                            : (int) ((long) m[1][1] * flipX[1] >> 16);
                    m[1][2] = ((m[1][2] ^ flipX[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[1][2] * flipX[2] >> 16)
                            : (int) ((long) m[1][2] * flipX[2] >> 16);
                    m[2][0] = ((m[2][0] ^ flipX[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][0] * flipX[0] >> 16)
                            : (int) ((long) m[2][0] * flipX[0] >> 16);
                    m[2][1] = ((m[2][1] ^ flipX[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][1] * flipX[1] >> 16)
                            : (int) ((long) m[2][1] * flipX[1] >> 16);
                    m[2][2] = ((m[2][2] ^ flipX[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[2][2] * flipX[2] >> 16)
                            : (int) ((long) m[2][2] * flipX[2] >> 16);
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
                    m[3][0] = ((m[3][0] ^ flipX[0]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][0] * flipX[0] >> 16)
                            : (int) ((long) m[3][0] * flipX[0] >> 16);
                    m[3][1] = ((m[3][1] ^ flipX[1]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][1] * flipX[1] >> 16)
                            : (int) ((long) m[3][1] * flipX[1] >> 16);
                    m[3][2] = ((m[3][2] ^ flipX[2]) & 0x8000000) != 0
                            ? -(int) ((long) -m[3][2] * flipX[2] >> 16)
                            : (int) ((long) m[3][2] * flipX[2] >> 16);
                    break;
            }
        }
    }


    /**
     * Builds the view for newCamera only when it differs from currentCamera: images, model matrix
     * from the axes and position, projection from the type's offsets and scale, then the look-at
     * transform.
     */
    private void selectCamera(int newCamera) {
        if (currentCamera != newCamera) {
            currentCamera = newCamera;
            loadCameraImages(newCamera);
            currentFrame = cameraMatrices[newCamera];
            int type = cameraTypes[newCamera];
            // buildFrame takes the position (row 3) and the three axes; buildProjection then uses
            // the type's parameters, so views of one type share the projection.
            Renderer3D.buildFrame(modelMatrix, currentFrame[3], currentFrame[0], currentFrame[1], currentFrame[2]);
            Renderer3D.buildProjection(cameraGrid, cameraOffsetX[type], cameraOffsetY[type], buffer[type], cushionMax);
            Renderer3D.lookAt(modelMatrix, cameraGrid, currentFrame[3]);
            // The top view takes row 1 as boardX and pans its viewport by baseY; the others take
            // row 2 and an unshifted viewport. boardY is always row 0.
            if (newCamera == 0) {
                capePetrel.normalize(boardX, currentFrame[1]);
                Renderer3D.setViewport(0, baseY, greenFrog.viewportWidth, greenFrog.viewportHeight);
            } else {
                capePetrel.normalize(boardX, currentFrame[2]);
                Renderer3D.setViewport(0, 0, greenFrog.viewportWidth, greenFrog.viewportHeight);
            }
            capePetrel.normalize(boardY, cameraMatrices[newCamera][0]);

            // Active balls are re-shaded for the new view through projectFace.
            for (int i = 0; i < spiderMonkey.count; ++i)
                if ((spiderMonkey.activeMask & 1 << i) != 0 && spiderMonkey.isActive())
                    projectFace(i);

        }
    }


    /**
     * Picks the active entry other than ballIndex that lies within about 45 degrees of direction
     * (or of its opposite when reverse is set) and has the smallest value returned by normalize.
     * If no entry qualifies, it returns ballIndex itself.
     */
    private static int findNearestBall(int ballIndex, int[] direction, boolean reverse) {
        // Starts at the largest int so any qualifying ball is closer.
        int nearestDistance = 0x7FFFFFFF;
        int nearestBall = ballIndex;
        for (int i = 0; i < spiderMonkey.count; ++i) {
            if ((spiderMonkey.activeMask & 1 << i) != 0 && i != ballIndex) {
                deltaBuffer[0] = spiderMonkey.positions[i][0] - spiderMonkey.positions[ballIndex][0];
                deltaBuffer[1] = spiderMonkey.positions[i][1] - spiderMonkey.positions[ballIndex][1];
                // The value normalize returns serves as the distance, and deltaBuffer becomes the
                // unit direction to ball i.
                int weight = capePetrel.normalize(deltaBuffer, deltaBuffer);
                int dot = (((deltaBuffer[0] ^ direction[0]) & 0x8000000) != 0
                        ? -(int) ((long) -deltaBuffer[0] * direction[0] >> 16)
                        : (int) ((long) deltaBuffer[0] * direction[0] >> 16))
                        + (((deltaBuffer[1] ^ direction[1]) & 0x8000000) != 0
                        ? -(int) ((long) -deltaBuffer[1] * direction[1] >> 16)
                        : (int) ((long) deltaBuffer[1] * direction[1] >> 16));
                // reverse searches the opposite way by negating the dot product.
                if (reverse)
                    dot = -dot;
                // 46341 is cos 45 degrees in 16.16, so only balls within 45 degrees of the
                // direction qualify.
                if (dot >= 46341 && weight < nearestDistance) {
                    nearestDistance = weight;
                    nearestBall = i;
                }
            }
        }
        return nearestBall;
    }


    /**
     * Gives the point offsets and unit axis cameraAxis that the top view follows. It aims from the
     * hit ball's preview start (basePos) toward its mid point (lookAtPosition), or falls back to
     * the cue ball path start (anchor).
     */
    private static void computeCameraOffset(int[] offsets, int[] cameraAxis) {
        cameraAxis[0] = lookAtPosition[0] - basePos[0];
        cameraAxis[1] = lookAtPosition[1] - basePos[1];
        capePetrel.normalize(cameraAxis, cameraAxis);
        // This is the cosine between the normalized look direction and aimDirection, in 16.16.
        int cos = (((cameraAxis[0] ^ aimDirection[0]) & 0x8000000) != 0
                ? -(int) ((long) -cameraAxis[0] * aimDirection[0] >> 16)
                : (int) ((long) cameraAxis[0] * aimDirection[0] >> 16))
                + (((cameraAxis[1] ^ aimDirection[1]) & 0x8000000) != 0
                ? -(int) ((long) -cameraAxis[1] * aimDirection[1] >> 16)
                : (int) ((long) cameraAxis[1] * aimDirection[1] >> 16));
        // 16384 is 0.25 in 16.16, about 75.5 degrees. The computed point is used only while the
        // look direction stays within that angle of aimDirection and chainLength is not the sentinel -1.
        // Otherwise the code falls back to the anchor.
        if (chainLength != -1 && cos > 16384)
            smoothBilledAni.cushionPoint(offsets, basePos, cameraAxis);
        else {
            // In the fallback the axis runs from ball 0 toward anchor, and the point is anchor
            // itself.
            cameraAxis[0] = anchor[0] - spiderMonkey.positions[0][0];
            cameraAxis[1] = anchor[1] - spiderMonkey.positions[0][1];
            capePetrel.normalize(cameraAxis, cameraAxis);
            offsets[0] = anchor[0];
            offsets[1] = anchor[1];
        }
    }


	/**
	 * Searches views arg0..arg1-1 for the one whose look point, half a table width along its row
	 * 2, lies within half the table width and height of the follow point, preferring the smallest
	 * dot product. Returns 0 when none qualifies, which the free view reads as keep the current
	 * view.
	 */
	private static int findBestIndexInRange(int arg0, int arg1) {
		int i1;
		// 65536 is 1.0, so any candidate whose dot product is below 1.0 can win.
		int j1 = 0x010000;
		int k1 = 0;
		
		// scratchA receives the follow point that the look points are compared against.
		computeCameraOffset(scratchA, scratchB);
		
		for (i1 = arg0; i1 < arg1; i1++) {
			capePetrel.normalize(cameraForward, cameraMatrices[i1][2]);
			// Views 1 and 8 are also rejected when their look point is more than 12.0 (786432)
			// away in x.
			if (i1 == 1 || i1 == 8) {
				lastScreenPos[0] = cameraMatrices[i1][3][0] + (((cameraForward[0] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cameraForward[0] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cameraForward[0] * (smoothBilledAni.width / 2) >> 16));
				lastScreenPos[1] = cameraMatrices[i1][3][1] + (((cameraForward[1] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cameraForward[1] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cameraForward[1] * (smoothBilledAni.width / 2) >> 16));
				if ((scratchA[0] - lastScreenPos[0] < 0 ? -(scratchA[0] - lastScreenPos[0]) : scratchA[0] - lastScreenPos[0]) > 786432)
					continue;
			} else {
				lastScreenPos[0] = cameraMatrices[i1][3][0] + (((cameraForward[0] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cameraForward[0] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cameraForward[0] * (smoothBilledAni.width / 2) >> 16));
				lastScreenPos[1] = cameraMatrices[i1][3][1] + (((cameraForward[1] ^ smoothBilledAni.width / 2) & 0x8000000) != 0
						? -(int) ((long) -cameraForward[1] * (smoothBilledAni.width / 2) >> 16)
						: (int) ((long) cameraForward[1] * (smoothBilledAni.width / 2) >> 16));
			}
			// scratchB becomes the unit direction from the hit ball's preview start to the look
			// point.
			scratchB[0] = lastScreenPos[0] - basePos[0];
			scratchB[1] = lastScreenPos[1] - basePos[1];
			capePetrel.normalize(scratchB, scratchB);
			// fixed-point dot product of the direction and the offset
			int i2 = (((scratchB[0] ^ cameraForward[0]) & 0x8000000) != 0
					? -(int) ((long) -scratchB[0] * cameraForward[0] >> 16)
					: (int) ((long) scratchB[0] * cameraForward[0] >> 16))
					+ (((scratchB[1] ^ cameraForward[1]) & 0x8000000) != 0
					? -(int) ((long) -scratchB[1] * cameraForward[1] >> 16)
					: (int) ((long) scratchB[1] * cameraForward[1] >> 16));
			// dx and dy are the look point's distance from the follow point on each axis.
			int dx = scratchA[0] - lastScreenPos[0] < 0 ? -(scratchA[0] - lastScreenPos[0]) : scratchA[0] - lastScreenPos[0];
			int dy = scratchA[1] - lastScreenPos[1] < 0 ? -(scratchA[1] - lastScreenPos[1]) : scratchA[1] - lastScreenPos[1];
			if (dx < (smoothBilledAni.width / 2) && dy < (smoothBilledAni.height / 2) && i2 < j1) {
				j1 = i2;
				k1 = i1;
			}
		}

		// k1 stays 0 when no view passed every test.
		return k1;
	}


	/**
	 * Returns the view in arg1..arg2-1 whose look point is nearest to arg0 by squared distance, or
	 * 0 for an empty range. startPhase passes ball 0 with range 1..14.
	 */
	private static int findNearestPointIndex(int[] arg0, int arg1, int arg2) {
		int i1 = 0x7fffffff;
		int j1 = 0;
		for (int i2 = arg1; i2 < arg2; i2++) {
			// lastScreenPos holds the view's unit row 2 for this candidate.
			capePetrel.normalize(lastScreenPos, cameraMatrices[i2][2]);
			// Views 1 and 8 look three quarters of size ahead; the others look a full width ahead.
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
			// dot of the difference with itself is the squared distance, so no square root is
			// needed for comparing.
			int j2 = capePetrel.dot(deltaBuffer, deltaBuffer);
			if (j2 < i1) {
				i1 = j2;
				j1 = i2;
			}
		}
		return j1;
	}


	/**
	 * Draws the black side borders and grey lines of a meter, then the top and bottom bars, using
	 * frame 1 while key bit 1 (top) or bit 8 (bottom) is held.
	 */
	private static void drawMeterFrame(Graphics arg0, redheadDuck bar) {
		// When gullBilledTern.clipDirty is set, the clip is widened to the whole screen and the
		// flag cleared, so the fills below are not cut by an earlier narrower clip.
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
		banners[0].drawFrame(arg0, (keyState & 1) != 0 ? 1 : 0, bar.x - 3, bar.y - banners[0].frameHeight(0));
		banners[1].drawFrame(arg0, (keyState & 8) != 0 ? 1 : 0, bar.x - 3, bar.y + bar.height);
	}


	/**
	 * Draws the 28-row power meter sliding in from the left with animScale, lighting rows from the
	 * bottom up to shotPower.
	 */
	private void drawPowerMeter(Graphics arg0) {
		// interpolate moves x from off-screen (-width) to scaleX(4) as animScale goes from 0 to
		// 1.0.
		powerMeter.x = (short) interpolate(animScale, -powerMeter.width, scaleX(4));
		powerMeter.width = (short) (banners[0].frameWidth(0) - 6);
		drawMeterFrame(arg0, powerMeter);
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		// Maps shotPower onto 0 to 28 lit rows, where 64 adds a small rounding bias before the
		// 16.16 value is truncated. It is clamped because shotPower may fall outside 0 to 1.0.
		int v = snapToFraction(shotPower, 28) * 28 + 64;
		v = v < 0 ? -(-v >> 16) : v >> 16;
		if (v < 0)
			v = 0;
		else if (v > 28)
			v = 28;
		// Example: shotPower 32768 snaps to 14/28, and 14 * 65536 + 64 shifted right by 16 lights
		// 14 rows.
		for (int i = 0; i < 28; i++) {
			// j runs 0..65536 over the rows: row 0 gives 0 and row 27 gives 65536, driving the
			// colour blends.
			int j = (int) (((long) (i << 16) << 16) / (27 << 16));
			int i1;
			int j1;
			// Lit rows blend outline and fill colours with j, and the fill uses a different far
			// colour for the lower half (j below 0.5).
			if (i < v) {
				i1 = retriever.blendColor(j, 707, 49980);
				if (j < 0x008000)
					j1 = retriever.blendColor(j * 2, 4337151, 3014653);
				else
					j1 = retriever.blendColor(j * 2, 3014504, 3014653);
			} else {
				// Unlit rows use fixed dark greys.
				j1 = 0x3f3f3f;
				i1 = 0x1F1F1F;
			}
			retriever.setColor(arg0, i1);
			// Row i is drawn at y + (27 - i) rows, so row 0 sits at the bottom.
			arg0.drawRect(powerMeter.x, powerMeter.y + (28 - i - 1) * powerRowHeight, powerMeter.width - 1, powerRowHeight);
			retriever.setColor(arg0, j1);
			arg0.fillRect(powerMeter.x + 1, powerMeter.y + (28 - i - 1) * powerRowHeight + 1, powerMeter.width - 2, powerRowHeight - 1);
		}
	}


	/**
	 * Draws the spin pad: a diamond of cells (7, 5, 3 and 1 wide) over ballSpinSprite, with the
	 * cell for aimX and count lit.
	 */
	private void drawPadGrid(Graphics arg0) {
		// Cell size is a seventh of the sprite width; j and k are the left and top of the centre
		// cell.
		int i = ballSpinSprite.frameWidth(0) / 7;
		int j = ballSpinSprite.frameWidth(0) - i >> 1;
		int k = ballSpinSprite.frameHeight(0) - i >> 1;

		int xOffset = 0;
		// In the listed state combinations the pad slides in from the left with animScale; it is
		// always shifted 20 pixels right.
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

		// Example: aimX 2/3 (43690) snaps to itself, and times 4 shifted right by 16 gives column
		// 2; 1.0 gives 4, clamped to 3.
		int currentCol = snapToFraction(aimX, 3) * 4;
		currentCol = currentCol < 0 ? -(-currentCol >> 16) : currentCol >> 16;
		// count is negated so positive spin lights upper rows.
		int currentRow = -snapToFraction(count, 3) * 4;
		currentRow = currentRow < 0 ? -(-currentRow >> 16) : currentRow >> 16;
		if (currentCol < -3)
			currentCol = -3;
		else if (currentCol > 3)
			currentCol = 3;
		if (currentRow < -3)
			currentRow = -3;
		else if (currentRow > 3)
			currentRow = 3;
		// Row r has 7 - 2|r| cells, so rows -3..3 hold 1, 3, 5, 7, 5, 3, 1 cells.
		for (int row = -3; row < 4; row++)
			for (int col = 0; col < 7 - (row < 0 ? -row : row) * 2; col++) {
				// Cell col of row r sits col - (3 - |r|) cells from the centre column, centring
				// each row.
				int dX = j + col * i - i * (3 - (row < 0 ? -row : row)) + xOffset;
				int dY = k + row * i;

				retriever.setColor(arg0, currentCol == col - (3 - (row < 0 ? -row : row)) && currentRow == row ? 0x00FF00 : 0x5F5F5F);
				arg0.fillRect(dX, dY, i, i);
				retriever.setColor(arg0, 0x000000);
				arg0.drawRect(dX, dY, i, i);
			}
	}


	/**
	 * Linear blend from arg1 to arg2 by arg0 in 16.16, with arg0 clamped to 0..1.0. Example: arg0
	 * 32768, arg1 -40, arg2 8 gives -40 + 24 = -16.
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


	/**
	 * Draws the four-segment aim speed meter, sliding in with animScale or, in top view at the
	 * slowest speed, with the pan offset.
	 */
	private void drawAimSpeedMeter(Graphics arg0) {
		int i = animScale;
		// At the slowest aim speed (aimSpeed 0), the slide follows |baseY + elapsedB| as a 16.16
		// fraction of the meter height. It never gets ahead of animScale.
		if (aimSpeed == 0) {
			i = baseY + elapsedB < 0 ? -(baseY + elapsedB) : baseY + elapsedB;
			i = (i < 0 ? -(-i << 16) : i << 16) / aimSpeedMeter.height;
			if (i > animScale)
				i = animScale;
		}
		// x slides from off-screen to scaleX(4) by the chosen progress.
		aimSpeedMeter.x = (short) interpolate(i, -aimSpeedMeter.width, scaleX(4));
		aimSpeedMeter.width = (short) (banners[0].frameWidth(0) - 6);
		drawMeterFrame(arg0, aimSpeedMeter);
		// While Game.unlocked and the state timer is below 5.0 (0x50000), a yellow outline blinks
		// around the meter.
		if (blinkOn && Game.unlocked && phase == 0 && gameState.stateTimer < 0x50000) {
			retriever.setColor(arg0, 0xffff00);
			arg0.drawRect(aimSpeedMeter.x - scaleX(3), aimSpeedMeter.y - scaleY(8), aimSpeedMeter.width + scaleX(6), aimSpeedMeter.height + scaleY(16));
		}
		// aimSpeed + 1 segments are lit, one for each aim speed.
		int j = aimSpeed + 1;
		if (gullBilledTern.clipDirty) {
			arg0.setClip(0, 0, halfWidth * 2, halfHeight * 2);
			gullBilledTern.clipDirty = false;
		}
		// Example: aimSpeed 2 lights segments 0 to 2 in their own colours, and segment 3 is grey.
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
			arg0.drawRect(aimSpeedMeter.x, aimSpeedMeter.y + (4 - k - 1) * speedRowHeight, aimSpeedMeter.width - 1, speedRowHeight);
			retriever.setColor(arg0, i1);
			arg0.fillRect(aimSpeedMeter.x + 1, aimSpeedMeter.y + (4 - k - 1) * speedRowHeight + 1, aimSpeedMeter.width - 2, speedRowHeight - 1);
		}
	}


	/**
	 * Draws arg1 milliseconds as minutes and two-digit seconds right of the spin pad, unless the
	 * timer is hidden. Example: 125000 shows 2:05.
	 */
	private static void drawTimer(Graphics arg0, int arg1) {
		if (!spiderMonkey.timerHidden) {
			int i = arg1 / 1000 % 60;
			int j = arg1 / 60000;
			String s = new StringBuffer().append("").append(j).append(":").append(GameEngine.formatNumber(i, 2, '0')).toString();
			font.drawString(arg0, s, ballSpinSprite.frameWidth(0), 0, textClip);
		}
	}


	/**
	 * Fills a triangle with col and outlines it in black.
	 */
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
	 * Sets hintText for the current subState; any other subState sets it to null, which hides the
	 * hint.
	 */
	private static void buildHintText() {
		switch (gameState.subState) {
			case 2 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(164)).append("").toString();
				break;
			case 3 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(165)).append("").toString();
				break;
			case 4 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(166)).append("").toString();
				break;
			case 8 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(169)).append("").toString();
				break;
			case 9 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(170)).append("").toString();
				break;
			case 10 :
				hintText = new StringBuffer()
						.append("").append(Localization.get(171)).append("").toString();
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


	/**
	 * Draws hintText centred, sliding down from above by animScale.
	 */
	private static void drawHint(Graphics arg0) {
		if (hintText != null) {
			short textHeight = font.lineHeight();
			int i = animScale;
			if (gameState.subState >= 2 && gameState.subState <= 4) {
				// For subStates 2 to 4 the hint slides back out after the timer passes 3.0; e.g.
				// at 3.5, i is 0.5 and hintX lies halfway between -h and h.
				i = gameState.stateTimer > 0x30000 ? 0x10000 - (gameState.stateTimer - 0x30000) : 0x10000;
				if (i < 0)
					i = 0;
				else if (i > 0x10000)
					i = 0x10000;
				if (i > animScale)
					i = animScale;
			}
			hintX = interpolate(i, -textHeight, textHeight);
			drawCenteredText(arg0, font, hintText, hintX);
		}
	}

	
	/**
	 * Builds the foul message: a heading with "!", a reason per foulKind, then a line with the
	 * opponent's name and the foul points, or a fixed line in gameMode 2.
	 */
	private static String buildStatusText() {
		statusText = new StringBuffer()
				.append("").append(Localization.get(183)).append("").append("!\n").toString();
		// Kinds 1 and 9 replace the heading; kinds 2, 3, 4 and 8 add to it; other kinds keep the
		// heading alone.
		switch (spiderMonkey.foulKind) {
			case 1 :
				statusText = new StringBuffer()
						.append("")
						.append(Localization.get(185)).append("").toString();
				break;
			case 2 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(Localization.get(186)).append("").toString();
				break;
			case 3 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(Localization.get(189)).append("").toString();
				break;
			case 4 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(Localization.get(188)).append("").toString();
				break;
			case 8 :
				statusText = new StringBuffer().append(statusText)
						.append("")
						.append(Localization.get(190)).append("").toString();
				break;
			case 9 :
				statusText = new StringBuffer()
						.append("")
						.append(Localization.get(187)).append("").toString();
				break;
		}
		statusText = new StringBuffer().append(statusText)
				.append("\n").toString();
		// Example outside gameMode 2: opponent "P2" with 4 foul points ends the text with "P2 +4".
		if (spiderMonkey.gameMode == 2) {
			statusText = new StringBuffer().append(statusText)
					.append("").append(Localization.get(193)).append("").toString();
		} else {
			statusText = new StringBuffer()
					.append(statusText).append(playerNames[1 - spiderMonkey.currentPlayer])
					.append(" +").append(spiderMonkey.foulPoints).toString();
		}
		return statusText;
	}


	/**
	 * Builds the shot result text: fixed texts for results -8 and -5, the player's name with
	 * points for -3..0, and an empty string for any other result.
	 */
	private static String buildScoreText() {
		lastBanner = "";
		switch (spiderMonkey.shotResult) {
			case -8 :
				lastBanner = new StringBuffer().append(lastBanner)
						.append("").append(Localization.get(194)).append("").toString();
				break;
			case -5 :
				lastBanner = new StringBuffer().append(lastBanner)
						.append("").append(Localization.get(192)).append("").toString();
				break;
			case -3 :
			case -2 :
			case -1 :
			case 0 :
				if (spiderMonkey.pointsScored > 0)
					lastBanner += new StringBuffer()
							.append(playerNames[spiderMonkey.currentPlayer])
							.append(": ").append(spiderMonkey.pointsScored)
							.toString();
				else
					lastBanner += new StringBuffer()
							.append(playerNames[spiderMonkey.currentPlayer]).append(": ")
							.append("").append(Localization.get(191)).append("")
							.toString();
				break;
		}
		return lastBanner;
	}


	/**
	 * Paints the overlay for gameState.screen: ball markers, meters and pad, prompts, result and
	 * stats, rings and arrows, then the message panel, ball label and help panel.
	 */
	private void paintStateOverlay(Graphics graphics) {
		int titleY = MenuBase.titleFont.getHeight() * 5;
		short lineH = font.getHeight();
		// The ring around spiderMonkey.markerIndex shows only on the aiming screens 2 to 4.
		if (spiderMonkey.isMarkerVisible()) {
			switch (gameState.screen) {
				case 2:
				case 3:
				case 4:
					drawMarker(graphics, spiderMonkey.markerIndex);
					break;
			}
		}
		// The ring around the target ball shows on screens 1 to 6 while targetIndex is 0 or more.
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
			// Screen 0: the dialog is placed right below the message panel and ends at lineY; its
			// prompt blinks with blinkOn.
			case 0:
				if (Game.mode == 1) {
					drawSoftKeys(graphics);
				}
				dialogScreen.bounds.y = (short) (messagePanel.bounds.y + messagePanel.bounds.height);
				dialogScreen.bounds.height = (short) (lineY - dialogScreen.bounds.y);
				dialogScreen.paint(graphics);
				if (blinkOn) {
					short textW = MenuBase.titleFont.stringWidth(new StringBuffer().append("").append(Localization.get(114)).append("").toString());
					MenuBase.titleFont.drawString(graphics, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), (greenFrog.screenWidth - textW) / 2, lineY + lineH, greenFrog.screenClip);
				}
				break;
			// Screen 1: turn start texts, the player's portrait and name, and a miss, scratch or
			// foul notice above the prompt line.
			case 1: {
				if (!spiderMonkey.placingBall) {
					if (spiderMonkey.gameType == 2 && spiderMonkey.hintCount != 0) {
						drawCenteredText(graphics, font, new StringBuffer().append("").append(Localization.get(195)).append("").toString(), greenFrog.screenHeight - lineH * 5);
					}
				} else {
					drawCenteredText(graphics, font, new StringBuffer().append("").append(Localization.get(180)).append("").toString(), titleY + lineH);
					drawCenteredText(graphics, font, new StringBuffer().append("").append(Localization.get(181)).append("").toString(), titleY + lineH * 2);
				}
				// The portrait shows for player 0 or when matchMode is 0.
				if (spiderMonkey.currentPlayer == 0 || spiderMonkey.matchMode == 0) {
					int iconX = greenFrog.screenWidth - PlayerSelectScreen.portraitSprite.getWidth(0) >> 1;
					int iconY = (greenFrog.screenHeight - PlayerSelectScreen.portraitSprite.getHeight(0) >> 1) - lineH;
					FramedSprite.drawFramed(graphics, PlayerSelectScreen.portraitSprite, 0, iconX, iconY, null);
					drawCenteredText(graphics, MenuBase.titleFont, playerNames[spiderMonkey.currentPlayer], iconY + PlayerSelectScreen.portraitSprite.getHeight(0) + 4);
				}
				int baseY = lineY - lineH * 2;
				if (spiderMonkey.missed) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(176)).append("").toString(), baseY);
				} else if (spiderMonkey.scratched) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(112)).append("").toString(), baseY);
				} else if (spiderMonkey.fouled) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(177)).append("").toString(), baseY);
				}
				// During the first half of a fade-in (animTime up to 8192) the prompts below are
				// held back.
				if (animTime <= 8192 && phase != 0 && phase != 2) {
					break;
				}
				if (spiderMonkey.placingBall) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(113)).append("").toString(), lineY);
					break;
				}
				if (phase == 0) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), lineY);
				}
				break;
			}
			// Screens 2 to 4 show the aim speed meter, the spin pad, or the pad with the power
			// meter.
			case 2:
				drawAimSpeedMeter(graphics);
				break;
			case 3:
				drawPadGrid(graphics);
				break;
			case 4:
				drawPadGrid(graphics);
				drawPowerMeter(graphics);
				break;
			// Screen 6: Game.mode 3 shows only the prompt; otherwise soft keys and, after 1.25
			// (65536 + 16384), a placement or continue prompt.
			case 6:
				if (Game.mode == 3) {
					if (phase == 0) {
						drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), lineY);
					}
				} else {
					drawSoftKeys(graphics);
					if (spiderMonkey.gameType == 0 && phase == 0 && gameState.timer > (1 << 16) + (1 << 14)) {
						if (spiderMonkey.gameType == 0 && spiderMonkey.placingBall && !spiderMonkey.shotInProgress && !spiderMonkey.turnOver && Game.mode != 3) {
							drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(113)).append("").toString(), lineY);
						} else {
							drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), lineY);
						}
					}
				}
				break;
			case 8: {
				int color = blinkOn ? 0x00ffff00 : 0x00bfbf00;
				if (viewMode == 0 || viewMode == 1) {
					// viewMode selects which arrows show: 0 and 1 the downward one, 1 and 2 the
					// upward and the two side ones.
					int pos1 = interpolate(animScale, greenFrog.screenHeight, Game.barTop - cellSize);
					drawTriangle(graphics, greenFrog.screenWidth / 2 - cellSize / 2, pos1, greenFrog.screenWidth / 2 + cellSize / 2, pos1, greenFrog.screenWidth / 2, pos1 + cellSize, color);
				}
				if (viewMode == 1 || viewMode == 2) {
					int pos1 = interpolate(animScale, -cellSize, 0);
					drawTriangle(graphics, greenFrog.screenWidth / 2 - cellSize / 2, pos1 + cellSize, greenFrog.screenWidth / 2 + cellSize / 2, pos1 + cellSize, greenFrog.screenWidth / 2, pos1, color);
				}
				if (viewMode == 1 || viewMode == 2) {
					int pos1 = interpolate(animScale, -cellSize, 0);
					int pos2 = interpolate(animScale, greenFrog.screenWidth + cellSize, greenFrog.screenWidth);
					drawTriangle(graphics, pos1 + cellSize, greenFrog.screenHeight / 2 - cellSize / 2, pos1 + cellSize, greenFrog.screenHeight / 2 + cellSize / 2, pos1, greenFrog.screenHeight / 2, color);
					drawTriangle(graphics, pos2 - cellSize, greenFrog.screenHeight / 2 - cellSize / 2, pos2 - cellSize, greenFrog.screenHeight / 2 + cellSize / 2, pos2, greenFrog.screenHeight / 2, color);
				}
				break;
			}
			// Screens 9 and 10 ring the active ball at two and one and a half ball radii.
			case 9:
				drawCircle(graphics, spiderMonkey.ballCoords[activeIndex][0], spiderMonkey.ballCoords[activeIndex][1], smoothBilledAni.ballRadius, smoothBilledAni.ballRadius * 2, 0);
				break;
			case 10:
				drawCircle(graphics, spiderMonkey.ballCoords[activeIndex][0], spiderMonkey.ballCoords[activeIndex][1], smoothBilledAni.ballRadius, smoothBilledAni.ballRadius * 3 / 2, 0);
				break;
			// Screen 12: the result panel appears after 0.5 and the prompt after 1.0.
			case 12:
				if (gameState.timer > (1 << 15)) {
					resultPanel.paint(graphics);
					if (gameState.timer > (1 << 16)) {
						drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), lineY);
					}
				}
				break;
			case 13: {
				angle += GameEngine.frameCost;
				if (angle > (1 << 16)) {
					angle = 0;
				}
				int angleFrac = (int) (((long) angle << 16) / (1 << 16));
				// angle is 16.16 fixed point, wrapping to 0 once past 1<<16, so angleFrac runs
				// 0..65536 and offsetX grows from ballRadius to twice ballRadius each cycle.
				// The sign test picks a multiply that rounds toward zero instead of down, so a
				// negative product is not pulled one pixel further out.
				int offsetX = smoothBilledAni.ballRadius + (((smoothBilledAni.ballRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.ballRadius * angleFrac >> 16) : (int) ((long) smoothBilledAni.ballRadius * angleFrac >> 16));
				if (spiderMonkey.highlightedBall != -1) {
					drawCircle(graphics, spiderMonkey.ballCoords[spiderMonkey.highlightedBall][0], spiderMonkey.ballCoords[spiderMonkey.highlightedBall][1], smoothBilledAni.ballRadius, offsetX, 0);
				}
				break;
			}
			case 14: {
				angle += GameEngine.frameCost;
				if (angle > (1 << 16)) {
					angle = 0;
				}
				int angleFrac = (int) (((long) angle << 16) / (1 << 16));
				int offsetX = smoothBilledAni.ballRadius + (((smoothBilledAni.ballRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.ballRadius * angleFrac >> 16) : (int) ((long) smoothBilledAni.ballRadius * angleFrac >> 16));
				// offsetY uses the same product without the ballRadius base, giving a second
				// ring that grows from 0 to ballRadius while the first grows from ballRadius
				// to twice that; with radius 20 and angleFrac 32768 the two rings sit at 30 and
				// 10.
				int offsetY = (((smoothBilledAni.ballRadius ^ angleFrac) & 0x8000000) != 0 ? -(int) ((long) -smoothBilledAni.ballRadius * angleFrac >> 16) : (int) ((long) smoothBilledAni.ballRadius * angleFrac >> 16));
				if (spiderMonkey.highlightedPocketSlot != -1) {
					drawCircle(graphics, smoothBilledAni.pocketPoints[spiderMonkey.highlightedPocketSlot][0], smoothBilledAni.pocketPoints[spiderMonkey.highlightedPocketSlot][1], smoothBilledAni.ballRadius, offsetX, 0);
					drawCircle(graphics, smoothBilledAni.pocketPoints[spiderMonkey.highlightedPocketSlot][0], smoothBilledAni.pocketPoints[spiderMonkey.highlightedPocketSlot][1], smoothBilledAni.ballRadius, offsetY, 0);
				}
				break;
			}
			// Screen 15 also moves on by itself to nextState after 5.0, from within painting.
			case 15:
				drawSoftKeys(graphics);
				if (gameState.timer > (1 << 16) * 5) {
					clearMessage();
					setPhase(nextState);
				}
				break;
			// Screen 16 reveals a stat every sixth of 1.0 (10922): its title and value, two lines
			// per shown row.
			case 16: {
				int slot = 1;
				int lastSlot = 0;
				for (int row = 0; row < 6; row++) {
					if (row != 3 && row != 4) {
						int value = getScore(1, row);
						int isPercent = 0;
						// Row 1 is shown as a percentage of row 0; e.g. 7 of 20 gives 35%, and a
						// zero value gives 0%.
						if (row == 1) {
							value = (value > 0 ? value * 100 / getScore(1, 0) : 0);
							isPercent = 1;
						}
						if (gameState.timer > row * 10922) {
							drawCenteredText(graphics, font, getStatKey(row), titleY + lineH * slot++);
							drawCenteredText(graphics, font, new StringBuffer().append("").append(value).append(isPercent != 0 ? "%" : "").toString(), titleY + lineH * slot++);
						}
					}
				}
				if (gameState.timer > (1 << 16)) {
					drawCenteredText(graphics, MenuBase.titleFont, new StringBuffer().append("").append(Localization.get(114)).append("").toString(), lineY);
				}
				break;
			}
			case 17:
				drawSoftKeys(graphics);
				break;
			case 18:
				drawSoftKeys(graphics);
				break;
		}
		// The message panel, ball label and help panel are painted last, over all screen overlays.
		drawMessagePanel(graphics);
		if (spiderMonkey.gameType == 0 || spiderMonkey.gameType == 2) {
			drawBallLabel(graphics);
		}
		// The help panel appears while Game.unlocked, in a help state, for the first 5.0 of a
		// state and with no menu open.
		if (Game.unlocked && hasHelpText() && phase == 0 && gameState.timer < (1 << 16) * 5 && resultPanel != null && !finished) {
			resultPanel.paint(graphics);
		}
	}


	// Puts the sliding ball label back to its fully extended position.
	private static void resetLabelScroll() {
		waitTicks = 0;
		scrollPos = maxWidth < 0 ? -(-maxWidth << 16) : maxWidth << 16;
		lastItem = -1;
	}


	// Draws the target ball icon and its caption, which slides out after a short wait.
	private static void drawBallLabel(Graphics graphics) {
		// Shown when not in autoPlay, on screens 1 to 5 or 10, and while selectedSlot is not 6.
		if (!autoPlay && gameState.screen != 0 && (gameState.screen < 6 || gameState.screen == 10) && selectedSlot != 6) {
			int flags = gameState.getFlags();
			// marker is 1 on the aiming screens when the preview hit ball is not among the flagged
			// balls to play; the icon then blinks "!".
			int marker = gameState.screen >= 2 && gameState.screen <= 4 && chainLength != -1 && (flags & (1 << chainLength)) == 0 ? 1 : 0;
			// trackIndex is the first flagged ball, -1 for none.
			int trackIndex = alaskaJingle.firstSetBit(flags, -1);
			// Without a marker, the preview hit ball is passed on as pendingIndex for free-ball
			// nomination.
			if (marker == 0) {
				pendingIndex = chainLength;
			}
			// pendingIndex is still updated for other game types, but the label is drawn only for
			// types 0 and 2.
			if (spiderMonkey.gameType != 0 && spiderMonkey.gameType != 2) {
				return;
			}
			int iconSize = ballSprites[0].baseSize * 4 / 7;
			short labelW;
			// The slide width is the caption plus a shrunken icon, widened to the value label if
			// that is wider.
			maxWidth = (labelW = MenuBase.smallFont.stringWidth(new StringBuffer().append("").append(Localization.get(115)).append("").toString())) + ballSprites[0].getWidth(iconSize);
			String label = "";
			if (spiderMonkey.scratched) {
				label = new StringBuffer().append("").append(Localization.get(112)).append("").toString();
			} else if (spiderMonkey.anyColourOn) {
				label = new StringBuffer().append("").append(Localization.get(116)).append("").toString();
			} else if (trackIndex != -1 && (spiderMonkey.freeBallMask & (1 << trackIndex)) != 0) {
				label = new StringBuffer().append("").append(Localization.get(117)).append("").toString();
			} else if (trackIndex != -1) {
				label = getLabel(spiderMonkey.ballSpriteIndex(trackIndex));
			}
			short valueW;
			// The value label: scratch text, any-colour text, free-ball text or the ball's name,
			// in that order of priority.
			if ((valueW = MenuBase.smallFont.stringWidth(label)) > maxWidth) {
				maxWidth = valueW;
			}

			// Only while no fade runs does the label time advance; a changed target or a marker
			// restarts the wait.
			if (phase == 0) {
				if (trackIndex != lastItem || marker != 0) {
					waitTicks = 0;
					lastItem = trackIndex;
				}
				waitTicks += GameEngine.frameCost;
				// After waiting 2.0 the label slides out at maxWidth * frameCost * 2 per frame,
				// otherwise it slides back in. Example: maxWidth 60 and frameCost 1638 move
				// 196560, about 3 pixels.
				if (waitTicks > (1 << 17) && (scrollPos < (maxWidth << 16))) {
					scrollPos += maxWidth * GameEngine.frameCost * 2;
				}
				if (waitTicks < (1 << 17) && scrollPos > 0) {
					scrollPos -= (maxWidth * GameEngine.frameCost * 2);
				}
				scrollPos = (scrollPos < 0 ? 0 : (scrollPos > maxWidth << 16 ? (maxWidth << 16) : scrollPos));
			}

			// scrollPx pushes the whole label right, off-screen as it grows.
			int scrollPx = (scrollPos < 0 ? -(-scrollPos >> 16) : scrollPos >> 16);
			short rowH = font.getHeight();
			int rowX = greenFrog.screenWidth - ballSprites[0].getWidth(iconSize);
			if (trackIndex != -1) {
				int spriteId = spiderMonkey.ballSpriteIndex(trackIndex);
				// With any colour on, the icon cycles colours 1..6 each half unit of timer; e.g.
				// timer 1.6 gives tick 3 and colour index 4.
				if (spiderMonkey.anyColourOn) {
					int tick;
					spriteId = spiderMonkey.ballSpriteIndex(1 + (((tick = (int) (((long) gameState.timer << 16) / (1 << 15))) < 0 ? -(-tick >> 16) : tick >> 16) % 6));
				}
				ballSprites[spriteId].draw(graphics, iconSize, scrollPx + rowX, (rowH - ballSprites[spriteId].getHeight(iconSize)) / 2);
			}
			MenuBase.smallFont.drawString(graphics, new StringBuffer().append("").append(Localization.get(115)).append("").toString(), scrollPx + rowX - labelW, 0, greenFrog.screenClip);
			short labelRight = MenuBase.smallFont.stringWidth(label);
			MenuBase.smallFont.drawString(graphics, label, scrollPx + greenFrog.screenWidth - labelRight, rowH, greenFrog.screenClip);
			// With blinkOn, "?" is drawn when no ball is flagged and "!" when marker is set.
			if (blinkOn) {
				if (trackIndex == -1) {
					short qW = MenuBase.smallFont.stringWidth("?");
					MenuBase.smallFont.drawString(graphics, "?", scrollPx + rowX + (ballSprites[0].getWidth(iconSize) >> 1) - (qW >> 1), 0, greenFrog.screenClip);
					return;
				}
				if (marker != 0) {
					short qW = font.stringWidth("!");
					font.drawString(graphics, "!", scrollPx + rowX + (ballSprites[0].getWidth(iconSize) >> 1) - (qW >> 1), 0, greenFrog.screenClip);
				}
			}
		}
	}


	/**
	 * Sets both player names from matchMode, Game.mode and the chosen characters, then caches
	 * their widths.
	 */
	private static void updatePlayerNames() {
		if (spiderMonkey.matchMode == 0) {
			playerNames[0] = getHintText(0);
		} else {
			playerNames[0] = PlayerSelectScreen.PLAYER_SHORT_NAMES[spiderMonkey.playerCharacter];
		}
		if (spiderMonkey.matchMode == 1) {
			if (Game.mode == 3) {
				playerNames[1] = new StringBuffer().append("").append(Localization.get(158)).append("").toString();
			} else if (Game.mode == 1) {
				playerNames[1] = new StringBuffer().append("").append(Localization.get(155)).append("").toString();
			} else {
				playerNames[1] = PlayerSelectScreen.PLAYER_SHORT_NAMES[spiderMonkey.opponentCharacter];
			}
		} else if (spiderMonkey.matchMode == 0 && Game.pendingAction == 0) {
			if (spiderMonkey.gameType == 1) {
				playerNames[1] = "PRACTICE";
			} else {
				playerNames[1] = getHintText(1);
			}
		}
		// Widths are measured in the small font that drawScoreBar uses.
		labelWidths[0] = MenuBase.smallFont.stringWidth(playerNames[0]);
		labelWidths[1] = MenuBase.smallFont.stringWidth(playerNames[1]);
	}


	/**
	 * Puts a fixed label in slot 0 and subtitle in slot 1, caching both widths.
	 */
	public static void setNameLabels(String subtitle) {
		playerNames[0] = new StringBuffer().append("").append(Localization.get(158)).append("").toString();
		labelWidths[0] = MenuBase.smallFont.stringWidth(playerNames[0]);
		playerNames[1] = subtitle;
		labelWidths[1] = MenuBase.smallFont.stringWidth(playerNames[1]);
	}


	/**
	 * Refreshes the point texts and the frames text from spiderMonkey.playerScores, scores and
	 * matchFrames.
	 */
	public static void updateScoreTexts() {
		valueTexts[0] = new StringBuffer().append("").append(spiderMonkey.playerScores[0]).toString();
		valueTexts[1] = new StringBuffer().append("").append(spiderMonkey.playerScores[1]).toString();
		// Text is score 0, matchFrames in brackets, then score 1, e.g. "3 (5) 2".
		scoreText = new StringBuffer().append("").append(scores[0]).append(" (").append(matchFrames).append(") ").append(scores[1]).toString();
	}


	/**
	 * Draws the score bar inside Game.barSprite: names right-aligned to scale(80), points
	 * right-aligned to scale(98), mirrored for side 1, the frames text centred, and the turn
	 * arrow.
	 */
	private static void drawScoreBar(Graphics graphics) {
		short lineH = MenuBase.smallFont.getHeight();
		// rowY centres a text line and rowY2 centres the arrow in the bar.
		int rowY = Game.barTop + (Game.barSprite.getHeight(0) - lineH) / 2;
		int rowY2 = Game.barTop + (Game.barSprite.getHeight(0) - turnArrowSprite.getHeight(0)) / 2;
		int flag = (spiderMonkey.currentPlayer == 0) ? 1 : 0;
		short p1W = MenuBase.smallFont.stringWidth(playerNames[0]);
		// Name 0 ends at scale(80) from the left; name 1 starts scale(80) from the right.
		textBox.x = (short) (greenFrog.scale(80) - p1W);
		textBox.y = (short) rowY;
		textBox.width = (short) p1W;
		textBox.height = (short) lineH;
		MenuBase.smallFont.drawString(graphics, playerNames[0], textBox.x, textBox.y, textBox);
		// gameType 2 shows only side 0 and no frames text.
		if (spiderMonkey.gameType != 2) {
			short p2W = MenuBase.smallFont.stringWidth(playerNames[1]);
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(80));
			textBox.y = (short) rowY;
			textBox.width = (short) p2W;
			textBox.height = (short) lineH;
			MenuBase.smallFont.drawString(graphics, playerNames[1], textBox.x, textBox.y, textBox);
		}
		short scoreW = MenuBase.smallFont.stringWidth(valueTexts[0]);
		textBox.x = (short) (greenFrog.scale(98) - scoreW);
		textBox.y = (short) rowY;
		textBox.width = (short) scoreW;
		textBox.height = (short) lineH;
		MenuBase.smallFont.drawString(graphics, valueTexts[0], textBox.x, textBox.y, textBox);
		if (spiderMonkey.gameType != 2) {
			short valueW = MenuBase.smallFont.stringWidth(valueTexts[1]);
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(98));
			textBox.y = (short) rowY;
			textBox.width = (short) valueW;
			textBox.height = (short) lineH;
			MenuBase.smallFont.drawString(graphics, valueTexts[1], textBox.x, textBox.y, textBox);
		}
		if (spiderMonkey.gameType != 2) {
			short totalW = MenuBase.smallFont.stringWidth(scoreText);
			textBox.x = (short) (greenFrog.screenWidth / 2 - totalW / 2);
			textBox.y = (short) rowY;
			textBox.width = (short) totalW;
			textBox.height = (short) lineH;
			MenuBase.smallFont.drawString(graphics, scoreText, textBox.x, textBox.y, textBox);
		}
		// Turn arrow next to the player whose shot it is
		if (flag != 0) {
			textBox.x = (short) (0 + greenFrog.scale(4));
			textBox.y = (short) rowY2;
			textBox.width = turnArrowSprite.getWidth(0);
			textBox.height = turnArrowSprite.getHeight(0);
			turnArrowSprite.draw(graphics, 0, textBox.x, textBox.y);
		} else {
			textBox.x = (short) (greenFrog.screenWidth - greenFrog.scale(4) - turnArrowSprite.getWidth(1));
			textBox.y = (short) rowY2;
			textBox.width = turnArrowSprite.getWidth(0);
			textBox.height = turnArrowSprite.getHeight(0);
			turnArrowSprite.draw(graphics, 1, textBox.x, textBox.y);
		}
	}


	/**
	 * Draws the hint, the score bar unless a level is active, and then the state overlay.
	 */
	private void paintGameScreen(Graphics graphics) {
		drawHint(graphics);
		if (!active) {
			drawScoreBar(graphics);
		}
		paintStateOverlay(graphics);
	}


	/**
	 * Simulates the current aim on the simulation buffer to build guide points: where the cue ball
	 * meets its first event, where it goes next, and how far the first hit ball travels. Ball 0 is
	 * restored, the buffers are swapped back, and the hit ball index goes to chainLength.
	 */
	private static void computePreview() {
		// Builds the aim vector from aimAngle, as the launch in update does.
		aimDirection[0] = -alaskaJingle.sin(aimAngle << 8);
		aimDirection[1] = alaskaJingle.sin((aimAngle << 8) + 4194304);

		// Keep the current state of node 0 so it can be restored afterwards.
		savedPosition[0] = spiderMonkey.positions[0][0];
		savedPosition[1] = spiderMonkey.positions[0][1];
		savedOldPosition[0] = spiderMonkey.oldPositions[0][0];
		savedOldPosition[1] = spiderMonkey.oldPositions[0][1];

		// swapBuffers runs before and after the trial, so the live positions are brought back
		// afterwards.
		bison.simulation.swapBuffers();
		boolean throttled;

		// The full trace runs only on frames where the low four bits of greenFrog.frameFlags are
		// clear; only then is followingCamera set, so update keeps calling until a full trace is
		// made.
		if (!(throttled = (greenFrog.frameFlags & 0xf) != 0)) {
			followingCamera = true;
		}

		// The trial uses the same aim, power and spin that launch would receive.
		bison.simulation.applyForce(aimDirection, shotPower, aimX, count);

		// The first event gives the ball hit first, or -1 for none.
		int hitIndex = bison.simulation.stepToNextEvent(0, throttled);

		// pathStart is where ball 0 is at that first event.
		pathStart[0] = spiderMonkey.positions[0][0];
		pathStart[1] = spiderMonkey.positions[0][1];

		// Full trace: step to the second event, then clip each segment to the level's length.
		if (!throttled) {
			int size = bison.level;
			int radius = RADIUS[size];
			int firstHit;

			// A result of -3 means the step has to be repeated.
			while ((firstHit = bison.simulation.stepToNextEvent(0, false)) == -3) {}

			// pathMid first holds the travel from pathStart to the second event.
			pathMid[0] = spiderMonkey.positions[0][0] - pathStart[0];
			pathMid[1] = spiderMonkey.positions[0][1] - pathStart[1];


			// Example with radius 24.0: travel of 30 puts the mid and end points 24 along the
			// path; travel of 10 keeps the real point and traces on.
			if (capePetrel.length(pathMid) > radius) {
				capePetrel.normalize(pathMid, pathMid);

				pathMid[0] = pathStart[0] + (((pathMid[0] ^ radius) & 0x8000000) != 0 ? -(int) ((long) -pathMid[0] * radius >> 16)
						: (int) ((long) pathMid[0] * radius >> 16));
				pathMid[1] = pathStart[1] + (((pathMid[1] ^ radius) & 0x8000000) != 0 ? -(int) ((long) -pathMid[1] * radius >> 16)
						: (int) ((long) pathMid[1] * radius >> 16));

				pathEnd[0] = pathMid[0];
				pathEnd[1] = pathMid[1];
			} else {
				// When the first step found no ball but the second did, that ball becomes the hit
				// ball.
				if (firstHit != -1 && hitIndex == -1) {
					hitIndex = firstHit;
				}

				pathMid[0] = spiderMonkey.positions[0][0];
				pathMid[1] = spiderMonkey.positions[0][1];


				// Steps on to the next event; a result of -3 repeats the step.
				while (bison.simulation.stepToNextEvent(0, true) == -3) {}

				pathEnd[0] = spiderMonkey.positions[0][0] - pathMid[0];
				pathEnd[1] = spiderMonkey.positions[0][1] - pathMid[1];


				// The last leg is kept whole when shorter than radius / 2, and cut to radius / 2
				// otherwise.
				if (capePetrel.length(pathEnd) < radius / 2) {
					pathEnd[0] = spiderMonkey.positions[0][0];
					pathEnd[1] = spiderMonkey.positions[0][1];
				} else {
					capePetrel.normalize(pathEnd, pathEnd);

					pathEnd[0] = pathMid[0] + (((pathEnd[0] ^ radius / 2) & 0x8000000) != 0 ? -(int) ((long) -pathEnd[0] * (radius / 2) >> 16)
							: (int) ((long) pathEnd[0] * (radius / 2) >> 16));
					pathEnd[1] = pathMid[1] + (((pathEnd[1] ^ radius / 2) & 0x8000000) != 0 ? -(int) ((long) -pathEnd[1] * (radius / 2) >> 16)
							: (int) ((long) pathEnd[1] * (radius / 2) >> 16));
				}
			}

			// Only an index above 0 is a hit ball; ball 0 itself is the cue ball.
			if (hitIndex > 0) {
				targetStart[0] = spiderMonkey.positions[hitIndex][0];
				targetStart[1] = spiderMonkey.positions[hitIndex][1];

				// distance is from the cue ball's real position to the hit ball, in 16.16.
				int distance = alaskaJingle.sqrt((int) ((long) (savedPosition[0] - targetStart[0]) * (savedPosition[0] - targetStart[0]) >> 16)
						+ (int) ((long) (savedPosition[1] - targetStart[1]) * (savedPosition[1] - targetStart[1]) >> 16));
				int reach;
				// Clamp the remaining reach to 9.0 .. 30.0 (16.16 fixed point).
				int limit = (reach = REACH[size] - distance) < 589824 ? 589824 : reach > 1966080 ? 1966080 : reach;

				// Runs the hit ball to its next event; -3 repeats the step.
				while (bison.simulation.stepToNextEvent(hitIndex, false) == -3) {}

				targetMid[0] = spiderMonkey.positions[hitIndex][0] - targetStart[0];
				targetMid[1] = spiderMonkey.positions[hitIndex][1] - targetStart[1];


				// Example with REACH 66.0: at distance 40 the limit is 26, at distance 60 it is 6
				// raised to 9, and at distance 20 it is 46 cut to 30.
				if (capePetrel.length(targetMid) > limit) {
					capePetrel.normalize(targetMid, targetMid);

					targetMid[0] = targetStart[0] + (((targetMid[0] ^ limit) & 0x8000000) != 0 ? -(int) ((long) -targetMid[0] * limit >> 16)
							: (int) ((long) targetMid[0] * limit >> 16));
					targetMid[1] = targetStart[1] + (((targetMid[1] ^ limit) & 0x8000000) != 0 ? -(int) ((long) -targetMid[1] * limit >> 16)
							: (int) ((long) targetMid[1] * limit >> 16));

					targetEnd[0] = targetMid[0];
					targetEnd[1] = targetMid[1];
				} else {
					targetMid[0] = spiderMonkey.positions[hitIndex][0];
					targetMid[1] = spiderMonkey.positions[hitIndex][1];


					while (bison.simulation.stepToNextEvent(hitIndex, true) == -3) {}

					targetEnd[0] = spiderMonkey.positions[hitIndex][0] - targetMid[0];
					targetEnd[1] = spiderMonkey.positions[hitIndex][1] - targetMid[1];


					// The hit ball's last leg is kept whole when shorter than limit / 2, and cut
					// to limit / 2 otherwise.
					if (capePetrel.length(targetEnd) < limit / 2) {
						targetEnd[0] = spiderMonkey.positions[hitIndex][0];
						targetEnd[1] = spiderMonkey.positions[hitIndex][1];
					} else {
						capePetrel.normalize(targetEnd, targetEnd);

						targetEnd[0] = targetMid[0] + (((targetEnd[0] ^ limit / 2) & 0x8000000) != 0
								? -(int) ((long) -targetEnd[0] * (limit / 2) >> 16) : (int) ((long) targetEnd[0] * (limit / 2) >> 16));
						targetEnd[1] = targetMid[1] + (((targetEnd[1] ^ limit / 2) & 0x8000000) != 0
								? -(int) ((long) -targetEnd[1] * (limit / 2) >> 16) : (int) ((long) targetEnd[1] * (limit / 2) >> 16));
					}
				}

				// The hit ball's x and y are put back to where the trial started moving it.
				spiderMonkey.positions[hitIndex][0] = targetStart[0];
				spiderMonkey.positions[hitIndex][1] = targetStart[1];
			}
		} else {
			// Throttled frames collapse both paths to single points, so the guides show no lines.
			if (hitIndex > 0) {
				targetStart[0] = spiderMonkey.positions[hitIndex][0];
				targetStart[1] = spiderMonkey.positions[hitIndex][1];
				targetMid[0] = spiderMonkey.positions[hitIndex][0];
				targetMid[1] = spiderMonkey.positions[hitIndex][1];
				targetEnd[0] = spiderMonkey.positions[hitIndex][0];
				targetEnd[1] = spiderMonkey.positions[hitIndex][1];
			}

			pathMid[0] = pathStart[0];
			pathMid[1] = pathStart[1];
			pathEnd[0] = pathStart[0];
			pathEnd[1] = pathStart[1];
		}

		// Swap back to the live buffers before restoring ball 0.
		bison.simulation.swapBuffers();

		spiderMonkey.positions[0][0] = savedPosition[0];
		spiderMonkey.positions[0][1] = savedPosition[1];
		spiderMonkey.oldPositions[0][0] = savedOldPosition[0];
		spiderMonkey.oldPositions[0][1] = savedOldPosition[1];

		// Later frames read the result from chainLength for colours, labels and the camera.
		chainLength = hitIndex;
	}


	/**
	 * Guide colour for index 0..6; any other index takes the last colour.
	 */
	private static int lightColor(int i) {
		switch (i) {
			case 0:
				return 14939352;
			case 1:
				return 16772669;
			case 2:
				return 24064;
			case 3:
				return 8272128;
			case 4:
				return 17630;
			case 5:
				return 16751268;
			case 6:
				return 789516;
			default:
				return 14811136;
		}
	}


	/**
	 * Darker partner of lightColor for the guide outline, same indexes.
	 */
	private static int darkColor(int i) {
		switch (i) {
			case 0:
				return 10344080;
			case 1:
				return 9169187;
			case 2:
				return 33536;
			case 3:
				return 6321920;
			case 4:
				return 1404827;
			case 5:
				return 11058274;
			case 6:
				return 2723599;
			default:
				return 8358410;
		}
	}


    /**
     * Buckets a vector by the angle of its (z, x) pair: 4..6 when it leans toward the axisB
     * diagonal beyond 45 degrees, else 0..3 growing as it turns from axisA.
     */
    private static int computeAngleBucket(final int[] array)
    {
        // Only z and x of the vector are used, z first.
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
        // Example: a vector along z normalizes to (1, 0); dotA is 0 and dotB is 46341, not above
        // it, so the bucket is 4 * 1.0 = 4, clamped to 3.
        if ((n4 > 46341))
        {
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
            // Example: a vector along x gives dotA 1.0 and bucket 0.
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
     * Folds bucket n and shade n2 into a slot of a 4 by 4 sheet, n2 giving the row and n the
     * column, unless isFinished returns the shade as is.
     */
    private static int ballSheetSlot(final int n, final int n2)
    {
        if (bison.isFinished)
        {
            return n2;
        }
        int n3 = n2;
        int n4 = n;
        // Shades 4..7 reuse rows 0..3.
        if ((n2 >= 4))
        {
            n3 = n2 - 4;
        }
        // Buckets 4..7 reuse columns 3..0 in reverse.
        if ((n >= 4))
        {
            n4 = 8 - n - 1;
        }
        // Example: n 5 and n2 6 give row 2 and column 2, slot 10, with overlapKind 6.
        return n3 * 4 + n4;
    }


    /**
     * Returns the flip kind for the folded indices of ballSheetSlot: 6 when both were folded, 5 when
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
     * Projects the balls that changed, hides those out of range, orders them by depth in the
     * angled views, and draws shadows and then balls in that order.
     */
    private static void drawSprites(final Graphics graphics) {
        int i = 0;
        // A camera change clears the visible mask and resets drawOrder, so every ball is
        // reprojected.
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
                // An active ball is reprojected only when the camera changed or its moved bit is
                // set.
                final boolean b3 = bison.cameraDirty || (spiderMonkey.movedBalls & 1 << i) != 0x0;
                if (b3) {
                    // 16777216 (256.0) is written first as the depth mark; projectVertex then
                    // fills the entry.
                    bison.spritePos[i][2] = 16777216;
                    bison.visibleMask &= ~(1 << i);
                    Renderer3D.projectVertex(bison.spritePos[i], spiderMonkey.ballPositions[i]);
                    bison.visibleMask |= 1 << i;
                    ++n;
                    // In the top view all balls get depth cushionSpan (0.825), so every ball uses
                    // the same sprite frame.
                    if (bison.viewCamera == 0) {
                        bison.spritePos[i][2] = bison.cushionSpan;
                    }
                    else if (spiderMonkey.ballPositions[i][2] < 0) {
                        // In the angled views a ball below the cloth (z under 0) more than 36.0
                        // (2359296) from the camera in x or y is hidden.
                        final int n4 = spiderMonkey.ballPositions[i][0] - bison.cameraMatrices[bison.viewCamera][3][0];
                        final boolean b5 = n4 < 0;
                        int n5;
                        if (b5) {
                            n5 = -n4;
                        }
                        else {
                            n5 = n4;
                        }
                        final int n6 = spiderMonkey.ballPositions[i][1] - bison.cameraMatrices[bison.viewCamera][3][1];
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
                        // n counts balls projected and visible this frame; it decides whether to
                        // resort.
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
        // In the top view, the two projected table corners give the shadow clip: x and y each less
        // 2 pixels, width and height each plus 4.
        if (bison.viewCamera == 0) {
            bison.worldPoint[0] = smoothBilledAni.tableCorners[0][0];
            bison.worldPoint[1] = smoothBilledAni.tableCorners[0][1];
            bison.worldPoint[2] = smoothBilledAni.tableHeight;
            Renderer3D.projectVertex(bison.cameraBuffer[0], bison.worldPoint);
            bison.worldPoint[0] = smoothBilledAni.tableCorners[1][0];
            bison.worldPoint[1] = smoothBilledAni.tableCorners[1][1];
            bison.worldPoint[2] = smoothBilledAni.tableHeight;
            Renderer3D.projectVertex(bison.cameraBuffer[1], bison.worldPoint);
            final int[] boundsBuf = bison.boundsBuf;
            final int n11 = 0;
            int n12;
            if (bison.cameraBuffer[0][0] < 0) {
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
            // Angled views resort only when the camera changed or a ball moved, and only then
            // clear cameraDirty.
            final boolean sortNeeded = bison.cameraDirty || n > 0;
            if (sortNeeded) {
                sortByDepth(bison.drawOrder, bison.spritePos);
                bison.cameraDirty = false;
            }
        }
        // Shadows go first so balls are drawn over them, in the same order as the balls.
        if (bison.ballShadowSprite != null) {
            for (int j = 0; j < spiderMonkey.ballCount; ++j) {
                int shadowBall;
                if (bison.viewCamera == 0) {
                    shadowBall = j;
                }
                else {
                    shadowBall = bison.drawOrder[j];
                }
                if ((bison.visibleMask & 1 << shadowBall) != 0x0) {
                    final int n22 = bison.spritePos[shadowBall][0];
                    int shadowX;
                    if (n22 < 0) {
                        shadowX = -(-bison.spritePos[shadowBall][0] >> 16);
                    }
                    else {
                        shadowX = bison.spritePos[shadowBall][0] >> 16;
                    }
                    final int n25 = bison.spritePos[shadowBall][1];
                    int shadowY;
                    if (n25 < 0) {
                        shadowY = -(-bison.spritePos[shadowBall][1] >> 16);
                    }
                    else {
                        shadowY = bison.spritePos[shadowBall][1] >> 16;
                    }
                    // Top view: the topshadow sprite is offset by a twelfth of the table x and
                    // minus an eighteenth of the table y, clipped to boundsBuf.
                    if (bison.viewCamera == 0) {
                        int tableX;
                        if (spiderMonkey.ballPositions[shadowBall][0] < 0) {
                            tableX = -(-spiderMonkey.ballPositions[shadowBall][0] >> 16);
                        }
                        else {
                            tableX = spiderMonkey.ballPositions[shadowBall][0] >> 16;
                        }
                        int tableY;
                        if (spiderMonkey.ballPositions[shadowBall][1] < 0) {
                            tableY = -(-spiderMonkey.ballPositions[shadowBall][1] >> 16);
                        }
                        else {
                            tableY = spiderMonkey.ballPositions[shadowBall][1] >> 16;
                        }
                        // Angled views draw a shadow only for balls resting exactly at cloth
                        // height.
                        bison.currentTrack.drawFrame(graphics, 0, shadowX + (tableX / 12 - (bison.currentTrack.frameWidth(0) >> 1)), shadowY + (-tableY / 18 - (bison.currentTrack.frameHeight(0) >> 1)), bison.boundsBuf);
                    }
                    else if (spiderMonkey.ballPositions[shadowBall][2] == smoothBilledAni.tableHeight) {
                        // Shadow frame: depth times frameCount, clamped and reversed; a failed
                        // draw is skipped.
                        try {
                            final int n35 = bison.spritePos[shadowBall][2] * bison.ballShadowSprite.frameCount;
                            int n36;
                            if (n35 < 0) {
                                n36 = -(-n35 >> 16);
                            }
                            else {
                                n36 = n35 >> 16;
                            }
                            int clampedFrame;
                            if ((clampedFrame = n36) < 0) {
                                clampedFrame = 0;
                            }
                            else if (clampedFrame > bison.ballShadowSprite.frameCount - 1) {
                                clampedFrame = bison.ballShadowSprite.frameCount - 1;
                            }
                            // Example: depth 0.5 with 8 frames gives 4, and frame 8 - 1 - 4 = 3.
                            final int shadowFrame = bison.ballShadowSprite.frameCount - 1 - clampedFrame;
                            bison.ballShadowSprite.drawFrame(graphics, shadowFrame, shadowX - (bison.ballShadowSprite.frameWidth(shadowFrame) >> 1), shadowY + (bison.ballSprites[0].frameHeight(shadowFrame) - bison.ballShadowSprite.frameHeight(shadowFrame) >> 1));
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        // Balls draw in the same order as the shadows, each centred on its projected point.
        int k = 0;
        while (k < spiderMonkey.ballCount) {
            int drawnBall;
            if (bison.viewCamera == 0) {
                drawnBall = k;
            }
            else {
                drawnBall = bison.drawOrder[k];
            }
            if ((bison.visibleMask & 1 << drawnBall) != 0x0) {
                final int spriteSlot = spiderMonkey.ballSpriteIndex(drawnBall);
                final int n40 = bison.spritePos[drawnBall][0];
                int spriteX;
                if (n40 < 0) {
                    spriteX = -(-bison.spritePos[drawnBall][0] >> 16);
                }
                else {
                    spriteX = bison.spritePos[drawnBall][0] >> 16;
                }
                final int n43 = bison.spritePos[drawnBall][1];
                int spriteY;
                if (n43 < 0) {
                    spriteY = -(-bison.spritePos[drawnBall][1] >> 16);
                }
                else {
                    spriteY = bison.spritePos[drawnBall][1] >> 16;
                }
                // The ball frame comes from depth the same way as the shadow frame.
                final int n46 = bison.spritePos[drawnBall][2] * bison.ballSprites[spriteSlot].frameCount;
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
                int ballFrame = bison.ballSprites[spriteSlot].frameCount - 1 - n48;
                gullBilledTern[] sprites = bison.ballSprites;
                // The top view swaps in the topdown sprites and always uses frame 0.
                if (bison.viewCamera == 0) {
                    sprites = bison.altFrameSprites;
                    ballFrame = 0;
                }
                try {
                    sprites[spriteSlot].drawFrame(graphics, ballFrame, spriteX - (sprites[spriteSlot].frameWidth(ballFrame) >> 1), spriteY - (sprites[spriteSlot].frameHeight(ballFrame) >> 1));
                }
                catch (Exception ex2) {}
            }
            ++k;
        }
    }


    /**
     * Draws the world, then the replay banner at the top left while blinkOn is set.
     */
    private void drawFrame(final Graphics graphics)
    {
        drawWorld(graphics);
        if (bison.blinkOn)
        {
            bison.centerBanner.drawFrame(graphics, 0, greenFrog.scale(4), greenFrog.scale(4));
        }
    }


    /**
     * Paints one frame of the table view: camera, follow target, backdrop, markings, aim circle,
     * balls, foreground frame, cue and guides, and the HUD, each over the one before.
     */
    private void drawWorld(final Graphics graphics)
    {
        // selectCamera does nothing when viewCamera is unchanged.
        selectCamera(bison.viewCamera);
        if (!bison.finished)
        {
            // The top view's follow target moves only while no menu is open.
            updateCameraTarget();
        }
        if (gullBilledTern.clipDirty)
        {
            graphics.setClip(0, 0, greenFrog.screenWidth*2, greenFrog.screenHeight*2);
            gullBilledTern.clipDirty = false;
        }
        // Angled views draw the backdrop at the top, mirrored for lane type 1; a drawing failure
        // is skipped.
        if (bison.viewCamera != 0)
        {
            final int transform;
            if (bison.laneTypes[bison.viewCamera] == 1)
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
                    graphics.drawRegion(bison.background, 0, 0, greenFrog.screenWidth, bison.backdropHeight, transform, 0, 0, 20);
                }
                catch (Exception ex)
                {}
            }
        }
        else
        {
            // The top view draws the backdrop at -cameraSpan + baseY + elapsedB. Example: span 60,
            // elapsedB 20 and baseY -80 give -120, so a 400 pixel backdrop ends at 280.
            final int n = -bison.cameraSpan + bison.baseY + bison.elapsedB;
            if (bison.background != null) {
                graphics.drawImage(bison.background, 0, n, 20);
            }
            // Any screen left below the backdrop is filled black.
            if (n + bison.backdropHeight < greenFrog.screenHeight)
            {
                retriever.setColor(graphics, 0);
                graphics.fillRect(0, n + bison.backdropHeight, greenFrog.screenWidth, greenFrog.screenHeight);
            }
        }
        // Markings go on the cloth before the balls.
        drawTableMarkings(graphics);
        // With aimMode 4 in phases 6 or 12, a target circle of aimRadius is drawn around aimPoint.
        if (spiderMonkey.aimMode == 4 && spiderMonkey.aimRadius > 0 && (bison.gameState.phase == 6 || bison.gameState.phase == 12))
        {
            // green while the cue ball is inside the aim radius, red otherwise
            final int n2 = alaskaJingle.sqrt((int) ((long) (spiderMonkey.aimPoint[0] - spiderMonkey.ballPositions[0][0]) * (spiderMonkey.aimPoint[0] - spiderMonkey.ballPositions[0][0]) >> 16) + (int) ((long) (spiderMonkey.aimPoint[1] - spiderMonkey.ballPositions[0][1]) * (spiderMonkey.aimPoint[1] - spiderMonkey.ballPositions[0][1]) >> 16)) < spiderMonkey.aimRadius ? 65280 : 16711680;
            drawCircle(graphics, spiderMonkey.aimPoint[0], spiderMonkey.aimPoint[1], smoothBilledAni.tableHeight, spiderMonkey.aimRadius, n2);
            drawCircle(graphics, spiderMonkey.aimPoint[0], spiderMonkey.aimPoint[1], smoothBilledAni.tableHeight, spiderMonkey.aimRadius, n2);
        }
        // Balls are drawn over the markings and under the foreground frame.
        drawSprites(graphics);
        if (bison.viewCamera != 0) {
            final int transform2;
            if (bison.laneTypes[bison.viewCamera] == 1) {
                transform2 = 2;
            }
            else {
                transform2 = 0;
            }
            // The foreground frame sits at the bottom edge, mirrored like the backdrop.
            if (bison.frameImage != null) {
                try {
                    graphics.drawRegion(bison.frameImage, 0, 0, bison.frameImage.getWidth(), bison.frameImage.getHeight(), transform2, 0, greenFrog.screenHeight - bison.frameImage.getHeight(), 20);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        // The cue and guides, then the HUD, are drawn last so they stay on top.
        drawCueAndGuides(graphics);
        paintGameScreen(graphics);
    }


    /**
     * Draws s centred on the screen width at y n, clipped to greenFrog.textClip.
     */
    private static void drawCenteredText(final Graphics graphics, final bahamaPintail font, final String s, final int n) {
        final short a = font.stringWidth(s);
        font.drawString(graphics, s, greenFrog.screenWidth - a >> 1, n, greenFrog.textClip);
    }


    /**
     * Sets the soft key texts and icons for state n, where -1 is the menu, and marks a key changed
     * when its text differs. Keys left null are hidden.
     */
    private static void updateSoftKeys(final int n) {
        String s = null;
        String s2 = null;
        switch (n) {
            // States 2 to 4 show a back text on the left and, past phase 2 or in demo mode, a
            // different right key.
            case 2:
            case 3:
            case 4: {
                s = "" + Localization.get(131) + "";
                bison.leftKeyIcon = 5;
                if (bison.gameState.phase > 2 || spiderMonkey.demoMode) {
                    s2 = "" + Localization.get(132) + "";
                    bison.rightKeyIcon = 2;
                    break;
                }
                s2 = "" + Localization.get(133) + "";
                bison.rightKeyIcon = 4;
                break;
            }
            // State 5 shows only the right key.
            case 5: {
                s2 = "" + Localization.get(133) + "";
                bison.rightKeyIcon = 4;
                break;
            }
            // State 6 shows two keys, but only the left one in Game.mode 3.
            case 6: {
                s = "" + Localization.get(134) + "";
                bison.leftKeyIcon = 0;
                if (Game.mode != 3) {
                    s2 = "" + Localization.get(135) + "";
                    bison.rightKeyIcon = 3;
                    break;
                }
                break;
            }
            // Playback shows both keys unless the level is active, which hides both.
            case 7: {
                if (!bison.active) {
                    s = "" + Localization.get(136) + "";
                    bison.leftKeyIcon = 6;
                    s2 = "" + Localization.get(133) + "";
                    bison.rightKeyIcon = 4;
                    break;
                }
                break;
            }
            case 8: {
                s = "" + Localization.get(137) + "";
                bison.leftKeyIcon = 0;
                s2 = "" + Localization.get(133) + "";
                bison.rightKeyIcon = 4;
                break;
            }
            case 9:
            case 10: {
                s = "" + Localization.get(131) + "";
                bison.leftKeyIcon = 5;
                s2 = "" + Localization.get(133) + "";
                bison.rightKeyIcon = 4;
                break;
            }
            case 13:
            case 14: {
                s = "" + Localization.get(83) + "";
                bison.leftKeyIcon = 0;
                s2 = "" + Localization.get(82) + "";
                bison.rightKeyIcon = 2;
                break;
            }
            case 12: {
                s = "" + Localization.get(134) + "";
                bison.leftKeyIcon = 0;
                s2 = "" + Localization.get(135) + "";
                bison.rightKeyIcon = 3;
                break;
            }
            case 15: {
                s = "" + Localization.get(136) + "";
                bison.leftKeyIcon = 6;
                break;
            }
            // -1, while a menu is open, shows only the right key.
            case -1: {
                s2 = "" + Localization.get(130) + "";
                bison.rightKeyIcon = 1;
                break;
            }
        }
        // A null text does not count as a change, so the old text does not fade back in.
        if (s != null && !s.equals(bison.leftKeyText)) {
            bison.leftKeyChanged = true;
        }
        if (s2 != null && !s2.equals(bison.rightKeyText)) {
            bison.rightKeyChanged = true;
        }
        bison.leftKeyText = s;
        bison.rightKeyText = s2;
    }


    /**
     * Draws the bar and soft keys; with a menu open only the right key shows at full strength.
     */
    private static void drawSoftKeys(final Graphics graphics) {
        int softKeyY = Game.barTop;
        // When not in an active level, the bar sprite is drawn and the keys sit one bar height
        // higher.
        if (!bison.active) {
            Game.barSprite.drawFrame(graphics, 0, 0, Game.barTop);
            softKeyY -= Game.barSprite.frameHeight(0);
        }
        if (bison.finished) {
            bison.fadeAlpha = 0;
            MenuBase.drawSoftKey(graphics, 1, bison.rightKeyText, softKeyY, 0, bison.rightKeyIcon);
        }
        else {
            // Keys fade opposite to the HUD slide: fully drawn at the start of a fade-in.
            bison.fadeAlpha = 65536 - bison.animScale;
            // After phaseTime passes 3.0 (196608) the keys fade to full over 1.0, and the changed
            // flags clear once full. Example: phaseTime 3.25 gives alpha 16384.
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
                    bison.leftKeyChanged = false;
                    bison.rightKeyChanged = false;
                }
            }
            // Only a changed key uses fadeAlpha; an unchanged one is drawn fully opaque.
            if (bison.leftKeyText != null) {
                MenuBase.drawSoftKey(graphics, 0, bison.leftKeyText, softKeyY, bison.leftKeyChanged ? bison.fadeAlpha : 65536, bison.leftKeyIcon);
            }
            if (bison.rightKeyText != null) {
                MenuBase.drawSoftKey(graphics, 1, bison.rightKeyText, softKeyY, bison.rightKeyChanged ? bison.fadeAlpha : 65536, bison.rightKeyIcon);
            }
        }
    }


    /**
     * Paints the game screen and, while a menu is open, the menu over it.
     */
    public final void renderScene(final Graphics graphics)
    {
        // While phase 7's banner has not been dismissed, drawFrame adds the blinking replay
        // banner.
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
            if (gullBilledTern.clipDirty)
            {
                graphics.setClip(0, 0, greenFrog.screenWidth*2, greenFrog.screenHeight*2);
                gullBilledTern.clipDirty = false;
            }
            // The fill behind the menu reaches half a small-font line below its bounds.
            graphics.fillRect(bison.activeMenu.bounds.x, bison.activeMenu.bounds.y, bison.activeMenu.bounds.width, bison.activeMenu.bounds.height + MenuBase.smallFont.getHeight() / 2);
            Game.paintMenuItems(graphics, bison.activeMenu);
            bison.activeMenu.paint(graphics);
        }
    }


    /**
     * Rounds n to the nearest multiple of 1/n2 in 16.16. Example: 40000 * 28 = 1120000, plus 32768
     * and truncated to 1114112, divided by 28 gives 39789.
     */
    private static int snapToFraction(final int n, final int n2)
    {
        final int n3 = n * n2;
        int n4;
        // Half a unit is added above 0.5 and subtracted below it, so the truncation that follows
        // rounds to the nearest whole.
        if (n3 < 32768)
        {
            n4 = n3 - 32768;
        }
        else
        {
            n4 = n3 + 32768;
        }
        int n5;
        // Masking off the fraction of the magnitude truncates toward zero. Example: n -40000, n2 3
        // gives -152768, truncated to -131072, divided by 3 gives -43690.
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


  /**
   * Handles one key press: menu keys while a menu is open, then per-state actions, the free view's
   * camera keys, and stepped aim, spin and power changes. Any exception is printed.
   */
  public final void handleKeyPress(int key) {
    try {
      if(GameEngine.resetTimer) {
        return;
      }
      // The base class updates greenFrog.keyState before it is read below.
      super.handleKeyPress(key);
      // While a menu is open and no exit is requested, key -7 closes it and restores the state's
      // soft keys; other keys go to the menu and keyState is cleared so no game action follows.
      if (finished && (!exitRequested)) {
	if (key == -7) {
	  finished = false;
	  updateSoftKeys(gameState.state);
	} else {
	  activeMenu.handleKeys(greenFrog.keyState,-1);
	  greenFrog.keyState = 0;
	}
	return;
      }
      switch (gameState.state) {
      // State 0: fire in the top view starts playback of the whole recording in an active level,
      // or the turn.
      case 0:
	if((greenFrog.keyState & 16) != 0) {
	  viewCamera = 0;
	  if(active) {
	    startRecordingPlayback();
	  } else {
	    setPhase(1);
	  }
	}
	break;
      // State 2 has no break, so after tap counting it also runs the soft key handling of states 3
      // and 4.
      case 2:
	if((greenFrog.keyState & 2) != 0) {
	  leftTaps++;
	}
	if((greenFrog.keyState & 4) != 0) {
	  rightTaps++;
	}
	// A press of key bit 1 or 8 resets both tap counts.
	if((greenFrog.keyState & 9) != 0) {
	  leftTaps=0;
	  rightTaps=0;
	}
	// several taps on both sides unlock the hidden option
	if(leftTaps > 3 && rightTaps > 3) {
	  startLastPlayback();
	  Game.unlocked = true;
	  gameState.transition = 0;
	  leftTaps = rightTaps = 0;
	}
      case 3:
      case 4:
	// Key -6 opens the free view from any aiming state.
	if (key == -6) {
	  setPhase(8);
	  return;
	}
	if (key == -7) {
	  // In state 2, key -7 opens the pause menu, or placement when the ball is in hand; in states
	  // 3 and 4 it steps back one state.
	  if (gameState.state == 2) {
	    if (!spiderMonkey.ballInHand) {
	      showPauseMenu();
	    } else {
	      setPhase(10);
	    }
	  } else if (gameState.state > 2 && gameState.state < 5) {
	    setPhase(gameState.state - 1);
	  }
	  return;
	}
	break;
      // During a shot, key -7 opens the pause menu.
      case 5:
	if (key == -7) {
	  showPauseMenu();
	  return;
	}
	break;
      case 6:
	// After a shot, key -6 acts as fire by setting bit 16, which update reads.
	if (key == -6) {
	  greenFrog.keyState |= 16;
	}
	// Key -7 opens the replay menu except in Game.mode 3.
	if (Game.mode != 3 && (key == -7)) {
	  showMainMenu();
	}
	break;
      // During playback, key -6 stops it and key -7 opens the pause menu, unless the level is
      // active.
      case 7:
	if (key == -6 && !active) {
	  stopPlayback();
	}
	if (key == -7 && !active) {
	  showPauseMenu();
	}
	break;
      // Free view: key -6 or fire returns to the previous state, or opens the replay menu in
      // autoPlay; key -7 opens the pause menu.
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
	  showPauseMenu();
	  return;
	}
	break;
      // Ball selection: each direction key picks the nearest ball within 45 degrees along boardY
      // or boardX.
      case 9:
	if((greenFrog.keyState & 2) != 0) {
	  activeIndex = findNearestBall(activeIndex,boardY,false);
	} else if((greenFrog.keyState & 4) != 0) {
	  activeIndex = findNearestBall(activeIndex,boardY,true);
	} else if((greenFrog.keyState & 1) != 0) {
	  activeIndex = findNearestBall(activeIndex,boardX,false);
	} else if((greenFrog.keyState & 8) != 0) {
	  activeIndex = findNearestBall(activeIndex,boardX,true);
	}
	break;
      case 10:
	if (key == -6) {
	  setPhase(8);
	  return;
	}
	if (key == -7) {
	  showPauseMenu();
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
      // Nominating: direction keys pick the nominated ball the same way; fire moves to pocket
      // choice and -7 back to power.
      case 13:
	if((greenFrog.keyState & 2) != 0) {
	  spiderMonkey.nominatedBall = findNearestBall(spiderMonkey.nominatedBall,boardY,false);
	} else if((greenFrog.keyState & 4) != 0) {
	  spiderMonkey.nominatedBall = findNearestBall(spiderMonkey.nominatedBall,boardY,true);
	} else if((greenFrog.keyState & 1) != 0) {
	  spiderMonkey.nominatedBall = findNearestBall(spiderMonkey.nominatedBall,boardX,false);
	} else if((greenFrog.keyState & 8) != 0) {
	  spiderMonkey.nominatedBall = findNearestBall(spiderMonkey.nominatedBall,boardX,true);
	} else if((greenFrog.keyState & 16) != 0) {
	  setPhase(14);
	} else if (key == -7) {
	  setPhase(4);
	}
	break;
      // Pocket choice on six pockets in two columns (even left, odd right) and three rows: keys 2
      // and 4 switch column, keys 1 and 8 move two pockets. Example: pocket 3 with key 1 becomes
      // 1.
      case 14:
	if((greenFrog.keyState & 2) != 0 && (spiderMonkey.nominatedPocket % 2)!=0) {
	  spiderMonkey.nominatedPocket -= 1;
	  if(spiderMonkey.nominatedPocket < 0) {
	    spiderMonkey.nominatedPocket = 0;
	  }
	  if(spiderMonkey.nominatedPocket > 4) {
	    spiderMonkey.nominatedPocket = 4;
	  }
	}
	if((greenFrog.keyState & 4) != 0 && (spiderMonkey.nominatedPocket % 2)==0) {
	  spiderMonkey.nominatedPocket+=1;
	  if(spiderMonkey.nominatedPocket < 1) {
	    spiderMonkey.nominatedPocket = 1;
	  }
	  if(spiderMonkey.nominatedPocket > 5) {
	    spiderMonkey.nominatedPocket = 5;
	  }
	}
	if((greenFrog.keyState & 1) != 0 && spiderMonkey.nominatedPocket > 1) {
	  spiderMonkey.nominatedPocket-=2;
	  if(spiderMonkey.nominatedPocket < 0) {
	    spiderMonkey.nominatedPocket = 0;
	  }
	  if(spiderMonkey.nominatedPocket > 3) {
	    spiderMonkey.nominatedPocket = 3;
	  }
	}
	if((greenFrog.keyState & 8) != 0 && spiderMonkey.nominatedPocket < 4) {
	  spiderMonkey.nominatedPocket+=2;
	  if(spiderMonkey.nominatedPocket < 2) {
	    spiderMonkey.nominatedPocket = 2;
	  }
	  if(spiderMonkey.nominatedPocket > 5) {
	    spiderMonkey.nominatedPocket = 5;
	  }
	}
	// Fire confirms the pocket, takes the snapshot used to rewind and starts the shot.
	if((greenFrog.keyState & 16) != 0) {
	  spiderMonkey.ballInHand = false;
	  preShotState = gameState.takeSnapshot();
	  setPhase(5);
	  break;
	}
	if (key == -7) {
	  setPhase(13);
	  break;
	}
	break;
      // Message state: fire dismisses and continues to nextState.
      case 15:
	if ((greenFrog.keyState & 16) != 0) {
	  clearMessage();
	  setPhase(nextState);
	}
	break;
      // Fire dismisses the foul message; matchType 2 returns to the turn start, others go to state
      // 6.
      case 17:
	if ((greenFrog.keyState & 16) != 0) {
	  clearMessage();
	  if (spiderMonkey.matchType == 2) {
	    setPhase(1);
	    break;
	  }
	  setPhase(6);
	}
	break;
      default:
	break;
      }
      if (gameState.state == 8 && phase == 0) {
	// Moving through the list works only while viewMode is 1; bit 1 stores the cursor and sets
	// viewMode to 0, and bit 8 brings it back.
	if((greenFrog.keyState & 2)!=0 && viewMode == 1) {
	  viewCamera++;
	  while(viewCamera < 1) {
	    viewCamera += 14;
	  }
	  while(viewCamera > 14) {
	    viewCamera -= 14;
	  }
	}
	if((greenFrog.keyState & 4)!=0 && viewMode == 1) {
	  viewCamera--;
	  while(viewCamera < 1) {
	    viewCamera += 14;
	  }
	  while(viewCamera > 14) {
	    viewCamera -= 14;
	  }
	}
	// Example: viewCamera 14 plus one wraps to 1, and 1 minus one wraps to 14.
	if((greenFrog.keyState & 1)!=0 && viewMode == 1) {
	  viewMode = 0;
	  savedCamera = viewCamera;
	  viewCamera = 0;
	  if(Game.unlocked) {
	    gameState.transition = 0;
	    startLastPlayback();
	  }
	}
	if((greenFrog.keyState & 8)!=0) {
	  if(viewMode == 0) {
	    viewMode = 1;
	    viewCamera = savedCamera;
	    if(Game.unlocked) {
	      gameState.transition = 0;
	      startLastPlayback();
	    }
	  } else if(viewMode == 1) {
	    int i;
	    // Key bit 8 in a camera view jumps to the best view for the follow point; a result of 0
	    // keeps the current one.
	    if((i = findBestIndexInRange(1,14)) != 0) {
	      viewCamera = i;
	    }
	  }
	}
      }
      // Stepped changes apply only while no fade runs.
      if (phase == 0) {
	// aimSpeed stays within 0..3: bit 8 lowers it and bit 1 raises it.
	if ((gameState.state == 2) && (((greenFrog.keyState & 8) != 0) && (aimSpeed > 0))) {
	  aimSpeed--;
	}
	if ((gameState.state == 2) && (((greenFrog.keyState & 1) != 0) && (aimSpeed < 3))) {
          aimSpeed++;
	}
	if (gameState.state == 3) {
	  if ((greenFrog.keyState & 8) != 0) {
	    // Each press moves the value by 11946. Release in handleKeyRelease then snaps it to
	    // the nearest third of 1.0.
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
	// Power steps by 512 per press, snapped on release by handleKeyRelease.
	if (gameState.state == 4) {
	  if ((greenFrog.keyState & 8) != 0) {
	    shotPower -= 512;
	  }
	  if ((greenFrog.keyState & 1) != 0) {
	    shotPower += 512;
	  }
	}
      }
    } catch (Exception e) {
	// Key handling never throws out of this method.
	e.printStackTrace();
    }
  }


  /**
   * Snaps spin and power when their keys are released, and clears followingCamera so the preview
   * is recomputed.
   */
  public final void handleKeyRelease(int key1) {
    try {
      super.handleKeyRelease(key1);
      if (phase == 0) {
	if (gameState.state == 3) {
	  // (keyState ^ lastKeyState) & lastKeyState keeps bits that were held and are now released.
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 8) != 0) {
	    count = snapToFraction(count, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 1) != 0) {
	    count = snapToFraction(count, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 2) != 0) {
	    aimX = snapToFraction(aimX, 3);
	    followingCamera = false;
	  }
	  if (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 4) != 0) {
	    aimX = snapToFraction(aimX, 3);
	    followingCamera = false;
	  }
	}
	// Releasing up or down in the power step snaps shotPower to a row of the 28-row meter and
	// stops the camera from following.
	if (gameState.state == 4 && (((greenFrog.keyState ^ greenFrog.lastKeyState) & greenFrog.lastKeyState & 9) != 0)) {
	  shotPower = snapToFraction(shotPower, 28);
	  followingCamera = false;
	}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Sets centerMode and portraitFrame; showMessage then sets both again from its own arguments.
   */
  private static void setMessagePortrait(int offset, int index1, int bucket, int hits) {
    centerMode = index1;
    portraitFrame = offset;
  }


  /**
   * The panel is narrowed by the portrait's width plus 3 when a portrait is shown. It is laid out
   * once to measure the text and again after the height is set; the height is at least messageMinHeight.
   */
  private static void showMessage(String messageText, int bucket, int idx) {
    // Example: a 240 pixel screen with 16% margins of 38 each and a 40 pixel portrait leaves 240 -
    // 76 - 40 - 3 = 121.
    if(showPortrait) {
      messagePanel.bounds.width = (short)(greenFrog.screenWidth - greenFrog.percentOfWidth(marginPercent)*2 - PlayerSelectScreen.portraitSprite.frameWidth(0) - 3);
    } else {
      messagePanel.bounds.width = (short)(greenFrog.screenWidth - greenFrog.percentOfWidth(marginPercent)*2);
    }
    messagePanel.reset();
    messagePanel.setText(mediumFont,messageText);
    messagePanel.layout();
    // Height is the text height plus half a line, but never below messageMinHeight.
    if(messageMinHeight > messagePanel.contentBounds.height + mediumFont.getHeight() / 2) {
      messagePanel.bounds.height = (short) messageMinHeight;
    } else {
      messagePanel.bounds.height = (short)(messagePanel.contentBounds.height + mediumFont.getHeight() / 2);
    }
    // The second layout places the text in the final height.
    messagePanel.layout();
    centerMode = idx;
    portraitFrame = bucket;
  }


  /**
   * Slides the message panel in from the right with the transition, draws its band and panel, and
   * the portrait at the left margin.
   */
  private static void drawMessagePanel(Graphics gfx) {
    // Nothing is drawn while a menu is open.
    if(finished) return;

    int portraitX, bandHeight, portraitHeight;
    int top, maxX;

    portraitX = greenFrog.percentOfWidth(marginPercent);
    // maxX keeps 6% of the screen width right of the panel.
    maxX = greenFrog.screenWidth - messagePanel.bounds.width - greenFrog.percentOfWidth(6);
    
    if (centerMode == 0) {
      top = greenFrog.percentOfHeight(30);
    } else {
      top = (greenFrog.screenHeight / 2) - (messagePanel.bounds.height / 2);
    }
    
    // Progress is 2 * transition - 2.0, so the panel stays off-screen until transition 1.0 and
    // arrives at maxX at 1.5.
    messagePanel.bounds.x = (short)interpolate((gameState.transition * 2) - 131072, greenFrog.screenWidth, maxX);
    messagePanel.bounds.y = (short)top;

    drawPanelBand(gfx, messagePanel, 199168);

    bandHeight = messagePanel.bounds.height;
    portraitHeight = PlayerSelectScreen.portraitSprite.frameHeight(0);
    
    if(showPortrait) {
      // The portrait is centred vertically on the panel band.
      FramedSprite.drawFramed(gfx,PlayerSelectScreen.portraitSprite,portraitFrame,portraitX,(top + ((bandHeight - portraitHeight)/2)),null);
    }
  }


  // Draws a full-width band behind the panel whose height opens with the transition, then the panel itself.
  private static void drawPanelBand(Graphics g, purpleCappedLory pb, int color) {
    if(gullBilledTern.clipDirty) {
      g.setClip(0, 0, greenFrog.screenWidth * 2, greenFrog.screenHeight * 2);
      gullBilledTern.clipDirty = false;
    }
    
    int top;
    int bandTop;
    int height = (top = pb.bounds.y) + pb.bounds.height / 2;
    // The band opens during the first 0.25 of transition. Example: panel height 60 at transition
    // 0.125 gives progress 0.5 and a 30 pixel band centred on the panel.
    int progress = gameState.transition * 4 < 0 ? 0 : gameState.transition * 4 > 65536 ? 65536 : gameState.transition * 4;
    int bandHeight = pb.bounds.height * progress < 0 ? -(-(pb.bounds.height * progress) >> 16) : pb.bounds.height * progress >> 16;

    retriever.setColor(g, color);
    g.fillRect(0, bandTop = height - bandHeight / 2, greenFrog.screenWidth, bandHeight);

    retriever.setColor(g,16777148);
    
    g.drawLine(0, bandTop, greenFrog.screenWidth, bandTop);
    g.drawLine(0, bandTop + bandHeight, greenFrog.screenWidth, bandTop + bandHeight);
    
    pb.paint(g);
  }


  /**
   * Shows text with the portrait found by a fixed name, centred vertically.
   */
  private static void showRefereeMessage(String text) {
    int refIndex = PlayerSelectScreen.indexOfName("REF");
    setMessagePortrait(1, refIndex, 0, 0);
    showMessage(text, 1, refIndex);
  }


  /**
   * Shows text with portrait frame 0 at 30% of the screen height.
   */
  private static void showPlainMessage(String text) {
    setMessagePortrait(0, 0, 0, 0);
    showMessage(text,0, 0);
  }


  /**
   * Empties the message and clears dirty, so hasMessage turns false.
   */
  private static void clearMessage() {
    pendingText = "";
    dirty = false;
  }


  /**
   * True while a message text is pending.
   */
  public static boolean hasMessage() {
    return pendingText.length() > 0;
  }


  /**
   * Writes the game for later resume: a flag, then the match, break and ball fields in the order
   * loadReplay reads them, and the current and best-break recordings. Opens the pause menu first
   * so finished is set when the game comes back.
   */
  public final void saveReplay(DataOutputStream output) {
    showPauseMenu();

    try {
      Vector temp = null;

      // A false flag is written when the frame is over, an action is pending or in Game.mode 3.
      if (isTurnPending() && Game.pendingAction == 0 &&
	  Game.mode != 3) {
	output.writeBoolean(true);
	// During playback the board is rewound to playbackData, so the saved board is the live game.
	if(bison.gameState.state == 7) {
	  bison.gameState.restoreSnapshot(playbackData);
	}
	// During a shot the board is rewound to preShotState and visitShots drops by one, so the shot
	// is taken again after loading.
	if(bison.gameState.state == 5) {
	  bison.gameState.restoreSnapshot(preShotState);
	  spiderMonkey.visitShots--;
	}
	
	output.writeBoolean(gameOver);
	output.writeBoolean(enabled);
	output.writeInt(spiderMonkey.matchType);
	output.writeInt(skillLevel);
	output.writeInt(matchFrames);
	output.writeInt(scores[0]);
	output.writeInt(scores[1]);
	output.writeInt(spiderMonkey.activePlayer);
	output.writeInt(spiderMonkey.ruleSet);
	output.writeInt(spiderMonkey.startingPlayer);
	output.writeBoolean(spiderMonkey.freeBallOn);
	output.writeInt(spiderMonkey.visitShots);
	output.writeInt(spiderMonkey.shotCount);
	output.writeInt(spiderMonkey.pottedCount);
	output.writeInt(spiderMonkey.ballCount);
	
	// timesPotted is written for balls 2 onward.
	for(int i = 2; i < spiderMonkey.ballCount; i++) {
	  output.writeInt(spiderMonkey.timesPotted[i]);
	}
	
	spiderMonkey.saveScores(output);
	spiderMonkey.saveBalls(output);
	spiderMonkey.saveStats(output);
	
	// Both score rows are interleaved per column.
	for(int i = 0; i < 6; i++) {
	  output.writeInt(scoreTable[0][i]);
	  output.writeInt(scoreTable[1][i]);
	}
	
	output.writeInt(gameBestBreak);
	output.writeInt(colX);
	output.writeInt(counter);
	
	output.writeInt(spiderMonkey.highBreak);

	output.writeInt(spiderMonkey.bestBreak);
	output.writeInt(spiderMonkey.lastBreak);
	output.writeInt(spiderMonkey.currentBreak);
	
	
	// Record 11 stores the current recording; then moveBuffer is swapped with recentFrames so
	// record 10 stores the best-break recording.
	GameApp.saveRecord("CurrentReplay",11);

	temp = new Vector();
  	copyVector(moveBuffer,temp);
	copyVector(recentFrames,moveBuffer);	
	GameApp.saveRecord("BestBreak",10);
	
	// moveBuffer gets its current recording back from temp.
	copyVector(temp,moveBuffer);
      } else {
	output.writeBoolean(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads what saveReplay wrote; a false flag leaves the game untouched and any exception is
   * printed.
   */
  public final void loadReplay(DataInputStream input) {
    try {
      if(input.readBoolean()) {
	gameOver = input.readBoolean();
	enabled = input.readBoolean();
	spiderMonkey.matchType = input.readInt();
	// skillLevel is read now but applied through showLevelDialog after newGame.
	int savedSkillLevel = input.readInt();
	matchFrames = input.readInt();
	scores[0] = input.readInt();
	scores[1] = input.readInt();
	spiderMonkey.activePlayer = input.readInt();
	int shots = input.readInt();
	spiderMonkey.setRuleSet(shots);
	spiderMonkey.startingPlayer = input.readInt();
	// newGame and showLevelDialog reset the game partway through, so the fields read after them
	// are not overwritten.
	newGame();
	showLevelDialog(savedSkillLevel);
	spiderMonkey.freeBallOn = input.readBoolean();
	spiderMonkey.visitShots = input.readInt();
	// A negative visitShots read from the data is raised to 0.
	if(spiderMonkey.visitShots < 0) {
	  spiderMonkey.visitShots = 0;
	}
	spiderMonkey.shotCount = input.readInt();
	spiderMonkey.pottedCount = input.readInt();
	spiderMonkey.ballCount = input.readInt();
	
	for(int i = 2; i < spiderMonkey.ballCount; i++) {
	  spiderMonkey.timesPotted[i] = input.readInt();
	}

	spiderMonkey.loadScores(input);
	gameState.loadBalls(input);
	spiderMonkey.loadStats(input);
	updatePlayerNames();

	// The table is set up after the balls are loaded.
	gameState.initTable(1);
	
	for(int i = 0; i < 6; i++) {
	  scoreTable[0][i] = input.readInt();
	  scoreTable[1][i] = input.readInt();
	}
	
	gameBestBreak = input.readInt();
	colX = input.readInt();
	counter = input.readInt();

	spiderMonkey.highBreak = input.readInt();

	spiderMonkey.bestBreak = input.readInt();
	spiderMonkey.lastBreak = input.readInt();
	spiderMonkey.currentBreak = input.readInt();
	
	// After record 10 is loaded, moveBuffer is copied into recentFrames before record 11 is
	// loaded, undoing the swap made in saveReplay.
	GameApp.loadRecord(10);
	copyVector(moveBuffer,recentFrames);
	GameApp.loadRecord(11);
	
	// With no shots in the visit and the ball-in-hand rule, the ball is given in hand.
	if(spiderMonkey.visitShots == 0) {
	  if(spiderMonkey.ballInHandRule) {
	    spiderMonkey.ballInHand = true;
	  }
	}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads cell row, column of scoreTable.
   */
  private static int getScore(int row, int column) {
      return scoreTable[row][column];
  }


  private static void setScore(int row, int column, int value) {
    scoreTable[row][column] = value;
  }


  /**
   * Adds value to a cell.
   */
  public static void addScore(int row, int column, int value) {
    setScore(row, column, scoreTable[row][column] + value);
  }


  /**
   * Stores value only when larger than the cell.
   */
  public static void keepMaxScore(int row, int column, int value) {
    if (value > scoreTable[row][column]) {
      setScore(row, column, value);
    }

  }


  /**
   * Rolls row source into row target: counts in columns 0 to 4 are added, and column 5 keeps the
   * larger value. Example: target 40 and source 55 in column 5 give 55.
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
   * Zeroes all six cells of a row.
   */
  public static void clearScoreRow(int row) {
    for (int column = 0; column < 6; ++column) {
      scoreTable[row][column] = 0;
    }
  }


   /**
    * Sets pauseMenu's height to one bar frame per visible item. Example: 4 visible items of 18
    * pixels give 72.
    */
   private static void updateLayout() {
      pauseMenu.bounds.height = 0;

      for (int index = 0; index < pauseMenu.items.size(); index++) {
         MenuItem item;
         if (!(item = (MenuItem)pauseMenu.items.elementAt(index)).hidden) {
            short height = pauseMenu.bounds.height;
            pauseMenu.bounds.height = (short)(height + Game.barSprite.frameHeight(0));
         }
      }
   }


   /**
    * Fills the replay menu with its title and three items, four bar frames high and centred, and
    * makes this object its listener.
    */
   private void layoutMenu() {
      initOptionItems();
      replayList.bounds.width = (short)greenFrog.screenWidth;
      replayList.bounds.x = 0;
      replayList.bounds.height = (short)(4 * Game.barSprite.frameHeight(0));
      replayList.bounds.y = (short)((greenFrog.screenHeight - replayList.bounds.height) / 2);
      replayList.addItem(replayTitle);
      replayList.addItem(lastShotItem);
      replayList.addItem(wholeBreakItem);
      replayList.addItem(saveReplayItem);
      replayList.listener = this;
      replayList.refresh();
   }


   /**
    * Stores the page as activeMenu, cast to MenuList.
    */
   public final void setActiveMenu(Page menu) {
      activeMenu = (MenuList)menu;
   }


   /**
    * Opens the pause menu with the items that fit the current mode; in matchType 1 no menu is set,
    * but finished is still set.
    */
   private void showPauseMenu() {
      updateSoftKeys(-1);
      // The help item shows one of two labels depending on Game.unlocked, and is hidden outside
      // the help states.
      if (spiderMonkey.matchType != 1) {
         if (hasHelpText()) {
            TextLabel label = (TextLabel)helpToggle.content;
            if (Game.unlocked) {
               label.setText(new StringBuffer().append("").append(Localization.get(120)).append("").toString());
            } else {
               label.setText(new StringBuffer().append("").append(Localization.get(119)).append("").toString());
            }

            helpToggle.hidden = false;
         } else {
            helpToggle.hidden = true;
         }

         // Restart career shows only in Game.mode 1, and restart frame is hidden in Game.mode 3.
         restartCareerItem.hidden = Game.mode != 1;
         restartFrameButton.hidden = Game.mode == 3 ? true : false;
         showDemoItem.hidden = spiderMonkey.matchType != 3 || !spiderMonkey.isCareer || gameState.state == 5;
         updateLayout();
         pauseMenu.refresh();
         setActiveMenu(pauseMenu);
      }

      // Setting finished pauses update and routes keys to activeMenu.
      finished = true;
   }


   /**
    * Opens the replay menu over the game.
    */
   private void showMainMenu() {
      finished = true;
      updateSoftKeys(-1);
      replayList.refresh();
      setActiveMenu(replayList);
   }


   /**
    * Ends a frame outside Game.mode 3: records the result, updates statistics and scores unless in
    * playback, records career rounds, offers a high score, then goes to the result state.
    */
   public static void finishFrame(int result) {
      if (Game.mode != 3) {
         spiderMonkey.frameOver = true;
         spiderMonkey.frameResult = result;
         // Playback (state 7) ends a frame without changing statistics or scores.
         if (bison.gameState.state != 7) {
            if (spiderMonkey.currentPlayer == 0) {
               keepMaxScore(0, 5, spiderMonkey.currentBreak);
               updateGameBestBreak(spiderMonkey.currentBreak);
               // A best break of 100 or more adds one to column 2 of row 0.
               if (gameBestBreak >= 100) {
                  addScore(0, 2, 1);
               }
            }

            // The frame's row 0 is rolled into the totals, and column 3 counts frames played.
            addScoreRow(1, 0);
            addScore(1, 3, 1);
            // result 0 counts as a frame won by side 0 and adds to column 4; any other value
            // counts for side 1.
            if (result == 0) {
               scores[0]++;
               addScore(1, 4, 1);
            } else {
               scores[1]++;
            }
         }

         // Career rounds record the result only once the match is over.
         if (bison.enabled && isMatchOver()) {
            Round.recordResult(result);
         }

         // A high-score entry is offered only outside levels and playback, with playerMode 1 and
         // matchType 0.
         if (pendingMoveList == null && bison.gameState.state != 7 && spiderMonkey.playerMode == 1 && spiderMonkey.matchType == 0) {
            int slot = GameApp.highScores.lowestIndex(1);

            // The break must beat the lowest stored score and be at least 2; the best-break
            // recording is put into moveBuffer while the name is entered, then swapped back.
            if (gameBestBreak > GameApp.highScores.lowestScore(1) && gameBestBreak >= 2) {
               // keep the current moves aside while the recorded ones are stored with the entry
               Vector savedMoves = new Vector();
               copyVector(moveBuffer, savedMoves);
               copyVector(recentFrames, moveBuffer);
               if (GameApp.enterName("BREAK", 5 + slot) != 1) {
                  GameApp.highScores.setScore(1, slot, gameBestBreak);
                  GameApp.highScores.setName(1, slot, playerNames[1]);
               }

               copyVector(savedMoves, moveBuffer);
            }
         }

         // The result state shows the text startPhase builds for it.
         setPhase(12);
      }
   }


   /**
    * Runs the chosen pause or replay menu item, then restores the soft keys if the menu closed.
    */
   public final void onMenuItemSelected(Page menu, MenuItem item) {
      if (menu == pauseMenu) {
         // Quit abandons a career game when Game.subMode is set, then leaves the screen.
         if (item == quitItem) {
            if (Game.subMode != -1) {
               GameApp.abandonGame();
               spiderMonkey.frameOver = true;
            }

            GameApp.back();
         }

         // Restart items leave the menu and ask for confirmation with their own dialog ids.
         if (item == restartFrameButton) {
            GameApp.back();
            Game.instance.showDialog("" + Localization.get(124) + "", 23, 24, true);
         }

         if (item == restartCareerItem) {
            GameApp.back();
            Game.instance.showDialog("" + Localization.get(125) + "", 25, 26, true);
         }

         // The help item toggles Game.unlocked, shows the help at once when turned on, and closes
         // the menu.
         if (item == helpToggle) {
            Game.unlocked = !Game.unlocked;
            if (Game.unlocked) {
               showHelpText();
               gameState.idleTime = 0;
            }

            finished = false;
         }
      }

      // Replay items start the last shot or the whole recording, or open the saved replays screen.
      if (menu == replayList) {
         if (item == lastShotItem) {
            startLastPlayback();
            finished = false;
         }

         if (item == wholeBreakItem) {
            startRecordingPlayback();
            finished = false;
         }

         if (item == saveReplayItem) {
            MenuBase.inGame = true;
            GameApp.setScreen(Game.savedReplaysMenu);
            finished = false;
         }
      }

      // finished still set means a handler kept or opened a menu.
      if (!finished) {
         updateSoftKeys(gameState.state);
      }

   }


   /**
    * Leaves the game screen, only while GameApp.state is 2, to the screen that fits the mode and
    * result.
    */
   private static void handleBack() {
      if (GameApp.state == 2) {
         int index;
         // Game.mode 3 marks the frame over and returns to the previous screen.
         if (Game.mode == 3) {
            spiderMonkey.frameOver = true;
            GameApp.setState(1);
            Game.instance.showScreen(MenuBase.previousScreen);
         } else {
            // In Game.mode 0 a frame result of 0 passes the next index in PLAYER_IDS to
            // Game.updateBestScore. Example: index 2 of 5 passes 3; the last index passes nothing.
            if (Game.mode == 0 && spiderMonkey.frameResult == 0) {
               index = PlayerSelectScreen.indexOfId(spiderMonkey.opponentId);
               int next = -1;
               if (index < PlayerSelectScreen.PLAYER_IDS.length - 1) {
                  next = index + 1;
               }

               if (next != -1) {
                  Game.updateBestScore(0, next);
               }
            }

            // An active level returns to the play screen; Game.mode 0 returns to its menu or
            // player select; anything else goes back.
            if (enabled) {
               GameApp.setScreen(Game.playScreen);
            } else if (Game.mode == 0) {
               GameApp.showMenu(Game.subMode);
               switch (spiderMonkey.matchType) {
                  case 0:
                     if (spiderMonkey.playerMode == 0) {
                        GameApp.setScreen(Game.mainMenu);
                     } else {
                        PlayerSelectScreen.matchLocked = false;
                        GameApp.setScreen(Game.playerSelectScreen);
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


   /**
    * Prepares the screen each time it is shown: camera caches reset, camera 0 images and menu
    * layout loaded, then the animations loaded. Any exception is printed.
    */
   public final void onShow() {
      // Reset to -1 so the next loadCameraImages call always reloads the images, even for the same index.
      currentCamera = -1;
      loadedCamera = -1;
      loadedCameraType = -1;

      try {
         // loadScreen runs first, so pendingDraw is set before the next update.
         loadScreen();
         PlayerSelectScreen.animations.load();
         gameAnims.load();
         ballAnim.load();
         shadowAnims.load();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Frees the camera images and the animations while the screen is hidden.
    */
   public final void onHide() {
      try {
         releaseImages();
         PlayerSelectScreen.animations.release();
         gameAnims.release();
         ballAnim.release();
         shadowAnims.release();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Loads the top view images, then lays out and centres the pause menu with its final height.
    */
   private void loadScreen() {
      try {
         loadCameraImages(0);
         updateLayout();
         pauseMenu.bounds.y = (short)((greenFrog.screenHeight - pauseMenu.bounds.height) / 2);
         pauseMenu.refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Frame image for a camera type, from cushionNames plus ".png".
    */
   private static Image loadFrameImage(int index) {
      return koreanMagpieViper.loadImage(cushionNames[index] + ".png");
   }


   /**
    * Backdrop image for a camera type, from cameraNames plus ".png".
    */
   private static Image loadBackdropImage(int index) {
      return koreanMagpieViper.loadImage(cameraNames[index] + ".png");
   }


   private void loadCameraImages(int sprite) {
      // Does nothing for the sprite already current or while the screen is not shown;
      // loadedCamera then stays unchanged, so a later call retries.
      if (this.loadedCamera != sprite) {
         if (super.shown) {
            cameraDirty = true;
            // Images are loaded per camera type, so moving between views of the same type keeps
            // them.
            if (this.loadedCameraType != cameraTypes[sprite]) {
               background = null;
               frameImage = null;
               background = loadBackdropImage(cameraTypes[sprite]);
               frameImage = loadFrameImage(cameraTypes[sprite]);
               this.loadedCameraType = cameraTypes[sprite];
            }

            if (background != null) {
               backdropHeight = background.getHeight();
            } else {
               backdropHeight = 0;
            }

            // The top view sets its pan range. Example: backdrop 400, barTop 280 and screen 320
            // give cameraSpan 60 and elapsedB 20.
            if (sprite == 0) {
               playAreaHeight = Game.barTop;
               cameraSpan = (backdropHeight - playAreaHeight) / 2;
               elapsedB = (greenFrog.screenHeight - playAreaHeight) / 2;
            }

            this.loadedCamera = sprite;
            // pendingDraw makes the next update ignore the time spent loading.
            pendingDraw = 1;
         }
      }
   }


   /**
    * Drops both images and the loaded markers, then asks GameEngine to collect garbage.
    */
   private void releaseImages() {
      this.loadedCamera = -1;
      this.loadedCameraType = -1;
      background = null;
      frameImage = null;
      GameEngine.collectGarbage();
   }


   /**
    * Starts a match of matchFrames frames with both scores at zero.
    */
   public static void setTurnCount(int matchFrames) {
      clearCounters();
      bison.matchFrames = matchFrames;
   }


   private static void clearCounters() {
      scores[0] = 0;
      scores[1] = 0;
   }


   private static void resetShotSettings() {
      // A new aim angle between 60 and 68 from spiderMonkey.random is chosen for each game.
      aimAngle = spiderMonkey.random(60, 68);
      aimX = 0;
      count = 0;
      shotPower = 32768;
   }


   /**
    * Resets the game for a new frame: closes menus, clears the recording and best break, resets
    * the aim and camera, resets the state object, randomizes ball faces and refreshes names.
    */
   public final void newGame() {
      finished = false;
      // a change of state the last frame asked for (finishFrame's summary) does not reach this one
      phase = 0;
      exitRequested = false;
      cameraDirty = true;
      moveBuffer.removeAllElements();
      gameBestBreak = 0;
      resetShotSettings();
      currentCamera = -1;
      // View 15 is used until the first turn picks a view.
      viewCamera = 15;
      savedCamera = 1;
      viewMode = 0;
      pendingMoveList = null;
      active = false;
      // gameState.reset runs before randomizeFaces and updatePlayerNames, which read the reset
      // state.
      gameState.reset();
      randomizeFaces();
      updatePlayerNames();
      GameEngine.collectGarbage();
   }


   /**
    * Stops music channel 0 in either audio mode.
    */
   public static void stopMusic() {
      if (Game.audioMode == 0) {
         MusicPlayer.stopForChannel(0);
      } else {
         MusicPlayer.stopForChannel(0);
      }

   }


   /**
    * True until the current frame is marked over.
    */
   public static boolean isTurnPending() {
      return !spiderMonkey.frameOver;
   }


   /**
    * Requests a change to state slot through a fade out. A repeat request for the pending slot is
    * ignored, as is a request for the current state while no fade out runs. Example: phase 0,
    * state 2 and setPhase(2) change nothing.
    */
   public static void setPhase(int slot) {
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
         // animTime is clamped to 0..16384 (0.25 in 16.16).
         animTime = animTime + GameEngine.frameCost < 0 ? 0 : (animTime + GameEngine.frameCost > 16384 ? 16384 : animTime + GameEngine.frameCost);
         if (phase == 1) {
            // animScale is animTime times 4: 0..1.0 for a fade-in, 1.0..0 for a fade out. Example:
            // animTime 8192 gives 32768.
            animScale = ((animTime ^ 262144) & 134217728) != 0 ? -((int)(-animTime * 262144L >> 16)) : (int)(animTime * 262144L >> 16);
         } else {
            animScale = 65536 - (((animTime ^ 262144) & 134217728) != 0 ? -((int)(-animTime * 262144L >> 16)) : (int)(animTime * 262144L >> 16));
         }

         if (animTime >= 16384) {
            animTime = 0;
            // After a fade out the pending state is applied through gameState.setState and phase
            // is left for that call to change; after a fade-in phase returns to 0.
            if (phase == 2) {
               gameState.setState(selectedSlot);
            } else {
               phase = 0;
            }
         }
      } else {
         animScale = 65536;
      }

   }


   /**
    * Starts newPhase with a fade-in and sets up what it needs: aim values, camera, messages,
    * result text or the toss, then the help, soft keys and hint.
    */
   public static void startPhase(int newPhase) {
      if (GameApp.state == 2) {
         // In GameApp.state 2, bit 16 of greenFrog.frameFlags is cleared.
         greenFrog.frameFlags &= -17;
      }

      animTime = 0;
      phase = 1;
      animScale = 0;
      switch (newPhase) {
         // Turn start: aim, spin, power and taps reset, aimSpeed goes to the fastest, and scores
         // refresh.
         case 1:
            resetLabelScroll();
            aimX = 0;
            count = 0;
            shotPower = 32768;
            aimSpeed = 3;
            followingCamera = false;
            leftTaps = 0;
            rightTaps = 0;
            updateScoreTexts();
            // The first turn, outside practice, uses the top view; later turns use the view
            // nearest ball 0.
            if (isFirstTurn && !spiderMonkey.practiceMode) {
               viewCamera = 0;
               viewMode = 0;
            } else {
               viewCamera = findNearestPointIndex(spiderMonkey.balls[0], 1, 14);
               viewMode = 1;
            }
            break;
         // Aiming on a fresh turn uses the same view rule.
         case 2:
            if (gameState.turnState == 1) {
               if (isFirstTurn && !spiderMonkey.practiceMode) {
                  viewCamera = 0;
               } else {
                  viewCamera = findNearestPointIndex(spiderMonkey.balls[0], 1, 14);
               }
            }

            followingCamera = false;
            break;
         // Shot start: the view used for this shot becomes the first-turn rule for the next turn,
         // outside practice.
         case 5:
            if (!spiderMonkey.practiceMode) {
               isFirstTurn = viewCamera == 0;
            }

            Game.unlocked = false;
            break;
         // After a shot the result text is shown with the referee portrait; a break over 10 plays
         // track 7.
         case 6:
            lastBanner = buildScoreText();
            showRefereeMessage(lastBanner);
            if (spiderMonkey.currentBreak > 10) {
               MusicPlayer.playTrack(1, 7, false);
            }
            break;
         // Placement keeps a snapshot of the board.
         case 10:
            preShotState = null;
            preShotState = gameState.saveState();
            break;
         // Result: track 7 plays for results 0 and 5 or playerMode 0, and the result panel is
         // filled for Game.mode 0 or 1.
         case 12:
            if (spiderMonkey.frameResult == 0 || spiderMonkey.frameResult == 5 || spiderMonkey.playerMode == 0) {
               MusicPlayer.playTrack(1, 7, false);
            }

            viewCamera = 15;
            resultPanel.clear();
            String text;
            int alternate;
            // In Game.mode 0 playerMode 0 picks the other pair of texts; results 4 and 5 show a
            // name and an extra line.
            if (Game.mode == 0) {
               alternate = spiderMonkey.playerMode == 0 ? 1 : 0;
               switch (spiderMonkey.frameResult) {
                  case 0:
                     if (alternate != 0) {
                        text = "" + Localization.get(201) + "";
                     } else {
                        text = "" + Localization.get(196) + "";
                     }
                     break;
                  case 1:
                     if (alternate != 0) {
                        text = "" + Localization.get(202) + "";
                     } else {
                        text = "" + Localization.get(197) + "";
                     }
                     break;
                  case 2:
                  case 3:
                  default:
                     text = "ERROR!";
                     break;
                  case 4:
                     text = playerNames[0];
                     break;
                  case 5:
                     text = playerNames[1];
               }

               resultPanel.append(font, text + "\n");
               if (spiderMonkey.frameResult == 4 || spiderMonkey.frameResult == 5) {
                  resultPanel.append(font, "" + Localization.get(200) + "\n");
               }
            } else if (Game.mode == 1) {
               alternate = spiderMonkey.matchType == 2 ? 1 : 0;
               String gap = "\n\n";
               if (spiderMonkey.frameResult == 0) {
                  if (alternate != 0) {
                     resultPanel.append(font, "" + Localization.get(203) + "" + gap);
                  } else {
                     resultPanel.append(font, "" + Localization.get(204) + "" + gap);
                     resultPanel.append(font, Round.roundIndex + 1 + " " + Localization.get(205) + " " + Round.roundName() + gap);
                  }

                  resultPanel.append(font, "" + Localization.get(206) + "\n\n");
                  if (spiderMonkey.conceded) {
                     resultPanel.append(MenuBase.smallFont, playerNames[1] + " " + Localization.get(200) + "\n");
                  }
               } else {
                  if (alternate != 0) {
                     resultPanel.append(font, "" + Localization.get(203) + "" + gap);
                  } else {
                     resultPanel.append(font, "" + Localization.get(204) + "" + gap);
                     resultPanel.append(font, Round.roundIndex + 1 + " " + Localization.get(205) + " " + Round.roundName() + gap);
                  }

                  resultPanel.append(font, "" + Localization.get(207) + "" + gap);
                  if (spiderMonkey.redsRemaining == 0) {
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(209) + "");
                  } else if (spiderMonkey.currentBreak + spiderMonkey.pointsOnTable(spiderMonkey.lowestBall) < spiderMonkey.pointsNeeded) {
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(210) + ": " + spiderMonkey.pointsOnTable(spiderMonkey.lowestBall) + "\n");
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(211) + ": " + spiderMonkey.pointsNeeded + "\n");
                  } else if (spiderMonkey.redsRemaining > 0 && (spiderMonkey.penaltyCount != 0 || spiderMonkey.foulCount == 0)) {
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(212) + "\n");
                  } else if (spiderMonkey.pointsNeeded > 0) {
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(213) + "\n");
                  } else {
                     resultPanel.append(MenuBase.smallFont, "" + Localization.get(214) + "\n");
                  }

                  resultPanel.append(MenuBase.smallFont, "\n" + Localization.get(208) + "\n");
               }
            }

            resultPanel.layout();
            break;
         // Message state: the portrait is the opponent when dirty is set or counter is 1,
         // otherwise one found by a fixed name.
         case 15:
            int opponent;
            if (dirty || counter == 1) {
               opponent = spiderMonkey.opponentId;
            } else {
               opponent = PlayerSelectScreen.indexOfName("FREDDIE");
            }

            setMessagePortrait(dirty ? 1 : counter, opponent, 0, 0);
            showMessage(pendingText, dirty ? 1 : counter, opponent);
            break;
         // Foul state: the foul message is shown with the referee portrait.
         case 17:
            statusText = buildStatusText();
            showRefereeMessage(statusText);
            break;
         // Toss: a draw above 50 from random(0, 100) makes player 0 start, and Game.mode 1 always
         // lets player 0 start. The frame is reset and the balls placed.
         case 18:
            spiderMonkey.currentPlayer = spiderMonkey.random(0, 100) > 50 ? 0 : 1;
            if (Game.mode == 1) {
               spiderMonkey.currentPlayer = 0;
            }

            spiderMonkey.resetFrame();
            spiderMonkey.tossMade = true;
            spiderMonkey.shotInProgress = false;
            gameState.setMode(6);
            gameState.table.placeBalls(spiderMonkey.balls, spiderMonkey.tableLayout, spiderMonkey.tableLayout);
            String winner = spiderMonkey.currentPlayer == 1 ? playerNames[0] : playerNames[1];
            String starter = spiderMonkey.currentPlayer == 0 ? playerNames[0] : playerNames[1];
            showRefereeMessage(winner + " won the toss leaving " + starter + " to play first.");
      }

      // The help panel is refreshed for the new state while Game.unlocked.
      if (Game.unlocked) {
         showHelpText();
      }

      // Soft keys and the hint follow the new state.
      updateSoftKeys(newPhase);
      buildHintText();
   }


	/**
	 * Projects a ball and reports whether it lands at least 32 pixels from the left and right
	 * edges and within the screen height.
	 */
	private static boolean isBallOnScreen(int watchedBall) {
		Renderer3D.projectVertex(scratchBuffer, spiderMonkey.positions[watchedBall]);
		int cx = (scratchBuffer[0] < 0) ? -(-scratchBuffer[0] >> 16) : (scratchBuffer[0] >> 16);
		int cy = (scratchBuffer[1] < 0) ? -(-scratchBuffer[1] >> 16) : (scratchBuffer[1] >> 16);
		if (cx > 32 && cx < greenFrog.screenWidth - 32 && cy > 0 && cy < greenFrog.screenHeight) {
			return true;
		}
		return false;
	}


	/**
	 * Visibility is the angle between camera cameraNumber's forward axis (row 2 of its matrix) and
	 * the direction from its position (row 3) to position seenBall. tmpArray is overwritten,
	 * so calls must not overlap.
	 */
	private static boolean isVisibleFrom(int cameraNumber, int seenBall) {
		tmpArray[0] = spiderMonkey.positions[seenBall][0] - cameraMatrices[cameraNumber][3][0];
		tmpArray[1] = spiderMonkey.positions[seenBall][1] - cameraMatrices[cameraNumber][3][1];
		tmpArray[2] = spiderMonkey.positions[seenBall][2] - cameraMatrices[cameraNumber][3][2];
		capePetrel.normalize(tmpArray, tmpArray);
		// fixed-point dot product of the direction with the camera's forward axis
		int angle = 4194304 - alaskaJingle.cosine(

			(((tmpArray[0] ^ cameraMatrices[cameraNumber][2][0]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[0]) * (cameraMatrices[cameraNumber][2][0]) >> 16) : (int)((long)(tmpArray[0]) * (cameraMatrices[cameraNumber][2][0]) >> 16))
			+
			(((tmpArray[1] ^ cameraMatrices[cameraNumber][2][1]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[1]) * (cameraMatrices[cameraNumber][2][1]) >> 16) : (int)((long)(tmpArray[1]) * (cameraMatrices[cameraNumber][2][1]) >> 16))
			+
			(((tmpArray[2] ^ cameraMatrices[cameraNumber][2][2]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[2]) * (cameraMatrices[cameraNumber][2][2]) >> 16) : (int)((long)(tmpArray[2]) * (cameraMatrices[cameraNumber][2][2]) >> 16))

													   );
		if (angle < 1572864) {
			return true;
		}
		return false;
	}


	/**
	 * Picks a view from a ball's position when no group camera applies: mostly horizontal travel
	 * picks a side view by the sign of x and the band of y; otherwise view 1 or 8 by the sign of
	 * y.
	 */
	private static int fallbackCamera(int position) {
		int[] pos = spiderMonkey.positions[position];
		int[] dir = spiderMonkey.directions[position];
		// Example: direction (5, 1) at x -1 and y half of flatBand gives 12.
		if (((dir[0] < 0) ? -dir[0] : dir[0]) > ((dir[1] < 0) ? -dir[1] : dir[1])) {
			if (pos[0] < 0) {
				if (pos[1] < -smoothBilledAni.flatBand) {
					return 14;
				}
				if (pos[1] < 0) {
					return 11;
				}
				if (pos[1] < smoothBilledAni.flatBand) {
					return 12;
				}
				return 10;
			}
			if (pos[1] < -smoothBilledAni.flatBand) {
				return 3;
			}
			if (pos[1] < 0) {
				return 5;
			}
			if (pos[1] < smoothBilledAni.flatBand) {
				return 4;
			}
			return 7;
		}
		// Mostly vertical travel: negative y gives view 1, otherwise view 8.
		if (pos[1] < 0) {
			return 1;
		}
		return 8;
	}


	/**
	 * Scores each view of the group by whether it sees the ball and whether it sees ball 0, and
	 * keeps the first with the highest score; returns view 0 when no view sees either.
	 */
	private int bestCameraNearPocket(int position, int group) {
		int groupLen = directionTable[group].length;
		int bestTrack = -1;
		int bestScore = 0;
		for (int i = 0; i < groupLen; i++) {
			int track = directionTable[group][i];
			// Each isVisibleFrom call overwrites tmpArray, so they run one after another.
			int score = (isVisibleFrom(track, position) ? 1 : 0) + (isVisibleFrom(track, 0) ? 1 : 0);
			if (score > bestScore) {
				bestScore = score;
				bestTrack = track;
			}
		}
		if (bestTrack == -1) {
			return 0;
		}
		return bestTrack;
	}


	/**
	 * Uses the group camera near the ball, searched within 32 * 10240 (5.0), or the fallback view
	 * when there is none.
	 */
	private int cameraForBall(int position) {
		int group = spiderMonkey.findCameraNear(position, 32 * 10240);
		if (group != -1) {
			return bestCameraNearPocket(position, group);
		}
		return fallbackCamera(position);
	}


	/**
	 * Replaces replay's contents with vector's elements in order, sharing the same element
	 * references; either argument null does nothing.
	 */
	private static void copyVector(java.util.Vector vector, java.util.Vector replay) {
		if (vector == null || replay == null) {
			return;
		}
		replay.removeAllElements();
		for (int i = 0; i < vector.size(); i++) {
			replay.addElement(vector.elementAt(i));
		}
	}


	/**
	 * A higher break also copies moveBuffer into recentFrames, keeping the recording of the best
	 * break.
	 */
	public static void updateGameBestBreak(int breakScore) {
		if (breakScore > gameBestBreak) {
			gameBestBreak = breakScore;
			copyVector(moveBuffer, recentFrames);
		}
	}


	/**
	 * Appends the current shot's bytes to moveBuffer; trackIndex 0 starts a new recording.
	 */
	public static void saveRecording() {
		if (spiderMonkey.trackIndex == 0) {
			moveBuffer.removeAllElements();
		}
		latestRecording = gameState.toBytes();
		moveBuffer.addElement(latestRecording);
	}


	// Layout: entry count, then each entry as a length byte followed by its bytes.
	public static byte[] buildRecordingBytes() {
		// Example: entries of 10 and 12 bytes give 1 + 11 + 13 = 25 bytes.
		int len = 0;
		for (int i = 0; i < moveBuffer.size(); i++) {
			byte[] entry = (byte[]) moveBuffer.elementAt(i);
			len += entry.length + 1;
		}
		len++;
		byte[] bytes = new byte[len];
		// The count and each length take one byte, which loadRecordings reads back as 0..255.
		bytes[0] = (byte) moveBuffer.size();
		int pos = 1;
		for (int i = 0; i < moveBuffer.size(); i++) {
			byte[] entry = (byte[]) moveBuffer.elementAt(i);
			bytes[pos++] = (byte) entry.length;
			System.arraycopy(entry, 0, bytes, pos, entry.length);
			pos += entry.length;
		}
		return bytes;
	}


	/**
	 * Replaces moveBuffer with the entries read from dis.
	 */
	public static void loadRecordings(java.io.DataInputStream dis) {
		moveBuffer.removeAllElements();
		try {
			// The count and lengths are read as unsigned bytes.
			int count = dis.readByte() & 0xFF;
			for (int i = 0; i < count; i++) {
				byte[] entry = new byte[dis.readByte() & 0xFF];
				dis.readFully(entry, 0, entry.length);
				moveBuffer.addElement(entry);
			}
		}
		catch (Exception e) {
			// On a read failure, the entries read so far stay in moveBuffer.
			return;
		}
	}


	/**
	 * Plays the whole recording from track 0, first saving the board to return to: none for an
	 * active level, preShotState in gameMode 3, otherwise the current board.
	 */
	private static void startRecordingPlayback() {
		if (active) {
			playbackData = null;
		}
		else if (spiderMonkey.gameMode == 3) {
			playbackData = preShotState;
		}
		else {
			playbackData = gameState.toBytes();
		}
		spiderMonkey.trackIndex = 0;
		playNextTrack();
	}


	/**
	 * Plays only the last recorded shot, saving the board to return to like
	 * startRecordingPlayback.
	 */
	private static void startLastPlayback() {
		if (spiderMonkey.gameMode == 3) {
			playbackData = preShotState;
		}
		else {
			playbackData = gameState.toBytes();
		}
		spiderMonkey.trackIndex = moveBuffer.size() - 1;
		playNextTrack();
	}


	/**
	 * Loads recording trackIndex, switches to playback (7) and replays the shot; returns false
	 * once every track has played.
	 */
	public static boolean playNextTrack() {
		if (spiderMonkey.trackIndex < moveBuffer.size()) {
			gameState.load((byte[]) moveBuffer.elementAt(spiderMonkey.trackIndex));
			gameState.setMode(7);
			// Shot powers above the 16.16 value of 0.5 (32768) use stroke kind 5, others use 4.
			spiderMonkey.strokeKind = (shotPower > 32768) ? 5 : 4;
			// The timer restarts at the first track in Game.mode 3.
			if (spiderMonkey.trackIndex == 0 && Game.mode == 3) {
				spiderMonkey.timerTicks = 0;
			}
			// The replay uses the current aim vector, power and spin values.
			gameState.play(aimDirection, shotPower, aimX, count);
			spiderMonkey.trackIndex++;
			return true;
		}
		return false;
	}


	/**
	 * Ends playback outside active levels: back to the result state or to state 6 with its soft
	 * keys, then the saved board is loaded; Game.mode 3 also leaves the screen.
	 */
	private static void stopPlayback() {
		if (active) {
			return;
		}
		if (playbackData != null) {
			if (spiderMonkey.useRecording) {
				setPhase(12);
			}
			else {
				gameState.setMode(6);
				updateSoftKeys(6);
			}
			gameState.load(playbackData);
		}
		if (Game.mode == 3) {
			handleBack();
		}
	}


	/**
	 * Restarts playback from the first track with the timer at 0.
	 */
	public static void resetPlayback() {
		spiderMonkey.timerTicks = 0;
		startTrackAt(0);
	}


	/**
	 * Closes any menu, forces a camera rebuild and plays from trackIndex.
	 */
	private static void startTrackAt(int trackIndex) {
		finished = false;
		currentCamera = -1;
		spiderMonkey.trackIndex = trackIndex;
		playNextTrack();
	}


	/**
	 * Sets the skill level, re-initializes gameMode 0 for it, and shows the level dialog.
	 */
	public static void showLevelDialog(int level) {
		bison.skillLevel = level;
		if (spiderMonkey.gameMode == 0) {
			spiderMonkey.initMode(bison.skillLevel, 2);
			gameState.reset();
		}
		dialogScreen.clear();
		dialogScreen.append(MenuBase.titleFont, "" + Localization.get(159) + "");
		dialogScreen.show();
	}


	/**
	 * Game.mode 1 moves to the next round; other modes start a new game at the same skill level.
	 */
	public final void restartLevel() {
		if (Game.mode == 1) {
			Round.nextRound();
			return;
		}
		newGame();
		showLevelDialog(skillLevel);
	}


	/**
	 * state holds frames, score 0, handicap 0, score 1, handicap 1 and timer, in that order.
	 */
	public static void restoreMatchState(int[] state) {
		setTurnCount(state[0]);
		scores[0] = state[1];
		scores[1] = state[3];
		spiderMonkey.handicapPoints[0] = state[2];
		spiderMonkey.handicapPoints[1] = state[4];
		spiderMonkey.timerTicks = state[5];
	}


	/**
	 * Starts a level: loads its recording or sets up a fresh game, sets the time and shot limits,
	 * plays the round music, shows the level dialog, and restores the match state.
	 */
	public static void startLevel(String name, int time, int[] matchState, int shotLimit, boolean active, boolean hasTimeLimit) {
		spiderMonkey.gameMode = 0;
		// A named level loads its resource and takes the first recording as the board; a name
		// containing "time" switches to gameMode 2.
		if (name != null) {
			GameApp.loadResource('/' + name);
			gameState.load((byte[]) moveBuffer.elementAt(0));
			if (name.indexOf("time") != -1) {
				spiderMonkey.gameMode = 2;
				spiderMonkey.initStats();
			}
			skillLevel = 2;
			spiderMonkey.replayLoaded = false;
		}
		else {
			// Without a name the game is set up fresh, and the starting side alternates with
			// career ladder plus round index.
			spiderMonkey.initMode(2, 2);
			gameState.reset();
			spiderMonkey.startSide = ((Round.careerLadder + Round.roundIndex) % 2 == 0) ? 0 : 1;
		}
		spiderMonkey.hasTimeLimit = hasTimeLimit;
		// time is in seconds; 0 means no limit (-1).
		if (time == 0) {
			spiderMonkey.timeLimitMs = -1;
		}
		else {
			spiderMonkey.timeLimitMs = time * 1000;
		}
		spiderMonkey.moveLimit = shotLimit;
		playRoundMusic(Round.trackFor(Round.careerLadder, Round.roundIndex));
		String text = "";
		dialogScreen.clear();
		dialogScreen.append(font, "" + Localization.get(160) + "\n");
		// The dialog lists the shot limit, else the time as m:ss, else a default text.
		if (shotLimit > 0) {
			text += "" + Localization.get(161) + ": " + shotLimit + "\n";
		}
		else if (time > 0) {
			int sec = (spiderMonkey.timeLimitMs / 1000) % 60;
			text += "" + Localization.get(162) + ": " + (spiderMonkey.timeLimitMs / 60000) + ":" + GameEngine.formatNumber(sec, 2, '0') + "\n";
		}
		else {
			text += "" + Localization.get(163) + "";
		}
		dialogScreen.addText(Round.roundFont, text);
		dialogScreen.show();
		// active keeps matchState as pendingMoveList, which stops high-score entry in finishFrame.
		restoreMatchState(matchState);
		bison.active = active;
		if (active) {
			pendingMoveList = matchState;
		}
		else {
			pendingMoveList = null;
		}
		updateScoreTexts();
	}


	/**
	 * True for the aiming states 2 to 4, the free view (8) and placement (10).
	 */
	private static boolean hasHelpText() {
		if (gameState.state != 2 && gameState.state != 3 && gameState.state != 4 && gameState.state != 8 && gameState.state != 10) {
			return false;
		}
		return true;
	}


	/**
	 * Fills the result panel with the help text for the current state and shows it; outside help
	 * states it does nothing.
	 */
	private static void showHelpText() {
		if (!hasHelpText()) {
			return;
		}
		resultPanel.clear();
		switch (gameState.state) {
			case 2:
				resultPanel.append(MenuBase.smallFont, "" + Localization.get(139) + "");
				break;

			case 3:
				resultPanel.append(MenuBase.smallFont, "" + Localization.get(140) + "");
				break;

			case 4:
				resultPanel.append(MenuBase.smallFont, "" + Localization.get(141) + "");
				break;

			case 8:
				// The free view's help depends on whether the top view is active.
				if (viewCamera == 0) {
					resultPanel.append(MenuBase.smallFont, "" + Localization.get(142) + "" + Localization.get(143) + "");
				}
				else {
					resultPanel.append(MenuBase.smallFont, "" + Localization.get(144) + "");
				}
				break;

			case 10:
				resultPanel.append(MenuBase.smallFont, "" + Localization.get(145) + "");
				break;
		}
		resultPanel.show();
	}


	/**
	 * Makes the next state 5 or 7 frame re-pick the camera at once, ignoring the cooldown and
	 * on-screen test.
	 */
	public static void startIntro() {
		cooldown = 2000;
		forceRefresh = true;
	}


	// Eases the vertical viewport offset toward the projected target point.
	private static void updateCamera(int[] cam) {
		worldPoint[0] = cam[0];
		worldPoint[1] = cam[1];
		worldPoint[2] = smoothBilledAni.cameraHeight;
		// The projection uses an unshifted full-screen viewport, so yPos is measured before any
		// pan.
		Renderer3D.setViewport(0, 0, greenFrog.screenWidth, greenFrog.screenHeight);
		Renderer3D.projectVertex(cameraBuffer[0], worldPoint);
		int yPos = ((cameraBuffer[0][1] < 0) ? -(-cameraBuffer[0][1] >> 16) : (cameraBuffer[0][1] >> 16)) - playAreaHeight / 2;
		// Example: projected y 200 with playAreaHeight 280 and cameraSpan 60 gives yPos 60 and
		// target -51, then minus 20 gives -71.
		int targetBaseY = -1 * ((4 * cameraSpan) * yPos) / playAreaHeight;
		if (targetBaseY < -cameraSpan) {
			targetBaseY = -cameraSpan;
		}
		else if (targetBaseY > cameraSpan) {
			targetBaseY = cameraSpan;
		}
		// The same elapsedB shift as the pan clamp in update.
		targetBaseY -= (greenFrog.screenHeight - playAreaHeight) / 2;
		if (targetBaseY != baseY) {
			int diff = baseY - targetBaseY;
			diff = (diff < 0) ? -diff : diff;
			diff *= 3;
			// Three steps per pixel of distance, at least 75, times frameCost; e.g. 75 * 0.05
			// gives 3 one-pixel steps this frame.
			if (75 > diff) {
				diff = 75;
			}
			// scale the step count by the frame cost (16.16 fixed point)
			diff = ((((diff < 0) ? -(-diff << 16) : (diff << 16)) ^ GameEngine.frameCost) & 0x8000000) != 0 ? -(int)((long) -((diff < 0) ? -(-diff << 16) : (diff << 16)) * (GameEngine.frameCost) >> 16) : (int)((long)((diff < 0) ? -(-diff << 16) : (diff << 16)) * (GameEngine.frameCost) >> 16);
			for (int i = 0; i < ( (diff < 0) ? -(-diff >> 16) : (diff >> 16) ); i++) {
				if (targetBaseY < baseY) {
					baseY--;
				}
				else if (targetBaseY > baseY) {
					baseY++;
				}
			}
		}
		// The viewport is restored with the new baseY, and sprites are reprojected.
		Renderer3D.setViewport(0, baseY, greenFrog.screenWidth, greenFrog.screenHeight);
		cameraDirty = true;
	}


	/**
	 * In the top view, chooses what baseY follows: the placed ball, the nominated ball or pocket,
	 * the preview point while aiming, or the running ball. Failures reset baseY.
	 */
	private void updateCameraTarget() {
		if (viewCamera != 0) {
			return;
		}
		try {
			if (spiderMonkey.gameMode == 1) {
				updateCamera(spiderMonkey.positions[activeIndex]);
			}
			else if (gameState.state == 13) {
				updateCamera(spiderMonkey.positions[spiderMonkey.focusIndex]);
			}
			else if (gameState.state == 14) {
				updateCamera(smoothBilledAni.pocketPoints[spiderMonkey.selectedIndex]);
			}
			else if (gameState.state < 5) {
				if (followingCamera) {
					computeCameraOffset(scratchA, scratchB);
					// The follow y stays within edgeMargin of the hit ball.
					if (chainLength > 0) {
						scratchA[1] = (scratchA[1] < spiderMonkey.positions[chainLength][1] - smoothBilledAni.edgeMargin) ? (spiderMonkey.positions[chainLength][1] - smoothBilledAni.edgeMargin) : ((scratchA[1] > spiderMonkey.positions[chainLength][1] + smoothBilledAni.edgeMargin) ? (spiderMonkey.positions[chainLength][1] + smoothBilledAni.edgeMargin) : scratchA[1]);
					}
					updateCamera(scratchA);
				}
			}
			else if (gameState.state != 8) {
				updateCamera(spiderMonkey.positions[gameState.currentIndex()]);
			}
		}
		catch (Exception e) {
			baseY = 0;
			cameraDirty = true;
			e.printStackTrace();
		}
	}


	/**
	 * Career rounds end the match when side 0 won the last round.
	 */
	private static boolean isMatchOver() {
		if (Round.careerLadder == -1) {
			// When careerLadder is -1, the match ends once a side has a strict majority of matchFrames,
			// for example 3 of 5, or once all matchFrames rounds have been scored.
			int half = matchFrames / 2 + 1;
			if (scores[0] >= half || scores[1] >= half) {
				return true;
			}
			return scores[0] + scores[1] == matchFrames;
		}
		// roundWinner 0 on the final round ends the match.
		int total = Round.roundCount();
		if (spiderMonkey.roundWinner == 0 && Round.roundIndex >= total - 1) {
			return true;
		}
		return false;
	}


    /**
     * Draws the cue and, while aiming, the guide lines and rings of the preview; during shot
     * phases it animates the cue's stroke.
     */
    private void drawCueAndGuides(final Graphics sgi) {
        // Phases above 7 and phase 6 draw nothing.
        if (game.phase <= 7 && game.phase != 6) {
            // The cue lies behind the ball, along the reversed heading, flat on the table.
            reverse[0] = -heading[0];
            reverse[1] = -heading[1];
            reverse[2] = 0;
            // Side vector: cross product of the reversed heading and the third row of the selected rotation (16.16 fixed point)
            side[0] = (((reverse[1] ^ rotations[viewCamera][2][2]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[1] * rotations[viewCamera][2][2] >> 16)
                    : (int)((long)reverse[1] * rotations[viewCamera][2][2] >> 16))
                    - (((reverse[2] ^ rotations[viewCamera][2][1]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[2] * rotations[viewCamera][2][1] >> 16)
                    : (int)((long)reverse[2] * rotations[viewCamera][2][1] >> 16));
            side[1] = (((reverse[2] ^ rotations[viewCamera][2][0]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[2] * rotations[viewCamera][2][0] >> 16)
                    : (int)((long)reverse[2] * rotations[viewCamera][2][0] >> 16))
                    - (((reverse[0] ^ rotations[viewCamera][2][2]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[0] * rotations[viewCamera][2][2] >> 16)
                    : (int)((long)reverse[0] * rotations[viewCamera][2][2] >> 16));
            side[2] = (((reverse[0] ^ rotations[viewCamera][2][1]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[0] * rotations[viewCamera][2][1] >> 16)
                    : (int)((long)reverse[0] * rotations[viewCamera][2][1] >> 16))
                    - (((reverse[1] ^ rotations[viewCamera][2][0]) & 0x8000000) != 0
                    ? -(int)((long)-reverse[1] * rotations[viewCamera][2][0] >> 16)
                    : (int)((long)reverse[1] * rotations[viewCamera][2][0] >> 16));
            // Cue offset from the ball is 12.0 plus 12 * shotPower plus a ball radius; e.g. power
            // 0.5 gives 18.0 plus the radius.
            int distance = 786432 + bison.shotPower * 12 + smoothBilledAni.ballRadius;
            boolean visible = true;
            // In phases 5 and 7 the stroke runs in three durations: draw back and strike, rest at
            // the ball, then withdraw; after that the cue is hidden.
            if (game.phase == 5 || game.phase == 7) {
                int lowerBound = 0;
                int duration = spiderMonkey.phaseDuration();
                // Example: progress 0 keeps distance; at 0.5, sin is 1.0 and distance doubles; at
                // 1.0 the doubled falloff is 2.0, factor -1.0, and distance reaches 0.
                if (game.phaseTime < duration) {
                    int clamped = game.phaseTime < lowerBound ? lowerBound : game.phaseTime > duration ? duration : game.phaseTime;
                    int progress = (int)(((long)clamped << 16) / duration);
                    int angle = ((progress ^ 0x800000) & 0x8000000) != 0
                            ? -(int)(-progress * 8388608L >> 16)
                            : (int)(progress * 8388608L >> 16);
                    int falloff = 65536 - alaskaJingle.sin(angle);
                    if (angle > 4194304) {
                        falloff <<= 1;
                    }
                    int factor = 65536 - falloff;
                    distance += ((factor ^ distance) & 0x8000000) != 0
                            ? -(int)((long)-factor * distance >> 16)
                            : (int)((long)factor * distance >> 16);
                } else if (game.phaseTime < duration * 2) {
                    // In the second duration the cue rests at the ball.
                    distance -= distance;
                } else if (game.phaseTime < duration * 3) {
                    // In the third the cue withdraws along a sine to 96.0 (6291456).
                    int clamped = game.phaseTime - duration * 2 < lowerBound ? lowerBound : game.phaseTime - duration * 2 > duration ? duration : game.phaseTime - duration * 2;
                    int progress = (int)(((long)clamped << 16) / duration);
                    int wave = alaskaJingle.sin(
                            ((progress ^ 0x400000) & 0x8000000) != 0
                                    ? -(int)(-progress * 4194304L >> 16)
                                    : (int)(progress * 4194304L >> 16));
                    distance += (((wave ^ 0x600000) & 0x8000000) != 0
                            ? -(int)(-wave * 6291456L >> 16)
                            : (int)(wave * 6291456L >> 16))
                            - distance;
                } else {
                    visible = false;
                }
            }
            if (visible) {
                // Axis points at distance, +42.0, +59.0 and +60.0 from the ball along reverse.
                axisEnds[0][0] = spiderMonkey.origin[0] + (((reverse[0] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * distance >> 16)
                        : (int)((long)reverse[0] * distance >> 16));
                axisEnds[0][1] = spiderMonkey.origin[1] + (((reverse[1] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * distance >> 16)
                        : (int)((long)reverse[1] * distance >> 16));
                axisEnds[0][2] = spiderMonkey.origin[2] + (((reverse[2] ^ distance) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * distance >> 16)
                        : (int)((long)reverse[2] * distance >> 16));
                axisEnds[1][0] = spiderMonkey.origin[0] + (((reverse[0] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[0] * (distance + 3932160) >> 16));
                axisEnds[1][1] = spiderMonkey.origin[1] + (((reverse[1] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[1] * (distance + 3932160) >> 16));
                axisEnds[1][2] = spiderMonkey.origin[2] + (((reverse[2] ^ distance + 3932160) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 3932160) >> 16)
                        : (int)((long)reverse[2] * (distance + 3932160) >> 16));
                axisPoints[0][0] = axisEnds[0][0];
                axisPoints[0][1] = axisEnds[0][1];
                axisPoints[0][2] = axisEnds[0][2];
                axisPoints[3][0] = axisEnds[1][0];
                axisPoints[3][1] = axisEnds[1][1];
                axisPoints[3][2] = axisEnds[1][2];
                axisPoints[1][0] = spiderMonkey.origin[0] + (((reverse[0] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[0] * (distance + 2752512) >> 16));
                axisPoints[1][1] = spiderMonkey.origin[1] + (((reverse[1] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[1] * (distance + 2752512) >> 16));
                axisPoints[1][2] = spiderMonkey.origin[2] + (((reverse[2] ^ distance + 2752512) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 2752512) >> 16)
                        : (int)((long)reverse[2] * (distance + 2752512) >> 16));
                axisPoints[2][0] = spiderMonkey.origin[0] + (((reverse[0] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[0] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[0] * (distance + 3866624) >> 16));
                axisPoints[2][1] = spiderMonkey.origin[1] + (((reverse[1] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[1] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[1] * (distance + 3866624) >> 16));
                axisPoints[2][2] = spiderMonkey.origin[2] + (((reverse[2] ^ distance + 3866624) & 0x8000000) != 0
                        ? -(int)((long)-reverse[2] * (distance + 3866624) >> 16)
                        : (int)((long)reverse[2] * (distance + 3866624) >> 16));
                // Front corners: widths[0] either side at the tip, widths[1] at 42.0, and the
                // point at 59.0.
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
                frontPoints[4][0] = axisPoints[2][0];
                frontPoints[4][1] = axisPoints[2][1];
                frontPoints[4][2] = axisPoints[2][2];
                // Back corners: widths[3] at 60.0 and widths[2] at 59.0, then three points shared
                // with the front part.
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
                backPoints[4][0] = frontPoints[4][0];
                backPoints[4][1] = frontPoints[4][1];
                backPoints[4][2] = frontPoints[4][2];
                backPoints[5][0] = frontPoints[2][0];
                backPoints[5][1] = frontPoints[2][1];
                backPoints[5][2] = frontPoints[2][2];
                backPoints[6][0] = frontPoints[3][0];
                backPoints[6][1] = frontPoints[3][1];
                backPoints[6][2] = frontPoints[3][2];

                if (gullBilledTern.clipDirty) {
                    sgi.setClip(0, 0, greenFrog.halfWidth * 2, greenFrog.halfHeight * 2);
                    gullBilledTern.clipDirty = false;
                }

                // Guides are drawn only while aiming (phases 2 to 4).
                if (game.phase >= 2 && game.phase < 5) {
                    int primaryColor = lightColor(0);
                    int secondaryColor = darkColor(0);
                    // The cue ball guide starts two ball radii ahead of the ball along the
                    // heading.
                    lineStart[0] = spiderMonkey.points[0][0] + (((reverse[0] ^ -smoothBilledAni.ballRadius * 2) & 0x8000000) != 0
                            ? -(int)((long)-reverse[0] * (-smoothBilledAni.ballRadius * 2) >> 16)
                            : (int)((long)reverse[0] * (-smoothBilledAni.ballRadius * 2) >> 16));
                    lineStart[1] = spiderMonkey.points[0][1] + (((reverse[1] ^ -smoothBilledAni.ballRadius * 2) & 0x8000000) != 0
                            ? -(int)((long)-reverse[1] * (-smoothBilledAni.ballRadius * 2) >> 16)
                            : (int)((long)reverse[1] * (-smoothBilledAni.ballRadius * 2) >> 16));
                    drawSegment(sgi, lineStart, guideStart, primaryColor, secondaryColor);
                    drawCircle(sgi, guideStart[0], guideStart[1],
                            smoothBilledAni.ballRadius, smoothBilledAni.ballRadius, 0xff);
                    // When pathEnd equals pathMid there is no second leg; otherwise a ring marks
                    // the bounce and the second leg is drawn.
                    if (guideEnd[0] == guideBounce[0] && guideEnd[1] == guideBounce[1]) {
                        drawSegment(sgi, guideStart, guideBounce, primaryColor, secondaryColor);
                    } else {
                        drawSegment(sgi, guideStart, guideBounce, primaryColor, secondaryColor);
                        drawCircle(sgi, guideBounce[0], guideBounce[1],
                                smoothBilledAni.ballRadius, smoothBilledAni.ballRadius, 0xff);
                        drawSegment(sgi, guideBounce, guideEnd, primaryColor, secondaryColor);
                    }

                    // A hit ball gets its own line, in the colour of its index, from two radii
                    // along its direction.
                    if (chainLength > 0) {
                        int tracePrimaryColor = lightColor(chainLength);
                        int traceSecondaryColor = darkColor(chainLength);
                        direction[0] = traceBounce[0] - traceStart[0];
                        direction[1] = traceBounce[1] - traceStart[1];
                        capePetrel.normalize(direction, direction);
                        lineStart[0] = traceStart[0] + (((direction[0] ^ smoothBilledAni.ballRadius * 2) & 0x8000000) != 0
                                ? -(int)((long)-direction[0] * (smoothBilledAni.ballRadius * 2) >> 16)
                                : (int)((long)direction[0] * (smoothBilledAni.ballRadius * 2) >> 16));
                        lineStart[1] = traceStart[1] + (((direction[1] ^ smoothBilledAni.ballRadius * 2) & 0x8000000) != 0
                                ? -(int)((long)-direction[1] * (smoothBilledAni.ballRadius * 2) >> 16)
                                : (int)((long)direction[1] * (smoothBilledAni.ballRadius * 2) >> 16));
                        drawSegment(sgi, lineStart, traceBounce, tracePrimaryColor, traceSecondaryColor);
                        if (traceEnd[0] != traceBounce[0] || traceEnd[1] != traceBounce[1]) {
                            drawCircle(sgi, traceBounce[0], traceBounce[1],
                                    smoothBilledAni.ballRadius, smoothBilledAni.ballRadius, 0xffffff);
                            drawSegment(sgi, traceBounce, traceEnd, tracePrimaryColor, traceSecondaryColor);
                        }
                    }
                }

                // Faces are filled in light and dark colours, then outlined, then the tip is
                // shaded and the back outlined.
                retriever.setColor(sgi, 0x9dd690);
                Renderer3D.drawFaces(sgi, frontPoints, frontFaces);
                retriever.setColor(sgi, 0x3f00);
                Renderer3D.drawFaces(sgi, backPoints, backFaces);
                retriever.setColor(sgi, 0xe3f4d8);
                Renderer3D.drawWireframe(sgi, frontPoints, frontEdges);
                retriever.setColor(sgi, 0x2f2f2f);
                Renderer3D.drawFaces(sgi, frontPoints, frontShadeFaces);
                retriever.setColor(sgi, 0x0);
                Renderer3D.drawWireframe(sgi, backPoints, backEdges);
            }
        }
    }


    /**
     * Draws a circle of radius around (x, y) at height z on the table, in 16 projected segments.
     */
    private static void drawCircle(Graphics sgi, int x, int y, int z, int radius, int color) {
        retriever.setColor(sgi, color);
        // 16 segments around a full turn; the two projection buffers alternate between segment ends
        int current = 0;
        // 17 steps make the last segment return to the first point. Example: step 4 gives a
        // quarter turn, sine 1.0 and cosine 0.
        for (int step = 0; step < 17; step++) {
            int sine = alaskaJingle.sin((step < 0 ? -(-step << 16) : (step << 16)) * 16);
            int cosine = alaskaJingle.sin((step < 0 ? -(-step << 16) : (step << 16)) * 16 + 4194304);
            circlePoint[0] = x + (((sine ^ radius) & 0x8000000) != 0
                    ? -(int)((long)-sine * radius >> 16)
                    : (int)((long)sine * radius >> 16));
            circlePoint[1] = y + (((cosine ^ radius) & 0x8000000) != 0
                    ? -(int)((long)-cosine * radius >> 16)
                    : (int)((long)cosine * radius >> 16));
            circlePoint[2] = z;
            Renderer3D.projectVertex(projected[current], circlePoint);
            // A line is drawn from step 1 on, joining the previous and current projected points.
            if (step > 0) {
                sgi.drawLine(projected[current][0] < 0 ? -(-projected[current][0] >> 16) : projected[current][0] >> 16,
                        projected[current][1] < 0 ? -(-projected[current][1] >> 16) : projected[current][1] >> 16,
                        projected[1 - current][0] < 0 ? -(-projected[1 - current][0] >> 16) : projected[1 - current][0] >> 16,
                        projected[1 - current][1] < 0 ? -(-projected[1 - current][1] >> 16) : projected[1 - current][1] >> 16);
            }
            current = 1 - current;
        }
    }


    /** Rings ball on the cloth: the ball to play, or the nominated free ball. */
    private static void drawMarker(Graphics g, int ball) {
        drawCircle(g, spiderMonkey.positions[ball][0], spiderMonkey.positions[ball][1], smoothBilledAni.tableHeight, smoothBilledAni.ballRadius * 3 / 2, 0xffff00);
    }


    /** Plays the music of the round (Round.trackFor), while the sound is on. */
    private static void playRoundMusic(int track) {
        MusicPlayer.playTrack(0, track, true);
    }


    /**
     * Projects the table point (x, y, 0) and draws a marker there, in two colours.
     */
    private static void drawPoint(Graphics sgi, int x, int y) {
        markerPoint[0] = x;
        markerPoint[1] = y;
        markerPoint[2] = 0;
        Renderer3D.projectVertex(projected[0], markerPoint);
        int screenX = projected[0][0] < 0 ? -(-projected[0][0] >> 16) : (projected[0][0] >> 16);
        int screenY = projected[0][1] < 0 ? -(-projected[0][1] >> 16) : (projected[0][1] >> 16);
        retriever.setColor(sgi, 0x9dd690);
        retriever.drawMarker(sgi, screenX, screenY);
        retriever.setColor(sgi, 0xe3f4d8);
        sgi.drawLine(screenX, screenY, screenX, screenY);
    }


   // Draws the polyline through points[from..to); a segment is drawn only when both ends lie in front of the viewer,
   // with a thicker outline in outlineColor under the line in lineColor.
   private static void drawOutlinedSegments(Graphics g, int[][] points, int from, int to, int lineColor, int outlineColor) {
      int cur = 0;
      // from and to are clamped into the array, with to never below from.
      to = to < from?from:(to > points.length?points.length:to);
      int index;
      index = from = from < 0?0:(from > to - 1?to - 1:from);

      while(index < to) {
         Renderer3D.projectVertex(cameraBuffer[cur], points[index]);
         segmentWeights[cur] = Renderer3D.cameraPlane.signedDistance(points[index]);
         // A segment is drawn only when both ends lie more than Renderer3D.ONE in front of the
         // camera plane.
         if(index > from && segmentWeights[cur] > Renderer3D.ONE && segmentWeights[1 - cur] > Renderer3D.ONE) {
            int dx = cameraBuffer[cur][0] - cameraBuffer[1 - cur][0] < 0?-(cameraBuffer[cur][0] - cameraBuffer[1 - cur][0]):cameraBuffer[cur][0] - cameraBuffer[1 - cur][0];
            int dy = cameraBuffer[cur][1] - cameraBuffer[1 - cur][1] < 0?-(cameraBuffer[cur][1] - cameraBuffer[1 - cur][1]):cameraBuffer[cur][1] - cameraBuffer[1 - cur][1];
            retriever.setColor(g, outlineColor);
            int ratio;
            int offset;
            // The outline is two lines shifted 1 or 2 pixels across the segment's main direction.
            // Example: dx 40 and dy 10 give ratio 4, halved to 2.
            if(dx > dy) {
               if(dy > 0) {
                  ratio = dx / dy;
                  ratio >>= 1;
                  offset = ratio < 1?1:(ratio > 2?2:ratio);
                  Renderer3D.drawClippedLine(g, (cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16) - offset, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, (cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16) - offset, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
                  Renderer3D.drawClippedLine(g, (cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16) + offset, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, (cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16) + offset, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
               }
            } else if(dx > 0) {
               ratio = dy / dx;
               ratio >>= 1;
               offset = ratio < 1?1:(ratio > 2?2:ratio);
               Renderer3D.drawClippedLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, (cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16) - offset, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, (cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16) - offset);
               Renderer3D.drawClippedLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, (cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16) + offset, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, (cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16) + offset);
            }

            // The main line goes on top of the outline.
            retriever.setColor(g, lineColor);
            Renderer3D.drawClippedLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
         }

         // The current point is copied into the other slot, so each point is projected only once.
         cameraBuffer[1 - cur][0] = cameraBuffer[cur][0];
         cameraBuffer[1 - cur][1] = cameraBuffer[cur][1];
         segmentWeights[1 - cur] = segmentWeights[cur];
         cur = 1 - cur;
         ++index;
      }

   }


   /**
    * Draws one outlined table line from start to end at height 0.
    */
   private static void drawSegment(Graphics g, int[] start, int[] end, int lineColor, int outlineColor) {
      lineBuffer[0][0] = start[0];
      lineBuffer[0][1] = start[1];
      lineBuffer[1][0] = end[0];
      lineBuffer[1][1] = end[1];
      lineBuffer[1][2] = lineBuffer[0][2] = 0;
      drawOutlinedSegments(g, lineBuffer, 0, 2, lineColor, outlineColor);
   }


   // Fills arcPoints with nine points along a half circle (16.16 fixed point, full turn = 16777216).
   private static void buildArcPoints() {
      int radius = smoothBilledAni.radius;
      // step is 2^39 / (8 << 16) = 1048576, a sixteenth of a turn, so eight steps span half a
      // turn.
      int step = (int)(549755813888L / (long)(8 << 16));
      int offsetY = -smoothBilledAni.offset;

      for(int k = 0; k <= 8; ++k) {
         int t = k < 0?-(-k << 16):k << 16;
         // unitX is the cosine and unitY minus the sine of k steps. Example: k 0 gives (radius,
         // -offset), k 4 gives (0, -radius - offset), k 8 gives (-radius, -offset).
         int unitX = alaskaJingle.sin(4194304 + (((t ^ step) & 134217728) != 0?-((int)((long)(-t) * (long)step >> 16)):(int)((long)t * (long)step >> 16)));
         int unitY = alaskaJingle.sin(8388608 + (((t ^ step) & 134217728) != 0?-((int)((long)(-t) * (long)step >> 16)):(int)((long)t * (long)step >> 16)));
         arcPoints[k][0] = (((unitX ^ radius) & 134217728) != 0?-((int)((long)(-unitX) * (long)radius >> 16)):(int)((long)unitX * (long)radius >> 16)) + 0;
         arcPoints[k][1] = (((unitY ^ radius) & 134217728) != 0?-((int)((long)(-unitY) * (long)radius >> 16)):(int)((long)unitY * (long)radius >> 16)) + offsetY;
         arcPoints[k][2] = 0;
      }

   }


   /**
    * Draws the table line, the half circle when spiderMonkey.arcVisible allows it, and the spot at
    * (0, markerY).
    */
   private void drawTableMarkings(Graphics g) {
      drawOutlinedSegments(g, edges, 0, edges.length, 14939352, 10344080);
      if(spiderMonkey.arcVisible()) {
         drawOutlinedSegments(g, arcPoints, 0, arcPoints.length, 14939352, 10344080);
      }

      drawPoint(g, 0, smoothBilledAni.markerY);
   }


   // Sorts the indices so that the points with the largest z come first.
   private static void sortByDepth(int[] order, int[][] points) {
      int start = 0;
      // Only the first ballCount entries of order are sorted.
      int end = spiderMonkey.ballCount - 1;

      while(start < end) {
         int limit = end;
         int first = start;
         // start is reset high each pass and lowered to just before the first swap; a pass without
         // swaps ends the loop.
         start = order.length;

         for(int j = first; j < limit; ++j) {
            if(points[order[j]][2] < points[order[j + 1]][2]) {
               int swap = order[j];
               order[j] = order[j + 1];
               order[j + 1] = swap;
               if(j < start) {
                  start = j - 1;
                  if(start < 0) {
                     start = 0;
                  }
               } else if(j > end) {
                  end = j + 1;
               }
            }
         }
      }

   }


   /**
    * Turns each active ball's face vector by its spin: spin[0] turns it in place and spin[1] rolls
    * it about direction cross z. Spins between -16 and 16 are ignored.
    */
   public static void applyRotation(int step) {
      for(int face = 0; face < spiderMonkey.ballCount; ++face) {
         if((spiderMonkey.activeMask & 1 << face) != 0) {
            int[] spin = spiderMonkey.spins[face];
            int angle;
            // Example: spin[0] 100 with step 65536 gives angle -400, which is wrapped into the
            // positive range.
            if(spin[0] <= -16 || spin[0] >= 16) {
               angle = 4 * spin[0];
               angle = -((((angle ^ step) & 134217728) != 0?-((int)((long)(-angle) * (long)step >> 16)):(int)((long)angle * (long)step >> 16)));

               while(angle < 0) {
                  angle += 16777217;
               }

               while(angle > 16777216) {
                  angle -= 16777217;
               }

               Renderer3D.rotateVector(faceRotations[face], angle);
            }

            // The roll is 16 times spin[1], scaled by step.
            if(spin[1] <= -16 || spin[1] >= 16) {
               angle = 16 * spin[1];
               angle = -((((angle ^ step) & 134217728) != 0?-((int)((long)(-angle) * (long)step >> 16)):(int)((long)angle * (long)step >> 16)));

               while(angle < 0) {
                  angle += 16777217;
               }

               while(angle > 16777216) {
                  angle -= 16777217;
               }

               // The roll axis comes from the unit travel direction crossed with rotationBasis.
               capePetrel.normalize(tmpAngles, spiderMonkey.directions[face]);
               // axis of the roll: cross product of the direction and rotationBasis
               normal[0] = (((tmpAngles[1] ^ rotationBasis[2]) & 134217728) != 0?-((int)((long)(-tmpAngles[1]) * (long)rotationBasis[2] >> 16)):(int)((long)tmpAngles[1] * (long)rotationBasis[2] >> 16)) - (((tmpAngles[2] ^ rotationBasis[1]) & 134217728) != 0?-((int)((long)(-tmpAngles[2]) * (long)rotationBasis[1] >> 16)):(int)((long)tmpAngles[2] * (long)rotationBasis[1] >> 16));
               normal[1] = (((tmpAngles[2] ^ rotationBasis[0]) & 134217728) != 0?-((int)((long)(-tmpAngles[2]) * (long)rotationBasis[0] >> 16)):(int)((long)tmpAngles[2] * (long)rotationBasis[0] >> 16)) - (((tmpAngles[0] ^ rotationBasis[2]) & 134217728) != 0?-((int)((long)(-tmpAngles[0]) * (long)rotationBasis[2] >> 16)):(int)((long)tmpAngles[0] * (long)rotationBasis[2] >> 16));
               normal[2] = (((tmpAngles[0] ^ rotationBasis[1]) & 134217728) != 0?-((int)((long)(-tmpAngles[0]) * (long)rotationBasis[1] >> 16)):(int)((long)tmpAngles[0] * (long)rotationBasis[1] >> 16)) - (((tmpAngles[1] ^ rotationBasis[0]) & 134217728) != 0?-((int)((long)(-tmpAngles[1]) * (long)rotationBasis[0] >> 16)):(int)((long)tmpAngles[1] * (long)rotationBasis[0] >> 16));
               Renderer3D.transformVector(faceRotations[face], normal, angle);
            }
         }
      }

   }


   /**
    * Works out the sprite slot and overlap kind of ball face from its face vector seen from the
    * current camera.
    */
   private void projectFace(int face) {
      // tmpVec receives the face vector expressed in the camera-to-ball frame.
      this.transformVertex(tmpVec, spiderMonkey.positions[face], faceRotations[face]);
      int shade = computeShade(tmpVec);
      int bucket;
      if(flatShade) {
         bucket = 0;
      } else {
         bucket = computeAngleBucket(tmpVec);
      }

      // ballFrames and ballTransforms receive the sprite index and overlap kind for this ball, both derived from
      // the same bucket and shade.
      ballFrames[face] = ballSheetSlot(bucket, shade);
      ballTransforms[face] = overlapKind(bucket, shade);
   }


   /**
    * Gives each ball a random face direction from components 0..10, normalized.
    */
   private static void randomizeFaces() {
      for(int face = 0; face < spiderMonkey.ballCount; ++face) {
         faceRotations[face][0] = 65536 * spiderMonkey.random(0, 10);
         faceRotations[face][1] = 65536 * spiderMonkey.random(0, 10);
         faceRotations[face][2] = 65536 * spiderMonkey.random(0, 10);
         capePetrel.normalize(faceRotations[face], faceRotations[face]);
      }

   }


   // Builds a basis from the camera towards the position and expresses the local vector in it.
   private void transformVertex(int[] out, int[] position, int[] local) {
      this.delta[0] = position[0] - currentFrame[3][0];
      this.delta[1] = position[1] - currentFrame[3][1];
      this.delta[2] = position[2] - currentFrame[3][2];
      capePetrel.normalize(this.delta, this.delta);
      // transformed is camera row 1 crossed with the view direction, the sideways axis.
      this.transformed[0] = (((currentFrame[1][1] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-currentFrame[1][1]) * (long)this.delta[2] >> 16)):(int)((long)currentFrame[1][1] * (long)this.delta[2] >> 16)) - (((currentFrame[1][2] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-currentFrame[1][2]) * (long)this.delta[1] >> 16)):(int)((long)currentFrame[1][2] * (long)this.delta[1] >> 16));
      this.transformed[1] = (((currentFrame[1][2] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-currentFrame[1][2]) * (long)this.delta[0] >> 16)):(int)((long)currentFrame[1][2] * (long)this.delta[0] >> 16)) - (((currentFrame[1][0] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-currentFrame[1][0]) * (long)this.delta[2] >> 16)):(int)((long)currentFrame[1][0] * (long)this.delta[2] >> 16));
      this.transformed[2] = (((currentFrame[1][0] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-currentFrame[1][0]) * (long)this.delta[1] >> 16)):(int)((long)currentFrame[1][0] * (long)this.delta[1] >> 16)) - (((currentFrame[1][1] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-currentFrame[1][1]) * (long)this.delta[0] >> 16)):(int)((long)currentFrame[1][1] * (long)this.delta[0] >> 16));
      // rotated is the view direction crossed with that axis, completing the frame.
      this.rotated[0] = (((this.delta[1] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-this.delta[1]) * (long)this.transformed[2] >> 16)):(int)((long)this.delta[1] * (long)this.transformed[2] >> 16)) - (((this.delta[2] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-this.delta[2]) * (long)this.transformed[1] >> 16)):(int)((long)this.delta[2] * (long)this.transformed[1] >> 16));
      this.rotated[1] = (((this.delta[2] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-this.delta[2]) * (long)this.transformed[0] >> 16)):(int)((long)this.delta[2] * (long)this.transformed[0] >> 16)) - (((this.delta[0] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-this.delta[0]) * (long)this.transformed[2] >> 16)):(int)((long)this.delta[0] * (long)this.transformed[2] >> 16));
      this.rotated[2] = (((this.delta[0] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-this.delta[0]) * (long)this.transformed[1] >> 16)):(int)((long)this.delta[0] * (long)this.transformed[1] >> 16)) - (((this.delta[1] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-this.delta[1]) * (long)this.transformed[0] >> 16)):(int)((long)this.delta[1] * (long)this.transformed[0] >> 16));
      // out is local expressed through the sideways axis, the third axis and the view direction.
      out[0] = (((local[0] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[0] >> 16)):(int)((long)local[0] * (long)this.transformed[0] >> 16)) + (((local[1] ^ this.rotated[0]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[0] >> 16)):(int)((long)local[1] * (long)this.rotated[0] >> 16)) + (((local[2] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[0] >> 16)):(int)((long)local[2] * (long)this.delta[0] >> 16));
      out[1] = (((local[0] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[1] >> 16)):(int)((long)local[0] * (long)this.transformed[1] >> 16)) + (((local[1] ^ this.rotated[1]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[1] >> 16)):(int)((long)local[1] * (long)this.rotated[1] >> 16)) + (((local[2] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[1] >> 16)):(int)((long)local[2] * (long)this.delta[1] >> 16));
      out[2] = (((local[0] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[2] >> 16)):(int)((long)local[0] * (long)this.transformed[2] >> 16)) + (((local[1] ^ this.rotated[2]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[2] >> 16)):(int)((long)local[1] * (long)this.rotated[2] >> 16)) + (((local[2] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[2] >> 16)):(int)((long)local[2] * (long)this.delta[2] >> 16));
   }


   // Picks a shade 0..3 when the vector leans towards axisB by more than 45 degrees (46341 = cos 45 in 16.16), else 4..7.
   private static int computeShade(int[] vec) {
      capePetrel.normalizeXy(projected2, vec);
      int dotA = ((projected2[0] ^ axisA[0]) & 134217728) != 0?-((int)((long)(-projected2[0]) * (long)axisA[0] >> 16)):(int)((long)projected2[0] * (long)axisA[0] >> 16);
      dotA += ((projected2[1] ^ axisA[1]) & 134217728) != 0?-((int)((long)(-projected2[1]) * (long)axisA[1] >> 16)):(int)((long)projected2[1] * (long)axisA[1] >> 16);
      dotA = dotA < 0?-dotA:dotA;
      int dotB = ((projected2[0] ^ axisB[0]) & 134217728) != 0?-((int)((long)(-projected2[0]) * (long)axisB[0] >> 16)):(int)((long)projected2[0] * (long)axisB[0] >> 16);
      dotB += ((projected2[1] ^ axisB[1]) & 134217728) != 0?-((int)((long)(-projected2[1]) * (long)axisB[1] >> 16)):(int)((long)projected2[1] * (long)axisB[1] >> 16);
      dotB = dotB < 0?-dotB:dotB;
      // Example: (0.7071, -0.7071) gives dotA 46341 and dotB 65536, so shade is (65536 - 46341) *
      // 4 >> 16 = 1; (1, 0) gives dotB 46341, not above it, so shade 4.
      if(dotB > 46341) {
         int shade = (65536 - dotA) * 4;
         shade = shade < 0?-(-shade >> 16):shade >> 16;
         shade = shade < 0?0:(shade > 3?3:shade);
         return shade;
      } else {
         int shade = dotA * 4;
         shade = 4 + (shade < 0?-(-shade >> 16):shade >> 16);
         shade = shade < 4?4:(shade > 7?7:shade);
         return shade;
      }
   }
}
