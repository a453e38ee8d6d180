package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.entry.AdEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.HideKeyboardEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.MenuButtonEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.ModelEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.MoreSuggestionEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.RecommendEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.ThemeEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.VoiceEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel.EntryPos;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel.EntryType;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Which entries the function strip shows where, and the view and binder of each. The menu sits
 * on the left, the theme store on the theme's logo in the centre, the others on the right in
 * order of priority; a side shows at most getMaxEntryCount of them.
 */
public class EntryFactory {

    private EntryFactory() {
    }

    /**
     * As many entry icons as fit in half the screen width, one slot kept free for the logo.
     */
    public static int getMaxEntryCount() {
        Context context = BoardManager.getContext();
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.function_entry_icon_size);
        int halfWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        return Math.max(1, halfWidth / iconSize - 1);
    }

    /**
     * The ad entry is there only while the current theme is an installed theme, which carries the
     * ad's image and link.
     */
    public static List<EntryModel> createEntryModels() {
        List<EntryModel> models = new ArrayList<>();
        models.add(new EntryModel(EntryType.MENU, EntryPos.POS_LEFT));
        models.add(new EntryModel(EntryType.THEME, EntryPos.POS_CENTER));
        models.add(new EntryModel(EntryType.MORE_SUGGESTION, EntryPos.POS_RIGHT));
        models.add(new EntryModel(EntryType.VOICE, EntryPos.POS_RIGHT));
        models.add(new EntryModel(EntryType.HIDE_KEYBOARD, EntryPos.POS_RIGHT));
        models.add(new EntryModel(EntryType.RECOMMEND, EntryPos.POS_RIGHT));
        if (ThemeManager.getInstance().getCurrentTheme() instanceof InstalledApkTheme) {
            models.add(new EntryModel(EntryType.AD, EntryPos.POS_RIGHT));
        }
        return models;
    }

    /**
     * An icon button: the theme's icon for the entry, or a placeholder with the entry's name. The
     * paste entry is the clipboard text with its split and close buttons.
     */
    public static View createEntryView(EntryModel model, Context context) {
        if (model.getType() == EntryType.PASTE) {
            return LayoutInflater.from(context).inflate(R.layout.function_paste_item, null, false);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.function_entry_item, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.entry_image_button);
        TextView label = (TextView) view.findViewById(R.id.entry_label);
        String iconName = model.getThemeImageName();
        Drawable icon = iconName != null ? ThemeManager.getInstance().getDrawable(iconName) : null;
        if (icon != null) {
            image.setImageDrawable(icon);
            label.setVisibility(View.GONE);
        } else {
            label.setText(getLabel(model.getType()));
        }
        view.setContentDescription(context.getString(getLabel(model.getType())));
        return view;
    }

    /**
     * Binds the model's entry to the view and hands it the model.
     */
    public static EntryBinder createBinder(View view, EntryModel model) {
        EntryBinder binder = new EntryBinder(view).bindRoot(createEntry(model.getType()));
        binder.updateAll(model);
        return binder;
    }

    private static ModelEntry createEntry(EntryType type) {
        switch (type) {
            case MENU:
                return new MenuButtonEntry();
            case THEME:
                return new ThemeEntry();
            case MORE_SUGGESTION:
                return new MoreSuggestionEntry();
            case VOICE:
                return new VoiceEntry();
            case HIDE_KEYBOARD:
                return new HideKeyboardEntry();
            case RECOMMEND:
                return new RecommendEntry();
            default:
                return new AdEntry();
        }
    }

    private static int getLabel(EntryType type) {
        switch (type) {
            case MENU:
                return R.string.entry_menu;
            case THEME:
                return R.string.entry_theme;
            case MORE_SUGGESTION:
                return R.string.entry_more_suggestion;
            case VOICE:
                return R.string.entry_voice;
            case HIDE_KEYBOARD:
                return R.string.entry_hide_keyboard;
            case RECOMMEND:
                return R.string.entry_recommend;
            default:
                return R.string.entry_ad;
        }
    }
}
