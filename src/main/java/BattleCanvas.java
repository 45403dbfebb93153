/*
 * Draws and updates a map object that can be tied to quest tasks. draw paints it at 1.5× scale
 * with an optional overlay, a selection mark, a leader unit or its own sprite, an action icon or
 * button above it, and skill icons; tick advances its animation and slots. hasPendingTask decides
 * whether the object counts as relevant by searching every loaded quest in QuestEntry.all for a
 * kind-1 task whose width equals pendingTaskId. In modes 11 and 12 the action icon appears only
 * when HeroUnit.chosenTarget is this object, and mode 12 also makes skill icons and slot updates
 * depend on a matching task. The short methods near the end forward to these checks under other
 * names.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends Actor
  implements Constants
{
  /**
   * Values 11 and 12 select the special behaviour tested by isSpecialMode; 12 also requires a
   * matching quest task in hasPendingTask.
   */
  public int mode;
  public int lastState;
  /**
   * Compared with the width of kind-1 quest tasks; it stays 0 until set.
   */
  public int pendingTaskId;
  /**
   * Chooses what is drawn above the object: 0, 1, 2 and 4 draw something, and any other value,
   * including the default -1, draws nothing.
   */
  public int menuAction;
  public int cursor;
  /**
   * When non-null, draw paints this unit and its badge instead of the object's own sprite, and
   * drawObject shows the name with a shadow.
   */
  public HeroUnit leader;
  /** flag sent with the special (mode 11/12) objects */
  public boolean enabled;

  public BattleCanvas()
  {
    this.pendingTaskId = 0;
    this.menuAction = -1;    this.cursor = 0;   this.kind = 2;
  }

  final boolean isSpecialMode()
  {
    if (this.mode == 11 || this.mode == 12)
      return true;
    return false;
  }

  final boolean isSameFocus()
  {
    boolean same = false;
    // A hidden chosen target never counts as a match, even when its id equals this one.
    if ((HeroUnit.chosenTarget != null) && (HeroUnit.chosenTarget.isVisible()))
    {
      same = this.id == HeroUnit.chosenTarget.id;
    }
    return same;
  }

  final boolean hasPendingTask()
  {
    // An active object never has a pending task, and draw and drawObject skip it entirely.
    if (this.active)
      return false;
    boolean found = false;
    int questCount = QuestEntry.all.size();
    for (int i = 0; i < questCount; i++)
    {
      QuestEntry quest;
      if ((quest = (QuestEntry)QuestEntry.all.elementAt(i)) != null)
      {
        int taskCount = quest.tasks.size();
        for (int m = 0; m < taskCount; m++)
        {
          ItemData task;
          if (((task = (ItemData)quest.tasks.elementAt(m)).kind == 1) && (task.width == this.pendingTaskId))
          {
            found = true;
            // Leaves only the task loop; the quest loop keeps running, but found stays true.
            break;
          }
        }
      }
    }

    // Net effect: false only when mode is 12 and no matching task was found; every other mode
    // returns true whatever the search found.
    if (((this.mode != 12) || (!found)) && (this.mode == 12))
      return false;
    return true;
  }

  final void draw(Graphics graphics, int x, int y)
  {
    if (this.active)
      return;
    // positions are scaled by 1.5
    int drawX = x * 3 >> 1;
    // For example, x = 101 gives 303 >> 1 = 151, so odd products round down.
    int drawY = y * 3 >> 1;
    if ((hasPendingTask()) && (!isSpecialMode()))
      GameScreen2.drawOverlayImage(graphics, 50, drawX, drawY);
    drawSelection(graphics, drawX, drawY);
    if (this.leader != null)
    {
      this.leader.paintWithEffects(graphics, drawX, drawY, true, false);
      if (this.leader.badge != null)
      {
        MenuRenderer.drawTextShadowed(graphics, this.leader.badge, drawX, drawY - 94 - GameScreen2.fontHeight, this.leader.badgeX, this.leader.badgeY);
      }
    }
    else
    {
      drawSprite(graphics, drawX, drawY);
    }

    if ((!isSpecialMode()) || (isSameFocus()))
    {
      int iconFrame = -1;
      int buttonIndex = -1;
      int iconX = drawX;
      // Places the icon above the current sprite frame and the height of frame 36; the -40 + 45
      // adds a net 5 pixels.
      int iconY = drawY - this.sprite.getHeight(this.frame) - GameScreen2.currentFrame.getFrameHeight(36) - 40 + 45;
      switch (this.menuAction)
      {
      case 0:
        GameScreen2.currentFrame.setVariant(0);
        buttonIndex = 1;
        break;
      case 1:
        GameScreen2.currentFrame.setVariant(0);
        buttonIndex = 0;
        break;
      case 2:
        GameScreen2.currentFrame.setVariant(1);
        iconFrame = 37;
        // Frames 37 and 36 end at drawX because they are shifted left by their own width.
        iconX = drawX - GameScreen2.currentFrame.getFrameWidth(37);
        break;
      case 4:
        GameScreen2.currentFrame.setVariant(1);
        iconFrame = 36;
        iconX = drawX - GameScreen2.currentFrame.getFrameWidth(36);
        break;
      }

      if (iconFrame != -1)
        GameScreen2.currentFrame.drawFrame(graphics, iconFrame, iconX, iconY, 0);
      if (buttonIndex != -1)
      {
        GameScreen2.buttons[buttonIndex].draw(graphics, iconX, iconY);
        // advance runs once per draw call, so the button animates at the draw rate.
        GameScreen2.buttons[buttonIndex].advance();
      }

      // Restores variant 0 so that cases 2 and 4 do not leave currentFrame in variant 1 for later
      // draws.
      GameScreen2.currentFrame.setVariant(0);
    }

    if ((this.mode == 12) && (hasPendingTask()))
      drawSkillIcons(graphics, drawX, drawY);
  }

  final void tick()
  {
    try
    {
      // Any exception from the frame step or the slot update is caught and discarded, so tick
      // never throws to its caller.
      nextFrame();
      if ((this.mode == 12) && (hasPendingTask()))
        updateSlots();
    }
    catch (Exception e)
    {
    }
  }

  final void drawObject(Graphics graphics, int x, int y)
  {
    if (this.active)
      return;
    if (HeroUnit.chosenTarget == this)
      TextRenderer.setGlyphColor(graphics, 16777215, -1160170, 4);
    else
      TextRenderer.setGlyphColor(graphics, 16777215, -16757082, 4);
    if (this.leader != null)
    {
      // The -94 offset matches the badge offset in draw, but here x and y are used unscaled.
      MenuRenderer.drawTextShadowed(graphics, this.name, x, y - 94, -16757082, 16777215);
      return;
    }

    TextRenderer.drawAligned(graphics, this.name, x, y - this.sprite.getHeight(this.frame) - 10, 33);
  }

  // ---- the names other classes call these by

  /** a target the hero may pick (HeroUnit's target search) */
  final boolean isFocused()
  {
    return hasPendingTask();
  }

  /** selectable under the cursor (GameScreen2.updateUnits) */
  final boolean isActive()
  {
    return hasPendingTask();
  }

  final boolean isMarked()
  {
    return isSameFocus();
  }

  final boolean isShowing()
  {
    return isSameFocus();
  }

  final boolean isFinished()
  {
    return isSpecialMode();
  }

  final void reset()
  {
    initSlots();
  }

  /** the skill animation n around the object, see Actor.addSkill */
  final void setAngle(int n)
  {
    addSkill(n);
  }

  final void setIdentity(String name, int id, int side)
  {
    init(name, id, side);
  }

  /** map (group), position and facing */
  final void setOwner(int group, short x, short y, byte facing)
  {
    setState(group, x, y, facing);
  }

  static
  {
    new Vector();
  }
}
