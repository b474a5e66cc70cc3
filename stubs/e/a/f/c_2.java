package e.a.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unavailable chart library's dataset (shrunk name e.a.f.c_2): the series a
 * chart view draws, in the order they were added.
 */
public class c_2 {

    private final List<d_2> series = new ArrayList<d_2>();

    /** Adds a series. */
    public void a(d_2 s) {
        series.add(s);
    }

    /** Removes a series; its points are kept. */
    public void b(d_2 s) {
        series.remove(s);
    }

    public List<d_2> getSeries() {
        return series;
    }
}
