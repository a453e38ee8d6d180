/*
 * Loads online themes, either all of them or those of one category, and shows them as a
 * three-column grid with ads. It fills ContentFragment's hooks. setupList builds the adapter and
 * layout, createRequest gives the call for the category held in the arguments, and onDataLoaded
 * hands the result to the adapter. The arguments come from one of the two factories and are read
 * in onCreate. A theme key among them also opens that theme's detail page when the fragment is
 * first created.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.bralerix.model.app.ResultListData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.ThemeGridAdapter;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.List;

import retrofit2.Call;

/**
 * The online themes, or those of one category, as a grid. Given a theme key (from a push), it
 * opens that theme's page too.
 */
public class ThemeFragment extends ContentFragment<Theme> {

    private static final String ARG_THEME_KEY = "theme_key";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FROM = "from";
    private static final String ARG_CATEGORY_TYPE = "category_type";
    /**
     * Shared by the adapter and the grid layout so both use the same column count.
     */
    private static final int SPAN_COUNT = 3;

    private ThemeGridAdapter adapter;

    public static ThemeFragment newInstance(String themeKey) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_THEME_KEY, themeKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The themes of one category; from and categoryType say where the category was opened.
     */
    public static ThemeFragment newCategoryInstance(String category, String title, int from, int categoryType) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_FROM, from);
        args.putInt(ARG_CATEGORY_TYPE, categoryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String themeKey = getArguments().getString(ARG_THEME_KEY);
        // Runs only on a fresh creation; after recreation savedInstanceState is non-null, so the
        // page is not opened again. The theme carries only its key, and the detail page is told it
        // came from a notification.
        if (savedInstanceState == null && !TextUtils.isEmpty(themeKey)) {
            Theme theme = new Theme();
            theme.key = themeKey;
            startActivity(ThemeDetailActivity.createIntentFromTheme(getContext(), theme, "notify", null, 0));
        }
    }

    @Override
    protected void setupList(UltimateRecyclerView list) {
        // setupList can run more than once; the old adapter's ads are released before a new
        // adapter replaces it.
        if (adapter != null) {
            adapter.releaseAds();
        }
        adapter = new ThemeGridAdapter(getContext(), SPAN_COUNT);
        adapter.enableAd();
        Bundle args = getArguments();
        String category = args.getString(ARG_CATEGORY);
        // The source label is category when the fragment was made for a category and theme_online
        // otherwise. When the fragment came from newInstance, title is null and from and
        // categoryType are 0, the Bundle defaults.
        adapter.setClickListener(new ThemeGridAdapter.DefaultThemeClickListener(getContext(),
                args.getString(ARG_TITLE), args.getInt(ARG_FROM),
                category == null ? "theme_online" : "category", args.getInt(ARG_CATEGORY_TYPE)));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        // The adapter's span lookup decides how many of the three columns each row takes.
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    @Override
    protected Call<ResultListData<Theme>> createRequest() {
        // The category is null for the plain online list.
        return RequestManager.getInstance().getApi().getThemes(getArguments().getString(ARG_CATEGORY), APP_KEY);
    }

    @Override
    protected void onDataLoaded(List<Theme> data) {
        adapter.setThemes(data);
    }

    @Override
    public void onDestroy() {
        // adapter is still null if setupList never ran.
        if (adapter != null) {
            adapter.releaseAds();
        }
        super.onDestroy();
    }
}
