package app.breadcrumbs;

import logging.FirebaseLogger;

/**
 * Reacts only to failed registration, by logging a warning. There is no retry.
 */
public class BreadcrumbsEventRegistrar implements BreadcrumbsEventHandler {

    @Override
    public void onRegistrationFailed(BreadcrumbsEvent handler) {
        FirebaseLogger
            .getInstance()
            .warn("Could not register handler for breadcrumbs events.");
    }
}
