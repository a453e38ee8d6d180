package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * Centred message of a page that has nothing to show: either a failed load, with a retry button,
 * or an empty result, without one.
 */
public class ErrorView extends LinearLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private final TextView messageView;
    private final TextView retryButton;
    private OnRetryListener retryListener;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new TextView(context);
        retryButton.setText(R.string.fun_retry);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        retryButton.setPadding(padding, padding, padding, padding);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void showError() {
        messageView.setText(R.string.fun_load_failed);
        retryButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showEmpty() {
        messageView.setText(R.string.fun_load_empty);
        retryButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Colour of the message and the button; -1 keeps the default.
     */
    public void setColor(int color) {
        if (color != -1) {
            messageView.setTextColor(color);
            retryButton.setTextColor(color);
        }
    }
}
