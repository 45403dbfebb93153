/*
 * Drives an enemy that fires Creature shots at a ScrollPanel target. fire() stores the target,
 * spawns a shot and plays body sequence 2. update() then moves each shot, records hits and escapes
 * in the scene's item counters, picks the next body sequence, and stores the draw position that
 * paint() uses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ShooterEnemy extends MovingObject 
{

    private AnimationPlayer   body;

    private ScrollPanel      target;
    private Vector            shots;
           
    public ShooterEnemy(int anim, int tarid, int flipie, GameScreen game)
    {			    
		super(game, Index.modeThree);
		this.flags = flipie;        
        body = new AnimationPlayer(ImageCache.getSprite(anim), tarid);
        body.loop = true;
		shots = new Vector();
    }
	
	
    final void update() 
    {
        super.update();
        int iIndex;
		Creature creature0;
        body.advance();
		if(shots != null || !isOffScreen())
		for(iIndex = 0; iIndex < shots.size(); iIndex++)
		{
			creature0 = (Creature)shots.elementAt(iIndex);
			// A shot below the target switches to mode three; otherwise it is set on.
			if(creature0.isLower(target))
				creature0.setMode(Index.modeThree);
			else
				creature0.setMode(Index.modeOn);
			         
            creature0.update();
            // A hit adds one to counter 8, takes one from counter 0 and drops the shot.
            if(creature0.collidesWith(target))
            {
	            scene.getItems().addAt(8, 1);
	            scene.getItems().addAt(0, -1);
	            shots.removeElementAt(iIndex);
            }
            // A shot leaving the viewport counts on counter 9, and stepping the index back keeps
            // the next shot from being skipped after the removal.
            if(!creature0.intersects(scene.getViewport()))
            {
                scene.getItems().addAt(9, 1);
                shots.removeElementAt(iIndex);
                iIndex--;
            }
        }            
        int tlX = scene.getViewport()[0]; 
        int tlY = scene.getViewport()[1];
        // speed and priority hold the screen position that paint() passes to drawFrame: the world
        // position shifted by the viewport origin.
        body.speed = (int)x + tlX;
        body.priority =  (int)y + tlY;
        // Firing sequence 2 is left alone until it finishes, so a shot's animation is never cut
        // short.
        if(body.isFinished() && body.sequence == 2 || body.sequence != 2)
        {
	        if(!isOffScreen() && !checkFlag(4) || scene.getState() >= 2)
	        {
		        body.setSequence(1);
		        body.delay = flags;
	        }
	        else
	        {
		        // delay gets the inverse of flags: flags 0 gives 1, and any other value gives 0.
		        int i = flags != 0 ? 0 : 1;
		        body.setSequence(0);
		        body.delay = i;
	        }
        }
        if(isOffScreen() && (!checkFlag(4) || scene.getState() >= 2))
        {						
		    // Horizontal speed grows with counter 1; for example, start X 2, start Y 0.5 and count
		    // 4 give 2 + 0.5*4 = 4.
		    float temp = scene.getWorld().getStartX() + scene.getWorld().getStartY() * scene.getItems().getCount(1);
	        setVelocity(temp, 0.0F);
        }
        else
        if(x != 0.0F)
        {
            setVelocity(0.0F, 0.0F);        
            return;
        }
    }


    private boolean isOffScreen() {
        if (x > 430.0F)
            return true;
        else
            return false;
    }


    final void paint(Graphics g, int mode) 
    {
	    int iIndex;
		if(shots != null)
	        for(iIndex = 0; iIndex < shots.size(); iIndex++)
	        {
		        Creature creature;
		        (creature = (Creature)shots.elementAt(iIndex)).paint(g, mode);
	        }

        // Shots are drawn in every mode, but the body is drawn only in its own mode.
        if(!isState(mode)){
            return;
        }

        if(body == null)
        {
            return;
        }
	
	
        AnimationPlayer a = body;
        if (a.animation == null || a.tick < 0) {
            return;
        }
        
        a.animation.drawFrame(
            g,
            a.sequence,
            a.frameIndex,
            a.speed,
            a.priority,
            a.delay,
            0,
            0);
    }

	final void fire(int xx, int yy, int seq, ScrollPanel targetId, int time)
	{
		target = targetId;
		Creature shot = new Creature(ImageCache.getSprite(309), seq, 0, scene);
		// Shots start 80 left of and 40 above the enemy and head for the target's current position
		// over the given time.
		float xPos = x + -80;
		float yPos = y + -40;	
		shot.setPosition(xPos, yPos);
		shot.setTarget((int)this.target.x, (int)this.target.y, time);
		shot.resetPath();			
		shot.setAutoMove(true);
		shots.addElement(shot);
        int i = flags != 0 ? 0 : 1;		
		body.setSequence(2);
		body.frameIndex = 2;
		body.delay = i;
	}
}
