/** One entry of a DataTable page: a Slot of MenuScreen2's list (index: its id, key: its text). */
final class TableEntry extends Slot {
}
