/*
 * Opens the engine's alert dialogs through NFFUtils, presses their buttons and checks what each
 * press reports to the engine, opens or ends. shown() and press() each run idle(), so that work
 * queued on the main looper has run before any assertion. Message-box answers reach the engine
 * only through its GL thread, so the first test blocks that thread to show the answer waits behind
 * it.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.CountDownLatch;

/** The engine's dialogs. */
public class EngineDialogsTest extends AppTestBase {

    /**
     * idle() runs pending main-looper work first, so a dialog shown from queued work exists before
     * the latest dialog is fetched.
     */
    private static AlertDialog shown() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The idle() after the click lets whatever the button's handler queues run before the caller
     * checks.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void messageBoxAnswersEachButtonOnTheEngineThread() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            EngineCalls.clear();
            // The fourth label ("yes") goes on the positive button, the third ("no") on the
            // negative and the fifth ("later") on the neutral. The dialog is not cancelable, so
            // only a button can answer it.
            NFFUtils.showMessageBox("t", "m", "no", "yes", "later", 7, 3, 11);
            AlertDialog dialog = shown();
            assertFalse(shadowOf(dialog).isCancelable());
            // While the engine's thread is busy, the answer waits for it.
            final CountDownLatch engineBusy = new CountDownLatch(1);
            // This queued task parks the GL thread on the latch, so a button answer queued behind
            // it cannot run yet.
            activity.runOnGLThread(() -> {
                try {
                    engineBusy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            press(dialog, buttons[i]);
            // Nothing reaches the engine while its thread is parked. Counting the latch down lets
            // the queued answer run.
            assertTrue(EngineCalls.all().isEmpty());
            engineBusy.countDown();
            // The button codes are positive 1, negative 0 and neutral 2. The engine call takes the
            // last int (11) first, then the first int (7), the code and the middle int (3), so a
            // negative press yields (11, 7, 0, 3).
            int code = new int[]{1, 0, 2}[i];
            assertEquals("[engine] NFFUtils.onMessageButtonClick(11, 7, " + code + ", 3)",
                    waitForEngine("[engine] NFFUtils.onMessageButtonClick"));
        }
        // Empty or null labels give no button.
        NFFUtils.showMessageBox("t", "m", "", "ok", null, 1, 2, 3);
        AlertDialog dialog = shown();
        // Only the positive slot, labelled "ok", gives a visible button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void likeUsOpensTheLinkOnOkOnly() {
        NFFUtils.likeUsAlert("Like us", "Rate", "https://farm.example/rate me?x=1", "Rate", "Later");
        press(shown(), DialogInterface.BUTTON_NEGATIVE);
        // Declining starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        NFFUtils.likeUsAlert("Like us", "Rate", "https://farm.example/rate me?x=1", "Rate", "Later");
        press(shown(), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The space in the URL is escaped to %20 while the query "?x=1" is kept. The view intent
        // carries that string as its data.
        assertEquals("https://farm.example/rate%20me?x=1", started.getDataString());
    }

    @Test
    public void internetOffAndLinkErrorEndTheGameOnOk() {
        NFFUtils.internetOff();
        AlertDialog dialog = shown();
        assertEquals("No Internet Connectivity. Come back after reconnecting", shadowOf(dialog).getMessage().toString());
        // The process stays alive while the dialog is up; only pressing the neutral button ends
        // it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the kill record makes the next check reflect linkError alone.
        ShadowProcess.clearKilledProcesses();
        NFFUtils.linkError();
        dialog = shown();
        assertEquals("Your Family Farm installation is crashed", shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
