/**
 * Groups (clans and teams) looked for or founded through InputForm form 52,
 * and the group listing the server sends (shown in the Settings2 panel).
 *
 * The form: groupType (0..3, set by menu commands 79-82) chooses which
 * choice lists it shows. Every list starts with the "any" entry (text 142),
 * which is sent as -1; the other entries are sent as their position - 1.
 *   primaryOptions          mainOptions   (sent as the selected index)
 *   secondaryOptions        levelOptions
 *   tertiaryOptions         classOptions  (types 1 and 2)
 *   quaternaryOptions       modeOptions   (type 2)
 *   alternateQuaternaryOptions joinOptions (type 3)
 *   quinaryOptions          modeOptions   (type 3)
 * The five source lists are filled from the text table at boot.
 */
final class GroupData {
    static int groupType;
    static String groupName;
    static int groupParam;
    /** type of the last group request sent (PacketDecoder.writeCharacterUpdate) */
    static byte kind;

    // option lists filled at boot
    static String[] mainOptions;
    static String[] modeOptions;
    static String[] levelOptions;
    static String[] classOptions;
    static String[] joinOptions;

    // the lists the form shows (prepareOptions)
    static String[] primaryOptions;
    static String[] secondaryOptions;
    static String[] tertiaryOptions;
    static String[] quaternaryOptions;
    static String[] alternateQuaternaryOptions;
    static String[] quinaryOptions;

    // the form's answer
    static byte primarySelection;
    static int secondaryValue;
    static int tertiaryValue;
    static int quaternaryValue;
    static int quinaryValue;

    // the group listing, one entry per group
    static int[] entryIds;
    static short[] entryLevels;
    static String[] entryNames;
    static String[] ownerNames;
    static byte[] entryTypes;
    static int[] entryValues;
    static int[] entryScores;
    static int[] entryCounts;
    static byte[] entryFlags;
    static byte[] entryStates;
    static byte[] entryRanks;
    static long[] entryTimes;

    // upgrading the selected group (InputForm form 54), per listing entry
    static int[] upgradeSteps;
    static int[] upgradeBase;
    static int[] costTypes;
    static int[] upgradeTargets;

    /** picks the choice lists of the form for groupType */
    static void prepareOptions() {
        primaryOptions = listOrEmpty(mainOptions);
        secondaryOptions = listOrEmpty(levelOptions);
        tertiaryOptions = listOrEmpty(classOptions);
        quaternaryOptions = listOrEmpty(modeOptions);
        alternateQuaternaryOptions = listOrEmpty(joinOptions);
        quinaryOptions = listOrEmpty(modeOptions);
    }

    // a ChoiceGroup needs an array; an empty one stands for a list not loaded
    private static String[] listOrEmpty(String[] list) {
        return list != null ? list : new String[0];
    }

    /** clears the last answer; the lists a group type does not show stay at "any" */
    static void resetSelection() {
        groupName = "";
        primarySelection = 0;
        secondaryValue = -1;
        tertiaryValue = -1;
        quaternaryValue = -1;
        quinaryValue = -1;
    }

    // position 0 is "any" (-1), the others count from 0
    private static int valueAt(int index) {
        return index - 1;
    }

    static int secondaryValueAt(int index) {
        return valueAt(index);
    }

    static int tertiaryValueAt(int index) {
        return valueAt(index);
    }

    static int quaternaryValueAt(int index) {
        return valueAt(index);
    }

    static int alternateQuaternaryValueAt(int index) {
        return valueAt(index);
    }

    static int quinaryValueAt(int index) {
        return valueAt(index);
    }
}
