import java.util.Vector;

public final class PacketDecoder
{
	public static int counter = 0;
    private byte[] data; /* outgoing packet buffer */
    private short position = 0; /* write position in data */

  public static Vector messageQueue;
  public long validationTs = Game.detectEmulator();
  private byte state;
  private boolean isActive;
  public static boolean attackSent;
  private static int recvId;
  private byte[] recvBuffer = null;

  public final void sendCredentials(String name, String password)
  {
    if ((name == null) || (password == null)) {
      return;
    }
    byte[] nameBytes = TextCodec.toBytes(name, "UTF-8");
    byte[] passwordBytes = TextCodec.toBytes(password, "UTF-8");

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
    byte[] firstEncoded = Game.taskRunner.encode(firstKey);
    byte[] secondEncoded = Game.taskRunner.encode(secondKey);
    byte[] nameBytes = TextCodec.toBytes(name, "UTF-8");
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

    byte[] keyEncoded = Game.taskRunner.encode(key);
    byte[] nameBytes = TextCodec.toBytes(name, "UTF-8");
    byte[] valueBytes = TextCodec.toBytes(value, "UTF-8");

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
    writeInt(BuildInfo.mode);
    writeInt(7);
    writeUtf(Game.serverName);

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

    byte[] nameBytes = TextCodec.toBytes(name, "UTF-8");
    writeHeader(0, (short)518);
    writeByte((byte)first);
    writeByte((byte)second);
    writeByte((byte)third);
    writeByte((byte)fourth);

    // the name occupies a fixed 33-byte field, padded with zeros
    writeBytes(nameBytes);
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

  public final void sendIntsAndLong(int first, int second, long value)
  {
    writeHeader(0, (short)2500);
    writeInt(first);
    writeInt(second);
    // little-endian 64-bit value
    data[position++] = (byte)(int)(value & 0xFF);
    data[position++] = (byte)(int)(value >>> 8 & 0xFF);
    data[position++] = (byte)(int)(value >>> 16 & 0xFF);
    data[position++] = (byte)(int)(value >>> 24 & 0xFF);
    data[position++] = (byte)(int)(value >>> 32 & 0xFF);
    data[position++] = (byte)(int)(value >>> 40 & 0xFF);
    data[position++] = (byte)(int)(value >>> 48 & 0xFF);
    data[position++] = (byte)(int)(value >>> 56 & 0xFF);
    flushPacket();
  }

  public final void sendStatus(int status)
  {
    writeHeader(0, (short)3006);
    LoginData.token = GameCanvas.nextRandom();
    writeInt(status);
    writeInt(LoginData.token);

    if (LoginData.target == null)
      writeInt(0);
    else {
      writeInt(LoginData.target.id);
    }
    flushPacket();

    Game.showPopup(8);
  }

  private void parseLoginReply()
  {
    byte replyType = readByte();
    int userId = readInt();
    LoginData.sessionValue = readInt();
    byte count = readByte();
    LoginData.entryIds = new int[count];
    LoginData.entryLabels = new String[count];
    for (int j = 0; j < count; ++j) {
      int entryId = LoginData.entryIds[j] = readInt();
      if (LoginData.entryIds[j] >= 430)
        LoginData.entryLabels[j] = (j + 1 + "." + readUtfShortLength());
      else {
        LoginData.entryLabels[j] = (j + 1 + "." + Game.lookupName(0, entryId));
      }
    }
    LoginData.extraValues = new int[readByte()];
    for (int j = 0; j < LoginData.extraValues.length; ++j) {
      LoginData.extraValues[j] = readInt();
    }
    if (replyType == 2) {
      LoginData.pending = true;
      Game.pushState(81);
      LoginData.openPending((byte)userId);
    }
    else {
      LoginData.open(userId, true);
    }
    Game.refreshView();
  }

  public final void sendTextWithTag(int targetId, byte tag, String text)
  {
    if (text.indexOf("/-1") == -1) {
      ChatPanel.resetSelection();
    }
    if (!ChatPanel.selectedName.equals(""))
    {
      int i = text.indexOf("/-1");

      ChatPanel.addToQueue(2, 
        text.substring(0, i) + 
        ChatPanel.selectedName + 
        text.substring(i + 3));
    }
    else {
      ChatPanel.addToQueue(2, text);
    }

    text = new StringBuffer().append(text).append("^").append(ChatPanel.selectedPlayer).append("^").append(ChatPanel.selectedId).append("^").append(ChatPanel.selectedKind).append("^").append(ChatPanel.selectedValue).append("^").append(ChatPanel.selectedName).append("^").append(ChatPanel.selectedOwner).toString();
    byte[] textBytes = TextCodec.toBytes(text, "UTF-8");
    writeHeader(0, (short)769);
    writeByte(tag);
    writeInt(targetId);
    writeByte(ChatPanel.selectedType);
    writeInt(textBytes.length);
    writeBytes(textBytes);
    flushPacket();

    ChatPanel.resetSelection();
  }

  public final void sendClassName()
  {
    writeHeader(0, (short)2400);
    String className = SaleForm.selectedName;
    int index = className.lastIndexOf(']');
    if(index != -1)
      className = className.substring(index + 1);
    byte[] data = TextCodec.toBytes(className, "UTF-8");
    writeInt(data.length);
    writeBytes(data);
    className = "";
    for (int i = 0; i < SaleForm.lines.length; ++i)
    {
      className = new StringBuffer().append(className).append(SaleForm.lines[i]).toString();
    }
    data = TextCodec.toBytes(className, "UTF-8");
    writeInt(data.length);
    writeBytes(data);
    writeInt(SaleForm.cost);
    writeInt(SaleForm.amount);
    writeByte(ChatPanel.selectedType);
    writeByte(ChatPanel.selectedSlot);
    flushPacket();
  }

  public final void sendClose()
  {
    writeHeader(0, (short)2403);
    flushPacket();
  }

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

  public final void sendSetId(int id)
  {
    writeHeader(0, (short)2407);
    writeInt(id);
    flushPacket();
  }

  public final void sendReset()
  {
    writeHeader(0, (short)2411);
    flushPacket();
  }

  public final void sendUnsetId(int id)
  {
    writeHeader(0, (short)2410);
    writeInt(id);
    flushPacket();
  }

  public final void sendUseItem(int itemId)
  {
    if (itemId == 1)
    {
      Screen.setState(7);
      return;
    }
    Screen.setState(0);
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

  public final void sendPair2(int first, int second)
  {
    writeHeader(10, (short)608);
    writeInt(first);
    writeShort((short)second);
    flushPacket();
  }

  public final void sendFiveValues(int id, int value, int mode, int extra, byte option)
  {
    writeHeader(13, (short)609);
    writeInt(id);
    writeShort((short)value);
    writeByte((byte)mode);
    writeByte((byte)extra);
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
      ActionLog.stampItem(skillId);
      if ((targetX >= 0) && (targetY >= 0)) {
        writeShort(targetX);
        writeShort(targetY);
      }
      new StringBuffer().append("SEND ATT + ").append(skillId).append("  T ").append(Game.detectEmulator()).toString();
      attackSent = true;
    }
    flushPacket();

    CombatStats.selected += 1;
  }

  public final void sendCancel()
  {
    writeHeader(0, (short)1268);
    flushPacket();
  }

  public final void sendItemDrop(ItemEntry item, Actor target)
  {
    if (Game.player.isLocked()) {
      return;
    }
    if (item.isRecent() == true) {
      return;
    }
    item.lastActionTime = Game.detectEmulator();
    Game.imageA.put(item.id, item.lastActionTime);
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.owner);
    if (target != null)
      writeInt(target.id);
    else {
      writeInt(0);
    }
    flushPacket();
  }

  public final void sendChannel()
  {
    writeHeader(0, (short)530);
    writeInt(Game.recordSize);
    flushPacket();
  }

  public final void sendItemMove(ItemEntry item, int targetId)
  {
    if (Game.player.isLocked()) {
      return;
    }
    if (item.isRecent() == true) {
      return;
    }
    Game.imageA.put(item.id, item.storedTime);
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.owner);
    writeInt(targetId);
    flushPacket();
  }

  public final void sendItemUpdate(ItemEntry item, int targetId)
  {
    if (Game.player.isLocked()) {
      return;
    }
    if (item.isRecent() == true) {
      return;
    }
    item.lastActionTime = Game.detectEmulator();
    writeHeader(0, (short)958);
    writeUnsignedShort(item.id);
    writeUnsignedShort(item.owner);
    writeInt(targetId);
    flushPacket();
  }

  public final void sendSlot(int slot)
  {
    writeHeader(8, (short)800);
    writeInt(slot);
    flushPacket();
  }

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

  public final void sendIntByte(int id, int value)
  {
    writeHeader(9, (short)772);
    writeInt(id);
    writeByte((byte)value);
    flushPacket();
  }

  public final void sendPopup(int id)
  {
    writeHeader(8, (short)773);
    writeInt(id);
    flushPacket();
  }

  public final void sendToggle(int id)
  {
    writeHeader(8, (short)775);
    writeInt(id);
    flushPacket();
  }

  public final void sendFlagSet(int flags)
  {
    writeHeader(8, (short)776);
    writeInt(flags);
    flushPacket();
  }

  public final void sendNamePair(int id, String firstName, String secondName)
  {
    if ((firstName == null) || (secondName == null)) return;

    byte[] firstBytes = TextCodec.toBytes(firstName, "UTF-8");
    byte[] secondBytes = TextCodec.toBytes(secondName, "UTF-8");
    writeHeader(4 + 4 + firstBytes.length + 4 + secondBytes.length + 4, (short)830);
    writeInt(id);
    writeInt(firstBytes.length);
    writeBytes(firstBytes);
    writeInt(secondBytes.length);
    writeBytes(secondBytes);
    flushPacket();
  }

  public final void sendEnter(int id)
  {
    writeHeader(8, (short)831);
    writeInt(id);
    flushPacket();
  }

  public final void sendTimedByte(int id, int value)
  {
    writeHeader(9, (short)850);
    writeInt(id);
    writeByte((byte)value);
    flushPacket();
  }

  public final void sendHide()
  {
    writeHeader(4, (short)832);
    flushPacket();
  }

  public final void sendIdName(int id, String name)
  {
    byte[] nameBytes = TextCodec.toBytes(name, "UTF-8");
    writeHeader(8 + nameBytes.length + 4, (short)834);
    writeInt(id);
    writeInt(nameBytes.length);
    writeBytes(nameBytes);
    flushPacket();
  }

  public final void sendTriInt(int first, int second, int third)
  {
    writeHeader(13, (short)833);
    writeInt(first);
    writeInt(second);
    writeByte((byte)third);
    flushPacket();
  }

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

  public final void sendDismiss()
  {
    writeHeader(4, (short)852);
    flushPacket();
  }

  public final void sendStatusQuery()
  {
    writeHeader(4, (short)886);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  public final void sendStatusCancel()
  {
    writeHeader(4, (short)887);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  public final void sendBinaryAction(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(13, (short)880);
    if (Game.currentItem != null) {
      writeByte((byte)1);
      writeInt(Game.currentItem.id);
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

  public final void sendBinaryInfo(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(8, (short)883);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    writeUnsignedShort(slot);
    writeByte(secondValue);
    writeByte(firstValue);
    flushPacket();
  }

  public final void sendSelectEntry(int ownerId, int index, boolean refresh, boolean flagged)
  {
    // reuse an already loaded page instead of asking the server again
    if (!refresh) {
      ItemGrid cached;
      if ((ItemGrid.pendingList.size() > 0) && ((cached = (ItemGrid)ItemGrid.pendingList.elementAt(index)) != null)) {
        ItemGrid.tabIndex = index;
        Game.activePanel = cached;
        if (Game.activePanel2 != null) {
          Game.activePanel2 = Game.activePanel;
          Game.activePanel2.refreshTip();
        }
        return;
      }
    }
    if (ItemGrid.tabKind == 0) sendMenuOpen();
    ItemGrid.selectedId = ownerId;
    writeHeader(0, (short)952);
    if (Game.currentItem != null) {
      writeByte((byte)1);
      ItemGrid.selectedId = Game.currentItem.id;
    } else {
      writeByte((byte)0);
      ItemGrid.selectedId = ownerId;
    }
    writeInt(ItemGrid.selectedId);
    writeByte((byte)((refresh ? 1 : 0) | ((flagged ? 2 : 0) & 0xFF)));
    writeInt(index);

    flushPacket();

    Game.showPopup(3);
  }

  public final void sendSelectEntryDefault(int ownerId, int index, boolean refresh)
  {
    sendSelectEntry(ownerId, 0, true, false);
  }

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

  public final void sendByteAction(int slot, byte value)
  {
    writeHeader(9, (short)965);
    writeUnsignedShort(slot);
    writeByte(value);
    flushPacket();
  }

  public final void sendTwoBytes(int slot, byte firstValue, byte secondValue)
  {
    writeHeader(8, (short)956);
    writeUnsignedShort(slot);
    writeByte(firstValue);
    writeByte(secondValue);
    flushPacket();
  }

  public final void sendTradeOffer(ItemEntry item, boolean cancel, byte amount)
  {
    writeHeader(0, (short)984);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    if (cancel) { writeByte((byte)1);
    } else {
      writeByte((byte)0);
      writeByte(amount);
      writeUnsignedShort(item.id);
      writeUnsignedShort(item.owner);
    }
    flushPacket();
  }

  public final void sendTradeReply(ItemEntry item, boolean cancel, byte amount)
  {
    writeHeader(0, (short)962);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    if (cancel) { writeByte((byte)1);
    } else {
      writeByte((byte)0);
      writeByte(amount);
      writeUnsignedShort(item.id);
      writeUnsignedShort(item.owner);
    }
    flushPacket();
  }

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

  public final void sendMark(int id)
  {
    writeHeader(8, (short)906);
    writeInt(id);
    flushPacket();
  }

  public final void sendCancelItem(int id)
  {
    writeHeader(8, (short)911);
    writeInt(id);
    flushPacket();
  }

  public final void sendCloseItem(int id, ItemGrid grid)
  {
    grid.countGoods();
    writeHeader(0, (short)904);
    writeInt(id);
    Game.imageA.clear();
    flushPacket();
  }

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

  public final void sendBytePair(byte kind, int value, int extra)
  {
    writeHeader(0, (short)844);
    writeByte(kind);
    writeInt(value);
    writeByte((byte)6);
    flushPacket();
  }

  public final void sendSkip(int id)
  {
    writeHeader(8, (short)846);
    writeInt(id);
    flushPacket();
  }

  public final void sendStateQuery()
  {
    writeHeader(4, (short)967);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    flushPacket();
  }

  public final void sendMixedAction(byte firstKind, int slot, byte secondKind, int value)
  {
    writeHeader(12, (short)968);
    if (Game.currentItem != null) writeInt(Game.currentItem.id); else
      writeInt(0);
    writeByte(firstKind);
    writeUnsignedShort(slot);
    writeByte(secondKind);
    writeInt(value);
    flushPacket();
  }

  static
  {
    attackSent = false;

    recvId = 0;

    messageQueue = new Vector();
  }
}
