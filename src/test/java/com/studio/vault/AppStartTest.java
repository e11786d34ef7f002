package com.studio.vault;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher would (the manifest's MAIN/LAUNCHER activity, the real
 * BaseApplication) and prints what the screen shows. `mvn -B -q test -Dtest=AppStartTest` is the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static Context started;

    /**
     * Starts the app as Android does: once a process (here, a test's Application), the manifest's
     * androidx.startup provider runs its initializers (ProcessLifecycleOwner, WorkManager); then the
     * MAIN/LAUNCHER activity of the manifest is launched and its first frame runs.
     */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (started != context) {
            started = context;
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each visible view, one a line, indented by depth, with its id and text. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        print(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void print(View view, int depth, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    @Test
    public void freshInstallStartsOnTheWelcomeScreen() throws Exception {
        Activity activity = launch();
        String screen = screen(activity);
        System.out.println(screen);
        assertTrue(screen, screen.startsWith("StartupActivity"));
        assertTrue(screen, screen.contains("#tv_welcome "));
        assertTrue(screen, screen.contains("#btn_next "));
    }
}
