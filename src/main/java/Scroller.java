import javax.microedition.lcdui.Graphics;

final class Scroller {
    private Sprite sprite;
    private int tileIndex;
    private int tileWidth;
    private int tileHeight;
    private int[] clipRect;
    private int offsetX;
    private int offsetY;
    private int stepX;
    private int stepY;
    private int extraX;
    private int extraY;
    private boolean active;
    private Index renderer;
    private int phase;

    public Scroller(Sprite sprite, int tileIndex, int[] clipRect) {
        this.sprite = sprite;
        this.tileIndex = tileIndex;
        this.tileWidth = sprite.tileWidth(tileIndex);
        this.tileHeight = sprite.tileHeight(tileIndex);
        this.clipRect = clipRect;
        this.phase = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.extraX = 0;
        this.extraY = 0;
        this.active = false;
        this.renderer = new Index(0);
    }

    final void paint(Graphics graphics, int scene) {
        if (this.renderer.getValue() != scene) {
            return;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);

        int baseX = this.clipRect[0];
        int baseY = this.clipRect[1];
        this.sprite.drawTile(graphics, this.tileIndex, baseX + this.offsetX, baseY + this.offsetY, 0);

        if (this.stepX != 0) {
            if (this.clipRect[0] + this.clipRect[2] > this.offsetX + this.tileWidth) {
                this.sprite.drawTile(graphics, this.tileIndex, baseX + this.offsetX + (this.tileWidth - 1), baseY + this.offsetY, 0);
            }
            if (this.clipRect[0] < this.offsetX) {
                this.sprite.drawTile(graphics, this.tileIndex, baseX + this.offsetX - (this.tileWidth - 1), baseY + this.offsetY, 0);
            }
        }

        if (this.stepY != 0) {
            if (this.clipRect[1] + this.clipRect[3] > this.offsetY + this.tileHeight) {
                this.sprite.drawTile(graphics, this.tileIndex, baseX + this.offsetX, baseY + this.offsetY + (this.tileHeight - 1), 0);
            }
            if (this.clipRect[1] < this.offsetY) {
                this.sprite.drawTile(graphics, this.tileIndex, baseX + this.offsetX, baseY + this.offsetY - (this.tileHeight - 1), 0);
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    final void update() {
        if (!this.active) {
            return;
        }

        this.offsetX += this.stepX;
        this.offsetY += this.stepY;

        if (GraphicsUtil.absInt(this.clipRect[0] - this.offsetX) >= this.tileWidth) {
            this.offsetX = this.clipRect[0];
        }

        if (GraphicsUtil.absInt(this.clipRect[1] - this.offsetY) >= this.tileHeight) {
            this.offsetY = this.clipRect[1];
        }
    }

    final void setStep(int x, int y) {
        this.stepX = x;
        this.stepY = y;
    }

    final void setActive(boolean active) {
        this.active = active;
    }
}
