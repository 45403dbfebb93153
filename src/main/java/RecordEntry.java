/**
 * Holds one record's names, count, score, level and state; state 3 counts as finished, and
 * isUnavailable applies the same test.
 */
public final class RecordEntry {
    public String name;
    public String title;
    public int count;
    public String label;
    public int score;
    public byte state;
    public int level;
    public boolean enabled;

    final boolean isFinished() {
        return state == 3;
    }

    final boolean isUnavailable() {
        return isFinished();
    }
}
