/*
 * Lets the user edit a tag label in a text field that starts with the current label. The positive
 * button passes the text to the host ManagerDetailViewActivity's updateLabel, which decides
 * whether to store it. The negative button only closes the dialog.
 */
package com.motorola.nfcauthenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class ManagerRenameDialog extends DialogFragment {
    private Context mContext;
    private String mLabel;

    public ManagerRenameDialog() {
    }

    /**
     * Context and label are lost when the fragment is recreated, so the EditText is built from
     * the dialog's own activity.
     */
    public ManagerRenameDialog(Context context, String label) {
        mContext = context;
        mLabel = label;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText inputText = new EditText(getActivity());
        // After recreation through the no-arg constructor, mLabel is null, and the field starts
        // empty.
        inputText.setText(mLabel);
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.rename)
        .setView(inputText)
        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String text = inputText.getText().toString();
                // The text is passed as typed; semicolon stripping and the unchanged-label check
                // happen in the host activity.
                handleUpdateLabel(text);
                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .create();
    }

    /**
     * Requires the fragment to be attached to a ManagerDetailViewActivity, since the host is cast
     * directly.
     */
    private void handleUpdateLabel(String newLabel) {
        ((ManagerDetailViewActivity) getActivity()). updateLabel(newLabel);
    }
}
