/*
 * Models one inventory item decoded from the packet stream: read and readInto pull its fields from
 * a ByteReader2 in a fixed order, with a body that depends on kind. The decoded fields then drive
 * icon drawing (drawAt picks a badge, drawIcon picks a sprite sheet), the name label, stat totals
 * for equip comparisons, and the tooltip text that buildInfo assembles in the shared static
 * infoText. The slots array tracks amounts reserved from other units in an ItemGrid, and takeFrom
 * releases them. Many later methods are alternate names that forward to earlier ones.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit {
	/**
	 * Five stat rows of 15 entries each, created by readInto only for kinds 1 and 4. A row stays
	 * null when the packet gave it no entries. buildInfo shows row 0 as base, rows 2 and 4 as
	 * additions, row 1 in the colored section and row 3 after the set line.
	 */
	public int[][] levels = null;
	/**
	 * Amount of this unit held back by other units' slots. takeFrom lowers it, and drawNameTag
	 * draws nothing once count minus reserved reaches zero.
	 */
	public byte reserved;
	/**
	 * First byte of each record; takeFrom returns it when the unit is used up.
	 */
	public byte slot;
	public int id;
	public String name;
	public String description;
	public String note;
	/**
	 * Eight bits from the header word: bit 32 is tested by isElite, and bit 2 makes readInto read
	 * the time fields.
	 */
	private short shortFlags;
	public byte kind = 0;
	public int flags = 0;
	public byte tier = 0;
	public short sprite = 0;
	public byte level = 0;
	public byte variant = 0;
	private byte status;
	public int price = 0;
	public int sellPrice = 0;
	public short maxStack;
	public short count;
	/**
	 * Minutes, converted to milliseconds and added to startTime when buildInfo prints the timed
	 * line.
	 */
	private int timeOffset;
	public long startTime;
	/**
	 * Milliseconds: readInto multiplies the sent seconds by 1000, and isRecent and markTime
	 * measure against it.
	 */
	public int duration;
	public int[] params;
	public String title;
	public int currency;
	private int maxLevel;
	private int percent;
	private int mode;
	private int bonusPower;
	private int suffixNumber;
	private int bonusPercent;
	public byte extra = 0;
	/**
	 * Frame time that the current duration window counts from.
	 */
	public long lastTick;
	/**
	 * One packed entry per possible source, sized by allocSlots to maxStack; zero marks a free
	 * entry.
	 */
	public int[] slots;
	/**
	 * Indexed by currency in buildInfo. The strings are fetched once when the class loads, so
	 * GameScreen2 must be able to serve them by then.
	 */
	public static final String[] currencyNames = new String[]{MenuRenderer.lastText, GameScreen2.getSecondaryString(543), GameScreen2.getSecondaryString(544), GameScreen2.getSecondaryString(545), GameScreen2.getSecondaryString(546), GameScreen2.getSecondaryString(547), GameScreen2.getSecondaryString(548), GameScreen2.getSecondaryString(549), GameScreen2.getSecondaryString(550), GameScreen2.getSecondaryString(551)};
	public byte quality;
	public byte stars;
	private byte subtype;
	public byte kindId;
	private int timeLimit;
	public int maxDurability;
	public int durability;
	public byte colorIndex;
	private byte group;
	public int bonusCounter;
	private byte setIndex;
	public static String[] SET_NAMES;
	public byte extraCount;
	public int[] extraValues;
	private String[] extraNames;
	private int[][] extraStats;
	public int[] extraDelays;
	public int[] extraCosts;
	public int[] extraKinds;
	public int[] extraRanges;
	public static String[] SECTION_HEADERS;
	public static String infoText;
	/**
	 * Indexed by colorIndex, which readInto fills from three bits, so that path reaches only the
	 * first eight entries. buildInfo also uses the length to decide whether an extra entry's kind
	 * gets a color tag.
	 */
	public static int[] RARITY_COLORS = new int[]{16777215, 48401, 2066687, 16711926, 16750080, 65535, 65535, 16777215, 11053224, 0, 16757248, 48401, 26367, 16711680, 5987163, 16179625, 1236579, 14549247, 16754688};
	/** compose grid mark: 0 plain (red when isMarked), -1 red, 1 blue (ItemGrid.paint); no packet sets it yet */
	public int matchState;
	/** socket states shown in the tip: 0 empty, 1 filled, 2 filled red (ItemGrid.buildTip); no packet sets it yet */
	public int[] holes;
	/** instance serial of an item linked in a chat message (MessageBoard) */
	public long serial;

	/**
	 * Shallow copy: levels, params and the extra tables are shared with other, so changing an
	 * element through one unit shows in both. slot, reserved, slots, setIndex, lastTick, extra and
	 * the three annotated fields at the end are not copied.
	 */
	public final void copyFrom(Unit other) {
		this.id = other.id;
		this.kind = other.kind;
		this.flags = other.flags;
		this.shortFlags = other.shortFlags;
		this.tier = other.tier;
		this.name = other.name;
		this.description = other.description;
		this.sprite = other.sprite;
		this.level = other.level;
		this.variant = other.variant;
		this.status = other.status;
		this.price = other.price;
		this.sellPrice = other.sellPrice;
		this.duration = other.duration;
		this.timeOffset = other.timeOffset;
		this.startTime = other.startTime;
		this.maxStack = other.maxStack;
		this.count = other.count;
		this.quality = other.quality;
		this.stars = other.stars;
		this.subtype = other.subtype;
		this.kindId = other.kindId;
		this.group = other.group;
		this.timeLimit = other.timeLimit;
		this.maxDurability = other.maxDurability;
		this.durability = other.durability;
		this.levels = other.levels;
		this.colorIndex = other.colorIndex;
		this.params = other.params;
		this.title = other.title;
		this.currency = other.currency;
		this.maxLevel = other.maxLevel;
		this.percent = other.percent;
		this.mode = other.mode;
		this.extraCount = other.extraCount;
		this.extraValues = other.extraValues;
		this.extraNames = other.extraNames;
		this.extraStats = other.extraStats;
		this.extraDelays = other.extraDelays;
		this.extraCosts = other.extraCosts;
		this.extraKinds = other.extraKinds;
		this.extraRanges = other.extraRanges;
		this.bonusPower = other.bonusPower;
		this.suffixNumber = other.suffixNumber;
		this.bonusPercent = other.bonusPercent;
		this.note = other.note;
	}

	public final void allocSlots() {
		// Replaces any existing entries with an all-zero array, so every entry starts free. A
		// maxStack of 0 gives no entries, and addSlot then stores nothing.
		this.slots = new int[this.maxStack];
	}

	public final int countSlots() {
		// Null slots count as zero.
		int count = 0;
		if(this.slots != null) {
			for(int i = 0; i < this.slots.length; ++i) {
				if(this.slots[i] != 0) {
					++count;
				}
			}
		}

		return count;
	}

	// Each slot packs a target id in the upper bits and an amount in the low byte.
	public final void addSlot(int targetId, int amount) {
		// Example: targetId 5 and amount 3 give 5 << 8 = 1280 plus 3, which is 1283; 1283 >> 8 is
		// 5 and 1283 & 255 is 3. An existing entry for the same id takes the amount first. With no
		// match and no free entry, the amount is dropped.
		if(this.slots == null) {
			return;
		} else {
			int i;
			for(i = 0; i < this.slots.length; ++i) {
				if(this.slots[i] != 0 && targetId == this.slots[i] >> 8) {
					this.slots[i] += amount;
					return;
				}
			}

			for(i = 0; i < this.slots.length; ++i) {
				if(this.slots[i] == 0) {
					// The short cast keeps 16 bits, so targetId -1 is stored as -256 and still
					// reads back as -1 through >> 8.
					this.slots[i] = (short)(targetId << 8);
					this.slots[i] += amount;
					return;
				}
			}

		}
	}

	/**
	 * Lowers count by damage, then releases that much reservation from the source units, taking
	 * whole entries in order and trimming the last one. Example: entries 5:3 and 7:4 with damage 5
	 * clear the first (unit 5 reserved minus 3), then leave 7:2 (unit 7 reserved minus 2). Returns
	 * slot once count is zero or below, otherwise -1.
	 */
	public final int takeFrom(ItemGrid inventory, int damage) {
		int remaining = damage;
		this.count -= damage;

		for(int i = 0; i < this.slots.length; ++i) {
			if(this.slots[i] != 0) {
				int targetId = this.slots[i] >> 8;
				Unit target = inventory.getSlot(targetId);
				int amount = this.slots[i] & 255;
				// An entry for id -1 with no unit in the grid ends the walk at once and returns
				// slot, whatever count is.
				if(target == null && targetId == -1) {
					return this.slot;
				}

				if(remaining <= 0) {
					break;
				}

				if(amount > remaining) {
					this.slots[i] -= remaining;
					target.reserved = (byte)(target.reserved - remaining);
					break;
				}

				this.slots[i] = 0;
				target.reserved = (byte)(target.reserved - amount);
				remaining -= amount;
			}
		}

		return this.count <= 0?this.slot:-1;
	}

	public final boolean hasNoTargetSlot() {
		boolean found = false;
		if(this.slots != null) {
			for(int i = 0; i < this.slots.length; ++i) {
				// Tests whether any entry holds id -1, as addSlot stores it for targetId -1;
				// isMarked reports this.
				if(this.slots[i] >> 8 == -1) {
					return true;
				}
			}

			return found;
		}

		return found;
	}

	final boolean isRecent() {
		long elapsed;
		// True only strictly inside the window: elapsed must be above 0 and below duration.
		return (elapsed = GameScreen2.frameTime() - this.lastTick) > 0L && elapsed < (long)this.duration;
	}

	final void markTime(int remaining) {
		// Back-dates lastTick so that remaining milliseconds are left. Example: duration 5000 and
		// remaining 2000 set lastTick to now minus 3000, so isRecent stays true for about 2000 ms
		// more.
		this.lastTick = GameScreen2.frameTime() - (long)(this.duration - remaining);
	}

	final boolean isAvailable() {
		// False only when quality is below 3 and differs from the player's quality; quality 3 or
		// more always passes.
		return this.quality < 3 && this.quality != GameScreen2.player.quality?false:true;
	}

	public final void draw(Graphics g, int x, int y, boolean selected, boolean showCount) {
		// Uses the unit's own count and passes false for selected, routing through the
		// six-argument draw to drawAt.
		this.draw(g, x, y, this.count, false, showCount);
	}

	public final void drawAt(Graphics g, int x, int y, int count, boolean selected, boolean showCount) {
		// Chooses the badge number. With attribute 131072 and at least four params it is
		// params[2]. With 268435456 and exactly three params, or 32768 and any params, it is
		// params[0]. Kind 3 shows stars, and otherwise it is 0, which drawIcon leaves undrawn.
		if(this.hasAttribute(131072) && this.params.length >= 4) {
			drawIcon(g, x, y, this.sprite, this.variant, count, selected, showCount, this.params[2]);
		} else if(this.hasAttribute(268435456) && this.params.length == 3) {
			drawIcon(g, x, y, this.sprite, this.variant, count, selected, showCount, this.params[0]);
		} else if(this.hasAttribute(32768) && this.params.length > 0) {
			drawIcon(g, x, y, this.sprite, this.variant, count, selected, showCount, this.params[0]);
		} else if(this.kind == 3) {
			drawIcon(g, x, y, this.sprite, this.variant, count, selected, showCount, this.stars);
		} else {
			drawIcon(g, x, y, this.sprite, this.variant, count, selected, showCount, 0);
		}
	}

	public static void paintIcon(Graphics g, int x, int y, int sprite, int frame, int count, boolean selected, boolean showCount, int badge) {
		drawIcon(g, x, y, sprite, frame, count, selected, showCount, badge);
	}

	public static void drawIcon(Graphics g, int x, int y, int sprite, int frame, int count, boolean selected, boolean showCount, int badge) {
		// A count of zero or less draws nothing, not even the selection cell.
		if(count > 0) {
			if(selected) {
				GameScreen2.drawGridCell(g, x - 2, y - 2);
			}

			try {
				// Upper bits choose the sprite sheet, the low 7 bits the cell in it.
				int sheet = (sprite & '\uff80') >> 7;
				int cell = sprite & 127;
				// Example: sprite 300 gives sheet 256 >> 7 = 2 and cell 44, so image 25 draws cell
				// 44. Sheet 0 and any sheet above 3 fall to image 23.
				if(sheet == 1) {
					ImageCache.getSprite(26).setFrame(frame);
					ImageCache.getSprite(26).draw(g, cell, x, y, 0);
				} else if(sheet == 2) {
					ImageCache.getSprite(25).setFrame(frame);
					ImageCache.getSprite(25).draw(g, cell, x, y, 0);
				} else if(sheet == 3) {
					ImageCache.getSprite(308).setFrame(frame);
					ImageCache.getSprite(308).draw(g, cell, x, y, 0);
				} else {
					ImageCache.getSprite(23).setFrame(frame);
					ImageCache.getSprite(23).draw(g, cell, x, y, 0);
				}

				TextRenderer.setCharset(2);
				// Counts of one are left unlabeled. The count sits at x+25, y+24 and the badge at
				// x+25, y, each with its own anchor.
				if(showCount && count > 1) {
					TextRenderer.drawAligned(g, (new StringBuffer()).append(count).append("").toString(), x + 25, y + 24, 40);
				}

				if(badge > 0) {
					TextRenderer.drawAligned(g, (new StringBuffer()).append(badge).append("").toString(), x + 25, y, 24);
				}

				TextRenderer.setMode((byte)1);
			} catch (Exception e) {
				GameScreen2.drawSelectionMarker(g, x, y);
			}
		}
	}

	private String getTierName() {
		// tier 1 wins over status. Status 1 to 3 pick their own strings; anything else gives an
		// empty string, which appendLine still adds as a blank line.
		return this.tier == 1?GameScreen2.getSecondaryString(562):(this.status == 1?GameScreen2.getSecondaryString(563):(this.status == 2?GameScreen2.getSecondaryString(564):(this.status == 3?GameScreen2.getSecondaryString(565):"")));
	}

	// Sums the stat over the five level rows and all extra stat rows.
	public final int getStat(int stat) {
		int total = 0;

		// Stat indexes of 15 or more add nothing from the level rows, and null rows count as 0.
		// Extra rows are bounds-checked, so a stat past their length is skipped.
		for(int row = 0; row < 5; ++row) {
			int value;
			if(stat >= 15) {
				value = 0;
			} else if(this.levels == null) {
				value = 0;
			} else {
				value = 0;
				if(this.levels[row] != null) {
					value = this.levels[row][stat];
				}
			}

			total += value;
		}

		if(this.extraStats != null) {
			for(int i = 0; i < this.extraStats.length; ++i) {
				if(this.extraStats[i] != null && stat >= 0 && stat < this.extraStats[i].length) {
					total += this.extraStats[i][stat];
				}
			}
		}

		return total;
	}

	public final boolean isElite() {
		return (this.shortFlags & 32) == 32?true:false;
	}

	public final boolean isBoss() {
		return (this.flags & 16384) == 16384?true:false;
	}

	public final boolean isMounted() {
		// True when either bit 8192 or bit 4096 is set; canEquip rejects units without them.
		return (this.flags & 8192) != 8192 && (this.flags & 4096) != 4096?false:true;
	}

	public final boolean isPassive() {
		// True when either bit 512 or bit 1024 is set.
		return (this.flags & 512) != 512 && (this.flags & 1024) != 1024?false:true;
	}

	public static void appendLine(String line) {
		if(line != null) {
			// Each call appends the line plus a newline to the shared static text; null lines are
			// skipped.
			infoText = (new StringBuffer()).append(infoText).append(line).append('\n').toString();
		}

	}

	public final int buildInfo() {
		// Starts from empty because every line goes through appendLine into the static infoText.
		// The method returns the first value that TextLayout.computeLines gives for that text at
		// width 293.
		infoText = "";
		if(this.kind == 1 && this.stars > 0) {
			String starText = "";
			if(this.kind == 1) {
				for(int i = this.stars; i > 0; --i) {
					starText = (new StringBuffer()).append(starText).append("\u2605").toString();
				}

				// Color tags by star count: 3 to 5 get ^F, 6 to 8 get ^G, 9 to 10 get ^H, and
				// above 10 get ^I, while 1 to 2 stay untagged. Example: 4 stars give ^F★★★★^F.
				if(this.stars >= 3 && this.stars <= 5) {
					starText = (new StringBuffer()).append("^F").append(starText).append("^F").toString();
				} else if(this.stars >= 6 && this.stars <= 8) {
					starText = (new StringBuffer()).append("^G").append(starText).append("^G").toString();
				} else if(this.stars >= 9 && this.stars <= 10) {
					starText = (new StringBuffer()).append("^H").append(starText).append("^H").toString();
				} else if(this.stars > 10) {
					starText = (new StringBuffer()).append("^I").append(starText).append("^I").toString();
				}
			}

			appendLine(starText);
		}

		// Elite units show a fixed string instead of Labels.typeNames[kind] as their type.
		if(!this.isElite()) {
			appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 190)).append(Labels.typeNames[this.kind]).toString());
		} else {
			appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 190)).append(GameScreen2.getSecondaryString(131)).toString());
		}

		if(this.kind != 3) {
			String levelLine = (new StringBuffer()).append(GameScreen2.getStringEntry(0, 191)).append(this.level).toString();
			// Levels above the player's maxLevel are wrapped in ^r tags.
			if(this.level > GameScreen2.player.maxLevel) {
				levelLine = (new StringBuffer()).append("^r").append(levelLine).append("^r").toString();
			}

			appendLine(levelLine);
		}

		switch(this.kind) {
		case 0:
			if((this.hasAttribute(262144) || this.hasAttribute(524288)) && this.params != null && this.params.length >= 1) {
				appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(567)).append(this.params[0]).toString());
			}

			// No break follows, so kind 0 also gets the tier line of case 2. Duration is shown in
			// whole seconds.
			appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 193)).append(this.duration / 1000).append(GameScreen2.getSecondaryString(568)).toString());
		case 2:
			appendLine(this.getTierName());
			break;
		case 1:
			String qualityLine = (new StringBuffer()).append(GameScreen2.getStringEntry(0, 192)).append(GameScreen2.getStringEntry(0, Constants.levelIds[this.quality])).toString();
			// Quality 3 is never marked red; other qualities are marked when they differ from the
			// player's. Elite units omit this line.
			if(this.quality != GameScreen2.player.quality && this.quality != 3) {
				qualityLine = (new StringBuffer()).append("^r").append(qualityLine).append("^r").toString();
			}

			if(!this.isElite()) {
				appendLine(qualityLine);
			}

			appendLine(this.getTierName());
			// A maximum of 1 or less shows a fixed string. Otherwise both values are divided by
			// 10, so 355 and 1000 print as 35/100.
			if(this.maxDurability <= 1) {
				appendLine(GameScreen2.getSecondaryString(569));
			} else {
				appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 195)).append(this.durability / 10).append("/").append(this.maxDurability / 10).toString());
			}

			if(this.hasAttribute(131072) && this.params.length >= 4) {
				appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 194)).append(this.params[0]).append("/").append(this.params[1]).toString());
			}

			if(this.levels != null) {
				Unit comparable = ItemGrid.findComparable(this);
				appendLine(SECTION_HEADERS[0]);
				if(this.kindId != 8 && this.kindId != 9) {
					if(this.bonusPercent == 0) {
						appendLine(GameScreen2.getSecondaryString(1346));
					} else {
						appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(1347)).append(this.bonusPercent).append("%^3").toString());
					}
				}

				// Example for stat i with row 0 = 10, row 2 = 5 and row 4 = 2: value is
				// 10+^b5^b+^32^3. Row 4 appears only alongside a positive row 2, and a stat with
				// neither row 0 nor row 2 positive is skipped. diffText adds a comparison only
				// when findComparable returns a different unit.
				for(int i = 0; i < 15; ++i) {
					String value = "";
					boolean hasStat = false;
					if(this.levels[0] != null && this.levels[0][i] > 0) {
						value = (new StringBuffer()).append(value).append(this.levels[0][i]).toString();
						hasStat = true;
					}

					if(this.levels[2] != null && this.levels[2][i] > 0) {
						value = (new StringBuffer()).append(value).append("+^b").append(this.levels[2][i]).append("^b").toString();
						if(this.levels[4] != null && this.levels[4][i] > 0) {
							value = (new StringBuffer()).append(value).append("+^3").append(this.levels[4][i]).append("^3").toString();
						}

						hasStat = true;
					}

					if(hasStat) {
						String diff = "";
						if(comparable != this && comparable != null) {
							diff = ItemGrid.diffText(comparable, this, i, false);
						}

						appendLine((new StringBuffer()).append(Labels.attributeNames[i]).append(":").append(value).append(diff).toString());
					}
				}

				if(this.levels[1] != null) {
					appendLine(SECTION_HEADERS[1]);

					for(int i = 0; i < 15; ++i) {
						if(this.levels[1][i] > 0) {
							// Each row-1 stat is wrapped in ^colorIndex tags.
							appendLine((new StringBuffer()).append("^").append(this.colorIndex).append(Labels.attributeNames[i]).append(":").append(this.levels[1][i]).append("^").append(this.colorIndex).toString());
						}
					}
				}

				if(this.extraCount > 0) {
					for(int i = 0; i < this.extraCount; ++i) {
						// Only entries with a positive value have a name and stats. The name gets
						// a ^kind tag when kind is a valid RARITY_COLORS index, and each positive
						// stat follows, indented by two spaces.
						if(this.extraValues[i] > 0) {
							String colorTag = "";
							if(this.extraKinds[i] < RARITY_COLORS.length && this.extraKinds[i] >= 0) {
								colorTag = (new StringBuffer()).append("^").append(Integer.toString(this.extraKinds[i])).toString();
							}

							appendLine((new StringBuffer()).append(colorTag).append(this.extraNames[i]).append(":").append(colorTag).toString());

							for(int stat = 0; stat < 15; ++stat) {
								int statValue;
								if((statValue = this.extraStats[i][stat]) > 0) {
									appendLine((new StringBuffer()).append("  ").append(Labels.attributeNames[stat]).append(":").append(statValue).toString());
								}
							}
						}
					}
				}

				// A negative setIndex means no set line.
				if(this.setIndex >= 0) {
					appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(570)).append(this.getSetTag(false)).toString());
				}

				if(this.levels[3] != null) {
					for(int i = 0; i < 15; ++i) {
						if(this.levels[3][i] > 0) {
							appendLine((new StringBuffer()).append(Labels.attributeNames[i]).append(":").append(this.levels[3][i]).toString());
						}
					}
				}

				if(this.bonusPower > 0) {
					appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(1309)).append(": ").append(this.bonusPower).toString());
				}
			}
			break;
		case 3:
			// Kind 3 lists only base row 0 and returns early, skipping the price, mode, title and
			// timed lines below.
			appendLine(SECTION_HEADERS[0]);

			for(int i = 0; i < 15; ++i) {
				String baseValue = "";
				boolean hasBase = false;
				if(this.levels != null && this.levels[0] != null && this.levels[0][i] > 0) {
					baseValue = (new StringBuffer()).append(baseValue).append(this.levels[0][i]).toString();
					hasBase = true;
				}

				if(hasBase) {
					appendLine((new StringBuffer()).append(Labels.attributeNames[i]).append(":").append(baseValue).toString());
				}
			}

			return TextLayout.computeLines(infoText, 293)[0];
		}

		// Sell mode shows price; otherwise sellPrice is followed by the name of its currency.
		if(ItemGrid.isSellMode()) {
			appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(571)).append(this.price).toString());
		} else {
			appendLine((new StringBuffer()).append(GameScreen2.getStringEntry(0, 196)).append(this.sellPrice).append(currencyNames[this.currency]).toString());
		}

		// Modes 1, 3 and 5 show percent, or ?? when it is not positive.
		if(this.mode == 1 || this.mode == 3 || this.mode == 5) {
			if(this.percent > 0) {
				appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(572)).append(this.percent).append("%").toString());
			} else {
				appendLine((new StringBuffer()).append(GameScreen2.getSecondaryString(572)).append("??").toString());
			}
		}

		appendLine((new StringBuffer()).append(this.title).append(GameScreen2.getSecondaryString(573)).append(this.description).toString());
		// Timed units (short flag 2) on panel imageA show startTime plus timeOffset minutes.
		// Example: timeOffset 90 adds 90 × 60 × 1000 = 5,400,000 ms.
		if(this.hasFlag((short)2) && GameScreen2.activePanel2 == GameScreen2.imageA) {
			appendLine(GameScreen2.getSecondaryString(574));
			appendLine(Utils.formatDateTime(this.startTime + (long)this.timeOffset * 60L * 1000L));
			appendLine(GameScreen2.getSecondaryString(575));
		}

		return TextLayout.computeLines(infoText, 293)[0];
	}

	public final String getSetTag(boolean requirePositive) {
		// Needs setIndex within SET_NAMES, and above 0 when requirePositive. SET_NAMES must be
		// assigned before this is reached with setIndex 0 or more.
		if(this.setIndex >= 0 && this.setIndex < SET_NAMES.length && (!requirePositive || requirePositive && this.setIndex > 0)) {
			// setIndex 1 gives color code A and 2 gives B; setIndex 0 gives @, the character
			// before A.
			char colorCode = (char)(65 + (this.setIndex - 1));
			String suffix = "";
			if(this.suffixNumber != 0) {
				suffix = (new StringBuffer()).append(suffix).append(this.suffixNumber).toString();
			}

			// Example: setIndex 2, suffixNumber 3 and set name N give ^B【N3】^B.
			return (new StringBuffer()).append("^").append(colorCode).append("\u3010").append(SET_NAMES[this.setIndex]).append(suffix).append("\u3011").append("^").append(colorCode).toString();
		} else {
			return "";
		}
	}

	public final int getRarityColor() {
		// colorIndex comes from three header bits, 0 to 7.
		return RARITY_COLORS[this.colorIndex];
	}

	public final void drawNameTag(Graphics g, int x, int y, int anchor) {
		// Nothing is drawn when the whole count is reserved.
		if(this.count - this.reserved <= 0) {
			;
		} else {
			TextRenderer.setGlyphColor(g, this.getRarityColor(), -13032703, 4);
			// Label order: set tag for positive sets, then name, then +stars except for kind 3,
			// then level and a suffix string for kind 1.
			String label = (new StringBuffer()).append(this.getSetTag(true)).append(this.name).toString();
			if(this.stars > 0 && this.kind != 3) {
				label = (new StringBuffer()).append(label).append("+").append(this.stars).toString();
			}

			if(this.kind == 1 && this.level > 0) {
				label = (new StringBuffer()).append(label).append(" ").append(this.level).append(GameScreen2.getSecondaryString(370)).toString();
			}

			TextRenderer.drawAligned(g, label, x, y, anchor);
		}
	}

	public final boolean hasFlag(short mask) {
		// Tests shortFlags, while the int overload tests flags. The argument's type picks the
		// field, as readInto's (short)2 does.
		return (this.shortFlags & mask) != 0?true:false;
	}

	public final boolean hasType(int type) {
		if(type < 0) {
			return false;
		} else {
			return this.kind == type?true:false;
		}
	}

	public final boolean hasFlag(int mask) {
		return this.hasAttribute(mask);
	}

	public final boolean hasAttribute(int mask) {
		// Negative masks return false, so the sign bit of flags cannot be tested here.
		if(mask < 0) {
			return false;
		} else {
			return (this.flags & mask) != 0?true:false;
		}
	}

	// Names ItemGrid and others call these members by.
	final boolean isMarked() {
		return this.hasNoTargetSlot();
	}

	public final String getPrefix(boolean requirePositive) {
		return this.getSetTag(requirePositive);
	}

	public final boolean isUsable(short mask) {
		return this.hasFlag(mask);
	}

	// the shop amount dialog's batch items: the flag test nothing else calls (unproven)
	final boolean isBulk() {
		return this.isPassive();
	}

	// ItemGrid.updateGoodsValue(id, v): the remaining cooldown of every item with that id
	final void setValue(int remaining) {
		this.markTime(remaining);
	}

	public final int qualityColor() {
		return this.getRarityColor();
	}

	public final boolean isCategory(int type) {
		return this.hasType(type);
	}

	public final int lineCount() {
		return this.buildInfo();
	}

	public final void drawTitle(Graphics g, int x, int y, int anchor) {
		this.drawNameTag(g, x, y, anchor);
	}

	// usable on the pet: the flag HeroUnit sends to useEntryOnSlot(unit, pet slot) and rebuildFilterPanel lists
	final boolean isElementUsable() {
		return this.isBoss();
	}

	// gems: kind 3 (drawn with their stars as badge, only base stats in buildInfo)
	final boolean isGem() {
		return this.hasType(3);
	}

	public static void drawGem(Graphics g, int x, int y, int sprite, int frame, int count, boolean selected, boolean showCount, int badge) {
		drawIcon(g, x, y, sprite, frame, count, selected, showCount, badge);
	}

	public static Unit read(ByteReader2 reader) {
		// Always decodes into a new unit.
		return readInto(reader, (Unit)null);
	}

	public static Unit readInto(ByteReader2 reader, Unit unit) {
		// Passing an existing unit overwrites it in place. Fields that a kind's branch does not
		// write, such as levels for kinds 0 and 2, keep their old values.
		if(unit == null) {
			unit = new Unit();
		}

		unit.slot = reader.readByte();
		// An unsigned 16-bit id.
		unit.id = reader.readCompactShort();
		// A four-byte header split into fields of 3, 2, 3, 3, 7, 3 and 8 bits, 29 in all. The
		// three unassigned fields are read and discarded so that the later ones line up.
		long bits = reader.readLong();
		PacketDecoder.resetBitOffset();
		unit.kind = (byte)PacketDecoder.readBits(bits, 3);
		unit.tier = (byte)PacketDecoder.readBits(bits, 2);
		PacketDecoder.readBits(bits, 3);
		PacketDecoder.readBits(bits, 3);
		PacketDecoder.readBits(bits, 7);
		unit.colorIndex = (byte)PacketDecoder.readBits(bits, 3);
		unit.shortFlags = (short)PacketDecoder.readBits(bits, 8);
		unit.flags = reader.readInt();
		// Name length is a full four-byte int, unlike the title's short and the note's single
		// byte.
		unit.name = reader.readString(0, reader.readInt());
		unit.sprite = reader.readShort();
		unit.level = reader.readByte();
		unit.variant = reader.readByte();
		unit.status = reader.readByte();
		unit.price = reader.readInt();
		unit.sellPrice = reader.readInt();
		unit.currency = reader.readByte();
		if(unit.hasFlag((short)2)) {
			unit.timeOffset = reader.readInt();
			// Two four-byte reads, low half first. Masking each with 4294967295 drops readLong's
			// sign extension. Example: a low half of -1 becomes 4294967295 before the high half is
			// shifted in by 32.
			unit.startTime = reader.readLong() & 4294967295L | (reader.readLong() & 4294967295L) << 32;
		}

		unit.duration = reader.readInt() * 1000;
		unit.title = reader.readString(0, reader.readShort());
		// Param count is one unsigned byte, 0 to 255, each param followed by a four-byte value.
		int paramCount = reader.readCompactInt();
		unit.params = new int[paramCount];

		for(int i = 0; i < paramCount; ++i) {
			unit.params[i] = reader.readInt();
		}

		// Kinds 0 and 2 send maxStack and count. Kinds 1 and 4 send the equipment body with a
		// count of 1. Any other kind has no body and a count of 1.
		switch(unit.kind) {
		case 0:
		case 2:
			unit.maxStack = (short)reader.readCompactInt();
			unit.count = (short)reader.readCompactInt();
			break;
		case 1:
		case 4:
			unit.levels = new int[5][];
			unit.maxStack = 1;
			unit.count = 1;
			bits = reader.readLong();
			PacketDecoder.resetBitOffset();
			// Second header: 2 bits quality, 3 bits extraCount (0 to 7), 5 bits stars (0 to 31), 4
			// bits subtype, 5 bits kindId.
			unit.quality = (byte)PacketDecoder.readBits(bits, 2);
			unit.extraCount = (byte)PacketDecoder.readBits(bits, 3);
			unit.stars = (byte)PacketDecoder.readBits(bits, 5);
			unit.subtype = (byte)PacketDecoder.readBits(bits, 4);
			unit.kindId = (byte)PacketDecoder.readBits(bits, 5);
			unit.timeLimit = reader.readCompactShort();
			unit.maxDurability = reader.readCompactShort();
			unit.durability = reader.readCompactShort();
			// Cleared first so that a reused unit keeps no extras from its previous record.
			unit.extraNames = null;
			unit.extraDelays = null;
			unit.extraCosts = null;
			unit.extraValues = null;
			unit.extraKinds = null;
			unit.extraRanges = null;
			unit.extraStats = null;
			if(unit.extraCount > 0) {
				unit.extraNames = new String[unit.extraCount];
				unit.extraDelays = new int[unit.extraCount];
				unit.extraCosts = new int[unit.extraCount];
				unit.extraValues = new int[unit.extraCount];
				unit.extraKinds = new int[unit.extraCount];
				unit.extraRanges = new int[unit.extraCount];
				unit.extraStats = new int[unit.extraCount][15];

				for(int i = 0; i < unit.extraCount; ++i) {
					int value = reader.readCompactShort();
					unit.extraValues[i] = value;
					// Only a positive value is followed by a body. Stat pairs with an index
					// outside 0 to 14 are still read, keeping the stream aligned, but are not
					// stored.
					if(value > 0) {
						unit.extraRanges[i] = reader.readCompactInt();
						unit.extraKinds[i] = reader.readCompactInt();
						unit.extraNames[i] = reader.readPrefixedString();
						unit.extraDelays[i] = reader.readCompactShort();
						unit.extraCosts[i] = reader.readCompactInt();
						int statCount = reader.readCompactInt();

						for(int j = 0; j < statCount; ++j) {
							int statIndex = reader.readCompactInt();
							int statValue = reader.readCompactShort();
							if(statIndex >= 0 && statIndex < unit.extraStats[i].length) {
								unit.extraStats[i][statIndex] = statValue;
							}
						}
					}
				}
			}

			for(int row = 0; row < 5; ++row) {
				byte entryCount;
				// Each of the five rows starts with a signed count byte. A count of zero or less
				// leaves the row null and reads no pairs.
				if((entryCount = reader.readByte()) > 0) {
					unit.levels[row] = new int[15];
				}

				for(int j = 0; j < entryCount; ++j) {
					byte statIndex = reader.readByte();
					int statValue = reader.readCompactShort();
					if(statIndex >= 0 && statIndex < unit.levels[row].length) {
						unit.levels[row][statIndex] = statValue;
					}
				}
			}

			// A negative setIndex marks no set for buildInfo and getSetTag.
			unit.setIndex = reader.readByte();
			unit.maxLevel = reader.readInt();
			unit.percent = reader.readShort();
			unit.mode = reader.readByte();
			unit.bonusPower = reader.readInt();
			unit.suffixNumber = reader.readInt();
			unit.bonusPercent = reader.readInt();
			break;
		default:
			unit.maxStack = 1;
			unit.count = 1;
		}

		// Every kind ends with a note whose length is one unsigned byte.
		unit.note = reader.readPrefixedString();
		(new StringBuffer()).append(GameScreen2.getSecondaryString(576)).append(unit.name).toString();
		return unit;
	}

	public static boolean canEquip(Unit unit, ItemGrid inventory) {
		// Rejects null, units without bit 8192 or 4096, and units failing isAvailable, and accepts
		// when the equip slot for kindId is empty. Otherwise every one of the 15 stats must be at
		// least the equipped unit's. Example: stats 10 and 4 against equipped 8 and 5 fail on the
		// second.
		if(unit == null) {
			return false;
		} else if(!unit.isMounted()) {
			return false;
		} else if(!unit.isAvailable()) {
			return false;
		} else {
			Unit equipped;
			if((equipped = ItemGrid.getEquipSlot(inventory, unit.kindId)) == null) {
				return true;
			} else {
				for(int stat = 0; stat < 15; ++stat) {
					if(unit.getStat(stat) < equipped.getStat(stat)) {
						return false;
					}
				}

				return true;
			}
		}
	}

	public final byte getTargetId() {
		// Returns the id from the first non-empty entry, or -1 when all are empty; slots must not
		// be null.
		for(int i = 0; i < this.slots.length; ++i) {
			if(this.slots[i] != 0) {
				return (byte)(this.slots[i] >> 8);
			}
		}

		return -1;
	}

	public final byte getTargetSlot() {
		for(int i = 0; i < this.slots.length; ++i) {
			if(this.slots[i] != 0) {
				// The byte cast returns the low byte, the amount, as a signed value, so an amount
				// of 200 comes back as -56.
				return (byte)this.slots[i];
			}
		}

		return -1;
	}
	// the declarations above carry their first names again; the names callers use now:
	public final void resetSources() { allocSlots(); }
	public final int sourceCount() { return countSlots(); }
	public final void addSource(int targetId, int amount) { addSlot(targetId, amount); }
	/**
	 * The five-argument draw calls this overload, which hands over to drawAt.
	 */
	public final void draw(Graphics g, int x, int y, int count, boolean selected, boolean showCount) { drawAt(g, x, y, count, selected, showCount); }
	/**
	 * Forwards to isElite, the shortFlags bit 32 test.
	 */
	public final boolean isElemental() { return isElite(); }
}
