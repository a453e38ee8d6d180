/*
 * Holds one process-wide typeface in a static field and chooses what callers get, preferring the
 * active theme's font over that cached value. Package scans and APK changes are handed to
 * FontManager. initFontType fills the cache once from saved settings, either from a bundled asset
 * listed in FONTLIST or from a font in an installed package. When a one-shot saved flag is set, it
 * also copies that choice into the APK theme or the custom theme. The two setters later replace
 * the cache, and setFontType also pushes the new value into an active custom theme.
 */
package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.bralerix.helper2.MiscUtils;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.font.localui.LocalFontFragment;
import com.bralerix.modularization.Font.FontChangeListener;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseCategoryFragment;

import java.util.List;

public class Font extends com.bralerix.modularization.Font {

    /**
     * Shared by all instances; null until initFontType or a setter fills it, and initFontType does
     * nothing once it is non-null.
     */
    private static Typeface mFontType = null;

    /**
     * Bundled fonts loaded from fonts/<name>.ttf in this app's assets; a saved ID from 1 to
     * FONTLIST.length picks entry ID - 1, and larger IDs select a font saved by package instead.
     */
    public static final String[] FONTLIST = {"MidoRound",
            "Joker",
            "AriaSlab"};

    /**
     * A new instance on every call; the typeface this class caches is static, not per instance.
     */
    public static Font getRealInstance() {
        return new Font();
    }

    public static boolean isUsingThemeFont() {
        // Compares references: true when themes are supported and the cached typeface is not the
        // very object the theme holds, including when only one of them is null.
        if (com.bralerix.modularization.Theme.isSupport() && mFontType != Theme.getInstance().getThemeFontType()) {
            return true;
        } else {
            return false;
        }
    }

    public static void setFontType(Typeface mFontType) {
        Font.mFontType = mFontType;
        // The theme's font is overwritten only while a custom theme is active; otherwise just the
        // cache changes.
        if (ThemeManager.getInstance().isCustomThemeActive()) {
            Theme.getInstance().setThemeFontType(Font.mFontType);
        }
    }

    /**
     * Updates only the cache, for callers that must leave any theme font untouched.
     */
    public static void setFontTypeWithoutChangeThemeFont(Typeface mFontType) {
        Font.mFontType = mFontType;
    }

    @Override
    public BaseCategoryFragment getBaseFragment() {
        return new LocalFontFragment();
    }

    @Override
    public void onScanOne(String currentPackage) {
        FontManager.getInstance().onScanOne(currentPackage);
    }

    @Override
    public void onAPKChanged(String packageName, String mimeType) {
        FontManager.getInstance().onApkChanged(packageName, mimeType);
    }

    @Override
    public String[] getFontList() {
        return FONTLIST;
    }

    @Override
    public void setFontFolder(String path) {

    }

    @Override
    public String getFontFolder() {
        return "";
    }

    @Override
    public void initFontCenter(String fontFolder, Context context) {

    }

    @Override
    public void init() {

    }

    @Override
    public Typeface getFontType(Context context) {
        // The theme font wins, the cached typeface is only a fallback, and null comes back when
        // neither is set.
        Typeface typeface = getThemeFontType(context);
        if (typeface == null) {
            if (mFontType != null) {
                // With font style 2 and a cache equal to Typeface.DEFAULT,
                // MiscUtils.createSansSerif is called on every request, because its result is not
                // stored.
                if (ThemeManager.getInstance().getFontStyle() == 2 && mFontType.equals(Typeface.DEFAULT)) {
                    typeface = MiscUtils.createSansSerif(mFontType);
                } else {
                    typeface = mFontType;
                }
            }
        }
        return typeface;
    }

    @Override
    public void initFontType(Context context) {
        // Runs its body only while the cache is empty, so repeated calls after a successful load
        // return at once.
        if (mFontType == null) {
            int fontIndex = readFontSettingID(context.getApplicationContext(), 0);
            // Example with three entries: ID 2 loads fonts/Joker.ttf, ID 4 goes to the package
            // branch, and ID 0 leaves the cache null.
            if (fontIndex >= 1) {
                if (fontIndex <= FONTLIST.length) {
                    try {
                        mFontType = Typeface.createFromAsset(context.getAssets(), "fonts/" + FONTLIST[fontIndex - 1] + ".ttf");
                    } catch (Exception ex) {
                        // A failed asset load resets the saved ID to 0, so later starts stop
                        // retrying it.
                        writeFontSettingID(context.getApplicationContext(), 0);
                    }
                    if (mFontType != null && com.bralerix.modularization.Theme.isSupport()) {
                        // The APK-theme flag is one-shot: the font is pushed into the theme and
                        // the flag is cleared.
                        if (readFontSettingWithApkTheme(context.getApplicationContext())) {
                            Theme.getInstance().setThemeFontType(mFontType);
                            writeFontSettingWithApkTheme(context.getApplicationContext(), false);
                        }
                        if (readFontSettingWithCustomTheme(context.getApplicationContext())) {
                            // The cast relies on isCustomThemeActive meaning the current theme is
                            // a CustomTheme; only a theme with font type 1 receives the bundled
                            // font.
                            if (ThemeManager.getInstance().isCustomThemeActive() && ((CustomTheme) ThemeManager.getInstance().getCurrentTheme()).getThemeFontType() == 1) {
                                ((CustomTheme) ThemeManager.getInstance().getCurrentTheme()).setThemeFont(new FontInfo(FONTLIST[fontIndex - 1],
                                        "fonts/" + FONTLIST[fontIndex - 1] + ".ttf", null, null, true, 1));
                            }
                            // Cleared even when no theme was updated, so the custom-theme copy is
                            // attempted only once.
                            writeFontSettingWithCustomTheme(context.getApplicationContext(), false);
                        }
                    }
                } else {
                    // IDs above FONTLIST.length select a font saved by package name, font name and
                    // file path.
                    String fonPkg = readFontSettingPackageName(context.getApplicationContext(), null);
                    String fontName = readFontSettingName(context.getApplicationContext(), null);
                    String path = readFontSettingPath(context.getApplicationContext(), null);
                    if (fontName != null && fonPkg != null) {
                        try {
                            Context pkgContext = context.createPackageContext(fonPkg, Context.CONTEXT_IGNORE_SECURITY);
                            // The package context is created first, so an unknown package throws
                            // before either load; this app's own font is read from the saved path,
                            // and another package's font from its assets.
                            if (fonPkg.equals(context.getPackageName())) {
                                mFontType = Typeface.createFromFile(path);
                            } else {
                                mFontType = Typeface.createFromAsset(pkgContext.getAssets(), "fonts/" + fontName + ".ttf");
                            }
                        } catch (Exception ex) {
                            // Any failure clears the saved ID, package and name, so the next start
                            // falls back to no bundled font.
                            writeFontSettingID(context.getApplicationContext(), 0);
                            writeFontSettingPackageName(context.getApplicationContext(), null);
                            writeFontSettingName(context.getApplicationContext(), null);
                        }
                        if (mFontType != null) {
                            if (readFontSettingWithApkTheme(context.getApplicationContext())) {
                                Theme.getInstance().setThemeFontType(mFontType);
                                writeFontSettingWithApkTheme(context.getApplicationContext(), false);
                            }
                            if (readFontSettingWithCustomTheme(context.getApplicationContext())) {
                                if (ThemeManager.getInstance().isCustomThemeActive()) {
                                    CustomTheme curTheme = (CustomTheme) ThemeManager.getInstance().getCurrentTheme();
                                    if (curTheme.getThemeFontType() == 1) {
                                        // Type 3 marks a package font, and fromAssets is true only
                                        // for another package's font, matching how it was loaded
                                        // above.
                                        curTheme.setThemeFont(new FontInfo(fontName, path, "hiFont", fonPkg, !fonPkg.equals(context.getPackageName()), 3));
                                    }
                                }
                                writeFontSettingWithCustomTheme(context.getApplicationContext(), false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Typeface getThemeFontType(Context context) {
        // A custom theme with font type 1 or at least 3 and a stored font supplies its FontInfo
        // typeface first; otherwise the APK theme's typeface is returned when supported, else
        // null.
        if (ThemeManager.getInstance().isCustomThemeActive()) {
            CustomTheme curTheme = (CustomTheme) ThemeManager.getInstance().getCurrentTheme();
            if ((curTheme.getThemeFontType() == 1 || curTheme.getThemeFontType() >= 3) && curTheme.getThemeFont() != null) {
                return curTheme.getThemeFont().getTypeface(context);
            }
        }
        if (com.bralerix.modularization.Theme.isSupport() && com.bralerix.modularization.Theme.getInstance().getThemeFontType() != null) {
            return com.bralerix.modularization.Theme.getInstance().getThemeFontType();
        } else {
            return null;
        }
    }

    @Override
    public AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, FontChangeListener callback, String fontPkg, String fontName) {
        // Builds a new task on each call; an AsyncTask can be executed only once.
        return new FontScanTask(activity, callback, fontPkg, fontName);
    }

}
