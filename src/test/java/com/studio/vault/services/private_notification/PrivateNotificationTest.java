/*
 * Tests that a locked app's notifications are taken off the shade and kept in the vault
 * repository. setUp installs two launchable packages, locks only CHAT, turns the capture switches
 * on and creates NotificationService. post() builds a StatusBarNotification, puts it in the
 * service's active list and delivers it through onNotificationPosted, as the system would. Each
 * test then checks three things: what is still on the shade, the rows the repository stores, and
 * the placeholders held by the shadow NotificationManager. Activities the tests open are kept so
 * tearDown can destroy them before the service.
 */
package com.studio.vault.services.private_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.data.models.PrivateNotification;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.private_notification.NotificationDeliverActivity;
import com.studio.vault.ui.private_notification.PrivateNotificationOutsideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.AppDataManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import notification.NotificationPrefs;
import notification.PermissionUtils;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PrivateNotificationTest {
    /**
     * CHAT is the locked package and OTHER stays unlocked, except in the third test, which locks
     * both.
     */
    private static final String CHAT = "com.chat.app";
    private static final String OTHER = "com.other.app";
    private Application app;
    private ServiceController<NotificationService> serviceController;
    private NotificationService service;
    /**
     * Starts an hour back and gains one minute per post(), so every posted notification has a
     * later post time and a different id; for example, the third post is stamped 57 minutes before
     * the test began.
     */
    private long clock = System.currentTimeMillis() - 3_600_000L;
    /**
     * Every controller built by open(), kept so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sd");
        // The trampoline runs io-scheduled work on the calling thread, so repository writes are
        // done before post() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The repository is bound to this test's application before clear() empties what an
        // earlier test left; stored() later relies on that binding through the no-argument
        // overload.
        AppDataManager.getInstance().getVaultRepository(app);
        AppDataManager.getInstance().clear();
        // Each package gets a PackageInfo and a MAIN/LAUNCHER activity, so the package manager can
        // resolve a launch intent for it; the third test expects a tapped row to start CHAT's
        // activity.
        for (String pkg : new String[]{CHAT, OTHER}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // The app-lock switch, the locked list and the feature switch must all be on for capture;
        // the second test turns the switches off one at a time.
        AppPrefs.setAppLockEnabled(app, true);
        AppPrefs.setLockedPackages(app, Arrays.asList(CHAT));
        PermissionUtils.setPrivateNotification(app, true);
        serviceController = Robolectric.buildService(NotificationService.class).create();
        service = serviceController.get();
        // Runs anything the service posted to the main looper while it was being created.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy); // unregisters them from EventBus
        serviceController.destroy();
        // Puts RxJava's default schedulers back, so the trampoline handler doesn't reach other
        // test classes.
        RxJavaPlugins.reset();
    }

    private StatusBarNotification post(String pkg, String title, String text) {
        Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        clock += 60_000;
        // Arguments are package, op package, id, tag, uid, pid, notification, user, group key and
        // post time; the id is the clock truncated to int, and it changes with each post because
        // the clock moves 60 000 ms each time.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, (int) clock, null, 10001, 0, n, android.os.Process.myUserHandle(), null, clock);
        // The notification is added to the shadow's active list first, so onShade sees it until
        // the service removes it; the callback follows.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        ShadowLooper.idleMainLooper();
        return sbn;
    }

    private boolean onShade(StatusBarNotification sbn) {
        // Holds while the notification is still in the service's list of active notifications.
        return Arrays.asList(service.getActiveNotifications()).contains(sbn);
    }

    private List<PrivateNotification> stored() {
        return AppDataManager.getInstance().getVaultRepository().getAllNotifications();
    }

    private List<Notification> placeholders() {
        // Every notification currently posted through the app's NotificationManager.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void takesALockedAppsNotificationOffTheShadeStoresItAndPostsOnePlaceholder() {
        StatusBarNotification first = post(CHAT, "Ann", "hi there");
        StatusBarNotification other = post(OTHER, "Bob", "news");
        StatusBarNotification second = post(CHAT, "Ann", "are you there?");

        assertTrue(!onShade(first) && !onShade(second) && onShade(other));
        List<PrivateNotification> rows = stored();
        assertEquals(1, rows.size());
        assertEquals(CHAT, rows.get(0).getPackageName());
        assertEquals("Ann", rows.get(0).getTitle());
        assertEquals("are you there?", rows.get(0).getText());
        assertEquals(2, rows.get(0).getCount());
        assertEquals(1, placeholders().size());
        assertTrue((placeholders().get(0).flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(placeholders().get(0), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationPrefs.getNotificationId(app, CHAT)));
    }

    @Test
    public void captureFollowsTheFeatureAndLockSwitchesWhileTheShowSwitchOnlyHidesThePlaceholder() {
        PermissionUtils.setPrivateNotification(app, false);
        StatusBarNotification off = post(CHAT, "Ann", "feature off");
        AppPrefs.setAppLockEnabled(app, false);
        PermissionUtils.setPrivateNotification(app, true);
        StatusBarNotification lockOff = post(CHAT, "Ann", "lock off");
        // With the feature off, or with the lock off, nothing is captured and both notifications
        // stay on the shade.
        assertTrue(onShade(off) && onShade(lockOff));
        assertEquals(0, stored().size());

        AppPrefs.setAppLockEnabled(app, true);
        // Only the placeholder is switched off: the notification is still removed and stored, but
        // nothing is posted.
        NotificationPrefs.setEnabled(app, false);
        StatusBarNotification hidden = post(CHAT, "Ann", "no placeholder");
        assertTrue(!onShade(hidden));
        assertEquals("no placeholder", stored().get(0).getText());
        assertEquals(0, placeholders().size());
    }

    @Test
    public void placeholderOpensTheListWhereTapOpensTheAppAndDeleteClearsAllAndTheHomeBadge() {
        AppPrefs.setLockedPackages(app, Arrays.asList(CHAT, OTHER));
        post(CHAT, "Ann", "one");
        post(CHAT, "Ann", "two");
        post(OTHER, "Bob", "news");
        Activity home = open(MainLockAppsActivity.class, null);
        // The badge is the sum of the stored counts: CHAT's 2 plus OTHER's 1 gives 3.
        assertEquals("3", text(home, R.id.tv_notification_count).getText().toString());

        // The shadow PendingIntent exposes the intent the placeholder would fire.
        Intent tap = shadowOf(placeholders().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationDeliverActivity.class.getName(), tap.getComponent().getClassName());
        open(NotificationDeliverActivity.class, tap);
        // The delivery screen is expected to forward straight to the outside list.
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateNotificationOutsideActivity.class.getName(), outside.getComponent().getClassName());
        Activity list = open(PrivateNotificationOutsideActivity.class, outside);
        String screen = AppStartTest.screen(list);
        // CHAT's row uses the plural label with 2 and OTHER's row the singular label with 1.
        assertTrue(screen, screen.contains("\"2 " + app.getString(R.string.lbl_new_messages) + "\"")
                && screen.contains("\"1 " + app.getString(R.string.lbl_new_message) + "\""));

        RecyclerView rows = list.findViewById(R.id.rv_items);
        // This assumes the list shows rows in repository order, so CHAT's index is taken from
        // stored().
        int chatRow = stored().get(0).getPackageName().equals(CHAT) ? 0 : 1;
        rows.getChildAt(chatRow).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping CHAT's row launches that package, drops its row and cancels its placeholder.
        assertEquals(CHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, stored().size());
        assertEquals(OTHER, stored().get(0).getPackageName());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NotificationPrefs.getNotificationId(app, CHAT)));

        // Delete-all asks for confirmation first; the still-open home activity must hide its badge
        // once the repository is empty.
        list.findViewById(R.id.iv_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(MaterialDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_data).getVisibility());
        assertEquals(View.GONE, text(home, R.id.tv_notification_count).getVisibility());
    }
}
