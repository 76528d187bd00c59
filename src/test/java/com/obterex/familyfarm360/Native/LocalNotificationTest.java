/*
 * Follows a local notification from scheduling, through the alarm and the shown notification, back
 * into FamilyFarm, and checks that cancelling removes every alarm. schedule() finds the alarm
 * NFFUtils just set by the message extra on its PendingIntent, then checks its type and due time.
 * The first test fires that PendingIntent by hand and reads the result from the shadowed
 * NotificationManager.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.obterex.familyfarm360.AppTestBase;
import com.obterex.familyfarm360.FamilyFarm;
import com.obterex.familyfarm360.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Schedule -> alarm -> NotificationCenter -> a notification that opens FamilyFarm; cancel. */
public class LocalNotificationTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
    }

    private ShadowAlarmManager.ScheduledAlarm schedule(String seconds, String message) {
        // Each call must add exactly one alarm. "now" is taken before the call, so the real
        // trigger time can trail the computed due time by the call's duration; up to 2000 ms is
        // allowed. For example, "3600" is due at now + 3,600,000 ms.
        int before = alarms().getScheduledAlarms().size();
        long now = System.currentTimeMillis();
        NFFUtils.scheduleLocalNotifications(seconds, message);
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms().getScheduledAlarms();
        assertEquals(before + 1, all.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : all) {
            if (message.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"))) {
                // 1000L keeps the product in long arithmetic. 2592000 × 1000 = 2,592,000,000,
                // which is above Integer.MAX_VALUE (2,147,483,647) and would turn negative in int
                // arithmetic.
                long due = now + Long.parseLong(seconds) * 1000L;
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                assertTrue("due " + due + " but set for " + alarm.triggerAtTime,
                        alarm.triggerAtTime >= due && alarm.triggerAtTime <= due + 2000);
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + message);
    }

    @Test
    public void alarmShowsANotificationThatOpensTheGame() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("3600", "Crops ready");
        // Sending the alarm's PendingIntent by hand fires it at once. idle() then lets the work it
        // queues post the notification.
        alarm.operation.send();
        idle();

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // The notification is posted under id 1, with the message as its text and the app name as
        // its title.
        Notification shown = shadowOf(nm).getNotification(1);
        assertEquals("Crops ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(FamilyFarm.class.getName(), opens.getComponent().getClassName());

        // Delivering the content intent to the running activity must log the message the game was
        // opened with.
        controller.newIntent(opens);
        assertFalse(logLines("FamilyFarm", "opened from local notification: Crops ready").isEmpty());
    }

    @Test
    public void farAheadTimesAreKeptAndCancelClearsAllAlarms() {
        // 30 days ahead must not wrap round to the past.
        schedule("2592000", "Come back");
        schedule("60", "Soon");
        // Cancelling removes both alarms, the far one and the near one.
        NFFUtils.cancelAndClearNotifications();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
