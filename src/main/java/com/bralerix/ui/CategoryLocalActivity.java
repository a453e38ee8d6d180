/*
 * Hosts one category list chosen by an integer category, adds an edit toggle for categories 0 and
 * 1, and can open the theme try screen. createIntent packs category and title; onCreate checks
 * them, names the category for analytics and swaps in the fragment. The fragment reports whether
 * editing is possible through onEditModeChanged, and the toolbar item switches its edit mode. A
 * pending try launch is held in showTry, kept across recreation by onSaveInstanceState, raised
 * again by onNewIntent, and consumed by a delayed runnable posted from onResume.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.ui.fragment.LocalEmojiFragment;
import com.bralerix.ui.fragment.LocalThemeFragment;

public class CategoryLocalActivity extends BaseActivity implements BaseCategoryFragment.EditModeListener {

    /**
     * Returned by getContentType; it is null unless category is 0, 1, 3 or 4.
     */
    private String analyticsName;
    /**
     * Kept as a field because onCreateOptionsMenu uses it to decide whether to show the edit item.
     */
    private int category;
    private BaseCategoryFragment fragment;
    /**
     * Null until the menu is created, and always null for categories without the edit menu.
     * onEditModeChanged ignores calls while it is null.
     */
    private MenuItem editMenuItem;
    /**
     * True while a theme try launch is pending; launchThemeTry clears it before starting the
     * activity.
     */
    private boolean showTry = false;

    public static Intent createIntent(Context context, int category, String title) {
        Intent intent = new Intent(context, CategoryLocalActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_title", title);
        return intent;
    }

    private void showFragment(int category) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment(category);
        if (fragment != null) {
            transaction.replace(R.id.fragment_container, fragment, fragment.getTag()).commit();
        }
    }

    private BaseCategoryFragment createFragment(int category) {
        BaseCategoryFragment fragment = null;
        switch (category) {
            case 0:
                fragment = new LocalThemeFragment();
                break;
            case 1:
                fragment = new LocalEmojiFragment();
                break;
            case 3:
                // Sound and font lists come from their module singletons, not from a new instance.
                fragment = Sound.getInstance().getBaseFragment();
                break;
            case 4:
                fragment = Font.getInstance().getBaseFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Enables or disables the edit item. Disabling also resets its title and turns the fragment's
     * edit mode off. Enabling leaves the current title and mode alone.
     */
    @Override
    public void onEditModeChanged(boolean enable) {
        if (editMenuItem == null) {
            return;
        }
        editMenuItem.setEnabled(enable);
        if (fragment == null) {
            return;
        }
        if (!enable) {
            editMenuItem.setTitle(R.string.menu_edit);
            fragment.setEditMode(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    @Override
    public String getContentType() {
        return analyticsName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_local);

        category = -1;
        boolean showTryButton = false;
        String categoryTitle = "";

        Intent intent = getIntent();

        if (intent != null) {
            category = intent.getIntExtra("extra_category", -1);
            categoryTitle = intent.getStringExtra("extra_title");
            // After recreation the saved flag wins over the intent. For example, a saved false
            // beats an intent extra of true, so a try already run is not repeated.
            showTryButton = savedInstanceState != null
                    ? savedInstanceState.getBoolean("extra_show_try", false)
                    : intent.getBooleanExtra("extra_show_try", false);
        }

        // Returns after setContentView with no toolbar or fragment set up.
        if (category == -1 || TextUtils.isEmpty(categoryTitle)) {
            return;
        }


        switch (category) {
            case 0:
                analyticsName = "LocalTheme";
                break;
            case 1:
                analyticsName = "LocalEmoji";
                break;
            case 3:
                analyticsName = "LocalSound";
                break;
            case 4:
                analyticsName = "LocalFont";
                break;
            default:
                break;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(categoryTitle);

        showFragment(category);
        // The try screen is only for themes, so the flag is ignored for every other category.
        if (category == 0 && showTryButton) {
            showTry = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (category == 0 || category == 1) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
            editMenuItem = menu.findItem(R.id.edit);
            // MenuItem.setContentDescription exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editMenuItem.setContentDescription(getString(R.string.emoji_mgr_edit_tb));
            }
            if (fragment != null && editMenuItem != null) {
                // Starts enabled only if the fragment reports it can edit. Later changes arrive
                // through onEditModeChanged.
                editMenuItem.setEnabled(fragment.canEdit());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any Glide exception is printed and swallowed, so super.onDestroy still runs.
            Glide.get(AppContext.getContext()).clearMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Only raises the flag: a new intent never cancels a pending try and never replaces the
        // fragment. The onResume that follows posts the launch.
        int cat = intent.getIntExtra("extra_category", -1);
        boolean tryTheme = intent.getBooleanExtra("extra_show_try", false);
        if (cat == 0 && tryTheme) {
            showTry = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        } else if (item.getItemId() == R.id.edit) {
            if (fragment == null) {
                return true;
            }
            // The current title decides the direction. Edit switches to Done and turns edit mode
            // on; any other title switches back.
            if (item.getTitle().equals(getString(R.string.menu_edit))) {
                item.setTitle(R.string.menu_done);
                fragment.setEditMode(true);
            } else {
                item.setTitle(R.string.menu_edit);
                fragment.setEditMode(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showTry) {
            // Removing first keeps at most one launch pending when onResume runs again within the
            // 500 ms delay.
            removeCallbacks(launchThemeTry);
            postDelayed(launchThemeTry, 500L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current flag, so a try still pending at recreation is launched again, while
        // one already run stays false.
        outState.putBoolean("extra_show_try", showTry);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the flag before starting the try screen, so coming back here and resuming does not
     * open it again.
     */
    private Runnable launchThemeTry = new Runnable() {
        @Override
        public void run() {
            showTry = false;
            startActivity(ThemeTryActivity.createIntent(
                    CategoryLocalActivity.this, "theme"));
        }
    };

}
