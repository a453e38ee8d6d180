/*
 * Presents a privacy notice whose message ends in a tappable privacy-policy link, plus a positive
 * button that records consent. Showing marks the notice as shown in GdprManager and logs an event.
 * Dismissal, once per show, reports to GdprManager, logs an event and stamps
 * KeyboardPanelController.sLastPopTime. A tap on the link, on the button or anywhere on the popup
 * dismisses it first; after that, the link opens the policy and the button records acceptance. The
 * popup is not dismissable.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.log.RnnTrace;

public class PrivacyPopup extends BasePopup implements View.OnClickListener {

    private TextView title;
    private TextView content;
    private TextView positiveButton;

    /**
     * Inflation context, saved in onViewCreated and reused for the GDPR and logging calls.
     */
    private Context context;

    /**
     * Set in onShown and cleared in onDismissed, so the dismissal work runs once per show.
     */
    private boolean privacyShown = false;

    @Override
    protected void onShown(ViewGroup parentView, View contentView, PopInfo data) {
        super.onShown(parentView, contentView, data);
        privacyShown = true;
        GdprManager.getInstance().markPrivacyPopShown(context);
        RnnTrace.logEventSimple(context, "privacy_pop", "show", "item");
    }

    @Override
    public void onData(PopInfo data) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_popup_privacy;
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        this.context = context;
        title = (TextView) contentView.findViewById(R.id.title);
        title.setText(context.getString(R.string.privacy_pop_title_xiaomi, context.getString(R.string.kika)));
        content = (TextView) contentView.findViewById(R.id.content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(context.getString(R.string.privacy_pop_content_xiaomi));
        spannableStringBuilder.append(" ");
        // Start of the link span, just after the message and one space. With a 40-character
        // message, the link runs from index 41 to the end, including the trailing period.
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(context.getString(R.string.privace_policy) + ".");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.btn_ok));
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyPolicyClick();
            }
        }, start, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Both spans cover the same range; INCLUSIVE_INCLUSIVE makes text inserted at either edge
        // join them.
        spannableStringBuilder.setSpan(colorSpan, start, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content.setText(spannableStringBuilder);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // With the flag on, an accessibility click anywhere on the text, not only on the link
        // span, opens the policy.
        if (FeatureFlags.PRIVACY_LINK_ACCESSIBLE) {
            content.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                        onPrivacyPolicyClick();
                        return true;
                    }
                    return super.performAccessibilityAction(host, action, args);
                }
            });
        }
        positiveButton = (TextView) contentView.findViewById(R.id.positive_button);
        contentView.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        final AppCompatImageView icon = (AppCompatImageView) contentView.findViewById(R.id.head_icon);
        // The header icon is removed from layout when ColorUtils reports that icons are hidden.
        if (ColorUtils.isIconHidden()) {
            icon.setVisibility(View.GONE);
        }

        setDismissable(false);
    }

    /**
     * Dismissed first, so the dismiss report and sLastPopTime are recorded before the policy opens.
     */
    private void onPrivacyPolicyClick() {
        dismissPopup();
        GdprManager.getInstance().openPrivacyPolicy(context);
        RnnTrace.logEventSimple(content.getContext(), "privacy_pop", "privacy_click", "item");
    }

    @Override
    protected void onDismissed(Bundle data) {
        super.onDismissed(data);
        if (privacyShown) {
            privacyShown = false;
            GdprManager.getInstance().onPrivacyPopDismiss(context);
            RnnTrace.logEventSimple(context, "privacy_pop", "dismiss", "item");
            // Stamps the shared last-pop time only for a dismissal that follows a show.
            KeyboardPanelController.sLastPopTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every tap dismisses, and only the positive button also logs and accepts; background taps
        // arrive here because contentView has this listener too.
        dismissPopup();
        if (v.getId() == R.id.positive_button) {
            RnnTrace.logEventSimple(context, "privacy_pop", "positive_click", "item");
            // The button is the user's consent, which ends anonymous mode.
            GdprManager.getInstance().setAcceptGdpr(context, true);
        }
    }
}
