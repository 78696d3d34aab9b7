package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NfcAuthLauncher extends Activity {

    private static final String SETTINGS_PKG="com.android.settings";
    private static final String SETTINGS_CHOOSE_NFC_LOCK_CLASS=SETTINGS_PKG + ".ChooseLockNfc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force enable the service if its disabled.
        if(!NfcUtility.isNfcAuthEnabled(getApplicationContext())) {
            NfcUtility.EnableNfcAuth(getApplicationContext());
        }
        // If no tag is stored, force the user through the Nfc wizard.
        if (!NfcUtility.haveTagStored(getApplicationContext())) {
            Intent i = new Intent(this, NfcRingWizard.class);
            startActivity(i);
            finish();
        } else {
            // Start settings ChooseNfcLock.
            Intent i = new Intent();
            i.setClassName(SETTINGS_PKG, SETTINGS_CHOOSE_NFC_LOCK_CLASS);
            startActivityForResult(i, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // User selected NFC Authenticator
            // Start NFC Authenticator Manager Activity.
           Intent i = new Intent(this, ManagerActivity.class);
       
           startActivity(i);
           finish();
        } else {
            // User selected something else...
            finish();
        }
    }
    
}
