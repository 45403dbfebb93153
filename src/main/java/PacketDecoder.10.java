import java.util.Vector;

public final class PacketDecoder {
    public static int counter = 0;
    private byte[] buffer;
    private short writePos = 0;
    public static Vector messageQueue = new Vector();
    public long startTime = Game.currentTime();
    private byte[] inBuffer = null;
    private int readPos = 0;
    private static int counter2;
    private boolean ready;

    public final void writeUseItem(byte typeId, int itemId) {
        writeHeader(9, (short) 969);
        if (Game.currentItem != null) {
            writeInt(Game.currentItem.id);
        } else {
            writeInt(0);
        }
        writeByte(typeId);
        writeInt(itemId);
        flushPacket();
    }

    public final void writeCharacterUpdate(byte category, String name, byte variant, byte type, int slot, byte reserved, byte lvl, byte hpStage, byte manaStage, byte dmgStage, int mode) {
        if (mode == 116) {
            type = 1;
        } else if (mode == 117) {
            type = 2;
        } else if (mode == 118) {
            type = 3;
        }
        ClanSettings.kind = type;
        slot++;
        writeHeader(name.length() + 1 + 1 + 1 + 2 + 1 + 4, (short) 2900);
        writeByte((byte) 8);
        writeByte(category);
        writeUtf(name);
        writeByte(variant);
        writeByte(type);
        writeShort((short) slot);
        writeByte((byte) 5);
        writeByte(lvl);
        writeByte(hpStage);
        writeByte(manaStage);
        writeByte(dmgStage);
        flushPacket();
    }

    public final void writeTradeOffer(byte kind, int slot, int firstValue, int secondValue, int option) {
        writeHeader(2 + 4 + 4 + 2 + 2, (short) 2901);
        writeByte(kind);
        writeByte((byte) slot);
        writeByte((byte) option);
        writeInt(firstValue);
        writeInt(secondValue);
        flushPacket();
    }

    public final void writeMoveUnit(int unitId, int targetId, int direction) {
        writeHeader(0, (short) 2906);
        writeInt(unitId);
        writeByte((byte) direction);
        writeInt(targetId);
        flushPacket();
    }

    public final void writeAttackTarget(int attacker, int target, int axis) {
        writeHeader(4, (short) 2905);
        writeInt(attacker);
        writeByte((byte) axis);
        writeInt(target);
        flushPacket();
    }

    public final void writeSelectSlot(int slot) {
        writeHeader(4, (short) 2902);
        writeInt(slot);
        flushPacket();
    }

    public final void writeLeaveGuild(int guildId) {
        writeHeader(4, (short) 2909);
        writeInt(guildId);
        flushPacket();
    }

    public final void writeBuyItem(int itemTypeId, byte quantity) {
        writeHeader(0, (short) 2907);
        writeByte((byte) 10);
        writeShort((short) (itemTypeId + 1));
        writeByte((byte) 5);
        flushPacket();
    }

    public final void writeSellItem(int itemTypeId, byte quantity) {
        writeHeader(0, (short) 2908);
        writeByte((byte) 11);
        writeShort((short) (itemTypeId + 1));
        writeByte((byte) 5);
        flushPacket();
    }

    public final void writeUseSkill(int targetType, int targetId, int extra) {
        writeHeader(16, (short) 1008);
        writeInt(targetType);
        writeInt(targetId);
        writeInt(extra);
        writeInt(1);
        flushPacket();
    }

    public final void writeGrid(int[][] grid) {
        writeHeader(2 + 2 + grid.length * grid[0].length * 4, (short) 1223);
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                writeInt(grid[i][j]);
            }
        }
        flushPacket();
    }

    public final void writeDropItem(int itemId, int quantity) {
        writeHeader(2 + 2 + 4 + 4, (short) 1266);
        writeInt(itemId);
        writeInt(quantity);
        flushPacket();
    }

    public final void writeGiveGold(int amount, int targetId) {
        writeHeader(2 + 2 + 4 + 4, (short) 1270);
        writeInt(amount);
        writeInt(0);
        flushPacket();
    }

    public final void writeEquipItem(int itemId) {
        writeHeader(2 + 2 + 4, (short) 1271);
        writeInt(itemId);
        flushPacket();
    }

    public final void writeHeartbeat() {
        writeHeader(0, (short) 1265);
        flushPacket();
    }

    public final void writeLeaveRoom(int channelId) {
        MenuPanel.currentRoom = null;
        writeHeader(0, (short) 2201);
        writeInt(channelId);
        writeByte((byte) 0);
        flushPacket();
        Game.detectEmulator();
    }

    public final void writeSetMode(int value) {
        writeHeader(10, (short) 2510);
        writeInt(value);
        writeShort((short) Game.modeIndex);
        flushPacket();
    }

    public final void writeSetSpeed(short value) {
        writeHeader(10, (short) 2511);
        writeInt(Game.selectedId);
        writeShort(value);
        flushPacket();
    }

    public final void writeIdList(int targetId, int[] ids) {
        writeHeader(0, (short) 2201);
        writeInt(targetId);
        writeByte((byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            writeInt(ids[i]);
        }
        flushPacket();
    }

    public final void writeQueryPrice(int itemId) {
        writeIdList(Game.queryTargetId, new int[]{Game.queryKey, itemId});
    }

    public final void writeSetActive(int value) {
        writeSetStatus(value, true, (byte) 1);
    }

    public final void writeSetStatus(int value, boolean active, byte extra) {
        if (active) {
            writeHeader(0, (short) 1073);
        } else {
            writeHeader(0, (short) 1070);
        }
        writeByte((byte) value);
        Game.connection.writeByte(extra);
        flushPacket();
    }

    public final void writeMoveItem(int fromSlot, int toSlot, int count) {
        writeHeader(0, (short) 1074);
        writeByte((byte) count);
        writeInt(fromSlot);
        writeByte((byte) toSlot);
        flushPacket();
    }

    public final void writeRequestRefresh() {
        writeHeader(0, (short) 1076);
        writeInt(0);
        flushPacket();
    }

    public final void writeOpenMenu(byte menuId, int itemId) {
        writeHeader(0, (short) 1077);
        writeByte(menuId);
        writeInt(itemId);
        flushPacket();
    }

    public final void writeStartCraft(int x, int y, int dir, int speed, byte focus, int duration) {
        writeHeader(0, (short) 1078);
        writeShort((short) x);
        writeByte((byte) y);
        writeByte((byte) speed);
        writeByte((byte) dir);
        writeByte(focus);
        writeInt(duration);
        flushPacket();
    }

    public final void writeSpawnRequest(int mapId, int slot, int quality, byte type, int count) {
        writeHeader(0, (short) 1079);
        writeByte((byte) mapId);
        writeByte((byte) quality);
        writeByte((byte) slot);
        writeByte(type);
        writeInt(count);
        flushPacket();
    }

    public final void writeRaiseStat(int itemId, byte type, int slot) {
        writeHeader(0, (short) 1075);
        writeByte((byte) slot);
        writeInt(itemId);
        writeByte(type);
        flushPacket();
    }

    public final void writeSelectTab(byte tab) {
        writeHeader(0, (short) 3010);
        writeByte(tab);
        flushPacket();
    }

    public final void writeMoveCharacter(int characterId, int itemId, byte type, short amount) {
        writeMoveEntityTo(characterId, itemId, type, amount, true, false, 0, 0, 0);
    }

    public final void writeClearPending(int characterId) {
        if (MenuPanel.moveRequested) {
            MenuPanel.moveRequested = false;
            writeMoveEntityTo(characterId, 0, (byte) 0, (short) 0, false, false, 0, 0, 0);
        }
    }

    public final void writeMoveEntityTo(int characterId, int itemId, byte type, short amount, boolean reliable, boolean hasData, int val1, int val2, int val3) {
        writeHeader(0, (short) 1080);
        writeByte((byte) characterId);
        writeInt(itemId);
        writeByte(type);
        writeByte((byte) amount);
        writeByte((byte) (reliable ? 1 : 0));
        if (!reliable) {
            writeByte((byte) (hasData ? 1 : 0));
            if (hasData) {
                writeByte((byte) val3);
                writeByte((byte) val1);
                writeByte((byte) val2);
            }
        }
        flushPacket();
    }

    public final void writeSyncTime() {
        writeHeader(0, (short) 2287);
        flushPacket();
    }

    public final void writeRespawn() {
        writeHeader(0, (short) 1087);
        flushPacket();
    }

    public final void writeSetWaypoint(int x, int y) {
        writeHeader(0, (short) 1088);
        writeByte((byte) x);
        writeByte((byte) y);
        flushPacket();
    }

    public final void writeConfirm() {
        writeHeader(0, (short) 2350);
        flushPacket();
    }

    public final void writeSyncTarget() {
        writeHeader(0, (short) 2351);
        if (Game.currentItem != null) {
            writeInt(Game.currentItem.id);
        } else {
            writeInt(0);
        }
        flushPacket();
    }

    public final void writeSelectTarget(Entity target) {
        int targetId = target == null ? 0 : target.id;
        // Only reports a target that differs from the last one sent
        if (counter2 != targetId) {
            counter2 = targetId;
            if (target == null || target.isPlayer() || target.isMonster() || target.isNpc()) {
                writeHeader(8, (short) 2115);
                writeInt(targetId);
                flushPacket();
            }
        }
    }

    public final void writeSetSlot(int slot) {
        writeHeader(8, (short) 1280);
        writeInt(slot);
        flushPacket();
    }

    public final void writeSetGroup(int groupId) {
        writeHeader(8, (short) 1282);
        writeInt(groupId);
        flushPacket();
    }

    public final void writeSetLevel(int level) {
        writeHeader(0, (short) 1285);
        writeInt(level);
        flushPacket();
    }

    public final void writePing() {
        writeHeader(4, (short) 1286);
        flushPacket();
    }

    public final void writeAck() {
        writeHeader(4, (short) 1287);
        flushPacket();
    }

    public final void writeCancel() {
        writeHeader(4, (short) 1295);
        flushPacket();
    }

    public final void writeSetRegion(int regionId, int characterId, int channelId, int mapId, int x) {
        writeHeader(0, (short) 2504);
        writeInt(regionId);
        writeInt(characterId);
        writeInt(channelId);
        writeInt(mapId);
        writeInt(x);
        flushPacket();
    }

    public final void writeInteract(int action, int value) {
        if (action != 5) {
            writeHeader(0, (short) 2505);
            writeInt(action);
            writeInt(value);
            flushPacket();
            return;
        }
        writeHeader(0, (short) 2505);
        writeInt(action);
        writeInt(value);
        writeShort(RoomInfo.currentId);
        flushPacket();
    }

    public final void writeSetMap(int mapId) {
        writeHeader(0, (short) 2709);
        writeShort((short) mapId);
        flushPacket();
    }

    public final void writeStopAction() {
        writeHeader(0, (short) 2708);
        flushPacket();
    }

    public final void writeSelectSkill(int skillId) {
        writeHeader(0, (short) 1230);
        writeInt(skillId);
        flushPacket();
    }

    public final void writeSetChannel(int channelId, short value) {
        writeHeader(10, (short) 1422);
        writeInt(channelId);
        writeShort((short) -1);
        flushPacket();
    }

    public final void writeSetTrade(short slot, int itemId, byte count) {
        writeHeader(11, (short) 1426);
        writeShort(slot);
        writeInt(itemId);
        writeByte(count);
        flushPacket();
    }

    public final void writeSetBank(short slot, int itemId, byte count) {
        writeHeader(11, (short) 1428);
        writeShort(slot);
        writeInt(itemId);
        writeByte(count);
        flushPacket();
    }

    public final void writeNamedText(int slot, String str) {
        byte[] bytes = TextUtil.toBytes(str, "UTF-8");
        int len = bytes.length;
        writeHeader(2 + 2 + 4 + 4 + len, (short) 1442);
        writeInt(slot);
        writeInt(len);
        writeBytes(bytes);
        flushPacket();
    }

    public final void writeAddBuff(byte buffId, int targetId, byte level) {
        writeHeader(0, (short) 1452);
        writeByte(buffId);
        writeInt(targetId);
        writeByte(level);
        flushPacket();
    }

    public final void writeRemoveBuff(int characterId, byte buffId, short count, int limit, byte level) {
        writeHeader(0, (short) 1454);
        writeInt(characterId);
        writeByte(buffId);
        writeShort(count);
        writeInt(limit);
        writeByte(level);
        flushPacket();
    }

    private void applyInventoryUpdate() {
        byte isInventory = readByte();
        if (isInventory == 1) {
            byte count = readByte();
            RoomInfo.list.removeAllElements();
            RoomInfo.ownIndex = -1;
            for (int i = 0; i < count; i++) {
                RoomInfo entry = new RoomInfo();
                entry.id = readShort2();
                int packed = readCompactInt();
                readCompactInt();
                entry.state = packed;
                // The high bit marks the player's own entry
                if ((packed >> 7 & 0x1) > 0) {
                    RoomInfo.ownIndex = i;
                    entry.state = packed - 128;
                }
                entry.count = readByte();
                entry.name = readStringRange(0, readByte());
                entry.memberCount = readByte();
                entry.maxMembers = readByte();
                entry.description = readUtfShortLength();
                entry.init(entry.id, 0);
                entry.update(0);
                RoomInfo.list.addElement(entry);
            }
            Game.pushState(48);
            Game.startListInput(RoomInfo.list.size(), 5);
            RoomInfo.listOffset = 0;
            RoomInfo.currentId = 0;
        }
    }

    private void applyMapLoad() {
        byte ok = readByte();
        if (ok == 1) {
            int leading = readByte();
            boolean state = (leading == 1);
            if (Game.hudA == null) {
                Game.hudA = new MenuPanel(3, 26, 2);
                Game.hudA.open();
            } else {
                Game.hudA.reset();
            }
            short mapId = readShort2();
            byte startX = readByte();
            byte startY = readByte();
            byte layer = readByte();
            RoomInfo.mode = readByte();
            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader reader = new ByteReader(inBuffer, readPos);
                UnitInfo unit = UnitInfo.read(reader);
                readPos += reader.length();
                Game.hudA.addItem(unit, unit.slot);
            }
            ByteReader reader = new ByteReader(inBuffer, readPos);
            RoomInfo.load(reader);
            Game.updateScreen();
            Game.clearMessageState();
            if (state) {
                Game.pushState(48);
            }
            Game.openScreen(7, true);
            if (MenuPanel.active != null) {
                MenuPanel.active.startX = startX;
                MenuPanel.active.startY = startY;
                MenuPanel.active.layer = layer;
            }
            RoomInfo.currentId = (short) mapId;
            Game.loadState = 3;
        }
        Game.hidePopup();
    }

    private void applyNpcUpdate() {
        byte ok = readByte();
        if (ok == 1) {
            if (Game.hudA == null) {
                Game.hudA = new MenuPanel(3, 26, 2);
                Game.hudA.open();
            } else {
                Game.hudA.reset();
            }
            short npcId = readShort2();
            RoomInfo.title = readStringRange(0, readByte());
            RoomInfo.hostId = readShort2();
            byte startX = readByte();
            byte startY = readByte();
            byte layer = readByte();
            RoomInfo.mode = readByte();
            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader reader = new ByteReader(inBuffer, readPos);
                UnitInfo unit = UnitInfo.read(reader);
                readPos += reader.length();
                Game.hudA.addItem(unit, unit.slot);
            }
            Game.updateScreen();
            Game.clearMessageState();
            Game.pushState(48);
            Game.openScreen(8, true);
            if (MenuPanel.active != null) {
                MenuPanel.active.startX = startX;
                MenuPanel.active.startY = startY;
                MenuPanel.active.layer = layer;
            }
            RoomInfo.currentId = (short) npcId;
            MenuPanel.syncShop();
            Game.loadState = 3;
        }
        Game.hidePopup();
    }

    private void applyDialogOpen() {
        byte ok = readByte();
        if (ok == 1) {
            Game.pushMessage(Game.getSecondaryString(1099), true);
            short npcId = readShort2();
            RoomInfo.ownIndex = readByte();
            String dialogText = readStringRange(0, readByte());
            byte animX = readByte();
            byte animY = readByte();
            byte animFrame = readByte();
            byte animSpeed = readByte();
            Game.player.setAnimation(npcId, dialogText, animX, animY, animFrame, animSpeed);
        }
        Game.hidePopup();
    }

    private void applyDialogClose() {
        byte ok = readByte();
        if (ok == 1) {
            Game.pushMessage(Game.getSecondaryString(1100), true);
            if (Game.player != null) {
                Game.player.resetAnim();
            }
            RoomInfo.ownIndex = -1;
        }
        Game.hidePopup();
    }

    private void applyEntityUpdate() {
        byte ok = readByte();
        if (ok == 1) {
            int entityId = readInt();
            short animId = readShort2();
            String animText = readStringRange(0, readByte());
            byte animX = readByte();
            byte animY = readByte();
            byte animFrame = readByte();
            byte animSpeed = readByte();
            Hero target = Entity.findHero(entityId);
            if (target != null) {
                target.setAnimation(animId, animText, animX, animY, animFrame, animSpeed);
            }
        }
    }

    private void applyEntityRemove() {
        byte ok = readByte();
        if (ok == 1) {
            int entityId = readInt();
            Hero target = Entity.findHero(entityId);
            if (target != null) {
                target.resetAnim();
            }
        }
    }

    private void applyItemCount() {
        byte ok = readByte();
        if (ok == 1) {
            short itemId = readShort2();
            byte count = readByte();
            RoomInfo item = null;
            if (itemId < RoomInfo.list.size()) {
                item = (RoomInfo) RoomInfo.list.elementAt(itemId);
            }
            if (item != null) {
                item.count = count;
            }
            Game.pushMessage(TextUtil.replaceFirst(Game.getSecondaryString(1101), count), true);
        }
    }

    private void applyEntityMessage() {
        byte ok = readByte();
        if (ok == 1) {
            readByte();
            int value = readInt();
            int entityId = readInt();
            Hero target = Entity.findHero(entityId);
            if (target != null) {
                if (target == Game.player) {
                    Game.pushMessage(Game.getSecondaryString(1102) + value + "！", true);
                }
                if (value > 10) {
                    Game.removeActiveId(3);
                }
            }
        }
        Game.hidePopup();
    }

    private void applySlotUpdate() {
        byte ok = readByte();
        if (ok == 1) {
            int index = readInt();
            int value = readInt();
            RoomInfo item = null;
            if (index < RoomInfo.list.size() && index >= 0) {
                item = (RoomInfo) RoomInfo.list.elementAt(index);
                if (item != null) {
                    RoomInfo.stats[3] = value;
                }
            }
            if (value <= 10) {
                Game.addActiveId(3);
                if (Game.player.level < 30) {
                    Notice.show(95, 56, 180, 1, 5000, Game.getPrimaryString(379));
                }
            } else if (value > 10) {
                Game.removeActiveId(3);
            }
        }
    }

    private void applyWaitMessage() {
        byte ok = readByte();
        if (ok == 1) {
            Game.pushMessage(Game.getSecondaryString(1103), true);
            writeAddBuff((byte) 0, 0, (byte) 0);
        }
        Game.hidePopup();
    }

    private void applyChatName() {
        byte ok = readByte();
        if (ok == 1) {
            short nameId = readShort2();
            if (nameId != -1 && nameId == RoomInfo.ownIndex) {
                byte nameLen = readByte();
                Game.player.anim.name = readStringRange(0, nameLen);
            }
            Game.pushMessage(Game.getSecondaryString(1104), true);
            writeAddBuff((byte) 0, 0, (byte) 0);
        } else {
            Game.pushMessage(Game.getSecondaryString(1105), true);
        }
    }

    private void applyEntityName() {
        byte ok = readByte();
        if (ok == 1) {
            int entityId = readInt();
            Hero target = Entity.findHero(entityId);
            if (target != null && target.anim != null) {
                byte nameLen = readByte();
                target.anim.name = readStringRange(0, nameLen);
            }
        }
    }

    private void applyInventoryLoad() {
        byte keep = readByte();
        byte userId = readByte();
        int quest = readInt();
        byte value = readByte();
        RoomInfo.category = (byte) userId;
        RoomInfo.total = quest;
        RoomInfo.option = (byte) value;
        if (keep == 1) {
            byte count = readByte();
            RoomInfo.list.removeAllElements();
            RoomInfo.ownIndex = -1;
            for (int i = 0; i < count; i++) {
                RoomInfo entry = new RoomInfo();
                entry.id = readShort2();
                int packed = readCompactInt();
                readCompactInt();
                entry.state = packed;
                // The high bit marks the player's own entry
                if ((packed >> 7 & 0x1) > 0) {
                    RoomInfo.ownIndex = i;
                    entry.state = packed - 128;
                }
                entry.count = readByte();
                entry.name = readStringRange(0, readByte());
                entry.memberCount = readByte();
                entry.maxMembers = readByte();
                byte status = readByte();
                byte variant = readByte();
                entry.description = readUtfShortLength();
                entry.init(entry.id, variant);
                entry.status = status;
                entry.update(0);
                RoomInfo.list.addElement(entry);
            }
            Game.pushState(48);
            Game.startListInput(RoomInfo.list.size(), 5);
            RoomInfo.listOffset = 0;
            RoomInfo.currentId = 0;
        }
    }

    public final void writeSyncRequest() {
        writeHeader(4, (short) 2600);
        flushPacket();
    }

    public final void writeSetRegionUnit(int unitId) {
        writeHeader(8, (short) 2602);
        writeInt(unitId);
        flushPacket();
    }

    public final void writeSetUnitMap(int mapId) {
        writeHeader(8, (short) 2604);
        writeInt(mapId);
        flushPacket();
    }

    public final void writeSetUnitFlag(int flag) {
        writeHeader(8, (short) 2606);
        writeInt(flag);
        flushPacket();
    }

    private void applyQuestList() {
        byte ok = readByte();
        if (ok == 1) {
            readInt();
            byte count = readByte();
            QuestEntry.entries.removeAllElements();
            QuestEntry header = new QuestEntry();
            header.title = Game.getSecondaryString(1106);
            header.id = -1;
            header.outlineColor = -13032703;
            header.textColor = -597591;
            QuestEntry.entries.addElement(header);
            for (int i = 0; i < count; i++) {
                QuestEntry entry = new QuestEntry();
                entry.id = readCompactShort();
                readCompactShort();
                entry.textColor = readInt();
                entry.outlineColor = readInt();
                entry.title = readStringRange(0, readByte());
                QuestEntry.entries.addElement(entry);
            }
            QuestEntry.selectedIndex = 0;
            QuestEntry.scrollOffset = 0;
            Game.pushState(70);
            QuestEntry.setState(1);
        }
    }

    private void applyQuestTitle() {
        byte ok = readByte();
        if (ok == 1) {
            QuestEntry.header = readStringRange(0, readByte());
            QuestEntry.setState(4);
        }
    }
}
