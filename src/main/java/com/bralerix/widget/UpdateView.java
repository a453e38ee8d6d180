/*
 * Fills an update prompt panel with a version title, release notes and three buttons, picking its
 * data source once, when the view is built. initViews inflates the layout into this view. It then
 * binds either the upgrade service's AppUpgradeInfo (bindUpgradeInfo) or the UpdateChecker config
 * (bindDefaultInfo), depending on whether VivoUpgradeHelper reports upgrades enabled. The update
 * button starts the upgrade or opens a link. Skip and close both close the EXTRA_UPDATE board
 * panel, and skip also stores the offered version code in preferences. Only the upgrade-info path
 * reports button clicks through reportClick.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.common.config.FeatureFlags;
import com.bralerix.helper.VivoUpgradeHelper;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.update.UpdateChecker;
import com.bralerix.update.UpdateConfig;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

public class UpdateView extends RelativeLayout {

    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView updateButton;
    private View skipButton;
    private View closeButton;

    public UpdateView(Context context) {
        super(context);
        initViews(context);
    }

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Converts HTML release notes to styled text. Any exception during parsing yields an empty
     * string, which makes bindUpgradeInfo show its default message instead.
     */
    private CharSequence htmlToText(String msg) {
        CharSequence text = "";
        try {
            text = Html.fromHtml(msg);
        } catch (Exception e) {
            // ignore
        }
        return text;
    }

    /**
     * With no upgrade info the method returns before any listener is set, so the layout's own
     * texts stay and the buttons do nothing. The title is replaced only when a version name
     * exists; a name such as 2.1 is passed into the update_title format.
     */
    private void bindUpgradeInfo(Context context) {
        VivoUpgradeHelper upgradeHelper = VivoUpgradeHelper.getInstance();
        AppUpgradeInfo info = upgradeHelper.getUpgradeInfo();
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getNewVerName())) {
            titleView.setText(String.format(context.getString(R.string.update_title), info.getNewVerName()));
        }
        CharSequence text = htmlToText(info.getUpdateContent());
        if (!TextUtils.isEmpty(text)) {
            contentView.setText(text);
        } else {
            contentView.setText(String.format(context.getString(R.string.warning_bar_text),
                    context.getString(R.string.english_ime_name)));
        }

        updateButton.setText(context.getString(R.string.update).toUpperCase());
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("btn_update");
                upgradeHelper.onClickUpdate(context);
            }
        });

        // The click is reported first; the panel is then closed and the offered version code is
        // stored under pref_skip_version.
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("btn_skip");
                BoardManager.closeBoard(PanelType.EXTRA_UPDATE);
                PrefUtils.put(context, "pref_skip_version", info.getNewVerCode());
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("btn_close");
                BoardManager.closeBoard(PanelType.EXTRA_UPDATE);
            }
        });
    }

    /**
     * Logs a click under upgrade_hint with the given button name. The new_ver_code extra is
     * attached only when upgrade info is present; otherwise a null extra is passed.
     */
    private void reportClick(String what) {
        AppUpgradeInfo info = VivoUpgradeHelper.getInstance().getUpgradeInfo();
        EventTracker.Extra extra = null;
        if (info != null) {
            extra = EventTracker.newExtra();
            extra.putString("new_ver_code", String.valueOf(info.getNewVerCode()));
        }
        RnnTrace.logCompletionDetailed(getContext(), "upgrade_hint", what, "click", extra);
    }

    /**
     * A null config leaves the layout defaults and sets no listeners. Clicks on this path are
     * never reported.
     */
    private void bindDefaultInfo(Context context) {
        UpdateConfig config = UpdateChecker.getInstance().getConfig();
        if (config == null) {
            return;
        }
        if (!TextUtils.isEmpty(config.versionName)) {
            titleView.setText(String.format(context.getString(R.string.update_title), config.versionName));
        }
        // The default message is set first and is replaced only by non-empty config content.
        contentView.setText(String.format(context.getString(R.string.warning_bar_text),
                context.getString(R.string.english_ime_name)));
        if (!TextUtils.isEmpty(config.content)) {
            contentView.setText(config.content);
        }
        updateButton.setText(String.format(context.getString(R.string.update)).toUpperCase());
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade service is checked again at click time. The config URL is opened
                // only when the service is off and ENABLE_UPDATE_LINK is set.
                if (VivoUpgradeHelper.getInstance().isUpgradeEnabled()) {
                    VivoUpgradeHelper.getInstance().onClickUpdate(context);
                } else if (FeatureFlags.ENABLE_UPDATE_LINK) {
                    final String updateUrl = config.url;
                    if (!TextUtils.isEmpty(updateUrl)) {
                        // Web links go through LinkUtils, and market or mimarket links open as a
                        // VIEW intent. A URL with any other scheme does nothing.
                        if (updateUrl.startsWith("http://") || updateUrl.startsWith("https://")) {
                            LinkUtils.openUrl(context, updateUrl);
                        }
                        if (updateUrl.startsWith("mimarket://") || updateUrl.startsWith("market://")) {
                            try {
                                Uri uri = Uri.parse(updateUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Starting an activity from a non-Activity context requires
                                // NEW_TASK. A failure to start, such as no app handling the
                                // scheme, is printed and ignored.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardManager.closeBoard(PanelType.EXTRA_UPDATE);
                PrefUtils.put(context, "pref_skip_version", config.versionCode);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardManager.closeBoard(PanelType.EXTRA_UPDATE);
                PrefUtils.put(AppContext.get(), "pref_first_check_update",
                        DateUtils.getCurrentDate());
            }
        });
    }

    /**
     * Inflating with this view as the root attaches the layout's views as its children, so
     * rootView is this view. The lookups must finish before binding, because both bind methods
     * write to these fields.
     */
    protected void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.update_layout, this);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        updateButton = (TextView) rootView.findViewById(R.id.btn_update);
        skipButton = rootView.findViewById(R.id.btn_skip);
        closeButton = rootView.findViewById(R.id.tv_close);

        if (VivoUpgradeHelper.getInstance().isUpgradeEnabled()) {
            bindUpgradeInfo(context);
        } else {
            bindDefaultInfo(context);
        }
    }
}
