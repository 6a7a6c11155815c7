/*
 * Shows one rule document fetched as JSON and lets the user page to neighbouring rules, like the
 * rule, and download or open its attachment. onCreate reads the list index and id from the
 * launching intent and calls initNetWork with type 1. The response is stored in the shared
 * jsonObject field and handled on the main thread by handler case 1, which fills the title,
 * author, date and WebView; when status is "0" it sends a type 3 request, whose success records
 * the index in arrayList_hasread. Attachments go through initFujian, download and saveImage, with
 * AccessoryBean rows linking each remote URL to its saved file. Leaving returns the read indexes
 * as the "hasRead" extra.
 */
package com.oa.module.rule;

import android.content.ActivityNotFoundException;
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

public class Activity_Rule_Data extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * True once the server reports this rule as liked by the user, or after a successful like
	 * request; while true, a tap on the like area only shows a toast.
	 */
	private boolean isPraise = false;
	private String content;
	private TextView tttTextView;
	protected float startx;
	protected float endy;
	protected float starty;
	private CustomShapeImageView img_notice_data_praise;
	private TextView tv_notice_data_num;
	/**
	 * Like count text taken from a successful type 7 response and shown by handler case 7.
	 */
	private String num;
	private LinearLayout linear_notice_data_yuan;
	private Button btn_notice_data_last;
	private Button btn_notice_data_next;
	private TextView tv_notice_data_title;
	private TextView tv_notice_data_name;
	private TextView tv_notice_data_date;
	private WebView wv_notice_data;
	private String url_1, url_4, url_5, url_3;
	private String url_7;
	/**
	 * Full attachment URL, built by initFujian from the application HTTP prefix plus the relative
	 * url from the detail JSON.
	 */
	private String url_fujian = "";
	private SmoothProgressBar progressBar;
	private Bitmap bitmap;
	private TextView fujian_TextView;
	private LinearLayout fujian_LinearLayout;
	private TextView fujian_chakan_TextView;
	private TextView cancel_TextView;
	/**
	 * Indexes of rules confirmed as viewed by a type 3 response; returned to the caller when the
	 * screen closes.
	 */
	private ArrayList<Integer> arrayList_hasread;
	/**
	 * Current rule id; starts from the intent and is replaced by each detail response, so every
	 * getUrl_* call targets the rule now on screen.
	 */
	private String id;
	private File file;
	/**
	 * Position of the shown rule in the caller's list; moved by step only when a type 1 response
	 * arrives.
	 */
	private int index;
	/**
	 * Pending offset, -1 or 1, set by the navigation buttons and cleared after a detail response
	 * applies it to index.
	 */
	private int step;
	private int praiseCount;
	/**
	 * Local path of the saved attachment, set from the database in initFujian or from the new file
	 * in saveImage; used by the view-attachment click.
	 */
	private String imageURL;
	private RelativeLayout relative_notice_data;
	ScrollView scrollView;
	private ImageView right_Button;
	private ImageView left_Button;
	/**
	 * Same full attachment URL as url_fujian; used as the download source and as the intentURL key
	 * stored with the saved file.
	 */
	private String testURL;
	/**
	 * ORMLite DAO for attachment records; stays null if the lookup in onCreate fails, and handler
	 * case 1 then hides the attachment row.
	 */
	Dao<AccessoryBean, Integer> dao;
	private OA_Application application;
	private boolean praiseable;
	private JProgressDialog progressDialog;// 获取数据时弹框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The DAO and dialog are prepared before super.onCreate; a database failure only shows a
		// toast, so the rule text still loads.
		try {
			dao = OA_Application.getInstance().getDataHelper()
					.getDao(AccessoryBean.class);
		} catch (SQLException e1) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		application = OA_Application.getInstance();
		progressDialog = JProgressDialog.createDialog(this);
		super.onCreate(savedInstanceState);

		// The layout must be set before initActionBar and initView, because both look up views in
		// it.
		setContentView(R.layout.activity_notice_data);
		index = getIntent().getIntExtra("index", 0);
		id = getIntent().getStringExtra("id");
		arrayList_hasread = new ArrayList<Integer>();
		initActionBar();
		initView();
		// First request uses the id from the intent; type 1 routes the response to handler case 1.
		url_1 = getUrl_1();
		initNetWork(url_1, 1);
	}

	/**
	 * Precondition: dao is non-null, which handler case 1 checks before calling. A lookup by
	 * intentURL decides which link is shown: no record shows the download link, while a record
	 * shows the view link and points imageURL at the first record's local path.
	 */
	protected void initFujian(String testURL) throws SQLException {
		url_fujian = OA_Application.getInstance().HTTP;
		url_fujian += testURL;
		this.testURL = url_fujian;

		/**
		 * 判断数据库中是否已外附件曾经被下载过，如果没有，显示下载附件，如果有则显示查看附件
		 */
		List<AccessoryBean> temp = dao.queryForEq("intentURL", url_fujian);
		if (temp == null || temp.size() <= 0) {
			fujian_chakan_TextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			fujian_TextView.setVisibility(View.VISIBLE);
		} else {
			fujian_chakan_TextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			fujian_TextView.setVisibility(View.GONE);
			imageURL = temp.get(0).getLocalURL();
		}
	}

	public void initView() {
		tv_notice_data_title = (TextView) findViewById(R.id.tv_notice_data_title);
		tv_notice_data_name = (TextView) findViewById(R.id.tv_notice_data_name);
		tv_notice_data_date = (TextView) findViewById(R.id.tv_notice_data_date);
		wv_notice_data = (WebView) findViewById(R.id.wv_notice_data);
		// Kept invisible until handler case 1 has loaded the HTML, so an empty page is never
		// shown.
		wv_notice_data.setVisibility(View.INVISIBLE);
		btn_notice_data_next = (Button) findViewById(R.id.btn_notice_data_next);
		btn_notice_data_next.setOnClickListener(this);
		btn_notice_data_last = (Button) findViewById(R.id.btn_notice_data_last);
		btn_notice_data_last.setOnClickListener(this);
		tv_notice_data_num = (TextView) findViewById(R.id.tv_notice_data_num);
		linear_notice_data_yuan = (LinearLayout) findViewById(R.id.linear_notice_data_yuan);
		linear_notice_data_yuan.setOnClickListener(this);
		img_notice_data_praise = (CustomShapeImageView) findViewById(R.id.img_notice_data_praise);
		relative_notice_data = (RelativeLayout) findViewById(R.id.relative_notice_data);
		// Hidden here; nothing else in this class makes it visible again.
		relative_notice_data.setVisibility(View.GONE);

		fujian_LinearLayout = (LinearLayout) findViewById(R.id.fujian_LinearLayout);
		fujian_LinearLayout.setVisibility(View.GONE);
		fujian_TextView = (TextView) findViewById(R.id.fujian_TextView);
		fujian_chakan_TextView = (TextView) findViewById(R.id.fujian_chakan_TextView);
		cancel_TextView = (TextView) findViewById(R.id.cancel_TextView);
		fujian_chakan_TextView.setOnClickListener(this);
		fujian_TextView.setOnClickListener(this);

		progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	/**
	 * Installs a custom action bar view titled with the rule label; only the left button acts (it
	 * closes the screen), while the right button is found in the activity layout and kept
	 * invisible.
	 */
	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(com.oa.activity.R.drawable.ic_launcher1);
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
		tttTextView.setText("规章制度");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on the main thread, so view updates from network callbacks pass through here. Case 1
	 * renders jsonObject, case 2 advances index and reloads the current id, and case 7 shows the
	 * liked icon and new count.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Adopts the id from the response, so later navigation, view and like URLs use
					// the rule just shown.
					id = jsonObject.getString("id");
					isPraise = jsonObject.getString("isPraise").equals("true");
					praiseable = false;
					content = jsonObject.getString("content");
					// Relative image sources such as src='/OA/x.png' become absolute under the
					// application HTTP prefix; after that, every single quote in the HTML becomes
					// a double quote.
					content = content.replace("src='/OA/", "src='"
							+ application.HTTP);
					content = content.replace("'", "\"");
					// The attachment row appears only when a database is available and the url
					// field is non-blank; the two line breaks add space below the HTML.
					if (dao != null && jsonObject.getString("url").trim().length() != 0) {
						content += "<br/><br/>";
						fujian_LinearLayout.setVisibility(View.VISIBLE);
						try {
							initFujian(jsonObject.getString("url").trim());
						} catch (SQLException e) {
							JToast.show(getApplicationContext(), "数据库初始化失败");
						}
					} else {
						fujian_LinearLayout.setVisibility(View.GONE);
						fujian_TextView.setVisibility(View.GONE);
						cancel_TextView.setVisibility(View.GONE);
					}
					
					// praiseCount must be numeric text; a non-number throws NumberFormatException,
					// which the JSONException catch does not handle.
					praiseCount=Integer.valueOf(jsonObject.getString("praiseCount"));
					tv_notice_data_num.setText(praiseCount+"");
					
					
					
					tv_notice_data_title.setText(jsonObject.getString("name"));
					tv_notice_data_name.setText(jsonObject.getString("username"));
					// Only the text before the first space is shown, so a date-time value keeps
					// just its date part.
					tv_notice_data_date.setText(jsonObject.getString("date")
							.trim().split(" ")[0]);
					wv_notice_data.setBackgroundColor(getResources().getColor(
							R.color.txl_num));
					wv_notice_data.getSettings().setJavaScriptEnabled(true);
					wv_notice_data.getSettings()
							.setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					// The empty base URL works because image sources were made absolute above.
					wv_notice_data.loadDataWithBaseURL("", content,
							"text/html", "utf-8", "");
					wv_notice_data.setVisibility(View.VISIBLE);
					// Status "0" marks the rule as not yet viewed; the type 3 request tells the
					// server it was viewed, and its success adds index to arrayList_hasread.
					if (jsonObject.getString("status").equals("0")) {
						url_3 = getUrl_3();
						initNetWork(url_3, 3);
					}
				} catch (JSONException e) {
					Toast.makeText(Activity_Rule_Data.this, "服务器返回数据异常",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				break;
			case 2:
				index++;
				url_1 = getUrl_1();
				initNetWork(url_1, 1);
				break;
			case 7:
				img_notice_data_praise.setImageResource(R.drawable.notice_praise);
				
				tv_notice_data_num.setText(num);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Written on every response of any type in initNetWork before the type checks, and read by
	 * handler case 1.
	 */
	private JSONObject jsonObject;

	/**
	 * 关键在于type
	 * 
	 * @param url
	 * @param type
	 */
	public void initNetWork(String url, final int type) {
		// One entry point for all requests; type selects the response handling: 1 is rule detail,
		// 3 is the viewed mark and 7 is a like. Any exception inside onExecute is caught and only
		// printed.
		HttpUtil.get(url,

		new MyJsonResponseHandler(url, this, OA_Application
				.getInstance().Charset) {

			@Override
			public void onExecute(JSONObject response) {// 全部请求成功后，必须要干的事
				super.onExecute(response);
				jsonObject=response;
				try {
					if (type == 1) {
						jsonObject = response;
						// Applies the pending navigation step only once the new rule has arrived,
						// so a failed request leaves index unchanged. For example, with index 3
						// and Next pressed (step 1), the response sets index to 4 and step back to
						// 0.
						index += step;
						step = 0;
						handler.sendEmptyMessage(1);
					}
					if (type == 3) {
						arrayList_hasread.add(index);
					}
					if (type == 7) {
						// A like succeeds only with integer status 1; otherwise the server's info
						// message is shown and isPraise stays false, so the user can try again.
						if(jsonObject.getInt("status")==1){
							num = jsonObject.getString("num");
							handler.sendEmptyMessage(7);
							Toast.makeText(Activity_Rule_Data.this,
									jsonObject.getString("info"),Toast.LENGTH_LONG).show();
							isPraise=true;
						}else{
							Toast.makeText(Activity_Rule_Data.this,
									jsonObject.getString("info"),Toast.LENGTH_LONG).show();
						}
						}
				} catch (Exception e) {
					System.out.println("获取结果集失败");

				}
			};

		});

		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			// Returns the indexes of viewed rules to the calling activity under result code 1
			// before finishing.
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("hasRead", arrayList_hasread);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.fujian_TextView:
			// isImage accepts the image, office, pdf and archive extensions; for these the
			// download link is hidden and the download begins. Other extensions get a toast naming
			// the text from the last dot onward.
			if (isImage(testURL)) {
				fujian_TextView.setVisibility(View.GONE);
				download();
			} else
				JToast.show(
						getApplicationContext(),
						"对不起！暂不支持"
								+ testURL.substring(testURL.lastIndexOf("."),
										testURL.length()) + "格式的附件下载");
			break;
		case R.id.fujian_chakan_TextView:

			try {
				// Before opening, the saved file must still exist; if it is missing, every record
				// pointing at this path is deleted and the download link returns.
				File file = new File(imageURL);
				if (!file.exists()) {
					JToast.show(getApplicationContext(), "文件不存在，可能是您清理手机空间删除了，请返回重新下载附件！");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						List<AccessoryBean> temp = dao.queryForEq("localURL",
								imageURL);
						if (temp != null && temp.size() > 0) {
							for (int j = 0; j < temp.size(); j++) {
								AccessoryBean bean = temp.get(j);
								dao.delete(bean);
								Log.i("jj", "删除数据库中的:" + bean.toString());
							}
						}
						fujian_chakan_TextView.setVisibility(View.GONE);
						fujian_TextView.setVisibility(View.VISIBLE);
						return;
					} catch (SQLException e) {
						JToast.show(getApplicationContext(), "数据库读取异常");
					}
				} else {
					Log.i("jj", "文件存在");

				}
			} catch (Exception e) {
				// The same cleanup runs when the existence check itself throws, for example when
				// imageURL was never set.
				JToast.show(getApplicationContext(), "文件不存在，可能是您清理手机空间删除了，请返回重新下载附件！");
				try {
					List<AccessoryBean> temp = dao.queryForEq("localURL",
							imageURL);
					if (temp != null && temp.size() > 0) {
						for (int j = 0; j < temp.size(); j++) {
							AccessoryBean bean = temp.get(j);
							dao.delete(bean);
							Log.i("jj", "删除数据库中的:" + bean.toString());
						}
					}
					fujian_chakan_TextView.setVisibility(View.GONE);
					fujian_TextView.setVisibility(View.VISIBLE);
					return;
				} catch (SQLException e1) {
					JToast.show(getApplicationContext(), "数据库读取异常");
				}
			}

			// The viewer is chosen by file ending. "ppt", "xls" and "doc" do not match names
			// ending in "pptx", "xlsx" or "docx", so each extension reaches its own branch.
			if (imageURL.toLowerCase().endsWith("pdf")) {
				try {
					startActivity(getPdfFileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读PDF的软件，请下载安装WPS Office再查看附件。");
				}
				Log.i("jj", "打开PDF");
			} else if (imageURL.toLowerCase().endsWith("doc")) {
				try {
					startActivity(getWord2003FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读Word文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("xls")) {
				try {
					startActivity(getExcel2003FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读Excel文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("ppt")) {
				try {
					startActivity(getPPT2003FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读PPT文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("pptx")) {
				try {
					startActivity(getPPT2007FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读PPT文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("xlsx")) {
				try {
					startActivity(getExcel2007FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读Excel文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("docx")) {
				try {
					startActivity(getWord2007FileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可阅读Word文档的软件，请下载安装WPS Office再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("rar")) {
				try {
					startActivity(getRARFileIntent(imageURL));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可打开RAR文件的软件，请下载安装解压者再查看附件。");
				}
			} else if (imageURL.toLowerCase().endsWith("zip")) {
				try {
					// Reuses the RAR intent and replaces its data and type with the zip MIME type.
					startActivity(getRARFileIntent(imageURL).setDataAndType(Uri.fromFile(new File(imageURL)), "application/zip"));
				} catch (ActivityNotFoundException e) {
					JToast.show(getApplicationContext(),
							"您的手机没有安装可打开ZIP文件的软件，请下载安装解压者再查看附件。");
				}
			} else {
				// Any other ending, which after isImage means an image, opens in the in-app image
				// viewer with the local path.
				Intent intent2 = new Intent(this, Activity_ImageLook.class);
				intent2.putExtra("path", imageURL);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.btn_notice_data_last:
			// Applied to index only when the type 1 response arrives; the URL is built from the
			// current id.
			step = -1;
			url_5 = getUrl_5();
			initNetWork(url_5, 1);
			break;
		case R.id.btn_notice_data_next:
			// Same request flow as the previous button, with a step of 1.
			step = 1;
			url_4 = getUrl_4();
			initNetWork(url_4, 1);
			break;
		case R.id.linear_notice_data_yuan:
			// Skips the request when the rule is already liked, using the flag from the detail
			// response or from an earlier like.
			if (isPraise) {
				Toast.makeText(this, "已经点赞", Toast.LENGTH_LONG).show();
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
	 * Each getUrl_* method rebuilds its URL from the application HTTP prefix, session key and
	 * current id, stores it in the matching field and returns it.
	 */
	public String getUrl_1() {
		url_1 = application.HTTP + "phone5_23.do?method=getRuleDetail&key="
				+ application.key + "&id=" + id;
		return url_1;
	}

	public String getUrl_3() {
		url_3 = application.HTTP + "phone5_23.do?method=viewrule&key="
				+ application.key + "&id=" + id;
		return url_3;
	}

	public String getUrl_4() {
		url_4 = application.HTTP
				+ "phone5_23.do?method=getPreviousRule&key=" + application.key
				+ "&id=" + id;
		return url_4;
	}

	public String getUrl_5() {
		url_5 = application.HTTP + "phone5_23.do?method=getNextRule&key="
				+ application.key + "&id=" + id;
		return url_5;
	}

	public String getUrl_7() {
		url_7 = application.HTTP + "phone5_0.do?method=praise&key="
				+ application.key + "&id=" + id;
		return url_7;
	}

	// 判断键盘按键是否被按下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same hasRead result as the left action bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("hasRead", arrayList_hasread);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Matches on the lowercased ending only, so a name that merely ends in these letters without a
	 * dot also passes.
	 */
	private boolean isImage(String path) {

		path = path.toLowerCase();
		return path.endsWith("jpg") || path.endsWith("bmp")
				|| path.endsWith("png") || path.endsWith("gif")
				|| path.endsWith("pdf") || path.endsWith("doc")
				|| path.endsWith("xls") || path.endsWith("docx")
				|| path.endsWith("xlsx") || path.endsWith("ppt")
				|| path.endsWith("rar") || path.endsWith("zip") || path.endsWith("pptx");
	}

	/**
	 * Downloads testURL as binary; the content-type list limits which responses count as success.
	 * The progress bar tracks bytes, and success hands the bytes to saveImage.
	 */
	private void download() {
		String[] s = { "image/png", "image/bmp", "image/jpeg", "image/gif",
				"application/pdf", "application/msexcel", "application/msword",
				"application/rar", "application/zip",
				"application/vnd.ms-powerpoint", "image/jpeg",
				"application/vnd.ms-excel",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation" };
		HttpUtil.get(testURL,

		new BinaryHttpResponseHandler(s) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The maximum is reset on each callback because the total size is only known once
				// the transfer reports it.
				progressBar.setMax(totalSize);
				progressBar.setProgress(bytesWritten);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// On failure the download link returns so the user can retry; a 404 gets its own
				// message.
				progressBar.setVisibility(View.GONE);
				fujian_TextView.setVisibility(View.VISIBLE);
				fujian_chakan_TextView.setVisibility(View.GONE);
				if (statusCode == 404) {
					JToast.show(Activity_Rule_Data.this, "服务器上的附件不存在，可能已经被移除了！");
				}
				Log.i("jj", String.valueOf(error.getMessage()));
				Log.i("jj", "失败" + statusCode);
			}

			@Override
			public void onFinish() {
				Log.i("jj", "完成");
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
					// Decoding exists only to catch images too large for memory, which stop the
					// save. For non-image bytes BitmapFactory returns null without throwing, so
					// documents still reach saveImage.
					bitmap = BitmapFactory.decodeByteArray(binaryData, 0,
							binaryData.length);
				} catch (OutOfMemoryError e) {
					fujian_TextView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					Toast.makeText(Activity_Rule_Data.this, "图片过大，无法查看",
							1000).show();
					return;
				}

				saveImage(binaryData);
			}
		});

	}

	/**
	 * Loads a saved bitmap from a path. When the file is missing or access throws, the records
	 * pointing at that path are deleted and null is returned.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		Log.i("jj", pathString);
		try {

			File file = new File(pathString);
			if (file.exists()) {
				Log.i("jj", "图片存在");
				bitmap = BitmapFactory.decodeFile(pathString);
				Log.i("jj", "bitmap:is null" + (bitmap == null));
			} else {
				JToast.show(getApplicationContext(), "文件不存在，可能是您清理手机空间删除了，请返回重新下载附件！");
				try {
					List<AccessoryBean> temp = dao.queryForEq("localURL",
							pathString);
					if (temp != null && temp.size() > 0) {
						for (int j = 0; j < temp.size(); j++) {
							AccessoryBean bean = temp.get(j);
							dao.delete(bean);
							Log.i("jj", "删除数据库中的:" + bean.toString());
						}
					}
					onRestart();
				} catch (SQLException e1) {
					JToast.show(getApplicationContext(), "数据库读取异常");
				}
				return null;
			}
		} catch (Exception e) {
			JToast.show(getApplicationContext(), "文件不存在，可能是您清理手机空间删除了，请返回重新下载附件！");
			try {
				List<AccessoryBean> temp = dao.queryForEq("localURL",
						pathString);
				if (temp != null && temp.size() > 0) {
					for (int j = 0; j < temp.size(); j++) {
						AccessoryBean bean = temp.get(j);
						dao.delete(bean);
						Log.i("jj", "删除数据库中的:" + bean.toString());
					}
				}
			} catch (SQLException e1) {
				JToast.show(getApplicationContext(), "数据库读取异常");
			}
		}
		return bitmap;
	}

	/**
	 * Saves to <external storage>/oa/image under a timestamp plus the URL's extension; a URL
	 * ending in "a.pdf" gives "<yyyyMMdd_kkmmss>.pdf". It then stores an AccessoryBean linking
	 * testURL to the file, so initFujian later shows the view link. Any write or database error
	 * restores the download link.
	 */
	private void saveImage(byte[] byteBitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DateFormat df = new DateFormat();
			String fileName = df.format("yyyyMMdd_kkmmss",
					Calendar.getInstance(Locale.CHINA))
					+ testURL.substring(testURL.lastIndexOf("."),
							testURL.length());
			String patch = Environment.getExternalStorageDirectory()
					+ "/oa/image";

			File file1 = new File(patch);
			if (!file1.exists()) {// 文件夹不存在则创建
				file1.mkdirs();
				Log.i("jj", "创建目录");
			}
			// imageURL is set before writing, so the view link and the stored record use this same
			// absolute path.
			file = new File(patch, fileName);
			imageURL = file.getAbsolutePath();
			Log.i("jj", "图片保存在：" + imageURL);

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "未找到图片", Toast.LENGTH_LONG).show();
					return;
				}
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(byteBitmap);
				fos.close();
				AccessoryBean bean = new AccessoryBean();
				bean.setIntentURL(testURL);
				bean.setLocalURL(imageURL);
				// The record is created only after the bytes are fully written, so a failed write
				// leaves no row pointing at a partial file.
				dao.create(bean);
			} catch (IOException e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e2) {
					}
				}
				JToast.show(getApplicationContext(), "保存图片出错!");
				fujian_chakan_TextView.setVisibility(View.GONE);
				fujian_TextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return;

			} catch (SQLException e) {
				JToast.show(getApplicationContext(), "图片保存到本地出错！");
				fujian_chakan_TextView.setVisibility(View.GONE);
				fujian_TextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return;
			}

			// 再进行显示
			fujian_chakan_TextView.setVisibility(View.VISIBLE);
			fujian_TextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			// Without mounted external storage nothing is saved and the link visibility is left
			// unchanged.
			Toast.makeText(this, "未发现SDCard", Toast.LENGTH_LONG).show();
		}
	}

	/** 打开PDF文件 **/
	public Intent getPdfFileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// Every intent builder below creates the same VIEW intent with DEFAULT category and
		// NEW_TASK flag, a file URI for the path, and a fixed MIME type; onClick catches
		// ActivityNotFoundException when no app can handle it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/** 打开Word2003文档 **/
	public Intent getWord2003FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	/** 打开Word2007文档 **/
	public Intent getWord2007FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri,
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		return intent;
	}

	/** 打开Excel2003文档 **/
	public Intent getExcel2003FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	/** 打开Excel2007文档 **/
	public Intent getExcel2007FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri,
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		return intent;
	}

	/** 打开PPT2003文档 **/
	public Intent getPPT2003FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	/** 打开PPT2007文档 **/
	public Intent getPPT2007FileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		intent.setDataAndType(uri,
				"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		return intent;
	}

	/** 打开RAR文档 **/
	public Intent getRARFileIntent(String paramString) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(paramString));
		// Also the base for zip files, whose caller replaces this data and type.
		intent.setDataAndType(uri, "application/rar");
		return intent;
	}
}
