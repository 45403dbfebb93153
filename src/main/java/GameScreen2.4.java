import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends GameCanvas implements Constants {
    public static boolean active = false;
    public static boolean enabled = true;
    public static byte[] rawData;
    static long frameTime2;
    public static SpriteSheet currentFrame;
    public static Animation buttonA;
    public static Animation buttonB;
    public static Animation buttonC;
    public static Animation barSprite;
    static String saveData;
    public static Image winImage;
    public static Graphics winGraphics;
    public static int redrawState;
    public static boolean ready;
    public static String titleText;
    public static String infoTitle;
    public static String[] menuItems;
    public static int selectedIndex;
    private static int[] stateStack;
    private static byte stateIndex;
    private static boolean eventIconsFlag;
    public static byte byteAs;
    static int counter;
    static int[] buttonCounts;
    public static ItemGrid mainGrid;
    public static int cursorX;
    public static int cursorY;
    private static boolean flagV;
    public static int comboCount;
    public static String mapName;
    public static String subtitle;
    public static int pageNumber;
    public static ItemGrid secondaryGrid;
    public static ItemGrid activePanel;
    public static ItemGrid altPanel;
    public static ItemGrid activePanel2;
    public static int countU;
    private static byte slotIndex;
    static String confirmName;
    private static String headerText;
    public static boolean updatePending;
    private static int gridHeight;
    static Graphics canvasGraphics;
    static int frameCounter;
    public static int layoutMode;
    public static Connection activeConnection;
    public static ScreenModule subScreen;
    static int pendingMessageType;
    private static int[] counters;
    private static int eventIndex;
    static HeroUnit player;
    static int cursorIndex;
    public static int menuState;
    public static boolean flagE;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    private static boolean isPausedByUser;
    private static int animStep;
    private static int resultCursor;
    private static int lineY;
    private static long phaseStartTime;
    public static boolean redrawBackground;
    private static boolean labelDone;
    private static boolean valueDone;
    public static int phase;
    static PromptData promptData;
    public static Animation fallbackSprite;
    public static String inputBuffer;
    public static int[] topValues;
    public static int[] bottomValues;
    public static String[] sideLabels;
    public static int[] sideValues;
    public static int[] eventTable;
    public static boolean highlightEnabled;
    public static int eventStep;
    private static int tickCounter;
    private static int animationRow;
    private static int animationCol;
    private static int[] animationTiming;
    private static boolean showIconList;
    private static String[] animationNames;
    public static String dialogText;
    public static int entryAlign;
    public static String centerLabel;
    public static String entrySuffix;
    public static String entryNote;
    public static int entryMax;
    public static int entryMin;
    public static String[] choiceLabels;
    public static boolean choiceDialogVisible;

    // Paints the screen belonging to the state on top of the state stack, then the shared overlays.
    private static void renderState() {
        eventIconsFlag = false;
        switch (stateStack[stateIndex]) {
            case 1:
                {
                    canvasGraphics.setClip(0, 0, 640, 360);
                    int panelX = 0;
                    int panelY = 0;
                    if (!Buttons.isCompactLayout()) {
                        panelX = 178;
                        panelY = 82;
                        if (menuItems == null || menuItems.length <= 0) {
                            panelY = (360 - gridHeight) >> 1;
                        }

                        if (redrawState != 0) {
                            UiPainter.drawWindow(winGraphics, true, 2, 3, infoTitle, true);
                            drawFormattedText(winGraphics, new StringBuffer().append("^x").append(titleText).append("^t").toString(), 65);
                            UiPainter.drawPanel(winGraphics, 178, panelY, 430, gridHeight, false, "", false, false);
                            redrawState = 0;
                            winGraphics.setColor(0);
                        }

                        currentGraphics.drawImage(winImage, 0, 0, 0);
                    }

                    drawHeader(currentGraphics, 5, -80);
                    drawPanelContent(currentGraphics, panelX + 5, panelY + 5, false);
                    UiPainter.drawMenuItems(canvasGraphics, menuItems, panelX, panelY + 140, 430, 30, false);
                    break;
                }
            case 7:
                renderScene();
                if (selectedIndex == 0) {
                    dialogText = getStringEntry(1, 224);
                    pushState(68);
                }
                break;
            case 9:
                {
                    renderScene();
                    String[] leaderboards = new String[]{getStringEntry(0, 2), getStringEntry(0, 39)};
                    String title = new StringBuffer().append(headerText).append(getStringEntry(0, 152)).toString();
                    String selectionText = getStringEntry(0, 62);
                    UiPainter.drawChoiceDialog(currentGraphics, title, leaderboards, cursorIndex, 100, true, selectionText, true);
                    break;
                }
            case 10:
                {
                    renderScene();
                    Graphics g = canvasGraphics;
                    if (animationTiming != null) {
                        if (showIconList) {
                            UiPainter.drawIconList(g, 1, animationTiming, 180, animationCol, true, true, true);
                        } else {
                            UiPainter.drawTextList(g, animationNames, 180, animationCol, true, true);
                        }
                    }

                    int scrollPos;
                    if (highlightEnabled && eventTable != null && eventStep > 0 && eventStep < eventTable.length && eventTable[(eventStep << 1) - 1] == animationRow
                            && (scrollPos = eventTable[eventStep << 1]) < animationTiming.length) {
                        UiPainter.drawScrollBar(currentGraphics, animationTiming.length, 180, scrollPos);
                    }
                    break;
                }
            case 17:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, new StringBuffer().append(getStringEntry(0, 153)).append(getStringEntry(0, 161)).toString(), buttonCounts, cursorIndex, 180, true, getStringEntry(0, 62), true);
                UiPainter.drawSoftKeys(currentGraphics, -1, -1);
                break;
            case 20:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, promptData.message, buttonCounts, cursorIndex, 300, true, getStringEntry(1, 249), true);
                UiPainter.drawSoftKeys(currentGraphics, 2, 3);
                break;
            case 23:
                renderScene();
                drawRanking(currentGraphics);
                break;
            case 24:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(0, 162), getStringEntry(0, 256));
                break;
            case 25:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, new StringBuffer().append(getStringEntry(0, 153)).append(getStringEntry(0, 217)).toString(), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 26:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, getStringEntry(0, 51), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 27:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(0, 162), getStringEntry(0, 260));
                break;
            case 28:
                switch (menuState) {
                    case 1:
                        drawValidationBackground(currentGraphics);
                        break;
                    case 2:
                        {
                            drawValidationBackground(currentGraphics);
                            Graphics g = currentGraphics;
                            String s = getStringEntry(1, 260);
                            String[] strings = new String[]{getStringEntry(1, 261), getStringEntry(1, 262)};
                            if (flagE) {
                                s = getStringEntry(1, 263);
                            } else if (flagF) {
                                s = getStringEntry(1, 264);
                            } else if (flagG) {
                                s = getStringEntry(1, 265);
                            } else if (flagH) {
                                s = getStringEntry(1, 266);
                            } else if (flagI) {
                                s = getStringEntry(1, 267);
                            } else if (flagJ) {
                                s = getStringEntry(1, 268);
                            }
                            if (flagE) {
                                UiPainter.drawChoiceDialog(g, s, strings, resultCursor, 230, true, getStringEntry(1, 249), false);
                                break;
                            }
                            UiPainter.drawMessageDialog(g, s, 230, 100, true, getStringEntry(1, 249), false);
                            break;
                        }
                    case 6:
                        {
                            Graphics g = currentGraphics;
                            switch (phase) {
                                case 0:
                                    g.setClip(170, 0, 300, 320);
                                    break;
                                case 1:
                                    g.setClip(0, 192, 640, 138);
                                    redrawBackground = true;
                                    break;
                                case 2:
                                    g.setClip(0, 305, 640, 20);
                                    redrawBackground = true;
                                    break;
                                default:
                                    break;
                            }

                            if (redrawBackground) {
                                currentFrame.drawFrame(g, 101, 170, 0, 0);
                                g.setColor(2099456);
                                FontRenderer.setFont((byte) 1);
                                FontRenderer.setColors(g, -5041, -6924519, 4);
                                FontRenderer.drawString(g, FontRenderer.title, 265, 10);
                                redrawBackground = false;
                            }

                            // Types out the label, then the value, of the current line.
                            if (!labelDone) {
                                labelDone = UiPainter.typeText(g, Labels.introLines[animStep][0], 285, lineY, 1, 5378067, false, 8);
                            } else if (!valueDone) {
                                valueDone = UiPainter.typeText(g, Labels.introLines[animStep][1], 295, lineY, 1, 0, true, 4);
                            }

                            if (labelDone && valueDone && animStep <= 5) {
                                labelDone = false;
                                valueDone = false;
                                if (animStep >= 5) {
                                    if (phase != 2) {
                                        isPausedByUser = true;
                                        phase = 1;
                                    }
                                } else if (++animStep > 3 && animStep == 4) {
                                    lineY += 80;
                                } else {
                                    lineY += 30;
                                }
                            }

                            if (isPausedByUser && phase == 1) {
                                FontRenderer.setColors(g, 5378067, -1, -1);
                                FontRenderer.drawStringAnchored(g, Labels.introLines[4][0], 285, lineY - 30, 8);
                                FontRenderer.drawStringAnchored(g, Labels.introLines[5][0], 285, lineY, 8);
                                FontRenderer.setOutline(3);
                                FontRenderer.setLetterSpacing(5);
                                FontRenderer.drawStringAnchored(g, Labels.introLines[4][1], 295, lineY - 30, 4);
                                FontRenderer.drawStringAnchored(g, Labels.introLines[5][1], 295, lineY, 4);
                                FontRenderer.setLetterSpacing(0);
                                buttonC.draw(g, 384, 255);
                                if (buttonC.isFinished()) {
                                    isPausedByUser = false;
                                    phase = 2;
                                    phaseStartTime = frameTime2;
                                }
                            }

                            FontRenderer.setFont((byte) 1);
                            if (frameCounter % 10 < 5 && phase == 2) {
                                FontRenderer.setColors(g, 0, -1, -1);
                                FontRenderer.drawString(g, getStringEntry(1, 269), 258, 308);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 29:
                {
                    renderScene();
                    Graphics g = currentGraphics;
                    prepareInputPanel();
                    g.setClip(0, 0, 640, 360);
                    UiPainter.drawInputPanel(g, 170, 54, 300, 240, true, inputBuffer, true, new int[]{170
                            }, (byte) 0);
                    g.setClip(0, 0, 640, 360);
                    FontRenderer.setColors(g, -597591, -13032703, 4);
                    FontRenderer.drawStringAnchored(g, getStringEntry(1, 664), 180, 95, 4);
                    setGraphics(g);
                    drawGradientRect(320, 88, 0, 67, 10329229, 10329229, 16);
                    drawGradientRect(320, 155, 0, 67, 10329229, 10329229, 32);
                    drawLabelValueList(g, 180, 114, 19, Labels.topLabels, topValues, true);
                    drawLabelValueList(g, 330, 95, 19, sideLabels, sideValues, true);
                    drawLabelValueList(g, 180, 240, 19, Labels.bottomLabels, bottomValues, false);
                    fallbackSprite.draw(g, 400, 235);
                    fallbackSprite.update();
                    if (fallbackSprite.isFinished()) {
                        isPausedByUser = false;
                        phase = 2;
                        phaseStartTime = frameTime2;
                    }
                    break;
                }
            case 30:
                renderScene();
                drawPopups();
                break;
            case 31:
                renderScene();
                UiPainter.drawSoftKeys(currentGraphics, 2, 3);
                if (pendingMessageType == 0) {
                    UiPainter.drawMessageDialog(currentGraphics, getStringEntry(1, 245), 200, 70, true, getStringEntry(0, 162), true);
                    break;
                }
                if (pendingMessageType == 1) {
                    UiPainter.drawMessageDialog(currentGraphics, TextUtil.replace(getStringEntry(1, 246), UiPainter.valueToken, HeroUnit.points), 200, 70, true, getStringEntry(0, 162), true);
                    break;
                }
                UiPainter.drawMessageDialog(currentGraphics, getStringEntry(1, 247), 150, 70, true, getStringEntry(0, 162), true);
                break;
            case 33:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(0, 162), getStringEntry(1, 780));
                break;
            case 34:
                {
                    renderScene();
                    String[] strings = new String[]{getStringEntry(0, 2), getStringEntry(0, 39)};
                    UiPainter.drawChoiceDialog(currentGraphics, new StringBuffer().append(confirmName).append(getStringEntry(1, 709)).toString(), strings, cursorIndex, 100, true, getStringEntry(0, 162), true);
                    break;
                }
            case 35:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(1, 233), getStringEntry(1, 234));
                break;
            case 36:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, getStringEntry(0, 306), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 37:
                UiPainter.drawMessageDialog(currentGraphics, getStringEntry(1, 708), 150, 50, false, null, true);
                break;
            case 43:
                InfoScreen.paintDetail(currentGraphics);
                break;
            case 44:
                InfoScreen.paintList(currentGraphics);
                break;
            case 45:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, getStringEntry(1, 214), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 46:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, getStringEntry(1, 215), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 47:
                {
                    Graphics g = canvasGraphics;
                    UiPainter.drawMapWindow(g, 2, 3, mapName, true, flagV);
                    UiPainter.drawStatusBar(g);
                    if (2 == comboCount) {
                        ItemGrid.drawTradeBackground(g);
                    }

                    if (activePanel != null) {
                        activePanel.paint(g);
                    }

                    if (altPanel != null) {
                        altPanel.paint(g);
                    }

                    int tipY = 63;
                    int tipX = 358;
                    if (5 == comboCount) {
                        tipY += 15;
                    }

                    if (2 == comboCount) {
                        tipX = 260;
                        tipY = 155;
                    }

                    if (3 == comboCount) {
                        tipY = 70;
                    }

                    if (comboCount == 1) {
                        ItemGrid.drawEquipPanel(g);
                        tipY -= 3;
                    }

                    if (comboCount == 6) {
                        tipX = 260;
                        tipY = 155;
                    }

                    if (comboCount == 9) {
                        tipX = 262;
                        tipY = 51;
                    }

                    if ((comboCount == 1 || comboCount == 0 || comboCount == 4) && ItemGrid.selectedItem.category == 0 && ItemGrid.viewMode != 2) {
                        UiPainter.drawHeroInfo(g, (HeroUnit) ItemGrid.selectedItem);
                    }

                    if ((comboCount != 1 || player == ItemGrid.selectedItem) && comboCount != 7 && comboCount != 3) {
                        if (comboCount != 0 && comboCount != 4 && comboCount != 1) {
                            if (comboCount != 10) {
                                int scoreValue = HeroUnit.gold;
                                if (comboCount == 2) {
                                    int currency;
                                    if ((currency = ItemGrid.currencyType) == 0) {
                                        scoreValue = HeroUnit.points;
                                    } else if (currency == 1) {
                                        scoreValue = player.honor;
                                    } else if (currency == 9) {
                                        scoreValue = HeroUnit.gems;
                                    } else if (currency != 2) {
                                        scoreValue = ItemGrid.customAmount;
                                    }

                                    GameCanvas.setClip(0, 0, 640, 360);
                                    UiPainter.drawAmountCentered(g, scoreValue, 250, 280, 200, true, false, true);
                                } else {
                                    int amountX;
                                    int amountY;
                                    if (comboCount == 6) {
                                        amountX = 260;
                                        amountY = 290;
                                    } else if (comboCount == 9) {
                                        amountX = 165;
                                        amountY = 278;
                                    } else {
                                        amountX = 365;
                                        amountY = 280;
                                    }
                                    UiPainter.drawAmount(g, scoreValue, 2, amountX, amountY, 200, true, false);
                                }
                            }
                        } else {
                            UiPainter.drawAmount(g, HeroUnit.gold, 2, 310, 280, 150, true, false);
                            UiPainter.drawAmount(g, HeroUnit.gems, 9, 465, 280, 150, true, false);
                        }
                    }

                    String tipText = "";
                    if (ItemGrid.selectedEntry != null) {
                        tipText = ItemGrid.selectedName;
                        if ((comboCount == 0 || comboCount == 8) && ItemGrid.selectedDescription != null) {
                            FontRenderer.setColors(g, 16179625, 0, -1);
                            UiPainter.drawScrollingText(g, ItemGrid.selectedDescription, FontRenderer.stringWidth(ItemGrid.selectedDescription), 355, 100, 250, 21);
                        }
                    } else if (activePanel2 != null && activePanel2.status == 1) {
                        if (activePanel2.kind == 24) {
                            tipText = getStringEntry(1, 701);
                        } else if (activePanel2.kind == 25) {
                            tipText = getStringEntry(1, 702);
                        }
                    }

                    if (2 == comboCount && activePanel2 == null) {
                        tipText = "";
                    }

                    UiPainter.drawTooltip(g, tipX, tipY, 250, 32, tipText);
                    if (comboCount != 5 && comboCount != 3 && comboCount != 10) {
                        currentFrame.drawFrame(g, 90, 0, 0, 0);
                        FontRenderer.setColors(g, -597591, -13032703, 4);
                        if (comboCount != 1 && comboCount != 0) {
                            if (ItemGrid.selectedEntry != null) {
                                FontRenderer.drawStringAnchored(g, getStringEntry(1, 703), 320, 360 - currentFrame.frameHeight(90) + 10 + 2, 1);
                            }
                        } else {
                            FontRenderer.drawStringAnchored(g, getStringEntry(1, 1353), 320, 360 - currentFrame.frameHeight(90) + 10 + 2, 1);
                        }
                    }

                    if (comboCount == 5) {
                        ItemGrid.drawSellPanel(g);
                    }

                    if (comboCount == 6) {
                        ItemGrid.drawUpgradePanel(g);
                    }

                    if (comboCount == 7) {
                        ItemGrid.drawStoragePanel(g);
                    }

                    if (2 == comboCount && activePanel2 == null) {
                        setClipRect(g, 333, 55, 94, 29);
                    } else {
                        setClipRect(g, cursorX + 65, cursorY, 29, 29);
                    }

                    if (ItemGrid.showBanner) {
                        barSprite.update();
                        barSprite.drawAnchored(g, 92, -4, 0);
                        if (barSprite.isFinished()) {
                            ItemGrid.showBanner = false;
                        }
                    }

                    if (2 == comboCount) {
                        buttonA.update();
                        buttonA.drawAnchored(g, 205, 55, 0);
                        buttonB.update();
                        buttonB.drawAnchored(g, 535, 55, 0);
                    }

                    if (countU == 1) {
                        ItemGrid.drawItemMenu(g);
                        break;
                    }
                    if (countU == 2) {
                        ItemGrid.drawItemDetail(g, 0, 0, -1, true);
                        break;
                    }
                    if (countU == 3) {
                        ItemGrid.drawConfirmOverlay(g);
                    }
                    break;
                }
            case 48:
                GameMenu2.paintMenu(canvasGraphics);
                break;
            case 49:
                ActivityScreen.paintMain(canvasGraphics);
                break;
            case 50:
                ActivityScreen.paintList(canvasGraphics);
                break;
            case 51:
                ActivityScreen.paintDetail(canvasGraphics);
                break;
            case 56:
                ProfileMenu.paint(currentGraphics);
                break;
            case 57:
            case 61:
                ProfileList.paint(currentGraphics);
                break;
            case 58:
            case 83:
                subScreen.paint(currentGraphics);
                break;
            case 59:
                ProfileDetail.paint(currentGraphics);
                break;
            case 60:
                RankingScreen.paint(currentGraphics);
                break;
            case 63:
                TimedItem.paintMain(canvasGraphics);
                break;
            case 64:
            case 79:
                TimedItem.paintList(canvasGraphics);
                break;
            case 65:
                TimedItem.paintDetail(canvasGraphics);
                break;
            case 66:
                drawHintPanel(currentGraphics);
                break;
            case 68:
                renderScene();
                drawQuickGuide(currentGraphics);
                break;
            case 69:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, dialogText, buttonCounts, cursorIndex, 200, true, getStringEntry(1, 232), true);
                break;
            case 70:
                ChatScreen.paint(currentGraphics);
                break;
            case 71:
                renderScene();
                Pet.drawMenu(currentGraphics);
                break;
            case 72:
            case 81:
                FriendList.paint(currentGraphics);
                break;
            case 73:
                renderScene();
                showMenu();
                break;
            case 74:
                renderScene();
                showScrollMenu();
                break;
            case 76:
                LobbyScreen.paint(canvasGraphics);
                break;
            case 77:
                renderScene();
                showPagedMenu();
                break;
            case 80:
                renderScene();
                UiPainter.drawOptionDialog(currentGraphics, getStringEntry(0, 307), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 82:
                renderScene();
                drawSummary(currentGraphics);
                break;
            default:
                break;
        }

        Graphics g = currentGraphics;
        if (player != null) {
            player.drawOverlay(g);
        }

        if (menuState != 6) {
            ActivityScreen.paintNotice(currentGraphics);
        }

        drawOptionList(currentGraphics);
        drawPopups();
        ItemGrid.drawFloatingTips(currentGraphics);
        if (choiceDialogVisible) {
            UiPainter.drawChoicePopup(currentGraphics, choiceLabels, cursorIndex, centerLabel, entrySuffix, entryNote, entryMax, entryMin, entryAlign);
        }

        ParticleSystem.draw(currentGraphics, !eventIconsFlag);
    }

    public static void updateTick() {
        tickCounter++;
        if (slotIndex > 1) {
            if (--slotIndex == 8) {
                if (activeConnection != null) {
                    activeConnection.sendLogin(player.accountId, false);
                }
            } else if (slotIndex == 2) {
                releaseResources();
            }
        }

        if (activeConnection != null && activeConnection.channel != null) {
            int errorCount;
            if ((errorCount = activeConnection.channel.getErrorCount()) > 0) {
                if (counters[eventIndex] == 10) {
                    GameMenu.cancelRequest();
                    return;
                }

                if (errorCount >= 3) {
                    releaseResources();
                    return;
                }

                if (counters[eventIndex] == 11) {
                    byteAs = 1;
                    if (activeConnection.channel.hasFailed()) {
                        activeConnection.channel.retryCount = 0;
                        activeConnection.reconnect();
                    }
                } else if (isCountExceeded()) {
                    byteAs = 2;
                    if (activeConnection.channel.hasFailed()) {
                        activeConnection.channel.retryCount = 0;
                        activeConnection.reconnect();
                    }
                }
            }

            if (LoginScreen.loginPending) {
                if (activeConnection.channel.isReady()) {
                    LoginScreen.loginPending = false;
                    hidePopup();
                    if (LoginScreen.showWelcome) {
                        showMessage(getStringEntry(1, 200), 0, -1);
                    }
                } else if (activeConnection.channel.hasFailed()) {
                    LoginScreen.onLoginFailed();
                    LoginScreen.loginPending = false;
                }
            }

            if (GameMenu.uploadPending) {
                if (activeConnection.channel.isReady()) {
                    GameMenu.uploadPending = false;
                    hidePopup();
                    showMessage(getStringEntry(1, 200), 0, -1);
                } else if (activeConnection.channel.hasFailed()) {
                    activeConnection.sendData(GameMenu.uploadId, saveData);
                    GameMenu.uploadPending = false;
                }
            }

            if (activeConnection.hasPending()) {
                activeConnection.flush();
            }

            activeConnection.poll();
        }
    }

    // Moves the list cursor up or down on key or touch input, wrapping around at both ends.
    public static void moveCursor(int itemCount) {
        int last = itemCount - 1;
        if (!isKeyPressed(16388) && !isTouchedIn(60, 180, 60, 60)) {
            if (isKeyPressed(33024) || isTouchedIn(60, 300, 60, 60)) {
                cursorIndex = cursorIndex + 1 > last ? 0 : cursorIndex + 1;
            }
            return;
        }
        cursorIndex = cursorIndex - 1 < 0 ? last : cursorIndex - 1;
    }
}
