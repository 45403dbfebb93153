/** Drops the frame images that the sprites have built (they are rebuilt when drawn). */
final class Animations {
    static void clear() {
        ImageCache.reset();
    }
}
