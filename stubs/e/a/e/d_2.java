package e.a.e;

/**
 * Stand-in for the unavailable chart library's point style (shrunk name e.a.e.d_2): the shape
 * the chart view draws at each point of a series.
 */
public enum d_2 {
    CIRCLE
}
