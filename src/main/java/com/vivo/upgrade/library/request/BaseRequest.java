package com.vivo.upgrade.library.request;

import android.content.Context;

import com.vivo.upgrade.library.core.config.SdkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A call of the upgrade server about one package: a GET of the call's path with the common
 * parameters and the call's own ones. execute runs it on the calling thread.
 */
public abstract class BaseRequest {
    protected final Context context;
    protected final String packageName;
    private final RequestType type;

    BaseRequest(Context context, String packageName, RequestType type) {
        this.context = context;
        this.packageName = packageName;
        this.type = type;
    }

    public abstract void execute();

    /**
     * The call's own parameters.
     */
    abstract Map<String, String> getParams();

    /**
     * The body of the server's answer; an IOException when there is none or it is not a success.
     */
    String fetch() throws IOException {
        DownloadUrlBuilder builder = new DownloadUrlBuilder(context, packageName);
        Map<String, String> params = builder.addCommonParams(new HashMap<String, String>());
        params.putAll(getParams());
        String url = DownloadUrlBuilder.buildUrl(SdkConfig.getInstance().getServerUrl() + type.getPath(),
                builder.encodeParams(params));
        Request request = new Request.Builder().url(url).build();
        try (Response response = SdkConfig.getInstance().getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + type);
            }
            return response.body().string();
        }
    }
}
