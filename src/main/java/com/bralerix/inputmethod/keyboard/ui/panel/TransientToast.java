/*
 * Holds an inflated message layout and `WindowManager` parameters for a toast-style overlay window
 * at the bottom centre of the screen. `dismiss` and the `hideTask` runnable both remove that view
 * from the window manager and ignore any failure.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.DimenUtils;

public class TransientToast {

    private View view;
    private TextView messageView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * toast.
     */
    private Handler handler = new Handler();

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TransientToast() {
        Context context = AppContext.getContext();
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(R.layout.transient_notification, null);
        messageView = (TextView) view.findViewById(R.id.message);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Describes a wrap-content, translucent toast window that never takes focus or touches, so
        // input keeps going to the app beneath, and that keeps the screen on while attached.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.x = 0;
        // With bottom-centred gravity, this lifts the window 64dp up from the bottom edge.
        layoutParams.y = DimenUtils.dpToPx(context, 64.0F);
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
    }

    private void hide() {
        try {
            // `removeView` throws when the view is not attached, for example on a second dismiss,
            // so the exception is swallowed to make hiding repeatable.
            windowManager.removeView(view);
        } catch (Exception e) {
            // ignore
        }
    }

    public void dismiss() {
        hide();
    }
}
