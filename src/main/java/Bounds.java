/**
 * Holds one box as four values, x1, y1, x2, y2, kept in an array, plus a separate x, y position
 * and an active flag that starts true. copyValues returns a new array each call, so callers can
 * change the copy without changing the stored box. isEnabled, setEnabled and deactivate all read
 * or write that one flag.
 */
final class Bounds {
    private boolean active;
    private int x;
    private int y;
    private int[] values;

    public Bounds(MovingObject owner, int x, int y, int x1, int y1, int x2, int y2) {
        this.x = x;
        this.y = y;
        values = new int[4];
        values[0] = x1;
        values[1] = y1;
        values[2] = x2;
        values[3] = y2;
        active = true;
    }

    final int[] copyValues() {
        int[] v = new int[values.length];
        System.arraycopy(values, 0, v, 0, values.length);
        return v;
    }

    final int getX() {
        return x;
    }

    final int getY() {
        return y;
    }

    final boolean isActive() {
        return active;
    }

    final boolean isEnabled() { return isActive(); }

    final void setEnabled(boolean enabled) {
        active = enabled;
    }

    // height of the box; with the object's flag 2 width and height are swapped (see MovingObject.getBounds)
    final int getHeight() {
        return values[3];
    }

    final int getAltHeight() {
        return values[2];
    }

    final void deactivate(boolean isAttacking) {
        active = false;
    }
}
