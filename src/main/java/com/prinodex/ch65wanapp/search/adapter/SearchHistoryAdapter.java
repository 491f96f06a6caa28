/*
 * Shows each saved search string in a one-line row; tapping a row sends event code 1 with that
 * row's position to the adapter callback.
 */
package com.prinodex.ch65wanapp.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;

public class SearchHistoryAdapter extends RecyclerAdapter {
    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_history,
                parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Items are plain Strings. The click event carries the position fixed at bind time, not
        // the text itself.
        String item = (String) getItem(position);
        TextView mHistory = holder.getView(R.id.tv_history);
        mHistory.setText(item);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().execute(new BaseAdapterEvent(1, position));
            }
        });
    }
}
