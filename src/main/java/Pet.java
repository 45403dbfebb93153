/*
 * Keeps a static registry of records read from a ByteReader2 stream, and drives a target menu for
 * using them. loadAll clears both lists, then read builds each record and register merges it by id
 * into items and, when unlocked, into the quick-use queue, keeping existing objects and their
 * lastUsed. pickNext picks from the flagged, unlocked records in rotation from selected, skipping
 * those above HeroUnit.maxItemRange or still cooling down. refreshMenu fills the rows, drawMenu
 * lays them out and sets listY, and updateMenu uses listY for its hit areas and, on confirm, has
 * the player try the record whose id is in scroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An item with a cooldown, a quick-use flag and a target-selection menu.
 */
public final class Pet {
    public static int globalCooldown = 1000;

    static Vector items = new Vector();     // all known pets
    private static Vector queue = new Vector(); // unlocked pets

    int id;         // pet type ID
    byte type;      // subtype
    private byte rank;
    byte image;     // image ID for display
    String name;    // pet name
    String label;
    int power;      // required level, compared with HeroUnit.maxItemRange
    int speed;
    int maxHp;      // cooldown duration
    private int phase; // 0 = ready
    private int mode;   // behavior mode:
    //   1 = kind A
    //   2 = kind B
    int hp;
    int attack;
    long lastUsed;  // timestamp of last use
    /**
     * Flag and count are reported only while lockState is 0, because isFlagged and getCount both
     * go through isAvailable, which returns true for any locked record.
     */
    int flags;      // bit 7 = flagged, bits 0-6 = count

    // Rotation offset into the quick-use candidates
    static int selected = 0;

    private int lockState; // 0 = unlocked

    // ===== Target selection menu state =====
    private static Vector menuEntries = new Vector(); // player and selectable heroes
    /**
     * Row index into menuEntries; updateMenu wraps it at both ends and resets it to 0 when the
     * menu confirms or cancels.
     */
    private static int cursor = 0;
    /**
     * updateMenu passes this to findById, so it holds a record id.
     */
    public static int scroll = 0;

    /**
     * Set by drawMenu on each draw; updateMenu builds its hit areas from listY, so drawMenu must
     * have run for taps to line up with the rows.
     */
    private static int listWidth = 0;
    private static int listY = 0;
    private static int listHeight = 0;

    // Get the tier offset based on player kind (0/1/2)
    public static int getTierOffset() {
        // Any heroClass other than 0, 1 or 2 leaves -1, which callers then look up like any other
        // id.
        int tier = -1;
        switch (GameScreen2.player.heroClass) {
            case 0: tier = 20;  break;
            case 1: tier = 120; break;
            case 2: tier = 220; break;
        }
        return tier;
    }

    /**
     * Linear search of items, then queue; the first record with a matching id wins, and null comes
     * back when neither list holds it.
     */
    static Pet findById(int id) {
        Pet pet;

        // 首先搜索主宠物列表
        for (int i = 0; i < items.size(); i++) {
            pet = (Pet) items.elementAt(i);
            if (pet.id == id) {
                return pet;
            }
        }

        // 如果主列表中没有，搜索快捷列表
        for (int i = 0; i < queue.size(); i++) {
            pet = (Pet) queue.elementAt(i);
            if (pet.id == id) {
                return pet;
            }
        }

        // 如果都没有找到，返回 null
        pet = null;
        return pet;
    }

    // 检查宠物是否准备就绪
    static boolean isReady(Pet pet) {
        // phase 0 counts as ready; a null record is never ready.
        if (pet != null) {
            if (pet.phase == 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    // 检查宠物是否为 A 类
    static boolean isKindA(Pet pet) {
        // Kind A is mode 1 and kind B is mode 2; both tests return false for null.
        if (pet != null) {
            if (pet.mode == 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    // 检查宠物是否为 B 类
    static boolean isKindB(Pet pet) {
        if (pet != null) {
            if (pet.mode == 2) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    // 通过 ID 获取宠物的 HP
    static int getHpById(int id) {
        // Returns 0 both for an unknown id and for a record whose hp is 0, so callers cannot tell
        // the two apart.
        Pet pet = findById(id);

        if (pet != null) {
            return pet.hp;
        }

        return 0;
    }

    // 清除所有宠物数据
    static void clearAll() {
        // Only the two registries are emptied; menuEntries, cursor and selected keep their values.
        items.removeAllElements();
        queue.removeAllElements();
    }

    // 注册新宠物
    static void register(Pet newPet) {
        if (newPet == null) {
            return;
        }

        // 添加到主列表（如果不存在）
        Pet existing = findById(newPet.id);
        if (existing == null) {
            items.addElement(newPet);
        } else {
            existing.copyFrom(newPet);
        }

        // 如果宠物已解锁，添加到快捷列表
        if (newPet.isUnlocked()) {
            int petId = newPet.id;
            Pet foundPet = null;

            for (int i = 0; i < queue.size(); i++) {
                Pet pet = (Pet) queue.elementAt(i);
                if (pet.id == petId) {
                    foundPet = pet;
                    break;
                }
            }

            if (foundPet == null) {
                queue.addElement(newPet);
            } else {
                foundPet.copyFrom(newPet);
            }
        }
    }

    // 通过 ID 从快捷列表和主列表移除宠物
    public static void removeById(int id) {
        Pet pet;

        // Each list loses at most its first entry with this id.
        if (queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                pet = (Pet) queue.elementAt(i);
                if (pet.id == id) {
                    queue.removeElementAt(i);
                    break;
                }
            }
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                pet = (Pet) items.elementAt(i);
                if (pet.id == id) {
                    items.removeElementAt(i);
                    break;
                }
            }
        }
    }

    // 从读取器加载所有宠物
    static void loadAll(ByteReader2 reader) {
        Pet pet;

        // The stream is a compact-int count followed by that many records in the layout read
        // expects; a duplicate id is merged by register rather than added twice.
        clearAll();
        int count = reader.readCompactInt();

        for (int i = 0; i < count; i++) {
            pet = read(reader);
            register(pet);
        }
    }

    // 从另一个 Pet 对象复制属性（用于更新）
    private void copyFrom(Pet source) {
        // id, label and lastUsed are not copied, so an update leaves a running cooldown untouched.
        this.type = source.type;
        this.rank = source.rank;
        this.name = source.name;
        this.image = source.image;
        this.speed = source.speed;
        this.power = source.power;
        this.maxHp = source.maxHp;
        this.hp = source.hp;
        this.attack = source.attack;
        this.phase = source.phase;
        this.mode = source.mode;
        this.lockState = source.lockState;
        this.flags = source.flags;
    }

    // 从读取器读取单个宠物
    static Pet read(ByteReader2 reader) {
        Pet pet = new Pet();

        // Each value starts where the previous one ended, so these reads must stay in this order.
        pet.id = reader.readShort();
        pet.type = reader.readByte();
        pet.rank = reader.readByte();
        pet.name = reader.readPrefixedString();
        pet.image = reader.readByte();
        pet.speed = reader.readCompactInt();
        pet.power = reader.readShort();
        // Both times are scaled by 100 on read: a stored 30 becomes a maxHp of 3000, which
        // isCoolingDown compares against frame time.
        pet.maxHp = reader.readShort() * 100;
        pet.hp = reader.readShort() * 100;
        pet.attack = reader.readShort();
        pet.phase = reader.readCompactInt();
        pet.mode = reader.readCompactInt();
        pet.lockState = reader.readCompactInt();
        pet.flags = reader.readCompactInt();
        return pet;
    }

    // 检查是否为 BOSS
    final boolean isBoss() {
        if (id == 3001) {
            return true;
        }

        return false;
    }

    // 检查是否为英雄
    final boolean isHero() {
        if (id == 110) {
            return true;
        }
        return false;
    }

    // 已锁定或无标志时返回 true
    final boolean isAvailable() {
        // Any nonzero flags, even a count with bit 7 clear, makes an unlocked record unavailable;
        // pickNext still needs bit 7 as well before taking it.
        if (!isUnlocked()) {
            return true;
        }

        return flags == 0;
    }

    // 检查是否有副标志（高亮显示）
    final boolean isFlagged() {
        // With bit 7 set, flags is nonzero, so this reduces to bit 7 set on an unlocked record.
        if ((flags & 128) != 0 && !isAvailable()) {
            return true;
        }

        return false;
    }

    final int getCount() {
        // Example: flags 131 on an unlocked record is flagged with a count of 3; locked, or with
        // bit 7 clear, the count reads as 0.
        if (isFlagged() && !isAvailable()) {
            return flags & 127;
        }

        return 0;
    }

    final void setFlagged(boolean flagged) {
        // Only bit 7 changes; the count in bits 0-6 is kept.
        if (flagged) {
            flags |= 128;   // 设置位7
        } else {
            flags &= 127;   // 清除位7
        }

    }

    // 切换所有已高亮宠物的高亮标志
    public static void toggleFlags() {
        Pet pet;

        // Only flagged records get past the check, and isFlagged is true for them, so each one
        // ends with bit 7 cleared; unflagged records are left as they are.
        for (int i = 0; i < items.size(); i++) {
            pet = (Pet) items.elementAt(i);

            if (!pet.isFlagged()) {
                continue;
            }

            pet.setFlagged(!pet.isFlagged());
        }

    }

    // 获取快捷宠物列表的引用
    public static Vector getPending() {
        // The live vector is returned, so changes made by the caller change the registry.
        return queue;
    }

    // 绘制宠物图标
    public final void draw(Graphics g, int x, int y, boolean showCount) {
        // The icon is frame image of sprite sheet 25; a flagged record also gets a white outline
        // and, when showCount is set, a label ending in getCount drawn at x + 25.
        GameScreen2.paintSprite(ImageCache.getSprite(25), g, this.image, x, y, 0);

        if (isFlagged()) {
            g.setColor(16777215);
            g.drawRect(x - 1, y - 1, 27, 27);
            TextRenderer.setGlyphColor(g, 16179625, 16772818, -1);

            if (showCount) {
                String text = GameScreen2.getSecondaryString(495) + getCount();
                TextRenderer.drawAligned(g, text, x + 25, y, 0);
            }
        }
    }

    // 检查宠物是否已解锁
    private boolean isUnlocked() {
        if (lockState == 0) {
            return true;
        }

        return false;
    }

    // 检查是否为特殊宠物
    public final boolean isSpecialPet() {
        if (this.id == 10001 || this.id == 10002 || this.id == 10003) {
            return true;
        }
        return false;
    }

    // 检查宠物是否在冷却中
    public final boolean isCoolingDown() {
        // Cooling while frame time is before lastUsed + maxHp; with lastUsed still 0 that holds
        // only during the first maxHp of frame time.
        long currentTime = GameScreen2.frameTime();
        if (currentTime < this.lastUsed + (long) this.maxHp) {
            return true;
        }

        return false;
    }

    // 开始冷却（重置最后使用时间）
    final void startCooldown(int duration) {
        // Sets lastUsed back so the cooldown ends duration from now: with maxHp 3000 and duration
        // 1000, lastUsed becomes now - 2000 and isCoolingDown turns false 1000 later.
        this.lastUsed = GameScreen2.frameTime() - (long) (this.maxHp - duration);
    }

    // ===== 宠物快捷菜单（用于选择下一个道具）=====
    // Pick next pet from quick menu
    static Pet pickNext() {
        // A record left in HeroUnit.pendingItem wins and is cleared, so it is returned only once.
        if (HeroUnit.pendingItem != null) {
            Pet pending = HeroUnit.pendingItem;
            HeroUnit.pendingItem = null;
            return pending;
        }

        Vector candidates = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Pet pet = (Pet) items.elementAt(i);
            if (pet == null) {
                continue;
            }

            if (pet.isAvailable()) { // 只处理已解锁且有标志的宠物
                continue;
            }

            if (pet.isFlagged()) { // 只处理在快捷菜单中的宠物
                candidates.addElement(pet);
            }

        }

        // Candidates are sorted before the rotation, so selected indexes the sorted order.
        Utils.quickSort(candidates, 0, candidates.size() - 1, 7);

        // Visits each candidate once, starting at selected and wrapping: with 3 candidates and
        // selected 2 it tries indices 2, 0, 1. selected is not changed here except for the reset
        // to 0 when it is past the end.
        for (int i = 0; i < candidates.size(); i++) {
            if (selected >= candidates.size()) {
                selected = 0; // 索引超出范围，重置为0
            }

            Pet pet = (Pet) candidates.elementAt((selected + i) % candidates.size());

            if (pet.power > HeroUnit.maxItemRange) { // 跳过等级过高的宠物
                continue;
            }

            if (pet.isCoolingDown()) { // 跳过冷却中的宠物
                continue;
            }

            return pet;
        }

        // With no usable candidate, the class's base record from getTierOffset is looked up, which
        // may be null.
        return findById(getTierOffset());
    }

    // 刷新目标选择菜单（构建目标列表）
    public static void refreshMenu(Actor actor) {
        // The player is always row 0; updateMenu treats choosing it as having no target.
        menuEntries.removeAllElements();
        menuEntries.addElement((Object) GameScreen2.player);
        // A targetable actor is cast to HeroUnit for the isLocked test, so it must be one here.
        if (actor != null && actor.isTargetable() && !((HeroUnit) actor).isLocked()) {
            menuEntries.addElement((Object) actor);
        }
        for (int i = 0; i < GameScreen2.actionQueue.size(); ++i) {
            Actor him;
            HeroUnit other;
            // Queue entries that are null, are the player, or have no locked HeroUnit for their id
            // are skipped; the HeroUnit found by id is added, not the queue entry.
            if ((him = (HeroUnit) GameScreen2.actionQueue.elementAt(i)) == null || GameScreen2.player.id == him.id || (other = Actor.findHero(him.id)) == null || !other.isLocked()) continue;
            menuEntries.addElement((Object) other);
        }
    }

    // 绘制目标选择菜单
    public static void drawMenu(Graphics g) {
        // Each row is 33 high with 5 between and around rows; with 2 entries the column is 81,
        // centred in 360 at listY 139, and the panel is 125 high.
        listWidth = 33 * menuEntries.size() + 5 * (menuEntries.size() + 1);
        listY = (360 - listWidth) / 2;
        listHeight = listWidth + 26 + 18;
        MenuRenderer.drawInfoPanel(g, 253, listY - 13 - 20, 134, listHeight, true, GameScreen2.getSecondaryString(496), true);
        for (int i = 0; i < menuEntries.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) menuEntries.elementAt(i)) == null) continue;
            if (i == cursor) {
                GameCanvas.drawGradientRect(255, listY + 3 + i * 38, 130, 33, 6113836, 9142619, 16);
            }
            // Rows step by 38, the 33 row height plus the 5 gap, matching the highlight drawn
            // above.
            int rowY = listY + i * 38;
            GameScreen2.drawUnitPortrait(g, actor, 270, rowY + 3, 1);
            GameScreen2.currentFrame.paintFrame(14, 270, rowY + 3, 0);
            Actor.findHero(actor.id);
            // count and secondCount are treated as percentages of a 56-pixel bar: a count of 50
            // gives 28.
            int firstBar = actor.count * 56 / 100;
            int secondBar = actor.secondCount * 56 / 100;
            // the player's bars are scaled against its own stats
            if (actor.id == GameScreen2.player.id) {
                // For the player, the bars instead show HeroUnit.maxItemCap against stats[4] and
                // maxItemRange against stats[5].
                firstBar = HeroUnit.maxItemCap * 56 / ((HeroUnit) actor).stats[4];
                secondBar = HeroUnit.maxItemRange * 56 / ((HeroUnit) actor).stats[5];
            }
            g.setColor(16711680);
            g.fillRect(308, rowY + 3 + 26, firstBar, 3);
            g.setColor(255);
            g.fillRect(308, rowY + 3 + 31, secondBar, 3);
            g.setColor(-597591);
            TextRenderer.setMode((byte) 0);
            TextRenderer.drawAligned(g, actor.name, 305, rowY, 4);
            TextRenderer.setMode((byte) 1);
        }
        GameScreen2.redrawState = 0;
    }

    // 更新目标选择菜单（处理输入）
    public static void updateMenu() {
        // canSkip is reset on every call and set only when the pointer taps the row already under
        // the cursor.
        GameScreen2.canSkip = false;
        // Hit areas are rebuilt from the listY last set by drawMenu, one 130 by 33 rect per entry
        // with 5 between.
        int[][] positions = GameScreen2.buildCenteredColumn(menuEntries.size(), listY + 3, 130, 33, 5);
        int index = 0;
        while (index < menuEntries.size()) {
            Actor entry;
            // Tapping another row only moves the cursor; the first matching row ends the search.
            if ((entry = (Actor) menuEntries.elementAt(index)) != null && GameScreen2.hitTestPointerRect(positions[index])) {
                if (cursor == index) {
                    GameScreen2.canSkip = true;
                } else {
                    cursor = index;
                }
                GameScreen2.redrawState = 3;
                break;
            }
            ++index;
        }
        int size = menuEntries.size();
        // Inputs are checked in order: the first test moves the cursor up, wrapping to the last
        // row, and the second moves it down, wrapping to 0.
        if (!GameScreen2.canAct(16388)) {
            if (!GameScreen2.canAct(33024)) {
                // Confirm comes from either of two input tests or a tap in the 90 by 90 area at
                // 510, 268; anything else falls to the cancel test and returns unchanged unless
                // that test passes.
                if (!GameScreen2.canAct(196640) && !GameScreen2.canAct(196608) && !GameScreen2.hitTestCursorRect(510, 268, 90, 90)) {
                    if (!GameScreen2.canAct(262144) && !GameScreen2.resolveHitAreas()) {
                        return;
                    }
                    // Cancelling resets the cursor to row 0 and updates the screen without using
                    // anything.
                    cursor = 0;
                    GameScreen2.updateScreen();
                    return;
                }
                // The chosen row becomes HeroUnit.chosenTarget before tryItem runs on the record
                // whose id is in scroll, and is cleared afterwards when it is the player.
                HeroUnit.chosenTarget = (Actor) menuEntries.elementAt(cursor);
                GameScreen2.player.tryItem(Pet.findById(scroll));
                if (HeroUnit.chosenTarget.id == GameScreen2.player.id) {
                    HeroUnit.chosenTarget = null;
                }
                GameScreen2.updateScreen();
                cursor = 0;
                return;
            }
            if (cursor < size - 1) {
                ++cursor;
                return;
            }
            cursor = 0;
            return;
        }
        if (cursor > 0) {
            --cursor;
            return;
        }
        cursor = size - 1;
    }

    // ---- the names other classes call these by

    static void readList(ByteReader2 reader) {
        loadAll(reader);
    }

    static Pet find(int id) {
        return findById(id);
    }

    static void apply(Pet pet) {
        register(pet);
    }

    /** the cast time of a skill (its hp field, in ms), drawn as the hero's cast bar */
    static int castDuration(int id) {
        return getHpById(id);
    }

    /** the skill used when none is chosen: the pending one or the next quick-use one */
    static Pet defaultSkill() {
        return pickNext();
    }

    /** the basic attack of the player's class */
    static int basicAttackId() {
        return getTierOffset();
    }

    /**
     * Tests readiness, phase 0, not a mode value.
     */
    static boolean isKindC(Pet pet) {
        return isReady(pet);
    }

    /** the skills the target menu (state 71) is for, see HeroUnit's use of isKindB */
    static boolean canQueue(Pet pet) {
        return isKindB(pet);
    }

    static void setQueueTarget(Actor actor) {
        refreshMenu(actor);
    }

    final boolean isMarked() {
        return isFlagged();
    }

    final void setMarked(boolean flagged) {
        setFlagged(flagged);
    }

    /** packet 2709 takes a skill off the quick-use rotation */
    final void setVisible(boolean shown) {
        setFlagged(shown);
    }

    final boolean isBusy() {
        return isCoolingDown();
    }

    /** as EquipMenu tests it: locked, or not in the quick-use rotation */
    final boolean isRestricted() {
        return isAvailable();
    }

    /** the one skill that is not used directly (ItemGrid.showMessage 538 instead, as HeroUnit does) */
    final boolean isLocked() {
        return isBoss();
    }

    /** the skill state and the current skill id the server sets (messages 1229, 2710) */
    static int state;
    static int currentId;

    /**
     * The short value is widened to int without change.
     */
    static void setState(short value) {
        state = value;
    }
}
