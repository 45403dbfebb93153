/*
 * Holds one timed motion: a start time and point, an end point with its duration, delay and flags,
 * plus events keyed by time and value pairs kept in a PendingPairMap. setStart and setEnd fill in
 * the motion, and addEvent files events under their time. takeEventsUpTo hands back every event
 * list due by a given time and removes it. The bounds, kind and layer all come from the pair map.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class Timeline
{
    private int duration;
    private int delay;
    private int startTime;
    private float startX;
    private float endX;
    private int flags;
    private float startY;
    private float endY;
    private Hashtable events = new Hashtable();
    /**
     * Holds the value pairs and the bounds behind getKind, getLayer, getWidth and getHeight.
     */
    private PendingPairMap pendingPairs = new PendingPairMap(this);

    final void setStart(int startTime, float startX, float startY)
    {
        this.startTime = startTime;
        this.startX = startX;
        this.startY = startY;
    }

    final void setEnd(float endX, float endY, int duration, int delay, int flags)
    {
        this.endX = endX;
        this.endY = endY;
        this.duration = duration;
        this.delay = delay;
        this.flags = flags;
    }

    final void setBounds(int left, int top, int width, int height)
    {
        this.pendingPairs.setBounds(left, top, width, height);
    }

    final void putValue(int key, int first, int second)
    {
        this.pendingPairs.putValue(key, first, second);
    }

    final Vector takeValues(int key)
    {
        return this.pendingPairs.takeValues(key);
    }

    /**
     * Events with the same time share one Vector in add order; Integer keys match by value.
     */
    final void addEvent(int first, int second, int third, int time)
    {
        Integer timeKey = new Integer(time);

        if (!this.events.containsKey(timeKey))
        {
            this.events.put(timeKey, new Vector());
        }

        ((Vector)this.events.get(timeKey)).addElement(new Event(this, first, second, third));
    }

    // Removes and returns the event lists of all times up to the given one
    final Hashtable takeEventsUpTo(int time)
    {
        // Keys are copied first so that entries can be removed from the table while the result is
        // built.
        Enumeration keys = this.events.keys();
        Vector dueKeys = new Vector();

        while (keys.hasMoreElements())
        {
            dueKeys.addElement(keys.nextElement());
        }

        // Keeps times up to and including the given one; k-- rechecks the slot that a removal
        // shifts into. Example: time 10 with keys 5, 10 and 12 keeps 5 and 10.
        for (int k = 0; k < dueKeys.size(); ++k)
        {
            if (((Integer)dueKeys.elementAt(k)).intValue() > time)
            {
                dueKeys.removeElementAt(k);
                k--;
            }
        }

        Hashtable result = new Hashtable();

        for (int k = 0; k < dueKeys.size(); ++k)
        {
            Integer key = (Integer)dueKeys.elementAt(k);
            Hashtable table = this.events;
            Integer lookupKey = key;
            Vector list;

            if (table == null)
            {
                list = null;
            }
            else if (!table.isEmpty() && table.containsKey(lookupKey))
            {
                // Each due list is moved out of events, so a later call no longer returns it.
                list = (Vector)table.get(lookupKey);
                table.remove(lookupKey);
            }
            else
            {
                list = null;
            }

            // The result maps each due time to its list; Hashtable keeps no time order.
            result.put(key, list);
        }

        return result;
    }

    final int getDuration()
    {
        return this.duration;
    }

    final int getDelay()
    {
        return this.delay;
    }

    final float getStartX()
    {
        return this.startX;
    }

    final float getEndX()
    {
        return this.endX;
    }

    final int getStartTime()
    {
        return this.startTime;
    }

    /**
     * Returns the flags value given to setEnd.
     */
    final int getEndTime()
    {
        return this.flags;
    }

    final float getStartY()
    {
        return this.startY;
    }

    final float getEndY()
    {
        return this.endY;
    }

    /**
     * Kind and layer are the left and top values given to setBounds.
     */
    final int getKind()
    {
        return this.pendingPairs.getLeft();
    }

    final int getLayer()
    {
        return this.pendingPairs.getTop();
    }

    final int getWidth()
    {
        return this.pendingPairs.getWidth();
    }

    final int getHeight()
    {
        return this.pendingPairs.getHeight();
    }
}
