/*
 * Hands a Tinker PatchResult to TinkerResultService through its start intent, then checks what the
 * service does with it. The deliver helper builds the result around a temporary file, starts the
 * service and waits for its log line, because the service handles the intent on its own thread. A
 * successful patch is reported with result 1, its file is deleted, and a screen-off receiver is
 * registered; that receiver kills the process and is removed when the screen turns off. A failed
 * patch is reported with 0, its file is kept, and no receiver is registered.
 */
package com.bralerix.tinker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.bralerix.KeyboardHost;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/**
 * The hot-patch result, handed to the manifest's result service in its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class TinkerResultServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * The temporary file's path becomes rawPatchFilePath, and the file is returned so the test can
     * see whether the service deleted it.
     */
    private File deliver(boolean success) throws Exception {
        File patch = File.createTempFile("patch", ".apk");
        PatchResult result = new PatchResult();
        result.isSuccess = success;
        result.rawPatchFilePath = patch.getPath();
        Intent intent = new Intent(app, TinkerResultService.class)
                .putExtra(DefaultTinkerResultService.RESULT_EXTRA, result);
        Robolectric.buildService(TinkerResultService.class, intent).create().startCommand(0, 1);
        // The intent service works on its own thread.
        assertTrue(KeyboardHost.await(() -> KeyboardHost.logged("TinkerResultService", "receive result")));
        return patch;
    }

    @Test
    public void appliedPatchIsReportedCleanedAndRestartsAtScreenOff() throws Exception {
        File patch = deliver(true);
        // The receiver is registered off the main thread, so the test waits for it instead of
        // checking at once.
        assertTrue(KeyboardHost.await(() -> shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF))));
        assertFalse(patch.exists());
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event tinker_load_patch_result Bundle[{result=1}]"));
        assertTrue(KeyboardHost.logged("Koala", "tinker/patch_result/item"));
        // The process lives on until the screen turns off; idling the main looper then delivers
        // the broadcast to the receiver.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
    }

    @Test
    public void failedPatchIsReportedAndKept() throws Exception {
        File patch = deliver(false);
        assertTrue(patch.exists());
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event tinker_load_patch_result Bundle[{result=0}]"));
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        // The service keeps a failed patch's file, so the test deletes it itself.
        patch.delete();
    }
}
