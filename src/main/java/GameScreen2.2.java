import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends GameCanvas
    implements Constants
{
    public static boolean flagO = false;
    public static boolean flagP = false;
    public static boolean flagQ = false;
    public static boolean flagR;
    public static boolean flagS;
    public static boolean flagT;
    public static boolean flagU;
    public static boolean flagV = true;
    static HeroUnit otherHero = null;
    public static byte[] rawData;
    public static Vector extraList = new Vector();
    public static boolean flagA = false;
    public static long timerB;
    public static long timerC;
    private static Sprite[] frameArray;
    public static Sprite currentFrame;
    private static AnimationPlayer currentSprite;
    public static AnimationPlayer animF;
    public static AnimationPlayer animG;
    public static AnimationPlayer animH;
    public static AnimationPlayer animJ;
    public static AnimationPlayer animL;
    public static AnimationPlayer animM;
    static String statusText;
    static int pendingId;
    public static PathFinder gameForm;
    public static Image screenImage;
    public static Graphics screenGraphics;
    public static int redrawState;
    public static int clickState;
    public static boolean flagAa;
    public static Vector pendingEvents;
    public static boolean hasSelection;
    public static int selectedItem;
    private static int keyRepeat;
    private static int keyHold;
    public static boolean playerBusy;
    private static boolean flagEJ;
    private static int lastX;
    private static int lastY;
    private static String pendingText2;
    public static String defaultText;
    public static String[] menuItems;
    private static String[] textLines;
    public static int[] columnValues;
    public static int[] menuItemIds;
    private static boolean dialogPending;
    private static int[] stateStack;
    private static byte stateIndex;
    private static boolean flagES;
    public static byte modeByte;
    public static boolean extraFlag;
    public static ItemGrid imageA;
    public static ItemGrid currentPlayer;
    private static ItemGrid[] buttonArray;
    public static ItemGrid hudA;
    public static ItemGrid footerPanel;
    public static ItemGrid backButton;
    public static ItemGrid imageH;
    public static int valueU;
    public static int valueV;
    static String titleText;
    public static int retryCount;
    public static int errorCount;
    public static Vector eventList;
    private static int displayBoxHeight;
    public static int targetState;
    private static boolean flagFv;
    public static PacketDecoder activeConnection;
    public static LoadingScreen loadingScreen;
    private static NameTable activeProfile;
    public static NameTable defaultProfile;
    public static Vector drawList;
    public static Vector actionQueue;
    public static Vector effectList;
    private static int[] counters;
    private static int eventIndex;
    static int pageCount;
    static int pageSelector;
    static int menuTop;
    static int menuCursor;
    static int menuScroll;
    static int menuColumn;
    static int menuRow;
    static BitmapFont font;
    public static Sprite resourceSprite;
    static Hashtable cache;
    static byte[] bufferA;
    static byte[] bufferB;
    static byte[] bufferC;
    static boolean flagBY;
    static int cameraX;
    static int cameraY;
    private static Sprite currentLevel;
    static byte[] commandBytes;
    static Vector lineList;
    static HeroUnit player;
    static byte commandArg;
    static int playerId;
    private static int lastId;
    static boolean flagCs;
    public static int itemCount;
    public static int[] slotTable;
    static boolean flagCO;
    static Message currentMessage;
    private static int[] idArray;
    public static boolean flagDm;
    public static AnimationPlayer animA;
    private static AnimationPlayer spriteGy;
    public static AnimationPlayer animB;
    private static AnimationPlayer helpWidget;
    public static boolean canClose;
    static int pointerX;
    static int pointerY;
    private static boolean actionDone;
    private static boolean cursorOverIcon;
    private static int borderWidth;
    private static int borderHeight;
    private static boolean flagIc;
    public static int entryHeight;
    static Vector commandList;

    static Actor findActor(int guid)
    {
        return Actor.byGuid(guid);
    }

    public GameScreen2(Object midlet, Object parent)
    {
        super(midlet, parent);
        try
        {
            try
            {
                GameCanvas.loadResource("/3");
                byte fontData[] = GameCanvas.readRecord(0);
                GameCanvas.closeStream();
                (font = new BitmapFont()).load(fontData);
                resourceSprite = new Sprite();
                GameCanvas.loadResource("/3");
                byte spriteData[] = GameCanvas.readRecord(1);
                GameCanvas.closeStream();
                resourceSprite.load(spriteData, 0, -1);
            }
            catch(Exception exception) { }
            clearState();
            eventIndex = 0;
            counters[0] = 0;
            runPhase(0);
            GameCanvas.resetTable();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Maps a command id to its image cache index
    public static int skipBytes(int guid)
    {
        if(guid >= 300)
            return guid - 300 + 208;
        else
            return guid + 217;
    }

    public static void readUnsignedByte()
    {
        int first = 0;
        int pos = 0;
        short args[] = new short[20];
        // each record is a count followed by that many little-endian shorts
        do
        {
            if(pos >= commandBytes.length)
                break;
            int j = commandBytes[pos++];
            for(int k = 0; k < j; k++)
                args[k] = (short)((commandBytes[pos++] & 0xff) + (commandBytes[pos++] << 8));

            ImageCache.addCommand(skipBytes(args[first]));
        } while(true);
    }

    public static void readUnsignedShort()
    {
        int first = 0;
        int pos = 0;
        short args[] = new short[20];
        do
        {
            if(pos >= commandBytes.length)
                break;
            byte j = commandBytes[pos++];
            for(int k = 0; k < j; k++)
                args[k] = (short)((commandBytes[pos++] & 0xff) + (commandBytes[pos++] << 8));

            if(args[first] < 300)
                new Base(args, j);
            else
                (currentLevel = ImageCache.getSprite(skipBytes(args[first]))).applyVariant(commandArg);
        } while(true);
        Utils.quickSort(commandList, 0, commandList.size() - 1, 2);
    }

    private static void resetLevel()
    {
        player.setPhase(0);
        resetScreen();
        SoundManager.stopAll();
        decideNextScreen();
        if(flagCs)
        {
            initBackBuffer();
            cameraX = player.posX - 213;
            cameraY = player.posY - 120;
            activeProfile = new NameTable(0);
            flagCs = false;
            lastId = -1;
        } else
        {
            initBackBuffer();
            cameraX = player.posX - 213;
            cameraY = player.posY - 120;
            activeProfile = new NameTable(0);
        }
        flagT = false;
        cache = null;
        animA = new AnimationPlayer(currentFrame);
        animB = new AnimationPlayer(currentFrame, 10);
        animB.looping = true;
        if(canClose)
        {
            spriteGy = new AnimationPlayer(currentFrame, 11);
            spriteGy.looping = true;
            helpWidget = new AnimationPlayer(currentFrame);
            helpWidget.looping = true;
        }
        resetState();
        player.clearRoute();
        resetLevel2();
    }

    public static void resetGame()
    {
        Actor.clearLists(false);
        clearMessage();
        resetSaveData();
        clickState = 3;
        flagU = false;
        pendingId = 0;
        flagES = false;
        HeroUnit.moveX = -1;
        HeroUnit.moveY = -1;
        errorCount = 0;
        retryCount = 0;
        flagCO = false;
        for(int i1 = 0; i1 < idArray.length; i1++)
            idArray[i1] = -1;

        flagDm = true;
        if(player != null)
        {
            player.resetRoute();
            player.stopMoving();
        }
        HeroUnit.clearTarget();
        if(!LoadingScreen.skipIntro)
        {
            bufferA = null;
            bufferB = null;
            bufferC = null;
            commandBytes = null;
            for(int i1 = 0; i1 < frameArray.length; i1++)
                frameArray[i1] = null;

            currentLevel = null;
            lineList.removeAllElements();
            commandList.removeAllElements();
            for(int i1 = 86; i1 < 204; i1++)
                ImageCache.releaseSprite(i1);

        }
        itemCount = 0;
        SoundManager.stopAll();
        if(NameTable.entries != null)
            NameTable.entries.clear();
        if(MarqueeStates.states != null)
            MarqueeStates.states.clear();
        PacketDecoder.attackSent = false;
        GameCanvas.collectGarbage();
        try
        {
            Thread.sleep(50L);
        }
        catch(Exception exception) { }
    }

    public static void restartGame()
    {
        clearSelection();
        Pet.clearAll();
        resetGame();
        Actor.clearLists(true);
        EquipMenu.pageFlag = 0;
        OptionsMenu.initDefaults();
        player = null;
        resetStrings();
        resetHud();
        ItemGrid.lastSelected = null;
        ItemGrid.tabIds = null;
        if(imageA != null)
            imageA.clearAll();
        imageA = null;
        if(currentPlayer != null)
            currentPlayer.clearAll();
        currentPlayer = null;
        if(footerPanel != null)
            footerPanel.clearAll();
        footerPanel = null;
        if(backButton != null)
            backButton.clearAll();
        backButton = null;
        if(imageH != null)
            imageH.clearAll();
        imageH = null;
        if(hudA != null)
            hudA.clearAll();
        hudA = null;
        if(buttonArray != null)
        {
            for(int i1 = 0; i1 < buttonArray.length; i1++)
            {
                if(buttonArray[i1] != null)
                    buttonArray[i1].clearAll();
                buttonArray[i1] = null;
            }

        }
        drawList.removeAllElements();
        effectList.removeAllElements();
        ChatLog.messages = null;
        actionQueue.removeAllElements();
        lineList.removeAllElements();
        player = null;
        loadingScreen = null;
        defaultProfile = null;
        activeProfile = null;
        HeroUnit.autoMode = 0;
        MenuScreen2.entries = null;
        SoundManager.stopAll();
        GameCanvas.collectGarbage();
        try
        {
            Thread.sleep(50L);
        }
        catch(Exception exception) { }
    }

    private static void createScreenBuffer()
    {
        if(screenImage == null)
            screenImage = Image.createImage(684, 396);
        if(screenGraphics == null)
            screenGraphics = screenImage.getGraphics();
        redrawState = 3;
    }

    public static boolean setColor2(int col, int row, int cs)
    {
        return moveToCell(row, cs, true);
    }

    public static boolean moveToCell(int col, int row, boolean flag)
    {
        pendingText2 = null;
        activeConnection.sendAttack(-1, -1, (short)-1, (short)-1);
        flagAa = false;
        int col1 = player.posX / 24;
        int row1 = player.posY / 24;
        int col2 = col / 24;
        int row2 = row / 24;
        if(Actor.isBlocked(col2, row2))
        {
            (new StringBuffer()).append(getStringEntry(1, 185)).append(col).append(" ").append(row).toString();
            return false;
        }
        gameForm.setRoute(col1, row1, 0, col2, row2);
        if((HeroUnit.pathLength = gameForm.findPath()) <= 0)
        {
            HeroUnit.inCommand = false;
            clearSelection();
            return false;
        }
        HeroUnit.inCommand = true;
        HeroUnit.pathIndex = HeroUnit.pathLength - 2;
        if(flag)
        {
            HeroUnit.moveX = col;
            HeroUnit.moveY = row;
            pendingText2 = getStringEntry(1, 186);
        }
        return true;
    }

    public static void setCursor(int row, int col, int cs)
    {
        selectedItem = row;
        keyRepeat = col;
        keyHold = cs;
    }
    public static void clearSelection()
    {
        pendingEvents.removeAllElements();
        hasSelection = false;
        selectedItem = -1;
        keyRepeat = 0;
        keyHold = 0;
        HeroUnit.pendingCmd = 0;
    }
    public static boolean isSelected()
    {
        boolean isSelected = false;
        for(int dstMapIdx = 0; dstMapIdx < pendingEvents.size(); dstMapIdx++)
        {
            Integer src;
            if((src = (Integer)pendingEvents.elementAt(dstMapIdx)).intValue() == playerId
               && dstMapIdx + 1 < pendingEvents.size() && pendingEvents.elementAt(dstMapIdx + 1) != null)
            {
                Integer srcMapIdx;
                if(currentMessage.targetId == (srcMapIdx = (Integer)pendingEvents.elementAt(dstMapIdx + 1)).intValue())
                    isSelected = true;
            }
        }

        return isSelected;
    }
    public static void processSelection()
    {
        if(hasSelection)
            for(int dstMapIdx = 0; dstMapIdx < pendingEvents.size(); dstMapIdx++)
            {
                Integer src;
                if(pendingEvents.elementAt(dstMapIdx) != null
                   && (src = (Integer)pendingEvents.elementAt(dstMapIdx)).intValue() == playerId)
                    if(dstMapIdx + 1 < pendingEvents.size() && pendingEvents.elementAt(dstMapIdx + 1) != null)
                    {
                        Integer srcMapIdx = (Integer)pendingEvents.elementAt(dstMapIdx + 1);
                        for(int nc = 0; nc < QuestEntry.rewardQueue.size(); nc++)
                        {
                            MenuItem dst;
                            if((dst = (MenuItem)QuestEntry.rewardQueue.elementAt(nc)) == null)
                                continue;
                            if(srcMapIdx.intValue() == dst.id)
                            {
                                initArrays2();
                                int x = dst.id;
                                int y = dst.targetX;
                                int map = dst.targetY;
                                moveToCell(y, map, true);
                            }
                        }

                    } else
                    if(dstMapIdx == pendingEvents.size() - 1)
                        moveToCell(keyRepeat, keyHold, true);
            }

    }

    public static boolean sameCell(int src_x, int src_y, int dst_x, int dst_y)
    {
        if((src_x - dst_x) / 24 == 0 && (src_y - dst_y) / 24 == 0)
            return true;
        else
            return false;
    }

    private static void updateUnits(boolean isSelectable)
    {
        if(dialogPending)
            dialogPending = false;

        Actor2 src, dst;
        Vector tempDrawList = new Vector();

        int nc;
        for(nc = 0; nc < Actor.units.size(); nc++)
        {
            if((src = (Actor2)Actor.units.elementAt(nc)) == null)
            {
                Actor.units.removeElementAt(nc);
            } else
            {
                if(src.ownerId != playerId)
                {
                    Actor.units.removeElementAt(nc);
                } else
                {
                    dst = src;
                    try
                    {
                        if(dst.state == 4)
                        {
                            if(dst.sprite == ImageCache.getSprite(159))
                            {
                                dst.setAnimation(4);
                                dst.frame = dst.sprite.frameCount(dst.animation) - 1;
                            }
                            // units in state 4 skip the position and effect updates
                            continue;
                        } else
                        {
                            if(dst.state == 2 || dst.state == 3)
                                dst.advance(false);
                            else
                                dst.advance(true);
                            if(dst.isExpired() && dst.state != 3)
                            {
                                dst.setState(4, 0);
                                dst.removed = true;
                            }
                            switch(dst.state)
                            {
                            case 1: // '\001'
                                if(dst.hasPath())
                                {
                                    dst.stepPath();
                                    dst.move();
                                } else
                                {
                                    dst.setState(0, 0);
                                }
                                break;

                            case 2: // '\002'
                                if(true == dst.isAnimationDone())
                                    dst.setState(0, 0);
                                break;

                            case 3: // '\003'
                                if(true == dst.isAnimationDone())
                                {
                                    dst.die();
                                    if(dst.sprite == ImageCache.getSprite(159))
                                    {
                                        dst.setState(4, 0);
                                        dst.setAnimation(4);
                                        dst.frame = dst.sprite.frameCount(dst.animation) - 1;
                                    } else
                                    {
                                        dst.removed = true;
                                        dst.setState(4, 0);
                                    }
                                }
                                break;

                            default:
                                break;
                            }
                        }
                    }
                    catch(Exception exception) { }
                    dst.updatePosition();
                    dst.updateEffects();
                }
            }
        }

        for(nc = 0; nc < Actor.objects.size(); nc++)
        {
            Actor3 src2;
            if((src2 = (Actor3)Actor.objects.elementAt(nc)) != null && src2.ownerId == playerId)
            {
                Actor3 current = src2;
                current.tick();
            } else
            {
                Actor.objects.removeElementAt(nc);
            }
        }

        for(nc = 0; nc < Actor.heroes.size(); nc++)
        {
            HeroUnit src3;
            if((src3 = (HeroUnit)Actor.heroes.elementAt(nc)) == null)
                Actor.heroes.removeElementAt(nc);
            else
            if(!src3.hidden && (src3.hidden || src3.ownerId == playerId))
                src3.think();
        }

        Object hilightedObj = null;
        Object nearestObj = null;
        Object nearestObj2 = null;

        // check the possible targets
        int objCount = drawList.size();
        for(nc = 0; nc < objCount; nc++)
        {
            Base src6;
            if(((src6 = (Base)drawList.elementAt(nc)).isNpc() || src6.isObject() || src6.isHero()) && cursorOverIcon
               && (src6.isObject() ? ((Actor3)src6).isActive() && HeroUnit.autoMode == 0
                   : src6.isHero() ? !((HeroUnit)src6).hidden && HeroUnit.autoMode != 1
                                     && (Actor.isAlly((HeroUnit)src6) || HeroUnit.autoMode != 2)
                   : !src6.isNpc() || HeroUnit.autoMode != 2))
            {
                Base box = src6;
                if(box.bounds == null)
                    box.bounds = new int[4];
                if(box.bounds[3] - box.bounds[1] == 0)
                    box.computeBounds();
                int hitHeight = (box.bounds[3] - box.bounds[1]) + 20;
                box = src6;
                if(box.bounds == null)
                    box.bounds = new int[4];
                if(box.bounds[2] - box.bounds[0] == 0)
                    box.computeBounds();
                int hitWidth = (box.bounds[2] - box.bounds[0]) + 20;
                // map coordinates are scaled by 3/2 into screen space
                int hitX = ((src6.posX - cameraX) * 3 >> 1) - (hitWidth >> 1);
                int hitY = ((src6.posY - cameraY) * 3 >> 1) - hitHeight;
                if(hitTestCursorRect(hitX, hitY + src6.sprite.yOffset(src6.animation, src6.frame), hitWidth, hitHeight))
                    tempDrawList.addElement(src6);
            }
        }

        int listLength = tempDrawList.size();
        if(listLength > 0)
        {
            if(HeroUnit.chosenTarget == null)
            {
                HeroUnit.selectTarget((Actor)tempDrawList.elementAt(0));
            } else
            {
                Actor actor;
                if((actor = Actor.findById(tempDrawList, HeroUnit.chosenTarget.guid)) != null)
                    targetState = 65536;
                else
                    HeroUnit.selectTarget((Actor)tempDrawList.elementAt(0));
            }
            actionDone = true;
        }

        HeroUnit.updateHeroTick(isSelectable);
        for(int i = 0; i < lineList.size(); i++)
        {
            Base base;
            if((base = (Base)lineList.elementAt(i)) != null && base.isPending())
                base.process();
        }

        if(!actionDone && isSelectable)
        {
            flagEJ = true;
            if(lastX != -1 && lastY != -1 && HeroUnit.behavior != 3)
            {
                pointerX = lastX;
                pointerY = lastY;
                flagEJ = false;
            }
            if(hitTestCursorRect(0, 0, 640, 360) && cursorOverIcon)
            {
                // screen coordinates are scaled by 2/3 back into map space
                if(flagIc = moveToCell((pointerX << 1) / 3 + cameraX, (pointerY << 1) / 3 + cameraY, false))
                {
                    flagU = false;
                    if(player.state == 4)
                        playerBusy = true;
                    else
                        playerBusy = false;
                }
                borderWidth = (pointerX << 1) / 3 + cameraX;
                borderHeight = (pointerY << 1) / 3 + cameraY;
                if(flagEJ)
                    currentSprite = new AnimationPlayer(ImageCache.getSprite(12), 1);
                if(player.state == 4)
                {
                    HeroUnit.inCommand = false;
                    player.stopMoving();
                    lastX = pointerX;
                    lastY = pointerY;
                    return;
                }
                if(player.state == 8)
                    player.setActive(true);
                player.setPhase(2);
                HeroUnit.behavior = 0;
                flagFv = false;
                lastX = -1;
                lastY = -1;
            }
        }
    }

    public static void initArrays(int totalItems)
    {
        menuItems = new String[totalItems];
        columnValues = new int[totalItems];
        menuItemIds = new int[totalItems];
        textLines = new String[totalItems];
    }

    public static String getText(int idx)
    {
        String tmp1 = defaultText;
        if(textLines != null && idx < textLines.length
                && textLines[idx] != null && !textLines[idx].equals(""))
            tmp1 = textLines[idx];
        return tmp1;
    }

    public static void setText(String text, int col, int row, int itemNum)
    {
        setTextWithFlags(text, "", col, row, itemNum);
    }

    public static void setTextWithFlags(String text, String extra,
                                        int col, int row, int itemNum)
    {
        columnValues[itemNum] = col;
        menuItemIds[itemNum] = row;
        String s3 = "";
        String s4 = "";
        if(col < 3000 && row != 0)
        {
            switch(row & 0xf)
            {
            case 0: // '\0'
                getStringEntry(1, 193);
                // fall through

            case 4: // '\004'
                s4 = getStringEntry(1, 194);
                break;

            case 1: // '\001'
                s4 = getStringEntry(1, 191);
                break;

            case 2: // '\002'
            case 3: // '\003'
                s4 = getStringEntry(1, 192);
                break;

            default:
                break;
            }
            if((row & 0x40) == 64)
                s3 = getStringEntry(1, 195);
            else
                s3 = getStringEntry(1, 196);

            if((row & 0x20) == 32)
                s3 = getStringEntry(1, 197);
        }
        textLines[itemNum] = extra;
        menuItems[itemNum] = (new StringBuffer()).append(s3).append(text).append(s4).toString();
    }

    public static void setLabel(String label, int col, byte row, byte cs, int itemNum)
    {
        columnValues[itemNum] = col;
        menuItemIds[itemNum] = row;
        String s1 = QuestEntry.typeLabel(cs, false);
        String s2 = "";
        switch(row)
        {
        case 0: // '\0'
            s2 = getStringEntry(1, 193);
            break;

        case 1: // '\001'
            s2 = getStringEntry(1, 198);
            break;

        case 2: // '\002'
        case 3: // '\003'
            s2 = getStringEntry(1, 192);
            break;

        case 4: // '\004'
            s2 = (new StringBuffer()).append("(").append(player.rank + 1).append(getStringEntry(1, 199)).toString();
            break;
        }
        menuItems[itemNum] = (new StringBuffer()).append(s1).append(s2).append(label).toString();
    }

    private static void resetStrings()
    {
        menuCursor = 0;
        menuTop = 0;
        menuScroll = 0;
        menuColumn = 0;
        menuRow = 0;
        pageCount = 0;
        pageSelector = 0;
        defaultText = null;
        menuItems = null;
        textLines = null;
        columnValues = null;
        menuItemIds = null;
    }

    //##################################################################
    //##################################################################
    //BEGIN: Handle command stack
    //##################################################################
    //##################################################################

    static void pushState(int state)
    {
        clearInput();
        for(int i = 0; i < 10; i++)
            stateStack[i] = 0;

        stateIndex = 0;
        stateStack[stateIndex] = state;
        dispatchState(stateStack[stateIndex]);
        redrawState = 3;
        clickState = 3;
        flagBY = true;
    }

    static void replaceState(int state)
    {
        clearInput();
        if(stateStack[stateIndex] == state)
            return;
        if(++stateIndex >= 10)
        {
            pushState(state);
            getStringEntry(1, 704);
            return;
        }

        stateStack[stateIndex] = state;
        dispatchState(state);
        redrawState = 3;
        clickState = 3;
        flagBY = true;
    }

    static int popState()
    {
        clearInput();
        stateStack[stateIndex] = 0;
        if(--stateIndex < 0)
        {
            resetScreen();
            getStringEntry(1, 705);
        }
        redrawState = 3;
        clickState = 3;
        flagBY = true;
        return stateStack[stateIndex];
    }

    static int peekPreviousState()
    {
        if(stateIndex - 1 < 0)
        {
            getStringEntry(1, 706);
            return stateStack[stateIndex];
        } else
        {
            return stateStack[stateIndex - 1];
        }
    }

    static int currentState()
    {
        return stateStack[stateIndex];
    }

    static boolean isState(int state)
    {
        if(stateStack[stateIndex] == state && counters[eventIndex] == 22)
            return true;
        return false;
    }

    private static void dispatchState(int state)
    {
        switch(state)
        {
        case 1: // '\001'
            showText(defaultText, menuItems);
            break;
        case 58: // ':'
            defaultProfile = new NameTable(1);
            NameTable.mode = 1;
            break;
        case 83: // 'S'
            defaultProfile = new NameTable(2);
            NameTable.mode = 2;
            break;
        case 79: // 'O'
        case 64: // '@'
            GameMenu2.resetPaging();
            break;
        case 63: // '?'
            GameMenu2.mode = 0;
            break;
        case 65: // 'A'
            String s = GameMenu2.description;
            displayBoxHeight = 100;
            if(s != null)
            {
                entryHeight = displayBoxHeight / TextRenderer.measureWithMarkers(s);
                startTextInput(s, 410, entryHeight);
            }
            break;
        default:
            break;
        case 57: // '9'
            if(QuestEntry.all.size() > 1)
                QuestEntry.sortAll();
            MenuScreen.setState(0);
            MenuScreen.listIndex = 0;
            break;
        case 61: // '='
            MenuScreen.setState(6);
            MenuScreen.itemIndex = 0;
            break;
        case 56: // '8'
            ListScreen.state = 0;
            ListScreen.refresh();
            break;
        }
    }

}
