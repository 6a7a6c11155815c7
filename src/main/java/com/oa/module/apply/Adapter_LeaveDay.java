/*
 * Adapter over a JSON array, one row per element. Each row shows the element's name, and when the
 * element's time is not null it also shows, in red HTML font, the adjustable hours after the name.
 * getCount follows the array length, while getItem and getItemId both return the position.
 */
package com.oa.module.apply;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Adapter_LeaveDay extends BaseAdapter
{
	private Context context;
	private JSONArray jArray;
	public Adapter_LeaveDay(Context context, JSONArray jArray)
	{
		super();
		this.context = context;
		this.jArray = jArray;
	}

	@Override
	public int getCount()
	{
		return jArray.length();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			v = LayoutInflater.from(context)
					.inflate(R.layout.spinner_testcolor, null);
		}
		TextView projectName_TextView = (TextView) v.findViewById(R.id.projectName_TextView);
		try
		{
			// isNull is also true when the key is absent, so such items show the plain name.
			if (jArray.getJSONObject(position).isNull("time"))
			{
				projectName_TextView.setText(jArray.getJSONObject(position).getString("name"));
			}
			else
			{
				// Name in black, then the adjustable hours in red, e.g. time 4 yields the text
				// (可调4小时).
				projectName_TextView.setText(Html.fromHtml(getItem("#000000", jArray.getJSONObject(position).getString("name")) + getItem("#FF0000", "(可调"+jArray.getJSONObject(position).getString("time")+"小时)")));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return projectName_TextView;
	}

	private String getItem(String font ,String content)
	{
		
		// Wraps content in a font tag for Html.fromHtml, e.g. ("#FF0000", "x") gives <font
		// color="#FF0000">x</font>.
		return "<font color=\"" + font + "\">" + content + "</font>";
		
	}
}
