/*
 * Holds one timed effect read from a message: its type, an absolute expiry time, a label, an
 * amount, a state, reward values and flags. Static paintList draws one page of up to eight of the
 * player's effects, skipping any that are expired, not in state 1 or beyond visibleCount, and
 * shows each with its icon, label and remaining time. The other static methods forward painting
 * and input to GameScreen2 and GameMenu2.
 */
import javax.microedition.lcdui.Graphics;

public final class TimedItem {
    int type;
    long expireTime;
    int[] rewards;
    private int[] flags;
    int amount = 0;
    byte state;
    String label = "";
    public static int visibleCount = 0;

    final void load(ByteReader2 reader) {
        // Fields are read in a fixed order that must match the sender.
        this.type = reader.readCompactShort();
        int duration = reader.readInt();
        // Stored as an absolute time on the frameTime clock; paintList treats the difference as
        // milliseconds.
        this.expireTime = GameScreen2.frameTime() + (long)duration;
        this.label = reader.readPrefixedString();
        this.amount = reader.readShort();
        this.state = reader.readByte();
        // upper bits hold the reward count, the low four bits the flag count
        int header;
        int rewardCount;
        // Worked case: a header of 35 gives 35 >> 4 = 2 rewards and 35 & 15 = 3 flags, and the
        // rewards are read before the flags.
        this.rewards = new int[rewardCount = (header = reader.readCompactInt()) >> 4];

        int flagCount;
        for (int i = 0; i < rewardCount; ++i) {
            this.rewards[i] = reader.readCompactInt();
        }

        this.flags = new int[flagCount = header & 15];

        for (int i = 0; i < flagCount; ++i) {
            this.flags[i] = reader.readCompactInt();
        }

    }

    final boolean hasFlag(int flag) {
        // Before load runs, flags is null and no flag matches.
        if (this.flags == null) {
            return false;
        } else {
            for (int i = 0; i < this.flags.length; ++i) {
                if (this.flags[i] == flag) {
                    return true;
                }
            }

            return false;
        }
    }

    final boolean isExpired() {
        return GameScreen2.frameTime() >= this.expireTime;
    }

    public static void paintList(Graphics graphics) {
        MenuRenderer.drawHeader(graphics, -1, 3, GameScreen2.getStringEntry(0, 208), true);
        if (!Buttons.isHidden()) {
            GameScreen2.currentFrame.draw(graphics, 1, 65, 0, 0);
        }

        TextRenderer.setGlyphColor(graphics, 16179625, 16777215, -1);
        TextRenderer.drawAligned(graphics, GameScreen2.getStringEntry(0, 209), 385, 71, 1);
        MenuRenderer.drawTickedBar(graphics, 252, 90, 265, 216, 8, new int[]{9, 7});
        GameScreen2.redrawState = 0;

        // Page p covers entries p * 8 to p * 8 + 7; for example, page 2 covers 16 to 23.
        int first = GameScreen2.currentPage << 3;
        int row = 0;
        for (int index = first; index < first + 8; ++index) {
            // The outline goes on the 27-pixel row whose offset in the page equals entryCount.
            if (index - first == GameScreen2.entryCount) {
                MenuRenderer.drawOutlineRect(graphics, 252, 90 + GameScreen2.entryCount * 27, 265, 27);
            }

            TimedItem item;
            long remaining;
            // row counts only the entries actually drawn, so skipped entries leave no gap in the
            // list.
            if (index < visibleCount && index < GameScreen2.player.effects.size() && (item = (TimedItem)GameScreen2.player.effects.elementAt(index)) != null && (remaining = item.expireTime - GameScreen2.frameTime()) >= 0L && item.state == 1) {
                paintIcon(GameScreen2.canvasGraphics, item.amount, 257, 90 + row * 27 + 4 - 2);
                TextRenderer.setGlyphColor(graphics, 16179625, 0, -1);
                TextRenderer.draw(graphics, item.label, 297, 90 + row * 27 + 4);
                // Worked case: 3,725,000 ms left gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600
                // - 120 = 5 seconds, shown as "1:2:5" after the prefix; zero hours or minutes show
                // "00:".
                long hours = (item.expireTime - GameScreen2.frameTime()) / 3600000L;
                long minutes = (item.expireTime - GameScreen2.frameTime()) / 60000L - hours * 60L;
                long seconds = (item.expireTime - GameScreen2.frameTime()) / 1000L - hours * 60L * 60L - minutes * 60L;
                String prefix = GameScreen2.getSecondaryString(542);
                String withHours = (new StringBuffer()).append(prefix).append(hours > 0L ? (new StringBuffer()).append(hours).append(":").toString() : "00:").toString();
                String withMinutes = (new StringBuffer()).append(withHours).append(minutes > 0L ? (new StringBuffer()).append(minutes).append(":").toString() : "00:").toString();
                TextRenderer.draw(graphics, (new StringBuffer()).append(withMinutes).append(seconds).toString(), 402, 90 + row * 27 + 4);
                ++row;
            }
        }

        graphics.setClip(0, 0, 640, 360);
    }

    public static void handleInput() {
        GameScreen2.updateSlots();
        // When canAct(262144) holds, the screen updates; otherwise setFlagAndApply(false, true)
        // runs.
        if (GameScreen2.canAct(262144)) {
            GameScreen2.updateScreen();
        } else {
            GameScreen2.setFlagAndApply(false, true);
        }
    }

    public static void paintIcon(Graphics graphics, int icon, int x, int y) {
        Unit.drawIcon(graphics, x, y, icon, 0, 1, false, false, 0);
    }

    // GameScreen2's paint side of states 63/65 (update side GameMenu2.updateMenu/updateSecondary) and 76
    public static void paintMain(Graphics graphics) {
        GameMenu2.paintMain(graphics);
    }

    public static void paintDetail(Graphics graphics) {
        GameMenu2.paintDetail(graphics);
    }

    public static void paint(Graphics graphics) {
        paintList(graphics);
    }
    // the declarations above carry their first names again; the names callers use now:
    final void read(ByteReader2 reader) { load(reader); }
}
