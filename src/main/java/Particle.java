/**
 * Moves one particle each update by adding the shared gravity, which is static for all particles,
 * to its velocity and then velocity to position, both kept as shorts. update can also pick a
 * random depth, and with clipping on, a particle leaving ParticleSystem's box dies, first jumping
 * to a random point inside if its life exceeds 15. getX and getY give camera-relative coordinates
 * unless absolute is requested.
 */
public final class Particle
{
    int depth;
    byte flags;
    short[] pos = new short[2];
    short[] velocity = new short[2];
    static short[] gravity = new short[2];
    byte life;

    final boolean isDead()
    {
        if (this.life < 0)
        {
            return true;
        }
        
        return false;
    }

    public final void update(boolean animate, boolean clip)
    {
        // Because of the post-decrement, life n gives n moves, and the next call drops life to -1;
        // life 1 moves once and is dead after the second call.
        if (this.life-- > 0)
        {
            for (int i = 0; i < 2; ++i)
            {
                this.velocity[i] = (short)(this.velocity[i] + gravity[i]);
                this.pos[i] = (short)(this.pos[i] + this.velocity[i]);
            }

            if (animate)
            {
                this.depth = GameScreen2.randomRange(0, 3);
            }

            if (clip && (this.pos[0] < ParticleSystem.clipMin[0] || this.pos[0] > ParticleSystem.clipMax[0] || this.pos[1] < ParticleSystem.clipMin[1] || this.pos[1] > ParticleSystem.clipMax[1]))
            {
                if (this.life > 15)
                {
                    this.pos[0] = (short)GameScreen2.randomRange(ParticleSystem.clipMin[0], ParticleSystem.clipMax[0]);
                    this.pos[1] = (short)GameScreen2.randomRange(ParticleSystem.clipMin[1], ParticleSystem.clipMax[1]);
                }

                this.life = -1;
            }
        }
    }

    final int getX(boolean absolute)
    {
        if (absolute)
        {
            return this.pos[0];
        }

        return this.pos[0] - GameScreen2.cameraX;
    }

    final int getY(boolean absolute)
    {
        if (absolute)
        {
            return this.pos[1];
        }

        return this.pos[1] - GameScreen2.cameraY;
    }
}
