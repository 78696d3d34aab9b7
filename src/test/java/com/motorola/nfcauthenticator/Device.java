package com.motorola.nfcauthenticator;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.os.PowerManager;

import com.android.nfc.FieldTag;

import org.robolectric.util.ReflectionHelpers;

/** Plays the device's part in the tests: the NFC service, the screen and the keyguard. */
final class Device {
    static final byte[] RING_ID = {0x04, (byte) 0xA1, 0x22};
    static final String RING_TOKEN = "04A122$$1234";

    private Device() {
    }

    /** Clears what the app keeps in static fields, which outlive a test. */
    static void reset(Context context) {
        NfcUtility.clearSavedIds(context);
        NfcUtility.setThirdPartyMode(false);
        NfcUtility.setDialogSuppressor(false);
        NfcRingWizard.setSettingBackupState(false);
        NfcRingWizard.clearNotification();
        NfcRingWizardSetupComplete.setCompletionWizardStatus(false);
        ReflectionHelpers.setStaticField(NfcRingWizard.class, "mWizardActive", false);
        ReflectionHelpers.setStaticField(NfcRingWizard.class, "mCheckingExistingSecurity", false);
    }

    /** A ring in the field: its id and the motorola.com:xring record it holds. */
    static Tag ring(byte[] id, String payload) {
        return new FieldTag(id, NfcUtility.getTagAsNdef(payload), 64, false).discover();
    }

    static Tag ring() {
        return ring(RING_ID, "1234");
    }

    /** The NFC service's broadcast for a ring tap. */
    static Intent tap(Tag tag) {
        Intent i = new Intent(NfcUtility.NFC_RING_ACTION);
        i.putExtra(NfcAdapter.EXTRA_TAG, tag);
        i.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        return i;
    }

    static void sendTap(Context context, Tag tag) {
        broadcast(context, tap(tag));
    }

    static void broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent, NfcUtility.AUTHENTICATION_PERMISSION);
        idle();
    }

    /** A tag that was not made for the app, as foreground dispatch hands it to the wizard. */
    static Intent dispatch(Context context, FieldTag tag) {
        Tag t = tag.discover();
        Intent i = new Intent(context, NfcRingWizard.class);
        i.putExtra("third_party_detected", true);
        i.putExtra(NfcAdapter.EXTRA_TAG, t);
        i.putExtra(NfcAdapter.EXTRA_ID, t.getId());
        return i;
    }

    static FieldTag plainTag(byte[] id, int maxSize, boolean writable) {
        return new FieldTag(id, new NdefMessage(android.nfc.NdefRecord.createTextRecord("en", "hi")),
                maxSize, writable);
    }

    static NfcAdapter nfc(Context context, boolean on) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    static void screen(Context context, boolean on, boolean locked) {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(locked);
    }

    static void secureKeyguard(Context context) {
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .setIsKeyguardSecure(true);
    }

    /** Waits for the checkin threads that NfcAuthCheckin starts to publish. */
    static void awaitCheckin() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("logEventThread".equals(t.getName())) {
                t.join(5000);
            }
        }
    }

    /** Presses a dialog button as a person would, and lets its click run. */
    static void press(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
