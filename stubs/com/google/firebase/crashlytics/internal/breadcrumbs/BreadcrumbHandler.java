// Stand-in for Firebase Crashlytics' BreadcrumbHandler (firebase-crashlytics): not the real
// library; takes one breadcrumb.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
