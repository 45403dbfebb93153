/**
 * Holds one list row: its id, column values and optional description.
 */
final class ListItem
{
    int id;
    String[] values;
    String label;
}
