/*
 * Shows the signed-in user's profile screen: name, code and integral come from the OA_Application
 * singleton, the motto is fetched from the server, and each row opens another settings screen.
 * Tapping the avatar opens a PicPopupWindow whose buttons either start the camera, writing into a
 * timestamped file under an isite folder on external storage, or start the gallery picker.
 * onActivityResult turns either result into picturePath and uploads it, and a successful upload
 * stores the returned path in headimage and reloads the avatar. The photo, take_photo_file and
 * picturePath fields carry state from the popup handler through onActivityResult to the upload
 * callback. Logout clears session fields and resets counters on the main fragments.
 */
package com.oa.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CustomShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Finance;
import com.oa.module.main6_0.Fragment_Home;
import com.oa.module.main6_0.Fragment_More;
import com.oa.module.main6_0.Fragment_Personnel;
import com.oa.module.main6_0.Fragment_Study;
import com.oa.utils.HttpUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;
import com.oa.view.PicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Person extends MyActivity implements OnClickListener {

	private LinearLayout grsz_LinearLayout;// 个人设置
	private LinearLayout qxsz_LinearLayout;

	private LinearLayout tssz_LinearLayout;
	private LinearLayout yjfk_LinearLayout;// 建议
	private LinearLayout gywm_LinearLayout;

	private LinearLayout xgmm_LinearLayout;

	private LinearLayout tcdl_LinearLayout;

	private CustomShapeImageView touxiang_CustomShapeImageView;// 头像
	private TextView username_TextView;// 用户名字
	private TextView jfsz_TextView;// 积分
	private TextView userlogin_TextView;// 用户工号

	private ImageView left_Button;

	private TextView gxqm_TextView;// 更新签名

	private LinearLayout wtrtx_LinearLayout;// 委托人提醒

	/**
	 * Request codes for startActivityForResult; onActivityResult compares them with requestCode to
	 * tell a gallery pick (1) from a camera capture (2).
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_TAKE_PHOTO = 2;

	private PicPopupWindow menuWindow_all_in_one;

	/**
	 * Local path of the last chosen or captured image, after ImageUtils.getsaveimage has processed
	 * it; it stays null until an image is picked, and that null decides whether the back arrow
	 * sets a result.
	 */
	private String picturePath;

	/**
	 * Handles the popup's two buttons; the popup is dismissed before any branch runs, the default
	 * one included.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow_all_in_one.dismiss();

			switch (v.getId()) {
			case R.id.btn_take_photo:

				// Recycles the bitmap decoded from an earlier capture before a new capture starts.
				destoryBimap();

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// The name is the current time to the second, so two captures within the same
					// second get the same name; the delete further down then clears the older file
					// first.
					DateFormat df = new DateFormat();
					String name = df.format("yyyyMMdd_kkmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					String path = Environment.getExternalStorageDirectory()
							+ "/isite";
					File dir = new File(path);
					// Creates the isite folder on first use.
					if (!dir.exists())
						dir.mkdir();

					take_photo_file = new File(path, name);

					// Deleting and recreating leaves an empty file at the path for the camera to
					// write into; if creation fails, the toast shows and break leaves the switch
					// without starting the camera.
					take_photo_file.delete();
					if (!take_photo_file.exists()) {
						try {
							take_photo_file.createNewFile();
						} catch (IOException e) {
							Toast.makeText(Activity_Person.this, "未找到图片",
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full image into take_photo_file
					// instead of returning it in the result intent, which is why the camera branch
					// of onActivityResult ignores data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(take_photo_file));
					startActivityForResult(intent, RESULT_TAKE_PHOTO);
				} else {
					Toast.makeText(Activity_Person.this, "未发现SDCard",
							Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.btn_pick_photo:
				// The picker returns a content URI in the result intent's data, which
				// onActivityResult resolves to a file path.
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is set up before the layout, and the views are bound before getdate,
		// because the motto callback writes into gxqm_TextView.
		this.initActionBar();
		setContentView(R.layout.activity_person);
		this.initView();
		this.getdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			// Back arrow: setResult(1) is called only when an image was chosen; otherwise the
			// caller gets the default canceled result and the intent is not delivered.
			Intent grsz1 = new Intent(this, Activity_GeRenSheZhi.class);
			grsz1.putExtra("picturePath", picturePath);
			if (picturePath != null) {
				Activity_Person.this.setResult(1, grsz1);
			}
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		case R.id.touxiang_CustomShapeImageView:
			showPic();
			break;
		case R.id.wtrtx_LinearLayout:
			Intent wtrtx = new Intent(this, Activity_SetAlarmMain.class);

			startActivity(wtrtx);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.grsz_LinearLayout:
			Intent grsz = new Intent(this, Activity_GeRenSheZhi.class);
			// Started for a result; when a child returns result code 100, onActivityResult reloads
			// the motto.
			startActivityForResult(grsz, 100);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.qxsz_LinearLayout:
			Intent qxsz = new Intent(this, Activity_QuanXianGuoQiTime.class);

			startActivity(qxsz);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tssz_LinearLayout:
			Intent tssz = new Intent(this, Activity_SetPush.class);
			startActivity(tssz);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.yjfk_LinearLayout:
			Intent yjfk = new Intent(this, Activity_YiJian.class);

			startActivity(yjfk);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.gywm_LinearLayout:
			Intent gywm = new Intent(this, Activity_WoMen.class);
			startActivity(gywm);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.xgmm_LinearLayout:
			Intent xgmm = new Intent(this, Activity_Pwd.class);
			startActivity(xgmm);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tcdl_LinearLayout:
			exitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on every tap and anchors it to the bottom centre of the root view; the
	 * field keeps the latest one so itemsOnClick can dismiss it.
	 */
	private void showPic() {

		menuWindow_all_in_one = new PicPopupWindow(Activity_Person.this,
				itemsOnClick, "23");
		menuWindow_all_in_one.showAtLocation(
				Activity_Person.this.findViewById(R.id.root), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void initView() {
		touxiang_CustomShapeImageView = (CustomShapeImageView) this
				.findViewById(R.id.touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setOnClickListener(this);
		username_TextView = (TextView) this.findViewById(R.id.username_TextView);
		username_TextView.setText(OA_Application.getInstance().username);
		userlogin_TextView = (TextView) this
				.findViewById(R.id.userlogin_TextView);
		userlogin_TextView.setText(OA_Application.getInstance().usercode);
		jfsz_TextView = (TextView) this.findViewById(R.id.jfsz_TextView);
		// Appending "" turns integral into text before it is passed to setText.
		jfsz_TextView
				.setText(OA_Application.getInstance().integral + "");

		gxqm_TextView = (TextView) this.findViewById(R.id.gxqm_TextView);

		grsz_LinearLayout = (LinearLayout) this
				.findViewById(R.id.grsz_LinearLayout);
		grsz_LinearLayout.setOnClickListener(this);
		wtrtx_LinearLayout = (LinearLayout) this
				.findViewById(R.id.wtrtx_LinearLayout);
		wtrtx_LinearLayout.setOnClickListener(this);

		qxsz_LinearLayout = (LinearLayout) this
				.findViewById(R.id.qxsz_LinearLayout);
		tssz_LinearLayout = (LinearLayout) this
				.findViewById(R.id.tssz_LinearLayout);
		yjfk_LinearLayout = (LinearLayout) this
				.findViewById(R.id.yjfk_LinearLayout);
		gywm_LinearLayout = (LinearLayout) this
				.findViewById(R.id.gywm_LinearLayout);
		xgmm_LinearLayout = (LinearLayout) this
				.findViewById(R.id.xgmm_LinearLayout);
		tcdl_LinearLayout = (LinearLayout) this
				.findViewById(R.id.tcdl_LinearLayout);

		qxsz_LinearLayout.setOnClickListener(this);
		tssz_LinearLayout.setOnClickListener(this);
		yjfk_LinearLayout.setOnClickListener(this);
		gywm_LinearLayout.setOnClickListener(this);
		xgmm_LinearLayout.setOnClickListener(this);
		tcdl_LinearLayout.setOnClickListener(this);

		touxiang_CustomShapeImageView = (CustomShapeImageView) this
				.findViewById(R.id.touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setOnClickListener(this);
		// The avatar URL is the server base HTTP followed by the relative headimage path; the
		// upload callback uses the same join after it replaces headimage.
		ImageLoader.getInstance().displayImage(
				OA_Application.getInstance().HTTP
						+ OA_Application.getInstance().headimage,
				touxiang_CustomShapeImageView);
		touxiang_CustomShapeImageView.setScaleType(ScaleType.CENTER);
	}

	private void initActionBar() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The bar view is inflated with no parent, and both the bar and its left button send
		// clicks to onClick, which picks the action by view id.
		View view = inflater.inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);

		this.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));

		// 将ActionBar的Home / Up 图标设为不可用。
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		this.getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setTitle("网易新闻");
		// 不使用logo
		this.getSupportActionBar().setDisplayUseLogoEnabled(false);
		// 如果显示所有自定义视图, 应设置此值为true
		this.getSupportActionBar().setCustomView(view);

		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		// 设置ActionBar左边图标
		left_Button = (ImageView) view
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

	}

	/*
	 * 获取_更新签名数据
	 */
	private void getdate() {
		// Requests getuserinfo with the session key and shows only usermotto; if the field is
		// missing, an error toast shows and the text keeps its previous value.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_0.do?method=getuserinfo&key="
				+ OA_Application.getInstance().key;
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_Person.this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {

					gxqm_TextView.setText(response.getString("usermotto"));
				} catch (JSONException e) {
					JToast.show(Activity_Person.this.getApplicationContext(),
							"获取数据错误");
				}
			}
		});

	}

	private void exitDialog() {
		// Cancel only closes the dialog; all logout work is in the confirm handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定注销吗？").setTitle("友情提示").setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, starts the login screen, finishes the main activity and this one,
				// clears sign and the cached head bitmap, and sets count to 1 on each of the five
				// main fragments whose instance is not null.
				Intent intent = new Intent(Activity_Person.this,
						Activity_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				Activity_Main6_0.getInstance().finish();
				Activity_Person.this.finish();
				OA_Application.getInstance().sign = null;
				OA_Application.getInstance().head_Bitmap = null;
				if (Fragment_Home.getInstance() != null) {
					Fragment_Home.getInstance().count = 1;
				}
				if (Fragment_Personnel.getInstance() != null) {
					Fragment_Personnel.getInstance().count = 1;
				}
				if (Fragment_Finance.getInstance() != null) {
					Fragment_Finance.getInstance().count = 1;
				}
				if (Fragment_Study.getInstance() != null) {
					Fragment_Study.getInstance().count = 1;
				}
				if (Fragment_More.getInstance() != null) {
					Fragment_More.getInstance().count = 1;
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Bitmap decoded from the last camera capture; only held here, and recycled before the next
	 * capture.
	 */
	Bitmap photo;

	/**
	 * Recycles the bitmap and drops the reference; a null or already recycled bitmap is left
	 * alone.
	 */
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * File the camera was told to write to; it is set before the camera starts and read back in
	 * onActivityResult.
	 */
	File take_photo_file;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 is checked first and for any request code, so it takes precedence over
		// both image branches.
		if (resultCode == 100) {
			getdate();
		}

		else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// Looks up the DATA column of the returned URI to get a file path, then passes it
			// through ImageUtils.getsaveimage; the returned path is what gets uploaded.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);

			Log.v("jj", "选择后的图片地址：" + picturePath);

			picturePath = ImageUtils.getsaveimage(picturePath);

			System.out.println("选择图片的路径： " + picturePath);

			cursor.close();

			initNetWork_Submit_Image();

		} else if (requestCode == RESULT_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK) {

				// If the camera file is gone, only a toast is shown and nothing is uploaded.
				if (take_photo_file == null || !take_photo_file.exists())
					Toast.makeText(this, "未发现图片", Toast.LENGTH_LONG).show();
				else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 keeps every second pixel in each dimension, so a 4000x3000
					// photo decodes to 2000x1500, a quarter of the memory.
					options.inSampleSize = 2;
					photo = BitmapFactory.decodeFile(
							take_photo_file.getPath(), options);

					// The upload reads the file at this path; the decoded bitmap is not sent.
					picturePath = take_photo_file.getPath();

					picturePath = ImageUtils.getsaveimage(picturePath);

					System.out.println("选择相机图片的路径： " + picturePath);

					initNetWork_Submit_Image();
				}
			}

		}
	}

	/*
	 * 提交图片接口
	 */
	private void initNetWork_Submit_Image() {
		// Uploads picturePath as the multipart field "photoFile". If the file cannot be opened, a
		// toast is shown and no request is posted.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_0.do?method=uploadHeadImage&key="
				+ OA_Application.getInstance().key;

		RequestParams params = new RequestParams();

		// picturePath must already be set; both branches of onActivityResult assign it just before
		// calling this method.
		File file = new File(picturePath);

		try {
			params.put("photoFile", file);
		} catch (FileNotFoundException e1) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		HttpUtil.post(url, params, new MyJsonResponseHandler(url,
				Activity_Person.this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				System.out.println(response);
				try {
					// Status 1 means success: the returned url replaces headimage in the
					// application singleton and the avatar reloads from HTTP plus that path. Any
					// other status only shows the server's info text.
					int status = response.getInt("status");
					String info = response.getString("info");
					String url;
					if (status == 1) {
						url = response.getString("url");
						JToast.show(Activity_Person.this.getApplicationContext(), info);
						OA_Application.getInstance().headimage = url;
						JLog.e("url:" + url);

						ImageLoader.getInstance().displayImage(
								OA_Application.getInstance().HTTP
										+ OA_Application.getInstance().headimage,
								touxiang_CustomShapeImageView);
						touxiang_CustomShapeImageView
								.setScaleType(ScaleType.CENTER);
					} else {
						JToast.show(Activity_Person.this.getApplicationContext(), info);
					}

				} catch (JSONException e) {
					// Reached when status, info or, on success, url is missing; when only url is
					// missing, the info toast has not been shown yet.
					JToast.show(Activity_Person.this.getApplicationContext(), "服务器返回数据异常");
				}
			}
		});

	}
}
