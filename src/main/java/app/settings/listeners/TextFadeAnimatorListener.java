/*
 * Animator listener that, when built with visible set, sets the TextView's alpha to 1 once the
 * animation ends. Because Animator also calls onAnimationEnd after a cancel, a cancelled fade ends
 * opaque too. The other callbacks do nothing.
 */
package app.settings.listeners;

import android.animation.Animator;
import android.widget.TextView;

import com.pritavia.irotg.activity.TempteratureActivity;

public class TextFadeAnimatorListener implements Animator.AnimatorListener {
    public final boolean visible;
    public final TextView view;

    public TextFadeAnimatorListener(TempteratureActivity activity, boolean isVisible, TextView viewRef) {
        visible = isVisible;
        view = viewRef;
    }

    public void onAnimationStart(Animator animation) {

    }

    public void onAnimationEnd(Animator animation) {
        if(visible) {
            view.setAlpha(1.0F);
        }
    }

    public void onAnimationCancel(Animator animation) {

    }

    public void onAnimationRepeat(Animator animation) {

    }
}
