/*
 * Lists the fonts on the device in a grid and applies the one the user taps. A FontScanTask scans
 * on the AsyncTask thread pool and reports back through onLoadStart, onSelectedIndexChanged and
 * onFontsLoaded, which feed the adapter. A selection first checks the setup wizard and the
 * custom-theme font rules. It then saves the package, name, path and id, sets the keyboard
 * typeface, opens the try screen and logs the choice. onViewCreated builds the grid and starts a
 * scan, onPause cancels a running scan, and onResume reloads the saved font and scans again while
 * no list has arrived.
 */
package com.bralerix.font.localui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.font.FontScanTask;
import com.bralerix.font.local.FontLocalAdapter;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseCategoryFragment;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.UltimateRecyclerView;

import java.util.List;

public class LocalFontFragment extends BaseCategoryFragment implements FontLocalAdapter.OnFontActionListener, com.bralerix.modularization.Font.FontChangeListener {

    private UltimateRecyclerView recyclerView;
    private FontLocalAdapter adapter;
    /**
     * Non-null only while a scan runs; set back to null when the list arrives or on pause.
     */
    private FontScanTask loadTask;
    private List<FontInfo> fonts;
    private String packageName;
    private String fontName;
    private String fontPath;
    private Typeface currentTypeface = Typeface.DEFAULT;

    /**
     * Called from both onViewCreated and onResume; the null check keeps the second call from
     * starting a second scan.
     */
    private void startLoading() {
        if (loadTask == null) {
            // The saved font is read here, since onViewCreated runs before onResume reads it.
            loadTask = new FontScanTask(getActivity(), this,
                    Font.readFontSettingPackageName(getContext().getApplicationContext(), null),
                    Font.readFontSettingName(getContext().getApplicationContext(), null));
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null or empty list shows the empty view and leaves the adapter holding whatever it had
     * before.
     */
    private synchronized void refreshAdapter() {
        if (fonts == null || fonts.size() == 0) {
            recyclerView.showEmpty();
        } else {
            adapter.setFonts(fonts);
        }
    }

    /**
     * Writes the three fields as a group, so they must be assigned before this call.
     */
    private void saveFontSettings() {
        Font.writeFontSettingPackageName(getContext().getApplicationContext(), packageName);
        Font.writeFontSettingName(getContext().getApplicationContext(), fontName);
        Font.writeFontSettingPath(getContext().getApplicationContext(), fontPath);
    }

    @Override
    public void onLoadStart() {
        recyclerView.showProgress();
    }

    /**
     * The saved font's place in the new list; the saved font id is that place, so it follows.
     */
    @Override
    public void onSelectedIndexChanged(int index) {
        // A negative index, or a fragment no longer attached to a context, leaves the saved id as
        // it is.
        if (index >= 0 && getContext() != null) {
            Font.writeFontSettingID(getContext().getApplicationContext(), index);
        }
    }

    @Override
    public void onLoadProgress(int type) {
    }

    @Override
    public void onFontSelected(FontInfo font, int position) {
        // While setup is still needed, the wizard's final step is shown and the selection is
        // dropped.
        if (SetupWizardHelper.getInstance().needsSetup(getContext())) {
            SetupWizardHelper.getInstance().showFinalStep(getContext());
        } else {
            if(Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) {//使用自定义字体，需要将主题字体置回未修改
                Font.writeFontSettingWithApkTheme(getContext().getApplicationContext(), true);
                Theme.getInstance().setThemeFontType(null);
            }
            // A locked custom theme stops the selection: a dialog offers to open the local theme
            // list, and nothing is saved.
            if (ThemeManager.getInstance().isCustomThemeActive()) {
                CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getCurrentTheme();
                if (customTheme.isFontLocked()) {
                    showDialog(new MaterialDialog.Builder(getContext())
                            .content(R.string.msg_font_can_not_set_for_custom_theme)
                            .positiveText(R.string.action_modify_custom_theme)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = CategoryLocalActivity.createIntent(getContext().getApplicationContext(), 0,
                                            getString(R.string.local_button_text, getString(R.string.title_theme)));
                                    startActivity(intent);
                                }
                            })
                            .negativeText(R.string.action_ok)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build());
                    return;
                }
                if (Theme.isSupport()) {
                    // For a custom theme of font type 1 the font is stored in the theme; tapping
                    // the font it already holds returns before saving, logging or opening the try
                    // screen.
                    if (customTheme.getThemeFontType() == 1) {
                        if (customTheme.getThemeFont() != null) {
                            //当前的自定义字体和需要修改的相同，则直接返回
                            if (customTheme.getThemeFont().equals(font)) {
                                return;
                            }
                        }
                        customTheme.setThemeFont(font);
                        Font.writeFontSettingWithCustomTheme(getContext().getApplicationContext(), true);
                    }
                }
            }
            // Only the tapped item is refreshed here; the adapter's click handler calls
            // notifyDataSetChanged after this returns.
            adapter.notifyItemChanged(position);
            packageName = font.packageName;
            fontName = font.fontName;
            fontPath = font.path;
            currentTypeface = font.getTypeface(getContext());
            // Any cool font style in use is reset to empty when a font is chosen here.
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                CoolFont.getInstance().writeCoolFontStyle(getContext(), "");
            }
            saveFontSettings();
            // The saved id is the tapped position in the current list, the same rule
            // onSelectedIndexChanged keeps after a rescan.
            Font.writeFontSettingID(getContext().getApplicationContext(), position);

            KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
            settings.setVisible(true);
            // Position 0 goes through setFontTypeWithoutChangeThemeFont, and every other position
            // goes through setFontType.
            if (position != 0) {
                Font.setFontType(currentTypeface);
            } else {
                Font.setFontTypeWithoutChangeThemeFont(currentTypeface);
            }

            // The same extra (font name, and position as a string) is passed to both the trace and
            // the analytics report.
            EventTracker.Extra extra = EventTracker.newExtra()
                    .putString("n", font.fontName)
                    .putString("i", String.valueOf(position));
            getContext().startActivity(ThemeTryActivity.createIntentWithName(getContext(), "font", font.fontName, position));
            RnnTrace.logCommitDetailed(getContext(), "font_local", "font_apply", "item", extra);
            AnalyticsReporter.getInstance().reportEventWithFlags("font_local_font_apply", extra.getBundle(), 2);
        }
    }

    @Override
    public void onFontsLoaded(List<FontInfo> fonts) {
        System.gc();
        // The scanned list is kept so that onResume does not scan again.
        this.fonts = fonts;
        refreshAdapter();
        // Cleared after the list is applied, so a later startLoading can start a new scan.
        loadTask = null;
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Before onViewCreated there is no adapter and the call has no effect.
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadCancelled() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A scan cut short here is started again in onResume.
        if (loadTask != null) {
            // Passing true lets the running scan be interrupted.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved font is read again on each resume; fontPath is what the adapter uses to place
        // the mark.
        packageName = Font.readFontSettingPackageName(getContext().getApplicationContext(), null);
        fontName = Font.readFontSettingName(getContext().getApplicationContext(), null);
        fontPath = Font.readFontSettingPath(getContext().getApplicationContext(), null);
        // Once a list has arrived, resuming does not start a new scan.
        if (fonts == null) {
            startLoading();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The span count comes from an integer resource.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_font_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FontLocalAdapter(this);
        recyclerView.setAdapter(adapter);
        // Progress is shown before the scan starts; onLoadStart shows it again once the task
        // reports.
        recyclerView.showProgress();
        startLoading();
    }

    @Override
    public String getCurrentFontPath() {
        // Null when no path is saved, which the adapter treats as the built-in font case.
        return fontPath;
    }
}
