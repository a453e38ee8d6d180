/*
 * Lists every offered keyboard language as a multiple-choice row, checked where
 * LanguageDataManager has it turned on. A tap passes the row's new checked state to
 * setSubtypeActive, which may refuse it. The row is then set back to whatever the manager reports.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The keyboard's languages, each turned on or off by a tap. At least one stays on, and no more
 * than the keyboard allows can be on.
 */
public class LanguageChooserActivity extends ToolBarActivity {

    private ListView listView;
    private List<InputSubtype> subtypes;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LanguageChooserActivity.class);
        // A start from a context that is not an activity has no task to join, so it needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_chooser;
    }

    @Override
    protected String getPageName() {
        return "LanguageChooser";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_language);
        final LanguageDataManager languages = LanguageDataManager.getInstance();
        // The names list is built in the same order as this copy, so one list position indexes
        // both the subtypes and the rows.
        subtypes = languages.getAvailableSubtypes();
        List<String> names = new ArrayList<>();
        for (InputSubtype subtype : subtypes) {
            names.add(subtype.getDisplayName());
        }
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Collection<InputSubtype> active = languages.getActiveSubtypes();
        for (int i = 0; i < subtypes.size(); i++) {
            listView.setItemChecked(i, active.contains(subtypes.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the click arrives, the ListView has already toggled the row, so
                // isItemChecked gives the wanted state. When the manager refuses, the returned
                // value puts the row back. For example, with one language on, unchecking it
                // returns true and the row is checked again; with five on, checking a sixth
                // returns false and the row is unchecked.
                boolean on = languages.setSubtypeActive(subtypes.get(position), listView.isItemChecked(position));
                listView.setItemChecked(position, on);
            }
        });
    }
}
