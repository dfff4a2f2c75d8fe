/*
 * Keeps the very list handed to initData and changes its isSelected flags in place, so the
 * caller's list and getArrayListOriginalItems both show every choice. onClick lists items 1 onward
 * in a multi-choice dialog, where dialog row which stands for list index which + 1. Each tick
 * calls onSelectionChanged, which rewrites the button text and shows or hides the sample field.
 * Call setContext before initData if the sample field must match the starting selection.
 */
package com.pellalor.system.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pellalor.system.model.ClassScreenItemMultiSelect;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A button that opens a multi-choice list and shows what is chosen. Item 0 is the hint. Choosing
 * a sample action shows the sample-count field it was handed.
 */
public class CustomSpinnerMultiSelect extends Button implements View.OnClickListener {
    private ArrayList<ClassScreenItemMultiSelect> arrayListOriginalItems = new ArrayList<ClassScreenItemMultiSelect>();
    private EditText mEditTextSample;

    public CustomSpinnerMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void initData(ArrayList<ClassScreenItemMultiSelect> items, String hint) {
        // The list is not copied; the caller's own list is the one whose flags change.
        arrayListOriginalItems = items;
        setHint(hint);
        onSelectionChanged();
    }

    /**
     * The list opens on this button's own screen; the sample-count field is the one handed here.
     */
    public void setContext(Activity activity, EditText editTextSample) {
        // Until this is called, mEditTextSample stays null and onSelectionChanged never touches a
        // sample field. The activity argument is not stored.
        mEditTextSample = editTextSample;
    }

    public ArrayList<ClassScreenItemMultiSelect> getArrayListOriginalItems() {
        return arrayListOriginalItems;
    }

    /**
     * The chosen names joined by commas, "" when none.
     */
    public String getSelectedItemsNameIDs() {
        StringBuilder names = new StringBuilder();
        // Starts at 1 to skip the hint at index 0, even if the hint is flagged. Example: the items
        // hint, A (selected), B, C (selected) give "A,C".
        for (int i = 1; i < arrayListOriginalItems.size(); i++) {
            if (arrayListOriginalItems.get(i).isSelected) {
                names.append(names.length() > 0 ? "," : "").append(arrayListOriginalItems.get(i).classScreenItem.item_name);
            }
        }
        return names.toString();
    }

    @Override
    public void onClick(View view) {
        int count = arrayListOriginalItems.size() - 1;
        // With only the hint, or no items at all, there is nothing to choose, so no dialog opens.
        if (count <= 0) {
            return;
        }
        CharSequence[] names = new CharSequence[count];
        boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            names[i] = arrayListOriginalItems.get(i + 1).classScreenItem.item_name;
            checked[i] = arrayListOriginalItems.get(i + 1).isSelected;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which + 1 maps the dialog row back past the hint to its list item.
                        arrayListOriginalItems.get(which + 1).isSelected = isChecked;
                        onSelectionChanged();
                    }
                })
                .setPositiveButton("OK", null)
                .create().show();
    }

    private void onSelectionChanged() {
        String selected = getSelectedItemsNameIDs();
        setText(selected);
        if (mEditTextSample != null) {
            // Any chosen name that contains "sample" in any letter case shows the field. For
            // example, "Take Sample,Seal" shows it and "Seal" hides it.
            if (selected.toLowerCase(Locale.ENGLISH).contains("sample")) {
                mEditTextSample.setVisibility(View.VISIBLE);
            } else {
                mEditTextSample.setVisibility(View.GONE);
                // Clearing the field when it is hidden means an earlier count is not kept once no
                // sample action is chosen.
                mEditTextSample.getText().clear();
            }
        }
    }
}
