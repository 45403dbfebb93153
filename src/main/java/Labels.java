/**
 * Label tables made from the text table (GameScreen2.getStringEntry) in
 * the boot screen (screen 0), right after the text tables are loaded.
 */
final class Labels {
    // filled at boot
    static String[] tabNames;
    static String[] confirmChoices;
    static String[] tradeChoices;
    static String[] toggleNames;
    static String[] switchNames;
    static String[] requestChoices;
    static String[] effectNames;
    static String[] qualityNames;
    static String[] gradeNames;
    static String[] paddedGradeNames;
    /** item type names, by Unit.kind */
    static String[] typeNames;
    static String[] statNames;
    /** six label/value rows of the statistics screen (state 28) */
    static String[][] entryPairs;

    /** the statistics rows as the stats message fills their values */
    static String[][] table;
    /** the statistics rows as state 28 types them out */
    static String[][] introLines;
    /** names of the item attributes, by attribute index */
    static String[] attributeNames;
    /** names of the hero stats, by stat index */
    static String[] statLabels;
    /** labels of the two value lists of the hero panel */
    static String[] topLabels;
    static String[] bottomLabels;
    /** one name per server line; its length is the most lines there can be */
    static String[] labelList;
    /** choices of the "mode" and "switch" settings rows */
    static String[] modeChoices;
    static String[] switchChoices;
    /** team roles 1..5, by role */
    static String[] modeNames;
    /** hero ranks, by rank */
    static String[] rankNames;
    /** quest regions, by region */
    static String[] regionNames;
    /** empty equipment slots 0..23 */
    static String[] slotLabels;
    /** the five tray slots */
    static String[] trayLabels;
}
