package com.bralerix.keyboardtheme.custom;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bralerix.font.FontInfo;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.builtin.InnerThemeMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A theme the user made in the theme creator: a built-in theme with its own four colours
 * (keyboard background, keys, key text, suggestions) and, by its font type, a font: 1 the theme
 * keeps the font the user picks, 2 it uses the keyboard's font, 3 and above it brings a font of
 * its own that cannot be changed.
 */
public class CustomTheme extends KeyboardTheme {

    public static final int COLOR_BACKGROUND = 0;
    public static final int COLOR_KEY = 1;
    public static final int COLOR_KEY_TEXT = 2;
    public static final int COLOR_SUGGESTION = 3;

    private final String id;
    private String name;
    private int version = 2;
    private int fontType = 1;
    private FontInfo themeFont;
    private final int[] colors = new int[4];

    public CustomTheme(int styleRes, String id, String name) {
        super(styleRes);
        this.id = id;
        this.name = name;
        initTheme();
    }

    @Override
    public int getThemeType() {
        return 3;
    }

    public int getThemeFontType() {
        return fontType;
    }

    public FontInfo getThemeFont() {
        return themeFont;
    }

    public void setThemeFont(FontInfo font) {
        this.themeFont = font;
    }

    public boolean isFontLocked() {
        return fontType >= 3;
    }

    public int getVersion() {
        return version;
    }

    public int getBaseStyle() {
        return styleRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getColors() {
        return colors.clone();
    }

    public void setColor(int which, int color) {
        colors[which] = color;
    }

    @Override
    protected String getThemeName() {
        return name;
    }

    @Override
    protected String getThemeKey() {
        return id;
    }

    @Override
    public Drawable getDrawableAttr(String name) {
        switch (name) {
            case "keyboardBackground":
                return new ColorDrawable(colors[COLOR_BACKGROUND]);
            case "keyBackground":
                return new ColorDrawable(colors[COLOR_KEY]);
            default:
                return super.getDrawableAttr(name);
        }
    }

    @Override
    public ColorStateList getColorAttr(String name) {
        return "keyTextColor".equals(name) ? ColorStateList.valueOf(colors[COLOR_KEY_TEXT])
                : super.getColorAttr(name);
    }

    @Override
    public int resolveIntAttr(String name, int defaultValue) {
        return "colorSuggested".equals(name) ? colors[COLOR_SUGGESTION]
                : super.resolveIntAttr(name, defaultValue);
    }

    @Override
    protected Drawable getPreviewDrawable() {
        return new ColorDrawable(colors[COLOR_BACKGROUND]);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("base", InnerThemeMapper.nameForStyle(styleRes));
        json.put("version", version);
        json.put("font_type", fontType);
        if (themeFont != null) {
            json.put("font", themeFont.toJson());
        }
        for (int i = 0; i < colors.length; i++) {
            json.put("color" + i, colors[i]);
        }
        return json;
    }

    public static CustomTheme fromJson(JSONObject json) throws JSONException {
        CustomTheme theme = new CustomTheme(InnerThemeMapper.styleForName(json.getString("base")),
                json.getString("id"), json.optString("name"));
        theme.version = json.optInt("version", 1);
        theme.fontType = json.optInt("font_type", 1);
        JSONObject font = json.optJSONObject("font");
        theme.themeFont = font != null ? FontInfo.fromJson(font) : null;
        for (int i = 0; i < theme.colors.length; i++) {
            theme.colors[i] = json.getInt("color" + i);
        }
        return theme;
    }
}
