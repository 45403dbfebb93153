/**
 * Holds a label with a kind byte; the options constructor also keeps the options and a weight and
 * sets kind 1, and matchesKind compares a kind with the stored one.
 */
final class Choice {
    String label;
    String[] options;
    byte weight;
    byte kind;
    int extra;

    Choice(String label, byte kind, int value) {
        this.label = label;
        this.kind = kind;
    }

    Choice(String label, String[] options, int value, int weight) {
        this.label = label;
        this.options = options;
        this.weight = (byte)weight;
        this.kind = 1;
    }

    final boolean matchesKind(byte kind) {
        return kind == this.kind;
    }
}
