/*
 * Hosts one online category list, chosen by an integer category from the intent. createIntent
 * packs the category and toolbar title. onCreate checks both, maps the category to the analytics
 * name returned by getContentType, sets up the toolbar and swaps in the matching fragment.
 * onResume prefetches the detail_native ad when it is enabled and not cached, and onDestroy clears
 * Glide's memory cache.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.ad.AdLoader;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.AppContext;
import com.bralerix.ui.fragment.ContentFragment;
import com.bralerix.ui.fragment.EmojiFragment;
import com.bralerix.ui.fragment.HomeFragment;
import com.bralerix.ui.fragment.ThemeFragment;

public class CategoryActivity extends BaseActivity {
    /**
     * Analytics content type. It stays null for categories other than 0, 1 and 6, and when
     * onCreate returns early.
     */
    private String title;

    private BaseCategoryFragment fragment;

    /**
     * Both extras are required: onCreate stops early on a category of -1 or an empty title.
     */
    public static Intent createIntent(Context context, int category, String title) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_title", title);
        return intent;
    }

    private void showFragment(int category) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment(category);
        // An unknown category yields null and no transaction is committed, which leaves the
        // container empty.
        if (fragment != null) {
            transaction.replace(R.id.fragment_container, fragment, fragment.getTag()).commit();
        }
    }

    private BaseCategoryFragment createFragment(int category) {
        ContentFragment fragment = null;
        switch (category) {
            // Category 6 opens the home list, 0 opens themes and passes the theme_key extra
            // through, and 1 opens emoji.
            case 6:
                fragment = HomeFragment.newInstance(false, null, null, 0);
                break;
            case 0:
                fragment = ThemeFragment.newInstance(getIntent().getStringExtra("theme_key"));
                break;
            case 1:
                fragment = EmojiFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
        // Fades in the screen underneath and slides this one down.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    @Override
    public String getContentType() {
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_local);

        int category = -1;
        String categoryTitle = "";

        Intent intent = getIntent();

        if (intent != null) {
            category = intent.getIntExtra("extra_category", -1);
            categoryTitle = intent.getStringExtra("extra_title");
        }

        // Returns after setContentView, so an invalid launch shows the bare layout with no toolbar
        // setup or fragment.
        if(category == -1 || TextUtils.isEmpty(categoryTitle)) {
            return;
        }

        switch (category) {
            case 0:
                title = "Theme";
                break;
            case 1:
                title = "Emoji";
                break;
            case 6:
                title = "Home";
                break;
            default:
                break;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar shows the caller's title, not the analytics name set above.
        setTitle(categoryTitle);

        showFragment(category);
    }

    @Override
    protected void onDestroy() {
        try {
            // Cleared before super.onDestroy; any exception from Glide is printed and swallowed,
            // so destruction carries on.
            Glide.get(AppContext.getContext()).clearMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Still falls through to super after starting the finish.
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // config is read unconditionally but used only after isAdEnabled passes, because &&
        // short-circuits.
        AdItemConfig config = AdManager.getInstance().getAdItemConfig("detail_native");
        if (AdManager.getInstance().isAdEnabled(this, "detail_native") && !AdCache.getInstance().hasCachedAd(
                AdManager.getInstance().getAdId(config.adSource, "detail_native"))) {
            // Preloads into the ad cache for the same slot the detail screen shows. This is
            // skipped when an ad for that id is already cached.
            AdLoader loader = new AdLoader();
            loader.setRequestCount(0);
            loader.load(
                    config.adSource,
                    AdManager.getInstance().getAdId(config.adSource, "detail_native"),
                    null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
