/*
 * At boot, records on a background thread whether the device should start in the just-booted
 * backup state, judged from stored tags and the device policy skip-inactivity-timeout value.
 */
package com.motorola.nfcauthenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NfcAuthBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is captured because the receiver's own context is not meant to
        // outlive onReceive.
        final Context c = context.getApplicationContext();
        Thread initThread = new Thread("setBootCompleteState") {
            public void run() {
                setBackupState(c);
            }
        };
        initThread.start();
    }

    /**
     * Does nothing when no tag is stored. Otherwise the state becomes true only when policy
     * reflection worked and the timeout value is non-zero.
     */
    private void setBackupState(Context context) {
        if (NfcUtility.haveTagStored(context)) {
            DevicePolicyReflector dpm = DevicePolicyReflector.getInstance();
            if (dpm != null) {
                boolean isSkipTimeoutSet = DevicePolicyReflector.getSkipInactivityTimeout(context)
                        != 0;
                if (isSkipTimeoutSet) {
                    NfcUtility.setJustBootedBackupState(context, true);
                } else {
                    NfcUtility.setJustBootedBackupState(context, false);
                }
            }
            else { // DevicePolicyManager reflection failed
                NfcUtility.setJustBootedBackupState(context, false);
            }
        }
    }
}
