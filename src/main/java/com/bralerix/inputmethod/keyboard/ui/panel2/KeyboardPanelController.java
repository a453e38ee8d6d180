/*
 * Builds and runs the main keyboard input panel: createView inflates the root layout, binds the
 * key view to an action handler and a background binder, and registers a suggestion listener that
 * fills a word strip above the keys. onStartInput rebuilds the keyboard setup for each editor. It
 * then walks a fixed priority list of guidance popups and permission requests on a single worker
 * thread and posts at most one chosen popup back to the main thread, and separately decides
 * whether a game-tool or update board shows. The static sLastPopTime and the isWaitingShow flag
 * together throttle those popup checks. Event-bus messages, registered on show and unregistered on
 * destroy, drive keyboard fades and theme refreshes, and the one-hand methods resize the keyboard
 * container around a side bar.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.android.inputmethod.pinyin.PinyinEngine;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.SmartReplyService;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.OppoUpgradeDialog;
import com.bralerix.helper.VivoUpgradeHelper;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardSetup;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.pop.FloatModeTipPopup;
import com.bralerix.inputmethod.keyboard.pop.LanguageSwitchGuidePopup;
import com.bralerix.inputmethod.keyboard.pop.PopInfo;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;
import com.bralerix.inputmethod.keyboard.pop.PrivacyPopup;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionManager;
import com.bralerix.inputmethod.keyboard.state.KeyboardVisibility;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardLayoutUpdater;
import com.bralerix.inputmethod.keyboard.ui.entry.handler.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.ui.entry.handler.OneHandHandler;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.utils.FunctionAnimOption;
import com.bralerix.inputmethod.keyboard.ui.entry.background.BackgroundEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.GDPRConfig;
import com.bralerix.popup.BasePopup;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.subtype.SuggestionManager;
import com.bralerix.update.UpdateChecker;
import com.bralerix.update.UpdateConfig;
import com.bralerix.widget.ChooseLanguageWidget;
import com.bralerix.widget.ContactPermissionWidget;
import com.bralerix.widget.StoragePermissionWidget;
import com.bralerix.widget.SuggestionView;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyboardPanelController extends Panel {
    /**
     * Shared by all instances because it is static: -1 means no check has run yet, a time in
     * milliseconds marks when the last check started, and 0 is written when a chosen popup cannot
     * show, so the next check passes the interval test at once (now minus 0 is far above 3000).
     */
    public static long sLastPopTime = -1;
    private static final long SHOW_POP_INTERVAL = 3000;  //弹窗detector执行间隔

    private RelativeLayout mRootLayout;
    private View mOneHandLeftView;
    private View mOneHandRightView;

    private FunctionStripView mFunctionStripView;
    private View mCandidatesContainer;
    private KeyboardView mKeyboardView;

    private KeyboardSetup mHKeyboardState;
    private KeyboardActionHandler mKeyboardActionListener;
    private EntryBinder mKeyboardViewPresenter;
    private EntryBinder mBackgroundBinder;
    private KeyboardActionManager mKeyboardActionManager;

    /**
     * A single worker thread, so popup checks and extra-module checks queue up and run one at a
     * time off the main thread.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the last widget built by createPopWidget; it is used to skip building another while it
     * shows, and by dismissPopWidget to remove it.
     */
    private BasePopup mPopWidget;
    /**
     * Posts popup display and board changes back to the main thread, since the checks that choose
     * them run on mExecutor.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AlphaAnimation mShowAnimation;
    private AlphaAnimation mHideAnimation;

    public AtomicBoolean isWaitingShow = new AtomicBoolean(false); // 当前是否在处于监测pop的状态中

    /**
     * The strip's more-suggestions entry shows while there are suggestions for the grid, and the
     * first of them stand on the strip.
     */
    private final com.bralerix.inputmethod.keyboard.input.KeyboardActionListener mSuggestionListener =
            new com.bralerix.inputmethod.keyboard.input.KeyboardActionListener() {
                @Override
                public void onSuggestionsUpdated(SuggestedWords suggestions, boolean isCorrection) {
                    // Tells the function strip whether to offer more suggestions: true only for a
                    // non-null list with at least one word.
                    EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.FUNCTION_SHOW_MORE_SUGGESTIONS,
                            suggestions != null && suggestions.size() > 0));
                    showOnStrip(suggestions);
                }

                /**
                 * A picked word that no dictionary knows goes to the user's words, and the words
                 * offered for it leave the strip.
                 */
                @Override
                public void showAddToDictionaryHint(String word) {
                    InputManager.getInstance().getKeyboardState().addToUserDictionary(word);
                    // Passing the empty list both hides the strip and turns off the
                    // more-suggestions entry.
                    onSuggestionsUpdated(SuggestedWords.EMPTY, false);
                }
            };

    /**
     * Upper bound on strip words; for example, five suggestions give a three-word strip.
     */
    private static final int STRIP_WORD_COUNT = 3;
    private SuggestionView mSuggestionStrip;
    /**
     * Kept so a tap on the strip can read the suggestion info at the tapped position; it starts
     * as, and is reset to, the empty list and is never null.
     */
    private SuggestedWords mStripWords = SuggestedWords.EMPTY;

    /**
     * The strip in the candidates container shows the first words, and is hidden without any.
     */
    private void showOnStrip(SuggestedWords suggestions) {
        // Null is mapped to the empty list so later size and getInfo calls need no null check.
        mStripWords = suggestions != null ? suggestions : SuggestedWords.EMPTY;
        List<String> words = new ArrayList<>();
        for (int i = 0; i < mStripWords.size() && i < STRIP_WORD_COUNT; i++) {
            words.add(mStripWords.getWord(i));
        }
        mSuggestionStrip.setSuggestions(words);
        // For example, zero suggestions give an empty list and the container becomes GONE, while
        // one to three words make it VISIBLE.
        mCandidatesContainer.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 过滤检测，弹出窗口
     */
    private void checkAndShowPop(final Context context, final EditorInfo editorInfo) {
        // Returns when the other popup manager already holds popups, before the interval is
        // stamped, so such a call does not delay the next check.
        if(com.bralerix.popup.PopupManager.getInstance().hasPopups()){
            return;
        }

        Logger.debug("checkAndShowPop start");

        // For example, a check at 10000 ms followed by one at 12000 ms differs by 2000, which is
        // under 3000, so the second returns; -1 skips this test on the very first call.
        if (sLastPopTime != -1 && System.currentTimeMillis() - sLastPopTime < SHOW_POP_INTERVAL) {
            Logger.debug("checkAndShowPop sLastPopTime return");
            return;
        }

        // Stamped before the screen and waiting tests, so a call that stops at either of them
        // still counts toward the interval.
        sLastPopTime = System.currentTimeMillis();
        if (!ScreenUtils.isScreenOn(context)) {
            return;
        }

        // Only one check may be between starting and showing its popup; the flag is cleared on the
        // main thread once the posted popup runs, or at the end of the worker run when nothing
        // qualifies.
        if (isWaitingShow.get()) {
            Logger.debug("checkAndShowPop " + "mIsWaitingShow return");
            return;
        }
        isWaitingShow.set(true);

        // Evaluated on the calling thread before the worker starts; its result is read in the
        // worker right after the GDPR branch.
        final boolean canShowUpdatePop = OppoUpgradeDialog.getInstance().checkForUpgrade(context);
        // The branches run in a fixed priority: the first condition that holds posts its popup
        // type and returns, so at most one popup is chosen per check, and the flag stays set until
        // that posted runnable clears it.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("checkAndShowPop run");

                //第一检测权限的日期
                if(!PrefUtils.contains(context, "pref_first_check_contact")){
                    // Records the first day of contact checks only once; canShowContactPermission
                    // measures its day gaps from this value, and showContactPermissionRequest
                    // later overwrites it.
                    PrefUtils.putString(context, "pref_first_check_contact", DateUtils.today());
                }

                //1.隐私弹窗
                if (canShowPrivacyPop(context)) {
                    showPop(6);
                    return;
                }

                if(canShowFloatModeTipView(context)){
                    showPop(4);
                    return;
                }

                //2.切换语言提示
                if (canShowChooseLanguage(context)) {
                    showPop(1);
                    return;
                }

                //3.语言切换引导
                if (canShowLanguageSwitchGuide(context)) {
                    showPop(2);
                    return;
                }

                //4.GDPR隐私提醒
                if(canShowGdprPop(context)){
                    // The same GDPR condition leads to widget type 5 or 8 depending on the emoji
                    // prediction flag; createPopWidget maps 5 to ContactPermissionWidget and 8 to
                    // StoragePermissionWidget.
                    if(FeatureFlags.emojiPredictionEnabled) {
                        showPop(5);
                    }
                    else {
                        showPop(8);
                    }
                    return;
                }

                //5.OPPO升级弹窗
                if(canShowUpdatePop) {
                    showPop(13);
                    return;
                }

                // 6.存储权限请求
                if (canShowStoragePermission(context)) {
                    showPop(12);
                    return;
                }

                //通讯录权限请求
                if (canShowContactPermission(context)) {
                    showPop(3);
                    return;
                }

                //开启表情预测
                if (canShowEmojiPredictionPop(context)) {
                    showPop(7);
                    return;
                }

                //AI回复
                if(canShowSmartReply(editorInfo)){
                    showPop(11);
                    return;
                }

                // Reached only when no branch chose a popup, so that the next check may start.
                isWaitingShow.set(false);
            }
        });
    }

    /**
     * Every popup in this class is posted with zero delay through this helper.
     */
    private void showPop(int type) {
        showPopWithDelay(type, 0);
    }

    /**
     * 延时弹出指定类型的弹窗
     *
     * @param type   弹窗的类型
     * @param delays 延时弹出的时间
     */
    private void showPopWithDelay(final int type, long delays) {
        Logger.debug("showPop, type: " + type);
        // Runs on the main looper; the worker thread only decides the type.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the flag is no longer set when this runs, nothing shows and the interval
                // stamp is reset to 0 so the next check is not held back.
                if (!isWaitingShow.get()) {
                    sLastPopTime = 0;
                    Logger.debug("showPop, mIsWaitingShow return type: " + type);
                    return;
                }

                // A game keyboard outside floating style blocks every popup; the flag is cleared
                // here so that the next check can proceed.
                if (isInWrongCondition()) {
                    sLastPopTime = 0;
                    isWaitingShow.set(false);
                    Logger.debug("showPop, isInWrongCondition return type: " + type);
                    return;
                }

                if (type == 6) {
                    showCustomPopTip();
                } else if (type == 1) {
                    showChooseLanguageBoard();
                } else if (type == 2) {
                    showCustomModuleTip();
                } else if (type == 3) {
                    showContactPermissionRequest();
                } else if (type == 12) {
                    showStoragePermissionRequest();
                } else if (type == 4) {
                    showFloatModeTipView();
                } else if (type == 5) {
                    // Types 5, 8 and 7 all build a widget in createPopWidget; the other types call
                    // their own show method, and type 13 also needs the application context.
                    createPopWidget(type);
                } else if (type == 8) {
                    createPopWidget(type);
                } else if (type == 7) {
                    createPopWidget(type);
                } else if (type == 11) {
                    triggerSmartReply();
                } else if (type == 13) {
                    if (AppContext.getContext() != null) {
                        OppoUpgradeDialog.getInstance().tryShowUpgradeDialog(AppContext.getContext());
                    }
                }

                // Cleared after dispatch whatever the type, ending this check's waiting state.
                isWaitingShow.set(false);
            }
        }, delays);
    }

    private void triggerSmartReply() {
        SmartReplyService service = (SmartReplyService) ServiceLocator.getService(ServiceType.SERVICE_SMART_REPLY);
        service.showGuide();
    }

    private void showFloatModeTipView() {
        Logger.debug("showFloatModeTipView");
        PopupManager.getInstance().show(FloatModeTipPopup.class, new PopInfo());
    }

    /**
     * Allows the floating-mode tip only while float style and picture-in-picture mode are both on
     * and no popup shows; the shown flag is read from preferences here but not written in this
     * class.
     */
    private boolean canShowFloatModeTipView(Context context) {
        if(!FeatureFlags.floatModeTipEnabled){
            return false;
        }

        if(PrefUtils.getBoolean(context, "pref_float_mode_tip_is_shown", false)) {
            Logger.debug("canShowFloatModeTipView, SharedPreferences return");
            return false;
        }

        if(!BoardManager.isFloatingStyle()){
            // Not being in float style also resets the interval stamp to 0, so the next check runs
            // without the 3000 ms wait.
            sLastPopTime = 0;
            Logger.debug("canShowFloatModeTipView, is not InputRootViewInFloatStyle return");
            return false;
        }

        if (PopupManager.getInstance().isShowing()) {
            Logger.debug("canShowFloatModeTipView, pop isShow return");
            return false;
        }

        if (!InputViewManager.getInstance().isPipEnabled()) {
            Logger.debug("canShowFloatModeTipView, is not FloatMode");
            return false;
        }

        Logger.debug("canShowFloatModeTipView, can show");
        return true;
    }

    private boolean canShowSmartReply(EditorInfo editorInfo) {
        if (!FeatureFlags.smartReplyEnabled.booleanValue()) {
            return false;
        }
        SmartReplyService service = (SmartReplyService) ServiceLocator.getService(ServiceType.SERVICE_SMART_REPLY);
        return service.shouldShowGuide(editorInfo);
    }

    /**
     * 创建并显示弹窗控件
     *
     * @param type 弹窗类型
     */
    private void createPopWidget(int type) {
        // A widget already on screen blocks a new one, and any type other than 5, 7 or 8 returns
        // without touching mPopWidget.
        if (mPopWidget != null && mPopWidget.isShowing()) {
            return;
        }
        if (type == 7) {
            mPopWidget = new ChooseLanguageWidget();
        } else if (type == 5) {
            mPopWidget = new ContactPermissionWidget();
        } else if (type == 8) {
            mPopWidget = new StoragePermissionWidget();
        } else {
            return;
        }
        KeyboardView keyboardView = BoardManager.getKeyboardView();
        // Without a keyboard view, the new widget is kept in mPopWidget but not shown.
        if (keyboardView != null) {
            com.bralerix.popup.PopupManager.getInstance().showPopup(keyboardView, mPopWidget);
        }
    }

    /**
     * 是否显示选择语言
     * 条件：国家是IN
     */
    private boolean canShowChooseLanguage(Context context) {
        // The choose_language_showed flag is read here but not set in this class; the country from
        // ScreenUtils must equal "IN", ignoring case.
        return FeatureFlags.chooseLanguageEnabled
                && !PopupManager.getInstance().isShowing()
                && !PrefUtils.isFlagSet(context, "choose_language_showed")
                && "IN".equalsIgnoreCase(ScreenUtils.getCountry());
    }

    /**
     * 检测展示Extra Module
     */
    private void checkShowExtraModule(final Context context) {
        if (!ScreenUtils.isScreenOn(context)) {
            return;
        }
        // The board decision runs on the worker, and each board change is posted back to the main
        // thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean canShowGameModule = canShowGameToolModule(context);
                Logger.debug("canShowGameToolModule: " + canShowGameModule);
                // Without a bottom bar, the game-tool board is closed before the update board is
                // considered; with one, the update board is never checked.
                if (!canShowGameModule) {
                    closeGameToolModule(context);
                }
                if (canShowGameModule) {
                    showExtraModule(10);
                } else {
                    boolean canShowUpdateModule = canShowUpdateModule(context);
                    if (canShowUpdateModule) {
                        showExtraModule(9);
                    }
                }
            }
        });
    }

    private void closeGameToolModule(Context context) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("closeGameToolModule");
                BoardManager.closeBoard(PanelType.EXTRA_GAME_TOOL);
            }
        });
    }

    /**
     * 是否能够显示游戏模块
     */
    private boolean canShowGameToolModule(Context context) {
        // Only the input view's bottom bar decides this; the context is not used.
        return InputViewManager.getInstance().hasBottomBar();
    }

    private boolean canShowUpdateModule(Context context) {
        Logger.info("canShowUpdateModule, canShowUpdateModuleVivo: " + canShowVivoUpdateModule(context));
        // The helper-based check comes first, and canShowAppUpdate is reached only when it is
        // false; the logged call evaluates that first check a second time.
        return canShowVivoUpdateModule(context) || canShowAppUpdate(context);
    }

    private boolean canShowVivoUpdateModule(Context context) {
        VivoUpgradeHelper helper = VivoUpgradeHelper.getInstance();
        // Any one of these states rules out the update board: upgrade off or not initialized, a
        // download running, a game keyboard, landscape, no new version, or the update board
        // already showing.
        if (!helper.isUpgradeEnabled()
                || !helper.isInitialized()
                || helper.isDownloading()
                || InputViewManager.getInstance().isGameKeyboard()
                || !ScreenUtils.isPortrait(context)
                || !VivoUpgradeHelper.getInstance().hasNewVersion()
                || context.getResources().getConfiguration().orientation != 1
                || BoardManager.isPanelShowing(PanelType.EXTRA_UPDATE)) {
            return false;
        }
        // Four hours in milliseconds, 4 × 60 × 60 × 1000 = 14,400,000; for example, a board shown
        // two hours ago blocks another, and a stored 0 means never shown.
        final long sMinInterval = 4 * 60 * 60 * 1000L;
        long lastShowTime = PrefUtils.getLong(context, "pref_last_show_vivo_update_time", 0L);
        if (lastShowTime != 0L && System.currentTimeMillis() - lastShowTime < sMinInterval) {
            return false;
        }
        int skipVersion = PrefUtils.getInt(context, "pref_skip_version", 0);
        AppUpgradeInfo upgradeInfo = helper.getUpgradeInfo();
        // A version the user chose to skip, or any older one, is not offered; for example, skip
        // 120 with new code 120 returns false.
        if (upgradeInfo == null || upgradeInfo.getNewVerCode() <= skipVersion) {
            return false;
        }
        return true;
    }

    private boolean canShowAppUpdate(Context context) {
        // Runs only when the helper upgrade path is off, so the two update paths never both apply.
        if (!FeatureFlags.appUpdateEnabled || VivoUpgradeHelper.getInstance().isUpgradeEnabled()) {
            return false;
        }
        // 要显示的条件，日志第一天记录时间
        String firstCheckDate = PrefUtils.getString(context, "pref_first_check_update", "");

        // On the first call the date is stored, but the local firstCheckDate stays empty, so that
        // same call counts as a new day below.
        if ("".equals(firstCheckDate)) {
            PrefUtils.putString(context, "pref_first_check_update", DateUtils.today());
        }
        UpdateConfig config = UpdateChecker.getInstance().getConfig();
        if (config == null
                || config.updateType != 1
                || BoardManager.isPanelShowing(PanelType.EXTRA_UPDATE)
                || context.getResources().getConfiguration().orientation == 2
                || InputViewManager.getInstance().isGameKeyboard()) {
            return false;
        }

        boolean exceedTime = false;
        String newDate = DateUtils.today();
        // exceedTime holds when today is a new day against the stored first day, as
        // DateUtils.isNewDay decides, or on that first call.
        if (DateUtils.isNewDay(newDate, firstCheckDate) || "".equals(firstCheckDate)) {
            exceedTime = true;
        }

        int skipVersion = PrefUtils.getInt(context, "pref_skip_version", 0);
        // For example, config version 14 with skip version 12 passes, while a version of 11 or
        // lower never does, nor any version at or below the skipped one.
        if (exceedTime
                && config.updateType == 1
                && config.versionCode > 11
                && config.versionCode > skipVersion) {
            return true;
        }

        return false;
    }

    /**
     * 是否显示语言切换提示
     */
    private boolean canShowLanguageSwitchGuide(Context context) {
        //所有的条件包含isPopShowing
        if (FeatureFlags.currencyExchangeEnabled) {
            return false;
        }
        if (PopupManager.getInstance().isShowing()) {
            return false;
        }
        // The guide needs at least two enabled languages to switch between.
        if (LanguageDataManager.getInstance().getEnabledLanguages().size() <= 1) {
            return false;
        }
        if (BoardManager.isAnyBoardShowing()) {
            return false;
        }
        if(PrefUtils.isFlagSet(context, "language_switch_guide_showed")){
            return false;
        }
        if(BoardManager.isPanelShowing(PanelType.BOARD_CHOOSE_LANGUAGE)){
            return false;
        }
        return true;
    }

    /**
     * 展示内部模块(目前是语言切换提示)
     */
    private void showCustomModuleTip() {
        PopupManager.getInstance().show(LanguageSwitchGuidePopup.class, new PopInfo());
    }

    /**
     * 显示选择语言
     */
    private void showChooseLanguageBoard() {
        BoardManager.showBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
    }

    /**
     * 展示游戏模块
     */
    private void showGameToolModule() {
        Logger.debug("showGameToolModule");
        BoardManager.showBoard(PanelType.EXTRA_GAME_TOOL);
    }

    private void showUpdateModule() {
        // Updates the last-shown time only on the helper path, which is the value the four-hour
        // gate in the helper-based check reads.
        BoardManager.showBoard(PanelType.EXTRA_UPDATE);
        Logger.info("showUpdateModule");
        if (VivoUpgradeHelper.getInstance().isUpgradeEnabled()) {
            PrefUtils.putLong(AppContext.getContext(),
                    "pref_last_show_vivo_update_time",
                    System.currentTimeMillis());
        }
    }


    /**
     * 是否显示通讯录权限请求
     */
    private boolean canShowContactPermission(Context context) {
        // All three must hold: no popup showing, the contacts permission missing, and not a game
        // keyboard.
        if (!PopupManager.getInstance().isShowing()
                //权限没问题
                && !PermissionUtils.hasPermission(context, "android.permission.READ_CONTACTS")
                && !InputViewManager.getInstance().isGameKeyboard()) {

            String today = DateUtils.today();
            String firstTimeBySave = PrefUtils.readString(context, "pref_first_check_contact");

            //检查日期
            int contactPermissionShowTimes = PrefUtils.getInt(context, "pref_contact_permission_show_times", 0);
            // The count is raised by showContactPermissionRequest, which also resets the start
            // date to today. The first request waits one day from the first check and the second
            // waits three days from the first request; from a count of 2 on, this returns false.
            switch (contactPermissionShowTimes) {
                case 0://请求第一次
                    return DateUtils.isDaysApart(today, firstTimeBySave, 1);

                case 1://请求第二次
                    return DateUtils.isDaysApart(today, firstTimeBySave, 3);
            }
        }

        return false;
    }

    private boolean canShowStoragePermission(Context context) {
        // Asked only once: the preference written in showStoragePermissionRequest turns this check
        // off from then on.
        return KeyboardUtils.canRequestStorage(context)
                && !PopupManager.getInstance().isShowing()
                && !PrefUtils.getBoolean(context, "pref_show_request_storage_permission", false)
                && !PermissionUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") && !InputViewManager.getInstance().isGameKeyboard();
    }

    /**
     * 展示通讯录权限请求
     */
    private void showContactPermissionRequest() {
        final Context context = AppContext.getContext();
        if (context != null) {
            // Bumps the count and resets the start date before asking, so the next gap in
            // canShowContactPermission is measured from now.
            int times = PrefUtils.getInt(context, "pref_contact_permission_show_times", 0);
            PrefUtils.putInt(context, "pref_contact_permission_show_times", times + 1);
            PrefUtils.putString(context, "pref_first_check_contact", DateUtils.today());
            PermissionUtils.requestPermission("android.permission.READ_CONTACTS",
                    context.getString(R.string.permission_request_contact_content,
                            context.getString(R.string.english_ime_name))
            );
        }
    }

    /**
     * 展示存储器权限请求
     */
    private void showStoragePermissionRequest() {
        Context context = AppContext.getContext();
        if (context != null) {
            // Set before the request, so the prompt is not offered again whatever the user
            // answers.
            PrefUtils.putBoolean(context, "pref_show_request_storage_permission", true);
            PermissionUtils.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                    context.getString(R.string.permission_request_storage_content,
                            context.getString(R.string.english_ime_name))
            );
        }
    }

    /**
     * 展示隐私弹窗
     */
    private void showCustomPopTip() {
        PopupManager.getInstance().show(PrivacyPopup.class, new PopInfo());
    }

    /**
     * 是否满足开启表情预测的条件(表情关键字开启)
     *
     * @param context Context
     * @return 是否满足开启表情预测的条件
     */
    private boolean canShowEmojiPredictionPop(Context context) {
        // The preference defaults to true and is not written in this class.
        return FeatureFlags.emojiPredictionEnabled.booleanValue()
                //没有同意gdpr弹窗
                && !GdprManager.getInstance().isAcceptGdpr(context)
                //没有提示
                && !PopupManager.getInstance().isShowing()
                //键盘不是游戏键盘
                && !InputViewManager.getInstance().isGameKeyboard()
                && PrefUtils.getBoolean(context, "pref_need_show_enable_emoji_prediction_pop", true);
    }

    /**
     * 是否显示隐私弹窗
     *
     * @param context Context
     * @return 是否能显示隐私弹窗
     */
    private boolean canShowPrivacyPop(Context context) {
        boolean needShowPrivacy = FeatureFlags.privacyPopEnabled.booleanValue()
                // 没有提示
                && !PopupManager.getInstance().isShowing()
                //键盘不是游戏键盘
                && !InputViewManager.getInstance().isGameKeyboard();

        // On top of the flag and popup checks, this requires the preference (default true) and
        // anonymous mode as reported by GdprManager.
        return needShowPrivacy && PrefUtils.getBoolean(context, "pref_need_show_privacy_pop", true)
                && GdprManager.getInstance().isAnonymousMode(context);
    }

    /**
     * 展示 GDPR 隐私提醒弹窗
     *
     * @param context Context
     * @return 是否能展示 GDPR
     */
    private boolean canShowGdprPop(Context context) {
        // Either permission widget being on screen makes this true at once, which selects the GDPR
        // branch in checkAndShowPop.
        if (ContactPermissionWidget.sShowing
                || StoragePermissionWidget.sShowing) {
            return true;
        }

        GDPRConfig config = GdprManager.getInstance().getGdprConfig();
        // Beyond the popup and game-keyboard tests, the config must be present with anonymousMode
        // 2, and fewer than three dialogs may have been counted.
        if (!PopupManager.getInstance().isShowing()
                //键盘不是游戏键盘
                && !InputViewManager.getInstance().isGameKeyboard()
                && GdprManager.getInstance().isAnonymousMode(context)
                && config != null
                && config.anonymousMode == 2
                && GdprManager.getInstance().getGdprDialogShowCount(context) < 3) {
            String today = DateUtils.today();
            String lastShowDate = PrefUtils.getString(context,
                    "pref_gdpr_dialog_last_show_date",
                    "-1");
            // "-1" is the default for no stored date; otherwise the popup shows at most once per
            // new day, as DateUtils.isNewDay decides.
            if ("-1".equals(lastShowDate) || DateUtils.isNewDay(today, lastShowDate)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public View createView(ViewGroup container) {
        Context context = BoardManager.getContext();
        // Inflated with no parent; the caller attaches the returned root.
        mRootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kika_input_view, null);
        mFunctionStripView = (FunctionStripView) mRootLayout.findViewById(R.id.function_strip_view);
        mCandidatesContainer = mRootLayout.findViewById(R.id.candidates_container);
        KeyboardPaddingUtils.applyKeyboardPadding(context, mFunctionStripView, false);
        KeyboardPaddingUtils.applyKeyboardPadding(context, mCandidatesContainer, false);

        mSuggestionStrip = new SuggestionView(context);
        // A tapped word is picked as in the grid of more suggestions.
        mSuggestionStrip.setOnItemClickListener(new SuggestionView.OnItemClickListener() {
            @Override
            public void onItemClick(SuggestionView.Item item) {
                // The tapped word's place is found by its text in the strip list, which holds
                // mStripWords in order from index 0, so the same index reads the suggestion info;
                // with repeated text, indexOf gives the first match.
                int position = mSuggestionStrip.getSuggestions().indexOf(item.getText());
                InputManager.getInstance().getKeyboardState().pickSuggestion(position, mStripWords.getInfo(position));
            }
        });
        ((ViewGroup) mCandidatesContainer).addView(mSuggestionStrip);

        mKeyboardView = (KeyboardView) mRootLayout.findViewById(R.id.keyboard_view);
        mKeyboardActionListener = new KeyboardActionHandler();
        mKeyboardViewPresenter = new EntryBinder(mKeyboardView);
        mKeyboardViewPresenter.bindRoot(mKeyboardActionListener);
        // The background binder is kept so applyTheme can update it on each theme change.
        mBackgroundBinder = new EntryBinder(mRootLayout).bindRoot(new BackgroundEntry());
        // Called only after the strip, key view and background binder exist, because applyTheme
        // touches all three.
        applyTheme();

        // Built around the same handler the key view is bound to.
        mKeyboardActionManager = new KeyboardActionManager(mKeyboardActionListener);
        // Registers the strip listener; onDestroy removes it.
        InputManager.getInstance().setUpdateListener(mSuggestionListener);
        // Needs mRootLayout and mKeyboardView set, since the one-hand setup changes their layout
        // rules.
        if (KeyboardSettings.isOneHandEnabled()) {
            showOneHandViews();
        }
        return mRootLayout;
    }

    @Override
    public void onShowWithIntent(Intent intent) {
        super.onShowWithIntent(intent);
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void onStartInput(EditorInfo editorInfo) {
        Context context = BoardManager.getContext();
        // The steps run in order for each editor: refresh padding, reset suggestions and clear the
        // strip, rebuild the keyboard setup, reset the pinyin engine for Chinese, start the action
        // manager, refresh the layout, then run the popup and board checks.
        KeyboardPaddingUtils.refreshKeyboardIfNeeded(context);
        SuggestionManager.getInstance().onStartInput(editorInfo);
        showOnStrip(SuggestedWords.EMPTY);
        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        KeyboardSetup.Builder builder = new KeyboardSetup.Builder(context, editorInfo);
        builder.setKeyboardSize(BoardManager.getKeyboardWidth(), KeyboardSettings.getKeyboardHeightByMode(context));
        builder.setLocale(LocaleManager.getInstance().getCurrentLocale());
        // Language switching is on only with more than one enabled language, the same count
        // canShowLanguageSwitchGuide tests.
        builder.setOptions(keyboardSettings.isAutoCorrectEnabledFor(editorInfo),
                true,
                LanguageDataManager.getInstance().getEnabledLanguages().size() > 1,
                KeyboardSettings.isEmojiKeyEnabled(PreferenceManager.getDefaultSharedPreferences(context)),
                KeyboardSettings.hasNumberKey(context));
        mHKeyboardState = builder.build();
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().reset();
        }
        mKeyboardActionManager.start();
        KeyboardLayoutUpdater.updateLayout(context);

        // Both checks come last so they see the keyboard state just built.
        checkAndShowPop(context, editorInfo);
        checkShowExtraModule(context);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        // Requires createView to have run, since the handler is created there.
        mKeyboardActionListener.setKeyListener(listener);
    }

    @Override
    public boolean isVisible() {
        return mRootLayout.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onDestroy() {
        // Unbinding, unregistering and removing the listener undo what createView and
        // onShowWithIntent set up; shutdown lets queued checks finish but accepts no new ones.
        mKeyboardViewPresenter.destroyAll();
        EventBus.getDefault().unregister(this);
        InputManager.getInstance().removeUpdateListener(mSuggestionListener);
        mExecutor.shutdown();
    }

    /**
     * 清除键盘当前状态
     */
    public void clearKeyboardState() {
        mKeyboardActionListener.clearState();
    }

    public KeyboardSetup getKeyboardState() {
        return mHKeyboardState;
    }

    public KeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public FunctionStripView getFunctionStripView() {
        return mFunctionStripView;
    }

    public View getCandidatesContainer() {
        return mCandidatesContainer;
    }

    public KeyboardActionManager getKeyboardActionManager() {
        return mKeyboardActionManager;
    }

    public void dismissPopWidget() {
        if (mPopWidget != null) {
            com.bralerix.popup.PopupManager.getInstance().dismissPopup(mPopWidget);
            // Nulled so the next createPopWidget builds a fresh widget.
            mPopWidget = null;
        }
    }

    private int mExtraModuleType;
    /**
     * Reads the field when it runs, so it shows whichever type was stored last.
     */
    private Runnable mExtraModuleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mExtraModuleType == 9) {
                showUpdateModule();
            } else if (mExtraModuleType == 10) {
                showGameToolModule();
            }
        }
    };

    private void showExtraModule(int type) {
        Logger.debug("showExtraModule, type: " + type);
        mExtraModuleType = type;
        // Removing before posting keeps at most one pending run; for example, types 10 then 9
        // stored before the main thread runs lead to the update board only.
        mMainHandler.removeCallbacks(mExtraModuleRunnable);
        mMainHandler.post(mExtraModuleRunnable);
    }

    /**
     * 初始化一手模式界面
     */
    private void initOneHandViews() {
        // Both side views are created together, so a non-null left view means setup is done and
        // repeat calls return at once.
        if (mOneHandLeftView != null) {
            return;
        }
        Context context = BoardManager.getContext();
        mOneHandLeftView = LayoutInflater.from(context).inflate(R.layout.layout_one_hand_left, null);
        mOneHandRightView = LayoutInflater.from(context).inflate(R.layout.layout_one_hand_right, null);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRootLayout.addView(mOneHandLeftView, leftParams);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRootLayout.addView(mOneHandRightView, rightParams);

        // The function container and key view are placed between the two side bars by id, so
        // whichever bar is visible pushes them aside.
        View functionContainer = mRootLayout.findViewById(R.id.function_container);
        RelativeLayout.LayoutParams functionContainerParams = (RelativeLayout.LayoutParams) functionContainer.getLayoutParams();
        functionContainerParams.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        functionContainerParams.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        functionContainer.setLayoutParams(functionContainerParams);

        RelativeLayout.LayoutParams keyboardViewParams = (RelativeLayout.LayoutParams) mKeyboardView.getLayoutParams();
        keyboardViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        keyboardViewParams.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        mKeyboardView.setLayoutParams(keyboardViewParams);

        // Each side bar gets its own handler.
        new EntryBinder(mRootLayout)
                .bind(R.id.one_hand_left, new OneHandHandler())
                .bind(R.id.one_hand_right, new OneHandHandler());
    }

    /**
     * 显示一手模式
     * 一侧区域显示，键盘区域宽度收缩
     */
    public void showOneHandViews() {
        initOneHandViews();
        RelativeLayout keyboardParent = BoardManager.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardParent.getLayoutParams();
        // The keys keep the one-hand width beside the side bar.
        layoutParams.width = mRootLayout.getResources().getDimensionPixelOffset(R.dimen.one_hand_bar)
                + BoardManager.getKeyboardWidth();
        // Option 1 shows the right bar and pins the container to the left edge, and any other
        // value mirrors this; a rule value of 0 removes the opposite alignment so both never apply
        // at once.
        if (KeyboardSettings.getOneHandOption() == 1) {
            mOneHandLeftView.setVisibility(View.GONE);
            mOneHandRightView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            mOneHandLeftView.setVisibility(View.VISIBLE);
            mOneHandRightView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }
        keyboardParent.setLayoutParams(layoutParams);
        // Replays the fade for the current visibility, which onMessageEvent stores.
        animateKeyboardView(KeyboardVisibility.getInstance().isVisible());
    }

    /**
     * 隐藏一手模式
     * 两边区域隐藏，中间键盘区域恢复全屏
     */
    public void hideOneHandViews() {
        // Null until one-hand mode is first shown; the right view is created together with the
        // left, so checking one covers both.
        if (mOneHandLeftView != null) {
            mOneHandLeftView.setVisibility(View.GONE);
            mOneHandRightView.setVisibility(View.GONE);
        }
        RelativeLayout keyboardParent = BoardManager.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardParent.getLayoutParams();
        // A game keyboard keeps its current width; otherwise the container fills its parent.
        if (!InputViewManager.getInstance().isGameKeyboard()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        keyboardParent.setLayoutParams(layoutParams);

        animateKeyboardView(KeyboardVisibility.getInstance().isVisible());
    }

    public View getRootView() {
        return mRootLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage message) {
        // For this action the message data must be a FunctionAnimOption; the visibility is stored
        // first so the one-hand methods replay the same state.
        if (message.action == ActionMessage.EventType.FUNCTION_ANIM_OPTION) {
            FunctionAnimOption option = (FunctionAnimOption) message.data;
            boolean show = !option.isHide();
            KeyboardVisibility.getInstance().setVisible(show);
            if (option.isAnimated()) {
                animateKeyboardView(show);
            } else {
                // Clearing the fill-after animation first lets the set alpha of 1 or 0 take effect
                // directly.
                mKeyboardView.clearAnimation();
                mKeyboardView.setAlpha(show ? 1.0f : 0.0f);
            }
        } else if (message.action == ActionMessage.EventType.KEYBOARD_REFRESH) {
            // A refresh redraws the function strip and reapplies the theme.
            mFunctionStripView.refresh();
            applyTheme();
        }
    }

    /**
     * The input view takes the current theme's background, and the keys are drawn again in the
     * theme's colours and the chosen font: when the keyboard shows, and when the theme changes
     * while it shows.
     */
    private void applyTheme() {
        mBackgroundBinder.updateAll(null);
        // The strip text uses the theme colour "colorSuggested", with 0 as the fallback.
        mSuggestionStrip.setTextColor(ThemeManager.getInstance().getColor("colorSuggested", 0));
        mKeyboardView.invalidate();
    }

    @Override
    public void onResume() {
        applyTheme();
    }

    private void animateKeyboardView(boolean show) {
        // Both animations are loaded together on first use, so one null test covers both;
        // fill-after holds the end alpha once each finishes.
        if (mHideAnimation == null) {
            mHideAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(mKeyboardView.getContext(), R.anim.keyboard_view_show);
            mHideAnimation.setFillAfter(true);
            mShowAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(mKeyboardView.getContext(), R.anim.keyboard_view_hide);
            mShowAnimation.setFillAfter(true);
        }

        // A show request plays the animation loaded from keyboard_view_show, and a hide request
        // plays the one from keyboard_view_hide.
        if (show) {
            mKeyboardView.startAnimation(mHideAnimation);
        } else {
            mKeyboardView.startAnimation(mShowAnimation);
        }
    }


    private boolean isInWrongCondition() {
        // True only for a game keyboard outside floating style; showPopWithDelay drops the chosen
        // popup in that case.
        return !BoardManager.isFloatingStyle() && InputViewManager.getInstance().isGameKeyboard();
    }
}
