/*
 * Builds the no-ring-found alert: try again calls back into the hosting NfcRingWizard to restart
 * its search timer, and cancel finishes the host. The cast throws ClassCastException if any other
 * activity hosts it.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown when no ring was found while searching. It expects to be hosted by NfcRingWizard.
 */
public class SearchingForRingTimeoutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.error_title)
        .setMessage(R.string.error_reading)
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((NfcRingWizard) getActivity()).restartSearchingDialogTimer();
            }
        })
        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // This finishes the whole host activity, not only the dialog.
                getActivity().finish();
            }
        })
        .create();
    }
}
