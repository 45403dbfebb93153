/** Clears what the current map holds when the game is reset. */
final class Scene {
    /** the map's objects (static map objects and the object list) */
    static void clearObjects() {
        if (GameScreen2.commandList != null) {
            GameScreen2.commandList.removeAllElements();
        }
        if (GameScreen2.lineList != null) {
            GameScreen2.lineList.removeAllElements();
        }
    }

    /** the timed effects of every hero, monster and army on the map */
    static void clearEffects() {
        clearEffects(Actor.heroes);
        clearEffects(Actor.castles);
        clearEffects(Actor.armies);
    }

    private static void clearEffects(java.util.Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor != null && actor.effects != null) {
                actor.clearEffects();
            }
        }
    }
}
