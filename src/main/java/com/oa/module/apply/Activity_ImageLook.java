/*
 * Shows one image full screen with pinch-zoom. onCreate sets up the shared image loader, removes
 * the title bar and inflates the layout. initview then turns the "path" intent extra into a
 * loadable URI, starts an asynchronous load into the image view, and attaches a PhotoViewAttacher
 * that is refreshed once the bitmap arrives. The Back key and the return layout both close the
 * screen with the same slide-right animation.
 */
package com.oa.module.apply;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.oa.activity.R;
import com.oa.utils.Util_ImageLoader;
import com.oa.view.JProgressDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Activity_ImageLook extends SherlockActivity implements
		View.OnClickListener {

	private ImageView imageView_look;
	
	private LinearLayout return_LinearLayout;

	JProgressDialog progressDialog;

	/**
	 * Adds zoom and pan to imageView_look. It has to be told through update() whenever the view's
	 * drawable changes, which the load listener does.
	 */
	PhotoViewAttacher mAttacher;
	private TextView tttTextView;
	private Bitmap bitmap;
	private float startx;
	private float endx;
	private ImageView left_Button;
	private ImageView return_ImageView;
	private TextView return_TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before initview so the ImageLoader singleton is configured by the time displayImage
		// is called.
		Util_ImageLoader.initImageLoader(Activity_ImageLook.this);
		// Window features must be requested before the content view is set, so this stays ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_look);
		initview();
	}

	private void initview() {
		imageView_look = (ImageView) findViewById(R.id.imageView_look);
		return_LinearLayout= (LinearLayout) findViewById(R.id.return_LinearLayout);
		return_LinearLayout.setOnClickListener(this);
		String imageUrl;
		if (getIntent().getStringExtra("path").startsWith("http://")
				|| getIntent().getStringExtra("path").startsWith("https://")) {
			imageUrl = getIntent().getStringExtra("path");
		} else {
			imageUrl = ImageDownloader.Scheme.FILE.wrap(getIntent().getStringExtra("path"));
		}
		ImageLoader.getInstance().displayImage(imageUrl, imageView_look,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The load can complete synchronously, for example from the memory cache,
						// before mAttacher is assigned below, hence the null check. The update()
						// right after construction covers that case.
						if (mAttacher != null) {
							mAttacher.update();
						}
					}
				});

		mAttacher = new PhotoViewAttacher(imageView_look);
		mAttacher.update();
	}

	private void initActionBar() {
		View customNav = getLayoutInflater().inflate(R.layout.actionbar, null);
		getSupportActionBar().setBackgroundDrawable(getResources()
				.getDrawable(R.color.blue_actionbar));

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo((R.drawable.ic_launcher1));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		getSupportActionBar().setCustomView(customNav);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) customNav
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		tttTextView = (TextView) customNav.findViewById(R.id.title_ActionBar);
		tttTextView.setText("查看图片");

	}

	/**
	 * Only Back is consumed here; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Called right after finish so the closing screen slides out to the right instead of
			// using the default transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit path and animation as the Back key in onKeyDown.
		case R.id.return_LinearLayout:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}

	}

}
