import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes the server's packets and writes the client's. Every inbound packet has a 4-byte
 * length-and-type header and a little-endian body. Every outbound packet is built from offset 0 of
 * one shared 1024-byte buffer, so a sender has to reach flushPacket before the next sender starts
 * writing.
 */
public final class PacketDecoder {

	/**
	 * Ids held while a timed request dialog is open. counter gets the request id (771, 845, 849)
	 * and auxId gets the second id that 845 carries.
	 */
	public static int auxId = 0;

	public static int counter = 0;

	private byte[] buffer;

	/**
	 * A packet that grows past the 1024 bytes allocated in the constructor throws on the write
	 * that overruns.
	 */
	private short writePos = 0;

	/**
	 * Static, so every decoder shares one position. Each packed word must start with bitOffset =
	 * 0, or it inherits the offset left by the previous word.
	 */
	private static int bitOffset = 0;

	/**
	 * Actors that left view, oldest first, at most 20 (leaveView evicts index 0). findCachedObject
	 * moves a looked-up actor to the end, so the least recently used one is evicted first.
	 */
	public static Vector messageQueue = new Vector();

	/**
	 * Start of the reconnect timeout in update(). disconnect() sets it to 0, which turns the
	 * timeout off.
	 */
	public long startTime = GameScreen2.frameTime();

	/**
	 * Passed on to SocketThread, and it picks the reply body for 10000: 2 plus the proxy token, or
	 * 1 plus four zeros.
	 */
	private boolean ready;

	private byte[] inBuffer = null;

	private int readPos = 0;

	private short opcode = 0;

	/**
	 * Holds the length field of the packet being parsed (header included), not a state.
	 * attackAction, fitsInPacket and the optional-field checks compare readPos with it.
	 */
	private int currentState = 0;

	private int stringLength = 0;

	public SocketThread connection;

	// the same socket under the names the screens use: channel (GameScreen2), link (StatusReport)
	public SocketThread channel;

	public SocketThread link;

	/**
	 * Result byte of whichever of several login and result messages came last; handlers overwrite
	 * it freely.
	 */
	private byte flags;

	public static boolean attackSent;

	/**
	 * Id of the last target writeSelectTarget reported; 0 stands for no target.
	 */
	private static int counter2;

	public static void resetBitOffset() {
		bitOffset = 0;
	}

	/**
	 * Takes count bits of value starting at bitOffset, lowest bits first, then advances the
	 * offset. Example: for 13 (binary 1101) after a reset, readBits(v, 2) gives 1 and the next
	 * readBits(v, 2) gives 3. A count below 1 returns 0 but still moves the offset by count.
	 */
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

	/**
	 * With remove false the actor goes back to the end of the queue. With remove true it leaves
	 * the queue, and the caller puts it into its live list instead.
	 */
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

	/**
	 * A unit that is known, whether live or cached, only needs an update (2151). An unknown id
	 * asks for the full record (2150).
	 */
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

	/**
	 * Ignores the player's own id. A unit that leaves keeps its object in messageQueue, so
	 * updatePlayerData and updateMonsterData can bring it back without a full resend.
	 */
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

		// Drop the selection before the unit leaves the lists, so chosenTarget never points at a
		// unit that is gone.
		if (b == HeroUnit.chosenTarget) {
			HeroUnit.chosenTarget = null;
		}
		Actor.removeUnit(id);
		if (b.isHero()) {
			((HeroUnit) b).endSpecial(false);
		}

		// Keeps the cache at 20 entries by evicting the oldest.
		if (messageQueue.size() >= 20) {
			messageQueue.removeElementAt(0);
		}

		messageQueue.addElement(b);
		// Clears out null entries; the --i keeps the index on the element that slid into the
		// removed slot.
		for (int i = 0; i < messageQueue.size(); ++i) {
			Actor b2 = (Actor) messageQueue.elementAt(i);
			if (b2 == null) {
				messageQueue.removeElementAt(i);
				--i;
			}
		}
	}

	/**
	 * Full record of another hero. Field order: id, group, x, y, a 32-bit packed word, a compact
	 * byte holding kind2, two compact bytes, name, optional party block, health, optional
	 * equipment block, optional badge, icon, then the hero params.
	 */
	private void receivePlayerData() {
		int id = readInt();
		int groupID = readInt();

		int posX = readCompactShort();
		int posY = readCompactShort();

		long data0 = readUnsignedInt();
		// The packed word uses all 32 bits: direction 0-2, unused 3-6, level 7-14, walk 15,
		// hasParties 16, hasEquipment 17, facing 18, sharesCount 19-21, phase 22-24, unused 25-26,
		// hasAbout 27, kind 28-31.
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

		// kind2 comes from its own compact byte here. updatePlayerData takes it from the packed
		// word instead.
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
		// An unknown hero is created only when it belongs to the player's current group (playerId,
		// set by enterMap and 524). Any other unknown hero is dropped.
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
		readHeroParams(player, false);
		player.setState(groupID, posX, posY, direction);
		player.setAnimation(iconID, url1, url1X, url1Y, url2X, url2Y);
		player.setSpecial(partyId, partyY, partyX);
		player.level = (byte) level;

		player.count = (byte) dx;
		player.secondCount = (byte) dy;
		player.speed2 = kind;

		player.tryAssign(6, health);

		HeroUnit.refreshMembership(player);
		// A hero created here is appended straight away. An existing one is added only when it is
		// missing, so the list never holds it twice.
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

	/**
	 * Refreshes a hero that is live or was cached by leaveView. Unlike receivePlayerData it takes
	 * no name up front, reads kind2 from the packed word, and reads the name last as a
	 * short-length string.
	 */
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
			// The packed word here uses 26 bits: direction 0-2, unused 3-6, level 7-14, walk 15,
			// hasParties 16, hasEquipment 17, unused 18, hasAbout 19, kind 20-23, kind2 24-25.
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

			// The badge block sits before the icon id on the wire, so it has to be read here,
			// before readShort2 for iconId.
			if (hasAbout == 1) {
				player.badge = readStringRange(0, readByte());
				player.badgeY = readInt();
				player.badgeX = readInt();
			}

			player.active = (walk == 1);
			player.iconId = readShort2();
			readHeroParams(player, false);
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
			// A hero taken out of the cache (flag) is not in Actor.heroes, so it goes back in
			// directly.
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
			// Last field of the packet.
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

	/**
	 * Full record of a monster. The typeId short is read between the bit fields, but the packed
	 * word is already in data0, so the interleaving does not shift the bits.
	 */
	private void receiveMonsterData() {
		int id = readInt();
		int groupID = readInt();
		int posX = readCompactShort();
		int posY = readCompactShort();

		long data0 = readUnsignedInt();
		bitOffset = 0;
		// Packed word: direction 0-2, level 3-10, party 11-18, unused 19, walk 20, hasTarget 21,
		// hasGroup 22.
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
		// Without a target block the destination equals the position, so the monster gets
		// setAction(0, 0) instead of a move.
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
		// As for heroes, a new monster object is created only for the player's own group.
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

	/**
	 * Position update of a monster. The last compact byte packs walk in bit 0 and scale in bits
	 * 1-7. For example, 0x0B gives walk 1 and scale 5.
	 */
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

		// A unit taken from the cache is re-added to Actor.castles, because leaveView removed it
		// from the live lists.
		if (b != null && b.isCastle()) {
			Actor2 m = (Actor2) b;

			m.count = (byte) scale;

			m.x = posX;
			m.y = posY;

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
		Actor.clearLists(false);
	}

	/**
	 * The badge fields are read only when the army has a leader; otherwise the rest of the packet
	 * is simply not read.
	 */
	private void updateSubObjectData() {
		int id = readInt();
		BattleCanvas a = Actor.findArmy(id);
		if (a != null && a.leader != null) {
			int len = readByte();
			a.leader.badge = readStringRange(0, len);
			a.leader.badgeX = readInt();
			a.leader.badgeY = readInt();
		}
	}

	private void requestFullData(int id) {
		writeHeader(8, (short) 2150);

		writeInt(id);

		flushPacket();
	}

	/**
	 * Attack of one unit on another. The two position shorts come only in the long form of the
	 * packet.
	 */
	private void attackAction() {
		int start2 = 0;
		int start3 = 0;

		int start1 = readInt();
		int start4 = readInt();
		int anim = readCompactShort();
		// 18 bytes is the 4-byte header + 4 + 4 + 2 plus the two optional shorts; the short form
		// is 14 bytes.
		if (currentState == 18) {
			start2 = readCompactShort();
			start3 = readCompactShort();
		}
		Actor b1 = GameScreen2.mapKey(start1);
		if (b1 != null) {
			if (b1.isDepleted()) {
				return;
			}
			b1.resetPosition();
			// Position (0, 0) means no position was sent. A unit with sharesCount set keeps its
			// own position.
			if (start2 != 0 || start3 != 0) {
				if (!b1.sharesCount) {
					b1.x = start2;
					b1.y = start3;
				}
				if (b1.sharesCount && Actor.isBlockedAt(start2, start3)) {
					new StringBuffer().append(
							"attacking move to physical place").append(start2)
							.append(" ").append(start3).toString();
				}
			}
			Actor b2 = GameScreen2.mapKey(start4);
			if (b2 != null) {
				b1.faceTowards(b2.x, b2.y);
				// When the target is a unit with sharesCount set, the attacker goes into the
				// history. If the attacker is hostile, the player is idle and active2 is on, the
				// attacker is chosen and a pet item is tried on it.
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

	/**
	 * For a unit with sharesCount set, four more fields follow (HP, HP max, MP, MP max). Other
	 * units bring only a compact percentage byte, so the packet length depends on whose reborn it
	 * is.
	 */
	private void rebornObject() {
		int id = readInt();
		int px = readCompactShort();
		int py = readCompactShort();
		Actor b1 = GameScreen2.mapKey(id);
		if (b1 != null) {
			b1.x = px;
			b1.y = py;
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
				GameScreen2.player.stats[4] = mh;
				GameScreen2.player.setSecondCount(p);
				GameScreen2.player.stats[5] = mp;
				GameScreen2.player.setPhase(0);
				GameScreen2.updateScreen();
				new StringBuffer().append("self reborn  HP=").append(h).append(
						" x=").append(px).append(" Y=").append(py).toString();
				HeroUnit.recordPosition();
			}
		}
	}

	/**
	 * Sets playerId, which receivePlayerData and receiveMonsterData use to accept new units, then
	 * confirms with 2116.
	 */
	private void enterMap() {
		int groupID = readInt();
		int posX = readCompactShort();
		int posY = readCompactShort();

		HeroUnit p = GameScreen2.player;
		p.stopMoving();
		p.group = groupID;
		p.x = posX;
		p.y = posY;
		GameScreen2.playerId = groupID;
		LoadingScreen.ready = true;

		HeroUnit.recordPosition();
		GameScreen2.processSelection();

		int id = groupID;
		// Header 4 is a placeholder; flushPacket writes the real length.
		writeHeader(4, (short) 2116);

		writeInt(id);

		flushPacket();

		new StringBuffer().append("enter map ").append(groupID).append(" X=")
				.append(posX).append(" Y=").append(posY).toString();
	}

	/**
	 * Script dialog. The text and option counts are signed bytes, and an optional Unit record
	 * comes last, read through a ByteReader2.
	 */
	private void receiveScriptDialog() {
		if (GameScreen2.isPopupShown()) {
			GameScreen2.hidePopup();
		}
		byte dialogType = readByte();
		GameScreen2.targetId = readInt();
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
			// Move past the embedded record so readPos stays on the packet.
			readPos += reader.getBytesRead();
		}
		GameScreen2.startLevelFromData(callbackId, title, defaultText, textList,
				opts, unitId, d, dialogType);
	}

	/**
	 * Script callback that fills GameScreen2's text list and switches screens by dialogType: 1
	 * goes to state 73, 2 to state 74, 3 leaves the screen as it is, and any other type replaces
	 * the state with 1.
	 */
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
			// A page size of 0 from the server means 4.
			GameScreen2.pageSize = (mode == 0 ? 4 : mode);
			GameScreen2.columnWidth = 0;
		}
		GameScreen2.defaultText = readUtf();
		int textCount = readCompactInt();
		// One more row than the server sent; it holds the closing entry set below.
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
		// The closing row uses string 3, or string 38 when the dialog has a cancel id.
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

	/**
	 * Length is 14 (4-byte header + 4 + 4 + 2) plus 4 per icon. With 3 icons that is 26 bytes.
	 */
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

	/**
	 * Length is 17 (4-byte header + three ints + count byte) plus 4 per value. With 2 values that
	 * is 25 bytes.
	 */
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

	public final void sendItemChoice(int unitType, int unitId, int dx, int[] dy) { sendIntArrayPacket(unitType, unitId, dx, dy); }

	/**
	 * Two separate bytes: the first is kept as pageCount (0 becomes 4), the second sizes
	 * pageLabels.
	 */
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

	/**
	 * There is no bounds check. A read past the end throws, and processPackets then abandons the
	 * packet.
	 */
	private byte readByte() {
		return inBuffer[readPos++];
	}

	private short readShort() {
		return readShort2();
	}

	// 将有符号字节转为无符号值
	private int readCompactInt() {
		// A negative byte comes back as its unsigned value: -1 (0xFF) gives 255 and -128 (0x80)
		// gives 128, so the result is always 0..255.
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
		// Same mapping for 16 bits: -1 (0xFFFF) gives 65535, so the result is 0..65535.
		int value = readShort2();
		if (value < 0) {
			--value;
			value ^= 65535;
			value = 0 - value;
		}
		return value;
	}

	// Little-endian 16-bit read.
	private short readShort2() {
        short value = (short)(0xff & inBuffer[readPos] | (0xff & inBuffer[readPos + 1]) << 8);
        readPos += 2;
        return value;
    }

    // Little-endian 32-bit read.
    private int readInt() {
        final int value = 0xff & inBuffer[readPos] | (0xff & inBuffer[readPos + 1]) << 8 | (0xff & inBuffer[readPos + 2]) << 16 | (0xff & inBuffer[readPos + 3]) << 24;
        readPos += 4;
        return value;
    }

	// Low word first, then high word.
	private long readLong() {
        // Java evaluates the left operand first, so the first unsigned int taken from the buffer
        // is the low word.
        return ((long) readUnsignedInt() & 0xffffffffL) | ((long) readUnsignedInt() & 0xffffffffL) << 32;
	}

    /**
     * Widened to long, so values from 2^31 up stay positive, up to 4294967295.
     */
    private long readUnsignedInt() {
        final long value = (long)(0xffL & (long)inBuffer[readPos]) | (long)(0xffL & (long)inBuffer[readPos + 1]) << 8 | (long)(0xffL & (long)inBuffer[readPos + 2]) << 16 | (long)(0xffL & (long)inBuffer[readPos + 3]) << 24;
        readPos += 4;
        return value;
    }
	
	private void readBytes(byte[] dest, int destOffset, int length) {
        System.arraycopy(inBuffer, readPos, dest, 0, length);
        readPos += length;
	}

    // Always advances by a single byte.
    private void skipByte(int numBytes) {
        readPos++;
    }
    
    /**
     * Four-byte length prefix. A length outside 1..4095 returns "" and consumes only the 4 prefix
     * bytes.
     */
    private String readUtf() {
        int len = readInt();
        if (len < 1 || len >= 4096) {
            return "";
        } else {
            final byte[] bytes = new byte[len];
            System.arraycopy(inBuffer, readPos, bytes, 0, len);
            readPos += len;
            return Utils.toText(bytes, "UTF-8");
        }
    }

    /**
     * Two-byte signed prefix with the same 1..4095 range. A prefix of 0x8000 or above reads as
     * negative and gives "".
     */
    private String readUtfShortLength() {
        int len = readShortLength();
        if (len < 1 || len >= 4096) {
            return "";
        }
        final byte[] bytes2 = new byte[len];
        System.arraycopy(inBuffer, readPos, bytes2, 0, len);
        readPos += len;
        return Utils.toText(bytes2, "UTF-8");
    }

    /**
     * The prefix is read unsigned (0..65535) and has no upper bound, unlike the two readers above.
     */
    private String readUtfUnchecked() {
        int nByte = readUncheckedLength();
        if (nByte >= 1) {
            final byte[] bytes = new byte[nByte];
            System.arraycopy(inBuffer, readPos, bytes, 0, nByte);
            readPos += nByte;
            return Utils.toText(bytes, "UTF-8");
        }
        return "";
    }

    // Length prefix of readUtfShortLength: a 16-bit little-endian value.
    private int readShortLength() {
        return readShort2();
    }

    // Length prefix of readUtfUnchecked: an unsigned 16-bit little-endian value.
    private int readUncheckedLength() {
        return readCompactShort();
    }

    /**
     * A length of 0 or below returns "" without consuming anything. Callers that pass readByte()
     * therefore get "" for length bytes 0x80..0xFF.
     */
    private String readStringRange(final int startOffset, final int length) {
        if (length <= 0) {
            return "";
        } else {
            final byte[] buf = new byte[length];
            System.arraycopy(inBuffer, readPos, buf, startOffset, length);
            readPos += length;
            return Utils.toText(buf, "UTF-8");
        }
    }

    // Reads a zero-terminated name stored in a fixed 33-byte field.
    private String readFixedName(final int limit, final int defaultValult) {
        // Counts bytes up to the first zero, at most 33. For "Ann" followed by a zero, 3 bytes
        // become the name and readPos still ends 33 bytes after the start.
        int len = 0;
        final int savedPos = readPos;
        for (int i = 0; i < 33 && inBuffer[readPos + i] != 0; i++) {
            ++len;
        }

        final String name = readStringRange(0, len);
        readPos = savedPos + 33;
        return name;
    }

    final void writeByte(final byte b) {
        buffer[writePos++] = b;
    }

    /**
     * Little-endian, low byte first: 0x1234 goes out as 0x34 0x12.
     */
    private void writeShort(final short i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >> 8);
    }

    /**
     * Only the low 16 bits of the int are written.
     */
    final void writeUnsignedShort(final int i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >> 8);
    }

    // raw fields of a packet a screen writes itself (ItemGrid): ids as u16, the rest as bytes
    final void write(byte b) { writeByte(b); }
    final void write(int id) { writeUnsignedShort(id); }

    /**
     * Little-endian: 0x01020304 goes out as 04 03 02 01.
     */
    private void writeInt(final int i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >>> 8);
        buffer[writePos++] = (byte) (i >>> 16);
        buffer[writePos++] = (byte) (i >>> 24);
    }

    private void writeBytes(final byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            buffer[writePos + i] = data[i];
        }
        writePos += data.length;
    }

    /**
     * The length is cast to one byte, so the receiver sees it modulo 256. A string that encodes to
     * null is written as a 4-byte zero instead.
     */
    private void writeUtf(final String str) {
        byte[] bytes;
        if ((bytes = Utils.toBytes(str, "UTF-8")) == null) {
            writeInt(0);
            return;
        }
        writeByte((byte)bytes.length);
        writeBytes(bytes);
    }
	
    // Resets the output buffer and writes the two header shorts.
    private void writeHeader(final int id, final short a) {
        // The id argument lands at offset 0, where flushPacket later stores writePos. The short a
        // is the message type at offset 2.
        writePos = 0;
        writeShort((short)id);
        writeShort(a);
    }
	
    private void writeDefaultHeader(final short a) {
        this.writeHeader(0, a);
    }

	/**
	 * Drains the socket's queue one packet at a time. Returns false once the queue is empty or the
	 * connection is gone, and true when a packet threw; the rest of the queue then waits for the
	 * next update().
	 */
	private boolean processPackets() {
		while (connection != null) {
			this.inBuffer = connection.pollReceived();

			if (this.inBuffer == null) {
				return false;
			}

			this.readPos = 0;

			this.currentState = (short) SocketThread.readPacketLength(inBuffer);

			this.opcode = (short) SocketThread.readPacketType(inBuffer);

			// Adds this packet's byte count, not a time.
			StatusReport.totalTime += (long) this.currentState;

			// skip the length and type header
			this.readPos = 4;

			try {
				boolean fallbackHandled = true;
				// Each case that ends with `break parse` leaves the whole block. Case -1 uses a
				// plain `break`, which exits only the switch and runs the ping-reply code after
				// it. The default sets fallbackHandled to false so handleOpcode gets the packet.
				parse: {
					switch (this.opcode) {
					case -257: {
						int sentTime = this.readInt();
						long now;
						int delay;
						// The echoed time is compared in int, and a negative delay is clamped to
						// 0.
						if ((delay = (int) (now = GameScreen2.frameTime()) - sentTime) < 0) {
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
						// Flag 1 stores the typed account (InputForm.values 0 and 2) as the login
						// and saves it.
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
						// handleLoginResult ends by disconnecting this decoder, except on its
						// early returns. Disconnecting clears connection, which also ends the loop
						// in processPackets.
						handleLoginResult();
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
						GameScreen2.endReconnect();
						GameScreen2.dataChanged = true;
						byte result;
						// 517 carries the character record (facing, a 33-byte name, dir, one
						// skipped byte, five ints, then the hero params), the same layout as 518
						// and 521. 401 carries only a result byte.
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
							// The record builds the player only when none exists. Otherwise its
							// fields are read and dropped.
							if (GameScreen2.player == null) {
								HeroUnit hero;
								(hero = new HeroUnit()).dir = (byte) dir;
								hero.sharesCount = true;
								hero.init(name, roleId, (byte) profession, (byte) team);
								hero.init(name, roleId, 0);
								this.readHeroParams(hero, true);
								hero.team = (byte) team;
								hero.level = (byte) level;
								hero.stance = (byte) stance;
								hero.facing = (byte) facing;
								GameScreen2.player = hero;
								GameScreen2.hero = hero;
								Actor.heroes.addElement(GameScreen2.player);
							}
						} else {
							result = this.readByte();
						}

						// Result 3 is success for both forms. Anything else releases resources.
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

							// With no selection the four button flags and keyHeld are cleared, so
							// no key stays held across the reconnect.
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
						GameScreen2.flagT = true; // the login result (258) reads it as "go on to pendingServer"
						GameScreen2.loginShown = false;
						GameScreen2.endReconnect();

						OptionsMenu.setSound(true);
						break parse;
					}
					case 403:
						GameScreen2.endReconnect();
						OptionsMenu.setSound(true);
						break parse;
					case 513:
						flags = this.readByte();

						// Flag 1 is success. Every other flag drops activeConnection after its
						// toast.
						if (flags == 1) {
							GameMenu.requestSent = false;

							// During a locked reconnect the client asks for its character list
							// again (514); that reply goes to handleLoginAction.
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

						// Runs for success and failure alike whenever input is locked.
						if (GameScreen2.inputLocked) {
							GameMenu.stopSession();
						}

						GameScreen2.hidePopup();
						break parse;
					case 514:
						handleLoginAction();
						break parse;
					case 515:
						flags = this.readByte();
						GameScreen2.hidePopup();

						if (flags == 1) {
							GameMenu.setMode(4);
							GameMenu.requestSent = false;
						}
						break parse;
					case 518:
						handleCharacterCreate();
						break parse;
					case 519:
						handleCharacterDeleteNotice();
						break parse;
					case 520: // id chosen: answer to the 519 request (checkName)
						handleLineRefresh();
						break parse;
					case 521:
						GameScreen2.selectedRole = -1;
						handleCharacterList();
						break parse;
					case 523:
						flags = this.readByte();
						if (2 == flags) {
							GameMenu.setMode(11);
						}
						break parse;
					case 524: // id chosen: change map, after 523 (enter game)
						handleMapChange();
						break parse;
					case 528:
						handlePlayerPlacement();
						break parse;
					case 529:
						GameScreen2.releaseResources();
						break parse;
					case 531: {
						int part = this.readInt();
						// The part number picks which GameScreen2 buffer the bytes fill. Each part
						// brings its own compact-short length.
						switch (part) {
						case 1: {
							int length;
							GameScreen2.bufferB = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.bufferB, 0, length);
							break;
						}
						case 2: {
							int length;
							byte[] header = new byte[length = this.readCompactShort()];
							this.readBytes(header, 0, length);
							GameScreen2.bufferPos = Utils.getShort(header, 0);
							GameScreen2.bufferLength = Utils.getShort(header, 2);
							// The two header shorts are multiplied by 24, so a bufferPos of 3
							// gives an offset of 72.
							GameScreen2.bufferOffset = GameScreen2.bufferPos * 24;
							GameScreen2.bufferLimit = GameScreen2.bufferLength * 24;
							// The last 4 bytes of the header hold one more value.
							GameScreen2.bufferA = GameScreen2.readValue(header, header.length - 4, 4);
							break;
						}
						case 3: {
							int length;
							GameScreen2.bufferC = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.bufferC, 0, length);
							break;
						}
						case 4: {
							int length;
							GameScreen2.commandBytes = new byte[length = this.readCompactShort()];
							this.readBytes(GameScreen2.commandBytes, 0, length);
							GameScreen2.activeConfig.step = 4;
							break;
						}
						default:
							break;
						}
						break parse;
					}
					// These messages are accepted and ignored. The packet is dropped whole, so
					// nothing needs to be read.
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
							// Only subtype units carry the speed short, so the packet length
							// depends on the unit found.
							if (unit.isSubtype()) {
								short speed = this.readShort();
								Actor2 mover;
								(mover = (Actor2) unit).x = fromX;
								mover.y = fromY;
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
								hero.x = fromX;
								hero.y = fromY;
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
							// A blocked tile leaves the unit where it is; the string built here
							// goes nowhere.
							if (Actor.isBlockedAt(tileX, tileY)) {
								new StringBuffer().append(unit.name).append(GameScreen2.getSecondaryString(1028))
										.append(tileX).append(" ").append(tileY).toString();
							} else {
								unit.x = tileX;
								unit.y = tileY;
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
						readStatUpdates();
						break parse;
					case 613: {
						GameScreen2.questsDirty = true;
						GameScreen2.dataChanged = true;
						short questId;
						QuestEntry.removeById(questId = this.readShort());

						int size = QuestEntry.all.size();

						// After a removal the cursor is pulled back into the list. An emptied list
						// leaves it at -1.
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
						updateRank();
						break parse;
					case 619: {
						byte mode;
						// Mode 0 brings exp and expToLevel. Any other mode also brings
						// levelBaseExp and the new level.
						if ((mode = this.readByte()) == 0) {
							GameScreen2.player.exp = this.readInt();
							HeroUnit.expToLevel = this.readInt();
						} else {
							GameScreen2.player.exp = this.readInt();
							HeroUnit.levelBaseExp = this.readInt();
							HeroUnit.expToLevel = this.readInt();
							byte level;
							// Skills are refreshed before the level is stored, so the comparison
							// uses the old level.
							if ((level = this.readByte()) > GameScreen2.player.level) {
								GameScreen2.player.refreshSkills();
							}
							GameScreen2.player.level = level;
						}
						GameScreen2.statsDirty = true;
						break parse;
					}
					case 621:
						// Java evaluates arguments left to right, which matches the wire order:
						// the int first, then the flag byte.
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
						// 0 means active; 624 and 628 use the same inversion for key 8.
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
							// Same order as 619: compare with the old level, then store the new
							// one.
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
						// For an unknown quest the rest of the packet is ignored.
						if ((quest = QuestEntry.findById(questId = this.readShort())) == null) {
							new StringBuffer().append("CMD_SC_PERMISS_DATA_UPDATE mis==null id=").append(questId).toString();
							break parse;
						}

						byte kind;
						if ((kind = this.readByte()) == 0) {
							// Arguments are read left to right, so the compact short comes before
							// the compact byte.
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
						readFriendList();
						break parse;
					case 634:
						handleQuestUpdate();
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
						// Wire order is kind, id, short-length title, unchecked text, then the
						// 64-bit stamp. The argument list reads them in exactly that order.
						MessageBoard.addMessage(this.readInt(), kind, this.readUtfShortLength(), this.readUtfUnchecked(), this.readLong());
						MessageBoard.showTabWithFlag(MessageBoard.tabIndex, false);

						// Messages of kind 11 are filed under tab 7, so the tab comparison uses 7.
						if (kind == 11) {
							kind = 7;
						}

						// A new message in the tab on screen moves the selection down by one,
						// clamped to the list.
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
						readEffect();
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
						handleTeamInfo();
						break parse;
					case 805:
						handleEntryAssign();
						break parse;
					case 806: {
						int reason;
						// Reasons 5, 6 and 13 also clear the pending team state before their
						// message.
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
						// Low 7 bits hold the profession and bit 7 the direction; 0x85 gives 5 and
						// 1.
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
						member.status = 1;
						member.setTeamMode(2);
						HeroUnit.addTeammate(memberId);
						// HeroUnit.counter holds the leader id set by 804 and 805.
						if (memberId == HeroUnit.counter) {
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
						readTurnEvent();
						break parse;
					case 1075:
						readGameStart();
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
						handleGoodsAttribUpdate();
						break parse;
					case 1093:
						GameScreen2.player.gold = this.readInt();
						break parse;
					case 1096:
						handleGoodsExtendAttrib();
						break parse;
					case 1501:
					case 2502:
					case 2507:
					case 2508: {
						GameScreen2.hidePopup();
						String raw;
						String text = Utils.expandCodes(raw = this.readUtf(), "$");
						// 1501 and 2508 go to the message list and 2502 and 2507 to a toast. 2507
						// and 2508 are also stored on the message board under kind 7.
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

						// The two option strings are present only when the packet has bytes left.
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

						// A data count of 255 selects the time-stamp row layout. Any other value
						// selects the key row layout.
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
						handleTableUpdate();
						break parse;
					case 2285:
						handleItemDefinitions();
						break parse;
					case 2286:
						readPlayerPos();
						break parse;
					case 2302:
						readStatus();
						break parse;
					case 2304:
						readBattleStart();
						break parse;
					case 2305:
						readStats();
						break parse;
					case 2306:
						readTrade();
						break parse;
					case 2307:
						readNotice();
						break parse;
					case 2308:
						readFlagV();
						break parse;
					case 2350: {
						byte count = this.readByte();
						// The sort works by copying: each listed slot's Unit gets its new index as
						// slot and goes into a scratch grid. Only after that is the bag emptied
						// and refilled from the scratch grid.
						ItemGrid grid = ItemGrid.getGrid((byte) 0, false, 0);
						ItemGrid sorted;
						(sorted = new ItemGrid(0, grid.slotCount, 0)).setLayout(5, 8, 294, 127);

						for (int i = 0; i < count; i++) {
							byte slot = this.readByte();
							byte amount = this.readByte();
							Unit item;
							(item = grid.getSlot(slot)).slot = (byte) i;
							item.count = (short) amount;
							sorted.addGoods(item, i);
						}

						// Clearing has to wait until every listed slot has been fetched from grid.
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
							(item = grid.getSlot(slot)).slot = (byte) i;
							item.count = (short) amount;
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

						// Each entry becomes "id^value^title^description^state". 2408 splits on
						// "^" into these five fields.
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
						// 2404 and 2414 open their screens (64 and 79); 2403 only refreshes the
						// list.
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
						// The record is the last field, so readPos does not need to move past it.
						if ((GameMenu2.count = this.readByte()) > 0) {
							GameMenu2.selectedEntry = Unit.read(new ByteReader2(this.inBuffer, this.readPos));
						}

						// Opening an entry answers at once with 2412 and its index, through
						// activeConnection.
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
							// Field 4 is the state written by 2403; it is reset to "0" here.
							Byte.parseByte((fields = Utils.splitInto((String) GameMenu2.items.elementAt(GameMenu2.lastIndex), "^", 5))[4]);
							fields[4] = "0";
							GameMenu2.items.setElementAt(Utils.join(fields), GameMenu2.lastIndex);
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
						// Last field of the packet, so readPos is left where it is.
						ItemGrid.selectedGoods = goods = Unit.read(new ByteReader2(this.inBuffer, this.readPos));

						// A record without a description gets an empty one and asks for the full
						// text with 966 (requestUnit).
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
							// One slot more than the server sent; it holds the closing action
							// (string 718, id 0).
							ListScreen.menuIds = new int[menuCount + 1];
							ListScreen.actions = new String[menuCount + 1];
							for (int i = 0; i < menuCount; i++) {
								ListScreen.actions[i] = this.readUtfShortLength();
								ListScreen.menuIds[i] = this.readInt();
							}
							ListScreen.actions[menuCount] = GameScreen2.getSecondaryString(718);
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
						// The selection is 1-based; anything at or below 1 becomes the first row.
						if ((selected = this.readInt()) <= 1) {
							selected = 1;
						}
						if (menuCount == 0) {
							new StringBuffer().append("LISTBOX_DIALOG MENU IS NULL").append(ListScreen.position).toString();
						}
						GameScreen2.pushState(56);
						if (GameScreen2.pageSize != 0) {
							// With pageSize 4 and selection 6 this gives page 1, row 1.
							GameScreen2.rowInPage = (selected - 1) % GameScreen2.pageSize;
							GameScreen2.pageIndex = (selected - 1) / GameScreen2.pageSize;
						}
						ListScreen.refresh();
						GameScreen2.hidePopup();
						break parse;
					}
					case 2505: {
						// Only the list screen (56) and the pet screen (59) take a label. In any
						// other state the packet is ignored.
						if (GameScreen2.isState(56)) {
							int itemId;
							ListItem item;
							if ((item = ListScreen.findItem(itemId = this.readInt())) != null) {
								item.label = this.readUtfUnchecked();
							}
							break parse;
						}
						int petId;
						Pet pet;
						if (GameScreen2.isState(59) && (pet = Pet.findById(petId = this.readInt())) != null) {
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

							// A subtitle follows only when the flag byte is 1.
							if (this.readByte() == 1) {
								ListScreen.subtitle = this.readUtfShortLength();
							}
						}
						break parse;
					case 2509:
						readNameTable();
						break parse;
					case 2702: {
						byte group = this.readByte();
						byte count = this.readByte();
						for (int i = 0; i < count; i++) {
							short option;
							// The high byte is the setting and the low byte its value: 0x0203 sets
							// setting 2 to 3.
							OptionsMenu.setSetting(group, (option = this.readShort()) >> 8 & 0xff, option & 0xff);
						}
						SaveStore.syncRecord(true, 3);
						OptionsMenu.applySoundSettings();
						break parse;
					}
					case 2706: {
						byte count;
						OptionsMenu.flags = new byte[count = this.readByte()];
						for (int i = 0; i < count; i++) {
							OptionsMenu.flags[i] = this.readByte();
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
						readTableData();
						break parse;
					case 3002:
						receiveScriptDialog();
						break parse;
					case 3004:
						handleServerConfig();
						break parse;
					default:
						fallbackHandled = false;
						break parse;
					}

					// ping reply: the server echoes the client's send time
					int sentTime = this.readInt();
					int now;
					int delay;
					if ((delay = (now = (int) GameScreen2.frameTime()) - sentTime) < 0) {
						delay = 0;
					}
					GameScreen2.pingValue = delay;
				}

				boolean handled = fallbackHandled;
				if (!fallbackHandled) {
					handled = handleOpcode();
				}
				if (!handled) {
					// Neither switch knew this opcode; the packet is dropped.
					new StringBuffer().append("ill-cmd: ").append(this.opcode).toString();
				}
				this.inBuffer = null;
				this.readPos = 0;
			} catch (Exception e) {
				new StringBuffer().append("ParseData error!").append(this.opcode).toString();
				e.printStackTrace();

				new StringBuffer().append("PasDatErr!").append(this.opcode).append("").append(e.toString()).toString();

				// A packet that threw is abandoned with inBuffer still set. The loop stops, and
				// the next update() polls a fresh packet.
				this.readPos = 0;
				return true;
			}
		}

		return false;
	}

    /**
     * Second dispatch table, reached only when processPackets' switch falls to its default.
     * Returns false for an unknown opcode.
     */
    private boolean handleOpcode() {
        boolean flag = true;
        switch (opcode) {
            case 5:
                flags = readByte();
                break;

            case 265: {
                byte result = readByte();
                String message = readUtfShortLength();
                LoginScreen.lastMessage = readUtfShortLength();
                // Results 10 and 19 show the message in dialog 28 with 0, result 21 with 39. Other
                // results only get a notice, and only when verboseNotices is on.
                if (result != 10 && result != 19) {
                    if (result == 21) {
                        GameScreen2.showDialog(28, GameScreen2.text(873), message, 39);
                    } else if (GameScreen2.verboseNotices) {
                        GameScreen2.showNotice(GameScreen2.text(874));
                    }
                } else {
                    GameScreen2.showDialog(28, GameScreen2.text(873), message, 0);
                }
                GameScreen2.closeWaiting();
                break;
            }

            case 267:
                readIntArray();
                break;

            case 620:
                handleNpcStates();
                break;

            case 641:
                GameScreen2.showMessage(GameScreen2.text(901), true);
                GameScreen2.refreshFlag = 3;
                break;

            case 642:
                readItemColor();
                break;

            case 647:
                // Arguments are read left to right: the time int, then the flag byte.
                handleTimer(readInt(), readByte());
                break;

            case 648:
                readBuff();
                break;

            case 649: {
                long stamp = readLong();
                String name = readUtfShortLength();
                GameScreen2.addMessage(name, stamp);
                break;
            }

            case 650:
                readFlagU();
                break;

            case 651:
                GameScreen2.player.setReady(true);
                break;

            case 652:
                handleBatchToggle();
                break;

            case 654:
                readTileUpdate();
                break;

            case 655:
                readStringTable();
                break;

            case 656:
                skipFields();
                break;

            case 700: {
                String ss = readUtfShortLength();
                String tradeMsg = readUtfShortLength();

                if (GameScreen2.player != null) {
                    GameScreen2.player.name = ss;
                    GameScreen2.player.message = tradeMsg;
                }
                break;
            }

            case 701: {
                int linkSize = readInt();
                String link = readUtfShortLength();
                Actor actor = Actor.findHero(linkSize);
                if (actor != null)
                    actor.name = link;
                break;
            }

            case 771:
                handleLoadRequest();
                break;

            case 777: {
                GameScreen2.closeWaiting();
                byte resultCode = readByte();
                String otherName = readStringRange(0, readInt());
                if (resultCode == 1) {
                    GameScreen2.showMessage((new StringBuffer()).append(otherName).append(GameScreen2.textAt(0, 89)).toString(), true);
                } else if (resultCode == 2) {
                    GameScreen2.showMessage((new StringBuffer()).append(GameScreen2.text(991)).append(otherName).toString(), true);
                } else if (resultCode == 5) {
                    GameScreen2.showMessage((new StringBuffer()).append(otherName).append(GameScreen2.text(992)).toString(), true);
                } else if (resultCode == 6) {
                    GameScreen2.showMessage(GameScreen2.text(993), true);
                }
                break;
            }

            case 778:
                handleActiveId();
                break;

            case 835:
                WIDGET.text = readStringRange(0, readInt());
                GameScreen2.refreshFlag = 1;
                break;

            case 838:
                switch (readByte()) {
                    case 1:
                        GameScreen2.showMessage(GameScreen2.text(982), true);
                        break;

                    case 2:
                        GameScreen2.showMessage(GameScreen2.text(882), true);
                        break;

                    case 3:
                        GameScreen2.showMessage(GameScreen2.text(983), true);
                        break;

                    case 4:
                        GameScreen2.showMessage(GameScreen2.text(984), true);
                        break;

                    case 5:
                        GameScreen2.showMessage(GameScreen2.text(985), true);
                        break;

                    case 6:
                        GameScreen2.showMessage(GameScreen2.text(906), true);
                        break;

                    case 7:
                        GameScreen2.showMessage(GameScreen2.text(986), true);
                        break;

                    case 8:
                        GameScreen2.showMessage(GameScreen2.text(987), true);
                        break;

                    case 9:
                        GameScreen2.showMessage(GameScreen2.text(988), true);
                        break;

                    case 10:
                        GameScreen2.showMessage(GameScreen2.text(989), true);
                        break;

                    case 11:
                        GameScreen2.showMessage(GameScreen2.text(990), true);
                        break;
                }
                break;

            case 839: {
                int teamId = readInt();
                readInt();
                readInt();
                // variable-length blocks that are read and skipped
                int firstLength = readInt();
                // Each block's length is checked against the bytes left. The first one that does
                // not fit ends the case before teamId is set.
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
                GameScreen2.player.teamId = teamId;
                break;
            }

            case 842: {
                byte type2 = readByte();
                int memberId = readInt();
                String link = readUtfShortLength();
                // low 7 bits and the top bit carry two separate values
                int packed = readCompactInt();
                // 0x85 gives level 5 and sex 1.
                int lv = packed & 0x7f;
                int sex = packed >> 7;
                byte profession = readByte();
                int look = readInt();
                byte role = readByte();
                int appearance = readInt();
                byte state = readByte();
                switch (type2) {
                    case 1: {
                        HeroUnit hero = Actor.findHeroIn(GameScreen2.teamMembers, memberId);
                        // A new member is added to the list; a member already listed only raises
                        // an alert before the update.
                        if (hero == null) {
                            hero = new HeroUnit();
                            GameScreen2.teamMembers.addElement(hero);
                        } else {
                            GameScreen2.showAlert(GameScreen2.text(980));
                        }
                        hero.id = memberId;
                        hero.teamRole = role;
                        hero.heroClass = (byte) profession;
                        hero.status = state;
                        hero.level = (byte) lv;
                        hero.gender = (byte) sex;

                        if (hero.id == GameScreen2.player.id) {
                            GameScreen2.player.teamRole = role;
                        }
                        hero.name = link;
                        hero.appearance = appearance;

                        hero.setPose(4);

                        HeroUnit.updateMember(memberId, look, role);
                        GameScreen2.showMessage((new StringBuffer()).append(hero.name).append(GameScreen2.text(981)).toString(), true);
                        break;
                    }

                    case 2:
                        HeroUnit.removeMember(memberId);
                        GameScreen2.refreshFlag = 3;
                        break;

                    case 3:
                        HeroUnit.setMemberRole(memberId, role);
                        break;

                }
                break;
            }

            case 845:
                handleTimedAction();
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
                GameScreen2.showMessage(GameScreen2.text(887), true);
                break;

            case 849: {
                int idPetUnit = readInt();
                String petNid = readUtfShortLength();
                // A busy player declines at once with answer 3 (809).
                if (GameScreen2.isBusy()) {
                    replyBusy(idPetUnit);
                    break;
                }
                // counter is set only if the 30-second dialog is actually shown.
                if (GameScreen2.showTimedDialog(6, GameScreen2.label(162), Utils.format(GameScreen2.text(979), petNid), 2, 30000L))
                    counter = idPetUnit;
                break;
            }

            case 853:
                GameScreen2.player.teamId = 0;
                GameScreen2.player.teamRole = 0;
                GameScreen2.showMessage(GameScreen2.text(906), true);
                HeroUnit.clearTeam();
                GameScreen2.refreshFlag = 3;
                break;

            case 854: {
                int level = readInt();
                byte type = readByte();
                stringLength = readInt();
                String link = readStringRange(0, stringLength);
                for (int i = 0; i < GameScreen2.teamMembers.size(); i++) {
                    if (((HeroUnit) GameScreen2.teamMembers.elementAt(i)).id == level) {
                        ((HeroUnit) GameScreen2.teamMembers.elementAt(i)).status = type;
                        ((HeroUnit) GameScreen2.teamMembers.elementAt(i)).name = link;
                    }

                }
                break;
            }

            case 855: {
                int i = readCompactInt();
                NameTable.ids = new int[i];
                NameTable.names = new String[i];
                for (int j = 0; j < i; j++) {
                    short id = readShort();
                    String s = readUtfShortLength();
                    NameTable.ids[j] = id;
                    NameTable.names[j] = s;
                }

                GameScreen2.activeMenu = new NameTable(2);
                NameTable.load();
                GameScreen2.openScreen(83);
                GameScreen2.closeWaiting();

                break;
            }

            case 882:
                ItemGrid.refresh();
                switch (readByte()) {
                    case 1:
                        GameScreen2.showMessage(GameScreen2.text(972), true);
                        break;

                    case 2:
                        GameScreen2.showAlert(GameScreen2.text(973));
                        break;

                    case 3:
                        GameScreen2.showMessage(GameScreen2.text(898), true);
                        break;

                    case 4:
                        GameScreen2.showAlert(GameScreen2.text(974));
                        break;

                    case 5:
                        GameScreen2.showAlert(GameScreen2.text(975));
                        break;

                    case 6:
                        GameScreen2.showAlert(GameScreen2.text(976));
                        break;

                    case 7:
                        GameScreen2.showAlert(GameScreen2.text(977));
                        break;

                    case 8:
                        GameScreen2.showAlert(GameScreen2.text(247));
                        break;

                    case 9:
                        GameScreen2.showAlert(GameScreen2.text(978));
                        GameScreen2.closeWaiting();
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
                String senderName = readStringRange(0, stringLength);
                if (HeroUnit.requestMode > 0) {
                    if (GameScreen2.isBusy()) {
                        replyBusy(requestId);
                        break;
                    }
                    GameScreen2.pendingRequestName = senderName;
                    GameScreen2.bitIndexB = senderId;
                    GameScreen2.bitIndexC = requestId;
                    GameScreen2.showTimedDialog(1, GameScreen2.label(162),
                            new StringBuffer().append("^b").append(senderName).append("^b").append(GameScreen2.label(221)).toString(), 2,
                            30000L);
                    break;
                }
                sendTripleB(senderId, requestId, 3);
                break;
            }

            case 905:
                handleRemoveEntry();
                break;

            case 908:
                updateMonsterEntry();
                break;

            case 909:
                GameScreen2.showMessage(GameScreen2.text(882), true);
                break;

            case 910:
                readInt();
                GameScreen2.windowTitle = readUtf();
                GameScreen2.refreshUi();
                GameScreen2.resetState();
                GameScreen2.reloadData();
                GameScreen2.setScene(5, true);
                GameScreen2.refreshFlag = 3;
                break;

            case 912:
                GameScreen2.closeWaiting();
                ItemGrid.refresh();
                ItemGrid.reset(true);
                GameScreen2.refreshUi();
                GameScreen2.showMessage(GameScreen2.text(883), true);
                break;

            case 913:
                GameScreen2.showMessage(GameScreen2.text(877), true);
                break;

            case 914:
                GameScreen2.showMessage(GameScreen2.text(878), true);
                break;

            case 915:
                GameScreen2.showMessage(new StringBuffer().append(GameScreen2.text(879)).append(GameScreen2.label(264)).toString(), true);
                break;

            case 916:
                GameScreen2.showMessage(GameScreen2.text(880), true);
                break;

            case 917:
                GameScreen2.showMessage(GameScreen2.text(881), true);
                break;

            case 930:
                ItemGrid.refresh();
                flags = readByte();
                if (1 == flags)
                    HeroUnit.points = readInt();
                else if (0 == flags)
                    GameScreen2.showAlert(GameScreen2.text(885));
                else if (2 == flags)
                    GameScreen2.showMessage(Utils.fillString(GameScreen2.text(886), MenuRenderer.lastText), true);
                break;

            case 931:
                GameScreen2.closeWaiting();
                GameScreen2.showMessage(GameScreen2.text(884), true);
                break;

            case 932:
                flags = readByte();
                GameScreen2.accessFlag = flags;
                if (1 == flags)
                    HeroUnit.points = readInt();
                break;

            case 950:
                handleGoodsRemove();
                break;

            case 951:
                handleInterfaceUpdate();
                break;

            case 954: {
                byte packId = readByte();
                ItemGrid igrid = ItemGrid.getGrid(packId, false, 0);
                int id = readCompactShort();
                byte position = readByte();

                Unit anomaly = null;
                // Pack 5 addresses GameScreen2.player.items; other ids go through ItemGrid.
                if (packId == 5) {
                    anomaly = GameScreen2.player.items[position];
                } else {
                    anomaly = igrid.getItem(position);
                }

                if (anomaly == null) {
                    Utils.log(new StringBuffer().append("UpdateOneItem Null ").append(id).toString());
                    break;
                }

                // The record applies only when the slot still holds the same id.
                if (id == anomaly.id) {
                    ByteReader2 reader = new ByteReader2(inBuffer, readPos);

                    Unit.readInto(reader, anomaly);
                    new StringBuffer().append("UpdateOneItem P=").append(position).append(" D=").append(id).toString();
                    GameScreen2.refreshFlag = 3;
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
                // Pack 5 is the equipment array again; other packs are grids and get a refresh.
                if (packId == 5) {
                    GameScreen2.player.items[goodsItem.slot] = goodsItem;
                } else {
                    ItemGrid igrid = ItemGrid.getGrid(packId, false, 0);
                    igrid.addGoods(goodsItem, goodsItem.slot);
                    GameScreen2.refreshPack(packId);
                }
                // Three or fewer empty slots left raises the hint.
                if (GameScreen2.imageA.countEmpty() <= 3) {
                    GameScreen2.setHint(21);
                    PopBox.show(95, 56, 180, 1, 5000, GameScreen2.label(382));
                    GameScreen2.timestamps[2] = GameScreen2.frameTime();
                }
                ItemGrid.refresh();
                break;
            }

            case 966: {
                int itemId = readCompactShort();
                String nick = readUtf();
                GameScreen2.setItemName(itemId, nick);

                // The open detail view changes only when the renamed item is the one selected.
                if (ItemGrid.selectedGoods != null && ItemGrid.selectedGoods.id == itemId && ItemGrid.selectedId == itemId) {
                    ItemGrid.selectedGoods.name = nick;
                    ItemGrid.refreshView(false, null, null);
                }
                GameScreen2.closeWaiting();
                break;
            }

            case 973:
                GameScreen2.showMessage(GameScreen2.text(898), true);
                GameScreen2.closeWaiting();
                GameScreen2.refreshFlag = 3;
                break;

            case 974:
                GameScreen2.closeWaiting();
                GameScreen2.showMessage(GameScreen2.text(900), true);
                break;

            case 975:
                GameScreen2.showMessage(GameScreen2.text(899), true);
                GameScreen2.closeWaiting();
                break;

            case 976:
                updateItemQuantity();
                break;

            case 977:
                handleGoodsCount();
                break;

            case 980:
                handleGoodsPrice();
                break;

            case 981:
                handleGoodsTransfer();
                break;

            case 982:
                handleChatLine();
                break;

            case 983:
                handleChatLineWithFlag();
                break;

            case 985:
                // Arguments are read left to right: the byte, then the int.
                showNotice(readByte(), readInt());
                break;

            case 986:
                handleWarning(readByte());
                break;

            case 987:
                // The compact short comes first, then the compact byte.
                checkProximity(readCompactShort(), readCompactInt());
                break;

            case 988:
                readGridGoods();
                break;

            case 989:
                readItemData(true);
                break;

            case 1001:
                readMessage();
                break;

            case 1004:
                readSpellData();
                break;

            case 1009:
                readPlayerData();
                break;

            case 1013:
                readInt();
                readInt();
                readInt();
                break;

            case 1015:
            case 2111:
                // 1015 brings a unit id. 2111 has none and always means the player.
                applyStatUpdate(opcode == 2111);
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
                GameScreen2.showAlert(GameScreen2.text(904));
                GameScreen2.refreshFlag = 3;
                break;

            case 1092:
                handle1092();
                break;

            case 1100:
                handleStatusReply();
                break;

            case 1102:
                handleStatusMessage();
                break;

            case 1104:
                GameScreen2.showMessage(GameScreen2.text(946), true);
                GameScreen2.closeWaiting();
                break;

            case 1106:
                handleResultCode();
                break;

            case 1107:
                handleNamedResult();
                break;

            case 1108:
                flags = readByte();
                if (1 == flags) ;
                break;

            case 1109:
                handleNamedResultAlt();
                break;

            case 1110:
                flags = readByte();
                if (1 == flags) {
                    GameScreen2.showMessage(GameScreen2.text(892), true);
                }
                break;

            case 1113:
                handleValueResult();
                break;

            case 1115:
                handleSimpleResult();
                break;

            case 1118:
                handleEventReply();
                break;

            case 1124:
                flags = readByte();
                if (1 == flags) {
                    GameScreen2.closeWaiting();
                    GameScreen2.showMessage(GameScreen2.text(896), true);
                    break;
                }
                GameScreen2.showMessage(GameScreen2.text(897), true);
                break;

            case 1126:
                // View mode 6 is applied again; any other mode drops back to 0.
                if (ViewMode.current == 6) {
                    ViewMode.set(ViewMode.current);
                } else {
                    ViewMode.set(0);
                }
                GameScreen2.showMessage(GameScreen2.text(902), true);
                GameScreen2.refreshFlag = 3;
                break;

            case 1127:
                GameScreen2.closeWaiting();
                GameScreen2.showAlert(GameScreen2.text(903));
                break;

            case 1128:
                handleResultSwitch();
                break;

            case 1129:
                handleLabelResult();
                break;

            case 1140:
                readPlayerStat();
                break;

            case 1145:
                handleWarningMessage();
                break;

            case 1202:
                handleChatInvite();
                break;

            case 1220: {
                ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                Pet.readList(reader);
                // The reader started at readPos, and its position is taken back as the new
                // readPos.
                readPos = reader.pos;
                break;
            }

            case 1221:
                Pet.apply(Pet.read(new ByteReader2(inBuffer, readPos)));
                break;

            case 1224:
                handleLevelUpdate();
                break;

            case 1225: {
                int actorId = readInt();
                long time = readLong();
                Actor actor = GameScreen2.findActor(actorId);
                if (actor != null && !actor.isRemoved()) {
                    actor.state = 3;
                    actor.setStateTime(time);
                    if (actor.isNpc() && ((Actor2) actor).typeId == GameScreen2.identity(159)) {
                        Actor2 npc = (Actor2) actor;
                        npc.mode = 2;
                        npc.setAction(3);
                    }
                    // Only other actors get the 500 recordTimer.
                    if (actor != GameScreen2.player) {
                        actor.recordTimer = 500;
                    }
                }
                break;
            }

            case 1227: {
                int skillId = readCompactShort();
                byte err = readByte();
                int lcd = readInt();
                HeroUnit.setSkillCooldown(skillId, lcd);
                new StringBuffer().append("SkillError skillId=").append(skillId).append(" err=").append(err).append("   Lcd ").append(lcd).toString();
                break;
            }

            case 1228:
                if (readByte() == 0) {
                    GameScreen2.disableOverlay();
                    break;
                }

                GameScreen2.enableOverlay();
                break;

            case 1229:
                Pet.setState(readShort());
                break;

            case 1240: {
                Actor actor = GameScreen2.findActor(readInt());
                if (actor != null) {
                    actor.clearEntries();
                    int count = readCompactInt();
                    for (int i = 0; i < count; i++) {
                        // A fresh reader per entry, and readPos advances by what each entry used,
                        // so the entries follow one another.
                        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                        TimedItem entry = new TimedItem();
                        entry.read(reader);
                        actor.addEntry(entry);
                        readPos += reader.consumed();
                    }
                }
                break;
            }

            case 1241: {
                Actor actor = GameScreen2.findActor(readInt());
                if (actor != null) {
                    // Last field, so readPos is not advanced.
                    ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                    TimedItem entry = new TimedItem();
                    entry.read(reader);
                    actor.addEntry(entry);
                }
                break;
            }

            case 1242: {
                int actorId = readInt();
                Actor actor = GameScreen2.findActor(actorId);
                int count = readCompactInt();
                if (actor != null) {
                    for (int i = 0; i < count; i++) {
                        // Masked to 0..255 because effect ids above 127 arrive as negative bytes.
                        int effectId = readByte() & 0xff;
                        new StringBuffer().append("add effect: ").append(effectId).append(" to unit: ").append(actorId)
                                .toString();
                        boolean added = actor.addEffect(effectId);
                        // With flag 1 the two shorts are always read, to stay on the next entry.
                        // They are stored only when the effect was added.
                        if (readByte() == 1) {
                            short[] values = new short[2];
                            values[0] = readShort();
                            values[1] = readShort();
                            if (added) {
                                actor.positionCache.put(new Integer(effectId), values);
                            }
                        }
                    }
                }
                break;
            }

            case 1243: {
                int actorId = readInt();
                short effectId = readShort();
                Actor actor = GameScreen2.findActor(actorId);
                if (actor != null) {
                    actor.removeEffect(actor.effectAt(effectId));
                }
                break;
            }

            case 1245: {
                int cid = readCompactShort();
                long num = readInt();
                if (GameScreen2.player != null) {
                    TimedItem item = GameScreen2.player.findEntry(cid);
                    if (item != null) {
                        item.amount += num;
                    }
                }
                break;
            }

            case 1246:
                // Arguments are read in wire order: flag byte, five shorts, then a byte.
                ParticleSystem.spawn(readByte() == 1, readShort(), readShort(), readShort(), readShort(), readShort(), readByte());
                break;

            case 1261:
                handleDuelOrder();
                break;

            case 1262:
                GameScreen2.showAlert(GameScreen2.text(905));
                GameScreen2.refreshFlag = 3;
                break;

            case 1263:
                GameScreen2.showAlert(GameScreen2.text(910));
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
                    int statusId = readCompactInt();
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
                GameScreen2.closeWaiting();
                if (readByte() == 1) {
                    GameScreen2.showMessage(GameScreen2.text(876), true);
                }
                break;

            case 1281:
                readRegionData();
                break;

            case 1288:
                GameScreen2.eventReady = true;
                GameScreen2.eventStage = 2;
                break;

            case 1289:
                GameScreen2.eventActive = true;
                GameScreen2.eventStage = 2;
                break;

            case 1290:
                GameScreen2.eventFinished = true;
                GameScreen2.eventStage = 2;
                break;

            case 1291:
                GameScreen2.eventFailed = true;
                GameScreen2.eventStage = 2;
                break;

            case 1292: {
                int data = readCompactInt();
                byte type3 = (byte) (data & 127);

                int id1 = readInt();
                int x = readInt();
                int y = readInt();
                new StringBuffer().append(GameScreen2.text(888)).append(data).toString();

                for (int i2 = 0; i2 < GameScreen2.sceneObjects.size(); i2++) {
                    Base base = (Base) GameScreen2.sceneObjects.elementAt(i2);
                    if (base != null && base.kind == 4) {
                        ActorDef sprite = (ActorDef) base;
                        if (sprite.kind == type3 && sprite.rank == 2) {
                            break;
                        }
                    }
                }
                GameScreen2.spawnObject(type3, x, y, id1, null, null, (byte) 2, false);
                break;
            }

            case 1293: {
                int type1 = readCompactInt();
                byte type3 = (byte) (type1 & 127);
                // The low 7 bits hold the type; bit 7 set hides the object.
                boolean isVisible = type1 >> 7 == 0;
                byte markType = readByte();
                new StringBuffer().append(GameScreen2.text(889)).append(type1).toString();
                for (int j = 0; j < GameScreen2.sceneObjects.size(); j++) {
                    Base base = (Base) GameScreen2.sceneObjects.elementAt(j);
                    if (base != null && base.kind == 4) {
                        ActorDef sprite = (ActorDef) base;
                        if (sprite.typeId == type3) {
                            sprite.visible = isVisible;
                            if (sprite.visible) {
                                if (markType == 1) {
                                    new QuestEntry();
                                    QuestEntry.mark(0, sprite.mapRef, sprite.x, sprite.y);
                                    GameScreen2.addMarker(GameScreen2.text(890), GameScreen2.currentMap, GameScreen2.player.sceneId, (short) sprite.x, (short) sprite.y, 0);
                                } else {
                                    GameScreen2.addMarker(GameScreen2.text(891), GameScreen2.currentMap, GameScreen2.player.sceneId, (short) sprite.x, (short) sprite.y, 0);
                                }
                                GameScreen2.refreshObject(sprite);
                            }
                        }
                    }
                }
                break;
            }

            case 1294:
                handleStatsTable();
                break;

            case 1296:
                GameScreen2.eventRewardShown = true;
                GameScreen2.eventActive = false;
                break;

            case 1297:
                GameScreen2.eventExited = true;
                GameScreen2.eventActive = false;
                break;

            case 1298:
                GameScreen2.eventTime = GameScreen2.now();
                GameScreen2.showMessage(GameScreen2.text(908), true);
                GameScreen2.eventTimerOn = true;
                break;

            case 1299:
                readInt();
                readInt();
                GameScreen2.showMessage(GameScreen2.text(909), true);
                break;

            case 1401:
                GameScreen2.serverOption = readCompactInt() != 0 ? true : false;
                break;

            case 1402:
                GameScreen2.closeWaiting();
                GameScreen2.showNotice(GameScreen2.text(907));
                break;

            case 1421:
                applyInventoryUpdate();
                break;

            case 1423:
                applyMapLoad();
                break;

            case 1425:
                applyNpcUpdate();
                break;

            case 1431:
                applyDialogOpen();
                GameScreen2.refreshUi();
                break;

            case 1433:
                applyDialogClose();
                GameScreen2.refreshUi();
                break;

            case 1435:
                applyEntityUpdate();
                break;

            case 1439:
                applyEntityRemove();
                break;

            case 1443:
                applyItemCount();
                break;

            case 1444:
                applyEntityMessage();
                break;

            case 1445:
                applySlotUpdate();
                break;

            case 1446:
                applyWaitMessage();
                break;

            case 1447:
                applyChatName();
                break;

            case 1448:
                applyEntityName();
                break;

            case 1449:
                GameScreen2.showNotice(GameScreen2.text(913));
                break;

            case 1450:
                // The target id is read only while the player has a task.
                if (GameScreen2.player.activeTask != null) {
                    GameScreen2.targetId = readInt();
                    HeroUnit.pendingAction = 16;
                }
                break;

            case 1453:
                applyInventoryLoad();
                break;

            case 1500:
                GameScreen2.closeWaiting();
                flags = readByte();
                // Flag 1 reads and drops an int and a string, then opens form 15.
                if (1 == flags) {
                    readInt();
                    readUtf();
                    InputForm.show((byte) 15);
                    break;
                }
                GameScreen2.showToast(GameScreen2.text(911), 0, 3000);
                break;

            case 1503: {
                int count = readCompactInt();
                int kind = readCompactInt();
                for (int i = 0; i < count; i++) {
                    int id = readInt();
                    int remain = readInt();
                    // Kind 1 sets skill cooldowns; any other kind sets item cooldowns.
                    if (kind == 1) {
                        HeroUnit.setSkillCooldown(id, remain);
                        new StringBuffer().append("SkillId=").append(id).append(" Remain=").append(remain).toString();
                    } else {
                        GameScreen2.imageA.setCooldown(id, remain);
                    }
                }
                GameScreen2.cooldownRefresh = 3;
                break;
            }

            case 1504: {
                int itemId = readCompactShort();
                int remain = readInt();
                GameScreen2.imageA.setCooldown(itemId, remain);
                GameScreen2.showAlert(GameScreen2.text(912));
                break;
            }

            case 1505:
                HeroUnit.setSkillCooldown(readCompactShort(), readInt());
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
                    Settings2.ids = new int[optionCount];
                    Settings2.labels = new String[optionCount];
                    for (int i = 0; i < optionCount; i++) {
                        Settings2.ids[i] = readInt();
                        Settings2.labels[i] = new StringBuffer().append(i + 1).append(".").append(readUtfShortLength()).toString();
                    }
                }
                byte playerCount = readByte();
                GameScreen2.listCursor = 0;
                GameScreen2.pageCount = pageCount;
                // moving back a page puts the cursor on the last entry
                if (GameScreen2.currentPage > page) {
                    GameScreen2.listCursor = playerCount - 1;
                }
                GameScreen2.currentPage = page;
                Settings2.players = new Vector<>();
                for (int i = 0; i < playerCount; i++) {
                    int playerId = readInt();
                    String playerName = readUtfShortLength();
                    byte grade = readByte();
                    byte profession = readByte();
                    int packed = readCompactInt();
                    int level = packed & 0x7f;
                    int gender = packed >> 7;
                    HeroUnit hero = new HeroUnit();
                    hero.id = playerId;
                    hero.init(playerName, playerId, (byte) level, (byte) 0);
                    hero.level = (byte) level;
                    hero.gender = (byte) gender;
                    hero.heroClass = profession;
                    hero.grade = grade;
                    hero.status = 1;
                    // Grade 3 or above gives status 0.
                    if (grade >= 3) {
                        hero.status = 0;
                    } else {
                        hero.status = 1;
                    }
                    Settings2.players.addElement(hero);
                }
                Settings2.mode = listType;
                // List types 2 and 3 switch screens; the others open screen 81 on top.
                if (listType == 0) {
                    GameScreen2.openScreen(81);
                    Settings2.show((byte) 4);
                } else if (listType == 4) {
                    GameScreen2.openScreen(81);
                    Settings2.show((byte) 6);
                } else if (listType == 100) {
                    GameScreen2.openScreen(81);
                    Settings2.show((byte) 7);
                } else if (listType == 1) {
                    GameScreen2.openScreen(81);
                    Settings2.show((byte) 5);
                } else if (listType == 3) {
                    GameScreen2.switchScreen(81);
                    Settings2.show((byte) 3);
                } else if (listType == 2) {
                    GameScreen2.switchScreen(81);
                    Settings2.show((byte) 1);
                } else {
                    GameScreen2.openScreen(81);
                    Settings2.show((byte) 12);
                }
                GameScreen2.refreshFlag = 3;
                GameScreen2.closeWaiting();
                break;
            }

            case 2100:
                requestObjectUpdate();
                break;

            case 2101:
                leaveView();
                break;

            case 2102:
                receivePlayerData();
                break;

            case 2103:
                updatePlayerData();
                break;

            case 2104:
                receiveMonsterData();
                break;

            case 2105:
                updateMonsterData();
                break;

            case 2106: // id chosen: the free id of the 2100-2114 object block
                handleUnitState();
                break;

            case 2107:
                resetView();
                break;

            case 2108:
                updateSubObjectData();
                break;

            case 2109:
                attackAction();
                break;

            case 2110:
                deadObject();
                break;

            case 2112:
                rebornObject();
                break;

            case 2113:
                readArmy(true);
                break;

            case 2114:
                handleArmyUpdate();
                break;

            case 2116: // id chosen: the id enterMap answers with
                enterMap();
                break;

            case 2601:
                applyQuestList();
                break;

            case 2603:
                applyQuestTitle();
                break;

            case 2605:
                handleBadgeUpdate();
                break;

            case 2609:
                handleEntryRemoved();
                break;

            case 2611:
                handleHeroBadge();
                break;

            case 2700: {
                byte length = readByte();
                // A count that differs from CharacterStyle.parts is rejected, so the array keeps
                // its size.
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
                readItemLoad();
                break;

            case 2709: {
                Pet pet1 = Pet.find(readCompactShort());
                if (pet1 != null)
                    pet1.setVisible(false);
                break;
            }

            case 2710:
                Pet.currentId = readInt();
                break;

            case 2711:
                // Always four counters.
                for (int i = 0; i <= 3; i++) {
                    GameScreen2.serverCounters[i] = readInt();
                }
                break;

            case 2712:
                CharacterStyle.apply(Actor.findHero(readInt()));
                break;

            case 3007:
                parseLoginReply();
                break;

            case 3050:
                readSound();
                break;

            case 3100: {
                GameScreen2.closeWaiting();
                String inf = readUtfShortLength();
                GameScreen2.showAnnouncement(inf);
                break;
            }

            case 3101:
                ExternalLink.open(readUtfShortLength(), readUtfShortLength(), false);
                break;

            case 3110:
                readUrl();
                break;

            case 3200:
                handle3200();
                break;

            case 3201:
                handle3201();
                break;

            case 3300:
                handleItemGrid();
                break;

            case 3301:
                handleSceneStart();
                break;

            case 3302:
                handleTable();
                break;

            case 3303:
                handleCursor();
                break;

            case 3305:
                handleItemSelected();
                break;

            case 3307:
                handleItemRemoved();
                break;

            case 3309:
                handleItemsReload();
                break;

            case 3311:
                handleRankings();
                break;

            case 3312:
                handleStyleInfo();
                break;

            case 4101:
                handleAccountInfo();
                break;

            case 4300:
                GameScreen2.receivedNotices.addElement(readUtfShortLength());
                break;

            case 10000:
                if (readByte() == 1) {
                    NetConfig.proxyEnabled = true;
                    // reply: 2-byte length, command bytes 39/17, then a flag and the proxy token
                    writePos = 4;
                    // The 5-byte body follows the 4-byte head, giving a 9-byte packet. The token
                    // is written high byte first, unlike writeInt.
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
                    // The length is also big-endian here, so 9 goes out as 0x00 0x09. flushPacket
                    // is not used for this packet.
                    short length = writePos;
                    buffer[0] = (byte) (length >> 8);
                    buffer[1] = (byte) length;
                    sendBytes(buffer, writePos);
                    break;
                }
                // Flag 0 turns the proxy off and marks the connection encrypted.
                NetConfig.proxyEnabled = false;
                connection.encrypted = true;
                break;

            case 10002:
                connection.encrypted = true;
                break;

            case 10003: {
                byte code = readByte();
                new StringBuffer().append("WapProxyConn Fail:").append(code).toString();
                GameScreen2.showNotice(new StringBuffer().append(GameScreen2.text(875)).append(code).toString());
                connection.disconnect();
                break;
            }

            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * True when length bytes remain in this packet. For a 30-byte packet with readPos 20, lengths
     * 0..10 fit; a negative length never fits.
     */
    private boolean fitsInPacket(int length) {
        return length >= 0 && length <= currentState - readPos;
    }

    // A request that arrives while the player cannot answer it is declined as busy (3), as 801 does.
    private void replyBusy(int requestId) {
        sendByteValue(requestId, (byte) 3);
    }

    private void handleStatusReply()
    {
        byte status;
        if(0 == (status = readByte()))
        {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(921), true);
            return;
        }
        if(2 == status)
        {
            GameScreen2.showMessage(GameScreen2.getSecondaryString(922));
            return;
        } else
        {
            return;
        }
    }

    /**
     * The length is a signed byte, so names of 128 bytes or more read as "".
     */
    private void handleLoadRequest()
    {
        int i = readInt();
        byte length = readByte();
        {
            // A busy player declines before the name is read; the rest of the packet is dropped
            // with it.
            if(GameScreen2.isLevelActive())
            {
                replyBusy(i);
                return;
            }
            String s = readStringRange(0, length);
            if(GameScreen2.startLevelTimed(5, GameScreen2.getPrimaryString(162), Utils.fillString(GameScreen2.getSecondaryString(923), s), 2, 30000L))
            {
                counter = i;
                return;
            }
        }
    }

    private void handleTimedAction()
    {
        int i = readInt();
        int j = readInt();
        String s = readUtfShortLength();
        String s1 = readUtfShortLength();
        if(GameScreen2.isLevelActive())
        {
            replyBusy(i);
            return;
        }
        String s2 = Utils.fillTwo(GameScreen2.getSecondaryString(924), s, s1);
        if(GameScreen2.startLevelTimed(4, GameScreen2.getPrimaryString(162), s2, 2, 30000L))
        {
            counter = i;
            auxId = j;
            return;
        }
    }

    private void updateRank()
    {
        int i = readInt();
        byte newLevel = readByte();
        HeroUnit unit;
        if((unit = Actor.findHero(i)) != null)
        {
            if(newLevel > unit.level)
            {
                unit.refreshSkills();
            }
            unit.level = newLevel;
        }
    }

    private void readStringTable()
    {
        int i;
        GameScreen2.hostPorts = new int[i = readInt()];
        GameScreen2.hostNames = new String[i];
        for(int j = 0; j < i; j++)
        {
            GameScreen2.hostPorts[j] = readInt();
        }

        for(int k = 0; k < i; k++)
        {
            stringLength = readInt();
            GameScreen2.hostNames[k] = readStringRange(0, stringLength);
        }

    }

    /**
     * i is a duration in milliseconds and j an on/off flag. Negative values are ignored, and i = 0
     * ends the timer with a message.
     */
    private static void handleTimer(int i, int j)
    {
        if(i < 0 || j < 0)
        {
            return;
        }
        if(i == 0)
        {
            if(GameScreen2.flagU)
            {
                GameScreen2.flagU = false;
            }
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(925), true);
            return;
        }
        if(j != 0)
        {
            GameScreen2.flagU = true;
            // 125000 ms gives 2 minutes and 5 seconds.
            int k = i / 1000 / 60;
            int i1 = i / 1000 % 60;
            String s;
            GameScreen2.pushMessage(s = Utils.fillTwoInts(GameScreen2.getSecondaryString(926), k, i1), true);
            int j1 = GameScreen2.player.effects.size();
            boolean found = false;
            for(int l = 0; l < j1; l++)
            {
                TimedItem goods;
                // The effect with type 0x186a0 is the timer entry. An existing one only gets its
                // expiry moved, so it never appears twice.
                if((goods = (TimedItem)GameScreen2.player.effects.elementAt(l)) != null && goods.type == 0x186a0)
                {
                    found = true;
                    goods.expireTime = GameScreen2.frameTime() + i;
                    break;
                }
            }

            if(!found)
            {
                TimedItem goods1;
                (goods1 = new TimedItem()).expireTime = GameScreen2.frameTime() + i;
                goods1.type = 0x186a0;
                goods1.amount = 0x100 + EquipMenu.itemIds[14];
                goods1.state = 1;
                goods1.label = GameScreen2.getSecondaryString(927);
                GameScreen2.player.effects.addElement(goods1);
                return;
            }
            return;
        } else
        {
            GameScreen2.flagU = false;
            GameScreen2.showMessage(GameScreen2.getSecondaryString(928));
            int k1 = GameScreen2.player.effects.size();
            int i2 = 0;
            for(; i2 < k1; i2++)
            {
                TimedItem goods2;
                if((goods2 = (TimedItem)GameScreen2.player.effects.elementAt(i2)) != null && goods2.type == 0x186a0)
                {
                    GameScreen2.player.effects.removeElementAt(i2);
                    return;
                }
            }

        }
    }

    /**
     * A count of 0 or less leaves pendingIds and the options rows as they were.
     */
    private void readIntArray()
    {
        byte count = readByte();
        GameScreen2.pendingIndex = 0;
        GameScreen2.pendingReady = true;
        if(count > 0)
        {
            GameScreen2.pendingIds = new int[count];
            for(int i = 0; i < count; i++)
            {
                GameScreen2.pendingIds[i] = readCompactInt();
            }
            OptionsMenu.rows = GameScreen2.pendingIds;
            OptionsMenu.cursor = GameScreen2.pendingIndex;

        }
    }

    private void readStatUpdates()
    {
        HeroUnit unit;
        if((unit = Actor.findHero(readInt())) != null)
        {
            int i;
            for(i = readCompactInt(); i > 0; i--)
            {
                int j = readCompactInt();
                int k = readCompactShort();
                // Indexes outside 0..14 are still read, which keeps the stream aligned, but they
                // are not applied.
                if(j >= 0 && j < 15)
                {
                    unit.tryAssign(j, k);
                }
            }

        }
    }

    /**
     * i = 0 and i != 0 pick two message pairs, and j = 0 picks the variant without a number.
     */
    private static void showNotice(int i, int j)
    {
        if(i < 0 || j < 0)
        {
            return;
        }
        if(i == 0)
        {
            if(j == 0)
            {
                ItemGrid.showMessageDefault(GameScreen2.getSecondaryString(929), 0);
                return;
            }
            ItemGrid.showMessageDefault((new StringBuffer()).append(GameScreen2.getSecondaryString(930)).append(j).toString(), 5);
            return;
        }
        if(j == 0)
        {
            ItemGrid.showMessageDefault(GameScreen2.getSecondaryString(931), 0);
            return;
        }
        ItemGrid.showMessageDefault((new StringBuffer()).append(GameScreen2.getSecondaryString(932)).append(j).toString(), 6);
    }

    private static void handleWarning(int i)
    {
        // The warning appears only above level 5; any other case clears it.
        if(1 == i && GameScreen2.player.level > 5)
        {
            GameScreen2.addActiveId(5);
            PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPrimaryString(381));
            GameScreen2.timestamps[0] = GameScreen2.frameTime();
        } else
        {
            GameScreen2.removeActiveId(5);
        }
    }

    private static void checkProximity(int i, int j)
    {
        if(-1 == j)
        {
            return;
        }
        if(GameScreen2.player.level < 5)
        {
            return;
        }
        if(GameScreen2.currentPlayer == null || GameScreen2.imageA == null)
        {
            return;
        }
        Unit item;
        // A slot that does not match is only logged; canEquip is still asked with whatever the
        // slot holds.
        if((item = GameScreen2.imageA.getSlot(j)) == null || item.id != i)
        {
            Utils.print((new StringBuffer()).append(GameScreen2.getSecondaryString(933)).append(i).append(" pos ").append(j).toString());
        }
        if(Unit.canEquip(item, GameScreen2.currentPlayer))
        {
            GameScreen2.addActiveId(4);
            PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPrimaryString(380));
            GameScreen2.timestamps[1] = GameScreen2.frameTime();
        }
    }

    private void updateItemQuantity()
    {
        short panelIndex = readShort2();
        short slot = readShort2();
        short quantity = readShort2();
        // Only panels 0..4 are updated, and a quantity of 0 or less is ignored.
        if(panelIndex > 4 || panelIndex < 0)
        {
            return;
        }
        ItemGrid panel;
        if((panel = ItemGrid.getGrid((byte)panelIndex, false, 0)) == null)
        {
            return;
        }
        Unit goods;
        if((goods = panel.getSlot(slot)) == null)
        {
            return;
        }
        if(quantity > 0)
        {
            goods.count = quantity;
            return;
        } else
        {
            return;
        }
    }

    private void handleStatusMessage()
    {
        GameScreen2.hidePopup();
        int i = readInt();
        int j = readInt();
        switch(i)
        {
        case 100004:
            GameScreen2.pushMessage(Utils.fillPlaceholder(GameScreen2.getSecondaryString(934), j), true);
            break;
        }
    }

    private void handleEventReply()
    {
        int i = readInt();
        byte result;
        if((result = readByte()) == 0)
        {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(935), true);
            return;
        }
        int j = readInt();
        int k = readInt();
        // Values below 10000 store the flags and confirm with 1119 (player id, first int, last
        // int; header 16 = 4 + 12). Higher values only show a message.
        if(j < 10000)
        {
            GameScreen2.player.flags = j;
            int l = GameScreen2.player.id;
            int i1 = k;
            int j1 = i;
            int k1 = l;
            writeHeader(16, (short)1119);
            writeInt(k1);
            writeInt(j1);
            writeInt(i1);
            flushPacket();
            GameScreen2.clearState2();
        } else
        {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(936), true);
        }
        GameScreen2.hidePopup();
    }

    private void handleResultCode()
    {
        int i;
        switch(i = readInt())
        {
        case 0:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(937), true);
            break;

        case 1:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(938));
            break;

        case 2:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(939));
            break;
        }
        GameScreen2.hidePopup();
    }

    private void handleNamedResult()
    {
        flags = readByte();
        stringLength = readInt();
        String s = readStringRange(0, stringLength);
        if(1 == flags)
        {
            GameScreen2.pushMessage((new StringBuffer()).append(GameScreen2.getSecondaryString(941)).append(s).toString(), true);
        } else
        if(2 == flags)
        {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(898), true);
        }
        GameScreen2.hidePopup();
    }

    private void handleNamedResultAlt()
    {
        flags = readByte();
        stringLength = readInt();
        String s = readStringRange(0, stringLength);
        if(1 == flags)
        {
            GameScreen2.pushMessage((new StringBuffer()).append(GameScreen2.getSecondaryString(941)).append(s).toString(), true);
        } else if(2 == flags)
        {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(942), true);
        }
        GameScreen2.hidePopup();
    }

    private void handleValueResult()
    {
        flags = readByte();
        int i = readInt();
        int j = readInt();
        if(1 == flags)
        {
            GameScreen2.pushMessage(Utils.fillTwoInts(GameScreen2.getSecondaryString(943), i, j), true);
        }
        GameScreen2.hidePopup();
    }

    private void handleSimpleResult()
    {
        flags = readByte();
        if(2 == (int)flags)
        {
            GameScreen2.showMessage(GameScreen2.getSecondaryString(944));
        } else
        if(1 == (int)flags)
        {
            GameScreen2.showMessage(GameScreen2.getSecondaryString(945));
        }
        GameScreen2.hidePopup();
    }

    private void handleResultSwitch()
    {
        int i;
        switch(i = readInt())
        {
        case 0:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(944));
            break;

        default:
            break;

        case 1:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(947), true);
            break;

        case 2:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(948), true);
            break;

        case 3:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(949), true);
            break;

        case 4:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(950));
            break;

        case 5:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(950));
            break;

        case 6:
            GameScreen2.showMessage(GameScreen2.getSecondaryString(951));
            break;

        case 7:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(952), true);
            break;
        }
        GameScreen2.hidePopup();
    }

    /**
     * The name is stored before the flag is looked at, so it changes even on failure.
     */
    private void handleLabelResult()
    {
        flags = readByte();
        stringLength = readInt();
        GameScreen2.player.name = readStringRange(0, stringLength);
        if(1 == flags)
        {
            GameScreen2.showMessageDefault(GameScreen2.getSecondaryString(956), 5);
        } else if(0 == flags)
        {
            GameScreen2.showError(GameScreen2.getSecondaryString(957));
        } else if(0 == flags)
        {
            GameScreen2.showError(GameScreen2.getSecondaryString(958));
        }
        GameScreen2.hidePopup();
    }

    private void handleStatsTable()
    {
        int i = readInt();
        int j = readInt();
        int k = readInt();
        int l = readInt();
        int i1 = readInt();
        // Row 4 shows the sum of the first four values; row 5 shows the fifth.
        int j1 = i + j + k + l;
        Labels.table[0][1] = (new StringBuffer()).append(i).append("").toString();
        Labels.table[1][1] = (new StringBuffer()).append(j).append("").toString();
        Labels.table[2][1] = (new StringBuffer()).append(k).append("").toString();
        Labels.table[3][1] = (new StringBuffer()).append(l).append("").toString();
        Labels.table[4][1] = (new StringBuffer()).append(j1).append("").toString();
        Labels.table[5][1] = (new StringBuffer()).append(i1).append("").toString();
        GameScreen2.updateScreen();
        GameScreen2.pushState(28);
        GameScreen2.menuState = 6;
        GameScreen2.buttonC.reset();
        GameScreen2.buttonC.setSequence(16);
    }

    private void readRegionData()
    {
        GameScreen2.lastError = readUtf();
        GameScreen2.lastMessage = readUtf();
        byte count = readByte();
        GameScreen2.gridCells = new int[GameScreen2.itemCount = count];
        GameScreen2.itemIds = new short[GameScreen2.itemCount];
        GameScreen2.spriteIds = new short[GameScreen2.itemCount];
        GameScreen2.descriptions = new String[GameScreen2.itemCount];
        for(int i = 0; i < GameScreen2.itemCount; i++)
        {
            GameScreen2.gridCells[i] = readInt();
            // The sprite id comes before the item id on the wire.
            short spriteIds[] = GameScreen2.spriteIds;
            spriteIds[i] = readShort2();
            short itemIds[] = GameScreen2.itemIds;
            itemIds[i] = readShort2();
            GameScreen2.descriptions[i] = readUtf();
        }

        GameScreen2.restartLevel();
    }

    private void updateMonsterEntry()
    {
        int i = readInt();
        int j = readCompactInt();
        int k = readCompactInt();
        int l = readCompactInt();
        // The player's own entry is skipped.
        if(i == GameScreen2.player.id)
        {
            return;
        }
        for(int i1 = 0; i1 < GameScreen2.actionQueue.size(); i1++)
        {
            HeroUnit heroUnit;
            if((heroUnit = (HeroUnit)GameScreen2.actionQueue.elementAt(i1)).id == i)
            {
                heroUnit.count = (byte)j;
                heroUnit.stats[4] = 100;
                heroUnit.stats[5] = 100;
                heroUnit.secondCount = (byte)k;
                heroUnit.level = (byte)l;
            }
        }
    }

    /**
     * Mask bit 0x40 puts a raw value after the HP int and after the MP short. For self, mask 0x45
     * reads an HP int, a raw int, an MP short and a raw short. Other units get one compact
     * percentage byte.
     */
    private void applyStatUpdate(boolean self)
    {
        int id;
        if(self)
        {
            id = GameScreen2.player.id;
        } else
        {
            id = readInt();
        }
        // mask bits: 1 HP, 2 HP max, 4 MP, 8 MP max, 0x40 an extra raw value follows
        byte mask = readByte();
        Actor unit;
        if((unit = Actor.findUnit(id)) != null)
        {
            if(self)
            {
                HeroUnit heroUnit = GameScreen2.player;
                if((mask & 1) != 0)
                {
                    int hp = readInt();
                    if((mask & 0x40) != 0)
                    {
                        heroUnit.setHpRaw(readInt());
                    }
                    if(HeroUnit.maxItemCap > 0 && hp <= 0)
                    {
                        GameScreen2.flagU = false;
                        heroUnit.phaseStop(5);
                    }
                    GameScreen2.player.setHp(hp);
                    new StringBuffer().append("HP updating HP=").append(HeroUnit.maxItemCap).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 2) != 0)
                {
                    int hpMax = readInt();
                    heroUnit.stats[4] = hpMax;
                    new StringBuffer().append("HPMax updating HPMax=").append(heroUnit.stats[4]).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 4) != 0)
                {
                    int mp = readCompactShort();
                    if((mask & 0x40) != 0)
                    {
                        heroUnit.setMpRaw(readShort2());
                    }
                    GameScreen2.player.setMp(mp);
                    new StringBuffer().append("MP update MP =").append(HeroUnit.maxItemRange).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 8) != 0)
                {
                    int mpMax = readCompactShort();
                    heroUnit.stats[5] = mpMax;
                    new StringBuffer().append("MPMax update MPMax=").append(heroUnit.stats[5]).append(" Name=").append(heroUnit.name).toString();
                    return;
                }
            } else
            {
                // For another unit an HP bit returns after its byte, so MP bits in the same mask
                // are not read.
                if((mask & 1) != 0 || (mask & 2) != 0)
                {
                    int hp = readCompactInt();
                    unit.count = (byte)hp;
                    if(hp <= 0)
                    {
                        unit.finishAction();
                    }
                    new StringBuffer().append("HP% update HP=").append(unit.count).append(" Name=").append(unit.name).toString();
                    return;
                }
                if((mask & 4) != 0 || (mask & 8) != 0)
                {
                    unit.secondCount = (byte)readCompactInt();
                    new StringBuffer().append("MP% update MP=").append(unit.secondCount).append(" Name=").append(unit.name).toString();
                }
            }
        }
    }

    /**
     * Skips fifteen ints, 60 bytes.
     */
    private void skipFields()
    {
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
    }

    private void readPlayerData()
    {
        GameScreen2.hidePopup();
        int i;
        HeroUnit heroUnit;
        if((heroUnit = Actor.findHero(i = readInt())) == null)
            heroUnit = new HeroUnit();
        String s = readUtf();
        heroUnit.name = s;
        // The loop reads the seven fields in order: class, team, dir, level, one skipped int,
        // statX, statY.
        for(int j = 0; j <= 6; j++)
            switch(j)
            {
            case 0:
                heroUnit.heroClass = readByte();
                break;

            case 1:
                heroUnit.team = readByte();
                break;

            case 2:
                heroUnit.dir = readByte();
                break;

            case 3:
                heroUnit.level = readByte();
                break;

            case 4:
                readInt();
                break;

            case 5:
                ItemGrid.statX = readInt();
                break;

            case 6:
                ItemGrid.statY = readInt();
                break;

            default:
                break;
            }

        int k = readInt();
        for(int l = 0; l < 15; l++)
            heroUnit.stats[l] = readInt();

        int i1 = readCompactInt();
        int j1 = -1;
        // A special id follows only for kinds 1..3.
        if(i1 > 0 && i1 <= 3)
            j1 = readInt();
        if(GameScreen2.backButton == null)
            GameScreen2.backButton = new ItemGrid(1, 35, 2);
        else
            GameScreen2.backButton.clearAll();
        byte packCount = readByte();
        for(int k1 = 0; k1 < packCount; k1++)
        {
            ByteReader2 reader;
            Unit goods = Unit.read(reader = new ByteReader2(inBuffer, readPos));
            readPos += reader.getLength();
            GameScreen2.backButton.addGoods(goods, goods.slot);
        }

        if(heroUnit.bubble == null)
            heroUnit.init(heroUnit.name, heroUnit.id, heroUnit.heroClass, heroUnit.team);
        readHeroParams(heroUnit, false);
        heroUnit.gold = k;
        heroUnit.nameText = readUtfShortLength();
        heroUnit.subtitle = readUtfShortLength();
        readUtfShortLength();
        readItemData(false);
        heroUnit.power = readInt();
        ItemGrid.profileNote = readUtfShortLength();
        if(j1 >= 0)
            heroUnit.setSpecial(i1, 0, j1);
        ItemGrid.openStatPanel(heroUnit);
        GameScreen2.mapName = s;
        GameScreen2.altPanel = null;
        (GameScreen2.activePanel = GameScreen2.backButton).setLayout(0, 0, 0, 0);
        GameScreen2.openScreen(1, false);
        byte equippedCount = readByte();
        GameScreen2.frameCounter3 = i;
        GameScreen2.currentScene = heroUnit;
        // All nine equipment slots are cleared first, so slots missing from the packet end up
        // empty.
        for(int l1 = 0; l1 < 9; l1++)
            heroUnit.items[l1] = null;

        for(int i2 = 0; i2 < equippedCount; i2++)
        {
            ByteReader2 reader;
            Unit goods = Unit.read(reader = new ByteReader2(inBuffer, readPos));
            readPos += reader.getLength();
            heroUnit.items[goods.slot] = goods;
        }

    }

    /**
     * Reads the two special entries of a profile. For the player's own panel (self), only entries
     * flagged present carry data. For a viewed profile every entry carries data after its flag.
     */
    private void readItemData(boolean self)
    {
        ItemGrid panel;
        if((panel = self ? GameScreen2.currentPlayer : GameScreen2.backButton) == null)
        {
            return;
        }
        for(int i = 0; i < 2; i++)
        {
            boolean present = readByte() == 1;
            if(!self || present)
            {
                Unit goods = new Unit();
                // the two special entries live in slots 24 and 25
                byte slot = (byte)(readByte() + 24);
                goods.slot = slot;
                byte value;
                // A value of 0 empties the slot.
                if(0 == (value = readByte()))
                {
                    panel.removeGoods((int)slot);
                } else
                {
                    if(24 == slot)
                    {
                        // Value 1 gives sprite 66; values 1..5 map to sprites 66..70, each with
                        // its own name.
                        goods.sprite = (short)(value + 66 - 1);
                        goods.stars = readByte();
                        switch(goods.sprite)
                        {
                        case 66:
                            goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(961)).append(goods.stars).toString();
                            break;

                        case 67:
                            goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(962)).append(goods.stars).toString();
                            break;

                        case 68:
                            goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(963)).append(goods.stars).toString();
                            break;

                        case 69:
                            goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(964)).append(goods.stars).toString();
                            break;

                        case 70:
                            goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(965)).append(goods.stars).toString();
                            break;
                        }
                    } else if(25 == slot)
                    {
                        goods.sprite = 65;
                        goods.stars = value;
                        goods.name = (new StringBuffer()).append(GameScreen2.getSecondaryString(966)).append(value).toString();
                    }
                    goods.kind = 3;
                    goods.count = 1;
                    byte count = readByte();
                    goods.levels = new int[1][count];
                    for(int j = 0; j < count; j++)
                    {
                        int row[] = goods.levels[0];
                        row[j] = readShort2();
                    }

                    panel.addGoods(goods, slot);
                }
            }
        }

    }

    private void readInventory()
    {
        GameScreen2.hidePopup();
        ItemGrid.clearSelection();
        byte result;
        switch(result = readByte())
        {
        case 0:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(967), true);
            break;

        case 1:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(969), true);
            break;

        case 2:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(968), true);
            break;

        case 3:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(970), true);
            break;

        case 4:
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(971), true);
            break;
        }
        ItemGrid.resetTrade(false);
        GameScreen2.requestRedraw();
        ItemGrid.current = null;
        GameScreen2.updateScreen();
    }

    private void readTableData()
    {
        GameScreen2.hidePopup();
        ItemGrid.clearSelection();
        ItemGrid.menuIndex = 2; // the trade panel's step (TradePanel.mode): the partner's goods are in, confirm
        ItemGrid.listId = readInt();
        byte count = readByte();
        for(int i = 0; i < count; i++)
        {
            ByteReader2 reader;
            Unit goods = Unit.read(reader = new ByteReader2(inBuffer, readPos));
            readPos += reader.getLength();
            goods.slot = (byte)i;
            if(GameScreen2.partnerOfferGrid != null)
            {
                GameScreen2.partnerOfferGrid.addGoods(goods, goods.slot);
            }
        }

    }

    /**
     * Fills every cell of EquipMenu.slots, so the packet has to carry exactly that many ints.
     */
    private void readItemLoad()
    {
        for(int i = 0; i < EquipMenu.slots.length; i++)
        {
            for(int j = 0; j < EquipMenu.slots[i].length; j++)
            {
                EquipMenu.slots[i][j] = readInt();
            }

        }

        GameScreen2.initFlagMasks();
    }

    private void readGridGoods()
    {
        byte type;
        if(2 == (type = readByte()))
        {
            ItemGrid.ownerId = readInt();
        }
        ItemGrid panel = ItemGrid.getGrid(type, true, readByte());
        byte count = readByte();
        // Pack 5 is the equipment array and bypasses the grid.
        if(5 == type)
        {
            for(int i = 0; i < count; i++)
            {
                ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                System.out.println(reader);
                Unit goods = Unit.read(reader);
                readPos += reader.getLength();
                GameScreen2.player.items[goods.slot] = goods;
            }

            return;
        }
        for(int j = 0; j < count; j++)
        {
            ByteReader2 reader;
            Unit goods1 = Unit.read(reader = new ByteReader2(inBuffer, readPos));
            readPos += reader.getLength();
            if(panel != null)
            {
                panel.addGoods(goods1, goods1.slot);
            }
        }

        if(1 == type)
        {
            GameScreen2.currentPlayer.refresh();
        }
        // For the bag (type 0), low stock of either tracked flag above level 5, or three or fewer
        // empty slots, raises a hint.
        if(0 == type)
        {
            int k = GameScreen2.imageA.countMatching(0x200);
            int l = GameScreen2.imageA.countMatching(0x400);
            if((k <= 3 || l <= 3) && GameScreen2.player.level > 5)
            {
                GameScreen2.addActiveId(2);
                PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPrimaryString(378));
            }
            if(GameScreen2.imageA.countEmpty() <= 3)
            {
                GameScreen2.addActiveId(21);
                PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPrimaryString(382));
                GameScreen2.timestamps[2] = GameScreen2.frameTime();
            }
        }
        GameScreen2.applyBonus(type);
        // A delivery to the footer panel opens screen 6.
        if(panel == GameScreen2.footerPanel)
        {
            GameScreen2.openScreen(6, true);
            if(GameScreen2.isPopupShown())
            {
                GameScreen2.hidePopup();
                return;
            }
        }
    }

    // Handlers that read server messages and apply them to the game's screens, lists and entities.
    private void handleInterfaceUpdate() {
        // Type 0 opens the interface and lays out its tabs. Any other type fills one tab, and only
        // in state 47 with comboCount 2.
        int updType;
        if ((updType = readByte()) == 0) {
            int flagByte;
            // the high nibble clears the current item, the low nibble sets the panel flag
            if (((flagByte = readByte()) >> 4) == 1) {
                GameScreen2.currentItem = null;
            }
            ItemGrid.showBanner = (flagByte & 0xF) == 1;
            int screenParam = readCompactShort();
            int uiScreenType = readByte();
            ItemGrid.headerId = readCompactShort();
            String title = readUtfShortLength();
            String buttonText = readUtfShortLength();
            ItemGrid.tabs.removeAllElements();
            int menuCount;
            ItemGrid.tabCount = (byte) (menuCount = readByte());
            ItemGrid.tabLabels = new String[menuCount];
            ItemGrid.tabIds = new int[menuCount];
            for (int i = 0; i < menuCount; i++) {
                String menuName = readUtfShortLength();
                ItemGrid.tabLabels[i] = menuName;
                // Each tab starts as a null placeholder until its content arrives.
                ItemGrid.tabs.addElement(null);
                ItemGrid.tabIds[i] = i;
            }
            ItemGrid.currencyType = (byte) uiScreenType;
            GameScreen2.openScreen(2, true);
            GameScreen2.screenParam = screenParam;
            GameScreen2.screenButtonText = buttonText;
            GameScreen2.screenTitle = title;
        } else {
            if (GameScreen2.isPopupShown()) GameScreen2.hidePopup();
            if (GameScreen2.isState(47) && 2 == GameScreen2.comboCount) {
                int tabIndex = readByte();
                ItemGrid.caption = readUtfShortLength();
                ItemGrid.customAmount = readInt();
                int uiScreenType = readByte();
                ItemGrid existingTab;
                // A tab is filled only while its slot is still null; a second copy for the same
                // tab leaves the first in place.
                if (tabIndex >= 0 && tabIndex < ItemGrid.tabs.size()
                        && (existingTab = (ItemGrid) ItemGrid.tabs.elementAt(tabIndex)) == null) {
                    ItemGrid.tabIndex = (byte) tabIndex;
                    int nodeCount = readByte();
                    ItemGrid tabContainer = new ItemGrid(0, nodeCount, 1);
                    tabContainer.setLayout(2, 14, 120, 90);
                    ItemGrid.confirmed = uiScreenType == 1;
                    for (int j = 0; j < nodeCount; j++) {
                        ByteReader2 pData = new ByteReader2(inBuffer, readPos);
                        Unit itemNode = Unit.read(pData);
                        readPos += pData.bytesRead();
                        itemNode.price = readInt();
                        short health = readShort();
                        itemNode.title = readUtfShortLength();
                        // A count of -1 keeps the count that Unit.read gave.
                        if (health != -1) itemNode.count = health;
                        itemNode.slot = (byte) j;
                        tabContainer.addGoods(itemNode, itemNode.slot);
                    }
                    if (tabIndex < ItemGrid.tabs.size() && tabIndex >= 0) ItemGrid.tabs.setElementAt(tabContainer, tabIndex);
                    GameScreen2.activePanel = tabContainer;
                    if (GameScreen2.shownPanel != null) (GameScreen2.shownPanel = GameScreen2.activePanel).open();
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
        // Page 0 starts a new table.
        if (pageIndex == 0) {
            DataTable.clear();
        }
        // The page array is sized once, from the first packet. Later page counts do not resize it.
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
            // The entry is read before the range check, so entries that do not fit are skipped and
            // the stream stays aligned.
            if (!pageInRange || i >= DataTable.pages[pageIndex].length) {
                continue;
            }
            DataTable.pages[pageIndex][i] = new TableEntry();
            DataTable.pages[pageIndex][i].index = entryId;
            DataTable.pages[pageIndex][i].key = entryText;
        }
        // the pages are MenuScreen2's list (state 60: the GM messages), which shows and pages through them
        MenuScreen2.entries = DataTable.pages;
        MenuScreen2.pageCount = pageCount;
        GameScreen2.hidePopup();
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
            if ((tmpChampionStatusHero = Actor.findActiveHero(GameScreen2.effectList, tmpStatusHeroID)) == null) {
                tmpChampionStatusHero = new HeroUnit();
                GameScreen2.effectList.addElement(tmpChampionStatusHero);
            }
            tmpChampionStatusHero.init(tmpStatusHeroName, tmpStatusHeroID, (byte) lowBits, (byte) 0);
            tmpChampionStatusHero.tier = (byte) highBits;
            tmpChampionStatusHero.level = levelValue;
            tmpChampionStatusHero.state = stateValue;
            tmpChampionStatusHero.race = raceId;
            tmpChampionStatusHero.score = scoreValue;
            if (tmpChampionStatusHero.id == GameScreen2.player.id) {
                GameScreen2.player.race = raceId;
                GameScreen2.player.clanRole = raceId; // the player's rank in his guild (GameScreen2.sendCommand)
            }
            HeroUnit.assignGroup(tmpStatusHeroID, groupId, raceId);
        }
        // The leader's name is taken from the list once it holds him.
        if ((tmpChampionStatusHero = Actor.findActiveHero(GameScreen2.effectList, DataTable.leaderId)) != null) {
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
                pet.power = level;
            }
        }
    }
    
    public final void sendPlayerSettings(int server_time) {
        writeHeader(0, (short) 3005);
        writeInt(GameScreen2.configId);
        writeShort((short) GameScreen2.configVersion);
        writeInt(GameScreen2.configStep);
        writeInt(server_time);
        flushPacket();
    }
    
    private void handleServerConfig() {
        GameScreen2.configId = readInt();
        GameScreen2.configName = readUtfShortLength();
        GameScreen2.configDesc = readUtfShortLength();
        GameScreen2.configVersion = readShort();
        GameScreen2.configLimit = readShort();
        GameScreen2.configType = readByte();
        GameScreen2.configNote = readUtfShortLength();
        GameScreen2.configMin = readShort();
        GameScreen2.configMax = readShort();
        GameScreen2.configStep = readShort();
        int itemCount;
        GameScreen2.configItemIds = new int[itemCount = readByte()];
        GameScreen2.configItemLabels = new String[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            int itemId = this.readInt();
            GameScreen2.configItemIds[i] = itemId;
            // ids from 430 on carry their label inline, lower ids use the resource table
            if (itemId >= 430) {
                GameScreen2.configItemLabels[i] = (i + 1) + "." + this.readUtfShortLength();
            } else {
                GameScreen2.configItemLabels[i] = (i + 1) + "." + GameScreen2.resource(0, itemId);
            }
        }
        GameScreen2.configLoaded = true;
    }
    
    private void handleWarningMessage() {
        // Types 1, 2, 5 and 6 produce messages; other types read their text and show nothing.
        int warningType = readByte();
        String warningMessage = readStringRange(0, readInt());
        if (warningType == 1)
            GameScreen2.pushMessage(new StringBuffer().append(warningMessage).append(GameScreen2.resource(0, 88)).toString(), true);
        else if (warningType == 2)
            GameScreen2.pushMessage(new StringBuffer().append(GameScreen2.text(1008)).append(warningMessage).toString(), true);
        else if (warningType == 5)
            GameScreen2.pushMessage(new StringBuffer().append(warningMessage).append(GameScreen2.text(1009)).toString(), true);
        else if (warningType == 6) GameScreen2.pushMessage(GameScreen2.text(1010), true);
    }
    
    /**
     * The player's option 8 decides. 0 answers 1 at once, 1 answers 0 with a message, and 2 opens
     * a 30-second dialog. A busy player always answers 3.
     */
    private void handleActionPrompt() {
        int promptId = readInt();

        stringLength = readInt();
        String promptMessage = readStringRange(0, stringLength);
        GameScreen2.bitIndexA = promptId;

        if (GameScreen2.player.isBusy()) {
            GameScreen2.client.sendByteValue(promptId, (byte) 3);
        } else if (OptionsMenu.selectedOption[8] == 0) {
            GameScreen2.client.sendByteValue(promptId, (byte) 1);
        } else if (OptionsMenu.selectedOption[8] == 1) {
            GameScreen2.showMessage(GameScreen2.text(1011));
            GameScreen2.client.sendByteValue(promptId, (byte) 0);
        } else if (OptionsMenu.selectedOption[8] == 2) {
            if (GameScreen2.isLevelActive()) {
                replyBusy(promptId);
            } else {
                GameScreen2.startLevelTimed(2, GameScreen2.caption(162), new StringBuffer().append("^b").append(promptMessage).append("^b")
                        .append(GameScreen2.caption(152)).toString(), 2, 30000L);
            }
        }
    }
    
    /**
     * The player's own id resets his team state; any other id is removed from actionQueue.
     */
    private void handleRemoveEntry() {
        int entryId = readInt();
        if (entryId == GameScreen2.player.id) {
            HeroUnit.resetSelf();
            GameScreen2.pushMessage(new StringBuffer().append(GameScreen2.text(1013)).append(GameScreen2.resource(0, 156)).toString(), true);
            return;
        }
        for (int i = 0; i < GameScreen2.actionQueue.size(); i++) {
            HeroUnit entry = (HeroUnit) GameScreen2.actionQueue.elementAt(i);
            if (entry != null && entry.id == entryId) {
                HeroUnit.updateStatus(entryId, 2);
                GameScreen2.actionQueue.removeElementAt(i);
                GameScreen2.pushMessage(new StringBuffer().append(entry.name).append(GameScreen2.resource(0, 156)).toString(), true);
            }
        }
    }
    
    private void handleEntryAssign() {
        int entryId = readInt();
        HeroUnit.counter = entryId;
        new StringBuffer().append(GameScreen2.text(1014)).append(entryId).toString();
        HeroUnit defEntry = Actor.findHero(entryId);
        if (defEntry != null) defEntry.relation = 2;
        HeroUnit actEntry = Actor.findActiveHero(GameScreen2.actionQueue, entryId);
        if (actEntry != null) {
            actEntry.relation = 2;
            new StringBuffer().append(GameScreen2.text(1015)).append(actEntry.name).toString();
        }
    }
    
    /**
     * Each entry has the layout applyStatUpdate(false) reads: id, mask, then the values.
     */
    private void handleBatchToggle() {
        int count = readByte();
        for (int i = 0; i < count; i++) {
            applyStatUpdate(false);
        }
    }
    
    /**
     * Shows each stat change as a green (rise) or red (fall) line, then stores the new values.
     */
    private void handlePropertyUpdate() {
        HeroUnit champ = GameScreen2.player;
        Unit.infoText = "";
        int changedCount = 0;
        int propCount = readCompactInt();
        for (int i = 0; i < propCount; i++) {
            int propId = readCompactInt();
            int newVal = readInt();
            // Ids outside both arrays are read and skipped.
            if (propId < 0 || propId >= champ.stats.length || propId >= Labels.statLabels.length) {
                continue;
            }
            // The delta is taken before the new value is stored below.
            int delta = newVal - champ.stats[propId];
            if (delta != 0) {
                changedCount++;
                // 0x2191 and 0x2193 are the Unicode up and down arrows.
                int arrow = delta > 0 ? 0x2191 : 0x2193;
                String statName = null;
                String valStr = "";
                // these properties are stored in hundredths and shown as percentages
                if (propId == 7 || propId == 9 || propId == 10 || propId == 11 || propId == 14) {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(GameScreen2.text(1030)).toString();
                    // A change of 1250 hundredths shows as "12.50%".
                    valStr = new StringBuffer().append(valStr).append(Math.abs(delta) / 100).append(".")
                            .append(Math.abs(delta) % 100)
                            .append("%")
                            .toString();
                } else if (propId == 13) {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(GameScreen2.text(1029)).toString();
                    valStr = new StringBuffer().append(valStr).append(Math.abs(delta) / 100).append(".")
                            .append(Math.abs(delta) % 100)
                            .append("%")
                            .toString();
                } else {
                    statName = new StringBuffer().append(Labels.statLabels[propId]).append(":").toString();
                    valStr = new StringBuffer().append("").append(Math.abs(delta)).toString();
                }
                if (delta > 0) Unit.appendLine(new StringBuffer().append("^g").append(statName).append((char) arrow).append(valStr).append("^g").toString());
                else Unit.appendLine(new StringBuffer().append("^r").append(statName).append((char) arrow).append(valStr).append("^r").toString());
            }
            champ.stats[propId] = newVal;
        }
        ItemGrid.refresh();
        if (changedCount > 0 && GameScreen2.isState(47)) ItemGrid.update(true, null, null, true);
        new StringBuffer().append("CMD_SC_PROPERTIES_UPDATE propertyCount=").append(propCount).toString();
    }
    
    /**
     * Sets each listed NPC's menu state. Armies absent from the list get state 5, and quests whose
     * rank matches an army's type get that army's position.
     */
    private void handleNpcStates() {
        int npcCount;
        int[] entityIds = new int[npcCount = readByte()];
        int[] menuActions = new int[npcCount];
        for (int i = 0; i < npcCount; i++) {
            entityIds[i] = readInt();
            menuActions[i] = readByte();
            BattleCanvas obj;
            if ((obj = Actor.findNpc(entityIds[i])) != null) {
                // A state dropping to 0 refreshes the NPC and quest lists, and the markers too
                // while a quest is current.
                if (obj.menuAction != 0 && menuActions[i] == 0) {
                    GameScreen2.refreshNpcs = true;
                    GameScreen2.refreshQuests = true;
                    if (GameScreen2.currentQuestId != 0) {
                        GameScreen2.refreshMarkers = true;
                    }
                }
                obj.menuAction = (byte) menuActions[i];
                new StringBuffer().append("Npc ").append(obj.name).append(" state=").append(obj.menuAction).toString();
            }
        }
        for (int j = 0; j < Actor.armies.size(); j++) {
            BattleCanvas objState;
            if ((objState = (BattleCanvas) Actor.armies.elementAt(j)) != null) {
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
                        MenuItem rewardItem;
                        if ((rewardItem = (MenuItem) qr.rewards.elementAt(0)) != null) {
                            rewardItem.selected = objState.group;
                            rewardItem.firstIndex = objState.x;
                            rewardItem.lastIndex = objState.y;
                        }
                    }
                }
            }
        }
    }
    
    private void handleSceneChange() {
        GameScreen2.refreshQuests = true;
        GameScreen2.refreshMarkers = true;
        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
        QuestEntry qrd = new QuestEntry();
        qrd.readFrom(reader);
        qrd.refreshCounters(opcode == 615);
        QuestEntry.all.addElement(qrd);
        // 615 opens the quest dialog; 616 only adds the quest.
        if (opcode == 615) {
            GameScreen2.questText = qrd.description;
            GameScreen2.pushState(68);
            if (HeroUnit.chosenTarget != null && HeroUnit.chosenTarget.isAlive()) {
                BattleCanvas canvasMob;
                if ((canvasMob = (BattleCanvas) HeroUnit.chosenTarget) != null) {
                    // The last reward stays out of the choice when there are several: 3 rewards
                    // give rewardChoice 2.
                    if (GameScreen2.enabledCount > 1) {
                        GameScreen2.rewardChoice = qrd.rewards.size();
                        GameScreen2.rewardSelectable = true;
                        if (qrd.rewards.size() > 1) GameScreen2.rewardChoice--;
                    } else {
                        GameScreen2.rewardChoice = 0;
                        GameScreen2.rewardSelectable = false;
                    }
                }
            } else {
                GameScreen2.rewardChoice = 0;
                GameScreen2.rewardSelectable = false;
            }
        }
        if (qrd.isRepeatable()) {
            GameScreen2.clearTutorial();
            // Quest id -1 starts the tutorial and clears the input state.
            if ((GameScreen2.currentQuestId = qrd.id) == -1) {
                GameScreen2.tutorialActive = true;
                for (int m = 0; m < 4; m++) {
                    GameScreen2.keyStates[m] = false;
                }
                GameScreen2.difficulty = 0;
                GameScreen2.tutorialDone = false;
                GameScreen2.resetInput();
            }
        }
    }
    
    private void handleMenuData() {
        QuestEntry qrMainNs;
        int selectionType;
        qrMainNs = MenuScreen.placeholder;
        qrMainNs.state = (byte) (selectionType = readByte());
        // Types 0, 1 and 4 bring the long record. Types 2 and 3 bring only region, id and text.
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
                String description = Utils.replaceAll(readStringRange(0, descLen), GameScreen2.text(783), Labels.regionNames[qrMainNs.region]);
                qrMainNs.description = Utils.expandCodes(description, "$");
            } else {
                qrMainNs.description = Utils.expandCodes(readStringRange(0, descLen), "$");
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
                // Each line reads "name x qty@type@id", for example "Herb x 3@1@20".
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
                qrMainNs.description = Utils.replaceAll(readStringRange(0, nameLen), GameScreen2.text(783), Labels.regionNames[qrMainNs.region]);
            } else {
                qrMainNs.description = readStringRange(0, nameLen);
            }
        }
        GameScreen2.hidePopup();
        GameScreen2.pushState(57);
        MenuScreen.setState(12);
        MenuRenderer.resetScroll();
    }
    
    /**
     * Builds the NPC menu: tiles first, then text items, then the closing rows that
     * menuLayoutStyle adds.
     */
    private void handleMenuOptions() {
        if (GameScreen2.isPopupShown()) GameScreen2.hidePopup();
        GameScreen2.resetState();
        if (!GameScreen2.isState(7) || GameScreen2.currentQuestId == 1) {
            if (GameScreen2.currentItem != null) GameScreen2.infoTitle = GameScreen2.currentItem.name;
            GameScreen2.titleText = GameScreen2.text(1033);
            GameScreen2.replaceState(1);
        }
        int menuLayoutStyle = readByte();
        String pmsMenuName = GameScreen2.text(1034);
        // Style 20 brings its own name for the closing row.
        if (menuLayoutStyle == 20) {
            pmsMenuName = readUtfShortLength();
        }
        int titleLength = readCompactShort();
        String pmsMenuBarTitle = readStringRange(0, titleLength);
        GameScreen2.defaultText = Utils.expandCodes(pmsMenuBarTitle, "$");
        GameScreen2.enabledCount = 0;
        Vector itemBuffers = new Vector();
        int entryCount = readByte();
        for (int itemIndex = 0; itemIndex < entryCount; ++itemIndex) {
            Tile tmpItemData = new Tile();
            tmpItemData.rowIndex = readShort();
            int itemPropertiesFlags = readByte();
            // type byte shifted up, plus the inverted second byte
            tmpItemData.colIndex = (itemPropertiesFlags << 8) + (255 - readByte());
            byte itemNameLength;
            if ((itemNameLength = readByte()) >= 0) {
                tmpItemData.label = readStringRange(0, itemNameLength);
            }
            itemBuffers.addElement(tmpItemData);
            if (itemPropertiesFlags == 1) ++GameScreen2.enabledCount;
        }
        GameScreen2.callbackId = this.readInt();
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
        // Each style adds one to four closing rows after the tiles and text items.
        int pmsMenuSlots = itemCount + entryCount;
        if (menuLayoutStyle == 0) {
            GameScreen2.setMenuSize(pmsMenuSlots + 1);
        } else {
            if (menuLayoutStyle == 1) {
                GameScreen2.setMenuSize(pmsMenuSlots + 3);
                GameScreen2.setText(GameScreen2.resource(0, 251), 3013, 0, pmsMenuSlots);
                GameScreen2.setText(GameScreen2.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
            } else if (menuLayoutStyle == 2) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.resource(0, 254), 3001, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 3) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.resource(0, 253), 3002, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 4) {
                GameScreen2.setMenuSize(pmsMenuSlots + 4);
                GameScreen2.setText(GameScreen2.resource(0, 251), 3013, 0, pmsMenuSlots);
                GameScreen2.setText(GameScreen2.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
                GameScreen2.setText(GameScreen2.resource(0, 253), 3002, 0, pmsMenuSlots + 2);
            } else if (menuLayoutStyle == 6) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1035), 3005, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 5) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.resource(0, 250), 3004, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 8) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1036), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 9) {
                GameScreen2.setMenuSize(pmsMenuSlots + 4);
                GameScreen2.setText(GameScreen2.resource(0, 251), 3013, 0, pmsMenuSlots);
                GameScreen2.setText(GameScreen2.resource(0, 252), 3000, 0, pmsMenuSlots + 1);
                GameScreen2.setText(GameScreen2.text(1037), 3010, 0, pmsMenuSlots + 2);
            } else if (menuLayoutStyle == 10) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1038), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 13) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1039), 3011, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 14) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1040), 3012, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 15) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1041), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 17) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(GameScreen2.text(1042), 3000, 0, pmsMenuSlots);
            } else if (menuLayoutStyle == 20) {
                GameScreen2.setMenuSize(pmsMenuSlots + 2);
                GameScreen2.setText(pmsMenuName, 3000, 0, pmsMenuSlots);
            } else {
                GameScreen2.setMenuSize(pmsMenuSlots + 1);
            }
        }
        if (itemBuffers.size() > 1) {
            Utils.quickSort(itemBuffers, 0, itemBuffers.size()-1, 6);
        }
        for (int index = 0; index < itemBuffers.size(); ++index) {
            Tile tmpItemData;
            if ((tmpItemData = (Tile) itemBuffers.elementAt(index)) != null) {
                byte flagHigh = (byte) (tmpItemData.colIndex >> 8);
                // Casting to byte and subtracting from 255 undoes the inversion. 508 gives 259,
                // and the byte cast for setLabel brings it back to 3.
                int flagLow = 255 - (byte) tmpItemData.colIndex;
                GameScreen2.setLabel(tmpItemData.label, tmpItemData.rowIndex, flagHigh, (byte) flagLow, index);
            }
        }
        for (int index = 0; index < itemCount; ++index) {
            // Text items follow the tiles, so their rows start at entryCount.
            GameScreen2.setTextWithFlags(pmsItemText[index], pmsItemTitles[index], 3009, pmsItemIDs[index], index + entryCount);
        }
        GameScreen2.showText(GameScreen2.menuTitle(0), GameScreen2.menuItems);
    }
    
    /**
     * Bit 1 must be set. Flags 2 bring the pending list and flags 3 one detailed record; flags 0
     * and 1 are ignored.
     */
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
                QuestEntry.sortHelper.rowIndex = this.readShort2();
                QuestEntry.sortHelper.score = this.readInt();
                QuestEntry.sortHelper.level = this.readByte();
                int len4 = this.readByte();
                QuestEntry.sortHelper.name = this.readStringRange(0, len4);
                len4 = this.readByte();
                QuestEntry.sortHelper.nick = this.readStringRange(0, len4);
                len4 = this.readByte();
                QuestEntry.sortHelper.remark = this.readStringRange(0, len4);
                QuestEntry.sortHelper.kind = this.readShort2();
                QuestEntry.sortHelper.region = this.readShort2();
                QuestEntry.sortHelper.state = this.readShort2();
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

    /**
     * Map change. Zone sprites, ids, reward objects, then an optional extra object.
     */
    private void handleMapChange() {
        GameScreen2.hidePopup();
        int arrayIdx = 0;
        LoadingScreen.skipIntro = true;
        GameScreen2.cornerCount = this.readInt();
        int len1;
        // At most 39 sprite entries are taken.
        if ((len1 = this.readByte()) >= 40) {
            Utils.print(new StringBuffer().append("TooManySprInzone ").append(len1).toString());
            len1 = 39;
        }
        // Unused zone slots stay at -1.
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
        // A change of commandArg or recordSize shows the intro again.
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
            // The low 7 bits hold the index; bit 7 clear sets the flag.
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
            GameScreen2.spawnObject(idxVal, level, id, year, title, content, (byte) 0, boolVal);
            new QuestEntry();
            if (boolVal) {
                QuestEntry.addReward(year, title, level, id);
            }
            ++messageCounter3;
        }
        byte boolVal3;
        // Flag 1 adds one more object that always counts as a reward.
        if ((boolVal3 = this.readByte()) == 1) {
            int year3 = this.readInt();
            int level3 = this.readInt();
            int id3 = this.readInt();
            String content3 = this.readUtfShortLength();
            GameScreen2.spawnObject((byte) 0, level3, id3, year3, content3, "", (byte) 1, true);
            new QuestEntry();
            QuestEntry.addReward(year3, content3, level3, id3);
        }
        // Ids below 10000 reset the state; 10001..19999 turn sound on; 10000 exactly and 20000
        // upward do neither.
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
        // Set on every path, whatever the flag byte was.
        HeroUnit.pendingCmd = 1;
    }

    private void handleLineRefresh() {
        GameMenu.setMode(18);
        GameScreen2.mode = this.readByte();
        // A count above the number of lines is rejected before anything is stored.
        if (Labels.labelList.length < GameScreen2.mode) {
            new StringBuffer().append("CMD_CS_LINE_REFRESH ERROR CGame.s_MaxLines = ").append(GameScreen2.mode).toString();
            return;
        }
        GameScreen2.saveData = new byte[GameScreen2.mode];
        int nextByte = 0;
        while (nextByte < GameScreen2.mode) {
            // Each int is truncated to one byte.
            GameScreen2.saveData[nextByte] = (byte) this.readInt();
            ++nextByte;
        }
        GameScreen2.optionCount = GameScreen2.mode;
        GameMenu.optionIndex = 0;
        GameMenu.setMode(19);
        GameMenu.requestSent = false;
        GameScreen2.hidePopup();
    }

    private void handleCharacterList() {
        GameScreen2.resetTileMap();
        byte unitCount = this.readByte();
        this.readInt();
        new StringBuffer().append(GameScreen2.getSecondaryString(1046)).append(unitCount).toString();
        int counter = 0;
        // The three slots are emptied first, so slots missing from the list stay empty.
        while (counter < 3) {
            GameMenu.slots[counter].id = -1;
            GameMenu.slots[counter].name = null;
            ++counter;
        }
        int skipIdx = -1;
        counter = 0;
        while (counter < unitCount) {
            byte connFlag = this.readByte();
            GameMenu.slotIds[counter] = counter;
            String unitName = this.readFixedName(0, 33);
            byte dir = this.readByte();
            this.skipByte(1);
            int unitId = this.readInt();
            int unitSpecies = this.readInt();
            int unitLevel = this.readInt();
            int unitClass = this.readInt();
            int unitStatus = this.readInt();
            HeroUnit player;
            (player = new HeroUnit()).sharesCount = true;
            player.init(unitName, unitId, (byte) unitSpecies, (byte) unitClass);
            player.level = (byte) unitLevel;
            player.stance = (byte) unitStatus;
            player.dir = dir;
            readHeroParams(player, true);
            player.label = this.readUtfShortLength();
            // If the server's slot is taken, the character goes to a free slot. The loop does not
            // stop, so the highest free index wins.
            if (GameMenu.slots[connFlag].name != null) {
                int counter1 = 0;
                while (counter1 < 3) {
                    if (GameMenu.slots[counter1].name == null) {
                        player.facing = (byte) counter1;
                    }
                    ++counter1;
                }
            } else {
                player.facing = (byte) connFlag;
            }
            // The character the client last played (serverLists[1]) is remembered by its slot.
            if (unitId == LoginScreen.serverLists[1]) {
                skipIdx = player.facing;
            }
            GameMenu.slots[player.facing] = player;
            new StringBuffer().append(GameScreen2.getSecondaryString(1047)).append(player.name).toString();
            ++counter;
        }
        // A locked reconnect goes straight into the game with that character.
        if (GameScreen2.inputLocked && skipIdx >= 0) {
            GameMenu.beginBattle(GameMenu.slots[skipIdx], -1);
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
        GameMenu.selectedSlot = 0;
        GameMenu.slotsLoaded = true;
        GameScreen2.clearSelection();
        GameScreen2.hidePopup();
    }

    private void handleCharacterCreate() {
        this.flags = this.readByte();
        // Flag 1 places the new character by the same slot rule as the list and starts the game
        // with it. Other flags go back to creation with a toast for 3 and 9.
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
            (player = new HeroUnit()).sharesCount = true;
            player.init(newUnitName, newUnitId, (byte) newUnitSpecies, (byte) newUnitClass);
            readHeroParams(player, true);
            player.level = (byte) newUnitLevel;
            player.stance = (byte) newUnitStatus;
            player.dir = spawnDir;
            if (GameMenu.slots[unitSlot].name != null) {
                int counter = 0;
                while (counter < 3) {
                    if (GameMenu.slots[counter].name == null) {
                        player.facing = (byte) counter;
                    }
                    ++counter;
                }
            } else {
                player.facing = (byte) unitSlot;
            }
            GameMenu.slots[player.facing] = player;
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
        // Code 1 is success with a server list. Code 10 shows nothing, and the other codes show
        // their toast.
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
                // With no servers it returns before disconnecting.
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
                    // The current server, when its flag is 0, is also copied to the top with a
                    // prefixed name. A null row is inserted under the copy, so the list starts
                    // [copy, null, ...].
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
                    // Flag 0 entries go to listeners and flag 1 entries to observers.
                    if (flag == 0) {
                        GameScreen2.listeners.addElement(entry);
                    } else if (flag == 1) {
                        GameScreen2.observers.addElement(entry);
                    }
                    ++counter;
                }
                if (GameScreen2.activeConnection != null) {
                    GameScreen2.activeConnection.disconnect();
                }
                GameScreen2.activeConnection = null;
                Actor.renderer = new AnimationPlayer(Actor.getIcon(21), Actor.getAux(21));
                Actor.renderer.loop = true;
                GameMenu.enteredName = null;
                GameMenu.setMode(4);
                GameMenu.index = oldLevelIndex;
                GameMenu.requestSent = false;
                GameScreen2.pendingId = 0;
                // flagT set by 402 goes on to pendingServer at once and drops the player.
                if (GameScreen2.flagT) {
                    GameMenu.reset(false);
                    GameMenu.connectTo(GameMenu.pendingServer);
                    GameMenu.pendingServer = null;
                    GameScreen2.player = null;
                    GameScreen2.hero = null;
                    GameScreen2.flagT = false;
                    return;
                }
                if (GameScreen2.inputLocked) {
                    GameMenu.serverIndex = 0;
                    RecordEntry matchingEntry;
                    if ((matchingEntry = GameMenu.findEntry(GameMenu.serverId)) != null && !matchingEntry.isFinished() && !matchingEntry.enabled) {
                        GameMenu.reset(false);
                        GameMenu.connectTo(matchingEntry);
                        return;
                    }
                    GameScreen2.enterScreen(10);
                    GameMenu.setMode(13);
                } else if (!GameScreen2.inputLocked) {
                    GameMenu.serverIndex = 0;
                    RecordEntry selectedEntry;
                    counter = 0;
                    while (counter < GameScreen2.listeners.size()) {
                        if ((selectedEntry = (RecordEntry) GameScreen2.listeners.elementAt(counter)) != null && selectedEntry.level == GameMenu.serverId) {
                            GameMenu.serverIndex = counter;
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
        // Reached by every path that did not return early.
        GameScreen2.hidePopup();
        this.disconnect();
    }

    private void handleGoodsRemove() {
        byte goodsLevel = this.readByte();
        int goodsId = this.readCompactShort();
        byte itemId = this.readByte();
        byte itemType = this.readByte();
        // Pack 5 also empties the equipment slot.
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
            // The same two flag values readGridGoods counts for its low-stock hint.
            if (goods.flags == 512 || goods.flags == 1024) {
                GameScreen2.applyPenalty(goodsLevel);
            }
            if (GameScreen2.imageA.countEmpty() > 3) {
                GameScreen2.removeActiveId(21);
            }
        }
        ItemGrid.updateShop();
    }

    /**
     * Each attribute entry is a header byte and an int. The header packs the group in bits 0-1 and
     * the index in bits 2-7.
     */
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
            // Indexes 0..14 are attribute values per group. 15 is count, 16 max durability, 17
            // durability, 18 stars, 19 tier and 20 the bonus counter.
            if (valueByte < 15) {
                if (slot.levels == null) {
                    slot.levels = new int[5][];
                }
                if (slot.levels[type] == null) {
                    slot.levels[type] = new int[15];
                }
                slot.levels[type][valueByte] = effectValue;
            } else if (valueByte == 15) {
                new StringBuffer().append("update the item num to ").append(effectValue).append(" itemName : ").append(slot.name).append(" itemPos : ").append(slot.slot).toString();
                slot.count = (short) effectValue;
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
        // Direction 0 moves goods from the bag to the worn grid and swaps any worn item back.
        // Direction 1 returns a worn item to the bag.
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
                movedGoods.slot = skipID;
                GameScreen2.currentPlayer.addGoods(movedGoods, skipID);
                if (bHasItem2 > 0 && swappedGoods != null) {
                    swappedGoods.slot = destSlot;
                    GameScreen2.imageA.addGoods(swappedGoods, swappedGoods.slot);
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
                returnedGoods.slot = storedPos;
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
        // Tab kinds 0..2 carry no gold value, so nothing is read.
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

    /**
     * Unknown units trigger a full-data request (2150).
     */
    private void handleUnitState() {
        long unitId = this.readUnsignedInt();
        byte isAlive = this.readByte();
        boolean updated = false;
        int index = 0;
        while (index < Actor.armies.size()) {
            Actor unit;
            if ((unit = (BattleCanvas) Actor.armies.elementAt(index)) == null || unitId != unit.id) {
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
            // The low 7 bits hold the class and the rest the direction.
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
            // The leader gets mode 2, and the player too when he leads.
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
            GameScreen2.imageH = GameScreen2.needGrid; // the compose grid mode 3 and ItemGrid read
        }

        byte count = readByte();
        // All seven need slots are cleared before the listed ones are set.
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
                // An item already in the slot is taken out before the new one is placed.
                if (GameScreen2.needGrid.getSlot(slot) != null) {
                    ItemGrid.transact(false, GameScreen2.needGrid, GameScreen2.needGrid.getSlot(slot), GameScreen2.needGrid.getSlot(slot).count);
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

        GameScreen2.imageA.buildFilter();
        ItemGrid.selectedItem = -1;
        GameScreen2.hidePopup();
    }

    private void readTurnEvent() {
        byte kind = readByte();
        readByte();
        byte arg1 = readByte();
        byte arg2 = readByte();
        byte arg3 = readByte();
        GameScreen2.imageA.buildFilter();
        GameScreen2.barSprite.reset();
        switch (kind) {
            // No break: kind 0 also runs the selection of case 1.
            case 0:
                GameScreen2.imageA.hasFrame = true;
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
        // Kind 1 sets the entry limits. Any other kind reads the bulk flag and shows a message
        // when it is off.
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
        (grid = new ItemGrid(0, GameScreen2.imageA.slotCount, 0)).setLayout(5, 7, 310, 127);
        ItemGrid.selectedGoods = null;
        byte kind;
        // Kind 1 loads a new bag and keeps the old items in slotMap. Any other kind shows a copy
        // of the current bag.
        if ((kind = readByte()) == 1) {
            GameScreen2.imageA.slotMap = GameScreen2.imageA.items;
            GameScreen2.imageA.items = new Hashtable();

            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader2 reader;
                Unit unit = Unit.read(reader = new ByteReader2(inBuffer, readPos));
                readPos += reader.getBytesRead();
                grid.addGoods(unit, unit.slot);
            }

            grid.buildFilter();
            ItemGrid.selectedItem = -1;
        } else {
            Hashtable table = new Hashtable();
            int slotTotal = GameScreen2.imageA.slotCount;
            for (int i = 0; i < slotTotal; i++) {
                Unit unit;
                if ((unit = GameScreen2.imageA.getSlot(i)) != null) {
                    Unit copy;
                    (copy = new Unit()).copyFrom(unit);
                    copy.slot = unit.slot;
                    table.put(new Integer(copy.slot), copy);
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
        // Only with comboCount 3. Otherwise the packet is left unread.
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
                // Last field of the packet, so readPos is not advanced.
                if ((unit = Unit.read(reader = new ByteReader2(inBuffer, readPos))) != null) {
                    unit.count = (byte) amount;
                    unit.slot = (byte) slot;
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

                // Applies only if the source still holds that id and enough of it. Into an empty
                // slot a copy is made; onto a stack only within maxStack, otherwise nothing
                // changes.
                if (unit != null && unit.id == id && unit.count >= amount) {
                    if (unit2 == null) {
                        Unit copy;
                        (copy = new Unit()).copyFrom(unit);
                        copy.count = (byte) amount;
                        copy.slot = (byte) toSlot;
                        copy.extra = (byte) extra;
                        unit.count -= (byte) amount;

                        GameScreen2.activePanel.addGoods(copy, toSlot);
                        if (unit.count == 0) {
                            GameScreen2.altPanel.removeGoods((int) fromSlot);
                        }
                    } else if (unit2.count + amount <= unit2.maxStack) {
                        unit2.count += amount;
                        unit.count -= amount;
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
                if (unit.count < amount) {
                    return;
                }

                unit.count -= amount;
                if (unit.count == 0) {
                    GameScreen2.activePanel.removeGoods((int) slot);
                }

                // -1 keeps the removed amount out of the alt panel.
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
        // Arguments are read in wire order: two bytes, an int, then a string.
        GameScreen2.dispatchMessage(readByte(), readByte(), readInt(), readUtfShortLength());
    }

    private void readPathData() {
        if (!GameScreen2.isState(47) || GameScreen2.activePanel2 == null) {
            return;
        }

        byte kind;
        // Kind 1 sets action ids; kind 2 sets ids with texts and panel mode 1; any other kind
        // opens the menu.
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

        // An index outside actionCodes drops the packet unread.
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

    /**
     * The entry matching the player's speed2 goes to retryCount. Every other entry overwrites
     * errorCount, so the last one stays.
     */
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
        // Kind 1 brings every field, kind 0 one field chosen by the sub byte, kind 2 a cooldown.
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
        // An x outside positions leaves the box at (0, 0).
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
        // The page is 1-based on the wire; positive values become 0-based.
        if ((pageNumber = readShort2()) > 0) {
            pageNumber--;
        }

        byte count = readByte();
        GameScreen2.entryCount = 0;
        GameScreen2.entryIndex = index;
        // Moving back a page puts the cursor on the last entry.
        if (GameScreen2.currentPage > pageNumber && count > 0) {
            GameScreen2.entryCount = count - 1;
        }

        GameScreen2.currentPage = pageNumber;
        GroupData.entryIds = new int[count];
        GroupData.entryValues = new int[count];
        GroupData.entryCounts = new int[count];
        GroupData.entryScores = new int[count];
        GroupData.entryNames = new String[count];
        GroupData.entryLevels = new short[count];
        GroupData.entryFlags = new byte[count];
        GroupData.entryStates = new byte[count];
        GroupData.entryRanks = new byte[count];
        GroupData.ownerNames = new String[count];
        GroupData.entryTimes = new long[count];
        GroupData.entryTypes = new byte[count];

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                GroupData.entryIds[i] = readInt();
                short[] values = GroupData.entryLevels;
                PacketDecoder decoder2 = this;
                values[i] = readShort2();
                GroupData.entryNames[i] = readUtfShortLength();
                // Kind 10 lists the player's own entries, so no owner name is on the wire.
                if (kind == 10) {
                    GroupData.ownerNames[i] = GameScreen2.player.name;
                } else {
                    GroupData.ownerNames[i] = readUtfShortLength();
                }

                GroupData.entryTypes[i] = readByte();
                GroupData.entryValues[i] = readInt();
                GroupData.entryScores[i] = readInt();
                GroupData.entryCounts[i] = readInt();
                GroupData.entryFlags[i] = readByte();
                GroupData.entryStates[i] = readByte();
                GroupData.entryRanks[i] = readByte();
                GroupData.entryTimes[i] = readLong();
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
            // Flag 0 removes the tile entry.
            if (flag == 0) {
                NameTable.coords.remove(Coord.toKey(x, y));
            } else {
                NameTable.coords.put(Coord.toKey(x, y), new Coord(x, y, flag, value));
            }
        }
    }

    private void readSound() {
        // Both ints are read in order, and the report goes out at once (3051).
        StatusReport.setMode(readInt(), readInt());
        sendStatusReport();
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

        // showTip is set even when the hero is locked.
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

        // A packet whose length field does not match the bytes written is dropped without being
        // sent.
        if (sizeField != length) {
            new StringBuffer().append("len!=size ").append(sizeField).append("/").append(typeField).toString();
            return;
        }

        // Anything shorter than the 4-byte header is not sent.
        if (length >= 4) {
            new StringBuffer().append("send:").append(typeField).append("/").append(sizeField).toString();
            connection.sendPacket(data, length);
        }
    }

    /**
     * Sends the low 32 bits of the time; the server echoes them, and opcode -1 turns that into
     * pingValue.
     */
    public final void sendTimeSync() {
        if (connection != null && GameScreen2.isRequestIntervalElapsed()) {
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

    public final void requestList(int value) { sendRequest(value); }

    public final void sendPing() {
        writeHeader(4, (short) 519);
        flushPacket();
    }

    public final void checkName() { sendPing(); }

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

    // a map object (portal) used: answered by 524, the change of map
    public final void send(int objectId, short kind) { sendSkill(objectId, kind); }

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

    public final void requestTravel(short x, short y, short z) { sendPosition(x, y, z); }

    /**
     * Byte 0 while searching; otherwise byte 1, which also marks serverLists[2] and saves record
     * 5.
     */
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

  /**
   * Body: name, password, the constant int, the client info block, then the trailing int.
   */
  public final void sendCredentials(String name, String password)
  {
    if ((name == null) || (password == null)) {
      return;
    }
    byte[] nameBytes = Utils.toBytes(name, "UTF-8");
    byte[] passwordBytes = Utils.toBytes(password, "UTF-8");

    writeHeader(4 + nameBytes.length + 4 + passwordBytes.length + 4, (short)257);
    writeInt(nameBytes.length);
    writeBytes(nameBytes);
    writeInt(passwordBytes.length);
    writeBytes(passwordBytes);
    writeInt(11400);
    sendClientInfo();
    writeInt(7);

    password += "PW(" + passwordBytes + "," + passwordBytes.length + ")";
    flushPacket();
  }

  public final void sendTripleStrings(String name, String firstKey, String secondKey)
  {
    if ((name == null) || (firstKey == null) || (secondKey == null)) {
      return;
    }
    byte[] firstEncoded = Utils.toBytes(firstKey, "UTF-8");
    byte[] secondEncoded = Utils.toBytes(secondKey, "UTF-8");
    byte[] nameBytes = Utils.toBytes(name, "UTF-8");
    writeHeader(4 + nameBytes.length + 4 + firstEncoded.length + 4 + secondEncoded.length + 4, (short)259);
    writeInt(nameBytes.length);
    writeBytes(nameBytes);
    writeInt(firstEncoded.length);
    writeBytes(firstEncoded);
    writeInt(secondEncoded.length);
    writeBytes(secondEncoded);
    flushPacket();
  }

  public final void sendKeyedValue(String name, String key, String value)
  {
    if ((name == null) || (key == null) || (value == null)) {
      return;
    }

    byte[] keyEncoded = Utils.toBytes(key, "UTF-8");
    byte[] nameBytes = Utils.toBytes(name, "UTF-8");
    byte[] valueBytes = Utils.toBytes(value, "UTF-8");

    writeHeader(4 + nameBytes.length + 4 + keyEncoded.length + 4 + valueBytes.length + 4, (short)263);
    writeInt(nameBytes.length);
    writeBytes(nameBytes);
    writeInt(keyEncoded.length);
    writeBytes(keyEncoded);
    writeInt(valueBytes.length);
    writeBytes(valueBytes);
    flushPacket();
  }

  public final void sendFourStrings(String first, String second, String third, String fourth)
  {
    if ((first == null) || (second == null) || (third == null) || (fourth == null)) {
      return;
    }
    writeHeader(0, (short)270);
    writeUtf(first);
    writeUtf(second);
    writeUtf(third);
    writeUtf(fourth);
    flushPacket();
  }

  public final void sendThreeStrings(String first, String second, String third)
  {
    if ((first == null) || (second == null) || (third == null)) {
      return;
    }
    writeHeader(0, (short)272);
    writeUtf(first);
    writeUtf(second);
    writeUtf(third);
    flushPacket();
  }

  public final void sendString(String text)
  {
    writeHeader(0, (short)274);
    writeUtf(text);
    flushPacket();
  }

  public final void sendLabel(String label)
  {
    writeHeader(0, (short)275);
    writeUtf(label);
    flushPacket();
  }

  public final void sendVersion()
  {
    writeHeader(0, (short)265);
    writeInt(11400);
    writeInt(Config.mode);
    writeInt(7);
    writeUtf(GameScreen2.serverName);

    flushPacket();
  }

  public final void sendHeartbeat() {
    writeHeader(0, (short)267);
    flushPacket();
  }

  public final void sendSessionInit() {
    writeHeader(0, (short)4100);
    writeInt(11400);
    sendClientInfo();
    writeInt(7);
    flushPacket();
  }

  public final void sendFourBytesAndName(int first, int second, int third, int fourth, String name)
  {
    if (name == null) {
      return;
    }

    byte[] nameBytes = Utils.toBytes(name, "UTF-8");
    writeHeader(0, (short)518);
    writeByte((byte)first);
    writeByte((byte)second);
    writeByte((byte)third);
    writeByte((byte)fourth);

    // the name occupies a fixed 33-byte field, padded with zeros
    writeBytes(nameBytes);
    // A name of 33 bytes or more gets no padding, so the field is longer than 33 bytes.
    for (int pad = 0; pad < 33 - nameBytes.length; ++pad) {
      writeByte((byte)0);
    }

    flushPacket();
  }

  public final void sendValue(int value)
  {
    writeHeader(8, (short)515);
    writeInt(value);
    flushPacket();
  }

  public final void deleteCharacter(int roleId) { sendValue(roleId); }

  public final void sendIntsAndLong(int first, int second, long value)
  {
    writeHeader(0, (short)2500);
    writeInt(first);
    writeInt(second);
    // little-endian 64-bit value
    buffer[writePos++] = (byte)(int)(value & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 8 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 16 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 24 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 32 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 40 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 48 & 0xFF);
    buffer[writePos++] = (byte)(int)(value >>> 56 & 0xFF);
    flushPacket();
  }

  public final void requestItemDetail(int first, int second, long value) { sendIntsAndLong(first, second, value); }

  public final void sendStatus(int status)
  {
    writeHeader(0, (short)3006);
    // A fresh random token goes with each request and stays in Settings2.token.
    Settings2.token = GameCanvas.nextRandom();
    writeInt(status);
    writeInt(Settings2.token);

    if (Settings2.target == null)
      writeInt(0);
    else {
      writeInt(Settings2.target.id);
    }
    flushPacket();

    GameScreen2.showPopup(8);
  }

  public final void sendAction(int status) { sendStatus(status); }
  public final void openPanel(int status) { sendStatus(status); }

  private void parseLoginReply()
  {
    // Ids from 430 on bring their label inline, as in handleServerConfig.
    byte replyType = readByte();
    int userId = readInt();
    Settings2.sessionValue = readInt();
    byte count = readByte();
    Settings2.entryIds = new int[count];
    Settings2.entryLabels = new String[count];
    for (int j = 0; j < count; ++j) {
      int entryId = Settings2.entryIds[j] = readInt();
      if (Settings2.entryIds[j] >= 430)
        Settings2.entryLabels[j] = (j + 1 + "." + readUtfShortLength());
      else {
        Settings2.entryLabels[j] = (j + 1 + "." + GameScreen2.lookupName(0, entryId));
      }
    }
    Settings2.extraValues = new int[readByte()];
    for (int j = 0; j < Settings2.extraValues.length; ++j) {
      Settings2.extraValues[j] = readInt();
    }
    // Reply type 2 opens the pending view with the id cast to a byte.
    if (replyType == 2) {
      Settings2.pending = true;
      GameScreen2.pushState(81);
      Settings2.openPending((byte)userId);
    }
    else {
      Settings2.open(userId, true);
    }
    GameScreen2.refreshView();
  }

  public final void sendTextWithTag(int targetId, byte tag, String text)
  {
    if (text.indexOf("/-1") == -1) {
      MessageBoard.resetSelection();
    }
    if (!MessageBoard.selectedName.equals(""))
    {
      // The local copy has "/-1" replaced by the selected name. The text sent keeps the marker and
      // carries the selection after "^" separators.
      int i = text.indexOf("/-1");

      MessageBoard.addToQueue(2, 
        text.substring(0, i) + 
        MessageBoard.selectedName + 
        text.substring(i + 3));
    }
    else {
      MessageBoard.addToQueue(2, text);
    }

    text = new StringBuffer().append(text).append("^").append(MessageBoard.selectedPlayer).append("^").append(MessageBoard.selectedId).append("^").append(MessageBoard.selectedKind).append("^").append(MessageBoard.selectedValue).append("^").append(MessageBoard.selectedName).append("^").append(MessageBoard.selectedOwner).toString();
    byte[] textBytes = Utils.toBytes(text, "UTF-8");
    writeHeader(0, (short)769);
    writeByte(tag);
    writeInt(targetId);
    writeByte(MessageBoard.selectedType);
    writeInt(textBytes.length);
    writeBytes(textBytes);
    flushPacket();

    MessageBoard.resetSelection();
  }

  public final void sendClassName()
  {
    writeHeader(0, (short)2400);
    String className = GameMenu2.selectedName;
    // Everything up to the last ']' is dropped: "[A]Bob" becomes "Bob".
    int index = className.lastIndexOf(']');
    if(index != -1)
      className = className.substring(index + 1);
    byte[] data = Utils.toBytes(className, "UTF-8");
    writeInt(data.length);
    writeBytes(data);
    className = "";
    // The lines are joined with no separator.
    for (int i = 0; i < GameMenu2.lines.length; ++i)
    {
      className = new StringBuffer().append(className).append(GameMenu2.lines[i]).toString();
    }
    data = Utils.toBytes(className, "UTF-8");
    writeInt(data.length);
    writeBytes(data);
    writeInt(GameMenu2.cost);
    writeInt(GameMenu2.amount);
    writeByte(MessageBoard.selectedType);
    writeByte(MessageBoard.selectedSlot);
    flushPacket();
  }

  public final void sendMail() { sendClassName(); }

  public final void sendClose()
  {
    writeHeader(0, (short)2403);
    flushPacket();
  }

  public final void requestMails() { sendClose(); }

  public final void sendTag(String tag)
  {
    writeHeader(0, (short)4301);
    writeUtf(tag);
    flushPacket();
  }

  public final void sendSelect2(int value)
  {
    writeHeader(0, (short)2405);
    writeInt(value);
    flushPacket();
  }

  public final void sendReleaseId(int id)
  {
    writeHeader(0, (short)2409);
    writeInt(id);
    flushPacket();
  }

  public final void sendDelete(int id) { sendReleaseId(id); }

  public final void sendSetId(int id)
  {
    writeHeader(0, (short)2407);
    writeInt(id);
    flushPacket();
  }

  public final void sendCollect(int id) { sendSetId(id); }

  public final void sendReset()
  {
    writeHeader(0, (short)2411);
    flushPacket();
  }

  public final void sendDeleteAll() { sendReset(); }

  public final void sendUnsetId(int id)
  {
    writeHeader(0, (short)2410);
    writeInt(id);
    flushPacket();
  }

  public final void sendReturn(int id) { sendUnsetId(id); }

  public final void sendUseItem(int itemId)
  {
    // Item 1 only switches the menu to state 7 and sends nothing.
    if (itemId == 1)
    {
      MenuScreen.setState(7);
      return;
    }
    MenuScreen.setState(0);
    writeHeader(6, (short)612);
    writeShort((short)itemId);
    flushPacket();
  }

  public final void sendShortValue(int value)
  {
    writeHeader(6, (short)617);
    writeShort((short)value);
    flushPacket();
  }

  public final void sendCount(int count)
  {
    writeHeader(8, (short)607);
    writeInt(count);
    flushPacket();
  }

  // a service NPC by its id (also the menu entries 10005 / 10090): talk to it as to an NPC on the map
  // (the answer opens a fresh NPC menu: its cursor starts on the first row, as handleTargetState sets it for talking)
  public final void requestService(int npcId) { sendCount(npcId); GameScreen2.selectedItem = 0; }

  public final void sendPair2(int first, int second)
  {
    writeHeader(10, (short)608);
    writeInt(first);
    writeShort((short)second);
    flushPacket();
  }

  public final void writeMenuAction(int npcId, int menuId) { sendPair2(npcId, menuId); }
  // leaves a script or NPC menu with the menu id the server named for it (cancelId, or 10004 to close the NPC talk) - the same 608 message, from the NPC in hand
  public final void writeDialogResult(int menuId) { sendPair2(GameScreen2.currentItem != null ? GameScreen2.currentItem.id : 0, menuId); }

  public final void sendFiveValues(int id, int value, int mode, int extra, byte option)
  {
    writeHeader(13, (short)609);
    writeInt(id);
    writeShort((short)value);
    writeByte((byte)mode);
    writeByte((byte)extra);
    // Mode 1 appends the option byte, mode 0 appends 1, and other modes append nothing.
    if (mode == 1) writeByte(option); else if (mode == 0) {
      writeByte((byte)1);
    }
    flushPacket();
  }

  public final void sendAmount(int amount)
  {
    writeHeader(8, (short)638);
    writeInt(amount);
    flushPacket();
  }

  public final void sendShortPair(short first, short second)
  {
    writeHeader(14, (short)602);
    writeShort(first);
    writeShort(second);
    flushPacket();
  }

  public final void sendPosition(short x, short y) { sendShortPair(x, y); }

  public final void sendOption(int option)
  {
    writeHeader(0, (short)532);
    writeInt(option);
    flushPacket();
  }

  final void sendAck()
  {
    writeHeader(4, (short)1267);
    flushPacket();
  }

  final void sendRawPair(short first, short second)
  {
    writeHeader(8, (short)1226);
    writeShort(first);
    writeShort(second);
    flushPacket();
  }

  final void sendAnimation(short first, short second) { sendRawPair(first, second); }

  final void sendAttack(int targetId, int skillId, short targetX, short targetY)
  {
    // (-1, -1) cancels the attack, but only if one was sent before
    if ((targetId == -1) && (skillId == -1)) {
      if (attackSent == false)
        return;
      attackSent = false;
    }
    writeHeader(0, (short)601);
    if ((targetId != -1) || (skillId != -1)) {
      writeInt(targetId);
      writeShort((short)skillId);
      HeroUnit.stampItem(skillId);
      // The target position is sent only when both coordinates are 0 or above.
      if ((targetX >= 0) && (targetY >= 0)) {
        writeShort(targetX);
        writeShort(targetY);
      }
      new StringBuffer().append("SEND ATT + ").append(skillId).append("  T ").append(GameScreen2.frameTime()).toString();
      attackSent = true;
    }
    flushPacket();

    // Counted for every packet, cancels included.
    CombatStats.selected += 1;
  }

  final void sendSkill(int targetId, int skillId, short targetX, short targetY) { sendAttack(targetId, skillId, targetX, targetY); }

  public final void sendCancel()
  {
    writeHeader(0, (short)1268);
    flushPacket();
  }

  public final void sendItemDrop(Unit item, Actor target)
  {
    if (GameScreen2.player.isLocked()) {
      return;
    }
    // An item used too recently is not sent again.
    if (item.isRecent() == true) {
      return;
    }
    item.lastTick = GameScreen2.frameTime();
    GameScreen2.imageA.put(item.id, item.lastTick);
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.slot);
    if (target != null)
      writeInt(target.id);
    else {
      writeInt(0);
    }
    flushPacket();
  }

  public final void useEntry(Unit item, Actor target) { sendItemDrop(item, target); }
  public final void useItem(Unit item, Actor target) { sendItemDrop(item, target); }

  public final void sendChannel()
  {
    writeHeader(0, (short)530);
    writeInt(GameScreen2.recordSize);
    flushPacket();
  }

  public final void sendItemMove(Unit item, int targetId)
  {
    if (GameScreen2.player.isLocked()) {
      return;
    }
    if (item.isRecent() == true) {
      return;
    }
    GameScreen2.imageA.put(item.id, item.lastTick);
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.slot);
    writeInt(targetId);
    flushPacket();
  }

  public final void applyItem(Unit item, int slot) { sendItemMove(item, slot); }
  public final void useEntryOnSlot(Unit item, int slot) { sendItemMove(item, slot); }

  public final void sendItemUpdate(Unit item, int targetId)
  {
    if (GameScreen2.player.isLocked()) {
      return;
    }
    if (item.isRecent() == true) {
      return;
    }
    item.lastTick = GameScreen2.frameTime();
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.slot);
    writeInt(targetId);
    flushPacket();
  }

  public final void useElementOn(Unit item, int targetId) { sendItemUpdate(item, targetId); }
  public final void useItemOn(Unit item, int targetId) { sendItemUpdate(item, targetId); }

  public final void sendSlot(int slot)
  {
    writeHeader(8, (short)800);
    writeInt(slot);
    flushPacket();
  }

  // team invitation (80x is the team family: 801 prompt, 804-807 results)
  public final void sendPartyRequest(int playerId) { sendSlot(playerId); }
  public final void sendPlayerRequest(int playerId) { sendSlot(playerId); }

  public final void sendRank(int rank)
  {
    writeHeader(8, (short)805);
    writeInt(rank);
    flushPacket();
  }

  public final void sendRefresh()
  {
    writeHeader(4, (short)804);
    flushPacket();
  }

  public final void sendRequestClose()
  {
    writeHeader(4, (short)815);
    flushPacket();
  }

  public final void sendByteValue(int id, byte value)
  {
    writeHeader(9, (short)809);
    writeInt(id);
    writeByte(value);
    flushPacket();
  }

  public final void answerRequest(int id, byte answer) { sendByteValue(id, answer); }

  public final void sendLevel(int level)
  {
    writeHeader(8, (short)813);
    writeInt(level);
    flushPacket();
  }

  public final void sendMarker(int marker)
  {
    writeHeader(8, (short)770);
    writeInt(marker);
    flushPacket();
  }

  public final void sendFriendRequest(int playerId) { sendMarker(playerId); }

  public final void sendIntByte(int id, int value)
  {
    writeHeader(9, (short)772);
    writeInt(id);
    writeByte((byte)value);
    flushPacket();
  }

  public final void answerGuild(int id, int answer) { sendIntByte(id, answer); }

  public final void sendPopup(int id)
  {
    writeHeader(8, (short)773);
    writeInt(id);
    flushPacket();
  }

  public final void requestPlayerInfo(int playerId) { sendPopup(playerId); }

  public final void sendToggle(int id)
  {
    writeHeader(8, (short)775);
    writeInt(id);
    flushPacket();
  }

  public final void sendMute(int playerId) { sendToggle(playerId); }

  public final void sendFlagSet(int flags)
  {
    writeHeader(8, (short)776);
    writeInt(flags);
    flushPacket();
  }

  public final void sendNamePair(int id, String firstName, String secondName)
  {
    if ((firstName == null) || (secondName == null)) return;

    byte[] firstBytes = Utils.toBytes(firstName, "UTF-8");
    byte[] secondBytes = Utils.toBytes(secondName, "UTF-8");
    writeHeader(4 + 4 + firstBytes.length + 4 + secondBytes.length + 4, (short)830);
    writeInt(id);
    writeInt(firstBytes.length);
    writeBytes(firstBytes);
    writeInt(secondBytes.length);
    writeBytes(secondBytes);
    flushPacket();
  }

  public final void sendMessage(int id, String title, String text) { sendNamePair(id, title, text); }

  public final void sendEnter(int id)
  {
    writeHeader(8, (short)831);
    writeInt(id);
    flushPacket();
  }

  public final void selectEntry(int id) { sendEnter(id); }

  public final void sendTimedByte(int id, int value)
  {
    writeHeader(9, (short)850);
    writeInt(id);
    writeByte((byte)value);
    flushPacket();
  }

  public final void answerTrade(int id, int answer) { sendTimedByte(id, answer); }

  public final void sendHide()
  {
    writeHeader(4, (short)832);
    flushPacket();
  }

  public final void sendIdName(int id, String name)
  {
    byte[] nameBytes = Utils.toBytes(name, "UTF-8");
    writeHeader(8 + nameBytes.length + 4, (short)834);
    writeInt(id);
    writeInt(nameBytes.length);
    writeBytes(nameBytes);
    flushPacket();
  }

  public final void sendPlayerText(int id, String text) { sendIdName(id, text); }

  public final void sendTriInt(int first, int second, int third)
  {
    writeHeader(13, (short)833);
    writeInt(first);
    writeInt(second);
    writeByte((byte)third);
    flushPacket();
  }

  public final void answerTeam(int first, int second, int answer) { sendTriInt(first, second, answer); }

  public final void sendMarkRead(int id)
  {
    writeHeader(8, (short)1053);
    writeInt(id);
    flushPacket();
  }

  public final void sendTripleInt(int first, int second, int third)
  {
    writeHeader(16, (short)1054);
    writeInt(first);
    writeInt(second);
    writeInt(third);
    flushPacket();
  }

  public final void sendUpgradePayment(int costType, int price, int target) { sendTripleInt(costType, price, target); }

  public final void sendDismiss()
  {
    writeHeader(4, (short)852);
    flushPacket();
  }

  public final void sendStatusQuery()
  {
    writeHeader(4, (short)886);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  public final void requestStatus() { sendStatusQuery(); }

  public final void sendStatusCancel()
  {
    writeHeader(4, (short)887);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  /**
   * The second value goes on the wire before the first. Body: a flag byte (1 with the current
   * NPC's id, 0 with ItemGrid.selectedId), slot, the two values, then tabKind.
   */
  public final void sendBinaryAction(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(13, (short)880);
    if (GameScreen2.currentItem != null) {
      writeByte((byte)1);
      writeInt(GameScreen2.currentItem.id);
    } else {
      writeByte((byte)0);
      writeInt(ItemGrid.selectedId);
    }
    writeUnsignedShort((short)slot);
    writeByte(secondValue);
    writeByte(firstValue);
    writeByte((byte)ItemGrid.tabKind);
    flushPacket();
  }

  /**
   * amount lands in firstValue and tab in secondValue, so the tab byte precedes the amount on the
   * wire.
   */
  public final void buyItem(int id, byte amount, byte tab) { sendBinaryAction(id, amount, tab); }

  public final void sendBinaryInfo(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(8, (short)883);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    writeUnsignedShort(slot);
    writeByte(secondValue);
    writeByte(firstValue);
    flushPacket();
  }

  public final void sellItem(int id, byte amount, byte slot) { sendBinaryInfo(id, amount, slot); }

  public final void sendSelectEntry(int ownerId, int index, boolean refresh, boolean flagged)
  {
    // reuse an already loaded page instead of asking the server again
    if (!refresh) {
      ItemGrid cached;
      if ((ItemGrid.pendingList.size() > 0) && ((cached = (ItemGrid)ItemGrid.pendingList.elementAt(index)) != null)) {
        ItemGrid.tabIndex = index;
        GameScreen2.activePanel = cached;
        if (GameScreen2.activePanel2 != null) {
          GameScreen2.activePanel2 = GameScreen2.activePanel;
          GameScreen2.activePanel2.refreshTip();
        }
        return;
      }
    }
    if (ItemGrid.tabKind == 0) sendMenuOpen();
    ItemGrid.selectedId = ownerId;
    writeHeader(0, (short)952);
    if (GameScreen2.currentItem != null) {
      writeByte((byte)1);
      ItemGrid.selectedId = GameScreen2.currentItem.id;
    } else {
      writeByte((byte)0);
      ItemGrid.selectedId = ownerId;
    }
    writeInt(ItemGrid.selectedId);
    // Bit 0 is refresh and bit 1 flagged.
    writeByte((byte)((refresh ? 1 : 0) | ((flagged ? 2 : 0) & 0xFF)));
    writeInt(index);

    flushPacket();

    GameScreen2.showPopup(3);
  }

  public final void requestTab(int ownerId, int index, boolean refresh, boolean flagged) { sendSelectEntry(ownerId, index, refresh, flagged); }
  // a shop NPC on the map: opens its shop the way sendSelectEntryDefault does
  public final void requestShop(int ownerId) { sendSelectEntry(ownerId, 0, true, false); }

  public final void sendSelectEntryDefault(int ownerId, int index, boolean refresh)
  {
    sendSelectEntry(ownerId, 0, true, false);
  }

  public final void requestScreen(int ownerId, int index, boolean refresh) { sendSelectEntryDefault(ownerId, index, refresh); }

  public final void sendFlagged(int id, boolean flag)
  {
    writeHeader(9, (short)526);
    writeInt(id);
    if (flag) writeByte((byte)1); else
      writeByte((byte)0);
    flushPacket();
  }

  public final void sendByteTarget(int slot, byte value)
  {
    writeHeader(9, (short)960);
    writeUnsignedShort(slot);
    writeByte(value);
    flushPacket();
  }

  public final void sendFirstChoice(int page, byte size) { sendByteTarget(page, size); }
  public final void sendGroupAction(int page, byte size) { sendByteTarget(page, size); }

  public final void sendByteAction(int slot, byte value)
  {
    writeHeader(9, (short)965);
    writeUnsignedShort(slot);
    writeByte(value);
    flushPacket();
  }

  public final void sendSecondChoice(int page, byte size) { sendByteAction(page, size); }

  public final void sendTwoBytes(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(8, (short)956);
    writeUnsignedShort(slot);
    writeByte(firstValue);
    writeByte(secondValue);
    flushPacket();
  }

  public final void sendTradeOffer(Unit item, boolean cancel, byte amount)
  {
    writeHeader(0, (short)984);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    // A cancel sends only the flag byte; an offer adds amount, id and slot.
    if (cancel) { writeByte((byte)1);
    } else {
      writeByte((byte)0);
      writeByte(amount);
      writeUnsignedShort(item.id);
      writeUnsignedShort(item.slot);
    }
    flushPacket();
  }

  public final void confirmTrade(Unit item, boolean cancel, byte amount) { sendTradeOffer(item, cancel, amount); }

  public final void sendTradeReply(Unit item, boolean cancel, byte amount)
  {
    writeHeader(0, (short)962);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    if (cancel) { writeByte((byte)1);
    } else {
      writeByte((byte)0);
      writeByte(amount);
      writeUnsignedShort(item.id);
      writeUnsignedShort(item.slot);
    }
    flushPacket();
  }

  public final void requestTrade(Unit item, boolean cancel, byte amount) { sendTradeReply(item, cancel, amount); }

  public final void sendPairA(int first, int second)
  {
    writeHeader(12, (short)900);
    writeInt(first);
    writeInt(second);
    flushPacket();
  }

  public final void sendTripleB(int first, int second, int third)
  {
    writeHeader(16, (short)902);
    writeInt(first);
    writeInt(second);
    writeInt(third);
    flushPacket();
  }

  public final void answerInvite(int senderId, int requestId, int answer) { sendTripleB(senderId, requestId, answer); }

  public final void sendMark(int id)
  {
    writeHeader(8, (short)906);
    writeInt(id);
    flushPacket();
  }

  public final void confirmDeposit(int id) { sendMark(id); }

  public final void sendCancelItem(int id)
  {
    writeHeader(8, (short)911);
    writeInt(id);
    flushPacket();
  }

  public final void cancelDeposit(int id) { sendCancelItem(id); }

  public final void sendCloseItem(int id, ItemGrid grid)
  {
    // The goods are counted and imageA is emptied before the packet goes out.
    grid.countGoods();
    writeHeader(0, (short)904);
    writeInt(id);
    GameScreen2.imageA.clear();
    flushPacket();
  }

  public final void sendDeposit(int id, ItemGrid grid) { sendCloseItem(id, grid); }

  public final void sendMenuOpen()
  {
    writeHeader(4, (short)932);
    flushPacket();
  }

  public final void sendWithdraw(int amount)
  {
    writeHeader(8, (short)978);
    writeInt(amount);
    flushPacket();
  }

  public final void sendBytes(byte kind, int first, int second)
  {
    writeHeader(0, (short)1952);
    writeByte(kind);
    writeByte((byte)first);
    writeByte((byte)second);
    flushPacket();
  }

  public final void requestList(byte kind, int page, int size) { sendBytes(kind, page, size); }
  public final void saveSetting(byte kind, int page, int size) { sendBytes(kind, page, size); }
  public final void sendCommand(byte kind, int page, int size) { sendBytes(kind, page, size); }

  public final void sendBytePair(byte kind, int value, int extra)
  {
    writeHeader(0, (short)844);
    writeByte(kind);
    writeInt(value);
    writeByte((byte)6);
    flushPacket();
  }

  public final void requestItems(byte kind, int page, int size) { sendBytePair(kind, page, size); }
  public final void requestGroup(byte kind, int page, int size) { sendBytePair(kind, page, size); }
  public final void requestPage(byte kind, int page, int size) { sendBytePair(kind, page, size); }

  public final void sendSkip(int id)
  {
    writeHeader(8, (short)846);
    writeInt(id);
    flushPacket();
  }

  public final void submitEntry(int id) { sendSkip(id); }

  public final void sendStateQuery()
  {
    writeHeader(4, (short)967);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  public final void sendMixedAction(byte firstKind, int slot, byte secondKind, int value)
  {
    writeHeader(12, (short)968);
    if (GameScreen2.currentItem != null) writeInt(GameScreen2.currentItem.id); else
      writeInt(0);
    writeByte(firstKind);
    writeUnsignedShort(slot);
    writeByte(secondKind);
    writeInt(value);
    flushPacket();
  }

  public final void transferItem(byte kind, int id, byte slot, int amount) { sendMixedAction(kind, id, slot, amount); }

  static
  {
    attackSent = false;

    counter2 = 0;

    messageQueue = new Vector();
  }

    public final void writeUseItem(byte typeId, int itemId) {
        writeHeader(9, (short) 969);
        if (GameScreen2.currentItem != null) {
            writeInt(GameScreen2.currentItem.id);
        } else {
            writeInt(0);
        }
        writeByte(typeId);
        writeInt(itemId);
        flushPacket();
    }

    public final void useItem(byte slot, int id) { writeUseItem(slot, id); }

    public final void writeCharacterUpdate(byte category, String name, byte variant, byte type, int slot, byte reserved, byte lvl, byte hpStage, byte manaStage, byte dmgStage, int mode) {
        // Modes 116, 117 and 118 force the type to 1, 2 and 3.
        if (mode == 116) {
            type = 1;
        } else if (mode == 117) {
            type = 2;
        } else if (mode == 118) {
            type = 3;
        }
        GroupData.kind = type;
        // The slot goes out 1-based.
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

    public final void sendGroupRequest(int category, String name, byte variant, int type, int slot, byte reserved, int lvl, int hpStage, int manaStage, int dmgStage, int mode) {
        writeCharacterUpdate((byte) category, name, variant, (byte) type, slot, reserved, (byte) lvl, (byte) hpStage, (byte) manaStage, (byte) dmgStage, mode);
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

    public final void sendAuction(byte kind, int slot, int firstValue, int secondValue, int option) { writeTradeOffer(kind, slot, firstValue, secondValue, option); }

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

    public final void requestAuction(int kind) { writeSelectSlot(kind); }

    public final void writeLeaveGuild(int guildId) {
        writeHeader(4, (short) 2909);
        writeInt(guildId);
        flushPacket();
    }

    public final void writeBuyItem(int itemTypeId, byte quantity) {
        writeHeader(0, (short) 2907);
        writeByte((byte) 10);
        // The item type goes out as id + 1.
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

    public final void sendCastDone(int casterId, int skillId, int targetId) { writeUseSkill(casterId, skillId, targetId); }

    public final void writeGrid(int[][] grid) {
        writeHeader(2 + 2 + grid.length * grid[0].length * 4, (short) 1223);
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                writeInt(grid[i][j]);
            }
        }
        flushPacket();
    }

    public final void saveSlots(int[][] grid) { writeGrid(grid); }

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
        ItemGrid.currentRoom = null;
        writeHeader(0, (short) 2201);
        writeInt(channelId);
        writeByte((byte) 0);
        flushPacket();
        GameScreen2.frameTime();
    }

    public final void writeSetMode(int value) {
        writeHeader(10, (short) 2510);
        writeInt(value);
        writeShort((short) GameScreen2.modeIndex);
        flushPacket();
    }

    public final void writeSetSpeed(short value) {
        writeHeader(10, (short) 2511);
        writeInt(GameScreen2.callbackId);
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
        writeIdList(GameScreen2.queryTargetId, new int[]{GameScreen2.queryKey, itemId});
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
        writeByte(extra);
        flushPacket();
    }

    public final void sendCompose(int value, boolean active, byte extra) { writeSetStatus(value, active, extra); }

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

    public final void requestRefresh() { writeRequestRefresh(); }

    public final void writeOpenMenu(byte menuId, int itemId) {
        writeHeader(0, (short) 1077);
        writeByte(menuId);
        writeInt(itemId);
        flushPacket();
    }

    public final void sendAmount(byte kind, int amount) { writeOpenMenu(kind, amount); }
    public final void transferMoney(byte kind, int amount) { writeOpenMenu(kind, amount); }

    public final void writeStartCraft(int x, int y, int dir, int speed, byte focus, int duration) {
        writeHeader(0, (short) 1078);
        // Wire order is x, y, speed, dir, focus, duration, which differs from the parameter order.
        writeShort((short) x);
        writeByte((byte) y);
        writeByte((byte) speed);
        writeByte((byte) dir);
        writeByte(focus);
        writeInt(duration);
        flushPacket();
    }

    public final void sendItemAction(int action, int mode, int gridKind, int combo, byte slot, int id) { writeStartCraft(action, mode, gridKind, combo, slot, id); }

    public final void writeSpawnRequest(int mapId, int slot, int quality, byte type, int count) {
        writeHeader(0, (short) 1079);
        // quality goes before slot on the wire.
        writeByte((byte) mapId);
        writeByte((byte) quality);
        writeByte((byte) slot);
        writeByte(type);
        writeInt(count);
        flushPacket();
    }

    public final void sendItemSelect(int mode, int gridKind, int combo, byte slot, int id) { writeSpawnRequest(mode, gridKind, combo, slot, id); }

    public final void writeRaiseStat(int itemId, byte type, int slot) {
        writeHeader(0, (short) 1075);
        writeByte((byte) slot);
        writeInt(itemId);
        writeByte(type);
        flushPacket();
    }

    public final void splitItem(int itemId, byte amount, int slot) { writeRaiseStat(itemId, amount, slot); }

    public final void writeSelectTab(byte tab) {
        writeHeader(0, (short) 3010);
        writeByte(tab);
        flushPacket();
    }

    public final void writeMoveCharacter(int characterId, int itemId, byte type, short amount) {
        writeMoveEntityTo(characterId, itemId, type, amount, true, false, 0, 0, 0);
    }

    public final void writeClearPending(int characterId) {
        // Sends the clearing move only once after a move request.
        if (ItemGrid.moveRequested) {
            ItemGrid.moveRequested = false;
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
        // Only the non-reliable form carries the data flag; its values go as val3, val1, val2.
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
        if (GameScreen2.currentItem != null) {
            writeInt(GameScreen2.currentItem.id);
        } else {
            writeInt(0);
        }
        flushPacket();
    }

    public final void writeSelectTarget(Actor target) {
        int targetId = target == null ? 0 : target.id;
        // Only reports a target that differs from the last one sent
        if (counter2 != targetId) {
            counter2 = targetId;
            // counter2 is updated even for a target kind that is not reported, so only kinds that
            // change the id are sent.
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

    public final void sendListAction(int first, int second, int third, int fourth, int fifth) { writeSetRegion(first, second, third, fourth, fifth); }

    public final void writeInteract(int action, int value) {
        if (action != 5) {
            writeHeader(0, (short) 2505);
            writeInt(action);
            writeInt(value);
            flushPacket();
            return;
        }
        // Action 5 also carries ItemEntry.currentId.
        writeHeader(0, (short) 2505);
        writeInt(action);
        writeInt(value);
        writeShort(ItemEntry.currentId);
        flushPacket();
    }

    public final void requestDescription(int listId, int itemId) { writeInteract(listId, itemId); }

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
        byte[] bytes = Utils.toBytes(str, "UTF-8");
        int len = bytes.length;
        writeHeader(2 + 2 + 4 + 4 + len, (short) 1442);
        writeInt(slot);
        writeInt(len);
        writeBytes(bytes);
        flushPacket();
    }

    public final void sendSelection(int index, String text) { writeNamedText(index, text); }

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
            ItemEntry.items.removeAllElements();
            ItemEntry.selected = -1;
            for (int i = 0; i < count; i++) {
                ItemEntry entry = new ItemEntry();
                entry.id = readShort2();
                int packed = readCompactInt();
                readCompactInt();
                entry.state = packed;
                // The high bit marks the player's own entry
                if ((packed >> 7 & 0x1) > 0) {
                    ItemEntry.selected = i;
                    entry.state = packed - 128;
                }
                entry.count = readByte();
                entry.title = readStringRange(0, readByte());
                entry.memberCount = readByte();
                entry.maxMembers = readByte();
                entry.subtitle = readUtfShortLength();
                entry.init(entry.id, 0);
                entry.update(0);
                ItemEntry.items.addElement(entry);
            }
            GameScreen2.pushState(48);
            GameScreen2.startListInput(ItemEntry.items.size(), 5);
            ItemEntry.pageStart = 0;
            ItemEntry.currentId = 0;
        }
    }

    private void applyMapLoad() {
        byte ok = readByte();
        if (ok == 1) {
            int leading = readByte();
            boolean state = (leading == 1);
            if (GameScreen2.hudA == null) {
                GameScreen2.hudA = new ItemGrid(3, 26, 2);
                GameScreen2.hudA.open();
            } else {
                GameScreen2.hudA.reset();
            }
            short mapId = readShort2();
            byte startX = readByte();
            byte startY = readByte();
            byte layer = readByte();
            ItemEntry.padding = readByte();
            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                Unit unit = Unit.read(reader);
                readPos += reader.length();
                GameScreen2.hudA.addGoods(unit, unit.slot);
            }
            ByteReader2 reader = new ByteReader2(inBuffer, readPos);
            ItemEntry.load(reader);
            GameScreen2.updateScreen();
            GameScreen2.clearMessageState();
            if (state) {
                GameScreen2.pushState(48);
            }
            GameScreen2.openScreen(7, true);
            if (ItemGrid.panel != null) {
                ItemGrid.panel.offsetX = startX;
                ItemGrid.panel.offsetY = startY;
                ItemGrid.panel.flags = layer;
            }
            ItemEntry.currentId = (short) mapId;
            GameScreen2.loadState = 3;
        }
        GameScreen2.hidePopup();
    }

    private void applyNpcUpdate() {
        byte ok = readByte();
        if (ok == 1) {
            if (GameScreen2.hudA == null) {
                GameScreen2.hudA = new ItemGrid(3, 26, 2);
                GameScreen2.hudA.open();
            } else {
                GameScreen2.hudA.reset();
            }
            short npcId = readShort2();
            ItemEntry.header = readStringRange(0, readByte());
            ItemEntry.hostId = readShort2();
            byte startX = readByte();
            byte startY = readByte();
            byte layer = readByte();
            ItemEntry.padding = readByte();
            byte count = readByte();
            for (int i = 0; i < count; i++) {
                ByteReader2 reader = new ByteReader2(inBuffer, readPos);
                Unit unit = Unit.read(reader);
                readPos += reader.length();
                GameScreen2.hudA.addGoods(unit, unit.slot);
            }
            GameScreen2.updateScreen();
            GameScreen2.clearMessageState();
            GameScreen2.pushState(48);
            GameScreen2.openScreen(8, true);
            if (ItemGrid.panel != null) {
                ItemGrid.panel.offsetX = startX;
                ItemGrid.panel.offsetY = startY;
                ItemGrid.panel.flags = layer;
            }
            ItemEntry.currentId = (short) npcId;
            ItemGrid.syncShop();
            GameScreen2.loadState = 3;
        }
        GameScreen2.hidePopup();
    }

    private void applyDialogOpen() {
        byte ok = readByte();
        if (ok == 1) {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1099), true);
            short npcId = readShort2();
            ItemEntry.selected = readByte();
            String dialogText = readStringRange(0, readByte());
            byte animX = readByte();
            byte animY = readByte();
            byte animFrame = readByte();
            byte animSpeed = readByte();
            GameScreen2.player.setAnimation(npcId, dialogText, animX, animY, animFrame, animSpeed);
        }
        GameScreen2.hidePopup();
    }

    private void applyDialogClose() {
        byte ok = readByte();
        if (ok == 1) {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1100), true);
            if (GameScreen2.player != null) {
                GameScreen2.player.resetAnim();
            }
            ItemEntry.selected = -1;
        }
        GameScreen2.hidePopup();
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
            HeroUnit target = Actor.findHero(entityId);
            if (target != null) {
                target.setAnimation(animId, animText, animX, animY, animFrame, animSpeed);
            }
        }
    }

    private void applyEntityRemove() {
        byte ok = readByte();
        if (ok == 1) {
            int entityId = readInt();
            HeroUnit target = Actor.findHero(entityId);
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
            ItemEntry item = null;
            // itemId is a position in ItemEntry.items; ids beyond the list are ignored.
            if (itemId < ItemEntry.items.size()) {
                item = (ItemEntry) ItemEntry.items.elementAt(itemId);
            }
            if (item != null) {
                item.count = count;
            }
            GameScreen2.pushMessage(Utils.fillPlaceholder(GameScreen2.getSecondaryString(1101), count), true);
        }
    }

    private void applyEntityMessage() {
        byte ok = readByte();
        if (ok == 1) {
            readByte();
            int value = readInt();
            int entityId = readInt();
            HeroUnit target = Actor.findHero(entityId);
            if (target != null) {
                if (target == GameScreen2.player) {
                    GameScreen2.pushMessage(GameScreen2.getSecondaryString(1102) + value + "！", true);
                }
                if (value > 10) {
                    GameScreen2.removeActiveId(3);
                }
            }
        }
        GameScreen2.hidePopup();
    }

    private void applySlotUpdate() {
        byte ok = readByte();
        if (ok == 1) {
            int index = readInt();
            int value = readInt();
            ItemEntry item = null;
            if (index < ItemEntry.items.size() && index >= 0) {
                item = (ItemEntry) ItemEntry.items.elementAt(index);
                if (item != null) {
                    ItemEntry.statValues[3] = value;
                }
            }
            // Values of 10 or less raise the warning, with a popup below level 30.
            if (value <= 10) {
                GameScreen2.addActiveId(3);
                if (GameScreen2.player.level < 30) {
                    PopBox.show(95, 56, 180, 1, 5000, GameScreen2.getPrimaryString(379));
                }
            } else if (value > 10) {
                GameScreen2.removeActiveId(3);
            }
        }
    }

    private void applyWaitMessage() {
        byte ok = readByte();
        if (ok == 1) {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1103), true);
            // A confirmation that needs no reply still sends an empty 1452.
            writeAddBuff((byte) 0, 0, (byte) 0);
        }
        GameScreen2.hidePopup();
    }

    private void applyChatName() {
        byte ok = readByte();
        if (ok == 1) {
            short nameId = readShort2();
            if (nameId != -1 && nameId == ItemEntry.selected) {
                byte nameLen = readByte();
                GameScreen2.player.anim.title = readStringRange(0, nameLen);
            }
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1104), true);
            writeAddBuff((byte) 0, 0, (byte) 0);
        } else {
            GameScreen2.pushMessage(GameScreen2.getSecondaryString(1105), true);
        }
    }

    private void applyEntityName() {
        byte ok = readByte();
        if (ok == 1) {
            int entityId = readInt();
            HeroUnit target = Actor.findHero(entityId);
            if (target != null && target.anim != null) {
                byte nameLen = readByte();
                target.anim.title = readStringRange(0, nameLen);
            }
        }
    }

    private void applyInventoryLoad() {
        byte keep = readByte();
        byte userId = readByte();
        int quest = readInt();
        byte value = readByte();
        ItemEntry.requestType = (byte) userId;
        ItemEntry.requestId = quest;
        ItemEntry.requestMode = (byte) value;
        // Same entry layout as 1421, with a status byte and a variant byte added before the
        // subtitle.
        if (keep == 1) {
            byte count = readByte();
            ItemEntry.items.removeAllElements();
            ItemEntry.selected = -1;
            for (int i = 0; i < count; i++) {
                ItemEntry entry = new ItemEntry();
                entry.id = readShort2();
                int packed = readCompactInt();
                readCompactInt();
                entry.state = packed;
                // The high bit marks the player's own entry
                if ((packed >> 7 & 0x1) > 0) {
                    ItemEntry.selected = i;
                    entry.state = packed - 128;
                }
                entry.count = readByte();
                entry.title = readStringRange(0, readByte());
                entry.memberCount = readByte();
                entry.maxMembers = readByte();
                byte status = readByte();
                byte variant = readByte();
                entry.subtitle = readUtfShortLength();
                entry.init(entry.id, variant);
                entry.status = status;
                entry.update(0);
                ItemEntry.items.addElement(entry);
            }
            GameScreen2.pushState(48);
            GameScreen2.startListInput(ItemEntry.items.size(), 5);
            ItemEntry.pageStart = 0;
            ItemEntry.currentId = 0;
        }
    }

    public final void writeSyncRequest() {
        writeHeader(4, (short) 2600);
        flushPacket();
    }

    public final void requestDefaultPage() { writeSyncRequest(); }

    public final void writeSetRegionUnit(int unitId) {
        writeHeader(8, (short) 2602);
        writeInt(unitId);
        flushPacket();
    }

    public final void sendPrimaryAction(int userId) { writeSetRegionUnit(userId); }

    public final void writeSetUnitMap(int mapId) {
        writeHeader(8, (short) 2604);
        writeInt(mapId);
        flushPacket();
    }

    public final void sendSecondaryAction(int userId) { writeSetUnitMap(userId); }

    public final void writeSetUnitFlag(int flag) {
        writeHeader(8, (short) 2606);
        writeInt(flag);
        flushPacket();
    }

    public final void sendConfirmedAction(int userId) { writeSetUnitFlag(userId); }

    private void applyQuestList() {
        byte ok = readByte();
        if (ok == 1) {
            readInt();
            byte count = readByte();
            ChatScreen.entries.removeAllElements();
            // Row 0 is a fixed header with userId -1; the server rows follow it.
            ChatScreen header = new ChatScreen();
            header.name = GameScreen2.getSecondaryString(1106);
            header.userId = -1;
            header.outlineColor = -13032703;
            header.textColor = -597591;
            ChatScreen.entries.addElement(header);
            for (int i = 0; i < count; i++) {
                ChatScreen entry = new ChatScreen();
                entry.userId = readCompactShort();
                readCompactShort();
                entry.textColor = readInt();
                entry.outlineColor = readInt();
                entry.name = readStringRange(0, readByte());
                ChatScreen.entries.addElement(entry);
            }
            ChatScreen.selected = 0;
            ChatScreen.scrollTop = 0;
            GameScreen2.pushState(70);
            ChatScreen.setState(1);
        }
    }

    private void applyQuestTitle() {
        byte ok = readByte();
        if (ok == 1) {
            ChatScreen.rawText = readStringRange(0, readByte());
            ChatScreen.setState(4);
        }
    }

    private void handleBadgeUpdate() {
        byte by1;
        // Byte 4 sets the icon. Any other value sets or clears the player's badge.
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
                // Removes the first entry with that name, and shows a message unless the byte is
                // 1.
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

        // A flag byte of 1 with the current NPC's id, or 0 with ItemGrid.selectedId. The message
        // length is a single byte.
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

    // the screens' names for the declared senders: each one only forwards to the sender that writes its message
    final void acceptChat(int chatId, int port, String target, byte flag) { sendChatMessage(chatId, port, target, flag); }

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

    final void rejectChat(String target) { sendBroadcast(target); }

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
        // The column count comes from the first row. Shorter rows leave nulls, and extra cells are
        // dropped: "a,b;c" gives 2 x 2 with [1][1] null.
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
        // 0 adds the id and shows the text; 1 removes the id.
        if (by1 == 0) {
            GameScreen2.addActiveId(member);
            PopBox.show(95, 56, 180, 1, 5000, str1);
            if (member == 20) {
                GameScreen2.timestamps[3] = GameScreen2.frameTime();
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

    public final void sendQuestCommand(byte kind, int questId, int extra) { sendActionRequest(kind, questId, extra); }

    public final void sendTargetId(int member) {
        this.writeHeader(8, (short) 645);
        this.writeInt(member);
        this.flushPacket();
    }

    public final void requestQuestSource(int id) { sendTargetId(id); }
    public final void sendSellSlot(int targetId) { sendTargetId(targetId); }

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

    public final void sendText(String message) { sendCallbackText(message); }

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

    public final void sendFields(String[] values) { sendCallbackOptions(values); }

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

    public final void sendCategorized(int category, String message) { sendTextFor(category, message); }

    public final void sendValues(int member, int member2, int member3, int member4) {
        this.writeHeader(20, (short) 1125);
        this.writeInt(member);
        this.writeInt(member2);
        this.writeInt(member3);
        this.writeInt(member4);
        this.flushPacket();
    }

    public final void requestTeleport(int first, int second, int third, int fourth) { sendValues(first, second, third, fourth); }

    public PacketDecoder() {
        this.buffer = new byte[1024];
        this.writePos = 0;
    }

    public final boolean connect(String host, boolean member) {
        return this.connect(host, true, null);
    }

    public final boolean open(String host, boolean retry) { return connect(host, retry); }

    public final boolean connect(String host, boolean member, String[] member2) {
        // A socket that is already up is asked to reconnect and is dropped before the new one
        // starts.
        if (this.connection != null && this.connection.isReady()) {
            this.connection.requestReconnect();
            this.connection = null;
        }

        this.ready = member;
        this.connection = new SocketThread(host, member, member2);
        this.channel = this.link = this.connection;
        return false;
    }

    // packets queued for the socket thread that it has not written yet
    public final boolean hasPending() {
        return this.connection != null && this.connection.pendingCount() > 0;
    }

    // lets the socket thread write its queued packets now
    public final void flush() {
        if (this.connection != null) {
            this.connection.wakeWriter();
        }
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
        // In state 2, a connection older than 30000 ms since startTime is asked to reconnect. A
        // startTime of 0 skips the check.
        if (this.connection != null && this.connection.connectionState == 2 && this.startTime > 0L && (elapsed = GameScreen2.frameTime() - this.startTime) > 30000L) {
            this.connection.requestReconnect();
        }

        this.processPackets();
    }

    public final void poll() { update(); }

    public final void disconnect() {
        if (this.connection != null) {
            this.connection.requestReconnect();
            this.connection.disconnect();
            this.connection.running = false;
            this.connection = null;
            this.channel = this.link = null;
        }

        this.startTime = 0L;
        this.buffer = null;
        LoginScreen.actionPending = false;
        GameMenu.uploadPending = false;
    }

    public final void close() { disconnect(); }
    public final void shutdown() { disconnect(); }

    // opens the socket again to the same address, e.g. once the socket thread has given up (GameScreen2.updateTick)
    public final void reconnect() {
        if (this.connection != null) {
            // Reuses the old address and the ready flag.
            String url = this.connection.url;
            this.connection.cancel();
            this.connect(url, this.ready, null);
        }
    }

    // --- Senders the screens call that no piece kept. No reply pins their ids: each id is a free
    // --- one in the family of its neighbours (noted per sender); the stand-in server must use the same.

    // use / equip a goods item from the bag: 958 like sendItemDrop, without a target
    public final void useItem(int id, byte slot) {
        writeHeader(0, (short) 958);
        writeUnsignedShort(id);
        writeUnsignedShort(slot);
        writeInt(0);
        flushPacket();
    }

    // an element item used on a target (1 = self): 958 like sendItemUpdate
    public final void equipElement(int targetId, int id, byte slot) {
        writeHeader(0, (short) 958);
        writeUnsignedShort(id);
        writeUnsignedShort(slot);
        writeInt(targetId);
        flushPacket();
    }

    // take off a worn goods item (ItemGrid action 59 on the equipment; from the target for element items): 957,
    // free next to 956/958
    public final void giveElementItem(int targetId, int id, byte slot) {
        writeHeader(0, (short) 957);
        writeUnsignedShort(id);
        writeByte(slot);
        writeInt(targetId);
        flushPacket();
    }

    public final void giveItem(int id, byte slot) {
        giveElementItem(0, id, slot);
    }

    // throw away the goods in a bag slot: 959
    public final void removeItem(byte slot) {
        writeHeader(0, (short) 959);
        writeByte(slot);
        flushPacket();
    }

    // lock (0, ItemGrid action 269) or unlock (1, action 270) a goods item: 961
    public final void setItemLock(int id, byte slot, int lock) {
        writeHeader(0, (short) 961);
        writeUnsignedShort(id);
        writeByte(slot);
        writeByte((byte) lock);
        flushPacket();
    }

    // buy a batch from an NPC shop: 881, next to 880 (buy) and written like it
    public final void buyBulk(int id, byte slot, int count) {
        writeHeader(0, (short) 881);
        if (GameScreen2.currentItem != null) {
            writeByte((byte) 1);
            writeInt(GameScreen2.currentItem.id);
        } else {
            writeByte((byte) 0);
            writeInt(ItemGrid.selectedId);
        }
        writeUnsignedShort(id);
        writeByte(slot);
        writeInt(count);
        flushPacket();
    }

    // ItemGrid actions 418, 212 and 213: 963, 970, 971 (212 drops the goods last fired on, whose 1079 named them)
    public final void requestInfo() {
        writeHeader(0, (short) 963);
        flushPacket();
    }

    public final void sendSlotOption() {
        writeHeader(0, (short) 970);
        flushPacket();
    }

    public final void sendBagOption() {
        writeHeader(0, (short) 971);
        flushPacket();
    }

    // the server's string table (negative text ids): answered by 2509 readNameTable; asked with its own id,
    // as 2405, 2505 and 966 are
    public final void requestStrings() {
        writeHeader(0, (short) 2509);
        flushPacket();
    }

    // a page by its id (1-4, 3000, 3101, 3300, 3500, 3700: the server answers with that message): 3000
    public final void requestPage(int page) {
        writeHeader(0, (short) 3000);
        writeInt(page);
        flushPacket();
    }

    // a clan command from an officer (GameScreen2.sendCommand): 2910, next to 2909
    public final void postCommand(int command) {
        writeHeader(0, (short) 2910);
        writeInt(command);
        flushPacket();
    }

    // the hero starts casting (HeroUnit.setTarget); the cast itself is 1008 (sendCastDone): 1007
    public final void sendCastStart() {
        writeHeader(0, (short) 1007);
        flushPacket();
    }

    // the hero's transformation ended: 1222, free in the 122x family of 1223 / 1226
    public final void sendTransformEnd() {
        writeHeader(0, (short) 1222);
        flushPacket();
    }

    // the command waiting for the end of an auto-travel (HeroUnit.pendingCmd; travel is 527/528): 533
    public final void sendCommand(int command) {
        writeHeader(0, (short) 533);
        writeInt(command);
        flushPacket();
    }

    // a tutorial step done: 3008
    public final void sendGuideStep(int step) {
        writeHeader(0, (short) 3008);
        writeInt(step);
        flushPacket();
    }

    public final void sendTutorialStep(int step) {
        sendGuideStep(step);
    }

    // a panel of comboCount 3 closed (after writeClearPending, 1080): 1086
    public final void writeFinish() {
        writeHeader(0, (short) 1086);
        flushPacket();
    }


    private void handleArmyUpdate() {
        this.readArmy(false);
    }

    /**
     * Any exception is swallowed, so a record that fails to parse leaves the army unregistered.
     */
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

            army.count = 100;
            army.leader = null;
            // Only armies of the player's group are registered. Others are read and dropped.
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

                army.typeId = (short) member2;
                int spriteId = GameScreen2.identity(member2);
                army.sprite = army.leader == null ? ImageCache.getSprite(spriteId) : army.leader.sprite;
                army.setIdentity(str2, member1, member9);
                army.setOwner(member3, member4, member5, by2);
                army.mode = by1;
                army.state = by4;
                army.pendingTaskId = member7;
                army.cursor = member8;
                army.lastState = by3;
                Actor.armies.addElement(army);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A missing actor is replaced by the default challenger or accepter id.
     */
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

    final void acceptDuel(Actor challenger, Actor accepter) { sendDuelAccept(challenger, accepter); }

    final void sendDuelDecline(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 3, member, member2);
        this.flushPacket();
    }

    final void declineDuel(Actor challenger, Actor accepter) { sendDuelDecline(challenger, accepter); }

    final void sendDuelCancel(Actor member, Actor member2) {
        this.writeHeader(13, (short) 1260);
        this.writeDuelOrder((byte) 5, member, member2);
        this.flushPacket();
    }

    final void sendDuelResult(Actor challenger, Actor accepter) { sendDuelCancel(challenger, accepter); }

    private void handleDuelOrder() {
        byte by1 = readByte();
        int member = readInt();
        int member2 = readInt();
        HeroUnit unit = Actor.findHero(member);
        HeroUnit unit2 = Actor.findHero(member2);
        new StringBuffer().append("receive order of pk:").append(by1).append("challenger id").append(member).append("accepter id").append(member2).toString();

        // Orders the client sends are 1 challenge, 2 accept, 3 decline, 4 busy and 5 cancel.
        switch (by1) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 6:
                // Only a challenge to the player from the same group, with neither hero depleted,
                // is asked. Busy answers 4, and option 6 set declines.
                if (unit2 != null && unit2 == GameScreen2.player && unit != null && unit.group == unit2.group && !unit.isDepleted() && !unit2.isDepleted()) {
                    if (GameScreen2.isLevelActive()) {
                        // Busy: answer with order 4.
                        this.writeHeader(13, (short) 1260);
                        this.writeDuelOrder((byte) 4, unit, unit2);
                        this.flushPacket();
                    } else if (OptionsMenu.selectedOption[6] != 0) {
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
        // Sent only once a player exists.
        if (GameScreen2.player != null) {
            this.writeHeader(0, (short) 400);
            this.writeInt(GameScreen2.activeMenuId);
            this.writeInt(GameScreen2.player.id);
            this.writeInt(GameScreen2.player.group);
            this.writeShort((short) GameScreen2.player.x);
            this.writeShort((short) GameScreen2.player.y);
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

    final void sendRankAction(int value) { sendLookup(value); }

    final void sendSelection(int member2) {
        this.writeHeader(0, (short) 966);
        this.writeShort((short) member2);
        this.flushPacket();
    }

    final void requestDetails(int id) { sendSelection(id); }
    final void requestItemName(int id) { sendSelection(id); }
    final void requestItemDescription(int id) { sendSelection(id); }
    final void requestUnit(int id) { sendSelection(id); }

    final void sendFlag(byte member2) {
        this.writeHeader(0, (short) 2303);
        this.writeByte(member2);
        this.flushPacket();
    }

    final void sendInputMode(byte mode) { sendFlag(mode); }

    final void sendOptions() {
        this.writeHeader(0, (short) 2701);
        this.writeByte((byte) OptionsMenu.selectedOption.length);
        this.writeBytes(OptionsMenu.selectedOption);
        this.flushPacket();
    }

    final void applyOptions() { sendOptions(); }
    final void sendEnterRequest() { sendOptions(); }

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
                // Only bit 0x80 of the flags survives; the 1-based slot goes in the low bits, so
                // slot index 2 gives 0x83 when 0x80 was set.
                pet.flags &= 0x80;
                pet.flags |= i4;
                this.writeInt(members[i3] & 268435455);
                this.writeInt(pet.flags);
            }
        }
        this.flushPacket();
    }

    final void saveGridSlots(int[] members) { sendPetSlots(members); }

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
        this.writeByte((byte) OptionsMenu.flags.length);
        this.writeBytes(OptionsMenu.flags);
        this.flushPacket();
    }

    final void sendChatSettings() { sendSlots(); }
    final void sendReadyRequest() { sendSlots(); }

    public final void sendStatusReport() {
        String report = StatusReport.buildReport();
        this.writeHeader(0, (short) 3051);
        this.writeInt(StatusReport.mode);
        this.writeInt(StatusReport.mask);
        byte[] reportBytes;
        // A report that encodes to null is sent as a 4-byte zero; otherwise a 2-byte length
        // precedes the text.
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
        // The full form carries all 24 params and a trailing int, which is skipped.
        if (allParams) {
            for (int index = 0; index < 24; ++index) {
                hero.setParam((byte) index, readShort2());
            }

            readInt();
            return;
        }
        // Each set bit of the mask marks a param that follows.
        int mask = readInt();

        // Mask 0x5 brings params 0 and 2, four bytes in all.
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
        GameScreen2.activeConnection.sendBytes((byte) 2, 0, Settings2.options[1]);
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
        // Each pair is a byte and an int.
        int[][] items = new int[readByte()][2];

        for (int i1 = 0; i1 < items.length; ++i1) {
            items[i1][0] = readByte();
            items[i1][1] = readInt();
        }

        GameScreen2.itemGrid.buildFilteredIndex(items);
        GameScreen2.itemGrid.refreshTip();
        ItemGrid.selectedItem = -1;
        GameScreen2.hidePopup();
    }

    private void handleSceneStart() {
        byte by1 = readByte();
        String str1 = readUtfShortLength();
        String str2 = readUtfShortLength();
        ByteReader2 reader = new ByteReader2(inBuffer, readPos);
        GameMain.init();
        GameMain.instance.start(str1, str2);
        GameMain.instance.setMode(1);
        // Kind 2 loads a game level and kind 3 the main screen, each from the rest of the packet.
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

    final void sendBoardSelect(int member2) {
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

    final void sendRankings(int first, int second, int third, int[][] entries) { sendResults(first, second, third, entries); }

    private void handleRankings() {
        int count;
        // Each ranking is two bytes and an int; the result text follows.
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

    // Messages 1051, 1092, 1506, 3200 and 3201: no handler body for them is in this code. Each message arrives whole in
    // inBuffer, so reading nothing skips it; the stand-in server never sends them.
    private void handle1051() {
    }

    private void handle1092() {
    }

    private void handle1506() {
    }

    private void handle3200() {
    }

    private void handle3201() {
    }
}
