package com.bralerix.accessibility.whatsapp;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bralerix.accessibility.AccessibilityNodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the open WhatsApp conversation for Smart Reply from the accessibility events of the
 * WhatsApp window. The conversation is the list view of that window; each of its rows is one
 * message.
 */
public class WhatsappSmartReply {
    private static final String[] CONVERSATION_CLASSES = {
            "androidx.recyclerview.widget.RecyclerView",
            "android.support.v7.widget.RecyclerView",
            "android.widget.ListView"
    };

    private static WhatsappSmartReply instance;

    private WhatsappSmartReply() {
    }

    public static synchronized WhatsappSmartReply getInstance() {
        if (instance == null) {
            instance = new WhatsappSmartReply();
        }
        return instance;
    }

    /**
     * Content and scroll changes of the window re-read the conversation; other events are
     * ignored, as is a window without a conversation list.
     */
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int type = event.getEventType();
        if (type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                && type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && type != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return;
        }
        AccessibilityNodeInfo root = event.getSource();
        if (root == null) {
            return;
        }
        for (AccessibilityNodeInfo parent = root.getParent(); parent != null; parent = parent.getParent()) {
            root = parent;
        }
        AccessibilityNodeInfo list = null;
        for (int i = 0; i < CONVERSATION_CLASSES.length && list == null; i++) {
            list = AccessibilityNodeUtils.findNodeByClassName(root, CONVERSATION_CLASSES[i]);
        }
        if (list == null) {
            return;
        }
        List<WhatsappMessage> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CharSequence text = findText(list.getChild(i));
            if (!TextUtils.isEmpty(text)) {
                messages.add(new WhatsappMessage(text.toString()));
            }
        }
        AccessibilityNodeUtils.logConversationList(messages);
    }

    /**
     * The first non-empty text of the row, searched depth first; the message text comes before
     * the time stamp in a row.
     */
    private CharSequence findText(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        if (!TextUtils.isEmpty(node.getText())) {
            return node.getText();
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            CharSequence text = findText(node.getChild(i));
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return null;
    }
}
