/*
 * Runs the form for one hotel (accommodation) expense line inside a monthly claim: reason, region,
 * hotel, people, co-occupants, days, unit price, remark, a stay date range and at least one camera
 * photo of the receipt. The intent supplies the claim month as a "year-month…" string, the order
 * id, a "flag" that switches the region field between typing and picking from a server list, and
 * optionally an existing MonthBideBean under "update" (edit) or "query" (read-only view). The
 * entry is written with ORMLite through dao, and receipt photos go to a separate MonthImageBean
 * table tied to the entry by foreignKey, with 0 marking photos not yet attached. On save, all of
 * the user's type-4 photos still at foreignKey 0 are pointed at the entry's id, and finish()
 * deletes every row still at 0, so photos from an abandoned form do not linger. Both date pickers
 * reject dates outside the claim's year and month or later than today, and the end date must not
 * precede the start date.
 */
package com.oa.module.apply;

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
import android.util.Log;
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
import com.oa.util.domain.MonthBideBean;
import com.oa.util.domain.MonthImageBean;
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

public class Activity_Month_Hotel extends SherlockActivity implements
		View.OnClickListener {
	private EditText remark_EditText;
	private EditText price_EditTExt;
	private EditText daySum_EditText;
	private EditText beder_EditText;
	private EditText peopleNum_EditText;
	private EditText hotelName_EditText;
	private TextView endDate_TextView;
	private TextView startDate_TextView;
	private EditText province_EditTExt;
	protected String eTime;
	protected String sTime;
	private TextView reason_TextView;
	/**
	 * ORMLite DAO for the expense entries; obtained in onCreate before the layout exists, and a
	 * failure only shows a toast, leaving it null.
	 */
	private Dao<MonthBideBean, Integer> dao;
	/**
	 * DAO for receipt photo rows; set by findImage, so findImage must run before anything else
	 * uses it.
	 */
	private Dao<MonthImageBean, Integer> dao_image;
	protected List<String> reasons;
	protected ArrayList<String> stations;
	protected double startTime;
	protected double endTime;
	private ImageView left_Button;
	private ImageView right_Button;
	private Button submit_Button;
	private long min;
	private long max;
	private long min2;
	private long max2;
	private GridView gridView;
	private ImageView takePhoto;
	/**
	 * Empty file handed to the camera as its output target; kept across recreation through
	 * onSaveInstanceState so onActivityResult can still find the shot.
	 */
	private File file;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static int RESULT_TAKE_PHOTO = 2;
	/**
	 * Photo rows last loaded by findImage for the current user, type 4 and the current foreign
	 * key; the grid adapter and validate both read this list.
	 */
	List<MonthImageBean> beans;

	/**
	 * Start date shown and used as the initial value of the start picker, with a 1-based month;
	 * the end-date check also compares against it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private final int DATE_DIALOG = 1;
	/**
	 * Reset to false each time a picker opens and set on its first onDateSet call, so any later
	 * callback from the same dialog is ignored.
	 */
	private boolean dialogFlag;
	/**
	 * End date with a 1-based month, used to open the end picker on the current end value.
	 */
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	private final int DATE_DIALOG2 = 2;

	/**
	 * Entry being edited; when present, submit updates it instead of creating a new row and new
	 * photos are linked to its id immediately.
	 */
	private MonthBideBean bean_Update;
	private int orderID;
	private String month;
	/**
	 * "1" makes the region a pick-from-list field loaded from the server; any other value leaves
	 * it a plain text field.
	 */
	String flag;
	/**
	 * Entry shown read-only; its photos are loaded by its id and every input plus the photo
	 * controls are disabled.
	 */
	private MonthBideBean bean_Query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Either extra may be absent; if both are present, findImage and recoverData let the query
		// bean win.
		bean_Update = (MonthBideBean) getIntent().getSerializableExtra(
				"update");

		bean_Query = (MonthBideBean) getIntent().getSerializableExtra("query");

		// Fetched before super.onCreate; nothing here touches views, so the order has no effect on
		// the layout.
		try {
			dao = OA_Application.getInstance().dataHelper_Month
					.getDao(MonthBideBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}

		JProgressDialog.createDialog(this);

		// Must run before initView, which formats mYear/mMonth/mDay into the date fields; it also
		// requires the "month" extra to exist with at least two dash-separated parts.
		initDate();

		super.onCreate(savedInstanceState);
		// Restores the pending photo path after the activity was recreated while the camera was in
		// front, so the result can still be processed.
		if (savedInstanceState != null
				&& savedInstanceState.getString("photoFile") != null) {
			file = new File(savedInstanceState.getString("photoFile"));
		}
		setContentView(R.layout.activity_month_hotel);
		flag = getIntent().getStringExtra("flag");
		month = getIntent().getStringExtra("month");
		orderID = getIntent().getIntExtra("orderID", 0);
		initActionBar();
		initView();
	}

	/**
	 * Caps an input at size characters: longer text is cut back to the first size characters and
	 * the cursor moved to the end. Re-setting the text fires afterTextChanged again, but the
	 * length then equals size, so the cut does not repeat.
	 */
	private void validateTextSize(final EditText editText, final int size) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (s.length() > size) {
					JToast.show(getApplicationContext(), "最多输入" + size + "个字");
					// Example with size 5: pasting "1234567" leaves "12345" and a toast.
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

		// First load gathers rows for the current foreign key, deleteImage then removes any still
		// at foreignKey 0 (left over from an unsaved new form), and the second load refreshes
		// beans without them. deleteImage needs beans and dao_image, so the first findImage cannot
		// be dropped.
		findImage();
		deleteImage();
		findImage();
		// The grid is only shown with at least one photo; its height is recomputed from the
		// children because the grid sits inside the scrolling form.
		if (beans.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
					this);
		} else {
			gridView.setVisibility(View.GONE);
		}

		reason_TextView = (TextView) findViewById(R.id.reason_TextView);
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);

		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);

		province_EditTExt = (EditText) findViewById(R.id.province_EditTExt);
		// In pick mode the field still gets focus but cannot be focused by touch, so a tap reaches
		// onClick and opens the server list instead of the keyboard.
		if (getIntent().getStringExtra("flag").equals("1")) {
			province_EditTExt.setFocusable(true);
			province_EditTExt.setFocusableInTouchMode(false);
			;
			province_EditTExt.setOnClickListener(this);
			province_EditTExt.setClickable(true);
			province_EditTExt.setHint("请选择");
		}

		hotelName_EditText = (EditText) findViewById(R.id.hotelName_EditText);
		peopleNum_EditText = (EditText) findViewById(R.id.peopleNum_EditText);
		beder_EditText = (EditText) findViewById(R.id.beder_EditText);
		daySum_EditText = (EditText) findViewById(R.id.daySum_EditText);
		price_EditTExt = (EditText) findViewById(R.id.price_EditTExt);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);

		// Length caps per field: region, hotel and co-occupants 20, people and days 5, unit price
		// 15; the remark has its own 50-character watcher below.
		validateTextSize(province_EditTExt, 20);
		validateTextSize(hotelName_EditText, 20);
		validateTextSize(peopleNum_EditText, 5);
		validateTextSize(beder_EditText, 20);
		validateTextSize(daySum_EditText, 5);
		validateTextSize(price_EditTExt, 15);

		remark_EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (s.length() > 50) {
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50));
					remark_EditText.setSelection(50);
				}
			}
		});

		submit_Button = (Button) findViewById(R.id.submit_Button);

		reason_TextView.setOnClickListener(this);
		startDate_TextView.setOnClickListener(this);
		endDate_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);

		// Integer pieces are appended one by one to a string, so month / 10 and month % 10 give a
		// zero-padded pair: month 3, day 7 of 2024 becomes "2024-03-07".
		startDate_TextView.setText(mYear + "-" + mMonth / 10 + mMonth % 10
				+ "-" + mDay / 10 + mDay % 10);
		endDate_TextView.setText(mYear + "-" + mMonth / 10 + mMonth % 10 + "-"
				+ mDay / 10 + mDay % 10);

		// Edit mode overwrites the defaults just set with the stored values.
		if (bean_Update != null) {
			recoverData(bean_Update);
		}

		// Read-only mode: fills the fields, disables them, hides submit and the camera button, and
		// turns off photo deletion in the grid.
		if (bean_Query != null) {
			recoverData(bean_Query);
			setNotEdit(reason_TextView);
			setNotEdit(startDate_TextView);
			setNotEdit(endDate_TextView);
			setNotEdit(province_EditTExt);
			setNotEdit(hotelName_EditText);
			setNotEdit(peopleNum_EditText);
			setNotEdit(beder_EditText);
			setNotEdit(daySum_EditText);
			setNotEdit(price_EditTExt);
			setNotEdit(remark_EditText);
			submit_Button.setVisibility(View.GONE);
			// Must be set before the grid adapter draws rows so their delete icons are hidden;
			// this flag is never set back to true.
			isCanModifyImage = false;
			takePhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns off clicks and both kinds of focus, so a field can neither be typed into nor open its
	 * picker.
	 */
	private void setNotEdit(View v) {
		v.setClickable(false);
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
	}

	/**
	 * Copies a stored entry into the form. Dates are expected as "yyyy-MM-dd"; only the day part
	 * is taken into mDay/mDay2 so the pickers open on the stored days, while year and month stay
	 * those of the claim month.
	 */
	private void recoverData(MonthBideBean bean) {
		try {
			// A malformed date is silently ignored, leaving the days chosen by initDate.
			mDay = Integer.valueOf(bean.getStartDate().split("-")[2]);
			mDay2 = Integer.valueOf(bean.getEndDate().split("-")[2]);
		} catch (Exception e) {
		}

		reason_TextView.setText(bean.getReason());
		startDate_TextView.setText(bean.getStartDate());
		endDate_TextView.setText(bean.getEndDate());
		province_EditTExt.setText(bean.getProvince());
		hotelName_EditText.setText(bean.getHotel());
		peopleNum_EditText.setText(bean.getPersonNum());
		beder_EditText.setText(bean.getBeder());
		daySum_EditText.setText(bean.getDayNum());
		price_EditTExt.setText(bean.getMoney());
		remark_EditText.setText(bean.getRemark());
	}

	/**
	 * Grid adapter over beans; each cell shows one stored photo file, opens it full size on tap
	 * and offers a delete icon.
	 */
	class Adapter extends BaseAdapter {

		public Adapter() {
		}

		@Override
		public int getCount() {
			// beans can be null if findImage failed on a database error; the grid then shows
			// nothing.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gridview_image, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each image is stretched to the full screen width and a fixed height of 100dp,
			// converted with dip2px.
			WindowManager wm = (WindowManager) getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();

			ViewGroup.LayoutParams lp = viewHolder.imageView.getLayoutParams();
			lp.width = width;
			lp.height = dip2px(Activity_Month_Hotel.this, 100);
			viewHolder.imageView.setLayoutParams(lp);

			// Photo rows hold plain file paths; wrapping them with the FILE scheme turns them into
			// the file URI form that Universal Image Loader expects.
			String imageUrl = ImageDownloader.Scheme.FILE
					.wrap(beans.get(position).getImageUrl());
			ImageLoader.getInstance().displayImage(imageUrl,
					viewHolder.imageView);

			// Recycled cells keep whatever visibility they had, which is consistent here because
			// isCanModifyImage does not change once the grid has been filled.
			if (!isCanModifyImage) {
				viewHolder.del.setVisibility(View.GONE);
			}

			// position is final and captured, so each click refers to the row that was bound to
			// this cell at bind time.
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initDialog(position);
				}
			});

			// Opens the full-size viewer with the local file path.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Activity_Month_Hotel.this,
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
		 * Asks for confirmation, then deletes the photo row, reloads beans and rebuilds the grid,
		 * hiding it when the last photo is gone.
		 */
		protected void initDialog(final int position) {

			AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Month_Hotel.this);
			builder.setTitle("温馨提示");
			builder.setMessage("您确定要删除发票图片吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Only the database row is deleted; the image file on external storage
						// stays.
						dao_image.delete(beans.get(position));
						findImage();
						if (beans.size() > 0) {
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new Adapter());
							GridViewItemHeightUtil
									.setGridViewHeightBaseOnChildren(gridView,
											Activity_Month_Hotel.this);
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
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		class ViewHolder {
			ImageView imageView;
			ImageView del;
		}
	}

	/**
	 * Loads the selectable regions for this claim from the server and opens them as a pick list
	 * for the region field.
	 */
	private void initNetWork_FromStation() {

		// The claim month is split on "-": part 0 is the year and part 1 the month, both sent as
		// query parameters; the split parts are also logged.
		String[] s = month.split("-");
		for (int i = 0; i < s.length; i++) {
			Log.v("jj", s[i]);
		}

		String monthString = s[1];
		String year = s[0];
		// The request carries the session key, the order id as psid and the claim's year and
		// month.
		final String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=ssx" + "&key="
				+ OA_Application.getInstance().key + "&psid=" + orderID
				+ "&year=" + year + "&month=" + monthString;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {

					System.out.println(response);

					// A fresh list each time, built from the "name" field of every object in the
					// returned array; one bad element aborts the whole list with a toast.
					stations = new ArrayList<String>();

					for (int i = 0; i < response.length(); i++) {
						stations.add(response.getJSONObject(i).getString("name"));
					}

					initDialog(province_EditTExt, "选择省/市/县", stations);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Central click handler for the action bar, the submit button, both date fields, the camera
	 * button, the reason field and the region field.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// Nothing is written unless every check in validate passes; a present bean_Update chooses
		// update over create.
		case R.id.submit_Button:
			if (validate()) {
				if (bean_Update == null) {
					saveData();
				} else {
					saveData_Update();
				}
			}
			break;

		case R.id.startDate_TextView:

			createDialog(DATE_DIALOG);

			break;

		case R.id.endDate_TextView:

			createDialog(DATE_DIALOG2);

			break;
		// The camera is only offered when external storage is mounted, because photos go under
		// "OA/Month" on it.
		case R.id.takePhoto:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/OA/Month";
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs(); // 创建文件夹
				}
				// 手机拍照图片全路径
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// Name from the current time to the second, e.g. "receipt_20240307153012.jpg"; two
				// shots in the same second reuse the name, which is why an existing file is
				// removed first.
				String fileName = "receipt_" + (format.format(new Date()))
						+ ".jpg";
				file = new File(saveDir, fileName);
				if (file.exists())
					file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size image into this file; onActivityResult then
				// reads it from the field.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(intent, RESULT_TAKE_PHOTO);

			} else {
				Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.reason_TextView:
			initNetWork_Reason();
			break;
		case R.id.province_EditTExt:
			System.out.println("dev----------------------");
			// Region picking from the server only applies in flag "1" mode; otherwise the field is
			// typed.
			if (flag.equals("1")) {
				initNetWork_FromStation();
			}
			break;
		}
	}

	/**
	 * Builds a new entry from the trimmed form values, inserts it and then attaches the pending
	 * photos to it before closing.
	 */
	private void saveData() {

		MonthBideBean bean = new MonthBideBean();

		bean.setBeder(beder_EditText.getText().toString().trim());
		bean.setDayNum(daySum_EditText.getText().toString().trim());
		bean.setEndDate(endDate_TextView.getText().toString().trim());
		bean.setHotel(hotelName_EditText.getText().toString().trim());
		bean.setMoney(price_EditTExt.getText().toString().trim());
		bean.setMonth(month);
		bean.setPersonNum(peopleNum_EditText.getText().toString().trim());
		// Order id is stored as text, e.g. 42 becomes "42".
		bean.setOrderID(orderID + "");
		bean.setProvince(province_EditTExt.getText().toString().trim());
		bean.setReason(reason_TextView.getText().toString().trim());
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setStartDate(startDate_TextView.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);

		try {
			dao.create(bean);

			// The id assigned by the insert, used as the photos' foreign key.
			int id = dao.extractId(bean);

			// Pending photos are those of this user with type 4 and foreignKey 0, which is how
			// saveToBean leaves new photos while no entry id exists yet.
			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("foreignKey", 0).and().eq("type", 4).query();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean2 = beans.get(i);
				bean2.setForeignKey(id);
				dao_image.update(bean2);
			}

			JToast.show(getApplicationContext(), "保存成功");
			// Runs after the photos are relinked; the overridden finish deletes only rows still at
			// foreignKey 0, so these survive.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			System.out.println(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}

	/**
	 * Same field copy as saveData, but into the edited bean itself followed by an update; the
	 * photo relink step is repeated for any rows still at 0.
	 */
	private void saveData_Update() {

		// The bean from the intent is changed in place, so on a failed update it still holds the
		// new form values.
		MonthBideBean bean = bean_Update;

		bean.setBeder(beder_EditText.getText().toString().trim());
		bean.setDayNum(daySum_EditText.getText().toString().trim());
		bean.setEndDate(endDate_TextView.getText().toString().trim());
		bean.setHotel(hotelName_EditText.getText().toString().trim());
		bean.setMoney(price_EditTExt.getText().toString().trim());
		bean.setMonth(month);
		bean.setPersonNum(peopleNum_EditText.getText().toString().trim());
		bean.setOrderID(orderID + "");
		bean.setProvince(province_EditTExt.getText().toString().trim());
		bean.setReason(reason_TextView.getText().toString().trim());
		bean.setRemark(remark_EditText.getText().toString().trim());
		bean.setStartDate(startDate_TextView.getText().toString().trim());
		bean.setUserID(OA_Application.getInstance().userid);

		try {
			dao.update(bean);

			int id = dao.extractId(bean);

			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).and()
					.eq("foreignKey", 0).and().eq("type", 4).query();
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean2 = beans.get(i);
				bean2.setForeignKey(id);
				dao_image.update(bean2);
			}

			JToast.show(getApplicationContext(), "保存成功");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			System.out.println(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure with a toast naming it; the
	 * final check needs at least one receipt photo in the database.
	 */
	private boolean validate() {

		if (reason_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择住宿原因");
			return false;
		}

		// Message wording follows the region mode: "choose" for the pick list, "fill in" for
		// typing.
		if (province_EditTExt.getText().toString().trim().equals("")) {

			if (flag.equals("1")) {
				JToast.show(getApplicationContext(), "请选择省/市/县");
			} else {
				JToast.show(getApplicationContext(), "请填写省/市/县");
			}
			return false;
		}

		if (hotelName_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写旅馆名称");
			return false;
		}

		if (startDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择入住日期");
			return false;
		}

		if (endDate_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择离店日期");
			return false;
		}

		if (peopleNum_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写人数");
			return false;
		}

		// A non-number such as "3a" throws and is reported as an invalid count; "0" or "-2" parse
		// but fail the greater-than-zero test.
		try {
			if (Integer.parseInt(peopleNum_EditText.getText().toString()
					.trim()) <= 0) {
				JToast.show(getApplicationContext(), "人数必须大于0");
				return false;
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "请填写正确的人数");
			return false;
		}

		if (beder_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写同住者");
			return false;
		}

		if (daySum_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写天数");
			return false;
		}

		try {
			if (Integer.parseInt(daySum_EditText.getText().toString().trim()) <= 0) {
				JToast.show(getApplicationContext(), "天数必须大于0");
				return false;
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "请填写正确的天数");
			return false;
		}

		if (price_EditTExt.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写单价");
			return false;
		}

		try {
			// Written as not-greater-than-zero so a parsed "NaN" is also rejected: NaN > 0 is
			// false, negated to true.
			if (!(Float.parseFloat(price_EditTExt.getText().toString()
					.trim()) > 0)) {
				JToast.show(getApplicationContext(), "单价必须大于0");
				return false;
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "请填写正确的单价");
			return false;
		}

		// Reloads beans from the database so photos added or deleted since the last load are
		// counted.
		findImage();
		if (beans.size() == 0) {
			JToast.show(getApplicationContext(), "请添加发票图片");
			return false;
		}

		return true;
	}

	/**
	 * Loads the list of accommodation reasons from the server and opens it as a pick list that
	 * fills the reason field.
	 */
	private void initNetWork_Reason() {
		final String url = OA_Application.getInstance().HTTP
				+ "phone4.do?method=getmonthclaims_zs&key="
				+ OA_Application.getInstance().key;

		HttpUtil.get(url, new MyJsonResponseHandler(url, this,
				OA_Application.getInstance().Charset) {
			public void onExecute(JSONArray response) {
				super.onExecute(response);
				try {

					System.out.println(response);

					reasons = new ArrayList<String>();

					for (int i = 0; i < response.length(); i++) {
						reasons.add(response.getJSONObject(i).getString("name"));
					}

					// Dialog is opened inside the response handler, so it only appears once the
					// request has succeeded.
					initDialog(reason_TextView, "选择住宿原因", reasons);
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Replaces the action bar content with a custom view holding a back button and the title; the
	 * right-hand button is looked up and made invisible.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		// Taps anywhere on the custom view also go to onClick; only the back button's id does
		// anything there.
		actionBarView.setOnClickListener(this);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		TextView titleTextView = ((TextView) (actionBarView
				.findViewById(R.id.title_ActionBar)));
		titleTextView.setText("住宿费");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens the start or end date picker. Both accept only dates inside the claim's year and month
	 * and not after today; the end picker also requires a date on or after the start date.
	 */
	protected void createDialog(int dateDialog) {
		switch (dateDialog) {
		case DATE_DIALOG:
			// Cleared before the dialog is created, so the first onDateSet of this dialog is
			// handled and any later one is dropped.
			dialogFlag = false;
			getMinMax();
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(final DatePicker view,
								final int year, final int monthOfYear,
								final int dayOfMonth) {
							if (!dialogFlag) {
								dialogFlag = true;

								// 选择的日期必须与报销月份的年月一致
								if (year != Integer.parseInt(getIntent()
										.getStringExtra("month").split("-")[0])) {
									// Year and month are both checked against the claim month,
									// e.g. with claim "2024-03" the pick 2024-04-02 is refused.
									JToast.show(getApplicationContext(),
											"选择日期与报销月份不符");
								} else if ((monthOfYear + 1) != Integer
										.parseInt(getIntent()
												.getStringExtra("month")
												.split("-")[1])) {
									JToast.show(getApplicationContext(),
											"选择日期与报销月份不符");
								} else {
									// Setting only year, month and day keeps the current time of
									// day on the calendar, so nowTime and curTime differ only by
									// date: picking today gives equal values and is accepted.
									Calendar calendar = Calendar.getInstance();

									calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
									long nowTime = calendar.getTimeInMillis();

									calendar.set(year, monthOfYear,
											dayOfMonth);
									long curTime = calendar.getTimeInMillis();
									
									// A start date after today is refused and the form keeps its
									// old values.
									if (nowTime < curTime) {
										JToast.show(getApplicationContext(),
												"入住日期不能晚于当前日期");
									} else {
										// Keeps the chosen start date with a 1-based month. The
										// end-date dialog compares against mYear/mMonth/mDay,
										// which hold the same start date.
										dateHolder.year = year;
										dateHolder.month = monthOfYear + 1;
										dateHolder.day = dayOfMonth;

										startDate_TextView
												.setText(year
														+ "-"
														+ (monthOfYear + 1)
														/ 10
														+ (monthOfYear + 1)
														% 10 + "-"
														+ dayOfMonth / 10
														+ dayOfMonth % 10);

										String tmp = getIntent()
												.getStringExtra("month");

										if (monthOfYear + 1 != Integer
												.valueOf(tmp.split("-")[1])) {
											mYear2 = Integer.valueOf(tmp
													.split("-")[0]);
											mMonth2 = Integer.valueOf(tmp
													.split("-")[1]);
											mDay2 = 1;

											endDate_TextView.setText(mYear2
													+ "-" + mMonth2 / 10
													+ mMonth2 % 10 + "-01");
										} else {
											// The end date is reset to the new start date, so
											// start and end never begin in the wrong order after a
											// new start is chosen.
											mYear2 = year;
											mMonth2 = monthOfYear + 1;
											mDay2 = dayOfMonth;

											endDate_TextView.setText(year
													+ "-" + (monthOfYear + 1)
													/ 10 + (monthOfYear + 1)
													% 10 + "-" + dayOfMonth
													/ 10 + dayOfMonth % 10);
										}

										// Stored only after a valid pick; the end picker's lower
										// bound (d3 below) is built from these.
										mYear = year;
										mMonth = monthOfYear + 1;
										mDay = dayOfMonth;
									}
								}
							}
						}
					}, mYear, mMonth - 1, mDay);
			// DatePickerDialog takes a 0-based month, hence mMonth - 1 when it was created.
			dialog.show();
			break;

		case DATE_DIALOG2:
			getMinMax2();
			// Unlike the start picker, the bounds are computed before the flag reset; both run
			// before the dialog exists, so the order does not affect the callback.
			dialogFlag = false;
			DatePickerDialog dialog2 = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(final DatePicker view,
								final int year, final int monthOfYear,
								final int dayOfMonth) {
							if (!dialogFlag) {
								dialogFlag = true;

								if (year >= dateHolder.year) {
									if (monthOfYear >= dateHolder.month) {
										if (dayOfMonth >= dateHolder.day) {

										}
									}
								}

								// One calendar is reused for three dates; each set call changes
								// only year, month and day, so all three share the same time of
								// day and compare by date alone.
								Calendar calendar = Calendar.getInstance();

								// 选择的日期必须与报销月份的年月一致
								if (year != Integer.parseInt(getIntent()
										.getStringExtra("month").split("-")[0])) {
									JToast.show(getApplicationContext(),
											"选择日期与报销月份不符");
								} else if ((monthOfYear + 1) != Integer
										.parseInt(getIntent()
												.getStringExtra("month")
												.split("-")[1])) {
									JToast.show(getApplicationContext(),
											"选择日期与报销月份不符");
								} else {
									
									// d1 is today, d2 the picked end date, d3 the stored start
									// date (mMonth is 1-based, so 1 is subtracted).
									calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
									long d1 = calendar.getTimeInMillis();
									
									calendar.set(year, monthOfYear,
											dayOfMonth);
									long d2 = calendar.getTimeInMillis();
									
									calendar.set(mYear,
											mMonth - 1, mDay);
									long d3 = calendar.getTimeInMillis();
									
									// An end date after today is refused.
									if (d1 < d2) {
										JToast.show(getApplicationContext(),
												"离店日期不能晚于当前日期");
									} else {
										// Example: start 2024-03-10, picking 2024-03-09 gives d2 <
										// d3 and is refused; picking 2024-03-10 gives equality and
										// is accepted.
										boolean flag = d2 >= d3;
										if (flag) {
											endDate_TextView.setText(year + "-"
													+ (monthOfYear + 1) / 10
													+ (monthOfYear + 1) % 10
													+ "-" + dayOfMonth / 10
													+ dayOfMonth % 10);

											mYear2 = year;
											mMonth2 = monthOfYear + 1;
											mDay2 = dayOfMonth;
										} else {
											Toast.makeText(
													Activity_Month_Hotel.this,
													"入住日期不能晚于离店日期！",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						}
					}, mYear2, mMonth2 - 1, mDay2);

			dialog2.show();
			break;
		}
	}

	/**
	 * Sets the starting dates from the claim month: year and month come from the "month" extra,
	 * and the day is today's when the current calendar month equals the claim month, otherwise 1.
	 * Only the month numbers are compared, not the year.
	 */
	private void initDate() {
		Calendar c = Calendar.getInstance();
		mYear = Integer.valueOf(getIntent().getStringExtra("month").split("-")[0]);
		mMonth = Integer.valueOf(getIntent().getStringExtra("month").split("-")[1]);

		// Example: claim "2024-02" opened in April gives 2024-02-01 for both dates.
		if (c.get(Calendar.MONTH) + 1 != mMonth) {
			mDay = 1;
		} else {
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}

		mYear2 = mYear;
		mMonth2 = mMonth;
		mDay2 = mDay;
	}

	/**
	 * Shows a centered, cancelable list dialog with the given title and items; picking an item
	 * writes it into v and closes the dialog.
	 */
	protected void initDialog(final TextView v, final String title,
			final List<String> items) {
		View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.to_station_record_listview, null);
		ListView station_type_ListView = ((ListView) (sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu)));
		TextView title_TextView = ((TextView) (sViewDindan1
				.findViewById(R.id.title_TextView)));
		title_TextView.setText(title);
		ArrayAdapter<String> adapterDindan1 = new ArrayAdapter<String>(this,
				R.layout.spinner_testcolor, items);
		station_type_ListView.setAdapter(adapterDindan1);
		final Dialog dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		// Window sized to 320dp wide and moved 10dp vertically, converted with dip2px for the
		// screen density.
		lp.x = 0;
		lp.y = dip2px(Activity_Month_Hotel.this, 10);
		lp.width = dip2px(Activity_Month_Hotel.this, 320);
		dialogWindow.setAttributes(lp);
		station_type_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// items is captured directly, so the list positions match the adapter
						// built from the same list.
						v.setText(items.get(position));
						dialogDindan1.dismiss();
					}
				});
		dialogDindan1.show();
	}

	/**
	 * The back key runs the overridden finish (so pending photo rows are removed) with a
	 * right-slide animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		}
		// true is returned for every key code, so the superclass key handling is never reached
		// from here.
		return true;
	}

	/**
	 * Start date chosen in the start picker, with a 1-based month.
	 */
	private class DateHolder {
		int year;
		int month;
		int day;
	}

	/**
	 * Declared here but read by the grid adapter; set to false only in read-only mode.
	 */
	private boolean isCanModifyImage = true;
	/**
	 * Created with the activity, so its fields are 0 until a start date is picked.
	 */
	private DateHolder dateHolder = new DateHolder();

	public void getMinMax() {
		Calendar calendar = Calendar.getInstance();
		int new_year = calendar.get(Calendar.YEAR);
		int new_month = calendar.get(Calendar.MONTH) + 1;

		int month = Integer.valueOf(getIntent().getStringExtra("month").split(
				"-")[1]);

		if (month == new_month) {
			max = calendar.getTime().getTime();
		} else {
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(new_year, month - 1,
					calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			max = calendar.getTime().getTime();
		}

		if (month == 1) {
			calendar.set(new_year - 1, 12 - 1, 1);
		} else {
			calendar.set(new_year, month - 2, 1);
		}

		min = calendar.getTime().getTime();
	}

	public void getMinMax2() {
		Calendar calendar = Calendar.getInstance();
		int new_year = calendar.get(Calendar.YEAR);
		int new_month = calendar.get(Calendar.MONTH) + 1;

		int month = Integer.valueOf(getIntent().getStringExtra("month").split(
				"-")[1]);

		if (month == new_month) {
			max2 = calendar.getTime().getTime();
		} else {
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(new_year, month - 1,
					calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			max2 = calendar.getTime().getTime();
		}

		calendar.set(new_year, month - 1, 1);
		min2 = calendar.getTime().getTime();
	}

	/**
	 * Before closing, deletes every photo row whose foreignKey is still 0, for any user or type,
	 * so photos of an unsaved new form are dropped. A database error is only logged and the
	 * activity still closes.
	 */
	@Override
	public void finish() {
		try {
			List<MonthImageBean> beans = dao_image.queryBuilder().where()
					.eq("foreignKey", 0).query();
			dao_image.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even when the cleanup failed, so leaving the screen never depends on the database.
		super.finish();
	}

	/**
	 * Turns a finished camera shot into a stored photo row and refreshes the grid; a cancelled
	 * shot does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The empty target file was created before launching the camera, so existence alone does
		// not prove a photo was written.
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {
				if (file != null && file.exists()) {
					try {
						String saveDir = Environment
								.getExternalStorageDirectory() + "/OA/Month";
						System.out.println("saveDir" + saveDir);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// A second timestamped path under the same folder, e.g.
						// "OA/Month/20240307153012.jpg", different from the receipt_ file the
						// camera wrote.
						saveDir = saveDir + "/"
								+ format.format(new Date()) + ".jpg";
						// ImageUtils2.getsaveimage receives the camera file and the new path; its
						// return value is what gets stored as the photo's path.
						String imagePath = ImageUtils2.getsaveimage(
								file.getPath(), saveDir);

						System.out.println("imagePath" + imagePath);

						saveToBean(imagePath);
					} catch (SQLException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "数据库操作失败");
					}
				} else {
					Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves the pending photo path so it survives the activity being destroyed while the camera
	 * app is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("photoFile", file.getPath());
		}
	}

	/**
	 * Inserts a photo row of type 4 for this user, order and claim month, then reloads and redraws
	 * the grid. Database errors are passed to the caller, which shows a toast.
	 */
	private void saveToBean(String imagePath) throws SQLException {

		Dao<MonthImageBean, Integer> dao = OA_Application.getInstance().dataHelper_MonthImage
				.getDao(MonthImageBean.class);
		MonthImageBean bean = new MonthImageBean();
		bean.setImageUrl(imagePath);
		bean.setOrderID(getIntent().getIntExtra("orderID", 0));
		bean.setUserID(Integer.parseInt(OA_Application.getInstance().userid));
		bean.setMonth(getIntent().getStringExtra("month"));
		bean.setType(4);

		// In edit mode the photo is linked to the entry at once; for a new form the foreign key is
		// not set here, and saveData later links rows found at foreignKey 0.
		if (bean_Update != null) {
			bean.setForeignKey(bean_Update.getId());
		}

		dao.create(bean);

		// Reload from the database so the new row appears, followed by the same show-or-hide grid
		// logic as elsewhere.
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
	 * Fetches dao_image and reloads beans with this user's type-4 photos for the current entry:
	 * foreign key 0 for a new form, otherwise the id of the edited or viewed entry, the viewed one
	 * taking precedence if both are set.
	 */
	private void findImage() {

				try {
					dao_image = OA_Application.getInstance().dataHelper_MonthImage
					.getDao(MonthImageBean.class);
		int foreignKey = 0;
		if (bean_Update != null) {
			foreignKey = bean_Update.getId();
		}
		if (bean_Query != null) {
			foreignKey = bean_Query.getId();
		}
					// userID is matched against the application's userid value as stored there;
					// saveToBean stores the same id parsed as an int.
					beans = dao_image.queryBuilder().where()
							.eq("userID", OA_Application.getInstance().userid)
							.and().eq("foreignKey", foreignKey).and()
							.eq("type", 4).query();
				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "数据库初始化失败");
				}
	}

	/**
	 * Deletes the rows in beans whose foreignKey is 0; it reads beans and dao_image, so findImage
	 * must have run first, and beans is not refreshed here.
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
	 * Converts density-independent pixels to pixels, rounding to the nearest integer: at density
	 * 2.0, 100dp gives 200.5 and then 200; at density 1.5, 10dp gives 15.5 and then 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
