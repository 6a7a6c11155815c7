/*
 * Edits one train-ticket receipt and then stores it in the local ORMLite table or posts it, with
 * its photo, to the server. The receipt is created fresh, filled from a JSON intent extra, or
 * loaded from a serialized bean. The intent extras "type" (0 add, 1 modify, 2 view) and "save" (1
 * when the record already lives on the server) decide which fields are editable, which buttons
 * show and which upload path the online save takes. onCreate fills the widgets from bean and
 * imagePath; the photo popup, camera and gallery results later replace imagePath, and validate
 * gates both save paths. Two date pickers share dialogFlag and dateHolder so the end date can be
 * checked against the chosen start date.
 */
package com.oa.module.fapiao;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.utils.Camera_Rotate;
import com.oa.utils.DialogUtil;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MD5;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;
import com.oa.view.MyEdittext;
import com.oa.view.PicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Train extends MyActivity implements View.OnClickListener{

	private TextView startDate_TextView; 
	
	private MyEdittext startPlace_EditText ; 
	
	private TextView endDate_TextView;  
	
	private MyEdittext endPlace_EditText; 
	
	private MyEdittext orderType_EditText; 
	
	/**
	 * Typed as a plain TextView rather than MyEdittext; setEditTextEnable never touches it, so its
	 * enabled state stays as the layout sets it even for locked server records.
	 */
	TextView money_EditText; 
	
	private MyEdittext remark_EditText;
	
	private ImageView imageView; 
	
	private Button saveOnline_Button;  
	
	private Button saveOffline_Button; 
	
	/**
	 * Only written in the add-from-JSON path; the upload code reads the id from bean instead.
	 */
	int longID;
	
	private LinearLayout save_LinearLayout; 
	
	private ImageView left_Button; 
	private ImageView right_Button; 
	
	
	 /**
	  * Request codes matched in onActivityResult: 1 for a gallery pick, 2 for a camera capture.
	  */
	 private static int RESULT_LOAD_IMAGE = 1; 
	 private static int RESULT_TAKE_PHOTO  = 2; 
	
	/**
	 * Downscaled camera image decoded in photoHandler; destoryBimap recycles it before the next
	 * capture.
	 */
	private Bitmap bitmap;   
	
	
	/**
	 * Target file handed to the camera as EXTRA_OUTPUT; onActivityResult checks it and
	 * photoHandler reads it after a RESULT_TAKE_PHOTO result.
	 */
	private File file; 
	
	/**
	 * Record being edited; it stays null only when "type" is outside 0..2 or no "bean" extra was
	 * passed, and saveToDatabase creates one in that case.
	 */
	private Bean_Train bean;   
	
	private Dao<Bean_Train, Integer> dao ; 
	
	private JSONObject jsonObject;
	
	private PicPopupWindow menuWindow_all_in_one;
	
	/**
	 * Last accepted start date, month kept 1-based; initDate seeds them with today and both
	 * pickers open on them (month minus 1).
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Written by the end picker on an accepted date.
	 */
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	
	protected String sTime;
	protected String eTime;
	protected double startTime;
	protected double endTime;
	
	/**
	 * Reset to false each time a picker is created and set true on the first onDateSet, so a
	 * listener that fires twice for one pick acts only once.
	 */
	private boolean dialogFlag;
	
	/**
	 * Start date accepted in this session, month 1-based; year stays 0 until the start picker
	 * accepts a date, which tells the end picker to fall back on the shown start text.
	 */
	private DateHolder dateHolder = new DateHolder();  
	
	private final int DATE_DIALOG = 1 ;
	private final int DATE_DIALOG2 = 2 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		 
		// If the DAO lookup fails, dao stays null and only a toast reports it.
		try {
			dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Train.class);
		 
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}
		// initViews must run before the type switch, because the modify and view branches hide
		// buttons it looks up.
		initDate();
		initViews();
		initActionBar(); 
		switch(getIntent().getIntExtra("type", 0)){
		case 0: //添加
			bean = new Bean_Train(); 
			// Expected JSON shape: "id" plus a "data" array where index 0 is start date, 1 start
			// place, 2 end date, 3 end place, 4 tool and 5 order type; note that tool and order
			// type are read out of index order. A parse error leaves the fields set so far and
			// shows a toast.
			if(getIntent().getStringExtra("json")!=null){
				try {
					jsonObject = new JSONObject(getIntent().getStringExtra("json"));
					longID = jsonObject.getInt("id");
					bean.setLongID(jsonObject.getInt("id"));
					bean.setStartDate(jsonObject.getJSONArray("data").getString(0));
					bean.setStartPlace(jsonObject.getJSONArray("data").getString(1));
					bean.setEndDate(jsonObject.getJSONArray("data").getString(2));
					bean.setEndPlace(jsonObject.getJSONArray("data").getString(3));
					bean.setOrderType(jsonObject.getJSONArray("data").getString(5));
					bean.setTool(jsonObject.getJSONArray("data").getString(4));
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} 
			}
			break;  
		case 1: 
		case 2: 
			bean = (Bean_Train)getIntent().getSerializableExtra("bean");
			// A record that came from the server (save 1) cannot be stored on the phone, so the
			// offline button is hidden.
			if(getIntent().getIntExtra("type", 0)>0 &&getIntent().getIntExtra("save", 0)==1){
				saveOffline_Button.setVisibility(View.GONE);
			} 
			// View mode hides the whole save bar, so neither save path can be reached.
			if(getIntent().getIntExtra("type", 0)==2){
				save_LinearLayout.setVisibility(View.GONE); 
			}
			break;  
		}
		
		if(bean!=null){
			startDate_TextView.setText(bean.getStartDate());
			startPlace_EditText.setText(bean.getStartPlace());
			endDate_TextView.setText(bean.getEndDate());
			endPlace_EditText.setText(bean.getEndPlace());
			orderType_EditText.setText(bean.getOrderType());
			money_EditText.setText(bean.getMoney());
			remark_EditText.setText(bean.getRemark());
		
			imagePath = bean.getImageURL() ; 
			
			if(imagePath.startsWith("http://")){
				ImageLoader.getInstance().displayImage(imagePath, imageView);
			}else {
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageView);
			}
			
			// A longID of 0 or -1 is treated as not yet known to the server: fields stay editable
			// and only then do the date texts get click listeners that open the pickers; otherwise
			// they are locked.
			if(bean.getLongID()==0||bean.getLongID()==-1){
				setEditTextEnable(true); 
				startDate_TextView.setOnClickListener(this); 
				endDate_TextView.setOnClickListener(this); 
			}
			else{
				setEditTextEnable(false); 
			}
		}
	}
	
	/**
	 * Covers the dates, places and order type; money and remark are left as the layout sets them.
	 */
	private void setEditTextEnable(boolean flag ){
		startDate_TextView.setEnabled(flag); 
		startPlace_EditText.setEnabled(flag); 
		endDate_TextView.setEnabled(flag); 
		endPlace_EditText.setEnabled(flag); 
		orderType_EditText.setEnabled(flag); 
	}
	
	
	/**
	 * The date TextViews get their click listeners in onCreate, and only for editable records, not
	 * here.
	 */
	private void initViews(){
		save_LinearLayout = (LinearLayout)findViewById(R.id.save_LinearLayout); 
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView); 
		endDate_TextView = (TextView)findViewById(R.id.endDate_TextView) ;
		money_EditText= (TextView)findViewById(R.id.money_EditText);
		remark_EditText = (MyEdittext) findViewById(R.id.remark_EditText);  
		imageView = (ImageView)findViewById(R.id.imageView);
		saveOnline_Button = (Button)findViewById(R.id.saveOnline_Button);
		saveOffline_Button = (Button)findViewById(R.id.saveOffline_Button); 
		startPlace_EditText = (MyEdittext) findViewById(R.id.startPlace_EditText) ;
		endPlace_EditText = (MyEdittext) findViewById(R.id.endPlace_EditText);  
		orderType_EditText = (MyEdittext) findViewById(R.id.orderType_EditText);  
		saveOffline_Button.setOnClickListener(this); 
		saveOnline_Button.setOnClickListener(this); 
		imageView.setOnClickListener(this); 
	}
	

	/**
	 * Sets a custom action bar view whose title is "火车票" with a prefix chosen by "type"; for
	 * example type 1 gives "修改火车票". The back button finishes the activity; the right button is
	 * looked up from the activity and kept invisible.
	 */
	private void initActionBar(){
 		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null); 
 		actionBarView.setOnClickListener(this); 
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
 		left_Button = (ImageView)actionBarView.findViewById(R.id.left_ActionBar_Button); 
 		left_Button.setImageResource(R.drawable.selector_actionbar_left);
 		left_Button.setOnClickListener(this); 
		left_Button.setVisibility(View.VISIBLE);
		
		TextView tttTextView = (TextView)actionBarView.findViewById(R.id.title_ActionBar);
		
		String title = "火车票"; 
		switch(getIntent().getIntExtra("type", 0)){
		case 0 : 
			title = "添加" + title;  
			break;  
		case 1 : 
			title = "修改" + title ; 
			break;  
		case 2 : 
			title = "查看" + title ; 
			break;
		}
		
		tttTextView.setText(title);  
		
		
		right_Button = (ImageView)findViewById(R.id.right_ActionBar_Button); 
		right_Button.setImageResource(R.drawable.selector_userinfo);
 		right_Button.setOnClickListener(this); 
 		right_Button.setVisibility(View.INVISIBLE); 
 		
 		
 	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_ActionBar_Button:
			finish(); 
			break;  
		case R.id.startDate_TextView:  
			createDialog(DATE_DIALOG);
			break; 
		case R.id.endDate_TextView: 
			createDialog(DATE_DIALOG2); 
			break;  
		case R.id.imageView://收起软键盘
			// Hides the soft keyboard before the photo popup opens over the form.
			View view = getWindow().peekDecorView(); 
			if(view!=null){ 
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			// The control string passed to PicPopupWindow depends on whether the record is on the
			// server (save 1) and whether a photo is already set; the popup decides from it which
			// entries to offer.
			if(getIntent().getIntExtra("save", 0)==1 ){
				if(imagePath==null||imagePath.equals("")){
					showPic("23"); 
				}else{
					showPic("123");  
				}
				
			}else {
				if(imagePath==null||imagePath.equals("")){
					showPic("234"); 
				}else{
					showPic("1234");
				}
			} 
			break;  
		case R.id.saveOffline_Button:
			// Blocks storing a modified server record locally even if the button were reachable.
			if(getIntent().getIntExtra("type", 0)>0 &&getIntent().getIntExtra("save", 0)==1){
				JToast.show(getApplicationContext(), "您正在修改服务器上的发票，不可保存到手机");
				break;  
			} 
			if(validate()){
				saveToDatabase();  
			}
			break; 
		case R.id.saveOnline_Button:
			if(validate()){
				try {
					//新增火车票
					if(getIntent().getIntExtra("type", 0)==0){
						initNetWork();  
					}
					//修改火车票
					else if(getIntent().getIntExtra("type", 0)==1&&getIntent().getIntExtra("save", 0)==1){
						initNetWork_Modity();  
					}
					else if(getIntent().getIntExtra("type", 0)==1&&getIntent().getIntExtra("save", 0)==0){//修改的是本地未保存的
						initNetWork();  
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "找不到要上传的图片");
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}  
			}
			break;  
		}
	}
	
	
	/**
	 * Posts the update as multipart: a "file" part only when imagePath is a local path (an http
	 * URL means the photo is unchanged), plus a "data" part holding the fields as JSON. Place,
	 * tool, order type and remark are GBK URL-encoded inside that JSON, while dates and money go
	 * as typed. "month" and "imageID" come from the intent, with imageID defaulting to 0.
	 */
	private void initNetWork_Modity() throws FileNotFoundException, JSONException, UnsupportedEncodingException {
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=updateReceiptImage&key=" + OA_Application.getInstance().key + "&type=1";   
		
		RequestParams params = new RequestParams(); 
		
		if(!(imagePath == null || imagePath.equals("") ) &&(!imagePath.startsWith("http://"))){
			params.put("file", new File(imagePath)); 
		}
		
		JSONObject jsonObject = new JSONObject(); 
		jsonObject.put("month", getIntent().getStringExtra("month"));
		jsonObject.put("imageID", getIntent().getIntExtra("imageID", 0));
		 
		jsonObject.put("startDate", startDate_TextView.getText().toString());
		jsonObject.put("endDate", endDate_TextView.getText().toString().trim());
		jsonObject.put("startPlace", URLEncoder.encode(startPlace_EditText.getText().toString(),"GBK"));
		jsonObject.put("endPlace", URLEncoder.encode(endPlace_EditText.getText().toString().trim(),"GBK")); 
		jsonObject.put("tool", URLEncoder.encode(bean.getTool(),"GBK")); 
		jsonObject.put("orderType", URLEncoder.encode(orderType_EditText.getText().toString().trim(),"GBK")); 
		jsonObject.put("longID", bean.getLongID());
		jsonObject.put("money",  money_EditText.getText().toString().trim());
		jsonObject.put("remark",  URLEncoder.encode( remark_EditText.getText().toString(),"GBK"));
		
		params.put("data", jsonObject.toString());  
		
		// On a parsed response, the server's "info" text is shown; confirming it returns result
		// code 1 to the caller and closes the screen.
		post(url, params, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				try {
					DialogUtil.showOKDialog(Activity_Train.this, response.getString("info"), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss() ; 
							setResult(1, new Intent()); 
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} 
			}
		});
		
	}

    
	
	/**
	 * Sends every field in the URL query, with tool, order type, remark and places GBK-encoded but
	 * dates and money raw; only the photo goes in the body. imagePath must be non-empty here,
	 * which validate ensures for both callers (type 0, or save 0).
	 */
	private void initNetWork() throws FileNotFoundException,
			UnsupportedEncodingException {
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitTrainTicket&key=" + OA_Application.getInstance().key 
				+ "&startDate=" + startDate_TextView.getText().toString()
				+ "&endDate=" + endDate_TextView.getText().toString()
				+ "&money=" + money_EditText.getText().toString()
				+ "&tool=" + URLEncoder.encode(bean.getTool(),"GBK")
				+ "&orderType=" + URLEncoder.encode(orderType_EditText.getText().toString().trim(),"GBK") 
				+ "&id=" + bean.getLongID() 
				+ "&remark=" +  URLEncoder.encode(remark_EditText.getText().toString(),"GBK")
				+ "&startPlace=" +  URLEncoder.encode(startPlace_EditText.getText().toString(),"GBK")
				+ "&endPlace="
				+ URLEncoder.encode(endPlace_EditText.getText().toString(),"GBK");
		
		
		RequestParams params = new RequestParams(); 
		params.put("file", new File(imagePath)); 
		
		post(url, params, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				try {
					// The local row is deleted once the server accepts the ticket, so it is not
					// kept twice; a database error shows a toast and then skips the success
					// dialog.
					dao.delete(bean); 
					
					DialogUtil.showOKDialog(Activity_Train.this, response.getString("info"), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss() ; 
							setResult(1, new Intent()); 
							finish();
						}
					});
					 
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "操作数据库失败");
				} 
			}
		});
		
	}
	
	
	
	
	 

	/**
	 * Copies the trimmed form values and imagePath into bean and then writes it; tool and longID
	 * are not read from the form and keep the values bean already had.
	 */
	private void saveToDatabase(){        
		try {
			dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Train.class);
			
			if(bean==null){
				bean = new Bean_Train(); 
			}  
			bean.setStartDate(startDate_TextView.getText().toString().trim());
			bean.setStartDate(startDate_TextView.getText().toString().trim());
			bean.setEndDate(endDate_TextView.getText().toString().trim());
			bean.setMoney(money_EditText.getText().toString().trim());
			bean.setStartPlace(startPlace_EditText.getText().toString().trim());
			bean.setOrderType(orderType_EditText.getText().toString().trim());
			bean.setEndPlace(endPlace_EditText.getText().toString().trim());
			bean.setRemark(remark_EditText.getText().toString().trim());
			bean.setImageURL(imagePath);
			
			// An id of 0 means ORMLite has not assigned a generated id yet, so the row is
			// inserted; any other id updates the existing row.
			if(bean.getId()==0){ 
				dao.create(bean); 
			}else{
				dao.update(bean);
			}  
			
			// Unlike the online paths, this finishes without setting a result code.
			DialogUtil.showOKDialog(this, "保存本地成功", new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss() ; 
					finish();
				}
			});
		 
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}
	}
	
	/**
	 * Money is always required. A photo is required when adding (type 0) or when the record is not
	 * on the server (save 0). So only type 1 with save 1 may pass with an empty imagePath, and
	 * that update then posts no file part.
	 */
	private boolean validate (){
		if(money_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写金额");
		}
		else if(getIntent().getIntExtra("type", 0)==0 &&(imagePath==null ||imagePath.equals(""))){
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		}
		else if(getIntent().getIntExtra("save", 0)==0 && (imagePath==null||imagePath.equals("")) ){
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		}else{
			return true ; 
		}
		return false;  
	}
 
	/**
	 * The month is stored 1-based, which is why the pickers are opened with mMonth - 1.
	 */
	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH)+1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	protected void createDialog(int id) {
		switch (id) {
			// 开始时间
			case DATE_DIALOG:
				dialogFlag = false;
				DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (!dialogFlag) {// 标志位。为了点一次只触发一次选择并触发一次dialog。
							dialogFlag = true;
							Calendar calendar = Calendar.getInstance();
							// The picked day is set to midnight so it compares by whole day
							// against today's midnight; today passes, any future day is rejected,
							// and so is a start later than the shown end date.
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							//获取得到当前选择的开始时间
							long start = calendar.getTimeInMillis();
							
							//获取当前时间
							Calendar current_Calendar = Calendar.getInstance();
							current_Calendar.setTime(new Date());
							current_Calendar.set(java.util.Calendar.HOUR_OF_DAY,0);
							current_Calendar.set(java.util.Calendar.MINUTE, 0);
							current_Calendar.set(java.util.Calendar.SECOND, 0);
							long current =  current_Calendar.getTimeInMillis();
							
							// parseDay returns null for an empty or malformed end text, which
							// skips the end-date check.
							Date endDay = parseDay(endDate_TextView.getText().toString());
							if(current < start){
								JToast.show(getApplicationContext(), "开始时间不能晚于当前时间");
							}else if(endDay != null && start > endDay.getTime()){
								Toast.makeText(Activity_Train.this,"开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
							}else{
								
								dateHolder.year = year;
								dateHolder.month = monthOfYear + 1;
								dateHolder.day = dayOfMonth;
								
								// Builds zero-padded text: month 3 gives 3/10 = 0 and 3%10 = 3, so
								// "03"; day 17 gives "1" and "7", so "17".
								startDate_TextView.setText(year + "-" + (monthOfYear + 1 )/ 10 + (monthOfYear + 1 )%10 + "-" 
										+ dayOfMonth / 10 + dayOfMonth % 10);
								
								// Remembering the date makes both pickers open on it next time.
								mYear = year;
								mMonth = monthOfYear + 1;
								mDay = dayOfMonth;
							}
							
						}
					}
				}, mYear, mMonth - 1, mDay);
				pickerDialog.show();
				break;
			// 结束时间
			case DATE_DIALOG2:
				dialogFlag = false;
				DatePickerDialog pickerDialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (!dialogFlag) {// 标志位。为了点一次只触发一次选择并触发一次dialog。
							dialogFlag = true;
							boolean flag = false;// 如果开始时间早于结束时间，显示出时间内容，否则弹出提示框。
							if (year >= dateHolder.year) {
								if (monthOfYear >= dateHolder.month) {
									if (dayOfMonth >= dateHolder.day) {
										flag = false;
									}
								}
							}
							
							Calendar calendar = Calendar.getInstance();
							// current is the start of today (hour, minute and second cleared).
							calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
							//获取得到当前时间
							long current =     calendar.getTimeInMillis(); 
							
							// This three-argument set keeps the zeroed hour, minute and second
							// from the line above, so end is the picked day at midnight.
							calendar.set(year, monthOfYear, dayOfMonth );
							//选择的时间
							long end =     calendar.getTimeInMillis(); 
							
							// dateHolder stores a 1-based month, so 1 is subtracted back for
							// Calendar.
							calendar.set(dateHolder.year, dateHolder.month - 1, dateHolder.day , 0, 0, 0);
							//开始时间
							long start =     calendar.getTimeInMillis(); 
							
							
							
							// A year of 0 means no start was picked in this session, so the shown
							// start text is parsed instead, for example when editing a loaded
							// record; if that fails too, start stays the midnight built from the
							// zero fields.
							if(dateHolder.year == 0){
								Date startDay = parseDay(startDate_TextView.getText().toString());
								if(startDay != null){
									start = startDay.getTime();
								}
							}
							// A future end day is rejected first; otherwise an end on the same day
							// as the start is accepted because the comparison is >=.
							if(current < end){
								JToast.show(getApplicationContext(), "结束时间不能晚于当前时间");
							}else{
								
								flag = end >= start  ;
								
								if (flag) {
									endDate_TextView.setText(year + "-" + (monthOfYear + 1 )/ 10 + (monthOfYear + 1 )%10 + "-" 
											+ dayOfMonth / 10 + dayOfMonth % 10);
									mYear2 = year;
									mMonth2 = monthOfYear + 1;
									mDay2 = dayOfMonth;
								} else {
									Toast.makeText(Activity_Train.this,"开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, mYear, mMonth - 1, mDay);
				pickerDialog2.show();

				break;
		}

	}
 

	public void showPic(String control) {
		// The popup is shown at the bottom centre of the root view and reports picks through
		// itemsOnClick.
		menuWindow_all_in_one = new PicPopupWindow(Activity_Train.this, itemsOnClick,control);

		menuWindow_all_in_one.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	// 为弹出窗口实现监听类
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first, whichever entry was tapped.
			menuWindow_all_in_one.dismiss();
			switch (v.getId()) {
			case R.id.btn_look_photo:		  
				Intent intent_look = new Intent(Activity_Train.this, Activity_ImageLook.class) ;
				// The viewer receives imagePath under "path", which may be a local path or an http
				// URL.
				intent_look.putExtra("path", imagePath);
				System.out.println("查看图片" + intent_look.getStringExtra("url"));
				startActivity(intent_look);
				Activity_Train.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out); 
				break ; 
			case R.id.btn_take_photo: 
				// Recycles the previous decoded image before a new capture replaces it.
				destoryBimap();  
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
					// The camera writes into a file under OA/fapiao on external storage, named by
					// the MD5 of a random number, and the file is created empty before the camera
					// starts.
					String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file = new File(saveDir, MD5.getMD5(Math.random()+""));
					if (file.exists()) {
						file.delete();
					}

					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent,RESULT_TAKE_PHOTO);
				} else {
					Toast.makeText(getApplicationContext(), "未发现SDCard",Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.btn_pick_photo: 
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);   
				break ; 
			// Falls through to default, which only breaks.
			case R.id.btn_delete_photo:
				delImage(); 	
			default:
				break;
			}
		}
 };
	
	public void  destoryBimap() {
		if (bitmap != null&&!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Empty means no photo; otherwise it holds a local path or an http URL.
	 */
	private String imagePath = ""; 
	
	/**
	 * Clears both the field and bean's URL, so validate and saveToDatabase both see no photo.
	 */
	protected void delImage() {
		imagePath = ""; 
		imageView.setImageResource(R.drawable.addimage);
		if(bean!=null)
			bean.setImageURL("");
	}

	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // For a gallery pick, the DATA column gives the file path; a null cursor is reported
	        // and ends the handling.
	        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
	            needDegree = false ; 
	            Uri selectedImage = data.getData();
	            String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
	            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            if(cursor == null)
	            {
	            	JToast.show(getApplicationContext(), "请选择原图");
	                return;
	            }
	            cursor.moveToFirst();
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            imagePath = cursor .getString(columnIndex);
	            String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";  
			  System.out.println("saveDir" + saveDir);
			  File file  = new File(saveDir) ;
		        if (!file.exists()) {
		        	file.mkdirs();
		        }
			  // The copy goes to a .jpg under OA/fapiao named by the MD5 of a random number; the
			  // file is created empty first.
			  saveDir = saveDir +"/"+ MD5.getMD5(Math.random()+"") +".jpg" ; 
			  File newfile  = new File(saveDir) ;
			    if(newfile.exists()){  
			    	newfile.delete(); 
			    }
			    try {  
			    	newfile.createNewFile();  
				} catch (IOException e) { 
					e.printStackTrace();
				}  
			    // imagePath ends up as whatever getsaveimage returns for the picked path and the
			    // new target.
			    imagePath = ImageUtils2.getsaveimage(imagePath, saveDir);
			    System.out.println("imagePath" + imagePath);   
			    addImage(); 
	            cursor.close();
	        } 
	        
	       
	        
	        // Camera results are handled only when the target file from the capture step exists.
	        if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK)  
	        {  
	          if (resultCode == RESULT_OK)  
	        {   
	            if(file!=null&&file.exists()){
	            	needDegree  = true ; 
		            photoHandler();  
	            }else{ 
	            	Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show(); 
	            }
	        } 
	       }
	        
	 }  
	 
	 private void addImage(){ 
		 ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageView); 
	 }
	 
	 int degree = 0 ; 
	 
	 /**
	  * Set true for camera photos and false for gallery picks.
	  */
	 boolean needDegree = false  ; //旋转
	 
	 /**
	  * Decodes the camera file at an inSampleSize of 6 into bitmap and reads its EXIF rotation
	  * into degree. It then saves a copy as a .jpg under isite on external storage and shows it;
	  * the local variable file shadows the field, hence this.file for the source.
	  */
	 public void photoHandler(){//图片处理
		 BitmapFactory.Options options = new BitmapFactory.Options();  
	        
	        options.inSampleSize = 6; // 宽高缩为原来的六分之一
		  degree = Camera_Rotate.readPictureDegree(file.getAbsolutePath());
	      bitmap = BitmapFactory.decodeFile(file.getPath(),options); 
	      imagePath = file.getPath(); 
	     
		  String saveDir = Environment.getExternalStorageDirectory() + "/isite";  
		  System.out.println("saveDir" + saveDir);
		  File file  = new File(saveDir) ;
		        if (!file.exists()) {
		        	file.mkdirs();
		        }
		  saveDir = saveDir +"/"+ MD5.getMD5(Math.random()+"") +".jpg" ; 
		  File newfile  = new File(saveDir) ;
		    System.out.println(saveDir); 
		    if(newfile.exists()){  
		    	newfile.delete(); 
		    }
		    try {  
		    	newfile.createNewFile();  
			} catch (IOException e) { 
				e.printStackTrace();
			}  
		  
		    // imagePath is first the raw camera path and is then replaced by getsaveimage's return
		    // value.
		    imagePath = ImageUtils2.getsaveimage(this.file.getPath(), saveDir) ; 
		  
		  addImage();
	 }
	 
		/**
		 * Holds the accepted start date; month is 1-based and all fields are 0 until the start
		 * picker accepts a date.
		 */
		private class DateHolder {
			int year;
			int month;
			int day;
		}
		
		/**
		 * Reads a date shown as yyyy-MM-dd, at 00:00:00 of that day. Returns null if the text is
		 * empty or in another form.
		 */
		private Date parseDay(String text) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
			} catch (ParseException e) {
				return null;
			}
		}
		
	 
}
