/*
 * Shows text pieces from StringListHolder in a three-column scrollable grid. It reuses the
 * more-suggestions layout with its close, delete and page-up and page-down buttons. createView
 * builds the grid and buttons once, and each onShow makes the root visible and reloads the pieces.
 * Tapping a piece sends it as a text message over EventBus, clears the clipboard manager's pending
 * flag, closes the board, refreshes the input board's function strip and logs the click. A scroll
 * listener dims the arrows to match the scroll position.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.ClipboardManager;
import com.bralerix.helper.StringListHolder;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.entry.background.BackgroundEntry;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.KeyboardPaddingUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PasteExtractedBoard extends Panel implements View.OnClickListener{
    private RecyclerView recyclerView;
    private Context context;
    private PasteAdapter adapter;
    /**
     * Fixed at 3 and never recomputed.
     */
    private int columnCount = 3;
    private int minItemHeight = 0;
    /**
     * Backing list for the adapter, refilled in place by reloadPastes.
     */
    private List<String> pastes = new ArrayList<>();
    private View rootView;
    private LinearLayout upContainer;
    private LinearLayout downContainer;
    /**
     * The theme's suggestion color, used for the piece text and, after toIconColor, for the button
     * icons.
     */
    private int suggestionColor;
    private EntryBinder viewBinder;
    private BackgroundEntry viewModel;

    private void setArrowAlpha(ViewGroup v,float alpha){
        ((AppCompatImageView)v.getChildAt(0)).setAlpha(alpha);
    }

    private void tintArrow(ViewGroup v,int color){
        AppCompatImageView image = (AppCompatImageView) v.getChildAt(0);
        Drawable d = DrawableCompat.wrap(image.getDrawable());
        DrawableCompat.setTint(d,color);
        image.setImageDrawable(d);
    }

    /**
     * If there is nothing to scroll, both arrows dim. At the bottom, only the down arrow dims. If
     * the grid can still scroll up, both are lit. Otherwise the grid is at the top, and only the
     * up arrow dims. Dimmed arrows use 0.2 alpha, and content descriptions are left unchanged.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView,dx,dy);
            if(!isScrollable()){
                setArrowAlpha(upContainer, 0.2f);
                setArrowAlpha(downContainer, 0.2f);
            }else if(isAtBottom()){
                setArrowAlpha(upContainer, 1.0f);
                setArrowAlpha(downContainer, 0.2f);
            }else if(PasteExtractedBoard.this.recyclerView.canScrollVertically(-1)){
                setArrowAlpha(upContainer, 1.0f);
                setArrowAlpha(downContainer, 1.0f);
            }else{
                setArrowAlpha(upContainer, 0.2f);
                setArrowAlpha(downContainer, 1.0f);
            }
        }
    };

    private void scrollToTop(){
        recyclerView.scrollToPosition(0);
    }
    private void scrollUp(){
        recyclerView.smoothScrollBy(0,-recyclerView.getHeight());
    }

    /**
     * Moves down by one grid height, which is one page; scrollUp moves up by the same amount.
     */
    private void scrollDown(){
        recyclerView.smoothScrollBy(0,recyclerView.getHeight());
    }

    /**
     * An active cool-font style forces the default typeface; otherwise the app font is used if
     * supported. Color and minimum height are read once, when the row is created.
     */
    private class PasteViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textView;

        public PasteViewHolder(View itemView) {
            super(itemView);
            textView = (AppCompatTextView) itemView.findViewById(R.id.text);
            if (CoolFont.isSupport()&&!TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())){
                textView.setTypeface(Typeface.DEFAULT);
            } else if (Font.isSupport()){
                textView.setTypeface(Font.getInstance().getFontType(context.getApplicationContext()));
            }
            textView.setTextColor(suggestionColor);
            if (minItemHeight > 0) {
                itemView.setMinimumHeight(minItemHeight);
            }
        }
    }

    private class PasteAdapter extends RecyclerView.Adapter<PasteViewHolder> {

        @Override
        public PasteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_paste_extracted, parent, false);
            PasteViewHolder holder = new PasteViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final PasteViewHolder holder, int position) {
            String paste = pastes.get(position);
            holder.textView.setText(paste);
            // The tag is set, but the click handler uses the captured string instead.
            holder.itemView.setTag(paste);
            // A new listener is set on every bind and captures that bind's string, so a recycled
            // row sends its current text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the piece over as a KEYBOARD_CODE_TEXT message on the default EventBus
                    // before the board closes.
                    EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_CODE_TEXT, paste));
                    ClipboardManager.getInstance().setPending(false);
                    // After closing, the input board's function strip is refreshed; this is
                    // skipped when no input board exists.
                    BoardManager.closeBoard(PanelType.BOARD_PASTE_EXTRACTED);
                    KeyboardPanelController inputPanel = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
                    if (inputPanel != null) {
                        inputPanel.getFunctionStripView().refresh();
                    }
                    RnnTrace.logCompletionDetailed(view.getContext(), "smart_paste", "split_result_click", "click",
                            new EventTracker.Extra().putString("item_content", paste));
                }
            });
        }
        @Override
        public int getItemCount() {
            return pastes.size();
        }
    }

    @Override
    public View createView(ViewGroup container) {
        context = BoardManager.getContext();
        // Uses the same layout and view ids as the more-suggestions board.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_more_suggestions, container, false);
        KeyboardPaddingUtils.applyKeyboardPadding(context, rootView, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        GridLayoutManager gm = new GridLayoutManager(context, columnCount);
        recyclerView.setLayoutManager(gm);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PasteAdapter();
        recyclerView.setAdapter(adapter);
        // Rows read this value when they are created, not when they are bound.
        minItemHeight = BoardManager.getSuggestionItemHeight();

        LinearLayout closeLayout = (LinearLayout) rootView.findViewById(R.id.close_container);
        closeLayout.setOnClickListener(this);
        if (ColorUtils.useSuggestionCloseIcon()) {
            ((AppCompatImageView) rootView.findViewById(R.id.iv_close)).setImageResource(R.drawable.ic_close_suggestion);
        }

        upContainer = (LinearLayout)rootView.findViewById(R.id.up_container);
        upContainer.setOnClickListener(this);
        LinearLayout deleteLayout = (LinearLayout) rootView.findViewById(R.id.delete_container);
        deleteLayout.setOnClickListener(this);
        downContainer = (LinearLayout)rootView.findViewById(R.id.down_container);
        downContainer.setOnClickListener(this);

        viewBinder = new EntryBinder(rootView);
        viewModel = new BackgroundEntry();
        viewBinder.bindRoot(viewModel).updateAll(null);
        suggestionColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        tintArrow(closeLayout,ColorUtils.toIconColor(suggestionColor));
        tintArrow(upContainer,ColorUtils.toIconColor(suggestionColor));
        tintArrow(downContainer,ColorUtils.toIconColor(suggestionColor));
        tintArrow(deleteLayout,ColorUtils.toIconColor(suggestionColor));
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only the theme named "Game KB" has its bound background refreshed on each show.
        if ("Game KB".equals(ThemeManager.getInstance().getCurrentTheme().getName())) {
            viewBinder.updateAll(null);
        }
        rootView.setVisibility(View.VISIBLE);
        // Runs after the root is made visible, so isVisible can be true and the adapter gets
        // notified.
        reloadPastes();
    }

    @Override
    public void onHide() {
        super.onHide();
        rootView.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return rootView != null && rootView.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onDestroy() {
        viewBinder.destroyAll();
    }

    /**
     * Scrolls to the top, copies every string from StringListHolder into the list, and notifies
     * the adapter only while the board is shown.
     */
    public void reloadPastes(){
        scrollToTop();
        pastes.clear();
        pastes.addAll(StringListHolder.getStrings());
        if(isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid is at the bottom when the extent plus the offset reaches the range, e.g. 300 + 500
     * >= 800. Returns false before the grid exists.
     */
    public boolean isAtBottom() {
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * True when the content is taller than the visible area; false before the grid exists.
     */
    public boolean isScrollable(){
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() < recyclerView.computeVerticalScrollRange();
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener and are told apart by view id.
        switch (v.getId()){
            case R.id.close_container:
                BoardManager.closeBoard(PanelType.BOARD_PASTE_EXTRACTED);
                break;
            case R.id.up_container:
                scrollUp();
                break;
            case R.id.delete_container:
                // Sends a key press with the delete code
                InputEvent deleteEvent = InputEvent.obtain(-1, -5, null, (int)v.getX(),(int)v.getY(), 0);
                // The event carries the button's x and y within its parent as the touch position.
                InputManager.getInstance().handleInputEvent(deleteEvent);
                break;
            case R.id.down_container:
                scrollDown();
                break;
        }
    }

}
