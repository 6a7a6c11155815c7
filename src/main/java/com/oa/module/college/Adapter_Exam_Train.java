/*
 * Adapts a paged JSON array of training or exam records into list rows, adding a trailing "load
 * more" row while more pages may exist. getCount and getView both treat the position equal to the
 * array length as that extra row. type picks which state-to-icon table setImageView uses.
 * updateJsonArray is called after each page load to swap the array and set isZero, which hides the
 * extra row once the server returns an empty page.
 */
package com.oa.module.college;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Exam_Train extends BaseAdapter {

	/**
	 * 0 or 1 selects the training status table in setImageView; any other value selects the exam
	 * table.
	 */
	private int type;
	private Context context;

	private JSONArray jsonArray;
	//是否已经加载全
	private boolean isZero;

	public Adapter_Exam_Train(Context context, JSONArray jsonArray, int type) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;
		this.type = type;
	}

	@Override
	public int getCount() {
		// The extra row appears only while isZero is false and the count is a multiple of 10. For
		// example, 20 records give 21 rows, 15 records give 15, and an empty array with isZero
		// false gives the single "more" row.
		return !isZero && jsonArray.length() % 10 == 0 ? jsonArray.length() + 1
				: jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Starts as the boxed position, so the "more" row, or any entry that is not an object,
		// returns an Integer instead of a JSONObject.
		Object jsonObject = position;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("转换结果失败");
		}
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
		// This position exists only when getCount added the extra row.
		if (position == jsonArray.length()) {
			view = inflater.inflate(R.layout.item_college_more, null);
		} else {
			view = inflater.inflate(R.layout.item_college_main, null);
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				// state must be an integer string; a non-numeric value throws
				// NumberFormatException, which the JSONException catch does not handle.
				int state = Integer.valueOf(jsonObject.getString("state"));
				ItemControls itemControls = new ItemControls();
				itemControls.tv_title = (TextView) view
						.findViewById(R.id.tv_title);
				itemControls.img_status = (ImageView) view
						.findViewById(R.id.img_status);
				itemControls.tv_way = (TextView) view.findViewById(R.id.tv_way);
				itemControls.tv_date = (TextView) view
						.findViewById(R.id.tv_date);
				setImageView(itemControls.img_status, itemControls.tv_title,
						state);
				itemControls.tv_title.setText(jsonObject.getString("title"));
				if (jsonObject.getString("online").equals("0")) {
					itemControls.tv_way.setText("线下");
				} else {
					itemControls.tv_way.setText("在线");
				}
				itemControls.tv_date.setText(jsonObject.getString("starttime"));
			} catch (JSONException e) {
				JToast.show(context, "数据异常");
			}
		}
		return view;
	}

	/**
	 * The same state number means different things by type: in the exam table 0 shows the green
	 * passed icon, while in the training table 0 shows the yellow registration icon.
	 */
	public void setImageView(ImageView imageView, TextView textView, int state) {
		// type 0、1 为培训，其余为考试
		if (type == 0 || type == 1) {
			switch (state) {
			case 0:
				imageView.setImageResource(R.drawable.coll_baomingzhong);
				textView.setTextColor(context.getResources().getColor(
						R.color.college_yellow));
				break;
			case 1:
				imageView.setImageResource(R.drawable.coll_shenhezhong);
				textView.setTextColor(context.getResources().getColor(
						R.color.college_pink));
				break;
			case 2:
				imageView.setImageResource(R.drawable.coll_yishenhe);
				textView.setTextColor(context.getResources().getColor(
						R.color.college_green));
				break;
			case 3:
				imageView.setImageResource(R.drawable.coll_yijiesu);
				textView.setTextColor(context.getResources().getColor(
						R.color.college_gray));
				break;
			case 4:
				imageView.setImageResource(R.drawable.coll_weitongguo);
				textView.setTextColor(context.getResources().getColor(
						R.color.college_red));
				break;
			default:
				break;
			}
		} else {
			//考试
			switch (state) {
			case 0:
				imageView.setImageResource(R.drawable.coll_yitongguo);
				textView.setTextColor(context.getResources().getColor(R.color.college_green));
				break;
			case 1:
				imageView.setImageResource(R.drawable.coll_weitongguo);
				textView.setTextColor(context.getResources().getColor(R.color.college_red));
				break;
			case 2:
				imageView.setImageResource(R.drawable.coll_shenhezhong);
				textView.setTextColor(context.getResources().getColor(R.color.college_pink));
				break;
			// The exam table stops at 3; any higher state keeps the layout's default icon and
			// colour.
			case 3:
				imageView.setImageResource(R.drawable.coll_yiquxiao);
				textView.setTextColor(context.getResources().getColor(R.color.college_gray));
				break;
			}
		}
	}

	class ItemControls {
		public TextView tv_title;
		public ImageView img_status;
		public TextView tv_way;
		public TextView tv_date;
	}

	/**
	 * Once isZero is true it stays true until another call passes false, so the "more" row stays
	 * hidden even if the length is a multiple of 10.
	 */
	public void updateJsonArray(JSONArray jsonArray, boolean isZero)
			throws JSONException {
		this.jsonArray = jsonArray;
		this.isZero = isZero;
		notifyDataSetChanged();
	}
}
