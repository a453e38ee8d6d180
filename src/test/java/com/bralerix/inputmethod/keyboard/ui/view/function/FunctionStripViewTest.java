/*
 * Robolectric tests for the strip above the keys, on a 640 dp wide screen unless a test sets other
 * qualifiers. Each test starts a KeyboardHost and shows its window. It finds strip entries by id,
 * or by content description through entry and find, then checks visibility, started intents,
 * preference counters and the edited text. Some tests build views directly on BoardManager's
 * context after the window is shown: EmailSuggestionView, FoldView, and an inflated mail row bound
 * to SuggestionPreviewEntry.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.recommend.RecommendationManager;
import com.bralerix.ui.CategoryActivity;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip above the keys, on the keyboard the input method shows: its entries and the parts it
 * is made of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp")
public class FunctionStripViewTest {
    /**
     * Set before each test; the theme and recommendation tests read started activities and
     * preferences through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KeyboardHost.enableKeyboard(app);
    }

    /** The strip's entry with this label, found by its content description, shown or not. */
    private static View entry(int label) {
        // The label is resolved through BoardManager's context and matched against content
        // descriptions anywhere under the strip, including hidden entries; a missing entry fails
        // on the assert.
        View found = find(BoardManager.getFunctionStripView(), BoardManager.getContext().getString(label));
        assertNotNull(found);
        return found;
    }

    /**
     * Returns whatever KeyboardHost.find matches under root, or null; the narrow-screen test
     * relies on that null for an entry that did not fit.
     */
    private static View find(View root, String description) {
        return KeyboardHost.find(root, view -> description.equals(view.getContentDescription()));
    }

    /**
     * Sends one touch event at (1, 1), inside the view, with zero down and event times; each call
     * obtains a fresh MotionEvent.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void hideEntryAsksTheSystemToHideTheKeyboard() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        // Only requests made after this point are recorded, so the click must produce exactly the
        // one hide request.
        List<String> requests = h.recordSystemRequests();
        entry(R.string.entry_hide_keyboard).performClick();
        assertEquals("[hideMySoftInput]", requests.toString());
    }

    @Test
    public void moreSuggestionsEntryShowsWithSuggestionsAndTogglesTheirGrid() throws Exception {
        KeyboardHost h = KeyboardHost.start().showWindow();
        View more = entry(R.string.entry_more_suggestion);
        // With nothing typed there are no suggestions, so the entry stays gone until "hel" brings
        // some.
        assertEquals(View.GONE, more.getVisibility());
        h.type("hel");
        KeyboardHost.waitForSuggestions();
        assertEquals(View.VISIBLE, more.getVisibility());

        // The first click opens the grid and the second closes it; idle lets the close finish
        // before the check.
        more.performClick();
        assertTrue(BoardManager.isPanelShowing(PanelType.BOARD_MORE_SUGGESTION));
        more.performClick();
        KeyboardHost.idle();
        assertFalse(BoardManager.isPanelShowing(PanelType.BOARD_MORE_SUGGESTION));

        // The space commits the word, and each tap of -5 then removes one character: "hel " has
        // four, so four taps empty the field, and with no suggestions the entry hides again.
        h.tap(' ');
        KeyboardHost.waitForSuggestions();
        h.tap(-5);
        h.tap(-5);
        h.tap(-5);
        h.tap(-5);
        KeyboardHost.waitForSuggestions();
        assertEquals("", h.text());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void copiedTextIsOfferedOnTheStripAndPastedWithATap() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        h.type("a");
        KeyboardHost.copy("see bob@mail.com");
        TextView content = BoardManager.getFunctionStripView().findViewById(R.id.paste_content);
        assertTrue(content.isShown());
        assertEquals("see bob@mail.com", content.getText().toString());
        // While the copied-text tip shows, the entry bar is not shown; tapping the tip swaps them
        // back.
        assertFalse(BoardManager.getFunctionStripView().getEntryView().isShown());
        // The mail address can be taken alone, from the split board.
        assertTrue(BoardManager.getFunctionStripView().findViewById(R.id.paste_extract).isShown());

        content.performClick();
        KeyboardHost.idle();
        assertEquals("asee bob@mail.com", h.text());
        assertFalse(content.isShown());
        assertTrue(BoardManager.getFunctionStripView().getEntryView().isShown());

        // Closing the tip pastes nothing; text that cannot be split has no split button.
        KeyboardHost.copy("hello there");
        assertFalse(BoardManager.getFunctionStripView().findViewById(R.id.paste_extract).isShown());
        BoardManager.getFunctionStripView().findViewById(R.id.paste_close).performClick();
        KeyboardHost.idle();
        assertFalse(content.isShown());
        assertEquals("asee bob@mail.com", h.text());
    }

    @Test
    public void themeEntryOpensTheThemeStore() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        View logo = BoardManager.getFunctionStripView().findViewById(R.id.entry_center_logo);
        assertTrue(logo.isShown());
        logo.performClick();
        // The store is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a context that is not an activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void recommendationShowsWhileItsConfigAllowsAndOpensItsLink() throws Exception {
        // A local server answers the recommendation's image request with one 8 by 8 PNG, giving
        // the entry a picture to load; only this single response is queued.
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(png.toByteArray())));
        server.start();
        KeyboardHost h = KeyboardHost.start().showWindow();
        View recommend = entry(R.string.entry_recommend);
        // The begin and end times are epoch seconds, one minute either side of now, so the item is
        // inside its window; id 7 is the suffix of the shown-times preference read below.
        long now = System.currentTimeMillis() / 1000;
        PrefUtils.putString(app, "pref_recommendation_configs", "{\"operateInfo\":[{\"id\":7,\"imgUrl\":\""
                + server.url("/recommend.png") + "\",\"redirectType\":1,\"browserUrl\":\"https://example.com/app\","
                + "\"clickableTime\":10,\"beginTime\":" + (now - 60) + ",\"endTime\":" + (now + 60) + ",\"period\":600}]}");
        PrefUtils.putLong(app, "pref_recommendation_last_fetch_time", System.currentTimeMillis());
        RecommendationManager.getInstance().loadFromPrefs();
        // Starting input again makes the strip re-read the recommendation, and the wait lets the
        // image arrive before the server shuts down.
        h.ime.onStartInputView(h.editorInfo, false);
        KeyboardHost.waitForSuggestions();
        server.shutdown();
        assertTrue(recommend.isShown());
        // Draining earlier started activities makes the next read return the intent from the
        // click.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the pop checks opened
        }
        // The click opens the configured browser link as an ACTION_VIEW intent.
        recommend.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/app", started.getDataString());

        // Each start counts a show; once shown as often as its config allows, it hides.
        assertTrue(PrefUtils.getInt(app, "pref_recommendation_shown_times_7", 0) > 0);
        h.ime.onStartInputView(h.editorInfo, false);
        KeyboardHost.idle();
        assertEquals(View.VISIBLE, recommend.getVisibility());
        // One more start with fewer recorded shows kept the entry visible; with the counter at 10,
        // the next start hides it.
        PrefUtils.putInt(app, "pref_recommendation_shown_times_7", 10);
        h.ime.onStartInputView(h.editorInfo, false);
        KeyboardHost.idle();
        assertEquals(View.GONE, recommend.getVisibility());
    }

    @Test
    public void entryBarPutsTheMenuLeftTheThemeStoreInTheMiddleAndTheRestRight() {
        KeyboardHost.start().showWindow();
        AdEntryView bar = BoardManager.getFunctionStripView().getEntryView();
        ViewGroup left = bar.findViewById(R.id.entry_left_container);
        ViewGroup right = bar.findViewById(R.id.entry_right_container);
        // The left side holds only the menu entry.
        assertEquals(1, left.getChildCount());
        assertSame(entry(R.string.entry_menu), left.getChildAt(0));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.entry_center_logo).getVisibility());
        // The strip's ad takes the first right-hand slot, before the four entries.
        assertEquals(5, right.getChildCount());
        assertTrue(((ViewGroup) right.getChildAt(0)).getChildAt(0) instanceof com.bralerix.ad.view.NativeAdView);
        // With the ad at index 0, index 3 of the five children is the third of the four entries,
        // the hide-keyboard entry.
        assertSame(entry(R.string.entry_hide_keyboard), right.getChildAt(3));
    }

    @Test
    @Config(qualifiers = "w320dp-h600dp")
    public void entryBarShowsOnASideOnlyTheEntriesThatFitInHalfTheScreen() {
        KeyboardHost.start().showWindow();
        ViewGroup right = BoardManager.getFunctionStripView().getEntryView().findViewById(R.id.entry_right_container);
        // At 320 dp only two right-hand children fit, the ad and one entry; hide keyboard is not
        // among them, so find returns null instead of failing.
        assertEquals(2, right.getChildCount());
        assertNull(find(right, app.getString(R.string.entry_hide_keyboard)));
    }

    @Test
    public void mailSuggestionsTypeTheTappedDomain() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        h.type("bob");
        // Built directly on BoardManager's context after "bob" is typed; a down then an up on the
        // gmail label appends its domain to the typed name.
        EmailSuggestionView mail = new EmailSuggestionView(BoardManager.getContext());
        TextView gmail = mail.findViewById(R.id.email_gmail);
        assertEquals("@gmail.com", gmail.getText().toString());
        touch(gmail, MotionEvent.ACTION_DOWN);
        touch(gmail, MotionEvent.ACTION_UP);
        KeyboardHost.idle();
        assertEquals("bob@gmail.com", h.text());
    }

    @Test
    public void suggestionPreviewShowsOverTheKeysWhileTouchedThenTypes() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        // Nothing in the tree binds the preview entry yet; it is bound as the mail row binds the
        // plain one.
        View row = android.view.LayoutInflater.from(BoardManager.getContext()).inflate(R.layout.function_email_view, null);
        TextView yahoo = row.findViewById(R.id.email_yahoo);
        yahoo.setText("@yahoo.com");
        // updateAll binds only the listed ids, so the preview entry goes on the yahoo label alone.
        ArrayList<Integer> ids = new ArrayList<>(java.util.Collections.singletonList(R.id.email_yahoo));
        new com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder(row)
                .bindRoot(new com.bralerix.inputmethod.keyboard.ui.entry.SuggestionPreviewEntry()).updateAll(ids);
        // While the label is held, the keyboard's private previewText field, read by reflection,
        // holds it; lifting clears the field and types the label.
        touch(yahoo, MotionEvent.ACTION_DOWN);
        assertEquals("@yahoo.com", org.robolectric.util.ReflectionHelpers.getField(h.keyboard(), "previewText"));
        touch(yahoo, MotionEvent.ACTION_UP);
        KeyboardHost.idle();
        assertNull(org.robolectric.util.ReflectionHelpers.getField(h.keyboard(), "previewText"));
        assertEquals("@yahoo.com", h.text());
    }

    @Test
    public void foldViewUnfoldsOnAnUpwardSwipeOnly() {
        KeyboardHost.start().showWindow();
        FoldView fold = new FoldView(BoardManager.getContext());
        fold.setFolded(true);
        // A mostly sideways downward move of (40, 20) and a short downward move of (0, 5) are both
        // refused and leave the fold view shown; (3, -15) points upward, is accepted, and swaps to
        // the unfold view.
        assertFalse(swipe(fold, 40, 20));
        assertEquals(View.VISIBLE, fold.findViewById(R.id.fold_view).getVisibility());
        assertFalse(swipe(fold, 0, 5));
        assertTrue(swipe(fold, 3, -15));
        assertEquals(View.INVISIBLE, fold.findViewById(R.id.fold_view).getVisibility());
        assertEquals(View.VISIBLE, fold.findViewById(R.id.unfold_view).getVisibility());
    }

    /**
     * Sends a down at (50, 50) and then a move offset by (dx, dy), returning what handleSwipe
     * answered for the move.
     */
    private static boolean swipe(FoldView fold, float dx, float dy) {
        fold.handleSwipe(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        return fold.handleSwipe(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
    }

    @Test
    public void menuPageTitleTakesTheStripUntilItsBackButton() {
        KeyboardHost.start().showWindow();
        // The menu board's view is a MenuLayout; onPopTitleChanged puts the title on the strip in
        // place of the entry bar until its back button is pressed.
        BoardManager.showBoard(PanelType.BOARD_MENU);
        com.bralerix.menu.view.MenuLayout menu = (com.bralerix.menu.view.MenuLayout)
                ((com.bralerix.inputmethod.keyboard.ui.panel2.MenuBoard) BoardManager.getBoard(PanelType.BOARD_MENU)).getView();
        menu.onPopTitleChanged("Layout");
        FunctionStripView strip = BoardManager.getFunctionStripView();
        assertTrue(strip.getMenuTitleView().isShown());
        assertEquals("Layout", ((TextView) strip.getMenuTitleView().findViewById(R.id.title)).getText().toString());
        assertFalse(strip.getEntryView().isShown());
        strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();
        assertFalse(strip.getMenuTitleView().isShown());
        assertTrue(strip.getEntryView().isShown());

        // Text copied while the title shows waits behind it, and is offered after the back button.
        menu.onPopTitleChanged("Layout");
        KeyboardHost.copy("hello there");
        View paste = strip.findViewById(R.id.paste_content);
        assertFalse(paste.isShown());
        assertTrue(strip.getMenuTitleView().isShown());
        strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();
        assertTrue(paste.isShown());
        assertFalse(strip.getEntryView().isShown());
        // The test ends by closing the tip that the back button revealed.
        strip.findViewById(R.id.paste_close).performClick();
    }
}
