/*
 * Builds the write-failure alert for a third party tag: try again tells the hosting NfcRingWizard
 * to resume writing and then dismisses, while cancel dismisses and finishes the host. The cast
 * requires NfcRingWizard as the host.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown when writing a third party tag failed. It expects to be hosted by NfcRingWizard.
 */
public class ThirdPartyErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.error_title_write)
        .setMessage(R.string.error_general)
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((NfcRingWizard) getActivity()).setThirdPartyWritingStatus(true);
                // The dismissal comes after the writing status is set, so the wizard is ready
                // before the dialog closes.
                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Dismissed first, then the host activity is finished.
                getActivity().finish();
            }
        })
        .create();
    }
}
