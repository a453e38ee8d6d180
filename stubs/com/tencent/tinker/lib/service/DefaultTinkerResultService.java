/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.DefaultTinkerResultService (Tinker
 * is not served). It receives the PatchResult of a patch run in its intent (extra
 * "result_extra") and hands it to onPatchResult.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public abstract class DefaultTinkerResultService extends IntentService {
    public static final String RESULT_EXTRA = "result_extra";
    private static final String TAG = "Tinker.DefaultTinkerResultService";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        onPatchResult((PatchResult) intent.getSerializableExtra(RESULT_EXTRA));
    }

    /**
     * Handles the result of a patch run; the app's result service does the work.
     */
    public abstract void onPatchResult(PatchResult result);

    public void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile() && !rawFile.delete()) {
            TinkerLog.e(TAG, "could not delete raw patch file %s", rawFile.getPath());
        }
    }

    /**
     * An applied patch takes effect only in a new process, so a successful result needs a
     * restart.
     */
    public boolean checkIfNeedKill(PatchResult result) {
        return result != null && result.isSuccess;
    }
}
