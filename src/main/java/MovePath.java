/**
 * Where a Creature is heading: the target point and the number of frames
 * the move should take (Creature steers towards it, see Creature.moveTo).
 */
final class MovePath {
    final int frames;
    final int targetX;
    final int targetY;

    /** owner: the creature that moves */
    MovePath(Creature owner, int frames, int targetX, int targetY) {
        this.frames = frames;
        this.targetX = targetX;
        this.targetY = targetY;
    }
}
