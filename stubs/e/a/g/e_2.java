package e.a.g;

/**
 * Stand-in for the unavailable chart library's series style (shrunk name e.a.g.e_2): how the
 * chart view draws one series.
 */
public class e_2 {
    /** Colour of the line and the points. */
    public int b;
    /** Shape drawn at each point; null draws no points. */
    public e.a.e.d_2 n;
    /** Whether the points are filled or only outlined. */
    public boolean l;
    /** Width of the line and radius of the points, in pixels. */
    public float p = 1.0f;
    /** Text size the callers set; the view draws no text. */
    public float e_4;
}
