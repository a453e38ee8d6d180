/*
 * Shows one store emoji pack that arrives as a Parcelable Item. onCreate reads the item, gives its
 * package name to the base detail screen and binds its name, image and package. A tap on the
 * download button tries a direct download and falls back to the pack's market page.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.helper2.LinkUtils;
import com.bralerix.model.app.Item;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The page of an emoji pack of the store: its preview and a button that gets the pack.
 */
public class EmojiDetailActivity extends BaseDetailActivity<Item> {

    private Item item;

    public static Intent newIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = getIntent().getParcelableExtra("key_item");
        // loadContent and onClick both read item, so the screen closes at once when the extra is
        // missing.
        if (item == null) {
            finish();
            return;
        }
        pkgName = item.pkgName;
        loadContent(item.name);
    }

    @Override
    protected void loadContent(String name) {
        bindDetail(getApplicationContext(), name, item.image, item.pkgName, null);
    }

    @Override
    protected boolean showsDesigner() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "EmojiDetail";
    }

    @Override
    public String getItemKey() {
        return item != null ? item.key : null;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton) && item != null) {
            // A direct download is tried only when the pack has a URL. If the URL is empty or
            // downloadDirectly returns false, the market page of the package is opened; only when
            // that also fails does the user see an error.
            boolean started = !TextUtils.isEmpty(item.downloadUrl)
                    && LinkUtils.downloadDirectly(this, item.downloadUrl, item.pkgName, "emoji_detail");
            if (!started && !LinkUtils.openMarket(this, item.pkgName)) {
                showMessage(R.string.error_start_activity_url);
            }
            // Logged on every tap of the button, whether or not a download or market page opened.
            logAddToWishlist();
        }
    }
}
