/*
 * Models a player character on the map. Each instance holds its own look, stats, name tags, a
 * title animation and orbiting effects, while the static fields hold state for the local hero
 * (GameScreen2.hero): the chosen target, the skill being used, the walk path and one duel.
 * updateHeroTick runs once per frame for the local hero and turns keys, touches, tutorial steps
 * and auto-attack into moves, target picks and skill use. The skill-use state machine (updateMove,
 * driven by behavior) then walks, casts and repeats attacks and reports them through
 * GameScreen2.client. think runs the simpler per-frame animation of a hero, and
 * draw/paintWithEffects render it. init must run before drawing or setParam, because it creates
 * the bubble and effect players those methods use.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instance fields describe any hero on the map. The static fields are shared by all instances, and
 * the methods here use them for the local hero, its target, its path and the one running duel.
 */
public final class HeroUnit extends Actor implements Constants {
   /** the player's current hit points (Actor.getCount/setCount of the player) */
   static int maxItemCap;
   /** experience still needed for the next level, and the experience the level started at */
   static int expToLevel;
   static int levelBaseExp;
   static int attack;
   static int defense;
   static int queueSize;
   static int resultCode;
   static int tickCountA;
   static int tickCountB;
   static int tickCountC;
   static int tickCountD;
   static int tickCountE;
   static int pendingX;
   static int pendingY;
   static int pendingZ;
   static int useFlags;
   static int requestMode;
   static int pendingAction;
   static int points;
   static int gems;
   static int contribution;
   static int teamCount;
   static int teamMax;
   /** id of the team leader (team packets compare member ids with it) */
   static int counter;
   static int defaultChallengerId;
   static int defaultAccepterId;
   static int nameTagOffset;
   static int arenaRank;
   static int arenaScore;
   static int arenaWins;
   static int arenaLosses;
   static int arenaDraws;
   static long lastEventTime;
   static long nextEventTime;
   static boolean inventoryView;
   String nickname;
   String signature;
   String message;
   String label;
   String guildName;
   String guildTitle;
   int power;
   int appearance;
   int teamId;
   int sceneId;
   int score;
   int clanRole;
   int maxLevel;
   int lives;
   int rank;
   int fame;
   int pkValue;
   int colorIndex;
   int optionIndex;
   /** camp compared between players in camp battles (Actor.isHostile) */
   int speed2;
   int spriteId;
   byte headStyle;
   byte bodyStyle;
   byte teamRole;
   byte status;
   byte stance;
   /** slot of this character in the character list (GameMenu.units) */
   byte facing;
   byte tier;
   byte relation;
   byte mode;
   /** the full character sheet was received */
   boolean detailed;
   String title;
   int[] stats;
   byte gender;
   byte race;
   byte heroClass;
   byte team;
   byte level;
   static int exp;
   String nameText;
   String subtitle;
   int hp;
   int mp;
   byte state2;
   int timer;
   int scale = 1;
   int cooldown;
   String badge;
   int badgeX;
   int badgeY;
   int iconId;
   byte dir;
   byte markType;
   byte vipLevel;
   /**
    * Skill that was pressed while the hero was busy and within maxItemRange. updateMove's behavior
    * 3 keeps repeating attacks only while this or GameScreen2.autoFallback is set.
    */
   public static Pet pendingItem = null;
   /**
    * -1 means nothing is selected; hasSelection tests exactly this value.
    */
   public static int selectedId = -1;
   public static int selectedIndex;
   int flags;
   private int savedState;
   Unit[] items;
   boolean showTip;
   /**
    * Frames left for the floating warning label in draw. tryItem and updateHeroTick set it to 5
    * when a skill's power exceeds maxItemRange, and the label is drawn at sy - 70 + shakeTimer *
    * 3, so it rises 3 px per frame as the count falls.
    */
   private static int shakeTimer = 0;
   /**
    * Point the hero is heading for. Both coordinates go back to -1 once the hero is within 48 px
    * of it.
    */
   static int moveX = -1;
   static int moveY = -1;
   public static byte autoMode;
   static int lastScore;
   static int lastScoreAlt;
   static int gold;
   static int coins;
   static int honor;
   /**
    * Key bit masks tested through GameScreen2.isKeyDown/isKeyPressed/isTouchKey; keyDirections is
    * their union, so one test catches any direction.
    */
   static int keyUp = 16384;
   static int keyDown = 32768;
   static int keyLeft = 4096;
   static int keyRight = 8192;
   static int keyDirections = HeroUnit.keyUp | HeroUnit.keyDown | HeroUnit.keyLeft | HeroUnit.keyRight;
   /**
    * True while the hero follows a commanded path. Arrival (pathIndex < 0), a direction key, or a
    * skill needing a new path clears it.
    */
   static boolean inCommand;
   /**
    * Command sent to the server when a commanded path ends; 0 means none.
    */
   static int pendingCmd;
   /**
    * Index into GameScreen2.pathFinder, counted down one tile per step; a negative value means the
    * path is finished or absent. Each step walks to the tile centre tile * 24 + 12.
    */
   static int pathLength;
   static int pathIndex;
   static int pathTargetX;
   static int pathTargetY;
   /**
    * Highest item power the hero may use. tryItem refuses stronger items, or swaps in the default
    * skill when GameScreen2.autoFallback is set.
    */
   static int maxItemRange;
   static int kills = 0;
   static int deathCount = 0;
   static int winCount = 0;
   static int loseCount = 0;
   static long loginTime;
   static long syncTime;
   static int rankPosition;
   static int rankScore;
   static int rankTotal;
   String statusText;
   static int skillFlags;
   /**
    * Target shared by all target, auto-attack and skill code. updateHeroTick drops it once it is
    * depleted, unavailable or active.
    */
   static Actor chosenTarget = null;
   private int spriteForm;
   private int spriteAlt;
   private int spriteIndex;
   private int formIndex;
   /**
    * Animation keys indexed by formIndex (0..2). baseFrames and altFrames go through offsetFrame;
    * stateFrames and pairFrames are used as they are in a special form.
    */
   private static int[] baseFrames = {43, 0, 22};
   private static int[] altFrames = {46, 3, 25};
   private static int[] stateFrames = {49, 18, 40};
   private static int[] pairFrames = {50, 19, 41};
   private static int[] cFrames = {43, 17, 39};
   private int bubbleId;
   private int bubbleX;
   private int bubbleY;
   private int bubbleFlags;
   /**
    * Plays the bubble animation anchored at bubbleX/bubbleY. The sheet depends on heroClass, and
    * the animation is picked by bubbleId.
    */
   AnimationPlayer bubble;
   private AnimationPlayer effectMid;
   private AnimationPlayer effectUp;
   private AnimationPlayer effectDown;
   private AnimationPlayer effectLeft;
   private AnimationPlayer effectRight;
   /**
    * Title animation drawn with the hero and kept at its position by syncAuxPosition; null until
    * setAnimation first runs.
    */
   ItemEntry anim;
   /**
    * Counted down once per drawn frame while the title animation is shown; clearTitle zeroes it.
    */
   static int hitFlash;
   private static long timerEnd = 0L;
   /**
    * Duel state shared by every hero: the two sides as objects (duelA/duelB) and as ids
    * (duelPairA/duelPairB), the arena centre targetX2/targetY2, and duelState 0 none, 1 countdown,
    * 2 fighting, 3 out-of-ring grace, 4 result shown, 5 reset.
    */
   static HeroUnit duelA;
   static HeroUnit duelB;
   static int duelPairA;
   static int duelPairB;
   private static int targetX2;
   private static int targetY2;
   static int duelState;
   private String duelText;
   /**
    * Id of the last item accepted by tryItem. updateMove uses it to finish walks and casts, and
    * paintCastBar uses it for the cast length.
    */
   private static int lastItemId = -1;
   /**
    * Next basic-attack animation key; useItem cycles it through the class's attack range.
    */
   private static int nextSkillId = -1;
   /**
    * Actor the current skill is aimed at, chosen by tryItem and read by updateMove and useItem.
    */
   private static Actor pendingTarget = null;
   /**
    * Skill-use mode read by updateMove: 0 none, 1 walking into range, 2 wind-up before use, 3 used
    * and waiting out the global cooldown, 4 a fixed 3000 ms cast ended by sendCastDone.
    */
   static int behavior = 0;
   private static long castStart;
   /**
    * Set while walking to a skill target, so useItem sends the hero's position with the skill.
    */
   private boolean moveRequested = false;
   /**
    * Time of the last item use. tryItem and updateMove compare it with Pet.globalCooldown.
    */
   private static long itemUseTime;
   private static int castTime;
   /**
    * Menu action deferred until stopAll runs; stopAll executes it once with linkX/linkY and resets
    * it to -1.
    */
   static int linkedId = -1;
   static int linkX;
   static int linkY;
   /**
    * Input flags collected while a skill is in progress (GameScreen2.activeFlags). isSet tests
    * them, and a cancel zeroes them.
    */
   private static int pendingFlags;
   private int lookBase;
   private int lookOverride;
   /**
    * Animation keys 17 and 18 are shifted by mapBodyFrame when bumpState[0] is non-zero.
    */
   private static byte[] bumpTypes = new byte[]{17, 18};
   private byte[] bumpState;
   /**
    * One entry per orbit slot. -1 draws nothing; 0, 1 and 2 pick effectDown, effectMid or
    * effectUp.
    */
   int[] rotors;
   /**
    * Orbit angles in degrees, kept in 0..355 so angle / 5 indexes the 72-row orbitOffsets table;
    * the three slots start 180, 290 and 60 degrees apart.
    */
   private int angleA;
   private int angleB;
   private int angleC;
   // positions on an ellipse around the hero, one per 5 degrees
   private static int[][] orbitOffsets = {{40, 0}, {39, -3}, {38, -6}, {36, -9}, {34, -12}, {32, -14}, {29, -16}, {26, -18},
         {23, -20}, {21, -21}, {18, -22}, {16, -22}, {13, -23}, {11, -24}, {8, -24}, {6, -24}, {4, -24}, {2, -24},
         {0, -25}, {-2, -24}, {-4, -24}, {-6, -24}, {-8, -24}, {-11, -24}, {-13, -23}, {-16, -22}, {-18, -22},
         {-21, -21}, {-23, -20}, {-26, -18}, {-29, -16}, {-32, -14}, {-34, -12}, {-36, -9}, {-38, -6}, {-39, -3},
         {-40, 0}, {-39, 3}, {-38, 6}, {-36, 9}, {-34, 12}, {-32, 14}, {-29, 16}, {-26, 18}, {-23, 20}, {-21, 21},
         {-18, 22}, {-16, 22}, {-13, 23}, {-11, 24}, {-8, 24}, {-6, 24}, {-4, 24}, {-2, 24}, {0, 25}, {2, 24},
         {4, 24}, {6, 24}, {8, 24}, {11, 24}, {13, 23}, {16, 22}, {18, 22}, {21, 21}, {23, 20}, {26, 18}, {29, 16},
         {32, 14}, {34, 12}, {36, 9}, {38, 6}, {39, 3}};
   /**
    * Indexed by tile type 0..19: where inside a tile the free-step code places its probe point
    * after snapping to the tile origin.
    */
   private static byte[][] spawnOffsets = {{12, 18}, {12, 6}, {12, 6}, {12, 18}, {12, 6}, {12, 18}, {12, 18}, {12, 6}, {18, 12},
         {6, 12}, {6, 12}, {18, 12}, {6, 12}, {18, 12}, {18, 12}, {6, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}};
   /**
    * Indexed by tile type 0..19 and then by step side (0 up, 1 down, 2 left, 3 right). The pair
    * replaces the plain 24 px step when the hero starts on such a tile.
    */
   private static byte[][][] pathOffsets = {{{0, -24}, {-24, 24}, {-24, 0}, {24, 0}}, {{0, -24}, {-24, 0}, {-24, 0}, {24, -24}},
         {{0, -24}, {24, 0}, {-24, -24}, {24, 0}}, {{0, -24}, {24, 24}, {-24, 0}, {24, 0}},
         {{-24, -24}, {0, 24}, {-24, 0}, {24, 0}}, {{-24, 0}, {0, -24}, {-24, 0}, {24, 24}},
         {{24, 0}, {0, 24}, {-24, 24}, {24, 0}}, {{24, -24}, {0, 24}, {-24, 0}, {24, 0}},
         {{0, -24}, {0, 24}, {-24, 0}, {24, -24}}, {{0, -24}, {-24, 24}, {-24, 0}, {0, -24}},
         {{0, -24}, {0, 24}, {-24, -24}, {24, 0}}, {{0, -24}, {24, 24}, {0, -24}, {24, 0}},
         {{-24, -24}, {0, 24}, {-24, 0}, {0, 24}}, {{0, -24}, {0, 24}, {-24, 0}, {24, 24}},
         {{24, -24}, {0, 24}, {0, 24}, {24, 0}}, {{0, -24}, {0, 24}, {-24, 24}, {24, 0}},
         {{0, -24}, {-24, 24}, {-24, 0}, {24, -24}}, {{0, -24}, {24, 24}, {-24, -24}, {24, 0}},
         {{24, -24}, {0, 24}, {-24, 24}, {24, 0}}, {{-24, -24}, {0, 24}, {-24, 0}, {24, 24}}};

   /**
    * Every hero starts with 9 item slots, 15 stats, no orbit effects, no title animation and kind
    * 0; init must follow before drawing.
    */
   public HeroUnit() {
      GameScreen2.getText(163);
      this.iconId = -1;
      this.items = new Unit[9];
      this.showTip = false;
      this.spriteForm = 0;
      this.spriteAlt = 0;
      this.spriteIndex = -1;
      this.anim = null;
      this.moveRequested = false;
      this.lookBase = 0;
      this.lookOverride = 0;
      this.rotors = new int[]{-1, -1, -1};
      this.angleA = 180;
      this.angleB = 290;
      this.angleC = 60;
      this.kind = 0;
      this.stats = new int[15];
   }

   /**
    * Ignores indexes outside 0..14 and unchanged values. Stat 6 feeds computeCost, so changing it
    * during a move re-times the rest of the move from the current position to the same target.
    */
   public final void setAttribute(int index, int value) {
      if (index >= 0 && index < 15 && value != this.stats[index]) {
         this.stats[index] = value;
         if (index == 6 && this.isMoving()) {
            short cost = this.computeCost(this.x, this.y, this.targetX, this.targetY);
            this.moveTo(this.targetX, this.targetY, cost);
         }

      }
   }

   public final boolean isMarked() {
      if (this.markType == 2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Each facing direction owns a block of 51 animation keys, so dir 2 gives 102; renderSprite
    * compares animKey with base key + dir * 51.
    */
   public final int getFrameOffset() {
      return this.dir * 51;
   }

   static boolean hasSelection() {
      if (selectedId != -1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Despite the name this sets the mask bits; clearFlags removes them. Bit 2 follows lockedList
    * membership and bit 4 hiddenList membership.
    */
   final void getFlags(int mask) {
      this.flags |= mask;
   }

   private void clearFlags(int mask) {
      this.flags &= ~mask;
   }

   final boolean isLocked() {
      if ((this.flags & 2) != 0) {
         return true;
      } else {
         return false;
      }
   }

   final boolean isHidden() {
      if ((this.flags & 4) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clears bit 2 on each hero in lockedList before emptying it; the list is the only record of
    * which heroes carry the bit. Then it empties message board channel 5 and redraws that tab if
    * it is open.
    */
   static void resetPending() {
      for(int index = 0; index < GameScreen2.lockedList.size(); ++index) {
         HeroUnit actor;
         if ((actor = (HeroUnit)GameScreen2.lockedList.elementAt(index)) != null) {
            clearFlagById(actor.id, 2);
         }
      }

      GameScreen2.lockedList.removeAllElements();
      int[] codes = MessageBoard.countsByType;
      MessageBoard.headsByType[5] = 0;
      codes[5] = 0;
      MessageBoard.wrappedByType[5] = false;
      if (MessageBoard.tabIndex == 5) {
         MessageBoard.showTab(5);
      }

   }

   /**
    * Same as resetPending for hiddenList and bit 4; clearFlagById also zeroes each member's timer,
    * state2 and cooldown.
    */
   static void resetQueued() {
      for(int index = 0; index < GameScreen2.hiddenList.size(); ++index) {
         HeroUnit actor;
         if ((actor = (HeroUnit)GameScreen2.hiddenList.elementAt(index)) != null) {
            clearFlagById(actor.id, 4);
         }
      }

      GameScreen2.hiddenList.removeAllElements();
   }

   /**
    * Skipped while the local hero is in a special form or there is no client.
    */
   public static void notifyIdle() {
      if (!GameScreen2.hero.isSpecialState() && GameScreen2.client != null) {
         GameScreen2.client.flush();
      }
   }

   /**
    * No-op when no hero has the id. Clearing bit 4 also drops the member data that updateMember
    * stored.
    */
   static void clearFlagById(int id, int what) {
      HeroUnit actor;
      if ((actor = Actor.findHero(id)) != null) {
         actor.clearFlags(what);
         if (what == 4) {
            actor.timer = 0;
            actor.state2 = 0;
            actor.cooldown = 0;
         }

      }
   }

   static void getLevel(int id) {
      HeroUnit actor;
      if ((actor = Actor.findHero(id)) != null) {
         actor.getFlags(2);
      }
   }

   /**
    * Marks the hero with bit 4 and stores timer and state2; state2 is the role that setMemberRole
    * also writes.
    */
   static void updateMember(int id, int timer, byte state) {
      HeroUnit actor;
      if ((actor = Actor.findHero(id)) != null) {
         actor.getFlags(4);
         actor.timer = timer;
         actor.state2 = state;
      }
   }

   /**
    * When the local hero is the one removed, the whole hidden list is reset and the invite text
    * cleared. Otherwise only that member is taken out of hiddenList and unflagged, and the notice
    * is shown only if the member was in the list.
    */
   static void removeMember(int id) {
      if (id == GameScreen2.hero.id) {
         resetQueued();
         GameScreen2.pushMessage(GameScreen2.getText(605), true);
         MenuScreen2.inviteText = "";
         resetQueued();
      } else {
         Actor actor;
         if ((actor = Actor.findActiveHero(GameScreen2.hiddenList, id)) != null) {
            GameScreen2.pushMessage(actor.name + GameScreen2.getText(606), true);
            Actor.removeFromList(GameScreen2.hiddenList, id);
            clearFlagById(id, 4);
         }
      }
   }

   /**
    * teamRefresh is set even when the id is not in the list. Modes 1..5 are announced with their
    * name from Labels.modeNames, and mode 1 also records the leader's name. Both the list entry
    * and the map hero with that id get the new state2, as they may be different objects.
    */
   static void setMemberRole(int id, byte mode) {
      GameScreen2.teamRefresh = 3;
      HeroUnit actor;
      if ((actor = Actor.findActiveHero(GameScreen2.hiddenList, id)) != null) {
         if (mode == 1) {
            MenuScreen2.leaderName = actor.name;
         }

         if (mode > 0 && mode <= 5) {
            GameScreen2.pushMessage(actor.name + GameScreen2.getText(607) + Labels.modeNames[mode], true);
         }

         actor.state2 = mode;
         HeroUnit actor2;
         if ((actor2 = Actor.findHero(id)) != null) {
            actor2.state2 = mode;
         }
      }

   }

   /**
    * Brings bits 4 and 2 in step with membership of hiddenList and lockedList. A hero found in
    * lockedList also produces the notice when GameScreen2.showFriendNotice is on.
    */
   static void refreshMembership(HeroUnit actor) {
      if (actor == null) {
         return;
      }

      {
         HeroUnit inHidden;
         if ((inHidden = Actor.findActiveHero(GameScreen2.hiddenList, actor.id)) != null) {
            actor.getFlags(4);
         } else {
            actor.clearFlags(4);
         }

         HeroUnit inLocked;
         if ((inLocked = Actor.findActiveHero(GameScreen2.lockedList, actor.id)) != null) {
            actor.getFlags(2);
            if (GameScreen2.showFriendNotice) {
               String msg;
               GameScreen2.pushMessage(msg = Utils.fillString(GameScreen2.getText(608), actor.name), true);
               return;
            }
         } else {
            actor.clearFlags(2);
         }

      }
   }

   /**
    * Order matters. bumpState must exist before setParam(0) writes it, and bubble must exist
    * before the setParam loop, because setParam(8) and setParam(20) reach applyForm, which calls
    * bubble.setAnimation. The body sheet is 74 + heroClass and the bubble sheet 68 + heroClass.
    */
   final void init(String text, int level, byte heroClass, byte team) {
      HeroUnit self = this;
      this.bumpState = new byte[1];
      self.bumpState[0] = 0;
      this.heroClass = heroClass;
      this.team = team;
      this.spriteId = (short)this.heroClass;
      this.sprite = ImageCache.load(74 + this.spriteId);
      this.init(text, level, 0);
      HeroUnit self1 = this;
      this.bubble = new AnimationPlayer();
      self1.bubble.setSprite(ImageCache.load(68 + self1.heroClass));
      self1.bubbleId = 2;
      self1.bubbleX = -100;
      self1.bubbleY = -100;
      self1.bubbleFlags = 0;
      self1.bubble.setAnimation(self1.bubbleId, true);
      HeroUnit self2 = this;
      this.effectDown = new AnimationPlayer();
      self2.effectDown.setSprite(ImageCache.load(292));
      self2.effectDown.setAnimation(0, true);
      self2.effectUp = new AnimationPlayer();
      self2.effectUp.setSprite(ImageCache.load(292));
      self2.effectUp.setAnimation(1, true);
      self2.effectMid = new AnimationPlayer();
      self2.effectMid.setSprite(ImageCache.load(292));
      self2.effectMid.setAnimation(2, true);
      self2.effectLeft = new AnimationPlayer();
      self2.effectLeft.setSprite(ImageCache.load(293));
      self2.effectLeft.setAnimation(0, true);
      self2.effectRight = new AnimationPlayer();
      self2.effectRight.setSprite(ImageCache.load(294));
      self2.effectRight.setAnimation(0, true);

      // Zeroes all 24 parameters, which leaves formIndex 0 (base form) and bumpState[0] 0.
      for(int slot = 0; slot < 24; ++slot) {
         this.setParam(slot, 0);
      }

      this.resetPosition();
   }

   /**
    * With sharesCount set, entering phase 5 plays sound 14 when dir is 0 and 13 otherwise. A
    * special form survives only into phases 0, 2, 3, 4 and 7; other phases end it and notify the
    * server.
    */
   final void setPhase(int phase) {
      if (this.sharesCount && 5 == phase) {
         if (this.dir == 0) {
            SoundManager.playLoop(14, 0, 0);
         } else {
            SoundManager.playLoop(13, 0, 0);
         }
      }

      if (this.isSpecialState() && this.action != 0 && this.action != 3 && this.action != 2 && this.action != 4 && this.action != 7) {
         this.endSpecial(true);
      }

      this.action = (byte)phase;
      this.setAnim(this.frameForState(this.action));
      switch (this.action) {
         case 0:
            // Going idle ends the local hero's commanded walk as well as its movement.
            if (this == GameScreen2.hero) {
               inCommand = false;
            }

            this.stopMoving();
            this.setAnimLoop(0);
            break;
         case 2:
            this.setAnimLoop(1);
            break;
         case 5:
         case 6:
            // Phases 5 and 6 reset behavior to 0, which also ends a special form.
            if (this == GameScreen2.hero) {
               setBehavior(0);
            }
      }

   }

   /**
    * Measures the screen area the hero will cover without drawing: renderSprite gets a null
    * Graphics with measureOnly set. Screen x is (world x - camera x) * 3 / 2, so 100 px right of
    * the camera becomes 150. Any exception leaves bounds as they were.
    */
   final int[] takeHighlights() {
      try {
         if (this.hasTarget()) {
            this.anim.tick();
            this.bounds = GameCanvas.unionBounds(this.bounds, this.anim.bounds);
         }

         int[] boxes;
         if ((boxes = this.renderSprite((Graphics)null, (this.x - GameScreen2.cameraX) * 3 >> 1, (this.y - GameScreen2.cameraY) * 3 >> 1, this.drawFlags, true)) != null) {
            this.bounds = GameCanvas.unionBounds(this.bounds, boxes);
         }
      } catch (Exception ignored) {
      }

      return this.bounds;
   }

   final void paint(Graphics graphics, int x0, int y0, boolean lit) {
      this.paintWithEffects(graphics, x0, y0, lit, true);
   }

   /**
    * With lit set the hero is drawn facing 2 with its stand frame, and the real facing is restored
    * afterwards from savedState. Otherwise savedState just records the current state.
    */
   final void paintWithEffects(Graphics graphics, int x0, int y0, boolean lit, boolean withEffects) {
      if (lit) {
         this.setFacing(2);
         this.setAnim(this.getFrameA());
      } else {
         this.savedState = this.state;
      }

      // Orbit effects need option 12 set to 1 and at least one rotor. effectLeft is drawn at the
      // hero's centre first, then each valid rotor at its orbit point.
      if (withEffects && OptionsMenu.getOption(12) == 1 && (this.rotors[0] >= 0 || this.rotors[1] >= 0 || this.rotors[2] >= 0)) {
         int y1 = y0;
         int x1 = x0;
         Graphics g1 = graphics;
         HeroUnit self1 = this;
         this.effectLeft.update();
         self1.effectLeft.draw(g1, x1, y1);
         int[] localRotors = this.rotors;
         int yy = y0;
         int xx = x0;
         Graphics g2 = graphics;
         HeroUnit self2 = this;

         for(int index = 0; index < localRotors.length; ++index) {
            if (localRotors[index] >= 0 && localRotors[index] <= 2) {
               int which = localRotors[index];
               int slotIdx = index;
               int kindIdx = which;
               int py = yy;
               int px = xx;
               Graphics g3 = g2;
               HeroUnit self3 = self2;
               // All three angles advance each time any valid rotor is drawn, so two active rotors
               // turn them 10 degrees per frame. Example: angleA 180 becomes 185, index 37, offset
               // (-39, 3).
               self2.angleA += 5;
               self3.angleB += 5;
               self3.angleC += 5;
               if (self3.angleA >= 360) {
                  self3.angleA = 0;
               }

               if (self3.angleB >= 360) {
                  self3.angleB = 0;
               }

               if (self3.angleC >= 360) {
                  self3.angleC = 0;
               }

               switch(slotIdx) {
                  case 0:
                     px += orbitOffsets[self3.angleA / 5][0];
                     py += orbitOffsets[self3.angleA / 5][1];
                     break;
                  case 1:
                     px += orbitOffsets[self3.angleB / 5][0];
                     py += orbitOffsets[self3.angleB / 5][1];
                     break;
                  case 2:
                     px += orbitOffsets[self3.angleC / 5][0];
                     py += orbitOffsets[self3.angleC / 5][1];
               }

               // Orbit points are lowered 30 px from the hero's anchor.
               py += 30;
               switch(kindIdx) {
                  case 0:
                     self3.effectDown.update();
                     self3.effectDown.draw(g3, px, py);
                     break;
                  case 1:
                     self3.effectMid.update();
                     self3.effectMid.draw(g3, px, py);
                     break;
                  case 2:
                     self3.effectUp.update();
                     self3.effectUp.draw(g3, px, py);
               }
            }
         }
      }

      // Sprite.owner names this hero only while drawBody runs; mapBodyFrame stores the bubble
      // anchor during that call.
      this.renderSprite(graphics, x0, y0, this.drawFlags, false);
      Sprite.owner = this;
      this.drawBody(graphics, x0, y0);
      Sprite.owner = null;
      // effectRight plays once; when finished it is rewound and showTip cleared, so the next
      // showTip replays it from the start.
      if (this.showTip && OptionsMenu.getOption(12) == 1) {
         int y1 = y0;
         int x1 = x0;
         Graphics g1 = graphics;
         HeroUnit self5 = this;
         this.effectRight.update();
         self5.effectRight.draw(g1, x1, y1);
         if (self5.effectRight.isFinished()) {
            self5.showTip = false;
            self5.effectRight.rewind();
         }
      }

      if (withEffects) {
         Graphics g1 = graphics;
         HeroUnit self6 = this;
         // The bubble appears only outside the base form and only in frames where drawBody
         // reported an anchor, because the anchor is reset to -100 after every paint.
         if (this.bubble != null && self6.formIndex != 0 && self6.bubbleId >= 0 && self6.bubbleX > 0 && self6.bubbleY > 0) {
            self6.bubble.update();
            int[] bubbleBox = new int[4];
            self6.bubble.animation.getFrameBounds(0, self6.formIndex - 1, bubbleBox, 0);
            int bh3 = bubbleBox[3];
            int bh2 = bubbleBox[2];
            int bw = self6.bubbleX;
            int bx = self6.bubbleY;
            int bx1;
            int by1;
            // Bubble flag 4 swaps the frame's width and height, so the bubble is centred correctly
            // when drawn rotated.
            if ((self6.bubbleFlags & 4) != 0) {
               bx1 = bw + bh3 / 2;
               by1 = bx + bh2 / 2;
            } else {
               bx1 = bw + bh2 / 2;
               by1 = bx + bh3 / 2;
            }

            self6.bubble.drawWithFlags(g1, bx1, by1, self6.bubbleFlags);
         }
      }

      this.bubbleX = -100;
      this.bubbleY = -100;
      if (lit) {
         this.setFacing(this.savedState);
         this.setAnim(this.getFrameA());
      }

      this.drawEffects(graphics, x0, y0);
      if (lit) {
         this.updateEffects();
      }

   }

   /**
    * Other heroes' titles are shown only when option 5 is non-zero. No hero shows one in phase 6
    * or before setAnimation has created it.
    */
   final boolean hasTarget() {
      if (OptionsMenu.getOption(5) == 0 && this != GameScreen2.hero) {
         return false;
      } else if (this.action != 6 && this.anim != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Scales world-relative coordinates by 3/2 and draws in layers: skill animations, sprite 50,
    * selection mark, body, title animation, front skill icons and the floating warning.
    */
   final void draw(Graphics graphics, int x0, int y0) {
      int sx = x0 * 3 >> 1;
      int sy = y0 * 3 >> 1;
      this.drawShadow(graphics, sx, sy);
      GameScreen2.drawSprite(graphics, 50, sx, sy);
      this.drawBack(graphics, sx, sy);
      this.paint(graphics, sx, sy, false);
      if (this.hasTarget()) {
         this.anim.draw(graphics);
         this.bounds = GameCanvas.unionBounds(this.bounds, this.anim.bounds);
         if (hitFlash > 0) {
            --hitFlash;
         }
      }

      this.drawFront(graphics, sx, sy);
      if (this.sharesCount && shakeTimer > 0) {
         TextRenderer.setMode((byte)1);
         TextRenderer.setGlyphColor(graphics, Unit.RARITY_COLORS[5], -6924519, 4);
         TextRenderer.draw(graphics, TextRenderer.labelC, sx - 25, sy - 70 + shakeTimer * 3);
         --shakeTimer;
      }

   }

   /**
    * Option 3 controls name tags: 0 shows only the chosen target, and 1 shows the chosen target,
    * sharesCount heroes and locked (bit 2) heroes. Hostile heroes and sharesCount/locked heroes
    * each get a different color pair from the default.
    */
   final void drawPlayer(Graphics graphics, int x0, int y0) {
      if (chosenTarget != this) {
         if (OptionsMenu.getOption(3) == 0) {
            return;
         }

         if (OptionsMenu.getOption(3) == 1 && !this.sharesCount && !this.isLocked()) {
            return;
         }
      }

      int textColor = 16777215;
      int shadowColor = 4013373;
      if (!this.sharesCount && !this.isLocked()) {
         if (Actor.isHostile(this)) {
            textColor = 16777215;
            shadowColor = 10813440;
         }
      } else {
         textColor = 15794032;
         shadowColor = 0;
         if (this.isLocked()) {
            textColor = 15794032;
            shadowColor = 0;
         }
      }

      if (this.badge != null) {
         // The badge sits one font height above the name, which is drawn 94 px above the anchor.
         MenuRenderer.drawTextShadowed(graphics, this.badge, x0, y0 - 94 - GameScreen2.fontHeight, this.badgeX, this.badgeY);
      }

      String shown = this.name;
      if (this.markType == 2) {
         shown = GameScreen2.getText(609) + this.name;
      }

      MenuRenderer.drawTextShadowed(graphics, shown, x0, y0 - 94, textColor, shadowColor);
      if (this.iconId != -1) {
         // The icon is placed 20 px left of the centred name's left edge, measured with the
         // current font.
         int halfW = GameScreen2.font.substringWidth(shown, 0, shown.length()) / 2;
         ImageCache.load(27).drawModule(this.iconId, x0 - halfW - 20, y0 - 94, 0);
      }

      if (this.anim != null) {
         if (OptionsMenu.getOption(5) == 1) {
            if (OptionsMenu.getOption(3) != 0) {
               this.anim.drawTitle(graphics, textColor, shadowColor);
            }
         } else if (this == GameScreen2.hero && OptionsMenu.getOption(3) != 0) {
            this.anim.drawTitle(graphics, textColor, shadowColor);
         }
      }

   }

   /**
    * Keeps the title animation on the hero and mirrors its x offset when drawFlags is 1, so the
    * title stays on the same side of a flipped sprite.
    */
   private void syncAuxPosition() {
      if (this.anim != null && this.anim.sprite != null) {
         this.anim.x = this.x;
         this.anim.y = this.y;
         this.anim.drawFlags = this.drawFlags;
         this.anim.updateFrame();
         this.anim.layout();
         if (this.anim.drawFlags == 1) {
            this.anim.x -= this.anim.offsetX;
         } else {
            this.anim.x += this.anim.offsetX;
         }

         this.anim.y -= this.anim.offsetY;
      }
   }

   /**
    * Per-frame update of a hero's own animation. Phase 6 holds the last frame of its animation,
    * and a depleted hero enters phase 6 unless it is already in phase 5. Phase 5 plays once into
    * phase 6, and phase 4 plays once back to idle. Phases 2 and 3 step along the move until it
    * ends.
    */
   final void think() {
      this.syncAuxPosition();
      if (this.action == 6) {
         this.setAnim(this.frameForState(6));
         this.frame = this.sprite.frameCount(this.animKey) - 1;
      }

      if (this.isDepleted() && this.action != 5) {
         this.setPhase(6);
         this.resetPosition();
      }

      if (this.action != 2 && this.action != 3) {
         if (this.action == 5) {
            this.animate(false);
            if (this.isCoolingDown()) {
               this.setPhase(6);
               this.resetPosition();
            }
         } else if (this.action == 4) {
            this.animate(false);
            if (this.isCoolingDown()) {
               this.setPhase(0);
            }
         } else if (this.action != 6) {
            this.animate(true);
         }
      } else {
         if (this.isMoving()) {
            this.stepMove();
            this.checkArrival();
         } else {
            this.setPhase(0);
         }

         this.animate(true);
      }

      this.updateEffects();
      this.updateSlots();
   }

   /**
    * Puts the local hero into phase 6, opens state 23 unless state 29 is active, and drops the
    * duel, path and all targets.
    */
   private static void sendHeroHome() {
      GameScreen2.hero.setPhase(6);
      if (!GameScreen2.isState(29)) {
         GameScreen2.pushState(23);
      }

      HeroUnit hero;
      (hero = GameScreen2.hero).resetRoute();
      GameScreen2.hero.clearPath();
      GameScreen2.clearAllTargets();
   }

   /**
    * A candidate must be in actorList, in the current group, not sharesCount, not depleted, not
    * active, focused if it is a battler, within 48 px, and hostile when needVisible is set. The
    * nearest by squared distance wins, and equal distances keep the earlier candidate.
    */
   private static boolean pickTarget(Vector candidates, boolean needVisible) {
      Actor best = null;

      for(int index = 0; index < candidates.size(); ++index) {
         Actor candidate;
         if ((candidate = (Actor)candidates.elementAt(index)) != null && GameScreen2.actorList.contains(candidate) && candidate.group == GameScreen2.currentGroup && !candidate.sharesCount && !candidate.isDepleted() && !candidate.active && (!candidate.isBattler() || ((BattleCanvas)candidate).isFocused()) && GameScreen2.hero.inRange(candidate.x, candidate.y, 48) && (needVisible && Actor.isHostile(candidate) || !needVisible)) {
            if (best == null) {
               best = candidate;
            } else if (GameScreen2.hero.distanceSquared(best.x, best.y) > GameScreen2.hero.distanceSquared(candidate.x, candidate.y)) {
               best = candidate;
            }
         }
      }

      if (best == null) {
         return false;
      } else {
         chosenTarget = best;
         Base lead;
         // A battler chosen at the end of a commanded path with a pending command, within 24 px,
         // is handled at once instead of waiting for updateTarget.
         if (best != null && chosenTarget.isBattler() && inCommand && (lead = (BattleCanvas)chosenTarget) != null && GameScreen2.hero != null && pathIndex < 0 && pendingCmd != 0 && GameScreen2.hero.inRange(lead.x, lead.y, 24)) {
            GameScreen2.currentItem = chosenTarget;
            GameScreen2.handleTargetState();
            inCommand = false;
            pendingCmd = 0;
            GameScreen2.clearSelection();
         }

         return true;
      }
   }

   /**
    * Returns false on every path; its effect is on GameScreen2.activeNpc. A remembered NPC is
    * dropped once the hero is more than 48 px away. Otherwise each available kind 4 object within
    * 48 px becomes activeNpc and is acted on by rank, and the loop does not stop at the first
    * match.
    */
   private static boolean checkBonusTarget() {
      if (GameScreen2.activeNpc != null) {
         if (!GameScreen2.hero.inRange(GameScreen2.activeNpc.x, GameScreen2.activeNpc.y, 48)) {
            GameScreen2.activeNpc = null;
            return false;
         }
      } else {
         for(int index = 0; index < GameScreen2.mapObjects.size(); ++index) {
            Base object;
            if ((object = (Base)GameScreen2.mapObjects.elementAt(index)).kind == 4 && object != null && GameScreen2.hero.inRange(object.x, object.y, 48) && ((ActorDef)object).available) {
               if ((GameScreen2.activeNpc = (ActorDef)object).rank == 1) {
                  if (GameScreen2.itemCount == 0) {
                     GameScreen2.client.requestShop(GameScreen2.activeNpc.price);
                     GameScreen2.showPopup(3);
                  } else {
                     GameScreen2.restartLevel();
                  }
               } else if (GameScreen2.activeNpc.rank == 2) {
                  GameScreen2.client.requestService(GameScreen2.activeNpc.price);
               } else {
                  int flag = 0;
                  ActorDef npc;
                  if ((npc = GameScreen2.activeNpc).title != null && !npc.title.equals("")) {
                     int openIdx = npc.title.indexOf("\u3010");
                     int closeIdx = npc.title.indexOf("\u3011");
                     if (openIdx != 0 || closeIdx != npc.title.length() - 1 || closeIdx <= openIdx) {
                        flag = 1;
                     }
                  }

                  if (flag == 0) {
                     GameScreen2.restartGame();
                  } else if (!GameScreen2.hasFocus) {
                     GameScreen2.replaceState(20);
                  } else if (GameScreen2.isSelected()) {
                     GameScreen2.restartGame();
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Keeps the last value per channel and pushes only the change with an explicit sign. Example:
    * last 100, new 130 gives the prefix plus "+30". Before the first report the last value is 0.
    */
   public static void reportScore(int score, boolean isAlt) {
      int zero = 0;
      String prefix = GameScreen2.getText(544);
      int delta;
      if (isAlt) {
         prefix = GameScreen2.getText(551);
         delta = score - lastScoreAlt;
         lastScoreAlt = score;
      } else {
         delta = score - lastScore;
         lastScore = score;
      }

      if (delta != 0) {
         StringBuffer buffer;
         (buffer = new StringBuffer()).append(prefix);
         if (delta > 0) {
            buffer.append(new StringBuffer().append("+").append(delta).append("").toString());
         } else {
            buffer.append(new StringBuffer().append(delta).append("").toString());
         }

         GameScreen2.pushMessage(buffer.toString(), true);
      }
   }

   static boolean hasAuxFlagTwo() {
      if ((skillFlags & 2) != 0) {
         return true;
      } else {
         return false;
      }
   }

   static boolean hasAuxFlagOne() {
      if ((skillFlags & 1) != 0) {
         return true;
      } else {
         return false;
      }
   }

   private void useBestItem() {
      this.tryItem(Pet.defaultSkill());
   }

   /**
    * With no target it picks one. Otherwise kind 0 heroes are attacked if hostile and the hero is
    * idle, or opened in dialog 0 if friendly and no duel is on. Kind 1 is attacked if hostile.
    * Kind 2 is walked to when marked, not active and farther than 48 px, and handled directly
    * otherwise.
    */
   private void updateTarget() {
      if (null == chosenTarget) {
         chosenTarget = findTargetCandidate();
      } else {
         this.moveRequested = false;
         switch(chosenTarget.kind) {
            case 0:
               if (Actor.isHostile(chosenTarget)) {
                  if (this.action == 0) {
                     this.useBestItem();
                  }
                  break;
               }

               GameScreen2.currentItem = chosenTarget;
               if (!isDueling()) {
                  GameScreen2.openDialog(0);
               }
               break;
            case 1:
               if (this.action == 0 && Actor.isHostile(chosenTarget)) {
                  this.useBestItem();
               }
               break;
            case 2:
               if (((BattleCanvas)chosenTarget).isMarked() && !((BattleCanvas)chosenTarget).active && !this.inRange(chosenTarget.x, chosenTarget.y, 48)) {
                  GameScreen2.moveToCell(chosenTarget.x, chosenTarget.y, false);
                  GameScreen2.walkToTarget = true;
                  this.setPhase(2);
               } else {
                  GameScreen2.currentItem = chosenTarget;
                  GameScreen2.handleTargetState();
                  inCommand = false;
                  pendingCmd = 0;
                  GameScreen2.clearSelection();
               }
         }
      }

   }

   /**
    * Only another living actor in the local hero's group is accepted.
    */
   static boolean selectTarget(Actor target) {
      if (target != null && target.group == GameScreen2.hero.group && target != GameScreen2.hero && !target.isDepleted()) {
         chosenTarget = target;
         return true;
      } else {
         return false;
      }
   }

   static void clearTarget() {
      chosenTarget = null;
      GameScreen2.currentItem = null;
   }

   /**
    * autoMode 0 collects available castles, heroes and focused armies. Mode 1 only takes hostile
    * castles, and mode 2 only hostile heroes. All must be not depleted and not active, and the
    * local hero is never a candidate. nearestOf then cycles through them.
    */
   private static Actor findTargetCandidate() {
      Vector candidates = new Vector();
      int index;
      Actor actor;
      if (autoMode != 2) {
         for(index = 0; index < Actor.castles.size(); ++index) {
            if ((actor = (Actor)Actor.castles.elementAt(index)) != null && (Actor.isHostile(actor) || autoMode != 1) && actor.isAvailable() && !actor.isDepleted() && !actor.active) {
               candidates.addElement(actor);
            }
         }
      }

      for(index = 0; index < GameScreen2.actorList.size(); ++index) {
         Base object;
         if ((object = (Base)GameScreen2.actorList.elementAt(index)).isHero()) {
            HeroUnit hero = (HeroUnit)object;
            if (autoMode != 1 && hero != null && (Actor.isHostile(hero) || autoMode != 2) && hero.isAvailable() && !hero.isDepleted() && hero != GameScreen2.hero && !hero.active) {
               candidates.addElement(hero);
            }
         }
      }

      if (autoMode == 0) {
         for(index = 0; index < Actor.armies.size(); ++index) {
            if ((actor = (Actor)Actor.armies.elementAt(index)).isAvailable() && ((BattleCanvas)actor).isFocused() && !actor.active) {
               candidates.addElement(actor);
            }
         }
      }

      candidates.size();
      actor = nearestOf(candidates);
      return actor;
   }

   // picks the next candidate farther than the current target, wrapping to the nearest one
   private static Actor nearestOf(Vector candidates) {
      // Each key is squaredDistance * size + index, so no two keys are equal and ties at the same
      // distance are ordered by index. Example with size 3 and squared distances 100, 400, 900:
      // keys 300, 1201, 2702. With the current target at 300 the pick is 1201; at 2702 nothing is
      // larger, so it wraps to 300.
      int size = candidates.size();
      int bestIndex = -1;
      long bestKey = -1L;
      int index;
      if (size > 0) {
         long[] keys = new long[size];

         Base object;
         for(index = 0; index < size; ++index) {
            if ((object = (Actor)candidates.elementAt(index)) != null) {
               int dx2 = GameScreen2.hero.x - object.x;
               int dy2 = GameScreen2.hero.y - object.y;
               keys[index] = (dx2 * dx2 + dy2 * dy2) * size + index;
               if (chosenTarget == object) {
                  bestKey = keys[index];
               }
            }
         }

         long currentKey = bestKey;
         long[] keyArr = keys;
         int pick = -1;
         index = keys.length;
         // Keys at or above this limit are never picked as the next one and are reached only
         // through the wrap to the minimum.
         long limit = 27000000L;

         int i;
         for(i = 0; i < index; ++i) {
            if (keyArr[i] > currentKey && keyArr[i] < limit) {
               pick = i;
               limit = keyArr[i];
            }
         }

         if (pick == -1) {
            long minKey = keyArr[0];

            for(i = 0; i < index; ++i) {
               if (keyArr[i] <= minKey) {
                  pick = i;
                  minKey = keyArr[i];
               }
            }
         }

         bestIndex = pick;
      }

      if (bestIndex >= 0 && bestIndex < size) {
         Actor result;
         return result = (Actor)candidates.elementAt(bestIndex);
      } else {
         return null;
      }
   }

   /**
    * Runs once per frame for the local hero. It updates troops and animation, runs the tutorial,
    * drops stale targets, moves or steps the hero, handles target and skill keys and auto-attack,
    * then reports the position at most every 2 seconds. visible becomes the input flag, which a
    * tutorial step may force on.
    */
   static void updateHeroTick(boolean visible) {
      HeroUnit hero;
      if (!(hero = GameScreen2.hero).isDepleted()) {
         Actor.balanceTroops(0);
         Actor.balanceTroops(1);
      }

      // Phase 5 plays out before sendHeroHome. A hero in phase 6 whose count is back above 0
      // returns to idle, and a depleted hero in state 30 is sent home after 8000 ms.
      if (hero.action == 5) {
         hero.animate(false);
         if (hero.isCoolingDown()) {
            sendHeroHome();
         }
      } else {
         if (hero.action == 6 && hero.getCount() > 0) {
            hero.setPhase(0);
         }

         if (hero.isDepleted() && GameScreen2.isState(30) && GameScreen2.now() - GameScreen2.deathTime > 8000L) {
            sendHeroHome();
         } else {
            hero.animate(true);
         }

         hero.syncAuxPosition();
         hero.updateEffects();
         hero.updateSlots();
      }

      boolean ptr = visible;
      confirmBinding:
      {
         // The tutorial asks for left, right, up and down in that order. Each step accepts its
         // keys or a touch on the matching side of the hero's screen position, sets forcedStep so
         // one step is taken, and shows the next arrow. Once all four are pressed, step 2 is sent
         // and the tutorial ends.
         if (GameScreen2.tutorialActive) {
            if (GameScreen2.isState(10)) {
               break confirmBinding;
            }

            Actor.forcedStep = false;
            int dxHalf = (GameScreen2.hero.x - GameScreen2.cameraX) * 3 >> 1;
            int dyHalf = (GameScreen2.hero.y - GameScreen2.cameraY) * 3 >> 1;
            if (!GameScreen2.buttonPressed[0] && (GameScreen2.isKeyPressed(4112) || GameScreen2.touchX != -1 && GameScreen2.touchX < dxHalf)) {
               Actor.forcedStep = true;
               GameScreen2.buttonPressed[0] = true;
               GameScreen2.difficulty = 1;
               GameScreen2.tutorialArrow.show(8, true);
               ptr = true;
            } else if (GameScreen2.buttonPressed[0] && !GameScreen2.buttonPressed[1] && (GameScreen2.isKeyPressed(8256) || GameScreen2.touchX != -1 && GameScreen2.touchX > dxHalf)) {
               Actor.forcedStep = true;
               GameScreen2.buttonPressed[1] = true;
               GameScreen2.difficulty = 2;
               GameScreen2.tutorialArrow.show(6, true);
            } else if (GameScreen2.buttonPressed[1] && !GameScreen2.buttonPressed[2] && (GameScreen2.isKeyPressed(16388) || GameScreen2.touchY != -1 && GameScreen2.touchY < dyHalf)) {
               Actor.forcedStep = true;
               GameScreen2.buttonPressed[2] = true;
               GameScreen2.difficulty = 3;
               GameScreen2.tutorialArrow.show(9, true);
               ptr = true;
            } else if (GameScreen2.buttonPressed[2] && !GameScreen2.buttonPressed[3] && (GameScreen2.isKeyPressed(33024) || GameScreen2.touchY != -1 && GameScreen2.touchY > dyHalf)) {
               Actor.forcedStep = true;
               GameScreen2.difficulty = -1;
               GameScreen2.buttonPressed[3] = true;
               ptr = true;
            }

            GameScreen2.tutorialDone = true;

            for(int index = 0; index < 4; ++index) {
               if (!GameScreen2.buttonPressed[index]) {
                  GameScreen2.tutorialDone = false;
                  break;
               }
            }

            if (GameScreen2.tutorialDone) {
               GameScreen2.client.sendTutorialStep(2);
               GameScreen2.tutorialActive = false;
            }
         }
      }

      if (chosenTarget != null && (chosenTarget.isDepleted() || !chosenTarget.isAvailable() || chosenTarget.active)) {
         chosenTarget = null;
      }

      HeroUnit current = GameScreen2.hero;
      boolean input = ptr;
      HeroUnit self = current;
      l2:
      {
         // In phases other than 0 and 2: phases 4 and 7 run the skill machine, and in phase 8 a
         // direction cancels the timed cast. Phase 6 holds its last frame, and other phases go
         // idle once their animation finishes.
         if (current.action != 0 && self.action != 2) {
            if (self.action != 4 && self.action != 7) {
               if (self.action == 6) {
                  self.setAnim(self.frameForState(6));
                  self.frame = self.sprite.frameCount(self.animKey) - 1;
               } else if (self.action == 8) {
                  int dirX = 0;
                  int dirY = 0;
                  if (!GameScreen2.isKeyDown(keyLeft) && !GameScreen2.isKeyPressed(keyLeft) && !GameScreen2.isTouchKey(keyLeft)) {
                     if (GameScreen2.isKeyDown(keyRight) || GameScreen2.isKeyPressed(keyRight) || GameScreen2.isTouchKey(keyRight)) {
                        dirX = 1;
                     }
                  } else {
                     dirX = -1;
                  }

                  if (!GameScreen2.isKeyDown(keyUp) && !GameScreen2.isKeyPressed(keyUp) && !GameScreen2.isTouchKey(keyUp)) {
                     if (GameScreen2.isKeyDown(keyDown) || GameScreen2.isKeyPressed(keyDown) || GameScreen2.isTouchKey(keyDown)) {
                        dirY = 1;
                     }
                  } else {
                     dirY = -1;
                  }

                  if (dirX != 0 || dirY != 0) {
                     GameScreen2.hero.cancelCast(true);
                  }
               } else if (self.isCoolingDown()) {
                  self.setPhase(0);
               }
            } else {
               self.updateMove(input);
               // While auto-attacking, any direction input turns auto-attack off.
               if (GameScreen2.autoAttack && input) {
                  int dirX = 0;
                  int dirY = 0;
                  if (!GameScreen2.isKeyDown(keyLeft) && !GameScreen2.isKeyPressed(keyLeft) && !GameScreen2.isTouchKey(keyLeft)) {
                     if (GameScreen2.isKeyDown(keyRight) || GameScreen2.isKeyPressed(keyRight) || GameScreen2.isTouchKey(keyRight)) {
                        dirX = 1;
                     }
                  } else {
                     dirX = -1;
                  }

                  if (!GameScreen2.isKeyDown(keyUp) && !GameScreen2.isKeyPressed(keyUp) && !GameScreen2.isTouchKey(keyUp)) {
                     if (GameScreen2.isKeyDown(keyDown) || GameScreen2.isKeyPressed(keyDown) || GameScreen2.isTouchKey(keyDown)) {
                        dirY = 1;
                     }
                  } else {
                     dirY = -1;
                  }

                  if (dirX != 0 || dirY != 0) {
                     GameScreen2.autoAttack = false;
                  }
               }
            }
         } else if (behavior == 1 && !self.isBaseForm()) {
            self.updateMove(input);
         } else {
            HeroUnit mover = self;
            if (GameScreen2.hero.inRange(moveX, moveY, 48)) {
               moveX = -1;
               moveY = -1;
            }

            if (!mover.isMoving()) {
               if (inCommand) {
                  // Direction keys or keys 65536 or 1 abandon a commanded walk.
                  if (input && (GameScreen2.isKeyDown(keyDirections) || GameScreen2.isKeyPressed(keyDirections) || GameScreen2.isKeyDown(65536) || GameScreen2.isKeyPressed(65536) || GameScreen2.isKeyDown(1) || GameScreen2.isKeyPressed(1))) {
                     inCommand = false;
                     GameScreen2.clearSelection();
                  }

                  // Path finished: the pending command is sent, and the selection is cleared
                  // unless the path leads to another map. A walk-to-target then hands over to
                  // updateTarget.
                  if (pathIndex < 0) {
                     if (pendingCmd != 0) {
                        GameScreen2.client.sendCommand(pendingCmd);
                     }

                     inCommand = false;
                     mover.setAnimLoop(0);
                     if (GameScreen2.targetMap == -1 || GameScreen2.targetMap == GameScreen2.currentGroup) {
                        GameScreen2.clearSelection();
                     }

                     if (GameScreen2.walkToTarget) {
                        mover.updateTarget();
                        GameScreen2.walkToTarget = false;
                     }

                     break l2;
                  }

                  if (mover.action == 0) {
                     mover.setPhase(2);
                  }

                  // Walks to the centre of the next path tile, for example tile (3, 5) gives (84,
                  // 132), then moves pathIndex one step back.
                  int tileX = GameScreen2.pathFinder.tileX(pathIndex);
                  int tileY = GameScreen2.pathFinder.tileY(pathIndex);
                  int px = tileX * 24 + 12;
                  int py = tileY * 24 + 12;
                  mover.moveTo(px, py);
                  mover.setPhase(2);
                  --pathIndex;
                  (new StringBuffer()).append("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@  PATHELEN ").append(pathLength).append("  CUR NODE = ").append(pathIndex).append("    HERO FORCE TO  XX  = ").append(mover.x).append("   YY = ").append(mover.y).append(" TARG TX = ").append(px).append("   TARGY Ty = ").append(py).toString();
               } else if (!mover.hasEffect(8) && !mover.hasEffect(16) && (GameScreen2.isKeyDown(keyDirections) || GameScreen2.isKeyPressed(keyDirections) || Actor.forcedStep || GameScreen2.isTouchKey(keyDirections)) && input) {
                  Actor.forcedStep = false;
                  int dirX = 0;
                  int dirY = 0;
                  // During the tutorial, touches only count inside four fixed screen rectangles
                  // instead of the touch keys.
                  if (GameScreen2.tutorialActive && !GameScreen2.isState(10)) {
                     if (!GameScreen2.isKeyDown(keyLeft) && !GameScreen2.isKeyPressed(keyLeft) && !GameScreen2.isTouchIn(216, 149, 50, 31)) {
                        if (GameScreen2.isKeyDown(keyRight) || GameScreen2.isKeyPressed(keyRight) || GameScreen2.isTouchIn(371, 150, 50, 31)) {
                           dirX = 1;
                        }
                     } else {
                        dirX = -1;
                     }

                     if (!GameScreen2.isKeyDown(keyUp) && !GameScreen2.isKeyPressed(keyUp) && !GameScreen2.isTouchIn(293, 89, 50, 31)) {
                        if (GameScreen2.isKeyDown(keyDown) || GameScreen2.isKeyPressed(keyDown) || GameScreen2.isTouchIn(293, 220, 50, 31)) {
                           dirY = 1;
                        }
                     } else {
                        dirY = -1;
                     }
                  } else {
                     if (!GameScreen2.isKeyDown(keyLeft) && !GameScreen2.isKeyPressed(keyLeft) && !GameScreen2.isTouchKey(keyLeft)) {
                        if (GameScreen2.isKeyDown(keyRight) || GameScreen2.isKeyPressed(keyRight) || GameScreen2.isTouchKey(keyRight)) {
                           dirX = 1;
                        }
                     } else {
                        dirX = -1;
                     }

                     if (!GameScreen2.isKeyDown(keyUp) && !GameScreen2.isKeyPressed(keyUp) && !GameScreen2.isTouchKey(keyUp)) {
                        if (GameScreen2.isKeyDown(keyDown) || GameScreen2.isKeyPressed(keyDown) || GameScreen2.isTouchKey(keyDown)) {
                           dirY = 1;
                        }
                     } else {
                        dirY = -1;
                     }
                  }

                  if (dirX != 0 || dirY != 0) {
                     GameScreen2.autoAttack = false;
                  }

                  int stepY = dirY;
                  int stepX = dirX;
                  HeroUnit stepper = mover;
                  if (stepX != 0 || stepY != 0) {
                     // Any manual step first tells the server the current skill stops.
                     GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
                     int moveDX = stepX * 24;
                     int moveDY = stepY * 24;
                     // The probe point lies reach px ahead of the hero in the step direction: 5 by
                     // 3 px normally, 15 by 10 px in a special form.
                     int reachX = stepper.isSpecialState() ? 15 : 5;
                     int reachY = stepper.isSpecialState() ? 10 : 3;
                     int n;
                     // On tile types 0..19 the step comes from pathOffsets by side. Example:
                     // stepping right from tile type n uses pathOffsets[n][3] instead of (24, 0).
                     if ((n = tileAt(stepper.x + stepX * reachX, stepper.y + stepY * reachY)) >= 0 && n <= 19) {
                        int sideIdx = -1;
                        if (stepY != 0) {
                           sideIdx = stepY == 1 ? 1 : 0;
                        } else if (stepX != 0) {
                           sideIdx = stepX == 1 ? 3 : 2;
                        }

                        if (sideIdx != -1) {
                           byte[] offs;
                           moveDX = (offs = pathOffsets[n][sideIdx])[0];
                           moveDY = offs[1];
                        }
                     }

                     int baseX = stepper.x + moveDX;
                     int baseY = stepper.y + moveDY;
                     int probeX = baseX + stepX * reachX;
                     int probeY = baseY + stepY * reachY;
                     int hitX = 0;
                     int hitY = 0;
                     int hitFlagX = 0;
                     int hitFlagY = 0;
                     // Type -1 leaves the probe alone. Type 23 slides along the edge, and any
                     // other type snaps the probe to the tile origin plus spawnOffsets (types
                     // 0..19) or plus nothing.
                     switch(n = tileAt(probeX, probeY)) {
                        case -1:
                           break;
                        case 23:
                           // hitFlagY holds the x correction and hitFlagX the y correction. Moving
                           // right from probe x 130 (130 % 24 = 10) gives -11, so x 119, the last
                           // pixel of the tile before. Moving left from 130 gives 24 - 10 + 1 =
                           // 15, so x 145.
                           if (stepX == 1) {
                              hitFlagY = -(probeX % 24 + 1);
                           } else if (stepX == -1) {
                              hitFlagY = 24 - probeX % 24 + 1;
                           }

                           if (stepY == 1) {
                              hitFlagX = -(probeY % 24 + 1);
                           } else if (stepY == -1) {
                              hitFlagX = 24 - probeY % 24 + 1;
                           }

                           int candX = probeX + hitFlagY;
                           int candY = probeY + hitFlagX;
                           int tileCX = candX / 24;
                           int tileCY = candY / 24;
                           int sideY = stepY;
                           int sideX = stepX;
                           int tcy = tileCY;
                           int tcx = tileCX;
                           int[] adjust = new int[2];
                           boolean walkableV;
                           int side;
                           // Diagonal: if either neighbour is not walkable, the probe shifts a
                           // full tile along x when the vertical neighbour is walkable, and along
                           // y otherwise. Straight moves slide ±24 px sideways as sideBlocked
                           // decides.
                           if (sideX != 0 && sideY != 0) {
                              walkableV = Actor.isWalkable(tcx, tcy + sideY);
                              boolean walkableH = Actor.isWalkable(tcx + sideX, tcy);
                              if (!walkableV || !walkableH) {
                                 if (walkableV) {
                                    adjust[0] = sideX * 24;
                                 } else {
                                    adjust[1] = sideY * 24;
                                 }
                              }
                           } else if (sideX != 0) {
                              if ((side = sideBlocked(tcx, tcy, true)) > 0) {
                                 adjust[1] = 24;
                              } else if (side < 0) {
                                 adjust[1] = -24;
                              } else {
                                 adjust[1] = 0;
                              }
                           } else if (sideY != 0) {
                              if ((side = sideBlocked(tcx, tcy, false)) > 0) {
                                 adjust[0] = 24;
                              } else if (side < 0) {
                                 adjust[0] = -24;
                              } else {
                                 adjust[0] = 0;
                              }
                           }

                           int[] adj = adjust;
                           probeX = candX + adj[0];
                           probeY = candY + adj[1];
                           break;
                        default:
                           byte[] none = new byte[]{0, 0};
                           byte[] spawn = n >= 0 && n <= 19 ? spawnOffsets[n] : none;
                           probeX = probeX / 24 * 24 + spawn[0];
                           probeY = probeY / 24 * 24 + spawn[1];
                     }

                     // The hero is moved so that its probe point, not its anchor, lands on the
                     // adjusted spot, and only if that spot is not blocked.
                     if (!Actor.isBlockedAt(probeX, probeY)) {
                        stepper.moveTo(probeX - stepX * reachX, probeY - stepY * reachY);
                     }
                  }
               } else if (mover.action == 2) {
                  mover.setPhase(0);
               }
            }

            if (mover.isMoving()) {
               mover.stepMove();
               mover.checkArrival();
               // While moving, a target is picked automatically unless walking to one or a locked
               // target exists. Mode 0 tries armies, then heroes, then castles, stopping at the
               // first success.
               if (!GameScreen2.walkToTarget && (!GameScreen2.lockTarget || chosenTarget == null)) {
                  switch(autoMode) {
                     case 0:
                        if (!pickTarget(Actor.armies, false) && !pickTarget(Actor.heroes, false)) {
                           pickTarget(Actor.castles, false);
                        }
                        break;
                     case 1:
                        pickTarget(Actor.castles, true);
                        break;
                     case 2:
                        pickTarget(Actor.heroes, true);
                  }
               }

               checkBonusTarget();
            }
         }
      }

      // Key 65536 acts on the current target, except while attacking (phase 4).
      if (input && self.action != 4 && GameScreen2.isKeyPressed(65536)) {
         self.updateTarget();
      }

      if (input) {
         HeroUnit caster = self;
         boolean used;
         l5:
         {
            int slot;
            int entry;
            // A bit index from 1 to 8 selects one of eight shortcut slots on the current EquipMenu
            // page; -1 and 0 mean empty.
            if ((slot = GameScreen2.getBitIndex() - 1) >= 0 && slot <= 7 && (entry = EquipMenu.slots[EquipMenu.pageFlag][slot]) != -1 && entry != 0) {
               // Slot entry layout: the sign bit marks a skill with its id in the low 28 bits. Bit
               // 30 marks an item with its slot in bits 16..27 and its id in the low 16 bits, for
               // example (1 << 30) | (5 << 16) | 42 gives slot 5 and id 42. Bit 29 marks a
               // shortcut with its id in the low 28 bits.
               if ((entry & Integer.MIN_VALUE) != 0) {
                  int itemId;
                  Pet item;
                  if ((item = Pet.findById(itemId = entry & 268435455)) != null) {
                     if (caster.action == 4 && GameScreen2.autoFallback && item.power > maxItemRange) {
                        shakeTimer = 5;
                     } else if (caster.action != 2 && caster.action != 0 && caster.action != 7 && behavior != 1) {
                        if (item.power <= maxItemRange && !item.isCoolingDown()) {
                           pendingItem = item;
                        }
                     } else if (Pet.isKindB(item) && GameScreen2.lockedList.size() != 0) {
                        Pet.scroll = itemId;
                        Pet.refreshMenu(chosenTarget);
                        GameScreen2.pushState(71);
                     } else {
                        if (item == null || !item.isBoss()) {
                           used = caster.tryItem(item);
                           break l5;
                        }

                        ItemGrid.showMessage(GameScreen2.getText(538), 21, item.id);
                     }
                  }
               } else if ((entry & 1073741824) != 0) {
                  int slotIdx = entry >> 16 & 4095;
                  int codeVal = entry & 65535;
                  Unit unit;
                  // The item is looked up by slot first, then by id when the slot holds a
                  // different item.
                  if ((unit = GameScreen2.imageA.findBySlot(slotIdx)) == null || codeVal != unit.id) {
                     unit = GameScreen2.imageA.findById(codeVal);
                  }

                  if (unit != null) {
                     // Items with flag 64 cannot be used while attacking or in phase 7.
                     if (caster.action != 4 && caster.action != 7 || !unit.hasFlag(64)) {
                        if ((unit.flags & 16384) == 16384) {
                           GameScreen2.client.useEntryOnSlot(unit, ItemEntry.selected);
                        } else {
                           GameScreen2.client.useEntry(unit, chosenTarget);
                        }
                     } else {
                        GameScreen2.showMessage(GameScreen2.getText(611));
                     }
                  }
               } else if ((entry & 536870912) != 0) {
                  int shortcutId;
                  EquipMenu.useShortcut(shortcutId = entry & 268435455);
               }
            }

            // Only a successful tryItem above skips this line and leaves used true.
            used = false;
         }

         if (used) {
            GameScreen2.skillRefresh = 3;
         }
      }

      if (GameScreen2.autoAttack) {
         if (chosenTarget == null || !Actor.isHostile(chosenTarget)) {
            byte savedMode;
            // In mode 0 it looks for a hostile castle (mode 1) and then a hostile hero (mode 2),
            // restoring mode 0 afterwards.
            if ((savedMode = autoMode) == 0) {
               autoMode = 1;
               if ((chosenTarget = findTargetCandidate()) == null || !Actor.isHostile(chosenTarget)) {
                  autoMode = 2;
                  chosenTarget = findTargetCandidate();
               }

               autoMode = savedMode;
            } else {
               chosenTarget = findTargetCandidate();
            }
         }

         if (chosenTarget != null && GameScreen2.hero.action == 0 && Actor.isHostile(chosenTarget)) {
            GameScreen2.hero.tryItem(Pet.defaultSkill());
         }
      }

      // Key 1 stops the current skill on the server. A standing hero also re-picks a target and
      // goes idle unless it is in a timed cast.
      if (GameScreen2.isKeyPressed(1) && input) {
         GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
         if (!self.isMoving()) {
            chosenTarget = findTargetCandidate();
            if (GameScreen2.hero.action != 8) {
               GameScreen2.hero.setPhase(0);
            }
         }
      }

      recordPosition(true);
   }

   /**
    * Skips unchanged or blocked positions. With force set it also waits 2000 ms since the last
    * send: a send at 10,000 ms blocks forced sends until 12,000 ms.
    */
   static void recordPosition(boolean force) {
      int[] lastPos;
      if ((lastPos = GameScreen2.lastSentPos)[0] == GameScreen2.hero.x && lastPos[1] == GameScreen2.hero.y) {
         return;
      }

      if (force && GameScreen2.now() - GameScreen2.lastSentTime < 2000L) {
         return;
      }

      int px = GameScreen2.hero.x;
      int py = GameScreen2.hero.y;
      if (Actor.isBlockedAt(px, py)) {
         return;
      }

      GameScreen2.client.sendPosition((short)px, (short)py);
      resetAnim();
   }

   /**
    * Records what was last sent, so recordPosition can skip repeats and throttle.
    */
   static void resetAnim() {
      GameScreen2.lastSentPos[0] = GameScreen2.hero.x;
      GameScreen2.lastSentPos[1] = GameScreen2.hero.y;
      GameScreen2.sendCounter = 0;
      GameScreen2.lastSentTime = GameScreen2.now();
   }

   private boolean isSpecialState() {
      if (this.kind == 0 && this.spriteForm != 0 && this.spriteForm >= 1 && this.spriteForm <= 3) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Forms outside 1..3 are ignored. alt -1 keeps the previous alt value. randIdx keeps the
    * palette in its low 8 bits and the tint in bits 8..15, as renderSprite reads them.
    */
   final void setSpecial(int form, int alt, int randIdx) {
      if (form <= 3 && form >= 1) {
         this.spriteForm = form;
         if (alt != -1) {
            this.spriteAlt = alt;
         }

         this.spriteIndex = randIdx;
         this.setAction(0, this.getFrameA());
      }
   }

   /**
    * Only acts in a special form; the server is told only when force is set and sharesCount is on.
    */
   final void endSpecial(boolean force) {
      if (!this.isSpecialState()) {
         return;
      }

      this.spriteForm = 0;
      this.spriteAlt = 0;
      this.spriteIndex = -1;
      this.setAnim(this.frameForState(this.action));
      if (force && this.sharesCount) {
         GameScreen2.client.sendTransformEnd();
      }

   }

   /**
    * Only draws special forms; otherwise it returns null so callers keep their bounds. Sheets
    * above 73 are replaced by 71 and logged. The walk key picks animation 1 and the stand key
    * animation 0, each at the current frame. Any other key shows frame 0 of animation 0, and
    * out-of-range frames fall back to 0.
    */
   private int[] renderSprite(Graphics graphics, int x0, int y0, int facingArg, boolean measureOnly) {
      try {
         int sheet;
         Sprite spr;
         int animSel;
         int frameNo;
         int sub;
         if (this.isSpecialState() && this.spriteForm >= 0 && this.spriteForm < Constants.TRANSFORM_SHEETS.length) {
            if ((sheet = Constants.TRANSFORM_SHEETS[this.spriteForm]) > 73) {
               sheet = 71;
               Utils.print(GameScreen2.getText(612) + this.spriteForm);
            }

            if ((spr = ImageCache.load(sheet)) == null) {
               return null;
            } else {
               int animKeyLocal = this.animKey;
               int baseKey = this.getFrameB();
               HeroUnit self = this;
               if (animKeyLocal == baseKey + this.dir * 51) {
                  animSel = 1;
                  frameNo = this.frame;
               } else {
                  int animKey1 = this.animKey;
                  int keyAlt = this.getFrameA();
                  HeroUnit self1 = this;
                  if (animKey1 == keyAlt + this.dir * 51) {
                     animSel = 0;
                     frameNo = this.frame;
                  } else {
                     animSel = 0;
                     frameNo = 0;
                  }
               }

               if ((sub = this.spriteIndex & 255) >= 0 && sub < spr.palettes.length && spr.palettes[sub] != null) {
                  spr.setPalette(sub);
               }

               spr.setTint(this.spriteIndex >> 8 & 255);
               if (frameNo >= spr.frameCount(animSel)) {
                  frameNo = 0;
               }

               if (!measureOnly) {
                  StatusReport.values[3]++;
                  if (this.spriteForm != 0) {
                     StatusReport.record(this.spriteForm);
                  }

                  spr.drawFrame(graphics, animSel, frameNo, x0, y0, facingArg, 0, 0);
               }

               int[] boxes = new int[4];
               // Bounds are measured at the hero's own scaled world position, not at x0/y0.
               spr.measureFrame(boxes, animSel, frameNo, this.x * 3 >> 1, this.y * 3 >> 1, facingArg);
               return boxes;
            }
         } else {
            return null;
         }
      } catch (Exception ignored) {
         return null;
      }
   }

   private boolean isBaseForm() {
      HeroUnit self = this;
      if (this.formIndex == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Base form: every key except 16 becomes 43. Form 1 keeps keys unchanged, and other forms add
    * 22, so mapFrame(6) in form 2 is 28.
    */
   final int mapFrame(int frameIn) {
      if (this.isBaseForm()) {
         if (frameIn == 16) {
            return frameIn;
         } else {
            return 43;
         }
      } else {
         int offset = this.formIndex == 1 ? 1 : 0;
         if (offset != 0) {
            return frameIn;
         } else {
            return frameIn + 22;
         }
      }
   }

   /**
    * State 0 adds 1 and state 4 adds 2, so baseFrames[1] = 0 in state 4 gives key 2.
    */
   private int offsetFrame(int frameIn) {
      byte offset = 0;
      if (this.state == 0) {
         offset = 1;
      } else if (this.state == 4) {
         offset = 2;
      }

      return frameIn + offset;
   }

   private int getFrameA() {
      if (this.isSpecialState()) {
         int[] frames = HeroUnit.stateFrames;
         return frames[this.formIndex];
      } else {
         int[] frames = baseFrames;
         return this.offsetFrame(frames[this.formIndex]);
      }
   }

   private int getFrameB() {
      if (this.isSpecialState()) {
         int[] frames = HeroUnit.pairFrames;
         return frames[this.formIndex];
      } else {
         int[] frames = HeroUnit.altFrames;
         return this.offsetFrame(frames[this.formIndex]);
      }
   }

   private int getFrameC() {
      int[] frames = HeroUnit.cFrames;
      return frames[this.formIndex];
   }

   /**
    * Phases 0/1 stand, 2/3 walk, 4 attack, 5/6 death and 7/8 casting animation keys, all adjusted
    * for the current form.
    */
   private int frameForState(int st) {
      switch(st) {
         case 0:
         case 1:
            return this.getFrameA();
         case 2:
         case 3:
            return this.getFrameB();
         case 4:
            return this.mapFrame(6);
         case 5:
         case 6:
            return this.mapFrame(16);
         case 7:
         case 8:
            return this.mapFrame(20);
         default:
            return this.getFrameA();
      }
   }

   /**
    * Reuses one ItemEntry per hero; init(index, slot) resets it before the text and offsets are
    * set.
    */
   public final void setAnimation(int index, String text, byte offsetX, byte offsetY, byte flags, byte slot) {
      if (this.anim == null) {
         this.anim = new ItemEntry();
      }

      this.anim.init(index, slot);
      this.anim.title = text;
      this.anim.offsetX = offsetX;
      this.anim.offsetY = offsetY;
      this.anim.flags = flags;
   }

   /**
    * Keeps the ItemEntry but blanks it with index -1 and clears the shared ItemEntry.selected.
    */
   public final void clearTitle() {
      hitFlash = 0;
      if (this.anim != null) {
         this.anim.init(-1, 0);
      }

      ItemEntry.selected = -1;
   }

   private void setAnimLoop(int mode) {
      if (this.anim != null) {
         this.anim.state = mode;
      }

   }

   /**
    * clearRoute and resetRoute both reset the shared duel state, so calling either on any hero
    * ends the duel for everyone.
    */
   final void clearRoute() {
      HeroUnit.duelA = null;
      HeroUnit.duelB = null;
      HeroUnit.duelPairA = 0;
      HeroUnit.duelPairB = 0;
      HeroUnit.duelState = 0;
      HeroUnit.timerEnd = 0L;
      HeroUnit.targetX2 = 0;
      HeroUnit.targetY2 = 0;
      this.duelText = null;
   }

   final void resetRoute() {
      HeroUnit.duelA = null;
      HeroUnit.duelB = null;
      HeroUnit.duelPairA = 0;
      HeroUnit.duelPairB = 0;
      HeroUnit.duelState = 0;
      HeroUnit.timerEnd = 0L;
      HeroUnit.targetX2 = 0;
      HeroUnit.targetY2 = 0;
      this.duelText = null;
   }

   static void setDuelPair(HeroUnit a, HeroUnit b) {
      HeroUnit.duelA = a;
      HeroUnit.duelB = b;
   }

   /**
    * Ignored unless the local hero is one of the two sides. duration is in milliseconds and the
    * first text is whole seconds: 5000 shows "5".
    */
   final void startDuel(HeroUnit a, HeroUnit b, int pairA, int pairB, int tx, int ty, int duration) {
      if (a != GameScreen2.hero && b != GameScreen2.hero) {
         GameScreen2.getText(613);
      } else {
         setDuelPair(a, b);
         duelState = 1;
         setDuelTimer(duration);
         HeroUnit.targetX2 = tx;
         HeroUnit.targetY2 = ty;
         HeroUnit.duelPairA = pairA;
         HeroUnit.duelPairB = pairB;
         this.duelText = (new StringBuffer()).append("").append(duration / 1000).toString();
         MenuRenderer.tickCounter = 0;
      }
   }

   static boolean isDueling() {
      if (duelState != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Matches only while fighting or in the grace period (states 2 and 3), by object or by id.
    */
   final boolean isPairedWith(HeroUnit other) {
      boolean paired = false;
      if (duelState == 2 || duelState == 3) {
         paired = true;
      }

      if (paired && (duelA == other || duelPairA == other.id || duelB == other || duelPairB == other.id)) {
         return true;
      } else {
         return false;
      }
   }

   private static void setDuelTimer(int duration) {
      timerEnd = GameScreen2.now() + (long)duration;
   }

   /**
    * Out of range means more than 300 px from the duel centre.
    */
   private boolean isOutOfRange() {
      if (!this.inRange(targetX2, targetY2, 300)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows text 614 when flag is true for duelA (or false for duelB) and 615 otherwise, puts both
    * sides idle, and enters state 4.
    */
   final void beginRetreat(boolean flag) {
      this.duelText = (duelA == this ? flag : !flag) ? GameScreen2.getText(614) : GameScreen2.getText(615);
      MenuRenderer.tickCounter = 0;
      if (duelA != null) {
         duelA.setPhase(0);
      }

      if (duelB != null) {
         duelB.setPhase(0);
      }

      duelState = 4;
   }

   /**
    * Duel state machine. State 1 counts down and updates the text only when the second changes:
    * 2300 ms left shows (2300 / 1000) + 1 = 3. At expiry it enters 2 and targets the opponent if
    * it is within 300 px.
    */
   final void tickDuel() {
      if (isDueling()) {
         {
            long now = GameScreen2.now();
            switch(duelState) {
               case 0:
               default:
                  (new StringBuffer()).append(GameScreen2.getText(617)).append(duelState).toString();
                  break;
               case 1:
                  if (now > timerEnd) {
                     duelState = 2;
                     timerEnd = 0L;
                     HeroUnit other;
                     if ((other = duelA == this ? duelB : duelA) != null && other != chosenTarget && this.inRange(other.x, other.y, 300)) {
                        chosenTarget = other;
                     }

                     MenuRenderer.tickCounter = 0;
                     this.duelText = GameScreen2.getText(616);
                     return;
                  }

                  String newTime = (new StringBuffer()).append("").append((timerEnd - now) / 1000L + 1L).toString();
                  if (this.duelText != null && this.duelText.compareTo(newTime) == 0) {
                     break;
                  }

                  MenuRenderer.tickCounter = 0;
                  this.duelText = newTime;
                  return;
               case 2:
                  // Leaving the 300 px ring starts a 9999 ms grace period, first shown as 10.
                  if (this.isOutOfRange()) {
                     duelState = 3;
                     setDuelTimer(9999);
                     this.duelText = (new StringBuffer()).append("").append((timerEnd - now) / 1000L + 1L).toString();
                     return;
                  }
                  break;
               case 3:
                  // When the grace period runs out the result is sent with duelA and duelB;
                  // returning inside the ring first goes back to fighting.
                  if (now > timerEnd) {
                     GameScreen2.client.sendDuelResult(duelA, duelB);
                     timerEnd = 0L;
                     this.duelText = null;
                     MenuRenderer.tickCounter = 0;
                  } else {
                     if (!this.isOutOfRange()) {
                        duelState = 2;
                        timerEnd = 0L;
                        this.duelText = null;
                        return;
                     }

                     String remaining = (new StringBuffer()).append("").append((timerEnd - now) / 1000L + 1L).toString();
                     if (this.duelText == null || this.duelText.compareTo(remaining) != 0) {
                        MenuRenderer.tickCounter = 0;
                        this.duelText = remaining;
                     }
                  }
                  break;
               case 4:
                  // State 4 waits until paintDuelText has cleared its text, then state 5 resets
                  // the duel.
                  if (this.duelText == null) {
                     duelState = 5;
                  }
                  break;
               case 5:
                  HeroUnit self = this;
                  self.resetRoute();
            }

         }
      }
   }

   /**
    * Draws the 300 px ring around the duel centre: 300 world px scale to 450 screen px, a 900 px
    * circle. A second arc one pixel off thickens it, and both colors cycle over 5 frames.
    */
   final void drawUnderlay(Graphics graphics) {
      if (!isDueling()) {
         return;
      }
      {
         int cx = (targetX2 - GameScreen2.cameraX - 300) * 3 >> 1;
         int cy = (targetY2 - GameScreen2.cameraY - 300) * 3 >> 1;
         graphics.setColor(12303104 + GameCanvas.frameCount % 5 * 1118481);
         graphics.drawArc(cx, cy, 900, 900, 0, 360);
         graphics.setColor(6710818 + GameCanvas.frameCount % 5 * 1118481);
         graphics.drawArc(cx + 1, cy + 1, 900, 900, 0, 360);
      }
   }

   /**
    * States 1 and 3 draw the text with the sprite-frame charset and shadow, states 2 and 4 with
    * fixed glyph colors. The text is dropped when MenuRenderer.tickCounter reads 0 after the draw,
    * which is what tickDuel's state 4 waits for.
    */
   final void paintDuelText(Graphics graphics) {
      if (isDueling()) {
         {
            boolean shadow;
            switch(duelState) {
               case 0:
                  break;
               case 1:
               case 2:
               case 3:
               case 4:
                  if (this.duelText != null) {
                     shadow = 4 != duelState && 2 != duelState;
                     TextRenderer.setCharset(4);
                     if (shadow) {
                        TextRenderer.setSpriteFrame(0);
                     } else {
                        TextRenderer.setGlyphColor(graphics, 16711680, 16777215, -1);
                     }

                     MenuRenderer.drawTypewriterText(graphics, this.duelText, (this.x - GameScreen2.cameraX) * 3 >> 1, ((this.y - GameScreen2.cameraY) * 3 >> 1) - TextRenderer.getSpacing(3), 4, 3, shadow);
                     if (shadow) {
                        TextRenderer.setSpriteFrame(0);
                     }

                     if (MenuRenderer.tickCounter == 0) {
                        this.duelText = null;
                     }

                     TextRenderer.setMode((byte)1);
                     break;
                  }
                  break;
               default:
            }

         }
      }
   }

   /**
    * Every behavior except 1 ends a special form and tells the server.
    */
   private static void setBehavior(int newBehavior) {
      if (newBehavior != 1) {
         GameScreen2.hero.endSpecial(true);
      }

      behavior = newBehavior;
   }

   public static void stampItem(int itemId) {
      Pet item;
      if ((item = Pet.findById(itemId)) != null) {
         item.lastUsed = GameScreen2.now();
      }

      GameScreen2.skillRefresh = 3;
   }

   public static void setSkillCooldown(int itemId, int delay) {
      Pet item;
      if ((item = Pet.findById(itemId)) != null) {
         item.startCooldown(delay);
      }

      GameScreen2.skillRefresh = 3;
   }

   /**
    * Inclusive test on squared distances: an offset of (30, 40) is 50 px, so 2500 > 48 * 48 = 2304
    * and is out of range 48.
    */
   private boolean inRange(int rx, int ry, int range) {
      int dx2 = this.x - rx;
      int dy2 = this.y - ry;
      if (range * range < dx2 * dx2 + dy2 * dy2) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The range is the item's attack value; an unknown item id counts as out of range.
    */
   private boolean inSkillRange(Actor target, int itemId) {
      Pet item;
      if ((item = Pet.findById(itemId)) == null) {
         return false;
      } else {
         return this.inRange(target.x, target.y, item.attack);
      }
   }

   /**
    * In the base form only item 3001 may be used, and nothing during a duel countdown or with type
    * <= 0. Kind A items aim at the hero, kind B at a friendly target or else the hero, and all
    * others at a hostile target found as in updateHeroTick. Returns true when the item was used,
    * started casting, or started a walk into range.
    */
   final boolean tryItem(Pet item) {
      if (item == null) {
         return false;
      } else {
         boolean baseForm = this.kind == 0 && this.isBaseForm();
         if (baseForm && item.id != 3001) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(GameScreen2.getText(618));
            GameScreen2.showMessage(buffer.toString());
            return false;
         } else if (duelState == 1) {
            GameScreen2.showMessage(GameScreen2.getText(619));
            return false;
         } else {
            byte cost;
            if ((cost = item.type) <= 0) {
               return false;
            } else {
               if (Pet.isKindA(item)) {
                  pendingTarget = this;
               } else if (Pet.isKindB(item)) {
                  if (chosenTarget != null && !Actor.isHostile(chosenTarget)) {
                     pendingTarget = chosenTarget;
                  } else {
                     pendingTarget = this;
                  }
               } else {
                  if (chosenTarget == null || !Actor.isHostile(chosenTarget)) {
                     if (autoMode == 0) {
                        autoMode = 1;
                        if ((chosenTarget = findTargetCandidate()) == null || !Actor.isHostile(chosenTarget)) {
                           autoMode = 2;
                           chosenTarget = findTargetCandidate();
                        }

                        autoMode = 0;
                     } else {
                        chosenTarget = findTargetCandidate();
                     }
                  }

                  pendingTarget = chosenTarget;
               }

               Actor target = pendingTarget;
               Pet candidate = item;
               Actor victim = target;
               Actor user = this;
               Pet usable;
               l1:
               {
                  if (candidate == null) {
                     usable = null;
                  } else if (user.isDepleted()) {
                     usable = null;
                  } else if (victim != null && !victim.isDepleted()) {
                     if (candidate.isCoolingDown()) {
                        usable = null;
                     } else if (GameScreen2.now() - itemUseTime < (long)Pet.globalCooldown) {
                        usable = null;
                     } else if (victim.group != user.group) {
                        usable = null;
                     } else {
                        if (Pet.isKindA(candidate)) {
                           if (victim != GameScreen2.hero) {
                              usable = null;
                              break l1;
                           }
                        } else if (Pet.isKindC(candidate) && !Actor.isHostile(victim)) {
                           usable = null;
                           break l1;
                        }

                        if (victim.hasEffect(6)) {
                           usable = null;
                        } else if (candidate.power > maxItemRange) {
                           if (GameScreen2.autoFallback) {
                              usable = Pet.defaultSkill();
                           } else {
                              shakeTimer = 5;
                              usable = null;
                           }
                        } else {
                           usable = !user.hasEffect(8) && (candidate.id == Pet.basicAttackId() || !user.hasEffect(7)) ? candidate : null;
                        }
                     }
                  } else {
                     usable = null;
                  }
               }

               Pet chosen = usable;
               if (usable == null) {
                  return false;
               } else {
                  lastItemId = chosen.id;
                  if (this.action == 7) {
                     this.action = 4;
                  }

                  // Out of range: the commanded walk is dropped and a path to the target is
                  // requested. behavior 1 lets updateMove retry the item on arrival, and no path
                  // stops everything.
                  if (!this.inSkillRange(pendingTarget, chosen.id)) {
                     inCommand = false;
                     this.stopMoving();
                     GameScreen2.clearSelection();
                     this.targetX = pendingTarget.x;
                     this.targetY = pendingTarget.y;
                     if (GameScreen2.moveToCell(this.targetX, this.targetY, false)) {
                        setBehavior(1);
                     } else {
                        this.stopAll();
                     }
                  } else {
                     // Turns a hero in state 6 or 2 to face the target when it stands on the other
                     // side.
                     if (this.state == 6 && this.x < pendingTarget.x) {
                        this.setFacing(2);
                     } else if (this.state == 2 && this.x > pendingTarget.x) {
                        this.setFacing(6);
                     }

                     // Items with hp > 0 first wind up (behavior 2, phase 4, casting flag 64) and
                     // updateMove uses them after Pet.castDuration; others are used at once.
                     if (chosen.hp > 0) {
                        setBehavior(2);
                        castStart = GameScreen2.now();
                        this.setPhase(4);
                        this.setAnim(this.getFrameC());
                        this.drawFlags |= 64;
                        GameScreen2.client.sendAnimation((short)this.getFrameC(), (short)this.drawFlags);
                     } else {
                        this.useItem(pendingTarget, chosen.id);
                     }

                     this.setVelocity(0, 0);
                  }

                  return true;
               }
            }
         }
      }
   }

   /**
    * Starts behavior 3 and the global cooldown, faces the target and plays the attack animation.
    * The server is told of the skill, with the hero's position if it walked into range. Items that
    * are isBoss or isHero end the skill state right away.
    */
   private void useItem(Actor target, int itemId) {
      Pet item;
      if ((item = Pet.findById(itemId)) == null) {
         return;
      }

      setBehavior(3);
      itemUseTime = GameScreen2.now();
      this.faceTowards(target.x, target.y);
      if (itemId == Pet.basicAttackId()) {
         if (GameScreen2.hero.heroClass == 0) {
            SoundManager.playLoop(10, 0, 0);
         } else if (GameScreen2.hero.heroClass == 1) {
            SoundManager.playLoop(11, 0, 0);
         } else if (GameScreen2.hero.heroClass == 2) {
            SoundManager.playLoop(12, 0, 0);
         }

         // Basic attacks cycle nextSkillId through the class's attack keys
         // ATTACK_FRAMES[2c]..ATTACK_FRAMES[2c + 1], restarting at the first when it falls
         // outside, so successive attacks alternate animations.
         if (nextSkillId < this.mapFrame(Constants.ATTACK_FRAMES[this.heroClass << 1]) || nextSkillId > this.mapFrame(Constants.ATTACK_FRAMES[(this.heroClass << 1) + 1])) {
            nextSkillId = this.mapFrame(Constants.ATTACK_FRAMES[this.heroClass << 1]);
         }

         this.setAction(4, nextSkillId);
         ++nextSkillId;
      } else {
         this.setAction(4, this.mapFrame(item.image));
      }

      int targetId = target.id;
      if (this.moveRequested) {
         GameScreen2.client.sendSkill(targetId, itemId, (short)this.x, (short)this.y);
      } else {
         GameScreen2.client.sendSkill(targetId, itemId, (short)-1, (short)-1);
      }

      if (!item.isBoss() && !item.isHero()) {
         return;
      }

      this.stopAll();
   }

   /**
    * Timed cast (phase 8) of duration ms. The position is sent first, without the 2-second
    * throttle.
    */
   public final void setTarget(int duration) {
      this.setPhase(8);
      castStart = GameScreen2.now();
      castTime = duration;
      recordPosition(false);
      GameScreen2.client.sendCastStart();
   }

   public final void cancelCast(boolean force) {
      setBehavior(0);
      this.setPhase(0);
      castTime = 0;
      castStart = 0L;
   }

   /**
    * Shown in phase 8, and in phases 4/7 during behavior 2 or 4. It returns when the total is 0 so
    * the division cannot fail. Example: bar width 40 gives inner width 36; with a 2000 ms total
    * and 500 ms elapsed the fill is 9 px, capped at 36.
    */
   public final void paintCastBar(Graphics graphics) {
      if (this.action == 8 || (this.action == 4 || this.action == 7) && (behavior == 2 || behavior == 4)) {
         int barWidth = GameScreen2.uiImages.width(69);
         int barX = ((this.x - GameScreen2.cameraX) * 3 >> 1) - barWidth / 2;
         int barY = (this.y - GameScreen2.cameraY) * 3 >> 1;
         int total;
         if (this.action == 8) {
            if (this.isDepleted() || this.hasEffect(8)) {
               return;
            }

            total = castTime;
         } else if (behavior == 4) {
            total = 3000;
         } else {
            total = Pet.castDuration(lastItemId);
         }

         if (total == 0) {
            return;
         }

         int innerW = barWidth - 4;
         int elapsed;
         int fill;
         if ((fill = (elapsed = (int)(GameScreen2.now() - castStart)) * innerW / total) > innerW) {
            fill = innerW;
         }

         GameScreen2.uiImages.draw(69, barX, barY, 0);
         barX += 2;
         barY += 2;
         graphics.setColor(1491657);
         graphics.fillRect(barX, barY, fill, 2);
      }

   }

   private static boolean isInvalid(Actor target) {
      if (target != null && !target.isDepleted() && !target.active) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Skill state machine for the local hero, called each frame from updateHeroTick. It stops
    * everything in the base form, when dead, with behavior 0, or with a gone target (except during
    * behavior 3). Direction input collected in pendingFlags cancels everything except behavior 3.
    */
   private void updateMove(boolean z) {
      if (GameScreen2.hero.isBaseForm()) {
         this.stopAll();
      } else if (this.isDepleted() || behavior == 0) {
         GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
         this.stopAll();
      } else if (isInvalid(pendingTarget) && behavior != 3) {
         GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
         this.stopAll();
      } else if (lastItemId < 0) {
         if (this.isCoolingDown() && GameScreen2.now() - itemUseTime > (long)Pet.globalCooldown) {
            this.stopAll();
         }

         GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
      } else {
         pendingFlags |= GameScreen2.activeFlags;
         int done = 0;
         if (isSet(keyDirections) && z && behavior != 3) {
            inCommand = false;
            GameScreen2.clearSelection();
            done = 1;
            pendingFlags = 0;
         }

         {
            switch(behavior) {
               case 1:
                  // Behavior 1: on arrival, a target in range gets the item again through tryItem.
                  // A target that moved to another cell after the path ended gets a new path.
                  // Otherwise the next path tile is walked.
                  if (!this.isMoving() && !inCommand) {
                     done = 1;
                     break;
                  }

                  this.moveRequested = true;
                  if (!this.isMoving()) {
                     if (isInvalid(pendingTarget)) {
                        inCommand = false;
                        GameScreen2.clearSelection();
                        done = 1;
                     } else if (pendingTarget != null && this.inSkillRange(pendingTarget, lastItemId)) {
                        pathIndex = -1;
                        inCommand = false;
                        GameScreen2.clearSelection();
                        if (pendingTarget != null) {
                           this.tryItem(Pet.findById(lastItemId));
                        } else {
                           GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
                           this.stopAll();
                        }
                     } else if (pathIndex < 0 && !GameScreen2.sameCell(pendingTarget.x, pendingTarget.y, this.targetX, this.targetY)) {
                        this.targetX = pendingTarget.x;
                        this.targetY = pendingTarget.y;
                        if (GameScreen2.moveToCell(this.targetX, this.targetY, false)) {
                           setBehavior(1);
                        } else {
                           GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
                           this.stopAll();
                        }
                     } else {
                        int tileX = GameScreen2.pathFinder.tileX(pathIndex);
                        int tileY = GameScreen2.pathFinder.tileY(pathIndex);
                        if (this.action == 0) {
                           this.setPhase(2);
                        }

                        int px = tileX * 24 + 12;
                        int py = tileY * 24 + 12;
                        this.moveTo(px, py, this.computeCost(this.x, this.y, px, py));
                        this.setPhase(2);
                        --pathIndex;
                     }
                  }

                  if (this.isMoving()) {
                     this.stepMove();
                     this.checkArrival();
                  }
                  break;
               case 2:
               case 4:
                  // Behaviors 2 and 4 wait for the cast time: 4 reports sendCastDone after 3000
                  // ms, 2 uses the item after Pet.castDuration.
                  if (2 == behavior && isInvalid(pendingTarget)) {
                     done = 1;
                  } else if (isSet(keyDirections) && z) {
                     done = 1;
                     pendingFlags = 0;
                  } else if (4 == behavior) {
                     if (GameScreen2.now() >= castStart + 3000L) {
                        int itemId = lastItemId;
                        GameScreen2.client.sendCastDone(this.id, itemId, this.id);
                        this.setPhase(0);
                     }
                  } else if (GameScreen2.now() >= castStart + (long)Pet.castDuration(lastItemId)) {
                     this.useItem(pendingTarget, lastItemId);
                  }
                  break;
               case 3:
                  // Behavior 3 waits out the global cooldown, then repeats the default skill. It
                  // stops for a gone target, a kind 2 target, direction input, a cancel request,
                  // or when neither a queued skill nor autoFallback exists.
                  if (GameScreen2.now() - itemUseTime > (long)Pet.globalCooldown) {
                     if (isInvalid(pendingTarget)) {
                        GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
                        done = 1;
                        break;
                     }

                     if (pendingTarget.kind == 2) {
                        done = 1;
                        break;
                     }

                     if (isSet(keyDirections) && z) {
                        done = 1;
                        pendingFlags = 0;
                     } else if (GameScreen2.cancelRequested) {
                        done = 1;
                        pendingFlags = 0;
                        GameScreen2.cancelRequested = false;
                     } else {
                        if (pendingItem == null && !GameScreen2.autoFallback) {
                           done = 1;
                           break;
                        }

                        this.tryItem(Pet.defaultSkill());
                     }
                  }
               default:
            }
         }

         if (done != 0) {
            this.stopAll();
         }

      }
   }

   /**
    * Resets behavior and phase, tells the server the skill stopped and which animation shows,
    * clears Pet.selected, and runs any deferred linked menu action exactly once.
    */
   private void stopAll() {
      setBehavior(0);
      this.setPhase(0);
      GameScreen2.client.sendSkill(-1, -1, (short)-1, (short)-1);
      GameScreen2.client.sendAnimation((short)this.animKey, (short)this.drawFlags);
      Pet.selected = 0;
      if (linkedId != -1) {
         MenuScreen.executeAction(linkedId, linkX, linkY, 0);
         linkedId = -1;
      }

   }

   private static boolean isSet(int mask) {
      if ((pendingFlags & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Parameter 0 sets the bump variant; 8 and 20 set the look base and its override.
    */
   public final void setParam(int index, int value) {
      switch(index) {
         case 0: {
            byte mark = (byte)value;
            HeroUnit self = this;
            (new StringBuffer()).append(self.name).append(GameScreen2.getText(621)).append("  M = ").append(mark).toString();
            if (self.bumpState != null) {
               self.bumpState[0] = mark;
            }

            return;
         }
         // A base look whose form is 0 forces formIndex 0 even when an override applies, though
         // variant and bubble may still come from the override.
         case 8: {
            this.lookBase = value;
            int form = value >> 4 & 15;
            this.applyLook(value, this.lookOverride);
            if (form == 0) {
               this.formIndex = form;
            }

            this.setAnim(this.getFrameA());
            return;
         }
         case 20: {
            this.lookOverride = value;
            int form;
            // The override is applied only while the base look has a non-zero form.
            if ((form = this.lookBase >> 4 & 15) != 0) {
               this.applyLook(this.lookBase, value);
               this.setAnim(this.getFrameA());
            }
            break;
         }
         default:
            break;
      }
   }

   private void applyLook(int base, int override) {
      if (override > 0) {
         this.applyForm(override);
         return;
      }

      this.applyForm(base);
   }

   /**
    * Look layout: bits 8..11 bubble animation, bits 4..7 form, bits 0..3 variant. Example: 0x123
    * gives bubbleId 1, formIndex 2, variant 3.
    */
   private void applyForm(int look) {
      this.formIndex = look >> 4 & 15;
      this.variant = look & 15;
      this.bubbleId = look >> 8 & 15;
      this.bubble.setAnimation(this.bubbleId, true);
   }

   /**
    * Frames 0..16 record where the bubble goes. With bumpState[0] non-zero, frames 17 and 18 move
    * by bumpState[0] * 2, so 17 becomes 19 when it is 1.
    */
   final int mapBodyFrame(int frameIn, int bubbleX, int bubbleY, int bubbleFlags) {
      if (frameIn >= 0 && frameIn < 17) {
         this.bubbleX = bubbleX;
         this.bubbleY = bubbleY;
         this.bubbleFlags = bubbleFlags;
      }

      if (this.bumpState == null) {
         return frameIn;
      }

      for(int pass = 0; pass < 1; ++pass) {
         if (this.bumpState[0] != 0) {
            for(int index = 0; index < bumpTypes.length; ++index) {
               if (bumpTypes[index] == frameIn) {
                  return frameIn + this.bumpState[0] * bumpTypes.length;
               }
            }

            return frameIn;
         }
      }

      return frameIn;
   }

   /**
    * With vertical set it checks the tiles above (A) and below (B), otherwise left (A) and right
    * (B). A alone gives -1, B alone 1, neither 0. Both blocked gives -1 when the hero's state is 0
    * (vertical) or 6 (horizontal), and 1 otherwise.
    */
   private static int sideBlocked(int tx, int ty, boolean vertical) {
      byte blockA = (byte)((vertical ? !Actor.isWalkable(tx, ty - 1) : !Actor.isWalkable(tx - 1, ty)) ? 1 : 0);
      byte blockB = (byte)((vertical ? !Actor.isWalkable(tx, ty + 1) : !Actor.isWalkable(tx + 1, ty)) ? 1 : 0);
      if (blockA != 0 && blockB != 0) {
         byte flip = 0;
         if (vertical) {
            if (GameScreen2.hero.state == 0) {
               flip = 1;
            }
         } else if (GameScreen2.hero.state == 6) {
            flip = 1;
         }

         if (flip != 0) {
            return -1;
         } else {
            return 1;
         }
      } else if (blockA != 0) {
         return -1;
      } else {
         return blockB != 0 ? 1 : 0;
      }
   }

   /**
    * Both heroes must be level 20 or higher, GameScreen2 flag 8192 must be set, and the teams must
    * differ.
    */
   public static boolean canAttackOther(HeroUnit other) {
      if (other == null) {
         return false;
      } else if (other.level < 20 || GameScreen2.hero.level < 20) {
         return false;
      } else if (!GameScreen2.hasFlag(8192)) {
         return false;
      } else {
         return GameScreen2.hero.team != other.team;
      }
   }

   /**
    * Tiles are 24 px squares: pixel (50, 30) is tile (2, 1).
    */
   private static int tileAt(int px, int py) {
      return Actor.getTile(px / 24, py / 24);
   }

   public static boolean isTargetMode(int mode) {
      if (mode == 23) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the time a move takes: baseCost = lookupValue(60) * stats[6] / 10000, plus spriteAlt
    * percent of it in a special form. The distance from isqrt is scaled by 1000 and divided by the
    * lookup for that cost, so distance 48 with divisor 100 gives 480. A divisor of 0 returns 0.
    */
   public final short computeCost(int fromX, int fromY, int toX, int toY) {
      HeroUnit self = this;
      int v = Utils.lookupValue(60);
      int baseCost = v * self.stats[6] / 10000;
      int bonusCost = 0;
      if (self.isSpecialState()) {
         int formAlt = self.spriteAlt;
         bonusCost = 0 + baseCost * formAlt / 100;
         (new StringBuffer()).append(GameScreen2.getText(610)).append(formAlt).append("%").toString();
      }

      int totalCost = baseCost + bonusCost;
      int distBase = 0;
      long dist = (long)((toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY));
      dist = GameScreen2.isqrt(dist, 30);
      int divisor;
      if ((divisor = Utils.lookupIndexed(totalCost)) == 0) {
         return 0;
      } else {
         short result;
         if ((result = (short)((int)(Math.abs(dist) * 1000L / (long)divisor))) > 3000 && this.sharesCount) {
            Utils.print(GameScreen2.getText(603) + fromX + "." + fromY + ")(" + toX + "." + toY + ")");
         }

         return result;
      }
   }

   /**
    * Does nothing when already at the target. A move from an unblocked cell into a blocked one is
    * refused. Otherwise walkToTarget is cleared and the walk phase starts.
    */
   private void moveTo(int tx, int ty) {
      if (tx != this.x || ty != this.y) {
         short cost = this.computeCost(this.x, this.y, tx, ty);
         if (!Actor.isBlockedAt(this.x, this.y) && Actor.isBlockedAt(tx, ty)) {
            (new StringBuffer()).append(GameScreen2.getText(604)).append(this.x).append(",").append(this.y).append(")-").append("(").append(tx).append(".").append(ty).append(")").toString();
         } else {
            GameScreen2.walkToTarget = false;
            this.moveTo(tx, ty, cost);
            this.setPhase(2);
         }
      }
   }

   // ---- the names other classes call these members by

   // the layers of draw, in the order Actor2.draw has them: skill animations behind the body,
   // the selection mark, skill animations in front
   private void drawShadow(Graphics graphics, int x, int y) {
      this.drawSkills(graphics, x, y);
   }

   private void drawBack(Graphics graphics, int x, int y) {
      this.drawSelection(graphics, x, y);
   }

   private void drawFront(Graphics graphics, int x, int y) {
      this.drawSkillIcons(graphics, x, y);
   }

   /** sends the position now unless it was sent already (map entered, reborn, placed) */
   static void recordPosition() {
      // Sends without the 2-second throttle, but still skips unchanged or blocked positions.
      recordPosition(false);
   }

   /** drops the walk path updateHeroTick follows while pathIndex >= 0 */
   final void clearPath() {
      pathIndex = -1;
   }

   /** one of the 15 stats (stats[index]) */
   final void tryAssign(int index, int value) {
      // Goes through setAttribute, so an index outside 0..14 or an unchanged value does nothing.
      this.setAttribute(index, value);
   }

   /** maximum hit points (stats[4]) */
   final void setHpRaw(int value) {
      this.setAttribute(4, value);
   }

   /** maximum mana (stats[5]) */
   final void setMpRaw(short value) {
      this.setAttribute(5, value);
   }

   final void setHp(int value) {
      this.setCount(value);
   }

   final void setMp(int value) {
      this.setSecondCount(value);
   }

   final void phaseStop(int phase) {
      this.setPhase(phase);
   }

   final void stop() {
      this.stopMoving();
   }

   /**
    * Both go through tryItem, with the same target choice, cooldown and range rules.
    */
   final boolean summon(Pet item) {
      return this.tryItem(item);
   }

   final boolean equipPet(Pet item) {
      return this.tryItem(item);
   }

   /** a cast of the given length, as for the objects that take time to gather (GameScreen2) */
   public final void startCasting(int duration) {
      this.setTarget(duration);
   }

   /** touching the map while casting breaks the cast */
   public final void setActive(boolean force) {
      this.cancelCast(force);
   }

   /** the death screen (state 23) stays while the player has no hit points */
   final boolean isIdle() {
      return this.isDepleted();
   }

   /** no input while stunned (effect 8 stops moving and skills too) */
   final boolean isDisabled() {
      return this.hasEffect(8);
   }

   /** server prompts are refused while a duel is on (PacketDecoder's prompt handler) */
   final boolean isBusy() {
      return isDueling();
   }

   /** the status icons under the HUD portrait */
   final void refreshHud() {
      this.drawTimers();
   }

   /** packet 1268 without an entry: the status shown over the hero goes */
   final void showStatus(boolean shown) {
      if (!shown) {
         this.clearTitle();
      }
   }

   // team flags: getFlags(mask) sets them (2 team, 4 guild), see resetPending/resetQueued
   final void setTeamMode(int mask) {
      // Both set flag bits the same way getFlags does.
      this.getFlags(mask);
   }

   final void setPose(int mask) {
      this.getFlags(mask);
   }

   /**
    * These wrappers forward to the team-flag helpers above: set bit 2, reset hiddenList, reset
    * lockedList, clear a bit by id, and mark a member with bit 4.
    */
   static void addTeammate(int id) {
      getLevel(id);
   }

   static void clearTeam() {
      resetQueued();
   }

   static void resetSelf() {
      resetPending();
   }

   static void updateStatus(int id, int what) {
      clearFlagById(id, what);
   }

   static void assignGroup(int id, int timer, byte state) {
      updateMember(id, timer, state);
   }

   /** message 651: the server says the hero is ready */
   boolean ready;
   /** the task the server may name a target for (message 1450); none is started by this client */
   Object activeTask;
   /** the character screen draws the hero standing still (GameMenu) */
   boolean previewMode;

   final void setReady(boolean ready) {
      this.ready = ready;
   }

   final void setPreviewMode(boolean preview) {
      this.previewMode = preview;
   }

   /** message 1268: the value and the time left of one of the hero's status effects */
   final void setStatus(int id, short value, int time) {
      // Unknown effect ids are ignored; expiry is counted from GameScreen2.frameTime.
      TimedItem effect = this.findEffect(id);
      if (effect != null) {
         effect.amount = value;
         effect.expireTime = GameScreen2.frameTime() + (long)time;
      }
   }

   /** readBuff: state 5 lasts the given time */
   final void startTimer(long duration) {
      // Measured from GameScreen2.now, so stateTime is an absolute time.
      this.stateTime = GameScreen2.now() + duration;
   }

   /** what the GM screen's result page says (MenuScreen2 screen 5): 0 thanks for a report, otherwise the question was sent */
   int bonusValues;
}
