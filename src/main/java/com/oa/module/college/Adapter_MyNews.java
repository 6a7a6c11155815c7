/*
 * Adapts a paged JSON array of news items into rows showing title, date and detail, plus a
 * trailing "load more" row while more pages may exist. The extra row sits at the position equal to
 * the array length. updateJsonArray swaps in the grown array after each page and records whether
 * the last page came back empty.
 */
package com.oa.module.college;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_MyNews extends BaseAdapter {
	private Context context;

	private JSONArray jsonArray;
	//是否已经加载全
	private boolean isZero;

	public Adapter_MyNews(Context context, JSONArray jsonArray) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// With 10 items and isZero false there are 11 rows; with 7 items there are 7, because a
		// short page means no more data.
		return !isZero && jsonArray.length() % 10 == 0 ? jsonArray.length() + 1
				: jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object jsonObject = position;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("转换结果失败");
		}
		// Returns the boxed position when the lookup fails, such as for the "more" row.
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The position equal to the array length can only be reached when getCount included the
		// extra row.
		if (position == jsonArray.length()) {
			view = inflater.inflate(R.layout.item_college_more, null);
		} else {
			view = inflater.inflate(R.layout.item_college_news, null);
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				ItemControls itemControls = new ItemControls();
				itemControls.tv_title = (TextView) view
						.findViewById(R.id.tv_title);
				itemControls.tv_date = (TextView) view
						.findViewById(R.id.tv_date);
				itemControls.tv_content = (TextView) view
						.findViewById(R.id.tv_content);

				itemControls.tv_title.setText(jsonObject.getString("title"));
				itemControls.tv_date.setText(jsonObject.getString("datetime"));
				itemControls.tv_content.setText(jsonObject.getString("detail"));
			} catch (JSONException e) {
				JToast.show(context, "数据异常");
			}
		}
		return view;
	}

	class ItemControls {
		public TextView tv_title;
		public TextView tv_date;
		public TextView tv_content;
	}

	/**
	 * Passing isZero true removes the "more" row on the next refresh.
	 */
	public void updateJsonArray(JSONArray jsonArray, boolean isZero)
			throws JSONException {
		this.jsonArray = jsonArray;
		this.isZero = isZero;
		notifyDataSetChanged();
	}
}
