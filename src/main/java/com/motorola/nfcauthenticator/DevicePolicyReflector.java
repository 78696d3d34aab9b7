package com.motorola.nfcauthenticator;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Used to invoke the hidden API's of DevicePolicyManager class
 * via reflection.
 */
public class DevicePolicyReflector
{
    /**
     * All state is static and filled once in the static initializer; if either lookup fails, both
     * methods stay null.
     */
    private static DevicePolicyReflector mInstance;
    private static Method sGetNFCAllowedMethod;
    private static Method sGetSkipInactivityTimeoutMethod;
    private static boolean sSucessfullyInit = false;

    private static final String TAG = "DPReflector";

    // DevicePolicyManager method to get NFC allowed state
    static final String METHOD_GETNFCALLOWED = "getNfcAllowed";
    // DevicePolicyManager method to get skip in inactivity state
    static final String METHOD_GETSKIPINACTIVITYTIMEOUT = "getSkipInactivityTimeout";


    static {
        try {
            sGetNFCAllowedMethod = DevicePolicyManager.class.getDeclaredMethod(
                    METHOD_GETNFCALLOWED, ComponentName.class);

            sGetSkipInactivityTimeoutMethod = DevicePolicyManager.class.getDeclaredMethod(
                    METHOD_GETSKIPINACTIVITYTIMEOUT, ComponentName.class);

            sSucessfullyInit = true;
        } catch (Throwable e) {
            Log.w(TAG, "Reflection failed");
            sGetNFCAllowedMethod = null;
            sGetSkipInactivityTimeoutMethod = null;
            sSucessfullyInit = false;
        }
    }

    /**
     * Returns null when reflection failed, so callers must null-check or call isInitialized first.
     */
    public static DevicePolicyReflector getInstance() {
        if (isInitialized()) {
            if (mInstance == null) {
                mInstance = new DevicePolicyReflector();
            }
        } else {
            mInstance = null;
        }
        return mInstance;
    }

    /*
     * returns whether reflection was successful or not
     * useful to check before getInstance()
     */
    public static boolean isInitialized() {
        return (sSucessfullyInit);
    }

    /*
     * This method invokes the hidden method 'getNfcAllowed'
     * of DevicePolicyManager class to get current state of NFC allowed.
     */
    public static boolean isNfcAllowed(Context context) {
        boolean result = false;
        try {
            final DevicePolicyManager dpm
                = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Passing a null admin component queries the aggregate policy; any failure, including
            // unset methods, yields false.
            result = (Boolean) sGetNFCAllowedMethod.invoke(dpm, (ComponentName) null);
        } catch (Throwable e) {
            Log.e(TAG, "isNfcAllowed reflection failure!");
        }
        return result;
    }

    /*
     * This method invokes the hidden method 'getSkipInactivityTimeout()',
     * to check the phone skip in activity timeout value
     * used in calculation to check if the phone skip in inactivity or not.
     */
    public static long getSkipInactivityTimeout(Context context) {
        long timeout = 0;
        try {
            final DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
           Long retVal = (Long) sGetSkipInactivityTimeoutMethod.invoke(dpm, (ComponentName) null);
           // A null result is treated as 0, as is any reflection failure, so 0 cannot be told
           // apart from an error.
           timeout = (retVal == null) ? 0 : retVal;
        } catch (Throwable e) {
            Log.e(TAG, "getSkipInactivityTimeout reflection failure");
        }
        return timeout;
    }
}
