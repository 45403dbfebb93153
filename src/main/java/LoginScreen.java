/*
 * Drives the login menu of the client: handleInput reads pointer hits and key actions for the
 * current screenState, drawScreen paints the matching screen, and confirming the login row or
 * entering a one-shot state calls startAction, which opens a fresh GameScreen2.activeConnection
 * and records which request to send. executePendingAction later sends that request's fields from
 * userName, password, accountCode or InputForm.values. Server lists come from the application
 * properties, with Config values as defaults, and the NET/WAP choice made in the mode list decides
 * which list startAction dials. Background art is cached in GameScreen2.screenImage and rebuilt
 * only when redrawState is 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoginScreen {
    /**
     * String-table ids (column 0) of the seven menu rows. The array index is the menuIndex value
     * handleInput acts on: 0 and 1 open InputForm 0 and 1, 2 toggles rememberPassword, 3 logs in,
     * 4 and 5 open InputForm 2 and 6, and 6 opens the NET/WAP list.
     */
    private static int[] menuItemIds = new int[] {5, 10, 71, 11, 13, 7, 4};
    static int[] serverLists = new int[] {0, 0, 0};
    public static String userName;
    public static String password;
    static String accountCode;
    static int sequenceCounter = 0;
    private static String loginDisplayText = "";
    private static String hintText1 = "";
    private static String hintText2 = "";
    public static boolean rememberPassword = false;
    /**
     * Selected menu row, kept in 0..menuItemIds.length-1 by handleInput. The selection box for
     * rows 0 to 2 is baked into the cached background, so any change must also set redrawState to
     * 3.
     */
    private static int menuIndex = 0;
    /**
     * When true, the next drawLoginScreen makes a fresh random four-digit infoText and clears the
     * flag.
     */
    static boolean titleNeeded = true;
    private static int spareCounter = 0;
    private static String loginServerUrl;
    private static String loginServerWapUrl;
    private static String wapProxyUrl;
    static String[] netServers;
    private static String[] wapServers;
    static boolean pendingRetry = false;
    /**
     * Request code chosen by startAction and sent by executePendingAction; actionPending marks
     * that one is waiting.
     */
    private static int pendingAction = 0;
    public static boolean actionPending = false;
    public static boolean retryEnabled = true;
    public static boolean allowCancel = true;
    static String lastMessage = "";
    /**
     * Current sub-screen: 2 is the main menu, 5 the NET/WAP list, 6 to 9 message boxes over the
     * login art, 10 a titled panel, and 1, 11 and 12 one-shot states that start actions 2, 1 and
     * 4.
     */
    static int screenState = 2;
    private static int listIndex = 0;
    static String[] listItems;
    /**
     * Single-byte NET/WAP choice, 0 for NET and 1 for WAP, set by the mode list just before
     * SaveStore.syncRecord(true, 6) is called.
     */
    static byte[] modeFlag = new byte[]{0};
    private static String infoText = null;
    private static String spareText = null;
    // set when the server confirms a new account (reply 3)
    static boolean registered = false;

    static {
        // Layout tables, built here but not used
        int[][] menuButtonRects = new int[][]{
          {0, 0, 240, 28, 14737632, 14737632},
          {0, 30, 240, 290, 5187116, 5187116},
          {24, 58, 189, 201, 14469061, 14469061}
        };
        int[][] menuLabelRects = new int[][]{
          {87, 75, 98, 15, 16577506},
          {87, 110, 98, 15, 16577506},
          {79, 145, 17, 17, 16577506},
          {38, 187, 160, 20, 16577506},
          {38, 213, 160, 20, 16577506},
          {38, 239, 160, 20, 16577506}
        };
        int[][] menuHitOrigins = new int[][]{
          {45, 78},
          {45, 112},
          {101, 148},
          {94, 190},
          {94, 216},
          {94, 242}
        };
    }

    /**
     * Reads comma-separated server lists from the application properties into netServers and
     * wapServers for startAction. When a property is missing or empty it falls back to
     * Config.serverUrl or Config.backupServerUrl, and an exception from getAppProperty is treated
     * like a missing property.
     */
    public static void loadServerConfig() {
        Object unused = null;
        String loginServers;
        try {
            loginServers = ((MIDlet)CMidlet.s_midlet).getAppProperty("Login-Server");
            loginServerUrl = ((MIDlet)CMidlet.s_midlet).getAppProperty("Login-Server-WAP");
        } catch (Exception exception1) {
            loginServers = null;
            loginServerUrl = null;
        }
        try {
            loginServerWapUrl = ((MIDlet)CMidlet.s_midlet).getAppProperty("Login-Server-WAP");
            wapProxyUrl = ((MIDlet)CMidlet.s_midlet).getAppProperty("LOGIN_SERVER_URL_WAP_PROXY2");
        } catch (Exception exception2) {
            loginServerWapUrl = null;
            wapProxyUrl = null;
        }
        if (loginServers == null || loginServers.compareTo("") == 0) {
            loginServers = Config.serverUrl;
        }
        if (loginServerWapUrl == null || loginServerWapUrl.compareTo("") == 0) {
            loginServerWapUrl = Config.backupServerUrl;
        }
        // Keep only the filled tail of each split result
        String[] netParts = Utils.splitInto(loginServers, ",", 2);
        // Walks back from index 1 while entries are non-null, so only the non-null run ending at
        // index 1 is kept. For example, {a, b} gives bestIndex -1 and a two-entry array, {null, b}
        // gives a one-entry array holding b, and {a, null} leaves bestIndex at 1 and an empty
        // array.
        int bestIndex=1;
		while (bestIndex >= 0 && netParts[bestIndex ] != null) bestIndex--;
        netServers = new String[2 - ( bestIndex+ 1)];
        System.arraycopy(netParts, bestIndex+ 1, netServers, 0, 2 - ( bestIndex+ 1));
        String[] wapParts = Utils.splitInto(loginServerWapUrl, ",", 2);
        // Same trimming for the WAP list.
        int _bestIndex=1;
		while (_bestIndex >= 0 && wapParts[_bestIndex ] != null) _bestIndex--;
        wapServers = new String[2 - ( _bestIndex+ 1)];
        System.arraycopy(wapParts, _bestIndex+ 1, wapServers, 0, 2 - ( _bestIndex+ 1));
    }

    /**
     * Syncs save record 1, the one saveCredentials writes with true, and then reports whether
     * userName and password are both set. Only null fails the check; an empty string counts as
     * present.
     */
    static boolean hasCredentials() {
        SaveStore.syncRecord(false, 1);
        if (userName == null || password == null) return false;
        return true;
    }

    /**
     * Returns to the main login menu: drops the current connection, enters GameScreen2 screen 9
     * and sets state 2 so the background is redrawn. With credentials present the cursor lands on
     * row 3, the login row, so a single confirm retries.
     */
    static void restartSession() {
        if (LoginScreen.hasCredentials()) menuIndex = 3;
        if (GameScreen2.activeConnection != null) {
            GameScreen2.activeConnection.disconnect();
            GameScreen2.activeConnection = null;
        }
        GameScreen2.enterScreen(9);
        LoginScreen.setScreenState(2);
    }

    static void onLoginFailed() {
        restartSession();
    }

    public static void closeConnection() {
        if (GameScreen2.activeConnection != null) {
            GameScreen2.activeConnection.disconnect();
            GameScreen2.activeConnection = null;
        }
    }

    /**
     * Closes any old connection first so only one PacketDecoder is live. The new one connects to
     * the first server of the WAP list when GameScreen2.dialogOpen is set, otherwise of the NET
     * list, and gets the whole list too. It then shows popup 3 and stores the action code for
     * executePendingAction; action 16 is the only one that clears allowCancel.
     */
    public static void startAction(int action) {
        allowCancel = action != 16;
        LoginScreen.closeConnection();
        // In WAP mode this sets the same flag pair, dialogOpen and useSecondary, that SocketThread
        // tests when it opens a socket to choose unencrypted mode.
        if (GameScreen2.dialogOpen) GameMenu.useSecondary = true;
        GameScreen2.activeConnection = new PacketDecoder();
        GameScreen2.activeConnection.connect(GameScreen2.dialogOpen ? wapServers[0].trim() : netServers[0].trim(), false, GameScreen2.dialogOpen ? wapServers : netServers);
        GameScreen2.showPopup(3);
        pendingAction = action;
        LoginScreen.actionPending = true;

    }

    /**
     * Sends the request stored by startAction over GameScreen2.activeConnection, so startAction
     * must have created that connection first. Each case shows a popup first; codes 12 to 15 hide
     * it again right after sending, while 1 to 5 leave it up.
     */
    public static void executePendingAction() {
        switch (pendingAction) {
            case 0x0000: // 0
                break;
            case 0x0001: // 1
                GameScreen2.showPopup(0);
                try {
                    // An exception from sendChat is swallowed here, while the other cases let
                    // theirs propagate.
                    GameScreen2.activeConnection.sendChat(InputForm.values[0], InputForm.values[1], null);
				} catch (Exception e) {}
                break;
            case 0x0002: // 2
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendTripleStrings(InputForm.values[0], InputForm.values[1], InputForm.values[2]);
                break;
            case 0x0003: // 3
                GameScreen2.showPopup(1);
                // Login request: sends the stored credentials and then clears the active ids
                // through GameScreen2.clearActiveIds.
                GameScreen2.activeConnection.sendCredentials(userName, password);
                GameScreen2.clearActiveIds();
                break;
            case 0x0004: // 4
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendKeyedValue(userName, password, accountCode);
                break;
            case 0x0005: // 5
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendSessionInit();
                break;

            case 0x000c: // 12
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendFourStrings(InputForm.values[0], InputForm.values[1], InputForm.values[2], InputForm.values[3]);
                GameScreen2.hidePopup();
                break;
            case 0x000d: // 13
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendThreeStrings(InputForm.values[0], InputForm.values[1], InputForm.values[2]);
                GameScreen2.hidePopup();
                break;
            case 0x000e: // 14
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendString(InputForm.values[0]);
                GameScreen2.hidePopup();
                break;
            case 0x000f: // 15
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendLabel(InputForm.values[0]);
                GameScreen2.hidePopup();
                break;
            case 0x0010: // 16
                GameScreen2.showPopup(0);
                GameScreen2.activeConnection.sendVersion();
            case 0x0013: // 19
                GameScreen2.activeConnection.sendHeartbeat();
        }
    }

    /**
     * Every state change made through here sets redrawState to 3, so the next draw rebuilds the
     * cached background. Assigning screenState directly, as states 1, 11 and 12 do, skips that.
     */
    static void setScreenState(int screen) {
        screenState = screen;
        GameScreen2.redrawState = 3;
    }

    static void setState(int screen) {
        setScreenState(screen);
    }

    /**
     * Handles one input pass for the current screenState. In the menu (2), a pointer hit selects a
     * row, and a second hit on the already selected row sets canSkip, which acts as confirm. Key
     * actions move the cursor, confirm or leave; in the list (5) movement wraps around.
     */
    static void handleInput() {
        switch (screenState) {
            case 2: {
                GameScreen2.canSkip = false;
                if (!GameScreen2.hasMessage()) {
                    // Hit rectangles as {x, y, w, h}. The first three rows are 320x44 at x 160,
                    // with y 75, 121 and 167 (46 apart); rows 3 and up take positions from
                    // LayoutConstants.slotX1/slotY1 at 205x44.
                    int[][] array = new int[menuItemIds.length][4];
                    array[0][0] = array[1][0] = array[2][0] = 160;
                    array[0][1] = 75;
                    array[1][1] = array[0][1] + 46;
                    array[2][1] = array[1][1] + 46;
                    array[0][2] = array[1][2] = array[2][2] = 320;
                    array[0][3] = array[1][3] = array[2][3] = 44;
                    for (int i = 3; i < menuItemIds.length; ++i) {
                        array[i][0] = LayoutConstants.slotX1[i - 3];
                        array[i][1] = LayoutConstants.slotY1[i - 3];
                        array[i][2] = 205;
                        array[i][3] = 44;
                    }
                    // Only the first rectangle hit counts, because of the break.
                    for (int j = 0; j < menuItemIds.length; ++j) {
						if(GameScreen2.hitTestPointerRect(array[j])) {
							if (menuIndex == j) {
								GameScreen2.canSkip = true;
							} else {
								GameScreen2.redrawState = 3;
								menuIndex = j;
							}
							break;
						}
					}
                }
				if(GameScreen2.canAct(20500)) {
                    // Up and down stop at the ends instead of wrapping, so menuIndex stays within
                    // 0..6.
                    if (menuIndex != 0) --menuIndex;
                    GameScreen2.redrawState = 3;
                } else if(GameScreen2.canAct(41280)) {
                    if (menuIndex != menuItemIds.length - 1) ++menuIndex;
                    GameScreen2.redrawState = 3;
                } else if (GameScreen2.canAct(196608) || GameScreen2.canSkip || GameScreen2.isLeftSlotHit()) {
                    if (menuIndex == 0) {
                        InputForm.show((byte)0);
                    } else if (menuIndex == 1) {
                        InputForm.show((byte)1);
                    } else if (menuIndex == 2) {
                        if (rememberPassword) rememberPassword = false; else rememberPassword = true;
                    } else if (menuIndex == 3) {
                        // Login needs both fields. With the name missing toast entry 72 is shown,
                        // otherwise (password missing) entry 73, and no connection is started.
                        if (userName == null || password == null) {
                            if (userName == null) GameScreen2.showToast(GameScreen2.getStringEntry(0, 72)); else GameScreen2.showToast(GameScreen2.getStringEntry(0, 73));
                        } else LoginScreen.startAction(3);
                    } else if (menuIndex == 4) {
                        InputForm.show((byte)2);
                    } else if (menuIndex == 5) {
                        InputForm.show((byte)6);
                    } else if (menuIndex == 6) {
                        LoginScreen.setScreenState(5);
                        listIndex = 0;
                    }
                } else if (GameScreen2.canAct(262144) || GameScreen2.isRightSlotHit()) {
                    // Leave: goes to GameScreen2 screen 5 and drops any open connection.
                    GameScreen2.enterScreen(5);
                    LoginScreen.closeConnection();
                }
                // Runs after every pass, so a name containing anything besides ASCII letters and
                // digits is cleared to an empty string and a two-second toast is shown. An empty
                // name passes the check and is kept.
                if (userName != null && !LoginScreen.isAlphanumeric(userName)) {
                    userName = "";
                    GameScreen2.showToastTimed(GameScreen2.getSecondaryString(728), -1, 2000);
                }
                break;
            }
            case 5: {
                // Rows of NET/WAP choices; listIndex is reset to 0 when row 6 opens this state.
                int nLen = listItems.length;
                int nIndex;
				if((nIndex = GameScreen2.findHitRow(nLen, 0)) != -1) {
					if(listIndex == nIndex) {
						GameScreen2.canSkip = true;
					} else {
						listIndex = nIndex;
						GameScreen2.redrawState = 3;
					}
				}
				if(GameScreen2.canAct(16388)) {
                    // Moves wrap around: up from 0 goes to nLen-1, and down from the last row goes
                    // to 0.
                    if (listIndex != 0) --listIndex; else listIndex = nLen - 1;
                } else if(GameScreen2.canAct(33024)) {
                    if (listIndex != nLen - 1) ++listIndex; else listIndex = 0;
                } else if (GameScreen2.canAct(262144)) {
                    LoginScreen.setScreenState(2);
                } else if (GameScreen2.canAct(65536) || GameScreen2.canSkip) {
                    // Row 1 picks WAP mode (dialogOpen true, modeFlag 1, useSecondary on); any
                    // other row picks NET (dialogOpen false, modeFlag 0). Either way record 6 is
                    // synced and the menu returns, and its footer then reads WAP or NET.
                    if (listIndex == 1) {
                        GameScreen2.bannerShown = false;
                        GameScreen2.dialogOpen = true;
                        GameScreen2.confirmPending2 = false;
                        GameMenu.useSecondary = true;
                        modeFlag[0] = 1;
                        SaveStore.syncRecord(true, 6);
                        GameScreen2.getSecondaryString(726);
                    } else {
                        GameScreen2.bannerShown = false;
                        GameScreen2.dialogOpen = false;
                        GameScreen2.confirmPending2 = false;
                        modeFlag[0] = 0;
                        SaveStore.syncRecord(true, 6);
                        GameScreen2.getSecondaryString(280);
                    }
                    LoginScreen.setScreenState(2);
                }
                break;
            }
            case 6: {
				if(GameScreen2.canAct(196608)) {
                }
                break;
            }
            case 7: {
                if(GameScreen2.canAct(196608)) {
                }
                break;
            }
            case 8: {
                if(GameScreen2.canAct(196608)) {
                }
                break;
            }
            case 9: {
                if(GameScreen2.canAct(196608)) {
                }
                break;
            }
            case 10: {
                // State 10 closes on either key action or any touch and returns to the menu.
                if(GameScreen2.canAct(262144) || GameScreen2.canAct(196640) || GameScreen2.isScreenTouched()) {
                    LoginScreen.setScreenState(2);
                }
                break;
            }
            // One-shot states: each starts its action once and drops straight back to 2 without
            // requesting a background redraw.
            case 1: {
                LoginScreen.startAction(2);
                screenState = 2;
                break;
            }
            case 11: {
                LoginScreen.startAction(1);
                screenState = 2;
                break;
            }
            case 12: {
                LoginScreen.startAction(4);
                screenState = 2;
                break;
            }
        }
    }

    /**
     * Paints the current state: states 2 and 11 show the menu, and 5 overlays the NET/WAP list on
     * the menu. States 6 to 9 draw a message box over the login art, 10 draws a titled panel, and
     * any other state draws nothing.
     */
    static void drawScreen(Graphics g) {
        switch (screenState) {
            case 2: 
            case 11: {
                LoginScreen.drawMenuScreen(g);
                return;
            }
            case 5: {
                LoginScreen.drawMenuScreen(g);
				{ Graphics g_ = g;
					MenuRenderer.drawMenu(g_, GameScreen2.getSecondaryString(724), listItems, listIndex, 300, true, GameScreen2.getSecondaryString(725), true);
				}
                return;
            }
            case 6: {
                LoginScreen.drawLoginScreen(g);
				{ Graphics g_ = g;
					// The message is string 722 with hintText1 and hintText2 filled in by
					// Utils.fillTwo.
					GameScreen2.drawMessageBox(g_, GameScreen2.getPrimaryString(162), Utils.fillTwo(GameScreen2.getSecondaryString(722), hintText1, hintText2));
				}
                return;
            }
            case 7: {
                LoginScreen.drawLoginScreen(g);
				{ Graphics g_ = g;
					GameScreen2.drawMessageBox(g_, GameScreen2.getPrimaryString(162), GameScreen2.getSecondaryString(721));
				}
                return;
            }
            case 8: {
                LoginScreen.drawLoginScreen(g);
				{ Graphics g_ = g;
					GameScreen2.drawMessageBox(g_, GameScreen2.getPrimaryString(162), GameScreen2.getPrimaryString(276));
				}
                return;
			}
			case 9: {
				LoginScreen.drawLoginScreen(g);
				{ Graphics g_ = g;			
					GameScreen2.drawMessageBox(g_, GameScreen2.getPrimaryString(162), GameScreen2.getPrimaryString(277));
				}
				break;
			}
			case 10: {
                MenuRenderer.drawTitledPanel(g, GameScreen2.getSecondaryString(708), 150, 50, false, null, true);
				break;
			}
			default: {
				break;	
			}
        }
    }

    /**
     * Draws the login art used behind states 6 to 9. The static parts go into the offscreen
     * GameScreen2.screenGraphics only when redrawState is 3. Every call then copies screenImage to
     * g and draws the two labelled panels and infoText on top.
     */
    private static void drawLoginScreen(Graphics g) {
        if(GameScreen2.redrawState == 3) {
            { Graphics buffer = GameScreen2.screenGraphics;
				MenuRenderer.drawMessageBox(buffer, true, 2, 3, GameScreen2.getStringEntry(0, 0));
                GameScreen2.currentFrame.drawFrame(buffer, 4, 0, 0, 0);
            }
            GameScreen2.redrawState = 0;
        }
        if(titleNeeded) {
            // A new four-digit string is made only once per titleNeeded request, so it stays the
            // same from frame to frame.
            infoText = MenuRenderer.randomDigits(4, 0);
			titleNeeded = false;
        }
		g.drawImage(GameScreen2.screenImage, 0, 0, 0);
        GameScreen2.currentFrame.drawFrame(6, 165, 140, 0);
		boolean bFocus = true;
		MenuRenderer.drawPanel(g, 265, 144, 205, 20, bFocus);
        TextRenderer.setGlyphColor(g, 5385734, -3066322, -1);
		TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 266), 180, 145, 0);
        TextRenderer.drawAligned(g, loginDisplayText, 269, 145, 0);
		GameScreen2.currentFrame.drawFrame(6, 165, 200, 0);
        bFocus = false;
		MenuRenderer.drawPanel(g, 265, 204, 205, 20, bFocus);
        TextRenderer.setGlyphColor(g, 5385734, -3066322, -1);
		TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, 275), 180, 205, 0);
		TextRenderer.drawAligned(g, null, 269, 205, 0);
        g.setColor(0xFFFFFF);
        g.fillRect(300, 260, 40, 20);
        TextRenderer.setGlyphColor(g, 5385734, -3066322, -1);
		if(infoText != null) TextRenderer.drawAligned(g, infoText, 320, 265, 1);
    }

    /**
     * Draws the main menu with the same caching as drawLoginScreen. The background and the
     * selection box for rows 0 to 2 are rendered offscreen only on redrawState 3. On every call
     * the labels, the highlighted buttons, the check mark, the name, the masked password and the
     * NET/WAP footer are drawn over screenImage.
     */
    private static void drawMenuScreen(Graphics g) {
        Graphics target = g;
        if(GameScreen2.redrawState == 3) {
            { Graphics buffer = GameScreen2.screenGraphics;
				MenuRenderer.drawMessageBox(buffer, true, 2, 3, GameScreen2.getStringEntry(0, 150));
                GameScreen2.currentFrame.drawFrame(buffer, 3, 0, 2, 0);
				if(menuIndex == 0) {
					// The edit box sits right of row 0's label at x = 212 + label width - 3, so a
					// 60-pixel label puts it at 269; row 1 uses the same offset at y 128.
					int labelWidth = TextRenderer.measure(GameScreen2.getStringEntry(0, menuItemIds[0]));
					MenuRenderer.drawSelectionBox(GameScreen2.screenGraphics, 212 + labelWidth - 3, 82, 205, 20);
				} else if(menuIndex == 1) {
					int labelWidth = TextRenderer.measure(GameScreen2.getStringEntry(0, menuItemIds[0]));
					MenuRenderer.drawSelectionBox(GameScreen2.screenGraphics, 212 + labelWidth - 3, 128, 205, 20);
				} else if(menuIndex == 2) {
					int rowY = 170;
					MenuRenderer.drawSelectionBox(GameScreen2.screenGraphics, 257, rowY, 22, 20);
				}
            }
            GameScreen2.redrawState = 0;
        }
		target.drawImage(GameScreen2.screenImage, 0, 0, 0);
        // Rows 0 and 1 are labels at x 212, y 82 and 125 (43 apart), and row 2 is the
        // remember-password label at 300,170. Rows 3 to 6 are buttons at
        // LayoutConstants.slotX2/slotY2, highlighted when selected.
        for (int i = 0; i < menuItemIds.length; ++i) {
            TextRenderer.setGlyphColor(target, 0, 0, -1);
			if(i == 2) {
				TextRenderer.setGlyphColor(target, -13559551, -2242154, 4);
				TextRenderer.drawAligned(target, GameScreen2.getStringEntry(0, menuItemIds[i]), 300, 170, 0);
			} else if(i < 2) {
				TextRenderer.setGlyphColor(target, -2935, -13469403, 4);
				TextRenderer.drawAligned(target, GameScreen2.getStringEntry(0, menuItemIds[i]), 212, 82 + i * 43, 0);
            } else if (i > 2) {
                TextRenderer.setGlyphColor(target, -5770001, -16631248, 4);
				MenuRenderer.drawMenuItem(target, GameScreen2.getStringEntry(0, menuItemIds[i]), LayoutConstants.slotX2[i-3], LayoutConstants.slotY2[i-3], i == menuIndex);
            }
        }
		// The check mark for rememberPassword sits at the same 257,170 spot as row 2's selection
		// box.
		if(rememberPassword) GameScreen2.currentFrame.drawFrame(38, 257, 170, 0);
        if (userName != null) {
            TextRenderer.setGlyphColor(target, 0xffffff, 0xffffff, 1);
			TextRenderer.draw(target, userName, 260, 82);
		}
		String str = "";
        // The password is shown as one '*' per character, so "abc" shows as "***"; a null password
        // draws an empty string.
        if (password != null) {
            for (int i = 0; i < password.length(); ++i) {
                str = new StringBuffer().append(str).append("*").toString();
			}
        }
        TextRenderer.setGlyphColor(target, 0xffffff, 0xffffff, 1);
		TextRenderer.draw(target, str, 260, 129);
        str = GameScreen2.dialogOpen ? "WAP" : "NET";
		TextRenderer.drawAligned(target, new StringBuffer().append(GameScreen2.getSecondaryString(727)).append(str).toString(), 320, 330, 1);
    }

    /**
     * True when every character is an ASCII digit or letter (48-57, 65-90, 97-122). For example,
     * "ab_1" fails at '_', an empty string passes, and a null argument throws
     * NullPointerException.
     */
    public static boolean isAlphanumeric(String str) {
        int i = 0;
		while (i<str.length()) {
            char oneChar;
            if(((oneChar = str.charAt(i))< 48 || oneChar > 57) && (oneChar < 65 || oneChar > 90) && (oneChar < 97 || oneChar > 122)) return false;
            ++i;
        }
        return true;
    }

    // after a successful registration: keep the new account's credentials for the next login (record 1)
    static void saveCredentials() {
        rememberPassword = true;
        SaveStore.syncRecord(true, 1);
    }

    /**
     * Clears the menu cursor, both credentials and loginDisplayText, so the login row refuses to
     * start until both fields are entered again.
     */
    public static void resetLoginFields() {
        menuIndex = 0;
        userName = null;
        password = null;
        loginDisplayText = null;
    }
}
