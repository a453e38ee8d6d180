/*
 * Opens the theme list of one store category. newIntent packs the category key, title, source and
 * row type into extras, and onCreate reads them back. It sets the toolbar title and hands all four
 * to a ThemeFragment made for that category.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralerix.ui.fragment.ThemeFragment;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The themes of one category of the store, under the category's title.
 */
public class CategoryThemesActivity extends ToolBarActivity {

    private static final String EXTRA_KEY = "extra_key";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_ENTRY_TYPE = "extra_entry_type";

    public static Intent newIntent(Context context, String key, String title, int from) {
        // Callers with no row type pass entry type 0, the same value onCreate falls back to when
        // the extra is absent.
        return newIntent(context, key, title, from, 0);
    }

    /**
     * from: 1 a page row's title, 2 an item of a row, 3 a push; entryType: the type of the row.
     */
    public static Intent newIntent(Context context, String key, String title, int from, int entryType) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_ENTRY_TYPE, entryType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        // The layout needs a fragment_container; ToolBarActivity sets it as the content view
        // before this class's onCreate looks the container up.
        return R.layout.activity_category_local;
    }

    @Override
    protected String getPageName() {
        return "CategoryThemes";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        setTitle(title);
        // After a rebuild the fragment manager restores the existing page itself, so the page is
        // added only on first creation; replacing it again would throw away the restored page and
        // its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ThemeFragment.newCategoryInstance(
                            intent.getStringExtra(EXTRA_KEY), title,
                            intent.getIntExtra(EXTRA_FROM, 0), intent.getIntExtra(EXTRA_ENTRY_TYPE, 0)))
                    .commit();
        }
    }
}
