/*
 * Static helpers used around the game: little-endian byte access, charset conversion, splitting
 * and joining, %s placeholder filling built on replaceFirst, replaceAll, date formatting,
 * pixel-width wrapping and an in-place quicksort whose ordering is picked by a type code. Strings
 * joined with a caret by join are what splitInto takes apart when quickSort compares type 4
 * entries. split counts delimiters before sizing the array it asks splitInto to fill. expandCodes
 * swaps delimited numbers for entries of GameCanvas string table 4.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Utils {

    private static Vector[] lists;
    /**
     * Assigned only by checkClock.
     */
    private static long clockMillis;
    private static boolean clockReady;

    static {
        byte[] upperTable = {-96, -96, -96, -80, -64, -48, -32, 16, -96, -96, -96, -96, -96, -96, -96, -96};
        byte[] lowerTable = {32, 112, 32, 32, 32, 32, 32, 32, 32, 32, 32, 48, 64, 80, 96, 32};
        // Seven Vector slots, each null until assigned.
        lists = new Vector[7];
    }
    
    /**
     * Private constructor; every member is static.
     */
    private Utils() {
    }
    
    /**
     * Low byte first, returning the index just past the write: 0x1234 at 0 stores 0x34, then 0x12,
     * and returns 2.
     */
    public static int writeShort(byte[] data, int i, short v) {
        data[i++] = (byte) v;
        data[i++] = (byte) (v >>> 8);
        return i;       
    }
    
    /**
     * Reads writeShort's low-first order back; masking with 0xff stops sign extension, and the
     * short cast turns values from 0x8000 up negative.
     */
    public static short readShort(byte[] data, int i) {
        return (short) ((data[i++] & 0xff) | ((data[i] & 0xff) << 8));
    }
    
    /**
     * Little-endian, with the byte at i + 3 as the top eight bits, so the int can come out
     * negative.
     */
    public static int readInt(byte[] data, int i) {
        return (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) |
            ((data[i + 2] & 0xff) << 16) | ((data[i + 3] & 0xff) << 24);
    }
    
    public static void print(String st) {
        System.out.println(st);
    }

    /**
     * log and getShort are plain aliases of print and readShort.
     */
    public static void log(String st) { print(st); }

    public static short getShort(byte[] data, int i) { return readShort(data, i); }
    
    /**
     * The result does not depend on i; it is GameCanvas.toFixed(60).
     */
    static int lookupValue(int i) {
    	return GameCanvas.toFixed(60);
     }
    
    static int lookupIndexed(int i) {
    	return GameCanvas.fromFixed(i);
     }

    /**
     * Null input, an unsupported charset or any other failure gives null; failures also print a
     * stack trace.
     */
    public static byte[] toBytes(String str, String charsetName) {
    	if (str == null) {
            return null;
        }
    	try {
    		return str.getBytes(charsetName);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Any failure, null bytes included, yields an empty string instead of an exception.
     */
    public static String toText(byte[] bytes, String charsetName) {
    	try {
    		return new String(bytes, charsetName);
    	} catch (Exception e) {
    		return "";
    	}
    }
    
    /**
     * Counts matches by cutting the text after each one, then asks splitInto for count + 1 slots:
     * "a,b,,c" split on "," has three matches and gives a, b, an empty string and c.
     */
    static String[] split(String text,String delim)
	{
		if (text == null)
			return null;
		int counter = 0;
		for (String rest = text; rest != null; )
		{
			int index = rest.indexOf(delim);
			if (index >= 0 && index < rest.length())
			{
				rest = rest.substring(index + delim.length());
				counter++;
			} else
			{
				rest = null;
			}
		}
		return splitInto(text,delim,counter + 1);
		
	}
	
	/**
	 * Slots fill left to right with the text between delimiters; the last slot takes everything
	 * after the (arrayLen - 1)th delimiter. If delimiters run out first it returns at once,
	 * leaving later slots null: "a^b" into five slots gives a and four nulls.
	 */
	static String[] splitInto(String text,String delim,int arrayLen)
	{
		String array[] = new String[arrayLen];
		String rest = text;
		int index = 0;
		int offset = 0;
		if ((index = rest.indexOf(delim)) == -1)// se nao achou
		{
			array[arrayLen-1] = rest;
			return array;
		}
		int delimSize = delim.length();
		for (int i = 0; i < arrayLen - 1; i++)
		{
			if (index == -1)
			{
				return array;
			}
			array[i] = rest.substring(offset, index);
			offset = index + delimSize;
			index = rest.indexOf(delim,index+delimSize);
		}

		// For a one-character delimiter offset + 1 - delimSize equals offset, so the tail starts
		// just after the last delimiter consumed.
		array[arrayLen - 1] = rest.substring(offset+1 - delimSize);
		return array;
	}
	
	/**
	 * Draws in mode 0 with the given color, then sets mode 1 whatever was active before.
	 */
	static int drawColoredText(Graphics canvas, int color, String text, int x, int y,int anchor) {
		TextRenderer.setMode((byte) 0);
		canvas.setColor(color);
		int result = TextRenderer.drawAligned(canvas, text, x, y, anchor);
		TextRenderer.setMode((byte) 1);
		return result;
	}
        
   /**
    * Cuts text into lines no wider than nAreaWidth, measured with GameCanvas.currentGraphics'
    * font. Any exception ends wrapping and the lines gathered so far are returned.
    */
   static String[] wrapText(String oText, int nAreaWidth, String aSpecialBreakCharArr)
	{
                GameScreen2.canvasGraphics.setFont(GameScreen2.smallFont);
		Vector vWrapedText = new Vector();
		int nIndexCount = 1;
		String strCurLine = oText;
		String strWrapedText = null;
		try {
		while (!strCurLine.equals(""))
		{
			// A newline is the cut only when the text before it fits; otherwise the width search
			// decides.
			int nNewLineIndex = strCurLine.indexOf("\n");
			if (nNewLineIndex > 0 && GameCanvas.currentGraphics.getFont().stringWidth(strCurLine.substring(0, nNewLineIndex - 1)) >= nAreaWidth)
			{
				nNewLineIndex = -1;
			}
			if (nNewLineIndex != -1)
			{
				nIndexCount = nNewLineIndex;
			}
			else
			{
				// nIndexCount carries over from the previous line as the starting guess; a shorter
				// remainder is taken whole.
				if (nIndexCount > strCurLine.length())
				{
					nIndexCount = strCurLine.length();
				}
				else
				{
					// Steps one character at a time, backwards while the prefix is too wide,
					// forwards otherwise, until it fits but one more character would not, or the
					// text ends.
					int nWordCount = 1;
					if (GameCanvas.currentGraphics.getFont().stringWidth(strCurLine.substring(0, nIndexCount)) > nAreaWidth)
					{
						nWordCount = -1;
					}
					if (nIndexCount < strCurLine.length())
					{
						while (!((GameCanvas.currentGraphics.getFont().stringWidth(strCurLine.substring(0, nIndexCount)) <= nAreaWidth) && ( GameCanvas.currentGraphics.getFont().stringWidth(strCurLine.substring(0, nIndexCount + 1)) > nAreaWidth)))
						{
							nIndexCount += nWordCount;
							if (nIndexCount == strCurLine.length())
							{
								break;
							}
						}
					}
				}
				// If the cut lands before an ASCII letter (65-90 and 97-122 are A-Z and a-z), it
				// moves back until the preceding character is a break character; reaching the
				// start restores the original cut.
				if (!aSpecialBreakCharArr.equals(""))
				{
					int nCurCount = nIndexCount;
					if (nIndexCount < strCurLine.length())
					{
						if (strCurLine.charAt(nIndexCount) >= 65 && strCurLine.charAt(nIndexCount) <= 90 || strCurLine.charAt(nIndexCount) >= 97 && strCurLine.charAt(nIndexCount) <= 122)
						{
							while (aSpecialBreakCharArr.indexOf(strCurLine.substring(nIndexCount - 1, nIndexCount)) == -1)
							{
								nIndexCount--;
								if (nIndexCount != 0) continue;
								nIndexCount = nCurCount;
								break;
							}
						}
					}
				}
			}
			vWrapedText.addElement(strCurLine.substring(0, nIndexCount));
			if (nIndexCount == strCurLine.length())
			{
				strCurLine = "";
				continue;
			}
			// A newline the cut stopped at is dropped so the next line does not begin with it.
			strCurLine = strCurLine.substring(nIndexCount);
			if (strCurLine.substring(0, 1).equals("\n"))
			{
				strCurLine = strCurLine.substring(1);
			}
			
		}
		}catch (Exception e){ }
		String[] result = new String[vWrapedText.size()];
		for(int i=0; i<vWrapedText.size(); i++)
			result[i] = (String)vWrapedText.elementAt(i);
		return result;
	}
        /**
         * Only the first occurrence is replaced; without a match source comes back unchanged.
         */
        private static String replaceFirst(String source, String t, String r){
		int index = source.indexOf(t);
		if (index>=0) {
			String start = source.substring(0, index);
			String end = source.substring(index+t.length(), source.length());
			source = start + r + end;
		}
		return source;
	}
        /**
         * Recurses on the text after each match, so text inserted by r is never searched again:
         * "a-b-c" with "-" and "+" gives "a+b+c".
         */
        public static String replaceAll(String source, String t, String r)
    	{
    		int index = source.indexOf(t);
    		if (index >= 0) {
    			String start = source.substring(0, index);
    			String end = source.substring(index + t.length(), source.length());
    			return start + r + replaceAll(end, t, r);
    		}
    		else return source;
    	}
        public static String formatDateTime(long time) {
    		return formatDateTime(time, false);
    	}
        
        /**
         * Uses the default Calendar time zone; MONTH counts from 0, hence + 1, and fields after
         * the year are padded to two digits, so month 3 prints as 03. twoLines puts a newline
         * instead of a space between date and time.
         */
        public static String formatDateTime(long time, boolean twoLines) {
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(new java.util.Date(time));
    		int year = calendar.get(Calendar.YEAR);
    		int month = calendar.get(Calendar.MONTH) + 1;
    		int day = calendar.get(Calendar.DAY_OF_MONTH);
    		int hour = calendar.get(Calendar.HOUR_OF_DAY);
    		int min = calendar.get(Calendar.MINUTE);
    		int sec = calendar.get(Calendar.SECOND);
    		String sMonth = (month<10) ? ("0"+month) : (""+month);
    		String sDay = (day<10) ? ("0"+day) : (""+day);
    		String sHour = (hour<10) ? ("0"+hour) : (""+hour);
    		String sMin = (min<10) ? ("0"+min) : (""+min);
    		String sSec = (sec<10) ? ("0"+sec) : (""+sec);
    		if (twoLines) return year+"-"+sMonth+"-"+sDay+"\n" + sHour+":"+sMin+":"+sSec;
    		else return year+"-"+sMonth+"-"+sDay+" " + sHour+":"+sMin+":"+sSec;
    	}
        
        /**
         * An empty array gives an empty string; {"a", "b"} gives "a^b".
         */
        public static String join(String[] tokens) {
         	String value = "";
         	if (tokens.length >= 1) value = tokens[0];
         	for(int i=1; i<tokens.length; i++) value = value + "^" + tokens[i];
         	return value;
        }

        /**
         * clockReady is cleared first, so a non-positive system time leaves it false; otherwise
         * clockMillis is reset to 0 and the flag set.
         */
        static boolean checkClock() {
		clockReady = false;
		if (System.currentTimeMillis() > 0) {
			clockMillis = 0L;
			clockReady = true;
		}
		return clockReady;
	}
	
	/**
	 * Only a non-empty run of digits passes; signs, spaces and decimal points make it false.
	 */
	public static boolean isNumeric(String str){
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char currentChar = str.charAt(i);
			if (Character.isDigit(currentChar) == false) {
				return false;
			}
		}
		return true;
	}
	
	public static String fillPlaceholder(String source, int placeholder){
		if (source==null) return null;
		
		return fillString(source, String.valueOf(placeholder));
	}
	
	/**
	 * Null source or placeholder gives null.
	 */
	public static String fillString(String source, String placeholder){
		String text = null;
		if ((source==null)||(placeholder==null)) return text;
		
		text = replaceFirst(source, "%s", placeholder);
		return text;
	}
	
	public static String format(String source, String placeholder){ return fillString(source, placeholder); }
	
	/**
	 * Fills two markers left to right; the second search runs over the filled text, so a %s inside
	 * placeholder1 would receive placeholder2.
	 */
	public static String fillTwo(String source, String placeholder1, String placeholder2){
		String text = null;
		if ((source==null)||(placeholder1==null)||(placeholder2==null)) return text;
		
		text = replaceFirst(source, "%s", placeholder1);
		text = replaceFirst(text, "%s", placeholder2);
		
		return text;
	}
	
	/**
	 * Like fillTwo, but only String arguments are null-checked and numbers go through
	 * String.valueOf.
	 */
	public static String fillStringInt(String source, String placeholder1, int placeholder2){
		String text = null;
		if ((source==null)||(placeholder1==null)) return text;
		
		text = replaceFirst(source, "%s", placeholder1);
		text = replaceFirst(text, "%s", String.valueOf(placeholder2));
		return text;
	}
	
	public static String fillIntString(String source, int placeholder1, String placeholder2){
		String text = null;
		if ((source==null)||(placeholder2==null)) return text;
		
		text = replaceFirst(source, "%s", String.valueOf(placeholder1));
		text = replaceFirst(text, "%s", placeholder2);
		return text;
	}
	
	public static String fillTwoInts(String source, int placeholder1, int placeholder2){
		String text = null;
		if (source==null) return text;
		
		text = replaceFirst(source, "%s", String.valueOf(placeholder1));
		text = replaceFirst(text, "%s", String.valueOf(placeholder2));
		return text;
	}
	
	public static String fillLongMixed(String source, String placeholder1, long placeholder2, String placeholder3){
		String text = null;
		if ((source==null)||(placeholder1==null)||(placeholder3==null)) return text;
		
		text = replaceFirst(source, "%s", placeholder1);
		text = replaceFirst(text, "%s", String.valueOf(placeholder2));
		text = replaceFirst(text, "%s", placeholder3);
		
		return text;
	}
	
	public static String fillIntMixed(String source, int placeholder1, String placeholder2, String placeholder3){
		String text = null;
		if ((source==null)||(placeholder2==null)||(placeholder3==null)) return text;
		
		text = replaceFirst(source, "%s", String.valueOf(placeholder1));
		text = replaceFirst(text, "%s", placeholder2);
		text = replaceFirst(text, "%s", placeholder3);
		
		return text;
	}
        
        /**
         * Sorts the inclusive range in place with its leftmost element as pivot, moving elements
         * into the hole left by the previous move instead of swapping; the pivot fills the final
         * hole before each side recurses. compareItems with asc true keeps an element right of the
         * pivot and with false keeps it left, giving ascending order.
         */
        static void quickSort(Vector vec, int arg_left, int arg_right, int type) {
                int orig_l = arg_left;
                int orig_r = arg_right;
                // Checks the whole vector's size, not the range's.
                if (vec.size() <= 1) return;

                Object pivot = vec.elementAt(arg_left);

                while (arg_left < arg_right) {
                        while (compareItems(type, pivot, vec.elementAt(arg_right), true) && arg_left < arg_right) {
                                arg_right--;
                        }
                        if (arg_left != arg_right) {
                                vec.setElementAt(vec.elementAt(arg_right), arg_left);
                                arg_left++;
                        }
                        while (compareItems(type, pivot, vec.elementAt(arg_left), false) && arg_left < arg_right) {
                                arg_left++;
                        }
                        if (arg_left != arg_right) {
                            
                                vec.setElementAt(vec.elementAt(arg_left), arg_right);
                                arg_right--;
                                
                        }
                }

                vec.setElementAt(pivot, arg_left);
                if (orig_l < arg_left) quickSort(vec, orig_l, arg_left - 1, type);
                if (orig_r > arg_left) quickSort(vec, arg_left + 1, orig_r, type);
        }
        
        /**
         * A null pivot stays right and null elements are pushed right, so nulls end up after
         * non-null entries. Unknown type codes answer true both ways.
         */
        private static boolean compareItems(int type, Object o1, Object o2, boolean asc) {
                if(asc) {
                        if(o1 == null) return false;
                        else if(o2 == null) return true;
                }else {
                        if(o1 == null) return true;
                        else if(o2 == null) return false;
                }
                
                switch(type) {
                        case 0:
                                // In every case o1 is the pivot and o2 the element being placed;
                                // type 0 orders HeroUnit by state2.
                                if(asc) return ((((HeroUnit)o2).state2 >= ((HeroUnit)o1).state2));
                                return ((((HeroUnit)o2).state2 <= ((HeroUnit)o1).state2));
                                
                        // Types 1 and 6 both order Tile by colIndex; 5 orders QuestEntry by state,
                        // 7 orders Pet by getCount().
                        case 1:
                                if(asc) return (( ((Tile)o2).colIndex >= ((Tile)o1).colIndex));
                                return (( (((Tile)o2).colIndex <= ((Tile)o1).colIndex)));
                        case 3: // by squared distance from the player
                                int xs = GameCanvas.player.x;
                                int ys = GameCanvas.player.y;
                        
                                int x1 = (((Base)o1).x);
                                int y1 = (((Base)o1).y);
                                int x2 = (((Base)o2).x);
                                int y2 = (((Base)o2).y);        
                        
                                int dist1 = ((x1 - xs)*(x1 - xs) + (y1 - ys)*(y1 - ys));
                                int dist2 = ((x2 - xs)*(x2 - xs) + (y2 - ys)*(y2 - ys));
                        
                                if(asc) return (dist2 >= dist1);
                                        else return (dist2 <= dist1);
                        case 2:
                                // Packs group above y: group 2 with y 5 gives 2 * 256 + 5 = 517.
                                // Ties between two kind 3 entries fall back to level, then grade
                                // plus quality shifted by 8.
                                int rar1 = (((((Base)o2).group)<<8) + ((Base)o2).y);
                                int rar2 = (((((Base)o1).group)<<8) + ((Base)o1).y);
                                
                                if((rar1 == rar2) && ((((Base)o2).kind) == 3) && ((((Base)o1).kind) == 3)) {
                                        rar1 = (((Base)o2).level << 16) + (((Base)o2).grade << 8) + (((Base)o2).quality << 8);
                                        rar2 = (((Base)o1).level << 16) + (((Base)o1).grade << 8) + (((Base)o1).quality << 8);
                                }
        
                                if(asc) return (rar1 >= rar2);
                                return (rar1 <= rar2);
                        case 4:
                                // entries with bit 0 of the fifth field clear sort first
                                String os1[] = splitInto((String)o2,"^",5);
                                // Each string needs five caret-separated fields with a byte-sized
                                // number last, or parsing throws out of the sort.
                                boolean update1 = ((Byte.parseByte(os1[4]) & 1) == 0);
                                
                                String os2[] = splitInto((String)o1,"^",5);                        
                                boolean update2 = ((Byte.parseByte(os2[4]) & 1) == 0);
                                
                                if(asc) return (( update2 ? 0 : 1) >= (update1 ? 0 : 1));
                                return (( update2 ? 0 : 1) <= (update1 ? 0 : 1));
                        case 5:
                                if(asc) return ((((QuestEntry)o2).state >= ((QuestEntry)o1).state));
                                return ((((QuestEntry)o2).state <= ((QuestEntry)o1).state));
                        case 6:
                                if(asc) return (( ((Tile)o2).colIndex >= ((Tile)o1).colIndex));
                                return (( (((Tile)o2).colIndex <= ((Tile)o1).colIndex)));
                        case 7:
                                if(!asc) return (( (((Pet)o2).getCount() <= ((Pet)o1).getCount())));
                                return (( ((Pet)o2).getCount() >= ((Pet)o1).getCount()));
                }        
                return true;
        }

        // Replaces each delimited numeric code with the matching entry of string table 4
        public static String expandCodes(String text, String delim) {
                // With delimiter "#", "Got #12# gold" has d1 = 4 and d2 = 7, so entry 12 replaces
                // "#12#". The delimiter is treated as one character when cutting out the number.
                String result = text;

                // get index of first delimiter
                int d1 = text.indexOf(delim);
                if(d1 != -1) {
                        while(true) {
                                // get index of closing delimiter
                                int d2 = result.indexOf(delim, d1+1);
                                // Scanning restarts at the start after each swap, so a delimiter
                                // inside an inserted entry counts as another code. The loop ends
                                // in the catch: a missing delimiter makes substring throw and a
                                // non-numeric code makes parseInt throw, leaving that text as it
                                // is.
                                try {
                                        // look up the entry for the code
                                        String name = GameCanvas.getStringEntry(4, Integer.parseInt(new String(result.substring(d1+1, d2))));
                                        result = result.substring(0, d1) + name + result.substring(d2+1);

                                        // get index of next delimiter
                                        d1 = result.indexOf(delim);
                                }catch(Exception e) {
                                        break;
                                }
                        }
                }

                return result;
        }
}
