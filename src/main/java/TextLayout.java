/*
 * Splits marked-up text into lines that fit a pixel width and draws them. computeLines scans the
 * string once, following the mode and color switches set by marker characters, measuring glyphs
 * through TextRenderer and icons through GameCanvas.dataBuffer, and packs every line into one flat
 * int array. drawLines replays that array over the same string, restoring the mode and color in
 * effect before its first requested line; the other methods only forward to these two.
 */
import javax.microedition.lcdui.Graphics;

final class TextLayout {

    /**
     * Splits the text into lines no wider than maxWidth.
     *
     * @return the line count, the total height and the initial font mode, followed by five values per line:
     *         start index, end index, font mode, color and line height
     */
    public static int[] computeLines(String s, int maxWidth) {
        // Null text gives null; empty text gives a count of 1 and one all-zero line entry.
        if (s == null)
            return null;
        int[] currentLines = new int[512];
        int line = 0;

        byte currentMode = TextRenderer.getMode();
        // -1 means no color override is active.
        int currentColor = -1;

        int textLen = s.length();
        byte fontMode = TextRenderer.getMode();
        // A leading marker followed by a mode flag sets the mode reported in slot 2 of the result.
        if (textLen > 2 && TextRenderer.isMarker(s.charAt(0))) {
            fontMode = (TextRenderer.modeOf(s.charAt(1)) == -1) ? fontMode : TextRenderer.modeOf(s.charAt(1));
        }
        int segmentPixelWidth = 0;
        int totalHeight = 0;
        int lineStart = 0;
        int yinc = 0;
        int segmentMaxHeight = 0;
        for (int i = 0; i < textLen; i++) {
            char c = s.charAt(i);
            // The flag after a marker may switch the mode, and a color flag toggles, so repeating
            // the active color clears the override.
            if (TextRenderer.isMarker(c)) {
                if (i + 1 > textLen - 1) {
                    break;
                }
                char prevFlag = s.charAt(i + 1);
                currentMode = TextRenderer.modeOf(prevFlag) == -1 ? currentMode : TextRenderer.modeOf(prevFlag);
                if (TextRenderer.colorOf(prevFlag) != -1) {
                    if (currentColor == TextRenderer.colorOf(prevFlag)) {
                        currentColor = -1;
                    } else {
                        currentColor = TextRenderer.colorOf(prevFlag);
                    }
                }
                if ((++i) != textLen - 1) {
                    continue;
                }
            }
            // Folds in the previous character's height before yinc changes, so a line's height
            // covers the characters measured before the one that breaks it.
            segmentMaxHeight = yinc > segmentMaxHeight ? yinc : segmentMaxHeight;

            int charWidth = TextRenderer.charWidth(c, currentMode);
            yinc = TextRenderer.heightFor(currentMode);
            int escapeCode;
            // An icon sequence spans two characters, so i skips one and the icon's width replaces
            // the glyph width, or 0 if the lookup throws.
            boolean foundEscapeChar = ((escapeCode = TextRenderer.escapeIndex(s.toCharArray(), i)) >= 0);
            if (foundEscapeChar) {
                i++;
                try {
                    charWidth = GameCanvas.dataBuffer.iconWidth(escapeCode);
                } catch (Exception e) {
                    charWidth = 0;
                }
            }
            segmentPixelWidth += charWidth;
            int extraLength = 0;
            // A real newline, or a backslash followed by n or r, forces a break; extraLength lets
            // the scan step over the two-character form.
            boolean isChar = (c == '\n') || (c == '\r');
            if (c == '\\') {
                if (i + 1 > textLen - 1) {
                    break;
                }
                c = s.charAt(i + 1);
                if ((c == 'n') || (c == 'r')) {
                    extraLength = 1;
                    isChar = true;
                }
            }

            boolean isOverWidth = (segmentPixelWidth > maxWidth);
            boolean atEnd = (i == textLen - 1);
            if (isChar || isOverWidth || atEnd) {
                // End indexes are inclusive and leave out the breaking character, and one more
                // when an icon took two characters.
                int tempWidth2 = i - 1;
                if (foundEscapeChar && (!atEnd)) {
                    tempWidth2--;
                }
                // Grows the buffer by 50 once fewer than ten slots remain past this line's offset,
                // so the five writes below stay in bounds.
                if (line * 5 > currentLines.length - 10) {
                    int[] temp = new int[currentLines.length];
                    System.arraycopy(currentLines, 0, temp, 0, currentLines.length);
                    currentLines = new int[temp.length + 50];
                    System.arraycopy(temp, 0, currentLines, 0, temp.length);
                }
                currentLines[line * 5] = lineStart;
                currentLines[line * 5 + 1] = tempWidth2;
                currentLines[line * 5 + 2] = currentMode;
                currentLines[line * 5 + 3] = currentColor;
                currentLines[line * 5 + 4] = segmentMaxHeight;
                totalHeight += segmentMaxHeight;
                segmentPixelWidth = 0;
                segmentMaxHeight = 0;

                if (extraLength == 1) {
                    i += 2;
                }
                lineStart = i;
                if (foundEscapeChar) {
                    lineStart = i - 1;
                }
                // The last character is included and line is not advanced, which is why the result
                // count is line + 1.
                if (atEnd) {
                    currentLines[line * 5 + 1]++;
                    break;
                } else if (isOverWidth) {
                    // move the break back to just after the last space, comma or dot of this line
                    int offset = i;
                    // Backs up to the nearest space, comma or dot, no further than the previous
                    // line's end index: "ab cd" overflowing at i = 4 ends this line at the space
                    // at 2 and starts the next at 3; if none is found the cut stays at i.
                    boolean dirtyHack = true;
                    int v1 = i;
                    do {
                        int sd = --offset;
                        if (sd <= ((line == 0) ? 0 : currentLines[(line - 1) * 5 + 1])) {
                            dirtyHack = false;
                            break;
                        }
                        c = s.charAt(offset);
                    } while (!((c == ' ') || (c == ',') || (c == '.')));
                    if (dirtyHack) {
                        i = offset + 1;
                    } else {
                        i = v1;
                    }
                    lineStart = i;
                    currentLines[line * 5 + 1] = i - 1;
                    line++;
                }
                // The 512-line cap is checked only on breaks that were not newlines.
                if (isChar) {
                    line++;
                } else if (line >= 512) {
                    break;
                }
            }
        }
        int[] justData = new int[(1 + line) * 5 + 3];
        justData[0] = line + 1;
        justData[1] = totalHeight;
        justData[2] = fontMode;
        System.arraycopy(currentLines, 0, justData, 3, justData.length - 3);
        return justData;
    }

    public static int[] wrap(String s, int maxWidth) { return computeLines(s, maxWidth); }

    public static void drawWrapped(Graphics graphics, String s, int[] lines, int x, int y, int from, int lineCount, int anchor, boolean flag) { drawLines(graphics, s, lines, x, y, from, lineCount, anchor, flag); }

    public static void draw(Graphics graphics, String s, int[] lines, int x, int y, int from, int lineCount, int anchor, boolean flag) { drawLines(graphics, s, lines, x, y, from, lineCount, anchor, flag); }

    /**
     * Forwards everything except flag.
     */
    public static void drawLines(Graphics graphics, String s, int[] linesData, int x, int y, int from, int lineCount,
                                 int anchor, boolean flag) {
        drawLines(graphics, s, linesData, x, y, from, lineCount, anchor);
    }

    public static void drawLines(Graphics graphics, String s, int[] lines, int x, int y, int from, int lineCount, int anchor) {
        if (s == null || s.equals("")) {
            return;
        }
        if (lines == null) {
            return;
        }
        final int numLines = lines[0];
        // -1 asks for every line; to2 clamps the range to the lines actually computed.
        if (lineCount == -1) {
            lineCount = numLines + 1;
        }
        int x1 = x, y1 = y;
        int from2 = from;
        int to2 = ((from + lineCount) >= numLines) ? numLines : from + lineCount;

        int currentColor = graphics.getColor();
        int currentMode = (int) lines[2];
        // Each entry stores the color and mode in effect at its end, so drawing from a later line
        // resumes from the entry before it.
        int startingColour = (from2 == 0) ? currentColor : lines[3 + (from2 - 1) * 5 + 3];

        int topRight = lines[3 + (to2 - 1) * 5 + 3];
        TextRenderer.PAINT_STACK.removeAllElements();
        TextRenderer.pushColor(graphics, startingColour);
        TextRenderer.setMode((byte) ((from == 0) ? currentMode : lines[3 + (from - 1) * 5 + 2]));
        // Wrapping is off while drawing so each precomputed line is drawn exactly as cut.
        TextRenderer.ALLOW_WRAP = false;
        for (int i = from2; i < to2; i++) {
            // The inclusive end index needs + 1; each line then moves y down by its own height and
            // applies its ending mode for the next line.
            TextRenderer.drawAligned(graphics, s.length() == 0 ? "" : s.substring(lines[3 + (i * 5)], lines[3 + (i * 5 + 1)] + 1), x1, y1, anchor);
            y1 += lines[3 + (i * 5 + 4)];
            TextRenderer.setMode((byte) lines[3 + (i * 5 + 2)]);
        }
        TextRenderer.ALLOW_WRAP = true;
        // Pushes the last drawn line's color, then clears the stack and leaves one fixed color on
        // it.
        TextRenderer.pushColor(graphics, topRight);
        TextRenderer.PAINT_STACK.removeAllElements();
        TextRenderer.pushColor(graphics, 16179625);
    }

}
