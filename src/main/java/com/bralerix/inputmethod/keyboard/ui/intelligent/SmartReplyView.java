/*
 * Builds a horizontal row the height of the suggestion strip and fills it with one tappable text
 * item per answer; setWeather formats the first forecast day into a single answer. A tap posts the
 * item's text as KEYBOARD_CODE_TEXT on the event bus, where KeyboardActionHandler commits it, then
 * empties the row and closes its panel. createView must run before setSuggestions, setWeather or
 * clear, since they all use the container it makes.
 */
package com.bralerix.inputmethod.keyboard.ui.intelligent;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.intellijent.weather.model.DailyForecast;
import com.bralerix.intellijent.weather.model.WeatherForecast;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * A row of ready answers over the keyboard, such as a currency conversion or the day's weather.
 * Tapping one types it and closes the row.
 */
public class SmartReplyView extends Panel implements View.OnClickListener {
    /**
     * Made by createView and also kept as the panel's view; every other method reads it.
     */
    private LinearLayout container;

    @Override
    public View createView(ViewGroup parent) {
        Context context = BoardManager.getContext();
        Resources res = context.getResources();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(res.getColor(R.color.smart_reply_background));
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.suggestions_strip_height)));
        view = container;
        return view;
    }

    public void setSuggestions(List<String> suggestions) {
        // Each call replaces the row: old items are dropped before the new ones go in, so an empty
        // list leaves the row blank.
        container.removeAllViews();
        Resources res = container.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.smart_reply_item_padding);
        for (String suggestion : suggestions) {
            TextView item = new TextView(container.getContext());
            item.setText(suggestion);
            item.setTextColor(res.getColor(R.color.smart_reply_text));
            item.setPadding(padding, 0, padding, 0);
            item.setGravity(Gravity.CENTER);
            // All items share this panel as their click listener; onClick reads the tapped item's
            // own text.
            item.setOnClickListener(this);
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Offers the forecast of its first day, e.g. "Paris: Sunny 12°/20°".
     */
    public void setWeather(WeatherForecast forecast) {
        // With no daily forecasts, the row keeps whatever it showed before.
        if (forecast.dailyForecasts == null || forecast.dailyForecasts.isEmpty()) {
            return;
        }
        DailyForecast day = forecast.dailyForecasts.get(0);
        setSuggestions(Collections.singletonList(container.getResources().getString(R.string.smart_reply_weather,
                forecast.cityName, day.phrase, day.min, day.max)));
    }

    /**
     * Takes the answers away and closes the row.
     */
    public void clear() {
        container.removeAllViews();
        BoardManager.closeBoard(getPanelType());
    }

    @Override
    public void onClick(View v) {
        // The text goes out on the event bus instead of straight to the editor;
        // KeyboardActionHandler picks it up on the main thread and commits it.
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_CODE_TEXT,
                ((TextView) v).getText().toString()));
        clear();
    }

    @Override
    public boolean isVisible() {
        // isShown is false until the view is attached to a window, and while it or any ancestor is
        // not visible.
        return view != null && view.isShown();
    }

    /**
     * Matches on the runtime class name, so a subclass such as IntelligentCalcView finds the type
     * whose module name is its own class; when no type matches, BOARD_SMART_FEATURE is closed
     * instead.
     */
    private PanelType getPanelType() {
        for (PanelType type : PanelType.values()) {
            if (type.getModuleName().equals(getClass().getName())) {
                return type;
            }
        }
        return PanelType.BOARD_SMART_FEATURE;
    }
}
