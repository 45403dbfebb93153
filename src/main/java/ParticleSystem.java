/*
 * Runs up to five screen effects at once; each is either a set of particles or, with flag 256, a
 * single animation. spawn builds an instance and puts it in a slot. draw, called each frame,
 * advances and redraws every instance, restarts it when its delay runs out and repeats remain, and
 * frees the slot once repeats drops below zero. Bits of flags choose the start position, motion,
 * look, and whether coordinates follow the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {
  /**
   * Six colors, one picked at random for each flag 1 particle.
   */
  private static int[] idx = new int[] { 16711680, 65280, 255, 16776960, 16711935, 65535 };

  private Particle[] particles;

  private int delay;

  private int flags;

  private int repeats;

  private int[] spawnArgs;

  private Sprite sprite;

  private AnimationPlayer player;

  /**
   * Bounds shared by all instances; each init overwrites them.
   */
  public static short[] clipMin = new short[2];

  public static short[] clipMax = new short[2];

  private static ParticleSystem[] instances = new ParticleSystem[5];

  private boolean hasFlag(int i) {
    return (this.flags & i) != 0;
  }

  private void release() {
    this.particles = null;
    this.delay = 0;
    this.flags = 0;
    this.player = null;
    this.sprite = null;
    this.spawnArgs = null;
    GameCanvas.collectGarbage();
  }

  private void init(int particles, int cooldown, int flags, int gx, int gy, int g4, int g5, int g6, int g7) {
    this.flags = flags;
    this.delay = cooldown;
    // Flag 64 works in fixed screen space; otherwise the bounds follow the current camera view.
    if (hasFlag(64)) {
      clipMin[0] = 0;
      clipMin[1] = 0;
      clipMax[0] = 640;
      clipMax[1] = 360;
    } else {
      clipMin[0] = (short) GameScreen2.cameraX;
      clipMin[1] = (short) GameScreen2.cameraY;
      clipMax[0] = (short) (GameScreen2.cameraX + 640);
      clipMax[1] = (short) (GameScreen2.cameraY + 360);
    }
    // Animation mode: the particles argument is used as the sequence number, and no particles are
    // made.
    if (hasFlag(256)) {
      this.player = new AnimationPlayer(this.sprite, particles);
      this.player.loop = false;
      return;
    }
    this.particles = new Particle[particles];
    // Gravity is a static shared by every particle.
    Particle.gravity[0] = 0;
    Particle.gravity[1] = 1;
    // Flag 8 starts particles at the bottom edge with upward speeds down to -2*gy; otherwise they
    // start at the top and fall.
    int i = hasFlag(8) ? 360 : 0;
    int yx = hasFlag(64) ? 0 : GameScreen2.cameraX;
    int ys = hasFlag(64) ? 0 : GameScreen2.cameraY;
    for (int i1 = 0; i1 < particles; i1++) {
      this.particles[i1] = new Particle();
      // Lifetime is drawn between a sixth and three quarters of the cooldown, so cooldown 60 gives
      // 10 to 45; it is stored as a byte.
      this.particles[i1].life = (byte) GameScreen2.randomRange(cooldown / 6, cooldown * 3 / 4);
      if (hasFlag(32)) {
        this.particles[i1].pos[0] = (short) (yx + GameScreen2.randomRange(0, 640));
      } else {
        this.particles[i1].pos[0] = (short) (yx + 320);
      }
      this.particles[i1].pos[1] = (short) (ys + i);
      this.particles[i1].velocity[0] = (short) GameScreen2.randomRange(-gx, gx);
      if (hasFlag(8)) {
        this.particles[i1].velocity[1] = (short) GameScreen2.randomRange(gy * -2, 0);
      } else {
        this.particles[i1].velocity[1] = (short) GameScreen2.randomRange(0, gy);
      }
      // Flag 1 gives a random color and a 1 to 3 pixel size, flag 2 a frame group from 0 to 2, and
      // flag 512 group 3.
      if (hasFlag(1)) {
        int i2 = GameScreen2.randomRange(0, 5);
        this.particles[i1].depth = idx[i2];
        this.particles[i1].flags = (byte) GameScreen2.randomRange(1, 3);
      } else if (hasFlag(2)) {
        this.particles[i1].flags = (byte) GameScreen2.randomRange(0, 2);
      } else if (hasFlag(512)) {
        this.particles[i1].flags = 3;
      }
    }
  }

  public static boolean spawn(boolean hasPriority, int particles, int cooldown, int flags, int peakX, int peakY, int duration) {
    // A priority effect takes only slot 0 and fails when it is occupied; others take the first
    // free slot from 1 to 4 and fail when none is free.
    if (hasPriority && instances[0] != null) {
      return false;
    }
    int i = -1;
    for (int i1 = 1; i1 < 5; i1++) {
      if (instances[i1] == null) {
        i = i1;
        break;
      }
    }
    if (i == -1 && !hasPriority) {
      return false;
    }
    ParticleSystem particleSystem = new ParticleSystem();
    if ((flags & 0x100) != 0 || (flags & 2) != 0 || (flags & 0x200) != 0) {
      particleSystem.sprite = ImageCache.getSprite(48);
    }
    particleSystem.repeats = duration;
    // Spawn arguments are kept only when repeats remain, and only those instances can restart.
    if (duration > 0) {
      particleSystem.spawnArgs = new int[5];
      particleSystem.spawnArgs[0] = particles;
      particleSystem.spawnArgs[1] = cooldown;
      particleSystem.spawnArgs[2] = flags;
      particleSystem.spawnArgs[3] = peakX;
      particleSystem.spawnArgs[4] = peakY;
      particleSystem.init(particles, cooldown, flags, peakX, peakY, 0, 640, 0, 360);
    } else {
      particleSystem.init(particles, cooldown, flags, peakX, peakY, 0, 640, 0, 360);
    }
    if (hasPriority) {
      instances[0] = particleSystem;
    } else {
      instances[i] = particleSystem;
    }
    return true;
  }

  public static void draw(Graphics g, boolean f) {
    for (int i = 0; i < 5; i++) {
      if (instances[i] != null) {
        ParticleSystem particleSystem = instances[i];
        boolean bl = f;
        Graphics graphics = g;
        ParticleSystem particleSystem2 = particleSystem;
        // When delay runs out, repeats is decremented whether or not a restart happens, and
        // nothing is drawn that frame; duration n gives n+1 runs in all, the last restart coming
        // in the frame the slot is freed.
        if (particleSystem.delay-- < 0) {
          if (particleSystem2.repeats-- >= 0 && particleSystem2.spawnArgs != null) {
            particleSystem2.init(particleSystem2.spawnArgs[0], particleSystem2.spawnArgs[1],
                            particleSystem2.spawnArgs[2], particleSystem2.spawnArgs[3],
                            particleSystem2.spawnArgs[4], 0, 640, 0, 360);
          }
        } else if (particleSystem2.hasFlag(256) && particleSystem2.player != null) {
          particleSystem2.player.advance();
          particleSystem2.player.drawWithFlags(graphics, 320, 180, 0);
          // Frees the player and sprite once the animation has ended and no repeats remain; the
          // slot itself is emptied by the repeats check below.
          if (particleSystem2.player.isFinished() && particleSystem2.repeats <= 0) {
            particleSystem2.release();
          }
        } else if (particleSystem2.particles != null && particleSystem2.repeats >= 0) {
          for (int i2 = 0; i2 < particleSystem2.particles.length; i2++) {
            particleSystem2.particles[i2].update(particleSystem2.hasFlag(2) || particleSystem2.hasFlag(512),
                          particleSystem2.hasFlag(4));
            // Dead particles are skipped unless flag 4 is set, and when f is true only instances
            // with flag 128 are drawn.
            if (particleSystem2.particles[i2].isDead() && !particleSystem2.hasFlag(4) || bl && !particleSystem2.hasFlag(128)) {
              continue;
            }
            int i3 = particleSystem2.particles[i2].getX(particleSystem2.hasFlag(64));
            int i4 = particleSystem2.particles[i2].getY(particleSystem2.hasFlag(64));
            graphics.setClip(0, 0, 640, 360);
            if (particleSystem2.hasFlag(1)) {
              graphics.setColor(particleSystem2.particles[i2].depth);
              // Flag 1 particles are filled squares whose side is the particle's flags value.
              graphics.fillRect(i3, i4, particleSystem2.particles[i2].flags, particleSystem2.particles[i2].flags);
              continue;
            }
            // Sprite particles draw frame flags*4 + depth of sprite 48.
            if ((particleSystem2.hasFlag(2) || particleSystem2.hasFlag(512)) &&
                particleSystem2.sprite != null)
              particleSystem2.sprite.drawFrameAt(
                  (particleSystem2.particles[i2].flags << 2) + particleSystem2.particles[i2].depth, i3, i4, 0);
          }
        }

        // Empties the slot once repeats has gone negative.
        if (instances[i].repeats < 0) {
          instances[i].release();
          instances[i] = null;
        }
      }
    }
  }
}
