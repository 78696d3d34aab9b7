/*
 * Stand-in for an NDEF tag held in the NFC field together with the NFC service's tag binder
 * (android.nfc.INfcTag) that the device hands to every android.nfc.Tag. It is not the device's
 * NFC service: it keeps one tag's id, NDEF message, capacity and write lock in memory, builds the
 * Tag objects that the service would deliver, and serves Ndef connect, write, makeReadOnly and
 * close on them. Test classpath only.
 */
package com.android.nfc;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class FieldTag extends INfcTag.Stub {
    private static final int HANDLE = 1;
    private static final long COOKIE = 1;

    private final byte[] mId;
    private final int mMaxSize;
    private NdefMessage mMessage;
    private boolean mWritable;

    public FieldTag(byte[] id, NdefMessage message, int maxSize, boolean writable) {
        mId = id;
        mMessage = message;
        mMaxSize = maxSize;
        mWritable = writable;
    }

    /** The tag as the NFC service delivers it when it enters the field, message cached. */
    public Tag discover() {
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, mMessage);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, mMaxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE,
                mWritable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(mId, new int[] {TagTechnology.NDEF}, new Bundle[] {extras}, HANDLE,
                COOKIE, this);
        // Robolectric's ShadowBasicTagTechnology takes over connect() and close() without telling
        // the tag, so the tag comes with NDEF already selected, as a connect would leave it.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /** What the tag holds now. */
    public NdefMessage getMessage() {
        return mMessage;
    }

    @Override
    public int connect(int handle, int technology) {
        return technology == TagTechnology.NDEF ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public int reconnect(int handle) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[] {TagTechnology.NDEF};
    }

    @Override
    public boolean isNdef(int handle) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return mMessage;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (!mWritable) {
            return ErrorCodes.ERROR_WRITE;
        }
        if (msg.toByteArray().length > mMaxSize) {
            return ErrorCodes.ERROR_IO;
        }
        mMessage = msg;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        mWritable = false;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return mWritable;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public Tag rediscover(int handle) {
        return discover();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 0;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return cookie == COOKIE;
    }
}
