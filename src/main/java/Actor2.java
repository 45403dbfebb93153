import javax.microedition.lcdui.Graphics;

public final class Actor2 extends Actor implements Constants {
    byte kind;
    int level;
    /** hit points and strength as sent with the monster data */
    int maxHp;
    int hp;
    int power;

    public Actor2() {
        // Sets the inherited kind to 1; the byte field kind declared in this class keeps its
        // default 0.
        super.kind = 1;
    }

    final void draw(Graphics graphics, int x, int y) {
        // positions are scaled by 1.5
        x = x * 3 >> 1;
        y = y * 3 >> 1;
        super.drawSkills(graphics, x, y);
        // The body is skipped only while action 4 runs with any sprite other than sprite 159.
        if (super.action != 4 || super.sprite == ImageCache.getSprite(159)) {
            GameScreen2.drawOverlayImage(graphics, 50, x, y);
            super.drawSelection(graphics, x, y);
            super.drawBody(graphics, x, y);
        }

        super.drawSkillIcons(graphics, x, y);
        super.drawEffects(graphics, x, y);
    }

    // ---- the names GameScreen2.updateUnits calls these by

    /** no hit points left */
    final boolean isExpired() {
        return super.isDepleted();
    }

    final boolean hasPath() {
        return super.isMoving();
    }

    final void stepPath() {
        super.stepMove();
    }

    /** the dying animation has ended: its effects go */
    final void die() {
        super.clearEffects();
    }

    /** the skill animations around the monster */
    final void updatePosition() {
        super.updateSlots();
    }

    /** the special monster's mode (message 1225) */
    int mode;

    final void setAction(int action) {
        this.setAction(action, 0);
    }
}
