import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map views. new NameTable(0) is the minimap in the corner of the map
 * screen (GameScreen2.activeProfile: update() every frame,
 * drawProfile(g) inside HUD frame 124), new NameTable(1) the full map of
 * state 58 and new NameTable(2) the server's list of places of state 83
 * (ids/names from opcode 855, load() puts the cursor on the first one).
 *
 * The maps are drawn from the map's collision layer (GameScreen2.bufferC,
 * one byte per tile, 23 = blocked): walkable tiles light, blocked tiles
 * dark, then the markers the server sends (coords, by Coord.toKey(x, y);
 * Coord.x/y are tiles), the monsters, the other heroes and the player.
 */
final class NameTable {
    /** view shown by states 58/83: 1 full map, 2 list of places */
    static int mode;
    /** map images built so far, by map id and tile size (cleared on a new map) */
    static Hashtable entries = new Hashtable();
    /** markers on the map by Coord.toKey(x, y) */
    static Hashtable coords = new Hashtable();
    /** map names by map id, and the world's name (filled at boot) */
    static String[] mapNames;
    static String worldName;
    /** the list of places of state 83 */
    static int[] ids;
    static String[] names;

    private static final int BLOCKED = 23;
    private static final int COLOR_FLOOR = 0x6b8e5a;
    private static final int COLOR_WALL = 0x2b2a1e;
    private static final int COLOR_MARK = 0x3f8fff;
    private static final int COLOR_MONSTER = 0xe03020;
    private static final int COLOR_HERO = 0x40e040;
    private static final int COLOR_PLAYER = 0xffffff;
    /** rows of the list of places shown at once */
    private static final int LIST_ROWS = 8;
    private static final int LIST_WIDTH = 360;

    private static int listCursor;

    private final int kind;
    // the map area on the screen and the tiles shown in it
    private int areaX;
    private int areaY;
    private int areaW;
    private int areaH;
    private int cell;
    private int firstCol;
    private int firstRow;

    NameTable(int kind) {
        this.kind = kind;
        if (kind == 0) {
            int[] box = new int[4];
            if (GameScreen2.currentFrame != null) {
                GameScreen2.currentFrame.layoutFrame(box, 124, 525, 12, 0);
            }
            areaX = box[0] + 4;
            areaY = box[1] + 4;
            areaW = box[2] - box[0] - 8;
            areaH = box[3] - box[1] - 8;
            cell = 2;
        } else {
            areaX = 40;
            areaY = 44;
            areaW = 560;
            areaH = 260;
            cell = 0;
        }
    }

    /** state 83: starts the list of places at its first entry */
    static void load() {
        listCursor = 0;
        GameScreen2.redrawState = 3;
    }

    private static int mapWidth() {
        return GameScreen2.bufferC != null ? GameScreen2.bufferPos : 0;
    }

    private static int mapHeight() {
        return GameScreen2.bufferC != null ? GameScreen2.bufferLength : 0;
    }

    /** the minimap follows the player; the full views take the keys */
    final void update() {
        if (kind == 0) {
            if (GameScreen2.player == null || areaW <= 0 || areaH <= 0) {
                return;
            }
            int cols = areaW / cell;
            int rows = areaH / cell;
            firstCol = clamp(GameScreen2.player.x / 24 - cols / 2, mapWidth() - cols);
            firstRow = clamp(GameScreen2.player.y / 24 - rows / 2, mapHeight() - rows);
            return;
        }
        if (kind == 2 && names != null && names.length > 0) {
            int hit = GameScreen2.findHitRow(Math.min(LIST_ROWS, names.length - pageStart()), 640 - LIST_WIDTH >> 1,
                    listTop(), LIST_WIDTH, 28);
            if (hit != -1) {
                listCursor = pageStart() + hit;
                choose();
                return;
            }
            if (GameScreen2.canAct(16388)) {
                listCursor = listCursor > 0 ? listCursor - 1 : names.length - 1;
                GameScreen2.redrawState = 3;
            } else if (GameScreen2.canAct(33024)) {
                listCursor = listCursor < names.length - 1 ? listCursor + 1 : 0;
                GameScreen2.redrawState = 3;
            } else if (GameScreen2.canAct(196608)) {
                choose();
                return;
            }
        }
        if (GameScreen2.canAct(262144)) {
            GameScreen2.popState();
        }
    }

    private static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }

    private static int pageStart() {
        return listCursor / LIST_ROWS * LIST_ROWS;
    }

    private static int listTop() {
        int count = Math.min(LIST_ROWS, names.length - pageStart());
        return (360 - (count * 28 + 4) >> 1) + 3;
    }

    // asks the server for the chosen place
    private static void choose() {
        if (ids == null || listCursor < 0 || listCursor >= ids.length) {
            return;
        }
        GameScreen2.activeConnection.sendSelect(ids[listCursor]);
        GameScreen2.showPopupDefault();
        GameScreen2.popState();
    }

    /** the minimap */
    final void drawProfile(Graphics g) {
        if (kind != 0 || areaW <= 0 || areaH <= 0 || GameScreen2.bufferC == null) {
            return;
        }
        int cols = Math.min(areaW / cell, mapWidth() - firstCol);
        int rows = Math.min(areaH / cell, mapHeight() - firstRow);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(areaX, areaY, cols * cell, rows * cell);
        g.drawImage(mapImage(cell), areaX - firstCol * cell, areaY - firstRow * cell, Graphics.TOP | Graphics.LEFT);
        drawUnits(g, areaX, areaY, firstCol, firstRow, cols, rows, cell);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** states 58 (the whole map) and 83 (the list of places) */
    final void paint(Graphics g) {
        String title = worldName;
        if (kind == 1 && mapNames != null && GameScreen2.mapId >= 0 && GameScreen2.mapId < mapNames.length) {
            title = mapNames[GameScreen2.mapId];
        }
        MenuRenderer.drawMessageScreen(g, true, kind == 2 ? 2 : -1, 39, title != null ? title : "", false);
        if (kind == 2) {
            if (names == null || names.length == 0) {
                return;
            }
            int start = pageStart();
            String[] rows = new String[Math.min(LIST_ROWS, names.length - start)];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = names[start + i];
            }
            MenuRenderer.drawMenu(g, rows, LIST_WIDTH, listCursor - start, true, false);
            return;
        }
        int w = mapWidth();
        int h = mapHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int size = Math.max(1, Math.min(areaW / w, areaH / h));
        int x = areaX + (areaW - w * size >> 1);
        int y = areaY + (areaH - h * size >> 1);
        g.drawImage(mapImage(size), x, y, Graphics.TOP | Graphics.LEFT);
        drawUnits(g, x, y, 0, 0, w, h, size);
    }

    // the whole collision layer, size pixels per tile
    private static Image mapImage(int size) {
        String key = GameScreen2.mapId + "/" + size;
        Image image = (Image) entries.get(key);
        if (image == null) {
            int width = mapWidth();
            int height = mapHeight();
            image = Image.createImage(Math.max(1, width * size), Math.max(1, height * size));
            Graphics ig = image.getGraphics();
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    int i = r * width + c;
                    ig.setColor(i < GameScreen2.bufferC.length && GameScreen2.bufferC[i] == BLOCKED ? COLOR_WALL : COLOR_FLOOR);
                    ig.fillRect(c * size, r * size, size, size);
                }
            }
            entries.put(key, image);
        }
        return image;
    }

    private static void drawUnits(Graphics g, int x, int y, int col0, int row0, int cols, int rows, int size) {
        int dot = size < 3 ? 3 : size;
        Enumeration marks = coords.elements();
        while (marks.hasMoreElements()) {
            Coord c = (Coord) marks.nextElement();
            dot(g, x, y, c.x - col0, c.y - row0, cols, rows, size, dot, COLOR_MARK);
        }
        dots(g, Actor.castles, x, y, col0, row0, cols, rows, size, dot, COLOR_MONSTER);
        dots(g, Actor.heroes, x, y, col0, row0, cols, rows, size, dot, COLOR_HERO);
        if (GameScreen2.player != null) {
            dot(g, x, y, GameScreen2.player.x / 24 - col0, GameScreen2.player.y / 24 - row0, cols, rows, size, dot, COLOR_PLAYER);
        }
    }

    private static void dots(Graphics g, Vector actors, int x, int y, int col0, int row0, int cols, int rows,
            int size, int dot, int color) {
        for (int i = 0; i < actors.size(); i++) {
            Base b = (Base) actors.elementAt(i);
            if (b != null && b != GameScreen2.player && b.isVisible()) {
                dot(g, x, y, b.x / 24 - col0, b.y / 24 - row0, cols, rows, size, dot, color);
            }
        }
    }

    private static void dot(Graphics g, int x, int y, int col, int row, int cols, int rows, int size, int dot, int color) {
        if (col < 0 || row < 0 || col >= cols || row >= rows) {
            return;
        }
        g.setColor(color);
        g.fillRect(x + col * size + (size - dot >> 1), y + row * size + (size - dot >> 1), dot, dot);
    }
}
