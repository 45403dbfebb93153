/** The text typed into the search form (InputForm form 10). */
final class SearchPanel {
    static String input;
}
