// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not served): the push token is the one
// the host (a test) set, none by default.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Host hook: the token Firebase would have issued. */
    public static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
