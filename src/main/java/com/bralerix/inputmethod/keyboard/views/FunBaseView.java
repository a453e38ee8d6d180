package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

/**
 * A page of the fun panel, the root of its own layout. The container inflates it, then calls
 * setTabLabelColor and setup once, and onShow/onHide as its tab is selected and left; onRelease
 * when the panel is hidden. initViews runs once the layout's children exist.
 */
public abstract class FunBaseView extends RelativeLayout {
    protected final Context context;
    /**
     * The selected tab or page of the page's own indicator.
     */
    protected int selectedIndex;
    /**
     * Width the page is laid out in, in pixels: the keyboard's width until the page is measured.
     */
    protected int viewWidth;
    protected int tabLabelColor = -1;
    protected KeyboardActionListener actionListener = KeyboardActionListener.EMPTY_LISTENER;

    public FunBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Looks up the layout's views.
     */
    protected void initViews() {
        viewWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Called once after inflation and setTabLabelColor, before the first show.
     */
    public void setup() {
        int keyboardWidth = BoardManager.getKeyboardWidth();
        if (keyboardWidth > 0) {
            viewWidth = keyboardWidth;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            viewWidth = w;
        }
    }

    /**
     * The page's tab was selected and the page made visible.
     */
    public void onShow() {
        if (getWidth() > 0) {
            viewWidth = getWidth();
        }
    }

    /**
     * The page's tab was left or the panel hidden.
     */
    public void onHide() {
    }

    /**
     * The panel was hidden: the page drops what it loaded.
     */
    public void onRelease() {
    }

    /**
     * Colour of the page's tab labels and icons; -1 keeps the theme's.
     */
    public void setTabLabelColor(int color) {
        tabLabelColor = color;
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        actionListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }
}
