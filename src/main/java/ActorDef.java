public final class ActorDef extends Base implements Constants
{
    public String title;
    public String description;
    public int price;
    public byte kind;
    public boolean locked;
    public boolean available = true;
    public byte rank;
    /** vertical offset GameScreen2.spawnObject gives a pickup (-20) */
    public byte offsetY;
    /** a pickup effect goes with it (GameScreen2.spawnPickupEffect), and it was spawned */
    public boolean autoEffect;
    public boolean effectSpawned;

    public ActorDef()
    {
        // Sets the kind inherited from Base; the byte field kind declared here shadows it and
        // stays 0.
        super.kind = 4;
    }

    /** the map the object's marker belongs to (message 1293) */
    int mapRef;
}
