/*
 * Base class for map units (castles, heroes and armies), with three static registries that
 * findById scans and removeUnit prunes. Each instance holds map position, facing and a linear move
 * toward a target: moveTo sets the target, stepMove computes one frame's step, and checkArrival
 * applies it. Three short queues of floating numbers (effect records, values, bonuses) are aged by
 * updateEffects and drawn by drawEffects. Five animation slots hold skills sorted by level, and
 * timed effects (TimedItem) add and remove those skills through their rewards. When sharesCount is
 * set, counts are read from and written to static HeroUnit fields instead of this instance.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Castles, heroes and armies are told apart through the Base tests isCastle, isHero and isArmy,
 * and the finders cast to Actor2, HeroUnit and BattleCanvas on that basis.
 */
public class Actor extends Base implements Constants {
    public static boolean initialized = false;
    /**
     * findUnit searches heroes, then castles, then armies, so an id present in two lists resolves
     * to the hero or castle first.
     */
    public static Vector castles = new Vector();
    public static Vector heroes = new Vector();
    public static Vector armies = new Vector();
    /** the tutorial makes the hero take one step (HeroUnit.updateHeroTick) */
    static boolean forcedStep;
    /**
     * isRemoved returns this flag as it stands, and isValid requires it to be false.
     */
    boolean active;
    /**
     * When true, getCount, setCount, setSecondCount and isDepleted use HeroUnit.maxItemCap and
     * maxItemRange in place of count and secondCount. initLists allocates the value and bonus
     * queues only in that case, so the flag must be set before init.
     */
    boolean sharesCount = false;
    public int id;
    public int side;
    public String name;
    public int group;
    /**
     * Facing direction 0 to 7 in the scheme of directionTo (0 up, 2 right, 4 down, 6 left); it
     * starts at 4.
     */
    byte state = 4;
    /**
     * Stored as a byte, so setCount(200) keeps -56, and isDepleted then reports true.
     */
    byte count;
    byte secondCount;
    /**
     * Item id lists indexed [stat pair][threshold rule], filled by loadTable; each row stays null
     * until loaded, and tryAssign then returns false.
     */
    private static int[][][] triggerTable = new int[2][2][];
    byte action;
    public static AnimationPlayer renderer;
    /**
     * Step for the current frame, written by setVelocity and consumed by checkArrival; the byte
     * cast wraps any step beyond -128..127.
     */
    private byte dx;
    private byte dy;
    private boolean moving;
    /**
     * Remaining move time in the units of GameCanvas.frameDelta; stepMove spends it frame by
     * frame.
     */
    private int speed;
    public int targetX;
    public int targetY;
    /**
     * Up to five packed records: the low 16 bits hold the amount drawn as "-n", bits 16 to 31 hold
     * a label index plus one, and bits 28 and up pick a sprite frame plus one. effectAges is
     * parallel and counts up to 1000.
     */
    private long[] effectRecords;
    private int[] effectAges;
    private int effectCount;
    int recordTimer = 0;
    /**
     * Allocated only for sharesCount units, with room for ten entries and ages parallel as for the
     * effect records.
     */
    private int[] valueHistory;
    private int[] valueAges;
    private int valueCount;
    private int valueTimer = 0;
    /**
     * Four ints per skill id, read at n<<2: sprite id, sequence, flags, level. The 208 ints give
     * 52 entries, and addSkill accepts ids 1 to 51; entry 0 is unused.
     */
    private static int[] skillTable = {
        -1, -1, 0, 0, 35, 0, 0, 0, 34, 0,
        0, 0, 35, 1, 0, 0, 42, 0, 1, 0,
        42, 1, 1, 0, 35, 3, 4, 0, 33, 0,
        0, 0, 31, 0, 0, 0, 32, 0, 0, 0,
        32, 1, 1, 0, 32, 3, 0, 0, 32, 4,
        0, 0, 32, 5, 1, 0, 32, 6, 0, 0,
        32, 7, 0, 0, 36, 0, 0, 0, 30, 0,
        0, 0, 35, 2, 0, 0, 42, 2, 0, 0,
        42, 3, 0, 0, 32, 2, 0, -10, 37, 0,
        4, -10, 37, 1, 4, 0, 39, 0, 0, 0,
        40, 0, 0, 0, 38, 0, 1, -10, 38, 1,
        1, 0, 43, 0, 2, 0, 32, 8, 1, 0,
        41, 0, 1, -10, 41, 1, 1, 0, 37, 0,
        1, -10, 32, 0, 4, 0, 51, 0, 0, 0,
        52, 0, 0, 0, 35, 4, 0, 0, 54, 0,
        0, 0, 56, 0, 0, 0, 57, 0, 0, 0,
        58, 0, 0, 0, 59, 0, 0, 0, 44, 0,
        12, -10, 45, 0, 12, -10, 46, 0, 12, -10,
        47, 0, 1, 0, 60, 0, 0, 0, 61, 0,
        0, 0, 65, 0, 16, 0, 62, 0, 0, 0,
        63, 0, 0, 0, 64, 0, 0, 0
    };
    /**
     * Same layout and lifetime as valueHistory, drawn by drawBonusTexts.
     */
    private int[] bonusValues;
    private int[] bonusAges;
    private int bonusCount;
    private int bonusTimer = 0;
    /**
     * Paired by index with skillIds; addSkill and removeSkill move the players along with their
     * ids and reuse them, and none are created after initSlots.
     */
    private AnimationPlayer[] slots = null;
    // packed entries: bits 0-15 skill id, bits 16-23 level, bits 24-31 flags
    private int[] skillIds = null;
    /**
     * Skill id (Integer) to a short[2] world position; drawSkillIcons draws that skill there, and
     * removeSkill drops the entry.
     */
    public Hashtable positionCache = new Hashtable();
    /**
     * TimedItem list; addEffect keeps at most one item of a type, and removeEffect takes its
     * reward skills off again.
     */
    Vector effects;

    /**
     * Eight directions clockwise from up (0) with odd values as diagonals; an axis wins outright
     * when it is more than three times the other. Example: (0,0) to (10,-2) gives 10 > 6, so 2;
     * (0,0) to (3,-3) gives 1. Equal points hit deltaY == 0 with deltaX 0 and return 6.
     */
    public static int directionTo(int x1, int y1, int x2, int y2) {
        int deltaX = x2 - x1;
        int deltaY = y2 - y1;
        if (deltaY == 0) {
            return deltaX > 0 ? 2 : 6;
        }
        if (deltaX == 0) {
            return deltaY < 0 ? 0 : 4;
        }
        if (deltaY < 0) {
            if (Math.abs(deltaY) > Math.abs(deltaX) * 3) {
                return 0;
            }
            if (Math.abs(deltaX) > 3 * Math.abs(deltaY)) {
                return deltaX > 0 ? 2 : 6;
            }
            return deltaX > 0 ? 1 : 7;
        }
        if (Math.abs(deltaY) > Math.abs(deltaX) * 3) {
            return 4;
        }
        if (Math.abs(deltaX) > 3 * Math.abs(deltaY)) {
            return deltaX > 0 ? 2 : 6;
        }
        return deltaX > 0 ? 3 : 5;
    }

    public static Actor2 findCastle(int i) {
        return (Actor2) Actor.findById(castles, i);
    }

    public static BattleCanvas findArmy(int i) {
        return (BattleCanvas) Actor.findById(armies, i);
    }

    public static HeroUnit findHero(int i) {
        return (HeroUnit) Actor.findById(heroes, i);
    }

    /**
     * Returns the entry only when it reports isHero, so an id found in the list but held by
     * another kind gives null.
     */
    public static HeroUnit findActiveHero(Vector vector, int i) {
        if (vector == null) {
            return null;
        }
        Base base = Actor.findById(vector, i);
        if (base != null && base.isHero()) {
            return (HeroUnit) base;
        }
        return null;
    }

    /**
     * Linear scan that skips null entries and returns the first actor with the id.
     */
    public static Actor findById(Vector vector, int i) {
        if (vector == null) {
            return null;
        }
        Actor actor = null;
        for (int j = 0; j < vector.size(); ++j) {
            actor = (Actor) vector.elementAt(j);
            if (actor == null || actor.id != i) continue;
            return actor;
        }
        return null;
    }

    public static Actor findUnit(int i) {
        Actor actor;
        actor = Actor.findHero(i);
        if (actor != null) {
            return actor;
        }
        actor = Actor.findCastle(i);
        if (actor != null) {
            return actor;
        }
        return Actor.findArmy(i);
    }

    /**
     * The id is always taken out of the draw list and overlays first; the result reports only
     * whether one of the three registries held it, and only the first registry that does is
     * changed.
     */
    public static boolean removeUnit(int i) {
        Actor.removeFromList(GameScreen2.drawList, i);
        Actor.removeFromList(OptionsMenu.overlays, i);
        if (Actor.removeFromList(heroes, i)) {
            return true;
        }
        if (Actor.removeFromList(castles, i)) {
            return true;
        }
        if (Actor.removeFromList(armies, i)) {
            return true;
        }
        return false;
    }

    /**
     * Only castle, army or hero entries are compared, and only the first match is removed.
     */
    public static boolean removeFromList(Vector vector, int i) {
        if (vector == null) {
            return false;
        }
        for (int j = 0; j < vector.size(); ++j) {
            Base base = (Base) vector.elementAt(j);
            if ((!base.isCastle() && !base.isArmy() && !base.isHero() || base == null) || ((Actor) base).id != i) continue;
            vector.removeElementAt(j);
            return true;
        }
        return false;
    }

    /**
     * With flag false the hero list is refilled with the player alone; the pending message queue
     * is emptied in either case.
     */
    public static void clearLists(boolean flag) {
        Actor.castles.removeAllElements();
        Actor.armies.removeAllElements();
        PacketDecoder.messageQueue.removeAllElements();
        Actor.heroes.removeAllElements();
        if (!flag) {
            Actor.heroes.addElement(GameScreen2.player);
        }
        System.gc();
    }

    /**
     * Castles are set to action 3, which setAction then holds until action 4 is requested; heroes
     * get phase 5. The count is zeroed in both cases.
     */
    public final void finishAction() {
        if (this.isCastle()) {
            ((Actor2) this).setAction(3, 4);
        } else if (this.isHero()) {
            ((HeroUnit) this).setPhase(5);
        }
        this.setCount(0);
    }

    /**
     * initLists reads sharesCount, so that flag must be set before this call for the value and
     * bonus queues to exist.
     */
    final void init(String string, int i, int i2) {
        this.name = string;
        this.id = i;
        this.side = i2;
        this.initLists();
    }

    /**
     * setFacing also updates the mirror bit of drawFlags, so facing must go through it rather than
     * straight into state.
     */
    final void setState(int i, int i2, int i3, int i4) {
        this.group = i;
        this.x = i2;
        this.y = i3;
        this.state = (byte) i4;
        this.setFacing(this.state);
    }

    /**
     * Example: the actor at (3,4) and the point (0,0) give 9 + 16 = 25; int arithmetic overflows
     * once a distance exceeds about 46340.
     */
    final int distanceSquared(int i, int i2) {
        int i3 = this.x - i;
        int i4 = this.y - i2;
        return i3 * i3 + i4 * i4;
    }

    /**
     * Bit 0 of drawFlags is set only for facing 2 and cleared for every other direction, 6
     * included.
     */
    final void setFacing(int i) {
        this.state = (byte) i;
        switch (this.state) {
            case 2: {
                this.drawFlags |= 1;
                break;
            }
            case 6: {
                this.drawFlags &= ~1;
                break;
            }
            default: {
                this.drawFlags &= ~1;
            }
        }
    }

    /**
     * A shared-count unit is depleted when HeroUnit.maxItemCap is 0 or below; any other unit when
     * its own count is.
     */
    public final boolean isDepleted() {
        if (this.sharesCount) {
            if (HeroUnit.maxItemCap <= 0) {
                return true;
            }
            return false;
        }
        if (this.count <= 0) {
            return true;
        }
        return false;
    }

    public final int getCount() {
        if (this.sharesCount) {
            return HeroUnit.maxItemCap;
        }
        return this.count;
    }

    public final void setCount(int i) {
        if (this.sharesCount) {
            HeroUnit.maxItemCap = i;
        } else {
            this.count = (byte) i;
        }
    }

    public final void setSecondCount(int i) {
        if (this.sharesCount) {
            HeroUnit.maxItemRange = i;
        } else {
            this.secondCount = (byte) i;
        }
    }

    /**
     * i 0 compares HeroUnit.maxItemCap with player stats[4], i 1 maxItemRange with stats[5].
     * Option k of selectedOption[i+2] gives a threshold of 10+10k percent, and of
     * selectedOption[i] 30+10k percent; the last option of each list turns that check off.
     * Example: stats[4] 200, option 1 for the first check gives 200*20/100 = 40, so a cap of 40 or
     * less calls tryAssign(0,0). Both checks can fire in one call.
     */
    public static void balanceTroops(int i) {
        int i3 = i == 0 ? GameScreen2.player.stats[4] : GameScreen2.player.stats[5];
        int i4 = i == 0 ? HeroUnit.maxItemCap : HeroUnit.maxItemRange;

        if (OptionsMenu.selectedOption[i + 2] != OptionsMenu.conversionOptionsY.length - 1 && i4 <= i3 * (10 + OptionsMenu.selectedOption[i + 2] * 10) / 100) {
            Actor.tryAssign(i, 0);
        }
        if (OptionsMenu.selectedOption[i + 0] != OptionsMenu.conversionOptionsCount.length - 1 && i4 <= i3 * (30 + OptionsMenu.selectedOption[i + 0] * 10) / 100) {
            Actor.tryAssign(i, 1);
        }
    }

    /**
     * Reads four lists in the order [0][0], [0][1], [1][0], [1][1], each as a signed byte count
     * followed by that many ints; a count byte above 127 reads as negative.
     */
    public static void loadTable(ByteReader2 byteReader) {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                byte b = byteReader.readByte();
                Actor.triggerTable[i][j] = new int[b];
                for (int k = 0; k < b; ++k) {
                    Actor.triggerTable[i][j][k] = byteReader.readInt();
                }
            }
        }
    }

    /**
     * Two passes over the listed items: if any one is recent, nothing is used and the result is
     * false; otherwise the first item whose level does not exceed the player's is used. Returns
     * false when imageA is null or no item qualifies.
     */
    private static boolean tryAssign(int i, int i2) {
        int[] arrn = Actor.triggerTable[i][i2];
        if (arrn == null) {
            return false;
        }
        Unit item = null;
        if (GameScreen2.imageA != null) {
            for (int j = 0; j < arrn.length; ++j) {
                item = GameScreen2.imageA.findGoodsById(arrn[j]);
                if (item == null || !item.isRecent()) continue;
                return false;
            }
            for (int j = 0; j < arrn.length; ++j) {
                item = GameScreen2.imageA.findGoodsById(arrn[j]);
                if (item == null || item.level > GameScreen2.player.level) continue;
                GameScreen2.activeConnection.useItem(item, GameScreen2.player);
                return true;
            }
        }
        return false;
    }

    /** a unit the hero may target: on the player's map part and alive (the callers' isAvailable) */
    public final boolean isAvailable() {
        return !this.sharesCount && !this.isOutOfPlay();
    }

    /** on another map part than the player, or fallen (false for a unit that shares a count) */
    public final boolean isOutOfPlay() {
        if (this.sharesCount) {
            return false;
        }
        if (this.group != GameScreen2.player.group) {
            return true;
        }
        if (this.isDepleted()) {
            return true;
        }
        return false;
    }

    final void setAction(int i, int i2) {
        // A castle in action 3 ignores every request except action 4; a negative animation index
        // becomes 0.
        if (this.isCastle() && this.action == 3 && i != 4) {
            return;
        }
        this.action = (byte) i;
        this.setAnim(i2 >= 0 ? i2 : 0);
    }

    /**
     * Castles: while any game flag is set, hostility means the castle's level differs from the
     * player's speed2; otherwise level packs a team, where a non-zero high half marks the low half
     * as the team id. Example: 0x10003 is team 3, hostile unless the player's team is 3, and
     * 0x00003 is hostile to all. Heroes: the player never; paired heroes or flag 1 always; flag
     * 262144 unless locked or hidden; then the speed2 test; else canAttackOther. Other kinds are
     * never hostile.
     */
    static boolean isHostile(Actor actor) {
        if (actor.isCastle()) {
            int cond1_arg = ((Actor2) actor).level;

            if (GameScreen2.anyFlagSet()) {
                if (GameScreen2.player.speed2 != cond1_arg) {
                    return true;
                }
                return false;
            } else {
                boolean hasTeam = cond1_arg >> 16 != 0;
                int team = cond1_arg & 0xFFFF;
                if (hasTeam) {
                    if (team != GameScreen2.player.team) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        }
        if (actor.isHero()) {
            HeroUnit heroUnit = (HeroUnit) actor;
            if (heroUnit == GameScreen2.player) {
                return false;
            }
            if (GameScreen2.player.isPairedWith(heroUnit) || GameScreen2.hasFlag(1)) {
                return true;
            }
            if (GameScreen2.hasFlag(262144)) {
                if (heroUnit.isLocked() || heroUnit.isHidden()) {
                    return false;
                }
                return true;
            }
            if (GameScreen2.anyFlagSet()) {
                if (GameScreen2.player.speed2 != heroUnit.speed2) {
                    return true;
                }
                return false;
            }
            return HeroUnit.canAttackOther(heroUnit);
        }
        return false;
    }

    /**
     * The shared renderer is set to frame 1 for a hostile target and 0 otherwise, then its
     * previous frame is put back so other users of the renderer see no change.
     */
    final void drawSelection(Graphics graphics, int n, int n2) {
        if (HeroUnit.chosenTarget == this) {
            Actor.renderer.advance();
            int frame = Actor.renderer.animation.getFrame();
            if (Actor.isHostile(HeroUnit.chosenTarget)) {
                Actor.renderer.animation.setFrame(1);
            } else {
                Actor.renderer.animation.setFrame(0);
            }
            Actor.renderer.drawWithFlags(graphics, n, n2, this.drawFlags);
            Actor.renderer.animation.setFrame(frame);
        }
    }

    final void drawEffects(Graphics graphics, int n, int n2) {
        int n6;
        int n8;
        int n7;
        int n3;
        int n4 = n;
        if (this.effectCount > 0) {
            // Kinds 1 and 2 (unless their sprite is image 159) place text 10 pixels above the top
            // of frame 0; the rest use a fixed 60 pixels above.
            n3 = !(2 == this.kind || 1 == this.kind) || this.sprite == ImageCache.getSprite(159) ? n2 - 60 : n2 - this.sprite.getFrameHeight(0) - 10;
            // Shared-count units drift down, others up: 30 pixels per 1000 age units, so an age of
            // 500 moves text 15 pixels.
            int n10 = this.sharesCount ? 30 : -30;
            for (int i = 0; i < this.effectCount; ++i) {
                n7 = this.effectAges[i] * n10 / 1000;
                int n9;
                // A label index of 0 in bits 16 to 31 means no label, because of the minus one.
                if ((n9 = (int) (this.effectRecords[i] >> 16 & 0xFFFFL) - 1) >= 0 && n9 < TextRenderer.stringsBoot.length) {
                    graphics.setColor(2099456);
                    TextRenderer.setMode((byte) 1);
                    TextRenderer.setGlyphColor(graphics, -5041, -6924519, 4);
                    TextRenderer.draw(graphics, TextRenderer.stringsBoot[n9], n4, n3 + n7);
                }
                // An amount of 0 ends the loop, so no later record is drawn this frame.
                if ((n8 = (int) (this.effectRecords[i] & 0xFFFFL)) == 0) break;

                if (Actor.isSpecialRecord(this.effectRecords[i])) {
                    TextRenderer.setCharset(4);
                } else {
                    TextRenderer.setCharset(3);
                }
                if (this.kind == 0) {
                    if (this.variant == 5) {
                        TextRenderer.setSpriteFrame(2);
                    } else {
                        TextRenderer.setSpriteFrame(3);
                    }
                } else if (this.kind == 1) {
                    TextRenderer.setSpriteFrame(4);
                }
                // A frame given in the record's top bits overrides the frame chosen by kind above.
                if ((n6 = (int) (this.effectRecords[i] >> 28)) > 0) {
                    TextRenderer.setSpriteFrame(n6 - 1);
                }
                TextRenderer.setMode((byte) 2);
                TextRenderer.drawAligned(graphics, new StringBuffer().append("-").append(n8).toString(), n4, n3 + n7, 17);
                TextRenderer.setSpriteFrame(0);
                TextRenderer.setMode((byte) 1);
            }
        }
        // Value and bonus texts are drawn for every actor, but their queues only fill for
        // shared-count units.
        this.drawValues(graphics, n - 13, n2);
        this.drawBonusTexts(graphics, n - 10, n2 - 27);
    }

    /**
     * Expired TimedItems go through removeEffect so their reward skills are taken off as well;
     * null entries are dropped.
     */
    final void updateEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            TimedItem timedItem = (TimedItem) this.effects.elementAt(i);
            if (timedItem != null) {
                if (!timedItem.isExpired()) continue;
                this.removeEffect(timedItem);
                continue;
            }
            this.effects.removeElementAt(i);
        }
        if (this.effectCount > 0) {
            for (int i = 0; i < this.effectCount; ++i) {
                // An entry that has reached age 1000 is removed on this update; later entries
                // shift left and i is stepped back to check the entry now at i. Example: with a
                // frameDelta of 50, an entry reaches 1000 after 20 updates and goes on the 21st.
                if (this.effectAges[i] >= 1000) {
                    for (int j = i; j < this.effectCount - 1; ++j) {
                        this.effectRecords[j] = this.effectRecords[j + 1];
                        this.effectAges[j] = this.effectAges[j + 1];
                    }
                    --this.effectCount;
                    --i;
                    continue;
                }
                this.effectAges[i] += GameCanvas.frameDelta;
            }
            this.recordTimer -= GameCanvas.frameDelta;
        }
        if (this.valueCount > 0) {
            for (int i = 0; i < this.valueCount; ++i) {
                if (this.valueAges[i] >= 1000) {
                    for (int j = i; j < this.valueCount - 1; ++j) {
                        this.valueHistory[j] = this.valueHistory[j + 1];
                        this.valueAges[j] = this.valueAges[j + 1];
                    }
                    --this.valueCount;
                    --i;
                    continue;
                }
                this.valueAges[i] += GameCanvas.frameDelta;
            }
            this.valueTimer -= GameCanvas.frameDelta;
        }
        if (this.bonusCount > 0) {
            for (int i = 0; i < this.bonusCount; ++i) {
                if (this.bonusAges[i] >= 1000) {
                    for (int j = i; j < this.bonusCount - 1; ++j) {
                        this.bonusValues[j] = this.bonusValues[j + 1];
                        this.bonusAges[j] = this.bonusAges[j + 1];
                    }
                    --this.bonusCount;
                    --i;
                    continue;
                }
                this.bonusAges[i] += GameCanvas.frameDelta;
            }
            this.bonusTimer -= GameCanvas.frameDelta;
        }
    }

    /**
     * Setting 4 at 0 hides skills and at 1 shows only the player's. Slots are sorted by level, so
     * this draws the leading negative-level slots and returns at the first level of 0 or more.
     */
    final void drawSkills(Graphics graphics, int n, int n2) {
        if (OptionsMenu.getSetting(4) == 0) {
            return;
        }
        if (OptionsMenu.getSetting(4) == 1 && this.id != GameScreen2.player.id) {
            return;
        }
        if (this.skillIds != null) {
            for (int i = 0; i < 5 && (this.skillIds[i] & 0xFFFF) != 0; ++i) {
                int n3 = Actor.getLevel(this.skillIds[i]);
                int n4 = this.drawFlags;
                // Flag 8 draws at the screen origin with no mirroring.
                if ((Actor.getFlags(this.skillIds[i]) & 8) != 0) {
                    n = 0;
                    n2 = 0;
                    n4 = 0;
                }
                if (n3 >= 0) {
                    return;
                }
                this.slots[i].drawWithFlags(graphics, n, n2, n4);
            }
        }
    }

    /**
     * Draws the slots with level 0 or more, the complement of drawSkills, and counts each drawn
     * icon in StatusReport.values[7].
     */
    final void drawSkillIcons(Graphics graphics, int n, int n2) {
        if (OptionsMenu.getSetting(4) == 0) {
            return;
        }
        if (OptionsMenu.getSetting(4) == 1 && this.id != GameScreen2.player.id) {
            return;
        }
        if (this.skillIds != null) {
            for (int i = 0; i < 5 && (this.skillIds[i] & 0xFFFF) != 0; ++i) {
                int n3 = n;
                int n4 = n2;
                if (Actor.getLevel(this.skillIds[i]) >= 0) {
                    int n5 = this.drawFlags;
                    if ((Actor.getFlags(this.skillIds[i]) & 8) != 0) {
                        n3 = 0;
                        n4 = 0;
                        n5 = 0;
                    }
                    // A cached world position overrides both the given point and the flag 8
                    // origin; world to screen is (world - camera) * 3 >> 1, so world 100 with
                    // camera 40 gives 90.
                    short[] sArray = (short[]) this.positionCache.get(new Integer(this.skillIds[i] & 0xFFFF));
                    if (sArray != null) {
                        n3 = (sArray[0] - GameScreen2.cameraX) * 3 >> 1;
                        n4 = (sArray[1] - GameScreen2.cameraY) * 3 >> 1;
                    }
                    // Flag 0x10 on a hero ties the icon to the hero's own animation, mirrored with
                    // it, and skips the icon while the hero has no target.
                    if (this.isHero() && (Actor.getFlags(this.skillIds[i]) & 0x10) != 0) {
                        Sprite sprite;
                        HeroUnit heroUnit = (HeroUnit) this;
                        if (!heroUnit.hasTarget() || (sprite = heroUnit.anim.sprite) == null) continue;
                        int n6 = heroUnit.drawFlags == 1 ? -sprite.getOffsetX(0, 0) : sprite.getOffsetX(0, 0);
                        n3 = ((heroUnit.anim.x - GameScreen2.cameraX) * 3 >> 1) + n6;
                        n4 = ((heroUnit.anim.y - GameScreen2.cameraY) * 3 >> 1) + sprite.getOffsetY(0, 0);
                    }
                    this.slots[i].drawWithFlags(graphics, n3, n4, n5);
                    ++StatusReport.values[7];
                }
            }
        }
    }

    /**
     * Heroes turn to one of four directions, non-heroes only to 2 or 6; a non-hero with the same x
     * ends up facing 0. Example for a hero: dx 3, dy -6 gives 6 <= 6, so facing 0.
     */
    final void faceTowards(int n, int n2) {
        int n3 = this.x;
        int n4 = n - n3;
        int actualState = 0;
        if (this.isHero()) {
            int deltaX = n - this.x;
            int deltaY = n2 - this.y;
            // vertical facing wins unless the horizontal distance is more than half the vertical one
            if (deltaX > 0) {
                actualState = 2 * Math.abs(deltaX) <= Math.abs(deltaY) ? (deltaY < 0 ? 0 : 4) : 2;
            } else if (deltaX < 0) {
                actualState = 2 * Math.abs(deltaX) <= Math.abs(deltaY) ? (deltaY < 0 ? 0 : 4) : 6;
            } else {
                actualState = deltaY < 0 ? 0 : 4;
            }
        } else {
            if (n4 > 0) {
                actualState = 2;
            } else if (n4 < 0) {
                actualState = 6;
            }
        }
        this.setFacing(actualState);
    }

    public final void setVelocity(int n, int n2) {
        this.dx = (byte) n;
        this.dy = (byte) n2;
    }

    /**
     * Applies the step once and zeroes it, so the step from one stepMove moves the actor once.
     */
    public final void checkArrival() {
        this.x += this.dx;
        this.y += this.dy;
        this.dy = 0;
        this.dx = 0;
    }

    final boolean isMoving() {
        return this.moving;
    }

    /**
     * n3 is the move duration spent by stepMove. A depleted shared-count unit shows a message and
     * does not start moving.
     */
    final void moveTo(int n, int n2, int n3) {
        if (this.sharesCount && this.isDepleted()) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(539));
            return;
        }
        this.moving = true;
        this.speed = n3;
        this.targetX = n;
        this.targetY = n2;
        this.faceTowards(this.targetX, this.targetY);

        if (Actor.isBlockedAt(n, n2)) {
            new StringBuffer().append(this.name).append(GameScreen2.getSecondaryString(540)).append(n).append(" ,").append(n2).append(")").toString();
        }
    }

    final void stopMoving() {
        this.moving = false;
        this.speed = 0;
        this.targetX = 0;
        this.targetY = 0;
    }

    /**
     * Jumps straight to the target when a move is in progress, then ends the move.
     */
    final void resetPosition() {
        if (this.moving) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.stopMoving();
        }
    }

    final void stepMove() {
        // No step is taken while an effect with flag 16 or 8 is held; addEffect also ends any move
        // when such an effect arrives.
        if (this.moving && !this.hasEffect(16) && !this.hasEffect(8)) {
            int n = this.targetX - this.x;
            int n2 = this.targetY - this.y;
            int n3 = 0;
            int n4 = 0;
            // Each frame covers frameDelta/speed of the remaining distance, so the move is linear.
            // Example: 48 pixels, speed 400, delta 50 gives a step of 6 and speed 350; then
            // 42*50/350 = 6 again.
            if (GameCanvas.frameDelta < this.speed) {
                n3 = n * GameCanvas.frameDelta / this.speed;
                n4 = n2 * GameCanvas.frameDelta / this.speed;
                this.speed -= GameCanvas.frameDelta;
            } else {
                // On the last frame heroes get the whole remaining distance; other kinds get a
                // zero step and stay where the last partial step left them.
                if (this.isHero()) {
                    n3 = n;
                    n4 = n2;
                }
                this.stopMoving();
            }
            this.setVelocity(n3, n4);
        }
    }

    public static boolean isBlockedAt(int n, int n2) {
        // Pixels to 24-pixel tiles: (50,30) is tile (2,1).
        return Actor.isTileBlocked(n / 24, n2 / 24);
    }

    public static boolean isTileBlocked(int n, int n2) {
        // Tiles on or outside the border count as blocked; valid tiles are 1 to bufferPos-1 across
        // and 1 to bufferLength-1 down.
        if (n < 1 || n > GameScreen2.bufferPos - 1 || n2 < 1 || n2 > GameScreen2.bufferLength - 1) {
            return true;
        }
        return HeroUnit.isTargetMode(Actor.getTile(n, n2));
    }

    public static boolean isWalkable(int n, int n2) {
        // Out-of-range tiles give true here too; in range the result is true for any tile other
        // than -1.
        if (n < 1 || n > GameScreen2.bufferPos - 1 || n2 < 1 || n2 > GameScreen2.bufferLength - 1) {
            return true;
        }
        if (Actor.getTile(n, n2) != -1) {
            return true;
        }
        return false;
    }

    public static int getTile(int n, int n2) {
        if (n < 1 || n > GameScreen2.bufferPos - 1 || n2 < 1 || n2 > GameScreen2.bufferLength - 1) {
            return 23;
        }
        // Row-major map of width bufferPos; out-of-range tiles read as 23.
        return GameScreen2.bufferC[n + n2 * GameScreen2.bufferPos];
    }

    /**
     * addSkill rejects an id already present, so repeated calls do not stack skills 22 and 23.
     */
    public final void refreshSkills() {
        addSkill(22);
        this.addSkill(23);

        if (this.sharesCount) {
            SoundManager.playLoop(6, 0, 0);
        }
    }

    final void initLists() {
        // Five effect records always; the value and bonus queues only for shared-count units.
        this.effectRecords = new long[5];
        this.effectAges = new int[5];
        this.effectCount = 0;
        this.recordTimer = 0;
        this.initSlots();
        this.effects = new Vector();
        if (this.sharesCount) {
            this.valueHistory = new int[10];
            this.valueAges = new int[10];
            this.valueCount = 0;
            this.valueTimer = 0;
            this.bonusValues = new int[10];
            this.bonusAges = new int[10];
            this.bonusCount = 0;
            this.bonusTimer = 0;
        }
    }

    private static boolean isSpecialRecord(long l) {
        // Tests bits 16 to 27 only; with the top bits clear, a special record is the one labelled
        // with string index 3 in drawEffects.
        int n = (int) (l >> 16 & 0xFFFL);
        if (n == 4) {
            return true;
        }
        return false;
    }

    final void addRecord(long l) {
        int n = (int) (l & 65535L);
        if (Actor.isSpecialRecord(l)) {
            new StringBuffer().append("").append(this.id).append("/").append(n).append(" F?:").append(Actor.isSpecialRecord(l)).toString();
        }
        // A full queue drops its oldest record so the new one goes in at the end.
        if (this.effectCount >= 5) {
            int n2 = 0;
            for (n2 = 0; n2 < 4; ++n2) {
                this.effectRecords[n2] = this.effectRecords[n2 + 1];
                this.effectAges[n2] = this.effectAges[n2 + 1];
            }
            --this.effectCount;
        }
        this.effectRecords[this.effectCount] = l;
        this.effectAges[this.effectCount] = 0;
        ++this.effectCount;
        // A special record on an ordinary unit also calls GameScreen2.updateTimers(5, 1, 1, 1).
        if (Actor.isSpecialRecord(l) && !this.sharesCount) {
            GameScreen2.getSecondaryString(541);
            GameScreen2.updateTimers(5, 1, 1, 1);
        }
    }

    final void addValueText(int n) {
        // Holds ten values; when full, the oldest is dropped first.
        if (this.valueCount >= 10) {
            int n2 = 0;
            for (n2 = 0; n2 < 9; ++n2) {
                this.valueHistory[n2] = this.valueHistory[n2 + 1];
                this.valueAges[n2] = this.valueAges[n2 + 1];
            }
            --this.valueCount;
        }
        this.valueHistory[this.valueCount] = n;
        this.valueAges[this.valueCount] = 0;
        ++this.valueCount;
    }

    private void drawValues(Graphics graphics, int n, int n2) {
        if (this.valueCount <= 0) {
            return;
        }
        int n3 = n2 - 85;
        for (int i = 0; i < this.valueCount; ++i) {
            int n4 = this.valueAges[i] * -30 / 1000;
            // The short cast keeps only the low 16 bits: 70000 shows as +4464.
            int n5 = (short) this.valueHistory[i];
            TextRenderer.setCharset(3);
            TextRenderer.setSpriteFrame(2);
            String string = n5 >= 0 ? "+" : "";
            TextRenderer.setMode((byte) 2);
            TextRenderer.drawAligned(graphics, new StringBuffer().append(string).append(n5).toString(), n, n3 + n4, 17);
            TextRenderer.setSpriteFrame(0);
            TextRenderer.setMode((byte) 1);
        }
    }

    final void addBonusText(int n) {
        if (this.bonusCount >= 10) {
            int n2 = 0;
            for (n2 = 0; n2 < 9; ++n2) {
                this.bonusValues[n2] = this.bonusValues[n2 + 1];
                this.bonusAges[n2] = this.bonusAges[n2 + 1];
            }
            --this.bonusCount;
        }
        this.bonusValues[this.bonusCount] = n;
        this.bonusAges[this.bonusCount] = 0;
        ++this.bonusCount;
    }

    /**
     * Drawn 60 pixels above the given point, rising 30 pixels over an entry's life, with the full
     * int value.
     */
    private void drawBonusTexts(Graphics graphics, int n, int n2) {
        if (this.bonusCount <= 0) {
            return;
        }
        int n3 = n2 - 60;
        for (int i = 0; i < this.bonusCount; ++i) {
            int n4 = this.bonusAges[i] * -30 / 1000;
            int n5 = this.bonusValues[i];
            TextRenderer.setCharset(3);
            TextRenderer.setSpriteFrame(1);
            String string = n5 >= 0 ? "+" : "";
            TextRenderer.setMode((byte) 2);
            TextRenderer.drawAligned(graphics, new StringBuffer().append(string).append(n5).toString(), n, n3 + n4, 17);
            TextRenderer.setMode((byte) 1);
            TextRenderer.setSpriteFrame(0);
        }
    }

    /**
     * n must be 0 to 51 or the table read throws.
     */
    static Sprite getIcon(int n) {
        return ImageCache.getSprite(Actor.skillTable[n << 2]);
    }

    static int getAux(int n) {
        return Actor.skillTable[(n << 2) + 1];
    }

    private static int getFlags(int n) {
        // Unsigned top byte of a packed slot entry.
        return n >>> 24;
    }

    private static int getLevel(int n) {
        // Signed byte, so levels run -128 to 127: a table level of -10 packs as 0xF6 and reads
        // back as -10.
        return (byte) (n >> 16);
    }

    final void initSlots() {
        this.slots = new AnimationPlayer[5];
        this.skillIds = new int[5];
        for (int i = 0; i < 5; ++i) {
            this.slots[i] = new AnimationPlayer();
            this.slots[i].setAnimation(null);
            this.skillIds[i] = 0;
        }
    }

    /**
     * Accepts ids 1 to 51; fails when slot 4 is already used or the id is present. The new skill
     * goes before the first slot of equal or higher level. Example: levels [-10, 0, 1] plus a
     * level 0 skill puts it at index 1 and shifts the others right. The player leaving slot 4 is
     * reused for the new slot.
     */
    final boolean addSkill(int n) {
        if (n <= 0) {
            return false;
        }
        int n2 = Actor.skillTable[(n << 2) + 2];
        int n3 = Actor.skillTable[(n << 2) + 3];
        if (n > 0 && n < 52) {
            if ((this.skillIds[4] & 0xFFFF) != 0) return false;
            // slots stay sorted by level; insert before the first slot whose level is not lower
            int n7 = 0;
            while (n7 < 5 && (this.skillIds[n7] & 0xFFFF) != 0) {
                if ((this.skillIds[n7] & 0xFFFF) == n) {
                    return false;
                }
                if (Actor.getLevel(this.skillIds[n7]) < n3) {
                    ++n7;
                    continue;
                }
                AnimationPlayer animationPlayer = this.slots[4];
                int n8 = 4;
                while (n8 > n7) {
                    this.skillIds[n8] = this.skillIds[n8 - 1];
                    this.slots[n8] = this.slots[n8 - 1];
                    --n8;
                }
                this.skillIds[n7] = 0;
                this.slots[n7] = animationPlayer;
                this.slots[n7].setAnimation(null);
                break;
            }
            if (n7 < 0 || n7 >= 5) {
                return false;
            }
            // Packs the id with the table's level in bits 16 to 23 and its flags in bits 24 to 31;
            // flag bit 1 makes the animation loop.
            int n10 = n & 0xFFFF | (n3 & 0xFF) << 16 | (n2 & 0xFF) << 24;
            AnimationPlayer animationPlayer = this.slots[n7];
            Sprite sprite = Actor.getIcon(n);
            int aux = Actor.getAux(n);
            animationPlayer.setAnimation(sprite);
            animationPlayer.setSequence(aux);
            this.slots[n7].loop = (n2 & 1) != 0;
            this.skillIds[n7] = n10;
            return true;
        }
        return false;
    }

    /**
     * Indexes outside 0 to 4 are ignored, which covers the -1 that removeEffect passes for a skill
     * not held. The freed player is cleared and moved to slot 4.
     */
    private void removeSkill(int n) {
        if (n < 0 || n >= 5) {
            return;
        }
        this.positionCache.remove(new Integer(this.skillIds[n] & 0xFFFF));
        AnimationPlayer animationPlayer = this.slots[n];
        for (int i = n; i < 4; ++i) {
            this.skillIds[i] = this.skillIds[i + 1];
            this.slots[i] = this.slots[i + 1];
        }
        animationPlayer.setAnimation(null);
        this.slots[4] = animationPlayer;
        this.skillIds[4] = 0;
    }

    final void updateSlots() {
        if (this.skillIds == null) {
            return;
        }
        if (this.slots != null) {
            for (int i = 0; i < 5; ++i) {
                if ((this.skillIds[i] & 0xFFFF) == 0) continue;
                // Running and looping (flag 1) slots advance; a finished slot with flag 2 stays on
                // its last frame; any other finished slot is removed, and i steps back to check
                // the slot that shifted in.
                if (this.slots[i] == null || this.slots[i].animation == null || !this.slots[i].isFinished() || (Actor.getFlags(this.skillIds[i]) & 1) != 0) {
                    this.slots[i].advance();
                    continue;
                }
                if ((Actor.getFlags(this.skillIds[i]) & 2) != 0) continue;
                this.removeSkill(i);
                --i;
            }
        }
    }

    final void drawOverlay(Graphics graphics) {
        boolean bl = false;
        // With no selection and flagAy clear the overlay is always drawn; otherwise only when a
        // slot with flag 4 holds an animation.
        if (GameScreen2.selectedIndex != -1 || GameScreen2.flagAy) {
            if (this.slots != null) {
                for (int i = 0; i < 5; ++i) {
                    if (this.slots[i] == null || this.slots[i].animation == null || (Actor.getFlags(this.skillIds[i]) & 4) == 0) continue;
                    bl = true;
                    break;
                }
            }
        } else {
            bl = true;
        }
        if (!bl) {
            return;
        }
        int n = this.x - GameScreen2.cameraX;
        int n2 = this.y - GameScreen2.cameraY;
        // Dims the whole 640 by 360 screen with a fill pattern, then draws this actor on top at
        // its camera position.
        GameCanvas.fillPattern(Integer.MIN_VALUE);
        GameCanvas.fillTiled(graphics, 0, 0, 640, 360);
        this.draw(graphics, n, n2);
    }

    final void addEffect(TimedItem timedItem) {
        TimedItem timedItem2;
        // An effect of the same type is removed first, with its skills, so each type appears at
        // most once.
        if ((timedItem2 = this.findEffect(timedItem.type)) != null) {
            this.removeEffect(timedItem2);
        }
        this.effects.addElement(timedItem);
        if (timedItem.rewards != null) {
            for (int i = 0; i < timedItem.rewards.length; ++i) {
                if (timedItem.rewards[i] == 0) continue;
                this.addSkill(timedItem.rewards[i]);
            }
        }
        if (timedItem.hasFlag(8) || timedItem.hasFlag(16)) {
            if (this.moving) {
                this.stopMoving();
            }
        }
    }

    /**
     * Returns the first effect of the type, or null.
     */
    final TimedItem findEffect(int n) {
        TimedItem timedItem = null;
        for (int i = 0; i < this.effects.size(); ++i) {
            TimedItem timedItem2 = (TimedItem) this.effects.elementAt(i);
            if (timedItem2 == null || timedItem2.type != n) continue;
            timedItem = timedItem2;
            break;
        }
        return timedItem;
    }

    final void clearEffects() {
        // Walks backward because removeEffect deletes from the list being walked; the list is
        // emptied afterwards in any case.
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            this.removeEffect((TimedItem) this.effects.elementAt(i));
        }
        this.effects.removeAllElements();
    }

    final void removeEffect(TimedItem timedItem) {
        if (timedItem == null) {
            return;
        }
        // Without rewards only this instance is removed; with rewards each non-zero reward skill
        // is taken off its slot, and the effects of the same type are removed.
        if (timedItem.rewards == null) {
            this.effects.removeElement(timedItem);
            return;
        }
        for (int i = 0; i < timedItem.rewards.length; ++i) {
            if (timedItem.rewards[i] == 0) continue;
            int n = timedItem.rewards[i];
            int n2 = -1;
            if (n >= 0) {
                for (int n4 = 0; n4 < 5; ++n4) {
                    if ((this.skillIds[n4] & 0xFFFF) != n) continue;
                    n2 = n4;
                    break;
                }
            }
            this.removeSkill(n2);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            TimedItem timedItem2 = (TimedItem) this.effects.elementAt(i);
            if (timedItem2 == null || timedItem2.type != timedItem.type) continue;
            this.effects.removeElementAt(i);
        }
    }

    /**
     * n is a flag bit tested with TimedItem.hasFlag, not a type.
     */
    final boolean hasEffect(int n) {
        for (int i = 0; i < this.effects.size(); ++i) {
            TimedItem timedItem = (TimedItem) this.effects.elementAt(i);
            if (timedItem == null || !timedItem.hasFlag(n)) continue;
            return true;
        }
        return false;
    }

    final TimedItem getEffect(int n) {
        for (int i = 0; i < this.effects.size(); ++i) {
            TimedItem timedItem = (TimedItem) this.effects.elementAt(i);
            if (timedItem == null || timedItem.type != n) continue;
            return timedItem;
        }
        return null;
    }

    /**
     * Scans from the end of the list, so the newest effects win, and shows at most four icons at x
     * 70, 95, 120 and 145.
     */
    final void drawTimers() {
        int n = 0;
        int n2 = this.effects.size();
        int n4 = n2 - 1;
        // newest effects first, at most four icons
        while (n4 >= 0 && n < 4) {
            TimedItem timedItem = (TimedItem) this.effects.elementAt(n4);
            if (timedItem != null && timedItem.state == 1) {
                // Remaining time; an effect whose time is up is not drawn and takes no place.
                long l = timedItem.expireTime - GameScreen2.frameTime();
                int n5 = 70 + n * 25;
                if (l > 0) {
                    GameScreen2.canvasGraphics.setColor(10397608);
                    GameScreen2.canvasGraphics.drawRect(n5 - 2, 68, 27, 27);
                    // Under five seconds left, the icon is drawn on 2 of every 5 frames, so it
                    // blinks.
                    if (l > 5000 || l <= 5000 && GameScreen2.frameCounter % 5 < 2) {
                        TimedItem.paintIcon(GameScreen2.canvasGraphics, timedItem.amount, n5, 70);
                    }
                    ++n;
                }
            }
            --n4;
        }
    }

    // ---- the names other classes call these members by

    static Actor byGuid(int i) {
        return Actor.findUnit(i);
    }

    static BattleCanvas findNpc(int i) {
        return Actor.findArmy(i);
    }

    static HeroUnit findInList(Vector vector, int i) {
        return Actor.findActiveHero(vector, i);
    }

    static HeroUnit findHeroIn(Vector vector, int i) {
        return Actor.findActiveHero(vector, i);
    }

    /** tile coordinates, as isTileBlocked */
    static boolean isBlocked(int n, int n2) {
        return Actor.isTileBlocked(n, n2);
    }

    static Sprite getSprite(int n) {
        return Actor.getIcon(n);
    }

    static int getAuxData(int n) {
        return Actor.getAux(n);
    }

    /** reads the table of items used automatically when hit or mana run low (balanceTroops) */
    static void readUpdate(ByteReader2 byteReader) {
        Actor.loadTable(byteReader);
    }

    /** the target panel's test: an army (BattleCanvas) shows no hit points and no level */
    final boolean isDead() {
        return this.isArmy();
    }

    /** an army (BattleCanvas), as PacketDecoder tests before casting the target to it */
    final boolean isAlive() {
        return this.isArmy();
    }

    /** a target still there and alive (the opposite of HeroUnit.isInvalid) */
    final boolean isValid() {
        return !this.isDepleted() && !this.active;
    }

    /** active is set while the actor is gone from the map (dead, hidden, removed) */
    final boolean isRemoved() {
        return this.active;
    }

    /** the monster update loop (GameScreen2.updateUnits) sets the action and its animation so */
    final void setState(int i, int i2) {
        this.setAction(i, i2);
    }

    final void clearEntries() {
        this.clearEffects();
    }

    final void addEntry(TimedItem timedItem) {
        this.addEffect(timedItem);
    }

    /** an effect animation by its id (packet 1242), see addSkill */
    final boolean addEffect(int n) {
        return this.addSkill(n);
    }

    final TimedItem effectAt(int n) {
        return this.getEffect(n);
    }

    final TimedItem findEntry(int n) {
        return this.getEffect(n);
    }

    static {
        boolean[] arrbl = {false, false, false, false};
    }

    /** input is held while a purchase is confirmed (GameScreen2.confirmSelection) */
    static boolean locked;
    /** when the actor's state last changed (message 1225: dead) */
    long stateTime;

    static void setLocked(boolean lock) {
        locked = lock;
    }

    /**
     * For the player, GameScreen2.deathTime is set from GameScreen2.now(), not from the time
     * passed in.
     */
    final void setStateTime(long time) {
        this.stateTime = time;
        if (this == GameScreen2.player) {
            GameScreen2.deathTime = GameScreen2.now();
        }
    }
}
