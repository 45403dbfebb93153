import javax.microedition.lcdui.Graphics;

/**
 * Something that stands on the map: a hero, a monster, an army, an object.
 * Positions are map pixels (24 per tile); the screen shows them scaled by
 * 3/2, and bounds are kept in that scaled space.
 *
 * kind: 0 hero (HeroUnit), 1 monster/NPC (Actor2, the "castles" list:
 * isCastle, isNpc), 2 army (BattleCanvas, the "armies" list: isArmy,
 * isObject), 3 map object (ItemEntry, static map objects), 4 ActorDef.
 *
 * Static map objects come from record 3 of a map pack, one record per
 * object: u8 n, then n s16 values (GameScreen2.readUnsignedShort passes
 * them here when the first value is below 300):
 *   args[0] object id (sprite GameScreen2.skipBytes(id), i.e. id + 217)
 *   args[1] x, args[2] y   map pixels
 *   args[3] animation of that sprite (default 0)
 *   args[4] flags: 1 mirror left-right, 2 mirror top-bottom,
 *           4 stands in front (drawn over actors; made see-through when it
 *           hides one)
 *   args[5] draw layer (group; the draw list is sorted by layer, then y)
 */
public class Base {
    /** position in map pixels */
    int x;
    int y;
    /** 0 hero, 1 monster, 2 army, 3 map object, 4 ActorDef */
    int kind;
    /** server template id */
    int typeId;
    /** draw layer, sorted before y */
    int group;
    int level;
    int grade;
    int quality;
    /** screen box {x1, y1, x2, y2} in map pixels scaled by 3/2 */
    int[] bounds;
    /** bounds plus whatever this object hides, see markCovered */
    int[] outerBounds;
    /** this object stands in front of an actor in the current frame */
    boolean covered;
    boolean visible = true;
    /** drawn with the actors, sorted, not only on the map background */
    boolean shown;
    Sprite sprite;
    int animKey;
    int frame;
    /** palette of sprite used for this object */
    int variant;
    /** mirror flags: 1 left-right, 2 top-bottom */
    int drawFlags;
    private int frameTicks;
    private boolean animationDone;

    public Base() {
    }

    /** a static map object from the map's object records (see above) */
    public Base(short[] args, byte n) {
        kind = 3;
        sprite = ImageCache.getSprite(GameScreen2.skipBytes(args[0]));
        x = n > 1 ? args[1] : 0;
        y = n > 2 ? args[2] : 0;
        animKey = n > 3 ? args[3] : 0;
        drawFlags = n > 4 ? args[4] & 3 : 0;
        shown = n > 4 && (args[4] & 4) != 0;
        group = n > 5 ? args[5] : 0;
        computeBounds();
        GameScreen2.commandList.addElement(this);
    }

    final boolean isHero() {
        return kind == 0;
    }

    final boolean isCastle() {
        return kind == 1;
    }

    final boolean isArmy() {
        return kind == 2;
    }

    /** non-player characters: the monsters (Actor2) */
    final boolean isNpc() {
        return kind == 1;
    }

    /** the army objects (BattleCanvas) that players own */
    final boolean isObject() {
        return kind == 2;
    }

    final boolean isVisible() {
        return visible;
    }

    /** an army (BattleCanvas), as the callers that cast to it after the test call it */
    final boolean isBattler() {
        return kind == 2;
    }

    /** a hero (HeroUnit), as the callers that cast to it after the test call it */
    final boolean isHeroUnit() {
        return kind == 0;
    }

    final boolean isFriendly() {
        return kind == 0;
    }

    final boolean isTargetable() {
        return kind == 0;
    }

    /** a monster (Actor2), as the callers that cast to it after the test call it */
    final boolean isSubtype() {
        return kind == 1;
    }

    final boolean isEnemy() {
        return kind == 1;
    }

    /** a hero, as PacketDecoder.writeSelectTarget asks */
    final boolean isPlayer() {
        return kind == 0;
    }

    /** a monster (Actor2), as PacketDecoder.writeSelectTarget asks */
    final boolean isMonster() {
        return kind == 1;
    }

    // ------------------------------------------------------------ animation

    /** starts animation a of the sprite unless it is already playing */
    final void setAnim(int a) {
        if (a != animKey || animationDone) {
            animKey = a;
            frame = 0;
            frameTicks = 0;
            animationDone = false;
        }
    }

    final void playAction(int a) {
        setAnim(a);
    }

    final void setAnimation(int a) {
        setAnim(a);
    }

    final void playAnim(int a) {
        setAnim(a);
    }

    /** the animation of the sprite, given with it as Actor.getIcon(n) / Actor.getAux(n) */
    final void setAux(int a) {
        setAnim(a);
    }

    /** one game tick of the animation; at its end it restarts if loop, else holds the last step */
    final void animate(boolean loop) {
        if (sprite == null) {
            return;
        }
        int length = sprite.getSequenceLength(animKey);
        int delay = sprite.getFrameDelay(animKey, frame);
        if (length == 0 || delay == 0) {
            return;
        }
        if (++frameTicks < delay) {
            return;
        }
        frameTicks = 0;
        if (++frame >= length) {
            animationDone = true;
            frame = loop ? 0 : length - 1;
        }
    }

    final void nextFrame() {
        animate(true);
    }

    final void updateAnimation() {
        animate(true);
    }

    /** the animation has shown its last step for its full time */
    final boolean isCoolingDown() {
        return animationDone;
    }

    /** an animated object that needs its game tick (see process) */
    final boolean isPending() {
        return visible && sprite != null && sprite.getSequenceLength(animKey) > 1;
    }

    /** the game tick of an animated map object */
    final void process() {
        animate(true);
    }

    // -------------------------------------------------------------- drawing

    /** draws at (x, y) given in map pixels relative to the camera */
    void draw(Graphics g, int x, int y) {
        if (covered) {
            return;
        }
        drawAt(g, x * 3 >> 1, y * 3 >> 1);
    }

    /** draws the current animation step with its origin at screen point (x, y) */
    final void drawAt(Graphics g, int x, int y) {
        if (sprite == null) {
            return;
        }
        sprite.setPalette(variant);
        sprite.drawAnimationFrame(g, animKey, frame, x, y, drawFlags, 0, 0);
    }

    final void drawBody(Graphics g, int x, int y) {
        drawAt(g, x, y);
    }

    final void drawSprite(Graphics g, int x, int y) {
        drawAt(g, x, y);
    }

    // ------------------------------------------------------ bounds and cover

    /** bounds of the current animation step at the object's position */
    final void computeBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        int sx = x * 3 >> 1;
        int sy = y * 3 >> 1;
        if (sprite == null) {
            bounds[0] = bounds[2] = sx;
            bounds[1] = bounds[3] = sy;
        } else {
            sprite.getFrameBounds(bounds, animKey, frame, sx, sy, drawFlags);
        }
    }

    final void updateBounds() {
        computeBounds();
    }

    /** finishes an object built field by field (GameScreen2.spawnObject): its bounds for the draw list */
    void init() {
        computeBounds();
    }

    /** objects that stand in front can hide an actor */
    final boolean canBeCovered() {
        return shown && sprite != null;
    }

    final boolean intersects(int[] area) {
        if (bounds == null) {
            computeBounds();
        }
        return overlaps(bounds, area);
    }

    /** this object hides area; it spreads to objects touching the area too */
    final void markCovered(int[] area) {
        if (bounds == null) {
            computeBounds();
        }
        if (!covered || outerBounds == null) {
            outerBounds = new int[4];
            System.arraycopy(bounds, 0, outerBounds, 0, 4);
        }
        covered = true;
        if (area[0] < outerBounds[0]) outerBounds[0] = area[0];
        if (area[1] < outerBounds[1]) outerBounds[1] = area[1];
        if (area[2] > outerBounds[2]) outerBounds[2] = area[2];
        if (area[3] > outerBounds[3]) outerBounds[3] = area[3];
    }

    /** two boxes {x1, y1, x2, y2} share some area */
    static boolean overlaps(int[] a, int[] b) {
        if (a == null || b == null) {
            return false;
        }
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
