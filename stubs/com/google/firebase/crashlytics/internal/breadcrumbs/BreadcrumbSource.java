// Stand-in for Firebase Crashlytics' BreadcrumbSource (firebase-crashlytics): not the real
// library; a source of breadcrumbs, handed the handler that takes them.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
