/*
 * Each test resets static app state and sets the screen and keyguard through Device. It then sends
 * a ring tap or a system broadcast with the authentication permission and idles the main looper.
 * It checks the beep through the sound of notification 0, and also checks started activities,
 * counters in the app's shared preferences and toasts.
 */
package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What NfcRingReceiver and NfcAuthBootReceiver do on their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NfcRingReceiverTest {
    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Device.reset(mApp);
        // The app's own preference file is read directly to check its counters.
        mPrefs = mApp.getSharedPreferences(NfcUtility.SHARED_PREF, 0);
    }

    /** The sound of the latest beep: raw/lock7 single, raw/error double, null for none. */
    private String beep() {
        NotificationManager nm =
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        // The last path segment of the sound URI names the raw resource; a missing notification 0
        // means no beep was posted.
        return n == null ? null : n.sound.getLastPathSegment();
    }

    private Intent nextStarted() {
        // Pops the next activity started from the application, so null means nothing was started.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void firstRingTapWithScreenOnOpensWizardWithTag() {
        Device.screen(mApp, true, false);
        Tag ring = Device.ring();
        Device.sendTap(mApp, ring);

        assertTrue(NfcUtility.isNfcAuthEnabled(mApp));
        assertEquals("lock7", beep());
        Intent wizard = nextStarted();
        assertEquals(NfcRingWizard.class.getName(), wizard.getComponent().getClassName());
        // The wizard is started from a receiver rather than an activity, so it needs a new task.
        assertTrue((wizard.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(ring, wizard.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        // The token joins the id bytes 04 A1 22, written as hex, with the record payload 1234
        // through $$, giving "04A122$$1234".
        assertEquals(Device.RING_TOKEN, NfcUtility.retrieveIdFromExtra(wizard));
        assertFalse(wizard.getBooleanExtra("addExtraMode", false));
    }

    @Test
    public void tapWhileWizardRunsIsLeftToTheWizard() {
        Device.screen(mApp, true, false);
        // Marks the wizard as running, so the receiver leaves the tap alone.
        NfcRingWizard.setSettingBackupState(true);
        Device.sendTap(mApp, Device.ring());
        assertNull(nextStarted());
    }

    @Test
    public void newRingTapAddsPairedRingCountsListFullToasts() {
        Device.screen(mApp, true, false);
        // The master holds a different token, so the tapped ring is new and the wizard opens in
        // add mode.
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        Device.sendTap(mApp, Device.ring());
        Intent wizard = nextStarted();
        assertTrue(wizard.getBooleanExtra("addExtraMode", false));

        NfcUtility.writeTagToList(mApp, Device.RING_TOKEN, false);
        Device.sendTap(mApp, Device.ring());
        // Once the ring is paired, a tap on an unlocked screen starts nothing and counts one
        // already-unlocked unlock.
        assertNull(nextStarted());
        assertEquals(1, mPrefs.getInt(NfcUtility.SPREF_ULALREADYCOUNT, 0));

        // Slots 0 and 1 already hold the master and the ring, so slots 2 up to ID_LIST_SIZE - 1
        // fill the list; for example, i = 2 writes "0102$$2".
        for (int i = 2; i < NfcUtility.ID_LIST_SIZE; i++) {
            NfcUtility.writeTagToList(mApp, "010" + i + "$$" + i, false);
        }
        // A ring with the unknown id 07 then starts nothing and only shows the list-full toast.
        Device.sendTap(mApp, Device.ring(new byte[] {0x07}, "7"));
        assertNull(nextStarted());
        assertEquals(mApp.getString(R.string.too_many_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedPairedRingUnlocksWithoutCountingAFailure() {
        // Screen on and keyguard locked.
        Device.screen(mApp, true, true);
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        Device.sendTap(mApp, Device.ring());
        assertEquals("lock7", beep());
        // A paired ring leaves the failure count at 0 and opens no activity.
        assertEquals(0, NfcUtility.readFailedAttempt(mApp));
        assertNull(nextStarted());
    }

    @Test
    public void lockedUnknownRingDoubleBeepsAndCountsAFailure() {
        Device.screen(mApp, true, true);
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        // The count is seeded at 2, so the unknown tap must raise it to 3.
        NfcUtility.storeFailedAttempt(mApp, 2);
        Device.sendTap(mApp, Device.ring());
        assertEquals("error", beep());
        assertEquals(3, NfcUtility.readFailedAttempt(mApp));
    }

    @Test
    public void lockedPairedRingPastTenFailuresOnlyDoubleBeeps() {
        Device.screen(mApp, true, true);
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        // At 11, past ten failures, even a paired ring in the just-booted state only double-beeps;
        // the count stays 11 and no dialog activity opens.
        NfcUtility.storeFailedAttempt(mApp, 11);
        NfcUtility.setJustBootedBackupState(mApp, true);
        Device.sendTap(mApp, Device.ring());
        assertEquals("error", beep());
        assertEquals(11, NfcUtility.readFailedAttempt(mApp));
        assertNull(nextStarted());
    }

    @Test
    public void lockedPairedRingAfterBootNeedsBackupUnlock() {
        Device.screen(mApp, true, true);
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        // After a boot, a paired ring double-beeps and opens the security timeout dialog activity.
        NfcUtility.setJustBootedBackupState(mApp, true);
        Device.sendTap(mApp, Device.ring());
        assertEquals("error", beep());
        assertEquals(LockSecurityTimeoutDialogActivity.class.getName(),
                nextStarted().getComponent().getClassName());

        // After opting out of that dialog, the same tap starts nothing.
        NfcUtility.dontShowSecurityTimeoutDialogAgain(mApp);
        Device.sendTap(mApp, Device.ring());
        assertNull(nextStarted());
    }

    @Test
    public void userPresentResetsFailuresCountsBackupUnlockAndClearsBoot() {
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        NfcUtility.storeFailedAttempt(mApp, 4);
        NfcUtility.setJustBootedBackupState(mApp, true);
        // User present zeroes the failure count, counts one backup unlock and clears the
        // after-boot requirement.
        Device.broadcast(mApp, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, NfcUtility.readFailedAttempt(mApp));
        assertEquals(1, mPrefs.getInt(NfcUtility.SPREF_ULBACKUPCOUNT, 0));
        assertFalse(NfcUtility.isBackupUnlockRequired(mApp));

        // 25 hours back is more than a day, so the next user present resets the backup count to 0
        // and stores a newer last checkin time.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        mPrefs.edit().putLong(NfcUtility.SPREF_LASTCHECKIN, dayAgo).commit();
        Device.broadcast(mApp, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, mPrefs.getInt(NfcUtility.SPREF_ULBACKUPCOUNT, -1));
        assertTrue(mPrefs.getLong(NfcUtility.SPREF_LASTCHECKIN, 0) > dayAgo);
    }

    @Test
    public void bootWithPairedTagSetsJustBootedStateFromInactivityTimeout() throws Exception {
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        NfcUtility.setJustBootedBackupState(mApp, true);
        Device.broadcast(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot work finishes off the test thread, so this polls up to 100 times 20 ms, 2
        // seconds in all, for the flag to drop.
        for (int i = 0; i < 100 && mPrefs.getBoolean(NfcUtility.SPREF_JUSTREBOOTED, true); i++) {
            Thread.sleep(20);
        }
        // The device gives no inactivity timeout here, so no backup unlock is owed.
        assertFalse(mPrefs.getBoolean(NfcUtility.SPREF_JUSTREBOOTED, true));
    }

    @Test
    public void deleteResetAndNotificationClearForgetState() {
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        NfcUtility.writeTagToList(mApp, "0101$$1", false);
        NfcUtility.incrementBackupUnlockCount(mApp);
        // The delete action removes the stored tags and leaves the preference file empty.
        Device.broadcast(mApp, new Intent(NfcUtility.DELETE_NFC_ACTION));
        assertFalse(NfcUtility.haveTagStored(mApp));
        assertTrue(mPrefs.getAll().isEmpty());

        NfcRingWizard.setSettingBackupState(true);
        // The reset action clears the running-wizard state set on the line above.
        Device.broadcast(mApp, new Intent(NfcUtility.RESET_NFC_TIMEOUT_ACTION));
        assertFalse(NfcRingWizard.isWizardActive());
    }
}
