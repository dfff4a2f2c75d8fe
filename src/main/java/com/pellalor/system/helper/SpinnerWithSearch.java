/*
 * Works only through the button's text. onClick fills a dialog adapter from a copy of the outlet
 * list, filters it as the search text changes, and writes the picked outlet's label to the button.
 * getParsedString later gets the licence number back by cutting that label at the first " - ".
 * shown and the adapter are refilled together, so a dialog row index is also an index into shown.
 */
package com.pellalor.system.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pellalor.system.model.Outlets;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The outlet button: opens a searchable list of the registered outlets and shows the one picked
 * as "licence - name". Picking another outlet frees the outlet type that a verification locked.
 */
public class SpinnerWithSearch implements View.OnClickListener {
    private static final String SEPARATOR = " - ";
    private final Spinner mSpinnerOutletType;
    private final Button mButton;
    /**
     * Kept as it was given and never changed here; each dialog filters a copy.
     */
    private final ArrayList<Outlets> mOutlets;

    public SpinnerWithSearch(Spinner spinnerOutletType, Button button, ArrayList<Outlets> outlets) {
        mSpinnerOutletType = spinnerOutletType;
        mButton = button;
        mOutlets = outlets;
        mButton.setOnClickListener(this);
    }

    /**
     * The licence number of the outlet on the button, "" when none is picked.
     */
    public String getParsedString() {
        String text = mButton.getText().toString();
        // Text without " - ", such as the button's starting text, gives "". Example: "L-123 - City
        // Pharmacy" gives "L-123".
        int end = text.indexOf(SEPARATOR);
        return end < 0 ? "" : text.substring(0, end);
    }

    @Override
    public void onClick(View view) {
        // A copy, so filtering never touches mOutlets; it is rebuilt fresh each time the dialog
        // opens.
        final ArrayList<Outlets> shown = new ArrayList<Outlets>(mOutlets);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mButton.getContext(), android.R.layout.simple_list_item_1);
        adapter.addAll(labels(shown));

        EditText editTextSearch = new EditText(mButton.getContext());
        editTextSearch.setHint("Search");
        editTextSearch.setSingleLine(true);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matches the query anywhere in the label, ignoring letter case and spaces at the
                // ends. An empty query matches every outlet and brings back the full list.
                String query = s.toString().trim().toLowerCase(Locale.ENGLISH);
                shown.clear();
                for (Outlets outlet : mOutlets) {
                    if (label(outlet).toLowerCase(Locale.ENGLISH).contains(query)) {
                        shown.add(outlet);
                    }
                }
                adapter.clear();
                adapter.addAll(labels(shown));
            }
        });

        new AlertDialog.Builder(mButton.getContext())
                .setTitle("Select Outlet")
                .setView(editTextSearch)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes shown, the filtered list, so the pick is right even after
                        // a search.
                        mButton.setText(label(shown.get(which)));
                        // Resets the outlet type to index 0, the hint, so a type must be chosen
                        // again for the new outlet.
                        mSpinnerOutletType.setSelection(0);
                        mSpinnerOutletType.setEnabled(true);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    private static String label(Outlets outlet) {
        // The list shows this format and getParsedString takes it apart, so any change must be
        // made in both.
        return outlet.license_no + SEPARATOR + outlet.name;
    }

    private static ArrayList<String> labels(ArrayList<Outlets> outlets) {
        ArrayList<String> labels = new ArrayList<String>();
        for (Outlets outlet : outlets) {
            labels.add(label(outlet));
        }
        return labels;
    }
}
