/*
 * Fills one cell of the online theme grid, whose root view is a SingleThemeView. On each bind it
 * looks up the name, author and picture views by id and sets the theme's name and author. The
 * author text is empty unless both the author object and its name are present. The preview is
 * loaded with Glide behind a placeholder colour.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.model.app.Theme;
import com.bralerix.widget.SingleThemeView;
import com.bumptech.glide.Glide;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A cell of the online theme grid: the theme's preview, name and author.
 */
public class ThemeViewHolder extends RecyclerView.ViewHolder {

    public final SingleThemeView themeView;

    public static ThemeViewHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.item_theme, parent, false));
    }

    public ThemeViewHolder(View itemView) {
        super(itemView);
        // The root of item_theme must be a SingleThemeView, or this cast throws.
        themeView = (SingleThemeView) itemView;
    }

    public void bind(Theme theme) {
        ((TextView) themeView.findViewById(R.id.theme_name)).setText(theme.name);
        ((TextView) themeView.findViewById(R.id.theme_info)).setText(
                theme.author != null && !TextUtils.isEmpty(theme.author.name) ? theme.author.name : "");
        ImageView image = (ImageView) themeView.findViewById(R.id.theme_image);
        Glide.with(themeView.getContext()).load(theme.preview)
                .placeholder(R.color.image_place_holder).into(image);
    }
}
