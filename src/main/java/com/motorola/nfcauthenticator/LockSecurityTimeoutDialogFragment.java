/*
 * Shows the security-timeout notice with a "don't show again" check box. Pressing OK with the box
 * ticked asks NfcUtility to record that choice. Every dismissal, OK included, then finishes the
 * hosting LockSecurityTimeoutDialogActivity.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class LockSecurityTimeoutDialogFragment extends DialogFragment{
    /**
     * Mirrors the check box state, because the OK listener reads this field rather than the view.
     */
    private boolean mChecked = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox checkBox = new CheckBox(getActivity().getApplicationContext());
        checkBox.setChecked(false);
        checkBox.setText(getString(R.string.sectimeout_checkbox_text));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
            }
        });

        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.sectimeout_dialog_title)
        .setMessage(R.string.sectimeout_dialog_text)
        .setView(checkBox)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // With the box unticked, OK leaves the stored preference untouched and only closes
                // the dialog.
                if (mChecked) {
                    NfcUtility.dontShowSecurityTimeoutDialogAgain(getActivity().getApplicationContext());
                }
                dialog.dismiss();
            }
        })
        .create();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for OK, back press and outside touch alike, so every way out of the dialog also
        // closes the host activity.
        cancelDiag();
    }
    private void cancelDiag() {
        LockSecurityTimeoutDialogActivity act = (LockSecurityTimeoutDialogActivity) getActivity();
        // getActivity() is null when the fragment is already detached, and then there is nothing
        // to finish.
        if (act != null) {
            act.cancelDialog();
    
        }
    }
}
