/*
 * Tracks the players in a session room as rows of six strings, starting from the properties table
 * and changed by numbered events passed to handleEvent. Rows are found by actor number in column
 * 0, and column 2 holds a status of 1, 2 or 3. The array has one slot past playerLimit, where the
 * most recently removed player's row is parked. Lookups scan only the first playerLimit slots, so
 * they never see that parked row.
 */
import java.util.Hashtable;

public final class PlayerRegistry {
  public int playerLimit;
  public byte roomState = 1;
  public String sessionId;
  public static final Integer DEFAULT_LIMIT = new Integer(15);
  public String[][] players;
  public String[] currentRow;

  public PlayerRegistry(PropertyTable table, PropertySource source) {
    this.sessionId = (String) table.get(PropertyKeys.SESSION_ID);
    table.get(PropertyKeys.SKIP_KEY);

    if (table.get(PropertyKeys.SKIN_KEY) != null) {
      byte skin = ((Byte) table.get(PropertyKeys.SKIN_KEY)).byteValue();
    }

    if (table.get(PropertyKeys.STATE_KEY) != null) {
      this.roomState = (Byte) table.get(PropertyKeys.STATE_KEY);
    }

    this.playerLimit = ((Integer) table.get(PropertyKeys.PLAYER_LIMIT_KEY)).intValue();
    int index = ((Integer) table.get(PropertyKeys.SPARE_KEY)).intValue();

    String[] flat = (String[]) table.get(PropertyKeys.PLAYERS_KEY);
    // The extra slot at index playerLimit is where removePlayer parks a row. The flat array is cut
    // into groups of six; groups beyond the array size are dropped.
    this.players = new String[this.playerLimit + 1][];
    int pairs = flat.length / 6;

    for (int i = 0; i < pairs && i < this.players.length; i++) {
      this.players[i] = new String[6];
      System.arraycopy(flat, i * 6, this.players[i], 0, 6);
    }

    index = ((Integer) table.get(PropertyKeys.FRAME_KEY)).intValue();
    PropertyKeys.pollFreqCurrent = PropertyKeys.POLL_FREQ;
  }

  private String getPlayerName(int user_nr) {
    return this.getPlayerField(user_nr, 1);
  }

  /**
   * Only field indexes 0 to 5 are accepted. The actor number is compared as a decimal string
   * against column 0.
   */
  private String getPlayerField(int user_nr, int field) {
    if (field > 5) {
      return null;
    }
    if (field < 0) {
      return null;
    }

    String user_nr_string = String.valueOf(user_nr);

    for (int i = 0; i < this.playerLimit; i++) {
      this.currentRow = this.players[i];

      if (this.currentRow != null && user_nr_string.equals(this.currentRow[0])) {
        return this.currentRow[field];
      }
    }

    return null;
  }

  private int findPlayerIndex(String user_name, int field) {
    for (int i = 0; i < this.playerLimit; i++) {
      this.currentRow = this.players[i];

      if (this.currentRow != null && user_name.equals(this.currentRow[field])) {
        return i;
      }
    }

    return -1;
  }

  /**
   * A new row goes into the first empty slot. When the first playerLimit slots are all full, the
   * player is dropped without notice.
   */
  private void addPlayer(String[] player_data) {
    int index;
    for (index = 0; index < this.players.length && this.players[index] != null; index++) {
    }
    if (index >= this.playerLimit) {
      return;
    }
    this.players[index] = new String[6];
    System.arraycopy(player_data, 0, this.players[index], 0, 6);
    System.out.println("playerAdd done");
  }

  /**
   * The row is marked with status 3, copied into the extra slot and cleared from its place, which
   * frees that slot for addPlayer.
   */
  private void removePlayer(Integer user_nr) {
    int index = this.findPlayerIndex(user_nr.toString(), 0);

    if (index != -1) {
      this.players[index][2] = String.valueOf(3);
      this.players[this.playerLimit] = this.players[index];
      this.players[index] = null;
    }
  }

  private void setPlayerStatus(Integer user_nr, int status) {
    int index = this.findPlayerIndex(user_nr.toString(), 0);

    if (index != -1) {
      this.players[index][2] = String.valueOf(status);
    }
  }

  public final void handleEvent(int event_type, Hashtable event_data) {
    Integer user_nr = (Integer) event_data.get("ActorNr");

    switch (event_type) {
      case 0:
        this.setPlayerStatus(user_nr, 1);
        break;

      case 1:
        this.setPlayerStatus(user_nr, 2);
        break;

      case 2:
        // While roomState is 1, a leaving player's row is removed; in any other room state the row
        // stays, with status 3.
        if (this.roomState == 1) {
          this.removePlayer(user_nr);
          break;
        }

        this.setPlayerStatus(user_nr, 3);
        break;

      case 3:
        this.roomState = 3;
        break;

      case 4:
        this.roomState = 2;
        break;

      // A player who is already listed is not added again, and a missing Status defaults to "1".
      case 5:
        String status = (String) event_data.get("Status");
        if (status == null) {
          status = String.valueOf(1);
        }

        String existing_user = this.getPlayerName(user_nr.intValue());
        if (existing_user != null) {
          break;
        }

        String[] player_data = new String[6];
        player_data[0] = user_nr.toString();
        player_data[1] = (String) event_data.get("Username");
        player_data[2] = status;
        player_data[3] = event_data.get("Skill").toString();
        player_data[4] = (String) event_data.get("UserID");
        player_data[5] = (String) event_data.get("Lobby");
        this.addPlayer(player_data);
        break;

      case 53:
        // Each poll setting is replaced only when the incoming value is zero or more.
        int poll_freq = (Integer) event_data.get("PollFreq");
        if (poll_freq >= 0) {
          PropertyKeys.POLL_FREQ = poll_freq;
        }

        int poll_idle = (Integer) event_data.get("PollIdle");
        if (poll_idle >= 0) {
          PropertyKeys.POLL_IDLE = poll_idle;
        }

        int poll_mult = (Integer) event_data.get("PollMult");
        if (poll_mult >= 0) {
          PropertyKeys.POLL_MULT = poll_mult;
        }
        break;
    }
  }
}
