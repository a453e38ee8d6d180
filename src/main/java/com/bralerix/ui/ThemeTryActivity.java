/*
 * Shows a full-screen, title-less window with an input field for trying a theme or font, and
 * closes it on several signals. onCreate sets window flags so touches outside reach onTouchEvent,
 * picks the analytics page name from the "type" extra, and logs a try event when a name is given.
 * Between onStart and onStop, a local receiver listens for a keyboard-hidden broadcast. That
 * broadcast, an outside touch or tap release, and a tap on the root layout all end in
 * finishWithAnimation.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.log.RnnTrace;

import im.amomo.loading.LoadingIndicatorView;

public class ThemeTryActivity extends BaseActivity {

    LinearLayoutCompat bottomBar;
    AppCompatEditText inputField;
    LoadingIndicatorView loadingView;
    private FrameLayout container;

    private String applyPageName;

    private long startTime = 0;
    private KeyboardHiddenReceiver keyboardHiddenReceiver;

    /**
     * Carries no name, so onCreate logs no try event.
     */
    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * The index is logged as "i"; ThemeDetailActivity passes -1.
     */
    public static Intent createIntentWithName(Context context, String type, String name, int index) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        return intent;
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Every finish of this activity uses the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public String getPageName() {
        return "ThemeTry";
    }

    /**
     * Runs after onCreate, so its CENTER gravity and match-parent size replace the LEFT|TOP
     * gravity set there.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Window window = getWindow();
        final View root = window.getDecorView();
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(root, lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set. NOT_TOUCH_MODAL passes
        // touches outside the window on, and WATCH_OUTSIDE_TOUCH delivers them here as
        // ACTION_OUTSIDE.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Removes decor padding and vertical margin so the content starts at the window edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        attr.gravity = Gravity.LEFT | Gravity.TOP;
        attr.verticalMargin = 0f;
        getWindow().setAttributes(attr);

        // Created once here so onStart can register it each time.
        keyboardHiddenReceiver = new KeyboardHiddenReceiver();

        setContentView(R.layout.activity_theme_try);
        setTitle("");

        inputField = (AppCompatEditText) findViewById(R.id.input);
        if (ScreenUtils.isSpecialDevice()) {
            inputField.requestFocus();
        }
        bottomBar = (LinearLayoutCompat) findViewById(R.id.bottom);
        // The container and loading view are found only under the theme flag, and onPostCreate
        // calls hideLoading under the same flag, so loadingView is set whenever it is used.
        if (FeatureFlags.themeFeatureEnabled) {
            container = (FrameLayout) findViewById(R.id.container);
            container.setVisibility(View.GONE);
            loadingView = (LoadingIndicatorView) findViewById(R.id.loading);
        }

        final View rootLayout = findViewById(R.id.root_layout);
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAnimation();
                }
            });
        }

        final String type = getIntent().getStringExtra("type");
        // Types other than "theme" or "font" leave applyPageName null.
        if (TextUtils.equals("theme", type)) {
            applyPageName = "theme_apply";
        } else if (TextUtils.equals("font", type)) {
            applyPageName = "font_apply";
        }

        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("i", String.valueOf(getIntent().getIntExtra("index", 0)));
            extra.putString("n", name);
            // The type is built into both names; for example, type "theme" logs to theme_local
            // with the action theme_try.
            RnnTrace.logCommitDetailed(this, type + "_local", type + "_try", "item", extra);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (FeatureFlags.themeFeatureEnabled) {
            hideLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kikaoem.oppo.realme.qisiemoji.inputmethod.KEYBOARD_HIDDEN");
        LocalBroadcastManager.getInstance(this).registerReceiver(keyboardHiddenReceiver, intentFilter);
        // Records when the screen became visible, using elapsed realtime, which ignores wall-clock
        // changes.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keyboardHiddenReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE comes from WATCH_OUTSIDE_TOUCH, and ACTION_UP is any tap release that no
        // child view consumed; both close the screen.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() ||
                MotionEvent.ACTION_UP == event.getAction()) {
            finishWithAnimation();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private class KeyboardHiddenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Closes the screen when the keyboard-hidden action arrives.
            if (TextUtils.equals(action, "com.kikaoem.oppo.realme.qisiemoji.inputmethod.KEYBOARD_HIDDEN")) {
                finishWithAnimation();
            }
        }
    }
}
