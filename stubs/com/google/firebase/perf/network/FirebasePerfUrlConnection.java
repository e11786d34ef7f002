// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf, not
// served): not the real library; instrument() hands the connection back as it is, so nothing is
// measured or sent anywhere.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
