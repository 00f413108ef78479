package yo.host.stage;

/** The host's hold on the game session; released when the game manager goes. */
public class HostSession {
    private boolean released;

    public boolean isReleased() { return released; }

    /**
     * One-way: nothing here sets released back to false.
     */
    public void release() {
        released = true;
    }
}
