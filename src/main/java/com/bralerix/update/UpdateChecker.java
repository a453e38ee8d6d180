package com.bralerix.update;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import retrofit2.Response;

/**
 * Asks the server, at most once a day while the app runs, whether a newer version of the app exists. The answer is
 * kept until the next one.
 */
public class UpdateChecker {
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private static UpdateChecker instance;

    private volatile UpdateConfig config;
    private long lastCheckTime;

    private UpdateChecker() {
    }

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * The newest version the server named, or null when it has not answered yet or names none
     * newer than the installed one. A day after the last check, this also starts a new one.
     */
    public UpdateConfig getConfig() {
        Context context = AppContext.getContext();
        if (context != null) {
            checkIfDue(context);
        }
        return config;
    }

    private void checkIfDue(final Context context) {
        if (System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL
                || !GdprManager.getInstance().checkNetworkAllowed(context)) {
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        final int installedVersion = PackageUtils.getVersionCode(context, context.getPackageName());
        RequestManager.getInstance().getApi().fetchUpdateConfig(context.getPackageName(), installedVersion)
                .enqueue(new RequestManager.RequestCallback<ResultData<UpdateConfig>>() {
                    @Override
                    public void onSuccess(Response<ResultData<UpdateConfig>> response, ResultData<UpdateConfig> data) {
                        UpdateConfig answer = data != null ? data.data : null;
                        config = answer != null && answer.versionCode > installedVersion ? answer : null;
                    }
                });
    }
}
