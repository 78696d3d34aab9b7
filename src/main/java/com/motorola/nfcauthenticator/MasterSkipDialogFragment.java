/*
 * Builds a plain alert with a title and a message, plus an OK button whose null listener only
 * dismisses the dialog.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Explains that the master tag cannot be unpaired.
 */
public class MasterSkipDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.master_skip_dialog_title)
        .setMessage(R.string.master_skip_dialog_body)
        .setPositiveButton(android.R.string.ok, null)
        .create();
    }
}
