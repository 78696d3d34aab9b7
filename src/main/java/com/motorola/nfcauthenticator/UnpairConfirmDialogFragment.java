/*
 * Builds the unpair confirmation: the unpair button calls unpairTag on the hosting
 * ManagerDetailViewActivity, and cancel has a null listener, so it only closes the dialog.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before a tag is unpaired. It expects to be hosted by ManagerDetailViewActivity.
 */
public class UnpairConfirmDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        .setMessage(R.string.unpair_dialog)
        .setPositiveButton(R.string.unpair, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((ManagerDetailViewActivity) getActivity()).unpairTag();
            }
        })
        .setNegativeButton(R.string.cancel_button, null)
        .create();
    }
}
