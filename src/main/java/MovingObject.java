// MovingObject – base class for mobile game entities.
class MovingObject implements PositionTable {

	GameScreen scene;

	private Index frameCounter;  // frame index
	Sprite sprite;
	int kind;

    // Position & physics
    int flags;
    float x, y;                   // current position
    float targetX, targetY;       // target position
    float speedX, speedY;         // velocity
    float accelX, accelY;         // acceleration per frame
    Bounds hitBox;             // local-space hit box
    boolean active;                // active flag
    private int state;

	// Constructor
	public MovingObject(GameScreen scene, int maxFrame) {
		this.scene = scene;
		frameCounter = new Index(maxFrame);
		active = true;
	}

	// update – advance one logical frame while active.
	// When x/y equal the targets, the targets advance by the velocity and x/y snap to them;
	// otherwise only x and y move by the velocity.
	// Afterwards the acceleration is applied to the velocity.
	void update() {
		if (!active) {
			return;
		}
		// After setPosition the position equals the target, so the target moves by the velocity
		// and the position follows it. At (10, 5) with speed (2, 0), both become (12, 5).
		if (x == targetX && y == targetY) {
			targetX += speedX;
			targetY += speedY;
			x = targetX;
			y = targetY;
		} else {
			x += speedX;
			y += speedY;
		}
		// Apply acceleration to velocity
		speedX += accelX;
		speedY += accelY;

	}

	// getBounds – returns the hit box offset by the current position.
	// With flag 0x2 set, width and height are swapped.
	final int[] getBounds() {
		int[] values = hitBox.copyValues();
		values[0] += (int) x;
		values[1] += (int) y;
		if ((flags & 0x2) != 0) {
			// Swaps width and height without a temporary: 4 and 6 become 10 and 4, then 10 and 6,
			// then 6 and 4.
			values[2] = values[2] + values[3];
			values[3] = values[2] - values[3];
			values[2] = values[2] - values[3];
		}
		return values;
	}

    // intersects – overlap test between this object and a rectangle {x, y, w, h}.
    final boolean intersects(int[] parBounds) {
        // Only the left and top tests add the hit box offset; the right and bottom tests compare
        // the raw position.
        if (x + hitBox.getX() < parBounds[0]
                || x > (parBounds[0] + parBounds[2])
                || y + hitBox.getY() < parBounds[1]
                || y > (parBounds[1] + parBounds[3])) {
            return false;
        }
        return true;
    }

    // setHitBox – builds this instance's Bounds.
    final void setHitBox(int shape, int width, int height, int centerX, int centerY, int extra) {
        hitBox = new Bounds(this, shape, width, height, centerX, centerY, extra);
    }

	final boolean checkFlag(int flag) {
		// Returns false while the scene has no counters.
		if (scene.getCounters() == null) {
			return false;
		}
		return scene.getCounters().isFlagSet(flag);
	}

	final boolean isState(int var) {
		if (frameCounter.getValue() == var) {
			return true;
		}
		return false;
	}

	final void setMode(int value) {
		frameCounter.setValue(value);
	}

	final void setPosition(float newX, float newY) {
		x = newX;
		y = newY;
		// Matching the targets to the position keeps update in its target-following branch.
		targetX = x;
		targetY = y;
	}

	final void setVelocity(float dx, float dy) {
		speedX = dx;
		speedY = dy;
	}

	final int getState() {
		return state;
	}

	final void setState(int value) {
		state = value;
	}

	final boolean isAllowed(int parProfession) {
		return scene.isState(parProfession);
	}

}  // end class MovingObject
