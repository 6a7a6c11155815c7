/*
 * Feeds order rows from a JSONArray into Activity_Order's list. update supplies the array, the
 * total count and the keyword. While fewer rows are loaded than the total, getCount adds a
 * load-more row at index jsonArray.length(), which the activity treats as a next-page request.
 * Each order row shows psname and pscode with the first keyword match highlighted, and shows a
 * marker image when state equals "过期".
 */
package com.oa.module.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Order extends BaseAdapter{
	private Context context;
	private JSONArray jsonArray;
	private int layout;
	private String keyStr;

	/**
	 * Total from the server, set by update. It stays 0 before the first response, so the empty
	 * list shows no load-more row.
	 */
	private int size;
	private static final String HEAD = "<font color='#fb783e'>";
	private static final String TAIL = "</font>";

	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
		@Override  
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);  
			//根据id从资源文件中获取图片对象  
			Drawable d = context.getResources().getDrawable(id); 
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
			return d;  
		}  
	};  

	public Adapter_Order(Context context,JSONArray jsonArray,int layout,String keyStr) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.layout = layout;
		this.keyStr = keyStr;
	}

	@Override
	public int getCount() {
		// For example, 10 loaded of 25 gives 11 rows, and once all 25 are loaded there is no extra
		// row.
		return jsonArray.length()<size?jsonArray.length()+1:jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			if(position!=jsonArray.length())
				object = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			System.out.println("jsonArray错误");
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		// The load-more row uses its own layout and carries no data.
		if(position == jsonArray.length()){
			view = inflater.inflate(R.layout.listview_contacts_more, null);
			TextView lv_tv_txl_more = (TextView)view.findViewById(R.id.lv_tv_txl_more);
		}
		else{
			view = inflater.inflate(layout, null);
			TextView lv_tv_office_content = (TextView)view.findViewById(R.id.lv_tv_order_content);
			TextView lv_tv_office_code = (TextView)view.findViewById(R.id.lv_tv_order_code);
			ImageView lv_img_order_guoqi = (ImageView)view.findViewById(R.id.lv_img_order_guoqi);
			try {
				String oaddress = jsonArray.getJSONObject(position).getString("psname");
				String state = jsonArray.getJSONObject(position).getString("state");

				String str = setColor(oaddress);
				if(state.equals("过期")){
					lv_img_order_guoqi.setVisibility(View.VISIBLE);
				}
				// setColor returns HTML, so both fields go through Html.fromHtml to render the
				// highlight.
				lv_tv_office_code.setText(Html.fromHtml(setColor(jsonArray.getJSONObject(position).getString("pscode"))));
				lv_tv_office_content.setText(Html.fromHtml(str));
			} catch (JSONException e) {
				System.out.println("jsonArray错误");
			}
		}
		return view;
	}

	public void update(JSONArray jsonArray,String size,String keyStr) {
		this.jsonArray = jsonArray;
		// Integer.valueOf throws NumberFormatException on a non-numeric total, after the array has
		// already been swapped but before notifyDataSetChanged.
		this.size = Integer.valueOf(size);
		this.keyStr = keyStr;
		notifyDataSetChanged();
	}

	public String setColor(String str){
		// Only the first occurrence is wrapped, so pscode "A12B" with keyword "12" becomes "A" +
		// HEAD + "12" + TAIL + "B".
		int a = str.indexOf(keyStr);
		if(a!=-1){
			str = str.substring(0,a)+HEAD+str.substring(a,keyStr.length()+a)
					+TAIL+str.substring(keyStr.length()+a,str.length());
		}
		return str;
	}
}
