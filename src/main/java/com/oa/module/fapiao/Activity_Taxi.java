/*
 * Runs a screen for adding (type 0), editing (type 1) or viewing (type 2) one taxi receipt, chosen
 * by the "type" intent extra, while the "save" extra (0 phone, 1 server) decides which save paths
 * are offered. A new receipt is filled in two steps: the boarding panel stamps the start time,
 * opens the start fields and starts a one-shot location request, and the alighting panel checks
 * those fields before opening the end fields. The location listener, the photo handlers and the
 * form fields all feed shared state (coordinate strings, imagePath, bean). validate() guards both
 * local saving through the ORMLite dao and the two upload requests, which send that state to the
 * server.
 */
package com.oa.module.fapiao;

import android.app.DatePickerDialog;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.io.JLog;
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
import com.oa.utils.Util_date;
import com.oa.view.MyEdittext;
import com.oa.view.MyFragmentActivity;
import com.oa.view.PicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action bar buttons, the boarding and alighting panels, both
 * date fields, the image and both save buttons; clicks in the photo popup go to itemsOnClick
 * instead.
 */
public class Activity_Taxi extends MyFragmentActivity implements View.OnClickListener{
	/**
	 * Holds the downsampled camera bitmap decoded by photoHandler; destoryBimap recycles it before
	 * each new capture.
	 */
	private Bitmap bitmap;
	/**
	 * Set by photoHandler from the rotation stored in the captured file; needDegree is set true
	 * after a camera capture and false after a gallery pick.
	 */
	int degree;
	boolean needDegree;
	private ImageView left_Button,right_Button,imageView;
	private MyEdittext city_EditText;//"上车"
	private MyEdittext reason_EditText;
	private TextView startDate_TextView;//"上车":
	private TextView endDate_TextView;//"下车":
	private MyEdittext startPlace_EditText;
	private MyEdittext endPlace_EditText;
	private LinearLayout shangche_LinearLayout,xiache_LinearLayout,openration_LinearLayout;
	private MyEdittext money_EditText; //:金额":
	private MyEdittext remark_EditText;//:备注":
	/**
	 * Empty file created before the camera is launched; the camera writes into it, and
	 * onActivityResult and photoHandler read it back.
	 */
	private File file;
	private Button saveOnline_Button,saveOffline_Button;
	private LinearLayout save_LinearLayout;
	/**
	 * A fresh bean for type 0 and the bean passed in the intent for types 1 and 2; saveToDatabase
	 * creates or updates it, and a successful new upload deletes it through dao.
	 */
	private Bean_Taxi bean;
	private Dao<Bean_Taxi,Integer> dao;
	private String imagePath = ""; //:路径
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_TAKE_PHOTO = 2;
	public View.OnClickListener itemsOnClick;
	private SimpleDateFormat simpledateformat;
	/**
	 * Picks which set of coordinate and place fields the next location fix fills: true for
	 * boarding, false for alighting.
	 */
	private boolean isUp = true;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Coordinates stay "" until a fix arrives and are sent or stored as they stand, so a receipt
	 * saved before any fix carries empty coordinates.
	 */
	private String startLatitude="",startLongitude="",endLatitude="",endLongitude="";//经度，纬度
	private PicPopupWindow menuWindow_all_in_one; //弹出图片选择窗口
	/**
	 * Month here is 1-based; createDialog subtracts 1 again because DatePickerDialog takes a
	 * 0-based month.
	 */
	private int mYear;// 年
	private int mMonth;// 月（从1开始）
	private int mDay;// 日
	private int mYear2;// 年
	private int mMonth2;// 月（从1开始）
	private int mDay2;// 日
	
	/**
	 * Start date picked in the date-only start dialog, with a 1-based month, read back by the
	 * end-date dialog.
	 */
	private DateHolder dateHolder=new DateHolder();
	/**
	 * Location is set up first so that startRequestLocation has a client. If the dao cannot be
	 * opened it stays null and only a toast is shown; saveToDatabase fetches the dao again before
	 * each save.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLocation();
		
		simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		//打开数据库操作接口
		try {
			dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Taxi.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}
		initDate();
		initActionBar();
		// The layout must be set before initViews, whose findViewById calls need it.
		setContentView(R.layout.activity_taxi);
		initViews();
		// Types 1 and 2 restore the stored coordinates so that a re-save or upload keeps them even
		// without a new location fix; a type outside 0–2 leaves bean null and skips filling the
		// form.
		switch (getIntent().getIntExtra("type", 0)) {
		case 0: //新增
			bean = new Bean_Taxi();
			break;
		case 1://修改/查看
		case 2:
			bean = (Bean_Taxi) getIntent().getSerializableExtra("bean");
			startLatitude = bean.getStartlatitude();
			startLongitude = bean.getStartLongitude();
			endLatitude = bean.getEndlatitude();
			endLongitude = bean.getEndLongitude();
			// A receipt that already lives on the server cannot be copied to the phone; onClick
			// repeats this check for the offline button.
			if(getIntent().getIntExtra("type", 0)>0 && getIntent().getIntExtra("save", 0)==1){  //type 1 修改 2 查看 save 0手机 1 服务器
				saveOffline_Button.setVisibility(View.GONE);
			}
			break;
		}
		
		if(getIntent().getIntExtra("type", 0)==2){
			save_LinearLayout.setVisibility(View.GONE);
		}
		if(bean != null){
			city_EditText.setText(bean.getCity());
			reason_EditText.setText(bean.getReason());
			startDate_TextView.setText(bean.getStartTime());
			endDate_TextView.setText(bean.getEndTime());
			money_EditText.setText(bean.getMoney());
			startPlace_EditText.setText(bean.getStartPlace());
			endPlace_EditText.setText(bean.getEndPlace());
			remark_EditText.setText(bean.getRemark());
			imagePath = bean.getImageURL();
			if(imagePath.startsWith("http://")){
				ImageLoader.getInstance().displayImage(imagePath, imageView);
			}else{
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageView);
			}
		}
		// Editing opens every field and hides the boarding/alighting panel. Adding starts with
		// every field disabled, so fields open only through the panel. Viewing also hides the
		// panel, leaving everything read-only.
		if(getIntent().getIntExtra("type", 0)==1){
			setEnable_All(true);
			openration_LinearLayout.setVisibility(View.GONE);
		}else {  //查看和添加
			if(getIntent().getIntExtra("type", 0)==2){
				openration_LinearLayout.setVisibility(View.GONE);
			}
			setEnable_All(false);
		}
		// Listener for the photo popup; the popup is dismissed first so that it does not stay over
		// the camera, gallery or image viewer.
		itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				menuWindow_all_in_one.dismiss();
				switch (v.getId()) {
				case R.id.btn_look_photo:
					Intent intent_look=new Intent(Activity_Taxi.this,Activity_ImageLook.class);
					intent_look.putExtra("path",imagePath);
					System.out.println("查看图片"+intent_look.getStringExtra("url"));
					startActivity(intent_look);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					break;
				case R.id.btn_take_photo:
					// Any previous decoded bitmap is freed before a new capture replaces it.
					destoryBimap();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdirs(); // create folders where write files
						}
						// A random MD5 name keeps each capture in its own file; the empty file is
						// created up front and its URI is passed as EXTRA_OUTPUT, so the camera
						// writes the full-size image there and the result comes back under
						// RESULT_TAKE_PHOTO.
						file = new File(saveDir, MD5.getMD5(String.valueOf(Math.random())));
						if (file.exists())
							file.delete();
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, RESULT_TAKE_PHOTO);

					} else {
						Toast.makeText(getApplicationContext(), "未发现SDCard", Toast.LENGTH_LONG).show();
						break;
					}
					break;
				case R.id.btn_pick_photo:
					// Opens the gallery picker; the chosen URI comes back in onActivityResult
					// under RESULT_LOAD_IMAGE.
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    startActivityForResult(intent, RESULT_LOAD_IMAGE);
					break;
				case R.id.btn_delete_photo:
					delImage();
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Binds every view from activity_taxi and routes the panels, date fields, image and save
	 * buttons to this activity's onClick.
	 */
	private void initViews() {
		city_EditText = (MyEdittext) findViewById(R.id.city_EditText);
		reason_EditText = (MyEdittext) findViewById(R.id.reason_EditText);
		shangche_LinearLayout = (LinearLayout) findViewById(R.id.shangche_LinearLayout);
		shangche_LinearLayout.setOnClickListener(this);
		openration_LinearLayout = (LinearLayout) findViewById(R.id.openration_LinearLayout);
		xiache_LinearLayout = (LinearLayout) findViewById(R.id.xiache_LinearLayout);
		xiache_LinearLayout.setOnClickListener(this);
		save_LinearLayout = (LinearLayout) findViewById(R.id.save_LinearLayout);
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
		money_EditText = (MyEdittext) findViewById(R.id.money_EditText);
		remark_EditText = (MyEdittext) findViewById(R.id.remark_EditText);
		imageView = (ImageView) findViewById(R.id.imageView);
		saveOnline_Button = (Button) findViewById(R.id.saveOnline_Button);
		saveOffline_Button = (Button) findViewById(R.id.saveOffline_Button);
		startPlace_EditText = (MyEdittext) findViewById(R.id.startPlace_EditText);
		endPlace_EditText = (MyEdittext) findViewById(R.id.endPlace_EditText);
		saveOffline_Button.setOnClickListener(this);
		saveOnline_Button.setOnClickListener(this);
		startDate_TextView.setOnClickListener(this);
		endDate_TextView.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}
	
	/**
	 * Replaces the default title and logo with a custom action bar view whose title gets the add,
	 * edit or view prefix from the "type" extra.
	 */
	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));//设置背景
		getSupportActionBar().setDisplayShowHomeEnabled(false);//不在actionbar上显示logo
		getSupportActionBar().setHomeButtonEnabled(false);//禁用logo
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示 标题
		getSupportActionBar().setDisplayHomeAsUpEnabled(false); //不像Up一样显示home的logo
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		
		TextView tttTextView=(TextView)actionBarView.findViewById(R.id.title_ActionBar);
		String title="的士票";
		switch (getIntent().getIntExtra("type",0)) {  //0新增1修改2详情
		case 0:
			title="添加"+title;
			break;
		case 1:
			title="修改"+title;
			break;
		case 2:
			title="查看"+title;
			break;
		}
		tttTextView.setText(title);
		
		right_Button = (ImageView)findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the right button's space, so the title stays where the
		// layout puts it.
		right_Button.setVisibility(View.INVISIBLE); //无按钮 用invisible
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:  //返回 
			// Leaving through the back button asks for confirmation; finish() also stops any
			// running location request.
			DialogUtil.showSelectDialog(Activity_Taxi.this, "本页面填写的数据将不会被保存，您确定要退出本页面吗？", "确定", new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					Activity_Taxi.this.finish();
				}
			}, "取消", new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			});
			
			break;
		case R.id.startDate_TextView:
			// The slide picker opens at the current time; the chosen value goes to
			// startTimeListener, which may clear an end time that is now earlier.
			new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(startTimeListener).setInitialDate(new Date()).build().show();
			break;
		case R.id.endDate_TextView:
			// The end picker needs a start time, because endTimeListener parses the start text to
			// compare against it.
			if(startDate_TextView.getText().toString().trim().equals("")){
				JToast.show(getApplicationContext(), "请先选择预计起始时间");
			}else{
				new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(endTimeListener).setInitialDate(new Date()).build().show();
			}
			
			break;
		case R.id.imageView:
			// Hides the soft keyboard before the bottom popup appears, so the popup is not
			// covered.
			View view =getWindow().peekDecorView();
			
			if(view!=null)
			{
				InputMethodManager inputmanger=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// The control string chosen here tells PicPopupWindow which entries to offer: server
			// records get "123" or "23" and local ones "1234" or "234", and the leading 1 appears
			// only when imagePath is non-empty.
			if(getIntent().getIntExtra("save", 0)==1){  //type 1 修改 2 查看 save 0手机 1 服务器
				if(imagePath!=null&&!imagePath.equals("")){
					showPic("123");
				}else{
					showPic("23"); //由于本身是没有图片的，因此此时如果为"修改"状态，唯有"拍摄发票照片"和"相册发票图片"两项可用
				}
			}else{
				if(imagePath!=null&&!imagePath.equals("")){
					showPic("1234");
				}else{
					showPic("234"); //第一项"查看图片"不可用
				}
			}

			break;
		case R.id.saveOffline_Button:
			// The same rule as in onCreate: while editing (type > 0) a server receipt (save 1),
			// local saving is refused.
			if(getIntent().getIntExtra("type",0)>0 && getIntent().getIntExtra("save", 0)==1){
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
					// A new receipt, or a local one being edited, goes up as a new upload; editing
					// a server receipt uses the update request. Type 2 never gets here because the
					// save buttons are hidden. Encoding errors are only printed, with no toast.
					if(getIntent().getIntExtra("type", 0)==0){  //0新增1修改2详情 save 0手机 1 服务器
						initNetWork();
					}else if(getIntent().getIntExtra("type", 0)==1 && getIntent().getIntExtra("save", 0)==1){ //save = 1是服务器上的
						initNetWork_Modity();
					}else if(getIntent().getIntExtra("type", 0)==1 && getIntent().getIntExtra("save", 0)==0){ //save = 0是手机上的 按新增上传
						initNetWork();
					}
				} catch (FileNotFoundException e) {  //找原图出错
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
		case R.id.shangche_LinearLayout:
			// Boarding starts only while the city field is still disabled, so a second tap after
			// boarding has no effect. isUp is set before the location request so that the fix
			// fills the start fields, and the start time is stamped now in "yyyy-MM-dd HH:mm".
			if(!city_EditText.isEnabled()){
				isUp = true;
				DialogUtil.showOKDialog(Activity_Taxi.this, "您现在进行的是上车操作，请填写上车信息", new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				startDate_TextView.setText(simpledateformat.format(new Date()));
				startRequestLocation();
				setEnable_Up(true);
			}
			break;
		case R.id.xiache_LinearLayout:
			// An enabled city field marks boarding as started. Alighting then requires city, start
			// place, start time and reason, and it stops at the first empty one with its own
			// toast.
			if(!city_EditText.isEnabled()){
				JToast.show(getApplicationContext(), "请先点上车并填写完整上车信息");
			}else{
				if(city_EditText.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请填写市/县");
					break;
				}
				if(startPlace_EditText.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请填写上车地址");
					break;
				}
				if(startDate_TextView.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请填写上车时间");
					break;
				}
				if(reason_EditText.getText().toString().trim().equals("")){
					JToast.show(getApplicationContext(), "请填写用车事由");
					break;
				}
				// isUp must turn false before the request starts, or the fix would overwrite the
				// start coordinates and place.
				isUp = false;
				startRequestLocation();
				endDate_TextView.setText(simpledateformat.format(new Date()));
				setEnable_Down(true);
			}
			break;
		default:
			break;
		}
		
	}

	/** 类说明:修改服务器上的发票，只有本地图片才上传*/
	private void initNetWork_Modity() throws FileNotFoundException, JSONException, UnsupportedEncodingException {
		String url = OA_Application.getInstance().HTTP+"phone6_0.do?method=updateReceiptImage" + "&key="+OA_Application.getInstance().key +"&type=2" ;  //"修改"状态
		RequestParams params = new RequestParams();
		
		if(imagePath!=null&&!imagePath.equals("")&&!imagePath.startsWith("http://")){  //先判断是否存在图片，再判断图片是否为http://开头的。如果是，那么就不传文件图片
			File file = new File(imagePath);	
			params.put("file", file);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("month", getIntent().getStringExtra("month"));  //发票月份
		jsonObject.put("imageID", getIntent().getIntExtra("imageID", 0));  //发票图片ID
		jsonObject.put("city", URLEncoder.encode(city_EditText.getText().toString().trim(),"GBK"));  //市/县
		jsonObject.put("reason", URLEncoder.encode(reason_EditText.getText().toString().trim(),"GBK"));  //事由
		jsonObject.put("startTime",  URLEncoder.encode(startDate_TextView.getText().toString(),"GBK"));  //开始时间
		jsonObject.put("endTime", URLEncoder.encode(endDate_TextView.getText().toString(),"GBK"));  //结束时间
		jsonObject.put("startPlace",  URLEncoder.encode(startPlace_EditText.getText().toString(),"GBK"));  //起始地点
		jsonObject.put("endPlace",  URLEncoder.encode(endPlace_EditText.getText().toString().trim(),"GBK"));  //结束地点
		jsonObject.put("money", money_EditText.getText().toString().trim());  //金额
		jsonObject.put("remark", URLEncoder.encode(remark_EditText.getText().toString(),"GBK"));  //备注
		jsonObject.put("startLongitude", startLongitude);  //开始经度
		jsonObject.put("startlatitude", startLatitude); //开始纬度
		jsonObject.put("endLongitude", endLongitude); //结束经度
		jsonObject.put("endlatitude", endLatitude);//结束纬度
		params.put("data", jsonObject.toString());
		post(url, params, new MyJsonResponseHandler(url, Activity_Taxi.this,OA_Application.getInstance().Charset) {
			public void onExecute(JSONObject object) {
				try {
					DialogUtil.showOKDialog(Activity_Taxi.this, object.getString("info"), new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							Activity_Taxi.this.setResult(1, new Intent());  //设置列表修改成功
							Activity_Taxi.this.finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(Activity_Taxi.this.getApplicationContext(), "服务器返回数据异常");
				}

			};
		});
	}

	/** 类说明:点击 上传到服务器 
	 * @throws UnsupportedEncodingException */
	private void initNetWork() throws FileNotFoundException, UnsupportedEncodingException {
		// Sends every field as GBK-encoded query parameters, except money and the coordinates,
		// which go raw, and attaches imagePath as the "file" part. Both callers pass validate(),
		// which requires a non-empty imagePath for type 0 or save 0, and those are exactly the
		// cases routed here.
		String url = OA_Application.getInstance().HTTP+"phone6_0.do?method=submitTaxiTicket" + "&key="+OA_Application.getInstance().key +
				"&startTime=" + URLEncoder.encode(startDate_TextView.getText().toString(),"GBK")+ //开始时间
				"&endTime=" + URLEncoder.encode(endDate_TextView.getText().toString(),"GBK")+       //结束时间
				"&money=" + money_EditText.getText().toString() + //金额
				"&city=" + URLEncoder.encode(city_EditText.getText().toString().trim(),"GBK") + //市县
				"&reason=" + URLEncoder.encode(reason_EditText.getText().toString().trim(),"GBk") + //事由
				"&remark=" + URLEncoder.encode(remark_EditText.getText().toString(),"GBK") + //备注
				"&startPlace=" + URLEncoder.encode(startPlace_EditText.getText().toString(),"GBK") + //开始地址
				"&endPlace="+ URLEncoder.encode(endPlace_EditText.getText().toString(),"GBK") + //结束地址
				"&startLongitude=" + startLongitude+ //开始经度
				"&startlatitude="+startLatitude+   //开始纬度
				"&endLongitude="+ endLongitude + //结束经度
				"&endlatitude=" + endLatitude;           //结束纬度
		RequestParams params = new RequestParams();
		File file = new File(imagePath);	
		params.put("file", file);
		post(url, params, new MyJsonResponseHandler(url, Activity_Taxi.this,OA_Application.getInstance().Charset) {  //上传服务器成功，并删除数据库保存的记录
			public void onExecute(JSONObject object) {
				try {
					// The local record is deleted before the dialog, so a SQLException skips the
					// dialog and the screen stays open with a toast.
					dao.delete(bean);
					DialogUtil.showOKDialog(Activity_Taxi.this, object.getString("info"), new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							Activity_Taxi.this.setResult(1, new Intent());  //设置列表修改成功
							Activity_Taxi.this.finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(Activity_Taxi.this.getApplicationContext(), "服务器返回数据异常");
				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(Activity_Taxi.this.getApplicationContext(), "操作数据库失败");
				}

			};
		});
	}

	/** 类说明: 保存到本地*/
	private void saveToDatabase() {
		// Copies the trimmed form values, the coordinates and imagePath into bean. An id of 0
		// means the bean was never stored, so it is created; otherwise the existing row is
		// updated. Unlike the uploads, this path finishes without setting a result code.
		try {
			dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Taxi.class);
			if(bean == null)bean = new Bean_Taxi();
			bean.setStartlatitude(startLatitude);
			bean.setStartLongitude(startLongitude);
			bean.setEndlatitude(endLatitude);
			bean.setEndLongitude(endLongitude);
			bean.setCity(city_EditText.getText().toString().trim());
			bean.setReason(reason_EditText.getText().toString().trim());
			bean.setStartTime(startDate_TextView.getText().toString().trim());
			bean.setEndTime(endDate_TextView.getText().toString().trim());
			bean.setMoney(money_EditText.getText().toString().trim());
			bean.setStartPlace(startPlace_EditText.getText().toString().trim());
			bean.setEndPlace(endPlace_EditText.getText().toString().trim());
			bean.setRemark(remark_EditText.getText().toString().trim());
			bean.setImageURL(imagePath);	
			if(bean.getId() == 0){
				dao.create(bean);
			}else{
				dao.update(bean);
			}
			DialogUtil.showOKDialog(Activity_Taxi.this, "保存本地成功", new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					Activity_Taxi.this.finish();
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}
	}
	/**
	 * Checks fields in a fixed order and shows only the first missing one. Reason and remark are
	 * not required here. An image is required when type is 0 or save is 0, so editing a server
	 * receipt (type 1, save 1) with an empty imagePath passes.
	 */
	private boolean validate() {
		boolean flag = false;
		if(city_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写市/县");
		}else if(startPlace_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写出发地");
		}else if(startDate_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择开始时间");
		}else if(endPlace_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写目的地");
		}else if(endDate_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择结束时间");
		}else if(money_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写金额");
		}else if(getIntent().getIntExtra("type", 0)==0 && (imagePath==null || imagePath.equals(""))){
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		}else if(getIntent().getIntExtra("save", 0)==0 && (imagePath==null || imagePath.equals(""))){   //由于上传服务器的发票没有显示图片，因此只有保存到数据库的发票才有图片路径
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * Seeds the date-only pickers with today, storing the month 1-based, e.g. March gives mMonth
	 * 3.
	 */
	private void initDate() {

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}
	private class DateHolder{
		int year ;
		int month;
		int day;
	}
	private final int DATE_DIALOG = 1;
	private final int DATE_DIALOG2 = 2;
	/**
	 * Opens a date-only picker for the start (DATE_DIALOG) or end (DATE_DIALOG2) date. dialogFlag
	 * is reset when a dialog opens and set on the first onDateSet, so only the first callback from
	 * each dialog changes anything.
	 */
	protected void createDialog(int id) {
		DatePickerDialog pickerDialog = null;
		switch (id) {
		case DATE_DIALOG:
			dialogFlag=false;
			pickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if(!dialogFlag){
								dialogFlag=true;
								Calendar calendar = Calendar.getInstance();
								// The chosen day and today are both taken at 00:00:00, so any time
								// on today passes and only a later day is rejected.
								calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
								long start = calendar.getTimeInMillis();
								Calendar current_Calendar = Calendar.getInstance();
								current_Calendar.setTime(new Date());
								current_Calendar.set(Calendar.HOUR_OF_DAY, 0);
								current_Calendar.set(Calendar.MINUTE, 0);
								current_Calendar.set(Calendar.SECOND, 0);
								long current = current_Calendar.getTimeInMillis();
								if(current<start){
									JToast.show(getApplicationContext(), "开始时间不能晚于当前时间");
								}else{

									dateHolder.year = year;
									dateHolder.month = monthOfYear + 1;
									dateHolder.day = dayOfMonth;
									// Zero-pads month and day by digits: monthOfYear 2 becomes
									// month 3, written as 3/10 = 0 and 3%10 = 3, giving "03"; day
									// 15 gives "15".
									startDate_TextView.setText(new StringBuilder()
											.append(year)
											.append("-")
											.append((monthOfYear + 1) / 10)
											.append((monthOfYear + 1) % 10).append("-")
											.append(dayOfMonth / 10)
											.append(dayOfMonth % 10));
									mYear = year;
									mMonth = monthOfYear + 1;
									mDay = dayOfMonth;
								}
							}
						}
					}, mYear, mMonth - 1, mDay);
			pickerDialog.show();
			break;
		case DATE_DIALOG2:
			dialogFlag =false;
			pickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if(!dialogFlag){
								dialogFlag=true;
								long start;
								long end;
								long current;//当前时间
								//选择结束时间的时候，对开始时间做判断
								if(year>=dateHolder.year){
									if(monthOfYear>=dateHolder.month){
										if(dayOfMonth>=dateHolder.day){
											
										}
									}
								}
								
								Calendar calendar = Calendar.getInstance();
								calendar.set(calendar.get(Calendar.YEAR)
										, calendar.get(Calendar.MONTH)+1
										, calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
								current = calendar.getTimeInMillis();
								calendar.set(year, monthOfYear+1, dayOfMonth);
								end =calendar.getTimeInMillis();
								calendar.set(dateHolder.year, dateHolder.month, dateHolder.day,0,0,0);
								start =calendar.getTimeInMillis();
								// An end date after the computed current value is rejected;
								// otherwise it is written only when it is not before the start
								// built from dateHolder, and mYear2/mMonth2/mDay2 are updated.
								if(current<end){
									JToast.show(getApplicationContext(), "结束时间不能晚于当前时间");
								}else{
									boolean flag =false;
									if(end>=start){
										flag =true;
									}
									if(flag){
										endDate_TextView.setText(new StringBuilder()
										.append(year)
										.append("-")
										.append((monthOfYear + 1) / 10)
										.append((monthOfYear + 1) % 10).append("-")
										.append(dayOfMonth / 10)
										.append(dayOfMonth % 10));
										mYear2 = year;
										mMonth2 = monthOfYear + 1;
										mDay2 = dayOfMonth;
									}else{
										Toast.makeText(Activity_Taxi.this, "开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
									}
									
								}
							}
						}
					}, mYear, mMonth - 1, mDay);
			pickerDialog.show();
			break;
		}
	}
	private boolean dialogFlag;
	/**
	 * Builds a new popup on each call, anchored to the bottom centre of R.id.root; its items
	 * report to itemsOnClick, which onCreate assigns before any click can arrive.
	 */
	public void showPic(String control) {
		menuWindow_all_in_one = new PicPopupWindow(Activity_Taxi.this, itemsOnClick,control);
		menuWindow_all_in_one.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Clearing the field after recycling makes repeated calls do nothing.
	 */
	public void destoryBimap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	/** 类说明:删除图片  */
	protected void delImage() {
		// After this, validate again asks for a photo on new or local receipts, and clearing
		// bean's URL keeps it in step with imagePath before any save.
		imagePath="";
		imageView.setImageResource(R.drawable.addimage);	
		//删除图片的时候，bean的ImageURL值置“”
		if(bean !=null)
		bean.setImageURL("");
	}
	/**
	 * A gallery pick is resolved to a file path through the DATA column; a null cursor stops with
	 * a toast. The file is copied by ImageUtils2.getsaveimage into a randomly named .jpg under
	 * OA/fapiao, and the path it returns becomes imagePath. A camera result is accepted only if
	 * the pre-created file exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			needDegree = false;
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if(cursor==null){
				JToast.show(getApplicationContext(), "请选择原图");
				return;
			}
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imagePath = cursor.getString(columnIndex);
			String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
			
			System.out.println("saveDir"+saveDir);
			File file = new File(saveDir);
			if (!file.exists()) {
				file.mkdirs();  
			}
			saveDir =saveDir+"/"+MD5.getMD5(String.valueOf(Math.random()))+".jpg";
			File newFile = new File(saveDir);
			if (newFile.exists())
				newFile.delete();
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imagePath = ImageUtils2.getsaveimage(imagePath, saveDir);
			System.out.println("imagePath"+imagePath);
			addImage();
			cursor.close();
		}
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (file != null && file.exists()) {
				needDegree = true;
				
				photoHandler();
			} else {
				Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
			}
		}
	}
	private void addImage(){
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageView);
	}
	/**
	 * inSampleSize 6 asks the decoder for an image about one sixth as wide and high, so the kept
	 * bitmap is much smaller than the photo. The copy goes under "/isite", not OA/fapiao, and
	 * imagePath ends up as the path returned by getsaveimage, replacing the file path set just
	 * before.
	 */
	public void photoHandler() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 6;
		degree = Camera_Rotate.readPictureDegree(file.getAbsolutePath());
		bitmap = BitmapFactory.decodeFile(file.getPath(), options);

		imagePath = file.getPath();
		
		String saveDir = Environment.getExternalStorageDirectory() + "/isite";
		System.out.println("saveDir"+saveDir);
		File filetemp = new File(saveDir);
		if (!filetemp.exists()) {
			filetemp.mkdirs();  
		}
		saveDir =saveDir+"/"+MD5.getMD5(String.valueOf(Math.random()))+".jpg";
		File newFile = new File(saveDir);
		System.out.println(saveDir);
		if (newFile.exists())
			newFile.delete();
		try {
			newFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imagePath = ImageUtils2.getsaveimage(file.getPath(), saveDir);
		addImage();
	}
	
	/**
	 * Toggles the boarding fields; the city field's enabled state is also what onClick reads to
	 * tell whether boarding has started.
	 */
	private void setEnable_Up(boolean flag){
		city_EditText.setEnabled(flag);
		startDate_TextView.setEnabled(flag);
		startPlace_EditText.setEnabled(flag);
		reason_EditText.setEnabled(flag);
	}  
	/**
	 * Toggles the alighting fields and the image, so the photo can only be changed once alighting
	 * has begun or while editing.
	 */
	private void setEnable_Down(boolean flag){
		endDate_TextView.setEnabled(flag);
		endPlace_EditText.setEnabled(flag);
		money_EditText.setEnabled(flag);
		remark_EditText.setEnabled(flag);
		imageView.setEnabled(flag);
	}
	private void setEnable_All(boolean flag){
		setEnable_Up(flag);
		setEnable_Down(flag);
	}

	/** 类说明:初始化定位*/
	private void initLocation(){
		// GPS is off, address details are requested, coordinates come in bd09ll, the scan span is
		// 5000 ms and the cache is disabled. The client is not started here; each boarding or
		// alighting tap starts it for a single fix.
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}


	/**
	 * Stops the client and unregisters the listener, so no later fix can overwrite the fields;
	 * called after each fix and from finish().
	 */
	private void stopRequestLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
	}
	/**
	 * Registers the listener each time because stopRequestLocation unregisters it after every fix.
	 */
	private void startRequestLocation() {
		if (mLocClient != null) {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
			mLocClient.requestLocation();
			JLog.i("开始定位");
		}
	}

	/**
	 * Every exit path, whether confirmed back, local save or upload, passes through here, so a
	 * pending location request is always stopped.
	 */
	@Override
	public void finish() {
		stopRequestLocation();
		super.finish();
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * The fix is turned into strings with +"". A null city becomes "". The place is district +
		 * street + street number only when the district is neither null nor the text "null";
		 * otherwise the place field is cleared. A fix replaces anything typed in these fields, and
		 * the request stops after this first callback even when location is null.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if(isUp){
					startLatitude = location.getLatitude()+"";
					startLongitude = location.getLongitude()+"";
					city_EditText.setText(location.getCity()!=null ? location.getCity():"");
					if(location.getDistrict() != null && ! location.getDistrict().equals("null")){
						startPlace_EditText.setText(location.getDistrict()+ location.getStreet() + location.getStreetNumber());
					}else{
						startPlace_EditText.setText("");
					}
				}else{
					endLatitude = location.getLatitude()+"";
					endLongitude = location.getLongitude()+"";
					if(location.getDistrict() != null && ! location.getDistrict().equals("null")){
						endPlace_EditText.setText(location.getDistrict()+ location.getStreet() + location.getStreetNumber());
					}else{
						endPlace_EditText.setText("");
					}
				}
			}
			stopRequestLocation();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**起始时间*/
	private SlideDateTimeListener startTimeListener = new SlideDateTimeListener() {
		
		// Seconds are zeroed so comparisons work at minute precision. If an end time is already
		// set and is earlier than the new start, the end is cleared; a parse failure is only
		// printed and the end text is kept.
		@Override
		public void onDateTimeSet(Date date) {
			date.setSeconds(0);
			new Date();
			startDate_TextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
			try {
				if(!endDate_TextView.getText().toString().trim().equals("")){
					Date endDate = Util_date.getDateFromString(endDate_TextView.getText().toString());
					endDate.setSeconds(0);
					if (endDate.getTime() < date.getTime()) {
						JToast.show(getApplicationContext(), "下车时间不可早于上车时间，请重新选择");
						endDate_TextView.setText("");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDateTimeCancel() {
		}
	};
	
	/**结束时间*/
	private SlideDateTimeListener endTimeListener = new SlideDateTimeListener() {
		
		// Parses the current start text with Util_date and rejects an end time earlier than it,
		// leaving the old end text; otherwise the end is written in the same "yyyy-MM-dd HH:mm"
		// format.
		@Override
		public void onDateTimeSet(Date date) {
			date.setSeconds(0);
			new Date();
			Date startDate = null;
			try {
				startDate = Util_date.getDateFromString(startDate_TextView.getText().toString());
				startDate.setSeconds(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (date.getTime() < startDate.getTime()) {
				JToast.show(getApplicationContext(), "下车时间不可早于上车时间");
				return;
			}
			endDate_TextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
		}
		
		@Override
		public void onDateTimeCancel() {
		}
	};
	
}
