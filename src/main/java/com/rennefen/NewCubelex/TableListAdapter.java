/*
 * Binds TableItem rows to views inflated from R.layout.row, reusing recycled row views and filling
 * in the index, name, score and difficulty icon from each item.
 */
package com.rennefen.NewCubelex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TableListAdapter extends ArrayAdapter<TableItem> {
	private LayoutInflater li;

	public TableListAdapter(Context context, List<TableItem> items) {
		super(context, 0, items);
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TableItem item = getItem(position);

		View v = convertView;

		// Inflates without a parent, and only when no recycled view is supplied.
		if (v == null)
			v = li.inflate(R.layout.row, null);

		// Each lookup is null-checked, so a row layout that lacks one of these views still binds
		// the others.
		TextView tvIdx = v.findViewById(R.id.textView_index);
		if (tvIdx != null)
			tvIdx.setText(item.getId());

		TextView tvPlayerName = v.findViewById(R.id.textView_nume);
		if (tvPlayerName != null)
			tvPlayerName.setText(item.getPlayerName());

		TextView tvScore = v.findViewById(R.id.textView_score);
		if (tvScore != null)
			tvScore.setText(item.getScore());

		ImageView img_icon = v.findViewById(R.id.imageView2);
		if (img_icon != null){
			
			// The bitmap is derived again from the icon code rather than taken from getIcon, so
			// setIcon does not change the row shown. A code outside 0 to 2 leaves the recycled
			// view's previous image in place.
			String icon = item.getIconString();
			if(Integer.parseInt(icon)==0) img_icon.setImageBitmap(DrawSurface.easy_icon);
			else if(Integer.parseInt(icon)==1) img_icon.setImageBitmap(DrawSurface.normal_icon);
			else if(Integer.parseInt(icon)==2) img_icon.setImageBitmap(DrawSurface.hard_icon);		
		}

		return v;
	}

	public boolean hasStableIds() {
		return true;
	}
}
