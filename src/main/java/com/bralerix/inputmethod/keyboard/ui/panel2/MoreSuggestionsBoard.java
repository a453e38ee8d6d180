/*
 * Shows the full list of word suggestions in a scrollable grid, with close, delete and page-up and
 * page-down buttons around it. createView builds the grid and buttons once. Each onShow recomputes
 * the column count, reloads the last suggestions from InputManager and registers a keyboard
 * listener that reloads them whenever they change, and onHide removes that listener. Tapping a
 * word picks it through the keyboard state and closes the board; a long press can open a delete
 * popup, and the deleted-word message that arrives over EventBus drops the word from the list. A
 * scroll listener dims the arrows and updates their spoken descriptions to match the scroll
 * position.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.android.inputmethod.latin.analysis.SuggestionLogger;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.KeyboardState;
import com.bralerix.inputmethod.keyboard.input.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.pop.PopInfo;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;
import com.bralerix.inputmethod.keyboard.pop.SuggestedWordDeletePopup;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreSuggestionsBoard extends Panel implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Context context;
    private SuggestionAdapter adapter;
    /**
     * Either 1 or 3, from computeColumns; it is recomputed on every show.
     */
    private int columnCount;
    /**
     * Minimum row height taken from BoardManager; at 0, rows keep their layout height.
     */
    private int minItemHeight = 0;
    /**
     * Backing list for the adapter. It is cleared and refilled in place and never replaced, so the
     * adapter always reads the current contents.
     */
    private List<SuggestedWord> suggestions = new ArrayList<>();
    private View rootView;
    private LinearLayout upContainer;
    private LinearLayout downContainer;
    private int suggestionColor;
    /**
     * Taken from the last non-empty suggestion set and passed to the pick logger; it stays null
     * until the first such set arrives.
     */
    private Boolean isTypedWordValid;
    private EntryBinder viewBinder;
    private BackgroundEntry viewModel;

    /**
     * Uses oldRes when enable is true and newRes when it is false.
     */
    private void setDescription(View v, boolean enable, int oldRes, int newRes) {
        v.setContentDescription(enable ? context.getString(oldRes) : context.getString(newRes));
    }

    /**
     * Assumes the arrow image is the container's first child.
     */
    private void setArrowAlpha(ViewGroup v, float alpha) {
        ((AppCompatImageView) v.getChildAt(0)).setAlpha(alpha);
    }

    /**
     * Wraps the drawable so the tint is applied through DrawableCompat, then sets the wrapped
     * drawable back on the view.
     */
    private void tintArrow(ViewGroup v, int color) {
        AppCompatImageView image = (AppCompatImageView) v.getChildAt(0);
        Drawable d = DrawableCompat.wrap(image.getDrawable());
        DrawableCompat.setTint(d, color);
        image.setImageDrawable(d);
    }

    /**
     * Chooses one of four arrow states from the scroll position. If there is nothing to scroll,
     * both arrows dim. At the bottom, only the down arrow dims. If the grid can still scroll up,
     * both arrows are lit. Otherwise the grid is at the top, and only the up arrow dims. Dimmed
     * arrows use 0.4 alpha and get the disabled description.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean upEnable;
            boolean downEnable;

            if (!isScrollable()) {
                setArrowAlpha(upContainer, 0.4f);
                setArrowAlpha(downContainer, 0.4f);
                upEnable = false;
                downEnable = false;
            } else if (isAtBottom()) {
                setArrowAlpha(upContainer, 1.0f);
                setArrowAlpha(downContainer, 0.4f);
                upEnable = true;
                downEnable = false;
            } else if (MoreSuggestionsBoard.this.recyclerView.canScrollVertically(-1)) {
                setArrowAlpha(upContainer, 1.0f);
                setArrowAlpha(downContainer, 1.0f);
                upEnable = true;
                downEnable = true;
            } else {
                setArrowAlpha(upContainer, 0.4f);
                setArrowAlpha(downContainer, 1.0f);
                upEnable = false;
                downEnable = true;
            }
            setDescription(upContainer, upEnable, R.string.suggestion_more_up_tb, R.string.suggestion_more_up_disabled_tb);
            setDescription(downContainer, downEnable, R.string.suggestion_more_down_tb, R.string.suggestion_more_down_disabled_tb);
        }
    };

    /**
     * Copies entries from startIndex to the end, so a startIndex of 2 on five suggestions keeps
     * entries 2, 3 and 4. On null or empty input the list is left empty and isTypedWordValid keeps
     * its earlier value. The adapter is notified only while the board is shown; onShow reloads
     * before display in any case.
     */
    private void loadSuggestions(SuggestedWords suggestedWords, int startIndex) {
        // Jumps to the first row first, so a new set never opens partway down the list.
        scrollToTop();
        suggestions.clear();
        if (suggestedWords != null && suggestedWords.size() != 0) {
            isTypedWordValid = suggestedWords.isTypedWordValid();
            for (int i = startIndex; i < suggestedWords.size(); i++) {
                suggestions.add(suggestedWords.getInfo(i));
            }
        }
        if (isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registered in onShow and removed in onHide, so the list follows new suggestions only while
     * the board is up.
     */
    private KeyboardActionListener keyboardListener = new KeyboardActionListener() {
        @Override
        public void onSuggestionsUpdated(SuggestedWords suggestedWords, boolean isTypedWordValid) {
            super.onSuggestionsUpdated(suggestedWords, isTypedWordValid);
            loadSuggestions(suggestedWords, 0);
        }
    };

    /**
     * Removes only the first entry whose word matches, and later duplicates stay. If the word is
     * not in the list nothing changes, although the adapter is still notified when the board is
     * visible.
     */
    private void removeSuggestion(String word) {
        Iterator<SuggestedWord> it = suggestions.iterator();
        for (; it.hasNext(); ) {
            if (it.next().word.equals(word)) {
                it.remove();
                break;
            }
        }
        if (isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One column for single-column inputs or compact mode, three columns otherwise.
     */
    private int computeColumns() {
        if (InputTypeUtils.isSingleColumnInput(EditTextController.getInstance().getEditorInfo()) || InputTypeUtils.isCompactMode()) {
            return 1;
        }
        return 3;
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Scrolls by one full grid height, which is one page; the negative dy moves toward the top.
     */
    private void scrollUp() {
        recyclerView.smoothScrollBy(0, -recyclerView.getHeight());
    }

    private void scrollDown() {
        recyclerView.smoothScrollBy(0, recyclerView.getHeight());
    }

    /**
     * The grid is at the bottom when the visible extent plus the offset reaches the total range,
     * e.g. extent 300 plus offset 500 against range 800. Returns false before the grid exists.
     */
    private boolean isAtBottom() {
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * True when the content is taller than the visible area; with extent 300 and range 300 there
     * is nothing to scroll.
     */
    private boolean isScrollable() {
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() < recyclerView.computeVerticalScrollRange();
    }

    /**
     * Styles each row once, when it is created, from the font settings and the values of
     * suggestionColor and minItemHeight at that moment.
     */
    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            textView = (AppCompatTextView) itemView.findViewById(R.id.text);
            // An active cool-font style forces the default typeface. Otherwise the app font is
            // used if it is supported; failing both, the layout's typeface stays.
            if (CoolFont.isSupport() && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
                textView.setTypeface(Typeface.DEFAULT);
            } else if (Font.isSupport()) {
                textView.setTypeface(Font.getInstance().getFontType(context.getApplicationContext()));
            }
            textView.setTextColor(suggestionColor);
            if (minItemHeight > 0) {
                itemView.setMinimumHeight(minItemHeight);
            }
        }
    }

    private class SuggestionAdapter extends RecyclerView.Adapter<SuggestionViewHolder> {
        /**
         * Vibrates and opens the delete popup with the word stored under key 0 of the PopInfo.
         * Words that TelMailDictionary reports as mail domains get neither.
         */
        private void commitWord(SuggestedWord suggestion) {
            if (!TelMailDictionary.isMailDomain(suggestion.word)) {
                rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                PopInfo info = new PopInfo();
                info.put(0, suggestion.word);
                PopupManager.getInstance().show(SuggestedWordDeletePopup.class, info);
            }
        }

        /**
         * A long press is offered only when the delete feature flag is on and the input is in
         * standard or compact mode.
         */
        private boolean isLongPressEnabled() {
            return FeatureFlags.SUGGESTION_DELETE_ENABLED && (InputTypeUtils.isStandardMode() || InputTypeUtils.isCompactMode());
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_suggestion_word, parent, false);
            SuggestionViewHolder holder = new SuggestionViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            SuggestedWord suggestion = suggestions.get(position);
            holder.textView.setText(suggestion.word);
            // The tag holds the bound suggestion, so the click handlers read the current one from
            // the view.
            holder.itemView.setTag(suggestion);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuggestedWord suggestion = (SuggestedWord) v.getTag();
                    // The adapter position is read at click time, so it reflects any removals made
                    // since binding.
                    int clickPosition = holder.getAdapterPosition();
                    logSuggestions(clickPosition);
                    KeyboardState state = InputManager.getInstance().getKeyboardState();
                    if (state != null) {
                        state.pickSuggestion(clickPosition, suggestion);
                    }
                    // The board closes even when there is no keyboard state to pick into.
                    BoardManager.closeBoard(PanelType.BOARD_MORE_SUGGESTION);
                }
            });
            if (isLongPressEnabled()) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SuggestedWord suggestion = (SuggestedWord) v.getTag();
                        commitWord(suggestion);
                        return true;
                    }
                });
            }
        }

        /**
         * Logs the picked position with the leading words and their dictionary types. This is at
         * least the first three words (or all of them if there are fewer), extended down to the
         * clicked word if it lies further on. With 10 suggestions and a click at 5, index is 3 and
         * words 0 to 5 are logged; with 2 suggestions and a click at 0, words 0 and 1 are logged.
         */
        private void logSuggestions(int clickPosition) {
            int index = 3;
            if (!(suggestions.size() > 3)) index = suggestions.size();
            // Covers an empty list and a position of -1 from a holder that is no longer in the
            // adapter; in either case nothing is logged.
            if (clickPosition >= suggestions.size() || clickPosition < 0) return;
            Vector<String> suggestedWords = new Vector<>();
            for (int i = 0; i <= Math.max(clickPosition, index - 1); i++) {
                suggestedWords.add(suggestions.get(i).word);
            }
            Vector<String> dictTypes = new Vector<>();
            for (int i = 0; i <= Math.max(clickPosition, index - 1); i++) {
                dictTypes.add(suggestions.get(i).source.getType());
            }
            SuggestionLogger.getInstance().logSuggestionPick(clickPosition, false, suggestedWords, dictTypes, isTypedWordValid, 2);
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }
    }

    /**
     * Builds the views once per instance; the grid, the adapter and the listeners set here are
     * reused across shows.
     */
    @Override
    public View createView(ViewGroup container) {
        context = BoardManager.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_more_suggestions, container, false);
        KeyboardPaddingUtils.applyKeyboardPadding(context, rootView, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        columnCount = computeColumns();
        GridLayoutManager gm = new GridLayoutManager(context, columnCount);
        recyclerView.setLayoutManager(gm);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new SuggestionAdapter();
        recyclerView.setAdapter(adapter);
        // Rows read this value when they are created, not when they are bound.
        minItemHeight = BoardManager.getSuggestionItemHeight();

        LinearLayout closeLayout = (LinearLayout) rootView.findViewById(R.id.close_container);
        closeLayout.setOnClickListener(this);
        closeLayout.setContentDescription(context.getString(R.string.suggestion_more_close_tb));
        if (ColorUtils.useSuggestionCloseIcon()) {
            ((AppCompatImageView) rootView.findViewById(R.id.iv_close)).setImageResource(R.drawable.ic_close_suggestion);
        }

        upContainer = (LinearLayout) rootView.findViewById(R.id.up_container);
        upContainer.setContentDescription(context.getString(R.string.suggestion_more_up_tb));
        upContainer.setOnClickListener(this);

        LinearLayout deleteLayout = (LinearLayout) rootView.findViewById(R.id.delete_container);
        deleteLayout.setOnClickListener(this);
        deleteLayout.setContentDescription(context.getString(R.string.suggestion_more_delete_tb));
        downContainer = (LinearLayout) rootView.findViewById(R.id.down_container);
        downContainer.setOnClickListener(this);
        downContainer.setContentDescription(context.getString(R.string.suggestion_more_down_tb));
        viewBinder = new EntryBinder(rootView);
        viewModel = new BackgroundEntry();
        viewBinder.bindRoot(viewModel).updateAll(null);
        // The theme's suggestion color, 0 when it is missing, colors the row text and, after
        // toIconColor, all four button icons.
        suggestionColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        tintArrow(closeLayout, ColorUtils.toIconColor(suggestionColor));
        tintArrow(upContainer, ColorUtils.toIconColor(suggestionColor));
        tintArrow(downContainer, ColorUtils.toIconColor(suggestionColor));
        tintArrow(deleteLayout, ColorUtils.toIconColor(suggestionColor));
        KeyboardPaddingUtils.applyDefaultPadding(context, rootView);
        return rootView;
    }

    /**
     * Each show reapplies the layout and reloads the data before registering for updates.
     */
    @Override
    public void onShow() {
        super.onShow();
        // Only the theme named "Game KB" has its bound background refreshed on each show.
        if ("Game KB".equals(ThemeManager.getInstance().getCurrentTheme().getName())) {
            viewBinder.updateAll(null);
        }
        // The editor may have changed since the last show, so the column count and a new layout
        // manager are set every time.
        columnCount = computeColumns();
        GridLayoutManager gm = new GridLayoutManager(context,
                columnCount);
        recyclerView.setLayoutManager(gm);
        rootView.setVisibility(View.VISIBLE);
        // Always reloads starting from the first suggestion.
        loadSuggestions(InputManager.getInstance().getLastSuggestion(), 0);
        InputManager.getInstance().setUpdateListener(keyboardListener);
    }

    @Override
    public void onShowWithIntent(Intent intent) {
        super.onShowWithIntent(intent);
        // greenrobot EventBus rejects a second register of the same subscriber, so onDestroy, which
        // unregisters, must run between two onShowWithIntent calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        rootView.setVisibility(View.GONE);
        // Pairs with the setUpdateListener call in onShow.
        InputManager.getInstance().removeUpdateListener(keyboardListener);
    }

    @Override
    public boolean isVisible() {
        // isShown also requires every ancestor to be visible, not just rootView.
        return rootView != null && rootView.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onDestroy() {
        // Assumes createView has run, since the binder is created there.
        viewBinder.destroyAll();
        EventBus.getDefault().unregister(this);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.close_container:
                BoardManager.closeBoard(PanelType.BOARD_MORE_SUGGESTION);
                break;
            case R.id.up_container:
                scrollUp();
                break;
            case R.id.delete_container:
                // Sends a key press with the delete code
                InputEvent deleteEvent = InputEvent.obtain(-1, -5, null, (int) v.getX(), (int) v.getY(), 0);
                // The event carries the button's x and y within its parent as the touch position.
                InputManager.getInstance().handleInputEvent(deleteEvent);
                break;
            case R.id.down_container:
                scrollDown();
                break;
        }
    }

    /**
     * Delivered on the main thread, where the list and the adapter are changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage event) {
        if (event.action == ActionMessage.EventType.FUNCTION_SUGGESTED_WORD_DELETED) {
            // The event data must be the deleted word as a String.
            removeSuggestion((String) event.data);
        }
    }
}
