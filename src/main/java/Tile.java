public final class Tile {
	public int rowIndex = 0;
	public int colIndex = 0;
	public byte flags = 0;
	public String label = "";

	Tile() {
	}
}
