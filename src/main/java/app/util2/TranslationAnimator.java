/*
 * Slides a view vertically with ObjectAnimator: translateTo moves it from 0 to a target offset,
 * and translateFrom moves it from an offset back to 0. A duration of 0 means 300 ms. fadeAnimation
 * is a shared alpha animation from full to half opacity, with no duration set here.
 */
package app.util2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class TranslationAnimator {

    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.5f);

    public static void translateTo(View view, Long duration, Float translation) {
        // Skipped when the view is already at the target. Otherwise the animation starts from 0,
        // not from the current offset, so a view at 50 sent to 120 jumps to 0 first. Example:
        // translateTo(v, 0L, 120f) on a view at 0 animates from 0 to 120 over 300 ms, and a second
        // identical call does nothing. A null duration or translation throws on unboxing.
        if (view == null || view.getTranslationY() == translation.floatValue()) {
            return;
        }
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.0f, translation.floatValue())
                .setDuration(duration.longValue() == 0 ? 300 : duration.longValue())
                .start();
    }

    public static void translateFrom(View view, Long duration, Float translation) {
        // Skipped when the view is already at 0. Otherwise the view first jumps to the given
        // offset, whatever its current one, and then animates back to 0.
        if (view == null || view.getTranslationY() == 0.0f) {
            return;
        }
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translation.floatValue(), 0.0f)
                .setDuration(duration.longValue() == 0 ? 300 : duration.longValue())
                .start();
    }

}
