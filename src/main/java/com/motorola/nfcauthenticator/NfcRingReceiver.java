package com.motorola.nfcauthenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;
import android.widget.Toast;

public class NfcRingReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_CLEAR_INTENT =
            "com.motorola.nfcauthenticator.NOTIFICATION_CLEAR";
    private static boolean sUnlockRequestSent = false;

    private static final String EXTRA_TAG_ID = "NfcTagId";

    /* Broadcast action sent to the lock screen once a tag is authenticated.*/
    private static final String TAG_AUTHENTICATED_INTENT =
            "MotorolaNfcTagAuthenticated";

    @Override
    public void onReceive(Context context, Intent intent) {
        /*Handle Deletion Intent*/
        String action = intent.getAction();

        if (NfcUtility.DELETE_NFC_ACTION.equals(action)) {
            NfcUtility.clearSavedIds(context);
        } else if (NfcUtility.RESET_NFC_TIMEOUT_ACTION.equals(action)) {
            NfcRingWizard.setSettingBackupState(false);
        } else if (NfcUtility.NFC_RING_ACTION.equals(action)) {
            /*Handle NFC Ring Tap intent*/
            boolean wizardIsRunning = (NfcRingWizard.isWizardActive() 
                    || NfcRingWizardSetupComplete.isCompletionScreenActive());
            int screenState = NfcUtility.checkScreenState(context);
            //Only process intents if the screen is locked or the wizard is not running.

            if (NfcUtility.SCREEN_STATE_ON_LOCKED == screenState
                    || false == wizardIsRunning) {
                handleNfcRingIntent(context, intent, screenState);
            }
        } else if (NOTIFICATION_CLEAR_INTENT.equals(action)) {
            /* Clear wizard active when notification cleared and tap
            * to pair is currently down.*/
            NfcRingWizard.clearNotification();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (NfcUtility.readFailedAttempt(context) > 0) {
                NfcUtility.storeFailedAttempt(context, 0);
            }
            if (NfcUtility.haveTagStored(context)) {
                /* if tap tap unlock requested, increment skip usage + reset timer,
                   else increment backup usage + reset timer if it is past*/
                if (sUnlockRequestSent) {
                    NfcUtility.incrementSkipUnlockCount(context);
                    NfcUtility.resetSecurityUnlockTimer(context);
                } else {
                   NfcUtility.incrementBackupUnlockCount(context);
                   if (NfcUtility.isSecurityTimerPast(context)) {
                       NfcUtility.resetSecurityUnlockTimer(context);
                   }
                }
                NfcUtility.setJustBootedBackupState(context, false);
            }
            sUnlockRequestSent = false;
        }
    }

    private void handleNfcRingIntent(Context context, Intent intent,
            int screenState) {
        String tagId = null;
        String tagPayload = null;
        String tokenString;

        /*Retrieve the tag id.*/
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null && NfcUtility.isValidType(tag)) {
            byte[] id = tag.getId();
            tagId = NfcUtility.ByteArrayToHexString(id);
            tagPayload = NfcUtility.readTagPayload(tag);

            /* Handle dual XRING behavior:
             * Lock -> Try to authenticate.
             * Any other -> Pair.
             */
            tokenString = tagId + NfcUtility.PAYLOAD_DELIM + tagPayload;

            if (NfcUtility.SCREEN_STATE_ON_LOCKED == screenState) {
                if (tokenString != null) {
                    if (NfcUtility.isStoredTag(context, tokenString)) {
                        // True unlock
                        //  Check failed attempts.
                        if (NfcUtility.readFailedAttempt(context)
                                > NfcUtility.MAX_ALLOWED_FAILED_ATTEMPTS) {
                            //Play double beep.
                            NfcUtility.playSound(context, true, true);
                        } else if (NfcUtility.isBackupUnlockRequired(context)) {
                            /* keyguard locked, backup unlock needed after ring tap unlock.
                             *
                             * display the timeout dialog */
                            if (!NfcUtility.suppressRepeatTimeoutDialog()) {
                                NfcUtility.playSound(context, true, true);
                                if (NfcUtility.shouldShowSecurityTimeoutDialog(context)) {
                                    //Show the security timeout dialog.
                                    Intent timeoutPopIntent = new Intent(context,
                                            LockSecurityTimeoutDialogActivity.class);
                                    timeoutPopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    context.startActivity(timeoutPopIntent);
                                }
                            }
                        } else {
                            //authenticated - screen is locked, just unlock
                            //Play single beep.
                            NfcUtility.playSound(context, true);
                            sendNfcIntentToLockScreen(context);
                        }
                    } else if (NfcUtility.haveTagStored(context)) {
                        NfcUtility.playSound(context, true, true); //Play double beep
                        NfcUtility.incrementFailedCount(context);
                    }
                } else {
                    Log.e(NfcUtility.TAG, "failed to generate tag string");
                }
            } else {
                // Screen is on, sending intent to wizard.
                /* Make the NFC authenticator the default when the user
                 * first scans their token.*/
                if(!NfcUtility.isNfcAuthEnabled(context)) {
                    NfcUtility.EnableNfcAuth(context);
                }

                /*If NFC is disabled by admin, ignore NFC ring intents.*/
                DevicePolicyReflector dpm = DevicePolicyReflector.getInstance();
                if (dpm == null || DevicePolicyReflector.isNfcAllowed(context)) {

                    //Use Case A:  No tag stored, create a key
                    if (!NfcUtility.haveTagStored(context)) {
                        //Play single beep.
                        NfcUtility.playSound(context);

                        /* Start the wizard as a new task */
                        Intent startIntent = new Intent(context, NfcRingWizard.class);
                        startIntent.putExtra(NfcAdapter.EXTRA_ID, id);
                        startIntent.putExtra(NfcAdapter.EXTRA_TAG, tag);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }
                    //Use Case B:  Adding More Keys
                    else if (NfcUtility.canStoreId(context)
                             && !NfcUtility.isStoredTag(context, tokenString)) {
                        //Play single beep.
                        NfcUtility.playSound(context);

                        Intent startIntent = new Intent(context, NfcRingWizard.class);
                        startIntent.putExtra(NfcAdapter.EXTRA_ID, id);
                        startIntent.putExtra(NfcAdapter.EXTRA_TAG, tag);
                        startIntent.putExtra(NfcUtility.EXTRA_ADDEXTRAMODE, true);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    } else if (!NfcUtility.isStoredTag(context, tokenString)) {
                        //Use Case C:  no more tags can be stored.
                        /*Display message to user that no more keys are allowed,
                         * unless the tag is stored.*/
                        Toast.makeText(context,
                                R.string.too_many_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        // Tag is already paired: count it as an already-unlocked use.
                        NfcUtility.incrementAlreadyUnlockedCount(context);
                    }
                }
            }
        }
    }

    private void sendNfcIntentToLockScreen(Context context) {
        if (NfcUtility.isUsingNfcAuth(context)) {
            Intent unlockIntent = new Intent(TAG_AUTHENTICATED_INTENT);

            context.sendBroadcast(unlockIntent,NfcUtility.AUTHENTICATION_PERMISSION);
            sUnlockRequestSent = true;
        }
    }
}
