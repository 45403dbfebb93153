public final class Slot {
    int index;
    String key;
}
