/*
 * Builds a touch log string for one attachment: the attach time, then the time of each ACTION_DOWN
 * arriving more than 15 seconds after the last logged one, then screen-off spans written as
 * (off_on), then the detach time. Every 5 seconds ScreenHandler checks whether the screen is
 * interactive and unlocked. Detaching closes any open span, reports the log under the page name
 * and stops the polling. Example log: 1000_20000_(30000_40000)_50000. trackingEnabled is checked
 * at each entry point and switches all of this off.
 */
package com.bralerix.widget;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Records touch and screen-off timestamps of a page and reports them when detached.
 */
public class TouchMonitorLayout extends FrameLayout {

    /**
     * Screen poll period in milliseconds; touch-downs are logged only when more than three
     * periods, 15000 ms, apart.
     */
    private static final long INTEVAL = 5 * 1000;


    private long startTime;
    private long endTime;
    /**
     * Time the screen was first seen off, or 0 while no off span is open.
     */
    private long screenOffTime;
    /**
     * Time of the last logged touch-down, starting at the attach time.
     */
    private long lastTouchTime;
    private StringBuilder touchLog = new StringBuilder();
    private String pageName;
    private ScreenHandler screenHandler = new ScreenHandler();

    private boolean trackingEnabled = true;

    private class ScreenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // handleScreenState reposts this message, which keeps the poll running.
            if (msg.what == 2001) {
                handleScreenState();
            }
        }
    }

    public TouchMonitorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchMonitorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray keyboardAttributes = context.obtainStyledAttributes(attrs, R.styleable.TouchMonitorLayout);
        // Page name from the first attribute of the TouchMonitorLayout styleable; setPageName can
        // replace it.
        pageName = keyboardAttributes.getString(0);
        keyboardAttributes.recycle();
    }

    /**
     * A locked keyguard counts as not interactive. API levels above 19 use isInteractive, older
     * ones isScreenOn.
     */
    private boolean isScreenInteractive() {
        if (!trackingEnabled) {
            return false;
        }
        KeyguardManager kgm = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardLocked = kgm.inKeyguardRestrictedInputMode();
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT > 19) {
            return pm.isInteractive() && !keyguardLocked;
        } else {
            return pm.isScreenOn() && !keyguardLocked;
        }
    }

    private void handleScreenState() {
        if (!trackingEnabled) {
            return;
        }
        boolean isScreenInteractive = isScreenInteractive();
        // A span opens at the first check that sees the screen off and closes at the first check
        // that sees it on, so span edges are accurate only to the 5 second poll.
        if (!isScreenInteractive && screenOffTime == 0) {
            screenOffTime = System.currentTimeMillis();
        } else if (isScreenInteractive && screenOffTime != 0) {
            long screenOnTime = System.currentTimeMillis();
            touchLog.append("(").append(screenOffTime).append("_").append(screenOnTime).append(")").append("_");
            screenOffTime = 0;
        }
        Log.d("TouchMonitorLayout", "handleScreen: " + isScreenInteractive);
        screenHandler.sendEmptyMessageDelayed(2001, INTEVAL);
    }

    private void reportTouchLog() {
        if (!trackingEnabled) {
            return;
        }
        // Without a page name nothing is reported and the log is not reset.
        if (pageName == null || pageName.isEmpty()) {
            return;
        }
        EventTracker.Extra extra = EventTracker.newExtra();
        extra.putString("stime", String.valueOf(startTime));
        extra.putString("etime", String.valueOf(endTime));
        extra.putString("duration", String.valueOf(endTime - startTime));
        extra.putString("page_name", pageName);
        extra.putString("points", touchLog.toString());
        RnnTrace.logCompletionDetailed(
                AppContext.getContext(),
                "common_user_touch",
                pageName,
                "page",
                extra);

        //reset if this view is attached again.
        touchLog = new StringBuilder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!trackingEnabled) {
            return;
        }
        // Starts the log and schedules the first poll.
        startTime = System.currentTimeMillis();
        touchLog.append(startTime).append("_");
        lastTouchTime = startTime;
        Log.d("TouchMonitorLayout", "onAttachedToWindow: " + touchLog);
        screenHandler.sendEmptyMessageDelayed(2001, INTEVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!trackingEnabled) {
            return;
        }
        endTime = System.currentTimeMillis();
        // A span still open at detach is closed with the detach time instead of appending that
        // time alone.
        if (screenOffTime != 0) {
            touchLog.append("(").append(screenOffTime).append("_").append(endTime).append(")");
            screenOffTime = 0;
        } else {
            touchLog.append(String.valueOf(endTime));
        }

        reportTouchLog();
        Log.d("TouchMonitorLayout", "onDetachedFromWindow: " + touchLog);
        // Drops the pending poll so no handler message outlives the attachment.
        screenHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!trackingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Interception sees touches headed for children too; the superclass result is returned so
        // dispatch is unchanged.
        int action = MotionEventCompat.getActionMasked(ev);
        long touchTime = System.currentTimeMillis();
        if (action == MotionEvent.ACTION_DOWN && touchTime - lastTouchTime > INTEVAL * 3) {
            lastTouchTime = touchTime;
            touchLog.append(touchTime).append("_");
            Log.d("TouchMonitorLayout", "onInterceptTouchEvent: " + touchLog);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Turning this off stops the poll at its next tick, since handleScreenState then returns
     * without reposting.
     */
    public void setShouldTrack(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
}
