// A stand-in for the game's login server and game server, which can't be had here: not the real server.
// It speaks the client's framing and answers the requests the client sends from their input and a small state it keeps.
//
// One program, one port: the login part (title menu rows, version check, register, guest, login -> server list) and
// the game part (characters, map, objects, moves, combat, NPC menu and quest, shop, bag, chat, mail, player lists,
// rankings, GM messages, feedback, settings, reconnect, quit, the mini-game). The server list it sends points at its
// own port on 127.0.0.1.
//
// Framing (SocketThread, NET mode, the cipher key is all zeros): u16 LE total length including the 4-byte header,
// u16 LE message id, payload. All numbers little-endian. Field encodings are PacketDecoder's readers:
//   str16 = i16 length + UTF-8 (readUtfShortLength), str16u = u16 length + UTF-8 (readUtfUnchecked),
//   str32 = i32 length + UTF-8 (readUtf), lstr8 = i8 length + bytes (readStringRange(0, readByte())),
//   name33 = 33 bytes NUL-padded (readFixedName); records read by ByteReader2 (Unit.read, QuestEntry.readFrom) are
//   little-endian too and their strings carry their own length prefixes (see the writers below).
// The ids are those of PacketDecoder's dispatch switch (processPackets / handleOpcode) and its senders.
//
// Start: java -cp ... StandInServer 7000 (prints the port and serves until the JVM ends).
// Tests: int port = StandInServer.start(0); ... StandInServer.stop();

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class StandInServer {

    // ------------------------------------------------------------------ the world it serves

    /** the client version the client reports (sendVersion / sendCredentials: 11400) */
    static final int CURRENT_VERSION = 11400;
    /** the one game server of the list; also the loginServerId the client sends back in 513 */
    static final int SERVER_ID = 1;
    /** map id 1 (scene 1) uses map pack /7 (mapRes 0): 30x30 tiles of 24 map pixels */
    static final int SCENE = 1, MAP_ID = 1, MAP_RES = 0;
    static final String MAP_TITLE = "Stand-in field";
    /** the map pack the map change names: 0 is the client's jar pack /7; with a pack the jar lacks the client
     *  downloads the map (530, four 531) and keeps it in its RecordStore. Tests set it before the map change. */
    static volatile int mapRes = MAP_RES;
    /** spawn: map pixels (372, 372) = tile (15, 15) */
    static final int SPAWN_X = 372, SPAWN_Y = 372;
    /** the NPC (an army record, 2114) at (372, 300), sprite 100 */
    static final int NPC_ID = 1001, NPC_SPRITE = 100, NPC_X = 372, NPC_Y = 300;
    static final String NPC_NAME = "Elder";
    /** the monster (2104) at tile (20, 10) */
    static final int MONSTER_ID = 2001, MONSTER_TYPE = 120, MONSTER_X = 492, MONSTER_Y = 252;
    static final String MONSTER_NAME = "Field slime";
    static final int MONSTER_HP = 60, MONSTER_ATK = 6, MONSTER_DEF = 2, MONSTER_EXP = 30, MONSTER_GOLD = 15;
    static final long MONSTER_RESPAWN_MS = 8000L, FIGHT_MS = 1500L;
    /** the NPC's quest: defeat the monster once */
    static final int QUEST_ID = 1, QUEST_KILLS = 1, QUEST_GOLD = 50, QUEST_EXP = 40;
    /** the NPC menu row (a script row, 3009) that starts the mini-game */
    static final int MINIGAME_ROW = 1;
    /** ranking boards of the 2281 menu */
    static final int BOARD_LEVEL = 1, BOARD_GOLD = 2, BOARD_MINIGAME = 3;
    static final int BAG_SLOTS = 24;
    /** the factions of the create screen (Tables.names has three) */
    static final int[] FACTIONS = {0, 1, 2};

    /** the goods the server knows: item id, kind (Unit.kind: 0 stackable, 1 equipment), name, sprite, price */
    static final int POTION = 1, SWORD = 2;

    // ------------------------------------------------------------------ start / stop

    private static StandInServer running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        int bound = start(port);
        System.out.println("[stand-in] serving login and game on 127.0.0.1:" + bound + " (a stand-in, not the real server)");
    }

    /** starts the server on 127.0.0.1:port (0 = a free port) and returns the bound port */
    public static synchronized int start(int port) throws IOException {
        if (running != null) {
            return running.serverSocket.getLocalPort();
        }
        StandInServer server = new StandInServer();
        server.open(port);
        running = server;
        return server.serverSocket.getLocalPort();
    }

    /** stops the running server, closes its connections and forgets its state */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** the ids of the requests the running server received, in order (for tests) */
    public static synchronized List<Integer> requests() {
        if (running == null) {
            return new ArrayList<Integer>();
        }
        synchronized (running) {
            return new ArrayList<Integer>(running.requests);
        }
    }

    /** the names of the characters of an account, by slot (for tests) */
    public static synchronized List<String> characters(String account) {
        List<String> names = new ArrayList<String>();
        if (running != null) {
            synchronized (running) {
                Account a = running.accounts.get(account);
                for (Chr c : a == null ? new ArrayList<Chr>() : running.charactersOf(a)) {
                    names.add(c.name);
                }
            }
        }
        return names;
    }

    /** sends every player on a map back to the title (529), as the answer to quitting to the title does */
    public static synchronized void sendToTitle() {
        if (running != null) {
            synchronized (running) {
                for (Session s : new ArrayList<Session>(running.sessions)) {
                    if (s.chr != null) {
                        running.leaveWorld(s);
                        s.send(new Out(529));
                    }
                }
            }
        }
    }

    /** the port of the running server, or -1 */
    public static synchronized int port() {
        return running == null ? -1 : running.serverSocket.getLocalPort();
    }

    // ------------------------------------------------------------------ state

    static final class Account {
        int id;
        String name, password, loginKey = "", phone = "";
        boolean guest;
    }

    static final class Item {
        int id, kind, sprite, price, count, maxStack, slot;
        String name;
    }

    static final class Chr {
        int id, accountId, slot, look, cls, faction;
        String name;
        int level = 1, exp, hp, mp, gold = 100, x = SPAWN_X, y = SPAWN_Y, scene = SCENE;
        Item[] bag = new Item[BAG_SLOTS];
        Item weapon;
        int questState; // 0 not taken, 1 taken, 2 rewarded
        int questKills;
        int target;
        int bestScore;
        Set<Integer> friends = new LinkedHashSet<Integer>();
        Set<Integer> party = new LinkedHashSet<Integer>();
        short[] settings;
        byte[] chatFlags;
        byte[] options;
    }

    static final class Mail {
        int id, fromId, toId, gold, flags; // flags: 1 unread, 2 gold attached
        String fromName, text;
        long time;
    }

    private ServerSocket serverSocket;
    private final Timer timer = new Timer("stand-in timer", true);
    private final List<Session> sessions = new ArrayList<Session>();
    private final List<Integer> requests = new ArrayList<Integer>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<Integer, Chr> chars = new LinkedHashMap<Integer, Chr>();
    private final List<Mail> mails = new ArrayList<Mail>();
    private final List<String> gmMessages = new ArrayList<String>();
    private final List<String> feedback = new ArrayList<String>();
    private final Random random = new Random();
    private int nextAccountId = 101, nextCharId = 10001, nextMailId = 1, nextGuest = 1, nextCallback = 1;
    private int monsterHp = MONSTER_HP;
    private long monsterRespawnAt;
    private byte[][] mapRecords; // records 0-3 of the map pack (the four parts of 531)

    private void open(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        mapRecords = loadMap(MAP_RES);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stand-in accept");
        acceptor.start();
        // keep-alive: the client drops a connection that stays silent for 30 s (PacketDecoder.update)
        timer.schedule(new TimerTask() {
            public void run() {
                keepAlive();
            }
        }, 10000L, 10000L);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(socket);
                synchronized (this) {
                    sessions.add(session);
                }
                Thread t = new Thread(session, "stand-in session " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void close() {
        timer.cancel();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<Session>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
    }

    private synchronized void keepAlive() {
        for (Session s : new ArrayList<Session>(sessions)) {
            s.send(new Out(-257).i32((int) System.currentTimeMillis()));
        }
    }

    /** -Dstandin.log=true prints every request and answer id */
    static final boolean VERBOSE = Boolean.getBoolean("standin.log");

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    // ------------------------------------------------------------------ a connection

    final class Session implements Runnable {
        final Socket socket;
        private OutputStream out;
        Account account;
        Chr chr;
        boolean inGame;
        int callbackId;
        int lastRequest;
        TimerTask fight;

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[4];
                while (true) {
                    in.readFully(header);
                    int length = (header[0] & 0xff) | (header[1] & 0xff) << 8;
                    int id = (short) ((header[2] & 0xff) | (header[3] & 0xff) << 8);
                    if (length < 4) {
                        break;
                    }
                    byte[] payload = new byte[length - 4];
                    in.readFully(payload);
                    if (VERBOSE) {
                        log("<- " + id + " (" + payload.length + " bytes)");
                    }
                    synchronized (StandInServer.this) {
                        try {
                            handle(this, id, new In(payload));
                        } catch (RuntimeException e) {
                            log("request " + id + " (" + payload.length + " bytes) not understood: " + e);
                        }
                        lastRequest = id;
                        requests.add(id);
                    }
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                // the connection broke
            } finally {
                close();
                synchronized (StandInServer.this) {
                    sessions.remove(this);
                    leaveWorld(this);
                }
            }
        }

        void send(Out message) {
            byte[] frame = message.frame();
            if (VERBOSE && message.id != -257) {
                log("-> " + message.id + " (" + (frame.length - 4) + " bytes)");
            }
            try {
                OutputStream o = out;
                if (o == null) {
                    return;
                }
                synchronized (this) {
                    o.write(frame);
                    o.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(Session s, int id, In in) {
        switch (id) {
        // ---- login server
        case 265: version(s, in); break;            // sendVersion
        case 267: titleRows(s); break;              // sendHeartbeat: the title menu rows
        case 256: register(s, in); break;           // sendChat(String,String,String): a new account
        case 257: login(s, in); break;              // sendCredentials
        case 263: loginWithCode(s, in); break;      // sendKeyedValue: name, password, code
        case 259: changePassword(s, in); break;     // sendTripleStrings
        case 270: case 272: case 274: case 275: accountService(s, id, in); break;
        case 4100: guest(s); break;                 // sendSessionInit
        // ---- game server: session and characters
        case 513: gameLogin(s, in); break;          // sendLogin(int,String)
        case 514: characterList(s); break;          // sendRequest / requestList(0)
        case 519: factionList(s); break;            // sendPing / checkName
        case 518: createCharacter(s, in); break;    // sendFourBytesAndName
        case 515: deleteCharacter(s, in); break;    // sendValue / deleteCharacter
        case 523: enterGame(s, in); break;          // sendPair
        case 530: mapParts(s, in); break;           // sendChannel: the map pack is missing
        case 525: enterMap(s); break;               // sendLeave: the scene is loaded
        case 2116: inMap(s, in); break;             // enterMap's answer
        case 400: reconnect(s, in); break;          // sendLogin()
        case 526: quit(s, in); break;               // sendFlagged
        case -1: s.send(new Out(-1).i32(in.i32())); break; // sendTimeSync: echo
        // ---- in game
        case 2150: objectData(s, in.i32(), true); break;
        case 2151: objectData(s, in.i32(), false); break;
        case 602: move(s, in); break;               // sendShortPair / sendPosition
        case 601: attack(s, in); break;             // sendAttack / sendSkill
        case 2115: selectTarget(s, in); break;      // writeSelectTarget
        case 1266: case 1087: revive(s); break;     // writeDropItem (revive choice) / writeRespawn
        case 607: npcMenu(s, in); break;            // sendCount / requestService
        case 608: questDetail(s, in); break;        // sendPair2 / writeMenuAction
        case 609: questAction(s, in); break;        // sendFiveValues
        case 2250: scriptChoice(s, in); break;      // sendScriptResult
        case 952: shop(s, in); break;               // sendSelectEntry
        case 881: buy(s, in); break;                // buyBulk
        case 958: useItem(s, in); break;            // useItem / equipElement / sendItemDrop / sendItemMove
        case 959: dropItem(s, in); break;           // removeItem
        case 966: itemName(s, in); break;           // sendSelection / requestUnit: the name of a goods id
        case 932: break;                            // sendMenuOpen: the shop request (952) follows
        case 1200: chat(s, in); break;              // sendChat(int,int,String)
        case 1952: playerList(s, in); break;        // sendBytes / requestList(kind, page, size)
        case 770: addFriend(s, in); break;          // sendMarker / sendFriendRequest
        case 906: inviteToParty(s, in); break;      // sendMark / sendPartyRequest
        case 2400: sendMail(s, in); break;          // sendClassName / sendMail
        case 2403: mailbox(s); break;               // sendClose / requestMails
        case 2405: readMail(s, in); break;          // sendSelect2
        case 2412: break;                           // the client read the mail (answer of 2405)
        case 1053: markMailRead(s, in); break;      // sendMarkRead
        case 2407: takeAttachment(s, in); break;    // sendSetId / sendCollect
        case 2409: deleteMail(s, in); break;        // sendReleaseId / sendDelete
        case 2410: returnMail(s, in); break;        // sendUnsetId / sendReturn
        case 2411: deleteAllMail(s); break;         // sendReset / sendDeleteAll
        case 3000: page(s, in); break;              // requestPage
        case 2253: ranking(s, in); break;           // sendLookup / sendRankAction
        case 830: gmMessage(s, in); break;          // sendNamePair / sendMessage
        case 338: feedbackMessage(s, in); break;    // sendTextFor / sendCategorized
        case 2702: settings(s, in); break;          // sendSettings
        case 2706: chatFlags(s, in); break;         // sendSlots / sendChatSettings / sendReadyRequest
        case 2701: options(s, in); break;           // sendOptions / sendEnterRequest
        case 3310: miniGameResult(s, in); break;    // sendResults / sendRankings
        case 3304: s.send(new Out(3305).i32(in.i32())); break; // sendBoardSelect -> handleItemSelected
        case 3306: s.send(new Out(3307).i32(in.i32()).i8(1)); break; // sendRemove -> handleItemRemoved
        default:
            log("no answer for request " + id + " (" + in.left() + " bytes)");
        }
    }

    // ------------------------------------------------------------------ login server

    private void version(Session s, In in) {
        int version = in.i32();
        if (version < CURRENT_VERSION) {
            s.send(new Out(265).i8(10).str16("Version " + version + " is older than " + CURRENT_VERSION + ": please update.")
                    .str16("stand-in server"));
        } else {
            s.send(new Out(265).i8(0).str16("Version " + version + " is up to date.").str16("stand-in server"));
        }
    }

    private void titleRows(Session s) {
        // OptionsMenu rows (text table 0): 36 start, 37 switch account, 1 news/version, 12 quick start (guest),
        // 13 register, 14 account management, 65 help, 66 about, 67 settings, 68 exit
        int[] rows = {36, 37, 1, 12, 13, 14, 65, 66, 67, 68};
        Out o = new Out(267).i8(rows.length);
        for (int row : rows) {
            o.u8(row);
        }
        s.send(o);
    }

    private void register(Session s, In in) {
        skipClientInfo(in, 2);
        String name = in.strI32();
        String password = in.strI32();
        int code;
        if (name.length() < 4) {
            code = 9;
        } else if (name.length() > 16) {
            code = 11;
        } else if (password.length() < 4) {
            code = 12;
        } else if (password.length() > 16) {
            code = 13;
        } else if (accounts.containsKey(name)) {
            code = 3;
        } else {
            newAccount(name, password, false);
            code = 1;
        }
        s.send(new Out(1).i8(code));
    }

    /** the client-info block (u8 flag, i32 mode, writeUtf(serverName)) where the name may be a u8 string or i32 0 */
    private static void skipClientInfo(In in, int stringsAfter) {
        in.u8();
        in.i32();
        int start = in.p;
        int n = in.b.length > start ? in.b[start] & 0xff : 0;
        if (fitsStrings(in.b, start + 1 + n, stringsAfter)) {
            in.p = start + 1 + n;
        } else {
            in.p = start + 4;
        }
    }

    /** true when `count` i32-length strings and two trailing ints end exactly at the end of the payload */
    private static boolean fitsStrings(byte[] b, int p, int count) {
        for (int i = 0; i < count; i++) {
            if (p + 4 > b.length) {
                return false;
            }
            int n = In.int32(b, p);
            if (n < 0 || p + 4 + n > b.length) {
                return false;
            }
            p += 4 + n;
        }
        return p + 8 == b.length;
    }

    private Account newAccount(String name, String password, boolean guest) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.name = name;
        a.password = password;
        a.guest = guest;
        accounts.put(name, a);
        return a;
    }

    private void login(Session s, In in) {
        String name = in.strI32();
        String password = in.strI32();
        int version = in.i32();
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(password)) {
            s.send(new Out(258).u8(2)); // wrong account name or password
            return;
        }
        if (version < CURRENT_VERSION) {
            s.send(new Out(258).u8(20)); // please update
            return;
        }
        sendServerList(s, a);
    }

    private void loginWithCode(Session s, In in) {
        String name = in.strI32();
        String password = in.strI32();
        String code = in.strI32();
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(password)) {
            s.send(new Out(258).u8(2));
        } else if (code.length() == 0) {
            s.send(new Out(258).u8(17)); // wrong code
        } else {
            sendServerList(s, a);
        }
    }

    private void sendServerList(Session s, Account a) {
        a.loginKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        s.account = a;
        int port = serverSocket.getLocalPort();
        byte[] key = utf8(a.loginKey);
        s.send(new Out(258).u8(1).i32(a.id).u8(SERVER_ID).i32(key.length).raw(key)
                .u8(1)
                .i32(SERVER_ID).str16("Stand-in").str16("127.0.0.1").u16(port).str16("127.0.0.1").u16(port)
                .i8(0).i8(0));
    }

    private void changePassword(Session s, In in) {
        String name = in.strI32();
        String oldPassword = in.strI32();
        String newPassword = in.strI32();
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(oldPassword)) {
            s.send(new Out(260).i8(2));
        } else if (newPassword.length() < 4 || newPassword.length() > 16) {
            s.send(new Out(260).i8(0));
        } else {
            a.password = newPassword;
            s.send(new Out(260).i8(1));
        }
    }

    /** the account rows of OptionsMenu (bind phone 270, unbind 272, recover password 274, change phone 275) */
    private void accountService(Session s, int id, In in) {
        List<String> values = new ArrayList<String>();
        while (in.left() > 0) {
            values.add(in.str8());
        }
        String name = values.isEmpty() ? "" : values.get(0);
        Account a = accounts.get(name);
        String text;
        if (id == 275) {
            // change phone: the new number of the account this phone logged in with last
            a = s.account;
            if (a == null) {
                text = "Log in first to change the phone of an account.";
            } else {
                a.phone = name;
                text = "Account " + a.name + " is now bound to phone " + name + ".";
            }
        } else if (a == null) {
            text = "There is no account " + name + ".";
        } else if (id == 274) {
            text = a.phone.length() == 0 ? "Account " + name + " has no phone to send its password to."
                    : "The password of " + name + " was sent to phone " + a.phone + ".";
        } else if (values.size() < 3 || !a.password.equals(values.get(1))) {
            text = "Wrong password for account " + name + ".";
        } else if (id == 270) {
            a.phone = values.get(2);
            text = "Account " + name + " is now bound to phone " + a.phone + ".";
        } else {
            a.phone = "";
            text = "Account " + name + " is no longer bound to a phone.";
        }
        s.send(new Out(2502).str32(text));
    }

    private void guest(Session s) {
        String name;
        do {
            name = "guest" + (nextGuest++);
        } while (accounts.containsKey(name));
        String password = Integer.toString(1000 + random.nextInt(9000));
        newAccount(name, password, true);
        s.send(new Out(4101).i8(1).str16(name).str16(password));
    }

    // ------------------------------------------------------------------ game server: characters

    private Account accountById(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private List<Chr> charactersOf(Account a) {
        List<Chr> list = new ArrayList<Chr>();
        for (Chr c : chars.values()) {
            if (c.accountId == a.id) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Chr>() {
            public int compare(Chr x, Chr y) {
                return x.slot - y.slot;
            }
        });
        return list;
    }

    private Chr charByName(String name) {
        for (Chr c : chars.values()) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    private void gameLogin(Session s, In in) {
        int accountId = in.i32();
        String key = in.strI32();
        in.strI32(); // the client tag ("240W")
        int loginServerId = in.i32();
        Account a = accountById(accountId);
        if (a == null || a.loginKey.length() == 0 || !a.loginKey.equals(key) || loginServerId != SERVER_ID) {
            s.send(new Out(513).i8(2));
            return;
        }
        // one game connection per account: the newest wins
        for (Session other : new ArrayList<Session>(sessions)) {
            if (other != s && other.account == a && other.chr != null) {
                leaveWorld(other);
                other.close();
            }
        }
        s.account = a;
        s.send(new Out(513).i8(1));
    }

    private void characterList(Session s) {
        if (s.account == null) {
            s.send(new Out(513).i8(2));
            return;
        }
        if (s.chr != null) {
            leaveWorld(s);
        }
        List<Chr> list = charactersOf(s.account);
        Out o = new Out(521).i8(list.size()).i32(0);
        for (Chr c : list) {
            o.i8(c.slot).name33(c.name).i8(c.look).i8(0).i32(c.id).i32(c.cls).i32(c.level).i32(c.faction).i32(0);
            heroParamsAll(o);
            o.str16("Lv " + c.level + ", " + MAP_TITLE);
        }
        s.send(o);
    }

    private static void heroParamsAll(Out o) {
        for (int i = 0; i < 24; i++) {
            o.i16(0);
        }
        o.i32(0);
    }

    private void factionList(Session s) {
        Out o = new Out(520).i8(FACTIONS.length);
        for (int f : FACTIONS) {
            o.i32(f);
        }
        s.send(o);
    }

    private void createCharacter(Session s, In in) {
        int look = in.u8();
        int cls = in.u8();
        int faction = in.u8();
        int slot = in.u8();
        String name = in.name33().trim();
        if (s.account == null) {
            s.send(new Out(518).i8(3));
            return;
        }
        List<Chr> mine = charactersOf(s.account);
        boolean[] used = new boolean[3];
        for (Chr c : mine) {
            used[c.slot] = true;
        }
        if (slot < 0 || slot > 2 || used[slot]) {
            slot = -1;
            for (int i = 0; i < 3; i++) {
                if (!used[i]) {
                    slot = i;
                    break;
                }
            }
        }
        if (name.length() == 0 || name.indexOf(' ') >= 0 || name.indexOf('^') >= 0 || slot < 0) {
            s.send(new Out(518).i8(3));
            return;
        }
        if (charByName(name) != null) {
            s.send(new Out(518).i8(9)); // that name is taken
            return;
        }
        Chr c = new Chr();
        c.id = nextCharId++;
        c.accountId = s.account.id;
        c.slot = slot;
        c.look = look;
        c.cls = cls;
        c.faction = faction;
        c.name = name;
        c.hp = hpMax(c);
        c.mp = mpMax(c);
        c.bag[0] = item(POTION, 0, 5);
        c.bag[1] = item(SWORD, 1, 1);
        chars.put(c.id, c);
        Out o = new Out(518).i8(1).i8(c.slot).name33(c.name).i8(c.look).i8(0)
                .i32(c.id).i32(c.cls).i32(c.level).i32(c.faction).i32(0);
        heroParamsAll(o);
        s.send(o);
    }

    private void deleteCharacter(Session s, In in) {
        int roleId = in.i32();
        Chr c = chars.get(roleId);
        if (s.account == null || c == null || c.accountId != s.account.id) {
            s.send(new Out(515).i8(0));
            return;
        }
        chars.remove(roleId);
        s.send(new Out(515).i8(1));
    }

    // ------------------------------------------------------------------ game server: map

    private void enterGame(Session s, In in) {
        int roleId = in.i32();
        Chr c = chars.get(roleId);
        if (s.account == null || c == null || c.accountId != s.account.id) {
            s.send(new Out(523).i8(0));
            return;
        }
        if (s.chr != null && s.chr != c) {
            leaveWorld(s);
        }
        s.chr = c;
        s.inGame = false;
        s.send(new Out(523).i8(1));
        sendChangeMap(s);
    }

    private void sendChangeMap(Session s) {
        Chr c = s.chr;
        s.send(new Out(524).i32(0)
                .i8(2).i16(NPC_SPRITE).i16(MONSTER_TYPE)    // sprites to preload for the zone
                .i32(c.scene).i32(MAP_ID).i32(0)             // scene, map id, load stage
                .i8(0).u8(mapRes).i32(0).i8(0)               // tile palette, map pack, map flags, side
                .str16(MAP_TITLE)
                .i8(0)                                       // no quest markers
                .i8(0));                                     // no extra marker
    }

    private void mapParts(Session s, In in) {
        int mapRes = in.i32();
        byte[][] records = mapRes == MAP_RES ? mapRecords : loadMap(mapRes);
        // part 1 the flip layer (record 1), part 2 width, height and tiles (record 0), part 3 the collision layer
        // (record 2), part 4 the object records (record 3), which ends the download
        int[] recordOfPart = {1, 0, 2, 3};
        for (int part = 1; part <= 4; part++) {
            byte[] data = records[recordOfPart[part - 1]];
            s.send(new Out(531).i32(part).u16(data.length).raw(data));
        }
    }

    private void enterMap(Session s) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        s.send(new Out(2116).i32(c.scene).u16(c.x).u16(c.y));
    }

    /** the client stands on the map (its 2116): its properties, bag, settings, quest, and what it sees */
    private void inMap(Session s, In in) {
        Chr c = s.chr;
        if (c == null || in.i32() != c.scene) {
            return;
        }
        s.inGame = true;
        sendBaseProperties(s);
        sendAttributes(s);
        s.send(new Out(619).i8(0).i32(c.exp).i32(expToLevel(c)));
        sendHp(s, 1 | 2 | 4 | 8);
        sendBag(s);
        if (c.settings != null) {
            sendSettings(s, c.settings);
        }
        if (c.chatFlags != null) {
            s.send(new Out(2706).i8(c.chatFlags.length).raw(c.chatFlags));
        }
        if (c.questState == 1) {
            s.send(questRecord(616, c));
        }
        s.send(npcRecord());
        s.send(monsterRecord());
        for (Session other : sessionsInScene(c.scene)) {
            if (other != s) {
                s.send(playerRecord(other.chr));
                other.send(playerRecord(c));
            }
        }
        if (unreadMail(c) > 0) {
            s.send(new Out(2402));
        }
    }

    private List<Session> sessionsInScene(int scene) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.inGame && s.chr != null && s.chr.scene == scene) {
                list.add(s);
            }
        }
        return list;
    }

    private Session sessionOf(int charId) {
        for (Session s : sessions) {
            if (s.chr != null && s.chr.id == charId) {
                return s;
            }
        }
        return null;
    }

    /** the session stops showing its character: the others see it leave */
    private void leaveWorld(Session s) {
        stopFight(s);
        if (s.chr != null && s.inGame) {
            for (Session other : sessionsInScene(s.chr.scene)) {
                if (other != s) {
                    other.send(new Out(2101).i32(s.chr.id));
                }
            }
        }
        s.inGame = false;
        s.chr = null;
    }

    private void reconnect(Session s, In in) {
        int accountId = in.i32();
        int roleId = in.i32();
        int scene = in.i32();
        int x = in.i16();
        int y = in.i16();
        // the rest is GameScreen2.loginData (its length is not sent) and then i32 length + login key
        String key = "";
        for (int p = in.p; p + 4 <= in.b.length; p++) {
            int n = In.int32(in.b, p);
            if (n >= 0 && p + 4 + n == in.b.length) {
                key = new String(in.b, p + 4, n, StandardCharsets.UTF_8);
                break;
            }
        }
        Account a = accountById(accountId);
        Chr c = chars.get(roleId);
        if (a == null || c == null || c.accountId != a.id || !a.loginKey.equals(key) || scene != c.scene) {
            s.send(new Out(401).i8(2));
            return;
        }
        for (Session other : new ArrayList<Session>(sessions)) {
            if (other != s && other.chr == c) {
                other.inGame = false;
                other.chr = null;
                other.close(); // the connection the client lost
            }
        }
        s.account = a;
        s.chr = c;
        s.inGame = true;
        if (!blocked(x, y)) {
            c.x = x;
            c.y = y;
        }
        s.send(new Out(401).i8(3));
    }

    private void quit(Session s, In in) {
        int roleId = in.i32();
        boolean toCharacters = in.left() > 0 && in.u8() == 1;
        if (s.chr != null && s.chr.id == roleId) {
            leaveWorld(s);
        }
        if (toCharacters) {
            characterList(s);
        } else if (roleId != 0) {
            s.send(new Out(529)); // back to the title (releaseResources)
        }
    }

    // ------------------------------------------------------------------ objects

    private Out npcRecord() {
        byte[] name = utf8(NPC_NAME);
        // readArmy(false): id, id2, category, dir, sprite, rank, scene, x, y, lstr8 name, state
        return new Out(2114).i32(NPC_ID).i32(NPC_ID).i8(0).i8(0).i16(NPC_SPRITE).i8(0)
                .i32(SCENE).i16(NPC_X).i16(NPC_Y).i8(name.length).raw(name).i8(0);
    }

    private boolean monsterAlive() {
        return monsterHp > 0;
    }

    private int monsterPercent() {
        return monsterHp <= 0 ? 0 : Math.max(1, monsterHp * 100 / MONSTER_HP);
    }

    private Out monsterRecord() {
        int level = 1;
        long bits = 0 | (level & 0xff) << 3 | (monsterAlive() ? 0 : 1L << 20);
        return new Out(2104).i32(MONSTER_ID).i32(SCENE).u16(MONSTER_X).u16(MONSTER_Y).i32((int) bits)
                .i16(MONSTER_TYPE).u8(100).u8(monsterPercent()).u8(monsterPercent()).u8(0).str32(MONSTER_NAME);
    }

    private Out playerRecord(Chr c) {
        // receivePlayerData: bits dir 0-2, level 7-14, walk 15, faction 19-21, profession 22-24
        long bits = (c.look & 7) | (c.level & 0xffL) << 7 | 1L << 15 | (c.faction & 7L) << 19 | (c.cls & 7L) << 22;
        return new Out(2102).i32(c.id).i32(c.scene).u16(c.x).u16(c.y).i32((int) bits)
                .u8(0).u8(c.hp * 100 / hpMax(c)).u8(c.mp * 100 / mpMax(c)).str32(c.name)
                .u16(c.hp).i16(-1).i32(0);
    }

    private Out playerUpdate(Chr c) {
        // updatePlayerData: bits dir 0-2, level 7-14, walk 15
        long bits = (c.look & 7) | (c.level & 0xffL) << 7 | 1L << 15;
        return new Out(2103).i32(c.id).i32(c.scene).u16(c.x).u16(c.y).i32((int) bits)
                .u8(c.hp * 100 / hpMax(c)).u8(c.mp * 100 / mpMax(c)).u16(c.hp).i16(-1).i32(0).str16(c.name);
    }

    private void objectData(Session s, int id, boolean full) {
        Chr me = s.chr;
        if (me == null) {
            return;
        }
        if (id == NPC_ID) {
            s.send(npcRecord());
        } else if (id == MONSTER_ID) {
            if (full) {
                s.send(monsterRecord());
            } else {
                s.send(new Out(2105).i32(MONSTER_ID).u16(MONSTER_X).u16(MONSTER_Y).u16(MONSTER_X).u16(MONSTER_Y)
                        .i16(0).u8((monsterAlive() ? 0 : 1) | monsterPercent() << 1));
            }
        } else {
            Session other = sessionOf(id);
            if (other != null && other.inGame && other.chr.scene == me.scene) {
                s.send(full ? playerRecord(other.chr) : playerUpdate(other.chr));
            } else {
                s.send(new Out(2101).i32(id));
            }
        }
    }

    // ------------------------------------------------------------------ moving and fighting

    private void move(Session s, In in) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        int x = in.i16();
        int y = in.i16();
        if (blocked(x, y)) {
            s.send(new Out(605).i32(c.id).i16(c.x).i16(c.y)); // back to the last good place
            return;
        }
        for (Session other : sessionsInScene(c.scene)) {
            if (other != s) {
                other.send(new Out(604).i32(c.id).i16(c.x).i16(c.y).i16(x).i16(y));
            }
        }
        c.x = x;
        c.y = y;
    }

    private void selectTarget(Session s, In in) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        c.target = in.i32();
        if (c.target == MONSTER_ID) {
            s.send(new Out(1015).i32(MONSTER_ID).i8(1).u8(monsterPercent()));
        } else {
            Session other = sessionOf(c.target);
            if (other != null && other.chr != null) {
                s.send(new Out(1015).i32(other.chr.id).i8(1).u8(other.chr.hp * 100 / hpMax(other.chr)));
            }
        }
    }

    /** 601 starts (or switches) the attack, which goes on every FIGHT_MS until the monster or the player falls or an
     *  empty 601 stops it (sendAttack(-1, -1, ...)) */
    private void attack(Session s, In in) {
        Chr c = s.chr;
        stopFight(s);
        if (c == null || in.left() < 6) {
            return; // an empty 601 stops the attack
        }
        int target = in.i32();
        final int skill = in.i16();
        if (target != MONSTER_ID || !monsterAlive() || c.hp <= 0) {
            return;
        }
        if (hit(s, skill)) {
            final Session session = s;
            s.fight = new TimerTask() {
                public void run() {
                    synchronized (StandInServer.this) {
                        if (session.fight != this || session.chr == null || !session.inGame || !hit(session, skill)) {
                            cancel();
                        }
                    }
                }
            };
            timer.schedule(s.fight, FIGHT_MS, FIGHT_MS);
        }
    }

    private static void stopFight(Session s) {
        if (s.fight != null) {
            s.fight.cancel();
            s.fight = null;
        }
    }

    /** one exchange of blows; false when the fight is over */
    private boolean hit(Session s, int skill) {
        Chr c = s.chr;
        if (!monsterAlive() || c.hp <= 0) {
            return false;
        }
        int damage = Math.max(1, attack(c) + Math.max(0, skill) % 5 - MONSTER_DEF);
        monsterHp = Math.max(0, monsterHp - damage);
        broadcast(c.scene, new Out(2109).i32(c.id).i32(MONSTER_ID).u16(Math.max(0, skill)));
        broadcast(c.scene, new Out(1015).i32(MONSTER_ID).i8(1).u8(monsterPercent()));
        if (!monsterAlive()) {
            monsterRespawnAt = System.currentTimeMillis() + MONSTER_RESPAWN_MS;
            broadcast(c.scene, new Out(2110).i32(MONSTER_ID));
            broadcast(c.scene, new Out(1225).i32(MONSTER_ID).i64(monsterRespawnAt));
            reward(s, MONSTER_EXP, MONSTER_GOLD);
            if (c.questState == 1 && c.questKills < QUEST_KILLS) {
                c.questKills++;
                s.send(new Out(632).i16(QUEST_ID).i8(0).u16(MONSTER_TYPE).u8(c.questKills));
            }
            timer.schedule(new TimerTask() {
                public void run() {
                    respawnMonster();
                }
            }, MONSTER_RESPAWN_MS);
            return false;
        }
        // the monster hits back
        int hurt = Math.max(1, MONSTER_ATK - defense(c));
        c.hp = Math.max(0, c.hp - hurt);
        broadcast(c.scene, new Out(2109).i32(MONSTER_ID).i32(c.id).u16(0));
        sendHp(s, 1);
        return c.hp > 0;
    }

    private synchronized void respawnMonster() {
        if (monsterAlive()) {
            return;
        }
        monsterHp = MONSTER_HP;
        broadcast(SCENE, new Out(2112).i32(MONSTER_ID).u16(MONSTER_X).u16(MONSTER_Y).u8(100));
    }

    private void revive(Session s) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        c.hp = hpMax(c);
        c.mp = mpMax(c);
        c.x = SPAWN_X;
        c.y = SPAWN_Y;
        s.send(new Out(2112).i32(c.id).u16(c.x).u16(c.y).i32(c.hp).i32(hpMax(c)).u16(c.mp).u16(mpMax(c)));
    }

    /** experience and gold: 619 (exp, or the new level), 624 single properties */
    private void reward(Session s, int exp, int gold) {
        Chr c = s.chr;
        c.exp += exp;
        boolean levelUp = false;
        while (c.exp >= expToLevel(c)) {
            c.exp -= expToLevel(c);
            c.level++;
            levelUp = true;
        }
        if (levelUp) {
            c.hp = hpMax(c);
            c.mp = mpMax(c);
            s.send(new Out(619).i8(1).i32(c.exp).i32(0).i32(expToLevel(c)).i8(c.level));
            s.send(new Out(624).u8(3).i32(c.level));
            sendHp(s, 1 | 2 | 4 | 8);
            sendBaseProperties(s);
        } else {
            s.send(new Out(619).i8(0).i32(c.exp).i32(expToLevel(c)));
        }
        if (gold != 0) {
            c.gold += gold;
            s.send(new Out(624).u8(17).i32(c.gold));
        }
    }

    private void broadcast(int scene, Out message) {
        for (Session s : sessionsInScene(scene)) {
            s.send(message);
        }
    }

    static int hpMax(Chr c) {
        return 80 + c.level * 20;
    }

    static int mpMax(Chr c) {
        return 30 + c.level * 10;
    }

    static int attack(Chr c) {
        return 8 + c.level * 2 + (c.cls == 0 ? 2 : 0) + (c.weapon != null ? 5 : 0);
    }

    static int defense(Chr c) {
        return 2 + c.level;
    }

    static int expToLevel(Chr c) {
        return 50 * c.level;
    }

    private void sendBaseProperties(Session s) {
        Chr c = s.chr;
        Out o = new Out(622).i8(c.level).i32(expToLevel(c)).i32(c.hp).u16(c.mp).u8(0)
                .i32(attack(c)).i32(defense(c)).i32(0).i32(0).i32(c.gold)
                .u8(0).u8(0).u8(0).u8(0).u8(0)
                .i16(0).i16(0).i16(0).i16(0).i16(0).i16(0)
                .i32(0).i32(0).i32(0).str16("").str16("");
        s.send(o);
    }

    private void sendAttributes(Session s) {
        Chr c = s.chr;
        int base = 5 + c.level;
        s.send(new Out(623).u16(base).u16(base).u16(base).u16(base).i32(hpMax(c))
                .u16(mpMax(c)).u16(attack(c)).u16(defense(c)).u16(0).u16(0).u16(0).u16(0).u16(0).u16(0).u16(0));
    }

    /** 2111, the player's own hp/mp (mask 1 hp, 2 hp max, 4 mp, 8 mp max) */
    private void sendHp(Session s, int mask) {
        Chr c = s.chr;
        Out o = new Out(2111).i8(mask);
        if ((mask & 1) != 0) {
            o.i32(c.hp);
        }
        if ((mask & 2) != 0) {
            o.i32(hpMax(c));
        }
        if ((mask & 4) != 0) {
            o.u16(c.mp);
        }
        if ((mask & 8) != 0) {
            o.u16(mpMax(c));
        }
        s.send(o);
    }

    // ------------------------------------------------------------------ NPC, quest, mini-game

    private void npcMenu(Session s, In in) {
        Chr c = s.chr;
        int npcId = in.i32();
        if (c == null || npcId != NPC_ID) {
            s.send(new Out(2502).str32("Nobody answers."));
            return;
        }
        s.callbackId = nextCallback++;
        byte[] title = utf8("Welcome, " + c.name + ". What can I do for you?");
        Out o = new Out(607).i8(1)                 // layout 1: the menu ends with the shop rows
                .u16(title.length).raw(title);
        if (c.questState == 2) {
            o.i8(0);
        } else {
            String questName = c.questState == 0 ? "Clear the field" : "Clear the field (" + c.questKills + "/" + QUEST_KILLS + ")";
            byte[] label = utf8(questName);
            o.i8(1).i16(QUEST_ID).i8(1).i8(c.questState).i8(label.length).raw(label); // id, enabled, state, name
        }
        byte[] row = utf8("Play the mini-game");
        o.i32(s.callbackId).i8(1).i8(row.length).raw(row).str16u("Best score: " + c.bestScore).i16(MINIGAME_ROW);
        s.send(o);
    }

    private void questDetail(Session s, In in) {
        Chr c = s.chr;
        int npcId = in.i32();
        int questId = in.i16();
        if (c == null || npcId != NPC_ID || questId != QUEST_ID) {
            s.send(new Out(2502).str32("There is no such quest here."));
            return;
        }
        String text = "Defeat the " + MONSTER_NAME + " east of the path (" + c.questKills + "/" + QUEST_KILLS + ").";
        if (c.questState == 0 || (c.questState == 1 && c.questKills >= QUEST_KILLS)) {
            // 0: accept, 1: complete
            Out o = new Out(608);
            if (c.questState == 0) {
                o.i8(0);
            } else {
                o.i8(1).i8(1);       // sort mode 1: the NPC is the target
            }
            byte[] d = utf8(text);
            o.u8(5).u16(QUEST_ID).u16(d.length).raw(d).u16(QUEST_GOLD).u16(0)
                    .i32(1).i32(0).i32(0).i32(0).i32(0).i32(0);
            byte[] target = utf8(MONSTER_NAME);
            o.i8(1).i8(0).u16(MONSTER_TYPE).i8(target.length).raw(target).i16(QUEST_KILLS);
            s.send(o);
        } else {
            byte[] d = utf8(c.questState == 1 ? text : "You have already cleared the field. Thank you!");
            s.send(new Out(608).i8(c.questState == 1 ? 2 : 3).u8(5).u16(QUEST_ID).u16(d.length).raw(d));
        }
    }

    private void questAction(Session s, In in) {
        Chr c = s.chr;
        in.i32(); // the NPC (or quest giver) id
        int questId = in.i16();
        int mode = in.u8();
        if (c == null || questId != QUEST_ID) {
            return;
        }
        if (mode == 0 && c.questState == 0) {
            c.questState = 1;
            c.questKills = 0;
            s.send(questRecord(616, c));
            s.send(new Out(2502).str32("Quest accepted: Clear the field."));
        } else if (mode == 1 && c.questState == 1 && c.questKills >= QUEST_KILLS) {
            c.questState = 2;
            s.send(new Out(613).i16(QUEST_ID));
            reward(s, QUEST_EXP, QUEST_GOLD);
            s.send(new Out(2502).str32("Quest done: +" + QUEST_EXP + " exp, +" + QUEST_GOLD + " gold."));
        } else {
            s.send(new Out(2502).str32(c.questState == 1 ? "The quest is not done yet." : "Nothing to do for this quest."));
        }
    }

    /** QuestEntry.readFrom (615 opens a dialog, 616 only lists it) */
    private Out questRecord(int id, Chr c) {
        byte[] title = utf8("Clear the field");
        byte[] desc = utf8("Defeat the " + MONSTER_NAME + " east of the path.");
        byte[] target = utf8(MONSTER_NAME);
        return new Out(id).i16(QUEST_ID).i16(0).i8(0).i8(0).u16(QUEST_GOLD).u16(0)
                .i8(title.length).raw(title).i16(desc.length).raw(desc)
                .i8(1).u16(MONSTER_TYPE).i8(target.length).raw(target).u8(c.questKills).u8(QUEST_KILLS)
                .i8(0)              // no second task list
                .i8(1).i8(5)        // difficulty, region (5: any)
                .i8(0)              // no rewards listed
                .i32(1).i32(0).i32(0).i32(0).i32(0).i32(0)
                .i8(0);
    }

    private void scriptChoice(Session s, In in) {
        int callback = in.i32();
        int choice = in.i32();
        if (s.chr == null || callback != s.callbackId || choice != MINIGAME_ROW) {
            s.send(new Out(2502).str32("That choice has expired."));
            return;
        }
        s.callbackId = 0;
        // handleSceneStart kind 2: a level game; GameScreen.loadLevel reads the level record (ByteReader2)
        int seconds = 60 + 10 * Math.min(s.chr.level, 6);
        s.send(new Out(3301).i8(2).str16("Mini-game").str16(s.chr.name + " vs the clock")
                .i32(s.chr.id).i32(0).i32(0)           // start: id, x, y
                .i32(0).i32(0).i32(seconds).i32(3).i32(0) // end x, y; width (time), height, depth
                .i32(0)                                // no HUD items
                .i32(0)                                // no events
                .i32(1).i32(0).i32(3).i8(Math.min(seconds, 120)) // bounds: kind, layer, height, width (the time)
                .i32(0));                              // no values
    }

    private void miniGameResult(Session s, In in) {
        int time = in.i32();
        int level = in.i32();
        int score = in.i32();
        int n = in.i32();
        for (int i = 0; i < n && in.left() >= 5; i++) {
            in.u8();
            in.i32();
        }
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        if (score > c.bestScore) {
            c.bestScore = score;
        }
        List<Chr> board = new ArrayList<Chr>(chars.values());
        Collections.sort(board, new Comparator<Chr>() {
            public int compare(Chr x, Chr y) {
                return y.bestScore - x.bestScore;
            }
        });
        int rows = Math.min(board.size(), 10);
        Out o = new Out(3311).i32(rows);
        for (int i = 0; i < rows; i++) {
            o.i8(i + 1).i8(board.get(i) == c ? 1 : 0).i32(board.get(i).bestScore);
        }
        o.str16("Score " + score + " (level " + level + ", " + time + " s); your best " + c.bestScore + ".");
        s.send(o);
    }

    // ------------------------------------------------------------------ goods: bag, shop, use

    static Item item(int id, int slot, int count) {
        Item it = new Item();
        it.id = id;
        it.slot = slot;
        it.count = count;
        if (id == POTION) {
            it.kind = 0;
            it.name = "Red potion";
            it.sprite = 1;
            it.price = 10;
            it.maxStack = 20;
        } else {
            it.kind = 1;
            it.name = "Iron sword";
            it.sprite = 2;
            it.price = 100;
            it.maxStack = 1;
            it.count = 1;
        }
        return it;
    }

    /** Unit.read: one goods record */
    static void writeItem(Out o, Item it) {
        byte[] name = utf8(it.name);
        byte[] title = utf8(it.kind == 0 ? "Restores 50 HP" : "Attack +5");
        o.i8(it.slot).u16(it.id).i32(it.kind & 7)   // kind; tier, colour and flags 0
                .i32(0).i32(name.length).raw(name)
                .i16(it.sprite).i8(1).i8(0).i8(0)
                .i32(it.price).i32(it.price / 2).i8(0)
                .i32(0)                                 // duration
                .i16(title.length).raw(title)
                .u8(0);                                 // no params
        if (it.kind == 0) {
            o.u8(it.maxStack).u8(it.count);
        } else {
            // equipment: quality/extras/stars/subtype/kindId bits (slot 0, the weapon), time limit, durability
            o.i32(0).u16(0).u16(100).u16(100);
            for (int row = 0; row < 5; row++) {
                o.i8(0);
            }
            o.i8(0).i32(0).i16(0).i8(0).i32(0).i32(0).i32(0);
        }
        o.u8(0); // no note
    }

    private void sendBag(Session s) {
        Chr c = s.chr;
        int n = 0;
        for (Item it : c.bag) {
            if (it != null) {
                n++;
            }
        }
        Out o = new Out(988).i8(0).i8(BAG_SLOTS).i8(n); // readGridGoods: type 0 the bag
        for (Item it : c.bag) {
            if (it != null) {
                writeItem(o, it);
            }
        }
        s.send(o);
        if (c.weapon != null) {
            Out e = new Out(988).i8(5).i8(1).i8(1); // type 5: the equipped goods
            writeItem(e, c.weapon);
            s.send(e);
        }
    }

    private void shop(Session s, In in) {
        Chr c = s.chr;
        in.u8();
        int owner = in.i32();
        in.u8();
        int tab = in.i32();
        if (c == null || owner != NPC_ID) {
            s.send(new Out(2502).str32("There is no shop here."));
            return;
        }
        // handleInterfaceUpdate: 0 opens the shop with its tabs, 1 fills the asked tab
        s.send(new Out(951).i8(0).u8(0).u16(NPC_ID & 0xffff).i8(0).u16(0).str16(NPC_NAME + "'s shop").str16("Buy")
                .i8(1).str16("Goods"));
        Out o = new Out(951).i8(1).i8(tab).str16("Your gold").i32(c.gold).i8(0).i8(2);
        int[] stock = {POTION, SWORD};
        for (int i = 0; i < stock.length; i++) {
            Item it = item(stock[i], i, 1);
            writeItem(o, it);
            o.i32(it.price).i16(-1).str16(it.name);
        }
        s.send(o);
    }

    private void buy(Session s, In in) {
        Chr c = s.chr;
        in.u8();
        in.i32();
        int itemId = in.u16();
        in.u8();
        int count = in.i32();
        if (c == null || (itemId != POTION && itemId != SWORD) || count <= 0) {
            s.send(new Out(2502).str32("That is not for sale."));
            return;
        }
        Item proto = item(itemId, 0, 1);
        int cost = proto.price * count;
        if (cost > c.gold) {
            s.send(new Out(2502).str32("Not enough gold: " + count + " x " + proto.name + " cost " + cost + "."));
            return;
        }
        int left = count;
        if (proto.kind == 0) {
            for (Item it : c.bag) {
                if (it != null && it.id == itemId && it.count < it.maxStack && left > 0) {
                    int add = Math.min(left, it.maxStack - it.count);
                    it.count += add;
                    left -= add;
                    Out o = new Out(954).i8(0).u16(it.id).i8(it.slot);
                    writeItem(o, it);
                    s.send(o);
                }
            }
        }
        while (left > 0) {
            int slot = freeSlot(c);
            if (slot < 0) {
                break;
            }
            Item it = item(itemId, slot, Math.min(left, proto.maxStack));
            left -= it.count;
            c.bag[slot] = it;
            Out o = new Out(955).i8(0);
            writeItem(o, it);
            s.send(o);
        }
        int bought = count - left;
        c.gold -= proto.price * bought;
        s.send(new Out(624).u8(17).i32(c.gold));
        s.send(new Out(2502).str32("Bought " + bought + " x " + proto.name + (left > 0 ? " (the bag is full)" : "") + "."));
    }

    private static int freeSlot(Chr c) {
        for (int i = 0; i < c.bag.length; i++) {
            if (c.bag[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private Item findInBag(Chr c, int itemId, int slot) {
        if (slot >= 0 && slot < c.bag.length && c.bag[slot] != null && c.bag[slot].id == itemId) {
            return c.bag[slot];
        }
        for (Item it : c.bag) {
            if (it != null && it.id == itemId) {
                return it;
            }
        }
        return null;
    }

    private void useItem(Session s, In in) {
        Chr c = s.chr;
        int itemId = in.u16();
        int slot = in.u16();
        if (c == null) {
            return;
        }
        Item it = findInBag(c, itemId, slot);
        if (it == null) {
            s.send(new Out(2502).str32("You have no such item."));
            return;
        }
        if (it.kind == 0) {
            c.hp = Math.min(hpMax(c), c.hp + 50);
            sendHp(s, 1);
            takeFromBag(s, it, 1);
        } else {
            // equip the weapon; the one worn goes back to the bag
            Item old = c.weapon;
            c.bag[it.slot] = null;
            s.send(new Out(950).i8(0).u16(it.id).i8(it.slot).i8(it.kind));
            it.slot = 0;
            c.weapon = it;
            Out e = new Out(955).i8(5);
            writeItem(e, it);
            s.send(e);
            if (old != null) {
                int free = freeSlot(c);
                if (free >= 0) {
                    old.slot = free;
                    c.bag[free] = old;
                    Out o = new Out(955).i8(0);
                    writeItem(o, old);
                    s.send(o);
                }
            }
            sendBaseProperties(s);
        }
    }

    private void takeFromBag(Session s, Item it, int count) {
        Chr c = s.chr;
        it.count -= count;
        if (it.count <= 0) {
            c.bag[it.slot] = null;
            s.send(new Out(950).i8(0).u16(it.id).i8(it.slot).i8(it.kind));
        } else {
            Out o = new Out(954).i8(0).u16(it.id).i8(it.slot);
            writeItem(o, it);
            s.send(o);
        }
    }

    private void itemName(Session s, In in) {
        int itemId = in.u16();
        if (itemId != POTION && itemId != SWORD) {
            s.send(new Out(2502).str32("Unknown goods " + itemId + "."));
            return;
        }
        s.send(new Out(966).u16(itemId).str32(item(itemId, 0, 1).name));
    }

    private void dropItem(Session s, In in) {
        Chr c = s.chr;
        int slot = in.u8();
        if (c == null || slot >= c.bag.length || c.bag[slot] == null) {
            return;
        }
        Item it = c.bag[slot];
        takeFromBag(s, it, it.count);
    }

    // ------------------------------------------------------------------ chat, players, friends, party

    private void chat(Session s, In in) {
        Chr c = s.chr;
        int target = in.i32();
        int channel = in.u8();
        int n = in.u8();
        String text = new String(in.bytes(Math.min(n, in.left())), StandardCharsets.UTF_8);
        if (c == null) {
            return;
        }
        Out line = new Out(769).i8(channel).i32(c.id).str16(c.name).str16u(text).i64(System.currentTimeMillis());
        if (target != 0) {
            Session other = sessionOf(target);
            if (other == null) {
                s.send(new Out(2502).str32("That player is not online."));
                return;
            }
            other.send(line);
            s.send(line);
            return;
        }
        for (Session other : sessions) {
            if (other.inGame && other.chr != null) {
                other.send(line);
            }
        }
    }

    private void playerList(Session s, In in) {
        Chr c = s.chr;
        int kind = in.u8();
        int page = in.u8();
        int size = Math.max(1, in.u8());
        if (c == null) {
            return;
        }
        // kind 0 the friends, 1 the party, others the players in the game
        List<Chr> list = new ArrayList<Chr>();
        if (kind == 0) {
            for (Integer id : c.friends) {
                if (chars.containsKey(id)) {
                    list.add(chars.get(id));
                }
            }
        } else if (kind == 1) {
            for (Integer id : c.party) {
                if (chars.containsKey(id)) {
                    list.add(chars.get(id));
                }
            }
        } else {
            for (Session other : sessions) {
                if (other.inGame && other.chr != null) {
                    list.add(other.chr);
                }
            }
        }
        int pages = Math.max(1, (list.size() + size - 1) / size);
        page = Math.min(page, pages - 1);
        int from = page * size;
        int to = Math.min(list.size(), from + size);
        Out o = new Out(1952).i8(kind).i8(pages).i8(page).i8(0).i8(to - from);
        for (int i = from; i < to; i++) {
            Chr p = list.get(i);
            boolean online = sessionOf(p.id) != null;
            o.i32(p.id).str16(p.name).i8(online ? 0 : 3).i8(p.cls).u8((p.level & 0x7f) | (p.look & 1) << 7);
        }
        s.send(o);
    }

    private void addFriend(Session s, In in) {
        Chr c = s.chr;
        int id = in.i32();
        Chr friend = chars.get(id);
        if (c == null || friend == null || friend == c) {
            s.send(new Out(777).i8(6).i32(0));
            return;
        }
        byte[] name = utf8(friend.name);
        if (!c.friends.add(id)) {
            s.send(new Out(777).i8(5).i32(name.length).raw(name));
            return;
        }
        s.send(new Out(777).i8(1).i32(name.length).raw(name));
    }

    private void inviteToParty(Session s, In in) {
        Chr c = s.chr;
        int id = in.i32();
        Session other = sessionOf(id);
        if (c == null || other == null || other == s || !other.inGame) {
            s.send(new Out(838).i8(2));
            return;
        }
        Chr m = other.chr;
        if (c.party.size() >= 4) {
            s.send(new Out(838).i8(3));
            return;
        }
        if (!c.party.add(m.id)) {
            s.send(new Out(838).i8(4));
            return;
        }
        m.party.add(c.id);
        s.send(memberJoined(c.id, m));
        other.send(memberJoined(c.id, c));
        other.send(new Out(838).i8(1));
    }

    private Out memberJoined(int leaderId, Chr m) {
        return new Out(807).i32(leaderId).i32(m.id).u8((m.cls & 0x7f) | (m.look & 1) << 7).u8(m.faction).u8(m.level)
                .u8(0).u8(0).str16(m.name);
    }

    // ------------------------------------------------------------------ mail

    private int unreadMail(Chr c) {
        int n = 0;
        for (Mail m : mails) {
            if (m.toId == c.id && (m.flags & 1) != 0) {
                n++;
            }
        }
        return n;
    }

    private Mail mail(Chr c, int id) {
        for (Mail m : mails) {
            if (m.id == id && m.toId == c.id) {
                return m;
            }
        }
        return null;
    }

    private void sendMail(Session s, In in) {
        Chr c = s.chr;
        String to = in.strI32();
        String text = in.strI32();
        int gold = in.i32();
        if (c == null) {
            return;
        }
        Chr recipient = charByName(to.trim());
        if (recipient == null) {
            s.send(new Out(2401).i8(1));
            return;
        }
        if (gold < 0 || gold > c.gold) {
            s.send(new Out(2401).i8(3));
            return;
        }
        Mail m = new Mail();
        m.id = nextMailId++;
        m.fromId = c.id;
        m.fromName = c.name;
        m.toId = recipient.id;
        m.text = text;
        m.gold = gold;
        m.flags = 1 | (gold > 0 ? 2 : 0);
        m.time = System.currentTimeMillis();
        mails.add(m);
        if (gold > 0) {
            c.gold -= gold;
            s.send(new Out(624).u8(17).i32(c.gold));
        }
        s.send(new Out(2401).i8(0));
        Session other = sessionOf(recipient.id);
        if (other != null && other.inGame) {
            other.send(new Out(2402));
        }
    }

    private void mailbox(Session s) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        List<Mail> mine = new ArrayList<Mail>();
        for (Mail m : mails) {
            if (m.toId == c.id) {
                mine.add(m);
            }
        }
        // 2404 opens the mailbox; after "delete all" the open mailbox is refreshed with 2403
        Out o = new Out(s.lastRequest == 2411 ? 2403 : 2404).i8(mine.size());
        for (Mail m : mine) {
            String subject = m.text.length() > 16 ? m.text.substring(0, 16) + "..." : m.text;
            o.i32(m.id).i32(m.fromId).str16(m.fromName.replace('^', ' ')).str16(subject.replace('^', ' ')).i8(m.flags);
        }
        s.send(o);
    }

    private void readMail(Session s, In in) {
        Chr c = s.chr;
        Mail m = c == null ? null : mail(c, in.i32());
        if (m == null) {
            s.send(new Out(1081).i8(2));
            return;
        }
        m.flags &= ~1;
        long keep = 7L * 24 * 3600 * 1000 - (System.currentTimeMillis() - m.time);
        s.send(new Out(2405).i32(m.id).i32(m.fromId).str16(m.fromName).str16u(m.text).i32(m.gold).i32(0)
                .i64(Math.max(0, keep)).i8(0));
    }

    private void markMailRead(Session s, In in) {
        Chr c = s.chr;
        Mail m = c == null ? null : mail(c, in.i32());
        if (m != null) {
            m.flags &= ~1;
            s.send(new Out(2502).str32("Mail from " + m.fromName + " marked as read."));
        }
    }

    private void takeAttachment(Session s, In in) {
        Chr c = s.chr;
        Mail m = c == null ? null : mail(c, in.i32());
        if (m == null || m.gold <= 0) {
            s.send(new Out(2408).i8(2));
            return;
        }
        c.gold += m.gold;
        m.gold = 0;
        m.flags &= ~2;
        s.send(new Out(624).u8(17).i32(c.gold));
        s.send(new Out(2408).i8(1));
    }

    private void deleteMail(Session s, In in) {
        Chr c = s.chr;
        Mail m = c == null ? null : mail(c, in.i32());
        if (m == null) {
            s.send(new Out(2408).i8(2));
            return;
        }
        mails.remove(m);
        s.send(new Out(2409));
    }

    private void returnMail(Session s, In in) {
        Chr c = s.chr;
        Mail m = c == null ? null : mail(c, in.i32());
        if (m == null) {
            s.send(new Out(1081).i8(2));
            return;
        }
        int to = m.toId;
        m.toId = m.fromId;
        m.fromId = to;
        m.fromName = c.name;
        m.flags |= 1;
        s.send(new Out(1081).i8(1));
    }

    private void deleteAllMail(Session s) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).toId == c.id) {
                mails.remove(i);
            }
        }
        s.send(new Out(2411));
    }

    // ------------------------------------------------------------------ pages, rankings, GM, feedback, settings

    private void page(Session s, In in) {
        int page = in.i32();
        if (page == 3000) {
            // the rankings menu
            int[] boards = {BOARD_LEVEL, BOARD_GOLD, BOARD_MINIGAME};
            String[] names = {"Level ranking", "Wealth ranking", "Mini-game ranking"};
            Out o = new Out(2281).i32(1).i32(0).i8(boards.length);
            for (int i = 0; i < boards.length; i++) {
                o.i32(boards[i]).str32(names[i]);
            }
            s.send(o);
        } else {
            s.send(new Out(2502).str32("Page " + page + " is not served by the stand-in server."));
        }
    }

    private void ranking(Session s, In in) {
        final int board = in.i32();
        if (board != BOARD_LEVEL && board != BOARD_GOLD && board != BOARD_MINIGAME) {
            s.send(new Out(2502).str32("There is no ranking " + board + "."));
            return;
        }
        List<Chr> list = new ArrayList<Chr>(chars.values());
        Collections.sort(list, new Comparator<Chr>() {
            public int compare(Chr x, Chr y) {
                if (board == BOARD_LEVEL) {
                    return x.level != y.level ? y.level - x.level : y.exp - x.exp;
                }
                return board == BOARD_GOLD ? y.gold - x.gold : y.bestScore - x.bestScore;
            }
        });
        String[] titles = {"", "Level ranking", "Wealth ranking", "Mini-game ranking"};
        String[] value = {"", "Level", "Gold", "Score"};
        int rows = Math.min(list.size(), 30);
        Out o = new Out(2283).u8(0).str32(titles[board]).i8(3).str32("No.").str32("Name").str32(value[board]).i8(rows);
        for (int i = 0; i < rows; i++) {
            Chr c = list.get(i);
            o.i32(c.id).str32(c.name).i32(board == BOARD_LEVEL ? c.level : board == BOARD_GOLD ? c.gold : c.bestScore);
        }
        s.send(o);
    }

    private void gmMessage(Session s, In in) {
        int from = in.i32();
        String title = in.strI32();
        String text = in.strI32();
        gmMessages.add(from + ": " + title + ": " + text);
        s.send(new Out(2508).str32("The GM received your message \"" + title + "\" (" + gmMessages.size() + " waiting)."));
    }

    private void feedbackMessage(Session s, In in) {
        int category = in.i32();
        String text = in.strI32();
        feedback.add(category + ": " + text);
        s.send(new Out(2502).str32("Thank you: feedback #" + feedback.size() + " (" + text.length() + " characters) noted."));
    }

    private void settings(Session s, In in) {
        int n = in.u8();
        short[] values = new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = (short) in.i16();
        }
        if (s.chr != null) {
            s.chr.settings = values;
        }
        sendSettings(s, values);
    }

    private static void sendSettings(Session s, short[] values) {
        Out o = new Out(2702).i8(1).i8(values.length); // profile 1 (Tables.version)
        for (short v : values) {
            o.i16(v);
        }
        s.send(o);
    }

    private void chatFlags(Session s, In in) {
        int n = in.u8();
        byte[] flags = in.bytes(Math.min(n, in.left()));
        if (s.chr != null) {
            s.chr.chatFlags = flags;
        }
        s.send(new Out(2706).i8(flags.length).raw(flags));
    }

    private void options(Session s, In in) {
        int n = in.u8();
        byte[] values = in.bytes(Math.min(n, in.left()));
        if (s.chr != null) {
            s.chr.options = values;
        }
    }

    // ------------------------------------------------------------------ the map pack

    private boolean blocked(int x, int y) {
        byte[] header = mapRecords[0];
        int w = (header[0] & 0xff) | (header[1] & 0xff) << 8;
        int h = (header[2] & 0xff) | (header[3] & 0xff) << 8;
        int tx = x / 24;
        int ty = y / 24;
        if (x < 0 || y < 0 || tx >= w || ty >= h) {
            return true;
        }
        return mapRecords[2][ty * w + tx] != 0;
    }

    /** records 0-3 of the map pack "/(7 + mapRes)" on the class path (GameCanvas.loadResource's container), or a
     *  plain walled 30x30 field when the pack is not there */
    static byte[][] loadMap(int mapRes) {
        try {
            InputStream is = StandInServer.class.getResourceAsStream("/" + (7 + mapRes));
            if (is != null) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) {
                    all.write(buf, 0, n);
                }
                is.close();
                byte[] b = all.toByteArray();
                int count = (b[0] & 0xff) | (b[1] & 0xff) << 8;
                int chunks = (b[2] & 0xff) | (b[3] & 0xff) << 8;
                int table = 4 + 2 * chunks;
                byte[][] records = new byte[4][];
                for (int r = 0; r < 4 && r < count; r++) {
                    int from = In.int32(b, table + 4 * r);
                    int to = In.int32(b, table + 4 * (r + 1));
                    records[r] = new byte[Math.max(0, to - from - 1)]; // the first byte of a record is skipped
                    System.arraycopy(b, from + 1, records[r], 0, records[r].length);
                }
                if (records[3] != null) {
                    return records;
                }
            }
        } catch (IOException e) {
            log("map pack " + (7 + mapRes) + " unreadable: " + e);
        } catch (RuntimeException e) {
            log("map pack " + (7 + mapRes) + " unreadable: " + e);
        }
        int w = 30, h = 30;
        byte[] tiles = new byte[4 + w * h];
        tiles[0] = (byte) w;
        tiles[2] = (byte) h;
        byte[] collision = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                tiles[4 + y * w + x] = (byte) (wall ? 2 : 0);
                collision[y * w + x] = (byte) (wall ? 23 : 0);
            }
        }
        byte[] objects = {1, 44, 1}; // one object record: u8 1, s16 300 (the tileset)
        return new byte[][] {tiles, new byte[(w * h + 3) / 4], collision, objects};
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ reading a request (the client's writers)

    static final class In {
        final byte[] b;
        int p;

        In(byte[] b) {
            this.b = b;
        }

        int left() {
            return b.length - p;
        }

        int u8() {
            return b[p++] & 0xff;
        }

        int i16() {
            int v = (short) ((b[p] & 0xff) | (b[p + 1] & 0xff) << 8);
            p += 2;
            return v;
        }

        int u16() {
            return i16() & 0xffff;
        }

        int i32() {
            int v = int32(b, p);
            p += 4;
            return v;
        }

        static int int32(byte[] b, int p) {
            return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
        }

        byte[] bytes(int n) {
            if (n < 0 || n > left()) {
                throw new IllegalArgumentException("length " + n + " past the end");
            }
            byte[] r = new byte[n];
            System.arraycopy(b, p, r, 0, n);
            p += n;
            return r;
        }

        /** i32 length + UTF-8 (the login and mail senders write strings so) */
        String strI32() {
            return new String(bytes(i32()), StandardCharsets.UTF_8);
        }

        /** writeUtf: u8 length + UTF-8 */
        String str8() {
            return new String(bytes(u8()), StandardCharsets.UTF_8);
        }

        /** a 33-byte NUL-padded name (sendFourBytesAndName) */
        String name33() {
            byte[] raw = bytes(Math.min(33, left()));
            int n = 0;
            while (n < raw.length && raw[n] != 0) {
                n++;
            }
            return new String(raw, 0, n, StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ writing a message (PacketDecoder's readers)

    static final class Out {
        final int id;
        final ByteArrayOutputStream o = new ByteArrayOutputStream();

        Out(int id) {
            this.id = id;
        }

        Out i8(int v) {
            o.write(v);
            return this;
        }

        Out u8(int v) {
            o.write(v);
            return this;
        }

        Out i16(int v) {
            o.write(v);
            o.write(v >> 8);
            return this;
        }

        Out u16(int v) {
            return i16(v);
        }

        Out i32(int v) {
            o.write(v);
            o.write(v >> 8);
            o.write(v >> 16);
            o.write(v >> 24);
            return this;
        }

        /** readLong: the low word first */
        Out i64(long v) {
            return i32((int) v).i32((int) (v >>> 32));
        }

        Out raw(byte[] bytes) {
            o.write(bytes, 0, bytes.length);
            return this;
        }

        /** readUtfShortLength: i16 length + UTF-8 (under 4096 bytes) */
        Out str16(String s) {
            byte[] b = utf8(s);
            return i16(b.length).raw(b);
        }

        /** readUtfUnchecked: u16 length + UTF-8 */
        Out str16u(String s) {
            byte[] b = utf8(s);
            return u16(b.length).raw(b);
        }

        /** readUtf: i32 length + UTF-8 (under 4096 bytes) */
        Out str32(String s) {
            byte[] b = utf8(s);
            return i32(b.length).raw(b);
        }

        /** readFixedName: 33 bytes, NUL-padded */
        Out name33(String s) {
            byte[] b = utf8(s);
            byte[] field = new byte[33];
            System.arraycopy(b, 0, field, 0, Math.min(32, b.length));
            return raw(field);
        }

        byte[] frame() {
            byte[] body = o.toByteArray();
            int length = body.length + 4;
            byte[] f = new byte[length];
            f[0] = (byte) length;
            f[1] = (byte) (length >> 8);
            f[2] = (byte) id;
            f[3] = (byte) (id >> 8);
            System.arraycopy(body, 0, f, 4, body.length);
            return f;
        }
    }
}
