/*
 * Shows one notice fetched from the server as JSON, renders its HTML body in a WebView, and lets
 * the user step to neighbouring notices, praise the notice, and download and open a single
 * attachment. Network replies arrive in initNetWork, which tells them apart by an integer type
 * code and sends handler messages so the views are updated in handleMessage. The id, index and
 * step fields are shared across calls: each request URL is built from the current id, and each
 * successful load replaces id and moves index by step. Downloaded attachments are written to
 * external storage and recorded through the ORMLite dao as remote-URL to local-path rows, so a
 * later visit can offer viewing instead of downloading. On leaving, the indexes of notices marked
 * read during this visit go back to the caller as the "hasRead" extra.
 */
package com.oa.module.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.meg7.widget.CustomShapeImageView;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.util.domain.AccessoryBean;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JProgressDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Notice_Data extends SherlockActivity implements
		View.OnClickListener {

	ScrollView scrollView;
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView;
	private TextView fujian_TextView;
	private TextView fujian_chakan_TextView;
	private TextView cancel_TextView;
	private LinearLayout fujian_LinearLayout;
	/**
	 * Written by the download success callback only to test whether the bytes fit in memory; it is
	 * never read in the shown code.
	 */
	private Bitmap bitmap;
	private JProgressDialog progressDialog;
	/**
	 * Target file of the most recent saveImage call.
	 */
	private File file;
	/**
	 * Stays null if getting the DAO failed in onCreate, and the handler then hides the attachment
	 * section instead of querying it.
	 */
	Dao<AccessoryBean, Integer> dao;
	private OA_Application application;
	/**
	 * Last URL built by the matching getUrl_ method; the suffix follows the request type code
	 * passed to initNetWork, except for 4 and 5, which are both sent with type 1.
	 */
	private String url_1;
	private String url_3;
	private String url_4;
	private String url_5;
	private String url_7;
	private String content;
	private String id;
	private LinearLayout linear_notice_data_yuan;
	private TextView tv_notice_data_title;
	private TextView tv_notice_data_name;
	private TextView tv_notice_data_date;
	private WebView wv_notice_data;
	private JSONObject jsonObject;
	private CustomShapeImageView img_notice_data_praise;
	/**
	 * Indexes of the notices reported as viewed by a type 3 request; returned to the caller when
	 * the screen closes.
	 */
	private ArrayList<Integer> arrayList_hasread;
	/**
	 * True once the current notice is praised, either from the loaded JSON or after a successful
	 * praise request; blocks a repeat request.
	 */
	private boolean isPraise = false;
	private boolean praiseable;
	/**
	 * Praise count text from the praise reply, shown by handler message 7.
	 */
	private String num;
	/**
	 * Position of the shown notice in the caller's list, first taken from the "index" extra and
	 * then moved by step after each load.
	 */
	private int index;
	/**
	 * Offset still to be applied to index: -1 or 1 while a neighbour request is pending, reset to
	 * 0 once its reply arrives.
	 */
	private int step;

	private TextView tv_notice_data_num;

	private RelativeLayout relative_notice_data;

	private int praiseCount;

	private Button btn_notice_data_last;

	private Button btn_notice_data_next;

	/**
	 * Local path of the downloaded attachment, set from the cache lookup in initFujian or by
	 * saveImage.
	 */
	private String imageURL;
	private String url_fujian = "";
	private SmoothProgressBar progressBar;
	/**
	 * Full remote URL of the current attachment, used by download, isImage and saveImage, and as
	 * the cache key.
	 */
	private String testURL;
	protected float startx;
	protected float starty;
	protected float endy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The DAO is fetched before super.onCreate; on failure only a toast is shown and dao stays
		// null.
		try {
			dao = OA_Application.getInstance().getDataHelper()
					.getDao(AccessoryBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "\u6570\u636e\u5e93\u521d\u59cb\u5316\u5931\u8d25");
		}
		application = OA_Application.getInstance();
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_data);
		// Without an "index" extra, positions start at 0.
		index = getIntent().getIntExtra("index", 0);
		id = getIntent().getStringExtra("id");
		arrayList_hasread = new ArrayList<Integer>();
		initActionBar();
		initView();
		// The first load uses the id from the intent; its reply goes through handler message 1.
		url_1 = getUrl_1();
		initNetWork(url_1, 1);
	}


	/**
	 * Builds the full attachment URL, then looks in the local cache for a row with that remote
	 * URL. If one exists, its local path goes into imageURL and only the view link shows;
	 * otherwise only the download link shows. The progress bar is hidden in both cases.
	 */
	protected void initFujian(String testURL) throws SQLException {
		url_fujian = OA_Application.getInstance().HTTP
				+ testURL;
		this.testURL = url_fujian;
		List<AccessoryBean> temp = dao.queryForEq("intentURL", url_fujian);
		if (temp != null && temp.size() > 0) {
			fujian_chakan_TextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			fujian_TextView.setVisibility(View.GONE);
			// Only the first matching row is used when duplicates exist.
			imageURL = temp.get(0).getLocalURL();
		} else {
			fujian_chakan_TextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			fujian_TextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the layout views and registers this activity as click listener for navigation, praise
	 * and the two attachment links. The WebView starts invisible and the attachment block starts
	 * gone until a notice has loaded.
	 */
	public void initView() {
		tv_notice_data_title = (TextView) findViewById(R.id.tv_notice_data_title);
		tv_notice_data_name = (TextView) findViewById(R.id.tv_notice_data_name);
		tv_notice_data_date = (TextView) findViewById(R.id.tv_notice_data_date);
		wv_notice_data = (WebView) findViewById(R.id.wv_notice_data);
		wv_notice_data.setVisibility(View.INVISIBLE);
		btn_notice_data_next = (Button) findViewById(R.id.btn_notice_data_next);
		btn_notice_data_next.setOnClickListener(this);
		btn_notice_data_last = (Button) findViewById(R.id.btn_notice_data_last);
		btn_notice_data_last.setOnClickListener(this);
		tv_notice_data_num = (TextView) findViewById(R.id.tv_notice_data_num);
		linear_notice_data_yuan = (LinearLayout) findViewById(R.id.linear_notice_data_yuan);
		linear_notice_data_yuan.setOnClickListener(this);
		img_notice_data_praise = (CustomShapeImageView) findViewById(R.id.img_notice_data_praise);// 点赞
		relative_notice_data = (RelativeLayout) findViewById(R.id.relative_notice_data);
		fujian_LinearLayout = (LinearLayout) findViewById(R.id.fujian_LinearLayout);
		fujian_LinearLayout.setVisibility(View.GONE);
		fujian_TextView = (TextView) findViewById(R.id.fujian_TextView);
		fujian_chakan_TextView = (TextView) findViewById(R.id.fujian_chakan_TextView);
		cancel_TextView = (TextView) findViewById(R.id.cancel_TextView);
		fujian_chakan_TextView.setOnClickListener(this);
		fujian_TextView.setOnClickListener(this);
		progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
	}

	/**
	 * Installs a custom action bar view whose left image closes the screen; the right image is
	 * looked up in the activity layout and kept invisible.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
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
		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setText("\u516c\u544a\u8be6\u60c5");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends a GET to url and handles the JSON reply by type: 1 is a notice load, 3 a viewed
	 * report, 7 a praise. Any exception inside the callback, for example a missing JSON key, is
	 * caught and only printed.
	 */
	public void initNetWork(String url, final int type) {
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				jsonObject = response;
				try {
					if (type == 1) {
						jsonObject = response;
						// Applies the pending offset of a previous or next request, e.g. index 4
						// with step -1 becomes 3; for the first load step is 0, so index keeps its
						// intent value.
						index += step;
						step = 0;
						// View updates happen in the handler, which reads the shared jsonObject
						// field set above.
						handler.sendEmptyMessage(1);
					}
					if (type == 3) {
						// Records the index that was current when the reply arrived; it is not
						// checked for duplicates.
						arrayList_hasread.add(index);
					}
					if (type == 7) {// 点赞
						if (jsonObject.getInt("status") == 1) {
							num = jsonObject.getString("num");
							handler.sendEmptyMessage(7);
							Toast.makeText(Activity_Notice_Data.this,
									jsonObject.getString("info"),
									Toast.LENGTH_LONG).show();
							// Set only when status is 1, so a rejected praise can be tried again.
							isPraise = true;
						} else {
							Toast.makeText(Activity_Notice_Data.this,
									jsonObject.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					System.out.println("\u83b7\u53d6\u7ed3\u679c\u96c6\u5931\u8d25");
				}
			}
		});
	}

	/**
	 * Dispatches clicks for the action bar back image, the attachment download and view links,
	 * previous and next navigation, and the praise area.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			Intent intent = new Intent();
			// Result code 1 with the read indexes lets the caller update its list; the Back key
			// path in onKeyDown does the same.
			intent.putIntegerArrayListExtra("hasRead", arrayList_hasread);
			setResult(1, intent);
			this.finish();
			Activity_Notice_Data.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.fujian_TextView:// 下载
			// The download starts only for extensions listed in isImage; otherwise a toast quotes
			// the extension, taken from the last dot to the end of testURL.
			if (isImage(testURL)) {
				fujian_TextView.setVisibility(View.GONE);
				download();// 下载
			}else{
				JToast.show(getApplicationContext(), "\u5bf9\u4e0d\u8d77\uff01\u6682\u4e0d\u652f\u6301"
						+ testURL.substring(testURL.lastIndexOf("."),
								testURL.length()) + "\u683c\u5f0f\u7684\u9644\u4ef6\u4e0b\u8f7d");
			}
			break;

		case R.id.fujian_chakan_TextView:// 查看
			try {
				// A null imageURL makes the File constructor throw, which lands in the outer catch
				// and runs the same cleanup as a missing file.
				File file = new File(imageURL);
				if (file.exists()) {
					Log.i("jj", "\u6587\u4ef6\u5b58\u5728");
				} else {
					JToast.show(getApplicationContext(),
							"\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u662f\u60a8\u6e05\u7406\u624b\u673a\u7a7a\u95f4\u5220\u9664\u4e86\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d\u9644\u4ef6\uff01");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// When the file is gone, every cache row pointing at that local path is
					// deleted and the download link is shown again, so the next tap downloads
					// afresh.
					try {
						List<AccessoryBean> temp = dao.queryForEq("localURL",
								imageURL);
						if (temp != null && temp.size() > 0) {
							for (int i = 0; i < temp.size(); i++) {
								AccessoryBean bean = temp.get(i);
								dao.delete(bean);
								Log.i("jj", "\u5220\u9664\u6570\u636e\u5e93\u4e2d\u7684:" + bean.toString());
							}
						}
						fujian_chakan_TextView.setVisibility(View.GONE);
						fujian_TextView.setVisibility(View.VISIBLE);
						// Leaves the switch so the opening code below is not reached for a missing
						// file.
						break;
					} catch (SQLException e) {
						JToast.show(getApplicationContext(), "\u6570\u636e\u5e93\u8bfb\u53d6\u5f02\u5e38");
						
					}
				}
			} catch (Exception e) {
				JToast.show(getApplicationContext(),
						"\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u662f\u60a8\u6e05\u7406\u624b\u673a\u7a7a\u95f4\u5220\u9664\u4e86\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d\u9644\u4ef6\uff01");
				try {
					List<AccessoryBean> temp = dao.queryForEq("localURL",
							imageURL);
					if (temp != null && temp.size() > 0) {
						for (int i = 0; i < temp.size(); i++) {
							AccessoryBean bean = temp.get(i);
							dao.delete(bean);
							Log.i("jj", "\u5220\u9664\u6570\u636e\u5e93\u4e2d\u7684:" + bean.toString());
						}
					}
					fujian_chakan_TextView.setVisibility(View.GONE);
					fujian_TextView.setVisibility(View.VISIBLE);
					// Leaves the switch, as in the missing-file branch above.
					break;
				} catch (SQLException e1) {
					JToast.show(getApplicationContext(), "\u6570\u636e\u5e93\u8bfb\u53d6\u5f02\u5e38");
				}
			}
			// The extension of the local path picks the viewer: PDF and Office formats go to an
			// external app through a VIEW intent, archives likewise, and anything else opens in
			// Activity_ImageLook. When no app handles the intent, a toast appears instead.
			if (imageURL.toLowerCase().endsWith("pdf")) {
				try {
					startActivity(getPdfFileIntent(imageURL));
				} catch (android.content.ActivityNotFoundException e) {
					JToast.show(getApplicationContext(), "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbPDF\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
				}
				Log.i("jj", "\u6253\u5f00PDF");
			} else {
				// endsWith on the full suffix keeps "doc" apart from "docx", and likewise for xls
				// and ppt.
				if (imageURL.toLowerCase().endsWith("doc")) {
					try {
						startActivity(getWord2003FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbWord\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("xls")) {
					try {
						startActivity(getExcel2003FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbExcel\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("ppt")) {
					try {
						startActivity(getPPT2003FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbPPT\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				}else if (imageURL.toLowerCase().endsWith("pptx")) {
					try {
						startActivity(getPPT2007FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbPPT\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("xlsx")) {
					try {
						startActivity(getExcel2007FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbExcel\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("docx")) {
					try {
						startActivity(getWord2007FileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u9605\u8bfbWord\u6587\u6863\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5WPS Office\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("rar")) {
					try {
						startActivity(getRARFileIntent(imageURL));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u6253\u5f00RAR\u6587\u4ef6\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5\u89e3\u538b\u8005\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				} else if (imageURL.toLowerCase().endsWith("zip")) {
					try {
						// Reuses the RAR intent and only replaces its type with application/zip.
						startActivity(getRARFileIntent(imageURL).setDataAndType(Uri.fromFile(new File(imageURL)), "application/zip"));
					} catch (android.content.ActivityNotFoundException e) {
						JToast.show(getApplicationContext(),
								"\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u53ef\u6253\u5f00ZIP\u6587\u4ef6\u7684\u8f6f\u4ef6\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5\u89e3\u538b\u8005\u518d\u67e5\u770b\u9644\u4ef6\u3002");
					}
				}else {
					// Remaining extensions reach here as images, since isImage only lets jpg, bmp,
					// png and gif through besides the document and archive types handled above.
					Intent intent2 = new Intent(this, Activity_ImageLook.class);
					intent2.putExtra("path", imageURL);
					startActivity(intent2);
					Activity_Notice_Data.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.btn_notice_data_last:
			// step is applied to index only when the reply arrives; the URL uses the id of the
			// notice currently shown.
			step = -1;
			url_5 = getUrl_5();
			initNetWork(url_5, 1);
			break;
		case R.id.btn_notice_data_next:
			step = 1;
			url_4 = getUrl_4();
			initNetWork(url_4, 1);
			break;
		case R.id.linear_notice_data_yuan:
			// A praised notice only shows a toast; otherwise a type 7 request is sent for the
			// current id.
			if (isPraise) {
				Toast.makeText(this, "\u5df2\u7ecf\u70b9\u8d5e", Toast.LENGTH_LONG).show();
			} else {
				url_7 = getUrl_7();
				initNetWork(url_7, 7);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread as an activity field, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills the screen from the loaded notice: praise state, body HTML, attachment block,
			// praise count, title, author and date, then reports the notice as viewed when its
			// status is "0".
			case 1:
				try {
					// Replaces id with the one in the reply, so later previous, next, praise and
					// viewed requests refer to the notice now shown.
					id = jsonObject.getString("id");
					isPraise = jsonObject.getString("isPraise").equals("true") ? true
							: false;
					praiseable = jsonObject.getString("praiseable").equals(
							"true") ? true : false;
					// When praising is not allowed, the whole praise area is hidden.
					if (!praiseable) {
						relative_notice_data.setVisibility(View.GONE);
					} else {
						if(isPraise)
							img_notice_data_praise.setImageResource(R.drawable.notice_praise);
						else
							img_notice_data_praise.setImageResource(R.drawable.notice_unpraise);
						relative_notice_data.setVisibility(View.VISIBLE);
					}
					content = jsonObject.getString("content");
					// The page is loaded with an empty base URL, so root-relative sources such as
					// src='/OA/x.png' are made absolute by swapping that prefix for
					// application.HTTP; after that, single quotes become double quotes.
					content = content.replace("src='/OA/",
							"src='" + application.HTTP);
					content = content.replace("'", "\"");
					// The attachment block shows only when the DAO exists and the url field is
					// non-blank; the two line breaks leave space after the body.
					if (dao != null && jsonObject.getString("url").trim().length() != 0) {
						content += "<br/><br/>";
						fujian_LinearLayout.setVisibility(View.VISIBLE);
						try {
							initFujian(jsonObject.getString("url").trim());
						} catch (SQLException e) {
							JToast.show(getApplicationContext(),
									"\u6570\u636e\u5e93\u521d\u59cb\u5316\u5931\u8d25");
						}
					} else {
						fujian_LinearLayout.setVisibility(View.GONE);
						fujian_TextView.setVisibility(View.GONE);
						cancel_TextView.setVisibility(View.GONE);
					}
					// The count arrives as a string and is parsed, so a non-numeric value throws
					// NumberFormatException, which this catch does not handle.
					praiseCount = Integer.valueOf(jsonObject
							.getString("praiseCount"));
					tv_notice_data_num.setText(String.valueOf(praiseCount));
					tv_notice_data_title.setText(jsonObject.getString("name"));
					tv_notice_data_name.setText(jsonObject
							.getString("username"));
					// Keeps the text before the first space, e.g. a value with a date part, a
					// space and a time shows only the date part.
					tv_notice_data_date.setText(jsonObject.getString("date")
							.trim().split(" ")[0]);
					wv_notice_data.setBackgroundColor(getResources().getColor(
							R.color.txl_num));
					wv_notice_data.getSettings().setJavaScriptEnabled(true);
					wv_notice_data.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					wv_notice_data.loadDataWithBaseURL("", content,
							"text/html", "utf-8", "");
					wv_notice_data.setVisibility(View.VISIBLE);
					// Only notices with status "0" trigger the viewed request, whose reply adds
					// the index to arrayList_hasread.
					if (jsonObject.getString("status").equals("0")) {
						url_3 = getUrl_3();
						initNetWork(url_3, 3);
					}
				} catch (JSONException e) {
					Toast.makeText(Activity_Notice_Data.this, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			// Moves index forward by one and reloads the notice for the current id.
			case 2:
				index = index + 1;
				url_1 = getUrl_1();
				initNetWork(url_1, 1);
				break;
			// Sent after a successful praise: swaps in the praised icon and shows the count from
			// the reply.
			case 7:
				img_notice_data_praise.setImageResource(R.drawable.notice_praise);
				tv_notice_data_num.setText(num);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The getUrl_ methods each rebuild their URL from application.HTTP, application.key and the
	 * current id, and also store it in the matching field.
	 */
	public String getUrl_1() {
		url_1 = application.HTTP + "phone5_0.do?method=getnotice_d&key="
				+ application.key + "&id=" + id;
		return url_1;
	}

	public String getUrl_3() {
		url_3 = application.HTTP + "phone.do?method=viewnotice&key="
				+ application.key + "&id=" + id;
		return url_3;
	}

	public String getUrl_4() {
		url_4 = application.HTTP
				+ "phone5_23.do?method=getPreviousNotice&key="
				+ application.key + "&id=" + id;
		return url_4;
	}

	public String getUrl_5() {
		url_5 = application.HTTP
				+ "phone5_23.do?method=getNextNotice&key=" + application.key
				+ "&id=" + id;
		return url_5;
	}


	public String getUrl_7() {
		url_7 = application.HTTP + "phone5_0.do?method=praise&key="
				+ application.key + "&id=" + id;
		return url_7;
	}

	/**
	 * Back returns the read indexes with result code 1 and closes the screen, like the action bar
	 * image; the event is still passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("hasRead", arrayList_hasread);
			setResult(1, intent);
			this.finish();
			Activity_Notice_Data.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Despite the name, accepts image, PDF, Office and archive suffixes; the check is
	 * case-insensitive and looks only at the end of the path.
	 */
	private boolean isImage(String path) {
		String s = path.toLowerCase();
		if (s.endsWith("jpg") || s.endsWith("bmp") || s.endsWith("png")
				|| s.endsWith("gif") || s.endsWith("pdf") || s.endsWith("doc")
				|| s.endsWith("xls") || s.endsWith("docx") || s.endsWith("xlsx")
				|| s.endsWith("ppt") || s.endsWith("rar") || s.endsWith("zip") || s.endsWith("pptx")) {
			return true;
		}

		return false;
	}

	/**
	 * Fetches testURL as binary data while the progress bar tracks it. On success the bytes go to
	 * saveImage; on failure the download link returns.
	 */
	private void download() {
		// The binary handler accepts only responses with these content types.
		String[] contentType = new String[] { "image/png", "image/bmp",
				"image/jpeg", "image/gif", "application/pdf",
				"application/msexcel", "application/msword",
				"application/rar", "application/zip",
				"application/vnd.ms-powerpoint", "image/jpeg",
				"application/vnd.ms-excel",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation" };
		HttpUtil.get(testURL,new BinaryHttpResponseHandler(
					contentType) {
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					progressBar.setMax(totalSize);
					progressBar.setProgress(bytesWritten);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable error) {
					progressBar.setVisibility(View.GONE);
					fujian_TextView.setVisibility(View.VISIBLE);
					fujian_chakan_TextView.setVisibility(View.GONE);
					if (statusCode == 404) {
						JToast.show(Activity_Notice_Data.this, "\u670d\u52a1\u5668\u4e0a\u7684\u9644\u4ef6\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u5df2\u7ecf\u88ab\u79fb\u9664\u4e86\uff01");
					}
					Log.i("jj", String.valueOf(error.getMessage()));
					Log.i("jj", "\u5931\u8d25" + statusCode);
				}

				@Override
				public void onFinish() {
					Log.i("jj", "\u5b8c\u6210");
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					Log.i("jj", statusCode + "");
					try {
						// Decoding is done only to catch OutOfMemoryError for very large images;
						// non-image bytes just decode to null and are still saved.
						bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
								binaryData.length);
					} catch (OutOfMemoryError e) {
						fujian_TextView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						Toast.makeText(Activity_Notice_Data.this,
								"\u56fe\u7247\u8fc7\u5927\uff0c\u65e0\u6cd5\u67e5\u770b", 1000).show();
						return;
					}
					// Runs only when decoding did not run out of memory.
					saveImage(binaryData);
				}
			});
	
	}
 
	/**
	 * Decodes a local file into a Bitmap, or returns null. A missing file, or any exception,
	 * deletes cache rows for that path with a toast; the missing-file case also calls onRestart.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		Log.i("jj", pathString);
		try {
			File file = new File(pathString);
			if (file.exists()) {
				Log.i("jj", "\u56fe\u7247\u5b58\u5728");
				bitmap = BitmapFactory.decodeFile(pathString);
				Log.i("jj", "bitmap:is null" + (bitmap == null));
			} else {
				JToast.show(getApplicationContext(),
						"\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u662f\u60a8\u6e05\u7406\u624b\u673a\u7a7a\u95f4\u5220\u9664\u4e86\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d\u9644\u4ef6\uff01");
				try {
					List<AccessoryBean> temp = dao.queryForEq("localURL",
							pathString);
					if (temp != null && temp.size() > 0) {
						for (int i = 0; i < temp.size(); i++) {
							AccessoryBean bean = temp.get(i);
							dao.delete(bean);
							Log.i("jj", "\u5220\u9664\u6570\u636e\u5e93\u4e2d\u7684:" + bean.toString());
						}
					}
					onRestart();
				} catch (SQLException e) {
					JToast.show(getApplicationContext(), "\u6570\u636e\u5e93\u8bfb\u53d6\u5f02\u5e38");
				}
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(),
					"\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u662f\u60a8\u6e05\u7406\u624b\u673a\u7a7a\u95f4\u5220\u9664\u4e86\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d\u9644\u4ef6\uff01");
			try {
				List<AccessoryBean> temp = dao.queryForEq("localURL",
						pathString);
				if (temp != null && temp.size() > 0) {
					for (int i = 0; i < temp.size(); i++) {
						AccessoryBean bean = temp.get(i);
						dao.delete(bean);
						Log.i("jj", "\u5220\u9664\u6570\u636e\u5e93\u4e2d\u7684:" + bean.toString());
					}
				}
			} catch (SQLException e1) {
				JToast.show(getApplicationContext(), "\u6570\u636e\u5e93\u8bfb\u53d6\u5f02\u5e38");
			}
		}

		return bitmap;
	}

	/**
	 * Writes the downloaded bytes under /oa/image on external storage and records the remote URL
	 * to local path pair in the cache, then shows the view link. Write or database errors show the
	 * download link again; unmounted storage only shows a toast.
	 */
	private void saveImage(byte[] binaryData) {
		// 判断SD卡是否已挂载
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			String saveDir = Environment.getExternalStorageDirectory()
					+ "/oa/image";
			DateFormat dateFormat = new DateFormat();
			// The name is a timestamp followed by the extension from the last dot of testURL, e.g.
			// a URL ending in report.pdf gives a name in the pattern yyyyMMdd_kkmmss plus ".pdf".
			CharSequence name = dateFormat.format("yyyyMMdd_kkmmss",
					Calendar.getInstance(Locale.CHINA));
			name = name
					+ testURL.substring(testURL.lastIndexOf("."),
							testURL.length());
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdirs();
				Log.i("jj", "\u521b\u5efa\u76ee\u5f55");
			}
			file = new File(saveDir, name.toString());
			// imageURL is set before writing, so the view branch of onClick uses this path.
			imageURL = file.getAbsolutePath();
			Log.i("jj", "\u56fe\u7247\u4fdd\u5b58\u5728\uff1a" + imageURL);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "\u672a\u627e\u5230\u56fe\u7247", Toast.LENGTH_LONG).show();
					return;
				}
			}
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(binaryData);
				fileOutputStream.close();
				// The cache row is created only after the file is fully written and closed.
				AccessoryBean accessoryBean = new AccessoryBean();
				accessoryBean.setIntentURL(testURL);
				accessoryBean.setLocalURL(imageURL);
				dao.create(accessoryBean);
			} catch (IOException e) {
				JToast.show(getApplicationContext(), "\u4fdd\u5b58\u56fe\u7247\u51fa\u9519!");
				fujian_chakan_TextView.setVisibility(View.GONE);
				fujian_TextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return;
			} catch (SQLException e) {
				JToast.show(getApplicationContext(), "\u56fe\u7247\u4fdd\u5b58\u5230\u672c\u5730\u51fa\u9519\uff01");
				fujian_chakan_TextView.setVisibility(View.GONE);
				fujian_TextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return;
			}
			 // Reached only after the file and its cache row were both written.
			 fujian_chakan_TextView.setVisibility(View.VISIBLE);
			 fujian_TextView.setVisibility(View.GONE);
			 progressBar.setVisibility(View.GONE);
		} else {
			 Toast.makeText(this, "\u672a\u53d1\u73b0SDCard", Toast.LENGTH_LONG).show();
		}
	}

	// Android获取一个用于打开PDF文件的intent
	public Intent getPdfFileIntent(String path) {
		// Each get...FileIntent method builds the same VIEW intent on a file URI for path and
		// differs only in the MIME type set below.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(268435456); // 在新任务中启动
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	// Android获取一个用于打开word文件的intent
	public Intent getWord2003FileIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(268435456); // 在新任务中启动
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	// Android获取一个用于打开word文件的intent
	public Intent getWord2007FileIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(268435456); // 在新任务中启动
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		return intent;
	}
	
	// Android获取一个用于打开Excel文件的intent
	public Intent getExcel2003FileIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(268435456); // 在新任务中启动
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	// Android获取一个用于打开Excel文件的intent
		public Intent getExcel2007FileIntent(String path) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(268435456); // 在新任务中启动
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			return intent;
		}
	
	// Android获取一个用于打开PPT文件的intent
	public Intent getPPT2003FileIntent(String path) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(268435456); // 在新任务中启动
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

		
	// Android获取一个用于打开PPT文件的intent
		public Intent getPPT2007FileIntent(String path) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(268435456); // 在新任务中启动
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
			return intent;
		}
	
	// Android获取一个用于打开RAR/ZIP文件的intent
		public Intent getRARFileIntent(String path) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(268435456); // 在新任务中启动
			Uri uri = Uri.fromFile(new File(path));
			// The ZIP branch of onClick replaces this type after calling the method.
			intent.setDataAndType(uri, "application/rar");
			return intent;
		}
	
}
