/*
 * Runs a screen with a selection wheel, a gauge and ok, back and home buttons. enter must run
 * first, because it switches the scene and builds the buttons, gauge and wheel that the other
 * methods use; loadItems then reads the item list and coin count and lays out the wheel. Each
 * frame, update turns button presses into connection messages: ok starts the gauge and resets the
 * wheel, a second ok stops it and its value is sent once, home opens the current item, and a
 * finished wheel turn sends the current item for removal. paint draws the background, coins,
 * buttons, wheel and gauge.
 */
import javax.microedition.lcdui.Graphics;

public final class MainScreen implements PositionTable {
    public static MainScreen instance;
    /**
     * x, y, width and height of the full 640 by 360 screen, shared with the wheel and each item.
     */
    private int[] viewport = new int[]{0, 0, 640, 360};
    private int coins;
    SelectionWheel board;
    private Animator okButton;
    private Animator backButton;
    private Animator homeButton;
    private Gauge gauge;

    public MainScreen(int x, int y, int width, int height) {
    }

    final void enter() {
        GameMain.setScene(3);
        GameScreen2.redrawState = 3;
        this.okButton = new Animator(0, 0, 310, 7, 8);
        this.backButton = new Animator(0, 0, 310, 11, 12);
        // Places the back button flush with the right edge, at 640 minus its width.
        this.backButton.reset(this.viewport[2] - this.backButton.getWidth(), 0);
        this.homeButton = new Animator(237, 329, 310, 15, 16);
        this.gauge = new Gauge(1000);
        this.board = new SelectionWheel(this.viewport);
    }

    /**
     * Expects a count byte, then one short per item, then the coin count as an int.
     */
    final void loadItems(ByteReader2 reader) {
        SpriteItem[] items = new SpriteItem[reader.readByte()];

        for (int i = 0; i < items.length; ++i) {
            // upper bits select the sprite set, the low seven bits the frame
            short packed = reader.readShort();
            // Worked case: packed 389 gives category 384 >> 7 = 3, so sprite 308, and frame 389 &
            // 127 = 5.
            int category = (65408 & packed) >> 7;
            int frame = 127 & packed;
            int spriteId;
            switch (category) {
                case 1:
                    spriteId = 26;
                    break;
                case 2:
                    spriteId = 25;
                    break;
                case 3:
                    spriteId = 308;
                    break;
                // Category 0 and any category not listed use sprite 23.
                default:
                    spriteId = 23;
            }

            items[i] = new SpriteItem(spriteId, frame, 0, this.viewport);
        }

        this.coins = reader.readInt();
        this.board.layout(items);
    }

    final void update() {
        if (this.backButton.consumeFinished()) {
            GameScreen2.enterScreen(22);
        }

        // Home acts only while the gauge is idle and the wheel is not turning.
        if (this.homeButton.consumeFinished() && !this.gauge.isRunning() && !this.board.isTurning()) {
            GameScreen2.activeConnection.sendOpen(this.board.getCurrent());
        }

        // While the wheel turns, ok is ignored; otherwise it starts the gauge, or stops it if it
        // is already running.
        if (this.okButton.consumeFinished() && !this.board.isTurning()) {
            if (!this.gauge.isRunning()) {
                this.gauge.start();
                this.board.reset();
                // Frames 9 and 10 show the running state; frames 7 and 8 are restored once the
                // wheel finishes with the gauge idle.
                this.okButton.setFrames(9, 10);
            } else {
                this.gauge.stop();
            }
        }

        this.okButton.consumeFinished();
        // The stop request is consumed here, so the gauge value is sent exactly once per stop.
        if (this.gauge.isStopRequested()) {
            GameScreen2.activeConnection.sendBoardSelect(this.gauge.getValue());
            this.gauge.clearStopRequest(false);
        }

        this.board.advance();
        // Each button plays while the drag anchor lies inside its rectangle, except when
        // dialogState is 3.
        if (GameScreen2.dialogState != 3) {
            this.okButton.setPlaying(GameScreen2.containsPoint(GameScreen2.dragAnchorX, GameScreen2.dragAnchorY, 272, 156, this.okButton.getWidth(), this.okButton.getHeight()));
            this.backButton.setPlaying(GameScreen2.containsPoint(GameScreen2.dragAnchorX, GameScreen2.dragAnchorY, this.viewport[2] - this.backButton.getWidth(), 0, this.backButton.getWidth(), this.backButton.getHeight()));
            this.homeButton.setPlaying(GameScreen2.containsPoint(GameScreen2.dragAnchorX, GameScreen2.dragAnchorY, 237, 329, this.homeButton.getWidth(), this.homeButton.getHeight()));
        }

        this.gauge.updateGauge();
        // This must come before clearFinished below, because both tests read the same finished
        // flag.
        if (this.board.isFinished() && !this.gauge.isRunning()) {
            this.okButton.setFrames(7, 8);
        }

        if (this.board.isFinished()) {
            GameScreen2.activeConnection.sendRemove(this.board.getCurrent());
            this.board.clearFinished();
        }

    }

    final void paint(Graphics graphics) {
        // Clears to black, then draws frames of sprite 310 in the order 0, 2, 1, 3, 4, each on top
        // of the last.
        graphics.setColor(0);
        graphics.fillRect(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
        Sprite background = ImageCache.getSprite(310);
        background.draw(graphics, 0, this.viewport[0], this.viewport[1], 0);
        background.draw(graphics, 2, this.viewport[0], this.viewport[1], 0);
        background.draw(graphics, 1, this.viewport[0], this.viewport[1], 0);
        background.draw(graphics, 3, this.viewport[0], this.viewport[1], 0);
        background.draw(graphics, 4, this.viewport[0], this.viewport[1], 0);
        TextRenderer.setMode((byte)1);
        TextRenderer.setGlyphColor(graphics, -1, -6724045, 4);
        TextRenderer.drawAligned(graphics, (new StringBuffer()).append("").append(this.coins).toString(), 335, 296, 4);
        TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(1371), 300, 296, 8);
        TextRenderer.setGlyphColor(graphics, -1, -13408615, 4);
        TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(1372), 260, 326, 4);
        this.okButton.draw(graphics);
        this.backButton.draw(graphics);
        this.homeButton.draw(graphics);
        // The wheel and gauge are drawn last, over the buttons.
        this.board.paint(graphics);
        this.gauge.drawGauge(graphics);
    }
}
