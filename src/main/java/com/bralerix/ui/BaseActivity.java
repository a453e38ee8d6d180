package com.bralerix.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.bralerix.analytics.EventTracker;
import com.bralerix.helper2.LinkUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the app's screens: page-view timing, backend calls that end with the screen, posted
 * tasks, messages and the closing animation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Call<?>> requests = new ArrayList<>();
    private boolean destroyed = false;

    /**
     * The page name that the analytics see. Screens name themselves here.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    public String getScreenName() {
        return getPageName();
    }

    protected String getLogPageName() {
        return getPageName();
    }

    public String getContentType() {
        return getPageName();
    }

    /**
     * Screens about one store item return its key; the others have none.
     */
    public String getItemKey() {
        return null;
    }

    public String getContentId() {
        return getItemKey();
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void showMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a download link with whatever app handles it (store or browser); false when there is
     * no link or nothing can open it.
     */
    public boolean openDownloadUrl(String url) {
        return LinkUtils.openUrl(this, url);
    }

    /**
     * The call is cancelled when the screen is destroyed, so its answer never reaches a dead
     * screen.
     */
    public void addRequest(Call<?> request) {
        if (request != null) {
            requests.add(request);
        }
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Ends the page view that onResume started and reports it.
     */
    protected void handlePause() {
        EventTracker tracker = EventTracker.getInstance();
        if (tracker != null) {
            tracker.endActivityPageView(this, getScreenName(), EventTracker.newExtra(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker tracker = EventTracker.getInstance();
        if (tracker != null) {
            tracker.startActivityTimer(this, getScreenName());
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        for (Call<?> request : requests) {
            request.cancel();
        }
        requests.clear();
        super.onDestroy();
    }
}
