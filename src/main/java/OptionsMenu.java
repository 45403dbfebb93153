/*
 * Runs a set of menu screens from static state: a top row menu, a sub-list, a tabbed text view, an
 * about page, a two-page options editor, an exit dialog and four one-frame screens that start a
 * login action. render(g) and update() both branch on screen, and setScreenState changes it and
 * sets GameScreen2.redrawState to 3 so cached backgrounds are repainted. Settings live per profile
 * in Tables.stateTable, and reads pass through setSetting, which forces out-of-range values to 0.
 * On the options screen, setPage chooses the label and value tables, and drawList sets pageRows
 * and pageColumns. updateOptions divides by these, so renderOptions must have run at least once
 * before it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu {
	/**
	 * Row ids used by resetMenu; 36, 37, 1 and 68 are also cases in update's screen 0 switch.
	 */
	private static int defaultRows[] = {
		0x24, 0x25, 1, 0x44
	};
	/**
	 * Current top-level rows; each entry is both a string id for getStringEntry(0, ...) and the
	 * key of update's screen 0 switch. resetMenu must set it before screen 0 renders or updates.
	 */
	public static int rows[];
	/**
	 * Tab index on screen 1, kept in 0..2 by the left/right keys and used to index lSubRows2.
	 */
	public static int selection2 = 0;
	/**
	 * Highlighted row of screen 6, an index into lRows.
	 */
	private static int selection = 0;
	/**
	 * String id for the about text; leaving screens 1 and 2 puts it back to 214.
	 */
	private static int modeSelection = 214;
	public static byte[] flags = {
		0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Label per setting number, shown on options page 0.
	 */
	public static String fLabels[];
	/**
	 * Value names per setting number; the length of each inner array is the number of valid values
	 * that setSetting accepts.
	 */
	public static String fValues[][];
	/**
	 * Description text per setting number and value, shown under the page 0 list.
	 */
	public static String fOptions[][];

	/**
	 * Display order of page 0: the position is the list row and the value is the setting number,
	 * so searchIndex must be mapped through this array before it touches Tables.stateTable.
	 */
	private static int lOrder[] = {
		0, 3, 5, 1, 2, 4, 6, 7, 8, 9,
		0xa, 0xb, 0xc
	};

	/**
	 * String ids of the screen 6 rows; the row with id 38 goes back to screen 0.
	 */
	private static int lRows[] = {
		0xf, 0x10, 7, 0x13, 0x14, 0x26
	};

	/**
	 * Tab label ids; the length sets how many tabs updateSlotSelect lays out.
	 */
	private static int lSubRows[] = {
		310, 311, 420
	};
	/**
	 * Text id shown under each tab, loaded into the entry text when that tab is picked.
	 */
	public static int lSubRows2[] = {
		315, 316, 214
	};

	/**
	 * Ticker x position: it starts at 435, falls by 2 per update, and goes back to 435 once the
	 * text has run off.
	 */
	private static int lSubRows3 = 435;
	private static String aboutText;
	/**
	 * Highlighted list position on the options screen: a position in lOrder on page 0 and an index
	 * into selectedOption on page 1.
	 */
	private static int searchIndex = 0;
	/**
	 * Chosen value index for each of the ten page 1 rows.
	 */
	public static byte[] selectedOption = new byte[10];
	public static String[][] conversionValues;
	private static String[] conversionLabels;
	private static String[][] conversionValues2;
	private static int conversionValuesCount;
	/**
	 * Profile row of Tables.stateTable that page 0 edits; it cycles through 0, 1 and 2.
	 */
	public static byte optionsY;
	private static String subHeading;
	/**
	 * Current options page, -1 until setPage is called.
	 */
	private static int options = -1;
	public static String[] conversionOptionsCount;
	public static String[] conversionOptionsY;
	private static int pageRows;
	private static int pageColumns;
	/**
	 * First visible list position (the scroll offset), not a screen coordinate.
	 */
	private static int pointerY;

	/**
	 * Stores value only when 0 <= value < fValues[setting].length and stores 0 otherwise; e.g.
	 * with three names, 2 is kept and 5 or -1 becomes 0.
	 */
	public static void setSetting(byte profile, int setting, int value) {
		if ((value >= 0) && (value < fValues[setting].length)) {
			Tables.stateTable[profile][setting] = (byte) value;
		} else {
			Tables.stateTable[profile][setting] = 0;
		}
	}

	/**
	 * Packs each page 0 setting as (setting << 8) | value, in lOrder order; e.g. setting 3 holding
	 * 2 gives 0x0302, which is 770.
	 */
	public static short[] encodeSettings(byte profile) {
		short[] encoded = new short[lOrder.length];

		for (int index = 0, count = encoded.length; index < count; ++index) {
			int value = readSetting(profile, lOrder[index]);
			encoded[index] = (short) (lOrder[index] << 8 | value & 255);
		}

		return encoded;
	}

	public static int getSetting(int setting) {
		return readSetting(Tables.version, setting);
	}

	public static int getOption(int setting) {
		return getSetting(setting);
	}

	/**
	 * Writes the value back through setSetting first, so reading also resets a stored value that
	 * is out of range to 0.
	 */
	private static int readSetting(byte profile, int setting) {
		setSetting(profile, setting, Tables.stateTable[profile][setting]);

		return Tables.stateTable[profile][setting];
	}

	/**
	 * Setting 7 holds two switches: 1 or 3 turns sound on, 2 or 3 turns music on, and 0 turns both
	 * off. Setting 0, when it is in 0..3, chooses the cursorPath entry copied into countV.
	 */
	public static void applySoundSettings() {
		if (readSetting(Tables.version, 7) == 1 || readSetting(Tables.version, 7) == 3) {
			SoundManager.soundEnabled = true;
			GameScreen2.decideNextScreen();
		} else if (readSetting(Tables.version, 7) == 2 || readSetting(Tables.version, 7) == 0) {
			SoundManager.soundEnabled = false;
			SoundManager.stopAll();
		}

		if (readSetting(Tables.version, 7) == 2 || readSetting(Tables.version, 7) == 3) {
			SoundManager.musicEnabled = true;
		} else if (readSetting(Tables.version, 7) == 1 || readSetting(Tables.version, 7) == 0) {
			SoundManager.musicEnabled = false;
		}

		if (readSetting(Tables.version, 0) >= 0 && readSetting(Tables.version, 0) <= 3) {
			GameScreen2.countV = GameScreen2.cursorPath[readSetting(Tables.version, 0)];
		}

		if (!SoundManager.soundEnabled && !SoundManager.musicEnabled) {
			SoundManager.stopAll();
		}
	}

	public static void resetMenu() {
		rows = defaultRows;
	}

	/**
	 * On profiles 0 and 2 only settings 7 to 10 can be highlighted; the navigation loops in
	 * updateOptions skip every other row and end because lOrder contains these four ids.
	 */
	private static boolean isSelectable(int index) {
		return (index == 7) || (index == 8) || (index == 9) || (index == 10);
	}

	private static void setScreenState(int state) {
		screen = state;
		GameScreen2.redrawState = 3;
	}

	public static int screen = 0;
	public static int cursor = 0;

	/**
	 * Screens 4, 6 and 3 paint their static backdrop into GameScreen2.screenImage only when
	 * redrawState asks for it, then blit that image on every frame.
	 */
	public static void render(Graphics g) {
		switch (screen) {
		case 1:
			renderSlotMenu(g);
			break;
		case 3:
			renderOptions(g);
			break;
		case 4:
			if (GameScreen2.redrawState != 0) {
				MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 216));
				GameScreen2.redrawState = 0;
			}

			g.drawImage(GameScreen2.screenImage, 0, 0, 0);
			String[] choices;
			choices = new String[]
			{
				GameScreen2.getSecondaryString(295), GameScreen2.getSecondaryString(262)
			};

			MenuRenderer.drawMenu(g, GameScreen2.getSecondaryString(428), choices, cursor, 250, true, GameScreen2.getSecondaryString(249), true);
			break;
		case 2:
			MenuRenderer.drawMessageBox(g, true, -1, 3, GameScreen2.getStringEntry(0, 150));
			GameScreen2.currentFrame.setFrame(1, 0, -10, 0);
			TextRenderer.setGlyphColor(g, 16777215, -16777216, -1);
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 66), 320, 61, 17);
			TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);

			GameScreen2.drawPageWithOffset(g, 320, 80, true, 17);
			break;
		case 6:
			if (GameScreen2.redrawState == 3) {
				MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 150));
				GameScreen2.redrawState = 0;
			}

			g.drawImage(GameScreen2.screenImage, 0, 0, 0);
			for (int row = 0; row < lRows.length; row++) {
				TextRenderer.setGlyphColor( g, -597591, -13032703, 4);
				MenuRenderer.drawMenuItem( g,
						GameScreen2.getStringEntry(0, lRows[row]), 240, 70 + row * 36, row == selection);
			}
			break;
		case 0:
			GameScreen2.drawBackground(g, true);

			// Shows a window of at most five rows that keeps the cursor in the last slot; e.g. 7
			// rows with cursor 6 give first = 2, so rows 2 to 6 are drawn.
			int first = 0;
			if (rows.length > 5) {
				first = (cursor <= 4) ? 0 : cursor - 5 + 1;
			}

			int[] layout = computeLayout();
			int itemWidth = layout[0];
			int gap = layout[1];
			int margin = layout[2];

			for (int index = 0; index + first < rows.length && index < 5; ++index) {
				TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
				MenuRenderer.drawMenuItem(g, GameScreen2.getStringEntry(0, rows[index + first]),
						margin + gap + (gap + itemWidth) * index, 252, index + first == cursor);
			}

			// Two scroll frames sit at the left margin and just after the fifth slot, only when
			// there are more rows than fit.
			if (rows.length > 5) {
				 GameScreen2.cancelButton.reset();
				
				GameScreen2.cancelButton.drawFrame(g, margin, 252, 3);
				GameScreen2.cancelButton.drawFrame(g, margin + (gap + itemWidth) * 5, 252, 4);
			}
		}
	}

	public static void update() {
		switch (screen) {
		case 0:
			GameScreen2.handleListScroll();
			// Up and down wrap around the row list; a list with no rows would leave rows[cursor]
			// out of range below.
			if (GameScreen2.canAct(16388)) {
				if (cursor == 0) {
					cursor = rows.length - 1;
				} else {
					--cursor;
				}
			}

			if (GameScreen2.canAct(33024)) {
				if (cursor == rows.length - 1) {
					cursor = 0;
				} else {
					++cursor;
				}
			}

			// Confirm runs the action keyed by the row id, not by the cursor position.
			if (GameScreen2.canAct(196608)) {
				GameScreen2.canSkip = false;
				switch (rows[cursor]) {
				case 1:
					LoginScreen.startAction(16);

					GameScreen2.isSorted = true;
					break;
				case 12:
					LoginScreen.startAction(5);
					break;
				case 13:
					InputForm.show((byte) 2);
					break;
				case 14:
					setScreenState(6);
					selection = 0;
					break;
				case 36:
					setSound(true);
					GameScreen2.flagR = false;
					break;
				case 36 + 1:
					GameScreen2.flagR = false;
					setSound(false);
					break;
				case 65:
					setScreenState(1);
					GameScreen2.startTextInput(GameScreen2.getStringEntry(0, lSubRows2[selection2]), 435, 9);
					break;
				case 66:
					StringBuffer buffer = new StringBuffer(GameScreen2.getStringEntry(0, modeSelection));
					if ((buffer.charAt(3) == '\u7f18') && (GameScreen2.footerText != null)) {
						buffer.insert(4, new StringBuffer().append(" v").append(GameScreen2.footerText).toString());
					}
					aboutText = buffer.toString();
					GameScreen2.startTextInput(aboutText, 435, 15);
					setScreenState(2);
					break;
				case 67:
					setScreenState(3);
					SaveStore.syncRecord(false, 3);
					setPage(0);
					break;
				case 68:
					// Opens the two-choice dialog with its second choice (cursor 1) highlighted.
					cursor = 1;
					setScreenState(4);
				}
			}
			break;
		case 6:
			GameScreen2.canSkip = false;
			int touchRow;

			// Maps touch to a row 36 pixels tall from y 70; e.g. pointerY 150 gives 80 / 36 = 2. y
			// 65 to 69 also gives 0 because integer division truncates toward zero, and rows past
			// the end are clamped to the last one. Touching the already highlighted row sets
			// canSkip.
			if (GameScreen2.hitTestCursorRect(235, 65, 165, 223)) {
				touchRow = (GameScreen2.pointerY - 70) / 36;
				touchRow = touchRow > lRows.length - 1 ? lRows.length - 1 : touchRow;
				if (touchRow == selection) {
					GameScreen2.canSkip = true;
				}

				selection = touchRow;
			}

			if (GameScreen2.canAct(16388)) {
				if (selection == 0) {
					selection = lRows.length - 1;
				} else {
					--selection;
				}

				GameScreen2.redrawState = 3;
			} else if (GameScreen2.canAct(33024)) {
				if (selection == lRows.length - 1) {
					selection = 0;
				} else {
					++selection;
				}

				GameScreen2.redrawState = 3;
			} else if (GameScreen2.canAct(196608)) {
				switch (lRows[selection]) {
				case 15:
					InputForm.show((byte) 60);
					break;
				case 16:
					InputForm.show((byte) 61);
					break;
				case 7:
					InputForm.show((byte) 6);
					break;
				case 19:
					InputForm.show((byte) 62);
					break;
				case 20:
					InputForm.show((byte) 63);
					break;
				case 38:
					setScreenState(0);
				}

				// Any confirm forces a redraw, including after the row that returns to screen 0.
				GameScreen2.redrawState = 3;
			} else if (GameScreen2.canAct(262144)) {
				setScreenState(0);
			}
			break;
		case 3:
			updateOptions();
			break;
		case 1:
			updateSlotSelect();
			break;
		case 2:
			if (GameScreen2.canAct(262144)) {
				setScreenState(0);
				modeSelection = 214;
				GameScreen2.redrawState = 3;
			}

			GameScreen2.setSound(true);
			break;
		case 4:
			GameScreen2.canSkip = false;

			// Two-choice dialog: touch or keys toggle cursor between 0 and 1; choice 0 stops
			// GameCanvas and choice 1 or back returns to screen 0.
			touchRow = GameScreen2.findHitRow(2, 0);
			if (touchRow != -1) {
				if (cursor == touchRow) {
					GameScreen2.canSkip = true;
				}

				cursor = touchRow;
			}

			if (GameScreen2.canAct(16388)) {
				if (cursor > 0) {
					--cursor;
				} else {
					cursor = 1;
				}

			} else if (GameScreen2.canAct(33024)) {
				if (cursor < 1) {
					++cursor;
				} else {
					cursor = 0;
				}

			} else if (GameScreen2.canAct(196640) || (GameScreen2.isLeftSlotHit())
					|| (GameScreen2.canSkip)) {
				switch (cursor) {
				case 0:
					GameCanvas.stop();
					break;
				case 1:
					cursor = 0;
					setScreenState(0);
				}
			} else if (GameScreen2.canAct(262144) || (GameScreen2.isRightSlotHit())) {
				cursor = 0;
				setScreenState(0);
			}
			break;
		// Screens 7 to 10 last one update: each starts login action 12 to 15 and returns to screen
		// 6.
		case 7:
			LoginScreen.startAction(12);
			setScreenState(6);
			break;
		case 8:
			LoginScreen.startAction(13);
			setScreenState(6);
			break;
		case 9:
			LoginScreen.startAction(14);
			setScreenState(6);
			break;
		case 10:
			LoginScreen.startAction(15);
			setScreenState(6);
		}
	}

	public static void updateSlotSelect() {
		if (!GameScreen2.canContinue()) {
			return;
		}

		int count = lSubRows.length;
		int offset = 20;
		// Tab rectangles as {x, y, width, height}; with three tabs, width = 460 / 3 - 10 = 143 and
		// x is 100, 253, 406 (first 80 + 20, then +153 each).
		int[][] tabRects = new int[count][4];
		tabRects[0][0] = 80;

		for (int tab = 0; tab < count; ++tab) {
			GameScreen2.getStringEntry(0, lSubRows[tab]).trim();
			int width = 460 / count - 10;
			int previous = tab == 0 ? 0 : tab - 1;
			tabRects[tab][0] = tabRects[previous][0] + offset;
			tabRects[tab][1] = 40;
			tabRects[tab][2] = width;
			tabRects[tab][3] = 40;
			offset = width + 10;
		}

		GameScreen2.canSkip = false;

		for (int tab = 0; tab < tabRects.length; ++tab) {
			if (GameScreen2.hitTestPointerRect(tabRects[tab])) {
				selection2 = tab;
				GameScreen2.startTextInput(GameScreen2.getStringEntry(0, lSubRows2[selection2]), 435, 9);
				GameScreen2.redrawState = 3;
				break;
			}
		}

		// Back returns to screen 0, unless GameScreen2 is in state 44, which hands control to
		// updateScreen.
		if (GameScreen2.canAct(262144)) {
			if (GameScreen2.isState(44)) {
				cursor = 0;
				GameScreen2.redrawState = 3;
				GameScreen2.flagBY = true;
				GameScreen2.clickState = 3;
				GameScreen2.updateScreen();
			} else {
				setScreenState(0);
				modeSelection = 214;
				GameScreen2.redrawState = 3;
			}
		}

		// Left/right move between tabs without wrapping and reload that tab's text.
		if (GameScreen2.canAct(4112)) {
			GameScreen2.redrawState = 3;
			if (selection2 > 0) {
				--selection2;
			}
			GameScreen2.startTextInput(GameScreen2.getStringEntry(0, lSubRows2[selection2]), 435, 9);
		} else if (GameScreen2.canAct(8256)) {
			GameScreen2.redrawState = 3;
			if (selection2 < 2) {
				++selection2;
			}
			GameScreen2.startTextInput(GameScreen2.getStringEntry(0, lSubRows2[selection2]), 435, 9);
		} else if ((GameScreen2.canAct(16388)) || (GameScreen2.hitTestCursorRect(300, 84, 40, 30))) {
			if (GameScreen2.entryGap > 0) {
				GameScreen2.entryGap -= 2;
			}
		} else if ((GameScreen2.canAct(33024)) || (GameScreen2.hitTestCursorRect(300, 268, 40, 30))) {
			int[] lines = TextLayout.computeLines(GameScreen2.entryText, 455);
			if (GameScreen2.entryGap + 9 < lines[0]) {
				GameScreen2.entryGap += 2;
			}
		}

		// scroll the ticker text leftwards and restart it once it has run off
		if (100 - lSubRows3 <= TextRenderer.measure(GameScreen2.getStringEntry(0, 320))) {
			// E.g. for text 300 pixels wide the position keeps falling while lSubRows3 >= -200.
			lSubRows3 -= 2;
		} else {
			lSubRows3 = 435;
		}
	}

	/**
	 * Drawing here clears redrawState, so tab changes in updateSlotSelect show on the next frame.
	 */
	public static void renderSlotMenu(Graphics g) {
		MenuRenderer.drawTitle(g, -1, 3, GameScreen2.getStringEntry(0, 150));
		MenuRenderer.drawTabRow(g, 80, 45, 480, 240, 30, 10, 20, selection2, lSubRows);
		GameScreen2.redrawState = 0;

		TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
		int[] lines = TextLayout.computeLines(GameScreen2.entryText, 455);

		TextLayout.drawLines(g, GameScreen2.entryText, lines, 90, 105, GameScreen2.entryGap, 9, 0, false);
		int arrowWidth = GameScreen2.currentFrame.getImageWidth(68);
		GameScreen2.cancelButton.reset();
		
		// Scroll arrows are centred, since 640 - arrowWidth >> 1 parses as (640 - arrowWidth) >>
		// 1; the up arrow shows once scrolled, the down arrow while lines remain below.
		if (GameScreen2.entryGap > 0) {
			GameScreen2.cancelButton.drawFrame(g, 640 - arrowWidth >> 1, 105, 2);
		}

		if (GameScreen2.entryGap + 9 < lines[0]) {
			GameScreen2.cancelButton.drawFrame(g, 640 - arrowWidth >> 1, 276, 0);
		}
	}

	/**
	 * Returns {itemWidth, gap, margin} for up to five items across 640 pixels; e.g. width 100 and
	 * 5 rows give space 140, gap 140 / 6 = 23 and margin (140 % 6) / 2 = 1. If the items overflow,
	 * gap and margin are both 0.
	 */
	public static int[] computeLayout() {
		int[] layout = new int[3];
		int visible = 5 > rows.length ? rows.length : 5;
		int itemWidth = GameScreen2.currentFrame.getFrameWidth(18);
		int space = 640 - itemWidth * visible;
		int gap = space / (visible + 1);
		int margin = space % (visible + 1) / 2;

		if (space <= 0) {
			gap = 0;
			margin = 0;
		}

		layout[0] = itemWidth;
		layout[1] = gap;
		layout[2] = margin;
		return layout;
	}

	/**
	 * Ten default value indexes for page 1, copied into selectedOption.
	 */
	public static void initDefaults() {
		byte[] defaults = {
			2, 2, 4, 4, 0, 0, 0, 0, 2, 0
		};

		for (int index = 0; index < 10; ++index) {
			selectedOption[index] = defaults[index];
		}
	}

	/**
	 * Page 0 edits per-profile settings through fLabels/fValues in lOrder order, starting on
	 * profile 1. Page 1 builds ten labels and value lists, and its first four rows reuse
	 * conversionOptionsCount and conversionOptionsY, which must be set beforehand.
	 */
	public static void setPage(int page) {
		searchIndex = 0;
		options = page;

		if (page == 0) {
			optionsY = 1;
			subHeading = GameScreen2.getSecondaryString(452);
			conversionLabels = fLabels;
			conversionValues2 = fValues;
			conversionValuesCount = lOrder.length;
		} else if (page == 1) {
			optionsY = 0;
			subHeading = GameScreen2.getSecondaryString(453);
			conversionLabels = new String[]
			{
				GameScreen2.getSecondaryString(454), GameScreen2.getSecondaryString(455), GameScreen2.getSecondaryString(456), GameScreen2.getSecondaryString(457), GameScreen2.getSecondaryString(458), GameScreen2.getSecondaryString(459), GameScreen2.getPrimaryString(285), GameScreen2.getPrimaryString(286), GameScreen2.getPrimaryString(287), GameScreen2.getSecondaryString(460)
			};
			conversionValues2 = new String[][]
			{
				conversionOptionsCount, conversionOptionsCount, conversionOptionsY, conversionOptionsY, new String[]
				{
					GameScreen2.getPrimaryString(70), GameScreen2.getPrimaryString(69)
				}, new String[]
				{
					GameScreen2.getPrimaryString(70), GameScreen2.getPrimaryString(69)
				}, new String[]
				{
					GameScreen2.getSecondaryString(461), GameScreen2.getSecondaryString(462)
				}, new String[]
				{
					GameScreen2.getPrimaryString(70), GameScreen2.getPrimaryString(69)
				}, new String[]
				{
					GameScreen2.getPrimaryString(288), GameScreen2.getPrimaryString(289), GameScreen2.getPrimaryString(290)
				}, new String[]
				{
					GameScreen2.getSecondaryString(463), GameScreen2.getSecondaryString(464)
				}
			};
			conversionValuesCount = conversionLabels.length;
		}
	}

	public static void renderOptions(Graphics g) {
		if (GameScreen2.redrawState == 3) {
			MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, subHeading);
			MenuRenderer.drawBackdrop(GameScreen2.screenGraphics);
			GameScreen2.redrawState = 0;
		}

		g.drawImage(GameScreen2.screenImage, 0, 0, 0);
		GameScreen2.drawOverlayImage(g, 5, -80);

		MenuRenderer.drawMessageFull(g, GameScreen2.getSecondaryString(166), 68, 330, 634, 22, 333);
		if (options == 0) {
			String title = new StringBuffer().append(GameScreen2.getSecondaryString(465)).append(Tables.names[optionsY]).toString();
			// Centres the title plus a 29-pixel icon right of x 65; e.g. a 200-pixel title gives
			// 65 + (411 >> 1) = 270.
			int titleX = 65 + (640 - TextRenderer.measure(title) - 29 >> 1);
			TextRenderer.draw(g, title, titleX, 55);
			GameScreen2.paintSprite(ImageCache.getSprite(25), g, 41, titleX + TextRenderer.measure(title), 55, 0);
			int iconType = 0;
			int iconState = 0;

			switch (optionsY) {
			case 0:
				iconType = 1;
				break;
			case 1:
				iconType = 2;
				iconState = 1;
			}

			EquipMenu.paintStatusIcon(g, titleX + TextRenderer.measure(title), 55, iconState, 0L, iconType);
			GameScreen2.buttonA.reset();
			GameScreen2.buttonA.drawFrame(g, 205, 55, 0);
			GameScreen2.buttonB.reset();
			GameScreen2.buttonB.drawFrame(g, 535, 55, 0);

			g.setColor(-597591);
			g.drawLine(215, 80, 540, 80);
			drawList(g, 153, 85, 462, 220);
		} else if (options == 1) {
			drawList(g, 153, 80, 462, 220);
		}

		TextRenderer.setGlyphColor(g, 16777215, 16777215, -1);
		String description = null;

		// The description comes from conversionValues on page 1 and from fOptions for the
		// highlighted setting and its current value on page 0.
		if (options == 1) {
			description = conversionValues[searchIndex][selectedOption[searchIndex]];
		} else {
			description = fOptions[lOrder[searchIndex]][Tables.stateTable[optionsY][lOrder[searchIndex]]];
		}

		MenuRenderer.drawFittedText(g, description, 320, 290, 420, 19, 2, (byte) 0, true, 1);
	}

	public static void updateOptions() {
		if (!GameScreen2.canContinue()) {
			return;
		}

		int row = 0;
		int left = 153;
		GameScreen2.handleSlotTouch();

		// With one column, the x term is 0 inside the box, so row = (pointerY - 80 + 9) / 36; e.g.
		// y 150 gives 2. Tapping the highlighted row sets activeFlags to 65536, the mask the
		// value-cycling branch below tests, and touching the top or bottom row scrolls by one.
		if (options == 1) {
			if (GameScreen2.hitTestCursorRect(left, 71, 462, 220)) {
				row = (GameScreen2.pointerX - left) / (462 / pageColumns) * pageRows + (GameScreen2.pointerY - 80 + 9) / (220 / pageRows);
				row = row > pageRows - 1 ? pageRows - 1 : row;

				if (row + pointerY == searchIndex) {
					GameScreen2.activeFlags = 65536;
				} else {
					searchIndex = row + pointerY;
				}

				if (row == 0 && pointerY > 0) {
					--pointerY;
				} else if (row == pageRows - 1 && pointerY <= conversionValuesCount - pageRows - 1) {
					++pointerY;
				}

			}

		} else if (GameScreen2.hitTestCursorRect(left, 76, 462, 220)) {
			row = (GameScreen2.pointerX - left) / (462 / pageColumns) * pageRows + (GameScreen2.pointerY - 85 + 9) / (220 / pageRows);
			row = row > pageRows - 1 ? pageRows - 1 : row;

			if (row + pointerY == searchIndex) {
				GameScreen2.activeFlags = 65536;
			} else {
				searchIndex = row + pointerY;
			}

			if (row == 0 && pointerY > 0) {
				--pointerY;
			} else if (row == pageRows - 1 && pointerY <= conversionValuesCount - pageRows - 1) {
				++pointerY;
			}

		} else {
			if (GameScreen2.hitTestCursorRect(205, 36, 130, 40)) {
				GameScreen2.activeFlags = 2048;
			} else if (GameScreen2.hitTestCursorRect(425, 36, 130, 40)) {
				GameScreen2.activeFlags = 1024;
			}

		}

		if ((GameScreen2.canAct(4112)) || (GameScreen2.canAct(8256))) {
			int target = searchIndex;
			// Jumps a page: forward by pageRows when in the first page, else back, clamped to the
			// list; e.g. 13 rows and 6 per page take 2 to 8 and 8 to 2. pointerY is then capped at
			// 7, and profiles 0 and 2 step back to a selectable row.
			target = target < pageRows ? (target + pageRows > conversionValuesCount - 1 ? conversionValuesCount - 1 : target + pageRows) : (target >= pageRows ? (target - pageRows < 0 ? 0 : target - pageRows) : target);
			pointerY = target > conversionValuesCount - pageRows ? conversionValuesCount - pageRows : target;
			if (options == 0) {
				if ((optionsY == 2) || (optionsY == 0)) {
					while (!isSelectable(lOrder[target])) {
						--target;
						if (target < 0) {
							target = conversionValuesCount - 1;
						}
					}
				}
			}

			searchIndex = target;
		}

		int index;
		// Switches profile with wrap-around; on profiles 0 and 2 the highlight moves to the first
		// selectable position after 0, which with the current lOrder is position 7.
		if (GameScreen2.canAct(2048)) {
			if (options == 0) {
				--optionsY;
				if (optionsY < (byte) 0) {
					optionsY = (byte) 2;
				}

				searchIndex = 0;

				if ((optionsY == 2) || (optionsY == 0)) {
					++searchIndex;
					if (searchIndex >= conversionValuesCount) {
						searchIndex = 0;
					}

					while (!isSelectable(lOrder[searchIndex])) {
						++searchIndex;
						if (searchIndex >= conversionValuesCount) {
							searchIndex = 0;
						}
					}
				}
			}

		} else if (GameScreen2.canAct(1024)) {
			if (options == 0) {
				++optionsY;
				if (optionsY >= (byte) 3) {
					optionsY = (byte) 0;
				}

				searchIndex = 0;

				if ((optionsY == 2) || (optionsY == 0)) {
					++searchIndex;
					if (searchIndex >= conversionValuesCount) {
						searchIndex = 0;
					}

					while (!isSelectable(lOrder[searchIndex])) {
						++searchIndex;
						if (searchIndex >= conversionValuesCount) {
							searchIndex = 0;
						}
					}
				}
			}

		} else if (GameScreen2.canAct(16388)) {
			--searchIndex;
			if (searchIndex < 0) {
				searchIndex = conversionValuesCount - 1;
			}

			if (options == 0) {
				if ((optionsY == 2) || (optionsY == 0)) {
					while (!isSelectable(lOrder[searchIndex])) {
						--searchIndex;
						if (searchIndex < 0) {
							searchIndex = conversionValuesCount - 1;
						}
					}
				}
			}

			if ((searchIndex >= pointerY) && (searchIndex < pointerY + pageRows * pageColumns)) {
				return;
			} else {
				if (searchIndex == conversionValuesCount - 1) {
					pointerY = searchIndex - pageRows * pageColumns + 1;
				}
				if ((searchIndex < 0) || (searchIndex > pointerY)) {
					;
				} else {
					pointerY = searchIndex;
					return;
				}
			}
		} else if (GameScreen2.canAct(33024)) {
			++searchIndex;
			if (searchIndex >= conversionValuesCount) {
				searchIndex = 0;
			}

			if (options == 0) {
				if ((optionsY == 2) || (optionsY == 0)) {
					while (!isSelectable(lOrder[searchIndex])) {
						++searchIndex;
						if (searchIndex >= conversionValuesCount) {
							searchIndex = 0;
						}
					}
				}
			}

			if ((searchIndex >= pointerY) && (searchIndex < pointerY + pageRows * pageColumns)) {
				return;
			} else {
				index = searchIndex - pageRows * pageColumns + 1;
				pointerY = index < 0 ? 0 : index;
				return;
			}
		} else if (GameScreen2.canAct(65536)) {
			// cycle the highlighted option to its next value
			if (options == 0) {
				index = lOrder[searchIndex];
				if (Tables.stateTable[optionsY][index] + 1 < conversionValues2[index].length) {
					++Tables.stateTable[optionsY][index];
				} else {
					Tables.stateTable[optionsY][index] = 0;
				}

			} else if (selectedOption[searchIndex] + 1 < conversionValues2[searchIndex].length) {
				++selectedOption[searchIndex];
			} else {
				selectedOption[searchIndex] = 0;
			}

		} else if (GameScreen2.canAct(131072)) {
			if (options == 0) {
				GameScreen2.startLevel(27, GameScreen2.getSecondaryString(295), GameScreen2.getSecondaryString(466), 0);

			} else {
				GameScreen2.activeConnection.applyOptions();
				cursor = 0;
				GameScreen2.updateScreen();
				GameScreen2.redrawState = 3;
				GameScreen2.flagBY = true;
				GameScreen2.clickState = 3;
			}

		} else if (GameScreen2.canAct(262144)) {
			if (options == 0) {
				SaveStore.syncRecord(false, 3);
			} else {
				GameScreen2.activeConnection.applyOptions();
			}

			cursor = 0;
			setScreenState(0);
			GameScreen2.redrawState = 3;
			GameScreen2.flagBY = true;
			GameScreen2.clickState = 3;
			GameScreen2.updateScreen();
		}

	}

	/**
	 * Any open connection is closed first; without stored credentials the request is forced to
	 * false, and inputLocked follows the final value.
	 */
	public static void setSound(boolean enabled) {
		if (GameScreen2.activeConnection != null) {
			GameScreen2.activeConnection.close();
			GameScreen2.activeConnection = null;
		}

		if (!LoginScreen.hasCredentials()) {
			enabled = false;
		}

		GameScreen2.inputLocked = enabled;
		if (enabled) {
			SaveStore.syncRecord(false, 5);
			LoginScreen.startAction(3);
		} else {
			LoginScreen.restartSession();
		}

	}

	public static Vector overlays = new Vector();

	/**
	 * Keeps a bounded list without nulls or duplicates: the oldest entries are dropped until the
	 * size is below cursorPath[3], then the unit is appended; e.g. with limit 3 and three stored,
	 * one is removed and the new one makes three again.
	 */
	public static void addToHistory(HeroUnit unit) {
		if ((unit == null) || (overlays.contains(unit))) {
			;
		} else {
			while (overlays.size() >= GameScreen2.cursorPath[3]) {
				overlays.removeElementAt(0);
			}

			overlays.addElement(unit);
		}
	}

	private static void drawList(Graphics g, int x, int y, int width, int height) {
		int maxWidth = 0;
		int count = conversionValues2.length;

		for (int index = 0; index < count; ++index) {
			maxWidth = Math.max(maxWidth, TextRenderer.measure(conversionLabels[index]) + MenuRenderer.measureWidth(conversionValues2[index]));
		}

		// Page 0 lists every lOrder entry and page 1 the ten selectedOption rows.
		int total = 0;
		if (options == 0) {
			total = OptionsMenu.lOrder.length;
		} else if (options == 1) {
			total = selectedOption.length;
		}

		// These sizes are what updateOptions uses for touch mapping and scrolling.
		pageRows = 6;
		pageColumns = 1;

		for (int column = 0; column < 1; ++column) {
			int item;
			// Draws up to six rows from pointerY, 36 pixels apart; the highlighted row gets a
			// panel, labels are left-aligned and values right-aligned 9 pixels inside the
			// 462-pixel box.
			for (int row = 0; (row < 6) && ((item = column * 6 + row + pointerY) <= total - 1); ++row) {
				TextRenderer.setGlyphColor(g, 16179625, 16179625, -1);
				int left = 153 + column * 462;
				int top = y + row * 36;

				if (searchIndex == item) {
					MenuRenderer.drawPanel(g, left, top - 9, 462, 36);

					TextRenderer.setGlyphColor(g, -5041, 16179625, -1);
				}

				if ((options == 0) && ((optionsY == 2) || (optionsY == 0)) && (!isSelectable(item))) {
					TextRenderer.setGlyphColor(g, 11053224, 11053224, -1);
				}

				String label = "";
				String value = "";
				if (options == 0) {
					label = conversionLabels[lOrder[item]];
					value = conversionValues2[lOrder[item]][Tables.stateTable[optionsY][lOrder[item]]];
				} else if (options == 1) {
					label = conversionLabels[item];
					value = conversionValues2[item][selectedOption[item]];
				}

				TextRenderer.drawAligned(g, label, left + 9, y + row * 36, 4);
				TextRenderer.drawAligned(g, value, left + 462 - 9, top, 8);
			}
		}

	}
}
