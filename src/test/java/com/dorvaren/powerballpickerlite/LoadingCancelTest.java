/*
 * Builds the main screen with create() only and a draws file that does not exist. It then checks
 * that pressing the loading dialog's negative button closes the dialog and finishes the activity.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingCancelTest {

    @Test
    public void cancelWhileLoadingClosesTheApp() throws Exception {
        AppHost.prepare("missing.json", "$20 Million");
        ActivityController<ActPowerBall> controller = Robolectric.buildActivity(ActPowerBall.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        // After create, the latest dialog is the loading one, shown before loading completes.
        assertTrue(loading.isShowing());
        ((AlertDialog) loading).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the posted click handling finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(controller.get().isFinishing());
        AppHost.jackpot.stop();
    }
}
