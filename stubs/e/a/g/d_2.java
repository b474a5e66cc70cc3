package e.a.g;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the unavailable chart library's chart style (shrunk name e.a.g.d_2): the visible
 * x and y ranges and one series style per series of the dataset. The chart has one pair of axes,
 * the one callers address as axis 0. The remaining settings are kept for the callers; the view
 * draws only the series.
 */
public class d_2 {

    /** Series styles, the i-th for the dataset's i-th series. */
    public final List<e_2> t = new ArrayList<e_2>();

    public double xMin, xMax, yMin, yMax;

    /** x labels by x position; kept, not drawn. */
    public final Map<Double, String> xLabels = new TreeMap<Double, String>();
    public Paint.Align labelAlign = Paint.Align.CENTER;
    public boolean flag;

    // Settings the callers set; the view does not draw them.
    public float m, c0, I, h0, o;
    public int j, l, N, O, W, d0, l0;
    public int[] m0 = new int[1];
    public int[] w = new int[4];
    public boolean q, r, S, T, n, k, C;

    /** Largest visible x. */
    public void a(double value, int axis) {
        xMax = value;
    }

    /** Smallest visible x. */
    public void b(double value, int axis) {
        xMin = value;
    }

    /** Largest visible y. */
    public void c(double value, int axis) {
        yMax = value;
    }

    /** Smallest visible y. */
    public void d(double value, int axis) {
        yMin = value;
    }

    /** Sets all four bounds: { xMin, xMax, yMin, yMax }. */
    public void a(double[] range) {
        xMin = range[0];
        xMax = range[1];
        yMin = range[2];
        yMax = range[3];
    }

    /** Sets the label shown at x, replacing any earlier one there. */
    public void a(double x, String label) {
        xLabels.put(x, label);
    }

    /** Removes every x label. */
    public void d() {
        xLabels.clear();
    }

    public void a(Paint.Align align) {
        labelAlign = align;
    }

    public void a(boolean value) {
        flag = value;
    }
}
