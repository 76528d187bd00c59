/*
 * Checks the NFFUtils actions that hand work to the system: clipboard, links, e-mail and SMS
 * intents, saving an image to the gallery behind the storage permission, the in-game web view, and
 * ending the process. Each result is read back from Robolectric shadows: started intents,
 * ContentResolver inserts, the content view's children and the killed-process record. In the
 * gallery test, answerPermissionRequest plays the system's permission screen by returning a built
 * result to the pending request.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obterex.familyfarm360.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Clipboard, URL, e-mail, SMS, gallery, web view, kill/exit. */
public class SystemActionsTest extends AppTestBase {

    @Test
    public void clipboardUrlMailAndSms() {
        assertEquals("", NFFUtils.getClipBoardText()); // nothing copied yet
        // copyToClipBoard returns true, and the text is read back only after idle() has run
        // pending main-looper work.
        assertTrue(NFFUtils.copyToClipBoard("gift code 42"));
        idle();
        assertEquals("gift code 42", NFFUtils.getClipBoardText());

        // Text that is not a URL is refused with false.
        assertFalse(NFFUtils.openURL("not a url"));
        // With telephony switched off, sendSMS refuses. The null check below shows that neither
        // this call nor the bad URL started an activity.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(NFFUtils.sendSMS("join me"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(NFFUtils.sendEmail("Help", "My farm", "support@farm.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes in as a one-element array under EXTRA_EMAIL; the subject and body go
        // under their own extras.
        assertArrayEquals(new String[]{"support@farm.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My farm", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(NFFUtils.sendSMS("join me"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS path opens SENDTO on a bare "sms:" with no number and puts the text in sms_body.
        assertEquals("sms:", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));
    }

    /** Images the gallery (MediaStore) was handed, by their FFCaptured_ name. */
    private int savedImages() {
        int n = 0;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // String.valueOf turns a missing DISPLAY_NAME into "null", so such inserts are not
            // counted.
            if (insert.getUri().toString().startsWith("content://media/")
                    && String.valueOf(insert.getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME)).startsWith("FFCaptured_")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void galleryImageWaitsForThePermission() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is denied first, so saving must ask for WRITE_EXTERNAL_STORAGE instead of
        // writing.
        shadowOf(activity.getApplication()).denyPermissions(write);
        NFFUtils.saveImageToPhotoLibrary(png.getPath());
        idle();
        assertEquals(write, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer drops the image: nothing is inserted.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(0, savedImages());

        NFFUtils.saveImageToPhotoLibrary(png.getPath());
        idle();
        // The grant is set in the shadow before the answer arrives, so a permission check made
        // while handling the result sees it as held. The waiting image is then saved exactly once.
        shadowOf(activity.getApplication()).grantPermissions(write);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, savedImages());
        // Once held, the image is saved at once.
        NFFUtils.saveImageToPhotoLibrary(png.getPath());
        // No request and no idle() are needed here: the insert happens inside the call.
        assertEquals(2, savedImages());
    }

    /** The system's permission screen answers the pending request. */
    private void answerPermissionRequest(int result) {
        // The pending request is the activity started for a result. The answer echoes the
        // requested names under the same key and carries one result, matching the single
        // permission asked for.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent answer = new Intent().putExtra(names, ask.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The answer is delivered against the request's own intent, with RESULT_OK, so it reaches
        // the request that asked.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
        idle();
    }

    private List<WebView> webViews() {
        // Only direct children of the content view are searched; a WebView nested deeper would not
        // be found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<WebView> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                found.add((WebView) content.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void webViewShowsAtItsPlaceAndGoesAway() {
        NFFUtils.openWebView("https://farm.example/old", 0, 0, 50, 50);
        // The second open replaces the first. Exactly one WebView remains, and it shows the second
        // URL.
        NFFUtils.openWebView("https://farm.example/news", 10, 20, 300, 200);
        idle();
        List<WebView> shown = webViews();
        assertEquals(1, shown.size());
        assertEquals("https://farm.example/news", shadowOf(shown.get(0)).getLastLoadedUrl());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) shown.get(0).getLayoutParams();
        // The four numbers are left, top, width and height: (10, 20, 300, 200) become margins 10
        // and 20 and a size of 300×200.
        assertEquals(10, place.leftMargin);
        assertEquals(20, place.topMargin);
        assertEquals(300, place.width);
        assertEquals(200, place.height);

        NFFUtils.destroyWebView();
        // idle() lets any removal queued on the main looper run before the children are scanned.
        idle();
        assertTrue(webViews().isEmpty());
    }

    @Test
    public void killAndExitEndTheProcess() {
        NFFUtils.killApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing the record between the two calls shows that exitGame kills the process on its
        // own as well.
        ShadowProcess.clearKilledProcesses();
        NFFUtils.exitGame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
