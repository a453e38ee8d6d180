package com.bralerix.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;

/**
 * Shares a file from the keyboard into a messaging app, by default the app being typed in, and
 * closes at once. The keyboard starts it because an input method has no activity of its own to
 * share from.
 */
public class MessageShareActivity extends Activity {
    private static final String EXTRA_URI = "share_uri";
    private static final String EXTRA_MIME_TYPE = "share_mime_type";
    private static final String EXTRA_PACKAGE = "share_package";

    /**
     * The package of the editor the keyboard is typing into, or null without one.
     */
    public static String getCurrentPackageName(Context context) {
        LatinIME ime = LatinIME.getInstance();
        EditorInfo editorInfo = ime == null ? null : ime.getCurrentInputEditorInfo();
        return editorInfo == null ? null : editorInfo.packageName;
    }

    /**
     * packageName may be null to let the user choose the app.
     */
    public static Intent newIntent(Context context, Uri uri, String mimeType, String packageName) {
        Intent intent = new Intent(context, MessageShareActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(getIntent().getStringExtra(EXTRA_MIME_TYPE));
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.setClipData(ClipData.newRawUri(null, uri));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(packageName)) {
                send.setPackage(packageName);
            }
            try {
                startActivity(send);
            } catch (ActivityNotFoundException e) {
                // The app takes no such file: let the user pick another one.
                send.setPackage(null);
                startActivity(Intent.createChooser(send, null));
            }
        }
        finish();
    }
}
