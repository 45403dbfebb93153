import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The item grids (state 47), one game for all: the bag (game menu 2, 24: mode 0) with the new
 *  character's potions and sword; equipping the sword (fire: 1079 -> the goods menu, equip: 958 -> 950 / 955) and
 *  seeing it in the equipment grid (2, 23: mode 1); using a potion (958 -> 954); the Elder's shop (NPC row 3000: 952
 *  -> 932 / 951, mode 2): buying a potion (880 -> 955 / 930, the shop's money goes down), a sword that costs more than
 *  is left (refused: 930 code 0), selling a potion from the bag (883); the storage keeper in the south-west corner
 *  (walking up to it: 607 -> its menu, row 3004: 967 -> 988, mode 6): storing a potion and taking it back (968).
 *  Then: taking the sword off from the bag's equipment panel (59: 957 -> 981), splitting a stack (57: 1075) and
 *  dropping goods (212: 970), locking and unlocking (269 / 270: 961 -> 1001), the potion's buff in the buff list
 *  (1241, state 76), gold into the storage and back (183 / 184: 1077 -> 977), two potions bought in one go, crafting at
 *  the smith (3011: 1271 -> 2251, mode 3; 1073) and a potion put up for auction and withdrawn (2901 / 2902). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {
    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("trader16", "secret16", "Trader");
        GameDriver.closeMessages();
    }


    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        GameDriver.waitFor(what, 5000, done);
    }

    /** the goods of a grid (a static ItemGrid field of GameScreen2), "name x count" by slot */
    static Hashtable<Object, String> grid(String field) throws Exception {
        Hashtable<Object, String> goods = new Hashtable<Object, String>();
        Object grid = GameDriver.get("GameScreen2." + field);
        if (grid != null) {
            Hashtable<?, ?> items = (Hashtable<?, ?>) GameDriver.get(grid, "items");
            for (Object slot : items.keySet()) {
                Object unit = items.get(slot);
                goods.put(slot, GameDriver.get(unit, "name") + " x" + GameDriver.get(unit, "count"));
            }
        }
        return goods;
    }

    static String selected() throws Exception {
        Object goods = GameDriver.get("ItemGrid.selectedGoods");
        return goods == null ? null : (String) GameDriver.get(goods, "name");
    }

    static int points() throws Exception {
        return (Integer) GameDriver.get("HeroUnit.points");
    }

    /** fire on the selected goods (1079 -> the goods menu), then the menu's first action */
    static void firstAction() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(1), 5000);
        GameDriver.press(GameDriver.FIRE);
    }

    /** the first action, which asks for an amount (the amount dialog, countU 3): takes the amount offered */
    static void amountAction() throws Exception {
        firstAction();
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(3), 5000);
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void a_opensTheBag() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(2, 24);
        GameDriver.waitForState(47);
        assertEquals(0, GameDriver.get("GameScreen2.comboCount"));
        assertEquals("Red potion x5", grid("imageA").get(0));
        assertEquals("Iron sword x1", grid("imageA").get(1));
        assertEquals(100, GameDriver.get("HeroUnit.gold"));
    }

    @Test
    public void b_equipsTheSwordAndSeesItInTheEquipmentGrid() throws Exception {
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("Iron sword", selected());
        firstAction();                          // equip: 958
        waitFor("the sword out of the bag", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return grid("imageA").size() == 1;
            }
        });
        assertTrue(StandInServer.requests().contains(958));
        GameDriver.backToMap();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(2, 23);
        GameDriver.waitForState(47);
        assertEquals(1, GameDriver.get("GameScreen2.comboCount"));
        assertSame(GameDriver.get("GameScreen2.currentPlayer"), GameDriver.get("GameScreen2.activePanel2"));
        assertEquals("Iron sword x1", grid("currentPlayer").get(0));
        GameDriver.backToMap();
    }

    @Test
    public void c_usesAPotion() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(2, 24);
        GameDriver.waitForState(47);
        assertEquals("Red potion", selected());
        firstAction();                          // use: 958 -> 954
        waitFor("a potion less", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Red potion x4".equals(grid("imageA").get(0));
            }
        });
        GameDriver.backToMap();
    }

    @Test
    public void d_buysAPotionFromTheElder() throws Exception {
        openTheShop();
        assertEquals(2, GameDriver.get("GameScreen2.comboCount"));
        assertEquals(100, points());
        GameDriver.press(GameDriver.DOWN);      // into the shop's goods
        assertEquals("Red potion", selected());
        amountAction();                         // buy: 880 -> 954, 930
        waitFor("the money to go down", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return points() == 90;
            }
        });
        assertEquals("Red potion x5", grid("imageA").get(0));
        assertEquals(90, GameDriver.get("HeroUnit.gold"));
    }

    @Test
    public void e_cannotBuyWithoutEnoughGold() throws Exception {
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("Iron sword", selected());  // 100 gold, 90 left
        firstAction();
        GameDriver.waitFor("ItemGrid.message", "Buy 100 of Iron sword?", 5000);
        GameDriver.press(GameDriver.FIRE);      // 880 -> 930 code 0
        GameDriver.waitFor("the refusal", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.get("GameScreen2.authToken") != null;
            }
        });
        assertEquals("the second buy was asked", 2, Collections.frequency(StandInServer.requests(), 880));
        assertEquals(90, points());
        assertEquals(1, grid("imageA").size());
        GameDriver.closeMessages();
    }

    @Test
    public void f_sellsAPotion() throws Exception {
        GameDriver.press(GameDriver.DOWN);      // from the last goods of the shop down into the bag
        assertSame(GameDriver.get("GameScreen2.imageA"), GameDriver.get("GameScreen2.activePanel2"));
        assertEquals("Red potion", selected());
        amountAction();                         // sell: 883 -> 954, 930
        waitFor("the shop to pay", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return points() == 95;
            }
        });
        assertEquals("Red potion x4", grid("imageA").get(0));
        assertTrue(StandInServer.requests().contains(883));
        GameDriver.backToMap();
    }

    @Test
    public void g_storesAPotionAndTakesItBack() throws Exception {
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 30 && (Integer) GameDriver.get(hero, "x") > 72; i++) {
            GameDriver.hold(GameDriver.LEFT, 2);
        }
        GameDriver.walkToMenu(GameDriver.DOWN); // near the keeper: 607 with its id -> its menu
        assertEquals(3004, ((int[]) GameDriver.get("GameScreen2.columnValues"))[0]);
        GameDriver.select("GameScreen2.selectedItem", 0, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);      // 967 -> 988 (the storage grid) -> mode 6
        GameDriver.waitFor("GameScreen2.comboCount", Integer.valueOf(6), 5000);
        assertTrue(grid("footerPanel").isEmpty());
        assertEquals("Red potion", selected());
        amountAction();                         // store: 968 -> 954 / 955
        waitFor("the potion in the storage", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Red potion x1".equals(grid("footerPanel").get(0));
            }
        });
        assertEquals("Red potion x3", grid("imageA").get(0));

        GameDriver.press(GameDriver.UP, GameDriver.UP);   // out of the bag, into the storage
        assertSame(GameDriver.get("GameScreen2.footerPanel"), GameDriver.get("GameScreen2.activePanel2"));
        firstAction();                          // take back: 968 -> 950 / 955
        waitFor("the storage empty again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return grid("footerPanel").isEmpty();
            }
        });
        assertTrue(grid("imageA").containsValue("Red potion x1"));
        GameDriver.backToMap();
    }

    /** fire on the selected goods (1079 -> the goods menu), then the menu's row with that action code */
    static void action(int code) throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(1), 5000);
        GameDriver.chooseRow("ItemGrid.actionOptions", code, "ItemGrid.actionIndex");
    }

    static void openTheBag() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(2, 24);
        GameDriver.waitForState(47);
    }

    /** moves the bag's cursor to a slot */
    static void toSlot(int slot) throws Exception {
        Object bag = GameDriver.get("GameScreen2.imageA");
        for (int i = 0; i < 10 && (Integer) GameDriver.get(bag, "cursor") != slot; i++) {
            GameDriver.press((Integer) GameDriver.get(bag, "cursor") < slot ? GameDriver.RIGHT : GameDriver.LEFT);
        }
        assertEquals(slot, GameDriver.get(bag, "cursor"));
    }

    @Test
    public void h_takesOffTheSword() throws Exception {
        openTheBag();
        toSlot(0);
        GameDriver.press(GameDriver.UP);        // out of the bag into its equipment panel
        assertSame(GameDriver.get("GameScreen2.currentPlayer"), GameDriver.get("GameScreen2.activePanel2"));
        assertEquals("Iron sword", selected());
        action(59);                             // take off: 957 -> 981, 950
        waitFor("the sword back in the bag", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Iron sword x1".equals(grid("imageA").get(2));
            }
        });
        assertTrue(grid("currentPlayer").isEmpty());
        assertEquals(null, ((Object[]) GameDriver.get(GameDriver.get("GameScreen2.player"), "items"))[0]);
        assertEquals(false, GameDriver.get("GameScreen2.hasDialog"));
        GameDriver.backToMap();
    }

    @Test
    public void i_splitsAndDropsPotions() throws Exception {
        openTheBag();
        toSlot(0);
        assertEquals("Red potion x3", grid("imageA").get(0));
        action(57);                             // split: the amount dialog (1 of 3) -> 1075 -> 954, 955
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(3), 5000);
        GameDriver.press(GameDriver.FIRE);
        waitFor("one potion in a slot of its own", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Red potion x1".equals(grid("imageA").get(3));
            }
        });
        assertEquals("Red potion x2", grid("imageA").get(0));
        assertEquals(false, GameDriver.get("GameScreen2.hasDialog"));
        toSlot(3);
        action(212);                            // drop: 970 -> 950
        waitFor("the potion dropped", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !grid("imageA").containsKey(3);
            }
        });
        assertTrue(StandInServer.requests().contains(970));
    }

    @Test
    public void j_locksAndUnlocksTheSword() throws Exception {
        toSlot(2);
        assertEquals("Iron sword", selected());
        action(269);                            // lock: 961 -> 1001, the sword's note (the end of its tip)
        waitFor("the sword locked", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return " (locked)".equals(swordNote());
            }
        });
        action(270);                            // unlock: 961 -> 1001
        waitFor("the sword unlocked", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "".equals(swordNote());
            }
        });
        assertEquals(2, Collections.frequency(StandInServer.requests(), 961));
        GameDriver.backToMap();
    }

    static String swordNote() throws Exception {
        Hashtable<?, ?> items = (Hashtable<?, ?>) GameDriver.get(GameDriver.get("GameScreen2.imageA"), "items");
        return (String) GameDriver.get(items.get(2), "note");
    }

    @Test
    public void k_seesThePotionsBuffInTheBuffList() throws Exception {
        openTheBag();
        toSlot(0);
        firstAction();                          // use: 958 -> 954, 1241 (the buff)
        waitFor("a potion less", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Red potion x1".equals(grid("imageA").get(0));
            }
        });
        GameDriver.backToMap();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(2, 31);                 // the buff list (state 76)
        GameDriver.waitForState(76);
        assertEquals(1, GameDriver.get("TimedItem.visibleCount"));
        Object buff = ((java.util.Vector<?>) GameDriver.get(GameDriver.get("GameScreen2.player"), "effects")).get(0);
        assertEquals("Vigour (HP +50)", GameDriver.get(buff, "label"));
        assertEquals((byte) 1, GameDriver.get(buff, "state"));
        GameDriver.backToMap();
    }

    @Test
    public void l_storesGoldAndTakesItBack() throws Exception {
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 30 && (Integer) GameDriver.get(hero, "y") > 590; i++) {
            GameDriver.hold(GameDriver.UP, 2);  // out of the keeper's reach
        }
        GameDriver.walkToMenu(GameDriver.DOWN);
        GameDriver.select("GameScreen2.selectedItem", 0, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);      // 967 -> 988, 977 (the storage's gold) -> mode 6
        GameDriver.waitFor("GameScreen2.comboCount", Integer.valueOf(6), 5000);
        assertEquals(0, GameDriver.get("ItemGrid.priceLabel"));
        toSlot(0);
        GameDriver.press(GameDriver.UP);        // out of the bag onto the gold field
        assertEquals(null, GameDriver.get("GameScreen2.activePanel2"));
        action(183);                            // store gold: InputForm 11 -> 1077 -> 624, 977
        GameDriver.fillForm("30");
        GameDriver.waitFor("ItemGrid.priceLabel", Integer.valueOf(30), 5000);
        assertEquals(65, GameDriver.get("HeroUnit.gold"));
        action(184);                            // take gold: InputForm 12 -> 1077
        GameDriver.fillForm("20");
        GameDriver.waitFor("ItemGrid.priceLabel", Integer.valueOf(10), 5000);
        assertEquals(85, GameDriver.get("HeroUnit.gold"));
        GameDriver.backToMap();
    }

    @Test
    public void m_buysTwoPotionsInOneGo() throws Exception {
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 60 && (Integer) GameDriver.get(hero, "y") > 372; i++) {
            GameDriver.hold(GameDriver.UP, 2);  // from the keeper up to the cross's path, then to the Elder
        }
        for (int i = 0; i < 60 && (Integer) GameDriver.get(hero, "x") < 372; i++) {
            GameDriver.hold(GameDriver.RIGHT, 2);
        }
        openTheShop();                          // the potions on offer by the stack
        GameDriver.press(GameDriver.DOWN);
        assertEquals("Red potion", selected());
        firstAction();                          // buy: the amount dialog, up to the stack on offer
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(3), 5000);
        GameDriver.display().keyPressed(GameDriver.RIGHT);    // held until the amount shows 2
        GameDriver.waitFor("ItemGrid.amount", Integer.valueOf(2), 5000);
        GameDriver.display().keyReleased(GameDriver.RIGHT);
        GameDriver.frames(2);
        assertEquals(2, GameDriver.get("ItemGrid.amount"));
        GameDriver.press(GameDriver.FIRE);      // 880 with 2 -> 954, 930
        waitFor("two potions more", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Red potion x3".equals(grid("imageA").get(0));
            }
        });
        assertEquals(65, GameDriver.get("HeroUnit.gold"));
        GameDriver.backToMap();
    }

    /** a single item in the shop (sell, 246) asks its price in the shop's money: yes sells the sword (883), no keeps
     *  the single potion */
    @Test
    public void mb_sellsASingleSwordAndKeepsASinglePotion() throws Exception {
        openTheShop();
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);   // through the shop's goods into the bag
        toSlot(2);
        assertEquals("Iron sword", selected());
        action(246);
        GameDriver.waitFor("ItemGrid.message", "Sell for 50 Points: Iron sword?", 5000);
        GameDriver.press(GameDriver.FIRE);      // yes: 883 -> 954, 624, 930
        waitFor("the sword sold", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !grid("imageA").containsKey(2) && points() == 115;
            }
        });
        assertEquals(115, GameDriver.get("HeroUnit.gold"));
        toSlot(1);
        action(246);
        GameDriver.waitFor("ItemGrid.message", "Sell for 5 Points: Red potion?", 5000);
        GameDriver.select("ItemGrid.actionIndex", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);      // no
        assertEquals(null, GameDriver.get("ItemGrid.message"));
        assertEquals("Red potion x1", grid("imageA").get(1));
        assertEquals("the sword alone was sold", 2, Collections.frequency(StandInServer.requests(), 883));
        GameDriver.backToMap();
    }

    /** from below the Elder: talks to it and chooses its shop row (3000: 952 -> 932, 951, mode 2) */
    static void openTheShop() throws Exception {
        GameDriver.hold(GameDriver.UP, 3);                 // next to the Elder
        for (int i = 0; i < 4 && GameDriver.state() != 1; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(5);
        }
        GameDriver.waitForState(1);
        GameDriver.chooseRow("GameScreen2.columnValues", 3000, "GameScreen2.selectedItem");
        GameDriver.waitForState(47);
        GameDriver.waitFor("the shop's goods", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.get("GameScreen2.activePanel") != null;
            }
        });
    }

    static boolean isSmith(Object target) throws Exception {
        return target != null && Integer.valueOf(StandInServer.SMITH_ID).equals(GameDriver.get(target, "id"));
    }

    /** the smith north of the path's west end: fire on him (607 -> his menu, layout 13), the crafting row 3011 (1271
     *  -> 2251: the compose grid, mode 3), a Red potion into each slot, key 0 (1073): the server makes a Green tonic
     *  of two of the bag's potions and the grid shows it */
    @Test
    public void n_craftsAGreenTonicAtTheSmith() throws Exception {
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 40 && (Integer) GameDriver.get(hero, "x") > 36; i++) {
            GameDriver.hold(GameDriver.LEFT, 2);               // the column west of his
        }
        for (int i = 0; i < 40 && (Integer) GameDriver.get(hero, "y") > 256; i++) {
            GameDriver.hold(GameDriver.UP, 2);
        }
        for (int i = 0; i < 4 && !isSmith(GameDriver.get("HeroUnit.chosenTarget")); i++) {
            GameDriver.press('0');                             // the next target (the Elder was the last)
        }
        for (int i = 0; i < 4 && GameDriver.state() != 1; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(5);
        }
        GameDriver.waitForState(1);
        assertEquals(3011, ((int[]) GameDriver.get("GameScreen2.columnValues"))[0]);
        GameDriver.select("GameScreen2.selectedItem", 0, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);      // 1271 -> 2251 (mode 3)
        GameDriver.waitFor("GameScreen2.comboCount", Integer.valueOf(3), 5000);
        assertEquals("Red potion", selected());
        firstAction();                          // into the grid (action 181)
        firstAction();
        assertEquals("Red potion x1", grid("imageH").get(1));
        GameDriver.press('0');                  // 1073 -> 950 / 954, 955, 1073
        waitFor("the tonic in the grid", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Green tonic x1".equals(grid("imageH").get(0));
            }
        });
        assertTrue(grid("imageA").containsValue("Green tonic x1"));
        assertEquals(2, Collections.frequency(grid("imageA").values(), "Red potion x1"));
        GameDriver.backToMap();
    }

    /** the guild registrar (row 3012 -> menu 12, command 76: mode 9): goods action 2, InputForm 53 -> 2901 puts a
     *  potion up for auction; firing on it again the server offers 273 (withdraw: 2902) */
    @Test
    public void o_putsAPotionUpForAuctionAndWithdrawsIt() throws Exception {
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 30 && (Integer) GameDriver.get(hero, "y") < 372; i++) {
            GameDriver.hold(GameDriver.DOWN, 2);
        }
        for (int i = 0; i < 40 && (Integer) GameDriver.get(hero, "x") < 372; i++) {
            GameDriver.hold(GameDriver.RIGHT, 2);
        }
        GameDriver.walkToMenu(GameDriver.DOWN);  // the guild registrar
        GameDriver.press(GameDriver.FIRE);
        GameDriver.menu(76);
        GameDriver.waitFor("GameScreen2.comboCount", Integer.valueOf(9), 5000);
        assertEquals("Red potion", selected());
        firstAction();                          // action 2 -> InputForm 53
        GameDriver.fillForm("1", "20", "0");    // one, bids from 20, no buy-out -> 2901
        GameDriver.waitFor("the sale", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.sales("Trader").equals(java.util.Arrays.asList("Red potion x1 for 20"));
            }
        });
        GameDriver.closeMessages();
        GameDriver.press(GameDriver.FIRE);      // 1079 -> the server's actions for goods on sale
        GameDriver.waitFor("GameScreen2.countU", Integer.valueOf(1), 5000);
        assertEquals(273, ((int[]) GameDriver.get("ItemGrid.actionOptions"))[0]);
        GameDriver.press(GameDriver.FIRE);      // withdraw: 2902
        GameDriver.waitFor("the sale withdrawn", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.sales("Trader").isEmpty();
            }
        });
        GameDriver.backToMap();
    }
}
