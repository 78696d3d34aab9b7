/*
 * Shows an error dialog for a write-protected tag. Try again asks the hosting wizard to resume
 * third-party writing, and Cancel closes both the dialog and its host screen.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ThirdPartyWriteLockedDialogFragment extends DialogFragment{
@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title_write)
                .setMessage(R.string.error_write_protected)
                .setPositiveButton(R.string.try_again,
                    new DialogInterface.OnClickListener() {
                        // The cast requires the dialog to be shown from NfcRingWizard; any other
                        // host activity throws ClassCastException here.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((NfcRingWizard)getActivity()).setThirdPartyWritingStatus(true);
                            dialog.dismiss();
                        }
                    }
                )
                .setNegativeButton(R.string.cancel_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // After dismissing, finishing the host activity closes the screen
                            // instead of leaving it open without a retry.
                            getActivity().finish();
                        }
                    }
                )
                .create();
    }
}
