/*
 * Looks up the hidden checkin event class by name once, in the static block, and caches its
 * no-argument constructor and its setHeader, setValue and publish methods. Each instance builds
 * one event through that constructor, and the instance methods invoke the cached methods on that
 * event. Every reflective step catches any Throwable and only logs it, so a device without the
 * class never sees an exception from here.
 */
package com.motorola.nfcauthenticator;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Used to build and publish a checkin event through the device's hidden checkin API
 * via reflection.
 */
public class CheckinEventWrapper {

    /**
     * These names, with the parameter types given in the static block, must match the hidden class
     * exactly; any mismatch sends the block to its catch and leaves the wrapper uninitialized.
     */
    static final String CLASS_CHECKINEVENT = "com.motorola.android.checkin.CheckinEvent";
    static final String METHOD_SETHEADER = "setHeader";
    static final String METHOD_SETVALUE = "setValue";
    static final String METHOD_PUBLISH = "publish";
    private static final String TAG = "CEWrapper";

    /**
     * Becomes true only after all four lookups succeed, which is what isInitialized reports.
     */
    private static boolean sSucessfullyInit = false;
    private static Constructor<?> sConstructor = null;
    private static Method sSetHeader = null;
    private static Method sSetValue = null;
    private static Method sPublish = null;

    /**
     * Holds the event built by the constructor; it stays null if that construction failed, and
     * later invokes then throw and are logged.
     */
    private Object mEvent = null;

    static {
        try {
            Class<?> checkinEvent = Class.forName(CLASS_CHECKINEVENT);

            sConstructor = checkinEvent.getDeclaredConstructor();
            // The timestamp parameter must be the primitive long.class, not Long.class, to match
            // the declared method.
            sSetHeader = checkinEvent.getDeclaredMethod(METHOD_SETHEADER, String.class,
                    String.class, String.class, long.class);
            sSetValue = checkinEvent.getDeclaredMethod(METHOD_SETVALUE, String.class,
                    String.class);
            sPublish = checkinEvent.getDeclaredMethod(METHOD_PUBLISH, ContentResolver.class);

            // Set last, so it is true only if every lookup above completed.
            sSucessfullyInit = true;
        } catch (Throwable t) {
            Log.w(TAG, "Reflection failed");
            // All handles are cleared so a partial lookup cannot leave some of them set.
            sConstructor = null;
            sSetHeader = null;
            sSetValue = null;
            sPublish = null;
            sSucessfullyInit = false;
        }
    }

    public static boolean isInitialized() {
        return sSucessfullyInit;
    }

    public CheckinEventWrapper() {
        try {
            // If the static lookup failed, sConstructor is null; the resulting
            // NullPointerException is caught and mEvent stays null.
            mEvent = sConstructor.newInstance();
        } catch (Throwable t) {
            Log.e(TAG, "Problem creating the event");
        }
    }

    public boolean setHeader(String tag, String segment, String version, long timestamp) {
        try {
            sSetHeader.invoke(mEvent, tag, segment, version, timestamp);
            // True only when the invoke returns normally; any failure, including a null event,
            // yields false.
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "Problem with setHeader!");
        }
        return false;
    }

    public void setValue(String name, String value) {
        try {
            sSetValue.invoke(mEvent, name, value);
        } catch (Throwable t) {
            Log.e(TAG, "Problem with setValue!");
        }
    }

    public void publish(ContentResolver cr) {
        try {
            sPublish.invoke(mEvent, cr);
        } catch (Throwable t) {
            Log.e(TAG, "Problem with publish!");
        }
    }
}
