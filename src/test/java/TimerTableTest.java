import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTableTest {

    @Test
    public void consumeStepsByTheLimitAndDropsTheTimerWhenSpent() {
        TimerTable timers = new TimerTable();
        timers.startTimer(7, 10, 0);
        timers.setLimit(7, -4);
        assertEquals(6, timers.consume(7));
        assertEquals(2, timers.consume(7));
        assertTrue(timers.contains(7));
        assertEquals(-2, timers.consume(7));
        assertFalse(timers.contains(7));
        assertEquals(-1, timers.consume(7));
        assertEquals(-1, timers.getEnd(7));
    }
}
