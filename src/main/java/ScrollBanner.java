/*
 * Draws two 130-pixel-wide masked black panels at the left and right ends of the area given by the
 * layout values x, y, width and height, each with frame 3 of sprite 309 at its inner edge. The
 * panel image is built once in the constructor, and paint draws only when the mode passed in
 * equals the stored mode, modeFour.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollBanner {
    private Index animator;
    private Image banner;
    private Sprite icon;
    private final ModelHolder layout;

    public ScrollBanner(ModelHolder layout) {
        this.layout = layout;
        this.animator = new Index(Index.modeFour);
        // The panel is as tall as the layout's fourth value.
        this.banner = Image.createImage(130, ModelHolder.getValues(this.layout)[3]);
        Graphics graphics;
        (graphics = this.banner.getGraphics()).setColor(0);
        graphics.fillRect(0, 0, 130, ModelHolder.getValues(this.layout)[3]);
        this.banner = GraphicsUtil.maskImage(this.banner, -1996488705);
        this.icon = ImageCache.getSprite(309);
    }

    final void paint(Graphics graphics, int mode) {
        if (this.animator.getValue() != mode) {
            return;
        } else {
            graphics.drawImage(this.banner, ModelHolder.getValues(this.layout)[0], ModelHolder.getValues(this.layout)[1], 0);
            // The right panel starts 130 pixels before the right edge; with x 0 and width 640 it
            // starts at 510.
            graphics.drawImage(this.banner, ModelHolder.getValues(this.layout)[2] - 130 + ModelHolder.getValues(this.layout)[0], ModelHolder.getValues(this.layout)[1], 0);
            int width = this.icon.getFrameWidth(3);
            // The icon is right-aligned inside the left panel and left-aligned inside the right
            // one.
            this.icon.draw(graphics, 3, 130 - width + ModelHolder.getValues(this.layout)[0], ModelHolder.getValues(this.layout)[1], 0);
            this.icon.draw(graphics, 3, ModelHolder.getValues(this.layout)[2] - 130 + ModelHolder.getValues(this.layout)[0], ModelHolder.getValues(this.layout)[1], 0);
        }
    }

    final void paintFrame(Graphics graphics, int mode) { paint(graphics, mode); }
}
