/*
 * Shows the app's privacy policy from an HTML page bundled in the assets, in a WebView configured
 * for UTF-8 text, zoom, default caching and no saved form data.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class PrivacyPolicyActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings s = webView.getSettings();
        s.setDefaultFixedFontSize(13);
        s.setDefaultTextEncodingName("UTF-8");
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setSupportZoom(true);
        s.setSaveFormData(false);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= 21) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl("file:///android_asset/web/privacy/privacy_policy.html");
    }

}
