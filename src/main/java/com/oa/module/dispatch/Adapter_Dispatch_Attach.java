/*
 * Shows a list of key and value pairs, one row per inner list, with index 0 as the key and index 1
 * as the value; rows are recycled through convertView, and their views are kept in an ItemData_0
 * tag.
 */
package com.oa.module.dispatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_Dispatch_Attach extends BaseAdapter {
	private Context context;
	private int mLayout;
	// 填数据的list
	private ArrayList<ArrayList<String>> arrayList;

	public Adapter_Dispatch_Attach(Context convert,
			ArrayList<ArrayList<String>> arrayList, int layoutID) {
		this.context = convert;
		this.arrayList = arrayList;
		this.mLayout = layoutID;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ItemData_0 id_0;

		// A recycled view already carries its ItemData_0 tag from an earlier inflation, so only
		// new views need the findViewById lookups.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(mLayout, null);
			id_0 = new ItemData_0();
			id_0.tv_dispatch_data_key_0 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_key_0);
			id_0.tv_dispatch_data_value_0 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_value_0);
			view.setTag(id_0);
		}
		// Both paths reach this point, so the texts are always reset and a recycled row never
		// keeps the previous row's values.
		id_0 = (ItemData_0) view.getTag();
		id_0.tv_dispatch_data_key_0.setText(arrayList.get(position).get(0));
		id_0.tv_dispatch_data_value_0.setText(arrayList.get(position).get(1));


		return view;
	}

	class ItemData_0 {
		public TextView tv_dispatch_data_key_0, tv_dispatch_data_value_0;
	}

}
