/*
 * Shows a pop-up keyboard panel inviting the user to turn on weather suggestions, with text that
 * includes the IME name. The OK button starts PermissionRequestActivity to ask for coarse and fine
 * location. Cancel, a tap on the background or back closes the POP_WEATHER_SUGGESTION_GUIDE board.
 */
package com.bralerix.inputmethod.keyboard.ui.guide;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.helper2.PermissionRequestActivity;

public class WeatherSuggestionGuideModule extends Panel implements View.OnClickListener {
    @SuppressLint("StringFormatInvalid")
    @Override
    public View createView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_weather_suggestion_guide, parent, false);
        view.findViewById(R.id.btn_ok_weather_suggestion).setOnClickListener(this);
        // If formatting either string with the IME name throws, the catch sets both strings again
        // without the argument.
        try {
            TextView tv_content1 = view.findViewById(R.id.content1);
            TextView tv_content2 = view.findViewById(R.id.content2);
            tv_content1.setText(parent.getContext().getString(R.string.weather_suggestion_guide_content1, parent.getContext().getString(R.string.english_ime_name)));
            tv_content2.setText(parent.getContext().getString(R.string.weather_suggestion_guide_content2, parent.getContext().getString(R.string.english_ime_name)));
        } catch (Exception e) {
            TextView tv_content1 = view.findViewById(R.id.content1);
            TextView tv_content2 = view.findViewById(R.id.content2);
            tv_content1.setText(parent.getContext().getString(R.string.weather_suggestion_guide_content1));
            tv_content2.setText(parent.getContext().getString(R.string.weather_suggestion_guide_content2));
        }
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // Clicks on the root view reach onClick as R.id.root when the layout gives the root that
        // id, and close the guide.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean isVisible() {
        return view != null && view.isShown();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after the guide closes.
        BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
            case R.id.cancel:
                BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE);
                break;
            // Unlike the cancel paths, this leaves the guide open while the permission activity is
            // started from the clicked view's context.
            case R.id.btn_ok_weather_suggestion:
                String[] permissionsTips = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                Intent intent = PermissionRequestActivity.newIntent(v.getContext(),permissionsTips);
                v.getContext().startActivity(intent);
                break;
        }
    }
}
