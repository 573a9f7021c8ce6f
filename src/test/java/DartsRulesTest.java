/*
 * Checks darts' rules by calling its static entry points directly instead of through key presses:
 * Main.setScreen for which texts each screen loads, Main.saveData and Main.loadData for the save
 * slots, DartState.points for scoring and GameState.endMatch for level progress. The tests share
 * the static state of Main, GameState, DartState and MenuState, so each one sets the fields its
 * assertions depend on before calling in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.game.PackHost;

/**
 * The rules darts rests on: which /lng texts each screen loads, the save layouts read back as
 * written, and the scoring.
 */
public class DartsRulesTest {

  @BeforeClass
  public static void startThePack() throws Exception {
    // The pack host is started before Main is constructed, once for the whole class.
    PackHost.start();
    new Main();
  }

  @Test
  public void eachScreenLoadsItsRangesOfTheTexts() {
    Main.setScreen((byte) 0);
    // After screen 1, texts 107, 161 and 149 are loaded while 171 is still null, which marks where
    // the loaded range ends.
    Main.setScreen((byte) 1);
    assertEquals("Play", Main.labels[107]);
    assertEquals("Score", Main.labels[161]);
    assertEquals("Version 1.0.0", Main.labels[149]);
    assertNull(Main.labels[171]);
    // Screen 4 adds all of part 2 without clearing.
    Main.setScreen((byte) 4);
    assertEquals("Play", Main.labels[107]);
    assertEquals("Visit", Main.labels[290]);
    assertEquals("Treble 19", Main.labels[365]);
    // Screen 3 clears, and of the targets loads only the one selected.
    DartState.selected = 0;
    Main.setScreen((byte) 3);
    assertNull(Main.labels[107]);
    assertEquals("Treble 20", Main.labels[364]);
    assertNull(Main.labels[365]);
    // Index 407 + 5 * 3 is 422.
    assertEquals("Treble", Main.labels[407 + 5 * 3]);
    assertEquals("Darts", Main.labels[0]);
  }

  @Test
  public void savesReadBackAsWritten() throws Exception {
    // Negative coins and a best total of -1 check that signs survive the save, 127 is the largest
    // byte value, and 1000 and the timestamp need more than one byte.
    GameState.flags[0] = true;
    GameState.score = 123456;
    GameState.coins = -7;
    GameState.energy = 99;
    GameState.stamina = 300;
    GameState.accuracy = 1;
    GameState.chosenLevel = 2;
    GameState.highestOpenLevel = 3;
    GameState.matchesPlayed = 127;
    GameState.levelStates = new byte[] { 2, 2, 1, 0, 0 };
    GameState.bestTotals = new short[] { 61, 100, 1000, 0, -1 };
    GameState.achievements = new byte[] { 1, 0, 1, 0, 0, 1, 0, 0, 0, 1 };
    MenuState.playerName = "Jo";
    MenuState.menuFlags[12] = true;
    GameState.timestamp = 1234567890123L;
    Main.saveData(0);
    // Saving slot 0 twice must still leave a single record in GAM, as asserted below.
    Main.saveData(0);
    // These fields are overwritten so that only the load can bring the saved values back.
    MenuState.playerName = "Someone";
    GameState.score = 0;
    GameState.bestTotals = new short[5];
    GameState.achievements = new byte[10];
    MenuState.menuFlags[12] = false;
    GameState.timestamp = 0;
    Main.loadData(0);
    // Each save replaces the record.
    RecordStore store = RecordStore.openRecordStore("GAM", false);
    assertEquals(1, store.getNumRecords());
    store.closeRecordStore();
    assertEquals(123456, GameState.score);
    assertEquals(-7, GameState.coins);
    assertEquals(300, GameState.stamina);
    assertEquals(127, GameState.matchesPlayed);
    assertArrayEquals(new short[] { 61, 100, 1000, 0, -1 }, GameState.bestTotals);
    // Four is the number of ones in the saved achievements array, even though achievedCount was
    // never set before the save.
    assertEquals(4, GameState.achievedCount);
    assertEquals("Jo", MenuState.playerName);
    assertEquals(true, MenuState.menuFlags[12]);
    assertEquals(1234567890123L, GameState.timestamp);

    MenuState.menuIndex = 3;
    MenuState.soundOn = false;
    GameCanvas.helpShown = true;
    // Slots 1 and 2 are saved and loaded together, so the test does not tell which slot holds
    // which field.
    Main.saveData(1);
    Main.saveData(2);
    MenuState.menuIndex = 0;
    MenuState.soundOn = true;
    GameCanvas.helpShown = false;
    Main.loadData(1);
    Main.loadData(2);
    assertEquals(3, MenuState.menuIndex);
    assertEquals(false, MenuState.soundOn);
    assertEquals(true, GameCanvas.helpShown);
  }

  @Test
  public void dartsScoreByRingAndSector() {
    // Each row is x, y and the expected points; for example (3, 2) should score 50 and (0, -101)
    // should score 0.
    int[][] spots = { { 0, -60, 60 }, { 0, -97, 40 }, { 0, -78, 20 }, { 0, -7, 25 }, { 3, 2, 50 }, { 0, -101, 0 },
        { 60, 0, 18 }, { -19, 57, 57 }, { -92, 30, 16 }, { 15, -78, 1 }, { -15, -78, 5 }, { 0, 80, 3 } };
    for (int i = 0; i < spots.length; i++) {
      assertEquals("spot " + i, spots[i][2], DartState.points(spots[i][0], spots[i][1]));
    }
  }

  @Test
  public void beatingTheTargetOpensTheNextLevelOnce() {
    GameState.levelStates = new byte[] { 1, 0, 0, 0, 0 };
    GameState.bestTotals = new short[5];
    GameState.achievements = new byte[10];
    GameState.achievedCount = 0;
    GameState.chosenLevel = 0;
    GameState.coins = 0;
    // A total of 59 leaves the levels unchanged but still pays 5 coins.
    GameState.endMatch(59);
    assertArrayEquals(new byte[] { 1, 0, 0, 0, 0 }, GameState.levelStates);
    assertEquals(5, GameState.coins);
    GameState.endMatch(60);
    // A total of 60 moves level 0 from 1 to 2, opens level 1 and adds 16 coins, taking them from 5
    // to 21.
    assertArrayEquals(new byte[] { 2, 1, 0, 0, 0 }, GameState.levelStates);
    assertEquals(60, GameState.bestTotals[0]);
    assertEquals(21, GameState.coins);
    GameState.endMatch(100);
    // A total of 100 raises achievedCount to 2 and pays 10 coins, from 21 to 31.
    assertEquals(2, GameState.achievedCount);
    assertEquals(31, GameState.coins);
  }
}
