/*
 * One test checks the saved crash flag and the logcat window extraction using synthetic logs. The
 * other checks that Bugly user data set through the service reaches CrashReport once init has
 * finished.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FFSWellaZaService;
import com.obterex.familyfarm360.AppTestBase;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The crash flag, the logcat crash window, the service's Bugly user data. */
public class CrashAndLogsTest extends AppTestBase {
    private static final String MARK = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** ";

    private static String crashWindow(int lines, int... marks) throws Exception {
        StringBuilder log = new StringBuilder();
        for (int i = 0, m = 0; i < lines; i++) {
            boolean mark = m < marks.length && marks[m] == i;
            log.append(mark ? MARK + "#" + i : "line " + i).append('\n');
            m += mark ? 1 : 0;
        }
        return NFFUtils.readAllOf(new ByteArrayInputStream(log.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void crashFlagAndLogWindow() throws Exception {
        NFFUtils.saveCrash();
        assertTrue(activity.getSharedPreferences("savecrash", Context.MODE_PRIVATE).getBoolean("gamecrashed", false));

        // A log with no marker yields null.
        assertNull(crashWindow(50));
        // The latest marker wins; the window starts 200 lines before it and holds at most 400.
        String window = crashWindow(1000, 100, 500);
        String[] lines = window.split("\n");
        // Traced: the marker at 500 starts the window at 500 - 200 = 300, and 400 lines then end
        // at 699.
        assertEquals(400, lines.length);
        assertEquals("line 300", lines[0]);
        assertEquals(MARK + "#500", lines[200]);
        assertEquals("line 699", lines[399]);
        // Near the ends it is cut short, never past the last line.
        lines = crashWindow(120, 30).split("\n");
        assertEquals("line 0", lines[0]);
        assertEquals("line 119", lines[lines.length - 1]);

        // Without logcat (or without a crash in it) no file is written.
        NFFUtils.saveLogCat("scenario");
        String[] files = activity.getFilesDir().list();
        for (String name : files == null ? new String[0] : files) {
            assertFalse(name.endsWith(".stacktrace"));
        }
    }

    @Test
    public void buglyGetsTheServiceUserData() throws Exception {
        FFSWellaZaService service = FFSWellaZaSDK.getInstance().getService();
        service.init();
        // Continues only once the engine has logged the expected response call, so the user data
        // is set after init's asynchronous work.
        waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(3, true");
        service.setBuglyUserLog("farm_level", "12");
        assertEquals("12", CrashReport.getUserData(CrashReport.getContext(), "farm_level"));
    }
}
