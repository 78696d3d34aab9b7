/*
 * With no tag stored, the launcher enables NFC authentication, opens the wizard and finishes. Once
 * a master tag is stored, it starts ChooseLockNfc for a result and opens ManagerActivity only on
 * RESULT_OK. On RESULT_CANCELED it finishes without opening the manager.
 */
package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NfcAuthLauncherTest {

    @Test
    public void launcherOpensWizardOrChooseLockNfcThenManager() {
        Device.reset(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume.
        NfcAuthLauncher first = Robolectric.buildActivity(NfcAuthLauncher.class).setup().get();
        assertTrue(NfcUtility.isNfcAuthEnabled(first));
        assertEquals(NfcRingWizard.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Storing a master tag switches later launcher instances onto the confirmation path.
        NfcUtility.writeTagToMaster(first, "04A1$$1234", false);
        ActivityController<NfcAuthLauncher> controller =
                Robolectric.buildActivity(NfcAuthLauncher.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.settings.ChooseLockNfc",
                chooser.intent.getComponent().getClassName());
        // receiveResult delivers the result to the launcher's onActivityResult.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(ManagerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        NfcAuthLauncher other = Robolectric.buildActivity(NfcAuthLauncher.class).setup().get();
        ShadowActivity.IntentForResult again = shadowOf(other).getNextStartedActivityForResult();
        shadowOf(other).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
        // Drains every started intent, so a manager start anywhere in the queue fails the test.
        for (Intent next; (next = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertNotEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
