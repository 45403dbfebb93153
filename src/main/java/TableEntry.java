/** One entry of a DataTable page: an id and its text. */
final class TableEntry {
    int id;
    String text;
}
