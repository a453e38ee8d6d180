/*
 * Fetches a GIF or MP4 rendition into the app cache on one background thread, then on the main
 * thread either commits it as content to the current editor or opens a share activity for it. The
 * single executor runs fetches one at a time in call order. The main handler brings each result
 * back before the editor is touched.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * Sends a chosen GIF into the current editor: the file is fetched into the cache, then committed
 * as content when the editor takes its type, or else shared into the editor's app. The GIF joins
 * the recent list.
 */
public class GifCommitHelper {
    private static final String MIME_GIF = "image/gif";
    private static final String MIME_MP4 = "video/mp4";
    /**
     * One thread, so two commits of the same URL never write the same ".part" file at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The GIF rendition is sent when it has a URL, the MP4 one otherwise; a GIF with neither is
     * ignored. The callback shows loading until the GIF is handed on or failed. The outcome is
     * logged with extra and "result" 1 or 0.
     */
    public static void commit(final Context context, final LocalGif gif, final GifViewCallback callback,
                              final EventTracker.Extra extra) {
        if (gif == null) {
            return;
        }
        // Example: gifUrl "" with an mp4Url set gives useMp4 true, so the file ends in ".mp4" and
        // is sent as "video/mp4".
        final boolean useMp4 = TextUtils.isEmpty(gif.gifUrl);
        final String url = useMp4 ? gif.mp4Url : gif.gifUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callback != null) {
            callback.showLoading();
        }
        // Added before the fetch, so the GIF is listed as recent even when the download fails.
        LocalGifStore.addRecentGif(gif);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = download(context, url, useMp4 ? ".mp4" : ".gif");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch leaves file null, so send is skipped and "result" is "0";
                        // the share fallback inside send also counts as sent.
                        boolean sent = file != null && send(context, file, useMp4 ? MIME_MP4 : MIME_GIF, gif.gifSourceUrl);
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                        extra.putString("result", sent ? "1" : "0");
                        RnnTrace.logEventDetailed(context, "keyboard_gif", "send", "item", extra);
                    }
                });
            }
        });
    }

    /**
     * Returns the cached file, fetching it first when it is not cached yet; null when the fetch
     * fails.
     */
    private static File download(Context context, String url, String suffix) {
        File dir = new File(context.getCacheDir(), "gif");
        // The same URL always maps to the same name, which lets a file that is already cached be
        // reused.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + suffix);
        // length() is 0 for a missing file, so missing or empty files are fetched again.
        if (file.length() > 0) {
            return file;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The download goes to a ".part" file and is renamed only when complete, so a partial file
        // never takes the final name or passes the length check.
        File part = new File(dir, file.getName() + ".part");
        Request request;
        try {
            // Request.Builder rejects a malformed URL with IllegalArgumentException, which is
            // turned into a null result.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The && runs the rename only after the download reports success.
        return RequestManager.getInstance().download(request, part.getPath()) && part.renameTo(file) ? file : null;
    }

    private static boolean send(Context context, File file, String mimeType, String linkUrl) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".gif.fileprovider", file);
        LatinIME ime = LatinIME.getInstance();
        EditorInfo editorInfo = ime == null ? null : ime.getCurrentInputEditorInfo();
        InputConnection connection = ime == null ? null : ime.getCurrentInputConnection();
        // Content is committed only when there is a connection and editor info, the package is not
        // in GifConfig.gifApps, and the editor declares a matching type; any other case falls
        // through to sharing.
        if (connection != null && editorInfo != null && !GifConfig.gifApps.contains(editorInfo.packageName)
                && acceptsMimeType(editorInfo, mimeType)) {
            // The link URI is null when gifSourceUrl is empty.
            InputContentInfoCompat content = new InputContentInfoCompat(uri,
                    new ClipDescription(file.getName(), new String[]{mimeType}),
                    TextUtils.isEmpty(linkUrl) ? null : Uri.parse(linkUrl));
            // The read grant lets the editor open the FileProvider URI; the return value is
            // commitContent's own result.
            return InputConnectionCompat.commitContent(connection, editorInfo, content,
                    InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
        }
        // The editor's package, or null when there is no editor info, tells the share activity
        // where to send the file.
        context.startActivity(MessageShareActivity.newIntent(context, uri, mimeType,
                editorInfo == null ? null : editorInfo.packageName));
        return true;
    }

    private static boolean acceptsMimeType(EditorInfo editorInfo, String mimeType) {
        for (String accepted : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(mimeType, accepted)) {
                return true;
            }
        }
        return false;
    }
}
