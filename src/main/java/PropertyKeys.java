/**
 * Keys of a PlayerRegistry's PropertyTable, and the lobby's poll settings.
 * Values: SESSION_ID a String; SKIN_KEY, STATE_KEY Bytes (optional); PLAYER_LIMIT_KEY, SPARE_KEY,
 * FRAME_KEY Integers; PLAYERS_KEY a String[] of 6-field rows (number, name, status, skill, userId, lobby).
 */
public final class PropertyKeys {
  public static final String SESSION_ID = "SessionId";
  public static final String SKIP_KEY = "Skip";
  public static final String SKIN_KEY = "Skin";
  public static final String STATE_KEY = "State";
  public static final String PLAYER_LIMIT_KEY = "PlayerLimit";
  public static final String SPARE_KEY = "Spare";
  public static final String PLAYERS_KEY = "Players";
  public static final String FRAME_KEY = "Frame";

  /**
   * These are plain statics, not constants, so they stay zero until something assigns them.
   */
  public static int POLL_FREQ;
  public static int POLL_IDLE;
  public static int POLL_MULT;
  public static int pollFreqCurrent;
}
