package com.motorola.nfcauthenticator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Final screen of the NFC ring setup wizard.
 *
 */
public class NfcRingWizardSetupComplete extends Activity  {

    // Extra name for NFC ID when adding additional secondary tags.
    public static final String NFC_TAG_ADD_SECONDARY_EXTRA = "add_secondary_tagId";

    /**
     * Extra that carries the tag ID when a new primary tag is being written; its presence selects
     * the primary path in onResume.
     */
    private static final String NFC_TAG_EXTRA = "lockscreen.nfc_tag_id";
    private String mTagId;

    /**
     * Static so other classes can ask whether this screen is in front; set true in onResume and
     * false in onPause.
     */
    private static boolean sIsCompletionInProgress = false;

    private static boolean sShowThirdPartyPrompts;
    private InputNfcReceiver mReceiver;

    /**
     * Guards against showing a second confirmation dialog when the same tag is read again; reset
     * only in onCreate.
     */
    public boolean mShowingDialog = false;

    /**
     * Set once the tag is stored, so a later resume or a recreated screen neither stores it again
     * nor reads the already cleared third-party mode.
     */
    private boolean mTagStored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_complete);
        mShowingDialog = false;
        mTagStored = savedInstanceState != null;
    }


    @Override
    public void onResume(){
        super.onResume();

        // In order to capture the fact that third party writes have taken place.
        if (!mTagStored) {
            sShowThirdPartyPrompts = NfcUtility.isThirdParty();
            // The mode is read into sShowThirdPartyPrompts first, then cleared, so later code and
            // later resumes use the saved copy.
            NfcUtility.setThirdPartyMode(false);
        }

        // Modify text if in third party mode
        if (sShowThirdPartyPrompts) {
            setTitle(R.string.complete_thirdparty);
            TextView body = (TextView) findViewById(R.id.nfc_ring_setup_complete_text_1);
            if (body != null) {
                body.setText(R.string.xToken_setup_complete_detail_1_thirdparty);
            }
        } else
            setTitle(R.string.complete);

        // Since we're the "main" UX Element, let's set ourselves as the primary consumer
        sIsCompletionInProgress = true;

        // Register a receiver to get from the NFC service
        mReceiver = new InputNfcReceiver();
        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(NfcUtility.NFC_RING_ACTION);
        // Only senders holding this permission can deliver the notify action to this receiver.
        registerReceiver(mReceiver,
                         theFilter,
                         NfcUtility.AUTHENTICATION_PERMISSION, null); // Post Broadcast must match this.

        // If adding new primary tag, NFC_TAG_EXTRA will not be null
        mTagId = getIntent().getStringExtra(NFC_TAG_EXTRA);
        if (mTagId != null) {
            // We're the first.  Go ahead and write the Master Tag (Primary)
            Log.d(NfcUtility.TAG, "Write the master tag");
            // A new primary tag replaces every stored ID, so the saved list is cleared before the
            // master is written, on the first resume only.
            if (!mTagStored) {
                NfcUtility.clearSavedIds(getApplicationContext());
                NfcUtility.writeTagToMaster(getApplicationContext(), mTagId, sShowThirdPartyPrompts);
            }
        } else {
            // If adding new secondary tag, NFC_TAG_ADD_SECONDARY_EXTRA will not be null
            mTagId = getIntent().getStringExtra(NFC_TAG_ADD_SECONDARY_EXTRA);

            // We were called specifically to write secondary.
            if (!mTagStored) {
                NfcUtility.writeTagToList(getApplicationContext(), mTagId, sShowThirdPartyPrompts);
            }

            // When no more IDs can be stored, the add more button is hidden.
            boolean enableMaxMsg = NfcUtility.canStoreId(getApplicationContext());
            if (!enableMaxMsg) {
                findViewById(R.id.add_more_button).setVisibility(View.GONE);
            }

        }

        // Now that we actually wrote something - start the timer
        NfcUtility.resetSecurityUnlockTimer(getApplicationContext());
        mTagStored = true;
    }

    @Override
    public void onPause(){
        super.onPause();

        // We are no longer the main UX element
        sIsCompletionInProgress = false;

        // The receiver is registered in every onResume, so it is unregistered and nulled here to
        // keep each pause matched with one resume.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Lets other screens set the flag that isCompletionScreenActive reports.
     */
    public static void setCompletionWizardStatus(boolean isActive) {
        sIsCompletionInProgress = isActive;
    }

    public static boolean isCompletionScreenActive() {
        return sIsCompletionInProgress;
    }

    public void wizardDoneButton(View v) {
        finish();
    }

    public void wizardAddMoreButton(View v) {
        // Go to Intro of Wizard for writing new "Backup" Tag
        Intent myWizard = new Intent(getApplicationContext(), NfcRingWizard.class);
        myWizard.putExtra(NfcUtility.EXTRA_ADDEXTRAMODE, true);
        myWizard.putExtra(NfcRingWizard.CONFIRM_CREDENTIALS, false);
        // Clearing the task means this wizard starts fresh and earlier screens do not stay behind
        // it.
        myWizard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myWizard);

        finish();
    }

    /*
     * BroadcastReceiver for NFC input
    */
    private class InputNfcReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String theAction = intent.getAction();

            // A read of the tag just written confirms the tag works and plays the success sound
            // and dialog once.
            if (NfcUtility.NFC_RING_ACTION.equals(theAction)) {
                String ID = NfcUtility.retrieveIdFromExtra(intent);
                // mTagId comes from one of the two intent extras; if both are missing it is null
                // and this call throws.
                if (mTagId.equals(ID)) {
                    // Create NFC Test Success Confirmation
                    if (!mShowingDialog) {
                        mShowingDialog = true;
                        NfcUtility.playSound(getApplicationContext());
                        ConfirmTestDialog newFragment = new ConfirmTestDialog(sShowThirdPartyPrompts);
                        newFragment.show(getFragmentManager(), null);
                    }
                }
            }
        }
    }
}
