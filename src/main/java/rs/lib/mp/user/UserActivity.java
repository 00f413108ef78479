/*
 * Keeps one process-wide UserActivity, whose Tracker records the wall-clock time of the latest
 * touch call; lastTime stays 0 until the first touch.
 */
package rs.lib.mp.user;

/** When the user last did something (for idle checks). */
public class UserActivity {
    public static class Tracker {
        private long lastTime;

        public void touch() { lastTime = System.currentTimeMillis(); }
        public long getLastTime() { return lastTime; }
    }

    private static final UserActivity instance = new UserActivity();
    private final Tracker tracker = new Tracker();

    public static UserActivity get() { return instance; }
    public Tracker getTracker() { return tracker; }
}
