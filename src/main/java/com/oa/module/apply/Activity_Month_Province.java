/*
 * Shows a form for one in-province transport expense within a reimbursement month, in three modes
 * set by Intent extras: a new entry, editing a passed bean ("update"), or read-only viewing
 * ("query"). Field values go into a MonthTrafficProvinceBean saved through an ORMLite Dao, while
 * receipt photos from the camera are saved as MonthImageBean rows of type 2 and shown in a grid.
 * Photos taken before a record exists keep foreignKey 0 and are attached to the record's id on
 * save, and finish() deletes every row still at foreignKey 0. The Intent must carry a "month"
 * extra of the form year-month, which sets the starting date and bounds the date picker, and the
 * transport tool list is fetched from the server each time the tool field is tapped.
 */
package com.oa.module.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthImageBean;
import com.oa.util.domain.MonthTrafficProvinceBean;
import com.oa.utils.GridViewItemHeightUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils2;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Month_Province extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * Cleared only in query mode, where it hides the delete icon on each grid image.
	 */
	private boolean isCanModifyImage = true;// 默认可以修改图片

	// 修改或查看时由Intent传入,否则为空
	private MonthTrafficProvinceBean bean_Update;
	private MonthTrafficProvinceBean bean_Query;

	private TextView date_TextView;

	// tools
	private TextView tool_TextView;
	/**
	 * Filled from the server response in initNetWork_Tool and passed to the pick dialog; it is
	 * rebuilt on every tap of the tool field.
	 */
	protected ArrayList<String> tools;
	protected ArrayList<Integer> toolIDs;

	private EditText province_EditTExt;
	private EditText fromStation_EditText;
	private EditText toStation_EditText;
	private EditText workContent_EditText;
	private EditText num_EditTExt;
	private EditText money_EditTExt;
	private EditText remark_EditText;
	private Button submit_Button;
	// info
	private JProgressDialog progressDialog;

	// 记录日期
	private int mYear;
	/**
	 * Month is 1-based here (1 to 12), unlike Calendar and DatePicker, so it is shifted by one
	 * when passed to the picker and when read back.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Bounds of the reimbursement month as epoch milliseconds, written by getMinMax; the date
	 * check in the picker does not read them.
	 */
	@SuppressWarnings("unused")
	private long max;
	@SuppressWarnings("unused")
	private long min;
	// actionbar
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView;
	// 照相
	private ImageView takePhoto;
	/**
	 * Request code that links the camera launch in onClick to the branch in onActivityResult.
	 */
	private static int RESULT_TAKE_PHOTO = 2;

	/**
	 * Target file handed to the camera; it must survive activity recreation, so its path is saved
	 * in onSaveInstanceState and restored in onCreate.
	 */
	private File file;
	// 图片列表
	List<MonthImageBean> beans;
	private GridView gridView;
	private Dao<MonthImageBean, Integer> dao_image;

	Dao<MonthTrafficProvinceBean, Integer> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras may be null; with neither set the screen creates a new record, and if both
		// are set the query mode wins in findImage and the title.
		bean_Update = (MonthTrafficProvinceBean) getIntent()
				.getSerializableExtra("update");
		bean_Query = (MonthTrafficProvinceBean) getIntent()
				.getSerializableExtra("query");
		// If either getDao fails, only a toast is shown and the Dao fields stay null.
		try {
			dao = OA_Application.getInstance().dataHelper_Month
					.getDao(MonthTrafficProvinceBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage
					.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		progressDialog = JProgressDialog.createDialog(this);
		// Runs before setContentView because initView formats the date text from mYear, mMonth and
		// mDay.
		initDate();
		super.onCreate(savedInstanceState);
		// Restores the camera target after recreation so onActivityResult can still find the
		// captured photo.
		if (savedInstanceState != null
				&& savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
		}
		setContentView(R.layout.activity_month_province);
		initActionBar();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("file", file.getPath());
		}
	}

	/**
	 * Caps an EditText at size characters by truncating after each change. Calling setText fires
	 * afterTextChanged again, but the length then equals size, so it does not loop. With size 20,
	 * pasting 25 characters keeps the first 20 and puts the cursor at the end.
	 */
	private void validateTextSize(final EditText editText, final int size) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > size) {
					JToast.show(getApplicationContext(), "最多输入" + size + "个字");
					editText.setText(s.toString().substring(0, size));
					editText.setSelection(size);
				}
			}
		});
	}

	private void initView() {
		takePhoto = (ImageView) findViewById(R.id.takePhoto);
		takePhoto.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		// Loads this record's images, deletes those with foreignKey 0, then loads again. In new
		// mode that clears leftover unlinked photos; in edit or query mode the query already uses
		// the record id, so no row in the list has foreignKey 0.
		findImage();
		deleteImage();
		findImage();
		// Assumes findImage filled beans; the grid is hidden when there are no images so it takes
		// no space.
		if (beans.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
					this);
		} else {
			gridView.setVisibility(View.GONE);
		}

		date_TextView = (TextView) findViewById(R.id.date_TextView);
		tool_TextView = (TextView) findViewById(R.id.tool_TextView);
		province_EditTExt = (EditText) findViewById(R.id.province_EditTExt);
		fromStation_EditText = (EditText) findViewById(R.id.fromStation_EditText);
		toStation_EditText = (EditText) findViewById(R.id.toStation_EditText);
		workContent_EditText = (EditText) findViewById(R.id.workContent_EditText);
		num_EditTExt = (EditText) findViewById(R.id.num_EditTExt);
		money_EditTExt = (EditText) findViewById(R.id.money_EditTExt);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		// 字数限制
		validateTextSize(province_EditTExt, 20);
		validateTextSize(fromStation_EditText, 20);
		validateTextSize(toStation_EditText, 20);
		validateTextSize(workContent_EditText, 20);
		validateTextSize(num_EditTExt, 10);
		validateTextSize(money_EditTExt, 15);
		// Same truncation as validateTextSize, with a 50-character limit for the remark.
		remark_EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50));
					remark_EditText.setSelection(50);
				}
			}
		});
		date_TextView.setOnClickListener(this);
		tool_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		// 初始化日期为当天,需要注意的是月份的初始值是传递过来的
		date_TextView.setText(mYear + "-" + mMonth / 10 + "" + mMonth % 10
				+ "-" + mDay / 10 + "" + mDay % 10);
		// Edit mode fills the fields but leaves them editable; query mode below fills them and
		// then locks every field.
		if (bean_Update != null) {
			recoverData(bean_Update);
		}
		if (bean_Query != null) {
			// 数据回显和界面设置
			recoverData(bean_Query);
			setNotEdit(date_TextView);
			setNotEdit(tool_TextView);
			setNotEdit(province_EditTExt);
			setNotEdit(fromStation_EditText);
			setNotEdit(toStation_EditText);
			setNotEdit(workContent_EditText);
			setNotEdit(num_EditTExt);
			setNotEdit(money_EditTExt);
			setNotEdit(remark_EditText);
			// 保存按钮设置为不可见
			submit_Button.setVisibility(View.GONE);
			// 确定查询图片是否可以被删除
			isCanModifyImage = false;
			takePhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops taps and focus so the field neither opens its dialog nor takes keyboard input.
	 */
	private void setNotEdit(View view) {
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}

	// 数据回显
	private void recoverData(MonthTrafficProvinceBean bean) {
		// Takes the day from the third part of the stored "year-month-day" text so the date picker
		// opens on it; a bad or short date is ignored and mDay keeps its value from initDate.
		// mYear and mMonth still come from the "month" extra.
		try {
			mDay = Integer.valueOf(bean.getDate().split("-")[2]);
		} catch (Exception e) {
		}
		date_TextView.setText(bean.getDate());
		tool_TextView.setText(bean.getTool());
		province_EditTExt.setText(bean.getProvince());
		fromStation_EditText.setText(bean.getFromStation());
		toStation_EditText.setText(bean.getToStation());
		workContent_EditText.setText(bean.getContent());
		num_EditTExt.setText(bean.getNum());
		money_EditTExt.setText(bean.getMoney());
		remark_EditText.setText(bean.getRemark());
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// Builds a custom action bar view that holds the back button and title, and hides the
		// stock title, logo and home button.
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) view
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView) view.findViewById(R.id.title_ActionBar);
		tttTextView.setText("省内交通费");
		// The default title is for a new entry; query mode and edit mode each replace it.
		if (bean_Query != null) {
			tttTextView.setText("查看省内交通费");
		} else {
			if (bean_Update != null) {
				tttTextView.setText("修改省内交通费");
			}
		}

		// This is looked up on the activity, not on the inflated bar view; it is set up and then
		// made invisible.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.submit_Button:
			// 需要保存操作
			if (validate()) {
				if (bean_Update == null) {
					saveData();
				} else {
					saveData_Update();
				}
			}
			break;
		case R.id.date_TextView:// 选择日期
			createDialog();
			break;
		case R.id.tool_TextView:// 交通工具
			// 从服务器获取交通工具列表
			initNetWork_Tool();
			break;
		case R.id.takePhoto:// 调用系统相机
			// The photo is written to external storage, so the camera is launched only when that
			// storage is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/OA/Month";
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs(); // 创建文件夹
				}
				// 将文件名初始化
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// Names the file by capture time to the second; a file with the same name is
				// deleted and recreated empty before the camera writes to it.
				file = new File(saveDir, "receipt_"
						+ simpleDateFormat.format(new Date()) + ".jpg");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定存储路径，这样就可以保存原图了
				in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(in, RESULT_TAKE_PHOTO);
			} else {
				Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void saveData() {
		// 获取输入数据
		MonthTrafficProvinceBean bean = new MonthTrafficProvinceBean();
		bean.setProvince(province_EditTExt.getText().toString().trim());
		bean.setContent(workContent_EditText.getText().toString().trim());
		bean.setDate(date_TextView.getText().toString().trim());
		bean.setFromStation(fromStation_EditText.getText().toString().trim());
		bean.setMoney(money_EditTExt.getText().toString().trim());
		bean.setNum(num_EditTExt.getText().toString().trim());
		bean.setOrderID(getIntent().getIntExtra("orderID", 0) + "");
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setToStation(toStation_EditText.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);
		bean.setTool(tool_TextView.getText().toString().trim());
		bean.setMonth(getIntent().getStringExtra("month"));
		// 保存到数据库
		try {
			dao.create(bean);
			// After create, the generated id is read back so unlinked photos can point to this
			// record.
			int id = dao.extractId(bean);
			// 将未关联的图片关联到该记录
			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("foreignKey", 0).and().eq("type", 2).query();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean imageBean = beans.get(i);
				imageBean.setForeignKey(id);
				dao_image.update(imageBean);
			}
			JToast.show(getApplicationContext(), "保存成功");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Stores the saved bean on the application instance; this runs after finish(), which
			// only schedules the close, so the assignment still happens.
			OA_Application.getInstance().month_province_bean = bean;
			System.out.println(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}

	private void saveData_Update() {
		// 获取输入数据
		// 保存到数据库
		try {
			// Overwrites the passed bean in place and then updates its row, so the row keeps its
			// existing id.
			bean_Update.setProvince(province_EditTExt.getText().toString()
					.trim());
			bean_Update.setContent(workContent_EditText.getText().toString()
					.trim());
			bean_Update.setDate(date_TextView.getText().toString().trim());
			bean_Update.setFromStation(fromStation_EditText.getText()
					.toString().trim());
			bean_Update.setMoney(money_EditTExt.getText().toString().trim());
			bean_Update.setNum(num_EditTExt.getText().toString().trim());
			bean_Update.setOrderID(getIntent().getIntExtra("orderID", 0) + "");
			bean_Update.setRemark(remark_EditText.getText().toString().trim());
			bean_Update.setToStation(toStation_EditText.getText().toString()
					.trim());
			bean_Update.setUserID(OA_Application.getInstance().userid);
			bean_Update.setTool(tool_TextView.getText().toString().trim());
			bean_Update.setMonth(getIntent().getStringExtra("month"));
			dao.update(bean_Update);
			dao.extractId(bean_Update);
			// 将未关联的图片关联到该记录
			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("foreignKey", 0).and().eq("type", 2).query();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean imageBean = beans.get(i);
				imageBean.setForeignKey(bean_Update.getId());
				dao_image.update(imageBean);
			}
			JToast.show(getApplicationContext(), "保存成功");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			System.out.println(bean_Update);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}

	/**
	 * Checks the fields in screen order and stops at the first problem, showing one toast. The
	 * count must parse as an integer above 0 and the amount as a float above 0; the negated
	 * comparison also rejects NaN. At least one receipt image must be linked to this record, or be
	 * unlinked when the record is new.
	 */
	private boolean validate() {
		boolean result = false;
		if (date_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择日期");
		} else {
			if (province_EditTExt.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请填写省/市/县");
			} else {
				if (fromStation_EditText.getText().toString().trim()
						.equals(""))
					JToast.show(getApplicationContext(), "请填写自(站名)");
				else {
					if (toStation_EditText.getText().toString().trim()
							.equals("")) {
						JToast.show(getApplicationContext(), "请填写到(站名)");
					} else {
						if (tool_TextView.getText().toString().trim()
								.equals("")) {
							JToast.show(getApplicationContext(), "请选择交通工具");
						} else {
							if (workContent_EditText.getText().toString().trim()
									.equals("")) {
								JToast.show(getApplicationContext(), "请填写工作内容");
							} else {
								if (num_EditTExt.getText().toString().trim()
										.equals("")) {
									JToast.show(getApplicationContext(),
											"请填写单据数");
								} else {
									try {
										if (Integer
												.parseInt(num_EditTExt
														.getText().toString()
														.trim()) <= 0) {
											JToast.show(getApplicationContext(),
													"单据数必须大于0");
											return false;
										}
									} catch (Exception e) {
										JToast.show(getApplicationContext(),
												"请填写正确的单据数");
										return false;
									}
									if (money_EditTExt.getText().toString()
											.trim().equals("")) {
										JToast.show(getApplicationContext(),
												"请填写金额");
									} else {
										try {
											if (!(Float
													.parseFloat(money_EditTExt
															.getText()
															.toString().trim()) > 0)) {
												JToast.show(
														getApplicationContext(),
														"金额必须大于0");
												return false;
											}
										} catch (Exception e) {
											JToast.show(getApplicationContext(),
													"请填写正确的金额");
											return false;
										}
										// Refreshes beans from the database so images deleted from
										// the grid are not counted.
										findImage();
										if (beans.size() == 0) {
											JToast.show(getApplicationContext(),
													"请添加发票图片");
											return false;
										}
										result = true;
									}
								}

							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 选择日期,只允许报销月份内且不晚于今天的日期
	 */

	@SuppressWarnings("deprecation")
	protected void createDialog() {
		// Writes max and min; the listener below does its own checks instead.
		getMinMax();
		// Reset before each dialog so the listener acts once per dialog shown, even if onDateSet
		// is called more than once.
		flag = false;
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (!flag) {
							flag = true;
							// The picked year and 1-based month must match the "month" extra;
							// otherwise the date is rejected and the text is left as it was.
							if (year != Integer.parseInt(getIntent()
									.getStringExtra("month").split("-")[0])) {
								JToast.show(getApplicationContext(), "选择日期与报销月份不符");
							} else {
								if ((monthOfYear + 1) != Integer
										.parseInt(getIntent()
												.getStringExtra("month")
												.split("-")[1])) {
									JToast.show(getApplicationContext(),
											"选择日期与报销月份不符");
								} else {
									// Builds the picked day at 00:00:00 and compares it with today
									// at 00:00:00, so any day after today is rejected.
									Calendar c = Calendar.getInstance();
									Date date = new Date();
									c.set(year, monthOfYear, dayOfMonth, 0, 0,
											0);
									Calendar maxCalendar = Calendar
											.getInstance();
									Date today = new Date();
									maxCalendar.setTime(today);
									maxCalendar.set(Calendar.HOUR_OF_DAY, 0);
									maxCalendar.set(Calendar.MINUTE, 0);
									maxCalendar.set(Calendar.SECOND, 0);
									if (c.getTimeInMillis() > maxCalendar
											.getTimeInMillis()) {
										JToast.show(getApplicationContext(),
												"选择日期不可大于今天");
									} else {
										// Only a date that passes every check updates mYear,
										// mMonth and mDay, so the next dialog opens on it.
										mYear = year;
										mMonth = monthOfYear + 1;
										mDay = dayOfMonth;
										date_TextView.setText(mYear + "-"
												+ mMonth / 10 + "" + mMonth % 10
												+ "-" + mDay / 10 + ""
												+ mDay % 10);
									}
								}
							}
						}
					}
				}, mYear, mMonth - 1, mDay);
		dialog.show();
	}

	private boolean flag;

	/**
	 * Starts on today's day when the current month number matches the passed month, and on day 1
	 * otherwise. Only the month numbers are compared, not the years: a passed month of 4 in a
	 * current month of 5 gives day 1.
	 */
	private void initDate() {
		// 这里完成日期的初始化
		Calendar calendar = Calendar.getInstance();
		// Throws if the "month" extra is missing or has no "-", so every caller must supply it.
		mYear = Integer.valueOf(getIntent().getStringExtra("month").split("-")[0]);
		mMonth = Integer.valueOf(getIntent().getStringExtra("month").split("-")[1]);
		if (calendar.get(Calendar.MONTH) + 1 != mMonth) {
			mDay = 1;
		} else {
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	private void initNetWork_Tool() {
		// The tool list comes from the server with the application key; each array element must
		// have a "name" string.
		String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getmonthclaims_sntool&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {
					System.out.println(response);
					tools = new ArrayList<String>();
					for (int i = 0; i < response.length(); i++) {
						tools.add(response.getJSONObject(i).getString("name"));
					}
					// The dialog is opened only after the response arrives; a malformed element
					// aborts the whole list with one toast.
					initDialog(tool_TextView, "交通工具", tools);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Shows the strings in a dialog with a list, 320dp wide and centred; picking a row writes that
	 * string into textView and closes the dialog.
	 */
	protected void initDialog(final TextView textView, String string,
			final List<String> from_Station_Strings) {

		View convertView = LayoutInflater.from(this).inflate(
				R.layout.to_station_record_listview, null);
		final ListView station_type_ListView = (ListView) convertView
				.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) convertView
				.findViewById(R.id.title_TextView);
		title_TextView.setText(string);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.spinner_testcolor, from_Station_Strings);
		station_type_ListView.setAdapter(adapter);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(convertView);

		// A transparent cache colour keeps the list background from flashing while it scrolls.
		station_type_ListView.setCacheColorHint(0x00000000);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		lp.x = 0;
		lp.y = dip2px(this, 10);
		lp.width = dip2px(this, 320);
		dialogWindow.setAttributes(lp);
		station_type_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						textView.setText(from_Station_Strings.get(position));
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Goes through the overridden finish(), so unlinked photos are deleted here too.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		// Only Back is consumed here; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public void getMinMax() {
		Calendar c = Calendar.getInstance();
		int new_year = c.get(Calendar.YEAR);
		int this_month = c.get(Calendar.MONTH) + 1;
		int old_month = Integer.valueOf(getIntent().getStringExtra("month").split("-")[1]);
		if (old_month == this_month) {
			max = c.getTime().getTime();
		} else {
			// The month is set first so getActualMaximum returns that month's length rather than
			// the length of the current month.
			c.set(Calendar.MONTH, old_month - 1);
			c.set(new_year, old_month - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			max = c.getTime().getTime();
		}
		c.set(new_year, old_month - 1, 1);
		min = c.getTime().getTime();

	}

	/**
	 * Every exit path runs through here, including after a save, and each exit deletes all image
	 * rows still at foreignKey 0. Leaving a new entry without saving therefore drops its photos
	 * from the database.
	 */
	@Override
	public void finish() {
		// 删除数据库中未关联记录的图片
		try {
			// This query filters on foreignKey only, not on user or type.
			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("foreignKey", 0).query();
			dao_image.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Stores one photo path as a type-2 image row for the current user, order and month. In edit
	 * mode it is linked to the record at once; otherwise foreignKey stays unset, and the save and
	 * cleanup paths look such rows up by foreignKey 0. The grid is then rebuilt from the database.
	 */
	private void saveToBean(String path) throws SQLException {
		Dao<MonthImageBean, Integer> dao = OA_Application.getInstance().dataHelper_MonthImage
				.getDao(MonthImageBean.class);
		MonthImageBean bean = new MonthImageBean();
		bean.setImageUrl(path);
		bean.setOrderID(getIntent().getIntExtra("orderID", 0));
		// The user id is held as a string on the application and is parsed to an int for the image
		// row.
		bean.setUserID(Integer.parseInt(OA_Application.getInstance().userid));
		bean.setMonth(getIntent().getStringExtra("month"));
		bean.setType(2);
		if (bean_Update != null) {
			bean.setForeignKey(bean_Update.getId());
		}
		dao.create(bean);
		findImage();
		if (beans.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
					this);
		} else {
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads this user's type-2 images linked to the current record, using id 0 in new mode. If the
	 * query fails, beans keeps its previous list.
	 */
	private void findImage() {
		try {
			dao_image = OA_Application.getInstance().dataHelper_MonthImage
					.getDao(MonthImageBean.class);
			int id = 0;
			if (bean_Update != null) {
				id = bean_Update.getId();
			}
			if (bean_Query != null) {
				id = bean_Query.getId();
			}
			beans = dao_image.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("foreignKey", id).and().eq("type", 2).query();
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * Removes the rows in beans whose foreignKey is 0; callers must run findImage first so beans
	 * is filled.
	 */
	private void deleteImage() {
		try {
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean monthImageBean = beans.get(i);
				if (monthImageBean.getForeignKey() == 0) {
					dao_image.delete(monthImageBean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating: 10dp
	 * at density 0.75 gives 7.5 + 0.5 = 8 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shows the entries of beans as full-width images, 100dp tall. Tapping an image opens a
	 * viewer, and tapping its delete icon asks for confirmation first.
	 */
	class Adapter extends BaseAdapter {

		public Adapter() {

		}

		@Override
		public int getCount() {
			// Returns 0 while beans is null, so the grid can be bound before any query has run.
			return beans != null ? beans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Reuses the holder stored in the view's tag for recycled views, so findViewById runs
			// only when a view is first inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_image, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(viewHolder);
			}
			WindowManager wm = getWindowManager();
			final int width = wm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams para;
			para = viewHolder.imageView.getLayoutParams();
			para.width = width;
			para.height = dip2px(Activity_Month_Province.this, 100);
			viewHolder.imageView.setLayoutParams(para);
			// The stored value is a local path, so it is wrapped in the file scheme for
			// ImageLoader.
			String string = ImageDownloader.Scheme.FILE.wrap(beans.get(position).getImageUrl());
			ImageLoader.getInstance()
					.displayImage(string, viewHolder.imageView);
			// Visibility is only ever hidden, never restored; this is consistent because the flag
			// does not change after initView.
			if (isCanModifyImage == false) {
				// 图片不可删除
				viewHolder.del.setVisibility(View.GONE);
			}
			viewHolder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initDialog(position);
				}
			});
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_Month_Province.this,
							Activity_ImageLook.class);
					intent.putExtra("path", beans.get(position).getImageUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			return convertView;

		}

		/**
		 * On confirm, deletes the image row at position, reloads beans and sets a new Adapter so
		 * the grid and its height match the new list.
		 */
		protected void initDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Activity_Month_Province.this);
			builder.setTitle("温馨提示");
			builder.setMessage("您确定要删除发票图片吗?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dao_image.delete(beans.get(position));
								findImage();
								if (beans.size() > 0) {
									gridView.setVisibility(View.VISIBLE);
									gridView.setAdapter(new Adapter());
									GridViewItemHeightUtil
											.setGridViewHeightBaseOnChildren(
													gridView,
													Activity_Month_Province.this);
								} else {
									gridView.setVisibility(View.GONE);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								JToast.show(getApplicationContext(), "数据库初始化异常");
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		class ViewHolder {
			ImageView imageView;
			ImageView del;
		}
	}

	/**
	 * Handles only a successful camera result; cancelling leaves the empty file created in onClick
	 * in place and adds no image row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调时保存
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			if (resultCode != Activity.RESULT_CANCELED
					&& resultCode == Activity.RESULT_OK) {
				try {
					// file may be null if the activity was recreated without saved state.
					if (file != null && file.exists()) {
						String saveDir = Environment
								.getExternalStorageDirectory() + "/OA/Month";
						System.out.println("saveDir" + saveDir);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// Builds a second, timestamped path in the same folder; the path returned
						// by ImageUtils2.getsaveimage, not the raw capture path, is what gets
						// stored.
						saveDir = saveDir + "/"
								+ simpleDateFormat.format(new Date()) + ".jpg";
						String imagePath = ImageUtils2.getsaveimage(
								file.getPath(), saveDir);
						System.out.println("imagePath" + imagePath);
						saveToBean(imagePath);
					} else {
						Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "数据库操作失败");
				}
			}
		}
	}
}
