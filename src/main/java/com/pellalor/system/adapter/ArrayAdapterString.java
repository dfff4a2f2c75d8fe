package com.pellalor.system.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A spinner adapter of plain strings with its own drop-down row layout.
 */
public class ArrayAdapterString extends ArrayAdapter<String> {

    public ArrayAdapterString(Context context, int resource, int dropDownResource, String[] values) {
        super(context, resource, values);
        setDropDownViewResource(dropDownResource);
    }
}
