package ex;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class bison extends greenFrog implements narrowWingedMantis
{

	public static spiderMonkey gameState;
	public static boolean gameOver;
	public static boolean enabled;
	public static int frameCounter;
	public static int level;

	private int lastIndex;
	private int threshold;
	private int lastSelection;
	public int targetIndex;
	private int stepCounter;
	public static boolean active;
	public static int[] pendingMoveList;
	public static int[] scores;
	public static int gridSize;
	public static int tileSize;
	public static int aimX;

	public static int count;
	public static int cameraScale;
	public static int combo;
	private static int padding;

	public static koreanMagpieViper cacheA;
	public static koreanMagpieViper ballAnim;
	public static koreanMagpieViper cacheC;
	public static Image background;
	public static Image frameImage;
	public static boolean flatShade;
	public static boolean isFinished;


	private static gullBilledTern[] ballSprites;
	private static gullBilledTern[] altFrameSprites;
	private static gullBilledTern ballShadowSprite;
	private static gullBilledTern currentTrack;
	private static gullBilledTern centerBanner;
	private static gullBilledTern ballSpinSprite;
	private static gullBilledTern bufferList;
	private static gullBilledTern[] banners;
	public static bahamaPintail font;
	public static bahamaPintail smallFont;

	public static final String[] ballColors;

	public static int[][] scoreTable;
	public static int[][] pocketTable;
	public static String pendingText;
	public static int minPlayers;
	public static int maxPlayers;
	public static boolean dirty;
	private static int[] scratchBuffer;
	public static chipmunk activeMenu;
	public static chipmunk camera;
	public static hognoseSnake firstMenuItem;
	public static hognoseSnake soundToggle;
	public static hognoseSnake helpButton;
	public static hognoseSnake infoButton;
	public static hognoseSnake origin;
	public static hognoseSnake quitButton;
	public static boolean finished;
	public static boolean exitRequested;
	public static purpleCappedLory healthBar;
	public static purpleCappedLory dialogScreen;
	public static chipmunk pauseMenu;
	public static hognoseSnake nextScreen;
	public static hognoseSnake listener;
	public static hognoseSnake optionsButton;
	public static hognoseSnake exitButton;

	private static boolean isStarted;
	public static int framesLeft;
	public static int actionIndex;
	public static boolean isFirstTurn;
	public static int cursorSaved;

	public static int count2;
	public static int activeIndex;
	public static int pendingIndex;
	public static int nextState;
	public static String[] labels;
	public static String[] captions;
	public static String[] messages;
	public static String[] descriptions;
	public static int selectedSlot;
	public static int phase;
	public static int animTime;

	public static int animScale;
	private static int maxLevelReached;

	public static boolean autoPlay;
	private static int leftTaps;
	private static int rightTaps;
	private static int[] tmpArray;
	public static byte[] randomBytes;
	public static int byteCount;
	public static byte[] latestRecording;
	public static byte[] playbackData;
	public static Vector moveBuffer;
	public static Vector recentFrames;
	public static final int[] cosTable;
	private static int cooldown;
	private static boolean pendingReset;
	public static int scrollX;
	private static int[] vecA;
	private static int[] vecB;
	private static int[] vecC;
	private static int[][] modelMatrix;
	private static int[][] currentFrame;
	private static int[][] cameraGrid;
	private static final int[][] directionTable;
	public static final int[] cameraOffsetX;
	public static final int[] cameraOffsetY;
	public static final int cushionMin;
	public static final int cushionMax;
	public static final int wallBounce;
	public static int baseY;
	public static int cameraSpan;
	public static int spriteWidth;
	public static int elapsedB;
	public static int[][][] cameraMatrices;
	public static final int[] cameraTypes;
	public static final int[] laneTypes;
	public static final int[] scaleA;
	public static final int[] scaleB;
	public static final int[] scaleC;
	public static int[][][] cameraTransforms;
	public static int[] cameraOrder;
	private static int currentCamera;
	private static int[] scratchA;
	private static int[] scratchB;
	private static int[] cornerY;
	private static int[] deltaBuffer;
	private static int[] lastScreenPos;

	private final int rowHeight;
	private final redheadDuck headerBox;
	private final int rowHeightB;
	private final redheadDuck footerBox;
	private int cellSize;
	private static String viewLabel;
	private static int hintX;
	private static String statusText;
	private static String lastBanner;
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
	public static int[] anchor;
	public static int[] axisOffset;
	public static int[] prevTail;
	public static int[] basePos;
	public static int[] lookAtPosition;
	public static int[] pointC;
	private static int[] hitA;
	private static int[] hitB;
	private static int chainLength;
	public static boolean menuOpen;
	public static final int[] distanceLimits;
	public static final int[] sizeLimits;
	private static int[] minBounds;
	private static int[] maxBounds;
	public static int[] bounds;
	private static int[] rotA;
	private static int[] rotB;
	private static int[][] jointsA;
	private static int[][] jointsB;
	private static final short[] edgeIndicesA;
	private static final short[] edgeIndicesB;
	private static final short[] edgeIndicesC;
	private static int[][] jointsC;
	private static final short[] edgeIndicesD;
	private static final short[] edgeIndicesE;
	private static final int lowBound;
	private static final int highBound;
	private static final int[] angleTable;
	private static int[] borderColors;
	private static int[] pointTmp;
	private static int[][] lineBuffer;
	private static final int[][] edges;
	private static int[][] projectedAxes;
	private static int[][] cameraBuffer;
	private static int[] segmentWeights;
	private static int[][] spritePos;
	private static int[] drawOrder;
	private static int visibleMask;
	public static int[] projX;
	public static int[] projY;
	public static int[][] faceRotations;
	private static int[] tmpCos;
	private static int[] normal;
	private static int[] tmpAngles;
	public static final int[] rotationBasis;
	public int[] rotated;
	public int[] transformed;
	public int[] translated;
	public static final int[] axisA;
	public static final int[] axisB;
	private static int[] projected2;
	public static boolean cameraDirty;
	private static int[] boundsBuf;
	public static String titleText;
	public static String subtitleText;
	public static int offsetX;
	public static int offsetY;
	public static boolean titleChanged;
	public static boolean subtitleChanged;

	private static int fadeAlpha;
	public static purpleCappedLory ballView;
	public static purpleCappedLory ballShadowView;

	public static int spinX;
	public static int spriteIndex;
	private static int offsetSize;
	private static boolean hasBonus;

	/**
	 * Maps indices 0 to 7 onto string ids 104 to 111. Any other index gives an empty string.
	 */
	private static String getLabel(final int index) {
		switch (index) {
			case 0:
				return new StringBuffer().append("").append(jumpingSpider.getString(104)).append("").toString();
			case 1:
				return new StringBuffer().append("").append(jumpingSpider.getString(105)).append("").toString();
			case 2:
				return new StringBuffer().append("").append(jumpingSpider.getString(106)).append("").toString();
			case 3:
				return new StringBuffer().append("").append(jumpingSpider.getString(107)).append("").toString();
			case 4:
				return new StringBuffer().append("").append(jumpingSpider.getString(108)).append("").toString();
			case 5:
				return new StringBuffer().append("").append(jumpingSpider.getString(109)).append("").toString();
			case 6:
				return new StringBuffer().append("").append(jumpingSpider.getString(110)).append("").toString();
			case 7:
				return new StringBuffer().append("").append(jumpingSpider.getString(111)).append("").toString();
		}
		return "";
	}

	/**
	 * Only indices 0 and 1 have hint text (ids 153 and 154). Any other index gives an empty
	 * string.
	 */
	private static String getHintText(final int index) {
		switch (index) {
			case 0:
				return new StringBuffer().append("").append(jumpingSpider.getString(153)).append("").toString();
			case 1:
				return new StringBuffer().append("").append(jumpingSpider.getString(154)).append("").toString();
		}
		return "";
	}

	/**
	 * Returns stat placeholder keys for 0 to 5. Any other index gives an empty string.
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

	public bison() {
		this.lastIndex = 0;
		this.threshold = 500;
		this.lastSelection = -1;
		this.targetIndex = -1;
		this.stepCounter = 0;
		this.rowHeight = greenFrog.scaleY(4);
		// The header box holds 28 rows of rowHeight plus one pixel for the border line. The footer
		// box below holds 4 rows of rowHeightB in the same way.
		this.headerBox = new redheadDuck(greenFrog.scaleX(6), greenFrog.scaleY(90), greenFrog.scaleX(12), this.rowHeight * 28 + 1);
		this.rowHeightB = greenFrog.scaleY(6);
		this.footerBox = new redheadDuck(greenFrog.scaleX(4), greenFrog.scaleY(138), greenFrog.scaleX(12), this.rowHeightB * 4 + 1);
		this.cellSize = greenFrog.scaleX(10);
		this.rotated = new int[3];
		this.transformed = new int[3];
		this.translated = new int[3];
		System.out.println("Creating GameLogic");
		GameEngine.logMemory();
		bison.gameState = new spiderMonkey();
		GameEngine.logMemory();
		System.out.println("Created GameLogic");
		// The animation lookups below return null when a name is missing. A missing ball sprite
		// falls back to the topdown sprite for that colour, so all of cacheA must be loaded before
		// the ball loop runs.
		bison.cacheA = new koreanMagpieViper("/game.is.anim", false, false);
		bison.centerBanner = bison.cacheA.getAnimation("replay");
		bison.ballSpinSprite = bison.cacheA.getAnimation("ballspin");
		bison.banners[0] = bison.cacheA.getAnimation("topbar");
		bison.banners[1] = bison.cacheA.getAnimation("bottombar");
		bison.currentTrack = bison.cacheA.getAnimation("topshadow");
		bison.bufferList = bison.cacheA.getAnimation("playerturn");
		bison.font = capuchin.titleFont;
		bison.smallFont = capuchin.menuFont;
		// When the menu font is the same object as the title font, the plain font is used so that
		// the two sizes still look different.
		if (bison.smallFont == bison.font) {
			bison.smallFont = capuchin.plainFont;
		}
		bison.ballAnim = new koreanMagpieViper("/balls.is.anim", false, false);
		// ballColors has 8 entries and matches the length of ballSprites and altFrameSprites.
		// Adding a colour means growing both arrays in the static block too.
		for (int i = 0; i < bison.ballColors.length; ++i) {
			bison.ballSprites[i] = bison.ballAnim.getAnimation(new StringBuffer().append("ball-").append(bison.ballColors[i]).toString());
			bison.altFrameSprites[i] = bison.cacheA.getAnimation(new StringBuffer().append("topdown-").append(bison.ballColors[i]).toString());
			if (bison.ballSprites[i] == null) {
				bison.ballSprites[i] = bison.altFrameSprites[i];
			}
		}
		bison.cacheC = new koreanMagpieViper("/shadow.is.anim", false, false);
		bison.ballShadowSprite = bison.cacheC.getAnimation("ball-shadow");
		// lineY is the space left above the bottom bar, one button frame, one menu-font line and a
		// 12-pixel margin. dialogScreen below is sized from it, so it has to be set first.
		bison.lineY = greenFrog.screenHeight - swampWallaby.barSprite.getFrameHeight(0) - capuchin.buttonSprite.getFrameHeight(1) - capuchin.menuFont.getHeight() - 12;
		// Cameras are loaded and camera 0 is selected before the projection table is built, since
		// the table is built for the current view.
		loadCameras();
		selectCamera(0);
		buildProjectionTable();
		// gameState must exist (set above) and be configured before initialize() is called on it.
		spiderMonkey.configure(bison.frameCounter, 2);
		bison.gameState.initialize();
		smoothBilledAni.init();
		// layoutScreen registers this object as the camera menu listener, so it runs inside the
		// constructor once the fields it relies on are set.
		layoutScreen();
		layoutMenu();
		bison.healthBar = new purpleCappedLory();
		bison.healthBar.frameStyle = 3;
		((jackdaw) bison.healthBar).rect.x = (short) (greenFrog.screenWidth / 16);
		((jackdaw) bison.healthBar).rect.width = (short) (greenFrog.screenWidth * 7 / 8);
		bison.healthBar.lineHeight = capuchin.plainFont.getHeight();
		((jackdaw) bison.healthBar).rect.height = (short) (greenFrog.screenHeight - swampWallaby.barSprite.getFrameHeight(0));
		((jackdaw) bison.dialogScreen).rect.x = ((jackdaw) bison.healthBar).rect.x;
		((jackdaw) bison.dialogScreen).rect.width = ((jackdaw) bison.healthBar).rect.width;
		((jackdaw) bison.dialogScreen).rect.y = (short) (greenFrog.screenHeight / 2 + greenFrog.scaleY(10));
		((jackdaw) bison.dialogScreen).rect.height = (short) (bison.lineY - ((jackdaw) bison.dialogScreen).rect.y);
		bison.dialogScreen.frameStyle = 3;
		bison.padding = greenFrog.scaleY(8);
		// hasBonus is true from the static block, so by default the view height also makes room
		// for the portrait frame.
		if (bison.hasBonus) {
			bison.combo = seminoleBat.portraitSprite.getFrameHeight(0) + capuchin.menuFont.getHeight() + bison.padding * 2;
		} else {
			bison.combo = capuchin.menuFont.getHeight() + bison.padding * 2;
		}
		bison.ballView = new purpleCappedLory();
		bison.ballView.frameStyle = 3;
		bison.ballView.lineHeight = capuchin.menuFont.getHeight() - 2;
		((jackdaw) bison.ballView).rect.width = (short) greenFrog.scaleX(160);
		((jackdaw) bison.ballView).rect.height = (short) bison.combo;
		bison.ballShadowView = new purpleCappedLory();
		bison.ballShadowView.frameStyle = 1;
		bison.ballShadowView.lineHeight = bison.ballView.lineHeight;
		((jackdaw) bison.ballShadowView).rect.width = ((jackdaw) bison.ballView).rect.width;
		((jackdaw) bison.ballShadowView).rect.height = ((jackdaw) bison.ballView).rect.height;
		// Set last so the object counts as initialized only after every resource and layout step
		// above has finished.
		super.initialized = true;
	}

	/**
	 * All labels are replaced, so calling this again, for example after a language change,
	 * re-reads the strings. refresh() then redraws the menu.
	 */
	public static void initMenuItems() {
		bison.firstMenuItem.label = new oldEnglishSheepdog(bison.font, new StringBuffer().append("").append(jumpingSpider.getString(118)).append("").toString());
		bison.soundToggle.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(119)).append("").toString());
		bison.helpButton.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(121)).append("").toString());
		bison.infoButton.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(122)).append("").toString());
		// This label is a literal key rather than a looked-up string, unlike the others.
		bison.quitButton.label = new oldEnglishSheepdog(capuchin.menuFont, "$menu.showdemo$");
		bison.origin.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(123)).append("").toString());
		bison.camera.refresh();
	}

	public static void initOptionItems() {
		bison.nextScreen.label = new oldEnglishSheepdog(bison.font, new StringBuffer().append("").append(jumpingSpider.getString(126)).append("").toString());
		bison.listener.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(127)).append("").toString());
		bison.optionsButton.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(128)).append("").toString());
		bison.exitButton.label = new oldEnglishSheepdog(capuchin.menuFont, new StringBuffer().append("").append(jumpingSpider.getString(129)).append("").toString());
		bison.pauseMenu.refresh();
	}

	private void layoutScreen() {
		initMenuItems();
		((jackdaw) bison.camera).rect.width = (short) greenFrog.screenWidth;
		((jackdaw) bison.camera).rect.x = 0;
		((jackdaw) bison.camera).rect.y = (short) ((greenFrog.screenHeight - ((jackdaw) bison.camera).rect.height) / 2);
		bison.camera.addItem(bison.firstMenuItem);
		bison.camera.addItem(bison.soundToggle);
		bison.camera.addItem(bison.helpButton);
		bison.camera.addItem(bison.infoButton);
		bison.camera.addItem(bison.origin);
		((javanRhinoceros) bison.camera).listener = this;
		// updateLayout must run before pack() so that pack measures the final item layout.
		updateLayout();
		bison.camera.pack();
	}

	static {
		bison.gameOver = false;
		bison.enabled = false;
		bison.frameCounter = 0;
		bison.level = 0;
		bison.active = false;
		bison.pendingMoveList = null;
		bison.scores = new int[2];
		bison.gridSize = 1;
		bison.tileSize = 64;
		bison.aimX = 0;
		bison.count = 0;
		// 32768 is 0.5 in 16.16 fixed point.
		bison.cameraScale = 32768;
		bison.combo = 0;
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
		scoreTable = new int[3][6];
		pocketTable = new int[2][3];
		bison.pendingText = new String();
		bison.minPlayers = 1;
		bison.maxPlayers = 2;
		bison.dirty = false;
		scratchBuffer = new int[4];
		bison.activeMenu = null;
		bison.camera = new chipmunk();
		bison.firstMenuItem = new hognoseSnake(false);
		bison.soundToggle = new hognoseSnake(true);
		bison.helpButton = new hognoseSnake(true);
		bison.infoButton = new hognoseSnake(true);
		bison.origin = new hognoseSnake(true);
		bison.quitButton = new hognoseSnake(true);
		bison.finished = false;
		bison.exitRequested = false;
		bison.dialogScreen = new purpleCappedLory();
		bison.pauseMenu = new chipmunk();
		bison.nextScreen = new hognoseSnake(false);
		bison.listener = new hognoseSnake(true);
		bison.optionsButton = new hognoseSnake(true);
		bison.exitButton = new hognoseSnake(true);
		bison.isStarted = false;
		bison.framesLeft = 0;
		bison.actionIndex = 0;
		bison.isFirstTurn = true;
		bison.cursorSaved = 1;
		bison.count2 = 0;
		bison.activeIndex = 0;
		bison.pendingIndex = -1;
		bison.nextState = -1;
		bison.selectedSlot = -1;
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
		// Each entry is four times the previous one: 64, 256, 2048, 16384.
		cosTable = new int[] { 64, 256, 2048, 16384 };
		bison.cooldown = 0;
		bison.pendingReset = false;
		bison.scrollX = 0;
		bison.vecA = new int[2];
		bison.vecB = new int[2];
		bison.vecC = new int[2];
		// 65536 is 1.0 in 16.16 fixed point, so this and the matching arrays below are unit axes.
		final int[] unitZ = { 0, 0, 65536 };
		bison.modelMatrix = new int[4][4];
		bison.currentFrame = null;
		bison.cameraGrid = new int[4][4];
		directionTable = new int[][] { { 7, 6 }, { 9, 10 }, { 4, 5 }, { 12, 11 }, { 2, 3 }, { 14, 13 } };
		alaskaJingle.parseFixed("40.74");
		cameraOffsetX = new int[] { alaskaJingle.parseFixed("240"), alaskaJingle.parseFixed("120.28"), alaskaJingle.parseFixed("30.47"), alaskaJingle.parseFixed("24.29"), alaskaJingle.parseFixed("24.02"), alaskaJingle.parseFixed("100.28") };
		cameraOffsetY = new int[] { alaskaJingle.parseFixed("400"), alaskaJingle.parseFixed("260.35"), alaskaJingle.parseFixed("127.83"), alaskaJingle.parseFixed("196.06"), alaskaJingle.parseFixed("117.83"), alaskaJingle.parseFixed("200.35") };
		// 102.741 multiplied by the table scale in 16.16 fixed point
		cushionMin = (((alaskaJingle.parseFixed("102.741") ^ smoothBilledAni.scale) & 0x8000000) != 0x0) ? (-(int) ((long) -alaskaJingle.parseFixed("102.741") * smoothBilledAni.scale >> 16)) : ((int) ((long) alaskaJingle.parseFixed("102.741") * smoothBilledAni.scale >> 16));
		// 0.75 and 0.825 are kept as 16.16 fixed-point factors.
		cushionMax = alaskaJingle.parseFixed("0.75");
		wallBounce = alaskaJingle.parseFixed("0.825");
		bison.baseY = 0;
		bison.cameraSpan = 0;
		bison.spriteWidth = 0;
		bison.elapsedB = 0;
		cameraMatrices = new int[16][4][3];
		// cameraTypes and laneTypes each have 16 entries, one per slot of cameraMatrices.
		cameraTypes = new int[] { 0, 1, 3, 2, 4, 4, 2, 3, 1, 3, 2, 4, 4, 2, 3, 5 };
		laneTypes = new int[] { 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 0 };
		// The scale vectors flip X, Y or both axes while keeping Z: -65536 is -1.0.
		scaleA = new int[] { -65536, 65536, 65536 };
		scaleB = new int[] { 65536, -65536, 65536 };
		scaleC = new int[] { -65536, -65536, 65536 };
		bison.cameraTransforms = null;
		bison.cameraOrder = null;
		bison.currentCamera = -1;
		bison.scratchA = new int[2];
		bison.scratchB = new int[3];
		bison.cornerY = new int[2];
		bison.deltaBuffer = new int[3];
		bison.lastScreenPos = new int[3];
		bison.viewLabel = "VIEW";
		bison.hintX = 0;
		bison.statusText = "";
		bison.lastBanner = "";
		bison.angle = 0;
		bison.lineY = 0;
		// This runs in the static initializer, so it reads greenFrog.screenWidth as it stands when
		// the class first loads. A later change to the screen size does not update maxWidth or
		// scrollPos.
		bison.maxWidth = 2 * greenFrog.screenWidth / 5;
		bison.waitTicks = 0;
		// maxWidth is moved into 16.16 fixed point, and a negative value is shifted as its
		// magnitude and then negated. With a 240-pixel screen maxWidth is 96, so scrollPos starts
		// at 96 << 16 = 6291456.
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
		bison.chainLength = -1;
		bison.menuOpen = false;
		// In 16.16 fixed point 1572864 is 24.0, 4325376 is 66.0 and 16711680 is 255.0.
		distanceLimits = new int[] { 1572864, 16711680 };
		sizeLimits = new int[] { 4325376, 16711680 };
		bison.minBounds = new int[3];
		bison.maxBounds = new int[3];
		bison.bounds = new int[3];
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
		// Each middle entry is lowBound plus a 16.16 fraction of (highBound - lowBound):
		// 45875/65536 is about 0.7 and 64443/65536 is about 0.983, so the four entries rise from
		// 0.3 to 0.9, roughly 0.3, 0.72, 0.89, 0.9. The sign test picks which operand to negate so
		// the shift always works on a non-negative product.
		angleTable = new int[] { bison.lowBound, bison.lowBound + ((((bison.highBound - bison.lowBound ^ 45875) & 0x8000000) != 0x0) ? (-(int) (-(bison.highBound - bison.lowBound) * 45875L >> 16)) : ((int) ((bison.highBound - bison.lowBound) * 45875L >> 16))), bison.lowBound + ((((bison.highBound - bison.lowBound ^ 64443) & 0x8000000) != 0x0) ? (-(int) (-(bison.highBound - bison.lowBound) * 64443L >> 16)) : ((int) ((bison.highBound - bison.lowBound) * 64443L >> 16))), bison.highBound };
		bison.borderColors = new int[3];
		bison.pointTmp = new int[3];
		bison.lineBuffer = new int[][] { new int[3], new int[3] };
		// The two edge points lie on the -halfWidth side, pulled in by cushionWidth from each end.
		// They read smoothBilledAni values at class load, before the constructor calls
		// smoothBilledAni.init().
		edges = new int[][] { { -smoothBilledAni.halfLength + smoothBilledAni.cushionWidth, -smoothBilledAni.halfWidth, 0 }, { smoothBilledAni.halfLength - smoothBilledAni.cushionWidth, -smoothBilledAni.halfWidth, 0 } };
		bison.projectedAxes = new int[9][3];
		bison.cameraBuffer = new int[][] { new int[4], new int[4] };
		bison.segmentWeights = new int[2];
		bison.spritePos = new int[22][4];
		bison.drawOrder = new int[22];
		// projX, projY and faceRotations are sized from spiderMonkey.ballCount when the class
		// loads, so that count must be set before bison is first touched.
		bison.projX = new int[spiderMonkey.ballCount];
		bison.projY = new int[spiderMonkey.ballCount];
		bison.faceRotations = new int[spiderMonkey.ballCount][3];
		bison.tmpCos = new int[4];
		bison.normal = new int[3];
		bison.tmpAngles = new int[3];
		rotationBasis = new int[] { 0, 0, 65536 };
		final int[] unitZCopy = { 0, 0, 65536 };
		axisA = new int[] { 0, 65536 };
		// 46341 is about 65536 / sqrt(2), so axisB is a unit vector at 45 degrees in 16.16 fixed
		// point.
		axisB = new int[] { 46341, -46341 };
		final int[] unitX = { 65536, 0 };
		bison.projected2 = new int[3];
		bison.cameraDirty = true;
		bison.boundsBuf = new int[4];
		bison.titleChanged = true;
		bison.subtitleChanged = true;
		// 65536 is full strength (1.0) in fixed point.
		bison.fadeAlpha = 65536;
		bison.offsetSize = 16;
		bison.hasBonus = true;
	}
}
