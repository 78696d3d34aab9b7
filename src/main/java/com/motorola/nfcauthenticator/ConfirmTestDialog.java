/*
 * Shows a single-button alert whose body text changes when the pairing is for a third party. The
 * flag comes from the constructor or, after recreation, from the arguments. Any dismissal clears
 * mShowingDialog on the hosting NfcRingWizardSetupComplete.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmTestDialog extends DialogFragment {
    private boolean mThirdParty = false;

    public ConfirmTestDialog() {
    }

    /**
     * The flag is also kept in the arguments: a recreated fragment comes through the no-arg
     * constructor and reads it back in onCreateDialog.
     */
    public ConfirmTestDialog(boolean thirdParty) {
        mThirdParty = thirdParty;
        Bundle args = new Bundle();
        args.putBoolean("thirdParty", thirdParty);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int bodyText = R.string.confirm_test_dialog_body;
        if (getArguments() != null) {
            // The arguments take priority over the field, so a fragment restored through the
            // no-arg constructor still picks the third-party text. With no arguments, the field's
            // default of false selects the normal body.
            mThirdParty = getArguments().getBoolean("thirdParty");
        }
        if (mThirdParty) {
            bodyText = R.string.confirm_test_dialog_body_thirdparty;
        }
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.confirm_test_dialog_title)
        .setMessage(bodyText)
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismissing here goes through onDismiss below, which resets the host's flag.
                dialog.dismiss();
            }
        })
        .create();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        NfcRingWizardSetupComplete act = (NfcRingWizardSetupComplete) getActivity();
        // getActivity() is null once the fragment is detached, and then there is no flag to reset.
        if (act != null) {
            act.mShowingDialog = false;
        }

    }
}
