/*
 * Stand-in for the device's checkin event class that CheckinEventWrapper looks up. It is not the
 * device's code: an event collects its header and name/value pairs and publishes them as one row
 * inserted at CONTENT_URI through the ContentResolver it is given, where they can be read back.
 * Test classpath only.
 */
package com.motorola.android.checkin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class CheckinEvent {
    public static final Uri CONTENT_URI = Uri.parse("content://com.motorola.android.checkin/events");
    public static final String TAG = "tag";
    public static final String SEGMENT = "segment";
    public static final String VERSION = "version";
    public static final String TIMESTAMP = "timestamp";

    private final ContentValues mValues = new ContentValues();

    public void setHeader(String tag, String segment, String version, long timestamp) {
        mValues.put(TAG, tag);
        mValues.put(SEGMENT, segment);
        mValues.put(VERSION, version);
        mValues.put(TIMESTAMP, timestamp);
    }

    public void setValue(String name, String value) {
        mValues.put(name, value);
    }

    public void publish(ContentResolver cr) {
        cr.insert(CONTENT_URI, mValues);
    }
}
