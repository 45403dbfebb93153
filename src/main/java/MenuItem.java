import java.util.Vector;

/**
 * Holds a named menu with a Vector of entries; a new one starts empty with count 0 and selected,
 * firstIndex and lastIndex at -1 until set.
 */
public final class MenuItem {
    public String name;
    public Vector items;
    public int count;
    public int selected;
    public int firstIndex;
    public int lastIndex;

    MenuItem() {
        this.items = new Vector();
        this.name = "";
        this.selected = -1;
        this.count = 0;
        this.firstIndex = -1;
        this.lastIndex = -1;
    }
}
