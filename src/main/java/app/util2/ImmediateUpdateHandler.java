/*
 * Receives update info from AppUpdateHelper.checkForUpdate as a Kotlin Function1. When the
 * availability is code 2 and type 1 is allowed, it starts the update flow of type 1 with request
 * code 2508. That code is the one AppUpdateHelper.onActivityResult checks. Checked exceptions from
 * starting the flow are rethrown unwrapped to the success listener that invoked it.
 */
package app.util2;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ImmediateUpdateHandler extends Lambda implements Function1 {

    final AppUpdateManager appUpdateManager;
    final Activity activity;

    ImmediateUpdateHandler(AppUpdateManager appUpdateManager, Activity activity) {
        super(1);
        this.appUpdateManager = appUpdateManager;
        this.activity = activity;
    }

    public final void onUpdateInfo(AppUpdateInfo info) {
        try {
            if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(1)) {
                this.appUpdateManager.startUpdateFlowForResult(info, 1, this.activity, 2508);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Object invoke(Object value) {
        // The argument must be an AppUpdateInfo; anything else fails with ClassCastException.
        onUpdateInfo((AppUpdateInfo) value);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions unchanged, without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
