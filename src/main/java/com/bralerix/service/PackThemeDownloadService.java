/*
 * Starts one download per pack address on the shared download queue, keeps the running tasks in
 * tasks keyed by address, and listens to the queue for their end. While any task runs,
 * progressTicker reposts itself every half second to broadcast progress. When a task ends,
 * finishTask drops it, broadcasts its status and, on the main thread, stops the service once no
 * task is left. The static packages map lives beyond each service instance, so a retry by address
 * alone still finds its package.
 */
package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads theme packs into the packs folder (one folder per package) through the download
 * queue, and tells the screens how it goes with local broadcasts carrying "url" and
 * "package_name": STATUS_CHANGED with "status" (1 installed, 2 downloading, 3 not downloaded,
 * "show_tip" set when it failed) and PROGRESS_CHANGED with "progress" in percent.
 */
public class PackThemeDownloadService extends Service implements DownloadManager.TaskListener {

    public static final String ACTION_STATUS_CHANGED = "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED";
    public static final String ACTION_PROGRESS_CHANGED = "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED";

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PACKAGE = "package_name";
    /**
     * Milliseconds between progress broadcasts, used both for the first post and for each repost.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * The package of each pack address asked for, so that a retry by address alone finds it.
     */
    private static final Map<String, String> packages = new HashMap<>();

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            synchronized (tasks) {
                for (DownloadTask task : tasks.values()) {
                    // A task whose size is still 0 is not reported until its size is known.
                    if (task.getLoadInfo().getFileSize() > 0) {
                        Intent intent = broadcast(ACTION_PROGRESS_CHANGED, task.getLoadInfo().getUrl());
                        intent.putExtra("progress", task.getLoadInfo().getProgress());
                        send(intent);
                    }
                }
                // The ticker stops rescheduling once the map is empty; onStartCommand starts it
                // again for a new task.
                if (!tasks.isEmpty()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    public static void startDownloadWithPackage(Context context, String url, String packageName) {
        Intent intent = new Intent(context, PackThemeDownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        context.startService(intent);
    }

    /**
     * Downloads the pack again, for the package it was first asked for.
     */
    public static void startDownload(Context context, String url) {
        String packageName;
        synchronized (packages) {
            // This is null when the address was never asked for in this process; onStartCommand
            // then broadcasts status 3 with the tip and downloads nothing.
            packageName = packages.get(url);
        }
        startDownloadWithPackage(context, url, packageName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent; without an address there is
        // nothing to do but stop if idle.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        String packageName = intent == null ? null : intent.getStringExtra(EXTRA_PACKAGE);
        if (TextUtils.isEmpty(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        if (TextUtils.isEmpty(packageName)) {
            sendStatus(url, null, 3, true);
            stopIfIdle();
            return START_NOT_STICKY;
        }
        synchronized (packages) {
            packages.put(url, packageName);
        }
        // Said before the task starts, so that a download failing at once is heard after it.
        sendStatus(url, packageName, 2, false);
        synchronized (tasks) {
            // A repeated request for an address already downloading only repeats the status 2
            // broadcast, without adding a task or restarting the ticker.
            if (!tasks.containsKey(url)) {
                // The task saves into the parent folder of the pack file, the same folder
                // onTaskCompleted later renames the file into.
                File dir = ThemeUtils.getPackFile(this, packageName).getParentFile();
                DownloadTask task = DownloadManager.getInstance().getOrCreateTask(url, dir.getPath());
                tasks.put(url, task);
                DownloadManager.getInstance().submit(task);
                // Removing any pending ticker first keeps just one in the queue when several tasks
                // start in a row.
                handler.removeCallbacks(progressTicker);
                handler.postDelayed(progressTicker, PROGRESS_INTERVAL);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskCreated(DownloadTask task) {
    }

    @Override
    public void onTaskStopped(DownloadTask task) {
        // A stopped download counts as not downloaded but shows no tip.
        finishTask(task, 3, false);
    }

    /**
     * The downloaded file becomes the package's pack file.
     */
    @Override
    public void onTaskCompleted(DownloadTask task) {
        String url = task.getLoadInfo().getUrl();
        String packageName = packageOf(url);
        // Every listener on the queue hears every task, so a task this service did not start gives
        // null here and is ignored.
        if (packageName == null) {
            return;
        }
        File saved = new File(task.getLoadInfo().getSavePath());
        File pack = ThemeUtils.getPackFile(this, packageName);
        // The file counts as placed when it already is the pack file, or when the old pack file is
        // absent or deleted and the rename succeeds; because && binds tighter than ||, the rename
        // is tried only in the second case.
        boolean placed = saved.equals(pack) || (!pack.exists() || pack.delete()) && saved.renameTo(pack);
        if (placed) {
            ThemeManager.getInstance().refreshThemeState();
        }
        // A file that could not be placed counts as not downloaded and shows the tip.
        finishTask(task, placed ? 1 : 3, !placed);
    }

    @Override
    public void onTaskFailed(DownloadTask task) {
        finishTask(task, 3, true);
    }

    private String packageOf(String url) {
        // The tasks lock is released before packages is locked, so the two locks are never held
        // together here.
        synchronized (tasks) {
            if (!tasks.containsKey(url)) {
                return null;
            }
        }
        synchronized (packages) {
            return packages.get(url);
        }
    }

    private void finishTask(DownloadTask task, int status, boolean showTip) {
        String url = task.getLoadInfo().getUrl();
        String packageName = packageOf(url);
        if (packageName == null) {
            return;
        }
        synchronized (tasks) {
            // The task is removed before the broadcast, so a screen that asks again at once starts
            // a new task.
            tasks.remove(url);
        }
        sendStatus(url, packageName, status, showTip);
        // Posted to the main thread, so the stop check runs after this callback; a task started
        // before it runs keeps the service alive.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopIfIdle();
            }
        });
    }

    private void stopIfIdle() {
        synchronized (tasks) {
            if (tasks.isEmpty()) {
                stopSelf();
            }
        }
    }

    private Intent broadcast(String action, String url) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_URL, url);
        synchronized (packages) {
            // The package is taken from packages so progress broadcasts carry it; sendStatus then
            // overwrites it with the package it is given.
            intent.putExtra(EXTRA_PACKAGE, packages.get(url));
        }
        return intent;
    }

    private void sendStatus(String url, String packageName, int status, boolean showTip) {
        Intent intent = broadcast(ACTION_STATUS_CHANGED, url);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra("status", status);
        intent.putExtra("show_tip", showTip);
        send(intent);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Unregistering ends queue callbacks into the destroyed service, and removing the ticker
        // stops further progress posts.
        DownloadManager.getInstance().removeListener(this);
        handler.removeCallbacks(progressTicker);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
