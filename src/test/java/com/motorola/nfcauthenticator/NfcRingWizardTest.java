/*
 * Builds NfcRingWizard through Robolectric with NFC present and enabled, and identifies the
 * current step by the id of the ViewFlipper's visible child. Tests drive it by clicking views on
 * that child, by sending ring taps as broadcasts, or by passing third-party tags through
 * onNewIntent. They check which settings activity is started for a result and with which extras,
 * which dialogs appear with which messages, and what the reminder notification carries.
 * Main-looper time is advanced explicitly to fire the wizard's search timeout.
 */
package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.android.nfc.FieldTag;

import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NfcRingWizardTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Device.reset(mApp);
        // With NFC enabled, next leads to ring searching rather than the NFC load screen.
        Device.nfc(mApp, true);
    }

    private static int screen(Activity wizard) {
        return ((ViewFlipper) wizard.findViewById(R.id.wizard_flipper)).getCurrentView().getId();
    }

    /**
     * Searching only inside the visible child keeps a same-id button on another page from being
     * clicked; idle then runs any posted work.
     */
    private static void click(Activity wizard, int id) {
        ((ViewFlipper) wizard.findViewById(R.id.wizard_flipper)).getCurrentView().findViewById(id)
                .performClick();
        Device.idle();
    }

    /**
     * Uses the same broadcast the NFC service sends, redirected to the wizard activity;
     * addExtraMode selects the add-another-ring flow.
     */
    private static Intent fromRing(Context context, boolean addExtraMode) {
        Intent i = Device.tap(Device.ring());
        i.setClass(context, NfcRingWizard.class);
        i.putExtra("addExtraMode", addExtraMode);
        return i;
    }

    /**
     * Pops the next for-result start and fails unless it targets the named class.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity a, String className) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(className, next.intent.getComponent().getClassName());
        return next;
    }

    private static AlertDialog latestDialog(int messageId) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Compares the shown message with the string resource, so the dialog must also be showing.
        assertEquals(RuntimeEnvironment.getApplication().getString(messageId),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void pairRingByHandConfirmsSecurityThenSendsTagToChooseLockGeneric() throws Exception {
        // A secure keyguard makes next first ask ChooseLockNfc to confirm the current credentials.
        Device.secureKeyguard(mApp);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class).setup().get();
        assertEquals(R.id.wizard_child_intro, screen(wizard));

        click(wizard, R.id.intro_next_button);
        ShadowActivity.IntentForResult confirm =
                nextForResult(wizard, "com.android.settings.ChooseLockNfc");
        // Confirmation with RESULT_OK moves the wizard to the find-ring step.
        shadowOf(wizard).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals(R.id.wizard_child_find_ring, screen(wizard));

        Device.sendTap(mApp, Device.ring());
        Intent settings = nextForResult(wizard, "com.android.settings.ChooseLockGeneric").intent;
        assertEquals(Device.RING_TOKEN, settings.getStringExtra("lockscreen.nfc_tag_id"));
        // The secret must be the MD5 digest of the token's bytes in the default charset.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(Device.RING_TOKEN.getBytes()),
                settings.getByteArrayExtra("lockscreen.nfc_tag_secret"));
        assertTrue(settings.getBooleanExtra("lockscreen.nfc_auth_fallback", false));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void refusedSecurityCheckClosesWizard() {
        Device.secureKeyguard(mApp);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class).setup().get();
        click(wizard, R.id.intro_next_button);
        ShadowActivity.IntentForResult confirm =
                nextForResult(wizard, "com.android.settings.ChooseLockNfc");
        // A cancelled confirmation ends the wizard.
        shadowOf(wizard).receiveResult(confirm.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void pendingIntentExtraGetsTheTagInsteadOfSettings() throws Exception {
        Intent back = new Intent(mApp, ManagerActivity.class);
        Intent start = new Intent(mApp, NfcRingWizard.class);
        // No secure keyguard is set here, so next goes straight to searching, and the tag is sent
        // to the PendingIntent's target instead of to settings.
        start.putExtra("PendingIntent", PendingIntent.getActivity(mApp, 0, back, 0));
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class, start).setup().get();
        click(wizard, R.id.intro_next_button);

        Device.sendTap(mApp, Device.ring());
        // The PendingIntent is sent, so the start is recorded on the application rather than on
        // the wizard.
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Device.RING_TOKEN, sent.getStringExtra("lockscreen.nfc_tag_id"));
        assertNotNull(sent.getByteArrayExtra("lockscreen.nfc_tag_secret"));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void nfcOffShowsLoadScreenWhoseRowOpensNfcSettings() {
        Device.nfc(mApp, false);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class).setup().get();
        click(wizard, R.id.intro_next_button);
        assertEquals(R.id.wizard_child_load_nfc, screen(wizard));

        ListView list = wizard.findViewById(R.id.load_nfc_settings_list);
        // The list holds two rows, and clicking position 1 opens the system NFC settings.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(Settings.ACTION_NFC_SETTINGS,
                shadowOf(wizard).getNextStartedActivity().getAction());
    }

    @Test
    public void noRingWithinTimeoutShowsDialogThatRetriesOrCancels() {
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class).setup().get();
        click(wizard, R.id.intro_next_button);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        // No dialog appears before the search timeout; 5 seconds of looper time lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = latestDialog(R.string.error_reading);

        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog again = latestDialog(R.string.error_reading);
        // Try again restarts the timer, so another 5 seconds brings a new dialog instance.
        assertTrue(again != dialog);
        Device.press(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void firstRingTapRemindLaterPostsReminderWhoseClearReachesReceiver() throws Exception {
        ActivityController<NfcRingWizard> controller =
                Robolectric.buildActivity(NfcRingWizard.class, fromRing(mApp, false)).setup();
        // Remind later finishes the wizard and posts reminder 1000, which outlives the destroyed
        // activity.
        click(controller.get(), R.id.intro_remind_later_button);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        NotificationManager nm = (NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(1000);
        assertEquals(mApp.getString(R.string.notification_text),
                reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent cleared = shadowOf(reminder.deleteIntent).getSavedIntent();
        assertEquals(NfcRingReceiver.class.getName(), cleared.getComponent().getClassName());
        // The wizard stays marked active until the reminder is cleared.
        assertTrue(NfcRingWizard.isWizardActive());

        // Sending the delete intent stands for the user clearing the notification; the receiver
        // then ends the active state.
        reminder.deleteIntent.send();
        Device.idle();
        assertFalse(NfcRingWizard.isWizardActive());
    }

    @Test
    public void firstRingTapNextGoesStraightToChooseLockGeneric() {
        Device.secureKeyguard(mApp);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class,
                fromRing(mApp, false)).setup().get();
        // When the wizard was opened by a tap, next skips searching and confirmation and sends the
        // tapped token to ChooseLockGeneric.
        click(wizard, R.id.intro_next_button);
        Intent settings = nextForResult(wizard, "com.android.settings.ChooseLockGeneric").intent;
        assertEquals(Device.RING_TOKEN, settings.getStringExtra("lockscreen.nfc_tag_id"));
    }

    @Test
    public void thirdPartyTagIsWrittenWithRandomNumberAndSentOn() {
        ActivityController<NfcRingWizard> controller = searching();
        NfcRingWizard wizard = controller.get();
        FieldTag tag = Device.plainTag(new byte[] {0x11, 0x22}, 64, true);
        // The tag arrives through onNewIntent, as foreground dispatch delivers it, and switches to
        // the third-party screen.
        controller.newIntent(Device.dispatch(mApp, tag));
        assertEquals(R.id.wizard_detect_third_party, screen(wizard));
        // Six seconds pass the 5-second search timeout, yet no dialog appears once a tag is found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        click(wizard, R.id.thirdparty_continue_button);
        NdefRecord written = tag.getMessage().getRecords()[0];
        // Continue replaces the tag's content with one xring record whose payload is the new
        // number.
        assertEquals("motorola.com:xring", new String(written.getType()));
        String number = new String(written.getPayload());
        Intent settings = nextForResult(wizard, "com.android.settings.ChooseLockGeneric").intent;
        // The token joins the id bytes 11 22, as hex "1122", with that number through $$.
        assertEquals("1122$$" + number, settings.getStringExtra("lockscreen.nfc_tag_id"));
        assertTrue(settings.getBooleanExtra("third_party_detected", false));
    }

    @Test
    public void readOnlyThirdPartyTagShowsWriteLockedDialog() {
        ActivityController<NfcRingWizard> controller = searching();
        FieldTag tag = Device.plainTag(new byte[] {0x11, 0x22}, 64, false);
        controller.newIntent(Device.dispatch(mApp, tag));
        click(controller.get(), R.id.thirdparty_continue_button);
        // The tag is read-only, so dispatching it again after continue leads to the
        // write-protected dialog.
        controller.newIntent(Device.dispatch(mApp, tag));
        Device.idle();
        latestDialog(R.string.error_write_protected);
    }

    @Test
    public void failedThirdPartyWriteShowsWriteErrorDialog() {
        ActivityController<NfcRingWizard> controller = searching();
        // The tag is writable but its maxSize is 4, so the write fails and the general error
        // dialog appears.
        FieldTag tag = Device.plainTag(new byte[] {0x11, 0x22}, 4, true);
        controller.newIntent(Device.dispatch(mApp, tag));
        click(controller.get(), R.id.thirdparty_continue_button);
        latestDialog(R.string.error_general);
    }

    /**
     * Builds the wizard and clicks next; with NFC on and no secure keyguard, it is then searching.
     */
    private ActivityController<NfcRingWizard> searching() {
        ActivityController<NfcRingWizard> controller =
                Robolectric.buildActivity(NfcRingWizard.class).setup();
        click(controller.get(), R.id.intro_next_button);
        assertTrue(controller.get().isSearchingForRing());
        return controller;
    }

    @Test
    public void learnMoreShowsThreePagesThenReturnsToIntro() {
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class).setup().get();
        // Learn more steps through three pages, each setting its own title; done returns to the
        // intro.
        click(wizard, R.id.btn_learn_more);
        assertEquals(R.id.wizard_learn_more_1, screen(wizard));
        assertEquals(mApp.getString(R.string.learn_more_p1_title), wizard.getTitle());
        click(wizard, R.id.next_button);
        assertEquals(R.id.wizard_learn_more_2, screen(wizard));
        assertEquals(mApp.getString(R.string.learn_more_p2_title), wizard.getTitle());
        click(wizard, R.id.next_button);
        assertEquals(R.id.wizard_learn_more_3, screen(wizard));
        assertEquals(mApp.getString(R.string.learn_more_p3_title), wizard.getTitle());
        click(wizard, R.id.done_button);
        assertEquals(R.id.wizard_child_intro, screen(wizard));

        NfcRingWizard extra = Robolectric.buildActivity(NfcRingWizard.class,
                fromRing(mApp, true)).setup().get();
        // In add mode the intro is the add-extra intro, and cancel from learn more returns there.
        assertEquals(R.id.wizard_add_extra_intro, screen(extra));
        click(extra, R.id.btn_learn_more);
        click(extra, R.id.cancel);
        assertEquals(R.id.wizard_add_extra_intro, screen(extra));
    }

    @Test
    public void addModeSearchesAtOnceAndHandsNewRingToSetupComplete() {
        NfcUtility.writeTagToMaster(mApp, "0101$$1", false);
        Intent add = new Intent(mApp, NfcRingWizard.class);
        add.putExtra("addExtraMode", true);
        // A false confirm_credentials skips confirmation, so add mode opens on the find-ring step.
        add.putExtra("confirm_credentials", false);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class, add).setup().get();
        assertEquals(R.id.wizard_child_find_ring, screen(wizard));

        Device.sendTap(mApp, Device.ring());
        // A ring not yet stored goes to the setup-complete screen under add_secondary_tagId.
        Intent complete = shadowOf(wizard).getNextStartedActivity();
        assertEquals(NfcRingWizardSetupComplete.class.getName(),
                complete.getComponent().getClassName());
        assertEquals(Device.RING_TOKEN, complete.getStringExtra("add_secondary_tagId"));

        Robolectric.buildActivity(NfcRingWizardSetupComplete.class, complete).setup();
        // Running setup complete stores the ring at slot 1 under the first default name.
        assertEquals(1, NfcUtility.getIndexByLabel(mApp, mApp.getString(R.string.default_name_1)));
        assertTrue(NfcUtility.isStoredTag(mApp, Device.RING_TOKEN));
    }

    @Test
    public void addModeWithPairedRingShowsAlreadyPairedDialog() {
        // The tapped ring is already the master, so add mode shows the already-paired dialog and
        // starts nothing.
        NfcUtility.writeTagToMaster(mApp, Device.RING_TOKEN, false);
        Intent add = new Intent(mApp, NfcRingWizard.class);
        add.putExtra("addExtraMode", true);
        add.putExtra("confirm_credentials", false);
        NfcRingWizard wizard = Robolectric.buildActivity(NfcRingWizard.class, add).setup().get();
        Device.sendTap(mApp, Device.ring());
        AlertDialog dialog = latestDialog(R.string.alert_dialog_already_paired_message);
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());
        // The negative button closes the wizard.
        Device.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(wizard.isFinishing());
    }
}
