/*
 * Turns scanned NFC tags into pairing keys, stores up to eight paired keys with labels, and tracks
 * when an NFC unlock must be backed up by another unlock method. A key is the upper-case hex of
 * the tag ID, with the tag's NDEF payload appended unless third-party mode is on. The paired keys
 * live in a private SharedPreferences file, mirrored by a lazily loaded static cache. It also
 * writes and reads the custom NDEF record that marks the app's own tags, relays the enabled state
 * and failed-attempt count through reflector singletons, and gives vibration and sound feedback.
 * Unlock counts are reported to a checkin singleton at the next count update once more than 24
 * hours have passed. Every member is static, so the cache, third-party flag and dialog suppressor
 * are shared by all callers in the process.
 */
package com.motorola.nfcauthenticator;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

public class NfcUtility {
    public static final String TAG = "NfcAuthenticator";
    public static final boolean DEBUG = false;
    
    private static final boolean CHECKIN_INDIVIDUAL_UNLOCKS = true;
    private static final String CREDENTIALSTORAGE_CLASS = "com.android.settings.CredentialStorage";
    private static final String CRYPTKEEPERSETTING_CLASS = "com.android.settings.CryptKeeperSettings";
    private static final String SYSTEM_FEATURE_HAPTIC = "com.motorola.haptic";
    private static final String MIN_PASSWORD_QUALITY = "MIN_PASSWORD_QUALITY";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the product fits in an int before it is widened to
     * long.
     */
    private static final long TIME_24HOUR_MS = 24 * 60 * 60 * 1000;
    private static final int VIBRATE_DURATION = 200;
    
    /**
     * Used only as the threshold above which readFailedAttempt logs the stored count; nothing here
     * blocks further attempts.
     */
    public static final int MAX_ALLOWED_FAILED_ATTEMPTS = 10;
    public static final String RESET_NFC_TIMEOUT_ACTION = "com.motorola.nfcauthenticator.RESET_TIMEOUT";
    public static final String DELETE_NFC_ACTION = "com.motorola.nfcauthenticator.DELETE_NFC";
    public static final String NFC_RING_ACTION = "com.motorola.nfc.action.ACTION_NFC_XRING_NOTIFY";
    
    public static final String AUTHENTICATION_PERMISSION = "com.motorola.permission.AUTHENTICATION_CONTROL";
    public static final String STORED_ID = "stored_id";
    /**
     * Preference keys for paired tag IDs, index-aligned with storedNamePref and
     * storedNameDefaults. Slot 0 is the master tag, and every array needs ID_LIST_SIZE entries
     * because the loops index them by slot.
     */
    public static final String[] storedIdPref = { 
        STORED_ID + "_0",
        STORED_ID + "_1",
        STORED_ID + "_2",
        STORED_ID + "_3",
        STORED_ID + "_4",
        STORED_ID + "_5",
        STORED_ID + "_6",
        STORED_ID + "_7"
    };
    /**
     * Label keys for each slot; a slot's label is stored under the same index as its ID.
     */
    public static final String[] storedNamePref = {
        "stored_name_0",
        "stored_name_1",
        "stored_name_2",
        "stored_name_3",
        "stored_name_4",
        "stored_name_5",
        "stored_name_6",
        "stored_name_7"
    };
    /**
     * Label resource used when a tag is first written into a slot, so a tag paired into slot 3 is
     * named default_name_3.
     */
    public static final int[] storedNameDefaults = {
        R.string.default_name_0,
        R.string.default_name_1,
        R.string.default_name_2,
        R.string.default_name_3,
        R.string.default_name_4,
        R.string.default_name_5,
        R.string.default_name_6,
        R.string.default_name_7
    };
    /**
     * Must equal the length of the three slot arrays above, since every slot loop runs from 0 to
     * this value.
     */
    public static final int ID_LIST_SIZE = 8;
    /**
     * Lazy copy of the eight slots as [slot][0] = tag key and [slot][1] = label. Null means not
     * loaded yet; setting it back to null forces the next reader to reload from preferences.
     */
    private static String[][] mIdStorage = null;
    
    //When set, tags are made read-only after being written
    private static boolean WRITE_PROTECT = false;
    
    //Shared preference file name
    public static final String SHARED_PREF = "nfc_ring_shared_prefs";
    //Counter for unlock methods when device was already unlocked
    public static final String SPREF_ULALREADYCOUNT = "already_unlock_count";
    //Counter for Backup Unlock method
    public static final String SPREF_ULBACKUPCOUNT  = "backup_unlock_count";
    //Counter for Skip Unlock method
    public static final String SPREF_ULSKIPCOUNT  = "skip_unlock_count";
    //Preference for last daily checkin time
    public static final String SPREF_LASTCHECKIN = "last_checkin_time";
    //Preference tracking device just rebooted
    public static final String SPREF_JUSTREBOOTED = "rebooted";
    //Preference that stores the last time device was used
    public static final String SPREF_LAST_UNLOCK_TIME = "last_unlock_time";
    //Preference to show security timer dialog
    public static final String SPREF_TIMER_SHOW_DIALOG = "show_dialog";
    //Should the security timeout dialog be suppressed
    private static boolean mSuppressTimerDialog = false;
    //Separates the tag ID from the tag payload
    public static final String PAYLOAD_DELIM = "$$";
    //Results values for NFC tag writing
    public static class WriteResponse {
        /**
         * 1 for a successful write or format, 0 for any failure, as set by writeTag.
         */
        int mStatus;
        /**
         * Human-readable reason, such as the capacity text built when the message is larger than
         * the tag.
         */
        String mMessage;
        WriteResponse(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
        public int getStatus() { return mStatus; }
        public String getMessage() { return mMessage; }
    }
    //custom record type
    private static final String XRING_MIME = "motorola.com:xring";
    //Payload content
    private static final String XRING_PAYLOAD = "NFC RING APP";
    
    //Intent extra key for add extra mode
    public static final String EXTRA_ADDEXTRAMODE = "addExtraMode";
    //Flag to identify that we're in third party mode
    private static boolean mIsThirdParty = false;
    
    /**
     * Builds the pairing key from the raw EXTRA_ID if present, otherwise from the Tag extra's ID;
     * returns null when neither extra exists. Example: ID bytes 04 A1 with payload 123 give
     * "04A1$$123", while third-party mode gives "04A1". A null payload is appended as the text
     * null.
     */
    public static String retrieveIdFromExtra(Intent i) {
        String out = null;
        byte[] rawTagId = i.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (rawTagId != null) {
            //this is a case to use mode extra, we need to relate this ID to the payload
            Tag tagExtra = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Without a Tag object the payload cannot be read, so the key falls back to the bare
            // hex ID.
            if (tagExtra != null && !NfcUtility.isThirdParty()) {
                //only motorola tags get to have payload
                String payload = NfcUtility.readTagPayload(tagExtra);
                out = ByteArrayToHexString(rawTagId) + PAYLOAD_DELIM + payload;
            } else {
                out = ByteArrayToHexString(rawTagId);
            }
        } else {
            Tag tagExtra = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tagExtra != null) {
                byte[] tagByteArr = tagExtra.getId();
                if (isThirdParty()) {
                    out = ByteArrayToHexString(tagByteArr);
                } else {
                    String payload = NfcUtility.readTagPayload(tagExtra);
                    out = ByteArrayToHexString(tagByteArr) + PAYLOAD_DELIM + payload;
                }
            }
        }
        return out;
    }
    
    /**
     * Returns null for a null array instead of passing it on to ByteArrayToHexString.
     */
    public static String retrieveIdFromByteArray(byte[] tagByteArray) {
        String out = null;
        if (tagByteArray != null) {
            out = ByteArrayToHexString(tagByteArray);
        }
        return out; 
    }
    
    /**
     * Each byte becomes two upper-case hex digits, high nibble first, with no separators; {0x0A,
     * (byte)0xFF} gives "0AFF". An empty array yields "" and a null array throws
     * NullPointerException.
     */
    public static String ByteArrayToHexString(byte[] inarray) {
        int i, j, in;
        String [] hex = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        String out= "";

        for(j = 0 ; j < inarray.length ; ++j) 
        {
            in = inarray[j] & 0xff;
            // The 0xff mask on the previous line stops sign extension from turning a byte like
            // 0xFF into a negative value; the shift then picks the high nibble as the table index.
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }
    
    /**
     * Return codes of checkScreenState, which never returns SCREEN_STATE_UNKNOWN.
     */
    static final int SCREEN_STATE_UNKNOWN = 0;
    static final int SCREEN_STATE_OFF = 1;
    static final int SCREEN_STATE_ON_LOCKED = 2;
    static final int SCREEN_STATE_ON_UNLOCKED = 3;
    
    /**
     * Screen-off is tested before the keyguard, so a locked device with its screen off reports
     * SCREEN_STATE_OFF, not SCREEN_STATE_ON_LOCKED.
     */
    public static int checkScreenState(Context context) {
        PowerManager powerManager = (PowerManager)
        context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager)
        context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!powerManager.isScreenOn()) {
                return SCREEN_STATE_OFF;
        } else {
            if (keyguardManager.isKeyguardLocked()) {
                return SCREEN_STATE_ON_LOCKED;
            } else {
                return SCREEN_STATE_ON_UNLOCKED;
            }
        }
    }
    
    /**
     * Loads only when the cache is null, so preference edits made elsewhere are not seen until
     * something nulls mIdStorage. A slot missing from preferences stays null in both cells.
     */
    private static void populateStoredIds(Context context) {
        //read from shared prefs, possible there are entries, populate our storage
        if (mIdStorage == null) {
            // Both cells stay null for an empty slot.
            mIdStorage = new String[ID_LIST_SIZE][2];
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
            for (int i = 0; i < ID_LIST_SIZE; i++) {
                mIdStorage[i][0] = prefs.getString(storedIdPref[i], null);
                mIdStorage[i][1] = prefs.getString(storedNamePref[i], null);
            }
        }
    }
    
    /**
     * True when any of the eight slots, master slot 0 included, has no ID. It also triggers the
     * cache load that writeTagToList and writeTagToMaster need before they index mIdStorage.
     */
    public static boolean canStoreId(Context context) {
        populateStoredIds(context);
        
        if (mIdStorage == null) {
            return true;
        }
        
        for (int i = 0; i < ID_LIST_SIZE; i++){
            if (mIdStorage[i][0] == null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when at least one slot, master included, holds an ID.
     */
    public static boolean haveTagStored(Context context) {
        populateStoredIds(context);
        
        if (mIdStorage != null) {
            for (int i = 0; i < ID_LIST_SIZE; i++) {
                if (mIdStorage[i][0] != null) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Counts occupied slots, from 0 to 8; the master slot counts like any other.
     */
    public static int getStoredTagCount(Context context) {
        int count = 0;
        populateStoredIds(context);
        
        if (mIdStorage != null) {
            for (int i = 0; i < ID_LIST_SIZE; i++) {
                if (mIdStorage[i][0] != null) {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    /**
     * Exact, case-sensitive match, so a key stored with a payload ("04A1$$123") does not match the
     * same tag read without one ("04A1").
     */
    public static boolean isStoredTag(Context context, String tag) {
        
        if (tag == null) {
            return false;
        }
        
        populateStoredIds(context);
        
        if (mIdStorage != null) {
            for (int i = 0; i < ID_LIST_SIZE; i++) {
                if (tag.equals(mIdStorage[i][0])) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Pairs a tag into the first free slot from 1 upward, stores its default label and logs the
     * pairing. Returns the slot index, or -1 if the tag is already stored or no slot from 1 to 7
     * is free. When only slot 0 is empty, canStoreId passes but the loop finds nothing, so -1 is
     * returned.
     */
    public static int writeTagToList(Context context, String tag, boolean isThirdParty) {
        int index_out = -1;
        if (canStoreId(context) && !isStoredTag(context, tag)) {
            //First entry is reserved for the master tag, use the first free entry after it.
            for (int i = 1; i < ID_LIST_SIZE; i++) {
                if (mIdStorage[i][0] == null) {
                    // Cache and preferences are updated together, so later reads agree without a
                    // reload.
                    mIdStorage[i][0] = tag;
                    String name = context.getResources().getString(storedNameDefaults[i]);
                    mIdStorage[i][1] = name;
                    writeTagToPreference(context, tag, name, i);
                    index_out = i;
                    NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
                    if (checkin != null) {
                        checkin.logPair(context, isThirdParty);
                    }
                    break;
                }
            }
        }
        
        return index_out;
    }
    
    /**
     * Fills master slot 0 only if it is empty, returning 1 on success and -1 when the master slot
     * is already taken. Unlike writeTagToList, it does not check whether the tag is already in
     * another slot.
     */
    public static int writeTagToMaster(Context context, String tag, boolean isThirdParty) {
        int index_out = -1;
        
        if (canStoreId(context) && mIdStorage[0][0] == null) {
            //master tag
            mIdStorage[0][0] = tag;
            String name = context.getResources().getString(storedNameDefaults[0]);
            mIdStorage[0][1] = name;
            writeTagToPreference(context, tag, name, 0);
            index_out = 1;
            NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
            if (checkin != null) {
                checkin.logPair(context, isThirdParty);
            }
        }
        
        return index_out;
    }
    
    /**
     * Index must be 0 to 7, and the cache must already be loaded, because mIdStorage is indexed
     * without calling populateStoredIds. The null tag makes writeTagToPreference keep the stored
     * ID and replace only the label.
     */
    public static void updateLabel(Context context, int index, String newLabel) {
        mIdStorage[index][1] = newLabel;
        writeTagToPreference(context, null, newLabel, index);
    }
    
    /**
     * Removes the slot's ID and label, then drops the whole cache so the next reader reloads it.
     * apply() updates the in-memory preferences at once, so that reload already sees the removal.
     * Index 0 is ignored, which leaves the master tag paired.
     */
    public static void unpairTag(Context context, int index) {
        //Ignore the master tag
        if (index != 0) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(storedIdPref[index]);
            edit.remove(storedNamePref[index]);
            edit.apply();
            mIdStorage = null;
            NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
            if (checkin != null) {
                checkin.logUnpairOne(context);
            }
        }
    }
    
    /**
     * Returns the live cache array, not a copy, so a caller's changes alter what the other methods
     * see until the cache is reset.
     */
    public static String[][] getTagList(Context context) {
        populateStoredIds(context);
        return mIdStorage;
    }
    
    /**
     * A null tag or name leaves that preference untouched, which lets updateLabel change only the
     * label.
     */
    private static void writeTagToPreference(Context context, String tag, String name, int index) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (tag != null) {
            edit.putString(storedIdPref[index], tag);
        }
        if (name != null) {
            edit.putString(storedNamePref[index], name);
        }
        edit.apply();
    }
    
    /**
     * Reports pending unlock counts first, because the clear() that follows wipes every key in the
     * file. That includes slots, labels, counters, the last checkin time, the reboot flag, the
     * last unlock time and the dialog choice.
     */
    public static void clearSavedIds(Context context) {   
        if (mIdStorage != null) {
            //clear internal representation
            mIdStorage = null;
        }
        //flush unlock checkin to preserve counts
        forceUnlockCheckin(context);
        //clear shared preferences
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear().apply();
        NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
        if (checkin != null) {
            checkin.logUnpairAll(context);
        }
    }
    
    /**
     * Returns the lowest slot whose label equals the text, or -1 for a null label or no match;
     * duplicate labels resolve to the smaller index.
     */
    public static int getIndexByLabel(Context context, String label) {
        populateStoredIds(context);
        if (mIdStorage != null && label != null) {
            for (int i = 0; i < ID_LIST_SIZE; i++) {
                if (label.equals(mIdStorage[i][1])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Like the settings helpers below, it calls static methods only after the reflector's
     * getInstance() returns non-null; otherwise it does nothing.
     */
    public static void EnableNfcAuth( Context mContext ) {
        MotorolaSettingsReflector ref = MotorolaSettingsReflector.getInstance();
        if (ref != null) {
            MotorolaSettingsReflector.setEnabledStatus(mContext.getContentResolver(), 1);
        }
    }

    /**
     * Enabled only when the stored status is exactly 1. The read defaults to 0, and an unavailable
     * reflector also gives false.
     */
    public static boolean isNfcAuthEnabled(Context mContext) {
        MotorolaSettingsReflector ref = MotorolaSettingsReflector.getInstance();
        boolean retVal = false;
        if (ref != null) {
            retVal = MotorolaSettingsReflector.getEnabledStatus(mContext.getContentResolver(), 0) == 1;
        }
        return retVal;
    }

    public static void storeFailedAttempt( Context mContext, int attempt ) {
        MotorolaSettingsReflector ref = MotorolaSettingsReflector.getInstance();
        if (ref != null) {
            MotorolaSettingsReflector.setFailedCount(mContext.getContentResolver(), attempt);
        }
    }

    /**
     * Adds one to the count from readFailedAttempt and stores it back. With the reflector
     * unavailable, the read gives 0 and the store is skipped, so nothing changes.
     */
    public static void incrementFailedCount(Context mContext) {
        storeFailedAttempt(mContext, readFailedAttempt(mContext) + 1);
    }

    /**
     * Returns 0 when the reflector is unavailable. Counts above MAX_ALLOWED_FAILED_ATTEMPTS are
     * only logged and are returned unchanged.
     */
    public static int readFailedAttempt(Context mContext) {
        MotorolaSettingsReflector ref = MotorolaSettingsReflector.getInstance();
        int failedAttempts = 0;
        if (ref != null) {
            failedAttempts = MotorolaSettingsReflector.getFailedCount(mContext.getContentResolver(), 0);
        }
        if ( failedAttempts > MAX_ALLOWED_FAILED_ATTEMPTS )
        {
            Log.i(TAG, "NFC authenticate failed attempt =" + failedAttempts);
        }
        return failedAttempts;
    }

    public static void playSound(Context mContext, boolean playSound) {
        playSound(mContext, playSound, false);
    }

    public static void playSound(Context mContext) {
        playSound(mContext, true);
    }

    /**
     * Vibration follows the system haptic-feedback setting (default on) and happens even when
     * playSound is false. Sound plays only when playSound is true and the ringer is neither silent
     * nor vibrate.
     */
    public static void playSound(Context mContext, boolean playSound, boolean isError){
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
        PackageManager pm = mContext.getPackageManager();
        
        if (Settings.System.getInt(mContext.getContentResolver(),Settings.System.HAPTIC_FEEDBACK_ENABLED,1) == 1) {
            // Vibrate the phone 
            Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices with the haptic feature get a short pattern played once (repeat index -1);
            // others vibrate for VIBRATE_DURATION, 200 ms.
            if (pm.hasSystemFeature(SYSTEM_FEATURE_HAPTIC)) {
                long[] haptic = {0, 0, 78,};
                mVibrator.vibrate(haptic, -1);
            } else {
                mVibrator.vibrate(VIBRATE_DURATION);
            }
        }

        int audioMode = mAudioManager.getRingerMode();
        if (playSound && 
                (audioMode != AudioManager.RINGER_MODE_SILENT) &&
                (audioMode != AudioManager.RINGER_MODE_VIBRATE)) {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The sound is sent as a notification that has only a sound set, posted under id 0 so
            // each call replaces the last. isError picks the error clip, otherwise lock7, both
            // from this package's raw resources.
            Notification notification = new Notification();
            if (isError){
                notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/error");
            } else {
                notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/lock7");
            }
            nm.notify(0, notification);
        }

    }

    /**
     * Connects only to read isWritable. Returns false for non-NDEF tags and for any exception,
     * such as the tag leaving the field.
     */
    public static boolean writableTag(Tag detectedTag) {
        try {
            Ndef ndef = Ndef.get(detectedTag);
            if (ndef != null) {
                ndef.connect();

                if (!ndef.isWritable()) {
                    ndef.close();
                    return false;
                } else {
                    ndef.close();
                    return true;
                }
            }
        } catch (Exception e) {
            // unimportant
        }
        return false;
    }

    /**
     * Writes to an NDEF tag after checking that it is writable and large enough, or formats an
     * NDEF-formatable tag with the message. Every outcome returns a WriteResponse, and the outer
     * catch closes whichever connection was opened.
     */
    public static WriteResponse writeTag(NdefMessage message, Tag tag) {
        // Serialized size, compared with getMaxSize. Example: a 60-byte message on a tag of
        // capacity 46 fails with "Tag capacity is 46 bytes, message is 60 bytes.".
        int size = message.toByteArray().length;
        String mess;
        Ndef ndef  = null;
        NdefFormatable format = null;
        NfcUtility.WriteResponse response = null;
        
        try {
            ndef = Ndef.get(tag);
    
            if (ndef != null) {
                ndef.connect();
    
                if (!ndef.isWritable()) {
                    mess = "Tag is read-only";
                    ndef.close();
                    response = new NfcUtility.WriteResponse(0, mess);
                } else if (ndef.getMaxSize() < size) {
                    mess = "Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size
                            + " bytes.";
                    ndef.close();
                    response = new NfcUtility.WriteResponse(0, mess);
                } else {
                    ndef.writeNdefMessage(message);
                    // makeReadOnly is permanent on the tag, so it runs only when WRITE_PROTECT is
                    // set.
                    if (WRITE_PROTECT) {
                        ndef.makeReadOnly();
                    }
                    mess = "Wrote message to pre-formatted tag.";
                    ndef.close();
                    response = new NfcUtility.WriteResponse(1, mess);
                }
            } else {
                // Reached only when Ndef.get gives null; formatting writes the message in the same
                // step.
                format = NdefFormatable.get(tag);
                if (format != null) {
                    try {
                        format.connect();
                        format.format(message);
                        mess = "Formatted tag and wrote message";
                        format.close();
                        response = new NfcUtility.WriteResponse(1, mess);
                    } catch (IOException e) {
                        // A format failure is handled here, so the connection is closed and status
                        // 0 returned without reaching the outer catch.
                        mess = "Failed to format tag.";
                        try {
                            format.close();
                        } catch (IOException i) {
                            Log.e(NfcUtility.TAG, "failed to close format!");
                        }
                        response = new NfcUtility.WriteResponse(0, mess);
                    }
                } else {
                    mess = "Tag doesn't support NDEF.";
                    response = new NfcUtility.WriteResponse(0, mess);
                }
            }
        } catch (Exception e) {
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (IOException i) {
                    Log.e(NfcUtility.TAG, "failed to close ndef!");
                }
            }
            if (format != null) {
                try {
                    format.close();
                } catch (IOException i) {
                    Log.e(NfcUtility.TAG, "failed to close format!");
                }
            }
            mess = "Failed to write tag";
            response = new NfcUtility.WriteResponse(0, mess);
        }
        return response;
    }

    /**
     * Gives a decimal string of a value from 0 to 99,999,998 with no leading zeros, so its length
     * runs from 1 to 8 characters; getTagAsNdef writes it as the tag payload.
     */
    public static String getRandom() {
        SecureRandom r = new SecureRandom();
        String random = Integer.toString(r.nextInt(99999999));
        return random;
    }

    /**
     * Builds one external-type record with the XRING_MIME type, an empty ID and the text as ASCII
     * bytes. isValidType checks this type, and readTagPayload reads the text back.
     */
    public static NdefMessage getTagAsNdef(String randomNumber) {
        byte[] type = XRING_MIME.getBytes(Charset.forName("US-ASCII"));
        byte[] payload = randomNumber.getBytes(Charset.forName("US-ASCII"));

        NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, type, new byte[0],
                payload);

        return new NdefMessage(new NdefRecord[] { record });
    }
    
    /**
     * Process-wide switch read by retrieveIdFromExtra; when on, pairing keys are the bare hex ID
     * without a payload.
     */
    public static void setThirdPartyMode(boolean thirdParty) {
        mIsThirdParty = thirdParty;
    }
    
    public static boolean isThirdParty() {
        return mIsThirdParty;
    }

    /**
     * Uses the message cached at discovery, so no connection is opened. Only the first record's
     * type is compared, and a tag with no NDEF message is not valid.
     */
    public static boolean isValidType(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage != null) {
                NdefRecord xRecord = ndefMessage.getRecords()[0];
                byte[] xType = xRecord.getType();
                // getBytes() uses the default charset here, while the record was built with
                // US-ASCII; for this all-ASCII type both give the same bytes.
                if (Arrays.equals(xType, XRING_MIME.getBytes())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the payload of the last record, decoded with the platform default charset, or null
     * when the tag has no cached NDEF message. The loop overwrites earlier records' payloads.
     */
    public static String readTagPayload(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        String ret = null;
        if (ndef != null) {
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage != null) {
                NdefRecord[] records = ndefMessage.getRecords();
                NdefRecord ndefRecord;
                for (int j = 0; j < records.length; j++) {
                    ndefRecord = records[j];
                    byte[] payload = ndefRecord.getPayload();
                    ret = new String(payload);
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns whether the system lock screen is currently using NFC authentication.
     * @param context
     */

    public static boolean isUsingNfcAuth(Context context) {
        //check system state
        LockPatternUtilReflector lpref = LockPatternUtilReflector.getInstance();
        // False when the reflector singleton is unavailable.
        boolean retVal = false;
        if( lpref != null )
            retVal = LockPatternUtilReflector.usingNfc(context);
        return retVal;
    }
    
    /**
     * Stores how many times a NFC unlock was used today.
     * @param context
     */
    public static void incrementSkipUnlockCount(Context context) {
        // The count is persisted before checkinDailyUnlocksIfNecessary runs, so a report due now
        // includes this unlock and then resets the counter to 0.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        int curVal = prefs.getInt(SPREF_ULSKIPCOUNT, 0);
        curVal++;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SPREF_ULSKIPCOUNT, curVal);
        edit.apply();
        checkinDailyUnlocksIfNecessary(context);
        //send the particular unlock method down to checkin.
        if (CHECKIN_INDIVIDUAL_UNLOCKS) {
            NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
            if (checkin != null) {
                // true marks this unlock as the NFC skip kind in the per-unlock log;
                // incrementBackupUnlockCount passes false.
                checkin.logUnlock(context.getApplicationContext(), true);
            }
        }
    }
    /**
     * Stores how many times a backup unlock was used today.
     * @param context
     */
    public static void incrementBackupUnlockCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        int curVal = prefs.getInt(SPREF_ULBACKUPCOUNT, 0);
        curVal++;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SPREF_ULBACKUPCOUNT, curVal);
        edit.apply();
        checkinDailyUnlocksIfNecessary(context);
        if (CHECKIN_INDIVIDUAL_UNLOCKS) {
            NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
            if (checkin != null) {
                checkin.logUnlock(context.getApplicationContext(), false);
            }
        }
    }
    /**
     * Stores how many times a NFC unlock was used today after the device was unlocked
     * @param context
     */
    public static void incrementAlreadyUnlockedCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        int curVal = prefs.getInt(SPREF_ULALREADYCOUNT, 0);
        curVal++;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SPREF_ULALREADYCOUNT, curVal);
        edit.apply();
        checkinDailyUnlocksIfNecessary(context);
        if (CHECKIN_INDIVIDUAL_UNLOCKS) {
            NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
            if (checkin != null) {
                checkin.logAlreadyUnlockedBump(context);
            }
        }
    }
    /**
     * Check at the time of recording whether 24 hours have passed since the
     * last daily checkin
     * @param context
     */
    private static void checkinDailyUnlocksIfNecessary(Context context) {
        // With no stored time, the default equals now, so delta is 0 and the time is primed. A
        // delta above 86,400,000 ms triggers a report: primed at t and called at t + 90,000,000,
        // counts go out with interval 90,000,000. A negative delta, from the clock moving back,
        // does nothing.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long storedTime = prefs.getLong(SPREF_LASTCHECKIN, currentTime);
        long delta = currentTime - storedTime;
        if (delta > TIME_24HOUR_MS) {
            //24 hours have elapsed attempt checkin
            logUnlockCheckin(context, delta);
        } else if (delta == 0) {
            //first time pop in the time to prime it
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(SPREF_LASTCHECKIN, currentTime);
            edit.apply();
        }
    }
    /**
     * Force an unlock sync, this occurs before all pairings are unpaired
     * @param context
     */
    private static void forceUnlockCheckin(Context context) {
        // Reports no matter how much time has passed; the interval is 0 if the checkin time was
        // never primed.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long storedTime = prefs.getLong(SPREF_LASTCHECKIN, currentTime);
        long delta = currentTime - storedTime;
        logUnlockCheckin(context, delta);
    }
    /**
     * Reports the stored unlock counts to checkin and resets them
     * @param context
     */
    private static void logUnlockCheckin(Context context, long interval) {
        // After reporting, the three counters are zeroed and the checkin time is stamped now. This
        // happens even when the checkin singleton was unavailable and nothing was sent.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        //collect data from SharedPreference
        int skipCount = prefs.getInt(SPREF_ULSKIPCOUNT, 0);
        int backupCount = prefs.getInt(SPREF_ULBACKUPCOUNT, 0);
        int alrdyCount = prefs.getInt(SPREF_ULALREADYCOUNT, 0);
        NfcAuthCheckin checkin = NfcAuthCheckin.getInstance();
        if (checkin != null) {
            checkin.logDailyUnlockStats(context, skipCount, backupCount, alrdyCount, interval);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(SPREF_ULSKIPCOUNT, 0);
        edit.putInt(SPREF_ULBACKUPCOUNT, 0);
        edit.putInt(SPREF_ULALREADYCOUNT, 0);
        long currentTime = System.currentTimeMillis();
        edit.putLong(SPREF_LASTCHECKIN, currentTime);
        edit.apply();
    }

    /**
     * Function to read out timer and determine if the timeout period occurred and a backup unlock
     * is required.
     * If just booted - return true, next unlock must be backup.
     * If timeout doesn't exist - return false, devices can change lock mode without this.
     * If unlock timer is 0, the timer is reset - return false.
     * @param context
     * @return
     */
    public static boolean isBackupUnlockRequired( Context context ) {
        // Starts true, so a set just-booted flag requires a backup unlock without consulting the
        // timer.
        boolean result = true;
        if (!justBooted(context)) {
           long lastTime = 0;
           SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
           lastTime = prefs.getLong(SPREF_LAST_UNLOCK_TIME, 0);
           long timeout = 0;
           DevicePolicyReflector prefl = DevicePolicyReflector.getInstance();
           if (prefl != null) {
               timeout = DevicePolicyReflector.getSkipInactivityTimeout(context);
           }
           // A timeout of 0, which includes an unavailable reflector, disables the check. A
           // missing last-unlock time is stamped now, so timing starts from this call.
           if (timeout == 0) {
               //a timeout of 0 means no timeout, return false so the system doesn't trip the NFC tag state
               result = false;
           } else if (lastTime == 0) {
               //invalid just reset and return false
               resetSecurityUnlockTimer(context);
               result = false;
           }  else {
               //make sure it's kicked in already
               long currentTime = System.currentTimeMillis();
               // Example: with timeout 3,600,000 ms, a last unlock 7,200,000 ms ago leaves result
               // true, while 1,800,000 ms ago sets it false.
               if ((currentTime - lastTime) < timeout) {
                   result = false;
               }
           }
        }
        return result;
    }
    
    /**
     * If the NFC security unlock timeout duration has passed, return true
     * if it has not expired, or doesn't exist, return false
     * @param context
     * @return
     */
    public static boolean isSecurityTimerPast(Context context) {
        // Same comparison as isBackupUnlockRequired, but it ignores the just-booted flag and never
        // stamps a missing time. Elapsed time equal to the timeout counts as past.
        boolean result = false;
        long lastTime = 0;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        lastTime = prefs.getLong(SPREF_LAST_UNLOCK_TIME, 0);
        long timeout = 0;
        DevicePolicyReflector prefl = DevicePolicyReflector.getInstance();
        if (prefl != null) {
            timeout = DevicePolicyReflector.getSkipInactivityTimeout(context);
        }
        if (timeout != 0 && lastTime != 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastTime) >= timeout) {
                result = true;
            }        
        }
        return result;
    }
    
    /**
     * Read the "Just Booted" Preference state
     * @param context
     * @return
     */
    private static boolean justBooted( Context context ) {
        // False when the flag has never been written.
        boolean retVal = false;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        retVal = prefs.getBoolean(SPREF_JUSTREBOOTED, false);
        return retVal;
    }
    
    /**
     * Change the state of the "Just Booted" flag, this triggers the need for a backup unlock
     * @param context
     * @param state
     */
    public static void setJustBootedBackupState( Context context, boolean state ) {
        // Stored in the file that clearSavedIds wipes, so clearing pairings also clears this flag.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SPREF_JUSTREBOOTED, state);
        edit.apply();
    }
    
    /**
     * Stamps now as the last unlock; both timeout checks measure from this value.
     */
    public static void resetSecurityUnlockTimer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(SPREF_LAST_UNLOCK_TIME, currentTime);
        edit.apply();
    }
    
    public static boolean shouldShowSecurityTimeoutDialog(Context context) {
        // Defaults to true until dontShowSecurityTimeoutDialogAgain writes false; clearSavedIds
        // removes that choice with the rest of the file.
        boolean showDialog = true;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        showDialog = prefs.getBoolean(SPREF_TIMER_SHOW_DIALOG, showDialog);
        return showDialog;
    }
    
    public static void dontShowSecurityTimeoutDialogAgain(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SPREF_TIMER_SHOW_DIALOG, false);
        edit.apply();
    }
    
    /**
     * Held only in memory, so it returns to false when the process restarts, unlike the persisted
     * dialog preference.
     */
    public static void setDialogSuppressor(boolean value) {
        mSuppressTimerDialog = value;
    }
    
    public static boolean suppressRepeatTimeoutDialog() {
        return mSuppressTimerDialog;
    }
}
