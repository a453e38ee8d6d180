/*
 * Shows a single-choice list of key sounds and stores the pick in the keyboard settings. Each
 * onResume rebuilds two parallel lists: sounds holds the stored value of each row and labels the
 * text shown. Both keep matching positions, so the click handler can read sounds by the row
 * position. A pick writes both the sound-on flag and the sound name. On resume, the checked row is
 * found again from those two settings.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.ImeState;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.sound.SoundPack;
import com.bralerix.ui.BaseCategoryFragment;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The key sounds to pick from: the default sound, none, the current theme's own sound when it
 * has one, and the sound pack enabled last (under its app's name). The pick is the keyboard's
 * key sound setting, and sounds play unless it is Sound Off.
 */
public class LocalSoundFragment extends BaseCategoryFragment {

    private static final String SOUND_DEFAULT = "Default";
    /**
     * Choosing this row turns sound off; every other row turns it on.
     */
    private static final String SOUND_OFF = "Sound Off";
    private static final String SOUND_THEME = "Theme.Sound";

    private ListView listView;
    private final List<String> sounds = new ArrayList<>();

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_list_view, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sound-on flag is set first, from whether the row is Sound Off. Then the
                // row's value is stored as the name, so Sound Off is saved as a name too.
                settings().setSoundOn(!SOUND_OFF.equals(sounds.get(position)));
                KeyboardSettings.setKeyboardKeySoundName(getContext(), sounds.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        sounds.clear();
        sounds.add(SOUND_DEFAULT);
        sounds.add(SOUND_OFF);
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null && theme.hasSound()) {
            sounds.add(SOUND_THEME);
        }
        // labels is copied before the pack is added because the pack's row shows its app label
        // while sounds stores its package name. The built-in rows show their stored value as their
        // text.
        List<String> labels = new ArrayList<>(sounds);
        SoundPack pack = ImeState.getInstance().getSoundPack();
        if (pack != null) {
            sounds.add(pack.getPackageName());
            String label = PackageUtils.getAppLabel(getContext(), pack.getPackageName());
            // Falls back to the package name when no app label is found.
            labels.add(label != null ? label : pack.getPackageName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // With sound off, the Sound Off row is checked whatever name is stored. Otherwise the
        // stored name, defaulting to Default, is looked up. A name no longer in the list, such as
        // the theme sound after switching to a theme without one, gives -1, and no row is checked.
        int checked = settings().isSoundOn()
                ? sounds.indexOf(KeyboardSettings.getKeyboardKeySoundName(getContext(), SOUND_DEFAULT))
                : sounds.indexOf(SOUND_OFF);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
    }
}
