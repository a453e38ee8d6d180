/*
 * Hosts a platform PreferenceFragment that fills the screen's fragment container from the
 * keyboard_settings XML, under the settings title.
 */
package com.bralerix.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The keyboard's settings: typing options kept in the preferences the keyboard reads.
 */
public class SettingsActivity extends ToolBarActivity {

    /**
     * Public and static, so the system can make the fragment again from its class when the
     * activity is rebuilt.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.keyboard_settings);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_local;
    }

    @Override
    protected String getPageName() {
        return "Settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_settings);
        // On a rebuild the fragment manager restores the fragment itself, so it is added only the
        // first time.
        if (savedInstanceState == null) {
            // This is the platform fragment manager, not the support one, because
            // PreferenceFragment is a platform fragment.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
        }
    }
}
