/*
 * Builds the keyboard's overflow menu. buildMenuItems creates one item per feature in a map keyed
 * by a string name, removes keys that are hidden while TalkBack is on, copies the remaining items
 * into a list in the sequence of an order array, and may then insert an ad item. Each item's click
 * or toggle listener calls back into this object to open a popup hosted in containerView, start an
 * activity, or write a keyboard setting through the SERVICE_SETTING service. The popup fields and
 * the locationRequesting flag belong to the factory, so every item built by one instance shares
 * them and they keep their state between clicks.
 */
package com.bralerix.menu.view.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.AccessibilityNodeUtils;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.AppContext;
import com.bralerix.analytics.EventTracker;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.intellijent.weather.WeatherManager;
import com.bralerix.menu.view.item.AdMenuItem;
import com.bralerix.menu.view.item.BaseMenuItem;
import com.bralerix.menu.view.item.BaseMenuItem2;
import com.bralerix.menu.view.item.MenuItemBuilder;
import com.bralerix.menu.view.item.ToggleMenuItem;
import com.bralerix.menu.view.pop.MenuPopup;
import com.bralerix.menu.view.pop.MenuPopupListener;
import com.bralerix.menu.view.pop.impl.ClipboardPopup;
import com.bralerix.menu.view.pop.impl.LayoutPopup;
import com.bralerix.menu.view.pop.impl.SelectorPopup;
import com.bralerix.menu.view.pop.impl.StylePopup;
import com.bralerix.menu.view.pop.impl.ThemePopup;
import com.bralerix.modularization.CoolFont;
import com.bralerix.popup.DragScalePopup;
import com.bralerix.popup.PopupManager;
import com.bralerix.push.RedDotInfo;
import com.bralerix.push.RedDotInfo.RedDotType;
import com.bralerix.helper2.LinkUtils;
import com.bralerix.helper2.LocationHelper;
import com.bralerix.helper2.LocationFetcher;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.PrimaryActivity;
import com.bralerix.ui.ThemeCreatorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance is tied to one container view, and its popups are reused by every list that
 * buildMenuItems returns.
 */
public class MenuItemFactory {

    /**
     * Sequence used when FeatureFlags.SIMPLE_MENU is set. A key here with no built item is
     * skipped. A built item whose key is missing here, such as "customized", "layout" or
     * "location", never reaches the returned list.
     */
    private static final String[] orderDefault = { "language", "theme", "smart_reply", "weather_suggestion", "size", "setting", "clipboard", "selector", "float_keyboard", "vibrate", "sound" };

    /**
     * Used outside the simple menu, as is orderAlternate. Neither array contains "language",
     * "smart_reply", "weather_suggestion" or "float_keyboard", so those items are dropped in that
     * mode even when they are built.
     */
    private static final String[] orderWithDango = {"force_update", "theme", "cool_font", "style", "magic_text", "customized", "clipboard", "selector", "layout", "size", "setting", "location", "switch_to", "like_us", "sticker2_pop", "vibrate", "sound", "dango", "pa_menu"};

    /**
     * Holds the same keys as orderWithDango, but "setting" comes right after "selector" rather
     * than after "size".
     */
    private static final String[] orderAlternate = {"force_update", "theme", "cool_font", "style", "magic_text", "customized", "clipboard", "selector", "setting", "layout", "size", "location", "switch_to", "like_us", "sticker2_pop", "vibrate", "sound", "dango", "pa_menu"};

    /**
     * Host view passed to every MenuPopup show and dismiss call, so the popups and the item that
     * toggles them must use the same instance.
     */
    private ViewGroup containerView;
    /**
     * Set while a LocationFetcher request is running. Repeated taps on the location item are
     * ignored until one of the fetch callbacks clears it.
     */
    private boolean locationRequesting;

    /**
     * Created on the first theme click and set back to null by its dismiss listener, so the next
     * click builds a fresh ThemePopup.
     */
    protected MenuPopup themePopup;
    /**
     * Taken from CoolFont on the first click and then kept for later clicks, unlike themePopup.
     */
    protected MenuPopup coolFontPopup;
    /**
     * These popups are created once with the factory and reused, so a second click on the same
     * item finds isShowing() true and dismisses the popup.
     */
    protected MenuPopup stylePopup = new StylePopup();
    protected MenuPopup clipboardPopup = new ClipboardPopup();
    protected MenuPopup selectorPopup = new SelectorPopup();
    protected MenuPopup layoutPopup = new LayoutPopup();

    public MenuItemFactory(ViewGroup containerView){
        this.containerView = containerView;
    }

    /**
     * Returns pubId only when the red dot for rd is pending (state 1). It then moves the state to
     * 2 and hides the item's red point, so the push attribution is reported once. Example: pubId 5
     * with state 1 returns 5 and trackMenuItem sends a detailed "push" event. The next click sees
     * state 2, returns -1, and sends a simple event. If no "pub_id" is stored, pubId is -1 and a
     * pending red dot still produces a simple event.
     */
    private int resolveRedDotFlag(BaseMenuItem2 item, RedDotType rd, int pubId) {
        int update = -1;
        // status 1: red dot pending, 2: red dot already shown
        if (RedDotInfo.getState(rd) == 1) {
            update = pubId;
            RedDotInfo.setState(rd, 2);
            item.showRedPoint(false);
        }
        return update;
    }


    /**
     * Opens the settings activity over the app's context and closes the menu board.
     */
    private void openSettings() {
        Intent intent = PrimaryActivity.createIntent(AppContext.getContext());
        // NEW_TASK is required because the activity is started from a non-activity context.
        // CLEAR_TOP reuses an existing settings activity instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The activity starts only when the input method is available. The analytics event and the
        // board close below still run when it is not.
        if (LatinIME.getInstance().getInputMethod() != null) {
            LatinIME.getInstance().getInputMethod().hideSoftInput(0, null);
            AppContext.getContext().startActivity(intent);
        }
        RnnTrace.reportEvent(AppContext.getContext(), "keyboard_menu_setting", "settings", "item");
        BoardManager.closeBoard(PanelType.BOARD_MENU);
    }

    /**
     * A pubId of -1 means no push attribution and sends the simple event. Any other value adds the
     * "push" = "1" detail. resolveRedDotFlag supplies this value.
     */
    private void trackMenuItem(Context context, String name, int pubId) {
        if (pubId == -1) {
            RnnTrace.reportSimpleEvent(context, "keyboard_menu_setting", name, "item");
        } else {
            RnnTrace.reportDetailedEvent(context, "keyboard_menu_setting", name, "item", "push", "1");
        }
    }

    /**
     * Removes entries through the iterator so that deleting from the map while walking it does not
     * throw ConcurrentModificationException.
     */
    private void removeFilteredItems(Map<String, BaseMenuItem> items) {
        Iterator<Map.Entry<String, BaseMenuItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseMenuItem> entry = it.next();
            if (shouldRemoveItem(entry)) {
                it.remove();
            }
        }
    }

    /**
     * True only when the HIDE_ITEMS_FOR_TALKBACK flag is set and TalkBack is on, and only for the
     * five keys vibrate, sound, size, theme and smart_reply. Every other key is always kept.
     */
    private boolean shouldRemoveItem(Map.Entry<String, BaseMenuItem> entry) {
        return FeatureFlags.HIDE_ITEMS_FOR_TALKBACK && AccessibilityAnnouncer.isTalkBackOn() &&
                ("vibrate".equals(entry.getKey()) || "sound".equals(entry.getKey())
                        || "size".equals(entry.getKey()) || "theme".equals(entry.getKey())
                        || "smart_reply".equals(entry.getKey()));
    }

    /**
     * Opens the drag-to-resize popup anchored on the keyboard and closes the menu board. It does
     * nothing when no usable anchor exists.
     */
    private void showSizeMenu() {
        View anchorView;
        // In float (pip) mode the popup anchors on the root view, otherwise on the keyboard view.
        if (InputViewManager.getInstance().isPipEnabled()) {
            anchorView = BoardManager.getRootView();
            // A view without a window token is not attached to a window, so a popup anchored to it
            // could not be shown. The method returns before reporting or closing the menu.
            if (anchorView == null || anchorView.getWindowToken() == null) return;
        } else {
            anchorView = BoardManager.getKeyboardView();
            if (anchorView == null || anchorView.getWindowToken() == null) return;
        }
        DragScalePopup pop = new DragScalePopup(LatinIME.getInstance(), anchorView);
        PopupManager.getInstance().showPopup(anchorView, pop);
        RnnTrace.reportEvent(AppContext.getContext(), "keyboard_menu_setting", "size", "item");
        BoardManager.closeBoard(PanelType.BOARD_MENU, false);
    }

    /**
     * Either asks for location permission or starts a single address lookup whose result is typed
     * into the current field.
     */
    private void handleLocationClick(Context context) {
        // A request is made only when both the fine and the coarse permission are missing. Holding
        // either one is enough to go on to the lookup.
        if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            String appName = context.getString(R.string.english_ime_name);
            String rationale = context.getString(R.string.permission_rationale_gps_content, appName);
            PermissionUtils.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, rationale);
        } else if (!locationRequesting) {
            locationRequesting = true;
            BoardManager.showToast(context.getString(R.string.location_fetching), 0);
            // Both callbacks clear locationRequesting, so the item can be used again after a
            // success or a failure.
            new LocationFetcher(context, new LocationFetcher.LocationCallback() {
                @Override
                public void onFailure() {
                    locationRequesting = false;
                    // The failure toast appears only while the input method is still available.
                    if (LatinIME.getInstance().getInputMethod() != null) {
                        BoardManager.showToast(context.getString(R.string.location_fail), 0);
                    }
                }

                @Override
                public void onAddress(String s) {
                    locationRequesting = false;
                    KeyboardView keyboardView = BoardManager.getKeyboardView();
                    if (keyboardView != null) {
                        // The address string is committed as text into the editor through the
                        // keyboard's action listener. If the keyboard view is gone, the result is
                        // dropped.
                        keyboardView.getActionListener().commitText(s);
                    }
                }
            }).connect();
        }
    }

    /**
     * Like openSettings, it starts the activity only when the input method is available and always
     * closes the menu board.
     */
    private void openLanguageChooser() {
        Intent intent = LanguageChooserActivity.createIntent(AppContext.getContext());
        // This also checks LatinIME.getInstance() for null, which openSettings does not.
        if (LatinIME.getInstance() != null && LatinIME.getInstance().getInputMethod() != null) {
            LatinIME.getInstance().getInputMethod().hideSoftInput(0, null);
            AppContext.getContext().startActivity(intent);
        }
        BoardManager.closeBoard(PanelType.BOARD_MENU);
    }

    /**
     * Shows a list dialog over the keyboard window. Picking an entry launches that package if it
     * is installed, otherwise it opens its store page.
     */
    private void showPartnerAppsDialog(final Context context) {
        // items and packages are parallel arrays: the click index which selects both the label and
        // the package, so they must stay the same length and in the same order.
        final String[] items = new String[]{"Real Madrid"};
        final String[] packages = new String[] {"com.kikatech.keyboard.theme.realmadrid"};

        final AlertDialog masterPartnerAppsDialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and that case falls through to the store link.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packages[which]);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    LinkUtils.openAppInStore(context, packages[which]);
                }
                dialog.dismiss();
            }
        }).setTitle("Partner Apps").create();

        // The dialog is created in every case but shown only when the keyboard view exists and is
        // attached to a window.
        final KeyboardView keyboardView = BoardManager.getKeyboardView();
        if (keyboardView != null) {
            IBinder winToken = keyboardView.getWindowToken();
            if (winToken != null) {
                masterPartnerAppsDialog.setCancelable(true);
                masterPartnerAppsDialog.setCanceledOnTouchOutside(true);
                Window window = masterPartnerAppsDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // An input method service has no activity window, so the dialog borrows the
                // keyboard view's token and is attached to that window as an application-attached
                // dialog.
                lp.token = winToken;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                // FLAG_ALT_FOCUSABLE_IM changes how the dialog window interacts with the input
                // method, so the keyboard is not directed at the dialog while it is up.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                masterPartnerAppsDialog.show();
            }
        }
    }

    /**
     * Builds every item that applies to the current flags and device state, filters them, and
     * returns them in menu order. Each call creates new item objects but reuses the factory's
     * popups and flags.
     */
    public ArrayList<BaseMenuItem> buildMenuItems(final Context context) {

        Map<String, BaseMenuItem> menuItems = new HashMap<>();
        // Read once per build and captured by the red-dot click listeners, so a later change to
        // "pub_id" only takes effect on the next build.
        int pubId = PrefUtils.getInt(context, "pub_id", -1);

        // Captured by the sound item's state provider, which reads the setting directly from these
        // preferences.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Language
        MenuItemBuilder builder = new MenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.subtype_locale))
                .setDescription(context.getResources().getString(R.string.menu_item_language_tb))
                .setIconResource(R.drawable.menu_icon_language)
                .setClickListener(new BaseMenuItem2.ItemClickListener() {
                    @Override
                    public void onItemClick(BaseMenuItem2 item) {
                        openLanguageChooser();
                    }
                });
        // Only the simple menu gets a red point on the language item, driven by the
        // "menu_language_reddot" preference.
        if (FeatureFlags.SIMPLE_MENU) {
            builder.setVisibilityChecker(new BaseMenuItem2.RedPointChecker() {
                @Override
                public boolean isRedPointVisible() {
                    return PrefUtils.getBoolean(context, "menu_language_reddot", false);
                }
            });
        }
        menuItems.put("language", builder.build());


        // Theme
        if (!InputViewManager.getInstance().isGameKeyboard()) {
            // The theme item is built only when the keyboard is not in game mode. Otherwise there
            // is no "theme" key, and the order loop skips it.
            menuItems.put("theme",
                    new MenuItemBuilder()
                            .setTitle(context.getResources().getString(R.string.edit_tool_bar_theme))
                            .setIconResource(R.drawable.menu_icon_theme)
                            .setRedPointStyle(RedDotType.RD_KB_THEME)
                            .setClickListener(new BaseMenuItem2.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseMenuItem2 item) {
                                    // Recreated when the dismiss listener has cleared it, so each
                                    // opening starts from a new ThemePopup.
                                    if (themePopup == null) {
                                        themePopup = new ThemePopup();
                                    }
                                    // A click while the popup is showing closes it, so the same
                                    // item opens and closes it.
                                    if (themePopup.isShowing()) {
                                        themePopup.dismiss(containerView);
                                    } else {
                                        themePopup.show(context, containerView,
                                                R.id.tab_animation_container, item.getTitle());
                                        // The listener is registered after every show. Clearing
                                        // the field makes the null check above build a fresh popup
                                        // on the next click.
                                        themePopup.setOnDismissListener(new MenuPopupListener() {
                                            @Override
                                            public void onPopupEvent(MenuPopup popup) {
                                                themePopup = null;
                                            }
                                        });
                                    }
                                    // Runs on both the open and the close click. The red dot is
                                    // consumed on the first click whichever branch ran.
                                    trackMenuItem(context, "theme", resolveRedDotFlag(item, RedDotType.RD_KB_THEME, pubId));
                                }
                            })
                            .build());
        }

        // Smart Reply
        if (AccessibilityNodeUtils.isSmartReplyAvailable()) {
            // The smart reply toggle exists only where AccessibilityNodeUtils reports the feature
            // as available.
            menuItems.put("smart_reply",
                    new ToggleMenuItem.ToggleMenuItemBuilder(context)
                            .setTitle(context.getString(R.string.smart_reply_title))
                            .setOnIcon(R.drawable.menu_icon_smart_reply)
                            .setOffIcon(R.drawable.menu_icon_smart_reply)
                            .setPrefKey("pref_smart_reply")
                            .setStateProvider(new ToggleMenuItem.ToggleStateProvider() {
                                @Override
                                public boolean isOn() {
                                    KeyboardSettings impl
                                            = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                    // Shows as on only when the stored setting is enabled and the
                                    // accessibility service is also running, so the toggle reads
                                    // off while the service is disabled.
                                    return impl.isSmartReplyEnabled() && AccessibilityNodeUtils.isAccessibilityServiceEnabled();
                                }
                            })
                            .setOnToggleListener(new ToggleMenuItem.ToggleClickListener() {
                                @Override
                                public boolean onToggle(ToggleMenuItem item) {
                                    boolean accessibilityEnabled = AccessibilityNodeUtils.isAccessibilityServiceEnabled();
                                    EventTracker.Extra eventExtra = EventTracker.newExtra();
                                    // state_before_click is written as the inverse of isChecked(),
                                    // and setting_state records whether the accessibility service
                                    // was enabled.
                                    eventExtra.putString("state_before_click", item.isChecked() ? "0" : "1");
                                    eventExtra.putString("setting_state", accessibilityEnabled ? "1" : "0");
                                    RnnTrace.reportDetailedEvent(context, "smart_reply", "menu", "click", eventExtra);
                                    // With the service running, the checked state is stored
                                    // directly and the method returns false.
                                    if (accessibilityEnabled) {
                                        KeyboardSettings impl = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                        impl.setSmartReply(item.isChecked());
                                        return false;
                                    } else if (item.isChecked()) {
                                        // With the service off and the toggle turned on, the
                                        // setting is still saved and the guide board is opened.
                                        // This is one of the two branches that return true.
                                        RnnTrace.reportDetailedEvent(context, "smart_reply", "guide", "show");
                                        KeyboardSettings impl = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                        impl.setSmartReply(item.isChecked());
                                        BoardManager.showBoard(PanelType.POP_SMART_REPLY_GUIDE);
                                        return true;
                                    }
                                    // Turning it off while the service is disabled stores nothing.
                                    return false;
                                }
                            })
                            .build());
        }

        // Weather Suggestion
        if (WeatherManager.getInstance().isWeatherSupported(context)) {
            // Added only when WeatherManager supports weather on this device.
            menuItems.put("weather_suggestion",
                    new ToggleMenuItem.ToggleMenuItemBuilder(context)
                            .setTitle(context.getString(R.string.weather_suggestion_title))
                            .setOnIcon(R.drawable.menu_icon_weather_suggestion)
                            .setOffIcon(R.drawable.menu_icon_weather_suggestion)
                            .setPrefKey("pref_weather_suggestion")
                            .setStateProvider(new ToggleMenuItem.ToggleStateProvider() {
                                @Override
                                public boolean isOn() {
                                    KeyboardSettings impl = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                    return impl.isWeatherSuggestionAvailable();
                                }
                            })
                            .setOnToggleListener(new ToggleMenuItem.ToggleClickListener() {
                                @Override
                                public boolean onToggle(ToggleMenuItem item) {
                                    // Checks run only when turning the option on. Without location
                                    // permission, or with location services disabled, a guide
                                    // board opens, true is returned and the setting is not
                                    // written.
                                    if (item.isChecked()) {
                                        if (!LocationHelper.hasLocationPermission()) {
                                            BoardManager.showBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE);
                                            return true;
                                        } else if (!LocationHelper.isLocationEnabled(AppContext.getContext())) {
                                            BoardManager.showBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
                                            return true;
                                        }
                                    }
                                    // Reached when turning the option off, or when turning it on
                                    // with both permission and location services available. The
                                    // checked state is then stored.
                                    KeyboardSettings impl = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                    impl.setUserWeatherSuggestion(item.isChecked());
                                    return false;
                                }
                            })
                            .build());
        }

        // Cool Font
        if (CoolFont.isSupport()) {
            // Added only when CoolFont reports support. It appears only under orderWithDango or
            // orderAlternate, not under orderDefault.
            menuItems.put("cool_font",
                    new MenuItemBuilder()
                            .setTitle(context.getResources().getString(R.string.cool_font_entry))
                            .setIconResource(R.drawable.menu_icon_cool_font)
                            .setRedPointStyle(RedDotType.RD_MENU_COOLFONT)
                            .setClickListener(new BaseMenuItem2.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseMenuItem2 item) {
                                    // The popup comes from CoolFont once and is kept, so later
                                    // clicks open or dismiss the same instance.
                                    if (coolFontPopup == null) {
                                        coolFontPopup = CoolFont.getInstance().getCoolFontPop();
                                    }
                                    if (coolFontPopup.isShowing()) {
                                        coolFontPopup.dismiss(containerView);
                                    } else {
                                        coolFontPopup.show(context, containerView,
                                                R.id.tab_animation_container, item.getTitle());
                                    }
                                    trackMenuItem(context, "cool_font", resolveRedDotFlag(item, RedDotType.RD_MENU_COOLFONT, pubId));
                                }
                            })
                            .build());
        }

        // Style
        if (FeatureFlags.STYLE_MENU) {
            // Built only under the STYLE_MENU flag and shown only in the non-simple orders.
            menuItems.put("style",
                    new MenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.menu_style))
                    .setIconResource(R.drawable.menu_icon_emoji)
                    .setRedPointStyle(RedDotType.RD_MENU_STYLE)
                    .setClickListener(new BaseMenuItem2.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseMenuItem2 item) {
                            if (stylePopup.isShowing()) {
                                stylePopup.dismiss(containerView);
                            } else {
                                stylePopup.show(context, containerView,
                                        R.id.tab_animation_container, item.getTitle());
                            }
                            // Clicks on this item are reported under the name "emoji" rather than
                            // "style".
                            trackMenuItem(context, "emoji", resolveRedDotFlag(item, RedDotType.RD_MENU_STYLE, pubId));
                        }
                    })
                    .build());
        }

        // Opens the theme creator activity. The key is not in orderDefault, so the simple menu
        // omits it.
        menuItems.put("customized",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.customized))
                        .setIconResource(R.drawable.menu_icon_customized)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                // The soft input is hidden when possible, but unlike openSettings
                                // the activity is started even when the input method is
                                // unavailable.
                                if (LatinIME.getInstance().getInputMethod() != null) {
                                    LatinIME.getInstance().getInputMethod().hideSoftInput(0, null);
                                }
                                Intent intent = ThemeCreatorActivity.createIntent(context);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                trackMenuItem(context, "customized_theme", -1);
                            }
                        })
                        .build());

        // Clipboard
        menuItems.put("clipboard",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.clip_board))
                        .setDescription(context.getResources().getString(R.string.menu_item_clipboard_tb))
                        .setIconResource(R.drawable.menu_icon_clipboard)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                // Clipboard, selector and layout share one pattern: the field
                                // popup is created up front, and a click opens it or, if it is
                                // showing, dismisses it.
                                if (clipboardPopup.isShowing()) {
                                    clipboardPopup.dismiss(containerView);
                                } else {
                                    clipboardPopup.show(context, containerView,
                                            R.id.tab_animation_container, item.getTitle());
                                }
                                trackMenuItem(context, "clip_board", -1);
                            }
                        })
                        .build());
        // Registered on each build on the shared popup. When it shows, its accessibility text is
        // announced so screen-reader users hear that the clipboard opened.
        clipboardPopup.setOnShowListener(new MenuPopupListener() {
            @Override
            public void onPopupEvent(MenuPopup popup) {
                AccessibilityAnnouncer.announce(context, context.getString(R.string.clipboard_rnn_tb));
            }
        });

        // Selector
        menuItems.put("selector",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.edit_tool_bar_selector))
                        .setDescription(context.getResources().getString(R.string.menu_item_selector_tb))
                        .setIconResource(R.drawable.menu_icon_selector)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                if (selectorPopup.isShowing()) {
                                    selectorPopup.dismiss(containerView);
                                } else {
                                    selectorPopup.show(context, containerView,
                                            R.id.tab_animation_container, item.getTitle());
                                }
                                trackMenuItem(context, "selector", -1);
                            }
                        })
                        .build());
        // Same announcement pattern as the clipboard popup, using the selector text.
        selectorPopup.setOnShowListener(new MenuPopupListener() {
            @Override
            public void onPopupEvent(MenuPopup popup) {
                AccessibilityAnnouncer.announce(context, context.getString(R.string.selector_rnn_tb));
            }
        });

        // Setting
        menuItems.put("setting",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.spoken_description_settings))
                        .setDescription(context.getResources().getString(R.string.menu_item_setting_tb))
                        .setIconResource(R.drawable.menu_icon_setting)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                // Delegates to openSettings, which also closes the menu board.
                                openSettings();
                            }
                        })
                        .build());

        // Layout
        menuItems.put("layout",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.layout))
                        .setIconResource(R.drawable.menu_icon_layout)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                // The layout popup is refused in float (pip) mode with a short
                                // toast and never opens there.
                                if (InputViewManager.getInstance().isPipEnabled()) {
                                    Toast.makeText(AppContext.getContext(), R.string.not_support_in_float_mode, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (layoutPopup.isShowing()) {
                                        layoutPopup.dismiss(containerView);
                                    } else {
                                        layoutPopup.show(context, containerView,
                                                R.id.tab_animation_container, item.getTitle());
                                    }
                                }
                            }
                        })
                        .build());

        // Size
        menuItems.put("size",
                new MenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.edit_tool_bar_size))
                        .setIconResource(R.drawable.menu_icon_size)
                        .setClickListener(new BaseMenuItem2.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseMenuItem2 item) {
                                // Float mode blocks resizing only when FIXED_FLOAT_MODE is off.
                                // With that flag set, showSizeMenu runs and anchors on the root
                                // view.
                                if (!FeatureFlags.FIXED_FLOAT_MODE && InputViewManager.getInstance().isPipEnabled()) {
                                    Toast.makeText(AppContext.getContext(), R.string.not_support_in_float_mode, Toast.LENGTH_SHORT).show();
                                } else {
                                    showSizeMenu();
                                }
                            }
                        })
                        .build());

        // Location
        if (FeatureFlags.LOCATION_MENU) {
            // Present only under the LOCATION_MENU flag. The click is reported before
            // handleLocationClick decides between a permission request and a lookup.
            menuItems.put("location",
                    new MenuItemBuilder()
                            .setTitle(context.getResources().getString(R.string.location_title))
                            .setIconResource(R.drawable.menu_icon_location)
                            .setClickListener(new BaseMenuItem2.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseMenuItem2 item) {
                                    RnnTrace.reportEvent(context, "keyboard_menu_setting", "location", "item");
                                    handleLocationClick(context);
                                }
                            })
                            .build());
        }

        // Vibrate
        menuItems.put("vibrate",
                new ToggleMenuItem.ToggleMenuItemBuilder(context)
                        .setTitle(context.getResources().getString(R.string.vibrate))
                        .setOnIcon(R.drawable.menu_icon_vibrate_on)
                        .setOffIcon(R.drawable.menu_icon_vibrate_off)
                        .setPrefKey("vibrate_on")
                        .setStateProvider(new ToggleMenuItem.ToggleStateProvider() {
                            @Override
                            public boolean isOn() {
                                KeyboardSettings impl
                                        = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                // The current state comes from the settings service each time, so
                                // a change made elsewhere is reflected.
                                return impl.isVibrateOn();
                            }
                        })
                        .setOnToggleListener(new ToggleMenuItem.ToggleClickListener() {
                            @Override
                            public boolean onToggle(ToggleMenuItem item) {
                                KeyboardSettings impl
                                        = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                // The checked state is written to the settings service. Returning
                                // false matches the other plain toggles.
                                impl.setVibrateOn(item.isChecked());
                                return false;
                            }
                        })
                        .build());

        // Sound
        menuItems.put("sound",
                new ToggleMenuItem.ToggleMenuItemBuilder(context)
                        .setTitle(context.getResources().getString(R.string.title_sound))
                        .setOnIcon(R.drawable.menu_icon_sound_on)
                        .setOffIcon(R.drawable.menu_icon_sound_off)
                        .setPrefKey("sound_on")
                        .setStateProvider(new ToggleMenuItem.ToggleStateProvider() {
                            @Override
                            public boolean isOn() {
                                // Unlike vibrate, the on state is computed from the captured
                                // default preferences and the app resources.
                                return KeyboardSettings.isSoundEnabled(defaultSharedPreferences, context.getResources());
                            }
                        })
                        .setOnToggleListener(new ToggleMenuItem.ToggleClickListener() {
                            @Override
                            public boolean onToggle(ToggleMenuItem item) {
                                KeyboardSettings impl
                                        = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                                // The setting is written through the service, while isOn above
                                // reads from the preferences.
                                impl.setSoundOn(item.isChecked());
                                return false;
                            }
                        })
                        .build());

        // Float keyboard
        if (FeatureFlags.FLOAT_KEYBOARD && !FeatureFlags.FIXED_FLOAT_MODE) {
            // Added only when FLOAT_KEYBOARD is on and FIXED_FLOAT_MODE is off. The preference key
            // is chosen once at build time from the float orientation, so portrait and landscape
            // each keep a separate key.
            menuItems.put("float_keyboard",
                    new ToggleMenuItem.ToggleMenuItemBuilder(context)
                            .setTitle(context.getResources().getString(R.string.title_float_keyboard))
                            .setOnIcon(R.drawable.ic_float)
                            .setOffIcon(R.drawable.ic_float)
                            .setPrefKey(FloatKeyboardMode.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
                                    "pref_float_keyboard_mode_port" : "pref_float_keyboard_mode_land")
                            .setStateProvider(new ToggleMenuItem.ToggleStateProvider() {
                                @Override
                                public boolean isOn() {
                                    // Reflects whether float (pip) mode is active now rather than
                                    // the stored preference.
                                    return InputViewManager.getInstance().isPipEnabled();
                                }
                            })
                            .setOnToggleListener(new ToggleMenuItem.ToggleClickListener() {
                                @Override
                                public boolean onToggle(ToggleMenuItem item) {
                                    // Applies float mode or turns it off through InputViewManager
                                    // with the new checked state.
                                    InputViewManager.getInstance().applyFloatSetting(item.isChecked());
                                    return false;
                                }
                            })
                            .build());
        }

        if (FeatureFlags.PARTNER_APPS_MENU) {
            // Present only under PARTNER_APPS_MENU. Its title is a literal string rather than a
            // resource.
            menuItems.put("pa_menu", new MenuItemBuilder()
                    .setTitle("Partner Apps")
                    .setIconResource(R.drawable.menu_icon_pa)
                    .setClickListener(new BaseMenuItem2.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseMenuItem2 item) {
                            showPartnerAppsDialog(context);
                        }
                    })
                    .build());
        }

        if (AdManager.getInstance().isAdEnabled(context, "menu")) {
            // Built only when AdManager enables ads for the "menu" placement. No order array
            // contains "ads", so it gets into the result only through the insert below.
            menuItems.put("ads",
                    new AdMenuItem.AdMenuItemBuilder()
                            .setTitle(context.getResources().getString(R.string.option_ads_entry_text))
                            .setIconResource(R.drawable.menu_icon_ads)
                            .setClickListener(new BaseMenuItem2.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseMenuItem2 item) {
                                }
                            })
                            .build());
        }

        ArrayList<BaseMenuItem> resultItems = new ArrayList<>();

        // Filtering runs before ordering, so a removed key is skipped by containsKey just like one
        // that was never built.
        removeFilteredItems(menuItems);
        String[] order;
        // The simple menu always uses orderDefault. The other branch picks between the two long
        // orders using a prefix test on a package-name string.
        if (FeatureFlags.SIMPLE_MENU) {
            order = orderDefault;
        } else {
            String packageName = "auto";
            order = packageName.startsWith("ikeyboard") ? orderWithDango : orderAlternate;
        }
        // The order array alone sets the sequence and decides which items are included. The
        // HashMap's own iteration order is never used.
        for (String key : order) {
            if (menuItems.containsKey(key)) {
                resultItems.add(menuItems.get(key));
            }
        }
        // Requires both the MENU_AD_INSERT flag and a built ad item.
        if (FeatureFlags.MENU_AD_INSERT &&
                menuItems.containsKey("ads")) {
            // Inserts the ad as the eighth entry and shifts every later item down one; a shorter
            // list gets it at the end. "ads" is in no order array, so this is the only way it
            // reaches the result.
            resultItems.add(Math.min(7, resultItems.size()), menuItems.get("ads"));
        }

        // The list can be empty of optional items but always holds at least one entry from each
        // order array's unconditional keys that survive filtering, for example "setting" and
        // "clipboard".
        return resultItems;
    }
}
