/*
 * Builds a store page from the rows the backend returns for a layout key. newInstance stores the
 * ad flag, the layout key, the source and the starting row as arguments. setupList makes a
 * LayoutItemAdapter that uses the source as its page name and click source. createRequest asks for
 * the layout, using "home" when no key was given, and onDataLoaded hands the rows to the adapter
 * and scrolls to the requested row. Sliders run only between onResume and onPause, and ads are
 * released when the list is rebuilt and on destroy.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.ResultListData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutItemAdapter;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.List;

import retrofit2.Call;

/**
 * A store page built from the rows the backend gives for a layout: the home page by default.
 */
public class HomeFragment extends ContentFragment<LayoutItemEntry> {

    private static final String ARG_AD_ENABLED = "ad_enabled";
    private static final String ARG_LAYOUT_KEY = "layout_key";
    private static final String ARG_SOURCE = "source";
    private static final String ARG_POSITION = "position";

    private LayoutItemAdapter adapter;

    /**
     * layoutKey null means the home page; source null means "home"; position is the row shown
     * first.
     */
    public static HomeFragment newInstance(boolean adEnabled, String layoutKey, String source, int position) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_AD_ENABLED, adEnabled);
        args.putString(ARG_LAYOUT_KEY, layoutKey);
        args.putString(ARG_SOURCE, source);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty source becomes "home"; the result names the adapter's source, its page and
     * its click listener.
     */
    private String getSource() {
        String source = getArguments().getString(ARG_SOURCE);
        return TextUtils.isEmpty(source) ? "home" : source;
    }

    @Override
    protected void setupList(UltimateRecyclerView list) {
        // The list may be set up again on a new view, so the previous adapter's ads are released
        // first.
        if (adapter != null) {
            adapter.releaseAds();
        }
        adapter = new LayoutItemAdapter(getContext(), getSource());
        adapter.setPageName(getSource());
        adapter.setAdEnabled(getArguments().getBoolean(ARG_AD_ENABLED));
        adapter.setClickListener(new LayoutItemAdapter.DefaultLayoutItemListener(getSource()));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected Call<ResultListData<LayoutItemEntry>> createRequest() {
        String key = getArguments().getString(ARG_LAYOUT_KEY);
        // A key of null or "" requests "home", while any other key such as "emoji" is sent as it
        // is.
        return RequestManager.getInstance().getApi().getLayout(TextUtils.isEmpty(key) ? "home" : key, APP_KEY);
    }

    @Override
    protected void onDataLoaded(List<LayoutItemEntry> data) {
        adapter.setEntries(data);
        int position = getArguments().getInt(ARG_POSITION);
        // Row 0 is already at the top, and rows outside the data are ignored; with 3 rows,
        // position 5 causes no scroll.
        if (position > 0 && position < data.size()) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The adapter exists only after setupList, hence the null check.
            adapter.startSliders();
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // Stops the sliders cycling while the page is not in the foreground.
            adapter.stopSliders();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The adapter may already have been replaced by a later setupList, so this releases the
        // ads of the current one.
        if (adapter != null) {
            adapter.releaseAds();
        }
        super.onDestroy();
    }
}
