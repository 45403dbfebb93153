/*
 * A static state machine for a quest and record menu. `paint(g)` draws, and `update()` reads
 * input, each switching on the private `state`, which only `setState` changes. Selections carry
 * from one screen to the next through shared static fields such as `selectedIndex`, `listIndex`,
 * `itemIndex`, `savedIndex` and `pendingAction`. State 2 is a three-option confirm panel reached
 * from the reward menu (1), the army picker (6) and the record detail (10). It acts on whichever
 * source `pendingAction` names. Several screens draw into `GameScreen2.bufferGraphics` only when
 * `redrawState` asks for it, then copy `bufferImage` to the screen on every frame.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
	/**
	 * State 11 draws string entries with these same five ids in this order, and update dispatches
	 * on `menuCodes[selectedIndex]`, so the array order must match the drawn order.
	 */
	private static int menuCodes[] = { 169, 170, 172, 171, 39 };
	/**
	 * Shared by states 1, 8 and 11. It is reset to 0 on most transitions so that a new menu opens
	 * on its first entry.
	 */
	private static int selectedIndex = 0;// 菜单列表选中项
	static int listIndex = 0;// 可接任务列表选中项
	static int itemIndex = 0;// 选择目标面板里列表选中项
	/**
	 * Holds the reward index chosen in state 1, and later indexes `selected.rewards` in state 2
	 * when `pendingAction` is 1. State 10 also copies `selectedIndex` here.
	 */
	private static int savedIndex = 0;// 列表菜单选中项的索引值
	/**
	 * Both the confirm panel's return option and its back key go back to the state stored here.
	 */
	static int pendingAction = 0;// 进入确认面板前所在的界面状态(1 任务 6 部队 10 记录)
	/**
	 * Both `paint` and `update` switch on this value. State 3 has no branch in either, so nothing
	 * is drawn or handled there.
	 */
	private static int state = 0;
	/**
	 * Set in `update` state 0 on confirm, and set again by `paintBackground` from `listIndex` on
	 * every paint of states 0, 1, 7 and 8.
	 */
	private static QuestEntry selected;// 可接任务选中的任务
	/**
	 * These three labels are drawn by `paintTitle`. The confirm panel's `GameScreen2.selectedItem`
	 * cycles through 0..2 to match them.
	 */
	static String labels[] = { GameScreen2.getSecondaryString(815), GameScreen2.getSecondaryString(816), GameScreen2.getSecondaryString(262) };
	/**
	 * Rebuilt on each paint of state 1. `update` state 1 reads its length, so it relies on a paint
	 * of state 1 having already filled it.
	 */
	private static String menuItems[];// listMenu中的列表
	/**
	 * Filled by `paintBackground`, and stays null until a non-empty list has been painted.
	 * `update` state 0 uses its length to bound downward moves.
	 */
	static String entryNames[];// 记录可接任务列表
	/**
	 * Supplies all content for state 12. Its `state` field picks both the layout in `paint` and
	 * the keys accepted in `update`.
	 */
	public static QuestEntry placeholder = new QuestEntry();
	/**
	 * Passed unchanged to `GameScreen2.sendCommand` when state 12 confirms.
	 */
	public static byte sortMode = 1;
	public static int pendingId = -1;
	// 对话框滚动
	private static int scrollY = 212;
	/**
	 * Becomes true once the info block overflows its area. While true, `paintDetails` moves
	 * `scrollY` up by one pixel per paint.
	 */
	private static boolean scrollWrapped = false;

	/**
	 * Goes through `setState` rather than assigning `state`, so the first frame also requests a
	 * full redraw.
	 */
	public MenuScreen()
	{
		setState(0);
	}

	/**
	 * Records the new screen and flags a full redraw. Entering state 6 also counts the army rows
	 * the picker can show and passes that count to `GameScreen2.skipBytes` with 8, which matches
	 * the eight rows per page. For example, 3 armies not in special mode plus 2 queued rewards
	 * give `skipBytes(5, 8)`.
	 */
	public static void setState(int state)
	{
		MenuScreen.state = state;
		if (state == 6)
		{
			int numArmies = 0;
			for (int x = 0; x < Actor.armies.size(); x++)
			{
				BattleCanvas sh = (BattleCanvas) Actor.armies.elementAt(x);
				if (sh != null && !sh.isSpecialMode())
				{
					numArmies++;
				}
			}
			GameScreen2.skipBytes(numArmies + QuestEntry.rewardQueue.size(), 8);
		}
		// Value 3 is what `paintMessages` and `paint` case 10 test before rebuilding their
		// off-screen buffer, so every state change forces that rebuild.
		GameScreen2.redrawState = 3;
	}

	public static void paint(Graphics g)
	{
		QuestEntry qt;
		switch (state)
		{
		case 0:
			paintBackground(g);
			break;
		case 1:
			paintBackground(g);
			if ((qt = selected) != null)
			{
				// 道具列表
				menuItems = new String[qt.rewards.size() + 3];
				// Reward names fill the front of the array, and three fixed entries take the last
				// three slots. With 2 rewards the length is 5, so slots 2, 3 and 4 hold the fixed
				// entries. `update` state 1 maps last-3 to state 11, last-2 to state 8 and last-1
				// to state 0, so this order must not change.
				for (int i = 0; i < qt.rewards.size(); i++)
				{
					MenuItem mit = (MenuItem) qt.rewards.elementAt(i);
					menuItems[i] = mit.name;
				}
				menuItems[menuItems.length - 1] = GameScreen2.getStringEntry(0, 39);
				menuItems[menuItems.length - 2] = GameScreen2.getStringEntry(0, 174);
				menuItems[menuItems.length - 3] = GameScreen2.getStringEntry(0, 168);
				MenuRenderer.drawMenu(g, menuItems, 190, selectedIndex, true, true);
				GameScreen2.paintTimerHint(g, menuItems.length);
			}
			break;
		case 2:
			paintTitle(g);
			break;
		case 4:
			// The clip is narrowed to the bottom 25-pixel strip for the message box, then restored
			// to the full 640x360 before the panel is drawn.
			g.setClip(0, 335, 640, 25);
			MenuRenderer.drawMessageBox(g, true, -1, 3, GameScreen2.getSecondaryString(806));
			g.setClip(0, 0, 640, 360);
			MenuRenderer.drawTitledPanel(g, GameScreen2.getSecondaryString(807), 150, 60, true,
					GameScreen2.getStringEntry(0, 162), true);
			break;
		case 5:
			paintTitle(g);
			GameScreen2.drawMessageBox(g, GameScreen2.getStringEntry(0, 162),
					GameScreen2.getStringEntry(0, 177));
			break;
		case 6:
		{
			// 部队选择
			MenuRenderer.drawMessageBox(GameScreen2.bufferGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 206));
			MenuRenderer.drawHeader(g, 2, 3, GameScreen2.getStringEntry(0, 206));
			TextRenderer.setGlyphColor(g, 16179625, 16777215, -1);
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 207), 320, 71, Graphics.HCENTER);
			MenuRenderer.drawBarSegments(g, 252, 90, 265, 216, 8);
			g.setClip(0, 0, 640, 360);
			// The shift multiplies by eight rows per page, so page 2 starts at index 16.
			int startIndex = GameScreen2.currentPage << 3;
			int listSize = QuestEntry.rewardQueue.size();
			// Indices below the reward queue size show queued rewards. Higher indices show
			// `Actor.armies` at `i - listSize`. All eight rows are always drawn, and rows past
			// both lists get an empty name.
			for (int i = startIndex; i < startIndex + 8; i++)
			{
				// The row whose offset equals `entryCount` gets the 27-pixel highlight, matching
				// the touch rows built in `update` state 6.
				if ((i - startIndex) == GameScreen2.entryCount)
				{
					MenuRenderer.drawOutlineRect(g, 252, 90 + GameScreen2.entryCount * 27, 265, 27);
				}
				// 名字加上同序列的的图标
				String armyName = "";
				int icon = -1;
				if (i < QuestEntry.rewardQueue.size())
				{
					MenuItem qi;
					if ((qi = (MenuItem) QuestEntry.rewardQueue.elementAt(i)) != null)
					{
						if ("".equals(qi.name))
						{
							armyName = GameScreen2.getSecondaryString(805);
						}
						else
						{
							armyName = "\u3010" + qi.name + "\u3011";
						}
					}
				}
				else
				{
					BattleCanvas sh;
					// An army in special mode or with a non-null `leader` leaves its row blank.
					if (i < QuestEntry.rewardQueue.size() + Actor.armies.size()
							&& (sh = (BattleCanvas) Actor.armies.elementAt(i - listSize)) != null
							&& !sh.isSpecialMode() && sh.leader == null)
					{
						armyName = sh.name;
						// `menuAction` picks palette and icon: 0 gives palette 0 with icon 37, 1
						// gives 0 with 36, 2 gives 1 with 37, and 4 gives 1 with 36. Any other
						// value draws no icon.
						switch (sh.menuAction)
						{
						case 0:
							GameScreen2.currentFrame.setPalette(0);
							icon = 37;
							break;
						case 1:
							GameScreen2.currentFrame.setPalette(0);
							icon = 36;
							break;
						case 2:
							GameScreen2.currentFrame.setPalette(1);
							icon = 37;
							break;
						case 4:
							GameScreen2.currentFrame.setPalette(1);
							icon = 36;
							break;
						}
					}
				}
				TextRenderer.setGlyphColor(g, 16179625, 0, -1);
				TextRenderer.draw(g, armyName, 342, 90 + (i - startIndex) * 27 + 4);
				if (icon != -1)
				{
					GameScreen2.currentFrame.drawFrame(g, icon, 282, 90 + (i - startIndex) * 27 + 4, 0);
				}
				// The palette is reset after each row so that a palette-1 icon does not tint later
				// frames.
				GameScreen2.currentFrame.setPalette(0);
			}
			GameScreen2.drawPageContent(g, 252, 90, 1, true, -1, -1, -1);
			break;
		}
		case 7:
			paintBackground(g);
			GameScreen2.drawMessageBox(g, GameScreen2.getStringEntry(0, 162),
					GameScreen2.getStringEntry(0, 262));
			break;
		case 8:
			paintBackground(g);
			MenuRenderer.drawChoiceDialogNumbers(g, GameScreen2.getStringEntry(0, 293), Palette.values,
					selectedIndex, 150, true, GameScreen2.getStringEntry(0, 162), true);
			break;
		case 9:
			paintMessages(g);
			break;
		case 10:
			if (GameScreen2.redrawState == 3)
			{
				g.setClip(0, 0, 640, 360);
				MenuRenderer.drawMessageBox(GameScreen2.bufferGraphics, true, 2, 3,
						GameScreen2.getSecondaryString(837));
				GameScreen2.drawTitle(GameScreen2.bufferGraphics, QuestEntry.sortHelper.name);
				MenuRenderer.drawInfoPanel(GameScreen2.bufferGraphics, 167, 90, 305, 235, false, "", false);
				GameScreen2.redrawState = 0;
				GameScreen2.getSecondaryString(834);
				String linkStr = "" + QuestEntry.sortHelper.level;
				linkStr = "^g" + GameScreen2.getSecondaryString(835) + "^g";
				// `score` packs two values. The low 16 bits feed `typeLabel`, and the upper bits
				// are compared to 1. For example, a score of 0x10003 gives a count of 3 and a flag
				// of 1, which selects the red level line.
				int listCount = QuestEntry.sortHelper.score & 0xFFFF;
				int currentCount_finish = QuestEntry.sortHelper.score >> 16;
				String itemsCountStr;
				itemsCountStr = QuestEntry.typeLabel(listCount, true);
				if (currentCount_finish == 1)
				{
					linkStr = "^r" + QuestEntry.sortHelper.level + GameScreen2.getSecondaryString(838) + "^r";
				}
				GameScreen2.bufferGraphics.setColor(-597591);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(839) + " "
						+ QuestEntry.sortHelper.name, 172, 95, 0);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(840) + " "
						+ itemsCountStr, 172, 114, 0);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(841) + " "
						+ linkStr, 172, 133, 0);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, "NPC: " + QuestEntry.sortHelper.nick, 172, 152, 0);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(842) + " "
						+ QuestEntry.sortHelper.remark, 172, 171, 0);
				TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(843), 172, 190, 0);
				// 后续各行从第6行起依次排列
				int row = 5;
				// Stat values start 8 pixels past the heading's measured width, at x = 167 +
				// `roomWidth`.
				int roomWidth = TextRenderer.measure(GameScreen2.getSecondaryString(843)) + 8;
				if (QuestEntry.sortHelper.gold != 0)
				{
					String titleLine = GameScreen2.getSecondaryString(660) + QuestEntry.sortHelper.gold;
					row++;
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, titleLine, roomWidth + 167, 190, 0);
				}
				if (QuestEntry.sortHelper.exp != 0)
				{
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(845)
							+ QuestEntry.sortHelper.exp, roomWidth + 167, 95 + row++ * 19, 0);
				}
				if (QuestEntry.sortHelper.rank != 0)
				{
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(846)
							+ QuestEntry.sortHelper.rank, roomWidth + 167, 95 + row++ * 19, 0);
				}
				if (QuestEntry.sortHelper.attack != 0)
				{
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(847)
							+ QuestEntry.sortHelper.attack, roomWidth + 167, 95 + row++ * 19, 0);
				}
				if (QuestEntry.sortHelper.defense != 0)
				{
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(661)
							+ QuestEntry.sortHelper.defense, roomWidth + 167, 95 + row++ * 19, 0);
				}
				// Speed is the last line, so `row` is not advanced after it.
				if (QuestEntry.sortHelper.speed != 0)
				{
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(848)
							+ QuestEntry.sortHelper.speed, roomWidth + 167, 95 + row * 19, 0);
				}
				GameScreen2.redrawState = 0;
			}
			g.drawImage(GameScreen2.bufferImage, 0, 0, 0);
			break;
		case 11:
			MenuRenderer.drawMenu(g, new String[] {
					GameScreen2.getStringEntry(0, 169),
					GameScreen2.getStringEntry(0, 170),
					GameScreen2.getStringEntry(0, 172),
					GameScreen2.getStringEntry(0, 171),
					GameScreen2.getStringEntry(0, 39)
			}, 190, selectedIndex, true, true);
			break;

		case 12:
		{
			// `placeholder.state` chooses the message box's third argument: 2, 3 or 4 give -1, 1
			// gives 166, 0 gives 167, and any other value keeps 2.
			int defaultTitle = 2;
			int type = MenuScreen.placeholder.state;
			if (type == 2 || type == 3 || type == 4)
			{
				defaultTitle = -1;
			}
			else if (type == 1)
			{
				defaultTitle = 166;
			}
			else if (type == 0)
			{
				defaultTitle = 167;
			}
			// The buffer is rebuilt for any nonzero `redrawState`. `paintDetails` draws straight
			// onto `g` every frame so that its scroll keeps moving between rebuilds.
			if (GameScreen2.redrawState != 0)
			{
				String string3 = "";
				if (GameScreen2.currentItem != null)
				{
					string3 = GameScreen2.currentItem.name;
				}
				MenuRenderer.drawMessageBox(GameScreen2.bufferGraphics, true, defaultTitle, 3, string3);
				GameScreen2.drawTitle(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(851));
				// Types 0, 1 and 4 use the detail layout. Types 2 and 3 show two scrolling texts:
				// the placeholder's description and that of the `QuestEntry` found by
				// `placeholder.id`, if any.
				if (type == 1 || type == 4 || type == 0)
				{
					paintDialog(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(852));
				}
				else if (type == 2 || type == 3)
				{
					paintDialog(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(689));
				}
				GameScreen2.redrawState = 0;
				GameScreen2.bufferGraphics.setColor(0);
			}
			g.drawImage(GameScreen2.bufferImage, 0, 0, 0);
			if (type == 1 || type == 4 || type == 0)
			{
				paintDetails(g);
			}
			else if (type == 2 || type == 3)
			{
				TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
				if (MenuScreen.placeholder.description != null)
				{
					MenuRenderer.drawScrollingText(g, MenuScreen.placeholder.description,
							TextLayout.computeLines(MenuScreen.placeholder.description, 400), 118, 87, 420, 78, 0, 4,
							16, false);
				}
				QuestEntry target = QuestEntry.findById(MenuScreen.placeholder.id);
				if (target != null)
				{
					MenuRenderer.drawScrollingText(g, target.description,
							TextLayout.computeLines(target.description, 400), 118, 212, 420, 90, 0, 4,
							16, false);
				}
			}
			break;
		}
		}
	}

	public static void update()
	{
		// No input is processed on a frame where `canContinue` is false.
		if (!GameScreen2.canContinue()) return;
		switch (state)
		{
		case 0:
		{ // 初始界面
			GameScreen2.layoutSelectList();
			GameScreen2.handleSlotTouch();
			// 阻止无效上下
			if (listIndex <= 0)
			{
				// 选中项不得小于0
				listIndex = 0;
			}
			else if (listIndex >= QuestEntry.all.size())
			{
				// 选中项不得大于数量
				listIndex = QuestEntry.all.size() - 1;
			}
			// Confirm reads the list from its end. With 4 entries, a `listIndex` of 0 picks
			// element 3.
			if (GameScreen2.canAct(196608) || GameScreen2.canSkip || GameScreen2.isLeftSlotHit())
			{
				GameScreen2.redrawState = 1;
				if (QuestEntry.all.size() > 0 && (selected = (QuestEntry) QuestEntry.all.elementAt(QuestEntry.all.size() - 1
						- listIndex)) != null)
				{
					GameScreen2.advanceTutorial(0);
					setState(1);
				}
			}
			else if (GameScreen2.canAct(262144) || GameScreen2.isRightSlotHit())
			{
				// 退回
				GameScreen2.redrawState = 1;
				// Back refreshes the screen and clears the list cursor but does not change
				// `state`.
				GameScreen2.updateScreen();
				listIndex = 0;
			}
			else if (GameScreen2.canAct(16388))
			{
				// 向上
				if (listIndex > 0)
				{
					listIndex--;
					MenuRenderer.scrollOffset = -15;
					GameScreen2.redrawState = 3;
				}
			}
			else if (GameScreen2.canAct(33024))
			{
				// 向下
				if (entryNames != null && listIndex < entryNames.length - 1)
				{
					// The bound comes from `entryNames`, so downward moves are ignored until
					// `paintBackground` has built it.
					listIndex++;
					MenuRenderer.scrollOffset = -15;
					GameScreen2.redrawState = 3;
				}
			}
			else if (GameScreen2.canAct(1))
			{
				GameScreen2.activeConnection.sendSelect(0);
			}
		}
			break;

		case 1:
		{ // 菜单列表
			// `selectIndex` handles taps and `moveCursor` handles keys. Both keep `selectedIndex`
			// within 0..`last`-1.
			int last = menuItems.length;
			selectIndex(last, 0);
			GameScreen2.handleSlotTouch();
			moveCursor(last);
			if (GameScreen2.canAct(196640))
			{
				GameScreen2.advanceTutorial(selectedIndex);
				// Any reward entry saves its index and opens the confirm panel with
				// `pendingAction` 1. The three fixed tail entries branch as built in `paint`.
				if (selectedIndex >= 0 && selectedIndex < last - 3)
				{
					savedIndex = selectedIndex;
					selectedIndex = 0;
					pendingAction = 1;
					setState(2);
				}
				else if (selectedIndex == (last - 3))
				{
					selectedIndex = 0;
					setState(11);
				}
				else if (selectedIndex == (last - 2))
				{
					selectedIndex = 0;
					setState(8);
				}
				else if (selectedIndex == (last - 1))
				{
					selectedIndex = 0;
					setState(0);
				}
			}
			else if (GameScreen2.canAct(262144))
			{
				// 退回
				GameScreen2.rewindTutorial();
				selectedIndex = 0;
				setState(0);
			}
		}
			break;

		case 2:
		{
			// Up and down wrap `selectedItem` over 0..2, matching the three `labels`.
			GameScreen2.handleItemList();
			GameScreen2.handleSlotTouch();
			if (GameScreen2.canAct(16388))
			{
				if (GameScreen2.selectedItem > 0)
				{
					GameScreen2.selectedItem--;
				}
				else
				{
					GameScreen2.selectedItem = 2;
				}
				GameScreen2.redrawState = 3;
			}
			else if (GameScreen2.canAct(33024))
			{
				if (GameScreen2.selectedItem < 2)
				{
					GameScreen2.selectedItem++;
				}
				else
				{
					GameScreen2.selectedItem = 0;
				}
				GameScreen2.redrawState = 3;
			}
			else if (GameScreen2.canAct(196640) || GameScreen2.canSkip
					|| GameScreen2.isLeftSlotHit())
			{
				GameScreen2.advanceTutorial(GameScreen2.selectedItem);
				GameScreen2.redrawState = 1;
				switch (GameScreen2.selectedItem)
				{
				case 0:
					if (GameScreen2.flagU == true)
					{
						GameScreen2.flagU = false;
					}
					if (pendingAction == 1)
					{
						if (listIndex >= 0 && listIndex < QuestEntry.all.size() && selected != null)
						{
							if (!GameScreen2.hasFlag(1048576) || QuestEntry.rewardQueue.size() == 0)
							{
								GameScreen2.updateScreen();
								GameScreen2.showToast(GameScreen2.getSecondaryString(812));
								return;
							}
							else
							{
								if (selected.region != 5 && selected.region != GameScreen2.player.team)
								{
									GameScreen2.updateScreen();
									GameScreen2.showToast(GameScreen2.getSecondaryString(690));
									return;
								}
								if (GameScreen2.player.team != GameScreen2.expectedState)
								{
									GameScreen2.updateScreen();
									GameScreen2.showToast(GameScreen2.getSecondaryString(813));
									return;
								}
								// `savedIndex` was stored in state 1 and indexes the same
								// `selected.rewards` vector that state 1 listed.
								MenuItem qi = (MenuItem) selected.rewards.elementAt(savedIndex);
								if (qi != null)
								{
									GameScreen2.clearSelection();
									useItem(qi);
									listIndex = 0;
								}
							}
						}
					}
					else if (pendingAction == 10)
					{
						GameScreen2.updateScreen();
						GameScreen2.clearSelection();
						HeroUnit.notifyIdle();
						// When `kind` equals `playerId`, `setColor2` is called with `kind`,
						// `region` and `state`. Otherwise `requestTravel` is always sent, with a
						// toast first when `kind` is 0.
						if (QuestEntry.sortHelper.kind == GameScreen2.playerId)
						{
							GameScreen2.setColor2(
									QuestEntry.sortHelper.kind,
									QuestEntry.sortHelper.region,
									QuestEntry.sortHelper.state);
						}
						else
						{
							if (QuestEntry.sortHelper.kind == 0)
							{
								// 无效目标
								GameScreen2.showToast(GameScreen2.getSecondaryString(814));
							}
							GameScreen2.activeConnection.requestTravel(QuestEntry.sortHelper.kind,
									QuestEntry.sortHelper.region, QuestEntry.sortHelper.state);
						}
						HeroUnit.pendingCmd = 1;
					}
					else if (pendingAction == 6)
					{
						// `itemIndex` counts rows as the state 6 picker does. Indices below the
						// queue size take `selected`, `firstIndex` and `lastIndex` from a queued
						// `MenuItem`. Higher indices take `group`, `x` and `y` from `Actor.armies`
						// at `itemIndex` minus the queue size. If neither yields an entry,
						// `setColor2` gets -1, 0, 0.
						int x0 = 0;
						int y0 = 0;
						int curr0 = -1;
						if (itemIndex < QuestEntry.rewardQueue.size())
						{
							MenuItem qi;
							if ((qi = (MenuItem) QuestEntry.rewardQueue.elementAt(itemIndex)) != null)
							{
								itemIndex = 0;
								GameScreen2.flagBY = true;
								curr0 = qi.selected;
								x0 = qi.firstIndex;
								y0 = qi.lastIndex;
							}
						}
						else
						{
							Actor sh;
							if ((sh = (Actor) Actor.armies.elementAt(itemIndex
									- QuestEntry.rewardQueue.size())) != null)
							{
								itemIndex = 0;
								GameScreen2.flagBY = true;
								curr0 = sh.group;
								x0 = sh.x;
								y0 = sh.y;
								HeroUnit.pendingCmd = 1;
							}
						}
						GameScreen2.updateScreen();
						GameScreen2.clearSelection();
						HeroUnit.notifyIdle();
						GameScreen2.setColor2(curr0, x0, y0);
						listIndex = 0;
					}
					break;
				case 1:
				{
					// 目标
					int x0 = -1;
					int curr0 = -1;
					int y0 = 0;
					int curr1 = 0;
					if (pendingAction == 6)
					{
						// Queued rewards cannot be used for this option. They are refused with a
						// toast.
						if (itemIndex < QuestEntry.rewardQueue.size())
						{
							MenuItem qi;
							if ((qi = (MenuItem) QuestEntry.rewardQueue.elementAt(itemIndex)) != null)
							{
								GameScreen2.updateScreen();
								GameScreen2.showToast(GameScreen2.getSecondaryString(808));
								return;
							}
						}
						else
						{
							Actor sh;
							if ((sh = (Actor) Actor.armies.elementAt(itemIndex
									- QuestEntry.rewardQueue.size())) != null)
							{
								itemIndex = 0;
								GameScreen2.flagBY = true;
								x0 = sh.group;
								y0 = sh.x;
								curr1 = sh.y;
							}
						}
					}
					else if (pendingAction == 1)
					{
						if (listIndex >= 0 && listIndex < QuestEntry.all.size() && selected != null)
						{
							// This option requires region 5, or a region equal to both
							// `expectedState` and the player's team.
							if (selected.region == 5
									|| (selected.region == GameScreen2.expectedState && selected.region == GameScreen2.player.team))
							{
								MenuItem qi = (MenuItem) selected.rewards.elementAt(savedIndex);
								x0 = qi.selected;
								curr0 = selected.id;// id
								y0 = qi.firstIndex;
								curr1 = qi.lastIndex;
							}
							else
							{
								GameScreen2.updateScreen();
								GameScreen2.showToast(GameScreen2.getSecondaryString(809));
								return;
							}
						}
					}
					else if (pendingAction == 10)
					{
						curr0 = QuestEntry.sortHelper.rowIndex;
						x0 = QuestEntry.sortHelper.kind;
						y0 = QuestEntry.sortHelper.region;
						curr1 = QuestEntry.sortHelper.state;
					}
					if (x0 != -1)
					{
						// A resolved target of 0 is refused with its own toast before any movement
						// is stopped.
						if (x0 == 0)
						{
							// 无效目标
							GameScreen2.updateScreen();
							GameScreen2.showToast(GameScreen2.getSecondaryString(810));
							return;
						}
						GameScreen2.player.stopMoving();
						HeroUnit.inCommand = false;
						GameScreen2.clearSelection();
						GameScreen2.flagCs = true;
						GameScreen2.activeConnection.requestTeleport(curr0, x0, y0, curr1);
						GameScreen2.updateScreen();
						if (GameScreen2.isSoundEnabled)
						{
							GameScreen2.resetState();
						}
						listIndex = 0;
					}
					else
					{
						// Without a target, the army picker is reopened when the panel came from
						// there. All other sources, including records, return to state 0.
						if (pendingAction == 6)
						{
							setState(pendingAction);
						}
						else
						{
							setState(0);
						}
						GameScreen2.showToast(GameScreen2.getSecondaryString(811));
					}
					break;
				}
				case 2:
					// return
					if (pendingAction == 1)
					{
						setState(0);
					}
					else if (pendingAction == 6)
					{
						setState(6);
					}
					else if (pendingAction == 10)
					{
						setState(10);
					}
					break;
				}
				// Reached only when the chosen option did not return early. It resets the panel
				// for its next use.
				GameScreen2.selectedItem = 0;
				GameScreen2.canSkip = false;
			}
			else if (GameScreen2.canAct(262144) || GameScreen2.isRightSlotHit())
			{
				// Back returns to the state that opened the panel, as option 2 does.
				GameScreen2.rewindTutorial();
				GameScreen2.rewindTutorial();
				GameScreen2.redrawState = 1;
				if (pendingAction == 1)
				{
					setState(0);
				}
				else if (pendingAction == 6)
				{
					setState(6);
				}
				else if (pendingAction == 10)
				{
					setState(10);
				}
			}
		}
			break;

		case 4:
		{
			// States 4 and 5 only wait for the back key or a touch, which opens the confirm panel.
			handleBack();
		}
			break;

		case 5:
		{
			handleBack();
		}
			break;

		case 6:
		{ // 部队选择
			GameScreen2.canSkip = false;
			// The eight touch rows are 27 pixels high from y 90, matching the rows drawn in
			// `paint` case 6. Tapping the highlighted row sets `canSkip`, and tapping any other
			// row moves the highlight.
			int touchslot[][] = GameScreen2.buildColumnAt(8, 385, 90, 265, 27, 0);
			for (int i = 0; i < 8; i++)
			{
				if (GameScreen2.hitTestPointerRect(touchslot[i]))
				{
					if (GameScreen2.entryCount == i)
					{
						GameScreen2.canSkip = true;
					}
					else
					{
						GameScreen2.entryCount = i;
					}
				}
			}
			GameScreen2.handleSlotTouch();
			if (GameScreen2.canAct(196640))
			{
				int sheCnt = 0;
				// The flat index is page*8 + row, so page 1, row 3 gives 11. It is accepted only
				// if it is below the number of non-special armies plus the queue size.
				itemIndex = (GameScreen2.currentPage << 3) + GameScreen2.entryCount;
				for (int i = 0; i < Actor.armies.size(); i++)
				{
					BattleCanvas sh;
					if ((sh = (BattleCanvas) Actor.armies.elementAt(i)) != null && !sh.isSpecialMode())
					{
						sheCnt++;
					}
				}
				if (itemIndex < (sheCnt + QuestEntry.rewardQueue.size()))
				{
					pendingAction = 6;
					setState(2);
				}
			}
			else if (GameScreen2.canAct(262144))
			{
				GameScreen2.updateScreen();
			}
			else
			{
				GameScreen2.setFlagAndApply(false, true);
			}
		}
			break;

		case 7:
		{
			if (GameScreen2.canAct(262144))
			{
				setState(0);
			}
		}
			break;

		case 8:
		{
			// State 8 offers two options. Option 0 stays in state 8: it sends `requestQuestSource`
			// when `selected.isHidden()` is true and shows a toast otherwise. Option 1 and back
			// return to state 0.
			selectIndex(2, 0);
			GameScreen2.handleSlotTouch();
			moveCursor(2);
			if (GameScreen2.canAct(196608))
			{
				switch (selectedIndex)
				{
				case 0:
					if (listIndex >= 0 && listIndex < QuestEntry.all.size())
					{
						int sz = QuestEntry.all.size();
						if ((selected) != null)
						{
							if (selected.isHidden())
							{
								GameScreen2.activeConnection.requestQuestSource(selected.id);
							}
							else
							{
								GameScreen2.showToast(GameScreen2.getSecondaryString(850));
							}
						}
					}
					break;
				case 1:
					selectedIndex = 0;
					setState(0);
					break;
				}
			}
			else if (GameScreen2.canAct(262144))
			{
				selectedIndex = 0;
				setState(0);
			}
		}
			break;

		case 9:
		{ // 记录列表
			GameScreen2.handleSlotTouch();
			// Ten hit rows of 22 pixels from (167, 90) match the rows `paintMessages` draws.
			int hit = GameScreen2.findHitRow(10, 167, 90, 305, 22);
			if (hit != -1)
			{
				if (GameScreen2.entryCount == hit)
				{
					GameScreen2.canSkip = true;
				}
				else
				{
					GameScreen2.entryCount = hit;
					GameScreen2.redrawState = 3;
				}
			}
			if (GameScreen2.canAct(262144))
			{
				setState(0);
				listIndex = 0;
			}
			else if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608))
			{
				// `listIndex` here was refreshed by `paintMessages` from `getInputValue`. It picks
				// the pending `Tile` whose `rowIndex` is sent.
				int pendingSize = QuestEntry.pending.size();
				if (listIndex >= 0 && listIndex < pendingSize)
				{
					Tile tile = (Tile) QuestEntry.pending.elementAt(listIndex);
					GameScreen2.activeConnection.sendSelect(tile.rowIndex);
				}
			}
			GameScreen2.setFlagAndApply(false, true);
			// Setting this on every frame makes `paintMessages` rebuild its buffer on every frame
			// while state 9 is shown.
			GameScreen2.redrawState = 3;
		}
			break;

		case 10:
		{ // 记录详情
			if (GameScreen2.canAct(262144))
			{
				setState(9);
			}
			else if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608))
			{
				// Confirm opens the panel with `pendingAction` 10. The panel's back key then
				// returns here to state 10.
				savedIndex = selectedIndex;
				selectedIndex = 0;
				pendingAction = 10;
				setState(2);
			}
		}
			break;

		case 11:
		{
			// Every confirm returns to state 0, whichever code was chosen. Code 169 needs a
			// nonzero `player.mode` and sends quest command 0 with the quest id. Codes 170 to 172
			// only show a toast.
			selectIndex(menuCodes.length, 0);
			GameScreen2.handleSlotTouch();
			moveCursor(menuCodes.length);
			if (GameScreen2.canAct(262144))
			{
				setState(0);
				selectedIndex = 0;
			}
			else if (GameScreen2.canAct(196640))
			{
				int sz = QuestEntry.all.size();
				if ((listIndex >= 0 && listIndex < sz) && (selected) != null)
				{
					switch (menuCodes[selectedIndex])
					{
					case 169:
						if (GameScreen2.player.mode == 0)
						{
							GameScreen2.showToast(GameScreen2.getSecondaryString(849));
							break;
						}
						GameScreen2.activeConnection.sendQuestCommand((byte) 0, selected.id, 0);
						break;
					case 170:
					case 171:
					case 172:
						GameScreen2.showToast(GameScreen2.getStringEntry(0, 388));
						break;
					case 39:
						selectedIndex = 0;
						break;
					}
				}
				setState(0);
			}
		}
			break;

		case 12:
		{
			// Confirm sends the command only for types 0 and 1, and type 7 confirm only refreshes.
			// For types 2 and 3, back returns before the shared back check below. Back is handled
			// by that check for every other type.
			int type = MenuScreen.placeholder.state;
			if (type == 1)
			{
				if (GameScreen2.canAct(196608) || GameScreen2.isLeftSlotHit())
				{
					GameScreen2.sendCommand(MenuScreen.placeholder.id, type, MenuScreen.placeholder.region, sortMode);
					GameScreen2.updateScreen();
				}
			}
			else if (type == 0)
			{
				if (GameScreen2.canAct(196608) || GameScreen2.isLeftSlotHit())
				{
					if (type != 2)
					{
						GameScreen2.sendCommand(MenuScreen.placeholder.id, type, MenuScreen.placeholder.region, sortMode);
						GameScreen2.updateScreen();
					}
				}
			}
			else if (type == 2 || type == 3)
			{
				if (GameScreen2.canAct(262144) || GameScreen2.isRightSlotHit())
				{
					GameScreen2.updateScreen();
					return;
				}
			}
			else if (type == 7)
			{
				if (GameScreen2.canAct(196608) || GameScreen2.isLeftSlotHit())
				{
					GameScreen2.updateScreen();
				}
			}

			if (GameScreen2.canAct(262144) || GameScreen2.isRightSlotHit())
			{
				GameScreen2.updateScreen();
			}
		}
			break;
		}
	}

	private static void handleBack()
	{
		// Any touch counts as back here, not only taps inside a control.
		if (GameScreen2.canAct(262144) || GameScreen2.isScreenTouched())
		{
			setState(2);
		}
	}

	/**
	 * The title bar's two numeric arguments depend on the state: 5 uses -1 and 3, 2 uses 2 and 3,
	 * and all others use 2 and -1. The frame at (65, 0) is drawn only on non-touch layouts.
	 */
	private static void paintTitle(Graphics g)
	{
		g.setClip(0, 0, 640, 360);
		if (state == 5)
		{
			MenuRenderer.drawTitleBar(g, -1, 3, GameScreen2.getStringEntry(0, 173), true);
		}
		else if (state == 2)
		{
			MenuRenderer.drawTitleBar(g, 2, 3, GameScreen2.getStringEntry(0, 173), true);
		}
		else
		{
			MenuRenderer.drawTitleBar(g, 2, -1, GameScreen2.getStringEntry(0, 173), true);
		}
		if (!Buttons.isTouchLayout())
		{
			GameScreen2.currentFrame.drawFrame(g, 64, 65, 0, 0);
		}
		TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
		String bulletinLine = GameScreen2.getSecondaryString(820);
		MenuRenderer.drawTickerLabel(g, bulletinLine, TextRenderer.measure(bulletinLine), 170, 53, 430, 32);
		String subtitle = GameScreen2.getSecondaryString(689);
		MenuRenderer.drawTickerLabel(g, subtitle, TextRenderer.measure(subtitle), 170, 187, 430, 32);
		MenuRenderer.drawOptionList(g, labels, 320, 218, 100, 29, false);
		TextRenderer.setGlyphColor(g, 16179625, -1, -1);
		MenuRenderer.drawScrollingText(g, GameScreen2.getStringEntry(0, 205),
				TextLayout.computeLines(GameScreen2.getStringEntry(0, 205), 385), 182, 94, 405, 74, 0, 3,
				16, false);
	}

	/**
	 * The background is drawn before the early return, so an empty list still shows its frame. In
	 * that case `entryNames` and `selected` keep their earlier values.
	 */
	private static void paintBackground(Graphics g)
	{ // 加载任务背景
		g.setClip(0, 0, 640, 360);
		int size = QuestEntry.all.size();
		if (state != 5 && state != 4 && size != 0 && state != 7)
		{
			MenuRenderer.drawTitleBar(g, -1, 3, GameScreen2.getStringEntry(0, 165), true);
		}
		else
		{
			MenuRenderer.drawTitleBar(g, -1, 3, GameScreen2.getStringEntry(0, 165), true);
		}
		if (Buttons.isTouchLayout())
		{
			MenuRenderer.drawTickedBar(g, 0, 0, 0, 0, 10329229, 10329229, null);
			MenuRenderer.drawTickedBar(g, 0, 0, 0, 0, 10329229, 10329229, null);
			MenuRenderer.drawLabelBox(g, 0, 0, 0, 0, GameScreen2.getSecondaryString(689));
			MenuRenderer.drawLabelBox(g, 0, 0, 0, 0, GameScreen2.getSecondaryString(820));
		}
		else
		{
			// 任务界面
			GameScreen2.currentFrame.drawFrame(g, 64, 65, 1, 0);
			GameScreen2.currentFrame.drawFrame(g, 90, 0, 0, 0);
			TextRenderer.setGlyphColor(g, 16777215, 0, 4);
			TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(819), 320, 360
					- (GameScreen2.currentFrame.getFrameHeight(90) / 2), 3);
			TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
			MenuRenderer.drawFittedText(g, GameScreen2.getSecondaryString(820), 385,
					57, 430, 32, 1, (byte) 1, true, 1);
			MenuRenderer.drawFittedText(g, GameScreen2.getSecondaryString(689), 385,
					191, 430, 32, 1, (byte) 1, true, 1);
		}
		if (size == 0)
		{
			return;
		}
		entryNames = new String[size];
		QuestEntry qt;
		for (int i = 0; i < size; i++)
		{
			if ((qt = (QuestEntry) QuestEntry.all.elementAt(i)) != null)
			{
				// Each row joins the type label, one of two strings chosen by `isComplete()`, and
				// the title. Null entries leave a null slot.
				entryNames[i] = QuestEntry.typeLabel(qt.kind, false);
				entryNames[i] += qt.isComplete() ? GameScreen2.getSecondaryString
						(193) : GameScreen2.getSecondaryString(192);
				entryNames[i] += qt.title;
			}
		}
		if (listIndex >= 0 && listIndex < size)
		{
			// `selected` follows `listIndex` on every paint, overriding any earlier assignment.
			selected = (QuestEntry) QuestEntry.all.elementAt(listIndex);
			if (selected != null)
			{
				MenuRenderer.drawScrollableList(g, entryNames, 265, 84, 260, 30, false, true,
						listIndex);
				String message = GameScreen2.getSecondaryString(821);
				message += selected.description;
				if (selected.rewardGold != 0)
				{
					message += GameScreen2.getSecondaryString(822) + selected.rewardItems + "/"
							+ (selected.rewardGold);
				}

				for (int i = 0; i < selected.tasks.size(); i++)
				{
					ItemData md = (ItemData) selected.tasks.elementAt(i);
					// Kind 0 shows height/speed as they are. Kind 1 caps the first number at
					// speed, so a height of 7 with speed 5 shows "5/5". Other kinds add nothing.
					if (md.kind == 0)
					{
						message += GameScreen2.getSecondaryString(823) + md.name + "^r]\uff1a"
								+ md.height + "/" + md.speed;
					}
					else if (md.kind == 1)
					{
						int val = (md.height >= md.speed) ? md.speed : md.height;
						message += GameScreen2.getSecondaryString(824) + md.name + "]\uff1a" + val
								+ "/" + md.speed;
					}
				}

				message += GameScreen2.getSecondaryString(825) + "";
				// Each nonzero stat appends its own label and value, and zero stats are left out.
				if (selected.strength != 0)
				{
					message += GameScreen2.getSecondaryString(826) + selected.strength;
				}
				if (selected.minLevel != 0)
				{
					message += GameScreen2.getSecondaryString(827) + selected.minLevel;
				}
				if (selected.stamina != 0)
				{
					message += GameScreen2.getSecondaryString(828) + selected.stamina;
				}
				if (selected.agility != 0)
				{
					message += GameScreen2.getSecondaryString(829) + selected.agility;
				}
				if (selected.intelligence != 0)
				{
					message += GameScreen2.getSecondaryString(830) + selected.intelligence;
				}
				if (selected.wisdom != 0)
				{
					message += GameScreen2.getSecondaryString(831) + selected.wisdom;
				}

				// Each summary line goes on a new line after the stats.
				for (int i = 0; i < selected.summaryLines.size(); i++)
				{
					message += "\n";
					message += (String) selected.summaryLines.elementAt(i);
				}

				if (Buttons.isTouchLayout())
				{
					MenuRenderer.drawScrollingText(g, message, TextLayout.computeLines(message, -38), 9, 0, 0, 0, 0,
							0, 16, false);
				}
				else
				{
					MenuRenderer.drawScrollingText(g, message, TextLayout.computeLines(message, 420), 176, 225, 430,
							88, 0, 4, 16, false);
				}
			}
		}
	}

	private static void paintMessages(Graphics g)
	{ // 绘制记录列表
		// The buffer is rebuilt only when `redrawState` is 3. Otherwise the previous frame's
		// buffer is reused.
		if (GameScreen2.redrawState == 3)
		{
			int previewTop = 90;
			g.setClip(0, 0, 640, 360);
			MenuRenderer.drawMessageBox(GameScreen2.bufferGraphics, true, 2, 3,
					GameScreen2.getSecondaryString(832));
			GameScreen2.drawTitle(GameScreen2.bufferGraphics, GameScreen2.getSecondaryString(833));
			MenuRenderer.drawInfoPanel(GameScreen2.bufferGraphics, 167, 90, 305, 235, false, "", false);

			TextRenderer.setGlyphColor(GameScreen2.bufferGraphics, 16179625, 16772818, -1);
			GameScreen2.drawPageContent(GameScreen2.bufferGraphics, 0, 0, 0, true, -1, -1, -1);
			int[] coords = { 1, 0 };
			MenuRenderer.drawBar(GameScreen2.bufferGraphics, 167, previewTop, 305, 220, 10, coords);

			int listSize = QuestEntry.pending.size();
			// The first row comes from `entriesPerPage`, but at most 10 rows are drawn. This
			// matches the ten hit rows used in `update` state 9.
			int start = GameScreen2.currentPage * GameScreen2.entriesPerPage;
			listIndex = GameScreen2.getInputValue();
			for (int i = start; i < start + 10 && i < listSize; i++)
			{
				Tile tile = (Tile) QuestEntry.pending.elementAt(i);
				if (tile != null)
				{
					int row = i - start;
					GameScreen2.getSecondaryString(834);
					String flagsStr = "" + tile.flags;
					String itemsCountStr = tile.label;
					// `colIndex` packs two values. The low 16 bits feed `typeLabel`, and an upper
					// part equal to 1 switches to string 836 and color 11145489 instead of 835 and
					// 1157649. For example, 0x10002 gives 2 with the flag set.
					int listCount = tile.colIndex & 0xFFFF;
					int currentCount_finish = tile.colIndex >> 16;
					String linkStr = GameScreen2.getSecondaryString(835);
					String finishStr = QuestEntry.typeLabel(listCount, true);
					if (currentCount_finish == 1)
					{
						linkStr = GameScreen2.getSecondaryString(836);
					}
					GameScreen2.bufferGraphics.setColor(-597591);
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, finishStr, 167 + 10, previewTop + 5 + row * 22, 0);
					if (currentCount_finish != 1)
					{
						GameScreen2.bufferGraphics.setColor(1157649);
						TextRenderer.drawAligned(GameScreen2.bufferGraphics, linkStr, 167 + 135, previewTop + 5 + row * 22, 0);
						GameScreen2.bufferGraphics.setColor(-597591);
						TextRenderer.drawAligned(GameScreen2.bufferGraphics, flagsStr, 167 + 95, previewTop + 5 + row * 22, 0);
					}
					else
					{
						GameScreen2.bufferGraphics.setColor(11145489);
						TextRenderer.drawAligned(GameScreen2.bufferGraphics, linkStr, 167 + 135, previewTop + 5 + row * 22, 0);
						GameScreen2.bufferGraphics.setColor(-597591);
						TextRenderer.drawAligned(GameScreen2.bufferGraphics, flagsStr, 167 + 95, previewTop + 5 + row * 22, 0);
					}
					TextRenderer.drawAligned(GameScreen2.bufferGraphics, itemsCountStr, 167 + 195, previewTop + 5 + row * 22, 0);
				}
			}
			// The highlight sits (`listIndex` - start) rows of 22 pixels below y 90.
			MenuRenderer.drawOutlineRect(GameScreen2.bufferGraphics, 167, 90
					+ ((listIndex - start)) * 22, 305, 22);
			GameScreen2.redrawState = 0;
		}
		g.drawImage(GameScreen2.bufferImage, 0, 0, 0);
		GameScreen2.paintHudIcons(g, 5, -80);
	}

	/**
	 * Converts the count to the highest index, then wraps. With 5 entries, up from 0 gives 4 and
	 * down from 4 gives 0.
	 */
	private static void moveCursor(int last)
	{
		last--;
		if (GameScreen2.canAct(16388))
		{
			// 向上
			selectedIndex = (selectedIndex - 1 < 0) ? last : selectedIndex - 1;
		}
		else if (GameScreen2.canAct(33024))
		{
			selectedIndex = (selectedIndex + 1 > last) ? 0 : selectedIndex + 1;
		}
	}

	/**
	 * A tap on the current entry sets `canSkip`, which states 0 and 2 accept alongside their
	 * confirm keys. A tap on another entry selects it and requests a redraw.
	 */
	private static void selectIndex(int slotCount, int startY)
	{
		int hit = GameScreen2.findMenuHit(slotCount, 0);
		if (hit != -1)
		{
			if (selectedIndex == hit)
			{
				GameScreen2.canSkip = true;
			}
			else
			{
				selectedIndex = hit;
				GameScreen2.redrawState = 3;
			}
		}
	}

	private static void paintDialog(Graphics g, String title)
	{
		MenuRenderer.drawInfoPanel(g, 113, 82, 430, 92, false, "", false);
		GameScreen2.currentFrame.drawFrame(g, 71, 320, 175, 0);
		TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
		TextRenderer.drawAligned(g, title, 320, 190, 3);
		// Resetting here means every buffer rebuild restarts the scroll in `paintDetails` from y
		// 212.
		scrollY = 212;
		scrollWrapped = false;
		MenuRenderer.drawInfoPanel(g, 113, 207, 435, 100, false, "", false);
	}

	/**
	 * The description and gold line are drawn unclipped. The info block is clipped to (113, 210,
	 * 435, 94) and starts at `scrollY`.
	 */
	private static void paintDetails(Graphics g)
	{
		TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
		String message = MenuScreen.placeholder.description;
		if (MenuScreen.placeholder.rewardGold != 0)
		{
			message += GameScreen2.getSecondaryString(822) + MenuScreen.placeholder.rewardItems + "/"
					+ MenuScreen.placeholder.rewardGold;
		}
		MenuRenderer.drawScrollingText(g, message,
				TextLayout.computeLines(message, 400), 118, 87, 400, 78, 0, 4, 16, false);
		// 绘制info
		g.setClip(113, 210, 435, 94);
		int x = 0, y = scrollY;
		int itemCount = 0;
		if (MenuScreen.placeholder.summaryLines != null && MenuScreen.placeholder.summaryLines.size() > 0)
		{
			int count = MenuScreen.placeholder.summaryLines.size();
			TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 369), 118 + x, y, 0);
			y += 25;
			TextRenderer.setGlyphColor(g, -983184, -13870883, -1);
			for (int i = 0; i < count; i++)
			{
				// At most three summary items are drawn, each 25 pixels below the last.
				if (itemCount >= 3)
					break;
				String item = (String) MenuScreen.placeholder.summaryLines.elementAt(i);
				if (item != null && !item.equals(""))
				{
					// 格式: 名字@编号@类型
					int spilt = item.indexOf("@");
					// A line without two '@' separators makes `substring` throw. A non-numeric
					// second or third field makes `Integer.valueOf` throw `NumberFormatException`.
					String itemName = item.substring(0, spilt);
					item = item.substring(spilt + 1);
					spilt = item.indexOf("@");
					String itemPrice = item.substring(0, spilt);
					String itemAuthor = item.substring(spilt + 1);
					int priceValue = Integer.valueOf(itemPrice).intValue();
					// The third field is passed to `drawIcon` before the second.
					Unit.drawIcon(g, 169, y - 3, Integer.valueOf(itemAuthor).intValue(), priceValue,
							1, false, false, 0);
					TextRenderer.drawAligned(g, itemName, 118 + 80, y, 0);
					y += 25;
					itemCount++;
				}
			}
		}
		TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);

		if (MenuScreen.placeholder.strength != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 366) + MenuScreen.placeholder.strength,
					118 + x, y, 0);
			y += 25;
		}

		if (MenuScreen.placeholder.minLevel != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 367) + MenuScreen.placeholder.minLevel, 118
					+ x, y, 0);
			y += 25;
		}

		if (MenuScreen.placeholder.stamina != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 368) + MenuScreen.placeholder.stamina, 118
					+ x, y, 0);
			y += 25;
		}

		if (MenuScreen.placeholder.agility != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 370) + MenuScreen.placeholder.agility, 118
					+ x, y, 0);
			y += 25;
		}

		if (MenuScreen.placeholder.wisdom != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 371) + MenuScreen.placeholder.wisdom, 118
					+ x, y, 0);
			y += 25;
		}

		if (MenuScreen.placeholder.intelligence != 0)
		{
			TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(661) + MenuScreen.placeholder.intelligence,
					118 + x, y, 0);
			y += 25;
		}
		// 内容超出显示区域时向上滚动
		if (!scrollWrapped && y > 312 - 5)
		{
			scrollWrapped = true;
		}
		if (scrollWrapped)
		{
			if (y < 207)
			{
				scrollY = 312;
				scrollWrapped = false;
			}
			else
			{
				scrollY--;
			}
		}
	}

	public static void useItem(MenuItem qi)
	{
		// Passes `qi.count` as the pending command, along with the target id and its two indices.
		executeAction(qi.selected, qi.firstIndex, qi.lastIndex, qi.count);
	}

	/**
	 * `pendingCmd` is stored before the target is checked. For the player's own id, action 4 or 7
	 * defers the target into the `HeroUnit` link fields, and otherwise `setColor2` runs. Id 0 only
	 * shows a toast. Any other id is either deferred in the same way or sent with `requestTravel`,
	 * where each value is cast to `short` and so truncates past 32767.
	 */
	public static void executeAction(int selected, int pendingX, int pendingY, int pendingIntObject)
	{
		GameScreen2.updateScreen();
		HeroUnit.notifyIdle();
		HeroUnit.pendingCmd = pendingIntObject;
		if (selected == GameScreen2.playerId)
		{
			if (GameScreen2.player.action == 4 || GameScreen2.player.action == 7)
			{
				HeroUnit.linkedId = selected;
				HeroUnit.linkX = pendingX;
				HeroUnit.linkY = pendingY;
			}
			else
			{
				GameScreen2.setColor2(selected, pendingX, pendingY);
			}
		}
		else
		{
			if (selected == 0)
			{
				// 无效目标
				GameScreen2.showToast(GameScreen2.getSecondaryString(814));
			}
			else
			{
				if ((GameScreen2.player.action == 4 || GameScreen2.player.action == 7))
				{
					HeroUnit.linkedId = selected;
					HeroUnit.linkX = pendingX;
					HeroUnit.linkY = pendingY;
				}
				else
				{
					GameScreen2.activeConnection.requestTravel((short) selected, (short) pendingX, (short) pendingY);
				}
			}
		}
	}

}
