/*
 * Shows profile values as single text rows and filters them by a search string. values holds the
 * full list and drawList holds the rows that are drawn. setCriteria narrows drawList to matching
 * entries, clear empties it, and setList resets both to a new list. getCount, getItem and getView
 * all read drawList, so a null drawList shows zero rows.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.models.ProfileValueModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileValueAdapter extends BaseAdapter {

	private Context context;
	private List<ProfileValueModel> values, drawList;
	private int type;

	public ProfileValueAdapter(Context context,
			List<ProfileValueModel> values, int type) {
		this.context = context;
		this.values = values;
		this.type = type;
		drawList = this.values;
	}
	
	@Override
	public int getCount() {
		if (drawList != null) {
			return drawList.size();
		}
		return 0;
	}

	@Override
	public ProfileValueModel getItem(int arg0) {
		if (drawList != null) {
			return drawList.get(arg0);
		}

		return null;
	}

	public void setList(List<ProfileValueModel> values){
		this.values = values;
		this.drawList = this.values;
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	static class ViewHolder {
		TextView text;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.activity_search_location_help_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.textView);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		if(drawList != null){
			holder.text.setText(getItem(position).getTxt());
		}
		return view;
	}
	
	public int setCriteria(String arg){
		// A null or empty criterion with a list present restores the full list and returns its
		// size; with no list, the next check returns 0.
		if(TextUtils.isEmpty(arg) && values != null){
			drawList = values;
			notifyDataSetChanged();
			return values.size();
		}
		
		if(values == null){
			return 0;
		}
		
		// Matching is a case-insensitive substring test, so "ber" matches "Berlin" and "Alberta";
		// the return value is the number of rows now shown.
		CharSequence newCriteria = arg.toString().toLowerCase();
		ArrayList<ProfileValueModel>localValues = new ArrayList<ProfileValueModel>();
		String value = "";
		for (int i = 0; i < values.size(); i++) {
			value = values.get(i).getTxt();
			if(value.toLowerCase().startsWith(newCriteria.toString())
					|| value.toLowerCase()
							.contains(newCriteria.toString())){
				
				localValues.add(values.get(i));
			}
		}
		
		if(localValues.size() > 0){
			drawList = localValues;
			notifyDataSetChanged();
			return drawList.size();
		}else{
			// With no match, drawList becomes null rather than an empty list, and getCount then
			// reports 0.
			drawList = null;
			notifyDataSetChanged();
			return 0;
		}
	
	}
	
	public void clear(){
		drawList = null;
		notifyDataSetChanged();
	}
}
