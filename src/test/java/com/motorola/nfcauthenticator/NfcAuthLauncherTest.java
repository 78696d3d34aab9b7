package com.motorola.nfcauthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NfcAuthLauncherTest {

    @Test
    public void launcherOpensWizardOrChooseLockNfcThenManager() {
        NfcAuthLauncher first = Robolectric.buildActivity(NfcAuthLauncher.class).setup().get();
        assertEquals(NfcRingWizard.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        NfcUtility.writeTagToMaster(first, "04A1$$1234", false);
        ActivityController<NfcAuthLauncher> controller =
                Robolectric.buildActivity(NfcAuthLauncher.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.settings.ChooseLockNfc",
                chooser.intent.getComponent().getClassName());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(ManagerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
