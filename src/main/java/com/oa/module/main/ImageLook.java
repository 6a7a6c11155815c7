/*
 * Full-screen image viewer. It resolves the "url" intent extra to a full address, downloads the
 * bytes with HttpUtil and decodes them into a pinch-zoomable image. A progress dialog shows while
 * the request runs. The action bar is replaced by a custom layout whose left button, like the back
 * key, closes the screen with a slide-right animation.
 */
package com.oa.module.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.io.JLog;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.HttpUtil;
import com.oa.view.JProgressDialog;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 进入页面前，先显示进度条，加载图片完毕，让其消失并显示图片
 *
 */
public class ImageLook extends SherlockActivity implements OnClickListener {

	private ImageView left_Button;
	
	private JProgressDialog progressDialog ;

	/**界面导航条右边的按钮*/
	private ImageView right_Button;

	private ImageView imageView;
	PhotoViewAttacher mAttacher;
	Bitmap bitmap ;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		progressDialog = JProgressDialog.createDialog(this);

		if (getIntent().getStringExtra("url").startsWith("http://")
				|| getIntent().getStringExtra("url").startsWith("https://")) {
			url = getIntent().getStringExtra("url");			
		} else {
			url = OA_Application.getInstance().HTTP +getIntent().getStringExtra("url");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookimage_activity);
		
		// initView must run before initData, because the download callbacks use imageView and
		// mAttacher.
		initActionBar();
		initView();
		initData();
	}
	
	private void initData() {
		
		// Content types the binary handler accepts for the response body.
		String[] type = { "image/png", "image/bmp", "image/jpeg",
				"image/gif", "image/jpeg", "image/jpeg;charset=GB2312" };
		
		HttpUtil.get(url, // 服务器请求地址
				new BinaryHttpResponseHandler(type) {
					public void onStart() {
						
						JLog.i("请求地址：" + url);

						progressDialog.show();
					};

					public void onFinish() {
						super.onFinish();
						
						// Dismisses only while the activity is still alive; if it is finishing,
						// onDestroy has already dismissed the dialog.
						if (ImageLook.this != null
								&& !ImageLook.this.isFinishing()) {
							progressDialog.dismiss();
						}

					};

					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						// Failure is only logged and toasted; the image view stays empty.
						JLog.i(error.toString() + statusCode);// 打印错误log
						
						JToast.show(getApplicationContext(), "请求网络数据失败");
						
					};

					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						
						// The result is dropped if the user has already left the screen.
						if (ImageLook.this != null
								&& !ImageLook.this.isFinishing()) {
							bitmap = BitmapFactory.decodeByteArray(binaryData, 0,binaryData.length);
							imageView.setImageBitmap(bitmap);
							
							// Makes PhotoViewAttacher recompute its zoom and scale state for the
							// newly set bitmap.
							mAttacher.update();
							
						}
					};
				});
		
	}

	/** 初始化视图 */
	private void initView() {
		imageView = (ImageView) findViewById(R.id.imageView_look);
		// The attacher is created once here and reused when the downloaded bitmap arrives.
		mAttacher = new PhotoViewAttacher(imageView);
	}

	/** 自定义导航条 */
	private void initActionBar() {
		LayoutInflater inflater = getLayoutInflater();
		View nav_title = inflater.inflate(R.layout.actionbar, null);
		nav_title.setOnClickListener(this);

		// 设置导航条
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		// 设置显示home的图标按钮(不显示) 
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		// 设置要显示的图标(导航条左上角的图标)
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		// 不显示ActionBar图标的title
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// 不显示向上的返回标志
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// 把自定义的view布局添加到导航条上
		getSupportActionBar().setCustomView(nav_title);
		// 是否允许ActionBar显示自定义布局按钮
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 获得bar_layout里的按钮并设置图片和监听器
		left_Button = (ImageView) nav_title
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		
		TextView title_ActionBar = (TextView) nav_title.findViewById(R.id.title_ActionBar);
		
		title_ActionBar.setText("查看图片");
		
		// Looked up on the activity rather than in nav_title. It is hidden, and onClick has no
		// case for it.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes with the same slide-right transition the back key uses.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog in case the activity closes while the request is still running.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Handles back the same way as the left action bar button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}

		// Consumes the back key; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
