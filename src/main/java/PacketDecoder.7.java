import java.util.Vector;

public final class PacketDecoder {
    public static int counter = 0;
    private byte[] buffer;
    private short writePos = 0;
    private static int bitOffset = 0;
    public static Vector messageQueue = new Vector();
    private byte flags;
    public long startTime = GameScreen2.currentTime();
    private byte[] inBuffer = null;
    private boolean ready;

    private void handleQuestUpdate() {
        int counter = 0;
        int questFlags2;
        if (((questFlags2 = this.readByte()) & 2) == 2) {
            if ((questFlags2 & 1) != 1) {
                questFlags2 = this.readByte();
                QuestEntry.pending.removeAllElements();
                while (counter < questFlags2) {
                    Tile tile;
                    (tile = new Tile()).rowIndex = this.readShort2();
                    tile.colIndex = this.readInt();
                    tile.flags = this.readByte();
                    tile.label = this.readStringRange(0, this.readByte());
                    QuestEntry.pending.addElement(tile);
                    ++counter;
                }
                if (QuestEntry.pending.size() > 0) {
                    QuestEntry.sortPending();
                    GameScreen2.startListInput(QuestEntry.pending.size(), 10);
                }
                MenuScreen.setState(9);
                MenuScreen.listIndex = 0;
                return;
            }
            if ((questFlags2 & 1) == 1) {
                QuestEntry.sortHelper.kind = this.readShort2();
                QuestEntry.sortHelper.score = this.readInt();
                QuestEntry.sortHelper.level = this.readByte();
                int len4 = this.readByte();
                QuestEntry.sortHelper.name = this.readStringRange(0, len4);
                len4 = this.readByte();
                QuestEntry.sortHelper.nick = this.readStringRange(0, len4);
                len4 = this.readByte();
                QuestEntry.sortHelper.remark = this.readStringRange(0, len4);
                QuestEntry.sortHelper.strength = this.readShort2();
                QuestEntry.sortHelper.agility = this.readShort2();
                QuestEntry.sortHelper.intellect = this.readShort2();
                QuestEntry.sortHelper.gold = this.readInt();
                QuestEntry.sortHelper.exp = this.readInt();
                QuestEntry.sortHelper.rank = this.readInt();
                QuestEntry.sortHelper.attack = this.readInt();
                QuestEntry.sortHelper.defense = this.readInt();
                QuestEntry.sortHelper.speed = this.readInt();
                MenuScreen.setState(10);
            }
        }
    }

    private void handleMapChange() {
        GameScreen2.hidePopup();
        int arrayIdx = 0;
        LoadingScreen.skipIntro = true;
        GameScreen2.cornerCount = this.readInt();
        int len1;
        if ((len1 = this.readByte()) >= 40) {
            Utils.print(new StringBuffer().append("TooManySprInzone ").append(len1).toString());
            len1 = 39;
        }
        int[] zoneData = new int[40];
        while (arrayIdx < 40) {
            zoneData[arrayIdx] = -1;
            ++arrayIdx;
        }
        arrayIdx = 0;
        while (arrayIdx < len1) {
            zoneData[arrayIdx] = this.readShort2();
            ++arrayIdx;
        }
        GameScreen2.player.group = GameScreen2.playerId = this.readInt();
        GameScreen2.mapId = this.readInt();
        GameScreen2.loadStage = this.readInt();
        byte newCommandArg = this.readByte();
        int newRecordSize;
        if (GameScreen2.commandArg != newCommandArg) {
            LoadingScreen.skipIntro = false;
        }
        if (GameScreen2.recordSize != (newRecordSize = this.readCompactInt())) {
            LoadingScreen.skipIntro = false;
        }
        GameScreen2.flagSet = zoneData;
        GameScreen2.commandArg = newCommandArg;
        GameScreen2.recordSize = newRecordSize;
        GameScreen2.clearState2();
        GameScreen2.commandIndex = this.readInt();
        GameScreen2.player.speed2 = this.readByte();
        GameScreen2.pendingCommand = this.readUtfShortLength();
        QuestEntry.rewardQueue.removeAllElements();
        int len3 = this.readByte();
        int messageCounter3 = 0;
        while (messageCounter3 < len3) {
            int processedData = this.readCompactInt();
            byte idxVal = (byte) (processedData & 127);
            boolean boolVal = (processedData >> 7) == 0;
            int year = this.readInt();
            int level = this.readInt();
            int id = this.readInt();
            String title = this.readUtfShortLength();
            String content = this.readUtfShortLength();
            // the title may be given inside \u3010...\u3011 brackets of the content
            if (year == 0 && !content.equals("")) {
                int pos3 = content.indexOf("\u3010");
                int pos4 = content.indexOf("\u3011");
                if (pos3 >= 0 && pos4 >= 0 && pos4 > pos3) {
                    title = content.substring(pos3 + 1, pos4);
                }
            }
            GameScreen2.addMessage(idxVal, level, id, year, title, content, (byte) 0, boolVal);
            new QuestEntry();
            if (boolVal) {
                QuestEntry.addReward(year, title, level, id);
            }
            ++messageCounter3;
        }
        byte boolVal3;
        if ((boolVal3 = this.readByte()) == 1) {
            int year3 = this.readInt();
            int level3 = this.readInt();
            int id3 = this.readInt();
            String content3 = this.readUtfShortLength();
            GameScreen2.addMessage((byte) 0, level3, id3, year3, content3, "", (byte) 1, true);
            new QuestEntry();
            QuestEntry.addReward(year3, content3, level3, id3);
        }
        if (GameScreen2.mapId < 10000) {
            GameScreen2.resetState();
        } else if (GameScreen2.mapId > 10000 && GameScreen2.mapId < 20000) {
            GameScreen2.isSoundEnabled = true;
        }
        GameScreen2.enterScreen(11);
        new StringBuffer().append(GameScreen2.player.speed2).append("change map z=").append(GameScreen2.playerId).append(" M=").append(GameScreen2.mapId).append(" R=").append(GameScreen2.recordSize).toString();
    }

    private void handlePlayerPlacement() {
        byte nextByte;
        if ((nextByte = this.readByte()) == 1) {
            GameScreen2.clearSelection();
            short cursorX = this.readShort2();
            short cursorY = this.readShort2();
            short cursorZ = this.readShort2();
            byte eventCount = this.readByte();
            GameScreen2.setCursor(cursorX, cursorY, cursorZ);
            int eventIdx = 0;
            while (eventIdx < eventCount) {
                GameScreen2.pendingEvents.addElement(new Integer(this.readShort2()));
                ++eventIdx;
            }
            GameScreen2.hasSelection = true;
            GameScreen2.processSelection();
        } else if (nextByte == 0) {
            GameScreen2.clearSelection();
            GameScreen2.updateScreen();
            short colorId = this.readShort2();
            short currentScreen = this.readShort2();
            HeroUnit.notifyIdle();
            GameScreen2.setColor2(GameScreen2.playerId, colorId, currentScreen);
        }
        HeroUnit.pendingCmd = 1;
    }

    private void handleLineRefresh() {
        GameMenu.setMode(18);
        GameScreen2.mode = this.readByte();
        if (Labels.labelList.length < GameScreen2.mode) {
            new StringBuffer().append("CMD_CS_LINE_REFRESH ERROR CGame.s_MaxLines = ").append(GameScreen2.mode).toString();
            return;
        }
        GameScreen2.saveData = new byte[GameScreen2.mode];
        int nextByte = 0;
        while (nextByte < GameScreen2.mode) {
            GameScreen2.saveData[nextByte] = (byte) this.readInt();
            ++nextByte;
        }
        GameMenu.selectedOption = 0;
        GameMenu.setMode(19);
        GameMenu.requested = false;
        GameScreen2.hidePopup();
    }

    private void handleCharacterList() {
        GameScreen2.resetTileMap();
        byte unitCount = this.readByte();
        this.readInt();
        new StringBuffer().append(GameScreen2.getSecondaryString(1046)).append(unitCount).toString();
        int counter = 0;
        while (counter < 3) {
            GameMenu.units[counter].id = -1;
            GameMenu.units[counter].name = null;
            ++counter;
        }
        int skipIdx = -1;
        counter = 0;
        while (counter < unitCount) {
            byte connFlag = this.readByte();
            GameMenu.unitIds[counter] = counter;
            String unitName = this.readFixedName(0, 33);
            byte dir = this.readByte();
            this.skipByte(1);
            int unitId = this.readInt();
            int unitSpecies = this.readInt();
            int unitLevel = this.readInt();
            int unitClass = this.readInt();
            int unitStatus = this.readInt();
            HeroUnit player;
            (player = new HeroUnit()).hidden = true;
            player.init(unitName, unitId, (byte) unitSpecies, (byte) unitClass);
            player.level = (byte) unitLevel;
            player.stance = (byte) unitStatus;
            player.dir = dir;
            setupHero(player, true);
            player.label = this.readUtfShortLength();
            if (GameMenu.units[connFlag].name != null) {
                int counter1 = 0;
                while (counter1 < 3) {
                    if (GameMenu.units[counter1].name == null) {
                        player.facing = (byte) counter1;
                    }
                    ++counter1;
                }
            } else {
                player.facing = (byte) connFlag;
            }
            if (unitId == LoginScreen.serverLists[1]) {
                skipIdx = player.facing;
            }
            GameMenu.units[player.facing] = player;
            new StringBuffer().append(GameScreen2.getSecondaryString(1047)).append(player.name).toString();
            ++counter;
        }
        if (GameScreen2.inputLocked && skipIdx >= 0) {
            GameMenu.beginBattle(GameMenu.units[skipIdx], -1);
            GameScreen2.inputLocked = false;
            return;
        }
        if (GameScreen2.inputLocked) {
            GameScreen2.inputLocked = false;
        }
        if (GameScreen2.getCurrentScreen() == 22 || GameScreen2.getCurrentScreen() == 11) {
            GameScreen2.destroyAll();
            GameScreen2.startScreen();
        }
        GameScreen2.enterScreen(10);
        GameMenu.setMode(0);
        GameMenu.savedSelection = 0;
        GameMenu.waiting = true;
        GameScreen2.clearSelection();
        GameScreen2.hidePopup();
    }

    private void handleCharacterCreate() {
        this.flags = this.readByte();
        if (1 == this.flags) {
            byte unitSlot = this.readByte();
            String newUnitName = this.readFixedName(0, 33);
            byte spawnDir = this.readByte();
            this.skipByte(1);
            int newUnitId = this.readInt();
            int newUnitSpecies = this.readInt();
            int newUnitLevel = this.readInt();
            int newUnitClass = this.readInt();
            int newUnitStatus = this.readInt();
            HeroUnit player;
            (player = new HeroUnit()).hidden = true;
            player.init(newUnitName, newUnitId, (byte) newUnitSpecies, (byte) newUnitClass);
            setupHero(player, true);
            player.level = (byte) newUnitLevel;
            player.stance = (byte) newUnitStatus;
            player.dir = spawnDir;
            if (GameMenu.units[unitSlot].name != null) {
                int counter = 0;
                while (counter < 3) {
                    if (GameMenu.units[counter].name == null) {
                        player.facing = (byte) counter;
                    }
                    ++counter;
                }
            } else {
                player.facing = (byte) unitSlot;
            }
            GameMenu.units[player.facing] = player;
            GameMenu.beginBattle(player, -1);
        } else {
            GameMenu.setMode(5);
            GameMenu.createNewUnit();
            if (3 == this.flags) {
                GameScreen2.showToast(GameScreen2.getPrimaryString(40));
            } else if (9 == this.flags) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(907));
            }
            new StringBuffer().append("del or creat char fail").append(this.flags).toString();
            GameScreen2.hidePopup();
        }
    }

    private static void handleCharacterDeleteNotice() {
        GameScreen2.showToast(GameScreen2.getSecondaryString(1048));
    }

    private void handleLoginResult() {
        GameScreen2.listeners.removeAllElements();
        GameScreen2.observers.removeAllElements();
        int code;
        if ((code = this.readCompactInt()) == 2) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1053));
        } else if (code == 3) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1054));
        } else if (code == 6) {
            int waitValue = this.readInt();
            GameScreen2.showToast(new StringBuffer().append(GameScreen2.getSecondaryString(1055)).append(waitValue).toString());
        } else if (code == 7) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1056));
        } else if (code == 15) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(1057));
        } else if (code != 10) {
            if (code == 19) {
                this.readInt();
                this.readCompactInt();
                String message;
                if ((message = this.readUtfShortLength()).length() > 0) {
                    GameScreen2.showToast(message);
                } else {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(1058));
                }
            } else if (code == 16) {
                InputForm.show((byte) 3, GameScreen2.getSecondaryString(1059), GameScreen2.getSecondaryString(1059));
            } else if (code == 17) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1060));
            } else if (code == 18) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1061));
            } else if (code == 20) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1062));
            } else if (code == 1) {
                int oldLevelIndex = GameScreen2.activeMenuId = this.readInt();
                GameScreen2.listOffset = this.readCompactInt();
                int keyLength = this.readInt();
                GameScreen2.pendingText = this.readStringRange(0, keyLength);
                new StringBuffer().append("LoginServerId=").append(GameScreen2.listOffset).append(" LoginKey=").append(GameScreen2.pendingText).toString();
                int tilesetId;
                if ((tilesetId = this.readCompactInt()) == 0) {
                    GameScreen2.hidePopup();
                    GameScreen2.showToast(GameScreen2.getSecondaryString(1063));
                    return;
                }
                int counter = 0;
                while (counter < tilesetId) {
                    RecordEntry entry;
                    (entry = new RecordEntry()).level = this.readInt();
                    entry.name = this.readUtfShortLength();
                    entry.title = this.readUtfShortLength();
                    entry.count = this.readCompactShort();
                    entry.label = this.readUtfShortLength();
                    entry.score = this.readCompactShort();
                    entry.state = this.readByte();
                    byte flag;
                    entry.enabled = (flag = this.readByte()) == 1;
                    if (entry.level == GameMenu.serverId && flag == 0) {
                        RecordEntry newEntry;
                        (newEntry = new RecordEntry()).level = entry.level;
                        newEntry.name = new StringBuffer().append(GameScreen2.getSecondaryString(1064)).append(entry.name).toString();
                        newEntry.title = entry.title;
                        newEntry.count = entry.count;
                        newEntry.label = entry.label;
                        newEntry.score = entry.score;
                        newEntry.state = entry.state;
                        GameScreen2.listeners.insertElementAt(null, 0);
                        GameScreen2.listeners.insertElementAt(newEntry, 0);
                    }
                    if (flag == 0) {
                        GameScreen2.listeners.addElement(entry);
                    } else if (flag == 1) {
                        GameScreen2.observers.addElement(entry);
                    }
                    ++counter;
                }
                if (GameScreen2.activeConnection != null) {
                    GameScreen2.activeConnection.close();
                }
                GameScreen2.activeConnection = null;
                Actor.renderer = new AnimationPlayer(Actor.getIcon(21), Actor.getAux(21));
                Actor.renderer.loop = true;
                GameMenu.input = null;
                GameMenu.setMode(4);
                GameMenu.levelIndex = oldLevelIndex;
                GameMenu.requested = false;
                GameScreen2.pendingId = 0;
                if (GameScreen2.flagT) {
                    GameMenu.reset(false);
                    GameMenu.connectTo(GameMenu.pendingServer);
                    GameMenu.pendingServer = null;
                    GameScreen2.player = null;
                    GameScreen2.flagT = false;
                    return;
                }
                if (GameScreen2.inputLocked) {
                    GameMenu.listIndex = 0;
                    RecordEntry matchingEntry;
                    if ((matchingEntry = GameMenu.findEntry(GameMenu.serverId)) != null && !matchingEntry.isFinished() && !matchingEntry.enabled) {
                        GameMenu.reset(false);
                        GameMenu.connectTo(matchingEntry);
                        return;
                    }
                    GameScreen2.enterScreen(10);
                    GameMenu.setMode(13);
                } else if (!GameScreen2.inputLocked) {
                    GameMenu.listIndex = 0;
                    RecordEntry selectedEntry;
                    counter = 0;
                    while (counter < GameScreen2.listeners.size()) {
                        if ((selectedEntry = (RecordEntry) GameScreen2.listeners.elementAt(counter)) != null && selectedEntry.level == GameMenu.serverId) {
                            GameMenu.listIndex = counter;
                            break;
                        }
                        ++counter;
                    }
                    GameScreen2.enterScreen(10);
                    GameMenu.setMode(13);
                } else {
                    GameMenu.stopSession();
                }
            } else {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1065));
            }
        }
        GameScreen2.hidePopup();
        this.close();
    }

    private void handleGoodsRemove() {
        byte goodsLevel = this.readByte();
        int goodsId = this.readCompactShort();
        byte itemId = this.readByte();
        byte itemType = this.readByte();
        if (goodsLevel == 5) {
            GameScreen2.player.items[itemId] = null;
        }
        ItemGrid grid = ItemGrid.getGrid(goodsLevel, false, 0);
        Unit goods = GameScreen2.imageA.findGoodsById(goodsId);
        if (grid != null) {
            grid.decreaseGoods(itemId, itemType);
        }
        if (GameScreen2.isPopupShown()) {
            GameScreen2.hidePopup();
            GameScreen2.countU = 0;
        }
        if (grid == GameScreen2.imageA && goods != null) {
            if (goods.flags == 512 || goods.flags == 1024) {
                GameScreen2.applyPenalty(goodsLevel);
            }
            if (GameScreen2.imageA.countEmpty() > 3) {
                GameScreen2.removeActiveId(21);
            }
        }
        ItemGrid.updateShop();
    }

    private void handleGoodsAttribUpdate() {
        byte goodsLevel;
        ItemGrid grid = ItemGrid.getGrid(goodsLevel = this.readByte(), false, 0);
        short goodsId = this.readShort2();
        byte itemId = this.readByte();
        Unit slot;
        if ((slot = grid.getSlot(itemId)) == null) {
            new StringBuffer().append("updating the attrib of goods has error  definition id ").append(goodsId).append(GameScreen2.getSecondaryString(1083)).append(itemId).toString();
            return;
        }
        byte itemCount = this.readByte();
        int index = 0;
        while (index < itemCount) {
            byte newValue = this.readByte();
            bitOffset = 0;
            // the header byte packs an attribute group and an attribute index
            byte type = (byte) readBits((long) newValue, 2);
            byte valueByte = (byte) readBits((long) newValue, 6);
            int effectValue = this.readInt();
            if (valueByte < 15) {
                if (slot.levels == null) {
                    slot.levels = new int[5][];
                }
                if (slot.levels[type] == null) {
                    slot.levels[type] = new int[15];
                }
                slot.levels[type][valueByte] = effectValue;
            } else if (valueByte == 15) {
                new StringBuffer().append("update the item num to ").append(effectValue).append(" itemName : ").append(slot.name).append(" itemPos : ").append(slot.owner).toString();
                slot.health = (short) effectValue;
                if (grid == GameScreen2.imageA) {
                    EquipMenu.updatePopupSlot(goodsId);
                    QuestEntry.setAllProgress(slot.id, GameScreen2.imageA.countById(slot.id));
                }
                GameScreen2.applyBonus(goodsLevel);
            } else if (valueByte == 16) {
                slot.maxDurability = (short) effectValue;
            } else if (valueByte == 17) {
                slot.durability = (short) effectValue;
                if (goodsLevel == 1) {
                    GameScreen2.currentPlayer.checkLowDurability();
                }
            } else if (valueByte == 18) {
                slot.stars = (byte) effectValue;
                new StringBuffer().append(slot.name).append("strong =").append(slot.stars).toString();
            } else if (valueByte == 19) {
                slot.tier = (byte) effectValue;
                new StringBuffer().append(slot.name).append("bind =").append(slot.tier).toString();
            } else if (valueByte == 20) {
                slot.bonusCounter = effectValue;
                new StringBuffer().append(slot.name).append("free value of record").append(slot.bonusCounter).toString();
            }
            ++index;
        }
        ItemGrid.updateShop();
    }

    private void handleGoodsTransfer() {
        ItemGrid.updateShop();
        byte direction = this.readByte();
        byte result = this.readByte();
        if (direction == 0) {
            if (result == 1) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1084));
                return;
            }
            if (result == 2) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(1085));
                return;
            }
            if (result == 0) {
                this.readShort2();
                byte newUnit = this.readByte();
                byte skipID = this.readByte();
                short bHasItem2 = this.readShort2();
                byte destSlot = this.readByte();
                Unit swappedGoods = GameScreen2.currentPlayer.getSlot(skipID);
                Unit movedGoods = GameScreen2.imageA.getSlot(newUnit);
                GameScreen2.imageA.removeGoods((int) newUnit);
                if (bHasItem2 > 0) {
                    GameScreen2.currentPlayer.removeGoods((int) skipID);
                }
                movedGoods.owner = skipID;
                GameScreen2.currentPlayer.addGoods(movedGoods, skipID);
                if (bHasItem2 > 0 && swappedGoods != null) {
                    swappedGoods.owner = destSlot;
                    GameScreen2.imageA.addGoods(swappedGoods, swappedGoods.owner);
                }
            }
        } else if (direction == 1) {
            if (result == 3) {
                GameScreen2.showToast(GameScreen2.getSecondaryString(898));
            } else if (result == 0) {
                this.readShort2();
                byte unitLevel = this.readByte();
                byte storedPos = this.readByte();
                Unit returnedGoods = GameScreen2.currentPlayer.getSlot(unitLevel);
                GameScreen2.currentPlayer.removeGoods((int) unitLevel);
                returnedGoods.owner = storedPos;
                GameScreen2.imageA.addGoods(returnedGoods, storedPos);
            }
        }
        GameScreen2.countU = 0;
    }

    private void handleGoodsCount() {
        this.readByte();
        ItemGrid.priceLabel = this.readInt();
        ItemGrid.updateShop();
    }

    private void handleGoodsPrice() {
        if (ItemGrid.tabKind != 0 && ItemGrid.tabKind != 1 && ItemGrid.tabKind != 2) {
            ItemGrid.gold = this.readInt();
        }
    }

    private void handleGoodsExtendAttrib() {
        ItemGrid grid = ItemGrid.getGrid(this.readByte(), false, 0);
        short goodsId = this.readShort2();
        byte itemId = this.readByte();
        Unit slot;
        if ((slot = grid.getSlot(itemId)) == null) {
            new StringBuffer().append("updating goods extend attrib has error  definite id").append(goodsId).append(GameScreen2.getSecondaryString(1083)).append(itemId).toString();
            return;
        }
        byte rewardLen = this.readByte();
        slot.params = new int[rewardLen];
        int rewardIdx = 0;
        while (rewardIdx < rewardLen) {
            slot.params[rewardIdx] = this.readInt();
            ++rewardIdx;
        }
    }

    private void handleUnitState() {
        long unitId = this.readUnsignedInt();
        byte isAlive = this.readByte();
        boolean updated = false;
        int index = 0;
        while (index < Actor.armies.size()) {
            Actor unit;
            if ((unit = (ArmyActor) Actor.armies.elementAt(index)) == null || unitId != unit.id) {
                ++index;
                continue;
            }
            unit.active = isAlive == 1;
            updated = true;
            if (unit.active && HeroUnit.chosenTarget == unit) {
                HeroUnit.chosenTarget = null;
            }
            break;
        }
        if (!updated) {
            this.requestFullData((int) unitId);
        }
    }

    private void handleTeamInfo() {
        HeroUnit.resetPending();
        byte teamSize = this.readByte();
        HeroUnit.selectedId = this.readShort2();
        int leaderId;
        HeroUnit.counter = leaderId = this.readInt();
        int memberCounter = 0;
        while (memberCounter < teamSize) {
            int memberId = this.readInt();
            int teamRaw = this.readCompactInt();
            int memberClass = teamRaw & 127;
            int memberDir = teamRaw >> 7;
            int memberLevel = this.readCompactInt();
            int memberFlags = this.readCompactInt();
            int memberState = this.readCompactInt();
            int memberRank = this.readCompactInt();
            String memberName = this.readUtfShortLength();
            HeroUnit player;
            if ((player = Actor.findActiveHero(GameScreen2.actionQueue, memberId)) == null) {
                player = new HeroUnit();
                GameScreen2.actionQueue.addElement(player);
            }
            player.dir = (byte) memberDir;
            player.init(memberName, memberId, (byte) memberClass, (byte) memberLevel);
            player.getFlags(2);
            HeroUnit.getLevel(memberId);
            player.stats[4] = 100;
            player.stats[5] = 100;
            player.count = (byte) memberState;
            player.secondCount = (byte) memberRank;
            player.level = (byte) memberFlags;
            player.scale = 1;
            if (memberId == leaderId) {
                player.mode = 2;
                if (leaderId == GameScreen2.player.id) {
                    GameScreen2.player.mode = 2;
                }
            }
            ++memberCounter;
        }
        new StringBuffer().append("ting infornation of team : number of person").append(teamSize).toString();
        GameScreen2.hidePopup();
    }

    private void handleChatLine() {
        String chatMessage = this.readUtf();
        if (GameScreen2.isState(47)) {
            ItemGrid.showMessageDefault(chatMessage, 20);
        }
        GameScreen2.hidePopup();
    }

    private void handleChatLineWithFlag() {
        String chatMessage = this.readUtf();
        ItemGrid.channel = this.readByte();
        if (GameScreen2.isState(47)) {
            ItemGrid.showMessageDefault(chatMessage, 22);
        }
        GameScreen2.hidePopup();
    }
}
