/**
 * Shared constant tables: two int arrays are literal, while two more arrays and a flag come from
 * Tables at class initialization.
 */
public interface Constants {
	public static final int[] spacing = new int[] { 6, 8, 6, 8, 6, 8 };
    public static final int[] ATTACK_FRAMES = Tables.initBounds();
	
	public static final int[] levelIds = new int[]{ 140, 141, 142, 261 };

	public static final int[] TRANSFORM_SHEETS = Tables.initCodes();



	public static final boolean initialized = Tables.initFlag();
}
