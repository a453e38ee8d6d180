/*
 * Header bar with a back button and a title, both tinted with the theme's suggestion color. Clicks
 * on the back button are forwarded to a listener stored through the overridden setOnClickListener,
 * and the clicked view is passed along.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.keyboardtheme.ThemeManager;

public class FunctionMenuView extends RelativeLayout implements View.OnClickListener {
    private ImageView backButton;
    private OnClickListener clickListener;
    private TextView titleView;

    public FunctionMenuView(Context context) {
        super(context);
        setUp();
    }

    private void setUp() {
        LayoutInflater.from(getContext()).inflate(R.layout.function_menu_view, this);
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.backButton = (AppCompatImageView) findViewById(R.id.back_btn);
        // With no theme value the color is 0, which under MULTIPLY makes the back icon fully
        // transparent.
        int colorSuggested = ThemeManager.getInstance().getColor("colorSuggested", 0);
        this.backButton.setColorFilter(colorSuggested, PorterDuff.Mode.MULTIPLY);
        this.backButton.setOnClickListener(this);
        this.titleView = (AppCompatTextView) findViewById(R.id.title);
        this.titleView.setTextColor(colorSuggested);
        this.titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            // Receives the back button view, not this layout.
            this.clickListener.onClick(view);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Only stores the listener; the layout itself never gets a click handler, so only the back
     * button delivers clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
