package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralerix.helper.ClipboardManager;
import com.bralerix.inputmethod.keyboard.ui.entry.PasteEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.helper.EntryFactory;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

/**
 * The strip above the keys. It shows the entry bar, or in its place the text just copied to the
 * clipboard, to paste, or, while a menu page is open, that page's title with a back button.
 */
public class FunctionStripView extends RelativeLayout {
    private final AdEntryView entryView;
    private final FunctionMenuView menuTitleView;
    private final View pasteView;
    private final PasteEntry pasteEntry = new PasteEntry();
    private String pasteText;

    public FunctionStripView(Context context) {
        this(context, null);
    }

    public FunctionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        entryView = new AdEntryView(context);
        addView(entryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuTitleView = new FunctionMenuView(context);
        menuTitleView.setVisibility(View.GONE);
        addView(menuTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        EntryModel pasteModel = new EntryModel(EntryModel.EntryType.PASTE, EntryModel.EntryPos.POS_LEFT);
        pasteView = EntryFactory.createEntryView(pasteModel, context);
        pasteView.setVisibility(View.GONE);
        addView(pasteView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new EntryBinder(pasteView).bindRoot(pasteEntry).updateAll(pasteModel);
        entryView.setEntries(EntryFactory.createEntryModels());
        refresh();
    }

    public AdEntryView getEntryView() {
        return entryView;
    }

    public FunctionMenuView getMenuTitleView() {
        return menuTitleView;
    }

    /**
     * Shows the menu page title in place of the entries or the clipboard text.
     */
    public void reset() {
        entryView.setVisibility(View.GONE);
        pasteView.setVisibility(View.GONE);
        menuTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the entries, or the clipboard text while its tip is up, again in place of the menu
     * page title.
     */
    public void restore() {
        menuTitleView.setVisibility(View.GONE);
        refresh();
    }

    /**
     * Offers the clipboard text while its tip is up, else the entries. Loads the bar's ad if it
     * has none and shows or hides it as it stands.
     */
    public void refresh() {
        ClipboardManager clipboard = ClipboardManager.getInstance();
        boolean showPaste = clipboard.isTipVisible();
        if (showPaste && !clipboard.getText().equals(pasteText)) {
            pasteText = clipboard.getText();
            pasteEntry.showText(pasteText);
        }
        if (menuTitleView.getVisibility() != View.VISIBLE) {
            pasteView.setVisibility(showPaste ? View.VISIBLE : View.GONE);
            entryView.setVisibility(showPaste ? View.GONE : View.VISIBLE);
        }
        entryView.refreshAd();
        entryView.updateVisibility();
    }
}
