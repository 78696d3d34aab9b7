/*
 * Builds usage-statistics events for pairing and unlocking and publishes them through
 * CheckinEventWrapper. Each public log method checks the context, packs short string key/value
 * entries into an EventPair array and passes it to logEvent with a segment name. logEvent builds
 * and publishes the event on a low-priority background thread, so callers never wait for the
 * content resolver write. The class is a lazily created singleton that keeps no per-event state.
 */
package com.motorola.nfcauthenticator;

import android.content.Context;
import android.util.Log;

public class NfcAuthCheckin {
    private static final String TAG = " NfcAuthCheckin";

    public static final int PAIRED_NEW = 0;
    public static final int UNPAIRED_SINGLE = 1;
    public static final int UNPAIRED_ALL = 2;

    //IoE L1 tag
    private static final String TAG_L1 = "NFC_AUTH_STATS_L1";

    //IoE L2 tags
    private static final String TAG_L2 = "NFC_AUTH_STATS_L2";
    /**
     * Sent as the version field of every event header, together with TAG_L2 and the segment name.
     */
    private static final String VERSION = "1.0";
    private static final String SEG_PAIR = "NFCAUTH_PAIR";
    private static final String SEG_UNLOCK = "NFCAUTH_UNLOCK";
    private static final String SEG_24HR = "NFCAUTH_24HR_STATS";

    //context data
    private class EventPair {
        /**
         * Holds one key/value entry. The caller converts values to strings before building it.
         */
        private EventPair(String name, String value) {
            mName = name;
            mValue = value;
        }
        String mName;
        String mValue;
    };

    //data specific to the checkin provider
    private static final String KEY_PAIRACTION = "act";
    private static final String KEY_TAGTYPE = "type";
    private static final String KEY_PAIRCOUNT = "count";
    private static final String KEY_UNLOCKTYPE = "unlock";

    private static final String KEY_UNLOCKINTERVAL = "intvl";
    private static final String KEY_USKIPCOUNT = "skip";
    private static final String KEY_UBACKUPCOUNT = "bkup";
    private static final String KEY_ALREADYUCOUNT = "aunl";

    private static final String VAL_PAIRED = "p";
    private static final String VAL_UNPAIRED_ONE = "u1";
    private static final String VAL_UNPAIRED_ALL = "uall";

    private static final String VAL_TAGTYPE_GENERIC = "3rdpty";
    private static final String VAL_TAGTYPE_SKIP = "skip";

    private static final String VAL_UNLOCK_SKIP = "skip";
    private static final String VAL_UNLOCK_BUP = "bkup";
    private static final String VAL_UNLOCK_ALREADY = "aul";

    private static NfcAuthCheckin mInstance = null;

    private NfcAuthCheckin() {
    }

    /**
     * Created on first call; the private constructor makes this the only way to obtain an
     * instance.
     */
    public static NfcAuthCheckin getInstance() {
        if (mInstance == null) {
            mInstance = new NfcAuthCheckin();
        }
        return mInstance;
    }


    /**
     * Drops the event silently when CheckinEventWrapper did not initialize. On the worker thread
     * the header is stamped with the current time. If setHeader fails the event is discarded. A
     * null pairArray still publishes a header-only event.
     */
    private void logEvent(final Context context, final String segName,
                          final EventPair[] pairArray) {
        if (CheckinEventWrapper.isInitialized()) {
            Thread logThread = new Thread("logEventThread") {

                public void run() {
                    CheckinEventWrapper event = new CheckinEventWrapper();
                    long timeStamp = System.currentTimeMillis();
                    if (event.setHeader(TAG_L2, segName, VERSION, timeStamp)) {
                        if (pairArray != null) {
                            for (int i=0; i<pairArray.length; i++) {
                                event.setValue(pairArray[i].mName, pairArray[i].mValue);
                            }
                        }
                        event.publish(context.getContentResolver());
                    }
                }
            };

            // Lowest priority keeps statistics logging from competing with UI or unlock work.
            logThread.setPriority(Thread.MIN_PRIORITY);
            logThread.start();
        }
    }


    /**
     * For example, with two stored tags and storedTypeGeneric true, the event is act=p,
     * type=3rdpty, count=2; with the flag false it records type=skip instead. The count is read on
     * the caller's thread before the background work starts.
     */
    public void logPair(Context context, boolean storedTypeGeneric) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            int count = NfcUtility.getStoredTagCount(context);

            String tagType;
            if (storedTypeGeneric) {
                tagType = VAL_TAGTYPE_GENERIC;
            } else {
                tagType = VAL_TAGTYPE_SKIP;
            }

            EventPair[] array = {
                    new EventPair(KEY_PAIRACTION, VAL_PAIRED),
                    new EventPair(KEY_TAGTYPE, tagType),
                    new EventPair(KEY_PAIRCOUNT, String.valueOf(count))};
            logEvent(context, SEG_PAIR, array);
        }
    }

    /**
     * Records the tag count as it stands at call time, read from storage like logPair does.
     */
    public void logUnpairOne(Context context) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            int count = NfcUtility.getStoredTagCount(context);
            EventPair[] array = {
                    new EventPair(KEY_PAIRACTION, VAL_UNPAIRED_ONE),
                    new EventPair(KEY_TAGTYPE, VAL_TAGTYPE_SKIP),
                    new EventPair(KEY_PAIRCOUNT, String.valueOf(count))};
            logEvent(context, SEG_PAIR, array);
        }
    }

    /**
     * Writes the count as the literal "0" instead of reading it from storage as logPair and
     * logUnpairOne do.
     */
    public void logUnpairAll(Context context) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            EventPair[] array = {
                    new EventPair(KEY_PAIRACTION, VAL_UNPAIRED_ALL),
                    new EventPair(KEY_TAGTYPE, VAL_TAGTYPE_SKIP),
                    new EventPair(KEY_PAIRCOUNT, "0")};
            logEvent(context, SEG_PAIR, array);
        }
    }

    /**
     * storedSkip true records unlock=skip; false records unlock=bkup.
     */
    public void logUnlock(Context context, boolean storedSkip) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            String unlockVal;
            if (storedSkip) {
                unlockVal = VAL_UNLOCK_SKIP;
            } else  {
                unlockVal = VAL_UNLOCK_BUP;
            }
            EventPair[] a = {new EventPair(KEY_UNLOCKTYPE, unlockVal) };
            logEvent(context, SEG_UNLOCK, a);
        }
    }

    /**
     * Uses the same unlock key as logUnlock and differs only in the value aul.
     */
    public void logAlreadyUnlockedBump(Context context) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            EventPair[] a = {new EventPair(KEY_UNLOCKTYPE, VAL_UNLOCK_ALREADY) };
            logEvent(context, SEG_UNLOCK, a);
        }
    }

    /**
     * Writes the interval first, then the three counters, each converted with String.valueOf; for
     * example, skipCount 5 becomes skip=5.
     */
    public void logDailyUnlockStats(Context context, int skipCount, int backupCount,
                                    int alreadyUnlockedCount, long interval) {
        if (context == null) {
            Log.w(TAG, "bad context, aborting checkin");
        } else {
            EventPair[] a = {
                    new EventPair(KEY_UNLOCKINTERVAL, String.valueOf(interval)),
                    new EventPair(KEY_USKIPCOUNT, String.valueOf(skipCount)),
                    new EventPair(KEY_UBACKUPCOUNT, String.valueOf(backupCount)),
                    new EventPair(KEY_ALREADYUCOUNT, String.valueOf(alreadyUnlockedCount)),
            };

            logEvent(context, SEG_24HR, a);
        }
    }
}
