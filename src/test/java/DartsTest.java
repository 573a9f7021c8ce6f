/*
 * Plays darts end to end in headless MicroEmulator: it starts darts from the pack menu, changes a
 * menu setting, plays a three-visit match, checks the saved progress, pauses during a throw and
 * quits back to the pack. The d1 to d6 names are sorted by name, so each test begins with the
 * screen and static state the previous one left behind. Keys reach the darts canvas through press,
 * which waits on Main.frameCount so the frame loop has handled each key before any assertion runs.
 * Saved records are read back with record to check their exact bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.game.GameMidlet;
import com.game.PackHost;

/**
 * Darts started from the pack's menu in headless MicroEmulator and played with its keys; the tests
 * run in order, as a player goes through them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DartsTest {

  /** Presses and releases a key on the darts canvas, and waits until the frame loop has handled it. */
  static void press(int keyCode) throws Exception {
    // The frame count is captured before the key goes in; waiting until it is more than three
    // frames past that value gives the loop time to react.
    final int frame = Main.frameCount;
    GameCanvas.canvas.keyPressed(keyCode);
    GameCanvas.canvas.keyReleased(keyCode);
    PackHost.waitFor(() -> Main.frameCount > frame + 3);
  }

  static byte[] record(String store) throws Exception {
    RecordStore records = RecordStore.openRecordStore(store, false);
    // Each store is expected to hold exactly one record, with record ID 1.
    assertEquals(1, records.getNumRecords());
    byte[] data = records.getRecord(1);
    records.closeRecordStore();
    return data;
  }

  @Test
  public void d1DartsStartsFromThePackMenu() throws Exception {
    GameMidlet midlet = PackHost.start();
    // DOWN then FIRE on the pack menu starts darts.
    PackHost.press(Canvas.DOWN);
    PackHost.press(Canvas.FIRE);
    // A second fire while darts starts does nothing: darts keeps its session.
    Thread.sleep(1500);
    PackHost.press(Canvas.FIRE);
    // This waits until Main exists, action 1 has finished and the display shows the darts canvas.
    PackHost.waitFor(() -> Main.instance != null && Main.actionDone && Main.currentAction == 1
        && midlet.getDisplay().getCurrent() == GameCanvas.canvas);
    // After another second the MIDlet must still be running, showing that the extra fire did not
    // start anything else.
    Thread.sleep(1000);
    assertTrue(midlet.running);
    assertTrue(Main.dartSoundOn);
    // Scores, more games and URL downloads must all be switched off.
    assertFalse(Main.scoresEnabled || Main.moreGamesEnabled || Main.urlDownloadsEnabled);
    assertEquals("Darts", Main.labels[0]);
  }

  @Test
  public void d2TheMenuKeepsSoundAndPosition() throws Exception {
    // The first run opens on the help page.
    assertEquals(1, MenuState.page);
    press(Canvas.KEY_NUM5);
    assertEquals("Version 1.0.0", Main.labels[149]);
    // Two presses of 8 followed by 5 turn sound off, and the LOK record is rewritten straight
    // away.
    press(Canvas.KEY_NUM8);
    press(Canvas.KEY_NUM8);
    press(Canvas.KEY_NUM5);
    assertFalse(MenuState.soundOn);
    assertArrayEquals(new byte[] { 2, 0 }, record("LOK"));
    press(Canvas.KEY_NUM2);
    press(Canvas.KEY_NUM2);
    // Key code -6 moves the game to action 2, where text 161 is loaded.
    press(-6);
    PackHost.waitFor(() -> Main.currentAction == 2 && Main.actionDone);
    assertEquals("Score", Main.labels[161]);
  }

  @Test
  public void d3PlayAMatch() throws Exception {
    press(Canvas.KEY_NUM5);
    // Action 3 is the match screen; the board starts with target 0, Treble 20.
    PackHost.waitFor(() -> Main.currentAction == 3 && Main.actionDone);
    assertEquals("Treble 20", Main.labels[DartState.boardPositions[0][0]]);
    for (int visit = 0; visit < 3; visit++) {
      press(Canvas.KEY_NUM5);
      assertEquals("Treble 20", Main.labels[DartState.boardPositions[DartState.selected][0]]);
      for (int dart = 0; dart < 3; dart++) {
        press(Canvas.KEY_NUM5);
        // Phase 3 is the dart in flight, so this waits for it to land before reading the score.
        PackHost.waitFor(() -> DartState.phase != 3);
        // The dart scores the spot it hit.
        assertEquals(DartState.points(DartState.dartX[dart], DartState.dartY[dart]), DartState.points[visit][dart]);
      }
      // After three darts the visit ends in phase 1, and pressing 5 starts the next visit.
      assertEquals(1, DartState.phase);
      press(Canvas.KEY_NUM5);
    }
    // Phase 4 follows the third visit, and the match total must have been added to
    // GameState.score.
    assertEquals(4, DartState.phase);
    int sum = 0;
    for (int visit = 0; visit < 3; visit++) {
      sum += DartState.points[visit][0] + DartState.points[visit][1] + DartState.points[visit][2];
    }
    assertEquals(sum, DartState.total);
    assertEquals(sum, GameState.score);
    assertEquals(1, GameState.matchesPlayed);
  }

  @Test
  public void d4ProgressIsSavedAndLoaded() throws Exception {
    int score = GameState.score;
    long timestamp = GameState.timestamp;
    // Score and timestamp are overwritten so that only loading slot 0 can restore them; this shows
    // the finished match was already saved.
    GameState.score = -1;
    GameState.timestamp = 0;
    Main.loadData(0);
    assertEquals(score, GameState.score);
    assertEquals(timestamp, GameState.timestamp);
    assertEquals("Player", MenuState.playerName);
    assertEquals(Main.SAVE_SIZE, record("GAM").length);
  }

  @Test
  public void d5PauseAndResume() throws Exception {
    final GameMidlet midlet = GameMidlet.instance;
    press(Canvas.KEY_NUM5);
    PackHost.waitFor(() -> Main.currentAction == 2 && Main.actionDone);
    press(Canvas.KEY_NUM5);
    PackHost.waitFor(() -> Main.currentAction == 3 && Main.actionDone);
    // The match runs at 30 frames per second.
    assertEquals(30, Main.frameRate);
    press(Canvas.KEY_NUM5);
    // Press and release are sent without waiting, so the throw starts and can be caught in flight.
    GameCanvas.canvas.keyPressed(Canvas.KEY_NUM5);
    GameCanvas.canvas.keyReleased(Canvas.KEY_NUM5);
    // The platform pauses darts while the dart is in flight: the dart goes back in the hand.
    PackHost.waitFor(() -> {
      // The phase check and the pauseApp call happen under the same lock, so pausing is only
      // requested while a dart is in flight.
      synchronized (Main.actionLock) {
        if (DartState.phase == 3) {
          midlet.pauseApp();
        }
        return Main.pauseRequested;
      }
    });
    PackHost.waitFor(() -> Main.paused);
    int frame = Main.frameCount;
    Thread.sleep(300);
    // While paused, the frame count must not change over 300 ms.
    assertEquals(frame, Main.frameCount);
    // The pause puts the dart back in the hand: phase 2 and column 0.
    assertEquals(2, DartState.phase);
    assertEquals(0, DartState.col);
    midlet.startApp();
    PackHost.waitFor(() -> Main.frameCount > frame + 3);
  }

  @Test
  public void d6QuitSavesAndGoesBackToThePack() throws Exception {
    final GameMidlet midlet = GameMidlet.instance;
    // Two presses of -7 step back from action 3 to 2 and then to 1.
    press(-7);
    PackHost.waitFor(() -> Main.currentAction == 2 && Main.actionDone);
    press(-7);
    PackHost.waitFor(() -> Main.currentAction == 1 && Main.actionDone);
    press(Canvas.KEY_NUM2);
    GameCanvas.canvas.keyPressed(Canvas.KEY_NUM5);
    // Darts has quit once the pack shows another MIDlet; by then Main.instance is cleared and the
    // SYS and LOK records have been written.
    PackHost.waitFor(() -> PackHost.currentMIDlet() != midlet);
    assertNull(Main.instance);
    assertTrue(Main.quit);
    assertArrayEquals(new byte[] { 1 }, record("SYS"));
    assertArrayEquals(new byte[] { 4, 0 }, record("LOK"));
  }
}
