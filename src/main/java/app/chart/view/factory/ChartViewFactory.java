package app.chart.view.factory;

import android.content.Context;

import d.b.c.m.t;
import e.a.a_2;
import e.a.f.c_2;
import e.a.g.d_2;

/**
 * Makes the chart views of the record screens.
 */
public class ChartViewFactory {

    /**
     * A line chart of the dataset's series drawn with the renderer's ranges and styles; the same
     * view d.b.c.m.t.a makes.
     */
    public static a_2 createLineChartView(Context context, c_2 dataset, d_2 renderer) {
        return t.a(context, dataset, renderer);
    }
}
