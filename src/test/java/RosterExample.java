import java.util.Hashtable;

/** The README's example: a roster built from a table, then fed a join and a leave. */
public class RosterExample {
  public static void main(String[] args) {
    PropertyTable table = new PropertyTable();
    table.put(PropertyKeys.SESSION_ID, "room-7");
    // With a limit of 3, slots 0 to 2 are for players and slot 3 is the spare.
    table.put(PropertyKeys.PLAYER_LIMIT_KEY, new Integer(3));
    table.put(PropertyKeys.SPARE_KEY, new Integer(0));
    table.put(PropertyKeys.FRAME_KEY, new Integer(0));
    table.put(PropertyKeys.PLAYERS_KEY, new String[] {"1", "ann", "1", "10", "u1", "main"});
    PlayerRegistry roster = new PlayerRegistry(table, new PropertySource());

    Hashtable join = new Hashtable();
    join.put("ActorNr", new Integer(2));
    join.put("Username", "bob");
    join.put("Skill", new Integer(20));
    join.put("UserID", "u2");
    join.put("Lobby", "main");
    roster.handleEvent(5, join);  // bob joins
    // The same table, sent as event 1, marks bob ready.
    roster.handleEvent(1, join);  // bob is ready (status 2)

    Hashtable leave = new Hashtable();
    leave.put("ActorNr", new Integer(1));
    roster.handleEvent(2, leave); // ann leaves: moved to the spare slot with status 3

    // This prints "0: -", "1: 2 bob status 2", "2: -" and "3: 1 ann status 3".
    for (int i = 0; i < roster.players.length; i++) {
      String[] p = roster.players[i];
      System.out.println(i + ": " + (p == null ? "-" : p[0] + " " + p[1] + " status " + p[2]));
    }
  }
}
