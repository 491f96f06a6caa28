/*
 * Turns each item, a path string, into a row showing its last name segment, reusing recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.prinodex.ch65wanapp.my.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;

import java.io.File;

/**
 * Lists directory paths for SelectPathActivity; each row shows the folder name.
 */
public class SelectPathAdapter extends ListBaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_path, parent, false);
			holder = new ViewHolder();
			holder.tv_name = convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = (String) getItem(position);
		// Items must be Strings; getName keeps the last segment, so "/sdcard/Download" shows
		// "Download".
		holder.tv_name.setText(new File(path).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
	}
}
