package ex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The match: a frame of snooker on the table of smoothBilledAni, its balls moving and its rules.
 *
 * Ball 0 is the cue ball, 1 to 6 the colours from the yellow (2 points) to the black (7), and 7
 * on the reds. Positions are 16.16 inches, velocities 16.16 inches a second. The match's state is
 * static, as the screens read it through the class; one object (bison.gameState) runs it.
 *
 * States (bison draws and keys them): 0 the frame's opening page, 1 a turn begins, 2 to 4 aim,
 * spin and power, 5 the shot, 6 its result, 7 a replayed shot, 8 the free view, 9 and 10 a ball
 * chosen and placed by hand, 12 the frame's result, 13 and 14 a free ball and its pocket
 * nominated, 15 a message, 16 the statistics, 17 a foul, 18 the toss.
 */
public final class spiderMonkey {

    static final int BALL_RADIUS = smoothBilledAni.ballRadius;
    /**
     * Centres closer than this overlap.
     */
    private static final int TOUCH = 2 * BALL_RADIUS;
    /** Slowing of a rolling ball, a second (16.16 inches a second). */
    private static final int DECEL = 36 << 16;
    /** The speed of the cue ball at no power and at full power. */
    private static final int VMIN = 12 << 16;
    /**
     * At 200 in/s and 1/400 s a step, a ball moves half an inch a step.
     */
    private static final int VMAX = 200 << 16;
    /** The physics step: 1/400 s, so that a ball moves at most half an inch a step. */
    private static final int STEP = 164;
    /**
     * Restitution between balls, about 0.94 in 16.16.
     */
    private static final int BALL_BOUNCE = 61604;
    /**
     * A cushion keeps about 0.72 of the speed into it.
     */
    private static final int CUSHION_BOUNCE = 47186;
    /** How much of the cue ball's speed into a ball its top or back spin gives back after the contact. */
    private static final int FOLLOW = 36045;
    /** A ball slower than this stops. */
    private static final int REST = 26214;
    /** The farthest stepToNextEvent moves a ball in one call. */
    private static final int TRAVEL = 160 << 16;

    // ---- table and balls ----

    /** Balls in play: the cue ball, six colours and the reds of the frame (at most 15). */
    public static int ballCount = 22;
    /** ballCount again, for the screen's camera code. */
    public static int count = 22;
    /**
     * x and y on the table, z the height: tableHeight on the cloth, lower while a ball drops into
     * a pocket. Bit i of each mask is ball i.
     */
    public static int[][] positions = new int[22][3];
    /** Second names of positions, as the screens call the same balls. */
    public static int[][] ballPositions = positions, ballCoords = positions, points = positions, balls = positions;
    /**
     * Where each ball was before its last move.
     */
    public static int[][] oldPositions = new int[22][3];
    /** Velocities (the third component stays 0). */
    public static int[][] directions = new int[22][3];
    /** Side spin and roll of each ball, as bison.applyRotation turns its face. */
    public static int[][] spins = new int[22][2];
    /** Where the cue is drawn: the cue ball, held still while the cue strikes. */
    public static int[] origin = new int[3];
    /** Target ring of a positional exercise (aim mode 4); no mode of the pack sets one. */
    public static int[] aimPoint = new int[2];
    public static int aimRadius;
    public static int aimMode;
    /** Balls on the table, balls moved since the last step, balls placed by hand this visit. */
    public static int activeMask;
    /** activeMask as the ball drawing reads it, brought up to date each step. */
    public static int activeBalls;
    public static int movedBalls;
    public static int placedMask;
    /** The nominated free ball. */
    public static int freeBallMask;
    /** Balls still moving. */
    public static int movingMask;
    /** Times each ball went down this frame. */
    public static int[] timesPotted = new int[22];

    // ---- the state machine ----

    /** The state, under each name the screen reads it by (all kept equal). */
    public static int state, subState, screen, phase;
    /**
     * Time in the state, 16.16 seconds, under each name the screen reads it by; each restarts with
     * the state and may be set back by the screen alone.
     */
    public static int timer, stageTime, stateTimer, phaseTime, idleTime;
    /** The message band's clock: time since a message state (6, 15, 17) began, below 0 in the others. */
    public static int transition = -262144;
    /** The state before this one. */
    public static int previousState, mode;
    /** 1 from a turn's start until the spin is set: the aim view may still be picked. */
    public static int turnState;
    /** Shots played this frame. */
    public static int turn;

    // ---- the match ----

    /** 0 a frame, 1 practice, 2 against the clock, 3 trick and 4 talent shots (the level files). */
    public static int gameMode;
    /** 1 classic against a player of the roster, 0 challenge (two players at one phone). */
    public static int gameType;
    /** 0 a single match, 3 a round of the career. */
    public static int matchType;
    /** 1 when player 1 is a roster player the phone plays, 0 for two people. */
    public static int matchMode;
    public static int playerMode;
    /** The roster ids of the player (set as playerId by the player select page) and of his opponent. */
    public static int playerCharacter, playerId;
    public static int opponentCharacter, opponentId;
    public static boolean isCareer;
    public static boolean practiceMode;
    /** Progress through the challenge; Game starts it at 0. */
    public static int challengeStage;
    /** Frames played in this match; Game starts it at 0. The first frame's break is tossed for, then it alternates. */
    public static int framesPlayed;
    /** How the balls are laid out when a toss starts a visit: 0 a frame, 1 the black re-spotted. */
    public static int tableLayout;
    /** Where a ball in hand may go: 0 in the D, 1 behind the baulk line, 2 anywhere. */
    public static int ruleSet;

    public static int currentPlayer;
    /** The player at the table when the last shot was struck. */
    public static int activePlayer;
    /** Who broke this frame, and who won the last one. */
    public static int startingPlayer;
    public static int lastWinner;
    /** Who is to break the next frame of a career round. */
    public static int startSide;
    public static boolean autoTurn;
    /** The phone's player gives up the frame (it needs snookers) instead of playing. */
    public static boolean autoAdvance;
    /**
     * The ball the phone's player has chosen; -1 none, and refresh plans only while it is -1.
     */
    public static int targetIndex = -1;
    /**
     * The nominated ball marked while aiming; -1 none.
     */
    public static int markerIndex = -1;

    public static int[] playerScores = new int[2];
    /** Player 0's points this frame; his foul points given away; the fouls of each. */
    public static int score;
    public static int penalties;
    public static int penaltyCount;
    public static int foulCount;
    public static int currentBreak;
    public static int lastBreak;
    public static int bestBreak;
    public static int highBreak;
    public static int redsRemaining;
    public static int lowestBall;
    public static int pointsNeeded;
    /** Handicap points each player starts a frame with. */
    public static int[] handicapPoints = new int[2];

    /** Result of the last shot for the referee: 0 a pot, -2 nothing potted, -5 a safety that snookers, -8 out of time. */
    public static int shotResult;
    public static int pointsScored;
    /** The last foul: 2 the cue ball potted, 3 the wrong ball hit first, 4 no ball hit, 8 a ball potted that was not on. */
    public static int foulKind;
    public static int foulPoints;
    public static int hintCount;

    /** The cue ball is in hand (its three names are kept equal). */
    public static boolean ballInHand, placingMode, placingBall;
    /** The visit starts with the ball in hand. */
    public static boolean ballInHandRule;
    /** A free ball is on (the player after a foul is snookered). */
    public static boolean freeBallOn;
    /** After a red, any colour is on. */
    public static boolean anyColourOn;
    public static boolean missed;
    public static boolean scratched;
    public static boolean fouled;
    public static boolean turnOver;
    public static boolean shotInProgress;
    public static boolean gameEnded;
    public static boolean frameOver;
    public static boolean conceded;
    public static boolean pendingNotice;
    public static boolean tossMade;
    public static boolean paused;
    public static boolean demoMode;
    public static boolean bannerDismissed;
    public static boolean timerHidden;
    public static boolean resumable;
    public static int frameResult;
    /** Shots of the visit, of the frame, balls potted this frame. */
    public static int visitShots;
    public static int shotCount;
    public static int pottedCount;

    /**
     * The nominated free ball and its pocket. bison's power state proposes them in selectedIndex
     * and selectedSlot, its keys move nominatedBall and nominatedPocket, and it draws and follows
     * them as highlightedBall, focusIndex (the ball) and highlightedPocketSlot (the pocket); while the
     * pocket is chosen (state 14) selectedIndex names the pocket the camera looks at.
     */
    public static int nominatedBall, nominatedPocket;
    public static int selectedIndex, selectedSlot, highlightedBall, highlightedPocketSlot, focusIndex;

    /** Career limits: a time limit (ms, -1 none) counted in timerTicks, and a limit of shots. */
    public static boolean hasTimeLimit;
    public static int timeLimitMs = -1;
    public static int timerTicks;
    public static int moveLimit;
    public static boolean replayLoaded;
    public static int roundWinner;

    /** The shot being replayed; whether its playback returns to the frame's result. */
    public static int trackIndex;
    public static boolean useRecording;
    /** 5 for a hard shot, 4 for a soft one: the cue's stroke is quicker for a hard one. */
    public static int strokeKind = 4;

    public final smoothBilledAni table = new smoothBilledAni();

    private static final Random rng = new Random();

    // ---- the shot in progress ----

    /** Balls on at the stroke, the first ball the cue ball hit, balls potted and where. */
    private static int onMask;
    private static int startMask;
    private static int firstHit = -1;
    private static int pottedMask;
    private static int[] pocketOf = new int[22];
    /** Balls dropping into a pocket. */
    private static int fallingMask;
    private static int spinTop;
    private static int spinSide;
    private static boolean cueTouched;
    private static int clock;
    private static int pendingMoved;
    /** The swapped-in set of velocities and spins for looking ahead. */
    private static int[][] spareDirections = new int[22][3];
    private static int[][] spareSpins = new int[22][2];
    private static boolean lookingAhead;

    // ---- setting up ----

    /** Sets the level of the next frames: 6, 10 or 15 reds for level 0, 1 or 2 (players: always 2). */
    public static void initMode(int level, int players) {
        // Level 1: 7 + 10 = 17 balls.
        ballCount = count = 7 + (level <= 0 ? 6 : level == 1 ? 10 : 15);
        practiceMode = gameMode == 1;
    }

    /** initMode, as the screen's constructor calls it. */
    public static void configure(int level, int players) {
        initMode(level, players);
    }

    /** Starts the counts of a session against the clock. */
    public static void initStats() {
        timerTicks = 0;
        shotCount = 0;
        pottedCount = 0;
        hintCount = 0;
    }

    public static void setOpponent(int id) {
        opponentCharacter = opponentId = id;
    }

    public static void setRuleSet(int rules) {
        ruleSet = rules;
    }

    /** A new frame: the balls racked, the scores cleared, the opening page shown; a toss to come. */
    public void initialize() {
        for (int i = 0; i < 2; i++) {
            // Scores start a frame from the handicap.
            playerScores[i] = handicapPoints[i];
        }
        penalties = penaltyCount = foulCount = 0;
        currentBreak = lastBreak = bestBreak = highBreak = 0;
        turn = shotCount = pottedCount = 0;
        for (int i = 0; i < 22; i++) {
            timesPotted[i] = 0;
        }
        frameOver = gameEnded = conceded = tossMade = resumable = false;
        // Who plays: the career (bison.enabled) and the classic game against a roster player.
        isCareer = bison.enabled;
        matchType = isCareer ? 3 : 0;
        Round.careerLadder = isCareer ? 0 : -1;
        matchMode = gameType == 1 || isCareer ? 1 : 0;
        playerMode = matchMode;
        playerCharacter = playerId;
        // A toss for the match's first break; then the break goes to the other player each frame.
        pendingNotice = gameMode != 1 && framesPlayed == 0;
        // With no toss, the break goes to the one who did not break the last frame.
        currentPlayer = pendingNotice ? 0 : 1 - startingPlayer;
        startingPlayer = currentPlayer;
        tableLayout = 0;
        startVisit();
        autoTurn = false;
        targetIndex = -1;
        initTable(0);
        enter(0);
        bison.clearScoreRow(0);
        bison.updateScoreTexts();
    }

    /** initialize, as a new game of the screen calls it. */
    public void reset() {
        initialize();
    }

    /** Rebuilds what follows from the balls (after racking, loading or a restart): masks and counts. */
    public void initTable(int keep) {
        // keep == 0 racks the balls and puts them all on; otherwise positions and activeMask stay
        // as they are.
        if (keep == 0) {
            table.placeBalls(positions, 0, 0);
            // One bit per ball: 17 balls give bits 0 to 16.
            activeMask = (1 << ballCount) - 1;
        }
        for (int i = 0; i < 22; i++) {
            oldPositions[i][0] = positions[i][0];
            oldPositions[i][1] = positions[i][1];
            oldPositions[i][2] = positions[i][2];
            directions[i][0] = directions[i][1] = 0;
            spins[i][0] = spins[i][1] = 0;
        }
        fallingMask = 0;
        movingMask = 0;
        activeBalls = activeMask;
        recount();
        touch(activeMask);
    }

    /** Starts a visit after the toss: the breaker has the ball in hand in the D. */
    public static void resetFrame() {
        pendingNotice = false;
        startVisit();
        startingPlayer = currentPlayer;
        beginTurn();
    }

    private static void startVisit() {
        turnOver = missed = scratched = fouled = false;
        anyColourOn = freeBallOn = false;
        freeBallMask = 0;
        markerIndex = -1;
        currentBreak = 0;
        visitShots = 0;
        trackIndex = 0;
        ballInHandRule = true;
        hand(true);
    }

    /** Gives or takes the ball in hand, under its three names. */
    private static void hand(boolean inHand) {
        ballInHand = placingMode = placingBall = inHand;
    }

    // ---- states ----

    /** Enters a state at the end of bison's fade: its timer restarts and bison sets it up. */
    public void setState(int next) {
        if (next == 1) {
            beginTurn();
        }
        if (next == 1 || next == 3) {
            turnState = next == 1 ? 1 : 0;
        }
        // Going from power to free-ball nomination, bison's proposal becomes the nomination.
        if (next == 13 && state == 4) {
            nominatedBall = selectedIndex;
            nominatedPocket = selectedSlot;
        }
        enter(next);
        bison.startPhase(next);
    }

    /** Switches the state at once, without bison's fade and set-up. */
    public void setMode(int next) {
        if (next == 7 && state != 7) {
            useRecording = frameOver;
            bannerDismissed = false;
        }
        enter(next);
    }

    private static void enter(int next) {
        // mode is previousState again.
        previousState = mode = state;
        state = subState = screen = phase = next;
        timer = stageTime = stateTimer = phaseTime = idleTime = 0;
    }

    /** A turn begins: the turn passes if the last shot ended it, and the ball in hand is given. */
    private static void beginTurn() {
        if (turnOver) {
            turnOver = false;
            currentPlayer = 1 - currentPlayer;
            lastBreak = currentBreak;
            currentBreak = 0;
            visitShots = 0;
            trackIndex = 0;
        }
        // The ball in hand is given only at the first shot of a visit that starts in hand.
        if (visitShots == 0 && ballInHandRule) {
            hand(true);
        }
        // Sets the three names equal to ballInHand.
        hand(ballInHand);
        // Player 1 is the phone's only in a match against a roster player, and not after the
        // frame.
        autoTurn = matchMode == 1 && currentPlayer == 1 && !frameOver;
        autoAdvance = false;
        targetIndex = -1;
        markerIndex = freeBallOn ? nominatedBall : -1;
    }

    /** Moves on by itself: the phone's player gives up the frame, or the result page is left. */
    public void advanceTurn() {
        if (state == 1 && autoAdvance) {
            conceded = true;
            endFrame(0);
        } else if (state == 6) {
            bison.setPhase(pendingNotice ? 18 : 1);
        }
    }

    /** Run each frame while a turn begins: the toss comes first, and the phone's player picks its ball. */
    public static void refresh() {
        if (pendingNotice) {
            bison.setPhase(18);
            return;
        }
        if (autoTurn && targetIndex == -1 && !autoAdvance) {
            int deficit = playerScores[0] - playerScores[1];
            // Concedes when player 0 leads by more than the points left, with no reds on, and only
            // in a frame (gameMode 0).
            autoAdvance = deficit > pointsOnTable(lowestBall) && redsRemaining == 0 && gameMode == 0;
            if (!autoAdvance) {
                targetIndex = planShot(false);
            }
        }
    }

    /** Whether all balls are still. */
    public boolean isIdle() {
        return movingMask == 0 && fallingMask == 0;
    }

    // ---- the shot ----

    /**
     * Strikes the cue ball: dir is a unit vector on the table, power 0 to 1.0, side and top the
     * tip's offset from the centre, -1.0 to 1.0 (left and right, back and top spin). The shot is
     * recorded and counted unless it is a replayed one (state 7) or a look ahead.
     */
    public void launch(int[] dir, int power, int side, int top) {
        strike(dir, power, side, top);
        if (lookingAhead) {
            return;
        }
        if (state != 7) {
            bison.saveRecording();
            trackIndex++;
            visitShots++;
            shotCount++;
            turn++;
            if (currentPlayer == 0) {
                bison.addScore(0, 0, 1);
            }
        }
        activePlayer = currentPlayer;
        placedMask = 0;
        missed = scratched = fouled = false;
        startShot();
    }

    /** The cue ball's speed and spin for a stroke. */
    private static void strike(int[] dir, int power, int side, int top) {
        // Power clamped to 0..1.0: speed = 12 + 188 * power in/s, e.g. 106 in/s at 0.5.
        int speed = VMIN + mul(VMAX - VMIN, power < 0 ? 0 : power > 65536 ? 65536 : power);
        directions[0][0] = mul(dir[0], speed);
        directions[0][1] = mul(dir[1], speed);
        spinSide = side;
        spinTop = top;
        // Spins as bison turns the ball's face: side scaled by 8 times the speed, and roll 5/2 of
        // the speed, as substep keeps it.
        spins[0][0] = mul(side, speed) * 8;
        spins[0][1] = speed * 5 / 2;
        cueTouched = false;
        // Above half power the cue's stroke is the shorter one (phaseDuration).
        strokeKind = power > 32768 ? 5 : 4;
    }

    /** The shot starts from the table as it stands: what is on, and nothing hit or potted yet. */
    private static void startShot() {
        // Positions to 1/256 inch, as a snapshot keeps them, so that a replay runs as the shot did.
        for (int i = 0; i < ballCount; i++) {
            // Rounded down to 1/256 inch, the precision saveBalls keeps, so a replay loaded from a
            // snapshot starts from the same positions.
            positions[i][0] = positions[i][0] >> 8 << 8;
            positions[i][1] = positions[i][1] >> 8 << 8;
        }
        // Taken before any ball moves, so endShot judges by the balls on at the stroke.
        onMask = flags();
        startMask = activeMask;
        firstHit = -1;
        pottedMask = 0;
        clock = 0;
        // Set so that isIdle is false before the first physics step runs.
        movingMask = 1;
        hand(false);
        shotInProgress = true;
        for (int i = 0; i < 3; i++) {
            origin[i] = positions[0][i];
        }
    }

    /** launch, as the aim's look ahead calls it. */
    public void applyForce(int[] dir, int power, int side, int top) {
        launch(dir, power, side, top);
    }

    /** launch, as a replayed shot is played. */
    public void play(int[] dir, int power, int side, int top) {
        launch(dir, power, side, top);
    }

    /** Time the cue takes to strike, in 16.16 seconds; the balls move after it. */
    public static int phaseDuration() {
        // 0.2 s for a hard stroke, 0.3 s for a soft one.
        return strokeKind == 5 ? 13107 : 19661;
    }

    /** Runs a frame of the match: the state's timer, the balls of a shot, the end of the shot. */
    public void step() {
        int dt = GameEngine.frameCost;
        timer += dt;
        stageTime += dt;
        stateTimer += dt;
        phaseTime += dt;
        idleTime += dt;
        // -262144 is -4.0 in 16.16. The clock starts at 0 on the first frame of a message state
        // and then counts up.
        transition = state == 6 || state == 15 || state == 17 ? (transition < 0 ? 0 : transition + dt) : -262144;
        int moved = 0;
        // No ball moves until the cue's stroke (phaseDuration) has played.
        if ((state == 5 || state == 7) && shotInProgress && timer > phaseDuration()) {
            clock += dt;
            // Fixed 1/400 s steps, whatever the frame time. The rest of dt stays in clock for the
            // next frame, so a shot runs the same at any frame rate.
            while (clock >= STEP) {
                clock -= STEP;
                moved |= substep();
            }
            bison.applyRotation(dt);
            // The shot ends only when nothing rolls and nothing is still dropping into a pocket.
            if (movingMask == 0 && fallingMask == 0) {
                shotInProgress = false;
                if (state == 7) {
                    if (!bison.playNextTrack()) {
                        bannerDismissed = true;
                    }
                } else {
                    endShot();
                }
            }
        } else if (!shotInProgress) {
            for (int i = 0; i < 3; i++) {
                origin[i] = positions[0][i];
            }
        }
        // Only in states 1 to 5: the clock stops while results and messages are shown.
        if (hasTimeLimit && !gameEnded && state >= 1 && state <= 5) {
            timerTicks += GameEngine.frameDelta;
            if (timeLimitMs > 0 && timerTicks > timeLimitMs) {
                shotResult = -8;
                endFrame(1);
            }
        }
        // Balls marked by touch between frames are kept for one more frame, then cleared.
        movedBalls = moved | pendingMoved;
        pendingMoved = 0;
        activeBalls = activeMask;
        highlightedBall = focusIndex = nominatedBall;
        highlightedPocketSlot = nominatedPocket;
        if (state == 13 || state == 14) {
            selectedIndex = state == 13 ? nominatedBall : nominatedPocket;
        }
    }

    /** One physics step of all balls; returns the balls that moved. */
    private static int substep() {
        int moved = 0;
        movingMask = 0;
        for (int i = 0; i < ballCount; i++) {
            int bit = 1 << i;
            if ((activeMask & bit) == 0) {
                continue;
            }
            int[] p = positions[i];
            int[] v = directions[i];
            if ((fallingMask & bit) != 0) {
                // Into the pocket: on to its point, and down.
                int[] at = smoothBilledAni.pocketPoints[pocketOf[i]];
                // Each step closes an eighth of the way to the pocket's point while the ball
                // sinks.
                p[0] += (at[0] - p[0]) / 8;
                p[1] += (at[1] - p[1]) / 8;
                // Sinks 40 in/s, about 0.1 inch a step. Once two radii below the cloth, it leaves
                // activeMask.
                p[2] -= mul(40 << 16, STEP);
                moved |= bit;
                if (p[2] < -2 * BALL_RADIUS) {
                    fallingMask &= ~bit;
                    activeMask &= ~bit;
                }
                continue;
            }
            if (v[0] == 0 && v[1] == 0) {
                continue;
            }
            int speed = hypot(v[0], v[1]);
            // Each step takes DECEL * STEP, about 0.09 in/s. A ball at 200 in/s rolls for about
            // 200 / 36 = 5.6 s.
            int slower = speed - mul(DECEL, STEP);
            // REST is about 0.4 in/s: a slower ball stops, and its spin with it.
            if (slower <= REST) {
                v[0] = v[1] = 0;
                spins[i][1] = 0;
                spins[i][0] = 0;
                continue;
            }
            // Speed scaled rather than cut per axis, so the direction stays the same.
            v[0] = (int) ((long) v[0] * slower / speed);
            v[1] = (int) ((long) v[1] * slower / speed);
            // Roll kept at 5/2 of the speed, as strike sets it, so the drawn ball turns with its
            // speed.
            spins[i][1] = slower * 5 / 2;
            // Side spin loses 1/64 each step.
            spins[i][0] -= spins[i][0] / 64;
            oldPositions[i][0] = p[0];
            oldPositions[i][1] = p[1];
            p[0] += mul(v[0], STEP);
            p[1] += mul(v[1], STEP);
            moved |= bit;
            movingMask |= bit;
            edges(i);
        }
        for (int i = 0; i < ballCount; i++) {
            for (int j = i + 1; j < ballCount; j++) {
                // Only pairs of balls both on the table and not falling.
                if (((activeMask & ~fallingMask) >> i & (activeMask & ~fallingMask) >> j & 1) != 0) {
                    collide(i, j, false);
                }
            }
        }
        return moved;
    }

    /** The cushions and pockets for ball i: it drops into a pocket it reaches, else bounces off a cushion. */
    private static void edges(int i) {
        int[] p = positions[i];
        int[] v = directions[i];
        for (int slot = 0; slot < 6; slot++) {
            int[] at = smoothBilledAni.pocketPoints[slot];
            // Only slots 2 and 3 have bit 1 set within 0 to 5, so they take the middle mouth and
            // the others the corner mouth.
            int mouth = (slot & 2) != 0 ? smoothBilledAni.middleMouth : smoothBilledAni.cornerMouth;
            long dx = p[0] - at[0];
            long dy = p[1] - at[1];
            if (dx * dx + dy * dy < (long) mouth * mouth) {
                pot(i, slot);
                return;
            }
        }
        int ax = p[0] < 0 ? -p[0] : p[0];
        int ay = p[1] < 0 ? -p[1] : p[1];
        // Past the cloth by more than a radius, a ball missed by the mouths goes into the pocket
        // slotFor gives for where it is.
        if (ax > smoothBilledAni.clothX + BALL_RADIUS || ay > smoothBilledAni.clothY + BALL_RADIUS) {
            pot(i, smoothBilledAni.slotFor(p));
            return;
        }
        // No cushion where the pocket openings are: near the middle and near the corners along a
        // side, near the corners along an end.
        boolean sideOpen = ay < smoothBilledAni.middleGap || ay > smoothBilledAni.clothY - smoothBilledAni.cornerGap;
        boolean endOpen = ax > smoothBilledAni.clothX - smoothBilledAni.cornerGap;
        // Bounces only while moving outward, so a ball still past the line after its reflection is
        // not turned back in again.
        if (ax > smoothBilledAni.maxX && !sideOpen && (p[0] > 0 ? v[0] > 0 : v[0] < 0)) {
            // Mirrors the position about the cushion line: as far inside as it had gone past.
            p[0] = p[0] > 0 ? 2 * smoothBilledAni.maxX - p[0] : -2 * smoothBilledAni.maxX - p[0];
            cushion(i, 0);
        }
        if (ay > smoothBilledAni.maxY && !endOpen && (p[1] > 0 ? v[1] > 0 : v[1] < 0)) {
            p[1] = p[1] > 0 ? 2 * smoothBilledAni.maxY - p[1] : -2 * smoothBilledAni.maxY - p[1];
            cushion(i, 1);
        }
    }

    /** Ball i bounces off a cushion across axis: the speed into it is lost in part, side spin bends the rebound. */
    private static void cushion(int i, int axis) {
        int[] v = directions[i];
        int into = v[axis];
        v[axis] = -mul(into, CUSHION_BOUNCE);
        if (i == 0 && spins[0][0] != 0) {
            // Side spin adds a sideways push of spin times a quarter of the speed into the
            // cushion. The sign depends on the cushion and direction, so each side of the ball
            // bends the rebound its own way.
            int along = mul(spinSide, (into < 0 ? -into : into) / 4);
            v[1 - axis] += axis == 0 ? (into > 0 ? along : -along) : (into > 0 ? -along : along);
            // Each cushion halves the side spin left for the next one.
            spinSide /= 2;
        }
    }

    private static void pot(int i, int slot) {
        int bit = 1 << i;
        directions[i][0] = directions[i][1] = 0;
        spins[i][0] = spins[i][1] = 0;
        // Looking ahead, a pocketed ball only stops: no fall, and nothing is counted as potted.
        if (lookingAhead) {
            return;
        }
        fallingMask |= bit;
        pottedMask |= bit;
        pocketOf[i] = slot;
    }

    /**
     * Balls i and j, if they touch and close in, trade the speed along the line of their centres.
     * The first contact of the cue ball keeps its top or back spin (unless stun), and sets the shot's first ball.
     */
    private static boolean collide(int i, int j, boolean stun) {
        int[] a = positions[i];
        int[] b = positions[j];
        int nx = b[0] - a[0];
        int ny = b[1] - a[1];
        // A cheap box test before the square root: most pairs are far apart.
        if (nx > TOUCH || nx < -TOUCH || ny > TOUCH || ny < -TOUCH) {
            return false;
        }
        int d = hypot(nx, ny);
        // d == 0 (centres on top of each other) would divide by zero in div below.
        if (d >= TOUCH || d == 0) {
            return false;
        }
        nx = div(nx, d);
        ny = div(ny, d);
        int[] va = directions[i];
        int[] vb = directions[j];
        // Positive when the balls close in along the line of centres; relative speed, so a resting
        // ball j counts as 0.
        int closing = mul(va[0] - vb[0], nx) + mul(va[1] - vb[1], ny);
        // Apart to touching, each half the overlap.
        if (!lookingAhead) {
            // The + 1 (1/65536 inch) leaves the two balls just apart, so the next step does not
            // push them again for the same overlap.
            int push = (TOUCH - d) / 2 + 1;
            a[0] -= mul(nx, push);
            a[1] -= mul(ny, push);
            b[0] += mul(nx, push);
            b[1] += mul(ny, push);
        }
        // Balls already moving apart are only separated; their speeds stay as they are.
        if (closing <= 0) {
            return true;
        }
        // Equal masses: each ball takes (1 + e) / 2 of the closing speed along the normal, with e
        // = BALL_BOUNCE. At e of about 0.94, that is about 0.97 of it.
        int impulse = mul(closing, (65536 + BALL_BOUNCE) / 2);
        // The cue ball's speed before the impulse. The follow below is scaled by it.
        int cueSpeed = i == 0 ? hypot(va[0], va[1]) : 0;
        va[0] -= mul(nx, impulse);
        va[1] -= mul(ny, impulse);
        vb[0] += mul(nx, impulse);
        vb[1] += mul(ny, impulse);
        // Only the cue ball's first contact of the shot: strike clears cueTouched, so later
        // contacts take no spin and cannot change firstHit.
        if (i == 0 && !cueTouched) {
            cueTouched = true;
            if (!lookingAhead && firstHit == -1) {
                firstHit = j;
            }
            if (!stun && cueSpeed > 0) {
                // The spin drives the cue ball on (top) or back (back spin) along its old line.
                int gain = mul(mul(spinTop, FOLLOW), impulse);
                va[0] += (int) ((long) (va[0] + mul(nx, impulse)) * gain / cueSpeed);
                va[1] += (int) ((long) (va[1] + mul(ny, impulse)) * gain / cueSpeed);
            }
        }
        return true;
    }

    /**
     * Moves ball i alone along its line to its next event and returns what it met: the index of
     * the ball it hit (their speeds are traded), -1 for a cushion, a pocket or the ball at rest,
     * -3 when it has gone its longest step without meeting anything (call again). With stun, the
     * cue ball's spin is not used at a contact. Looking ahead, for the aim's guide.
     */
    public int stepToNextEvent(int i, boolean stun) {
        int[] p = positions[i];
        int[] v = directions[i];
        int speed = hypot(v[0], v[1]);
        if (speed == 0) {
            return -1;
        }
        int ux = div(v[0], speed);
        int uy = div(v[1], speed);
        // Stopping distance v^2 / (2 * DECEL): at 100 in/s, 10000 / 72, about 139 inches, inside
        // TRAVEL. At 120 in/s it is 200 inches, so the call stops at TRAVEL with -3.
        long reach = ((long) speed * speed) / (2L * DECEL);
        boolean stops = reach <= TRAVEL;
        long best = stops ? reach : TRAVEL;
        int event = stops ? -1 : -3;
        for (int j = 0; j < ballCount; j++) {
            if (j == i || (activeMask & (1 << j)) == 0) {
                continue;
            }
            // The ball is met where the centres are TOUCH apart, not at its centre.
            long t = rayToCircle(p, ux, uy, positions[j], TOUCH);
            if (t >= 0 && t < best) {
                best = t;
                event = j;
            }
        }
        int edge = -1;
        for (int slot = 0; slot < 6; slot++) {
            int[] at = smoothBilledAni.pocketPoints[slot];
            long t = rayToCircle(p, ux, uy, at, (slot & 2) != 0 ? smoothBilledAni.middleMouth : smoothBilledAni.cornerMouth);
            if (t >= 0 && t < best) {
                best = t;
                event = -1;
                edge = 2;
            }
        }
        // Distance along the line to the cushion line. It is negative, so not taken, when p is
        // already past the line.
        long tx = ux == 0 ? Long.MAX_VALUE : (((long) (ux > 0 ? smoothBilledAni.maxX : -smoothBilledAni.maxX) - p[0]) << 16) / ux;
        long ty = uy == 0 ? Long.MAX_VALUE : (((long) (uy > 0 ? smoothBilledAni.maxY : -smoothBilledAni.maxY) - p[1]) << 16) / uy;
        if (tx >= 0 && tx < best) {
            best = tx;
            event = -1;
            edge = 0;
        }
        if (ty >= 0 && ty < best) {
            best = ty;
            event = -1;
            edge = 1;
        }
        oldPositions[i][0] = p[0];
        oldPositions[i][1] = p[1];
        p[0] += (int) (ux * best >> 16);
        p[1] += (int) (uy * best >> 16);
        // Speed left after rolling best: v^2 - 2 * DECEL * d. Here v^2 is 32.32, and DECEL times a
        // 16.16 distance matches it.
        long left = (long) speed * speed - 2L * DECEL * best;
        int now = left <= 0 ? 0 : sqrt(left);
        v[0] = mul(ux, now);
        v[1] = mul(uy, now);
        if (event >= 0) {
            // Just short of touching, so that collide sees the two close in.
            p[0] -= ux >> 8;
            p[1] -= uy >> 8;
            collide(i, event, stun);
            return event;
        }
        if (edge == 0 || edge == 1) {
            v[edge] = -mul(v[edge], CUSHION_BOUNCE);
        } else if (edge == 2 || stops && event == -1) {
            v[0] = v[1] = 0;
        }
        return event;
    }

    /** Swaps the velocities for a spare set (cleared) to look ahead, and back. */
    public void swapBuffers() {
        int[][] d = directions;
        directions = spareDirections;
        spareDirections = d;
        int[][] s = spins;
        spins = spareSpins;
        spareSpins = s;
        // The flag flips with each call, so calls must come in pairs. The first clears the spare
        // set, and the second puts the real velocities and spins back as they were.
        lookingAhead = !lookingAhead;
        if (lookingAhead) {
            for (int i = 0; i < 22; i++) {
                directions[i][0] = directions[i][1] = 0;
                spins[i][0] = spins[i][1] = 0;
            }
        }
    }

    // ---- the rules ----

    /** Balls on: the reds, then any colour after a red, then the colours in order; a free ball besides. */
    public int getFlags() {
        return flags();
    }

    private static int flags() {
        // Bits 7 and up are the reds, and 0x7e is bits 1 to 6, the colours.
        int reds = activeMask & ~0x7f;
        int on;
        if (anyColourOn) {
            on = activeMask & 0x7e;
        } else if (reds != 0) {
            on = reds;
        } else {
            on = lowestColour();
        }
        return on | freeBallMask;
    }

    private static int lowestColour() {
        for (int c = 1; c <= 6; c++) {
            if ((activeMask & (1 << c)) != 0) {
                return 1 << c;
            }
        }
        return 0;
    }

    static int value(int ball) {
        // The colours 1 to 6 are worth 2 to 7 points, and reds 1. Ball 0 also gives 1.
        return ball >= 7 ? 1 : ball + 1;
    }

    /** Points still on the table, the colours counted from the ball given (when no reds are left). */
    public static int pointsOnTable(int ball) {
        if (redsRemaining > 0) {
            // 8 for each red with a black after it, plus 27 for the six colours (2 + 3 + ... + 7).
            // With 15 reds that is 147.
            return redsRemaining * 8 + 27 + (anyColourOn ? 7 : 0);
        }
        int sum = 0;
        for (int c = ball < 1 ? 1 : ball; c <= 6; c++) {
            if ((activeMask & (1 << c)) != 0) {
                sum += value(c);
            }
        }
        return sum + (anyColourOn ? 7 : 0);
    }

    /** The counts that follow from the balls on the table. */
    private static void recount() {
        redsRemaining = 0;
        for (int i = 7; i < ballCount; i++) {
            if ((activeMask & (1 << i)) != 0) {
                redsRemaining++;
            }
        }
        lowestBall = 1;
        // lowestBall stays 1 while any red is left, and stops at 6 (the black) at most.
        while (lowestBall < 6 && redsRemaining == 0 && (activeMask & (1 << lowestBall)) == 0) {
            lowestBall++;
        }
        pointsNeeded = playerScores[1] - playerScores[0];
        score = playerScores[0];
    }

    /** The balls have stopped: the referee's call. */
    private void endShot() {
        int player = currentPlayer;
        boolean colourOn = anyColourOn;
        // A free ball counts only when nominated; the phone's player nominates none.
        int free = freeBallOn && !autoTurn ? nominatedBall : -1;
        int freeBit = free >= 0 ? 1 << free : 0;
        // The free ball is taken out of the balls on, so it is judged only through free.
        onMask &= ~freeBit;
        boolean onRed = !colourOn && (onMask & ~0x7f) != 0;
        // The black alone left: a pot or a foul ends the frame.
        boolean lastBlack = (startMask & ~1) == 1 << 6;
        // The value used for fouls: 1 on a red, the colour hit first after a red, else the lowest
        // colour on.
        int valueOn = onRed ? 1 : colourOn ? value(firstHit) : value(lowestOn(onMask));
        int foul = 0;
        foulKind = 0;
        // Fouls are at least 4 points, or the higher value among the ball on and the ball hit or
        // potted.
        if (firstHit == -1) {
            foul = Math.max(4, valueOn);
            foulKind = 4;
        } else if (((onMask | freeBit) & (1 << firstHit)) == 0) {
            foul = Math.max(4, Math.max(valueOn, value(firstHit)));
            foulKind = 3;
        }
        // On a colour after a red, the colour hit first is the one nominated.
        int colour = colourOn ? firstHit : -1;
        int good = 0;
        boolean redOn = false;
        for (int i = 1; i < ballCount; i++) {
            if ((pottedMask & (1 << i)) == 0) {
                continue;
            }
            timesPotted[i]++;
            pottedCount++;
            // The free ball scores as the ball on, e.g. 1 while reds are on, but only in its
            // nominated pocket. In another pocket it scores nothing and is no foul.
            if (i == free) {
                // The free ball counts as the ball on, in the pocket called for it.
                if (pocketOf[i] == nominatedPocket) {
                    good += valueOn;
                    redOn |= onRed;
                }
                continue;
            }
            // On a red, any number of reds potted scores, 1 each.
            boolean legal = onRed ? i >= 7 : colourOn ? i == colour : (onMask & (1 << i)) != 0;
            if (legal) {
                good += value(i);
                redOn |= onRed;
            } else {
                foul = Math.max(foul, Math.max(valueOn, Math.max(4, value(i))));
                if (foulKind == 0) {
                    foulKind = 8;
                }
            }
        }
        // The cue ball potted is always a foul, and its kind (2) outranks any found before.
        if ((pottedMask & 1) != 0) {
            foul = Math.max(foul, Math.max(4, valueOn));
            foulKind = 2;
        }
        // Counted before the re-spotting, so redsRemaining is the number after this shot's pots.
        recount();
        // Colours come back to their spots while reds are left, after a foul or out of turn.
        for (int c = 1; c <= 6; c++) {
            // Colours stay down only in the clearance, when potted in order as the ball on.
            if ((pottedMask & (1 << c)) != 0 && !(lastBlack && c == 6)
                    && (redsRemaining > 0 || colourOn || foul > 0 || c == free || (onMask & (1 << c)) == 0)) {
                respot(c);
            }
        }
        freeBallOn = false;
        freeBallMask = 0;
        markerIndex = -1;
        fouled = foul > 0;
        scratched = foulKind == 2;
        // A potted cue ball comes back at (0, -offset - radius / 2), moved off any ball there.
        if (scratched) {
            activeMask |= 1;
            positions[0][0] = 0;
            positions[0][1] = -smoothBilledAni.offset - smoothBilledAni.radius / 2;
            positions[0][2] = smoothBilledAni.tableHeight;
            clearSpot(0);
        }
        if (foul > 0) {
            if (player == 0) {
                penalties += foul;
                penaltyCount++;
            } else {
                foulCount++;
            }
            foulPoints = foul;
            // Foul points go to the other player.
            playerScores[1 - player] += foul;
            anyColourOn = false;
            turnOver = true;
            // After a foul the next visit starts in hand only if the cue ball was potted.
            ballInHandRule = scratched;
            if (lastBlack) {
                activeMask &= ~(1 << 6);
            }
        } else if (good > 0) {
            playerScores[player] += good;
            currentBreak += good;
            // A red potted makes any colour on for the next shot.
            anyColourOn = redOn;
            ballInHandRule = false;
            if (player == 0) {
                bison.addScore(0, 1, 1);
                bison.updateGameBestBreak(currentBreak);
                if (currentBreak > bestBreak) {
                    bestBreak = currentBreak;
                }
            }
            if (currentBreak > highBreak) {
                highBreak = currentBreak;
            }
        } else {
            missed = true;
            turnOver = true;
            anyColourOn = false;
            ballInHandRule = false;
        }
        pointsScored = good;
        shotResult = good > 0 ? 0 : -2;
        touch(activeMask);
        recount();
        bison.updateScoreTexts();
        // Only the cue ball left: the frame ends on the scores, unless they are level.
        if ((activeMask & ~1) == 0) {
            if (playerScores[0] != playerScores[1]) {
                endFrame(playerScores[0] > playerScores[1] ? 0 : 1);
                return;
            }
            // A tie: the black is spotted again and a toss decides who plays at it.
            activeMask |= 1 << 6;
            tableLayout = 1;
            table.placeBalls(positions, 1, 1);
            touch(activeMask);
            recount();
            pendingNotice = true;
        }
        // Judged after the table is settled: a foul that leaves the next player snookered gives a
        // free ball, but only under ruleSet 0.
        boolean snookers = snookered();
        freeBallOn = fouled && ruleSet == 0 && snookers;
        if (!fouled && good == 0 && snookers) {
            shotResult = -5;
        }
        // A shot limit ends the frame as a loss for player 0 once he has played them all.
        if (moveLimit > 0 && player == 0 && shotCount >= moveLimit) {
            endFrame(1);
            return;
        }
        bison.setPhase(fouled ? 17 : 6);
    }

    /** The frame is over, won by player winner: bison records it and shows the result. */
    private static void endFrame(int winner) {
        framesPlayed++;
        lastBreak = currentBreak;
        lastWinner = winner;
        roundWinner = winner;
        gameEnded = true;
        resumable = true;
        recount();
        bison.finishFrame(winner);
    }

    private static int lowestOn(int mask) {
        for (int i = 1; i < 22; i++) {
            if ((mask & (1 << i)) != 0) {
                return i;
            }
        }
        // An empty mask gives 6, the black.
        return 6;
    }

    /** Puts colour c back on its spot, or, if covered, on the highest free spot, else up the table from its own. */
    private static void respot(int c) {
        activeMask |= 1 << c;
        // k = 7 tries the colour's own spot first, then the spots from the black (6) down to the
        // yellow (1).
        for (int k = 7; k >= 1; k--) {
            smoothBilledAni.spot(positions[c], k == 7 ? c : k);
            if (spotFree(c)) {
                return;
            }
        }
        smoothBilledAni.spot(positions[c], c);
        // At most 400 quarter radii, 100 radii, up the table from its own spot.
        for (int tries = 0; tries < 400 && !spotFree(c); tries++) {
            positions[c][1] += BALL_RADIUS / 4;
        }
    }

    private static boolean spotFree(int ball) {
        for (int j = 0; j < ballCount; j++) {
            if (j != ball && (activeMask & (1 << j)) != 0
                    && hypot(positions[j][0] - positions[ball][0], positions[j][1] - positions[ball][1]) < TOUCH) {
                return false;
            }
        }
        return true;
    }

    /** Moves ball i off any ball it covers. */
    private static void clearSpot(int i) {
        // Half a radius at a time across the table, wrapping at radius. After 40 tries it stays
        // where it is.
        for (int tries = 0; tries < 40 && !spotFree(i); tries++) {
            positions[i][0] += BALL_RADIUS / 2;
            if (positions[i][0] > smoothBilledAni.radius) {
                positions[i][0] = -smoothBilledAni.radius;
            }
        }
    }

    /** Whether the cue ball sees no part of a ball on in a straight line. */
    private static boolean snookered() {
        int on = flags();
        for (int i = 1; i < ballCount; i++) {
            if ((on & (1 << i)) != 0 && clear(positions[0], positions[i], 0, i)) {
                return false;
            }
        }
        // With no ball on, the cue ball is not snookered.
        return on != 0;
    }

    /** Whether a ball can roll from a to b without touching a ball other than those two. */
    private static boolean clear(int[] a, int[] b, int skipA, int skipB) {
        long dx = b[0] - a[0];
        long dy = b[1] - a[1];
        long len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return true;
        }
        for (int j = 0; j < ballCount; j++) {
            if (j == skipA || j == skipB || (activeMask & (1 << j)) == 0) {
                continue;
            }
            long px = positions[j][0] - a[0];
            long py = positions[j][1] - a[1];
            long t = px * dx + py * dy;
            // Only balls whose foot on the line falls between a and b can block it.
            if (t < 0 || t > len2) {
                continue;
            }
            long cross = px * dy - py * dx;
            // Distance from the line below two radii: blocked.
            if ((double) cross * cross < (double) TOUCH * TOUCH * len2) {
                return false;
            }
        }
        return true;
    }

    /** A free ball: after a foul that leaves the next player snookered, he nominates the ball and pocket. */
    public static boolean isFreeBall() {
        return freeBallOn;
    }

    // ---- ball in hand ----

    /** In the D (the rule of snooker) unless the rules say otherwise. */
    public static boolean hasBoundary() {
        return ruleSet == 0;
    }

    public static boolean canMoveFreely() {
        return ruleSet == 2;
    }

    /** Whether the D is drawn: where the ball in hand goes. */
    public static boolean arcVisible() {
        return gameMode != 1;
    }

    /** A ball placed by hand at p: moved off the balls it would cover, and shown there. */
    public static void setPosition(int[] p, int index) {
        for (int j = 0; j < ballCount; j++) {
            if (j == index || (activeMask & (1 << j)) == 0) {
                continue;
            }
            int dx = p[0] - positions[j][0];
            int dy = p[1] - positions[j][1];
            int d = hypot(dx, dy);
            if (d < TOUCH) {
                // Exactly on a ball: pushed toward -y.
                if (d == 0) {
                    dx = 0;
                    dy = -65536;
                    d = 65536;
                }
                // Set TOUCH + 64 (1/1024 inch) from the ball's centre, so spotFree and collide do
                // not see an overlap.
                p[0] = positions[j][0] + (int) ((long) dx * (TOUCH + 64) / d);
                p[1] = positions[j][1] + (int) ((long) dy * (TOUCH + 64) / d);
            }
        }
        int[] at = positions[index];
        for (int k = 0; k < 3; k++) {
            at[k] = p[k];
            oldPositions[index][k] = p[k];
        }
        activeMask |= 1 << index;
        activeBalls = activeMask;
        touch(1 << index);
    }

    /** Marks balls as moved, so that bison draws them afresh. */
    static void touch(int mask) {
        movedBalls |= mask;
        pendingMoved |= mask;
    }

    // ---- the phone's player ----

    /**
     * The phone's player plays: with the ball in hand it places it first, then it plans its shot
     * again from where the cue ball is (the ball idx, picked by refresh, is the one marked till
     * now), aims, sets the power and strikes.
     */
    public static void playComputerShot(int idx) {
        if (ballInHand) {
            placeCueBall();
        }
        planShot(true);
        spiderMonkey self = bison.gameState;
        bison.preShotState = self.saveState();
        // aimX is the side spin and count the top spin, as launch takes them.
        self.launch(bison.aimDirection, bison.shotPower, bison.aimX, bison.count);
        bison.setPhase(5);
    }

    /** Puts the cue ball where the best pot is, on a few points of the D. */
    private static void placeCueBall() {
        int bestScore = -1;
        int[] best = new int[] { 0, -smoothBilledAni.offset - smoothBilledAni.radius / 2, smoothBilledAni.tableHeight };
        int[] at = new int[3];
        for (int k = 0; k < 9; k++) {
            // k = 0 to 8 walks angles from a half turn to a full turn in sixteenths (1048576
            // each). sin is then at most 0, so every point lies on the half circle of 3/4 radius
            // below -offset.
            int angle = (k * 8388608 / 8) + 8388608;
            at[0] = mul(alaskaJingle.sin(angle + 4194304), smoothBilledAni.radius * 3 / 4);
            at[1] = -smoothBilledAni.offset + mul(alaskaJingle.sin(angle), smoothBilledAni.radius * 3 / 4);
            at[2] = smoothBilledAni.tableHeight;
            setPosition(at, 0);
            // setPosition really moves the cue ball, so bestPot judges each point from where it
            // is.
            int s = bestPot(null);
            if (s > bestScore) {
                bestScore = s;
                best[0] = at[0];
                best[1] = at[1];
            }
        }
        // hand(false): planShot and launch then play from here.
        setPosition(best, 0);
        hand(false);
    }

    /**
     * Picks the phone player's shot: the ball on with the easiest pot, or, with none, the nearest
     * ball on, hit softly. With strike, its aim (a little off, as its skill allows) and power go
     * into bison's aim fields. Returns the ball.
     */
    private static int planShot(boolean strike) {
        int[] shot = new int[4];
        int ball;
        if (bestPot(shot) > 0) {
            ball = shot[3];
        } else {
            ball = -1;
            long nearest = Long.MAX_VALUE;
            int on = flags();
            for (int i = 1; i < ballCount; i++) {
                if ((on & (1 << i)) == 0) {
                    continue;
                }
                long dx = positions[i][0] - positions[0][0];
                long dy = positions[i][1] - positions[0][1];
                // Straight at a ball on, the first ball met has to be on as well.
                long d = dx * dx + dy * dy + ((on & 1 << firstOnLine(i)) != 0 ? 0 : 1L << 50);
                if (d < nearest) {
                    nearest = d;
                    ball = i;
                }
            }
            if (ball == -1) {
                return -1;
            }
            shot[0] = positions[ball][0] - positions[0][0];
            shot[1] = positions[ball][1] - positions[0][1];
            // Softly: enough to reach the ball and a foot more.
            shot[2] = powerFor(2L * DECEL * (hypot(shot[0], shot[1]) + (12 << 16)) >> 16);
        }
        if (strike) {
            int len = hypot(shot[0], shot[1]);
            // The player's potting (0 to 100, PlayerSelectScreen's first stat) narrows the error.
            int error = 8 + (100 - PlayerSelectScreen.statAt(opponentCharacter, 0)) * 3;
            int angle = angleOf(div(shot[0], len), div(shot[1], len)) + random(-error, error + 1);
            bison.aimAngle = angle & 0xffff;
            // The aim's line is (-sin, cos). The angle goes from 65536 a turn to alaskaJingle's
            // 2^24 a turn by << 8, where 4194304 is a quarter turn.
            bison.aimDirection[0] = -alaskaJingle.sin(angle << 8);
            bison.aimDirection[1] = alaskaJingle.sin((angle << 8) + 4194304);
            bison.shotPower = shot[2];
            // A stun stroke: no spin, so that the cue ball stops on a full contact.
            bison.aimX = 0;
            bison.count = 0;
        }
        return ball;
    }

    /** The first ball the cue ball meets rolling straight at ball i. */
    private static int firstOnLine(int i) {
        int[] p = positions[0];
        int len = hypot(positions[i][0] - p[0], positions[i][1] - p[1]);
        if (len == 0) {
            return i;
        }
        int ux = div(positions[i][0] - p[0], len);
        int uy = div(positions[i][1] - p[1], len);
        int first = i;
        long best = Long.MAX_VALUE;
        for (int j = 1; j < ballCount; j++) {
            if ((activeMask & (1 << j)) != 0) {
                long t = rayToCircle(p, ux, uy, positions[j], TOUCH);
                if (t >= 0 && t < best) {
                    best = t;
                    first = j;
                }
            }
        }
        return first;
    }

    /**
     * The best pot from where the cue ball is: writes the cue ball's line (x, y), the power and
     * the ball to shot, and returns its worth (0 when no pot is on).
     */
    private static int bestPot(int[] shot) {
        int on = flags();
        int bestScore = 0;
        int[] ghost = new int[2];
        for (int i = 1; i < ballCount; i++) {
            if ((on & (1 << i)) == 0) {
                continue;
            }
            int[] b = positions[i];
            for (int slot = 0; slot < 6; slot++) {
                int[] pocket = smoothBilledAni.pocketPoints[slot];
                int px = pocket[0] - b[0];
                int py = pocket[1] - b[1];
                int toPocket = hypot(px, py);
                if (toPocket == 0) {
                    continue;
                }
                // The ghost ball: where the cue ball's centre must be at contact, TOUCH back from
                // the ball on the line away from the pocket.
                ghost[0] = b[0] - (int) ((long) px * TOUCH / toPocket);
                ghost[1] = b[1] - (int) ((long) py * TOUCH / toPocket);
                int cx = ghost[0] - positions[0][0];
                int cy = ghost[1] - positions[0][1];
                int toGhost = hypot(cx, cy);
                if (toGhost == 0) {
                    continue;
                }
                // Cosine of the cut: below a quarter the cut is too thin.
                int cut = (int) (((long) cx * px + (long) cy * py) / toGhost * 65536 / toPocket);
                if (cut < 16384 || !clear(positions[0], ghost, 0, i) || !clear(b, pocket, i, i)) {
                    continue;
                }
                // Straighter and shorter pots score higher. E.g. a full pot with toGhost +
                // toPocket = 80 inches gives 1.0 * 300 / 100 = 3.0, and >> 8 makes 768, plus
                // value(i).
                int worth = (int) ((long) cut * (300L << 16) / (toGhost + toPocket + (20 << 16)) >> 8) + value(i);
                if (worth > bestScore) {
                    bestScore = worth;
                    if (shot != null) {
                        shot[0] = cx;
                        shot[1] = cy;
                        // Enough speed to reach the pocket with some to spare, through the cut, from the cue.
                        long ball = 2L * DECEL * (toPocket + (8 << 16)) >> 16;
                        // The ball's squared speed divided by cut squared, since a thinner contact
                        // passes on less speed, and a third more. The roll to the ghost is added
                        // next.
                        long atContact = (ball << 16) / cut * 65536 / cut * 4 / 3;
                        shot[2] = powerFor(atContact + (2L * DECEL * toGhost >> 16));
                        shot[3] = i;
                    }
                }
            }
        }
        return bestScore;
    }

    /** The power (0 to 1.0) that gives the cue ball the squared speed given (16.16). */
    private static int powerFor(long speedSquared) {
        // The squared speed comes in 16.16; << 16 makes it 32.32, and sqrt gives a 16.16 speed.
        int speed = sqrt(speedSquared << 16);
        return speed >= VMAX ? 65536 : speed <= VMIN ? 0 : div(speed - VMIN, VMAX - VMIN);
    }

    /** The angle (65536 a turn) of bison's aim, whose line is (-sin, cos), for the unit vector (x, y). */
    private static int angleOf(int x, int y) {
        int a = alaskaJingle.cosine(-x) >> 8;
        // For y < 0 the angle is taken from the other half turn (32768 is half of 65536).
        return y >= 0 ? a : 32768 - a;
    }

    // ---- what the screen asks ----

    /** The sprite of a ball: 0 the cue ball, 1 to 6 the colours, 7 a red. */
    public static int ballSpriteIndex(int ball) {
        return ball < 7 ? ball : 7;
    }

    /** Whether the balls are on the table. */
    public static boolean isActive() {
        return activeMask != 0;
    }

    /** Whether a nominated ball is marked while aiming. */
    public static boolean isMarkerVisible() {
        return markerIndex >= 0;
    }

    /** The ball the camera follows: the ball the cue ball hit while it runs, else the cue ball, else the fastest. */
    public int currentIndex() {
        // firstHit > 0: the cue ball (0) or no ball (-1) are not followed this way.
        if (firstHit > 0 && (movingMask & (1 << firstHit)) != 0) {
            return firstHit;
        }
        // While the cue ball rolls, or nothing moves, the camera stays on it.
        if ((movingMask & 1) != 0 || movingMask == 0) {
            return 0;
        }
        int best = 0;
        int fastest = -1;
        for (int i = 1; i < ballCount; i++) {
            if ((movingMask & (1 << i)) != 0) {
                int s = hypot(directions[i][0], directions[i][1]);
                if (s > fastest) {
                    fastest = s;
                    best = i;
                }
            }
        }
        return best;
    }

    /** The pocket (0 to 5, as smoothBilledAni.pocketPoints) within reach of ball, or -1. */
    public static int findCameraNear(int ball, int reach) {
        for (int slot = 0; slot < 6; slot++) {
            int[] at = smoothBilledAni.pocketPoints[slot];
            if (hypot(positions[ball][0] - at[0], positions[ball][1] - at[1]) < reach) {
                return slot;
            }
        }
        return -1;
    }

    /** A random number from low up to, not including, high. */
    public static int random(int low, int high) {
        // An empty or reversed range gives low, as nextInt needs a positive bound.
        return high <= low ? low : low + rng.nextInt(high - low);
    }

    // ---- snapshots and saved games ----

    /**
     * The table and the shot about to be played, as bytes: the balls, whose turn it is, the scores
     * and the state of the visit, and bison's aim, power and spin. Under 255 bytes, as a recorded
     * shot's length is kept in one byte.
     */
    public byte[] saveState() {
        // 40 bytes plus 4 per ball: 128 bytes for 22 balls, under the one-byte length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            saveBalls(new DataOutputStream(bytes));
        } catch (IOException e) {
            // a byte array does not fail
        }
        return bytes.toByteArray();
    }

    /** saveState, as the screen takes a snapshot or records a shot. */
    public byte[] takeSnapshot() {
        return saveState();
    }

    public byte[] toBytes() {
        return saveState();
    }

    /** Puts back a table and shot written by saveState (nothing for null). */
    public void loadState(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            loadBalls(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** loadState, as the screen puts a snapshot or a recorded shot back. */
    public void restoreSnapshot(byte[] data) {
        loadState(data);
    }

    public void load(byte[] data) {
        loadState(data);
    }

    public static void saveBalls(DataOutputStream out) throws IOException {
        out.writeByte(ballCount);
        out.writeInt(activeMask);
        for (int i = 0; i < ballCount; i++) {
            // A short of 1/256 inch holds ±128 inches, so positions must stay inside that.
            out.writeShort(positions[i][0] >> 8);
            out.writeShort(positions[i][1] >> 8);
        }
        out.writeByte(currentPlayer);
        out.writeShort(playerScores[0]);
        out.writeShort(playerScores[1]);
        out.writeShort(currentBreak);
        out.writeByte(visitShots);
        // Order of the bits is the format: loadBalls reads them back by the same masks.
        out.writeByte((ballInHand ? 1 : 0) | (ballInHandRule ? 2 : 0) | (anyColourOn ? 4 : 0) | (freeBallOn ? 8 : 0)
                | (turnOver ? 16 : 0) | (missed ? 32 : 0) | (scratched ? 64 : 0) | (fouled ? 128 : 0));
        // -1 (no ball) writes 0xff and reads back as -1, as readByte is signed.
        out.writeByte(nominatedBall);
        out.writeByte(nominatedPocket);
        out.writeInt(bison.aimDirection[0]);
        out.writeInt(bison.aimDirection[1]);
        out.writeInt(bison.aimAngle);
        out.writeInt(bison.shotPower);
        out.writeInt(bison.aimX);
        out.writeInt(bison.count);
    }

    public void loadBalls(DataInputStream in) throws IOException {
        // readByte is signed; ball counts up to 22 read back as written.
        ballCount = count = in.readByte();
        activeMask = in.readInt();
        for (int i = 0; i < ballCount; i++) {
            // Shorts of 1/256 inch, back to 16.16 (as launch rounds them, so a replay runs the same).
            positions[i][0] = in.readShort() << 8;
            positions[i][1] = in.readShort() << 8;
            positions[i][2] = smoothBilledAni.tableHeight;
        }
        currentPlayer = in.readByte();
        playerScores[0] = in.readShort();
        playerScores[1] = in.readShort();
        currentBreak = in.readShort();
        visitShots = in.readByte();
        // Masked to 0..255, or the fouled bit (128) would sign-extend.
        int flags = in.readByte() & 0xff;
        hand((flags & 1) != 0);
        ballInHandRule = (flags & 2) != 0;
        anyColourOn = (flags & 4) != 0;
        freeBallOn = (flags & 8) != 0;
        turnOver = (flags & 16) != 0;
        missed = (flags & 32) != 0;
        scratched = (flags & 64) != 0;
        fouled = (flags & 128) != 0;
        nominatedBall = in.readByte();
        nominatedPocket = in.readByte();
        bison.aimDirection[0] = in.readInt();
        bison.aimDirection[1] = in.readInt();
        bison.aimAngle = in.readInt();
        bison.shotPower = in.readInt();
        bison.aimX = in.readInt();
        bison.count = in.readInt();
        // The free ball's bit is rebuilt from the nomination, as it is not written.
        freeBallMask = freeBallOn ? 1 << nominatedBall : 0;
        // keep = 1: the positions and activeMask just read are kept, and speeds and spins cleared.
        initTable(1);
        bison.updateScoreTexts();
        // A shot in flight is struck again from the loaded aim.
        if (state == 5 && shotInProgress) {
            // The table of a shot that is running was put back: the shot is played again from it.
            strike(bison.aimDirection, bison.shotPower, bison.aimX, bison.count);
            startShot();
            timer = 0;
        } else {
            shotInProgress = false;
        }
    }

    /** The frame's scores and fouls, for a saved game. */
    public static void saveScores(DataOutputStream out) throws IOException {
        out.writeInt(score);
        out.writeInt(penalties);
        out.writeInt(penaltyCount);
        out.writeInt(foulCount);
        out.writeInt(handicapPoints[0]);
        out.writeInt(handicapPoints[1]);
    }

    public static void loadScores(DataInputStream in) throws IOException {
        score = in.readInt();
        penalties = in.readInt();
        penaltyCount = in.readInt();
        foulCount = in.readInt();
        handicapPoints[0] = in.readInt();
        handicapPoints[1] = in.readInt();
    }

    /** Who plays whom and how, and the frame's counts, for a saved game. */
    public static void saveStats(DataOutputStream out) throws IOException {
        out.writeInt(gameMode);
        out.writeInt(gameType);
        out.writeInt(matchMode);
        out.writeInt(playerCharacter);
        out.writeInt(opponentCharacter);
        out.writeInt(tableLayout);
        out.writeInt(turn);
        out.writeInt(startingPlayer);
    }

    public static void loadStats(DataInputStream in) throws IOException {
        gameMode = in.readInt();
        gameType = in.readInt();
        matchMode = in.readInt();
        playerMode = matchMode;
        playerCharacter = playerId = in.readInt();
        opponentCharacter = opponentId = in.readInt();
        tableLayout = in.readInt();
        turn = in.readInt();
        startingPlayer = in.readInt();
        pendingNotice = false;
        frameOver = gameEnded = false;
        autoTurn = matchMode == 1 && currentPlayer == 1;
    }

    // ---- fixed point ----

    static int mul(int a, int b) {
        // Both values 16.16: the 32.32 product in a long is shifted back, e.g. mul(3 << 16, 1 <<
        // 15) = 1.5 in 16.16.
        return (int) ((long) a * b >> 16);
    }

    static int div(int a, int b) {
        // Long division throws ArithmeticException when b is 0, so callers check the length or
        // speed for zero before they divide by it.
        return (int) (((long) a << 16) / b);
    }

    /** Length of (x, y). */
    static int hypot(int x, int y) {
        // Squares summed in long: a 16.16 length near 200 inches squares to about 2^48, past the
        // int range.
        return sqrt((long) x * x + (long) y * y);
    }

    /** Square root of a 32.32 value, as 16.16 (of a squared 16.16 length, the length). */
    private static int sqrt(long v) {
        if (v <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt(v);
        while (r * r > v) {
            r--;
        }
        while ((r + 1) * (r + 1) <= v) {
            r++;
        }
        return (int) r;
    }

    /** How far along the unit line (ux, uy) from p a circle of radius r round c is met, or -1. */
    private static long rayToCircle(int[] p, int ux, int uy, int[] c, int r) {
        long fx = c[0] - p[0];
        long fy = c[1] - p[1];
        // Dot product of the offset and the unit line: 32.32, shifted back to a 16.16 distance
        // along the line.
        long along = (fx * ux + fy * uy) >> 16;
        if (along < 0) {
            return -1;
        }
        // Squared distance from c to the line, by Pythagoras; above r squared the line misses the
        // circle.
        long off2 = fx * fx + fy * fy - along * along;
        long r2 = (long) r * r;
        if (off2 > r2) {
            return -1;
        }
        long back = sqrt(r2 - off2);
        long t = along - back;
        // 0 when p is already inside the circle, so a ball touching another meets it at once.
        return t < 0 ? 0 : t;
    }
}
