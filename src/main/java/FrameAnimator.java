/*
 * Draws a translucent white rectangle that blinks over the holder's area while the animator's
 * value equals the frame being painted. The constructor builds the overlay once from the holder's
 * values, with [2] and [3] as the width and height, and starts timer 6 on the holder's timers.
 * paintFrame places the overlay at values [0] and [1] and uses timer 6's tick count for the blink.
 * getCurrentFrame reads the frame from that same timer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameAnimator {

    private Index animator;

    private Image frameImage;

    private final ModelHolder host;

    public FrameAnimator(ModelHolder holder) {
        host = holder;
        FrameAnimator self = this;
        // white overlay, made translucent
        self.frameImage = Image.createImage(ModelHolder.getValues(self.host)[2], ModelHolder.getValues(self.host)[3]);
        Graphics graphics;
        (graphics = self.frameImage.getGraphics()).setColor(16777215);
        graphics.fillRect(0, 0, ModelHolder.getValues(self.host)[2], ModelHolder.getValues(self.host)[3]);
        self.frameImage = GraphicsUtil.maskImage(self.frameImage, -1426063361);
        // Its value is compared with the frame passed to paintFrame to decide whether the overlay
        // shows at all.
        animator = new Index(Index.modeSeven);
        ModelHolder.getTimers(holder).start(6, 5, -1);
    }

    final void paintFrame(Graphics graphics, int frame) {
        // Only the frame equal to the animator's value gets the overlay; calls for every other
        // frame return without drawing.
        if ((animator.getValue() == frame ? 1 : 0) == 0) {
            return;
        } else {
            int ticks;
            // blink: draw on even ticks only
            if ((ticks = ModelHolder.getTimers(host).getTicks(6)) % 2 == 0) {
                graphics.drawImage(frameImage, ModelHolder.getValues(host)[0], ModelHolder.getValues(host)[1], 0);
            }
        }
    }

    final int getCurrentFrame() {
        return ModelHolder.getTimers(host).getFrame(6);
    }
}
