/*
 * Keeps game and login settings in a twelve-record RMS store. openStore makes sure the store holds
 * exactly twelve records and seeds records 3 to 5 from the current in-memory values. syncRecord
 * then saves or loads one record by copying between it and static fields of LoginScreen, GameMenu,
 * OptionsMenu, Tables and GameScreen2. Each call opens and closes the store itself. Record 7
 * rotates saved game state through records 8 to 12.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

final class SaveStore {

	// openStore – create/open RecordStore and initialize 12 empty records.
	static void openStore() {
		try {
			// Passing true creates the store when it is absent, so a first run reaches the seeding
			// branch with zero records.
			RecordStore store = RecordStore.openRecordStore("HTQY10006", true);
			int recordCount = store.getNumRecords();
			if (recordCount != 12) {
				// Any other nonzero count makes the whole store be discarded and all earlier data
				// lost, while an empty store is filled in place.
				if (recordCount != 0) {
					// A store must be closed before it can be deleted
					store.closeRecordStore();
					RecordStore.deleteRecordStore("HTQY10006");
					store = RecordStore.openRecordStore("HTQY10006", true);
				}
				// In a freshly created store these twelve additions get record ids 1 to 12, which
				// are the ids the switch in syncRecord uses.
				for (int index = 0; index < 12; index++) {
					store.addRecord(new byte[0], 0, 0);
				}
				// Saving 3, 4 and 5 here stores the default state table, option flags and server
				// settings, so later loads of those ids find data; the other records stay empty
				// until saved.
				syncRecord(true, 3);
				syncRecord(true, 4);
				syncRecord(true, 5);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// recordExists – check if a record exists and has data.
	private static boolean recordExists(int recordId) {
		boolean result = true;
		try {
			RecordStore store = RecordStore.openRecordStore("HTQY10006", true);
			// An empty record counts as missing, and an invalid id throws, which also yields
			// false.
			if (store.getRecordSize(recordId) == 0 || store.getRecord(recordId) == null) {
				result = false;
			}
			store.closeRecordStore();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// syncRecord – save or load a RecordStore record by ID.
	//   recordId 1: login data = userName|rememberPassword|password|sequenceCounter
	//   recordId 2: slotUsed
	//   recordId 3: stateTable[3][13]
	//   recordId 4: flags
	//   recordId 5: serverId, serverLists[1], serverLists[2]
	//   recordId 6: modeFlag
	//   recordId 7: save index tracking
	//   recordId 8-12: save slot data
	static boolean syncRecord(boolean save, int recordId) {
		// Loads of empty records return false without touching any in-memory field.
		if (!save && !recordExists(recordId)) {
			return false;
		}
		// The result stays true unless an exception reaches the outer catch or record 7 finds no
		// matching slot.
		boolean result = true;
		try {
			RecordStore store = RecordStore.openRecordStore("HTQY10006", true);
			switch (recordId) {
				case 1:  // save=pack(userName,rememberPassword,password,sequenceCounter), load=unpack
				{
					if (save) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						try {
							// The 65535 marker lets the loader tell this length-prefixed layout
							// from the older writeUTF layout.
							dos.writeInt(65535);
							// Both strings pass through GameScreen2.xorBytes here and again after
							// loading, and each length is written as a single byte.
							byte[] usernameBytes = GameScreen2.xorBytes(LoginScreen.userName.getBytes());
							dos.writeByte(usernameBytes.length);
							dos.write(usernameBytes, 0, usernameBytes.length);
							dos.writeBoolean(LoginScreen.rememberPassword);
							byte[] passwordBytes = GameScreen2.xorBytes(LoginScreen.password.getBytes());
							dos.writeByte(passwordBytes.length);
							dos.write(passwordBytes, 0, passwordBytes.length);
							// The counter is stored one higher, so each save followed by a load
							// raises LoginScreen.sequenceCounter by one.
							dos.writeInt(LoginScreen.sequenceCounter + 1);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						store.setRecord(recordId, bos.toByteArray(), 0, bos.toByteArray().length);
						bos.close();
						dos.close();
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(recordId));
						DataInputStream dis = new DataInputStream(bis);
						try {
							int marker = dis.readInt();
							if (marker != 65535) {
								// Old scheme: userName + rememberPwd + password
								bis.close();
								dis.close();
								// The stream is reopened because the four bytes already read
								// belong to the start of the first UTF string.
								bis = new ByteArrayInputStream(store.getRecord(recordId));
								dis = new DataInputStream(bis);
								LoginScreen.userName = dis.readUTF();
								LoginScreen.rememberPassword = dis.readBoolean();
								LoginScreen.password = dis.readUTF();
								LoginScreen.sequenceCounter = dis.readInt();
							} else {
								// New scheme: length-prefixed encoded userName and password
								byte usernameLen = dis.readByte();
								// Each buffer is sized from its length byte, and a read error is
								// swallowed by the inner catch, leaving earlier fields already
								// assigned.
								byte[] usernameData = new byte[usernameLen];
								dis.read(usernameData, 0, usernameLen);
								LoginScreen.userName = new String(GameScreen2.xorBytes(usernameData));
								LoginScreen.rememberPassword = dis.readBoolean();
								byte passwordLen = dis.readByte();
								byte[] passwordData = new byte[passwordLen];
								dis.read(passwordData, 0, passwordLen);
								LoginScreen.password = new String(GameScreen2.xorBytes(passwordData));
								LoginScreen.sequenceCounter = dis.readInt();
							}
						} catch (Exception ex) {
						}
					}
					break;
				}
				case 2:  // slotUsed
				{
					if (save) {
						// Records 2, 4 and 6 hold raw byte arrays. Loading copies into the
						// existing array, so a record longer than the array throws and makes the
						// call return false.
						store.setRecord(recordId, GameMenu.slotFlags, 0, GameMenu.slotFlags.length);
					} else {
						store.getRecord(recordId, GameMenu.slotFlags, 0);
					}
					break;
				}
				case 3:  // stateTable[3][13]
				{
					if (save) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						int index = 0;
						while (index < 3) {
							// The three 13-byte rows are written back to back, giving a 39-byte
							// record.
							dos.write(Tables.stateTable[index]);
							index++;
						}
						store.setRecord(recordId, bos.toByteArray(), 0, bos.toByteArray().length);
						bos.close();
						dos.close();
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(recordId));
						DataInputStream dis = new DataInputStream(bis);
						// A record of any other size is ignored, leaving the in-memory table
						// unchanged.
						if (dis.available() == 39) {
							int index = 0;
							while (index < 3) {
								dis.read(Tables.stateTable[index]);
								index++;
							}
						}
						bis.close();
						dis.close();
					}
					break;
				}
				case 4:  // flags
				{
					if (save) {
						store.setRecord(recordId, OptionsMenu.flags, 0, OptionsMenu.flags.length);
					} else {
						store.getRecord(recordId, OptionsMenu.flags, 0);
					}
					break;
				}
				case 5:  // serverId, serverLists[1], serverLists[2] (search flag)
				{
					if (save) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						try {
							dos.writeInt(GameMenu.serverId);
							dos.writeInt(LoginScreen.serverLists[1]);
							dos.writeByte(LoginScreen.serverLists[2]);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						store.setRecord(recordId, bos.toByteArray(), 0, bos.toByteArray().length);
						bos.close();
						dos.close();
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(recordId));
						DataInputStream dis = new DataInputStream(bis);
						GameMenu.serverId = dis.readInt();
						LoginScreen.serverLists[1] = dis.readInt();
						LoginScreen.serverLists[2] = dis.readByte();
						if (LoginScreen.serverLists[2] == 0) {
							GameScreen2.isSearching = false;
						} else {
							GameScreen2.isSearching = true;
						}
					}
					break;
				}
				case 6:  // modeFlag
				{
					if (save) {
						store.setRecord(recordId, LoginScreen.modeFlag, 0, LoginScreen.modeFlag.length);
					} else {
						store.getRecord(recordId, LoginScreen.modeFlag, 0);
						// Loading also sets dialogOpen from the first mode byte and sets
						// useSecondary in every case.
						GameScreen2.dialogOpen = LoginScreen.modeFlag[0] == 1;
						GameMenu.useSecondary = true;
					}
					break;
				}
				case 7:  // save slot tracking — cycle index byte + savedRecords[5]
				{
					if (save) {
						byte[] resultMarker = null;
						byte cycleIndex = 0;
						int[] records = new int[5];
						for (int i = 0; i < 5; i++) {
							records[i] = -1;
						}
						// The tracking record is read first to get the rotation index and the five
						// stored recordSize values. An empty record reads as null, leaving index 0
						// and every entry at -1.
						resultMarker = store.getRecord(recordId);
						if (resultMarker != null) {
							ByteArrayInputStream bis = new ByteArrayInputStream(resultMarker);
							DataInputStream dis = new DataInputStream(bis);
							cycleIndex = dis.readByte();
							for (int i = 0; i < 5; i++) {
								records[i] = dis.readInt();
							}
							dis.close();
							dis.close();
						}
						// The current recordSize takes the entry at cycleIndex, and the stored
						// index advances modulo 5. For example, index 4 fills entry 4, writes 0 as
						// the next index and puts the game state in record 12.
						records[cycleIndex] = GameScreen2.recordSize;
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						dos.writeByte((byte) ((cycleIndex + 1) % 5));
						for (int i = 0; i < 5; i++) {
							dos.writeInt(records[i]);
						}
						store.setRecord(recordId, bos.toByteArray(), 0, bos.toByteArray().length);
						bos.close();
						dos.close();
						// Also save current game state into the slot matching cycleIndex
						bos = new ByteArrayOutputStream();
						DataOutputStream dos2 = new DataOutputStream(bos);
						dos2.writeInt(GameScreen2.bufferPos);
						dos2.writeInt(GameScreen2.bufferLength);
						dos2.writeInt(GameScreen2.bufferA.length);
						dos2.write(GameScreen2.bufferA);
						dos2.writeInt(GameScreen2.bufferB.length);
						dos2.write(GameScreen2.bufferB);
						dos2.writeInt(GameScreen2.bufferC.length);
						dos2.write(GameScreen2.bufferC);
						dos2.writeInt(GameScreen2.commandBytes.length);
						dos2.write(GameScreen2.commandBytes);
						store.setRecord(recordId + cycleIndex + 1, bos.toByteArray(), 0, bos.toByteArray().length);
						bos.close();
						dos2.close();
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(recordId));
						DataInputStream dis = new DataInputStream(bis);
						int slotIndex = -1;
						// The rotation index is skipped. The first entry equal to recordSize picks
						// the slot, so a match at entry 2 reads record 10.
						dis.readByte();
						for (int i = 0; i < 5; i++) {
							if (GameScreen2.recordSize == dis.readInt()) {
								slotIndex = i + 1;
								break;
							}
						}
						bis.close();
						dis.close();
						if (slotIndex != -1) {
							bis = new ByteArrayInputStream(store.getRecord(recordId + slotIndex));
							dis = new DataInputStream(bis);
							GameScreen2.bufferPos = dis.readInt();
							GameScreen2.bufferLength = dis.readInt();
							// Offset and limit are 24 times the stored position and length, so a
							// position of 3 gives an offset of 72.
							final int j = 24;
							GameScreen2.bufferOffset = GameScreen2.bufferPos * j;
							GameScreen2.bufferLimit = GameScreen2.bufferLength * j;
							GameScreen2.bufferA = new byte[dis.readInt()];
							dis.read(GameScreen2.bufferA);
							GameScreen2.bufferB = new byte[dis.readInt()];
							dis.read(GameScreen2.bufferB);
							GameScreen2.bufferC = new byte[dis.readInt()];
							dis.read(GameScreen2.bufferC);
							GameScreen2.commandBytes = new byte[dis.readInt()];
							dis.read(GameScreen2.commandBytes);
							bis.close();
							dis.close();
						} else {
							result = false;
						}
					}
					break;
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Any exception, including one from a short or malformed record, makes the call return
			// false, and fields may already be partly updated.
			result = false;
		}
		return result;
	}
}
