import java.util.Vector;

public final class PacketDecoder {
	public static int counter = 0;
	private byte[] buffer;
	private short writePos = 0;
	public static Vector messageQueue = new Vector();
	public long startTime = GameScreen2.detectEmulator();
	private byte[] inBuffer = null;
	private int readPos = 0;
	private short opcode = 0;
	private int currentState = 0;
	private int stringLength = 0;

	private byte flags;

	private static int counter2;

	public SocketThread connection;

	private boolean ready;

	private boolean processPackets() {
		while (connection != null) {
			this.inBuffer = connection.pollReceived();

			if (this.inBuffer == null) {
				return false;
			}

			this.readPos = 0;

			this.currentState = (short) SocketThread.readPacketLength(inBuffer);

			this.opcode = (short) SocketThread.readPacketType(inBuffer);

			StatusReport.totalTime += (long) this.currentState;

			// skip the length and type header
			this.readPos = 4;

			try {
				boolean fallbackHandled = true;
				parse: {
					switch (this.opcode) {
					case -257: {
						int sentTime = this.readInt();
						long now;
						int delay;
						if ((delay = (int) (now = GameScreen2.detectEmulator()) - sentTime) < 0) {
							delay = 0;
						}
						GameScreen2.pingValue = delay;
						break parse;
					}
					case -17: {
						int code = this.readInt();
						GameScreen2.releaseResources();
						GameScreen2.showToast(new StringBuffer().append(GameScreen2.getSecondaryString(1007)).append(code).toString());
						new StringBuffer().append(GameScreen2.getSecondaryString(1007)).append(code).toString();
						break parse;
					}
					case -1:
						// ping reply, read after the switch
						break;
					case 1:
						flags = this.readByte();
						new StringBuffer().append(GameScreen2.getSecondaryString(1075)).append(flags).toString();
						if (1 == flags) {
							if (InputForm.values != null) {
								LoginScreen.userName = InputForm.values[0];
								LoginScreen.password = InputForm.values[2];
								SaveStore.syncRecord(true, 1);
								GameScreen2.showToastKind(GameScreen2.getStringEntry(0, 6), 2);
								LoginScreen.saveCredentials();
							}
						} else if (3 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1076));
						} else if (9 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1077));
						} else if (11 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1078));
						} else if (12 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1079));
						} else if (13 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1080));
						} else if (14 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1081));
						} else {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1082));
						}
						GameScreen2.hidePopup();
						break parse;
					case 3:
						LoginScreen.registered = true;
						GameScreen2.hidePopup();
						break parse;
					case 257:
						flags = this.readByte();
						new StringBuffer().append(GameScreen2.getSecondaryString(1067)).append(flags).toString();
						LoginScreen.setState(2);
						if (2 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1068));
						} else if (1 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1069));
						} else if (6 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1070));
						} else {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1071));
						}
						GameScreen2.hidePopup();
						break parse;
					case 258:
						readAccountInfo();
						if (LoginScreen.rememberPassword) {
							SaveStore.syncRecord(true, 1);
						}
						break parse;
					case 260:
						flags = this.readByte();
						if (2 == flags) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1072));
						} else if (1 == flags) {
							LoginScreen.userName = InputForm.values[0];
							LoginScreen.password = InputForm.values[2];
							SaveStore.syncRecord(true, 1);
							GameScreen2.showToastKind(GameScreen2.getSecondaryString(1073), 3);
						} else {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1074));
						}
						GameScreen2.hidePopup();
						break parse;
					case 261:
						GameScreen2.serverVersion = this.readCompactShort();
						new StringBuffer().append(GameScreen2.getSecondaryString(1066)).append(GameScreen2.serverVersion).toString();
						break parse;
					case 401:
					case 517: {
						GameScreen2.dataChanged = true;
						byte result;
						if (this.opcode == 517) {
							GameScreen2.inputLocked = false;
							result = 3;
							GameScreen2.getSecondaryString(994);
							byte facing = this.readByte();
							String name = this.readFixedName(0, 33);
							byte dir = this.readByte();
							this.skipByte(1);
							int roleId = this.readInt();
							int profession = this.readInt();
							int level = this.readInt();
							int team = this.readInt();
							int stance = this.readInt();
							if (GameScreen2.player == null) {
								HeroUnit hero;
								(hero = new HeroUnit()).dir = (byte) dir;
								hero.sharesCount = true;
								hero.init(name, roleId, (byte) profession, (byte) team);
								hero.init(name, roleId, 0);
								this.bindHero(hero, true);
								hero.team = (byte) team;
								hero.level = (byte) level;
								hero.stance = (byte) stance;
								hero.facing = (byte) facing;
								GameScreen2.player = hero;
								Actor.heroes.addElement(GameScreen2.player);
							}
						} else {
							result = this.readByte();
						}

						if (result == 3) {
							GameScreen2.hidePopup();

							ItemGrid.updateShop();
							ItemGrid.saveGoodsIfOwned();
							ItemGrid.clearSelection();
							HeroUnit.resetPending();
							HeroUnit.selectedId = -1;
							GameScreen2.player.timer = 0;
							GameScreen2.player.state2 = 0;
							HeroUnit.resetQueued();
							GameScreen2.player.resetRoute();
							GameScreen2.getSecondaryString(995);

							if (GameScreen2.selectedIndex == -1) {
								GameScreen2.inputReset = true;

								for (int i = 0; i < 4; i++) {
									GameScreen2.buttonPressed[i] = false;
								}

								GameScreen2.keyHeld = false;
							}

							if (GameScreen2.hasFeature()) {
							}
							break parse;
						}
						new StringBuffer().append("ReConnect fail ").append(result).toString();
						GameScreen2.releaseResources();
						break parse;
					}
					case 402: {
						String title = this.readUtfShortLength();
						int count = this.readCompactShort();
						int level = this.readInt();
						GameMenu.pendingServer = new RecordEntry();
						GameMenu.pendingServer.title = title;
						GameMenu.pendingServer.count = count;
						GameMenu.pendingServer.level = level;

						GameScreen2.serverSelected = true;
						GameScreen2.loginShown = false;

						OptionsMenu.setSound(true);
						break parse;
					}
					case 403:
						OptionsMenu.setSound(true);
						break parse;
					case 513:
						flags = this.readByte();

						if (flags == 1) {
							GameMenu.requested = false;

							if (GameScreen2.inputLocked) {
								GameScreen2.showPopup(7);
								GameScreen2.activeConnection.sendRequest(0);
								break parse;
							}

							GameScreen2.clearMessageState();
							GameMenu.setMode(4);
						} else if (flags == 8) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(309));
							GameScreen2.activeConnection = null;
						} else if (flags == 10) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1049));
							GameScreen2.activeConnection = null;
						} else if (flags == 19) {
							GameScreen2.showToast(GameScreen2.getSecondaryString(1050));
							GameScreen2.activeConnection = null;
						} else {
							GameScreen2.showToastKind(GameScreen2.getSecondaryString(303), 6);
							GameScreen2.activeConnection = null;
						}

						if (GameScreen2.inputLocked) {
							GameMenu.stopSession();
						}

						GameScreen2.hidePopup();
						break parse;
					case 514:
						handleSessionEnd();
						break parse;
					case 515:
						flags = this.readByte();
						GameScreen2.hidePopup();

						if (flags == 1) {
							GameMenu.setMode(4);
							GameMenu.requested = false;
						}
						break parse;
					case 518:
						readRoleCreated();
						break parse;
					case 519:
						toast();
						break parse;
					case 521:
						GameScreen2.selectedRole = -1;
						readRoleSelection();
						break parse;
					case 523:
						flags = this.readByte();
						if (2 == flags) {
							GameMenu.setMode(11);
						}
						break parse;
					case 528:
						handleStop();
						break parse;
					case 529:
						GameScreen2.releaseResources();
						break parse;
					case 531: {
						int part = this.readInt();
						switch (part) {
						case 1: {
							int length;
							GameScreen2.mapData = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.mapData, 0, length);
							break;
						}
						case 2: {
							int length;
							byte[] header = new byte[length = this.readCompactShort()];
							this.readBytes(header, 0, length);
							GameScreen2.mapWidth = Utils.getShort(header, 0);
							GameScreen2.mapHeight = Utils.getShort(header, 2);
							GameScreen2.mapPixelWidth = GameScreen2.mapWidth * 24;
							GameScreen2.mapPixelHeight = GameScreen2.mapHeight * 24;
							GameScreen2.mapChecksum = GameScreen2.readValue(header, header.length - 4, 4);
							break;
						}
						case 3: {
							int length;
							GameScreen2.mapLayer = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.mapLayer, 0, length);
							break;
						}
						case 4: {
							int length;
							GameScreen2.mapObjects = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.mapObjects, 0, length);
							GameScreen2.mapLoader.state = 4;
							break;
						}
						default:
							break;
						}
						break;
					}
					case 603:
					case 606:
					case 609:
					case 610:
					case 629:
					case 636:
					case 1403:
						break parse;
					case 604: {
						int unitId = this.readInt();
						short fromX = this.readShort();
						short fromY = this.readShort();
						short toX = this.readShort();
						short toY = this.readShort();
						Actor unit;
						if ((unit = Actor.findUnit(unitId)) != null) {
							if (unit.isSubtype()) {
								short speed = this.readShort();
								Actor2 mover;
								(mover = (Actor2) unit).tileX = fromX;
								mover.tileY = fromY;
								mover.faceTowards(toX, toY);
								if (fromX == toX && fromY == toY) {
									mover.stopMoving();
								} else {
									mover.setAction(1, 1);
									mover.moveTo(toX, toY, speed);
								}
							} else if (!unit.sharesCount && unit.isHeroUnit()) {
								HeroUnit hero;
								(hero = (HeroUnit) unit).stopMoving();
								hero.tileX = fromX;
								hero.tileY = fromY;
								hero.moveTo(toX, toY, hero.computeCost(fromX, fromY, toX, toY));
								hero.setPhase(2);
							}
						}
						break parse;
					}
					case 605: {
						int unitId = this.readInt();
						short tileX = this.readShort();
						short tileY = this.readShort();
						Actor unit;
						if ((unit = Actor.findUnit(unitId)) != null) {
							if (Actor.isBlockedAt(tileX, tileY)) {
								new StringBuffer().append(unit.name).append(GameScreen2.getSecondaryString(1028))
										.append(tileX).append(" ").append(tileY).toString();
							} else {
								unit.tileX = tileX;
								unit.tileY = tileY;
							}

							if (unit == GameScreen2.player) {
								GameScreen2.player.stopMoving();
								HeroUnit.recordPosition();
							}
						}
						break parse;
					}
					case 607:
						handleMenuOptions();
						break parse;
					case 608:
						handleMenuData();
						break parse;
					case 611:
						readUnitUpdate();
						break parse;
					case 613: {
						GameScreen2.questsDirty = true;
						GameScreen2.dataChanged = true;
						short questId;
						QuestEntry.removeById(questId = this.readShort());

						int size = QuestEntry.all.size();

						if (MenuScreen.listIndex >= size) {
							MenuScreen.listIndex = size - 1;
						}
						break parse;
					}
					case 615:
					case 616:
						handleSceneChange();
						break parse;
					case 618:
						handleUnitMove();
						break parse;
					case 619: {
						byte mode;
						if ((mode = this.readByte()) == 0) {
							GameScreen2.player.exp = this.readInt();
							HeroUnit.expToLevel = this.readInt();
						} else {
							GameScreen2.player.exp = this.readInt();
							HeroUnit.levelBaseExp = this.readInt();
							HeroUnit.expToLevel = this.readInt();
							byte level;
							if ((level = this.readByte()) > GameScreen2.player.level) {
								GameScreen2.player.refreshSkills();
							}
							GameScreen2.player.level = level;
						}
						GameScreen2.statsDirty = true;
						break parse;
					}
					case 621:
						HeroUnit.reportScore(this.readInt(), this.readByte() == 1);
						ItemGrid.updateShop();
						break parse;
					case 622:
						GameScreen2.player.level = this.readByte();
						HeroUnit.expToLevel = this.readInt();
						GameScreen2.player.setCount(this.readInt());
						GameScreen2.player.setSecondCount(this.readCompactShort());
						GameScreen2.canClose = this.readCompactInt() != 0;
						HeroUnit.attack = this.readInt();
						HeroUnit.defense = this.readInt();
						HeroUnit.queueSize = this.readInt();
						HeroUnit.resultCode = this.readInt();
						GameScreen2.player.gold = this.readInt();
						this.readCompactInt();
						HeroUnit.tickCountA = this.readCompactInt();
						this.readCompactInt();
						GameScreen2.player.active = this.readCompactInt() == 0;
						GameScreen2.expectedState = (byte) this.readCompactInt();
						HeroUnit.tickCountB = this.readShort();
						HeroUnit.tickCountC = this.readShort();
						HeroUnit.tickCountD = this.readShort();
						HeroUnit.tickCountE = this.readShort();
						HeroUnit.pendingX = this.readShort();
						HeroUnit.pendingY = this.readShort();
						HeroUnit.levelBaseExp = this.readInt();
						GameScreen2.player.honor = this.readInt();
						this.readInt();
						GameScreen2.player.nickname = this.readUtfShortLength();
						GameScreen2.player.signature = this.readUtfShortLength();
						QuestEntry.all.removeAllElements();
						GameScreen2.questsDirty = true;
						GameScreen2.dataChanged = true;
						break parse;
					case 623:
						GameScreen2.player.setAttribute(0, this.readCompactShort());
						GameScreen2.player.setAttribute(1, this.readCompactShort());
						GameScreen2.player.setAttribute(2, this.readCompactShort());
						GameScreen2.player.setAttribute(3, this.readCompactShort());
						GameScreen2.player.setAttribute(4, this.readInt());
						GameScreen2.player.setAttribute(5, this.readCompactShort());
						GameScreen2.player.setAttribute(6, this.readCompactShort());
						GameScreen2.player.setAttribute(7, this.readCompactShort());
						GameScreen2.player.setAttribute(8, this.readCompactShort());
						GameScreen2.player.setAttribute(9, this.readCompactShort());
						GameScreen2.player.setAttribute(10, this.readCompactShort());
						GameScreen2.player.setAttribute(11, this.readCompactShort());
						GameScreen2.player.setAttribute(12, this.readCompactShort());
						GameScreen2.player.setAttribute(13, this.readCompactShort());
						GameScreen2.player.setAttribute(14, this.readCompactShort());
						break parse;
					case 624: {
						HeroUnit player = GameScreen2.player;
						int key = this.readCompactInt();
						int value = this.readInt();
						switch (key) {
						case 3:
							if (value > player.level) {
								player.refreshSkills();
							}
							player.level = (byte) value;
							new StringBuffer().append("CMD_SC_BASEPROPERTY_UPDATE Level=").append(value).toString();
							break;
						case 5:
							if (value > 0 && GameScreen2.player.action == 6) {
								GameScreen2.player.setPhase(0);
							}
							GameScreen2.player.setCount(value);
							break;
						case 6:
							GameScreen2.player.setSecondCount(value);
							break;
						case 8:
							player.active = value == 0;
							break;
						case 12:
							GameScreen2.canClose = value != 0;
							break;
						case 13:
							HeroUnit.reportScore(value, false);
							break;
						case 15:
							player.timer = value;
							break;
						case 16:
							HeroUnit.selectedId = value;
							break;
						case 17:
							player.gold = value;
							break;
						case 18:
							GameScreen2.statusBar.setValue(value);
							break;
						case 20:
							HeroUnit.tickCountA = value;
							break;
						case 37:
							GameScreen2.expectedState = (byte) value;
							break;
						case 46:
							HeroUnit.tickCountB = value;
							break;
						case 48:
							HeroUnit.tickCountC = value;
							break;
						case 50:
							HeroUnit.tickCountD = value;
							break;
						case 51:
							HeroUnit.tickCountE = value;
							break;
						case 59:
							HeroUnit.queueSize = value;
							break;
						case 66:
							HeroUnit.resultCode = value;
							break;
						case 80:
							HeroUnit.reportScore(value, true);
							break;
						case 129:
							HeroUnit.pendingX = value;
							break;
						case 130:
							HeroUnit.pendingY = value;
							break;
						case 145:
							if (GameScreen2.player != null) {
								GameScreen2.player.power = value;
							}
							break;
						case 153:
							HeroUnit.pendingZ = value;
							break;
						default:
							break;
						}

						GameScreen2.redrawState = 3;

						new StringBuffer().append("CMD_SC_BASEPROPERTY_UPDATE ").append(key).append("=").append(value).toString();
						break parse;
					}
					case 627:
						handlePropertyUpdate();
						break parse;
					case 628: {
						int key = this.readCompactInt();
						int actorId = this.readInt();
						int value = this.readInt();
						Actor actor;
						if ((actor = GameScreen2.mapKey(actorId)) != null) {
							switch (key) {
							case 8:
								actor.active = value == 0;
								break;
							default:
								break;
							}
						}
						break parse;
					}
					case 630:
						this.readCompactInt();
						this.readInt();
						break parse;
					case 631:
						this.readByte();
						this.readInt();
						this.readInt();
						break parse;
					case 632: {
						short questId;
						QuestEntry quest;
						if ((quest = QuestEntry.findById(questId = this.readShort())) == null) {
							new StringBuffer().append("CMD_SC_PERMISS_DATA_UPDATE mis==null id=").append(questId).toString();
							break parse;
						}

						byte kind;
						if ((kind = this.readByte()) == 0) {
							quest.updateProgress((byte) 0, this.readCompactShort(), this.readCompactInt(), true);
							QuestEntry.registerTask(quest);
							GameScreen2.isGridDirty = true;
							GameScreen2.busy = true;
							break parse;
						}
						if (kind == 1) {
							quest.difficulty = this.readCompactShort();
							quest.announceComplete();
						}
						break parse;
					}
					case 633:
						readQuestList();
						break parse;
					case 634:
						readQuestDetail();
						break parse;
					case 640: {
						int useFlags = this.readInt();
						if (GameScreen2.player != null) {
							HeroUnit.useFlags = useFlags;

							if (HeroUnit.hasAuxFlagTwo()) {
								GameScreen2.showToast(GameScreen2.getSecondaryString(1044));
							} else if (HeroUnit.hasAuxFlagOne()) {
								GameScreen2.showToast(GameScreen2.getSecondaryString(1045));
							}
						}
						break parse;
					}
					case 769: {
						byte kind = this.readByte();
						MessageBoard.addMessage(this.readInt(), kind, this.readUtfShortLength(), this.readUtfUnchecked(), this.readLong());
						MessageBoard.showTabWithFlag(MessageBoard.tabIndex, false);

						if (kind == 11) {
							kind = 7;
						}

						if (kind == MessageBoard.tabIndex) {
							MessageBoard.selectedIndex++;

							if (MessageBoard.currentMessages == null) {
								MessageBoard.selectedIndex = 0;
							} else if (MessageBoard.selectedIndex >= MessageBoard.currentMessages.length) {
								MessageBoard.selectedIndex = (byte) (MessageBoard.currentMessages.length - 1);
							}
						}

						MessageBoard.adjustScroll();
						break parse;
					}
					case 774:
						readMessageHistory();
						break parse;
					case 801:
						handleActionPrompt();
						break parse;
					case 803:
						this.readInt();
						this.readInt();
						this.readInt();
						break parse;
					case 804:
						readTeamMembers();
						break parse;
					case 805:
						handleEntryAssign();
						break parse;
					case 806: {
						int reason;
						if ((reason = this.readCompactInt()) == 5 || reason == 6 || reason == 13) {
							HeroUnit.resetPending();
							if (GameScreen2.player != null) {
								HeroUnit.selectedId = -1;
							}
						}
						switch (reason) {
						case 1:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(1016), true);
							break;
						case 2:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(882), true);
							break;
						case 3:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(1017), true);
							break;
						case 4:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(1018), true);
							break;
						case 5:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(1019), true);
							break;
						case 6:
							GameScreen2.pushMessage(GameScreen2.getSecondaryString(1020), true);
							break;
						case 7:
							GameScreen2.showToastTimed(GameScreen2.getSecondaryString(1021), 0, 1500);
							GameScreen2.leaveTeam();
							GameScreen2.refreshMenu();
							break;
						case 8:
							GameScreen2.showMessage(new StringBuffer().append(GameScreen2.getSecondaryString(879)).append(GameScreen2.getPrimaryString(264)).toString());
							break;
						case 9:
							GameScreen2.showMessage(GameScreen2.getSecondaryString(1022));
							break;
						case 10:
							GameScreen2.showMessage(GameScreen2.getSecondaryString(881));
							break;
						case 11:
							GameScreen2.showMessage(GameScreen2.getSecondaryString(1023));
							break;
						case 12:
							GameScreen2.showMessage(GameScreen2.getSecondaryString(1024));
							break;
						case 13:
							GameScreen2.showToast(GameScreen2.getSecondaryString(1025));
							break;
						default:
							break;
						}
						new StringBuffer().append("CMD_CS_TEAM_FAIL:").append(reason).toString();
						break parse;
					}
					case 807: {
						int leaderId = this.readInt();
						int memberId = this.readInt();
						int packed;
						int profession = (packed = this.readCompactInt()) & 0x7f;
						int dir = packed >> 7;
						int team = this.readCompactInt();
						int level = this.readCompactInt();
						int headStyle = this.readCompactInt();
						int bodyStyle = this.readCompactInt();
						String name = this.readUtfShortLength();
						GameScreen2.pushMessage(new StringBuffer().append(name.trim()).append(GameScreen2.getStringEntry(0, 151)).toString(), true);
						HeroUnit.selectedId = leaderId;
						HeroUnit member;
						if ((member = Actor.findInList(GameScreen2.teamMembers, memberId)) == null) {
							member = new HeroUnit();
							GameScreen2.teamMembers.addElement(member);
						}
						member.dir = (byte) dir;
						member.init(name, memberId, (byte) profession, (byte) team);
						member.stats[4] = 100;
						member.stats[5] = 100;
						member.headStyle = (byte) headStyle;
						member.bodyStyle = (byte) bodyStyle;
						member.level = (byte) level;
						member.teamState = 1;
						member.setTeamMode(2);
						HeroUnit.addTeammate(memberId);
						if (memberId == HeroUnit.captainId) {
							member.teamRole = 2;
						}
						GameScreen2.clearMessageState();
						new StringBuffer().append(GameScreen2.getSecondaryString(1012)).append(name).toString();
						break parse;
					}
					case 812:
						this.readInt();
						this.readByte();
						break parse;
					case 814: {
						int heroId = this.readInt();
						byte role = this.readByte();
						HeroUnit hero;
						if ((hero = Actor.findHero(heroId)) != null) {
							hero.teamRole = role;
						}
						HeroUnit member;
						if ((member = Actor.findInList(GameScreen2.teamMembers, heroId)) != null) {
							member.teamRole = role;
							GameScreen2.redrawState = 3;
						}
						break parse;
					}
					case 1073:
						readSquadInfo();
						break parse;
					case 1075:
						readSquadList();
						break parse;
					case 1079:
						readPathData();
						break parse;
					case 1081:
						readInventory();
						break parse;
					case 1082:
						readInventory2();
						break parse;
					case 1083:
						readItemMove();
						break parse;
					case 1084:
						readItemRemove();
						break parse;
					case 1085:
						readItemFlag();
						break parse;
					case 1089:
						readItemUpdate();
						break parse;
					case 1093:
						GameScreen2.player.gold = this.readInt();
						break parse;
					case 1096:
						readItemExtras();
						break parse;
					case 1501:
					case 2502:
					case 2507:
					case 2508: {
						GameScreen2.hidePopup();
						String raw;
						String text = Utils.expandCodes(raw = this.readUtf(), "$");
						if (this.opcode != 1501 && this.opcode != 2508) {
							GameScreen2.showToast(text);

							if (this.opcode == 2507) {
								MessageBoard.addMessage(0, 7, "", text, 0L);
							}
							break parse;
						}
						GameScreen2.pushMessage(text, true);

						if (this.opcode == 2508) {
							MessageBoard.addMessage(0, 7, "", text, 0L);
						}
						break parse;
					}
					case 2152: {
						GameScreen2.callbackId = this.readInt();
						byte kind = this.readByte();
						String options = "";
						String optionA = "";

						if (this.readPos < this.currentState) {
							options = this.readUtfShortLength();
							optionA = this.readUtfShortLength();
						}

						InputForm.show(kind, options, optionA);
						GameScreen2.hidePopup();
						break parse;
					}
					case 2154: {
						GameScreen2.callbackId = this.readInt();

						String title = this.readUtfShortLength();

						int optionCount;
						if ((optionCount = this.readCompactInt()) > 0) {
							String[] options = new String[optionCount];

							for (int i = 0; i < optionCount; i++) {
								options[i] = this.readUtfShortLength();
							}

							if (options.length > 0) {
								GameScreen2.hidePopup();
								InputForm.show((byte) 51, 0, title, "", options);
							}
						}
						break parse;
					}
					case 2200:
						receiveScriptCallback();
						break parse;
					case 2202:
						receiveSystemInfo();
						break parse;
					case 2203:
						receiveStatusInfo();
						break parse;
					case 2251:
						readMapState();
						break parse;
					case 2252:
						readMapUpdate();
						break parse;
					case 2254:
						readErrorCode();
						break parse;
					case 2281: {
						int version = this.readInt();
						int offset = this.readInt();
						byte count = this.readByte();
						GameScreen2.dataVersion = version;
						GameScreen2.dataOffset = offset;
						GameScreen2.dataValues = new int[count];
						GameScreen2.dataNames = new String[count];

						for (int i = 0; i < count; i++) {
							GameScreen2.dataValues[i] = this.readInt();
							GameScreen2.dataNames[i] = this.readUtf();
						}

						GameScreen2.hidePopup();
						GameScreen2.buildRankMenu();
						break parse;
					}
					case 2283: {
						GameScreen2.dataCount = this.readCompactInt();
						GameScreen2.dataPath = this.readUtf();

						byte labelCount;
						GameScreen2.dataLabels = new String[labelCount = this.readByte()];

						for (int i = 0; i < labelCount; i++) {
							GameScreen2.dataLabels[i] = this.readUtf();
						}

						byte rowCount;
						GameScreen2.dataLength = rowCount = this.readByte();

						if (GameScreen2.dataCount == 255) {
							GameScreen2.dataStamps = new long[rowCount];
							GameScreen2.dataShorts = new short[rowCount];
							GameScreen2.dataIndexes = new int[rowCount];

							for (int i = 0; i < rowCount; i++) {
								GameScreen2.dataStamps[i] = this.readUnsignedInt();
								GameScreen2.dataShorts[i] = this.readShort();
								GameScreen2.dataIndexes[i] = this.readInt();
							}
						} else {
							GameScreen2.dataKeys = new String[rowCount];
							GameScreen2.dataFlags = new int[rowCount];
							GameScreen2.dataSizes = new int[rowCount];
							GameScreen2.dataStarts = new int[rowCount];

							for (int i = 0; i < rowCount; i++) {
								GameScreen2.dataFlags[i] = this.readInt();
								GameScreen2.dataKeys[i] = this.readUtf();
								GameScreen2.dataSizes[i] = this.readInt();

								// a fourth column only comes with four labels
								if (labelCount == 4) {
									GameScreen2.dataStarts[i] = this.readInt();
								} else {
									GameScreen2.dataStarts[i] = -1;
								}
							}
						}

						GameScreen2.initPaging();
						break parse;
					}
					case 2284:
						readRankPage();
						break parse;
					case 2285:
						readRankReward();
						break parse;
					case 2286:
						readRankSelf();
						break parse;
					case 2302:
						readStatus();
						break parse;
					case 2304:
						readBattleStart();
						break parse;
					case 2305:
						readBattleResult();
						break parse;
					case 2306:
						readBattleRound();
						break parse;
					case 2307:
						readNotice();
						break parse;
					case 2308:
						readBattleEnd();
						break parse;
					case 2350: {
						byte count = this.readByte();
						ItemGrid grid = ItemGrid.getGrid((byte) 0, false, 0);
						ItemGrid sorted;
						(sorted = new ItemGrid(0, grid.slotCount, 0)).setLayout(5, 8, 294, 127);

						for (int i = 0; i < count; i++) {
							byte slot = this.readByte();
							byte amount = this.readByte();
							Unit item;
							(item = grid.getSlot(slot)).owner = (byte) i;
							item.health = (short) amount;
							sorted.addGoods(item, i);
						}

						grid.clearAll();

						ItemGrid.suppressUpdate = true;
						for (int i = 0; i < count; i++) {
							grid.addGoods(sorted.getSlot(i), i);
						}

						ItemGrid.updateShop();

						ItemGrid.suppressUpdate = false;
						GameScreen2.pushMessage(GameScreen2.getSecondaryString(1006), true);
						break parse;
					}
					case 2351: {
						byte count = this.readByte();
						ItemGrid grid = ItemGrid.getGrid((byte) 2, false, 0);
						ItemGrid sorted = new ItemGrid(0, grid.slotCount, 7);

						for (int i = 0; i < count; i++) {
							byte slot = this.readByte();
							byte amount = this.readByte();
							Unit item;
							(item = grid.getSlot(slot)).owner = (byte) i;
							item.health = (short) amount;
							sorted.addGoods(item, i);
						}

						grid.clearAll();

						ItemGrid.suppressUpdate = true;
						for (int i = 0; i < count; i++) {
							grid.addGoods(sorted.getSlot(i), i);
						}

						ItemGrid.updateShop();

						ItemGrid.suppressUpdate = false;
						GameScreen2.pushMessage(GameScreen2.getSecondaryString(1005), true);
						break parse;
					}
					case 2401: {
						String message = "";

						switch (this.readByte()) {
						case 0:
							message = GameScreen2.getSecondaryString(1001);
							GameMenu2.resetState();
							MessageBoard.resetSelection();
							GameScreen2.popState();
							break;
						case 1:
							message = GameScreen2.getSecondaryString(1002);
							break;
						case 2:
							message = GameScreen2.getSecondaryString(1003);
							break;
						case 3:
							message = GameScreen2.getSecondaryString(1004);
							break;
						default:
							break;
						}

						GameScreen2.showToast(message);
						GameScreen2.hidePopup();
						break parse;
					}
					case 2402:
						GameMenu2.hasFlagged = true;
						SoundManager.playLoop(7, 0, 0);
						GameScreen2.getSecondaryString(1000);
						break parse;
					case 2403:
					case 2404:
					case 2414: {
						if (this.opcode != 2414) {
							GameMenu2.hasFlagged = false;
						}
						GameMenu2.items = new Vector();
						byte count = this.readByte();

						for (byte i = 0; i < count; i++) {
							int entryId = this.readInt();
							String idText = new StringBuffer().append("").append(entryId).toString();
							String entry = new StringBuffer().append(idText).append("^").append(this.readInt()).toString();
							String title = this.readUtfShortLength();
							String description = this.readUtfShortLength();
							byte state = this.readByte();

							// "^" separates the fields, so entries holding it are dropped
							if (title.indexOf("^") == -1 && description.indexOf("^") == -1) {
								String withTitle = new StringBuffer().append(entry).append("^").append(title).toString();
								String withDescription = new StringBuffer().append(withTitle).append("^").append(description).toString();
								String full = new StringBuffer().append(withDescription).append("^").append(state).toString();
								GameMenu2.items.addElement(full);
							}
						}

						Utils.quickSort(GameMenu2.items, 0, GameMenu2.items.size() - 1, 4);
						if (this.opcode == 2404) {
							GameScreen2.pushState(64);
						} else if (this.opcode == 2414) {
							GameScreen2.pushState(79);
						}

						GameScreen2.hidePopup();
						break parse;
					}
					case 2405: {
						GameMenu2.itemIndex = this.readInt();
						GameMenu2.currentItemId = this.readInt();
						GameMenu2.itemName = this.readUtfShortLength();
						String text = this.readUtfUnchecked();
						GameMenu2.description = new StringBuffer().append("^x").append(text).append("^t").toString();
						GameMenu2.secondaryCount = this.readInt();
						GameMenu2.potionCount = this.readInt();
						GameMenu2.durationMs = this.readLong();
						if ((GameMenu2.count = this.readByte()) > 0) {
							GameMenu2.selectedEntry = Unit.read(new ByteReader2(this.inBuffer, this.readPos));
						}

						PacketDecoder sender = GameScreen2.activeConnection;
						int itemIndex = GameMenu2.itemIndex;
						sender.writeDefaultHeader((short) 2412);
						sender.writeInt(itemIndex);
						sender.flushPacket();

						GameScreen2.switchState(65);
						GameScreen2.hidePopup();
						break parse;
					}
					case 2408:
						switch (this.readByte()) {
						case 1: {
							String[] fields;
							Byte.parseByte((fields = Utils.split((String) GameMenu2.items.elementAt(GameMenu2.selectedItem), "^", 5))[4]);
							fields[4] = "0";
							GameMenu2.items.setElementAt(Utils.join(fields), GameMenu2.selectedItem);
							GameMenu2.secondaryCount = 0;
							GameMenu2.potionCount = 0;
							GameMenu2.selectedEntry = null;
							GameMenu2.count = 0;
							GameScreen2.showToast(GameScreen2.getSecondaryString(998));
							break;
						}
						case 2:
							GameScreen2.showToast(GameScreen2.getSecondaryString(999));
							break;
						default:
							break;
						}
						GameScreen2.hidePopup();
						break parse;
					case 2409:
						if (GameScreen2.isState(65)) {
							GameScreen2.popState();
						}
						GameMenu2.items.removeElementAt(GameMenu2.getSelected());
						GameMenu2.clampSelection();
						GameScreen2.showToast(GameScreen2.getSecondaryString(997));
						GameScreen2.hidePopup();
						break parse;
					case 2411:
						GameMenu2.items.removeAllElements();
						GameScreen2.showToast(GameScreen2.getSecondaryString(996));
						GameScreen2.hidePopup();
						break parse;
					case 2501: {
						Unit goods;
						ItemGrid.selectedGoods = goods = Unit.read(new ByteReader2(this.inBuffer, this.readPos));

						if (goods.description == null) {
							ItemGrid.kindGen = goods.id;
							goods.description = "";

							GameScreen2.activeConnection.requestUnit(goods.id);
						}

						ItemGrid.openSimpleDialog(false, null, null);

						GameScreen2.hidePopup();

						MessageBoard.state = 3;
						break parse;
					}
					case 2503: {
						ListScreen.clear();
						ListScreen.title = this.readUtfShortLength();
						ListScreen.subtitle = this.readUtfShortLength();
						ListScreen.listId = this.readInt();
						int mode = this.readInt();
						byte columnCount;
						String[] headers = new String[columnCount = this.readByte()];
						int[] widths = new int[columnCount];
						for (int i = 0; i < columnCount; i++) {
							headers[i] = this.readUtfShortLength();
							widths[i] = this.readByte();
						}
						byte menuCount;
						if ((menuCount = this.readByte()) > 0) {
							ListScreen.menuIds = new int[menuCount + 1];
							ListScreen.menuLabels = new String[menuCount + 1];
							for (int i = 0; i < menuCount; i++) {
								ListScreen.menuLabels[i] = this.readUtfShortLength();
								ListScreen.menuIds[i] = this.readInt();
							}
							ListScreen.menuLabels[menuCount] = GameScreen2.getSecondaryString(718);
							ListScreen.menuIds[menuCount] = 0;
						}
						byte rowCount = this.readByte();
						ListScreen.setColumns(headers, widths, mode);
						for (int i = 0; i < rowCount; i++) {
							int rowId = this.readInt();
							String[] cells = new String[columnCount];
							for (int j = 0; j < columnCount; j++) {
								cells[j] = this.readUtfShortLength();
							}
							ListScreen.addRow(cells, rowId);
						}
						ListScreen.position = this.readInt();
						int selected;
						if ((selected = this.readInt()) <= 1) {
							selected = 1;
						}
						if (menuCount == 0) {
							new StringBuffer().append("LISTBOX_DIALOG MENU IS NULL").append(ListScreen.position).toString();
						}
						GameScreen2.pushState(56);
						if (GameScreen2.pageSize != 0) {
							GameScreen2.rowInPage = (selected - 1) % GameScreen2.pageSize;
							GameScreen2.pageIndex = (selected - 1) / GameScreen2.pageSize;
						}
						ListScreen.refresh();
						GameScreen2.hidePopup();
						break parse;
					}
					case 2505: {
						if (GameScreen2.isState(56)) {
							int itemId;
							ListItem item;
							if ((item = ListScreen.findItem(itemId = this.readInt())) != null) {
								item.label = this.readUtfUnchecked();
							}
							break parse;
						}
						int petId;
						PetType pet;
						if (GameScreen2.isState(59) && (pet = PetType.findById(petId = this.readInt())) != null) {
							pet.label = this.readUtfUnchecked();
						}
						break parse;
					}
					case 2506:
						if (GameScreen2.isState(56)) {
							int itemId;
							ListItem item;
							if ((item = ListScreen.findItem(itemId = this.readInt())) != null) {
								for (int i = 0; i < ListScreen.count; i++) {
									item.values[i] = this.readUtfShortLength();
								}
							}

							if (this.readByte() == 1) {
								ListScreen.subtitle = this.readUtfShortLength();
							}
						}
						break parse;
					case 2509:
						readListUpdate();
						break parse;
					case 2702: {
						byte group = this.readByte();
						byte count = this.readByte();
						for (int i = 0; i < count; i++) {
							short option;
							OptionsMenu.setOption(group, (option = this.readShort()) >> 8 & 0xff, option & 0xff);
						}
						SaveStore.syncRecord(true, 3);
						OptionsMenu.apply();
						break parse;
					}
					case 2706: {
						byte count;
						OptionsMenu.values = new byte[count = this.readByte()];
						for (int i = 0; i < count; i++) {
							OptionsMenu.values[i] = this.readByte();
						}
						SaveStore.syncRecord(true, 4);
						break parse;
					}
					case 2800:
						this.readInt();
						GameScreen2.player.nickname = this.readUtfShortLength();
						GameScreen2.player.signature = this.readUtfShortLength();
						GameScreen2.hidePopup();
						break parse;
					case 2903: {
						Unit goods;
						ItemGrid.selectedGoods = goods = Unit.read(new ByteReader2(this.inBuffer, this.readPos));

						ItemGrid.openSimpleDialog(false, null, null);

						if (goods.description == null) {
							goods.description = "";

							GameScreen2.activeConnection.requestUnit(goods.id);
						}

						GameScreen2.hidePopup();

						Settings2.screenMode = 4;
						break parse;
					}
					case 2904:
						readTradeItem();
						break parse;
					case 3002:
						readActivityList();
						break parse;
					case 3004:
						readActivityReward();
						break parse;
					default:
						fallbackHandled = false;
						break parse;
					}

					// ping reply: the server echoes the client's send time
					int sentTime = this.readInt();
					int now;
					int delay;
					if ((delay = (now = (int) GameScreen2.detectEmulator()) - sentTime) < 0) {
						delay = 0;
					}
					GameScreen2.pingValue = delay;
				}

				boolean handled = fallbackHandled;
				if (!fallbackHandled) {
					handled = parseExtendedCommand();
				}
				if (!handled) {
					new StringBuffer().append("ill-cmd: ").append(this.opcode).toString();
				}
				this.inBuffer = null;
				this.readPos = 0;
			} catch (Exception e) {
				new StringBuffer().append("ParseData error!").append(this.opcode).toString();
				e.printStackTrace();

				new StringBuffer().append("PasDatErr!").append(this.opcode).append("").append(e.toString()).toString();

				this.readPos = 0;
				return true;
			}
		}

		return false;
	}
}
