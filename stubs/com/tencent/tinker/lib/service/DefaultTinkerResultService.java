/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.DefaultTinkerResultService (Tinker
 * is not served). It receives the PatchResult of a patch run in its intent (extra
 * "result_extra") and hands it to onPatchResult.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

public class DefaultTinkerResultService extends IntentService {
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
     * Ends the patch process and removes the applied patch file.
     */
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            return;
        }
        TinkerLog.i(TAG, "receive result: %s", result.toString());
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        }
    }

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
