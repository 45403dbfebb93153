/**
 * Builds a comma separated report of the values selected by the mask.
 */
public final class StatusReport {
	/**
	 * mode chooses which groups buildReport writes; mask is a bit set of the values to include.
	 */
	public static int mode, mask;
	public static long baseTime, totalTime;
	private static boolean debugEnabled = false;
	public static int[] values = new int[9];
	private static int[] idList = new int[3];
	private static int[] idSet = new int[20];
	public static boolean dirty;

	public static void setMode(int mode, int data) {
		StatusReport.mode = mode;
		mask = data;
		dirty = true;
	}

	/**
	 * Mode 1 writes the values for bits 1 to 64 and then continues into the mode 2 list; any other
	 * mode gives an empty string. Each written value is followed by a comma, so for mode 2 with
	 * mask 128 | 512 the result is the user name, a comma, the date, and a trailing comma.
	 */
	public static String buildReport() {
		final StringBuffer sb = new StringBuffer(150);
		switch (mode) {
		case 1:
			if (isFlagSet(1)) {
				sb.append(Integer.toString(Config.mode));
				sb.append(',');
			}
			if (isFlagSet(2)) {
				sb.append(GameScreen2.serverName);
				sb.append(',');
			}
			if (isFlagSet(4)) {
				sb.append(Integer.toString(11400));
				sb.append(',');
			}
			if (isFlagSet(8)) {
				sb.append(Integer.toString(7));
				sb.append(',');
			}
			if (isFlagSet(16)) {
				sb.append(GameScreen2.userLabel);
				sb.append(',');
			}
			if (isFlagSet(32)) {
				sb.append(Integer.toString(LoginScreen.modeFlag[0]));
				sb.append(',');
			}
			// If the address lookup throws, an empty value is still written when bit 64 is set.
			String location = "";
			try {
				location = GameScreen2.activeConnection.link.socket
						.getLocalAddress();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isFlagSet(64)) {
					sb.append(location);
					sb.append(',');
				}
			}
			// falls through to the values shared with mode 2
		case 2:
			if (isFlagSet(128)) {
				sb.append(LoginScreen.userName);
				sb.append(',');
			}
			if (isFlagSet(256)) {
				// Unlike the other player values, nothing at all is written here when there is no
				// player, not even the comma.
				sb.append(GameScreen2.player == null ? ""
						: (GameScreen2.player.id + ","));
			}
			if (isFlagSet(512)) {
				sb.append(Utils.formatDateTime(GameCanvas.now()));
				sb.append(',');
			}
			if (isFlagSet(1024)) {
				sb.append(Integer.toString(OptionsMenu.getSetting(0)));
				sb.append(',');
			}
			if (isFlagSet(2048)) {
				sb.append(Integer.toString(OptionsMenu.getSetting(3)));
				sb.append(',');
			}
			if (isFlagSet(4096)) {
				sb.append(Integer.toString(OptionsMenu.getSetting(5)));
				sb.append(',');
			}
			if (isFlagSet(8192)) {
				sb.append(Integer.toString(OptionsMenu.getSetting(4)));
				sb.append(',');
			}
			if (isFlagSet(16384)) {
				sb.append(Integer.toString(OptionsMenu.getSetting(6)));
				sb.append(',');
			}
			if (isFlagSet(32768)) {
				sb.append(GameScreen2.player == null ? ""
						: Integer.toString(GameScreen2.player.level));
				sb.append(',');
			}
			if (isFlagSet(65536)) {
				sb.append(GameScreen2.player == null ? ""
						: Integer.toString(GameScreen2.player.hp));
				sb.append(',');
			}
			if (isFlagSet(131072)) {
				sb.append(GameScreen2.player == null ? ""
						: Integer.toString(GameScreen2.player.lives));
				sb.append(',');
			}
			if (isFlagSet(262144)) {
				sb.append(Integer.toString(values[0]));
				sb.append(',');
			}
			if (isFlagSet(524288)) {
				sb.append(Integer.toString(values[1]));
				sb.append(',');
			}
			if (isFlagSet(1048576)) {
				sb.append(Integer.toString(values[2]));
				sb.append(',');
			}
			if (isFlagSet(2097152)) {
				sb.append(Integer.toString(values[3]));
				sb.append(',');
			}
			// The values array is not read in bit order: these bits map to indexes 5, 7, 4, 6 and
			// then 8.
			if (isFlagSet(4194304)) {
				sb.append(Integer.toString(values[5]));
				sb.append(',');
			}
			if (isFlagSet(8388608)) {
				sb.append(Integer.toString(values[7]));
				sb.append(',');
			}
			if (isFlagSet(16777216)) {
				sb.append(Integer.toString(values[4]));
				sb.append(',');
			}
			if (isFlagSet(33554432)) {
				sb.append(Integer.toString(values[6]));
				sb.append(',');
			}
			if (isFlagSet(67108864)) {
				sb.append(Integer.toString(values[8]));
				sb.append(',');
			}
			if (isFlagSet(134217728)) {
				sb.append(Integer.toString(GameCanvas.fps));
				sb.append(',');
			}
			if (isFlagSet(268435456)) {
				sb.append(Integer.toString(GameScreen2.pingValue));
				sb.append(',');
			}
			// Free memory in kilobytes is read on every call, even when bit 536870912 is clear.
			final long freeRAM = Runtime.getRuntime().freeMemory() / 1024;
			if (isFlagSet(536870912)) {
				sb.append(Long.toString(freeRAM));
				sb.append(',');
			}
			if (isFlagSet(1073741824)) {
				// Integer percentage of 350 cache slots: 70 used gives 20.
				sb.append(Integer.toString(ImageCache.usedCount * 100 / 350));
				sb.append(',');
			}
			// Integer.MIN_VALUE is the top bit, 31.
			if (isFlagSet(Integer.MIN_VALUE)) {
				sb.append(Long.toString(baseTime + totalTime));
				sb.append(',');
			}
			break;
		}
		return sb.toString();
	}

	/**
	 * Puts id into the first empty slot unless it is already stored before that slot. The slots
	 * fill from the front, so the check covers all stored ids. Once the three slots are full, new
	 * ids are dropped. Zero marks an empty slot, so an id of 0 is never stored.
	 */
	public static void addId(int id) {
		for (int i = 0; i < idList.length; i++) {
			if (idList[i] == id) {
				break;
			}
			if (idList[i] == 0) {
				idList[i] = id;
				break;
			}
		}
	}

	/**
	 * Counts stored ids up to the first empty slot; slots fill in order, so this is the number
	 * stored.
	 */
	public static byte countIds() {
		byte count = 0;
		for (int i = 0; i < idList.length; i++) {
			if (idList[i] == 0)
				break;
			count++;
		}
		return count;
	}

	/**
	 * Same rules as addId but with 20 slots.
	 */
	public static void record(int value) {
		for (int i = 0; i < idSet.length; i++) {
			if (idSet[i] == value) {
				break;
			}
			if (idSet[i] == 0) {
				idSet[i] = value;
				break;
			}
		}
	}

	public static byte countValues() {
		byte count = 0;
		for (int i = 0; i < idSet.length; i++) {
			if (idSet[i] == 0)
				break;
			count++;
		}
		return count;
	}

	/**
	 * baseTime and totalTime are not cleared here.
	 */
	public static void reset() {
		mode = 0;
		mask = 0;
		for (int i = 0; i < values.length; i++)
			values[i] = 0;
		for (int i = 0; i < idSet.length; i++)
			idSet[i] = 0;
		for (int i = 0; i < idList.length; i++)
			idList[i] = 0;
		dirty = false;
	}

	private static boolean isFlagSet(int flag) {
		if ((mask & flag) != 0)
			return true;
		return false;
	}
}
