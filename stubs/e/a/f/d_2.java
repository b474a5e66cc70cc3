package e.a.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unavailable chart library's series (shrunk name e.a.f.d_2): the (x, y) points
 * of one line, in the order they were added.
 */
public class d_2 {

    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    /** Smallest and largest y added since the last clear; while empty, f is the largest double and g the smallest. */
    public double f = Double.MAX_VALUE, g = -Double.MAX_VALUE;

    public d_2(String title) {
        this.title = title;
    }

    /** Removes every point. */
    public void a() {
        points.clear();
        f = Double.MAX_VALUE;
        g = -Double.MAX_VALUE;
    }

    /** Adds the point (x, y) at the end. */
    public void a(double x, double y) {
        points.add(new double[] { x, y });
        f = Math.min(f, y);
        g = Math.max(g, y);
    }

    public int size() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
