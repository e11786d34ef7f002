package common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.util.Consumer;

/**
 * Tells one screen whether its soft keyboard is up: true while an input has the keyboard open,
 * false once it closes. Only the last registered screen is observed.
 */
public final class LockStateObserver {

    private static View observedView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private LockStateObserver() {
    }

    public static void register(Activity activity, Consumer<Boolean> onChanged) {
        unregister();
        View decorView = activity.getWindow().getDecorView();
        boolean[] shown = {false};
        layoutListener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int hidden = decorView.getRootView().getHeight() - visible.bottom;
            // More than a sixth of the screen covered counts as the keyboard being up; the
            // navigation bar alone stays below that.
            boolean keyboardShown = hidden > decorView.getRootView().getHeight() / 6;
            if (keyboardShown != shown[0]) {
                shown[0] = keyboardShown;
                onChanged.accept(keyboardShown);
            }
        };
        observedView = decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void unregister() {
        if (observedView != null && layoutListener != null) {
            observedView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        observedView = null;
        layoutListener = null;
    }
}
