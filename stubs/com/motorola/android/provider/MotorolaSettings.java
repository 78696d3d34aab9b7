/*
 * Stand-in for the device's settings provider class that MotorolaSettingsReflector looks up. It
 * is not the device's code: it keeps the two NFC auth settings in Android's secure settings, so
 * that they persist between calls as the device's store does. Test classpath only.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class MotorolaSettings {
    public static final String NFC_AUTH_ENABLED = "nfc_auth_enabled";
    public static final String NFC_AUTH_FAILED_ATTEMPTS = "nfc_auth_failed_attempts";

    private MotorolaSettings() {
    }

    public static int getInt(ContentResolver cr, String name, int def) {
        return Settings.Secure.getInt(cr, name, def);
    }

    public static boolean putInt(ContentResolver cr, String name, int value) {
        return Settings.Secure.putInt(cr, name, value);
    }
}
