/*
 * Edits a custom theme held in memory. onCreate loads the theme whose id came in the intent, or
 * builds a new one from the current built-in theme, and loads its colour array into the picker.
 * Each picker change writes one slot of that array and repaints the preview. Save stores the theme
 * with ThemeManager, applies it, closes this screen and opens the try-out screen under the theme's
 * name.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.builtin.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.widget.ColorPickerView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.UUID;

/**
 * Makes (or edits) a theme of the user's own: the four tracks of the colour picker set the
 * keyboard background, the keys, the key text and the suggestions, shown on a small preview.
 * Saving applies the theme.
 */
public class ThemeCreatorActivity extends ToolBarActivity {

    private static final String EXTRA_THEME_ID = "extra_theme_id";
    /**
     * Fallback colours, one per slot in the order background, key, key text, suggestion; newTheme
     * uses them when the base theme gives no plain colour.
     */
    private static final int[] DEFAULT_COLORS = {0xFF263238, 0xFF455A64, 0xFFFFFFFF, 0xFFB0BEC5};

    private CustomTheme theme;
    private View previewKeyboard;
    private TextView previewKey;
    private TextView previewSuggestion;

    public static Intent createIntent(Context context) {
        return new Intent(context, ThemeCreatorActivity.class);
    }

    /**
     * Edits the user's theme of this id.
     */
    public static Intent createIntent(Context context, String themeId) {
        return createIntent(context).putExtra(EXTRA_THEME_ID, themeId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_creator;
    }

    @Override
    protected String getPageName() {
        return "ThemeCreator";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_theme_creator);
        // A missing id, or one that matches no saved custom theme, gives null, and then a new
        // theme is made instead of one being edited.
        theme = findTheme(getIntent().getStringExtra(EXTRA_THEME_ID));
        if (theme == null) {
            theme = newTheme();
        }
        previewKeyboard = findViewById(R.id.preview_keyboard);
        previewKey = (TextView) findViewById(R.id.preview_key);
        previewSuggestion = (TextView) findViewById(R.id.preview_suggestion);
        ColorPickerView picker = (ColorPickerView) findViewById(R.id.color_picker);
        picker.setValues(theme.getColors());
        picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPickerView.ColorTrack track, int color) {
                // The track's index picks the slot in the theme's colour array; updatePreview
                // reads the same slots through the COLOR_ constants.
                theme.setColor(track.getIndex(), color);
                updatePreview();
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme is stored and then applied. This screen then finishes, so the try-out
                // screen replaces it and Back does not return to the editor.
                ThemeManager.getInstance().saveCustomTheme(theme);
                ThemeManager.getInstance().applyTheme(theme, false);
                finish();
                startActivity(ThemeTryActivity.createIntentWithName(ThemeCreatorActivity.this,
                        "theme", theme.getName(), -1));
            }
        });
        updatePreview();
    }

    /**
     * A linear search of the saved custom themes by id; a null or empty id returns null without
     * searching.
     */
    private CustomTheme findTheme(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (CustomTheme custom : ThemeManager.getInstance().getCustomThemes()) {
            if (id.equals(custom.getThemeId())) {
                return custom;
            }
        }
        return null;
    }

    /**
     * A new theme on the current built-in theme (the default one when another kind is current),
     * starting from its colours where they are plain colours.
     */
    private CustomTheme newTheme() {
        KeyboardTheme current = ThemeManager.getInstance().getCurrentTheme();
        // Only a built-in theme can serve as the base, so any other kind of current theme is
        // replaced by the GORGEOUS built-in style.
        InnerKeyboardTheme base = current instanceof InnerKeyboardTheme ? (InnerKeyboardTheme) current
                : ThemeManager.getInstance().getInnerTheme(R.style.KeyboardTheme_GORGEOUS);
        // The number in the default name is one more than the count of saved custom themes; with
        // two saved, the new theme is numbered 3.
        int count = ThemeManager.getInstance().getCustomThemes().size() + 1;
        // The random id is what findTheme later matches when this theme is opened for editing.
        CustomTheme created = new CustomTheme(base.getStyleId(), UUID.randomUUID().toString(),
                getString(R.string.custom_theme_name, count));
        created.setColor(CustomTheme.COLOR_BACKGROUND, colorOf(base.getDrawableByName("keyboardBackground"), DEFAULT_COLORS[0]));
        created.setColor(CustomTheme.COLOR_KEY, colorOf(base.getDrawableByName("keyBackground"), DEFAULT_COLORS[1]));
        // The key text takes the list's default colour, the one used when no state such as pressed
        // applies; with no list, the fallback slot is used.
        created.setColor(CustomTheme.COLOR_KEY_TEXT, base.getColorStateListByName("keyTextColor") != null
                ? base.getColorStateListByName("keyTextColor").getDefaultColor() : DEFAULT_COLORS[2]);
        created.setColor(CustomTheme.COLOR_SUGGESTION, base.getColorValue("colorSuggested", DEFAULT_COLORS[3]));
        return created;
    }

    /**
     * Only a plain ColorDrawable has a single colour to read; an image, a gradient or null gives
     * the fallback.
     */
    private static int colorOf(Drawable drawable, int defaultColor) {
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : defaultColor;
    }

    /**
     * The preview takes its colours straight from the theme's array, so it always shows what Save
     * would store.
     */
    private void updatePreview() {
        int[] colors = theme.getColors();
        previewKeyboard.setBackgroundColor(colors[CustomTheme.COLOR_BACKGROUND]);
        previewKey.setBackgroundColor(colors[CustomTheme.COLOR_KEY]);
        previewKey.setTextColor(colors[CustomTheme.COLOR_KEY_TEXT]);
        previewSuggestion.setTextColor(colors[CustomTheme.COLOR_SUGGESTION]);
    }
}
