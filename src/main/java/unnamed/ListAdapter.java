/*
 * Shows each string of items as the text of a platform simple_list_item_1 view. There is no
 * constructor, so the owner must assign inflater and items before the grid asks for a count or a
 * view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The grid of SmartSelect: one cell per string (name, numbers, punctuation, words).
 */
public final class ListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> items;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position));
        return convertView;
    }
}
