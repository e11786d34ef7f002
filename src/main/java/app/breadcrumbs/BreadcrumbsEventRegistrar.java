/*
 * Breadcrumb source that accepts a handler registration, only logs a warning and keeps no
 * reference to the handler.
 */
package app.breadcrumbs;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

public class BreadcrumbsEventRegistrar implements BreadcrumbSource {

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        // The handler is neither stored nor called, so a handler passed here receives no
        // breadcrumb events from this source.
        Logger
            .getLogger()
            .w("Could not register handler for breadcrumbs events.");
    }
}
