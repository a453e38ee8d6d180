/*
 * Shows a theme detail screen that fills itself from an Item or Theme in the intent, then from a
 * network lookup, and drives one download/apply button. bindItem and bindTheme record the download
 * URL and package name, and loadNativeAd turns them into one of four button states that
 * updateButtonState applies. While the screen is started, a local broadcast receiver follows
 * download status and progress for the matching URL and feeds the same state and progress methods.
 * Listeners attached by updateButtonState start a pack download, restart it, or apply the
 * installed theme and open the try screen. With the theme flow flag off, binding goes through the
 * base class and the download click opens a link instead.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.download.DownloadManager;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.resources.ApkTheme;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.widget.transform.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Response;

import java.net.URLEncoder;

public class ThemeDetailActivity extends BaseDetailActivity<Theme> implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is read in onClick only when the home theme
     * layout flag is on and source2 is "home": 1 and 2 pick the link source, and any other value
     * makes the click fail. It is also logged as homeADLayout.
     */
    public static int layoutMode = 0;

    /**
     * Filled from the "key_theme" extra or replaced by the network result in loadContent. It stays
     * null while only an Item has been bound, and then both download paths ignore taps.
     */
    private Theme theme;
    private Designer designer;

    /**
     * Ties this screen to a download task: it is looked up in DownloadManager and compared with
     * the "url" extra of each broadcast. bindItem overwrites it, but bindTheme fills it only when
     * empty, so an Item's URL wins over the fetched Theme's.
     */
    private String downloadUrl = null;
    private String packageName = null;

    /**
     * Read from the same "key_source" extra and compared with "home" in onClick to choose the home
     * layout path.
     */
    private String source2;

    private AppCompatImageView cancelDownloadButton;
    private RelativeLayout downloadLayout;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentView;
    /**
     * Created lazily and reused across switches into the downloading state.
     */
    private RetryDownloadListener retryDownloadListener;
    private DownloadStatusReceiver downloadStatusReceiver;

    /**
     * Caches the installed ApkTheme for packageName, looked up on the first apply click.
     */
    private ApkTheme appliedTheme;

    private String categoryName;
    private int position;
    private int fromLayout;
    /**
     * Set by bindItem. When it is non-empty, bindTheme skips its own preview so the item image is
     * not replaced.
     */
    private String previewUrl = null;
    private String itemString;

    /**
     * Stores only the item and source, so the analytics extras omit "s" and "i" and position reads
     * as 0.
     */
    public static Intent createIntentFromItem(Context context, Item item, String from, int layoutMode) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", from);
        return intent;
    }

    /**
     * Also carries category name, position and item string; an item string of "slider" makes
     * bindItem skip the item's preview image.
     */
    public static Intent createIntentFromItemDetailed(Context context, Item item, String from, String categoryName, int position, String itemString) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", from);
        intent.putExtra("key_category_name", categoryName);
        intent.putExtra("key_postion", position);
        intent.putExtra("item_string", itemString);
        return intent;
    }

    /**
     * Passes a full Theme, so onCreate binds it directly instead of an Item; loadContent still
     * fetches it again by key.
     */
    public static Intent createIntentFromTheme(Context context, Theme theme, String from, String categoryName, int position) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_source", from);
        intent.putExtra("key_category_name", categoryName);
        intent.putExtra("key_postion", position);
        return intent;
    }

    // States: 0 applied, 1 installed, 2 downloading, 3 not downloaded
    private void updateButtonState(int downloadStatus) {

        // findViewById leaves these null if the layout lacks them; in that case the call does
        // nothing.
        if (downloadLayout == null || downloadButton == null) {
            return;
        }

        switch (downloadStatus) {
            // Downloading: hides the button, shows the progress row and makes the cancel icon
            // start the download again. Clearing the button's listener keeps a second start from
            // the button impossible.
            case 2:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                if (retryDownloadListener == null) {
                    retryDownloadListener = new RetryDownloadListener();
                }
                cancelDownloadButton.setOnClickListener(retryDownloadListener);
                downloadButton.setOnClickListener(null);
                break;
            // Installed but not applied: each call attaches a fresh ApplyThemeListener.
            case 1:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.apply));
                downloadButton.setOnClickListener(new ApplyThemeListener());
                break;
            case 3:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.download));
                downloadButton.setOnClickListener(new StartDownloadListener());
                break;
            // Already applied: the button shows only a label and has no click action.
            case 0:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.applied));
                downloadButton.setOnClickListener(null);
                break;
            // Any other value, such as the -1 default of a broadcast without "status", leaves the
            // views unchanged.
            default:
                break;
        }
    }

    /**
     * Writes the same value to the bar and the label; for example, 42 sets the bar to 42 and the
     * text to "42%".
     */
    private void updateDownloadProgress(int progress) {
        if (downloadProgressBar == null || downloadPercentView == null) {
            return;
        }
        downloadProgressBar.setProgress(progress);
        downloadPercentView.setText(progress + "%");
    }

    /**
     * Called from onStart, so the button state picks up changes made while the receiver was
     * unregistered.
     */
    private void slideInInfo() {
        if (FeatureFlags.themeFlowEnabled) {
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        // Checks applied first, then installed, then an existing DownloadManager task, and
        // otherwise reports not downloaded. For example, an installed theme that also has a
        // pending task still yields 1.
        boolean isApplied = ThemeManager.getInstance().isThemeApplied(packageName);
        int downloadingState = isApplied ? 0 : (ThemeManager.getInstance().isThemeInstalled(packageName) ?
                1 : (DownloadManager.getInstance().findTask(downloadUrl) == null ? 3
                : 2));
        updateButtonState(downloadingState);
    }

    @Override
    protected synchronized void bindItem(Context context, Item item) {
        if (FeatureFlags.themeFeatureEnabled) {
            // A "slider" item clears previewUrl, so no item image loads here and bindTheme may
            // later load the theme preview instead.
            if ("slider".equals(itemString)) {
                previewUrl = null;
            } else {
                previewUrl = item.image;
            }

            // Loads only when the base class shows a preview; placeholder and error both use the
            // default background.
            if (showsPreview() && !TextUtils.isEmpty(previewUrl)) {
                if (!TextUtils.isEmpty(previewUrl)) {
                    Glide.with(this)
                            .load(previewUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .centerCrop()
                            .placeholder(R.drawable.image_default_bg)
                            .error(R.drawable.image_default_bg)
                            .into(previewImage);
                }
            }
            if (FeatureFlags.themeFlowEnabled) {
                super.itemName = item.name;
                // On devices for which isSpecialDevice is true, the item's own download URL is
                // rewritten from .7z to .apk with replaceAll before it is stored.
                if (ScreenUtils.isSpecialDevice() && item.downloadUrl != null)
                    item.downloadUrl = item.downloadUrl.replaceAll(".7z", ".apk");
                downloadUrl = item.downloadUrl;
                packageName = item.pkgName;
                // Needs both downloadUrl and packageName, which are set just above.
                loadNativeAd();
            } else {
                // Without the theme flow, the base class binds the item itself.
                super.bindItem(context, item);
            }
        } else {
            super.bindItem(context, item);
        }
    }

    @Override
    public String getPageName() {
        return "ThemeDetail";
    }

    /**
     * Runs from onCreate for an intent theme and again from the network callback, so the second
     * call finds fields already filled.
     */
    protected void bindTheme(Theme theme) {
        if (theme == null) {
            return;
        }

        String previewImageUrl = null;
        if (FeatureFlags.themeFeatureEnabled && FeatureFlags.themeFlowEnabled) {
            super.itemName = theme.name;
            if (ScreenUtils.isSpecialDevice() && theme.downloadUrl != null)
                theme.downloadUrl = theme.downloadUrl.replaceAll(".7z", ".apk");
            // Values set by bindItem or an earlier call are kept; only empty fields take the
            // theme's values.
            if (TextUtils.isEmpty(this.downloadUrl)) {
                this.downloadUrl = theme.downloadUrl;
            }
            if (TextUtils.isEmpty(this.packageName)) {
                this.packageName = theme.pkgName;
            }
            previewImageUrl = theme.preview;
            // The theme preview is used only when bindItem set no preview URL.
            if (showsPreview() && TextUtils.isEmpty(this.previewUrl) && !TextUtils.isEmpty(previewImageUrl)) {
                Glide.with(this)
                        .load(previewImageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .centerCrop()
                        .placeholder(R.drawable.image_default_bg)
                        .error(R.drawable.image_default_bg)
                        .into(previewImage);
            }

            // This class's showsDesigner returns true, so here the author block depends only on
            // theme.author being present.
            if (showsDesigner() && theme.author != null) {
                if (!TextUtils.isEmpty(theme.author.name)) {
                    authorText.setText(getString(R.string.theme_designer_name,
                            theme.author.name));
                }

                if (!TextUtils.isEmpty(theme.author.icon)) {
                    // The author icon loads as a bitmap cropped to a circle.
                    Glide.with(this)
                            .load(theme.author.icon)
                            .asBitmap()
                            .placeholder(R.color.image_place_holder)
                            .centerCrop()
                            .transform(new Transformation[]{new CropCircleTransformation(this)})
                            .into(avatarImage);
                }
            }

            // Recomputes the button, since downloadUrl or packageName may have just been filled
            // from the theme.
            loadNativeAd();
        } else {
            // Without both flags, the base class binds name, preview, package and author.
            super.bindDetail(getApplicationContext(), theme.name, theme.preview, theme.pkgName, theme.author);
        }
    }

    @Override
    protected boolean showsDesigner() {
        return true;
    }

    @Override
    protected void loadContent(String pkgName) {
        // Requests run only when GdprManager allows network use; otherwise the screen keeps what
        // onCreate bound.
        if (GdprManager.getInstance().checkNetworkAllowed(AppContext.getContext())) {
            Call<ResultData<Theme>> request = RequestManager.getInstance().getApi().getThemeDetail
                                                                    (pkgName, "KA_OPPO_SE");
            request.enqueue(new RequestManager.RequestCallback<ResultData<Theme>>() {
                @Override
                public void onResponse(Response<ResultData<Theme>> response, ResultData<Theme> themeResultData) {
                    // A missing body or missing data is ignored, and the earlier binding stays.
                    if (themeResultData == null || themeResultData.data == null) {
                        return;
                    }
                    // Replacing theme means onClick and the download listeners then use the
                    // fetched download URL and author.
                    theme = themeResultData.data;
                    bindTheme(theme);
                }
            });
            addRequest(request);
        }
    }

    @Override
    protected String getLogPageName() {
        return "theme_detail";
    }

    @Override
    public String getItemKey() {
        // Returns the base class's pkgName, set in onCreate from item.key or theme.key, not the
        // packageName field.
        return this.pkgName;
    }

    @Override
    public void onClick(View v) {
        boolean closeCurrentPage = false;
        if (v.equals(downloadButton)) {
            // If SetupWizardHelper wants its dialog, the click shows the select step and does
            // nothing else.
            if (SetupWizardHelper.getInstance().shouldShowSetupDialog(this)) {
                SetupWizardHelper.getInstance().showSelectStep(this);
            } else if (theme == null || TextUtils.isEmpty(theme.downloadUrl)) {
            } else {
                // For notification launches a referrer is appended to the theme's URL in place.
                // For example, pushType 7 gives utm_source=auto&utm_campaign=7, which becomes
                // utm_source%3Dauto%26utm_campaign%3D7 after "&referrer=".
                if ("notify".equalsIgnoreCase(source)) {
                    String utm = "utm_source=" + "auto" + "&utm_campaign=" + this.pushType;
                    String refer = URLEncoder.encode(utm);
                    theme.downloadUrl = theme.downloadUrl + "&referrer=" + refer;
                }
                boolean success;
                // Home launches with the layout flag choose the link source by layoutMode: 1 gives
                // theme_detail_1x1, 2 gives theme_detail_2x2, and anything else counts as failure
                // and shows the error message.
                if (FeatureFlags.homeThemeLayoutEnabled && TextUtils.equals(source2, "home")) {
                    if (layoutMode == 1) {
                        success = LinkUtils.openUrlWithSource(getApplicationContext(), theme.downloadUrl, "theme_detail_1x1");
                    } else if (layoutMode == 2) {
                        success = LinkUtils.openUrlWithSource(getApplicationContext(), theme.downloadUrl, "theme_detail_2x2");
                    } else {
                        success = false;
                    }
                } else {
                    if (FeatureFlags.categoryDetailEnabled) {
                        // Only the category grid sets "fromLayout" (to its category type); other
                        // intents read -1 here.
                        if (fromLayout == 18 || fromLayout == 17) {
                            // Category grid downloads also log a category event with
                            // category_detail_download set to "1".
                            success = LinkUtils.openUrlWithSource(getApplicationContext(), theme.downloadUrl, "store_category");
                            EventTracker.Extra extra = EventTracker.newExtra()
                                    .putString("category_detail_download", "1");
                            RnnTrace.logCompletionDetailed(AppContext.getContext(),
                                    "tab_category", "tab_change",
                                    "category", extra);
                        } else {
                            success = LinkUtils.openUrlWithSource(getApplicationContext(), theme.downloadUrl, "Detail2");
                        }
                        // Feeds the isDirectDownload log value. It is set whenever the category
                        // detail flag is on, whatever the link result.
                        closeCurrentPage = true;
                    } else {
                        success = openDownloadUrl(theme.downloadUrl);
                    }
                }
                // On success the page closes with the animation; on failure it stays open with an
                // error message.
                if (!success) {
                    showMessage(R.string.error_start_activity_url);
                } else {
                    finishWithAnimation();
                }
                // Logging runs whether or not the link opened.
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("n", this.itemName);
                extra.putString("from", this.source);

                // Category name and position are logged together, only when a category name was
                // passed.
                if (this.categoryName != null) {
                    extra.putString("s", this.categoryName);
                    extra.putString("i", String.valueOf(this.position));
                }
                // Notification launches log the push id; other launches log the layout mode, the
                // direct-download flag and the author name.
                if ("notify".equalsIgnoreCase(source)) {
                    extra.putString("push_id", String.valueOf(this.pushType));
                } else {
                    extra.putString("homeADLayout", String.valueOf(layoutMode));
                    extra.putString("isDirectDownload", String.valueOf(closeCurrentPage));
                    if (theme.author != null) {
                        extra.putString("author", theme.author.name);
                    }
                }
                RnnTrace.logCompletionDetailed(this, getLogPageName(), "download", "item", extra);
                logAddToWishlist();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before binding because bindItem reads itemString.
        theme = getIntent().getParcelableExtra("key_theme");
        designer = getIntent().getParcelableExtra("key_designer");
        source2 = getIntent().getStringExtra("key_source");
        categoryName = getIntent().getStringExtra("key_category_name");
        position = getIntent().getIntExtra("key_postion", 0);
        fromLayout = getIntent().getIntExtra("fromLayout", -1);
        itemString = getIntent().getStringExtra("item_string");

        // These views must exist before bindItem or bindTheme run, since both end in
        // updateButtonState.
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_linear);
        downloadPercentView = (TextView) findViewById(R.id.text_download_percent);
        cancelDownloadButton = (AppCompatImageView) findViewById(R.id.cancel_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);

        // An intent with neither a theme nor an item is reported, and the activity finishes before
        // any request is made.
        if (theme == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                // The item's key becomes the lookup key for loadContent.
                pkgName = item.key;
            } else {
                AnalyticsReporter.getInstance().reportEvent("item_null_themedetails", 2);
                finish();
                return;
            }
        } else {
            pkgName = theme.key;
            bindTheme(theme);
        }
        // Fetches the full theme by key; the callback calls bindTheme, which fills only the fields
        // that are still empty.
        loadContent(pkgName);

        // Category grid launches (types 17 and 18) log a show event.
        if (fromLayout == 17 || fromLayout == 18){
            RnnTrace.logCompletionDetailed(AppContext.getContext(), "tab_category", "tab_change",
                    "category", EventTracker.newExtra().putString("category_detail_show", "1"));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration and the unregister in onStop check the same two flags, so they stay paired
        // as long as the flags keep their values.
        if (FeatureFlags.themeFeatureEnabled && FeatureFlags.themeFlowEnabled) {
            // Refreshes the state first, because broadcasts sent while stopped were missed.
            slideInInfo();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED");
            intentFilter.addAction("com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED");
            // The receiver is created once and registered again on each start.
            if (downloadStatusReceiver == null) {
                downloadStatusReceiver = new DownloadStatusReceiver();
            }
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(downloadStatusReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (FeatureFlags.themeFeatureEnabled && FeatureFlags.themeFlowEnabled) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadStatusReceiver);
        }
    }

    /**
     * Attached in the not-downloaded state. It starts the in-app pack download and switches the UI
     * to progress at 0% without waiting for a broadcast.
     */
    private class StartDownloadListener implements View.OnClickListener {

        public StartDownloadListener() {

        }

        @Override
        public void onClick(View v) {

            // With no network, a toast is shown and nothing else changes.
            if (!ScreenUtils.isNetworkConnected(ThemeDetailActivity.this)) {
                Toast.makeText(ThemeDetailActivity.this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                return;
            }

            if (SetupWizardHelper.getInstance().shouldShowSetupDialog(ThemeDetailActivity.this)) {
                SetupWizardHelper.getInstance().showSelectStep(ThemeDetailActivity.this);
                return;
            }
            // Needs a URL, a package name and a loaded theme, so an item-only screen ignores taps
            // until the fetch returns.
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName) || theme == null) {
                return;
            }
            downloadButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);

            if (retryDownloadListener == null) {
                retryDownloadListener = new RetryDownloadListener();
            }
            cancelDownloadButton.setOnClickListener(retryDownloadListener);
            updateDownloadProgress(0);
            // The service reports back through the broadcasts that DownloadStatusReceiver matches
            // by downloadUrl.
            PackThemeDownloadService.startDownloadWithPackage(ThemeDetailActivity.this, downloadUrl, packageName);
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("n", itemName);
            extra.putString("from", source);
            if (theme.author != null && theme.author.name != null) {
                extra.putString("author", theme.author.name);
            }
            if (categoryName != null) {
                extra.putString("s", categoryName);
                extra.putString("i", String.valueOf(position));
            }
            RnnTrace.logCommitDetailed(ThemeDetailActivity.this, getLogPageName(),
                    "download", "item", extra);
            logAddToWishlist();
        }
    }

    private class ApplyThemeListener implements View.OnClickListener {

        public ApplyThemeListener() {

        }

        @Override
        public void onClick(View v) {
            // When needsSetup is true, the final setup step is shown and nothing is applied.
            if (SetupWizardHelper.getInstance().needsSetup(ThemeDetailActivity.this)) {
                SetupWizardHelper.getInstance().showFinalStep(ThemeDetailActivity.this);
            } else {
                if (appliedTheme == null) {
                    appliedTheme = ThemeManager.getInstance().getApkTheme(packageName);
                }
                // A found theme is applied, this screen closes, and the try screen opens with the
                // theme id as its name and index -1.
                if (appliedTheme != null) {
                    ThemeManager.getInstance().applyTheme(appliedTheme, false);
                    finish();
                    ThemeDetailActivity.this.startActivity(ThemeTryActivity.createIntentWithName(
                            ThemeDetailActivity.this, "theme", appliedTheme.getThemeId(), -1));
                } else {
                    // No installed theme exists for packageName, so the download button is shown
                    // instead.
                    updateButtonState(3);
                }
            }
        }
    }

    /**
     * Skips broadcasts after the activity is destroyed and broadcasts for other URLs.
     * TextUtils.equals lets a null "url" match only when this screen's URL is also null.
     */
    class DownloadStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityDestroyed()) {
                return;
            }

            String action = intent.getAction();
            String downloadUrl = intent.getStringExtra("url");
            String packageName = intent.getStringExtra("package_name");
            if (TextUtils.equals(downloadUrl, ThemeDetailActivity.this.downloadUrl)) {
                switch (action) {
                    case "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED":
                        int downloadStatus = intent.getIntExtra("status", -1);
                        boolean showTip = intent.getBooleanExtra("show_tip", false);
                        // Status values match updateButtonState. For 1 (installed), ThemeManager
                        // refreshes first so later installed checks agree; for 3, the failure
                        // toast appears only when show_tip is set.
                        if (downloadStatus == 1) {
                            ThemeManager.getInstance().refreshThemeState();
                        } else if (downloadStatus == 3) {
                            if (showTip) {
                                Toast.makeText(ThemeDetailActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        updateButtonState(downloadStatus);
                        break;
                    case "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED":
                        // The progress extra goes straight to the bar and label.
                        int progressValue = intent.getIntExtra("progress", -1);
                        updateDownloadProgress(progressValue);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Bound to the cancel icon while downloading. A click starts the download again with
     * theme.downloadUrl only, unlike StartDownloadListener, which also passes the package name.
     */
    private class RetryDownloadListener implements View.OnClickListener {

        private void startPackDownload() {
            if (theme != null && theme.downloadUrl != null) {
                // Applies the same .7z-to-.apk rewrite as the bind methods before starting.
                if (ScreenUtils.isSpecialDevice())
                    theme.downloadUrl = theme.downloadUrl.replaceAll(".7z", ".apk");
                PackThemeDownloadService.startDownload(ThemeDetailActivity.this, theme.downloadUrl);
            }
        }

        @Override
        public void onClick(View v) {
            startPackDownload();
        }
    }
}
