/*
 * Binds a list of JSON records to rows. Each row shows the record's psname, coloured by wstatus,
 * and its start-end time range. getView reads the fields directly from the JSONObject at each
 * position and formats the decimal-hour times through parseTime. The time text is left unset when
 * the application's notiming flag equals "1".
 */
package com.oa.module.wtr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Wtr_ListView extends BaseAdapter {
	/**
	 * The caller's list is stored by reference, not copied; getView reads it afresh on every call.
	 */
	private ArrayList<JSONObject> jsonArray;
	private Context context;

	public Adapter_Wtr_ListView(ArrayList<JSONObject> todayWtrData, Context context) {
		this.jsonArray = todayWtrData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return jsonArray != null ? jsonArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// The convertView passed in is replaced, so a new row is inflated every time.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wtr_listview, null);

			TextView order_TextView = (TextView) convertView.findViewById(R.id.order_TextView);
			TextView time_TextView = (TextView) convertView.findViewById(R.id.time_TextView);

			order_TextView.setText(jsonArray.get(position).getString("psname"));
			String startTime = jsonArray.get(position).get("wstime").toString();
			String endTime = jsonArray.get(position).get("wetime").toString();
			// A wstatus of 2 is green, -9 is red, and any other value is yellow.
			if (jsonArray.get(position).getInt("wstatus") == 2) {
				order_TextView.setTextColor(context.getResources().getColor(R.color.green_c));
			} else if (jsonArray.get(position).getInt("wstatus") == -9) {
				order_TextView.setTextColor(context.getResources().getColor(R.color.red_c));
			} else {
				order_TextView.setTextColor(context.getResources().getColor(R.color.yellow_c));
			}
			if (!OA_Application.getInstance().notiming.equals("1")) {
				time_TextView.setText(parseTime(startTime) + "-" + parseTime(endTime));
			}
		} catch (JSONException e) {
			// If a field is missing or has the wrong type, a toast is shown and the row is
			// returned partly filled.
			JToast.show(context, "Json数据格式异常");
		}
		return convertView;
	}

	/**
	 * Turns decimal hours into "HH:mm" text. For "9.5", the hour is "09" and the minutes round to
	 * 30, giving "09:30". For "14", the minutes are 0, padded to "00", giving "14:00".
	 */
	private String parseTime(String startTime) {
		// A time that isn't numeric throws NumberFormatException, which the JSONException catch in
		// getView does not handle.
		double stime = Double.parseDouble(startTime);

		String startHour = "";
		String startMin = "";

		if ((int) stime < 10) {
			startHour = "0" + (int) stime;
		} else {
			startHour = (int) stime + "";
		}
		long smin = Math.round((stime - (int) stime) * 60);
		if (smin < 10) {
			startMin = "0" + smin;
		} else {
			startMin = smin + "";
		}
		return startHour + ":" + startMin;

	}
}
