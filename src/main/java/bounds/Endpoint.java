package bounds;

/**
 * A start or end of an app.range.RangePair; each instance is its own endpoint.
 */
public final class Endpoint {
}
