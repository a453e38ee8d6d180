/*
 * Times and logs each OkHttp request and sends named events to the app's reporting back ends.
 * LoggingInterceptor measures each call with the elapsed-realtime clock and logs the URL, duration
 * and status when verbose "request" logging is on. For answers that came over the network, it
 * strips the URL down with buildUrlString and hands tag, URL and duration to the shared
 * AnalyticsReporter. reportEventWithFlags routes one event to CoreManager, FirebaseReporter or
 * both, according to the bits in its flags argument.
 */
package com.bralerix.helper;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.bralerix.report.CoreManager;
import com.bralerix.report.FirebaseReporter;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.PermissionUtils;

import java.io.IOException;
import java.util.List;

/**
 * Process-wide reporter: one lazily created instance is reached through getInstance, and the
 * interceptor reports through it.
 */
public class AnalyticsReporter {
    public static AnalyticsReporter instance;

    private AnalyticsReporter() {

    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    // Rebuilds the URL without its query and fragment
    private static String buildUrlString(HttpUrl httpUrl) {
        StringBuilder builder = new StringBuilder();
        String scheme = httpUrl.scheme();
        builder.append(httpUrl.scheme());
        builder.append("://");
        String username = httpUrl.encodedUsername();
        String password = httpUrl.encodedPassword();
        // User info is kept when either part is present, e.g. "user:pw@" or "user@"; an empty user
        // with a password gives ":pw@".
        if (!username.isEmpty() || !password.isEmpty()) {
            builder.append(username);
            if (!password.isEmpty()) {
                builder.append(':');
                builder.append(password);
            }

            builder.append('@');
        }

        String host = httpUrl.host();
        // A host containing ':' is an IPv6 literal and needs brackets, e.g. "[::1]".
        if (host.indexOf(':') != -1) {
            builder.append('[');
            builder.append(host);
            builder.append(']');
        } else {
            builder.append(host);
        }

        int port = httpUrl.port();
        int effectivePort = port;
        if (port == -1) {
            effectivePort = HttpUrl.defaultPort(scheme);
        }

        if (effectivePort != HttpUrl.defaultPort(scheme)) {
            builder.append(':');
            builder.append(effectivePort);
        }

        List segments = httpUrl.encodedPathSegments();
        int size = segments.size();

        for (int i = 0; i < size; ++i) {
            builder.append('/');
            builder.append((String) segments.get(i));
        }

        return builder.toString();
    }

    public void reportDurationEvent(String eventName, String url, long duration) {
    }

    /**
     * Sends no parameters; the flags choose the back ends as in reportEventWithFlags.
     */
    public void reportEvent(String eventName, int flags) {
        reportEventWithFlags(eventName, (Bundle) null, flags);
    }

    /**
     * Bit 1 sends the event to CoreManager (Facebook) and bit 2 to FirebaseReporter. Flags 3
     * sends to both and 0 to neither. FirebaseReporter always receives a non-null bundle.
     */
    public void reportEventWithFlags(String eventName, Bundle params, int flags) {
        if ((flags & 1) == 1) {
            if (params == null) {
                CoreManager.getInstance().trackEvent(eventName);
            } else {
                CoreManager.getInstance().trackEventWithBundle(eventName, params);
            }
        }

        if ((flags & 2) == 2) {
            Bundle bundle = params;
            if (params == null) {
                bundle = new Bundle();
            }

            FirebaseReporter.getInstance().logEvent2(eventName, bundle);
        }

    }

    /**
     * Delegates with a null bundle.
     */
    public void reportTimedEvent(String eventName, long value) {
        this.reportTimingEvent(eventName, (Bundle) null, value);
    }

    public void reportTimingEvent(String eventName, Bundle params, long value) {
    }

    /**
     * OkHttp interceptor whose tag names the duration events it reports.
     */
    public static class LoggingInterceptor implements Interceptor {
        private final String tag;

        public LoggingInterceptor(String tag) {
            this.tag = tag;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // elapsedRealtime is monotonic, so wall-clock changes during a call cannot make the
            // duration negative.
            long startTime = SystemClock.elapsedRealtime();
            Request request = chain.request();
            // Without the INTERNET permission the call fails before reaching the network. The
            // error is wrapped in an IOException because intercept may only throw IOException
            // among checked exceptions.
            if (!PermissionUtils.hasPermission(AppContext.getContext(), "android.permission.INTERNET")) {
                IOException permissionError = new IOException("No INTERNET Permission");
                if (Logger2.isVerboseEnabled("request")) {
                    Log.e("request", String.format("%1$s\n%2$s\n RequestError!", new Object[]{request.url(), SystemClock.elapsedRealtime() - startTime + "ms"}), permissionError);
                }

                throw new IOException(permissionError);
            } else {
                try {
                    Response response = chain.proceed(request);
                    // Measures only until proceed returns with the response; reading the body is
                    // not included.
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    if (Logger2.isVerboseEnabled("request")) {
                        Log.v("request", String.format("%1$s\n%2$sms\n%3$s", new Object[]{request.url(), String.valueOf(duration), Integer.valueOf(response.code())}));
                    }

                    if (Logger2.isVerboseEnabled("request")) {
                        Log.d("request", "response header " + response.headers().toString());
                    }

                    // Query and fragment are dropped, so calls that differ only in their
                    // parameters report the same URL.
                    String url = buildUrlString(request.url());
                    // A duration event is reported only for an answer that came over the network.
                    if (response.networkResponse() != null) {
                        AnalyticsReporter.getInstance().reportDurationEvent(this.tag, url, duration);
                    }

                    return response;
                } catch (Exception e) {
                    if (Logger2.isVerboseEnabled("request")) {
                        Log.e("request", String.format("%1$s\n%2$s\n RequestError!", new Object[]{request.url(), SystemClock.elapsedRealtime() - startTime + "ms"}), e);
                    }

                    throw e;
                }
            }
        }
    }
}
