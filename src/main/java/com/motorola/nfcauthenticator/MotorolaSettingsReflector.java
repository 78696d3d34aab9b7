/*
 * Reaches a vendor settings provider by reflection and offers typed access to two integer
 * settings: the NFC auth enabled flag and the failed-attempt count. The static initializer loads
 * the class named by CLASS_MOTOROLASETTINGS once. It caches that class's getInt and putInt methods
 * and reads the two setting keys from its static fields. isInitialized reports true only if every
 * step succeeds. The static get and set helpers then pass a ContentResolver and a cached key to
 * the cached methods, and any reflection failure falls back to a default.
 */
package com.motorola.nfcauthenticator;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MotorolaSettingsReflector {

    static final String CLASS_MOTOROLASETTINGS = "com.motorola.android.provider.MotorolaSettings";
    static final String METHOD_GETINT = "getInt";
    static final String METHOD_PUTINT = "putInt";
    static final String FIELD_NFCENABLED = "NFC_AUTH_ENABLED";
    static final String FIELD_NFCFAILEDATTEMPTS = "NFC_AUTH_FAILED_ATTEMPTS";
    private static final String TAG = "MSReflector";

    /**
     * Set true only as the last step of the static initializer, so true means every reflective
     * handle and key string was obtained.
     */
    private static boolean sSucessfullyInit = false;
    private static Method sGetInt = null;
    private static Method sPutInt = null;
    private static Field sNfcAuthEnabledField = null;
    private static Field sNfcFailedAttemptsField = null;
    private static String sNfcAuthEnabled = null;
    private static String sNfcFailedAttempts = null;

    private static Object mMotorolaSettings = null;
    private static MotorolaSettingsReflector mInstance = null;

    /**
     * Returns null whenever reflection failed, so callers must null-check. The instance holds no
     * state and only signals success.
     */
    public static MotorolaSettingsReflector getInstance() {
        MotorolaSettingsReflector inst = null;
        if (isInitialized()) {
            if (mInstance == null) {
                mInstance = new MotorolaSettingsReflector();
            }
            inst = mInstance;
        }
        return inst;
    }

    /**
     * Any failure is caught and the caller's defaultValue is returned unchanged, including a null
     * sGetInt after failed initialization.
     */
    private static int getInt(ContentResolver cr, String key, int defaultValue) {
        int currentNfcEnabled = defaultValue;
        try {
            currentNfcEnabled = (Integer)
                    sGetInt.invoke(null, cr, key, defaultValue);
        }
        catch (Throwable t){
            Log.e(TAG, "Problem with getInt, resorting to backup...");
        }
        return currentNfcEnabled;
    }

    /**
     * Failures are only logged, so callers cannot tell whether the setting was written.
     */
    private static void putInt(ContentResolver cr, String key, int targetValue) {
        try {
            sPutInt.invoke(null, cr, key, targetValue);
        } catch (Throwable t) {
            Log.e(TAG, "Problem with putInt!");
        }
    }

    static {
        try {
            Class<?> motorolaSettings = Class.forName(CLASS_MOTOROLASETTINGS);

            sGetInt = motorolaSettings.getDeclaredMethod(METHOD_GETINT, ContentResolver.class,
                    String.class, int.class);
            sPutInt = motorolaSettings.getDeclaredMethod(METHOD_PUTINT, ContentResolver.class,
                    String.class, int.class);

            sNfcAuthEnabledField = motorolaSettings.getDeclaredField(FIELD_NFCENABLED);
            sNfcFailedAttemptsField = motorolaSettings.getDeclaredField(FIELD_NFCFAILEDATTEMPTS);

            sNfcAuthEnabled = (String) sNfcAuthEnabledField.get(null);
            sNfcFailedAttempts = (String) sNfcFailedAttemptsField.get(null);

            sSucessfullyInit = true;

        } catch (Throwable t) {
            Log.w(TAG, "Reflection failed");
            sGetInt = null;
            sPutInt = null;
            sNfcAuthEnabledField = null;
            sNfcFailedAttemptsField = null;
            sSucessfullyInit = false;
        }

    }

    public static boolean isInitialized() {
        return sSucessfullyInit;
    }

    public static int getEnabledStatus(ContentResolver cr, int defaultValue) {
        return getInt(cr, sNfcAuthEnabled, defaultValue);
    }

    public static void setEnabledStatus(ContentResolver cr, int targetValue) {
        putInt(cr, sNfcAuthEnabled, targetValue);
    }

    /**
     * Unlike getEnabledStatus, a reflection failure here returns the fixed value 11 rather than
     * defaultValue.
     */
    public static int getFailedCount(ContentResolver cr, int defaultValue) {
        int currentFailedCount;
        try {
            currentFailedCount = (Integer) sGetInt.invoke(null, cr, sNfcFailedAttempts,
                    defaultValue);
        } catch (Throwable t) {
            Log.e(TAG, "Problem with getInt, returning bust value");
            currentFailedCount = 11;
        }
        return currentFailedCount;
    }

    public static void setFailedCount(ContentResolver cr, int targetValue) {
        putInt(cr, sNfcFailedAttempts, targetValue);
    }
}
