import java.util.Hashtable;

final class TimerTable {
    private Hashtable entries = new Hashtable();

    public void startTimer(int key, int value, int duration) {
    	int[] counterData = new int[] { value, value, duration };
        Integer keyObj = new Integer(key);
        if (contains(key)) {
            entries.remove(keyObj);
        }
        entries.put(keyObj, counterData);
    }

    private int[] find(int key) {
    	Integer keyObj = null;
    	int[] counterData = null;
        if (!this.contains(key)) {
            return null;
        }
        keyObj = new Integer(key);
        counterData = (int[])entries.get(keyObj);
        return counterData;
    }

    public int getStart(int key) {
        if (find(key) == null) {
            return -1;
        }
        return find(key)[0];
    }

    public int getEnd(int key) {
        if (find(key) == null) {
            return -1;
        }
        return find(key)[1];
    }

    public void setLimit(int key, int limit) {
    	Integer keyObj = null;
    	int[] counterData = null;
        if (!contains(key)) {
            return;
        }
        counterData = find(key); 
        counterData[2] = limit;
        keyObj = new Integer(key);
        entries.put(keyObj, counterData);
    }

    public int consume(int key) {
    	int[] counterData = null;
    	int value = -1;
    	
        if (contains(key)) {
            value = find(key)[1] + find(key)[2];
            TimerTable self = this;
            int newValue = value;
            int newKey = key;
            counterData = new int[] { newValue, newValue, 0 };
            Integer keyObj = new Integer(newKey);
            if (self.contains(newKey)) {
                counterData = (int[])self.entries.get(keyObj);
                self.entries.remove(keyObj);
            }
            counterData[1] = newValue;
            self.entries.put(keyObj, counterData);
            if (value <= 0) {
                newKey = key;
                self = this;
                if (this.contains(newKey)) {
                    self.entries.remove(new Integer(newKey));
                }
            }
        }
        return value;
    }

    public boolean contains(int key) {
        return entries.containsKey(new Integer(key));
    }

    public void start(int key, int value, int duration) {
        startTimer(key, value, duration);
    }

    public void adjust(int key, int value, int duration) {
        startTimer(key, value, duration);
    }

    public int getMax(int key) {
        return getStart(key);
    }

    public int getValue(int key) {
        return getEnd(key);
    }

    public int getFrame(int key) {
        return getEnd(key);
    }

    public int valueAt(int key) {
        return consume(key);
    }

    public int getTicks(int key) {
        return consume(key);
    }

    public boolean isSet(int key) {
        return contains(key);
    }

    public boolean isFlagSet(int key) {
        return contains(key);
    }

    public TimerTable() {
    }
}
