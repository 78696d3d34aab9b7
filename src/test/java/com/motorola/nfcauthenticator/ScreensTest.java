/*
 * Robolectric tests that drive the setup-complete screen, the manager list, the per-tag manage and
 * detail screens and the security timeout notice against the tag storage in NfcUtility. Each test
 * seeds storage with writeTagToMaster and writeTagToList, builds an activity from an intent, then
 * acts through clicks, simulated ring taps or dialog button presses. It checks the stored tags,
 * view visibility, the next started intent or the latest shown AlertDialog. The helpers share mApp
 * and read whichever dialog ShadowAlertDialog saw last, so each check must follow the action that
 * opened its dialog.
 */
package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setup complete, the manager screens and the security timeout notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Application context that every helper and test uses to reach tag storage and string
     * resources; set fresh before each test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The counts asserted later need storage to start with no tags: for example, the add-more
        // test reaches exactly ID_LIST_SIZE only from the tags it writes itself.
        Device.reset(mApp);
    }

    /**
     * Fails with an exception when no dialog has been shown, because the null result is
     * dereferenced, and fails the assertion when the last dialog was dismissed.
     */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The master plus list entries 1 to ID_LIST_SIZE-1 make ID_LIST_SIZE tags, so storage is full
     * and the manager's add entry hits its limit alert.
     */
    private void pairEight() {
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        for (int i = 1; i < NfcUtility.ID_LIST_SIZE; i++) {
            NfcUtility.writeTagToList(mApp, "010" + i + "$$" + i, false);
        }
    }

    /**
     * Opening setup-complete from settings replaces both tags written before launch with the
     * passed token as the single master. It stores nothing again on resume, reacts only to a
     * matching ring and shows its success dialog once.
     */
    @Test
    public void finishSetupStoresMasterAndConfirmsTheSameRingOnce() {
        NfcUtility.writeTagToMaster(mApp, "0909$$9", false);
        NfcUtility.writeTagToList(mApp, "0808$$8", false);
        Intent fromSettings = new Intent(mApp, NfcRingWizardSetupComplete.class);
        fromSettings.putExtra("lockscreen.nfc_tag_id", Device.RING_TOKEN);
        NfcUtility.setThirdPartyMode(true);
        ActivityController<NfcRingWizardSetupComplete> controller = Robolectric.buildActivity(
                NfcRingWizardSetupComplete.class, fromSettings).setup();
        NfcRingWizardSetupComplete complete = controller.get();

        String[][] tags = NfcUtility.getTagList(mApp);
        assertEquals(Device.RING_TOKEN, tags[0][0]);
        assertEquals(mApp.getString(R.string.default_name_0), tags[0][1]);
        // One, not three: the earlier master and list entry no longer count after the token is
        // stored.
        assertEquals(1, NfcUtility.getStoredTagCount(mApp));
        // Back from another app, where a second ring was added: nothing is stored again.
        controller.pause();
        NfcUtility.writeTagToList(mApp, "0808$$8", false);
        controller.resume();
        // Two is the stored master plus the tag written while paused, so resume did not store the
        // token a second time.
        assertEquals(2, NfcUtility.getStoredTagCount(mApp));
        assertEquals(mApp.getString(R.string.complete_thirdparty), complete.getTitle().toString());

        // A ring built from a different id opens no dialog at all.
        Device.sendTap(mApp, Device.ring(new byte[] {0x05}, "5"));
        assertNull(ShadowAlertDialog.getLatestDialog());
        Device.sendTap(mApp, Device.ring());
        AlertDialog success = latestDialog();
        assertEquals(mApp.getString(R.string.confirm_test_dialog_body_thirdparty),
                message(success));
        Device.sendTap(mApp, Device.ring());
        // The same dialog is still the latest one, so a second matching tap opened nothing new.
        assertEquals(success, ShadowAlertDialog.getLatestDialog());

        complete.findViewById(R.id.intro_remind_later_button).performClick();
        assertTrue(complete.isFinishing());
    }

    /**
     * Tag count trace: master 1, first extra 2, loop i=2 to ID_LIST_SIZE-2 adds ID_LIST_SIZE-3,
     * second extra adds one, totalling ID_LIST_SIZE. At that point the add-more button is hidden.
     */
    @Test
    public void addMoreIsHiddenOnceTheListIsFull() {
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        Intent add = new Intent(mApp, NfcRingWizardSetupComplete.class);
        add.putExtra(NfcRingWizardSetupComplete.NFC_TAG_ADD_SECONDARY_EXTRA, "0101$$1");
        View more = Robolectric.buildActivity(NfcRingWizardSetupComplete.class, add).setup().get()
                .findViewById(R.id.add_more_button);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Stops one short of full so that the secondary passed in the next launch's extra is the
        // one that fills the list.
        for (int i = 2; i < NfcUtility.ID_LIST_SIZE - 1; i++) {
            NfcUtility.writeTagToList(mApp, "010" + i + "$$" + i, false);
        }
        add.putExtra(NfcRingWizardSetupComplete.NFC_TAG_ADD_SECONDARY_EXTRA, "0107$$7");
        NfcRingWizardSetupComplete last = Robolectric.buildActivity(
                NfcRingWizardSetupComplete.class, add).setup().get();
        assertEquals(View.GONE, last.findViewById(R.id.add_more_button).getVisibility());
        assertEquals(NfcUtility.ID_LIST_SIZE, NfcUtility.getStoredTagCount(mApp));

        // performClick runs the listener even on a GONE view, so this still checks that the button
        // would open the wizard in add mode.
        last.findViewById(R.id.add_more_button).performClick();
        Intent wizard = shadowOf(last).getNextStartedActivity();
        assertEquals(NfcRingWizard.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("addExtraMode", false));
    }

    /**
     * Position 1 of the manager list is the add entry. It opens the wizard in add mode while there
     * is room, and shows the limit alert instead once pairEight has filled storage.
     */
    @Test
    public void managerAddOpensWizardInAddModeOrMaxLimitAlert() {
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.manager_entry_list);
        list.performItemClick(null, 1, 1);
        Intent wizard = shadowOf(manager).getNextStartedActivity();
        assertEquals(NfcRingWizard.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("addExtraMode", false));
        // The default passed is true, so this holds only if the extra is present and false.
        assertFalse(wizard.getBooleanExtra("confirm_credentials", true));

        pairEight();
        list.performItemClick(null, 1, 1);
        // Null means no activity was started for the second click.
        assertNull(shadowOf(manager).getNextStartedActivity());
        AlertDialog limit = latestDialog();
        assertEquals(mApp.getString(R.string.max_limit_reached_message), message(limit));
        assertNotNull(((ImageView) limit.findViewById(android.R.id.icon)).getDrawable());
    }

    /**
     * Two stored tags give three rows, with the tag names at positions 1 and 2. A row click passes
     * its label to the detail screen, and pause then resume reloads the list after an unpair.
     */
    @Test
    public void manageListsLabelsAndOpensDetailThenRefreshes() {
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        NfcUtility.writeTagToList(mApp, "0101$$1", false);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        ((ListView) manager.findViewById(R.id.manager_entry_list)).performItemClick(null, 0, 0);
        Intent manage = shadowOf(manager).getNextStartedActivity();
        assertEquals(ManageTagsActivity.class.getName(), manage.getComponent().getClassName());

        ActivityController<ManageTagsActivity> controller =
                Robolectric.buildActivity(ManageTagsActivity.class, manage).setup();
        ListView list = controller.get().findViewById(R.id.manager_entry_list);
        assertEquals(3, list.getCount());
        assertEquals(mApp.getString(R.string.default_name_0), list.getItemAtPosition(1));
        String second = mApp.getString(R.string.default_name_1);
        assertEquals(second, list.getItemAtPosition(2));

        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ManagerDetailViewActivity.class.getName(),
                detail.getComponent().getClassName());
        assertEquals(second, detail.getStringExtra(ManagerDetailViewActivity.EXTRA_LABEL));

        NfcUtility.unpairTag(mApp, 1);
        controller.pause().resume();
        // One row fewer after unpairing index 1 shows the list is rebuilt in onResume, not only on
        // create.
        assertEquals(2, list.getCount());
    }

    /**
     * Builds the detail screen for the tag whose label is passed; the tests pass the default names
     * from resources.
     */
    private ActivityController<ManagerDetailViewActivity> detail(String label) {
        Intent i = new Intent(mApp, ManagerDetailViewActivity.class);
        i.putExtra(ManagerDetailViewActivity.EXTRA_LABEL, label);
        return Robolectric.buildActivity(ManagerDetailViewActivity.class, i).setup();
    }

    /**
     * Visibility of the subtitle under row 1: GONE for a secondary tag and VISIBLE for the master,
     * as the two detail tests assert.
     */
    private static int unpairSubtitle(ListView rows) {
        return rows.getAdapter().getView(1, null, rows).findViewById(R.id.text2).getVisibility();
    }

    /**
     * Row 0 renames and row 1 unpairs a secondary tag. The activity is recreated while the rename
     * dialog is open, so views are looked up again and the dialog must still be showing.
     */
    @Test
    public void renameDropsSemicolonsAndUnpairConfirmsThenCloses() {
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        NfcUtility.writeTagToList(mApp, "0101$$1", false);
        ActivityController<ManagerDetailViewActivity> controller =
                detail(mApp.getString(R.string.default_name_1));
        ListView rows = controller.get().findViewById(R.id.manager_entry_list);
        assertEquals(View.GONE, unpairSubtitle(rows));

        rows.performItemClick(null, 0, 0);
        Device.idle();
        controller.recreate();
        ManagerDetailViewActivity detail = controller.get();
        rows = detail.findViewById(R.id.manager_entry_list);
        AlertDialog rename = latestDialog();
        ((EditText) shadowOf(rename).getView()).setText("My;Ring");
        Device.press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("MyRing", NfcUtility.getTagList(mApp)[1][1]);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("MyRing", ((TextView) row.findViewById(R.id.text2)).getText().toString());

        rows.performItemClick(null, 1, 1);
        Device.idle();
        AlertDialog unpair = latestDialog();
        assertEquals(mApp.getString(R.string.unpair_dialog), message(unpair));
        Device.press(unpair, DialogInterface.BUTTON_POSITIVE);
        // Confirming the unpair removes the tag and closes the screen, since the tag it showed no
        // longer exists.
        assertFalse(NfcUtility.isStoredTag(mApp, "0101$$1"));
        assertTrue(detail.isFinishing());
    }

    /**
     * For the master, row 1 shows a different dialog; confirming it neither removes the tag nor
     * closes the screen.
     */
    @Test
    public void masterTagShowsMasterDialogAndStays() {
        NfcUtility.writeTagToMaster(mApp, "0100$$0", false);
        ManagerDetailViewActivity detail = detail(mApp.getString(R.string.default_name_0)).get();
        ListView rows = detail.findViewById(R.id.manager_entry_list);
        assertEquals(View.VISIBLE, unpairSubtitle(rows));
        rows.performItemClick(null, 1, 1);
        Device.idle();
        AlertDialog master = latestDialog();
        assertEquals(mApp.getString(R.string.master_skip_dialog_body), message(master));
        Device.press(master, DialogInterface.BUTTON_POSITIVE);
        assertTrue(NfcUtility.isStoredTag(mApp, "0100$$0"));
        assertFalse(detail.isFinishing());
    }

    /**
     * The notice dialog opens on launch. Ticking its checkbox and confirming turns the flag off
     * and finishes the activity.
     */
    @Test
    public void securityTimeoutNoticeDontShowAgainThenCloses() {
        LockSecurityTimeoutDialogActivity notice =
                Robolectric.buildActivity(LockSecurityTimeoutDialogActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals(mApp.getString(R.string.sectimeout_dialog_text), message(dialog));
        // The flag is still on while the dialog shows, so only the checkbox plus the positive
        // press clears it.
        assertTrue(NfcUtility.shouldShowSecurityTimeoutDialog(mApp));
        ((CheckBox) shadowOf(dialog).getView()).performClick();
        Device.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(NfcUtility.shouldShowSecurityTimeoutDialog(mApp));
        assertTrue(notice.isFinishing());
    }
}
