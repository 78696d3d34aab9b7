/*
 * Runs a multi-screen NFC ring pairing flow on a ViewFlipper: it optionally confirms the existing
 * lock credentials, makes sure NFC is on, waits for a ring id, then passes that id and an
 * MD5-derived secret to the settings lock chooser, to a caller-supplied PendingIntent, or to the
 * completion screen when adding an extra tag. Launch extras decide the route: a launch carrying a
 * ring id skips searching, while a manual launch listens for ring broadcasts and foreground tag
 * dispatch between onResume and onPause. Tags found through foreground dispatch arrive in
 * onNewIntent and drive the third-party write path. Static flags outlive the activity instance;
 * isWizardActive reads them and two static setters change them.
 */
package com.motorola.nfcauthenticator;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Multi-page Wizard for guiding user through Nfc Ring pairing process
 *
 */
public class NfcRingWizard extends Activity
{

    /**
     * When this extra is absent the wizard asks for the current lock credentials; onCreate forces
     * it off for ring-id launches unless extra-tag mode is on.
     */
    public static final String CONFIRM_CREDENTIALS = "confirm_credentials"; //to be used to bypass security set check

    private static final String SETTINGS_PKG = "com.android.settings";
    /**
     * Both class names are launched inside the settings package with setClassName: the lock
     * chooser receives the ring as a fallback, and the NFC lock class is started for the
     * credential check.
     */
    private static final String SETTINGS_CHOOSE_CLASS = "com.android.settings.ChooseLockGeneric";
    private static final String SETTINGS_CHOOSE_NFC_LOCK_CLASS = "com.android.settings.ChooseLockNfc";

    /**
     * Extra keys on the intent sent to settings or back through a caller's PendingIntent; the
     * secret value is the byte array from getAuthToken.
     */
    private static final String LS_TAG_ID = "lockscreen.nfc_tag_id";
    private static final String LS_TAG_SECRET = "lockscreen.nfc_tag_secret";
    private static final String LS_AUTH_FALLBACK = "lockscreen.nfc_auth_fallback";

    /**
     * Serves two roles: it marks the wizard's own foreground-dispatch intent so onNewIntent can
     * recognise tag intents, and it is the key for the third-party flag in outgoing extras.
     */
    private static final String THIRD_PARTY_EXTRA = "third_party_detected";
    private static final String SAME_RING_EXTRA = "same_ring_detected";
    private static final String NOTIFICATION_LAUNCH_EXTRA = "launched_from_notification";

    /**
     * One fixed id, so a new reminder replaces any old one and onCreate can cancel it by the same
     * number.
     */
    private static final int REMIND_NOTIFICATION_ID = 1000;
    private static final int REQUEST_CREDENTIAL_CONFIRM = 1; //for startActivityForResult confirming device security set
    private static final int SET_BACKUP = 2; //for startActivityForResult launching lock screen chooser

    private static final int SETUP_HOLD_TIMER = 45000;

    /**
     * All in milliseconds: 5 s before the search-timeout dialog, up to 2.5 s polled every 150 ms
     * while NFC turns on, and 20 s before the credential-check flag clears itself.
     */
    private static final int SEARCHING_TIMEOUT = 5000;
    private static final int NFC_ENABLE_TIMEOUT = 2500;
    private static final int NFC_WAIT_INTERVAL = 150;
    private static final int VERIFYING_SECURITY_TIMEOUT = 20000;

    /**
     * Created and registered in setupManualLaunch, unregistered and nulled in onPause, so each
     * resume registers a new one.
     */
    private InputNfcReceiver mInputReceiver = null;

    /**
     * Static so they survive this instance finishing; isWizardActive ORs all four.
     */
    private static boolean mWizardActive = false;
    private static boolean mSettingBackup = false;
    private static boolean mNotificationSet = false;
    /**
     * True from the start of the credential check until onActivityResult, the 20 s timer, or
     * onDestroy clears it.
     */
    private static boolean mCheckingExistingSecurity = false;

    /**
     * Set before opening NFC settings; onResume consumes it once to restart the search on return.
     */
    private boolean mLeftToCheckNfcSetting = false;
    /**
     * Gates InputNfcReceiver and makes a dispatched tag count as a third-party detection rather
     * than a write.
     */
    private boolean mSearchingForRing = false;
    private boolean mLaunchedFromNotification = false;
    /**
     * True when the launch intent already held a ring id, in which case searchForRing reports that
     * id at once instead of listening.
     */
    private boolean mStartedFromRing = false;
    private boolean mConfirmCredentials = true;
    /**
     * Armed by the write button or setThirdPartyWritingStatus; handleThirdPartyTag clears it
     * before attempting a write, so each arming allows one attempt.
     */
    private boolean mWritingThirdParty = false;
    private String mInputTagId = null;

    private boolean mSameRing = false;
    /**
     * Set only after a fresh identifier was written to a third-party tag, and forwarded with the
     * ring id.
     */
    private boolean mIsThirdParty = false;
    /**
     * In this mode a detected id goes to extraModeCompletion instead of to settings.
     */
    private boolean mAddExtraMode = false;

    private NfcAdapter mNfcAdapter;
    private Timer mTimer;
    /**
     * A new timer is made for each credential check; onDestroy cancels the latest one and the
     * general timer.
     */
    private Timer mConfirmSecTimer;
    private ViewFlipper mFlipper;
    /**
     * Created on the UI thread in onCreate; it posts the search timeout, and onPause drops
     * everything it has pending.
     */
    private Handler mHandler;

    /**
     * Screen ids are child view ids of the flipper; callers turn them into indices with
     * indexOfChild(findViewById(id)).
     */
    private class WizardScreen
    {
        public static final int INTRO = R.id.wizard_child_intro;
        public static final int LOAD_NFC = R.id.wizard_child_load_nfc;
        public static final int FIND_RING = R.id.wizard_child_find_ring;
        public static final int WRITING_THIRD_PARTY = R.id.wizard_third_party_writing;
        public static final int DETECT_THIRD_PARTY = R.id.wizard_detect_third_party;
        public static final int LEARN_MORE_1 = R.id.wizard_learn_more_1;
        public static final int LEARN_MORE_2 = R.id.wizard_learn_more_2;
        public static final int LEARN_MORE_3 = R.id.wizard_learn_more_3;
        public static final int ADD_EXTRA_INTRO = R.id.wizard_add_extra_intro;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_wizard);
        setTitle(R.string.app_name);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mFlipper = (ViewFlipper) findViewById(R.id.wizard_flipper);
        mHandler = new Handler();

        //ensure reset for settings screen as this is a supposed to be clean fresh start
        NfcUtility.setThirdPartyMode(false);
        // Cleared as well so an earlier backup hand-off does not keep isWizardActive true.
        mSettingBackup = false;

        Intent inputIntent = getIntent();
        mConfirmCredentials = inputIntent.getBooleanExtra(CONFIRM_CREDENTIALS, true); //rely on security check as default
        mLaunchedFromNotification = inputIntent.getBooleanExtra(NOTIFICATION_LAUNCH_EXTRA, false);
        mAddExtraMode = inputIntent.getBooleanExtra(NfcUtility.EXTRA_ADDEXTRAMODE, false);
        mInputTagId = NfcUtility.retrieveIdFromExtra(inputIntent); //this will be null for non xring launches

        // Hide titlebar for pre-security check UI
        hideTitlebar();

        // The list may be missing from the layout, hence the null check before it is wired up.
        ListView nfcListView = (ListView) findViewById(R.id.load_nfc_settings_list);
        if (nfcListView != null)
        {
            //view injection to match style etc with lockscreen chooser options
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.wizard_nfc_list_header, null);
            if (headerView != null)
            {
                // Passing false makes the header unselectable, so only the single adapter item can
                // trigger the click listener, which ignores the position.
                nfcListView.addHeaderView(headerView, null, false);
            }

            //handler for clicking on the single option item
            nfcListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    // Bring up NFC settings window
                    wizardGoToNfcSettings();
                }
            });

            //set single clickable item that goes to settings
            ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.list_item, android.R.id.text1);
            adapter.add(getResources().getString(R.string.nfc_link));
            nfcListView.setAdapter(adapter);
        }
        // Example: a ring-id launch without extra-tag mode ends with mConfirmCredentials false;
        // with extra-tag mode it keeps the launch extra, true by default.
        if (mInputTagId != null)
        {
            mStartedFromRing = true;
        }

        //only auto bypass security confirm if not adding extra tag
        if (mStartedFromRing)
        {
            if (!mAddExtraMode)
            {
                mConfirmCredentials = false;
            }
        }

        // A fresh instance takes over from any reminder, so the static notification flag is reset
        // here.
        mNotificationSet = false;

        //post setup screen if launched by notification or adding extra tag
        if (mLaunchedFromNotification || mAddExtraMode)
        {
            // Notification and extra-tag launches skip the intro: without a ring id they go
            // straight to the security check, and with one they show the extra-tag intro.
            if(!mStartedFromRing)
            {
                wizardIntroNext(null);
            }
            else
            {
                showExtraIntro();
            }
        }

        //clear notification if here (manually or by another tap)
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Cancels the reminder by its fixed id whether it was tapped or the wizard was opened
        // another way.
        nm.cancel(REMIND_NOTIFICATION_ID);
    }

    @Override
    public void onResume()
    {
        mWizardActive = true;

        // Only manual launches listen for rings; onPause tears this down, so it is redone on every
        // resume.
        if (!mStartedFromRing)
        {
            setupManualLaunch();
        }

        // Returning from NFC settings restarts the search once, and the flag is cleared so later
        // resumes do not repeat it.
        if (mLeftToCheckNfcSetting)
        {
            searchForRing();
            mLeftToCheckNfcSetting = false;
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Foreground dispatch must be turned off while the activity is not in the foreground;
        // setupManualLaunch turns it on again on resume.
        mNfcAdapter.disableForegroundDispatch(this);
        mWizardActive = false;

        if (mInputReceiver != null)
        {
            unregisterReceiver(mInputReceiver);
            mInputReceiver = null;
        }
        // clear handler callbacks
        if (mHandler != null)
        {
            // A null token removes every pending callback, including the search timeout, so its
            // dialog cannot appear while paused.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mTimer != null)
            mTimer.cancel();
        // Clears the static flag so a pending credential check no longer keeps isWizardActive true
        // once this instance is gone.
        mCheckingExistingSecurity = false;

        if(mConfirmSecTimer != null)
            mConfirmSecTimer.cancel();
    }

    private void setupManualLaunch()
    {

        //only activate NFC notification hooks if launched manually
        // so we can capture the id/secret that came from the ring

        //catch standard in-house intent broadcast with ring ID/secret
        IntentFilter filter = new IntentFilter();
        // Listens only for NFC_RING_ACTION, and registerReceiver accepts broadcasts only from
        // senders holding AUTHENTICATION_PERMISSION.
        filter.addAction(NfcUtility.NFC_RING_ACTION);

        mInputReceiver = new InputNfcReceiver();
        registerReceiver(mInputReceiver, filter, NfcUtility.AUTHENTICATION_PERMISSION, null);

        //also turn on foreground tag dispatch to get third party ring options
        Intent i = new Intent(this, NfcRingWizard.class);
        // The extra lets onNewIntent tell these tag-discovery intents apart from other launches.
        i.putExtra(THIRD_PARTY_EXTRA, true);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i, 0);
        // Null filters and tech lists act as a wildcard, so any tag scanned while this screen is
        // in front is routed back here.
        mNfcAdapter.enableForegroundDispatch(this, pIntent, null, null);

        TextView endButtonText = (TextView) findViewById(R.id.intro_remind_later_button);
        if (endButtonText != null)
        {
            // Manual launches have nothing to remind about, so the remind-later button reads as
            // cancel.
            endButtonText.setText(R.string.cancel_button);
        }
    }

    private void showExtraIntro()
    {
        mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.ADD_EXTRA_INTRO)));
    }

    /**
     * Posts a reminder only for a ring-id launch outside extra-tag mode; every path then closes
     * the wizard.
     */
    public void wizardRemindLater(View v)
    {

        // Send notification if remind me later and was launched from an xring notif
        if (mStartedFromRing && !mAddExtraMode)
        {

            Intent i = new Intent(this, NfcRingWizard.class);
            i.putExtra(NOTIFICATION_LAUNCH_EXTRA, true);
            // The reminder reopens the wizard with NOTIFICATION_LAUNCH_EXTRA set, which makes
            // onCreate skip the intro.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);

            //we need to catch clearing of the notification
            //it can be lost if the screen goes to the keyguard first
            Intent cancelIntent = new Intent(this, NfcRingReceiver.class);
            cancelIntent.setAction(NfcRingReceiver.NOTIFICATION_CLEAR_INTENT);
            // The delete intent goes to NfcRingReceiver so the reminder being dismissed can be
            // observed.
            PendingIntent cancelPIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, cancelIntent, 0);

            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getResources().getString(R.string.notification_text))
                    .setContentText(getResources().getString(R.string.notification_text_detail))
                    .setSmallIcon(R.drawable.ic_notification_reminder)
                    .setContentIntent(pIntent)
                    .setDeleteIntent(cancelPIntent)
                    .build();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            nm.notify(REMIND_NOTIFICATION_ID, notification);
            // Keeps isWizardActive true while the reminder is outstanding; clearNotification or a
            // new onCreate resets it.
            mNotificationSet = true;
        }

        finish();
    }

    public void wizardIntroNext(View v)
    {

        //show title on successive pages
        showTitlebar();

        // A missing KeyguardManager is treated as a secure device, so credentials are still asked
        // for.
        KeyguardManager keyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean is_secure = true;
        if(keyManager != null)
            is_secure = keyManager.isKeyguardSecure();

        // Check if security is set and authenticated
        if (is_secure && mConfirmCredentials)
        {
            Intent i = new Intent();
            try
            {
                // The flag is set before the launch, and the timer clears it after 20 s even if no
                // result ever arrives.
                mCheckingExistingSecurity = true;
                mConfirmSecTimer = new Timer();
                mConfirmSecTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        mCheckingExistingSecurity = false;
                    }
                }, VERIFYING_SECURITY_TIMEOUT);
                i.setClassName(SETTINGS_PKG, SETTINGS_CHOOSE_NFC_LOCK_CLASS);
                startActivityForResult(i, REQUEST_CREDENTIAL_CONFIRM);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(NfcUtility.TAG, "could not find proper settings activity, exiting!");
                // Without that settings component the flow cannot continue, so the wizard closes.
                finish();
            }
        }
        else
        {
            verifiedExistingSecurity();
        }
    }

    public void wizardCancelButton(View v)
    {
        finish();
    }

    public void wizardGoToNfcSettings()
    {
        // onResume reads this flag when the user returns and starts searching.
        mLeftToCheckNfcSetting = true; // determine if we should try to look for ring on returning to wizard
        startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
    }

    public void wizardWriteThirdPartyTag(View v)
    {
        //write tag if it is not write protected
        mWritingThirdParty = true;
        mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.WRITING_THIRD_PARTY)));
        // Uses getIntent(), which onNewIntent has replaced with the last tag-discovery intent, so
        // the tag scanned earlier is the one written.
        handleThirdPartyTag(getIntent(), true);
    }

    public void wizardLearnMore(View v)
    {
        showTitlebar();
        setTitle(R.string.learn_more_p1_title);
        mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.LEARN_MORE_1)));
    }

    public void wizardLearnMore1Next(View v)
    {
        setTitle(R.string.learn_more_p2_title);
        mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.LEARN_MORE_2)));
    }

    public void wizardLearnMore2Next(View v)
    {
        setTitle(R.string.learn_more_p3_title);
        mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.LEARN_MORE_3)));
    }

    public void wizardLearnMoreCancel(View v)
    {
        // Leaving the learn-more pages restores the banner title and returns to whichever intro
        // this mode uses.
        hideTitlebar();
        setTitle(R.string.banner_title);
        if (mAddExtraMode)
        {
            mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(
                    WizardScreen.ADD_EXTRA_INTRO)));
        }
        else
        {
            mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.INTRO)));
        }
    }

    /**
     * Waits off the UI thread for NFC to finish turning on, then picks the next screen on the UI
     * thread.
     */
    private class NfcStatusTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params)
        {
            int timeWaited = 0;
            // Example: NFC never comes on, so the wait grows by 150 ms per pass (0, 150, ... 2400)
            // and exits at 2550 after 17 sleeps; if NFC is on, timeWaited is set to the limit to
            // end the loop.
            while (timeWaited < NFC_ENABLE_TIMEOUT)
            {
                if (mNfcAdapter.isEnabled())
                {
                    timeWaited = NFC_ENABLE_TIMEOUT;
                }
                else
                {
                    try
                    {
                        Thread.sleep(NFC_WAIT_INTERVAL);
                    }
                    catch (Exception e) {}
                    // Counted even when the sleep was interrupted, so an interruption cannot
                    // stretch the wait.
                    timeWaited += NFC_WAIT_INTERVAL;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TextView nfcSearchText = (TextView) findViewById(R.id.nfc_search_spinner_text);
            if (nfcSearchText != null)
            {
                nfcSearchText.setText(R.string.wizard_tap);
            }

            // If NFC is still off the user is sent to the NFC settings screen; otherwise the
            // normal search timeout starts.
            if (!mNfcAdapter.isEnabled())
            {
                mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.LOAD_NFC)));
            }
            else
            {
                //Timeout for Nfc connection, if no tag discovered after a while display error
                mHandler.postDelayed(SearchingForRingRunnable, SEARCHING_TIMEOUT);
            }
        }
    }

    /**
     * Receives ring id broadcasts registered in setupManualLaunch and turns them into a detection.
     */
    private class InputNfcReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            //only accept in here if we are listening to auth
            if(!mSearchingForRing)
                return;

            String action = intent.getAction();
            String inputId = NfcUtility.retrieveIdFromExtra(intent);
            if (inputId != null)
            {
                // The id is kept even when the action differs, though only NFC_RING_ACTION goes on
                // to detection.
                mInputTagId = inputId;
                if(NfcUtility.NFC_RING_ACTION.equals(action))
                {
                    NfcUtility.playSound(getApplicationContext());
                    ringDetected(mInputTagId);
                }
            }
        }
    }

    /**
     * Runs after the credentials are accepted or not needed: it searches if NFC is on, otherwise
     * it shows the screen that links to NFC settings.
     */
    private void verifiedExistingSecurity()
    {
        if (mNfcAdapter.isEnabled())
        {
            searchForRing();
        }
        else
        {
            mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.LOAD_NFC)));
        }
    }

    //Timeout for Nfc connection, if no tag discovered, display error
    private Runnable SearchingForRingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            SearchingForRingTimeoutDialogFragment errorDiag = new SearchingForRingTimeoutDialogFragment();
            errorDiag.show(getFragmentManager(), null);
        }
    };

    /**
     * A ring-id launch reports the stored id at once; a manual launch shows the find-ring screen
     * and arms the timeout, waiting for NFC first if it is off.
     */
    private void searchForRing()
    {
        if (mStartedFromRing)
        {
            ringDetected(mInputTagId);
        }
        else
        {
            mSearchingForRing = true;
            mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.FIND_RING)));

            // Run nfc enabled check since nfc might not be enabled even if we
            // have a right to use nfc
            if (!mNfcAdapter.isEnabled())
            {
                TextView nfcSearchText = (TextView) findViewById(R.id.nfc_search_spinner_text);
                if (nfcSearchText != null)
                {
                    nfcSearchText.setText(R.string.wizard_enabling_nfc);
                }
                // The timeout is posted only after the task sees NFC on, so the enabling wait does
                // not eat into the 5 s.
                new NfcStatusTask().execute();
            }
            else
            {
                mHandler.postDelayed(SearchingForRingRunnable, SEARCHING_TIMEOUT); // Timeout - see runnable
            }
        }
    }

    /**
     * Lets outside callers check whether a ring broadcast would be accepted now.
     */
    public boolean isSearchingForRing()
    {
        return mSearchingForRing;
    }

    //steps to perform when detecting a NFC ring
    private void ringDetected(String tagId)
    {

        //catch errant cases where we get launched with no tag
        if (tagId == null)
        {
            Log.w(NfcUtility.TAG, "tagID null in ringDetected, cannot continue");
        }
        else if (mAddExtraMode)
        {
            extraModeCompletion(tagId);
        }
        else
        {

            //if a return PendingIntent was supplied as an intent extra,
            //  send the Id and secret back through it
            PendingIntent p = getIntent().getParcelableExtra("PendingIntent");
            if ( p != null)
            {
                try
                {
                    Intent extrasIntent = new Intent();
                    extrasIntent.putExtra(LS_TAG_ID, tagId);
                    // The secret is the MD5 digest of the id and is null only if MD5 was not
                    // available.
                    extrasIntent.putExtra(LS_TAG_SECRET, getAuthToken(tagId));
                    extrasIntent.putExtra(THIRD_PARTY_EXTRA, mIsThirdParty);
                    extrasIntent.putExtra(SAME_RING_EXTRA, mSameRing);
                    // Set before sending so isWizardActive stays true after this activity
                    // finishes; setSettingBackupState or onActivityResult clears it.
                    mSettingBackup = true;
                    p.send(getApplicationContext(), 0, extrasIntent);
                    finish();
                }
                catch (Exception e)
                {
                    // Any failure while sending is logged and the wizard still closes.
                    Log.e(NfcUtility.TAG, "EXCEPTION IN SEND!!!");
                    finish();
                }
            }
            else
            {
                // Launch Security settings page with a fallback of nfc ring as a backup authentication mechanism
                // being detected.
                Intent i = new Intent();
                i.putExtra(LS_AUTH_FALLBACK, true);
                i.putExtra(LS_TAG_ID, tagId);
                i.putExtra(LS_TAG_SECRET, getAuthToken(tagId));
                i.putExtra(THIRD_PARTY_EXTRA, mIsThirdParty);
                i.putExtra(SAME_RING_EXTRA, mSameRing);
                i.setClassName(SETTINGS_PKG, SETTINGS_CHOOSE_CLASS);
                // Same flag as the PendingIntent path, set before handing off to the chooser.
                mSettingBackup = true;
                startActivityForResult(i, SET_BACKUP);
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //if confirming existing security, start verifying
        if (requestCode == REQUEST_CREDENTIAL_CONFIRM)
        {
            // The flag clears on any result; only RESULT_OK continues to the NFC stage, and
            // anything else closes the wizard.
            mCheckingExistingSecurity = false;
            if (RESULT_OK == resultCode)
            {
                verifiedExistingSecurity();
            }
            else
            {
                // close wizard
                Log.e(NfcUtility.TAG, "confirmation of security failed! exiting");
                finish();
            }
        }

        //if we set as backup, close don't listen for ring anymore just ignore
        else if (requestCode == SET_BACKUP)
        {
            // A backup result only clears the flag; nothing listens for a ring after this.
            if (mSettingBackup)
            {
                mSettingBackup = false;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent() calls, such as the write button and
        // the PendingIntent lookup, see this tag intent.
        setIntent(intent);

        // Only intents built for foreground dispatch carry this extra, so other relaunches are
        // ignored here.
        if (intent.getBooleanExtra(THIRD_PARTY_EXTRA, false))
        {
            handleThirdPartyTag(intent, false);
        }
    }

    public static boolean isWizardActive()
    {
        // True while this instance is resumed or any follow-on step is pending: backup hand-off,
        // reminder, or credential check.
        return mWizardActive || mSettingBackup || mNotificationSet || mCheckingExistingSecurity;
    }

    public static void setSettingBackupState(boolean state)
    {
        mSettingBackup = state;
    }

    public static void clearNotification()
    {
        mNotificationSet = false;
    }

    /**
     * Returns the 16-byte MD5 digest of the id's default-charset bytes, or null if MD5 cannot be
     * obtained; a null id would throw, and ringDetected screens that case out first.
     */
    private static byte[] getAuthToken(String idString)
    {

        byte[] secretBytes = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            secretBytes = md.digest(idString.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(NfcUtility.TAG, "Failed to hash secret.");
        }

        return secretBytes;
    }

    /**
     * While searching, a scanned tag counts as third-party and stops the search; once writing is
     * armed, the tag in the given intent is checked and a new identifier is written to it.
     */
    private void handleThirdPartyTag(Intent intent, boolean isDirectWrite)
    {

        //if we are NFC scanning for the ring show third party error + bypass write
        if (mSearchingForRing)
        {
            mFlipper.setDisplayedChild(mFlipper.indexOfChild(findViewById(WizardScreen.DETECT_THIRD_PARTY)));
            mSearchingForRing = false;
            // Removes the pending timeout so its dialog does not appear over the detection screen.
            mHandler.removeCallbacks(SearchingForRingRunnable);
        }
        //if this is a write intent (direct or forced)
        else if (mWritingThirdParty)
        {
            //reset thirdparty writing (in case we are called later)
            mWritingThirdParty = false;

            //try to write a fresh value to this ring and continue login
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null)
            {
                boolean isWritable = NfcUtility.writableTag(tag);
                if (isWritable)
                {
                    //generate random identifier and
                    // append to original id prepended by signifier
                    String identifier = NfcUtility.getRandom();
                    NfcUtility.WriteResponse wr = NfcUtility.writeTag(NfcUtility.getTagAsNdef(identifier), tag);
                    // A status of 1 is treated as a successful write; any other status shows the
                    // error dialog.
                    if (wr.getStatus() == 1)
                    {

                        mIsThirdParty = true;
                        NfcUtility.setThirdPartyMode(true); //set mode incase called manually from lock screen
                        //continue

                        String tagString = NfcUtility.retrieveIdFromExtra(intent) + NfcUtility.PAYLOAD_DELIM
                                + identifier;
                        ringDetected(tagString);
                    }
                    else
                    {
                        //write failed, show error
                        Log.w(NfcUtility.TAG, "write failed, reason = " + wr.getMessage());

                        ThirdPartyErrorDialogFragment errorDiag = new ThirdPartyErrorDialogFragment();
                        errorDiag.show(getFragmentManager(), null);
                    }
                }
                else
                {
                    //if this is not a direct-write, fail
                    if (!isDirectWrite)
                    {
                        Log.w(NfcUtility.TAG, "tag is write-protected, cannot overrite");
                        ThirdPartyWriteLockedDialogFragment errorDiag = new ThirdPartyWriteLockedDialogFragment();
                        errorDiag.show(getFragmentManager(), null);
                    }
                    else
                    {
                        // Continue third party set up if tag is write protected after error.
                        mWritingThirdParty = true;
                    }
                }
            }
            else
            {
                Log.w(NfcUtility.TAG, "tag was null, write failed!"); //shouldn't happen
                ThirdPartyErrorDialogFragment errorDiag = new ThirdPartyErrorDialogFragment();
                errorDiag.show(getFragmentManager(), null);
            }
        }
    }

    /**
     * Lets callers arm or disarm the next third-party write attempt.
     */
    public void setThirdPartyWritingStatus(boolean status)
    {
        mWritingThirdParty = status;
    }

    /**
     * Posts a new 5 s timeout; nothing removes an earlier one first, so calls are assumed to
     * follow its removal or firing.
     */
    public void restartSearchingDialogTimer(){
        // Start a fresh searching timeout
        mHandler.postDelayed(SearchingForRingRunnable, SEARCHING_TIMEOUT);
    }

    /**
     * An id not yet stored marks the completion status and opens the completion screen with the
     * id; an id already stored shows the already-paired dialog and leaves the wizard open.
     */
    private void extraModeCompletion(String tagId)
    {
        //confirm not already a registered tag before succeeding
        if (!NfcUtility.isStoredTag(getApplicationContext(), tagId))
        {
            NfcRingWizardSetupComplete.setCompletionWizardStatus(true);
            Intent intent = new Intent(this, NfcRingWizardSetupComplete.class);
            intent.putExtra(NfcRingWizardSetupComplete.NFC_TAG_ADD_SECONDARY_EXTRA, tagId);
            startActivity(intent);
            finish();
        }
        //fail, already added
        else
        {
            showAlreadyPaired();
        }
    }

    private void showAlreadyPaired()
    {
        // Stops the search timeout so a second dialog does not stack on the already-paired one.
        mHandler.removeCallbacks(SearchingForRingRunnable);
        AlreadyPairedDialogFragment errorDiag = new AlreadyPairedDialogFragment();
        errorDiag.show(getFragmentManager(), null);
    }

    private void showTitlebar()
    {
        ActionBar aBar = getActionBar();
        aBar.show();
    }

    private void hideTitlebar()
    {
        ActionBar aBar = getActionBar();
        aBar.hide();
    }
}
