/*
 * Exercises PlayerRegistry's handleEvent with numbered event codes: 5 joins, 1 and 0 set ready and
 * not ready, 2 leaves, 4 changes how a leave is handled, and 53 carries poll settings. Each test
 * builds a fresh registry with registry(), feeds it Hashtables from event(), and checks the
 * players rows. Each row holds six strings laid out as in TWO, and index 2 is the status. The poll
 * test writes static PropertyKeys fields, and those values stay set for any later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import org.junit.Test;

public class PlayerRegistryTest {
  /**
   * players has one more row than limit, and that last row is the spare: with limit 2, players[2]
   * receives a leaving player.
   */
  static PlayerRegistry registry(int limit, String[] rows) {
    PropertyTable table = new PropertyTable();
    table.put(PropertyKeys.SESSION_ID, "room-7");
    table.put(PropertyKeys.PLAYER_LIMIT_KEY, new Integer(limit));
    table.put(PropertyKeys.SPARE_KEY, new Integer(0));
    table.put(PropertyKeys.FRAME_KEY, new Integer(0));
    table.put(PropertyKeys.PLAYERS_KEY, rows);
    return new PlayerRegistry(table, new PropertySource());
  }

  /**
   * Two players of six fields each, taking rows 0 and 1 with status "1".
   */
  static final String[] TWO = {"1", "ann", "1", "10", "u1", "main", "2", "bob", "1", "20", "u2", "main"};

  /**
   * The UserID is "u" plus the actor number, so actor 3 gets "u3".
   */
  static Hashtable event(int actor) {
    Hashtable data = new Hashtable();
    data.put("ActorNr", new Integer(actor));
    data.put("Username", "cy");
    data.put("Skill", new Integer(30));
    data.put("UserID", "u" + actor);
    data.put("Lobby", "main");
    return data;
  }

  @Test
  public void joinTakesFirstFreeSlotOnceAndNeverTheSpare() {
    // With limit 4 and two rows filled, rows 2 and 3 are free and row 4 is the spare.
    PlayerRegistry r = registry(4, TWO);
    assertEquals("room-7", r.sessionId);
    Hashtable ready = event(3);
    // A Status value in the join data is kept, so actor 3 lands in row 2 with status "2".
    ready.put("Status", "2");
    r.handleEvent(5, ready);
    // A second join by actor 3 adds no row, so row 3 stays null.
    r.handleEvent(5, event(3));
    assertEquals("2", r.players[2][2]);
    assertNull(r.players[3]);
    r.handleEvent(5, event(4));
    assertEquals("1", r.players[3][2]);
    // Rows 0 to 3 are full now, and actor 5 is not placed in the spare row 4.
    r.handleEvent(5, event(5));
    assertNull(r.players[4]);
  }

  @Test
  public void statusEventsSetReadyAndNotReady() {
    PlayerRegistry r = registry(2, TWO);
    r.handleEvent(1, event(1));
    assertEquals("2", r.players[0][2]);
    r.handleEvent(0, event(1));
    assertEquals("1", r.players[0][2]);
  }

  @Test
  public void leaveMovesPlayerToSpareOnlyWhileWaiting() {
    PlayerRegistry r = registry(2, TWO);
    // The leave empties row 0 and copies actor 1 into the spare row with status "3".
    r.handleEvent(2, event(1));
    assertNull(r.players[0]);
    assertEquals("1", r.players[2][0]);
    assertEquals("3", r.players[2][2]);
    r.handleEvent(5, event(1));
    assertEquals("1", r.players[0][0]);
    // After event 4, a leave no longer moves the player: actor 2 stays in row 1 and is only marked
    // "3".
    r.handleEvent(4, new Hashtable());
    r.handleEvent(2, event(2));
    assertEquals("3", r.players[1][2]);
  }

  @Test
  public void pollSettingsTakeOnlyNonNegativeValues() {
    // The constructor copies POLL_FREQ into pollFreqCurrent, so it must be set before registry()
    // runs.
    PropertyKeys.POLL_FREQ = 500;
    registry(2, TWO);
    assertEquals(500, PropertyKeys.pollFreqCurrent);
    Hashtable data = new Hashtable();
    data.put("PollFreq", new Integer(1000));
    // The negative PollIdle is ignored, leaving the 7 set below, while 1000 and 3 are taken.
    data.put("PollIdle", new Integer(-1));
    data.put("PollMult", new Integer(3));
    PropertyKeys.POLL_IDLE = 7;
    registry(2, TWO).handleEvent(53, data);
    assertEquals(1000, PropertyKeys.POLL_FREQ);
    assertEquals(7, PropertyKeys.POLL_IDLE);
    assertEquals(3, PropertyKeys.POLL_MULT);
  }
}
