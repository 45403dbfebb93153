/*
 * Drives a MIDP canvas on its own thread: run repaints at least minFrameGap ms apart until
 * runState turns negative, then ends the MIDlet. Each paint computes the frame delta, clears the
 * per-frame key masks and calls the subclass's renderFrame with currentGraphics set. Key events
 * become bits in static masks through two key-code tables built by the constructor. Records are
 * read from chunked resource files: loadResource parses the header and chunk 0's offset table, and
 * readRecord switches chunks and seeks forward, reopening the stream to go back. Everything else
 * is drawing helpers (gradients, tiled overlay, antialiased lines, box union and intersection) and
 * string lookup, all on shared static state.
 */
import java.util.Vector;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Subclasses supply renderFrame; nearly all state is static and the constructor stores itself in
 * instance, so only one canvas works at a time.
 */
abstract public class GameCanvas
extends Canvas
implements Runnable {

	/**
	 * Drawing helpers draw on currentGraphics; defaultGraphics is the Graphics of the paint in
	 * progress, which setGraphics(null) restores.
	 */
	public static Graphics currentGraphics = null;
	private static Graphics defaultGraphics = null;

	private static boolean paused;
	/**
	 * -1 means stopped and 0 running; run loops while it is not negative, and start2 only starts a
	 * thread while it is negative.
	 */
	static int runState;
	private static long frameTime;
	/**
	 * Set by resume and cleared at the end of the next paint, so renderFrame can tell it is
	 * drawing the first frame after a resume.
	 */
	static boolean justResumed;

    private static int width      = 640;
    private static int height     = 360;
    private static Display display;
    private static boolean  ready;
    
    private static MIDlet  midlet; 

    /**
     * Minimum milliseconds from one frame start to the next in run; 100 ms caps the loop at about
     * 10 frames a second.
     */
    private static int minFrameGap  = 100;
    private long           lastTime;
    private long           lastFlashTime;
    static int            frameDelta;
    private static long    previousFrameTime;
    private static int     elapsedTime;
    /**
     * Computed as 10000 / frameDelta, so it holds frames per second in tenths: a 100 ms frame
     * gives 100.
     */
    static int            fps;
    static int            frameCount;

    static GameCanvas      instance;
    
	static boolean isEmulator = false;

	// sprite of the inline text icons (codes %a..%z, see TextRenderer.escapeIndex)
	static Sprite dataBuffer;

    public static byte[] saveData;
    public static Vector messageQueue;
    static Graphics canvasGraphics;
    static String userLabel;
    static int optionCount;
    public static Sprite currentFrame;
    public static Image screenImage;
    public static Graphics screenGraphics;
    public static int redrawState;
    public static PacketDecoder activeConnection;
    public static Vector actionQueue;
    /**
     * Strings for negative ids, keyed by Integer and read by getStringEntry.
     */
    static Hashtable cache;
    static HeroUnit player;
    static int cursorIndex;
    static boolean canSkip;
    /**
     * Row 0 holds the primary strings and row 1 the secondary ones, indexed by non-negative ids.
     */
    static String[][] keyTable;
    public static Vector listeners = new Vector();
    public static int[] confirmOptions;
    public static AnimationPlayer scrollArrows;
    public static boolean autoCombat;
    public static boolean proxyMode;

    // draws one frame into currentGraphics
    abstract void renderFrame();

    public GameCanvas(Object midletObj, Object displayObj) {
        instance = this;
        // ready starts true so paint returns at once until run clears it.
        runState = -1;
        ready    = true;
        
        midlet  = (MIDlet)midletObj;
        display = (Display)displayObj;
        
        enterFullScreen();

        // Each value is a key index that keyPressed turns into a bit with 1 << index, so indices
        // must stay below 32; digits 48..57, 0x23 and 0x2a are the MIDP codes for
        // KEY_NUM0..KEY_NUM9, KEY_POUND and KEY_STAR.
        keyMapPrimary = new Hashtable();
        keyMapPrimary.put(new Integer(48),        new Integer(6));
        keyMapPrimary.put(new Integer(49),        new Integer(7));
        keyMapPrimary.put(new Integer(50),        new Integer(1));
        keyMapPrimary.put(new Integer(51),        new Integer(9));
        keyMapPrimary.put(new Integer(52),        new Integer(3));
        keyMapPrimary.put(new Integer(53),        new Integer(5));
        keyMapPrimary.put(new Integer(54),        new Integer(4));
        keyMapPrimary.put(new Integer(55),        new Integer(13));
        keyMapPrimary.put(new Integer(56),        new Integer(2));
        keyMapPrimary.put(new Integer(57),        new Integer(15));
        keyMapPrimary.put(new Integer(0x23),      new Integer(17));
        keyMapPrimary.put(new Integer(0x2a),      new Integer(16));
        keyMapPrimary.put(new Integer(0xfffffffa), new Integer(18));
        keyMapPrimary.put(new Integer(0xfffffff9), new Integer(19));

        // Looked up only when keyMapPrimary has no entry for the code.
        keyMapSecondary = new Hashtable();
        keyMapSecondary.put(new Integer(-5), new Integer(5));
        keyMapSecondary.put(new Integer(-1), new Integer(1));
        keyMapSecondary.put(new Integer(-2), new Integer(2));
        keyMapSecondary.put(new Integer(-3), new Integer(3));
        keyMapSecondary.put(new Integer(-4), new Integer(4));

        // Seeds both clocks so the first frameDelta measures from construction rather than from
        // zero.
        previousFrameTime = now();
        lastTime = previousFrameTime;
    }
    
    /**
     * Reports an emulator when the java.specification.version property exists or either named
     * class loads; Class.forName throws when a class is absent, which the catch turns into false.
     * now() reads the time through Date when this is true.
     */
    private static boolean detectEmulator() {
		boolean isEmu = false;
    	if (System.getProperty("java.specification.version") != null) {
			isEmu = true;
		}
		try {
			if (!isEmu) {
				if (Class.forName("java.applet.Applet") != null) {
					isEmu = true;
				}
			}
		} catch (Exception ex) {
			isEmu = false;
		}
		try {
			if (!isEmu) {
				if (Class.forName("emulator.Emulator") != null) {
					isEmu = true;
				}
			}
		} catch (Exception ex) {
			isEmu = false;
		}
		return isEmu;
    }

    /**
     * The runState check means a second call starts no second thread.
     */
    protected final void start2() {
    	if (runState >= 0) {
    		return;
    	}
    	
    	width  = 640;
    	height = 360;
    	
		isEmulator = detectEmulator();
		
        long time = now();
        if (random == null) {
            random = new Random(time);
        } else {
            random.setSeed(time);
        }
        
        runState = 0;
        new Thread(this).start();
    }


    protected static void pause() {
        if (!paused) {
            paused = true;
        }
    }

    /**
     * Resetting all three clocks to now makes the first frameDelta after a resume close to zero
     * instead of the length of the pause.
     */
    protected final void resume() {
        if (paused) {
            long currentTime = now();
            lastTime = previousFrameTime = frameTime = currentTime;
            paused = false;
            
            enterFullScreen();
            
            justResumed = true;
        }
    }
    
    public void hideNotify() {
        pause();
    }


    public void showNotify() {
        resume();
    }
    
    /**
     * The values land in static fields and start2 sets them back to 640 by 360.
     */
    public void sizeChanged(int w, int h) {
    	this.width  = w;
    	this.height = h;
    }

    static boolean fullScreenSet = false;
    /**
     * fullScreenSet makes the work one-shot: after the first call only TimerThread.shutdown runs,
     * so later calls from run and resume do not set the display again.
     */
    protected final void enterFullScreen() {
    	TimerThread.shutdown();
    	if (GameCanvas.fullScreenSet) {
    		return;
    	}
    	GameCanvas.fullScreenSet = true;
    	if (GameCanvas.display != null) {
    		if (GameCanvas.display.getCurrent() != this) {
    			GameCanvas.display.setCurrent(this);
    		}
    	}
        setFullScreenMode(true);
        GameScreen2.clickState = 3;
    }

    /**
     * run sees the negative state at its next loop check, leaves the loop and calls
     * notifyDestroyed.
     */
    protected final static void stop() {
        runState = -1;
    }
    
    
    public void run() {
        try {
            enterFullScreen();
            // Clearing ready lets paint render; until now it returned early.
            ready = false;
            while (runState >= 0) {
                if (!paused) {
                	TimerThread.shutdown();
                    repaint();
                    // serviceRepaints blocks until paint has finished, so rendering and the wait
                    // below never overlap.
                    serviceRepaints();

                    long timeFrameRendered = now();
                    // Taking the minimum keeps lastTime from lying ahead of the clock if it moves
                    // back, which would stretch the wait. Example: lastTime 1000 and a frame done
                    // at 1040, the loop yields until now reaches 1100, so frame starts stay 100 ms
                    // apart including render time.
                    lastTime = Math.min(lastTime, timeFrameRendered);
                    do {
                        Thread.yield();
                        timeFrameRendered = now();
                        lastTime          = Math.min(lastTime, timeFrameRendered);
                    } while (timeFrameRendered - lastTime < minFrameGap);

                    long timeNow = now();
                    lastTime     = timeNow;
                    // flash the backlight at most every 9 seconds while option 10 is set
                    if (timeNow - lastFlashTime > 9000 && OptionsMenu.getSetting(10) == 1) {
                    	Display.getDisplay(midlet).flashBacklight(0);
                    	Display.getDisplay(midlet).flashBacklight(100);
                    	lastFlashTime = timeNow;
					}
                } else {
                    // While paused the loop only yields, keeping lastTime no later than now so the
                    // first frame after resuming does not wait longer.
                    lastTime = Math.min(lastTime, now());
                    Thread.yield();
                }
            }
        } catch(Exception ex) { 
            ex.printStackTrace();
        	runState = -1; 
		}
        System.gc();
        midlet.notifyDestroyed();
    }
    

    /**
     * Render the frame
     */
    public void paint(Graphics g) {
    	TimerThread.shutdown();
        
        // ready is true while a frame renders and before run starts, so a paint arriving at those
        // times is dropped.
        if (paused || ready) {
            return;
        }
        ready = true;
        
        keysPressed  = 0;
        keysReleased = 0;                

        if (timeLeft > 0) {
            // Integer.MAX_VALUE never counts down; any other positive value drops by the previous
            // frame's delta, since frameDelta is recomputed below, and all key masks stay cleared
            // while time is left.
            if(timeLeft != Integer.MAX_VALUE) {
                timeLeft -= frameDelta;
            }
            keysHeld = keysPressed = keysReleased = 0;
        }
        
        frameTime  = now();
        GameScreen2.frameTime2 = frameTime; // the frame time as the game screen reads it
        // Clamped to 0..1000 ms: a clock moving back gives 0 and a 3 s stall gives 1000, so one
        // long gap cannot move time-based logic by more than a second. fps keeps its old value
        // when the delta is 0, which also avoids division by zero.
        frameDelta = (int)(frameTime - previousFrameTime);
        if (frameDelta < 0) {
            frameDelta = 0;
        }
        if (frameDelta > 1000) {
            frameDelta = 1000;
        }
        previousFrameTime = frameTime;
        elapsedTime += frameDelta;
        if (frameDelta > 0) {
            fps = 10000 / frameDelta;
        }
        frameCount++;

        try {
        	ImageCache.updateUsage(false);
            // Storing g lets setGraphics(null) return drawing to the screen after drawing
            // elsewhere.
            defaultGraphics = g;
            setGraphics(g);
            renderFrame();
            ImageCache.updateUsage(true);
        } catch(Exception ex) { 
        	ex.printStackTrace(); 
        	runState = -1; 
        }

        justResumed = false;
        // Clearing ready lets the next repaint render.
        ready       = false;
    }
    
    
    protected void keyPressed(int key) {
        // Example: key '2' (code 50) maps to index 1 and sets bit 0x2; an unmapped key maps to 0
        // and sets bit 0x1.
        int k = 1 << mapKey(key); 
        keysPressed |= k;
        keysHeld    |= k;
    }


    protected void keyReleased(int key) {
        int k = 1 << mapKey(key);
        keysReleased |= k;
        keysHeld     &= ~k;
    }
    /**
     * Returns 0 for unknown codes and before the constructor has built the tables.
     */
    private static byte mapKey(int keyCode) {
        Integer           key = new Integer(keyCode);
        Integer           i   = null;

        if (keyMapPrimary == null) {
            return 0;
        }
        i = (Integer)keyMapPrimary.get(key);
        if (i != null) {
            return i.byteValue();
        }
        i = (Integer)keyMapSecondary.get(key);
        if (i != null) {
            return i.byteValue();
        }
        return 0;
    }
    

    
    
    /*------------------------ RESOURCES -------------------------*/
    private static int[]  entries;
    private static int    chunkIndex;
    private static byte[] skipBuffer;
    private static int    counter  = 0;
    private static int[][] table = null;
    
    /**
     * Bytes taken from the current stream since it was opened; closeStream resets it, and
     * readRecord compares it with a record's offset to decide between skipping and reopening.
     */
    private static int                 readPos;
    private static short               totalSize;
    private static short               chunkCount;
    /**
     * First record index of each chunk, ascending; readRecord searches it to find a record's
     * chunk.
     */
    private static short[]             chunkStarts;
    private static String              resourceName;
    private static java.io.InputStream resourceStream;

    /**
     * Fixed point with 8 fraction bits: 3 becomes 768.
     */
    static final int toFixed(int i) {
        return i << 8;
    }
    /**
     * Rounds to nearest, halves upward: 384 (1.5) gives 2, 383 gives 1 and -384 gives -1.
     */
    static final int fromFixed(int i) {
        return i + 128 >> 8;
    }
    // sine of an angle in degrees, in the same 8-bit fixed point as toFixed (256 = 1.0)
    static final int sin(int degrees) {
        // The cast truncates toward zero: sin(90) gives 256 and sin(270) gives -256.
        return (int) (Math.sin(Math.toRadians(degrees)) * 256.0);
    }
    static final int nextRandom() {
        return random.nextInt();
    }
    
    
    public static java.io.InputStream openResource(String name) {
        // Returns null when the resource is missing; the readers then catch the failure and every
        // byte read comes back as 0.
        java.io.InputStream is = "".getClass().getResourceAsStream(name);
		return is;
    }
    
    /**
     * Reloading the name already open returns at once; readRecord clears resourceName first when
     * it needs a real reload.
     */
    static void loadResource(String resourceName) {
        if (GameCanvas.resourceName != null && resourceName.compareTo(GameCanvas.resourceName) == 0) {
            return;
        }
        closeStream();
        GameCanvas.resourceName = resourceName;

        String name = resourceName;
        java.io.InputStream is = openResource(name);
        resourceStream = is;                                      // resource file handle
        // Header, little-endian: u16 totalSize, u16 chunkCount, chunkCount u16 chunk starts, then
        // chunk 0's offset table; totalSize acts as one past the last record index, since
        // readEntries subtracts the last chunk's start from it.
        totalSize      = (short)readUnsignedShort();              // total size of resources file
        chunkStarts    = new short[chunkCount = (short)readUnsignedShort()]; // first record index of each chunk
        for (int i = 0; i < chunkCount; i++) {
            chunkStarts[i] = (short)readUnsignedShort();
        }
        chunkIndex  = 0;
        readEntries();                                            // load file offset table
    }

    private static void readEntries() {
        // Example: chunkStarts {0, 50}, totalSize 80, chunk 1 holds 80 - 50 = 30 records, so 31
        // offsets of 4 bytes are read.
        int size = (chunkIndex == chunkCount - 1) ? totalSize - (int)chunkStarts[chunkIndex] : chunkStarts[chunkIndex + 1] - (int)chunkStarts[chunkIndex]; // size of chunk
        entries = new int[size + 1]; // entry file offsets from chunk start
        
        // little-endian 32-bit offsets
        for (int j = 0; j < size + 1; j++) {
            entries[j] = readUnsignedByte() & 0xff | (readUnsignedByte() & 0xff) << 8 | (readUnsignedByte() & 0xff) << 16 | (readUnsignedByte() & 0xff) << 24;
        }
    }
    /**
     * resourceName is kept, so readRecord can reopen the same file later.
     */
    static void closeStream() {
        if (resourceStream != null) {
            try { resourceStream.close(); } catch(Exception ex) { }
            resourceStream = null;
        } 
        readPos = 0;
        System.gc();
    }
    
    
    static byte[] readRecord(int recordIndex) {
    	int  cI;
        // Walks back from the last chunk to the first whose start is not above the record:
        // chunkStarts {0, 50, 120} and record 75 give chunk 1. Chunk files other than 0 are opened
        // as the name plus "." and the chunk number.
        for (cI = chunkCount - 1; cI >= 0 && chunkStarts[cI] > recordIndex; cI--) { // find last chunk whose first record <= recordIndex

        }
        if (chunkIndex != cI) { // bring correct chunk into memory
            chunkIndex = cI;
            closeStream();
			// Chunk 0 goes through loadResource because its file begins with the header, which
			// must be parsed again to rebuild its offset table.
			if (chunkIndex == 0) { // reload first chunk
				String tp = resourceName;
				resourceName = null;
				loadResource(tp);
			} else {
				String name = resourceName + "." + chunkIndex;
				resourceStream = openResource(name);
				readEntries();
			}
		} else if (resourceStream == null) {
			if (chunkIndex == 0) { // reload first chunk
				String tp = resourceName;
				resourceName = null;
				loadResource(tp);
			} else {
				String name = resourceName + "." + chunkIndex;
				resourceStream = openResource(name);
			}
		}

    	// The stream only moves forward, so a record behind readPos reopens the file and skips
    	// from byte 0, while one ahead skips only the gap: readPos 40 and offset 100 skip 60
    	// bytes.
    	int   rel = recordIndex - chunkStarts[chunkIndex];
    	int startPos = entries[rel];
        int        len = entries[rel + 1] - entries[rel];
        if (readPos != startPos) {
            if (readPos > startPos) {
                closeStream();
                if (chunkIndex == 0) {
                    resourceStream = openResource(resourceName);
                } else {
					resourceStream = openResource(resourceName + "." + chunkIndex);
				}			
            } else {
                startPos -= readPos;
            }
            skipBytes(startPos);
        }
        // The first byte of each record is dropped: offsets 100 and 110 return the 9 bytes from
        // 101 to 109, and an empty record returns an empty array.
        if (len > 0) {
            readUnsignedByte(); // skip leading byte
            len--;
        }
        
        byte[] b = new byte[len];
        
        readFully(b, 0, b.length);
        
        return b;
    }

    /**
	 * skip number of bytes
	 * @param n
	 */
    private static void skipBytes(int n) {
        // Skips by reading into a shared 256-byte scratch buffer in pieces: 600 bytes go as 256,
        // 256 and 88.
        final int SKIP_BUF_SIZE = 256;
        if (n == 0) {
            return;
        }
        if (skipBuffer == null) { 
            skipBuffer = new byte[SKIP_BUF_SIZE];
        }
        while (n > SKIP_BUF_SIZE) {
            readFully(skipBuffer, 0, SKIP_BUF_SIZE);
            n -= SKIP_BUF_SIZE;
        }
        if (n > 0) {
            readFully(skipBuffer, 0, n);
        }
    }

    private static int readUnsignedByte() {
        int i = 0;
        try {
            // read gives -1 at the end of the stream, and an exception leaves 0; readPos advances
            // by one either way so it keeps matching the offsets.
            i = resourceStream.read();
        } catch(Exception ex){}
        
        readPos++;
        return i;
    }
    
    /**
	 * read little-endian unsigned 16-bit value
	 * @return
	 */
    private static int readUnsignedShort() {
        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        return (readUnsignedByte() & 0xff)| (readUnsignedByte() & 0xff) << 8;
    }
    
    // always fills from index 0, off is not used
    private static int readFully(byte[] b, int off, int len) {
        int i  = 0;
        int pos = 0;
        int nb = len;
        try {
            // Loops because one read may return fewer bytes than asked; readPos advances by the
            // full len even if reading failed.
            for (; nb > 0; pos += i) {
                i   = resourceStream.read(b, pos, nb);
                nb -= i;
            }
        }catch(Exception ex){}
        readPos += len;
        return len;
    }


    /**
	 * sets currentGraphics to the passed Graphics, or to defaultGraphics if null
	 */
    static final void setGraphics(Graphics g) {
        if (g == null) {
            currentGraphics = defaultGraphics;
        } else {
            currentGraphics = g;
        }
    }

    public static final long now() {
		// Every call also stores the time in GameScreen2.timeMillis, so the last reading is shared
		// with the game screen.
		if (!isEmulator) {
			GameScreen2.timeMillis = System.currentTimeMillis();
		} else {
			GameScreen2.timeMillis = new Date().getTime();
		}
		return GameScreen2.timeMillis;
    }
    
    static final void collectGarbage() {
        System.gc();
    }
    static final void translateOrigin(int dx, int dy) {
        currentGraphics.translate(dx, dy);
    }
    private static void setColor2(int r, int g, int b) {
        // Channels are not masked, so each must already be in 0..255: 255, 128, 0 give 0xFFFF8000.
        currentGraphics.setColor(0xff000000 | r << 16 | g << 8 | b);
    }
    static final void setClip(int x, int y, int w, int h) {
        GameCanvas.setClipRect(GameCanvas.currentGraphics, x, y, w, h);
    }
    private static void drawLine(int x1, int y1, int x2, int y2) {
        currentGraphics.drawLine(x1, y1, x2, y2);
    }
    static final void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }
    static final void drawRect(int x, int y, int w, int h) {
        currentGraphics.drawRect(x, y, w, h);
    }
    static final Image createImage(int[] rgb, int width, int height, boolean processAlpha) {
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }
	// the offset is always 0, n is not used
	static final void drawRGB(Graphics g, int[] rgb, int n, int bufferWidth, int x, int y, int width, int height, boolean processAlpha) {
		g.drawRGB(rgb, 0, bufferWidth, x, y, width, height, processAlpha);
	}

    private static long lastVibrateTime;
    /**
     * Ignores calls until frameTime passes the last vibration's frameTime plus 200 ms, so at most
     * one vibration starts in each 200 ms of frame time; errors are swallowed.
     */
    public static void vibrate(int ms) {
        try {
            if (lastVibrateTime < frameTime) {
                display.vibrate(ms);
                lastVibrateTime = frameTime + 200;
            }
        } catch(Exception ex) {}
    }

	
	static void arrayCopy(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}
	
	private static int      cachedColor;

	/**
	 * 64 by 64 pixels of one ARGB colour, turned into patternImage and reused until the colour
	 * changes.
	 */
	private static int[]    patternPixels;

	private static Image    patternImage;

    public static void setOverlayColor(int color) { fillPattern(color); }

    public static void drawOverlay(Graphics g, int x, int y, int w, int h) { fillTiled(g, x, y, w, h); }

    // the pattern always uses a fixed color; the argument is not used
    public static void fillPattern(int color) {
        int patternColor = -1271835566;
        if (patternColor != cachedColor || patternImage == null) {
            // Fill the buffer
            cachedColor = patternColor;

            // The shared Sprite.pixelBuffer is used when present, so it must hold at least 4096
            // ints for the fill below.
            if ((patternPixels = Sprite.pixelBuffer) == null) {
                patternPixels = new int[4096];
            }

            for (int p = 4096; p > 0; ) {
                patternPixels[--p] = patternColor;
            }

            patternImage = createImage(patternPixels, 64, 64, true);
        }
    }
    
    /**
     * patternImage must already be built by fillPattern or setOverlayColor. The area is cut to
     * currentGraphics' clip, tiled in 64-pixel steps on g, and g's clip is then set back to that
     * clip. Example: clip 0,0,640,360 and area 600,300,100,100 draw one tile inside 600,300,40,60.
     */
    public static void fillTiled(Graphics g, int x, int y, int w, int h) {
        // Current clip
        int clipX      = GameCanvas.currentGraphics.getClipX();
        int clipY      = GameCanvas.currentGraphics.getClipY();
        int clipWidth  = GameCanvas.currentGraphics.getClipWidth();
        int clipHeight = GameCanvas.currentGraphics.getClipHeight();

        int x1 = (x > clipX) ? x : clipX;
        int y1 = (y > clipY) ? y : clipY;
        int x2 = (x + w < clipX + clipWidth) ? x + w : clipX + clipWidth;
        int y2 = (y + h < clipY + clipHeight) ? y + h : clipY + clipHeight;

        w  = x2 - x1;
        h  = y2 - y1;
        
        if (w > 0 && h > 0) {
            g.setClip(x1, y1, w, h);

            int endX = x1 + w;
            int endY = y1 + h;

            for (int sx = x1; sx < endX; sx += 64) {
                for (int sy = y1; sy < endY; sy += 64) {
                    g.drawImage(patternImage, sx, sy, 0);
                }
            }

            setClipRect(g, clipX, clipY, clipWidth, clipHeight);
        }
    }
    /**
     * Channels step in 16.16 fixed point from c1 toward c2: 4 runs right to left, 8 left to right,
     * 16 bottom to top and 32 top to bottom, and other values draw nothing. The step divides by w
     * for 4 and 8 and by h for 16 and 32, so that size must not be zero. Example: black to red
     * over w 256 adds 65280 per column, so the last column gets red 254 rather than 255.
     */
    public static void drawGradientRect(int x, int y, int w, int h, int c1, int c2, int dir) {
        final int oR  = (c1 >> 16) & 0xFF;
        final int oG  = (c1 >> 8) & 0xFF;
        final int oB  = (c1 >> 0) & 0xFF;
        final int fR  = (c2 >> 16) & 0xFF;
        final int fG  = (c2 >> 8) & 0xFF;
        final int fB  = (c2 >> 0) & 0xFF;
        final int dR  = (fR - oR);
        final int dG  = (fG - oG);
        final int dB  = (fB - oB);
        final int end = x + w;
        final int bto = y + h;

        int r = oR << 16;
        int g = oG << 16;
        int b = oB << 16;
        int y1 = y;

        if (dir == 4) {
            int dx = (end - x);
            int dr = (dR << 16) / dx;
            int dg = (dG << 16) / dx;
            int db = (dB << 16) / dx;

            for (int xc = end - 1; xc >= x; xc--) {
                setColor2(r >> 16, g >> 16, b >> 16);
                drawLine(xc, y, xc, bto);
                r += dr;
                g += dg;
                b += db;
            }
        } else if (dir == 8) {
            int dx = (end - x);
            int dr = (dR << 16) / dx;
            int dg = (dG << 16) / dx;
            int db = (dB << 16) / dx;

            for (int xc = x; xc < end; xc++) {
            	setColor2(r >> 16, g >> 16, b >> 16);
                drawLine(xc, y1, xc, bto);
                r += dr;
                g += dg;
                b += db;
            }
        } else if (dir == 16) {
            int dy = (bto - y);
            int dr = (dR << 16) / dy;
            int dg = (dG << 16) / dy;
            int db = (dB << 16) / dy;

            for (int yc = bto - 1; yc >= y; yc--) {
            	setColor2(r >> 16, g >> 16, b >> 16);
                drawLine(x, yc, end, yc);
                r += dr;
                g += dg;
                b += db;
            }
        } else if (dir == 32) {
            int dy = (bto - y);
            int dr = (dR << 16) / dy;
            int dg = (dG << 16) / dy;
            int db = (dB << 16) / dy;

            for (int yc = y; yc < bto; yc++) {
            	setColor2(r >> 16, g >> 16, b >> 16);
                drawLine(x, yc, end, yc);

                r += dr;
                g += dg;
                b += db;
            }
        }

    }

    /**
     * Antialiased line: for each step on the longer axis it draws two neighbouring pixels across
     * the other axis, splitting alpha by the fraction of the 16.16 position, while alpha itself
     * moves linearly from alpha1 to alpha2. The end point is not drawn, and a zero-length line
     * draws nothing.
     */
    private static void drawGradientLine(Graphics g, int x1, int y1, int x2, int y2, int color, int alpha1, int alpha2) {
    	int dx = x2 - x1;
    	int ax = ( ( dx < 0 ) ? -dx : dx ) ;
    	int dy = y2 - y1;
    	int ay = ( ( dy < 0 ) ? -dy : dy ) ;
    	
    	// longer on horizontal than vertical
    	if ( ax > ay )
    	{
    		// Swapping the ends, alphas included, lets the loop always run toward increasing x.
    		if (x2 < x1)
    		{
    			int aux;
    			aux = x1;  x1 = x2;   x2 = aux;
    			aux = y1;  y1 = y2;   y2 = aux;
    			aux = alpha1; alpha1 = alpha2; alpha2 = aux;
    		}
    		
    		dx = x2 - x1;
    		dy = y2 - y1;
    		int m = 0;
    		
    		// calculate the slope
    		if (dx != 0)
    		{
    			m = (dy << 16) / dx; // put into <<16 format for precision
    		}
    		
        	int x = x1;
        	int y = (y1 << 16) + m*(x - x1); // for <<16 precision
        	int yi = y + m;
        	
        	int deltaAlpha = 0;
    		if (dx != 0)
    		{
	        	deltaAlpha = ((alpha2 - alpha1) << 16) / dx;
    		}
        	int alpha = alpha1 << 16;
        	
        	int [] rgb = Sprite.getPixelBuffer(null);
        	        	
    		for ( ; x < x2; x++ )
    		{
            	int cyi = yi >> 16;
            	int effectAlpha = yi & 0xffff;
            	// The top byte of coverage (0..255) times 16.16 alpha is coverage * alpha / 256:
            	// with alpha 255 and fraction 0x8000 the two pixels get 126 and 127.
            	rgb[0] = ((0xFFFF - effectAlpha) >> 8) * (alpha) & 0xFF000000 | color;
            	rgb[1] = ((effectAlpha) >> 8) * (alpha) & 0xFF000000 | color;
            	drawRGB(g, rgb, 0, 1, x, cyi, 1, 2, true);
            	
 		    	yi = yi + m;
 		    	alpha += deltaAlpha;
    		}
    						
    	}
    	else
    	{
    		if (y2 < y1)
    		{
    			int aux;
    			aux = x1;  x1 = x2;   x2 = aux;
    			aux = y1;  y1 = y2;   y2 = aux;    			
    			aux = alpha1; alpha1 = alpha2; alpha2 = aux;
    		}
    		
    		dx = x2 - x1;
    		dy = y2 - y1;
    		int m = 0;
    		
    		// calculate the slope
    		if (dy != 0)
    		{
    			m = (dx << 16) / dy; // put into <<16 format for precision
    		}
    		
        	int y = y1;
        	int x = (x1 << 16) + m*(y - y1); // for <<16 precision
        	int xi = x + m;
        	
        	int deltaAlpha = 0;
        	if (dy != 0)
        	{
	        	deltaAlpha = ((alpha2 - alpha1) << 16) / dy;
        	}
        	int alpha = alpha1 << 16;
        	
        	int [] rgb = Sprite.pixelBuffer;
        	
        	for ( ; y < y2; y++ )
    		{
            	int cxi = xi >> 16;
            	
            	int effectAlpha = xi & 0xffff;
            	rgb[0] = ((0xFFFF - effectAlpha) >> 8) * (alpha) & 0xFF000000 | color;
            	rgb[1] = ((effectAlpha) >> 8) * (alpha) & 0xFF000000 | color;
            	
            	// A 2 by 1 strip covers columns cxi and cxi + 1 on row y.
            	drawRGB(g, rgb, 0 , 2, cxi, y, 2, 1, true);
            	
            	
 		    	xi = xi + m;
 		    	alpha += deltaAlpha;
        	}
    		    		
    	} 	
    }
    
    
    // Input stuff
    private static int         keysHeld;
    private static int         keysPressed;
    private static int         keysReleased;
    private static Hashtable   keyMapPrimary;
    private static Hashtable   keyMapSecondary;
    
    //_________timer_________
    private static int         timeLeft;
    
    //_________seed______
    private static Random random;
    
    static final boolean isBitSet(int bit) {
        return ((0 & 1 << bit) != 0);
    }

    static final void resetTable() {
        // Only row 10 of the 12 is allocated, holding {-1, 255}; getTableValue reads that row's
        // second entry, so it returns 255 after this call and fails before it.
        counter = 0;

        table   = new int[12][];
        table[10]    = new int[2];
        table[10][1] = 255;
        table[10][0] = -1;
    }
    
    static final int getState() {
        return 0;
    }

    static final int getTableValue(int n, int c) {
        return table[10][1];
    }

    static final int[] grabPixels(Graphics g, Image sImg, int x, int y, int w, int h, int flip, boolean mirror, boolean trans) {
        // Copies w by h pixels from the image's top-left corner into the shared pixel buffer,
        // which must hold w * h ints.
        final int[] buf = Sprite.getPixelBuffer(null);
        sImg.getRGB(buf, 0, w, 0, 0, w, h);
        return processPixels(buf, w, h, flip, mirror, trans);
    }
    
    
    static boolean      smoothing;
    static int          bufferWidth;
    static int          bufferHeight;

    /**
     * Stores the mirror flag as smoothing and the size, then hands the pixels to Sprite.setPixels;
     * the caller gets null, not the pixels.
     */
    static final int[] processPixels(int[] buf, int w, int h, int flip, boolean mirror, boolean trans) {
        smoothing = mirror;
        bufferWidth = w;
        bufferHeight = h;
        Sprite.setPixels(buf, w, h);
        return null;
    }

    /**
     * Copies the red channel into green and blue, keeping alpha and red: 0xFF804020 becomes
     * 0xFF808080.
     */
    static final int tintColor(int c) {
        int v = c >> 16 & 0xff & 0xff;
        c &= 0xffff0000;
        c |= v << 8;
        c |= v;
        return c;
    }
    
    /**
     * The alpha byte of borderColor becomes both end alphas of each edge and the remaining RGB is
     * the line colour. Because drawGradientLine stops before its end point, the bottom edge starts
     * at x + w + 1 so that it reaches x + w.
     */
    static void drawBorder(Graphics g, int x, int y, int w, int h, int borderColor) {
    	int color = borderColor;
    	int alpha = (color >>> 24);
		color &= 0x00ffffff;
    	
		drawGradientLine(g, x + 1, y,     x + w, y, 		  color, alpha, alpha);		
		drawGradientLine(g, x,     y,     x,     y + h,      color, alpha, alpha);		
		drawGradientLine(g, x + w, y + h, x + w, y, 		  color, alpha, alpha);		
		drawGradientLine(g, x + w + 1, y + h, x, 	  y + h, color, alpha, alpha);
    }
    

    private static void setClipRect(Graphics g, int x, int y, int dx, int dy) {
        g.setClip(x, y, dx, dy);
    }

    // grows target to cover other: {minX, minY, maxX, maxY}; a missing box (a unit's title without a sprite) adds nothing
    public static int[] unionBounds(int[] target, int[] other) {
        // A null target yields a new array rather than other itself, so later growth never changes
        // the caller's box. Example: {0,0,10,10} with {5,-2,20,8} gives {0,-2,20,10}.
        if (other == null) {
            return target;
        }
        if (target == null) {
            return new int[]{other[0], other[1], other[2], other[3]};
        }
        target[0] = Math.min(target[0], other[0]);
        target[1] = Math.min(target[1], other[1]);
        target[2] = Math.max(target[2], other[2]);
        target[3] = Math.max(target[3], other[3]);
        return target;
    }

    // shrinks target to its overlap with other: {minX, minY, maxX, maxY}
    public static int[] intersectBounds(int[] target, int[] other) {
        // Neither argument may be null. With no overlap the minimum ends up past the maximum:
        // {0,0,10,10} with {20,0,30,10} gives {20,0,10,10}.
        target[0] = Math.max(target[0], other[0]);
        target[1] = Math.max(target[1], other[1]);
        target[2] = Math.min(target[2], other[2]);
        target[3] = Math.min(target[3], other[3]);
        return target;
    }

    static String getSecondaryString(int i) {
        return getStringEntry(1, i);
    }
    static String getPrimaryString(int i) {
        return getStringEntry(0, i);
    }
    static String getStringEntry(int i, int j) {

        // Non-negative ids index keyTable row i and give "" when the table, the row or the index
        // is missing; negative ids are looked up in cache.
        if (j >= 0) {
            if (keyTable == null || keyTable[i] == null) {
                return "";
            } else if (keyTable[i] != null && keyTable[i].length > j && j >= 0) {
                return keyTable[i][j];
            }
            return "";
        }
        // Without a cache it asks activeConnection for strings, if there is one, and returns ""
        // for this call.
        if (cache == null) {
            if (activeConnection != null) {
                activeConnection.requestStrings();
            }
            return "";
        }
        String s = (String) cache.get(new Integer(j));
        if (s != null) {
            return s;
        } else {
            return "";
        }
    }
	/**
	 * These forward input queries and the toast to GameScreen2 with their arguments unchanged.
	 */
	public static boolean isPressed(int i) { return GameScreen2.canAct(i); }
	public static boolean isTouchedAt(int x, int y, int width, int height) { return GameScreen2.hitTestCursorRect(x, y, width, height); }
	public static boolean isTouched(int[] rect) { return GameScreen2.hitTestPointerRect(rect); }
	public static boolean isConfirmTouched() { return GameScreen2.isLeftSlotHit(); }
	public static boolean isBackTouched() { return GameScreen2.isRightSlotHit(); }
	public static void clearInput() { GameScreen2.clearState(); }
    public static void showToast(String text) {
        GameScreen2.showToastTimed(text, 0, 5000);
    }
}
