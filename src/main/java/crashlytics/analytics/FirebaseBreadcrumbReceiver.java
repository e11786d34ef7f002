/*
 * Bridges analytics events into Crashlytics breadcrumbs. registerBreadcrumbHandler stores the
 * sink. Each onEvent reads that field once, serializes the event name and the bundle into a JSON
 * object, and passes the result to the sink with the "$A$:" prefix.
 */
package crashlytics.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives analytics events and forwards them, serialized as JSON, to the registered BreadcrumbHandler.
 * Events arriving before a sink is registered are dropped.
 */
public class FirebaseBreadcrumbReceiver
    implements AnalyticsEventReceiver, BreadcrumbSource
{
    private BreadcrumbHandler breadcrumbSink;

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbSink) {
        this.breadcrumbSink = breadcrumbSink;
        Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onEvent(String name, Bundle parameters) {
        // Reads the field once, so the null check and the call use the same sink even if it is
        // re-registered in between.
        BreadcrumbHandler sink = breadcrumbSink;
        if (sink == null) {
            return;
        }

        try {
            sink.handleBreadcrumb("$A$:" + buildEventJson(name, parameters));
        } catch (JSONException e) {
            Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
        }
    }

    private static String buildEventJson(String name, Bundle parameters) throws JSONException {
        JSONObject event = new JSONObject();

        JSONObject params = new JSONObject();
        // Copies every bundle key with its raw value; for example, name "x" with key a=1 yields
        // {"name":"x","parameters":{"a":1}}. A NaN or infinite double makes put throw
        // JSONException, which onEvent catches and logs, and the event is dropped.
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }

        event.put("name", name);
        event.put("parameters", params);

        return event.toString();
    }
}
