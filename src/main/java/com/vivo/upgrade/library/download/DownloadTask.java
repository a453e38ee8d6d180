package com.vivo.upgrade.library.download;

import android.content.Context;

import com.vivo.upgrade.library.core.DownloadException;
import com.vivo.upgrade.library.core.config.SdkConfig;
import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.data.UpgradeData;
import com.vivo.upgrade.library.util.ExtendUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an apk to savePath through a temporary file, which replaces savePath only once its md5
 * is the one the check announced. An interrupt (cancelDownload) stops it quietly.
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";

    private final String url;
    private final UpgradeData upgradeData;
    private final String savePath;
    private final DownloadCallback callback;

    private DownloadTask(DownloadTaskBuilder builder) {
        url = builder.url;
        upgradeData = builder.upgradeData;
        savePath = builder.savePath;
        callback = builder.callback;
    }

    /**
     * Runs on the calling thread. Failures to fetch or to write the file are thrown; the outcome
     * of a finished download goes to the callback.
     */
    public void start() throws DownloadException {
        File target = new File(savePath);
        File temp = new File(savePath + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new DownloadException(DownloadException.CODE_FILE, "cannot create " + dir);
        }
        Logger.debug(TAG, "download", url, "to", savePath);
        Request request = new Request.Builder().url(url).build();
        try (Response response = SdkConfig.getInstance().getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new DownloadException(DownloadException.CODE_NETWORK, "HTTP " + response.code());
            }
            long total = body.contentLength() > 0 ? body.contentLength() : upgradeData.apkSize;
            if (!copy(body.byteStream(), temp, total)) {
                temp.delete();
                return;
            }
        } catch (IOException e) {
            temp.delete();
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            throw new DownloadException(DownloadException.CODE_NETWORK, String.valueOf(e.getMessage()));
        }
        if (!ExtendUtil.checkFileMd5(temp.getAbsolutePath(), upgradeData.md5)) {
            Logger.error(TAG, "md5 of the downloaded apk is not", upgradeData.md5);
            temp.delete();
            callback.onResult(DownloadException.CODE_MD5, null);
            return;
        }
        if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
            temp.delete();
            throw new DownloadException(DownloadException.CODE_FILE, "cannot write " + target);
        }
        callback.onResult(0, target.getAbsolutePath());
    }

    /**
     * False when the thread was interrupted before the end. Progress is told once per percent.
     */
    private boolean copy(InputStream in, File file, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long received = 0;
        int lastPercent = -1;
        try (OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                out.write(buffer, 0, count);
                received += count;
                int percent = total > 0 ? (int) Math.min(100, received * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    callback.onProgress(percent);
                }
            }
        }
        return true;
    }

    public static class DownloadTaskBuilder {
        private final String url;
        private UpgradeData upgradeData;
        private String savePath;
        private DownloadCallback callback;

        /**
         * The HTTP client and the server come from SdkConfig, so the context is not kept.
         */
        public DownloadTaskBuilder(Context context, String url) {
            this.url = url;
        }

        /**
         * The checked version: its md5 verifies the apk, its size stands in when the server sends
         * no length.
         */
        public DownloadTaskBuilder setUpgradeData(UpgradeData upgradeData) {
            this.upgradeData = upgradeData;
            return this;
        }

        public DownloadTaskBuilder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public DownloadTaskBuilder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
