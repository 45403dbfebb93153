public final class ActorDef extends Base implements Constants
{
    public String title;
    public String description;
    public int price;
    public byte kind;
    public boolean locked;
    public boolean available = true;
    public byte rank;

    public ActorDef()
    {
        type = 4;
    }
}
