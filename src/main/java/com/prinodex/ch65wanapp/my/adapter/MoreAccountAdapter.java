/*
 * Shows saved account usernames in a plain list, reusing rows through convertView with a view
 * holder kept in the row tag.
 */
package com.prinodex.ch65wanapp.my.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.my.entity.AccountEntity;

public class MoreAccountAdapter extends ListBaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        if (convertView == null) {
        	// The layout and view ids are looked up by name at run time rather than through R, so
        	// a renamed resource shows up only when this runs, as getIdentifier returns 0.
        	int layout_id = parent.getContext().getResources().getIdentifier("listitem_login_more", "layout", parent.getContext().getPackageName());
            convertView = mInflater.inflate(layout_id, parent, false);
            holder = new ViewHolder();
			holder.tv_more = convertView.findViewById(parent.getContext().getResources().getIdentifier("tv_more", "id", parent.getContext().getPackageName()));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the id lookups are skipped.
            holder = (ViewHolder)convertView.getTag();
        }
		AccountEntity account = (AccountEntity)getItem(position);
		
		holder.tv_more.setText(account.username);
        return convertView;
	}
	
    private class ViewHolder {
        TextView tv_more;
    }
}
