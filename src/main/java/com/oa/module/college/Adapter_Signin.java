/*
 * Shows sign-in records from a JSON array as list rows, each with a title, an online or offline
 * label and a start time. After the records it can add one extra "more" row. That row appears only
 * when isZero is false and the record count is a multiple of ten. updateJsonArray swaps in a new
 * array and flag, then refreshes the list. getView inflates a new view on every call and never
 * reuses convertView.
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

public class Adapter_Signin extends BaseAdapter {     

	private Context context;
	private JSONArray jsonArray;
	private boolean isZero;
	
	public Adapter_Signin(Context context, JSONArray jsonArray)
	{
		this.context = context;
		this.jsonArray = jsonArray;
	}
    
	@Override
	public int getCount() {
		// Example: 20 records with isZero false give 21 rows, the last being the "more" row. 23
		// records give just 23 rows. With 0 records and isZero false, the only row is the "more"
		// row.
		return (this.isZero || (jsonArray.length()%10)!=0)?jsonArray.length():jsonArray.length()+1;
	}
	
	@Override
	public Object getItem(int position) {
		// The boxed position is the fallback result when no JSON object exists at that index, such
		// as for the "more" row.
		Object object = position;
		try
		{
			object = jsonArray.getJSONObject(position);
		}
		catch(JSONException e)
		{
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

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = null;
		
		// Only the extra row that getCount adds past the data reaches this index.
		if(position == jsonArray.length())
		{
			view = inflater.inflate(R.layout.item_college_more, null);
		}
		else
		{
			view  = inflater.inflate(R.layout.item_college_signin, null);
			
			try {
				JSONObject tmp = jsonArray.getJSONObject(position);
				
				ItemControls itemControls = new ItemControls();
				itemControls.tv_title = (TextView) view.findViewById(R.id.tv_title);
				itemControls.img_qrcode = (ImageView) view.findViewById(R.id.img_qrcode);
				itemControls.tv_way = (TextView) view.findViewById(R.id.tv_way);
				itemControls.tv_date = (TextView) view.findViewById(R.id.tv_date);
				
				itemControls.tv_title.setText(tmp.getString("title"));
				// Only the exact string "0" shows the offline label; any other value shows the
				// online label.
				if(tmp.getString("online").equals("0")){
					itemControls.tv_way.setText("线下");
				}else {
					itemControls.tv_way.setText("线上");
				}
				itemControls.tv_date.setText(tmp.getString("starttime"));			
				
			} catch (JSONException e) {
				JToast.show(context, "数据异常");
			}
		}
		return view;
	}
/**
 * Callers pass isZero true once a fetch has returned nothing, which drops the "more" row even when
 * the count is a multiple of ten.
 */
public void updateJsonArray(JSONArray jsonArray, boolean isZero) throws JSONException{
    	
    	this.jsonArray = jsonArray;
    	this.isZero = isZero;
    	notifyDataSetChanged();
    }

class ItemControls
{
  public  TextView tv_title, tv_way, tv_date;
  public  ImageView img_qrcode;
}
}
