import javax.microedition.lcdui.Graphics;

final class TimesTable extends ClippedView implements PositionTable {
    private Animator animator;
    private int[][] rows;
    private Sprite tiles;
    private Sprite icons;
    private int marginX;
    private int marginY;
    private int stepX;
    private int stepY;
    private String text;

    public TimesTable(int[] window) {
        super(window);
        this.tiles = ImageCache.getSprite(311);
        this.icons = ImageCache.getSprite(309);
        this.animator = new Animator(464, 302, 311, 0, 1);
        this.marginX = this.tiles.tileWidth(2);
        this.marginY = this.tiles.tileHeight(2);
        this.stepX = this.tiles.tileWidth(3);
        this.stepY = this.tiles.tileHeight(4);
    }

    final void paintContent(Graphics graphics) {
        this.drawFrame(graphics, 50, 50, 240, 230);
        this.drawFrame(graphics, 340, 50, 260, 230);
        this.animator.draw(graphics);
        String layout = "";
        if (this.text != null && !this.text.trim().equals("")) {
            layout = this.text;
        }
        TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
        TextLayout.drawLines(graphics, layout, TextLayout.computeLines(layout, 220), 360, 70, 0, -1, 0, false);
        Graphics g = graphics;
        int tileId;
        TextRenderer.setCharset(3);
        TextRenderer.setSpriteFrame(1);
        g.setColor(65535);
        for (int i = 0; i < this.rows.length; i++) {
            tileId = Creature.getSpriteFrame(this.rows[i][0]);
            this.icons.drawTile(g, tileId, 70, 70 + i * 45, 0);
            TextRenderer.drawAligned(g, "" + this.rows[i][1], 120, 80 + i * 45, 5);
            g.drawString("X", 147, 79 + i * 45, 0);
            TextRenderer.drawAligned(g, "" + this.rows[i][2], 180, 80 + i * 45, 5);
            g.drawString("=", 210, 79 + i * 45, 0);
            TextRenderer.drawAligned(g, "" + this.rows[i][1] * this.rows[i][2], 250, 80 + i * 45, 5);
        }
    }

    final void update() {
        if (this.animator.consumeFinished()) {
            GameScreen2.enterScreen(22);
        }
        this.animator.setPlaying(GameScreen2.containsPoint(GameScreen2.dragAnchorX, GameScreen2.dragAnchorY,
                464, 302, this.animator.getWidth(), this.animator.getHeight()));
    }

    final void setRankings(int[][] rows) {
        this.rows = rows;
        this.setVisible(true);
    }

    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        int countX = (width - (this.marginX << 1)) / this.stepX + 1;
        int countY = (230 - (this.marginY << 1)) / this.stepY + 1;

        for (int i = 0; i < countX; i++) {
            this.tiles.drawTile(graphics, 3, x - 4 + this.marginX + i * this.stepX, 50, 0);
            this.tiles.drawTile(graphics, 3, x - 4 + this.marginX + i * this.stepX, 280, 2);
        }

        for (int i = 0; i < countY; i++) {
            this.tiles.drawTile(graphics, 4, x, 50 + this.marginY + i * this.stepY, 0);
            this.tiles.drawTile(graphics, 4, x - 4 + width, 50 + this.marginY + i * this.stepY, 1);
        }

        this.tiles.drawTile(graphics, 2, x - 4, 50, 0);
        this.tiles.drawTile(graphics, 2, x + width, 50, 1);
        this.tiles.drawTile(graphics, 2, x - 4, 280, 2);
        this.tiles.drawTile(graphics, 2, x + width, 280, 3);

        int tileWidth = this.tiles.tileWidth(5);
        int tileHeight = this.tiles.tileHeight(5);
        this.tiles.drawTile(graphics, 5, x + (width >> 1) - (tileWidth >> 1), 50 - tileHeight + 4, 0);
    }

    final void setMessage(String text) {
        this.text = text;
    }
}
