/*
 * Paints subclass content inside a fixed clip rectangle, and only while visible. paint saves the
 * current Graphics clip, applies its own, calls paintContent, then restores the saved clip, so
 * later painting is not cut off by this view.
 */
import javax.microedition.lcdui.Graphics;

abstract class ClippedView {
    private boolean visible;
    private int[] clipRect; // [x, y, width, height]

    public ClippedView(int[] clipRect) {
        this.clipRect = clipRect;
        // Views start hidden, so paint draws nothing until setVisible(true) is called.
        visible = false;
    }

    final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        int[] oldClip = new int[4];
        oldClip[0] = g.getClipX();
        oldClip[1] = g.getClipY();
        oldClip[2] = g.getClipWidth();
        oldClip[3] = g.getClipHeight();

        applyClip(g, clipRect);
        paintContent(g);

        applyClip(g, oldClip);
    }

    private static void applyClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    abstract void paintContent(Graphics g);
    abstract void update();

    final boolean isVisible() {
        return this.visible;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;

    }

}
