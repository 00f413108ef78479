package app.base.mvp;

/**
 * The view side of a screen.
 */
public interface MvpView {
}
