/*
 * Wraps one object, set once in the constructor and never reassigned.
 */
package bounds;

/**
 * The optional bound of an app.range.RangePair, holding the value the pair prints.
 */
public final class Bound {
    public final Object value;

    public Bound(Object value) {
        this.value = value;
    }
}
