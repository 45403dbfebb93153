import java.util.Vector;

public final class PacketDecoder
{

    public static int auxId = 0;
    public static int counter = 0;
    private short writePos = 0;
    private byte flags;
    private boolean ready;
    public static Vector messageQueue = new Vector();
    private byte[] buffer = null;
    private int readPos = 0;
    private int stringLength = 0;

    private void handleStatusReply()
    {
        byte status;
        if(0 == (status = readByte()))
        {
            Game.pushMessage(Game.getSecondaryString(921), true);
            return;
        }
        if(2 == status)
        {
            Game.showMessage(Game.getSecondaryString(922));
            return;
        } else
        {
            return;
        }
    }

    private void handleLoadRequest()
    {
        int i = readInt();
        byte length = readByte();
        {
            if(Game.isLevelActive())
            {
                handleBusy(i);
                return;
            }
            String s = readStringRange(0, length);
            if(Game.startLevelTimed(5, Game.getPrimaryString(162), TextUtil.fillString(Game.getSecondaryString(923), s), 2, 30000L))
            {
                counter = i;
                return;
            }
        }
    }

    private void handleTimedAction()
    {
        int i = readInt();
        int j = readInt();
        String s = readUtfShortLength();
        String s1 = readUtfShortLength();
        if(Game.isLevelActive())
        {
            handleBusy(i);
            return;
        }
        String s2 = TextUtil.fillTwo(Game.getSecondaryString(924), s, s1);
        if(Game.startLevelTimed(4, Game.getPrimaryString(162), s2, 2, 30000L))
        {
            counter = i;
            auxId = j;
            return;
        }
    }

    private void updateRank()
    {
        int i = readInt();
        byte newLevel = readByte();
        HeroUnit unit;
        if((unit = Unit.findHero(i)) != null)
        {
            if(newLevel > unit.level)
            {
                unit.refreshSkills();
            }
            unit.level = newLevel;
        }
    }

    private void readStringTable()
    {
        int i;
        Game.hostPorts = new int[i = readInt()];
        Game.hostNames = new String[i];
        for(int j = 0; j < i; j++)
        {
            Game.hostPorts[j] = readInt();
        }

        for(int k = 0; k < i; k++)
        {
            stringLength = readInt();
            Game.hostNames[k] = readStringRange(0, stringLength);
        }

    }

    private static void handleTimer(int i, int j)
    {
        if(i < 0 || j < 0)
        {
            return;
        }
        if(i == 0)
        {
            if(Game.flagU)
            {
                Game.flagU = false;
            }
            Game.pushMessage(Game.getSecondaryString(925), true);
            return;
        }
        if(j != 0)
        {
            Game.flagU = true;
            int k = i / 1000 / 60;
            int i1 = i / 1000 % 60;
            String s;
            Game.pushMessage(s = TextUtil.fillTwoInts(Game.getSecondaryString(926), k, i1), true);
            int j1 = Game.player.effects.size();
            boolean found = false;
            for(int l = 0; l < j1; l++)
            {
                TimedItem goods;
                if((goods = (TimedItem)Game.player.effects.elementAt(l)) != null && goods.type == 0x186a0)
                {
                    found = true;
                    goods.expireTime = Game.detectEmulator() + i;
                    break;
                }
            }

            if(!found)
            {
                TimedItem goods1;
                (goods1 = new TimedItem()).expireTime = Game.detectEmulator() + i;
                goods1.type = 0x186a0;
                goods1.amount = 0x100 + ItemTable.itemIds[14];
                goods1.state = 1;
                goods1.label = Game.getSecondaryString(927);
                Game.player.effects.addElement(goods1);
                return;
            }
            return;
        } else
        {
            Game.flagU = false;
            Game.showMessage(Game.getSecondaryString(928));
            int k1 = Game.player.effects.size();
            int i2 = 0;
            for(; i2 < k1; i2++)
            {
                TimedItem goods2;
                if((goods2 = (TimedItem)Game.player.effects.elementAt(i2)) != null && goods2.type == 0x186a0)
                {
                    Game.player.effects.removeElementAt(i2);
                    return;
                }
            }

        }
    }

    private void readIntArray()
    {
        byte count = readByte();
        Game.pendingIndex = 0;
        Game.pendingReady = true;
        if(count > 0)
        {
            Game.pendingIds = new int[count];
            for(int i = 0; i < count; i++)
            {
                Game.pendingIds[i] = readCompactInt();
            }

        }
    }

    private void readStatUpdates()
    {
        HeroUnit unit;
        if((unit = Unit.findHero(readInt())) != null)
        {
            int i;
            for(i = readCompactInt(); i > 0; i--)
            {
                int j = readCompactInt();
                int k = readCompactShort();
                if(j >= 0 && j < 15)
                {
                    unit.tryAssign(j, k);
                }
            }

        }
    }

    private static void showNotice(int i, int j)
    {
        if(i < 0 || j < 0)
        {
            return;
        }
        if(i == 0)
        {
            if(j == 0)
            {
                TradePanel.showMessageDefault(Game.getSecondaryString(929), 0);
                return;
            }
            TradePanel.showMessageDefault((new StringBuffer()).append(Game.getSecondaryString(930)).append(j).toString(), 5);
            return;
        }
        if(j == 0)
        {
            TradePanel.showMessageDefault(Game.getSecondaryString(931), 0);
            return;
        }
        TradePanel.showMessageDefault((new StringBuffer()).append(Game.getSecondaryString(932)).append(j).toString(), 6);
    }

    private static void handleWarning(int i)
    {
        if(1 == i && Game.player.level > 5)
        {
            Game.addActiveId(5);
            Notice.show(95, 56, 180, 1, 5000, Game.getPrimaryString(381));
            Game.timestamps[0] = Game.detectEmulator();
        } else
        {
            Game.removeActiveId(5);
        }
    }

    private static void checkProximity(int i, int j)
    {
        if(-1 == j)
        {
            return;
        }
        if(Game.player.level < 5)
        {
            return;
        }
        if(Game.currentPlayer == null || Game.imageA == null)
        {
            return;
        }
        Goods item;
        if((item = Game.imageA.getSlot(j)) == null || item.itemId != i)
        {
            TextUtil.print((new StringBuffer()).append(Game.getSecondaryString(933)).append(i).append(" pos ").append(j).toString());
        }
        if(Goods.canEquip(item, Game.currentPlayer))
        {
            Game.addActiveId(4);
            Notice.show(95, 56, 180, 1, 5000, Game.getPrimaryString(380));
            Game.timestamps[1] = Game.detectEmulator();
        }
    }

    private void updateItemQuantity()
    {
        short panelIndex = readShort2();
        short slot = readShort2();
        short quantity = readShort2();
        if(panelIndex >= TradePanel.openPanels.size() || panelIndex < 0)
        {
            return;
        }
        TradePanel panel;
        if((panel = (TradePanel)TradePanel.openPanels.elementAt(panelIndex)) == null)
        {
            return;
        }
        Goods goods;
        if((goods = panel.getSlot(slot)) == null)
        {
            return;
        }
        if(quantity > 0)
        {
            goods.quantity = quantity;
            return;
        } else
        {
            return;
        }
    }

    private void handleStatusMessage()
    {
        Game.hidePopup();
        int i = readInt();
        int j = readInt();
        switch(i)
        {
        case 100004:
            Game.pushMessage(TextUtil.fillPlaceholder(Game.getSecondaryString(934), j), true);
            break;
        }
    }

    private void handleEventReply()
    {
        int i = readInt();
        byte result;
        if((result = readByte()) == 0)
        {
            Game.pushMessage(Game.getSecondaryString(935), true);
            return;
        }
        int j = readInt();
        int k = readInt();
        if(j < 10000)
        {
            Game.player.flags = j;
            int l = Game.player.id;
            int i1 = k;
            int j1 = i;
            int k1 = l;
            writeHeader(16, (short)1119);
            writeInt(k1);
            writeInt(j1);
            writeInt(i1);
            flushPacket();
            Game.clearState2();
        } else
        {
            Game.pushMessage(Game.getSecondaryString(936), true);
        }
        Game.hidePopup();
    }

    private void handleResultCode()
    {
        int i;
        switch(i = readInt())
        {
        case 0:
            Game.pushMessage(Game.getSecondaryString(937), true);
            break;

        case 1:
            Game.showMessage(Game.getSecondaryString(938));
            break;

        case 2:
            Game.showMessage(Game.getSecondaryString(939));
            break;
        }
        Game.hidePopup();
    }

    private void handleNamedResult()
    {
        flags = readByte();
        stringLength = readInt();
        String s = readStringRange(0, stringLength);
        if(1 == flags)
        {
            Game.pushMessage((new StringBuffer()).append(Game.getSecondaryString(941)).append(s).toString(), true);
        } else
        if(2 == flags)
        {
            Game.pushMessage(Game.getSecondaryString(898), true);
        }
        Game.hidePopup();
    }

    private void handleNamedResultAlt()
    {
        flags = readByte();
        stringLength = readInt();
        String s = readStringRange(0, stringLength);
        if(1 == flags)
        {
            Game.pushMessage((new StringBuffer()).append(Game.getSecondaryString(941)).append(s).toString(), true);
        } else if(2 == flags)
        {
            Game.pushMessage(Game.getSecondaryString(942), true);
        }
        Game.hidePopup();
    }

    private void handleValueResult()
    {
        flags = readByte();
        int i = readInt();
        int j = readInt();
        if(1 == flags)
        {
            Game.pushMessage(TextUtil.fillTwoInts(Game.getSecondaryString(943), i, j), true);
        }
        Game.hidePopup();
    }

    private void handleSimpleResult()
    {
        flags = readByte();
        if(2 == (int)flags)
        {
            Game.showMessage(Game.getSecondaryString(944));
        } else
        if(1 == (int)flags)
        {
            Game.showMessage(Game.getSecondaryString(945));
        }
        Game.hidePopup();
    }

    private void handleResultSwitch()
    {
        int i;
        switch(i = readInt())
        {
        case 0:
            Game.showMessage(Game.getSecondaryString(944));
            break;

        default:
            break;

        case 1:
            Game.pushMessage(Game.getSecondaryString(947), true);
            break;

        case 2:
            Game.pushMessage(Game.getSecondaryString(948), true);
            break;

        case 3:
            Game.pushMessage(Game.getSecondaryString(949), true);
            break;

        case 4:
            Game.showMessage(Game.getSecondaryString(950));
            break;

        case 5:
            Game.showMessage(Game.getSecondaryString(950));
            break;

        case 6:
            Game.showMessage(Game.getSecondaryString(951));
            break;

        case 7:
            Game.pushMessage(Game.getSecondaryString(952), true);
            break;
        }
        Game.hidePopup();
    }

    private void handleLabelResult()
    {
        flags = readByte();
        stringLength = readInt();
        Game.player.name = readStringRange(0, stringLength);
        if(1 == flags)
        {
            Game.showMessageDefault(Game.getSecondaryString(956), 5);
        } else if(0 == flags)
        {
            Game.showError(Game.getSecondaryString(957));
        } else if(0 == flags)
        {
            Game.showError(Game.getSecondaryString(958));
        }
        Game.hidePopup();
    }

    private void handleStatsTable()
    {
        int i = readInt();
        int j = readInt();
        int k = readInt();
        int l = readInt();
        int i1 = readInt();
        int j1 = i + j + k + l;
        Labels.table[0][1] = (new StringBuffer()).append(i).append("").toString();
        Labels.table[1][1] = (new StringBuffer()).append(j).append("").toString();
        Labels.table[2][1] = (new StringBuffer()).append(k).append("").toString();
        Labels.table[3][1] = (new StringBuffer()).append(l).append("").toString();
        Labels.table[4][1] = (new StringBuffer()).append(j1).append("").toString();
        Labels.table[5][1] = (new StringBuffer()).append(i1).append("").toString();
        Game.updateScreen();
        Game.pushState(28);
        Game.menuState = 6;
        Game.buttonC.reset();
        Game.buttonC.setMode(16);
    }

    private void readRegionData()
    {
        Game.lastError = readUtf();
        Game.lastMessage = readUtf();
        byte count = readByte();
        Game.gridCells = new int[Game.itemCount = count];
        Game.itemIds = new short[Game.itemCount];
        Game.spriteIds = new short[Game.itemCount];
        Game.descriptions = new String[Game.itemCount];
        for(int i = 0; i < Game.itemCount; i++)
        {
            Game.gridCells[i] = readInt();
            short spriteIds[] = Game.spriteIds;
            spriteIds[i] = readShort2();
            short itemIds[] = Game.itemIds;
            itemIds[i] = readShort2();
            Game.descriptions[i] = readUtf();
        }

        Game.restartLevel();
    }

    private void updateMonsterEntry()
    {
        int i = readInt();
        int j = readCompactInt();
        int k = readCompactInt();
        int l = readCompactInt();
        if(i == Game.player.id)
        {
            return;
        }
        for(int i1 = 0; i1 < Game.actionQueue.size(); i1++)
        {
            HeroUnit heroUnit;
            if((heroUnit = (HeroUnit)Game.actionQueue.elementAt(i1)).id == i)
            {
                heroUnit.count = (byte)j;
                heroUnit.stats[4] = 100;
                heroUnit.stats[5] = 100;
                heroUnit.secondCount = (byte)k;
                heroUnit.level = (byte)l;
            }
        }
    }

    private void applyStatUpdate(boolean self)
    {
        int id;
        if(self)
        {
            id = Game.player.id;
        } else
        {
            id = readInt();
        }
        // mask bits: 1 HP, 2 HP max, 4 MP, 8 MP max, 0x40 an extra raw value follows
        byte mask = readByte();
        Unit unit;
        if((unit = Unit.findUnit(id)) != null)
        {
            if(self)
            {
                HeroUnit heroUnit = Game.player;
                if((mask & 1) != 0)
                {
                    int hp = readInt();
                    if((mask & 0x40) != 0)
                    {
                        heroUnit.setHpRaw(readInt());
                    }
                    if(HeroUnit.maxItemCap > 0 && hp <= 0)
                    {
                        Game.flagU = false;
                        heroUnit.phaseStop(5);
                    }
                    Game.player.setHp(hp);
                    new StringBuffer().append("HP updating HP=").append(HeroUnit.maxItemCap).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 2) != 0)
                {
                    int hpMax = readInt();
                    heroUnit.stats[4] = hpMax;
                    new StringBuffer().append("HPMax updating HPMax=").append(heroUnit.stats[4]).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 4) != 0)
                {
                    int mp = readCompactShort();
                    if((mask & 0x40) != 0)
                    {
                        heroUnit.setMpRaw(readShort2());
                    }
                    Game.player.setMp(mp);
                    new StringBuffer().append("MP update MP =").append(HeroUnit.currentMp).append(" Name=").append(heroUnit.name).toString();
                }
                if((mask & 8) != 0)
                {
                    int mpMax = readCompactShort();
                    heroUnit.stats[5] = mpMax;
                    new StringBuffer().append("MPMax update MPMax=").append(heroUnit.stats[5]).append(" Name=").append(heroUnit.name).toString();
                    return;
                }
            } else
            {
                if((mask & 1) != 0 || (mask & 2) != 0)
                {
                    int hp = readCompactInt();
                    unit.count = (byte)hp;
                    if(hp <= 0)
                    {
                        unit.finishAction();
                    }
                    new StringBuffer().append("HP% update HP=").append(unit.count).append(" Name=").append(unit.name).toString();
                    return;
                }
                if((mask & 4) != 0 || (mask & 8) != 0)
                {
                    unit.secondCount = (byte)readCompactInt();
                    new StringBuffer().append("MP% update MP=").append(unit.secondCount).append(" Name=").append(unit.name).toString();
                }
            }
        }
    }

    private void skipFields()
    {
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
        readInt();
    }

    private void readPlayerData()
    {
        Game.hidePopup();
        int i;
        HeroUnit heroUnit;
        if((heroUnit = Unit.findHero(i = readInt())) == null)
            heroUnit = new HeroUnit();
        String s = readUtf();
        heroUnit.name = s;
        for(int j = 0; j <= 6; j++)
            switch(j)
            {
            case 0:
                heroUnit.kind = readByte();
                break;

            case 1:
                heroUnit.team = readByte();
                break;

            case 2:
                heroUnit.dir = readByte();
                break;

            case 3:
                heroUnit.level = readByte();
                break;

            case 4:
                readInt();
                break;

            case 5:
                TradePanel.profileScore = readInt();
                break;

            case 6:
                TradePanel.profileRank = readInt();
                break;

            default:
                break;
            }

        int k = readInt();
        for(int l = 0; l < 15; l++)
            heroUnit.stats[l] = readInt();

        int i1 = readCompactInt();
        int j1 = -1;
        if(i1 > 0 && i1 <= 3)
            j1 = readInt();
        if(Game.backButton == null)
            Game.backButton = new TradePanel(1, 35, 2);
        else
            Game.backButton.clearAll();
        byte packCount = readByte();
        for(int k1 = 0; k1 < packCount; k1++)
        {
            DataReader reader;
            Goods goods = Goods.read(reader = new DataReader(buffer, readPos));
            readPos += reader.getLength();
            Game.backButton.addGoods(goods, goods.owner);
        }

        if(heroUnit.bubble == null)
            heroUnit.setup(heroUnit.name, heroUnit.id, heroUnit.kind, heroUnit.team);
        updateHero(heroUnit, false);
        heroUnit.gold = k;
        heroUnit.nameText = readUtfShortLength();
        heroUnit.subtitle = readUtfShortLength();
        readUtfShortLength();
        readItemData(false);
        heroUnit.power = readInt();
        TradePanel.profileNote = readUtfShortLength();
        if(j1 >= 0)
            heroUnit.setSpecial(i1, 0, j1);
        TradePanel.openStatPanel(heroUnit);
        Game.mapName = s;
        Game.dialogButton = null;
        (Game.activePanel = Game.backButton).setLayout(0, 0, 0, 0);
        Game.openScreen(1, false);
        byte equippedCount = readByte();
        Game.frameCounter3 = i;
        Game.currentScene = heroUnit;
        for(int l1 = 0; l1 < 9; l1++)
            heroUnit.items[l1] = null;

        for(int i2 = 0; i2 < equippedCount; i2++)
        {
            DataReader reader;
            Goods goods = Goods.read(reader = new DataReader(buffer, readPos));
            readPos += reader.getLength();
            heroUnit.items[goods.owner] = goods;
        }

    }

    private void readItemData(boolean self)
    {
        TradePanel panel;
        if((panel = self ? Game.currentPlayer : Game.backButton) == null)
        {
            return;
        }
        for(int i = 0; i < 2; i++)
        {
            boolean present = readByte() == 1;
            if(!self || present)
            {
                Goods goods = new Goods();
                // the two special entries live in slots 24 and 25
                byte slot = (byte)(readByte() + 24);
                goods.owner = slot;
                byte value;
                if(0 == (value = readByte()))
                {
                    panel.removeSlot((int)slot);
                } else
                {
                    if(24 == slot)
                    {
                        goods.sprite = (short)(value + 66 - 1);
                        goods.stars = readByte();
                        switch(goods.sprite)
                        {
                        case 66:
                            goods.name = (new StringBuffer()).append(Game.getSecondaryString(961)).append(goods.stars).toString();
                            break;

                        case 67:
                            goods.name = (new StringBuffer()).append(Game.getSecondaryString(962)).append(goods.stars).toString();
                            break;

                        case 68:
                            goods.name = (new StringBuffer()).append(Game.getSecondaryString(963)).append(goods.stars).toString();
                            break;

                        case 69:
                            goods.name = (new StringBuffer()).append(Game.getSecondaryString(964)).append(goods.stars).toString();
                            break;

                        case 70:
                            goods.name = (new StringBuffer()).append(Game.getSecondaryString(965)).append(goods.stars).toString();
                            break;
                        }
                    } else if(25 == slot)
                    {
                        goods.sprite = 65;
                        goods.stars = value;
                        goods.name = (new StringBuffer()).append(Game.getSecondaryString(966)).append(value).toString();
                    }
                    goods.health = 3;
                    goods.quantity = 1;
                    byte count = readByte();
                    goods.levels = new int[1][count];
                    for(int j = 0; j < count; j++)
                    {
                        int row[] = goods.levels[0];
                        row[j] = readShort2();
                    }

                    panel.addGoods(goods, slot);
                }
            }
        }

    }

    private void readInventory()
    {
        Game.hidePopup();
        TradePanel.clearSelection();
        byte result;
        switch(result = readByte())
        {
        case 0:
            Game.pushMessage(Game.getSecondaryString(967), true);
            break;

        case 1:
            Game.pushMessage(Game.getSecondaryString(969), true);
            break;

        case 2:
            Game.pushMessage(Game.getSecondaryString(968), true);
            break;

        case 3:
            Game.pushMessage(Game.getSecondaryString(970), true);
            break;

        case 4:
            Game.pushMessage(Game.getSecondaryString(971), true);
            break;
        }
        TradePanel.resetTrade(false);
        Game.requestRedraw();
        TradePanel.current = null;
        Game.updateScreen();
    }

    private void readTableData()
    {
        Game.hidePopup();
        TradePanel.clearSelection();
        TradePanel.mode = 2;
        TradePanel.listId = readInt();
        byte count = readByte();
        for(int i = 0; i < count; i++)
        {
            DataReader reader;
            Goods goods = Goods.read(reader = new DataReader(buffer, readPos));
            readPos += reader.getLength();
            goods.owner = (byte)i;
            if(Game.downButton != null)
            {
                Game.downButton.addGoods(goods, goods.owner);
            }
        }

    }

    private void readItemLoad()
    {
        for(int i = 0; i < ItemTable.slots.length; i++)
        {
            for(int j = 0; j < ItemTable.slots[i].length; j++)
            {
                ItemTable.slots[i][j] = readInt();
            }

        }

        Game.initFlagMasks();
    }

    private void handleServerConfig()
    {
        byte type;
        if(2 == (type = readByte()))
        {
            TradePanel.ownerId = readInt();
        }
        TradePanel panel = TradePanel.getGrid(type, true, readByte());
        byte count = readByte();
        if(5 == type)
        {
            for(int i = 0; i < count; i++)
            {
                DataReader reader = new DataReader(buffer, readPos);
                System.out.println(reader);
                Goods goods = Goods.read(reader);
                readPos += reader.getLength();
                Game.player.items[goods.owner] = goods;
            }

            return;
        }
        for(int j = 0; j < count; j++)
        {
            DataReader reader;
            Goods goods1 = Goods.read(reader = new DataReader(buffer, readPos));
            readPos += reader.getLength();
            if(panel != null)
            {
                panel.addGoods(goods1, goods1.owner);
            }
        }

        if(1 == type)
        {
            Game.currentPlayer.refresh();
        }
        if(0 == type)
        {
            int k = Game.imageA.countMatching(0x200);
            int l = Game.imageA.countMatching(0x400);
            if((k <= 3 || l <= 3) && Game.player.level > 5)
            {
                Game.addActiveId(2);
                Notice.show(95, 56, 180, 1, 5000, Game.getPrimaryString(378));
            }
            if(Game.imageA.countEmpty() <= 3)
            {
                Game.addActiveId(21);
                Notice.show(95, 56, 180, 1, 5000, Game.getPrimaryString(382));
                Game.timestamps[2] = Game.detectEmulator();
            }
        }
        Game.applyBonus(type);
        if(panel == Game.footerPanel)
        {
            Game.openScreen(6, true);
            if(Game.isPopupShown())
            {
                Game.hidePopup();
                return;
            }
        }
    }

}
