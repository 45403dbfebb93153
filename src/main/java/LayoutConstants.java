/**
 * Fixed screen coordinates for menu layouts: four slot positions in a two-by-two grid, column x
 * positions and a centered x.
 */
public final class LayoutConstants implements Palette, Colors {
  public static final int[] slotX1 = new int[] { 115, 320, 115, 320 };

  public static final int[] slotY1 = new int[] { 209, 209, 253, 253 };

  public static final int[] slotX2 = new int[] { 140, 345, 140, 345 };

  public static final int[] slotY2 = new int[] { 216, 216, 260, 260 };

  public static final int[] slotX3 = new int[] { 100, 330, 100, 330 };

  public static final int[] slotY3 = new int[] { 225, 225, 260, 260 };

  /**
   * Shift binds more loosely than minus, so this is (640 - width) >> 1; it reads currentFrame when
   * the class is first loaded.
   */
  public static final int centerX = 640 - GameScreen2.currentFrame.getModuleWidth(11) >> 1;

  public static final int[] columns = new int[] { 190, 260, 345, 410 };

  public static final int[] vipColumns = new int[] { 190, 288, 400 };
}
