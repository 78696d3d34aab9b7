/*
 * Hosts the security-timeout alert in its own activity, which can appear over the lock screen and
 * turn the screen on. The fragment calls cancelDialog when its dialog is dismissed, so this
 * activity lasts only as long as the dialog does.
 */
package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class LockSecurityTimeoutDialogActivity extends Activity {
    public static final String SHARED_PREF = "device_auth_app_shared_prefs";
    public static final String ALERT_LOCK_DO_NOT_SHOW = "alert_lock_do_not_show_shared_prefs";

    private LockSecurityTimeoutDialogFragment mSecureTimeoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win    = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            showAlertDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void showAlertDialog() {
        mSecureTimeoutDialog =
                new LockSecurityTimeoutDialogFragment();

        mSecureTimeoutDialog.show(getFragmentManager(), null);
    }

    public void cancelDialog() {
        // Called from the fragment's onDismiss and ends this activity, whose only content is the
        // dialog.
        finish();
    }
}
