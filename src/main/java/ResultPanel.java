/*
 * Shows a result overlay with a title and a final text. While the panel is visible, update
 * advances step by one per frame from 2 up to 8, and paint draws a progress bar from step, showing
 * a waiting string until step reaches 8 and the final text after that. Steps below 2 do not
 * advance on their own, so a caller starts the run with setStep.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

final class ResultPanel {
    private boolean visible;
    private String title;
    private String text;
    private int step;

    public ResultPanel(String title, String text) {
        this.title = title;
        this.text = text;
    }

    final void update() {
        // Leaving to screen 22 is checked before visibility, so it works even while the panel is
        // hidden.
        if (GameScreen2.canAct(262144)) {
            GameScreen2.enterScreen(22);
        }

        if (!this.visible) {
            return;
        } else {
            // Worked case: setStep(2) reaches 8 after six visible updates, while steps 0 and 1
            // stay where they are.
            if (this.step >= 2 && this.step < 8) {
                ++this.step;
            }

            // A step set above 8 is pulled back to 8.
            if (this.step > 8) {
                this.step = 8;
            }

        }
    }

    final void paint(Graphics graphics) {
        if (this.visible) {
            graphics.setClip(0, 0, 640, 360);
            if (ImageCache.getSprite(13) != null) {
                ImageCache.getSprite(13).draw(graphics, 0, 0, 0, 0);
            }

            // Covers the whole screen with a tiled fill over the background sprite before the
            // panel frames are drawn.
            GameCanvas.fillPattern(-939524096);
            GameCanvas.fillTiled(graphics, 0, 0, 640, 360);
            GameScreen2.currentFrame.draw(graphics, 0, 0, 0, 0);
            GameScreen2.currentFrame.draw(graphics, 4, 0, 0, 0);
            TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
            String message = new StringBuffer().append(GameScreen2.getSecondaryString(666)).append(this.title).toString();
            // The title line is wrapped to 260 pixels before drawing.
            int[] lines = TextLayout.computeLines(message, 260);
            TextLayout.drawLines(graphics, message, lines, 190, 70, 0, -1, 0, false);
            int baseY = 253;
            String status = GameScreen2.getSecondaryString(667);
            if (this.isComplete()) {
                status = this.text;
            }

            TextRenderer.setGlyphColor(graphics, 16179625, -5868702, -1);
            TextRenderer.drawAligned(graphics, status, 320, baseY - 30, 1);
            int frameCount = GameScreen2.currentFrame.getFrameCount(0);
            // Maps step 0..8 onto the bar's frames; with 9 frames, step 4 gives frame 4 and step 8
            // gives the last frame, 8.
            int frame = this.step * (frameCount - 1) / 8;
            GameScreen2.currentFrame.drawScrollBar(0, frame, 320, baseY);
        }
    }

    final void setStep(int step) {
        this.step = step;
    }

    final boolean isComplete() {
        return this.step >= 8;
    }

    final boolean isVisible() {
        return this.visible;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
