/*
 * Drives a CustomPatternView with simulated finger drags under Robolectric. In SETUP mode, a
 * finished drag is reported to the setup listener as one string. That string is then handed back
 * through setCorrectPattern in AUTH mode. There, a different drag reports onAuthFailed and the
 * same drag reaches onDestroy2. The shared events list records both phases in order.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.studio.module.lockview.ui.pattern.CustomPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.listeners.LifecycleListener;
import app.lock2.AuthStage;

@RunWith(RobolectricTestRunner.class)
public class PatternHashTest {
    private final List<String> events = new ArrayList<>();
    private final CustomPatternView view = new CustomPatternView(RuntimeEnvironment.getApplication(), null);

    /** Drags a finger over the dots given as row*3+column digits. */
    private void draw(String dots) {
        // Gives the view an exact 300x300 layout, so the 3x3 grid falls into 100-pixel cells that
        // the touch coordinates below aim at the centres of.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Turns a digit into a dot index. For example, '5' becomes row 5/3 = 1 and column 5%3
            // = 2, which is touched at x 250, y 150.
            int dot = dots.charAt(i) - '0';
            // The first dot is the press, the last is the release and any dots between are moves.
            // A two-digit string such as "04" therefore sends only DOWN then UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, dot % 3 * 100 + 50, dot / 3 * 100 + 50, 0));
        }
        // Runs whatever the view posted to the main looper within a second, so listener calls land
        // before the next drag or assertion.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void aDrawnPatternIsKeptAsTheMd5OfItsDotsAndUnlocksOnlyWhenTheSameIsDrawn() {
        view.setMode(AuthStage.SETUP);
        view.setSetupListener(events::add);
        draw("0421");
        // Exactly one setup report is expected for one drag; it is removed again below to become
        // the stored pattern.
        assertEquals(List.of("0026e579a258f1fc012951af08496bd7"), events);

        view.setMode(AuthStage.AUTH);
        view.setCorrectPattern(events.remove(0));
        view.setAuthListener(new LifecycleListener() {
            public void onAuthFailed() { events.add("failed"); }
            public void onStop2() { }
            public void onDestroy2() { events.add("unlocked"); }
        });
        // Only one "failed" is expected from these two wrong drags, so the short two-dot drag must
        // report neither failure nor unlock.
        draw("0341");
        draw("04");
        draw("0421");
        assertEquals(List.of("failed", "unlocked"), events);
    }
}
