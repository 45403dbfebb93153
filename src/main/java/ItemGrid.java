import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid {

	/**
	 * Top-left corners of the five tray slots used when gridKind is 3, filled by the constructor
	 * from the rects of frame 130. The array is static, so every tray grid shares the positions
	 * read by the most recent construction.
	 */
	private static int[][] trayPositions = new int[5][2];
	/**
	 * Picks the branch taken by paint, handleInput, handlePointer, refreshTip and buildHitRects: 0
	 * scrolling bag, 1 equipment, 2 compose, 3 tray, 4 fixed view.
	 */
	public int gridKind;

	/**
	 * Chooses which balance buildTip and handleAction compare against an item's price (0 coins, 2
	 * points, 5 and 6 gold) and which actionCodes row openMenu offers when comboCount is 2.
	 */
	public static int tabKind = 2;
	/**
	 * Only read by openMenu when comboCount is 2, on a type-0 grid with tabKind not 0: true offers
	 * actionCodes[1], false actionCodes[0].
	 */
	public static boolean confirmed = false;
	/**
	 * Balance compared with selectedGoods.price when tabKind is 5 or 6, both in the tip text and
	 * before buyItem is sent.
	 */
	public static int gold = 0;
	public static Vector pendingList = new Vector();
	/**
	 * Sent as the first argument of requestTab whenever the shop tab changes.
	 */
	public static int selectedId = 0;
	public static boolean pendingFlag = false;

	/**
	 * Keys are Integer slot numbers, so an empty slot simply has no entry; scans run over
	 * 0..slotCount-1 and never over the table size.
	 */
	public Hashtable items = new Hashtable();   // 当前数据
	public Hashtable slotMap = null;
	/**
	 * Built by applyFilter or buildFilteredIndex; when non-null, getMapped resolves display
	 * indices through it, so a display index with no entry reads as empty.
	 */
	public Hashtable indexMap = null; // 过滤数据: 显示索引 -> 实际槽位

	/**
	 * Holds the constructor's drawMode argument, not gridKind. In the bag branch of paint, 1 and 4
	 * draw counts per stackMode and 5 and 6 hide the scroll bar; navigate uses 5 and 6 for
	 * row-edge exits and isSellMode tests for 1 or 4.
	 */
	private int type;
	/**
	 * Number of slots scanned by every lookup loop; getGrid resizes it on reuse without touching
	 * items, so slots at or past the new count stay stored but become invisible to scans.
	 */
	public int slotCount;

	/**
	 * Pixel origin of the bag layout set by setLayout; paint usually draws 65 px further right,
	 * except in states 51 and 59.
	 */
	public int originX;

	public int originY;

	/**
	 * Bag dimensions in cells of 29 px; columns must be non-zero before navigate or refreshTip
	 * divide by it, and paint returns early when it is 0.
	 */
	public int columns;

	public int rows;
	/**
	 * First visible row of the bag; cursor is an absolute index, so the visible position is cursor
	 * minus scrollRow*columns.
	 */
	public int scrollRow = 0;
	/**
	 * Focused index: an absolute slot or display index for the bag, an index into slotPositions
	 * and navTable for equipment, menuLinks for compose and navTableB for the tray.
	 */
	public int cursor = 0;
	private boolean visible = true;
	/**
	 * When true, drawModes 1 and 4 draw each item with its full count; otherwise with a count of
	 * 1.
	 */
	public boolean stackMode = false;
	public boolean hasFrame;
	/**
	 * When true, counts drawn and tested are count minus reserved; selectItem turns it on for the
	 * compose screen and clearCounts turns it off.
	 */
	public boolean showRemaining = false;
	/**
	 * Equipment page: 0 shows slots 0-11 plus 24 and 25, 1 shows slots 12-23 plus 24 and 25, and 2
	 * shows the hero's own items in the nine slotRects cells.
	 */
	static int subMode;

	/**
	 * x, y, width, height of the nine 3x3 cells at a 45 px pitch drawn in subMode 2;
	 * initSlotPositions copies them, shifted 65 px left, into slotPositions 26-34.
	 */
	private static int[][] slotRects = {{180,130,31,31},{225,130,31,31},{270,130,31,31},
		{180,175,31,31},{225,175,31,31},{270,175,31,31},
		{180,220,31,31},{225,220,31,31},{270,220,31,31}
	};

	/**
	 * Entry drawn and animated in the tray view whenever it has a sprite; paint resets the clip
	 * afterwards because drawing it can narrow it.
	 */
	public static ItemEntry panel;

	// 每个格子在 上/下/左/右 四个方向上的下一个格子, -1 表示离开当前格子区
	private static int[][] navTable = {
		{0,1,0,3},
		{0,2,1,8},
		{1,-1,2,12},
		{3,8,0,4},
		{4,5,3,10},
		{4,9,8,6},
		{4,9,5,6},
		{8,-1,13,9},
		{3,7,1,5},
		{5,-1,7,11},
		{10,6,4,10},
		{6,-1,9,11},
		{0,1,0,3},
		{0,2,1,8},
		{1,-1,2,12},
		{3,8,0,4},
		{4,5,3,10},
		{4,9,8,6},
		{4,9,5,6},
		{8,-1,13,9},
		{3,7,1,5},
		{5,-1,7,11},
		{10,6,4,10},
		{6,-1,9,11},
		{1,-1,2,13},
		{8,-1,12,7},
		{26,29,26,27},
		{27,30,26,28},
		{28,31,27,29},
		{26,32,29,30},
		{27,33,29,31},
		{28,34,30,32},
		{29,32,32,33},
		{30,33,32,34},
		{31,34,33, -1},
		{31,34,33, -1}
	};

	/**
	 * Up, down, left, right neighbours of the five tray slots, read with the direction from
	 * readDirection; -1 makes handleInput reset the cursor to 0 and return 2.
	 */
	private static int[][] navTableB = {
		{2,2,1,4},
		{3,3,4,0},
		{0, -1,3,3},
		{1, -1,2,2},
		{2,2,0,1}
	};

	/**
	 * Item under the focused grid's cursor, set by refreshTip; nearly every tip builder, dialog
	 * and action reads it, so refreshTip must run after the cursor or contents change.
	 */
	public static Unit selectedGoods;
	/**
	 * Item whose use opened the gem picker in performAction's action 61; action 60 then applies it
	 * to the gem chosen in the filter panel.
	 */
	private static Unit pendingGoods;
	public static Actor owner;
	/**
	 * Two tip lines rebuilt by refreshTip and buildTip; spans wrapped in matching ^ tags, such as
	 * ^r...^r around an unaffordable price, are marked for colouring.
	 */
	public static String tipName;
	public static String tipText;
	/**
	 * Blank item returned by findComparable when the matching equipped slot is empty, so buildTip
	 * still lists stat differences instead of skipping them.
	 */
	private static Unit emptyItem = new Unit(); // 空物品

	/**
	 * Total lines of the detail text and the visible line count, pageSize being pageMax capped at
	 * 10.
	 */
	public static int pageMax;
	public static int pageSize;
	/**
	 * First visible detail line; scrollDialog keeps it within 0..pageMax-pageSize.
	 */
	private static int dialogScroll;
	private static boolean buyMode;
	/**
	 * Label ids and value strings of the hero stat box, paired by index, plus the box's scroll row
	 * (each row shows two entries).
	 */
	private static int[] dialogIds;
	private static String[] dialogTexts;
	private static int dialogRow = 0;

	/**
	 * Used as the two capped values in loadStats when the hero is not detailed.
	 */
	public static int statY;
	public static int statX;

	public static String titleText;
	/**
	 * Rect of frame 66 read on every paintStatsBox call, with the derived table origin, half width
	 * and height.
	 */
	private static int[] boxRect;
	private static int boxX=0;
	private static int boxY=0;
	private static int boxHalfWidth=0;
	private static int boxHeight=0;
	/**
	 * Bottom-bar text per deposit stage; handleDepositInput sets menuIndex to 1 after sendDeposit,
	 * handleAction button 9 sets it to 3, and only at 2 does the partner grid accept input.
	 */
	public static String[] menuLabels;
	public static int menuIndex;
	/**
	 * Deposit amount, set by handleAction button 4 from the amount dialog and passed to
	 * sendDeposit.
	 */
	public static int quantity;
	public static int buyCount;
	/**
	 * True when focus has left the grids and rests on the amount field; a further tap there opens
	 * the input form for the deposit or actionCodes[14] for the stall.
	 */
	public static boolean cancelled;
	public static int priceLabel;
	public static String[] tabLabels;
	public static int[] tabIds;

	public static int tabIndex;
	public static int tabCount;
	/**
	 * Currency name shown beside converted prices and the percentage rate applyRate uses for the
	 * conversion.
	 */
	public static String currencyName;
	public static int rate;
	public static int bulkCount;
	public static boolean bulk=false;
	/**
	 * Button code handleAction runs when the amount dialog or message box is confirmed; 0 runs
	 * nothing.
	 */
	private static int dialogButton;
	/**
	 * Upper bound for amount in the amount dialog; values wrap or clamp against it.
	 */
	private static int dialogMax;
	/**
	 * Value picked in the amount dialog, kept in 1..dialogMax; showMessage resets it to 1.
	 */
	public static int amount;
	private static String dialogMsg;
	/**
	 * When true, paintAmountDialog and handleAmountDialog edit the value digit by digit in digits,
	 * with actionIndex as the focused digit.
	 */
	private static boolean dialogActive;
	private static byte[] digits;
	private static int digitCount;
	/**
	 * Copy of the popup argument of openAmountDialog: true shows a buy price (price times amount),
	 * false the sell price.
	 */
	private static boolean digitFlag = false;
	/**
	 * Message box text; null hides the box and makes handleMessage do nothing.
	 */
	public static String message;
	/**
	 * Extra value passed with a message; handleAction button 21 uses it as the pet id.
	 */
	private static int messageMode;
	public static String errorText;
	/**
	 * Indices 0-11 and 12-23 are two pages of twelve equipment slots, 24 and 25 two extra slots,
	 * 26-34 the nine subMode 2 cells.
	 */
	private static int[][] slotPositions = new int[35][2]; // 存放背包坐标
	/**
	 * applyFilter keeps an item when it has any one of these flags.
	 */
	public static int[] filter; //筛选
	/**
	 * A value of -1 disables the compose slot for navigation, drawing and placement; clearAll on a
	 * compose grid resets all seven to -1.
	 */
	public static int[] needIds = new int[7]; // 合成 id
	/**
	 * addToCompose ignores a slot for an item carrying this flag; 0 means no exclusion.
	 */
	public static int[] needExclusions = new int[7];
	/**
	 * Also the per-slot stack cap stackOrPlace gives an item placed into a compose grid.
	 */
	public static short[] needCounts = new short[7]; // 合成物品数量
	/**
	 * Seven compose slot rects flattened as x, y, w, h, so slot i starts at index i<<2.
	 */
	private static int[] controlPositions = new int[28]; // 存放背景坐标
	/**
	 * When 1, a successful compose add or remove closes the menu and sends the compose request at
	 * once.
	 */
	public static byte autoClose;
	public static boolean isReturn = false;
	/**
	 * Compose slot toggled by action 211, -1 for none; saveStrongGoods sends whether each slot
	 * equals it and paint highlights it.
	 */
	public static int selectedItem = -1;
	public static String headerText; // 头部文字
	public static String footerText; //尾部文字
	public static boolean hasPrice;
	public static int itemMode;
	public static String[] slotNames;

	public static final int[][] categories = {
		{1,2,3,3,4,5,6,7,8,9,14,18,19,20,21}, {11,12,13}
	};

	/**
	 * Image id whose frame 1 the fixed view (gridKind 4) draws.
	 */
	static int cursorId;

	/**
	 * For each of the seven compose slots and each direction (up, down, left, right as
	 * readDirection reports), candidate slots tried in order; the first enabled one becomes the
	 * cursor and -1 leaves the grid. From slot 0 pressing up tries 1, then 2, then 4.
	 */
	private static int[][][] menuLinks = {
		{{1,2,4},{6,-1},{3,2},{5,4}},
		{{1},{0,6,2,4,3,5,-1},{2,3},{4,5}},
		{{1},{3,0,5,6,-1},{3},{4,1,0,5,6}},
		{{2,1,4},{6,-1},{3},{0,5,2,6,1,4}},
		{{1},{5,0,3,6,-1},{2,1,0,3,6},{5}},
		{{4,1,2},{6,-1},{0,3,1,6,2},{5}},
		{{0,1,3,5,2,4},{-1},{3,2},{5,4}}
	};

	/**
	 * Each row is a menu of text-table ids drawn by paintActions; performAction switches on the
	 * chosen id, where 39 closes the menu and 210 opens the detail dialog. openMenu picks the row
	 * from comboCount, grid and item kind; rows 27 and 28 are empty menus.
	 */
	public static final int[][] actionCodes = {
		{210, 39},
		{246, 187, 186, 210, 39},
		{185, 210, 39},
		{59, 210, 39},
		{61, 210, 39},
		{61, 210, 57, 39},
		{56, 210, 57, 212, 269, 270, 271, 272, 39},
		{61, 210, 57, 212, 39},
		{210, 57, 212, 39},
		{219, 220, 210, 39},
		{294, 210, 39},
		{178, 210, 39},
		{179, 210, 39},
		{180, 213, 210, 39},
		{183, 184, 39},
		{181, 210, 271, 39},
		{182, 210, 271, 39},
		{185, 188, 189, 210, 39},
		{60, 39},
		{2, 210, 39},
		{185, 210, 39},
		{274, 273, 39},
		{211, 210, 39},
		{210, 39},
		{210, 418, 57, 212, 39},
		{181, 418, 210, 271, 39},
		{182, 418, 210, 271, 39},
		new int[0],
		new int[0],
		{185, 39},
		{56, 210, 57, 39},
		{181, 210, 39}
	};

	public static int[][] altIds;
	public static int[][] altItems;
	/**
	 * Current action menu row, null when none, and the focused entry within it.
	 */
	public static int[] actionOptions;
	public static int actionIndex;
	/**
	 * When useTexts is true, paintActions draws these strings instead of the actionOptions labels.
	 */
	public static String[] optionTexts;
	public static boolean useTexts = false;
	/**
	 * Id of the item whose detail dialog is drawn; handleDialogInput zeroes it on close.
	 */
	public static int kindGen;
	/**
	 * Item remembered when an auction request is sent from the action menu.
	 */
	public static Unit lastSelected;
	public static Vector tabs = new Vector();
	public static boolean showBanner;
	public static int headerId;
	public static byte currencyType;
	public static String caption;
	public static int customAmount;
	public static String profileNote;
	public static boolean suppressUpdate;
	public static boolean moveRequested;
	public static int ownerId;
	public static int viewMode;
	public static int listId;
	public static byte channel;
	/** cleared when a trade ends (PacketDecoder.readInventory); nothing in the tree reads it */
	public static Unit current;
	/** cleared when the player leaves a room (PacketDecoder.writeLeaveRoom); nothing in the tree reads it */
	public static ItemEntry currentRoom;

	/**
	 * Hit rectangles built lazily by buildHitRects for equipment, tray and compose grids; each
	 * stays null until first built and is never rebuilt.
	 */
	private int[][] rectsA = null;
	private int[][] rectsB = null;
	private int[][] rectsC = null;

	/**
	 * 构造物品格子
	 * @param type 格子类型
	 * @param slotCount 格子数量
	 * @param drawMode 绘制模式
	 */
	public ItemGrid(int type, int slotCount, int drawMode)
	{
		// The drawMode argument goes into type while the first argument becomes gridKind, so these
		// two are easy to swap by mistake.
		this.type = drawMode;
		this.gridKind = type;
		this.slotCount = slotCount;

		// Type 2: 加载控件区域位置
		if (type == 2)
		{
			// Compose layout reads seven rects of frame 89 into the static controlPositions, so
			// the last compose grid built fixes the positions for all.
			for (int i = 0; i < 7; i++)
			{
				int[] area = new int[4];
				GameScreen2.currentFrame.getRect(89, i, area, 0);
				controlPositions[i << 2] = area[0];
				controlPositions[(i << 2) + 1] = area[1];
				controlPositions[(i << 2) + 2] = area[2];
				controlPositions[(i << 2) + 3] = area[3];
			}
		}
		else
		{
			if (type == 1)
			{
				// Both pages of twelve read the same frame 17 rects 0-11, so slots i and i+12
				// share a screen spot and subMode decides which page draws.
				for (int i = 0; i < 24; i++)
				{
					int[] area = new int[4];
					int idx = 0;
					if (i >= 12) idx = i - 12;
					else idx = i;

					GameScreen2.currentFrame.getRect(17, idx, area, 0);
					slotPositions[i][0] = area[0];
					slotPositions[i][1] = area[1];
				}
				// Slots 24 and 25 come from frame 17 rects 12 and 13.
				for (int i = 24; i < 26; i++)
				{
					int[] area = new int[4];
					GameScreen2.currentFrame.getRect(17, i - 12, area, 0);

					slotPositions[i][0] = area[0];
					slotPositions[i][1] = area[1];
				}
				// 初始化额外栏位
				initSlotPositions();
			}
			else
			{
				if (type == 3)
				{
					// Tray layout copies the corners of five frame 130 rects.
					for (int i = 0; i < 5; i++)
					{
						int[] area = new int[4];
						GameScreen2.currentFrame.getRect(130, i, area, 0);
						trayPositions[i][0] = area[0];
						trayPositions[i][1] = area[1];
					}
				}
			}
		}
	}

	/**
	 * 初始化追加栏位位置
	 */
	private static void initSlotPositions()
	{
		// Shifted 65 px left because the paths that use slotPositions add 65 back: slotRects[0] x
		// 180 becomes 115, and buildHitRects puts the hit rect at 115+65-2 = 178.
		for (int i = 0; i < 9; i++)
		{
			slotPositions[i + 26][0] = slotRects[i][0] - 65;
			slotPositions[i + 26][1] = slotRects[i][1];
		}
	}

	/**
	 * 设置布局
	 * @param gridRows 行数
	 * @param gridCols 列数
	 * @param gridX 像素中x坐标
	 * @param gridY 像素中y坐标
	 */
	public final void setLayout(int gridRows, int gridCols, int gridX, int gridY)
	{
		// Rebuilds hit rects after storing the layout; bag grids need this before paint or
		// navigate, since both divide by columns.
		this.columns = gridCols;
		this.rows = gridRows;
		this.originX= gridX;
		this.originY = gridY;
		buildHitRects();
	}

	/**
	 * 添加物品到格子
	 * @param item 物品对象
	 * @param slot 槽位索引
	 * @return 是否添加成功
	 */
	public final boolean addGoods(Unit item, int slot)
	{
		// Replaces whatever occupied the slot. For GameScreen2.imageA it also refreshes the
		// EquipMenu entry and total count for the item id and rebuilds the filter panel, which
		// only acts while that panel is showing.
		if (GameScreen2.isState(47))
		{
			GameScreen2.repaintCount = 3;
		}
		Integer slotKey = new Integer(slot);
		//如果该槽位已有物品，先移除
		if (items.containsKey(slotKey))
		{
			items.remove(slotKey);
		}
		// The table holds the caller's own Unit object, so later edits to it show through this
		// grid.
		items.put(slotKey, item);
		if (this == GameScreen2.imageA)
		{
			EquipMenu.refresh(item.id);
			EquipMenu.updateCount(item.id, GameScreen2.imageA.countById(item.id));
			rebuildFilterPanel();
		}
		new StringBuffer().append("add goods").append(item.name).append("number").append(item.count).toString();

		// Always true; the item is never rejected.
		return true;
	}

	/**
	 * 尝试堆叠或放置到指定位置
	 * @param item 物品
	 * @param quantity 数量
	 * @param position 位置（-1表示自动寻找）
	 * @return 剩余未放入的数量, -1 表示无法放入
	 */
	public final int stackOrPlace(Unit item, int quantity, int position)
	{
		// With position -1, the first same-id stack with room absorbs as much as fits and the call
		// returns the leftover; only one stack is topped up per call, so transactWith calls again
		// with the leftover. Example: maxStack 20, count 15, quantity 8 gives total 23, records 5
		// from the source, sets count to 20 and returns 3.
		short realQuantity;
		int returnType;
		Unit tempUnit;
		if (position == -1)
		{
			for (int i = 0; i < this.slotCount; i++)
			{
				if ((tempUnit = getItem(i)) != null && tempUnit.id == item.id && (realQuantity = tempUnit.maxStack) > tempUnit.count)
				{
					int total = tempUnit.count + quantity;
					if (total > realQuantity)
					{
						// addSource records the source slot and amount taken from it;
						// saveStrongGoods later sends these pairs.
						tempUnit.addSource(item.slot, realQuantity - tempUnit.count);
						tempUnit.count = (short)realQuantity;
						return total - tempUnit.maxStack;
					}
					else
					{
						tempUnit.addSource(item.slot, quantity);
						tempUnit.count = (short)total;
						return 0;
					}
				}
			}
		}
		if (position == -1)
		{
			// A free slot comes from findSlotFor; a fixed position on a compose grid is refused
			// when the item lacks that slot's required flag.
			returnType = findSlotFor(item);
		}
		else
		{
			returnType = position;

			ItemGrid tmpy = this;
			Unit tmpun = item;
			int tmpIdx = position;

			if(tmpy.gridKind == 2)
			{
				// 物品不符合该槽位的要求
				if(!tmpun.hasFlag(needIds[tmpIdx]))
				{
					returnType = -1;
				}
			}
		}
		int finalIndex = returnType;
		if (returnType == -1)
		{
			return -1;
		}
		// An occupied target returns -1 even with a fixed position, so a second call into the same
		// compose slot stops the transactWith loop.
		if ((tempUnit = getItem(finalIndex)) != null)
		{
			return -1;
		}
		int maxPerSlot;
		// Compose slots cap the stack at the slot's needCounts value instead of the item's
		// maxStack.
		if(!(this.gridKind == 2))
		{
			maxPerSlot = item.maxStack;
		}
		else
		{
			maxPerSlot = needCounts[finalIndex];
		}
		Unit newUnit;
		(newUnit = new Unit()).copyFrom(item);
		newUnit.maxStack = (short) maxPerSlot;
		newUnit.resetSources();
		newUnit.slot = (byte) finalIndex;
		if (quantity <= maxPerSlot)
		{
			newUnit.count = (short) quantity;
			addGoods(newUnit, newUnit.slot);
			newUnit.addSource(item.slot, quantity);
			return 0;
		}
		else
		{
			newUnit.count = (short) maxPerSlot;
			addGoods(newUnit, newUnit.slot);
			newUnit.addSource(item.slot, maxPerSlot);
			return quantity - maxPerSlot;
		}
	}

	/**
	 * Only compose grids disable slots, and only those whose needIds entry is -1.
	 */
	private boolean isSlotEnabled(int slot)
	{
		// 合成格子中需求为-1的槽位不可用
		if(gridKind == 2 && needIds[slot] == -1)
		{
			return false;
		}
		return true;
	}

	/**
	 * Counts slots that are enabled and have no item.
	 */
	public final int countEmptySlots()
	{
		int voidCount = 0;
		int i = 0;
		while (i < this.slotCount)
		{
			if(isSlotEnabled(i) && getItem(i) == null)
			{
				voidCount++;
			}
			i++;
		}
		return voidCount;
	}

	/**
	 * Returns the first enabled slot that is either a same-id stack with room or empty; an empty
	 * compose slot also needs the item to carry that slot's flag. performAction and addToCompose
	 * call it as a check that something will fit.
	 */
	private int findSlotFor(Unit item)
	{
		for (int i = 0; i < this.slotCount; i++)
		{
			if(isSlotEnabled(i))
			{
				Unit temItem;
				if ((temItem = this.getItem(i)) != null)
				{
					if (item.id == temItem.id && temItem.maxStack > temItem.count)
					{
						return i;
					}
				}
				else
				{
					if (this.gridKind != 2)
					{
						return i;
					}
					else if (item.hasFlag(needIds[i]))
					{
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Applies setValue to every stack of the id, not just the first.
	 */
	public final void updateGoodsValue(int id, int v)
	{
		Unit item;
		for (int i = 0; i < this.slotCount; i++)
		{
			if ((item = getItem(i)) != null && item.id == id)
			{
				item.setValue(v);
			}
		}
	}

	/**
	 * Two passes so the count byte can precede the records: first counts items with reserved above
	 * 0, then writes id, slot and reserved for each in slot order.
	 */
	public final void writeSellList()
	{
		int count = 0;

		for (int i = 0; i < this.slotCount; i++)
		{
			Unit item;
			if ((item = getItem(i)) != null && item.reserved > 0)
			{
				count++;
			}
		}
		GameScreen2.activeConnection.write((byte)count);
		for (int i = 0; i < this.slotCount; i++)
		{
			Unit item;
			if ((item = this.getItem(i)) != null && item.reserved > 0)
			{
				GameScreen2.activeConnection.write(item.id);
				GameScreen2.activeConnection.write(item.slot);
				GameScreen2.activeConnection.write(item.reserved);
			}
		}
	}

	/**
	 * Writes the action byte, the number of occupied slots, then per occupied slot the item id;
	 * items with recorded sources add the source count and, for each non-zero source entry, source
	 * position, amount, this grid's slot and a 1/0 flag for selectedItem. Items without sources
	 * write only their id.
	 */
	public final boolean saveStrongGoods(byte actionType)
	{
		String str;
		int count = 0;
		int oldQ;

		for (int i = 0; i < this.slotCount; i++)
		{
			Unit item;
			if ((item = this.getItem(i)) != null)
			{
				count++;
			}
		}
		GameScreen2.activeConnection.write(actionType);
		GameScreen2.activeConnection.write((byte)count);
		new StringBuffer().append("strong goods' number ").append(count).toString();
		for (int i = 0; i < this.slotCount; i++)
		{
			Unit item;

			if ((item = this.getItem(i)) != null)
			{
				str = new StringBuffer().append("ID:").append(item.id).toString();
				GameScreen2.activeConnection.write(item.id);
				if ((oldQ = item.sourceCount()) > 0)
				{
					str = new StringBuffer().append(str).append("number").append(oldQ).toString();
					GameScreen2.activeConnection.write((byte)oldQ);
					for (int j = 0; j < item.slots.length; j++)
					{
						if (item.slots[j] != 0)
						{
							// 高8位为来源位置, 低8位为数量
							GameScreen2.activeConnection.write((byte)(item.slots[j] >> 8));
							GameScreen2.activeConnection.write((byte)item.slots[j]);
							GameScreen2.activeConnection.write((byte)i);
							GameScreen2.activeConnection.write((byte)(i == selectedItem ? 1 : 0));
							str = new StringBuffer().append(str).append(" POS ").append(item.slots[j] >> 8).append(" Num ").append(item.slots[j] & 255).append(" | ").toString();
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Drops every reservation and turns remaining-count display off; selectItem and cancelCompose
	 * call it before clearing the compose grid.
	 */
	public final void clearCounts()
	{
		int i = 0;
		while (i < this.slotCount)
		{
			Unit item;
			if ((item = this.getItem(i)) != null && item.reserved > 0)
			{
				item.reserved = 0;
			}
			i++;
		}
		this.showRemaining = false;
	}

	/**
	 * Returns true whether or not the slot held an item; for imageA the EquipMenu refresh uses the
	 * removed item's id.
	 */
	public final boolean removeGoods(int slot)
	{
		Integer key = new Integer(slot);
		if (this.items.containsKey(key))
		{
			Unit item = (Unit)this.items.get(key);
			this.items.remove(key);
			if (this == GameScreen2.imageA)
			{
				EquipMenu.refresh(item.id);
				EquipMenu.updateCount(item.id, GameScreen2.imageA.countById(item.id));
				rebuildFilterPanel();
			}
			new StringBuffer().append("to delete goods is successful").append(GameScreen2.getText(1083)).append(slot).toString();
		}
		else
		{
			new StringBuffer().append("to delete goods fail").append(GameScreen2.getText(1083)).append(slot).toString();
		}
		return true;
	}

	/**
	 * Removes the stack when its count is at or below the decrement, otherwise subtracts: count 5
	 * minus 2 leaves 3, while a decrement of 5 removes it. For imageA the filter panel is rebuilt
	 * after either branch.
	 */
	public final boolean decreaseGoods(int slot, int decrement)
	{
		Unit item;
		if ((item = getItem(slot)) != null)
		{
			if (item.count <= decrement)
			{
				removeGoods(slot);
				new StringBuffer().append("clear goods").append(item.name).append("number").append(decrement).toString();
			}
			else
			{
				item.count -= decrement;
				if (this == GameScreen2.imageA)
				{
					EquipMenu.refresh(item.id);
					EquipMenu.updateCount(item.id, GameScreen2.imageA.countById(item.id));
				}
				new StringBuffer().append("the number of goods decrease").append(item.name).append("number").append(decrement).toString();
			}
			if (this == GameScreen2.imageA)
			{
				rebuildFilterPanel();
			}
		}
		else
		{
			new StringBuffer().append("delete goods").append("number").append(decrement).append("not success  position").append(slot).toString();
		}
		return true;
	}

	/**
	 * Number of stored entries, which can be below slotCount.
	 */
	public final int countGoods()
	{
		return this.items.size();
	}

	/**
	 * On a compose grid also resets the static needIds to -1, which disables every compose slot
	 * until new requirements arrive.
	 */
	public final void clearAll()
	{
		this.items.clear();
		if (this.gridKind == 2)
		{
			for (int i = 0; i < 7; i++)
			{
				needIds[i] = -1;
			}
		}
	}

	/**
	 * Matches both slot and id, so only one stack receives the tag.
	 */
	public final void setGoodsTag(int slot, int id, String tag)
	{
		Unit item;
		for (int i = 0; i < this.slotCount; i++)
		{
			if ((item = this.getItem(i)) != null && item.id == id && item.slot == slot)
			{
				item.note = tag;
			}
		}
	}

	public final void setGoodsName(int id, String name)
	{
		int i = 0;
		while (i < this.slotCount)
		{
			Unit item;
			if ((item = this.getItem(i)) != null && item.id == id)
			{
				item.description = name;
			}
			i++;
		}
	}

	/**
	 * Acts only while the filter panel is the alt panel. It rebuilds that panel from imageA's
	 * items with flag 16384 or an elemental kind and a positive count, packed into indices 0, 1,
	 * 2... so gaps vanish, then makes it both alt and active panel and refreshes its tip.
	 */
	public static void rebuildFilterPanel()
	{
		if (GameScreen2.altPanel == GameScreen2.filterPanel)
		{
			int count = GameScreen2.imageA.slotCount;
			if (GameScreen2.filterPanel == null)
			{
				GameScreen2.filterPanel = new ItemGrid(0, count, 2);
				GameScreen2.filterPanel.setLayout(5, 8, 294, 127);
			}
			else
			{
				GameScreen2.filterPanel.clearAll();
				GameScreen2.filterPanel.items.clear();
			}
			int newIndex = 0;
			int slotIndex = 0;
			Unit item;
			while (slotIndex < count)
			{
				if ((item = GameScreen2.imageA.getItem(slotIndex)) != null && ((item.flags & 16384) == 16384 || item.isElemental()) && item.count > 0)
				{
					// The same Unit objects as in imageA are inserted, so counts changed in one
					// grid show in the other.
					GameScreen2.filterPanel.addGoods(item, newIndex);
					newIndex++;
				}
				slotIndex++;
			}
			ItemGrid panel;
			GameScreen2.altPanel = panel = GameScreen2.filterPanel;
			GameScreen2.activePanel2 = panel;
			panel.refreshTip();
		}
	}

	/**
	 * Resolves a display index through indexMap when one exists. With the map {0->3, 1->7}, index
	 * 1 returns the item in slot 7 and index 2 returns null.
	 */
	private Unit getMapped(int slot)
	{
		int actualSlot = -1;
		if (this.indexMap == null)
		{
			actualSlot = slot;
		}
		else
		{
			if (indexMap.get(new Integer(slot)) != null)
			{
				actualSlot = (Integer)this.indexMap.get(new Integer(slot));
			}
		}
		if (actualSlot == -1)
		{
			return null;
		}
		return getItem(actualSlot);
	}

	public final Unit getItem(int slot)
	{
		Integer key = new Integer(slot);
		if (this.items.containsKey(key))
		{
			return (Unit)this.items.get(key);
		}
		return null;
	}

	public final Unit getSlot(int slot)
	{
		return getItem(slot);
	}

	public final Unit findGoodsById(int id) { return findById(id); }

	/**
	 * Returns the first stack of the id in slot order.
	 */
	public final Unit findById(int id)
	{
		int i = 0;
		while (i < this.slotCount)
		{
			Unit item;
			if ((item = this.getItem(i)) != null && item.id == id)
			{
				return item;
			}
			i++;
		}
		return null;
	}

	/**
	 * Sums counts across every stack of the id; an id of 0 or below always gives 0.
	 */
	public final int countById(int id)
	{
		int total = 0;
		int i = 0;
		while (i < this.slotCount)
		{
			Unit item;
			if ((item = this.getItem(i)) != null && item.id == id && id > 0)
			{
				total += item.count;
			}
			i++;
		}
		return total;
	}

	/**
	 * Stores the tick paint passes to EquipMenu.paintCooldown for every stack of the id.
	 */
	public final void setGoodsTime(int id, long v)
	{
		Unit item;
		for (int i = 0; i < this.slotCount; i++)
		{
			if ((item = this.getItem(i)) != null && item.id == id && id > 0)
			{
				item.lastTick = v;
			}
		}
	}

	/**
	 * Sums counts of every item carrying the flag, across ids.
	 */
	public final int countMatching(int groupId)
	{
		Unit item;
		int total = 0;
		for (int i = 0; i < this.slotCount; i++)
		{
			if ((item = this.getItem(i)) != null && item.hasFlag(groupId))
			{
				total += item.count;
			}
		}
		return total;
	}

	public final void resetScroll()
	{
		this.cursor = 0;
		this.scrollRow = 0;
	}

	public static void clearSelection()
	{
		selectedGoods = null;
		selectedItem = -1;
	}

	/**
	 * Puts the cursor on the first slot and rebuilds the tip and highlight for it.
	 */
	public final void activate()
	{
		resetScroll();
		refreshTip();
	}

	/**
	 * Sets selectedGoods from the cursor, builds the tip lines when the item has an available
	 * count, then moves the on-screen highlight for the grid kind. Resetting marqueeOffset
	 * restarts the scrolling tip text.
	 */
	public final void refreshTip()
	{
		MenuRenderer.marqueeOffset = 19;
		tipName = "";
		tipText = "";
		if (this.gridKind == 1)
		{
			// subMode 2 reads the hero's own items: cursors 26-34 map to item indices 0-8.
			if (subMode == 2)
			{
				int idx = this.cursor;
				if (this.cursor > 25 && this.cursor <= 34)
				{
					idx -= 26;
				}
				HeroUnit player = null;
				// In combo mode 1 with a current scene, the hero found by frameCounter3 is used,
				// falling back to the scene; otherwise the local player.
				if (GameScreen2.comboCount == 1 && GameScreen2.currentScene != null)
				{
					if ((player = Actor.findHero(GameScreen2.frameCounter3)) == null)
					{
						player = GameScreen2.currentScene;
					}
				}
				else
				{
					player = GameScreen2.player;
				}
				selectedGoods = player.items[idx];
			}
			else
			{
				selectedGoods = getMapped(this.cursor);
			}
		}
		else
		{
			selectedGoods = getMapped(this.cursor);
		}
		// Items whose whole count is reserved get no tip, so the lines stay empty.
		if (selectedGoods != null && selectedGoods.count - selectedGoods.reserved > 0)
		{
			// Setting the description to an empty string before requesting the name prevents a
			// second request while the reply is pending.
			if (selectedGoods.description == null)
			{
				selectedGoods.description = "";
				GameScreen2.activeConnection.requestItemName(selectedGoods.id);
			}
			tipText = new StringBuffer().append(selectedGoods.getPrefix(true)).append("^").append(selectedGoods.colorIndex).append(selectedGoods.name).append("^").append(selectedGoods.colorIndex).toString();
			buildTip();
		}
		if (this.gridKind == 1)
		{
			if (subMode == 2 && this.cursor == 0)
			{
				this.cursor = 22;
			}
			GameScreen2.moveCursor(slotPositions[this.cursor][0] - 2, slotPositions[this.cursor][1] - 2);
		}
		else if (this.gridKind == 2)
		{
			// Compose highlight sits 2 px up and left of the slot, moved 55 px left and 10 px
			// down.
			GameScreen2.moveCursor(controlPositions[this.cursor << 2] - 2 - 55, controlPositions[(this.cursor << 2) + 1] - 2 + 10);
		}
		else
		{
			if (this.gridKind == 3)
			{
				// Clamped first because trayPositions has no negative index.
				if (this.cursor < 0)
				{
					this.cursor = 0;
				}
				GameScreen2.moveCursor(trayPositions[this.cursor][0] - 2 - 65, trayPositions[this.cursor][1] - 2);
			}
			else
			{
				// Bag highlight uses the cursor's position relative to the visible window: with 8
				// columns, scrollRow 1 and cursor 13, the relative index is 5, row 0 and column 5,
				// so the highlight goes to originX+145, originY.
				int absCursor = this.cursor;
				absCursor -= this.scrollRow * this.columns;
				int row = absCursor / this.columns;
				int col = absCursor % this.columns;
				GameScreen2.moveCursor(this.originX + col * 29, this.originY + row * 29);
			}
		}
	}

	public final void setSlotCount(int slotCount)
	{
		this.slotCount = slotCount;
	}

	public final void paint(Graphics g)
	{
		if (!this.visible)
		{
			return;
		}
		// Equipment view; subMode 2 draws three rows of numbered slots and the hero's items inside
		// slotRects, then returns.
		if (this.gridKind == 1)
		{
			if (subMode == 2)
			{
				drawSlotRow(g, 180, 130, 45, 1);
				drawSlotRow(g, 180, 175, 45, 4);
				drawSlotRow(g, 180, 220, 45, 7);
				HeroUnit player = null;
				if (GameScreen2.comboCount == 1 && GameScreen2.currentScene != null)
				{
					if ((player = Actor.findHero(GameScreen2.frameCounter3)) == null)
					{
						player = GameScreen2.currentScene;
					}
				}
				else
				{
					player = GameScreen2.player;
				}
				int i = 0;
				while (i < player.items.length)
				{
					Unit item;
					if ((item = player.items[i]) != null)
					{
						item.draw(g, slotRects[i][0] + 3, slotRects[i][1] + 3, false, false);
					}
					i++;
				}
				return;
			}
			// Other subModes draw frame 17 shifted 65 px and only the slots of the current page
			// plus 24 and 25.
			GameScreen2.currentFrame.drawFrame(g, 17, 65, 0, 0);
			int offset = 0;
			if (subMode == 1)
			{
				offset = 12;
			}
			for (int i = 0; i < this.slotCount; i++)
			{
				if ((i < offset || i >= offset + 12) && i < 24)
				{
					continue;
				}
				Unit item;
				if ((item = this.getItem(i)) != null)
				{
					item.draw(g, slotPositions[i][0] + 65, slotPositions[i][1], false, false);
					continue;
				}
				// Empty slots 24 and 25 show placeholder frames 66 and 65 of image 23; other empty
				// slots show their label from Labels.slotLabels.
				if(i == 24)
				{
					ImageCache.get(23).setPalette(8);
					ImageCache.get(23).drawFrame(g, 66, slotPositions[i][0] + 65, slotPositions[i][1], 0);
				}
				else if(i == 25)
				{
					ImageCache.get(23).setPalette(8);
					ImageCache.get(23).drawFrame(g, 65, slotPositions[i][0] + 65, slotPositions[i][1], 0);
				}
				else if ( i <= 25 )
				{
					TextRenderer.setStyle(g, 0xffffff, 0, -1);
					MenuRenderer.drawTextBox(g, Labels.slotLabels[i], slotPositions[i][0] + 65+12, slotPositions[i][1]-5,58, 29, 2, 1);
				}
			}
		}
		else if (this.gridKind == 2)
		{
			// Compose view: background frame 89 and title frame 8 centred horizontally then
			// shifted 65 px right.
			GameScreen2.currentFrame.drawFrame(g, 89, 0, 0, 0);
			GameScreen2.currentFrame.drawFrame(g, 8, (640 - GameScreen2.currentFrame.getFrameWidth(8) >> 1) + 65, 275, 0);
			TextRenderer.setStyle(g, -597591, -13032703, 4);
			TextRenderer.drawString(g, GameScreen2.getText(1130), 385, 275 + (GameScreen2.currentFrame.getFrameHeight(8) / 2), 3);
			for (int i = 0; i < 7; i++)
			{
				int x = controlPositions[i << 2] + 65;
				int y = controlPositions[(i << 2) + 1];
				int w = controlPositions[(i << 2) + 2];
				int h = controlPositions[(i << 2) + 3];
				// Slots with a requirement of -1 draw nothing at all.
				if(needIds[i] == -1)
				{
				}
				else
				{
					TextRenderer.setStyle(g, 5354137, 0, -1);
					TextRenderer.drawString(g, slotNames[i], x - 65 + (w >> 1), y + (h >> 1), 3);
					Unit item;
					int slot = i;
					x = x + 15 - 4 - 65;
					y = y + 15 - 5;

					if ((item = this.getItem(slot)) != null)
					{
						item.draw(g, x, y, false, true);

						// matchState 0 highlights only marked items, -1 always uses the same
						// colour, and 1 uses the second colour; the selected compose slot is drawn
						// in the second colour too.
						if(item.matchState == 0)
						{
							if(item.isMarked())
							{
								drawHighlight(g, 16711680, x, y, 29, 29);
							}
						}
						else if(item.matchState == -1)
						{
							drawHighlight(g, 16711680, x, y, 29, 29);
						}
						else if(item.matchState == 1)
						{
							drawHighlight(g, 2066687, x, y, 29, 29);
						}

					}
					if(selectedItem == slot)
					{
						drawHighlight(g, 2066687, x, y, 29, 29);
					}
				}
			}
			// While any popup is open the footer shows frame 94 instead of the usual bar and text.
			if (GameScreen2.countU != 0)
			{
				GameScreen2.currentFrame.setPalette(0);
				GameScreen2.currentFrame.drawFrame(g, 94, 0, 0, 0);
				GameScreen2.currentFrame.setPalette(0);
			}
			else
			{
				// itemMode 1 uses frame 215, puts footer text 1132 on the left and a label on the
				// right that depends on bulk.
				if (itemMode == 1)
				{
					GameScreen2.currentFrame.drawFrame(g, 215, 0, 0, 0);
				}
				else 
				{
					GameScreen2.currentFrame.drawFrame(g, 90, 0, 0, 0);
				}
				TextRenderer.setStyle(g, -597591, -13032703, 4);
				switch (itemMode)
				{
					case 1 :
						footerText = GameScreen2.getText(1132);
						break;
				}
				// Text is centred vertically on the bottom bar of frame 90, which ends at y 360.
				int textY = 360 - (GameScreen2.currentFrame.getFrameHeight(90) / 2);
				if (itemMode == 1)
				{
					TextRenderer.drawString(g, footerText, 257, textY, 3);
					String btnText = null;
					if (bulk)
					{
						btnText = GameScreen2.getText(1134);
					}
					else
					{
						btnText = GameScreen2.getText(289);
					}
					TextRenderer.drawString(g, btnText, 380, textY, 3);
				}
				else
				{
					TextRenderer.drawString(g, footerText, 320, textY, 3);
				}
			}
		}
		else if (this.gridKind == 3)
		{
			// Tray view: header, panel sprite, then the five tray labels with items whose own slot
			// field is within 0-4.
			MenuRenderer.drawGradient(g, 165, 165, 90, 32, 4745580, 8184005);
			GameScreen2.currentFrame.drawFrame(g, 113, 175, 72, 0);
			GameScreen2.currentFrame.drawFrame(g, 130, 0, 0, 0);
			TextRenderer.setMode((byte)0);
			g.setColor(16179625);
			TextRenderer.drawString(g,  ItemEntry.header ,211,172,1);
			TextRenderer.setMode((byte)1);
			Sprite sprite;
			if(panel != null && (sprite = panel.sprite)!= null)
			{
				panel.drawAt(g, 210 + panel.offsetX, 138 + panel.offsetY);
				panel.nextFrame();
				g.setClip(0, 0, 640, 360);
			}
			for (int i = 0; i < 5; i++)
			{
				TextRenderer.setStyle(g, 16777215, 0, -1);
				TextRenderer.drawString(g, Labels.trayLabels[i], trayPositions[i][0] + 12, trayPositions[i][1] + 12, 3);
				Unit item;
				if ((item = this.getItem(i)) != null && item.slot >= 0 && item.slot < 5)
				{
					item.draw(g, trayPositions[i][0], trayPositions[i][1], false, false);
				}
			}
		}
		else if (this.gridKind == 4)
		{
			// Fixed view: image cursorId, title and footer bar with footerText.
			g.setColor(65535);
			ImageCache.get(cursorId).drawFrame(g, 1, 265, 245, 0);
			GameScreen2.currentFrame.drawFrame(g, 8, (640 - GameScreen2.currentFrame.getFrameWidth(8) >> 1) + 65, 285, 0);
			TextRenderer.setStyle(g, -597591, -13032703, 4);
			TextRenderer.drawString(g, GameScreen2.getText(1130), 385, 289, 1);
			GameScreen2.currentFrame.drawFrame(g, 90, 0, 0, 0);
			TextRenderer.setStyle(g, -597591, -13032703, 4);
			TextRenderer.drawString(g, footerText, 320, 360 - GameScreen2.currentFrame.getFrameHeight(90) + 10 + 2, 1);
		}
		else
		{
			int startX = this.originX + 65;
			int startY = this.originY;
			// Bag view. States 59 and 51 draw at originX without the 65 px shift used elsewhere.
			if (this.hasFrame)
			{
				if (GameScreen2.currentState() == 59 || GameScreen2.currentState() == 51)
				{
					MenuRenderer.drawWindow(g, this.originX - 8, this.originY - 8, 29 * this.columns + 24, 29 * this.rows + 16, false, "", false);
				}
				else
				{
					int blockX = 0;
					blockX = this.originX - 8 + 65;
					MenuRenderer.drawWindow(g, blockX, this.originY - 8, 29 * this.columns + 24, 29 * this.rows + 16, false, "", false);
				}
			}

			int xx = this.originX;
			if (GameScreen2.currentState() == 59 || GameScreen2.currentState() == 51)
			{
			}
			else
			{
				xx = this.originX + 65;
			}

			MenuRenderer.drawGridBackground(g, xx, this.originY, this.scrollRow, this.rows, this.columns, this.slotCount);
			if (this.columns == 0)
			{
				return;
			}
			// Rows are drawn from the first visible row onward; rows past the window still draw
			// but the clip set just below hides them.
			int startIndex = this.scrollRow * this.columns;
			int col = 0;
			int rowIndex = 0;
			int totalRows = this.slotCount / this.columns;

			// Rounds the row count up: 20 slots in 8 columns give 3 rows.
			if (this.slotCount % this.columns > 0)
			{
				totalRows++;
			}
			Unit item;
			g.setClip(xx, this.originY, this.columns * 29, this.rows * 29);
			for (rowIndex = 0; rowIndex < totalRows; rowIndex++)
			{
				for (col = 0; col < this.columns; col++)
				{
					int idx;
					int numValue;
					if ((idx = col + rowIndex * this.columns + startIndex) >= this.slotCount || (item = this.getMapped(idx)) == null)
					{
						continue;
					}
					// With remaining display on, a fully reserved item gets no quality border and
					// shows 0.
					if (this.showRemaining)
					{
						numValue = item.count - item.reserved;
					}
					else
					{
						numValue = item.count;
					}
					if (item.colorIndex > 0 && numValue > 0)
					{
						g.setColor(item.qualityColor());
						if (GameScreen2.currentState() == 59 || GameScreen2.currentState() == 51)
						{
							g.drawRect(startX + (col * 29) + 1 - 65, startY + (rowIndex * 29) + 1, 27, 27);
						}
						else
						{
							g.drawRect(startX + (col * 29) + 1, startY + (rowIndex * 29) + 1, 27, 27);
						}
					}
					int itemX = startX + (col * 29) + 3;
					boolean stacked = item.maxStack > 1;
					int itemY = startY + (rowIndex * 29) + 3;
					// drawModes 1 and 4 show the stack count only in stackMode; other modes show
					// remaining or full counts.
					if (this.type == 1 || this.type == 4)
					{
						if (this.stackMode)
						{
							item.draw(g, itemX, itemY, item.count, false, stacked);
						}
						else
						{
							item.draw(g, itemX, itemY, 1, false, stacked);
						}
					}
					else
					{
						itemX = startX + (col * 29) + 3 - 65;
						if (GameScreen2.currentState() == 59 || GameScreen2.currentState() == 51)
						{
						}
						else
						{
							itemX = startX + (col * 29) + 3;
						}

						if (this.showRemaining)
						{
							item.draw(g, itemX, itemY, item.count - item.reserved, false, true);
						}
						else
						{
							item.draw(g, itemX, itemY, false, true);
						}
					}


					// Cooldown overlay is drawn from the tick set by setGoodsTime and the item's
					// duration.
					EquipMenu.paintCooldown(g,itemX,itemY, System.currentTimeMillis(),item.lastTick, item.duration);
				}
			}
			// Scroll-bar height is 118 px per four rows minus 3: 5 rows give 144.
			if (this.type != 5 && this.type != 6)
			{
				int totalRows1 = this.cursor / this.columns;
				int totalRows2 = this.slotCount / this.columns + ((this.slotCount % this.columns == 0) ? 0 : 1);
				int slideColum = startX + (29 * this.columns);
				int maxHeight = 118 * this.rows / 4 - 3;
				if (GameScreen2.currentState() == 59 || GameScreen2.currentState() == 51)
				{
					slideColum = startX + (29 * this.columns) - 65;
				}
				MenuRenderer.drawScrollBar(g, slideColum, this.originY, 11, maxHeight, totalRows1, this.rows, totalRows2);
			}
			// Clip goes back to the full 640x360 screen because the grid clip would cut later
			// drawing.
			g.setClip(0, 0, 640, 360);
		}
	}

	/**
	 * Draws three slot boxes at x 180, 225 and 270 on row y, with their numbers selectValue to
	 * selectValue+2.
	 */
	private static void drawSlotRow(Graphics g, int x, int y, int height, int selectValue)
	{
		MenuRenderer.drawSlot(g, 180, y);
		MenuRenderer.drawSlot(g, 225, y);
		MenuRenderer.drawSlot(g, 270, y);
		g.drawRect(175, y - 5, 135, 40);
		g.setColor(16777215);
		TextRenderer.drawString(g, selectValue + "", 191, y + 7);
		TextRenderer.drawString(g, (selectValue + 1) + "", 236, y + 7);
		TextRenderer.drawString(g, (selectValue + 2) + "", 281, y + 7);
	}

	/**
	 * Draws four rows of hero stats starting at ItemEntry.statScroll: indices below 16 show two
	 * stats per row, 16-18 one per row. Values 12-15 are hundredths shown as a percentage (1234
	 * becomes 12.34%), index 0 goes through formatValue and index 4 shows no value.
	 */
	public static void paintStats(Graphics g)
	{
		TextRenderer.setStyle(g, 0, -13870883, -1);
		MenuRenderer.drawTable(g, 291, 124, 290, 150, 4, new int[]{1, 1});
		int idx = ItemEntry.statScroll;
		for (int i = 0; i < 4; i++)
		{
			TextRenderer.setStyle(g, 16179625, -13032703, -1);
			if (idx < 16)
			{
				String txt = ItemEntry.statNames[idx];
				// Stats 6-11 gain the text 1117 suffix when their bit, counted from stat 6, is set
				// in boostMask.
				if (idx >= 6 && idx <= 11 && ((1 << idx - 6) & ItemEntry.boostMask) > 0)
				{
					txt = new StringBuffer().append(txt).append(GameScreen2.getText(1117)).toString();
				}
				TextRenderer.drawString(g, txt, 296, 135 + (i * 37));
				if (idx == 0)
				{
					TextRenderer.drawString(g, ItemEntry.formatValue((int)ItemEntry.statValues[idx]), 431, 135 + (i * 37), 8);
				}
				else if (idx == 4)
				{}
				else if (idx >= 12 && idx < 16)
				{
					int zs = (int)ItemEntry.statValues[idx] / 100;
					int gs = (int)ItemEntry.statValues[idx] % 100;
					TextRenderer.drawString(g, new StringBuffer().append("").append(zs).append(".").append(gs).append("%").toString(), 431, 135 + (i * 37), 8);
				}
				else
				{
					TextRenderer.drawString(g, new StringBuffer().append("").append(ItemEntry.statValues[idx]).toString(), 431, 135 + (i * 37), 8);
				}


				txt = ItemEntry.statNames[idx + 1];
				if (idx + 1 >= 6 && idx + 1 <= 11 && ((1 << idx - 5) & ItemEntry.boostMask) > 0)
				{
					txt = new StringBuffer().append(txt).append(GameScreen2.getText(1117)).toString();
				}
				TextRenderer.drawString(g, txt, 441, 135 + (i * 37));
				// The right-hand entry for stat 3 is drawn out of 200.
				if (idx + 1 == 3)
				{
					TextRenderer.drawString(g, new StringBuffer().append("").append(ItemEntry.statValues[idx + 1]).append("/200").toString(), 576, 135 + (i * 37), 8);
				}
				else if (idx + 1 >= 12 && idx + 1 <= 16)
				{
					int zs = (int)ItemEntry.statValues[idx + 1] / 100;
					int gs = (int)ItemEntry.statValues[idx + 1] % 100;
					TextRenderer.drawString(g, new StringBuffer().append("").append(zs).append(".").append(gs).append("%").toString(), 576, 135 + (i * 37), 8);
				}
				else
				{
					TextRenderer.drawString(g, new StringBuffer().append("").append(ItemEntry.statValues[idx + 1]).toString(), 576, 135 + (i * 37), 8);
				}
				idx += 2;
			}
			else
			{
				if (idx >= 16 && idx < 19)
				{
					// Stat 18 shows value 19 over value 18.
					if (idx == 18)
					{
						TextRenderer.drawString(g, ItemEntry.statNames[idx], 296, 135 + (i * 37));
						TextRenderer.drawString(g, new StringBuffer().append("").append(ItemEntry.statValues[idx + 1]).append("/").append(ItemEntry.statValues[idx]).toString(), 576, 135 + (i * 37), 8);
					}
					else
					{
						TextRenderer.drawString(g, ItemEntry.statNames[idx], 296, 135 + (i * 37));
						TextRenderer.drawString(g, new StringBuffer().append("").append(ItemEntry.statValues[idx]).toString(), 576, 135 + (i * 37), 8);
					}
					idx++;
				}
			}
		}
		MenuRenderer.drawScrollBar(g, 586, 124, 12, 150, ItemEntry.statScroll / 2, 4, 8, ItemEntry.locked);
		GameScreen2.cancelButton.reset();
		// Arrows are chosen from where the loop ended: an up arrow after more than 8 entries, a
		// down arrow unless entry 19 was reached.
		if (idx > 8)
		{
			GameScreen2.cancelButton.drawWithFlags(g, 430, 119, 2);
		}
		if (idx != 19)
		{
			GameScreen2.cancelButton.drawWithFlags(g, 430, 279, 0);
		}
	}

	/**
	 * Returns 0 to keep focus and 2 to leave the grid; bag grids pass navigate's 1, 3 and 4
	 * through. Confirm input on an item with an available count opens the detail dialog on the
	 * tray or sends an item-select request otherwise.
	 */
	public final int handleInput(boolean isLeftClick)
	{
		int dir;
		int nextCursor;
		if (GameScreen2.isKeyPressed(196608) || GameScreen2.isConfirmTapped() || GameScreen2.selectConfirmed)
		{
			if (selectedGoods != null)
			{
				if (selectedGoods.count <= 0)
				{
					return 0;
				}
				if (showRemaining && selectedGoods.count - selectedGoods.reserved <= 0)
				{
					return 0;
				}
				if (selectedGoods.kind == 3)
				{
					openDialog(false, true, 10);
				}
				else
				{
					GameScreen2.activeConnection.sendItemSelect(itemMode, GameScreen2.activePanel2.gridKind, GameScreen2.comboCount, selectedGoods.slot, selectedGoods.id);
				}
				GameScreen2.repaintCount = 3;
			}
			else
			{
				if (GameScreen2.activePanel2.gridKind == 1)
				{
					// Empty extra equipment slots 24 and 25 explain themselves with a toast.
					if (this.cursor == 24)
					{
						GameScreen2.showToast(GameScreen2.getText(1118));
					}
					else if (this.cursor == 25)
					{
						GameScreen2.showToast(GameScreen2.getText(1119));
					}
				}
			}
			return 0;
		}
		if (this.gridKind == 1)
		{
			// Without an alt panel, taps on the arrow and scroll-bar areas leave the grid.
			if (GameScreen2.altPanel == null)
			{
				if (GameScreen2.isTapped(457, 95, 28, 28) || GameScreen2.isTapped(457, 245, 28, 28))
				{
					return 2;
				}
				if (GameScreen2.isTapped(580, 105, 25, 150))
				{
					return 2;
				}
			}
			if ((dir = readDirection()) == -1)
			{
				return 0;
			}
			// subMode 1 moves targets 0-23 onto the second page by adding 12, and subMode 2 adds
			// 25 to targets 1-11, so target 1 becomes cell 26.
			nextCursor = navTable[this.cursor][dir];
			if (subMode == 1 && nextCursor < 24 && nextCursor >= 0)
			{
				nextCursor += 12;
			}
			if (subMode == 2 && nextCursor < 12 && nextCursor > 0)
			{
				nextCursor += 25;
			}
			if (nextCursor == -1)
			{
				return 2;
			}
			this.cursor = nextCursor;
			refreshTip();
		}
		else
		{
			if (this.gridKind == 2)
			{
				// Compose navigation tries menuLinks candidates in order and skips disabled slots.
				GameScreen2.updateInput();
				if ((dir = readDirection()) != -1)
				{
					int[] paths = menuLinks[this.cursor][dir];
					for (int i = 0; i < paths.length; i++)
					{
						if (paths[i] == -1)
						{
							return 2;
						}
						if (isSlotEnabled(paths[i]))
						{
							this.cursor = paths[i];
							refreshTip();
							return 0;
						}
					}
				}
			}
			else
			{
				if (this.gridKind != 3)
				{

					if (this.gridKind == 4)
					{
						return 0;
					}
					else
					{
						if (this.gridKind == 0)
						{
							return navigate();
						}
					}
					return 0;
				}
				else
				{
					if (GameScreen2.altPanel == null)
					{
						if (GameScreen2.isTapped(422, 96, 28, 28) || GameScreen2.isTapped(422, 274, 28, 28))
						{
							return 2;
						}
						if (GameScreen2.isTapped(580, 115, 25, 170))
						{
							return 2;
						}
					}
					if (this.cursor <= 0)
					{
						this.cursor = 0;
					}
					if ((dir = readDirection()) == -1)
					{
						return 0;
					}
					// Leaving the tray also resets its cursor to the first slot.
					if ((nextCursor = navTableB[this.cursor][dir]) == -1)
					{
						this.cursor = 0;
						return 2;
					}
					this.cursor = nextCursor;
					refreshTip();
				}
			}
		}
		return 0;
	}

	/**
	 * Clamps the cursor to the last slot, then scrolls down one row when it sits below the window
	 * and rows remain: with 8 columns, 5 rows and scrollRow 0, cursor 40 is in row 5, so scrollRow
	 * becomes 1.
	 */
	private void ensureCursorVisible()
	{
		if (this.cursor >= this.slotCount)
		{
			this.cursor = this.slotCount - 1;
			if (this.cursor < 0)
			{
				this.cursor = 0;
				this.scrollRow = 0;
			}
		}
		int total = 0;
		int status = 0;

		total = this.cursor / this.columns;
		status = this.slotCount / this.columns + ((this.slotCount % this.columns == 0)?0:1);

		if (total >= this.scrollRow + this.rows && total < status)
		{
			GameScreen2.repaintCount = 3;
			this.scrollRow++;
		}
		refreshTip();
	}

	/**
	 * Moves the bag cursor one cell per key, using the same key masks readDirection maps to left,
	 * right, up and down. Returns 1 when leaving from slot 0 or the top row, 2 when pressing down
	 * on the last slot, 3 at a row's left edge in drawMode 5 and 4 at a row's right edge in
	 * drawMode 6.
	 */
	public final int navigate()
	{
		// Drag area extends 30 px beyond the grid on each side and 15 px above and below.
		if (GameScreen2.currentState() == 51 || GameScreen2.currentState() == 59)
		{
			GameScreen2.updateSliderDrag(this.originX - 30, this.originY - 15, 29 * this.columns + 60, 29 * this.rows + 30, 10, true);
		}
		else
		{
			GameScreen2.updateSliderDrag(this.originX + 65 - 30, this.originY - 15, 29 * this.columns + 60, 29 * this.rows + 30, 10, true);
		}
		if (GameScreen2.isKeyPressed(4112))
		{
			if (this.cursor == 0)
			{
				return 1;
			}
			if (this.type == 5)
			{
				if (this.cursor % this.columns == 0)
				{
					return 3;
				}
			}
			// Moving left off a row wraps to the end of the previous row and scrolls up when that
			// row is above the window.
			this.cursor--;
			if (this.cursor < this.scrollRow * this.columns)
			{
				if (this.scrollRow > 0)
				{
					this.scrollRow--;
				}
			}
			if (this.cursor < 0)
			{
				this.cursor = 0;
				this.scrollRow = 0;
			}
			refreshTip();
		}
		else if (GameScreen2.isKeyPressed(8256))
		{
			if (this.type == 6)
			{
				if (this.cursor % this.columns == this.columns - 1)
				{
					return 4;
				}
			}
			this.cursor++;
			ensureCursorVisible();
		}
		else if (GameScreen2.isKeyPressed(16388))
		{
			if (this.cursor < this.columns)
			{
				return 1;
			}
			this.cursor -= this.columns;
			if (this.cursor < 0)
			{
				this.cursor = 0;
				this.scrollRow = 0;
			}
			int total = 0;

			total = this.cursor / this.columns;

			if (total < this.scrollRow)
			{
				GameScreen2.repaintCount = 3;
				this.scrollRow--;
				if(this.scrollRow < 0)
				{
					this.scrollRow=0;
				}
			}
			refreshTip();
			GameScreen2.repaintCount = 3;
		}
		else if (GameScreen2.isKeyPressed(33024))
		{
			if (this.cursor == this.slotCount - 1)
			{
				return 2;
			}
			// Down may overshoot; ensureCursorVisible clamps it, so with 20 slots in 8 columns
			// cursor 15 goes to 23 and ends on 19.
			this.cursor += this.columns;
			ensureCursorVisible();
			GameScreen2.repaintCount = 3;
		}
		return 0;
	}

	// 0:上 1:下 2:左 3:右 -1:无
	private static int readDirection()
	{
		// Vertical keys are read first, so a horizontal key pressed at the same time wins.
		int dir = -1;
		if (GameScreen2.isKeyPressed(16388))
		{
			dir = 0;
		}
		else if (GameScreen2.isKeyPressed(33024))
		{
			dir = 1;
		}
		if (GameScreen2.isKeyPressed(4112))
		{
			dir = 2;
		}
		else if (GameScreen2.isKeyPressed(8256))
		{
			dir = 3;
		}
		return dir;
	}

	/**
	 * Does nothing when the cursor is on an empty cell; otherwise installs the given menu and
	 * opens it unless it is null.
	 */
	public final void setActions(int[] options)
	{
		if(getMapped(cursor)==null)
		{
			return;
		}
		actionOptions = null;
		actionOptions = options;
		actionIndex = 0;
		if (actionOptions != null)
		{
			GameScreen2.countU = 1;
		}
	}

	/**
	 * Opens only on an item or on one of the nine subMode 2 cells 26-34. comboCount picks the
	 * family of actionCodes rows; the result is true even when no row applies and actionOptions
	 * stays null.
	 */
	public final boolean openMenu()
	{
		if (this.gridKind == 1 && this.cursor > 25 && this.cursor < 35 || getMapped(cursor) != null)
		{
			actionOptions = null;
			switch (GameScreen2.comboCount) {
				case 0 :
					if (this.gridKind == 1)
					{
						actionOptions = actionCodes[3];
					}
					else
					{
						if (this.gridKind == 0)
						{
							if (GameScreen2.countU == 5)
							{
								actionOptions = actionCodes[18];
							}
							else
							{
								// Bag items in combo mode 0 pick a row by kind, then by usability
								// and flag 33554432.
								if (selectedGoods.kind == 1)
								{
									actionOptions = actionCodes[6];
								}
								else if(selectedGoods.kind == 4)
								{
									actionOptions = actionCodes[30];
								}
								else
								{
									if (selectedGoods.isUsable((short)1))
									{
										if (selectedGoods.hasFlag(33554432))
										{
											actionOptions = actionCodes[24];
										}
										else
										{
											actionOptions = actionCodes[8];
										}
									}
									else
									{
										actionOptions = actionCodes[7];
									}
								}
							}
							break;
						}
					}
					break;
				case 1 :
					if (this.gridKind == 1)
					{
						actionOptions = actionCodes[0];
					}
					break;
				case 2 :
					if (this.type == 0)
					{
						if(tabKind == 0)
						{
							actionOptions = actionCodes[0];
						}
						else
						{
							if(confirmed == true)
							{
								actionOptions = actionCodes[1];
							}
							else
							{
								actionOptions = actionCodes[0];
							}
						}
					}
					else
					{
						if(tabKind == 0)
						{
							actionOptions = actionCodes[17];
						}
						else
						{
							actionOptions = actionCodes[2];
						}
					}
					break;
				case 3 :
					// In combo mode 3 with isReturn set, the empty rows 27 and 28 are chosen, so
					// the menu opens with no entries.
					if(isReturn)
					{
						if(GameScreen2.activePanel2 == GameScreen2.altPanel)
						{
							actionOptions = actionCodes[27];
						}
						else
						{
							actionOptions = actionCodes[28];
						}
						break;
					}
					
					if (GameScreen2.activePanel2 == GameScreen2.imageA)
					{
						if (selectedGoods.hasFlag(33554432))
						{
							actionOptions = actionCodes[25];
						}
						else if(selectedGoods.kind == 4)
						{
							actionOptions = actionCodes[31];
						}
						else
						{
							actionOptions = actionCodes[15];
						}
					}
					else
					{
						// itemMode 9 and itemModes 7 or 8 look up the item by the raw cursor, not
						// through getMapped.
						if(itemMode == 9)
						{
							if(getItem(cursor).isMarked())
							{
								actionOptions = actionCodes[22];
							}else if (selectedGoods.hasFlag(33554432))
							{
								actionOptions = actionCodes[26];
							}
							else
							{
								actionOptions = actionCodes[16];
							}
						}
						else if(itemMode == 8 || itemMode == 7)
						{
							if(getItem(cursor).isMarked())
							{
								actionOptions = actionCodes[23];
							}else if (selectedGoods.hasFlag(33554432))
							{
								actionOptions = actionCodes[26];
							}
							else
							{
								actionOptions = actionCodes[16];
							}
						}
						else
						{
							if (selectedGoods.hasFlag(33554432))
							{
								actionOptions = actionCodes[26];
							}
							else
							{
								actionOptions = actionCodes[16];
							}
						}
					}
					break;
				case 4 :
					// Combo mode 4 accepts only kind 1 items; others get a message and the menu
					// stays closed.
					if (selectedGoods.kind == 1)
					{
						actionOptions = actionCodes[9];
					}
					else
					{
						showMessage(GameScreen2.getPromptText(218), 0, -1);
						return false;
					}
					break;
				case 5 :
					if (menuIndex == 0)
					{
						if (this.type == 5)
						{
							actionOptions = actionCodes[11];
						}
						else
						{
							actionOptions = actionCodes[10];
						}
					}
					else
					{
						actionOptions = actionCodes[0];
					}
					break;
				case 6 :
					if (GameScreen2.activePanel2 == GameScreen2.imageA)
					{
						actionOptions = actionCodes[12];
					}
					else
					{
						actionOptions = actionCodes[13];
					}
					break;
				case 7 :
					if (this.gridKind == 3)
					{
						actionOptions = actionCodes[0];
					}
					break;
				case 8 :
					if (this.gridKind == 3)
					{	
						actionOptions = actionCodes[3];
					}		
					else if (this.gridKind == 0)
					{
						if (selectedGoods.kind == 1)
						{
							actionOptions = actionCodes[6];
						}
						else
						{
							if (selectedGoods.isUsable((short)1))
							{
								actionOptions = actionCodes[8];
							}
							else
							{
								actionOptions = actionCodes[7];
							}
						}
					}
					break;
				case 9 :
					if(GameScreen2.activePanel2 == GameScreen2.imageA)
					{
						actionOptions = actionCodes[19];
					}
					break;
					
				default :
					break;
			}
			actionIndex = 0;
			if (actionOptions != null)
			{
				GameScreen2.countU = 1;
			}
			return true;
		}
		return false;
	}

	/**
	 * With allocate false, returns the existing shared grid, which may be null. With allocate
	 * true, creates it on first use or clears it and sets the new slot count. Types 0-4 map to
	 * imageA, currentPlayer, footerPanel, hudA and filterPanel.
	 */
	public static ItemGrid getGrid(byte type, boolean allocate, int slotCount)
	{
		if (type == 0)
		{
			if (!allocate)
			{
				return GameScreen2.imageA;
			}
			if (GameScreen2.imageA == null)
			{
				GameScreen2.imageA = new ItemGrid(0, slotCount, 0);
				GameScreen2.imageA.setLayout(5, 8, 294, 127);
			}
			else
			{
				GameScreen2.imageA.clearAll();
				GameScreen2.imageA.slotCount = slotCount;
			}
			return GameScreen2.imageA;
		}
		else
		{
			if (type == 1)
			{
				if (!allocate)
				{
					return GameScreen2.currentPlayer;
				}
				if (GameScreen2.currentPlayer == null)
				{
					// The equipment grid always has 26 slots and no bag layout, only hit rects.
					GameScreen2.currentPlayer = new ItemGrid(1, 26, 0);
					GameScreen2.currentPlayer.buildHitRects();
				}
				else
				{
					GameScreen2.currentPlayer.clearAll();
				}
				return GameScreen2.currentPlayer;
			}
			else
			{
				if (type == 2)
				{
					if (!allocate)
					{
						return GameScreen2.footerPanel;
					}
					if (GameScreen2.footerPanel == null)
					{
						GameScreen2.footerPanel = new ItemGrid(0, slotCount, 7);
						GameScreen2.footerPanel.setLayout(4, 8, 294, 50);
					}
					else
					{
						GameScreen2.footerPanel.clearAll();
						GameScreen2.footerPanel.slotCount = slotCount;
					}

					return GameScreen2.footerPanel;
				}
				else
				{
					if (type == 3)
					{
						if (!allocate)
						{
							return GameScreen2.hudA;
						}
						if (GameScreen2.hudA == null)
						{
							GameScreen2.hudA = new ItemGrid(3, 3, 0);
						}
						else
						{
							GameScreen2.hudA.clearAll();
						}
					}
					else
					{
						if (type == 4)
						{
							if (!allocate)
							{
								return GameScreen2.filterPanel;
							}
							if (GameScreen2.filterPanel == null)
							{
								GameScreen2.filterPanel = new ItemGrid(0, slotCount, 0);
								GameScreen2.filterPanel.setLayout(5, 8, 294, 127);
							}
							else
							{
								GameScreen2.filterPanel.clearAll();
								GameScreen2.filterPanel.slotCount = slotCount;
							}
							return GameScreen2.filterPanel;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Refreshes the active grid's tip and, in state 47, hides an open popup.
	 */
	public static void refreshActive()
	{
		GameScreen2.repaintCount = 3;
		if (GameScreen2.activePanel2 != null)
		{
			GameScreen2.activePanel2.refreshTip();
		}
		if (GameScreen2.isPopupShown() && GameScreen2.isState(47))
		{
			GameScreen2.hidePopup();
			GameScreen2.countU = 0;
		}
	}

	/**
	 * True when the active grid was built with drawMode 1 or 4; buildTip and paintAmountDialog
	 * then show buy prices.
	 */
	public static boolean isSellMode()
	{
		boolean result = false;
		if(GameScreen2.activePanel2 != null && (GameScreen2.activePanel2.type == 1 || GameScreen2.activePanel2.type ==4))
		{
			result = true ;
		}
		return result;
	}

	/**
	 * Non-equipment items (kind not 1) get a name line and a tip with stars, level and price, and
	 * return early. Equipment rebuilds the tip with hole glyphs, note, class and level, and
	 * appends stat differences against the equipped item to tipName.
	 */
	private static void buildTip()
	{
		if (selectedGoods == null)
		{
			return;
		}
		if (selectedGoods.kind != 1)
		{
			// Kind 0 items with flag 32 and one parameter show text 1120 followed by that
			// parameter.
			if (selectedGoods.kind == 0 && selectedGoods.hasFlag(32) && selectedGoods.params.length == 1)
			{
				tipName = new StringBuffer().append(GameScreen2.getText(1120)).append(selectedGoods.params[0]).toString();
			}
			else
			{
				tipName = selectedGoods.description;
			}
			if (selectedGoods.kind == 4 && selectedGoods.stars > 0)
			{
				tipText = new StringBuffer().append(tipText).append("+").append(selectedGoods.stars).toString();
			}

			// A level above the player's is wrapped in ^r tags.
			if (selectedGoods.level > 0)
			{
				String infoL = new StringBuffer().append(selectedGoods.level).append(GameScreen2.getText(370)).toString();
				if (selectedGoods.level > GameScreen2.player.level)
				{
					tipText = new StringBuffer().append(tipText).append(" ^r").append(infoL).append("^r").toString();
				}
				else
				{
					tipText = new StringBuffer().append(tipText).append(" ").append(infoL).toString();
				}
			}

			if (isSellMode())
			{
				// The shortfall test uses the balance for the current tabKind: coins for 0, gold
				// for 5 and 6, points for 2.
				if (tabKind == 0 && HeroUnit.coins < selectedGoods.price || tabKind == 5 && gold < selectedGoods.price || tabKind == 6 && gold < selectedGoods.price || tabKind == 2 && HeroUnit.points < selectedGoods.price)
				{
					tipText = new StringBuffer().append(tipText).append(GameScreen2.getText(1121)).append(selectedGoods.price).append("^r").toString();
				}
				else
				{
					tipText = new StringBuffer().append(tipText).append(GameScreen2.getText(1122)).append(selectedGoods.price).toString();
				}

				// A rate-converted price is appended only when it differs from the listed price.
				int r= applyRate(selectedGoods.price);
				if(r != selectedGoods.price)
				{
					tipText = new StringBuffer().append(tipText).append("(").append(currencyName).append(r ).append(")").toString();
					return;
				}
			}
			else
			{
				if (selectedGoods.sellPrice > 0)
				{
					tipText = new StringBuffer().append(tipText).append(GameScreen2.getText(1123)).append(selectedGoods.sellPrice).toString();
				}
			}
			return;
		}
		tipText = new StringBuffer().append(selectedGoods.getPrefix(true)).append("^").append(selectedGoods.colorIndex).append(selectedGoods.name).append("^").append(selectedGoods.colorIndex).toString();

		if(selectedGoods.stars>0){
			tipText=new StringBuffer().append(tipText).append("+").append(selectedGoods.stars).toString();
		}
		if(selectedGoods.holes !=null && selectedGoods.holes.length>0){
			String str=" [";
			for(int i=0;i<selectedGoods.holes.length;i++){
				// Each hole adds one glyph by state 0, 1 or 2; other states add nothing.
				switch(selectedGoods.holes[i]){
					case 0:
						str=new StringBuffer().append(str).append("〇").toString();
						break;
					case 1:
						str=new StringBuffer().append(str).append("※").toString();
						break;
					case 2:
						str=new StringBuffer().append(str).append("^r※^r").toString();
						break;
				}
			}
			tipText=new StringBuffer().append(tipText).append(str).append("] ").toString();
		}
		tipText=new StringBuffer().append(tipText).append(selectedGoods.note).toString();
		// Class name comes from text table 0 via Constants.levelIds at the item's quality.
		String charProfession=GameScreen2.getTableText(0,Constants.levelIds[selectedGoods.quality]);
		String charLevel=new StringBuffer().append(" ").append(selectedGoods.level).append(GameScreen2.getText(370)).toString();

		if(selectedGoods.isElemental() == false)
		{
			// Elemental items show no class; a class other than the player's, other than 3, is
			// wrapped in ^r tags.
			if (selectedGoods.quality != GameScreen2.player.heroClass && selectedGoods.quality != 3)
			{
				tipText = new StringBuffer().append(tipText).append(" ^r").append(charProfession).append("^r").toString();
			}
			else
			{
				tipText = new StringBuffer().append(tipText).append(" ").append(charProfession).toString();
			}
		}

		if (selectedGoods.level > GameScreen2.player.level && selectedGoods.isElemental() == false)
		{
			tipText = new StringBuffer().append(tipText).append("^r").append(charLevel).append("^r").toString();
		}
		else
		{
			tipText = new StringBuffer().append(tipText).append("").append(charLevel).toString();
		}

		Unit item2;
		if ((item2 = findComparable(selectedGoods)) != null)
		{
			// Appends non-zero differences for stats 0-13 against the comparable item.
			for (int i = 0; i < 14; i++)
			{
				tipName = new StringBuffer().append(tipName).append(diffText(item2,selectedGoods,i,true)).toString();
			}
		}
		if (isSellMode())
		{
			if (tabKind == 0 && HeroUnit.coins < selectedGoods.price || tabKind == 5 && gold < selectedGoods.price || tabKind == 6 && gold < selectedGoods.price|| tabKind == 2 && HeroUnit.points < selectedGoods.price)
			{
				tipText = new StringBuffer().append(tipText).append(GameScreen2.getText(1121)).append(selectedGoods.price).append("^r").toString();
			}
			else
			{
				tipText = new StringBuffer().append(tipText).append(GameScreen2.getText(1122)).append(selectedGoods.price).toString();
			}
		}
		else
		{
			if(selectedGoods.sellPrice> 0)
			{
				tipText = new StringBuffer().append(tipText).append(" ").append(Unit.currencyNames[selectedGoods.currency]).toString();
			}
		}
	}
	
	
	/**
	 * Returns an empty string when the stat is unchanged, otherwise a tagged label, the up or down
	 * character (upId or downId) and the absolute change. before 10 and after 14 give ^g, label,
	 * colon, the upId character, 4, ^g.
	 */
	static String diffText(Unit src,Unit dst,int idx,boolean showLabel)
	{
		int before = 0;
		int after = 0;
		String strDiff = "";
		if(src != null)
		{
			before = src.getStat(idx);
		}
		if(dst != null)
		{
			after = dst.getStat(idx);
		}
		int vdiff = after - before;
		int upId = 8593;
		int downId = 8595;
		int upId2;
		String keyDesc = "";
		if(vdiff == 0)
		{
			return "";
		}
		else
		{
			upId2 = vdiff > 0 ? upId : downId;
			if(showLabel)
			{
				keyDesc = new StringBuffer().append(Labels.statLabels[idx]).append(":").toString();
			}
			if(vdiff > 0)
			{
				strDiff = new StringBuffer().append("^g").append(keyDesc).append((char)upId2).append(Math.abs(vdiff)).append("^g").toString();
			}
			else
			{
				strDiff = new StringBuffer().append("^r").append(keyDesc).append((char)upId2).append(Math.abs(vdiff)).append("^r").toString();
			}
			return strDiff;
		}
	}

	/**
	 * Finds the equipped item a kind 1 item would be compared with. Elemental items compare only
	 * in combo mode 8 and not from hudA; others only in combo mode 0. kindId above 5 moves up one
	 * slot, as the existing note says.
	 */
	static Unit findComparable(Unit cur )
	{
		if(cur == null || (cur.kind) != 1)
		{
			return null;
		}
		if(selectedGoods.isElemental() && GameScreen2.comboCount !=8 || !selectedGoods.isElemental() && GameScreen2.comboCount !=0)
		{
			return null;
		}
		if(selectedGoods.isElemental() && GameScreen2.comboCount == 8 && GameScreen2.activePanel2 == GameScreen2.hudA)
		{
			return null;
		}
		// 装备位置 5 以后的槽位在身上格子中多占一格
		int curLv = cur.kindId;
		if( curLv > 5 )
		{
			curLv += 1;
		}
		ItemGrid panelTmp = GameScreen2.currentPlayer;
		if(cur.isElemental())
		{
			panelTmp = GameScreen2.hudA;
		}
		if(panelTmp == null)
		{
			return emptyItem;
		}
		// Slot 5 compares with slot 6 only when both 5 and 6 hold items.
		if(curLv == 5)
		{
			Unit last1 = panelTmp.getItem(5);
			Unit last2 = panelTmp.getItem(6);
			if(last1 != null && last2 != null)
			{
				return last2;
			}
			return emptyItem;
		}
		if(cur.isElemental())
		{
			// Elemental kinds 0, 1 and 2 cover slots {0,1}, {2,3} and {4}; the first item is
			// returned only when every slot in the group is filled, so kind 1 with slot 3 empty
			// gives emptyItem.
			int[][] acrossIndex = {{0,1} , {2,3} ,{4}};
			if(curLv >= 0 && curLv < 3)
			{
				Unit first = null;
				for(int i = 0;i < acrossIndex[curLv].length;i++)
				{
					Unit item;
					if((item = panelTmp.getItem(acrossIndex[curLv][i])) == null)
					{
						return emptyItem;
					}
					if(first == null)
					{
						first = item;
					}
				}
				return first;
			}
			return emptyItem;
		}
		Unit item;
		if((item = panelTmp.getItem(curLv)) == null)
		{
			return emptyItem;
		}
		return item;
	}

	/**
	 * Raises alert 1 on the first item at 10 percent durability or less and clears the alert
	 * otherwise: 9 of 100 gives 9 and raises it. Players below level 30 also get a popup.
	 */
	public final void checkDurability()
	{
		int slot = 0;
		Unit item;
		while (slot <= this.slotCount)
		{
			if ((item = this.getItem(slot)) != null && item.maxDurability > 1 && (item.durability * 100 / item.maxDurability) <= 10)
			{
				GameScreen2.setAlert(1);
				if (GameScreen2.player.level < 30)
				{
					PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPromptText(377));
				}
				return;
			}
			slot++;
		}
		GameScreen2.clearAlert(1);
		return;
	}

	/**
	 * The map is replaced before the null check, so with no filter every display index reads as
	 * empty. With items carrying the filter flags in slots 2 and 5, display 0 maps to slot 2 and
	 * display 1 to slot 5.
	 */
	public final void applyFilter()
	{
		indexMap = new Hashtable();
		Unit item;
		boolean match = false;
		int newIdx = 0;

		if (filter == null)
		{
			return;
		}
		int i = 0;
		while (i < this.slotCount)
		{
			if ((item = this.getItem(i)) != null)
			{
				match = false;
				int k = 0;
				while (k < filter.length)
				{
					if (match = item.hasFlag(filter[k]))
					{
						break;
					}
					k++;
				}
				if (match)
				{
					indexMap.put(new Integer(newIdx++), new Integer(i));
				}
			}
			i++;
		}
	}

	/**
	 * Each key row is a category and flag pair; an item matching several rows receives several
	 * display indices.
	 */
	public final void buildFilteredIndex(int[][] key)
	{
		boolean b2 = false;
		this.indexMap = new Hashtable();
		int newIdx = 0;

		Unit item;
		int i = 0;
		while (i < this.slotCount)
		{
			if ((item = this.getItem(i)) != null)
			{
				int j = 0;
				while (j < key.length)
				{
					if (b2 = item.isCategory(key[j][0]) && item.hasFlag(key[j][1]))
					{
						this.indexMap.put(new Integer(newIdx++), new Integer(i));
					}
					j++;
				}
			}
			i++;
		}
	}

	/**
	 * Prepares the detail dialog for selectedGoods without opening it, because countU is left
	 * alone.
	 */
	public static void openSimpleDialog(boolean mode, Unit item, Unit target)
	{
		openDialog(false, false, 10);
	}

	public static void openDialogWithFlag(boolean mode, Unit item, Unit target, boolean flag)
	{
		openDialog(mode, true, 10);
	}

	/**
	 * In buy mode the page count comes from Unit.infoText wrapped at 295 px; otherwise from the
	 * selected item's lines, and nothing happens without a selection.
	 */
	public static void openDialog(boolean mode, boolean show, int amount)
	{
		buyMode = mode;
		dialogScroll = 0;
		if (buyMode)
		{
			int[] info;
			pageMax = (info = TextLayout.wrap(Unit.infoText, 295))[0];
		}
		else
		{
			if (selectedGoods == null)
			{
				return;
			}
			pageMax = selectedGoods.lineCount();
		}
		pageSize = pageMax > 10 ? 10 : pageMax;
		if (show)
		{
			GameScreen2.countU = 2;
		}
		GameScreen2.repaintCount = 3;
	}

	/**
	 * Saves the caller's clip and restores it at the end. Height is 21 px per visible line plus
	 * one and 57 px: pageSize 10 gives 288, centred at y 36.
	 */
	public static void drawDialog(Graphics g, int x, int offsetX, int width, boolean small)
	{
		int defaultX = 167;
		int cardW = 305;
		int y = -1;
		int slotSize = 29;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int dialogH = 21 * (pageSize + 1) + 57;
		if (x == 0)
		{
			x = defaultX;
		}
		if (y == -1)
		{
			y = 360 - dialogH >> 1;
		}
		if (buyMode)
		{
			MenuRenderer.drawInfoPanel(g, x, y, cardW, dialogH, true, GameScreen2.getText(1137), true);
		}
		else
		{
			kindGen = selectedGoods.id;
			MenuRenderer.drawWindow(g, x, y, cardW, dialogH, true, "", true, null, (byte)1);
			selectedGoods.drawTitle(g, x + 152, y + 19 - 10, 1);
		}
		int slotX = x + 5;
		int slotY = y + 32 + 9;
		int uiOffset = 0;
		byte ql;
		// Items with flag 8192 and extra values show a row of gem sockets, which pushes the text
		// down by 38 px.
		if (selectedGoods != null && selectedGoods.hasFlag(8192) && !buyMode && (ql = selectedGoods.extraCount) > 0)
		{
			for (int m = 0; m < ql; m++)
			{
				if (selectedGoods.extraValues[m] > 0)
				{
					if (selectedGoods.hasFlag(131072) && selectedGoods.params.length >= 5)
					{
						Unit.drawGem(g, slotX + m * slotSize, slotY, selectedGoods.extraRanges[m], selectedGoods.extraDelays[m], 1, false, true, selectedGoods.params[4]);
					}
					else
					{
						Unit.drawGem(g, slotX + m * slotSize, slotY, selectedGoods.extraRanges[m], selectedGoods.extraDelays[m], 1, false, true, 0);
					}

					if (selectedGoods.extraKinds[m] < Unit.RARITY_COLORS.length)
					{
						g.setColor(Unit.RARITY_COLORS[selectedGoods.extraKinds[m]]);
						g.drawRect(slotX + m * slotSize - 1, slotY - 1, 27, 27);
					}
				}
				else
				{
					MenuRenderer.drawEmptySlot(g, (slotX + (m * slotSize)) - 2, slotY - 2, 29);
				}
			}
			uiOffset = 38;
		}
		int uiStartY = slotY + uiOffset;
		TextRenderer.setStyle(g, 16179625, 0, -1);
		int clipH2 = dialogH - (uiOffset + 9 + 32);
		g.setClip(x, uiStartY, 305, clipH2);
		int[] info = TextLayout.wrap(Unit.infoText, 290);
		// Text is drawn 19 px higher per scrolled line and clipped to the dialog body.
		TextLayout.draw(g, Unit.infoText, info, slotX, uiStartY + ((0 - dialogScroll) * 19), 0, 100, 4, false);
		g.setClip(0, 0, 640, 360);
		// Arrows appear only when the text overflows: up unless at the top, down unless at the
		// last page.
		if (pageSize < pageMax)
		{
			if (small)
			{
				GameScreen2.cancelButton.reset();
				if (dialogScroll != 0)
				{
					GameScreen2.cancelButton.drawWithFlags(g, offsetX + 320, y + 32, 2);
				}
				if (dialogScroll != pageMax - pageSize)
				{
					GameScreen2.cancelButton.drawWithFlags(g, offsetX + 320, y + dialogH, 0);
				}
			}
			else
			{
				int btnW = GameScreen2.currentFrame.getFrameWidth(33);
				int btnH = GameScreen2.currentFrame.getFrameHeight(33);
				if (dialogScroll != 0)
				{
					GameScreen2.buttonA.reset();
					GameScreen2.buttonA.drawWithFlags(g, 320 + (btnH >> 1) + offsetX, y - btnW, 4);
				}
				if (dialogScroll != pageMax - pageSize)
				{
					GameScreen2.buttonB.reset();
					GameScreen2.buttonB.drawWithFlags(g, 320 + (btnH >> 1) + offsetX, y + dialogH, 4);
				}
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Both the key mask checked first and the back input close the dialog; the back input also
	 * clears detailShown.
	 */
	public static void handleDialogInput()
	{
		if (GameScreen2.isKeyPressed(196608))
		{
			GameScreen2.countU = 0;
			kindGen = 0;
		}
		else if(GameScreen2.isKeyPressed(262144) || GameScreen2.isBackTapped())
		{
			GameScreen2.countU = 0;
			kindGen = 0;
			GameScreen2.detailShown = false;
		}
		scrollDialog(false);
	}
	/**
	 * States 51 and 59 use different tap zones in small mode; the full mode uses fixed zones. With
	 * pageMax 14 and pageSize 10, dialogScroll stops at 4.
	 */
	public static void scrollDialog(boolean small)
	{
		boolean quickUp = false;
		boolean quickDown = false;
		int x;
		int upY;
		int downY;

		if (GameScreen2.currentState() == 51)
		{
			x = 430;
			upY = 70;
			downY = 260;
		}
		else
		{
			x = 304;
			upY = 65;
			downY = 235;
		}
		if (small)
		{
			if (GameScreen2.isKeyPressed(2048) || GameScreen2.isTapped(x, upY, 60, 60))
			{
				quickUp = true;
			}
			if (GameScreen2.isKeyPressed(1024) || GameScreen2.isTapped(x, downY, 60, 60))
			{
				quickDown = true;
			}
		}
		else
		{
			if (GameScreen2.isKeyPressed(16388) || GameScreen2.isTapped(300, 70, 60, 60))
			{
				quickUp = true;
			}
			if (GameScreen2.isKeyPressed(33024) || GameScreen2.isTapped(300, 260, 60, 60))
			{
				quickDown = true;
			}
		}
		if (quickUp)
		{
			if (dialogScroll > 0)
			{
				dialogScroll--;
				if (dialogScroll < 0)
				{
					dialogScroll = 0;
				}
			}
		}
		else if (quickDown)
		{
			if (pageSize < pageMax)
			{
				dialogScroll++;
				if (dialogScroll + pageSize > pageMax)
				{
					dialogScroll = pageMax - pageSize;
				}
			}
		}
	}

	/**
	 * Fills parallel label ids (87 upward) and value strings for the stat box; detailed heroes get
	 * 36 entries and others 30 with ??? in private fields. Values shown over a maximum are capped
	 * at it.
	 */
	public static void loadStats(HeroUnit hero)
	{
		owner = hero;
		dialogRow = 0;
		int exp;
		int maxExp;
		String subSkill1;
		String subSkill2;
		if (hero.detailed)
		{
			dialogIds = new int[36];
			exp = HeroUnit.maxItemCap;
			maxExp = HeroUnit.maxItemRange;
			subSkill1 = new StringBuffer().append("").append(HeroUnit.exp).toString();
			subSkill2 = new StringBuffer().append("").append(HeroUnit.expToLevel).toString();
		}
		else
		{
			dialogIds = new int[30];
			exp = statX;
			maxExp = statY;
			subSkill1 = "???";
			subSkill2 = "???";
		}
		int shownExp = exp > hero.stats[4] ? hero.stats[4] : exp;
		int shownMax = maxExp > hero.stats[5] ? hero.stats[5] : maxExp;
		for (int i = 0; i < dialogIds.length; i++)
		{
			dialogIds[i] = i + 87;
		}
		dialogTexts = new String[dialogIds.length];
		int idx = 0;
		if (hero != null)
		{
			// Empty strings mark heading rows whose value sits in the next entry, which
			// paintStatsBox reads as a pair.
			dialogTexts[idx++] = "";
			dialogTexts[idx++] = new StringBuffer().append(shownExp).append("/").append(hero.stats[4]).toString();
			dialogTexts[idx++] = "";
			dialogTexts[idx++] = new StringBuffer().append(shownMax).append("/").append(hero.stats[5]).toString();
			dialogTexts[idx++] = "";
			dialogTexts[idx++] = new StringBuffer().append(hero.fame).append("").toString();
			dialogTexts[idx++] = "";
			dialogTexts[idx++] = new StringBuffer().append("").append(subSkill1).append("/").append(subSkill2).toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.level).append("").toString();

			switch(hero.heroClass)
			{
				case 0:
					dialogTexts[idx++] = GameScreen2.getTableText(0,140);
					break;
				case 1:
					dialogTexts[idx++] = GameScreen2.getTableText(0,141);
					break;
				case 2:
					dialogTexts[idx++] = GameScreen2.getTableText(0,142);
					break;

			}
			dialogTexts[idx++] = Labels.rankNames[hero.rank];
			if(hero.detailed){
				dialogTexts[idx++] = new StringBuffer().append(HeroUnit.honor).append("").toString();
				dialogTexts[idx++] = new StringBuffer().append(hero.pkValue).append("").toString();
				dialogTexts[idx++] = new StringBuffer().append(hero.kills).append("").toString();
				dialogTexts[idx++] = new StringBuffer().append(HeroUnit.coins).append("").toString();
				dialogTexts[idx++] = new StringBuffer().append(HeroUnit.contribution).append("").toString();
			}else{
				dialogTexts[idx++] = "???";
				dialogTexts[idx++] = "???";
				dialogTexts[idx++] = "???";
				dialogTexts[idx++] = "???";
				dialogTexts[idx++] = "???";
			}
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[0]).append("").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[2]).append("").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[1]).append("").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[3]).append("").toString();
			// Stats stored in hundredths are formatted as whole.fraction percentages: 1234 shows
			// as 12.34%.
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[7]/100).append(".").append(hero.stats[7]%100).append("%").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[9]/100).append(".").append(hero.stats[9]%100).append("%").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[10]/100).append(".").append(hero.stats[10]%100).append("%").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[11]/100).append(".").append(hero.stats[11]%100).append("%").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[13]/100).append(".").append(hero.stats[13]%100).append("%").toString();
			dialogTexts[idx++] = new StringBuffer().append(hero.stats[14]/100).append(".").append(hero.stats[14]%100).append("%").toString();
			dialogTexts[idx++] = "";
			dialogTexts[idx++] = new StringBuffer().append("").append("【").append(hero.guildName).append("】").append("^x").append(hero.guildTitle).append("^t").toString();
			if(hero.detailed){
				dialogTexts[idx++] = "";
				dialogTexts[idx++] = new StringBuffer().append("").append(HeroUnit.teamCount).append("/").append(HeroUnit.teamMax).toString();
				dialogTexts[idx++] = "";
				dialogTexts[idx++] = new StringBuffer().append("").append(HeroUnit.arenaRank).toString();
				dialogTexts[idx++] = "";
				dialogTexts[idx++] = new StringBuffer().append("").append(HeroUnit.arenaScore).toString();
				dialogTexts[idx++] = "";
				dialogTexts[idx] = new StringBuffer().append("").append(HeroUnit.arenaWins).append("/").append(HeroUnit.arenaLosses+HeroUnit.arenaDraws).toString();
			}

		}
	}
	/**
	 * Reads frame 66's rect each call, then draws four rows starting at entry dialogRow*2; label
	 * id 98 is skipped, 113 skips two entries and 101 takes its text from MenuRenderer.lastText.
	 */
	public static void paintStatsBox(Graphics graphics)
	{
		boxRect = new int[4];
		GameScreen2.currentFrame.getRect(66, 0, boxRect, 0);
		GameScreen2.currentFrame.drawFrame(graphics, 66, 65,0, 0);
		boxX = boxRect[0] + 65;
		boxY = boxRect[1];
		boxHalfWidth = (boxRect[2]>>1)-2;
		boxHeight = boxRect[3];
		MenuRenderer.drawTable(graphics, boxX, boxY, boxRect[2], boxHeight, 4, new int[]{1,1});
		int idx = (dialogRow<<1);
		for(int i=0;i<4;i++){
			if(idx < dialogTexts.length){
				if(dialogIds[idx] == 98) idx++;
				if(dialogIds[idx] == 113) idx+=2;
				String name = GameScreen2.getTableText(1,dialogIds[idx]);
				if(dialogIds[idx] == 101){
					name = MenuRenderer.lastText;
				}
				TextRenderer.setStyle(graphics, 16179625 , -13870883 ,-1);
				TextRenderer.drawString(graphics, name, boxX+2,boxY+i*33+4,20);
				String text = dialogTexts[idx];
				// 空文本表示标题行, 值在下一项
				if(dialogTexts[idx] == ""){
					if(idx+1 < dialogTexts.length)
						text = dialogTexts[idx+1];
					idx+=2;
				}else 
					idx++;
				TextRenderer.drawString(graphics, text, boxX+(boxHalfWidth<<1)-1 + 3,boxY+i*33+4,24);
				
			}
		}
		// 36 entries give (38/2)-4+1+0 = 16 rows; 30 entries give 13.
		int maxRow = (dialogTexts.length+2)/2-4+1 + dialogTexts.length%2 ;
		if(GameScreen2.activePanel2 == null)
		{
			MenuRenderer.drawScrollBar(graphics, boxX+boxRect[2]+4, boxY, 11, boxHeight, dialogRow, 4, maxRow);	
		}
		else
		{	
			MenuRenderer.drawScrollBar(graphics, boxX+boxRect[2]+4, boxY, 11, boxHeight, dialogRow, 4, maxRow,true);	
		}
		if(dialogRow > 0){
			GameScreen2.cancelButton.drawWithFlags(graphics, boxX+(boxRect[2]/2)-4, boxY, 2);
			
		}
		if(dialogRow != maxRow-1){
			GameScreen2.cancelButton.drawWithFlags(graphics, boxX+(boxRect[2]/2)-4, boxY+boxHeight+5, 0);
		}
	}
	/**
	 * Held keys repeat the scroll, clamped to 0..maxRow-1; it always returns false.
	 */
	public static boolean scrollStatsBox()
	{
		GameScreen2.updateInput();
		int maxRow = (dialogTexts.length+2)/2-4+1 + dialogTexts.length%2 ;
		boolean isUp = GameScreen2.isKeyPressed(16388) || GameScreen2.isKeyHeld(16388) || GameScreen2.isPressed(457,95,28,28);
		boolean isDown = GameScreen2.isKeyPressed(33024) || GameScreen2.isKeyHeld(33024) || GameScreen2.isPressed(457,245,28,28);
		GameScreen2.updateSliderDrag(Buttons.getX(5), Buttons.getY(5), Buttons.getWidth(5), Buttons.getHeight(5),10, false);
		if(isUp){
			dialogRow--;
			if(dialogRow < 0) dialogRow=0;
		}else if(isDown){
			dialogRow++;
			if(dialogRow > maxRow-1) dialogRow=maxRow-1;
		}
		return false;
	}
	/**
	 * Scrolls the panel stats in steps of two up to 12 while unlocked; returns true when up is
	 * pressed at the top, so the caller can move focus.
	 */
	public static boolean scrollPanelStats()
	{
		GameScreen2.updateInput();
		GameScreen2.updateSliderDrag(580, 115, 25, 170,20, true);
		if (!GameScreen2.isKeyPressed(16388) && !GameScreen2.isTapped(422, 96, 28, 28)) {
			if ((GameScreen2.isKeyPressed(33024) || GameScreen2.isTapped(422, 274, 28, 28)) && !ItemEntry.locked && ItemEntry.statScroll < 12) {
				ItemEntry.statScroll += 2;
			}
		} else if (!ItemEntry.locked) {
			if (ItemEntry.statScroll <= 0) {
				return true;
			}
			ItemEntry.statScroll -= 2;
		}
		return false;
	}
	/**
	 * With no popup, the bottom bar shows the label for the current deposit stage; otherwise frame
	 * 94 in palette 1.
	 */
	public static void paintDeposit(Graphics g){
		MenuRenderer.drawTitle(g,GameScreen2.windowTitle,235,69,15794032,0);
		MenuRenderer.drawTextShadowed(g,GameScreen2.getText(1176),235,191,15794032,0);
		MenuRenderer.drawNumberField(g, buyCount, 2, 155, 140, 170,true, false);
		MenuRenderer.drawNumberField(g, quantity, 2, 155, 266, 170,true, cancelled);
		GameScreen2.ownOfferGrid.paint(g);
		GameScreen2.partnerOfferGrid.paint(g);
		
		GameCanvas.setOverlayColor(Integer.MIN_VALUE);
		if(menuIndex==0 ||menuIndex==1){
			GameCanvas.drawOverlay(g, 154, 93, 202, 87);
		}
		TextRenderer.setStyle(g, -597591, -13032703, 4);
		if(GameScreen2.countU==0){
			GameScreen2.currentFrame.drawFrame(g, 90, 0, 0, 0);
			TextRenderer.drawString(g, menuLabels[menuIndex], 320, 360 - GameScreen2.currentFrame.getFrameHeight(90) + 10, 1);
			return;
		}
		GameScreen2.currentFrame.setPalette(1);
		GameScreen2.currentFrame.drawFrame(g, 94, 0, 0, 0);
		GameScreen2.currentFrame.setPalette(0);
	}
	/**
	 * Pointer input is checked first and can move focus to the alt, own-offer or partner grid or
	 * to the amount field. The back key or cancel tap instead asks to cancel with button 10.
	 */
	public static void handleDepositInput()
	{
		if (GameScreen2.altPanel!= null && GameScreen2.altPanel.handlePointer()) {
			GameScreen2.activePanel2 = GameScreen2.altPanel;
			cancelled = false;
		}
		if (GameScreen2.ownOfferGrid != null && !GameScreen2.selectConfirmed && GameScreen2.ownOfferGrid.handlePointer()) {
			GameScreen2.activePanel2 = GameScreen2.ownOfferGrid;
			cancelled = false;
		}
		if (!GameScreen2.selectConfirmed && GameScreen2.isTapped(173, 266, 180, 32)) {
			if(cancelled && menuIndex==0) 
			{
				InputForm.open((byte)22);
			} 
			else 
			{
				cancelled = true;
				GameScreen2.activePanel2 = null;
				GameScreen2.moveCursor(-100, -100);
			}
		}
		if(menuIndex !=0 && menuIndex !=1 && GameScreen2.partnerOfferGrid != null && !GameScreen2.selectConfirmed && GameScreen2.partnerOfferGrid.handlePointer()) {
			GameScreen2.activePanel2 = GameScreen2.partnerOfferGrid;
			cancelled = false;
		}
		if (!GameScreen2.isKeyPressed(262144) && !GameScreen2.isCancelTapped()) {
			if (GameScreen2.activePanel2 != null) {
				int i;
				// Return codes from handleInput move focus: 2 from the own offer goes to the
				// amount field, 3 or 1 moves to the partner grid at stage 2, and the partner
				// grid's 2 and 4 go to imageA and the own offer.
				if ((i = GameScreen2.activePanel2.handleInput(true)) > 0) {
					if (GameScreen2.activePanel2 == GameScreen2.ownOfferGrid) {
						if (i == 2) {
							cancelled = true;
							GameScreen2.activePanel2 = null;
							GameScreen2.moveCursor(-100, -100);
						}else if ((i == 3 || i == 1) && menuIndex == 2) {
							GameScreen2.activePanel2 = GameScreen2.partnerOfferGrid;
						}
					}else if (GameScreen2.activePanel2 == GameScreen2.partnerOfferGrid) {
						if (i == 2) {
							GameScreen2.activePanel2 = GameScreen2.imageA;
						}else if (i == 4) {
							GameScreen2.activePanel2 = GameScreen2.ownOfferGrid;
						}
					}else if (GameScreen2.activePanel2 == GameScreen2.imageA && i == 1) {
						cancelled = true;
						GameScreen2.activePanel2 = null;
						GameScreen2.moveCursor(-100, -100);
					}
					if (GameScreen2.activePanel2 != null) {
						GameScreen2.activePanel2.refreshTip();
					}
				}
			}else if (!GameScreen2.isKeyPressed(196608) && !GameScreen2.isConfirmTapped() || menuIndex != 0) {
				if (GameScreen2.isKeyPressed(16388)) {
					GameScreen2.activePanel2 = GameScreen2.ownOfferGrid;
					GameScreen2.activePanel2.refreshTip();
					cancelled = false;
				}else if (GameScreen2.isKeyPressed(33024)) {
					GameScreen2.activePanel2 = GameScreen2.imageA;
					GameScreen2.activePanel2.refreshTip();
					cancelled = false;
				}
			} else {
				InputForm.open((byte)22);
			}
			if (GameScreen2.isKeyPressed(1)) {
				// At stage 0 this sends the deposit and advances to stage 1; at stage 2 it asks to
				// confirm with button 9.
				if (menuIndex == 0) {
					menuIndex = 1;
					GameScreen2.activeConnection.sendDeposit(quantity, GameScreen2.ownOfferGrid);
					return;
				}
				if (menuIndex != 1 && menuIndex == 2) {
					String msg = GameScreen2.getText(1179);
					int indexValue = 9;
					showMessage(msg, indexValue, -1);
				}
			}
			return;
		}
		String msg = GameScreen2.getText(1177);
		int indexValue = 10;
		showMessage(msg, indexValue, -1);
	}
	/**
	 * Both branches clear both offer grids and zero the two amounts.
	 */
	public static void clearDeposit(boolean low){
		if(GameScreen2.ownOfferGrid==null || GameScreen2.partnerOfferGrid==null) return;
		if(low==false){
			for(int i=0;i<GameScreen2.ownOfferGrid.slotCount;i++){
				GameScreen2.ownOfferGrid.getItem(i);
			}
			GameScreen2.ownOfferGrid.clearAll();
			GameScreen2.partnerOfferGrid.clearAll();
			quantity=0;
			buyCount=0;
			return;
		}
		
		GameScreen2.ownOfferGrid.clearAll();
		GameScreen2.partnerOfferGrid.clearAll();
		quantity=0;
		buyCount=0;
	}
	
	/**
	 * Only acts in state 47 with combo mode 5.
	 */
	public static void cancelDeposit(){
		if(GameScreen2.isState(47) && GameScreen2.comboCount == 5 ){
			GameScreen2.activeConnection.cancelDeposit(GameScreen2.player.id);
			GameScreen2.closeDialog();
		}
	}
    
    public static void paintPriceField(Graphics g) {
		MenuRenderer.drawNumberField(g, priceLabel, 2, 260, 125, 200,true, cancelled);
    }

	/**
	 * Stall variant of deposit input: pointer input focuses the alt or active grid or the price
	 * field, and the back key leaves the screen.
	 */
	public static void handleStallInput(){
		if(GameScreen2.altPanel!= null && GameScreen2.altPanel.handlePointer()){
			GameScreen2.activePanel2 = GameScreen2.altPanel;
			cancelled = false;
		}else if(GameScreen2.activePanel != null && !GameScreen2.selectConfirmed && GameScreen2.activePanel.handlePointer()){
			GameScreen2.activePanel2 = GameScreen2.activePanel;
			cancelled=false;
		}else if(!GameScreen2.selectConfirmed && GameScreen2.isTapped(260, 125, 200, 26)){
			if(cancelled){
				actionIndex = 0;
				actionOptions = actionCodes[14];
				GameScreen2.countU = 1;
			}else{
				cancelled = true;
				GameScreen2.activePanel2 = null;
				GameScreen2.moveCursor(-100,-100);
			}
		}
		if(GameScreen2.isKeyPressed(262144)){
			GameScreen2.exitScreen();
		}else{
			if(GameScreen2.activePanel2 != null){
				int value = GameScreen2.activePanel2.handleInput(true);
				if(value>0){
					if(GameScreen2.activePanel2 == GameScreen2.footerPanel){
						if(value==2){
							cancelled=true;
							GameScreen2.activePanel2 =null;
							GameScreen2.moveCursor(-100,-100);
						}
					}else if(GameScreen2.activePanel2==GameScreen2.imageA && value==1){
						cancelled=true;
						GameScreen2.activePanel2 =null;
						GameScreen2.moveCursor(-100,-100);
					}
					
					if(GameScreen2.activePanel2!=null){
						GameScreen2.activePanel2.refreshTip();
					}
					
				}
			}else if(GameScreen2.isKeyPressed(196608) ){
				actionIndex = 0;
				actionOptions = actionCodes[14];
				GameScreen2.countU = 1;
			}else if(GameScreen2.isKeyPressed(16388) ){
				GameScreen2.activePanel2 = GameScreen2.footerPanel;
				GameScreen2.activePanel2.refreshTip();
				cancelled = false;
			}else if(GameScreen2.isKeyPressed(33024)){
				GameScreen2.activePanel2 = GameScreen2.imageA;
				GameScreen2.activePanel2.refreshTip();
				cancelled = false;
			}
		}
	}
	/**
	 * Maps equipment index to grid slot, skipping slot 6: indices 6-9 read slots 7-10. Index 5
	 * returns null when slot 5 is filled but 6 is empty.
	 */
	public static Unit getEquipSlot(ItemGrid grid, int index) {
		switch(index){
			case 0:
				return grid.getItem(0);
			case 1:
				return grid.getItem(1);
			case 2:
				return grid.getItem(2);
			case 3:
				return grid.getItem(3);
			case 4:
				return grid.getItem(4);
			case 5:
				if(grid.getItem(5)!=null && grid.getItem(6)==null){
					return null;
				}
				return grid.getItem(5);
			case 6:
				return grid.getItem(7);
			case 7:
				return grid.getItem(8);
			case 8:
				return grid.getItem(9);
			case 9:
				return grid.getItem(10);
		}
		return null;
	}

	/**
	 * Draws the current tab centred with its left and right neighbours, wrapping at both ends.
	 */
	public static void paintTabs(Graphics g){
		GameScreen2.currentFrame.drawFrame(g, 53, 65, 55, 0);
		TextRenderer.setStyle(g,-9080, -13032703, 4);
		TextRenderer.drawString(g,tabLabels[tabIndex], 382, 63,1);
		TextRenderer.setStyle(GameScreen2.screenGraphics,6902561, -13032703, -1);
		int left =tabIndex-1;
		if(left <0)
		{
			left = tabCount-1;
		}
		TextRenderer.drawString(g,tabLabels[left], 285, 63,1);
		int right =tabIndex+1;
		if(right >=tabCount)
		{
			right =0;
		}
		TextRenderer.drawString(g,tabLabels[right], 479,63,1);
	}
	/**
	 * Tab keys, or the side keys when no grid has focus, or taps on the side labels step and wrap
	 * the tab; a server request is sent only in combo mode 2.
	 */
	public static void handleTabs(){
		if(GameScreen2.isKeyPressed(2048) || (GameScreen2.isKeyPressed(4096)&& GameScreen2.activePanel2==null ) || GameScreen2.isTapped(205,45,130,40)){
			tabIndex--;
			if(tabIndex <0)
			{
				tabIndex = tabCount-1;
			}
			requestTab();
			GameScreen2.repaintCount = 3;
		}
		if(GameScreen2.isKeyPressed(1024)|| (GameScreen2.isKeyPressed(8192)&&GameScreen2.activePanel2==null)|| GameScreen2.isTapped(425,45,130,40)){
			tabIndex++;
			if(tabIndex >= tabCount)
			{
				tabIndex = 0;
			}
			requestTab();
			GameScreen2.repaintCount = 3;
		}
	}
	private static void requestTab(){
		if(GameScreen2.comboCount==2){
			GameScreen2.activeConnection.requestTab(selectedId, tabIds[tabIndex], false, tabKind == 9);
		}
	}
	// 按比例折算价格, 不足 1 时向上取整, 最少为 1
	private static int applyRate(int price){
		int r=(price*rate)%100 > 0 ? 1 : 0;
		r+=(price*rate)/100;
		return r > 0 ? r : 1;
	}
	/**
	 * Opens the stepper form of the amount dialog starting at index with upper bound max; the
	 * digit argument is not stored.
	 */
	private static void openAmountDialog(final String msg, final int buttonCount, int index, final int max,final boolean digit,final boolean popup){
		dialogActive = false;
		dialogMsg = msg;
		amount = index;
		dialogMax = max;
		digitFlag = popup;
        actionIndex=0;
		dialogButton = buttonCount;
		GameScreen2.countU = 3;
	}
	public static void paintAmountDialog(Graphics g){
		if(dialogActive){
			MenuRenderer.drawWindow(g, 220, 80, 200, 200,true, dialogMsg, true);
			String num="";
			// Digits are 12 px apart and centred on the 640 px screen.
			int numX = 640 - digitCount*12 >> 1;
			int i = 0;
			while(i<digitCount){
				TextRenderer.setStyle(g, 16179625 , 0 ,-1);
				num = new StringBuffer().append("").append(digits[i]).toString();
				TextRenderer.drawString(g, num, numX+i*12, 180);
				i++;
			}
			
			GameScreen2.cancelButton.reset();
			GameScreen2.cancelButton.drawWithFlags(g, numX+actionIndex*12, 194, 0);
			GameScreen2.cancelButton.drawWithFlags(g, numX+actionIndex*12, 174, 2);
			return;
		}
		String price="";
		if(selectedGoods!=null){
			if(digitFlag){
				// Buy prices multiply by amount, and the converted price is added when the rate
				// changes it.
				int n = selectedGoods.price;
				price = new StringBuffer().append(GameScreen2.getText(1164)).append(n*amount).toString();
				int r;
				if(isSellMode() && (r = applyRate(n)) != selectedGoods.price){
					price = new StringBuffer().append(price).append("(").append(currencyName).append(r*amount).append(")").toString();
				}
			}else if(selectedGoods.sellPrice!=0){
				price = new StringBuffer().append(GameScreen2.getText(1164)).append((selectedGoods.sellPrice*amount)).toString();
			}
		}
		int titlenamew;
		// Dialog is at least 300 px wide: a 200 px price text gives 244, so 300 is used and the
		// icon box sits at 320-150+37 = 207.
		int dialog_W = Math.max(titlenamew = TextRenderer.stringWidth(price)+25+19, 300);
		int titlebtnx = 320 - (dialog_W >> 1) + (dialog_W >> 3);
		MenuRenderer.drawChoiceDialogNumbers(g,"", GameScreen2.buttonCounts,actionIndex, dialog_W, true,dialogMsg, true);	
		String title=selectedGoods.name;
		TextRenderer.setStyle(g,16179625, -16777216 , -1);
		TextRenderer.drawString(g,title, (titlebtnx+29),130);
		
		g.setColor(14595437);
		g.fillRect(335,178, 30, 20);
		
		g.setColor(0);
		g.drawRect(335,178, 30, 20);
		
		TextRenderer.drawString(g,new StringBuffer().append(amount).append("").toString(), 340, 180);
		
		TextRenderer.setStyle(g,16179625, -16777216 , -1);
		TextRenderer.drawString(g,GameScreen2.getTableText(0,63),252,180);
		g.setColor(16179625);
		g.drawRect(titlebtnx, 138, 27, 27);
		TextRenderer.setStyle(g,16179625, -16777216 , -1);
		if(selectedGoods!=null){
			selectedGoods.draw(g, titlebtnx,141, false, false);
			TextRenderer.drawString(g,price, (titlebtnx+29),150);
		}
		
		GameScreen2.buttonSprite.reset();
		GameScreen2.buttonSprite.drawWithFlags(g, 310, 180, 0);
		GameScreen2.buttonSprite.drawWithFlags(g, 390, 180, 1);
	}
	/**
	 * The back key closes the dialog. In digit mode the keys step the focused digit 0-9 or move
	 * focus, and confirm combines digits into a number.
	 */
	public static void handleAmountDialog(){
		if(GameScreen2.isKeyPressed(262144)){
			GameScreen2.countU = 0;
			return;
		}
		if(dialogActive){
			if(GameScreen2.isKeyPressed(16388)){
				digits[actionIndex]++;
				if(digits[actionIndex]>9){
					digits[actionIndex]=0;
					return;
				}
			}else if(GameScreen2.isKeyPressed(33024)){
				digits[actionIndex]--;
				if(digits[actionIndex] < 0)
				{
					digits[actionIndex] = 9;
					return;
				}
			}else if(GameScreen2.isKeyHeld(8256)){
 				actionIndex++;
				if(actionIndex >= digitCount){
					actionIndex = digitCount-1;
					return;
				}
			}else if(GameScreen2.isKeyHeld(4112)){
 				actionIndex--;
				if(actionIndex < 0){
					actionIndex  = 0;
					return;
				}
			}else if(GameScreen2.isKeyPressed(196608)){
				// 将各位数字合成为数值
				byte[] arr$ = digits;
				int n = 0;
				// Each digit is scaled by a power of ten for its place: digits 1, 2, 5 give
				// 100+20+5 = 125.
				for(int index = 0; index<arr$.length;index++)
				{
					int i=1;
					for(int z = 0;z<arr$.length-index-1;z++)
					{
						i=i*10;
					}
					n += i*arr$[index];
				}
				amount = n;
				if(n > dialogMax){
					String msg = GameScreen2.getText(1165);
					int digitSet = 0;
					showMessage(msg, digitSet, -1);
					return;
				}
				handleAction(dialogButton);
				return;
			}
		}else{
			int h = GameScreen2.buttonCounts.length;
			handleListPointer(h,0);
			handleAmountButtons(dialogMax);
			moveActionIndex(h);
			// Stepping below 1 wraps to the maximum; stepping above the maximum wraps to 1 for
			// bulk items and stays at the maximum otherwise.
			if(GameScreen2.isKeyHeld(4112)){
				amount = amount -1;
				if(amount <=0){
					amount = dialogMax;
					return;
				}
			}else if(GameScreen2.isKeyHeld(8256)){
				amount = amount +1;
				if(amount > dialogMax){
					if(selectedGoods.isBulk()){
						amount= 1;
						return;
					}
					amount = dialogMax;
					return;
				}
			}else if(GameScreen2.isKeyPressed(196608)){
				// The second button cancels; the first runs the stored button code.
				if( actionIndex == 1)
				{
					GameScreen2.countU=0;
					return;
				}
				handleAction(dialogButton);
			}
		}
	}
	/**
	 * Opens the message box with the button code run on confirm and resets amount to 1 so
	 * handleAction sees a single unit.
	 */
	public static void showMessage(final String msg, int buttonCount, final int mode){
		messageMode = mode;
		dialogButton = buttonCount;
		ItemGrid.amount = 1;   
		message = msg;
		GameScreen2.countU = 4;
		GameScreen2.repaintCount = 3;
		actionIndex=0;
	}
	public static void showMessage(final String msg, final int buttonCount) {
		showMessage(msg, buttonCount,-1);
	}
		
	/**
	 * Button code 0 draws a plain box; other codes draw a choice dialog.
	 */
	public static void paintMessage(Graphics g) {
		if (message == null) {
			return;
		}
		if (dialogButton == 0) {
			GameScreen2.drawMessageBox(g, GameScreen2.getPromptText(162), message);
		} else {
			MenuRenderer.drawChoiceDialogNumbers(g, message, GameScreen2.buttonCounts,actionIndex, 300, true, GameScreen2.getPromptText(162), true);
		}
	}
	/**
	 * With a choice dialog, confirming on the first entry runs the stored button code and any
	 * other entry just closes. A plain box closes and calls handleAction with 0, which does
	 * nothing.
	 */
	public static void handleMessage(){
		int h;
		if (message == null) {
			return;
		}
		if (dialogButton != 0) {
			h = GameScreen2.buttonCounts.length;
			handleListPointer(h,0);
			moveActionIndex(h);
		}
		if (GameScreen2.isKeyPressed(196608)) {
			if (dialogButton == 0) {
				GameScreen2.countU = 0;
				GameScreen2.repaintCount = 3;
				handleAction(dialogButton);
				message = null;
				return;
			}
			if (actionIndex == 0) {
					GameScreen2.countU = 0;
					handleAction(dialogButton);
					message = null;
					return;
			}
			message = null;
			GameScreen2.countU = 0;
			GameScreen2.repaintCount = 3;
		}
		else if( GameScreen2.isKeyPressed(262144)|| GameScreen2.isBackTapped())
		{
			message = null;
			GameScreen2.countU = 0;
			GameScreen2.repaintCount = 3;
		}
	}
	
	/**
	 * Runs the action for a confirmed button code using selectedGoods and amount. Cases that break
	 * fall to the end, which waits for the server and closes the popup; cases that return skip
	 * that.
	 */
	private static void handleAction(int buttonCount)
	{
		if (buttonCount == 0) {
			return;
		}
		switch (buttonCount)
		{
			case 1:
				// Buying checks the balance for the tab first and shows a toast instead of sending
				// when short.
				if (tabKind == 0 && HeroUnit.coins < selectedGoods.price) {
					GameScreen2.showToast(errorText);
					return;
				}
				if (tabKind == 5 && gold < selectedGoods.price) {
					GameScreen2.showToast(GameScreen2.getText(1168));
					return;
				}
				if (tabKind == 6 && gold < selectedGoods.price) {
					GameScreen2.showToast(GameScreen2.getText(1169));
					return;
				}
				GameScreen2.activeConnection.buyItem(selectedGoods.id, (byte)amount, (byte)tabIndex);
				break;
			case 2:
				GameScreen2.activeConnection.sellItem(selectedGoods.id, (byte)amount, selectedGoods.slot);
				break;
			case 3:
				GameScreen2.activeConnection.splitItem(selectedGoods.id, (byte)amount, selectedGoods.slot);
				break;
			case 4:
				// Stores the amount for the deposit and closes the dialog without waiting.
				quantity=amount;
				GameScreen2.countU=0;
				return;
			case 5:
				if (GameScreen2.activePanel2 == GameScreen2.currentPlayer) {
					GameScreen2.activeConnection.confirmTrade(selectedGoods, false, (byte)1);
					break;
				}
				GameScreen2.activeConnection.confirmTrade(selectedGoods, false, (byte)0);
				break;
			case 6:
				GameScreen2.activeConnection.confirmTrade(null,true, (byte)0);
				break;
			case 7:
			{
				// Buttons 7, 8, 15 and 16 add to or take from the offer or compose grid locally,
				// with no server request.
				transact(true, GameScreen2.ownOfferGrid, selectedGoods, amount);
				return;
			}
			case 8:
			{
				transact(false, GameScreen2.ownOfferGrid, selectedGoods, amount);
				return;
			}	
			case 9:
				GameScreen2.activeConnection.confirmDeposit(GameScreen2.player.id);
				menuIndex=3;
				break;
			case 10:
				GameScreen2.activeConnection.cancelDeposit(GameScreen2.player.id);
				GameScreen2.setWaitState(4);
				return;
			case 11:
				GameScreen2.activeConnection.transferItem((byte)1, selectedGoods.id, selectedGoods.slot, (int)(byte)amount);
				break;
			case 12:
				GameScreen2.activeConnection.transferItem((byte)0, selectedGoods.id, selectedGoods.slot, (int)(byte)amount);
				break;
			case 13:
				GameScreen2.activeConnection.transferMoney((byte)1, amount);
				break;
			case 14:
				GameScreen2.activeConnection.transferMoney((byte)0, amount);
				break;
			case 15:
			{
				transact(true, GameScreen2.imageH, selectedGoods, amount);
				return;
			}			
			case 16:
			{
				transact(false, GameScreen2.imageH, selectedGoods, amount);
				return;
			}
			// Buttons 18 and 19 save settings choice 2 or 1 and close the menu.
			case 18:
				if (tabKind == 0 && HeroUnit.coins < selectedGoods.price) {
				    GameScreen2.showToast(errorText);
					return;
				}
				Settings2.select( 2);
				GameScreen2.applySettings();
				GameScreen2.activeConnection.saveSetting((byte)2, 0, Settings2.values[1]);
				GameScreen2.closeMenu();
				return;
			case 19:
				Settings2.select( 1);
				GameScreen2.applySettings();
				GameScreen2.activeConnection.saveSetting((byte)2, 0, Settings2.values[1]);
				GameScreen2.closeMenu();
				return;
			case 20:
				GameScreen2.activeConnection.sendCompose(itemMode,false, (byte)1);
				return;
			case 21:
			{
				// The pet id arrives via messageMode; a busy pet shows a message instead of being
				// summoned.
				Pet ti;
				if ((ti = Pet.findById(messageMode)) != null)
				{
					if (!ti.isBusy())
					{
						GameScreen2.player.summon(ti);
					}
					else
					{
						GameScreen2.showMessage(GameScreen2.getText(212));
					}
					GameScreen2.closeDialog();
				}
				return;
			}
			case 22:
				// 按批量数购买
				GameScreen2.activeConnection.buyBulk(selectedGoods.id, selectedGoods.slot, bulkCount);
				return;
			case 23:
				GameScreen2.activeConnection.sendRefresh();
				break;
			case 24:
				GameScreen2.activeConnection.sendReset();
				break;	
			case 27:
				GameScreen2.activeConnection.removeItem(selectedGoods.slot);
				GameScreen2.countU = 0;
				return;
			default:
				break;
		}
		GameScreen2.setWaitState(3);
		GameScreen2.countU = 0;
		GameScreen2.repaintCount = 3;
	}
	
	/**
	 * Adds or removes with no forced slot position and without clearing the source slot.
	 */
	public static boolean transact(boolean b1, ItemGrid targetGrid, Unit sourceItem, int amount ) {
		return transactWith(b1,targetGrid,sourceItem,amount, false, -1);
	}
	
	/**
	 * Adding reserves the whole amount on the source, places it repeatedly until done or refused,
	 * then hands back what did not fit. Example: 5 into a compose slot capped at 3 at a fixed
	 * position stores 3, the next call hits the filled slot and returns -1, so reserved drops by
	 * 2.
	 */
	public static boolean transactWith(boolean b1, ItemGrid targetGrid, Unit sourceItem, int amount,boolean bc, int position) {
		boolean b = false;
		if (b1) {
			if( bc == true )
				sourceItem.slot = -1;
			sourceItem.reserved += amount;
			if (GameScreen2.isState(47)) {
				GameScreen2.repaintCount = 3;
			}
			// 反复放入直到全部放下或无法再放
			int left = (byte)amount;
			int remain;
			while (true) {
				int r;
				if ((r = targetGrid.stackOrPlace(sourceItem, left, position)) == -1) {
					remain = left;
					break;
				}
				if (r == 0) {
					remain = 0;
					break;
				}
				left = r;
			}
			// Only when nothing was placed is message 1162 shown.
			if (remain == amount) {
				String msg = GameScreen2.getText(1162);
				showMessage(msg, 0, -1);
			}
			if (remain > 0) {
				sourceItem.reserved -= remain;
			}
			b = true;
		}
		else {
			// Removing asks the source item to take the amount out of imageA and gets the slot to
			// clear in the target grid; a negative result changes nothing.
			int r;
			if ((r = sourceItem.takeFrom(GameScreen2.imageA, amount)) >= 0) {
				targetGrid.removeGoods(r);
				b = true;
			}
		}
		// Closes any popup and refreshes the tip in both directions.
		GameScreen2.countU = 0;
		if (GameScreen2.activePanel2 != null) {
			GameScreen2.activePanel2.refreshTip();
		}
		return b;
	}
	
	
	/**
	 * Draws three nested squares of 27, 29 and 31 px around x, y, so the border reads three pixels
	 * thick.
	 */
	private static void drawHighlight(Graphics g,int color, int x, int y, int width,int height ) 
	{
		g.setColor(color);
		g.drawRect(x + 1, y + 1, 27, 27);
		g.drawRect(x, y, 29, 29);
		g.drawRect(x - 1, y - 1, 31, 31);
	}
	
	/**
	 * Clears the compose grid and every reservation, then on the compose screen (state 47, combo
	 * mode 3) shows remaining counts and adds the bag item at slotIndex.
	 */
	public static void selectItem(int slotIndex, int param2, int param3) 
	{
		Unit p = GameScreen2.imageA.getItem(slotIndex);
		GameScreen2.imageH.items.clear();
		GameScreen2.imageA.clearCounts();
		if (GameScreen2.isState(47) && 3 == GameScreen2.comboCount) 
		{
			GameScreen2.imageA.showRemaining = true;
			if(p!=null)
				addToCompose(p, param2, param3);
		}
	}
	public static void cancelCompose() {
		if (GameScreen2.isState(47) && 3 == GameScreen2.comboCount) {
			GameScreen2.imageH.items.clear();
			GameScreen2.imageA.clearCounts();
			GameScreen2.exitScreen();
		}
	}

	/**
	 * Labels are numbered from 1 in front of their text-table entries.
	 */
	public static void paintActions(Graphics g) {
		if (useTexts) {
			MenuRenderer.drawMenu(g, optionTexts, 180, actionIndex, true, true);
		}
		else {
			if (actionOptions != null) {
				String[] options = new String[actionOptions.length];
				for (int i=0; i<options.length; i++) {
					options[i] = new StringBuffer().append("").append(i+1).append(".").append(GameScreen2.getTableText(0, actionOptions[i])).toString();
				}
				MenuRenderer.drawMenu(g, options, 180, actionIndex, true, true);
			}
		}
	}

	public static void handleActions() {
		if (actionOptions == null) {
			return;
		}
		int length = actionOptions.length;
		// getBitIndex is 1-based; a value within the menu runs that entry at once.
		int bit = GameScreen2.getBitIndex();
		bit--;
		if (bit >= 0 && bit < length) {
			actionIndex = bit;
			performAction();
			return;
		}
		handleListPointer(length,0);
		moveActionIndex(length);
		if (GameScreen2.isKeyPressed(196608)) {
			performAction();
			GameScreen2.selectConfirmed = false;
			if (GameScreen2.comboCount == 6 && GameScreen2.activePanel2 == null) {
				GameScreen2.countU = 0;
			}
			GameScreen2.repaintCount = 3;
		}else if (GameScreen2.isKeyPressed(262144)) {
			// Backing out of the gem-picker menu returns to countU 5 instead of closing.
			if (actionOptions == actionCodes[18]) {
				GameScreen2.countU = 5;
			} else {
				GameScreen2.countU = 0;
			}
			GameScreen2.repaintCount = 3;
		}
	}

	/**
	 * Wraps at both ends: with maxIndex 3, stepping back from 0 gives 2.
	 */
	public static void moveActionIndex(int maxIndex)
	{
		int location = maxIndex-1;
		if (GameScreen2.isKeyPressed(16384)) {
			actionIndex= (actionIndex-1 < 0) ? location :actionIndex-1 ;
		}else if (GameScreen2.isKeyPressed(32768)) {
			actionIndex = (actionIndex+1 > location) ? 0 : actionIndex+1;
		}
	}
	
	/**
	 * Runs the focused menu entry; refreshing the tip first makes selectedGoods match the cursor.
	 * Entries that break, or fall to the default request, close the menu at the end.
	 */
	private static void performAction()
	{
		if (actionIndex > actionOptions.length-1){
			return;
		}
		GameScreen2.repaintCount = 3;
		if (GameScreen2.activePanel2 != null) {
			GameScreen2.activePanel2.refreshTip();
		}
		int action = actionOptions[actionIndex];
		
		switch (action)
		{
			case 2:
				GameScreen2.setInputMode(9, true);
				InputForm.open((byte)53);
				return;
			case 39:
				if (actionOptions == actionCodes[18]) {
					GameScreen2.countU = 5;
					return;
				}
				GameScreen2.countU = 0;
				return;
			
			case 56:
				// Outside combo mode 8, non-elemental items must be available and within the
				// player's level before useItem is sent; elemental items equip instead.
				if (GameScreen2.comboCount != 8) {
					if (!selectedGoods.isElemental()) {
						boolean ok = false;
						if (!selectedGoods.isAvailable()) {
							showMessage(GameScreen2.getText(1084), 0, -1);
							ok = false;
						}else if (selectedGoods.level > GameScreen2.player.level) {
							showMessage(GameScreen2.getText(1085), 0, -1);
							ok = false;
						}else {
							ok = true;
						}
						if (ok) {
							if (GameScreen2.guideStep == 4 && !GameScreen2.guideDone) {
								GameScreen2.activeConnection.sendGuideStep(4);
							}
							GameScreen2.activeConnection.useItem(selectedGoods.id, selectedGoods.slot);
							GameScreen2.setWaitState(3);
						}
					} else {
						GameScreen2.activeConnection.equipElement((byte)1, selectedGoods.id, selectedGoods.slot);
					}
					GameScreen2.countU = 0;
					GameScreen2.repaintCount = 3;
					return;
				}
				if (selectedGoods.isElemental()) {
					GameScreen2.activeConnection.equipElement(ItemEntry.currentId, selectedGoods.id, selectedGoods.slot);
				}
				GameScreen2.countU = 0;
				GameScreen2.repaintCount = 3;
				return;
			case 57:
			{
				// Stacks ask for an amount, single items for confirmation, both with button 3.
				if (selectedGoods.count > 1) {
					openAmountDialog(GameScreen2.getText(1148), 3, 1, selectedGoods.count, false, false);
					return;
				}
				String msg = GameScreen2.getText(1149);
				showMessage(msg,3,-1);				
				return;
			}
			case 59:
				if (GameScreen2.comboCount != 8) {
					GameScreen2.activeConnection.giveItem(selectedGoods.id, selectedGoods.slot);
					GameScreen2.setWaitState(3);
					return;
				}
				GameScreen2.activeConnection.giveElementItem(ItemEntry.currentId, selectedGoods.id, selectedGoods.slot);
				return;
			case 60:
				if (pendingGoods != null && selectedGoods != null) {
					GameScreen2.activeConnection.applyItem(pendingGoods, selectedGoods.slot);
					if (GameScreen2.altPanel == GameScreen2.filterPanel) {
						GameScreen2.altPanel = GameScreen2.imageA;
						GameScreen2.activePanel2 = GameScreen2.altPanel;
						GameScreen2.countU = 0;
					}
					GameScreen2.repaintCount = 3;
					return;
				}
				return;
			case 61:
			{
				if (selectedGoods == null) {
					return;
				}
				if (selectedGoods.isElementUsable()) {
					if (GameScreen2.comboCount == 8) {
						GameScreen2.activeConnection.useElementOn(selectedGoods, ItemEntry.currentId);
						GameScreen2.countU=0;
						return;
					}
					GameScreen2.activeConnection.equipElement((byte)1, selectedGoods.id, selectedGoods.slot);
                    return;
				}
				// This item id switches to a gem picker: the filter panel is rebuilt from imageA's
				// gems of tier 1 and menu 18 waits for the choice, with the used item in
				// pendingGoods.
				if (selectedGoods.id == 30108)
				{
					GameScreen2.countU = 5;
					GameScreen2.altPanel = GameScreen2.filterPanel;
					actionOptions = actionCodes[18];
					pendingGoods = selectedGoods;
					if (GameScreen2.altPanel == GameScreen2.filterPanel) {
						int count = GameScreen2.imageA.slotCount;
						if (GameScreen2.filterPanel == null) {
							GameScreen2.filterPanel = new ItemGrid(0, count, 2);
							GameScreen2.filterPanel.setLayout(5, 8, 294, 127);
						}
						else {
							GameScreen2.filterPanel.clearAll();
							GameScreen2.filterPanel.items.clear();
						}
						int newIndex = 0;
						int slotIndex = 0;
						Unit item=null;
						while (slotIndex < count) {
							if (((item = GameScreen2.imageA.getItem(slotIndex)) != null) && (item.isGem()) && (item.tier==1) && item.count > 0) {
								GameScreen2.filterPanel.addGoods(item, newIndex);
								newIndex++;
							}
							slotIndex++;
						}
						ItemGrid panel;
						GameScreen2.altPanel = (panel = GameScreen2.filterPanel);
						GameScreen2.activePanel2 = panel;
						panel.refreshTip();
					}
					return;
				}
				GameScreen2.activeConnection.useItemOn(selectedGoods, GameScreen2.useTarget);
				GameScreen2.countU = 0;
				return;
			}	
			case 178:
			{
				// Tier 0 stacks ask for an amount before being taken out of the offer grid.
				if(selectedGoods.count>1 && selectedGoods.tier ==0){
					openAmountDialog(GameScreen2.getText(1154),8,1,selectedGoods.count,false,false);
					return;
				}
				transact(false, GameScreen2.ownOfferGrid, selectedGoods, 1);
				return;
			}
			case 179:
			{
				if (selectedGoods.count > 1)
				{
					openAmountDialog(GameScreen2.getText(1155), 11, 1,selectedGoods.count, false, false);
					return;
				}
				GameScreen2.activeConnection.transferItem((byte)1, selectedGoods.id, selectedGoods.slot, 1);
				GameScreen2.countU = 0;
				GameScreen2.setWaitState(3);
				return;
			}
			case 180:
			{
				if (selectedGoods.count > 1)
				{
					openAmountDialog(GameScreen2.getText(1156), 12, 1,selectedGoods.count, false, false);
					return;
				}
				GameScreen2.activeConnection.transferItem((byte)0, selectedGoods.id, selectedGoods.slot, 1);
				GameScreen2.countU = 0;
				GameScreen2.setWaitState(3);
				return;
			}
			case 181:
				addToCompose(selectedGoods, -1, -1);
				return;
			case 182:
				removeFromCompose(selectedGoods);
				return;
			case 183:
				InputForm.open((byte)11);
				return;
			case 184:
				InputForm.open((byte)12);
				return;
			case 185:
				{
					// Unstackable items confirm the price in a message; stacks ask for an amount
					// starting at the full count for bulk items, 1 otherwise.
					if (selectedGoods.maxStack <= 1) {
						String msg = Utils.fillIntString(GameScreen2.getText(1141), selectedGoods.price, selectedGoods.name);
						showMessage(msg, 1, -1);
						return;
					}
					short count = selectedGoods.isBulk() ? selectedGoods.count : (short)1;
					openAmountDialog(new StringBuffer().append(GameScreen2.getText(1143)).append(selectedGoods.price).toString(), 1, count,selectedGoods.count, false, true);
					return;
				}
			case 186:
				GameScreen2.activeConnection.sendReset();
				GameScreen2.closeMenu();
			break;
			case 187:
				GameScreen2.activeConnection.sendRefresh();
				GameScreen2.closeMenu();
			break;
			case 188:
				{
					if (selectedGoods.kind == 1){
						String msg = Utils.fillIntString(GameScreen2.getText(1146), selectedGoods.price, selectedGoods.name);
						showMessage(msg, 18, -1);
						return;
					}
					openAmountDialog(new StringBuffer().append(GameScreen2.getText(1143)).append(selectedGoods.price).toString(), 18, 1,selectedGoods.count, false, true);
					return;
				}
			case 189:
				{
					if (selectedGoods.kind == 1){
						String msg =Utils.fillIntString(GameScreen2.getText(1147), selectedGoods.price, selectedGoods.name);
						showMessage(msg, 19, -1);
						return;
					}
					openAmountDialog(new StringBuffer().append(GameScreen2.getText(1143)).append(selectedGoods.price).toString(), 19, 1,selectedGoods.count, false, true);
					return;
				}
			case 210: 
			{
				openDialog(false, true, 10);
				return;
			}
			case 211: 
			{
				// Toggles the compose slot under the compose cursor as the selected one.
				selectedItem = selectedItem == GameScreen2.imageH.cursor ? -1: GameScreen2.imageH.cursor;
				GameScreen2.countU=0;
				System.out.println("s_ItemBeChoose = " + selectedItem);
				return;
			}
			case 212:
				GameScreen2.activeConnection.sendSlotOption();
				break;
			case 213:
				GameScreen2.activeConnection.sendBagOption();
				break;
			case 219:
				if (GameScreen2.activePanel2 == GameScreen2.currentPlayer)
				{
					GameScreen2.activeConnection.requestTrade(selectedGoods, false, (byte)1);
					return;
				} 
				GameScreen2.activeConnection.requestTrade(selectedGoods, false, (byte)0);
				return;
				
			case 220:
				GameScreen2.activeConnection.requestTrade(null,true, (byte)0);
				return;
			case 246:
			{
				// Selling a stack asks for an amount; a single item confirms price and currency in
				// a message.
				if (selectedGoods.count > 1) {
					openAmountDialog(new StringBuffer().append(GameScreen2.getText(1144)).append(selectedGoods.sellPrice).toString(), 2, 1, selectedGoods.count, false, false);
					return;
				}
				String msg = Utils.fillIntMixed(GameScreen2.getText(1145), selectedGoods.sellPrice, Unit.currencyNames[selectedGoods.currency], selectedGoods.name);
				showMessage(msg, 2, -1);
				return;
			}
			case 267:
				GameScreen2.activeConnection.requestAuction(2);
				lastSelected = selectedGoods;
				return;
				
			case 268:
				GameScreen2.activeConnection.requestAuction(1);
				lastSelected = selectedGoods;
				return;
				
			case 269:
				if(selectedGoods!=null){
					GameScreen2.activeConnection.setItemLock(selectedGoods.id, selectedGoods.slot, 0);
				}
				GameScreen2.countU=0;
				GameScreen2.repaintCount = 3;
				return;
			case 270:
				if(selectedGoods!=null){
					GameScreen2.activeConnection.setItemLock(selectedGoods.id, selectedGoods.slot, 1);
				}
				GameScreen2.countU=0;
				GameScreen2.repaintCount = 3;
				return;
				
			case 271:
				Settings2.owner = GameScreen2.player;
				if (GameScreen2.activePanel2 != null && GameScreen2.activePanel2.gridKind==0) GameScreen2.activeConnection.useItem(selectedGoods.slot, selectedGoods.id);
				GameScreen2.activeConnection.openPanel(271);
				GameScreen2.countU = 0;
				return;
			case 272:
				if (selectedGoods != null)
				{
					String msg = GameScreen2.getText(1310);
					int lsdf = 27;
					showMessage( msg, lsdf, -1 );
					return;
				}
				return;
			case 273:
				if (selectedGoods != null) {
					GameScreen2.activeConnection.requestAuction(4);
					lastSelected = selectedGoods;
					return;
				}
				return;
			case 274:
				if (selectedGoods != null) {
					GameScreen2.activeConnection.requestAuction(3);
					lastSelected = selectedGoods;
					return;
				}
				return;
			case 294:
			{
				if (selectedGoods.tier == 1){
					String msg = GameScreen2.getText(1151);
					int number = 0;
					showMessage(msg, number, -1);
					return;
				}
				// Only the unreserved part can be offered; more than one asks for an amount, and a
				// full offer grid shows message 1153.
				int atCount = (selectedGoods.count - selectedGoods.reserved);
				if (atCount > 1)
				{
					openAmountDialog((String)GameScreen2.getText(1152), 7,1, (int)atCount, false, false);
					return;
				}
				if (GameScreen2.ownOfferGrid.findSlotFor(selectedGoods) == -1){
					String msg = GameScreen2.getText(1153);
					showMessage(msg, 0,-1);
					return;
				}
				transact(true,GameScreen2.ownOfferGrid, selectedGoods, 1);
				return;
			}
			case 418:
				GameScreen2.activeConnection.requestInfo();
				return;
			default:
				// Unknown ids go to the server with the mode, grid and slot context.
				if (GameScreen2.activePanel2 != null && selectedGoods != null) {
					GameScreen2.activeConnection.sendItemAction(action, itemMode, GameScreen2.activePanel2.gridKind, GameScreen2.comboCount, selectedGoods.slot, selectedGoods.id);
				}
				break;
		}
		
		GameScreen2.countU = 0;
		GameScreen2.repaintCount = 3;
	}
	/**
	 * itemMode 1 holds one flag-8192 material: an existing one is removed first. Placed and needed
	 * counts are summed over slots whose need the item meets and whose exclusion it lacks; two
	 * such slots needing 2 and 3, with 2 placed, give {2, 5}.
	 */
	public static void addToCompose(Unit selItem, int position, int count) {
		if (itemMode == 1 && selItem.hasFlag(8192)) {
			ItemGrid itemComp = GameScreen2.imageH;
			Unit found = null;
			// 看看当中是否已经有重复的类型
			for (int i = 0; i < itemComp.slotCount; i++) {
				Unit p;
				if ((p = itemComp.getItem(i)) != null && p.hasFlag(8192)) {
					found = p;
					break;
				}
			}
			if (found != null ) {
				removeFromCompose(found);
			}
		}
			
		ItemGrid itemComp = GameScreen2.imageH;
		Unit p = selItem;
			
		// amounts[0]: 已放入的数量, amounts[1]: 总共需要的数量
		int[] amounts = new int[]{0, 0};
		if (p != null) 
		{
			for (int i = 0; i < itemComp.slotCount; i++) 
			{
				if ((needIds[i] >= 0) && p.hasFlag(needIds[i]) && ((needExclusions[i] == 0) || !p.hasFlag(needExclusions[i]))) 
				{
					Unit tempterItem;
				    if((tempterItem = itemComp.getItem(i)) != null) 
				    {
						   amounts[0] += tempterItem.count;
					}
					amounts[1] += needCounts[i];
				}
			}
		}
		if (amounts[1] == 0) 
		{
			String msg = GameScreen2.getText( 1159 );
			int lsdf = 0;
			showMessage( msg, lsdf, -1 );
			return;
		}
		else if (amounts[0] >= amounts[1]) 
		{
			String msg = GameScreen2.getText(1160 );
			int lsdf = 0;
		    showMessage( msg, lsdf, -1 );
			return;
		}
		
		// Amount still needed comes from the first slot whose need includes every flag bit of the
		// item, capped by the item's unreserved count.
		int noNeeded = 0;
		int target = p.flags;
		for (int i = 0; i < itemComp.slotCount; i++) 
		{
			if ( (needIds[i] >= 0) && (needIds[i] & target) == target)  
			{
				Unit tempterItem;
				short have = 0;
				if ((tempterItem = itemComp.getItem(i)) != null)
				{
					have = tempterItem.count;
				}
				noNeeded = needCounts[i] - have;
				break;
			}
		}
		int pTemp = p.count - p.reserved;
		noNeeded = noNeeded > pTemp ? pTemp : noNeeded;
		// A need above 1 with no given count asks for an amount with button 15, which calls back
		// through transact.
		if (noNeeded > 1 && count == -1) {
			openAmountDialog((String)GameScreen2.getText(1161), 15, 1,noNeeded, false, false);
			return;
		}
		int addCount = count == -1 ? 1 : count;
		if (GameScreen2.imageH.findSlotFor(p) == -1) 
		{	
			String msg = GameScreen2.getText( 1162 );
			int lsdf = 0;
			showMessage( msg, lsdf, -1 );
			return;
		}

		boolean result;
		if ((result = transactWith(true, GameScreen2.imageH, p, addCount, false, position)) && (autoClose == 1)) {
			GameScreen2.closeMenu();
			GameScreen2.activeConnection.sendCompose(itemMode, false, (byte)0);
		}
	}
	
	/**
	 * Stacks ask for an amount with button 16; a single unit is taken out directly.
	 */
	public static void removeFromCompose(Unit cur) 
	{
		if (cur.count > 1) 
		{
			openAmountDialog( (String)GameScreen2.getText(1163), 16, 1, (int)cur.count, false, false);
			return;
		}
		boolean result;
		if (result = transact(false, GameScreen2.imageH, cur, 1)) 
		{
			// In itemModes 7-9, removing an item with extra values empties the rest of the compose
			// grid too.
			if((itemMode==7||itemMode==8||itemMode==9) && cur.extraCount>0){
				//清空合成框
				for(int i=0;i<GameScreen2.imageH.slotCount;i++){
					Unit tempItem;
					if((tempItem = GameScreen2.imageH.getItem(i))!=null){
						transact(false, GameScreen2.imageH, tempItem, tempItem.count);
					}
				}
			}
			if (autoClose == 1) 
			{
				GameScreen2.closeMenu();
				GameScreen2.activeConnection.sendCompose(itemMode, false, (byte)0);
			}
		}
	}
	
	/**
	 * Equipment rects are 27 px squares at the drawn slot corners; compose rects come from nine
	 * rects of frame 89.
	 */
	public final void buildHitRects() {
		if (gridKind == 1) {
			if (rectsA == null) {
				rectsA = new int[35][4];
				for (int i=0; i<rectsA.length; i++) {
					rectsA[i][0] = slotPositions[i][0]+65-2;
					rectsA[i][1] = slotPositions[i][1]-2;
					rectsA[i][2] = 27;
					rectsA[i][3] = 27;
				}
			}
		}
		else if (gridKind == 3) {
			if (rectsB == null) {
				rectsB = new int[5][4];
				for (int i=0; i<rectsB.length; i++) {
					rectsB[i][0] = trayPositions[i][0];
					rectsB[i][1] = trayPositions[i][1];
					rectsB[i][2] = 27;
					rectsB[i][3] = 27;
				}
			}
		}
		else if (gridKind == 2) {
			if (rectsC == null) {
				rectsC = new int[9][4];
				int idx;
				for (idx=0; idx<rectsC.length; idx++) {
					GameScreen2.currentFrame.getRect(89, idx, rectsC[idx], 0);
				}
			}
		}
	}
	
	/**
	 * Ignores taps while dragging. A tap on the focused cell of the focused grid confirms it; any
	 * other hit cell only moves the cursor.
	 */
	public final boolean handlePointer()
	{
		if (GameScreen2.isDragging()) {
			return false;
		}

		// 角色栏位
		if (gridKind == 1) {
			if (rectsA == null) {
				return false;
			}
			int nTemp = 0;
			// Fourteen candidates per page: on page 0 they are 0-11 then 24 and 25, on page 1
			// 12-23 then 24 and 25, and in subMode 2 26-34 (higher results fail the length check).
			for (int i = 0; i < 14; i++) {
				nTemp = i;
				if (subMode == 1 || i >= 12)
				{
					nTemp += 12;
				}
				if (subMode == 2)
				{
					nTemp += 26;
				}
				if (nTemp < rectsA.length &&GameScreen2.isTappedRect( rectsA[nTemp])) {
					if (cursor == nTemp && GameScreen2.activePanel2 == this) {
						GameScreen2.confirmPending = true;
					}
					else {
						cursor = nTemp;
					}
					GameScreen2.repaintCount = 3;
					refreshTip();
					return true;
				}
			}
		}
		if (gridKind == 3) {
			if (rectsB == null) {
				return false;
			}
			for (int i=0; i<5; i++) {
				if (GameScreen2.isTappedRect( rectsB[i])) {
					if (cursor == i && GameScreen2.activePanel2 == this) {
						GameScreen2.selectConfirmed = true;
					}
					else {
						cursor = i;
					}
					GameScreen2.repaintCount = 3;
					refreshTip();
					return true;
				}
			}
		}
		else if (gridKind == 2) {
			ItemGrid itemComp = this;
			for (int i=0; i<needIds.length; i++) {
				if (GameScreen2.isTappedRect( itemComp.rectsC[i])) {
					if (itemComp.cursor == i && GameScreen2.activePanel2 == itemComp) {
						GameScreen2.selectConfirmed = true;
					}
					else {
						// Tapping a disabled compose slot is not consumed, so the caller can
						// handle the tap.
						if (itemComp.isSlotEnabled(i) == false)
						{
							return false;
						}
						itemComp.cursor = i;
					}
					itemComp.refreshTip();
					GameScreen2.repaintCount = 3;
					return true;
				}
			}
			return false;
		}
		else {
			int bb = 0;
			if (GameScreen2.currentState() != 51 && GameScreen2.currentState() != 59)
			{
				bb = 65;
			}
			if (GameScreen2.isTapped(originX+bb, originY, columns*29, rows*29)) {
				// Cell from pointer position: originX 294 with the 65 px shift and pointerX 400
				// give column (400-65-294)/29 = 1.
				int col = (GameScreen2.pointerX-bb-originX)/29;
				int row = (GameScreen2.pointerY-originY)/29;
				int index = scrollRow*columns + (row * columns) + col;
				int ups = row;
				// 点击最后一行或第一行时自动滚动
				if (ups == rows-1) {
					ups = slotCount/columns;
					boolean t = slotCount%columns == 0 ? false : true;
					if (scrollRow+rows < ups+(t?1:0)) {
						scrollRow++;
					}
				}else if (ups == 0 && scrollRow > 0) {
					scrollRow--;
				}
				// Taps past the last slot are consumed but change nothing.
				if (index > slotCount-1) {
					return true;
				}
				if (cursor == index && GameScreen2.activePanel2 == this) {
					GameScreen2.confirmPending = true;
				}
				else {
					cursor = index;
				}
				GameScreen2.repaintCount = 3;
				refreshTip();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first of two laid-out buttons decrements, wrapping below 1 to max; the second
	 * increments, wrapping above max to 1.
	 */
	public static void handleAmountButtons(final int max){
		int[][] buttonRange=GameScreen2.layoutButtons(2, 270, 150, 60, 60, 40);
	 	for(int j=0;j<2;j++){
			if(GameScreen2.contains(GameScreen2.pointerX2,GameScreen2.pointerY2,buttonRange[j])){
				if(0 == j){
					amount--;
					if(amount <=0){
						amount=max;
						return;
					}
				}else{
					amount++;
					if(amount > max){
						amount=1;
					}
				}
				return;
			}
		}
	}
	/**
	 * A tap on the already focused entry sets selectConfirmed; a tap on another entry focuses it.
	 */
	public static void handleListPointer(final int total,int startindex){
		GameScreen2.selectConfirmed = false;
		int v;
		if((v=GameScreen2.getTappedIndex(total,0)) != -1){
			if(actionIndex ==v){
				GameScreen2.selectConfirmed = true;
				return;
			}
			actionIndex=v;
			GameScreen2.repaintCount=3;
		}
	}

	// Names callers use for the members above.
	public static void refresh() { refreshActive(); }
	public static void syncShop() { refreshActive(); }
	/**
	 * Prepares the detail dialog without opening it, despite the name.
	 */
	public static void refresh(boolean mode, Unit item, Unit target) { openSimpleDialog(mode, item, target); }
	public static void refreshView(boolean mode, Unit item, Unit target) { openSimpleDialog(mode, item, target); }
	/**
	 * Prepares and opens the detail dialog by setting countU to 2.
	 */
	public static void update(boolean mode, Unit item, Unit target, boolean flag) { openDialogWithFlag(mode, item, target, flag); }
	public static void updateEntry() { handleDialogInput(); }
	public static void reset(boolean low) { clearDeposit(low); }
	public static void openStatPanel(HeroUnit hero) { loadStats(hero); }
	public static void saveGoodsIfOwned() { cancelCompose(); }
	public final void open() { activate(); }
	public final void reset() { clearAll(); }
	public final void clear() { clearCounts(); }
	public final void rebuild() { applyFilter(); }
	public final void resetCursor() { refreshTip(); }
	public final boolean updateTouch() { return handlePointer(); }
	public final void initHitRects() { buildHitRects(); }
	public final int freeSlots() { return countEmptySlots(); }
	public final Unit findBySlot(int slot) { return getItem(slot); }
	public final Unit getItemAt(int index) { return getMapped(index); }
	public final void setCooldown(int id, int remaining) { updateGoodsValue(id, remaining); }
	public final void put(int id, long time) { setGoodsTime(id, time); }
	public static void adjustAmountByTap(int max) { handleAmountButtons(max); }
	// GameScreen2, after sending a compose: take each material out of the compose grid, as removeFromCompose's clearing loop does
	public static void decreaseGoods(Unit cur) { transact(false, GameScreen2.imageH, cur, cur.count); }
	/**
	 * Opens the message box, not the detail dialog.
	 */
	public static void openDialog(String msg, int buttonCount) { showMessage(msg, buttonCount); }
	public static void selectMenuEntry(int total, int startindex) { handleListPointer(total, startindex); }
	public static void moveOption(int maxIndex) { moveActionIndex(maxIndex); }
	public final int getCount(int id) { return countById(id); }
	// the declarations above carry their first names again; the names callers use now:
	public final int countEmpty() { return countEmptySlots(); }
	/**
	 * Draws the hero stat panel driven by ItemEntry.statScroll.
	 */
	public static void drawStoragePanel(Graphics g) { paintStats(g); }
	public static void updateShop() { refreshActive(); }
	public final void checkLowDurability() { checkDurability(); }
	public final void buildFilter() { applyFilter(); }
	public static void updateDialogInput() { handleDialogInput(); }
	public static void setOwner(HeroUnit hero) { loadStats(hero); }
	public static void drawEquipPanel(Graphics graphics) { paintStatsBox(graphics); }
	public static boolean updateStats() { return scrollStatsBox(); }
	public static boolean updateScroll() { return scrollPanelStats(); }
	public static void drawSellPanel(Graphics g) { paintDeposit(g); }
	public static void updateTrade() { handleDepositInput(); }
	public static void resetTrade(boolean low) { clearDeposit(low); }
	public static void drawUpgradePanel(Graphics g) { paintPriceField(g); }
	public static void updateSell() { handleStallInput(); }
	public static void drawTradeBackground(Graphics g) { paintTabs(g); }
	public static void updateTabs() { handleTabs(); }
	public static void drawConfirmOverlay(Graphics g) { paintAmountDialog(g); }
	public static void updateAmount() { handleAmountDialog(); }
	public static void showMessageDefault(final String msg, final int buttonCount) { showMessage(msg, buttonCount); }
	public static void drawFloatingTips(Graphics g) { paintMessage(g); }
	public static void updateMessage() { handleMessage(); }
	public static void drawOptions(Graphics g) { paintActions(g); }
	public static void updateOptions() { handleActions(); }
}
