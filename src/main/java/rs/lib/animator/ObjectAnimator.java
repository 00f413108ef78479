/*
 * Animator driven by reflection. The constructor looks up a public getter and a float setter for
 * the property, onStart reads the current value as the start, and each apply writes the linear
 * blend toward the target. Of several values only the last is used, and while no target is set
 * (NaN) apply writes nothing.
 */
package rs.lib.animator;

import java.lang.reflect.Method;

/**
 * Animates a float property of an object, read and written through its getter and setter
 * ("x" calls getX/setX), from its value at start to the target value.
 */
public class ObjectAnimator extends Animator {
    private final Object target;
    private final Method getter;
    private final Method setter;
    private float from;
    private float to = Float.NaN;

    private ObjectAnimator(Object target, String property) {
        this.target = target;
        // Capitalises the first letter, so "alpha" becomes getAlpha and setAlpha; an empty
        // property name throws from charAt.
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        try {
            // getMethod finds only public methods, inherited ones included, and the setter must
            // take a primitive float.
            getter = target.getClass().getMethod("get" + name);
            setter = target.getClass().getMethod("set" + name, float.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No float property " + property + " on " + target.getClass(), e);
        }
    }

    public static ObjectAnimator ofFloat(Object target, String property, float... values) {
        ObjectAnimator a = new ObjectAnimator(target, property);
        // With no values the target stays NaN until setValue or setTargetValue sets it.
        if (values.length != 0) a.setFloatValues(values);
        return a;
    }

    public static ObjectAnimator of(Object target, String property) {
        return ofFloat(target, property);
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    public void setValue(float value) { to = value; }
    public void setTargetValue(float value) { to = value; }

    public void setFloatValues(float... values) {
        // Only the last value is kept: ofFloat(v, "x", 0, 50, 100) animates from the current x to
        // 100, not from 0.
        to = values[values.length - 1];
    }

    public float getTargetValue() { return to; }

    @Override
    protected void onStart() {
        // The start value is read at start, not at construction, so changes made in between are
        // respected.
        from = read();
    }

    @Override
    protected void apply(float fraction) {
        if (Float.isNaN(to)) return;
        // From 10 to 30 at fraction 0.75 this writes 25.
        write(from + (to - from) * fraction);
    }

    private float read() {
        try {
            // The getter's result must be a Number; floatValue also converts int or double
            // getters.
            return ((Number) getter.invoke(target)).floatValue();
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including an exception thrown inside the getter, are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private void write(float v) {
        try {
            setter.invoke(target, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
