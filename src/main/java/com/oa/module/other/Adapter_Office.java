/*
 * Feeds office rows from a JSONArray into a ListView. update supplies the array, the total count
 * and the search keyword. getCount adds one load-more row while fewer rows are loaded than the
 * total. Each data row renders its oaddress through Html.fromHtml with the first keyword match
 * wrapped in a colored font tag, and shows a marker image when ostate is "0".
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

public class Adapter_Office extends BaseAdapter{

	private Context context;
	private JSONArray jsonArray;
	private int layout;
	private String keyStr;
	/**
	 * Total row count from the last update. It is 0 until then, so no load-more row appears before
	 * the first update.
	 */
	private int size;
	private static final String HEAD = "<font color='#fb783e'>";
	private static final String TAIL = "</font>";
	
	/**
	 * Resolves an img tag's source as an integer resource id, and a non-numeric source throws
	 * NumberFormatException.
	 */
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
	
	public Adapter_Office(Context context,JSONArray jsonArray,int layout,String keyStr) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.layout = layout;
		this.keyStr = keyStr;
	}
	
	@Override
	public int getCount() {
		// For example, 10 loaded of size 25 gives 11 rows, the last being the load-more row, while
		// 25 of 25 gives 25.
		return jsonArray.length()<size?jsonArray.length()+1:jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the load-more position.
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
		if(position == jsonArray.length()){
			view = inflater.inflate(R.layout.listview_contacts_more, null);
			TextView lv_tv_txl_more = (TextView)view.findViewById(R.id.lv_tv_txl_more);
		}
		else{
			view = inflater.inflate(layout, null);
			TextView lv_tv_office_content = (TextView)view.findViewById(R.id.lv_tv_office_content);
			ImageView lv_img_office_tingyong = (ImageView)view.findViewById(R.id.lv_img_office_tingyong);
			try {
				String oaddress = jsonArray.getJSONObject(position).getString("oaddress");
				String ostate = jsonArray.getJSONObject(position).getString("ostate");

				String str = setColor(oaddress);
				if(ostate.equals("0")){
					lv_img_office_tingyong.setVisibility(View.VISIBLE);
				}
				System.out.println(str);
				lv_tv_office_content.setText(Html.fromHtml(str,imageGetter,null));
			} catch (JSONException e) {
				System.out.println("jsonArray错误");
			}
		}
		return view;
	}

	public void update(JSONArray jsonArray,String size,String keyStr) {
		this.jsonArray = jsonArray;
		// The total arrives as text, and a non-numeric value throws NumberFormatException before
		// the adapter is notified.
		this.size = Integer.valueOf(size);
		this.keyStr = keyStr;
		notifyDataSetChanged();
	}

	public String setColor(String str){
		// Only the first match is wrapped, so "abcde" with keyword "cd" becomes "ab" + HEAD + "cd"
		// + TAIL + "e".
		int a = str.indexOf(keyStr);
		if(a!=-1){
			str = str.substring(0,a)+HEAD+str.substring(a,keyStr.length()+a)
					+TAIL+str.substring(keyStr.length()+a,str.length());
		}
		return str;
	}
}
