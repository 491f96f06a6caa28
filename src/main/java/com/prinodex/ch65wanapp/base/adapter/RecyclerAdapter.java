/*
 * Base RecyclerView adapter that holds the rows, wraps each view from getHolderView in a
 * RecyclerViewHolder, and stores an optional AdapterCallback for rows to report actions. listState
 * is a public flag that list screens set and read to tell whether a refresh or a load-more is
 * running.
 */
package com.prinodex.ch65wanapp.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    public enum ListState {
        NONE, REFRESHING, LOADMOREING
    }

    /**
     * Lets a list screen start one refresh or load-more at a time.
     */
    public ListState listState = ListState.NONE;
    private List data = new ArrayList();
    private ListBaseAdapter.AdapterCallback callback;

    /**
     * Subclasses inflate or build one row view for the given view type; binding happens elsewhere.
     */
    public abstract View getHolderView(ViewGroup parent, int viewType);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(getHolderView(parent, viewType));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List data) {
        // null becomes an empty list, so getItemCount returns 0; the whole list is redrawn on
        // every call.
        this.data = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * May stay null; subclasses must check getCallback before calling execute.
     */
    public void setAdapterCallback(ListBaseAdapter.AdapterCallback callback) {
        this.callback = callback;
    }

    public ListBaseAdapter.AdapterCallback getCallback() {
        return callback;
    }
}
