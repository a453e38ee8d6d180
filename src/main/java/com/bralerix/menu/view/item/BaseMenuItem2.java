/*
 * Standard keyboard menu item: a vertical stack of an icon with a red dot overlay above a two-line
 * title, built in code and scaled for the game keyboard. Setters store their values and update the
 * views only once rootView exists, so createView replays the stored title, icon and red dot state
 * after building the tree. Taps reach the outside through getItemListener, whose listener forwards
 * to the ItemClickListener with this item, and refreshRedPoint lets a RedPointChecker decide the
 * dot's visibility.
 */
package com.bralerix.menu.view.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.push.RedDotInfo;

public class BaseMenuItem2 extends BaseMenuItem {
    protected String description;
    protected int iconResource;
    protected Drawable icon;
    /**
     * Base sizes in sp and dp before scaling; AdMenuItem reads them for its own layout too.
     */
    protected int textSize = 12;
    protected int iconSize = 36;
    protected String title;
    protected RedPointChecker visibilityChecker;
    protected ItemActionListener itemListener;
    protected ImageView iconView;
    protected ItemClickListener clickListener;
    protected float scale = 1.0F;
    private ImageView redPointView;
    private boolean redPointVisible = false;

    /**
     * In game keyboard mode sizes follow the keyboard height ratio; otherwise they stay unscaled.
     */
    protected float getScale(Context context) {
        if (InputViewManager.getInstance().isGameKeyboard()) {
            return KeyboardSettings.getKeyboardHeightRatio(context);
        }
        return 1F;
    }

    protected int scale(int size, float scale) {
        // Rounds to the nearest whole unit: 36 at 0.75 gives 27, and 12 at 0.85 gives round(10.2)
        // = 10.
        return Math.round(size * scale);
    }

    View createLayout(Context context, float scale) {
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(createIconLayout(context, scale), params);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(createTextView(context, scale), textParams);
        return rootView;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        super.createView(inflater);
        scale = getScale(inflater.getContext());
        // Views exist only from here on, so the title and icon set earlier through the setters are
        // applied now.
        rootView = createLayout(inflater.getContext(), scale);
        setTitle(title);
        rootView.setContentDescription(description);
        // A positive resource id wins; the builder default of -1, or the field default 0, falls
        // back to the drawable, which may be null.
        if (iconResource > 0) {
            setIconResource(iconResource);
        } else {
            setIconDrawable(icon);
        }
        redPointView = rootView.findViewById(R.id.menu_red_point);
        // Applies the flag stored by setRedPointVisible or setRedDotType before the view existed.
        showRedPoint(redPointVisible);
        // Reads clickListener at tap time, so a listener set after createView is still used.
        itemListener = new ItemActionListener() {
            @Override
            public void onItemAction(BaseMenuItem itemView) {
                if (clickListener != null) {
                    clickListener.onItemClick(BaseMenuItem2.this);
                }
            }
        };
        return rootView;
    }

    @Override
    public void refreshRedPoint() {
        super.refreshRedPoint();
        // Without a checker, or before createView, the dot keeps its current state.
        if (visibilityChecker != null) {
            if (redPointView != null) {
                if (visibilityChecker.isRedPointVisible()) {
                    redPointView.setVisibility(View.VISIBLE);
                } else {
                    redPointView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setIconResource(int resource) {
        this.iconResource = resource;
        if (rootView != null) {
            iconView = rootView.findViewById(R.id.image);
            iconView.setImageResource(resource);
            // Resource icons are tinted with the theme color via MULTIPLY; drawables set through
            // setIconDrawable are shown untinted.
            iconView.setColorFilter(ThemeManager.getInstance().getColor("colorSuggested", 0),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setIconDrawable(Drawable drawable) {
        this.icon = drawable;
        if (rootView != null) {
            iconView = rootView.findViewById(R.id.image);
            iconView.setImageDrawable(drawable);
        }
    }

    public void setRedDotType(RedDotInfo.RedDotType type) {
        // Reads RedDotInfo once at call time; the dot is marked visible only when the state equals
        // 1.
        redPointVisible = RedDotInfo.getState(type) == 1;
    }

    public void setTitle(String title) {
        this.title = title;
        if (rootView != null) {
            TextView textView = rootView.findViewById(R.id.text);
            // The title is recolored with the theme color every time it is set.
            textView.setTextColor(ThemeManager.getInstance().getColor("colorSuggested", 0));
            textView.setText(title);
        }
    }

    public void setRedPointVisible(boolean visible) {
        this.redPointVisible = visible;
    }

    View createIconLayout(Context context, float scale) {
        FrameLayout imageView = new FrameLayout(context);
        ImageView imageItem = new ImageView(context);
        imageItem.setId(R.id.image);
        // The icon is iconSize dp scaled and centered, with margins of 15, 7, 15 and 3 dp (left,
        // top, right, bottom), each scaled before conversion to pixels.
        int itemIconSize = DimenUtils.dpToPx(context, scale(iconSize, scale));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                itemIconSize, itemIconSize, Gravity.CENTER);
        params.setMargins(DimenUtils.dpToPx(context, scale(15, scale)), DimenUtils.dpToPx(context, scale(7, scale)),
                DimenUtils.dpToPx(context, scale(15, scale)), DimenUtils.dpToPx(context, scale(3, scale)));
        imageItem.setLayoutParams(params);
        imageView.addView(imageItem);

        // The red dot sits in the same FrameLayout at the top end corner, 10 dp scaled below the
        // top, drawn over the icon.
        ImageView redPoint = new ImageView(context);
        redPoint.setId(R.id.menu_red_point);
        redPoint.setImageResource(R.drawable.indicator_red_dot);
        FrameLayout.LayoutParams redPointParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        redPointParams.setMargins(0, DimenUtils.dpToPx(context, scale(10, scale)), 0, 0);
        redPoint.setLayoutParams(redPointParams);
        imageView.addView(redPoint);
        return imageView;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void showRedPoint(boolean visible) {
        // Before createView redPointView is null, so this call changes nothing, not even the
        // stored flag; setRedPointVisible stores it instead.
        if (redPointView != null) {
            redPointVisible = visible;
            if (visible) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }
        }
    }

    View createTextView(Context context, float scale) {
        TextView textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER);
        // Reserves two lines of height; longer titles are cut with an ellipsis at the end.
        textView.setLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale(textSize, scale));
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    public ItemActionListener getItemListener() {
        return itemListener;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setVisibilityChecker(RedPointChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
    }

    public interface RedPointChecker {
        boolean isRedPointVisible();
    }

    public interface ItemClickListener {
        void onItemClick(BaseMenuItem2 baseMenuItem2);
    }

}
