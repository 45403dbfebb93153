/**
 * Wraps one mutable int and defines mode constants numbered in order from modeOff 0 and modeOn 1
 * up to modeEight 8, set once in the static initialiser by chaining each one as the previous plus
 * one.
 */
final class Index {
    private int value;
    public static int modeOff = 0;
    public static int modeOn = 1;
    public static int modeTwo;
    public static int modeThree;
    public static int modeFour;
    public static int modeFive;
    public static int modeSix;
    public static int modeSeven;
    public static int modeEight;

    Index(int value) {
        this.value = value;
    }

    final void setValue(int value) {
        this.value = value;
    }

    final int getValue() {
        return this.value;
    }

    static {
        modeEight = (modeSeven = (modeSix = (modeFive = (modeFour = (modeThree = (modeTwo = modeOn + 1) + 1) + 1) + 1) + 1) + 1) + 1;
    }
}
