/*
 * Groups Creature objects into four separate Vectors selected by index 0 to 3. getItem and countOf
 * address one list, while containsItem and removeItem scan all four.
 */
import java.util.Vector;

// ObjectLists – four vectors of Creature entries.

final class ObjectLists {

	Vector[] lists;

	ObjectLists(MapScene parMapScene, int parInt1) {
		lists = new Vector[4];
		for (int j = 0; j < lists.length; j++) {
			lists[j] = new Vector();
		}
	}

	final Creature getItem(int parInt1, int parInt2) {
		return (Creature) lists[parInt1].elementAt(parInt2);
	}

	final int countOf(int parInt1) {
		return lists[parInt1].size();
	}

	// containsItem
	final boolean containsItem(Creature parCreature) {
		for (int i = 0; i < lists.length; i++) {
			if (lists[i].contains(parCreature)) {
				return true;
			}
		}
		return false;
	}

	final void removeItem(Creature parCreature) {
		for (int i = 0; i < lists.length; i++) {
			// removeElement drops only the first occurrence, so a duplicate within one list
			// survives the call.
			lists[i].removeElement(parCreature);
		}
	}
}
