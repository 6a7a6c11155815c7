/*
 * Shows a QR code built from the launching Intent. onCreate sets up the custom action bar, then
 * initView reads the title and payload extras, sizes the code to the screen and renders it with
 * createQRCode. Rendering is one synchronous pass on the UI thread, and no state is saved, so a
 * recreated activity simply renders the code again. If encoding throws WriterException, a toast
 * appears and the image view stays empty.
 */
package com.oa.util.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import java.util.Hashtable;

/**
 * 生成二维码：把 extra "string" 生成二维码图片，显示在 extra "title" 标题下方，供他人扫描。
 */
public class Activity_Create_QRCode extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tv_title;
	private ImageView img_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_qrcode);
		initActionBar();
		initView();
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
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("签到二维码");
		right_Button = (ImageView) actionBarView
				.findViewById(R.id.right_ActionBar_Button);
		right_Button.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_qrcode_title);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode_show);
		tv_title.setText(getIntent().getStringExtra("title"));
		// 二维码边长取屏幕宽度的 3/4
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// e.g. a 1080-pixel-wide screen gives 1080*3/4 = 810, and integer division drops any
		// fraction.
		int size = dm.widthPixels * 3 / 4;
		// Only WriterException is caught; in that case the toast is shown and no bitmap is set.
		try {
			img_qrcode.setImageBitmap(createQRCode(
					getIntent().getStringExtra("string"), size));
		} catch (WriterException e) {
			JToast.show(this, "二维码生成失败");
		}
	}

	/**
	 * 把字符串编码成 size x size 的黑白二维码图片
	 */
	private static Bitmap createQRCode(String string, int size)
			throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of 1 keeps a one-module quiet zone instead of ZXing's wider default, so more of
		// the requested size goes to the code itself.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(string,
				BarcodeFormat.QR_CODE, size, size, hints);
		// The matrix can come out larger than size when the code needs more modules than size
		// pixels, so the pixel array follows the matrix's own dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: point (x, y) goes to y*width+x, e.g. x=3, y=2 in an 810-wide
				// matrix lands at entry 1623.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		// ARGB_8888 stores the pure black and white values exactly, at four bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Each finish call in this class, including the back button, gets the same slide
		// animation.
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
