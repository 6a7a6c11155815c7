/*
 * Shows the WTR reminder when an alarm broadcast arrives. It reads the "zhouqi" setting from the
 * oa_setting preferences, then either always opens Activity_SetAlarm with a toast or does so only
 * on weekdays. initWtr is a variant that first asks the server for this month's WTR rows. It
 * reminds only if today's row has a blank id, and it reminds anyway if the request fails.
 */
package com.oa.module.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class SetAlarmReceiver extends BroadcastReceiver {

	/**
	 * Year and month placed into the initWtr request URL.
	 */
	private int toYear;
	private int toMonth;
	private int toDay;
	private Calendar today_Calendar;

	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		// A missing preference falls back to "allday", so the reminder shows every day by default.
		String zhouqi = context.getApplicationContext().getSharedPreferences("oa_setting",
				Context.MODE_PRIVATE).getString("zhouqi", "allday");
		
		Log.i("dev", "zhouqi="+zhouqi);
		
		// Any trimmed value other than "allday" selects the weekday-only rule.
		if (zhouqi.trim().equals("allday")) {
			// 每天都提醒
			Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
			Intent in = new Intent(context, Activity_SetAlarm.class);
			// NEW_TASK is needed because a receiver's Context is not an Activity, and starting an
			// activity from it otherwise fails.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		
		} else {
			//周一至周五提醒 包含周六日就不提醒
			
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			//将时区设置为东八区
			TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
			// Setting the zone after setTime makes the fields recompute for GMT+8, so the weekday
			// is the date in UTC+8 whatever the device zone is; for example, 23:00 UTC on a Friday
			// reads as Saturday (7), and no reminder is shown.
			c.setTimeZone(tz); 

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is compared below as a string.
			String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK)).trim();
			
			Log.i("dev", "星期="+mWay);
			
			//1=周日 7=周六
			if(!(mWay.equals("1")||mWay.equals("7"))){
				Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
				Intent in = new Intent(context, Activity_SetAlarm.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}			
		
		}
		

	}
	
	
	
	private void initWtr(final Context context, final Intent intent, final String zhouqi) {
		
		String url = null;
		// The notiming flag picks the endpoint: "1" uses phone4.do and "2" uses phone.do; any
		// other value leaves url null.
		if (OA_Application.getInstance().notiming.equals("1")) {
			url = OA_Application.getInstance().HTTP
					+ "phone4.do?" + "method=getmywtr&"
					+ "key=" + OA_Application.getInstance().key + "&"
					+ "year=" + toYear + "&" 
					+ "month=" + toMonth + "";
			
		}else if (OA_Application.getInstance().notiming.equals("2")) {
			url = OA_Application.getInstance().HTTP
					+ "phone.do?" + "method=getmywtr&"
					+ "key=" + OA_Application.getInstance().key + "&"
					+ "year=" + toYear + "&" 
					+ "month=" + toMonth + "";
		}
		
		
		
		// A final copy of url lets the anonymous handler log it in onStart.
		final String urlString = url;
		HttpUtil.get(new AsyncHttpClient(), url, new JsonHttpResponseHandler(
				OA_Application.getInstance().Charset) {

			

			@Override
			public void onStart() {
				super.onStart();

				System.out.println("请求网络：" + urlString);
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);

				System.out.println(response);
				try {
					JLog.e(response.toString());

					Date date = new Date();
					// Today is formatted as yyyy-MM-dd in the device's default zone to match each
					// row's wdate, unlike the GMT+8 weekday check below.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = format.format(date);

					// Every row dated today with a blank id triggers a reminder, so duplicate
					// matching rows each start the activity.
					for (int i = 0; i < response.length(); i++) {
						if (response.getJSONObject(i).getString("wdate")
								.equals(dateString)
								&& response.getJSONObject(i).getString("id")
										.trim().equals("")) {
							//没填写
							if (zhouqi.trim().equals("allday")) {
								// 没周期限制 每天都提醒 
								Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
								Intent in = new Intent(context, Activity_SetAlarm.class);
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
							
							} else {
								//周一至周五提醒 包含周六日就不提醒
								
								Calendar c = Calendar.getInstance();
								c.setTime(new Date());
								//将时区设置为东八区
								TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
								c.setTimeZone(tz); 
			
								String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK)).trim();
								
								Log.i("dev", "星期="+mWay);
								
								//1=周日 7=周六
								if(!(mWay.equals("1")||mWay.equals("7"))){
									Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
									Intent in = new Intent(context, Activity_SetAlarm.class);
									in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(in);
								}			
							
							}
						}
					}

				} catch (JSONException e) {
					// A malformed row ends the loop and shows only a toast.
					JToast.show(context, "服务器返回数据异常");

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {

				// On request failure the user is told the fill status is unknown and is reminded
				// anyway, under the same weekday rule.
				if (zhouqi.trim().equals("allday")) {
					// 没周期限制 每天都提醒
					Toast.makeText(context, "请求服务器失败，无法获取今天是否已填WTR", Toast.LENGTH_LONG).show();
					Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(context, Activity_SetAlarm.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				
				} else {
					//周一至周五提醒 包含周六日就不提醒
					
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					//将时区设置为东八区
					TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
					c.setTimeZone(tz); 

					String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK)).trim();
					
					Log.i("dev", "星期="+mWay);
					
					//1=周日 7=周六
					if(!(mWay.equals("1")||mWay.equals("7"))){
						Toast.makeText(context, "请求服务器失败，无法获取今天是否已填WTR", Toast.LENGTH_LONG).show();
						Toast.makeText(context, "WTR提醒时间到！", Toast.LENGTH_SHORT).show();
						Intent in = new Intent(context, Activity_SetAlarm.class);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					}			
				
				}
				
			}
		});
		
	}
	
}
