/*
 * Shows a page from a URL given in the intent inside an in-app WebView, with a title and an
 * optional banner picture loaded by Glide above it. newIntent builds the basic intent, and
 * createIntent adds a push id and banner to it with the source fixed to "notify". onCreate closes
 * the activity at once when no URL was given. Otherwise it sets up the views, loads the page and
 * logs one "web_page"/"show" event carrying the source, the URL and the push id when one was
 * given. Back walks the page's own history before leaving, and onDestroy releases the WebView.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A web page inside the app (store activities, push pages), with an optional banner picture above
 * it. Links stay in the page.
 */
public class WebPageActivity extends ToolBarActivity {

    /**
     * Keys of the intent extras; the builders and onCreate must use the same constants or onCreate
     * reads nulls.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_PUB_ID = "extra_pub_id";
    private static final String EXTRA_BANNER = "extra_banner";

    /**
     * Stays null when onCreate finishes early for a missing URL, which is why onBackPressed and
     * onDestroy check for null.
     */
    private WebView webView;

    public static Intent newIntent(Context context, String url, String title, String source) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    /**
     * A page a push opens: banner is the address of the picture shown above it.
     */
    public static Intent createIntent(Context context, int pubId, String url, String banner) {
        // The title is null, so onCreate shows an empty title; "notify" is what the event reports
        // as "from".
        Intent intent = newIntent(context, url, null, "notify");
        intent.putExtra(EXTRA_PUB_ID, pubId);
        intent.putExtra(EXTRA_BANNER, banner);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected String getPageName() {
        return "WebPage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // With no URL there is nothing to load, and returning before any view lookup leaves
        // webView null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A missing title becomes "" rather than passing null to setTitle.
        setTitle(TextUtils.isEmpty(title) ? "" : title);

        ImageView banner = (ImageView) findViewById(R.id.banner);
        String bannerUrl = intent.getStringExtra(EXTRA_BANNER);
        if (TextUtils.isEmpty(bannerUrl)) {
            banner.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(bannerUrl).into(banner);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        EventTracker.Extra extra = EventTracker.newExtra()
                .putString("from", intent.getStringExtra(EXTRA_SOURCE))
                .putString("url", url);
        // Only push intents carry this extra, so the 0 default is never reported; for example
        // pubId 42 is logged as push_id "42".
        if (intent.hasExtra(EXTRA_PUB_ID)) {
            extra.putString("push_id", String.valueOf(intent.getIntExtra(EXTRA_PUB_ID, 0)));
        }
        RnnTrace.logCompletion(this, "web_page", "show", "item", extra);
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView first, and closes the activity only
        // when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity itself is torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
