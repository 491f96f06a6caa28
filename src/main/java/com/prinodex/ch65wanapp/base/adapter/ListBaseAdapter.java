/*
 * Base adapter for ListView-style lists that keeps a plain row list, reports its size and items,
 * and uses each position as the id. Subclasses only build the row views. AdapterCallback is the
 * shared way for a row to report an action with its data, and RecyclerAdapter uses it too.
 */
package com.prinodex.ch65wanapp.base.adapter;

import android.widget.BaseAdapter;

import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter extends BaseAdapter {
    private List data = new ArrayList();

    public void setData(List data) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing; a non-null
        // list is kept as passed, not copied.
        this.data = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever rows move.
        return position;
    }

    public interface AdapterCallback<T> {
        void execute(BaseAdapterEvent<T> event);
    }
}
