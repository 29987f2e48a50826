public class RecordKeys {
	/**
	 * Record stores are opened by name, so renaming one leaves earlier saved data behind.
	 */
	public static final String RECORD_STORE_NAME   = "GAMERECORD1111110";
	public static final String RECORD_STORE_NAME_V2   = "Record2";
	//key to stroe the gamer info
	public static final String GAMER_KEY = "GAMER";
	//key to stroe the score info
	public static final String SCORE_KEY = "SCORE";
	//key to store the sound setting
	public static final String SOUND_KEY = "SOUND";
	public static final byte TYPE_MUSIC = 0;
	public static final byte TYPE_SOUND = 1;
}
