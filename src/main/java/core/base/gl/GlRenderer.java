package core.base.gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL renderer, which is not rebuilt: it draws nothing. While started it runs a
 * frame about every 16 ms on its thread controller (the main thread here): onRender with the
 * frame time, then the stage's UI is laid out. Hit tests go to the display list. As a surface's
 * renderer it ignores the surface (see GlSurfaceRenderer).
 */
public class GlRenderer implements GLSurfaceView.Renderer {
    public final Signal<Event> pauseSignal = new Signal<>();
    public final Signal<Event> surfaceCreated = new Signal<>();
    private final Signal<Event> onRender = new Signal<>();
    public boolean debugEnabled;
    private Stage stage;
    private boolean running;
    /**
     * Frames run on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // If something in renderFrame pauses, the frame already queued below still runs once;
            // this check ends the loop there.
            if (!running) return;
            renderFrame();
            // The 16 ms are counted after each frame ends, so a slow frame stretches the gap.
            handler.postDelayed(this, 16);
        }
    };

    public ThreadController getThreadController() {
        return ThreadController.getMain();
    }

    public Signal<Event> getOnRender() { return onRender; }

    public void setStage(Stage value) { stage = value; }
    public Stage getStage() { return stage; }

    public void start() {
        // Without this guard a second start would run two frame loops.
        if (running) return;
        running = true;
        handler.post(frame);
    }

    /** Stops the frames and tells the surface it may suspend. */
    public void pause() {
        // pauseSignal fires only when frames were running.
        if (!running) return;
        running = false;
        handler.removeCallbacks(frame);
        pauseSignal.dispatch(new Event("pause"));
    }

    public boolean isRunning() { return running; }

    public void renderFrame() {
        // Dispatched before the stage check, so listeners tick even without a stage. uptimeMillis
        // does not count deep sleep.
        onRender.dispatch(new DataEvent("render", SystemClock.uptimeMillis()));
        if (stage == null) return;
        for (DisplayObject c : stage.getChildren()) {
            // Only the stage's direct containers are validated here.
            if (c instanceof rs.lib.gl.ui.Container) ((rs.lib.gl.ui.Container) c).validate();
        }
    }

    /** The top-most interactive display object at a stage point, or null. */
    public DisplayObject hitTest(float x, float y) {
        return stage == null ? null : stage.findHit(x, y);
    }

    /**
     * The GL callbacks do nothing; frames come from the handler loop, not the surface.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void dispose() {
        // Unlike pause, dispose sends no pauseSignal.
        running = false;
        handler.removeCallbacks(frame);
    }
}
