/*
 * Lists the online emoji packs. setupList builds an EmojiOnlineAdapter with ads at AD_POSITION and
 * a click listener, and createRequest fetches the packs for APP_KEY. onDataLoaded copies the packs
 * into a local list that the click handlers index by position, then passes them to the adapter.
 * The action button tries a direct download and falls back to the app market; the preview builds
 * an Item and opens EmojiDetailActivity. Ads of the old adapter are released when the list is
 * rebuilt and when the fragment is destroyed.
 */
package com.bralerix.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.helper2.LinkUtils;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultListData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.OnEmojiItemClickListener;
import com.bralerix.ui.adapter.EmojiOnlineAdapter;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The online emoji packs: a tap on the button gets the pack, a tap on the preview opens its page.
 */
public class EmojiFragment extends ContentFragment<Emoji> {

    /**
     * Passed to the adapter as the place where its ad goes.
     */
    private static final int AD_POSITION = 2;

    private EmojiOnlineAdapter adapter;
    /**
     * The click handlers look up packs here by position, so it must hold the same data the adapter
     * shows.
     */
    private final List<Emoji> emojis = new ArrayList<>();

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    @Override
    protected void setupList(UltimateRecyclerView list) {
        // setupList runs again when the view is recreated, so the old adapter's ads are released
        // before it is replaced.
        if (adapter != null) {
            adapter.releaseAds();
        }
        adapter = new EmojiOnlineAdapter(getContext(), AD_POSITION);
        adapter.setAdEnabled(true);
        adapter.setListener(new OnEmojiItemClickListener() {
            @Override
            public void onActionClick(View view, int position) {
                Emoji emoji = emojis.get(position);
                // Falls back to the market when there is no download URL or when downloadDirectly
                // returns false; an empty URL goes straight to the market.
                if (TextUtils.isEmpty(emoji.downloadUrl)
                        || !LinkUtils.downloadDirectly(view.getContext(), emoji.downloadUrl, emoji.pkgName, "emoji_online")) {
                    LinkUtils.openMarket(view.getContext(), emoji.pkgName);
                }
            }

            @Override
            public void onPreviewClick(View view, int position) {
                Emoji emoji = emojis.get(position);
                Item item = new Item();
                item.name = emoji.name;
                // Uses the same rule as the online row: the preview picture, or the icon when the
                // preview is empty.
                item.image = TextUtils.isEmpty(emoji.preview) ? emoji.icon : emoji.preview;
                item.pkgName = emoji.pkgName;
                item.downloadUrl = emoji.downloadUrl;
                view.getContext().startActivity(EmojiDetailActivity.newIntent(view.getContext(), item, "emoji_online"));
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected Call<ResultListData<Emoji>> createRequest() {
        return RequestManager.getInstance().getApi().getEmojis(APP_KEY);
    }

    @Override
    protected void onDataLoaded(List<Emoji> data) {
        // Clearing first makes a reload replace the list instead of appending to it.
        emojis.clear();
        emojis.addAll(data);
        adapter.setEmojis(data);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseAds();
        }
        super.onDestroy();
    }
}
