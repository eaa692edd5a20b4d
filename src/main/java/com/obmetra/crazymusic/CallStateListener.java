/*
 * Bridges telephony call-state reports to BackgroundAudioService, so music stops for an incoming
 * ring and comes back once the phone is idle. resumePlayback runs on every idle report, whatever
 * state came before it.
 */
package com.obmetra.crazymusic;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    BackgroundAudioService service;
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing pauses and idle resumes, so an answered call changes nothing. The service field
        // must be set first.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            service.pausePlayback();
            //Incoming call: Pause music
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            service.resumePlayback();
            //Not in call: Play music
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
