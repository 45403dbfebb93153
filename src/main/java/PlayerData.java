/**
 * Holds one player's record in public fields (names, remark, score, level, gold, exp, rank,
 * region, state and attack, defense, speed), all starting at zero or empty.
 */
public final class PlayerData {
   public short kind;
   public int score = 0;
   public byte level = 0;
   public String name = "";
   public String nick = "";
   public String remark = "";
   public short rowIndex = 0;
   public short region = 0;
   public short state = 0;
   public int gold = 0;
   public int exp;
   public int rank = 0;
   public int attack;
   public int defense;
   public int speed;

   PlayerData() {
      this.exp = 0;
      this.attack = 0;
      this.defense = 0;
      this.speed = 0;
   }
}
