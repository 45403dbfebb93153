import java.util.Vector;

public final class PacketDecoder {

	public static int auxId = 0;

	public static int counter = 0;

	private byte[] buffer;

	private short writePos = 0;

	private static int bitOffset = 0;

	public static Vector messageQueue = new Vector();

	public long emulatorCheck = GameScreen2.detectEmulator();

	private boolean ready;

	private byte[] inBuffer = null;

	private int readPos = 0;

	private short opcode = 0;

	private int currentState = 0;

	private int stringLength = 0;

	public SocketThread connection;

	private byte flags;

	public static boolean attackSent;

	private static int counter2;

	public static void resetBitOffset() {
		bitOffset = 0;
	}

	public static int readBits(long value, int count) {
		int result = 0;

		// 右移 bitOffset 位再右对齐读取 count 位
		if (bitOffset >= 0 && count >= 1) {
			result = (int) ((value >> bitOffset) & ((1 << count) - 1));
		}

		// 前移 bitOffset
		bitOffset += count;

		return result;
	}

	private static Actor findCachedObject(int id, boolean remove) {
		for (int i = 0; i < messageQueue.size(); ++i) {
			Actor b = (Actor) messageQueue.elementAt(i);
			if ((b != null) && (b.id == id)) {
				messageQueue.removeElementAt(i);
				if (!remove) {
					messageQueue.addElement(b);
				}
				return b;
			}
		}
		return null;
	}

	private void requestObjectUpdate() {
		int objID = readInt();
		Actor b = Actor.findUnit(objID);
		
		if (b == null) {
			b = findCachedObject(objID, false);
		}
		if (b == null) {
			requestFullData(objID);
			new StringBuffer().append("request full data of object  id")
					.append(objID).toString();
		} else {
			writeHeader(8, (short) 2151);

			writeInt(objID);

			flushPacket();

			new StringBuffer().append("request  object updating data id  ")
					.append(objID).toString();
		}
	}

	private void leaveView() {
		int id = readInt();
		if (GameScreen2.player == null || id == GameScreen2.player.id) {
			return;
		}
		Base b = Actor.findUnit(id);
		if (b == null) {
			return;
		}
		new StringBuffer().append("leave view id ").append(id).toString();

		if (b == HeroUnit.chosenTarget) {
			HeroUnit.chosenTarget = null;
		}
		Actor.removeUnit(id);
		if (b.isHero()) {
			((HeroUnit) b).endSpecial(false);
		}

		if (messageQueue.size() >= 20) {
			messageQueue.removeElementAt(0);
		}

		messageQueue.addElement(b);
		for (int i = 0; i < messageQueue.size(); ++i) {
			Actor b2 = (Actor) messageQueue.elementAt(i);
			if (b2 == null) {
				messageQueue.removeElementAt(i);
				--i;
			}
		}
	}

	private void receivePlayerData() {
		int id = readInt();
		int groupID = readInt();

		int posX = readCompactShort();
		int posY = readCompactShort();

		long data0 = readUnsignedInt();
		bitOffset = 0;

		int direction = readBits(data0, 3);
		readBits(data0, 4);
		int level = readBits(data0, 8);
		int walk = readBits(data0, 1);
		int hasParties = readBits(data0, 1);
		int hasEquipment = readBits(data0, 1);
		int facing = readBits(data0, 1);
		int sharesCount = readBits(data0, 3);
		int phase = readBits(data0, 3);
		readBits(data0, 1);
		readBits(data0, 1);
		int hasAbout = readBits(data0, 1);
		byte kind = (byte) readBits(data0, 4);

		data0 = readCompactInt();
		bitOffset = 0;
		int kind2 = readBits(data0, 2);
		int dx = readCompactInt();
		int dy = readCompactInt();
		String name = readUtf();
		int partyId = 0;
		int partyX = 0;
		int partyY = 0;
		if (hasParties == 1) {
			partyId = readCompactInt();
			partyX = readInt();
			partyY = readCompactShort();
		}
		int health = readCompactShort();
		short iconID = -1;
		String url1 = "";
		byte url1X = 0;
		byte url1Y = 0;
		byte url2X = 0;
		byte url2Y = 0;
		if (hasEquipment == 1) {
			iconID = readShort2();
			url1 = readStringRange(0, readByte());
			url1X = readByte();
			url1Y = readByte();
			url2X = readByte();
			url2Y = readByte();
		}
		int id2 = id;
		HeroUnit player = null;
		if (GameScreen2.player != null && id2 == GameScreen2.player.id) {
			player = GameScreen2.player;
		} else {
			player = Actor.findHero(id2);
		}
		boolean flag = false;
		if (null == player && groupID == GameScreen2.playerId) {
			flag = true;
			player = new HeroUnit();
		}
		if (player == null) {
			return;
		}

		player.active = (walk == 1);
		player.dir = (byte) facing;
		player.init(name, id, (byte) phase, (byte) sharesCount);

		player.mode = (byte) kind2;
		if (hasAbout == 1) {
			player.badge = readStringRange(0, readByte());
			player.badgeY = readInt();
			player.badgeX = readInt();
		}

		player.iconId = readShort2();
		applyHeroFlags(player, false);
		player.setState(groupID, posX, posY, direction);
		player.setAnimation(iconID, url1, url1X, url1Y, url2X, url2Y);
		player.setSpecial(partyId, partyY, partyX);
		player.level = (byte) level;

		player.count = (byte) dx;
		player.secondCount = (byte) dy;
		player.speed2 = kind;

		player.tryAssign(6, health);

		HeroUnit.refreshMembership(player);
		if (flag) {
			Actor.heroes.addElement(player);
		} else {
			GameScreen2.clearMessageState();
			if (!Actor.heroes.contains(player)) {
				Actor.heroes.addElement(player);
			}
		}
		new StringBuffer().append(kind).append("data of player id").append(id)
				.append(" X=").append(posX).append(" y=").append(posY).append(
						" Name=").append(player.name).toString();
	}

	private void updatePlayerData() {
		int id = readInt();
		Base b = null;
		boolean flag = false;
		if ((b = Actor.findHero(id)) == null) {
			b = findCachedObject(id, true);
			if (b != null) {
				flag = true;
			}
		}
		if (b != null && b.isHero()) {
			HeroUnit player = (HeroUnit) b;

			int groupID = readInt();
			int posX = readCompactShort();
			int posY = readCompactShort();

			long data0 = readUnsignedInt();
			bitOffset = 0;
			int direction = readBits(data0, 3);
			readBits(data0, 4);
			int level = readBits(data0, 8);
			int walk = readBits(data0, 1);
			int hasParties = readBits(data0, 1);
			int hasEquipment = readBits(data0, 1);
			readBits(data0, 1);
			int hasAbout = readBits(data0, 1);
			byte kind = (byte) readBits(data0, 4);
			int kind2 = readBits(data0, 2);
			int dx = readCompactInt();
			int dy = readCompactInt();
			int partyId = 0;
			int partyX = 0;
			int partyY = 0;
			if (hasParties == 1) {
				partyId = readCompactInt();
				partyX = readInt();
				partyY = readCompactShort();
			}
			int health = readCompactShort();

			short iconID = -1;
			byte url1x = 0;
			byte url1y = 0;
			byte url2x = 0;
			byte url2y = 0;
			String url1 = "";
			if (hasEquipment == 1) {
				iconID = readShort2();
				url1 = readStringRange(0, readByte());
				url1x = readByte();
				url1y = readByte();
				url2x = readByte();
				url2y = readByte();
			}

			if (hasAbout == 1) {
				player.badge = readStringRange(0, readByte());
				player.badgeY = readInt();
				player.badgeX = readInt();
			}

			player.active = (walk == 1);
			player.iconId = readShort2();
			applyHeroFlags(player, false);
			player.mode = (byte) kind2;
			player.group = groupID;
			player.setState(groupID, posX, posY, direction);
			player.setAnimation(iconID, url1, url1x, url1y, url2x, url2y);
			player.setSpecial(partyId, partyY, partyX);
			player.level = (byte) level;
			player.count = (byte) dx;
			player.secondCount = (byte) dy;
			player.speed2 = kind;
			player.tryAssign(6, health);

			HeroUnit.refreshMembership(player);
			if (flag) {
				Actor.heroes.addElement(player);
			} else {
				GameScreen2.clearMessageState();

				if (!Actor.heroes.contains(player)) {
					Actor.heroes.addElement(player);
				}
			}

			if (player.count != 0) {
				player.setPhase(0);
			}
			player.name = readUtfShortLength();

			new StringBuffer().append(kind).append("player update data id")
					.append(id).append(" X=").append(posX).append(" y=")
					.append(posY).append(" Name=").append(player.name)
					.toString();
		} else {
			new StringBuffer().append(
					"receive updating data of player,but here has no data id")
					.append(id).toString();
		}
	}

	private void receiveMonsterData() {
		int id = readInt();
		int groupID = readInt();
		int posX = readCompactShort();
		int posY = readCompactShort();

		long data0 = readUnsignedInt();
		bitOffset = 0;
		int direction = readBits(data0, 3);
		int level = readBits(data0, 8);
		short typeId = readShort2();
		int party = readBits(data0, 8);
		readBits(data0, 1);
		int walk = readBits(data0, 1);
		int hasTarget = readBits(data0, 1);
		int hasGroup = readBits(data0, 1);
		int maxHp = readCompactInt();
		int health = readCompactInt();
		int count = readCompactInt();
		int power = readCompactInt();
		String url1 = readUtf();
		int dx1 = posX;
		int dy1 = posY;
		short alignment = 0;
		if (hasTarget == 1) {
			dx1 = readCompactShort();
			dy1 = readCompactShort();
			alignment = readShort2();
		}
		int group = 0;
		if (hasGroup > 0) {
			group = readInt();
		}
		int id2 = id;
		Actor2 m = Actor.findCastle(id2);
		boolean flag = false;
		if (m == null && groupID == GameScreen2.playerId) {
			m = new Actor2();
			flag = true;
		}
		if (m == null) {
			return;
		}
		m.typeId = typeId;
		m.sprite = ImageCache.getSprite(
				GameScreen2.identity(m.typeId));
		m.init(url1, id2, level);
		m.initLists();
		m.maxHp = maxHp;
		m.count = (byte) count;
		m.secondCount = 0;
		m.kind = (byte) party;
		m.hp = health;
		m.setState(groupID, posX, posY, direction);
		m.level = group;
		m.power = power;
		if (walk == 1) {
			m.active = true;
			m.setAction(4, m.maxHp + 4);
		} else {
			m.active = false;
			if (posX == dx1 && posY == dy1) {
				m.setAction(0, 0);
			} else {
				m.setAction(1, 1);
				m.moveTo(dx1, dy1, alignment);
			}
		}
		if (flag) {
			Actor.castles.addElement(m);
		}
		new StringBuffer().append(group).append("data of monster id ").append(
				id).append(" X=").append(posX)
				.append(" y=").append(posY).append(" Name=").append(url1)
				.toString();
	}

	private void updateMonsterData() {
		int id = readInt();
		int posX = readCompactShort();
		int posY = readCompactShort();
		int targetX = readCompactShort();
		int targetY = readCompactShort();
		short alignment = readShort2();
		int dx = readCompactInt();
		bitOffset = 0;
		int walk = readBits(dx, 1);
		int scale = readBits(dx, 7);
		Base b = null;
		boolean flag = false;
		if ((b = Actor.findCastle(id)) == null && b == null) {
			b = findCachedObject(id, true);
			if (b != null) {
				flag = true;
			}
		}

		if (b != null && b.isCastle()) {
			Actor2 m = (Actor2) b;

			m.count = (byte) scale;

			m.posX = posX;
			m.posY = posY;

			if (walk == 1) {
				m.setAction(6, 4);
			} else {
				m.active = false;
				if (posX == targetX && posY == targetY) {
					m.setAction(0, 0);
					m.stopMoving();
				} else {
					m.setAction(1, 1);
					m.moveTo(targetX, targetY, alignment);
				}
			}
			if (flag) {
				Actor.castles.addElement(m);
			}
			new StringBuffer().append("monster update data id").append(id)
					.append(" X=").append(posX).append(" Y=").append(posY)
					.append(" Name=").append(m.name).toString();
		} else {
			new StringBuffer().append(
					"receive updating data of monster ,but here has no data id")
					.append(id).toString();
		}

	}

	private void resetView() {
		clearObjects(false);
	}

	private void updateSubObjectData() {
		int id = readInt();
		BattleCanvas a = Actor.findArmy(id);
		if (a != null && a.host != null) {
			int len = readByte();
			a.host.badge = readStringRange(0, len);
			a.host.badgeX = readInt();
			a.host.badgeY = readInt();
		}
	}

	private void requestFullData(int id) {
		writeHeader(8, (short) 2150);

		writeInt(id);

		flushPacket();
	}

	private void attackAction() {
		int start2 = 0;
		int start3 = 0;

		int start1 = readInt();
		int start4 = readInt();
		int anim = readCompactShort();
		if (currentState == 18) {
			start2 = readCompactShort();
			start3 = readCompactShort();
		}
		Actor b1 = GameScreen2.mapKey(start1);
		if (b1 != null) {
			if (b1.isDepleted()) {
				return;
			}
			b1.arrive();
			if (start2 != 0 || start3 != 0) {
				if (!b1.sharesCount) {
					b1.posX = start2;
					b1.posY = start3;
				}
				if (b1.sharesCount && Actor.isBlockedAt(start2, start3)) {
					new StringBuffer().append(
							"attacking move to physical place").append(start2)
							.append(" ").append(start3).toString();
				}
			}
			Actor b2 = GameScreen2.mapKey(start4);
			if (b2 != null) {
				b1.faceTowards(b2.posX, b2.posY);
				if (b2.sharesCount) {
					if (b1.isHero()) {
						OptionsMenu.addToHistory((HeroUnit) b1);
					}
					if (Actor.isHostile(b1)
							&& GameScreen2.active2
							&& GameScreen2.player.action == 0) {
						HeroUnit.chosenTarget = b1;
						GameScreen2.player.tryItem(Pet.pickNext());
					}
				}
			}
			if (b1.isHero() && !b1.sharesCount) {
				((HeroUnit) b1).setAction(4, ((HeroUnit) b1)
						.mapFrame(anim));
			} else if (b1.isCastle()) {
				b1.action = 2;
				b1.playAnim(anim);
			}
			new StringBuffer().append("attack id").append(start1).append(
					" Target=").append(start4).append(" Anim=")
					.append(anim).append(" Name=").append(b1.name).toString();
		}
	}

	private void deadObject() {
		int id = readInt();
		Actor b1 = GameScreen2.mapKey(id);
		if (b1 != null) {
			b1.finishAction();
			new StringBuffer().append("dead id").append(id).append(" Name=")
					.append(b1.name).toString();
		}
	}

	private void rebornObject() {
		int id = readInt();
		int px = readCompactShort();
		int py = readCompactShort();
		Actor b1 = GameScreen2.mapKey(id);
		if (b1 != null) {
			b1.posX = px;
			b1.posY = py;
			if (!b1.sharesCount) {
				b1.count = (byte) readCompactInt();
				if (b1.isCastle()) {
					b1.setAction(0, 0);
					b1.initLists();
					b1.active = false;
				} else if (b1.isHero()) {
					((HeroUnit) b1).setPhase(0);
				}
				new StringBuffer().append("reborn id").append(id).append(
						" Name=").append(b1.name).toString();
			} else {
				GameScreen2.hidePopup();
				GameScreen2.player.stopMoving();
				int h = readInt();
				int mh = readInt();
				int p = readCompactShort();
				int mp = readCompactShort();
				GameScreen2.player.setCount(h);
				GameScreen2.player.dx[4] = mh;
				GameScreen2.player.setSecondCount(p);
				GameScreen2.player.dx[5] = mp;
				GameScreen2.player.setPhase(0);
				GameScreen2.updateScreen();
				new StringBuffer().append("self reborn  HP=").append(h).append(
						" x=").append(px).append(" Y=").append(py).toString();
				HeroUnit.recordPosition();
			}
		}
	}

	private void enterMap() {
		int groupID = readInt();
		int posX = readCompactShort();
		int posY = readCompactShort();

		HeroUnit p = GameScreen2.player;
		p.stopMoving();
		p.group = groupID;
		p.posX = posX;
		p.posY = posY;
		GameScreen2.playerId = groupID;
		LoadingScreen.loaded = true;

		HeroUnit.recordPosition();
		GameScreen2.processSelection();

		int id = groupID;
		writeHeader(4, (short) 2116);

		writeInt(id);

		flushPacket();

		new StringBuffer().append("enter map ").append(groupID).append(" X=")
				.append(posX).append(" Y=").append(posY).toString();
	}

	private void receiveScriptDialog() {
		if (GameScreen2.isPopupShown()) {
			GameScreen2.hidePopup();
		}
		byte dialogType = readByte();
		GameScreen2.cursorX2 = readInt();
		int callbackId = readInt();
		String title = readUtf();
		String defaultText = readUtf();
		byte textCount = readByte();
		String[] textList = new String[textCount];
		int[] opts = new int[textCount];
		for (int i = 0; i < textCount; ++i) {
			textList[i] = readUtf();
			opts[i] = readShort2();
		}

		GameScreen2.cellValues = null;
		byte dialogTag = readByte();
		if (dialogTag > 0) {
			GameScreen2.cellValues = new int[dialogTag];
			for (int i = 0; i < dialogTag; ++i) {
				GameScreen2.cellValues[i] = readInt();
			}
		}
		long unitId = readUnsignedInt();
		byte dialogFlags = readByte();
		Unit d = null;
		if (dialogFlags > 0) {
			ByteReader2 reader = new ByteReader2(inBuffer, readPos);
			d = Unit.read(reader);
			readPos += reader.getBytesRead();
		}
		GameScreen2.startLevelFromData(callbackId, title, defaultText, textList,
				opts, unitId, d, dialogType);
	}

	private void receiveScriptCallback() {
		if (GameScreen2.isPopupShown()) {
			GameScreen2.hidePopup();
		}
		int callbackId = readInt();
		GameScreen2.infoTitle = readUtf();
		byte dialogType = readByte();
		byte mode = readByte();
		GameScreen2.cancelId = readShort2();
		GameScreen2.dialogState = (byte) dialogType;
		if (dialogType != 3) {
			GameScreen2.updateScreen();
		}

		if (dialogType == 2) {
			GameScreen2.pageSize = (mode == 0 ? 4 : mode);
			GameScreen2.columnWidth = 0;
		}
		GameScreen2.defaultText = readUtf();
		int textCount = readCompactInt();
		GameScreen2.initArrays(textCount + 1);
		if (textCount != 0) {
			for (int i = 0; i < textCount; ++i) {
				String name = readUtfShortLength();
				readShort2();
				int dx = 0;
				dx = readInt();
				GameScreen2.setText(name, 3009, dx, i);
			}
		}
		String tt = GameScreen2.getStringEntry(0, 3);
		if (GameScreen2.cancelId != 0) {
			tt = GameScreen2.getStringEntry(0, 38);
		}
		GameScreen2.setText(tt, 3009, 0, textCount);

		short iCount = readShort2();
		if (iCount > 0) {
			GameScreen2.slotIcons = new int[iCount];
			for (int i = 0; i < iCount; ++i) {
				GameScreen2.slotIcons[i] = readInt();
			}
			if (dialogType == 100) {
				GameScreen2.slotIcons[iCount - 1] = 5;
			}
		} else {
			GameScreen2.slotIcons = null;
		}
		GameScreen2.callbackId = callbackId;
		GameScreen2.titleText = GameScreen2.infoTitle;
		switch (dialogType) {
		case 1:
			GameScreen2.pushState(73);
			break;
		case 2:
			GameScreen2.pushState(74);
			break;
		case 3:
			break;
		default:
			GameScreen2.replaceState(1);
			break;
		}

		new StringBuffer().append("receive script dialog call back id").append(
				callbackId).toString();
	}

	public final void sendScriptResult(int callbackId, int choice) {
		int iconCount = 0;
		if (GameScreen2.slotIcons != null
				&& GameScreen2.slotIcons.length > 0) {
			iconCount = GameScreen2.slotIcons.length;
		}
		writeHeader(14 + (iconCount << 2), (short) 2250);

		writeInt(callbackId);
		writeInt(choice);
		writeShort((short) iconCount);
		for (int i = 0; i < iconCount; ++i) {
			writeInt(GameScreen2.slotIcons[i]);
		}
		flushPacket();
	}

	public final void sendIntArrayPacket(int unitType, int unitId, int dx,
			int[] dy) {
		int nIndex = 0;
		if (dy != null) {
			nIndex = dy.length;
		}
		writeHeader(17 + (nIndex << 2), (short) 3003);
		writeInt(unitType);
		writeInt(unitId);
		writeInt(dx);

		writeByte((byte) nIndex);
		for (int i = 0; i < nIndex; ++i) {
			writeInt(dy[i]);
		}
		flushPacket();
	}

	private void receiveSystemInfo() {
		GameScreen2.hidePopup();
		GameScreen2.maxPages = readCompactShort();
		GameScreen2.callbackId = readInt();
		GameScreen2.titleText = readUtfShortLength();
		GameScreen2.defaultText = readUtfShortLength();
		GameScreen2.pageCount = readByte();
		if (GameScreen2.pageCount == 0) {
			GameScreen2.pageCount = 4;
		}
		byte pageCount = readByte();
		GameScreen2.selectedItem = 0;
		GameScreen2.columnWidth = 0;
		GameScreen2.pageSelector = 0;
		GameScreen2.pageLabels = new String[pageCount];
		for (int i = 0; i < pageCount; ++i) {
			GameScreen2.pageLabels[i] = readUtfShortLength();
		}

		GameScreen2.pushState(77);
	}

	private void receiveStatusInfo() {
		GameScreen2.hidePopup();
		GameScreen2.pageSelector = readByte();
		int textCount = readCompactInt();
		GameScreen2.initArrays(textCount + 1);
		GameScreen2.selectedItem = 0;
		GameScreen2.columnWidth = 0;
		if (textCount != 0) {
			for (int i = 0; i < textCount; ++i) {
				String text = readUtf();
				int icon = readInt();
				GameScreen2.setText(text, 3009, icon, i);
			}
		}
		GameScreen2.setText(GameScreen2.getStringEntry(0, 3),
				3009, 0, textCount);
	}

	private byte readByte() {
		return inBuffer[readPos++];
	}

	private short readShort() {
		return readShort2();
	}

	// 将有符号字节转为无符号值
	private int readCompactInt() {
		int value = readByte();
		if (value < 0) {
			--value;
			value ^= 255;
			value = 0 - value;
		}
		return value;
	}

	// 将有符号短整数转为无符号值
	private int readCompactShort() {
		int value = readShort2();
		if (value < 0) {
			--value;
			value ^= 65535;
			value = 0 - value;
		}
		return value;
	}
}
