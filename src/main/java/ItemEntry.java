/*
 * Holds one list entry and the list screen that shows it. Each instance is a drawable Base with a
 * sprite, level, category and text, while static fields keep the list, the page cursor and a block
 * of stats read from a packet. load fills the stats from a ByteReader2, drawPage lays out five
 * rows per page from items, and handleInput turns taps and keys into row selection or a removal
 * request sent through the active connection. Instances can also draw themselves on the map,
 * converting world coordinates to screen pixels with the camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ItemEntry extends Base implements Constants {
  static String[] statNames;

  static int statScroll = 0;

  static short cursorRow = 0;

  static int pageStart = 0;

  static boolean locked = true;

  public int templateId;

  public int level;

  public int category;

  public String title;

  public byte offsetX;

  public byte offsetY;

  public byte flags;

  public String subtitle;

  public static String header;

  public static int count;

  public static int padding;

  public static int total;

  /**
   * Filled by load in a fixed order; index 0 copies index 2 and index 4 is set to zero.
   */
  public static long[] statValues = new long[20];

  public static Vector items = new Vector();

  /**
   * -1 means no row is selected; otherwise this is the list index that drawPage highlights when it
   * falls on the current page.
   */
  public static int selected = -1;

  public static int quantity;

  int state = 0;

  public static byte requestType;

  public static int requestId;

  public static byte requestMode;

  /** bits 0-5: attributes 6-11 of the stats panel are raised (ItemGrid.drawStoragePanel); no packet sets it yet */
  public static int boostMask;

  /** reset when the focus returns from the stats panel to the grid (GameScreen2); nothing reads it */
  public static int tick;

  /** the pet shown or talked about: map/npc id of the last load, sent with writeInteract(5, ...) */
  public static short currentId;

  /** owner of the pet viewed in screen 8 (PacketDecoder.applyNpcUpdate) */
  public static short hostId;

  /** second argument of init, the animation set the server chose; not read here */
  int action;

  /** list entries (PacketDecoder): the entry's id (init takes it as the sprite), member counts and status byte */
  public int id;

  public int memberCount;

  public int maxMembers;

  public int status;

  final void draw(Graphics g) {
    int posX = x, posY = y;
    if (sprite != null) {
      // World to screen: subtract the camera and scale by 3/2, so x 100 with camera 20 gives
      // (80*3)>>1 = 120.
      int i = (posX - GameScreen2.cameraX) * 3 >> 1;
      int i1 = (posY - GameScreen2.cameraY) * 3 >> 1;
      // Bit 7 of flags adds overlay image 50, and the low four bits choose the sprite variant.
      if (flags >> 7 != 0) {
        GameScreen2.drawOverlayImage(g, 50, i, i1);
      }
      variant = flags & 0xF;
      StatusReport.values[5]++;
      StatusReport.record(templateId);
      drawAt(g, i, i1);
    }
  }

  final void drawName(Graphics g, int i, int i1) {
    int posX = x, posY = y, direction = drawFlags;
    try {
      if (title != null && sprite != null) {
        int width = sprite.getSequenceWidth(0);
        int height = sprite.getSequenceHeight(0);
        int i2 = (posX - GameScreen2.cameraX) * 3 >> 1;
        // Places the tag above the sprite, higher than the scaled position by the sequence height
        // plus 19 pixels.
        int i3 = ((posY - GameScreen2.cameraY) * 3 >> 1) - height - 19;
        int i4;
        // Direction 1 shifts the tag left by the sprite width; any other direction shifts it
        // right.
        if (direction == 1) {
          i4 = i2 - width;
        } else {
          i4 = i2 + width;
        }
        MenuRenderer.drawNameTag(g, title, i4, i3, i, i1);
        // Only the hero's own animation shows quantity under its tag, and only while a tag offset
        // is set.
        if (HeroUnit.nameTagOffset > 0 && this == GameScreen2.hero.anim) {
          TextRenderer.setCharset(3);
          TextRenderer.drawAligned(g, "" + quantity, i4, i3 + HeroUnit.nameTagOffset, 1);
        }
      }
    } catch (Exception e) {
      // drawing errors are ignored
    }
  }

  /**
   * Maps an index to one of four range labels (1-50, 51-90, 91-99 and exactly 100); anything else,
   * such as 0 or 120, gives string 599 with the number appended.
   */
  public static String categoryName(int index) {
        int i1;
        if(index>=1 && index<=50)
           i1 = 257;
        else
        if(index>=51 && index<=90)
           i1 = 596;
        else
        if(index>=91 && index<=99)
           i1 = 597;
        else
        if(index==100)
            i1 = 598;
        else
            return GameScreen2.getSecondaryString(599) + index;
        return GameScreen2.getSecondaryString(i1);
  }

  private static Sprite loadTemplate(int spriteId) {
    if (spriteId == -1)
      return null;
    return ImageCache.getSprite(spriteId);
  }

  /**
   * Reads the fields in exactly this order, so the order must match what the sender writes; the
   * header length is a byte read before the string.
   */
  public static void load(ByteReader2 reader) {
    long[] stats = statValues;
    header = reader.readString(0, reader.readByte());
    count = reader.readCompactShort();
    stats[1] = reader.readByte();
    stats[2] = reader.readByte();
    stats[0] = stats[2];
    stats[3] = reader.readCompactInt();
    total = reader.readByte();
    stats[4] = 0L;
    stats[5] = reader.readInt();
    stats[6] = reader.readCompactShort();
    stats[7] = reader.readCompactShort();
    stats[8] = reader.readCompactShort();
    stats[9] = reader.readCompactShort();
    stats[10] = reader.readCompactShort();
    stats[11] = reader.readCompactShort();
    stats[12] = reader.readCompactShort();
    stats[13] = reader.readCompactShort();
    stats[14] = reader.readCompactShort();
    stats[15] = reader.readCompactShort();
    stats[16] = reader.readLong();
    stats[17] = reader.readLong();
    stats[18] = reader.readCompactShort();
    stats[19] = reader.readCompactShort();
  }

  /**
   * Without a sprite it returns before storing mode, so state keeps its old value; modes 0 to 4
   * start the matching action, and other modes are only stored.
   */
  private void applyState(int mode) {
    if (sprite == null)
      return;
    switch (state = mode) {
      case 0:
        playAction(0);
        break;
      case 1:
        playAction(1);
        break;
      case 2:
        playAction(2);
        break;
      case 3:
        playAction(3);
        break;
      case 4:
        playAction(4);
        break;
      default:
        break;
    }
  }

  /**
   * Replays the current action on each call for states 0 and 1 and leaves any other state alone.
   */
  public final void update() {
    if (state == 1) {
      applyState(1);
    } else if (state == 0) {
      applyState(0);
    }
  }

  /**
   * A spriteId of -1 leaves sprite null, which makes draw, drawName and applyState skip their
   * work.
   */
  final void init(int spriteId, int actionNow) {
    templateId = spriteId;
    sprite = loadTemplate(spriteId);
    action = actionNow;
    playAction(0);
  }

  public ItemEntry() {
    kind = 3;
  }

  public static void drawPage(Graphics g) {
    MenuRenderer.drawTabTitle(g, 2, 3, GameScreen2.getSecondaryString(601));
    GameScreen2.drawTitle(g, GameScreen2.getSecondaryString(602));
    MenuRenderer.drawWindow(g, 167, 80, 305, 260, false, "", false);
    int f = GameScreen2.currentFrame.getModuleWidth(112);
    int size = items.size();
    boolean bl = selected != -1;
    cursorRow = (short) GameScreen2.getInputValue();
    TextRenderer.setGlyphColor(g, 16179625, 16772818, -1);
    // Page count from capacity: 12 slots gives (12-1)/5+1 = 3 pages.
    GameScreen2.entryIndex = (HeroUnit.tickCountA - 1) / 5 + 1;
    GameScreen2.drawPageContent(g, 0, 0, 0, true, -1, -1, -1);
    GameScreen2.entryHeight = 5;
    // First list index on the current page; rows are 51 pixels tall and start at y 82.
    pageStart = GameScreen2.currentPage * GameScreen2.entryHeight;
    MenuRenderer.drawTickedBar(g, 174, 82, 290, 255, 5, new int[] { 1, 0});
    if (bl && selected >= pageStart && selected < pageStart + 5)
      MenuRenderer.drawPanel(g, 174, 82 + (selected - pageStart) * 51, 290, 51);
    for (int row = pageStart; row < pageStart + 5; ++row) {
      if (row < size) {
        ItemEntry entry = (ItemEntry) items.elementAt(row);
        Sprite sprite = loadTemplate(entry.templateId);
        // Horizontal position comes from half of module 112's width minus the frame width of the
        // entry's template sprite.
        entry.x = 174 + (f >> 1) - (sprite != null ? sprite.getFrameWidth(0, 0) : 0);
        entry.y = 134 + (row - pageStart) * 51;
        if (entry.sprite != null)
          entry.drawAt(g, entry.x + entry.offsetX, entry.y + (entry.offsetY * 3 >> 1));
        entry.updateAnimation();
        String categoryName = ItemEntry.categoryName(entry.category);
        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        TextRenderer.drawAligned(g, categoryName + "\n" + entry.level
                        + GameScreen2.getSecondaryString(370), 244, 85 + (row - pageStart) * 51, 0);
        TextRenderer.drawAligned(g, entry.subtitle,
                        396, 85 + (row - pageStart) * 51, 0);
        TextRenderer.setMode((byte) 0);
        g.setColor(16179625);
        TextRenderer.drawAligned(g, entry.title,
                                        324, 85 + (row - pageStart) * 51, 20);
        TextRenderer.setMode((byte) 1);
        continue;
      }
      // Rows past the list but below capacity tickCountA show string 1343, and rows beyond
      // capacity show string 1344.
      if (row < HeroUnit.tickCountA) {
        TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(1343),
                320, 85 + (row - pageStart) * 51, 1);
        continue;
      }
      TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(1344),
                    320, 85 + (row - pageStart) * 51, 1);
    }
    // Shows the entry count over the capacity below the fifth row.
    TextRenderer.drawAligned(g, new StringBuffer().append("").append(size).append("/").append(HeroUnit.tickCountA).toString(),
                396, 85 + (pageStart + 5 - pageStart) * 51, 0);
    MenuRenderer.drawOutlineRect(g, 174,
                82 + (cursorRow - pageStart) * 51, 290, 51);
  }

  public static void handleInput() {
    if (!GameScreen2.canContinue())
      return;
    GameScreen2.canSkip = false;
    // Hit-tests five rows: a tap on a new row selects it and forces a redraw, while a tap on the
    // row already selected sets canSkip instead.
    int i1 = GameScreen2.findHitRow(5, 174, 82,
                              290, 46);
    if (i1 != -1) {
      if (GameScreen2.entryCount == i1)
        GameScreen2.canSkip = true;
      else {
        GameScreen2.entryCount = i1;
        GameScreen2.redrawState = 3;
      }
    }
    if (GameScreen2.canAct(262144)) {
      GameScreen2.updateScreen();
    } else if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608))
      if (cursorRow < items.size()) {
        Settings2.lastRequestId = GameCanvas.nextRandom();
        GameScreen2.activeConnection.writeRemoveBuff(Settings2.lastRequestId, requestType, cursorRow, requestId, requestMode);
      }
    GameScreen2.setFlagAndApply(false, true);
    GameScreen2.redrawState = 3;
  }

  // Names HeroUnit and ItemGrid call these members by.
  final void drawTitle(Graphics g, int textColor, int shadowColor) {
    drawName(g, textColor, shadowColor);
  }

  final void update(int mode) {
    applyState(mode);
  }

  final void tick() {
    update();
  }

  final void updateFrame() {
    updateAnimation();
  }

  final void layout() {
    computeBounds();
  }

  static String formatValue(int value) {
    return categoryName(value);
  }
}
