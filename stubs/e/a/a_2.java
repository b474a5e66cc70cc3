package e.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import e.a.f.c_2;
import e.a.g.d_2;
import e.a.g.e_2;

/**
 * Stand-in for the unavailable chart library's chart view (shrunk name e.a.a_2): draws each series
 * of the dataset as a line through its points, with a mark at each point, scaled so the style's
 * x and y ranges fill the view. Callers change the dataset or style and then call invalidate().
 */
public class a_2 extends View {

    private final c_2 dataset;
    private final d_2 style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public a_2(Context context, c_2 dataset, d_2 style) {
        super(context);
        this.dataset = dataset;
        this.style = style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        for (int s = 0; s < dataset.getSeries().size() && s < style.t.size(); s++) {
            e.a.f.d_2 series = dataset.getSeries().get(s);
            e_2 look = style.t.get(s);
            paint.setColor(look.b);
            paint.setStrokeWidth(look.p);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.size(); i++) {
                float x = (float) ((series.getX(i) - style.xMin) / (style.xMax - style.xMin) * width);
                float y = (float) (height - (series.getY(i) - style.yMin) / (style.yMax - style.yMin) * height);
                if (i > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (look.n == e.a.e.d_2.CIRCLE) {
                    paint.setStyle(look.l ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, look.p, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
