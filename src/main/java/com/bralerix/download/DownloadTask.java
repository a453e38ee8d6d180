/*
 * Downloads one URL on a pool thread and reports each step to the DownloadCallback. start clears
 * the stop flag and queues download, which asks for the bytes after those already in the temp
 * file, appends them and renames the file to the save path when the stream ends. stop only sets a
 * flag the copy loop reads, so a paused run also ends through finish and keeps its temp file.
 */
package com.bralerix.download;

import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.helper2.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a directory. The file is written under a ".tmp" name and renamed when
 * complete; a stopped task resumes where it stopped (HTTP range request).
 */
public class DownloadTask {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_ERROR = 4;

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE = 2;

    private final LoadInfo loadInfo;
    private DownloadCallback callback;
    private int priority;
    /**
     * Written by stop and read by the worker thread, so volatile lets the worker see the change
     * without a lock.
     */
    private volatile boolean stopped;

    /**
     * @param url     the address to download, which also identifies the task
     * @param saveDir the directory the file is saved in, under the URL's last path segment
     */
    public DownloadTask(String url, String saveDir) {
        String name = Uri.parse(url).getLastPathSegment();
        String savePath = new File(saveDir, TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name).getPath();
        loadInfo = new LoadInfo(DownloadStore.getInstance().getFileSize(url), 0, url, savePath, STATUS_WAITING);
        // Progress starts from the bytes already in the temp file; a missing file has length 0.
        loadInfo.setCompleteSize((int) new File(loadInfo.getTempPath()).length());
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public LoadInfo getLoadInfo() {
        return loadInfo;
    }

    /**
     * Higher runs first when tasks wait for a free slot.
     */
    public int getPriority() {
        return priority;
    }

    public void start() {
        // A paused task can be started again; the callback must be set first, as it is called with
        // no null check.
        stopped = false;
        loadInfo.setThreadState(1);
        callback.onPrepare(loadInfo);
        DownloadInitializer.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    /**
     * Pauses the download; the worker stops after the block it is writing.
     */
    public void stop() {
        stopped = true;
    }

    private void download() {
        File temp = new File(loadInfo.getTempPath());
        // Bytes already kept decide the range: a 4096-byte temp file sends "bytes=4096-", an empty
        // one "bytes=0-".
        long done = temp.length();
        Request request = new Request.Builder().url(loadInfo.getUrl())
                .header("Range", "bytes=" + done + "-").build();
        Response response = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            response = DownloadInitializer.getInstance().getClient().newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                finish(STATUS_ERROR, ERROR_NETWORK);
                return;
            }
            // A server that ignores the range sends the whole file again.
            boolean resumed = response.code() == 206;
            // On a 200 reply the whole file comes again, so the count restarts at 0 and the stream
            // below truncates instead of appending.
            if (!resumed) {
                done = 0;
            }
            long length = body.contentLength();
            // contentLength counts only this reply's bytes, so kept bytes are added: 4096 kept
            // plus a 6000-byte range gives 10096; an unknown length (-1) stores 0.
            loadInfo.setFileSize(length < 0 ? 0 : (int) (done + length));
            DownloadStore.getInstance().putFileSize(loadInfo.getUrl(), loadInfo.getFileSize());
            loadInfo.setCompleteSize((int) done);
            loadInfo.setStatus(STATUS_DOWNLOADING);
            callback.onStart(loadInfo);

            File parent = temp.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                finish(STATUS_ERROR, ERROR_FILE);
                return;
            }
            try {
                out = new FileOutputStream(temp, resumed);
            } catch (IOException e) {
                finish(STATUS_ERROR, ERROR_FILE);
                return;
            }
            in = body.byteStream();
            byte[] buffer = new byte[8192];
            int read;
            // After a stop the temp file holds every byte written so far, which the next start
            // resumes from.
            while (!stopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                loadInfo.setCompleteSize((int) done);
                callback.onProgress(loadInfo);
            }
            // Closed before the rename so the file is complete; null keeps the finally block from
            // closing it again.
            out.close();
            out = null;
            if (stopped) {
                finish(STATUS_PAUSED, 0);
            } else if (temp.renameTo(new File(loadInfo.getSavePath()))) {
                DownloadStore.getInstance().remove(loadInfo.getUrl());
                finish(STATUS_COMPLETE, 0);
            } else {
                finish(STATUS_ERROR, ERROR_FILE);
            }
        } catch (IOException e) {
            finish(STATUS_ERROR, ERROR_NETWORK);
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(response);
        }
    }

    /**
     * Status and thread state are set before the callback so a listener reads the final values;
     * any status but paused or complete goes to onError with the given type.
     */
    private void finish(int status, int error) {
        loadInfo.setStatus(status);
        loadInfo.setThreadState(0);
        if (status == STATUS_PAUSED) {
            callback.onStop(this, loadInfo);
        } else if (status == STATUS_COMPLETE) {
            callback.onComplete(this, loadInfo);
        } else {
            callback.onError(this, loadInfo, error);
        }
    }
}
