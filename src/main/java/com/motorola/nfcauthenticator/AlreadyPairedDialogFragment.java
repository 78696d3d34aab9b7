/*
 * Shows an info alert when the ring is already paired. The user can either go back to searching or
 * leave the wizard. Both buttons act on the hosting activity, which must be an NfcRingWizard for
 * the positive path to work.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlreadyPairedDialogFragment extends DialogFragment {
    private boolean mThirdParty = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.alert_dialog_already_paired))
        .setMessage(getString(R.string.alert_dialog_already_paired_message))
        .setIcon(android.R.drawable.ic_dialog_info)
        .setPositiveButton(R.string.try_another, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((NfcRingWizard) getActivity()).restartSearchingDialogTimer();
            }
        })

        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                getActivity().finish();
            }
        })
        .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling by back press or outside touch ends the host activity, just as the cancel
        // button does.
        getActivity().finish();
    }
}
