/*
 * Holds the static state and the per-frame update and paint routines of a mail screen: a compose
 * form (paintMain, updateMenu), a paged mail list for states 64 and 79 (paintList, updateList) and
 * a detail view (paintDetail, updateSecondary). Each mail in items is a "^"-separated string of
 * five fields: id, sender id, sender name, a column shown in the list, and an integer of flag
 * bits. The mode field routes input: 0 handles keys normally, 2 runs an options menu through
 * dispatchTouch and dispatchCommand, and 3 runs a confirmation through updateConfirm. In mode 3,
 * pendingAction chooses the request that is sent. List position is pageIndex *
 * GameScreen2.entryHeight + cursorIndex, and GameScreen2.entryIndex serves as the page count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMenu2 {
   /**
    * Set by refreshFlags once any mail has bit 1 of its flags set.
    */
   public static boolean hasFlagged = false;
   /**
    * 0 means normal input, 2 means the options menu from ItemGrid.actionOptions is open, and 3
    * means a confirmation or item dialog is shown.
    */
   public static byte mode = 0;
   /**
    * Focused compose field, 0 to 4, in the same order as the touch areas in updateMenu.
    */
   private static byte menuIndex = 0;
   public static String selectedName = "";
   /**
    * Body text of the mail being composed, split into lines; null means no body, and paintMain
    * pages through it.
    */
   public static String[] lines;
   /**
    * Recomputed on every paintMain call, so the send checks in updateMenu use the value from the
    * last paint.
    */
   public static int cost = 0;
   /**
    * Each element is a mail string that Utils.splitInto cuts into five fields on "^".
    */
   public static Vector items = null;
   public static int amount = 0;
   public static int itemIndex = 0;
   public static int currentItemId = 0;
   private static int itemFlags = 0;
   public static String itemName = "";
   public static String description = "";
   public static int secondaryCount = 0;
   public static long durationMs = 0L;
   public static byte count = 0;
   public static Unit selectedEntry = null;
   public static int potionCount = 0;
   /**
    * Chooses what mode 3 does: 0 collect, 1 delete the selected mail, 2 show the attached entry's
    * dialog, 3 return, 4 delete all, going by the request updateConfirm sends for each.
    */
   private static byte pendingAction;
   private static int pageIndex;
   /**
    * Row within the current page; getSelectedIndex combines it with pageIndex.
    */
   private static int cursorIndex;
   public static int lastIndex = 0;
   public static boolean backPressed;
   /**
    * Command rows installed as ItemGrid.actionOptions: [0] from the attachment field of the
    * compose form, [1] from list state 64, [2] from the detail view opened from state 64, [3] from
    * list state 79. Every code is handled in dispatchCommand.
    */
   private static int[][] menuOptions = new int[][]{{121, 122}, {123, 127, 88, 124, 128}, {127, 88, 129, 125, 126, 124}, {123}};
   /**
    * Highlighted option of the confirmation dialog; each entry into mode 3 resets it to 0.
    */
   private static int scrollPos;

   /**
    * Clears the compose form and MessageBoard's attachment selection; items, mode and list paging
    * are left as they are.
    */
   public static void resetState() {
      menuIndex = 0;
      selectedName = "";
      lines = null;
      cost = 0;
      amount = 0;
      MessageBoard.selectedPlayer = -1;
      MessageBoard.selectedId = -1;
      MessageBoard.selectedKind = -1;
      MessageBoard.selectedValue = 0;
      MessageBoard.selectedName = "";
      MessageBoard.selectedOwner = -1;
      MessageBoard.selectedType = -1;
      MessageBoard.selectedSlot = 0;
   }

   /**
    * Besides drawing the compose form, this sets GameScreen2.entryIndex to the body page count and
    * recomputes cost, and the input code relies on both.
    */
   public static void paintMain(Graphics graphics) {
      graphics.setFont(GameScreen2.smallFont);
      int lineHeight = graphics.getFont().getHeight();
      if (!Buttons.isActive()) {
         MenuRenderer.drawTitle(graphics, 2, 3, GameScreen2.getSecondaryString(336));
         GameScreen2.currentFrame.drawFrame(graphics, 51, 0, 0, 0);
      }

      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      MenuRenderer.drawField(graphics, 355, 65, 170, 30, 5, "", GameScreen2.getSecondaryString(339), menuIndex == 1);
      MenuRenderer.drawField(graphics, 115, 65, 215, 30, TextRenderer.measure(GameScreen2.getSecondaryString(337)) + 5, GameScreen2.getSecondaryString(338), "^x" + selectedName + "^t", menuIndex == 0);
      MenuRenderer.drawPanel(graphics, 115, 98, 410, 152);
      TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(340), 115, 101, 0);
      int y = 101 + (TextRenderer.tallHeight + 5);
      int boxHeight = 250 - y - 2;
      MenuRenderer.drawField(graphics, 115, y, 410, boxHeight, 5, "", "", menuIndex == 2);
      // For example, a 100 px box with 15 px lines gives (100 - 5) / 15 = 6 lines per page.
      byte linesPerPage = (byte)((boxHeight - 5) / lineHeight);
      if (lines == null) {
         GameScreen2.entryIndex = 0;
         pageIndex = 0;
      } else {
         // Ceiling division: 13 lines at 6 per page gives 13 / 6 = 2, plus 1 for the remainder, so
         // 3 pages.
         GameScreen2.entryIndex = lines.length / linesPerPage + (lines.length % linesPerPage == 0 ? 0 : 1);
      }

      // Stops at the page size or at the last line, so a partly filled final page draws only its
      // remaining lines.
      for(int line = 0; line < linesPerPage && lines != null && line + pageIndex * linesPerPage < lines.length; ++line) {
         Utils.drawColoredText(graphics, 16777215, lines[line + pageIndex * linesPerPage], 135, y + 2 + line * lineHeight, 0);
      }

      // The page indicator shows only while the body field is focused and the body spans more than
      // one page.
      if (GameScreen2.entryIndex > 1 && 2 == menuIndex) {
         MenuRenderer.drawMessageFull(graphics, GameScreen2.getSecondaryString(341) + (pageIndex + 1) + "/" + GameScreen2.entryIndex + ")", 100, 330, 440, 22, 333);
      }

      MenuRenderer.drawField(graphics, 115, 253, 410, 30, TextRenderer.measure(GameScreen2.getSecondaryString(342)) + 20, GameScreen2.getSecondaryString(343), "", menuIndex == 3);
      // The attachment icon and name start just after the label measured for this field.
      int iconX = 115 + TextRenderer.measure(GameScreen2.getSecondaryString(342)) + 3;
      if (MessageBoard.selectedSlot > 0) {
         iconX += 3;
         Unit.drawIcon(graphics, iconX, 256, MessageBoard.selectedId, MessageBoard.selectedKind, MessageBoard.selectedSlot, false, true, MessageBoard.selectedPlayer);
         TextRenderer.setGlyphColor(graphics, MessageBoard.selectedValue, MessageBoard.selectedValue, -1);
         TextRenderer.drawAligned(graphics, MessageBoard.selectedName, iconX + 29, 258, 0);
      }

      MenuRenderer.drawField(graphics, 105, 285, 195, 30, TextRenderer.measure(GameScreen2.getSecondaryString(346)) + 5, GameScreen2.getSecondaryString(347), "" + amount, 4 == menuIndex);
      // fee: 6% of the amount, at least 100
      if (MessageBoard.selectedSlot > 0) {
         // Integer arithmetic: an amount of 5000 gives 300, while 1000 gives 60, which is raised
         // to 100; with no attachment there is no fee.
         cost = amount * 6 / 100;
         if (cost <= 100) {
            cost = 100;
         }
      } else {
         cost = 0;
      }

      TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(1385), 340, 300, 2);
      TextRenderer.setGlyphColor(graphics, 16777215, -13032703, -1);
      TextRenderer.drawAligned(graphics, "" + cost, 340 + TextRenderer.measure(GameScreen2.getSecondaryString(1385)) + 5, 300, 2);
      // In mode 2 the options menu is painted over the form.
      if (2 == mode) {
         ItemGrid.drawOptions(graphics);
      }

   }

   /**
    * For example, page 1 with entryHeight 5 and cursor 2 gives index 7. An index outside items is
    * logged and reported as -1.
    */
   public static int getSelectedIndex() {
      int index = pageIndex * GameScreen2.entryHeight + cursorIndex;
      if (index >= 0 && index < items.size()) {
         return index;
      } else {
         Utils.print("" + index + " MAIl-INDEXERROR " + items.size());
         return -1;
      }
   }

   /**
    * Restarts list input for the current item count with 5 rows per page and returns to the first
    * row of the first page.
    */
   public static void resetPaging() {
      GameScreen2.startListInput(items.size(), 5);
      cursorIndex = 0;
      pageIndex = 0;
   }

   public static int getSelected() {
      return getSelectedIndex();
   }

   // after a mail was removed: restart the paging when the cursor is past the end of the list
   public static void clampSelection() {
      if (pageIndex * GameScreen2.entryHeight + cursorIndex >= items.size()) {
         resetPaging();
      }
   }

   /**
    * Runs the command at ItemGrid.actionIndex. mode is cleared first so the menu closes, and the
    * codes that need confirmation set mode back to 3.
    */
   private static void dispatchCommand() {
      mode = 0;
      switch(ItemGrid.actionOptions[ItemGrid.actionIndex]) {
      // In list state 64 the target is the selected mail's sender id (field 1); elsewhere it is
      // currentItemId. Targeting the player's own id shows toast 172 and sends nothing.
      case 88: {
         int targetId;
         if (GameScreen2.isState(64)) {
            String[] fields;
            if (Integer.parseInt((fields = Utils.splitInto((String)items.elementAt(getSelectedIndex()), "^", 5))[1]) == GameScreen2.player.id) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(172));
               return;
            }

            targetId = Integer.parseInt(fields[1]);
         } else {
            if (currentItemId == GameScreen2.player.id) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(172));
               return;
            }

            targetId = currentItemId;
         }

         GameScreen2.activeConnection.sendPlayerRequest(targetId);
         break;
      }
      case 121:
         MessageBoard.leave();
         break;
      case 122:
         MessageBoard.resetSelection();
         break;
      // Clears bit 1 of the flags, for example 5 becomes 4. It writes the mail back into items,
      // keeps the new flags in itemFlags, tells the server the mail id from field 0, and in state
      // 64 recomputes hasFlagged.
      case 123: {
         String[] fields = Utils.splitInto((String)items.elementAt(getSelectedIndex()), "^", 5);
         int flags = Integer.parseInt(fields[4]);
         // clear the unread bit
         fields[4] = "" + (flags & -2);
         itemFlags = flags & -2;
         items.setElementAt(Utils.join(fields), getSelectedIndex());
         GameScreen2.activeConnection.sendMarkRead(Integer.parseInt(fields[0]));
         GameScreen2.showPopupDefault();
         if (GameScreen2.currentState() == 64) {
            refreshFlags();
         }
         break;
      }
      // Asks for confirmation before deleting the selected mail.
      case 124:
         mode = 3;
         scrollPos = 0;
         pendingAction = 1;
         break;
      // Refused when both count and secondaryCount are zero or less. With potionCount above zero
      // the collect first needs confirmation; otherwise it is sent at once.
      case 125:
         if (count <= 0 && secondaryCount <= 0) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(349));
            return;
         }

         if (potionCount > 0) {
            mode = 3;
            scrollPos = 0;
            pendingAction = 0;
            return;
         }

         GameScreen2.activeConnection.sendCollect(itemIndex);
         GameScreen2.showPopupDefault();
         break;
      // Return also needs something attached, and always goes through confirmation.
      case 126:
         if (count <= 0 && secondaryCount <= 0) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(349));
            return;
         }

         mode = 3;
         scrollPos = 0;
         pendingAction = 3;
         break;
      // Reads the flags from the selected list row in state 64, or from itemFlags kept for the
      // detail view; bit 64 refuses with toast 348.
      case 127: {
         int flags;
         String[] fields = Utils.splitInto((String)items.elementAt(getSelectedIndex()), "^", 5);
         if (GameScreen2.isState(64)) {
            flags = Integer.parseInt(fields[4]);
         } else {
            flags = itemFlags;
         }

         if ((flags & 64) != 0) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(348));
            return;
         }

         if (GameScreen2.isState(64)) {
            selectedName = fields[2];
         } else {
            selectedName = itemName;
         }

         // Switches to compose state 63 with the sender's name prefilled, from field 2 or
         // itemName.
         GameScreen2.replaceState(63);
         refreshFlags();
         break;
      }
      case 128:
         mode = 3;
         scrollPos = 0;
         pendingAction = 4;
         break;
      // Shows the attached entry in a dialog. Its description is requested only once, because the
      // empty string set here marks the request as already made.
      case 129:
         if (count <= 0 && secondaryCount <= 0) {
            GameScreen2.showToast(GameScreen2.getSecondaryString(349));
            return;
         }

         ItemGrid.selectedGoods = selectedEntry;
         ItemGrid.openSimpleDialog(false, null, null);
         if (selectedEntry.description == null) {
            selectedEntry.description = "";
            GameScreen2.activeConnection.requestItemDescription(selectedEntry.id);
         }

         mode = 3;
         scrollPos = 0;
         pendingAction = 2;
         break;
      default:
         break;
      }
   }

   /**
    * Handles input for the options menu. A touched option (getBitIndex minus 1, so 0 means none)
    * is chosen and run first; otherwise the confirm mask runs the current option and the back mask
    * only closes the menu.
    */
   private static void dispatchTouch() {
      if (ItemGrid.actionOptions != null) {
         int optionCount = ItemGrid.actionOptions.length;
         ItemGrid.selectMenuEntry(optionCount, 0);
         ItemGrid.moveOption(optionCount);
         int touched;
         if ((touched = GameScreen2.getBitIndex() - 1) >= 0 && touched < optionCount) {
            ItemGrid.actionIndex = touched;
            dispatchCommand();
         } else if (GameScreen2.canAct(196608)) {
            dispatchCommand();
         } else if (GameScreen2.canAct(262144)) {
            mode = 0;
         }

      }
   }

   /**
    * Per-frame input for the compose form. The touch test runs before the key handling, and
    * touching the field that already has focus sets canSkip instead of moving focus.
    */
   public static void updateMenu() {
      // touch areas of the five fields, in menuIndex order
      int[][] areas = new int[][]{{115, 65, 215, 30}, {355, 65, 170, 30}, {115, 98, 410, 150}, {115, 253, 410, 30}, {105, 285, 195, 30}};
      GameScreen2.canSkip = false;

      for(byte index = 0; index < 5; ++index) {
         if (GameScreen2.hitTestPointerRect(areas[index])) {
            if (menuIndex == index) {
               GameScreen2.canSkip = true;
            } else {
               menuIndex = index;
            }
            break;
         }
      }

      if (mode == 2) {
         dispatchTouch();
      } else {
         // A pending back request opens the same input form as field 4, then is consumed.
         if (backPressed) {
            InputForm.show((byte)27);
            backPressed = false;
            return;
         }

         // These two key masks only switch between fields 0 and 1, which share the top row; the
         // masks below move focus with wrap-around, so going back from field 0 lands on 4.
         if (menuIndex == 0 && GameScreen2.canAct(8256)) {
            ++menuIndex;
         } else if (menuIndex == 1 && GameScreen2.canAct(4112)) {
            --menuIndex;
         }

         if (GameScreen2.canAct(16388)) {
            if (--menuIndex < 0) {
               menuIndex = 4;
            }
         } else if (GameScreen2.canAct(33024)) {
            if (++menuIndex >= 5) {
               menuIndex = 0;
            }
         } else if (GameScreen2.canAct(65568)) {
            // Activates the focused field: fields 0, 2 and 4 open input forms, field 1 asks the
            // server for a list, and field 3 opens the menuOptions[0] commands when an attachment
            // is selected, otherwise it calls MessageBoard.leave.
            switch(menuIndex) {
            case 0:
               InputForm.show((byte)24);
               break;
            case 1:
               Settings2.select(3);
               GameScreen2.resetInput2();
               GameScreen2.activeConnection.requestList((byte)2, 0, Settings2.values[1]);
               GameScreen2.showPopupDefault();
               break;
            case 2:
               InputForm.show((byte)25);
               break;
            case 3:
               if (MessageBoard.selectedSlot > 0) {
                  ItemGrid.actionIndex = 0;
                  ItemGrid.actionOptions = menuOptions[0];
                  mode = 2;
               } else {
                  MessageBoard.leave();
               }
               break;
            case 4:
               InputForm.show((byte)27);
            }
         } else if (GameScreen2.canAct(1024)) {
            if (++pageIndex >= GameScreen2.entryIndex) {
               pageIndex = 0;
            }
         } else if (GameScreen2.canAct(262144)) {
            resetState();
            if (GameScreen2.peekPreviousState() == 64) {
               resetPaging();
            }

            GameScreen2.popState();
         } else if (GameScreen2.canAct(196608)) {
            if (selectedName.equals("")) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(350));
               return;
            }

            if (lines == null || lines.length == 0) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(351));
               return;
            }

            if (cost > HeroUnit.lastScore) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(352));
               return;
            }

            if (MessageBoard.selectedSlot > 0 && amount <= 0) {
               GameScreen2.showToast(GameScreen2.getSecondaryString(353));
               return;
            }

            GameScreen2.activeConnection.sendMail();
            GameScreen2.showPopupDefault();
            GameScreen2.updateScreen();
         }

      }
   }

   /**
    * Per-frame input for list states 64 and 79; modes 2 and 3 take all input while active.
    */
   public static void updateList() {
      if (mode == 2) {
         dispatchTouch();
      } else if (mode == 3) {
         updateConfirm();
      } else {
         int hitRow;
         // Five 40 px rows starting at (180, 100), matching the rows drawn by paintList.
         if ((hitRow = GameScreen2.findHitRow(5, 180, 100, 280, 40)) != -1) {
            if (cursorIndex == hitRow) {
               GameScreen2.canSkip = true;
            } else {
               cursorIndex = hitRow;
               GameScreen2.redrawState = 3;
            }
         }

         // The arrow areas above and below the list move the cursor within the page only, wrapping
         // between rows 0 and 4.
         if (GameScreen2.hitTestCursorRect(290, 50, 60, 50)) {
            if (cursorIndex > 0) {
               --cursorIndex;
            } else {
               cursorIndex = 4;
            }
         } else if (GameScreen2.hitTestCursorRect(290, 300, 60, 50)) {
            if (cursorIndex < 4) {
               ++cursorIndex;
            } else {
               cursorIndex = 0;
            }
         }

         // Opens the command row that fits the state, 64 or 79, on the selected mail; an
         // out-of-range selection opens nothing.
         if (GameScreen2.canAct(196608)) {
            if (getSelectedIndex() == -1) {
               return;
            }

            lastIndex = getSelectedIndex();
            ItemGrid.actionIndex = 0;
            if (GameScreen2.currentState() == 64) {
               ItemGrid.actionOptions = menuOptions[1];
            } else if (GameScreen2.currentState() == 79) {
               ItemGrid.actionOptions = menuOptions[3];
            }

            mode = 2;
         } else if (GameScreen2.canAct(262144)) {
            if (GameScreen2.isState(64)) {
               hasFlagged = false;
               refreshFlags();
            }

            items = null;
            GameScreen2.popState();
         }

         boolean nextPage = GameScreen2.hitTestCursorRect(340, 325, 150, 32);
         boolean previousPage = GameScreen2.hitTestCursorRect(150, 325, 150, 32);
         // Page buttons work only with more than one page. Each wraps, resets the cursor and
         // returns, so the key handling below is skipped for that frame.
         if (GameScreen2.entryIndex > 1) {
            if (previousPage) {
               if (--pageIndex < 0) {
                  pageIndex = GameScreen2.entryIndex - 1;
               }

               cursorIndex = 0;
               MenuRenderer.resetScroll();
               GameScreen2.redrawState = 3;
               return;
            }

            if (nextPage) {
               if (++pageIndex >= GameScreen2.entryIndex) {
                  pageIndex = 0;
               }

               cursorIndex = 0;
               MenuRenderer.resetScroll();
               GameScreen2.redrawState = 3;
               return;
            }
         }

         // Up from the top row moves to the last row of the previous page; on page 0 it stays on
         // page 0 and lands on the last row. Down from the last row works the same way toward the
         // last page.
         if (GameScreen2.canAct(16388)) {
            if (--cursorIndex < 0) {
               if (pageIndex > 0) {
                  --pageIndex;
               }

               cursorIndex = GameScreen2.entryHeight > 0 ? GameScreen2.entryHeight - 1 : 0;
            }

            MenuRenderer.resetScroll();
            GameScreen2.redrawState = 3;
         } else if (GameScreen2.canAct(33024)) {
            if (++cursorIndex >= GameScreen2.entryHeight) {
               if (pageIndex < GameScreen2.entryIndex - 1) {
                  ++pageIndex;
               }

               cursorIndex = 0;
            }

            MenuRenderer.resetScroll();
            GameScreen2.redrawState = 3;
         }

      }
   }

   /**
    * Draws the mail list for state 64 or 79, with the stored count shown against 20 in the title.
    * Rows are 40 px tall from y 100, and the cursor outline marks the row at cursorIndex.
    */
   public static void paintList(Graphics graphics) {
      if (!Buttons.isActive()) {
         if (GameScreen2.isState(64)) {
            MenuRenderer.drawTitle(graphics, 2, 3, GameScreen2.getSecondaryString(354) + items.size() + "/" + 20 + ")");
         } else if (GameScreen2.isState(79)) {
            MenuRenderer.drawTitle(graphics, 2, 3, GameScreen2.getSecondaryString(355) + items.size() + "/" + 20 + ")");
         }

         GameScreen2.currentFrame.drawFrame(graphics, 50, 0, 0, 0);
      }

      MenuRenderer.drawListFrame(graphics, 180, 100, 280, 200, 5);
      TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
      if (GameScreen2.isState(64)) {
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(356), 190, 65, 0);
      } else if (GameScreen2.isState(79)) {
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(357), 190, 65, 0);
      }

      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(358), 350, 65, 0);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(359), 420, 65, 0);
      int firstIndex = pageIndex * GameScreen2.entryHeight;
      MenuRenderer.drawOutlineRect(graphics, 181, 100 + cursorIndex * 40 + 1, 278, 38);

      for(int row = 0; row < 5; ++row) {
         int index;
         if ((index = firstIndex + row) >= items.size()) {
            break;
         }

         String[] fields = Utils.splitInto((String)items.elementAt(index), "^", 5);
         byte flags = Byte.parseByte(fields[4]);
         // Mails with bit 1 set get a different glyph colour from the others.
         if ((flags & 1) != 0) {
            TextRenderer.setGlyphColor(graphics, 48401, 16179625, -1);
         } else {
            TextRenderer.setGlyphColor(graphics, 16179625, 16179625, -1);
         }

         String sender = fields[2];
         // The player's own mails show string 360 in place of the sender name.
         if (Integer.parseInt(fields[1]) == GameScreen2.player.id) {
            sender = GameScreen2.getSecondaryString(360);
         }

         TextRenderer.setMode((byte)0);
         TextRenderer.drawAligned(graphics, sender, 190, 100 + row * 40 + 4, 0);
         // Either bit 2 or bit 4 selects label 361 over label 163.
         if ((flags & 2) != 0 || (flags & 4) != 0) {
            TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(361), 439, 100 + row * 40 + 4, 0);
         } else {
            TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(163), 439, 100 + row * 40 + 4, 0);
         }

         TextRenderer.drawAligned(graphics, fields[3], 350, 100 + row * 40 + 4, 0);
         TextRenderer.setMode((byte)1);
      }

      if (!Buttons.isActive()) {
         int arrowWidth = GameScreen2.currentFrame.getImageWidth(68);
         GameScreen2.cancelButton.tick();
         // Shift binds looser than minus, so this centres the arrow: a 40 px arrow gives (640 -
         // 40) >> 1 = 300.
         GameScreen2.cancelButton.draw(graphics, 640 - arrowWidth >> 1, 100, 2);
         GameScreen2.cancelButton.draw(graphics, 640 - arrowWidth >> 1, 300, 0);
      }

      if (2 == mode) {
         ItemGrid.drawOptions(graphics);
      } else if (3 == mode) {
         paintActionText(graphics);
      }

      if (GameScreen2.entryIndex > 1) {
         MenuRenderer.drawMessageFull(graphics, Utils.fillTwoInts(GameScreen2.getSecondaryString(296), pageIndex + 1, GameScreen2.entryIndex), 100, 330, 440, 22, 333);
         GameScreen2.currentFrame.queueFrame(2, 230, 330, 1);
         GameScreen2.currentFrame.queueFrame(2, 410, 330, 0);
      }

   }

   /**
    * Input for the detail view. Back restores list paging when the screen underneath is a list,
    * and confirm opens the menuOptions[2] commands only when that list is state 64.
    */
   public static void updateSecondary() {
      GameScreen2.setFlag(true);
      if (mode == 2) {
         dispatchTouch();
      } else if (3 == mode) {
         updateConfirm();
      } else if (GameScreen2.canAct(262144)) {
         if (GameScreen2.peekPreviousState() == 64 || GameScreen2.peekPreviousState() == 79) {
            resetPaging();
         }

         GameScreen2.popState();
      } else if (GameScreen2.canAct(196608)) {
         if (GameScreen2.peekPreviousState() == 64) {
            ItemGrid.actionIndex = 0;
            ItemGrid.actionOptions = menuOptions[2];
            mode = 2;
         }
      }

   }

   /**
    * pendingAction 2 is an item dialog that either key closes and that scrolls otherwise. The
    * other actions choose among GameScreen2.buttonCounts.length options with wrap-around, so with
    * 3 options going up from 0 gives 2. Confirming option 0 sends the pending request; any other
    * option only closes the dialog.
    */
   private static void updateConfirm() {
      if (pendingAction == 2) {
         if (GameScreen2.canAct(196608)) {
            mode = 0;
            return;
         } else if (GameScreen2.canAct(262144)) {
            mode = 0;
            return;
         } else {
            ItemGrid.scrollDialog(true);
         }
      } else {
         int optionCount = GameScreen2.buttonCounts.length;
         int hitOption;
         if ((hitOption = GameScreen2.findHitOption(optionCount, 0)) != -1) {
            if (scrollPos == hitOption) {
               GameScreen2.canSkip = true;
            } else {
               scrollPos = hitOption;
               GameScreen2.redrawState = 3;
            }
         }

         if (GameScreen2.canAct(16388)) {
            scrollPos = scrollPos - 1 < 0 ? optionCount - 1 : scrollPos - 1;
            return;
         }

         if (GameScreen2.canAct(33024)) {
            scrollPos = scrollPos + 1 > optionCount - 1 ? 0 : scrollPos + 1;
            return;
         }

         if (GameScreen2.canAct(196608)) {
            // the first option confirms
            if (scrollPos == 0) {
               if (pendingAction == 0) {
                  GameScreen2.activeConnection.sendCollect(itemIndex);
               } else if (pendingAction == 1) {
                  // The delete uses the mail id from field 0 of the row that is still selected.
                  String[] fields = Utils.splitInto((String)items.elementAt(getSelectedIndex()), "^", 5);
                  GameScreen2.activeConnection.sendDelete(Integer.parseInt(fields[0]));
               } else if (pendingAction == 3) {
                  GameScreen2.activeConnection.sendReturn(itemIndex);
               } else if (pendingAction == 4) {
                  // After deleting everything the mail list is requested again.
                  GameScreen2.activeConnection.sendDeleteAll();
                  GameScreen2.activeConnection.requestMails();
               }

               mode = 0;
               GameScreen2.showPopupDefault();
               return;
            }

            mode = 0;
         } else if (GameScreen2.canAct(262144)) {
            mode = 0;
         }
      }

   }

   /**
    * Draws the detail view from fields that other code fills in: itemName, currentItemId,
    * itemFlags, durationMs, description, count, selectedEntry, potionCount and secondaryCount. The
    * header depends on whether the list underneath is state 64 or 79.
    */
   public static void paintDetail(Graphics graphics) {
      graphics.setFont(GameScreen2.smallFont);
      int lineHeight = graphics.getFont().getHeight();
      int tallHeight = TextRenderer.tallHeight;
      MenuRenderer.drawTitleStyled(graphics, true, 2, 3, GameScreen2.getSecondaryString(362));
      GameScreen2.currentFrame.drawFrame(graphics, 51, 0, 0, 0);
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      if (GameScreen2.peekPreviousState() == 64) {
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(363), 115, 65, 0);
      } else if (GameScreen2.peekPreviousState() == 79) {
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(364), 115, 65, 0);
      }

      int y = 65 + (tallHeight + 3);
      String name = itemName;
      // The name line shows string 365 for the player's own mail, the name in brackets when bit 64
      // is set, and the prefixed name otherwise.
      if (GameScreen2.player.id == currentItemId) {
         TextRenderer.setGlyphColor(graphics, -11488, -1745920, 4);
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(365), 115 + 4, y + 1, 0);
      } else if ((itemFlags & 64) != 0) {
         TextRenderer.setGlyphColor(graphics, -11488, -1745920, 4);
         TextRenderer.drawAligned(graphics, "[" + name + "]", 115 + 4, y + 1, 0);
      } else {
         TextRenderer.setGlyphColor(graphics, 16179625, 16179625, 4);
         TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(366) + name + "^t", 115 + 4, y + 1, 0);
      }

      y += lineHeight + 3;
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(367), 115, y, 0);
      TextRenderer.setGlyphColor(graphics, 16179625, 0, -1);
      // The stored value is scaled by 1000 before it is formatted.
      TextRenderer.drawAligned(graphics, Utils.formatDateTime(1000L * durationMs), 115 + TextRenderer.measure(GameScreen2.getSecondaryString(367)), y, 0);
      y += tallHeight + 3;
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(368), 115, y, 0);
      y += tallHeight + 3;
      // The description area always reaches down to y 250, whatever the text's length, so the
      // lines below keep fixed positions.
      int textHeight = 250 - y;
      TextLayout.computeLines(description, 405);
      TextRenderer.setGlyphColor(graphics, 16179625, -16777216, -1);
      GameScreen2.drawLayoutText(graphics, 119, y, true);
      y += textHeight + 3;
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(369), 115, y, 0);
      int x = 115 + TextRenderer.measure(GameScreen2.getSecondaryString(369));
      // The attachment is drawn only when count is above zero, and its count only when above one.
      // The label is rebuilt with its stars and level, for example "X" with 2 stars becomes "X+2",
      // so that the number lands just after the drawn name.
      if (count > 0) {
         selectedEntry.draw(graphics, x, y, selectedEntry.count, false, true);
         x += 29;
         selectedEntry.drawNameTag(graphics, x, y, 0);
         if (count > 1) {
            String label = selectedEntry.name;
            if (selectedEntry.stars > 0) {
               label = label + "+" + selectedEntry.stars;
            }

            if (selectedEntry.kind == 1 && selectedEntry.level > 0) {
               label = label + " " + selectedEntry.level + GameScreen2.getSecondaryString(370);
            }

            int countX = x + TextRenderer.measure(label);
            TextRenderer.setCharset(2);
            TextRenderer.drawAligned(graphics, count + "", countX, y, 0);
            // Switches the text mode back after the count is drawn with charset 2.
            TextRenderer.setMode((byte)1);
         }
      }

      y += 24;
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(371), 115, y, 0);
      x = 115 + TextRenderer.measure(GameScreen2.getSecondaryString(371));
      GameScreen2.currentFrame.drawFrame(graphics, 23, x, y, 0);
      x += GameScreen2.currentFrame.getFrameWidth(23);
      TextRenderer.setGlyphColor(graphics, 16179625, 0, -1);
      x += 7;
      TextRenderer.drawAligned(graphics, potionCount + "", x, y, 0);
      y += 24;
      TextRenderer.setGlyphColor(graphics, 10813440, 10813440, -1);
      TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(372), 115, y, 0);
      x = 115 + TextRenderer.measure(GameScreen2.getSecondaryString(372));
      GameScreen2.currentFrame.drawFrame(graphics, 23, x, y, 0);
      x += GameScreen2.currentFrame.getFrameWidth(23);
      TextRenderer.setGlyphColor(graphics, 16179625, 0, -1);
      x += 7;
      TextRenderer.drawAligned(graphics, secondaryCount + "", x, y, 0);
      if (2 == mode) {
         ItemGrid.drawOptions(graphics);
      } else if (3 == mode) {
         paintActionText(graphics);
      }

   }

   /**
    * Chooses the confirmation text for pendingAction. For a delete, bits 2 and 4 of the selected
    * mail choose between two texts, the same bits that choose the list label.
    */
   private static void paintActionText(Graphics graphics) {
      String text = "";
      if (pendingAction == 2) {
         ItemGrid.drawDialog(graphics, 0, 0, -1, false);
         return;
      }

      if (pendingAction == 0) {
         text = Utils.fillPlaceholder(GameScreen2.getSecondaryString(373), potionCount);
      } else if (pendingAction == 1) {
         String[] fields = Utils.splitInto((String)items.elementAt(getSelectedIndex()), "^", 5);
         byte flags = Byte.parseByte(fields[4]);
         if ((flags & 2) != 0 || (flags & 4) != 0) {
            text = GameScreen2.getSecondaryString(374);
         } else {
            text = GameScreen2.getSecondaryString(375);
         }
      } else if (pendingAction == 3) {
         text = GameScreen2.getSecondaryString(376);
      } else if (pendingAction == 4) {
         text = GameScreen2.getSecondaryString(377);
      }

      MenuRenderer.drawConfirmDialog(graphics, text, GameScreen2.buttonCounts, scrollPos, 300, true, GameScreen2.getPrimaryString(162), true);
   }

   /**
    * Sets hasFlagged as soon as one mail has bit 1 set and clears it when items is null or empty;
    * when mails exist but none is flagged, the previous value is kept.
    */
   private static void refreshFlags() {
      if (items != null && items.size() != 0) {
         for(int index = 0; index < items.size(); ++index) {
            String[] fields = Utils.splitInto((String)items.elementAt(index), "^", 5);
            if ((Byte.parseByte(fields[4]) & 1) != 0) {
               hasFlagged = true;
               return;
            }
         }
      } else {
         hasFlagged = false;
      }

   }
}
