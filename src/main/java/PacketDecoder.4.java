import java.util.Vector;

public final class PacketDecoder {


    public static int counter = 0;
    private byte[] buffer;
    private short writePos;
    public static Vector messageQueue = new Vector();
    public long startTime = Game.now();
    private byte[] inBuffer;
    private int readPos;
    private short opcode;
    private int currentState;
    private int stringLength;
    private byte flags;
    private static int counter2 = 0;
    public SocketThread connection;
    private boolean ready;



    private boolean handleOpcode() {
        boolean flag = true;
        switch (opcode) {
            case 5:
                flags = readByte();
                break;

            case 265: {
                byte result = readByte();
                String message = readString();
                SessionInfo.serverNote = readString();
                if (result != 10 && result != 19) {
                    if (result == 21) {
                        Game.showDialog(28, Game.text(873), message, 39);
                    } else if (Game.verboseNotices) {
                        Game.showNotice(Game.text(874));
                    }
                } else {
                    Game.showDialog(28, Game.text(873), message, 0);
                }
                Game.closeWaiting();
                break;
            }

            case 267:
                handle267();
                break;

            case 620:
                handle620();
                break;

            case 641:
                Game.showMessage(Game.text(901), true);
                Game.refreshFlag = 3;
                break;

            case 642:
                handle642();
                break;

            case 647:
                handle647(readInt(), readByte());
                break;

            case 648:
                handle648();
                break;

            case 649: {
                long stamp = readLong();
                String name = readString();
                Game.addMessage(name, stamp);
                break;
            }

            case 650:
                handle650();
                break;

            case 651:
                Game.player.setReady(true);
                break;

            case 652:
                handle652();
                break;

            case 654:
                handle654();
                break;

            case 655:
                handle655();
                break;

            case 656:
                handle656();
                break;

            case 700: {
                String ss = readString();
                String tradeMsg = readString();

                if (Game.player != null) {
                    Game.player.name = ss;
                    Game.player.message = tradeMsg;
                }
                break;
            }

            case 701: {
                int linkSize = readInt();
                String link = readString();
                Actor actor = Actor.findHero(linkSize);
                if (actor != null)
                    actor.name = link;
                break;
            }

            case 771:
                handle771();
                break;

            case 777: {
                Game.closeWaiting();
                byte resultCode = readByte();
                String otherName = readFixedString(0, readInt());
                if (resultCode == 1) {
                    Game.showMessage((new StringBuffer()).append(otherName).append(Game.textAt(0, 89)).toString(), true);
                } else if (resultCode == 2) {
                    Game.showMessage((new StringBuffer()).append(Game.text(991)).append(otherName).toString(), true);
                } else if (resultCode == 5) {
                    Game.showMessage((new StringBuffer()).append(otherName).append(Game.text(992)).toString(), true);
                } else if (resultCode == 6) {
                    Game.showMessage(Game.text(993), true);
                }
                break;
            }

            case 778:
                handle778();
                break;

            case 835:
                WIDGET.text = readFixedString(0, readInt());
                Game.refreshFlag = 1;
                break;

            case 838:
                switch (readByte()) {
                    case 1:
                        Game.showMessage(Game.text(982), true);
                        break;

                    case 2:
                        Game.showMessage(Game.text(882), true);
                        break;

                    case 3:
                        Game.showMessage(Game.text(983), true);
                        break;

                    case 4:
                        Game.showMessage(Game.text(984), true);
                        break;

                    case 5:
                        Game.showMessage(Game.text(985), true);
                        break;

                    case 6:
                        Game.showMessage(Game.text(906), true);
                        break;

                    case 7:
                        Game.showMessage(Game.text(986), true);
                        break;

                    case 8:
                        Game.showMessage(Game.text(987), true);
                        break;

                    case 9:
                        Game.showMessage(Game.text(988), true);
                        break;

                    case 10:
                        Game.showMessage(Game.text(989), true);
                        break;

                    case 11:
                        Game.showMessage(Game.text(990), true);
                        break;
                }
                break;

            case 839: {
                int teamId = readInt();
                readInt();
                readInt();
                // variable-length blocks that are read and skipped
                int firstLength = readInt();
                if (!fitsInPacket(firstLength)) {
                    break;
                }
                readBytes(new byte[firstLength], 0, firstLength);
                int secondLength = readInt();
                if (!fitsInPacket(secondLength)) {
                    break;
                }
                if (secondLength != 0) {
                    readBytes(new byte[secondLength], 0, secondLength);
                }
                int thirdLength = readInt();
                if (!fitsInPacket(thirdLength)) {
                    break;
                }
                readBytes(new byte[thirdLength], 0, thirdLength);
                int fourthLength = readInt();
                if (!fitsInPacket(fourthLength)) {
                    break;
                }
                if (fourthLength != 0) {
                    readBytes(new byte[fourthLength], 0, fourthLength);
                }
                Game.player.teamId = teamId;
                break;
            }

            case 842: {
                byte type2 = readByte();
                int memberId = readInt();
                String link = readString();
                // low 7 bits and the top bit carry two separate values
                int packed = readUnsignedByte();
                int lv = packed & 0x7f;
                int sex = packed >> 7;
                byte profession = readByte();
                int look = readInt();
                byte role = readByte();
                int appearance = readInt();
                byte state = readByte();
                switch (type2) {
                    case 1: {
                        HeroUnit hero = Actor.findHeroIn(Game.teamMembers, memberId);
                        if (hero == null) {
                            hero = new HeroUnit();
                            Game.teamMembers.addElement(hero);
                        } else {
                            Game.showAlert(Game.text(980));
                        }
                        hero.id = memberId;
                        hero.teamRole = role;
                        hero.profession = (byte) profession;
                        hero.status = state;
                        hero.level = (byte) lv;
                        hero.gender = (byte) sex;

                        if (hero.id == Game.player.id) {
                            Game.player.teamRole = role;
                        }
                        hero.name = link;
                        hero.appearance = appearance;

                        hero.setPose(4);

                        HeroUnit.updateMember(memberId, look, role);
                        Game.showMessage((new StringBuffer()).append(hero.name).append(Game.text(981)).toString(), true);
                        break;
                    }

                    case 2:
                        HeroUnit.removeMember(memberId);
                        Game.refreshFlag = 3;
                        break;

                    case 3:
                        HeroUnit.setMemberRole(memberId, role);
                        break;

                }
                break;
            }

            case 845:
                handle845();
                break;

            case 847:
            case 885:
            case 907:
            case 953:
            case 958:
            case 964:
            case 1000:
            case 1012:
            case 1016:
            case 1103:
            case 1112:
            case 1114:
            case 1244:
            case 1260:
            case 1283:
            case 1437:
            case 1441:
            case 2607:
            case 2608:
            case 2610:
                break;

            case 848:
                Game.showMessage(Game.text(887), true);
                break;

            case 849: {
                int idPetUnit = readInt();
                String petNid = readString();
                if (Game.isBusy()) {
                    replyBusy(idPetUnit);
                    break;
                }
                if (Game.showTimedDialog(6, Game.label(162), Utils.format(Game.text(979), petNid), 2, 30000L))
                    counter = idPetUnit;
                break;
            }

            case 853:
                Game.player.teamId = 0;
                Game.player.teamRole = 0;
                Game.showMessage(Game.text(906), true);
                HeroUnit.clearTeam();
                Game.refreshFlag = 3;
                break;

            case 854: {
                int level = readInt();
                byte type = readByte();
                stringLength = readInt();
                String link = readFixedString(0, stringLength);
                for (int i = 0; i < Game.teamMembers.size(); i++) {
                    if (((HeroUnit) Game.teamMembers.elementAt(i)).id == level) {
                        ((HeroUnit) Game.teamMembers.elementAt(i)).status = type;
                        ((HeroUnit) Game.teamMembers.elementAt(i)).name = link;
                    }

                }
                break;
            }

            case 855: {
                int i = readUnsignedByte();
                ListMenu.ids = new int[i];
                ListMenu.names = new String[i];
                for (int j = 0; j < i; j++) {
                    short id = readShort();
                    String s = readString();
                    ListMenu.ids[j] = id;
                    ListMenu.names[j] = s;
                }

                Game.activeMenu = new ListMenu(2);
                ListMenu.load();
                Game.openScreen(83);
                Game.closeWaiting();

                break;
            }

            case 882:
                ItemGrid.refresh();
                switch (readByte()) {
                    case 1:
                        Game.showMessage(Game.text(972), true);
                        break;

                    case 2:
                        Game.showAlert(Game.text(973));
                        break;

                    case 3:
                        Game.showMessage(Game.text(898), true);
                        break;

                    case 4:
                        Game.showAlert(Game.text(974));
                        break;

                    case 5:
                        Game.showAlert(Game.text(975));
                        break;

                    case 6:
                        Game.showAlert(Game.text(976));
                        break;

                    case 7:
                        Game.showAlert(Game.text(977));
                        break;

                    case 8:
                        Game.showAlert(Game.text(247));
                        break;

                    case 9:
                        Game.showAlert(Game.text(978));
                        Game.closeWaiting();
                        break;
                }
                break;

            case 884:
                readInt();
                break;

            case 901: {
                int senderId = readInt();
                int requestId = readInt();
                stringLength = readInt();
                String senderName = readFixedString(0, stringLength);
                if (HeroUnit.requestMode > 0) {
                    if (Game.isBusy()) {
                        replyBusy(requestId);
                        break;
                    }
                    Game.pendingRequestName = senderName;
                    Game.pendingRequestFrom = senderId;
                    Game.pendingRequestId = requestId;
                    Game.showTimedDialog(1, Game.label(162),
                            new StringBuffer().append("^b").append(senderName).append("^b").append(Game.label(221)).toString(), 2,
                            30000L);
                    break;
                }
                answerRequest(senderId, requestId, 3);
                break;
            }

            case 905:
                handle905();
                break;

            case 908:
                handle908();
                break;

            case 909:
                Game.showMessage(Game.text(882), true);
                break;

            case 910:
                readInt();
                Game.statusText = readUtf();
                Game.refreshUi();
                Game.resetState();
                Game.reloadData();
                Game.setScene(5, true);
                Game.refreshFlag = 3;
                break;

            case 912:
                Game.closeWaiting();
                ItemGrid.refresh();
                ItemGrid.reset(true);
                Game.refreshUi();
                Game.showMessage(Game.text(883), true);
                break;

            case 913:
                Game.showMessage(Game.text(877), true);
                break;

            case 914:
                Game.showMessage(Game.text(878), true);
                break;

            case 915:
                Game.showMessage(new StringBuffer().append(Game.text(879)).append(Game.label(264)).toString(), true);
                break;

            case 916:
                Game.showMessage(Game.text(880), true);
                break;

            case 917:
                Game.showMessage(Game.text(881), true);
                break;

            case 930:
                ItemGrid.refresh();
                flags = readByte();
                if (1 == flags)
                    HeroUnit.points = readInt();
                else if (0 == flags)
                    Game.showAlert(Game.text(885));
                else if (2 == flags)
                    Game.showMessage(Utils.format(Game.text(886), MenuRenderer.label), true);
                break;

            case 931:
                Game.closeWaiting();
                Game.showMessage(Game.text(884), true);
                break;

            case 932:
                flags = readByte();
                Game.accessFlag = flags;
                if (1 == flags)
                    HeroUnit.points = readInt();
                break;

            case 950:
                handle950();
                break;

            case 951:
                handle951();
                break;

            case 954: {
                byte packId = readByte();
                ItemGrid igrid = ItemGrid.get(packId, false, 0);
                int id = readUnsignedShort();
                byte position = readByte();

                Unit anomaly = null;
                if (packId == 5) {
                    anomaly = Game.player.equipment[position];
                } else {
                    anomaly = igrid.itemAt(position);
                }

                if (anomaly == null) {
                    Utils.log(new StringBuffer().append("UpdateOneItem Null ").append(id).toString());
                    break;
                }

                if (id == anomaly.id) {
                    ByteReader2 reader = new ByteReader2(inBuffer, readPos);

                    Unit.readInto(reader, anomaly);
                    new StringBuffer().append("UpdateOneItem P=").append(position).append(" D=").append(id).toString();
                    Game.refreshFlag = 3;
                } else {
                    Utils.log(new StringBuffer().append("UpdateOneItem Id Error").append(id).toString());
                }
                break;
            }

            case 955: {
                byte packId = readByte();
                ByteReader2 stream = new ByteReader2(inBuffer, readPos);
                Unit goodsItem = Unit.read(stream);
                readPos += stream.consumed();
                if (packId == 5) {
                    Game.player.equipment[goodsItem.slot] = goodsItem;
                } else {
                    ItemGrid igrid = ItemGrid.get(packId, false, 0);
                    igrid.setItem(goodsItem, goodsItem.slot);
                    Game.refreshPack(packId);
                }
                if (Game.inventory.freeSlots() <= 3) {
                    Game.setHint(21);
                    PopBox.show(95, 56, 180, 1, 5000, Game.label(382));
                    Game.hintTimes[2] = Game.now();
                }
                ItemGrid.refresh();
                break;
            }

            case 966: {
                int itemId = readUnsignedShort();
                String nick = readUtf();
                Game.setItemName(itemId, nick);

                if (ItemGrid.selected != null && ItemGrid.selected.id == itemId && ItemGrid.selectedId == itemId) {
                    ItemGrid.selected.name = nick;
                    ItemGrid.refreshView(false, null, null);
                }
                Game.closeWaiting();
                break;
            }

            case 973:
                Game.showMessage(Game.text(898), true);
                Game.closeWaiting();
                Game.refreshFlag = 3;
                break;

            case 974:
                Game.closeWaiting();
                Game.showMessage(Game.text(900), true);
                break;

            case 975:
                Game.showMessage(Game.text(899), true);
                Game.closeWaiting();
                break;

            case 976:
                handle976();
                break;

            case 977:
                handle977();
                break;

            case 980:
                handle980();
                break;

            case 981:
                handle981();
                break;

            case 982:
                handle982();
                break;

            case 983:
                handle983();
                break;

            case 985:
                handle985(readByte(), readInt());
                break;

            case 986:
                handle986(readByte());
                break;

            case 987:
                handle987(readUnsignedShort(), readUnsignedByte());
                break;

            case 988:
                handle988();
                break;

            case 989:
                handle989(true);
                break;

            case 1001:
                handle1001();
                break;

            case 1004:
                handle1004();
                break;

            case 1009:
                handle1009();
                break;

            case 1013:
                readInt();
                readInt();
                readInt();
                break;

            case 1015:
            case 2111:
                handle1015(opcode == 2111);
                break;

            case 1051:
                handle1051();
                break;

            case 1053: {
                readInt();
                readInt();
                int length = readInt();
                if (!fitsInPacket(length)) {
                    break;
                }
                byte[] data = new byte[length];
                readBytes(data, 0, length);
                length = readInt();
                if (!fitsInPacket(length)) {
                    break;
                }
                data = new byte[length];
                readBytes(data, 0, length);
                break;
            }

            case 1072:
                Game.showAlert(Game.text(904));
                Game.refreshFlag = 3;
                break;

            case 1092:
                handle1092();
                break;

            case 1100:
                handle1100();
                break;

            case 1102:
                handle1102();
                break;

            case 1104:
                Game.showMessage(Game.text(946), true);
                Game.closeWaiting();
                break;

            case 1106:
                handle1106();
                break;

            case 1107:
                handle1107();
                break;

            case 1108:
                flags = readByte();
                if (1 == flags) ;
                break;

            case 1109:
                handle1109();
                break;

            case 1110:
                flags = readByte();
                if (1 == flags) {
                    Game.showMessage(Game.text(892), true);
                }
                break;

            case 1113:
                handle1113();
                break;

            case 1115:
                handle1115();
                break;

            case 1118:
                handle1118();
                break;

            case 1124:
                flags = readByte();
                if (1 == flags) {
                    Game.closeWaiting();
                    Game.showMessage(Game.text(896), true);
                    break;
                }
                Game.showMessage(Game.text(897), true);
                break;

            case 1126:
                if (ViewMode.current == 6) {
                    ViewMode.set(ViewMode.current);
                } else {
                    ViewMode.set(0);
                }
                Game.showMessage(Game.text(902), true);
                Game.refreshFlag = 3;
                break;

            case 1127:
                Game.closeWaiting();
                Game.showAlert(Game.text(903));
                break;

            case 1128:
                handle1128();
                break;

            case 1129:
                handle1129();
                break;

            case 1140:
                handle1140();
                break;

            case 1145:
                handle1145();
                break;

            case 1202:
                handle1202();
                break;

            case 1220: {
                ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                Pet.readList(reader);
                readPos = reader.pos;
                break;
            }

            case 1221:
                Pet.apply(Pet.read(new ByteReader2(inBuffer, readPos)));
                break;

            case 1224:
                handle1224();
                break;

            case 1225: {
                int actorId = readInt();
                long time = readLong();
                Actor actor = Game.findActor(actorId);
                if (actor != null && !actor.isRemoved()) {
                    actor.state = 3;
                    actor.setStateTime(time);
                    if (actor.isNpc() && ((NpcUnit) actor).templateId == ConstTable.get(159)) {
                        NpcUnit npc = (NpcUnit) actor;
                        npc.mode = 2;
                        npc.setAction(3);
                    }
                    if (actor != Game.player) {
                        actor.displayTimer = 500;
                    }
                }
                break;
            }

            case 1227: {
                int skillId = readUnsignedShort();
                byte err = readByte();
                int lcd = readInt();
                HeroUnit.setSkillCooldown(skillId, lcd);
                new StringBuffer().append("SkillError skillId=").append(skillId).append(" err=").append(err).append("   Lcd ").append(lcd).toString();
                break;
            }

            case 1228:
                if (readByte() == 0) {
                    Game.disableOverlay();
                    break;
                }

                Game.enableOverlay();
                break;

            case 1229:
                Pet.setState(readShort());
                break;

            case 1240: {
                Actor actor = Game.findActor(readInt());
                if (actor != null) {
                    actor.clearEntries();
                    int count = readUnsignedByte();
                    for (int i = 0; i < count; i++) {
                        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                        UnitEntry entry = new UnitEntry();
                        entry.read(reader);
                        actor.addEntry(entry);
                        readPos += reader.consumed();
                    }
                }
                break;
            }

            case 1241: {
                Actor actor = Game.findActor(readInt());
                if (actor != null) {
                    ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                    UnitEntry entry = new UnitEntry();
                    entry.read(reader);
                    actor.addEntry(entry);
                }
                break;
            }

            case 1242: {
                int actorId = readInt();
                Actor actor = Game.findActor(actorId);
                int count = readUnsignedByte();
                if (actor != null) {
                    for (int i = 0; i < count; i++) {
                        int effectId = readByte() & 0xff;
                        new StringBuffer().append("add effect: ").append(effectId).append(" to unit: ").append(actorId)
                                .toString();
                        boolean added = actor.addEffect(effectId);
                        if (readByte() == 1) {
                            short[] values = new short[2];
                            values[0] = readShort();
                            values[1] = readShort();
                            if (added) {
                                actor.effectData.put(new Integer(effectId), values);
                            }
                        }
                    }
                }
                break;
            }

            case 1243: {
                int actorId = readInt();
                short effectId = readShort();
                Actor actor = Game.findActor(actorId);
                if (actor != null) {
                    actor.removeEffect(actor.effectAt(effectId));
                }
                break;
            }

            case 1245: {
                int cid = readUnsignedShort();
                long num = readInt();
                if (Game.player != null) {
                    UnitEntry item = Game.player.findEntry(cid);
                    if (item != null) {
                        item.amount += num;
                    }
                }
                break;
            }

            case 1246:
                ScreenEffect.start(readByte() == 1, readShort(), readShort(), readShort(), readShort(), readShort(), readByte());
                break;

            case 1261:
                handle1261();
                break;

            case 1262:
                Game.showAlert(Game.text(905));
                Game.refreshFlag = 3;
                break;

            case 1263:
                Game.showAlert(Game.text(910));
                break;

            case 1264: {
                HeroUnit hero = Actor.findHero(readInt());
                byte attribute = readByte();
                short value = readShort();
                if (hero != null) {
                    hero.setAttribute(attribute, value);
                }
                break;
            }

            case 1268: {
                HeroUnit hero = Actor.findHero(readInt());
                // more data left in the packet: a status entry follows
                if (readPos < currentState) {
                    int statusId = readUnsignedByte();
                    short statusValue = readShort();
                    int statusTime = readInt();
                    if (hero != null) {
                        hero.setStatus(statusId, statusValue, statusTime);
                    }
                    break;
                }
                if (hero != null) {
                    hero.showStatus(false);
                }
                break;
            }

            case 1269:
                Game.closeWaiting();
                if (readByte() == 1) {
                    Game.showMessage(Game.text(876), true);
                }
                break;

            case 1281:
                handle1281();
                break;

            case 1288:
                Game.eventReady = true;
                Game.eventStage = 2;
                break;

            case 1289:
                Game.eventActive = true;
                Game.eventStage = 2;
                break;

            case 1290:
                Game.eventFinished = true;
                Game.eventStage = 2;
                break;

            case 1291:
                Game.eventFailed = true;
                Game.eventStage = 2;
                break;

            case 1292: {
                int data = readUnsignedByte();
                byte type3 = (byte) (data & 127);

                int id1 = readInt();
                int x = readInt();
                int y = readInt();
                new StringBuffer().append(Game.text(888)).append(data).toString();

                for (int i2 = 0; i2 < Game.sceneObjects.size(); i2++) {
                    Base base = (Base) Game.sceneObjects.elementAt(i2);
                    if (base != null && base.kind == 4) {
                        ActorDef sprite = (ActorDef) base;
                        if (sprite.typeId == type3 && sprite.phase == 2) {
                            break;
                        }
                    }
                }
                Game.spawnObject(type3, x, y, id1, null, null, (byte) 2, false);
                break;
            }

            case 1293: {
                int type1 = readUnsignedByte();
                byte type3 = (byte) (type1 & 127);
                boolean isVisible = type1 >> 7 == 0;
                byte markType = readByte();
                new StringBuffer().append(Game.text(889)).append(type1).toString();
                for (int j = 0; j < Game.sceneObjects.size(); j++) {
                    Base base = (Base) Game.sceneObjects.elementAt(j);
                    if (base != null && base.kind == 4) {
                        ActorDef sprite = (ActorDef) base;
                        if (sprite.typeId == type3) {
                            sprite.visible = isVisible;
                            if (sprite.visible) {
                                if (markType == 1) {
                                    new QuestEntry();
                                    QuestEntry.mark(0, sprite.mapRef, sprite.x, sprite.y);
                                    Game.addMarker(Game.text(890), Game.currentMap, Game.player.sceneId, (short) sprite.x, (short) sprite.y, 0);
                                } else {
                                    Game.addMarker(Game.text(891), Game.currentMap, Game.player.sceneId, (short) sprite.x, (short) sprite.y, 0);
                                }
                                Game.refreshObject(sprite);
                            }
                        }
                    }
                }
                break;
            }

            case 1294:
                handle1294();
                break;

            case 1296:
                Game.eventRewardShown = true;
                Game.eventActive = false;
                break;

            case 1297:
                Game.eventExited = true;
                Game.eventActive = false;
                break;

            case 1298:
                Game.eventTime = Game.now();
                Game.showMessage(Game.text(908), true);
                Game.eventTimerOn = true;
                break;

            case 1299:
                readInt();
                readInt();
                Game.showMessage(Game.text(909), true);
                break;

            case 1401:
                Game.serverOption = readUnsignedByte() != 0 ? true : false;
                break;

            case 1402:
                Game.closeWaiting();
                Game.showNotice(Game.text(907));
                break;

            case 1421:
                handle1421();
                break;

            case 1423:
                handle1423();
                break;

            case 1425:
                handle1425();
                break;

            case 1431:
                handle1431();
                Game.refreshUi();
                break;

            case 1433:
                handle1433();
                Game.refreshUi();
                break;

            case 1435:
                handle1435();
                break;

            case 1439:
                handle1439();
                break;

            case 1443:
                handle1443();
                break;

            case 1444:
                handle1444();
                break;

            case 1445:
                handle1445();
                break;

            case 1446:
                handle1446();
                break;

            case 1447:
                handle1447();
                break;

            case 1448:
                handle1448();
                break;

            case 1449:
                Game.showNotice(Game.text(913));
                break;

            case 1450:
                if (Game.player.activeTask != null) {
                    TargetInfo.targetId = readInt();
                    HeroUnit.pendingAction = 16;
                }
                break;

            case 1453:
                handle1453();
                break;

            case 1500:
                Game.closeWaiting();
                flags = readByte();
                if (1 == flags) {
                    readInt();
                    readUtf();
                    Popup.show((byte) 15);
                    break;
                }
                Game.showToast(Game.text(911), 0, 3000);
                break;

            case 1503: {
                int count = readUnsignedByte();
                int kind = readUnsignedByte();
                for (int i = 0; i < count; i++) {
                    int id = readInt();
                    int remain = readInt();
                    if (kind == 1) {
                        HeroUnit.setSkillCooldown(id, remain);
                        new StringBuffer().append("SkillId=").append(id).append(" Remain=").append(remain).toString();
                    } else {
                        Game.inventory.setCooldown(id, remain);
                    }
                }
                Game.cooldownRefresh = 3;
                break;
            }

            case 1504: {
                int itemId = readUnsignedShort();
                int remain = readInt();
                Game.inventory.setCooldown(itemId, remain);
                Game.showAlert(Game.text(912));
                break;
            }

            case 1505:
                HeroUnit.setSkillCooldown(readUnsignedShort(), readInt());
                break;

            case 1506:
                handle1506();
                break;

            case 1952: {
                byte listType = readByte();
                byte pageCount = readByte();
                byte page = readByte();
                byte optionCount = readByte();
                if (optionCount > 0) {
                    PlayerListView.ids = new int[optionCount];
                    PlayerListView.labels = new String[optionCount];
                    for (int i = 0; i < optionCount; i++) {
                        PlayerListView.ids[i] = readInt();
                        PlayerListView.labels[i] = new StringBuffer().append(i + 1).append(".").append(readString()).toString();
                    }
                }
                byte playerCount = readByte();
                Game.listCursor = 0;
                Game.pageCount = pageCount;
                // moving back a page puts the cursor on the last entry
                if (Game.currentPage > page) {
                    Game.listCursor = playerCount - 1;
                }
                Game.currentPage = page;
                PlayerListView.players = new Vector<>();
                for (int i = 0; i < playerCount; i++) {
                    int playerId = readInt();
                    String playerName = readString();
                    byte grade = readByte();
                    byte profession = readByte();
                    int packed = readUnsignedByte();
                    int level = packed & 0x7f;
                    int gender = packed >> 7;
                    HeroUnit hero = new HeroUnit();
                    hero.id = playerId;
                    hero.init(playerName, playerId, (byte) level, (byte) 0);
                    hero.gender = (byte) gender;
                    hero.profession = profession;
                    hero.grade = grade;
                    hero.status = 1;
                    if (grade >= 3) {
                        hero.status = 0;
                    } else {
                        hero.status = 1;
                    }
                    PlayerListView.players.addElement(hero);
                }
                PlayerListView.mode = listType;
                if (listType == 0) {
                    Game.openScreen(81);
                    PlayerListView.show((byte) 4);
                } else if (listType == 4) {
                    Game.openScreen(81);
                    PlayerListView.show((byte) 6);
                } else if (listType == 100) {
                    Game.openScreen(81);
                    PlayerListView.show((byte) 7);
                } else if (listType == 1) {
                    Game.openScreen(81);
                    PlayerListView.show((byte) 5);
                } else if (listType == 3) {
                    Game.switchScreen(81);
                    PlayerListView.show((byte) 3);
                } else if (listType == 2) {
                    Game.switchScreen(81);
                    PlayerListView.show((byte) 1);
                } else {
                    Game.openScreen(81);
                    PlayerListView.show((byte) 12);
                }
                Game.refreshFlag = 3;
                Game.closeWaiting();
                break;
            }

            case 2100:
                handle2100();
                break;

            case 2101:
                handle2101();
                break;

            case 2102:
                handle2102();
                break;

            case 2103:
                handle2103();
                break;

            case 2104:
                handle2104();
                break;

            case 2105:
                handle2105();
                break;

            case 2107:
                handle2107();
                break;

            case 2108:
                handle2108();
                break;

            case 2109:
                handle2109();
                break;

            case 2110:
                handle2110();
                break;

            case 2112:
                handle2112();
                break;

            case 2113:
                handle2113(true);
                break;

            case 2114:
                handle2114();
                break;

            case 2601:
                handle2601();
                break;

            case 2603:
                handle2603();
                break;

            case 2605:
                handle2605();
                break;

            case 2609:
                handle2609();
                break;

            case 2611:
                handle2611();
                break;

            case 2700: {
                byte length = readByte();
                if (length != CharacterStyle.parts.length) {
                    new StringBuffer().append("CHAR Set Len ERROR").append(length).toString();
                    break;
                }
                for (int i = 0; i < length; i++) {
                    CharacterStyle.parts[i] = readByte();
                }
                break;
            }

            case 2705:
                Actor.readUpdate(new ByteReader2(inBuffer, readPos));
                break;

            case 2707:
                handle2707();
                break;

            case 2709: {
                Pet pet1 = Pet.find(readUnsignedShort());
                if (pet1 != null)
                    pet1.setVisible(false);
                break;
            }

            case 2710:
                Pet.currentId = readInt();
                break;

            case 2711:
                for (int i = 0; i <= 3; i++) {
                    Game.counters[i] = readInt();
                }
                break;

            case 2712:
                CharacterStyle.apply(Actor.findHero(readInt()));
                break;

            case 3007:
                handle3007();
                break;

            case 3050:
                handle3050();
                break;

            case 3100: {
                Game.closeWaiting();
                String inf = readString();
                Game.showAnnouncement(inf);
                break;
            }

            case 3101:
                ExternalLink.open(readString(), readString(), false);
                break;

            case 3110:
                handle3110();
                break;

            case 3200:
                handle3200();
                break;

            case 3201:
                handle3201();
                break;

            case 3300:
                handle3300();
                break;

            case 3301:
                handle3301();
                break;

            case 3302:
                handle3302();
                break;

            case 3303:
                handle3303();
                break;

            case 3305:
                handle3305();
                break;

            case 3307:
                handle3307();
                break;

            case 3309:
                handle3309();
                break;

            case 3311:
                handle3311();
                break;

            case 3312:
                handle3312();
                break;

            case 4101:
                handle4101();
                break;

            case 4300:
                Game.receivedNotices.addElement(readString());
                break;

            case 10000:
                if (readByte() == 1) {
                    NetConfig.proxyEnabled = true;
                    // reply: 2-byte length, command bytes 39/17, then a flag and the proxy token
                    writePos = 4;
                    if (ready) {
                        buffer[writePos++] = 2;
                        buffer[writePos++] = (byte) (NetConfig.proxyToken >>> 24);
                        buffer[writePos++] = (byte) (NetConfig.proxyToken >>> 16);
                        buffer[writePos++] = (byte) (NetConfig.proxyToken >>> 8);
                        buffer[writePos++] = (byte) NetConfig.proxyToken;
                    } else {
                        buffer[writePos++] = 1;
                        buffer[writePos++] = 0;
                        buffer[writePos++] = 0;
                        buffer[writePos++] = 0;
                        buffer[writePos++] = 0;
                    }
                    buffer[2] = 39;
                    buffer[3] = 17;
                    short length = writePos;
                    buffer[0] = (byte) (length >> 8);
                    buffer[1] = (byte) length;
                    sendPacket(buffer, writePos);
                    break;
                }
                NetConfig.proxyEnabled = false;
                connection.handshakeDone = true;
                break;

            case 10002:
                connection.handshakeDone = true;
                break;

            case 10003: {
                byte code = readByte();
                new StringBuffer().append("WapProxyConn Fail:").append(code).toString();
                Game.showNotice(new StringBuffer().append(Game.text(875)).append(code).toString());
                connection.disconnect();
                break;
            }

            default:
                flag = false;
                break;
        }
        return flag;
    }

    private boolean fitsInPacket(int length) {
        return length >= 0 && length <= currentState - readPos;
    }

}
