package com.bralerix.menu.view.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A menu item that switches a setting on and off. The state provider reads the setting (without
 * one, the boolean preference prefKey does); a tap
 * flips the item and hands it to the toggle listener, which stores isChecked(). A listener that
 * returns true has not stored it (it refused, or opened a guide instead), so the item reads the
 * setting back. The on or off icon shows the state, the off one dimmed.
 */
public class ToggleMenuItem extends BaseMenuItem2 {
    private static final float OFF_ALPHA = 0.4F;

    private int onIcon;
    private int offIcon;
    private String prefKey;
    private ToggleStateProvider stateProvider;
    private ToggleClickListener toggleListener;
    private SharedPreferences prefs;
    private boolean checked;

    ToggleMenuItem() {
        setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseMenuItem2 item) {
                checked = !checked;
                if (toggleListener != null && toggleListener.onToggle(ToggleMenuItem.this)) {
                    checked = readState();
                }
                showState();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Toggles are told apart by the setting they switch.
     */
    @Override
    public String getId() {
        return prefKey != null ? prefKey : super.getId();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        checked = readState();
        iconResource = checked ? onIcon : offIcon;
        View view = super.createView(inflater);
        showState();
        return view;
    }

    @Override
    public void refreshRedPoint() {
        super.refreshRedPoint();
        checked = readState();
        showState();
    }

    private boolean readState() {
        if (stateProvider != null) {
            return stateProvider.isOn();
        }
        return prefKey != null && prefs.getBoolean(prefKey, false);
    }

    private void showState() {
        if (rootView != null) {
            setIconResource(checked ? onIcon : offIcon);
            iconView.setAlpha(checked ? 1F : OFF_ALPHA);
        }
    }

    public interface ToggleStateProvider {
        boolean isOn();
    }

    public interface ToggleClickListener {
        /**
         * Returns true when the new state was not stored.
         */
        boolean onToggle(ToggleMenuItem item);
    }

    public static class ToggleMenuItemBuilder {
        private final ToggleMenuItem item = new ToggleMenuItem();

        public ToggleMenuItemBuilder(Context context) {
            item.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public ToggleMenuItemBuilder setTitle(String title) {
            item.setTitle(title);
            return this;
        }

        public ToggleMenuItemBuilder setOnIcon(int icon) {
            item.onIcon = icon;
            return this;
        }

        public ToggleMenuItemBuilder setOffIcon(int icon) {
            item.offIcon = icon;
            return this;
        }

        public ToggleMenuItemBuilder setPrefKey(String prefKey) {
            item.prefKey = prefKey;
            return this;
        }

        public ToggleMenuItemBuilder setStateProvider(ToggleStateProvider provider) {
            item.stateProvider = provider;
            return this;
        }

        public ToggleMenuItemBuilder setOnToggleListener(ToggleClickListener listener) {
            item.toggleListener = listener;
            return this;
        }

        public BaseMenuItem build() {
            return item;
        }
    }
}
