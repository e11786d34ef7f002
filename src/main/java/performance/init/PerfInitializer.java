/*
 * Startup routine run entirely in the constructor. It takes the application context, passes it to
 * two configuration objects and registers a ColdStartHandler. It sets up the app start trace and
 * schedules its task on the executor only when an analytics connector is given. It ends by
 * starting gauge collection through SessionManager.
 */
package performance.init;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

import core.AppStartSignal;
import core.CoreApp;

public class PerfInitializer {
    public PerfInitializer(CoreApp app, AppStartSignal analyticsConnector, Executor executor) {
        Context context = app.getApplicationContext();
        com.google.firebase.perf.config.a_2.g().O(context);
        com.google.firebase.perf.application.a_2 appState = com.google.firebase.perf.application.a_2.b();
        appState.i(context);
        appState.j(new ColdStartHandler());

        // executor is used only in this branch, so with a null connector it is never touched.
        if (analyticsConnector != null) {
            AppStartTrace appStartTrace = AppStartTrace.n();
            appStartTrace.y(context);
            executor.execute(new AppStartTrace.c_2(appStartTrace));
        }

        SessionManager.getInstance().initializeGaugeCollection();
    }

}
