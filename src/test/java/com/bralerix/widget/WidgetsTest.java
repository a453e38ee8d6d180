/*
 * Drives real app screens and keyboard boards under Robolectric and checks what their widgets show
 * after touches, clicks and network answers. Before each test, setUp gives AppContext the test
 * application. Each test then builds an activity with Robolectric or starts the keyboard through
 * KeyboardHost, sizes views with layOut and feeds raw events with touch. Singletons such as
 * ThemeManager, BoardManager and UpdateChecker are read directly. Cells that a RecyclerView lays
 * out are looked up again after each change instead of being kept. The update test starts its
 * MockWebServer before the backend is pointed at it and shuts it down whatever the outcome.
 */
package com.bralerix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.update.UpdateChecker;
import com.bralerix.widget.transform.CropCircleTransformation;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's own widgets where the app shows them: the colour picker of the theme maker, the local
 * theme cells, the avatar crop, the update panel of the keyboard, the touch monitor of a page and
 * the emoji tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContext.init(app);
    }

    /**
     * Measures with EXACTLY specs, so the view takes exactly width by height whatever its layout
     * params ask, then places it at the origin. The picker's thumbs and a RecyclerView's attached
     * children are read only after such a pass, and the tests call this again after a state change
     * before looking cells up afresh.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // Event time, down time and meta state are all 0. The coordinates are relative to the
        // view, because the event is dispatched to it directly with no window offset.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void ownThemeIsColouredWithThePickerAndListedAmongTheLocalThemes() {
        ThemeCreatorActivity creator = Robolectric.buildActivity(ThemeCreatorActivity.class).setup().get();
        ColorPickerView picker = (ColorPickerView) creator.findViewById(R.id.color_picker);
        // The field geometry asserted below is worked out for this 400 by 400 size, so the picker
        // is laid out and drawn at it before any touch.
        layOut(picker, 400, 400);
        picker.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // The topmost thumb: the suggestion colour's.
        ColorPickerView.ColorTrack suggestion = ReflectionHelpers.<ColorPickerView.ColorTrack[]>getField(picker, "tracks")[3];
        // The suggestion preview's text colour is the picker's output here, and its value before
        // any drag is the baseline for both checks below.
        TextView preview = (TextView) creator.findViewById(R.id.preview_suggestion);
        int before = preview.getCurrentTextColor();

        // A press beside every thumb moves none of them; one on a thumb drags it.
        touch(picker, MotionEvent.ACTION_DOWN, 399, 1);
        // The press at the far top-right corner misses every thumb, so this move must leave the
        // preview colour unchanged.
        touch(picker, MotionEvent.ACTION_MOVE, 200, 100);
        assertEquals(before, preview.getCurrentTextColor());
        // The centre of the thumb drawable's bounds, as placed by the draw above, so the next
        // press lands on the thumb itself.
        int x = suggestion.getDrawable().getBounds().centerX();
        int y = suggestion.getDrawable().getBounds().centerY();
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        touch(picker, MotionEvent.ACTION_MOVE, 200, 100);
        // The release ends the drag at (200, 100), and the preview is read only after it.
        touch(picker, MotionEvent.ACTION_UP, 200, 100);
        int after = preview.getCurrentTextColor();
        assertNotEquals(before, after);
        // The colour reported is the inverse of the one the track stands on.
        float[] hsv = new float[3];
        // Taking 255 minus each of red, green and blue undoes the inversion in the reported
        // colour, giving back the colour under the track, whose hue and value follow from the drop
        // point.
        Color.colorToHSV(Color.rgb(255 - Color.red(after), 255 - Color.green(after), 255 - Color.blue(after)), hsv);
        // The field is inset by the 28 px thumb radius: 344 px wide, value over the upper 172 px.
        assertEquals(360f * (200 - 28) / 344, hsv[0], 2f);
        // Worked through: hue is 360 × (200 − 28) / 344 = 360 × 172 / 344 = 180 degrees, within 2.
        // Value is (100 − 28) / 172 = 72 / 172 ≈ 0.42, within 0.02.
        assertEquals((100f - 28) / 172, hsv[2], 0.02f);

        // Saving must make the new custom theme the current one; the cast below throws
        // ClassCastException if the current theme is of any other kind.
        creator.findViewById(R.id.button_save).performClick();
        CustomTheme mine = (CustomTheme) ThemeManager.getInstance().getCurrentTheme();
        assertEquals(after, mine.getColors()[CustomTheme.COLOR_SUGGESTION]);

        Intent local = CategoryLocalActivity.createIntent(app, 0, "Themes");
        ActivityController<CategoryLocalActivity> controller = Robolectric.buildActivity(CategoryLocalActivity.class, local).setup();
        RecyclerView grid = ((UltimateRecyclerView) controller.get().findViewById(R.id.recycler_view)).getRecyclerView();
        // A 4000 px tall grid lays out enough rows for both the custom theme's cell and the first
        // built-in one to be attached children, which are all that cellOf searches.
        layOut(grid, 480, 4000);
        LocalThemeView cell = cellOf(grid, mine);
        // The current theme's cell uses the selected form of the description, shows the selected
        // mark and hides delete while not in edit mode.
        assertEquals(app.getString(R.string.theme_name_selected_tb, mine.getName()), cell.getContentDescription());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.theme_selected).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.theme_delete).getVisibility());

        // Runs the main looper's pending work before the toolbar menu is searched for the edit
        // item.
        ShadowLooper.idleMainLooper();
        MenuItem edit = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit);
        // The handler is called directly with the menu item instead of a tap on the toolbar.
        controller.get().onOptionsItemSelected(edit);
        // After the switch to edit mode the grid is laid out again and the cell found anew, since
        // the earlier reference may no longer be the view bound to this theme.
        layOut(grid, 480, 4000);
        cell = cellOf(grid, mine);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.theme_delete).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.theme_edit).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.theme_name).getVisibility());
        // The first theme of the list is checked as a built-in one: its cell offers no edit
        // button, and because it is not current its description takes the plain form.
        KeyboardTheme inner = ThemeManager.getInstance().getThemeList().get(0);
        LocalThemeView builtIn = cellOf(grid, inner);
        assertEquals(View.GONE, builtIn.findViewById(R.id.theme_edit).getVisibility());
        assertEquals(app.getString(R.string.theme_name_tb, inner.getName()), builtIn.getContentDescription());
    }

    private static LocalThemeView cellOf(RecyclerView grid, KeyboardTheme theme) {
        // Both description forms are built because a cell's description depends on whether its
        // theme is current. Only children the grid has attached are searched, and no match ends
        // the test with an AssertionError naming the theme.
        String selected = grid.getContext().getString(R.string.theme_name_selected_tb, theme.getName());
        String normal = grid.getContext().getString(R.string.theme_name_tb, theme.getName());
        for (int i = 0; i < grid.getChildCount(); i++) {
            CharSequence description = grid.getChildAt(i).getContentDescription();
            if (selected.contentEquals(description) || normal.contentEquals(description)) {
                return (LocalThemeView) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + theme.getName());
    }

    @Test
    public void avatarIsCutFromTheCentreSquareIntoAPooledBitmap() {
        // A pool of 1 << 22 = 4,194,304 bytes; the 150 by 150 ARGB_8888 bitmap put in below takes
        // 90,000 of them.
        LruBitmapPool pool = new LruBitmapPool(1 << 22);
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // From a 300 by 200 source with 100 by 100 asked, the result is 200 by 200. The side comes
        // from the source's shorter edge, not from the size asked.
        Bitmap circle = new CropCircleTransformation(pool).transform(BitmapResource.obtain(wide, pool), 100, 100).get();
        assertEquals(200, circle.getWidth());
        assertEquals(200, circle.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, circle.getConfig());

        // A 150 by 150 pooled bitmap matches the square that a 150 by 400 source yields, since its
        // shorter edge is 150. The transformation must hand back that very object rather than
        // allocate a new one.
        Bitmap spare = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        pool.put(spare);
        Bitmap tall = Bitmap.createBitmap(150, 400, Bitmap.Config.ARGB_8888);
        assertSame(spare, new CropCircleTransformation(pool).transform(BitmapResource.obtain(tall, pool), 100, 100).get());
    }

    @Test
    public void keyboardShowsTheUpdatePanelAndRemembersASkippedVersion() throws Exception {
        MockWebServer server = new MockWebServer();
        // Answers only the update-config path, with version 9.9, code 99 and the text and market
        // link that the panel is checked against below; every other request gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/config/update?")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"versionName\":\"9.9\","
                        + "\"versionCode\":99,\"content\":\"Faster typing\",\"url\":\"market://details?id=x\",\"updateType\":1}}");
            }
        });
        server.start();
        try {
            // A fresh process: the client and the check are made with this server's address.
            KeyboardHost.pointBackendAt(app, server);
            ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
            GdprManager.getInstance().allowNetwork(app);
            KeyboardHost.enableKeyboard(app);
            KeyboardHost host = KeyboardHost.start();
            // KeyboardHost.await is asserted true, so the test fails here if the check never
            // stores a config.
            assertTrue(KeyboardHost.await(() -> UpdateChecker.getInstance().getConfig() != null));
            assertNotNull(UpdateChecker.getInstance().getConfig());
            // The keyboard offers an update from the day after its first check on.
            PrefUtils.putString(app, "pref_first_check_update", DateUtils.formatDate(System.currentTimeMillis() - 86400000L));
            // The first-check date written just above lies one day (86,400,000 ms) back. Only then
            // is input started and the input view shown, in that order, and the panel is awaited
            // after that.
            host.ime.onStartInput(host.editorInfo, false);
            host.ime.onStartInputView(host.editorInfo, false);
            assertTrue(KeyboardHost.await(() -> BoardManager.getBoard(PanelType.EXTRA_UPDATE) != null));
            View panel = BoardManager.getBoard(PanelType.EXTRA_UPDATE).view;
            // The title is the update_title format filled with the offered version name "9.9".
            assertEquals(String.format(app.getString(R.string.update_title), "9.9"),
                    ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("Faster typing", ((TextView) panel.findViewById(R.id.tv_content)).getText().toString());

            // The update button starts an activity whose data is the link from the response.
            panel.findViewById(R.id.btn_update).performClick();
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=x", market.getDataString());

            // Skipping closes the panel and stores the skipped version code 99; PrefUtils.getInt
            // gives the default 0 when nothing was stored.
            panel.findViewById(R.id.btn_skip).performClick();
            assertNull(BoardManager.getBoard(PanelType.EXTRA_UPDATE));
            assertEquals(99, PrefUtils.getInt(app, "pref_skip_version", 0));
        } finally {
            // The server is shut down in finally, so it is stopped even when an assertion above
            // fails.
            server.shutdown();
        }
    }

    @Test
    public void pageTimeAndScreenOffSpansAreReportedWhenThePageCloses() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A plain activity hosts the monitor, which gets page_name "Home" through its attribute
        // set; that name appears in the event path checked below.
        TouchMonitorLayout page = new TouchMonitorLayout(controller.get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.page_name, "Home").build());
        controller.get().setContentView(page);
        ShadowLog.clear();
        // A touch within 15 s of the last one is not recorded.
        page.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The screen goes off for 10 s of looper time and then stays on for 5 s more, which must
        // yield exactly one screen-off span between start and end.
        shadowOf(power).setIsInteractive(false);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shadowOf(power).setIsInteractive(true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Closing the activity through pause, stop and destroy is what sends the single report.
        controller.pause().stop().destroy();

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Koala");
        assertEquals(1, sent.size());
        String event = sent.get(0).msg;
        assertTrue(event, event.contains("common_user_touch/Home/page"));
        // Start, one screen-off span, end.
        String points = event.substring(event.indexOf("points=") + 7);
        assertTrue(points, points.matches("\\d+_\\(\\d+_\\d+\\)_\\d+[,}].*"));
    }

    @Test
    public void emojiTabsFollowTheChosenCategory() {
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.start();
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        View board = BoardManager.getBoard(PanelType.BOARD_EMOJI).view;
        RecyclerViewIndicator tabs = (RecyclerViewIndicator) board.findViewById(R.id.indicator);
        // The tabs are laid out so that findViewHolderForAdapterPosition, which gives null for
        // positions not laid out, returns their holders.
        layOut(tabs, 1000, 100);
        IndicatorAdapter<?> adapter = (IndicatorAdapter<?>) tabs.getAdapter();
        // More than two tabs means positions 1 and 2 both exist.
        assertTrue(adapter.getItemCount() > 2);
        int first = adapter.getCurrentPosition();
        // chosen differs from first in every case: it is 2 unless first is 2, then 1. First 0
        // gives 2, and first 2 gives 1.
        int chosen = first == 2 ? 1 : 2;
        tabs.findViewHolderForAdapterPosition(chosen).itemView.performClick();
        // Laid out again after the click so the tab views show the new position before they are
        // read.
        layOut(tabs, 1000, 100);
        assertEquals(chosen, adapter.getCurrentPosition());
        assertEquals(View.VISIBLE, tabs.findViewHolderForAdapterPosition(chosen).itemView
                .findViewById(R.id.indicator_line).getVisibility());
        // The old tab's line is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, tabs.findViewHolderForAdapterPosition(first).itemView
                .findViewById(R.id.indicator_line).getVisibility());
    }
}
