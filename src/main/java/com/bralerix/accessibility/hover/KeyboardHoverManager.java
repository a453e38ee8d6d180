/*
 * Tracks which keyboard key is under the finger during touch exploration and announces each newly
 * hovered key's label. dispatchHoverEvent is the entry point, and it acts only while both system
 * touch exploration and the TalkBack label provider are enabled. Enter and move events hit-test
 * the view and append a key to the history only when its code differs from the last tracked key,
 * so sliding within one key announces it once. Exit passes the last hovered key to the view and
 * empties the history, so the next enter starts fresh.
 */
package com.bralerix.accessibility.hover;

import android.content.Context;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.bralerix.accessibility.talkback.TalkBackLabelProvider;
import com.bralerix.accessibility.util.AccessibilityAnnouncer;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.LinkedList;

/**
 * 实现对键盘中按键的hover状态管理，提供触摸区域内的按键在hover状态下对应的talkback描述
 */

public class KeyboardHoverManager {
    /**
     * Hover history for the current gesture; only its last element is ever read, and the list is
     * emptied on hover exit.
     */
    private LinkedList<Key> hoveredKeys = new LinkedList<>();
    private AccessibilityManager accessibilityManager;
    private TalkBackLabelProvider talkbackHelper;
    private KeyboardView keyboardView;

    public KeyboardHoverManager(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        // Fetched from the service locator once, at construction; its isEnabled result gates every
        // hover event.
        this.talkbackHelper = (TalkBackLabelProvider) ServiceLocator.getService(ServiceType.SERVICE_TALKBACK);
        accessibilityManager = (AccessibilityManager) keyboardView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    private boolean isAccessibilityActive() {
        return isTouchExplorationEnabled() && talkbackHelper.isEnabled();
    }

    private void onHoverEnter(MotionEvent event) {
        trackHoveredKey(event);
    }

    private boolean isTouchExplorationEnabled() {
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    private void trackHoveredKey(MotionEvent event) {
        Key key = keyboardView.getKeyAt((int) event.getX(), (int) event.getY());
        // A point over no key (null) records and announces nothing, and the last tracked key stays
        // as it was.
        if (key != null) {
            Key lastKey = hoveredKeys.isEmpty() ? null : hoveredKeys.getLast();
            // Keys are compared by code rather than by identity: going from key A to B and back to
            // A announces A again, because the last entry is then B.
            boolean lastKeyChange = lastKey == null || lastKey.getCode() != key.getCode();
            if (lastKeyChange) {
                hoveredKeys.addLast(key);
                AccessibilityAnnouncer.announce(keyboardView.getContext(), key.getLabel());
            }
        }
    }

    private void onHoverMove(MotionEvent event) {
        trackHoveredKey(event);
    }

    private void onHoverExit(MotionEvent event) {
        if (!hoveredKeys.isEmpty()) {
            Key key = hoveredKeys.getLast();
            if (key != null) {
                keyboardView.onKeyHoverExit(key);
            }
            hoveredKeys.clear();
        }
    }

    public void dispatchHoverEvent(MotionEvent event) {
        // While accessibility is inactive every hover event is ignored, including exit, so the
        // history is left as it was.
        if (isAccessibilityActive()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    onHoverEnter(event);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    onHoverMove(event);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    onHoverExit(event);
                    break;
                default:
                    break;
            }
        }
    }
}
