// A stand-in for the game's login server and game server, which can't be had here: not the real server.
// It speaks the client's framing and answers the requests the client sends from their input and a small state it keeps.
//
// One program, one port (and the WAP gateway on the next port, for Login-Server-WAP): the login part (title menu rows,
// version check, register, guest, login -> server list) and the game part (characters, map, objects, moves, combat, NPC
// menu and quest, shop, bag, chat, mail, player lists and details, rankings, GM messages, feedback, settings,
// reconnect, quit, the mini-game). The server list it sends points at the port the client logged in through on
// 127.0.0.1.
//
// Framing (SocketThread, NET mode, the cipher key is all zeros): u16 LE total length including the 4-byte header,
// u16 LE message id, payload. All numbers little-endian. Field encodings are PacketDecoder's readers:
//   str16 = i16 length + UTF-8 (readUtfShortLength), str16u = u16 length + UTF-8 (readUtfUnchecked),
//   str32 = i32 length + UTF-8 (readUtf), lstr8 = i8 length + bytes (readStringRange(0, readByte())),
//   name33 = 33 bytes NUL-padded (readFixedName); records read by ByteReader2 (Unit.read, QuestEntry.readFrom) are
//   little-endian too and their strings carry their own length prefixes (see the writers below).
// The ids are those of PacketDecoder's dispatch switch (processPackets / handleOpcode) and its senders.
//
// Start: java -cp ... StandInServer 7000 (prints the ports, 7000 and the gateway's 7001, and serves until the JVM ends).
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
    static final String UPDATE_URL = "http://127.0.0.1/update";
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
    /** the storage keeper: a map object of kind 4, rank 2 (message 1292) in the south-west corner, tile (2, 27), away
     *  from the paths; walking up to it the client asks for its service (requestService: 607 with the keeper's id),
     *  whose menu offers the storage (3004) */
    static final int KEEPER_ID = 1002, KEEPER_X = 60, KEEPER_Y = 660, STORAGE_SLOTS = 30;
    /** the GM desk at the east end of the path row and the guild registrar at the south end of the path column: map
     *  objects like the keeper; the desk's menu offers the GM messages (layout 6: row 3005 -> MenuScreen2, state 60),
     *  the registrar's the guild menu (layout 14: row 3012 -> menu 12; its 75 -> menu 13, the guild search) */
    static final int GM_DESK_ID = 1003, GM_DESK_X = 660, GM_DESK_Y = 372;
    static final int GUILD_HALL_ID = 1004, GUILD_HALL_X = 372, GUILD_HALL_Y = 660;
    /** the smith in the north-west, tile (2, 9), away from the paths: an NPC like the Elder (the crafting row 3011
     *  names the NPC fired on, GameScreen2.currentItem, which a map object does not set); his menu (layout 13)
     *  offers the crafting row */
    static final int SMITH_ID = 1005, SMITH_SPRITE = 101, SMITH_X = 60, SMITH_Y = 228;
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
    /** the NPC menu row (3009) that opens the elder's script dialog (2200) and the dialogs it leads to */
    static final int SCRIPT_ROW = 2;
    static final int SCRIPT_MENU = 1, SCRIPT_DIRECTIONS = 2, SCRIPT_BOARD = 3, SCRIPT_GUEST_BOOK = 4,
            SCRIPT_FESTIVAL = 5, SCRIPT_GIFT = 6;
    /** ranking boards of the 2281 menu */
    static final int BOARD_LEVEL = 1, BOARD_GOLD = 2, BOARD_MINIGAME = 3;
    static final int BAG_SLOTS = 24;
    /** the factions of the create screen (Tables.names has three) */
    static final int[] FACTIONS = {0, 1, 2};

    /** the goods the server knows: item id, kind (Unit.kind: 0 stackable, 1 equipment), name, sprite, price */
    static final int POTION = 1, SWORD = 2;
    /** the goods flag (Unit.flags) of the goods a recipe takes: Red potions carry it (a bit no client check reads;
     *  512 and 1024 would make them bulk goods, Unit.isBulk) */
    static final int HERB = 2048;

    // ------------------------------------------------------------------ start / stop

    private static StandInServer running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        int bound = start(port);
        System.out.println("[stand-in] serving login and game on 127.0.0.1:" + bound + " (a stand-in, not the real server)");
        System.out.println("[stand-in] the WAP gateway (Login-Server-WAP) on 127.0.0.1:" + wapPort());
    }

    /** starts the server on 127.0.0.1:port (0 = a free port) and returns the bound port */
    public static synchronized int start(int port) throws IOException {
        if (running != null) {
            return running.serverSocket.getLocalPort();
        }
        StandInServer server = new StandInServer();
        server.open(port);
        server.openGateway(port == 0 ? 0 : port + 1);
        running = server;
        return server.serverSocket.getLocalPort();
    }

    /** the port of the WAP gateway (see "the WAP gateway" below): the NET port + 1, a free port when that is 0 */
    public static synchronized int wapPort() {
        return running.gateway.getLocalPort();
    }

    /** stops the running server, closes its connections and forgets its state */
    public static synchronized void stop() {
        if (running != null) {
            try {
                running.gateway.close();
            } catch (IOException e) {
                // closing anyway
            }
            running.close();
            running = null;
        }
    }

    /** after this many wrong passwords in a row an account asks for a security code */
    static final int LOGIN_TRIES = 3;

    /** the security code the server issued to an account (sent to its owner out of band; for tests), or null */
    public static synchronized String securityCode(String account) {
        if (running != null) {
            synchronized (running) {
                Account a = running.accounts.get(account);
                return a == null ? null : a.code;
            }
        }
        return null;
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

    /** closes the connection of every player on a map, as a dropped network would (for tests) */
    public static synchronized void dropConnections() {
        if (running != null) {
            synchronized (running) {
                for (Session s : new ArrayList<Session>(running.sessions)) {
                    if (s.chr != null) {
                        s.close();
                    }
                }
            }
        }
    }

    /** forgets the login keys it issued, as a login session that timed out (for tests): a reconnect (400) is then
     *  answered 403, log in again */
    public static synchronized void expireLogins() {
        if (running != null) {
            synchronized (running) {
                for (Account a : running.accounts.values()) {
                    a.loginKey = "";
                }
            }
        }
    }

    /** where the server has a character (map pixels x, y), its hp, and the monster's hp (for tests) */
    public static synchronized int[] position(String name) {
        synchronized (running) {
            Chr c = running.charByName(name);
            return new int[] {c.x, c.y};
        }
    }

    public static synchronized int hp(String name) {
        synchronized (running) {
            return running.charByName(name).hp;
        }
    }

    /** sets a character's hp (as a potion or a wound would) and tells its client (2111) */
    public static synchronized void setHp(String name, int hp) {
        synchronized (running) {
            Chr c = running.charByName(name);
            c.hp = hp;
            Session s = running.sessionOf(c.id);
            if (s != null) {
                running.sendHp(s, 1);
            }
        }
    }

    public static synchronized int monsterHp() {
        synchronized (running) {
            return running.monsterHp;
        }
    }

    /** the port of the running server, or -1 */
    public static synchronized int port() {
        return running == null ? -1 : running.serverSocket.getLocalPort();
    }

    // ---- a second player for tests: a character of its own account that the stand-in plays on the map without a
    //      connection. It accepts friend and team requests at once; what the server sends it is kept (botHeard).

    /** puts the bot character `name` on the map (creates it the first time) and returns its character id */
    public static synchronized int bot(String name) {
        synchronized (running) {
            Session s = running.botSession(name);
            if (s == null) {
                Account a = running.newAccount("bot-" + name, "", false);
                Chr c = new Chr();
                c.id = running.nextCharId++;
                c.accountId = a.id;
                c.name = name;
                c.look = 1;
                c.cls = 1;
                c.faction = 1;
                c.hp = hpMax(c);
                c.mp = mpMax(c);
                running.chars.put(c.id, c);
                s = running.new Session(new Socket());
                s.out = new ByteArrayOutputStream();
                s.account = a;
                s.chr = c;
                s.inGame = true;
                running.sessions.add(s);
                for (Session other : running.sessionsInScene(c.scene)) {
                    if (other != s) {
                        other.send(running.playerRecord(c));
                    }
                }
            }
            return s.chr.id;
        }
    }

    /** the bot sends a request as a client would: id and payload in the client's encoding (e.g. 1200 chat, 800 team) */
    public static synchronized void botRequest(String name, Out request) {
        synchronized (running) {
            Session s = running.botSession(name);
            running.handle(s, request.id, new In(request.o.toByteArray()));
        }
    }

    /** the ids of the messages the server sent the bot, in order */
    public static synchronized List<Integer> botHeard(String name) {
        List<Integer> ids = new ArrayList<Integer>();
        synchronized (running) {
            byte[] b = ((ByteArrayOutputStream) running.botSession(name).out).toByteArray();
            for (int p = 0; p + 4 <= b.length; p += (b[p] & 0xff) | (b[p + 1] & 0xff) << 8) {
                ids.add((int) (short) ((b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8));
            }
        }
        return ids;
    }

    /** the names of a character's friends, of its team, and the GM messages received (for tests) */
    public static synchronized List<String> friends(String name) {
        return running.names(running.charByName(name).friends);
    }

    public static synchronized List<String> party(String name) {
        return running.names(running.charByName(name).party);
    }

    public static synchronized List<String> gmMessages() {
        synchronized (running) {
            return new ArrayList<String>(running.gmMessages);
        }
    }

    /** the senders and texts of the mail in a character's mailbox, "from: text" (for tests) */
    public static synchronized List<String> mailbox(String name) {
        List<String> list = new ArrayList<String>();
        synchronized (running) {
            Chr c = running.charByName(name);
            for (Mail m : running.mails) {
                if (c != null && m.toId == c.id) {
                    list.add(m.fromName + ": " + m.text);
                }
            }
        }
        return list;
    }

    public static synchronized List<String> feedback() {
        synchronized (running) {
            return new ArrayList<String>(running.feedback);
        }
    }

    /** the status reports (3051) the clients sent: "mode mask: report" */
    public static synchronized List<String> statusReports() {
        synchronized (running) {
            return new ArrayList<String>(running.statusReports);
        }
    }

    /** sends a message the server pushes on its own (3100 announcement, 3101 link, 3050 report request, 265 update
     *  notice, ...) to the client of a character */
    public static synchronized void push(String name, Out message) {
        synchronized (running) {
            running.sessionOf(running.charByName(name).id).send(message);
        }
    }

    private synchronized List<String> names(Set<Integer> ids) {
        List<String> list = new ArrayList<String>();
        for (Integer id : ids) {
            if (chars.containsKey(id)) {
                list.add(chars.get(id).name);
            }
        }
        return list;
    }

    private Session botSession(String name) {
        for (Session s : sessions) {
            if (s.account != null && s.account.name.equals("bot-" + name)) {
                return s;
            }
        }
        return null;
    }

    private boolean isBot(Session s) {
        return s.account != null && s.account.name.startsWith("bot-");
    }

    // ------------------------------------------------------------------ state

    static final class Account {
        int id;
        String name, password, loginKey = "", phone = "";
        boolean guest;
        /** wrong passwords in a row; from LOGIN_TRIES on, a login needs the security code (258 code 16 -> 263) */
        int failures;
        String code = "";
    }

    static final class Item {
        int id, kind, sprite, price, count, maxStack, slot, flags;
        String name;
    }

    static final class Chr {
        int id, accountId, slot, look, cls, faction;
        String name;
        int level = 1, exp, hp, mp, gold = 100, x = SPAWN_X, y = SPAWN_Y, scene = SCENE;
        Item[] bag = new Item[BAG_SLOTS];
        Item[] storage = new Item[STORAGE_SLOTS];
        Item weapon;
        int questState; // 0 not taken, 1 taken, 2 rewarded
        int questKills;
        int target;
        int bestScore;
        /** mini-games started: the Elder's row starts the level game, then the prize board, in turn */
        int miniGames;
        /** the prize board's slots still on it (null before a board game) and the prizes taken */
        boolean[] boardSlots;
        List<Integer> prizes = new ArrayList<Integer>();
        Set<Integer> friends = new LinkedHashSet<Integer>();
        Set<Integer> party = new LinkedHashSet<Integer>();
        Set<Integer> blocked = new LinkedHashSet<Integer>();
        int guildLeader;
        short[] settings;
        byte[] chatFlags;
        byte[] options;
        /** the quick slots (EquipMenu.slots, 2 x 8) as the client saved them (1223), sent back on entering (2707) */
        int[] quickSlots;
        /** skill id -> the flags the client set in the quick-use rotation (2707: bit 7 + slot number) */
        Map<Integer, Integer> skillFlags = new LinkedHashMap<Integer, Integer>();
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
    private final List<String> statusReports = new ArrayList<String>();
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
        /** the script dialog callbackId belongs to (SCRIPT_*), 0 the NPC menu */
        int scriptDialog;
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

    // ---- the WAP gateway (JAD Login-Server-WAP). In WAP mode (the login screen's Network: WAP) the client's socket
    //      starts with SocketThread.encrypted false: it reads headers big-endian and sends nothing until isReady. The
    //      operator's gateway asks for the proxy token (10000: u8 1); the client answers 10001 (PacketDecoder's case
    //      10000: u8 1 on a login socket, 2 on a game socket, i32 NetConfig.proxyToken, all big-endian) and the gateway
    //      links it through to the server (10002: encrypted = true, isReady). From there it is a connection like the
    //      NET port's, on the same state; the server list (258) names the port the client logged in through, so in
    //      WAP mode GameMenu.connectTo dials the gateway again.

    private ServerSocket gateway;

    private void openGateway(int port) throws IOException {
        gateway = new ServerSocket();
        gateway.setReuseAddress(true);
        gateway.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!gateway.isClosed()) {
                    try {
                        final Socket socket = gateway.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                linkThrough(socket);
                            }
                        }, "stand-in gateway " + socket.getPort());
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (!gateway.isClosed()) {
                            log("gateway accept failed: " + e);
                        }
                    }
                }
            }
        }, "stand-in gateway");
        acceptor.start();
    }

    /** the gateway's handshake on one connection, then the connection is served as a Session */
    private void linkThrough(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] {0, 5, 0x27, 0x10, 1}); // 10000: u8 1, the token please
            out.flush();
            int length = in.readUnsignedShort();
            if (in.readUnsignedShort() != 10001 || length != 9) {
                out.write(new byte[] {0, 5, 0x27, 0x13, 1}); // 10003: the link failed (code 1)
                socket.close();
                return;
            }
            int socketKind = in.readUnsignedByte(); // 1 a login socket, 2 a game socket
            int token = in.readInt();               // NetConfig.proxyToken
            if (VERBOSE) {
                log("<- 10001 (gateway: " + (socketKind == 2 ? "game" : "login") + " socket, token " + token + ")");
            }
            synchronized (this) {
                requests.add(10001);
            }
            out.write(new byte[] {0, 4, 0x27, 0x12}); // 10002: linked through
            out.flush();
            // the server's messages (the keep-alive) are little-endian: they pass once the client has read 10002,
            // which it has when its first request comes
            for (int waited = 0; in.available() == 0 && waited < 30000; waited += 10) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException x) {
                // closing anyway
            }
            return;
        }
        Session session = new Session(socket);
        synchronized (this) {
            sessions.add(session);
        }
        session.run();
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
        case 2511: scriptPage(s, in); break;        // writeSetSpeed: a page of the notice board (state 77)
        case 2153: guestBook(s, in); break;         // sendCallbackText / sendText: InputForm 23 (from 2152)
        case 2154: festivalForm(s, in); break;      // sendCallbackOptions / sendFields: InputForm 51 (from 2154)
        case 3003: giftChoice(s, in); break;        // sendIntArrayPacket / sendItemChoice: dialog kind 25 (from 3002)
        case 952: shop(s, in); break;               // sendSelectEntry
        case 881: buy(s, in); break;                // buyBulk
        case 880: buyOne(s, in); break;             // sendBinaryAction / buyItem: shop action 185
        case 883: sell(s, in); break;               // sendBinaryInfo / sellItem: bag action 246 in the shop
        case 1079: itemMenu(s, in); break;          // writeSpawnRequest / sendItemSelect: fire on a goods item
        case 967: storage(s); break;                // sendStateQuery: NPC menu row 3004
        case 968: transfer(s, in); break;           // sendMixedAction / transferItem: storage actions 179 / 180
        case 958: useItem(s, in); break;            // useItem / equipElement / sendItemDrop / sendItemMove
        case 959: dropItem(s, in); break;           // removeItem
        case 966: itemName(s, in); break;           // sendSelection / requestUnit: the name of a goods id
        case 957: takeOff(s, in); break;            // giveItem: bag action 59 on the bag's equipment panel
        case 1075: splitGoods(s, in); break;        // writeRaiseStat / splitItem: bag action 57
        case 970: dropFiredOn(s); break;            // sendSlotOption: bag action 212
        case 961: lockGoods(s, in); break;          // setItemLock: bag actions 269 / 270
        case 1077: storeGold(s, in); break;         // writeOpenMenu / sendAmount: storage actions 183 / 184
        case 932: break;                            // sendMenuOpen: the shop request (952) follows
        case 1200: chat(s, in); break;              // sendChat(int,int,String)
        case 1952: playerList(s, in); break;        // sendBytes / requestList(kind, page, size)
        case 770: addFriend(s, in); break;          // sendMarker / sendFriendRequest
        case 775: block(s, in); break;              // sendToggle / sendMute
        case 773: playerInfo(s, in); break;         // sendPopup / requestPlayerInfo: option 85 on another player
        case 2910: guildInvite(s, in); break;       // postCommand: an officer invites a player (chat action 93)
        case 772: guildAnswer(s, in); break;        // sendIntByte / answerGuild: the answer in dialog kind 5
        case 1076: announcements(s); break;         // writeRequestRefresh / requestRefresh: the announcements row (60)
        case 3006: service(s, in); break;           // sendStatus / sendAction: a service asked for, or the row chosen
        case 800: inviteToParty(s, in); break;      // sendSlot / sendPartyRequest
        case 1260: duel(s, in); break;              // sendDuelChallenge / Accept / Decline / Cancel (writeDuelOrder)
        case 809: answerPrompt(s, in); break;       // sendByteValue / answerRequest: the answer to an 801 prompt
        case 805: makeLeader(s, in); break;         // sendRank: Settings2 option 111 (make leader)
        case 900: askTrade(s, in); break;           // sendPairA: Settings2 option 92 (trade)
        case 850: answerTrade(s, in); break;        // sendTimedByte / answerTrade: dialog kind 6 (from 849)
        case 904: lockOffer(s, in); break;          // sendCloseItem / sendDeposit: the trade panel's key 0
        case 906: confirmTrade(s, in); break;       // sendMark / confirmDeposit: the trade confirmed
        case 911: cancelTrade(s, in); break;        // sendCancelItem / cancelDeposit: the trade cancelled
        case 1271: workbench(s, in); break;         // writeEquipItem: NPC row 3011 (crafting)
        case 1073: craft(s, in); break;             // writeSetActive: the compose grid's key 0
        case 1086: break;                           // writeFinish: the compose grid closed
        case 2901: auction(s, in); break;           // writeTradeOffer / sendAuction: InputForm 53
        case 2902: auctionAction(s, in); break;     // writeSelectSlot / requestAuction: goods actions 267/268/273/274
        case 2400: sendMail(s, in); break;          // sendClassName / sendMail
        case 2403: mailbox(s); break;               // sendClose / requestMails
        case 2405: readMail(s, in); break;          // sendSelect2
        case 2412: break;                           // the client read the mail (answer of 2405)
        case 1053: readMail(s, in); break;          // sendMarkRead: the mail list's "read" -> the mail (2405)
        case 2407: takeAttachment(s, in); break;    // sendSetId / sendCollect
        case 2409: deleteMail(s, in); break;        // sendReleaseId / sendDelete
        case 2410: returnMail(s, in); break;        // sendUnsetId / sendReturn
        case 2411: deleteAllMail(s); break;         // sendReset / sendDeleteAll
        case 3000: page(s, in); break;              // requestPage
        case 2253: ranking(s, in); break;           // sendLookup / sendRankAction
        case 830: gmMessage(s, in); break;          // sendNamePair / sendMessage
        case 844: gmList(s, in); break;             // sendBytePair / requestGroup, requestPage: a page of MenuScreen2
        case 2900: guildSearch(s, in); break;       // writeCharacterUpdate / sendGroupRequest: InputForm 52
        case 338: feedbackMessage(s, in); break;    // sendTextFor / sendCategorized
        case 3051: statusReport(in); break;         // sendStatusReport: the answer to 3050
        case 2702: settings(s, in); break;          // sendSettings
        case 2706: chatFlags(s, in); break;         // sendSlots / sendChatSettings / sendReadyRequest
        case 2701: options(s, in); break;           // sendOptions / sendEnterRequest
        case 1223: quickSlots(s, in); break;        // writeGrid / saveSlots: the 2 x 8 quick slots
        case 2707: skillRotation(s, in); break;     // sendPetSlots / saveGridSlots: the quick-use skills
        case 1230: skillOff(s, in); break;          // writeSelectSkill: a skill leaves the rotation
        case 2505: description(s, in); break;       // requestDescription / writeInteract(list, id)
        case 3310: miniGameResult(s, in); break;    // sendResults / sendRankings
        case 3304: boardSpin(s, in.i32()); break;   // sendBoardSelect (the gauge) -> handleItemSelected
        case 3306: boardPrize(s, in.i32()); break;  // sendRemove (the slot the wheel stopped on) -> handleItemRemoved
        case 3308: boardReload(s, in.i32()); break; // sendOpen (the home button) -> handleItemsReload
        default:
            log("no answer for request " + id + " (" + in.left() + " bytes)");
        }
    }

    // ------------------------------------------------------------------ login server

    private void version(Session s, In in) {
        int version = in.i32();
        if (version < CURRENT_VERSION) {
            // the second text is where the update is (the dialog's "yes" opens it: LoginScreen.lastMessage)
            s.send(new Out(265).i8(10).str16("Version " + version + " is older than " + CURRENT_VERSION + ": please update.")
                    .str16(UPDATE_URL));
        } else {
            s.send(new Out(265).i8(0).str16("Version " + version + " is up to date.").str16(UPDATE_URL));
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
        if (a != null && a.failures >= LOGIN_TRIES) {
            if (a.code.length() == 0) {
                a.code = Integer.toString(1000 + random.nextInt(9000));
            }
            s.send(new Out(258).u8(16)); // enter the security code
            return;
        }
        if (a == null || !a.password.equals(password)) {
            if (a != null) {
                a.failures++;
            }
            s.send(new Out(258).u8(2)); // wrong account name or password
            return;
        }
        a.failures = 0;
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
        } else if (a.code.length() == 0 || !a.code.equals(code.trim())) {
            s.send(new Out(258).u8(17)); // wrong code
        } else {
            a.failures = 0;
            a.code = "";
            sendServerList(s, a);
        }
    }

    private void sendServerList(Session s, Account a) {
        a.loginKey = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        s.account = a;
        int port = s.socket.getLocalPort(); // the NET port, or the WAP gateway's for a login through it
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
        if (a == null) {
            text = "There is no account " + name + ".";
        } else if (id == 274) {
            text = a.phone.length() == 0 ? "Account " + name + " has no phone to send its password to."
                    : "The password of " + name + " was sent to phone " + a.phone + ".";
        } else if (id == 275) {
            // change phone (InputForm 63 asks for the account name only): the way to do it goes to the bound phone
            text = a.phone.length() == 0 ? "Account " + name + " has no phone bound: bind one first."
                    : "How to change the phone of " + name + " was sent to phone " + a.phone + ".";
        } else if (values.size() < 3 || !a.password.equals(values.get(1))) {
            text = "Wrong password for account " + name + ".";
        } else if (id == 270) {
            a.phone = values.get(values.size() - 1); // account, password, password again, phone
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
            // param 8 is the look word (bits 4-7 the form): form 0 is the bare form, which may use no skill but 3001
            // (HeroUnit.tryItem); the client's creation preview wears 1312 (form 2, bubble 5)
            o.i16(i == 8 ? 1312 : 0);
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
        sendSkills(s);
        if (c.quickSlots != null) {
            Out slots = new Out(2707);
            for (int v : c.quickSlots) {
                slots.i32(v);
            }
            s.send(slots);
        }
        if (c.settings != null) {
            sendSettings(s, c.settings);
        } else {
            // a new character's settings: option 0 = 1, the others shown on the map: GameScreen2.countV = 4
            // (applySoundSettings, which only 2702 and saving the options call)
            sendSettings(s, new short[] {1});
        }
        if (c.chatFlags != null) {
            s.send(new Out(2706).i8(c.chatFlags.length).raw(c.chatFlags));
        }
        if (c.questState == 1) {
            s.send(questRecord(616, c));
        }
        s.send(npcRecord());
        s.send(smithRecord());
        s.send(new Out(1292).u8(4).i32(KEEPER_ID).i32(KEEPER_X).i32(KEEPER_Y)); // kind 4, the id its service is asked by
        s.send(new Out(1292).u8(4).i32(GM_DESK_ID).i32(GM_DESK_X).i32(GM_DESK_Y));
        s.send(new Out(1292).u8(4).i32(GUILD_HALL_ID).i32(GUILD_HALL_X).i32(GUILD_HALL_Y));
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
        if (a != null && c != null && c.accountId == a.id && !a.loginKey.equals(key)) {
            s.send(new Out(403)); // the login is stale: log in again (the client re-logs in with its saved account)
            return;
        }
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
        // receivePlayerData: bits dir 0-2, level 7-14, 15 hidden (HeroUnit.active: not drawn, not targeted; 0 here),
        // faction 19-21, profession 22-24
        long bits = (c.look & 7) | (c.level & 0xffL) << 7 | (c.faction & 7L) << 19 | (c.cls & 7L) << 22;
        return new Out(2102).i32(c.id).i32(c.scene).u16(c.x).u16(c.y).i32((int) bits)
                .u8(0).u8(c.hp * 100 / hpMax(c)).u8(c.mp * 100 / mpMax(c)).str32(c.name)
                .u16(c.hp).i16(-1).i32(0);
    }

    private Out playerUpdate(Chr c) {
        // updatePlayerData: bits dir 0-2, level 7-14, 15 hidden (0)
        long bits = (c.look & 7) | (c.level & 0xffL) << 7;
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
        if (c.party.contains(target) && chars.containsKey(target)) {
            mend(s, chars.get(target), skill);
            return;
        }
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
        if (c.hp <= 0) {
            // the player falls: dead (2110, deadObject -> setPhase 5) and the time of death (1225); the client asks
            // to revive (1266 / 1087)
            broadcast(c.scene, new Out(2110).i32(c.id));
            broadcast(c.scene, new Out(1225).i32(c.id).i64(System.currentTimeMillis()));
        }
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

    /** a 601 on a team member with a skill that picks its target (mode 2, Mend: HeroUnit.useItem after the picker,
     *  state 71): he gets back the caster's attack in hit points; the scene sees the cast (2109), the caster the
     *  member's bar (1015), the member his hit points (2111) */
    private void mend(Session s, Chr m, int skill) {
        Chr c = s.chr;
        int index = skill - skillTier(c);
        if (index < 0 || index >= SKILLS.length || SKILLS[index][6] != 2 || c.hp <= 0 || m.hp <= 0) {
            return;
        }
        m.hp = Math.min(hpMax(m), m.hp + attack(c));
        broadcast(c.scene, new Out(2109).i32(c.id).i32(m.id).u16(skill));
        s.send(new Out(1015).i32(m.id).i8(1).u8(m.hp * 100 / hpMax(m)));
        if (sessionOf(m.id) != null) {
            sendHp(sessionOf(m.id), 1);
        }
    }

    // ------------------------------------------------------------------ NPC, quest, mini-game

    private void npcMenu(Session s, In in) {
        Chr c = s.chr;
        int npcId = in.i32();
        if (c != null && npcId == KEEPER_ID) {
            // layout 5: no entries of its own, the storage row (3004) and the close row
            byte[] title = utf8("The keeper minds your storage, " + c.name + ".");
            s.send(new Out(607).i8(5).u16(title.length).raw(title).i8(0).i32(0).i8(0));
            return;
        }
        if (c != null && (npcId == GM_DESK_ID || npcId == GUILD_HALL_ID)) {
            // layout 6 (the GM row 3005) or 14 (the guild row 3012), no entries of their own, and the close row
            byte[] title = utf8(npcId == GM_DESK_ID ? "Write to the game masters, " + c.name + "." : "The guild registrar.");
            s.send(new Out(607).i8(npcId == GM_DESK_ID ? 6 : 14).u16(title.length).raw(title).i8(0).i32(0).i8(0));
            return;
        }
        if (c != null && npcId == SMITH_ID) {
            byte[] title = utf8("The smith's workbench.");
            s.send(new Out(607).i8(13).u16(title.length).raw(title).i8(0).i32(0).i8(0)); // layout 13: the row 3011
            return;
        }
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
            // id, status (GameScreen2.setLabel: 1 available, 2 in progress, 0 complete), kind (0 main), name
            int status = c.questState == 0 ? 1 : c.questKills < QUEST_KILLS ? 2 : 0;
            o.i8(1).i16(QUEST_ID).i8(status).i8(0).i8(label.length).raw(label);
        }
        byte[] row = utf8("Play the mini-game");
        byte[] script = utf8("Village business");
        o.i32(s.callbackId).i8(2).i8(row.length).raw(row).str16u("Best score: " + c.bestScore).i16(MINIGAME_ROW)
                .i8(script.length).raw(script).str16u("Ask the elder about the village").i16(SCRIPT_ROW);
        s.scriptDialog = 0;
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

    /** QuestEntry.readFrom (615 opens a dialog, 616 only lists it); its first way-point (QuestEntry.rewards: name,
     *  object, map, x, y) is where the quest is handed in, which the completion line names */
    private Out questRecord(int id, Chr c) {
        byte[] title = utf8("Clear the field");
        byte[] desc = utf8("Defeat the " + MONSTER_NAME + " east of the path.");
        byte[] target = utf8(MONSTER_NAME);
        byte[] giver = utf8(NPC_NAME);
        return new Out(id).i16(QUEST_ID).i16(0).i8(0).i8(0).u16(QUEST_GOLD).u16(0)
                .i8(title.length).raw(title).i16(desc.length).raw(desc)
                .i8(1).u16(MONSTER_TYPE).i8(target.length).raw(target).u8(c.questKills).u8(QUEST_KILLS)
                .i8(0)              // no second task list
                .i8(1).i8(5)        // difficulty, region (5: any)
                .i8(1).i8(giver.length).raw(giver).i8(0).i16(SCENE).i16(NPC_X).i16(NPC_Y)
                .i32(1).i32(0).i32(0).i32(0).i32(0).i32(0)
                .i8(0);
    }

    private void scriptChoice(Session s, In in) {
        int callback = in.i32();
        int choice = in.i32();
        if (s.chr != null && callback != 0 && callback == s.callbackId && (s.scriptDialog != 0 || choice == SCRIPT_ROW)) {
            script(s, choice);
            return;
        }
        if (s.chr == null || callback != s.callbackId || choice != MINIGAME_ROW) {
            s.send(new Out(2502).str32("That choice has expired."));
            return;
        }
        s.callbackId = 0;
        if (s.chr.miniGames++ % 2 == 1) {
            board(s);
            return;
        }
        // handleSceneStart kind 2: a level game; GameScreen.loadLevel reads the level record (ByteReader2) in this order.
        // Distances are the run's counter 2 (|speed| a frame); times are game frames (the screen shows them in tenths).
        int clock = 120 + 10 * Math.min(s.chr.level, 6);
        // events {row, creature type, distance, flags} (MapScene.spawnUnits: at y 260 + 30 row, entering at the right edge
        // when the run is that far): types 0-3 are picked up (a life, speed, climb, a net), 4-7 caught with a net or they
        // hurt. Row 1 is the runner's lane where it starts, row 2 the bottom lane.
        int[][] events = {{1, 3, 100, 0}, {1, 4, 300, 0}, {1, 5, 500, 0}, {2, 1, 200, 0}, {2, 6, 700, 0}};
        // shots {distance (a multiple of 100), creature type 8 or 9, frames to the runner} (ShooterEnemy.fire)
        int[][] shots = {{1000, 9, 12}};
        Out o = new Out(3301).i8(2).str16("Mini-game").str16(s.chr.name + " vs the clock")
                .i32(MONSTER_TYPE).i32(-10).i32(1)      // start: the shooter's sprite; the run's speed, 1 more a speed pickup (-y)
                .i32(8).i32(-2)                         // end: the runner's climb speed, 2 more a climb pickup (-y), then
                .i32(1).i32(300).i32(0)                 // the shooter's flags (facing the runner), the distance it comes in at, its animation
                .i32(1).i8(0).i32(3)                    // HUD items: 3 lives (type 0)
                .i32(events.length);
        for (int[] e : events) {
            o.i8(e[0]).i8(e[1]).i32(e[2]).i8(e[3]);
        }
        o.i32(NPC_SPRITE).i32(5).i32(clock).i8(30)      // the runner's sprite, frames a catch holds the run, the clock, the countdown
                .i32(shots.length);
        for (int[] v : shots) {
            o.i32(v[0]).i8(v[1]).i32(v[2]);
        }
        s.send(o);
    }

    static final int BOARD_SLOTS = 16;

    /** handleSceneStart kind 3: the prize board */
    private void board(Session s) {
        s.send(boardItems(s.chr, new Out(3301).i8(3).str16("Prize wheel").str16("Stop the gauge to spin the wheel")));
    }

    /** the gauge's value (0-1000) picks the slot the wheel turns to (a slot still on the board) */
    private void boardSpin(Session s, int gauge) {
        Chr c = s.chr;
        if (c == null || c.boardSlots == null) {
            return;
        }
        int slot = Math.max(0, Math.min(gauge, 1000)) * (BOARD_SLOTS - 1) / 1000;
        while (!c.boardSlots[slot]) {
            slot = (slot + 1) % BOARD_SLOTS;
        }
        s.send(new Out(3305).i32(slot));
    }

    /** the wheel stopped on a slot: its prize is taken off the board */
    private void boardPrize(Session s, int slot) {
        Chr c = s.chr;
        if (c == null || c.boardSlots == null || slot < 0 || slot >= BOARD_SLOTS || !c.boardSlots[slot]) {
            return;
        }
        c.boardSlots[slot] = false;
        c.prizes.add(slot);
        s.send(new Out(3307).i32(slot).i8(1));
    }

    /** the prize-board slots each character took (for tests) */
    public static synchronized List<Integer> prizes(String name) {
        synchronized (running) {
            for (Chr c : running.chars.values()) {
                if (c.name.equals(name)) {
                    return new ArrayList<Integer>(c.prizes);
                }
            }
            return new ArrayList<Integer>();
        }
    }

    private void miniGameResult(Session s, In in) {
        int time = in.i32();
        int level = in.i32();
        int score = in.i32();
        int n = in.i32();
        // the catches {creature type, count}; TimesTable shows each row as the creature, count X points = product
        List<int[]> caught = new ArrayList<int[]>();
        for (int i = 0; i < n && in.left() >= 5; i++) {
            int type = in.u8();
            int count = in.i32();
            if (type >= 4 && type <= 7) {
                caught.add(new int[]{type, Math.min(Math.max(count, 0), 127), 10 * (type - 3)});
            }
        }
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        if (score > c.bestScore) {
            c.bestScore = score;
        }
        Out o = new Out(3311).i32(caught.size());
        for (int[] row : caught) {
            o.i8(row[0]).i8(row[1]).i32(row[2]);
        }
        o.str16("Score " + score + " (level " + level + ", " + time + " s); your best " + c.bestScore + ".");
        s.send(o);
    }

    /** the home button (MainScreen: sendOpen, the slot the wheel is on): the board is laid out afresh (3309, handleItemsReload) */
    private void boardReload(Session s, int slot) {
        if (s.chr == null || s.chr.boardSlots == null) {
            return;
        }
        s.send(boardItems(s.chr, new Out(3309)));
    }

    /** MainScreen.loadItems: a full board, 16 slots, each sprite set << 7 | frame; the coins */
    private Out boardItems(Chr c, Out o) {
        c.boardSlots = new boolean[BOARD_SLOTS];
        o.i8(BOARD_SLOTS);
        for (int i = 0; i < BOARD_SLOTS; i++) {
            c.boardSlots[i] = true;
            o.i16(i % 4);                          // sprite set 0 (sprite 23), frames 0-3
        }
        return o.i32(c.gold);
    }

    // ------------------------------------------------------------------ the elder's script dialogs (NPC row 2)

    /** what the players answered in the script dialogs, "name: dialog: answer" (for tests) */
    private final List<String> scriptAnswers = new ArrayList<String>();

    public static synchronized List<String> scriptAnswers() {
        synchronized (running) {
            return new ArrayList<String>(running.scriptAnswers);
        }
    }

    static final String[] NOTICES = {"Harvest festival on the tenth", "The well is fixed", "Slimes east of the path",
            "Lost: a red scarf", "The smith buys iron", "Night watch wanted"};
    static final String[] PLACES = {"The smithy", "The well", "The east field"};

    /** a new callback for the session's next dialog */
    private int dialog(Session s, int kind) {
        s.callbackId = nextCallback++;
        s.scriptDialog = kind;
        return s.callbackId;
    }

    /** an answer (2250) to the NPC menu's script row or to one of the script dialogs */
    private void script(Session s, int choice) {
        Chr c = s.chr;
        int kind = s.scriptDialog;
        if (kind == 0) {
            // receiveScriptCallback: dialog type 0 replaces the NPC menu (state 1); rows are 3009 entries
            String[] rows = {"Read the notice board", "Sign the guest book", "Enter the harvest festival",
                    "Take a welcome gift", "Ask for directions"};
            Out o = new Out(2200).i32(dialog(s, SCRIPT_MENU)).str32(NPC_NAME).i8(0).i8(0).i16(0)
                    .str32("The elder leans on his staff. What is it, " + c.name + "?").u8(rows.length);
            for (int i = 0; i < rows.length; i++) {
                o.str16(rows[i]).i16(0).i32(11 + i);
            }
            s.send(o.i16(0));
            return;
        }
        if (kind == SCRIPT_MENU) {
            switch (choice) {
            case 11: // receiveSystemInfo (state 77), then the first page (receiveStatusInfo)
                s.send(new Out(2202).u16(2).i32(dialog(s, SCRIPT_BOARD)).str16("Notice board")
                        .str16("Notices of the village").i8(3).i8(2).str16("News").str16("Wanted"));
                boardPage(s, 0);
                return;
            case 12: // input form kind 23 (one text field) -> 2153
                s.send(new Out(2152).i32(dialog(s, SCRIPT_GUEST_BOOK)).i8(23).str16("Guest book").str16("Your words"));
                return;
            case 13: // InputForm 51, one field per label -> 2154
                s.send(new Out(2154).i32(dialog(s, SCRIPT_FESTIVAL)).str16("Harvest festival").u8(2)
                        .str16("Team name").str16("Dish you bring"));
                return;
            case 14: // receiveScriptDialog: a timed choice (dialog kind 25) answered with 3003, or its last row when time is up
                Out o = new Out(3002).i8(0).i32(NPC_ID).i32(dialog(s, SCRIPT_GIFT)).str32("Welcome gift")
                        .str32("Choose one gift").i8(3);
                o.str32(item(POTION, 0, 1).name).i16(POTION).str32(item(SWORD, 0, 1).name).i16(SWORD)
                        .str32("Nothing, thanks").i16(0);
                s.send(o.i8(0).i32(30000).i8(0));
                return;
            case 15: // dialog type 2: a paged list (state 74)
                Out d = new Out(2200).i32(dialog(s, SCRIPT_DIRECTIONS)).str32(NPC_NAME).i8(2).i8(2).i16(0)
                        .str32("Where do you want to go?").u8(PLACES.length);
                for (int i = 0; i < PLACES.length; i++) {
                    d.str16(PLACES[i]).i16(0).i32(21 + i);
                }
                s.send(d.i16(0));
                return;
            default:
                break;
            }
        } else if (kind == SCRIPT_DIRECTIONS && choice >= 21 && choice < 21 + PLACES.length) {
            scriptAnswers.add(c.name + ": directions: " + PLACES[choice - 21]);
            s.scriptDialog = 0;
            s.send(new Out(2502).str32(PLACES[choice - 21] + " is two fields to the north."));
            return;
        } else if (kind == SCRIPT_BOARD && choice >= 1 && choice <= NOTICES.length) {
            scriptAnswers.add(c.name + ": notice: " + NOTICES[choice - 1]);
            s.scriptDialog = 0;
            s.send(new Out(2502).str32("Notice: " + NOTICES[choice - 1] + "."));
            return;
        }
        s.send(new Out(2502).str32("The elder does not understand."));
    }

    /** receiveStatusInfo: the rows of one page of the notice board (3 a page; page 0 news, page 1 wanted) */
    private void boardPage(Session s, int page) {
        Out o = new Out(2203).i8(page).u8(3);
        for (int i = 3 * page; i < 3 * page + 3; i++) {
            o.str32(NOTICES[i]).i32(i + 1);
        }
        s.send(o);
    }

    private void scriptPage(Session s, In in) {
        int callback = in.i32();
        int page = in.i16();
        if (s.chr != null && callback == s.callbackId && s.scriptDialog == SCRIPT_BOARD && page >= 0 && page < 2) {
            boardPage(s, page);
        }
    }

    private void guestBook(Session s, In in) {
        int callback = in.i32();
        String text = new String(in.bytes(in.i32()), StandardCharsets.UTF_8);
        if (s.chr == null || callback != s.callbackId || s.scriptDialog != SCRIPT_GUEST_BOOK) {
            s.send(new Out(2502).str32("The guest book is closed."));
            return;
        }
        s.scriptDialog = 0;
        scriptAnswers.add(s.chr.name + ": guest book: " + text);
        s.send(new Out(2502).str32("The elder reads: \"" + text + "\". Thank you!"));
    }

    private void festivalForm(Session s, In in) {
        int callback = in.i32();
        int n = in.u8();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            values.add(in.str8());
        }
        if (s.chr == null || callback != s.callbackId || s.scriptDialog != SCRIPT_FESTIVAL || n != 2) {
            s.send(new Out(2502).str32("The festival list is closed."));
            return;
        }
        s.scriptDialog = 0;
        scriptAnswers.add(s.chr.name + ": festival: " + values.get(0) + ", " + values.get(1));
        s.send(new Out(2502).str32("Team " + values.get(0) + " brings " + values.get(1) + " to the festival."));
    }

    private void giftChoice(Session s, In in) {
        int npc = in.i32();
        int callback = in.i32();
        int choice = in.i32();
        Chr c = s.chr;
        if (c == null || npc != NPC_ID || callback != s.callbackId || s.scriptDialog != SCRIPT_GIFT) {
            s.send(new Out(2502).str32("That gift is gone."));
            return;
        }
        s.scriptDialog = 0;
        scriptAnswers.add(c.name + ": gift: " + choice);
        int slot = freeSlot(c);
        if ((choice != POTION && choice != SWORD) || slot < 0) {
            s.send(new Out(2502).str32("No gift taken."));
            return;
        }
        Item it = item(choice, slot, 1);
        c.bag[slot] = it;
        s.send(new Out(955).i8(0).raw(itemBytes(it)));
        s.send(new Out(2502).str32("You take the " + it.name + "."));
    }

    private static byte[] itemBytes(Item it) {
        Out o = new Out(0);
        writeItem(o, it);
        return o.o.toByteArray();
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
            it.flags = HERB;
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
        o.i8(it.slot).u16(it.id).i32(it.kind & 7)   // kind; tier and colour 0; then the flags (Unit.flags)
                .i32(it.flags).i32(name.length).raw(name)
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

    /** the goods in a player's bag: u8 count, then each item (readGridGoods and readPlayerData read them so) */
    private Out writeBag(Out o, Chr c) {
        List<Item> bag = new ArrayList<Item>();
        for (Item it : c.bag) {
            if (it != null) {
                bag.add(it);
            }
        }
        o.i8(bag.size());
        for (Item it : bag) {
            writeItem(o, it);
        }
        return o;
    }

    private void sendBag(Session s) {
        Chr c = s.chr;
        s.send(writeBag(new Out(988).i8(0).i8(BAG_SLOTS), c)); // readGridGoods: type 0 the bag
        // type 1: the equipment grid (ItemGrid.currentPlayer, 26 slots; the weapon in slot 0), allocated even when empty
        Out grid = new Out(988).i8(1).i8(26).i8(c.weapon != null ? 1 : 0);
        if (c.weapon != null) {
            writeItem(grid, c.weapon);
        }
        s.send(grid);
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
        sendBalance(s);
        Out o = new Out(951).i8(1).i8(tab).str16("Your gold").i32(c.gold).i8(1).i8(2); // 1: the shop buys goods too
        int[] stock = {POTION, SWORD};
        for (int i = 0; i < stock.length; i++) {
            Item it = item(stock[i], i, 20); // a stack on offer (the amount dialog's cap); the sword comes one at a time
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
            s.send(new Out(930).i8(0)); // the client's "not enough" alert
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
        s.send(new Out(930).i8(1).i32(c.gold)); // the shop's answer: its money (and a refresh of its grid)
        if (left > 0) {
            s.send(new Out(2502).str32("Bought " + bought + " x " + proto.name + " (the bag is full)."));
        }
    }

    /** the shop's money (HeroUnit.points, shown by a currency-0 shop and checked before buying): 932 code 1 */
    private static void sendBalance(Session s) {
        s.send(new Out(932).i8(1).i32(s.chr.gold));
    }

    /** 880 (one item, or the amount of the amount dialog): u8 1, i32 the NPC, u16 goods id, u8 tab, u8 amount, u8 tab kind */
    private void buyOne(Session s, In in) {
        in.u8();
        in.i32();
        int itemId = in.u16();
        in.u8();
        int amount = in.u8();
        in.u8();
        Out again = new Out(881).u8(1).i32(NPC_ID).u16(itemId).u8(0).i32(Math.max(1, amount));
        buy(s, new In(again.o.toByteArray()));
    }

    /** 883: i32 the NPC, u16 goods id, u8 bag slot, u8 amount; the shop pays half the price */
    private void sell(Session s, In in) {
        Chr c = s.chr;
        in.i32();
        int itemId = in.u16();
        int slot = in.u8();
        int amount = in.u8();
        Item it = c == null ? null : findInBag(c, itemId, slot);
        if (it == null || amount <= 0 || amount > it.count) {
            s.send(new Out(930).i8(2));
            return;
        }
        int paid = it.price / 2 * amount;
        takeFromBag(s, it, amount);
        c.gold += paid;
        s.send(new Out(624).u8(17).i32(c.gold));
        s.send(new Out(930).i8(1).i32(c.gold));
    }

    /** 1079 (fire on goods): u8 grid mode, u8 combo, u8 grid kind, u8 slot, i32 goods id; answer 1079 code 0, the
     *  client's own action menu for the goods */
    private void itemMenu(Session s, In in) {
        in.u8();
        in.u8();
        int grid = in.u8();
        int slot = in.u8();
        int itemId = in.i32();
        if (s.chr != null) {
            Item[] bag = s.chr.bag;
            firedOn.put(s.chr, grid == 0 && slot < bag.length && bag[slot] != null && bag[slot].id == itemId ? bag[slot] : null);
        }
        if (saleMenu(s, slot, itemId)) {
            return;
        }
        if (s.chr != null && (itemId == POTION || itemId == SWORD || itemId == TONIC)) {
            s.send(new Out(1079).i8(0));
        } else {
            s.send(new Out(2502).str32("Unknown goods " + itemId + " in slot " + slot + "."));
        }
    }

    /** 967: the character's storage (readGridGoods type 2: the keeper, the slot count, the goods) */
    private void storage(Session s) {
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        int n = 0;
        for (Item it : c.storage) {
            if (it != null) {
                n++;
            }
        }
        Out o = new Out(988).i8(2).i32(KEEPER_ID).i8(STORAGE_SLOTS).i8(n);
        for (Item it : c.storage) {
            if (it != null) {
                writeItem(o, it);
            }
        }
        s.send(o);
        sendStoredGold(s);
    }

    /** 968: i32 the NPC, u8 1 deposit / 0 take back, u16 goods id, u8 slot (bag or storage), i32 amount */
    private void transfer(Session s, In in) {
        Chr c = s.chr;
        in.i32();
        int kind = in.u8();
        int itemId = in.u16();
        int slot = in.u8();
        int amount = in.i32();
        Item[] from = kind == 1 ? (c == null ? null : c.bag) : (c == null ? null : c.storage);
        Item[] to = kind == 1 ? (c == null ? null : c.storage) : (c == null ? null : c.bag);
        Item it = from != null && slot >= 0 && slot < from.length ? from[slot] : null;
        int free = -1;
        for (int i = 0; to != null && i < to.length && free < 0; i++) {
            if (to[i] == null) {
                free = i;
            }
        }
        if (it == null || it.id != itemId || amount <= 0 || amount > it.count || free < 0) {
            s.send(new Out(2502).str32(free < 0 ? "There is no room." : "That goods item is not there."));
            return;
        }
        int fromPack = kind == 1 ? 0 : 2;
        int toPack = kind == 1 ? 2 : 0;
        it.count -= amount;
        if (it.count <= 0) {
            from[slot] = null;
            s.send(new Out(950).i8(fromPack).u16(it.id).i8(slot).i8(amount)); // the amount the grid loses
        } else {
            Out u = new Out(954).i8(fromPack).u16(it.id).i8(slot);
            writeItem(u, it);
            s.send(u);
        }
        Item moved = item(itemId, free, amount);
        to[free] = moved;
        Out o = new Out(955).i8(toPack);
        writeItem(o, moved);
        s.send(o);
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
            sendBuff(s);
        } else {
            // equip the weapon; the one worn goes back to the bag
            Item old = c.weapon;
            c.bag[it.slot] = null;
            s.send(new Out(950).i8(0).u16(it.id).i8(it.slot).i8(1)); // handleGoodsRemove: the amount the bag loses
            it.slot = 0;
            c.weapon = it;
            Out e = new Out(955).i8(5);
            writeItem(e, it);
            s.send(e);
            if (old != null) {
                s.send(new Out(950).i8(1).u16(old.id).i8(0).i8(1)); // out of the equipment grid
            }
            Out g = new Out(955).i8(1); // into the equipment grid
            writeItem(g, it);
            s.send(g);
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
            s.send(new Out(950).i8(0).u16(it.id).i8(it.slot).i8(count)); // handleGoodsRemove: the amount the bag loses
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

    // ---- the bag's actions: per character the gold in the storage and the bag goods the client last fired
    // ---- on (1079: the drop row, 970, and the auction's withdraw, 2902, send no goods)
    private final Map<Chr, Integer> storedGold = new LinkedHashMap<Chr, Integer>();
    private final Map<Chr, Item> firedOn = new LinkedHashMap<Chr, Item>();

    /** 957 (giveItem: u16 goods id, u8 slot, i32 target 0) on the worn weapon: takes it off into a free bag slot;
     *  handleGoodsTransfer 981 direction 1 (u8 result, i16 goods id, u8 equipment slot, u8 bag slot; result 3: no
     *  room) moves it from the equipment grid to the bag, 950 type 5 clears the worn goods */
    private void takeOff(Session s, In in) {
        Chr c = s.chr;
        int itemId = in.u16();
        int slot = in.u8();
        int target = in.i32();
        Item worn = c == null ? null : c.weapon;
        if (worn == null || worn.id != itemId || worn.slot != slot || target != 0) {
            s.send(new Out(2502).str32("You do not wear that."));
            return;
        }
        int free = freeSlot(c);
        if (free < 0) {
            s.send(new Out(981).i8(1).i8(3));
            return;
        }
        c.weapon = null;
        worn.slot = free;
        c.bag[free] = worn;
        s.send(new Out(981).i8(1).i8(0).i16(worn.id).i8(slot).i8(free));
        s.send(new Out(950).i8(5).u16(worn.id).i8(slot).i8(1));
        sendBaseProperties(s);
    }

    /** 1075 (splitItem, bag action 57 and its amount): u8 bag slot, i32 goods id, u8 amount; that many go to a free
     *  slot of their own (954 the stack left, 955 the new one) */
    private void splitGoods(Session s, In in) {
        Chr c = s.chr;
        int slot = in.u8();
        int itemId = in.i32();
        int amount = in.u8();
        Item it = c == null || slot >= c.bag.length ? null : c.bag[slot];
        int free = c == null ? -1 : freeSlot(c);
        if (it == null || it.id != itemId || amount <= 0 || amount >= it.count || free < 0) {
            s.send(new Out(2502).str32(free < 0 ? "There is no room in the bag." : "Split off fewer than the stack holds."));
            return;
        }
        it.count -= amount;
        Out u = new Out(954).i8(0).u16(it.id).i8(slot);
        writeItem(u, it);
        s.send(u);
        Item part = item(itemId, free, amount);
        c.bag[free] = part;
        Out o = new Out(955).i8(0);
        writeItem(o, part);
        s.send(o);
    }

    /** 970 (sendSlotOption, bag action 212, no body): drops the bag goods last fired on, the whole stack */
    private void dropFiredOn(Session s) {
        Chr c = s.chr;
        Item it = c == null ? null : firedOn.remove(c);
        if (it == null || c.bag[it.slot] != it) {
            s.send(new Out(2502).str32("There is nothing to drop."));
            return;
        }
        takeFromBag(s, it, it.count);
    }

    /** 961 (setItemLock, bag actions 269: 0 locks, 270: 1 unlocks): u16 goods id, u8 bag slot, u8 0 / 1; the goods'
     *  note says so (1001: readMessage -> ItemGrid.setGoodsTag, the last part of an equipment tip) */
    private void lockGoods(Session s, In in) {
        Chr c = s.chr;
        int itemId = in.u16();
        int slot = in.u8();
        boolean lock = in.u8() == 0;
        Item it = c == null ? null : findInBag(c, itemId, slot);
        if (it == null) {
            s.send(new Out(2502).str32("You have no such item."));
            return;
        }
        s.send(new Out(1001).i8(0).i8(it.slot).i32(it.id).str16(lock ? " (locked)" : ""));
    }

    /** 1077 (sendAmount, the storage's gold field, InputForm 11 / 12): u8 1 store / 0 take back, i32 gold */
    private void storeGold(Session s, In in) {
        Chr c = s.chr;
        boolean store = in.u8() == 1;
        int amount = in.i32();
        int stored = c == null || !storedGold.containsKey(c) ? 0 : storedGold.get(c);
        if (c == null || amount <= 0 || amount > (store ? c.gold : stored)) {
            s.send(new Out(2502).str32(store ? "You do not carry that much gold." : "The storage holds less gold."));
            return;
        }
        c.gold += store ? -amount : amount;
        storedGold.put(c, stored + (store ? amount : -amount));
        s.send(new Out(624).u8(17).i32(c.gold));
        sendStoredGold(s);
    }

    /** the storage's gold (ItemGrid.priceLabel, its field in mode 6): 977 handleGoodsCount, u8 0, i32 gold */
    private void sendStoredGold(Session s) {
        Integer stored = storedGold.get(s.chr);
        s.send(new Out(977).i8(0).i32(stored == null ? 0 : stored));
    }

    /** the potion's buff on the player (Actor.effects, the buff list of state 76): 1241 i32 actor, then TimedItem:
     *  i16 type, i32 ms left, i8 length + label, i16 icon, u8 state 1 (shown), u8 no rewards / flags */
    private void sendBuff(Session s) {
        byte[] label = utf8("Vigour (HP +50)");
        s.send(new Out(1241).i32(s.chr.id).i16(1).i32(60000).i8(label.length).raw(label).i16(1).u8(1).u8(0));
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
        // the chat board keeps "id^kind^name^text^i^i^i^colour^item name^item id^serial" (MessageBoard.isValidEntry):
        // the text carries the item-link fields after the words (no item: id -1), the long is the item's serial
        Out line = new Out(769).i8(channel).i32(c.id).str16(c.name).str16u(text + "^-1^-1^-1^0^^-1").i64(-1);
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

    /** 773: 1009 in readPlayerData's order, from what the server keeps of the player: id, name, class, faction,
     *  facing, level, gold, the 15 stats (as 623 sends one's own), no special, his bag, no params, no titles, the
     *  special slots 24 and 25 empty, power, no note, then what he wears */
    private void playerInfo(Session s, In in) {
        Chr c = chars.get(in.i32());
        if (c == null) {
            s.send(new Out(2502).str32("There is no such player."));
            return;
        }
        int base = 5 + c.level;
        Out o = new Out(1009).i32(c.id).str32(c.name).i8(c.cls).i8(c.faction).i8(c.look & 7).i8(c.level)
                .i32(0).i32(0).i32(0).i32(c.gold);
        int[] stats = {base, base, base, base, hpMax(c), mpMax(c), attack(c), defense(c), 0, 0, 0, 0, 0, 0, 0};
        for (int stat : stats) {
            o.i32(stat);
        }
        writeBag(o.i8(0), c).i32(0).str16("").str16("").str16("");
        for (int i = 0; i < 2; i++) {
            o.i8(0).i8(i).i8(0);
        }
        o.i32(attack(c)).str16("").i8(c.weapon != null ? 1 : 0);
        if (c.weapon != null) {
            writeItem(o, c.weapon);
        }
        s.send(o);
    }

    private void addFriend(Session s, In in) {
        Chr c = s.chr;
        int id = in.i32();
        Chr friend = chars.get(id);
        if (c == null || friend == null || friend == c) {
            s.send(new Out(2502).str32("There is no such player."));
            return;
        }
        // 777 is the answer to blocking (775, MessageBoard action 89): its text is the name and the "Block" label;
        // a friend request is told in a system line
        if (!c.friends.add(id)) {
            s.send(new Out(2502).str32(friend.name + " is already your friend."));
            return;
        }
        friend.friends.add(c.id);
        s.send(new Out(2502).str32(friend.name + " is now your friend."));
        Session other = sessionOf(id);
        if (other != null && other.inGame) {
            other.send(new Out(2502).str32(c.name + " is now your friend."));
        }
    }

    private final Map<Integer, int[]> guildInvites = new LinkedHashMap<Integer, int[]>();

    /** the invited player is asked (771: request id, his inviter's name) unless the stand-in plays him */
    private void guildInvite(Session s, In in) {
        Chr c = s.chr;
        Session other = sessionOf(in.i32());
        if (c == null || other == null || other == s || !other.inGame) {
            s.send(new Out(2502).str32("That player is not online."));
            return;
        }
        if (isBot(other)) {
            other.chr.guildLeader = c.id;
            guildMembers(c.id);
            s.send(new Out(2502).str32(other.chr.name + " joined your guild."));
            return;
        }
        int request = nextCallback++;
        guildInvites.put(request, new int[] {c.id, other.chr.id});
        byte[] name = utf8(c.name);
        other.send(new Out(771).i32(request).i8(name.length).raw(name));
    }

    private void guildAnswer(Session s, In in) {
        int[] invite = guildInvites.remove(in.i32());
        int answer = in.u8();
        if (invite == null || s.chr == null || s.chr.id != invite[1]) {
            return;
        }
        Session inviter = sessionOf(invite[0]);
        if (answer == 1) {
            s.chr.guildLeader = invite[0];
            guildMembers(invite[0]);
            s.send(new Out(2502).str32("You joined the guild of " + chars.get(invite[0]).name + "."));
        }
        if (inviter != null) {
            inviter.send(new Out(2502).str32(s.chr.name + (answer == 1 ? " joined your guild." : answer == 3 ? " is busy."
                    : " declined the invitation.")));
        }
    }

    /** the character whose guild a character joined, or null (for tests) */
    public static synchronized String guildOf(String name) {
        synchronized (running) {
            Chr c = running.chars.get(running.charByName(name).guildLeader);
            return c == null ? null : c.name;
        }
    }

    private void block(Session s, In in) {
        Chr c = s.chr;
        Chr other = chars.get(in.i32());
        if (c == null || other == null || other == c) {
            s.send(new Out(777).i8(6).i32(0));
            return;
        }
        byte[] name = utf8(other.name);
        s.send(new Out(777).i8(c.blocked.add(other.id) ? 1 : 5).i32(name.length).raw(name));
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
        if (c.party.contains(m.id)) {
            s.send(new Out(838).i8(4));
            return;
        }
        if (isBot(other)) {
            joinParty(s, other);
            return;
        }
        // the invited player is asked (801: prompt id, the question); his 809 answers it
        int prompt = nextCallback++;
        teamPrompts.put(prompt, new int[] {c.id, m.id});
        byte[] text = utf8(c.name + " invites you to a team");
        other.send(new Out(801).i32(prompt).i32(text.length).raw(text));
    }

    private final Map<Integer, int[]> teamPrompts = new LinkedHashMap<Integer, int[]>();

    // ---- duel (1260 from a client: u8 order, i32 challenger, i32 accepter; the server's orders go out as 1261,
    //      PacketDecoder.handleDuelOrder). Client orders: 1 challenge, 2 accept, 3 decline, 4 busy, 5 cancel (the
    //      sender left the arena: he loses). Server orders: 6 you are challenged, 7 declined, 8 accepted, 9 start
    //      (arena centre, countdown ms), 10 over (u8 1 = the challenger won).

    static final int DUEL_COUNTDOWN_MS = 3000;
    /** challenger id -> accepter id of the challenges not yet answered, and of the duels being fought */
    private final Map<Integer, Integer> duelsAsked = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, Integer> duelsOn = new LinkedHashMap<Integer, Integer>();

    private static Out duelOrder(int order, int challenger, int accepter) {
        return new Out(1261).i8(order).i32(challenger).i32(accepter);
    }

    private void duel(Session s, In in) {
        int order = in.u8();
        int challenger = in.i32();
        int accepter = in.i32();
        Session a = sessionOf(challenger);
        Session b = sessionOf(accepter);
        if (s.chr == null || a == null || b == null || !a.inGame || !b.inGame) {
            return;
        }
        switch (order) {
        case 1: // challenge: the other side is asked; a bot takes it up at once
            if (s != a || duelsOn.containsKey(challenger) || duelsOn.containsValue(accepter)) {
                return;
            }
            duelsAsked.put(challenger, accepter);
            if (isBot(b)) {
                a.send(duelOrder(8, challenger, accepter));
                startDuel(a, b);
            } else {
                b.send(duelOrder(6, challenger, accepter));
            }
            break;
        case 2: // accepted
            if (s == b && Integer.valueOf(accepter).equals(duelsAsked.get(challenger))) {
                a.send(duelOrder(8, challenger, accepter));
                startDuel(a, b);
            }
            break;
        case 3: // declined
        case 4: // busy
            if (s == b && Integer.valueOf(accepter).equals(duelsAsked.remove(challenger))) {
                a.send(duelOrder(7, challenger, accepter));
            }
            break;
        case 5: // the sender left the arena: the other one wins
            if (Integer.valueOf(accepter).equals(duelsOn.remove(challenger))) {
                Out over = duelOrder(10, challenger, accepter).i8(s == b ? 1 : 0);
                a.send(over);
                b.send(over);
            }
            break;
        default:
            break;
        }
    }

    private void startDuel(Session a, Session b) {
        duelsAsked.remove(a.chr.id);
        duelsOn.put(a.chr.id, b.chr.id);
        int cx = (a.chr.x + b.chr.x) / 2;
        int cy = (a.chr.y + b.chr.y) / 2;
        Out start = duelOrder(9, a.chr.id, b.chr.id).u16(cx).u16(cy).i32(DUEL_COUNTDOWN_MS);
        a.send(start);
        b.send(start);
    }

    /** the duel orders (1261) the server sent a bot, in order (for tests) */
    public static synchronized List<Integer> duelOrdersHeard(String name) {
        List<Integer> orders = new ArrayList<Integer>();
        synchronized (running) {
            byte[] b = ((ByteArrayOutputStream) running.botSession(name).out).toByteArray();
            for (int p = 0; p + 4 < b.length; p += (b[p] & 0xff) | (b[p + 1] & 0xff) << 8) {
                if (((b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8) == 1261) {
                    orders.add((int) b[p + 4]);
                }
            }
        }
        return orders;
    }

    /** the duels being fought, "challenger-accepter" by character ids (for tests) */
    public static synchronized List<String> duels() {
        List<String> list = new ArrayList<String>();
        synchronized (running) {
            for (Map.Entry<Integer, Integer> e : running.duelsOn.entrySet()) {
                list.add(e.getKey() + "-" + e.getValue());
            }
        }
        return list;
    }

    private void answerPrompt(Session s, In in) {
        int[] invite = teamPrompts.remove(in.i32());
        int answer = in.u8();
        Session leader = invite == null ? null : sessionOf(invite[0]);
        if (leader == null || s.chr == null || s.chr.id != invite[1]) {
            return;
        }
        if (answer == 1) {
            joinParty(leader, s);
        } else {
            leader.send(new Out(2502).str32(s.chr.name + (answer == 3 ? " is busy." : " declined the invitation.")));
        }
    }

    /** the member joins the leader's team: every member learns of every other (807) */
    private void joinParty(Session leader, Session member) {
        Chr c = leader.chr;
        Chr m = member.chr;
        c.party.add(m.id);
        m.party.add(c.id);
        List<Chr> team = new ArrayList<Chr>();
        team.add(c);
        for (Integer id : c.party) {
            if (chars.containsKey(id)) {
                team.add(chars.get(id));
                chars.get(id).party.addAll(c.party);
                chars.get(id).party.add(c.id);
                chars.get(id).party.remove(id);
            }
        }
        for (Chr to : team) {
            Session ts = sessionOf(to.id);
            for (Chr x : team) {
                if (ts != null && x != to) {
                    ts.send(memberJoined(c.id, x));
                }
            }
        }
        member.send(new Out(838).i8(1));
    }

    private Out memberJoined(int leaderId, Chr m) {
        return new Out(807).i32(leaderId).i32(m.id).u8((m.cls & 0x7f) | (m.look & 1) << 7).u8(m.faction).u8(m.level)
                .u8(0).u8(0).str16(m.name);
    }

    // ---- guilds: a guild is its leader's character id (each member's guildLeader); he founded it (foundGuild), or his
    //      first member's joining did. Its member list (2285, handleItemDefinitions: n, then per member i32 id, str16 name, i8 rank, u8 class, i8
    //      level, i8 state, i32 score) goes to every member when one founds or joins it; the client takes its own rank
    //      from it (HeroUnit.clanRole: 0 no guild, 1-3 may invite, GameScreen2.sendCommand).

    static final int GUILD_LEADER = 1, GUILD_MEMBER = 4;

    private void guildMembers(int leaderId) {
        List<Chr> members = new ArrayList<Chr>();
        members.add(chars.get(leaderId));
        for (Chr c : chars.values()) {
            if (c.guildLeader == leaderId) {
                members.add(c);
            }
        }
        Out o = new Out(2285).i8(members.size());
        for (Chr m : members) {
            o.i32(m.id).str16(m.name).i8(m.id == leaderId ? GUILD_LEADER : GUILD_MEMBER).u8(m.cls & 0x7f).i8(m.level).i8(0)
                    .i32(0);
        }
        for (Chr m : members) {
            Session ms = sessionOf(m.id);
            if (ms != null && ms.inGame) {
                ms.send(o);
            }
        }
    }

    /** a character founds a guild (the client sends no request for it): he leaves the guild he was in and leads his
     *  own, and his client gets its member list (for tests) */
    public static synchronized void foundGuild(String name) {
        synchronized (running) {
            Chr c = running.charByName(name);
            c.guildLeader = 0;
            running.guildMembers(c.id);
        }
    }

    /** the announcements (3100 each, as the server pushes one) the announcements row asks for (1076) */
    static final String[] ANNOUNCEMENTS = {"The market opens at dawn", "Server rest on Monday night"};

    private void announcements(Session s) {
        for (String text : ANNOUNCEMENTS) {
            s.send(new Out(3100).str16(text));
        }
    }

    // ---- service requests (3006: i32 the service or a row of its list, i32 the client's token, i32 the target; the
    //      answer 3007, parseLoginReply: u8 type (2: the list in state 81 waits for a choice), i32 the target, i32 the
    //      token, u8 n, n rows of i32 id (from 430 on followed by its str16 label), u8 m, m x i32). The stand-in offers
    //      one service, the main menu's first row (417): a gift of gold once per character.

    static final int GIFT_SERVICE = 417, GIFT_ROW = 430, GIFT_GOLD = 20;
    private final Set<Integer> giftsTaken = new LinkedHashSet<Integer>();

    private void service(Session s, In in) {
        int id = in.i32();
        int token = in.i32();
        int target = in.i32();
        Chr c = s.chr;
        if (c == null) {
            return;
        }
        boolean taken = giftsTaken.contains(c.id);
        if (id == GIFT_SERVICE && !taken) {
            s.send(new Out(3007).i8(2).i32(target).i32(token).i8(1).i32(GIFT_ROW)
                    .str16("Take your gift of " + GIFT_GOLD + " gold").i8(0));
        } else if (id == GIFT_ROW && !taken) {
            giftsTaken.add(c.id);
            reward(s, 0, GIFT_GOLD);
            s.send(new Out(2502).str32("Your gift: " + GIFT_GOLD + " gold."));
        } else {
            s.send(new Out(2502).str32(id == GIFT_SERVICE || id == GIFT_ROW ? "You have taken your gift."
                    : "Nothing is offered here."));
        }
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
        int fee = in.i32();       // GameMenu2.cost: the fee for an attached item
        int amount = in.i32();    // GameMenu2.amount: the money field
        in.u8();                  // the attachment's bag page and slot (MessageBoard.selectedType / selectedSlot)
        int slot = in.u8();
        int gold = slot > 0 ? 0 : amount;
        if (c == null) {
            return;
        }
        Chr recipient = charByName(to.trim());
        if (recipient == null) {
            s.send(new Out(2401).i8(1));
            return;
        }
        if (gold < 0 || gold + fee > c.gold) {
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
        if (gold + fee > 0) {
            c.gold -= gold + fee;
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
            s.send(new Out(2502).str32("That mail is no longer there."));
            return;
        }
        m.flags &= ~1;
        // the long is when it was sent, in seconds (GameMenu2.paintDetail shows it as a date)
        s.send(new Out(2405).i32(m.id).i32(m.fromId).str16(m.fromName).str16u(m.text).i32(m.gold).i32(0)
                .i64(m.time / 1000).i8(0));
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
        gmEntries.add(new Object[] {from, title});
        s.send(new Out(2508).str32("The GM received your message \"" + title + "\" (" + gmMessages.size() + " waiting)."));
    }

    /** the GM messages as (sender's id, title), in the order received */
    private final List<Object[]> gmEntries = new ArrayList<Object[]>();

    /** a page of the GM messages (2284: page count, page, count, id + title each): list 1 the asker's own, 0 all */
    private void gmList(Session s, In in) {
        int list = in.u8();
        int page = in.i32();
        int size = Math.max(1, in.u8());
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < gmEntries.size(); i++) {
            if (list != 1 || s.chr != null && (Integer) gmEntries.get(i)[0] == s.chr.id) {
                ids.add(i);
            }
        }
        int pages = Math.max(1, (ids.size() + size - 1) / size);
        page = Math.max(0, Math.min(page, pages - 1));
        int n = Math.max(0, Math.min(size, ids.size() - page * size));
        Out o = new Out(2284).i32(pages).i32(page).i8(n);
        for (int i = page * size; i < page * size + n; i++) {
            o.i32(ids.get(i) + 1).str32((String) gmEntries.get(ids.get(i))[1]);
        }
        s.send(o);
    }

    /** the guild search (8, kind, name, ...): the guilds (a leader and the characters who joined him) whose leader's
     *  name holds the text, in the group listing 2252 (its kind 8, the request's; page 1) */
    private void guildSearch(Session s, In in) {
        in.u8();
        in.u8();
        String text = in.str8().toLowerCase();
        List<Chr> leaders = new ArrayList<Chr>();
        for (Chr c : chars.values()) {
            if (c.guildLeader != 0 && chars.get(c.guildLeader) != null && !leaders.contains(chars.get(c.guildLeader))
                    && chars.get(c.guildLeader).name.toLowerCase().contains(text)) {
                leaders.add(chars.get(c.guildLeader));
            }
        }
        Out o = new Out(2252).i8(8).i16(0).i16(1).i8(leaders.size());
        for (int i = 0; i < leaders.size(); i++) {
            Chr leader = leaders.get(i);
            int members = 1;
            for (Chr c : chars.values()) {
                members += c.guildLeader == leader.id ? 1 : 0;
            }
            o.i32(leader.id).i16(leader.level).str16(leader.name).str16(leader.name).i8(0).i32(0).i32(0).i32(members)
                    .i8(0).i8(0).i8(i + 1).i64(0);
        }
        s.send(o);
    }

    private void feedbackMessage(Session s, In in) {
        int category = in.i32();
        String text = in.strI32();
        feedback.add(category + ": " + text);
        s.send(new Out(2502).str32("Thank you: feedback #" + feedback.size() + " (" + text.length() + " characters) noted."));
    }

    private void statusReport(In in) {
        int mode = in.i32();
        int mask = in.i32();
        int n = in.left() >= 2 ? in.u16() : 0;
        statusReports.add(mode + " " + mask + ": " + new String(in.bytes(Math.min(n, in.left())), StandardCharsets.UTF_8));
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
        // kept for the next entry (inMap): the request names no profile, so an echo now would write the values of the
        // profile in use (a quick slot may have switched it) into profile 1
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

    // ------------------------------------------------------------------ trade, crafting, auction

    // ---- trade between two players (the 90x family: 900 asks, 910 opens the trade panel, ItemGrid mode 5). The
    //      asked player's client is asked with 849 (request id, the asker's name: dialog kind 6), answered with 850
    //      (request id, u8 1 yes / 0 no). In the panel 904 locks a side's offer: only its gold (the client's sender
    //      writes no goods); the other side then sees the partner's goods (2904: trade id, goods -> its second grid,
    //      ItemGrid.menuIndex 2); 906 confirms, 911 cancels; 1081 ends the trade on both sides (u8 0 done,
    //      1 cancelled). The bot accepts a trade at once, locks its offer (the first goods of its bag) when the other
    //      side locks and confirms when the other side confirms.

    static final class Trade {
        final int id;
        final Session[] side = new Session[2];
        final int[] gold = new int[2];
        final boolean[] locked = new boolean[2], confirmed = new boolean[2];
        /** the goods each side puts in: the bot's first goods; a client's offer carries none */
        final Item[] goods = new Item[2];

        Trade(int id, Session asker, Session asked) {
            this.id = id;
            side[0] = asker;
            side[1] = asked;
        }

        int sideOf(Session s) {
            return side[0] == s ? 0 : side[1] == s ? 1 : -1;
        }
    }

    private final Map<Integer, int[]> tradeRequests = new LinkedHashMap<Integer, int[]>();
    private final List<Trade> trades = new ArrayList<Trade>();

    private Trade tradeOf(Session s) {
        for (Trade t : trades) {
            if (t.sideOf(s) >= 0) {
                return t;
            }
        }
        return null;
    }

    /** 900 (sendPairA): i32 the asker, i32 the player asked */
    private void askTrade(Session s, In in) {
        in.i32();
        Session other = sessionOf(in.i32());
        if (s.chr == null || other == null || other == s || !other.inGame) {
            s.send(new Out(2502).str32("That player is not online."));
            return;
        }
        if (tradeOf(s) != null || tradeOf(other) != null) {
            s.send(new Out(2502).str32(other.chr.name + " is trading already."));
            return;
        }
        if (isBot(other)) {
            startTrade(s, other);
            return;
        }
        int request = nextCallback++;
        tradeRequests.put(request, new int[] {s.chr.id, other.chr.id});
        other.send(new Out(849).i32(request).str16(s.chr.name));
    }

    /** 850 (sendTimedByte / answerTrade): i32 request id, u8 the answer */
    private void answerTrade(Session s, In in) {
        int[] request = tradeRequests.remove(in.i32());
        int answer = in.u8();
        Session asker = request == null ? null : sessionOf(request[0]);
        if (asker == null || s.chr == null || s.chr.id != request[1]) {
            return;
        }
        if (answer == 1 && tradeOf(asker) == null && tradeOf(s) == null) {
            startTrade(asker, s);
        } else {
            asker.send(new Out(2502).str32(s.chr.name + (answer == 1 ? " is trading already." : " declined the trade.")));
        }
    }

    /** 910 to both sides: i32 the partner, str32 the panel's title (the partner's name) */
    private void startTrade(Session asker, Session asked) {
        Trade t = new Trade(nextCallback++, asker, asked);
        trades.add(t);
        asker.send(new Out(910).i32(asked.chr.id).str32(asked.chr.name));
        asked.send(new Out(910).i32(asker.chr.id).str32(asker.chr.name));
    }

    /** 904 (sendCloseItem / sendDeposit): i32 the gold this side offers */
    private void lockOffer(Session s, In in) {
        int gold = in.i32();
        Trade t = tradeOf(s);
        if (t == null) {
            return;
        }
        int me = t.sideOf(s);
        if (gold < 0 || gold > s.chr.gold) {
            s.send(new Out(2502).str32("You do not have " + gold + " gold."));
            endTrade(t, 1);
            return;
        }
        t.gold[me] = gold;
        t.locked[me] = true;
        Session other = t.side[1 - me];
        if (isBot(other) && !t.locked[1 - me]) {
            for (Item it : other.chr.bag) {
                if (it != null && t.goods[1 - me] == null) {
                    t.goods[1 - me] = it;
                }
            }
            t.locked[1 - me] = true;
            s.send(offer(t, 1 - me));
        } else if (t.locked[1 - me]) {
            s.send(offer(t, 1 - me));
            other.send(offer(t, me));
        }
    }

    /** 2904 (readTableData): i32 the trade, u8 count, the goods a side put in */
    private Out offer(Trade t, int side) {
        Out o = new Out(2904).i32(t.id).i8(t.goods[side] == null ? 0 : 1);
        if (t.goods[side] != null) {
            writeItem(o, t.goods[side]);
        }
        return o;
    }

    /** 906 (sendMark / confirmDeposit): i32 the player; once both sides confirmed the gold and goods change hands */
    private void confirmTrade(Session s, In in) {
        in.i32();
        Trade t = tradeOf(s);
        if (t == null) {
            return;
        }
        int me = t.sideOf(s);
        if (!t.locked[0] || !t.locked[1]) {
            s.send(new Out(2502).str32("Both offers must be in first."));
            return;
        }
        t.confirmed[me] = true;
        if (isBot(t.side[1 - me])) {
            t.confirmed[1 - me] = true;
        }
        if (!t.confirmed[1 - me]) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            Chr from = t.side[i].chr;
            Chr to = t.side[1 - i].chr;
            from.gold -= t.gold[i];
            to.gold += t.gold[i];
            Item it = t.goods[i];
            if (it != null && from.bag[it.slot] == it) {
                int count = it.count;
                takeFromBag(t.side[i], it, count);
                giveGoods(t.side[1 - i], it, count);
            }
        }
        for (Session side : t.side) {
            side.send(new Out(624).u8(17).i32(side.chr.gold));
        }
        endTrade(t, 0);
    }

    /** 911 (sendCancelItem / cancelDeposit): i32 the player */
    private void cancelTrade(Session s, In in) {
        in.i32();
        Trade t = tradeOf(s);
        if (t != null) {
            endTrade(t, 1);
        }
    }

    private void endTrade(Trade t, int result) {
        trades.remove(t);
        for (Session side : t.side) {
            side.send(new Out(1081).i8(result));
        }
    }

    /** puts count of goods like it into the bag: onto a stack of the same goods, else into a free slot */
    private void giveGoods(Session s, Item like, int count) {
        Chr c = s.chr;
        for (Item it : c.bag) {
            if (it != null && it.id == like.id && it.count + count <= it.maxStack) {
                it.count += count;
                Out o = new Out(954).i8(0).u16(it.id).i8(it.slot);
                writeItem(o, it);
                s.send(o);
                return;
            }
        }
        int slot = freeSlot(c);
        if (slot < 0) {
            s.send(new Out(2502).str32("Your bag is full: " + like.name + " is lost."));
            return;
        }
        Item it = new Item();
        it.id = like.id;
        it.kind = like.kind;
        it.flags = like.flags;
        it.name = like.name;
        it.sprite = like.sprite;
        it.price = like.price;
        it.maxStack = like.maxStack;
        it.count = count;
        it.slot = slot;
        c.bag[slot] = it;
        Out o = new Out(955).i8(0);
        writeItem(o, it);
        s.send(o);
    }

    /** the trades going on, "asker-asked" (for tests) */
    public static synchronized List<String> trades() {
        List<String> list = new ArrayList<String>();
        synchronized (running) {
            for (Trade t : running.trades) {
                list.add(t.side[0].chr.name + "-" + t.side[1].chr.name);
            }
        }
        return list;
    }

    // ---- the team's leader (805 from a client: i32 the member who leads from now on; 805 to every member, which
    //      sets the client's leader id, PacketDecoder.handleEntryAssign). Until the lead was handed on once, the team
    //      has no leader here (the party keeps none) and any member may hand it on.

    private final Map<Integer, Integer> leaders = new LinkedHashMap<Integer, Integer>();

    private void makeLeader(Session s, In in) {
        int id = in.i32();
        Chr c = s.chr;
        if (c == null || !c.party.contains(id)) {
            s.send(new Out(2502).str32("That player is not in your team."));
            return;
        }
        Integer leader = leaders.get(c.id);
        if (leader != null && leader != c.id) {
            s.send(new Out(2502).str32("Only the team's leader can hand the lead on."));
            return;
        }
        List<Integer> team = new ArrayList<Integer>(c.party);
        team.add(c.id);
        for (Integer member : team) {
            leaders.put(member, id);
            Session ms = sessionOf(member);
            if (ms != null) {
                ms.send(new Out(805).i32(id));
            }
        }
    }

    /** the leader of a character's team, or null (for tests) */
    public static synchronized String leader(String name) {
        synchronized (running) {
            Integer id = running.leaders.get(running.charByName(name).id);
            return id == null || !running.chars.containsKey(id) ? null : running.chars.get(id).name;
        }
    }

    // ---- crafting at the smith (his menu layout 13: row 3011 -> 1271 with his id). 2251 opens the
    //      client's compose grid (ItemGrid mode 3): the recipe's slots (flag of the goods they take, how many) and
    //      the bag's goods it shows (the flags). 1073 (u8 the grid's mode, u8 1) crafts from the bag: two Red potions
    //      (one in each slot) make a Green tonic; the answer 1073 (kind 0, 0, the product's bag slot, count, the
    //      compose slot) shows the product in the grid. 1086: the grid closed.

    static final int WORKBENCH_MODE = 2, TONIC = 3;

    /** the smith: an army record (2114) like the Elder's */
    private Out smithRecord() {
        byte[] name = utf8("Smith");
        return new Out(2114).i32(SMITH_ID).i32(SMITH_ID).i8(0).i8(0).i16(SMITH_SPRITE).i8(0)
                .i32(SCENE).i16(SMITH_X).i16(SMITH_Y).i8(name.length).raw(name).i8(0);
    }

    static Item tonic(int slot, int count) {
        Item it = item(POTION, slot, count);
        it.id = TONIC;
        it.name = "Green tonic";
        it.sprite = 3;
        it.price = 30;
        return it;
    }

    /** 1271 (writeEquipItem): i32 the NPC whose crafting row was chosen */
    private void workbench(Session s, In in) {
        if (s.chr == null || in.i32() != SMITH_ID) {
            s.send(new Out(2502).str32("Nothing can be made here."));
            return;
        }
        Out o = new Out(2251).i8(0).i8(0).i8(WORKBENCH_MODE).str32("Workbench")
                .str32("Put a Red potion in each slot and press 0: they make a Green tonic.").str32("")
                .i8(2);
        for (int slot = 0; slot < 2; slot++) {
            o.i8(slot).i32(HERB).i32(0).i16(1).i16(0);   // a goods with the herb flag, one of it, none put in yet
        }
        s.send(o.i8(1).i32(HERB).i8(0));                  // the bag shows its herb goods; no extra actions
    }

    /** 1073 (writeSetActive): u8 the grid's mode, u8 1 */
    private void craft(Session s, In in) {
        int mode = in.u8();
        Chr c = s.chr;
        if (c == null || mode != WORKBENCH_MODE) {
            return;
        }
        int potions = 0;
        for (Item it : c.bag) {
            if (it != null && it.id == POTION) {
                potions += it.count;
            }
        }
        if (potions < 2) {
            s.send(new Out(2502).str32("Two Red potions make a Green tonic: you have " + potions + "."));
            s.send(new Out(1073).i8(2).i8(0).i8(0).i8(0).i8(0)); // kind 2: nothing made (closes the waiting box)
            return;
        }
        for (int need = 2, i = 0; i < c.bag.length && need > 0; i++) {
            Item it = c.bag[i];
            if (it != null && it.id == POTION) {
                int take = Math.min(need, it.count);
                takeFromBag(s, it, take);
                need -= take;
            }
        }
        giveGoods(s, tonic(0, 1), 1);
        int slot = -1;
        for (Item it : c.bag) {
            if (it != null && it.id == TONIC) {
                slot = it.slot;
            }
        }
        s.send(new Out(1073).i8(0).i8(0).i8(slot).i8(1).i8(0));
    }

    // ---- auction (the guild registrar's menu 12, command 76: ItemGrid mode 9 on the bag; goods action 2 ->
    //      InputForm 53 -> 2901). A goods item on sale stays in the bag; firing on it (1079) the server offers the
    //      action 273 (withdraw: 2902 with 4) for it instead of the client's own list.

    static final class Sale {
        int itemId, slot, count, bid, buyout, currency;
        String name;
    }

    private final Map<Integer, List<Sale>> sales = new LinkedHashMap<Integer, List<Sale>>();

    private Sale saleOf(Chr c, int slot, int itemId) {
        List<Sale> list = sales.get(c.id);
        for (Sale sale : list == null ? new ArrayList<Sale>() : list) {
            if (sale.slot == slot && sale.itemId == itemId) {
                return sale;
            }
        }
        return null;
    }

    /** from 1079 (itemMenu): for goods on sale answers the withdraw action (1079 kind 1: the action ids) and returns
     *  true */
    private boolean saleMenu(Session s, int slot, int itemId) {
        if (s.chr == null || saleOf(s.chr, slot, itemId) == null) {
            return false;
        }
        s.send(new Out(1079).i8(1).i8(3).i32(273).i32(210).i32(39));
        return true;
    }

    /** 2901 (writeTradeOffer / sendAuction): u8 bag slot, u8 count, u8 currency, i32 bid, i32 buyout (0: none) */
    private void auction(Session s, In in) {
        Chr c = s.chr;
        Sale sale = new Sale();
        sale.slot = in.u8();
        sale.count = in.u8();
        sale.currency = in.u8();
        sale.bid = in.i32();
        sale.buyout = in.i32();
        Item it = c == null || sale.slot >= c.bag.length ? null : c.bag[sale.slot];
        if (it == null || sale.count < 1 || sale.count > it.count || sale.bid < 1 || saleOf(c, it.slot, it.id) != null) {
            s.send(new Out(2502).str32(it == null ? "There are no such goods." : it.name + " cannot be put on sale so."));
            return;
        }
        sale.itemId = it.id;
        sale.name = it.name;
        if (!sales.containsKey(c.id)) {
            sales.put(c.id, new ArrayList<Sale>());
        }
        sales.get(c.id).add(sale);
        s.send(new Out(2502).str32(sale.count + " x " + it.name + " is up for auction from " + sale.bid + " gold."));
    }

    /** 2902 (writeSelectSlot / requestAuction): i32 the action; 4 withdraws the sale of the goods fired on last */
    private void auctionAction(Session s, In in) {
        int action = in.i32();
        Item goods = s.chr == null ? null : firedOn.get(s.chr);
        Sale sale = goods == null ? null : saleOf(s.chr, goods.slot, goods.id);
        if (action != 4 || sale == null) {
            s.send(new Out(2502).str32("There is nothing to do for that."));
            return;
        }
        sales.get(s.chr.id).remove(sale);
        s.send(new Out(2502).str32("The sale of " + sale.name + " is withdrawn."));
    }

    /** a character's goods on sale, "name x count for bid" (for tests) */
    public static synchronized List<String> sales(String name) {
        List<String> list = new ArrayList<String>();
        synchronized (running) {
            Chr c = running.charByName(name);
            List<Sale> own = running.sales.get(c.id);
            for (Sale sale : own == null ? new ArrayList<Sale>() : own) {
                list.add(sale.name + " x" + sale.count + " for " + sale.bid);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ skills and quick slots

    /** the skills of every class (Pet records): the first is the class's basic attack; ids are the class's tier
     *  (Pet.getTierOffset: class 0 -> 20, 1 -> 120, 2 -> 220) plus the index. Per skill: name, type, sprite frame,
     *  mana (power), cooldown and cast time in 1/10 s, attack (the reach in map pixels, HeroUnit.inSkillRange), mode
     *  (Pet: 0 on a hostile target, 1 on oneself only (isKindA), 2 picks a target (isKindB)) */
    static final String[] SKILL_NAMES = {"Strike", "Power blow", "Mend"};
    static final int[][] SKILLS = {
        // type, frame, power, cooldown, cast, attack, mode
        {1, 0, 0, 10, 0, 36, 0},
        {1, 1, 5, 50, 5, 36, 0},
        {2, 2, 8, 80, 10, 0, 2},
    };

    static int skillTier(Chr c) {
        return c.cls == 0 ? 20 : c.cls == 1 ? 120 : 220;
    }

    /** 1220: the character's skill list, each with the rotation flags the client saved */
    private void sendSkills(Session s) {
        Chr c = s.chr;
        Out o = new Out(1220).u8(SKILLS.length);
        for (int i = 0; i < SKILLS.length; i++) {
            int[] k = SKILLS[i];
            int id = skillTier(c) + i;
            byte[] name = utf8(SKILL_NAMES[i]);
            Integer flags = c.skillFlags.get(id);
            // after the attack: 0 when the skill may only hit a hostile target (Pet.isKindC), 1 for Mend (mode 2)
            o.i16(id).i8(k[0]).i8(1).u8(name.length).raw(name).i8(k[1]).u8(1).i16(k[2]).i16(k[3]).i16(k[4]).i16(k[5])
                    .u8(k[6] == 2 ? 1 : 0).u8(k[6]).u8(0).u8(flags == null ? 0 : flags);
        }
        s.send(o);
    }

    /** 2505 (list id, entry id) -> 2505 (entry id, text): list 0 is the skill list (ListScreen, EquipMenu) */
    private void description(Session s, In in) {
        int list = in.i32();
        int id = in.i32();
        String text = "No description.";
        if (list == 0 && s.chr != null && id >= skillTier(s.chr) && id < skillTier(s.chr) + SKILLS.length) {
            int[] k = SKILLS[id - skillTier(s.chr)];
            text = SKILL_NAMES[id - skillTier(s.chr)] + ": " + (k[6] == 2 ? "on a chosen target" : "on the target in front")
                    + ", mana " + k[2] + ", cooldown " + (k[3] / 10.0) + " s" + (k[5] > 0 ? ", attack " + k[5] : "") + ".";
        }
        s.send(new Out(2505).i32(id).str16u(text));
    }

    private void quickSlots(Session s, In in) {
        int[] slots = new int[16];
        for (int i = 0; i < slots.length && in.left() >= 4; i++) {
            slots[i] = in.i32();
        }
        if (s.chr != null) {
            s.chr.quickSlots = slots;
        }
    }

    private void skillRotation(Session s, In in) {
        if (s.chr == null) {
            return;
        }
        s.chr.skillFlags.clear();
        int n = in.u8();
        for (int i = 0; i < n && in.left() >= 8; i++) {
            int id = in.i32();
            s.chr.skillFlags.put(id, in.i32());
        }
    }

    private void skillOff(Session s, In in) {
        if (s.chr != null) {
            s.chr.skillFlags.remove(in.i32());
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
        return mapRecords[2][ty * w + tx] == 23; // 23 blocked (HeroUnit.isTargetMode), -1 free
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
                collision[y * w + x] = (byte) (wall ? 23 : -1);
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
