/*
 * Inflates single_theme_view into this RelativeLayout and keeps its parts in protected fields,
 * which subclasses show, hide or fill. The action button is the only part wired here; its clicks
 * go to whatever ActionClickListener is set when the click happens.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * Grid cell of one keyboard theme: its image with name and info below, an action button, edit and
 * delete buttons with an overlay for the edit state, a badge and a selected mark. Subclasses
 * decide which parts show.
 */
public class SingleThemeView extends RelativeLayout {

    /**
     * Receives the action button view that was clicked.
     */
    public interface ActionClickListener {
        void onActionClick(View v);
    }

    /**
     * findViewById returns null for any id the layout lacks, so these fields depend on the ids in
     * single_theme_view.
     */
    protected ImageView themeImage;
    protected View actionButton;
    protected View editButton;
    protected View deleteButton;
    protected View nameView;
    protected View infoView;
    protected View editOverlay;
    protected View badgeView;
    protected View selectedIcon;

    private ActionClickListener actionClickListener;

    public SingleThemeView(Context context) {
        this(context, null);
    }

    public SingleThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, passing a null AttributeSet and a defStyleAttr of 0
     * where they were not given.
     */
    public SingleThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated views as children of this view, and the lookups
        // below rely on that.
        LayoutInflater.from(context).inflate(R.layout.single_theme_view, this, true);
        themeImage = (ImageView) findViewById(R.id.theme_image);
        actionButton = findViewById(R.id.theme_action);
        editButton = findViewById(R.id.theme_edit);
        deleteButton = findViewById(R.id.theme_delete);
        nameView = findViewById(R.id.theme_name);
        infoView = findViewById(R.id.theme_info);
        editOverlay = findViewById(R.id.theme_edit_overlay);
        badgeView = findViewById(R.id.theme_badge);
        selectedIcon = findViewById(R.id.theme_selected);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction; with none set, the click is dropped.
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(v);
                }
            }
        });
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.actionClickListener = listener;
    }
}
