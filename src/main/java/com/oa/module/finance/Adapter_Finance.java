/*
 * Adapts a JSONArray of finance voucher entries to list rows, each showing Lscode, the part of the
 * date before its first space, and the money field. When isZero is false and the count is a
 * multiple of 15, getCount adds one trailing row that getView fills with a "more" layout. getView
 * inflates a new view on every call and does not reuse convertView.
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

// 凭证适配器
public class Adapter_Finance extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;

	/**
	 * When true, getCount never adds the trailing extra row.
	 */
	private boolean isZero;

	public Adapter_Finance(Context convert, int fu, JSONArray jsonArray,
			boolean isZero) {
		this.context = convert;
		this.jsonArray = jsonArray;
		this.isZero = isZero;
	}

	@Override
	public int getCount() {
		if (isZero) {
			return jsonArray.length();
		}
		// 整页数据时多出一行“加载更多”
		if (jsonArray.length()%15 == 0) {
			return jsonArray.length() + 1;
		}else {
			return jsonArray.length();
		}
	}

	@Override
	public Object getItem(int position) {

		// If the entry at this position is not a JSON object, the position number is returned
		// instead.
		Object object = position;
		try {
			object = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("转换结果失败");
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemControls ic;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The only position equal to the array length is the extra row added by getCount.
		if (jsonArray.length() == position) {
			view = mInflater.inflate(R.layout.listview_contacts_more, null);
		} else {
			try {
				view = mInflater.inflate(R.layout.listview_finance, null);
				ic = new ItemControls();
				ic.tv_finance_date = (TextView) view
						.findViewById(R.id.tv_finance_date);
				ic.tv_finance_use = (TextView) view
						.findViewById(R.id.tv_finance_use);
				ic.tv_finance_num = (TextView) view
						.findViewById(R.id.tv_finance_num);

				// The view named date shows Lscode, and the one named use shows the date up to its
				// first space.
				ic.tv_finance_date.setText(jsonArray.getJSONObject(position)
						.getString("Lscode"));
				ic.tv_finance_use.setText(jsonArray.getJSONObject(position)
						.getString("date").split(" ")[0]);
				ic.tv_finance_num.setText(jsonArray.getJSONObject(position)
						.getString("money"));
			} catch (Exception e) {
				System.out.println("数据适配失败");
			}
		}
		return view;
	}

	class ItemControls {
		TextView tv_finance_date;
		TextView tv_finance_use;
		TextView tv_finance_num;
	}

}
