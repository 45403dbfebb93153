/*
 * Runs a scrolling scene of creatures kept in four layer lists, plus a camera object and an
 * optional ShooterEnemy overlay, all driven by the host GameScreen. initScene has to run before
 * update or paintScene, since it creates the lists and the camera. Each update moves the camera
 * and updates every creature against it. It then queues and removes creatures, reports item
 * changes through setPlayback, creates or fires the overlay from host counter 2, and spawns new
 * creatures from world events. Painting goes from layer 0 to 3, then the overlay, the bar and the
 * camera, so the camera is drawn on top.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class MapScene implements PositionTable
{
	private GameScreen host;			
	private ObjectLists layers;
	private ScrollPanel camera;
	private ShooterEnemy overlay;
					
	MapScene()
	{
	}
	
	final void initScene(GameScreen host)
	{
		this.host = host;
		// The loops in this class assume exactly four layers, matching the count given here.
		layers = new ObjectLists(this, 4);
		camera = new ScrollPanel(host.getWorld().getKind(), host);
		camera.setPosition(0.0F, 300F);
		camera.setVelocity(8F, 0.0F);		
	}
	
	final void paintScene(Graphics graphics, int i)
	{
		for(int j = 0; j < 4; j++)
		{
			for(int k = 0; k < layers.countOf(j); k++)
				layers.getItem(j, k).paint(graphics, i);
		}

		if(overlay != null)
			overlay.paint(graphics, i);
			
		MovingObject cam = camera;
		if(cam.checkFlag(4) && cam.checkFlag(0) && cam.scene.hasBonus(0))
		{
			// Bar above the camera object showing how much of counter 4 is left
			int vx = cam.scene.getViewport()[0];
			int vy = cam.scene.getViewport()[1];
			int w = GameScreen2.currentFrame.getFrameWidth(69) - 4;
			// Centres the bar on the camera: with a frame width of 44, w is 40 and x is the camera
			// x plus vx minus 20.
			int x = (int)cam.x + vx - (w >> 1);
			// Sits 4 pixels above the hit box, using the alternate height when flag bit 2 is set.
			int y = (int)cam.y + vy - ((cam.flags & 2) != 0 ? cam.hitBox.getAltHeight() : cam.hitBox.getHeight()) - 4;
			int value = cam.scene.getCounters() == null ? -1 : cam.scene.getCounters().getValue(4);
			GameScreen2.currentFrame.drawFrame(69, x, y, 0);

			x += 2;
			y += 2;

			int max = cam.scene.getCounters() == null ? -1 : cam.scene.getCounters().getMax(4);
			graphics.setColor(0x16c2c9);
			// The fill shrinks as the counter grows: w 40, value 1 and max 4 give a width of 30,
			// drawn 2 pixels inside the frame.
			graphics.fillRect(x, y, w - value * w / max, 2);
		}

		camera.paint(graphics, i);
	}

	final void update()
	{
		// The camera moves first so the isLower and collision checks below use its position for
		// this frame.
		camera.update();
		
		if(host.getPhase() > 0)
		{
			// Holds the state of the last creature in the current layer that was queued with a
			// state to report; it is cleared after each layer.
			int lastActionIndex = -1;
			Vector trashStack = new Vector(); 
			
			for(int i1 = 0; i1 < 4; i1++)
			{
				for(int j1 = 0; j1 < layers.countOf(i1); j1++)
				{				
					Creature p;
					(p = layers.getItem(i1, j1)).update();

					if(p.isState2(0))
					{
						if(p.isLower(camera))
							p.setMode(Index.modeThree);
						else
							p.setMode(Index.modeTwo);
							
						if(p.collidesWith(camera))
						{
							if(p.isInGroup(2))
							{
								if(!p.checkFlag(4))
								{
									// With a positive item 3 count the creature is collected and
									// counter 4 drops by one; otherwise it goes to state 8 and is
									// reset.
									boolean coin = host.getItems() != null && host.getItems().getCount(3) > 0;
									
									if(coin)
									{
										p.setCollected(true);
										camera.react();
										int layer = host.getWorld().getLayer();
										if(camera.scene.getCounters() != null)
											camera.scene.getCounters().adjust(4, layer, -1);
									} else
									{
										p.setState(8);
										p.reset();
										p.resetPath();
									}
								}
							}
							
							else p.resetPath();
						}
					}
				
					// A fresh copy is widened so the host viewport is left untouched: {0, 0, 640,
					// 360} becomes {-100, -100, 840, 560}, a 100 pixel margin on each side.
					int viewport[] = new int[4];
					
					System.arraycopy(host.getViewport(), 0, viewport, 0, host.getViewport().length);
					viewport[0] -= 100;
					viewport[1] -= 100;
					viewport[2] += 200;
					viewport[3] += 200;
					
					if (!p.intersects(viewport))
					{
						if (p.isState2(1))
							lastActionIndex = p.getState();
						// Removal waits until all layers are walked, since removing by index here
						// would skip the next creature.
						trashStack.addElement(p);
					}
					
					else if (p.isState2(2))
					{
						lastActionIndex = p.getState();
						trashStack.addElement(p);
					}
				}

				// State 8 adds one to item 8 and takes one from item 0; any other recorded state
				// adds one to the item of that number.
				switch(lastActionIndex)
				{
					case -1: 
						break;
						
					case 8: 
						setPlayback(8, 1);
						setPlayback(0, -1);
						break;
						
					default: 
						setPlayback(lastActionIndex, 1);
						break;
				}
				
				lastActionIndex = -1;
			}

			for (int k1 = 0; k1 < trashStack.size(); k1++)
			{
				Creature p = (Creature)trashStack.elementAt(k1);
				if(layers.containsItem(p)) layers.removeItem(p);
			}
			
			trashStack.removeAllElements();

			int level = getLevelValue(2);
			// Rounds down to a multiple of 100, so 356 gives 300.
			int bucket = level / 100 * 100;
			
			if(overlay == null)
			{
				// The overlay is built on the frame the counter reaches the world delay; events
				// are fired only from later frames.
				if(level >= host.getWorld().getDelay())
				{
					Timeline timeline = host.getWorld();
					overlay = new ShooterEnemy(timeline.getStartTime(), timeline.getEndTime(), timeline.getDuration(), host);
					overlay.setPosition(host.getViewport()[2], 280F);
				}
			}
			
			else
			{
				Vector events;
				
				if((events = host.getWorld().takeValues(bucket)) != null)
				{
					for(int l1 = 0; l1 < events.size(); l1++)
					{
						// High 16 bits and low 16 bits are passed separately
						Integer integer = (Integer)events.elementAt(l1);
						// A value of 0x00030005 gives 3 and 5.
						int i = integer.intValue() >> 16;
						int j = integer.intValue() & 0xffff;
						overlay.fire(-80, -40, i, camera, j);
					}
				}
			}

			if(overlay != null)
				overlay.update();
			
			spawnUnits();
			
			// While the flag is set and the phase is below 2, only creatures where isState2(0)
			// holds are deactivated; otherwise all are made active.
			if(host.getCounters().isSet(4) && host.getPhase() < 2)
				setAllActive(false);
			else
				setAllActive(true);
		}
	}
	
	/**
	 * Keys of the event table give the x offset past the viewport's right edge, so key 1234 with a
	 * viewport at 50 and 640 wide spawns at 724. The event row sets both y, 260 plus 30 per row,
	 * and the layer list, so it has to be a valid layer index. State 0 targets the first position.
	 * States 1 and 2 target the second position, 40 pixels lower per state, and states 3 to 7 the
	 * third. States from 8 up get no target.
	 */
	private void spawnUnits()
	{
		int level = getLevelValue(2);
		float a = computeOffset();

		Hashtable table;
		Enumeration enumeration = (table = host.getWorld().takeEventsUpTo(level)).keys();
		
		while(enumeration.hasMoreElements())
		{
			Integer k = (Integer)enumeration.nextElement();
			Vector spawnStack = (Vector)table.get(k);
			
			for(int i = 0; i < spawnStack.size(); i++)
			{
				Event e;
				int j = (e = (Event)spawnStack.elementAt(i)).getRow();
				int q = e.getType();
				int l = e.getParam();
				int m = k.intValue() % 100;
				int spawnX = host.getViewport()[0] + host.getViewport()[2] + m;
				Creature creature = new Creature(ImageCache.getSprite(309), q, l, host);

				creature.setPosition(spawnX, 260 + j * 30);
				creature.setVelocity(a, 0.0F);
				int j2;
				if((j2 = creature.getState()) == 0)
					creature.setTarget(positions[0][0], positions[0][1], 10);
				else
				if(j2 < 3)
					creature.setTarget(positions[1][0], positions[1][1] + j2 * 40, 10);
				else
				if(j2 < 8)
					creature.setTarget(positions[2][0], positions[2][1] + (j2 - 3) * 40, 10);
				layers.lists[j].addElement(creature);				
			}
		}
	}

	/**
	 * Reapplies computeOffset, which depends on the item 1 count, to every creature except those
	 * where isState2(1) holds.
	 */
	final void refresh()
	{
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < layers.countOf(i); j++)
			{
				Creature m;
				if(!(m = layers.getItem(i, j)).isState2(1))
					m.setVelocity(computeOffset(), 0.0F);
			}
		}
	}
	
	private void setAllActive(boolean flag)
	{
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < layers.countOf(i); j++)
			{
				Creature p;
				if((p = layers.getItem(i, j)).isState2(0) || flag)
					p.active = flag;
			}
		}
	}
	
	/**
	 * Does nothing when the host has no item store.
	 */
	private void setPlayback(int i, int j)
	{
		if(host.getItems() == null)
			return;
		
		host.getItems().add(i, j);
	}
	
	/**
	 * Start X plus start Y times the item 1 count: 2 and 1 with a count of 4 give 6.
	 */
	private float computeOffset()
	{
		return host.getWorld().getStartX() + host.getWorld().getStartY() * host.getItems().getCount(1);
	}
	
	private int getLevelValue(int i)
	{
		return host.getCounters().getValue(2);
	}	
}
