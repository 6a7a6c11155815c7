/*
 * Shows the elements of a JSON array as list rows, with function_type choosing both the row layout
 * and the JSON keys that are read. getView inflates a new row for each position and hands the data
 * rows to setView, which fills the text views from the object at that position. If reading the
 * JSON fails, getView returns a blank View instead. For type 6 with a full page (a length that is
 * a multiple of 15) and isZero false, getCount exposes one more position, and getView draws it
 * with the listview_contacts_more layout.
 */
package com.oa.module.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Adapter_Finance_Listview extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;

	private int function_type;

	private boolean isZero;

	public Adapter_Finance_Listview(Context convert, JSONArray jsonArray,
			int function_type, boolean isZero) {
		this.context = convert;
		this.jsonArray = jsonArray;
		this.function_type = function_type;
		this.isZero = isZero;
	}

	@Override
	public int getCount() {
		// Type 6 with 30 elements and isZero false counts 31, the last position being the extra
		// row; 31 elements, or isZero true, give the plain length.
		if (function_type == 6) {
			if (isZero || jsonArray.length() % 15 != 0) {
				return jsonArray.length();
			} else {
				return jsonArray.length() + 1;
			}
		} else {
			return jsonArray.length();
		}
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// If the element can't be read as an object, a message is printed and the Integer
			// position is returned instead, so callers must check the type before casting.
			obj = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("转换结果失败");
			obj = position;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		LayoutInflater inflater = LayoutInflater.from(context);
		// This position exists only through getCount's extra type-6 position; it shows a fixed
		// layout and reads no data.
		if (position == jsonArray.length()) {
			view = inflater.inflate(R.layout.listview_contacts_more, null);

		} else {
			try {
				// view is still null here; each case in setView replaces it with a newly inflated
				// row.
				view = setView(view, inflater, position);
			} catch (JSONException e) {
				System.out.println("获取结果集失败");
				// A failed JSON read yields an empty View, so the list still gets a row object for
				// this position.
				view = new View(context);
			}
		}

		return view;
	}

	public View setView(View view, LayoutInflater inflater, int position)
			throws JSONException {
		// Each case reads its keys with getString, which throws JSONException when a key is
		// missing. A function_type not listed, such as 4 or 5, matches no case and returns the
		// view argument unchanged.
		switch (function_type) {
		case 0:
			// Type 0 pairs the "type" and "money" fields.
			view = inflater.inflate(R.layout.listview_finance_listview, null);
			ItemControls ic_0 = new ItemControls();
			ic_0.tv_finance_listview_key = (TextView) view
					.findViewById(R.id.tv_finance_listview_key);
			ic_0.tv_finance_listview_value = (TextView) view
					.findViewById(R.id.tv_finance_listview_value);
			ic_0.tv_finance_listview_key.setText(jsonArray.getJSONObject(
					position).getString("type"));
			ic_0.tv_finance_listview_value.setText(jsonArray
					.getJSONObject(position).getString("money"));
			break;
		case 1:
			view = inflater.inflate(R.layout.listview_finance, null);
			ItemControls_1 ic_1 = new ItemControls_1();
			ic_1.tv_finance_date = (TextView) view
					.findViewById(R.id.tv_finance_date);
			ic_1.tv_finance_use = (TextView) view
					.findViewById(R.id.tv_finance_use);
			// INVISIBLE keeps the middle column's space in the layout, while only the date and
			// amount are filled for type 1.
			ic_1.tv_finance_use.setVisibility(View.INVISIBLE);
			ic_1.tv_finance_num = (TextView) view
					.findViewById(R.id.tv_finance_num);

			ic_1.tv_finance_date.setText(jsonArray.getJSONObject(position)
					.getString("wmonth"));
			ic_1.tv_finance_num.setText(jsonArray.getJSONObject(position)
					.getString("wodshsf"));
			break;
		case 6:
			view = inflater.inflate(R.layout.listview_finance, null);
			ItemControls_1 ic_11 = new ItemControls_1();
			ic_11.tv_finance_date = (TextView) view
					.findViewById(R.id.tv_finance_date);
			ic_11.tv_finance_use = (TextView) view
					.findViewById(R.id.tv_finance_use);
			ic_11.tv_finance_num = (TextView) view
					.findViewById(R.id.tv_finance_num);
			// The value is trimmed and cut at the first space, so a date followed by a time shows
			// only the date part; a value with no space is shown whole.
			ic_11.tv_finance_date.setText(jsonArray.getJSONObject(position)
					.getString("bdate").trim().split(" ")[0]);
			ic_11.tv_finance_use.setText(jsonArray.getJSONObject(position)
					.getString("bjkyt"));
			ic_11.tv_finance_num.setText(jsonArray.getJSONObject(position)
					.getString("bjkje"));
			break;
		case 2:
			// Types 2 and 3 share the key/value layout and the "month" key, and differ only in the
			// key they read for the value.
			view = inflater.inflate(R.layout.listview_finance_listview, null);
			ItemControls ic_2 = new ItemControls();
			ic_2.tv_finance_listview_key = (TextView) view
					.findViewById(R.id.tv_finance_listview_key);
			ic_2.tv_finance_listview_value = (TextView) view
					.findViewById(R.id.tv_finance_listview_value);
			ic_2.tv_finance_listview_key.setText(jsonArray.getJSONObject(
					position).getString("month"));
			ic_2.tv_finance_listview_value.setText(jsonArray.getJSONObject(
					position).getString("sfje"));
			break;
		case 3:
			view = inflater.inflate(R.layout.listview_finance_listview, null);
			ItemControls ic = new ItemControls();
			ic.tv_finance_listview_key = (TextView) view
					.findViewById(R.id.tv_finance_listview_key);
			ic.tv_finance_listview_value = (TextView) view
					.findViewById(R.id.tv_finance_listview_value);
			ic.tv_finance_listview_key.setText(jsonArray.getJSONObject(
					position).getString("month"));
			ic.tv_finance_listview_value.setText(jsonArray.getJSONObject(
					position).getString("memoney"));
			break;
		}
		return view;
	}

	class ItemControls {
		TextView tv_finance_listview_key;
		TextView tv_finance_listview_value;
	}

	class ItemControls_1 {
		TextView tv_finance_date;
		TextView tv_finance_use;
		TextView tv_finance_num;
	}

	class ItemControls_2 {
		TextView tv_finance_4_1;
		TextView tv_finance_4_2;
		TextView tv_finance_4_3;
		TextView tv_finance_4_4;
	}

}
