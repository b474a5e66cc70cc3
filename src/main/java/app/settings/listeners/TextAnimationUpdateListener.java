/*
 * Sets a TextView's alpha, and in one mode its text size, on each ValueAnimator frame from bounds
 * fixed at construction. fadeIn pins alpha at 1, invert fades out linearly over range, and
 * otherwise both alpha and size follow the animated value.
 */
package app.settings.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.pritavia.irotg.activity.TempteratureActivity;

public class TextAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final boolean fadeIn;
    public final TextView target;
    public final boolean invert;
    public final float pivot;
    public final boolean reverse;
    public final float startValue;
    public final float range;
    public final boolean flag;
    public final int textSizeUnit;
    public final float minSize;
    public final float maxSize;

    public TextAnimationUpdateListener(TempteratureActivity activity, boolean fadeInRequested, TextView targetView,
                                       boolean invertFlag, float pivotValue, boolean applyReversed,
                                       float startAlpha, float alphaRange, boolean applyFlag,
                                       int unit, float minValue, float maxValue) {
        fadeIn = fadeInRequested;
        target = targetView;
        invert = invertFlag;
        pivot = pivotValue;
        reverse = applyReversed;
        startValue = startAlpha;
        range = alphaRange;
        flag = applyFlag;
        textSizeUnit = unit;
        minSize = minValue;
        maxSize = maxValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Going through toString accepts an Integer or a Float animated value alike.
        float value = Float.parseFloat(animation.getAnimatedValue().toString());
        if (fadeIn) {
            target.setAlpha(1.0F);
            return;
        }
        if (!invert) {
            if (pivot < 0.0F) {
                float progress = value / range;
                if (!reverse) {
                    target.setAlpha(startValue + progress);
                } else {
                    target.setAlpha(startValue - progress);
                }
            } else {
                // With range 200 and value 50, progress is 0.25, so alpha is 0.75, or 0.25 when
                // reverse is set.
                float progress = value / range;
                if (!reverse) {
                    target.setAlpha(1.0F - progress);
                } else {
                    target.setAlpha(0.0F + progress);
                }
            }
            // Equal to minSize + value * (maxSize - minSize) / pivot; with pivot 100, sizes 12 to
            // 24 and value 50, this gives 18.
            target.setTextSize(textSizeUnit, value / (pivot / (maxSize - minSize)) + minSize);
        } else {
            // In this mode the text size is left as it is.
            target.setAlpha(1.0F - value / range);
        }
    }
}
