/*
 * Hosts the keyboard's fun area: a bottom bar of tab buttons (abc, emoji, animoji, sticker, GIF,
 * emoticon, ad) over a shared FrameLayout, into which each page view is inflated the first time it
 * is needed. inflateLayout builds the view and fills four static padding values, setContainer
 * supplies the inflater and host frame that every page getter uses, and initViews wires the
 * buttons; onShow then settles the selected page and re-checks which tabs may appear. Tab touches,
 * and accessibility clicks turned into synthetic touches, lead to onButtonSelected in the base
 * class. release hides and frees whichever pages were created and destroys the native ad view.
 */
package com.bralerix.inputmethod.keyboard;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.inputmethod.latin.analysis.AnalysisEngine;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.holder.EmojiAdIconViewHolder;
import com.bralerix.ad.listener.AdEventListener;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.log.DebugLog;
import com.bralerix.floating.InputViewManager;
import com.bralerix.floating.RotationLayoutManager;
import com.bralerix.floating.ScreenHelper;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.DrawableUtils;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiView;
import com.bralerix.inputmethod.keyboard.gif.GifConfig;
import com.bralerix.inputmethod.keyboard.gif.GifView;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.views.EmoticonView;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.push.RedDotInfo;
import com.bralerix.share.MessageShareActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FunContainerLayout extends BaseContainerLayout {

    /**
     * Package names of host apps where the sticker and GIF tabs may appear, and animoji too when
     * animojiForAllApps is off; each check compares this list with the package name reported by
     * MessageShareActivity.
     */
    public static final ArrayList<String> messagingApps;
    /**
     * Product model substrings that hide animoji when animojiForAllApps is on; a model is blocked
     * if it contains any entry, not only if it equals one.
     */
    public static final ArrayList<String> blockedProductNames;

    /**
     * Static, so shared by every instance. inflateLayout and setPadding2 write these four values,
     * and each page getter reads them on every call, so a later write reaches a page the next time
     * it is fetched.
     */
    private static int leftPadding;
    private static int topPadding;
    private static int rightPadding;
    private static int bottomPadding;

    /**
     * Frame that holds the page views; it stays null until setContainer runs, so no page getter
     * may be called before that.
     */
    private FrameLayout container;
    private LayoutInflater layoutInflater;
    // ui control
    private ImageButton emojiButton;
    /**
     * Filled through reflection in getAnimojiView; stays null when the module class or method is
     * missing or the call throws.
     */
    private FunBaseView animojiView;
    private ImageButton animojiButton;
    private ImageButton stickerButton;
    private OnlineView stickerView;
    private ImageButton gifButton;
    private OnlineView gifView;
    private ImageButton emoticonButton;
    private View emoticonButtonLayout;
    private EmoticonView emoticonView;
    private EmojiView emojiView;
    private View adButton;
    private View loadingAdHolder;
    private View failedAdHolder;
    private ImageView loadingAdIcon;
    private ImageView failedAdIcon;
    private NativeAdView nativeAdView;
    // red dot
    private View gifRedDot;
    private View stickerRedDot;
    private View emoticonRedDot;

    /**
     * Points at the sticker view once getCanSearchView has run.
     */
    private OnlineView canSearchView;

    /**
     * Takes the sticker button the first time initViews runs and is left as it is on later calls.
     */
    private ImageButton defaultTypeButton;

    /**
     * One delegate instance shared by the emoji, GIF, sticker and emoticon buttons; initViews
     * gives none to the animoji button.
     */
    private TouchAccessibilityDelegate accessibilityDelegate = new TouchAccessibilityDelegate();

    static {
        // Runs once at class load, so both lists are filled before any instance checks them.
        messagingApps = new ArrayList<>();
        messagingApps.add("com.facebook.orca");
        messagingApps.add("com.twitter.android");
        messagingApps.add("com.google.android.apps.plus");
        messagingApps.add("com.google.android.talk");
        messagingApps.add("org.telegram.messenger");
        messagingApps.add("com.facebook.katana");
        messagingApps.add("com.whatsapp");
        messagingApps.add("com.tencent.mm");
        messagingApps.add("com.skype.raider");
        messagingApps.add("kik.android");
        blockedProductNames = new ArrayList<>();
        blockedProductNames.add("PD1718");
    }

    /**
     * Falls back to the emojiPalettesViewStyle theme attribute as the default style.
     */
    public FunContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public FunContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates with no parent, then sizes padding only when this is not the game keyboard and
     * keyboardPaddingEnabled is set; otherwise the static values keep whatever they last held.
     * Full-width layouts get zero side padding, and other layouts read side padding from dimension
     * resources, with separate resources for ear-phone devices. For example, a left dimension of
     * 32 px and an adjustment of 12 px in portrait with side navigation gives a left padding of
     * 20.
     */
    public static FunContainerLayout inflateLayout(LayoutInflater inflater) {
        final FunContainerLayout containerView = (FunContainerLayout) inflater.inflate(R.layout.keyboard_view_fun_container, null);

        if (!InputViewManager.getInstance().isGameKeyboard() && FeatureFlags.keyboardPaddingEnabled) {
            // Both values come from getBottomPadding; only the first boolean differs, true for the
            // top and false for the bottom.
            topPadding = KeyboardPaddingUtils.getBottomPadding(AppContext.getInstance(), true, false);
            bottomPadding = KeyboardPaddingUtils.getBottomPadding(AppContext.getInstance(), false, false);

            // Either helper reporting support is enough to choose the ear-phone dimensions.
            if (ScreenHelper.isEarPhoneSupported() || ScreenLayoutHelper.isEarPhoneSupported()) {
                if (KeyboardUtils.isFullWidthLayout(AppContext.getInstance())) {
                    leftPadding = 0;
                    rightPadding = 0;
                } else {
                    leftPadding = (int) AppContext.getInstance().getResources().getDimension(R.dimen.keyboard_left_padding_ear_phone);
                    rightPadding = (int) AppContext.getInstance().getResources().getDimension(R.dimen.keyboard_right_padding_ear_phone);

                    // The extra trim applies only to a side-navigation layout when gesture
                    // navigation is on or a navigation bar exists.
                    if (KeyboardUtils.isSideNavigationLayout(AppContext.getInstance())
                            && (ScreenHelper.isGestureNavSettingOn(AppContext.getInstance())
                            || ScreenLayoutHelper.hasNavigationBar())) {
                        // In portrait the trim comes off the left edge by getPaddingAdjustment; in
                        // landscape it comes off the right edge by the virtual key height.
                        if (!RotationLayoutManager.isLandscapeMode(AppContext.getInstance())) {
                            leftPadding = leftPadding - KeyboardPaddingUtils.getPaddingAdjustment();
                        } else {
                            rightPadding = rightPadding - ScreenLayoutHelper.getVirtualKeyHeight();
                        }
                    }
                }
            } else {
                if (KeyboardUtils.isFullWidthLayout(AppContext.getInstance())) {
                    leftPadding = 0;
                    rightPadding = 0;
                } else {
                    leftPadding = (int) AppContext.getInstance().getResources().getDimension(R.dimen.keyboard_left_padding_normal);
                    rightPadding = (int) AppContext.getInstance().getResources().getDimension(R.dimen.keyboard_right_padding_normal);
                }
            }
            // Only the bottom bar gets the four values here; each page gets them later from its
            // getter.
            containerView.findViewById(R.id.bottom)
                    .setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

            // Outer bottom padding is added only when gesture navigation is off, using the third
            // getBottomPadding flag; with gesture navigation on, the container padding is not set
            // here.
            if (!ScreenHelper.isGestureNavSettingOn(AppContext.getInstance())) {
                containerView.setPadding(0, 0, 0, KeyboardPaddingUtils.getBottomPadding(AppContext.getInstance(), false, true));
            }
        }
        // The theme is applied whether or not the padding branch ran.
        ColorUtils.applyTheme(containerView.findViewById(R.id.content));
        return containerView;
    }

    /**
     * Returns false at once for a null or empty name; otherwise returns true on the first entry
     * the name contains.
     */
    private boolean isBlockedProductName(String productName) {
        if (!TextUtils.isEmpty(productName)) {
            for (String blockedName : blockedProductNames) {
                if (productName.contains(blockedName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The animoji module is optional and is loaded by reflection when present.
    private FunBaseView getAnimojiView() {
        // Loading is attempted only while the field is null, so a failed attempt is tried again on
        // the next call.
        if (animojiView == null) {
            try {
                final Method method;
                // Class.forName throws ClassNotFoundException when the module is absent; it is
                // logged and null is returned.
                final Class mClass = Class.forName("com.animoji.Animoji");
                try {
                    // The lookup needs a public method with exactly the parameters LayoutInflater,
                    // int and FrameLayout; the call passes the current inflater, tabLabelColor and
                    // container, so setContainer must have run first.
                    method = mClass.getMethod("getAnimojiView", LayoutInflater.class, int.class, FrameLayout.class);
                    try {
                        // newInstance needs an accessible no-argument constructor. Any of the
                        // three caught exceptions leaves animojiView null, and null is what this
                        // method then returns.
                        animojiView = (FunBaseView) method.invoke(mClass.newInstance(), layoutInflater, tabLabelColor, container);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return animojiView;
    }

    /**
     * The first call fetches the sticker view, inflating it if needed, and keeps that same object.
     */
    private OnlineView getCanSearchView() {
        if (canSearchView == null) {
            canSearchView = getStickerView();
        }
        return canSearchView;
    }

    /**
     * Inflated once, kept hidden and added to the container with -1 for both width and height
     * (MATCH_PARENT), so a page stays invisible until it is selected.
     */
    private EmojiView getEmojiView() {
        if (emojiView == null) {
            emojiView = (EmojiView) layoutInflater.inflate(R.layout.keyboard_emoji_view, null);
            emojiView.setTabLabelColor(tabLabelColor);
            emojiView.setVisibility(View.GONE);
            emojiView.setup();
            container.addView(emojiView, -1, -1);
        }
        // Padding is applied again on every call, not only at inflation, so new static values
        // reach the indicator and pager the next time the page is fetched. The gate is
        // isPaddingEnabled, which is a different check from the one in inflateLayout.
        if(KeyboardPaddingUtils.isPaddingEnabled()) {
            emojiView.findViewById(R.id.indicator).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            emojiView.findViewById(R.id.view_pager).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        return emojiView;
    }

    /**
     * Works like getEmojiView, but tabLabelColor is set after the view is hidden; setup runs
     * before the view is added to the container.
     */
    private EmoticonView getEmoticonView() {
        if (emoticonView == null) {
            emoticonView = (EmoticonView) layoutInflater.inflate(R.layout.keyboard_emoticon_view, null);
            emoticonView.setVisibility(View.GONE);
            emoticonView.setTabLabelColor(tabLabelColor);
            emoticonView.setup();
            container.addView(emoticonView, -1, -1);
        }
        if(KeyboardPaddingUtils.isPaddingEnabled()) {
            emoticonView.findViewById(R.id.indicator).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            emoticonView.findViewById(R.id.view_pager).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        return emoticonView;
    }

    /**
     * The GIF page pads its emoji_keyboard_pager id rather than view_pager, because it uses a
     * different layout from the emoji and emoticon pages.
     */
    private OnlineView getGifView() {
        if (gifView == null) {
            // Inflated as a GifView and stored in the OnlineView field, so needsReset and the
            // other OnlineView members are reachable from onShow.
            gifView = (GifView) layoutInflater.inflate(R.layout.keyboard_gif_view, null);
            gifView.setTabLabelColor(tabLabelColor);
            gifView.setVisibility(View.GONE);
            gifView.setup();
            container.addView(gifView, -1, -1);
        }
        if(KeyboardPaddingUtils.isPaddingEnabled()) {
            gifView.findViewById(R.id.indicator).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            gifView.findViewById(R.id.emoji_keyboard_pager).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        return gifView;
    }

    /**
     * Reads a system property with an empty default; an empty result makes isBlockedProductName
     * return false.
     */
    private String getPhoneProductName() {
        return UrlUtils.getSystemProperty("ro.product.model.bbk", "");
    }

    private OnlineView getStickerView() {
        if (stickerView == null) {
            stickerView = (StickerView) layoutInflater.inflate(R.layout.keyboard_sticker_view, null);
            stickerView.setTabLabelColor(tabLabelColor);
            stickerView.setVisibility(View.GONE);
            stickerView.setup();
            container.addView(stickerView, -1, -1);
        }
        if(KeyboardPaddingUtils.isPaddingEnabled()) {
            stickerView.findViewById(R.id.indicator).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            stickerView.findViewById(R.id.emoji_keyboard_pager).setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }
        return stickerView;
    }

    /**
     * Builds one tinted bitmap and sets the same drawable on both the loading and the failed ad
     * icons. The ad button background depends on the API level: a ripple on 21 and later,
     * otherwise a state list.
     */
    private void updateAdBackground() {
        Resources resources = getContext().getResources();
        Bitmap bitmap = BitmapUtils.createTintedBitmap(resources, R.drawable.functional_ad_normal, iconColor);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
        loadingAdIcon.setImageDrawable(bitmapDrawable);
        failedAdIcon.setImageDrawable(bitmapDrawable);
        // API 21 and later gets a ripple drawable using the pressed and ripple colours; older
        // versions use the StateListDrawable branch below.
        if (Build.VERSION.SDK_INT >= 21) {
            adButton.setBackground(DrawableUtils.createRippleDrawable(0, pressedColor,
                    getResources().getColor(R.color.ripple), -1));
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
            // The pressed state is added first because a StateListDrawable uses the first entry
            // that matches, and the empty state set added next matches every state.
            stateListDrawable.addState(new int[]{
                    android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, resources
                    .getDrawable(android.R.color.transparent));
            adButton.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * All three must hold: the sticker flag is set, TalkBack is off, and the current host package
     * is in messagingApps.
     */
    private boolean isStickerEnabled() {
        return FeatureFlags.stickerEnabled && !isAccessibilityEnabled()
                && messagingApps.contains(MessageShareActivity.getCurrentPackageName(getContext()));
    }

    /**
     * The GIF flag can be replaced by the stored preference pref_is_old_gif_user, read with a
     * default of false; TalkBack must still be off and the host package must be in messagingApps.
     */
    private boolean isGifEnabled() {
        return (FeatureFlags.gifEnabled || PrefUtils.getBoolean(getContext(), "pref_is_old_gif_user", false))
                && !isAccessibilityEnabled()
                && messagingApps.contains(MessageShareActivity.getCurrentPackageName(getContext()));
    }

    /**
     * Both branches need the animoji flag, either activation in KeyboardSettings or the time check
     * in isBeforeReleaseDate, a keyboard that is not the game keyboard, and portrait orientation.
     * With animojiForAllApps set, the device model must not be blocked and the host app does not
     * matter; otherwise the host package must be in messagingApps.
     */
    private boolean isAnimojiEnabled() {
        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (FeatureFlags.animojiForAllApps) {
            return FeatureFlags.animojiEnabled && !isBlockedProductName(getPhoneProductName()) && (keyboardSettings.isAnimojiActivated() ||
                    isBeforeReleaseDate()) && !InputViewManager.getInstance().isGameKeyboard() &&
                    AppContext.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            return FeatureFlags.animojiEnabled && (keyboardSettings.isAnimojiActivated() || isBeforeReleaseDate()) &&
                    !InputViewManager.getInstance().isGameKeyboard() &&
                    messagingApps.contains(MessageShareActivity.getCurrentPackageName(getContext())) &&
                    AppContext.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    private boolean isAccessibilityEnabled() {
        return AccessibilityAnnouncer.isTalkBackOn();
    }

    /**
     * Checks camera, record-audio, storage read and storage write permissions and requests only
     * the missing ones. It returns true whenever any was missing, even when the request call
     * throws, and returns false only when all four are already granted.
     */
    private boolean requestAnimojiPermissions() {
        boolean requested = false;
        // The rationale string is formatted with the IME's display name as its argument.
        String rationale = AppContext.getInstance().getString(R.string.permisson_animoji2,
                AppContext.getInstance().getString(R.string.english_ime_name));

        boolean cameraPermissionGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.CAMERA);
        boolean recordAudioPermissionsGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.RECORD_AUDIO);
        boolean storageReadPermissionsGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean storageWritePermissionsGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        if (!cameraPermissionGranted) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!recordAudioPermissionsGranted) {
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!storageReadPermissionsGranted) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!storageWritePermissionsGranted) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The array keeps the order in which items were added: camera, audio, read, then write.
        if (permissionsNeeded.size() > 0) {
            try {
                PermissionUtils.requestPermissions(permissionsNeeded.toArray(new String[0]), rationale);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requested = true;
        }
        return requested;
    }

    /**
     * Returns false without checking anything unless the host package is in GifConfig.gifApps;
     * otherwise it behaves like requestAnimojiPermissions but checks only the two storage
     * permissions.
     */
    private boolean requestGifPermissions() {
        if (GifConfig.gifApps.contains(MessageShareActivity.getCurrentPackageName(getContext()))) {
            boolean requested = false;
            String rationale = AppContext.getInstance().getString(R.string.error_share_image_no_storage_permission);

            boolean storageReadPermissionsGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean storageWritePermissionsGranted = PermissionUtils.hasPermission(AppContext.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ArrayList<String> permissionsNeeded = new ArrayList<>();
            if (!storageReadPermissionsGranted) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!storageWritePermissionsGranted) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionsNeeded.size() > 0) {
                try {
                    PermissionUtils.requestPermissions(permissionsNeeded.toArray(new String[0]), rationale);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requested = true;
            }
            return requested;
        }
        return false;
    }

    /**
     * Returns true while the current time is earlier than one fixed calendar instant. Calendar.set
     * with six fields does not clear MILLISECOND, so that instant carries the millisecond value
     * from getInstance.
     */
    private static boolean isBeforeReleaseDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2019, Calendar.MAY, 18, 0, 0, 0);
        long releaseTime = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        return releaseTime > now;
    }

    /**
     * Resets every tab's description, then writes the selected-format text onto the target for the
     * current tab's button.
     */
    private void updateContentDescriptions() {
        // All five plain descriptions are reset first so that a previously selected tab does not
        // keep its selected wording.
        emojiButton.setContentDescription(getContext().getString(R.string.fun_face_emoji_tb));
        animojiButton.setContentDescription(getContext().getString(R.string.fun_animoji_tb));
        stickerButton.setContentDescription(getContext().getString(R.string.fun_sticker_tb));
        gifButton.setContentDescription(getContext().getString(R.string.fun_gif_tb));
        emoticonButton.setContentDescription(getContext().getString(R.string.fun_kaomoji_tb));
        View parent = null;
        String description = "";
        // These are separate ifs, but the buttons are distinct objects, so at most one can match;
        // when currentButton is null or is some other view, parent stays null and no selected text
        // is written.
        if (currentButton == emojiButton) {
            parent = emojiButton;
            description = getContext().getString(R.string.fun_type_emoji_tb);
        }
        if (currentButton == animojiButton) {
            parent = animojiButton;
            description = getContext().getString(R.string.fun_type_animoji_tb);
        }
        if (currentButton == stickerButton) {
            parent = stickerButton;
            description = getContext().getString(R.string.fun_type_sticker_tb);
        }
        if (currentButton == gifButton) {
            parent = gifButton;
            description = getContext().getString(R.string.fun_type_gif_tb);
        }
        if (currentButton == emoticonButton) {
            parent = emoticonButton;
            description = getContext().getString(R.string.fun_type_kaomoji_tb);
        }
        if (parent != null) {
            // The same description string fills both arguments of the selected-format resource.
            parent.setContentDescription(getContext().getString(R.string.fun_indicator_selected_tb, description, description));
        }
    }

    /**
     * Needs the inflated layout. Each button gets an Integer tag that the onClick and onTouch
     * switches use to choose an action. The abc button uses a click listener, and the tab buttons
     * use touch listeners so that a tab is selected on ACTION_DOWN.
     */
    @Override
    public void initViews() {
        View abcButton = findViewById(R.id.keyboard_abc);
        abcButton.setTag(Integer.valueOf(-3));
        abcButton.setOnClickListener(this);
        emojiButton = (ImageButton) findViewById(R.id.keyboard_emoji);
        emojiButton.setTag(Integer.valueOf(-11));
        emojiButton.setOnTouchListener(this);
        emojiButton.setBackgroundResource(android.R.color.transparent);
        emojiButton.setContentDescription(getContext().getString(R.string.fun_face_emoji_tb));
        emojiButton.setAccessibilityDelegate(accessibilityDelegate);
        setButtonIcon(getContext(), emojiButton, R.drawable.ic_keyboard_symbol_emoji_dark,
                R.drawable.ic_keyboard_symbol_emoji_light);


        animojiButton = (ImageButton) findViewById(R.id.keyboard_animoji);
        animojiButton.setTag(Integer.valueOf(-28));
        animojiButton.setOnTouchListener(this);
        animojiButton.setBackgroundResource(android.R.color.transparent);

        setButtonIcon(getContext(), animojiButton, R.drawable.ic_keyboard_symbol_animoji_dark,
                R.drawable.ic_keyboard_symbol_animoji_light);

        // Visibility is set here for the first time and is decided again in every onShow.
        if (isAnimojiEnabled()) {
            animojiButton.setVisibility(View.VISIBLE);
        } else {
            animojiButton.setVisibility(View.GONE);
        }


        gifButton = (ImageButton) findViewById(R.id.keyboard_gif);
        gifButton.setTag(Integer.valueOf(-16));
        gifButton.setOnTouchListener(this);
        gifButton.setBackgroundResource(android.R.color.transparent);
        gifButton.setContentDescription(getContext().getString(R.string.fun_gif_tb));
        gifButton.setAccessibilityDelegate(accessibilityDelegate);
        setButtonIcon(getContext(), gifButton, R.drawable.ic_keyboard_symbol_gif_dark,
                R.drawable.ic_keyboard_symbol_gif_light);
        gifRedDot = findViewById(R.id.keyboard_gif_rd);
        // For GIF, sticker and emoticon, the parent view is hidden so that the red dot goes with
        // the button; the animoji button is hidden on its own.
        if (isGifEnabled()) {
            ((View) gifButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) gifButton.getParent()).setVisibility(View.GONE);
        }

        stickerButton = (ImageButton) findViewById(R.id.keyboard_sticker);
        stickerButton.setTag(Integer.valueOf(-17));
        stickerButton.setOnTouchListener(this);
        stickerButton.setBackgroundResource(android.R.color.transparent);
        stickerButton.setContentDescription(getContext().getString(R.string.fun_sticker_tb));
        stickerButton.setAccessibilityDelegate(accessibilityDelegate);
        setButtonIcon(getContext(), stickerButton, R.drawable.ic_keyboard_symbol_sticker_dark,
                R.drawable.ic_keyboard_symbol_sticker_light);
        stickerRedDot = findViewById(R.id.keyboard_sticker_rd);
        if (defaultTypeButton == null) {
            defaultTypeButton = stickerButton;
        }

        if (isStickerEnabled()) {
            ((View) stickerButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) stickerButton.getParent()).setVisibility(View.GONE);
        }


        emoticonButtonLayout = findViewById(R.id.keyboard_emoticon_button_layout);
        emoticonButtonLayout.setVisibility(View.VISIBLE);
        emoticonButton = (ImageButton) findViewById(R.id.keyboard_emoticon);
        emoticonButton.setTag(Integer.valueOf(-14));
        emoticonButton.setOnTouchListener(this);
        emoticonButton.setContentDescription(getContext().getString(R.string.fun_kaomoji_tb));
        emoticonButton.setAccessibilityDelegate(accessibilityDelegate);
        setButtonIcon(getContext(), emoticonButton, R.drawable.ic_keyboard_symbol_emoticon_dark,
                R.drawable.ic_keyboard_symbol_emoticon_light);
        // The emoticon tab is hidden through the parent of its layout; onShow later makes the
        // layout itself visible but leaves this parent as it is.
        if (FeatureFlags.emoticonEnabled) {
            ((View) emoticonButtonLayout.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) emoticonButtonLayout.getParent()).setVisibility(View.GONE);
        }

        // Two separate holders are inflated from the same item layout, so the loading and failed
        // states each have their own icon view.
        adButton = findViewById(R.id.emoji_keyboard_ad);
        loadingAdHolder = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_emoji_icon_item, null, false);
        failedAdHolder = LayoutInflater.from(getContext()).inflate(R.layout.keyboard_emoji_icon_item, null, false);
        loadingAdIcon = (ImageView) loadingAdHolder.findViewById(R.id.ad_icon);
        failedAdIcon = (ImageView) failedAdHolder.findViewById(R.id.ad_icon);
        nativeAdView = (NativeAdView) findViewById(R.id.emoji_ad_view);
        adButton.setTag(-20);
        adButton.setOnClickListener(this);
        // The native ad view may not be in the layout; in that case no listeners are attached, but
        // loadEmojiAd still uses loadingAdIcon.
        if (nativeAdView != null) {
            nativeAdView.setAdViewHolder(new EmojiAdIconViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.keyboard_emoji_icon_item, null, false)));
            nativeAdView.setLoadingHolder(loadingAdHolder);
            nativeAdView.setFailedHolder(failedAdHolder);
            // Each callback builds a bundle holding the ad id and reports its own event name with
            // flag 2.
            nativeAdView.setAdViewListener(new NativeAdView.AdViewListener() {
                @Override
                public void onAdLoaded(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_load_ad_emoji", bundle, 2);
                }

                @Override
                public void onAdFailed(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_failure_ad_emoji", bundle, 2);
                }

                @Override
                public void onAdClicked(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_click_icon_emoji", bundle, 2);
                }
            });
            nativeAdView.setAdListener(new AdEventListener() {
                @Override
                public void onAdOpened(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_open_ad_emoji", bundle, 2);
                }

                @Override
                public void onAdClosed(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_close_ad_emoji", bundle, 2);
                }

                @Override
                public void onAdImpression(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_show_ad_emoji", bundle, 2);
                }

                @Override
                public void onAdLeftApplication(String adId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_id", adId);
                    AnalyticsReporter.getInstance().reportEventWithFlags("item_click_ad_emoji", bundle, 2);
                }
            });
        }
        // The ad button is shown only when the emoji ad flag is set and AdManager allows the
        // emoji_icon slot.
        if (FeatureFlags.emojiAdEnabled && AdManager.getInstance().isAdEnabled(getContext(), "emoji_icon")) {
            adButton.setVisibility(View.VISIBLE);
        } else {
            adButton.setVisibility(View.GONE);
        }
        // Must run after the two icons and adButton are assigned above, because it uses all three.
        updateAdBackground();
        emoticonRedDot = findViewById(R.id.keyboard_emoticon_rd);
        // emoticonRedDot is looked up just before this because updateRedDots uses all three dot
        // views.
        updateRedDots();
    }

    /**
     * Only stores the four static values, shared by all instances, without changing any view;
     * pages pick them up the next time they are fetched, and inflateLayout may overwrite them.
     */
    public void setPadding2(int left, int top, int right, int bottom)
    {
        leftPadding = left;
        topPadding = top;
        rightPadding = right;
        bottomPadding = bottom;
    }

    /**
     * Must run before any page getter, because each of them uses layoutInflater and container.
     */
    @Override
    public void setContainer(FrameLayout container) {
        layoutInflater = LayoutInflater.from(getContext());
        this.container = container;
    }

    @Override
    public void onButtonSelected(FunBaseView view, ImageButton button) {
        super.onButtonSelected(view, button);
        if (currentButton != null) {
            switch ((int) ((Integer) currentButton.getTag())) {
                case -28:
                    getContext().getString(R.string.fun_type_animoji_tb);
                    break;
                case -17:
                    getContext().getString(R.string.fun_type_sticker_tb);
                    break;
                case -16:
                    getContext().getString(R.string.fun_type_gif_tb);
                    break;
                case -14:
                    getContext().getString(R.string.fun_type_kaomoji_tb);
                    break;
                case -11:
                    getContext().getString(R.string.fun_type_emoji_tb);
                    break;
                default:
                    break;
            }
            // Descriptions are refreshed whenever a button is current after the base class has
            // handled the selection.
            updateContentDescriptions();
        }
    }

    @Override
    public void onShow() {
        // Falls back to the emoji page when nothing is selected yet, when the GIF or sticker page
        // has needsReset set, or when the animoji page is selected but animoji is off. Because ||
        // short-circuits, the GIF and sticker pages are inflated here only when currentView is
        // already non-null. The selection must be settled before super.onShow runs.
        if (currentView == null || (getGifView().needsReset) || (getStickerView().needsReset)
                || (currentButton == animojiButton && !isAnimojiEnabled())) {
            // Emoji is the fallback page, paired with its button so that the view and the button
            // stay in step.
            currentView = getEmojiView();
            currentButton = emojiButton;
        }
        // Runs after the selection is settled; the feature checks below may still move the
        // selection back to emoji.
        super.onShow();

        // The emoji button and the emoticon layout are forced visible on each show, as
        // showEmojiPage also does.
        if (emojiButton.getVisibility() == View.GONE) {
            emojiButton.setVisibility(View.VISIBLE);
        }

        if (emoticonButtonLayout.getVisibility() == View.GONE){
            emoticonButtonLayout.setVisibility(View.VISIBLE);
        }

        // The ad check runs on every show, and an ad load is started each time it passes.
        if (FeatureFlags.emojiAdEnabled && AdManager.getInstance().isAdEnabled(getContext(), "emoji_icon")) {
            adButton.setVisibility(View.VISIBLE);
            loadEmojiAd();
        } else {
            adButton.setVisibility(View.GONE);
        }

        if (isStickerEnabled()) {
            ((View) stickerButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) stickerButton.getParent()).setVisibility(View.GONE);
            // If the page being shown belongs to a tab that has just been turned off, the
            // selection moves to emoji so that no hidden tab stays selected.
            if (currentButton == stickerButton) {
                onButtonSelected(getEmojiView(), emojiButton);
            }
        }


        if (isGifEnabled()) {
            ((View) gifButton.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) gifButton.getParent()).setVisibility(View.GONE);
            if (currentButton == gifButton) {
                onButtonSelected(getEmojiView(), emojiButton);
            }
        }

        if (isAnimojiEnabled()) {
            animojiButton.setVisibility(View.VISIBLE);
        } else {
            animojiButton.setVisibility(View.GONE);

            if (currentButton == animojiButton) {
                onButtonSelected(getEmojiView(), emojiButton);
            }
        }


    }

    @Override
    public void release() {
        // Each page is checked for null, so only pages that were created are hidden or released.
        // Pages other than currentView get onHide here before onRelease, while the emoticon page
        // gets both calls whether or not it is current.
        super.release();
        if (emojiView != null) {
            if (emojiView != currentView) {
                emojiView.onHide();
            }
            emojiView.onRelease();
        }

        if (animojiView != null) {
            if (animojiView != currentView) {
                animojiView.onHide();
            }
            animojiView.onRelease();
        }
        if (stickerView != null) {
            if (stickerView != currentView) {
                stickerView.onHide();
            }
            stickerView.onRelease();
        }
        if (gifView != null) {
            if (gifView != currentView) {
                gifView.onHide();
            }
            gifView.onRelease();
        }
        if (emoticonView != null) {
            emoticonView.onHide();
            emoticonView.onRelease();
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The analysis engine is notified after every pass that draws the children.
        AnalysisEngine.getInstance().onKeyboardDrawn();
    }


    /**
     * Does nothing without a network connection. A non-zero displayStyle in the emoji_icon config
     * turns the pop window off and uses AdChoices placement 1; a missing config or a displayStyle
     * of 0 turns it on and uses placement 0. The ad id is looked up from the chosen source and the
     * slot name.
     */
    public void loadEmojiAd() {
        if (ScreenUtils.isNetworkAvailable(AppContext.getInstance())) {
            if (nativeAdView != null) {
                AdItemConfig adItemConfig = AdManager.getInstance().getAdItemConfig("emoji_icon");
                if (adItemConfig != null && adItemConfig.displayStyle != 0) {
                    nativeAdView.setShowPopWindowView(false);
                    nativeAdView.setAdChoicesPlacement(1);
                } else {
                    nativeAdView.setShowPopWindowView(true);
                    nativeAdView.setAdChoicesPlacement(0);
                }
                int adSource = AdManager.getInstance().getAdSource("emoji_icon");
                nativeAdView.setAdSource(adSource);
                nativeAdView.setAdId(AdManager.getInstance().getAdId(adSource, "emoji_icon"));
                nativeAdView.load();
            }
            // The loading icon is shown and the tracking events are sent even when nativeAdView is
            // null.
            loadingAdIcon.setVisibility(View.VISIBLE);
            DebugLog.logDebug("Start request AD resource.");
            RnnTrace.logEventSimple(getContext(), "keyboard_emoji_ad", "def_show", "page");
            AnalyticsReporter.getInstance().reportEventWithFlags("keyboard_emoji_ad_def_show", null, 2);
        }
    }

    public boolean isAnimojiShown() {
           // True only if the view was created and isShown holds, which also needs every ancestor
           // to be visible.
           return animojiView != null && animojiView.isShown();
    }
    public void showEmojiPage() {
        emojiButton.setVisibility(VISIBLE);
        emoticonButtonLayout.setVisibility(VISIBLE);
        // Makes sure the emoji tab and the emoticon layout are visible before selecting emoji, so
        // the selected button is never hidden.
        onButtonSelected(getEmojiView(), emojiButton);
    }

    public void hideCurrentPage() {
        // Sends the same key code -3 that the abc button carries, then hides the current page.
        // currentView is kept, so the next onShow can show it again.
        handleKeyCode(-3);
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
            currentView.onHide();
        }
        if (currentButton != null) {
            currentButton.setSelected(false);
        }
    }

    public void updateRedDots() {
        // Only state 1 shows a dot. Any other state uses INVISIBLE, which keeps the dot's space in
        // the layout; touching a tab stores state 2.
        if (1 == RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_GIF)) {
            gifRedDot.setVisibility(View.VISIBLE);
        } else {
            gifRedDot.setVisibility(View.INVISIBLE);
        }

        if (1 == RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_STICKER)) {
            stickerRedDot.setVisibility(View.VISIBLE);
        } else {
            stickerRedDot.setVisibility(View.INVISIBLE);
        }

        if (1 == RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_EMOTION)) {
            emoticonRedDot.setVisibility(View.VISIBLE);
        } else {
            emoticonRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the page of the selected tab without showing it; the animoji tag -28 has no case
     * here and falls to the default branch.
     */
    public void preloadSelectedView() {
        if (currentButton != null) {
            switch ((int) ((Integer) currentButton.getTag())) {

                case -17:
                    getStickerView();
                    break;
                case -16:
                    getGifView();
                    break;
                case -14:
                    getEmoticonView();
                    break;
                case -11:
                    getEmojiView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer tag are ignored.
        if (view.getTag() != null && (view.getTag() instanceof Integer)) {
            switch (((Integer) view.getTag()).intValue()) {
                case -3:
                    // -3 closes the emoji board, posts a keyboard refresh event, and refreshes
                    // directly when an action manager exists.
                    BoardManager.closeBoard(PanelType.BOARD_EMOJI);

                    EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
                    KeyboardActionManager actionManager = BoardManager.getActionManager();
                    if (actionManager == null) {
                        break;
                    }
                    actionManager.refreshKeyboard();
                    break;
                default:
                    // Any other Integer tag, such as the ad button's -20, goes straight to
                    // handleKeyCode.
                    handleKeyCode(((Integer) view.getTag()).intValue());
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on a view with an Integer tag is handled here; every other event goes
        // to the base class.
        if (v.getTag() != null && (v.getTag() instanceof Integer) && event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (((Integer) v.getTag()).intValue()) {
                case -28:
                    // When a permission request was started, the tab is not selected and the
                    // method returns false without calling the base class.
                    if (requestAnimojiPermissions()) {
                        return false;
                    }
                    onButtonSelected(getAnimojiView(), animojiButton);
                    return true;
                case -17:
                    EventTracker.Extra extra = EventTracker.newExtra();
                    // The push extra is 1 when the sticker dot state is 1, and it is read before
                    // the dot is cleared below.
                    extra.putString("push", 1 == RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_STICKER) ? "1" : "0");
                    RnnTrace.logEventDetailed(getContext(), "keyboard_sticker", "click", "item", extra);
                    onButtonSelected(getStickerView(), stickerButton);
                    if (stickerRedDot.getVisibility() == View.VISIBLE) {
                        stickerRedDot.setVisibility(View.INVISIBLE);
                        // Storing state 2 makes updateRedDots keep the dot hidden on later calls,
                        // since only state 1 shows it.
                        RedDotInfo.setState(RedDotInfo.RedDotType.RD_KB_STICKER, 2);
                    }
                    return true;
                case -16:
                    if (requestGifPermissions()) {
                        return false;
                    }
                    onButtonSelected(getGifView(), gifButton);
                    if (gifRedDot.getVisibility() == View.VISIBLE) {
                        gifRedDot.setVisibility(View.INVISIBLE);
                        RedDotInfo.setState(RedDotInfo.RedDotType.RD_KB_GIF, 2);
                    }
                    return true;
                case -14:
                    // The announcement is made before the page switches.
                    AccessibilityAnnouncer.announceResource(getContext(), R.string.fun_kaomoji_ann_tb);
                    onButtonSelected(getEmoticonView(), emoticonButton);
                    if (emoticonRedDot.getVisibility() == View.VISIBLE) {
                        emoticonRedDot.setVisibility(View.INVISIBLE);
                        RedDotInfo.setState(RedDotInfo.RedDotType.RD_KB_EMOTION, 2);
                    }
                    return true;
                case -11:
                    onButtonSelected(getEmojiView(), emojiButton);
                    return true;
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * 设置搜索 emoji 列表
     *
     * @param emojiKeyList 搜索 Emoji 列表
     */
    public void setEmojiSearchList(List<EmojiKey> emojiKeyList) {
        // Once setContainer has run, getEmojiView always returns the same cached view, so both
        // calls reach one object; the first call inflates it if needed.
        if (getEmojiView() != null) {
            getEmojiView().setCustomEmojis(emojiKeyList);
        }
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        super.setKeyboardActionListener(listener);
        // Binding inflates the emoji page if it does not exist yet, so setContainer must have been
        // called first.
        bindKeyboardActionListener(getEmojiView(), listener);
    }

    /**
     * Turns an accessibility click into a synthetic ACTION_DOWN at 0,0 passed to onTouch, so a
     * TalkBack activation selects a tab just as a touch does. The event is recycled after use, and
     * the result of onTouch is returned; other actions go to the default handling.
     */
    class TouchAccessibilityDelegate extends View.AccessibilityDelegate {

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            boolean ret = false;
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        0.0F, 0.0F, 0);
                ret = FunContainerLayout.this.onTouch(host, event);
                event.recycle();
            } else {
                ret = super.performAccessibilityAction(host, action, args);
            }
            return ret;
        }
    }
}
