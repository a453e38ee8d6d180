/*
 * Shows the menu panel: a RecyclerView grid of menu items plus a container for popups opened from
 * them. setItems must run before showMenu or setList, because it creates the adapter and the grid
 * layout manager they use. showMenu attaches the adapter, tells the listener, posts an EventBus
 * message and slides the panel in, then calls each item's onShown when the animation ends.
 * hideMenu dismisses popups and then animates out or finishes at once. Finishing tells the
 * listener, calls each item's onHidden and detaches the adapter. Popups report back through
 * PopListener, which swaps the grid for a title.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.analysis.AnalysisEngine;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.utils.FunctionAnimOption;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.account.UserMenuItem;
import com.bralerix.menu.view.item.BaseMenuItem;
import com.bralerix.menu.view.theme.MenuTheme;
import com.bralerix.menu.view.pop.MenuPopup;
import com.bralerix.menu.view.pop.PopViewGroup;
import com.bralerix.utils.animation.AnimationEndListener;
import com.bralerix.widget.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MenuLayout extends RelativeLayout implements View.OnClickListener,
        PopViewGroup.PopListener {

    private CachedMenuView.MenuListener listener;
    protected LayoutInflater inflater;
    /**
     * The view given by the creator; it reaches each card as the reference whose size sets the
     * card's aspect ratio.
     */
    private View popParent;
    private MenuAdapter adapter;
    /**
     * Filled by copying, never shared with the adapter, which keeps its own list.
     */
    protected List<BaseMenuItem> items = new ArrayList<>();
    protected PopViewGroup popContainer;
    private RecyclerView recyclerView;
    private AppCompatTextView titleView;
    private ViewGroup bottomContainer;
    private RotateAnimation rotateAnim;
    private TranslateAnimation showAnim, hideAnim;
    private AppCompatImageView bgView, bgIconView;

    public MenuLayout(Context context, ViewGroup parent) {
        super(context);
        initViews(context);
        // Assigned after initViews, which does not read it; setItems is its first reader.
        this.popParent = parent;
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // This changes the theme of the passed Context itself. It must come before inflate so the
        // inflated views resolve their attributes from AppTheme.
        context.setTheme(R.style.AppTheme);
        inflater.inflate(R.layout.layout_menu_main, this);
        View animationContainView = findViewById(R.id.tab_animation_container);
        KeyboardPaddingUtils.applyKeyboardPadding(AppContext.getContext(), animationContainView,
                false);

        bottomContainer = (ViewGroup) findViewById(R.id.rl_bottom);
        KeyboardPaddingUtils.applyKeyboardPadding(AppContext.getContext(), bottomContainer, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        popContainer = (PopViewGroup) findViewById(R.id.pop_container);
        popContainer.setPopListener(this);
        //divider
        int dividerColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        // Keeps the colour's RGB and replaces its alpha with 0x33, so 0xFF123456 becomes
        // 0x33123456, a faint version of the theme colour.
        findViewById(R.id.divider).setBackgroundColor((dividerColor & 0x00ffffff) | 0x33000000);
    }

    /**
     * Dismisses each MenuPopup stored as a tag on a pop container child. Children tagged
     * with anything else are skipped.
     */
    private void bindPopItems() {
        // Backwards, as each dismiss removes its child.
        for (int i = popContainer.getChildCount() - 1; i >= 0; i--) {
            View v = popContainer.getChildAt(i);
            if (v.getTag() instanceof MenuPopup) {
                ((MenuPopup) v.getTag()).dismiss(popContainer);
            }
        }
    }

    private void showTitle(String title) {
        // With no function strip view, the title is not shown and no click handler is set.
        final FunctionStripView stripView = BoardManager.getFunctionStripView();
        if (stripView == null) {
            return;
        }
        stripView.reset();
        stripView.getMenuTitleView().setTitle(title);
        // Tapping the title dismisses every open popup and puts the strip back as it was before
        // reset.
        stripView.getMenuTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPopItems();
                stripView.restore();
            }
        });
    }

    private void notifyItemsShown() {
        // Walks the adapter's list, not this.items; it does nothing when there is no adapter yet
        // or the list is empty.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            BaseMenuItem item = adapter.getItem(i);
            item.onShown();
        }
    }

    private void onHideFinished() {
        if (listener != null) {
            listener.onHide();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).onHidden();
            }
        }
        // Detaching drops the bound card views. showMenu reattaches the same adapter when it finds
        // none, so every card is bound again on the next show.
        recyclerView.setAdapter(null);
        bindPopItems();
    }

    @Override
    public void onPopShown() {
        // Undoes what onPopTitleChanged hid, bringing the grid back once a popup reports it is
        // shown.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (bgView != null) {
            bgView.clearAnimation();
            bgView.setVisibility(View.VISIBLE);
            if (FeatureFlags.bgIconEnabled) {
                bgIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPopTitleChanged(String title) {
        // A titled popup takes over the panel: the grid is set to GONE and the title goes to both
        // the function strip and titleView.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (bgView != null) {
            bgView.clearAnimation();
            bgView.setVisibility(View.GONE);
            if (FeatureFlags.bgIconEnabled) {
                bgIconView.setVisibility(View.GONE);
            }
        }
        showTitle(title);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * The adapter receives the parameter list, not this.items. From here on the two lists are
     * separate, and setList updates both.
     */
    public void setItems(ArrayList<BaseMenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // The result is four columns, except six when this is not the game keyboard and the float
        // keyboard mode is 2.
        int keyboardMode = FloatKeyboardMode.getInstance().getMode();
        int spanCount = 4;

        if (InputViewManager.getInstance().isGameKeyboard()) {
            spanCount = 4;
        } else {
            if (keyboardMode != 2) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
        }

        adapter = new MenuAdapter(items, inflater, popParent);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // getItemViewType returns TYPE_ITEM for every position, so each item takes one
                // column; only TYPE_CUSTOM would fill the whole row.
                return type == MenuAdapter.TYPE_CUSTOM ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void showMenu(final boolean isAnime) {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is attached only when none is set, so a panel shown twice keeps its
            // bound views.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
        if (listener != null) {
            listener.onShow();
        }
        if (rotateAnim == null) {
            rotateAnim = new RotateAnimation(-45f, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(250);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setFillAfter(true);
        }
        // Both slide animations are loaded together once and then reused. hideAnim exists only
        // after this block has run, so an animated hideMenu needs an earlier showMenu.
        if (showAnim == null) {
            //animation
            showAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.menu_show);
            showAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    notifyItemsShown();
                }
            });
            hideAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.menu_hide);
            hideAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    onHideFinished();
                }
            });
        }
        // Posts (true, true) on the default EventBus for whichever subscriber handles
        // FUNCTION_ANIM_OPTION.
        FunctionAnimOption animOption = new FunctionAnimOption(true, true);
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType
                .FUNCTION_ANIM_OPTION, animOption));
        startAnimation(showAnim);
    }

    public void hideMenu(final boolean isAnime) {
        // Popups are dismissed first, before the hide message and the animation.
        bindPopItems();
        FunctionAnimOption animOption = new FunctionAnimOption(false, isAnime);
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType
                .FUNCTION_ANIM_OPTION, animOption));
        // Without animation the finish step runs synchronously, so the listener's onHide fires
        // before hideMenu returns.
        if (isAnime) {
            startAnimation(hideAnim);
        } else {
            onHideFinished();
        }
    }

    public void setTheme(MenuTheme theme) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reports each draw pass to the analysis engine, after the children have been drawn.
        AnalysisEngine.getInstance().onKeyboardDrawn();
    }

    public ViewGroup getPopContainer() {
        return popContainer;
    }

    public ViewGroup getRLContainer() {
        return bottomContainer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                bindPopItems();
                break;
        }
    }

    /**
     * Grid adapter over a list it holds by reference. It also listens for user changes from the
     * shared UserMenuItem renderer.
     */
    private static class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements UserMenuItem.UserMenuListener {

        static int TYPE_ITEM = 0x1000;
        static int TYPE_CUSTOM = 0x1001;

        /**
         * Guards only the clear-and-refill in setItems; notifyDataSetChanged runs after the lock
         * is released.
         */
        final Object lock = new Object();
        ArrayList<BaseMenuItem> items;
        UserMenuItem renderer;
        LayoutInflater inflater;
        View headerView;

        MenuAdapter(ArrayList<BaseMenuItem> items, LayoutInflater inflater, View headerView) {
            this.items = items;
            this.inflater = inflater;
            this.headerView = headerView;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CustomViewHolder) {
                ((CustomViewHolder) holder).bindRenderer(renderer);
            } else if (holder instanceof CardViewHolder) {
                ((CardViewHolder) holder).bindItem(items.get(position), inflater);
            }
        }

        void setItems(ArrayList<BaseMenuItem> items) {
            synchronized (lock) {
                // A null list leaves the current items in place and sends no change notification.
                if (items == null) {
                    return;
                }
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_CUSTOM) {
                // One renderer is created lazily and shared by every custom holder, with this
                // adapter as its listener.
                if (renderer == null) {
                    renderer = new UserMenuItem(parent.getContext(), this);
                }
                View v = inflater.inflate(renderer.getLayoutId(), parent, false);
                holder = new CustomViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.layout_card, parent, false);
                holder = new CardViewHolder(v, headerView);
            }
            return holder;
        }

        @Override
        public void onUserChanged() {
            // Refreshes only the last position rather than the whole grid.
            notifyItemChanged(getItemCount() - 1);
        }

        public BaseMenuItem getItem(int index) {
            return items.get(index);
        }

    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {
        View sizeReference;

        CardViewHolder(View view, View pop) {
            super(view);
            view.setVisibility(View.VISIBLE);
            sizeReference = pop;
        }

        void bindItem(final BaseMenuItem item, final LayoutInflater inflater) {
            // A card whose root view is not a RatioFrameLayout is left unbound.
            if (!(itemView instanceof RatioFrameLayout)) {
                return;
            }
            RatioFrameLayout frm = (RatioFrameLayout) itemView;
            float ratio = 1;
            int keyboardMode = FloatKeyboardMode.getInstance().getMode();
            int spanCount;
            if (InputViewManager.getInstance().isGameKeyboard()) {
                spanCount = 4;
            } else {
                if (keyboardMode != 2) {
                    spanCount = 4;
                } else {
                    spanCount = 6;
                }
            }

            // a card covers one span and one row (two rows in mode 2, else three) of the reference view
            if (sizeReference != null) {
                // Example: a 1080 by 600 px reference outside mode 2 gives (1080 / 4) / (600 / 3)
                // = 270 / 200 = 1.35. In mode 2 with six columns it gives (1080 / 6) / (600 / 2) =
                // 0.6. With a null reference the ratio stays 1.
                float w = sizeReference.getWidth();
                float h = sizeReference.getHeight();
                if (!InputViewManager.getInstance().isGameKeyboard()) {
                    if (keyboardMode == 2) {
                        ratio = (w / spanCount) / (h / 2);
                    } else {
                        ratio = (w / spanCount) / (h / 3);
                    }
                } else {
                    ratio = (w / spanCount) / (h / 3);
                }
            }
            frm.setRatio(ratio);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Each bind clears the frame and adds a fresh view from the item, so a recycled holder
            // never keeps the previous item's view.
            frm.removeAllViews();
            frm.addView(item.createView(inflater), params);
            frm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when the item has no listener.
                    if (item.getItemListener() != null) {
                        item.getItemListener().onItemAction(item);
                    }
                }
            });
        }
    }

    private static class CustomViewHolder extends RecyclerView.ViewHolder {
        CustomViewHolder(View itemView) {
            super(itemView);
        }

        void bindRenderer(UserMenuItem renderer) {
            renderer.bindView(itemView);
        }
    }

    /**
     * Used for background refreshes; setItems must have run first so that the adapter exists.
     */
    public void setList(ArrayList<BaseMenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // A copy is passed, so the adapter's clear-and-refill can never empty the list it is
        // reading from.
        adapter.setItems(new ArrayList<>(items));
    }

    public void setMenuListener(CachedMenuView.MenuListener listener) {
        this.listener = listener;
    }
}
