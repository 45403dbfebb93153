import java.util.Hashtable;
import java.util.Vector;

public final class PacketDecoder {
    public static int counter = 0;
    private byte[] buffer;
    private short writePos = 0;
    public static Vector messageQueue = new Vector();
    public long startTime = GameScreen2.detectEmulator();
    private byte[] inBuffer = null;
    private int readPos = 0;
    private byte flags;
    private static int counter2;
    public SocketThread connection;
    private boolean ready;

    private void readMapState() {
        byte mode = readByte();
        byte closeFlag;
        ItemGrid.autoClose = closeFlag = readByte();
        if (mode == 0) {
            ItemGrid.itemMode = readByte();
            GameScreen2.mapName = readUtf();
            ItemGrid.headerText = readUtf();
            ItemGrid.footerText = readUtf();
            (GameScreen2.needGrid = new ItemGrid(2, 7, 0)).initHitRects();
            GameScreen2.needGrid.clearAll();
        }

        byte count = readByte();
        for (int i = 0; i < 7; i++) {
            ItemGrid.needIds[i] = -1;
            ItemGrid.needExclusions[i] = -1;
            ItemGrid.needCounts[i] = -1;
        }

        for (int i = 0; i < count; i++) {
            byte slot = readByte();
            int needId = readInt();
            int needExclusion = readInt();
            PacketDecoder decoder = this;
            short needCount = readShort2();
            PacketDecoder decoder1 = this;
            short quantity = readShort2();
            ItemGrid.needIds[slot] = needId;
            ItemGrid.needExclusions[slot] = needExclusion;
            ItemGrid.needCounts[slot] = needCount;
            if (quantity > 0) {
                ByteReader2 reader;
                Unit unit = Unit.read(reader = new ByteReader2(inBuffer, readPos));
                readPos += reader.getBytesRead();
                byte slotFlag = readByte();
                if (GameScreen2.needGrid.getSlot(slot) != null) {
                    ItemGrid.transact(false, GameScreen2.needGrid, GameScreen2.needGrid.getSlot(slot), GameScreen2.needGrid.getSlot(slot).health);
                }
                ItemGrid.transactWith(true, GameScreen2.needGrid, unit, slotFlag, true, slot);
            }
        }

        byte filterCount;
        ItemGrid.filter = new int[filterCount = readByte()];
        for (int i = 0; i < filterCount; i++) {
            ItemGrid.filter[i] = readInt();
        }

        if (mode == 0) {
            GameScreen2.openScreen(3, true);
        }

        byte hasExtra = readByte();
        int i = 0;
        ItemGrid.isReturn = hasExtra == 1;

        if (hasExtra == 1) {
            ItemGrid.actionCodes[27] = null;
            ItemGrid.actionCodes[28] = null;
            ItemGrid.altIds = null;
            ItemGrid.altItems = null;

            byte firstCount;
            if ((firstCount = readByte()) > 0) {
                ItemGrid.actionCodes[27] = new int[firstCount];
                for (int idx = 0; idx < firstCount; idx++) {
                    ItemGrid.actionCodes[27][idx] = readInt();
                }
            }

            byte pairCount;
            ItemGrid.altIds = new int[pairCount = readByte()][2];
            if (pairCount > 0) {
                for (int idx = 0; idx < pairCount; idx++) {
                    ItemGrid.altIds[idx][0] = readInt();
                    ItemGrid.altIds[idx][1] = readInt();
                }
            }

            byte secondCount;
            if ((secondCount = readByte()) > 0) {
                ItemGrid.actionCodes[28] = new int[secondCount];
                for (int idx = 0; idx < secondCount; idx++) {
                    ItemGrid.actionCodes[28][idx] = readInt();
                }
            }

            byte secondPairCount;
            ItemGrid.altItems = new int[secondPairCount = readByte()][2];
            if (secondPairCount > 0) {
                for (int idx = 0; idx < secondPairCount; idx++) {
                    ItemGrid.altItems[idx][0] = readInt();
                    ItemGrid.altItems[idx][1] = readInt();
                }
            }
        }

        GameScreen2.inventoryGrid.buildFilter();
        ItemGrid.selectedItem = -1;
        GameScreen2.hidePopup();
    }

    private void readTurnEvent() {
        byte kind = readByte();
        readByte();
        byte arg1 = readByte();
        byte arg2 = readByte();
        byte arg3 = readByte();
        GameScreen2.inventoryGrid.buildFilter();
        GameScreen2.barSprite.reset();
        switch (kind) {
            case 0:
                ItemGrid.hasFrame = true;
                SoundManager.playLoop(9, 0, 0);
            case 1:
                ItemGrid.selectItem(arg1, arg3, arg2);
                break;
            default:
                break;
        }
        GameScreen2.redrawState = 3;
        GameScreen2.hidePopup();
    }

    private void readGameStart() {
        byte kind;
        if ((kind = readByte()) == 1) {
            byte flag = readByte();
            byte count;
            GameScreen2.maxEntries = count = readByte();
            GameScreen2.minEntries = flag;
            GameScreen2.extendedMode = readByte() == 1;
            GameScreen2.initOptions(0);
        } else if (!(ItemGrid.bulk = readByte() == 1)) {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1087), true);
        }
    }

    private void readInventory2() {
        ItemGrid grid;
        (grid = new ItemGrid(0, GameScreen2.inventoryGrid.slotCount, 0)).setLayout(5, 7, 310, 127);
        ItemGrid.selectedGoods = null;
        byte kind;
        if ((kind = readByte()) == 1) {
            GameScreen2.inventoryGrid.slotMap = GameScreen2.inventoryGrid.items;
            GameScreen2.inventoryGrid.items = new Hashtable();

            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader2 reader;
                Unit unit = Unit.read(reader = new ByteReader2(inBuffer, readPos));
                readPos += reader.getBytesRead();
                grid.addGoods(unit, unit.owner);
            }

            grid.buildFilter();
            ItemGrid.selectedItem = -1;
        } else {
            Hashtable table = new Hashtable();
            int slotTotal = GameScreen2.inventoryGrid.slotCount;
            for (int i = 0; i < slotTotal; i++) {
                Unit unit;
                if ((unit = GameScreen2.inventoryGrid.getSlot(i)) != null) {
                    Unit copy;
                    (copy = new Unit()).copyFrom(unit);
                    copy.owner = unit.owner;
                    table.put(new Integer(copy.owner), copy);
                }
            }

            grid.items = table;
            grid.buildFilter();
            ItemGrid.selectedItem = -1;
        }

        GameScreen2.altPanel = grid;
        GameScreen2.activePanel2 = grid;
        grid.refreshTip();
    }

    private void readItemMove() {
        if (GameScreen2.comboCount == 3) {
            if (GameScreen2.altPanel == null || GameScreen2.activePanel == null) {
                return;
            }

            byte kind;
            if ((kind = readByte()) == 1) {
                readInt();
                int i = 0;
                int amount = readCompactInt();
                readByte();
                int pad = 0;
                byte slot = readByte();
                byte extra = readByte();

                ByteReader2 reader;
                Unit unit;
                if ((unit = Unit.read(reader = new ByteReader2(inBuffer, readPos))) != null) {
                    unit.health = (byte) amount;
                    unit.owner = (byte) slot;
                    unit.extra = (byte) extra;
                    GameScreen2.activePanel.removeGoods((int) slot);
                    GameScreen2.activePanel.addGoods(unit, slot);
                }
            } else {
                int id = readInt();
                int amount = readCompactInt();
                byte fromSlot = readByte();
                byte toSlot = readByte();
                byte extra = readByte();

                Unit unit = GameScreen2.altPanel.getSlot(fromSlot);
                Unit unit2 = GameScreen2.activePanel.getSlot(toSlot);
                ItemGrid.selectedGoods = null;

                if (unit != null && unit.id == id && unit.health >= amount) {
                    if (unit2 == null) {
                        Unit copy;
                        (copy = new Unit()).copyFrom(unit);
                        copy.health = (byte) amount;
                        copy.owner = (byte) toSlot;
                        copy.extra = (byte) extra;
                        unit.health -= (byte) amount;

                        GameScreen2.activePanel.addGoods(copy, toSlot);
                        if (unit.health == 0) {
                            GameScreen2.altPanel.removeGoods((int) fromSlot);
                        }
                    } else if (unit2.health + amount <= unit2.capacity) {
                        unit2.health += amount;
                        unit.health -= amount;
                    }

                    if (GameScreen2.activePanel2 != null) {
                        GameScreen2.activePanel2.refreshTip();
                    }
                }
            }

            GameScreen2.panelMode = 0;
        }
    }

    private void readItemRemove() {
        if (GameScreen2.comboCount == 3) {
            if (GameScreen2.altPanel == null || GameScreen2.activePanel == null) {
                return;
            }

            readInt();
            int amount = readCompactInt();
            byte slot = readByte();
            byte altFlag = readByte();

            Unit unit;
            if ((unit = GameScreen2.activePanel.getSlot(slot)) != null) {
                if (unit.health < amount) {
                    return;
                }

                unit.health -= amount;
                if (unit.health == 0) {
                    GameScreen2.activePanel.removeGoods((int) slot);
                }

                if (altFlag != -1) {
                    GameScreen2.altPanel.stackOrPlace(unit, amount, -1);
                }
            }

            if (GameScreen2.activePanel2 != null) {
                GameScreen2.activePanel2.refreshTip();
            }

            GameScreen2.panelMode = 0;
        }
    }

    private void readItemFlag() {
        if (GameScreen2.comboCount == 3) {
            if (GameScreen2.activePanel == null) {
                return;
            }

            readInt();
            byte slot = readByte();
            byte value = readByte();

            Unit unit;
            if ((unit = GameScreen2.activePanel.getSlot(slot)) != null) {
                unit.extra = (byte) value;
            }

            if (GameScreen2.activePanel2 != null) {
                GameScreen2.activePanel2.refreshTip();
            }
        }
    }

    private void readMessage() {
        GameScreen2.dispatchMessage(readByte(), readByte(), readInt(), readUtfShortLength());
    }

    private void readPathData() {
        if (!GameScreen2.isState(47) || GameScreen2.activePanel2 == null) {
            return;
        }

        byte kind;
        if ((kind = readByte()) == 1) {
            byte count;
            int[] ids = new int[count = readByte()];
            for (int i = 0; i < count; i++) {
                ids[i] = readInt();
            }

            ItemGrid.useTexts = false;
            GameScreen2.activePanel2.setActions(ids);
        } else if (kind == 2) {
            byte count;
            String[] texts = new String[count = readByte()];
            int[] ids = new int[count];

            for (int i = 0; i < count; i++) {
                ids[i] = readInt();
                texts[i] = readUtf();
            }

            ItemGrid.actionOptions = ids;
            ItemGrid.optionTexts = texts;
            ItemGrid.useTexts = true;
            GameScreen2.panelMode = 1;
        } else {
            ItemGrid.useTexts = false;
            GameScreen2.activePanel2.openMenu();
        }
    }

    private void readErrorCode() {
        byte code;
        switch (code = readByte()) {
            case 1:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 2:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 3:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 4:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 5:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 6:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1088));
                break;
            case 8:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1089));
                break;
            case 9:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1090));
                break;
            case 10:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1091));
                break;
            case 11:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1092));
                break;
            case 12:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1093));
                break;
            case 13:
                GameScreen2.showMessage(GameScreen2.getSecondaryString(1094));
            default:
                break;
        }
    }

    private void readPlayerPos() {
        PacketDecoder decoder = this;
        HeroUnit.selectedId = readShort2();
        HeroUnit.counter = readInt();
    }

    private void readSpellData() {
        byte index = readByte();
        byte size = readByte();

        if (index >= ItemGrid.actionCodes.length) {
            return;
        }

        ItemGrid.actionCodes[index] = new int[size];
        for (int i = 0; i < size; i++) {
            ItemGrid.actionCodes[index][i] = readInt();
        }
    }

    private void readNameTable() {
        if (GameScreen2.cache == null) {
            GameScreen2.cache = new Hashtable();
        }

        GameScreen2.cache.clear();

        byte count = readByte();
        for (int i = 0; i < count; i++) {
            PacketDecoder decoder = this;
            short key = readShort2();
            String name = readUtfShortLength();
            GameScreen2.cache.put(new Integer(key), name);
        }
    }

    private void readTrade() {
        byte kind = readByte();
        int id;
        GameScreen2.setFlag(id = readInt());
        GameScreen2.tradeFlagSet = true;

        switch (kind) {
            case 1:
            case 2:
                GameScreen2.retryCount = 0;
                GameScreen2.errorCount = 0;
            default:
                break;
        }

        GameScreen2.getSecondaryString(1095);
    }

    private void readBattleStart() {
        GameScreen2.isRunningFrame = true;
        readByte();
        GameScreen2.inputLimit = readByte();
        GameScreen2.inputBuffer = readUtfShortLength();
        GameScreen2.iconIdsA[0] = readInt();
        GameScreen2.iconIdsA[1] = readInt();
        GameScreen2.iconIdsB[0] = readInt();
        GameScreen2.iconIdsB[1] = readInt();

        byte count;
        GameScreen2.inputLabels = new String[count = readByte()];
        GameScreen2.iconIdsC = new int[count];

        for (int i = 0; i < count; i++) {
            GameScreen2.inputLabels[i] = readUtfShortLength();
            GameScreen2.iconIdsC[i] = readInt();
        }

        GameScreen2.fallbackSprite.setFrame(GameScreen2.inputLimit, false);
        GameScreen2.updateScreen();
        GameScreen2.pushState(29);
        GameScreen2.phase = 0;
    }

    private void readStatus() {
        byte kind = readByte();
        if (GameScreen2.startLevel(21, GameScreen2.getPrimaryString(162), GameScreen2.getSecondaryString(1096), 2)) {
            GameScreen2.inputMode = kind;
        }
    }

    private static void readNotice() {
        GameScreen2.getSecondaryString(1097);
    }

    private void readStats() {
        byte count = readByte();
        for (int i = 1; i <= count; i++) {
            if (i == GameScreen2.player.speed2) {
                GameScreen2.retryCount = readByte();
            } else {
                GameScreen2.errorCount = readByte();
            }
        }
    }

    private void readPlayerStat() {
        byte kind;
        if ((kind = readByte()) == 1) {
            MenuScreen2.menuLeft = readInt();
            MenuScreen2.menuTop = readInt();
            MenuScreen2.titleText = readUtfShortLength();
            MenuScreen2.footerText = readUtfShortLength();
            MenuScreen2.hintText = readUtfShortLength();
            MenuScreen2.titleColor = readInt();
            MenuScreen2.bodyColor = readCompactShort();
            MenuScreen2.gapSize = readCompactShort();
            MenuScreen2.iconSize = readCompactShort();
            MenuScreen2.buttonWidth = readByte();
            MenuScreen2.hintColor = readByte();
            MenuScreen2.buttonHeight = readByte();

            Actor actor;
            if ((actor = Actor.findActiveHero(GameScreen2.effectList, MenuScreen2.menuTop)) != null) {
                MenuScreen2.titleText = actor.name;
            }

            GameScreen2.player.timer = MenuScreen2.menuLeft;
        } else if (kind == 0) {
            byte sub;
            switch (sub = readByte()) {
                case 0:
                    MenuScreen2.menuLeft = readInt();
                    break;
                case 1:
                    MenuScreen2.menuTop = readInt();
                    Actor actor;
                    if ((actor = Actor.findActiveHero(GameScreen2.effectList, MenuScreen2.menuTop)) != null) {
                        MenuScreen2.titleText = actor.name;
                    }
                    break;
                case 2:
                    MenuScreen2.titleText = readUtfShortLength();
                    break;
                case 3:
                    MenuScreen2.footerText = readUtfShortLength();
                    break;
                case 4:
                    MenuScreen2.hintText = readUtfShortLength();
                    break;
                case 5:
                    MenuScreen2.titleColor = readInt();
                    break;
                case 6:
                    MenuScreen2.bodyColor = readCompactShort();
                    break;
                case 7:
                    MenuScreen2.gapSize = readCompactShort();
                    break;
                case 8:
                    MenuScreen2.iconSize = readCompactShort();
                    break;
                case 9:
                    MenuScreen2.buttonWidth = readByte();
                    break;
                case 10:
                    MenuScreen2.hintColor = readByte();
                    break;
                case 11:
                    MenuScreen2.buttonHeight = readByte();
            }
        } else if (kind == 2) {
            int id = readInt();
            int cooldown = readInt();

            HeroUnit hero;
            if ((hero = Actor.findActiveHero(GameScreen2.effectList, id)) != null) {
                hero.cooldown = cooldown;
            }

            if (GameScreen2.player.id == id) {
                GameScreen2.player.cooldown = cooldown;
            }
        }
    }

    private void readEffect() {
        PacketDecoder decoder = this;
        short x = readShort2();
        PacketDecoder decoder1 = this;
        short y = readShort2();
        byte kind = readByte();
        PacketDecoder decoder2 = this;
        short slotId = readShort2();

        String rawText;
        String text = Utils.expandCodes(rawText = readStringRange(0, readByte()), "$");
        int posX = 0;
        int posY = 0;
        if (x < PopBox.positions.length) {
            posX = PopBox.positions[x][0];
            posY = PopBox.positions[x][1];
        }

        PopBox.show(posX, posY, y, kind, slotId, text);
    }

    private void readMapUpdate() {
        byte kind = readByte();

        PacketDecoder decoder = this;
        short index = readShort2();
        PacketDecoder decoder1 = this;
        short pageNumber;
        if ((pageNumber = readShort2()) > 0) {
            pageNumber--;
        }

        byte count = readByte();
        GameScreen2.entryCount = 0;
        GameScreen2.entryIndex = index;
        if (GameScreen2.currentPage > pageNumber && count > 0) {
            GameScreen2.entryCount = count - 1;
        }

        GameScreen2.currentPage = pageNumber;
        ClanSettings.entryIds = new int[count];
        ClanSettings.entryValues = new int[count];
        ClanSettings.entryCounts = new int[count];
        ClanSettings.entryScores = new int[count];
        ClanSettings.entryNames = new String[count];
        ClanSettings.entryLevels = new short[count];
        ClanSettings.entryFlags = new byte[count];
        ClanSettings.entryStates = new byte[count];
        ClanSettings.entryRanks = new byte[count];
        ClanSettings.ownerNames = new String[count];
        ClanSettings.entryTimes = new long[count];
        ClanSettings.entryTypes = new byte[count];

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ClanSettings.entryIds[i] = readInt();
                short[] values = ClanSettings.entryLevels;
                PacketDecoder decoder2 = this;
                values[i] = readShort2();
                ClanSettings.entryNames[i] = readUtfShortLength();
                if (kind == 10) {
                    ClanSettings.ownerNames[i] = GameScreen2.player.name;
                } else {
                    ClanSettings.ownerNames[i] = readUtfShortLength();
                }

                ClanSettings.entryTypes[i] = readByte();
                ClanSettings.entryValues[i] = readInt();
                ClanSettings.entryScores[i] = readInt();
                ClanSettings.entryCounts[i] = readInt();
                ClanSettings.entryFlags[i] = readByte();
                ClanSettings.entryStates[i] = readByte();
                ClanSettings.entryRanks[i] = readByte();
                ClanSettings.entryTimes[i] = readLong();
            }
        }

        GameScreen2.replaceState(81);
        Settings2.open(kind);
        GameScreen2.redrawState = 3;
        GameScreen2.hidePopup();
    }

    private void readTileUpdate() {
        int count = readInt();
        for (int i = 0; i < count; i++) {
            PacketDecoder decoder = this;
            short x = readShort2();
            PacketDecoder decoder1 = this;
            short y = readShort2();
            byte flag = readByte();
            int value = readInt();
            if (flag == 0) {
                NameTable.coords.remove(Coord.toKey(x, y));
            } else {
                NameTable.coords.put(Coord.toKey(x, y), new Coord(x, y, flag, value));
            }
        }
    }

    private void readSound() {
        StatusReport.setMode(readInt(), readInt());
    }

    private void readFlagV() {
        byte kind;
        GameScreen2.active2 = (kind = readByte()) == 1;
    }

    private void readFlagU() {
        byte kind;
        GameScreen2.toggleEnabled = (kind = readByte()) == 1;
    }

    private void readFriendList() {
        if (QuestEntry.visibleMenu == null) {
            QuestEntry.visibleMenu = new Vector();
        }

        QuestEntry.visibleMenu.removeAllElements();
        byte count = readByte();
        for (int i = 0; i < count; i++) {
            MenuItem item;
            (item = new MenuItem()).name = readUtfShortLength();
            PacketDecoder decoder = this;
            item.selected = readShort2();
            PacketDecoder decoder1 = this;
            item.firstIndex = readShort2();
            PacketDecoder decoder2 = this;
            item.lastIndex = readShort2();
            item.count = 1;
            QuestEntry.visibleMenu.addElement(item);
        }
    }

    private void readUrl() {
        Settings.address = readUtf();
        System.out.println(new StringBuffer().append("url:").append(Settings.address).toString());
    }

    private void readItemColor() {
        int id;
        HeroUnit hero;
        if ((hero = Actor.findHero(id = readInt())) != null) {
            hero.rotors[0] = readByte();
            hero.rotors[1] = readByte();
            hero.rotors[2] = readByte();
        }
    }

    private void readBuff() {
        int id;
        HeroUnit hero;
        if ((hero = Actor.findHero(id = readInt())) == null) {
            return;
        }

        hero.showTip = true;
        long duration = readInt();
        if (hero.isLocked()) {
            return;
        }

        hero.state = 5;
        hero.startTimer(duration);
    }

    // --- Packet Sending ---

    private void flushPacket() {
        Utils.writeShort(buffer, 0, writePos);
        sendBytes(buffer, writePos);
    }

    private void sendBytes(byte[] data, int length) {
        int sizeField = SocketThread.readPacketLength(data);
        int typeField = SocketThread.readPacketType(data);
        StatusReport.baseTime += (long) sizeField;

        if (sizeField != length) {
            new StringBuffer().append("len!=size ").append(sizeField).append("/").append(typeField).toString();
            return;
        }

        if (length >= 4) {
            new StringBuffer().append("send:").append(typeField).append("/").append(sizeField).toString();
            connection.sendPacket(data, length);
        }
    }

    public final void sendTimeSync() {
        if (connection != null && GameScreen2.readEntries()) {
            PacketDecoder decoder = this;
            long now;
            GameScreen2.startTime = now = GameCanvas.now();
            decoder.writeHeader(8, (short) -1);
            decoder.writeInt((int) now);
            decoder.flushPacket();
        }
    }

    public final void sendLogin(int code, String text) {
        String tag = "240W";
        byte[] tagBytes;
        if ((tagBytes = Utils.toBytes("240W", "UTF-8")) == null) {
            return;
        }

        String copy = text;
        byte[] textBytes = Utils.toBytes(text, "UTF-8");

        writeHeader(16 + tagBytes.length + textBytes.length, (short) 513);
        writeInt(code);
        writeInt(textBytes.length);
        writeBytes(textBytes);
        writeInt(tagBytes.length);
        writeBytes(tagBytes);
        writeInt(GameScreen2.listOffset);
        writeInt(11400);
        flushPacket();
    }

    public final void sendRequest(int value) {
        writeHeader(8, (short) 514);
        writeInt(0);
        flushPacket();
    }

    public final void sendPing() {
        writeHeader(4, (short) 519);
        flushPacket();
    }

    public final void sendPair(int first, int second) {
        writeHeader(48, (short) 523);
        writeInt(first);
        writeInt(second);
        writeInt(0);
        flushPacket();
    }

    public final void sendSkill(int id, short value) {
        try {
            int opcode = 524;
            PacketDecoder decoder = this;
            writeHeader(0, (short) opcode);
            writeInt(id);
            writeShort(value);
            flushPacket();
        } catch (Exception e) {
        }
    }

    public final void sendSelect(int id) {
        int opcode = 600;
        PacketDecoder decoder = this;
        writeHeader(0, (short) opcode);
        writeInt(id);
        flushPacket();
    }

    public final void sendLeave() {
        writeHeader(4, (short) 525);
        flushPacket();
    }

    public final void sendPosition(short x, short y, short z) {
        writeHeader(12, (short) 527);
        writeShort((short) GameScreen2.playerId);
        writeShort(x);
        writeShort(y);
        writeShort(z);
        flushPacket();
    }

    private void sendClientInfo() {
        if (GameScreen2.isSearching) {
            writeByte((byte) 0);
        } else {
            writeByte((byte) 1);
            LoginScreen.serverLists[2] = 1;
            SaveStore.syncRecord(true, 5);
        }

        writeInt(Config.mode);
        writeUtf(GameScreen2.serverName);
    }

    public final void sendChat(String first, String second, String third) {
        if (first == null || second == null) {
            return;
        }

        String secondCopy = second;
        byte[] secondBytes = Utils.toBytes(second, "UTF-8");
        String firstCopy = first;
        byte[] firstBytes = Utils.toBytes(first, "UTF-8");

        int opcode = 256;
        PacketDecoder decoder = this;
        writeHeader(0, (short) opcode);
        sendClientInfo();
        writeInt(firstBytes.length);
        writeBytes(firstBytes);
        writeInt(secondBytes.length);
        writeBytes(secondBytes);
        writeInt(0);
        writeInt(7);
        flushPacket();
    }
}
