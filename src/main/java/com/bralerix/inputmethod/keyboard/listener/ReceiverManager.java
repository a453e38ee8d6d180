/*
 * Owns the keyboard's broadcast receivers and one EventBus subscription. registerReceivers
 * attaches the in-app receivers through LocalBroadcastManager and the system ones through the
 * given context, and unregisterReceivers removes both sets and the subscription. The receivers
 * hide or rebuild the keyboard, forward connectivity, ringer and screen events, update emoji red
 * dots, dismiss dialogs and popups on the home or recent apps key, and react to locale and
 * dictionary pack changes. onMessageEvent installs the main dictionary when an availability event
 * arrives.
 */
package com.bralerix.inputmethod.keyboard.listener;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.inputmethod.core.dictionary.internal.DictionaryPackInstallBroadcastReceiver;
import com.android.inputmethod.latin.ImeState;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LocaleManager;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.helper.OppoUpgradeDialog;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.android.inputmethod.core.dictionary.DictionaryInfo;
import com.bralerix.inputmethod.keyboard.MainDictionaryHelper;
import com.bralerix.receiver.LocaleChangeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers and unregisters the broadcast receivers and event bus subscription used by the keyboard.
 */
public class ReceiverManager {
    /**
     * Handles in-app requests to hide or refresh the keyboard.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // The action must match the string added to refreshFilter in registerReceivers
            // exactly.
            if ("action_hide_keybaord".equals(action)) {
                // Hides with flags 0 and no result receiver.
                LatinIME.getInstance().getInputMethod().hideSoftInput(0, null);
            } else if ("action_refresh_keyboard".equals(action)
                    && LatinIME.getInstance().getResources() != null) {
                KeyboardPanelController inputPanel = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
                // isWaitingShow is atomic and is cleared only when it is set. The input board is
                // null if it was never created.
                if (inputPanel != null && inputPanel.isWaitingShow.get()) {
                    inputPanel.isWaitingShow.set(false);
                }
                KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                // Order matters here. Settings are reset and the float mode is set to 0 before the
                // IME reruns its configuration-change handling with its current configuration, so
                // that handling sees the reset values.
                keyboardSettings.reset();
                FloatKeyboardMode.getInstance().setMode(0);
                LatinIME.getInstance().onConfigurationChanged(LatinIME.getInstance().getResources().getConfiguration());
            }
        }
    };

    /**
     * Reacts to connectivity, ringer mode and screen state changes.
     */
    private BroadcastReceiver systemStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // CONNECTIVITY_ACTION both updates LocaleManager with the intent and refetches the
            // Firebase config.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LocaleManager.getInstance().onNetworkStateChanged(intent);
                FirebaseManager.getInstance().fetchConfig();
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                ImeState.getInstance().onRingerModeChanged();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LatinIME.getInstance().onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LatinIME.getInstance().onUserPresent();
            }
        }
    };

    /**
     * Refreshes the emoji board container.
     */
    private BroadcastReceiver emojiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "rd_action" reaches this receiver. The board or its container is null until it
            // has been built, and then nothing is updated.
            FunContainerPanel emojiPanel = (FunContainerPanel) BoardManager.getBoard(PanelType.BOARD_EMOJI);
            if (emojiPanel != null && emojiPanel.getContainer() != null) {
                emojiPanel.getContainer().updateRedDots();
            }
        }
    };

    /**
     * Closes dialogs and popups when the home or recent apps key is pressed.
     */
    private BroadcastReceiver dialogCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // "reason" is the extra the system puts on ACTION_CLOSE_SYSTEM_DIALOGS. Other
                    // reasons, or none, fall through both branches.
                    String reason = intent.getStringExtra("reason");
                    // The home key closes the upgrade dialog, the language chooser and any input
                    // popup, while recent apps only closes the upgrade dialog.
                    if ("homekey".equals(reason)) {
                        Dialog upgradeDialog = OppoUpgradeDialog.getInstance().getDialog();
                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                        Panel chooseLanguagePanel = BoardManager.getBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
                        KeyboardPanelController inputPanel = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
                        // The language board is closed only while visible, so a hidden board is
                        // left alone.
                        if (chooseLanguagePanel != null && chooseLanguagePanel.isVisible()) {
                            BoardManager.closeBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
                        }
                        if (inputPanel != null) {
                            inputPanel.dismissPopWidget();
                        }
                    } else if ("recentapps".equals(reason)) {
                        Dialog upgradeDialog = OppoUpgradeDialog.getInstance().getDialog();
                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                    }
                }
            }
        }
    };

    /**
     * Registered in registerReceivers(Context) for ACTION_LOCALE_CHANGED only.
     */
    private BroadcastReceiver localeReceiver = new LocaleChangeReceiver();

    /**
     * Receives package and dictionary pack installation broadcasts.
     */
    private BroadcastReceiver dictionaryReceiver;

    /**
     * Unregisters all receivers and the event bus subscription.
     */
    public void unregisterReceivers() {
        // Call only after registerReceivers(Context). dictionaryReceiver is assigned there, and
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each receiver is removed the same way it was added: local ones through
        // LocalBroadcastManager, the rest through the service.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LatinIME.getInstance());
        manager.unregisterReceiver(refreshReceiver);
        manager.unregisterReceiver(emojiReceiver);
        // One call removes both filters that registerReceivers(Context) registered for this receiver.
        LatinIME.getInstance().unregisterReceiver(dictionaryReceiver);
        LatinIME.getInstance().unregisterReceiver(systemStateReceiver);
        LatinIME.getInstance().unregisterReceiver(dialogCloseReceiver);
        LatinIME.getInstance().unregisterReceiver(localeReceiver);
        // Unregistering EventBus stops onMessageEvent from receiving further events after
        // teardown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers all receivers and the event bus subscription.
     */
    public void registerReceivers(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("action_hide_keybaord");
        refreshFilter.addAction("action_refresh_keyboard");
        refreshFilter.addAction("action_refresh_hot_word");
        // Local registration means only broadcasts sent through LocalBroadcastManager in this
        // process reach refreshReceiver and emojiReceiver.
        manager.registerReceiver(refreshReceiver, refreshFilter);
        IntentFilter emojiFilter = new IntentFilter("rd_action");
        manager.registerReceiver(emojiReceiver, emojiFilter);
        // The receiver is created here, not at field initialisation, so unregisterReceivers relies
        // on this call having run first.
        dictionaryReceiver = new DictionaryPackInstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a "package:" data URI. A filter without this
        // scheme would not match them.
        filter.addDataScheme("package");
        context.registerReceiver(dictionaryReceiver, filter);
        // The dictionary pack actions go in a separate filter because their intents carry no such
        // URI, and they would not match a filter that requires the package scheme.
        IntentFilter dictionaryFilter = new IntentFilter();
        dictionaryFilter.addAction("com.kikaoem.oppo.realme.qisiemoji.inputmethod.dictionarypack.aosp.newdict");
        dictionaryFilter.addAction("com.kikaoem.oppo.realme.qisiemoji.inputmethod.dictionarypack.aosp.newfeaturedict");
        context.registerReceiver(dictionaryReceiver, dictionaryFilter);
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemFilter.addAction(Intent.ACTION_USER_PRESENT);
        // These system broadcasts are registered on the context, because LocalBroadcastManager
        // only delivers in-process broadcasts.
        context.registerReceiver(systemStateReceiver, systemFilter);
        IntentFilter dialogCloseFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(dialogCloseReceiver, dialogCloseFilter);
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeReceiver, localeFilter);
        // EventBus register needs at least one @Subscribe method on this class, which
        // onMessageEvent supplies.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage message) {
        // Events with any other action are ignored, and so are events whose data is null or not a
        // DictionaryInfo, because instanceof is false for null.
        if (message.action == ActionMessage.EventType.DICTIONARY_AVAILABLE
                && message.data instanceof DictionaryInfo) {
            DictionaryInfo dictInfo = (DictionaryInfo) message.data;
            // Only the dictionary with id "main" is installed. Every other available dictionary is
            // ignored here.
            if ("main".equals(dictInfo.id)) {
                MainDictionaryHelper.setMainDictionary(dictInfo.data);
            }
        }
    }
}
