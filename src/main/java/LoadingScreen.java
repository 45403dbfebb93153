/*
 * Drives the loading screen as a step machine. start resets shared state and picks a random tip,
 * each tick performs one step, and render draws the background, the tip and a progress bar keyed
 * to the step. The steps load map data, sync a saved record, build the path finder, run queued
 * image commands over three ticks, then send a leave message and wait for ready before entering
 * screen 22.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
  public static boolean skipIntro = false;

  public int step = 0;

  public static boolean ready;

  private static int tipIndex;

  /**
   * Makes sure a connection exists before loading starts, then requests garbage collection and
   * pauses briefly.
   */
  public LoadingScreen() {
    if (GameScreen2.activeConnection == null)
      GameScreen2.activeConnection = new PacketDecoder();
    System.gc();
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public final void start() {
    SoundManager.stopAll();
    ImageCache.reset();
    ImageCache.releaseSprite(8);
    // skipIntro jumps straight to step 5, skipping map loading and the record sync.
    step = skipIntro ? 5 : 0;
    HeroUnit.inCommand = false;
    GameScreen2.clearState();
    GameScreen2.redrawState = 3;
    tipIndex = GameScreen2.randomRange(1, 73);
  }

  public final void tick() {
    try {
      // Each call runs one step; step 3 has no case, so tick leaves it unchanged.
      switch (step) {
        case 0:
          // Map loading returns the next step itself.
          step = GameScreen2.loadMapData();
          break;
        case 1:
          // When the stored record syncs, the channel request is skipped.
          if (SaveStore.syncRecord(false, 7)) {
            step = 5;
          } else {
            step = 2;
          }
          break;
        case 2:
          GameScreen2.activeConnection.sendChannel();
          step = 3;
          break;
        case 4:
          SaveStore.syncRecord(true, 7);
          step = 5;
          break;
        case 5: {
          GameScreen2.gameForm = new PathFinder();
          GameScreen2.pathFinder = GameScreen2.gameForm;
          GameScreen2.gameForm.setup(GameScreen2.bufferPos, GameScreen2.bufferLength,
                                        GameScreen2.bufferC, 1, 1,
                                        0, 8, 106);
          ImageCache.clearCommands();
          GameScreen2.readUnsignedByte();
          ImageCache.addCommands(GameScreen2.flagSet);
          GameScreen2.extraCount = 0;
          ImageCache.addMissingCommands(85, 275);
          step = 6;
          break;
        }
        case 6: {
          // Commands run over three ticks (half, half, then the rest), with extraCount as the
          // shared cursor; 7 commands run as 3, 3 and 1.
          for (int i = 0; i < ImageCache.getCommandCount() / 2; i++) {
            ImageCache.executeCommand(false, GameScreen2.extraCount++);
          }
          step = 7;
          break;
        }
        case 7: {
          for (int i1 = 0; i1 < ImageCache.getCommandCount() / 2; i1++) {
            ImageCache.executeCommand(false, GameScreen2.extraCount++);
          }
          step = 8;
          break;
        }
        case 8: {
          while (GameScreen2.extraCount < ImageCache.getCommandCount()) {
            ImageCache.executeCommand(false, GameScreen2.extraCount++);
          }
          GameScreen2.readUnsignedShort();
          step = 9;
          break;
        }
        case 9:
          ready = false;
          if (GameScreen2.activeConnection != null) {
            GameScreen2.activeConnection.sendLeave();
          }
          step = 10;
          break;
        case 10:
          // Waits here on every tick until ready becomes true; step 9 cleared it before sending
          // leave.
          if (ready) {
            step = 11;
          }
          return;
        case 11:
          GameScreen2.resetHintState();
          GameScreen2.redrawState = 3;
          GameScreen2.enterScreen(22);
          GameScreen2.processSelection();
          return;
      }
    } catch (Exception e) {
      // On an error the step is not advanced, so the same step runs again on the next tick.
      Utils.print("loadErr at" + step + " " + e.toString());
    }
  }

  public final void render(Graphics g) {
    g.setClip(0, 0, 640, 360);
    if (ImageCache.getSprite(13) != null) {
      ImageCache.getSprite(13).drawFrame(g, 0, 0, 0, 0);
    }
    GameCanvas.fillPattern(-939524096);
    GameCanvas.fillTiled(g, 0, 0, 640, 360);
    GameScreen2.currentFrame.drawFrame(g, 0, 0, 0, 0);
    GameScreen2.currentFrame.drawFrame(g, 4, 0, 0, 0);
    TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
    String str = GameScreen2.getSecondaryString(666) + GameScreen2.getStringEntry(2, tipIndex);
    TextLayout.drawLines(g, str, TextLayout.computeLines(str, 260), 190, 70, 0, -1, 0, false);
    // Tips 45 to 47 also show an icon.
    if (tipIndex >= 45) {
      int i1 = -1;
      switch (tipIndex) {
        case 45:
          i1 = 296;
          break;
        case 46:
          i1 = 298;
          break;
        case 47:
          i1 = 284;
          break;
      }
      if (i1 > 0) {
        Unit.drawIcon(g, 305, 180, i1, 0, 1, false, false, 0);
      }
    }
    TextRenderer.setGlyphColor(g, 16179625, -5868702, -1);
    TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(667), 320, 233, 1);
    // Scales steps 0 to 11 onto the sequence: with 12 frames, step 5 gives 5*11/11 = 5 and step 11
    // gives the last frame.
    GameScreen2.currentFrame.drawSequenceFrame(0, this.step * (GameScreen2.currentFrame.getSequenceLength(0) - 1) / 11, 320, 253);
  }
}
