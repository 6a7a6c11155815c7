package com.oa.module.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jj.http.Base64;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.CarUserBean3;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_caruse extends BaseAdapter {
	private List<CarUserBean3> carlist=new ArrayList<CarUserBean3>();
	private List<CarUserBean3> carlista=new ArrayList<CarUserBean3>();
	private List<CarUserBean3> carlistb=new ArrayList<CarUserBean3>();
	private Activity_Caruser context;
	private Dao<CarUserBean3, Integer> dao;
	private TextView tv_li_time;
	private TextView tv_li_timelong;
	private TextView tv_li_distance;
	private String timeString; 
	private StringBuffer sBuffer;
	int falg;
	private NetworkInfo ni;
	private Handler handler;
	private int width;
	private MyProgressDialog customProgressDialog;
	private String key;
	private int hight;
	private String info="";
	private AsyncHttpClient httpClient;
	Handler cancelRequestHandler = new Handler();
	String internt;
	private int year;
	private int month;
	private int day;
	private int H;
	private int M;
	private int S;
	private int day1;
	private int H1;
	private int M1;
	private int S1;
	int result_double;
	 
	public Adapter_caruse(Activity_Caruser context,List<CarUserBean3> carlist,Dao<CarUserBean3, Integer> dao, 
			int width ,Handler handler,String key) {
		this.context =context;
		this.carlist = carlist;
		this.dao=dao;
		this.width=width;
		this.handler=handler;
		this.key=key;
		initHttpClientConfig();
	}

	public int getCount() {
		return carlist == null ? 0 : carlist.size();
	}

	public Object getItem(int position) {
		return carlist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	private TextView tv_upload;

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_li_car, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_li);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);
		layout.setLayoutParams(params);
		layout.setOnTouchListener(new MYOnTouchListener(position));
		TextView tView = (TextView) view.findViewById(R.id.item_li_delete);
		tView.setWidth(width / 4);
		tView.setOnClickListener(new MyDeleteonclick(position));
		tv_li_time=(TextView) view.findViewById(R.id.li_car_time);
		tv_li_timelong=(TextView) view.findViewById(R.id.li_car_timelong);
		tv_li_distance=(TextView) view.findViewById(R.id.li_car_distance);
		tv_li_time.setText(carlist.get(position).getStartTime());
		tv_upload=(TextView)view.findViewById(R.id.tv_upload);
		if (carlist.get(position).getColorupdate().equals("no")) {
			tv_upload.setBackgroundResource(R.drawable.tv_car_upload);
		} else {
			tv_upload.setBackgroundResource(R.drawable.tv_car_bg_up);
			tv_upload.setText("已经上传");
			tv_upload.setClickable(false);
		}
		tv_upload.setOnClickListener(new MyOnclick(position));
		int panduan=0;
		panduan=carlist.get(position).getEndMileage();
		if(panduan==0)
		{
			tv_li_distance.setText(Html.fromHtml("<font color='red'>未下车</font>"));
			tv_li_timelong.setText(Html.fromHtml("<font color='red'>未下车</font>"));
		}
		else
		{
			int distance=carlist.get(position).getEndMileage();
			int distance1=carlist.get(position).getStartMileage();
			int distance3=distance-distance1;
			tv_li_distance.setText(new StringBuilder().append(distance3).append("公里"));
			String starttime=carlist.get(position).getStartTime();
			String endtime=carlist.get(position).getEndTime();
			initDaojishi(starttime, endtime,1);
		}
		return view;
	}
	private void initDaojishi(String starttime,String endtime,int key)
	{
        String temp[]=starttime.substring(0, 19).split(" ");//年月日，时分秒
        String date=temp[0];//年月日
        String time=temp[1];//时分秒
        
        String dates[]=date.split("-");//取年月日
        
        int year=Integer.parseInt(dates[0]);//年
        int month=Integer.parseInt(dates[1]);//月
        int day=Integer.parseInt(dates[2]);//日
        
        String times[]=time.split(":");//取时分秒
        
        int hour=Integer.parseInt(times[0]);//时
        int minute=Integer.parseInt(times[1]);//分
        int second=Integer.parseInt(times[2]);//秒
        
        int timestart=(int)(new java.util.GregorianCalendar(year,month-1,day,hour,minute,second).getTimeInMillis()/1000);
        
        String temp1[]=endtime.substring(0, 19).split(" ");//年月日，时分秒
        String date1=temp1[0];//年月日
        String time1=temp1[1];//时分秒
        
        String dates1[]=date1.split("-");//取年月日
        
        int year1=Integer.parseInt(dates1[0]);//年
        int month1=Integer.parseInt(dates1[1]);//月
        int day1=Integer.parseInt(dates1[2]);//日
        
        String times1[]=time1.split(":");//取时分秒
        
        int hour1=Integer.parseInt(times1[0]);//时
        int minute1=Integer.parseInt(times1[1]);//分
        int second1=Integer.parseInt(times1[2]);//秒
        
        int timeend=(int)(new java.util.GregorianCalendar(year1,month1-1,day1,hour1,minute1,second1).getTimeInMillis()/1000);

        result_double=timeend-timestart;   
        
        int day_int=result_double/24/60/60; 
        int result_double2=result_double%(24*60*60);//取余天的秒数    
        
        int hour_int = (result_double2)/60/60;//取小时
        result_double2=result_double2%(60*60);//取余小时的秒数 
        
        int minute_int = (result_double2)/60;//取分钟
        result_double2=result_double2%(60);//取余分钟的秒数
        int second_int = result_double2;//取余秒
        
        if(day_int*24+hour_int>0)
        {
        	tv_li_timelong.setText(new StringBuilder().append(day_int*24+hour_int ).append(" ").append("小时 ")
                    .append(minute_int).append(" ").append("分钟 ")
                    .append(second_int).append(" ").append("秒"));
        }
        else if(minute_int>0)
        {
        	tv_li_timelong.setText(new StringBuilder().append(minute_int ).append(" ").append("分钟 ")
                    .append(second_int).append(" ").append("秒"));
        }
        else
        {
        	tv_li_timelong.setText(new StringBuilder().append(second_int).append(" ").append("秒"));
        	
        	switch (key) {
			case 0:
				int reverse=timestart-timeend;
				break;

			default:
				break;
			}
        }

	}
	public void Submit(final int position)
	{
		if(!key.equals("")){
		if(OA_Application.getInstance().key!=null){
			key=OA_Application.getInstance().key;
		}
		customProgressDialog =  new MyProgressDialog(context,R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    customProgressDialog.setCancelable(true);
		customProgressDialog.setCanceledOnTouchOutside(false);
		final JProgressDialog progressDialog = JProgressDialog.createDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		new Thread(){
		public void run() {
		final String url = OA_Application.getInstance().HTTP+"phone5_3.do?method=submitUseCarRecord&key="+key;
		final RequestParams params=new RequestParams();
		String dat=Data(position);
		params.put("data",dat);
		context.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				cancelRequestHandler.postDelayed(cancelRequestRunnable, 70000L);
				
				post(context, url, params,new  JsonHttpResponseHandler(OA_Application.getInstance().Charset) {
					public void onStart(){
						super.onStart();
						if(context != null && !context.isFinishing() && progressDialog != null) {
							progressDialog.dismiss();
							customProgressDialog.show();
						} else if(httpClient != null) {
							httpClient.cancelRequests(context, true);
						}	
					}
					 
					
					public void onCancel(){
						super.onCancel();
						if(context != null && !context.isFinishing()) {
							httpClient.cancelRequests(context, true);
							customProgressDialog.dismiss();
							JToast.show(context, "上传操作已取消");
							cancelRequestHandler.removeCallbacks(cancelRequestRunnable);
						}
					}
				
					public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject errorResponse){
						JToast.show(context, "请求服务器失败，请稍后重试···");
						customProgressDialog.dismiss();
						httpClient.cancelRequests(context, true);
						}
					public void onFailure(int statusCode,Header[] headers,String responseString ,Throwable throwable){
						JToast.show(context, "请求服务器失败，请稍后重试···");
						customProgressDialog.dismiss();
						httpClient.cancelRequests(context, true);
						}
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONArray errorResponse){
						JToast.show(context, "请求服务器失败，请稍后重试···");
						customProgressDialog.dismiss();
						httpClient.cancelRequests(context, true);
						}
					public void onFinish(){
						super.onFinish();
						customProgressDialog.dismiss();
						cancelRequestHandler.removeCallbacks(cancelRequestRunnable);
					}
					
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						try {
							falg = response.getInt("status");
							info = response.getString("info");
							if(falg == 1) {
								JToast.show(context, "上传用车记录成功", 1);
								try {
									SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									timeString = format.format(new Date());
									carlist.get(position).setNowTime(timeString);
									carlist.get(position).setColorupdate("yes");
									dao.update(carlist.get(position));
									carlist = new ArrayList<CarUserBean3>();
									carlist = dao.queryBuilder().query(); 
									carlista = new ArrayList<CarUserBean3>();
									for(int i=0;i<carlist.size();i++)
									{
										if(carlist.get(i).getColorupdate().equals("yes"))
										{
											carlista.add(carlist.get(i));
											System.out.println("carlist"+carlist.get(i));
											carlist.remove(i);
											i--;
										}
									}
									int cishu=carlista.size();
									for(int i=0;i<cishu;i++)
									{
										System.out.println("冒泡i"+carlista.size());
										for(int j=1;j<carlista.size();j++)
										{
											for(int m=0;m<cishu-j;m++)
											{
												initDaojishi(carlista.get(m).getNowTime(), carlista.get(m+1).getNowTime(), 0);
												if(result_double<0)
												{
													carlistb=new ArrayList<CarUserBean3>();
													carlistb.add(carlista.get(m));
													carlista.set(m, carlista.get(m+1));
													carlista.set(m+1, carlistb.get(0));
													System.out.println("冒泡m"+carlista.get(m).getNowTime());
													System.out.println("冒泡m+1"+carlista.get(m+1).getNowTime());
												}
											}
										}
							           }
									for(int i=carlista.size()-1;i>=0;i--)
									{
										System.out.println("carlista"+carlista.get(i).getNowTime());
										carlist.add(carlista.get(i));
									}
									notifyDataSetChanged();
									tv_upload.setClickable(false);
								} catch (SQLException e) {
									e.printStackTrace();
									System.out.println("JSONException");
								}
							}else {
								initDialog(info);
							}
						} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(context, "服务器返回数据异常");
						}

					}
				},60);
				}
			
		  });
			}
		}.start();
		}
	}
	public String Data(int position)
	{
		sBuffer=new StringBuffer();
		sBuffer.append("{");
		sBuffer.append("\"task\":");
		try {
			sBuffer.append("\""+URLEncoder.encode(carlist.get(position).getCarRenWu(), OA_Application.getInstance().Charset)+"\",");
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException");
		}
		sBuffer.append("\"startTime\":");
		sBuffer.append("\""+carlist.get(position).getStartTime()+"\",");
		sBuffer.append("\"startLongtitude\":");
		sBuffer.append("\""+carlist.get(position).getStartLongtitude()+"\",");
		sBuffer.append("\"startLatitude\":");
		sBuffer.append("\""+carlist.get(position).getStartLatitude()+"\",");
		sBuffer.append("\"isTempCar\":");
		if(carlist.get(position).isTemp() ==  true) {
			sBuffer.append("1,");
		} else {
			sBuffer.append("0,");
		}
		sBuffer.append("\"startPic\":");
		try {
			sBuffer.append("\""+URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carlist.get(position).getStartPic()),100), OA_Application.getInstance().Charset)+"\",");
			sBuffer.append("\"startCarNumberPic\":");
			if(carlist.get(position).getCarNumberPic1()!=null&&!carlist.get(position).getCarNumberPic1().equals("")){
			sBuffer.append("\""+URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carlist.get(position).getCarNumberPic1()),100), OA_Application.getInstance().Charset)+"\",");
			}
			else
			{
				sBuffer.append("\"" + URLEncoder.encode(bitmaptoBase64(
							BitmapFactory.decodeResource(context.getResources(), R.drawable.zanwutupian),100),
						OA_Application.getInstance().Charset) + "\",");
			
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			RandomAccessFile randomAccessFile = new RandomAccessFile(Environment.getExternalStorageDirectory()+"\u0001.txt", "rw");
			randomAccessFile.writeBytes(carlist.get(position).getStartPic());
			randomAccessFile.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
		}
		sBuffer.append("\"startMileage\":");
		sBuffer.append("\""+carlist.get(position).getStartMileage()+"\",");
		if(carlist.get(position).getUpdate().equals("1")){
		sBuffer.append("\"endTime\":");
		sBuffer.append("\""+carlist.get(position).getEndTime()+"\",");
		sBuffer.append("\"endLongtitude\":");
		sBuffer.append("\""+carlist.get(position).getEndLongtitude()+"\",");
		sBuffer.append("\"endLatitude\":");
		sBuffer.append("\""+carlist.get(position).getEndLatitude()+"\",");
		sBuffer.append("\"endPic\":");
		try {
			sBuffer.append("\""+URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carlist.get(position).getEndPic()),100), OA_Application.getInstance().Charset)+"\",");
			sBuffer.append("\"endCarNumberPic\":");
			if(carlist.get(position).getCarNumberPic2()!=null&&!carlist.get(position).getCarNumberPic2().equals("")){
			
				sBuffer.append("\""+URLEncoder.encode(bitmaptoBase64(BitmapFactory.decodeFile(carlist.get(position).getCarNumberPic2()),100), OA_Application.getInstance().Charset)+"\",");
				
			}
			else
			{
				sBuffer.append("\"" + URLEncoder.encode(bitmaptoBase64(
						BitmapFactory.decodeResource(context.getResources(), R.drawable.zanwutupian),100),
					OA_Application.getInstance().Charset) + "\",");
		
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		sBuffer.append("\"endMileage\":");
		sBuffer.append("\""+carlist.get(position).getEndMileage()+"\",");
		sBuffer.append("\"carNumberID\":");
		sBuffer.append("\""+carlist.get(position).getCarNumberID()+"\"");
		sBuffer.append("}");
		System.out.println("jSON格式"+sBuffer.toString());
		
		}else{
			
			sBuffer.append("\"endTime\":");
			sBuffer.append("\"\",");
			sBuffer.append("\"endLongtitude\":");
			sBuffer.append("\"\",");
			sBuffer.append("\"endLatitude\":");
			sBuffer.append("\"\",");
			sBuffer.append("\"endPic\":");
			sBuffer.append("\"\",");
			sBuffer.append("\"endMileage\":");
			sBuffer.append("\"\",");
			sBuffer.append("\"carNumberID\":");
			sBuffer.append("\""+carlist.get(position).getCarNumberID()+"\"");
			sBuffer.append("}");
		
		}
		return sBuffer.toString();

	}
	
	protected void initDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
		
	}
	private class MYOnTouchListener implements View.OnTouchListener {
		int position;

		public MYOnTouchListener(int position) {
			this.position = position;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
			Intent itIntent=new Intent();
			itIntent.setClass(context, Activity_CarDetails.class);
			itIntent.putExtra("bean",  (Serializable) carlist.get(position));
			itIntent.putExtra("internt",internt);
			context.startActivity(itIntent);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return false;
		}
	}
	
	public class MyDeleteonclick implements android.view.View.OnClickListener {
		int position;
		public MyDeleteonclick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			if(!carlist.get(position).getColorupdate().equals("no"))
		{
			Dialog3(position,0);
		}
		else
		{
			Dialog3(position,1);
		}
		}

	}
	public void Dialog(int position)
	{
		System.out.println("adsadas"+position);
		AlertDialog.Builder exit = new AlertDialog.Builder(context);
		exit.setTitle("温馨提示");
		exit.setMessage("用车记录未包含下车记录，请先进行下车操作再上传。");
		exit.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		

		});
		exit.show();
	}
	public void Dialog1(final int position)
	{
		AlertDialog.Builder exit = new AlertDialog.Builder(context);
		exit.setTitle("温馨提示");
		exit.setMessage("您现在使用的是移动流量是否确定上传");
		exit.setPositiveButton("上传", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	Submit(position);
            }  
        });
		exit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		exit.show();
	}
	public class MyOnclick implements android.view.View.OnClickListener {
		int position;
		public MyOnclick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			if(!carlist.get(position).getColorupdate().equals("no"))
			{
				tv_upload.setClickable(false);
		   
			}
			else
			{
				System.out.println(carlist.get(position).getCarNumber());
				if((carlist.get(position).getCarNumber().contains("请选择"))||(carlist.get(position).getCarNumber().equals("")))
				{
					JToast.show(context, "请在详情界面选择车牌后上传");
				}
				else{
					
				isNet();
				if(ni==null)
				{
					
					JToast.show(context, "无网络无法上传");
				}
				else
				{
					NetType();
					if("wifi".equals(internt))
					{
						if(carlist.get(position).getUpdate().equals("1")){
						Submit(position);
						}else{
							Dialog(position);
						}

					}
					else if("mobile".equals(internt))
					{
						if(carlist.get(position).getUpdate().equals("1")){
						Dialog1(position);
						}else{
							Dialog(position);
						}
						

					}
					
				}
			}
			}
			
		}
 }

	public void Dialog3(final int position,int key)
	{
		AlertDialog.Builder exit = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.item_adapter_tv, null);
		TextView textView =(TextView)layout.findViewById(R.id.item_adapter_tv);
		switch (key) {
		case 0:
			textView.setText("您是否确认删除");
			break;
		case 1:
			textView.setText(Html.fromHtml("用户用车记录<font color='red'>未上传</font>,您是否确认删除"));
			break;

		default:
			break;
		}
		exit.setTitle("温馨提示").setView(layout);
		exit.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	try {
					dao.delete(carlist.get(position));
					carlist = new ArrayList<CarUserBean3>();
	              	carlist = dao.queryBuilder().query();
	              	int num = carlist.size();
	        		Message msg = new Message();
	        		Bundle bundle = new Bundle();
	        		bundle.putInt("number", num);
	        		msg.setData(bundle);
	        		msg.what = 0;
	        		handler.sendMessage(msg);
	              	carlista = new ArrayList<CarUserBean3>();
	              	  for(int i=0;i<carlist.size();i++)
					  {
						      
							if(carlist.get(i).getColorupdate().equals("yes"))
							{
								carlista.add(carlist.get(i));
								System.out.println("carlist"+carlist.get(i));
								carlist.remove(i);
								i--;
							}
					  }
	              		int cishu=carlista.size();
					  	for(int i=0;i<cishu;i++)
					  	{
					  		System.out.println("冒泡i"+carlista.size());
					  		for(int j=1;j<carlista.size();j++)
					  		{
					  			for(int m=0;m<cishu-j;m++)
					  			{
					  				initDaojishi(carlista.get(m).getNowTime(), carlista.get(m+1).getNowTime(), 0);
					  				if(result_double<0)
					  				{
					  					carlistb=new ArrayList<CarUserBean3>();
					  					carlistb.add(carlista.get(m));
					  					carlista.set(m, carlista.get(m+1));
					  					carlista.set(m+1, carlistb.get(0));
					  					System.out.println("冒泡m"+carlista.get(m).getNowTime());
					  					System.out.println("冒泡m+1"+carlista.get(m+1).getNowTime());
					  				}
					  			}
					  		}
					 }
	              	for(int i=carlista.size()-1;i>=0;i--)
	              	{
	              		System.out.println("carlista"+carlista.get(i).getNowTime());
	              		carlist.add(carlista.get(i));
	              	}
          			notifyDataSetChanged();
				} catch (SQLException e) {
					e.printStackTrace();
					System.out.println("IOException");
				}
            }

        }).setNegativeButton("取消",new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
            	
            }
      }).show();

	
	}
	public void TimeDate(final int position)
	{
		
			if(!key.equals("")){
			if(OA_Application.getInstance().key!=null){
				key=OA_Application.getInstance().key;
			}
			if(internt!=null)
			{
			String url = OA_Application.getInstance().HTTP+"phone5_25.do?method=getNowTime&key="+key;
			HttpUtil.get(url, new MyJsonResponseHandler(url, context,OA_Application.getInstance().Charset) {
				public void onExecute(JSONObject response) {
					try 
					{
						timeString =response.getString("time");
						if(falg == 1) {	
							 
							carlist.get(position).setNowTime(timeString);
							carlist.get(position).setColorupdate("yes");
							dao.update(carlist.get(position));
							carlist = new ArrayList<CarUserBean3>();
							carlist = dao.queryBuilder().query(); 
							carlista = new ArrayList<CarUserBean3>();
							for(int i=0;i<carlist.size();i++)
							{
								if(carlist.get(i).getColorupdate().equals("yes"))
								{
									carlista.add(carlist.get(i));
									System.out.println("carlist"+carlist.get(i));
									carlist.remove(i);
									i--;
								}
							}
							int cishu=carlista.size();
							for(int i=0;i<cishu;i++)
							{
								System.out.println("冒泡i"+carlista.size());
								for(int j=1;j<carlista.size()-1;j++)
								{
									for(int m=0;m<cishu-j;m++)
									{
										initDaojishi(carlista.get(m).getNowTime(), carlista.get(m+1).getNowTime(), 0);
										if(result_double<0)
										{
											carlistb=new ArrayList<CarUserBean3>();
											carlistb.add(carlista.get(m));
											carlista.set(m, carlista.get(m+1));
											carlista.set(m+1, carlistb.get(0));
											System.out.println("冒泡m"+carlista.get(m).getNowTime());
											System.out.println("冒泡m+1"+carlista.get(m+1).getNowTime());
										}
									}
								}
					         }
							for(int i=carlista.size()-1;i>=0;i--)
							{
								System.out.println("carlista"+carlista.get(i).getNowTime());
								carlist.add(carlista.get(i));
							}
							notifyDataSetChanged();
							tv_upload.setClickable(false);
							super.onExecute(response);
							
						}
					} catch (JSONException e) {
						 e.printStackTrace();
						System.out.println("JSONException");
					} catch (SQLException e) {
						 e.printStackTrace();
						System.out.println("JSONException");
					}
				}
			});
				
			}
			}
	}

	public boolean isNet()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
		
	}
	 public int NetType()
	    {
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
	                Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        if (networkInfo != null)
	        {
	            int nType = networkInfo.getType();
	            if (nType == ConnectivityManager.TYPE_WIFI)
	            {
	                internt = "wifi";
	            }
	            else if (nType == ConnectivityManager.TYPE_MOBILE)
	            {
	                internt = "mobile";
	            }
	            return nType;
	        }
	        return 0;
	    }
	 public static String bitmaptoBase64(Bitmap bitmap,int bitmapQuality) {
			if (bitmap == null) {
				return "";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, baos);
			byte[] bitmapBytes = baos.toByteArray();
			return Base64.encodeToString(bitmapBytes, 0);
		}
	 public void post(Context context,String url, RequestParams params,JsonHttpResponseHandler responseHandler,int timeOut) {
			httpClient.setTimeout(timeOut*1000);
			httpClient.post(context,url,params,responseHandler);
		}
	 private void initHttpClientConfig() {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();	
			SchemeRegistry schReg =  new SchemeRegistry(); 
	        schReg.register(new Scheme("https", sf, 443)); 
	        schReg.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),80)); 
	        httpClient=new AsyncHttpClient(schReg);
			httpClient.setTimeout(10000);
			httpClient.setSSLSocketFactory(sf);
			httpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			httpClient.addHeader("Accept", "application/x-ms-application, image/jpeg, application/xaml+xml, image/gif, image/pjpeg, application/x-ms-xbap, */*");  
			httpClient.addHeader("Accept-Language", "zh-CN");
			httpClient.addHeader("Accept-Encoding", "gzip, deflate");  
			httpClient.setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.122 Safari/537.36");
			httpClient.addHeader("x-requested-with", "XMLHttpRequest");
		}
		//--超时停止请求线程--//
		
		private void cancelRequest(){
			httpClient.cancelRequests(context, true);
			if(context != null && !context.isFinishing() && customProgressDialog != null && customProgressDialog.isShowing())
			{
				customProgressDialog.dismiss();
				JToast.show(context.getApplicationContext(), "请求服务器超时，请检查网络后重试···");
			}
		}
		
		Runnable cancelRequestRunnable = new Runnable() {
			public void run() {
				cancelRequest();
			}
		};

		//--等待中Dialog--//
		class MyProgressDialog extends JProgressDialog {
			private MyProgressDialog customProgressDialog;
			public MyProgressDialog(Context context) {
				super(context);
				
			}

			public MyProgressDialog(Context context,int theme)
			{
				super(context,theme);
			}
			@Override
			public void dismiss() {
				httpClient.cancelRequests(context, true);
				super.dismiss();
						
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus)
			{
				if(this == null)
				{
					return ;
				}
				ImageView imageView = (ImageView)findViewById(R.id.loadingImageView);
				AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
				animationDrawable.start();
			}
			
			@Override
			public void cancel() {
				httpClient.cancelRequests(context, true);
				super.cancel();
			}
		}
}
