import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 游戏画面. Game screen

public final class GameScreen2 extends GameCanvas implements Constants {
   public static Font smallFont = Font.getFont(0, 0, 8);
   private static Font boldSmallFont = Font.getFont(0, 1, 8);
   public static int fontHeight = smallFont.getHeight();
   public static boolean repaintRequested = false;
   public static boolean inputBlocked = false;
   public static boolean loadingShown = false;
   public static boolean connectionOpen;
   public static boolean dataReceived;
   public static boolean sendPending;
   public static boolean menuVisible;
   public static boolean isActive = true;
   static int tickCounter = 0;
   public static Vector commands = new Vector<>();
   public static boolean waitingForReply = false;
   public static long startTime;
   public static long lastTickTime;
   static long frameTime2;
   private static boolean assertionFailed;
   private static String assertionMessage;
   private static Scene[] sceneSlots;
   public static Scene activeScene;
   private static AnimationPlayer loadingAnimation;
   private static AnimationPlayer cursorAnimation;
   public static AnimationPlayer titleAnimation;
   public static AnimationPlayer menuAnimation;
   public static AnimationPlayer iconAnimation;
   public static AnimationPlayer buttonAnimation;
   public static AnimationPlayer frameAnimation;
   public static AnimationPlayer effectAnimation;
   public static AnimationPlayer popupAnimation;
   public static AnimationPlayer markerAnimation;
   private static int animationCount;
   private static AnimationPlayer[] animationPool;
   static int pendingMessageCount;
   static String separatorText;
   static int scrollOffset;
   static int scrollLimit;
   public static Image bufferImage;
   public static Graphics bufferGraphics;
   public static int bufferOffset;
   public static int lineSpacing;
   public static boolean needsFullRedraw;
   public static boolean queueBusy;
   public static int selectedIndex;
   private static int scrollX;
   private static int scrollY;
   public static boolean menuOpen;
   private static boolean menuClosing;
   private static int pendingKey;
   public static int lastKey;
   private static String inputText;
   public static int currentPage;
   public static byte currentTab;
   public static int itemCount;
   private static int itemOffset;
   public static short[] itemIds;
   public static String playerName;
   public static String password;
   public static String serverAddress;
   public static String[] menuLabels;
   private static String[] hintLines;
   public static int[] statValues;
   public static int[] statLimits;
   public static int[] statBonuses;
   public static int currentExp;
   public static int nextLevelExp;
   private static boolean levelUpShown;
   private static int[] recentKeys;
   private static byte recentKeyCount;
   private static boolean keyBufferFull;
   public static byte inputDirection;
   static int popupX;
   static int popupY;
   static int popupWidth;
   static int[] defaultIconPair;
   static int iconFrame;
   public static boolean[] directionPressed;
   public static boolean anyDirectionPressed;
   public static byte facing;
   public static boolean autoMove;
   public static ItemGrid mainPanel;
   public static ItemGrid sidePanel;
   private static ItemGrid[] panelStack;
   public static ItemGrid infoPanel;
   public static ItemGrid chatPanel;
   public static ItemGrid statusPanel;
   public static ItemGrid menuPanel;
   public static ItemGrid dialogPanel;
   public static int panelIndex;
   public static int panelCount;
   private static boolean panelLocked;
   public static int dialogType;
   public static String dialogTitle;
   public static String dialogText;
   public static int dialogResult;
   public static ItemGrid confirmPanel;
   public static ItemGrid listPanel;
   public static ItemGrid inputPanel;
   public static ItemGrid helpPanel;
   public static ItemGrid popupPanel;
   public static String noticeText;
   public static int noticeTimer;
   public static int noticeDuration;
   public static int[] columnOffsets;
   private static int[] startIconPair;
   private static byte iconState;
   static String statusLine;
   private static String lastStatusLine;
   private static int statusX;
   private static int statusY;
   private static int statusWidth;
   private static int statusHeight;
   private static int statusScroll;
   private static int statusColor;
   public static boolean isOnline;
   public static boolean isLoggedIn;
   public static boolean isRegistered;
   private static int[] slotValues;
   public static long[] slotTimes;
   private static int[] softKeyCodes;
   private static long lastKeyTime;
   public static int keyRepeatCount;
   public static int keyRepeatDelay;
   public static Vector eventQueue;
   private static long sessionId;
   private static String sessionKey;
   private static String[] loginFields;
   private static long[] loginTimes;
   private static int[][] gridValues;
   private static int gridWidth;
   static boolean isGridDirty;
   static int gridHeight;
   static byte cursorRow;
   static byte cursorCol;
   static String[][] tableRows;
   private static int[] dialogRect;
   private static boolean isClipped;
   static int frameCounter;
   public static final int[] flagBits;
   private static int tickPhase;
   private static int tickLimit;
   public static int loadProgress;
   private static int loadStep;
   private static long loadStartTime;
   private static boolean loadFinished;
   private static int windowX;
   private static int windowY;
   private static int windowWidth;
   private static int windowTop;
   private static int windowBottom;
   private static int contentX;
   private static int contentY;
   private static int contentWidth;
   private static int contentHeight;
   private static int lineHeight;
   private static int visibleLines;
   private static int firstLine;
   private static int lastLine;
   public static String versionText;
   public static int activeRequest;
   public static Vector pendingItems;
   public static Vector receivedItems;
   public static Vector removedItems;
   public static int[] itemBuffer;
   static Vector incomingPackets;
   static Vector outgoingPackets;
   public static AnimationPlayer[] softKeyAnimations;
   private static AnimationPlayer selectionAnimation;
   static int selectionIndex;
   static String userId;
   private static String[] imeiKeys;
   private static String[] imsiKeys;
   static boolean hasImei;
   static boolean hasImsi;
   private static int[] buttonBounds;
   private static int buttonCount;
   static int touchX;
   static int touchY;
   static String[] optionLabels;
   static int optionX;
   static int optionY;
   static int optionWidth;
   static int optionHeight;
   static int optionSelected;
   static boolean optionsVisible;
   public static Scene nextScene;
   private static String[][] textPages;
   static Hashtable resourceCache;
   private static final Random random;
   static byte[] imageData;
   static byte[] paletteData;
   static byte[] mapData;
   static int mapWidth;
   static int mapHeight;
   static int mapX;
   static int mapY;
   private static int tileWidth;
   private static int tileHeight;
   private static int tileCols;
   static int tileRows;
   static boolean mapLoaded;
   private static Image mapImage;
   private static Graphics mapGraphics;
   static int cameraX;
   static int cameraY;
   private static Scene previousScene;
   static byte[] playerData;
   static Vector players;
   static int[] spawnPoint;
   static int turnCount;
   static long timestamp;
   static int requestId;
   static byte requestType;
   static int requestStatus;
   static int bytesSent;
   static int bytesReceived;
   public static int retryCount;
   private static int lastErrorCode;
   public static int errorCount;
   public static byte connectionState;
   static int reconnectDelay;
   static boolean reconnecting;
   public static boolean connectionLost;
   public static boolean serverBusy;
   public static long pingTime;
   public static int pingCount;
   private static short sequenceNumber;
   public static int maxRetries;
   public static int[] roomIds;
   public static short[] roomPlayers;
   public static short[] roomLimits;
   public static String roomName;
   public static String roomOwner;
   public static String[] roomNames;
   public static boolean showHelp;
   public static boolean showStats;
   public static boolean showMap;
   public static boolean showChat;
   public static boolean showInventory;
   public static boolean showOptions;
   private static boolean optionsChanged;
   private static int frameDelay;
   private static int frameSkip;
   private static int fpsLimit;
   private static long deadlineTime;
   public static boolean isRunningFrame;
   private static boolean animDoneA;
   private static boolean animDoneB;
   public static int frameIndex;
   static String pendingCommand;
   static int commandArgument;
   static boolean isLegacyDevice;
   private static int timeoutMs;
   static ActorDef activeNpc;
   private static int[] idArray;
   public static byte messageType;
   public static long messageTime;
   public static int messageLines;
   public static AnimationPlayer messageIcon;
   public static String messageSender;
   public static int[] popupOrigin;
   public static int[] popupSize;
   public static String[] friendNames;
   public static int[] friendIds;
   public static byte friendStatus;
   public static boolean friendsLoaded;
   private static Hashtable friendCache;
   public static String db;
   public static String chatMessage;
   public static long chatId;
   public static int chatPort;
   public static long chatTimestamp;
   private static int[][] levelTable;
   private static int[] levelCodes;
   static String[] levelNames;
   static int[] levelNumbers;
   private static String[] mapNames;
   private static int currentMapIndex;
   static String currentMap;
   private static String previousMap;
   private static int mapVersion;
   private static long mapLoadTime;
   public static boolean musicPlaying;
   private static String authToken;
   private static long authTime;
   private static int authLevel;
   private static boolean authPending;
   private static int authRetry;
   public static int[] eventTable;
   public static boolean eventActive;
   public static int eventStep;
   public static boolean eventsEnabled;
   public static AnimationPlayer effectSprite;
   private static AnimationPlayer glowSprite;
   public static AnimationPlayer exitWidget;
   private static AnimationPlayer helpWidget;
   public static boolean vibrationOn;
   public static boolean soundOn;
   public static boolean musicOn;
   static boolean doneFlag;
   private static boolean isMenuShown;
   private static boolean isPromptShown;
   private static boolean isPopupShown;
   static boolean isHintShown;
   static boolean isScoreSaved;
   private static boolean isNameEntered;
   public static boolean isTutorialOn;
   public static int pingValue;
   private static boolean isTutorialDone;
   private static int tutorialStep;
   private static int tutorialPage;
   private static int tutorialTimer;
   private static int visibleColumns;
   private static int visibleRows;
   private static int selectStartX;
   private static int selectStartY;
   static int selectEndX;
   static int selectEndY;
   private static int dragStartX;
   private static int dragStartY;
   static int dragEndX;
   static int dragEndY;
   private static int pressX;
   private static int pressY;
   static int releaseX;
   static int releaseY;
   static int lastPointerX;
   static int lastPointerY;
   private static int scrollStartX;
   private static int scrollStartY;
   private static int scrollEndX;
   private static int scrollEndY;
   private static boolean pointerDown;
   private static boolean pointerDragged;
   static boolean pointerReleased;
   private static boolean dragStarted;
   private static boolean longPress;
   static boolean zoomIn;
   static boolean zoomOut;
   private static int barX;
   private static int barY;
   private static int barWidth;
   private static int barHeight;
   private static int hintX;
   private static int hintY;
   private static int hintWidth;
   private static int hintHeight;
   private static int hintTimer;
   private static boolean hintVisible;
   private static boolean hintBlinking;
   private static int blinkCounter;
   private static int blinkPhase;
   private static boolean shadowEnabled;
   private static int shadowLevel;
   private static int arrowLeftX;
   private static int arrowLeftY;
   private static int arrowRightX;
   private static int arrowRightY;
   private static int altitude;
   private static int[][] hitRects;
   static int hitCount;
   static int hitIndex;
   private static boolean hitTestEnabled;
   private static int[][] pillRects;
   private static int idleCounter;
   private static boolean cursorOverIcon;
   private static int[] idleFrames;
   private static int[] walkFrames;
   private static int[] runFrames;
   private static int[] jumpFrames;
   private static int[] attackFrames;
   private static int[] hurtFrames;
   private static int[] deathFrames;
   private static int[] spawnFrames;
   private static int[] castFrames;
   private static int[] blockFrames;
   private static int[] dodgeFrames;
   private static int[] climbFrames;
   private static int[] swimFrames;
   static final int[] moveCodes;
   private static int[] flyFrames;
   private static int[] optionIds;
   private static int[] emoteFrames;
   private static int[][] animationTable;
   private static int animationIndex;
   private static int animationFrame;
   private static int[] animationSequence;
   private static boolean eventIconsFlag;
   private static String[] animationNames;
   public static String inputBuffer;
   public static boolean inputActive;
   private static int inputCursor;
   private static int inputLength;
   private static int inputMaxLength;
   private static int inputCaseMode;
   private static int inputLastKey;
   private static int inputKeyIndex;
   private static int inputRepeat;
   private static int inputDelay;
   private static boolean inputUppercase;
   public static String[] shopItemNames;
   public static int[] shopItemPrices;
   public static String[] shopItemDescriptions;
   public static int shopItemCount;
   public static String shopTitle;
   public static int shopPage;
   public static int shopSelection;
   public static int shopBalance;
   public static String[] rankNames;
   public static int[] rankScores;
   public static int[] rankLevels;
   public static int[] rankIds;
   public static long[] rankTimes;
   public static short[] rankFlags;
   public static int[] rankPositions;
   private static int id;
   private static int rankCount;
   public static int questId;
   public static int questStep;
   public static int questTarget;
   public static int questProgress;
   private static int questReward;
   public static int questTimer;
   public static String questTitle;
   public static int questX;
   public static int questY;
   public static int questMapId;
   public static String questGiver;
   public static String questDescription;
   public static String questHint;
   public static int giftId;
   public static int giftCount;
   public static int[] giftIds;
   public static String[] giftNames;
   public static int giftPage;
   public static int giftSelection;
   public static boolean giftReceived;
   public static int pageSize;
   public static int pageStep;
   public static boolean pageChanged;
   private static boolean listLoaded;
   private static String listTitle;
   private static byte[] listData;
   private static byte listMode;
   private static int listSelection;
   private static AnimationPlayer[] listIcons;
   private static int[] listIconIds;
   private static int[] io;
   public static int listScroll;
   private static int[] listOrder;
   static Vector listQueue;

   static {
      new Vector<>();
      new Vector<>();
      assertionFailed = false;
      frameArray = new Sprite[1];
      new AnimationPlayer();
      new AnimationPlayer();
      new AnimationPlayer();
      new AnimationPlayer();
      separatorText = " ";
      scrollOffset = 0;
      scrollLimit = 0;
      bufferOffset = 0;
      lineSpacing = 3;
      pendingEvents = messageQueue = new Vector<>();
      queueBusy = false;
      selectedIndex = -1;
      scrollX = 0;
      scrollY = 0;
      pendingKey = -1;
      lastKey = -1;
      currentPage = 0;
      currentTab = -1;
      itemCount = 0;
      itemOffset = 0;
      currentExp = 0;
      nextLevelExp = 0;
      levelUpShown = false;
      stateStack = new int[10];
      recentKeyCount = 0;
      inputDirection = 0;
      popupY = 0;
      popupWidth = 0;
      confirmOptions = buttonCounts = new int[]{2, 39};
      iconFrame = 0;
      keyStates = buttonPressed = new boolean[]{false, false, false, false};
      anyDirectionPressed = false;
      autoMove = false;
      buttonArray = new ItemGrid[8];
      panelIndex = 0;
      panelCount = 0;
      panelLocked = false;
      inputPanel = null;
      helpPanel = null;
      popupPanel = null;
      noticeText = "";
      noticeDuration = 20;
      cursorPath = new int[]{0, 4, 8, 12};
      slotWidths = new int[]{247, 248};
      iconState = 0;
      statusLine = "";
      lastStatusLine = "";
      statusX = 0;
      statusY = 0;
      statusWidth = 0;
      statusHeight = 0;
      statusScroll = 0;
      statusColor = 0;
      isOnline = false;
      isLoggedIn = false;
      isRegistered = false;
      activeIds = new int[10];
      timestamps = new long[4];
      keyCodes = new int[]{5, 4, 21, 20};
      lastKeyTime = 0L;
      keyRepeatCount = 0;
      keyRepeatDelay = 0;
      history = new Vector<>();
      sessionId = 0L;
      sessionKey = null;
      cachedLabels = new String[]{"", "", ""};
      cachedTimes = new long[3];
      isGridDirty = false;
      int[] menuIds = {26, 66, 68, 71, 72, 73, 12};
      isClipped = false;
      flagBits = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
      tickPhase = 0;
      tickLimit = 0;
      loadProgress = 0;
      loadStep = 0;
      loadFinished = false;
      windowTop = 0;
      windowBottom = 0;
      versionText = null;
      footerText = Config.clientVersion; // the client version the title footer and the about text show
      new Hashtable<>();
      pendingDialog = -1;
      drawList = new Vector<>();
      teamMembers = actionQueue = new Vector<>();
      lockedList = actionQueue; // HeroUnit reads the team as lockedList (its flag 2, the team channel, the target picker)
      effectList = new Vector<>();
      removedItems = new Vector<>();
      flagSet = new int[40];
      incomingPackets = new Vector<>();
      outgoingPackets = new Vector<>();
      buttons = new AnimationPlayer[2];
      userLabel = " ";
      imeiKeys = new String[]{"IMEI", "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei",
              "com.motorola.IMEI", "com.siemens.IMEI"};
      imsiKeys = new String[]{"com.nokia.mid.imsi", "system.imsi", "com.sonyericsson.imsi", "com.samsung.imsi",
              "com.motorola.imsi", "com.siemens.imsi", "IMSI"};
      counters = new int[8];
      buttonCount = 0;
      touchX = 0;
      touchY = 0;
      optionLabels = null;
      optionCount = 0;
      optionsVisible = false;
      keyTable = new String[5][];
      resourceCache = null;
      random = new Random(GameCanvas.now());
      mapObjects = sceneObjects = lineList = new Vector<>();
      spawnPoint = new int[2];
      turnCount = 0;
      timestamp = 0L;
      bytesSent = 0;
      bytesReceived = 0;
      retryCount = 0;
      lastErrorCode = -1;
      errorCount = 0;
      String[] pathSuffixes = {"/7", "/8", "/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16", "/17", "/18", "/19", "/20",
              "/21", "/22", "/23", "/24", "/25", "/26", "/27", "/28", "/29", "/30", "/31", "/32", "/33", "/34", "/35",
              "/36", "/37", "/38", "/39", "/40", "/41", "/42", "/43", "/44", "/45", "/46", "/47", "/48", "/49", "/50",
              "/51", "/52", "/53", "/54", "/55", "/56", "/57", "/58", "/59", "/60", "/61", "/62", "/63", "/64", "/65",
              "/66", "/67", "/68", "/69", "/70", "/71", "/72", "/73", "/74", "/75", "/76", "/77", "/78", "/79", "/80",
              "/81", "/82", "/83", "/84", "/85", "/86", "/87", "/88", "/89", "/90", "/91", "/92", "/93", "/94", "/95",
              "/96", "/97", "/98", "/99", "/100", "/101", "/102", "/103", "/104", "/105", "/106", "/107", "/108",
              "/109", "/110", "/111", "/112", "/113", "/114", "/115", "/116", "/117", "/118", "/119", "/120", "/121",
              "/122", "/123", "/124", "/125", "/126", "/127", "/128", "/129", "/130", "/131", "/132", "/133", "/134",
              "/135", "/136", "/137", "/138", "/139", "/140", "/141", "/142", "/143", "/144", "/145", "/146", "/147",
              "/148", "/149", "/150", "/151", "/152", "/153", "/154", "/155", "/156", "/157"};
      int[] dayOptions = {0, 7, 30};
      reconnectDelay = 0;
      reconnecting = false;
      connectionLost = false;
      serverBusy = false;
      pingTime = 0L;
      pingCount = 0;
      sequenceNumber = 0;
      maxRetries = 4;
      int[] slotDefaults = {-1, -1, -1};
      showHelp = false;
      showStats = false;
      showMap = false;
      showChat = false;
      showInventory = false;
      showOptions = false;
      optionsChanged = false;
      frameDelay = 0;
      frameSkip = 0;
      fpsLimit = 54;
      deadlineTime = 0L;
      isRunningFrame = true;
      animDoneA = false;
      animDoneB = false;
      frameIndex = 0;
      pendingCommand = "";
      commandArgument = 0;
      timeoutMs = 10000;
      idArray = new int[]{-1, -1, -1, -1, -1};
      int[] optionDefaults = {-1, -1, -1, -1, -1};
      messageType = 0;
      messageTime = 0L;
      messageLines = 2;
      popupOrigin = new int[2];
      popupSize = new int[2];
      int[] priceDefaults = {100, 0, 300, 0, 0, 0};
      friendsLoaded = false;
      levelTable = new int[][]{{247, 248}, {282, 283}, {282, 283}, {282, 283}, {282, 283}, {282, 283}, {282, 283}, {282, 283},
              {282, 283}, {282, 283}, {299, 300}, {301, 302, 303, 304, 305}, {282, 283}, {282, 283}, {2, 39}, {2, 39},
              {282, 283}, {282, 283}, {282, 283}, {282, 283}, {282, 283}, {282, 283}, {2, 39}, {282, 283}, {2, 39},
              {2, 39}, {2, 39}, {2, 39}, {2, 39}};
      levelNames = null;
      levelNumbers = null;
      currentMapIndex = -1;
      musicPlaying = false;
      authPending = false;
      authRetry = 0;
      eventActive = false;
      eventStep = 0;
      eventsEnabled = true;
      vibrationOn = false;
      soundOn = true;
      doneFlag = false;
      isMenuShown = false;
      isPromptShown = false;
      isPopupShown = false;
      isHintShown = false;
      isScoreSaved = false;
      isNameEntered = false;
      isTutorialOn = false;
      pingValue = 0;
      isTutorialDone = false;
      tutorialStep = 0;
      tutorialPage = 0;
      tutorialTimer = 0;
      visibleColumns = 21;
      visibleRows = 14;
      selectStartX = -1;
      selectStartY = -1;
      selectEndX = -1;
      selectEndY = -1;
      dragStartX = -1;
      dragStartY = -1;
      dragEndX = -1;
      dragEndY = -1;
      pressX = -1;
      pressY = -1;
      releaseX = -1;
      releaseY = -1;
      lastX = -1;
      lastY = -1;
      scrollStartX = -1;
      scrollStartY = -1;
      scrollEndX = -1;
      scrollEndY = -1;
      pointerDown = false;
      pointerDragged = false;
      pointerReleased = false;
      dragStarted = false;
      longPress = false;
      new Vector<>(100);
      zoomIn = false;
      zoomOut = false;
      barX = 0;
      barY = 0;
      barWidth = 0;
      barHeight = 0;
      hintX = 0;
      hintY = 0;
      hintWidth = 0;
      hintHeight = 0;
      hintTimer = 0;
      hintVisible = false;
      hintBlinking = false;
      blinkCounter = 0;
      blinkPhase = 0;
      hitTestEnabled = false;
      pillRects = new int[4][4];
      cursorOverIcon = true;
      idleFrames = new int[]{75, 76, 77, 78, 12};
      walkFrames = new int[]{79, 80, 81, 82, 12};
      runFrames = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 12};
      jumpFrames = new int[]{1, 2, 3, 4, 5, 6, 7, 15, 12};
      attackFrames = new int[]{16, 17, 18, 20, 19, 13};
      int[] shortAttackFrames = {16, 17, 18, 20, 13};
      hurtFrames = new int[]{23, 24, 25, 26, 27, 28, 29, 31, 32, 13};
      deathFrames = new int[]{39, 58, 33, 41, 45, 40, 30, 13};
      spawnFrames = new int[]{44, 52, 34, 35, 36, 37, 38, 13};
      castFrames = new int[]{62, 63, 64, 65, 13};
      blockFrames = new int[]{66, 67, 68, 69, 70, 71, 72, 73, 13};
      dodgeFrames = new int[]{9, 10, 11, 13};
      climbFrames = new int[]{42, 43, 13};
      swimFrames = new int[]{1340, 49, 50, 13};
      moveCodes = new int[]{51, 47, 46, 48, 13};
      flyFrames = new int[]{59, 60, 61, 13};
      optionIds = new int[]{131, 1379, 1380, 1304, 1381, 1382, 1383, 66, 12};
      emoteFrames = new int[]{83, 84, 85, 86, 13};
      animationTable = new int[][]{runFrames, jumpFrames, attackFrames, hurtFrames, deathFrames, castFrames, blockFrames,
              dodgeFrames, climbFrames, swimFrames, flyFrames, spawnFrames, idleFrames, walkFrames, emoteFrames};
      animationFrame = 0;
      inputBuffer = new String();
      inputActive = false;
      inputCursor = 0;
      inputLength = 0;
      inputMaxLength = 0;
      inputCaseMode = 0;
      inputLastKey = 0;
      inputKeyIndex = -1;
      inputUppercase = true;
      pageSize = 10;
      pageStep = 1;
      pageChanged = false;
      listLoaded = false;
      listSelection = -1;
      introFrames = new int[]{13, 8, 15, 19, 12, 74, 75, 76, 68, 69, 70, 71, 72, 73, 23, 24, 26, 27, 25, 20, 284};
      helpFrames = new int[]{94, 93, 99, 98, 108, 186};
      levelCodes2 = new int[]{18, 17, 13, 10, 11, 1, 2, 3, 5, 4};
      commandList = new Vector<>();
   }

   public final void showNotify() {
      try {
         super.showNotify();
         if (GameCanvas.runState == -1) {
            return;
         }
         resume();
         return;
      } catch (Exception e) {
         return;
      }
   }

   public final void hideNotify() {
      try {
         super.hideNotify();
         if (GameCanvas.runState == -1) {
            return;
         }
         GameCanvas.pause();
         return;
      } catch (Exception e) {
         return;
      }
   }

   // Always throws; the condition argument is not evaluated.
   public static final void assertFailed(boolean condition, String message) {
      assertionFailed = true;
      assertionMessage = new StringBuffer().append("Assertion Failed!--").append(message).toString();
      throw new IllegalArgumentException(assertionMessage);
   }

   public static long frameTime() {
      return frameTime2;
   }

   // True once the last request has been answered and more than 10 seconds have passed since it was sent.
   static boolean isRequestIntervalElapsed() {
      long now;
      if ((now = GameCanvas.now()) - startTime > 10000L && lastTickTime >= startTime) {
         return true;
      }
      return false;
   }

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
    private static AnimationPlayer currentSprite;
    public static AnimationPlayer animF;
    public static AnimationPlayer animG;
    public static AnimationPlayer animH;
    public static AnimationPlayer animJ;
    public static AnimationPlayer animL;
    public static AnimationPlayer animM;
    public static String statusText;
    static int pendingId;
    public static PathFinder gameForm;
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
    public static String titleText;
    public static Vector eventList;
    private static int displayBoxHeight;
    public static int targetState;
    private static boolean flagFv;
    public static LoadingScreen loadingScreen;
    private static NameTable activeProfile;
    public static NameTable defaultProfile;
    public static Vector drawList;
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
    static byte[] bufferA;
    static byte[] bufferB;
    static byte[] bufferC;
    static boolean flagBY;
    private static Sprite currentLevel;
    static byte[] commandBytes;
    static Vector lineList;
    static byte commandArg;
    static int playerId;
    private static int lastId;
    static boolean flagCs;
    public static int[] slotTable;
    static boolean flagCO;
    public static boolean flagDm;
    public static AnimationPlayer animA;
    private static AnimationPlayer spriteGy;
    public static AnimationPlayer animB;
    public static boolean canClose;
    static int pointerX;
    static int pointerY;
    static boolean actionDone;
    private static int borderWidth;
    private static int borderHeight;
    private static boolean flagIc;
    public static int entryHeight;
    static Vector commandList;

    static Actor mapKey(int guid) { return findActor(guid); }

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

    private static void initGame()
    {
        player.setPhase(0);
        resetScreen();
        SoundManager.stopAll();
        decideNextScreen();
        if(flagCs)
        {
            initBackBuffer();
            cameraX = player.x - 213;
            cameraY = player.y - 120;
            activeProfile = new NameTable(0);
            flagCs = false;
            lastId = -1;
        } else
        {
            initBackBuffer();
            cameraX = player.x - 213;
            cameraY = player.y - 120;
            activeProfile = new NameTable(0);
        }
        flagT = false;
        cache = null;
        effectSprite = animA = new AnimationPlayer(currentFrame);
        exitWidget = animB = new AnimationPlayer(currentFrame, 10);
        animB.loop = true;
        if(canClose)
        {
            spriteGy = new AnimationPlayer(currentFrame, 11);
            spriteGy.loop = true;
            helpWidget = new AnimationPlayer(currentFrame);
            helpWidget.loop = true;
            tutorialArrow = helpWidget;
        }
        resetState();
        player.clearRoute();
        resetLevel2();
    }

    // the old level's data goes before the next one loads
    static void releaseLevel() { resetGame(); }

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
        if(MenuRenderer.marqueeStates != null)
            MenuRenderer.marqueeStates.clear();
        PacketDecoder.attackSent = false;
        GameCanvas.collectGarbage();
        try
        {
            Thread.sleep(50L);
        }
        catch(Exception exception) { }
    }

    static void destroyAll() { restartGame(); }

    public static void restartGame()
    {
        clearSelection();
        Pet.clearAll();
        resetGame();
        Actor.clearLists(true);
        EquipMenu.pageFlag = 0;
        OptionsMenu.initDefaults();
        player = null;
        hero = null;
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
        MessageBoard.currentMessages = null;
        actionQueue.removeAllElements();
        lineList.removeAllElements();
        player = null;
        hero = null;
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
        bufferImage = screenImage;
        bufferGraphics = screenGraphics;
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
        int col1 = player.x / 24;
        int row1 = player.y / 24;
        int col2 = col / 24;
        int row2 = row / 24;
        if(Actor.isBlocked(col2, row2))
        {
            (new StringBuffer()).append(getStringEntry(1, 185)).append(col).append(" ").append(row).toString();
            return false;
        }
        gameForm.findPath(col1, row1, 0, col2, row2);
        if((HeroUnit.pathLength = gameForm.getPathLength()) <= 0)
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
        targetMap = row;
        keyRepeat = col;
        keyHold = cs;
    }
    public static void clearSelection()
    {
        pendingEvents.removeAllElements();
        hasSelection = false;
        targetMap = -1;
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
                if(activeNpc.price == (srcMapIdx = (Integer)pendingEvents.elementAt(dstMapIdx + 1)).intValue())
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
                            if(srcMapIdx.intValue() == dst.selected)
                            {
                                initArrays2();
                                int x = dst.selected;
                                int y = dst.firstIndex;
                                int map = dst.lastIndex;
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
        for(nc = 0; nc < Actor.castles.size(); nc++)
        {
            if((src = (Actor2)Actor.castles.elementAt(nc)) == null)
            {
                Actor.castles.removeElementAt(nc);
            } else
            {
                if(src.group != playerId)
                {
                    Actor.castles.removeElementAt(nc);
                } else
                {
                    dst = src;
                    try
                    {
                        if(dst.action == 4)
                        {
                            if(dst.sprite == ImageCache.getSprite(159))
                            {
                                dst.setAnimation(4);
                                dst.frame = dst.sprite.frameCount(dst.animKey) - 1;
                            }
                            // units in state 4 skip the position and effect updates
                            continue;
                        } else
                        {
                            if(dst.action == 2 || dst.action == 3)
                                dst.animate(false);
                            else
                                dst.animate(true);
                            if(dst.isExpired() && dst.action != 3)
                            {
                                dst.setState(4, 0);
                                dst.active = true;
                            }
                            switch(dst.action)
                            {
                            case 1: // '\001'
                                if(dst.hasPath())
                                {
                                    dst.stepPath();
                                    dst.checkArrival();
                                } else
                                {
                                    dst.setState(0, 0);
                                }
                                break;

                            case 2: // '\002'
                                if(true == dst.isCoolingDown())
                                    dst.setState(0, 0);
                                break;

                            case 3: // '\003'
                                if(true == dst.isCoolingDown())
                                {
                                    dst.die();
                                    if(dst.sprite == ImageCache.getSprite(159))
                                    {
                                        dst.setState(4, 0);
                                        dst.setAnimation(4);
                                        dst.frame = dst.sprite.frameCount(dst.animKey) - 1;
                                    } else
                                    {
                                        dst.active = true;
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

        for(nc = 0; nc < Actor.armies.size(); nc++)
        {
            BattleCanvas src2;
            if((src2 = (BattleCanvas)Actor.armies.elementAt(nc)) != null && src2.group == playerId)
            {
                BattleCanvas current = src2;
                current.tick();
            } else
            {
                Actor.armies.removeElementAt(nc);
            }
        }

        for(nc = 0; nc < Actor.heroes.size(); nc++)
        {
            HeroUnit src3;
            if((src3 = (HeroUnit)Actor.heroes.elementAt(nc)) == null)
                Actor.heroes.removeElementAt(nc);
            else
            if(!src3.sharesCount && (src3.sharesCount || src3.group == playerId))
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
               && (src6.isObject() ? ((BattleCanvas)src6).isActive() && HeroUnit.autoMode == 0
                   : src6.isHero() ? !((HeroUnit)src6).sharesCount && HeroUnit.autoMode != 1
                                     && (Actor.isHostile((HeroUnit)src6) || HeroUnit.autoMode != 2)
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
                int hitX = ((src6.x - cameraX) * 3 >> 1) - (hitWidth >> 1);
                int hitY = ((src6.y - cameraY) * 3 >> 1) - hitHeight;
                if(hitTestCursorRect(hitX, hitY + src6.sprite.yOffset(src6.animKey, src6.frame), hitWidth, hitHeight))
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
                if((actor = Actor.findById(tempDrawList, HeroUnit.chosenTarget.id)) != null)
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
                    if(player.action == 4)
                        playerBusy = true;
                    else
                        playerBusy = false;
                }
                borderWidth = (pointerX << 1) / 3 + cameraX;
                borderHeight = (pointerY << 1) / 3 + cameraY;
                if(flagEJ)
                    currentSprite = new AnimationPlayer(ImageCache.getSprite(12), 1);
                if(player.action == 4)
                {
                    HeroUnit.inCommand = false;
                    player.stopMoving();
                    lastX = pointerX;
                    lastY = pointerY;
                    return;
                }
                if(player.action == 8)
                    player.setActive(true);
                player.setPhase(2);
                HeroUnit.behavior = 0;
                flagFv = false;
                lastX = -1;
                lastY = -1;
            }
        }
    }

    public static void setMenuSize(int totalItems) { initArrays(totalItems); }
    public static void initArrays(int totalItems)
    {
        menuItems = new String[totalItems];
        columnValues = new int[totalItems];
        menuItemIds = new int[totalItems];
        textLines = new String[totalItems];
    }

    public static String menuTitle(int idx)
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

    static void scheduleScreen(int state) { pushState(state); }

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

    static void openScreen(int state) { replaceState(state); }

    static void switchScreen(int state) { replaceState(state); }

    static void switchState(int state) { replaceState(state); }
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


    public static boolean bannerShown = false;
    public static boolean dialogOpen = false;
    public static boolean confirmPending2 = false;
    public static boolean inputLocked;
    public static boolean active2 = true;
    static HeroUnit currentScene = null;
    public static boolean busy = false;
    public static AnimationPlayer buttonSprite;
    public static AnimationPlayer buttonB;
    public static AnimationPlayer buttonC;
    public static AnimationPlayer cancelButton2;
    public static AnimationPlayer arrowSprite;
    public static AnimationPlayer barSprite;
    static int listOffset;
    static String pendingText;
    static int activeMenuId;
    public static int callbackId;
    static int bitIndexA;
    static int[] buttonCounts;
    public static int cursorX;
    public static int cursorY;
    public static int comboCount;
    public static ItemGrid activePanel;
    public static ItemGrid altPanel;
    public static ItemGrid activePanel2;
    public static int countU;
    public static int[] cursorPath;
    private static int[] slotWidths;
    static String defaultLabel;
    public static boolean hasFocus;
    public static long[] timestamps;
    public static Vector history;
    public static int activeFlags;
    public static int pendingDialog;
    static String[] pageLabels;
    static int columnWidth;
    static int cancelId;
    static int lastOption;
    static boolean isScrolling;
    static Actor currentItem;
    static int cornerCount;
    public static boolean isSoundEnabled;
    public static boolean exiting;
    public static long pauseTime;
    public static int menuState;
    private static short cursorIndex2;
    public static int[] gridCells;
    public static boolean flagE;
    private static boolean isPausedByUser;
    private static int listOffset2;
    public static int phase;
    public static long inputTime;
    public static byte expectedState;
    public static boolean canStart;
    private static int animationCol;
    private static int[] animationTiming;
    public static boolean hasHint;
    private static int lineCount;
    private static int sceneA;
    private static int paddingLeft;
    private static int paddingTop;
    private static int paddingRight;
    private static int dialogKind;
    private static int frameCount2;
    public static int entryColor;
    public static int entryStyle;
    public static int entryAlign;
    public static int[] entryValues;
    public static String[] choiceLabels;
    public static boolean changed;
    private static boolean initialized;
    private static Choice[] itemArray;
    private static byte[] itemData;
    private static byte focusedRow;
    private static int actionIndex;

    private static void processFrame() {
        if (player != null) {
            player.tickDuel();
        }
        if (isSoundEnabled && exiting && frameTime2 - pauseTime >= 3000L) {
            resetState();
            activeConnection.writeAck();
        }
        if (ItemGrid.message != null) {
            ItemGrid.updateMessage();
            return;
        }
        if (initialized) {
            if (initialized) {
                int length = itemArray.length;
                for (int index = 0; index < length; index++) {
                    Choice choice = itemArray[index];
                    if (pointerX > 230 && pointerX < 410 && pointerY > choice.extra && pointerY < choice.extra + 28) {
                        switch (itemArray[index].kind) {
                            case 1:
                                if (focusedRow == index) {
                                    if (pointerX >= 320) {
                                        activeFlags = 8256;
                                    } else {
                                        activeFlags = 4112;
                                    }
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            case 2:
                                if (focusedRow == index) {
                                    activeFlags = 196608;
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            case 3:
                                if (focusedRow == index) {
                                    activeFlags = 262144;
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                int length1 = itemArray.length;
                boolean up = canAct(16384);
                boolean down = canAct(32768);
                boolean left = canAct(4112);
                boolean right = canAct(8256);
                boolean fire = canAct(262144);
                boolean select = canAct(196608);
                // rows of kind 0 are skipped while moving the focus up or down
                moveFocus:
                {
                    if (up) {
                        if (--focusedRow < 0) {
                            focusedRow = (byte) (length1 - 1);
                        }
                        do {
                            if (!itemArray[focusedRow].matchesKind((byte) 0)) {
                                break moveFocus;
                            }
                        } while (--focusedRow >= 0);
                        focusedRow = (byte) (length1 - 1);
                    } else if (down) {
                        if (++focusedRow > length1 - 1) {
                            focusedRow = 0;
                        }
                        do {
                            if (!itemArray[focusedRow].matchesKind((byte) 0)) {
                                break moveFocus;
                            }
                        } while (++focusedRow <= length1 - 1);
                        focusedRow = 0;
                    } else if (left) {
                        if (itemArray[focusedRow].matchesKind((byte) 1) && --itemArray[focusedRow].weight < 0) {
                            itemArray[focusedRow].weight = (byte) (itemArray[focusedRow].options.length - 1);
                        }
                    } else if (right && itemArray[focusedRow].matchesKind((byte) 1) && ++itemArray[focusedRow].weight >= itemArray[focusedRow].options.length) {
                        itemArray[focusedRow].weight = 0;
                    }
                }
                if (select) {
                    if (itemArray[focusedRow].matchesKind((byte) 2)) {
                        switch (actionIndex) {
                            case 0: {
                                int k = 0;
                                int length2 = itemArray.length;
                                for (int i2 = 0; i2 < length2; i2++) {
                                    if (itemArray[i2].matchesKind((byte) 1)) {
                                        itemData[k++] = itemArray[i2].weight;
                                    }
                                }
                                Unit ln = imageH.getSlot(0);
                                activeConnection.writeMoveEntityTo(ItemGrid.itemMode, ln.id, ln.getTargetId(), (short) ln.getTargetSlot(), false, true, itemData[1], itemData[2], itemData[0]);
                                int slotCount = imageH.slotCount;
                                for (int i2 = 1; i2 < slotCount; i2++) {
                                    Unit ln1;
                                    if ((ln1 = imageH.getSlot(i2)) != null) {
                                        ItemGrid.decreaseGoods(imageH.getSlot(i2));
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        initialized = false;
                        return;
                    }
                    if (itemArray[focusedRow].matchesKind((byte) 3)) {
                        initialized = false;
                        return;
                    }
                } else if (fire) {
                    initialized = false;
                }
            }
            return;
        }
        if (changed) {
            setFocusRow(choiceLabels.length, 0);
            if (canAct(16388)) {
                cursorIndex = cursorIndex - 1 < 0 ? choiceLabels.length - 1 : cursorIndex - 1;
            } else if (canAct(33024)) {
                cursorIndex = cursorIndex + 1 > choiceLabels.length - 1 ? 0 : cursorIndex + 1;
            } else if (canAct(4112) || isFlagPressed(4112)) {
                entryAlign = entryAlign - 1 < entryColor ? entryStyle : entryAlign - 1;
            } else if (canAct(8256) || isFlagPressed(8256)) {
                entryAlign = entryAlign + 1 > entryStyle ? entryColor : entryAlign + 1;
            } else if (canAct(196608)) {
                changed = false;
                int mode;
                if (cursorIndex >= 0 && cursorIndex < entryValues.length && (mode = entryValues[cursorIndex]) != 39) {
                    activeConnection.writeSetMode(mode);
                }
                closeEntryDialog();
            } else if (canAct(262144)) {
                closeEntryDialog();
            }
            clearState();
        }
        stateSwitch:
        switch (stateStack[stateIndex]) {
            case 1:
                if (canContinue()) {
                    if (menuItems != null) {
                        int count;
                        if ((count = menuItems.length) > 3) {
                            count = 3;
                        }
                        int[][] rows = buildColumnAt(count, 385, 224, 430, 30, 0);
                        canSkip = false;
                        int top = 0;
                        if (menuItems.length > 3) {
                            if (selectedItem - 2 < 0) {
                                top = 0;
                            } else if (selectedItem > menuItems.length - 3) {
                                top = menuItems.length - 3;
                            } else {
                                top = selectedItem - 1;
                            }
                        }
                        for (int i2 = 0; i2 < count; i2++) {
                            if (hitTestPointerRect(rows[i2])) {
                                if (selectedItem == i2 + top) {
                                    canSkip = true;
                                    break;
                                } else {
                                    showText(menuTitle(selectedItem = i2 + top), menuItems);
                                    redrawState = 3;
                                    break;
                                }
                            }
                        }
                    }
                    handleSlotTouch();
                    if (!canAct(262144) && !isRightSlotHit()) {
                        if (canAct(196608) || canSkip || isLeftSlotHit()) {
                            if (menuItems == null) {
                                if (peekPreviousState() == 1) {
                                    processPendingScreen();
                                } else {
                                    popState();
                                }
                            } else if (selectedItem == menuItems.length - 1) {
                                if (pendingDialog != -1) {
                                    pushState(pendingDialog);
                                    break;
                                }
                                if (peekPreviousState() == 1) {
                                    processPendingScreen();
                                } else {
                                    popState();
                                }
                            } else {
                                int menuId;
                                if ((menuId = columnValues[selectedItem]) == 3000) {
                                    activeConnection.sendSelectEntryDefault(currentItem.id, 0, true);
                                } else if (menuId == 3013) {
                                    activeConnection.sendSelectEntry(currentItem.id, 0, true, true);
                                } else if (menuId == 3012) {
                                    openMenu(12);
                                } else if (menuId == 3001) {
                                    // this entry has no action
                                } else if (menuId == 3002) {
                                    openScreen(4, true);
                                } else if (menuId == 3004) {
                                    activeConnection.sendStateQuery();
                                    showPopup(3);
                                } else if (menuId == 3005) {
                                    if (player.timer != 0) {
                                        showToast(getStringEntry(1, 211));
                                        processPendingScreen();
                                    } else {
                                        MenuScreen2.resetMenu();
                                        MenuScreen2.setScreen(0);
                                        pushState(60);
                                    }
                                } else if (menuId == 3009) {
                                    if (callbackId != 0) {
                                        int itemId = menuItemIds[selectedItem];
                                        activeConnection.sendScriptResult(callbackId, itemId);
                                        new StringBuffer().append("Send Scprit CallBack The CallBackId is ").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                        callbackId = 0;
                                    }
                                    processPendingScreen();
                                } else if (menuId == 3010) {
                                    if (currentItem != null && (HeroUnit.maxItemCap < player.stats[4] || HeroUnit.maxItemRange < player.stats[5])) {
                                        activeConnection.writeGiveGold(currentItem.id, 0);
                                    }
                                    processPendingScreen();
                                } else if (menuId == 3011) {
                                    if (currentItem != null) {
                                        activeConnection.writeEquipItem(currentItem.id);
                                    }
                                } else {
                                    processPendingScreen();
                                    resetMenu();
                                    showPopup(0);
                                    activeConnection.writeMenuAction(currentItem.id, menuId);
                                    selectedItem = 0;
                                    selectedIndex = menuId;
                                }
                            }
                        }
                    } else {
                        if (pendingDialog != -1) {
                            pushState(pendingDialog);
                            break;
                        }
                        if (peekPreviousState() == 1) {
                            processPendingScreen();
                        } else {
                            popState();
                        }
                    }
                    handleInput(false);
                    if (menuItems != null) {
                        if (canAct(16388)) {
                            isScrolling = false;
                            if (--selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                            }
                            showText(menuTitle(selectedItem), menuItems);
                        } else if (canAct(33024)) {
                            isScrolling = true;
                            showText(menuTitle(selectedItem = ++selectedItem % menuItems.length), menuItems);
                        }
                    }
                    canSkip = false;
                }
                break;
            case 7:
                if (canStart && flagDm) {
                    resetGame();
                    dialogPending = true;
                }
                break;
            case 9:
                if (canAct(16388)) {
                    if (cursorIndex != 0) {
                        cursorIndex--;
                    } else {
                        cursorIndex = 1;
                    }
                } else if (canAct(33024)) {
                    if (cursorIndex != 1) {
                        cursorIndex++;
                    } else {
                        cursorIndex = 1;
                    }
                } else if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.sendByteValue(bitIndexA, (byte) 1);
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        activeConnection.sendByteValue(bitIndexA, (byte) 0);
                        pushState(30);
                    }
                } else if (canAct(262144)) {
                    activeConnection.sendByteValue(bitIndexA, (byte) 0);
                    pushState(30);
                }
                break;
            case 10:
                if (animationTiming != null) {
                    int length = animationTiming.length;
                    canSkip = false;
                    int hitRow;
                    if ((hitRow = findHitRow(length, 0)) != -1) {
                        if (animationCol == hitRow) {
                            canSkip = true;
                        } else {
                            animationCol = hitRow;
                            redrawState = 3;
                        }
                    }
                    if (getTouchFlags(pointerX, pointerY) != -1) {
                        activeFlags = getTouchFlags(pointerX, pointerY);
                    }
                    if (canAct(196608)) {
                        handleKey(animationTiming[animationCol]);
                        redrawState = 3;
                    } else if (canAct(262144)) {
                        goBack();
                    } else if (canAct(16384)) {
                        if (--animationCol < 0) {
                            animationCol = length - 1;
                        }
                    } else if (canAct(32768)) {
                        if (++animationCol > length - 1) {
                            animationCol = 0;
                        }
                    }
                    int bitIndex = getBitIndex();
                    if (bitIndex != -1 && bitIndex < animationTiming.length) {
                        if (bitIndex == 0) {
                            handleKey(animationTiming[animationTiming.length - 1]);
                        } else {
                            handleKey(animationTiming[bitIndex - 1]);
                        }
                    }
                    canSkip = false;
                }
                break;
            case 17: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    switch (cursorIndex) {
                        case 0:
                            activeConnection.writeCancel();
                        case 1:
                            cursorIndex = 0;
                            break;
                        default:
                            break;
                    }
                    pushState(30);
                } else if (canAct(262144)) {
                    pushState(30);
                }
                canSkip = false;
                break;
            }
            case 20: {
                if (activeNpc == null) {
                    resetRenderState();
                }
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(262144)) {
                    resetRenderState();
                    break;
                } else if (canAct(196640) || hitTestCursorRect(510, 268, 90, 90) || canSkip) {
                    if (cursorIndex == 0) {
                        if (canClose) {
                            processPendingScreen();
                            activeConnection.writeDialogResult(10004);
                        } else {
                            confirmSelection();
                        }
                        break;
                    }
                    resetRenderState();
                }
                break;
            }
            case 23: {
                if (!player.isIdle()) {
                    processPendingScreen();
                    break;
                }
                if (hasFlag(64)) {
                    int secondsLeft;
                    if ((secondsLeft = (int) (5 - (frameTime2 - inputTime) / 1000L)) < 0) {
                        activeConnection.writeDropItem(player.id, 0);
                        if (isSoundEnabled) {
                            resetState();
                        }
                        resetGame();
                        inputTime = frameTime2;
                    }
                    break;
                }
                int length;
                setFocusRow(length = slotWidths.length, 0);
                moveSelection(length);
                if (canAct(196640)) {
                    switch (cursorIndex) {
                        case 0:
                            activeConnection.writeDropItem(player.id, 0);
                            if (isSoundEnabled) {
                                resetState();
                            }
                            break;
                        case 1:
                            HeroUnit.clearTarget();
                            activeConnection.writeDropItem(player.id, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 24:
                if (canAct(196608)) {
                    pushState(30);
                }
                break;
            case 25:
                handleSelection();
                break;
            case 26: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        activeConnection.sendFlagged(player.id, false);
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        openMenu(6);
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    pushState(30);
                }
                break;
            }
            case 27:
                if (canAct(196608)) {
                    popState();
                }
                break;
            case 28:
                switch (menuState) {
                    case 0:
                        if (isSoundEnabled) {
                            clearState2();
                            menuState = 5;
                        } else {
                            activeConnection.writeSetSlot(lastId);
                            menuState = 1;
                        }
                        break;
                    case 1:
                        updateGroupList();
                        if (canAct(262144) || isRightSlotHit()) {
                            resetState();
                            processPendingScreen();
                        } else if (canAct(196608) || canSkip || isLeftSlotHit()) {
                            activeConnection.writeSetGroup(gridCells[cursorIndex2]);
                        } else if (canAct(8256)) {
                            MenuRenderer.scrollOffset = -35;
                            if (cursorIndex2 < itemCount - 1) {
                                cursorIndex2++;
                            } else {
                                cursorIndex2 = 0;
                            }
                            redrawState = 3;
                        } else if (canAct(4112)) {
                            MenuRenderer.scrollOffset = -35;
                            if (cursorIndex2 > 0) {
                                cursorIndex2--;
                            } else {
                                cursorIndex2 = (short) (itemCount - 1);
                            }
                            redrawState = 3;
                        }
                        break;
                    case 2:
                        updateGroupConfirm();
                        if (flagE) {
                            if (canAct(196608) || canSkip || isLeftSlotHit()) {
                                if (listOffset2 == 0) {
                                    activeConnection.writeCancel();
                                } else {
                                    resetState();
                                    processPendingScreen();
                                }
                            } else if (canAct(262144) || isRightSlotHit()) {
                                resetState();
                                processPendingScreen();
                            }
                        } else if (canAct(196608) || isScreenTouched()) {
                            resetState();
                            processPendingScreen();
                        }
                        if (canAct(16388)) {
                            if (listOffset2 > 0) {
                                listOffset2--;
                            }
                        } else if (canAct(33024) && listOffset2 < 1) {
                            listOffset2++;
                        }
                        break;
                    case 6:
                        clearMessage();
                        if (isPausedByUser) {
                            buttonC.loop = false;
                            buttonC.advance();
                        }
                        if (phase == 2 && (canAct(196608) || frameTime2 - deadlineTime > 5000L)) {
                            resetState();
                            activeConnection.writeAck();
                            clearState2();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                if (canMove() || isScreenTouched()) {
                    processPendingScreen();
                    openMenu(2);
                    redrawState = 3;
                }
                break;
            case 33:
                if (canAct(196608)) {
                    clearMessage();
                    processPendingScreen();
                }
                break;
            case 36: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.writeRespawn();
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        popState();
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            }
            case 37:
                if (canAct(262144) || canAct(196640)) {
                    popState();
                }
                break;
            case 43:
                OptionsMenu.updateOptions();
                break;
            case 44:
                OptionsMenu.updateSlotSelect();
                break;
            case 45: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        activeConnection.writeSyncTime();
                        showPopup(0);
                        resetState();
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        showStartMenu();
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    showStartMenu();
                }
                break;
            }
            case 46: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        if (Actor.isBlockedAt(player.x, player.y)) {
                            activeConnection.writeSyncTarget();
                            processPendingScreen();
                            showPopup(0);
                        } else {
                            showToast(getStringEntry(1, 216));
                            processPendingScreen();
                        }
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        pushState(30);
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    pushState(30);
                }
                break;
            }
            case 47: {
                handleSlotTouch();
                if (countU != 0 && countU != 5) {
                    if (countU == 1) {
                        ItemGrid.updateOptions();
                    } else if (countU == 2) {
                        ItemGrid.updateDialogInput();
                    } else if (countU == 3) {
                        ItemGrid.updateAmount();
                    }
                    break;
                }
                if (5 == comboCount) {
                    ItemGrid.updateTrade();
                    break;
                }
                if (3 == comboCount) {
                    Unit ln = imageH.getSlot(0);
                    if (canAct(1)) {
                        if (MenuRenderer.containsAt(ItemGrid.categories, ItemGrid.itemMode, 1)) {
                            activeConnection.writeSetWaypoint(comboCount, ItemGrid.itemMode);
                        } else if (MenuRenderer.containsAt(ItemGrid.categories, ItemGrid.itemMode, 0)) {
                            if (ln == null && ItemGrid.itemMode != 4) {
                                openDialogMessage(getStringEntry(1, 697), false);
                                break;
                            }
                            if (imageH.countGoods() > 0) {
                                activeConnection.writeSetActive(ItemGrid.itemMode);
                                showPopup(6);
                                barSprite.reset();
                            } else {
                                openDialogMessage(getStringEntry(1, 698), false);
                            }
                        } else {
                            activeConnection.writeSetWaypoint(comboCount, ItemGrid.itemMode);
                        }
                    } else if (canAct(1024) || hitTestCursorRect(310, 280, 155, 35)) {
                        ItemGrid.openDialog(ItemGrid.headerText, 0);
                    } else if (ItemGrid.itemMode == 1 && (canAct(2048) || hitTestCursorRect(331, 330, 101, 30))) {
                        if (ln == null && ItemGrid.itemMode != 4) {
                            openDialogMessage(getStringEntry(1, 699), false);
                            break;
                        }
                        for (int i1 = 1; i1 < imageH.slotCount; i1++) {
                            if (imageH.getSlot(i1) != null) {
                                openDialogMessage(getStringEntry(1, 700), false);
                                break stateSwitch;
                            }
                        }
                        activeConnection.writeMoveCharacter(ItemGrid.itemMode, ln.id, ln.getTargetId(), (short) ln.getTargetSlot());
                    }
                } else if (comboCount == 10) {
                    if (canAct(1)) {
                        int craftId = -1;
                        switch (ItemGrid.itemMode) {
                            case 18:
                                craftId = 426;
                                break;
                            case 19:
                                craftId = 428;
                                break;
                            case 20:
                                craftId = 427;
                                break;
                            case 21:
                                craftId = 429;
                                break;
                            default:
                                break;
                        }
                        if (activePanel2 != null && ItemGrid.selectedGoods != null) {
                            activeConnection.writeStartCraft(craftId, ItemGrid.itemMode, activePanel2.gridKind, comboCount, ItemGrid.selectedGoods.slot, ItemGrid.selectedGoods.id);
                        }
                        countU = 0;
                        redrawState = 3;
                    }
                    if (canAct(1024) || hitTestCursorRect(310, 285, 155, 35)) {
                        ItemGrid.openDialog(ItemGrid.headerText, 0);
                    }
                } else if (comboCount == 0 || comboCount == 1) {
                    if (canAct(1)) {
                        if (++ItemGrid.subMode > 2) {
                            ItemGrid.subMode = 0;
                        }
                        if (activePanel2 == activePanel) {
                            int column = activePanel.cursor % 10;
                            if (ItemGrid.subMode == 2 && column < 9) {
                                column += 2;
                            }
                            activePanel.cursor = column + ItemGrid.subMode * 12;
                            activePanel.refreshTip();
                            if (ItemGrid.subMode == 2) {
                                activePanel.cursor -= 2;
                            }
                        }
                    }
                } else if (canAct(1)) {
                    ItemGrid.openDialogWithFlag(false, null, null, true);
                }
                if (6 == comboCount) {
                    ItemGrid.updateSell();
                    break;
                }
                if (2 == comboCount) {
                    ItemGrid.updateTabs();
                    if (canAct(32768) && activePanel2 == null) {
                        (activePanel2 = activePanel).refreshTip();
                        break;
                    }
                }
                if (canAct(262144) || isRightSlotHit()) {
                    popState();
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                    if (comboCount == 3) {
                        activeConnection.writeFinish();
                    }
                } else {
                    if (altPanel != null && altPanel.handlePointer()) {
                        activePanel2 = altPanel;
                        altPanel.refreshTip();
                    }
                    if (activePanel != null && !canSkip && activePanel.handlePointer()) {
                        activePanel2 = activePanel;
                        activePanel.refreshTip();
                    }
                    if (activePanel2 != null) {
                        int result = activePanel2.handleInput(true);
                        if (comboCount != 10 && result > 0) {
                            if (altPanel == null || activePanel == null) {
                                if (comboCount == 1) {
                                    ItemGrid.selectedGoods = null;
                                    activePanel2 = null;
                                } else if (comboCount == 7) {
                                    setScrollOffset(-100, -100);
                                    activePanel2 = null;
                                    ItemEntry.locked = false;
                                }
                            } else if (result == 1) {
                                if (activePanel2 == activePanel) {
                                    activePanel2 = null;
                                } else {
                                    (activePanel2 = activePanel).refreshTip();
                                }
                            } else if (result == 2) {
                                if (activePanel2 == activePanel) {
                                    (activePanel2 = altPanel).refreshTip();
                                }
                            } else {
                                (activePanel2 = activePanel2 == activePanel ? altPanel : activePanel).refreshTip();
                            }
                        }
                    } else {
                        if (comboCount == 1) {
                            ItemGrid.updateStats();
                        }
                        if (comboCount == 7 && ItemGrid.updateScroll()) {
                            (activePanel2 = activePanel).refreshTip();
                            ItemEntry.tick = 0;
                            ItemEntry.locked = true;
                        }
                    }
                }
                break;
            }
            case 48:
                ItemEntry.handleInput();
                break;
            case 49:
                MessageBoard.update();
                break;
            case 50:
                MessageBoard.clearSelection();
                break;
            case 51:
                MessageBoard.updateDialog();
                break;
            case 56:
                ListScreen.update();
                break;
            case 57:
            case 61:
                MenuScreen.update();
                break;
            case 58:
            case 83:
                defaultProfile.update();
                break;
            case 59:
                EquipMenu.update();
                break;
            case 60:
                MenuScreen2.handleInput();
                break;
            case 63:
                GameMenu2.updateMenu();
                break;
            case 64:
            case 79:
                GameMenu2.updateList();
                break;
            case 65:
                GameMenu2.updateSecondary();
                break;
            case 66:
                if (canAct(1024) || hitTestCursorRect(230, 320, 180, 40)) {
                    if (++frameIndex >= frameCount2) {
                        frameIndex = 0;
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            case 67:
                if (canAct(196640) || canAct(262144)) {
                    pushState(30);
                }
                break;
            case 68: {
                int lineCountLocal;
                setFocusRow(lineCountLocal = lineCount, 0);
                moveSelection(lineCountLocal);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196608) || canAct(131072)) {
                    int size;
                    QuestEntry lt;
                    if ((size = QuestEntry.all.size()) > 0 && (lt = (QuestEntry) QuestEntry.all.elementAt(size - 1)) != null) {
                        if (cursorIndex + 1 < lineCount) {
                            if (lt.region == 5 || lt.region == player.team) {
                                MenuItem lcd;
                                if (lt.rewards.size() == 1) {
                                    lcd = (MenuItem) lt.rewards.elementAt(0);
                                } else {
                                    lcd = (MenuItem) lt.rewards.elementAt(cursorIndex + 1);
                                    flagBY = true;
                                }
                                if (lcd != null) {
                                    MenuScreen.useItem(lcd);
                                    cursorIndex = 0;
                                }
                            } else {
                                cursorIndex = 0;
                                pushState(30);
                                showToast(getStringEntry(1, 687));
                            }
                        } else if (!hasHint) {
                            cursorIndex = 0;
                            pushState(30);
                        } else {
                            cursorIndex = 0;
                            showPopup(0);
                            processPendingScreen();
                            activeConnection.sendCount(currentItem.id);
                        }
                    }
                }
                canSkip = false;
                redrawState = 3;
                break;
            }
            case 69: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196640) || canAct(196608)) {
                    switch (cursorIndex) {
                        case 0:
                            flagBY = true;
                            if (flagU) {
                                flagU = false;
                            }
                            processPendingScreen();
                            if (dialogKind == 5 || dialogKind == expectedState && dialogKind == player.team) {
                                MenuScreen.executeAction(sceneA, paddingLeft, paddingTop, paddingRight);
                                cursorIndex = 0;
                            } else {
                                showToast(getStringEntry(1, 690));
                            }
                            break;
                        case 1:
                            cursorIndex = 0;
                            pushState(30);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 70:
                ChatScreen.update();
                break;
            case 71:
                Pet.updateMenu();
                break;
            case 72:
            case 81:
                Settings2.update();
                break;
            case 73:
                handleMenuInput();
                break;
            case 74:
                if (canContinue()) {
                    moveCursorBy(pageSize, columnWidth);
                    handleListKeys(15, true);
                    if (getTouchFlags(pointerX, pointerY) != -1) {
                        activeFlags = getTouchFlags(pointerX, pointerY);
                    }
                    if (canAct(262144)) {
                        if (cancelId != 0) {
                            activeConnection.writeDialogResult(cancelId);
                        }
                        processPendingScreen();
                    }
                    if (canAct(196608) || hitTestCursorRect(510, 268, 90, 90)) {
                        if (selectedItem > menuItems.length) {
                            processPendingScreen();
                        }
                        int menuId;
                        if ((menuId = columnValues[selectedItem]) == 3009) {
                            int itemId = menuItemIds[selectedItem];
                            if (callbackId != 0) {
                                if (itemId != 0) {
                                    activeConnection.sendScriptResult(callbackId, itemId);
                                    new StringBuffer().append("send script dialog call back id").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                    callbackId = 0;
                                } else if (cancelId != 0) {
                                    activeConnection.writeDialogResult(cancelId);
                                }
                            } else if (itemId == 0 && cancelId != 0) {
                                activeConnection.writeDialogResult(cancelId);
                            }
                            processPendingScreen();
                        } else {
                            processPendingScreen();
                        }
                    }
                    if (menuItems != null) {
                        if (canAct(16388)) {
                            isScrolling = false;
                            if (--selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                                columnWidth = menuItems.length > pageCount ? selectedItem - pageSize + 1 : 0;
                            }
                            if (selectedItem <= columnWidth) {
                                columnWidth = selectedItem;
                            }
                        } else if (canAct(33024)) {
                            isScrolling = true;
                            if (++selectedItem >= menuItems.length) {
                                selectedItem = 0;
                                columnWidth = 0;
                            }
                            if (selectedItem >= columnWidth + pageSize) {
                                columnWidth++;
                            }
                        }
                        if (menuItems != null) {
                            if (selectedItem != menuItems.length - 1 && selectedItem == columnWidth + pageSize - 1) {
                                columnWidth++;
                            } else if (selectedItem != 0 && selectedItem == columnWidth) {
                                columnWidth--;
                            }
                        }
                    }
                    canSkip = false;
                }
                break;
            case 76:
                TimedItem.handleInput();
                break;
            case 77:
                if (canContinue()) {
                    handleListKeys(15, false);
                    moveCursorBy(pageCount, columnWidth);
                    boolean closeHit = false;
                    if (dialogRect != null) {
                        closeHit = hitTestCursorRect(dialogRect[0] + dialogRect[2] - 50, dialogRect[1], 50, 32);
                    }
                    if (canAct(262144) || closeHit) {
                        processPendingScreen();
                    } else if (canAct(8256) || canAct(1024)) {
                        if (pageLabels != null && pageLabels.length > 0) {
                            pageSelector = (pageSelector + 1) % pageLabels.length;
                        }
                        activeConnection.writeSetSpeed((short) pageSelector);
                        showPopup(0);
                    } else if (canAct(4112) || canAct(2048)) {
                        if (pageLabels != null && pageLabels.length > 0) {
                            pageSelector = (pageSelector - 1 + pageLabels.length) % pageLabels.length;
                        }
                        activeConnection.writeSetSpeed((short) pageSelector);
                        showPopup(0);
                    }
                    if (menuItems != null && menuItems.length > 0) {
                        if (canAct(196608)) {
                            if (selectedItem > menuItems.length) {
                                processPendingScreen();
                            }
                            int menuId;
                            if ((menuId = columnValues[selectedItem]) == 3009) {
                                int itemId = menuItemIds[selectedItem];
                                if (callbackId != 0) {
                                    if (itemId != 0) {
                                        lastOption = pageSelector;
                                        activeConnection.sendScriptResult(callbackId, itemId);
                                        new StringBuffer().append("send script dialog call back id ").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                        callbackId = 0;
                                    }
                                } else if (itemId == 0 && cancelId != 0) {
                                    activeConnection.writeDialogResult(cancelId);
                                }
                                processPendingScreen();
                            } else {
                                processPendingScreen();
                            }
                        } else if (canAct(16388)) {
                            if ((selectedItem = (selectedItem - 1 + menuItems.length) % menuItems.length) == menuItems.length - 1) {
                                columnWidth = menuItems.length > pageCount ? selectedItem - pageCount + 1 : 0;
                            }
                            if (selectedItem <= columnWidth) {
                                columnWidth = selectedItem;
                            }
                        } else if (canAct(33024)) {
                            if ((selectedItem = (selectedItem + 1) % menuItems.length) == 0) {
                                columnWidth = 0;
                            }
                            if (selectedItem >= columnWidth + pageCount) {
                                columnWidth++;
                            }
                        }
                        if (menuItems != null) {
                            if (selectedItem != menuItems.length && selectedItem == columnWidth + pageCount - 1) {
                                columnWidth++;
                            } else if (selectedItem != 0 && selectedItem == columnWidth) {
                                columnWidth--;
                            }
                        }
                    }
                    canSkip = false;
                }
                break;
            case 80: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.writeConfirm();
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        popState();
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            }
            case 82: {
                int lineCountLocal;
                setFocusRow(lineCountLocal = lineCount, 0);
                moveSelection(lineCountLocal);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196608) || canAct(131072)) {
                    processPendingScreen();
                    MenuItem lcd;
                    if (cursorIndex + 1 < lineCount && QuestEntry.visibleMenu.size() > 0 && cursorIndex < QuestEntry.visibleMenu.size() && (lcd = (MenuItem) QuestEntry.visibleMenu.elementAt(cursorIndex)) != null) {
                        clearSelection();
                        MenuScreen.useItem(lcd);
                    }
                }
                canSkip = false;
                redrawState = 3;
                break;
            }
            default:
                break;
        }
        canSkip = false;
        if (player != null) {
            if (stateStack[stateIndex] == 30 && !Buttons.isShown()) {
                updateFrame(true);
                return;
            }
            updateFrame(false);
        }
    }


    public static boolean active = false;
    public static boolean enabled = true;
    public static AnimationPlayer buttonA;
    public static boolean ready;
    public static String infoTitle;
    public static byte byteAs;
    static int counter;
    public static ItemGrid mainGrid;
    public static String mapName;
    public static String subtitle;
    public static int pageNumber;
    public static ItemGrid secondaryGrid;
    private static byte slotIndex;
    static String confirmName;
    private static String headerText;
    public static boolean updatePending;
    public static int layoutMode;
    public static NameTable subScreen;
    static int pendingMessageType;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static boolean flagI;
    public static boolean flagJ;
    private static int animStep;
    private static int resultCursor;
    private static int lineY;
    private static long phaseStartTime;
    public static boolean redrawBackground;
    private static boolean labelDone;
    private static boolean valueDone;
    static PromptData promptData;
    public static AnimationPlayer fallbackSprite;
    public static int[] topValues;
    public static int[] bottomValues;
    public static String[] sideLabels;
    public static int[] sideValues;
    private static int animationRow;
    private static boolean showIconList;
    public static String centerLabel;
    public static String entrySuffix;
    public static String entryNote;
    public static int entryMax;
    public static int entryMin;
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
                            MenuRenderer.drawMessageScreen(screenGraphics, true, 2, 3, infoTitle, true);
                            drawFormattedText(screenGraphics, new StringBuffer().append("^x").append(titleText).append("^t").toString(), 65);
                            MenuRenderer.drawPanelWithText(screenGraphics, 178, panelY, 430, gridHeight, false, "", false, false);
                            redrawState = 0;
                            screenGraphics.setColor(0);
                        }

                        currentGraphics.drawImage(screenImage, 0, 0, 0);
                    }

                    drawHeader(currentGraphics, 5, -80);
                    drawPanelContent(currentGraphics, panelX + 5, panelY + 5, false);
                    MenuRenderer.drawOptionList(canvasGraphics, menuItems, panelX, panelY + 140, 430, 30, false);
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
                    MenuRenderer.drawMenu(currentGraphics, title, leaderboards, cursorIndex, 100, true, selectionText, true);
                    break;
                }
            case 10:
                {
                    renderScene();
                    Graphics g = canvasGraphics;
                    if (animationTiming != null) {
                        if (showIconList) {
                            MenuRenderer.drawChoiceList(g, 1, animationTiming, 180, animationCol, true, true, true);
                        } else {
                            MenuRenderer.drawMenu(g, animationNames, 180, animationCol, true, true);
                        }
                    }

                    int scrollPos;
                    if (eventActive && eventTable != null && eventStep > 0 && eventStep < eventTable.length && eventTable[(eventStep << 1) - 1] == animationRow
                            && (scrollPos = eventTable[eventStep << 1]) < animationTiming.length) {
                        MenuRenderer.drawSelectedButton(currentGraphics, animationTiming.length, 180, scrollPos);
                    }
                    break;
                }
            case 17:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, new StringBuffer().append(getStringEntry(0, 153)).append(getStringEntry(0, 161)).toString(), buttonCounts, cursorIndex, 180, true, getStringEntry(0, 62), true);
                MenuRenderer.drawSoftKeys(currentGraphics, -1, -1);
                break;
            case 20:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, promptData.message, buttonCounts, cursorIndex, 300, true, getStringEntry(1, 249), true);
                MenuRenderer.drawSoftKeys(currentGraphics, 2, 3);
                break;
            case 23:
                renderScene();
                drawTimer(currentGraphics);
                break;
            case 24:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(0, 162), getStringEntry(0, 256));
                break;
            case 25:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, new StringBuffer().append(getStringEntry(0, 153)).append(getStringEntry(0, 217)).toString(), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 26:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, getStringEntry(0, 51), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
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
                                MenuRenderer.drawMenu(g, s, strings, resultCursor, 230, true, getStringEntry(1, 249), false);
                                break;
                            }
                            MenuRenderer.drawTitledPanel(g, s, 230, 100, true, getStringEntry(1, 249), false);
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
                                TextRenderer.setMode((byte) 1);
                                TextRenderer.setColors(g, -5041, -6924519, 4);
                                TextRenderer.drawString(g, TextRenderer.ACTIVE_TITLE, 265, 10);
                                redrawBackground = false;
                            }

                            // Types out the label, then the value, of the current line.
                            if (!labelDone) {
                                labelDone = MenuRenderer.typeText(g, Labels.introLines[animStep][0], 285, lineY, 1, 5378067, false, 8);
                            } else if (!valueDone) {
                                valueDone = MenuRenderer.typeText(g, Labels.introLines[animStep][1], 295, lineY, 1, 0, true, 4);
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
                                TextRenderer.setColors(g, 5378067, -1, -1);
                                TextRenderer.drawAligned(g, Labels.introLines[4][0], 285, lineY - 30, 8);
                                TextRenderer.drawAligned(g, Labels.introLines[5][0], 285, lineY, 8);
                                TextRenderer.setCharset(3);
                                TextRenderer.setSpriteFrame(5);
                                TextRenderer.drawAligned(g, Labels.introLines[4][1], 295, lineY - 30, 4);
                                TextRenderer.drawAligned(g, Labels.introLines[5][1], 295, lineY, 4);
                                TextRenderer.setSpriteFrame(0);
                                buttonC.draw(g, 384, 255);
                                if (buttonC.isFinished()) {
                                    isPausedByUser = false;
                                    phase = 2;
                                    phaseStartTime = frameTime2;
                                }
                            }

                            TextRenderer.setMode((byte) 1);
                            if (frameCounter % 10 < 5 && phase == 2) {
                                TextRenderer.setColors(g, 0, -1, -1);
                                TextRenderer.drawString(g, getStringEntry(1, 269), 258, 308);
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
                    MenuRenderer.drawPanelFrame(g, 170, 54, 300, 240, true, inputBuffer, true, new int[]{170
                            }, (byte) 0);
                    g.setClip(0, 0, 640, 360);
                    TextRenderer.setColors(g, -597591, -13032703, 4);
                    TextRenderer.drawAligned(g, getStringEntry(1, 664), 180, 95, 4);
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
                MenuRenderer.drawSoftKeys(currentGraphics, 2, 3);
                if (pendingMessageType == 0) {
                    MenuRenderer.drawTitledPanel(currentGraphics, getStringEntry(1, 245), 200, 70, true, getStringEntry(0, 162), true);
                    break;
                }
                if (pendingMessageType == 1) {
                    MenuRenderer.drawTitledPanel(currentGraphics, Utils.fillPlaceholder(getStringEntry(1, 246), HeroUnit.points), 200, 70, true, getStringEntry(0, 162), true);
                    break;
                }
                MenuRenderer.drawTitledPanel(currentGraphics, getStringEntry(1, 247), 150, 70, true, getStringEntry(0, 162), true);
                break;
            case 33:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(0, 162), getStringEntry(1, 780));
                break;
            case 34:
                {
                    renderScene();
                    String[] strings = new String[]{getStringEntry(0, 2), getStringEntry(0, 39)};
                    MenuRenderer.drawMenu(currentGraphics, new StringBuffer().append(confirmName).append(getStringEntry(1, 709)).toString(), strings, cursorIndex, 100, true, getStringEntry(0, 162), true);
                    break;
                }
            case 35:
                renderScene();
                drawMessageBox(currentGraphics, getStringEntry(1, 233), getStringEntry(1, 234));
                break;
            case 36:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, getStringEntry(0, 306), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 37:
                MenuRenderer.drawTitledPanel(currentGraphics, getStringEntry(1, 708), 150, 50, false, null, true);
                break;
            case 43:
                OptionsMenu.renderOptions(currentGraphics);
                break;
            case 44:
                OptionsMenu.renderSlotMenu(currentGraphics);
                break;
            case 45:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, getStringEntry(1, 214), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 46:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, getStringEntry(1, 215), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 47:
                {
                    Graphics g = canvasGraphics;
                    MenuRenderer.drawPopupFrame(g, 2, 3, mapName, true, flagV);
                    MenuRenderer.drawBackdrop(g);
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

                    if ((comboCount == 1 || comboCount == 0 || comboCount == 4) && ItemGrid.owner.kind == 0 && ItemGrid.viewMode != 2) {
                        MenuRenderer.drawHeroInfo(g, (HeroUnit) ItemGrid.owner);
                    }

                    if ((comboCount != 1 || player == ItemGrid.owner) && comboCount != 7 && comboCount != 3) {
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
                                    MenuRenderer.drawIconPanel(g, scoreValue, 250, 280, 200, true, false, true);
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
                                    MenuRenderer.drawNumberField(g, scoreValue, 2, amountX, amountY, 200, true, false);
                                }
                            }
                        } else {
                            MenuRenderer.drawNumberField(g, HeroUnit.gold, 2, 310, 280, 150, true, false);
                            MenuRenderer.drawNumberField(g, HeroUnit.gems, 9, 465, 280, 150, true, false);
                        }
                    }

                    String tipText = "";
                    if (ItemGrid.selectedGoods != null) {
                        tipText = ItemGrid.tipText;
                        if ((comboCount == 0 || comboCount == 8) && ItemGrid.tipName != null) {
                            TextRenderer.setColors(g, 16179625, 0, -1);
                            MenuRenderer.drawTickerLabel(g, ItemGrid.tipName, TextRenderer.measure(ItemGrid.tipName), 355, 100, 250, 21);
                        }
                    } else if (activePanel2 != null && activePanel2.gridKind == 1) {
                        if (activePanel2.cursor == 24) {
                            tipText = getStringEntry(1, 701);
                        } else if (activePanel2.cursor == 25) {
                            tipText = getStringEntry(1, 702);
                        }
                    }

                    if (2 == comboCount && activePanel2 == null) {
                        tipText = "";
                    }

                    MenuRenderer.drawLabelBox(g, tipX, tipY, 250, 32, tipText);
                    if (comboCount != 5 && comboCount != 3 && comboCount != 10) {
                        currentFrame.drawFrame(g, 90, 0, 0, 0);
                        TextRenderer.setColors(g, -597591, -13032703, 4);
                        if (comboCount != 1 && comboCount != 0) {
                            if (ItemGrid.selectedGoods != null) {
                                TextRenderer.drawAligned(g, getStringEntry(1, 703), 320, 360 - currentFrame.frameHeight(90) + 10 + 2, 1);
                            }
                        } else {
                            TextRenderer.drawAligned(g, getStringEntry(1, 1353), 320, 360 - currentFrame.frameHeight(90) + 10 + 2, 1);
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
                        ItemGrid.drawOptions(g);
                        break;
                    }
                    if (countU == 2) {
                        ItemGrid.drawDialog(g, 0, 0, -1, true);
                        break;
                    }
                    if (countU == 3) {
                        ItemGrid.drawConfirmOverlay(g);
                    }
                    break;
                }
            case 48:
                ItemEntry.drawPage(canvasGraphics);
                break;
            case 49:
                MessageBoard.drawScreen(canvasGraphics);
                break;
            case 50:
                MessageBoard.drawKeypad(canvasGraphics);
                break;
            case 51:
                MessageBoard.drawPanel(canvasGraphics);
                break;
            case 56:
                ListScreen.paint(currentGraphics);
                break;
            case 57:
            case 61:
                MenuScreen.paint(currentGraphics);
                break;
            case 58:
            case 83:
                defaultProfile.paint(currentGraphics);
                break;
            case 59:
                EquipMenu.paint(currentGraphics);
                break;
            case 60:
                MenuScreen2.paintScreen(currentGraphics);
                break;
            case 63:
                TimedItem.paintMain(canvasGraphics);
                break;
            case 64:
            case 79:
                GameMenu2.paintList(canvasGraphics);
                break;
            case 65:
                TimedItem.paintDetail(canvasGraphics);
                break;
            case 66:
                drawRanking(currentGraphics);
                break;
            case 68:
                renderScene();
                drawHintPanel(currentGraphics);
                break;
            case 69:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, dialogText, buttonCounts, cursorIndex, 200, true, getStringEntry(1, 232), true);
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
                Settings2.paint(currentGraphics);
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
                TimedItem.paint(canvasGraphics);
                break;
            case 77:
                renderScene();
                showPagedMenu();
                break;
            case 80:
                renderScene();
                MenuRenderer.drawChoiceDialogNumbers(currentGraphics, getStringEntry(0, 307), buttonCounts, cursorIndex, 250, true, getStringEntry(0, 162), true);
                break;
            case 82:
                renderScene();
                drawQuickGuide(currentGraphics);
                break;
            default:
                break;
        }

        Graphics g = currentGraphics;
        if (player != null) {
            player.drawOverlay(g);
        }

        if (menuState != 6) {
            MessageBoard.drawPopups(currentGraphics);
        }

        drawOptionList(currentGraphics);
        drawPopups();
        ItemGrid.drawFloatingTips(currentGraphics);
        if (choiceDialogVisible) {
            MenuRenderer.drawItemDialogWide(currentGraphics, choiceLabels, cursorIndex, centerLabel, entrySuffix, entryNote, entryMax, entryMin, entryAlign);
        }

        ParticleSystem.draw(currentGraphics, !eventIconsFlag);
    }

    // the server answered the reconnect login (400): ends the count updateTick started
    static void endReconnect() {
        slotIndex = 0;
    }

    public static void updateTick() {
        tickCounter++;
        if (slotIndex > 1) {
            if (--slotIndex == 8) {
                if (activeConnection != null) {
                    activeConnection.sendLogin();
                }
            } else if (slotIndex == 2) {
                releaseResources();
            }
        }

        if (activeConnection != null && activeConnection.channel != null) {
            int errorCount;
            if ((errorCount = activeConnection.channel.getErrorCount()) > 0) {
                if (counters[eventIndex] == 10) {
                    GameMenu.stopSession();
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

                // the socket is open again after a drop: log back in where the player was (400 once the count
                // above reaches 8); the server's answer (401/517, 402, 403) ends the count, else it gives up at 2
                if (slotIndex <= 1 && activeConnection.channel.isReady()) {
                    activeConnection.channel.retryCount = 0;
                    slotIndex = 10;
                }
            }

            if (LoginScreen.actionPending) {
                if (activeConnection.channel.isReady()) {
                    LoginScreen.actionPending = false;
                    hidePopup();
                    LoginScreen.executePendingAction();
                    if (LoginScreen.allowCancel) {
                        ItemGrid.showMessage(getStringEntry(1, 200), 0, -1);
                    }
                } else if (activeConnection.channel.hasFailed()) {
                    LoginScreen.onLoginFailed();
                    LoginScreen.actionPending = false;
                }
            }

            if (GameMenu.uploadPending) {
                if (activeConnection.channel.isReady()) {
                    GameMenu.uploadPending = false;
                    hidePopup();
                    ItemGrid.showMessage(getStringEntry(1, 200), 0, -1);
                    activeConnection.sendLogin(GameMenu.index, pendingText);
                } else if (activeConnection.channel.hasFailed()) {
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
    public static void moveSelection(int itemCount) {
        int last = itemCount - 1;
        if (!isKeyPressed(16388) && !hitTestRectAt(60, 180, 60, 60)) {
            if (isKeyPressed(33024) || hitTestRectAt(60, 300, 60, 60)) {
                cursorIndex = cursorIndex + 1 > last ? 0 : cursorIndex + 1;
            }
            return;
        }
        cursorIndex = cursorIndex - 1 < 0 ? last : cursorIndex - 1;
    }

    // ---- Static fields ----

    public static AnimationPlayer cancelButton;

    public static byte dialogState;

    private static int frameCounter2;
    public static boolean[] buttonPressed;
    public static boolean flagAy;
    public static boolean flagAA;

    public static ItemGrid filterPanel;

    public static ItemGrid ownOfferGrid;
    public static ItemGrid partnerOfferGrid;

    public static int countV;
    private static int healthBarWidth;
    private static int manaBarWidth;
    private static int goldBarWidth;
    private static int avatarWidth;

    private static int avatarHeight;

    private static int[] activeIds;

    private static int[] keyCodes;

    static int bufferLimit;

    public static boolean closePending;

    static int cursorX3;
    static int cursorY2;

    private static int hoverIndex2;

    private static void updateFrame(boolean pressed) {
        if(canClose && flagDm) {
            if(closePending) {
                closePending = false;
                if(selectedIndex == -1) {
                    effectSprite.play(7, true);
                }
            }
        }

        if(pressed) {
            int previousFlags = activeFlags;
            int touchFlags = 0;
            idleCounter++;
            cursorOverIcon = true;
            int settingFlags;
            if(OptionsMenu.getSetting(9) == 1 && (settingFlags = getTouchFlags(cursorX3, cursorY2)) != -1) {
                touchFlags = settingFlags;
                cursorOverIcon = false;
            }

            if(pointerX != -1 && pointerY != -1) {
                if(hitTestCursorRect(601, 320, 36, 39)) {
                    touchFlags = flagBits[9];
                    cursorOverIcon = false;
                } else if(hitTestCursorRect(510, 268, 90, 90)) {
                    touchFlags = 65536;
                    cursorOverIcon = false;
                } else if(hitTestCursorRect(550, 232, 50, 36)) {
                    touchFlags = 1;
                    cursorOverIcon = false;
                } else {
                    gridWidth = -1;
                    boolean gridHit = false;
                    if(OptionsMenu.getSetting(2) == 2 && gridValues != null) {
                        for(int index = 0; index < gridValues.length; ++index) {
                            if(hitTestCursor(gridValues[index])) {
                                gridWidth = index;
                                gridHit = true;
                                break;
                            }
                        }
                    }

                    if(gridHit) {
                        touchFlags = 1048576;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(473, 310, 36, 50)) {
                        touchFlags = 1024;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(70, 0, 85, 70) && OptionsMenu.getSetting(2) != 0) {
                        touchFlags = 2048;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(0, 0, 70, 80) && OptionsMenu.getSetting(2) != 0) {
                        openScreen(0, true);
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(522, 0, 78, 78) && OptionsMenu.getSetting(1) == 1) {
                        showLoadingError();
                        cursorOverIcon = false;
                    } else {
                        if(hitTestCursor(new int[4])) {
                            idleCounter = 0;
                            actionDone = true;
                        }

                        int[][] columnRects = buildColumnLeft(8, 600, 0, 39, 39, 1);

                        for(int index = 0; index < 8; ++index) {
                            int[] rect;
                            if(hitTestRectAt((rect = columnRects[index])[0], rect[1], rect[2], rect[3])) {
                                touchFlags = flagBits[index + 1];
                                cursorOverIcon = false;
                                break;
                            }
                        }
                    }
                }
            }

            activeFlags = previousFlags | touchFlags;
        }

        if(!canContinue()) {
            pressed = false;
        }

        ++frameCounter2;
        if(pressed && canAct(131072) || pressed && isLeftSlotHit()) {
            if(player.action != 5) {
                showStartMenu();
            }

        } else {
            if(QuestEntry.visibleMenu != null && QuestEntry.visibleMenu.size() > 0) {
                MenuItem menuItem;
                for(int index = 0; index < QuestEntry.visibleMenu.size(); ++index) {
                    if(pressed && hitTestCursorRect(515, 115, 80, 33 * (index + 1)) && index < QuestEntry.visibleMenu.size() && (menuItem = (MenuItem)QuestEntry.visibleMenu.elementAt(index)) != null) {
                        MenuScreen.useItem(menuItem);
                        return;
                    }
                }
            }

            if(pressed && (canAct(262144) || pressed && isRightSlotHit())) {
                if(MessageBoard.pendingSixFlag) {
                    MessageBoard.savedTabIndex = 6;
                } else {
                    if(history.size() > 0) {
                        String tag = (String)history.elementAt(history.size() - 1);
                        history.removeElementAt(history.size() - 1);
                        activeConnection.sendTag(tag);
                        return;
                    }

                    if(GameMenu2.hasFlagged) {
                        activeConnection.sendClose();
                        showPopup(0);
                        return;
                    }

                    if(MessageBoard.pendingFiveFlag) {
                        MessageBoard.savedTabIndex = 5;
                    }
                }

                MessageBoard.open();
                return;
            }

            if(pressed && canAct(1024)) {
                animationNames = new String[(animationTiming = optionIds).length];

                for(int index = 0; index < animationTiming.length; ++index) {
                    if(index != animationTiming.length - 1) {
                        animationNames[index] = (new StringBuffer()).append("").append(index + 1).append(".").append(getStringEntry(1, animationTiming[index])).toString();
                    } else {
                        animationNames[index] = getStringEntry(1, animationTiming[index]);
                    }
                }

                animationCol = 0;
                animationRow = 18;
                showIconList = false;
                pushState(10);
                return;
            }

            if(pressed && canAct(1048576) && gridWidth >= 0) {
                HeroUnit unit;
                if((unit = (HeroUnit)actionQueue.elementAt(gridWidth)) != null) {
                    currentItem = unit;
                    showDialog(1);
                }

                return;
            }

            if(pressed && canAct(512)) {
                clickState = 3;
                if(EquipMenu.pageFlag == 0) {
                    EquipMenu.pageFlag = 1;
                } else {
                    EquipMenu.pageFlag = 0;
                }

                initFlagMasks();
            }

            if(pressed && canAct(2048)) {
                showNoTargetHint();
            }

            if(frameCounter2 == 3) {
                dialogPending = true;
            }

            if(player.isDisabled()) {
                pressed = false;
            }

            updateUnits(pressed);
            clampCamera();
            if(player.stats[4] != 0 && player.stats[5] != 0 && HeroUnit.nextEventTime != 0L) {
                healthBarWidth = HeroUnit.maxItemCap * 76 / player.stats[4];
                manaBarWidth = HeroUnit.maxItemRange * 76 / player.stats[5];
                goldBarWidth = (int)(HeroUnit.lastEventTime * 590 / HeroUnit.nextEventTime);
                if(healthBarWidth > 76) {
                    healthBarWidth = 76;
                }

                if(manaBarWidth > 76) {
                    manaBarWidth = 76;
                }

                if(goldBarWidth > 590) {
                    goldBarWidth = 590;
                }
            }

            if(HeroUnit.tickCountC != 0) {
                barWidth = HeroUnit.tickCountB * 66 / HeroUnit.tickCountC;
                if(barWidth > 66) {
                    barWidth = 66;
                }
            } else {
                barWidth = 0;
            }

            if(HeroUnit.chosenTarget != null) {
                if(HeroUnit.chosenTarget.isFriendly()) {
                    HeroUnit friendlyTarget = (HeroUnit)HeroUnit.chosenTarget;
                    avatarWidth = friendlyTarget.count * 56 / 100;
                    avatarHeight = friendlyTarget.secondCount * 53 / 100;
                } else if(HeroUnit.chosenTarget.isEnemy()) {
                    Actor2 enemyTarget = (Actor2)HeroUnit.chosenTarget;
                    avatarWidth = enemyTarget.count * 56 / 100;
                    avatarHeight = enemyTarget.secondCount * 53 / 100;
                } else {
                    avatarWidth = 56;
                    avatarHeight = 53;
                }
            }

            activeProfile.update();
        }
    }

    public static void showNoTargetHint() {
        if(player.level >= 7) {
            if(HeroUnit.chosenTarget != null && Actor.isHostile(HeroUnit.chosenTarget)) {
                Unit slot;
                if((slot = currentPlayer.getSlot(9)) != null && slot.id > 0) {
                    if(HeroUnit.tickCountB >= HeroUnit.tickCountC) {
                        int targetId = 0;
                        if(HeroUnit.chosenTarget != null && Actor.isHostile(HeroUnit.chosenTarget)) {
                            targetId = HeroUnit.chosenTarget.id;
                        }

                        activeConnection.sendSellSlot(targetId);
                        player.addSkill(42 + player.heroClass);
                        GameCanvas.vibrate(5);
                    } else {
                        showToast(getStringEntry(1, 205));
                    }
                } else {
                    showToast(getStringEntry(1, 206));
                }
            } else {
                showToast(getStringEntry(1, 204));
            }
        } else {
            String message;
            showToast(message = getStringEntry(4, 7));
        }
    }

    public static void handleTargetState() {
        if(currentItem != null) {
            if(!((BattleCanvas)currentItem).isSpecialMode()) {
                resetStrings();
                showPopup(3);
                activeConnection.sendCount(currentItem.id);
                selectedItem = 0;
            } else if(!((BattleCanvas)currentItem).active) {
                if(((BattleCanvas)currentItem).lastState > HeroUnit.tickCountD) {
                    showToast((new StringBuffer()).append(getStringEntry(1, 210)).append(((BattleCanvas)currentItem).lastState).toString());
                } else if(player.state != 8) {
                    player.startCasting(((BattleCanvas)currentItem).cursor);
                    player.endSpecial(true);
                }
            }

            canStart = false;
        }

    }

    // the ui reset, as the pieces that call it name it
    static void resetHud() { resetScreen(); }

    static void resetMenu() { resetScreen(); }

    static void closeMenus() { resetScreen(); }

    public static void resetScreen() {
        ListScreen.clear();
        Settings2.reset();
        if(activePanel != null) {
            activePanel.clearCounts();
        }

        if(altPanel != null) {
            altPanel.clearCounts();
        }

        activePanel = null;
        altPanel = null;
        activePanel2 = null;
        if(imageA != null) {
            imageA.clearSelection();
            imageA.indexMap = null;
        }

        resetStrings();
        if(pendingDialog != -1) {
            pushState(pendingDialog);
            clickState = 3;
            return;
        }

        pushState(30);
        frameCounter2 = 0;
        flagBY = true;
        if(eventActive) {
            eventStep = 0;
        }

        clickState = 3;
    }

    public static void sendCommand(int first, int second, int third, byte targetType) {
        int targetId = 0;
        if(targetType == 0) {
            targetId = MenuScreen.pendingId;
        } else if(targetType == 1 && currentItem != null) {
            targetId = currentItem.id;
        }

        activeConnection.sendFiveValues(targetId, first, second, third, targetType);
        dialogPending = true;
        selectedItem = 0;
    }

    private static void handleMenuInput() {
        if(!canContinue()) {
            return;
        }

        int itemCount = menuItems.length;
        int[] scroll;
        selectedItem = (scroll = MenuRenderer.computeScroll(hoverIndex2, itemCount, 0, selectedItem, columnWidth))[0];
        columnWidth = scroll[1];
        if(getTouchFlags(pointerX, pointerY) != -1) {
            activeFlags = getTouchFlags(pointerX, pointerY);
        }

        if(canAct(262144)) {
            if(dialogState != 3) {
                processPendingScreen();
            }

            dialogState = -1;
        }

        if(canAct(196608)) {
            if(selectedItem > itemCount) {
                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            }

            if(columnValues[selectedItem] == 3009) {
                if(callbackId != 0) {
                    int menuItemId = menuItemIds[selectedItem];
                    activeConnection.sendScriptResult(callbackId, menuItemId);
                    (new StringBuffer()).append("send script dialog callback id").append(callbackId).append(" menuItemId=").append(menuItemId).toString();
                    callbackId = 0;
                }

                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            } else {
                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            }
        }

        boolean released = false;
        handleInput(released);
        canSkip = false;
    }

    public static void dispatchMessage(int target, int first, int second, String tag) {
        switch(target) {
        case 0:
            if(imageA != null) {
                imageA.setGoodsTag(first, second, tag);
            }
            break;
        case 1:
            if(currentPlayer != null) {
                currentPlayer.setGoodsTag(first, second, tag);
            }
        }

    }

    public static void setItemName(int goodsId, String name) {
        if(imageA != null) {
            imageA.setGoodsName(goodsId, name);
        }

        if(currentPlayer != null) {
            currentPlayer.setGoodsName(goodsId, name);
        }

        if(footerPanel != null) {
            footerPanel.setGoodsName(goodsId, name);
        }

        if(backButton != null) {
            backButton.setGoodsName(goodsId, name);
        }

        if(imageH != null) {
            imageH.setGoodsName(goodsId, name);
        }

        if(hudA != null) {
            hudA.setGoodsName(goodsId, name);
        }

        ItemGrid pendingGrid;
        if(ItemGrid.pendingList != null && ItemGrid.pendingList.size() > ItemGrid.tabIndex && (pendingGrid = (ItemGrid)ItemGrid.pendingList.elementAt(ItemGrid.tabIndex)) != null) {
            pendingGrid.setGoodsName(goodsId, name);
        }

    }

    public static void moveCursor(int x, int y) { setScrollOffset(x, y); }

    public static void setScrollOffset(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    // opcode 910, a trade begins: the open screens close, then the trade panel (mode 5) opens
    static void reloadData() { processPendingScreen(); }

    static void setScene(int mode, boolean withOwner) { openScreen(mode, withOwner); }

    public static void setInputMode(int mode, boolean withOwner) { openScreen(mode, withOwner); }

    public static void openScreen(int mode, boolean withOwner) {
        flagV = false;
        ItemGrid.hasPrice = false;
        comboCount = mode;
        if(imageA.slotMap != null) {
            imageA.items = imageA.slotMap;
            imageA.slotMap = null;
        }

        replaceState(47);
        countU = 0;
        ItemGrid.selectedItem = -1;
        if(imageA != null) {
            imageA.setLayout(5, 8, 294, 127);
            imageA.hasFrame = true;
            imageA.clearSelection();
            imageA.indexMap = null;
        }

        switch(mode) {
        case 0:
            activePanel = currentPlayer;
            ItemGrid mainGrid = imageA;
            altPanel = mainGrid;
            activePanel2 = mainGrid;
            activePanel2.activate();
            mapName = getStringEntry(1, 691);
            ItemGrid.owner = player;
            removeActiveId(4);
            break;
        case 1:
            if(withOwner) {
                mapName = getStringEntry(1, 692);
                activePanel = currentPlayer;
                altPanel = null;
                ItemGrid.setOwner(player);
            } else {
                flagV = true;
            }

            if((activePanel2 = activePanel) != null) {
                activePanel2.activate();
            }
            break;
        case 2:
            (altPanel = imageA).setLayout(2, 14, 120, 205);
            activePanel2 = null;
            break;
        case 3:
            imageA.setLayout(5, 7, 310, 127);
            imageA.showRemaining = true;
            imageA.rebuild();
            activePanel = imageH;
            ItemGrid shopGrid = imageA;
            altPanel = shopGrid;
            activePanel2 = shopGrid;
            activePanel2.activate();
            if(ItemGrid.lastSelected != null) {
                ItemGrid.addToCompose(ItemGrid.lastSelected, -1, -1);
                ItemGrid.lastSelected = null;
            }
            break;
        case 4:
            activePanel = currentPlayer;
            ItemGrid ownGrid = imageA;
            altPanel = ownGrid;
            activePanel2 = ownGrid;
            activePanel2.activate();
            mapName = getStringEntry(1, 693);
            ItemGrid.owner = player;
            break;
        case 5:
            ItemGrid.resetTrade(true);
            imageA.showRemaining = true;
            ItemGrid.menuIndex = 0;
            ItemGrid.cancelled = false;
            mapName = getStringEntry(1, 694);
            ItemGrid tradeGrid = imageA;
            altPanel = tradeGrid;
            activePanel2 = tradeGrid;
            activePanel2.activate();
            (ownOfferGrid = new ItemGrid(0, 6, 5)).setLayout(1, 6, 104, 226);
            (partnerOfferGrid = new ItemGrid(0, 6, 6)).setLayout(1, 6, 104, 100);
            ItemGrid.owner = player;
            break;
        case 6:
            ItemGrid.cancelled = false;
            mapName = getStringEntry(1, 695);
            (altPanel = imageA).setLayout(3, 14, 108, 200);
            (activePanel2 = altPanel).activate();
            (activePanel = footerPanel).setLayout(2, 15, 102, 60);
            ItemGrid.owner = player;
            break;
        case 7:
            (ItemGrid.panel = new ItemEntry()).init(ItemEntry.count, ItemEntry.padding);
            activePanel = hudA;
            altPanel = null;
            (activePanel2 = activePanel).activate();
            mapName = getStringEntry(1, 696);
            ItemGrid.owner = player;
            break;
        case 8:
            if(hudA == null) {
                int slotCount = imageA.slotCount;
                filterPanel = new ItemGrid(0, slotCount, 2);
            }

            (ItemGrid.panel = new ItemEntry()).init(ItemEntry.count, ItemEntry.padding);
            activePanel = hudA;
            ItemGrid filterGrid = filterPanel;
            altPanel = filterGrid;
            activePanel2 = filterGrid;
            activePanel2.hasFrame = true;
            activePanel2.activate();
            mapName = getStringEntry(1, 566);
            ItemGrid.owner = player;
            break;
        case 9:
            mapName = getStringEntry(1, 502);
            activePanel = null;
            (altPanel = imageA).setLayout(6, 14, 115, 94);
            (activePanel2 = altPanel).activate();
            ItemGrid.owner = player;
            break;
        case 10:
            imageA.setLayout(5, 7, 310, 120);
            imageA.showRemaining = true;
            imageA.rebuild();
            activePanel = imageH;
            ItemGrid listGrid = imageA;
            altPanel = listGrid;
            activePanel2 = listGrid;
            activePanel2.activate();
            if(ItemGrid.lastSelected != null) {
                ItemGrid.addToCompose(ItemGrid.lastSelected, -1, -1);
                ItemGrid.lastSelected = null;
            }
        }

    }

    private static void clampCamera() {
        if(player != null) {
            if(cameraX >= 0 && cameraX <= bufferOffset - 426) {
                cameraX = player.x - 213;
            }

            if(cameraY >= 0 && cameraY <= bufferLimit - 240) {
                cameraY = player.y - 120;
            }

            if(cameraX <= 0) {
                cameraX = 0;
            } else if(cameraX >= bufferOffset - 426) {
                cameraX = bufferOffset - 426;
            }

            if(cameraY <= 0) {
                cameraY = 0;
            } else if(cameraY >= bufferLimit - 240) {
                cameraY = bufferLimit - 240;
            }

        }
    }

    private static void drawTimer(Graphics graphics) {
        int index = 0;
        if(hasFlag(64)) {
            int secondsLeft;
            if((secondsLeft = (int)(5L - (frameTime2 - inputTime) / 1000L)) > 0) {
                MenuRenderer.drawTypewriterText(graphics, (new StringBuffer()).append("").append(secondsLeft).toString(), 320, 180, 4, 3, true);
            }

        } else if(frameTime2 - inputTime < timeoutMs || !hasFlag(64)) {
            String[] lines = new String[slotWidths.length];
            if(hasFlag(64)) {
                lines[0] = (new StringBuffer()).append(getStringEntry(0, slotWidths[0])).append("(").append(5).append(")").toString();
            } else {
                lines[0] = getStringEntry(0, slotWidths[0]);
            }

            for(index = 1; index < slotWidths.length; ++index) {
                lines[index] = getStringEntry(0, slotWidths[index]);
            }

            MenuRenderer.drawMenu(graphics, lines, 180, cursorIndex, true, true);
            MenuRenderer.drawSoftKeys(graphics, 2, -1);
        }
    }
    private static void handleSelection() {
        int count = buttonCounts.length;
        setFocusRow(count, 0);
        moveSelection(count);
        if(canAct(196608)) {
            if(cursorIndex == 0) {
                for(int index = 0; index < 4; ++index) {
                    buttonPressed[index] = false;
                }

                flagAy = false;
                flagAA = false;
                cursorIndex = 0;
                activeConnection.sendFlagged(player.id, true);
                showPopup(0);
            } else if(cursorIndex == 1) {
                pushState(30);
                cursorIndex = 0;
            }
        } else if(canAct(262144)) {
            pushState(30);
        } else if(isCancelTapped()) {
            pushState(30);
            cursorIndex = 0;
        }

    }

    public static void addActiveId(int id) {
        int index;
        for(index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == id) {
                return;
            }
        }

        for(index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == -1) {
                activeIds[index] = id;
                return;
            }
        }

    }

    // the HUD alert icons (sprite 27): 1 low durability (ItemGrid), 21 bag nearly full (opcode 955)
    static void setAlert(int id) { addActiveId(id); }

    static void setHint(int id) { addActiveId(id); }

    static void clearAlert(int id) { removeActiveId(id); }

    // opcode 806, reason 7: the player is out of his team; the roster and the team marks go (as before handleTeamInfo fills them)
    static void leaveTeam() {
        actionQueue.removeAllElements();
        HeroUnit.resetPending();
        HeroUnit.selectedId = -1;
    }

    // the skill target menu is built again, without the old team
    static void refreshMenu() { Pet.refreshMenu(HeroUnit.chosenTarget); }

    public static void removeActiveId(int id) {
        for(int index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == id) {
                activeIds[index] = -1;

                // the compaction starts at the first slot whose value equals the cleared index
                int start = -1;
                if(index >= 0) {
                    for(int probe = 0; probe < activeIds.length; ++probe) {
                        if(activeIds[probe] == index) {
                            start = probe;
                            break;
                        }
                    }
                }

                for(int slot = start; slot < activeIds.length; ++slot) {
                    if(slot >= 0 && slot < activeIds.length - 1 && activeIds[slot] == -1 && activeIds[slot + 1] != -1) {
                        activeIds[slot] = activeIds[slot + 1];
                        activeIds[slot + 1] = -1;
                    }
                }
            }
        }

    }

    private static void expireOldEntries() {
        for(int index = 0; index < 4; ++index) {
            if(frameTime2 - timestamps[index] > 600000L) {
                removeActiveId(keyCodes[index]);
            }
        }

    }

    public static void applyBonus(int type) {
        if(type == 0) {
            int firstCount = imageA.countMatching(512);
            int secondCount = imageA.countMatching(1024);
            if(firstCount > 3 && secondCount > 3) {
                removeActiveId(2);
            }
        }

    }

    // a goods item came into pack packId (opcode 955): the bag's potion alert is checked again
    static void refreshPack(byte packId) {
        if (packId == 0) {
            applyBonus(0);
        }
        refreshFlag = 3;
    }

    public static void applyPenalty(int type) {
        if(type == 0) {
            int firstCount = imageA.countMatching(512);
            int secondCount = imageA.countMatching(1024);
            if(firstCount <= 3 || secondCount <= 3) {
                addActiveId(2);
                PopBox.show(95, 56, 180, 1, 5000, getStringEntry(0, 378));
            }
        }

    }

    public static void clearActiveIds() {
        for(int index = 0; index < activeIds.length; ++index) {
            activeIds[index] = -1;
        }

    }


	// ##################################################
	//         在绘制整个屏幕时用到的字段
	// ##################################################
	private static AnimationPlayer[] cursorFrames;
	public static int frame;
	public static int[] valueTable;
	public static int frameA;
	public static int frameX;
	public static int frameY;
	public static boolean isInitialized;
	private static long lastSaveTime;
	private static String[] cachedLabels;
	private static long[] cachedTimes;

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
				} else if (GameMenu2.hasFlagged) {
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
            if (OptionsMenu.selectedOption[7] == 0) {// 判断是否绘制移动效果
                mouseX = Actor.directionTo(player.x, player.y, HeroUnit.moveX, HeroUnit.moveY);
                if (mouseX >= 0 && mouseX < 8) {
                    cursorFrames[mouseX].draw(GameCanvas.currentGraphics, (player.x - cameraX) * 3 >> 1,
                            (player.y - cameraY) * 3 >> 1);
                    cursorFrames[mouseX].advance();
                } else {
                    HeroUnit.moveX = -1;
                    HeroUnit.moveY = -1;
                }
            }
        }

		// 绘制英雄头像
		if (OptionsMenu.getSetting(2) != 0) {
			ImageCache.getSprite(15).drawFrame(2 * player.heroClass + player.dir, 10,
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
				if (frameTime2 % 500 < 250) {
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
		                    + "", (player.x - cameraX) * 3 >> 1, ((player.y - cameraY) * 3 >> 1) - 94, 0, 3);

		            if (MenuRenderer.tickCounter == 0) {
		                isInitialized = false;
		            }
		            TextRenderer.setSpriteFrame(0);
		            TextRenderer.setMode((byte) 1);
		        }
		 
		if (busy) {

			if (isGridDirty) {
				lastSaveTime = frameTime2;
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
										(player.x - cameraX) * 3 >> 1,
										((player.y - cameraY) * 3 >> 1)
										- TextRenderer.getSpacing(3) - j,
										3);

					} else if (myre1.kind == 1) {
						if (myre1.height <= myre1.speed) {
							TextRenderer.drawAligned(
									GameCanvas.currentGraphics, getStringEntry(1, 218) + myre1.name + "："
											+ myre1.height + "/" + myre1.speed,
											(player.x - cameraX) * 3 >> 1,
											((player.y - cameraY) * 3 >> 1)
											- TextRenderer.getSpacing(3) - j,
											3);
						}
					}
					j += 19;
				}
			}
			if (frameTime2 - lastSaveTime > 5000 && lastSaveTime != 0) {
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
			long disnumber = cachedTimes[i] - frameTime2;
			if (cachedLabels[i] == null || cachedLabels[i].equals("")
					|| disnumber <= 0) {
				cachedLabels[i] = "";
				continue;
			}

			TextRenderer.drawAligned(GameCanvas.currentGraphics,
					cachedLabels[i], player.x - cameraX
							+ 115, player.y - cameraY - 18
							- base * TextRenderer.measureWithMarkers(cachedLabels[i]),
							3);
			base++;

		}

	}

	public static void addMessage(String label, long duration) {
		for (int j = 0; j < cachedLabels.length; j++) {
			if (cachedLabels[j].equals("")) {

				cachedLabels[j] = label;
				cachedTimes[j] = frameTime2 + duration;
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
			target.sprite.setAction(target.variant);
			target.sprite.draw(graphics, pose, x + 17, y + 18, 0);
			graphics.setClip(0, 0, 640, 360);
			return;
		}
		ImageCache.getSprite(15).draw(graphics, style * 6 + 2 * ((HeroUnit) target).heroClass + ((HeroUnit) target).dir, x, y, 0);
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


	public static boolean stateFlag;
	public static boolean showPlayerNotice;
	private static int animFrame;
	private static boolean sceneRendered;
	public static boolean effectSuppressed;
	public static byte difficulty;
	public static String hintText;
	private static int currentLevel2;
	private static int keyState;
	private static int previousKeyState;
	private static int lastKeyFlag;
	private static boolean doubleTapped;
	private static int stepCounter;
	private static int phase2;
	private static int progressPercent;
	private static int animTimer;
	private static int introStep;
	public static int[] flagSet;
	private static AnimationPlayer focusWidget;
	static String footerText;
	static int tileColumns;
	private static int bufferMark;
	private static int bufferStep;
	private static int bufferCount;
	private static int bufferIndex;
	static boolean tilesDirty;
	private static int dragIndex;
	private static int dropIndex;
	private static int dragX;
	private static int dragY;
	private static boolean hasPaging;
	public static boolean hintShown;
	private static AnimationPlayer[] itemWidgets;
	private static int[] introFrames;
	private static int[] helpFrames;
	public static int extraCount;
	private static int[] levelCodes2;

	public static void renderScene() {
		if (
			Buttons.isBusy()
		) {
			return;
		}
		canvasGraphics.setClip(0, 0, 640, 360);
		canvasGraphics.setColor(0x00ffffff);
		canvasGraphics.fillRect(0, 0, 640, 360);   // clear screen
		int i1 = (cameraX * 3) >> 1;
		int j1 = (cameraY * 3) >> 1;
		int tileX1 = i1 / 36;
		int tileX2 = (i1 + 640 - 1) / 36;
		int tileY1 = j1 / 36;
		int tileY2 = (j1 + 360 - 1) / 36;
		if (tileX1 < 0)
			tileX1 = 0;
		else
			if (tileX1 > (bufferPos - 1))
				tileX1 = (bufferPos - 1);
		if (tileY1 < 0)
			tileY1 = 0;
		else
			if (tileY1 > (bufferLength - 1))
				tileY1 = (bufferLength - 1);
		// redraw only the tile columns and rows that scrolled into view
		if (!tilesDirty && (tileX1 != bufferMark || tileX2 != bufferCount)) {
			if (tileX2 >= bufferMark && tileX1 <= bufferCount) {
				if (tileX1 < bufferMark) {
					drawTileMap(tileX1, tileY1, bufferMark - 1, tileY2);
				} else
					if (tileX2 > bufferCount)
						drawTileMap(bufferCount + 1, tileY1, tileX2, tileY2);
			} else
				tilesDirty = true;
		}
		if (!tilesDirty && (tileY1 != bufferStep || tileY2 != bufferIndex)) {
			if (tileY2 >= bufferStep && tileY1 <= bufferIndex) {
				if (tileY1 < bufferStep) {
					drawTileMap(tileX1, tileY1, tileX2, bufferStep - 1);
				} else
					if (tileY2 > bufferIndex)
						drawTileMap(tileX1, bufferIndex + 1, tileX2, tileY2);
			} else
				tilesDirty = true;
		}
		if (tilesDirty) {
			tilesDirty = false;
			drawTileMap(tileX1, tileY1, tileX2, tileY2);
		}
		bufferMark = tileX1;
		bufferStep = tileY1;
		bufferCount = tileX2;
		bufferIndex = tileY2;
		int k1 = j1;
		int l1 = i1;
		if (k1 < 0)
			k1 = k1 % 396 + 396;
		// the tile buffer wraps around, so it may be copied in up to four pieces
		int i2 = l1 % 684;
		int j2 = k1 % 396;
		int k2 = (l1 + 640) % 684;
		int l2 = (k1 + 360) % 396;
		if (k2 > i2)
			if (l2 > j2) {
				GameScreen2.drawClippedImage(i2, j2, 640,
						360, 0, 0);
			} else {
				GameScreen2.drawClippedImage(i2, j2, 640,
						360 - l2, 0, 0);
				GameScreen2.drawClippedImage(i2, 0, 640, l2,
						0, 360 - l2);
			}
		else
			if (l2 > j2) {
				GameScreen2.drawClippedImage(i2, j2, 640 - k2,
						360, 0, 0);
				GameScreen2.drawClippedImage(0, j2, k2, 360,
						640 - k2, 0);
			} else {
				GameScreen2.drawClippedImage(i2, j2, 640 - k2,
						360 - l2, 0, 0);
				GameScreen2.drawClippedImage(i2, 0, 640 - k2,
						l2, 0, 360 - l2);
				GameScreen2.drawClippedImage(0, j2, k2,
						360 - l2, 640 - k2, 0);
				GameScreen2.drawClippedImage(0, 0, k2, l2,
						640 - k2, 360 - l2);
			}
		canvasGraphics.setClip(0, 0, 640, 360);
		if (player != null) {
			player.drawUnderlay(canvasGraphics);
		}

		Vector vector = new Vector();
		if (HeroUnit.chosenTarget != null &&
				HeroUnit.chosenTarget.isHero()) {
			vector.addElement(HeroUnit.chosenTarget);
		}

		for (int k = 1; k <= countV - vector.size(); k++) {
			int l = OptionsMenu.overlays.size() - k;
			if (l < 0) break;
			Base hero = (HeroUnit) OptionsMenu.overlays
					.elementAt(l);
			if (Actor.heroes.contains(hero) && hero.isVisible()) {
				vector.addElement(hero);
			}
		}

		if (vector.size() < countV) {
			Vector vector1 = new Vector();
			for (int i = 0; i < Actor.heroes.size(); i++) {
				HeroUnit hero1 = (HeroUnit) Actor.heroes
						.elementAt(i);
				if (hero1 != null &&
						!vector.contains(hero1) &&
						player != null &&
						hero1.id != player.id &&
						hero1.isVisible()) {
					vector1.addElement(hero1);
				}
			}

			int remaining = countV - vector.size();
			if (remaining < vector1.size()) {
				Utils.quickSort(vector1, 0,
						vector1.size() - 1, 3);
			}
			for (int j = 0; j < remaining && j < vector1.size(); j++) {
				vector.addElement((HeroUnit) vector1
						.elementAt(j));
			}

		}
		vector.addElement(player);
		drawList = vector;
		actorList = vector;

		for (int li = 0; li < lineList.size(); li++) {
			Base object = (Base) lineList.elementAt(li);
			if (object == null || !object.isVisible() ||
					object.kind == 4 &&
							!((ActorDef) object).available) {
				continue;
			}

			drawList.addElement(object);
		}

		for (int ci = 0; ci < Actor.castles.size(); ci++) {
			Actor2 castle1 = (Actor2) Actor.castles
					.elementAt(ci);
			if (castle1 == null ||
					vector.contains(castle1) ||
					!castle1.isVisible() || castle1.active) {
				continue;
			}

			drawList.addElement(castle1);
		}

		for (int ai = 0; ai < Actor.armies.size(); ai++) {
			BattleCanvas army1 = (BattleCanvas) Actor.armies
					.elementAt(ai);
			if (army1.isVisible()) {
				drawList.addElement(army1);
			}
		}

		updateSprites(drawList);

		for (int i = 0; i < commandList.size(); i++) {
			Base object2 = (Base) commandList.elementAt(i);
			if (object2 != null && object2.shown) {
				drawList.addElement(object2);
			}
		}

		Utils.quickSort(drawList, 0,
				drawList.size() - 1, 2);

		for (int i = 0; i < drawList.size(); i++) {
			Base object2 = (Base) drawList.elementAt(i);
			if (object2.kind == 3 ||
					object2.kind == 4) {
				object2.draw(canvasGraphics, object2.x - cameraX,
						object2.y - cameraY);
			} else
				if (object2.isCastle()) {
					Base actor1 = (Actor2) object2;
					((Actor2) actor1)
							.draw(canvasGraphics,
									actor1.x - cameraX,
									actor1.y - cameraY);
					StatusReport.values[1]++;
				} else
					if (object2.isArmy()) {
						Base actor2 = (BattleCanvas) object2;
						((BattleCanvas) actor2)
								.draw(canvasGraphics,
										actor2.x - cameraX,
										actor2.y - cameraY);
						StatusReport.values[2]++;
					} else
						if (object2.isHero()) {
							HeroUnit hero2 = (HeroUnit) object2;
							if (!hero2.active ||
									hero2 == player) {
								hero2.draw(canvasGraphics,
										hero2.x - cameraX,
										hero2.y - cameraY);
								StatusReport.values[0]++;
							}
						}
		}

		drawSprites(drawList);
		StatusReport.values[6] = StatusReport
				.countValues();
		StatusReport.values[4] = StatusReport
				.countIds();
		if (player != null) {
			player.paintDuelText(canvasGraphics);
			player.paintCastBar(canvasGraphics);
		}
		int textX = (((player.x - cameraX) * 3) >> 1);
		int textY = (((player.y - cameraY) * 3) >> 1) - 94 - fontHeight;
		if (player.badge != null &&
				!player.badge.equals("")) {
			textY -= fontHeight;
		}
		if (showPlayerNotice) {
			TextRenderer.setGlyphColor(
					GameCanvas.currentGraphics,
					-597591,
					-13032703,
					4);
			TextRenderer.drawAligned(
					GameCanvas.currentGraphics,
					getStringEntry(1, 220), textX,
					textY, 1);
			textY -= 19;
		} else
			if (HeroUnit.inCommand && pendingText2 != null) {
				TextRenderer.setGlyphColor(
						GameCanvas.currentGraphics,
						-597591,
						-13032703,
						4);
				TextRenderer.drawAligned(
						GameCanvas.currentGraphics,
						pendingText2, textX, textY, 1);
				textY -= 19;
			}
		GameScreen2.focusWidget.advance();
		GameScreen2.focusWidget.draw(canvasGraphics, textX,
				textY);
		drawStatusBar();
		if (currentSprite != null && !currentSprite.isFinished()) {
			currentSprite
					.draw(canvasGraphics,
							((borderWidth - cameraX) * 3) >> 1,
							((borderHeight - cameraY) * 3) >> 1);
			currentSprite.advance();
			if (!hintShown) {
				MenuRenderer
						.drawBoxText(
								canvasGraphics,
								getStringEntry(1, 284),
								(((player.x - cameraX) * 3) >> 1),
								(((player.y - cameraY) * 3) >> 1)
										- 18
										- TextRenderer.NUM_BASELINE,
								5, 3);
				if (MenuRenderer.tickCounter == 0) {
					hintShown = true;
				}
			}
		}
		if (selectedIndex == -1 && !effectSuppressed) {
			effectSprite.advance();
			if (effectSprite.sequence > 0) {
				effectSprite
						.drawWithFlags(
								GameCanvas.currentGraphics,
								player.x - cameraX - 70,
								player.y - cameraY - 150,
								0);
			}
			if (difficulty >= 0) {
				TextRenderer.setGlyphColor(
						GameCanvas.currentGraphics,
						16179625,
						0, -1);
				String s = getStringEntry(0,
						327 + difficulty);
				TextRenderer.drawAligned(
						GameCanvas.currentGraphics,
						s, 320, 210, 1);
			}
		}
		PopBox.drawAll(canvasGraphics);
		sceneRendered = true;
	}

	public static void showText(String s, String[] as) {
		gridHeight = 140;
		gridHeight = 140 + ((as != null) ? 0 : 90);
		if (s == null)
			return;
		entryHeight = (gridHeight - 10) /
				TextRenderer.measureWithMarkers(s);
		startTextInput(s, 420, entryHeight);
	}

	private static void showMenu() {
		String[] items = new String[menuItems.length];
		for (int i = 0; i < menuItems.length; i++)
			items[i] = menuItems[i];
		items[menuItems.length - 1] = getStringEntry(0,
				39);
		MenuRenderer.drawItemDialogPaged(
				GameCanvas.currentGraphics, null,
				defaultText, items,
				selectedItem, null, 0, 300, true, titleText, true, true, false, false, false,
				76, 5);
	}

	private static void showScrollMenu() {
		if (pageSize > 0 &&
				columnWidth + pageSize < menuItems.length + 1) {
			String[] items = new String[pageSize];
			for (int i = columnWidth; i < columnWidth +
					pageSize; i++) {
				items[i - columnWidth] = menuItems[i];
			}
			boolean flag = selectedItem != 0;
			boolean flag1 = selectedItem != menuItems.length - 1;
			hasPaging = flag || flag1;
			MenuRenderer
					.drawDialog(
							GameCanvas.currentGraphics,
							defaultText, items,
							selectedItem -
									columnWidth,
							500, true, titleText, true, true, true, flag,
							flag1);
		}
	}
	private static void showPagedMenu() {
		if (pageCount > 0 && menuItems != null &&
				pageLabels != null &&
				pageLabels.length > 0) {
			String[] items = new String[pageCount];
			for (int i = columnWidth; i < columnWidth + pageCount; i++)
				if (i < menuItems.length)
					items[i - columnWidth] = menuItems[i];
				else
					items[i - columnWidth] = "";
			boolean flag = selectedItem != 0 &&
					menuItems.length > pageCount;
			boolean flag1 = selectedItem != menuItems.length - 1 &&
					menuItems.length > pageCount;
			hasPaging = flag || flag1;
			dialogRect = MenuRenderer
					.drawItemDialog(
							GameCanvas.currentGraphics,
							null, defaultText,
							items,
							selectedItem -
									columnWidth,
							pageLabels,
							pageSelector, 500,
							true, titleText, true, true, true, flag, flag1);

			TextRenderer.setGlyphColor(
					GameCanvas.currentGraphics,
					-597591,
					-13032703,
					4);
			TextRenderer.drawAligned(
					GameCanvas.currentGraphics,
					getStringEntry(0, 69),
					dialogRect[0] + dialogRect[2] -
							5,
					dialogRect[1] + 16, 10);

		} else {
			processPendingScreen();
		}
	}

	public static void drawTitle(Graphics graphics, String s) {
		drawTitleAt(graphics, s, 0);
	}

	private static void drawFormattedText(Graphics graphics, String s, int x) { drawTitleAt(graphics, s, x); }

	private static void drawTitleAt(Graphics graphics, String s, int x) {
		GameScreen2.currentFrame.paint(
				graphics, 71, x + 320, 47, 0);
		TextRenderer.setGlyphColor(graphics, -597591,
				-13032703, 4);
		TextRenderer.drawAligned(graphics, s, x + 320, 62, 3);
	}

	public static void addFlags(int i) {
		keyState = i | keyState;
	}

	public static boolean isTouchKey(int i) {
		if (doubleTapped) {
			if ((lastKeyFlag & i) != 0)
				return true;
		}
		return false;
	}

	// detects the same key pressed again within the given time
	private static void trackKey(int k, int ms) {
		if (k == lastKeyFlag &&
				frameTime2 - lastKeyTime < ms)
			doubleTapped = true;
		else {
			doubleTapped = false;
			lastKeyFlag = k;
			lastKeyTime = frameTime2;
		}
	}

	public static boolean canAct(int i) {
		if (i == 196640 ||
				i == 196608 ||
				i == 131072) {
			if ((activeFlags & i) != 0 ||
					isLeftSlotHit() ||
					canSkip) {
				return true;
			} else {
				return false;
			}
		} else
			if (i == 262144) {
				if ((activeFlags & i) != 0 ||
						isRightSlotHit()) {
					return true;
				} else
					return false;
			} else
				if (i == 1) {
					if (stateStack[stateIndex] != 30) {
						if (3 == comboCount &&
								ItemGrid.itemMode == 1) {
							if ((activeFlags & i) != 0 ||
									hitTestRectAt(207, 330, 101, 30)) {
								return true;
							} else
								return false;
						} else
							if ((activeFlags & i) != 0 ||
									hitTestRectAt(220, 330, 200, 30)) {
								return true;
							} else
								return false;
					}
				} else
					if (i == 65568 ||
							i == 196608) {
						if ((activeFlags & i) != 0 ||
								canSkip) {
							return true;
						} else
							return false;
					}
		if ((activeFlags & i) != 0)
			return true;
		else
			return false;
	}

	public static boolean isKeyPressed(int i) { return canAct(i); }


	public static boolean isTapped(int x, int y, int width, int height) { return hitTestCursorRect(x, y, width, height); }

	public static boolean isTouchIn(int x, int y, int width, int height) { return hitTestCursorRect(x, y, width, height); }


	public static boolean isPressed(int x, int y, int width, int height) { return hitTestCursorRect(x, y, width, height); }


	public static boolean isTappedRect(int[] rect) { return hitTestPointerRect(rect); }

	public static boolean isClicked(int[] rect) { return hitTestPointerRect(rect); }


	public static boolean isConfirmTapped() { return isLeftSlotHit(); }


	public static boolean isBackTapped() { return isRightSlotHit(); }

	public static boolean isCancelTapped() { return isRightSlotHit(); }

	public static boolean isCancelTouched() { return isRightSlotHit(); }

	public static boolean isKeyDown(int i) { return isFlagPressed(i); }

	public static boolean isKeyHeld(int i) { return isFlagPressed(i); }

	public static boolean isFlagPressed(int i) {
		if ((previousKeyState & i) != 0 &&
				(keyState & i) != 0)
			return true;
		else
			return false;
	}

	public static boolean canMove() {
		if (activeFlags != 0 || isScreenTouched())
			return true;
		else
			return false;
	}

	public static void resetInput() {
		clearState();
		cursorX3 = -1;
		cursorY2 = -1;
	}


	public static void clearState() {
		previousKeyState = keyState = activeFlags = 0;
		pointerY = pointerX = dragX = dragY = -1;
		dragIndex = dropIndex = -1;
		lastKeyFlag = 0;
		doubleTapped = false;
	}

	protected final void keyPressed(int i) {
		i = keyToFlag(i);
		keyState |= i;
		trackKey(i, 500);
	}

	protected final void keyRepeated(int i) {
	}

	protected final void keyReleased(int i) {
		i = keyToFlag(i);
		keyState &= ~i;
	}

	private static int keyToFlag(int keyCode) {
		switch (keyCode) {
			case -7:
				return 262144;

			case -6:
				return 131072;

			case -5:
				return 65536;

			case -4:
				return 8192;

			case -3:
				return 4096;

			case -2:
				return 32768;

			case -1:
				return 16384;

			case 35:
				return 1024;

			case 42:
				return 2048;

			case 48:
				return 1;

			case 49:
				return 2;

			case 50:
				return 4;

			case 51:
				return 8;

			case 52:
				return 16;

			case 53:
				return 32;

			case 54:
				return 64;

			case 55:
				return 128;

			case 56:
				return 256;

			case 57:
				return 512;

			default:
				return 0;
		}
	}

	private static void setPhase(int i) {
		phase2 = i;
		stepCounter = 0;
		SoundManager.stopAll();
	}

	// loads resources step by step, one step per call
	private static void updatePhase() {
		switch (phase2) {
			case 2 :
				switch (stepCounter) {
					case 1 :
						ImageCache.clearCommands();
						ImageCache
								.addCommandRange(
										277,
										283);
						ImageCache
								.addCommand(8);
						ImageCache
								.addCommands(levelCodes2);
						extraCount = 0;
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 8 :
					case 9 :
					case 10 :
					case 11 :
					case 12 :
					case 13 :
					case 14 :
					case 15 :
						int count = ImageCache
								.getCommandCount();
						for (int i = 0; i < count / 15; i++) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 16 :
						while (extraCount < ImageCache
								.getCommandCount()) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 17 :
						SoundManager.loadSounds();
						break;
					case 27 :
						GameScreen2.currentFrame = ImageCache
								.getSprite(10);
								uiImages = currentFrame;
						ImageCache
								.getSprite(206);
						createScreenBuffer();
						break;
					default :
						break;

				}
				progressPercent = ++stepCounter < 28 ? stepCounter * 100 /
						28 :
						-1;
				switch (introStep) {
					case 0 :
						if (frameCounter > 20) {
							frameCounter = 0;
							introStep = 1;
						}
						break;
					case 1 :
						if (frameCounter > 40) {
							frameCounter = 0;
							introStep = 2;
						}
						break;
					case 2 :
						if (frameCounter > 20) {
							frameCounter = 0;
							introStep = 3;
						}
						break;
					case 3 :
						if (progressPercent < 0) {
							GameScreen2.enterScreen(phase2);
							introStep = 0;
							frameCounter = 0;
							GameScreen2.hidePopup();
						}
						break;
					default :
						break;

				}
				return;

			case 5 :
				boolean finished = false;
				switch (animTimer) {

					case 0 :
						createScreenBuffer();
						break;
					case 1 :
						ImageCache.clearCommands();
						ImageCache
								.addCommandRange(
										29,
										49);
						ImageCache
								.addCommandRange(
										50,
										66);
						ImageCache
								.addCommandRange(
										22,
										28);
						ImageCache
								.addCommands(helpFrames);
						ImageCache
								.addCommands(introFrames);
						extraCount = 0;
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
						int count = ImageCache
								.getCommandCount();
						for (int i = 0; i < count / 6; i++) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;

					case 8 :
						while (extraCount < ImageCache
								.getCommandCount()) {
							ImageCache
									.executeCommand(
											false,
											extraCount++);
						}
						break;
					case 9 :
						GameCanvas
								.loadResource("/6");
						for (int k1 = 0; k1 < 3; k1++) {
							for (int l2 = Constants.ATTACK_FRAMES[k1 * 2]; l2 <= Constants.ATTACK_FRAMES[k1 * 2 +
									1]; l2++)
							{
								ImageCache
										.getSprite(k1 +
												74)
										.setImage(l2 -
												Constants.ATTACK_FRAMES[k1 *
														2],
												GameCanvas
														.readRecord(l2));
							}
						}
						for (int l1 = 0; l1 < 3; l1++) {
							ImageCache
									.getSprite(71)
									.setImage(l1,
											GameCanvas
													.readRecord(l1 +
															29));
						}
						for (int j3 = 0; j3 < 2; j3++) {
							ImageCache
									.getSprite(72)
									.setImage(j3,
											GameCanvas
													.readRecord(j3 +
															32));
						}
						for (int k3 = 0; k3 < 2; k3++) {
							ImageCache
									.getSprite(73)
									.setImage(k3,
											GameCanvas
													.readRecord(k3 +
															34));
						}
						GameCanvas
								.closeStream();
						break;
					case 10 :
						if (barSprite == null) {
							barSprite = new AnimationPlayer(
									ImageCache
											.getSprite(19),
									0);
							barSprite.loop = false;
						}
						break;
					default :
						break;

				}
				progressPercent = ++animTimer * 100 /
						10;
				if (animTimer > 10) {
					animTimer = 0;
					finished = true;
				}
				if (finished) {
					GameScreen2.enterScreen(phase2);
					GameScreen2.hidePopup();
				}
				break;

			case 22 :
				return;

			default :
				break;
		}
	}

	private static void drawLoading() {
		canvasGraphics.setClip(0, 0, 640, 360);
		canvasGraphics.setColor(0x00ffffff);
		canvasGraphics.fillRect(0, 0, 640, 360);   // clear screen
		if (Images.headerImage != null) {
			canvasGraphics.setColor(0x00ffffff);
			canvasGraphics.fillRect(0, 0, 640,
					360);
			canvasGraphics
					.drawImage(
							Images.headerImage,
							(640 -
									Images.headerImage
											.getWidth()) >> 1,
							(360 -
									Images.headerImage
											.getHeight()) >> 1, 0);
		} else
			if (Images.footerImage != null) {
				canvasGraphics.setColor(0x00ffffff);
				canvasGraphics.fillRect(0, 0,
						640, 360);
				canvasGraphics
						.drawImage(
								Images.footerImage,
								(640 -
										Images.footerImage
												.getWidth()) >> 1,
								(360 -
										Images.footerImage
												.getHeight()) >> 1, 0);
			} else {
				GameScreen2
						.drawBackground(
								GameCanvas.currentGraphics,
								false);
			}
		if (ImageCache
				.getSprite(18) != null) {
			if (animFrame <
					ImageCache
							.getSprite(18)
							.getFrameCount(0) -
							1) {
				animFrame++;
			} else {
				animFrame = 0;
			}
			ImageCache
					.getSprite(18)
					.drawFrameAt(0,
							animFrame,
							9,
							13);
		}
	}

	static void drawBackground(Graphics graphics, boolean showFooter) {
		graphics.setClip(0, 0, 640, 360);
		graphics.setColor(0x00ffffff);
		graphics.fillRect(0, 0, 640, 360);   // clear screen
		Sprite sprite;
		if ((sprite = ImageCache
				.getSprite(8)) != null) {
			sprite.paint(canvasGraphics, 0, 320, 180, 0);
		}

		for (int i = 0; i < itemWidgets.length; i++) {
			itemWidgets[i].advance();
			itemWidgets[i].drawWithFlags(graphics, 320,
					180, 0);
		}

		if (showFooter) {
			TextRenderer.setGlyphColor(graphics,
					16777215, -13220618, 4);
			TextRenderer.drawAligned(graphics,
					getStringEntry(1, 235) + GameScreen2.footerText, 2, 2, 4);
		}
	}


    private static AnimationPlayer bannerSprite;

    private static int anchorX;
    private static int anchorY;
    private static int minWidth;
    private static int minHeight;
    private static int cursorStep;
    private static int markerY;
    private static int lastX2;
    private static int lastY2;
    public static AnimationPlayer[] buttons;

    static void updateTimers(int deltaMs, int dptms, int pf, int pc) {
        if (OptionsMenu.getSetting(8) == 0) return;
        if (anchorY <= 0 || markerY <= 1) {
            anchorX = 5; minWidth = 1; minHeight = 1; markerY = 1; cursorStep = 1; anchorY = 5;
        }
        GameCanvas.vibrate(anchorX);
    }

    private static void setShakeOffset(int newX, int newY) {
        final int dx = newX - lastX2;
        final int dy = newY - lastY2;
        GameCanvas.translateOrigin(dx, dy);
        lastX2 = newX;
        lastY2 = newY;
    }

    private static boolean isCountExceeded() {
        return counters[eventIndex] > 20;
    }

    private static void refresh() {
        focusWidget = new AnimationPlayer(currentFrame, 32);
        focusWidget.loop = true;
        bannerSprite = new AnimationPlayer(currentFrame, 18);
        bannerSprite.loop = true;
        buttonA = new AnimationPlayer(currentFrame, 1);
        buttonA.loop = true;
        buttonSprite = new AnimationPlayer(currentFrame, 3);
        buttonSprite.loop = true;
        cursorFrames = new AnimationPlayer[8];
        for (int i = 0; i < 8; i++) {
            cursorFrames[i] = new AnimationPlayer(currentFrame, i + 24);
            cursorFrames[i].loop = true;
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AnimationPlayer(currentFrame, i + 21);
            buttons[i].loop = true;
        }
        cancelButton = new AnimationPlayer(currentFrame, 4);
        cancelButton.loop = true;
        buttonB = new AnimationPlayer(currentFrame, 2);
        buttonB.loop = true;
        buttonC = new AnimationPlayer(currentFrame, 16);
        buttonC.loop = true;
        cancelButton2 = new AnimationPlayer(currentFrame, 19);
        cancelButton2.loop = true;
        arrowSprite = new AnimationPlayer(currentFrame, 20);
        arrowSprite.loop = true;
        valueArrowAnim = buttonSprite;
        leftArrowAnim = buttonA;
        rightArrowAnim = buttonB;
        scrollArrows = cancelButton;
        selectionCursor = focusWidget;
        fallbackSprite = new AnimationPlayer(ImageCache.getSprite(11));
    }

    // Returns the first usable value of each property key list, joined by " | "
    private static String getSystemInfo() {
        String imei = "";
        for (int i = 0; i < imeiKeys.length; i++) {
            try {
                imei = System.getProperty(imeiKeys[i]);
            } catch (Exception e) {
                imei = "";
            }
            if (imei != null && imei.length() > 1) break;
        }

        String imsi = "";
        for (int i = 0; i < imsiKeys.length; i++) {
            try {
                imsi = System.getProperty(imsiKeys[i]);
            } catch (Exception e) {
                imsi = "";
            }
            if (imsi != null && imsi.length() > 1) break;
        }

        return imei + " | " + imsi;
    }


    public static boolean initialFlag = true;
    static HeroUnit currentHero = null;
    public static boolean loadingStarted = false;
    public static ItemGrid firstPanel;
    public static ItemGrid secondPanel;
    public static ItemGrid thirdPanel;
    static int pendingState;
    public static boolean needsRepaint;
    public static boolean touchEnabled;
    public static int targetId;
    private static int combo;
    public static int[] cellValues;
    static int bitIndexB;
    static int bitIndexC;
    public static int screenMode;
    public static boolean isReady;
    public static ItemGrid firstGrid;
    public static ItemGrid secondGrid;
    public static ItemGrid thirdGrid;
    public static ItemGrid fourthGrid;
    public static ItemGrid fifthGrid;
    public static ItemGrid sixthGrid;
    public static ItemGrid seventhGrid;
    public static String systemText;
    public static int frameTick;
    static String popupTitle;
    public static int tickCount;
    public static LoadingScreen activeConfig;
    static String serverName;
    static boolean isSorted;
    public static byte inputMode;
    public static String chatTarget;
    static int[] hostPorts;
    private static String menuSubtitle;
    public static String infoText;
    private static int menuSelection;
    private static long actionDeadline;
    private static Unit dataSource;
    public static boolean entryOpen;
    private static boolean hasDialog;
    private static int attackerId;
    private static int defenderId;
    static int savedX2;
    static int savedY2;
    private static int swipeX;
    private static int swipeY;
    private static boolean dragging;
    private static boolean isPathBlocked;
    static boolean confirmPending;
    private static boolean touchReleased;

    static void runPhase(int phase) {
        client = activeConnection;
        if (repaintCount != 0) {
            redrawState = repaintCount;
            repaintCount = 0;
        }
        if (refreshFlag != 0) {
            redrawState = refreshFlag;
            refreshFlag = 0;
        }
        if (phase == 1) {
            swipeX = dragX;
            swipeY = dragY;

            if (isPathBlocked) {
                dragX = -1;
                dragY = -1;

                if (dragging) {
                    dragging = false;
                }

                isPathBlocked = false;

                if (confirmPending) {
                    canSkip = true;
                    confirmPending = false;
                }
            }

            pointerX = dragIndex;
            pointerY = dropIndex;
            savedX2 = attackerId;
            savedY2 = defenderId;
            dragIndex = -1;
            dropIndex = -1;
            attackerId = -1;
            defenderId = -1;
            touchReleased = false;

            if (counters[eventIndex] == 22) {
                if (canAct(2048)) {
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                }

                if (ItemGrid.itemMode == 1 && hitTestCursorRect(331, 330, 101, 30)) {
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                }
            }

            MenuRenderer.scrollActive = false;

            if (hasDialog) {
                if (canAct(262144) || resolveHitAreas()) {
                    switch (authRetry) {
                        case 1:
                            if (activeConnection != null && activeConnection.connection != null) {
                                activeConnection.connection.cancel();
                                hidePopup();
                            }
                            break;
                        case 3:
                        case 7:
                            hidePopup();
                            break;
                        case 4:
                            hidePopup();
                            releaseResources();
                            break;
                        case 5:
                            GameMenu.setMode(0);
                            hidePopup();
                            break;
                        case 6:
                            hidePopup();
                            releaseResources();
                            break;
                        default:
                            hidePopup();
                            break;
                    }
                }
                clearState();
            }

            // the popup closes by itself once its deadline has passed
            if (hasMessage() && authTime > 0L && authTime <= frameTime2) {
                clearMessageState();
            }

            if (hasMessage()) {
                if (canAct(196608) || isScreenTouched()) {
                    switch (authLevel) {
                        case 1:
                            if (!isCountExceeded() && counters[eventIndex] != 11) {
                                if (counters[eventIndex] == 9) {
                                    enterScreen(5);
                                    break;
                                }
                                if (activeConnection != null) {
                                    activeConnection.disconnect();
                                    activeConnection = null;
                                }
                                enterScreen(4);
                                break;
                            }
                            quitToTitle();
                            break;
                        case 2:
                            LoginScreen.setScreenState(2);
                            break;
                        case 3:
                            LoginScreen.setScreenState(2);
                            LoginScreen.resetLoginFields();
                            SaveStore.syncRecord(false, 1);
                            break;
                        case 6:
                            if (activeConnection != null) {
                                activeConnection.disconnect();
                                activeConnection = null;
                            }
                            enterScreen(4);
                            break;
                        case 10:
                            enterScreen(5);
                            if (activeConnection != null) {
                                activeConnection.disconnect();
                                activeConnection = null;
                            }
                            break;
                        case 11:
                            quitToTitle();
                            break;
                        default:
                            break;
                    }

                    if (authLevel != 4) {
                        clearMessageState();
                    }
                    if (authLevel == 7) {
                        showToastKind(getStringEntry(0, 309), 9);
                    }

                    redrawState = 3;
                    clickState = 3;
                }

                if (canAct(262144)) {
                    switch (getMessageKind()) {
                        case 7:
                        case 8:
                        case 9:
                            clearMessageState();
                            break;
                        case 11:
                            quitToTitle();
                            break;
                        default:
                            break;
                    }
                }

                clearState();
            }

            if (isLevelActive()) {
                if (entryOpen) {
                    ItemGrid.updateEntry();
                } else {
                    // an unanswered menu is answered with its default once its deadline has passed
                    if (actionDeadline != 0L && actionDeadline > 0L && actionDeadline <= frameTime()) {
                        switch (currentLevel2) {
                            case 1:
                                activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                break;
                            case 2:
                                activeConnection.answerRequest(bitIndexA, (byte) 0);
                                break;
                            case 25:
                                activeConnection.sendItemChoice(targetId, combo, levelCodes[levelCodes.length - 1], cellValues);
                                break;
                            default:
                                break;
                        }

                        requestRedraw();
                    }

                    if (!hasMessage() && levelNames != null) {
                        int[] result = MenuRenderer.computeScroll(hoverIndex2, levelNames.length, 0, menuSelection, columnWidth);
                        menuSelection = result[0];
                        columnWidth = result[1];

                        if (canAct(196608)) {
                            switch (currentLevel2) {
                                case 1:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerInvite(bitIndexB, bitIndexC, 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 2:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerRequest(bitIndexA, (byte) 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerRequest(bitIndexA, (byte) 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 3:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.acceptDuel(HeroUnit.duelA, HeroUnit.duelB);
                                        HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                        requestRedraw();
                                        updateScreen();
                                        scheduleScreen(30);
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.declineDuel(HeroUnit.duelA, HeroUnit.duelB);
                                        HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                        requestRedraw();
                                        redrawState = 3;
                                    }
                                    break;
                                case 4:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerTeam(PacketDecoder.auxId, PacketDecoder.counter, 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerTeam(PacketDecoder.auxId, PacketDecoder.counter, 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 5:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerGuild(PacketDecoder.counter, 1);
                                    } else if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerGuild(PacketDecoder.counter, 0);
                                    }
                                    requestRedraw();
                                    break;
                                case 6:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerTrade(PacketDecoder.counter, 1);
                                    } else if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerTrade(PacketDecoder.counter, 0);
                                    }
                                    requestRedraw();
                                    break;
                                case 7:
                                    requestRedraw();
                                    break;
                                case 8:
                                    requestRedraw();
                                    break;
                                case 11:
                                    showToastKind(Utils.fillTwoInts(getSecondaryString(273), hostPorts[menuSelection], hostPorts[menuSelection]), 8);
                                    requestRedraw();
                                    break;
                                case 12:
                                    requestRedraw();
                                    break;
                                case 21:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.sendInputMode(inputMode);
                                    }
                                    requestRedraw();
                                    break;
                                case 22:
                                    if (levelCodes[menuSelection] == 2) {
                                        openUrl("http://wap.portal.example");
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 39) {
                                        requestRedraw();
                                    }
                                    break;
                                case 23:
                                    if (levelCodes[menuSelection] == 282) {
                                        requestRedraw();
                                        startLevel(24, getSecondaryString(249), Utils.fillLongMixed(getSecondaryString(274), chatTarget, chatTimestamp, MenuRenderer.lastText), 3);
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        requestRedraw();
                                        activeConnection.rejectChat(chatTarget);
                                    }
                                    break;
                                case 24:
                                    if (levelCodes[menuSelection] == 2) {
                                        activeConnection.acceptChat((int) chatId, chatPort, chatTarget, (byte) 0);
                                    } else if (levelCodes[menuSelection] == 39) {
                                        activeConnection.rejectChat(chatTarget);
                                    }
                                    requestRedraw();
                                    break;
                                case 25:
                                    if (dataSource != null && levelNames[menuSelection].equals(getSecondaryString(275))) {
                                        ItemGrid.selectedGoods = dataSource;
                                        ItemGrid.refresh(false, null, null);
                                        if (dataSource.description == null) {
                                            dataSource.description = "";
                                            activeConnection.requestDetails(dataSource.id);
                                        }
                                        entryOpen = true;
                                        break;
                                    }
                                    activeConnection.sendItemChoice(targetId, combo, levelCodes[menuSelection], cellValues);
                                    requestRedraw();
                                    break;
                                case 26:
                                    if (levelCodes[menuSelection] == 2) {
                                        LoginScreen.rememberPassword = true;
                                        SaveStore.syncRecord(true, 1);
                                        OptionsMenu.setSound(true);
                                    } else if (levelCodes[menuSelection] == 39) {
                                        LoginScreen.resetLoginFields();
                                    }
                                    requestRedraw();
                                    break;
                                case 27:
                                    if (levelCodes[menuSelection] == 2) {
                                        Tables.version = OptionsMenu.optionsY;
                                        SaveStore.syncRecord(true, 3);
                                        activeConnection.sendSettings();
                                        updateScreen();
                                        redrawState = 3;
                                        flagBY = true;
                                        clickState = 3;
                                    }
                                    requestRedraw();
                                    break;
                                case 28:
                                    if (levelCodes[menuSelection] == 2) {
                                        openUrl(LoginScreen.lastMessage);
                                    }
                                    requestRedraw();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (canAct(262144) || isCancelTouched()) {
                            switch (currentLevel2) {
                                case 0:
                                    break;
                                case 1:
                                    activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                    requestRedraw();
                                    break;
                                case 2:
                                    activeConnection.answerRequest(bitIndexA, (byte) 0);
                                    requestRedraw();
                                    break;
                                case 3:
                                    activeConnection.declineDuel(HeroUnit.duelA, HeroUnit.duelB);
                                    HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                    requestRedraw();
                                    break;
                                case 23:
                                case 24:
                                    activeConnection.rejectChat(chatTarget);
                                    requestRedraw();
                                    break;
                                default:
                                    requestRedraw();
                                    break;
                            }
                        }
                        clearState();
                        canSkip = false;
                    }
                }
            } else if (Settings2.state == 1 && Settings2.visible) {
                Settings2.update();
                clearState();
                canSkip = false;
            }

            if (dialogState == 3) {
                showMenu();
                clearState();
                canSkip = false;
            }
        }

        if (GameCanvas.justResumed) {
            redrawState = 3;
            clickState = 3;
        }

        screens:
        {
            switch (getCurrentScreen()) {
                case 0:
                    switch (phase) {
                        case 0:
                            String filename = "/oo";

                            // build information bundled with the application
                            try {
                                InputStream is = GameCanvas.openResource(filename);
                                DataInputStream dis = new DataInputStream(is);
                                Config.version = dis.readInt();

                                if (dis.readByte() == 1) {
                                    dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    Config.channel = dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    Config.subChannel = dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    dis.readUTF();
                                }

                                dis.close();
                                is.close();
                            } catch (Exception exception) {
                            }

                            loadStringTable(1);
                            loadStringTable(2);
                            loadStringTable(3);
                            loadStringTable(4);
                            SaveStore.openStore();
                            SaveStore.syncRecord(false, 3);
                            SaveStore.syncRecord(false, 4);
                            OptionsMenu.resetMenu();
                            OptionsMenu.initDefaults();
                            SaveStore.syncRecord(false, 5);
                            SaveStore.syncRecord(false, 6);
                            pendingText = getSystemInfo();
                            serverName = Config.channel;
                            setPhase(2);
                            resetSaveData();
                            authToken = null;
                            authTime = 0L;
                            loadStringTable(0);
                            LoginScreen.loadServerConfig();
                            loadTabs();

                            try {
                                if (Images.headerImage == null) {
                                    Images.headerImage = Image.createImage(GameCanvas.openResource("/al.png"));
                                }
                            } catch (Exception exception) {
                            }

                            try {
                                if (Images.footerImage == null) {
                                    Images.footerImage = Image.createImage(GameCanvas.openResource("/bl.png"));
                                }
                            } catch (Exception exception) {
                            }

                            GroupData.modeOptions = new String[]{getSecondaryString(142), getSecondaryString(161), getSecondaryString(162)};
                            GroupData.levelOptions = new String[]{getSecondaryString(142), getSecondaryString(150), getSecondaryString(151), getSecondaryString(152)};
                            GroupData.classOptions = new String[]{getSecondaryString(142), getSecondaryString(153), getSecondaryString(154), getSecondaryString(155), getSecondaryString(156), getSecondaryString(157), getSecondaryString(158)};
                            GroupData.joinOptions = new String[]{getSecondaryString(142), getSecondaryString(159), getSecondaryString(160)};
                            GroupData.mainOptions = new String[]{getSecondaryString(142), getSecondaryString(143), getSecondaryString(144), getSecondaryString(145), getSecondaryString(146), getSecondaryString(147), getSecondaryString(148), getSecondaryString(149)};
                            InputForm.choices = new String[]{getSecondaryString(1208), getSecondaryString(1209), getSecondaryString(1210), getSecondaryString(1211), getSecondaryString(1212), getSecondaryString(1213), getSecondaryString(1214), getSecondaryString(1215), getSecondaryString(1216), getSecondaryString(1217), getSecondaryString(834)};
                            MenuRenderer.lastText = getSecondaryString(1294);
                            Unit.SECTION_HEADERS = new String[]{getSecondaryString(558), getSecondaryString(559), getSecondaryString(560), getSecondaryString(561)};
                            Unit.SET_NAMES = new String[]{getSecondaryString(552), getSecondaryString(553), getSecondaryString(554), getSecondaryString(555), getSecondaryString(556), getSecondaryString(557)};
                            OptionsMenu.conversionValues = new String[][]{
                                    {Utils.fillPlaceholder(getSecondaryString(431), 30), Utils.fillPlaceholder(getSecondaryString(431), 40), Utils.fillPlaceholder(getSecondaryString(431), 50), Utils.fillPlaceholder(getSecondaryString(431), 60), Utils.fillPlaceholder(getSecondaryString(431), 70), Utils.fillPlaceholder(getSecondaryString(431), 80), getSecondaryString(432)},
                                    {Utils.fillPlaceholder(getSecondaryString(433), 30), Utils.fillPlaceholder(getSecondaryString(433), 40), Utils.fillPlaceholder(getSecondaryString(433), 50), Utils.fillPlaceholder(getSecondaryString(433), 60), Utils.fillPlaceholder(getSecondaryString(433), 70), Utils.fillPlaceholder(getSecondaryString(433), 80), getSecondaryString(434)},
                                    {Utils.fillPlaceholder(getSecondaryString(435), 10), Utils.fillPlaceholder(getSecondaryString(435), 20), Utils.fillPlaceholder(getSecondaryString(435), 30), Utils.fillPlaceholder(getSecondaryString(435), 40), getSecondaryString(436)},
                                    {Utils.fillPlaceholder(getSecondaryString(437), 10), Utils.fillPlaceholder(getSecondaryString(437), 20), Utils.fillPlaceholder(getSecondaryString(437), 30), Utils.fillPlaceholder(getSecondaryString(437), 40), getSecondaryString(438)},
                                    {getSecondaryString(439), getSecondaryString(440)},
                                    {getSecondaryString(441), getSecondaryString(442)},
                                    {getSecondaryString(443), getSecondaryString(444)},
                                    {getSecondaryString(445), getSecondaryString(446)},
                                    {getSecondaryString(447), getSecondaryString(448), getSecondaryString(449)},
                                    {getSecondaryString(450), getSecondaryString(451)}
                            };
                            OptionsMenu.fLabels = new String[]{getSecondaryString(378), getSecondaryString(379), getSecondaryString(380), getSecondaryString(381), getSecondaryString(382), getSecondaryString(383), getSecondaryString(384), getSecondaryString(385), getSecondaryString(386), getSecondaryString(387), getSecondaryString(388), getSecondaryString(1362), getSecondaryString(1366)};
                            OptionsMenu.fValues = new String[][]{
                                    {getSecondaryString(237), getSecondaryString(389), getSecondaryString(390), getSecondaryString(391)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(392), getSecondaryString(393), getSecondaryString(394)},
                                    {getSecondaryString(389), getSecondaryString(390), getSecondaryString(391)},
                                    {getSecondaryString(237), getSecondaryString(395), getSecondaryString(394)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(396), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(397), getSecondaryString(398), getSecondaryString(394)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)}};
                            OptionsMenu.conversionOptionsCount = new String[]{"30%", "40%", "50%", "60%", "70%", "80%", getSecondaryString(237)};
                            OptionsMenu.conversionOptionsY = new String[]{"10%", "20%", "30%", "40%", getSecondaryString(237)};
                            OptionsMenu.fOptions = new String[][]{
                                    {getSecondaryString(399), getSecondaryString(400), getSecondaryString(401), getSecondaryString(402)},
                                    {getSecondaryString(403), getSecondaryString(404)},
                                    {getSecondaryString(405), getSecondaryString(406), getSecondaryString(407)},
                                    {getSecondaryString(408), getSecondaryString(409), getSecondaryString(410)},
                                    {getSecondaryString(411), getSecondaryString(412), getSecondaryString(413)},
                                    {getSecondaryString(414), getSecondaryString(415)},
                                    {getSecondaryString(399), getSecondaryString(416), getSecondaryString(417)},
                                    {getSecondaryString(418), getSecondaryString(419), getSecondaryString(420), getSecondaryString(421)},
                                    {getSecondaryString(422), getSecondaryString(423)},
                                    {getSecondaryString(424), getSecondaryString(425)},
                                    {getSecondaryString(426), getSecondaryString(427)},
                                    {getSecondaryString(1363), getSecondaryString(1364)},
                                    {getSecondaryString(1367), getSecondaryString(1368)}};
                            MenuRenderer.labels = new String[]{MenuRenderer.lastText, getSecondaryString(543), getSecondaryString(544), getSecondaryString(545), getSecondaryString(546), getSecondaryString(547), getSecondaryString(548), getSecondaryString(549), getSecondaryString(1295), getSecondaryString(551)};
                            ItemGrid.slotNames = new String[]{"", getSecondaryString(1124), getSecondaryString(1125), getSecondaryString(1126), getSecondaryString(1127), getSecondaryString(1128), getSecondaryString(1129)};
                            ItemGrid.errorText = Utils.fillString(getSecondaryString(1167), MenuRenderer.lastText);
                            ItemGrid.menuLabels = new String[]{getSecondaryString(1170), getSecondaryString(1171), getSecondaryString(694), getSecondaryString(1171)};
                            getSecondaryString(1166);
                            ItemEntry.statNames = new String[]{getSecondaryString(577), getSecondaryString(291), getSecondaryString(578), getSecondaryString(579), getSecondaryString(1316), "", getSecondaryString(580), getSecondaryString(581), getSecondaryString(582), getSecondaryString(583), "HP", "MP", getSecondaryString(584), getSecondaryString(585), getSecondaryString(586), getSecondaryString(587), getSecondaryString(588), getSecondaryString(589), getSecondaryString(590)};
                            String[] VALUES2 = {getSecondaryString(1297), getSecondaryString(1298), getSecondaryString(1299), getSecondaryString(1300), getSecondaryString(1301), getSecondaryString(1302), getSecondaryString(1303), getSecondaryString(1304)};
                            Tables.names = new String[]{getSecondaryString(1199), getSecondaryString(1200), getSecondaryString(1201)};
                            Labels.labelList = Tables.names;
                            // a quest's region is a faction (5: any, MenuScreen / drawQuestMarkers compare it with player.team): its "[area]" is the faction's name
                            Labels.regionNames = Tables.names;
                            // the labels of the equipment grid's empty slots 0-23 (ItemGrid draws them) and the hero ranks
                            // (ItemGrid.loadStats): no table of the tree holds them; text table 1 from 1400 and 1430
                            Labels.slotLabels = new String[24];
                            for (int slot = 0; slot < Labels.slotLabels.length; slot++) {
                                Labels.slotLabels[slot] = getSecondaryString(1400 + slot);
                            }
                            Labels.rankNames = new String[5];
                            for (int rank = 0; rank < Labels.rankNames.length; rank++) {
                                Labels.rankNames[rank] = getSecondaryString(1430 + rank);
                            }
                            Labels.tabNames = new String[]{getSecondaryString(182), getSecondaryString(183), getSecondaryString(184)};
                            Labels.confirmChoices = new String[]{getSecondaryString(285), getSecondaryString(287), getSecondaryString(288)};
                            Labels.tradeChoices = new String[]{getSecondaryString(285), getSecondaryString(257), getSecondaryString(286)};
                            Labels.toggleNames = new String[]{getSecondaryString(662), getSecondaryString(663)};
                            Labels.switchNames = new String[]{getSecondaryString(660), getSecondaryString(661)};
                            Labels.requestChoices = new String[]{getSecondaryString(257), getSecondaryString(258), getSecondaryString(259)};
                            Labels.entryPairs = new String[][]{{getSecondaryString(250), ""}, {getSecondaryString(251), ""}, {getSecondaryString(252), ""}, {getSecondaryString(253), ""}, {getSecondaryString(254), ""}, {getSecondaryString(255), ""}};
                            String[] VALUES3 = {getSecondaryString(236), getSecondaryString(237)};
                            NameTable.mapNames = new String[]{"TAO_YUAN_XIAN_JING", getSecondaryString(737), getSecondaryString(738), "", getSecondaryString(743), getSecondaryString(742), getSecondaryString(744), getSecondaryString(747), getSecondaryString(746), getSecondaryString(745), getSecondaryString(748), getSecondaryString(749), getSecondaryString(753), "YI_GUO_TING", "", "", "WAN_HE_JI_SHI", "LIAN_YU_ZHI_DI", "YI_YU_XUAN_GUAN", getSecondaryString(750), getSecondaryString(751), getSecondaryString(752), getSecondaryString(755), getSecondaryString(756), getSecondaryString(757), getSecondaryString(754), getSecondaryString(759), getSecondaryString(758), getSecondaryString(1386), "GUI_SHI", getSecondaryString(760), getSecondaryString(762), getSecondaryString(761), getSecondaryString(763), getSecondaryString(764), getSecondaryString(773), getSecondaryString(772), getSecondaryString(765), getSecondaryString(766), getSecondaryString(767), getSecondaryString(768), getSecondaryString(771), getSecondaryString(770), getSecondaryString(769), getSecondaryString(774), getSecondaryString(775), getSecondaryString(776), getSecondaryString(777), getSecondaryString(778), getSecondaryString(779)};
                            NameTable.worldName = getSecondaryString(733);
                            LoginScreen.listItems = new String[]{getSecondaryString(723), "WAP"};
                            Labels.effectNames = new String[]{getSecondaryString(639), getSecondaryString(640), getSecondaryString(641), getSecondaryString(642), getSecondaryString(643), getSecondaryString(644), getSecondaryString(644), getSecondaryString(645), getSecondaryString(646), getSecondaryString(647), getSecondaryString(1351), "", getSecondaryString(1354), getSecondaryString(1356), getSecondaryString(1357), getSecondaryString(1355), getSecondaryString(1360), getSecondaryString(1359), getSecondaryString(1359), getSecondaryString(1358), getSecondaryString(640), getSecondaryString(1361), "", ""};
                            Labels.qualityNames = new String[]{getSecondaryString(1348), getSecondaryString(1348), getSecondaryString(1349), getSecondaryString(1349), getSecondaryString(1350)};
                            Labels.gradeNames = new String[]{getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.gradeNames = new String[]{getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.paddedGradeNames = new String[]{"    ", getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.typeNames = new String[]{getSecondaryString(635), getSecondaryString(636), getSecondaryString(637), getSecondaryString(638), getSecondaryString(1365)};
                            Labels.statNames = new String[]{getSecondaryString(580), getSecondaryString(581), getSecondaryString(582), getSecondaryString(583), getSecondaryString(628), getSecondaryString(629), getSecondaryString(630), getSecondaryString(584), getSecondaryString(631), getSecondaryString(586), getSecondaryString(585), getSecondaryString(587), getSecondaryString(632), getSecondaryString(633), getSecondaryString(634)};
                            String[] VALUES4 = {getSecondaryString(277), getSecondaryString(1180), getSecondaryString(1181), getSecondaryString(304)};
                            String[] VALUES5 = {getSecondaryString(1182), getSecondaryString(1183), getSecondaryString(1184), getSecondaryString(1185)};
                            frameCounter = 0;
                            break;

                        case 1:
                            updatePhase();
                            break;

                        case 2:
                            drawLoading();
                            break;

                        case 3:
                            ImageCache.release(17);
                            TextRenderer.init(smallFont, font, 2);
                            Images.headerImage = null;
                            Images.footerImage = null;
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 2:
                    if (phase == 0) {
                        SoundManager.musicEnabled = false;
                        SoundManager.soundEnabled = false;

                        for (byte i = 0; i < 3; i++) {
                            OptionsMenu.setSetting(i, 7, 0);
                        }

                        SaveStore.syncRecord(true, 3);
                        startScreen();
                    }

                    if (phase == 1) {
                        setPhase(3);
                        enterScreen(phase2);
                        break screens;
                    }

                    if (phase == 2) {
                        canvasGraphics.setClip(0, 0, 640, 360);
                        canvasGraphics.setColor(16777215);
                        canvasGraphics.fillRect(0, 0, 640, 360);
                        drawBackground(GameCanvas.currentGraphics, false);
                    }
                    break screens;
                case 3:
                    if (phase == 0) {
                        SoundManager.play(0);
                        enterScreen(4);
                    }
                    break screens;
                case 4:
                    switch (phase) {
                        case 0:
                            setPhase(5);
                            animTimer = 0;
                            break;

                        case 1:
                            updatePhase();
                            break;

                        case 2:
                            drawBackground(GameCanvas.currentGraphics, false);

                            if (ImageCache.get(18) != null) {
                                if (animFrame < ImageCache.get(18).frameCount(0) - 1) {
                                    animFrame++;
                                } else {
                                    animFrame = 0;
                                }
                                ImageCache.get(18).drawFrame(0, animFrame, 9, 13);
                            }
                            break;

                        case 3:
                            ImageCache.release(18);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 5:
                    switch (phase) {
                        case 0:
                            inputLocked = false;
                            flagR = false;
                            player = null;
                            hero = null;

                            if (counters[0] != 3) {
                                SoundManager.play(0);
                            }
                            if (LoginScreen.retryEnabled) {
                                LoginScreen.startAction(16);
                                LoginScreen.retryEnabled = false;
                                isSorted = false;
                            }
                            break;

                        case 1:
                            OptionsMenu.update();
                            break;

                        case 2:
                            OptionsMenu.render(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 9:
                    switch (phase) {
                        case 1:
                            LoginScreen.handleInput();
                            break;

                        case 2:
                            LoginScreen.drawScreen(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 10:
                    switch (phase) {
                        case 0:
                            GameMenu.setMode(4);
                            prepareMenu();
                            GameMenu.requestSent = false;
                            GameMenu.reset(true);
                            break;

                        case 1:
                            GameMenu.update();
                            break;

                        case 2:
                            GameMenu.paint(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 11:
                    switch (phase) {
                        case 0:
                            releaseLevel();

                            if (activeConfig == null) {
                                activeConfig = new LoadingScreen();
                            }

                            activeConfig.start();
                            break;

                        case 1:
                            activeConfig.tick();
                            break;

                        case 2:
                            activeConfig.render(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 20:
                    switch (phase) {
                        case 0:
                            setPhase(22);
                            break;

                        case 1:
                            updatePhase();
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 22:
                    try {
                        switch (phase) {
                            case 0:
                                activeConfig = null;
                                initGame();
                                break;

                            case 1:
                                processFrame();
                                break;

                            case 2:
                                renderState();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break screens;
                case 23:
                    if (phase == 0 || phase == 1 || phase == 2 || phase == 3) {
                        break screens;
                    }
                    break;
                case 42:
                    break;
                default:
                    break screens;
            }

            // screens handled by the main game instance
            if (phase == 1) {
                GameMain.instance.update();
            } else if (phase == 2) {
                GameMain.instance.render(GameCanvas.currentGraphics);
            }
        }

        if (phase == 2) {

            if (Settings2.state == 1 && Settings2.visible) {
                Settings2.paint(canvasGraphics);
            }

            if (dialogState == 3) {
                handleMenuInput();
            }

            Graphics g = canvasGraphics;

            if (isLevelActive()) {
                MenuRenderer.drawItemDialogPaged(g, dataSource, new StringBuffer().append("^x").append(menuSubtitle).append("^t").toString(), levelNames, menuSelection, null, 0, 230, true, infoText, true, true, false, false, false, 76, 3);

                if (entryOpen) {
                    ItemGrid.drawDialog(g, 0, 0, -1, true);
                }
            }

            g = canvasGraphics;

            if (hasMessage()) {
                MenuRenderer.drawMenu(g, authToken, new String[0], 0, 230, false, null, true);
            }

            paintLoadingDots(canvasGraphics);
        }

        if (phase == 2 && canvasGraphics != null &&
                activeConnection != null &&
                activeConnection.connection != null &&
                activeConnection.connection.pendingCount() > 0) {
            canvasGraphics.setClip(0, 0, 640, 360);
            canvasGraphics.setColor(0xffff00);
            canvasGraphics.drawString(getSecondaryString(241), 10, 20, 20);
        }

        if (phase == 2 && canvasGraphics != null) {

            if (isTutorialOn) {
                canvasGraphics.setClip(0, 0, 640, 360);

                int timeNow = (int) frameTime();

                // no answer to the last ping within ten seconds
                if (lastTickTime < startTime && timeNow - startTime >= 10000L) {
                    pingValue = 999999;
                }

                canvasGraphics.setColor(65280);
                canvasGraphics.drawString(new StringBuffer().append("ping: ").append(pingValue).toString(), 629, 29, 24);
                int pzCount = 0;
                if (Actor.heroes != null) {
                    pzCount = Actor.heroes.size();
                }
                canvasGraphics.drawString(new StringBuffer().append("PZ: ").append(pzCount).toString(), 10, 29, 20);
            }

            if (isHintShown) {
                canvasGraphics.setClip(0, 0, 640, 360);
                canvasGraphics.setColor(0);
                canvasGraphics.drawString(new StringBuffer().append("FPS: ").append(GameCanvas.fps).toString(), 10, 50, 20);
                canvasGraphics.setColor(65280);
                canvasGraphics.drawString(new StringBuffer().append("FPS: ").append(GameCanvas.fps).toString(), 9, 49, 20);
            }
        }

    }


    private static boolean showAlert;
    private static String alertText;
    static int resultCode;
    static String resultText;
    static int resultValue;
    static int updateCounter;
    public static int repaintState;
    public static boolean paused;
    public static int panelX;
    public static int panelY;
    private static boolean inFrame;
    private static int shakeDuration;
    private static int shakeTicks;
    private static int shakeAmplitudeX;
    private static int shakeAmplitudeY;
    private static int shakeSign;
    private static int shakeStep;
    static int bufferPos;
    static int bufferLength;
    private static Image backBuffer;
    private static Graphics backGraphics;
    static int recordSize;
    static int mapId;
    static int loadStage;
    public static String lastMessage;
    public static String lastError;
    public static String[] descriptions;
    public static boolean canConfirm;
    public static boolean canCancel;
    public static boolean showHint;
    public static boolean itemUsed;
    public static boolean itemChanged;
    private static boolean animStarted;
    private static boolean animFinished;
    static int commandIndex;
    public static boolean isInputLocked;
    private static Hashtable imageCache;
    static boolean frameRequested;

    static void enterScreen(int i) {
        if (5 == i) {
            clearFlagSet();
            pushState(0);
        }
        repaintState = 3;
        refresh();
        runPhase(3);
        eventIndex = 1;
        counters[eventIndex - 1] = counters[eventIndex];
        counters[eventIndex] = i;
        redrawState = 3;
        runPhase(0);
        if (i != 42 && GameScreen.current != null) {
            GameScreen.current = null;
        }
    }

    private static void restoreScreen() {
        if (pendingDialog != -1
                && stateStack[stateIndex] != pendingDialog) {
            pushState(pendingDialog);
            return;
        }
        if (counters[eventIndex] == 22) {
            repaintState = 3;
            resetScreen();
            counters[eventIndex] = 22;
            redrawState = 3;
            busy = true;
            redrawAll();
        }
    }

    static void updateScreen() { processPendingScreen(); }
    // the whole tile map is drawn again on the next frame
    static void redrawAll() { tilesDirty = true; }

    static void closeMenu() { processPendingScreen(); }

    static void exitScreen() { processPendingScreen(); }

    static void closeDialog() { processPendingScreen(); }

    // the state screens close (state 28's dungeon pages, the event reply, a change of map)
    static void clearState2() { processPendingScreen(); }

    // the screen is drawn anew after a server change (text, stall open/closed, items)
    static void refreshUi() {
        redrawState = 3;
    }

    // the list offered by the login reply is on screen
    static void refreshView() { refreshUi(); }

    // the new map's tiles are all drawn on the first frame
    static void resetLevel2() { redrawAll(); }

    static void processPendingScreen() {
        restoreScreen();
    }

    static int getCurrentScreen() {
        return counters[eventIndex];
    }

    public static int identity(int i) {
        return i;
    }

    private static void loadStringTable(int i) {
        GameCanvas.loadResource("/1");
        byte[] data = GameCanvas.readRecord(i);
        GameCanvas.closeStream();
        try {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(byteInput);
            int count = dataInput.readInt();
            keyTable[i] = new String[count];

            for (int j = 0; j < count; j++) {
                keyTable[i][j] = dataInput.readUTF();
            }
        } catch (Exception e) {
        }
    }


    static String getText(int i) { return getSecondaryString(i); }

    static String text(int i) { return getSecondaryString(i); }


    static String label(int i) { return getPrimaryString(i); }

    static String caption(int i) { return getPrimaryString(i); }

    static String getPromptText(int i) { return getPrimaryString(i); }

    static String getAltString(int i) { return getSecondaryString(i); }

    static String textAt(int i, int j) { return getStringEntry(i, j); }

    static String lookupName(int i, int j) { return getStringEntry(i, j); }

    static String getTableText(int i, int j) { return getStringEntry(i, j); }

    static String resource(int i, int j) { return getStringEntry(i, j); }


    static int randomRange(int i, int j) {
        if (j == i) {
            return j;
        } else {
            int k = Math.abs(random.nextInt());
            int l = j - i + 1;
            k %= l;
            return i + k;
        }
    }

    // Integer square root, found bit by bit.
    static int isqrt(long l, int i) {
        if (l < 0L) {
            return 0;
        }

        int j = 0x1e;

        for (int k = 1; k <= 15; k++) {
            if (l < 1L << (k << 2)) {
                j = (k << 1) - 1;
                break;
            }
        }

        int excess = (j - 1 << 1) - 30;
        int shift = excess < 0 ? 0 : excess % 2 == 0 ? excess : excess - 1;
        l >>>= shift;
        long root = 0L;
        shift >>>= 1;
        j = Math.min(30, j);
        long bit = 1 << j;

        do {
            int bitShift = j--;
            long trial = (root << 1) + bit << bitShift;
            if (l >= trial) {
                root += bit;
                l -= trial;
            }
        } while ((bit >>= 1) > 0L);

        return (int) (root << shift);
    }

    private static void initBackBuffer() {
        if (backBuffer == null) {
            if (screenImage == null) {
                createScreenBuffer();
            }
            backBuffer = screenImage;
        }

        if (backGraphics == null) {
            backGraphics = backBuffer.getGraphics();
        }
        busy = true;
    }

    // the minimap's touch area and the menu's map entry open the full map
    static void showLoadingError() { openServiceScreen(); }

    public static void openServiceScreen() {
        if (loadStage == 0) {
            showMessage(getStringEntry(1, 248));
        } else {
            activeFlags = -1;
            openScreen(58);
        }
    }

    // the last map is forgotten, so the next change of map loads it in full (logout, role list)
    static void resetTileMap() { clearFlagSet(); }

    static void clearFlagSet() {
        for (int i = 0; i < 40; i++) {
            flagSet[i] = -1;
        }
        commandArg = 0;
        recordSize = -1;
    }

    static int loadMapData() {
        byte[] data;
        try {
            int i = Integer.parseInt("/7".substring(1));
            GameCanvas.loadResource('/' + String.valueOf(recordSize + i));
            data = GameCanvas.readRecord(0);
            if (data.length <= 0) {
                return 1;
            }
            bufferPos = Utils.readShort(data, 0);
            bufferLength = Utils.readShort(data, 2);
            bufferOffset = bufferPos * 24;
            bufferLimit = bufferLength * 24;
            bufferA = copyBytes(data, data.length - 4, 4);
            data = GameCanvas.readRecord(1);
            bufferB = copyBytes(data, data.length, 0);
            data = GameCanvas.readRecord(2);
            bufferC = copyBytes(data, data.length, 0);
            data = GameCanvas.readRecord(3);
            commandBytes = copyBytes(data, data.length, 0);
            GameCanvas.closeStream();
            return 5;
        } catch (Exception e) {
            return 1;
        }
    }

    static byte[] copyBytes(byte[] source, int i, int j) {
        byte[] copy = new byte[i];
        System.arraycopy(source, j, copy, 0, i);
        return copy;
    }

    // The back buffer wraps every 19 columns and 11 rows; a range that crosses
    // a wrap is drawn as separate regions.
    private static void drawTileMap(int i, int j, int k, int l) {
        int first = 0;
        int rowSplit = 0;
        int colSplit = 0;

        for (int row = j; row <= l; row++) {
            int cellRow = row % 11;
            if (row == j) {
                first = cellRow;
            } else if (cellRow < first) {
                rowSplit = row - 1;
                break;
            }
        }

        for (int col = i; col <= k; col++) {
            int cellCol = col % 19;
            if (col == i) {
                first = cellCol;
            } else if (cellCol < first) {
                colSplit = col - 1;
                break;
            }
        }


        for (int row = j; row <= l; row++) {
            int cellRow = row % 11;
            for (int col = i; col <= k; col++) {
                int cellCol = col % 19;
                Graphics g = backGraphics;
                int x = cellCol * 36;
                int y = cellRow * 36;
                int tile = col + row * bufferPos;
                if (tile >= 0 && tile < bufferA.length && (bufferA[tile] & 0xff) != 0xff) {
                    int flags = bufferB[tile >> 2] & 0xff;
                    int flip = flags >> (3 - (tile & 3) << 1) & 0x3;

                    if (currentLevel != null) {
                        g.setClip(0, 0, 684, 396);
                        int v = bufferA[tile] & 0xff;
                        currentLevel.drawTile(g, v, x, y, flip);
                    } else {
                        Utils.print(new StringBuffer().append(" MAP ERROR  ResId = ").append(recordSize).append("  TileID = ").append(cornerCount).append(" TilePal = ").append(commandArg).append(" MapId = ").append(mapId).toString());
                    }
                }
            }
        }

        if (colSplit == 0 && rowSplit == 0) {
            drawMapLayer(backGraphics, i, j, k, l);
        } else if (colSplit != 0 && rowSplit != 0) {
            drawMapLayer(backGraphics, i, j, colSplit, rowSplit);
            drawMapLayer(backGraphics, i, rowSplit + 1, colSplit, l);
            drawMapLayer(backGraphics, colSplit + 1, rowSplit + 1, k, l);
            drawMapLayer(backGraphics, colSplit + 1, j, k, rowSplit);
        } else if (colSplit != 0 && rowSplit == 0) {
            drawMapLayer(backGraphics, i, j, colSplit, l);
            drawMapLayer(backGraphics, colSplit + 1, j, k, l);
        } else if (rowSplit != 0 && colSplit == 0) {
            drawMapLayer(backGraphics, i, j, k, rowSplit);
            drawMapLayer(backGraphics, i, rowSplit + 1, k, l);
        }

        backGraphics.setClip(0, 0, 684, 396);
    }

    private static void drawClippedImage(int srcX, int srcY, int width, int height,
            int destX, int destY) {
        canvasGraphics.setClip(destX, destY, width, height);
        Graphics g = canvasGraphics;
        Image image = backBuffer;
        int x = destX - srcX;
        int y = destY - srcY;
        g.drawImage(image, x, y, 0);
    }

    static void drawCornerButton(Graphics g, int i, int j, int k, int l, boolean flag) {
        drawCorners(g, i, j, 29, 29);
    }

    static void setClipRect(Graphics g, int i, int j, int k, int l) { drawCorners(g, i, j, k, l); }

    static void drawCorners(Graphics g, int i, int j, int k, int l) {
        byte gap = 3;
        i--;
        bannerSprite.reset();
        bannerSprite.drawFrame(g, i, j, 0);
        bannerSprite.drawFrame(g, i + k + gap, j, 1);
        bannerSprite.drawFrame(g, i, j + l, 2);
        bannerSprite.drawFrame(g, i + k + gap, j + l, 3);
    }

    public static void drawMessageBox(Graphics g, String s, String s1) {
        int[] lines = TextLayout.wrap(s1, 180);
        int height = 21 * (lines[0] + 1) + 38;
        int y = (360 - height) / 2;
        MenuRenderer.drawInfoPanel(g, 285, y, 200, height, true, s, true);
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        TextLayout.drawWrapped(g, s1, lines, 297, y + 35, 0, -1, 16, false);
    }

    public static void drawTitledMessageBox(Graphics g, String s, String s1,
            String s2) {
        drawMessageBox(g, s, new StringBuffer().append(s1).append(s2).toString());
    }

    // Collects the keys bound to each action into the actor's key masks.
    public static void initFlagMasks() {
        HeroUnit.keyUp = 16384;
        HeroUnit.keyDown = 32768;
        HeroUnit.keyLeft = 4096;
        HeroUnit.keyRight = 8192;
        for (int i = 0; i < 8; i++) {
            if (EquipMenu.slots[EquipMenu.pageFlag][i] == 536870920) {
                HeroUnit.keyUp |= flagBits[i + 1];
            }
            if (EquipMenu.slots[EquipMenu.pageFlag][i] == 536870921) {
                HeroUnit.keyDown |= flagBits[i + 1];
            }
            if (EquipMenu.slots[EquipMenu.pageFlag][i] == 536870922) {
                HeroUnit.keyLeft |= flagBits[i + 1];
            }
            if (EquipMenu.slots[EquipMenu.pageFlag][i] == 536870923) {
                HeroUnit.keyRight |= flagBits[i + 1];
            }
        }

        HeroUnit.keyDirections = HeroUnit.keyUp | HeroUnit.keyDown | HeroUnit.keyLeft | HeroUnit.keyRight;
    }

    final void renderFrame() {
        try {
            Graphics g = GameCanvas.currentGraphics;
            if (inFrame) {
                return;
            }
            inFrame = true;
            canvasGraphics = g;
            activeFlags = ~previousKeyState & keyState;
            previousKeyState = keyState;
            if (showAlert) {
                canvasGraphics.setColor(0xffffff);
                canvasGraphics.setFont(Font.getDefaultFont());
                canvasGraphics.drawString(alertText, 120, 160, 65);
            }
            if (!showAlert) {
                try {
                    runPhase(1);
                    SoundManager.updateFade();
                    // Screen shake: the offset decays and flips sign every frame.
                    if (shakeTicks > 0) {
                        int amount = GameCanvas.sin(shakeTicks * shakeStep) / shakeDuration;
                        setShakeOffset(GameCanvas.fromFixed(shakeAmplitudeX * amount) * shakeSign,
                                GameCanvas.fromFixed(shakeAmplitudeY * amount) * shakeSign);
                        shakeSign = -shakeSign;
                        if (--shakeTicks <= 0) {
                            setShakeOffset(0, 0);
                        } else {
                            repaintState = 3;
                        }
                    }
                    runPhase(2);
                } catch (Throwable t) {
                    t.printStackTrace();
                    t.getMessage();
                    inFrame = false;
                    return;
                }
                if (++frameCounter % 120 == 0) {
                    GameCanvas.collectGarbage();
                }
                try {
                    updateTick();
                } catch (Exception e) {
                }
                if (Scheduler.pending) {
                    activeConnection.flush();
                }
                Scheduler.process();
                inFrame = false;
                frameRequested = false;
                return;
            }
            inFrame = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void confirmSelection() {
        Actor.setLocked(false);
        activeConnection.send(activeNpc.price, (short) activeNpc.kind);
        player.stop();
        actionDone = true;
        restoreScreen();
    }

    public static void resetState() {
        menuState = -1;
        cursorIndex2 = 0;
        canConfirm = false;
        canCancel = false;
        showHint = false;
        hintShown = false;
        itemUsed = false;
        itemChanged = false;
        phase = 0;
        isRunningFrame = true;
        animStarted = false;
        animFinished = false;
        animStep = 0;
        MenuRenderer.scrollOffset = 0;
        fpsLimit = 54;
        pauseTime = 0L;
        exiting = false;
        isSoundEnabled = false;
        busy = true;
    }

    private static void drawValidationBackground(Graphics g) {
        int i = 3;
        if (menuState == 2
                && !canConfirm) {
            i = -1;
        }
        String title = lastError;
        if (redrawState != 0) {
            MenuRenderer.drawMessageBox(screenGraphics, true, 2, i, getStringEntry(1, 256));
            currentFrame.drawAt(screenGraphics, 50, 0, 0, 0);
            MenuRenderer.drawInfoPanel(screenGraphics, 168, 95, 305, 92, false, "", false);
            TextRenderer.setColors(screenGraphics, -597591, -13032703, 4);
            TextRenderer.drawString(screenGraphics, title, 319, 68, 17);
            String[] names = new String[gridCells.length];
            for (int j = 0; j < names.length; j++) {
                names[j] = Tables.names[gridCells[j] - 1];
            }
            MenuRenderer.drawTabStrip(screenGraphics, 168, 190, 305, 92, 28, 15, 20, cursorIndex2, itemCount, names);
            redrawState = 0;
            screenGraphics.setColor(0);
        }
        g.drawImage(screenImage, 0, 0, 0);
        String message = lastMessage;
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        int[] messageLines = TextLayout.wrap(message, 280);
        int messageX = 168 + 9;
        int messageY = 95 + 8;
        byte messageColor = 0;
        int messageHeight = 78;
        short messageSpacing = 4;
        byte messageMargin = 4;
        MenuRenderer.drawScrollingText(g, message, messageLines, messageX, messageY, 290, messageHeight, messageColor, messageSpacing, messageMargin, false);
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        String description = descriptions[cursorIndex2] != null ? descriptions[cursorIndex2] : "";
        int[] descriptionLines = TextLayout.wrap(description, 280);
        int descriptionX = 168 + 5;
        int descriptionY = 190 + 34;
        byte descriptionColor = 0;
        int descriptionHeight = 67;
        short descriptionSpacing = 3;
        byte descriptionMargin = 4;
        MenuRenderer.drawScrollingText(g, description, descriptionLines, descriptionX, descriptionY, 293, descriptionHeight, descriptionColor, descriptionSpacing, descriptionMargin, false);
    }

    public static void decideNextScreen() {
        if (isInGame()) {
            if (isSoundEnabled) {
                SoundManager.play(3);
                return;
            }
            if (expectedState != player.state
                    || hasBlockingFlag() || hasFlag(262144)) {
                SoundManager.play(1);
                return;
            }

            if (hasFlag(16)) {
                SoundManager.play(2);
                return;
            }
        }
        SoundManager.play(0);
    }

    static void setFlag(int i) {
        commandIndex |= i;
    }

    static boolean anyFlagSet() { return hasBlockingFlag(); }

    static boolean hasBlockingFlag() {
        return hasFlag(1) | hasFlag(2)
                | hasFlag(4) | hasFlag(8);
    }

    static boolean hasFlag(int i) {
        if ((commandIndex & i) != 0) {
            return true;
        }
        return false;
    }

    public static void clearAllTargets() {
        inputTime = frameTime2;
    }

    public static void restartLevel() {
        closeMenus();
        restoreScreen();
        pushState(28);
        menuState = 1;
    }

    public static void spawnObject(byte kind, int x, int y, int price, String title,
            String text, byte mode, boolean withEffect) {
        ActorDef pickup = new ActorDef();
        pickup.kind = kind;
        pickup.rank = mode;
        pickup.price = price;
        pickup.x = x;
        pickup.y = y;
        pickup.offsetY = -20;
        pickup.description = text;
        pickup.title = title;
        pickup.autoEffect = withEffect;
        lineList.addElement(pickup);
        if (mode == 1) {
            return;
        }
        pickup.sprite = Actor.getSprite(26);
        pickup.setAux(Actor.getAuxData(26));
        pickup.init();

        if (pickup.autoEffect) {
            spawnPickupEffect(pickup);
        }
    }

    public static void spawnPickupEffect(ActorDef pickup) {
        if (pickup.effectSpawned) {
            return;
        }
        if (pickup.rank == 1) {
            return;
        }
        ItemEntry effect = new ItemEntry();
        effect.kind = 3;
        effect.x = pickup.x;
        effect.y = pickup.y;
        effect.offsetY = 0;
        effect.sprite = Actor.getSprite(27);
        effect.setAux(Actor.getAuxData(27));
        effect.init();
        lineList.addElement(effect);
        pickup.effectSpawned = true;
    }

    // state 29 shows what readBattleStart received: two top values, the named side list, two bottom values
    private static void prepareInputPanel() {
        topValues = iconIdsA;
        sideLabels = inputLabels;
        sideValues = iconIdsC;
        bottomValues = iconIdsB;
    }

    private static void drawLabelValueList(Graphics g, int i, int i1, int i2,
            String[] strings, int[] is, boolean flag) {
        if (strings == null || is == null) {
            return;
        }

        int count = is.length;


        for (int k = 0; k < count; k++) {
            int y;

            if (flag) {
                y = i1 + k * 2 * 19;
            } else {
                y = i1 + k * 19;
            }

            TextRenderer.setColors(g, 0xf6e1a9, -1, -1);
            TextRenderer.drawString(g, strings[k], i, y, 4);
            int labelWidth = TextRenderer.measure(strings[k]);

            TextRenderer.setCharset(3);
            TextRenderer.setSpriteFrame(5);
            y += flag ? 19 : 0;
            int x = flag ? i : i + labelWidth;

            TextRenderer.drawString(g, new StringBuffer().append("").append(is[k]).toString(), x, y, 4);
            TextRenderer.setSpriteFrame(0);
        }

        TextRenderer.setMode((byte) 1);
    }

    public static void enableOverlay() { lockInput(); }

    public static void disableOverlay() { unlockInput(); }

    public static void lockInput() {
        if (!isInputLocked) {
            isInputLocked = true;
            pushMessage(getStringEntry(1, 271), false);
        }
    }

    public static void unlockInput() {
        if (isInputLocked) {
            isInputLocked = false;
            pushMessage(getStringEntry(1, 272), false);
        }
    }

    static void drawOverlayImage(Graphics g, int i, int i1, int i2) { drawShadow(g, i, i1, i2); }

    static void drawSprite(Graphics g, int i, int i1, int i2) { drawShadow(g, i, i1, i2); }

    static void drawShadow(Graphics g, int i, int i1, int i2) {
        int k = 50;
        if (imageCache == null) {
            imageCache = new Hashtable(10);
        }

        Image image = (Image) imageCache.get(new Integer(k));
        if (image == null) {
            image = createRoundedImage(k);
            if (imageCache.size() < 10) {
                imageCache.put(new Integer(k), image);
            }
        }

        g.drawImage(image, i1, i2, 3);
    }

    private static Image createRoundedImage(int i) {
        int j = i;
        int k = (i << 1) / 5;
        Image image = Image.createImage(j, k);
        Graphics g = image.getGraphics();
        g.setColor(0xff00ff);
        g.fillRect(0, 0, j, k);
        g.setColor(0x260c09);
        g.fillRoundRect(0, 0, j, k, j, k);
        int[] data = Sprite.pixels;
        image.getRGB(data, 0, j, 0, 0, j, k);
        int alpha = 0x64000000;
        int keyColor = g.getDisplayColor(0xff00ff);
        // The magenta background becomes transparent, the shape half-transparent.
        for (int p = 0; p < j * k; p++) {
            int rgb = data[p] & 0xffffff;
            if (rgb != keyColor) {
                data[p] = alpha | rgb;
            } else {
                data[p] = 0;
            }
        }

        return GameCanvas.createImage(data, j, k, true);
    }

    private static void resetRenderState() {
        player.stop();
        cursorIndex = 0;
        pushState(30);
    }

    public static void showMessage(String message) {
        pushMessage(message, false);
    }

    public static void showMessage(String message, boolean pinned) { pushMessage(message, pinned); }
    public static void openDialogMessage(String message, boolean pinned) { pushMessage(message, pinned); }

    public static void pushMessage(String message, boolean pinned) {
        if (message.equals("")) {
            return;
        }




        String entry = new StringBuffer().append("0").append("^").append((byte) 7).append("^").append("").append("^").append(message).append("^").append(-1).append("^").append(-1).append("^").append(-1).append("^").append(0).append("^").append("").append("^").append(-1).append("^").append(-1).toString();
        if (!MessageBoard.isValidEntry(entry)) {
            return;
        }
        MessageBoard.addToQueue(1, entry);
        if (pinned) {
            MessageBoard.messagesByType[7][MessageBoard.countsByType[7]] = entry;
            MessageBoard.messagesByType[0][MessageBoard.countsByType[0]] = entry;
            MessageBoard.advanceQueue(MessageBoard.headsByType, MessageBoard.countsByType, MessageBoard.wrappedByType, 7, 30);
            MessageBoard.advanceQueue(MessageBoard.headsByType, MessageBoard.countsByType, MessageBoard.wrappedByType, 0, 30);
        }
    }

    static boolean isInGame() { return counters[eventIndex] == 22; }

    static boolean isDialogOpen() { return isPopupShown(); }

    static boolean isMenuOpen() { return isLevelActive(); }

    static boolean canContinue() { return isIdle(); }

    public static boolean isIdle() {
        return !isDialogOpen() && !isMenuOpen();
    }

    public static void resetSaveData() {
        levelCodes = null;
        levelNames = null;
        currentLevel2 = -1;
        menuSubtitle = null;
        infoText = null;
        menuSelection = 0;
        actionDeadline = 0L;
        dataSource = null;
        entryOpen = false;
    }

    public static boolean isPaused;
    public static boolean isRunning;
    public static boolean isLoaded;
    public static int[] rowValues;
    public static boolean keyLocked;
    public static boolean gameOver;
    public static int pressedKeys;
    public static boolean hintMode;
    public static boolean hintDismissed;
    private static int hoverIndex;
    private static int rightMargin;
    static int dragAnchorX;
    static int dragAnchorY;
    private static boolean isFalling;
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int scrollTop;
    private static boolean isNight;
    private static int lightLevel;
    private static boolean arrowsShown;
    private static int arrowHeight;
    static int leftSlot;
    static int rightSlot;
    private static boolean backPending;

    // start level with no timer constraint
    public static boolean startLevel(int comboId, String info, String subtitle, int selected) {
        return startLevelTimed(comboId, info, subtitle, selected, -1L);
    }

    public static boolean showTimedDialog(int levelId, String info, String subtitle, int level, long timeout) { return startLevelTimed(levelId, info, subtitle, level, timeout); }
    public static boolean startLevelTimed(int levelId, String info, String subtitle, int level, long timeout) {
        if (isLevelActive() || levelId < 0 || levelId >= 29)
            return false;
        currentLevel2 = levelId;
        levelCodes = levelTable[levelId];
        levelNames = new String[levelCodes.length];
        for (int i = 0; i < levelCodes.length; i++)
            levelNames[i] = getStringEntry(0, levelCodes[i]);
        infoText = info;
        menuSubtitle = subtitle;
        int selectedIndex = 0;
        for (int i = 0; i < levelCodes.length; i++)
            if (levelCodes[i] == level) {
                selectedIndex = i;
                break;
            }

        menuSelection = selectedIndex;
        actionDeadline = timeout < 0 ? -1L : frameTime2 + timeout;
        clearState();
        return true;
    }

    // ── Level start ──
    public static boolean startLevelFromData(int comboIdArg, String infoText, String menuTitle,
            String[] levelNames, int[] levelCodes, long duration, Unit dataSource, byte type) {
        if (isLevelActive()) {
            if (type != 0) {
                return false;
            }
            resetSaveData();
            clickState = 3;
        }
        GameScreen2.dataSource = dataSource;
        combo = comboIdArg;
        currentLevel2 = 25;
        GameScreen2.levelCodes = levelCodes;
        GameScreen2.levelNames = levelNames;
        GameScreen2.infoText = infoText;
        menuSubtitle = menuTitle;
        actionDeadline = frameTime2 + duration;
        clearState();
        return true;
    }

    public static void requestRedraw() {
        resetSaveData();
        clickState = 3;
    }

    public static boolean isBusy() { return isLevelActive(); }
    public static boolean isLevelActive() {
        return currentLevel2 != -1;
    }

    private static void clearMessage() {
        authToken = null;
        authTime = 0L;
        redrawState = 3;
        clickState = 3;
    }

    // show message with kind 0 and a five-second timeout
    public static void showAlert(String text) { showToast(text); }

    public static void showError(String text) { showToast(text); }

    public static void showMessageDefault(String text, int buttonCount) { ItemGrid.showMessageDefault(text, buttonCount); }

    public static void showNotice(String text) { showMessage(text); }

    // a server announcement goes into the system and general channels
    public static void showAnnouncement(String text) { pushMessage(text, true); }

    // show message with kind and infinite timeout
    public static void showToastKind(String text, int type) {
        showToastTimed(text, type, -1);
    }

    // show message with kind and timeout
    public static void showToast(String text, int position, int timeout) { showToastTimed(text, position, timeout); }
    public static void showToastTimed(String text, int position, int timeout) {
        hasSelection = true;
        redrawState = 3;
        clickState = 3;
        authToken = text;
        authTime = timeout < 0 ? -1L : frameTime2 + timeout;
        authLevel = position;
    }

    public static int getMessageKind() {
        return authLevel;
    }

    public static void clearMessageState() {
        clearMessage();
    }

    public static boolean hasMessage() {
        return authTime != 0L;
    }

    private static void paintLoadingDots(Graphics g) {
        if (!hasDialog)
            return;
        TextRenderer.setGlyphColor(g, 0, 0, -1);
        String text = "";
        int dots = (frameCounter / 10) % 4;
        text = text + getStringEntry(1, 277);

        for (int i = 0; i < dots; i++)
            text += "。";
        MenuRenderer.drawTitledPanel(g, text, 200, 30, false, null, true);
    }

    public static boolean isPopupShown() {
        return hasDialog;
    }

    public static void setWaitState(int type) { showPopup(type); }

    public static void showPopup(int type) {
        hidePopup();
        hasDialog = true;
        authRetry = type;
        frameCounter = 0;
        redrawState = 3;
        clickState = 3;
        hasSelection = true;
    }

    public static void showPopupDefault() {
        showPopup(0);
    }

    public static void closeWaiting() { hidePopup(); }
    public static void hidePopup() {
        if (!hasDialog)
            return;
        if (authRetry == 8)
            Settings2.value = 0;
        hasDialog = false;
        authRetry = 0;
        redrawState = 3;
        clickState = 3;
        hasSelection = true;
    }

    public static int getPopupKind() {
        return authRetry;
    }

    public static void clearTutorial() {
        eventTable = null;
        eventActive = false;
        eventStep = 0;
    }

    public static void advanceTutorial(int type) {
        if (eventTable == null)
            return;
        if ((eventStep << 1) + 1 < eventTable.length) {
            eventStep++;
            return;
        }
        if ((eventStep << 1) + 1 == eventTable.length && eventTable[eventTable.length - 1] == type)
            eventActive = false;
    }

    public static void rewindTutorial() {
        eventStep--;
    }

    static void drawPopups() { paintHelpPanel(); }

    private static void paintHelpPanel() {
        if (!eventActive || eventStep != 0)
            return;
        Graphics g = canvasGraphics;
        boolean top = eventTable[0] == 0;
        Graphics g2 = g;
        if (stateStack[stateIndex] != 30)
            return;
        exitWidget.advance();
        if (top) {
            exitWidget.drawWithFlags(g2, 0, 110, 0);
            return;
        }
        exitWidget.drawWithFlags(g2, 0, 60, 0);
    }

    // highlight the region the current tutorial step points at
    public static void paintTimerHint(Graphics g, int x, int y, int width, int height, int id) {
        if (!eventActive || eventTable == null)
            return;
        if (eventStep <= 0 || eventStep >= eventTable.length)
            return;
        int offset = eventStep << 1;
        if (eventTable[offset - 1] != 128 && eventTable[offset - 1] != 130)
            return;
        int value = eventTable[offset];
        if (value >= id)
            return;
        redrawState = 3;
        MenuRenderer.drawButtonFrame(g, x, y + 2, height, width, 1);
        g.setClip(0, 0, 640, 360);
    }

    // draw the tutorial marker for the current step
    public static void paintTimerHint(Graphics g, int x) {
        if (!eventActive || eventTable == null)
            return;
        if (eventStep <= 0 || eventStep >= eventTable.length)
            return;

        int offset = eventStep << 1;
        if (eventTable[offset - 1] != 129)
            return;
        int value = eventTable[offset];
        if (value >= x)
            return;

        MenuRenderer.drawSelectedButton(g, x, 180, value);
    }

    public static void resetHintState() {
        hintMode = true;
        hintDismissed = false;
        selectedIndex = 0;
        closePending = true;
    }

    // XOR every byte with 0xBB
    public static byte[] xorBytes(byte[] data) {
        byte[] result = new byte[data.length];

        for (int i = 0; i < data.length; i++)
            result[i] = (byte) (data[i] ^ 187);
        return result;
    }

    protected final void pointerPressed(int x, int y) {
        dragIndex = x;
        dropIndex = y;
        cursorX3 = x;
        cursorY2 = y;
        dragAnchorX = x;
        dragAnchorY = y;
        savedX2 = -1;
        savedY2 = -1;
    }

    protected final void pointerReleased(int x, int y) {
        dragAnchorX = -1;
        dragAnchorY = -1;
        cursorX3 = -1;
        cursorY2 = -1;
        attackerId = x;
        defenderId = y;
        savedX2 = x;
        savedY2 = y;
        isPathBlocked = true;
        isFalling = false;
    }

    protected final void pointerDragged(int x, int y) {
        dragX = x;
        dragY = y;
        cursorX3 = x;
        cursorY2 = y;
        if (!dragging && Utils.checkClock()) {
            dragging = true;
            confirmPending = false;
        }
    }

    // ── Touch hit-testing ──

    // test if (x,y) is in rect
    static boolean contains(int x, int y, int[] rect) { return hitTestRect(x, y, rect); }

    static boolean hitTestRect(int x, int y, int[] rect) {
        return containsPoint(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer is in rect
    static boolean hitTestCursor(int[] rect) {
        return hitTestCursorRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer is in a rect given by its two corners
    private static boolean hitTestCornerRect(int[] rect) {
        int x1 = rect[0];
        int y1 = rect[1];
        int x2 = rect[2];
        int y2 = rect[3];
        return hitTestCursorRect(x1, y1, x2 - x1, y2 - y1);
    }

    // test if the pointer is in rect with width/height
    static boolean hitTestPointerRect(int[] rect) {
        return hitTestCursorRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer hits a rect region
    static boolean hitTestCursorRect(int x, int y, int width, int height) {
        return containsPoint(pointerX, pointerY, x, y, width, height);
    }

    // test if the pointer is in the main play area
    static boolean isPointerInPlayArea() {
        if (pointerX == -1 && pointerY == -1)
            return false;

        if (pointerX >= hoverIndex && pointerX <= 640 - rightMargin && pointerY > 339 && pointerY < 360)
            return true;

        return pointerY >= 0 && pointerY <= 339;
    }

    // test if the pointer is in rect
    static boolean hitTestRectAt(int x, int y, int width, int height) {
        return containsPoint(pointerX, pointerY, x, y, width, height);
    }

    static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        if (px == -1 && py == -1)
            return false;
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    // create array of rects centered on x=320
    static int[][] buildCenteredColumn(int count, int y, int width, int height, int offset) {
        return buildColumnAt(count, 320, y, width, height, offset);
    }

    // create a column of rects centered on cx
    static int[][] buildRows(int count, int cx, int startY, int width, int height, int stride) { return buildColumnAt(count, cx, startY, width, height, stride); }

    static int[][] buildColumnAt(int count, int cx, int startY, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = cx - (width >> 1);
            rects[i][1] = startY + i * (height + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // create array of rects in a row
    static int[][] layoutButtons(int count, int startX, int y, int width, int height, int stride) { return buildRow(count, startX, y, width, height, stride); }

    static int[][] buildRow(int count, int startX, int y, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = startX + i * (width + stride);
            rects[i][1] = y;
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // create a column of rects at a fixed x, spaced by width
    static int[][] buildColumnLeft(int count, int x, int startY, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = x;
            rects[i][1] = startY + i * (width + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // set scroll top offset
    public static void setScrollOffset(int offset, int top, int width, int height) {
        scrollTop = offset;
    }

    // set the list area rect
    public static void setBarRect(int x, int y, int width, int height) {
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
    }

    // set the area in which touches are not forwarded
    public static void setAreaRect(int x, int y, int width, int height) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
    }

    public static void showArrowButtons(int x1, int y1, int x2, int y2, int width, int height) {
        arrowLeftX = x1;
        arrowLeftY = y1;
        arrowRightX = x2;
        arrowRightY = y2;
        altitude = 60;
        arrowHeight = 50;
        arrowsShown = true;
    }

    // enable the two choice buttons at the given heights
    public static void setSlotLimits(boolean doubleSlot, int light, int shadow) {
        isNight = doubleSlot;
        lightLevel = light;
        shadowLevel = shadow;
    }

    // compute which element was hit
    public static int getTappedIndex(int count, int stride) { return findHitRow(count, stride); }

    public static int findHitOption(int count, int stride) { return findHitRow(count, stride); }

    public static int findOptionHit(int count, int stride) { return findHitRow(count, stride); }

    public static int findMenuHit(int count, int stride) { return findHitRow(count, stride); }

    public static int getTouchedItem(int count, int stride) { return findHitRow(count, stride); }

    public static int findHitRow(int count, int stride) {
        int ix = listX;
        int iy = listY;
        int width = listWidth;
        int height = count == 0 ? listHeight : listHeight / count;
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = ix;
            rects[i][1] = iy + i * (height + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }

        if (resolveHitAreas()) {
            activeFlags = 1 << 18;
            return -1;
        }

        for (int i = 0; i < count; i++) {
            if (hitTestPointerRect(rects[i]))
                return i;
        }
        return -1;
    }

    // resolve hit areas for arrows and buttons
    public static boolean resolveHitAreas() {
        int left = areaX;
        int top = areaY;
        int width = areaWidth;
        int height = areaHeight;
        if (inputLocked)
            return false;

        if (isNight) {
            isNight = false;
            if (hitTestCursorRect(140, shadowLevel - 30, 170, 60)) {
                activeFlags = 2048;
                return false;
            }

            if (hitTestCursorRect(320, lightLevel - 30, 170, 60)) {
                activeFlags = 1024;
                return false;
            }
        }

        if (hasPaging) {
            hasPaging = false;
            if (hitTestCursorRect(290, listY - 50, 60, 50)) {
                activeFlags = 16388;
                return false;
            }

            if (hitTestCursorRect(290, listY + listHeight, 60, 50)) {
                activeFlags = 33024;
                return false;
            }
        }

        if (arrowsShown) {
            arrowsShown = false;
            if (containsPoint(cursorX3, cursorY2, arrowLeftX, arrowLeftY, altitude, arrowHeight)) {
                activeFlags = 4112;
                return false;
            }

            if (containsPoint(cursorX3, cursorY2, arrowRightX, arrowRightY, altitude, arrowHeight)) {
                activeFlags = 8256;
                return false;
            }
        }

        if (pointerX == -1 || pointerY == -1) {
            return false;
        }
        if (backPending && hitTestCursorRect(0, 110, 140, 140)) {
            backPending = false;
            return false;
        }

        if (hitTestCursorRect(left, top, width, height))
            return false;

        return true;
    }

    private static void handleListKeys(int value, boolean setFlags) {
        updateSliderDrag(listX, listY, listWidth, listHeight, 15, setFlags);
    }

    public static boolean isDragging() { return dragging; }

    public static boolean isScreenTouched() {
        return hitTestCursorRect(0, 0, 640, 360);
    }

    private static void layoutTouchRects() {
        if (stateStack[stateIndex] == 30) {
            hitRects = new int[2][4];
            if (leftSlot != -1 || !hintMode) {
                hitRects[0][0] = 0;
                hitRects[0][1] = 130;
                hitRects[0][2] = 56;
                hitRects[0][3] = 50;
            }

            if (rightSlot != -1) {
                hitRects[1][0] = 0;
                hitRects[1][1] = 80;
                hitRects[1][2] = 56;
                hitRects[1][3] = 50;
                return;
            }
        } else if (stateStack[stateIndex] == 10) {
            hitRects = new int[2][4];
            if (leftSlot != -1 || !hintMode) {
                hitRects[0][0] = 510;
                hitRects[0][1] = 268;
                hitRects[0][2] = 90;
                hitRects[0][3] = 90;
            }
        } else {
            hitRects = new int[2][4];
            if (currentFrame == null) {
                if (leftSlot != -1) {
                    hitRects[0][0] = 0;
                    hitRects[0][1] = 270;
                    hitRects[0][2] = 320;
                    hitRects[0][3] = 90;
                }

                if (rightSlot != -1) {
                    hitRects[1][0] = 320;
                    hitRects[1][1] = 270;
                    hitRects[1][2] = 320;
                    hitRects[1][3] = 90;
                    return;
                }
            } else {
                if (leftSlot != -1 || !hintMode) {
                    hitRects[0][0] = 0;
                    hitRects[0][1] = 360 - currentFrame.frameHeight(20);
                    hitRects[0][2] = currentFrame.frameWidth(20) + 3;
                    hitRects[0][3] = currentFrame.frameHeight(20);
                }

                if (rightSlot != -1) {
                    hitRects[1][0] = 640 - currentFrame.frameWidth(20) - 3;
                    hitRects[1][1] = 360 - currentFrame.frameHeight(20);
                    hitRects[1][2] = currentFrame.frameWidth(20) + 3;
                    hitRects[1][3] = currentFrame.frameHeight(20);
                }
            }
        }
    }

    static boolean isLeftSlotHit() {
        layoutTouchRects();
        return hitTestRect(pointerX, pointerY, hitRects[0]);
    }

    static boolean isRightSlotHit() {
        layoutTouchRects();
        return hitTestRect(pointerX, pointerY, hitRects[1]);
    }

    public static void updateSliderDrag(int rectX, int rectY, int rectW, int rectH, int threshold, boolean setFlags) {
        if (containsPoint(swipeX, swipeY, rectX, rectY, rectW, rectH) && dragging) {
            if (dragAnchorY - swipeY > threshold) {
                dragAnchorY = swipeY;
                activeFlags = setFlags ? 16388 : 33024;

                return;
            }

            if (swipeY - dragAnchorY > threshold) {
                dragAnchorY = swipeY;
                activeFlags = setFlags ? 33024 : 16388;
            }
        }
    }

    // draw the four direction buttons, highlighted while touched
    public static void drawHeader(Graphics g, int x, int y) { paintHudIcons(g, x, y); }

    static void drawOverlayImage(Graphics g, int x, int y) { paintHudIcons(g, x, y); }

    public static void paintHudIcons(Graphics g, int x, int y) {
        currentFrame.layoutFrame(pillRects[0], 182, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[1], 186, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[2], 188, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[3], 184, 5, -80, 0);

        int frame = hitTestCornerRect(pillRects[0]) ? 204 : 182;
        int frame2 = hitTestCornerRect(pillRects[1]) ? 208 : 186;
        int frame3 = hitTestCornerRect(pillRects[2]) ? 210 : 188;
        int frame4 = hitTestCornerRect(pillRects[3]) ? 206 : 184;

        currentFrame.paintFrame(g, frame, 5, -80, 0);
        currentFrame.paintFrame(g, frame2, 5, -80, 0);
        currentFrame.paintFrame(g, frame3, 5, -80, 0);
        currentFrame.paintFrame(g, frame4, 5, -80, 0);
    }

    public static void updateInput() { handleSlotTouch(); }

    public static void updateSlots() { handleSlotTouch(); }

    public static void handleSlotTouch() {
        if (Buttons.isBlocked())
            return;
        backPending = true;
        if (hitTestCornerRect(pillRects[0])) {
            activeFlags = 16388;
            return;
        }

        if (hitTestCornerRect(pillRects[3])) {
            if (2 == comboCount && activePanel2 == null) {
                activeFlags = 1024;
                return;
            }

            activeFlags = 8256;
            return;
        }
        if (hitTestCornerRect(pillRects[1])) {
            activeFlags = 33024;
            return;
        }

        if (hitTestCornerRect(pillRects[2])) {
            if (2 == comboCount && activePanel2 == null) {
                activeFlags = 2048;
                return;
            }

            activeFlags = 4112;
            return;
        }

    }

    // virtual d-pad in the lower-left 180x180 corner
    public static int getTouchFlags(int x, int y) {
        int final_orient = -1;
        if (OptionsMenu.getSetting(9) == 0)
            return -1;
        if (containsPoint(x, y, 0, 180, 180, 180)) {
            int row_orient = 0;
            int col_orient = 0;
            int local_x = x;
            int local_y = y - 180;
            if (0 < local_x && local_x < 60)
                row_orient = 4112;
            else if (60 <= local_x && local_x <= 120)
                row_orient = 0;
            else if (120 < local_x && local_x < 180)
                row_orient = 8256;
            if (0 < local_y && local_y < 60)
                col_orient = 16388;
            else if (60 <= local_y && local_y <= 120)
                col_orient = 0;
            else if (120 < local_y && local_y < 180)
                col_orient = 33024;
            final_orient = row_orient | col_orient;
            if (!isFalling) {
                isFalling = true;
                trackKey(final_orient, 1000);
            }
        }
        return final_orient;
    }

    // handle menu option scrolling
    static void handleListScroll() {
        canSkip = false;
        int fixed_option_menu = 0;
        if (OptionsMenu.rows.length > 5)
            fixed_option_menu = OptionsMenu.cursor <= 4 ? 0 : OptionsMenu.cursor - 5 + 1;
        int[] layout = OptionsMenu.computeLayout();
        int w = layout[0];
        int gap = layout[1];
        int offsetX = layout[2];
        if (hitTestCursorRect(offsetX, 252, 640 - offsetX * 2, 36)) {
            int hit_index = (pointerX - offsetX) / (w + gap) + fixed_option_menu;
            if (hit_index == OptionsMenu.cursor)
                canSkip = true;
            if (hit_index < OptionsMenu.rows.length)
                OptionsMenu.cursor = hit_index;
        }
        if (OptionsMenu.rows.length > 5)
            if (hitTestCursorRect(640 - offsetX - gap, 252, 60, 50)) {
                if (OptionsMenu.cursor < OptionsMenu.rows.length - 1)
                    OptionsMenu.cursor++;
            } else if (hitTestCursorRect(0, 252, 60, 50) && OptionsMenu.cursor > 0)
                OptionsMenu.cursor--;
    }

    // handle select list menu touch
    public static void layoutSelectList() {
        updateSliderDrag(255, 84, 260, 90, 10, true);
        if (MenuScreen.entryNames == null)
            return;
        int count = MenuScreen.entryNames.length;
        int[][] rects = buildColumnAt(count, 385, 84, 260, 30, 0);
        int first_index = 0;
        if (count > 3)
            first_index = MenuScreen.listIndex - 2 < 0 ? 0 : MenuScreen.listIndex > count - 3 ? count - 3 : MenuScreen.listIndex - 1;
        int draw_count = count < 3 ? count : 3;
        for (int i = 0; i < draw_count; i++) {
            if (hitTestPointerRect(rects[i])) {
                if (MenuScreen.listIndex == i + first_index) {
                    confirmPending = true;
                    return;
                }
                MenuScreen.listIndex = i + first_index;
                MenuRenderer.scrollOffset = -15;
                redrawState = 3;
                return;
            }
        }
    }

    public static void handleItemList() {
        canSkip = false;
        if (hasMessage())
            return;
        int[][] rects = buildColumnAt(MenuScreen.labels.length, 385, 222, 100, 29, 0);
        for (int i = 0; i < MenuScreen.labels.length; i++) {
            if (hitTestPointerRect(rects[i])) {
                if (selectedItem == i) {
                    canSkip = true;
                    return;
                }
                selectedItem = i;
                redrawState = 3;
                return;
            }
        }
    }

    // handle slot row touch
    private static void updateGroupList() {
        int[][] slot_items = buildRow(itemCount, 180, 180, 65, 40, 1);
        canSkip = false;
        for (short i = 0; i < itemCount; i++) {
            if (hitTestPointerRect(slot_items[i])) {
                if (cursorIndex2 != i) {
                    MenuRenderer.scrollOffset = -35;
                    cursorIndex2 = i;
                }
                redrawState = 3;
                return;
            }
        }
    }


    public static AnimationPlayer ok;
    static int paddingX;
    static int availWidth;
    static int focusIndex;
    public static String[] dataNames;
    public static int[] dataValues;
    public static String[] dataLabels;
    public static int dataCount;
    public static String dataPath;
    public static int dataLength;
    public static String[] dataKeys;
    public static int[] dataSizes;
    public static long[] dataStamps;
    public static short[] dataShorts;
    public static int[] dataIndexes;
    public static int entryCount;
    public static int entryIndex;
    private static int ifState;
    public static int entryGap;
    public static String entryText;

    private static void updateGroupConfirm() {
        int[][] tmp = buildCenteredColumn(2, 193, 100, 17, 3);

        canSkip = false;
        for (short i = 0; i < 2; i++) {
            if (hitTestPointerRect(tmp[i])) {
                if (listOffset2 == i) {
                    canSkip = true;
                } else {
                    listOffset2 = i;
                }
                redrawState = 3;
                return;
            }
        }
    }

    public static int findHitRow(int count, int x, int startY, int width, int step) {
        int frames[][] = new int[count][4];
        for (int i = 0; i < count; i++) {
            frames[i][0] = x;
            frames[i][1] = startY + i * step;
            frames[i][2] = width;
            frames[i][3] = step;
        }
        for (int i = 0; i < count; i++) {
            if (hitTestPointerRect(frames[i])) {
                return i;
            }
        }
        return -1;
    }

    public static void setFocusRow(int x, int y) {
        int hit = findHitRow(x, 0);
        if (hit != -1) {
            if (cursorIndex == hit) {
                canSkip = true;
            } else {
                cursorIndex = hit;
                redrawState = 3;
            }
        }
    }

    private static void moveCursorBy(int x, int delta) {
        int idx = findHitRow(x, 0);
        if (idx != -1) {
            int tIndex = idx + delta;
            if (tIndex == selectedItem) {
                confirmPending = true;
            } else if (tIndex < menuItems.length) {
                selectedItem = tIndex;
            }

        }
    }

    public static void openMenu(int menu) {
        int[] timing = animationTable[menu];
        animationRow = menu;
        animationCol = 0;
        animationTiming = timing;
        showIconList = true;
        pushState(10);
    }

    // a dialog from the level table (kind) with a title, a text and the preselected choice
    public static void showDialog(int kind, String title, String text, int selected) { startLevel(kind, title, text, selected); }
    public static void openDialog(int kind) { showDialog(kind); }

    public static void showDialog(int kind) {
        switch (kind) {
            case 1:
                int[] pkmList = {
                    0x55, 0x56, 0x5f, 0x6f, 0x27
                };
                Settings2.showOptions((HeroUnit) currentItem, pkmList);
                break;

            case 0:
                int[] pkList = {
                    0x55, 0x56, 0x57, 0x5c, 0x6c, 0x27
                };
                Settings2.showOptions((HeroUnit) currentItem, pkList);
        }
    }

    public static void buildRankMenu() {
        if (dataValues == null) {

            return;
        }
        int i = dataValues.length + 1;

        int[] actions = new int[i];
        String[] descs = new String[i];

        for (i = 0; i < actions.length; i++) {
            if (i == actions.length - 1) {
                // last entry closes the rank menu
                actions[i] = 0x100000E;
                descs[i] = getStringEntry(1, 14);
            } else {
                actions[i] = dataValues[i];
                descs[i] = "" + (i + 1) + "." + dataNames[i];
            }
        }
        animationTiming = actions;
        animationNames = descs;
        animationCol = 0;
        animationRow = 17;
        showIconList = false;
        pushState(10);
    }

    private static void showStartMenu() {
        if (hasFlag(2048)) {
            openMenu(1);
        } else {
            openMenu(0);
        }
        eventStep = 1;
    }

    private static void goBack() {
        boolean tag = false;
        switch (animationRow) {
            case 8:
            case 9:
            case 10:
            case 11:

                tag = true;
            default:

        }

        if (pendingDialog != -1) {
            pushState(pendingDialog);

        } else {
            switch (animationRow) {
                case 0:
                case 1:
                case 15:
                case 18:
                case 19:
                case 12:
                case 17:
                    processPendingScreen();
                    pushState(30);
                    eventStep = 0;
                    return;
                default:
            }

            if (animationRow > 7) {

                if (tag) {
                    openMenu(4);
                    return;
                } else if (animationRow == 16) {
                    openMenu(9);
                    return;
                } else if (animationRow == 14) {
                    openMenu(3);
                    return;
                } else {
                    if (animationRow == 13)
                        openMenu(12);
                    return;
                }

            }

            showStartMenu();
            eventStep = 1;
        }
    }

    public static void handleCommand(int command) {
        switch (command) {
            case 1:
                activeConnection.sendAction(417);
                goBack();
                break;
            case 2:
                openMenu(3);
                break;
            case 3:
                activeConnection.requestItems((byte) 0, 0, (byte) 0);
                break;
            case 4:
                openMenu(4);
                break;
            case 5:
                pushState(57);
                break;
            case 6:
                Settings2.target = player;
                activeConnection.sendAction(404);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 7:
                openMenu(6);
                break;
            case 8:
                openMenu(7);
                break;
            case 9:
                pushState(17);
                break;
            case 10:
                showToast(getStringEntry(0, 387));
                processPendingScreen();
                break;
            case 11:
                activeConnection.requestPage(3300);
                processPendingScreen();
                break;
            case 12:
            case 13:
                goBack();
                break;
            case 15:
                if (hasFlag(2048)) {
                    pushState(45);
                    return;
                }
                break;
            case 16:
                if (currentItem != null) {
                    currentItem = null;
                }
                activeConnection.requestScreen(0, 0, true);
                break;
            case 17:
                if (currentItem != null) {
                    currentItem = null;
                }

                activeConnection.requestScreen(1, 0, true);
                break;
            case 18:
                if (currentItem != null) {
                    currentItem = null;
                }
                activeConnection.requestScreen(4, 0, true);
                break;
            case 19:
                activeConnection.requestPage(3101);
                break;
            case 20:
                activeConnection.requestStatus();
                focusIndex = 0;
                pushState(31);
                break;
            case 23:
                openScreen(1, true);
                break;
            case 24:
            case 131:
                openScreen(0, true);
                break;
            case 25:
            case 1381: {
                ListScreen.setup(new String[]{getStringEntry(1, 670), getStringEntry(1, 291), getStringEntry(1, 671)},
                        new int[]{2, 1, 3}, 0);
                ListScreen.listId = 0;
                ListScreen.title = getStringEntry(1, 672);
                ListScreen.subtitle = getStringEntry(1, 673);
                for (int i = 0; i < Pet.items.size(); i++) {
                    Pet ii = (Pet) Pet.items.elementAt(i);
                    if (ii == null) continue;
                    if (!ii.isSpecialPet()) {
                        ListScreen.addItem(new String[]{"" + ii.image, "" + ii.type, "" + ii.name}, ii.id, ii.label);
                    }
                }
                pushState(56);
                break;
            }
            case 26:
            case 1304:
                pushState(59);
                EquipMenu.openScreen(true);
                break;
            case 27:
                pushState(43);
                OptionsMenu.setPage(1);
                break;
            case 28:
                Settings2.target = player;
                activeConnection.sendAction(271);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 29:
            case 1383:
                activeConnection.requestDefaultPage();
                break;
            case 30:
                activeConnection.requestPage(3000);
                showPopup(0);
                break;
            case 31:
                pushState(76);
                TimedItem.visibleCount = player.effects.size();
                startListInput(TimedItem.visibleCount, 8);
                break;
            case 32:
                Settings2.target = player;
                activeConnection.sendAction(411);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 33:
                openMenu(11);
                break;
            case 34:
                showToast(getStringEntry(0, 388));
                break;
            case 35:
                resetInput2();
                activeConnection.requestList((byte) 5, 0, 5);
                showPopup(0);
                break;
            case 36:
                resetInput2();
                activeConnection.requestList((byte) 6, 0, 5);
                showPopup(0);
                break;
            case 37:
                resetInput2();
                activeConnection.requestList((byte) 7, 0, 5);
                showPopup(0);
                break;
            case 38:
                resetInput2();
                activeConnection.requestList((byte) 4, 0, 5);
                showPopup(0);
                break;
            case 39:
                pushState(49);
                MessageBoard.open();
                break;
            case 40:
                openMenu(10);
                break;
            case 41: {
                if (!HeroUnit.hasSelection()) {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                HeroUnit test;
                if ((test = Actor.findActiveHero(actionQueue, player.id)) != null)
                    test.level = player.level;
                pushState(81);
                Settings2.open((byte) 0);
                break;
            }
            case 42:
                if (!HeroUnit.hasSelection()) {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                pushState(81);
                Settings2.open((byte) 0);
                break;
            case 43:
                if (isSoundEnabled) {
                    pushMessage(getStringEntry(1, 522), true);
                    processPendingScreen();
                    return;
                }
                if (HeroUnit.hasSelection() || HeroUnit.hasSelection()) {
                } else {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                break;
            case 44:
                resetInput2();
                activeConnection.requestList((byte) 2, 0, Settings2.listSizes[1]);
                showPopup(0);
                break;
            case 45:
                openMenu(9);
                break;
            case 46:
                switch (player.clanRole) {
                    case 0:
                        showToast(getStringEntry(1, 668));
                        break;
                    case 1:
                    case 2:
                        Settings2.target = player;
                        activeConnection.sendAction(410);
                        Buttons.reset();
                        processPendingScreen();
                        pushState(83);
                        eventStep = 0;
                        break;
                    default:
                        showToast(getStringEntry(1, 669));
                        break;
                }
                break;
            case 47:
                if (player.clanRole != 0) {
                    resetStrings();
                    titleText = "";
                    infoTitle = MenuScreen2.clanName;
                    infoText = getStringEntry(1, 677) + MenuScreen2.clanLeader + '\n'
                            + getStringEntry(1, 678) + effectList.size() + '/' + MenuScreen2.memberLimit + '\n'
                            + getStringEntry(1, 679) + MenuScreen2.clanLevel + '\n'
                            + Utils.fillPlaceholder(getStringEntry(1, 680), MenuScreen2.clanFunds) + '\n'
                            + getStringEntry(1, 681) + MenuScreen2.clanRank + '\n'
                            + getStringEntry(1, 682) + MenuScreen2.clanPoints + '\n'
                            + getStringEntry(1, 683) + MenuScreen2.clanHonor + '\n'
                            + getStringEntry(1, 684) + MenuScreen2.clanNotice + '\n'
                            + getStringEntry(1, 685) + '\n' + "^x" + MenuScreen2.clanDescription + "^t";
                    replaceState(1);
                } else {
                    showToast(getStringEntry(1, 675));

                }
                break;
            case 48:
                if (player.clanRole == 0) {
                    // not a clan member
                    showToast(getStringEntry(1, 675));
                    return;
                } else if (player.clanRole == 1) {
                    showToast(getStringEntry(1, 676));
                    return;
                }

                replaceState(80);
                break;
            case 49:
                MenuScreen2.listId = 1;
                activeConnection.requestGroup(MenuScreen2.listId, 0, 6);
                showPopup(0);
                MenuScreen2.pendingAction = 1;
                MenuScreen2.onSelect();
                pushState(60);
                break;
            case 50:
                MenuScreen2.listId = 0;
                activeConnection.requestGroup(MenuScreen2.listId, 0, 6);
                showPopup(0);
                MenuScreen2.pendingAction = 1;
                MenuScreen2.onSelect();
                pushState(60);
                break;
            case 51:
                pushState(81);
                break;
            case 52:
                resetInput2();
                activeConnection.requestList((byte) 3, 0, Settings2.listSizes[3]);
                showPopup(0);
                break;
            case 58:
            case 1379:
                resetInput2();
                activeConnection.requestList((byte) 0, 0, 5);
                showPopup(0);
                break;
            case 59:
            case 1382:
                pushState(63);
                break;
            case 60:
                activeConnection.requestRefresh();
                showPopup(0);
                break;
            case 61:
                showToast(getStringEntry(1, 674));
                break;
            case 62:
                openServiceScreen();
                break;
            case 63:
            case 1380:
                pushState(61);
                break;
            case 64:
                activeConnection.requestService(10005);
                break;
            case 65:
                activeConnection.requestService(10090);
                break;
            case 66:
                pushState(43);
                OptionsMenu.setPage(0);
                break;
            case 67:
                activeConnection.requestService(10005);
                break;
            case 68:
                InputForm.show((byte) 0x1c);
                break;
            case 69:
                pushState(44);
                OptionsMenu.selection2 = 0;
                startTextInput(getStringEntry(0, OptionsMenu.lSubRows2[OptionsMenu.selection2]), 435, 9);
                break;
            case 70:
                pushState(46);
                break;
            case 71:
                pushState(25);
                break;
            case 72:
                activeConnection.requestPage(3500);
                break;
            case 73:
                pushState(26);
                cursorIndex = 1;
                break;
            case 75:
                openMenu(13);
                break;
            case 76:
                openScreen(9, true);
                break;
            case 77:
                activeConnection.sendFirstChoice(0, (byte) 5);
                break;
            case 78:
                activeConnection.sendSecondChoice(0, (byte) 5);
                break;
            case 79:
                GroupData.groupType = 0;
                InputForm.show((byte) 0x34);
                break;
            case 80:
                GroupData.groupType = 1;
                InputForm.show((byte) 0x34);
                break;
            case 81:
                GroupData.groupType = 2;
                InputForm.show((byte) 0x34);
                break;
            case 82:
                GroupData.groupType = 3;
                InputForm.show((byte) 0x34);
                break;
            case 83:
                activeConnection.requestPage(1);
                break;
            case 84:
                activeConnection.requestPage(2);
                break;
            case 85:
                activeConnection.requestPage(3);
                break;
            case 86:
                activeConnection.requestPage(4);
                break;
            case 1340:
                activeConnection.requestPage(3700);
                break;
            default:

        }

    }

    private static void handleKey(int key) {
        if (key != 12 && key != 13) {
            advanceTutorial(animationCol);
        } else {
            rewindTutorial();
        }
        if (animationRow == 17) {
            int value = key;
            if (key == 0x100000C) {
                goBack();

                return;
            } else if (value == 0x100000E) {
                // close entry of the rank menu
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                return;
            } else {
                activeConnection.sendRankAction(value);

                showPopup(0);
                return;
            }
        }

        handleCommand(key);
    }

    public static void sendCommand(int command) {
        if (player.clanRole == 1
                || player.clanRole == 2
                || player.clanRole == 3) {
            activeConnection.postCommand(command);
            pushMessage(getStringEntry(0, 284), true);
            clearState();

        } else {
            pushMessage(getStringEntry(1, 686), false);
        }
    }

    // index of the single bit set in activeFlags, or -1
    public static int getBitIndex() {
        if (activeFlags == 1) {
            return 0;
        }
        if (activeFlags == 2) {
            return 1;
        } else if (activeFlags == 4) {
            return 2;
        } else if (activeFlags == 8) {
            return 3;
        }
        if (activeFlags == 16) {
            return 4;
        } else if (activeFlags == 32) {
            return 5;
        }
        if (activeFlags == 64) {
            return 6;
        } else if (activeFlags == 128) {
            return 7;
        }
        if (activeFlags == 256) {
            return 8;
        } else if (activeFlags == 512) {
            return 9;
        } else {
            return -1;
        }
    }

    private static void drawHintPanel(Graphics g) {
        int cardCount = QuestEntry.all.size();
        if (cardCount > 0) {
            QuestEntry item;
            if ((item = (QuestEntry) QuestEntry.all.elementAt(cardCount - 1)) != null) {
                lineCount = item.rewards.size() + 1;
                if (item.rewards.size() > 1) {
                    lineCount--;
                }
                String[] contents = new String[lineCount];
                if (!hasHint) {
                    contents[lineCount - 1] = getStringEntry(0, 39);
                } else {
                    contents[lineCount - 1] = getStringEntry(1, 688);
                }

                if (item.rewards.size() == 1) {
                    contents[0] = ((MenuItem) item.rewards.elementAt(0)).name;
                } else {
                    // the first reward is skipped when there are several
                    for (int i = 1; i < item.rewards.size(); i++) {
                        contents[i - 1] = ((MenuItem) item.rewards.elementAt(i)).name;
                    }
                }

                MenuRenderer.drawMenu(g, dialogText, contents,
                        cursorIndex, 300, true,
                        getStringEntry(1, 689), true);
            } else {
                lineCount = 1;
                String contents[] = new String[lineCount];
                contents[0] = getStringEntry(0, 2);

                MenuRenderer.drawMenu(g, dialogText, contents,
                        cursorIndex, 300, true,
                        getStringEntry(1, 689), true);
            }
            MenuRenderer.drawSoftKeys(g, 2, 38);
        }

    }

    private static void drawQuickGuide(Graphics g) {

        if (QuestEntry.visibleMenu != null && QuestEntry.visibleMenu.size() > 0) {
            int cardCount = QuestEntry.visibleMenu.size();
            String contents[] = new String[(lineCount = cardCount + 1)];

            contents[lineCount - 1] = getStringEntry(0, 39);
            MenuItem item;
            for (int i = 0; i < cardCount; i++) {
                item = (MenuItem) QuestEntry.visibleMenu.elementAt(i);
                if (item == null) {
                    continue;
                }
                contents[i] = item.name;
            }
            MenuRenderer.drawMenu(g, " ", contents, cursorIndex, 300, true,
                    "\u5feb\u901f\u5f15\u5bfc", true);
        }
    }

    public static void enterScene(String desc, int r, int focus, short paddingLeft,
            short paddingTop, int k) {
        if (hasDialog) {
            hidePopup();
        }
        dialogText = desc;
        dialogKind = r;
        sceneA = focus;
        GameScreen2.paddingLeft = paddingLeft;
        GameScreen2.paddingTop = paddingTop;
        cursorIndex = 0;
        paddingRight = k;
        flagU = false;
        processPendingScreen();
        pushState(69);
    }

    static void quitToTitle() { releaseResources(); }

    public static void releaseResources() {
        resetTileMap();
        destroyAll();
        resetState();
        startScreen();
        enterScreen(4);
        GameScreen2.flagAa = false;
        if (activeConnection != null) {
            activeConnection.shutdown();
            activeConnection = null;
        }
    }

    public static boolean hasFeature() {
        return isState(23);
    }

    public static void openUrl(String url) {
        try {
            if (url != null && url.length() > 1) {
                ((MIDlet) CMidlet.s_midlet).platformRequest(url);
            }
            GameCanvas.runState = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void initPaging() {
        hidePopup();
        replaceState(66);
        frameCount2 = dataLength / 6 + (dataLength % 6 == 0 ? 0 : 1);
        frameIndex = 0;
        MenuRenderer.marqueeOffset = 19;
    }

    private static void drawRanking(Graphics g) {
        MenuRenderer.drawTitle(g, -1, 3, dataPath);
        MenuRenderer.drawBackdrop(g);
        Graphics tempG = g;
        currentFrame.drawFrame(screenGraphics, 6,
                (640 - currentFrame.frameWidth(6)) >> 1, 53, 0);

        for (int i = 0; i < dataLabels.length; i++) {
            if (!dataLabels[i].equals(getStringEntry(1, 299))) {
                tempG.setColor(0xF6E1A9);
                if (dataCount == 255) {
                    TextRenderer.drawAligned(tempG, dataLabels[i],
                            LayoutConstants.vipColumns[i], 59, 0);
                } else {
                    TextRenderer.drawAligned(tempG, dataLabels[i],
                            LayoutConstants.columns[i], 59, 0);
                }
            }
        }

        MenuRenderer.drawBarSegments(g, 180, 90, 280, 198, 6);
        currentFrame.drawFrame(g, 90, 0, 0, 0);

        int offsetIdx = 0;
        int i = frameIndex * 6;
        for (int i2 = 0; i2 < 6; i2++) {
            if (i + i2 >= dataLength) {
                continue;
            }

            TextRenderer.setGlyphColor(g, 0xffffff, 0, -1);
            if (dataCount == 255) {
                TextRenderer.drawAligned(g, Utils.formatDateTime(dataStamps[i + i2] * 1000L, true),
                        LayoutConstants.vipColumns[0], 90 + i2 * 33, 0);
                TextRenderer.drawAligned(g, dataShorts[i + i2] + "",
                        LayoutConstants.vipColumns[1], 90 + i2 * 33, 0);
                TextRenderer.drawAligned(g, dataIndexes[i + i2] + "",
                        LayoutConstants.vipColumns[2], 90 + i2 * 33, 0);
                continue;
            }

            g.setClip(0, 0, 640, 360);

            TextRenderer.drawAligned(g, (i + i2 + 1) + ".", LayoutConstants.columns[0], 90 + i2
                    * 33, 0);

            if (dataCount != 1) {

                TextRenderer.drawAligned(g, dataSizes[i + i2] + "",
                        LayoutConstants.columns[2] + 7, 90 + i2 * 33, 0);
            }

            int leftBound = LayoutConstants.columns[1] - 16;
            int topBound = 90 + i2 * 33;
            int rightBound = LayoutConstants.columns[2] + 7 - leftBound;
            if (dataCount == 1) {
                rightBound = LayoutConstants.columns[3] - leftBound;
            }

            if (g.getFont().stringWidth(dataKeys[i + i2]) > rightBound) {
                offsetIdx += 2;
            }
            int currentOffset = 0;
            if (offsetIdx == 2) {
                currentOffset = offsetIdx;
            }

            TextRenderer.setMode((byte) 0);
            MenuRenderer.drawWrappedText(g, dataKeys[i + i2],
                    TextRenderer.measure(dataKeys[i + i2]), leftBound,
                    topBound, rightBound, 33,
                    currentOffset);
        }

        if (frameCount2 > 1) {

            String pageText = getStringEntry(1, 230);
            MenuRenderer.drawMessageFull(g, pageText + "(" + (frameIndex + 1)
                    + "/" + frameCount2 + ")", 100, 330, 440,
                    22, 333);
        }
    }

    // the list paging starts again before a list is requested (ItemGrid actions 18/19)
    static void applySettings() { resetInput2(); }

    public static void resetInput2() {
        entryText = "";
        entryCount = 0;
        entryIndex = 0;
        currentPage = 0;
        entryHeight = 0;
    }

    public static int getInputValue() {
        return currentPage * entryHeight + entryCount;
    }

    public static void startTextInput(String text, int ifState, int height) {
        resetInput2();
        entryGap = 0;
        entryText = text;
        GameScreen2.ifState = ifState;
        entryHeight = height;
        int[] a = TextLayout.computeLines(entryText, GameScreen2.ifState);
        entryIndex = a[0] / height + (a[0] % height == 0 ? 0 : 1);
        currentPage = 0;
        entryCount = 0;
        redrawState = 3;
    }

    public static void skipBytes(int length, int height) { startListInput(length, height); }

    public static void startListInput(int length, int height) {
        resetInput2();
        entryHeight = height;
        entryIndex = length / height + (length % height == 0 ? 0 : 1);
        currentPage = 0;
        entryCount = 0;
        redrawState = 3;
    }

    public static void setFlag(boolean flag) {
        boolean flag_a = false;
        handleInput(flag_a);
    }

    public static void setFlagAndApply(boolean flag, boolean flag_a) {
        handleInput(flag_a);
    }

    public static String entryPrefix;
    public static int maxEntries;
    public static int minEntries;
    public static boolean altModeEnabled;
    private static String itemLabel;

    public static void setSound(boolean j) { handleInput(j); }

    public static void handleInput(boolean j) {
        boolean flag = hitTestCursorRect(340, 325, 150, 32);
        boolean flag1 = hitTestCursorRect(150, 325, 150, 32);
        if (entryIndex > 1) {
            if (flag1) {
                if (--currentPage < 0) {
                    currentPage = entryIndex - 1;
                }
                entryCount = 0;
                if (j) {
                    MenuRenderer.resetScroll();
                }
                redrawState = 3;
                return;
            }
            if (flag) {
                if (++currentPage >= entryIndex) {
                    currentPage = 0;
                }
                entryCount = 0;
                if (j) {
                    MenuRenderer.resetScroll();
                }
                redrawState = 3;
                return;
            }
        }
        if (!j) {
            return;
        }
        if (canAct(16388)) {
            if (--entryCount < 0) {
                if (currentPage > 0) {
                    currentPage--;
                }
                entryCount = entryHeight > 0 ? entryHeight - 1 : 0;
            }
            if (j) {
                MenuRenderer.resetScroll();
            }
            redrawState = 3;
            return;
        }
        if (canAct(33024)) {
            if (++entryCount >= entryHeight) {
                if (currentPage < entryIndex - 1) {
                    currentPage++;
                }
                entryCount = 0;
            }
            if (j) {
                MenuRenderer.resetScroll();
            }
            redrawState = 3;
        }
    }
    public static void drawLayoutText(Graphics g, int i, int j, boolean flag) { drawPage(g, i, j, flag); }

    public static void drawPageWithOffset(Graphics g, int i, int j, boolean flag, int k) { drawPage(g, i, j, flag, k); }

    public static void drawPanelContent(Graphics g, int i, int j, boolean flag) { drawPage(g, i, j, flag); }

    public static void drawPage(Graphics g, int i, int j, boolean flag) {
        drawPage(g, i, j, flag, 16);
    }
    public static void drawPage(Graphics g, int i, int j, boolean flag, int k) {
        drawPageContent(g, i, j, k, false, -1, -1, -1);
    }
    public static void drawPageContent(Graphics g, int i, int j, int k, boolean flag, int l, int i1, int j1) {
        if (!flag) {
            TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
            int ai[] = TextLayout.computeLines(entryText, ifState);
            TextLayout.drawLines(g, entryText, ai, i, j, currentPage * entryHeight, entryHeight, k, false);
        }
        if (entryIndex > 1) {
            MenuRenderer.drawMessageFull(
                g,
                Utils.fillTwoInts(getStringEntry(1, 296), currentPage + 1, entryIndex),
                100,
                330,
                440,
                22,
                333
            );
            currentFrame.queueFrame(2, 230, 330, 1);
            currentFrame.queueFrame(2, 410, 330, 0);
        }
        if (l != -1) {
            cancelButton.advance();
            cancelButton.drawWithFlags(g, l, i1, 2);
            cancelButton.drawWithFlags(g, l, j1, 0);
        }
    }
    public static void paintSprite(Sprite sprite, Graphics g, int i, int j, int k, int l) {
        if (sprite != null) {
            try {
                sprite.drawFrame(g, i, j, k, 0);
                return;
            } catch (Exception exception) {
                if (sprite == ImageCache.getSprite(25)) {
                    drawSelectionMarker(g, j, k);
                }
            }
        }
    }
    public static void drawGridCell(Graphics g, int i, int j) { drawSelectionMarker(g, i, j); }

    public static void drawSelectionMarker(Graphics g, int i, int j) {
        g.setColor(65280);
        g.fillRect(i, j, 27, 27);
    }

    private static void closeEntryDialog() {
        entryColor = 0;
        entryStyle = 0;
        entryAlign = 0;
        entryPrefix = null;
        entrySuffix = null;
        centerLabel = null;
        entryMax = 0;
        entryMin = 0;
        entryValues = null;
        choiceLabels = null;
        changed = false;
    }
    /**
     * 初始化选项菜单
     */
    public static void initOptions(int b4) {
        actionIndex = 0;
        itemLabel = getStringEntry(1, 289);
        itemArray = new Choice[7];
        itemArray[0] = new Choice(getStringEntry(1, 290), (byte)0, 0);
        String[] levelLabels = new String[maxEntries - minEntries + 1];
        for (int i = 0; i < levelLabels.length; i++) {
            levelLabels[i] = "+" + (minEntries + i);
        }
        itemArray[1] = new Choice(getStringEntry(1, 291), levelLabels, 1, 0);
        itemArray[2] = new Choice(getStringEntry(1, 292), (byte)0, 2);
        itemArray[3] = new Choice(getStringEntry(1, 293), Labels.modeChoices, 3, 0);
        itemArray[4] = new Choice(getStringEntry(1, 294), Labels.switchChoices, 4, altModeEnabled ? 2 : 1);
        itemArray[5] = new Choice(getStringEntry(1, 295), (byte)2, 5);
        itemArray[6] = new Choice(getStringEntry(1, 262), (byte)3, 6);
        focusedRow = 1;
        itemData = new byte[3];
        initialized = true;
    }
    private static void drawOptionList(Graphics g) {
        if (!initialized) return;

        int len = itemArray.length;
        int h = len * 28 + 32;
        // 起始绘制位置
        int startY = (360 - h >> 1) + 9 + 32;
        MenuRenderer.drawTitledPanel(g, "", 180, h, true, itemLabel, false);
        // 光标
        MenuRenderer.drawButtonFrame(g, 230, startY + focusedRow * 28- 9, 180, 28, -1);
        for (int i = 0; i < len; i++) {
            Choice item = itemArray[i];
            int y = startY + i * 28;
            int x = 239;
            item.extra = y;
            switch (item.kind) {
                case 0:
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x, y);
                    break;
                case 1:
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x, y);
                    x += TextRenderer.measure(item.label) + 9;
                    buttonSprite.drawWithFlags(g, x, y, 0);
                    x += 22;
                    int w = TextRenderer.measure(item.options[item.weight]) + 19;
                    g.setColor(14595437);
                    g.fillRect(x, y, w, 19);
                    g.setColor(5385734);
                    TextRenderer.draw(g, item.options[item.weight], x + 9, y);
                    x += 19 + w;
                    buttonSprite.drawWithFlags(g, x, y, 1);
                    break;
                case 2:
                case 3:
                    int hx = TextRenderer.measure(item.label);
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x + (180 - hx >> 1), y);
                    break;
            }
        }
        buttonSprite.advance();
    }
    private static void loadTabs() {
        ImageCache.getSprite(8);
        itemWidgets = new AnimationPlayer[2];
        for (int i = 0; i < itemWidgets.length; i++) {
            itemWidgets[i] = new AnimationPlayer(ImageCache.getSprite(8), i);
            itemWidgets[i].loop = true;
        }
    }
    public static void startScreen() {
        createScreenBuffer();
        GameCanvas.loadResource("/5");
        loadTabs();
        GameCanvas.closeStream();
    }
    private static void drawMapLayer(Graphics g, int left, int top, int width, int height)
    {
        int offsetX = left % 19 * 36;
        int offsetY = top % 11 * 36;
        int[] clip = new int[4];
        clip[0] = left * 36;
        clip[1] = top * 36;
        clip[2] = (width + 1) * 36;
        clip[3] = (height + 1) * 36;
        g.setClip(offsetX, offsetY, (width - left + 1) * 36, (height - top + 1) * 36);
        for (int i = 0; i < commandList.size(); i++) {
            Base sprite = (Base)commandList.elementAt(i);
            if (sprite == null) continue;

            try {
                if (sprite.intersects(clip)) {
                    int x = offsetX + (sprite.x * 3 >> 1) - clip[0];
                    int y = offsetY + (sprite.y * 3 >> 1) - clip[1];
                    sprite.draw(g, x, y);
                }
            } catch (Exception exception) {}
        }
    }
    private static void updateSprites(Vector sprites)
    {
        Vector activeSprites = new Vector();
        // 重置标记并收集可被遮挡的对象
        for (int i = 0; i < commandList.size(); i++) {
            Base sprite = (Base)commandList.elementAt(i);
            if (sprite == null) continue;

            sprite.covered = false;
            if (sprite.canBeCovered()) {
                activeSprites.addElement(sprite);
            }
        }

        for (int i = 0; i < sprites.size(); i++) {
            Base sprite = (Base)sprites.elementAt(i);
            if (sprite == null || (sprite.kind != 0 && sprite.kind != 1 && sprite.kind != 2)) {
                continue;
            }

            if (sprite.kind == 0) {
                ((HeroUnit)sprite).takeHighlights();
            } else {
                sprite.updateBounds();
            }
            for (int j = 0; j < activeSprites.size(); j++) {
                Base activeSprite = (Base)activeSprites.elementAt(j);
                if (activeSprite == null || activeSprite.y < sprite.y) {
                    continue;
                }

                Object collisionReport = null;
                if (sprite.kind == 0) {
                    ((HeroUnit)sprite).takeHighlights();
                }
                if (activeSprite.intersects(sprite.bounds)) {
                    activeSprite.markCovered(sprite.bounds);
                }
            }
        }

        int loopCount = 1;
        while (loopCount > 0) {
            loopCount--;
            for (int i = 0; i < activeSprites.size(); i++) {
                Base sprite1 = (Base)activeSprites.elementAt(i);
                if (sprite1 == null || !sprite1.covered) {
                    continue;
                }

                for (int j = 0; j < activeSprites.size(); j++) {
                    Base sprite2 = (Base)activeSprites.elementAt(j);
                    if (sprite2 != null && Base.overlaps(sprite2.bounds, sprite1.outerBounds)) {
                        sprite2.markCovered(sprite1.outerBounds);
                    }
                }
            }
        }
    }
    private static void drawSprites(Vector commandList)
    {
        for (int i = 0; i < commandList.size(); i++) {
            Base sprite;
            int x;
            int y;

            if ((sprite = (Base)commandList.elementAt(i)) == null) {
                continue;
            }
            x = (sprite.x - cameraX) * 3 >> 1;
            y = (sprite.y - cameraY) * 3 >> 1;
            if (sprite.kind == 0) {
                ((HeroUnit)sprite).drawPlayer(canvasGraphics, x, y);
            } else if (sprite.kind == 1) {
                Actor actor = (Actor)sprite;
                if (HeroUnit.chosenTarget == actor) {
                    TextRenderer.setGlyphColor(canvasGraphics, 16777215, -583913, 4);
                    TextRenderer.drawAligned(canvasGraphics, actor.name, x, y - actor.sprite.getFrameHeight(0) - 10, 33);
                }
            } else if (sprite.kind == 2) {
                BattleCanvas battle = (BattleCanvas)sprite;
                if (!battle.isFinished() || battle.isShowing()) {
                    battle.drawObject(canvasGraphics, x, y);
                }
            }
        }
    }

    // ── Members other classes reach under names no piece of this class declared ──

    // the local player's hero; assigned together with player
    public static HeroUnit hero;
    // the live connection as HeroUnit names it; runPhase keeps it equal to activeConnection
    public static PacketDecoder client;
    // redraw requests ItemGrid and PacketDecoder post; runPhase hands them on to redrawState
    public static int repaintCount;
    public static int refreshFlag;
    // path finder of the current map; set with gameForm
    public static PathFinder pathFinder;
    // map objects (npcs, pickups): the same list as lineList
    public static Vector mapObjects;
    public static Vector sceneObjects;
    // the team: the same list as actionQueue
    public static Vector teamMembers;
    // the actors on screen: the list renderScene builds
    public static Vector actorList;
    public static Vector hiddenList = new Vector();
    public static Vector lockedList; // the static block above makes it the team (actionQueue)
    // server lists
    public static Vector observers = new Vector();
    public static Vector secondaryListeners = observers;
    public static Vector receivedNotices = new Vector();
    // the confirm choices: the same ids as buttonCounts
    // ui animations of the sprite sheet, shared with the ones refresh() creates
    public static AnimationPlayer valueArrowAnim;
    public static AnimationPlayer leftArrowAnim;
    public static AnimationPlayer rightArrowAnim;
    public static AnimationPlayer tutorialArrow;
    public static AnimationPlayer selectionCursor;
    public static Sprite uiImages;
    public static boolean walkToTarget;
    public static boolean autoAttack;
    public static boolean autoFallback;
    public static boolean lockTarget;
    public static boolean cancelRequested;
    public static boolean tutorialActive;
    public static boolean tutorialDone;
    public static boolean showFriendNotice;
    public static boolean selectConfirmed;
    public static boolean detailShown;
    public static boolean guideDone;
    public static boolean hitConfirmed;
    public static boolean isSwimming;
    public static boolean isSearching;
    public static boolean dataChanged;
    public static boolean questsDirty;
    public static boolean statsDirty;
    public static boolean inputReset;
    public static boolean keyHeld;
    public static boolean serverSelected;
    public static boolean loginShown;
    public static boolean verboseNotices;
    public static boolean eventReady;
    public static boolean eventFinished;
    public static boolean eventFailed;
    public static boolean eventRewardShown;
    public static boolean eventExited;
    public static boolean eventTimerOn;
    public static boolean serverOption;
    public static boolean pendingReady;
    public static boolean configLoaded;
    public static boolean refreshNpcs;
    public static boolean refreshQuests;
    public static boolean refreshMarkers;
    public static boolean rewardSelectable;
    public static boolean extendedMode;
    public static boolean tradeFlagSet;
    public static boolean toggleEnabled;
    public static int currentGroup;
    public static int targetMap = -1;
    public static int skillRefresh;
    public static int teamRefresh;
    public static int cooldownRefresh;
    public static int sendCounter;
    public static int frameCounter3;
    public static int guideStep;
    public static int useTarget;
    public static int pointerX2 = -1;
    public static int pointerY2 = -1;
    public static int entriesPerPage;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int mode;
    public static int eventStage;
    public static int rewardChoice;
    public static int currentQuestId;
    public static int enabledCount;
    public static int panelMode;
    public static int listCursor;
    public static int loadState;
    public static int maxPages;
    public static int selectedRole;
    public static int dataVersion;
    public static int dataOffset;
    public static int rowInPage;
    public static int pageIndex;
    public static int pendingIndex;
    public static int screenParam;
    public static int configId;
    public static int configVersion;
    public static int configStep;
    public static int configLimit;
    public static int configType;
    public static int configMin;
    public static int configMax;
    public static int inputLimit;
    public static int modeIndex;
    public static int queryTargetId;
    public static int queryKey;
    public static int serverVersion;
    public static byte accessFlag;
    public static long lastSentTime;
    public static long deathTime;
    public static long eventTime;
    public static long timeMillis;
    public static int[] lastSentPos = new int[2];
    public static int[] slotIcons;
    public static int[] dataStarts;
    public static int[] dataFlags;
    public static int[] pendingIds;
    public static int[] configItemIds;
    public static int[] iconIdsA = new int[2];
    public static int[] iconIdsB = new int[2];
    public static int[] iconIdsC;
    public static short[] spriteIds;
    public static boolean[] keyStates;
    public static byte[] loginData;
    public static String windowTitle;
    public static String iconLabel;
    public static String serverPort;
    public static String pendingRequestName;
    public static String screenButtonText;
    public static String screenTitle;
    public static String configName;
    public static String configDesc;
    public static String configNote;
    public static String questText;
    public static String[] configItemLabels;
    public static String[] hostNames;
    public static String[] inputLabels;
    public static ItemGrid needGrid;
    public static ItemGrid itemGrid;
    public static ItemGrid shownPanel;
    public static NameTable activeMenu;

    static byte[] readValue(byte[] source, int length, int offset) { return copyBytes(source, length, offset); }

    /** property 18 of message 622 */
    static Index statusBar = new Index(0);
    /** the four values of message 2711 */
    static int[] serverCounters = new int[4];

    /** a marker on the map's minimap (message 1293): x, y in map pixels */
    static void addMarker(String label, String map, int sceneId, short x, short y, int value) {
        NameTable.coords.put(Coord.toKey(x / 24, y / 24), new Coord(x / 24, y / 24, (byte) 0, value));
    }

    static void refreshObject(ActorDef object) {
        object.computeBounds();
        refreshUi();
    }

    /** before the hero walks to a reward's cell: the old path is dropped */
    static void initArrays2() {
        player.clearPath();
    }

    /** entering the server list: input held from the screen before is dropped */
    static void prepareMenu() {
        clearState();
    }
}
