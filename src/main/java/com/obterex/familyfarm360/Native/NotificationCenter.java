/*
 * Turns a local-notification broadcast into a system notification; tapping it opens the FamilyFarm
 * activity with the broadcast's extras attached. The native "game" library is loaded when the
 * class is first initialized.
 */
package com.obterex.familyfarm360.Native;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obterex.familyfarm360.FamilyFarm;
import com.obterex.familyfarm360.R;

/*
 * Receives local notification broadcasts and shows them as system notifications
 * */

public class NotificationCenter extends BroadcastReceiver {
    static {
        // Loaded once per process when this class initializes, which can be on a broadcast before
        // the activity has started.
        System.loadLibrary("game");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("notifier","onLocalReceive");

        // Defaults to "" when the broadcast has no extras; a bundle without a message key yields
        // null text instead.
        String local_message = "";
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            local_message = bundle.getString("message");
            Log.i("notifier","local message: " + local_message);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = new Intent(context, FamilyFarm.class);
        // The whole extras bundle, possibly null, travels under LOCAL_MESSAGE_PARAM for the
        // activity to read.
        launchIntent.putExtra("LOCAL_MESSAGE_PARAM",bundle);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(local_message)
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,Intent.FLAG_ACTIVITY_NEW_TASK))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .build();
        // The id is fixed at 1, so each new notification replaces the one still showing;
        // setAutoCancel removes it once tapped.
        nm.notify(1,notification);
    }
}
