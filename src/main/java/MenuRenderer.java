import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static. The static block near the end creates `marqueeStates`, which
 * `drawFittedText` needs before it can scroll any text.
 */
public final class MenuRenderer {
    private static boolean loaded = false;
    private static long lastTickTime = 0;
    /**
     * Vertical scroll position in pixels, shared by `drawScrollingText` and `drawWrappedLines`;
     * the text is drawn `scrollOffset` pixels higher than its box. `resetScroll` sets it to -30,
     * so the text starts 30 px below the box top and climbs 2 px per step.
     */
    static int scrollOffset;
    /**
     * `drawScrollingText` only advances `scrollOffset` while this is false, and sets it true after
     * each step, so something outside these methods must clear it before the next step happens.
     */
    public static boolean scrollActive;
    /**
     * Output buffer reused by every `wrapText` call. Slot 0 holds the line count, then each line
     * takes a pair (character count, pixel width) at slots 2i+1 and 2i+2. With 255 ints it holds
     * at most 127 lines, and callers get this same array back, so a later call overwrites earlier
     * results.
     */
    private static int[] lineBuffer = new int[255];
    /**
     * Horizontal marquee position shared by `drawTickerLabel` and `drawMarqueeText`; running both
     * in one frame moves the same offset twice.
     */
    static int marqueeOffset;
    private static int tickStep = 1;
    /**
     * Bob offset for `drawTypewriterText`: it rises by `tickStep` (1) per call while below
     * `tickLimit` (20) and then drops back to 0, giving a 21-call cycle of values 0 to 20.
     */
    public static int tickCounter;
    private static int tickLimit = 20;
    public static final int[] DEFAULT_SPACING;
    public static String lastText;
    /**
     * Read by `drawIconSlot` through `labels.length`, so it must be assigned before that method
     * runs.
     */
    public static String[] labels;
    /**
     * Number of characters `typeText` currently shows; it grows by one per call and returns to 0
     * when the whole text has been shown.
     */
    static int typedChars;
    /**
     * Per-text scroll state for `drawFittedText`, keyed by text + "c" + x + "c" + y, with values
     * stored as "offset c direction" strings.
     */
    public static Hashtable marqueeStates;

    /**
     * Sets the tiled pattern to colour 128 << 24 and tiles it over the rectangle.
     */
    public static void fillDimRect(Graphics g, int x, int y, int w, int h, int alpha) {
        int color = 128 << 24;
        GameCanvas.fillPattern(color);
        GameCanvas.fillTiled(g, x, y, w, h);
    }

    /**
     * Forwards to `drawMessageScreen` with the background on and the plain (non-shadowed) title
     * style.
     */
    public static void drawMessageBox(Graphics g, boolean fullScreen, int selection, int state, String title) {
        drawMessageScreen(g, true, selection, state, title, false);
    }

    /**
     * Builds a full message screen in this order: background sprite 13 (or a solid fill if that
     * sprite is not loaded), a tiled darkening pattern over it, a class portrait in menu mode 5,
     * frame 0 of the current frame set, the title, and finally the soft keys. Because each layer
     * is drawn over the previous one, the order sets what ends up visible.
     */
    public static void drawMessageScreen(Graphics g, boolean drawBg, int selection, int state, String title, boolean useBigFont) {
        Sprite bg;
        if (drawBg) {
            if (ImageCache.getSprite(13) == null) {
                g.setColor(2099456);
                g.fillRect(0, 0, 640, 360);
            } else {
                ImageCache.getSprite(13).draw(g, 0, 0, 0, 0);
            }
            GameCanvas.fillPattern(-939524096);
            GameCanvas.fillTiled(g, 0, 0, 640, 360);
        }
        // The portrait index is 277 + `selectedClass` + 3 * `appearance`; for example, class 1
        // with appearance 2 gives sprite 284. If that sprite is missing, the portrait is skipped.
        if (GameMenu.getMode() == 5 && (bg = ImageCache.getSprite(277 + GameMenu.selectedClass + 3 * GameMenu.appearance)) != null) {
            bg.draw(0, 0, 0, 0);
        }
        GameScreen2.currentFrame.draw(g, 0, 0, 0, 0);
        if (drawBg) {
            // `useBigFont` selects the shadowed title of `drawTextShadowed`; otherwise the title
            // is drawn twice one pixel apart at x 319 and 320, which thickens its strokes.
            if (useBigFont) {
                drawTextShadowed(g, title, 320, 7, -5041, -6924519);
            } else {
                TextRenderer.setGlyphColor(g, -917646, -7822581, 4);
                TextRenderer.drawAligned(g, title, 319, 7, 17);
                TextRenderer.drawAligned(g, title, 320, 7, 17);
            }
        }
        drawSoftKeys(g, selection, state);
    }

    /**
     * Stores the requested key labels in `GameScreen2` before any early return, so the stored
     * values are the caller's even when they are overridden below or nothing is drawn. A value of
     * -1 hides that side's label, and any other value indexes string table 0.
     */
    public static void drawSoftKeys(Graphics g, int leftBtn, int rightBtn) {
        int midBtn = 0;
        GameScreen2.leftSoftKey = leftBtn;
        GameScreen2.rightSoftKey = rightBtn;
        if (GameScreen2.isState(31)) {
            return;
        }
        // In any of the listed states nothing is drawn. In all other states, an active message,
        // then an active level, then a shown popup, in that priority, replaces the caller's
        // labels.
        if (!GameScreen2.isState(31) && !GameScreen2.isState(35) && !GameScreen2.isState(30) && !GameScreen2.isState(7) && !GameScreen2.isState(9) && !GameScreen2.isState(10) && !GameScreen2.isState(23) && !GameScreen2.isState(24) && !GameScreen2.isState(20) && !GameScreen2.isState(29) && !GameScreen2.isState(26) && !GameScreen2.isState(27) && !GameScreen2.isState(72) && !GameScreen2.isState(33) && !GameScreen2.isState(34) && !GameScreen2.isState(36) && !GameScreen2.isState(45) && !GameScreen2.isState(46) && !GameScreen2.isState(68) && !GameScreen2.isState(69) && !GameScreen2.isState(71) && !GameScreen2.isState(74) && !GameScreen2.isState(73) && !GameScreen2.isState(77) && !GameScreen2.isState(17)) {
            if (GameScreen2.hasMessage()) {
                // Message kind 4 hides the left label, while the others show string 2. Kinds 7, 8
                // and 9 show string 39 on the right, and all other kinds hide it.
                leftBtn = GameScreen2.getMessageKind() == 4 ? -1 : 2;
                rightBtn = GameScreen2.getMessageKind() != 7 && GameScreen2.getMessageKind() != 8 && GameScreen2.getMessageKind() != 9 ? -1 : 39;
            } else if (GameScreen2.isLevelActive()) {
                leftBtn = 2;
                rightBtn = 3;
            } else if (GameScreen2.isPopupShown()) {
                // Popup kinds 1 and 3 hide the left label and show string 39 on the right; any
                // other popup kind keeps the caller's labels.
                switch (GameScreen2.getPopupKind()) {
                    case 1:
                        leftBtn = -1;
                        rightBtn = 39;
                        break;
                    case 3:
                        leftBtn = -1;
                        rightBtn = 39;
                }
            }
        } else {
            return;
        }
        TextRenderer.setGlyphColor(g, -5708860, -16037045, 4);

        // Frame 20 is placed in the bottom-left corner, its top at 360 minus its height, and the
        // left label is centred on that frame with anchor 3.
        GameScreen2.currentFrame.draw(g, 20, 0, 360 - GameScreen2.currentFrame.getHeight(20), 16);
        if (leftBtn != -1) {
            TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, leftBtn), GameScreen2.currentFrame.getWidth(20) / 2, 360 - GameScreen2.currentFrame.getHeight(20) / 2, 3);
        }

        // The same frame is drawn at the right edge (x 640) with flag 1, and the right label is
        // centred on it, measured back from the right edge.
        GameScreen2.currentFrame.draw(g, 20, 640, 360 - GameScreen2.currentFrame.getHeight(20), 1);

        if (rightBtn != -1) {
            TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, rightBtn), 640 - GameScreen2.currentFrame.getWidth(20) / 2, 360 - GameScreen2.currentFrame.getHeight(20) / 2, 3);
        }

    }

    public static void resetScroll() {
        scrollOffset = -30;
    }

    /**
     * Clips drawing to the part of the text box that also lies inside the current clip. When there
     * are more lines than `visibleLines`, it scrolls the text upward by `scrollOffset` and
     * restores the caller's clip at the end. The `lines` array uses the `wrapText` layout, with
     * the line count in slot 0.
     */
    public static void drawScrollingText(Graphics g, String text, int[] lines, int x, int y, int width, int height, int color, int visibleLines, int anchor, boolean drawBg) {
        boolean needHeight = false;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // `intersectBounds` works on corner pairs {x1, y1, x2, y2}, and the result is converted
        // back to a width and height for `setClip`.
        int[] rect = GameCanvas.intersectBounds(new int[]{x, y, x + width, y + height}, new int[]{clipX, clipY, clipX + clipW, clipY + clipH});
        if (rect[2] > rect[0] && rect[3] > rect[1]) {
            g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        } else {
            // An empty intersection gets a zero-sized clip, so nothing is drawn while the rest of
            // the method still runs.
            g.setClip(0, 0, 0, 0);
        }
        if (lines[0] > visibleLines) {
            if (!scrollActive) {
                // The step rate is 2 px, and the wrap point is the top of the last line at a fixed
                // 14 px per line. For example, with 5 lines the offset wraps once it reaches 56
                // and restarts at -height, so the text re-enters from below the box.
                if (scrollOffset >= (lines[0] - 1) * 14) {
                    scrollOffset = -height;
                } else {
                    scrollOffset += 2;
                }
                scrollActive = true;
            }
            y -= scrollOffset;
        }
        TextLayout.drawLines(g, text, lines, x, y, 0, -1, anchor, needHeight);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Scrolls and draws already-wrapped lines with `smallFont`. Unlike `drawScrollingText`, it
     * advances `scrollOffset` on every call with no `scrollActive` gate. It ends with a
     * full-screen clip rather than the caller's clip.
     */
    public static void drawWrappedLines(Graphics g, String text, int[] lines, int x, int y, int width, int height, int visibleLines, int lineHeight) {
        int offset = 0;
        g.setClip(x - 1, y - 1, width + 2, height + 2);
        if (lines[0] > visibleLines) {

            // The wrap point uses the actual `smallFont` line height: the offset restarts at
            // -height once the last line's top has scrolled past the box top.
            if (scrollOffset >= (lines[0] - 1) * GameScreen2.smallFont.getHeight()) {
                scrollOffset = -height;
            } else {
                scrollOffset += 2;
            }
            y -= scrollOffset;
        }
        g.setFont(GameScreen2.smallFont);
        for (int i = 0; i < lines[0]; ++i) {
            // Only the character counts (odd slots) are read. Each line starts where the previous
            // one ended, so the counts must add up along the text, as `wrapText` produces them.
            g.drawSubstring(text, offset, lines[(i << 1) + 1], x, y + i * GameScreen2.smallFont.getHeight(), 0);
            offset += lines[(i << 1) + 1];
        }
        g.setClip(0, 0, 640, 360);
    }

    /**
     * Greedy per-character wrap: widths are summed one character at a time, and when the next
     * character would push the line past `maxWidth`, the line is closed before that character and
     * the character is measured again as the first of a new line. Breaks can fall inside words.
     * For example, with 6 px characters and `maxWidth` 20, characters 0 to 2 make 18 px, character
     * 3 would make 24, so line one records (3, 18) and the scan restarts at index 3.
     */
    public static int[] wrapText(String text, int maxWidth) {
        int textLength = text.length();
        int lineCount = 0;
        int currentWidth = 0;
        int wrapCount = 0;
        int startIndex = 0;
        int bufferIndex = 1;
        int i = 0;
        while (i < textLength) {
            int charWidth = GameScreen2.smallFont.substringWidth(text, i, 1);
            int previousWidth = currentWidth;
            currentWidth += charWidth;
            if (currentWidth > maxWidth) {
                lineBuffer[bufferIndex++] = i - startIndex;
                lineBuffer[bufferIndex++] = previousWidth;
                currentWidth = 0;
                startIndex = i;
                // Stepping back one index makes the following `++i` revisit the character that did
                // not fit, now counted from `currentWidth` 0.
                --i;
                ++lineCount;
            }
            ++i;
        }
        // With no earlier break, `startIndex` is still 0, so both branches record the rest of the
        // text; empty text records nothing and returns a count of 0.
        if (currentWidth != 0) {
            if (lineCount > 0) {
                lineBuffer[bufferIndex++] = textLength - startIndex;
                lineBuffer[bufferIndex++] = currentWidth;
            } else {
                lineBuffer[bufferIndex++] = textLength;
                lineBuffer[bufferIndex++] = currentWidth;
            }
        }
        // `bufferIndex` is 1 plus two slots per line, so shifting right by one gives the line
        // count; for example, 3 lines leave `bufferIndex` at 7, and 7 >> 1 is 3.
        lineBuffer[0] = bufferIndex >> 1;
        return lineBuffer;
    }

    /**
     * A label that fits is drawn centred; a wider one scrolls left 2 px per call. The clip is
     * enlarged by 3 px above and below so glyphs that reach outside the box are not cut, and it is
     * reset to full screen at the end.
     */
    public static void drawTickerLabel(Graphics g, String text, int textWidth, int x, int y, int width, int height) {
        g.setClip(x - 1, y - 3, width + 2, height + 6);
        int anchor;
        int drawX;
        if (textWidth <= width) {
            anchor = 17;
            drawX = x + (width >> 1);
        } else {
            anchor = 16;
            // Once the text has moved fully past the left edge (offset at or below -`textWidth`),
            // it restarts at the right edge of the box (offset = `width`).
            if (marqueeOffset <= -textWidth) {
                marqueeOffset = width;
            } else {
                marqueeOffset -= 2;
            }
            drawX = x + marqueeOffset;
        }
        TextRenderer.drawAligned(g, text, drawX, y, anchor);
        g.setClip(0, 0, 640, 360);
    }

    /**
     * Scrolls over-wide text left by `speed` px per call and draws it in the current `Graphics`
     * colour through `Utils.drawColoredText`, restoring the caller's clip afterwards. For example,
     * with `textWidth` 150, `width` 100 and `speed` 3, the offset runs 100, 97, and so on down to
     * -150, then jumps back to 100.
     */
    public static void drawMarqueeText(Graphics g, String text, int textWidth, int x, int y, int width, int height, int speed) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // The clip height starts at a fixed 35 px and is then trimmed so the clip never extends
        // above or below the caller's clip.
        int[] clip = {x - 1, y - 1, width + 2, 35};
        if (y < oldClipY) {
            clip[1] = oldClipY;
        }
        if ((clip[1] + clip[3]) > (oldClipY + oldClipH)) {
            clip[3] = (oldClipY + oldClipH - clip[1]);
        }
        g.setClip((clip[0] - 1), clip[1] - 1, clip[2] + 2, clip[3] + 2);
        if (textWidth > width) {
            if (marqueeOffset <= -textWidth) {
                marqueeOffset = width;
            } else {
                marqueeOffset -= speed;
            }
            x += marqueeOffset;
        }
        Utils.drawColoredText(g, g.getColor(), text, x, y, 20);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawOptionList(Graphics g, String[] options, int x, int y, int width, int rowHeight, boolean isSelected) {
        drawScrollableList(g, options, x, y, width, rowHeight, false, false, GameScreen2.selectedItem);
    }

    /**
     * Shows three 30 px rows from `options` with a scroll window chosen to keep `selected`
     * visible. Rows can carry an extra mark, and the selected row gets the selection box and
     * scrolling text.
     */
    public static void drawScrollableList(Graphics g, String[] options, int x, int y, int width, int rowHeight, boolean showMarks, boolean keepLastItem, int selected) {
        if (options == null) {
            return;
        }
        g.setClip(0, 0, 640, 360);
        if (!keepLastItem) {
            // Unless `keepLastItem` is set, this writes secondary string 262 into the caller's
            // array as its last entry, and the change stays in the caller's array.
            options[options.length - 1] = GameScreen2.getSecondaryString(262);
        }
        int listWidth = width;
        int barWidth;
        int listX;
        // Touch layouts give the scroll bar no width, so the list keeps its full width even when a
        // bar is drawn.
        if (Buttons.isTouchLayout()) {
            barWidth = 0;
            listX = x;
        } else {
            barWidth = 11;
            listX = x;
        }
        // A bar is drawn beside the list whenever there are more than three options or
        // `keepLastItem` is set, and the list narrows by the bar's width.
        if (keepLastItem || options.length > 3) {
            listWidth -= barWidth;
            drawScrollBar(g, listX + listWidth, y + 2, barWidth, rowHeight * 3, selected, 3, options.length);
        }
        int startIdx;
        // Chooses the first visible index. Selections 0 and 1 show the top, selections within the
        // last three show the last three, and any other selection sits in the middle row. For
        // example, with 10 options, `selected` 5 shows 4 to 6, 9 shows 7 to 9, and 1 shows 0 to 2.
        if (selected - 2 < 0) {
            startIdx = 0;
        } else if (selected > options.length - 3) {
            startIdx = options.length - 3;
        } else {
            boolean scrolling = GameScreen2.isScrolling;
            startIdx = selected - 1;
        }
        for (int order = 0; order < 3; ++order, ++startIdx) {
            if (startIdx == selected) {
                drawSelectionBox(g, listX, y + order * 30 + 2, listWidth, rowHeight);
            }
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            String extra;
            // Marks apply only when `showMarks` is set and the row's column value lies strictly
            // between 0 and 3000. Bit 0x40 of the item id picks secondary string 1291 or 1292 as
            // the suffix.
            if (showMarks && GameScreen2.columnValues[startIdx] > 0 && GameScreen2.columnValues[startIdx] < 3000) {
                extra = ((GameScreen2.menuItemIds[startIdx] & 0x40) == 64) ? GameScreen2.getSecondaryString(1291) : GameScreen2.getSecondaryString(1292);
                int framex;
                // The mask keeps bit 0x40, so any id with that bit set falls into the default case
                // (frame 36 with transform 1). Ids 0 to 2 pick frame 37 or 36 with transform 0 or
                // 1 as listed.
                switch (GameScreen2.menuItemIds[startIdx] & 0x7F) {
                    case 0:
                        GameScreen2.currentFrame.setTransform(0);
                        framex = 37;
                        break;
                    case 1:
                        GameScreen2.currentFrame.setTransform(0);
                        framex = 36;
                        break;
                    case 2:
                        GameScreen2.currentFrame.setTransform(1);
                        framex = 37;
                        break;
                    case 4:
                        GameScreen2.currentFrame.setTransform(1);
                        framex = 36;
                        break;
                    default:
                        GameScreen2.currentFrame.setTransform(1);
                        framex = 36;
                        break;
                }
                GameScreen2.currentFrame.draw(g, framex, -10, y + order * 30 + 7, 0);
                // The transform is put back to 0 so later draws of `currentFrame` are not
                // affected.
                GameScreen2.currentFrame.setTransform(0);
            } else {
                extra = "";
            }
            // The range check lets the window run past either end of the array; such rows get only
            // the suffix.
            if (startIdx >= 0 && startIdx < options.length && options[startIdx] != null) {
                extra = options[startIdx] + extra;
            }
            // The selected row gets a narrower width (`width` - 10 against - 6) and the italic
            // flag, which makes `drawFittedText` scroll over-long text instead of cutting it with
            // "..".
            if (selected == startIdx) {
                drawFittedText(g, extra, listX, y + order * 30 + 7, width - 10, 25, 2, (byte) 1, true, 0);
            } else {
                drawFittedText(g, extra, listX, y + order * 30 + 7, width - 6, 25, 2, (byte) 1, false, 0);
            }
            // This runs once per visible row, three times per call, with the same arguments each
            // time.
            GameScreen2.paintTimerHint(g, x, y, rowHeight, listWidth, options.length);
        }
    }

    /**
     * Forwards to `drawTypewriterText` with anchor 3 and the mode-2 rendering.
     */
    public static void drawBoxText(Graphics g, String line, int x, int y, int lineH, int sp) {
        drawTypewriterText(g, line, x, y, lineH, 3, true);
    }

    /**
     * Draws the line lifted by `tickCounter` px and then advances the bob cycle, so the text moves
     * up by 1 px per call for 20 calls and then snaps back. `lineH` selects a variant: 0 adds
     * string (1, 1205) to the left, 0 and 5 force anchor 4, and 4 switches to charset 4. The
     * charset stays set after return, while the mode is reset to 1.
     */
    public static void drawTypewriterText(Graphics g, String line, int x, int y, int lineH, int anchor, boolean isChallenge) {
        int yOffset = 0;
        TextRenderer.setCharset(3);
        if (lineH == 0) {
            anchor = 4;
            g.setColor(2099456);
            TextRenderer.setMode((byte) 1);
            TextRenderer.setGlyphColor(g, -5041, -6924519, 4);
            // The prefix is right-aligned to end 5 px left of x and sits 2 px higher than the
            // line, bobbing with it.
            TextRenderer.drawAligned(g, GameScreen2.getStringEntry(1, 1205), x - TextRenderer.measure(GameScreen2.getStringEntry(1, 1205)) - 5, y - tickCounter - 2, 0);
        } else if (lineH == 5) {
            anchor = 4;
        } else if (lineH == 4) {
            TextRenderer.setCharset(4);
        }
        if (isChallenge) {
            TextRenderer.setMode((byte) 2);
            TextRenderer.drawAligned(g, line, x, y - tickCounter, anchor);
        } else {
            TextRenderer.setMode((byte) 1);
            TextRenderer.drawAligned(g, line, x, y - tickCounter, anchor);
        }
        TextRenderer.setMode((byte)1);
        if (tickCounter < tickLimit) {
            tickCounter += tickStep;
        } else {
            tickCounter = 0;
        }
    }

    /**
     * Draws a rectangle in colour `n6` between two rings in colour 65793, one pixel outside and
     * one pixel inside. Then, for each offset in `markers`, it draws a horizontal divider at `n3`
     * + offset. The height is rounded down to an even number, so 73 becomes 72. `GameCanvas` is
     * pointed at g for the gradients and then back at `canvasGraphics`.
     */
    public static void drawPanelOrFrame(Graphics g, int n2, int n3, int n4, int n5, int n6, int n7, int[] markers) {
        int adjustedHeight = (n5 >> 1) << 1;
        GameCanvas.setGraphics(g);
        g.setColor(n6);
        g.drawRect(n2, n3, n4, adjustedHeight);
        g.setColor(65793);
        g.drawRect(n2 - 1, n3 - 1, n4 + 2, adjustedHeight + 2);
        g.drawRect(n2 + 1, n3 + 1, n4 - 2, adjustedHeight - 2);
        if (markers != null) {
            for (int i = 0; i < markers.length; ++i) {
                int startX = n2 + 1;
                int startY = n3 + markers[i];
                int halfWidth = n4 - 4 >> 1;
                GameCanvas.drawGradientRect(startX, startY, halfWidth, 0, n6, n7, 8);
                GameCanvas.drawGradientRect(startX + (n4 - 4 >> 1), n3 + markers[i], halfWidth + 3, 0, n6, n7, 4);
                g.setColor(65793);
                g.drawLine(startX, n3 + markers[i] - 1, startX + n4 - 4 + 1, n3 + markers[i] - 1);
                g.drawLine(startX, n3 + markers[i] + 1, startX + n4 - 4 + 1, n3 + markers[i] + 1);
            }
        }
        GameCanvas.setGraphics(GameScreen2.canvasGraphics);
    }

    /**
     * Looks up each row in string table `table`. With `numbered`, rows are prefixed 1., 2., and so
     * on, except the last, which gets "0."; for example, three values become "1.", "2." and "0.".
     * The panel is always requested at width 180, which `drawMenu` raises to 300.
     */
    public static void drawChoiceList(Graphics g, int table, int[] values, int width, int selectedIndex, boolean highlight,
                                        boolean italic, boolean numbered) {
        int len = values.length;
        String[] rows = new String[len];
        for (int i = 0; i < len; ++i) {
            rows[i] = GameScreen2.getStringEntry(table, values[i]);
            if (numbered) {
                rows[i] = (i == len - 1) ? "0." + rows[i] : (i + 1) + "." + rows[i];
            }
        }
        drawMenu(g, rows, 180, selectedIndex, highlight, true);
    }

    /**
     * Centred menu of 28 px rows. The panel height is count * 28 + 4 and its width is at least
     * 300. For example, 4 rows give height 116 at y (360 - 116) >> 1 = 122, and at width 300, x
     * 170. The selection box is 26 px tall at `panelY` + 3 + index * 28, and the bar and area
     * rectangles are reported for hit testing.
     */
    public static void drawMenu(Graphics g, String[] rows, int width, int selectedIndex, boolean highlight, boolean italic) {
        int count = rows.length;
        int panelHeight = count * 28 + 4;
        if (width < 300) {
            width = 300;
        }
        // `>>` binds looser than `-`, so this is (640 - width) >> 1, the horizontal centring
        // offset; the same pattern is used throughout.
        int panelX = 640 - width >> 1;
        int panelY = 360 - panelHeight >> 1;
        drawInfoPanel(g, panelX, panelY, width, panelHeight, false, "", true);
        if (highlight) {
            drawRowSeparators(g, panelX, panelY, width, 28, count);
        }
        int selWidth = width - 4;
        drawSelectionBox(g, 640 - selWidth >> 1, panelY + 3 + selectedIndex * 28, selWidth, 26);
        TextRenderer.setGlyphColor(g, 0, -13870883, -1);
        for (int i = 0; i < count; ++i) {
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            if (selectedIndex == i) {
                // Text is centred on x 320 (align 1), 7 px below each row top, with the whole
                // panel height as the clip height.
                drawFittedText(g, rows[i], 320, panelY + 7 + i * 28, width, panelHeight, 2, (byte) 1, true, 1);
                continue;
            }
            drawFittedText(g, rows[i], 320, panelY + 7 + i * 28, width, panelHeight, 2, (byte) 1, false, 1);
        }
        GameScreen2.setBarRect(640 - selWidth >> 1, panelY + 3, selWidth, panelHeight);
        GameScreen2.setAreaRect(panelX, panelY, width, panelHeight);

    }

    /**
     * Hands its arguments to `drawDialog` by position: `label` becomes the description,
     * `startIndex` the selected index, `itemCount` the panel width, `highlight` the header flag,
     * `value` the title, and `prettyRender` the modal flag, with the background pattern on and
     * rotation, up arrow and down arrow off.
     */
    private static void drawDialogInternal(Graphics g, String label, String[] options, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender, boolean rotateItems) {
        drawDialog(g, label, options, startIndex, itemCount, highlight, value, prettyRender, true, false, false, false);
    }

    /**
     * Sizes a centred dialog from its description and option rows, and draws the frame,
     * description, options and the optional cycling extra row and arrows. It then reports bar,
     * area, scroll and slot data to `GameScreen2` and returns {x, y, width, height} of the panel.
     * Option rows are 40 px tall and aligned to the panel's bottom edge.
     */
    public static int[] drawItemDialog(Graphics g, Unit item, String description, String[] options, int selectedIndex, String[] extraOptions, int extraSelected, int width, boolean hasExtra, String title, boolean isModal, boolean clearBg, boolean rotateItems, boolean upArrow, boolean downArrow) {
        int[] result = new int[4];
        boolean hasDescription = description != null && description.trim() != "";
        int itemCount = options == null ? 0 : options.length;
        boolean hasOptions = options != null && itemCount > 0;
        boolean hasIcon = extraOptions != null && extraOptions.length > 0;
        int totalRows = 0;
        int rowCount = 0;
        if (hasOptions) {
            // Only non-null options count toward `rowCount`, which positions the option block from
            // the bottom; the draw loop below still walks all `itemCount` entries.
            for (int i = 0; i < itemCount; ++i) {
                if (options[i] != null) {
                    rowCount++;
                }
            }
            totalRows = rowCount * 40;
        }
        if (extraOptions != null && extraOptions.length > 0) {
            // An extra-options row replaces the row total with one more row than there are
            // options.
            totalRows = (itemCount + 1) * 40;
        }
        int contentHeight;
        if (hasDescription) {
            // The description height is 5 px plus the line count times (line height + 1). For
            // example, 3 lines with a 16 px line height give 56; adding 2 options (80), a header
            // (40) and 5 gives `contentHeight` 181.
            int descHeight = 5 + TextLayout.computeLines(description, width - 20)[0] * (TextRenderer.measureWithMarkers(description) + 1);
            contentHeight = descHeight + totalRows + (hasExtra ? 1 : 0) * 40 + 5;
        } else {
            // Without a description, three extra 40 px rows are reserved (four with a header); for
            // example, 2 options and no header give 80 + 120 = 200.
            contentHeight = totalRows + (3 + (hasExtra ? 1 : 0)) * 40;
        }
        if (width < 300) {
            width = 300;
        }
        if (contentHeight < 72) {
            contentHeight = 72;
        }
        int panelX = 640 - width >> 1;
        int panelY = 360 - contentHeight >> 1;
        int textWidth = width - 4;
        drawPanelFrame(g, panelX, panelY, width, contentHeight, hasExtra, title, clearBg, (int[]) null, (byte) 1);
        if (hasDescription) {
            TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
            int[] lines = TextLayout.computeLines(description, width - 20);
            // Due to precedence the x is (10 + 640 - `textWidth`) >> 1; for width 300, that is (10
            // + 344) >> 1 = 177. The text moves up 20 px when there is no header and it spans more
            // than one line.
            TextLayout.drawLines(g, description, lines, 10 + (640 - textWidth) >> 1, panelY + 15 + 20 - (!hasExtra && lines[0] > 1 ? 20 : 0), 0, contentHeight, 20);
        }
        if (hasOptions) {
            if (!rotateItems) {
                // Separators are drawn only in the non-rotating layout; the selection box always
                // sits on the row of `selectedIndex`, counted from the top of the option block.
                drawRowSeparators(g, panelX, panelY + contentHeight - rowCount * 40, width, 40, itemCount);
            }
            drawSelectionBox(g, 640 - textWidth >> 1, panelY + contentHeight - rowCount * 40 + selectedIndex * 40, textWidth, 40);
        }
        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        // The non-rotating layout centres each option on x 320 in its row. The rotating layout
        // uses `drawFittedText` from the left margin, raised by half a line so it is vertically
        // centred, with scrolling only on the selected row.
        for (int i2 = 0; i2 < itemCount; ++i2) {
            if (!rotateItems) {
                TextRenderer.drawAligned(g, options[i2], 320, panelY + contentHeight - rowCount * 40 + 20 + i2 * 40, 3);
                continue;
            }
            if (selectedIndex == i2) {
                drawFittedText(g, options[i2], 10 + (640 - textWidth) >> 1, panelY + contentHeight - rowCount * 40 + 20 + i2 * 40 - (TextRenderer.measureWithMarkers(options[i2]) >> 1), width, contentHeight, 2, (byte) 1, true, 0);
                continue;
            }
            drawFittedText(g, options[i2], 10 + (640 - textWidth) >> 1, panelY + contentHeight - rowCount * 40 + 20 + i2 * 40 - (TextRenderer.measureWithMarkers(options[i2]) >> 1), width, contentHeight, 2, (byte) 1, false, 0);
        }
        // The extra row sits one row above the option block; `arrowY` is that row's middle minus
        // 5.
        int arrowY = panelY + contentHeight - (rowCount + 1) * 40 + 20 - 5;
        if (hasIcon) {
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            // Adding the length before the modulo keeps the index non-negative; for example, with
            // 4 entries and entry 0 selected, `prev` is 3 and `next` is 1.
            int prev = (extraSelected - 1 + extraOptions.length) % extraOptions.length;
            int next = (extraSelected + 1 + extraOptions.length) % extraOptions.length;
            TextRenderer.drawAligned(g, extraOptions[extraSelected], 320, arrowY, 3);
            g.setColor(7035466);
            // The neighbours sit on either side of the centred entry, offset from x 320 by half of
            // the previous entry's width plus `tallHeight`; anchors 10 and 6 put their right and
            // left edges at that point.
            TextRenderer.drawAligned(g, extraOptions[prev], 320 - ((TextRenderer.measure(extraOptions[prev]) >> 1) + TextRenderer.tallHeight), arrowY, 10);
            g.setColor(7035466);
            TextRenderer.drawAligned(g, extraOptions[next], 320 + ((TextRenderer.measure(extraOptions[prev]) >> 1) + TextRenderer.tallHeight), arrowY, 6);
            // Both arrow animations are reset just before drawing, at fixed x 140 and 466, with
            // their tops at `arrowY` - 17.
            GameScreen2.leftArrowAnim.reset();
            GameScreen2.leftArrowAnim.draw(g, 140, arrowY - 20 + 3, 0);
            GameScreen2.rightArrowAnim.reset();
            GameScreen2.rightArrowAnim.draw(g, 466, arrowY - 20 + 3, 0);
        }
        // `cancelButton` marks more content above (flag 2, at the block top) or below (flag 0,
        // `itemCount` rows further down), both at x 320 minus 10.
        if (upArrow || downArrow) {
            GameScreen2.cancelButton.reset();
            if (upArrow) {
                GameScreen2.cancelButton.draw(g, 310, panelY + contentHeight - rowCount * 40, 2);
            }
            if (downArrow) {
                GameScreen2.cancelButton.draw(g, 310, panelY + contentHeight - rowCount * 40 + itemCount * 40, 0);
            }
        }
        GameScreen2.setBarRect(640 - textWidth >> 1, panelY + contentHeight - rowCount * 40, textWidth, itemCount * 40);
        GameScreen2.setAreaRect(panelX, panelY, width, contentHeight);
        // The visible and total counts are both `itemCount`, because this dialog shows every
        // option at once; the paged variant passes its page size instead.
        GameScreen2.setScrollOffset(itemCount, itemCount, selectedIndex, 0);
        GameScreen2.setSlotLimits(hasIcon, arrowY - 20 + 3, arrowY - 20 + 3);
        result[0] = panelX;
        result[1] = panelY;
        result[2] = width;
        result[3] = contentHeight;
        return result;
    }

    /**
     * Forwards to `drawItemDialog` with no item and no extra options, so no cycling row is drawn.
     */
    public static void drawDialog(Graphics g, String description, String[] options, int selectedIndex, int width, boolean hasExtra, String title, boolean isModal, boolean clearBg, boolean rotateItems, boolean upArrow, boolean downArrow) {
        drawItemDialog(g, (Unit) null, description, options, selectedIndex, (String[]) null, 0, width, hasExtra, title, isModal, clearBg, rotateItems, upArrow, downArrow);
    }

    /**
     * Goes through `drawDialogInternal`, which gives it that method's positional mapping onto
     * `drawDialog`.
     */
    public static void drawMenu(Graphics g, String label, String[] options, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender) {
        drawDialogInternal(g, label, options, startIndex, itemCount, highlight, value, prettyRender, true);
    }

    /**
     * Forwards with `highlight` and `prettyRender` both set to true, whatever the caller passed.
     */
    public static void drawChoiceDialogNumbers(Graphics g, String label, int[] values, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender) {
        drawChoiceDialogLabels(g, label, values, startIndex, itemCount, true, value, true);
    }

    public static void drawConfirmDialog(Graphics g, String label, int[] values, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender) { drawChoiceDialogNumbers(g, label, values, startIndex, itemCount, highlight, value, prettyRender); }

    /**
     * Turns ids into strings from table 0 and hands them to `drawDialog` with the same positional
     * mapping as `drawDialogInternal`: `startIndex` as the selected index, `itemCount` as the
     * width, and `value` as the title. The local array shadows the static `labels` field.
     */
    public static void drawChoiceDialogLabels(Graphics g, String label, int[] values, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender) {
        int length = values.length;
        String[] labels = new String[length];
        for (int i = 0; i < length; ++i) {
            labels[i] = GameScreen2.getStringEntry(0, values[i]);
        }
        drawDialog(g, label, labels, startIndex, itemCount, highlight, value, prettyRender, true, false, false, false);
    }

    /**
     * Fills the panel either with the tiled darkening pattern (`clearBg`) or with solid colour 0,
     * draws the border through `drawPanelOrFrame` with one colour for both roles, and adds a 32 px
     * header box inset by 1 px when `highlight` is set. The full-screen clip is set first so the
     * frame is never cut by an earlier clip.
     */
    public static void drawPanelFrame(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean clearBg, int[] markers, byte style) {
        if (clearBg) {
            GameCanvas.fillPattern(-939524096);
            GameCanvas.fillTiled(g, x, y, w, h);
        } else {
            g.setColor(0);
            g.fillRect(x, y, w, h);
        }
        g.setClip(0, 0, 640, 360);
        drawPanelOrFrame(g, x, y, w, h, 10329229, 10329229, markers);
        if (highlight) {
            drawHeaderBox(g, x + 1, y + 1, w - 2, 32, title);

        }
        GameScreen2.setAreaRect(x, y, w, h);

    }

    /**
     * Passes true into `drawPanelWithText`'s last argument, and that argument is what reaches
     * `drawPanelFrame`'s `clearBg`, so this panel always gets the patterned background.
     */
    public static void drawInfoPanel(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean clearBg) {
        drawPanelWithText(g, x, y, w, h, highlight, title, clearBg, true);
    }

    public static void drawPanelWithText(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean modal, boolean clearBg) {
        drawPanelFrame(g, x, y, w, h, highlight, title, clearBg, (int[])null, (byte)0);
    }

    /**
     * Centres a panel of at least 300x72 and draws wrapped text 14 px in from each side. With
     * `twoLine`, a header is drawn and the text starts at `panelY` + 45 with align 1; otherwise
     * the text is centred on screen at (320, 180) with align 3.
     */
    public static void drawTitledPanel(Graphics g, String description, int width, int height, boolean twoLine, String title, boolean focused) {
        width = width < 300 ? 300 : width;
        height = height < 72 ? 0x48 : height;
        int panelX = 640 - width >> 1;
        int panelY = 360 - height >> 1;
        drawPanelFrame(g, panelX, panelY, width, height, twoLine, title, true, (int[])null, (byte)1);
        TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
        if (twoLine) {
            TextLayout.drawLines(g, description, TextLayout.computeLines(description, width - 28), 320, panelY + 45, 0, height, 1, false);
        } else {
            TextLayout.drawLines(g, description, TextLayout.computeLines(description, width - 28), 320, 180, 0, height, 3, false);
        }
    }

    public static void drawLabelBox(Graphics g, int x, int y, int w, int h, String text) {
        drawHeaderBox(g, x, y, w, h, text);
    }

    /**
     * Draws a gradient box with frame 167 at both ends (flag 1 on the right one) and centres the
     * label in it. The label uses the italic path of `drawFittedText`, so an over-long title
     * scrolls instead of being cut.
     */
    private static void drawHeaderBox(Graphics g, int x, int y, int w, int h, String label) {
        drawPanelBorder(g, x, y, w, h, 4745580, 8184005);
        GameScreen2.currentFrame.draw(g, 167, x, y + 1, 0);
        GameScreen2.currentFrame.draw(g, 167, x + w, y + 1, 1);
        g.setClip(0, 0, 640, 360);
        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        drawFittedText(g, label, x + (w >> 1), y + (h >> 1), w, h, 1, (byte) 1, true, 3);
    }

    /**
     * Draws `rowCount` - 1 lines inset 3 px from each side, 2 px below each row boundary; for
     * example, 3 rows of 40 from y 100 give lines at 142 and 182.
     */
    private static void drawRowSeparators(Graphics g, int x, int y, int width, int rowHeight, int rowCount) {
        g.setColor(7035466);
        for (int i = 1; i < rowCount; ++i) {
            g.drawLine(x + 3, y + 2 + i * rowHeight, x + width - 3, y + 2 + i * rowHeight);
        }
    }

    /**
     * Draws tabs at fixed screen positions: tabs start at x 188 between y 190 and 218, and the
     * body box spans x 168 to 473 and y 218 to 310. Each tab is its title width + 12, with a 15 px
     * gap. The selected tab is drawn open at the bottom and joined to the body outline, while
     * other tabs get a gradient fill and a three-sided outline.
     */
    public static void drawTabStrip(Graphics g, int originX, int originY, int originW, int originH, int selectedIndex, int tabOffset, int stripHeight, int selectedTab, int tabCount, String[] tabTitles) {
        int x = 0;
        int y = 0;

        for (int i = 0; i < tabCount; ++i) {
            int textW = TextRenderer.measure(tabTitles[i]) + 12;
            if (i == selectedTab) {
                g.setColor(16702595);
                g.drawLine(x + 188, 190, x + 188 + textW, 190);
                g.drawLine(x + 188, 190, x + 188, 218);
                g.drawLine(x + 188 + textW, 190, x + 188 + textW, 218);
                g.drawLine(168, 218, x + 188, 218);
                g.drawLine(x + 188 + textW, 218, 473, 218);
                g.drawLine(168, 310, 473, 310);
                g.drawLine(168, 218, 168, 310);
                g.drawLine(473, 218, 473, 310);

                TextRenderer.setGlyphColor(g, -9080, -13032703, 4);
            } else {
                GameCanvas.setGraphics(g);
                GameCanvas.drawGradientRect(x + 188, 192, textW, 26, 1512467, 2953219, 16);
                GameCanvas.setGraphics(GameScreen2.canvasGraphics);

                g.setColor(6968095);
                g.drawLine(x + 188, 191, x + 188 + textW, 191);
                g.drawLine(x + 188, 191, x + 188, 217);
                g.drawLine(x + 188 + textW, 191, x + 188 + textW, 217);

                // Unselected tabs set their glyph colours on `GameScreen2.screenGraphics`, not on
                // g, before the title is drawn on g.
                TextRenderer.setGlyphColor(GameScreen2.screenGraphics, 6902561, -13032703, -1);
            }

            TextRenderer.drawAligned(g, tabTitles[i], x + 188 + 6, 195, 0);
            x += textW + 15;
        }
    }

    /**
     * Lays out `labelIds.length` equal tabs starting 20 px in from `originX`, each `cellWidth` =
     * (`originW` - 20) / count - `tabGap` wide; for example, `originW` 420, 4 tabs and gap 5 give
     * 95. The selected tab is drawn open into a body box `bodyHeight` tall below `tabHeight`.
     */
    public static void drawTabRow(Graphics g, int originX, int originY, int originW, int bodyHeight, int tabHeight, int tabGap, int stripHeight, int selectedTab, int[] labelIds) {
        int count = labelIds.length;
        int startX = originX + 20;
        int x = 0;
        int cellWidth = (originW - 20) / labelIds.length - tabGap;

        for (int i = 0; i < count; ++i) {
            // `textW` here is the space left over beside the label, floored at 0; half of it is
            // used below as a left margin, which centres the label in its cell.
            int textW = cellWidth - TextRenderer.measure(GameScreen2.getStringEntry(0, labelIds[i]));
            if (textW < 0) {
                textW = 0;
            }

            if (i == selectedTab) {
                g.setColor(12960441);
                g.drawLine(startX + x, originY, startX + x + cellWidth, originY);
                g.drawLine(startX + x, originY, startX + x, originY + tabHeight);
                g.drawLine(startX + x + cellWidth, originY, startX + x + cellWidth, originY + tabHeight);
                g.drawLine(originX, originY + tabHeight, startX + x, originY + tabHeight);
                g.drawLine(startX + x + cellWidth, originY + tabHeight, originX + originW, originY + tabHeight);
                g.drawLine(originX, originY + tabHeight + bodyHeight, originX + originW, originY + tabHeight + bodyHeight);
                g.drawLine(originX, originY + tabHeight, originX, originY + tabHeight + bodyHeight);
                g.drawLine(originX + originW, originY + tabHeight, originX + originW, originY + tabHeight + bodyHeight);

                TextRenderer.setGlyphColor(g, -9080, -13032703, 4);
            } else {
                GameCanvas.setGraphics(g);
                GameCanvas.drawGradientRect(startX + x, originY + 2, cellWidth, tabHeight - 2, 207653, 1251094, 16);
                GameCanvas.setGraphics(GameScreen2.canvasGraphics);

                g.setColor(7829366);
                g.drawLine(startX + x, originY + 1, startX + x + cellWidth, originY + 1);
                g.drawLine(startX + x, originY + 1, startX + x, originY + tabHeight - 1);
                g.drawLine(startX + x + cellWidth, originY + 1, startX + x + cellWidth, originY + tabHeight - 1);

                TextRenderer.setGlyphColor(GameScreen2.screenGraphics, 6902561, -13032703, -1);
            }

            // Labels use `drawFittedText`'s non-italic path, so a label wider than its cell is cut
            // at a word with "..".
            drawFittedText(g, GameScreen2.getStringEntry(0, labelIds[i]), startX + x + textW / 2, originY + 5, cellWidth, tabHeight, 0, (byte) 0, false, 0);
            x += tabGap + cellWidth;
        }
    }

    /**
     * Puts the selection cursor on row `selected` of a menu laid out like `drawMenu` (28 px rows,
     * height at least 72), at fixed x 194; -1 draws nothing. For example, 3 rows give height 88
     * and `barY` 136, so row 1 is at 167. Two-row menus are shifted down 27 px.
     */
    public static void drawSelectedButton(Graphics g, int rowCount, int unused, int selected) {
        if (selected == -1) {
            return;
        }
        int screenHeight = 0;

        if ((screenHeight = rowCount * 28 + 4) < 72) {
            screenHeight = 72;
        }

        int barY = 360 - screenHeight >> 1;
        if (rowCount == 2) {
            barY += 27;
        }

        drawButtonFrame(g, 194, barY + 3 + selected * 28, 252, 26, 0);
    }

    /**
     * Any `padY` other than -1 draws the animated `selectionCursor` with its top 15 px above y. A
     * value of -1 draws a gradient box of the given size instead. The caller's colour is restored
     * either way.
     */
    public static void drawButtonFrame(Graphics g, int x, int y, int width, int height, int padY) {
        int oldColor = g.getColor();

        if (padY != -1) {
            GameScreen2.selectionCursor.reset();
            GameScreen2.selectionCursor.draw(g, x, y - 15, 0);
        } else {
            drawPanelBorder(g, x, y, width, height, 4745580, 8184005);
        }

        g.setColor(oldColor);
    }

    /**
     * Always takes the gradient box path of `drawButtonFrame`, never the animated cursor.
     */
    public static void drawSelectionBox(Graphics g, int x, int y, int width, int height) {
        drawButtonFrame(g, x, y, width, height, -1);
    }

    /**
     * A true `clear` draws the gradient selection box, and false draws a plain outline.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean clear) {
        if (clear) {
            drawSelectionBox(g, x, y, width, height);
        } else {
            drawOutlineRect(g, x, y, width, height);
        }
    }

    public static void drawOutlineRect(Graphics g, int x, int y, int width, int height) {
        int oldColor = g.getColor();

        g.setColor(16772175);
        g.drawRect(x, y, width, height);
        g.setColor(oldColor);
    }

    public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int index, int visible, int total) {
        drawScrollBarFull(g, x, y, width, height, index, visible, total, false);
    }

    public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int index, int visible, int total, boolean isHighlighted) { drawScrollBarFull(g, x, y, width, height, index, visible, total, isHighlighted); }

    /**
     * Draws nothing when all entries fit. Otherwise it draws three nested rectangles and the thumb
     * frame 32, placed by index. The thumb is drawn under a full-screen clip so it is not cut by
     * the bar's own clip, and the caller's clip is restored at the end.
     */
    public static void drawScrollBarFull(Graphics g, int x, int y, int width, int height, int index, int visible, int total, boolean isHighlighted) {
        if (visible >= total) return;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(x, y, width, height);

        g.setColor(65793);
        g.drawRect(x, y, width, height);
        g.setColor(10329229);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(65793);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);

        int offset = 0;
        // The thumb travels `height` - 15 px from the first index to the last; for example,
        // `height` 90, `total` 10 and `index` 9 give (75 * 9) / 9 = 75. The `total` > 1 check
        // avoids dividing by zero.
        if (total > 1) {
            offset = (height - 15) * index / (total - 1);
        }

        g.setClip(0, 0, 640, 360);
        // Transform 1 is used only for the highlighted thumb and is reset to 0 after drawing.
        if (isHighlighted) {
            GameScreen2.currentFrame.setTransform(1);
        } else {
            GameScreen2.currentFrame.setTransform(0);
        }
        GameScreen2.currentFrame.draw(g, 32, x, y + offset, 0);
        GameScreen2.currentFrame.setTransform(0);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Not drawn on touch layouts; frame 51 sits at x 65, except in state 66, where it sits at x 0.
     */
    public static void drawBackdrop(Graphics g) {
        if (Buttons.isTouchLayout()) return;

        if (GameScreen2.currentState() != 66) {
            GameScreen2.currentFrame.draw(g, 51, 65, 0, 0);
        } else {
            GameScreen2.currentFrame.draw(g, 51, 0, 0, 0);
        }
    }

    public static void drawNumberField(Graphics g, int amount, int index, int lineY, int lineStart, int lineEnd, boolean highlight, boolean fillBar) {
        drawIconSlot(g, amount, index, lineY, lineStart, lineEnd, true, highlight, true);
    }

    /**
     * Picks the label from `labels` when `index` is in range, otherwise uses an empty string, and
     * draws icon frame `index` + 21. Its `useSprite`, `highlight` and `fillBar` are passed on as
     * `drawLabeledSlot`'s `fillBar`, `highlight` and `fillInterior`.
     */
    public static void drawIconSlot(Graphics g, int amount, int index, int lineY, int lineStart, int lineEnd, boolean useSprite, boolean highlight, boolean fillBar) {
        String label = "";
        if (index >= 0 && index < labels.length) {
            label = labels[index];
        }
        drawLabeledSlot(g, amount, index + 21, label, lineY, lineStart, lineEnd, useSprite, highlight, fillBar);
    }

    /**
     * Here `lineY` is used as the x position, `lineStart` as the y position and `lineEnd` as the
     * total width. In the bar layout, the label is followed by a field holding the amount with the
     * icon inside it. Otherwise the icon sits 34 px left of x and the amount is drawn `width` px
     * right of x. The badge space is frame 21's width + 5.
     */
    private static void drawLabeledSlot(Graphics g, int amount, int frame, String label, int lineY, int lineStart, int lineEnd, boolean fillBar, boolean highlight, boolean fillInterior) {
        int width = GameScreen2.currentFrame.getWidth(21) + 5;

        if (fillBar) {
            TextRenderer.setGlyphColor(g, 16179625, -16777216, -1);
            int textWidth = TextRenderer.measure(label);
            if (fillInterior) {
                TextRenderer.drawAligned(g, label, lineY + 1, lineStart + 5, 20);
            }
            // The field begins after the label and is narrowed by the label width, so label plus
            // field keep the total width; for example, `lineEnd` 200 with a 60 px label gives a
            // field at x + 60 that is 140 wide.
            drawField(g, lineY + textWidth, lineStart, lineEnd - textWidth, 26, width, "", amount + "", highlight);
            GameScreen2.currentFrame.draw(g, frame, lineY + textWidth + 2, lineStart + 4, 0);
        } else {
            GameScreen2.currentFrame.draw(g, frame, lineY - 34, lineStart + 2, 0);
            TextRenderer.setGlyphColor(g, 16179625, 0, -1);
            TextRenderer.drawAligned(g, amount + "", lineY + width, lineStart + 2, 0);
        }
    }

    public static void drawIconCount(Graphics g, int amount, int index, int x, int y) {
        GameScreen2.currentFrame.draw(g, index + 21, x, y, 0);
        // An amount of 0 is shown as secondary string 163 instead of the digit.
        final String prefix = (amount == 0) ? GameScreen2.getSecondaryString(163) : "" + amount;
        TextRenderer.drawAligned(g, prefix, x + GameScreen2.currentFrame.getWidth(21), y, 0);
    }

    public static void drawIconPanel(Graphics g, int viewportX, int viewportY, int viewportW, int viewportH, boolean isFullScreen, boolean drawBar, boolean drawIcons) {
        // The first int argument is shown as the amount, next to `GameScreen2`'s current icon and
        // label, in the bar layout at x 250, y 280 and width 200.
        drawLabeledSlot(g, viewportX, GameScreen2.iconFrame, GameScreen2.iconLabel, 250, 280, 200, true, false, true);
    }

    /**
     * Draws a `cols`-wide grid of slots on a 29 px pitch. When `limit` is not -1, it stops as soon
     * as the absolute index (`firstRow` * `cols` + i) reaches `limit`; for example, `cols` 4,
     * `firstRow` 2 and `limit` 10 allow only i 0 and 1.
     */
    public static void drawGridItems(Graphics g, int x, int y, int firstRow, int rows, int cols, int limit) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        for (int i = 0; i < rows * cols && (limit == -1 || i + firstRow * cols < limit); ++i) {
            drawSlot(g, x + i % cols * 29, y + i / cols * 29);
        }

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawSlot(Graphics g, int x, int y) {
        drawEmptySlot(g, x, y, 29);
    }

    /**
     * Each slot is drawn as a 30x30 outer rectangle (`drawRect` covers width + 1 pixels) with an
     * inner one; on a 29 px pitch, neighbouring slots share their border line.
     */
    public static void drawEmptySlot(Graphics g, int x, int y, int size) {
        g.setColor(5330774);
        g.drawRect(x, y, 29, 29);
        g.setColor(10397608);
        g.drawRect(x + 1, y + 1, 27, 27);
    }

    /**
     * Builds a four-character string, with each character the result of one
     * `GameScreen2.randomRange(0, 9)` call.
     */
    public static String randomDigits(int min, int max) {
        String result = new String();
        new Random();

        for (int i = 0; i < 4; ++i) {
            result += GameScreen2.randomRange(0, 9);
        }

        return result;
    }

    /**
     * Reveals the text one character per call and returns true on the call that shows the whole
     * text. That same call resets `typedChars` to 0, so the next call starts over. For example,
     * "abc" shows "", "a", "ab" and then "abc" (returning true) over four calls. Anchor 8 moves x
     * left by the full text width, so the text ends at x.
     */
    public static boolean typeText(Graphics g, String text, int x, int y, int width, int color, boolean centered, int anchor) {
        if (text == null) {
            text = "";
        }

        // A text shorter than the current count (for example, a new message) clamps the count so
        // the substring stays in range and the call finishes at once.
        if (text.length() <= typedChars) {
            typedChars = text.length();
        }

        int adjustedX = x;
        if (anchor == 8) {
            adjustedX -= TextRenderer.measure(text);
        }

        String visible = text.substring(0, typedChars);
        // The centred branch draws with charset 3 and sprite frame 5, then resets the frame to 0
        // and the mode to 1; the charset stays at 3.
        if (centered) {
            TextRenderer.setCharset(3);
            TextRenderer.setSpriteFrame(5);
            TextRenderer.drawAligned(g, visible, adjustedX, y, 4);
            TextRenderer.setSpriteFrame(0);
            TextRenderer.setMode((byte)1);
        } else {
            TextRenderer.setGlyphColor(g, color, -1, -1);
            TextRenderer.drawAligned(g, visible, adjustedX, y, 4);
        }

        if (text.length() == typedChars) {
            typedChars = 0;
            return true;
        }

        ++typedChars;
        return false;
    }

    // the hero figure of the equipment screen (GameScreen2 state 47, a hero's own or viewed panel)
    public static void drawHeroInfo(Graphics g, HeroUnit hero) { drawSlotBackdrop(g, hero); }

    /**
     * Paints the unit at the slot position stored for its `facing` index in `LayoutConstants`,
     * under a full-screen clip both before and after.
     */
    public static void drawSlotBackdrop(Graphics g, HeroUnit slot) {
        g.setClip(0, 0, 640, 360);
        slot.paint(g, LayoutConstants.slotX1[slot.facing], LayoutConstants.slotY1[slot.facing], false);
        g.setClip(0, 0, 640, 360);
    }

    /**
     * Draws only the text, centred at x 320 and top 333, with both glyph colours set to the same
     * value.
     */
    public static void drawMessageFull(Graphics g, String text, int anchor, int pad, int cursorX, int cursorY, int color) {
        int textX = 0;
        int textY = 333;
        int lineHeight = 22;
        int spaceX = 330;
        int textY2 = anchor;
        String message = text;
        TextRenderer.setGlyphColor(g, 16179625, 16179625, -1);
        TextRenderer.drawAligned(g, message, 320, textY, 17);
    }

    // a title line (the trade partner's name over the sell panel): the shadowed text
    public static void drawTitle(Graphics g, String text, int x, int y, int color, int shadowColor) { drawTextShadowed(g, text, x, y, color, shadowColor); }

    /**
     * Draws the shadow colour one pixel below and one pixel right of the text, then the text
     * itself. Mode 0 makes `TextRenderer` use g's colour, and mode 1 is restored afterwards.
     */
    public static void drawTextShadowed(Graphics g, String text, int x, int y, int color, int shadowColor) {
        TextRenderer.setMode((byte)0);
        g.setColor(shadowColor);
        TextRenderer.drawAligned(g, text, x, y + 1, 1);
        TextRenderer.drawAligned(g, text, x + 1, y, 1);
        g.setColor(color);
        TextRenderer.drawAligned(g, text, x, y, 1);
        TextRenderer.setMode((byte) 1);
    }

    // a player name in its colour (^n marker, as item names) centred on x, with the title icon of sprite 27 in front
    public static void drawNameLabel(Graphics g, String name, int x, int y, int iconId, int colorIndex) {
        // A colour index of 0 or more wraps the name in ^index markers, for example "^2" + name +
        // "^2"; a negative index leaves it plain. The width is measured on the marked string, and
        // the icon is placed 20 px left of the text's left edge.
        String shown = colorIndex >= 0 ? "^" + colorIndex + name + "^" + colorIndex : name;
        int halfWidth = TextRenderer.measure(shown) >> 1;
        TextRenderer.drawAligned(g, shown, x, y, 1);
        if (iconId != -1) {
            ImageCache.getSprite(27).draw(g, iconId, x - halfWidth - 20, y, 0);
        }
    }

    /**
     * Connects the four points `size` px above, left, below and right of the centre, which draws a
     * diamond outline in the current colour.
     */
    public static void drawCross(Graphics g, int cx, int cy, int size) {
        int x1 = cx - size;
        int x2 = cx + size;
        int y1 = cy - size;
        int y2 = cy + size;

        g.drawLine(cx, y1, x1, cy);
        g.drawLine(x1, cy, cx, y2);
        g.drawLine(cx, y2, x2, cy);
        g.drawLine(x2, cy, cx, y1);
    }

    /**
     * Draws a top line in `outerShadow`, a vertical gradient from `topShadow` to `outerShadow`
     * over the middle `height` - 3 px, and a bottom line in `topShadow`. `GameCanvas` is pointed
     * at g only for the gradient.
     */
    public static void drawPanelBorder(Graphics g, int x, int y, int width, int height, int topShadow, int outerShadow) {
        g.setColor(outerShadow);
        g.drawLine(x + 1, y + 1, x + width - 1, y + 1);

        GameCanvas.setGraphics(g);
        GameCanvas.drawGradientRect(x, y + 2, width, height - 3, topShadow, outerShadow, 16);
        GameCanvas.setGraphics(GameScreen2.canvasGraphics);

        g.setColor(topShadow);
        g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * Draws an outer gradient box and, inset 4 px, a darker inner box that starts after the badge
     * space. The inner box is ringed by a rounded rectangle whose colour follows `hasBadge`.
     * `badgeText` is drawn at the left edge, vertically centred, and `mainText` is fitted into the
     * inner box. A non-zero badge size reserves badge + 8 px; for example, 30 puts the inner box
     * at x + 42 with width `width` - 46.
     */
    public static void drawField(Graphics g, int x, int y, int width, int height, int badgeSize, String badgeText, String mainText, boolean hasBadge) {
        int padding = 0;
        int iconSpace = badgeSize + (badgeSize == 0 ? 0 : 8);

        int textX = x + iconSpace;

        drawPanelBorder(g, x, y, width, height, 4745580, 8184005);
        drawPanelBorder(g, textX + 4, y + 4, width - iconSpace - 8, height - 8, 1251878, 1121055);
        if (hasBadge) {
            g.setColor(16772175);
        } else {
            g.setColor(-13032703);
        }

        g.drawRoundRect(textX + 4 - 1, y + 4 - 1, width - iconSpace - 8 + 2, height - 8 + 2, 8, 8);

        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        TextRenderer.drawAligned(g, badgeText, x + 4, y + (height >> 1), 2);

        TextRenderer.setGlyphColor(g, 16777215, -13032703, -1);
        drawFittedText(g, mainText, textX + 4, y + 4, width - iconSpace - 8, height - 8, 2, (byte) 1, false, 0);
    }

    /**
     * A single column of weight 0 makes `drawBar` draw only the row lines.
     */
    public static void drawBarSegments(Graphics g, int x, int y, int width, int height, int rows) {
        drawBar(g, x, y, width, height, rows, new int[]{0});
    }

    /**
     * Draws a grid outline with `rows` - 1 row lines and a vertical divider after each column but
     * the last, sized by the column weights. The caller's colour is restored.
     */
    public static void drawBar(Graphics g, int x, int y, int width, int height, int rows, int[] columns) {
        int oldColor = g.getColor();

        g.setColor(7035466);
        g.drawRect(x, y, width, height);

        // The remainder term divides by `rows` again and truncates to zero, so rows are `height` /
        // `rows` apart; for example, `height` 100 and 3 rows give lines at y + 33 and y + 66, and
        // the last row gets 34 px.
        int rowHeight = height / rows + height % rows / rows;
        for (int i = 1; i < rows; ++i) {
            g.drawLine(x, y + i * rowHeight, x + width, y + i * rowHeight);
        }

        int sum = 0;
        for (int j = 0; j < columns.length; ++j) {
            sum += columns[j];
        }

        // A zero weight sum stops before the division below.
        if (sum == 0) {
            g.setColor(oldColor);
            return;
        }

        // Each weight unit is `width` / `sum` px; for example, `width` 200 and weights {1, 2, 1}
        // give 50, so dividers fall at x + 50 and x + 150.
        int unitWidth = width / sum + width % sum / sum;
        int offset = 0;

        for (int j = 1; j < columns.length; ++j) {
            g.drawLine(x + offset + columns[j - 1] * unitWidth, y, x + offset + columns[j - 1] * unitWidth, y + height);
            offset += columns[j - 1] * unitWidth;
        }

        g.setColor(oldColor);
    }

    /**
     * The border is drawn after the fill so it stays visible; `drawRect` covers one more pixel
     * than `fillRect` on the right and bottom.
     */
    public static void fillAndFrameRect(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
    }

    /**
     * Uses frame 18 for the selected item and frame 8 otherwise, and centres the text on frame
     * 18's size in both cases.
     */
    public static void drawMenuItem(Graphics g, String text, int x, int y, boolean isSelected) {
        int spriteWidth = GameScreen2.currentFrame.getWidth(18);
        int spriteHeight = GameScreen2.currentFrame.getHeight(18);
        int textWidth = TextRenderer.measure(text);

        if (isSelected) {
            GameScreen2.currentFrame.draw(g, 18, x, y, 0);
        } else {
            GameScreen2.currentFrame.draw(g, 8, x, y, 0);
        }

        TextRenderer.draw(g, text, x + (spriteWidth - textWidth >> 1), y + (spriteHeight - TextRenderer.tallHeight >> 1));
    }

    /**
     * Draws a fixed-width (300) dialog containing a description, an optional icon with subtitle,
     * an optional number row with arrows when both `icon` and `sprite` are set, and centred option
     * rows of 40 px. The panel height is the sum of those parts plus 3.5 font heights. For
     * example, `tallHeight` 16, `lines[1]` 40, an icon, a number and 2 options give 40 + 25 + 80 +
     * 32 + 48 + 8 = 233.
     */
    public static void drawItemDialogWide(Graphics g, String[] options, int selectedIndex, String description, String title, String subtitle, int icon, int variant, int sprite) {
        int panelWidth = 300;
        int fontHeight = TextRenderer.tallHeight;
        int halfFontHeight = TextRenderer.tallHeight >> 1;

        int[] lines = TextLayout.computeLines(description, panelWidth - fontHeight);
        // The second entry of the `computeLines` result is used as the description's height term
        // in the layout below.
        int descriptionLines = lines[1];
        int titleLines = (icon == -1) ? 0 : 25;
        int extraLines = (sprite != -1 && icon != -1) ? (fontHeight << 1) : 0;
        int optionHeight = options.length * 40;

        int panelHeight = descriptionLines + titleLines + optionHeight + extraLines + fontHeight * 3 + halfFontHeight;

        int panelX = 640 - panelWidth >> 1;
        int panelY = 360 - panelHeight >> 1;
        drawPanelFrame(g, panelX, panelY, panelWidth, panelHeight, true, title, true, (int[]) null, (byte) 0);
        GameScreen2.setAreaRect(panelX, panelY, panelWidth, panelHeight);

        int descX = panelX + (TextRenderer.tallHeight >> 1);
        // The description starts half a font height inside the panel, below the 32 px header.
        int descY = panelY + 32 + (TextRenderer.tallHeight >> 1);
        TextLayout.drawLines(g, description, lines, descX, descY, 0, -1, 20, false);
        int currentY = descY + (halfFontHeight + descriptionLines);

        if (icon != -1) {
            // The icon (25 px), a font-height gap and the subtitle are centred together as one
            // unit.
            int iconX = 640 - (25 + TextRenderer.measure(subtitle) + fontHeight) >> 1;
            Unit.drawIcon(g, iconX, currentY, icon, variant, 1, true, false, 0);

            int textX = iconX + (fontHeight + 25);
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            TextRenderer.draw(g, subtitle, textX, currentY);

            currentY += halfFontHeight + 25;

            // The number row is centred on an estimated width: label string 63, both arrows, 26 +
            // 30 px and two font heights. The number is boxed between the two arrow frames.
            int totalTextWidth = TextRenderer.measure(GameScreen2.getStringEntry(0, 63)) + 26 + 30 + (fontHeight << 1);
            if (sprite != -1) {
                String number = Integer.toString(sprite);
                int boxWidth = TextRenderer.measure(number) + fontHeight;
                int boxHeight = fontHeight + halfFontHeight;
                int labelX = 640 - totalTextWidth >> 1;
                TextRenderer.draw(g, GameScreen2.getStringEntry(0, 63), labelX, currentY);

                int leftArrowX = labelX + (TextRenderer.measure(GameScreen2.getStringEntry(0, 63)) + fontHeight);
                int leftArrowY = currentY;
                GameScreen2.valueArrowAnim.draw(g, leftArrowX, leftArrowY, 0);

                int boxLeft = leftArrowX + fontHeight;
                g.setColor(14595437);
                g.fillRect(boxLeft, currentY - halfFontHeight, boxWidth, boxHeight);
                g.setColor(0);
                g.drawRect(boxLeft, currentY - halfFontHeight, boxWidth, boxHeight);

                TextRenderer.setGlyphColor(g, 5385734, 5385734, 4);
                TextRenderer.draw(g, number, boxLeft + halfFontHeight, currentY);

                int rightArrowX = boxLeft + (fontHeight + boxWidth);
                int rightArrowY = currentY;
                GameScreen2.valueArrowAnim.draw(g, rightArrowX, rightArrowY, 1);

                // Reports touch areas of 60x50 for the arrows, 25 px above their y; the left area
                // extends 60 px to the left of its arrow.
                GameScreen2.showArrowButtons(leftArrowX + 13 - 60, leftArrowY - 25, rightArrowX - 13, rightArrowY - 25, 60, 50);

                currentY += fontHeight * 2;
            }
        }

        drawRowSeparators(g, panelX, currentY, panelWidth, 40, options.length);
        GameScreen2.setBarRect(panelX, currentY, panelWidth, options.length * 40);

        for (int i = 0; i < options.length; ++i) {
            if (i == selectedIndex) {
                drawSelectionBox(g, panelX, currentY + i * 40, panelWidth, 40);
            }

            // Each option is centred horizontally by its measured width and vertically on the row
            // middle.
            int textX = 640 - TextRenderer.measure(options[i]) >> 1;
            int textY = currentY + i * 40 + 20;
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            TextRenderer.drawAligned(g, options[i], textX, textY, 2);
        }

        // The arrow animation is reset after both arrows have been drawn for this frame.
        GameScreen2.valueArrowAnim.reset();
    }

    /**
     * While `endTime` has not passed, shows a countdown with `label` in a fixed box at (185, 68).
     * Minutes and seconds come from the remaining milliseconds; for example, 125000 gives minutes
     * 2 and seconds 125 - 120 = 5, shown as "2:5", and 42000 shows "00:42".
     */
    public static void drawNotice(Graphics g, int x, int y, int width, int height, long endTime, String label, boolean isDrawn) {
        long minutesLeft = (endTime - GameScreen2.frameTime()) / 60000;
        long secondsLeft = (endTime - GameScreen2.frameTime()) / 1000 - minutesLeft * 60;
        String str_time = "";
        str_time += (minutesLeft > 0 ? minutesLeft + ":" : "00:");
        str_time += secondsLeft;

        boolean isRunning;
        // Once the frame time passes `endTime`, nothing is drawn; at exactly 0 remaining the text
        // reads "00:0".
        if (endTime - GameScreen2.frameTime() < 0) {
            isRunning = false;
        } else {
            isRunning = true;
        }

        if (isRunning) {
            int x_offset = 185;
            int y_offset = 68;
            g.setColor(7035466);
            g.drawRect(x_offset, y_offset, 50, 25);

            int color = 0x80000000;
            GameCanvas.fillPattern(color);
            GameCanvas.fillTiled(g, x_offset + 1, y_offset + 1, 49, 24);

            TextRenderer.setGlyphColor(g, 16179625, 5385734, 0);

            TextRenderer.draw(g, label, 188, 70);
            TextRenderer.draw(g, str_time, 188, 82);
        }
    }

    public static void drawTitle(Graphics clipping, int popupType, int actionAvailable, String text) {
        drawTitleBar(clipping, popupType, actionAvailable, text, false);
    }

    public static void drawTitleBar(Graphics clipping, int popupType, int actionAvailable, String text, boolean drawHud) {
        drawPopupFrame(clipping, popupType, actionAvailable, text, drawHud, false);
    }

    /**
     * The screen is cached in `GameScreen2.screenImage`: it is rebuilt through `drawMessageScreen`
     * on `screenGraphics` only while `redrawState` is non-zero, and is copied to the target on
     * every call. `popupType` and `actionAvailable` become the soft-key labels, and
     * `additionalOption` selects the shadowed title.
     */
    public static void drawPopupFrame(Graphics clipping, int popupType, int actionAvailable, String text, boolean drawHud, boolean additionalOption) {
        // the screen image is redrawn only when a redraw was requested
        if (GameScreen2.redrawState != 0) {
            drawMessageScreen(GameScreen2.screenGraphics, true, popupType, actionAvailable, text, additionalOption);
            // Clearing the flag here means later frames copy the cached image until something such
            // as `computeScroll` sets `redrawState` again.
            GameScreen2.redrawState = 0;
        }

        clipping.drawImage(GameScreen2.screenImage, 0, 0, 0);
        if (drawHud) {
            // HUD icons are drawn over the copied image on each call, so they are not part of the
            // cache.
            GameScreen2.paintHudIcons(clipping, 5, -80);
        }
    }

    /**
     * Returns the widest measured entry, or 0 for an empty array. Mode 1 is set first, so widths
     * match mode-1 drawing, and it stays set afterwards.
     */
    public static int measureWidth(String[] descriptions) {
        int longestWidth = 0;

        TextRenderer.setMode((byte) 1);

        for (int i = 0; i < descriptions.length; ++i) {
            int textWidth = TextRenderer.measure(descriptions[i]);
            longestWidth = (textWidth > longestWidth) ? textWidth : longestWidth;
        }

        return longestWidth;
    }

    /**
     * Text that fits within `width` - 7 is drawn plainly with `align`. Longer text either scrolls
     * inside a clip (`italic`) or is cut at a word boundary with "..". Bits 1 and 2 of `align` are
     * treated here as horizontal and vertical centring. The caller's clip is restored only on the
     * over-long paths.
     */
    public static void drawFittedText(Graphics g, String title, int x, int y, int width, int height, int speed, byte style, boolean italic, int align) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        if (TextRenderer.measure(title) > width - 7) {
            if (italic) {
                // For centred text, x is moved to the box's left edge and the width shrinks by 7;
                // for example, x 320 and `width` 300 become x 174 and `width` 293.
                if ((align & 1) != 0) {
                    x -= width - 7 >> 1;
                    width -= 7;
                }
                if ((align & 2) != 0) {
                    y -= TextRenderer.measureWithMarkers(title) >> 1;
                }

                int textWidth = TextRenderer.measure(title);
                if (textWidth + 19 <= width) {
                    TextRenderer.drawAligned(g, title, x + (width >> 1), y, 1);
                } else {
                    g.setClip(x + 1, y - 1, width - 2, height + 2);

                    // scroll state per text and position, stored as "offset c direction"
                    String key = title + "c" + Integer.toString(x) + "c" + Integer.toString(y);
                    // Text at a new position or with new content starts scrolling from offset 0;
                    // entries are only added or overwritten here.
                    if (!marqueeStates.containsKey(key)) {
                        marqueeStates.put(key, Integer.toString(0) + "c" + Integer.toString(0));
                    }

                    String[] parts = Utils.split((String) marqueeStates.get(key), "c");
                    // If the stored value does not split into offset and direction, the text is
                    // drawn centred and static.
                    if (parts.length != 2) {
                        TextRenderer.drawAligned(g, title, x + (width >> 1), y, 1);
                        return;
                    }

                    int xOffset = Integer.parseInt(parts[0]);
                    int direction = Integer.parseInt(parts[1]);

                    // Style 0 is a ticker: the text moves left by `speed` and, once past
                    // -`textWidth`, restarts at the right edge. Style 1 swings back and forth: it
                    // moves left until the text's right end is 19 px inside the box, then right
                    // until the offset reaches 19. For example, `textWidth` 350 and `width` 293
                    // turn at -76 and at 19.
                    if (style == 0) {
                        if (xOffset < -textWidth) {
                            xOffset = width;
                        } else {
                            xOffset -= speed;
                        }
                    } else if (style == 1) {
                        if (direction == 0 && xOffset <= -(textWidth + 19 - width)) {
                            direction = 1;
                        } else if (direction == 1 && xOffset >= 19) {
                            direction = 0;
                        }

                        if (direction == 0) {
                            xOffset -= speed;
                        } else if (direction == 1) {
                            xOffset += speed;
                        }
                    }

                    TextRenderer.draw(g, title, x + xOffset, y);
                    // The new offset and direction are saved under the same key, so the next frame
                    // continues from here.
                    marqueeStates.put(key, Integer.toString(xOffset) + "c" + Integer.toString(direction));
                }
            } else {
                // Drops whole words from the end until the rest fits `width` - 15, then appends
                // "..". Because the loop cuts before it measures, at least the last word is always
                // dropped when the text contains a space; text without spaces is kept whole.
                String overflow = title;
                int lastSpace = lastIndexOfSpace(overflow, ' ');

                while (lastSpace != -1 && TextRenderer.measure(overflow = overflow.substring(0, lastSpace)) > width - 15) {
                    lastSpace = lastIndexOfSpace(overflow, ' ');
                }

                int xOffset = TextRenderer.measure(overflow);
                // The ".." follows the text directly when left-aligned; when centred, it is offset
                // from x by half the text width plus 19.
                if ((align & 1) != 0) {
                    xOffset = (xOffset >> 1) + 19;
                }

                TextRenderer.drawAligned(g, overflow, x, y, align);
                TextRenderer.drawAligned(g, "..", x + xOffset, y, align);
            }

            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            TextRenderer.drawAligned(g, title, x, y, align);
        }
    }

    /**
     * Returns the index of the last space, or -1 if there is none; the character compared is
     * always ' '.
     */
    private static int lastIndexOfSpace(String text, char test) {
        for (int i = text.length() - 1; i >= 0; --i) {
            if (text.charAt(i) == ' ') {
                return i;
            }
        }
        return -1;
    }

    public static void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int lineHeight, int lines, int maxLines) {
        int textWidth = TextRenderer.measure(text);
        if (textWidth < 58) {
            TextRenderer.drawAligned(g, text, x, y + 7, 1);
            return;
        }

        int widthPerLine = maxWidth;
        // When `textWidth` % 58 < 48, the width shrinks in 10% steps while the text still fits in
        // two lines, then grows back by a ninth. For example, `maxWidth` 100 and `textWidth` 130
        // step through 90, 81, 73, 66 and 60 (where 130 / 60 = 2 remainder 10) and settle at 66.
        // Text already wider than two full widths keeps `maxWidth`.
        if (textWidth % 58 < 48) {
            while (true) {
                if (textWidth / widthPerLine >= 2 && (textWidth / widthPerLine != 2 || textWidth % widthPerLine != 0)) {
                    break;
                }
                widthPerLine -= (widthPerLine / 10 > 0) ? (widthPerLine / 10) : 1;
                if (textWidth / widthPerLine > 2 || (textWidth / widthPerLine == 2 && textWidth % widthPerLine != 0)) {
                    widthPerLine += (widthPerLine / 9 > 0) ? (widthPerLine / 9) : 1;
                    break;
                }
            }
        }

        int adjustedMaxWidth = widthPerLine;
        int startIndex = 0;
        int charCount = 1;
        Vector vector = new Vector();

        for (int i = 0; i < text.length(); ++i) {
            int endIndex = startIndex + charCount;
            if (endIndex > text.length()) {
                endIndex = text.length();
            }

            // The candidate line grows one character at a time and closes when it exceeds the
            // chosen width or reaches the last character.
            if (TextRenderer.measure(text.substring(startIndex, endIndex)) > adjustedMaxWidth || i == text.length() - 1) {
                char nextChar = ' ';
                boolean needDash = false;

                if (endIndex < text.length() - 1) {
                    nextChar = text.charAt(endIndex);
                }

                char prevChar = text.charAt(endIndex - 1);
                char prevPrev = text.charAt(endIndex - 2);

                // A break inside a word moves the last character to the next line. If that
                // character was the word's first (preceded by a space) the word simply wraps;
                // otherwise a "-" is appended. If the break falls before a space, the space is
                // kept on this line.
                if (nextChar != ' ') {
                    if (prevChar != ' ') {
                        if (prevPrev == ' ') {
                            --endIndex;
                            --i;
                        } else {
                            needDash = true;
                            --endIndex;
                            --i;
                        }
                    }
                } else if (endIndex < text.length()) {
                    ++endIndex;
                    ++i;
                }

                String line = text.substring(startIndex, endIndex);
                if (needDash && i != text.length() - 1) {
                    line = line + "-";
                }

                vector.addElement(line);
                startIndex = endIndex;
                charCount = 1;
            } else {
                ++charCount;
            }
        }

        Vector wrapped = vector;

        // This uses the same more-than-two-widths test as the width search, so it applies when
        // that search left the width unchanged.
        if (textWidth / widthPerLine > 2 || (textWidth / widthPerLine == 2 && textWidth % widthPerLine != 0)) {
            for (int i = 0; i < 2; ++i) {
                String line = (String) wrapped.elementAt(i);
                if (i == 1) {
                    line = line.substring(0, line.length() - 3) + "...";
                }
                TextRenderer.drawAligned(g, line, x, y + i * 14, 1);
            }
        } else {
            for (int i = 0; i < wrapped.size(); ++i) {
                TextRenderer.drawAligned(g, (String) wrapped.elementAt(i), x, y + i * 14, 1);
            }
        }
    }

    /**
     * Works like `drawItemDialog` but shows a page of `pageSize` options. The page starts at
     * `GameScreen2.columnWidth` when there are more options than fit, and `pageSize` -1 means all.
     * It can also show an item header (icon, coloured name, +stars, class and level tags) in an
     * extra 25 px row. The description is capped in height and scrolls through
     * `drawScrollingText`.
     */
    public static int[] drawItemDialogPaged(Graphics g, Unit item, String description, String[] options, int selectedIndex, String[] extraOptions, int extraSelected, int width, boolean hasExtra, String title, boolean isModal, boolean clearBg, boolean rotateItems, boolean upArrow, boolean downArrow, int offset, int pageSize) {
        int[] result = new int[4];
        int itemCount = options.length;
        boolean hasOptions = options != null && itemCount > 0;
        int first = 0;
        if (itemCount > pageSize && pageSize != -1) {
            first = GameScreen2.columnWidth;
        } else {
            pageSize = itemCount;
        }
        // `pageSize` is limited to the option count, so the loops below stay inside `options`.
        if (itemCount < pageSize) {
            pageSize = itemCount;
        }
        int total = 0;
        int count = 0;
        if (hasOptions) {
            for (int i = first; i < pageSize + first; ++i) {
                if (options[i] != null) {
                    count++;
                }
            }
            total = count * 40;
        }
        boolean hasDescription = description != null && description.trim() != "";
        int height;
        if (hasDescription) {
            int descHeight = TextLayout.computeLines(description, width - 20)[0] * (TextRenderer.measureWithMarkers(description) + 1);
            // A description taller than 76 px is capped at 81 px (76 + 5) and scrolls; for
            // example, 6 lines of 17 px (102) are capped to 81.
            int cappedH = 76 < descHeight ? 81 : descHeight + 5;
            height = cappedH + total + 40 + 5;
        } else {
            // Without a description, 160 px (four 40 px rows) is reserved beyond the option rows.
            height = total + 160;
        }
        if (item != null) {
            height += 25;
        }
        width = width < 300 ? 300 : width;
        int panelX = 640 - width >> 1;
        int panelY = 360 - height >> 1;
        int textWidth = width - 4;
        drawPanelFrame(g, panelX, panelY, width, height, true, title, true, (int[]) null, (byte) 1);
        if (item != null) {
            int iconX = 10 + (640 - textWidth) >> 1;
            int iconY = panelY + 15 + 20;
            Unit.drawIcon(g, iconX, iconY, item.sprite, item.variant, 1, false, false, -1);
            // The name starts right after the icon, whose width is the frame of sprite 26 at
            // `item.sprite` & 0x7f.
            int nameX = iconX + ImageCache.getSprite(26).getWidth(0x7f & item.sprite);
            String color = "^" + item.colorIndex;
            String resolvedName = color + item.name + color;
            if (item.stars > 0) {
                resolvedName = resolvedName + "+" + item.stars;
            }
            String extraInfo = GameScreen2.getStringEntry(0, Constants.levelIds[item.quality]);
            String levelInfo = item.level + GameScreen2.getSecondaryString(370);
            // For kind 1 items that are not elite, the class tag from
            // `Constants.levelIds[quality]` is appended: plain when `quality` matches the player's
            // class or is 3, wrapped in ^r markers otherwise. The level text is wrapped in ^r when
            // the item's level exceeds the player's `maxLevel` (non-elite only) and is plain
            // otherwise.
            if (item.kind == 1) {
                if (!item.isElite()) {
                    if (item.quality == GameScreen2.player.heroClass || item.quality == 3) {
                        resolvedName = resolvedName + " " + extraInfo;
                    } else {
                        resolvedName = resolvedName + " ^r" + extraInfo + "^r";
                    }
                }
                if (item.level > GameScreen2.player.maxLevel && !item.isElite()) {
                    resolvedName = resolvedName + "^r" + levelInfo + "^r";
                } else {
                    resolvedName = resolvedName + "" + levelInfo;
                }
            }
            String resolvedName2 = resolvedName.trim();
            TextRenderer.setGlyphColor(g, 16179625, 0, -1);
            // The name scrolls through `drawFittedText`'s italic path when it is too long for the
            // panel width.
            drawFittedText(g, resolvedName2, nameX, iconY, width, 21, 2, (byte) 0, true, 0);
        }
        if (hasDescription) {
            TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
            int[] lines = TextLayout.computeLines(description, width - 20);
            // Visible lines are the 76 px cap divided by the line height; for example, 16 px lines
            // give 4.
            int visibleLines = 76 / TextRenderer.measureWithMarkers(description);
            int textY = panelY + 15 + 20 + 5;
            if (item != null) {
                textY += 25;
            }
            drawScrollingText(g, description, lines, 10 + (640 - textWidth) >> 1, textY, width - 20, 76, 0, visibleLines, 20, false);
        }
        if (hasOptions) {
            drawRowSeparators(g, panelX, panelY + height - count * 40, width, 40, itemCount);
            // The selection box is placed by the position of `selectedIndex` within the page, not
            // its absolute index.
            drawSelectionBox(g, 640 - textWidth >> 1, panelY + height - count * 40 + (selectedIndex - first) * 40, textWidth, 40);
        }
        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        for (int i = first; i < first + pageSize; ++i) {
            // The y works out to the option block top + (i - `first`) * 40 + 20, so the page's
            // first option lands on the block's first row.
            TextRenderer.drawAligned(g, options[i], 320, panelY + height - (count + first) * 40 + 20 + i * 40, 3);
        }
        int arrowY = panelY + height - (count + 1) * 40 + 20 - 5;
        GameScreen2.setBarRect(640 - textWidth >> 1, panelY + height - count * 40, textWidth, pageSize * 40);
        GameScreen2.setAreaRect(panelX, panelY, width, height);
        // The page size and the full count are reported separately, so `GameScreen2` can tell that
        // more options exist than are shown.
        GameScreen2.setScrollOffset(pageSize, itemCount, selectedIndex, 0);
        GameScreen2.setSlotLimits(false, arrowY - 20 + 3, arrowY - 20 + 3);
        result[0] = panelX;
        result[1] = panelY;
        result[2] = width;
        result[3] = height;
        return result;
    }

    /**
     * Updates the selection and the top of a scrolling window from a pointer hit and from up/down
     * input, and returns {selected, top}. Tapping the selected row sets `hitConfirmed`; tapping
     * another row selects it, and tapping the last or first visible row also scrolls by one.
     * Setting `redrawState` makes `drawPopupFrame` rebuild its cached screen.
     */
    public static int[] computeScroll(int visibleCount, int totalCount, int unused, int selected, int top) {
        int hitRow;
        if ((hitRow = GameScreen2.findHitRow(visibleCount, 0)) != -1) {
            if (selected == hitRow + top) {
                GameScreen2.hitConfirmed = true;
            } else {
                selected = hitRow + top;
                if (hitRow == visibleCount - 1) {
                    ++top;
                } else if (hitRow == 0) {
                    --top;
                }
            }
        }
        // Moving up past the first entry wraps to the last; for example, visible 3, total 5,
        // selected 0 and top 0 go to top -1, which wraps to 2, and selected becomes 4, returning
        // {4, 2}.
        if (GameScreen2.canAct(16388)) {
            if (selected <= top) {
                --top;
            }
            if (top < 0) {
                top = totalCount - visibleCount;
            }
            selected = (selected - 1 < 0) ? (totalCount - 1) : (selected - 1);
        } else if (GameScreen2.canAct(33024)) {
            if (selected >= visibleCount - 1 + top) {
                ++top;
            }
            if (top > totalCount - visibleCount) {
                top = 0;
            }
            selected = (selected + 1 > totalCount - 1) ? 0 : (selected + 1);
        }
        // The returned top is clamped to the range 0 to `totalCount` - `visibleCount`.
        int clampedTop = (top < 0) ? 0 : top;
        clampedTop = (clampedTop > totalCount - visibleCount) ? (totalCount - visibleCount) : clampedTop;
        GameScreen2.redrawState = 3;
        return new int[]{selected, clampedTop};
    }

    /**
     * Outlines the text by drawing it one pixel up, down, left and right in `outlineColor`, then
     * draws it at the centre in `fillColor`. `TextRenderer` is left in mode 0 afterwards.
     */
    public static void drawCenteredText(Graphics g, String text, int x, int y, int unused, int outlineColor, int fillColor) {
        TextRenderer.setMode((byte)0);

        g.setColor(outlineColor);
        TextRenderer.drawAligned(g, text, x + 1, y, 1);
        TextRenderer.drawAligned(g, text, x, y + 1, 1);
        TextRenderer.drawAligned(g, text, x - 1, y, 1);
        TextRenderer.drawAligned(g, text, x, y - 1, 1);

        g.setColor(fillColor);
        TextRenderer.drawAligned(g, text, x, y, 1);
    }

    /**
     * Linear search of row `index` for `value`; an index past the last row returns false.
     */
    public static boolean containsAt(int[][] table, int value, int index) {
        if (index > table.length - 1) {
            return false;
        }

        for (int i = 0; i < table[index].length; ++i) {
            if (table[index][i] == value) {
                return true;
            }
        }

        return false;
    }

    static {
        // Sets up the shared constant and creates the scroll-state table before any method uses
        // them.
        DEFAULT_SPACING = new int[]{2, 0};
        marqueeStates = new Hashtable();
    }

    // First names of renderer calls, kept so those call lines read as they were written:
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int topShadow, int outerShadow) { drawPanelBorder(g, x, y, width, height, topShadow, outerShadow); }
    public static void drawGridBackground(Graphics g, int x, int y, int firstRow, int rows, int cols, int limit) { drawGridItems(g, x, y, firstRow, rows, cols, limit); }
    public static void drawHeader(Graphics g, int popupType, int actionAvailable, String text, boolean drawHud) { drawTitleBar(g, popupType, actionAvailable, text, drawHud); }
    /**
     * Both of these go through the popup path of `drawTitle(Graphics, int, int, String)`, not the
     * shadowed-text overload.
     */
    public static void drawHeader(Graphics g, int popupType, int actionAvailable, String text) { drawTitle(g, popupType, actionAvailable, text); }
    public static void drawTabTitle(Graphics g, int popupType, int actionAvailable, String text) { drawTitle(g, popupType, actionAvailable, text); }
    public static void drawListFrame(Graphics g, int x, int y, int width, int height, int rows) { drawBarSegments(g, x, y, width, height, rows); }
    public static void drawNameTag(Graphics g, String text, int x, int y, int color, int shadowColor) { drawTextShadowed(g, text, x, y, color, shadowColor); }
    public static void drawPanel(Graphics g, int x, int y, int width, int height) { drawOutlineRect(g, x, y, width, height); }
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean clearBg) { drawInfoPanel(g, x, y, w, h, highlight, title, clearBg); }
    public static void drawWindow(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean clearBg) { drawInfoPanel(g, x, y, w, h, highlight, title, clearBg); }
    public static void drawWindow(Graphics g, int x, int y, int w, int h, boolean highlight, String title, boolean clearBg, int[] markers, byte style) { drawPanelFrame(g, x, y, w, h, highlight, title, clearBg, markers, style); }
    public static void drawSelectionList(Graphics g, String label, String[] options, int startIndex, int itemCount, boolean highlight, String value, boolean prettyRender) { drawMenu(g, label, options, startIndex, itemCount, highlight, value, prettyRender); }
    public static void drawTable(Graphics g, int x, int y, int width, int height, int rows, int[] columns) { drawBar(g, x, y, width, height, rows, columns); }
    public static void drawTickedBar(Graphics g, int x, int y, int width, int height, int rows, int[] columns) { drawBar(g, x, y, width, height, rows, columns); }
    /**
     * Unlike the other `drawTickedBar` overload, which draws a grid, this seven-int form draws a
     * framed panel with marker dividers.
     */
    public static void drawTickedBar(Graphics g, int n2, int n3, int n4, int n5, int n6, int n7, int[] markers) { drawPanelOrFrame(g, n2, n3, n4, n5, n6, n7, markers); }
    public static void drawTextBox(Graphics g, String text, int x, int y, int maxWidth, int lineHeight, int lines, int maxLines) { drawWrappedText(g, text, x, y, maxWidth, lineHeight, lines, maxLines); }
    public static void drawTitleStyled(Graphics g, boolean fullScreen, int selection, int state, String title) { drawMessageBox(g, fullScreen, selection, state, title); }
}
