/*
 * Drives the emoji category tab strip, where each tab shows a tinted icon for one category. The
 * selected tab shows an accent-tinted selected icon, a visible underline and a selected
 * accessibility label. Categories span ranges of pages. onPageScrolled maps a page to the category
 * that contains it, logs a slide event when the category changes and moves the selection through
 * setCurrentPosition, which keeps selectedIndex in step with the base adapter's position.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.inputmethod.log.RnnTrace;

public class EmojiIndicatorAdapter extends IndicatorAdapter<EmojiIndicatorAdapter.EmojiCategory> {

    /**
     * Index of the category last selected, compared in onPageScrolled so that a slide is logged
     * only when the category really changes.
     */
    private int selectedIndex;

    public static class EmojiCategory extends IndicatorItem {
        /**
         * Number of pages in this category. Together with the inherited index it defines the page
         * range from index up to index + itemCount, exclusive.
         */
        public int itemCount;
        public int iconRes;
        public int selectedIconRes;
        public int titleRes;
    }

    public IndicatorAdapter.BaseViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the holder must set its own RecyclerView layout params.
        View convertView = View.inflate(parent.getContext(),
                R.layout.keyboard_emoji_indicator_layout, null);
        return new EmojiViewHolder(convertView);
    }

    @Override
    public void bindNormalItem(BaseViewHolder holder, int position) {
        EmojiCategory item = getItem(position);
        if (null == item) {
            return;
        }
        // Unselected tabs use the plain icon tinted with the base tint color. The underline is
        // made INVISIBLE rather than GONE, so the tab keeps its size.
        Drawable drawable = BitmapUtils.getTintedDrawable(((EmojiViewHolder)holder).iconView.getContext(),
                item.iconRes, tintColor);
        ((EmojiViewHolder) holder).iconView.setImageDrawable(drawable);
        ((EmojiViewHolder)holder).indicatorLine.setVisibility(View.INVISIBLE);
        final Context context = ((EmojiViewHolder)holder).container.getContext();
        String description = context.getString(R.string.fun_emoji_indicator_tb,
                context.getString(item.titleRes), context.getString(item.titleRes));
        ((EmojiViewHolder)holder).container.setContentDescription(description);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createEmojiViewHolder(parent, position);
    }

    private class EmojiViewHolder extends IndicatorAdapter.BaseViewHolder {
        public ImageView iconView;
        public View indicatorLine;

        public EmojiViewHolder(View convertView) {
            super(convertView);
            iconView = (ImageView) convertView.findViewById(R.id.indicator);
            indicatorLine = convertView.findViewById(R.id.indicator_line);
            // Fallback width in pixels, used if the dimension lookup throws. The row is as wide as
            // keyboard_emoji_indicator_height and fills the strip's height.
            int indicatorHeight = 80;
            try {
                indicatorHeight =  (int) iconView.getResources().getDimension(R.dimen.keyboard_emoji_indicator_height);
            } catch (Exception e) {/* ignore */}
            convertView.setLayoutParams(new RecyclerView.LayoutParams(indicatorHeight, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void bindSelectedItem(BaseViewHolder holder, int position) {
        EmojiCategory item = getItem(position);
        if (null == item) {
            return;
        }
        // Selected tabs use the accent form of the tint for both the icon and the underline.
        int tintColor = ColorUtils.getAccentColor(this.tintColor);
        Drawable drawable = BitmapUtils.getTintedDrawable(((EmojiViewHolder)holder).iconView.getContext(),
                item.selectedIconRes, tintColor);
        ((EmojiViewHolder)holder).iconView.setImageDrawable(drawable);
        ((EmojiViewHolder)holder).indicatorLine.setBackgroundColor(tintColor);
        ((EmojiViewHolder)holder).indicatorLine.setVisibility(View.VISIBLE);
        final Context context = ((EmojiViewHolder)holder).container.getContext();
        String description = context.getString(R.string.fun_emoji_indicator_selected_tb,
                context.getString(item.titleRes));
        ((EmojiViewHolder)holder).container.setContentDescription(description);
    }

    public EmojiCategory getItem(int position) {
        // Out-of-range positions return null, and both bind methods then return without touching
        // the holder.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void setCurrentPosition(int position) {
        super.setCurrentPosition(position);
        selectedIndex = position;
    }

    @Override
    public void onPageScrolled(int position) {
        // Example: with categories at index 0 (12 pages) and index 12 (8 pages), page 15 falls in
        // category 1, since 12 <= 15 < 20. A page outside every range changes nothing.
        for (int index = 0; index < items.size(); index++) {
            EmojiCategory category = items.get(index);
            if (position >= category.index && position < category.index + category.itemCount) {
                if (selectedIndex != index) {
                    EventTracker.Extra extra = EventTracker.newExtra();
                    extra.putString("type", "slide");
                    extra.putString("i", String.valueOf(index));
                    RnnTrace.logEventDetailed(AppContext.get(), "keyboard_emoji", "category", "item", extra);
                    selectedIndex = index;
                }
                // Called even when the category is unchanged; updatePosition then does nothing
                // because the position already matches.
                setCurrentPosition(index);
                break;
            }
        }
    }

    @Override
    public EmojiCategory getItemAt(int position) {
        return getItem(position);
    }


}
