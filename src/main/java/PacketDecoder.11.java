import java.util.Vector;

public final class PacketDecoder {
    public static int counter = 0;
    private byte[] buffer;
    private short writePos = 0;
    public static Vector messageQueue = new Vector<>();
    public long startTime = GameScreen2.detectEmulator();
    private byte[] inBuffer = null;
    private int readPos = 0;
    private short opcode = 0;
    private static int counter2;
    public SocketThread connection;
    private boolean ready;

    private void handleBadgeUpdate() {
        byte by1;
        if ((by1 = readByte()) != 4) {
            int member = readInt();
            if (member != -1) {
                GameScreen2.player.badgeX = readInt();
                GameScreen2.player.badgeY = readInt();
                byte badgeLength = readByte();
                GameScreen2.player.badge = readStringRange(0, badgeLength);
            } else {
                GameScreen2.player.badge = null;
            }
            ChatScreen.setState(1);
        } else {
            GameScreen2.player.iconId = readShort2();
            readUtfShortLength();
        }
    }

    private void handleEntryRemoved() {
        byte by1;
        if ((by1 = readByte()) != 4) {
            String str1 = readStringRange(0, readByte());

            for (int i1 = 0; i1 < ChatScreen.entries.size(); i1++) {
                ChatScreen entry;
                if ((entry = (ChatScreen) ChatScreen.entries.elementAt(i1)).name.equals(str1)) {
                    ChatScreen.entries.removeElementAt(i1);
                    if (by1 != 1) {
                        GameScreen2.pushMessage(GameScreen2.getSecondaryString(1107) + str1 + "\u3011\uff01", true);
                    }
                    break;
                }
            }
        } else {
            GameScreen2.player.iconId = -1;
        }
    }

    private void handleHeroBadge() {
        byte by1;
        if ((by1 = readByte()) != 4) {
            int member;
            HeroUnit unit;
            if ((unit = Actor.findHero(member = readInt())) != null) {
                int member2;
                if ((member2 = readInt()) != -1) {
                    unit.badgeX = readInt();
                    unit.badgeY = readInt();
                    unit.badge = readStringRange(0, readByte());
                } else {
                    unit.badge = null;
                }
            }
        } else {
            int member;
            HeroUnit unit;
            if ((unit = Actor.findHero(member = readInt())) != null) {
                unit.iconId = readShort2();
            }
        }
    }

    public final void sendChatMessage(int member, int member2, String message, byte member3) {
        String str1 = message;
        byte[] bytes;
        int length = (bytes = Utils.toBytes(str1, "UTF-8")).length;
        this.writeHeader(14 + length, (short) 1204);

        if (GameScreen2.currentItem != null) {
            this.writeByte((byte) 1);
            this.writeInt(GameScreen2.currentItem.id);
        } else {
            this.writeByte((byte) 0);
            this.writeInt(ItemGrid.selectedId);
        }

        this.writeUnsignedShort((short) member);
        this.writeByte((byte) member2);
        this.writeByte(member3);
        this.writeByte((byte) length);
        this.writeBytes(bytes);
        this.flushPacket();
    }

    public final void sendChat(int member, int member2, String message) {
        String str1 = message;
        byte[] bytes;
        int length = (bytes = Utils.toBytes(str1, "UTF-8")).length;
        this.writeHeader(10 + length, (short) 1200);
        this.writeInt(member);
        this.writeByte((byte) member2);
        this.writeByte((byte) length);
        this.writeBytes(bytes);
        this.flushPacket();
    }

    public final void sendBroadcast(String message) {
        String str1 = message;
        byte[] bytes;
        int length = (bytes = Utils.toBytes(str1, "UTF-8")).length;
        this.writeHeader(5 + length, (short) 1203);
        this.writeByte((byte) length);
        this.writeBytes(bytes);
        this.flushPacket();
    }

    private void handleChatInvite() {
        GameScreen2.chatId = readUnsignedInt();
        GameScreen2.chatPort = readByte();
        GameScreen2.chatTimestamp = readUnsignedInt();
        GameScreen2.chatTarget = readStringRange(0, readByte());
        GameScreen2.serverPort = readStringRange(0, readByte());

        GameScreen2.startLevelTimed(23, GameScreen2.getSecondaryString(249), "^b" + GameScreen2.chatTarget + GameScreen2.getSecondaryString(1108) + GameScreen2.chatPort + GameScreen2.getSecondaryString(1109) + GameScreen2.serverPort + "^b", 282, 30000L);
    }

    private void handleTable() {
        String s = readUtf();
        new StringBuffer().append("TempDebug Start receive CMG_STR = ").append(s).toString();
        // Rows are separated by ';', cells by ','.
        String[] split4;
        GameScreen2.cursorCol = (byte) (split4 = Utils.split(s, ";")).length;
        GameScreen2.cursorRow = (byte) Utils.split(split4[0], ",").length;
        GameScreen2.tableRows = new String[GameScreen2.cursorCol][GameScreen2.cursorRow];
        for (int i1 = 0; i1 < GameScreen2.cursorCol; i1++) {
            for (int i2 = 0; i2 < GameScreen2.cursorRow; i2++) {
                if (i2 < Utils.split(split4[i1], ",").length) {
                    GameScreen2.tableRows[i1][i2] = Utils.split(split4[i1], ",")[i2];
                }
            }
        }
        GameScreen2.hidePopup();
    }

    private void handleStyleInfo() {
        int member = readInt();
        new StringBuffer().append("receive uiStyle = ").append(member).toString();
        int member2 = readInt();
        new StringBuffer().append("receive CMG_COIN = ").append(member2).toString();
        GameScreen2.hidePopup();
    }

    private void handleLoginAction() {
        byte by1;
        if ((by1 = readByte()) == 1) {
            LoginScreen.startAction(3);
        } else if (by1 == 0) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1112));
        }
        GameScreen2.hidePopup();
    }

    private void handleActiveId() {
        byte by1 = readByte();
        int member = readInt();
        String str1 = null;
        if (readByte() == 1) {
            str1 = readUtfShortLength();
        }
        if (by1 == 0) {
            GameScreen2.addActiveId(member);
            PopBox.show(95, 56, 180, 1, 5000, str1);
            if (member == 20) {
                GameScreen2.timestamps[3] = GameScreen2.detectEmulator();
            }
        } else if (by1 == 1) {
            GameScreen2.removeActiveId(member);
        }
    }

    private void handleAccountInfo() {
        byte by1 = readByte();
        LoginScreen.userName = readUtfShortLength();
        LoginScreen.password = readUtfShortLength();
        GameScreen2.resetSaveData();
        if (by1 == 1) {
            GameScreen2.startLevel(26, GameScreen2.getSecondaryString(1113), Utils.fillTwo(GameScreen2.getSecondaryString(1114), LoginScreen.userName, LoginScreen.password), 0);
        } else {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1115));
        }
        GameScreen2.hidePopup();
    }

    public final void sendTargetRequest() {
        if (HeroUnit.chosenTarget != null && !GameScreen2.player.isDepleted() && !GameScreen2.player.hasEffect(8) && HeroUnit.chosenTarget.isValid()) {
            this.writeHeader(8, (short) 643);
            this.writeInt(HeroUnit.chosenTarget.id);
            this.flushPacket();
        }
    }

    public final void sendActionRequest(byte member, int member2, int member3) {
        this.writeHeader(13, (short) 644);
        this.writeByte((byte) 0);
        this.writeInt(member2);
        this.writeInt(0);
        this.flushPacket();
    }

    public final void sendTargetId(int member) {
        this.writeHeader(8, (short) 645);
        this.writeInt(member);
        this.flushPacket();
    }

    public final void sendCallbackText(String message) {
        if (message == null) {
            message = "";
        }

        String str2 = message;
        byte[] bytes2;
        int length2 = (bytes2 = Utils.toBytes(message, "UTF-8")).length;
        this.writeHeader(12 + length2, (short) 2153);
        this.writeInt(GameScreen2.callbackId);
        this.writeInt(length2);
        this.writeBytes(bytes2);
        this.flushPacket();
    }

    public final void sendCallbackOptions(String[] values) {
        if (values == null) {
            return;
        } else {
            this.writeHeader(0, (short) 2154);
            this.writeInt(GameScreen2.callbackId);
            this.writeByte((byte) values.length);

            for (int i1 = 0; i1 < values.length; i1++) {
                this.writeUtf(values[i1]);
            }

            this.flushPacket();
        }
    }

    public final void sendTextFor(int member, String message) {
        if (message == null)
            return;
        else {
            byte[] bytes2 = Utils.toBytes(message, "UTF-8");
            byte[] bytes3 = bytes2;
            this.writeHeader(12 + bytes2.length, (short) 338);
            this.writeInt(member);
            this.writeInt(bytes3.length);
            this.writeBytes(bytes3);
            this.flushPacket();
        }
    }

    public final void sendValues(int member, int member2, int member3, int member4) {
        this.writeHeader(20, (short) 1125);
        this.writeInt(member);
        this.writeInt(member2);
        this.writeInt(member3);
        this.writeInt(member4);
        this.flushPacket();
    }

    public PacketDecoder() {
        this.buffer = new byte[1024];
        this.writePos = 0;
    }

    public final boolean connect(String host, boolean member) {
        return this.connect(host, true, null);
    }

    public final boolean connect(String host, boolean member, String[] member2) {
        if (this.connection != null && this.connection.isReady()) {
            this.connection.requestReconnect();
            this.connection = null;
        }

        this.ready = member;
        this.connection = new SocketThread(host, member, member2);
        return false;
    }

    public final boolean isConnected() {
        if (this.connection == null) {
            return false;
        } else {
            return this.connection.isReady();
        }
    }

    public final void update() {
        long elapsed;
        if (this.connection != null && this.connection.connectionState == 2 && this.startTime > 0L && (elapsed = GameScreen2.detectEmulator() - this.startTime) > 30000L) {
            this.connection.requestReconnect();
        }

        this.processPackets();
    }

    public final void disconnect() {
        if (this.connection != null) {
            this.connection.requestReconnect();
            this.connection.disconnect();
            this.connection.running = false;
            this.connection = null;
        }

        this.startTime = 0L;
        this.buffer = null;
        LoginScreen.actionPending = false;
        GameMenu.connected = false;
    }

    private void handleArmyUpdate() {
        this.readArmy(false);
    }

    private void readArmy(boolean member) {
        try {
            int member1 = readInt();
            int member9 = readInt();
            BattleCanvas army;
            if ((army = Actor.findArmy(member1)) == null) {
                army = new BattleCanvas();
            }

            byte by1 = readByte();
            byte by2 = readByte();
            short member2 = readShort2();
            byte by3 = readByte();
            int member3 = readInt();
            short member4 = readShort2();
            short member5 = readShort2();
            String str2 = readStringRange(0, readByte());
            byte by4 = readByte();
            short member7 = 0;
            short member8 = 0;

            if (by1 == 11 || by1 == 12) {
                member7 = readShort2();
                member8 = readShort2();
                army.enabled = readByte() == 1;
                if (by1 == 12) {
                    army.reset();
                    army.setAngle(45);
                }
            }

            army.progress = 100;
            army.leader = null;
            if (member3 == GameScreen2.playerId) {
                if (member) {
                    if (readByte() == 1) {
                        byte by7 = readByte();
                        byte by8 = readByte();
                        army.leader = new HeroUnit();
                        army.leader.init("", 0, by8, (byte) 0);
                        army.leader.dir = by7;
                        readHeroParams(army.leader, false);
                    }

                    if (readByte() == 1) {
                        byte by10 = readByte();
                        army.leader.badge = readStringRange(0, by10);
                        army.leader.badgeX = readInt();
                        army.leader.badgeY = readInt();
                    } else {
                        army.leader.badge = null;
                    }
                }

                army.kindId = (short) member2;
                int spriteId = GameScreen2.identity(member2);
                army.sprite = army.leader == null ? ImageCache.getSprite(spriteId) : army.leader.sprite;
                army.setIdentity(str2, member1, member9);
                army.setOwner(member3, member4, member5, by2);
                army.category = by1;
                army.state = by4;
                army.pendingTaskId = member7;
                army.cursor = member8;
                army.rank = by3;
                Actor.armies.addElement(army);
            }
        } catch (Exception e) {
        }
    }

    private void writeDuelOrder(byte member, Actor member2, Actor member3) {
        this.writeByte(member);
        if (member2 != null) {
            this.writeInt(member2.id);
        } else {
            this.writeInt(HeroUnit.defaultChallengerId);
        }

        if (member3 != null) {
            this.writeInt(member3.id);
        } else {
            this.writeInt(HeroUnit.defaultAccepterId);
        }
    }

    final void sendDuelChallenge(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 1, member, member2);
        this.flushPacket();
    }

    final void sendDuelAccept(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 2, member, member2);
        this.flushPacket();
    }

    final void sendDuelDecline(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 3, member, member2);
        this.flushPacket();
    }

    final void sendDuelCancel(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 5, member, member2);
        this.flushPacket();
    }

    private void handleDuelOrder() {
        byte by1 = readByte();
        int member = readInt();
        int member2 = readInt();
        HeroUnit unit = Actor.findHero(member);
        HeroUnit unit2 = Actor.findHero(member2);
        new StringBuffer().append("receive order of pk:").append(by1).append("challenger id").append(member).append("accepter id").append(member2).toString();

        switch (by1) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 6:
                if (unit2 != null && unit2 == GameScreen2.player && unit != null && unit.group == unit2.group && !unit.isDepleted() && !unit2.isDepleted()) {
                    if (GameScreen2.isLevelActive()) {
                        // Busy: answer with order 4.
                        this.writeHeader(13, (short) 1260);
                        this.writeDuelOrder((byte) 4, unit, unit2);
                        this.flushPacket();
                    } else if (OptionsMenu.optionSelections[6] != 0) {
                        this.sendDuelDecline(unit, unit2);
                    } else {
                        HeroUnit.setDuelPair(unit, unit2);
                        GameScreen2.startLevelTimed(3, GameScreen2.getPrimaryString(162), "^b" + unit.name + "^b" + GameScreen2.getPrimaryString(263), 2, 30000L);
                    }
                }
                break;
            case 7:
                if (unit != null && unit == GameScreen2.player && unit2 != null) {
                    GameScreen2.pushMessage(unit2.name + GameScreen2.getPrimaryString(264), true);
                }
                break;
            case 8:
                if (unit != null && unit == GameScreen2.player && unit2 != null) {
                    GameScreen2.pushMessage(unit2.name + GameScreen2.getPrimaryString(265), true);
                }
                break;
            case 9: {
                int member3 = readCompactShort();
                int member4 = readCompactShort();
                int member5 = readInt();
                GameScreen2.player.startDuel(unit, unit2, member, member2, member3, member4, member5);
                GameScreen2.clearMessageState();
                break;
            }
            case 10: {
                boolean member6 = readByte() != 0;
                if (HeroUnit.isDueling()) {
                    GameScreen2.player.beginRetreat(member6);
                }
                break;
            }
            case 11:
                if (unit != null && unit == GameScreen2.player && unit2 != null) {
                    GameScreen2.pushMessage(unit2.name + GameScreen2.getSecondaryString(1116), true);
                }

                if (unit != null && unit2 == GameScreen2.player && unit2 != null) {
                    GameScreen2.pushMessage(unit.name + GameScreen2.getSecondaryString(1116), true);
                }
        }
    }

    final void sendLogin() {
        if (GameScreen2.player != null) {
            this.writeHeader(0, (short) 400);
            this.writeInt(GameScreen2.activeMenuId);
            this.writeInt(GameScreen2.player.id);
            this.writeInt(GameScreen2.player.group);
            this.writeShort((short) GameScreen2.player.posX);
            this.writeShort((short) GameScreen2.player.posY);
            this.writeBytes(GameScreen2.loginData);
            new StringBuffer().append("LOGIN KEY = ").append(GameScreen2.pendingText).toString();
            String key;
            byte[] keyBytes = Utils.toBytes(key = GameScreen2.pendingText, "UTF-8");
            this.writeInt(keyBytes.length);
            this.writeBytes(keyBytes);
            this.flushPacket();
        }
    }

    private void sendLookup(int i1) {
        this.writeHeader(0, (short) 2253);
        this.writeInt(i1);
        this.flushPacket();
    }

    final void sendSelection(int member2) {
        this.writeHeader(0, (short) 966);
        this.writeShort((short) member2);
        this.flushPacket();
    }

    final void sendFlag(byte member2) {
        this.writeHeader(0, (short) 2303);
        this.writeByte(member2);
        this.flushPacket();
    }

    final void sendOptions() {
        this.writeHeader(0, (short) 2701);
        this.writeByte((byte) OptionsMenu.optionSelections.length);
        this.writeBytes(OptionsMenu.optionSelections);
        this.flushPacket();
    }

    final void sendPetSlots(int[] members) {
        this.writeHeader(0, (short) 2707);
        byte b = 0;
        for (int i3 = 0; i3 < members.length; i3++) {
            if (members[i3] != 0) {
                b++;
            }
        }
        this.writeByte(b);
        if (b == 0) {
            this.flushPacket();
            return;
        }

        for (int i3 = 0; i3 < members.length; i3++) {
            if (members[i3] != 0) {
                // Low bits of the flags hold the 1-based slot number.
                int i4 = i3 + 1;
                Pet pet;
                (pet = Pet.findById(members[i3] & 268435455)).setFlagged(true);
                pet.flags &= 0x80;
                pet.flags |= i4;
                this.writeInt(members[i3] & 268435455);
                this.writeInt(pet.flags);
            }
        }
        this.flushPacket();
    }

    final void sendSettings() {
        this.writeHeader(0, (short) 2702);
        short[] settings = OptionsMenu.encodeSettings(Tables.version);
        this.writeByte((byte) settings.length);

        for (int i1 = 0; i1 < settings.length; ++i1) {
            this.writeShort(settings[i1]);
        }

        this.flushPacket();
        OptionsMenu.applySoundSettings();
    }

    final void sendSlots() {
        this.writeHeader(0, (short) 2706);
        this.writeByte((byte) OptionsMenu.slot.length);
        this.writeBytes(OptionsMenu.slot);
        this.flushPacket();
    }

    public final void sendStatusReport() {
        String report = StatusReport.buildReport();
        this.writeHeader(0, (short) 3051);
        this.writeInt(StatusReport.mode);
        this.writeInt(StatusReport.mask);
        byte[] reportBytes;
        if ((reportBytes = Utils.toBytes(report, "UTF-8")) == null) {
            this.writeInt(0);
        } else {
            this.writeShort((short) reportBytes.length);
            this.writeBytes(reportBytes);
        }

        this.flushPacket();
    }

    public final void sendToggle(boolean enabled) {
        this.writeHeader(0, (short) 653);
        this.writeByte(enabled ? (byte) 1 : (byte) 0);
        this.flushPacket();
    }

    private void readHeroParams(HeroUnit hero, boolean allParams) {
        if (hero == null) {
            return;
        }
        if (allParams) {
            for (int index = 0; index < 24; ++index) {
                hero.setParam((byte) index, readShort2());
            }

            readInt();
            return;
        }
        // Each set bit of the mask marks a param that follows.
        int mask = readInt();

        for (int index = 0; index < 24; ++index) {
            if (((1 << index) & mask) != 0) {
                hero.setParam(index, readShort2());
            }
        }
    }

    final void sendSession(byte mode) {
        Settings2.sessionId = NetworkClient.nextRandom();
        this.writeHeader(0, (short) 856);
        this.writeByte(mode);
        this.writeInt(Settings2.sessionId);
        this.flushPacket();
        GameScreen2.showPopupDefault();
    }

    final void sendAccount(int member, String account) {
        this.writeHeader(0, (short) 3301);
        this.writeInt(member);
        this.writeUtf(account);
        this.flushPacket();
    }

    private static void sendDefaultRequest() {
        GameScreen2.resetInput2();
        GameScreen2.activeConnection.sendRequest((byte) 2, 0, Settings2.options[1]);
        GameScreen2.showPopupDefault();
    }

    private void handleItemGrid() {
        ItemGrid.itemMode = readByte();
        GameScreen2.mapName = readUtf();
        ItemGrid.headerText = readUtf();
        ItemGrid.footerText = readUtf();
        ItemGrid.cursorId = readInt();
        (GameScreen2.itemGrid = new ItemGrid(4, 7, 0)).initHitRects();
        GameScreen2.itemGrid.open();
        GameScreen2.openScreen(10, true);
        int[][] items = new int[readByte()][2];

        for (int i1 = 0; i1 < items.length; ++i1) {
            items[i1][0] = readByte();
            items[i1][1] = readInt();
        }

        GameScreen2.itemList.buildFilteredIndex(items);
        GameScreen2.itemList.refreshTip();
        ItemGrid.selectedItem = -1;
        GameScreen2.hidePopup();
    }

    private void handleSceneStart() {
        GameMain.init();
        byte by1 = readByte();
        String str1 = readUtfShortLength();
        String str2 = readUtfShortLength();
        GameMain.instance.start(str1, str2);
        GameMain.instance.setMode(1);
        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
        switch (by1) {
            case 2:
                GameScreen.current = new GameScreen(0, 0, 640, 360);
                GameMain.setScene(2);
                GameScreen2.redrawState = 3;
                GameScreen.current.loadLevel(reader);
                break;
            case 3:
                (MainScreen.instance = new MainScreen(0, 0, 640, 360)).enter();
                MainScreen.instance.loadItems(reader);
                break;
            default:
                break;
        }

        GameMain.instance.setMode(2);
    }

    private void handleCursor() {
        ItemGrid.cursorId = readInt();
    }

    final void sendSelect(int member2) {
        this.writeHeader(0, (short) 3304);
        this.writeInt(member2);
        this.flushPacket();
    }

    private void handleItemSelected() {
        int member1 = readInt();
        MainScreen.instance.board.selectItem(member1);
    }

    final void sendRemove(int name2) {
        this.writeHeader(0, (short) 3306);
        this.writeInt(name2);
        this.flushPacket();
    }

    private void handleItemRemoved() {
        int member1 = readInt();
        byte by1 = readByte();
        MainScreen.instance.board.removeItem(member1);
    }

    private void handleItemsReload() {
        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
        MainScreen.instance.loadItems(reader);
    }

    final void sendOpen(int member2) {
        this.writeHeader(0, (short) 3308);
        this.writeInt(member2);
        this.flushPacket();
    }

    final void sendResults(int first, int second, int third, int[][] entries) {
        this.writeHeader(0, (short) 3310);
        this.writeInt(first);
        this.writeInt(second);
        this.writeInt(third);
        this.writeInt(entries.length);

        for (int i1 = 0; i1 < entries.length; ++i1) {
            this.writeByte((byte) entries[i1][0]);
            this.writeInt(entries[i1][1]);
        }

        this.flushPacket();
    }

    private void handleRankings() {
        int count;
        int[][] rankings = new int[count = readInt()][3];

        for (int i1 = 0; i1 < count; ++i1) {
            rankings[i1][0] = readByte();
            rankings[i1][1] = readByte();
            rankings[i1][2] = readInt();
        }

        String text = readUtfShortLength();
        GameScreen.current.setResultText(text);
        GameScreen.current.setRankings(rankings);
        GameMain.instance.resume();
    }
}
