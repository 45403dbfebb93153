/*
 * Keeps a rectangle and a table that maps int keys to lists of packed value pairs; putValue
 * appends pairs under a key, and takeValues hands back the whole list and removes it.
 */
import java.util.Hashtable;
import java.util.Vector;

final class PendingPairMap
{
  private int  left;
  private int   top;
  private int width;
  private int height;
  private Hashtable entries = new Hashtable();

  /**
   * The timeline argument is not stored.
   */
  PendingPairMap(Timeline timeline)
  {
      
  }

  /**
   * Parameters come in the order left, top, height, width, so height comes before width.
   */
  final void setBounds(int left, int top, int height, int width)
  {
      this.left = left;
      this.top = top;
      this.height = height;
      this.width = width;
  }

  final int getLeft()
  {
      return this.left;
  }

  final int getTop()
  {
      return this.top;
  }

  final int getWidth()
  {
      return this.width;
  }

  final int getHeight()
  {
      return this.height;
  }

  // stores both values packed into one Integer (high and low 16 bits)
  final void putValue(int key, int high, int low)
  {
      // low must lie in 0..65535, or its sign bits spill into the high half; for example, high 2
      // and low 5 give 131077. Duplicate pairs are kept.
      Integer boxedKey;
      if (!this.entries.containsKey(boxedKey = new Integer(key)))
          this.entries.put(boxedKey, new Vector());
      ((Vector)this.entries.get(boxedKey)).addElement(new Integer(high << 16 | low));
  }

  final Vector takeValues(int key)
  {
      Integer boxedKey;
      // A key that is absent or already taken yields null, not an empty Vector.
      if (!this.entries.containsKey(boxedKey = new Integer(key)))
          return null;
      Vector values = (Vector)this.entries.get(boxedKey);
      this.entries.remove(boxedKey);
      return values;
  }
}
