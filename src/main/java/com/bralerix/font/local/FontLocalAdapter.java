/*
 * Binds a list of local fonts to grid items that preview text in each font's own typeface. Each
 * item shows a selection mark and, in edit mode, a delete button. The owner supplies the list
 * through setFonts. Through OnFontActionListener it also provides the current font path and
 * receives taps. Binding works out which item is marked from the custom-theme state in
 * ThemeManager, the Theme module and that path, and the item's content description follows the
 * mark. Delete removes the item from the list, and for type 2 it also opens the system uninstall
 * screen.
 */
package com.bralerix.font.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.modularization.Theme;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FontLocalAdapter extends AutoMoreRecyclerView.AutoMoreAdapter {
    /**
     * Read both at bind time and at click time; setEditMode does not refresh, so callers must
     * notify the adapter themselves.
     */
    boolean editMode = false;
    private OnFontActionListener listener;
    /**
     * The adapter's own list: setFonts replaces its contents instead of keeping the caller's list.
     */
    private List<FontInfo> fonts;
    /**
     * Guards the clear-and-copy in setFonts.
     */
    private final Object lock = new Object();

    public FontLocalAdapter(OnFontActionListener listener) {
        this.listener = listener;
        fonts = new ArrayList<>();
    }

    /**
     * Caches the views of one home_item_font_local item, looked up once by id.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView previewText;
        public AppCompatImageView nameBg;
        public AppCompatImageButton deleteButton;
        public View selectedMark;
        public AppCompatImageView selectedIcon;
        public AppCompatImageView selectedIconBg;

        public FontViewHolder(View itemView) {
            super(itemView);
            previewText = (AppCompatTextView) itemView.findViewById(R.id.text_font_preview);
            nameBg = (AppCompatImageView) itemView.findViewById(R.id.name_bg);
            deleteButton = (AppCompatImageButton) itemView.findViewById(R.id.action_delete);
            selectedMark = itemView.findViewById(R.id.selected);
            selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.icon_selected);
            selectedIconBg = (AppCompatImageView) itemView.findViewById(R.id.icon_selected_bg);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.home_item_font_local, viewGroup, false);
        return new FontViewHolder(view);
    }

    public void setFonts(List<FontInfo> fonts) {
        // Passing an empty list empties the grid, and passing null fails in addAll after the old
        // contents were already cleared.
        synchronized (lock) {
            this.fonts.clear();
            this.fonts.addAll(fonts);
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getDataItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A position past the list end leaves the holder as it was.
        if (fonts == null || position >= fonts.size()) {
            return;
        }
        final FontInfo font = fonts.get(position);
        FontViewHolder fontHolder = (FontViewHolder) holder;
        fontHolder.previewText.setText(UrlUtils.pickString(fontHolder.previewText.getContext(), R.string.font_preview_l, R.string.font_preview_s));
        fontHolder.previewText.setTypeface(font.getTypeface(fontHolder.previewText.getContext()));
        // Type 1 fonts never get a delete button, even in edit mode; they keep the selection icons
        // instead.
        if (editMode && font.type != 1) {
            fontHolder.deleteButton.setVisibility(View.VISIBLE);
            fontHolder.selectedIcon.setVisibility(View.GONE);
            fontHolder.selectedIconBg.setVisibility(View.GONE);
            fontHolder.nameBg.setVisibility(View.VISIBLE);
        } else {
            fontHolder.deleteButton.setVisibility(View.GONE);
            fontHolder.selectedIcon.setVisibility(View.VISIBLE);
            fontHolder.selectedIconBg.setVisibility(View.VISIBLE);
            fontHolder.nameBg.setVisibility(View.GONE);
        }
        // A custom theme of font type 1 marks its own font. A custom theme that locks its font
        // marks none. Otherwise the mark follows the current font path.
        if(ThemeManager.getInstance().isCustomThemeActive()
                && ((CustomTheme) ThemeManager.getInstance().getCurrentTheme()).getThemeFontType() == 1) {
            CustomTheme customTheme = (CustomTheme)ThemeManager.getInstance().getCurrentTheme();
            boolean isSelect = font.equals(customTheme.getThemeFont());
            fontHolder.selectedMark.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        } else if(ThemeManager.getInstance().isCustomThemeActive() && ((CustomTheme) ThemeManager.getInstance().getCurrentTheme()).isFontLocked()){
            fontHolder.selectedMark.setVisibility(View.GONE);
        } else if (listener.getCurrentFontPath() == null){
            if (TextUtils.isEmpty(font.path) && Theme.isSupport() && Theme.getInstance().getThemeFontType() == null) {//系统内置字体，且主题字体不被修改
                fontHolder.selectedMark.setVisibility(View.VISIBLE);//选中
            } else {
                fontHolder.selectedMark.setVisibility(View.GONE);//未选中
            }
        } else {
            // A custom theme that is neither type 1 nor locked: once the Theme font type is set, a
            // path match counts only while the theme font is not in use.
            if(ThemeManager.getInstance().isCustomThemeActive()) {
                if (Theme.getInstance().getThemeFontType() == null){
                    if (listener.getCurrentFontPath().equals(font.path)) {
                        fontHolder.selectedMark.setVisibility(View.VISIBLE);
                    } else {
                        fontHolder.selectedMark.setVisibility(View.GONE);
                    }
                } else {
                    if (!Font.isUsingThemeFont() && listener.getCurrentFontPath().equals(font.path)) {
                        fontHolder.selectedMark.setVisibility(View.VISIBLE);
                    } else {
                        fontHolder.selectedMark.setVisibility(View.GONE);
                    }
                }
            } else {
                if (listener.getCurrentFontPath().equals(font.path)) {
                    fontHolder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    fontHolder.selectedMark.setVisibility(View.GONE);
                }
            }
        }

        // The description is built after the mark is decided, so it reads "selected" exactly when
        // the mark is visible.
        Context context = fontHolder.itemView.getContext();
        String desc;
        if (fontHolder.selectedMark.getVisibility() == View.VISIBLE) {
            desc = context.getString(R.string.setting_font_selected_tb, font.fontName);
        } else {
            desc = context.getString(R.string.setting_font_tb, font.fontName);
        }
        fontHolder.itemView.setContentDescription(desc);
        // Taps are ignored in edit mode; a full refresh after a selection moves the mark from the
        // old item to the new one.
        fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    listener.onFontSelected(font, position);
                    notifyDataSetChanged();
                }
            }
        });

        fontHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 2 starts an uninstall; for other types the item only leaves this list.
                switch (font.type) {
                    case 2:
                        // font installed as a package: ask the system to uninstall it
                        Uri packageUri = Uri.parse("package:" + font.packageName);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageUri);
                        v.getContext().startActivity(uninstallIntent);
                        break;
                    default:
                        break;
                }
                // The item is removed by FontInfo.equals right away, whether or not the user goes
                // through with the uninstall.
                fonts.remove(font);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The adapter reads getCurrentFontPath on each bind and reports taps through onFontSelected
     * with the tapped position.
     */
    public interface OnFontActionListener {
        void onFontSelected(FontInfo font, int pos);

        String getCurrentFontPath();
    }
}
