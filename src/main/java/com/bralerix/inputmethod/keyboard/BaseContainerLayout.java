package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bralerix.helper2.ColorUtils;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A panel of pages with a tab bar, the root of its layout. The layout's FrameLayout
 * R.id.fun_page_container holds the pages; it is handed to setContainer, then initViews runs, once
 * the children are inflated. One page and its tab button are selected at a time.
 */
public abstract class BaseContainerLayout extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * Colour of the theme's labels, of the tab icons, and of a pressed tab.
     */
    protected int tabLabelColor;
    protected int iconColor;
    protected int pressedColor;
    protected ImageButton currentButton;
    protected FunBaseView currentView;

    private FrameLayout pageContainer;
    private KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

    public BaseContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabLabelColor = ThemeManager.getInstance().getColor("colorSuggested",
                getResources().getColor(R.color.fun_tab_label));
        iconColor = ColorUtils.toIconColor(tabLabelColor);
        // The label colour at 20% opacity.
        pressedColor = Color.argb(0x33, Color.red(tabLabelColor), Color.green(tabLabelColor), Color.blue(tabLabelColor));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageContainer = (FrameLayout) findViewById(R.id.fun_page_container);
        setContainer(pageContainer);
        initViews();
    }

    /**
     * Looks up the tab bar; the container is set already.
     */
    public abstract void initViews();

    /**
     * The FrameLayout the pages are added to.
     */
    public abstract void setContainer(FrameLayout container);

    /**
     * Shows view and marks button as the selected tab; the page shown before is hidden. A null
     * view, such as an optional page that could not be loaded, changes nothing.
     */
    public void onButtonSelected(FunBaseView view, ImageButton button) {
        if (view == null || button == null) {
            return;
        }
        if (currentView != null && currentView != view && currentView.getVisibility() == VISIBLE) {
            currentView.setVisibility(GONE);
            currentView.onHide();
        }
        if (currentButton != null && currentButton != button) {
            currentButton.setSelected(false);
            currentButton.setColorFilter(iconColor);
        }
        currentView = view;
        currentButton = button;
        button.setSelected(true);
        button.setColorFilter(tabLabelColor);
        bindKeyboardActionListener(view, keyboardActionListener);
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
            view.onShow();
        }
    }

    /**
     * Shows the selected page; any other page still visible is hidden first.
     */
    public void onShow() {
        if (pageContainer != null) {
            for (int i = 0; i < pageContainer.getChildCount(); i++) {
                View child = pageContainer.getChildAt(i);
                if (child != currentView && child instanceof FunBaseView && child.getVisibility() == VISIBLE) {
                    child.setVisibility(GONE);
                    ((FunBaseView) child).onHide();
                }
            }
        }
        onButtonSelected(currentView, currentButton);
    }

    /**
     * The panel is hidden: the selected page is hidden too, but stays selected for the next show.
     */
    public void release() {
        if (currentView != null && currentView.getVisibility() == VISIBLE) {
            currentView.setVisibility(GONE);
            currentView.onHide();
        }
    }

    /**
     * Touches the subclass does not take are left to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The listener is handed to each page as it is selected.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
        if (currentView != null) {
            bindKeyboardActionListener(currentView, keyboardActionListener);
        }
    }

    public void bindKeyboardActionListener(FunBaseView view, KeyboardActionListener listener) {
        if (view != null) {
            view.setKeyboardActionListener(listener);
        }
    }

    /**
     * Sends code to the keyboard as a key without a touch point.
     */
    public void handleKeyCode(int code) {
        keyboardActionListener.onCodeInput(code, -1, -1);
    }

    /**
     * Picks the icon drawn for light labels (a dark theme) or for dark labels, tinted in the icon
     * colour.
     */
    public void setButtonIcon(Context context, ImageButton button, int darkRes, int lightRes) {
        boolean lightLabels = (Color.red(tabLabelColor) * 299 + Color.green(tabLabelColor) * 587
                + Color.blue(tabLabelColor) * 114) / 1000 > 127;
        button.setImageDrawable(context.getResources().getDrawable(lightLabels ? lightRes : darkRes));
        button.setColorFilter(button == currentButton ? tabLabelColor : iconColor);
    }
}
