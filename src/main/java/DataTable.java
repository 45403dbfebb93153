/**
 * Paged table sent by the server (PacketDecoder fills one page per
 * message): pages[page][i] are the entries, plus the group it belongs to
 * and that group's leader.
 */
final class DataTable {
    static TableEntry[][] pages;
    static int pageCount;
    static int groupId;
    static int leaderId;
    static String leaderName;

    /** forgets all pages, e.g. before a new table arrives */
    static void clear() {
        pages = null;
        pageCount = 0;
        leaderName = null;
    }
}
