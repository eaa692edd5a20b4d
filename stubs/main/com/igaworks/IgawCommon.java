// Stand-in for IGAWorks' IgawCommon analytics SDK (not served): records nothing.
package com.igaworks;

import android.app.Activity;

public class IgawCommon {
    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }

    public static void protectSessionTracking(Activity activity) {
    }
}
