/*
 * Lists InputSubtype entries for the language chooser, with a special entry whose locale is "more"
 * that acts as a button. Each label is drawn as selected when its subtype is in the shared
 * SelectedSubtypes picks, or when LanguageDataManager already has that subtype or its locale
 * active. Tapping a label toggles it in SelectedSubtypes, within the limit from canSelectMore.
 * Tapping "more" hides the input method, opens LanguageChooserActivity and closes the chooser
 * view.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.helper.SelectedSubtypes;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.widget.ChooseLanguageView;

import java.util.List;

/**
 * Choose language adapter
 */
public class LanguageAdapter extends BaseAdapter {
    private Context                   context;
    private List<InputSubtype>        languages;
    private ChooseLanguageView        chooser;
    private LanguageDataManager languageManager;

    public LanguageAdapter(ChooseLanguageView chooser, Context context, List<InputSubtype> subtypes) {
        this.chooser = chooser;
        this.context = context;
        this.languages = subtypes;
        this.languageManager = LanguageDataManager.getInstance();
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the subtype. Callers that need the
        // subtype read it from the label's tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InputSubtype subtype = languages.get(position);
        LanguageViewHolder holder;
        View               view    = convertView;
        if (view == null) {
            // A new row is inflated only when no convertView is given. Its holder is kept in the
            // row's tag for reuse.
            view = View.inflate(context, R.layout.item_language, null);
            holder = new LanguageViewHolder();
            holder.label = (TextView)view.findViewById(R.id.tv_language_name);

            view.setTag(holder);
        } else {
            holder = (LanguageViewHolder)view.getTag();
        }

        // The label's tag always holds the subtype this row was last bound to, so the click
        // handler sees the right subtype after the row is reused.
        holder.label.setTag(subtype);
        holder.label.setText(subtype.getDisplayName());
        // The "more" entry shows only its background. Its text is cleared after the display name
        // was set just above.
        if (subtype.getLocale().equals("more")) {
            holder.label.setBackgroundResource(R.drawable.btn_choose_language_more);
            holder.label.setText("");
        } else {
            // Drawn as selected when this subtype is picked, or when it or any subtype with the
            // same locale is already active.
            if (SelectedSubtypes.getInstance().getSubtypes().contains(subtype) || languageManager.getActiveSubtypes().contains(subtype) || languageManager.getActiveLocales().contains(subtype.getLocale())) {
                holder.label.setBackgroundResource(R.drawable.btn_choose_language_selected);
                holder.label.setTextColor(context.getResources()
                        .getColor(R.color.language_text_selected_color));
            } else {
                holder.label.setBackgroundResource(R.drawable.btn_choose_language_normal);
                holder.label.setTextColor(context.getResources()
                        .getColor(R.color.language_text_normal_color));
            }
        }

        // A new listener replaces the old one on every getView call.
        holder.label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TextView v = (TextView)view;
                InputSubtype subtype;
                try {
                    // If the tag is not an InputSubtype, the cast throws and the tap is ignored.
                    subtype = (InputSubtype)view.getTag();
                } catch (Exception e) {
                    return;
                }

                if (!subtype.getLocale().equals("more")) {
                    // A subtype that is already picked is always turned off. A subtype that is not
                    // picked is turned on only if the limit allows more and neither it nor its
                    // locale is already active. Otherwise the tap changes nothing.
                    if (!SelectedSubtypes.getInstance().getSubtypes()
                            .contains(subtype)) {
                        if(LanguageDataManager.canSelectMore()
                                && !languageManager.getActiveSubtypes().contains(subtype)
                                && !languageManager.getActiveLocales().contains(subtype.getLocale())){
                            SelectedSubtypes.getInstance().toggleSubtype(subtype);
                            v.setBackgroundResource(R.drawable.btn_choose_language_selected);
                            v.setTextColor(context.getResources()
                                    .getColor(R.color.language_text_selected_color));
                        }
                    } else {
                        // The style is reset before toggling, so the label shows the deselected
                        // state straight away.
                        v.setBackgroundResource(R.drawable.btn_choose_language_normal);
                        v.setTextColor(context.getResources()
                                .getColor(R.color.language_text_normal_color));
                        SelectedSubtypes.getInstance().toggleSubtype(subtype);
                    }
                } else {
                    Intent intent = LanguageChooserActivity.createIntent(AppContext.getContext());
                    // The chooser activity starts only when LatinIME.getInstance() returns
                    // non-null. The chooser view closes in both cases.
                    if (LatinIME.getInstance() != null) {
                        // The input method is hidden before the activity starts.
                        LatinIME.getInstance().getInputMethod().hideSoftInput(0, null);
                        AppContext.getContext().startActivity(intent);
                    }
                    // The chooser view is closed whether or not the activity started.
                    chooser.close();
                }
            }
        });

        return view;
    }

    static class LanguageViewHolder {
        TextView label;
    }
}
