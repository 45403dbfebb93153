import javax.microedition.lcdui.Graphics;

final class Creature extends MovingObject {
    private static int[][] frameMap = {
        { 4, 13 }, { 5, 14 }, { 6, 15 }, { 7, 16 }, { 8, 17 },
        { 9, 18 }, { 10, 19 }, { 11, 20 }, { 12, -1 }, { 23, -1 }
    };
    private static int[][] groups = { { 0, -1 }, { 1, 0, 1, 2, 3 }, { 2, 4, 5, 6, 7 }, { 3, 8, 9 } };
    private MovePath path;
    private boolean autoMove;
    private int cycleIndex;
    private boolean pendingStop;
    private int moveState;

    static int getSpriteFrame(int creatureId) {
        return frameMap[creatureId][1];
    }

    public Creature(Sprite sprite, int creatureId, int attribute, GameScreen screen) {
        super(screen, Index.modeThree);
        this.sprite = sprite;
        this.kind = frameMap[creatureId][0];
        this.flags = attribute;
        this.setState(creatureId);
        MovingObject object = this;
        int tileWidth = 0;
        int tileHeight = 0;
        int[] bounds = new int[] { 0, 0, 0, 0 };
        if (object.sprite != null) {
            tileWidth = object.sprite.tileWidth(object.kind);
            tileHeight = object.sprite.tileHeight(object.kind);
            object.sprite.fillHitBox(object.kind, 0, bounds, object.flags);
        }
        object.setHitBox(tileWidth, tileHeight, bounds[0], bounds[1], bounds[2], bounds[3]);
        this.moveState = 0;
        this.active = true;
        this.x = this.targetX;
        this.y = this.targetY;
        this.speedX = 0.0F;
        this.speedY = 0.0F;
        this.accelX = 0.0F;
        this.accelY = 0.0F;
    }

    final void paint(Graphics canvas, int scene) {
        if (!this.isState(scene)) {
            return;
        }

        MovingObject object = this;
        if (this.sprite != null) {
            Sprite sprite = object.sprite;
            int frame = object.kind;
            int drawX = (int)object.x;
            drawX += object.scene.getViewport()[0];
            int drawY = (int)object.y;
            sprite.drawFrame(frame, drawX, drawY + object.scene.getViewport()[1], object.flags);
        }
    }

    final void update() {
        super.update();
        if (!this.checkFlag(4) && this.pendingStop) {
            this.resetPath();
            this.active = true;
            this.pendingStop = false;
        }

        if (this.path != null) {
            float threshold = GraphicsUtil.max(20.0F, GraphicsUtil.max(GraphicsUtil.absFloat(this.speedX), GraphicsUtil.absFloat(this.speedY)));
            if (GraphicsUtil.absFloat(this.targetX - this.x) < threshold
                    && GraphicsUtil.absFloat(this.targetY - this.y) < threshold
                    && this.isState2(1)) {
                this.moveState = 2;
            }
        }

        if (this.autoMove) {
            int[] directions = new int[] { 0, 7, 3, 4 };
            int flags = directions[this.cycleIndex % directions.length];
            this.flags = flags;
            ++this.cycleIndex;
        }
    }

    final boolean isInGroup(int groupId) {
        for (int i = 1; i < groups[groupId].length; ++i) {
            if (groups[groupId][i] == this.getState()) {
                return true;
            }
        }
        return false;
    }

    private void moveTo(float targetX, float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        int frames = this.path.frames;
        this.accelX = computeSteer(this.speedX, targetX - this.x, frames);
        this.accelY = -computeSteer(-this.speedY, this.y - targetY, frames);
    }

    private static float computeSteer(float speed, float delta, int frames) {
        float result;
        if (!GraphicsUtil.signsMatch(speed, delta)) {
            float accelMagnitude = GraphicsUtil.absFloat(delta);
            result = 2.0F * (accelMagnitude + GraphicsUtil.absFloat(speed) * (float)frames) / (float)(frames * frames);
            if (delta < 0.0F) {
                result = -result;
            }
        } else {
            result = 2.0F * (delta - speed * (float)frames) / (float)(frames * frames);
        }
        return result;
    }

    final boolean collidesWith(MovingObject other) {
        if (!other.hitBox.isEnabled()) {
            return false;
        }

        int[] otherBounds = other.getBounds();
        int[] thisBounds = this.getBounds();

        if (thisBounds[0] + thisBounds[2] < otherBounds[0] || thisBounds[0] > otherBounds[0] + otherBounds[2]
                || thisBounds[1] + thisBounds[3] < otherBounds[1] || thisBounds[1] > otherBounds[1] + otherBounds[3]) {
            return false;
        }

        return this.isState2(0);
    }

    final boolean isLower(MovingObject other) {
        return this.y > other.y;
    }

    final void resetPath() {
        if (this.path == null) {
            this.moveState = 2;
            return;
        }

        if (this.isInGroup(3)) {
            this.moveTo(this.path.targetX, this.path.targetY);
            this.setMode(Index.modeFive);
            return;
        }

        int creatureId = this.getState();
        this.kind = frameMap[creatureId][1];
        this.moveTo(this.path.targetX, this.path.targetY);
        this.moveState = 1;
        this.setMode(Index.modeSeven);
    }

    final void setAutoMove(boolean value) {
        this.autoMove = true;
    }

    final void setTarget(int targetX, int targetY, int totalFrames) {
        this.path = new MovePath(this, totalFrames, targetX, targetY);
    }

    final void reset() {
        this.path = null;
    }

    final boolean isState2(int moveState) {
        return this.moveState == moveState;
    }

    final void setCollected(boolean value) {
        this.pendingStop = value;
    }
}
