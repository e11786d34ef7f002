/*
 * Receives update info from AppUpdateHelper.completeUpdate and starts the update flow, type 1 with
 * request code 2508, only when the availability is code 3. Unlike ImmediateUpdateHandler, it does
 * not check whether the update type is allowed. Checked exceptions from the launch are rethrown
 * unwrapped.
 */
package app.util2;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class InstallReadyHandler extends Lambda implements Function1 {

    final AppUpdateManager appUpdateManager;
    final Activity activity;

    InstallReadyHandler(AppUpdateManager appUpdateManager, Activity activity) {
        super(1);
        this.appUpdateManager = appUpdateManager;
        this.activity = activity;
    }

    public final void onUpdateInfo(AppUpdateInfo info) {
        try {
            if (info.updateAvailability() == 3) {
                this.appUpdateManager.startUpdateFlowForResult(info, 1, this.activity, 2508);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Object invoke(Object value) {
        // Arguments that are not AppUpdateInfo fail here with ClassCastException; returning Unit
        // meets the Kotlin function contract.
        onUpdateInfo((AppUpdateInfo) value);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions unchanged, without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
