/*
 * Shows timed text bubbles anchored to a point. show drops null or empty text, then setup sizes
 * the box from the text's line count and records the start time, and drawAll paints each live box
 * on every frame. A box whose time is up has its duration set to -1; drawAll then skips it, but it
 * stays in the vector. getPosition places the box on one side of the anchor by direction, using
 * padding from the pointer frame that draw then draws at the anchor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PopBox {
    public static final int[][] positions = new int[][]{{55, 70}, {74, 43}, {40, 157}, {606, 0}, {622, 0}, {626, 0}, {624, 0}, {623, 0}, {626, 0}, {621, 0}, {626, 0}, {622, 0}, {637, 157}, {525, 12}, {7, 356}};
    private int width;
    private int height;
    private int x;
    private int y;
    private int direction;
    private String text;
    private int duration;
    private long startTime;
    private int padding = 12;
    /**
     * Every box shown so far; drawAll removes only null entries.
     */
    private static Vector popBoxes = new Vector();

    public static void show(int x, int y, int width, int direction, int duration, String text) {
        if (text == null || text.length() <= 0) {
            return;
        }

        PopBox box = new PopBox();
        box.setup(x, y, width, direction, duration, text);
        popBoxes.addElement(box);
        new StringBuffer().append(popBoxes.size()).append(" +POPBOX ").append(box.text).toString();
    }

    private void setup(int x, int y, int width, int direction, int duration, String text) {
        // Width is rounded down to even, so 101 becomes 100; height gets the same rounding below.
        width = (width >> 1) << 1;
        this.x = x;
        this.y = y;
        this.width = width;
        this.direction = direction;
        this.duration = duration;
        this.text = text;
        this.startTime = GameScreen2.frameTime();
        // Height is the line count from computeLines times one line's height plus 1, plus 4: three
        // lines of height 12 give 43, rounded down to 42.
        this.height = TextLayout.computeLines(this.text, this.width - 15)[0] * (TextRenderer.measureWithMarkers((String) this.text) + 1) + 4;
        this.height = (this.height >> 1) << 1;
        // padding is the height of the direction's pointer frame, 194 + direction, less 2.
        this.padding = GameScreen2.currentFrame.frameHeight(194 + this.direction) - 2;
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < popBoxes.size(); i++) {
            PopBox box = (PopBox) popBoxes.elementAt(i);
            if (box == null) {
                popBoxes.removeElementAt(i);
                continue;
            }
            if (box.duration >= 0) {
                box.draw(g);
            }
        }
    }

    private void draw(Graphics g) {
        if (this.text == null) {
            return;
        }
        // Expiry is checked at draw time against frame time, so a box lasts duration from setup,
        // not from its first draw.
        if (GameScreen2.frameTime() - this.startTime > (long) this.duration) {
            this.duration = -1;
            return;
        }
        int[] textSize = TextLayout.computeLines(this.text, this.width - 15);
        int[] position = this.getPosition();
        int boxX = position[0];
        int boxY = position[1] + position[2];
        GameCanvas.fillPattern(Integer.MIN_VALUE);
        GameCanvas.fillTiled(g, boxX, boxY, this.width, this.height);
        g.setColor(16179625);
        g.drawRect(boxX + 1, boxY + 1, this.width - 3, this.height - 3);
        TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
        TextLayout.drawLines(g, this.text, textSize, boxX + 4, boxY + 3, 0, this.height, 0);
        GameScreen2.currentFrame.drawFrame(g, 194 + this.direction, this.x, this.y, 0);
    }

    private int[] getPosition() {
        int[] position = new int[4];
        // Directions 0 and 3 put the box above the anchor, and 1 and 2 below it past the pointer;
        // 2 and 3 end the box at the anchor's x. Any other direction leaves all zeros, placing the
        // box at 0, 0.
        switch (this.direction) {
            case 0: {
                position[0] = this.x;
                position[1] = this.y - this.padding - this.height;
                position[2] = 0;
                break;
            }
            case 1: {
                position[0] = this.x;
                position[1] = this.y;
                position[2] = this.padding;
                break;
            }
            case 2: {
                position[0] = this.x - this.width;
                position[1] = this.y;
                position[2] = this.padding;
                break;
            }
            case 3: {
                position[0] = this.x - this.width;
                position[1] = this.y - this.padding - this.height;
                position[2] = 0;
            }
        }
        return position;
    }
}
