/*
 * Handles the outcome of a Tinker patch run. It reports success or failure to analytics and to the
 * trace log, then stops the separate patch service process, and on success deletes the raw patch
 * file. When the inherited checkIfNeedKill returns true, the restart is deferred: a one-shot
 * screen-off listener is registered, and its callback kills the app's own process while the screen
 * is dark.
 */
package com.bralerix.tinker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.inputmethod.log.RnnTrace;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;

import java.io.File;

/**
 * Tinker升级回调服务
 *
 */
public class TinkerResultService extends DefaultTinkerResultService {

    private static final String TAG = "TinkerResultService";

    /**
     * Ends the current process outright with killProcess on its own pid. Nothing after this call
     * runs, and it is reached only from the screen-off callback.
     */
    private void killAppInBackground() {
        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPatchResult(final com.tencent.tinker.lib.service.PatchResult result) {
        // A null result is logged and ignored, so neither event is sent and the patch service
        // process is left running.
        if (null == result) {
            com.tencent.tinker.lib.util.TinkerLog.e(TAG, "TinkerResultService received null result!!!!");
            return;
        }
        Bundle params = new Bundle();
        // result.isSuccess is flattened to "1" or "0". The trace below sends the same value under the same
        // "result" key.
        params.putString("result", result.isSuccess ? "1" : "0");
        AnalyticsReporter.getInstance().reportEventWithFlags("tinker_load_patch_result", params, 2);

        //trace
        RnnTrace.logCompletion(getApplicationContext(),
                "tinker",
                "patch_result",
                "item",
                EventTracker.newExtra().putString("result", result.isSuccess ? "1" : "0"));

        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "TinkerResultService receive result: %s", result.toString());

        // Runs for both success and failure after reporting, so the patch service process is
        // stopped whatever the outcome.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            // Only a successful patch deletes its file. A failed one keeps the file at
            // rawPatchFilePath.
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            // Restart the process once the screen turns off.
            if (checkIfNeedKill(result)) {
                com.tencent.tinker.lib.util.TinkerLog.i(TAG, "tinker wait screen to restart process");

                // The constructor registers the receiver against the application context, so the
                // listener outlives this service and the ScreenOffReceiver object need not be
                // kept.
                new ScreenOffReceiver(getApplicationContext(), new ScreenOffReceiver.ScreenOffCallback() {
                    @Override
                    public void onScreenOff() {
                        Log.d(TAG, "tinker_restart_process");
                        killAppInBackground();
                    }
                });
            } else {
                com.tencent.tinker.lib.util.TinkerLog.i(TAG, "I have already install the newly patch version!");
            }
        }
    }

    /**
     * Wraps a single-use broadcast listener: constructing it is the whole setup, and the listener
     * removes itself after its first broadcast.
     */
    public static class ScreenOffReceiver {

        public interface ScreenOffCallback {
            void onScreenOff();
        }

        public ScreenOffReceiver(Context context, final ScreenOffCallback callback) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent maps to an empty action, which fails the screen-off test below
                    // but still reaches unregister.
                    String action = intent == null ? "" : intent.getAction();
                    com.tencent.tinker.lib.util.TinkerLog.i(TAG, "ScreenReceiver action [%s] ", action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                    // Unregisters after any delivered broadcast, whether or not the callback ran,
                    // so the callback fires at most once per construction.
                    context.unregisterReceiver(this);
                }
            };
            context.registerReceiver(receiver, filter);
        }
    }
}
