package com.bralerix.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bralerix.ad.config.CustomAdConfig;
import com.bralerix.application.AppContext;
import com.bralerix.config.ReportConfig;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.intellijent.exchange.model.CurrencyConvertData;
import com.bralerix.intellijent.exchange.model.SupportData;
import com.bralerix.intellijent.weather.model.WeatherForecast;
import com.bralerix.model.GDPRConfig;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ResultListData;
import com.bralerix.model.app.Theme;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.recommend.model.EventResult;
import com.bralerix.recommend.model.RecommendationConfigs;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.update.UpdateConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Client of the app's backend. All calls go through the one {@link Api}; its base address is the
 * setting "api_base_url" (preferences), by default the string resource api_base_url.
 */
public class RequestManager {
    public static final String PREF_BASE_URL = "api_base_url";
    private static final String GIF_TAG_SOURCE = "giphy";

    private static volatile RequestManager instance;

    private final Api api;
    private final OkHttpClient client;

    private RequestManager(Context context) {
        client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl(context))
                .client(client)
                // Answers reach the screens on the main thread, on any host.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BASE_URL, context.getString(R.string.api_base_url));
    }

    public Api getApi() {
        return api;
    }

    /**
     * Fetches the request's body into the file at path, on the calling thread. False when the
     * server gives no success or the file cannot be written (a partly written file is removed).
     */
    public boolean download(Request request, String path) {
        File file = new File(path);
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * The provider whose GIF tags the GIF tab lists.
     */
    public static String getGifTagSource() {
        return GIF_TAG_SOURCE;
    }

    /**
     * Parameters sent with searches: the app's package and version, the device model and the
     * locale.
     */
    public static Map<String, String> getCommonParams() {
        Context context = AppContext.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        params.put("version", String.valueOf(PackageUtils.getVersionCode(context, context.getPackageName())));
        params.put("model", Build.MODEL);
        params.put("locale", Locale.getDefault().toString());
        return params;
    }

    /**
     * The backend's calls. Each area adds its own.
     */
    public interface Api {
        @GET("themes/{key}")
        Call<ResultData<Theme>> getThemeDetail(@Path("key") String key, @Query("app_key") String appKey);

        /**
         * All themes, or those of one category when category is not null.
         */
        @GET("themes")
        Call<ResultListData<Theme>> getThemes(@Query("category") String category, @Query("app_key") String appKey);

        /**
         * The rows of a store page ("home" for the home page).
         */
        @GET("layouts/{key}")
        Call<ResultListData<LayoutItemEntry>> getLayout(@Path("key") String key, @Query("app_key") String appKey);

        @GET("emojis")
        Call<ResultListData<Emoji>> getEmojis(@Query("app_key") String appKey);

        @GET("gif/tags")
        Call<ResultData<GifTag.GifTagList>> fetchGifTags(@Query("source") String source, @Query("lang") String language);

        @GET("gif/search")
        Call<ResultData<Gif.GifList>> queryGifByQueryWithShuffle(@Query("q") String keyword, @Query("lang") String language,
                @Query("shuffle") int shuffle, @Query("type") String type, @QueryMap Map<String, String> commonParams);

        @GET("sticker/groups")
        Call<ResultData<StickerView.StickerGroupList>> fetchStickerGroups(@QueryMap Map<String, String> commonParams);

        @GET("ads/config")
        Call<ResultData<CustomAdConfig>> fetchAdConfig(@Query("country") String country, @Query("channel") String channel,
                @Query("model") String model, @Query("placement") String placement, @Query("ver") int version);

        @GET("gdpr/config")
        Call<ResultData<GDPRConfig>> requestGdprConfig(@Query("ver") String version, @Query("app") String app,
                @Query("cc") String locale, @Query("cid") String clientId, @Query("bi") String deviceInfo);

        @GET("config/report")
        Call<ResultData<ReportConfig>> fetchReportConfig(@Query("cid") String clientId);

        @GET("config/update")
        Call<ResultData<UpdateConfig>> fetchUpdateConfig(@Query("package") String packageName, @Query("ver") int versionCode);

        /**
         * The rate of one currency, by its id or symbol, into the user's currency.
         */
        @GET("currency/rate")
        Call<ResultData<CurrencyConvertData>> getCurrencyRate(@Query("from") String from);

        @GET("currency/symbols")
        Call<ResultListData<SupportData>> getSupportedSymbols();

        @GET("weather/forecast")
        Call<ResultData<WeatherForecast>> getWeatherForecast(@Query("lang") String language, @Query("lon") double longitude,
                @Query("lat") double latitude);

        /**
         * The recommendation banner's configs. version is the v of the configs held, null at
         * first; timestamp is in seconds.
         */
        @GET("recommend/configs")
        Call<ResultData<RecommendationConfigs>> fetchRecommendationConfigs(@Query("type") int type, @Query("input") String input,
                @Query("did") String deviceId, @Query("api") String apiVersion, @Query("v") String version,
                @Query("ts") long timestamp, @Query("lang") String language);

        /**
         * Uploads the banner's event counts (a JSON list of RecommendationEvent).
         */
        @POST("recommend/events")
        Call<ResultData<EventResult>> reportRecommendationEvents(@Query("type") int type, @Query("input") String input,
                @Query("did") String deviceId, @Query("api") String apiVersion, @Query("v") String version,
                @Query("ts") long timestamp, @Query("lang") String language, @Body RequestBody events);
    }

    /**
     * An error answer of the server (HTTP 5xx): its status code and message.
     */
    public static class Error {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Sorts the outcome of a call into hooks. onStart runs when the callback is made, just before
     * it is enqueued. A success reaches onSuccess, which hands on to onResponse. A server answer
     * other than success reaches onUnauthorized (401), onError (5xx) or onErrorMessage (others),
     * then onComplete. A call that got no answer reaches onFailure(Call, Throwable), which hands
     * an IOException to onIoError and anything else to onFailure(Throwable).
     */
    public static abstract class RequestCallback<T> implements Callback<T> {

        public RequestCallback() {
            onStart();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                onSuccess(response, response.body());
                return;
            }
            int code = response.code();
            if (code == 401) {
                onUnauthorized(response);
            } else if (code >= 500) {
                onError(response, new Error(code, response.message()), response.message());
            } else {
                onErrorMessage(response, response.message());
            }
            onComplete();
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (t instanceof IOException) {
                onIoError((IOException) t);
            } else {
                onFailure(t);
            }
        }

        public void onStart() {
        }

        public void onSuccess(Response<T> response, T body) {
            onResponse(response, body);
        }

        public void onResponse(Response<T> response, T body) {
        }

        public void onUnauthorized(Response<T> response) {
            onErrorMessage(response, response.message());
        }

        public void onError(Response<T> response, Error error, String message) {
            onErrorMessage(response, message);
        }

        public void onErrorMessage(Response<T> response, String message) {
        }

        public void onComplete() {
        }

        public void onIoError(IOException e) {
            onFailure(e);
        }

        public void onFailure(Throwable t) {
        }
    }
}
