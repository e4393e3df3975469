/*
 * Adapter for a grid of theme thumbnails: each cell shows the drawable of one ThemeItem. getItemId
 * returns that drawable id, so an item-click id is the resource itself. The adapter reads the list
 * passed to its constructor directly, so changes to that list show after the adapter is notified.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class ThemeGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<ThemeItem> items = new ArrayList<ThemeItem>();

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ThemeGridAdapter(Context ctx, List<ThemeItem> source) {

        inflater = LayoutInflater.from(ctx);
        items = source;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public ThemeItem getItemAt(int pos) {

        return items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        ThemeItem item = items.get(position);
        // A drawable resource id doubles as the row id.
        return item.resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_theme, parent, false);
            // The ImageView is cached in the view's tag under R.id.picture, so recycled cells skip
            // findViewById.
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));

        }

        // This works for both new and recycled views, since every view inflated here carries the
        // tag.
        ImageView picture = ((ImageView) convertView.getTag(R.id.picture));

        ThemeItem themeItem = getItemAt(position);
        picture.setImageResource(themeItem.resId);

        return convertView;
    }
}
