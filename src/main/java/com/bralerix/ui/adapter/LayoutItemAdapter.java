/*
 * Shows a vertical list of layout entries whose type is used directly as the view type that picks
 * the holder, and forwards holder clicks to a pluggable LayoutItemListener.
 * DefaultLayoutItemListener turns those clicks into navigation: it parses the entry or item URI,
 * routes "app" URIs by their first path segment to in-app screens, and sends other schemes through
 * LinkUtils launch intents or a plain ACTION_VIEW. Bound slider holders are remembered through
 * weak references so that startSliders and stopSliders can toggle their auto-cycling later.
 * Auto-cycling stays off while TalkBack is on, and theme cards record a "shown" event when they
 * are bound.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.config.FeatureFlags;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.kikatech.config.RemoteConfig;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.ThemeNavigator;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.EntryHolder;
import com.bralerix.ui.adapter.holder.EmojiGridHolder;
import com.bralerix.ui.adapter.holder.StoreHeaderHolder;
import com.bralerix.ui.adapter.holder.ThumbnailHolder;
import com.bralerix.ui.adapter.holder.SoundItemHolder;
import com.bralerix.ui.adapter.holder.ThemeCardHolder;
import com.bralerix.ui.adapter.holder.SliderHolder;
import com.bralerix.ui.adapter.holder.CategoryHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutItemAdapter extends AdRecyclerAdapter {

    /**
     * Callbacks the adapter fires from its holders; the position argument is the adapter position
     * captured at bind time, except for slider clicks, where it comes from the slider holder.
     */
    public interface LayoutItemListener {
        void onEntryClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, int position);
        void onItemClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, int position);
        void onItemClickWithSource(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, String source, int position);
        void onSliderItemClick(LayoutItemAdapter adapter, BaseSliderView slider, LayoutItemEntry entry, Item item, int position);
    }

    /**
     * The source field is the page the listener serves and is used for tracking and detail
     * screens; the per-click source parameter of the methods below is a different value that
     * shadows it.
     */
    public static class DefaultLayoutItemListener implements LayoutItemListener {
        private String source;

        public DefaultLayoutItemListener(String source) {
            this.source = source;
        }

        @Override
        public void onEntryClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, int position) {
            String entryUrl = entry.getUrl();
            if (TextUtils.isEmpty(entryUrl)) {
                return;
            }

            Context context = view.getContext();
            Uri uri = Uri.parse(entryUrl);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }

            Intent intent = null;
            if (scheme.equals("app")) {
                List<String> segments = uri.getPathSegments();
                if (segments.size() == 0) {
                    return;
                }

                if (segments.get(0).equalsIgnoreCase("categories")) {
                    intent = CategoryThemesActivity.newIntent(context, entry.getKey(), entry.getTitle(), 1);
                }
            } else {
                // While setup is incomplete the setup step is shown in place of opening the link,
                // and the click is consumed.
                if (SetupWizardHelper.getInstance().shouldShowSetupDialog(view.getContext())) {
                    SetupWizardHelper.getInstance().showSelectStep(view.getContext());
                    return;
                }

                intent = LinkUtils.getLaunchIntent(entryUrl);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }

            // If the first launch throws, the action is cleared and the intent is retried so it
            // can resolve by its remaining fields; a second failure is only logged and never
            // reaches the caller.
            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    intent.setAction(null);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        Logger2.logError(e1);
                    }
                }
            }
        }

        /**
         * Logs only when the per-click source is "card", and adds the tag only when this
         * listener's page source is "home"; any other click source is not tracked here.
         */
        private void trackCardClick(Context context, String source, String key, int appOrder, String typeStr) {
            if ("card".equals(source)) {
                EventTracker.Extra eventExtra = EventTracker.newExtra();
                eventExtra.putString("n", key);
                eventExtra.putString("i", String.valueOf(appOrder));
                if ("home".equals(this.source)) {
                    eventExtra.putString("tag", typeStr);
                }
                RnnTrace.logCompletionDetailed(context, this.source, "click", "item", eventExtra);
            }
        }

        /**
         * Shared target resolution for item clicks that carry a source and for slider clicks;
         * appOrder is the click position and is passed through for tracking and the detail screen.
         */
        private void openItemTarget(Context context, LayoutItemEntry entry, Item item, String source, int appOrder) {
            Uri uri = item.uri();
            if (uri == null) {
                return;
            }

            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }

            Intent intent = null;
            if (scheme.equals("app")) {
                List<String> segments = uri.getPathSegments();
                if (segments.size() == 0) {
                    return;
                }

                if (segments.get(0).equalsIgnoreCase("categories")) {
                    // Entries of type 18 also pass their type to the category screen; every other
                    // entry type uses the shorter overload.
                    if (entry.getType() == 18) {
                        intent = CategoryThemesActivity.newIntent(context, item.key, item.name, 2, entry.getType());
                    } else {
                        intent = CategoryThemesActivity.newIntent(context, item.key, item.name, 2);
                    }
                } else if (segments.get(0).equalsIgnoreCase("themes")) {
                    // Direct download needs both the build flag and the remote value "1", and the
                    // remote default "0" keeps it off; this branch starts no activity and does
                    // nothing if downloadUrl is empty.
                    if (FeatureFlags.directThemeDownload && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                        if (!TextUtils.isEmpty(item.downloadUrl)) {
                            LinkUtils.downloadDirectly(context, item.downloadUrl, item.pkgName, "Direct1");
                        }
                    } else {
                        trackCardClick(context, source, item.key, appOrder, segments.get(0));
                        intent = ThemeDetailActivity.createIntentFromItemDetailed(context, item, this.source, entry != null ? entry.getTitle() : null, appOrder, source);
                    }
                } else if (segments.get(0).equalsIgnoreCase("emojis")) {
                    trackCardClick(context, source, item.key, appOrder, segments.get(0));
                    intent = EmojiDetailActivity.newIntent(context, item, this.source);
                } else if (segments.get(0).equalsIgnoreCase("activity")) {
                    // For "activity" URIs the item's downloadUrl is used as the web page address,
                    // with a source parameter appended before it is opened.
                    String url = item.downloadUrl;
                    url = UrlUtils.appendSource(url, "auto");
                    intent = WebPageActivity.newIntent(context, url, item.name, "banner");
                }
            } else {
                if (SetupWizardHelper.getInstance().shouldShowSetupDialog(context)) {
                    SetupWizardHelper.getInstance().showSelectStep(context);
                    return;
                }

                // Tries item.url, then downloadUrl, then pkgName as launch targets, and falls back
                // to ACTION_VIEW on the item URI, so a non-app click always ends with an intent;
                // an analytics event is reported before launching.
                intent = LinkUtils.getLaunchIntent(item.url);
                String typeStr = "web";
                if (intent == null && !TextUtils.isEmpty(item.downloadUrl)) {
                    intent = LinkUtils.getLaunchIntent(item.downloadUrl);
                }
                if (intent == null && !TextUtils.isEmpty(item.pkgName)) {
                    intent = LinkUtils.getLaunchIntent(item.pkgName);
                }
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    typeStr = "web";
                }
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", TextUtils.isEmpty(typeStr) ? "Unknown" : typeStr);
                bundle.putString("fb_content_id", item.key);
                AnalyticsReporter.getInstance().reportEventWithFlags("fb_mobile_add_to_wishlist", bundle, 2);
            }

            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    intent.setAction(null);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        Logger2.logError(e1);
                    }
                }
            }
        }

        @Override
        public void onItemClick(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, int position) {
            String typeStr = null;
            Uri uri = item.uri();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (!"app".equals(scheme)) {
                    typeStr = "web";
                } else {
                    List<String> segments = uri.getPathSegments();
                    if (segments.size() > 1) {
                        if (segments.get(0).equalsIgnoreCase("categories")) {
                            typeStr = "theme_category";
                        } else if (segments.get(0).equalsIgnoreCase("themes")) {
                            typeStr = "theme";
                        } else if (segments.get(0).equalsIgnoreCase("emojis")) {
                            typeStr = "emoji";
                        } else if (segments.get(0).equalsIgnoreCase("sounds")) {
                            typeStr = "sound";
                        } else if (segments.get(0).equalsIgnoreCase("resource") && segments.get(1) != null
                                && segments.get(1).equalsIgnoreCase("sticker")) {
                            typeStr = "sticker";
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(item.pkgName)) {
                if (SetupWizardHelper.getInstance().shouldShowSetupDialog(view.getContext())) {
                    SetupWizardHelper.getInstance().showSelectStep(view.getContext());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", TextUtils.isEmpty(typeStr) ? "Unknown" : typeStr);
                    bundle.putString("fb_content_id", item.key);
                    AnalyticsReporter.getInstance().reportEventWithFlags("fb_mobile_add_to_wishlist", bundle, 2);
                    LinkUtils.startDownload(view.getContext(), item.downloadUrl, item.pkgName, "DirectDownload");
                }
            }
        }

        @Override
        public void onItemClickWithSource(LayoutItemAdapter adapter, View view, LayoutItemEntry entry, Item item, String source, int position) {
            if (entry.getType() == 18 && adapter.getEntries() != null
                    && adapter.getEntries().get(0) != null && adapter.getEntries().get(0).getItems() != null) {
                int size = adapter.getEntries().get(0).getItems().size();
            }
            openItemTarget(view.getContext(), entry, item, source, position);
        }

        @Override
        public void onSliderItemClick(LayoutItemAdapter adapter, BaseSliderView slider, LayoutItemEntry entry, Item item, int position) {
            openItemTarget(slider.getContext(), entry, item, "slider", position);
        }
    }

    /**
     * Created once and refilled in place by setEntries; getEntries hands out this same live list.
     */
    private List<LayoutItemEntry> entries;
    private LayoutItemListener clickListener;
    /**
     * Weak references keep the adapter from holding slider views alive; one reference is added on
     * every bind of a slider holder, so the same layout can be listed more than once.
     */
    private List<WeakReference<SliderLayout>> sliderLayouts;
    private String pageType;
    private String pageName;
    /**
     * Held only while setEntries replaces the list contents.
     */
    private final Object dataLock = new Object();

    public LayoutItemAdapter(Context context, String pageType) {
        super(context);
        this.pageType = pageType;
        entries = new ArrayList<>();
        sliderLayouts = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater,
            ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return SliderHolder.create(inflater, parent, viewType);
            case 2:
                return CategoryHolder.create(inflater, parent, viewType);
            case 3:
                return ThemeCardHolder.create(inflater, parent, viewType);
            case 4:
                ThemeCardHolder widenHolder = ThemeCardHolder.create(inflater, parent, viewType);
                widenHolder.setAspectRatio(2.048F);
                return widenHolder;
            case 5:
                return ThumbnailHolder.create(inflater, parent, viewType);
            case 6:
                return EmojiGridHolder.create(inflater, parent, viewType);
            case 7:
                return SoundItemHolder.create(inflater, parent, viewType);
            case 8:
            case 9:
            case 11:
                return super.createViewHolder(inflater, parent, viewType);
            case 10:
                return com.bralerix.ui.adapter.holder.NativeAdHolder.create(inflater, parent, viewType);
            case 17:
                return StoreHeaderHolder.create(inflater, parent, viewType);
            case 18:
                ThemeCardHolder holder = ThemeCardHolder.create(inflater, parent, viewType);
                holder.setAspectRatio(1.7F);
                return holder;
            default:
        }
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof SliderHolder) {
            int size = sliderLayouts.size() - 1;
            for (int i = size; i >= 0; i--) {
                WeakReference<SliderLayout> ref = sliderLayouts.get(i);
                if (ref == null) {
                    continue;
                }

                SliderLayout sliderLayout = ref.get();
                if (sliderLayout == null || sliderLayout.equals(((SliderHolder)holder).sliderLayout)) {
                    sliderLayouts.remove(i);
                    break;
                }
            }
            ((SliderHolder) holder).recycle();
        }
    }

    public void setClickListener(final LayoutItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Both helpers do nothing while TalkBack is on; binding already stops the cycle in that case,
     * so the slider stays still.
     */
    private void startSlider(SliderLayout sliderLayout) {
        if (!AccessibilityAnnouncer.isTalkBackOn()) {
            sliderLayout.startAutoCycle();
        }
    }

    private void stopSlider(SliderLayout sliderLayout) {
        if (!AccessibilityAnnouncer.isTalkBackOn()) {
            sliderLayout.stopAutoCycle();
        }
    }

    /**
     * Copies into the existing list so that references obtained from getEntries stay valid; the
     * argument must not be null, because addAll throws on null.
     */
    public void setEntries(List<LayoutItemEntry> entries) {
        synchronized(dataLock) {
            this.entries.clear();
            this.entries.addAll(entries);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return entries == null? 0 : entries.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        return entries.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null || position >= entries.size()) {
            return;
        }

        final LayoutItemEntry entry = entries.get(position);
        // Ad holders are filled by the base class using the placement from getPlacementId.
        if (holder instanceof AdViewHolder) {
            bindAd((AdViewHolder) holder, position);
        }
        if (holder instanceof EntryHolder) {
            ((EntryHolder)holder).bind(entry);
            ((EntryHolder)holder).setOnEntryClickListener(new EntryHolder.EntryClickListener() {
                @Override
                public void onEntryClick(View v, LayoutItemEntry entry) {
                    if (clickListener != null) {
                        clickListener.onEntryClick(LayoutItemAdapter.this, v, entry, position);
                    }
                }

                @Override
                public void onItemClick(View v, LayoutItemEntry entry, Item item, String source) {
                    if (clickListener != null) {
                        clickListener.onItemClickWithSource(LayoutItemAdapter.this, v, entry, item, source, position);
                    }
                }
            });
        }
        if (holder instanceof SliderHolder) {
            // Adds a reference on each bind, and sets the cycle to match the TalkBack state.
            sliderLayouts.add(new WeakReference<>(((SliderHolder)holder).sliderLayout));
            if (AccessibilityAnnouncer.isTalkBackOn()) {
                ((SliderHolder) holder).stopAutoCycle();
            } else {
                ((SliderHolder) holder).startAutoCycle();
            }
        }
        if (holder instanceof SliderHolder) {
            ((SliderHolder)holder).setOnSliderClickListener(new SliderHolder.SliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider, LayoutItemEntry entry, Item item, int position) {
                    if (clickListener != null) {
                        clickListener.onSliderItemClick(LayoutItemAdapter.this, slider, entry, item, position);
                    }
                }
            });
        }
        if (holder instanceof ThemeCardHolder) {
            if (entry != null) {
                // Only the first item of the entry is recorded, so entries bound to this holder
                // must contain at least one item. On "theme_online" pages it is recorded with code
                // 1; on "home" pages the code is 5, 6 or 7 by the URI's first segment, and other
                // segments record nothing.
                Item item = entry.getItems().get(0);
                if (item != null) {
                    if ("theme_online".equals(pageType)) {
                        ThemeNavigator.recordShown(item.key, 1);
                    } else if ("home".equals(pageType)) {
                        Uri uri = item.uri();
                        if (uri != null) {
                            List<String> segments = uri.getPathSegments();
                            if (segments != null && segments.size() > 0) {
                                if (segments.get(0).equalsIgnoreCase("themes")) {
                                    ThemeNavigator.recordShown(item.key, 5);
                                } else if (segments.get(0).equalsIgnoreCase("emojis")) {
                                    ThemeNavigator.recordShown(item.key, 6);
                                } else if (segments.get(0).equalsIgnoreCase("sounds")) {
                                    ThemeNavigator.recordShown(item.key, 7);
                                }
                            }
                        }
                    }
                }
            }
            ((ThemeCardHolder)holder).setOnItemClickListener(new ThemeCardHolder.ThemeCardClickListener() {
                @Override
                public void onItemClick(View v, Item item) {
                    if (clickListener != null) {
                        clickListener.onItemClick(LayoutItemAdapter.this, v, entry, item, position);
                    }
                }
            });
        }
        if (holder instanceof ThumbnailHolder) {
                ((ThumbnailHolder)holder).setOnItemClickListener(new ThumbnailHolder.ThumbnailClickListener() {
                    @Override
                    public void onItemClick(View v, Item item) {
                        if (clickListener != null) {
                            clickListener.onItemClick(LayoutItemAdapter.this, v, entry, item, position);
                        }
                    }
                });
        }
    }

    @Override
    protected String getPlacementId() {
        return pageName;
    }

    /**
     * Reports types 3, 9 and 11 as wide; every other type, including 4 and 18, is not.
     */
    public boolean isWideItem(int pos) {
        int type = entries.get(pos).getType();
        return type == 3 || type == 9 || type == 11;
    }

    public List<LayoutItemEntry> getEntries() {
        return entries;
    }

    /**
     * Walks backward so that removing cleared references does not skip the element that follows.
     */
    public void stopSliders() {
        if (sliderLayouts != null) {
            for (int i = sliderLayouts.size() - 1; i >= 0; i--) {
                WeakReference<SliderLayout> ref = sliderLayouts.get(i);
                if (ref == null) {
                    continue;
                }
                SliderLayout sliderLayout = ref.get();
                if (sliderLayout == null) {
                    sliderLayouts.remove(i);
                } else {
                    stopSlider(ref.get());
                }
            }
        }
    }

    /**
     * Skips cleared references without removing them, because this loop uses an iterator; they are
     * pruned by stopSliders or onViewRecycled.
     */
    public void startSliders() {
        if (sliderLayouts != null) {
            for (WeakReference<SliderLayout> sliderLayoutRef : sliderLayouts) {
                if (sliderLayoutRef == null) {
                    continue;
                }
                SliderLayout sliderLayout = sliderLayoutRef.get();
                if (sliderLayout != null) {
                    startSlider(sliderLayoutRef.get());
                }
            }
        }
    }
}
