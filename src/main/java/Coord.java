/**
 * Holds an x, y, z position, and toKey builds a text key from x and y, for example "3c7" for 3 and
 * 7.
 */
final class Coord {
    int x;
    int y;
    int z;

    public Coord(int x, int y, byte kind, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static String toKey(int x, int y) {
        return (new StringBuffer()).append(Integer.toString(x)).append("c").append(Integer.toString(y)).toString();
    }
}
