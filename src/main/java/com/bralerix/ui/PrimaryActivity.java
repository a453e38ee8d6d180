/*
 * Serves as the app's main settings hub, and sends the user into the setup wizard instead while
 * the input method is not ready and the wizard has never been shown; both onCreate and onResume
 * make that check. Otherwise onCreate builds the entry grid, wires each entry to onClick, and
 * replays any push-notification extras through handlePushIntent. onResume shows or hides a warning
 * bar that opens the setup dialog. It may also schedule hideWarningRunnable, which onPause
 * cancels. State is shared with the SetupWizardHelper singleton through its imeEnabled,
 * pendingEnable and wizardShown flags, which this activity sets, reads and resets in onDestroy.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinSettings;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.bumptech.glide.Glide;
import com.common.config.FeatureFlags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.kikatech.config.RemoteConfig;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.application.AppContext;
import com.bralerix.application.ApplicationInitializer;
import com.bralerix.report.CoreManager;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.ui.fragment.PersonalDictionaryFragment;

public class PrimaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only on the onCreate branch that inflates the layout, so it stays null when
     * onCreate redirects to the wizard.
     */
    private Toolbar toolbar;
    /**
     * Set together with warningBarText in onCreate. onResume dereferences both without a null
     * check, relying on onCreate having taken the inflating branch.
     */
    private FrameLayout warningBar;
    private AppCompatTextView warningBarText;

    /**
     * Bound to the main looper because it is created on the UI thread during construction; the
     * delayed setup prompt runs through it.
     */
    private Handler handler = new Handler();
    private long lastTime = 0;
    /**
     * Despite its name, this runnable shows the enable step of the setup wizard. onResume posts it
     * with a 3000 ms delay when pendingEnable is true, and onPause removes it so the prompt never
     * fires after the user has left the screen.
     */
    private Runnable hideWarningRunnable = new Runnable() {
        @Override
        public void run() {
            SetupWizardHelper.getInstance().showEnableStep(PrimaryActivity.this);
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, PrimaryActivity.class);
    }

    /**
     * Rewrites every literal dot as the word "dot", so "1.1" becomes "1dot1" for the version
     * label's content description, which accessibility services read aloud. The dot is escaped
     * because replaceAll takes a regular expression. A null argument would throw.
     */
    private String encodeDots(String content) {
        return content.replaceAll("\\.", "dot");
    }

    /**
     * Copies all extras from the launching intent, such as push fields, into the wizard intent so
     * they are not lost by the redirect. A null intent or one without extras just starts the
     * wizard bare.
     */
    private void startSetupWizard(Intent oriIntent) {
        Intent setupWizIntent = new Intent();
        setupWizIntent.setClass(this, SetupWizard2Activity.class);
        setupWizIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (oriIntent != null && oriIntent.getExtras() != null) {
            setupWizIntent.putExtras(oriIntent.getExtras());
        }
        startActivity(setupWizIntent);
    }

    /**
     * Same target and flags as startSetupWizard, but forwards no extras; used from onResume, where
     * the launch extras are no longer relevant.
     */
    private void openSetupWizard() {
        Intent intent = new Intent();
        intent.setClass(this, SetupWizard2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Acts only when both "pub_id" and "open_page" are present, and maps the page code to a
     * screen: 2 themes, 3 emoji, 4 fonts, 22 sounds, 5 themes with a theme_key passed along, 28 a
     * themes list that needs both theme_key and title. An unknown code, or case 5 or 28 with
     * missing strings, opens nothing. Even then the tracking block still runs whenever both ids
     * differ from the -1 default. For example, open_page=5 with an empty theme_key starts no
     * screen, but it still sets the suggestions flag, marks the wizard as shown and reports the
     * push click.
     */
    private void handlePushIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("pub_id") && intent.hasExtra("open_page")) {
            int pubId = intent.getIntExtra("pub_id", -1);
            int openPage = intent.getIntExtra("open_page", -1);
            switch (openPage) {
                case 2:
                    startActivity(CategoryActivity.createIntent(this,
                            0, getString(R.string.title_theme)));
                    break;

                case 3:
                    startActivity(CategoryActivity.createIntent(this,
                            1, getString(R.string.title_emoji)));
                    break;

                case 4:
                    startActivity(CategoryLocalActivity.createIntent(this,
                            4, getString(R.string.title_font)));
                    break;

                case 22:
                    startActivity(CategoryLocalActivity.createIntent(this,
                            3, getString(R.string.title_sound)));
                    break;

                case 5:
                    String themeKey = intent.getStringExtra("theme_key");
                    if (!TextUtils.isEmpty(themeKey)) {
                        Intent themeIntent = CategoryActivity.createIntent(this,
                                0, getString(R.string.title_theme));
                        themeIntent.putExtra("theme_key", themeKey);
                        startActivity(themeIntent);
                    }
                    break;

                case 28:
                    String key = intent.getStringExtra("theme_key");
                    String title = intent.getStringExtra("title");
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                        startActivity(CategoryThemesActivity.newIntent(
                                this, key, title, 3));
                    }
                    break;
            }
            if (pubId != -1 && openPage != -1) {
                KeyboardSettings settings = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
                settings.setSuggestionsFlag(true);
                SetupWizardHelper.getInstance().wizardShown = true;
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("push_id", String.valueOf(pubId));
                extra.putString("page_id", String.valueOf(openPage));
                // is_pull defaults to 0 when the push did not include it.
                extra.putString("is_pull", String.valueOf(getIntent().getIntExtra("is_pull", 0)));
                RnnTrace.logCompletionDetailed(this, "push", "source", "tech", extra);
                RnnTrace.recordText(AppContext.getContext(), "core_count_notification_click");
                AnalyticsReporter.getInstance().reportEventWithFlags("push_message_source", extra.getBundle(), 2);
            }
        }
    }

    private void updateEntryVisibility() {
        // Under TalkBack only the theme, emoji and font entries are hidden; sound, language,
        // settings and the flag-controlled entries keep their state.
        int visibility = AccessibilityAnnouncer.isTalkBackOn() ? View.GONE : View.VISIBLE;
        findViewById(R.id.theme).setVisibility(visibility);
        findViewById(R.id.emoji).setVisibility(visibility);
        findViewById(R.id.font).setVisibility(visibility);
    }

    @Override
    public String getScreenName() {
        return "PrimaryActivity";
    }

    @Override
    public void onClick(View v) {
        // While needsSetup reports true, every entry except home and personal dictionary
        // shows the final setup step instead of its screen.
        switch (v.getId()) {
            case R.id.home:
                startActivity(CategoryActivity.createIntent(this,
                        6, getString(R.string.title_home)));
                break;
            case R.id.theme:
                // needsSetup is queried afresh on every click, so finishing setup elsewhere
                // unlocks the entries without recreating the activity.
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                startActivity(CategoryActivity.createIntent(this,
                        0, getString(R.string.title_theme)));
                break;
            case R.id.emoji:
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                startActivity(CategoryActivity.createIntent(this,
                        1, getString(R.string.title_emoji)));
                break;
            case R.id.font:
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                startActivity(CategoryLocalActivity.createIntent(this,
                        4, getString(R.string.title_font)));
                break;
            case R.id.sound:
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                startActivity(CategoryLocalActivity.createIntent(this,
                        3, getString(R.string.title_sound)));
                break;
            case R.id.personal_dictionary:
                startActivity(PersonalDictionaryFragment.createIntent(getApplicationContext()));
                break;
            case R.id.language:
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                // When no language is configured the click does nothing at all, with no message.
                if (LatinSettings.isLanguageConfigured()) {
                    startActivity(LanguageChooserActivity.createIntent(this));
                }
                break;
            case R.id.settings:
                if (SetupWizardHelper.getInstance().needsSetup(this)) {
                    SetupWizardHelper.getInstance().showFinalStep(this);
                    break;
                }
                // Settings depend on loaded language data; if it is not ready yet the user gets a
                // toast and stays here.
                if (LanguageDataManager.isLoaded()) {
                    startActivity(new Intent(this, SettingsActivity.class));
                } else {
                    Toast.makeText(this, R.string.setting_load_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any branch so initialization also happens when the activity immediately
        // redirects to the wizard.
        ApplicationInitializer.init();
        RnnTrace.recordInfo(this, new EventTracker.Extra().putString("launch_type", "app"));
        // On redirect the activity finishes inside onCreate, so Android skips onResume and the
        // unset view fields are never touched.
        if (SetupWizardHelper.isInputMethodNotReady(this) && !SetupWizardHelper.hasSetupWizardShown(this)) {
            startSetupWizard(getIntent());
            finish();
        } else {
            // Failure to cancel this notification is only logged, so it cannot abort startup.
            try {
                NotificationManagerCompat.from(getApplicationContext()).cancel(1101);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
            // Non-resolvable Play services errors are ignored silently; only resolvable ones
            // produce a notification the user can act on.
            if (result != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                    GoogleApiAvailability.getInstance().showErrorNotification(this, result);
                }
            }
            setContentView(R.layout.activity_primary);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            toolbar.setNavigationIcon(R.mipmap.ic_launcher_keyboard);

            View homeEntry = findViewById(R.id.home);
            // Hidden entries get no click listener, so onClick never sees their ids while the flag
            // is off.
            if (FeatureFlags.homeEntryEnabled) {
                homeEntry.setVisibility(View.VISIBLE);
                homeEntry.setOnClickListener(this);
            } else {
                homeEntry.setVisibility(View.GONE);
            }
            findViewById(R.id.theme).setOnClickListener(this);
            findViewById(R.id.emoji).setOnClickListener(this);
            findViewById(R.id.font).setOnClickListener(this);
            findViewById(R.id.sound).setOnClickListener(this);

            View personalEntry = findViewById(R.id.personal_dictionary);
            if (FeatureFlags.personalDictionaryEnabled) {
                personalEntry.setVisibility(View.VISIBLE);
                personalEntry.setOnClickListener(this);
            } else {
                personalEntry.setVisibility(View.GONE);
            }

            findViewById(R.id.language).setOnClickListener(this);
            findViewById(R.id.settings).setOnClickListener(this);

            TextView versionTv = (TextView) findViewById(R.id.version_tv);
            // The displayed version is a fixed string, not read from the package info.
            versionTv.setText("1.1");
            versionTv.setContentDescription(encodeDots("1.1"));
            warningBar = (FrameLayout) findViewById(R.id.warning_bar);
            warningBarText = (AppCompatTextView) findViewById(R.id.warning_bar_text);
            RnnTrace.recordText(this, "core_count_mainapp_entrance");
            CoreManager.getInstance().initSdk(this);
            RemoteConfig.getInstance().fetch();
            // Must run after the layout and SDK setup, because the screens it opens sit on top of
            // this one.
            handlePushIntent();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the shared wizard flags do not carry over into the next
        // launch of this screen.
        SetupWizardHelper.getInstance().resetFlags();
        try {
            Glide.get(AppContext.getContext()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
        // Cancelling here pairs with the post in onResume; without it the enable step could appear
        // over another app.
        handler.removeCallbacks(hideWarningRunnable);
        // Because this is set on every pause, the next onResume computes pendingEnable as false,
        // so the delayed prompt fires at most on a resume that happens before any pause has set
        // this flag.
        SetupWizardHelper.getInstance().imeEnabled = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array means the request was interrupted; only request code 0 is
        // handled here.
        if ((permissions.length == 0) || (requestCode != 0)) {
            return;
        }
        if (Logger.isVerboseEnabled(PermissionUtils.TAG)) {
            Log.v(PermissionUtils.TAG, "Request core permission's results:");
        }

        for (int i = 0; i < permissions.length; i++) {
            if (Logger.isVerboseEnabled(PermissionUtils.TAG)) {
                Log.v(PermissionUtils.TAG, String.format("permission[%1$s] has granted[%2$s]",
                        permissions[i], (grantResults[i] == PackageManager.PERMISSION_GRANTED)));
            }
            // Denied permissions are only logged; each granted one is passed to PermissionUtils
            // individually.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.handleGranted(this, permissions[i]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate redirect check because the user may have disabled the keyboard
        // while away.
        if (SetupWizardHelper.isInputMethodNotReady(this)) {
            if (!SetupWizardHelper.hasSetupWizardShown(getApplicationContext())) {
                openSetupWizard();
                finish();
                return;
            }
            // Decides whether to schedule the delayed enable prompt below, based on the flag that
            // onPause sets.
            SetupWizardHelper.getInstance().pendingEnable = !SetupWizardHelper.getInstance().imeEnabled;
            warningBarText.setText(getString(R.string.setup_warning_bar, getString(R.string.english_ime_name)));
            warningBar.setVisibility(View.VISIBLE);
            warningBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 1 to the setup dialog; what that argument selects is defined in
                    // SetupWizardDialogActivity.
                    SetupWizardDialogActivity.start(PrimaryActivity.this, 1);
                }
            });
        } else {
            SetupWizardHelper.getInstance().pendingEnable = false;
            warningBar.setVisibility(View.GONE);
        }
        if (SetupWizardHelper.getInstance().pendingEnable) {
            handler.removeCallbacks(hideWarningRunnable);
            // The existing callback is removed first so repeated resumes never stack more than one
            // pending prompt.
            handler.postDelayed(hideWarningRunnable, 3000);
        }
        // Runs on every resume so the entries follow TalkBack being toggled while the screen was
        // in the background.
        updateEntryVisibility();
    }
}
