/*
 * Runs a form for adding, editing or viewing one bus and metro ticket invoice entry, with start
 * and end dates, amount, ticket count, remark and one photo. The "type" intent extra picks the
 * mode (0 new, 1 edit, 2 view only), and the "save" extra equal to 1 marks an entry already on the
 * server; onCreate, initActionBar, onClick and validate all branch on these two extras. The date
 * pickers write zero-padded year-month-day text into the two date views, and the photo popup and
 * onActivityResult set imagePath. The save buttons read those views and imagePath back, either
 * into the local ORMLite table through dao or into a multipart post to the server.
 */
package com.oa.module.fapiao;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Bus extends MyActivity implements OnClickListener{

	private Button saveOnline_Button,saveOffline_Button;

	private ImageView left_Button,right_Button;

	private TextView startDate_TextView,endDate_TextView;

	private MyEdittext money_EditText, num_EditText,remark_EditText;

	private ImageView imageView;

	/**
	 * Dialog ids passed to createDialog and matched only inside its switch.
	 */
	private final int DATE_DIALOG = 1, DATE_DIALOG2 = 2;

	/**
	 * mYear/mMonth/mDay hold the last accepted start date with a 1-based month, which is why the
	 * pickers open with mMonth - 1; mYear2/mMonth2/mDay2 record the last accepted end date.
	 */
	private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;

	protected String sTime;

	protected String eTime;

	protected double startTime;

	protected double endTime;

	private String imagePath = "";
	
	private LinearLayout save_LinearLayout;

	private PicPopupWindow menuWindow_all_in_one;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1, RESULT_TAKE_PHOTO = 2;

	/**
	 * Downsampled camera bitmap from photoHandler, recycled by destoryBimap before the next
	 * capture.
	 */
	private Bitmap bitmap;

	/**
	 * Camera output file; it is set before the capture intent starts and read back in
	 * onActivityResult and photoHandler, so it must hold until the result arrives.
	 */
	private File file;
	
	/**
	 * The entry being edited: created fresh for type 0, taken from the "bean" extra otherwise, and
	 * filled from the views in saveToDatabase.
	 */
	private Bean_Bus bean;

	/**
	 * Reset when a picker is built and set on its first onDateSet, so any repeated callback from
	 * the same dialog is ignored.
	 */
	private boolean dialogFlag;
	
	private Dao<Bean_Bus, Integer> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Fetched first so saveToDatabase and the upload callback have a DAO; on failure dao
			// stays null and only a toast is shown.
			dao = OA_Application.getInstance().dataHelper_FaPiao.getDao(Bean_Bus.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}

		// Must run before any picker opens, since both pickers start from mYear/mMonth/mDay.
		initDate();

		initActionBar();

		setContentView(R.layout.activity_bus);

		initViews();

		// Views exist only after setContentView and initViews, so filling them from the bean has
		// to come after those calls.
		switch (getIntent().getIntExtra("type", 0)) {

		case 0:
			bean = new Bean_Bus();
			break;
		case 1:
		case 2:
			bean = (Bean_Bus) getIntent().getSerializableExtra("bean");
			// An entry already on the server (save 1) cannot be stored locally, so its offline
			// button is hidden; view mode (type 2) hides the whole save bar.
			if(getIntent().getIntExtra("type", 0) > 0 && getIntent().getIntExtra("save", 0) == 1){
				saveOffline_Button.setVisibility(View.GONE);
			}
			if(getIntent().getIntExtra("type", 0) == 2){
				save_LinearLayout.setVisibility(View.GONE);
			}

			if (bean != null) {
				startDate_TextView.setText(bean.getStartDate());
				endDate_TextView.setText(bean.getEndDate());
				money_EditText.setText(bean.getMoney());
				num_EditText.setText(bean.getNum());
				remark_EditText.setText(bean.getRemark());
				imagePath = bean.getImageURL();
				// Server images load by URL; local paths are wrapped as file URIs for ImageLoader.
				if (imagePath.startsWith("http://")) {
					ImageLoader.getInstance().displayImage(imagePath, imageView);
				} else {
					ImageLoader.getInstance().displayImage(
							Scheme.FILE.wrap(imagePath), imageView);
				}
			}

			break;
		}
	}

	private void initViews() {
		save_LinearLayout = (LinearLayout)findViewById(R.id.save_LinearLayout);
		
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);

		money_EditText = (MyEdittext) findViewById(R.id.money_EditText);
		num_EditText = (MyEdittext)findViewById(R.id.num_EditText);
		remark_EditText = (MyEdittext) findViewById(R.id.remark_EditText);

		imageView = (ImageView) findViewById(R.id.imageView);

		saveOnline_Button = (Button) findViewById(R.id.saveOnline_Button);
		saveOffline_Button = (Button) findViewById(R.id.saveOffline_Button);
		
		saveOffline_Button.setOnClickListener(this);
		saveOnline_Button.setOnClickListener(this);
		startDate_TextView.setOnClickListener(this);
		endDate_TextView.setOnClickListener(this);
		imageView.setOnClickListener(this);

	}

	private void initActionBar() {
		// The bar view and its left and right buttons all send clicks to onClick, where only the
		// left button's id has a case.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,null);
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

		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		TextView tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		String title = "公交地铁票";
		// The title prefix follows the type extra; any other value keeps the bare title.
		switch (getIntent().getIntExtra("type", 0)) {
		case 0:
			title = "添加" + title;
			break;
		case 1:
			title = "修改" + title;
			break;
		case 2:
			title = "查看" + title;
			break;
		}
		tttTextView.setText(title);

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// INVISIBLE keeps the button's space in the bar while hiding it.
		right_Button.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_ActionBar_Button:
			finish();
			break;
		case R.id.startDate_TextView:
			createDialog(DATE_DIALOG);
			break;

		case R.id.endDate_TextView:
			createDialog(DATE_DIALOG2);
			break;

		case R.id.imageView:
			InputMethodManager imm;
			// The keyboard is hidden before the popup opens; peekDecorView returns null if the
			// window has no decor yet, so that case is skipped.
			View view = (getWindow().peekDecorView());
			if (view != null) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Builds the popup's control string: digit 1 is included only when an image exists and
			// digit 4 only when save is not 1. For example, a server entry with a photo gets
			// "123", and a local draft with no photo gets "234".
			if (getIntent().getIntExtra("save", 0) == 1) {
				if (imagePath == null || imagePath.equals(""))
					showPic("23");
				else
					showPic("123");
			} else {
				if (imagePath == null || imagePath.equals(""))
					showPic("234");
				else
					showPic("1234");
			}
			break;

		case R.id.saveOffline_Button:
			// Same rule as the hidden offline button in onCreate, also checked here on click.
			if(getIntent().getIntExtra("type", 0) >0 && getIntent().getIntExtra("save", 0) == 1){
				JToast.show(getApplicationContext(), "您正在修改服务器上的发票，不可保存到手机");
				return;
			}

			if(!validate())
				return;
			saveToDatabase();
			break;

		case R.id.saveOnline_Button:
			if(!validate())
				return;

			// Type 0 submits a new ticket, type 1 with save 1 updates the server entry, and type 1
			// with save 0 submits a local draft as a new ticket; any other combination sends
			// nothing.
			try {
				if(getIntent().getIntExtra("type", 0) == 0){
					initNetWork();
				} 
				else if(getIntent().getIntExtra("type", 0) == 1 && getIntent().getIntExtra("save", 0) == 1){
					initNetWork_Modity();
				} else if(getIntent().getIntExtra("type", 0) == 1 && getIntent().getIntExtra("save", 0)==0){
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
			break;

		}
	}

	private void initNetWork_Modity() throws FileNotFoundException, JSONException, UnsupportedEncodingException {
		// Server update endpoint; unlike initNetWork, the fields travel as a JSON "data" part
		// rather than in the URL.
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=updateReceiptImage&key="+ OA_Application.getInstance().key+"&type=5";

		RequestParams params = new RequestParams();
		if(imagePath!=null&&!imagePath.equals(""))
		{
			if(!imagePath.startsWith("http://")){
				params.put("file", new File(imagePath));
			}
		}

		JSONObject jsonObject = new JSONObject();
		// month and imageID identify the server record and come from the launching intent; imageID
		// defaults to 0 when absent.
		jsonObject.put("month", getIntent().getStringExtra("month"));
		jsonObject.put("imageID", getIntent().getIntExtra("imageID", 0));
		jsonObject.put("startDate", startDate_TextView.getText().toString());
		jsonObject.put("endDate", endDate_TextView.getText().toString().trim());
		jsonObject.put("money", money_EditText.getText().toString().trim());
		jsonObject.put("num", num_EditText.getText().toString());
		// The remark is URL-encoded as GBK before it goes into the JSON, the same encoding
		// initNetWork uses.
		jsonObject.put("remark", URLEncoder.encode(remark_EditText.getText().toString(),"GBK"));
		jsonObject.put("city", "");
		params.put("data", jsonObject.toString());

		post(url, params, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				try {
					DialogUtil.showOKDialog(Activity_Bus.this, response.getString("info"), new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							// Result code 1 tells the caller the list changed; the activity
							// finishes only after the user confirms the dialog.
							setResult(1, new Intent(Activity_Bus.this,Activity_Fapiao_Manager.class));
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


	private void initNetWork() throws FileNotFoundException, UnsupportedEncodingException {
		// Fields are sent as query parameters; only the remark is encoded, since the dates are
		// digits and dashes from the pickers.
		String url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitBusTicket&key=" + OA_Application.getInstance().key
				+ "&startDate="+ startDate_TextView.getText().toString() + "&endDate=" + endDate_TextView.getText().toString()
				+ "&money=" + money_EditText.getText().toString() + "&num=" + num_EditText.getText().toString()
				+ "&remark=" + URLEncoder.encode(remark_EditText.getText().toString(),"GBK");

		RequestParams params = new RequestParams();
		// The photo is always attached here, and validate requires a non-empty imagePath in both
		// cases routed to this method.
		params.put("file", new File(imagePath));

		post(url, params, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {
				try {
					// After a successful upload the local row for this bean is deleted, so an
					// uploaded draft leaves the offline list; a SQLException here skips the dialog
					// and leaves the activity open.
					dao.delete(bean);
					DialogUtil.showOKDialog(Activity_Bus.this, response.getString("info"), new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							setResult(1, new Intent(Activity_Bus.this,Activity_Fapiao_Manager.class));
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


	private void saveToDatabase() {
		try {
			// bean is null when a type 1 or 2 intent carried no "bean" extra.
			if(bean == null)
				bean = new Bean_Bus();
			bean.setStartDate(startDate_TextView.getText().toString().trim());
			bean.setEndDate(endDate_TextView.getText().toString().trim());
			bean.setMoney(money_EditText.getText().toString().trim());
			bean.setNum(num_EditText.getText().toString().trim());
			bean.setRemark(remark_EditText.getText().toString().trim());
			bean.setImageURL(imagePath);

			// An id of 0 is treated as not yet stored and inserted; otherwise the same row is
			// updated.
			if (bean.getId() == 0) {
				dao.create(bean);
			} else {
				dao.update(bean);
			}

			// Unlike the upload paths, no result is set before finish.
			DialogUtil.showOKDialog(Activity_Bus.this, "保存本地成功", new OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					finish();
				}
			});


		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}
	}

	private boolean validate() {
		// Checks run in order; the first failure shows its toast and falls through to return
		// false, and only when all pass does the method return true.
		if(startDate_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择开始时间");
		}
		else if(endDate_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择结束时间");
		}
		else if(endDate_TextView.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请选择结束时间");
		}
		else if(money_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写金额");
		}
		else if(num_EditText.getText().toString().trim().equals("")){
			JToast.show(getApplicationContext(), "请填写票据数量");
		}
		else if(getIntent().getIntExtra("type", 0) == 0 && (imagePath == null||imagePath.equals(""))){
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		}
		else if(getIntent().getIntExtra("save", 0) == 0 && (imagePath == null||imagePath.equals(""))){
			JToast.show(getApplicationContext(), "请拍摄发票照片");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Last accepted start date with a 1-based month; all fields are zero until a start date is
	 * picked or parsed back from the start view.
	 */
	private class DateHolder {
		int year;
		int month;
		int day;
	}

	private DateHolder dateHolder = new DateHolder();

	private void initDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based month shown in the text.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	protected void createDialog(final int id) {
		DatePickerDialog pickerDialog;
		switch (id) {
		case DATE_DIALOG:
			dialogFlag = false;
			pickerDialog = new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (!dialogFlag) {
						dialogFlag = true;

						// 判断选择的日期是否正确
						Calendar calendar = Calendar.getInstance();
						// The picked start is set to midnight and compared with today's midnight,
						// so today is allowed and any later day is rejected.
						calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						long start = calendar.getTimeInMillis();

						Calendar current_Calendar = Calendar.getInstance();
						current_Calendar.setTime(new Date());
						current_Calendar.set(Calendar.HOUR_OF_DAY, 0);
						current_Calendar.set(Calendar.MINUTE, 0);
						current_Calendar.set(Calendar.SECOND, 0);
						long current = current_Calendar.getTimeInMillis();

						// The end check compares zero-padded year-month-day strings, whose text
						// order matches date order for four-digit years; an empty end view skips
						// it.
						if (current < start) {
							JToast.show(getApplicationContext(), "开始时间不能晚于当前时间");
						} else if (endDate_TextView.getText().toString().trim().length() > 0
								&& (year + "-" + (monthOfYear + 1) / 10 + (monthOfYear + 1) % 10 + "-"
										+ dayOfMonth / 10 + dayOfMonth % 10).compareTo(
										endDate_TextView.getText().toString().trim()) > 0) {
							Toast.makeText(Activity_Bus.this, "开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
						} else {
							// dateHolder is what the end picker checks against, so it changes only
							// when a start date is accepted.
							dateHolder.year = year;
							dateHolder.month = monthOfYear + 1;
							dateHolder.day = dayOfMonth;

							// The /10 and %10 pairs always write two digits: month index 8 becomes
							// 9 and is written as "0" then "9", giving "09", and day 15 gives
							// "15".
							startDate_TextView.setText(new StringBuilder()
							.append(year).append("-")
							.append((monthOfYear + 1) / 10)
							.append((monthOfYear + 1) % 10).append("-")
							.append(dayOfMonth / 10).append(dayOfMonth % 10));

							// 记录上次选择日期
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
			dialogFlag = false;
			// The end picker also opens at the last accepted start date, or today if none.
			pickerDialog = new DatePickerDialog(this, new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (!dialogFlag) {
						dialogFlag = true;

						if (year >= dateHolder.year && (monthOfYear >= dateHolder.month && dayOfMonth >= dateHolder.day)) {
						}

						Calendar calendar = Calendar.getInstance();
						// All three instants use Calendar's 0-based month: today via MONTH, the end
						// via monthOfYear, and the start via the stored 1-based month minus one.
						calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						long current = calendar.getTimeInMillis();

						// Only year, month and day change here, so the hour, minute and second
						// stay zero from the previous set, and end is a midnight instant
						// comparable with current.
						calendar.set(year, monthOfYear, dayOfMonth);
						long end = calendar.getTimeInMillis();

						// A start date loaded from the entry fills dateHolder from the shown text.
						String startText = startDate_TextView.getText().toString().trim();
						// dateHolder.year is zero when no start date was picked in this session;
						// the regex accepts only digits-dash text, so an empty or other start view
						// leaves it zero.
						if (dateHolder.year == 0 && startText.matches("\\d+-\\d{1,2}-\\d{1,2}")) {
							String[] parts = startText.split("-");
							dateHolder.year = Integer.parseInt(parts[0]);
							dateHolder.month = Integer.parseInt(parts[1]);
							dateHolder.day = Integer.parseInt(parts[2]);
						}

						// If no start date is set, dateHolder is all zero, which gives a very
						// early instant, so any end date passes.
						calendar.set(dateHolder.year, dateHolder.month - 1, dateHolder.day,0,0,0);

						long start = calendar.getTimeInMillis();

						// An end after today is rejected; otherwise the end must not be before the
						// start, and the same day passes because both are midnight.
						if (current < end) {
							JToast.show(getApplicationContext(), "结束时间不能晚于当前时间");
						} else {
							boolean valiad = end >= start;

							if (valiad) {
								endDate_TextView.setText(new StringBuilder().append(year)
										.append("-").append((monthOfYear + 1) / 10).append((monthOfYear + 1) % 10).append("-")
										.append(dayOfMonth / 10).append(dayOfMonth % 10));

								// 记录上次选择日期
								mYear2 = year;
								mMonth2 = monthOfYear + 1;
								mDay2 = dayOfMonth;
							} else {
								Toast.makeText(Activity_Bus.this, "开始时间不能晚于结束时间！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}, mYear, mMonth - 1, mDay);
			pickerDialog.show();
			break;
		}
	}

	/**
	 * show the button 查看照片/拍摄照片/相册/删除照片
	 */
	public void showPic(String control) {
		// 实例化PicPopupWindow
		menuWindow_all_in_one = new PicPopupWindow(this, itemsOnClick, control);
		// 显示窗口
		menuWindow_all_in_one.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 释放Bitmap
	 */
	public void destoryBimap() {
		// The guard makes repeated calls harmless; bitmap is null afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			// 回收并且置为null
			bitmap.recycle();
			bitmap = null;
		}
	}

	// 为弹出窗口实现监听类
	public OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first for every button, including ids with no case.
			menuWindow_all_in_one.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				destoryBimap();
				String status = Environment.getExternalStorageState();
				// 判断是否有SD卡,如果有则从相机获取图片
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					// The camera writes into this folder through EXTRA_OUTPUT. The file name is an
					// MD5 of a random number with no extension, and any file of that name is
					// replaced by a new empty one. If createNewFile fails, only the stack trace is
					// printed and the intent still starts.
					String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
					File dir = new File(saveDir);
					// 不存在则创建dir目录
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 照相获取图片
					file = new File(saveDir,MD5.getMD5(Math.random() + ""));
					if (file.exists()) {
						file.delete();
					}
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, RESULT_TAKE_PHOTO);
				} else {
					Toast.makeText(getApplicationContext(), "未发现SDCard", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo:// 选择图片
				// The gallery returns a content URI, which onActivityResult turns into a file
				// path.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
				break;
			case R.id.btn_delete_photo:
				delImage();
				break;
			case R.id.btn_look_photo:
				// Opens the image viewer with a slide-in animation.
				Intent intent_look = new Intent(Activity_Bus.this,Activity_ImageLook.class);
				// This passes the current imagePath.
				intent_look.putExtra("path", imagePath);
				System.out.println("查看图片" + intent_look.getStringExtra("url"));
				startActivity(intent_look);
				Activity_Bus.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * degree holds the EXIF rotation read in photoHandler; needDegree is true after a camera
	 * capture and false after a gallery pick.
	 */
	int degree=0;
	boolean needDegree=false;

	protected void delImage() {
		// Clearing both imagePath and the bean's URL means a later local save stores no photo, and
		// validate asks for one in the modes that need it.
		imagePath = "";
		imageView.setImageResource(R.drawable.addimage);
		if(bean != null){
			bean.setImageURL("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs RESULT_OK and non-null data; a cancelled pick leaves the current image in place.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			needDegree = false;
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The picked URI is queried for its DATA column to get a file path; a null cursor
			// shows a toast and returns with imagePath unchanged.
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			if (cursor == null) {
				JToast.show(getApplicationContext(), "请选择原图");
				return;
			}
			// 向媒体存储查询相片
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// The media store path is only the source; it is replaced below by
			// ImageUtils2.getsaveimage's result, written to a new .jpg under /OA/fapiao.
			imagePath = cursor.getString(columnIndex);
			String saveDir = Environment.getExternalStorageDirectory() + "/OA/fapiao";
			System.out.println("saveDir" + saveDir);
			// This local file shadows the field, so the camera output file is left untouched.
			File file = new File(saveDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			saveDir = saveDir + "/"+ MD5.getMD5(Math.random() + "") + ".jpg";
			file = new File(saveDir);
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imagePath = ImageUtils2.getsaveimage(imagePath, saveDir);
			System.out.println("imagePath" + imagePath);
			addImage();
			cursor.close();
		}
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK && resultCode == RESULT_OK) {
			// Relies on the field set in the take-photo branch; if it is null or the file is gone,
			// only a toast is shown.
			if (file != null && file.exists()) {
				needDegree = true;
				photoHandler();
			} else {
				Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void addImage() {
		ImageLoader.getInstance().displayImage(Scheme.FILE.wrap(imagePath), imageView);
	}

	// 生成图片处理
	public void photoHandler() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 6 decodes each side at one sixth, so a 3000x1800 photo becomes about
		// 500x300, roughly 1/36 of the pixels in memory.
		options.inSampleSize = 6;
		// EXIF orientation is read from the camera file before any copy is made.
		degree = Camera_Rotate.readPictureDegree(file.getAbsolutePath());
		bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		imagePath = file.getPath();
		String saveDir = Environment.getExternalStorageDirectory() + "/isite";
		System.out.println("saveDir" + saveDir);
		// This local file shadows the field, so this.file below still names the camera output; the
		// processed copy goes to a new .jpg under /isite, a different folder from the gallery
		// copies.
		File file = new File(saveDir);
		// 不存在则创建dir目录
		if (!file.exists()) {
			file.mkdirs();
		}
		saveDir = saveDir + "/"+ MD5.getMD5(Math.random() + "") + ".jpg";
		file = new File(saveDir);
		System.out.println(saveDir);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// imagePath ends up as getsaveimage's result, replacing the camera path set above.
		imagePath = ImageUtils2.getsaveimage(this.file.getPath(), saveDir);
		addImage();
	}

}
