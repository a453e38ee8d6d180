package com.bralerix.http;

import android.content.Context;
import android.os.Message;

/**
 * The user's account for backing up and restoring the keyboard's data. The sign-in and backup
 * services are not rebuilt here (see README): no account can sign in, so nobody is logged in and a
 * backup or restore request is answered at once with its failure message.
 * Messages: 1 user changed, 2 login failed, 3 and 4 backup success and failure, 5 and 6 restore
 * success and failure.
 */
public class UserAccount {
    public static final int MSG_BACKUP_FAILED = 4;
    public static final int MSG_RESTORE_FAILED = 6;

    private static String userName;

    public static String getUserName() {
        return userName;
    }

    public static void signOut() {
        userName = null;
    }

    public static boolean isLoggedIn(Context context) {
        return userName != null;
    }

    public static boolean isAccountBound(Context context) {
        return isLoggedIn(context);
    }

    /**
     * Starts a backup whose result goes to the listener.
     */
    public static void registerBackupListener(AccountListener listener) {
        send(listener, MSG_BACKUP_FAILED);
    }

    /**
     * Starts a restore whose result goes to the listener.
     */
    public static void registerRestoreListener(AccountListener listener) {
        send(listener, MSG_RESTORE_FAILED);
    }

    private static void send(AccountListener listener, int what) {
        Message message = Message.obtain();
        message.what = what;
        listener.handleMessage(message);
    }

    public interface AccountListener {
        void handleMessage(Message msg);

        boolean isEnabled();
    }
}
