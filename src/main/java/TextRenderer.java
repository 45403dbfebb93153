/*
 * Draws and measures strings that mix three render modes: the system font (mode 0), a bitmap glyph
 * font (mode 1) and digit sprites (mode 2). Inline codes switch mode or colour ('^' plus a letter
 * or digit), insert icons ('%a' to '%z') or break lines (backslash escapes or real newlines). init
 * must run before drawing to set the fonts, the number sprite and the line heights. The current
 * mode is shared static state: drawing leaves it at the last mode the text chose, while measure
 * restores it. Colours nest through a stack where repeating the top colour pops it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    // Fonts
    private static BitmapFont GLYPH_FONT;
    /**
     * Default until init replaces it; mode 0 drawing and widths use it.
     */
    private static Font ACTIVE_FONT = GameScreen2.smallFont;
    private static Sprite NUMBERS; // Sprite images of the numbers 0-9
    /**
     * 0 means system font, 1 glyph font and 2 number sprite; the value stays at whatever the last
     * drawn text or setter chose.
     */
    private static byte MODE = 0; // Text rendering mode
    /**
     * Characters of the number sprite in frame order, so a character's index here is its cell.
     */
    private static String CHARSET;

    /**
     * Line heights per mode: the font height for 0, a fixed 19 for 1, and the number frame height
     * for 2, which also lifts digits in mode 2.
     */
    private static int NORMAL_H;
    static int tallHeight;

    static int NUM_BASELINE;
    static boolean ALLOW_WRAP;
    /**
     * Colour stack for inline colour codes; its first entry is the colour in effect before the
     * first push.
     */
    static Vector PAINT_STACK = new Vector();

    // Strings
    static final String[] classLabels = new String[]
    {
        GameScreen2.getSecondaryString(150), GameScreen2.getSecondaryString(151),
        GameScreen2.getSecondaryString(152)
    };
    static final String[] lookLabels =
    {
        GameScreen2.getSecondaryString(1202), GameScreen2.getSecondaryString(1203)
    };
    static final String labelC = GameScreen2.getSecondaryString(1204);
    static final String ACTIVE_TITLE;
    static final String[] stringsBoot;

    static
    {
        GameScreen2.getSecondaryString(1205);
        ACTIVE_TITLE = GameScreen2.getSecondaryString(1206);
        stringsBoot = new String[] { GameScreen2.getSecondaryString(1207), GameScreen2.getSecondaryString(586), GameScreen2.getSecondaryString(587) };
    }

    /**
     * Must run before drawing. A null font or sprite gives a height of 0 rather than failing; the
     * number sprite starts as sprite 2 with charset 2, and the mode resets to 0.
     */
    public static void init(Font font, BitmapFont bitmapFont, int mapID)
    {
        ALLOW_WRAP = true;

        ACTIVE_FONT = font;
        GLYPH_FONT = bitmapFont;

        NUMBERS = ImageCache.getSprite(2);
        loadCharset(2);
        MODE = 0;
        NORMAL_H = ACTIVE_FONT == null ? 0 : ACTIVE_FONT.getHeight();
        tallHeight = 19;
        NUM_BASELINE = NUMBERS == null ? 0 : NUMBERS.frameHeight(0);
    }

    /* ****************************************************************
     * Characters
     * **************************************************************** */

    public static boolean isMarker(char c)
    {
        return c == '^';
    }

    /**
     * Maps the mode letters x, t and s to 0, 1 and 2; -1 tells callers to keep the current mode.
     */
    public static byte modeOf(char c)
    {
        byte mode = -1;

        if (c == 'x')
        {
            mode = 0;
        }
        else if (c == 't')
        {
            mode = 1;
        }
        else if (c == 's')
        {
            mode = 2;
        }

        return mode;
    }

    /**
     * Returns -1 for letters without a colour, which pushColor ignores.
     */
    public static int colorOf(char c)
    {
        int color = -1;

        if (c == 'r')
        {
            color = 0xFF0000;
        }
        else if (c == 'g')
        {
            color = 0x00BD11;
        }
        else if (c == 'b')
        {
            color = 0x1F88FF;
        }

        return color;
    }

    /**
     * Unknown ids leave CHARSET unchanged.
     */
    private static void loadCharset(int id)
    {
        switch (id)
        {
            case 1:
                CHARSET = " !\"#$%&\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz";
                return;

            case 2:
                CHARSET = "1234567890.";
                return;

            case 3:
                CHARSET = "1234567890-+";
                return;

            case 4:
                CHARSET = "1234567890-";
                return;

            default:
                return;
        }
    }

    /* ****************************************************************
     * Text Drawing
     * **************************************************************** */

    // Anchor text
    public static int drawAligned(Graphics graphics, String text, int x, int y, int align)
    {
        // Align uses the Graphics anchor bits: 8 right, 1 horizontal centre, 32 or 64 bottom and 2
        // vertical centre; without them x and y are the left and top. Example: width 80 at x 200
        // with align 1 starts at 160. Returns the measured width.
        int px = x;
        int py = y;
        int width = measure(text);
        int height = measureWithMarkers(text);

        if ((align & 8) != 0)
        {
            px -= width;
        }
        else if ((align & 1) != 0)
        {
            px -= width >> 1;
        }

        if ((align & 64) != 0 || (align & 32) != 0)
        {
            py -= height;
        }
        else if ((align & 2) != 0)
        {
            py -= height >> 1;
        }

        drawRun(graphics, text, px, py, height);
        return width;
    }

    /**
     * Draws with x and y as the top-left corner.
     */
    public static void draw(Graphics graphics, String text, int x, int y)
    {
        measure(text);
        drawRun(graphics, text, x, y, measureWithMarkers(text));
    }

    public static int drawString(Graphics graphics, String text, int x, int y, int align) { return drawAligned(graphics, text, x, y, align); }

    public static void drawString(Graphics graphics, String text, int x, int y) { draw(graphics, text, x, y); }

    // "%a" to "%z" select an inline icon; returns its index or -1
    public static int escapeIndex(char[] text, int i)
    {
        // A '%' as the last character has no letter after it and is drawn as a plain character.
        if (i + 1 >= text.length)
        {
            return -1;
        }

        char marker = text[i + 1];

        if (text[i] == '%' && marker >= 'a' && marker <= 'z')
        {
            return marker - 'a';
        }

        return -1;
    }

    /**
     * Characters are anchored at 36, Graphics.BOTTOM | Graphics.LEFT, so the pen starts one line
     * height below y and each break moves it down one more.
     */
    private static void drawRun(Graphics graphics, String text, int x, int y, int height)
    {
        if (text == null)
        {
            return;
        }

        graphics.setFont(ACTIVE_FONT);
        int lineStep = height;
        int penX = x;
        int penY = y + lineStep;
        char[] text2;
        int end = (text2 = text.toCharArray()).length;

        for (int idx = 0; idx < end; ++idx)
        {
            char c = text2[idx];
            int code;

            if ((code = escapeIndex(text2, idx)) >= 0)
            {
                ++idx;

                try
                {
                    // Icon drawing errors are swallowed; the pen advances only when both calls
                    // succeed.
                    GameScreen2.dataBuffer.drawFrame(graphics, code, penX, penY, 0);
                    penX += GameScreen2.dataBuffer.iconWidth(code);
                }
                catch (Exception e0)
                {
                }
            }
            else if (isMarker(c))
            {
                // '^' followed by a mode letter (x, t, s) or a colour code
                if (idx + 1 >= text.length())
                {
                    // A '^' as the last character ends drawing.
                    break;
                }

                char next;
                // A mode letter switches mode for the rest of this text and for later calls, since
                // MODE is not restored here.
                MODE = TextRenderer.modeOf(next = text2[idx + 1]) == -1 ? MODE : TextRenderer.modeOf(next);

                // Repeating a colour code pops it, so "^rred^r" turns red on and back off.
                if (next == 'r')
                {
                    pushColor(graphics, 0xFF0000);
                }
                else if (next == 'g')
                {
                    pushColor(graphics, 0x00BD11);
                }
                else if (next == 'b')
                {
                    pushColor(graphics, 0x1F88FF);
                }
                else
                {
                    char nextCopy = next;

                    // Capitals B to Y take RARITY_COLORS from index 11, so 'C' is 12; other codes
                    // are used as an offset from '0' while inside the table, so '5' picks index 5.
                    if (nextCopy > 65 && nextCopy < 90)
                    {
                        pushColor(graphics, Unit.RARITY_COLORS[(next - 65) + 10]);
                    }
                    else if (nextCopy - 48 > -1 && nextCopy - 48 < Unit.RARITY_COLORS.length)
                    {
                        pushColor(graphics, Unit.RARITY_COLORS[next - 48]);
                    }
                }

                ++idx;
            }
            else if (c == '\\')
            {
                if (ALLOW_WRAP)
                {
                    // Needs two more characters, so a backslash in either of the last two
                    // positions ends drawing. Only 'n' or 'r' after it starts a new line back at
                    // x; the backslash itself never draws, and any other following character is
                    // drawn normally.
                    if (idx + 1 >= text.length() - 1)
                    {
                        break;
                    }
                    
                    char next;

                    if ((next = text2[idx + 1]) == 'n' || next == 'r')
                    {
                        penX = x;
                        penY += lineStep;
                        ++idx;
                    }
                }
            }
            else if (c == '\n')
            {
                // A real newline breaks only while ALLOW_WRAP is set; otherwise it is skipped.
                if (ALLOW_WRAP)
                {
                    penX = x;
                    penY += lineStep;
                }
            }
            else
            {
                byte currentMode = MODE;
                int py = penY;
                int px = penX;
                char ch = c;
                Graphics graphics1 = graphics;

                switch (currentMode)
                {
                    case 0:
                        graphics1.drawChar(ch, px, py, 36);
                        break;

                    case 1:
                        GLYPH_FONT.drawChar(graphics1, ch, px, py, 36);
                        break;

                    case 2:
                        int index;

                        // In mode 2, only characters in CHARSET draw, each raised by the frame
                        // height; the others draw nothing and take no width.
                        if ((index = CHARSET.indexOf(ch)) != -1)
                        {
                            py -= NUM_BASELINE;
                            NUMBERS.drawCell(graphics1, 0, index, px, py, 0);
                        }

                        break;
                }

                // Advances by the same widths that measure sums.
                penX += charWidth(c, MODE);
            }
        }
    }

    // Pushing the colour on top of the stack again pops it
    public static void pushColor(Graphics graphics, int nColour)
    {
        // -1, the no-colour value of colorOf, changes nothing.
        if (nColour == -1)
        {
            return;
        }

        // The first push saves the current colour beneath the new one.
        if (PAINT_STACK.size() == 0)
        {
            PAINT_STACK.addElement(new Integer(graphics.getColor()));
            PAINT_STACK.addElement(new Integer(nColour));
        }
        else
        {
            int lastColor;

            if ((lastColor = ((Integer)PAINT_STACK.lastElement()).intValue()) != nColour)
            {
                PAINT_STACK.addElement(new Integer(nColour));
            }
            else
            {
                PAINT_STACK.removeElementAt(PAINT_STACK.size() - 1);
            }
        }

        // Example: with white current, pushing red gives [white, red]; pushing red again pops to
        // [white]; pushing white then empties the stack, and the fallback 0xF6E1A9 is set.
        graphics.setColor(PAINT_STACK.size() == 0 ? 0xF6E1A9 : ((Integer)PAINT_STACK.lastElement()).intValue());
    }

    /**
     * Sums widths the way drawRun advances: icons by iconWidth, while '^' codes take no width but
     * may switch mode for later characters. MODE is restored at the end, so measuring leaves it
     * unchanged.
     */
    public static int measure(String text)
    {
        if (text == null)
        {
            return 0;
        }

        char[] text2 = text.toCharArray();
        int width = 0;
        int end = text2.length;
        byte savedMode = MODE;

        for (int i = 0; i < end; ++i)
        {
            char c = text2[i];
            int code = TextRenderer.escapeIndex(text2, i);

            if (TextRenderer.isMarker(c))
            {
                if (i + 1 >= end)
                {
                    break;
                }

                char next;
                MODE = TextRenderer.modeOf(next = text2[i + 1]) == -1 ? MODE : TextRenderer.modeOf(next);
                i++;
            }
            else if (code >= 0)
            {
                i++;

                try
                {
                    width += GameScreen2.dataBuffer.iconWidth(code);
                }
                catch (Exception e0)
                {
                }
            }
            else
            {
                char ch = c;
                width += charWidth(c, MODE);
            }
        }

        MODE = savedMode;
        return width;
    }

    public static int charWidth(char c, byte mode)
    {
        int width = 0;

        switch (mode)
        {
            case 0:
                width = ACTIVE_FONT.charWidth(c);
                break;

            case 1:
                int width2 = 0;

                if (GLYPH_FONT == null)
                {
                    width = 0;
                }
                else
                {
                    // In mode 1, ASCII and full-width digits take half of glyphSize, other
                    // characters below 913 take half and the rest take full; with glyphSize 16,
                    // 'A' and '5' both take 8. A positive offset from GameScreen2.font replaces
                    // this with its advance at offset / rowBytes.
                    width = ((c < '0' || c > '9') && (c < '０' || c > '９')) ? ((c < 913) ? (GLYPH_FONT.glyphSize >> 1) : GLYPH_FONT.glyphSize) : (GLYPH_FONT.glyphSize >> 1);
                }

                if (GameScreen2.font.advances != null && (width2 = GameScreen2.font.charOffset(c)) > 0)
                {
                    width = GameScreen2.font.advances[width2 / GameScreen2.font.rowBytes];
                }
                break;

            case 2:
                int indexOf = CHARSET.indexOf(c);
                width = 0;

                if (indexOf != -1)
                {
                    width = NUMBERS == null ? 0 : NUMBERS.frameWidth(indexOf);
                }
        }

        // Newlines take no width in any mode.
        if (c == '\n')
        {
            width = 0;
        }

        return width;
    }

    /**
     * Returns a line height, not a width: the current mode's height, raised to the height of each
     * mode that a '^x', '^t' or '^s' code selects. A code whose first occurrence is the last two
     * characters is ignored. Example: in mode 0 with a font height of 12, "^tHi" gives 19.
     */
    public static int measureWithMarkers(String text)
    {
        if (text == null)
        {
            return 0;
        }

        int height = heightFor(MODE);
        int test;

        if ((test = text.indexOf("^x")) != -1 && test != text.length() - "^x".length())
        {
            height = height < NORMAL_H ? NORMAL_H : height;
        }

        if ((test = text.indexOf("^t")) != -1 && test != text.length() - "^t".length())
        {
            height = height < tallHeight ? tallHeight : height;
        }

        if ((test = text.indexOf("^s")) != -1 && test != text.length() - "^s".length())
        {
            height = height < NUM_BASELINE ? NUM_BASELINE : height;
        }

        return height;
    }

    public static int heightFor(byte mode)
    {
        int height = 0;

        switch (mode)
        {
            case 0:
                height = NORMAL_H;
                break;

            case 1:
                height = tallHeight;
                break;

            case 2:
                height = NUM_BASELINE;
        }

        return height;
    }

    /**
     * Returns the height of frame 0 of sprite 3.
     */
    public static int getSpacing(int spare)
    {
        return ImageCache.getSprite(3).frameHeight(0);
    }

    public static byte getMode()
    {
        return MODE;
    }

    /**
     * Returns false and keeps the mode for values outside 0 to 2.
     */
    public static boolean setMode(byte nMode)
    {
        if (nMode >= 0 && nMode < 3)
        {
            MODE = nMode;
            return true;
        }

        return false;
    }

    /**
     * The id picks both the sprite and the charset, then mode switches to 2 with the new frame
     * height.
     */
    public static void setCharset(int id)
    {
        NUMBERS = ImageCache.getSprite(id);
        loadCharset(id);
        NUM_BASELINE = NUMBERS == null ? 0 : NUMBERS.frameHeight(0);
        MODE = 2;
    }

    /**
     * Sets the draw colour, stores the spacing argument as outlineColor along with the style, and
     * switches to mode 1; without a glyph font nothing changes, mode included.
     */
    public static void setGlyphColor(Graphics graphics, int color, int spacing, int style)
    {
        if (GLYPH_FONT == null)
        {
            return;
        }

        graphics.setColor(color);
        GLYPH_FONT.outlineColor = spacing;
        GLYPH_FONT.style = (byte)style;
        MODE = 1;
    }

    public static void setStyle(Graphics graphics, int color, int spacing, int style) { setGlyphColor(graphics, color, spacing, style); }

    public static void setColors(Graphics graphics, int color, int spacing, int style) { setGlyphColor(graphics, color, spacing, style); }

    public static void setSpriteFrame(int frame)
    {
        if (NUMBERS == null)
        {
            return;
        }

        NUMBERS.setFrame(frame);
    }

    // first name of measure, kept for the call lines written with it
    public static int stringWidth(String text) { return measure(text); }
}
