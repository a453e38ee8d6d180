/*
 * Account section of a menu: it fills one of two layouts depending on whether the user is logged
 * in, handles taps on their buttons, and receives account results as messages. getLayoutId and
 * bindView both ask UserAccount.isLoggedIn, so the caller inflates the id from getLayoutId and
 * passes that view to bindView while the login state is unchanged. The Google button opens
 * LoginActivity, the backup and restore buttons register this object with UserAccount, and
 * handleMessage turns numbered results into toasts or a notice to the UserMenuListener, which is
 * held only weakly.
 */
package com.bralerix.menu.view.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.http.UserAccount;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.login.LoginActivity;

import java.lang.ref.WeakReference;

public class UserMenuItem implements View.OnClickListener, UserAccount.AccountListener {
    protected Context context;
    /**
     * Held through a WeakReference so this item does not keep the listener alive; every use checks
     * that the referent has not been cleared.
     */
    private WeakReference<UserMenuListener> listener;

    public UserMenuItem(Context context, UserMenuListener listener) {
        this.listener = new WeakReference<>(listener);
        this.context = context;
    }

    /**
     * Sets up the logged-out layout: only the Google button gets a click handler, and its icon,
     * label and background are set in code on the generic share_icon and share_text views inside
     * it.
     */
    private void bindLoginView(View view) {
        View google = view.findViewById(R.id.button_google); // google登录
        google.setOnClickListener(this);
        // Theme suggestion color with 0 as the fallback passed to getColor; the signed-in layout
        // uses the same color for the user name and the tinted logout icon.
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        TextView title = view.findViewById(R.id.title);
        title.setTextColor(color);

        google.setBackgroundColor(context.getResources().getColor(R.color.menu__google_button_bg));
        AppCompatImageView icon = google.findViewById(R.id.share_icon);
        icon.setImageResource(R.drawable.menu__logo_google);
        AppCompatTextView textView = google.findViewById(R.id.share_text);
        textView.setText(context.getResources().getString(R.string.menu__google));
    }

    /**
     * Sets up the logged-in layout; backup, restore and logout taps all arrive in onClick through
     * this listener.
     */
    private void bindSignedInView(View view) {
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        //backup
        View backup = view.findViewById(R.id.button_backup);//备份
        backup.setOnClickListener(this);
        //restore
        View restore = view.findViewById(R.id.button_restore);//恢复
        restore.setOnClickListener(this);
        //log_out
        ImageView logOut = view.findViewById(R.id.button_login_out);//注销
        // MULTIPLY tints the logout icon with the theme color so it matches the surrounding text.
        logOut.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        logOut.setOnClickListener(this);
        // user name
        String user = UserAccount.getUserName();
        // With an empty or null name the user_name view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(user)) {
            TextView name = view.findViewById(R.id.user_name);
            name.setTextColor(color);
            name.setText(user);
        }
        ((AppCompatImageView) backup.findViewById(R.id.button_icon)).setImageResource(R.drawable.menu_user_backup);
        ((AppCompatTextView) backup.findViewById(R.id.button_text)).setText(context.getResources().getString(R.string.user_backup).toUpperCase());
        ((AppCompatImageView) restore.findViewById(R.id.button_icon)).setImageResource(R.drawable.menu_user_restore);
        ((AppCompatTextView) restore.findViewById(R.id.button_text)).setText(context.getResources().getString(R.string.user_restore).toUpperCase());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                WeakReference<UserMenuListener> listener = this.listener;
                if (listener != null && listener.get() != null) {
                    listener.get().onUserChanged();
                }
                break;
            case 4: // 备份失败
                if (context != null) {
                    BoardManager.showToast(context.getString(R.string.user_toast_failed_backup), Toast.LENGTH_SHORT);
                }
                break;
            case 6: // 恢复失败
                if (context != null) {
                    BoardManager.showToast(context.getString(R.string.user_toast_failed_restore), Toast.LENGTH_SHORT);
                }
                break;
            case 3: // 备份成功
                if (context != null) {
                    BoardManager.showToast(context.getString(R.string.user_toast_successful_backup), Toast.LENGTH_SHORT);
                }
                break;
            case 5: // 恢复成功
                if (context != null) {
                    BoardManager.showToast(context.getString(R.string.user_toast_successful_restore), Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                if (context != null) {
                    BoardManager.showToast(context.getString(R.string.user_toast_login_failed), Toast.LENGTH_SHORT);
                    // After this sign-out the next isLoggedIn check chooses the logged-out layout
                    // again.
                    UserAccount.signOut();
                }
                break;
        }
    }

    /**
     * Picks the bind method by the same isLoggedIn test as getLayoutId; each bind method looks up
     * ids from its own layout, so the view must come from the matching one.
     */
    public void bindView(View view) {
        if (UserAccount.isLoggedIn(context)) {
            bindSignedInView(view);
        } else {
            bindLoginView(view);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public int getLayoutId() {
        return UserAccount.isLoggedIn(context) ? R.layout.menu_pop_user : R.layout.layout_menu_user;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_google:
                // GET_ACCOUNTS is checked first; without it the tap only requests the permission,
                // with a rationale built from the app name, and login starts only on a later tap
                // once it is granted.
                if (!PermissionUtils.hasPermission(v.getContext(), Manifest.permission.GET_ACCOUNTS)) {
                    PermissionUtils.requestPermission(Manifest.permission.GET_ACCOUNTS,
                            context.getString(R.string.permission_rationale_dialog_content, context.getString(R.string.english_ime_name)));
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("LOGIN_TYPE", 0);
                    // NEW_TASK is required when context is not an Activity, and CLEAR_TOP reuses a
                    // LoginActivity already in the task instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    // 上报打点:用户登陆
                    RnnTrace.logEventSimple(context, "menu_ucenter", "google", "item");
                    BoardManager.showBoard(PanelType.BOARD_MENU);
                }
                break;
            case R.id.button_login_out: // 注销登录
                if (context != null) {
                    // Sign-out and its event happen only for a bound account, but the listener is
                    // notified in either case.
                    if (UserAccount.isAccountBound(context)) {
                        UserAccount.signOut();
                        // 上报打点:注销
                        EventTracker.Extra extra = EventTracker.newExtra();
                        RnnTrace.logEventDetailed(context, "menu_ucenter", "singn_out", "item", extra);
                    }
                    WeakReference<UserMenuListener> listener = this.listener;
                    if (listener != null && listener.get() != null) {
                        listener.get().onUserChanged();
                    }
                }
                break;
            case R.id.button_backup: // 备份
                // Backup and restore act only for a bound account; this item is registered as the
                // account listener whose handleMessage shows the backup (3, 4) or restore (5, 6)
                // toasts.
                if (context != null && UserAccount.isAccountBound(context)) {
                    UserAccount.registerBackupListener(this);
                    // 上报打点:备份
                    EventTracker.Extra extra = EventTracker.newExtra();
                    RnnTrace.logEventDetailed(context, "menu_ucenter", "backup", "item", extra);
                }
                break;
            case R.id.button_restore: // 恢复
                if (context != null && UserAccount.isAccountBound(context)) {
                    UserAccount.registerRestoreListener(this);
                    // 上报打点:恢复
                    EventTracker.Extra extra = EventTracker.newExtra();
                    RnnTrace.logEventDetailed(context, "menu_ucenter", "restore", "item", extra);
                }
                break;
        }
    }

    /**
     * Implemented by the owner of this item; onUserChanged is called after a logout tap and on
     * message code 1.
     */
    public interface UserMenuListener {
        void onUserChanged();
    }
}
