/*
 * Shows one monthly long-distance fare record for editing or read-only viewing, and manages its
 * receipt photos. Which intent extra is present picks the mode: query_Local is view-only,
 * modity_Server fills only the trip fields, and modity_local fills every field. Photos go from the
 * camera into a file, are copied through ImageUtils2, and are stored by saveToBean as type-3 image
 * rows. findImage reloads the shared beans list that the inner Adapter draws from. saveData writes
 * the record and links the unlinked images to it, and finish then deletes any image rows still
 * left with foreign key 0.
 */
package com.oa.module.apply;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.oa.util.domain.MonthTrafficLongBean;
import com.oa.utils.GridViewItemHeightUtil;
import com.oa.utils.ImageUtils2;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so onClick must tell the action-bar back button, the
 * submit button and the camera icon apart by view id.
 */
public class Activity_Month_Long extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	private Button submit_Button;
	private TextView startDate_TextView;
	private TextView fromStation_TextView;
	private TextView toStation_TextView;
	private TextView endDate_TextView;
	private TextView tool_TextView;
	private TextView orderMode_TextView;
	private EditText num_EditTExt;
	private EditText money_EditTExt;
	private EditText remark_EditText;
	/**
	 * Request code that onClick passes to startActivityForResult and that onActivityResult checks
	 * before handling a photo.
	 */
	private static int RESULT_TAKE_PHOTO = 2;
	/**
	 * Record passed in under modity_Server; saveData inserts it as a new local row rather than
	 * updating one.
	 */
	private MonthTrafficLongBean serverUpdateBean;
	/**
	 * Record passed in under modity_local; when present, its id is the foreign key for images, and
	 * saveData updates it in place.
	 */
	private MonthTrafficLongBean locaUpdateBean;
	/**
	 * When non-null, the screen is read-only and this record's id selects which images are shown.
	 */
	private MonthTrafficLongBean localQueryBean;
	Dao<MonthTrafficLongBean,Integer> dao;
	private ImageView takePhoto;
	/**
	 * Camera output target; onSaveInstanceState keeps its path so onActivityResult can still find
	 * the photo if the activity is recreated while the camera is open.
	 */
	private File file;
	private GridView gridView;
	/**
	 * Image rows for the current record, replaced on every findImage call; Adapter reads it by
	 * position, so it must be refreshed before each new Adapter is set.
	 */
	List<MonthImageBean> beans;
	private Dao<MonthImageBean, Integer> dao_image;
	/**
	 * Set to false only in view mode, which makes getView hide each image's delete icon.
	 */
	private boolean isCanModifyImage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file saved by onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
		}
		// If getDao throws, a toast is shown and setup continues, leaving the dao fields unset.
		try {
			dao =OA_Application.getInstance().dataHelper_Month.getDao(MonthTrafficLongBean.class);
			dao_image = OA_Application.getInstance().dataHelper_MonthImage.getDao(MonthImageBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		setContentView(R.layout.activity_month_long);
		// Only one of these three extras is expected; initView and saveData branch on whichever is
		// non-null.
		localQueryBean = (MonthTrafficLongBean) getIntent().getSerializableExtra("query_Local");
		// localQueryBean != null,查看跨省长途费
		serverUpdateBean = (MonthTrafficLongBean) getIntent()
				.getSerializableExtra("modity_Server");
		locaUpdateBean = (MonthTrafficLongBean) getIntent()
				.getSerializableExtra("modity_local");
		initActionBar();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is kept, because a File is rebuilt from it in onCreate.
		if (file != null) {
			outState.putString("file", file.getPath());
		}
	}

	/**
	 * 验证输入框的字数
	 */
	private void validateTextSize(final EditText editText, final int size) {
		// Truncates on overflow: with size 10 and 12 characters pasted, only the first 10 remain
		// and the cursor goes to the end. The setText call fires afterTextChanged again, but the
		// length then equals size, so it does not recurse.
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
					// maxLenth字数验证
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
		// The first query loads images under the current foreign key, which is 0 when no local
		// record is given. deleteImage then drops rows still at 0, which are leftovers from an
		// unsaved session. The second query reloads beans so the grid matches the database.
		findImage();// 查询当前单据下所有的发票
		deleteImage();
		findImage();
		// The grid is hidden when there is nothing to show; the height helper runs after the
		// adapter is set so it can measure the children.
		if (beans.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
					Activity_Month_Long.this);
		}else {
			gridView.setVisibility(View.GONE);
		}
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		fromStation_TextView = (TextView) findViewById(R.id.fromStation_TextView);
		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
		toStation_TextView = (TextView) findViewById(R.id.toStation_TextView);
		tool_TextView = (TextView) findViewById(R.id.tool_TextView);
		orderMode_TextView = (TextView) findViewById(R.id.orderMode_TextView);
		num_EditTExt = (EditText) findViewById(R.id.num_EditTExt);
		money_EditTExt = (EditText) findViewById(R.id.money_EditTExt);
		// Receipt count is capped at 10 characters and amount at 15.
		validateTextSize(num_EditTExt, 10);
		validateTextSize(money_EditTExt, 15);
		remark_EditText = (EditText) findViewById(R.id.remark_EditText);
		// Same truncation as validateTextSize, with a fixed 50-character limit on the remark.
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
					// maxLenth字数验证
					JToast.show(getApplicationContext(), "最多输入50个字");
					remark_EditText.setText(s.toString().substring(0, 50));
					remark_EditText.setSelection(50);
				}
			}
		});
		submit_Button = (Button) findViewById(R.id.submit_Button);
		submit_Button.setOnClickListener(this);
		// View mode: fields are filled, then made non-editable, and both submitting and adding
		// photos are hidden.
		if (localQueryBean != null) {
			recoverData_Local(localQueryBean);
			submit_Button.setVisibility(View.GONE);
			setNotEdit(num_EditTExt);
			setNotEdit(money_EditTExt);
			setNotEdit(remark_EditText);
			isCanModifyImage = false;
			takePhoto.setVisibility(View.GONE);//不允许修改图片
		}
		// A server record fills only the trip fields; count, amount and remark stay empty for the
		// user to enter.
		if (serverUpdateBean != null) {
			recoverData(serverUpdateBean);
		}
		if (locaUpdateBean != null) {
			recoverData_Local(locaUpdateBean);
		}

	}

	/**
	 * 设置控件只能查看
	 * @param view
	 */
	private void setNotEdit(View view) {
		// Removing click and focus stops the keyboard from opening, so the text cannot be changed.
		view.setClickable(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}

	/**
	 * 填充服务器数据
	 */
	private void recoverData(MonthTrafficLongBean bean) {
		startDate_TextView.setText(bean.getStartDate());
		fromStation_TextView.setText(bean.getFromStation());
		endDate_TextView.setText(bean.getEndtDate());
		toStation_TextView.setText(bean.getToStation());
		tool_TextView.setText(bean.getTool());
		orderMode_TextView.setText(bean.getOrderType());

	}

	/**
	 * 填充本地数据
	 */
	private void recoverData_Local(MonthTrafficLongBean bean) {
		// Fills the trip fields first, then the three user-entered fields that exist only on
		// locally saved records.
		recoverData(bean);
		num_EditTExt.setText(bean.getNum());
		money_EditTExt.setText(bean.getMoney());
		remark_EditText.setText(bean.getRemark());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes through finish, so unlinked images are cleaned up before leaving.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.submit_Button:
			if (validate()) {
				saveData();
			}
			break;
		case R.id.takePhoto:
			// The photo is written to external storage, so the camera is only launched when
			// storage is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 如果SD卡不存在或无法使用，则无法把照片保存到SD卡中
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/OA/Month";
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs(); // 创建文件夹
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// File names carry a second-resolution timestamp; a name clash within the same
				// second is handled by deleting the old file and creating an empty one.
				file = new File(saveDir, "receipt_"
						+ dateFormat.format(new Date()) + ".jpg");
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera app writes the full-size photo straight into this file instead of
				// returning a thumbnail.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, RESULT_TAKE_PHOTO);
			} else {
				Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 本地保存数据
	 */
	private void saveData() {
		MonthTrafficLongBean bean = null;
		// If both records were passed in, the local one wins, because it is assigned last.
		if (serverUpdateBean != null) {
			bean = serverUpdateBean;
		}
		if (locaUpdateBean != null) {
			bean = locaUpdateBean;
		}
		bean.setNum(num_EditTExt.getText().toString().trim()); // 单据数
		bean.setMoney(money_EditTExt.getText().toString().trim()); // 金额
		bean.setRemark(remark_EditText.getText().toString().trim()); // 备注

	
		try {
			// A server record becomes a new local row. extractId returns its generated id, and
			// that id is then given to every type-3 image of this user that still has foreign key
			// 0, which are the photos taken in this session.
			if (serverUpdateBean != null) {
				// 插入到本地数据库
				dao.create(bean);
				int foreignKey = dao.extractId(bean); // 修改完成,更新发票的外键
				List<MonthImageBean> beans = dao_image.queryBuilder()
						.where().eq("userID",OA_Application.getInstance().userid ).and().eq("foreignKey", 0).and()
						.eq("type", 3).query();
				for (int i = 0; i < beans.size(); i++) {
					MonthImageBean image = beans.get(i);
					image.setForeignKey(foreignKey);
					dao_image.update(image);// 把图片外键赋值
				}	
			}
			// An existing local row is updated, and any new unlinked photos are linked to its
			// existing id in the same way.
			if (locaUpdateBean != null) {
				dao.update(locaUpdateBean);
				List<MonthImageBean> beans = dao_image.queryBuilder()
						.where().eq("userID",OA_Application.getInstance().userid  ).and().eq("foreignKey", 0).and()
						.eq("type", 3).query();
				for (int i = 0; i < beans.size(); i++) {
					MonthImageBean image = beans.get(i);
					image.setForeignKey(locaUpdateBean.getId());
					dao_image.update(image);// 把图片外键赋值
				}
			}						
			JToast.show(getApplicationContext(), "保存成功");
			// finish runs only after the images are linked; otherwise its cleanup of rows with
			// foreign key 0 would delete the photos just attached.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			System.out.println(bean);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "保存失败");
		}

	}

	/**
	 * 验证单据数,金额
	 */
	private boolean validate() {
		// Compares the second dash-separated segment of the start date with that of the month
		// extra as integers. For example, segments 03 and 3 both parse to 3 and pass.
		if (Integer.valueOf(startDate_TextView.getText().toString().split("-")[1]) != Integer
				.valueOf((getIntent().getStringExtra("month")).split("-")[1])) {
			JToast.show(getApplicationContext(), "非报销月份，不能报销");
			return false;
		}
		if (num_EditTExt.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写单据数");
			return false;
		} else {
			try {
				// The count must be a positive integer; input such as 1.5 or letters makes
				// parseInt throw, and the catch below turns that into an error toast.
				if (Integer.parseInt(num_EditTExt.getText().toString().trim()) <= 0) {
					JToast.show(getApplicationContext(), "单据数必须大于0");
					return false;
				}
			} catch (Exception e) {
				JToast.show(getApplicationContext(), "请填写正确的单据数");
				return false;
			}
		}
		if (money_EditTExt.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写金额");
			return false;
		} else {
			try {
				// Uses the negated form, so any value that is not greater than 0, including NaN,
				// is rejected.
				if (!(Float.parseFloat(money_EditTExt.getText().toString()
						.trim()) > 0)) {
					JToast.show(getApplicationContext(), "金额必须大于0");
					return false;
				}
			} catch (Exception e) {
				JToast.show(getApplicationContext(), "请填写正确的金额");
				return false;
			}
		}
		// Requires at least one receipt image under the current foreign key; it re-queries rather
		// than trusting the cached list.
		findImage();
		if (beans.size() == 0) {
			JToast.show(getApplicationContext(), "请添加发票图片");
			return false;
		}
		return true;
	}

	/**
	 * 标题栏
	 */
	private void initActionBar() {
		// The action bar uses a custom inflated view, so the default home, logo and title are all
		// switched off below.
		final View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar, null);// 自定义actionbar
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 设置ActionBar为不是home按钮，故其上的图标就不是默认的程序logo
		getSupportActionBar().setHomeButtonEnabled(false);// 设置“是否有后退箭头（注意后退箭头是在程序logo的左边）”
		getSupportActionBar().setLogo(R.drawable.ic_launcher1); // 设置程序图标
		getSupportActionBar().setDisplayShowTitleEnabled(false); // 不显示标题
		getSupportActionBar().setDisplayHomeAsUpEnabled(false); // 设置是否有后退箭头
		getSupportActionBar().setDisplayUseLogoEnabled(false); // 是否用程序logo陈上后退箭头（结合上一个方法的使用）
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setText("修改跨省长途费");
		// The title changes only when the activity was opened in view mode.
		if (getIntent().getSerializableExtra("query_Local") != null) {
			tttTextView.setText("查看跨省长途费");
		}
		// This button is looked up on the activity, not on actionBarView, and it is made invisible
		// after being set up.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * The back key goes through the overridden finish and plays the same slide-out animation as
	 * the action-bar back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		// Only the back key is consumed here; other keys reach default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes every image row with foreign key 0, for any user and type, before closing. Each exit
	 * path, whether back, cancel or after a save, passes through here.
	 */
	@Override
	public void finish() {
		try {
			List<MonthImageBean> beans = dao_image.queryBuilder()
					.where().eq("foreignKey", 0).query();
			dao_image.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/*
	 * 当拍照返回的时候保存图片
	 */
	private void saveToBean(String path) throws SQLException {
		// Builds a new type-3 image row from the intent's orderID (0 if missing), the month extra
		// and the current user id. The user id string must parse as an int, or parseInt throws.
		Dao<MonthImageBean, Integer> dao = OA_Application.getInstance()
				.dataHelper_MonthImage.getDao(MonthImageBean.class);
		MonthImageBean bean = new MonthImageBean();
		bean.setImageUrl(path);
		bean.setOrderID(getIntent().getIntExtra("orderID", 0));
		bean.setUserID(Integer.parseInt(OA_Application.getInstance() .userid));
		bean.setMonth(getIntent().getStringExtra("month"));
		bean.setType(3);
		// In view or local-edit mode the photo is linked at once; in server mode no foreign key is
		// set here, and saveData links it later.
		if (localQueryBean != null) {
			bean.setForeignKey(localQueryBean.getId());
		}
		if (locaUpdateBean != null) {
			bean.setForeignKey(locaUpdateBean.getId());
		}
		dao.create(bean);
		// Reloads the list and rebuilds the adapter so the new photo shows up right away.
		findImage();
		if (beans.size() > 0) {
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new Adapter());
			GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
					Activity_Month_Long.this);
		}else {
			gridView.setVisibility(View.GONE);
		}

	}

	/**
	 * 查询当前单据下的所有发票
	 */
	private void findImage() {
		try {
			dao_image = OA_Application.getInstance().dataHelper_MonthImage
					.getDao(MonthImageBean.class);
			// Server mode queries under key 0. If both local beans were present, localQueryBean
			// would override locaUpdateBean here.
			int foreignKey = 0;
			if (locaUpdateBean != null) {
				foreignKey = locaUpdateBean.getId();
			}
			if (localQueryBean != null) {
				foreignKey = localQueryBean.getId();
			}
			beans = dao_image.queryBuilder()
					.where().eq("userID",OA_Application.getInstance().userid  ).and()
					.eq("foreignKey", foreignKey).and().eq("type", 3).query();
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * 删除尚未关联单据的发票图片
	 */
	private void deleteImage() {
		// Works on whatever list the last findImage loaded, so findImage must run first.
		try {
			for (int i = 0; i < beans.size(); i++) {
				MonthImageBean bean = beans.get(i);
				if (bean.getForeignKey() == 0) {
					dao_image.delete(bean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 100 dp gives
		// 200.5 and then 200.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 当拍照返回时触发
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the empty file in place and adds nothing.
		if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (file != null && file.exists()) {
				try {
					// 完成拍照的后续操作
					String saveDir = Environment
							.getExternalStorageDirectory()
							+ "/OA/Month";
					System.out.println("saveDir" + saveDir);
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");// 设置日期格式
					// The processed copy gets its own timestamp name in the same folder; the raw
					// receipt_ file is left as it is, and the returned path is what gets stored.
					String pathString = saveDir  + "/"+ dateFormat.format(new Date()) + ".jpg";
					String imagePath = ImageUtils2.getsaveimage(
							file.getPath(), pathString);
					System.out.println("imagePath" + imagePath);
					saveToBean(imagePath);

				} catch (SQLException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "数据库操作失败");
				}
			}else {
				Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Reads the activity's beans field directly at draw time, so replacing that list without
	 * setting a new adapter would leave the positions out of step.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return beans != null ? beans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the image row; callers use beans.get(position)
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder;
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.gridview_image,
						null);
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageView);
				holder.del = (ImageView) view.findViewById(R.id.del);
				view.setTag(holder);

			}

			// Each cell is stretched to the screen width, with its height fixed at 100 dp.
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth(); // 屏幕的宽
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();// 得到gridview中每个阳childView的imageview
			lp.width = width;
			lp.height = dip2px(Activity_Month_Long.this, 100); // 高度固定为100dp
			holder.imageView.setLayoutParams(lp); // 设置该childView的imageview的高度和宽度

			// Wraps the stored local path as a file-scheme URI so that ImageLoader reads it from
			// disk.
			String imgUri = ImageDownloader.Scheme.FILE.wrap(beans.get(position)
					.getImageUrl());
			ImageLoader.getInstance().displayImage(imgUri, holder.imageView);
			if (!isCanModifyImage) {
				holder.del.setVisibility(View.GONE);
			}
			// The listeners are set again on every bind, so a recycled view always acts on its
			// current position.
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initDialog(position);// 弹出提示框
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a full-screen viewer, passing the stored file path.
					Intent intent = new Intent(Activity_Month_Long.this, Activity_ImageLook.class);
					intent.putExtra("path", beans.get(position).getImageUrl());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return view;
		}

		/**
		 * Asks before deleting; only the positive button changes the database.
		 */
		protected void initDialog(final int position) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					Activity_Month_Long.this);
			dialog.setTitle("温馨提示");
			dialog.setMessage("您确定要删除发票图片吗?");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						// Deletes the row at this position, then re-queries and sets a fresh
						// adapter, because the old one still points at the list as it was before
						// the deletion.
						dao_image.delete(beans.get(position));										
						findImage();
						if (beans.size() > 0) {
							gridView.setVisibility(View.VISIBLE);
							gridView.setAdapter(new Adapter());
							GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
									Activity_Month_Long.this);
						}else {
							gridView.setVisibility(View.GONE);
						}

					} catch (SQLException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "数据库初始化异常");
					}

					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		}

		/**
		 * Caches the two child views on the cell's tag so recycled cells skip findViewById.
		 */
		class ViewHolder {
			ImageView imageView;
			ImageView del;

		}
	}
}
