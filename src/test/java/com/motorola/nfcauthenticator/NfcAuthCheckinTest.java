/*
 * Drives NfcUtility through pairing, unpairing and counter calls, then reads back every row the
 * checkin events inserted through the shadow ContentResolver. Each row must carry the stats tag
 * and version 1.0, and is reduced to its segment plus the requested keys. Setup resets static
 * state, waits for leftover checkin threads and then clears recorded inserts, so events from an
 * earlier test cannot leak in.
 */
package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.motorola.android.checkin.CheckinEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Usage reports go out through CheckinEventWrapper to the device's checkin API. */
@RunWith(RobolectricTestRunner.class)
public class NfcAuthCheckinTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Device.reset(mApp);
        // Earlier threads are joined before the reset, so their inserts are cleared instead of
        // landing mid-test.
        Device.awaitCheckin();
        ShadowContentResolver.reset();
    }

    /** Each published event as "segment key=value ..." for the keys asked for. */
    private List<String> published(String... keys) throws Exception {
        // Publishing runs on threads named logEventThread, so the inserts are complete only after
        // those threads are joined.
        Device.awaitCheckin();
        List<String> events = new ArrayList<String>();
        for (ShadowContentResolver.InsertStatement insert :
                new ArrayList<ShadowContentResolver.InsertStatement>(
                        org.robolectric.Shadows.shadowOf(mApp.getContentResolver())
                                .getInsertStatements())) {
            ContentValues v = insert.getContentValues();
            assertEquals(CheckinEvent.CONTENT_URI, insert.getUri());
            assertEquals("NFC_AUTH_STATS_L2", v.getAsString(CheckinEvent.TAG));
            assertEquals("1.0", v.getAsString(CheckinEvent.VERSION));
            StringBuilder b = new StringBuilder(v.getAsString(CheckinEvent.SEGMENT));
            // Only keys present in the row are appended, in the order asked; for example, an
            // unlock row holding just unlock=bkup becomes "NFCAUTH_UNLOCK unlock=bkup".
            for (String key : keys) {
                if (v.containsKey(key)) {
                    b.append(' ').append(key).append('=').append(v.getAsString(key));
                }
            }
            events.add(b.toString());
        }
        return events;
    }

    @Test
    public void pairUnpairUnlockAndDailyStatsArePublished() throws Exception {
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        NfcUtility.writeTagToList(mApp, "0101$$1", true);
        NfcUtility.unpairTag(mApp, 1);
        NfcUtility.incrementBackupUnlockCount(mApp);
        NfcUtility.incrementAlreadyUnlockedCount(mApp);
        NfcUtility.clearSavedIds(mApp);

        List<String> events = published("act", "type", "count", "unlock", "skip", "bkup", "aunl");
        // The exact count of 7 rules out any extra event, and the list text appears in the failure
        // message.
        assertEquals(events.toString(), 7, events.size());
        assertTrue(events.contains("NFCAUTH_PAIR act=p type=skip count=1"));
        assertTrue(events.contains("NFCAUTH_PAIR act=p type=3rdpty count=2"));
        // Unpairing index 1 leaves only the master, so the count falls from 2 to 1.
        assertTrue(events.contains("NFCAUTH_PAIR act=u1 type=skip count=1"));
        assertTrue(events.contains("NFCAUTH_PAIR act=uall type=skip count=0"));
        assertTrue(events.contains("NFCAUTH_UNLOCK unlock=bkup"));
        assertTrue(events.contains("NFCAUTH_UNLOCK unlock=aul"));
        // The daily stats carry the two counters incremented above, each at 1.
        assertTrue(events.contains("NFCAUTH_24HR_STATS skip=0 bkup=1 aunl=1"));
    }
}
