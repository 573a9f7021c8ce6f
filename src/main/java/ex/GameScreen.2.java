package ex;

import com.slg.j2me.game.GameApp;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen
	extends Screen
	implements Updatable
{

	public static GameSession gameState;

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

	public static int combo = 0;

	public static FrameCache cacheA;
	public static FrameCache cacheC;

	public static Image background;
	public static Image frameImage;

	public static boolean flatShade = false;

	public static boolean isFinished = false;

	private static Sprite[] spriteCache = new Sprite[8];

	private static Sprite ballSpinSprite;
	private static Sprite bufferList;
	private static Sprite extraSprite;

	public static GameFont font;

	public static int counter;

	public static int colX;

	private static int[] scratchBuffer;

	public static boolean finished;
	public static MessageBox healthBar;
	public static MessageBox dialogScreen;
	private static boolean isStarted;
	public static int actionIndex;
	public static int count2;
	public static int activeIndex;
	private static int[] tmpArray;

	public static byte[] randomBytes;

	public static int maxLevelReached;

	public static byte[] latestRecording;
	public static byte[] playbackData;
	public static java.util.Vector moveBuffer;
	public static java.util.Vector recentFrames;

	private static int cooldown;
	private static boolean forceRefresh;

	private static int[][] cameraGrid;

	private static final int[][] directionTable;

	public static int baseY;

	public static int cameraSpan;

	public static int spriteWidth;

	public static int[][][] cameraMatrices;
	private static int currentCamera;

	private static int[] scratchA;
	private static int[] scratchB;

	private static int[] cornerY;
	private static int[] deltaBuffer;

	private static int[] lastScreenPos;

	public static int[] labelWidths;

	public static int[] rackOrder;

	private static int chainLength;

	public static boolean followingCamera;

	public static int[] bounds;

	private static final int[] angleTable;

	private static int[] borderColors;

	private static int[][] cameraBuffer;


	public static boolean cameraDirty;


	private static boolean isCameraInBounds(int cameraIndex) {
		Projection.projectVertex(scratchBuffer, GameSession.positions[cameraIndex]);
		// Rounds the 16.16 projected coordinate toward zero rather than down, so small negative
		// offsets become 0 instead of -1.
		int cx = (scratchBuffer[0] < 0) ? -(-scratchBuffer[0] >> 16) : (scratchBuffer[0] >> 16);
		int cy = (scratchBuffer[1] < 0) ? -(-scratchBuffer[1] >> 16) : (scratchBuffer[1] >> 16);
		// The 32-pixel margin on each side keeps a camera counted as in bounds only when it
		// projects well inside the horizontal edges, while vertically any on-screen row counts.
		if (cx > 32 && cx < Screen.screenWidth - 32 && cy > 0 && cy < Screen.screenHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Visibility is the angle between camera cameraIndex's forward axis (row 2 of its matrix) and
	 * the direction from its position (row 3) to position cameraIndex2. tmpArray is overwritten,
	 * so calls must not overlap.
	 */
	private static boolean isVisibleFrom(int cameraIndex, int cameraIndex2) {
		tmpArray[0] = GameSession.positions[cameraIndex2][0] - cameraMatrices[cameraIndex][3][0];
		tmpArray[1] = GameSession.positions[cameraIndex2][1] - cameraMatrices[cameraIndex][3][1];
		tmpArray[2] = GameSession.positions[cameraIndex2][2] - cameraMatrices[cameraIndex][3][2];
		VectorOps.normalize(tmpArray, tmpArray);
		// fixed-point dot product of the direction with the camera's forward axis
		int angle = 4194304 - FixedMath.cosine(

			(((tmpArray[0] ^ cameraMatrices[cameraIndex][2][0]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[0]) * (cameraMatrices[cameraIndex][2][0]) >> 16) : (int)((long)(tmpArray[0]) * (cameraMatrices[cameraIndex][2][0]) >> 16))
			+
			(((tmpArray[1] ^ cameraMatrices[cameraIndex][2][1]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[1]) * (cameraMatrices[cameraIndex][2][1]) >> 16) : (int)((long)(tmpArray[1]) * (cameraMatrices[cameraIndex][2][1]) >> 16))
			+
			(((tmpArray[2] ^ cameraMatrices[cameraIndex][2][2]) & 0x8000000) != 0 ? -(int)((long) - (tmpArray[2]) * (cameraMatrices[cameraIndex][2][2]) >> 16) : (int)((long)(tmpArray[2]) * (cameraMatrices[cameraIndex][2][2]) >> 16))

													   );
		// The result is 4194304 minus the cosine term; only values below 1572864 count as visible,
		// so a smaller result means a closer alignment with the camera's forward axis.
		if (angle < 1572864) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses a fallback track from the side of the field and the dominant direction axis.
	 * Config.flatBand splits each side into four vertical bands when horizontal motion dominates;
	 * otherwise only the sign of y matters.
	 */
	private static int directionIndex(int position) {
		int[] pos = GameSession.positions[position];
		int[] dir = GameSession.directions[position];
		if (((dir[0] < 0) ? -dir[0] : dir[0]) > ((dir[1] < 0) ? -dir[1] : dir[1])) {
			if (pos[0] < 0) {
				if (pos[1] < -Config.flatBand) {
					return 14;
				}
				if (pos[1] < 0) {
					return 11;
				}
				if (pos[1] < Config.flatBand) {
					return 12;
				}
				return 10;
			}
			if (pos[1] < -Config.flatBand) {
				return 3;
			}
			if (pos[1] < 0) {
				return 5;
			}
			if (pos[1] < Config.flatBand) {
				return 4;
			}
			return 7;
		}
		if (pos[1] < 0) {
			return 1;
		}
		return 8;
	}

	/**
	 * Scores each track in the group by how many of the target position and position 0 it can see.
	 * Ties keep the earlier track, and a group where nothing is visible returns track 0.
	 */
	private int bestVisibleTrack(int position, int group) {
		int groupLen = directionTable[group].length;
		int bestTrack = -1;
		int bestScore = 0;
		for (int i = 0; i < groupLen; i++) {
			int track = directionTable[group][i];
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

	private int findTrack(int position) {
		// Only cameras within 32 * 10240 units qualify for the group search; with none nearby the
		// direction table decides.
		int group = GameSession.findCameraNear(position, 32 * 10240);
		int track;
		if (group != -1) {
			return track = bestVisibleTrack(position, group);
		}
		return directionIndex(position);
	}

	private static void copyVector(java.util.Vector vector, java.util.Vector replay) {
		if (vector == null || replay == null) {
			return;
		}
		// The destination is cleared first, so replay ends up as an element-by-element copy of
		// vector; both Vectors then share the same byte arrays.
		replay.removeAllElements();
		for (int i = 0; i < vector.size(); i++) {
			replay.addElement(vector.elementAt(i));
		}
	}

	public static void updateMaxLevel(int maxLevel) {
		if (maxLevel > maxLevelReached) {
			maxLevelReached = maxLevel;
			// The recording is snapshotted only when a new maximum is reached, so recentFrames
			// keeps the moves that produced the best level.
			copyVector(moveBuffer, recentFrames);
		}
	}

	public static void saveRecording() {
		// Track index 0 means a fresh sequence, so earlier recordings are dropped before
		// appending.
		if (GameSession.trackIndex == 0) {
			moveBuffer.removeAllElements();
		}
		latestRecording = gameState.toBytes();
		moveBuffer.addElement(latestRecording);
	}

	// Layout: entry count, then each entry as a length byte followed by its bytes.
	public static byte[] buildRecordingBytes() {
		int len = 0;
		for (int i = 0; i < moveBuffer.size(); i++) {
			byte[] entry = (byte[]) moveBuffer.elementAt(i);
			len += entry.length + 1;
		}
		len++;
		byte[] bytes = new byte[len];
		// The count and every entry length are stored in one byte each, so more than 255 entries
		// or an entry over 255 bytes wraps and can no longer be read back by loadRecordings.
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

	public static void loadRecordings(java.io.DataInputStream dis) {
		moveBuffer.removeAllElements();
		try {
			// The mask reads the count byte as 0..255, matching the unsigned layout written by
			// buildRecordingBytes.
			int count = dis.readByte() & 0xFF;
			for (int i = 0; i < count; i++) {
				byte[] entry = new byte[dis.readByte() & 0xFF];
				dis.readFully(entry, 0, entry.length);
				moveBuffer.addElement(entry);
			}
		}
		catch (Exception e) {
			// A truncated or failing stream stops loading silently, leaving the entries read so
			// far in moveBuffer.
			return;
		}
	}

	private static void startRecordingPlayback() {
		if (active) {
			playbackData = null;
		}
		else if (GameSession.gameMode == 3) {
			playbackData = randomBytes;
		}
		else {
			playbackData = gameState.toBytes();
		}
		GameSession.trackIndex = 0;
		playNextTrack();
	}

	private static void startLastPlayback() {
		if (GameSession.gameMode == 3) {
			playbackData = randomBytes;
		}
		else {
			playbackData = gameState.toBytes();
		}
		// Starts at the last entry, so only the most recent recording plays.
		GameSession.trackIndex = moveBuffer.size() - 1;
		playNextTrack();
	}

	public static boolean playNextTrack() {
		if (GameSession.trackIndex < moveBuffer.size()) {
			gameState.load((byte[]) moveBuffer.elementAt(GameSession.trackIndex));
			gameState.setMode(7);
			// Camera scales above the 16.16 value of 0.5 (32768) use phase selector 5, others use
			// 4.
			GameSession.phaseSelector = (cameraScale > 32768) ? 5 : 4;
			if (GameSession.trackIndex == 0 && MenuScreen.mode == 3) {
				GameSession.timerTicks = 0;
			}
			gameState.play(bounds, cameraScale, aimX, count);
			// Advances after playing, so repeated calls walk moveBuffer in order and return false
			// once it is exhausted.
			GameSession.trackIndex++;
			return true;
		}
		return false;
	}

	private static void stopPlayback() {
		if (active) {
			return;
		}
		// playbackData holds the state captured before playback began; loading it restores the
		// live game afterwards.
		if (playbackData != null) {
			if (GameSession.useRecording) {
				setPhase(12);
			}
			else {
				gameState.setMode(6);
			}
			gameState.load(playbackData);
		}
		if (MenuScreen.mode == 3) {
			handleBack();
		}
	}

	public static void resetPlayback() {
		GameSession.timerTicks = 0;
		startTrackAt(0);
	}

	private static void startTrackAt(int trackIndex) {
		finished = false;
		// -1 marks no camera chosen yet, so the next track picks one afresh.
		currentCamera = -1;
		GameSession.trackIndex = trackIndex;
		playNextTrack();
	}

	public static void showLevelDialog(int level) {
		GameScreen.frameCounter = level;
		if (GameSession.gameMode == 0) {
			GameSession.initMode(GameScreen.frameCounter, 2);
			gameState.reset();
		}
		dialogScreen.clear();
		dialogScreen.addText(Icons.dialogIcon, "" + Messages.text(159) + "");
		dialogScreen.show();
	}

	public final void restartLevel() {
		if (MenuScreen.mode == 1) {
			Round.nextRound();
			return;
		}
		newGame();
		showLevelDialog(frameCounter);
	}

	public static void restoreCamera(int[] state) {
		// The state array is read as turn count, score 0, offset 0, score 1, offset 1, timer, so
		// at least six entries are needed.
		setTurnCount(state[0]);
		scores[0] = state[1];
		scores[1] = state[3];
		GameSession.cameraOffset[0] = state[2];
		GameSession.cameraOffset[1] = state[4];
		GameSession.timerTicks = state[5];
	}

	public static void startLevel(String name, int time, int[] moveList, int timeLimit, boolean active, boolean hasTimeLimit) {
		GameSession.gameMode = 0;
		if (name != null) {
			GameApp.loadResource('/' + name);
			gameState.load((byte[]) moveBuffer.elementAt(0));
			if (name.indexOf("time") != -1) {
				GameSession.gameMode = 2;
				GameSession.initStats();
			}
			frameCounter = 2;
			GameSession.replayLoaded = false;
		}
		else {
			GameSession.initMode(2, 2);
			gameState.reset();
			GameSession.startSide = ((Round.roundLimit + Round.roundIndex) % 2 == 0) ? 0 : 1;
		}
		GameSession.hasTimeLimit = hasTimeLimit;
		// A time of 0 means no time limit, stored as -1; otherwise seconds are converted to
		// milliseconds.
		if (time == 0) {
			GameSession.timeLimitMs = -1;
		}
		else {
			GameSession.timeLimitMs = time * 1000;
		}
		GameSession.moveLimit = timeLimit;
		applyTrack(Round.trackFor(Round.roundLimit, Round.roundIndex));
		String text = "";
		dialogScreen.clear();
		dialogScreen.addText(font, "" + Messages.text(160) + "\n");
		// A move limit takes precedence over a time limit in the dialog text.
		if (timeLimit > 0) {
			text += "" + Messages.text(161) + ": " + timeLimit + "\n";
		}
		else if (time > 0) {
			// For example, 150000 ms shows as 2:30, with seconds padded to two digits.
			int sec = (GameSession.timeLimitMs / 1000) % 60;
			text += "" + Messages.text(162) + ": " + (GameSession.timeLimitMs / 60000) + ":" + GameEngine.formatNumber(sec, 2, '0') + "\n";
		}
		else {
			text += "" + Messages.text(163) + "";
		}
		dialogScreen.addText(Round.roundIcon, text);
		dialogScreen.show();
		restoreCamera(moveList);
		GameScreen.active = active;
		if (active) {
			pendingMoveList = moveList;
		}
		else {
			pendingMoveList = null;
		}
		refreshScores();
	}

	private static boolean isEndState() {
		if (gameState.state != 2 && gameState.state != 3 && gameState.state != 4 && gameState.state != 8 && gameState.state != 10) {
			return false;
		}
		return true;
	}

	private static void showEndMenu() {
		if (!isEndState()) {
			return;
		}
		healthBar.clear();
		switch (gameState.state) {
			case 2:
				healthBar.addText(Icons.menuIcon, "" + Messages.text(139) + "");
				break;

			case 3:
				healthBar.addText(Icons.menuIcon, "" + Messages.text(140) + "");
				break;

			case 4:
				healthBar.addText(Icons.menuIcon, "" + Messages.text(141) + "");
				break;

			case 8:
				if (actionIndex == 0) {
					healthBar.addText(Icons.menuIcon, "" + Messages.text(142) + "" + Messages.text(143) + "");
				}
				else {
					healthBar.addText(Icons.menuIcon, "" + Messages.text(144) + "");
				}
				break;

			case 10:
				healthBar.addText(Icons.menuIcon, "" + Messages.text(145) + "");
				break;
		}
		healthBar.show();
	}

	public static void startIntro() {
		cooldown = 2000;
		forceRefresh = true;
	}

	// Eases the vertical viewport offset toward the projected target point.
	private static void updateCamera(int[] cam) {
		borderColors[0] = cam[0];
		borderColors[1] = cam[1];
		borderColors[2] = Config.cameraHeight;
		Projection.setViewport(0, 0, Screen.screenWidth, Screen.screenHeight);
		Projection.projectVertex(cameraBuffer[0], borderColors);
		int yPos = ((cameraBuffer[0][1] < 0) ? -(-cameraBuffer[0][1] >> 16) : (cameraBuffer[0][1] >> 16)) - spriteWidth / 2;
		// Maps the target's distance from the sprite centre to an offset scaled by four times
		// cameraSpan, inverted, then clamps it to plus or minus cameraSpan.
		int calcAngleY = -1 * ((4 * cameraSpan) * yPos) / spriteWidth;
		if (calcAngleY < -cameraSpan) {
			calcAngleY = -cameraSpan;
		}
		else if (calcAngleY > cameraSpan) {
			calcAngleY = cameraSpan;
		}
		calcAngleY -= (Screen.screenHeight - spriteWidth) / 2;
		if (calcAngleY != baseY) {
			int diff = baseY - calcAngleY;
			diff = (diff < 0) ? -diff : diff;
			// Steps are three times the gap, with at least 75, so even small gaps close quickly.
			diff *= 3;
			if (75 > diff) {
				diff = 75;
			}
			// scale the step count by the frame cost (16.16 fixed point)
			diff = ((((diff < 0) ? -(-diff << 16) : (diff << 16)) ^ GameEngine.frameCost) & 0x8000000) != 0 ? -(int)((long) -((diff < 0) ? -(-diff << 16) : (diff << 16)) * (GameEngine.frameCost) >> 16) : (int)((long)((diff < 0) ? -(-diff << 16) : (diff << 16)) * (GameEngine.frameCost) >> 16);
			// Moves baseY one pixel at a time and stops on reaching the target, so it never
			// overshoots.
			for (int i = 0; i < ( (diff < 0) ? -(-diff >> 16) : (diff >> 16) ); i++) {
				if (calcAngleY < baseY) {
					baseY--;
				}
				else if (calcAngleY > baseY) {
					baseY++;
				}
			}
		}
		Projection.setViewport(0, baseY, Screen.screenWidth, Screen.screenHeight);
		cameraDirty = true;
	}

	private void updateCameraTarget() {
		if (actionIndex != 0) {
			return;
		}
		try {
			if (GameSession.gameMode == 1) {
				updateCamera(GameSession.positions[activeIndex]);
			}
			else if (gameState.state == 13) {
				updateCamera(GameSession.positions[GameSession.focusIndex]);
			}
			else if (gameState.state == 14) {
				updateCamera(Config.borderRects[GameSession.selectedIndex]);
			}
			else if (gameState.state < 5) {
				if (followingCamera) {
					computeCameraOffset(scratchA, scratchB);
					if (chainLength > 0) {
						// Clamps the followed y to within Config.edgeMargin of the chain position.
						scratchA[1] = (scratchA[1] < GameSession.positions[chainLength][1] - Config.edgeMargin) ? (GameSession.positions[chainLength][1] - Config.edgeMargin) : ((scratchA[1] > GameSession.positions[chainLength][1] + Config.edgeMargin) ? (GameSession.positions[chainLength][1] + Config.edgeMargin) : scratchA[1]);
					}
					updateCamera(scratchA);
				}
			}
			else if (gameState.state != 8) {
				int cameraIdx = gameState.currentIndex();
				updateCamera(GameSession.positions[cameraIdx]);
			}
		}
		catch (Exception e) {
			baseY = 0;
			cameraDirty = true;
			e.printStackTrace();
		}
	}

	private static boolean isMatchOver() {
		if (Round.roundLimit == -1) {
			// When roundLimit is -1, the match ends once a side has a strict majority of gridSize,
			// for example 3 of 5, or once all gridSize rounds have been scored.
			int half = gridSize / 2 + 1;
			if (scores[0] >= half || scores[1] >= half) {
				return true;
			}
			return scores[0] + scores[1] == gridSize;
		}
		int total = Round.roundCount();
		if (GameSession.roundState == 0 && Round.roundIndex >= total - 1) {
			return true;
		}
		return false;
	}

}
