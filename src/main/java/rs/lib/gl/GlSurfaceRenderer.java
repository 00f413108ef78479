package rs.lib.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import core.base.gl.GlRenderer;
import rs.lib.mp.event.Event;

/**
 * Stand-in renderer bound to a GL surface view: it draws nothing, hands the surface's creation
 * and size to its thread and starts the frames.
 */
public class GlSurfaceRenderer extends GlRenderer {
    public final GLSurfaceView view;
    public final String name;

    public GlSurfaceRenderer(GLSurfaceView view, String name) {
        this.view = view;
        this.name = name;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls these on its own thread, and the work moves to the controller's
        // thread. Listeners of surfaceCreated run before the frames start.
        getThreadController().post(() -> {
            surfaceCreated.dispatch(new Event("created"));
            start();
            // The posted block is a Kotlin function, so it must return Unit.
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        getThreadController().post(() -> {
            // A size that arrives before there is a stage is dropped.
            if (getStage() != null) getStage().setSize(width, height);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
