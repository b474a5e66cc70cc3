package d.b.c.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import e.a.a_2;
import e.a.f.c_2;
import e.a.g.d_2;

/**
 * Stand-in for unavailable helpers under the shrunk name d.b.c.m.t: making a line chart view,
 * and shrinking a picture.
 */
public class t {

    /** A line chart view of the dataset drawn with the given style. */
    public static a_2 a(Context context, c_2 dataset, d_2 style) {
        return new a_2(context, dataset, style);
    }

    /**
     * The smallest whole divisor that brings both sides within the target: width / divisor
     * <= dstWidth and height / divisor <= dstHeight in integer division. 2000x1500 into
     * 1000x750 gives 2; a picture that already fits gives 1.
     */
    public static int a(int width, int height, int dstWidth, int dstHeight) {
        return Math.max(width / (dstWidth + 1), height / (dstHeight + 1)) + 1;
    }

    /** A new bitmap holding the picture scaled to width x height; the source is left untouched and may be recycled. */
    public static Bitmap a(Bitmap source, int width, int height) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
