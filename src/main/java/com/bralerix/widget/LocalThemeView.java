/*
 * Binds a KeyboardTheme to a theme card, switching between an edit layout and a normal layout and
 * marking the theme that is currently in use.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;

public class LocalThemeView extends SingleThemeView {
    public LocalThemeView(Context context) {
        super(context);
    }

    public LocalThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The edit layout applies only when isEditState is true and the theme type is not 1: delete is
     * shown, name and info are hidden, and edit is shown only for a CustomTheme with version above
     * 1. Otherwise the card shows name and info with no delete or edit button. The action button
     * is always made invisible and the badge always hidden.
     */
    public void bindTheme(KeyboardTheme theme, boolean isEditState) {
        actionButton.setVisibility(View.INVISIBLE);
        if (isEditState && theme.getType() != 1) {
            if (theme instanceof CustomTheme && ((CustomTheme) theme).getVersion() > 1) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setContentDescription(getContext().getString(R.string.theme_mgr_edit_tb, theme.getName()));
            } else {
                editButton.setVisibility(View.GONE);
            }

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setContentDescription(getContext().getString(R.string.theme_mgr_delete_tb, theme.getName()));
            nameView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            editOverlay.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editButton.setContentDescription(getContext().getString(R.string.theme_mgr_edit_tb, theme.getName()));
            editOverlay.setVisibility(View.GONE);
        }

        badgeView.setVisibility(View.GONE);
        Drawable icon = theme.getIcon();
        if (icon == null) {
            // Themes without an icon fall back to the launcher image.
            themeImage.setImageResource(R.mipmap.ic_launcher_keyboard);
        } else {
            themeImage.setImageDrawable(icon);
        }

        // The content description differs for the current theme so it is read out as selected.
        if (ThemeManager.getInstance().isCurrentTheme(theme)) {
            selectedIcon.setVisibility(View.VISIBLE);
            setContentDescription(getContext().getString(R.string.theme_name_selected_tb, theme.getName()));
        } else {
            selectedIcon.setVisibility(View.GONE);
            setContentDescription(getContext().getString(R.string.theme_name_tb, theme.getName()));
        }

    }
}
