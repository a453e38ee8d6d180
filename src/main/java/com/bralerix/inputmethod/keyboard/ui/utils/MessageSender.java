/*
 * Static helpers that post a Message to an Android Handler with arg1, arg2 and obj filled in.
 * Every overload routes through sendMessageDelayed with cancellation enabled, so a new send
 * replaces any pending message with the same what code.
 */
package com.bralerix.inputmethod.keyboard.ui.utils;

import android.os.Handler;
import android.os.Message;

public class MessageSender {
    public static void sendMessage(Handler handler, int what) {
        sendMessageDelayed(handler, what, 0, 0, null, true, 0);
    }

    public static void sendMessage(Handler handler, int what, int param1) {
        sendMessageDelayed(handler, what, param1, 0, null, true, 0);
    }

    public static void sendMessage(Handler handler, int what, int param1, Object param2) {
        sendMessageDelayed(handler, what, param1, 0, param2, true, 0);
    }

    public static void sendMessageDelayed(Handler handler, int what, int param1, int param2, Object param3, boolean cancelPred, int delay) {
        // Dropping earlier messages with this code first means repeated rapid sends collapse into
        // one delivery instead of queueing duplicates.
        if (cancelPred) {
            handler.removeMessages(what);
        }
        Message m = handler.obtainMessage(what);
        m.arg1 = param1;
        m.arg2 = param2;
        m.obj = param3;
        handler.sendMessageDelayed(m, (long) delay);
    }

    /**
     * Same as sendMessage but posted 20 ms later, so a burst of sends within that window yields
     * only the last one.
     */
    public static void sendMessageWithDelay(Handler handler, int what) {
        sendMessageDelayed(handler, what, 0, 0, null, true, 20);
    }

    public static void sendMessageWithDelay(Handler handler, int what, int param1, Object param2) {
        sendMessageDelayed(handler, what, param1, 0, param2, true, 20);
    }
}
