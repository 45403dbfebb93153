/**
 * One event of a Timeline: at its time, spawn something of a type with a
 * parameter on a row (MapScene.spawnUnits reads row, type and param).
 */
final class Event {
    private final int row;
    private final int type;
    private final int param;

    /** owner: the timeline the event belongs to */
    Event(Timeline owner, int row, int type, int param) {
        this.row = row;
        this.type = type;
        this.param = param;
    }

    final int getRow() {
        return row;
    }

    final int getType() {
        return type;
    }

    final int getParam() {
        return param;
    }
}
