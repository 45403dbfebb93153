/**
 * Holds an item's kind plus its name, size, speed and active flag, all unset at first.
 */
public final class ItemData
{
	public String name;
	public byte kind;
	public int width, height, speed;
	public boolean active;

	ItemData(QuestEntry e, byte kind)
	{
		this.kind = kind;		
		this.name= "";
		width = -1;
		height = -1;
		speed = -1;
		active = false;
	}
}
