/*
 * Lets ArrayAdapter build each row from the FormActions list and then overwrites the row's text
 * with getDisplay_name. The same happens for the closed spinner and for the drop-down, so neither
 * one shows the item's toString.
 */
package com.pellalor.system.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellalor.system.model.FormActions;

import java.util.ArrayList;

/**
 * A spinner adapter that shows the display name of each form.
 */
public class ArrayAdapterSpinnerForms extends ArrayAdapter<FormActions> {

    public ArrayAdapterSpinnerForms(Context context, ArrayList<FormActions> forms) {
        super(context, android.R.layout.simple_spinner_item, forms);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast holds for the simple_spinner_item and simple_spinner_dropdown_item layouts set in
     * the constructor, whose root is a TextView. A null display_name shows as an empty row.
     */
    private View named(View view, int position) {
        ((TextView) view).setText(getItem(position).getDisplay_name());
        return view;
    }
}
