import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Monochrome bitmap font: each glyph is a glyphSize by glyphSize square packed one bit per pixel.
 * Rendered glyphs are cached as images in a static table that every instance shares.
 */
final class BitmapFont {

	private static Hashtable glyphCache = new Hashtable();

	private char[] chars;
	int[] advances;
	private int[] pixels;
	private byte[] bitmap;
	byte glyphSize;
	byte rowBytes;
	byte style;
	int outlineColor;

	// Cache key: char + color + outlineColor + style
	private static String cacheKey(char c, int color, int outlineColor, int style) {
		// Color and outline are masked to 24 bits, so alpha never splits cache entries. Only char,
		// RGB values and style tell entries apart.
		return "" + c + Integer.toString(color & 0xFFFFFF) + Integer.toString(outlineColor & 0xFFFFFF) + Integer.toString(style);
	}

	// Load – parses all glyph metadata & bitmap data up front.
	public final void load(byte[] parBytes) {
		ByteReader reader = new ByteReader(parBytes);

		int flagByte = reader.readByte();
		// A zero flag byte means every char is followed by an int advance. Any other value leaves
		// advances null, and widths then fall back to glyphSize.
		boolean hasAdvances = flagByte == 0;

		// glyphSize
		glyphSize = (byte) reader.readByte();

		// charCount
		int charCount = reader.readInt();
		chars = new char[charCount];
		if (hasAdvances) {
			advances = new int[charCount];
		}

		// Per-glyph: char (high byte first), optional advance
		for (int i = 0; i < charCount; i++) {
			// Each char is read as two bytes, high byte first, and reader.pos is advanced by hand.
			int c1 = reader.data[reader.pos++] & 0xFF;
			int c2 = reader.data[reader.pos++] & 0xFF;
			chars[i] = (char) ((c1 << 8) | c2);
			if (hasAdvances) {
				advances[i] = reader.readInt();
			}
		}

		// Bitmap data
		int extra = (glyphSize * glyphSize % 8 == 0) ? 0 : 1;
		// Bits run on across rows, so a glyph takes ceil(size*size/8) bytes. Size 12 gives 144
		// bits in 18 bytes; size 10 gives 100 bits in 13 bytes.
		rowBytes = (byte) ((glyphSize * glyphSize / 8) + extra);
		pixels = new int[glyphSize * glyphSize];
		int totalBitmapLen = rowBytes * charCount;
		bitmap = new byte[totalBitmapLen];
		// If the copy throws, load still finishes, and glyphs draw from whatever bitmap holds.
		try {
			GameCanvas.arrayCopy(reader.data, reader.pos, bitmap, 0, totalBitmapLen);
			reader.pos += totalBitmapLen;
		} catch (Exception _ex) {
		}

		// Release the raw buffer
		reader.pos = 0;
		// The reader drops its reference to the source array once parsing is done.
		reader.data = null;
	}

	// charOffset – returns byte offset into bitmap[], or -1 if not found.
	public final int charOffset(char c) {
		int index = -1;
		for (int j = 0; j < chars.length; j++) {
			if (chars[j] == c) {
				index = j;
				break;
			}
		}
		// The offset is index times rowBytes: index 3 with rowBytes 18 gives 54. A result of -1
		// means the char is not in the font.
		return index > 0 ? index * rowBytes : index;
	}

	// width of len characters of s from off: the advance of each glyph, or the glyph size when there are none
	public final int substringWidth(String s, int off, int len) {
		int width = 0;
		for (int i = off; i < off + len; i++) {
			int offset = charOffset(s.charAt(i));
			// Dividing the byte offset by rowBytes recovers the glyph index into advances.
			width += (advances != null && offset > 0) ? advances[offset / rowBytes] : glyphSize;
		}
		return width;
	}

	/**
	 * Only still-transparent pixels take the outline color. Body pixels are written
	 * unconditionally, so the body always wins whatever the visiting order.
	 */
	private void setOutlinePixel(int[] pixels, int idx) {
		if ((pixels[idx] & 0xFF000000) == 0) {
			pixels[idx] = outlineColor;
		}
	}

	// drawChar – with glyph caching, clipping, and outline rendering.
	//
	// Phases:
	//  1. Skip glyphs outside the drawable area.
	//  2. Culling against the current clip rect.
	//  3. Cache hit: image already built → one drawImage call.
	//  4. Cache miss: read bitmap bits → ARGB pixels → outline pass → createRGBImage → cache → draw.
	//     The cache is cleared once it holds 150 entries.
	//     Cache key includes style so different styles cache independently.
	public final void drawChar(Graphics g, char c, int x, int y, int anchor) {
		// Phase 1 – drawable area
		if (x < 0 || x > 640 || y < 0 || y > 360) {
			// A glyph whose anchor lies outside 0..640 by 0..360 is not drawn at all, even if part
			// of it would show.
			return;
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int right = clipX + clipW;
		int bottom = clipY + clipH;

		// Phase 2 – clip cull
		if (x + glyphSize <= clipX || x >= right || y + glyphSize <= clipY || y >= bottom) {
			return;
		}

		// Forcing alpha to 0xFF keeps glyph pixels opaque and distinct from 0, which marks
		// transparent pixels.
		int color = 0xFF000000 | g.getColor();
		Image img = null;
		int colorSnapshot = color;
		int outlineSnapshot = outlineColor;
		byte styleSnapshot = style;
		String ck = cacheKey(c, color, outlineColor, style);
		img = (Image) glyphCache.get(ck);

		// Phase 3 – cache hit
		if (img != null) {
			g.drawImage(img, x, y, anchor);
			return;
		}

		// Phase 4 – cache miss
		int charBitmapOffset = charOffset(c);
		if (charBitmapOffset < 0) {
			// Unknown chars fall back to '?'. If '?' is missing too, the offset stays -1, indexing
			// throws, and the catch below leaves the glyph undrawn.
			charBitmapOffset = charOffset('?');
		}

		try {
			// Unpack the glyph bits into opaque color pixels (0 = transparent)
			int pixelIdx = 0;
			for (int y3 = charBitmapOffset; y3 < charBitmapOffset + rowBytes; y3++) {
				byte byteRow = bitmap[y3];
				for (int bitPos = 0; bitPos < 8; bitPos++) {
					if (pixelIdx + 1 < pixels.length) {
						// Bits are taken least significant first. The pixels buffer is reused
						// across calls, which relies on createRGBImage copying the array.
						pixels[pixelIdx++] = (byteRow & 1 << bitPos) != 0 ? colorSnapshot : 0;
					}
				}
			}
			// Outline path (style >= 0)
			int[] outPixels = pixels;
			int outSize = glyphSize;
			// A negative style draws the bare glyph at glyphSize. Any style of 0 or more pads the
			// image to glyphSize+2, even a style with no matching branch.
			if (styleSnapshot > -1) {
				int[] src = pixels;
				byte srcSize = glyphSize;
				outSize = glyphSize + 2;  // outline adds 1px border on each side
				outPixels = new int[outSize * outSize];
				for (int py = 0; py < glyphSize; py++) {
					for (int px = 0; px < glyphSize; px++) {
						int srcIdx = py * srcSize + px;
						if (src[srcIdx] == 0) {
							continue;
						}
						// Copy glyph body to interior of outline buffer
						outPixels[(py + 1) * outSize + (px + 1)] = src[srcIdx];
						if (styleSnapshot == 4) {  // full outline: up, down, left, right
							setOutlinePixel(outPixels, py * outSize + px + 1);
							setOutlinePixel(outPixels, py * outSize + px + 1);
							setOutlinePixel(outPixels, (py + 2) * outSize + px + 1);
							setOutlinePixel(outPixels, (py + 1) * outSize + px);
							setOutlinePixel(outPixels, (py + 1) * outSize + px + 2);
						} else if (styleSnapshot == 0) {  // shadow down-right
							setOutlinePixel(outPixels, (py + 2) * outSize + px + 2);
						} else if (styleSnapshot == 1) {  // shadow down-left
							setOutlinePixel(outPixels, (py + 2) * outSize + px);
						} else if (styleSnapshot == 2) {  // shadow up-left
							setOutlinePixel(outPixels, py * outSize + px);
						} else if (styleSnapshot == 3) {  // shadow up-right
							setOutlinePixel(outPixels, py * outSize + px + 2);
						}
					}
				}
			}

			// Build Image and store in cache, clearing it when full
			Image newImage = Image.createRGBImage(outPixels, outSize, outSize, true);
			int outlineSnapshot2 = outlineSnapshot;
			Image imgToStore = newImage;
			byte styleSnapshot2 = styleSnapshot;
			int colorSnapshot2 = colorSnapshot;
			char charSnapshot = c;
			// Clearing the whole table at 150 entries caps memory, but every glyph must be rebuilt
			// afterwards.
			if (glyphCache.size() >= 150) {
				glyphCache.clear();
			}
			String ck2 = cacheKey(charSnapshot, colorSnapshot2, outlineSnapshot2, styleSnapshot2);
			glyphCache.put(ck2, imgToStore);

			// Draw the cached result
			g.drawImage(newImage, x, y, anchor);
			return;

		} catch (Exception _ex) {
			// The glyph is silently not drawn if anything fails.
		}
	}
}
