package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The list of a combo box popup: one row per string.
 */
public class ComboboxAdapter extends ArrayAdapter<String> {
    public ComboboxAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
