/*
 * Lists the device's emoji styles in a three-column grid and acts on taps. onCreateView builds the
 * grid and its adapter once. Each onResume then rebuilds the shared emojis list from
 * EmojiPackageManager: style emojis first, packs after. The two click callbacks read that list by
 * adapter position, so they rely on the adapter showing the entries in the same order. Edit mode
 * is offered only while at least one pack is installed, and switching it toggles the adapter's
 * ratio display.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.helper.EmojiPackageManager;
import com.bralerix.helper2.PackageUtils;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.BaseCategoryFragment;
import com.bralerix.ui.adapter.EmojiLocalAdapter;
import com.bralerix.ui.adapter.holder.EmojiLocalViewHolder;
import com.bralerix.widget.UltimateRecyclerView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji styles on this device: the built-in ones and the installed emoji packs. A tap makes
 * a style the keyboard's; in edit mode a pack's button uninstalls it.
 */
public class LocalEmojiFragment extends BaseCategoryFragment implements EmojiLocalAdapter.OnItemClickListener {

    private UltimateRecyclerView recyclerView;
    private EmojiLocalAdapter adapter;
    /**
     * Rebuilt on every resume; the positions passed to the click callbacks index into it.
     */
    private final List<Emoji> emojis = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new EmojiLocalAdapter();
        adapter.setItemListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so packs installed or removed while the fragment was paused show
        // up when it returns.
        emojis.clear();
        emojis.addAll(EmojiPackageManager.getInstance().getStyleEmojis());
        List<Emoji> packs = EmojiPackageManager.getInstance().getEmojis();
        emojis.addAll(packs);
        adapter.setEmojis(emojis);
        // Only packs can be removed, so with none installed there is nothing to edit.
        setCanEdit(!packs.isEmpty());
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        // setEditMode can arrive before onCreateView has created the adapter; in that case only
        // the base class call takes effect.
        if (adapter != null) {
            adapter.setRatioEnabled(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A tap on a style (outside edit mode): the keyboard's emoji take that style.
     */
    @Override
    public void onItemLongClick(EmojiLocalViewHolder holder, int position) {
        // Ignores a position that no longer fits the list, for example a click delivered after the
        // list was rebuilt with fewer entries.
        if (position < 0 || position >= emojis.size()) {
            return;
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // The style is stored as the package name. A loaded emoji panel is reloaded so it draws
        // with the new style at once; an unloaded one is left alone.
        settings.setEmojiStyle(emojis.get(position).pkgName);
        EmojiPanel emojiPanel = (EmojiPanel) ServiceLocator.getService(ServiceType.SERVICE_EMOJI);
        if (emojiPanel.isLoaded()) {
            emojiPanel.reload();
        }
    }

    /**
     * The action button of an installed pack: uninstall it.
     */
    @Override
    public void onItemClick(EmojiLocalViewHolder holder, int position) {
        if (position < 0 || position >= emojis.size()) {
            return;
        }
        // The pack is removed through the system uninstaller by package name. The list is not
        // changed here, so the pack drops out on the next onResume.
        PackageUtils.uninstallPackage(getActivity(), emojis.get(position).pkgName);
    }
}
