/*
 * Lists hot search entries by their title; tapping one sends event code 1 with its position to the
 * adapter callback, the same event shape as the history list.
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
import com.prinodex.ch65wanapp.search.entity.SearchHotEntity;

public class SearchHotAdapter extends RecyclerAdapter {
    @Override
    public View getHolderView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_hot, parent, false);
        return convertView;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Only the title is shown. The event carries the position captured when this row was
        // bound, so the receiver gets an index into this adapter's list rather than the entity.
        SearchHotEntity item = (SearchHotEntity) getItem(position);
        TextView mHot = holder.getView(R.id.tv_hot);
        mHot.setText(item.title);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().execute(new BaseAdapterEvent(1, position));
            }
        });
    }
}
