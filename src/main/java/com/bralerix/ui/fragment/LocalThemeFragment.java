/*
 * Shows every local theme in a two-column grid. One themes list holds them: ThemeManager's theme
 * list, then the custom themes, then the theme packs, and the inner adapter reads it by position.
 * onResume draws at once with the packs ThemeManager already has, then asks it to refresh and
 * redraws when the packs arrive. A tap outside edit mode applies the theme and opens a try-out
 * screen. A tile's delete button removes a custom theme or pack, or hands an installed pack to the
 * system uninstaller; its edit button opens the theme creator.
 */
package com.bralerix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.helper2.PackageUtils;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeLoader;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.builtin.InnerThemeMapper;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resources.ApkTheme;
import com.bralerix.ui.BaseCategoryFragment;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.LocalThemeView;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes on this device: built in, the user's own and the theme packs. A tap applies a theme;
 * in edit mode the user's themes and the packs can be deleted, and the user's themes edited.
 */
public class LocalThemeFragment extends BaseCategoryFragment {

    private UltimateRecyclerView recyclerView;
    /**
     * Read by position in the adapter and searched with indexOf in applyTheme.
     */
    private final List<KeyboardTheme> themes = new ArrayList<>();
    private final ThemeAdapter adapter = new ThemeAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the packs already known, so the grid is filled while the refresh runs.
        showThemes(ThemeManager.getInstance().getApkThemes());
        ThemeManager.getInstance().refreshThemes(new ThemeLoader.ThemeCallback() {
            @Override
            public void onThemesLoaded(List<ApkTheme> packs) {
                // The callback can arrive after the fragment has been detached; then the grid is
                // left untouched.
                if (isAdded()) {
                    showThemes(packs);
                }
            }
        });
    }

    private void showThemes(List<ApkTheme> packs) {
        themes.clear();
        themes.addAll(ThemeManager.getInstance().getThemeList());
        themes.addAll(ThemeManager.getInstance().getCustomThemes());
        themes.addAll(packs);
        adapter.notifyDataSetChanged();
        // Editing is offered only when the list holds more entries than there are built-in theme
        // names. For example, 10 names and 12 themes allow it, and 10 and 10 do not.
        setCanEdit(themes.size() > InnerThemeMapper.themeNames.length);
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    private void applyTheme(KeyboardTheme theme) {
        // notifyDataSetChanged redraws the tiles so they reflect the newly applied theme. The
        // try-out screen gets the theme's name and its position in themes.
        ThemeManager.getInstance().applyTheme(theme, false);
        adapter.notifyDataSetChanged();
        startActivity(ThemeTryActivity.createIntentWithName(getContext(), "theme", theme.getName(),
                themes.indexOf(theme)));
    }

    private void deleteTheme(KeyboardTheme theme) {
        // Custom themes and stored packs are deleted through ThemeManager and then dropped from
        // the list here. An installed pack goes to the system uninstaller and returns early, so
        // its tile stays until a later onResume reloads the list.
        if (theme instanceof CustomTheme) {
            ThemeManager.getInstance().deleteCustomTheme((CustomTheme) theme);
        } else if (theme instanceof InstalledApkTheme) {
            PackageUtils.uninstallPackage(getActivity(), ((InstalledApkTheme) theme).getPackageName());
            return;
        } else if (theme instanceof ApkTheme) {
            ThemeManager.getInstance().deleteApkTheme((ApkTheme) theme);
        }
        themes.remove(theme);
        adapter.notifyDataSetChanged();
        // Checked again, since removing the last entry beyond the built-in count leaves nothing to
        // edit.
        setCanEdit(themes.size() > InnerThemeMapper.themeNames.length);
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_theme, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
            // inflated LocalThemeView is the holder's itemView.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final KeyboardTheme theme = themes.get(position);
            LocalThemeView themeView = (LocalThemeView) holder.itemView;
            // Binding passes the current edit mode, which is why setEditMode redraws every tile.
            themeView.bindTheme(theme, editMode);
            themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap does nothing, so the delete and edit buttons are the only
                    // actions.
                    if (!editMode) {
                        applyTheme(theme);
                    }
                }
            });
            // Listeners are set on every bind because a recycled view may have shown another
            // theme.
            themeView.findViewById(R.id.theme_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTheme(theme);
                }
            });
            themeView.findViewById(R.id.theme_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The creator is opened with the theme's id.
                    startActivity(ThemeCreatorActivity.createIntent(v.getContext(), theme.getThemeId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
