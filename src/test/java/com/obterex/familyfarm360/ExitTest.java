package com.obterex.familyfarm360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

/** Back key -> FamilyFarm.exitGame -> channel exit -> the channel's or the game's exit view. */
public class ExitTest extends AppTestBase {

    @Test
    public void channelExitViewEndsTheGame() {
        activity.onBackPressed();
        idle();
        // 360's quit view answers "exit" (which 2): the game shows no view of its own and ends.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gameExitViewAsksFirst() throws Exception {
        activity.onBackPressed();
        idle();
        shadowOf(activity).resetIsFinishing();
        // A channel without an exit view answers through the same callback: the game's dialog.
        Field field = DDSdk.getInstance().getClass().getDeclaredField("mExitCallBack");
        field.setAccessible(true);
        SDKInterface.ExitCallBack channelAnswer = (SDKInterface.ExitCallBack) field.get(DDSdk.getInstance());
        channelAnswer.onGameHasExitView();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        channelAnswer.onGameHasExitView();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
