/*
 * Shows a full-screen overlay dialog that asks whether to lock the app named by the "packageName"
 * start extra, and stops itself once the user picks an action. The static start method posts a
 * foreground-service start to the main thread. onCreate inflates the dialog and attaches it,
 * together with a zero-sized helper view, to the WindowManager, and shuts down if overlay
 * permission is missing or attaching fails. onStartCommand fills in the app's name and icon. The
 * close button, the lock button and the settings link each end in shutDown, after which onDestroy
 * detaches whatever views were added.
 */
package com.studio.vault.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.blankj.utilcode.util.AppUtils;
import com.storevn.applock.R;
import com.studio.vault.ui.startup.StartupActivity;

import app.util2.VaultAppUtils;
import app.locale.LocaleHelper;
import prefs.AppPrefs;
import utils.Logger;
import app.util2.PermissionUtils;

public class AskLockNewAppService extends Service {

    /**
     * Locale-wrapped copy of the service, set in onCreate and used to inflate the dialog and
     * resolve its strings and colours; the notification text is still read from the service
     * itself.
     */
    private Context context;
    private WindowManager windowManager;

    /**
     * Blank view attached at zero size, not focusable and not touch-modal, before the dialog;
     * onDestroy removes it separately.
     */
    private View overlayView;
    private View dialogView;

    private AppCompatImageView appIconView;
    private TextView appNameView;
    private TextView lockContentView;
    private AutoLinkTextView dontShowAgainView;

    /**
     * Package from the most recent start intent; onLockClicked locks it, and showAppLockInfo shuts
     * down when it is null.
     */
    private String packageName;

    public AskLockNewAppService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = LocaleHelper.wrapContext(this);
        // On Android O and later a service started through startForegroundService must call
        // startForeground promptly, so the notification comes before any view work that could take
        // time or fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        overlayView = new View(context);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        initViews();
        // hasPermission also attaches both windows, so the system UI flags below are only set on a
        // dialog that is already attached.
        boolean hasPer = hasPermission();
        if (!hasPer) {
            Logger.info("\n----\nSTOP WHEN FALSE CHECK PERMISSION\n-----");
            shutDown();
            return;
        }
        dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start repeats startForeground. The dialog is refreshed only when the intent
        // carries the package extra, so a restart with a null intent leaves it unchanged; the
        // super call returns Service's default start mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        if (intent != null && intent.hasExtra("packageName")) {
            packageName = intent.getStringExtra("packageName");
            showAppLockInfo();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Exceptions from removeView, such as for a view never attached because onCreate stopped
        // early, are swallowed so that stopForeground and super.onDestroy still run.
        try {
            if (dialogView != null && windowManager != null) {
                windowManager.removeView(dialogView);
            }
            if (overlayView != null && windowManager != null) {
                windowManager.removeView(overlayView);
            }
        } catch (Exception ignored) {
        }
        // The notification is dropped only when onCreate got far enough to set context.
        if (context != null) {
            stopForeground(true);
        }

        super.onDestroy();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with no parent because it is attached straight to the WindowManager; the views
        // kept below are the ones showAppLockInfo fills in.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ask_lock_new_app, null);

        AppCompatImageView ivClose = dialogView.findViewById(R.id.iv_close);
        appIconView = dialogView.findViewById(R.id.iv_app_icon);
        appNameView = dialogView.findViewById(R.id.tv_app_name);
        lockContentView = dialogView.findViewById(R.id.tv_lock_content);
        dontShowAgainView = dialogView.findViewById(R.id.tv_dont_show_again);

        TextView btnLockApp = dialogView.findViewById(R.id.btn_lock);

        ivClose.setOnClickListener(this::onCloseClicked);
        btnLockApp.setOnClickListener(this::onLockClicked);
    }

    /**
     * Single exit path for every user action and for failed setup: it drops the foreground
     * notification and stops the service, which leads to onDestroy removing the windows.
     */
    private void shutDown() {
        stopForeground(true);
        stopSelf();
    }

    private void onCloseClicked(View view) {
        shutDown();
    }

    private void onLockClicked(View view) {
        // The lock choice is stored only when a package was received; the dialog closes either
        // way.
        if (packageName != null) {
            AppPrefs.lockApp(context, packageName);
        }

        shutDown();
    }

    /**
     * Runs when the custom-regex link in dontShowAgainView is tapped. It opens StartupActivity
     * with EXTRA_GO_TO_SETTINGS in a new task, which a start from a Service context requires, and
     * closes the dialog even if the launch throws.
     */
    private void onAutoLinkClicked(AutoLinkMode autoLinkMode, String matchedText) {
        try {
            Intent intent = new Intent(context, StartupActivity.class);
            intent.putExtra("EXTRA_GO_TO_SETTINGS", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shutDown();
    }

    private void showAppLockInfo() {
        // Gives up when there is no package or no inflated dialog to fill.
        if (packageName == null || dialogView == null) {
            shutDown();
            return;
        }
        String appName = AppUtils.getAppName(packageName);
        appNameView.setText(appName);
        appIconView.setImageDrawable(AppUtils.getAppIcon(packageName));

        // The message begins with the app name so the span below can colour exactly that prefix;
        // for an app name "Maps" it covers characters 0 to 4, leaving the space and the resource
        // message uncoloured.
        Spannable spannableString = new SpannableString(appName + " " + context.getString(R.string.msg_ask_lock_new_app));

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), 0, appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lockContentView.setText(spannableString);

        String clickAbleText = context.getString(R.string.action_go_to_settings);
        String doNotAskAgain = context.getString(R.string.lbl_do_not_ask_again);

        // The settings label itself serves as the custom pattern, so within the combined
        // "do-not-ask-again. settings-label" text only that label becomes the blue, underlined,
        // clickable part handled by onAutoLinkClicked.
        dontShowAgainView.setCustomRegex(clickAbleText);
        dontShowAgainView.setCustomModeColor(ContextCompat.getColor(context, R.color.blue));
        dontShowAgainView.enableUnderLine();
        dontShowAgainView.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
        dontShowAgainView.setAutoLinkOnClickListener(this::onAutoLinkClicked);
        dontShowAgainView.setAutoLinkText(doNotAskAgain + ". " + clickAbleText);
    }

    /**
     * Builds the notification on channel "ask_lock_new_app", makes sure that channel exists, and
     * enters the foreground with id 115, which differs from LockViewService's id, so the two
     * notifications stay separate.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, StartupActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, VaultAppUtils.getPendingIntentFlags());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ask_lock_new_app")
                .setSound(null)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.lbl_ask_lock_new_app))
                .setSmallIcon(R.drawable.ic_lock_new_app)
                .setContentIntent(pendingIntent);

        createChannel(context, notificationBuilder);

        startForeground(115, notificationBuilder.build());
    }


    /**
     * Posts the start to the main looper and tries startForegroundService first; if that throws,
     * it falls back to sending a PendingIntent for the same service intent, logging each failure.
     */
    public static void start(Context context, String pkgName) {
        final Intent intent = new Intent(context, AskLockNewAppService.class);
        intent.putExtra("packageName", pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContextCompat.startForegroundService(context, intent);
                } catch (Exception e) {
                    Logger.error(e);
                    try {
                        PendingIntent.getService(context, 0, intent, VaultAppUtils.getPendingIntentFlags()).send();
                    } catch (Exception e1) {
                        Logger.error(e1);
                    }
                }
            }
        });
    }

    public static void createChannel(final Context context, NotificationCompat.Builder builder) {
        // Channels exist only from Android O, so older versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // create android channel
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The channel is created only while the system has none with this id; the builder already
        // carries the same id from its constructor.
        if (((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).getNotificationChannel("ask_lock_new_app") == null) {
            String name = "AppLock - Ask Lock New App Service";
            NotificationChannel channel = new NotificationChannel("ask_lock_new_app", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            if (builder != null) {
                builder.setChannelId("ask_lock_new_app");
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns true only when both overlay windows were attached; on Android M and later it returns
     * false without attaching anything if the app cannot draw overlays.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Or Over
            if (!PermissionUtils.canDrawOverlays(context)) {
                return false;
            }
            return addOverlayViews();
        } else {
            return addOverlayViews();
        }
    }

    public boolean addOverlayViews() {
        try {
            // TYPE_APPLICATION_OVERLAY is used on O and later and TYPE_PHONE before.
            int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, layoutParamsType, flags, PixelFormat.TRANSLUCENT);
            windowManager.addView(overlayView, params);

            layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // With no flags the dialog, unlike the helper view, can take focus and receives
            // touches over the whole screen.
            flags = 0;
            final WindowManager.LayoutParams paramsDialog = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, layoutParamsType, flags, PixelFormat.TRANSLUCENT);
            windowManager.addView(dialogView, paramsDialog);
            return true;
        } catch (Exception e) {
            // A failure stops the service here, and onCreate then sends a second stop through
            // shutDown.
            Logger.error(e);
            stopSelf();
            return false;
        }
    }
}
