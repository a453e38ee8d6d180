/*
 * Suggestion strip with three fixed e-mail domain suffixes separated by themed dividers. After
 * inflation the three text views are labelled, their ids are collected, and an EntryBinder rooted
 * at this view is attached to a SuggestionEntry that updates those ids. The binder is destroyed
 * when the view leaves the window.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.entry.SuggestionEntry;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class EmailSuggestionView extends RelativeLayout {
    private EntryBinder binder;

    public EmailSuggestionView(Context context) {
        super(context);
        setUp();
    }

    private void setUp() {
        ColorUtils.applyTheme(this);
        Context context = getContext();
        // With a non-null parent, inflate attaches the layout and returns the parent, so root is
        // this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.function_email_view, this);
        List<Integer> ids = new ArrayList();
        ((TextView) findViewById(R.id.email_yahoo)).setText("@yahoo.com");
        ((TextView) findViewById(R.id.email_gmail)).setText("@gmail.com");
        ((TextView) findViewById(R.id.email_outlook)).setText("@outlook.com");
        // The ids are collected in on-screen order: yahoo, gmail, outlook.
        ids.add(Integer.valueOf(R.id.email_yahoo));
        ids.add(Integer.valueOf(R.id.email_gmail));
        ids.add(Integer.valueOf(R.id.email_outlook));
        // Theme type 2 selects the alternate divider drawable; every other type uses the standard
        // one.
        boolean dark = ThemeManager.getInstance().getThemeType() == 2;
        Drawable divider = dark ? context.getResources().getDrawable(R.drawable.suggestions_strip_divider_dolomite) : context.getResources().getDrawable(R.drawable.suggestions_strip_divider);
        // The same drawable instance is set on both separators, so changing its bounds or state
        // affects both.
        divider.setBounds(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        ((AppCompatImageView) findViewById(R.id.sep0)).setImageDrawable(divider);
        ((AppCompatImageView) findViewById(R.id.sep1)).setImageDrawable(divider);
        this.binder = new EntryBinder(root);
        this.binder.bindRoot(new SuggestionEntry()).updateAll(ids);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases what the binder set up in setUp.
        this.binder.destroyAll();
    }
}
