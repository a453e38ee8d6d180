/*
 * Drives the sticker tab strip, where each tab is either an upper-case title or an icon. Each bind
 * first sizes the tab and its underline with adjustItemWidth, fills it through bindStickerItem,
 * then applies the state: unselected tabs hide the underline, and the selected tab uses accent
 * colors and full opacity. An icon comes from a tinted local drawable for the recent tab, from a
 * drawable of another installed package, or from a Glide load of the item's icon, with
 * loadingDrawable as the placeholder. Items in the selection list show a red dot.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.common.config.FeatureFlags;
import com.bralerix.font.FontManager;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.rawresource.ResourceIdModel;
import com.bralerix.inputmethod.keyboard.sticker.StickerView.StickerItem;

import java.util.List;

public class StickerIndicatorAdapter extends IndicatorAdapter<StickerItem> {

    /**
     * Stickers that get the red dot and a fully opaque title. They are matched with contains, so
     * membership follows the items' equals.
     */
    private List<StickerItem> selectedStickers;
    /**
     * Built only in setTintColor, so setTintColor must run before binding for the loading icon to
     * appear.
     */
    private Drawable loadingDrawable;

    private String formatTitle(String title) {
        // Example: Cute-Cats becomes cute cats for the spoken label.
        return title.toLowerCase().replace('-', ' ');
    }

    private void bindStickerItem(ImageViewHolder holder, StickerItem item) {
        // Without a name nothing is bound, so a recycled holder keeps its previous content.
        if (item == null || TextUtils.isEmpty(item.name)) {
            return;
        }
        final Context context = holder.container.getContext();
        if (item.showTitle) {
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.name.toUpperCase());
            holder.titleView.setContentDescription(context.getString(R.string.fun_sticker_indicator_tb,
                    formatTitle(item.name), formatTitle(item.name)));
            if (FeatureFlags.ENABLE_CUSTOM_FONT) {
                holder.titleView.setTypeface(FontManager.getInstance().getTypeface());
            }
            if (textSize > 0) {
                holder.titleView.setTextSize(textSize);
            }
            holder.titleView.setTextColor(tintColor);
            // Shown here for title tabs, but bindNormalItem hides it again afterwards, so only the
            // selected tab keeps it.
            holder.indicatorLine.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setContentDescription(context.getString(R.string.fun_sticker_indicator_tb,
                    formatTitle(item.label), formatTitle(item.label)));

            // The recent tab is found by comparing its name with the localized gif_recent string,
            // and it gets the plain tinted recent icon. bindSelectedItem swaps in the active icon.
            if (TextUtils.equals(AppContext.get().getResources().getString(R.string.gif_recent),
                    item.name)) {
                Drawable drawable = BitmapUtils.getTintedDrawable(AppContext.get(), R.drawable.recent_normal, tintColor);
                holder.iconView.setImageDrawable(drawable);
            } else if (item.type == 2 && item.subType == 5) {
                // the icon is a drawable of another installed package
                Context packageContext = null;
                // If the package is not installed, the exception is printed and the loading icon
                // is shown.
                try {
                    packageContext = AppContext.get().createPackageContext(item.packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageContext != null && packageContext.getResources() != null) {
                    // The icon name is resolved as a drawable identifier inside the other package.
                    // Glide then loads it through that package's resources with the disk cache
                    // turned off.
                    int id = packageContext.getResources().getIdentifier(item.icon, "drawable", item.packageName);
                    Glide.with(AppContext.get())
                            .using(new ResourceIdModel(packageContext.getResources()))
                            .load((Integer) id)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(loadingDrawable)
                            .error(loadingDrawable)
                            .into(holder.iconView);
                } else {
                    // Clearing first cancels any earlier Glide load into this recycled view, which
                    // could otherwise replace the loading icon when it finishes.
                    Glide.clear(holder.iconView);
                    holder.iconView.setImageDrawable(loadingDrawable);
                }
            } else {
                // Any other icon is passed to Glide as given, with the loading drawable shown
                // while it loads and on error.
                Glide.with(AppContext.get())
                        .load(item.icon)
                        .placeholder(loadingDrawable)
                        .error(loadingDrawable)
                        .into(holder.iconView);
            }
        }

        // Alpha is changed only for title tabs; icon tabs keep their alpha.
        if (selectedStickers != null && selectedStickers.contains(item)) {
            holder.redDot.setVisibility(View.VISIBLE);
            if (item.showTitle) {
                holder.titleView.setAlpha(1.0f);
            }
        } else {
            holder.redDot.setVisibility(View.INVISIBLE);
            if (item.showTitle) {
                holder.titleView.setAlpha(0.4f);
            }
        }
        // The underline color is set for every named item, whether or not the underline is shown.
        holder.indicatorLine.setBackgroundColor(ColorUtils.getAccentColor(tintColor));
    }

    /**
     * Title tabs wrap their text and are underlined edge to edge; icon tabs and their underline
     * are a fixed 44dp wide.
     */
    private void adjustItemWidth(BaseViewHolder holder, StickerItem item) {
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (item.showTitle) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = DimenUtils.dpToPx(holder.container.getContext(), 44.0F);
        }
        holder.container.setLayoutParams(params);
        View indicatorLine = holder.container.findViewById(R.id.indicator_line);
        ViewGroup.LayoutParams lineParams = indicatorLine.getLayoutParams();
        // Aligning both edges to the title makes the underline span the text, and the cast
        // requires the line to sit in a RelativeLayout. For icon tabs both rules are removed, so a
        // holder recycled from a title tab does not keep them.
        if (item.showTitle) {
            ((RelativeLayout.LayoutParams) lineParams).addRule(RelativeLayout.ALIGN_LEFT, R.id.indicator_title);
            ((RelativeLayout.LayoutParams) lineParams).addRule(RelativeLayout.ALIGN_RIGHT, R.id.indicator_title);
            lineParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            ((RelativeLayout.LayoutParams) lineParams).removeRule(RelativeLayout.ALIGN_LEFT);
            ((RelativeLayout.LayoutParams) lineParams).removeRule(RelativeLayout.ALIGN_RIGHT);
            lineParams.width = DimenUtils.dpToPx(holder.container.getContext(), 44.0F);
        }
        holder.container.findViewById(R.id.indicator_line).setLayoutParams(lineParams);
    }

    public BaseViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        return ImageViewHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindNormalItem(BaseViewHolder holder, int position) {
        StickerItem item = getItem(position);
        if (item == null) {
            return;
        }
        // Width is adjusted on every bind, because a recycled holder may have been sized for the
        // other kind of tab.
        adjustItemWidth(holder, item);
        bindStickerItem((ImageViewHolder) holder, item);
        ((ImageViewHolder) holder).indicatorLine.setVisibility(View.INVISIBLE);
    }

    public void setItemsWithSelection(List<StickerItem> items, List<StickerItem> selectedStickers) {
        // The selection is stored before setItems so that the rebind it triggers shows the new red
        // dots. If items is null or empty, the selection is still replaced, but the items stay and
        // nothing is rebound.
        this.selectedStickers = selectedStickers;
        super.setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createStickerViewHolder(parent, position);
    }

    @Override
    protected void bindSelectedItem(BaseViewHolder holder, int position) {
        StickerItem item = getItem(position);
        if (item == null) {
            return;
        }
        adjustItemWidth(holder, item);
        // The state styling below must follow this call, which applies the plain tint color and
        // may dim the title to 40%.
        bindStickerItem((ImageViewHolder) holder, item);
        // For the recent tab, the active icon tinted with the accent color replaces the normal
        // icon set by bindStickerItem.
        if (TextUtils.equals(AppContext.get().getResources().getString(R.string.gif_recent),
                item.name)) {
            Drawable drawable = BitmapUtils.getTintedDrawable(AppContext.get(), R.drawable.recent_active,
                    ColorUtils.getAccentColor(tintColor));
            ((ImageViewHolder) holder).iconView.setImageDrawable(drawable);
        }
        ((ImageViewHolder) holder).titleView.setAlpha(1.0f);
        ((ImageViewHolder) holder).titleView.setTextColor(ColorUtils.getAccentColor(tintColor));
        ((ImageViewHolder) holder).indicatorLine.setVisibility(View.VISIBLE);
    }

    public StickerItem getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    protected void onPageScrolled(int position) {
        // do nothing
    }

    @Override
    public StickerItem getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public void setTintColor(int tintColor) {
        super.setTintColor(tintColor);
        // Each tint change rebuilds the loading drawable from its resource and tints it, so later
        // placeholders match the current color.
        loadingDrawable = android.support.v4.content.ContextCompat.getDrawable(AppContext.get(), R.drawable.sticker_loading);
        loadingDrawable = BitmapUtils.tintDrawable(loadingDrawable, this.tintColor);
    }

}
