// Stand-in for Firebase Crashlytics' HttpResponse (firebase-crashlytics): not the real library; the
// status code and body of a response.
package com.google.firebase.crashlytics.internal.network;

public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
