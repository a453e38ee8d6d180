/*
 * Drives the GIF tag tab strip, where each tab shows a tag's key in upper case. Both bind paths go
 * through bindTag for the text, size and underline color, then set the alpha and colors for their
 * state. Unselected tabs are dimmed to 40% with a hidden underline, and the selected tab is fully
 * opaque in the accent color with its underline shown. Accessibility labels come from the tag's
 * name with a leading hash removed. Page scrolling does not move the selection.
 */
package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.model.keyboard.gif.GifTag;

public class GifIndicatorAdapter extends IndicatorAdapter<GifTag> {

    private String buildDescription(int id, Context context, GifTag item) {
        // Example: a name of #funny becomes funny in the label.
        String tag = stripHashPrefix(item.name);
        return context.getString(id, tag, tag);
    }

    private String stripHashPrefix(String tag) {
        // Only a hash in the first position is removed. A name without one, or with a hash further
        // in, is returned unchanged.
        if (tag.indexOf('#') == 0) {
            return tag.substring(1);
        }
        return tag;
    }

    private void bindTag(GifViewHolder holder, GifTag item) {
        // A tag with an empty key clears the title text, so a recycled holder shows no old text.
        if (item == null || TextUtils.isEmpty(item.key)) {
            holder.titleView.setText("");
            holder.titleView.setTextColor(tintColor);
            return;
        }
        // A textSize of zero or less means none was set, so the view keeps its current size.
        if (textSize > 0) {
            holder.titleView.setTextSize(textSize);
        }
        holder.titleView.setText(item.key.toUpperCase());
        holder.titleView.setTextColor(tintColor);
        holder.indicatorLine.setBackgroundColor(ColorUtils.getAccentColor(tintColor));
    }

    public BaseViewHolder createGifViewHolder(ViewGroup parent, int viewType) {
        return GifViewHolder.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void bindNormalItem(BaseViewHolder holder, int position) {
        GifTag item = getItem(position);
        if (item == null) {
            return;
        }
        ((GifViewHolder)holder).indicatorLine.setVisibility(View.INVISIBLE);
        // Unselected tabs hide the underline and are drawn at 40% opacity on a transparent
        // background.
        bindTag((GifViewHolder) holder, item);
        ((GifViewHolder)holder).titleView.setAlpha(0.4f);
        ((GifViewHolder)holder).titleView.setBackgroundColor(
                android.support.v4.content.ContextCompat.getColor(((GifViewHolder)holder).titleView.getContext(),
                        R.color.transparent));
        final Context context = holder.container.getContext();
        String description = buildDescription(R.string.fun_gif_indicator_tb, context, item);
        ((GifViewHolder)holder).titleView.setContentDescription(description);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createGifViewHolder(parent, position);
    }

    @Override
    protected void bindSelectedItem(BaseViewHolder holder, int position) {
        GifTag item = getItem(position);
        if (item == null) {
            return;
        }
        // The accent text color must be set after bindTag, which applies the plain tint color.
        // Reversing the order would leave the selected tab in the normal color.
        bindTag((GifViewHolder) holder, item);
        ((GifViewHolder)holder).titleView.setAlpha(1.0f);
        ((GifViewHolder)holder).titleView.setTextColor(ColorUtils.getAccentColor(tintColor));
        ((GifViewHolder)holder).indicatorLine.setVisibility(View.VISIBLE);
        final Context context = holder.container.getContext();
        String description = buildDescription(R.string.fun_gif_indicator_selected_tb, context, item);
        ((GifViewHolder)holder).titleView.setContentDescription(description);
    }

    public GifTag getItem(int position) {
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
    public GifTag getItemAt(int position) {
        return getItem(position);
    }
}
