/*
 * Binds up to two JSON entries into freshly inflated rows, each showing a title and detail, with a
 * different background selector for entries whose "type" is "feedback". Tapping a row's image area
 * rebuilds the array without that entry and refreshes the list. It then posts message 3, with the
 * removed position in arg1, to the handler given at construction so the owning screen can react.
 */
package com.oa.module.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面中的ListView适配器
 */
public class Adapter_Main extends BaseAdapter {
	private Context context;// 上下文
	private int layout;// 布局
	private JSONArray jsonArray;// 数据
	private Handler handler;// 用于回调主界面改变数据

	public Adapter_Main(Context context, int mainListviewItem,
			JSONArray jsonArray, Handler mainListNoData) {
		this.context = context;
		this.layout = mainListviewItem;
		this.jsonArray = jsonArray;
		this.handler = mainListNoData;
	}

	/**
	 * Caps the row count at two: null or empty gives 0, one entry gives 1, and any longer array
	 * gives 2, so with 5 entries only positions 0 and 1 are ever bound.
	 */
	@Override
	public int getCount() {
		// 最多显示两条
		return jsonArray == null || jsonArray.length() == 0 ? 0 : jsonArray
				.length() < 2 ? jsonArray.length() < 2 && jsonArray.length() > 0 ? jsonArray
				.length() : 0 : 2;
	}

	/**
	 * Returns null instead of throwing when the entry at position is not a JSON object.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("getItem---Json解析错误");
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The bound position is captured for the click handler, which drops the entry at this
		// index: with entries A, B, C, tapping row 1 leaves A, C.
		int index = position;
		LayoutInflater inflater = LayoutInflater.from(context);// 获得Inflater
		// A new view is inflated on every call; convertView is not reused.
		View view = inflater.inflate(layout, null);// 组件从xml转化成view
		ItemControls ic = new ItemControls();// 获得view中的各个组件
		ic.linearLayout = (LinearLayout) view.findViewById(R.id.linear);// 获得控件
		ic.lv_main_img = (ImageView) view.findViewById(R.id.lv_main_img);// 获得控件
		ic.lv_main_tv_content = (TextView) view
				.findViewById(R.id.lv_main_tv_content);// 获得控件
		ic.lv_main_tv_title = (TextView) view
				.findViewById(R.id.lv_main_tv_title);// 获得控件
		ic.imageLineanrLayout = (LinearLayout) view
				.findViewById(R.id.imageLineanrLayout);// 获得控件

		// A missing "type", "title" or "detail" key throws here and shows a toast. The row keeps
		// whatever was set before the failure and gets no click listener, because the listener is
		// attached last.
		try {
			if (jsonArray.getJSONObject(position).getString("type")
					.equals("feedback")) {
				ic.linearLayout.setBackground(context.getResources()
						.getDrawable(R.drawable.selector_click_xueyuan_list));
			}
			ic.lv_main_tv_title.setText(jsonArray.getJSONObject(position)
					.getString("title"));
			ic.lv_main_tv_content.setText(jsonArray.getJSONObject(position)
					.getString("detail"));
			ic.imageLineanrLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 移除当前条目后刷新并通知主界面
						int i = 0;
						JSONArray temp = new JSONArray();
						while (i < jsonArray.length()) {
							if (index != i) {
								temp.put(jsonArray.getJSONObject(i));
							}
							i++;
						}
						jsonArray = temp;
						// The array is replaced before notifying so that getCount and getView read
						// the shortened data; a third entry can then move up into the two visible
						// rows.
						notifyDataSetChanged();
						Message msgHide = new Message();
						msgHide.arg1 = position;
						msgHide.what = 3;
						handler.sendMessage(msgHide);
					} catch (JSONException e) {
						JToast.show(context, "服务器返回数据异常");
					}

				}
			});

		} catch (JSONException e1) {
			JToast.show(context, "服务器返回数据异常");
		}
		return view;
	}

	class ItemControls {
		public LinearLayout linearLayout;
		public ImageView lv_main_img;
		public TextView lv_main_tv_title;
		public TextView lv_main_tv_content;
		public LinearLayout imageLineanrLayout;
	}

}
