import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameCanvas implements Constants {

	public static int fontHeight = GameScreen2.smallFont.getHeight();
	public static boolean stateFlag;
	public static boolean showPlayerNotice;
	public static boolean active2 = true;
	public static byte[] saveData;
	static long frameTime2;
	public static Sprite currentFrame;
	private static AnimationPlayer currentSprite;
	public static AnimationPlayer buttonA;
	public static AnimationPlayer buttonSprite;
	public static AnimationPlayer barSprite;
	private static int animFrame;
	static int listOffset;
	public static boolean active;
	private static String pendingText2;
	public static String titleText;
	public static String defaultText;
	public static String[] menuItems;
	public static int[] columnValues;
	public static int selectedIndex;
	private static int[] stateStack;
	private static byte stateIndex;
	private static boolean sceneRendered;
	public static boolean effectSuppressed;
	public static byte difficulty;
	public static ItemGrid mainGrid;
	public static int cursorY;
	public static int comboCount;
	public static String hintText;
	public static int levelIndex;
	public static ItemGrid pageNode;
	public static ItemGrid downButton;
	public static ItemGrid activePanel;
	public static int countU;
	public static int countV;
	private static int gridHeight;
	private static int[] dialogRect;
	static Graphics canvasGraphics;
	static int frameCounter;
	private static int dragStartX;
	private static int dragStartY;
	public static int activeFlags;
	private static int lastKeyFlag;
	private static long lastKeyTime;
	private static boolean doubleTapped;
	private static int stepCounter;
	private static int phase2;
	private static int progressPercent;
	private static int animTimer;
	private static int introStep;
	public static Vector drawList;
	public static int[] flagSet;
	private static AnimationPlayer focusWidget;
	static String footerText;
	static int pageCount;
	static int pageSelector;
	static String[] pageLabels;
	static int selectedItem;
	static int columnWidth;
	static int pageSize;
	static int tileColumns;
	static int tileRows;
	private static int bufferMark;
	private static int bufferStep;
	private static int bufferCount;
	private static int bufferIndex;
	static boolean tilesDirty;
	static int cameraX;
	static int cameraY;
	static Vector lineList;
	static HeroUnit player;
	public static int[] gridCells;
	public static AnimationPlayer effectSprite;
	static int pointerX;
	static int pointerY;
	private static int dragIndex;
	private static int dropIndex;
	static int cursorX3;
	static int cursorY2;
	private static int dragX;
	private static int dragY;
	static boolean canSkip;
	private static boolean hasPaging;
	private static int borderWidth;
	private static int borderHeight;
	private static boolean hintShown;
	public static int entryHeight;
	private static AnimationPlayer[] itemWidgets;
	private static int[] introFrames;
	private static int[] helpFrames;
	public static int extraCount;
	private static int[] levelCodes2;
	static Vector commandList;

	public static void renderScene() {
		if (
			Buttons.isBusy()
		) {
			return;
		}
		canvasGraphics.setClip(0, 0, 640, 360);
		canvasGraphics.setColor(0x00ffffff);
		canvasGraphics.fillRect(0, 0, 640, 360);   // clear screen
		int i1 = (cameraX * 3) >> 1;
		int j1 = (cameraY * 3) >> 1;
		int tileX1 = i1 / 36;
		int tileX2 = (i1 + 640 - 1) / 36;
		int tileY1 = j1 / 36;
		int tileY2 = (j1 + 360 - 1) / 36;
		if (tileX1 < 0)
			tileX1 = 0;
		else
			if (tileX1 > (tileColumns - 1))
				tileX1 = (tileColumns - 1);
		if (tileY1 < 0)
			tileY1 = 0;
		else
			if (tileY1 > (tileRows - 1))
				tileY1 = (tileRows - 1);
		// redraw only the tile columns and rows that scrolled into view
		if (!tilesDirty && (tileX1 != bufferMark || tileX2 != bufferCount)) {
			if (tileX2 >= bufferMark && tileX1 <= bufferCount) {
				if (tileX1 < bufferMark) {
					drawTileMap(tileX1, tileY1, bufferMark - 1, tileY2);
				} else
					if (tileX2 > bufferCount)
						drawTileMap(bufferCount + 1, tileY1, tileX2, tileY2);
			} else
				tilesDirty = true;
		}
		if (!tilesDirty && (tileY1 != bufferStep || tileY2 != bufferIndex)) {
			if (tileY2 >= bufferStep && tileY1 <= bufferIndex) {
				if (tileY1 < bufferStep) {
					drawTileMap(tileX1, tileY1, tileX2, bufferStep - 1);
				} else
					if (tileY2 > bufferIndex)
						drawTileMap(tileX1, bufferIndex + 1, tileX2, tileY2);
			} else
				tilesDirty = true;
		}
		if (tilesDirty) {
			tilesDirty = false;
			drawTileMap(tileX1, tileY1, tileX2, tileY2);
		}
		bufferMark = tileX1;
		bufferStep = tileY1;
		bufferCount = tileX2;
		bufferIndex = tileY2;
		int k1 = j1;
		int l1 = i1;
		if (k1 < 0)
			k1 = k1 % 396 + 396;
		// the tile buffer wraps around, so it may be copied in up to four pieces
		int i2 = l1 % 684;
		int j2 = k1 % 396;
		int k2 = (l1 + 640) % 684;
		int l2 = (k1 + 360) % 396;
		if (k2 > i2)
			if (l2 > j2) {
				GameScreen2.drawClippedImage(i2, j2, 640,
						360, 0, 0);
			} else {
				GameScreen2.drawClippedImage(i2, j2, 640,
						360 - l2, 0, 0);
				GameScreen2.drawClippedImage(i2, 0, 640, l2,
						0, 360 - l2);
			}
		else
			if (l2 > j2) {
				GameScreen2.drawClippedImage(i2, j2, 640 - k2,
						360, 0, 0);
				GameScreen2.drawClippedImage(0, j2, k2, 360,
						640 - k2, 0);
			} else {
				GameScreen2.drawClippedImage(i2, j2, 640 - k2,
						360 - l2, 0, 0);
				GameScreen2.drawClippedImage(i2, 0, 640 - k2,
						l2, 0, 360 - l2);
				GameScreen2.drawClippedImage(0, j2, k2,
						360 - l2, 640 - k2, 0);
				GameScreen2.drawClippedImage(0, 0, k2, l2,
						640 - k2, 360 - l2);
			}
		canvasGraphics.setClip(0, 0, 640, 360);
		if (player != null) {
			player.drawUnderlay(canvasGraphics);
		}

		Vector vector = new Vector();
		if (HeroUnit.chosenTarget != null &&
				HeroUnit.chosenTarget.isHero()) {
			vector.addElement(HeroUnit.chosenTarget);
		}

		for (int k = 1; k <= countV - vector.size(); k++) {
			int l = OptionsMenu.history.size() - k;
			if (l < 0) break;
			Base hero = (HeroUnit) OptionsMenu.history
					.elementAt(l);
			if (Actor.heroes.contains(hero) && hero.isVisible()) {
				vector.addElement(hero);
			}
		}

		if (vector.size() < countV) {
			Vector vector1 = new Vector();
			for (int i = 0; i < Actor.heroes.size(); i++) {
				HeroUnit hero1 = (HeroUnit) Actor.heroes
						.elementAt(i);
				if (hero1 != null &&
						!vector.contains(hero1) &&
						player != null &&
						hero1.id != player.id &&
						hero1.isVisible()) {
					vector1.addElement(hero1);
				}
			}

			int remaining = countV - vector.size();
			if (remaining < vector1.size()) {
				Utils.quickSort(vector1, 0,
						vector1.size() - 1, 3);
			}
			for (int j = 0; j < remaining && j < vector1.size(); j++) {
				vector.addElement((HeroUnit) vector1
						.elementAt(j));
			}

		}
		vector.addElement(player);
		drawList = vector;

		for (int li = 0; li < lineList.size(); li++) {
			Base object = (Base) lineList.elementAt(li);
			if (object == null || !object.isVisible() ||
					object.kind == 4 &&
							!((ActorDef) object).available) {
				continue;
			}

			drawList.addElement(object);
		}

		for (int ci = 0; ci < Actor.castles.size(); ci++) {
			Actor2 castle1 = (Actor2) Actor.castles
					.elementAt(ci);
			if (castle1 == null ||
					vector.contains(castle1) ||
					!castle1.isVisible() || castle1.active) {
				continue;
			}

			drawList.addElement(castle1);
		}

		for (int ai = 0; ai < Actor.armies.size(); ai++) {
			BattleCanvas army1 = (BattleCanvas) Actor.armies
					.elementAt(ai);
			if (army1.isVisible()) {
				drawList.addElement(army1);
			}
		}

		updateSprites(drawList);

		for (int i = 0; i < commandList.size(); i++) {
			Base object2 = (Base) commandList.elementAt(i);
			if (object2 != null && object2.shown) {
				drawList.addElement(object2);
			}
		}

		Utils.quickSort(drawList, 0,
				drawList.size() - 1, 2);

		for (int i = 0; i < drawList.size(); i++) {
			Base object2 = (Base) drawList.elementAt(i);
			if (object2.kind == 3 ||
					object2.kind == 4) {
				object2.draw(canvasGraphics, object2.x - cameraX,
						object2.y - cameraY);
			} else
				if (object2.isCastle()) {
					Base actor1 = (Actor2) object2;
					((Actor2) actor1)
							.draw(canvasGraphics,
									actor1.x - cameraX,
									actor1.y - cameraY);
					StatusReport.values[1]++;
				} else
					if (object2.isArmy()) {
						Base actor2 = (BattleCanvas) object2;
						((BattleCanvas) actor2)
								.draw(canvasGraphics,
										actor2.x - cameraX,
										actor2.y - cameraY);
						StatusReport.values[2]++;
					} else
						if (object2.isHero()) {
							HeroUnit hero2 = (HeroUnit) object2;
							if (!hero2.active ||
									hero2 == player) {
								hero2.draw(canvasGraphics,
										hero2.x - cameraX,
										hero2.y - cameraY);
								StatusReport.values[0]++;
							}
						}
		}

		drawSprites(drawList);
		StatusReport.values[6] = StatusReport
				.countValues();
		StatusReport.values[4] = StatusReport
				.countIds();
		if (player != null) {
			player.drawOverlay(canvasGraphics);
			player.paintCastBar(canvasGraphics);
		}
		int textX = (((player.x - cameraX) * 3) >> 1);
		int textY = (((player.y - cameraY) * 3) >> 1) - 94 - fontHeight;
		if (player.badge != null &&
				!player.badge.equals("")) {
			textY -= fontHeight;
		}
		if (showPlayerNotice) {
			TextRenderer.setGlyphColor(
					GameCanvas.currentGraphics,
					-597591,
					-13032703,
					4);
			TextRenderer.drawAligned(
					GameCanvas.currentGraphics,
					getStringEntry(1, 220), textX,
					textY, 1);
			textY -= 19;
		} else
			if (HeroUnit.inCommand && pendingText2 != null) {
				TextRenderer.setGlyphColor(
						GameCanvas.currentGraphics,
						-597591,
						-13032703,
						4);
				TextRenderer.drawAligned(
						GameCanvas.currentGraphics,
						pendingText2, textX, textY, 1);
				textY -= 19;
			}
		GameScreen2.focusWidget.advance();
		GameScreen2.focusWidget.draw(canvasGraphics, textX,
				textY);
		drawStatusBar();
		if (currentSprite != null && !currentSprite.isFinished()) {
			currentSprite
					.draw(canvasGraphics,
							((borderWidth - cameraX) * 3) >> 1,
							((borderHeight - cameraY) * 3) >> 1);
			currentSprite.advance();
			if (!hintShown) {
				MenuRenderer
						.drawBoxText(
								canvasGraphics,
								getStringEntry(1, 284),
								(((player.x - cameraX) * 3) >> 1),
								(((player.y - cameraY) * 3) >> 1)
										- 18
										- TextRenderer.lineHeight,
								5, 3);
				if (MenuRenderer.tickCounter == 0) {
					hintShown = true;
				}
			}
		}
		if (selectedIndex == -1 && !effectSuppressed) {
			effectSprite.advance();
			if (effectSprite.sequence > 0) {
				effectSprite
						.drawWithFlags(
								GameCanvas.currentGraphics,
								player.x - cameraX - 70,
								player.y - cameraY - 150,
								0);
			}
			if (difficulty >= 0) {
				TextRenderer.setGlyphColor(
						GameCanvas.currentGraphics,
						16179625,
						0, -1);
				String s = getStringEntry(0,
						327 + difficulty);
				TextRenderer.drawAligned(
						GameCanvas.currentGraphics,
						s, 320, 210, 1);
			}
		}
		PopBox.drawAll(canvasGraphics);
		sceneRendered = true;
	}

	public static void showText(String s, String[] as) {
		gridHeight = 140;
		gridHeight = 140 + ((as != null) ? 0 : 90);
		if (s == null)
			return;
		entryHeight = (gridHeight - 10) /
				TextRenderer.measureWithMarkers(s);
		startTextInput(s, 420, entryHeight);
	}

	private static void showMenu() {
		String[] items = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++)
			items[i] = menuItems[i];
		items[menuItems.length - 1] = getStringEntry(0,
				39);
		MenuRenderer.drawOptionList(
				GameCanvas.currentGraphics, null,
				defaultText, items,
				selectedItem, null, 0, 300, true, titleText, true, true, false, false, false,
				76, 5);
	}

	private static void showScrollMenu() {
		if (pageSize > 0 &&
				columnWidth + pageSize < menuItems.length + 1) {
			String[] items = new String[pageSize];
			for (int i = columnWidth; i < columnWidth +
					pageSize; i++) {
				items[i - columnWidth] = menuItems[i];
			}
			boolean flag = selectedItem != 0;
			boolean flag1 = selectedItem != menuItems.length - 1;
			hasPaging = flag || flag1;
			MenuRenderer
					.drawScrollableList(
							GameCanvas.currentGraphics,
							defaultText, items,
							selectedItem -
									columnWidth,
							500, true, titleText, true, true, true, flag,
							flag1);
		}
	}
	private static void showPagedMenu() {
		if (pageCount > 0 && menuItems != null &&
				pageLabels != null &&
				pageLabels.length > 0) {
			String[] items = new String[pageCount];
			for (int i = columnWidth; i < columnWidth + pageCount; i++)
				if (i < menuItems.length)
					items[i - columnWidth] = menuItems[i];
				else
					items[i - columnWidth] = "";
			boolean flag = selectedItem != 0 &&
					menuItems.length > pageCount;
			boolean flag1 = selectedItem != menuItems.length - 1 &&
					menuItems.length > pageCount;
			hasPaging = flag || flag1;
			dialogRect = MenuRenderer
					.drawTabbedList(
							GameCanvas.currentGraphics,
							null, defaultText,
							items,
							selectedItem -
									columnWidth,
							pageLabels,
							pageSelector, 500,
							true, titleText, true, true, true, flag, flag1);

			TextRenderer.setGlyphColor(
					GameCanvas.currentGraphics,
					-597591,
					-13032703,
					4);
			TextRenderer.drawAligned(
					GameCanvas.currentGraphics,
					getStringEntry(0, 69),
					dialogRect[0] + dialogRect[2] -
							5,
					dialogRect[1] + 16, 10);

		} else {
			processPendingScreen();
		}
	}

	public static void drawTitle(Graphics graphics, String s) {
		drawTitleAt(graphics, s, 0);
	}

	private static void drawTitleAt(Graphics graphics, String s, int x) {
		GameScreen2.currentFrame.paint(
				graphics, 71, x + 320, 47, 0);
		TextRenderer.setGlyphColor(graphics, -597591,
				-13032703, 4);
		TextRenderer.drawAligned(graphics, s, x + 320, 62, 3);
	}

	public static void addFlags(int i) {
		dragStartX = i | dragStartX;
	}

	public static boolean isFlagHeld(int i) {
		if (doubleTapped) {
			if ((lastKeyFlag & i) != 0)
				return true;
		}
		return false;
	}

	// detects the same key pressed again within the given time
	private static void trackKey(int k, int ms) {
		if (k == lastKeyFlag &&
				frameTime2 - lastKeyTime < ms)
			doubleTapped = true;
		else {
			doubleTapped = false;
			lastKeyFlag = k;
			lastKeyTime = frameTime2;
		}
	}

	public static boolean canAct(int i) {
		if (i == 196640 ||
				i == 196608 ||
				i == 131072) {
			if ((activeFlags & i) != 0 ||
					isLeftSlotHit() ||
					canSkip) {
				return true;
			} else {
				return false;
			}
		} else
			if (i == 262144) {
				if ((activeFlags & i) != 0 ||
						isRightSlotHit()) {
					return true;
				} else
					return false;
			} else
				if (i == 1) {
					if (stateStack[stateIndex] != 30) {
						if (3 == comboCount &&
								ItemGrid.itemMode == 1) {
							if ((activeFlags & i) != 0 ||
									hitTestRect(207, 330, 101, 30)) {
								return true;
							} else
								return false;
						} else
							if ((activeFlags & i) != 0 ||
									hitTestRect(220, 330, 200, 30)) {
								return true;
							} else
								return false;
					}
				} else
					if (i == 65568 ||
							i == 196608) {
						if ((activeFlags & i) != 0 ||
								canSkip) {
							return true;
						} else
							return false;
					}
		if ((activeFlags & i) != 0)
			return true;
		else
			return false;
	}

	public static boolean isFlagPressed(int i) {
		if ((dragStartY & i) != 0 &&
				(dragStartX & i) != 0)
			return true;
		else
			return false;
	}

	public static boolean canMove() {
		if (activeFlags != 0 || isScreenTouched())
			return true;
		else
			return false;
	}

	public static void resetInput() {
		clearState();
		cursorX3 = -1;
		cursorY2 = -1;
	}

	public static void clearState() {
		dragStartY = dragStartX = activeFlags = 0;
		pointerY = pointerX = dragX = dragY = -1;
		dragIndex = dropIndex = -1;
		lastKeyFlag = 0;
		doubleTapped = false;
	}

	protected final void keyPressed(int i) {
		i = keyToFlag(i);
		dragStartX |= i;
		trackKey(i, 500);
	}

	protected final void keyRepeated(int i) {
	}

	protected final void keyReleased(int i) {
		i = keyToFlag(i);
		dragStartX &= ~i;
	}

	private static int keyToFlag(int keyCode) {
		switch (keyCode) {
			case -7:
				return 262144;

			case -6:
				return 131072;

			case -5:
				return 65536;

			case -4:
				return 8192;

			case -3:
				return 4096;

			case -2:
				return 32768;

			case -1:
				return 16384;

			case 35:
				return 1024;

			case 42:
				return 2048;

			case 48:
				return 1;

			case 49:
				return 2;

			case 50:
				return 4;

			case 51:
				return 8;

			case 52:
				return 16;

			case 53:
				return 32;

			case 54:
				return 64;

			case 55:
				return 128;

			case 56:
				return 256;

			case 57:
				return 512;

			default:
				return 0;
		}
	}

	private static void setPhase(int i) {
		phase2 = i;
		stepCounter = 0;
		SoundManager.stopAll();
	}

	// loads resources step by step, one step per call
	private static void updatePhase() {
		switch (phase2) {
			case 2 :
				switch (stepCounter) {
					case 1 :
						ImageCache.clearCommands();
						ImageCache
								.addCommandRange(
										277,
										283);
						ImageCache
								.addCommand(8);
						ImageCache
								.addCommands(levelCodes2);
						extraCount = 0;
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 8 :
					case 9 :
					case 10 :
					case 11 :
					case 12 :
					case 13 :
					case 14 :
					case 15 :
						int count = ImageCache
								.getCommandCount();
						for (int i = 0; i < count / 15; i++) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 16 :
						while (extraCount < ImageCache
								.getCommandCount()) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 17 :
						SoundManager.loadSounds();
						break;
					case 27 :
						GameScreen2.currentFrame = ImageCache
								.getSprite(10);
						ImageCache
								.getSprite(206);
						createScreenBuffer();
						break;
					default :
						break;

				}
				progressPercent = ++stepCounter < 28 ? stepCounter * 100 /
						28 :
						-1;
				switch (introStep) {
					case 0 :
						if (frameCounter > 20) {
							frameCounter = 0;
							introStep = 1;
						}
						break;
					case 1 :
						if (frameCounter > 40) {
							frameCounter = 0;
							introStep = 2;
						}
						break;
					case 2 :
						if (frameCounter > 20) {
							frameCounter = 0;
							introStep = 3;
						}
						break;
					case 3 :
						if (progressPercent < 0) {
							GameScreen2.enterScreen(phase2);
							introStep = 0;
							frameCounter = 0;
							GameScreen2.hidePopup();
						}
						break;
					default :
						break;

				}
				return;

			case 5 :
				boolean finished = false;
				switch (animTimer) {

					case 0 :
						createScreenBuffer();
						break;
					case 1 :
						ImageCache.clearCommands();
						ImageCache
								.addCommandRange(
										29,
										49);
						ImageCache
								.addCommandRange(
										50,
										66);
						ImageCache
								.addCommandRange(
										22,
										28);
						ImageCache
								.addCommands(helpFrames);
						ImageCache
								.addCommands(introFrames);
						extraCount = 0;
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
						int count = ImageCache
								.getCommandCount();
						for (int i = 0; i < count / 6; i++) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;

					case 8 :
						while (extraCount < ImageCache
								.getCommandCount()) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 9 :
						GameCanvas
								.loadResource("/6");
						for (int k1 = 0; k1 < 3; k1++) {
							for (int l2 = Constants.bounds[k1 * 2]; l2 <= Constants.bounds[k1 * 2 +
									1]; l2++)
							{
								ImageCache
										.getSprite(k1 +
												74)
										.setImage(l2 -
												Constants.bounds[k1 *
														2],
												GameCanvas
														.readRecord(l2));
							}
						}
						for (int l1 = 0; l1 < 3; l1++) {
							ImageCache
									.getSprite(71)
									.setImage(l1,
											GameCanvas
													.readRecord(l1 +
															29));
						}
						for (int j3 = 0; j3 < 2; j3++) {
							ImageCache
									.getSprite(72)
									.setImage(j3,
											GameCanvas
													.readRecord(j3 +
															32));
						}
						for (int k3 = 0; k3 < 2; k3++) {
							ImageCache
									.getSprite(73)
									.setImage(k3,
											GameCanvas
													.readRecord(k3 +
															34));
						}
						GameCanvas
								.closeStream();
						break;
					case 10 :
						if (barSprite == null) {
							barSprite = new AnimationPlayer(
									ImageCache
											.getSprite(19),
									0);
							barSprite.loop = false;
						}
						break;
					default :
						break;

				}
				progressPercent = ++animTimer * 100 /
						10;
				if (animTimer > 10) {
					animTimer = 0;
					finished = true;
				}
				if (finished) {
					GameScreen2.enterScreen(phase2);
					GameScreen2.hidePopup();
				}
				break;

			case 22 :
				return;

			default :
				break;
		}
	}

	private static void drawLoading() {
		canvasGraphics.setClip(0, 0, 640, 360);
		canvasGraphics.setColor(0x00ffffff);
		canvasGraphics.fillRect(0, 0, 640, 360);   // clear screen
		if (Images.headerImage != null) {
			canvasGraphics.setColor(0x00ffffff);
			canvasGraphics.fillRect(0, 0, 640,
					360);
			canvasGraphics
					.drawImage(
							Images.headerImage,
							(640 -
									Images.headerImage
											.getWidth()) >> 1,
							(360 -
									Images.headerImage
											.getHeight()) >> 1, 0);
		} else
			if (Images.footerImage != null) {
				canvasGraphics.setColor(0x00ffffff);
				canvasGraphics.fillRect(0, 0,
						640, 360);
				canvasGraphics
						.drawImage(
								Images.footerImage,
								(640 -
										Images.footerImage
												.getWidth()) >> 1,
								(360 -
										Images.footerImage
												.getHeight()) >> 1, 0);
			} else {
				GameScreen2
						.drawBackground(
								GameCanvas.currentGraphics,
								false);
			}
		if (ImageCache
				.getSprite(18) != null) {
			if (animFrame <
					ImageCache
							.getSprite(18)
							.getFrameCount(0) -
							1) {
				animFrame++;
			} else {
				animFrame = 0;
			}
			ImageCache
					.getSprite(18)
					.drawFrameAt(0,
							animFrame,
							9,
							13);
		}
	}

	static void drawBackground(Graphics graphics, boolean showFooter) {
		graphics.setClip(0, 0, 640, 360);
		graphics.setColor(0x00ffffff);
		graphics.fillRect(0, 0, 640, 360);   // clear screen
		Sprite sprite;
		if ((sprite = ImageCache
				.getSprite(8)) != null) {
			sprite.paint(canvasGraphics, 0, 320, 180, 0);
		}

		for (int i = 0; i < itemWidgets.length; i++) {
			itemWidgets[i].advance();
			itemWidgets[i].drawWithFlags(graphics, 320,
					180, 0);
		}

		if (showFooter) {
			TextRenderer.setGlyphColor(graphics,
					16777215, -13220618, 4);
			TextRenderer.drawAligned(graphics,
					getStringEntry(1, 235) + GameScreen2.footerText, 2, 2, 4);
		}
	}

}
