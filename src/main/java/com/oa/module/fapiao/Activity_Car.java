/*
 * Runs the add, edit or view screen for one bus-ticket invoice (汽车票). It sets the form, date
 * pickers, photo and save paths from the intent extras "type" (0 add, 1 edit, 2 view) and "save".
 * The date pickers fill the two date texts, and the photo popup, camera or gallery results set
 * imagePath. Saving either stores the Bean_Car through an ORMLite Dao, or posts the fields and
 * image file to the server. A record flagged save==1 uses a separate request that sends a JSON
 * "data" part. The start date is kept in dateHolder (1-based month) so the end-date picker can
 * check against it.
 */
package com.oa.module.fapiao;

import android.annotation.SuppressLint;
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
import android.provider.MediaStore.Images.Media;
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

/**
 * 功能 :汽车票
 */
@SuppressLint("NewApi")
public class Activity_Car extends MyActivity implements OnClickListener {
	private LinearLayout save_LinearLayout;
	private TextView startDate_TextView, endDate_TextView;
	private MyEdittext money_EditText, remark_EditText, startPlace_EditText,
			endPlace_EditText;
	private ImageView imageView;
	private Button saveOnline_Button, saveOffline_Button;
	// 图片操作弹出菜单
	private PicPopupWindow menuWindow_all_in_one;
	/**
	 * Set to false each time a date dialog is built and to true on the first onDateSet call, so a
	 * second callback for the same dialog returns without doing anything.
	 */
	private boolean dialogFlag;
	private Bitmap bitmap;
	// 选择文件相关变量
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Request code matched in onActivityResult to tell a camera result from a gallery pick
	 * (RESULT_LOAD_IMAGE = 1).
	 */
	private static int RESULT_TAKE_PHOTO = 2; // 拍照
	// 汽车票bean
	private Bean_Car bean;
	// 拍照文件
	private File file;
	// 数据库dao
	private Dao<Bean_Car, Integer> dao;

	// ActionBar控制
	private ImageView left_Button, right_Button;

	// 开始时间，结束时间
	protected double startTime, endTime;
	protected String sTime, eTime;

	/**
	 * mMonth is 1-based; both pickers open at mYear, mMonth - 1, mDay, which is today at first and
	 * the last accepted start date after that.
	 */
	private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;
	// 日期类
	private DateHolder dateHolder = new DateHolder();
	/**
	 * Ids passed to createDialog to choose the start-date picker (1) or the end-date picker (2).
	 */
	private final int DATE_DIALOG = 1;
	private final int DATE_DIALOG2 = 2;

	// 图片地址
	private String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 打开数据库
		try {
			// If getDao throws, only a toast is shown and dao stays null; saveToDatabase fetches
			// the Dao again before writing.
			dao = OA_Application.getInstance().dataHelper_FaPiao
					.getDao(Bean_Car.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "操作数据库失败");
		}

		// 初始化时间对象
		initDate();

		// 初始化ActionBar
		initActionBar();

		// 设置主布局
		setContentView(R.layout.activity_car);

		// 初始化组件
		initViews();

		// Only type 0 builds an empty bean; types 1 and 2 take the serialized bean from the "bean"
		// extra, and any other type leaves bean null until saveToDatabase creates one.
		switch (getIntent().getIntExtra("type", 0)) {
		case 0: // 0:添加
			bean = new Bean_Car();
			break;
		case 1: // 修改
		case 2: // 查看
			bean = (Bean_Car) getIntent().getSerializableExtra("bean");
			// save==1 on an opened record means it is a server invoice (the offline handler
			// refuses it with the same test), so the local-save button is hidden; type 2 hides the
			// whole save area.
			if (getIntent().getIntExtra("type", 0) > 0
					&& getIntent().getIntExtra("save", 0) == 1) {
				saveOffline_Button.setVisibility(View.GONE);
			}
			if (getIntent().getIntExtra("type", 0) == 2) {
				save_LinearLayout.setVisibility(View.GONE);
			}
			if (bean != null) {
				startDate_TextView.setText(bean.getStartDate());
				endDate_TextView.setText(bean.getEndDate());
				money_EditText.setText(bean.getMoney());
				startPlace_EditText.setText(bean.getStartPlace());
				endPlace_EditText.setText(bean.getEndPlace());
				remark_EditText.setText(bean.getRemark());
				// Seeds dateHolder from the loaded start date so the end-date picker checks
				// against it without the start date being picked again.
				fillDateHolder(bean.getStartDate());
				imagePath = bean.getImageURL();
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

	/**
	 * Has to run after setContentView, since every view here is looked up in the activity layout.
	 */
	private void initViews() {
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

		// 设置监听
		saveOffline_Button.setOnClickListener(this);
		saveOnline_Button.setOnClickListener(this);
		startDate_TextView.setOnClickListener(this);
		endDate_TextView.setOnClickListener(this);
		imageView.setOnClickListener(this);

	}

	/**
	 * Puts the custom actionbar layout into the support action bar and hides the default logo,
	 * title and home parts. The title prefix depends on "type": 0 gives "添加汽车票", 1 "修改汽车票", 2
	 * "查看汽车票", and any other value leaves "汽车票".
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 左边按钮控制
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// 标题
		TextView tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		String title = "汽车票";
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
		default:
			break;
		}
		tttTextView.setText(title);

		// 右边按钮控制
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, both date texts, the image and both save buttons.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:// 左边返回按钮
			finish();
			break;
		case R.id.startDate_TextView: // 开始时间
			createDialog(DATE_DIALOG);
			break;
		case R.id.endDate_TextView: // 结束时间
			createDialog(DATE_DIALOG2);
			break;
		case R.id.imageView: // 图片面板
			// 隐藏键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// The control string sent to the popup depends on the save flag and on whether an
			// image is set. For example, save==0 with an image gives "1234", and save==1 with no
			// image gives "23".
			if (getIntent().getIntExtra("save", 0) == 1) {
				if (imagePath == null || imagePath.equals("")) {
					showPic("23");
				} else {
					showPic("123");
				}
			} else {
				if (imagePath == null || imagePath.equals("")) {
					showPic("234");
				} else {
					showPic("1234");
				}
			}
			break;
		case R.id.saveOffline_Button:
			// Same test that hid the offline button in onCreate: an opened server invoice (type >
			// 0, save == 1) cannot be saved to the phone.
			if (getIntent().getIntExtra("type", 0) > 0
					&& getIntent().getIntExtra("save", 0) == 1) {
				JToast.show(getApplicationContext(), "您正在修改服务器上的发票，不可保存到手机");
			} else {
				if (validate()) {
					saveToDatabase();
				}
			}
			break;
		case R.id.saveOnline_Button:
			// Online saving picks its request from the extras. Type 0 uploads as new, and type 1
			// with save==0 (a local record) also uploads as new. Type 1 with save==1 modifies the
			// server record. Type 2 matches no branch; its save area is hidden anyway.
			if (validate()) {
				try {
					// 判断是否联网保存
					if (getIntent().getIntExtra("type", 0) == 0) {
						initNetWork();
					} else if (getIntent().getIntExtra("type", 0) == 1
							&& getIntent().getIntExtra("save", 0) == 1) {
						initNetWork_Modity();
					} else if (getIntent().getIntExtra("type", 0) == 1
							&& getIntent().getIntExtra("save", 0) == 0) {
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
	 * 联网修改发票
	 * 
	 * @throws FileNotFoundException
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void initNetWork_Modity() throws FileNotFoundException,
			JSONException, UnsupportedEncodingException {
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=updateReceiptImage&key="
				+ OA_Application.getInstance().key + "&type=3";
		RequestParams params = new RequestParams();
		if (imagePath != null && !imagePath.equals("")) {
			if (!imagePath.startsWith("http://"))
				params.put("file", new File(imagePath));
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("month", getIntent().getStringExtra("month"));
		jsonObject.put("imageID", getIntent().getIntExtra("imageID", 0));
		jsonObject.put("startDate", startDate_TextView.getText().toString());
		jsonObject.put("endDate", endDate_TextView.getText().toString().trim());
		jsonObject.put("startPlace", URLEncoder.encode(startPlace_EditText
				.getText().toString(), "GBK"));
		jsonObject.put("endPlace", URLEncoder.encode(endPlace_EditText
				.getText().toString().trim(), "GBK"));
		jsonObject.put("money", money_EditText.getText().toString().trim());
		jsonObject.put("remark",
				URLEncoder.encode(remark_EditText.getText().toString(), "GBK"));
		jsonObject.put("city", "");
		params.put("data", jsonObject.toString());
		// On success, shows the server's "info" text; pressing OK reports result code 1 to the
		// caller and closes the screen.
		post(url, params, new MyJsonResponseHandler(url, this, OA_Application
				.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				try {
					DialogUtil.showOKDialog(Activity_Car.this,
							response.getString("info"),
							new OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {
									dialog.dismiss();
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
	 * 联网上传发票
	 * 
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	private void initNetWork() throws FileNotFoundException,
			UnsupportedEncodingException {
		// New-invoice request. Every field travels in the query string: remark and both places are
		// GBK URL-encoded, while the dates and money are appended as typed. The image is sent as
		// the multipart "file". If that file cannot be found, params.put throws
		// FileNotFoundException, which onClick turns into a toast.
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=submitCarTicket&key="
				+ OA_Application.getInstance().key + "&startDate="
				+ startDate_TextView.getText().toString() + "&endDate="
				+ endDate_TextView.getText().toString() + "&money="
				+ money_EditText.getText().toString() + "&remark="
				+ URLEncoder.encode(remark_EditText.getText().toString(), "GBK")
				+ "&startPlace="
				+ URLEncoder.encode(startPlace_EditText.getText().toString(),
						"GBK")
				+ "&endPlace="
				+ URLEncoder.encode(endPlace_EditText.getText().toString(),
						"GBK");
		RequestParams params = new RequestParams();
		params.put("file", new File(imagePath));
		post(url, params, new MyJsonResponseHandler(url, this, OA_Application
				.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				try {
					// After a successful upload the bean's row is removed from the local table.
					// For a record opened from the phone, this drops the local copy now held on
					// the server.
					dao.delete(bean);
					DialogUtil.showOKDialog(Activity_Car.this,
							response.getString("info"),
							new OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {
									dialog.dismiss();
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
	 * 保存发票 本地
	 */
	private void saveToDatabase() {
		// Trims each field into the bean. ORMLite create is used while the id is still 0, and
		// update otherwise.
		try {
			dao = OA_Application.getInstance().dataHelper_FaPiao
					.getDao(Bean_Car.class);
			if (bean == null) {
				bean = new Bean_Car();
			}
			bean.setStartDate(startDate_TextView.getText().toString().trim());
			bean.setEndDate(endDate_TextView.getText().toString().trim());
			bean.setMoney(money_EditText.getText().toString().trim());
			bean.setStartPlace(startPlace_EditText.getText().toString().trim());
			bean.setEndPlace(endPlace_EditText.getText().toString().trim());
			bean.setRemark(remark_EditText.getText().toString().trim());
			bean.setImageURL(imagePath);
			if (bean.getId() == 0) {
				dao.create(bean);
			} else {
				dao.update(bean);
			}
			// The screen closes only after the user confirms the success dialog; on SQLException
			// it stays open with a toast.
			DialogUtil.showOKDialog(this,"保存本地成功",new OnSweetClickListener() {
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

	/**
	 * 校验填写信息是否正确
	 * 
	 * @return
	 */
	private boolean validate() {
		// Checks run in a fixed order: start place, start date, end place, end date, money. Only
		// the first failure is shown.
		if (startPlace_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写出发地");
			return false;
		}
		if (startDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择开始时间");
			return false;
		}
		if (endPlace_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写目的地");
			return false;
		}
		if (endDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择结束时间");
			return false;
		}

		if (money_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写金额");
			return false;
		}

		// Together with the save==0 test below, a photo is required unless save==1 and type is not
		// 0. Since save defaults to 0, adding always needs one.
		if (getIntent().getIntExtra("type", 0) == 0) // 增加发票的时候，必须有照片
			if (imagePath == null || imagePath.equals("")) {
				JToast.show(getApplicationContext(), "请拍摄发票照片");
				return false;
			}

		if (getIntent().getIntExtra("save", 0) == 0) { // 保存修改到离线端上的时候
			if (imagePath == null || imagePath.equals("")) {
				JToast.show(getApplicationContext(), "请拍摄发票照片");
				return false;
			}
		}
		return true;
	}

	// 初始化日期
	private void initDate() {
		// Calendar.MONTH is 0-based, so +1 stores the month the way the rest of this class
		// expects; for March, mMonth becomes 3.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	// 从已有开始日期(yyyy-MM-dd)填充日期类，月份从1开始
	private void fillDateHolder(String date) {
		// Expects "year-month-day" with a 1-based month. The three fields are assigned only after
		// all parts parse, so a short or non-numeric string throws before any assignment and
		// leaves dateHolder unchanged.
		try {
			String[] parts = date.trim().split("-");
			int y = Integer.parseInt(parts[0].trim());
			int m = Integer.parseInt(parts[1].trim());
			int d = Integer.parseInt(parts[2].trim());
			dateHolder.year = y;
			dateHolder.month = m;
			dateHolder.day = d;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both pickers start at mYear, mMonth - 1, mDay because DatePickerDialog takes a 0-based
	 * month.
	 */
	protected void createDialog(int id) {
		switch (id) {
		case DATE_DIALOG: {
			dialogFlag = false;
			DatePickerDialog dialog = new DatePickerDialog(this,
					new OnDateSetListener() {
						@SuppressLint("UseValueOf")
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if (dialogFlag) {
								return;
							}
							dialogFlag = true;
							// Compares midnight of the picked day with midnight today and rejects
							// a start date later than today.
							Calendar c = Calendar.getInstance();
							c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							long t1 = c.getTimeInMillis();
							Calendar cc = Calendar.getInstance();
							cc.setTime(new Date());
							cc.set(Calendar.HOUR_OF_DAY, 0);
							cc.set(Calendar.MINUTE, 0);
							cc.set(Calendar.SECOND, 0);
							long t2 = cc.getTimeInMillis();
							if (t2 < t1) {
								JToast.show(getApplicationContext(), "开始时间不能晚于当前时间");
							} else if (endDate_TextView.getText().toString().trim().length() > 0
									&& (year + "-" + (monthOfYear + 1) / 10 + (monthOfYear + 1) % 10 + "-"
											+ dayOfMonth / 10 + dayOfMonth % 10).compareTo(
											endDate_TextView.getText().toString().trim()) > 0) {
								Toast.makeText(Activity_Car.this,
										"开始时间不能晚于结束时间！",
										Toast.LENGTH_SHORT).show();
							} else {
								// Saves the accepted start date with a 1-based month for the
								// end-date check. The /10 and %10 pairs zero-pad the text:
								// monthOfYear 2 gives 3, written "0" + "3" = "03", and day 17
								// gives "1" + "7".
								dateHolder.year = year;
								dateHolder.month = monthOfYear + 1;
								dateHolder.day = dayOfMonth;
								startDate_TextView
										.setText(year
												+ "-"
												+ (monthOfYear + 1) / 10
												+ ""
												+ (monthOfYear + 1)
												% 10
												+ "-" + dayOfMonth / 10
												+ dayOfMonth % 10);
								// 记录当前日期
								mYear = year;
								mMonth = monthOfYear + 1;
								mDay = dayOfMonth;
							}
						}
					}, mYear, mMonth - 1, mDay);

			dialog.show();

			break;

		}
		case DATE_DIALOG2: {
			dialogFlag = false;
			DatePickerDialog dialog = new DatePickerDialog(this,
					new OnDateSetListener() {
						@SuppressLint("UseValueOf")
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if (dialogFlag) {
								return;
							}
							dialogFlag = true;
							if (year < dateHolder.year
									|| monthOfYear < dateHolder.month
									|| dayOfMonth < dateHolder.day) {
							}
							// 同一个日历对象依次计算当前日期、结束日期和开始日期
							Calendar c = Calendar.getInstance();
							// All three values go through this one Calendar, each with Calendar's
							// 0-based month. The second set(y, m, d) leaves hour, minute and
							// second at the zero left by the first, so the order of the three
							// calls matters.
							c.set(c.get(Calendar.YEAR),
									c.get(Calendar.MONTH),
									c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
							long t1 = c.getTimeInMillis();
							c.set(year, monthOfYear, dayOfMonth);
							long t2 = c.getTimeInMillis();
							c.set(dateHolder.year, dateHolder.month - 1,
									dateHolder.day, 0, 0, 0);
							long t3 = c.getTimeInMillis();
							// The end date may not be after today, and it may not be before the
							// start date. An end date equal to the start date passes because the
							// check is >=. If no start date was picked or loaded, dateHolder is still zero,
							// so t3 lies far in the past and only the "not after today" rule
							// applies.
							if (t1 < t2) {
								JToast.show(getApplicationContext(), "结束时间不能晚于当前时间");
							} else {
								if (t2 >= t3) {
									// Written in the same zero-padded year-MM-dd form as the start
									// date, which the start picker's text comparison relies on.
									endDate_TextView
											.setText(year
													+ "-"
													+ (monthOfYear + 1)
													/ 10
													+ ""
													+ (monthOfYear + 1)
													% 10
													+ "-"
													+ dayOfMonth
													/ 10
													+ dayOfMonth % 10);

									// 记录当前日期
									mYear2 = year;
									mMonth2 = monthOfYear + 1;
									mDay2 = dayOfMonth;
								} else {
									Toast.makeText(Activity_Car.this,
											"开始时间不能晚于结束时间！",
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}, mYear, mMonth - 1, mDay);

			dialog.show();
			break;
		}

		}

	}

	/**
	 * 弹出选择图片
	 */
	public void showPic(String control) {
		// Builds a new popup on each call; its button clicks go to itemsOnClick, and the control
		// string is passed through as given.
		menuWindow_all_in_one = new PicPopupWindow(this, itemsOnClick, control);
		menuWindow_all_in_one.showAtLocation(findViewById(R.id.root),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	// 为弹出窗口实现监听类
	public OnClickListener itemsOnClick = new OnClickListener() {

		@SuppressWarnings("static-access")
		public void onClick(View v) {
			// The popup is dismissed before any choice is handled, so it is also closed for ids
			// that match no case.
			menuWindow_all_in_one.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo: // 直接拍照
				// The previous decoded photo is recycled before a new capture, because
				// photoHandler replaces the bitmap field.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle(); // 回收图片所占的内存
					bitmap = null;
				}
				// The camera path needs mounted external storage. It makes the OA/fapiao folder
				// and names the file with the MD5 of a random number, then creates the file empty.
				// EXTRA_OUTPUT tells the camera app to write into that file, and onActivityResult
				// checks that it exists.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					String filepath = Environment.getExternalStorageDirectory()
							+ "/OA/fapiao";
					File fl = new File(filepath);
					if (!fl.exists()) {
						fl.mkdirs();
					}

					file = new File(filepath, MD5.getMD5(Math.random() + ""));
					if (file.exists()) {
						file.delete();
					}
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// 用android内置的相机应用拍摄照片
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// 用未被占用的文件名作为相机存储照片的文件名
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(cameraIntent, RESULT_TAKE_PHOTO);
				} else {
					Toast.makeText(getApplicationContext(), "未发现SDCard",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo: // 图片库选择
				// Opens the gallery on external images; the result comes back under
				// RESULT_LOAD_IMAGE.
				Intent intent1 = new Intent(Intent.ACTION_PICK,
						Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent1, RESULT_LOAD_IMAGE);
				break;
			case R.id.btn_delete_photo:// 删除图片
				delImage();
				break;
			case R.id.btn_look_photo:// 查看
				Intent intent_look = new Intent(Activity_Car.this,
						Activity_ImageLook.class);
				intent_look.putExtra("path", imagePath);
				System.out.println("查看图片" + intent_look.getStringExtra("url"));
				startActivity(intent_look);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 回收图片所占的内存
	 */
	@SuppressWarnings("static-access")
	public void destoryBimap() {
		// Frees the decoded photo's memory and clears the field so later checks see null.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
			bitmap = null;

		}
	}

	/**
	 * 删除图片
	 */
	protected void delImage() {
		// Clears the path and shows the placeholder. The bean's imageURL is cleared too, but that
		// change is stored only by a later save.
		if (bean != null) {
			imagePath = "";
			imageView.setImageResource(R.drawable.addimage);
			bean.setImageURL("");
		} else {
			imagePath = "";
			imageView.setImageResource(R.drawable.addimage);
		}
	}

	/**
	 * 日期类
	 */

	private class DateHolder {
		/**
		 * Start date with a 1-based month. All three fields stay 0 until a start date is picked or
		 * loaded.
		 */
		int year, month, day;
	}

	/*
	 * 图片旋转相关变量
	 */
	int degree = 0;
	/**
	 * degree is filled from the photo by photoHandler; needDegree is true after a camera result
	 * and false after a gallery pick.
	 */
	boolean needDegree = false;

	/**
	 * 返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base handler is called first, before the two request codes are checked.
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * 选择图片库中的图片后
		 */
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// Gallery pick: the file path is read from the MediaStore DATA column of the returned
			// URI. A null cursor ends the handler with a toast asking for the original image.
			needDegree = false;
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (null == cursor) {
				JToast.show(getApplicationContext(), "请选择原图");
				return;
			}
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imagePath = cursor.getString(columnIndex);
			// 路径
			String filepath = Environment.getExternalStorageDirectory()
					+ "/OA/fapiao";
			System.out.println("saveDir" + filepath);
			File fl = new File(filepath);
			if (!fl.exists()) {
				fl.mkdirs();
			}
			// 图片地址
			filepath += "/" + MD5.getMD5(Math.random() + "") + ".jpg";
			File newFile = new File(filepath);
			if (newFile.exists()) {
				newFile.delete();
			}
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imagePath = ImageUtils2.getsaveimage(imagePath, filepath);
			System.out.println("imagePath" + imagePath);
			addImage();
			cursor.close();
		}
		/*
		 * 2：拍照获取图片
		 */
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				if (file != null && file.exists()) {
					needDegree = true;
					photoHandler();
				} else {
					Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	// 添加图片
	private void addImage() {
		// 图片文件路径
		ImageLoader.getInstance().displayImage(Scheme.FILE.wrap(imagePath),
				imageView);
	}

	// 拍照后的图片处理
	public void photoHandler() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// BitmapFactory rounds inSampleSize down to a power of two, so 6 acts as 4. For example, a
		// 4000x3000 photo decodes to about 1000x750.
		opt.inSampleSize = 6;
		// Reads the rotation of the captured file through Camera_Rotate and keeps it in degree.
		degree = Camera_Rotate.readPictureDegree(file.getAbsolutePath());
		bitmap = BitmapFactory.decodeFile(file.getPath(), opt);
		// imagePath briefly holds the raw capture path. It is then replaced by what getsaveimage
		// returns for a new random .jpg under the isite folder, not the OA/fapiao folder used for
		// gallery picks.
		imagePath = file.getPath();
		// 图片文件路径
		String filepath = Environment.getExternalStorageDirectory()
				+ "/isite";
		System.out.println("saveDir" + filepath);
		File fl = new File(filepath);
		if (!fl.exists()) {
			fl.mkdirs();
		}
		filepath += "/" + MD5.getMD5(Math.random() + "") + ".jpg";
		File newFile = new File(filepath);
		System.out.println(filepath);
		if (newFile.exists()) {
			newFile.delete();
		}
		try {
			newFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imagePath = ImageUtils2.getsaveimage(file.getPath(), filepath);
		addImage();
	}

}
