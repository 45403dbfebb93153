import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ChatScreen {
    public static Vector entries = new Vector();
    public static String rawText;
    private static int state = 0;
    public static int selected = 0;
    public static int scrollTop = 0;
    private static int choice = 0;
    private static int[] optionsA = { 134, 129 };
    private static int[] optionsB = { 134, 123, 129 };
    public int userId;
    public int colorIndex;
    public String name;
    public int iconId = -1;
    /** text and outline colours the server sends with each entry (PacketDecoder.applyQuestList) */
    public int textColor;
    public int outlineColor;

    public static void setState(int newState) {
        state = newState;
        choice = 0;
        GameScreen2.redrawState = 3;
    }

    public static void paint(Graphics graphics) {
        switch (state) {
            case 1:
                Graphics g = graphics;
                MenuRenderer.drawHeader(graphics, 2, 3, GameScreen2.getSecondaryString(622), true);
                GameScreen2.drawTitle(g, GameScreen2.getSecondaryString(623));
                MenuRenderer.drawInfoPanel(g, 167, 90, 305, 255, false, "", false);
                int rows = 7;
                int listX = 290;
                int rowHeight = 30;
                int headerWidth = 174;
                Graphics g2 = g;
                int size1 = entries.size();
                if (entries.size() >= rows) {
                    GameScreen2.drawPageContent(g2, 0, 0, 0, true, 315, 151, 331);
                }
                for (int i = scrollTop; i < scrollTop + rows; i++) {
                    if (selected + 1 == i) {
                        MenuRenderer.drawOutlineRect(g2, 174, 121 + rowHeight * (i - scrollTop), 290, 27);
                    }
                    g2.setColor(7035466);
                    g2.drawLine(175, 120 + (i - scrollTop + 1) * rowHeight, 463, 120 + (i - scrollTop + 1) * rowHeight);
                    String name = GameScreen2.player.name;
                    int colorIndex = GameScreen2.player.colorIndex;
                    int iconId = GameScreen2.player.iconId;
                    if (i == scrollTop) {
                        g2.setColor(7035466);
                        g2.fillRect(279, 108 + rowHeight * (i - scrollTop), 1, 35);
                        TextRenderer.setGlyphColor(g2, -597591, -13032703, 4);
                        TextRenderer.drawAligned(g2, GameScreen2.getSecondaryString(625), 223, 123, 17);
                        if (name != null) {
                            MenuRenderer.drawNameLabel(g2, name, 379, 118 + (i - scrollTop) * rowHeight, iconId, colorIndex);
                        }
                    }
                    ChatScreen entry;
                    if (i > scrollTop && i <= size1 && i - scrollTop < rows && (entry = (ChatScreen) entries.elementAt(i - 1)) != null) {
                        MenuRenderer.drawNameLabel(g2, entry.name, 319, 123 + (i - scrollTop) * rowHeight, entry.iconId, entry.colorIndex);
                    }
                }
                GameScreen2.redrawState = 0;
                return;
            case 2:
                Graphics g3 = graphics;
                if (GameScreen2.redrawState != 0) {
                    if (selected == 0) {
                        MenuRenderer.drawChoiceList(g3, 1, optionsA, 180, choice, true, true, false);
                    } else {
                        MenuRenderer.drawChoiceList(g3, 1, optionsB, 180, choice, true, true, false);
                    }
                    GameScreen2.redrawState = 0;
                }
                return;
            case 3:
                Graphics g4 = graphics;
                String[] items = new String[2];
                items[0] = GameScreen2.getStringEntry(0, 2);
                items[1] = GameScreen2.getStringEntry(0, 39);
                MenuRenderer.drawSelectionList(g4, GameScreen2.getSecondaryString(624), items, choice, 140, true, "", true);
                return;
            case 4:
                Graphics gx = graphics;
                ChatScreen entry;
                if ((entry = (ChatScreen) entries.elementAt(selected)) != null) {
                    String message = GameScreen2.getSecondaryString(626);
                    String[] tokens = Utils.splitInto(rawText, ";", 2);
                    for (int i = 0; i < tokens.length; i++) {
                        if (i == 1 && tokens[i] != null) {
                            message = message + GameScreen2.getSecondaryString(627) + "\n";
                        }
                        if (tokens[i] != null && !tokens[i].equals("")) {
                            message = message + tokens[i] + "\n";
                        }
                    }
                    int rowHeightX = 19;
                    String[] lines = Utils.wrapText(Utils.replaceAll(message, ";", "\n"), 175, "");
                    int heightX = rowHeightX * (lines.length + 2);
                    int yX = (360 - heightX) / 2;
                    MenuRenderer.drawInfoPanel(gx, 167, yX, 305, heightX, false, "", true);
                    MenuRenderer.drawNameLabel(gx, entry.name, 320, yX + 9, entry.iconId, entry.colorIndex);
                    TextRenderer.setGlyphColor(gx, -597591, -13032703, 4);
                    for (int i = 0; i < lines.length; i++) {
                        TextRenderer.drawAligned(gx, lines[i], 177, yX + 9 + rowHeightX * (i + 1), 4);
                    }
                }
                break;
        }
    }

    public static void update() {
        ChatScreen entry;
        switch (state) {
            case 1:
                GameScreen2.handleSlotTouch();
                int rowIndex;
                if ((rowIndex = GameScreen2.findHitRow(6, 167, 150, 305, 30)) != -1 && rowIndex < entries.size()) {
                    if (selected == rowIndex + scrollTop) {
                        GameScreen2.canSkip = true;
                    } else {
                        selected = rowIndex + scrollTop;
                        GameScreen2.redrawState = 3;
                    }
                }
                if (GameScreen2.canAct(262144)) {
                    GameScreen2.updateScreen();
                } else if (GameScreen2.canAct(16388)) {
                    if (selected > 0) {
                        selected--;
                        if (selected < scrollTop) {
                            scrollTop--;
                        }
                    } else {
                        if (entries.size() - 1 > 5) {
                            scrollTop = entries.size() - 1 - 5;
                        }
                        selected = entries.size() - 1;
                    }
                } else if (GameScreen2.canAct(33024)) {
                    if (selected < entries.size() - 1) {
                        selected++;
                        if (selected > scrollTop + 5) {
                            scrollTop++;
                        }
                    } else {
                        scrollTop = 0;
                        selected = 0;
                    }
                } else if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608)) {
                    setState(2);
                }
                if (selected != entries.size() - 1 && selected == scrollTop + 5) {
                    scrollTop++;
                } else if (selected != 0 && selected == scrollTop) {
                    scrollTop--;
                }
                return;
            case 2:
                int total = 0;
                if ((rowIndex = GameScreen2.findHitOption(total = selected == 0 ? 2 : 3, 0)) != -1) {
                    if (choice == rowIndex) {
                        GameScreen2.canSkip = true;
                    } else {
                        choice = rowIndex;
                        GameScreen2.redrawState = 3;
                    }
                }
                GameScreen2.handleSlotTouch();
                if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608)) {
                    if ((entry = (ChatScreen) entries.elementAt(selected)) != null) {
                        if (selected != 0) {
                            switch (choice) {
                                case 0:
                                    if (GameScreen2.player.name != null && GameScreen2.player.name.equals(entry.name)) {
                                        setState(1);
                                    } else {
                                        GameScreen2.activeConnection.sendPrimaryAction(entry.userId);
                                    }
                                    break;
                                case 1:
                                    GameScreen2.activeConnection.sendSecondaryAction(entry.userId);
                                    break;
                                case 2:
                                    setState(1);
                                    break;
                            }
                        } else {
                            switch (choice) {
                                case 0:
                                    if (GameScreen2.player.name != null) {
                                        GameScreen2.activeConnection.sendPrimaryAction(entry.userId);
                                    } else {
                                        setState(1);
                                    }
                                    break;
                                case 1:
                                    setState(1);
                                    break;
                            }
                        }
                    }
                } else if (GameScreen2.canAct(262144)) {
                    setState(1);
                } else if (GameScreen2.canAct(16388)) {
                    if (choice > 0) {
                        choice--;
                    } else if (selected == 0) {
                        choice = 1;
                    } else {
                        choice = 2;
                    }
                } else if (GameScreen2.canAct(33024)) {
                    if (selected == 0) {
                        if (choice < 1) {
                            choice++;
                        } else {
                            choice = 0;
                        }
                    } else if (choice < 2) {
                        choice++;
                    } else {
                        choice = 0;
                    }
                }
                GameScreen2.redrawState = 3;
                return;
            case 3:
                if (GameScreen2.canAct(262144)) {
                    setState(2);
                } else if (GameScreen2.canAct(16388)) {
                    if (choice > 0) {
                        choice--;
                    } else {
                        choice = 1;
                    }
                } else if (GameScreen2.canAct(33024)) {
                    if (choice < 1) {
                        choice++;
                    } else {
                        choice = 0;
                    }
                } else if (GameScreen2.canAct(196640) || GameScreen2.canAct(196608)) {
                    switch (choice) {
                        case 0:
                            if ((entry = (ChatScreen) entries.elementAt(selected)) != null) {
                                GameScreen2.activeConnection.sendConfirmedAction(entry.userId);
                            }
                            break;
                        case 1:
                            setState(2);
                            break;
                    }
                }
                GameScreen2.redrawState = 3;
                return;
            case 4:
                if (GameScreen2.canAct(262144) || GameScreen2.canAct(196640) || GameScreen2.canAct(196608)) {
                    setState(1);
                }
                GameScreen2.redrawState = 3;
                return;
            default:
                return;
        }
    }
}
