/*
 * Asks the user to grant a set of permissions, with a message and a positive and a negative
 * button. onData reads the permission array, the message and an optional mode from PopInfo slots 0
 * to 2. A positive tap launches the permission request activity with those permissions, and any
 * tap on the popup or on either button closes it. The popup is not dismissable.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.PermissionRequestActivity;

public class PermissionRequestPopup extends BasePopup implements View.OnClickListener {

    /**
     * Message label, looked up in onViewCreated, which runs before onData fills it.
     */
    private TextView contentView2;
    private TextView positiveButton;
    private TextView negativeButton;

    private boolean clearUpdateTimeFlag;
    private String[] permissions;

    private boolean fromSettings;

    @Override
    public void onData(PopInfo data) {
        // A missing PopInfo, or a slot 0 that is not a String array, throws inside show before the
        // view is attached.
        if (data == null) {
            throw new IllegalArgumentException("data can NOT be null");
        }
        Object dataObj = data.getData(0);
        if (!(dataObj instanceof String[])) {
            throw new IllegalArgumentException("data.getData(0) must be String[]");
        }
        permissions = (String[]) dataObj;
        Object contentObj = data.getData(1);
        // Slot 1 is cast without a check: a non-String value throws ClassCastException, and null
        // leaves the label empty.
        String contentText = (String) contentObj;
        contentView2.setText(contentText);

        Object extreObj = data.getData(2);
        // Mode 1 clears the stored update time before launching, and 2 marks the launch as from
        // settings. Both flags are cleared first, so a reused instance does not keep them from an
        // earlier show.
        clearUpdateTimeFlag = false;
        fromSettings = false;
        // Any value other than Integer 1 or 2, including a missing slot, leaves both flags false.
        if (extreObj instanceof Integer) {
            int extra = (int) extreObj;
            if (extra == 1) {
                clearUpdateTimeFlag = true;
            } else if (extra == 2) {
                fromSettings = true;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_popup_permission_request;
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        contentView2 = (TextView) contentView.findViewById(R.id.content);
        positiveButton = (TextView) contentView.findViewById(R.id.positive_button);
        negativeButton = (TextView) contentView.findViewById(R.id.negative_button);
        contentView.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        setDismissable(false);
    }

    @Override
    protected void onShown(ViewGroup parentView, View contentView, PopInfo data) {
        super.onShown(parentView, contentView, data);
    }

    @Override
    protected void onDismissed(Bundle data) {
        super.onDismissed(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the positive button launches the activity; the negative button and background taps
        // go straight to dismissal.
        if (v == positiveButton) {
            if (clearUpdateTimeFlag) {
                PrefUtils.remove(v.getContext(), "pref_last_show_vivo_update_time");
            }
            Intent intent = PermissionRequestActivity.newIntent(v.getContext(), permissions);
            if (fromSettings) {
                intent.putExtra("from_which", 1);
            }
            v.getContext().startActivity(intent);
        }
        // Runs for every click, after the activity has started when the positive button was
        // pressed.
        dismissPopup();
    }
}
