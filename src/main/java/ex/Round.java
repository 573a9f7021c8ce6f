package ex;

import com.slg.j2me.game.GameApp;

/**
 * The career: a ladder of rounds, one frame each, against the players of the roster in its order
 * (PlayerSelectScreen.PLAYER_IDS, the best last). A round lost is played again; a round won
 * unlocks its player for the classic game; the career is won with the last round.
 */
public final class Round {

    /** The ladder being climbed (0), or -1 outside the career and once it is won. */
    public static int careerLadder = -1;

    /** The round being played. */
    public static int roundIndex;

    /** Font of the round's limits on its opening page. */
    public static bahamaPintail roundFont;

    public static int roundCount() {
        return PlayerSelectScreen.PLAYER_IDS.length;
    }

    /** The name of the round's player. */
    public static String roundName() {
        return PlayerSelectScreen.PLAYER_NAMES[PlayerSelectScreen.PLAYER_IDS[roundIndex]];
    }

    /** The music of a round: track 3 for the last one, track 2 for the others. */
    public static int trackFor(int ladder, int round) {
        // Any index from the last round on gets track 3.
        return round >= roundCount() - 1 ? 3 : 2;
    }

    /** Starts the frame of the current round, against its player, the player to break by turns. */
    public static void nextRound() {
        // Coming from outside the career enters ladder 0.
        if (careerLadder < 0) {
            careerLadder = 0;
        }
        // After the last round is won, the index reaches roundCount and wraps to the first round
        // here.
        if (roundIndex >= roundCount()) {
            roundIndex = 0;
        }
        roundFont = bison.smallFont;
        bison.enabled = true;
        spiderMonkey.gameType = 1;
        spiderMonkey.setOpponent(PlayerSelectScreen.PLAYER_IDS[roundIndex]);
        GameApp.game.newGame();
        bison.startLevel(null, 0, new int[] { 1, 0, 0, 0, 0, 0 }, 0, false, false);
    }

    /** The next frame of the career: the next round after a round won, the same one again after a loss. */
    public static void begin(boolean won) {
        if (won) {
            // The best score stored is the round now open, capped at the last. With 8 rounds,
            // winning round index 2 stores 3, and winning index 7 stores 7.
            Game.updateBestScore(0, roundIndex + 1 < roundCount() ? roundIndex + 1 : roundIndex);
            // This can reach roundCount; nextRound wraps it to 0.
            roundIndex++;
        }
        nextRound();
    }

    /**
     * The career is over (its last round won): every player is open, the ladder is left (the
     * frame's score then ends the match) and the next career starts at round 0.
     */
    public static void recordResult(int result) {
        // Only a result of 0 records every round as open. The ladder and index are reset whatever
        // the result.
        if (result == 0) {
            Game.updateBestScore(0, roundCount() - 1);
        }
        careerLadder = -1;
        roundIndex = 0;
    }
}
