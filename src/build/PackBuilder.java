import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the data packs the game loads from its jar, from the readable sources next to this file.
 *
 * Run at build time (generate-resources) as a single-file program:
 *     java src/build/PackBuilder.java src/build target/classes
 *
 * Pack container (read by GameCanvas.loadResource / readRecord), all little-endian:
 *     u16 recordCount, u16 chunkCount (always 1 here), u16 firstRecordOfChunk[chunkCount],
 *     (recordCount + 1) x u32 offset (absolute in the file), then the records.
 *     Record i is bytes [off[i], off[i+1]); the first byte of a non-empty record is a type byte
 *     that the reader skips (written as 0 here). An empty record has no bytes at all.
 *
 * Files written:
 *     /oo            build info (oo.properties)
 *     /al.png /bl.png splash placeholders
 *     /1             text tables 0-4 (text/N.txt)
 *     /2             20 silent sounds
 *     /3             record 0 bitmap font (font.txt), record 1 the UI sprite
 *     /5             sprites 0-319
 *     /6             images 0-35
 *     /7 ...         maps (maps/*.txt), pack "/" + (7 + mapRes)
 */
public class PackBuilder {

    static File src;
    static File out;

    public static void main(String[] args) throws IOException {
        src = new File(args.length > 0 ? args[0] : "src/build");
        out = new File(args.length > 1 ? args[1] : "target/classes");
        out.mkdirs();
        writeBuildInfo();
        writeSplash();
        writeTexts();
        writeSounds();
        writeFontPack();
        Sprites.writeSpritePack(out, src);
        Sprites.writeImagePack(out);
        Maps.writeMaps(src, out);
    }

    // ---------------------------------------------------------------- pack container

    static byte[] pack(List<byte[]> records) {
        int n = records.size();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        le16(o, n);
        le16(o, 1);
        le16(o, 0);
        int pos = 6 + 4 * (n + 1);
        for (int i = 0; i <= n; i++) {
            le32(o, pos);
            if (i < n && records.get(i).length > 0) {
                pos += 1 + records.get(i).length;
            }
        }
        for (byte[] r : records) {
            if (r.length > 0) {
                o.write(0);
                o.write(r, 0, r.length);
            }
        }
        return o.toByteArray();
    }

    static void le16(ByteArrayOutputStream o, int v) {
        o.write(v & 0xFF);
        o.write((v >> 8) & 0xFF);
    }

    static void le32(ByteArrayOutputStream o, int v) {
        le16(o, v);
        le16(o, v >>> 16);
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }

    // ---------------------------------------------------------------- /oo

    /** int version, then four (u8 present, writeUTF) strings: note, channel, sub-channel, note. */
    static void writeBuildInfo() throws IOException {
        Properties p = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(new File(src, "oo.properties").toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(Integer.parseInt(p.getProperty("version").trim()));
        String[] keys = {"name", "channel", "subChannel", "note"};
        for (String k : keys) {
            String v = p.getProperty(k);
            if (v == null) {
                d.writeByte(0);
            } else {
                d.writeByte(1);
                d.writeUTF(v);
            }
        }
        d.flush();
        write("oo", b.toByteArray());
    }

    // ---------------------------------------------------------------- /1

    /**
     * text/N.txt holds table N: one entry per line, "index<TAB>text". Lines starting with '#' and blank
     * lines are skipped. In the text, \n is a line break and \\ a backslash. Missing indexes are empty
     * strings; the table's length is the highest index + 1.
     */
    static void writeTexts() throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (int t = 0; t < 5; t++) {
            TreeMap<Integer, String> entries = readTable(new File(src, "text/" + t + ".txt"));
            int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(count);
            for (int i = 0; i < count; i++) {
                String s = entries.get(i);
                d.writeUTF(s == null ? "" : s);
            }
            d.flush();
            records.add(b.toByteArray());
        }
        write("1", pack(records));
    }

    static TreeMap<Integer, String> readTable(File f) throws IOException {
        TreeMap<Integer, String> m = new TreeMap<>();
        if (!f.exists()) {
            return m;
        }
        int lineNo = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab < 0) {
                throw new IOException(f + ":" + lineNo + ": no TAB after the index");
            }
            int idx = Integer.parseInt(line.substring(0, tab).trim());
            if (m.containsKey(idx)) {
                throw new IOException(f + ":" + lineNo + ": index " + idx + " given twice");
            }
            m.put(idx, unescape(line.substring(tab + 1)));
        }
        return m;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- /2

    /** 20 records, each the smallest valid silent WAV: PCM, mono, 8 kHz, 8 bit, two samples of silence (0x80). */
    static void writeSounds() throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            records.add(silentWav());
        }
        write("2", pack(records));
    }

    static byte[] silentWav() {
        byte[] samples = {(byte) 0x80, (byte) 0x80};
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ascii(o, "RIFF");
        le32(o, 36 + samples.length);
        ascii(o, "WAVE");
        ascii(o, "fmt ");
        le32(o, 16);
        le16(o, 1);       // PCM
        le16(o, 1);       // mono
        le32(o, 8000);    // sample rate
        le32(o, 8000);    // byte rate
        le16(o, 1);       // block align
        le16(o, 8);       // bits per sample
        ascii(o, "data");
        le32(o, samples.length);
        o.write(samples, 0, samples.length);
        return o.toByteArray();
    }

    static void ascii(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        o.write(b, 0, b.length);
    }

    // ---------------------------------------------------------------- /3

    static final int GLYPH = 16;
    static final int SCALE = 2;

    static void writeFontPack() throws IOException {
        List<byte[]> records = new ArrayList<>();
        records.add(font());
        records.add(Sprites.uiSprite());
        write("3", pack(records));
    }

    /**
     * BitmapFont.load, big-endian: u8 flag (0 = advances follow), u8 glyphSize, s32 count,
     * count x (u16 char, s32 advance), then count x ceil(size*size/8) bytes of glyph bits
     * (row-major, least significant bit first, 1 = ink).
     */
    /** the glyphs of font.txt, in file order: character -> 8 rows of '#' and '.' */
    static java.util.LinkedHashMap<Character, String[]> glyphs() throws IOException {
        List<String> lines = Files.readAllLines(new File(src, "font.txt").toPath(), StandardCharsets.UTF_8);
        java.util.LinkedHashMap<Character, String[]> glyphs = new java.util.LinkedHashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.startsWith("U+")) {
                String[] rows = new String[8];
                for (int r = 0; r < 8; r++) {
                    rows[r] = lines.get(++i);
                }
                glyphs.put((char) Integer.parseInt(l.substring(2, 6), 16), rows);
            }
        }
        return glyphs;
    }

    static byte[] font() throws IOException {
        java.util.LinkedHashMap<Character, String[]> table = glyphs();
        List<Character> chars = new ArrayList<>(table.keySet());
        List<String[]> glyphs = new ArrayList<>(table.values());
        int rowBytes = (GLYPH * GLYPH + 7) / 8;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0);
        d.writeByte(GLYPH);
        d.writeInt(chars.size());
        for (int i = 0; i < chars.size(); i++) {
            d.writeChar(chars.get(i));
            d.writeInt((glyphs.get(i)[0].length() + 1) * SCALE);
        }
        for (String[] rows : glyphs) {
            byte[] bits = new byte[rowBytes];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < rows[r].length(); c++) {
                    if (rows[r].charAt(c) != '#') {
                        continue;
                    }
                    for (int dy = 0; dy < SCALE; dy++) {
                        for (int dx = 0; dx < SCALE; dx++) {
                            int p = (r * SCALE + dy) * GLYPH + c * SCALE + dx;
                            bits[p >> 3] |= 1 << (p & 7);
                        }
                    }
                }
            }
            d.write(bits);
        }
        d.flush();
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- splash images

    /** /al.png and /bl.png are drawn centred on the 640x360 screen at their own size (GameScreen2 drawLoading). */
    static void writeSplash() throws IOException {
        write("al.png", Png.frame(640, 360, 0xFF20304A, 0xFF4A6A9A, 120, 90));
        write("bl.png", Png.frame(640, 360, 0xFF2A2A2A, 0xFF6A6A6A, 120, 90));
    }
}

/** Minimal PNG writer: 8-bit RGBA, no interlace. */
class Png {

    static byte[] encode(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int p = argb[y * w + x];
                    raw.write((p >> 16) & 0xFF);
                    raw.write((p >> 8) & 0xFF);
                    raw.write(p & 0xFF);
                    raw.write((p >>> 24) & 0xFF);
                }
            }
            Deflater def = new Deflater(9);
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!def.finished()) {
                z.write(buf, 0, def.deflate(buf));
            }
            def.end();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8);
            d.writeByte(6);
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return o.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(o);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A filled w x h rectangle of colour fill with a border band of colour edge (or transparent when 0). */
    static int[] frameArgb(int w, int h, int fill, int edge, int insetX, int insetY) {
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inner = x >= insetX && x < w - insetX && y >= insetY && y < h - insetY;
                p[y * w + x] = inner ? edge : fill;
            }
        }
        return p;
    }

    static byte[] frame(int w, int h, int fill, int inner, int insetX, int insetY) {
        return encode(w, h, frameArgb(w, h, fill, inner, insetX, insetY));
    }

    static byte[] solid(int w, int h, int argb) {
        int[] p = new int[w * h];
        java.util.Arrays.fill(p, argb);
        return encode(w, h, p);
    }
}

/**
 * Builds one sprite record in Sprite's format (see the comment at the top of src/main/java/Sprite.java):
 * u8 imageCount, images (u16 w, u16 h, w*h u8 colour indices), u8 paletteCount, u8 colourCount, palettes (u32 ARGB),
 * u16 moduleCount, modules (u8 image, u16 x, u16 y, u16 w, u16 h), u16 frameCount, frames (u8 parts, per part
 * u16 module, s16 x, s16 y, u8 flags), u16 animationCount, animations (u8 steps, per step u16 frame, u8 delay,
 * s16 x, s16 y, u8 flags). All little-endian.
 */
class Sheet {
    final List<int[]> imageSizes = new ArrayList<>();
    final List<byte[]> imagePixels = new ArrayList<>();
    final List<int[]> palettes = new ArrayList<>();
    final List<int[]> modules = new ArrayList<>();
    final List<List<int[]>> frames = new ArrayList<>();
    final List<List<int[]>> animations = new ArrayList<>();

    /** an image of one colour index (the whole image is that colour) */
    int solidImage(int w, int h, int colour) {
        byte[] px = new byte[w * h];
        java.util.Arrays.fill(px, (byte) colour);
        imageSizes.add(new int[]{w, h});
        imagePixels.add(px);
        return imageSizes.size() - 1;
    }

    /** an image with a one-pixel border of colour edge around a fill of colour fill */
    int boxImage(int w, int h, int fill, int edge) {
        byte[] px = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                px[y * w + x] = (byte) (border ? edge : fill);
            }
        }
        imageSizes.add(new int[]{w, h});
        imagePixels.add(px);
        return imageSizes.size() - 1;
    }

    int image(int w, int h, byte[] px) {
        imageSizes.add(new int[]{w, h});
        imagePixels.add(px);
        return imageSizes.size() - 1;
    }

    int module(int image, int x, int y, int w, int h) {
        for (int i = 0; i < modules.size(); i++) {
            int[] m = modules.get(i);
            if (m[0] == image && m[1] == x && m[2] == y && m[3] == w && m[4] == h) {
                return i;
            }
        }
        modules.add(new int[]{image, x, y, w, h});
        return modules.size() - 1;
    }

    /** a frame of the given parts, each {module, x, y, flags} */
    int frame(List<int[]> parts) {
        frames.add(parts);
        return frames.size() - 1;
    }

    int frame(int module, int x, int y) {
        List<int[]> parts = new ArrayList<>();
        parts.add(new int[]{module, x, y, 0});
        return frame(parts);
    }

    /** an animation of steps {frame, delay, x, y, flags} */
    int animation(int... frameDelayPairs) {
        List<int[]> steps = new ArrayList<>();
        for (int i = 0; i < frameDelayPairs.length; i += 2) {
            steps.add(new int[]{frameDelayPairs[i], frameDelayPairs[i + 1], 0, 0, 0});
        }
        animations.add(steps);
        return animations.size() - 1;
    }

    byte[] bytes() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(imageSizes.size());
        for (int i = 0; i < imageSizes.size(); i++) {
            PackBuilder.le16(o, imageSizes.get(i)[0]);
            PackBuilder.le16(o, imageSizes.get(i)[1]);
            byte[] px = imagePixels.get(i);
            o.write(px, 0, px.length);
        }
        o.write(palettes.size());
        int colours = palettes.isEmpty() ? 0 : palettes.get(0).length;
        o.write(colours);
        for (int[] p : palettes) {
            for (int c = 0; c < colours; c++) {
                PackBuilder.le32(o, p[c]);
            }
        }
        PackBuilder.le16(o, modules.size());
        for (int[] m : modules) {
            o.write(m[0]);
            PackBuilder.le16(o, m[1]);
            PackBuilder.le16(o, m[2]);
            PackBuilder.le16(o, m[3]);
            PackBuilder.le16(o, m[4]);
        }
        PackBuilder.le16(o, frames.size());
        for (List<int[]> parts : frames) {
            o.write(parts.size());
            for (int[] p : parts) {
                PackBuilder.le16(o, p[0]);
                PackBuilder.le16(o, p[1]);
                PackBuilder.le16(o, p[2]);
                o.write(p[3]);
            }
        }
        PackBuilder.le16(o, animations.size());
        for (List<int[]> steps : animations) {
            o.write(steps.size());
            for (int[] s : steps) {
                PackBuilder.le16(o, s[0]);
                o.write(s[1]);
                PackBuilder.le16(o, s[2]);
                PackBuilder.le16(o, s[3]);
                o.write(s[4]);
            }
        }
        return o.toByteArray();
    }
}

/**
 * Placeholder sprites (/5, the UI sprite of /3) and images (/6): plain filled boxes, one colour per sprite id,
 * with the frame, animation and module numbers that the code asks for.
 */
class Sprites {

    static final int TRANSPARENT = 0x00000000;

    /** a palette: 0 transparent, 1 fill, 2 border, 3 light, 4 dark */
    static int[] palette(int fill) {
        return new int[]{TRANSPARENT, 0xFF000000 | fill, 0xFF201810, 0xFFF6E1A9, 0xFF101010};
    }

    /** a saturated colour that differs from one sprite id to the next */
    static int colourFor(int id) {
        float hue = (id * 47 % 360) / 360f;
        return java.awt.Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xFFFFFF;
    }

    static void writeSpritePack(File out, File src) throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (int id = 0; id < 320; id++) {
            records.add(sprite(id));
        }
        PackBuilder.write("5", PackBuilder.pack(records));
    }

    static byte[] sprite(int id) throws IOException {
        if (id >= 1 && id <= 4) {
            return charset(CHARSETS[id], CHARSET_COLOURS[id]);
        }
        if (id == 8) {
            return titleBackground();
        }
        if (id == 10) {
            return uiSheet();
        }
        if (id == 13) {
            return fullScreen(0x203040);
        }
        if (id == 18) {
            return spinner();
        }
        if (id == 19) {
            return progressBar();
        }
        if (id == 24) {
            return boxes(id, 12, 30, 40, 0);
        }
        if (id >= 74 && id <= 76) {
            return heroSheet(id, id == 74 ? 11 : 9);
        }
        if (id >= 71 && id <= 73) {
            return heroSheet(id, id == 71 ? 3 : 2);
        }
        if (id >= 208 && id <= 216) {
            return tileset(id);
        }
        if (id >= 309 && id <= 311) {
            return laidOut(id);
        }
        if (id >= 68 && id <= 70 || id >= 85 && id < 208 || id >= 217) {
            return figure(id);
        }
        return boxes(id, 64, 24, 24, 64);
    }

    /**
     * count frames, each a w x h box with its top-left corner at the origin, and animations animations of one step
     * (animation a shows frame a % count, held).
     */
    static byte[] boxes(int id, int count, int w, int h, int animations) {
        Sheet s = new Sheet();
        s.palettes.add(palette(colourFor(id)));
        int img = s.boxImage(w, h, 1, 2);
        int m = s.module(img, 0, 0, w, h);
        for (int f = 0; f < count; f++) {
            s.frame(m, 0, 0);
        }
        for (int a = 0; a < animations; a++) {
            s.animation(a % count, 0);
        }
        return s.bytes();
    }

    /**
     * Sprites whose frames and modules the code names one by one: {sprite, first index, count, x, y, w, h}. Index f is
     * module f, a w x h box, and frame f, that module with its top-left corner at (x, y) from the frame's origin, so
     * tileWidth(f) and getFrameWidth(f) are both w. Every index from 0 to the sprite's highest is listed.
     */
    static final int[][] LAID_OUT = {
        // 309, the level game: 0-1 the two reels (Scroller: a tile as wide as the screen, drawn at the top), 2 the HUD's
        // frame (HudPanel), 3 the banners' edge (ScrollBanner), 4-12 the creatures of types 0-8 and 23 of type 9 (Creature:
        // drawn and hit around their origin), 13-20 the HUD icons, the creatures flying to them and the result rows
        // (HudPanel, Creature, TimesTable), 21 the runner's mark (ScrollPanel: the runner's hit box is half as wide and
        // as high), 22 the curtain's edge (ScrollTicker)
        {309, 0, 1, 0, 0, 640, 120}, {309, 1, 1, 0, 0, 640, 30}, {309, 2, 1, 0, 0, 100, 56}, {309, 3, 1, 0, 0, 12, 360},
        {309, 4, 9, -12, -12, 24, 24}, {309, 13, 8, 0, 0, 24, 24}, {309, 21, 1, 0, 0, 40, 60}, {309, 22, 1, 0, 0, 640, 16},
        {309, 23, 1, -8, -8, 16, 16},
        // 310, the prize board (MainScreen), all drawn at the origin or at their button's place: 0-4 the board's panels,
        // 5 the gauge (Gauge), 6 the wheel's marker (SelectionWheel), 7-10 OK and Stop at (272, 156), each idle and pressed,
        // 11-12 back (top right), 13-14 named by no code, 15-16 home (at (237, 329)) (Animator.configure measures them)
        {310, 0, 1, 220, 96, 160, 184}, {310, 1, 1, 250, 284, 140, 24}, {310, 2, 1, 200, 56, 240, 36},
        {310, 3, 1, 210, 316, 220, 40}, {310, 4, 1, 380, 128, 28, 120}, {310, 5, 1, 386, 136, 12, 104},
        {310, 6, 1, 0, 0, 38, 40}, {310, 7, 4, 272, 156, 72, 40}, {310, 11, 4, 0, 0, 64, 30}, {310, 15, 2, 0, 0, 72, 28},
        // 311, the result table (TimesTable): 0-1 its button (Animator), 2 the corners, 3 the top and bottom edge, 4 the
        // sides, 5 the title tile
        {311, 0, 2, 0, 0, 120, 40}, {311, 2, 1, 0, 0, 12, 12}, {311, 3, 1, 0, 0, 20, 8}, {311, 4, 1, 0, 0, 8, 20},
        {311, 5, 1, 0, 0, 60, 20},
    };

    static byte[] laidOut(int id) {
        java.util.TreeMap<Integer, int[]> boxes = new java.util.TreeMap<>();
        for (int[] r : LAID_OUT) {
            for (int i = 0; r[0] == id && i < r[2]; i++) {
                boxes.put(r[1] + i, new int[]{r[3], r[4], r[5], r[6]});
            }
        }
        Sheet s = new Sheet();
        s.palettes.add(palette(colourFor(id)));
        java.util.Map<String, Integer> images = new java.util.HashMap<>();
        for (int f = 0; f <= boxes.lastKey(); f++) {
            int[] b = boxes.get(f);
            if (b == null) {
                throw new IllegalStateException("sprite " + id + " has no box for index " + f);
            }
            Integer img = images.get(b[2] + "x" + b[3]);
            if (img == null) {
                img = s.boxImage(b[2], b[3], 1, 2);
                images.put(b[2] + "x" + b[3], img);
            }
            modules(s, f, img, 0, 0, b[2], b[3]);
            s.frame(f, b[0], b[1]);
        }
        return s.bytes();
    }

    /**
     * A unit or map object: a 24 x 36 box standing on its origin (feet at the origin), 8 frames, 64 animations of
     * one step shown for UNIT_STEP ticks (not held: the game waits for a unit's attack, hurt and death animations to
     * run out, Base.isCoolingDown). Tint and palette calls fall back to palette 0.
     */
    static final int UNIT_STEP = 3;

    static byte[] figure(int id) {
        Sheet s = new Sheet();
        s.palettes.add(palette(colourFor(id)));
        int img = s.boxImage(24, 36, 1, 2);
        int m = s.module(img, 0, 0, 24, 36);
        for (int f = 0; f < 8; f++) {
            s.frame(m, -12, -36);
        }
        for (int a = 0; a < 64; a++) {
            s.animation(a % 8, UNIT_STEP);
        }
        return s.bytes();
    }

    /**
     * A hero sheet whose images are replaced at load time by the PNG records of /6 (setImage): imageCount tiny
     * indexed images here, every module a 24 x 36 region of image 0, like figure() (animations included).
     */
    static byte[] heroSheet(int id, int imageCount) {
        Sheet s = new Sheet();
        s.palettes.add(palette(colourFor(id)));
        s.boxImage(24, 36, 1, 2);
        for (int i = 1; i < imageCount; i++) {
            s.boxImage(24, 36, 1, 2);
        }
        int m = s.module(0, 0, 0, 24, 36);
        for (int f = 0; f < 8; f++) {
            s.frame(m, -12, -36);
        }
        for (int a = 0; a < 64; a++) {
            s.animation(a % 8, UNIT_STEP);
        }
        return s.bytes();
    }

    /** images of /6: 36 PNGs of 24 x 36 (records 0-10 sprite 74, 11-19 75, 20-28 76, 29-31 71, 32-33 72, 34-35 73) */
    static void writeImagePack(File out) throws IOException {
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            int sprite = i <= 10 ? 74 : i <= 19 ? 75 : i <= 28 ? 76 : i <= 31 ? 71 : i <= 33 ? 72 : 73;
            records.add(Png.frame(24, 36, 0xFF201810, 0xFF000000 | colourFor(sprite), 1, 1));
        }
        PackBuilder.write("6", PackBuilder.pack(records));
    }

    /** map tiles: modules 0 grass, 1 path, 2 wall, 3 water (36 x 36, drawn by drawTile); a frame per module */
    static byte[] tileset(int id) {
        Sheet s = new Sheet();
        s.palettes.add(new int[]{TRANSPARENT, 0xFF4E8A3A, 0xFFB89A6A, 0xFF6A6A70, 0xFF3A6AB0, 0xFF3E7A2E});
        int[] fills = {1, 2, 3, 4};
        for (int t = 0; t < fills.length; t++) {
            byte[] px = new byte[36 * 36];
            for (int y = 0; y < 36; y++) {
                for (int x = 0; x < 36; x++) {
                    boolean edge = x == 0 || y == 0;
                    px[y * 36 + x] = (byte) (t == 0 && edge ? 5 : fills[t]);
                }
            }
            int img = s.image(36, 36, px);
            s.module(img, 0, 0, 36, 36);
        }
        for (int t = 0; t < fills.length; t++) {
            s.frame(t, 0, 0);
            s.animation(t, 0);
        }
        return s.bytes();
    }

    /** the characters of TextRenderer.loadCharset(id) for sprites 1-4, frame i = character i */
    static final String[] CHARSETS = {"",
        " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz",
        "1234567890.", "1234567890-+", "1234567890-"};
    static final int[] CHARSET_COLOURS = {0, 0xFFFFFF, 0xF6E1A9, 0xFFE040, 0xFF5050};

    /**
     * sprites 1-4: the characters TextRenderer draws in number mode (TextRenderer.setCharset(id)), one frame per
     * character of CHARSETS[id], drawn from the bitmap font at twice its size, 16 pixels high.
     */
    static byte[] charset(String chars, int colour) throws IOException {
        Sheet s = new Sheet();
        s.palettes.add(new int[]{TRANSPARENT, 0xFF000000 | colour, 0xFF000000});
        java.util.Map<Character, String[]> glyphs = PackBuilder.glyphs();
        for (int i = 0; i < chars.length(); i++) {
            String[] rows = glyphs.get(chars.charAt(i));
            int w = (rows[0].length() + 1) * 2;
            byte[] px = new byte[w * 16];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < rows[r].length(); c++) {
                    if (rows[r].charAt(c) == '#') {
                        for (int d = 0; d < 4; d++) {
                            px[(r * 2 + d / 2) * w + c * 2 + d % 2] = 1;
                        }
                    }
                }
            }
            int img = s.image(w, 16, px);
            s.frame(s.module(img, 0, 0, w, 16), 0, 0);
        }
        s.animation(0, 0);
        return s.bytes();
    }

    /** a 640 x 360 filled frame 0 at the origin (a screen background) */
    static byte[] fullScreen(int colour) {
        Sheet s = new Sheet();
        s.palettes.add(palette(colour));
        int img = s.solidImage(640, 12, 1);
        List<int[]> parts = new ArrayList<>();
        for (int y = 0; y < 360; y += 12) {
            parts.add(new int[]{s.module(img, 0, 0, 640, 12), 0, y, 0});
        }
        s.frame(parts);
        s.animation(0, 0);
        return s.bytes();
    }

    /**
     * sprite 8, the title background, drawn centred (320, 180): frame 0 fills the screen, frame 1 is a logo box
     * above the menu row; animations 0-7 (the title's widgets) show the logo box.
     */
    static byte[] titleBackground() {
        Sheet s = new Sheet();
        s.palettes.add(new int[]{TRANSPARENT, 0xFF1E2A44, 0xFFC8A050, 0xFF34507A, 0xFF101010});
        int bg = s.solidImage(640, 12, 1);
        List<int[]> parts = new ArrayList<>();
        for (int y = 0; y < 360; y += 12) {
            parts.add(new int[]{s.module(bg, 0, 0, 640, 12), -320, y - 180, 0});
        }
        s.frame(parts);
        int logo = s.boxImage(320, 90, 3, 2);
        s.frame(s.module(logo, 0, 0, 320, 90), -160, -150);
        for (int a = 0; a < 8; a++) {
            s.animation(1, 0);
        }
        return s.bytes();
    }

    /** sprite 18: the loading animation (animation 0, four boxes one after the other) */
    static byte[] spinner() {
        Sheet s = new Sheet();
        s.palettes.add(palette(0xE0C060));
        int img = s.boxImage(16, 16, 1, 2);
        int m = s.module(img, 0, 0, 16, 16);
        for (int f = 0; f < 4; f++) {
            s.frame(m, f * 20, 0);
        }
        s.animation(0, 3, 1, 3, 2, 3, 3, 3);
        return s.bytes();
    }

    /** sprite 19: the progress bar (animation 0, ten steps of a growing bar) */
    static byte[] progressBar() {
        Sheet s = new Sheet();
        s.palettes.add(palette(0x60C060));
        int img = s.boxImage(200, 12, 1, 2);
        int[] steps = new int[20];
        for (int f = 0; f < 10; f++) {
            s.frame(s.module(img, 0, 0, 20 * (f + 1), 12), -100, 0);
            steps[f * 2] = f;
            steps[f * 2 + 1] = 2;
        }
        s.animation(steps);
        return s.bytes();
    }

    /** the UI sprite of /3 record 1: the same sheet as sprite 10 */
    static byte[] uiSprite() {
        return uiSheet();
    }

    /**
     * Sprite 10, the UI sheet (GameScreen2.currentFrame). Frames 0-239 and animations 0-40.
     * Frames drawn over the whole screen (backgrounds, HUD layers, at or near the origin) are outlines with a
     * transparent inside, so they never hide what is drawn under them; frames drawn at a place (buttons, fields,
     * icons) are filled boxes of the size their callers measure. Frame f's first part is module f, so
     * getModuleWidth(f) is frame f's width.
     */
    static byte[] uiSheet() {
        Sheet s = new Sheet();
        s.palettes.add(new int[]{TRANSPARENT, 0xFF3A2A1A, 0xFFC8A050, 0xFF6A4A2A, 0xFF101010});
        int fill = s.boxImage(640, 64, 1, 2);
        int light = s.boxImage(160, 40, 3, 2);
        int hbar = s.solidImage(640, 2, 2);
        int vbar = s.solidImage(2, 360, 2);

        // {frame, x, y, w, h, style}: style 0 filled box, 1 outline, 2 highlighted box
        int[][] special = {
            {0, 0, 0, 640, 360, 1}, {3, 0, 0, 640, 360, 1}, {4, 4, 4, 632, 352, 1}, {11, 0, 0, 640, 360, 1},
            {12, 0, 0, 640, 360, 1}, {50, 0, 0, 640, 360, 1}, {51, 0, 0, 640, 360, 1}, {56, 0, 0, 575, 360, 1},
            {64, 0, 0, 575, 360, 1}, {66, 0, 0, 575, 360, 1}, {89, 0, 0, 640, 360, 1}, {94, 0, 0, 640, 360, 1},
            {123, 0, 0, 640, 360, 1}, {130, 0, 0, 640, 360, 1}, {169, 0, 0, 640, 360, 1}, {215, 0, 0, 640, 360, 1},
            {17, 0, 0, 575, 360, 1}, {1, 0, 0, 575, 360, 1}, {101, 0, 0, 300, 40, 1}, {15, 0, 0, 220, 30, 1},
            {16, 0, 0, 220, 30, 1}, {181, 0, 0, 640, 360, 1}, {182, 0, 80, 200, 60, 1}, {183, 0, 0, 640, 360, 1},
            {184, 0, 80, 200, 60, 1}, {185, 0, 0, 640, 360, 1}, {186, 0, 80, 200, 60, 1}, {187, 0, 0, 640, 360, 1},
            {188, 0, 80, 200, 60, 1}, {189, 0, 0, 640, 360, 1},
            {90, 0, 320, 640, 40, 0},
            {6, 0, 0, 270, 33, 0}, {8, 0, 0, 140, 36, 0}, {18, 0, 0, 140, 36, 2}, {20, 0, 0, 110, 32, 0},
            {2, 0, 0, 20, 20, 2}, {14, 0, 0, 20, 20, 0}, {23, 0, 0, 20, 20, 0}, {33, 0, 0, 30, 30, 0},
            {36, 0, 0, 24, 24, 0}, {37, 0, 0, 24, 24, 0}, {38, 0, 0, 20, 20, 2}, {68, 0, 0, 20, 12, 2},
            {69, 0, 0, 12, 12, 2}, {71, 0, 0, 16, 16, 2}, {141, 0, 0, 110, 150, 1}, {167, 0, 0, 8, 30, 0},
            {170, 0, 0, 66, 30, 2}, {171, 0, 0, 66, 30, 2}, {172, 0, 0, 66, 30, 2}, {173, 0, 0, 90, 40, 0},
            {174, 0, 0, 90, 40, 0}, {190, 0, 0, 66, 30, 2}, {191, 0, 0, 80, 44, 0}, {192, 0, 0, 40, 40, 0},
            {193, 0, 0, 30, 30, 0}, {194, 0, 0, 16, 16, 2}, {195, 0, 0, 16, 16, 2}, {196, 0, 0, 16, 16, 2},
            {197, 0, 0, 16, 16, 2}, {218, 0, 0, 64, 64, 0}, {219, 0, 0, 64, 64, 0}, {220, 0, 0, 64, 64, 0},
            {112, 0, 0, 30, 30, 0}, {113, 0, 0, 290, 200, 1}, {124, 0, 0, 100, 24, 0},
        };
        int[][] spec = new int[240][];
        for (int[] f : special) {
            spec[f[0]] = f;
        }
        // pass 1: module f = the first part of frame f
        for (int f = 0; f < 240; f++) {
            int[] d = spec[f] != null ? spec[f] : new int[]{f, 0, 0, 20, 20, 0};
            spec[f] = d;
            if (d[5] == 1) {
                modules(s, f, hbar, 0, 0, d[3], 2);
            } else {
                int img = d[5] == 2 && d[3] <= 160 && d[4] <= 40 ? light : fill;
                modules(s, f, img, 0, 0, d[3], Math.min(d[4], 64));
            }
        }
        // pass 2: the frames
        List<List<int[]>> extra = new ArrayList<>();
        for (int f = 0; f < 240; f++) {
            int[] d = spec[f];
            int w = d[3];
            int h = d[4];
            List<int[]> parts = new ArrayList<>();
            parts.add(new int[]{f, d[1], d[2], 0});
            if (d[5] == 1) {
                parts.add(new int[]{s.module(hbar, 0, 0, w, 2), d[1], d[2] + h - 2, 0});
                parts.add(new int[]{s.module(vbar, 0, 0, 2, h), d[1], d[2], 0});
                parts.add(new int[]{s.module(vbar, 0, 0, 2, h), d[1] + w - 2, d[2], 0});
            } else {
                for (int y = 64; y < h; y += 64) {
                    parts.add(new int[]{s.module(fill, 0, 0, w, Math.min(64, h - y)), d[1], d[2] + y, 0});
                }
            }
            extra.add(parts);
        }
        for (List<int[]> parts : extra) {
            s.frame(parts);
        }
        // frames 240-251: the loading bar steps (animation 0, drawn at (320, 253))
        int[] bar = new int[24];
        for (int k = 0; k < 12; k++) {
            int f = s.frame(s.module(light, 0, 0, 13 * (k + 1), 10), -78, 0);
            bar[k * 2] = f;
            bar[k * 2 + 1] = 2;
        }
        s.animation(bar);
        // animations 1-40: buttons, cursors and arrows, one held step each on a small box frame
        for (int a = 1; a <= 40; a++) {
            s.animation(a == 1 || a == 2 ? 68 : a >= 24 && a < 32 ? 2 : 14, 0);
        }
        return s.bytes();
    }

    /** makes sure module index m exists and is the given region (modules are created in order 0, 1, 2, ...) */
    static void modules(Sheet s, int m, int image, int x, int y, int w, int h) {
        if (s.modules.size() != m) {
            throw new IllegalStateException("module " + m + " out of order");
        }
        s.modules.add(new int[]{image, x, y, w, h});
    }
}

/**
 * Maps: maps/N.txt is the map of pack "/" + (7 + N) (N = the mapRes the server sends); its header comment (lines
 * starting with ';') describes the format. Records: 0 = u16 width, u16 height, width*height tile bytes (module of the tileset, 0xFF empty);
 * 1 = 2-bit flip codes, 4 tiles a byte, first tile in the top bits; 2 = one collision byte per tile (23 blocked,
 * -1 free; 0-19 are slopes, which HeroUnit's key steps bend along pathOffsets); 3 = object records, each u8 n then n s16 (all little-endian).
 */
class Maps {
    static void writeMaps(File src, File out) throws IOException {
        File dir = new File(src, "maps");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (!name.matches("\\d+\\.txt")) {
                continue;
            }
            int res = Integer.parseInt(name.substring(0, name.length() - 4));
            PackBuilder.write(String.valueOf(7 + res), map(f));
        }
    }

    static byte[] map(File f) throws IOException {
        List<String> rows = new ArrayList<>();
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(";") || line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("object ")) {
                String[] v = line.substring(7).trim().split("\\s+");
                objects.write(v.length);
                for (String x : v) {
                    PackBuilder.le16(objects, Integer.parseInt(x));
                }
            } else {
                rows.add(line);
            }
        }
        int h = rows.size();
        int w = rows.get(0).length();
        if (w * h > 3000) {
            throw new IOException(f + ": " + w + " x " + h + " is more than 3000 tiles");
        }
        ByteArrayOutputStream tiles = new ByteArrayOutputStream();
        PackBuilder.le16(tiles, w);
        PackBuilder.le16(tiles, h);
        byte[] collision = new byte[w * h];
        for (int y = 0; y < h; y++) {
            String r = rows.get(y);
            if (r.length() != w) {
                throw new IOException(f + ": row " + y + " is not " + w + " wide");
            }
            for (int x = 0; x < w; x++) {
                char c = r.charAt(x);
                int tile = c == '.' ? 0 : c == '=' ? 1 : c == '#' ? 2 : c == '~' ? 3 : 0xFF;
                tiles.write(tile);
                collision[y * w + x] = (byte) (c == '#' || c == '~' ? 23 : -1);
            }
        }
        byte[] flips = new byte[(w * h + 3) / 4];
        List<byte[]> records = new ArrayList<>();
        records.add(tiles.toByteArray());
        records.add(flips);
        records.add(collision);
        records.add(objects.toByteArray());
        return PackBuilder.pack(records);
    }
}
