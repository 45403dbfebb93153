import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameCanvas implements Constants {
	public static Vector commands = new Vector<>();
	public static boolean busy = false;

	// ##################################################
	//         在绘制整个屏幕时用到的字段
	// ##################################################
	static long currentTime;
	public static SpriteSheet currentFrame;
	private static Animation[] cursorFrames;
	public static int frame;
	public static int[] valueTable;
	public static int frameA;
	public static int frameX;
	public static int frameY;
	public static String statusText;
	private static int healthBarWidth;
	private static int manaBarWidth;
	private static int barWidth;
	private static int goldBarWidth;
	private static int avatarWidth;
	private static int avatarHeight;
	public static boolean isInitialized;
	private static long lastSaveTime;
	public static int retryCount;
	public static int errorCount;
	public static Vector history;
	private static String[] cachedLabels;
	private static long[] cachedTimes;

	static Graphics canvasGraphics;
	static int frameCounter;

	static int cameraX;

	static int cameraY;
	public static Vector actionQueue;
	static HeroUnit player;

	private static int[][] gridValues;
	static boolean flagCO;
	static int cursorX3;
	static int cursorY2;

	private static boolean cursorOverIcon;

	// ##################################################
	//             绘制状态栏信息
	// ##################################################


	private static void drawStatusBar() {
		int dim=0;

    	activeConnection.writeSelectTarget(HeroUnit.chosenTarget); // 发送当前选中的目标
    	
    	// 设置裁剪区域为整个屏幕
	    Graphics targetGraphics = canvasGraphics;
        int x = 0;
        int width = 640;
        int clipWidth = x + width;// width
        int clipY = 0;
        int height = 360;
        targetGraphics.setClip(x, clipY, clipWidth, clipY + height);// height
    	
		// 绘制状态栏背景板
		// 聊天框
		currentFrame.draw(GameCanvas.currentGraphics, 191, 5, 140, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 172,10, 145, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 191, 5, 90, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 171, 10, 95, 0);
		// 操作按钮栏
		currentFrame.draw(GameCanvas.currentGraphics, 191, 550, 232, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 170,557, 241, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 191, 473, 310, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 190, 482, 315, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 192, 528, 286, 0);

		// 绘制聊天框文字
		dim = currentFrame.frameWidth(191);
		int dim2 = currentFrame.frameWidth(174);
		MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(0,41), 5+(dim>>1), 160, 1,7086336, 16746000);
		MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(0,31), 5+(dim>>1), 110, 1,7086336, 16746000);
		MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(1,1321), 550+(dim>>1),252, 1, 7086336,16746000);
		if (HeroUnit.chosenTarget != null
				&& (!HeroUnit.chosenTarget.active && !HeroUnit.chosenTarget
						.isDepleted())) { // 如果存在目标对象
			if (HeroUnit.chosenTarget.isDead()) { // 尸体
				currentFrame.draw(GameCanvas.currentGraphics, 173, 536, 294, 0);
				MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(1, 1378),
						536 + (dim2 >> 1), 330, 1, 7086336, 16746000);
			} 
			else if (HeroUnit.chosenTarget.isHero() && 
					HeroUnit.duelState==0) {// 玩家
				currentFrame.draw(GameCanvas.currentGraphics, 173, 536, 294, 0);
				MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(1, 1378),
						536 + (dim2 >> 1), 330, 1, 7086336, 16746000);
			} 
			// 怪物，进行攻击状态切换
			else if (Actor.isHostile(HeroUnit.chosenTarget)) {
				currentFrame.draw(GameCanvas.currentGraphics, 174, 536, 294,
						0);
				MenuRenderer.drawCenteredText(GameCanvas.currentGraphics,getStringEntry(1, 1377),
						536 + (dim2 >> 1), 330, 1, 7086336, 16746000);
			}

		}
		
		// 游戏设置
        if (OptionsMenu.getSetting(9) == 1) {
            currentFrame.draw(GameCanvas.currentGraphics, 181, 0, 0, 0);
            int setting = getTouchFlags(cursorX3, cursorY2);
            if (setting != -1) {
                cursorOverIcon = false;
                if (setting == 16388) {
                    currentFrame.draw(GameCanvas.currentGraphics, 182, 0, 0, 0);

                } else if (setting == 24644) {
                    currentFrame.draw(GameCanvas.currentGraphics, 183, 0, 0, 0);
                } else if (setting == 8256) {
                    currentFrame.draw(GameCanvas.currentGraphics, 184, 0, 0, 0);
                } else if (setting == 41280) {
                    currentFrame.draw(GameCanvas.currentGraphics, 185, 0, 0, 0);
                } else if (setting == 33024) {
                    currentFrame.draw(GameCanvas.currentGraphics, 186, 0, 0, 0);
                } else if (setting == 37136) {
                    currentFrame.draw(GameCanvas.currentGraphics, 187, 0, 0, 0);
                } else if (setting == 4112) {
                    currentFrame.draw(GameCanvas.currentGraphics, 188, 0, 0, 0);
                } else if (setting == 20500) {
                    currentFrame.draw(GameCanvas.currentGraphics, 189, 0, 0, 0);
                }

            }

        }

		// 绘制底部左右键信息
		if ((activeConnection == null || activeConnection.connection == null
				|| !activeConnection.isConnected())) {
			MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,2,
					-1);
		}
		else if (isState(30)) {
			if (!isLevelActive()) {
				if ( MessageBoard.pendingSixFlag) {
					int dr = frameCounter % 4;
					int a = 0;
					if (dr < 2) {
						a = 1;
					}
					MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,41,
							31);
					currentFrame.drawFrame(134 + a, 0, 95, 0);
				} 
				else if (history.size() > 0) {
					int dr = frameCounter % 4;
					int a = 0;
					if (dr < 2) {
						a = 1;
					}
					MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,41,
							31);
					currentFrame.drawFrame(136 + a, 0, 95, 0);
				} else if (FlagState.hasFlagged) {
					int dr = frameCounter % 4;
					int a = 0;
					if (dr < 2) {
						a = 1;
					}
					MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,41,
							31);
					currentFrame.drawFrame(132 + a, 0, 95, 0);
				} else if (MessageBoard.pendingFiveFlag) {
					int dr = frameCounter % 4;
					int a = 0;
					if (dr < 2) {
						a = 1;
					}
					MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,41,
							31);
					currentFrame.drawFrame(134 + a, 0, 95, 0);
				} else {
					MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,41,
							31);
				}

			} else {
				MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,2,
						3);
			}

		} else if (isState(10)) {
			MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,2,
					38);
		} else if (isState(27) || isState(26) || isState(24)  || isState(7)) {
			MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,2,
					-1);
		}
		else if (isState(23) || isState(29)) {
			MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,-1,
					-1);
		}
		else {
			if (!isState(25)) {
				MenuRenderer.drawSoftKeys(GameCanvas.currentGraphics,-1,
						3);
			}
		}

		// 绘制移动方向光标
		int i = clickState;
		
		Graphics targetGraphics2 = canvasGraphics;
        int x2 = 0;
        int width2 = 640;
        int clipWidth2 = x2 + width2;// width
        int clipY2 = 0;
        int height2 = 360;
        targetGraphics2.setClip(x2, clipY2, clipWidth2, clipY2 + height2);// height
        int mouseX;
        if (HeroUnit.moveX != -1 && HeroUnit.moveY != -1 && !HeroUnit.inventoryView) {
            if (OptionsMenu.optionSelections[7] == 0) {// 判断是否绘制移动效果
                mouseX = Actor.directionTo(player.worldX, player.worldY, HeroUnit.moveX, HeroUnit.moveY);
                if (mouseX >= 0 && mouseX < 8) {
                    cursorFrames[mouseX].draw(GameCanvas.currentGraphics, (player.worldX - cameraX) * 3 >> 1,
                            (player.worldY - cameraY) * 3 >> 1);
                    cursorFrames[mouseX].advance();
                } else {
                    HeroUnit.moveX = -1;
                    HeroUnit.moveY = -1;
                }
            }
        }

		// 绘制英雄头像
		if (OptionsMenu.getSetting(2) != 0) {
			ImageCache.getSprite(15).drawFrame(2 * player.kind + player.dir, 10,
					10, 0);
			currentFrame.drawFrame(123, 0, 0, 0);// 面板

			// 绘制英雄HP、MP
			canvasGraphics.setColor(0xff0000);// HP
			canvasGraphics.fillRect(76, 25, healthBarWidth, 3);
			canvasGraphics.setColor(255);
			canvasGraphics.fillRect(74, 33, manaBarWidth, 3);
		        canvasGraphics.setColor(2089441);
				canvasGraphics.fillRect(7, 356, goldBarWidth, 3);
			
			TextRenderer.setMode((byte) 1);

				int expits =barWidth;

			if (HeroUnit.tickCountB >= 1000) {
				int idx = 0;
				if (currentTime % 500 < 250) {
					canvasGraphics.setColor(0xffffff);
				} else
					canvasGraphics.setColor(11460608);
			}else
				canvasGraphics.setColor(11460608);
			 canvasGraphics.fillRect(74, 43, expits, 3); //EXP


			// 绘制英雄信息
			TextRenderer.setCharset(2);
			TextRenderer.drawAligned(canvasGraphics,
					player.level + "",  73, 13, 3);

			// 绘制目标对象信息
			if (HeroUnit.chosenTarget != null
					&& (!HeroUnit.chosenTarget.active
						&& !HeroUnit.chosenTarget.isDepleted())) {
				drawUnitPortrait(canvasGraphics, HeroUnit.chosenTarget,
						479, 18, 0);
				if (HeroUnit.chosenTarget.isDead()) {
					currentFrame.drawFrame(16, 420, 0, 0);
				} 
				else {
					currentFrame.drawFrame(15, 420, 0, 0);// 面板
					// 绘制目标对象血量
					canvasGraphics.setColor(0xff0000);
					canvasGraphics.fillRect(422, 39, avatarWidth, 3);
					canvasGraphics.setColor(255);
					canvasGraphics.fillRect(425, 45, avatarHeight, 3);
					byte lvl = 0;
					if (!HeroUnit.chosenTarget.isDead()) {
						if (HeroUnit.chosenTarget.isHero()) {
							lvl = ((HeroUnit) HeroUnit.chosenTarget).level;
						} else {
							lvl = ((Actor2) HeroUnit.chosenTarget).kind;
						}
						 TextRenderer.setCharset(2);
						 TextRenderer.drawAligned(canvasGraphics, lvl + "", 466, 26, 3);
						TextRenderer.setMode((byte) 1);
					}
				}
			}
			player.refreshHud();
		}

		
		drawMessages();
		
		 if (isInitialized) {
		            TextRenderer.setCharset(3);
		            TextRenderer.setSpriteFrame(0);
		            MenuRenderer.drawBoxText(canvasGraphics, player.exp
		                    + "", (player.worldX - cameraX) * 3 >> 1, ((player.worldY - cameraY) * 3 >> 1) - 94, 0, 3);

		            if (MenuRenderer.tickCounter == 0) {
		                isInitialized = false;
		            }
		            TextRenderer.setSpriteFrame(0);
		            TextRenderer.setMode((byte) 1);
		        }
		 
		if (busy) {

			if (isGridDirty) {
				lastSaveTime = currentTime;
				isGridDirty = false;
			}
			int j = 0;

			for (int k = 0; k < commands.size(); k++) {
				QuestEntry trystr1 = (QuestEntry) commands.elementAt(k);
				if (trystr1 == null)
					continue;
				for (int i1 = 0; i1 < trystr1.tasks.size(); i1++) {
					ItemData myre1 = (ItemData) trystr1.tasks.elementAt(i1);
					if (!myre1.active) {
						continue;
					}
					TextRenderer.setGlyphColor(GameCanvas.currentGraphics, -5041, -6924519, 4);
					if (myre1.kind == 0) {
						TextRenderer.drawAligned(
								GameCanvas.currentGraphics, getStringEntry(1, 217) + myre1.name + "："
										+ myre1.height + "/" + myre1.speed,
										(player.worldX - cameraX) * 3 >> 1,
										((player.worldY - cameraY) * 3 >> 1)
										- TextRenderer.getSpacing(3) - j,
										3);

					} else if (myre1.kind == 1) {
						if (myre1.height <= myre1.speed) {
							TextRenderer.drawAligned(
									GameCanvas.currentGraphics, getStringEntry(1, 218) + myre1.name + "："
											+ myre1.height + "/" + myre1.speed,
											(player.worldX - cameraX) * 3 >> 1,
											((player.worldY - cameraY) * 3 >> 1)
											- TextRenderer.getSpacing(3) - j,
											3);
						}
					}
					j += 19;
				}
			}
			if (currentTime - lastSaveTime > 5000 && lastSaveTime != 0) {
				for (int k = 0; k < commands.size(); k++) {
					QuestEntry trystr1 = (QuestEntry) commands.elementAt(k);
					for (int i1 = 0; i1 < trystr1.tasks.size(); i1++) {
						ItemData myre1 = (ItemData) trystr1.tasks
								.elementAt(i1);
						myre1.active = false;
					}

				}
				busy = false;
				commands.removeAllElements();
			}
		}


		drawPlayerList();

		currentFrame.draw(GameCanvas.currentGraphics, 12, 0, 0, 0);
		currentFrame.draw(GameCanvas.currentGraphics, 193, 601, 323, 0);

		EquipMenu.paintSlotRow(canvasGraphics, EquipMenu.slots[EquipMenu.pageFlag], 606, 0,
				40, null, 0, 0, true);

		clickState = 0;

		if (OptionsMenu.getSetting(1) == 1) {
			currentFrame.drawFrame(124, 525, 12, 0);
			activeProfile.drawProfile(canvasGraphics);
		}

		if (hasFlag(32) && flagCO) {

			TextRenderer.setCharset(3);
			TextRenderer.setSpriteFrame(1);
			TextRenderer.drawAligned(GameCanvas.currentGraphics, retryCount + "",
					295, 5, 1);
			TextRenderer.setSpriteFrame(0);

			TextRenderer.setSpriteFrame(3);
			TextRenderer.drawAligned(GameCanvas.currentGraphics, errorCount + "",
					345, 5, 1);
			TextRenderer.setSpriteFrame(0);
			TextRenderer.setMode((byte) 1);
			ImageCache.getSprite(11).draw(canvasGraphics, 7, 308, 5,
					0);

			TextRenderer.setSpriteFrame(0);
			TextRenderer.setMode((byte) 1);
		}

		if (anyFlagSet() && !flagCO) {
			TextRenderer.setGlyphColor(GameCanvas.currentGraphics, -6924519, -1, 4);
			TextRenderer.drawAligned(GameCanvas.currentGraphics,
					getStringEntry(1, 658), 320, 4, 17);

		}
		
		QuestEntry.paintPending (canvasGraphics, 515, 115);

		int it = 0;
		for (int k = 0; k < activeIds.length; k++) {
			if (activeIds[k] == -1) {
				continue;
			}

			ImageCache.getSprite(27).drawFrame(
					activeIds[k], 85 + it * 20, 1, 0);
			it++;

		}

		   //显示UI提示
        expireOldEntries();
        MenuRenderer.drawNotice(GameCanvas.currentGraphics, 185, 68, 50, 25, 0L, null

             + "\n", false);
	}
	
	
	
	
	// 窗口消息
	private static void drawMessages() {
		int base = 0;
		TextRenderer.setGlyphColor(GameCanvas.currentGraphics, -5041, -6924519, 4);
		for (int i = 0; i < 3; i++) {
			long disnumber = cachedTimes[i] - currentTime;
			if (cachedLabels[i] == null || cachedLabels[i].equals("")
					|| disnumber <= 0) {
				cachedLabels[i] = "";
				continue;
			}

			TextRenderer.drawAligned(GameCanvas.currentGraphics,
					cachedLabels[i], player.worldX - cameraX
							+ 115, player.worldY - cameraY - 18
							- base * TextRenderer.measureWithMarkers(cachedLabels[i]),
							3);
			base++;

		}

	}

	static boolean isGridDirty;


	public static void addMessage(String label, long duration) {
		for (int j = 0; j < cachedLabels.length; j++) {
			if (cachedLabels[j].equals("")) {

				cachedLabels[j] = label;
				cachedTimes[j] = currentTime + duration;
				break;
			}
		}
	}

	// 绘制单位头像，style 为 0 时绘制其精灵，否则绘制英雄头像帧
	public static void drawUnitPortrait(Graphics graphics, Actor target, int x, int y, int style) {
		if (target == null) {
			return;
		}
		if (style == 0) {
			if (target.sprite == null) {
				return;
			}
			graphics.setClip(x, y, 34, 36);
			byte pose = 0;
			if (target.isHero()) {
				pose = ((HeroUnit) target).dir;
			}
			target.sprite.setAction(target.actionId);
			target.sprite.draw(graphics, pose, x + 17, y + 18, 0);
			graphics.setClip(0, 0, 640, 360);
			return;
		}
		ImageCache.getSprite(15).draw(graphics, style * 6 + 2 * ((HeroUnit) target).kind + ((HeroUnit) target).dir, x, y, 0);
	}

	// 绘制队友列表
	private static void drawPlayerList() {
		if (OptionsMenu.getSetting(2) != 2) {
			return;
		}
		gridValues = new int[actionQueue.size()][4];
		int row = 0;
		for (int i = 0; i < actionQueue.size(); i++) {
			HeroUnit member = (HeroUnit) actionQueue.elementAt(i);
			if (player.id != member.id) {
				int px = 200 + 0;
				int py = 5 + row * 39 + 1;
				drawUnitPortrait(canvasGraphics, member, px, py, 1);
				currentFrame.drawFrame(14, px, py - 1, 0);
				gridValues[i][0] = px;
				gridValues[i][1] = py;
				gridValues[i][2] = 104;
				gridValues[i][3] = 38;
				int hpWidth;
				if (member.stats[4] <= 0) {
					hpWidth = 0;
				} else {
					hpWidth = member.hp * 56 / member.stats[4];
				}
				canvasGraphics.setColor(0xff0000);
				canvasGraphics.fillRect(238 + 0, 31 + row * 39, hpWidth, 3);
				int mpWidth;
				if (member.stats[5] <= 0) {
					mpWidth = 0;
				} else {
					mpWidth = member.mp * 56 / member.stats[5];
				}
				canvasGraphics.setColor(255);
				canvasGraphics.fillRect(238 + 0, 36 + row * 39, mpWidth, 3);
				TextRenderer.setCharset(2);
				TextRenderer.drawAligned(canvasGraphics, member.level + "", 245 + 0, 20 + row * 39, 2);
				TextRenderer.setMode((byte) 1);
				row++;
			}
		}
	}

	public static int clickState;

	public static int activeFlags;

	private static int[] activeIds;

	public static PacketDecoder activeConnection;
	private static NameTable activeProfile;

}
