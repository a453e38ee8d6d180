/*
 * Shows themes in a grid and, when ads are enabled, inserts a single native ad card at
 * actionIndex, which is normally two rows down. getTheme shifts adapter positions past the ad back
 * to theme indexes, and the span lookup gives the ad the whole row. actionIndex is only recomputed
 * inside setThemes, so a change made by enableAd or disableAd moves the ad slot on the next
 * setThemes call. DefaultThemeClickListener turns clicks into either a direct download or the
 * theme detail screen.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.config.FeatureFlags;
import com.kikatech.config.RemoteConfig;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.ui.adapter.holder.ThemeViewHolder;
import com.bralerix.widget.SingleThemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeGridAdapter extends AdRecyclerAdapter {

    public interface ThemeItemListener {
        void onThemeClick(View view, Theme theme, int position);
        void onThemeActionClick(View view, Theme theme, int position);
    }

    /**
     * Holds the context weakly, and each callback returns early once it has been collected.
     * Category types 17 and 18 switch the download label from "Direct1" to "store_category", and
     * the type is passed to the detail screen as "fromLayout".
     */
    public static class DefaultThemeClickListener implements ThemeItemListener {
        private WeakReference<Context> contextRef;
        private String categoryName;
        private int pageIndex;
        private String source;
        private int categoryType;

        public DefaultThemeClickListener(Context context, String categoryName, int pageIndex, String source, int categoryType) {
            this.contextRef = new WeakReference<Context>(context);
            this.categoryName = categoryName;
            this.categoryType = categoryType;
            this.pageIndex = pageIndex;
            this.source = source;
        }

        @Override
        public void onThemeClick(View view, Theme theme, int position) {
            if (contextRef.get() == null) {
                return;
            }

            Context context = contextRef.get();
            if (FeatureFlags.directThemeDownload && "1".equals(RemoteConfig.getInstance().getString("download_theme_directly", "0"))) {
                if (!TextUtils.isEmpty(theme.downloadUrl)) {
                    if (categoryType != 17 && categoryType != 18) {
                        LinkUtils.downloadDirectly(context, theme.downloadUrl, theme.pkgName, "Direct1");
                    } else {
                        LinkUtils.downloadDirectly(context, theme.downloadUrl, theme.pkgName, "store_category");
                    }
                }
            } else {
                Intent intent = ThemeDetailActivity.createIntentFromTheme(context, theme, "category", source, position);
                intent.putExtra("fromLayout", categoryType);
                context.startActivity(intent);
            }
        }

        @Override
        public void onThemeActionClick(View view, Theme theme, int position) {
            if (contextRef.get() == null) {
                return;
            }

            Context context = contextRef.get();
            boolean handled = false;
            if (categoryType != 17 && categoryType != 18) {
                handled = LinkUtils.downloadDirectly(context, theme.downloadUrl, theme.pkgName, "Direct1");
            } else {
                handled = LinkUtils.downloadDirectly(context, theme.downloadUrl, theme.pkgName, "store_category");
            }

            if (TextUtils.isEmpty(theme.downloadUrl) || !handled) {
                Intent intent = ThemeDetailActivity.createIntentFromTheme(context, theme, "category", source, position);
                intent.putExtra("fromLayout", categoryType);
                context.startActivity(intent);
            }
        }
    }

    private int spanCount;
    private List<Theme> themes;
    private ThemeItemListener clickListener;
    /**
     * Adapter position of the ad card; it only means something while showAdCard is true.
     */
    private int actionIndex = 0;
    private boolean showAdCard = false;
    private final Object dataLock = new Object();

    public ThemeGridAdapter(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
        themes = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater,
            ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return ThemeViewHolder.create(inflater, parent, viewType);
        } else if (viewType == 1) {
            return super.createViewHolder(inflater, parent, viewType);
        } else {
            return null;
        }
    }

    public void setClickListener(ThemeItemListener l) {
        this.clickListener = l;
    }

    /**
     * A null collection is ignored and the current themes are kept.
     */
    public void setThemes(Collection<Theme> themes) {
        if (themes == null) {
            return;
        }

        synchronized (dataLock) {
            this.themes.clear();
            this.themes.addAll(themes);
            updateActionIndex();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The ad card adds one row only when there is at least one theme, so an empty list shows
        // no ad.
        int itemCount = themes.size();
        if (itemCount > 0  && showAdCard) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (!showAdCard || position != actionIndex) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            final Theme theme = getTheme(position);
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            viewHolder.bind(theme);

            final int itemPosition = position;
            viewHolder.themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onThemeClick(v, theme, itemPosition);
                    }
                }
            });
            viewHolder.themeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                @Override
                public void onActionClick(View v) {
                    if (clickListener != null) {
                        clickListener.onThemeActionClick(v, theme, itemPosition);
                    }
                }
            });
        } else if (holder instanceof AdViewHolder){
            bindAd((AdViewHolder)holder, position);
        }
    }

    /**
     * With the ad on, the ad is placed after two full rows: spanCount 3 with 10 themes gives index
     * 6, and with only 4 themes the index is clamped to 4, which puts the ad last.
     */
    private void updateActionIndex() {
        if (!showAdCard) {
            actionIndex = 0;
        } else {
            actionIndex = spanCount * 2;
            if (actionIndex > themes.size()){
                actionIndex = themes.size();
            }
        }
    }

    /**
     * Positions at or after the ad slot are shifted back by one; with actionIndex 6, position 7
     * returns theme 6 and position 5 returns theme 5.
     */
    public Theme getTheme(int pos) {
        int position = pos;
        if (showAdCard && pos >= actionIndex) {
            position -= 1;
        }
        return themes.get(position);
    }

    @Override
    protected String getPlacementId() {
        return AdManager.getInstance().getAdUnitId("theme_category_native");
    }

    /**
     * Nothing changes unless the ad manager reports the "theme_category_native" placement as
     * enabled.
     */
    public void enableAd() {
        if (AdManager.getInstance().isAdEnabled(AppContext.getContext(), "theme_category_native")) {
            showAdCard = true;
            setAdEnabled(true);
        }
    }

    public void disableAd() {
        showAdCard = false;
        setAdEnabled(false);
    }

    /**
     * Themes take one span each, so spanCount should match the grid's span count for the ad card
     * to fill exactly one row.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad card spans the full row
                return getItemViewType(position) == 1 ? spanCount : 1;
            }
        };
    }
}
