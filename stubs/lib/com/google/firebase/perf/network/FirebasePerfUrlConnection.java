package com.google.firebase.perf.network;

/**
 * Stand-in for firebase-perf's FirebasePerfUrlConnection (the registry serves no firebase-perf):
 * the real one wraps a URLConnection to time it for performance monitoring; here the connection
 * is returned unchanged.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
