package com.motorola.nfcauthenticator;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Used to invoke the hidden API's of LockPAtternUtils class
 * via reflection.
 */
public class LockPatternUtilReflector 
{

    private static LockPatternUtilReflector mInstance;
    private static Method sUsingNfcRing;  // method in LockPatternUtils class 
    private static Object mLockPatternUtils;
    private static Constructor<?> sMethodConstructor;
    private static boolean sSucessfullyInit = false;

    private static final String TAG = "LPUReflector";

    // LockPatternUtils class name
    static final String CLASS_LOCKPATTERNUTILS = "com.android.internal.widget.LockPatternUtils";
    // LockPatternUtils method to get NFC ring state
    static final String METHOD_USINGNFCRING = "usingNfcRing";

    static {
        // Missing class, constructor or method all leave sSucessfullyInit false and the reflector
        // returns defaults.
        try {
            final Class<?> clazz = Class.forName(CLASS_LOCKPATTERNUTILS);

            sMethodConstructor = clazz.getDeclaredConstructor(Context.class);
            sUsingNfcRing = clazz.getDeclaredMethod(METHOD_USINGNFCRING);
            sSucessfullyInit = true;
        } catch (Throwable e) {
            Log.w(TAG, "Reflection failed");
            sUsingNfcRing = null;
            sMethodConstructor = null;
            sSucessfullyInit = false;
        }
    }

    /**
     * Null when reflection failed; check isInitialized before using the result.
     */
    public static LockPatternUtilReflector getInstance() {
        if (isInitialized()) {
            if (mInstance == null) {
                mInstance = new LockPatternUtilReflector();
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
     * Get the LockPatternUtils and the invoke LPU.usingNfc
     * using reflection
     */
    public static boolean usingNfc(Context context) {
        boolean result = false;
        try {
            // A new LockPatternUtils is built on every call and cached in a static field,
            // overwriting the previous one.
            mLockPatternUtils = sMethodConstructor.newInstance(context);
            // Any failure, including uninitialized reflection, returns false.
            result = (Boolean) sUsingNfcRing.invoke(mLockPatternUtils);
        } catch (Throwable e) {
            Log.e(TAG, "exception in usingNfc");
        }
        return result;
    }
}
