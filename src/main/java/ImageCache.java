/*
 * Keeps two caches: a 350-slot table of rendered images keyed by sprite id and frame parameters,
 * and a 320-entry table of sprites that are loaded on demand from the "/5" resource. getImage
 * marks hit slots as used, updateUsage counts or clears those marks, and once nearly all slots are
 * in use putImage stops storing. A command list queues distinct sprite ids that executeCommand
 * loads one per call; addMissingCommands then releases sprites in a fixed range that are not
 * queued. Releasing a sprite also drops every cached image built from it.
 */
import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static final int CACHE_SLOTS = 350;
    private static final int SPRITE_COUNT = 320;
    /**
     * Set by updateUsage when 349 or more slots are marked used; while it is set, putImage stores
     * nothing.
     */
    private static boolean full = false;
    static int usedCount;
    private static int nextSlot;
    private static Image[] images = new Image[CACHE_SLOTS];
    /**
     * -1 marks an empty slot; reset and releaseSprite write it.
     */
    private static long[] keys = new long[CACHE_SLOTS];
    private static boolean[] used = new boolean[CACHE_SLOTS];
    private static Sprite[] sprites = new Sprite[SPRITE_COUNT];
    private static byte[] spriteStates = new byte[SPRITE_COUNT];
    /**
     * Queued sprite ids with no duplicates; clearCommands fills the list with -1.
     */
    private static short[] commands = new short[SPRITE_COUNT];
    private static short commandCount = 0;

    ImageCache() {
        reset();
    }

    /**
     * With true, counts the slots marked used since the last clear and sets usedCount and full;
     * with false, clears every mark.
     */
    public static void updateUsage(boolean count) {
        int total;
        if (count) {
            total = 0;

            for (int i = 0; i < 350; ++i) {
                if (used[i]) {
                    ++total;
                }
            }

            usedCount = total;
            // For example, 349 of the 350 slots in use set full.
            if (total < 349) {
                full = false;
            } else {
                full = true;
            }
        } else {
            for (total = 0; total < 350; ++total) {
                used[total] = false;
            }

        }
    }

    static void reset() {
        for (int i = 0; i < 350; ++i) {
            keys[i] = -1L;
            images[i] = null;
        }

        nextSlot = 0;
    }

    // sprite id in the upper 32 bits, frame parameters below
    private static long makeKey(Sprite sprite, int frame, int param1, int param2) {
        // Worked key: sprite id 310, frame 5, params 0 and 0 give 310 << 32 | 5 << 16;
        // releaseSprite depends on the id sitting in the upper 32 bits.
        return ((long)sprite.id & 65535L) << 32 | frame << 16 | param1 << 8 | param2;
    }

    // searches from both ends of the table at once
    private static int findSlot(long key) {
        // Each pass checks one slot from each end, so pass 0 checks slots 0 and 349, and 176
        // passes reach every slot.
        for (int i = 0; i < 176; ++i) {
            if (keys[i] == key) {
                return i;
            }

            if (keys[349 - i] == key) {
                return 349 - i;
            }
        }

        return -1;
    }

    /**
     * Returns null on a miss; on a hit, the slot is marked used so that updateUsage counts it.
     */
    static Image getImage(Sprite sprite, int frame, int param1, int param2) {
        long key = makeKey(sprite, frame, param1, param2);
        int slot;
        if ((slot = findSlot(key)) != -1) {
            used[slot] = true;
            return images[slot];
        } else {
            return null;
        }
    }

    static void putImage(Image image, Sprite sprite, int frame, int param1, int param2) {
        if (!full) {
            long key = makeKey(sprite, frame, param1, param2);
            int slot;
            // A new key takes slot nextSlot and overwrites what was there, while a key already
            // present only has its image replaced.
            if ((slot = findSlot(key)) == -1) {
                keys[nextSlot] = key;
                images[nextSlot] = image;
                ++nextSlot;
                // Wrapping makes the table round-robin, so after 350 insertions the oldest entries
                // are overwritten first.
                if (nextSlot >= 350) {
                    nextSlot = 0;
                }
            } else {
                keys[slot] = key;
                images[slot] = image;
            }

        }
    }

    public static int getCommandCount() {
        return commandCount;
    }

    public static void clearCommands() {
        for (int i = 0; i < commands.length; ++i) {
            commands[i] = -1;
        }

        commandCount = 0;
    }

    public static void addCommand(int spriteId) {
        if (spriteId < 0) {
            return;
        }

        // Negative ids and duplicates are ignored, and the list accepts at most commands.length -
        // 1 entries.
        if (commandCount + 1 < commands.length) {
            for (int i = 0; i < commandCount; ++i) {
                if (commands[i] == spriteId) {
                    return;
                }
            }

            commands[commandCount++] = (short)spriteId;
        } else {
            Utils.print("SPR CMD OutOfBounds");
        }

    }

    /**
     * The range includes both ends: (10, 12) adds 10, 11 and 12, and first greater than last adds
     * nothing.
     */
    public static void addCommandRange(int first, int last) {
        for (int i = 0; i < last - first + 1; ++i) {
            addCommand(first + i);
        }

    }

    public static void addCommands(int[] spriteIds) {
        for (int i = 0; i < spriteIds.length; ++i) {
            addCommand(spriteIds[i]);
        }

    }

    /**
     * Compares against the command list as it stands, so the list should be complete before this
     * runs.
     */
    public static void addMissingCommands(int start, int end) {
        // releases sprites 85..274 that are not in the command list
        for (int spriteId = 85; spriteId < 275; ++spriteId) {
            boolean missing = true;

            for (int i = 0; i < commandCount; ++i) {
                if (commands[i] == spriteId) {
                    missing = false;
                    break;
                }
            }

            if (missing) {
                releaseSprite(spriteId);
            }
        }

    }

    /**
     * Loads the queued sprite at index; index 0 opens "/5" and the last index closes it, so
     * callers step index from 0 to commandCount - 1 in order. A one-entry list opens and closes in
     * the same call.
     */
    public static void executeCommand(boolean flag, int index) {
        if (index >= 0 && index < commandCount) {
            short spriteId;
            if ((spriteId = commands[index]) >= 0 && spriteId <= sprites.length) {
                if (index == 0) {
                    GameCanvas.loadResource("/5");
                }

                loadSprite(spriteId);
                if (index == commandCount - 1) {
                    GameCanvas.closeStream();
                }

            }
        }
    }

    /**
     * Loads a missing sprite with its own open and close of "/5"; ids outside 0..319 give null.
     */
    public static Sprite getSprite(int spriteId) {
        if (spriteId >= 0 && spriteId < sprites.length) {
            if (sprites[spriteId] == null) {
                GameCanvas.loadResource("/5");
                loadSprite(spriteId);
                GameCanvas.closeStream();
            }

            return sprites[spriteId];
        } else {
            return null;
        }
    }

    public static Sprite load(int spriteId) { return getSprite(spriteId); }

    public static Sprite get(int spriteId) { return getSprite(spriteId); }

    public static void release(int spriteId) { releaseSprite(spriteId); }

    public static void releaseSprite(int spriteId) {
        if (spriteId >= 0 && spriteId <= sprites.length) {
            if (sprites[spriteId] != null) {
                Sprite sprite = sprites[spriteId];

                // Empty keys hold -1 in their upper bits and so never match a non-negative id.
                for (int i = 0; i < keys.length; ++i) {
                    if (keys[i] >> 32 == ((long)sprite.id & 65535L)) {
                        keys[i] = -1L;
                        images[i] = null;
                    }
                }

                sprites[spriteId] = null;
                // State 0 marks the entry unloaded; loadSprite sets 2.
                spriteStates[spriteId] = 0;
            }

        }
    }

    /**
     * Reads record spriteId from the stream that is already open, so the caller must open "/5"
     * first; a sprite already held is returned without rereading.
     */
    private static Sprite loadSprite(int spriteId) {
        if (spriteId >= 0 && spriteId <= sprites.length) {
            if (sprites[spriteId] == null) {
                Sprite sprite;
                (sprite = new Sprite()).load(GameCanvas.readRecord(spriteId), 0, spriteId);
                sprites[spriteId] = sprite;
                spriteStates[spriteId] = 2;
            }

            return sprites[spriteId];
        } else {
            return null;
        }
    }
}
