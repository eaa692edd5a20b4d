/*
 * Handles a Firebase instance ID token refresh by reading the new token and, when it is non-null,
 * storing it both in the shared AppConfig2 field and in preferences under PREF_KEY_PUSH_TOKEN.
 */
package com.obmetra.crazymusic;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.settings.AppConfig2;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Preferences preferences = new Preferences(this);
        if (refreshedToken != null) {
            AppConfig2.pushToken = refreshedToken;
            preferences.putString("PREF_KEY_PUSH_TOKEN", refreshedToken);
        }
    }


}
