/**
 * Plain holder pairing an int index with a String key.
 */
public class Slot {
    int index;
    String key;
}
