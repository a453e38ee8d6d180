package com.bralerix.config;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Response;

/**
 * The app's reporting config from the server, fetched at most once a day and kept in the
 * preferences between runs.
 */
public class ConfigManager {
    private static final String PREF_RATE = "pref_report_config_rate";
    private static final String PREF_FETCH_TIME = "pref_report_config_fetch_time";
    private static final long FETCH_INTERVAL = 24 * 60 * 60 * 1000L;

    private static ConfigManager instance;

    private ReportConfig reportConfig;

    private ConfigManager() {
        Context context = AppContext.getContext();
        if (context != null && PrefUtils.contains(context, PREF_RATE)) {
            reportConfig = new ReportConfig();
            reportConfig.rate = PrefUtils.getInt(context, PREF_RATE);
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Null until a config has been fetched once.
     */
    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    /**
     * Fetches the config when the network may be used and the last fetch is a day old.
     */
    public void maybeFetchConfig(final Context context) {
        if (!GdprManager.getInstance().checkNetworkAllowed(context)
                || System.currentTimeMillis() - PrefUtils.getLong(context, PREF_FETCH_TIME, 0L) < FETCH_INTERVAL) {
            return;
        }
        RequestManager.getInstance().getApi().fetchReportConfig(UrlUtils.getClientId())
                .enqueue(new RequestManager.RequestCallback<ResultData<ReportConfig>>() {
                    @Override
                    public void onSuccess(Response<ResultData<ReportConfig>> response, ResultData<ReportConfig> data) {
                        if (data != null && data.data != null) {
                            reportConfig = data.data;
                            PrefUtils.putInt(context, PREF_RATE, data.data.rate);
                            PrefUtils.putLong(context, PREF_FETCH_TIME, System.currentTimeMillis());
                        }
                    }
                });
    }
}
