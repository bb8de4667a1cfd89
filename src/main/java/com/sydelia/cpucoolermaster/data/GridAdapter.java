/*
 * Binds a list of Item objects to grid cells. Each cell uses the given layout, inflated once and
 * then reused. Its image view gets the item's icon and its text view gets the item's name.
 */
package com.sydelia.cpucoolermaster.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.cpucoolermaster.R;

import java.util.ArrayList;

/**
 * Shows each item's icon and name in the given item layout.
 */
public class GridAdapter extends ArrayAdapter<Item> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<Item> data;

    public GridAdapter(Context context, int layoutResourceId, ArrayList<Item> data, boolean flag) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // flag: both callers pass false, and nothing says what true would change.
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused whenever the grid passes one, so only new cells are inflated.
        // Passing false to inflate leaves it to the grid to attach the row.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        // Position indexes the list passed to the constructor and must be below its size.
        Item item = data.get(position);
        ((ImageView) row.findViewById(R.id.item_image)).setImageDrawable(item.getImage());
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        return row;
    }
}
