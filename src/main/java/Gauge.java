/*
 * Animates and draws a vertical fill level that starts full at 1000 and, while running, falls each
 * tick by a growing random step, rebounding when it would reach zero. start and stop switch the
 * running flag, and stop also raises a request flag that the caller reads with isStopRequested and
 * clears with clearStopRequest, so the value at the moment of stopping is taken once.
 */
import javax.microedition.lcdui.Graphics;

final class Gauge implements PositionTable {
    private boolean running;
    private boolean stopRequested;
    private Sprite sprite;
    private int value;
    private int maxValue;
    private int step;

    public Gauge(int range) {
        this.maxValue = 1000;
        this.running = false;
        this.stopRequested = false;
        this.value = this.maxValue;
        this.sprite = ImageCache.getSprite(310);
    }

    final void drawGauge(Graphics graphics) {
        int height = this.sprite.getFrameHeight(5) - 2;
        int fill = this.value;
        this.sprite.setFrameOffset(5, 0, 0, 0);
        // Scales the level to the bar's pixel height and fills it upward from the bottom; for
        // example, value 500 and height 100 give a 50-pixel fill.
        fill = fill * height / this.maxValue;
        graphics.setColor(1491657);
        graphics.fillRect(389, 138 + height - fill, 6, fill);
    }

    final void updateGauge() {
        if (this.running) {
            // The step becomes more negative each tick, so the fall speeds up until it rebounds.
            this.step -= GraphicsUtil.nextRandom() % 5 + 8;
            // bounce back once the level would drop to zero or below
            if (this.step + this.value <= 0) {
                // Worked case: value 20 and step -25 give -5, so the step flips to 25 and the
                // value rises to 45.
                this.step = -this.step;
            }

            this.value += this.step;
            // The rebound can overshoot, so the value is clamped to maxValue.
            this.value = this.value > this.maxValue ? this.maxValue : this.value;
        }
    }

    final int getValue() {
        return this.value;
    }

    final void start() {
        this.running = true;
        this.stopRequested = false;
    }

    final void stop() {
        this.running = false;
        this.stopRequested = true;
    }

    final boolean isRunning() {
        return this.running;
    }

    final boolean isStopRequested() {
        return this.stopRequested;
    }

    final void clearStopRequest(boolean flag) {
        this.stopRequested = false;
    }
}
