/*
 * A mutable coordinate pair. The display list's conversions take one as input and fill another as
 * output; the no-argument form starts at (0, 0).
 */
package rs.lib.mp.display;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
}
