/*
 * Holds one quest read from a binary record, with its tasks, rewards and stat requirements, plus
 * static lists shared across the game: all loaded quests, a pending list, a reward queue of
 * MenuItem places, and the menu drawn by paintPending. Each task is an ItemData whose width is the
 * target id and speed the required amount; kind 0 tasks keep their own progress in height, and
 * kind 1 tasks count items through GameScreen2.imageA. updateProgress, called from setAllProgress
 * and refreshCounters, stores new progress, registers the quest in GameScreen2.commands, and
 * announces the next task and the final reward. isComplete needs every task at its required amount
 * and difficulty 1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuestEntry
{
  /**
   * Loaded quests, searched by findById and BattleCanvas.hasPendingTask; the loops in this code
   * skip null entries.
   */
  public static Vector all = new Vector();

  public static Vector pending = new Vector();

  public static PlayerData sortHelper = new PlayerData();

  /**
   * MenuItem places deduplicated by addReward; updateProgress and announceComplete enter scenes
   * only while this list is non-empty.
   */
  public static Vector rewardQueue = new Vector();

  public int id = -1;
  public int rank;
  /**
   * Bit 0x1 marks repeatable quests and bit 0x8 hidden ones.
   */
  private byte flags;
  public byte kind;
  public byte region;
  /**
   * Recomputed by sortAll just before sorting.
   */
  public int state;
  public int rewardGold;
  public int rewardItems;
  public String title;
  public String description;
  public int minLevel = 0;
  public int  strength = 0; public int agility = 0; public int intelligence = 0;
  public int wisdom = 0; public int stamina = 0;
  public Vector  tasks = new Vector();
  public int difficulty;
  public Vector rewards = new Vector();
  public Vector summaryLines = new Vector();
  /**
   * When null or empty, paintPending draws nothing.
   */
  public static Vector visibleMenu = null;

  public static void sortPending()
  {
    // An empty list passes the range 0..-1.
    Utils.quickSort(pending, 0, pending.size() - 1, 1);
  }

  public static void sortAll()
  {
    for (int i = 0; i < all.size(); i++)
    {
      QuestEntry quest;
      if ((quest = (QuestEntry)all.elementAt(i)) != null)
      {
        // The shift applies after the +, so a complete kind-0 quest gets 1 << 7 = 128, which the
        // byte cast turns into -128; a complete kind-1 quest gets 256, which casts to 0.
        quest.state = ((quest.isComplete()) ? (byte)(1 << quest.kind + 7) : (byte)quest.kind);
      }
    }
    Utils.quickSort(all, 0, all.size() - 1, 5);
  }

  public static QuestEntry findById(int questId)
  {
    QuestEntry result = null;
    int i = all.size();
    for (int j = 0; j < i; j++)
    {
      QuestEntry quest;
      if ((quest = (QuestEntry)all.elementAt(j)) != null)
      {
        if (quest.id != questId)
          continue;
        // The first matching id wins; the result is null when none matches.
        result = quest;
        break;
      }
    }
    return result;
  }

  public static void removeById(int questId)
  {
    int i = all.size();
    for (int j = 0; j < i; j++)
    {
      QuestEntry quest;
      if ((quest = (QuestEntry)all.elementAt(j)) != null)
      {
        if (quest.id != questId)
          continue;
        // Only the first quest with that id is removed, and the immediate break keeps the loop
        // from running past the shortened list.
        all.removeElementAt(j);
        break;
      }
    }
  }

  public static void clearAll()
  {
    all.removeAllElements();
    pending.removeAllElements();
  }

  public static void addReward(int selected, String name, int firstIndex, int lastIndex)
  {
    int i = 0;
    for (int j = 0; j < rewardQueue.size(); j++)
    {
      MenuItem existing;
      if ((existing = (MenuItem)rewardQueue.elementAt(j)) != null)
      {
        // A name counts as a duplicate only when it is the same String object and firstIndex and
        // lastIndex also match.
        if ((existing.name != name) || (existing.firstIndex != firstIndex) || (existing.lastIndex != lastIndex))
          continue;
        i = 1;
        break;
      }
    }
    // selected is not part of the duplicate check, so a repeat with a different selected value is
    // dropped.
    if (i == 0)
    {
      MenuItem item;
      (item = new MenuItem()).name = name;
      item.firstIndex = firstIndex;
      item.lastIndex = lastIndex;
      item.selected = selected;
      rewardQueue.addElement(item);
    }
  }

  public final void readFrom(ByteReader2 reader)
  {
    // Fields are reset first so a reused object keeps nothing from the previous record.
    this.id = -1;
    this.flags = 0;
    this.state = 0;
    this.title = "";
    this.description = "";
    this.tasks.removeAllElements();
    this.rewards.removeAllElements();
    // Header order: id and rank as shorts, flags and kind as bytes, gold and item counts, the
    // title with a byte length, then the description with a short length, whose $ codes are
    // expanded.
    this.id = reader.readShort();
    this.rank = reader.readShort();
    this.flags = reader.readByte();
    this.kind = reader.readByte();
    this.rewardGold = reader.readCompactShort();
    this.rewardItems = reader.readCompactShort();
    this.title = reader.readString(0, reader.readByte());
    this.description = Utils.expandCodes(reader.readString(0, reader.readShort()), "$");
    // Kind 0 tasks carry their stored progress in the record; the kind 1 tasks below set height to
    // 0 and are counted from items instead.
    int k = reader.readByte();
    for (int m = 0; m < k; m++)
    {
      ItemData task = new ItemData(this, (byte)0);
      task.width = reader.readCompactShort();
      task.name = reader.readString(0, reader.readByte());
      task.height = reader.readCompactInt();
      task.speed = reader.readCompactInt();
      this.tasks.addElement(task);
    }

    int n;
    if ((n = reader.readByte()) > 0)
    {
      for (int i1 = 0; i1 < n; i1++)
      {
        ItemData task = new ItemData(this, (byte)1);
        task.width = reader.readCompactShort();
        task.name = reader.readString(0, reader.readByte());
        task.height = 0;
        task.speed = reader.readCompactInt();
        this.tasks.addElement(task);
      }

    }

    this.difficulty = reader.readByte();
    this.region = reader.readByte();
    // Only a region inside the name table replaces placeholder text 783 in the description.
    if ((this.region < Labels.regionNames.length) && (this.region >= 0))
    {
      this.description = Utils.replaceAll(this.description, GameScreen2.getSecondaryString(783), Labels.regionNames[this.region]);
    }

    // Reward records are read only for a count of 1 to 5; any other count reads none.
    if (((k = reader.readByte()) < 6) && (k > 0))
    {
      for (int j = 0; j < k; j++)
      {
        MenuItem reward = new MenuItem();
        reward.name = reader.readString(0, reader.readByte());
        reward.count = reader.readByte();
        reward.selected = reader.readShort();
        reward.firstIndex = reader.readShort();
        reward.lastIndex = reader.readShort();
        this.rewards.addElement(reward);
      }
    }
    // The stats are read as minLevel, stamina, strength, agility, intelligence, wisdom, which is
    // not the order the fields are declared in.
    this.minLevel = reader.readInt();
    this.stamina = reader.readInt();
    this.strength = reader.readInt();
    this.agility = reader.readInt();
    this.intelligence = reader.readInt();
    this.wisdom = reader.readInt();
    k = reader.readByte();
    this.summaryLines.removeAllElements();
    for (int j = 0; j < k; j++)
    {
      // The first two values of each summary entry are read and discarded, and the entry becomes
      // text of the form name x amount.
      reader.readByte();
      reader.readCompactShort();
      String itemName = reader.readString(0, reader.readByte());
      int amount = reader.readCompactShort();
      this.summaryLines.addElement(itemName + " x " + amount);
    }
  }

  public final void updateProgress(byte typeByte, int idValue, int srcIndex, boolean showPopupFlag)
  {
    int j = -1;
    for (int k = 0; k < this.tasks.size(); k++)
    {
      // Finds the first task with this kind and target id; when none matches, the call does
      // nothing.
      if ((typeByte != ((ItemData)this.tasks.elementAt(k)).kind) || (idValue != ((ItemData)this.tasks.elementAt(k)).width))
        continue;
      j = k;
      break;
    }

    if (j >= 0)
    {
      if (j >= this.tasks.size()) {
        return;
      }
      if (GameScreen2.isPopupShown())
        GameScreen2.hidePopup();
      ItemData changedTask;
      // Only a rise in progress marks the task, registers the quest and sets the grid-dirty and
      // busy flags; the new value is stored either way, so a drop also takes effect.
      if ((changedTask = (ItemData)this.tasks.elementAt(j)).height < srcIndex)
      {
        changedTask.active = showPopupFlag;
        registerTask(this); GameScreen2.isGridDirty = true;
        GameScreen2.busy = true;
      }
      changedTask.height = srcIndex;
      // The announcements follow only when progress lands exactly on the required amount; for
      // example, with 5 required, a jump from 4 to 6 skips them.
      if (changedTask.height != changedTask.speed)
        return;
      // announce the next unfinished task that has a matching reward
      for (int m = 0; m < this.tasks.size(); m++)
      {
        ItemData nextTask;
        // Only the first unfinished task is used; the outer break stops after it whether or not a
        // reward matched.
        if ((nextTask = (ItemData)this.tasks.elementAt(m)).height >= nextTask.speed)
          continue;
        for (int i1 = 0; i1 < this.rewards.size(); i1++)
        {
          MenuItem reward;
          boolean matches;
          // A reward matches by its own name or by any name in its items list.
          if (!(matches = (reward = (MenuItem)this.rewards.elementAt(i1)).name.equals(nextTask.name)))
          {
            for (int i2 = 0; i2 < reward.items.size(); i2++)
            {
              String str;
              if ((str = (String)reward.items.elementAt(i2)).equals(nextTask.name))
              {
                matches = true;
                break;
              }
            }
          }

          if (matches)
          {
            if ((GameScreen2.hasFlag(1048576)) && (rewardQueue.size() > 0))
            {
              String str = "";
              // The finished task's name is wrapped in ^r or ^b markers by its kind, and texts 784
              // to 788 complete the message.
              str = str + (changedTask.kind == 0 ? "^r" + changedTask.name + "^r" : "^b" + changedTask.name + "^b");
              str = str + (changedTask.kind == 0 ? GameScreen2.getSecondaryString(784) : GameScreen2.getSecondaryString(785));
              str = str + GameScreen2.getSecondaryString(786);
              str = str + (nextTask.kind == 0 ? Utils.fillString(GameScreen2.getSecondaryString(787), nextTask.name) : Utils.fillString(GameScreen2.getSecondaryString(788), nextTask.name));

              GameScreen2.enterScene(str, this.region, reward.selected, (short)reward.firstIndex, (short)reward.lastIndex, reward.count);
            }
            break;
          }
        }
        break;
      }
      MenuItem finalReward;
      // Runs after every exact completion of a task and treats the first reward as the final one.
      if ((isComplete()) && (this.rewards.size() > 0) && ((finalReward = (MenuItem)this.rewards.elementAt(0)) != null))
      {
        if ((GameScreen2.hasFlag(1048576)) && (rewardQueue.size() > 0))
        {
          String str = Utils.fillString(GameScreen2.getSecondaryString(789), finalReward.name);
          GameScreen2.enterScene(str, this.region, finalReward.selected, (short)finalReward.firstIndex, (short)finalReward.lastIndex, finalReward.count);
        }
        // Unlike announceComplete, this message fills in both the quest title and the reward name.
        String str = Utils.fillTwo(GameScreen2.getSecondaryString(790), this.title, finalReward.name);
        GameScreen2.pushMessage(str, true);
      }
    }
  }

  public final void announceComplete()
  {
    MenuItem reward;
    if ((isComplete()) && (this.rewards.size() > 0) && ((reward = (MenuItem)this.rewards.elementAt(0)) != null))
    {
      if ((GameScreen2.hasFlag(1048576)) && (rewardQueue.size() > 0))
      {
        String str = Utils.fillString(GameScreen2.getSecondaryString(789), reward.name);
        GameScreen2.enterScene(str, this.region, reward.selected, (short)reward.firstIndex, (short)reward.lastIndex, reward.count);
      }
      String str = Utils.fillString(GameScreen2.getSecondaryString(790), reward.name);
      GameScreen2.pushMessage(str, true);
    }
  }

  public final void refreshCounters(boolean showPopupFlag)
  {
    // Without imageA there is nothing to count item tasks against.
    if (GameScreen2.imageA == null)
      return;
    for (int i = 0; i < this.tasks.size(); i++)
    {
      ItemData task;
      if ((task = (ItemData)this.tasks.elementAt(i)).kind != 1)
        continue;
      // Uses the live count as the new progress, so a higher count registers the quest and an
      // exact hit triggers the announcements.
      updateProgress((byte)1, task.width, GameScreen2.imageA.getCount(task.width), showPopupFlag);
    }
  }

  public final boolean isComplete()
  {
    boolean done = true;
    for (int i = 0; i < this.tasks.size(); i++)
    {
      ItemData task;
      int j = 0;
      if ((task = (ItemData)this.tasks.elementAt(i)).kind == 0)
        j = task.height;
      else if (task.kind == 1)
        j = GameScreen2.imageA.getCount(task.width);
      if (j >= task.speed)
        continue;
      done = false;
      break;
    }
    // An empty task list counts as done, but the result is still true only for difficulty 1.
    if ((done) && (this.difficulty == 1))
      return true;
    return false;
  }

  public final boolean isHidden()
  {
    boolean hidden = (this.flags & 0x8) > 0;
    return hidden;
  }

  public final boolean isRepeatable()
  {
    boolean repeatable = (this.flags & 0x1) > 0;
    return repeatable;
  }

  public static String typeLabel(int typeIndex, boolean showPrefix)
  {
    // Indices outside 0..7 fall back to texts 791 or 792, and showPrefix picks the first text of
    // each pair.
    String str = showPrefix ? GameScreen2.getSecondaryString(791) : GameScreen2.getSecondaryString(792);
    switch (typeIndex)
    {
    case 0:
      str = showPrefix ? GameScreen2.getSecondaryString(793) : GameScreen2.getSecondaryString(195);
      break;
    case 1:
      str = showPrefix ? GameScreen2.getSecondaryString(794) : GameScreen2.getSecondaryString(196);
      break;
    case 2:
      str = showPrefix ? GameScreen2.getSecondaryString(795) : GameScreen2.getSecondaryString(197);
      break;
    case 3:
      str = showPrefix ? GameScreen2.getSecondaryString(796) : GameScreen2.getSecondaryString(797);
      break;
    case 4:
      str = showPrefix ? GameScreen2.getSecondaryString(798) : GameScreen2.getSecondaryString(783);
      break;
    case 5:
      str = showPrefix ? GameScreen2.getSecondaryString(799) : GameScreen2.getSecondaryString(800);
      break;
    case 6:
      str = showPrefix ? GameScreen2.getSecondaryString(801) : GameScreen2.getSecondaryString(802);
      break;
    case 7:
      str = showPrefix ? GameScreen2.getSecondaryString(803) : GameScreen2.getSecondaryString(804);
      break;
    }

    return str;
  }

  public QuestEntry()
  {
    this.id = -1;
  }

  public static void setAllProgress(int idValue, int amount)
  {
    // While item updates are suppressed, no quest progress changes.
    if (ItemGrid.suppressUpdate)
      return;
    int i = all.size();
    for (int j = 0; j < i; j++)
    {
      QuestEntry quest;
      if ((quest = (QuestEntry)all.elementAt(j)) != null)
      {
        // Each quest reacts only through its own kind-1 tasks for this id, with the popup flag set
        // to true.
        quest.updateProgress((byte)1, idValue, amount, true);
      }
    }
  }

  public static void registerTask(QuestEntry task)
  {
    // Set to 0 when a quest with the same id is already listed; every element of commands is cast
    // to QuestEntry.
    int i = 1;
    for (int j = 0; j < GameScreen2.commands.size(); j++)
    {
      QuestEntry registered;
      if ((registered = (QuestEntry)GameScreen2.commands.elementAt(j)) != null)
      {
        if (task.id != registered.id)
          continue;
        i = 0;
        break;
      }
    }
    if (i != 0)
      GameScreen2.commands.addElement(task);
  }

  public static void paintPending(Graphics graphics, int x, int y)
  {
    if ((visibleMenu == null) || (visibleMenu.size() <= 0))
      return;
    int j = visibleMenu.size();
    int k = graphics.getClipX();
    int m = graphics.getClipY();
    int n = graphics.getClipWidth();
    int i1 = graphics.getClipHeight();
    // Rows sit 35 pixels apart on 25-pixel backgrounds; for example, 3 items clip an 80 by 105 box
    // at 515, 115. The caller's clip, saved above, is restored at the end.
    graphics.setClip(515, 115, 80, j * 35);
    TextRenderer.setGlyphColor(graphics, 16773120, -16777216, 4);
    for (int i3 = 0; i3 < j; i3++)
    {
      GameCanvas.fillTiled(graphics, 515, 115 + i3 * 35, 80, 25);
      MenuItem item;
      if ((item = (MenuItem)visibleMenu.elementAt(i3)) != null)
      {
        TextRenderer.drawAligned(graphics, item.name, 515, 127 + i3 * 35, 2);
      }
    }
    graphics.setClip(k, m, n, i1);
  }

  /** message 1293: an object's place goes into the records list that the hero can walk to (MenuScreen, processSelection) */
  public static void mark(int kind, int map, int x, int y)
  {
    // The label is text 890 plus kind; map becomes selected and x, y become firstIndex and
    // lastIndex, so a place already queued is not added again.
    addReward(map, GameScreen2.text(890 + kind), x, y);
  }
}
