import java.util.Vector;

// Handlers that read server messages and apply them to the game's screens, lists and entities.
public final class PacketDecoder {
    public static int state = 0;
    private byte[] outBuffer;
    private short outLength = 0;
    public static Vector queue = new Vector<>();
    public long createdAt = Game.now();
    private byte[] inBuffer = null;
    private int readPos = 0;
    private short opcode = 0;
    private int stringLength = 0;
    private byte mode;
    private static int sequence;
    private boolean connected;

    private void handleInterfaceUpdate() {
        int updType;
        if ((updType = readByte()) == 0) {
            int flagByte;
            // the high nibble clears the current item, the low nibble sets the panel flag
            if (((flagByte = readByte()) >> 4) == 1) {
                Game.currentItem = null;
            }
            TabPanel.flagged = (flagByte & 0xF) == 1;
            int screenParam = readCompactShort();
            int uiScreenType = readByte();
            TabPanel.headerId = readCompactShort();
            String title = readUtfShortLength();
            String buttonText = readUtfShortLength();
            TabPanel.tabs.removeAllElements();
            int menuCount;
            TabPanel.tabCount = (byte) (menuCount = readByte());
            TabPanel.tabNames = new String[menuCount];
            TabPanel.tabOrder = new int[menuCount];
            for (int i = 0; i < menuCount; i++) {
                String menuName = readUtfShortLength();
                TabPanel.tabNames[i] = menuName;
                TabPanel.tabs.addElement(null);
                TabPanel.tabOrder[i] = i;
            }
            TabPanel.screenType = (byte) uiScreenType;
            Game.openScreen(2, true);
            Game.screenParam = screenParam;
            Game.screenButtonText = buttonText;
            Game.screenTitle = title;
        } else {
            if (Game.isPopupShown()) Game.hidePopup();
            if (Game.isState(47) && 2 == Game.screenKind) {
                int tabIndex = readByte();
                TabPanel.caption = readUtfShortLength();
                TabPanel.captionValue = readInt();
                int uiScreenType = readByte();
                TabPanel existingTab;
                if (tabIndex >= 0 && tabIndex < TabPanel.tabs.size()
                        && (existingTab = (TabPanel) TabPanel.tabs.elementAt(tabIndex)) == null) {
                    TabPanel.currentTab = (byte) tabIndex;
                    int nodeCount = readByte();
                    TabPanel tabContainer = new TabPanel(0, nodeCount, 1);
                    tabContainer.setBounds(2, 14, 120, 90);
                    tabContainer.checked = uiScreenType == 1;
                    for (int j = 0; j < nodeCount; j++) {
                        ByteReader pData = new ByteReader(inBuffer, readPos);
                        ItemNode itemNode = ItemNode.read(pData);
                        readPos += pData.bytesRead();
                        itemNode.turns = readInt();
                        short health = readShort();
                        itemNode.title = readUtfShortLength();
                        if (health != -1) itemNode.health = health;
                        itemNode.slot = (byte) j;
                        tabContainer.putItem(itemNode, itemNode.slot);
                    }
                    if (tabIndex < TabPanel.tabs.size() && tabIndex >= 0) TabPanel.tabs.setElementAt(tabContainer, tabIndex);
                    Game.activePanel = tabContainer;
                    if (Game.shownPanel != null) (Game.shownPanel = Game.activePanel).open();
                }
            }
        }
    }
    
    private void handleTableUpdate() {
        int pageCount = readInt();
        int pageIndex = readInt();
        int entryCount = readByte();
        int entryId;
        String entryText;
        if (pageIndex == 0) {
            DataTable.clear();
        }
        if (DataTable.pages == null) {
            DataTable.pages = new TableEntry[Math.max(pageCount, 0)][];
        }
        boolean pageInRange = pageIndex >= 0 && pageIndex < DataTable.pages.length;
        if (pageInRange && DataTable.pages[pageIndex] == null) {
            DataTable.pages[pageIndex] = new TableEntry[Math.max(entryCount, 0)];
        }
        DataTable.pageCount = pageCount;
        for (int i = 0; i < entryCount; ++i) {
            entryId = readInt();
            entryText = readUtf();
            if (!pageInRange || i >= DataTable.pages[pageIndex].length) {
                continue;
            }
            DataTable.pages[pageIndex][i] = new TableEntry();
            DataTable.pages[pageIndex][i].id = entryId;
            DataTable.pages[pageIndex][i].text = entryText;
        }
        Game.hidePopup();
    }
    
    private void handleItemDefinitions() {
        HeroUnit tmpChampionStatusHero;
        HeroUnit.resetQueued();
        int groupId = DataTable.groupId;
        int heroCount = readByte();
        for (int index = 0; index < heroCount; ++index) {
            int tmpStatusHeroID = readInt();
            String tmpStatusHeroName = readUtfShortLength();
            byte raceId = readByte();
            int packed = readCompactInt();
            // low seven bits and the bits above them are stored separately
            int lowBits = packed & 127;
            int highBits = packed >> 7;
            byte levelValue = readByte();
            byte stateValue = readByte();
            int scoreValue = readInt();
            if ((tmpChampionStatusHero = Actor.findById(Game.effectList, tmpStatusHeroID)) == null) {
                tmpChampionStatusHero = new HeroUnit();
                Game.effectList.addElement(tmpChampionStatusHero);
            }
            tmpChampionStatusHero.init(tmpStatusHeroName, tmpStatusHeroID, (byte) lowBits, (byte) 0);
            tmpChampionStatusHero.tier = (byte) highBits;
            tmpChampionStatusHero.level = levelValue;
            tmpChampionStatusHero.state = stateValue;
            tmpChampionStatusHero.race = raceId;
            tmpChampionStatusHero.score = scoreValue;
            if (tmpChampionStatusHero.id == Game.player.id) {
                Game.player.race = raceId;
            }
            HeroUnit.assignGroup(tmpStatusHeroID, groupId, raceId);
        }
        if ((tmpChampionStatusHero = Actor.findById(Game.effectList, DataTable.leaderId)) != null) {
            DataTable.leaderName = tmpChampionStatusHero.name;
        }
    }
    
    private void handleLevelUpdate() {
        int count = readByte();
        for (int i = 0; i < count; i++) {
            int petId = readCompactShort();
            int level = readCompactInt();
            Pet pet = Pet.find(petId);
            if (pet != null) {
                pet.level = level;
            }
        }
    }
    
    public final void sendPlayerSettings(int server_time) {
        writeHeader(0, (short) 3005);
        writeInt(Game.configId);
        writeShort((short) Game.configVersion);
        writeInt(Game.configStep);
        writeInt(server_time);
        flushPacket();
    }
    
    private void handleServerConfig() {
        Game.configId = readInt();
        Game.configName = readUtfShortLength();
        Game.configDesc = readUtfShortLength();
        Game.configVersion = readShort();
        Game.configLimit = readShort();
        Game.configType = readByte();
        Game.configNote = readUtfShortLength();
        Game.configMin = readShort();
        Game.configMax = readShort();
        Game.configStep = readShort();
        int itemCount;
        Game.configItemIds = new int[itemCount = readByte()];
        Game.configItemLabels = new String[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            int itemId = this.readInt();
            Game.configItemIds[i] = itemId;
            // ids from 430 on carry their label inline, lower ids use the resource table
            if (itemId >= 430) {
                Game.configItemLabels[i] = (i + 1) + "." + this.readUtfShortLength();
            } else {
                Game.configItemLabels[i] = (i + 1) + "." + Game.resource(0, itemId);
            }
        }
        Game.configLoaded = true;
    }
    
    private void handleWarningMessage() {
        int warningType = readByte();
        String warningMessage = readStringRange(0, readInt());
        if (warningType == 1)
            Game.pushMessage(new StringBuffer().append(warningMessage).append(Game.resource(0, 88)).toString(), true);
        else if (warningType == 2)
            Game.pushMessage(new StringBuffer().append(Game.text(1008)).append(warningMessage).toString(), true);
        else if (warningType == 5)
            Game.pushMessage(new StringBuffer().append(warningMessage).append(Game.text(1009)).toString(), true);
        else if (warningType == 6) Game.pushMessage(Game.text(1010), true);
    }
    
    private void handleActionPrompt() {
        int promptId = readInt();

        stringLength = readInt();
        String promptMessage = readStringRange(0, stringLength);
        Game.pendingPromptId = promptId;

        if (Game.player.isBusy()) {
            Game.client.sendByteValue(promptId, (byte) 3);
        } else if (Options.values[8] == 0) {
            Game.client.sendByteValue(promptId, (byte) 1);
        } else if (Options.values[8] == 1) {
            Game.showMessage(Game.text(1011));
            Game.client.sendByteValue(promptId, (byte) 0);
        } else if (Options.values[8] == 2) {
            if (Game.isLevelActive()) {
                showPrompt(promptId);
            } else {
                Game.startLevelTimed(2, Game.caption(162), new StringBuffer().append("^b").append(promptMessage).append("^b")
                        .append(Game.caption(152)).toString(), 2, 30000L);
            }
        }
    }
    
    private void handleRemoveEntry() {
        int entryId = readInt();
        if (entryId == Game.player.id) {
            HeroUnit.resetSelf();
            Game.pushMessage(new StringBuffer().append(Game.text(1013)).append(Game.resource(0, 156)).toString(), true);
            return;
        }
        for (int i = 0; i < Game.actionQueue.size(); i++) {
            HeroUnit entry = (HeroUnit) Game.actionQueue.elementAt(i);
            if (entry != null && entry.id == entryId) {
                HeroUnit.updateStatus(entryId, 2);
                Game.actionQueue.removeElementAt(i);
                Game.pushMessage(new StringBuffer().append(entry.name).append(Game.resource(0, 156)).toString(), true);
            }
        }
    }
    
    private void handleEntryAssign() {
        int entryId = readInt();
        HeroUnit.counter = entryId;
        new StringBuffer().append(Game.text(1014)).append(entryId).toString();
        HeroUnit defEntry = Actor.findHero(entryId);
        if (defEntry != null) defEntry.relation = 2;
        HeroUnit actEntry = Actor.findById(Game.actionQueue, entryId);
        if (actEntry != null) {
            actEntry.relation = 2;
            new StringBuffer().append(Game.text(1015)).append(actEntry.name).toString();
        }
    }
    
    private void handleBatchToggle() {
        int count = readByte();
        for (int i = 0; i < count; i++) {
            setBatchMode(false);
        }
    }
    
    private void handlePropertyUpdate() {
        HeroUnit champ = Game.player;
        ItemNode.statusText = "";
        int changedCount = 0;
        int propCount = readCompactInt();
        for (int i = 0; i < propCount; i++) {
            int propId = readCompactInt();
            int newVal = readInt();
            if (propId < 0 || propId >= champ.stats.length || propId >= Labels.statLabels.length) {
                continue;
            }
            int delta = newVal - champ.stats[propId];
            if (delta != 0) {
                changedCount++;
                int arrow = delta > 0 ? 0x2191 : 0x2193;
                String statName = null;
                String valStr = "";
                // these properties are stored in hundredths and shown as percentages
                if (propId == 7 || propId == 9 || propId == 10 || propId == 11 || propId == 14) {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(Game.text(1030)).toString();
                    valStr = new StringBuffer().append(valStr).append(Math.abs(delta) / 100).append(".")
                            .append(Math.abs(delta) % 100)
                            .append("%")
                            .toString();
                } else if (propId == 13) {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(Game.text(1029)).toString();
                    valStr = new StringBuffer().append(valStr).append(Math.abs(delta) / 100).append(".")
                            .append(Math.abs(delta) % 100)
                            .append("%")
                            .toString();
                } else {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(":").toString();
                    valStr = new StringBuffer().append("").append(Math.abs(delta)).toString();
                }
                if (delta > 0) ItemNode.appendLine(new StringBuffer().append("^g").append(statName).append((char) arrow).append(valStr).append("^g").toString());
                else ItemNode.appendLine(new StringBuffer().append("^r").append(statName).append((char) arrow).append(valStr).append("^r").toString());
            }
            champ.stats[propId] = newVal;
        }
        TabPanel.refresh();
        if (changedCount > 0 && Game.isState(47)) TabPanel.update(true, null, null, true);
        new StringBuffer().append("CMD_SC_PROPERTIES_UPDATE propertyCount=").append(propCount).toString();
    }
    
    private void handleNpcStates() {
        int npcCount;
        int[] entityIds = new int[npcCount = readByte()];
        int[] menuActions = new int[npcCount];
        for (int i = 0; i < npcCount; i++) {
            entityIds[i] = readInt();
            menuActions[i] = readByte();
            BattleCanvas obj;
            if ((obj = Actor.findNpc(entityIds[i])) != null) {
                if (obj.menuAction != 0 && menuActions[i] == 0) {
                    Game.refreshNpcs = true;
                    Game.refreshQuests = true;
                    if (Game.currentQuestId != 0) {
                        Game.refreshMarkers = true;
                    }
                }
                obj.menuAction = (byte) menuActions[i];
                new StringBuffer().append("Npc ").append(obj.name).append(" state=").append(obj.menuAction).toString();
            }
        }
        for (int j = 0; j < Actor.npcs.size(); j++) {
            BattleCanvas objState;
            if ((objState = (BattleCanvas) Actor.npcs.elementAt(j)) != null) {
                boolean exists = false;
                for (int k = 0; k < entityIds.length; k++) {
                    if (objState.id == entityIds[k]) {
                        exists = true;
                        break;
                    }
                }
                // npcs missing from the message get state 5
                if (!exists) objState.menuAction = 5;
                int questCount = QuestEntry.all.size();
                for (int l = 0; l < questCount; l++) {
                    QuestEntry qr;
                    if ((qr = (QuestEntry) QuestEntry.all.elementAt(l)) != null && qr.rank == objState.typeId && qr.rewards.size() > 0) {
                        RewardItem rewardItem;
                        if ((rewardItem = (RewardItem) qr.rewards.elementAt(0)) != null) {
                            rewardItem.mapId = objState.mapId;
                            rewardItem.x = objState.posX;
                            rewardItem.y = objState.posY;
                        }
                    }
                }
            }
        }
    }
    
    private void handleSceneChange() {
        Game.refreshQuests = true;
        Game.refreshMarkers = true;
        ByteReader reader = new ByteReader(inBuffer, readPos);
        QuestEntry qrd = new QuestEntry();
        qrd.readFrom(reader);
        qrd.refreshCounters(opcode == 615);
        QuestEntry.all.addElement(qrd);
        if (opcode == 615) {
            Game.questText = qrd.description;
            Game.pushState(68);
            if (HeroUnit.chosenTarget != null && HeroUnit.chosenTarget.isAlive()) {
                BattleCanvas canvasMob;
                if ((canvasMob = (BattleCanvas) HeroUnit.chosenTarget) != null) {
                    if (Game.enabledCount > 1) {
                        Game.rewardChoice = qrd.rewards.size();
                        Game.rewardSelectable = true;
                        if (qrd.rewards.size() > 1) Game.rewardChoice--;
                    } else {
                        Game.rewardChoice = 0;
                        Game.rewardSelectable = false;
                    }
                }
            } else {
                Game.rewardChoice = 0;
                Game.rewardSelectable = false;
            }
        }
        if (qrd.isRepeatable()) {
            Game.clearTutorial();
            if ((Game.currentQuestId = qrd.id) == -1) {
                Game.inputReset = true;
                for (int m = 0; m < 4; m++) {
                    Game.keyStates[m] = false;
                }
                Game.keyTimer = 0;
                Game.keyRepeat = false;
                Game.resetInput();
            }
        }
    }
    
    private void handleMenuData() {
        QuestEntry qrMainNs;
        int selectionType;
        qrMainNs = MenuScreen.placeholder;
        qrMainNs.state = (byte) (selectionType = readByte());
        if (selectionType == 0 || selectionType == 1 || selectionType == 4) {
            if (selectionType == 1) {
                MenuScreen.sortMode = (byte) readByte();
                if (MenuScreen.sortMode == 0) MenuScreen.pendingId = readInt();
            } else {
                MenuScreen.sortMode = 1;
                MenuScreen.pendingId = -1;
            }
            qrMainNs.region = (byte) readCompactInt();
            qrMainNs.id = readCompactShort();
            int descLen = readCompactShort();
            if (qrMainNs.region < 5 && qrMainNs.region >= 0) {
                String description = TextUtil.replaceAll(readStringRange(0, descLen), Game.text(783), Labels.regionNames[qrMainNs.region]);
                qrMainNs.description = TextUtil.expandCodes(description, "$");
            } else {
                qrMainNs.description = TextUtil.expandCodes(readStringRange(0, descLen), "$");
            }
            qrMainNs.rewardGold = readCompactShort();
            qrMainNs.rewardItems = readCompactShort();
            qrMainNs.minLevel = readInt();
            qrMainNs.stamina = readInt();
            qrMainNs.strength = readInt();
            qrMainNs.agility = readInt();
            qrMainNs.intelligence = readInt();
            qrMainNs.wisdom = readInt();
            int lineCount = readByte();
            qrMainNs.summaryLines.removeAllElements();
            for (int j = 0; j < lineCount; j++) {
                int refType = readByte();
                int refId = readCompactShort();
                String referenceText = new StringBuffer().append("@").append(refType).append("@").append(refId).toString();
                int itemNameLen = readByte();
                String itemName = readStringRange(0, itemNameLen);
                int quantity = readShort();
                String line = new StringBuffer().append(itemName).append(" x ").append(quantity).append(referenceText)
                        .toString();
                qrMainNs.summaryLines.addElement(line);
            }
        } else if (selectionType == 2 || selectionType == 3) {
            qrMainNs.region = (byte) readCompactInt();
            qrMainNs.id = readCompactShort();
            int nameLen = readCompactShort();
            if (qrMainNs.region < Labels.regionNames.length && qrMainNs.region >= 0) {
                qrMainNs.description = TextUtil.replaceAll(readStringRange(0, nameLen), Game.text(783), Labels.regionNames[qrMainNs.region]);
            } else {
                qrMainNs.description = readStringRange(0, nameLen);
            }
        }
        Game.hidePopup();
        Game.pushState(57);
        MenuScreen.setState(12);
        MenuRenderer.resetScroll();
    }
    
    private void handleMenuOptions() {
        if (Game.isPopupShown()) Game.hidePopup();
        Game.resetState();
        if (!Game.isState(7) || Game.currentQuestId == 1) {
            if (Game.currentItem != null) Game.infoTitle = Game.currentItem.name;
            Game.titleText = Game.text(1033);
            Game.replaceState(1);
        }
        int menuLayoutStyle = readByte();
        String pmsMenuName = Game.text(1034);
        if (menuLayoutStyle == 20) {
            pmsMenuName = readUtfShortLength();
        }
        int titleLength = readCompactShort();
        String pmsMenuBarTitle = readStringRange(0, titleLength);
        Game.defaultText = TextUtil.expandCodes(pmsMenuBarTitle, "$");
        Game.enabledCount = 0;
        Vector itemBuffers = new Vector();
        int entryCount = readByte();
        for (int itemIndex = 0; itemIndex < entryCount; ++itemIndex) {
            MenuEntry tmpItemData = new MenuEntry();
            tmpItemData.id = readShort();
            int itemPropertiesFlags = readByte();
            // type byte shifted up, plus the inverted second byte
            tmpItemData.flags = (itemPropertiesFlags << 8) + (255 - readByte());
            byte itemNameLength;
            if ((itemNameLength = readByte()) >= 0) {
                tmpItemData.label = readStringRange(0, itemNameLength);
            }
            itemBuffers.addElement(tmpItemData);
            if (itemPropertiesFlags == 1) ++Game.enabledCount;
        }
        Game.callbackId = this.readInt();
        int itemCount;
        String[] pmsItemText = new String[itemCount = this.readByte()];
        String[] pmsItemTitles = new String[itemCount];
        int[] pmsItemIDs = new int[itemCount];
        for (int index = 0; index < itemCount; ++index) {
            byte itemNameLength;
            if ((itemNameLength = this.readByte()) >= 0) {
                pmsItemText[index] = this.readStringRange(0, itemNameLength);
            }
            pmsItemTitles[index] = this.readUtfUnchecked();
            pmsItemIDs[index] = this.readShort();
        }
        int pmsMenuSlots = itemCount + entryCount;
        if (menuLayoutStyle == 0) {
            Game.setMenuSize(pmsMenuSlots + 1);
        } else {
            if (menuLayoutStyle == 1) {
                Game.setMenuSize(pmsMenuSlots + 3);
                Game.setText(Game.resource(0, 251), 3013, 0, pmsMenuSlots);
                Game.setText(Game.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
            } else if (menuLayoutStyle == 2) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.resource(0, 254), 3001, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 3) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.resource(0, 253), 3002, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 4) {
                Game.setMenuSize(pmsMenuSlots + 4);
                Game.setText(Game.resource(0, 251), 3013, 0, pmsMenuSlots);
                Game.setText(Game.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
                Game.setText(Game.resource(0, 253), 3002, 0, pmsMenuSlots + 2);
            } else if (menuLayoutStyle == 6) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1035), 3005, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 5) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.resource(0, 250), 3004, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 8) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1036), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 9) {
                Game.setMenuSize(pmsMenuSlots + 4);
                Game.setText(Game.resource(0, 251), 3013, 0, pmsMenuSlots);
                Game.setText(Game.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
                Game.setText(Game.text(1037), 3010, 0, pmsMenuSlots + 2);
            } else if (menuLayoutStyle == 10) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1038), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 13) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1039), 3011, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 14) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1040), 3012, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 15) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1041), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 17) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(Game.text(1042), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 20) {
                Game.setMenuSize(pmsMenuSlots + 2);
                Game.setText(pmsMenuName, 3000, 0, pmsMenuSlots);
            } else {
                Game.setMenuSize(pmsMenuSlots + 1);
            }
        }
        if (itemBuffers.size() > 1) {
            TextUtil.quickSort(itemBuffers, 0, itemBuffers.size()-1, 6);
        }
        for (int index = 0; index < itemBuffers.size(); ++index) {
            MenuEntry tmpItemData;
            if ((tmpItemData = (MenuEntry) itemBuffers.elementAt(index)) != null) {
                byte flagHigh = (byte) (tmpItemData.flags >> 8);
                int flagLow = 255 - (byte) tmpItemData.flags;
                Game.setLabel(tmpItemData.label, tmpItemData.id, flagHigh, (byte) flagLow, index);
            }
        }
        for (int index = 0; index < itemCount; ++index) {
            Game.setTextWithFlags(pmsItemText[index], pmsItemTitles[index], 3009, pmsItemIDs[index], index + entryCount);
        }
        Game.showText(Game.menuTitle(0), Game.menuItems);
    }
    
}
