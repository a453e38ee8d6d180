/*
 * Short-lived receiver that, on screen off, schedules a restart broadcast and then kills its own
 * process. It unregisters itself after any broadcast, so it reacts at most once per registration.
 */
package com.bralerix.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * The alarm fires RestartReceiver two seconds later, waking the device if needed. The process
     * is killed right after, so the restart comes from the alarm.
     */
    private void restartApp(Context context) {
        final Intent intent = new Intent(context, RestartReceiver.class);
        intent.setAction("com.kika.keyboard.RESTART_APP");
        // Request code 0 and no flags.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pendingIntent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent maps to an empty action, so nothing is restarted.
        String action = intent == null ? "" : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            restartApp(context);
        }
        // unregisterReceiver applies to a receiver registered at run time, making this handler
        // one-shot.
        context.unregisterReceiver(this);
    }
}
