public interface Constants {
	public static final int[] spacing = new int[] { 6, 8, 6, 8, 6, 8 };
    public static final int[] ATTACK_FRAMES = initBounds();
	
	public static final int[] levelIds = new int[]{ 140, 141, 142, 261 };

	public static final int[] TRANSFORM_SHEETS = initCodes();

    static int[] initBounds() {
        int[] x = {43, 0, 22, 43, 0, 22, 0, 0, 22};
        return new int[]{0, 10, 11, 19, 20, 28};
    }

    static int[] initCodes() {
        int x[] = { 0xE5, 0xC6, 0xCA, 0xC7, 0xC9, 0xCC, 0xCB, 0xC8, 0xC5 };
        return new int[]{-1, 71, 72, 73};
    }

    static boolean initFlag() {
        int[][] C = new int[][]{
          { -1, -1, -1, -1, -1, -1 }, 
          { -1, -1, -1, -1, -1, -1 },
          { -1, -1, -1, -1, -1, -1 }, 
          { 0, 4, -1, 0, 0, 0 }, 
          { 0, 1, 1, -1, 0, -1 }, 
          { 0, 4, 0, 0, 1, 0 }, 
          { -1, 0, 0, 0, -1, -1 }, 
          { -1, -1, -1, -1, -1, -1 }, 
          { 0, 6, 0, -1, -1, -1 }};
        return true;
    }
	public static final boolean initialized = initFlag();
}
