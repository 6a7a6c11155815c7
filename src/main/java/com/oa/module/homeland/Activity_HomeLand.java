/*
 * Shows the homeland screen. On creation it sets up the image loader and a custom action bar,
 * binds views, then requests a JSON array from the server. The response callback flattens each
 * entry's "type" array into one list, stores any journal whose zip URL is not yet in the database,
 * shows up to four cover images, and builds the list adapter from the response and this activity's
 * handler. The right action-bar button toggles the adapter by sending it message 4 or 5. onDestroy
 * sets isStop on every non-null thread held in the adapter's two thread maps.
 */
package com.oa.module.homeland;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.JournalBean;
import com.oa.utils.HttpUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.SDCardUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_HomeLand extends SherlockActivity implements
		View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;

	/**
	 * Decides which message the next right-button tap sends; it starts false, so the first tap
	 * sends 4.
	 */
	private boolean isDeleteMode = false;
	private Adapter_Homeland adapter;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;

	/**
	 * Both are assigned in initDisplayOptions, which onCreate runs before the request, so they
	 * exist when showImage runs.
	 */
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeland);
		// Order matters: the loader must exist and the views must be bound before initNetWork's
		// callback uses them.
		initDisplayOptions();
		initActionBar();
		initView();
		initNetWork();
	}

	private ListView listView_Homeland;

	private void initView() {
		listView_Homeland = (ListView) findViewById(R.id.listView_Homeland);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
	}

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
		left_Button.setImageResource(R.drawable.fanhui1);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		TextView title_TextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("示例家园");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.delete_homeland);
		right_Button.setBackgroundResource(R.drawable.selector_click_touming);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.VISIBLE);
	}

	private void initNetWork() {
		// The address is the application's HTTP base plus a query. The handler decodes with the
		// application's Charset and passes the parsed JSONArray to onExecute.
		final String URL = OA_Application.getInstance().HTTP
				+ "phone.do?method=yindajy";
		HttpUtil.get(URL, new MyJsonResponseHandler(URL, this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onExecute(JSONArray response) {
				// A JSONException from covers or database work is only logged, so the adapter is
				// still built from the same response.
				try {
					showImage(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter = new Adapter_Homeland(Activity_HomeLand.this,
						response, handler);
				listView_Homeland.setAdapter(adapter);
				// Sets the ListView's height to the total height of its rows; message 1 on handler
				// repeats this later.
				ListViewItemHeightUtil
						.setListViewHeightBasedOnChildren(listView_Homeland);
			}
		});
	}

	/**
	 * 展示首页的封面图片，并将新的期刊写入数据库
	 * 
	 * @throws JSONException
	 */
	protected void showImage(JSONArray response) throws JSONException {
		// Flattens in order: two entries whose "type" arrays hold 2 and 3 objects give a list of
		// 5.
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < response.length(); i++) {
			JSONArray jsonArray_Type = response.getJSONObject(i)
					.getJSONArray("type");
			for (int j = 0; j < jsonArray_Type.length(); j++) {
				list.add(jsonArray_Type.getJSONObject(j));
			}
		}
		// Database errors are logged and do not stop the covers from being shown.
		try {
			initDatabase(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Fills the image slots in list order and hides the unused ones. A list of 5 fills all
		// four slots, and a list of 2 fills imageView1 and imageView2 and hides the other two. An
		// empty list leaves all four visible with no image.
		if (list.size() >= 4) {
			mImageLoader.displayImage(list.get(0).getString("coverImageUrl"),
					imageView1, options, animateFirstListener);
			mImageLoader.displayImage(list.get(1).getString("coverImageUrl"),
					imageView2, options, animateFirstListener);
			mImageLoader.displayImage(list.get(2).getString("coverImageUrl"),
					imageView3, options, animateFirstListener);
			mImageLoader.displayImage(list.get(3).getString("coverImageUrl"),
					imageView4, options, animateFirstListener);
		} else if (list.size() == 3) {
			mImageLoader.displayImage(list.get(0).getString("coverImageUrl"),
					imageView1, options, animateFirstListener);
			mImageLoader.displayImage(list.get(1).getString("coverImageUrl"),
					imageView2, options, animateFirstListener);
			mImageLoader.displayImage(list.get(2).getString("coverImageUrl"),
					imageView3, options, animateFirstListener);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() == 2) {
			mImageLoader.displayImage(list.get(0).getString("coverImageUrl"),
					imageView1, options, animateFirstListener);
			mImageLoader.displayImage(list.get(1).getString("coverImageUrl"),
					imageView2, options, animateFirstListener);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
		} else if (list.size() == 1) {
			mImageLoader.displayImage(list.get(0).getString("coverImageUrl"),
					imageView1, options, animateFirstListener);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
		}

	}

	/**
	 * Inserts one JournalBean for each journal whose magazineZipUrl is not yet stored as a
	 * downloadURL, and leaves existing rows and their progress untouched. Each query runs after
	 * the earlier creates, so a URL repeated in the list is inserted once.
	 */
	private void initDatabase(List<JSONObject> list) throws SQLException,
			JSONException {
		Dao<JournalBean, Integer> dao = OA_Application.getInstance().dataHelper
				.getDao(JournalBean.class);
		for (int i = 0; i < list.size(); i++) {
			List<JournalBean> bean_List = dao.queryBuilder().where()
					.eq("downloadURL", list.get(i).getString("magazineZipUrl"))
					.query();
			System.out.println(bean_List.toString());
			if (bean_List == null || bean_List.size() <= 0) {
				JournalBean bean = new JournalBean();
				bean.setCurrentDownloadProgress(0L);
				bean.setDownloadURL(list.get(i).getString("magazineZipUrl"));
				if (SDCardUtil.ExistSDCard()) {
					String dir = Environment.getExternalStorageDirectory()
							+ "/oa/jiayuan";
					// The name is the substring from the last "/" onward. A URL ending in
					// "/abc.zip" gives "/abc.zip", a store path of dir + "/abc.zip" and an extract
					// path of dir + "/abc".
					String name = list
							.get(i)
							.getString("magazineZipUrl")
							.substring(
									list.get(i)
											.getString("magazineZipUrl")
											.lastIndexOf("/"),
									list.get(i).getString("magazineZipUrl")
											.length());
					bean.setDownloadStoreDir(dir);
					bean.setDownloadStorePath(dir + name);
					bean.setExtractPath(dir + name.replace(".zip", ""));
				} else {
					// Without an SD card, all three paths are stored as empty strings.
					bean.setDownloadStoreDir("");
					bean.setDownloadStorePath("");
					bean.setExtractPath("");
				}
				// New rows start unfinished, with download and read counters at zero.
				bean.setFinish(false);
				bean.setMaxReadProgress(0L);
				bean.setTotalDownloadSize(0L);
				bean.setTotalReadProgress(0L);
				bean.setCurrentReadProgress(0);
				dao.create(bean);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_ActionBar_Button:
			// Taps do nothing until the network response has created the adapter.
			if (adapter != null) {
				if (isDeleteMode) {
					// Message 5 leaves the mode and 4 enters it. Both go through the adapter's own
					// handler, not this activity's.
					adapter.handler.sendEmptyMessage(5);
					isDeleteMode = false;
				} else {
					adapter.handler.sendEmptyMessage(4);
					isDeleteMode = true;
				}
			}
			break;
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen with the same slide animation as the left button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
		return true;
	}

	private void initDisplayOptions() {
		// Images are cached on disk but not in memory. A corner radius of 0 draws them unrounded.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		mImageLoader = ImageLoader.getInstance();
		// The cache directory is looked up only for logging.
		File cacheDir = StorageUtils.getCacheDirectory(this);
		Log.e("jj", "cacheDir path=" + cacheDir.getAbsolutePath());
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in only the first time its URI finishes loading. displayedImages is static,
	 * so it lasts across screen instances for the life of the process, and covers loaded before
	 * show without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					// Each first-time load overwrites the application's touxiang. It ends up
					// holding the drawable from the last cover shown for the first time.
					OA_Application.getInstance().touxiang = imageView
							.getDrawable();
					System.out.println("获取图片");
				}
			}
		}
	}

	/**
	 * Passed to the adapter's constructor. Message 1 re-measures the list height after rows
	 * change.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ListViewItemHeightUtil
						.setListViewHeightBasedOnChildren(listView_Homeland);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null if the screen closes before the response arrives. Only the isStop
		// flags are set here; no thread is joined or interrupted.
		if (adapter != null) {
			Iterator iterator1 = adapter.map_Thread1.keySet().iterator();
			Iterator iterator2 = adapter.map_Thread2.keySet().iterator();
			while (iterator1.hasNext()) {
				String string = (String) iterator1.next();
				if (adapter.map_Thread1.get(string) != null) {
					System.err.println("iterator1.next()" + string);
					adapter.map_Thread1.get(string).isStop = true;
				}
			}
			while (iterator2.hasNext()) {
				String string = (String) iterator2.next();
				if (adapter.map_Thread2.get(string) != null) {
					adapter.map_Thread2.get(string).isStop = true;
				}
			}
		}
	}

}
