/*
 * Checks Google Play for an app update and starts the update flow when one applies, through the
 * shared INSTANCE. Each entry point builds a new AppUpdateManager and asks it for update info. On
 * success it passes the info to a handler: ImmediateUpdateHandler for checkForUpdate,
 * InstallReadyHandler for completeUpdate. Both handlers launch with request code 2508, which
 * onActivityResult watches to report an update that did not finish with RESULT_OK.
 */
package app.util2;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.storevn.applock.R;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppUpdateHelper {

    public final void checkForUpdate(final @NotNull Activity activity) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        Task appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        final Function1 listener = new ImmediateUpdateHandler(appUpdateManager, activity);
        // Only success is observed; if fetching the update info fails, nothing is shown or logged
        // here.
        appUpdateInfoTask.addOnSuccessListener((new OnSuccessListener() {
            public final void onSuccess(Object value) {
                AppUpdateHelper.invokeOnSuccess(listener, value);
            }
        }));
    }

    /**
     * A plain relay to the handler; invokeOnComplete below does the same for completeUpdate.
     */
    private static final void invokeOnSuccess(Function1 listener, Object value) {
        listener.invoke(value);
    }

    private static final void invokeOnComplete(Function1 listener, Object value) {
        listener.invoke(value);
    }

    public final void onActivityResult(@NotNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code, or RESULT_OK, is ignored; for example, code 2508 with
        // RESULT_CANCELED shows the long failure toast.
        if (requestCode == 2508 && resultCode != Activity.RESULT_OK) {
            ToastUtils.showLong(activity.getString(R.string.msg_error_update_new_version_failed));
        }
    }

    public final void completeUpdate(@NotNull Activity activity) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        final Function1 listener = new InstallReadyHandler(appUpdateManager, activity);

        Task appUpdateTask = appUpdateManager.getAppUpdateInfo();
        appUpdateTask.addOnSuccessListener((new OnSuccessListener() {
            public final void onSuccess(Object value) {
                AppUpdateHelper.invokeOnComplete(listener, value);
            }
        }));
    }

    public static final AppUpdateHelper INSTANCE = new AppUpdateHelper();

    private AppUpdateHelper() {
    }
}
