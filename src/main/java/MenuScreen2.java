/*
 * Drives a static menu whose screenState picks what paintScreen draws and how handleInput reacts.
 * setScreen changes the state and sets GameScreen2.redrawState to 3 so the screen repaints. Screen
 * 2 lists Slot entries six rows per page from entries[page][row], and asks the connection for a
 * page when its array is null. Confirming a row opens screen 3, a three-option list from optionIds
 * whose choices select or submit the slot's index or go back. Screen 1 shows title and message and
 * can send them, screen 0 opens an input form, screen 4 returns to the list and screen 5 closes on
 * back input.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2
{
	/**
	 * onSelect reads this: 0 opens input form 18, 1 opens the list screen, and other values do
	 * nothing.
	 */
	public static int pendingAction = -1;
	
	/**
	 * Highlighted row on the current page, kept within 0 to 5 by key input.
	 */
	private static int itemIndex;	
	/**
	 * Highlighted option on screen 3.
	 */
	private static int focusIndex = 0;	
	/**
	 * Indexed by page then row; a null page has not arrived yet and is requested when paged to.
	 */
	public static Slot[][] entries;
	public static int pageCount;
	private static int pageIndex;
	static String title;
	static String message;
	/**
	 * Sent with each page request.
	 */
	public static byte listId;
	// team: text of the pending invitation, name of the team leader (HeroUnit team messages)
	static String inviteText;
	static String leaderName;
	// guild information shown by GameScreen2 (menu 47); no packet handler in the tree fills it yet
	static String clanName;
	static String clanLeader;
	static int memberLimit;
	static int clanLevel;
	static int clanFunds;
	static int clanRank;
	static int clanPoints;
	static int clanHonor;
	static String clanNotice;
	static String clanDescription;
		
	public static void onSelect()
	{
		if(pendingAction == 0)
		{
			InputForm.show((byte)18);
		}
		else
		if(pendingAction == 1)
		{
			setScreen(2);
		}
	}
		
	/**
	 * Does not reset the selection, so returning to screen 2 keeps the current page and row.
	 */
	public static void setScreen(int screenIndex)
	{
		screenState = screenIndex;
		GameScreen2.redrawState = 3;
	}

	public static void paintScreen(Graphics graphics)
	{
		switch(screenState)
		{
			case 0: // '\0'
				paintBackground(graphics);
				MenuRenderer.drawPanel(graphics, 230, 90, 180, 75, false, "", false);
				GameScreen2.currentFrame.drawFrame(6, 222, 166, 0);
				MenuRenderer.drawPanel(graphics, 230, 190, 180, 105, false, "", false);
				TextRenderer.setGlyphColor(graphics, 0xfcf3e2, 0xfcf3e2, -1);
				TextRenderer.drawAligned(graphics, GameScreen2.getStringEntry(0, 233), 320, 70, 1);
				TextRenderer.drawAligned(graphics, GameScreen2.getStringEntry(0, 235), 320, 170, 1);
				break;
				
			case 1: // '\001'
				paintBackground(graphics);
				GameScreen2.currentFrame.drawFrame(6, 180, 130, 0);
				TextRenderer.setMode((byte)1);
				TextRenderer.setGlyphColor(graphics, 0xf6e1a9, 0, -1);
				TextRenderer.drawAligned(graphics, GameScreen2.getStringEntry(0, 235), 320, 138, 17);
				int glyph_width;
				// Font height serves as both the margin and the line step.
				int textX = 180 + (glyph_width = GameScreen2.smallFont.getHeight());
				int textY = 170;
				graphics.setColor(0xf6e1a9);
				graphics.setFont(GameScreen2.smallFont);
				graphics.drawString(title, 320, 100, 17);
				// Draw the message one character at a time, wrapping at the right edge
				for(int l1 = message.length(); l1 > 0; l1--)
				{
					// Wraps when x reaches 485 minus the font height: with height 16 the first
					// line starts at 196, wraps at 469, and later lines start at 161, 16 pixels
					// lower.
					if(textX >= 485 - (glyph_width = GameScreen2.smallFont.getHeight()))
					{
						textX = 145 + (glyph_width);
						textY += glyph_width;
					}
					graphics.drawSubstring(message, message.length() - l1, 1, textX, textY, 20);
					textX += GameScreen2.smallFont.substringWidth(message, message.length() - l1, 1);
				}

				break;

			case 5: // '\005'
				// A bonusValues of 0 chooses the titled box with two lines; other values choose a
				// single-message box.
				if(GameScreen2.player.bonusValues == 0)
				{
					GameScreen2.drawTitledMessageBox(graphics, GameScreen2.getStringEntry(0, 162), GameScreen2.getStringEntry(0, 241), GameScreen2.getStringEntry(0, 242));
					break;
				} else
				{
					GameScreen2.drawMessageBox(graphics, GameScreen2.getStringEntry(0, 162), GameScreen2.getStringEntry(0, 243));
					break;
				}

			case 2: // '\002'
				if(!Buttons.isActive())
					paintBackground(graphics);
				// Row r sits at y 100 plus 34r, the same layout handleInput hit-tests.
				MenuRenderer.drawBarSegments(graphics, 180, 100, 280, 204, 6);
				
				for(int row = 0; row < 6; row++)
				{
					if(itemIndex == row)
						MenuRenderer.drawSelectionBox(graphics, 180, 100 + row * 34, 280, 34);
					Slot slot;
					// Rows past the end of a short or missing page are left blank but can still be
					// highlighted.
					if((slot = getItem(pageIndex, row)) == null)
						continue;
					graphics.setColor(0xf6e1a9);
					TextRenderer.setMode((byte)0);
					// Mode 0 is used only for the key text; mode 1 is restored for the rest.
					TextRenderer.drawAligned(graphics, slot.key, 320, 100 + row * 34 + 2, 1);
					TextRenderer.setMode((byte)1);
				}
			
				TextRenderer.setGlyphColor(graphics, 0xf6e1a9, 0, -1);
				if(pageCount > 1)
				{
					// Page numbers are shown from 1, so index 1 of 5 pages reads as page 2 of 5.
					MenuRenderer.drawMessageFull(graphics, Utils.fillTwoInts(GameScreen2.getSecondaryString(296), pageIndex + 1, pageCount), 100, 330, 440, 22, 333);
					if(!Buttons.isActive())
					{
						GameScreen2.currentFrame.drawFrame(2, 230, 330, 1);
						GameScreen2.currentFrame.drawFrame(2, 410, 330, 0);
					}
				}
				break;
			
			case 3: // '\003'
				MenuRenderer.drawChoiceList(graphics, 0, optionIds, 180, focusIndex, true, true, false);
				break;

			case 4: // '\004'
				break;
		}		
	}

	public static void handleInput()
	{
		// Nothing is handled until GameScreen2 allows it.
		if(!GameScreen2.canContinue())
			return;
	
		switch(screenState)
		{
			case 0: // '\0'
				if(GameScreen2.canAct(0x30000))
				{
					InputForm.show((byte)18);
					break;
				}
				if(GameScreen2.canAct(0x40000))
					GameScreen2.updateScreen();
				break;
				
			case 1: // '\001'
				// Both branches leave through updateScreen; only this one may send the message
				// first.
				if(GameScreen2.canAct(0x30000) || GameScreen2.isLeftSlotHit())
				{
					if(title != null && title != "" && title != "0" && message != null && message != "" && message != "0")
					{
						GameScreen2.activeConnection.sendMessage(GameScreen2.player.id, title, message);
					}
					GameScreen2.updateScreen();
				}
				else if(GameScreen2.canAct(0x40000) || GameScreen2.isRightSlotHit())
					GameScreen2.updateScreen();
				break;
			
			case 2: // '\002'
				int j = 6;
				Object obj = null;
				int area[][] = GameScreen2.buildCenteredColumn(j, 100, 280, 34, 0);
				// Cleared each call and set only when an already highlighted row is touched again.
				GameScreen2.canSkip = false;
				int i1;
				// Stops at the first row rect under the pointer; reaching j means no row was hit.
				for(i1 = 0; i1 < j && !GameScreen2.hitTestPointerRect(area[i1]); i1++);
				if(i1 != j)
				{
					if(itemIndex == i1)
						GameScreen2.canSkip = true;
					else
					if(pageIndex < pageCount)
						itemIndex = i1;
				} else
				{
					// Page arrows are only checked when no row was touched
					boolean nextPage = false;
					boolean prevPage = false;
					// Hit areas span x 340 to 490 and 150 to 300, around the arrows drawn at 410
					// and 230.
					nextPage = GameScreen2.hitTestCursorRect(340, 325, 150, 32);
					prevPage = GameScreen2.hitTestCursorRect(150, 325, 150, 32);
					
					if(pageCount > 1)
					{
						if(prevPage)
						{
							// Paging wraps, so going back from page 0 lands on the last page.
							if(--pageIndex < 0)
								pageIndex = pageCount - 1;
							if(entries != null)
							{
								// The popup covers the wait while the page is requested with a
								// page size of six.
								if(entries[pageIndex] == null)
								{
									GameScreen2.showPopupDefault();
									GameScreen2.activeConnection.requestPage(listId, pageIndex, j);
								}
								itemIndex = 0;
								GameScreen2.redrawState = 3;
							}
						} 
						else if(nextPage)
						{
							if(++pageIndex >= pageCount)
								pageIndex = 0;
							if(entries != null)
							{
								if(entries[pageIndex] == null)
								{
									GameScreen2.showPopupDefault();
									GameScreen2.activeConnection.requestPage(listId, pageIndex, j);
								}
								itemIndex = 0;
								GameScreen2.redrawState = 3;
							}
						}
					}
				}
				
				// Row keys clamp at 0 and 5 instead of wrapping, unlike the page keys below.
				if(GameScreen2.canAct(0x4004))
				{
					if(--itemIndex < 0)
						itemIndex = 0;
				}
				else if(GameScreen2.canAct(0x8100))
				{
					if(++itemIndex >= j)
						itemIndex = j - 1;
				}
				else if(GameScreen2.canAct(0x400))
				{
					// The highlight returns to the first row on every page change.
					itemIndex = 0;
					if(++pageIndex >= pageCount)
						pageIndex = 0;
					if(entries != null && entries[pageIndex] == null)
					{
						GameScreen2.showPopupDefault();
						GameScreen2.activeConnection.requestPage(listId, pageIndex, j);
					}
				}
				else if(GameScreen2.canAct(0x800))
				{
					itemIndex = 0;
					if(--pageIndex < 0)
						pageIndex = pageCount - 1;
					if(entries != null && entries[pageIndex] == null)
					{
						GameScreen2.showPopupDefault();
						GameScreen2.activeConnection.requestPage(listId, pageIndex, j);
					}
				} 
				else if(GameScreen2.canAct(0x30000))
				{
					Slot slot;
					// The options screen opens only when the highlighted row holds a slot.
					if((slot = getItem(pageIndex, itemIndex)) != null)
						setScreen(3);
				} 
				else if(GameScreen2.canAct(0x40000))
				{
					GameScreen2.updateScreen();
					// Clears paging so the list starts empty on page 0 next time; screenState
					// keeps its value.
					resetMenu();
				}
				break;
				
			case 3: // '\003'
				int i3;
				// Three ids, so focus runs from 0 to 2 and wraps at both ends.
				int k = i3 = optionIds.length;
				int hitRow = 0;
				int j1 = i3;
				if((hitRow = GameScreen2.findHitRow(i3, 0)) != -1)
					if(focusIndex == hitRow)
						GameScreen2.canSkip = true;
					else
					{
						focusIndex = hitRow;
						GameScreen2.redrawState = 3;
					}
				if(GameScreen2.canAct(0x4004))
					focusIndex = focusIndex - 1 >= 0 ? focusIndex - 1 : j1 - 1;
				else
				if(GameScreen2.canAct(0x8100))
					focusIndex = focusIndex + 1 <= j1 - 1 ? focusIndex + 1 : 0;
				// Back is checked before confirm and returns early, so a confirm in the same call
				// is ignored.
				if(GameScreen2.canAct(0x40000))
				{
					focusIndex = 0;
					setScreen(2);
					return;
				}
				Slot slot;
				if(GameScreen2.canAct(0x30000))
				{
					// Option 0 selects the slot's index and goes back to the list. Option 1
					// submits it, shows string 655 and switches to screen 5. Option 2 just goes
					// back.
					if((slot = getItem(pageIndex, itemIndex)) != null)
						switch(focusIndex)
						{
						case 0: // '\0'
							focusIndex = 0;
							GameScreen2.showPopupDefault();
							setScreen(2);
							GameScreen2.activeConnection.selectEntry(slot.index);
							break;

						case 1: // '\001'
							focusIndex = 0;
							setScreen(5);
							GameScreen2.activeConnection.submitEntry(slot.index);
							GameScreen2.showMessage(GameScreen2.getSecondaryString(655));
							GameScreen2.updateScreen();
							break;

						case 2: // '\002'
							focusIndex = 0;
							setScreen(2);
							break;
						}
				}
				break;
				
			case 5: // '\005'
				if(GameScreen2.canAct(0x40000))
					GameScreen2.updateScreen();
				break;
			case 4: // '\004'
				// Either input returns to the list.
				if(GameScreen2.canAct(0x40000) || GameScreen2.isRightSlotHit())
					setScreen(2);
				else if(GameScreen2.canAct(0x30000) || GameScreen2.isLeftSlotHit())
					setScreen(2);
				break;
			
		}
	}
	
	/**
	 * Returns null when entries, the page or the row is missing or out of range, so callers test
	 * only for null.
	 */
	private static Slot getItem(int index, int j)
	{
		if(entries == null)
			return null;
		if(index < 0 || index >= entries.length)
			return null;
		if(entries[index] == null)
			return null;
		if(j < 0 || j >= entries[index].length)
			return null;
		return entries[index][j];
	}
	
	/**
	 * screenState and focusIndex keep their values.
	 */
	static void resetMenu()
	{
		itemIndex    = 0;
		pageIndex    = 0;
		pageCount     = 0;
		entries = null;
	}
	
	private static void paintBackground(Graphics graphics)
	{
		// Screen 5 passes -1 as the first title argument instead of 2.
		if(screenState == 5)
		{
			MenuRenderer.drawTitle(graphics, -1, 3, GameScreen2.getStringEntry(0, 79));
		} else
		{
			MenuRenderer.drawTitle(graphics, 2, 3, GameScreen2.getStringEntry(0, 79));
		}
		GameScreen2.currentFrame.drawFrame(50, 0, 0, 0);
						
		TextRenderer.setGlyphColor(graphics, 0xf6e1a9, 0, -1);
		TextRenderer.drawAligned(graphics, GameScreen2.getSecondaryString(657), 320, 70, 17);
	}
 
    /**
     * Screen 0 is the starting screen.
     */
    private static int screenState = 0;
	private static int panelX;
	private static int panelY;
	private static int panelCenterX;
	private static int optionIds[];
	static int menuLeft;
	static int menuTop;
	static String titleText;
	static String bodyText;
	static String hintText;
	static String footerText;
	static int titleColor;
	static int bodyColor;
	static int hintColor;
	static int buttonWidth;
	static int buttonHeight;
	static int gapSize;
	static int iconSize;

	static
	{
		int[] spareIds = {
			238, 239, 240
		};
				
		panelX = 176;
		panelY = 187;
		int _tmp = 360;
		// Subtraction binds before the shift, so this is (360 - 187) >> 1, which is 86.
		panelCenterX = _tmp - panelY >> 1;
		
		// These three ids are the options drawn on screen 3 and matched by the 0, 1 and 2 cases of
		// its confirm switch.
		optionIds = (new int[] {
			322, 237, 39
		});
		
		int[][] bannerRows = (new int[][] {
			new int[] {
			0, 0, 240, 28, 0xe0e0e0, 0xe0e0e0
		}, new int[] {
			0, 30, 240, 290, 0x4f262c, 0x4f262c
		}});		
	}
}
