/*
 * Lets ArrayAdapter build each row, both the closed spinner's row and every drop-down row. Each
 * row then passes through sized, which changes its text size once setTextSize has set a positive
 * value.
 */
package com.pellalor.system.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A spinner adapter that shows each item's toString() in the given text size (sp).
 */
public class ArrayAdapterSpinner<T> extends ArrayAdapter<T> {
    /**
     * 0 keeps the row layout's own text size, and calling setTextSize with 0 or less turns
     * resizing off again.
     */
    private int textSize = 0;

    public ArrayAdapterSpinner(Context context, int resource, int dropDownResource, ArrayList<T> values) {
        super(context, resource, values);
        setDropDownViewResource(dropDownResource);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return sized(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return sized(super.getDropDownView(position, convertView, parent));
    }

    private View sized(View view) {
        // Rows that are not a TextView are returned untouched.
        if (textSize > 0 && view instanceof TextView) {
            ((TextView) view).setTextSize(textSize);
        }
        return view;
    }
}
