/*
 * Plays frames of reds and colours through spiderMonkey and bison, whose state sits in static
 * fields shared by all tests, so frame rebuilds it before each one. The helpers lay chosen balls
 * at places given in hundredths of an inch, aim the cue ball through bison's fields, call launch
 * and step until the balls rest. The tests then read scores, fouls, flags and turns. Saved
 * snapshots must load back field by field, and a recorded shot must replay to the same positions.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.game.PackHost;

/** The rules of a frame, played through spiderMonkey as bison drives it: strike, run the shot, read the call. */
public class MatchTest {

    private static final int ONE = 65536;
    private spiderMonkey match;

    /** The game's classes run on the host's screen: the pack is started as the players start it. */
    @BeforeClass
    public static void host() throws Exception {
        PackHost.start();
    }

    @Before
    public void frame() {
        // The statics are reset before initMode and initialize run, and pendingNotice is cleared
        // after them, so the tie test sees only a notice raised by its own shot.
        GameEngine.frameCost = 2200;
        match = new spiderMonkey();
        bison.gameState = match;
        spiderMonkey.gameType = 0;
        spiderMonkey.framesPlayed = 0;
        spiderMonkey.initMode(2, 2);
        match.initialize();
        spiderMonkey.pendingNotice = false;
    }

    /** Leaves only the given balls on the table, at the given places (x, y in hundredths of an inch). */
    private void lay(int[] balls, int[][] at) {
        // Clearing the mask first takes every ball off, so only the listed ones remain; balls left
        // out keep their old positions but count as off the table.
        spiderMonkey.activeMask = 0;
        for (int k = 0; k < balls.length; k++) {
            spiderMonkey.activeMask |= 1 << balls[k];
            // Hundredths become 16.16: -2293 gives -2293 * 65536 / 100 = -1502740 after truncation
            // toward zero. The int product stays in range only while a coordinate is under 32768
            // hundredths.
            spiderMonkey.positions[balls[k]][0] = at[k][0] * ONE / 100;
            spiderMonkey.positions[balls[k]][1] = at[k][1] * ONE / 100;
        }
        match.initTable(1);
        spiderMonkey.ballInHand = false;
    }

    /** Aims at the point (hundredths of an inch) with the power, as bison's aim and power states leave them. */
    private void aim(int x, int y, int power) {
        int dx = x * ONE / 100 - spiderMonkey.positions[0][0];
        int dy = y * ONE / 100 - spiderMonkey.positions[0][1];
        // The length is taken in doubles because dx * dx overflows an int once the gap passes
        // 46340 in 16.16, about 0.71 inch.
        double length = Math.sqrt((double) dx * dx + (double) dy * dy);
        // From (-2293, 5793) to (-3000, 6500) both steps are 707 hundredths, so the cast gives
        // about (-46340, 46340), a unit vector at 45 degrees.
        bison.aimDirection[0] = (int) (dx / length * ONE);
        bison.aimDirection[1] = (int) (dy / length * ONE);
        bison.shotPower = power;
        bison.aimX = 0;
        bison.count = 0;
    }

    /** Strikes as bison's power state does, and runs the shot in the given state (5 play, 7 replay). */
    private void strike(int state) {
        match.launch(bison.aimDirection, bison.shotPower, bison.aimX, bison.count);
        run(state);
    }

    private void shoot(int x, int y, int power) {
        aim(x, y, power);
        strike(5);
    }

    private void run(int state) {
        spiderMonkey.state = state;
        spiderMonkey.timer = 0;
        // The cap of 2000 steps keeps a shot that never settles from hanging the test; the
        // assertion after the loop turns that case into a failure.
        for (int frames = 0; spiderMonkey.shotInProgress && frames < 2000; frames++) {
            match.step();
        }
        assertFalse("the balls came to rest", spiderMonkey.shotInProgress);
    }

    private static boolean onTable(int ball) {
        return (spiderMonkey.activeMask & 1 << ball) != 0;
    }

    @Test
    public void aPottedRedScoresAndAColourIsOnNext() {
        // The cue ball lines up at 45 degrees with ball 7 at (-3000, 6500), so a shot at 0.3 power
        // sends it into the corner.
        lay(new int[] { 0, 6, 7 }, new int[][] { { -2293, 5793 }, { 0, 5725 }, { -3000, 6500 } });
        shoot(-3000, 6500, ONE * 3 / 10);
        assertFalse(onTable(7));
        assertEquals(1, spiderMonkey.playerScores[0]);
        assertEquals(1, spiderMonkey.currentBreak);
        assertFalse("the same player goes on", spiderMonkey.turnOver);
        // 0x7e keeps bits 1 to 6, so after a red the flags must be exactly those colours still on
        // the table.
        assertEquals("any colour is on", 0x7e & spiderMonkey.activeMask, match.getFlags());

        // The black after the red: seven more, and back on its spot while reds are left.
        lay(new int[] { 0, 6, 8 }, new int[][] { { -2293, 5793 }, { -3000, 6500 }, { 2000, -2000 } });
        shoot(-3000, 6500, ONE * 3 / 10);
        assertEquals(8, spiderMonkey.playerScores[0]);
        assertTrue(onTable(6));
        assertEquals(smoothBilledAni.clothY - 835584, spiderMonkey.positions[6][1]);
        assertEquals("the reds are on again", 1 << 8, match.getFlags());
    }

    @Test
    public void aFoulGivesTheOpponentItsPointsAndTheBallInHand() {
        // In-off: the cue ball alone into a corner pocket.
        lay(new int[] { 0, 7 }, new int[][] { { -3000, 6500 }, { 2000, -2000 } });
        // Aimed toward the corner with nothing in the way, the cue ball goes in off: foul kind 2,
        // with four points to player 1.
        shoot(-3500, 7000, ONE / 5);
        assertEquals(2, spiderMonkey.foulKind);
        assertEquals(4, spiderMonkey.playerScores[1]);
        assertTrue(spiderMonkey.turnOver && spiderMonkey.ballInHandRule);
        assertTrue("the cue ball is back, in the D", onTable(0) && spiderMonkey.positions[0][1] < -smoothBilledAni.offset);
        match.setState(1);
        assertEquals(1, spiderMonkey.currentPlayer);
        assertTrue(spiderMonkey.ballInHand);

        // The black hit first while a red is on: seven to the other player.
        lay(new int[] { 0, 6, 7 }, new int[][] { { 0, 4000 }, { 0, 5725 }, { 2000, -2000 } });
        shoot(0, 5725, ONE / 5);
        assertEquals(3, spiderMonkey.foulKind);
        assertEquals(7, spiderMonkey.foulPoints);
        assertEquals("player 1 fouled: seven to player 0", 7, spiderMonkey.playerScores[0]);
    }

    @Test
    public void aFoulWhileAColourIsOnCostsTheColourHitFirst() {
        // In-off after hitting the black, the colour on: seven, not four.
        lay(new int[] { 0, 6 }, new int[][] { { -2293, 5793 }, { -3000, 6500 } });
        // Set after lay, so this shot is played with a colour on rather than a red.
        spiderMonkey.anyColourOn = true;
        aim(-3000, 6500, ONE * 6 / 10);
        // With count at ONE instead of aim's zero, the cue ball ends in a pocket after hitting the
        // black, as foul kind 2 shows.
        bison.count = ONE;
        strike(5);
        assertEquals(2, spiderMonkey.foulKind);
        assertEquals(7, spiderMonkey.foulPoints);

        // The black hit first, the blue potted: seven, not five.
        lay(new int[] { 0, 6, 4 }, new int[][] { { -2293, 5793 }, { -2650, 6150 }, { -3000, 6500 } });
        spiderMonkey.anyColourOn = true;
        shoot(-2650, 6150, ONE * 3 / 10);
        assertEquals("the blue went in", 8, spiderMonkey.foulKind);
        assertEquals(7, spiderMonkey.foulPoints);
    }

    @Test
    public void theOpponentsFreeBallIsNotAnotherPlayersNomination() {
        // The phone player's last nomination (the brown) stands; the opponent, with a free ball, hits the brown first.
        lay(new int[] { 0, 3, 7 }, new int[][] { { -2293, 5793 }, { -3000, 6500 }, { 2000, -2000 } });
        spiderMonkey.freeBallOn = true;
        spiderMonkey.nominatedBall = 3;
        spiderMonkey.matchMode = 1;
        spiderMonkey.currentPlayer = 1;
        match.setState(1);
        shoot(-3000, 6500, ONE / 5);
        assertEquals("a foul: the brown was not on", 3, spiderMonkey.foulKind);
        assertEquals(4, spiderMonkey.playerScores[0]);
    }

    @Test
    public void theFrameEndsWithTheLastBallUnlessTheScoresTie() {
        lay(new int[] { 0, 6 }, new int[][] { { -2293, 5793 }, { -3000, 6500 } });
        // Player 0 trails by seven, so potting the black ties the scores at 12 and the frame goes
        // on.
        spiderMonkey.playerScores[0] = 5;
        spiderMonkey.playerScores[1] = 12;
        shoot(-3000, 6500, ONE * 3 / 10);
        assertFalse("a tie: no result yet", spiderMonkey.frameOver);
        assertTrue("the black is re-spotted for a toss", onTable(6) && spiderMonkey.pendingNotice);

        lay(new int[] { 0, 6 }, new int[][] { { -2293, 5793 }, { -3000, 6500 } });
        // From the tie at 12, a second black makes 19 against 12 and ends the frame for player 0.
        shoot(-3000, 6500, ONE * 3 / 10);
        assertTrue(spiderMonkey.frameOver && spiderMonkey.gameEnded);
        assertEquals("player 0 won", 0, spiderMonkey.frameResult);
    }

    @Test
    public void aSnapshotReadsBackAsWritten() throws Exception {
        lay(new int[] { 0, 3, 9 }, new int[][] { { 123, -4567 }, { -890, 1234 }, { 3000, 6000 } });
        spiderMonkey.playerScores[0] = 21;
        spiderMonkey.currentPlayer = 1;
        spiderMonkey.anyColourOn = true;
        bison.shotPower = 40000;
        byte[] table = match.saveState();
        assertTrue("a recorded shot's length fits a byte", table.length < 256);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // penalties and opponentCharacter are set only after saveState, so they travel in the
        // stream saves alone.
        spiderMonkey.penalties = 9;
        spiderMonkey.opponentCharacter = 5;
        spiderMonkey.saveScores(out);
        spiderMonkey.saveBalls(out);
        spiderMonkey.saveStats(out);

        // Every value is overwritten before loading, so each assertion proves the load restored
        // it.
        lay(new int[] { 0 }, new int[][] { { 0, 0 } });
        spiderMonkey.playerScores[0] = 0;
        spiderMonkey.currentPlayer = 0;
        spiderMonkey.anyColourOn = false;
        spiderMonkey.penalties = 0;
        spiderMonkey.opponentCharacter = 0;
        bison.shotPower = 0;
        match.loadState(table);
        assertEquals((1 << 0) | (1 << 3) | (1 << 9), spiderMonkey.activeMask);
        // The low eight bits are dropped from the comparison, so the round trip need only hold
        // positions to 1/256 of an inch.
        assertEquals(-890 * ONE / 100 >> 8, spiderMonkey.positions[3][0] >> 8);
        assertEquals(21, spiderMonkey.playerScores[0]);
        assertEquals(1, spiderMonkey.currentPlayer);
        assertTrue(spiderMonkey.anyColourOn);
        assertEquals(40000, bison.shotPower);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The loads read in the order the saves wrote; read returning -1 afterwards means they
        // consumed exactly the bytes written.
        spiderMonkey.loadScores(in);
        match.loadBalls(in);
        spiderMonkey.loadStats(in);
        assertEquals(9, spiderMonkey.penalties);
        assertEquals(5, spiderMonkey.opponentCharacter);
        assertEquals(3000 * ONE / 100 >> 8, spiderMonkey.positions[9][0] >> 8);
        assertEquals(-1, in.read());
    }

    @Test
    public void aRecordedShotReplaysAsItWasPlayed() {
        aim(300, 3800, ONE);
        byte[] before = match.saveState();
        strike(5);
        int[][] after = new int[spiderMonkey.ballCount][];
        for (int i = 0; i < after.length; i++) {
            after[i] = new int[] { spiderMonkey.positions[i][0], spiderMonkey.positions[i][1] };
        }
        int mask = spiderMonkey.activeMask;

        // shotPower is cleared, so the replay can match only if loadState brings the power back.
        bison.shotPower = 0;
        match.loadState(before);
        spiderMonkey.state = 7;
        strike(7);
        assertEquals(mask, spiderMonkey.activeMask);
        for (int i = 0; i < after.length; i++) {
            if ((mask & 1 << i) != 0) {
                assertEquals(after[i][0], spiderMonkey.positions[i][0]);
                assertEquals(after[i][1], spiderMonkey.positions[i][1]);
            }
        }
    }

    @Test
    public void theOpponentPotsAnEasyRed() {
        lay(new int[] { 0, 6, 7 }, new int[][] { { -2293, 5793 }, { 0, 5725 }, { -3000, 6500 } });
        spiderMonkey.opponentCharacter = 0;
        spiderMonkey.currentPlayer = 1;
        // playComputerShot sets up player 1's shot; run then plays it out in state 5, and the red
        // must drop for one point.
        spiderMonkey.playComputerShot(7);
        run(5);
        assertFalse(onTable(7));
        assertEquals(1, spiderMonkey.playerScores[1]);
    }
}
