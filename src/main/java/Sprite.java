import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: images cut into modules, frames built from modules,
 * animations built from frames, and colour palettes for the images.
 *
 * Binary format read by load(data, offset, id). A sprite record of a pack
 * ("/5", record 1 of "/3") is exactly this; GameCanvas.readRecord has
 * already dropped the record's leading type byte. All numbers are
 * little-endian like the pack tables and the map records; u = unsigned,
 * s = signed.
 *
 *   u8  imageCount
 *       per image: u16 width, u16 height,
 *                  width*height u8 colour indices, row by row
 *   u8  paletteCount, u8 colourCount
 *       per palette: colourCount u32 ARGB colours (alpha 0 = transparent)
 *   u16 moduleCount
 *       per module: u8 image, u16 x, u16 y, u16 width, u16 height
 *                   (a rectangle of that image)
 *   u16 frameCount
 *       per frame: u8 partCount,
 *                  per part: u16 module, s16 offsetX, s16 offsetY, u8 flags
 *                  (offsets of the module's top-left corner from the
 *                  frame's origin)
 *   u16 animationCount
 *       per animation: u8 stepCount,
 *                  per step: u16 frame, u8 delay (frame ticks, 0 = hold),
 *                            s16 offsetX, s16 offsetY, u8 flags
 *
 * flags: bit 0 mirrors left-right, bit 1 mirrors top-bottom. A mirrored
 * frame is mirrored around its origin; a module drawn with drawTile is
 * mirrored in place. Colour index i of an image is palettes[p][i] for the
 * selected palette p; an index past the palette is transparent.
 * setImage(i, data) replaces image i by data, which is either a PNG file
 * (drawn as it is, palettes do not apply) or one image in the layout
 * above (u16 width, u16 height, indices). Frames, modules and animations
 * that a sheet does not have are drawn as nothing and measure 0.
 */
public class Sprite {
    /** shared scratch pixel buffer (ARGB), also used by GameCanvas */
    static int[] pixelBuffer = new int[64 * 64];
    /** the same buffer under the name the map code uses */
    static int[] pixels = pixelBuffer;
    /** object whose body is being drawn; each frame drawn grows its bounds */
    static Base owner;
    private static Base boundsOwner;
    private static int boundsTick;

    /** record id in the pack (-1 when not from a pack) */
    int id;
    /** colour tables, palettes[p][index] = ARGB */
    int[][] palettes;

    private int[] imageWidths;
    private int[] imageHeights;
    private byte[][] imageIndices;
    private Image[] plainImages;

    private short[] moduleImage;
    private short[] moduleX;
    private short[] moduleY;
    private short[] moduleW;
    private short[] moduleH;

    /** per frame: module, offsetX, offsetY, flags for each part */
    private short[][] frames;
    /** per animation: frame, delay, offsetX, offsetY, flags for each step */
    private short[][] animations;

    private int palette;
    private int transform;
    private int tint;
    private int readPos;

    // Graphics.drawRegion transforms for flags 0..3 (none, mirror,
    // mirror+rotate 180 = upside down, rotate 180)
    private static final int[] REGION_TRANSFORMS = { 0, 2, 1, 3 };

    // ---------------------------------------------------------------- loading

    final void load(byte[] data, int offset, int id) {
        this.id = id;
        readPos = offset;
        int count = u8(data);
        imageWidths = new int[count];
        imageHeights = new int[count];
        imageIndices = new byte[count][];
        plainImages = new Image[count];
        for (int i = 0; i < count; i++) {
            readIndexedImage(data, i);
        }

        count = u8(data);
        int colours = u8(data);
        palettes = new int[count][colours];
        for (int p = 0; p < count; p++) {
            for (int c = 0; c < colours; c++) {
                palettes[p][c] = u16(data) | u16(data) << 16;
            }
        }

        count = u16(data);
        moduleImage = new short[count];
        moduleX = new short[count];
        moduleY = new short[count];
        moduleW = new short[count];
        moduleH = new short[count];
        for (int m = 0; m < count; m++) {
            moduleImage[m] = (short) u8(data);
            moduleX[m] = (short) u16(data);
            moduleY[m] = (short) u16(data);
            moduleW[m] = (short) u16(data);
            moduleH[m] = (short) u16(data);
        }

        count = u16(data);
        frames = new short[count][];
        for (int f = 0; f < count; f++) {
            short[] parts = frames[f] = new short[u8(data) * 4];
            for (int k = 0; k < parts.length; k += 4) {
                parts[k] = (short) u16(data);
                parts[k + 1] = (short) u16(data);
                parts[k + 2] = (short) u16(data);
                parts[k + 3] = (short) u8(data);
            }
        }

        count = u16(data);
        animations = new short[count][];
        for (int a = 0; a < count; a++) {
            short[] steps = animations[a] = new short[u8(data) * 5];
            for (int k = 0; k < steps.length; k += 5) {
                steps[k] = (short) u16(data);
                steps[k + 1] = (short) u8(data);
                steps[k + 2] = (short) u16(data);
                steps[k + 3] = (short) u16(data);
                steps[k + 4] = (short) u8(data);
            }
        }
        palette = 0;
        transform = 0;
        tint = 0;
    }

    /** replaces image index by a PNG file or an indexed image (see above) */
    final void setImage(int index, byte[] data) {
        if (index >= imageWidths.length) {
            int n = index + 1;
            int[] widths = new int[n];
            int[] heights = new int[n];
            byte[][] indices = new byte[n][];
            Image[] plain = new Image[n];
            System.arraycopy(imageWidths, 0, widths, 0, imageWidths.length);
            System.arraycopy(imageHeights, 0, heights, 0, imageHeights.length);
            System.arraycopy(imageIndices, 0, indices, 0, imageIndices.length);
            System.arraycopy(plainImages, 0, plain, 0, plainImages.length);
            imageWidths = widths;
            imageHeights = heights;
            imageIndices = indices;
            plainImages = plain;
        }
        releaseImage(index);
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            Image image = Image.createImage(data, 0, data.length);
            plainImages[index] = image;
            imageIndices[index] = null;
            imageWidths[index] = image.getWidth();
            imageHeights[index] = image.getHeight();
        } else {
            readPos = 0;
            readIndexedImage(data, index);
        }
    }

    private void readIndexedImage(byte[] data, int index) {
        int w = u16(data);
        int h = u16(data);
        byte[] indices = new byte[w * h];
        System.arraycopy(data, readPos, indices, 0, indices.length);
        readPos += indices.length;
        imageWidths[index] = w;
        imageHeights[index] = h;
        imageIndices[index] = indices;
        plainImages[index] = null;
    }

    private int u8(byte[] data) {
        return data[readPos++] & 0xff;
    }

    private int u16(byte[] data) {
        int v = (data[readPos] & 0xff) | (data[readPos + 1] & 0xff) << 8;
        readPos += 2;
        return v;
    }

    // drops the cached colour images of image index (they are rebuilt)
    private void releaseImage(int index) {
        for (int p = 0; p < palettes.length; p++) {
            if (ImageCache.getImage(this, index, p, tint) != null) {
                ImageCache.putImage(null, this, index, p, tint);
            }
        }
    }

    /** drops the cached colour images of the images frame f is made of */
    final void releaseFrame(int f) {
        if (!hasFrame(f)) {
            return;
        }
        short[] parts = frames[f];
        for (int k = 0; k < parts.length; k += 4) {
            if (hasModule(parts[k])) {
                releaseImage(moduleImage[parts[k]]);
            }
        }
    }

    // ------------------------------------------------------ shared pixel buffer

    /** the shared pixel buffer, grown to hold the pixels of image if given */
    static int[] getPixelBuffer(Image image) {
        if (image != null) {
            ensurePixels(image.getWidth() * image.getHeight());
        }
        return pixelBuffer;
    }

    /** makes buf (holding w*h pixels) the shared pixel buffer */
    static void setPixels(int[] buf, int w, int h) {
        if (buf != null && buf.length >= w * h && buf.length >= 64 * 64) {
            pixelBuffer = buf;
            pixels = buf;
        }
    }

    private static int[] ensurePixels(int n) {
        if (pixelBuffer.length < n) {
            pixelBuffer = new int[n];
            pixels = pixelBuffer;
        }
        return pixelBuffer;
    }

    // ----------------------------------------------------------------- state

    /** selects the colour palette */
    final void setPalette(int p) {
        palette = p;
    }

    /** selects the colour palette (variant colours of icons and numbers) */
    final void setFrame(int p) {
        palette = p;
    }

    /** the selected colour palette */
    final int getFrame() {
        return palette;
    }

    /** selects the palette given by a map's tile palette byte */
    final void applyVariant(byte p) {
        palette = p;
    }

    /** mirror flags applied to every frame drawn from now on */
    final void setTransform(int flags) {
        transform = flags & 3;
    }

    /** mirror flags applied to every frame drawn from now on */
    final void setVariant(int flags) {
        transform = flags & 3;
    }

    /** lightens every colour by amount/255 towards white (0 = none) */
    final void setTint(int amount) {
        tint = amount & 0xff;
    }

    /** selects the palette for an actor's action (one palette per action) */
    final void setAction(int action) {
        palette = action;
    }

    // ---------------------------------------------------------------- images

    private Image image(int index) {
        if (index < 0 || index >= imageWidths.length) {
            return null;
        }
        if (plainImages[index] != null || imageIndices[index] == null) {
            return plainImages[index];
        }
        int p = palette >= 0 && palette < palettes.length && palettes[palette] != null ? palette : 0;
        Image img = ImageCache.getImage(this, index, p, tint);
        if (img == null) {
            byte[] indices = imageIndices[index];
            int[] colours = palettes.length > 0 ? palettes[p] : new int[0];
            int[] rgb = ensurePixels(indices.length);
            for (int i = 0; i < indices.length; i++) {
                int c = indices[i] & 0xff;
                int argb = c < colours.length ? colours[c] : 0;
                if (tint != 0 && argb != 0) {
                    int r = argb >> 16 & 0xff;
                    int g = argb >> 8 & 0xff;
                    int b = argb & 0xff;
                    r += (255 - r) * tint / 255;
                    g += (255 - g) * tint / 255;
                    b += (255 - b) * tint / 255;
                    argb = argb & 0xff000000 | r << 16 | g << 8 | b;
                }
                rgb[i] = argb;
            }
            img = Image.createRGBImage(rgb, imageWidths[index], imageHeights[index], true);
            ImageCache.putImage(img, this, index, p, tint);
        }
        return img;
    }

    private boolean hasModule(int m) {
        return moduleW != null && m >= 0 && m < moduleW.length;
    }

    private boolean hasFrame(int f) {
        return frames != null && f >= 0 && f < frames.length;
    }

    private boolean hasStep(int a, int step) {
        return animations != null && a >= 0 && a < animations.length
                && step >= 0 && step * 5 < animations[a].length;
    }

    private void paintModule(Graphics g, int m, int x, int y, int flags) {
        if (!hasModule(m) || moduleW[m] <= 0 || moduleH[m] <= 0) {
            return;
        }
        Image img = image(moduleImage[m]);
        if (img != null) {
            g.drawRegion(img, moduleX[m], moduleY[m], moduleW[m], moduleH[m],
                    REGION_TRANSFORMS[flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ------------------------------------------------------------- measuring

    /** bounding box {x1, y1, x2, y2} of frame f around its origin at (x, y) */
    private void frameBox(int f, int x, int y, int flags, int[] box) {
        box[0] = box[1] = box[2] = box[3] = 0;
        if (!hasFrame(f)) {
            box[0] = box[2] = x;
            box[1] = box[3] = y;
            return;
        }
        short[] parts = frames[f];
        boolean first = true;
        for (int k = 0; k < parts.length; k += 4) {
            int m = parts[k];
            if (!hasModule(m)) {
                continue;
            }
            int w = moduleW[m];
            int h = moduleH[m];
            int px = (flags & 1) != 0 ? -parts[k + 1] - w : parts[k + 1];
            int py = (flags & 2) != 0 ? -parts[k + 2] - h : parts[k + 2];
            if (first || px < box[0]) box[0] = px;
            if (first || py < box[1]) box[1] = py;
            if (first || px + w > box[2]) box[2] = px + w;
            if (first || py + h > box[3]) box[3] = py + h;
            first = false;
        }
        box[0] += x;
        box[1] += y;
        box[2] += x;
        box[3] += y;
    }

    private int frameSize(int f, boolean height) {
        int[] box = new int[4];
        frameBox(f, 0, 0, 0, box);
        return height ? box[3] - box[1] : box[2] - box[0];
    }

    final int getFrameWidth(int f) {
        return frameSize(f, false);
    }

    final int frameWidth(int f) {
        return frameSize(f, false);
    }

    final int getWidth(int f) {
        return frameSize(f, false);
    }

    final int width(int f) {
        return frameSize(f, false);
    }

    final int getFrameHeight(int f) {
        return frameSize(f, true);
    }

    final int frameHeight(int f) {
        return frameSize(f, true);
    }

    final int getHeight(int f) {
        return frameSize(f, true);
    }

    /** top of frame f relative to its origin (negative = above) */
    final int getFrameOffsetY(int f) {
        int[] box = new int[4];
        frameBox(f, 0, 0, 0, box);
        return box[1];
    }

    final int getOffsetY(int f) {
        return getFrameOffsetY(f);
    }

    final int iconWidth(int f) {
        return getFrameWidth(f);
    }

    /** width of the frame shown by step of animation a */
    final int getFrameWidth(int a, int step) {
        return hasStep(a, step) ? frameSize(animations[a][step * 5], false) : 0;
    }

    /** widest frame of animation a */
    final int getSequenceWidth(int a) {
        return sequenceSize(a, false);
    }

    /** tallest frame of animation a */
    final int getSequenceHeight(int a) {
        return sequenceSize(a, true);
    }

    private int sequenceSize(int a, boolean height) {
        int size = 0;
        for (int step = 0; hasStep(a, step); step++) {
            int s = frameSize(animations[a][step * 5], height);
            if (s > size) {
                size = s;
            }
        }
        return size;
    }

    final int tileWidth(int m) {
        return hasModule(m) ? moduleW[m] : 0;
    }

    final int tileHeight(int m) {
        return hasModule(m) ? moduleH[m] : 0;
    }

    final int getModuleWidth(int m) {
        return hasModule(m) ? moduleW[m] : 0;
    }

    final int getImageWidth(int m) {
        return hasModule(m) ? moduleW[m] : 0;
    }

    /** number of steps of animation a */
    final int getSequenceLength(int a) {
        return animations != null && a >= 0 && a < animations.length ? animations[a].length / 5 : 0;
    }

    final int getFrameCount(int a) {
        return getSequenceLength(a);
    }

    final int frameCount(int a) {
        return getSequenceLength(a);
    }

    /** ticks that step of animation a stays on screen */
    final int getFrameDelay(int a, int step) {
        return hasStep(a, step) ? animations[a][step * 5 + 1] : 0;
    }

    /** horizontal offset of step of animation a */
    final int getOffsetX(int a, int step) {
        return hasStep(a, step) ? animations[a][step * 5 + 2] : 0;
    }

    /** vertical offset of step of animation a */
    final int getOffsetY(int a, int step) {
        return hasStep(a, step) ? animations[a][step * 5 + 3] : 0;
    }

    /** vertical offset of step of animation a */
    final int yOffset(int a, int step) {
        return getOffsetY(a, step);
    }

    /** rect {x, y, width, height} of part of frame f around the origin */
    final void getRect(int f, int part, int[] rect, int flags) {
        rect[0] = rect[1] = rect[2] = rect[3] = 0;
        if (!hasFrame(f) || part < 0 || part * 4 >= frames[f].length) {
            return;
        }
        short[] parts = frames[f];
        int m = parts[part * 4];
        if (!hasModule(m)) {
            return;
        }
        int w = moduleW[m];
        int h = moduleH[m];
        rect[0] = (flags & 1) != 0 ? -parts[part * 4 + 1] - w : parts[part * 4 + 1];
        rect[1] = (flags & 2) != 0 ? -parts[part * 4 + 2] - h : parts[part * 4 + 2];
        rect[2] = w;
        rect[3] = h;
    }

    /** rect {x, y, width, height} of part of frame f around the origin */
    final void fillHitBox(int f, int part, int[] rect, int flags) {
        getRect(f, part, rect, flags);
    }

    /** rect {x, y, width, height} of part of frame f (HeroUnit's form bubble) */
    final void getFrameBounds(int f, int part, int[] rect, int flags) {
        getRect(f, part, rect, flags);
    }

    /** box {x1, y1, x2, y2} that frame f covers when drawn at (x, y) */
    final void layoutFrame(int[] box, int f, int x, int y, int flags) {
        frameBox(f, x, y, (flags ^ transform) & 3, box);
    }

    /** box {x1, y1, x2, y2} that frame f covers when drawn at (x, y) */
    final void getFrameBounds(int[] box, int f, int x, int y, int flags) {
        frameBox(f, x, y, (flags ^ transform) & 3, box);
    }

    /** box {x1, y1, x2, y2} that step of animation a covers at (x, y) */
    final void getFrameBounds(int[] box, int a, int step, int x, int y, int flags) {
        if (!hasStep(a, step)) {
            box[0] = box[2] = x;
            box[1] = box[3] = y;
            return;
        }
        short[] steps = animations[a];
        int k = step * 5;
        int ox = (flags & 1) != 0 ? -steps[k + 2] : steps[k + 2];
        int oy = (flags & 2) != 0 ? -steps[k + 3] : steps[k + 3];
        frameBox(steps[k], x + ox, y + oy, (flags ^ steps[k + 4] ^ transform) & 3, box);
    }

    /** box {x1, y1, x2, y2} that step of animation a covers at (x, y) */
    final void measureFrame(int[] box, int a, int step, int x, int y, int flags) {
        getFrameBounds(box, a, step, x, y, flags);
    }

    // --------------------------------------------------------------- drawing

    /** draws frame f with its origin at (x, y) */
    private void paintFrameAt(Graphics g, int f, int x, int y, int flags) {
        if (g == null || !hasFrame(f)) {
            return;
        }
        flags = (flags ^ transform) & 3;
        short[] parts = frames[f];
        for (int k = 0; k < parts.length; k += 4) {
            int m = parts[k];
            if (!hasModule(m)) {
                continue;
            }
            int px = (flags & 1) != 0 ? -parts[k + 1] - moduleW[m] : parts[k + 1];
            int py = (flags & 2) != 0 ? -parts[k + 2] - moduleH[m] : parts[k + 2];
            paintModule(g, m, x + px, y + py, parts[k + 3] ^ flags);
        }
        if (owner != null) {
            growOwnerBounds(f, x, y, flags);
        }
    }

    // the owner's bounds (map coordinates scaled by 3/2, like the bounds
    // that measureFrame gives) become the box of what was drawn for it in
    // this frame of the game loop
    private void growOwnerBounds(int f, int x, int y, int flags) {
        int[] box = new int[4];
        frameBox(f, x + (GameScreen2.cameraX * 3 >> 1), y + (GameScreen2.cameraY * 3 >> 1), flags, box);
        if (box[2] - box[0] == 0 || box[3] - box[1] == 0) {
            return;
        }
        int[] b = owner.bounds;
        if (b == null) {
            b = owner.bounds = new int[4];
        }
        if (owner != boundsOwner || GameCanvas.frameCount != boundsTick) {
            boundsOwner = owner;
            boundsTick = GameCanvas.frameCount;
            System.arraycopy(box, 0, b, 0, 4);
            return;
        }
        if (box[0] < b[0]) b[0] = box[0];
        if (box[1] < b[1]) b[1] = box[1];
        if (box[2] > b[2]) b[2] = box[2];
        if (box[3] > b[3]) b[3] = box[3];
    }

    /** draws step of animation a: its frame at (x, y) plus the step offset, less (hx, hy) */
    private void paintStep(Graphics g, int a, int step, int x, int y, int flags, int hx, int hy) {
        if (!hasStep(a, step)) {
            return;
        }
        short[] steps = animations[a];
        int k = step * 5;
        int ox = (flags & 1) != 0 ? -steps[k + 2] : steps[k + 2];
        int oy = (flags & 2) != 0 ? -steps[k + 3] : steps[k + 3];
        paintFrameAt(g, steps[k], x + ox - hx, y + oy - hy, flags ^ steps[k + 4]);
    }

    final void draw(Graphics g, int f, int x, int y, int flags) {
        paintFrameAt(g, f, x, y, flags);
    }

    final void drawFrame(Graphics g, int f, int x, int y, int flags) {
        paintFrameAt(g, f, x, y, flags);
    }

    final void paint(Graphics g, int f, int x, int y, int flags) {
        paintFrameAt(g, f, x, y, flags);
    }

    final void paintFrame(Graphics g, int f, int x, int y, int flags) {
        paintFrameAt(g, f, x, y, flags);
    }

    final void drawAt(Graphics g, int f, int x, int y, int flags) {
        paintFrameAt(g, f, x, y, flags);
    }

    /** draws frame first + cell (a strip of equal cells, e.g. digits) */
    final void drawCell(Graphics g, int first, int cell, int x, int y, int flags) {
        paintFrameAt(g, first + cell, x, y, flags);
    }

    // the same, into GameCanvas.currentGraphics

    final void draw(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    final void drawFrame(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    final void paintFrame(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    final void queueFrame(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    final void setFrame(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    final void setFrameOffset(int f, int x, int y, int flags) {
        paintFrameAt(GameCanvas.currentGraphics, f, x, y, flags);
    }

    // animation steps

    final void drawAnimationFrame(Graphics g, int a, int step, int x, int y, int flags, int hx, int hy) {
        paintStep(g, a, step, x, y, flags, hx, hy);
    }

    final void drawFrame(Graphics g, int a, int step, int x, int y, int flags, int hx, int hy) {
        paintStep(g, a, step, x, y, flags, hx, hy);
    }

    final void drawFrameAt(int a, int step, int x, int y) {
        paintStep(GameCanvas.currentGraphics, a, step, x, y, 0, 0, 0);
    }

    final void drawSequenceFrame(int a, int step, int x, int y) {
        paintStep(GameCanvas.currentGraphics, a, step, x, y, 0, 0, 0);
    }

    final void drawScrollBar(int a, int step, int x, int y) {
        paintStep(GameCanvas.currentGraphics, a, step, x, y, 0, 0, 0);
    }

    // single modules

    /** draws module m with its top-left corner at (x, y), mirrored in place */
    final void drawTile(Graphics g, int m, int x, int y, int flags) {
        paintModule(g, m, x, y, flags);
    }

    final void drawModule(int m, int x, int y, int flags) {
        paintModule(GameCanvas.currentGraphics, m, x, y, flags);
    }
}
