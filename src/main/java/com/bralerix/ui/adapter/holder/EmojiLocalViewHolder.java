/*
 * Fills one cell of the local emoji list for a given style. The icon comes from a drawable
 * resource named by the style's icon field, else from the installed package's app icon, else from
 * the launcher icon. The name falls back from the style's name to the app label and then to the
 * package name. The action view is shown only in edit mode and only for styles of type 3.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralerix.helper2.PackageUtils;
import com.bralerix.model.app.Emoji;
import com.bralerix.widget.RatioImageView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A cell of the local emoji list: the style's icon (a built-in style's drawable, or the icon of
 * the installed pack) and name, with its action button (delete) shown while editing.
 */
public class EmojiLocalViewHolder extends RecyclerView.ViewHolder {

    public final RatioImageView ratioView;
    public final View actionView;
    private final TextView nameView;

    public EmojiLocalViewHolder(View itemView) {
        super(itemView);
        ratioView = (RatioImageView) itemView.findViewById(R.id.emoji_icon);
        actionView = itemView.findViewById(R.id.emoji_action);
        nameView = (TextView) itemView.findViewById(R.id.emoji_name);
    }

    public void bind(Emoji emoji, boolean showAction) {
        Context context = itemView.getContext();
        // getIdentifier returns 0 when no drawable has that name, and a null icon skips the
        // lookup, so both cases fall through to the package's app icon.
        int iconRes = emoji.icon == null ? 0
                : context.getResources().getIdentifier(emoji.icon, "drawable", context.getPackageName());
        if (iconRes != 0) {
            ratioView.setImageResource(iconRes);
        } else {
            try {
                ratioView.setImageDrawable(context.getPackageManager().getApplicationIcon(emoji.pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                ratioView.setImageResource(R.mipmap.ic_launcher_keyboard);
            }
        }
        String name = emoji.name != null ? emoji.name : PackageUtils.getAppLabel(context, emoji.pkgName);
        // When neither the style name nor an app label is available, the package name is shown.
        nameView.setText(name != null ? name : emoji.pkgName);
        // Both conditions must hold: in edit mode, styles of any type other than 3 still hide the
        // button.
        actionView.setVisibility(showAction && emoji.type == 3 ? View.VISIBLE : View.GONE);
    }
}
