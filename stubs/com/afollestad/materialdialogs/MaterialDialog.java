/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog of the material-dialogs library, which
 * no registry here serves (see README.md). It builds a plain Android dialog from what the Builder
 * calls give it: a content text, a custom view from a layout, and positive and negative buttons
 * whose callbacks run before the dialog is dismissed.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private View customView;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        if (builder.content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            root.addView(contentView);
        }
        // Content and a custom view are both shown here, the content above; the library's Builder
        // throws IllegalStateException when content and a custom view are both set.
        if (builder.customViewRes != 0) {
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                customView = LayoutInflater.from(context).inflate(builder.customViewRes, scrollView, false);
                scrollView.addView(customView);
                root.addView(scrollView);
            } else {
                customView = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
                root.addView(customView);
            }
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.negativeText, builder.onNegative, DialogAction.NEGATIVE);
        addButton(buttons, builder.positiveText, builder.onPositive, DialogAction.POSITIVE);
        if (buttons.getChildCount() > 0) {
            root.addView(buttons);
        }
        setContentView(root);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    private void addButton(LinearLayout buttons, CharSequence text, final SingleButtonCallback callback,
                           final DialogAction action) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
                // This stub dismisses after every button press. The library dismisses only while
                // autoDismiss is on, which is its default.
                dismiss();
            }
        });
        buttons.addView(button);
    }

    /**
     * The view inflated from Builder.customView, or null when none was given.
     */
    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence content;
        protected int customViewRes;
        protected boolean wrapCustomViewInScroll;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(int contentRes) {
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            this.negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
