/*
 * Shows a tools screen whose text view displays a fixed package name, version and version code
 * plus the current ChannelInfo channel, built once in onCreate; the home button closes it with the
 * animation.
 */
package com.bralerix.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.MenuItem;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.datacollect.base.config.ChannelInfo;

public class ToolsActivity extends ToolBarActivity {

    private String buildDeviceInfo() {
        String deviceInfo;
        // Any Throwable while building the text, such as reading the channel, yields "error"
        // instead of a crash.
        try {
            deviceInfo = "PackageName = com.kikaoem.oppo.realme.qisiemoji.inputmethod\nVersion = 1.1\nVersionCode = 11\nChannel = "
                    + ChannelInfo.channel + "\n";
        } catch (Throwable e) {
            e.printStackTrace();
            deviceInfo = "error";
        }
        return deviceInfo;
    }

    @Override
    public String getPageName() {
        return "Tools";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tools;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatTextView info = (AppCompatTextView) findViewById(R.id.info);
        info.setText(buildDeviceInfo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen with the animation, and the call still falls through to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finishWithAnimation();
        }
        return super.onOptionsItemSelected(item);
    }
}
