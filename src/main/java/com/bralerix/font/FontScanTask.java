/*
 * Builds the list of fonts a user can pick from, on a background thread. It adds a Default entry,
 * each FONTLIST font, then each .ttf in the fonts asset folder of every font package FontManager
 * reports. onPreExecute signals the start, the background step reports the index matching the
 * given package and name, and onPostExecute delivers the list to the listener.
 */
package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.bralerix.modularization.Font.FontChangeListener;
import com.bralerix.modularization.Theme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontScanTask extends AsyncTask {

    private Activity activity;
    private FontChangeListener callback;

    /**
     * The currently chosen font; when either value is null, no entry is selected.
     */
    private String selectedPackage, selectedName;

    private class PackageFontFile {

        String packageName, fileName, appName;

        PackageFontFile(String pUsingPackage, String appName, String pUsingName) {
            this.packageName = pUsingPackage;
            this.appName = appName;
            this.fileName = pUsingName;
        }
    }

    /**
     * Example: three bundled fonts and one package holding a.ttf and b.ttf give Default at 0, the
     * bundled fonts at 1 to 3, then a and b at 4 and 5.
     */
    protected List<FontInfo> loadFonts(Void... voids) {
        List<FontInfo> fontList = new ArrayList<>();
        fontList.add(new FontInfo("Default", null, null, null, false, 1));
        for (String font : Font.FONTLIST) {
            fontList.add(new FontInfo(font, "fonts/" + font + ".ttf", null, null, true, 1));
        }

        List<PackageFontFile> fontFiles = new ArrayList<>();
        ArrayList<String> packageList = null;
        // the package list may not be ready yet; retry for up to a second
        for (int i = 0; i < 10; i++) {
            packageList = FontManager.getInstance().getInstalledFontPackages();
            if (packageList != null) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
        }
        // If the list is still null after ten tries, only the Default and bundled entries are
        // returned.
        if (packageList != null) {
            for (String pkgStr : packageList) {
                try {
                    // A missing package or unreadable assets are logged and skipped, so one bad
                    // package does not stop the scan.
                    Context themeContext = activity.createPackageContext(pkgStr, Context.CONTEXT_IGNORE_SECURITY);
                    String[] fonts = themeContext.getAssets().list("fonts");
                    String appName = Theme.getAppName(themeContext);
                    for (String fontName : fonts) {
                        if (fontName.endsWith(".ttf")) {
                            fontFiles.add(new PackageFontFile(pkgStr, appName, fontName));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (PackageFontFile file : fontFiles) {
            String path = "fonts/" + file.fileName;
            // Every ".ttf" occurrence is removed from the name, while the asset path keeps the
            // full file name.
            String name = file.fileName.replace(".ttf", "");
            fontList.add(new FontInfo(name, path, file.appName, file.packageName, true, 2));
        }

        int size = fontList.size(), selectedIndex = -1;
        // Default and bundled entries have a null package, so only package fonts can match; with
        // several matches the last wins, and no match leaves -1.
        for (int i = 0; i < size; i++) {
            FontInfo font = fontList.get(i);
            if (selectedPackage != null && selectedName != null) {
                if (selectedPackage.equals(font.packageName) && selectedName.equals(font.fontName)) {
                    selectedIndex = i;
                }
            }
        }
        // Called on the background thread, before the list reaches onPostExecute.
        callback.onSelectedIndexChanged(selectedIndex);
        return fontList;
    }

    protected void publishFonts(List<FontInfo> fonts) {
        callback.onFontsLoaded(fonts);
    }

    public FontScanTask(Activity activity, FontChangeListener callback, String packageName, String name) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.selectedPackage = packageName;
        this.selectedName = name;
    }

    @Override
    protected List<FontInfo> doInBackground(Object[] params) {
        return loadFonts();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The raw AsyncTask type makes result an Object; it is the list that loadFonts returned.
        publishFonts((List<FontInfo>) result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }
}
