/*
 * Turns an array of notice JSON objects into list rows. When the last page looks full, it adds one
 * "load more" footer row. Each row is inflated fresh: unread notices (status "0") get a red title,
 * the first row gets its own icon and a top margin, the date is cut to 10 characters, and all
 * whitespace is removed from the content. The activity replaces or refreshes the data through
 * updateJsonArray.
 */
package com.oa.module.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Adapter_Notice extends BaseAdapter {
	private Context context; // 上下文
	private int mLayout; // 每个Item布局的ID
	private JSONArray jsonArray;
	private boolean isZero;

	public Adapter_Notice(Context convert, int layoutID, JSONArray jsonArray, boolean isZero) {
		context = convert;
		mLayout = layoutID;
		this.jsonArray = jsonArray;
		this.isZero = isZero;
	}

	@Override
	public int getCount() {
		// The footer appears only while isZero is false and the count is a multiple of 15. For
		// example, 30 items give 31 rows and 23 items give 23 rows. With 0 items and isZero still
		// false, the footer is the only row.
		if (isZero || jsonArray.length() % 15 != 0) {
			return jsonArray.length();
		}else{
			return jsonArray.length() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// If the position holds no JSON object, such as the footer position, the position itself
		// is returned as an Integer.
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
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		// This position is one past the last notice, which is the footer that getCount adds.
		if (position == jsonArray.length()) {
			inflater.inflate(mLayout, null);
			view = inflater.inflate(R.layout.listview_contacts_more, null);
		} else {
			view = inflater.inflate(mLayout, null);
			ItemControls ic = new ItemControls();
			ic.lv_img_notice = (ImageView) view.findViewById(R.id.lv_img_notice);
			ic.lv_tv_title = (TextView) view.findViewById(R.id.lv_tv_title);
			ic.lv_tv_date = (TextView) view.findViewById(R.id.lv_tv_date);
			ic.lv_tv_content = (TextView) view.findViewById(R.id.lv_tv_content);
			setImage(ic.lv_img_notice, position);
			try {
				if (jsonArray.getJSONObject(position).getString("status").equals("0")) {
					ic.lv_tv_title.setTextColor(context.getResources().getColor(R.color.red));
				}
				ic.lv_tv_title.setText(jsonArray.getJSONObject(position).getString("name"));
				// Only the first 10 characters of the date are kept. A shorter date throws, and
				// the catch skips setting the content.
				ic.lv_tv_date.setText(jsonArray.getJSONObject(position).getString("date").substring(0, 10));
				ic.lv_tv_content.setText(replaceBlank(jsonArray.getJSONObject(position).getString("content")));
			} catch (Exception e) {
				System.out.println("数据类型转换错误");
			}
			if (position == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				// setMargins takes pixels, so the first row's title is pushed down by 36 pixels
				// whatever the screen density.
				lp.setMargins(0, 36, 0, 0);
				ic.lv_tv_title.setLayoutParams(lp);
			}
		}
		return view;
	}

	class ItemControls {
		public ImageView lv_img_notice;
		public TextView lv_tv_title;
		public TextView lv_tv_date;
		public TextView lv_tv_content;
	}

	public void setImage(ImageView imageView, int position) {
		if (position == 0) {
			imageView.setImageResource(R.drawable.notice_1);
		} else {
			imageView.setImageResource(R.drawable.notice_2);
		}
	}

	public void updateJsonArray(JSONArray jsonArray) throws JSONException {
		this.jsonArray = jsonArray;
		notifyDataSetChanged();
	}

	/**
	 * isZero must be set before delegating, because notifyDataSetChanged makes the list call
	 * getCount again.
	 */
	public void updateJsonArray(JSONArray jsonArray, boolean isZero) throws JSONException {
		this.isZero = isZero;
		updateJsonArray(jsonArray);
	}

	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The pattern matches any run of whitespace, so replaceAll removes all of it: "a b\nc"
			// becomes "abc". A null input gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
