/*
 * Builds and shows a full-screen LCDUI input form for one of many numbered modes, then passes what
 * the user enters into game state or network calls. All state is held in static fields: show()
 * resets it, picks the title, labels, lengths and constraints for the mode, adds any mode-specific
 * choice groups and pre-filled text, and makes a fresh InputForm the form's listener.
 * commandAction checks the entries when OK is pressed. On a failed check it shows an alert over
 * the form; otherwise it sets submitted and calls applyInput, which acts on each mode. Cancel and
 * the two chat commands also call applyInput, but without submitted set it only shuts down the
 * timer and calls showNotify.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class InputForm implements CommandListener, ItemStateListener {
    /**
     * The form now on screen. Each call to show replaces it.
     */
    private static Form form;
    /**
     * Text fields of the current form. Each index matches the same index in values.
     */
    private static TextField[] fields;
    /**
     * One Alert, reused for every validation message.
     */
    private static Alert alert = new Alert("");
    private static Command secondaryCommand;
    private static Command primaryCommand;
    private static Command okCommand;
    private static Command cancelCommand;
    /**
     * Filled from the fields when OK passes validation, with one entry per text field. It is null
     * when the form has no text fields.
     */
    public static String[] values;
    /**
     * Options for the mode-28 choice group. They must be set before show(28) runs.
     */
    public static String[] choices;
    private static ChoiceGroup choiceGroup;
    /**
     * Mode of the current form. commandAction and applyInput both branch on it.
     */
    private static byte mode;
    /**
     * Set from the selected argument of show. Chat sends it with the message and sets it back to 0
     * after a send.
     */
    public static int targetId = 0;
    /**
     * The InputForm made by the latest show. It stays non-null from the first show onward.
     */
    private static InputForm listener;
    /**
     * True only after OK passes every check. applyInput acts on the mode only when this is set.
     */
    private static boolean submitted = false;
    private static ChoiceGroup modeGroup = null;
    private static ChoiceGroup historyGroup = null;
    private static ChoiceGroup primaryGroup = null;
    private static ChoiceGroup secondaryGroup = null;
    private static ChoiceGroup tertiaryGroup = null;
    private static ChoiceGroup quaternaryGroup = null;
    private static ChoiceGroup quinaryGroup = null;

    /**
     * Instances only act as command and item listeners. Everything else in the class is static.
     */
    InputForm() {}

    /**
     * Opens the mode with no target, empty title and label, and no extra labels.
     */
    public static void show(byte modeId) {
        show(modeId, 0, "", "", null);
    }

    public static void open(byte modeId) {
        show(modeId);
    }

    /**
     * The five-argument show keeps this title and label only for modes whose branch sets none,
     * such as 23, 50 and 51.
     */
    public static void show(byte modeId, String unusedTitle, String unusedLabel) {
        show(modeId, 0, unusedTitle, unusedLabel, null);
    }

    /**
     * Always opens mode 14, the chat form, with selected stored as the chat target.
     */
    public static void showWithTarget(byte modeId, int selected) {
        show((byte)14, selected, "", "", null);
    }

    /**
     * selected becomes targetId. newChoices supplies one label per field for mode 51, so that mode
     * needs a non-null array. title and label act as fallbacks for modes that set neither.
     */
    public static void show(byte modeId, int selected, String unusedTitle,
                            String unusedLabel, String[] newChoices) {
        String title = unusedTitle;
        String label = unusedLabel;
        // Defaults describe one unconstrained field. Single-field branches set maxFieldLen and may
        // change constraintList[0]. Multi-field branches replace the three arrays.
        int maxFieldLen = 0;
        int[] constraintList = {TextField.ANY};
        int fieldCount = 1;
        int[] maxLengthList = new int[]{};
        String[] labelList = new String[]{};
        // Returns without change when an earlier form has set a listener and TimerThread reports
        // it is active. applyInput calls TimerThread.shutdown when a form is answered.
        if (listener != null && TimerThread.isActive()) {
            return;
        }
        GameScreen2.clearState();
        GameScreen2.canSkip = false;
        // Every group and command reference is cleared first. applyInput and commandAction match
        // them by identity and read their selections, so a leftover item from the previous mode
        // must not match.
        modeGroup = null;
        historyGroup = null;
        primaryGroup = null;
        secondaryGroup = null;
        tertiaryGroup = null;
        quaternaryGroup = null;
        choiceGroup = null;
        cancelCommand = null;
        okCommand = null;
        primaryCommand = null;
        secondaryCommand = null;
        // Cleared so that cancelling this form is not taken as a submission of an earlier one.
        submitted = false;
        mode = modeId;
        targetId = selected;
        // Each branch either sets title, label and maxFieldLen for one field, or fills parallel
        // label, length and constraint arrays of size fieldCount for several fields.
        if (modeId == 28) {
            title = GameScreen2.getSecondaryString(1218);
            label = GameScreen2.getSecondaryString(1219);
            maxFieldLen = 50;
            // Built before the form exists and appended above the text field. applyInput case 28
            // reads its selected index.
            choiceGroup = new ChoiceGroup(GameScreen2.getSecondaryString(1220),
                    Choice.EXCLUSIVE, choices, null);
        } else if (modeId == 0) {
            title = GameScreen2.getStringEntry(0, 22);
            label = GameScreen2.getStringEntry(0, 21);
            maxFieldLen = 15;
        } else if (modeId == 1) {
            title = GameScreen2.getStringEntry(0, 24);
            label = GameScreen2.getStringEntry(0, 23);
            // Changes the default array in place. The array is created fresh on every call, so no
            // other call sees the change.
            constraintList[0] = TextField.PASSWORD;
            maxFieldLen = 15;
        } else if (modeId == 60) {
            // Four fields: the first is plain text, the other three are masked. The last one
            // allows 11 characters instead of 15.
            fieldCount = 4;
            title = GameScreen2.getSecondaryString(429);
            labelList = new String[fieldCount];
            labelList[0] = GameScreen2.getStringEntry(0, 22);
            labelList[1] = GameScreen2.getSecondaryString(1221);
            labelList[2] = GameScreen2.getSecondaryString(1222);
            labelList[3] = GameScreen2.getSecondaryString(1223);
            maxLengthList = new int[fieldCount];
            constraintList = new int[fieldCount];
            constraintList[0] = TextField.ANY;
            maxLengthList[0] = 15;
            constraintList[1] = TextField.PASSWORD;
            maxLengthList[1] = 15;
            constraintList[2] = TextField.PASSWORD;
            maxLengthList[2] = 15;
            constraintList[3] = TextField.PASSWORD;
            maxLengthList[3] = 11;
        } else if (modeId == 61) {
            fieldCount = 3;
            title = GameScreen2.getSecondaryString(1224);
            labelList = new String[fieldCount];
            labelList[0] = GameScreen2.getStringEntry(0, 22);
            labelList[1] = GameScreen2.getSecondaryString(1221);
            labelList[2] = GameScreen2.getSecondaryString(1222);
            maxLengthList = new int[fieldCount];
            constraintList = new int[fieldCount];
            constraintList[0] = TextField.ANY;
            maxLengthList[0] = 15;
            constraintList[1] = TextField.PASSWORD;
            maxLengthList[1] = 15;
            constraintList[2] = TextField.PASSWORD;
            maxLengthList[2] = 15;
        } else if (modeId == 62) {
            title = GameScreen2.getStringEntry(0, 22);
            label = GameScreen2.getStringEntry(0, 21);
            maxFieldLen = 15;
        } else if (modeId == 63) {
            title = GameScreen2.getStringEntry(0, 22);
            label = GameScreen2.getStringEntry(0, 21);
            maxFieldLen = 15;
        } else if (modeId == 2) {
            fieldCount = 3;
            title = GameScreen2.getSecondaryString(1225);
            labelList = new String[fieldCount];
            constraintList = new int[fieldCount];
            labelList[0] = GameScreen2.getStringEntry(0, 22);
            labelList[1] = GameScreen2.getStringEntry(0, 24);
            labelList[2] = GameScreen2.getSecondaryString(1226);
            maxLengthList = new int[fieldCount];
            constraintList[0] = TextField.ANY;
            maxLengthList[0] = 15;
            constraintList[1] = TextField.PASSWORD;
            maxLengthList[1] = 15;
            constraintList[2] = TextField.PASSWORD;
            maxLengthList[2] = 15;
        } else if (modeId == 52) {
            fieldCount = 1;
            // The title and label depend on GroupData.groupType 0 to 3. Any other type keeps the
            // passed title and label.
            if (GroupData.groupType == 0) {
                title = GameScreen2.getSecondaryString(1231);
                label = GameScreen2.getSecondaryString(1232);
            } else if (GroupData.groupType == 1) {
                title = GameScreen2.getSecondaryString(1233);
                label = GameScreen2.getSecondaryString(1234);
            } else if (GroupData.groupType == 2) {
                title = GameScreen2.getSecondaryString(1235);
                label = GameScreen2.getSecondaryString(1236);
            } else if (GroupData.groupType == 3) {
                title = GameScreen2.getSecondaryString(1237);
                label = GameScreen2.getSecondaryString(1238);
            }
            maxFieldLen = 6;
        } else if (modeId == 53) {
            fieldCount = 3;
            title = GameScreen2.getSecondaryString(1239);
            labelList = new String[fieldCount];
            constraintList = new int[fieldCount];
            labelList[0] = GameScreen2.getSecondaryString(1240);
            labelList[1] = GameScreen2.getSecondaryString(1241);
            labelList[2] = GameScreen2.getSecondaryString(1242);
            maxLengthList = new int[fieldCount];
            // Three numeric fields: a 2-digit count followed by two 9-digit prices. show pre-fills
            // them as 1, 0 and 0.
            maxLengthList[0] = 2;
            constraintList[0] = TextField.NUMERIC;
            maxLengthList[1] = 9;
            constraintList[1] = TextField.NUMERIC;
            maxLengthList[2] = 9;
            constraintList[2] = TextField.NUMERIC;
        } else if (modeId == 54) {
            fieldCount = 1;
            title = GameScreen2.getSecondaryString(1243);
            label = GameScreen2.getSecondaryString(1244);
            maxFieldLen = 9;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 3) {
            fieldCount = 1;
            title = GameScreen2.getSecondaryString(1245);
            label = GameScreen2.getSecondaryString(1059);
            maxFieldLen = 32;
        } else if (modeId == 6) {
            fieldCount = 4;
            title = GameScreen2.getSecondaryString(1246);
            labelList = new String[fieldCount];
            labelList[0] = GameScreen2.getStringEntry(0, 22);
            labelList[1] = GameScreen2.getSecondaryString(1247);
            labelList[2] = GameScreen2.getSecondaryString(1248);
            labelList[3] = GameScreen2.getSecondaryString(1226);
            maxLengthList = new int[fieldCount];
            constraintList = new int[fieldCount];
            constraintList[0] = TextField.ANY;
            maxLengthList[0] = 15;
            constraintList[1] = TextField.PASSWORD;
            maxLengthList[1] = 15;
            constraintList[2] = TextField.PASSWORD;
            maxLengthList[2] = 15;
            constraintList[3] = TextField.PASSWORD;
            maxLengthList[3] = 15;
        } else if (modeId == 10) {
            title = GameScreen2.getStringEntry(0, 28);
            label = GameScreen2.getStringEntry(0, 28);
            maxFieldLen = 12;
        } else if (modeId == 24) {
            title = GameScreen2.getSecondaryString(357);
            label = GameScreen2.getSecondaryString(1249);
            maxFieldLen = 12;
        } else if (modeId == 26) {
            title = GameScreen2.getSecondaryString(1250);
            label = GameScreen2.getSecondaryString(1251);
            maxFieldLen = 9;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 27) {
            title = GameScreen2.getSecondaryString(504);
            label = GameScreen2.getSecondaryString(1252);
            maxFieldLen = 9;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 25) {
            title = GameScreen2.getSecondaryString(1253);
            label = GameScreen2.getSecondaryString(1254);
            maxFieldLen = 80;
        } else if (modeId == 11) {
            title = GameScreen2.getSecondaryString(1255);
            label = GameScreen2.getSecondaryString(1251);
            maxFieldLen = 16;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 12) {
            title = GameScreen2.getSecondaryString(1256);
            label = GameScreen2.getSecondaryString(1251);
            maxFieldLen = 16;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 13) {
            title = GameScreen2.getSecondaryString(1257);
            label = GameScreen2.getSecondaryString(1258);
            maxFieldLen = 3;
        } else if (modeId == 14) {
            title = GameScreen2.getStringEntry(0, 52);
            label = GameScreen2.getStringEntry(0, 53);
            maxFieldLen = 40;
        } else if (modeId == 15) {
            title = GameScreen2.getSecondaryString(1259);
            label = GameScreen2.getSecondaryString(1260);
            maxFieldLen = 12;
        } else if (modeId == 18) {
            fieldCount = 2;
            constraintList = new int[fieldCount];
            title = GameScreen2.getStringEntry(0, 232);
            labelList = new String[fieldCount];
            labelList[0] = GameScreen2.getStringEntry(0, 234);
            labelList[1] = GameScreen2.getStringEntry(0, 235);
            maxLengthList = new int[fieldCount];
            maxLengthList[0] = 12;
            constraintList[0] = TextField.ANY;
            maxLengthList[1] = 50;
            constraintList[1] = TextField.ANY;
        } else if (modeId == 19) {
            title = GameScreen2.getStringEntry(0, 135);
            label = GameScreen2.getStringEntry(0, 163);
            maxFieldLen = 50;
        } else if (modeId == 20) {
            title = GameScreen2.getSecondaryString(1261);
            label = GameScreen2.getSecondaryString(1259);
            maxFieldLen = 12;
        } else if (modeId == 21) {
            title = GameScreen2.getSecondaryString(1262);
            label = GameScreen2.getSecondaryString(283);
            maxFieldLen = 20;
        } else if (modeId == 22) {
            title = GameScreen2.getSecondaryString(544);
            label = GameScreen2.getSecondaryString(1263);
            maxFieldLen = 16;
            constraintList[0] = TextField.NUMERIC;
        } else if (modeId == 23) {
            maxFieldLen = 32;
        } else if (modeId == 51) {
            // Every field gets 32 characters and no constraint. An empty newChoices gives no
            // fields, and values stays null.
            labelList = newChoices;
            fieldCount = newChoices.length;
            maxLengthList = new int[fieldCount];
            constraintList = new int[fieldCount];
            for (int i = 0; i < fieldCount; ++i) {
                maxLengthList[i] = 32;
                constraintList[i] = TextField.ANY;
            }
        } else if (modeId == 50) {
            maxFieldLen = 15;
        }
        form = new Form(title);
        if (choiceGroup != null) {
            form.append(choiceGroup);
        }
        fields = new TextField[fieldCount];
        // Mode 51 always takes the array path, even with one field, because its label comes from
        // newChoices and not from label. For example, newChoices {"A"} gives fieldCount 1 and the
        // label "A".
        if (fieldCount > 1 || (modeId == 51 && fieldCount > 0)) {
            for (int i = 0; i < fieldCount; ++i) {
                fields[i] = new TextField(labelList[i], null,
                        maxLengthList[i], constraintList[i]);
            }
        } else if (fieldCount != 0) {
            fields[0] = new TextField(label, null, maxFieldLen, constraintList[0]);
        }
        okCommand = new Command(GameScreen2.getSecondaryString(295), Command.OK, 0);
        cancelCommand = new Command(GameScreen2.getSecondaryString(237),
                Command.BACK, 0);
        // Every slot starts as null, and commandAction fills it on OK.
        values = fieldCount == 0 ? null : new String[fieldCount];
        // Mode 53 puts a two-option choice group between the first and second fields. Its second
        // option is MenuRenderer.lastText. The group is stored in choiceGroup so applyInput can
        // use its index to look up a duration.
        if (modeId == 53) {
            form.append(fields[0]);
            values[0] = null;
            String[] numberSystem;
            numberSystem = new String[2];
            numberSystem[0] = GameScreen2.getSecondaryString(544);
            numberSystem[1] = MenuRenderer.lastText;
            choiceGroup = new ChoiceGroup(GameScreen2.getSecondaryString(1339),
                    Choice.EXCLUSIVE, numberSystem, null);
            form.append(choiceGroup);
            form.append(fields[1]);
            values[1] = null;
            form.append(fields[2]);
            values[2] = null;
        } else {
            for (int i = 0; i < fieldCount; ++i) {
                form.append(fields[i]);
                values[i] = null;
            }
        }
        // The chat form adds two extra BACK-type commands, which commandAction tells apart by
        // identity. It then adds the mode selector, the history picker, the recent messages of the
        // current tab as plain text, and the saved draft in the first field.
        if (modeId == 14) {
            secondaryCommand = new Command(GameScreen2.getSecondaryString(1270),
                    Command.BACK, 0);
            primaryCommand = new Command(GameScreen2.getSecondaryString(1271),
                    Command.BACK, 0);
            form.addCommand(primaryCommand);
            form.addCommand(secondaryCommand);
            buildModeChoices();
            appendHistory(MessageBoard.getVisibleMessages(MessageBoard.messagesByType[MessageBoard.tabIndex],
                    MessageBoard.headsByType[MessageBoard.tabIndex],
                    MessageBoard.countsByType[MessageBoard.tabIndex],
                    MessageBoard.wrappedByType[MessageBoard.tabIndex]));
            // Restores the draft that the chat commands and the tab switches store in
            // MessageBoard.path.
            fields[0].setString(MessageBoard.path);
        } else if (modeId == 52) {
            // prepareOptions fills the option arrays read below. Primary and secondary groups are
            // always added. Tertiary is added for types 1 and 2. Quaternary is added for types 2
            // and 3, from different arrays. Quinary is added only for type 3. applyInput reads
            // exactly these groups.
            GroupData.prepareOptions();
            primaryGroup = new ChoiceGroup(GameScreen2.getSecondaryString(1272),
                    Choice.POPUP, GroupData.primaryOptions, null);
            secondaryGroup = new ChoiceGroup(GameScreen2.getSecondaryString(1273),
                    Choice.POPUP, GroupData.secondaryOptions, null);
            form.append(primaryGroup);
            form.append(secondaryGroup);
            if (GroupData.groupType == 1 || GroupData.groupType == 2) {
                tertiaryGroup = new ChoiceGroup(GameScreen2.getSecondaryString(1274),
                        Choice.POPUP, GroupData.tertiaryOptions, null);
                form.append(tertiaryGroup);
            }
            if (GroupData.groupType == 2) {
                quaternaryGroup = new ChoiceGroup(
                        GameScreen2.getSecondaryString(1275), Choice.POPUP, GroupData.quaternaryOptions,
                        null);
                form.append(quaternaryGroup);
            }
            if (GroupData.groupType == 3) {
                quaternaryGroup = new ChoiceGroup(
                        GameScreen2.getSecondaryString(1275), Choice.POPUP, GroupData.alternateQuaternaryOptions,
                        null);
                form.append(quaternaryGroup);
                quinaryGroup = new ChoiceGroup(
                        GameScreen2.getSecondaryString(1276), Choice.POPUP, GroupData.quinaryOptions,
                        null);
                form.append(quinaryGroup);
            }
            form.setItemStateListener(listener);
        } else if (modeId == 25) {
            // Joins GameMenu2.lines with no separator, or leaves the text empty when lines is
            // null. applyInput case 25 wraps the edited text back into lines.
            String lastMessage = "";
            for (int i = 0; (GameMenu2.lines != null)
                    && (i < GameMenu2.lines.length); ++i) {
                lastMessage = lastMessage + GameMenu2.lines[i];
            }
            fields[0].setString(lastMessage);
        } else if (modeId == 53) {
            fields[0].setString("1");
            fields[1].setString("0");
            fields[2].setString("0");
        } else if (modeId == 54) {
            // Suggests base plus a tenth of the step, or base plus 1 when the step is 0. For
            // example, base 100 with step 50 gives "105", and with step 0 gives "101". A step of 5
            // gives 5/10 = 0, so the field shows "100".
            int addVal = GroupData.upgradeSteps[GameScreen2.entryCount] / 10;
            if (GroupData.upgradeSteps[GameScreen2.entryCount] == 0) {
                addVal = 1;
            }
            String uplevelTp = "" + (GroupData.upgradeBase[GameScreen2.entryCount] + addVal);
            fields[0].setString(uplevelTp);
        }
        // OK and Back are added after any mode-specific commands.
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        // A new listener receives this form's commands. commandAction then reads the static fields
        // set above.
        listener = new InputForm();
        form.setCommandListener(listener);
        // Marks the game screen for redraw, pauses the canvas and leaves full-screen mode before
        // the form is shown.
        GameScreen2.redrawState = 3;
        GameScreen2.clearState();
        GameCanvas.fullScreenSet = false;
        GameCanvas.pause();
        CMidlet.s_display.setCurrent(form);
        // On the emulator, hideNotify is called on the game directly. applyInput calls showNotify
        // when the form closes.
        if (GameCanvas.isEmulator) {
            CMidlet.s_game.hideNotify();
        }
    }

    /**
     * The two chat commands first call MessageBoard.enter or leave and save the field text as the
     * draft. They then call applyInput with submitted false, which only restores the game.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == primaryCommand) {
            MessageBoard.enter();
            MessageBoard.path = fields[0].getString();
            applyInput();
        } else if (cmd == secondaryCommand) {
            MessageBoard.leave();
            MessageBoard.path = fields[0].getString();
            applyInput();
        } else if (cmd == okCommand) {
            String message = "";
            // For modes 25, 52, 2 and 64, an empty or null field is allowed. For other modes the
            // first empty field sets message 1280 and stops the loop. Because && binds tighter
            // than ||, the mode test alone is enough to accept a field.
            for (int i = 0; i < fields.length; ++i) {
                if ((mode == 25
                        || mode == 52
                        || mode == 2 || mode == 64)
                        || (fields[i].getString() != null)
                        && !fields[i].getString().trim().equals("")) {
                    // A field with the NUMERIC bit set must also pass Utils.isNumeric. The first
                    // field that fails sets message 1281.
                    if ((fields[i].getConstraints()
                            & TextField.NUMERIC) != 0) {
                        if (!Utils.isNumeric(fields[i].getString())) {
                            message = GameScreen2.getSecondaryString(1281);
                            break;
                        }
                    }
                    if (fields[i].getString() != null) {
                        // Characters that are not allowed in any input
                        byte[] bytes = fields[i].getString().getBytes();
                        // Any of the characters ^, ', \ or % sets message 1282.
                        for (int j = 0; j < fields[i].getString().length(); ++j) {
                            if (bytes[j] == '^' || bytes[j] == '\''
                                    || bytes[j] == '\\' || bytes[j] == '%') {
                                message = GameScreen2.getSecondaryString(1282);
                                break;
                            }
                        }
                        // The value is stored even when a character was rejected. The non-empty
                        // message still stops submission below.
                        values[i] = fields[i].getString();
                    } else {
                        values[i] = "";
                    }
                } else {
                    message = GameScreen2.getSecondaryString(1280);
                    break;
                }
            }
            // Cross-field checks run only when every field passed. Modes 2 and 6 check field 0
            // plus a pair that must match: fields 1 and 2 in mode 2, fields 2 and 3 in mode 6.
            // Field 0 needs at least 6 characters. Both field 0 and the pair must pass
            // isAlphanumeric, and the pair needs at least 6 characters. For example, "abc123" with
            // "pass12" twice passes, while "abc12" gives message 730.
            if (message.equals("")) {
                if (mode == 2 || mode == 6) {
                    String pwd0 = values[0];
                    String pwd1 = values[1];
                    String pwd2 = values[2];
                    if (mode == 6) {
                        pwd1 = values[2];
                        pwd2 = values[3];
                    }
                    if (pwd0.length() < 6) {
                        message = GameScreen2.getSecondaryString(730);
                    } else if (!pwd1.equals(pwd2)) {
                        message = GameScreen2.getStringEntry(0, 74);
                    } else if (LoginScreen.isAlphanumeric(pwd0)) {
                        if (LoginScreen.isAlphanumeric(pwd1)) {
                            if (pwd1.length() < 6) {
                                message = GameScreen2
                                        .getSecondaryString(729);
                            }
                        } else {
                            message = GameScreen2.getSecondaryString(728);
                        }
                    } else {
                        message = GameScreen2.getSecondaryString(728);
                    }
                } else if (mode == 53) {
                    // The second price must be above the first unless it is 0. For example, 100
                    // and 50 give message 1285, while 100 and 0 pass. Both fields are numeric and
                    // required, so parseInt receives digits.
                    int min = Integer.parseInt(values[1]);
                    int max = Integer.parseInt(values[2]);
                    if (min >= max && max != 0) {
                        message = GameScreen2.getSecondaryString(1285);
                    }
                }
            }
            // A failed check shows a 5-second alarm, then returns to the same form with the
            // entries kept. submitted stays false.
            if (!message.equals("")) {
                alert.setString(message);
                alert.setTimeout(5000);
                alert.setType(AlertType.ALARM);
                CMidlet.s_display.setCurrent(alert, form);
                return;
            }
            submitted = true;
            applyInput();
            GameScreen2.redrawState = 3;
        } else if (cmd == cancelCommand) {
            // Modes 13 and 18 refresh the game screen on cancel. The chat draft is always dropped.
            if (mode != -1) {
                switch (mode) {
                case 13:
                    GameScreen2.updateScreen();
                    break;
                case 18:
                    GameScreen2.updateScreen();
                    break;
                }
            }
            MessageBoard.path = "";
            applyInput();
        }
        GameScreen2.clearState();
    }

    /**
     * Always shuts down the timer and calls showNotify. After that, it acts only on a submitted
     * form, and each case reads values or the choice groups that show built for that mode. Most
     * cases use text, the first field. Cases that index values rely on the form having had fields.
     */
    private static void applyInput() {
        TimerThread.shutdown();
        CMidlet.s_game.showNotify();
        if (submitted) {
            if (mode == -1) {
                return;
            }
            int selected = 0;
            String text = "";
            if (values != null) {
                text = values[0];
            }
            switch (mode) {
            case 0:
                LoginScreen.userName = text;
                return;
            case 1:
                LoginScreen.password = text;
                return;
            case 2:
                GameScreen2.enterScreen(9);
                LoginScreen.screenState = 11;
                return;
            case 3:
                LoginScreen.accountCode = text;
                GameScreen2.enterScreen(9);
                LoginScreen.screenState = 12;
                return;
            case 6:
                GameScreen2.enterScreen(9);
                LoginScreen.screenState = 1;
                return;
            case 10:
                GameMenu.enteredName = text;
                return;
            case 11:
                // Input that does not parse sends nothing, and the exception is swallowed.
                try {
                    int score = Integer.valueOf(text).intValue();
                    GameScreen2.activeConnection
                            .sendAmount((byte) 1, score);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 12:
                try {
                    int score = Integer.valueOf(text).intValue();
                    GameScreen2.activeConnection
                            .sendAmount((byte) 0, score);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 13:
                GameScreen2.activeConnection.sendSelection(GameScreen2.selectedIndex,
                        text);
                return;
            case 14:
                // Chat commands that toggle local flags instead of sending
                boolean handledCommand = false;
                String msg = text;
                // The commands match only when the whole text equals them exactly, case included.
                if (text.equals("/FPS")) {
                    handledCommand = true;
                    GameScreen2.isHintShown = !GameScreen2.isHintShown;
                } else if (msg.equals("/PING")) {
                    handledCommand = true;
                    GameScreen2.isTutorialOn = !GameScreen2.isTutorialOn;
                }
                if (!handledCommand) {
                    int modeVal = 0;
                    // The selected option's text is mapped back to a number: entry 42 gives 1, 46
                    // gives 2, 49 gives 3, 48 gives 4 and 45 gives 5. On tab 6, buildModeChoices
                    // adds no options, so modeGroup is not read there and the value is 6.
                    if (MessageBoard.tabIndex != 6) {
                        String modeStr = modeGroup
                                .getString(modeGroup
                                        .getSelectedIndex());
                        if (modeStr.equals(GameScreen2
                                .getStringEntry(0,
                                        42))) {
                            modeVal = 1;
                        } else if (modeStr
                                .equals(GameScreen2.getStringEntry(0, 46))) {
                            modeVal = 2;
                        } else if (modeStr
                                .equals(GameScreen2.getStringEntry(0, 49))) {
                            modeVal = 3;
                        } else if (modeStr
                                .equals(GameScreen2.getStringEntry(0, 48))) {
                            modeVal = 4;
                        } else if (modeStr
                                .equals(GameScreen2.getStringEntry(0, 45))) {
                            modeVal = 5;
                        }
                    } else {
                        modeVal = 6;
                    }
                    // Rate limit between sent messages
                    if ((modeVal == 2 && TimerThread
                            .getTimestamp() - MessageBoard.lastTime < 30000L)
                            || (modeVal == 6 && TimerThread
                                    .getTimestamp() - MessageBoard.lastTime < 1000L)
                            || TimerThread.getTimestamp()
                                    - MessageBoard.lastTime < 10000L) {
                        GameScreen2.showMessage(GameScreen2.getSecondaryString(1288));
                        return;
                    }
                    GameScreen2.activeConnection.sendChat(
                            targetId, (byte) modeVal, text);
                    // Only a message that was actually sent clears the target and the draft and
                    // starts the next wait.
                    targetId = 0;
                    MessageBoard.path = "";
                    MessageBoard.lastTime = TimerThread.getTimestamp();
                }
                return;
            case 15:
                return;
            case 18:
                // Mode 18 has two fields: the first becomes the title and the second the message.
                MenuScreen2.title = values[0];
                MenuScreen2.message = values[1];
                MenuScreen2.setScreen(1);
                return;
            case 19:
                GameScreen2.activeConnection
                        .sendPlayerText(GameScreen2.player.id, text);
                return;
            case 20:
                return;
            case 21:
                return;
            case 22:
                try {
                    // Input that does not parse leaves quantity as it was.
                    ItemGrid.quantity = Integer
                            .valueOf(values[0]);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 23:
                GameScreen2.activeConnection.sendText(text);
                return;
            case 24:
                GameMenu2.selectedName = text;
                return;
            case 25:
                // Splits the text into lines of width 400, breaking at space, comma, period,
                // question mark or exclamation mark. This undoes the join done when the form was
                // opened.
                GameMenu2.lines = Utils
                        .wrapText(text, 400, " ,.?!");
                return;
            case 26:
                try {
                    // Input that does not parse sets the cost to 0 instead of keeping the old
                    // value.
                    GameMenu2.cost = Integer.valueOf(text)
                            .intValue();
                } catch (Exception e) {
                    GameMenu2.cost = 0;
                }
                return;
            case 27:
                try {
                    GameMenu2.amount = Integer.valueOf(text)
                            .intValue();
                } catch (Exception e) {
                    GameMenu2.amount = 0;
                }
                return;
            case 28:
                // Reads the index from the mode-28 group built in show. It is sent along with the
                // text, and a confirmation toast follows.
                int selectedIndex = choiceGroup
                        .getSelectedIndex();
                GameScreen2.activeConnection
                        .sendCategorized(selectedIndex, text);
                GameScreen2.showToast(GameScreen2
                        .getSecondaryString(1287));
                return;
            case 51:
                if (values != null && values.length > 0) {
                    GameScreen2.activeConnection.sendFields(values);
                }
                break;
            case 52:
                // The selection is reset first. Each value is then read only from groups that show
                // added for the current groupType, so values for other types keep their reset
                // state.
                GroupData.resetSelection();
                if (values[0] != null) {
                    GroupData.groupName = values[0].trim();
                }
                GroupData.primarySelection = (byte) primaryGroup
                        .getSelectedIndex();
                GroupData.secondaryValue = GroupData
                        .secondaryValueAt(secondaryGroup
                                .getSelectedIndex());
                if (GroupData.groupType == 1
                        || GroupData.groupType == 2) {
                    GroupData.tertiaryValue = GroupData
                            .tertiaryValueAt(tertiaryGroup
                                    .getSelectedIndex());
                }
                if (GroupData.groupType == 2) {
                    GroupData.quaternaryValue = GroupData
                            .quaternaryValueAt(quaternaryGroup
                                    .getSelectedIndex());
                } else if (GroupData.groupType == 3) {
                    GroupData.quaternaryValue = GroupData
                            .alternateQuaternaryValueAt(quaternaryGroup
                                    .getSelectedIndex());
                }
                if (GroupData.groupType == 3) {
                    GroupData.quinaryValue = GroupData
                            .quinaryValueAt(quinaryGroup
                                    .getSelectedIndex());
                }
                GameScreen2.showPopupDefault();
                GameScreen2.activeConnection.sendGroupRequest(GroupData.groupType,
                        GroupData.groupName, GroupData.primarySelection, GroupData.groupParam,
                        0,
                        (byte) 5, GroupData.tertiaryValue,
                        GroupData.quaternaryValue, GroupData.quinaryValue, GroupData.secondaryValue, -1);
                return;
            case 53:
                // The duration comes from MenuRenderer.DEFAULT_SPACING at the index chosen in the
                // two-option group. The same price rule as in commandAction decides whether the
                // auction is sent.
                int currentBid = Integer.parseInt(values[0]);
                int bidPrice = Integer.parseInt(values[1]);
                int buyoutPrice = Integer.parseInt(values[2]);
                int duration = MenuRenderer.DEFAULT_SPACING[choiceGroup
                        .getSelectedIndex()];
                if (bidPrice < buyoutPrice || buyoutPrice == 0) {
                    GameScreen2.activeConnection.sendAuction(ItemGrid.selectedGoods.slot,
                            currentBid, bidPrice, buyoutPrice, duration);
                }
                return;
            case 54:
                // Cost type and target are read at GameScreen2.entryCount, the same index show
                // used for the suggested price. The follow-up request depends on whether
                // ScreenState.current is 8 or 11.
                int price = Integer.parseInt(values[0]);
                int costType = GroupData.costTypes[GameScreen2.entryCount];
                GameScreen2.activeConnection
                        .sendUpgradePayment(costType, price,
                                GroupData.upgradeTargets[GameScreen2.entryCount]);
                if (ScreenState.current == 8) {
                    GameScreen2.activeConnection
                            .sendGroupRequest(GroupData.groupType, GroupData.groupName,
                                    GroupData.primarySelection, GroupData.groupParam,
                                    0,
                                    (byte) 5, GroupData.tertiaryValue,
                                    GroupData.quaternaryValue, GroupData.quinaryValue, GroupData.secondaryValue,
                                    -1);
                } else if (ScreenState.current == 11) {
                    GameScreen2.activeConnection
                            .sendGroupAction(0,
                                    (byte) 5);
                }
                GameScreen2.showPopupDefault();
                break;
            case 60:
                // Modes 60 to 63 set OptionsMenu.screen to 7 through 10 after entering screen 5.
                // The entered values are not read here.
                GameScreen2.enterScreen(5);
                OptionsMenu.screen = 7;
                return;
            case 61:
                GameScreen2.enterScreen(5);
                OptionsMenu.screen = 8;
                return;
            case 62:
                GameScreen2.enterScreen(5);
                OptionsMenu.screen = 9;
                return;
            case 63:
                GameScreen2.enterScreen(5);
                OptionsMenu.screen = 10;
                return;
            }
        }
    }

    /**
     * Lists chat modes for the selector. For tabs 0 to 5, the tab's own mode comes first and the
     * rest follow in a fixed order, with tabs 0 and 1 sharing one order. Entry 45 is removed when
     * HeroUnit.hasSelection is false, and 48 when the player's timer is 0. Any other tab gives an
     * empty list, so neither the selector nor the history picker is added.
     */
    private static void buildModeChoices() {
        String[] data;
        int msgCount;
        Vector modeVector = new Vector();
        switch (MessageBoard.tabIndex) {
        case 0:
        case 1:
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    42));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    46));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    49));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    48));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    45));
            break;
        case 2:
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    46));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    42));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    49));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    48));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    45));
            break;
        case 3:
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    49));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    42));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    46));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    48));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    45));
            break;
        case 4:
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    48));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    42));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    46));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    49));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    45));
            break;
        case 5:
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    45));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    42));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    46));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    49));
            modeVector.addElement(GameScreen2.getStringEntry(0,
                    48));
            break;
        }
        if (!HeroUnit.hasSelection()) {
            modeVector.removeElement(GameScreen2.getStringEntry(0,
                    45));
        }
        if (GameScreen2.player.timer == 0) {
            modeVector.removeElement(GameScreen2.getStringEntry(0,
                    48));
        }
        if (modeVector.size() == 0) {
            return;
        }
        String[] options = new String[modeVector.size()];
        for (int i = 0; i < modeVector.size(); ++i) {
            options[i] = (String) modeVector.elementAt(i);
        }
        modeGroup = new ChoiceGroup(
                GameScreen2.getSecondaryString(1289), Choice.POPUP, options, null);
        form.append(modeGroup);
        // The history list holds recent messages from queue 2 plus the fixed keypad entries,
        // capped at 10 slots. Messages fill from the start and the fixed entries fill backward
        // from the end. For example, 3 messages and 4 entries give slots 0 to 2 for messages and
        // slots 6 down to 3 for entries. With 8 messages, only 6 fit.
        data = MessageBoard.getVisibleMessages(
                MessageBoard.messageQueue[2], MessageBoard.queueCounts[2],
                MessageBoard.queueHeads[2], MessageBoard.wrappedQueue[2]);
        msgCount = data.length
                + MessageBoard.keypadIcons.length;
        if (msgCount > 10) {
            msgCount = 10;
        }
        String[] msgString = new String[msgCount];
        for (int i = 0; i < msgCount - MessageBoard.keypadIcons.length; ++i) {
            msgString[i] = data[i];
        }
        // Fixed entries are filled in from the end of the list
        for (int i = 0, k = msgCount - 1; i < MessageBoard.keypadIcons.length; ++i, --k) {
            msgString[k] = GameScreen2
                    .getStringEntry(0,
                            MessageBoard.keypadIcons[i]);
        }
        historyGroup = new ChoiceGroup(
                GameScreen2.getSecondaryString(1290), Choice.POPUP,
                msgString, null);
        form.append(historyGroup);
        // Only the history picker reacts to selection, through itemStateChanged.
        form.setItemStateListener(listener);
    }

    /**
     * Each item is formatted by MessageBoard and appended below the inputs as a text line. A null
     * array appends nothing.
     */
    private static void appendHistory(String[] historyItems) {
        int i;
        if (historyItems == null) {
            return;
        }
        i = 0;
        while (i < historyItems.length) {
            form.append(MessageBoard
                    .formatMessage(historyItems[i])
                    + "\n");
            ++i;
        }
    }

    /**
     * Picking a history entry replaces the first field's text, including any draft, with that
     * entry. Other item changes are ignored.
     */
    @Override
    public final void itemStateChanged(Item item) {
        if (item == historyGroup) {
            int selected = historyGroup.getSelectedIndex();
            fields[0].setString(historyGroup
                    .getString(selected));
        }
    }
}
