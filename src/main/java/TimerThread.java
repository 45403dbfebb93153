/**
 * Runs a background loop that, every 100 ms while running and while CMidlet.s_game is set, calls
 * GameScreen2.runPhase(1), ignoring its exceptions, and then updateTick. launch starts a new
 * thread only when none is active and refreshes sound playback. shutdown clears the running flag,
 * polls every 10 ms until the loop has cleared active, then sets click state 3, clears state,
 * picks the next screen and joins the thread. When the loop ends, it clears the instance and the
 * active flag, sets redrawState 3 and puts the canvas back into full screen. getTimestamp returns
 * the system clock only while no instance exists, and 0 otherwise.
 */
public final class TimerThread extends Thread {
    private boolean running = false;
    private static TimerThread instance;
    private static boolean active = false;
    private long startTime = 0L;

    public static synchronized void launch() {
        if (!isActive()) {
            (instance = new TimerThread()).start();
            SoundManager.updatePlaying();
        }
    }

    public static void shutdown() {
        try {
            if (instance != null) {
                instance.running = false;

                // wait until the worker loop has left
                while(active) {
                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {
                    }
                }

                GameScreen2.clickState = 3;
                GameScreen2.clearState();
                GameScreen2.decideNextScreen();
                active = false;

                try {
                    instance.join();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            instance = null;
        }

        instance = null;
    }

    public static boolean isActive() {
        return instance == null ? false : active;
    }

    public static long getTimestamp() {
        return instance == null ? System.currentTimeMillis() : 0L;
    }

    public final void run() {
        this.running = true;
        active = true;

        while(this.running) {
            try {
                if (CMidlet.s_game == null) {
                    break;
                }

                try {
                    GameScreen2.runPhase(1);
                } catch (Exception e) {
                }

                GameScreen2.updateTick();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        instance = null;
        active = false;

        try {
            if (Thread.currentThread() != this) {
                this.join();
            }
        } catch (Exception e) {
        }

        GameScreen2.redrawState = 3;
        ((GameCanvas)CMidlet.s_game).enterFullScreen();
    }
}
