/*
 * Builds the language-choice board in code: a three-column grid of available subtypes fed to
 * LanguageAdapter, with a done strip below it. The adapter is given this view, and ticks are
 * collected in the shared SelectedSubtypes list. onClick turns the ticked subtypes on, empties
 * that list and ends by calling close. close records the board as shown before closing it.
 */
package com.bralerix.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.SelectedSubtypes;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.ui.adapter.LanguageAdapter;

import java.util.List;

/**
 * The language board: the offered languages to tick, a last cell that opens the full language
 * list, and a button that turns the ticked ones on. It is offered once; closing it marks it seen.
 */
public class ChooseLanguageView extends LinearLayout implements View.OnClickListener {

    public ChooseLanguageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.keyboard_background));
        List<InputSubtype> subtypes = LanguageDataManager.getInstance().getAvailableSubtypes();
        // The extra subtype named more becomes the grid's last cell.
        subtypes.add(new InputSubtype("more"));
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new LanguageAdapter(this, context, subtypes));
        // Height 0 with weight 1 lets the grid take all the height the done strip leaves.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        TextView done = new TextView(context);
        done.setText(R.string.choose_language_done);
        done.setTextColor(context.getResources().getColor(R.color.function_text));
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(this);
        // The done strip is as tall as the suggestion strip.
        addView(done, new LayoutParams(LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height)));
    }

    /**
     * Turns the ticked languages on and closes the board.
     */
    @Override
    public void onClick(View v) {
        List<InputSubtype> selected = SelectedSubtypes.getInstance().getSubtypes();
        for (InputSubtype subtype : selected) {
            LanguageDataManager.getInstance().setSubtypeActive(subtype, true);
        }
        // Emptied so this time's ticks are not applied again the next time the board opens.
        selected.clear();
        close();
    }

    public void close() {
        // The flag is written before closing, so any caller of close marks the board as seen too.
        PrefUtils.putBoolean(getContext(), "choose_language_showed", true);
        BoardManager.closeBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
    }
}
