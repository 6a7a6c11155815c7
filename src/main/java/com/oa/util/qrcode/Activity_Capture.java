/*
 * Scans a QR code from a still photo rather than a live preview. onCreate launches the camera app,
 * onActivityResult receives the photo file, decode shrinks the image and reads it with ZXing, and
 * the activity then finishes. The photo path is the state shared across these steps. It is saved
 * with the instance state so that, if the activity is recreated while the camera app is in front,
 * the new instance finds the same file instead of starting a second capture. The photo is deleted
 * after decoding whether or not a code was found.
 */
package com.oa.util.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 扫一扫：用相机拍下二维码，识别后以 setResult(1, intent{result: 二维码内容}) 返回。
 * 取消拍照或未识别到二维码时直接关闭，不返回结果。
 */
public class Activity_Capture extends SherlockActivity implements
		View.OnClickListener {

	/**
	 * Used as the request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static int RESULT_TAKE_PHOTO = 2;
	// 识别前把照片缩小到此边长以内
	private static int MAX_SIZE = 1024;

	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tv_capture;

	/**
	 * Photo file shared by takePhoto, onSaveInstanceState and onActivityResult; null until
	 * takePhoto or restored state sets it.
	 */
	private File take_photo_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initActionBar();
		tv_capture = (TextView) findViewById(R.id.tv_capture);
		// A saved path means this instance replaces one that already launched the camera, so it
		// waits for that result instead of taking another photo.
		String savedPath = savedInstanceState == null ? null
				: savedInstanceState.getString("take_photo_file");
		if (savedPath != null) {
			take_photo_file = new File(savedPath);
		} else {
			takePhoto();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once takePhoto has chosen a file; without it, recreation during capture would
		// lose track of where the photo was written.
		if (take_photo_file != null) {
			outState.putString("take_photo_file",
					take_photo_file.getAbsolutePath());
		}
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
				.setText("扫一扫");
		right_Button = (ImageView) actionBarView
				.findViewById(R.id.right_ActionBar_Button);
		// INVISIBLE rather than GONE keeps the right button's space, so the title stays in place
		// within the shared bar layout.
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 调用相机拍照，照片写入 SD 卡 isite 目录下的文件
	 */
	private void takePhoto() {
		// Without mounted external storage the camera has nowhere to write, so the activity shows
		// a toast and closes.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The name comes from the current time to the second, so two captures within the same
			// second use the same file name; the delete below clears any such leftover.
			String name = DateFormat.format("yyyyMMdd_kkmmss",
					Calendar.getInstance(Locale.CHINA))
					+ ".jpg";
			String path = Environment.getExternalStorageDirectory()
					+ "/isite";
			File dir = new File(path);
			// mkdir creates only the last level, which is enough here because its parent is the
			// external storage root.
			if (!dir.exists())
				dir.mkdir();
			take_photo_file = new File(path, name);
			// Delete and then create leaves an empty file at the path, and onActivityResult reads
			// a length of 0 as "no photo" unless the camera writes into it.
			take_photo_file.delete();
			try {
				take_photo_file.createNewFile();
			} catch (IOException e) {
				JToast.show(this, "未找到图片");
				finish();
				return;
			}
			// EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
			// returning only a small thumbnail in the Intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(take_photo_file));
			startActivityForResult(intent, RESULT_TAKE_PHOTO);
		} else {
			JToast.show(this, "未发现SDCard");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replies to any other request code are ignored.
		if (requestCode != RESULT_TAKE_PHOTO) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// 取消拍照
			finish();
			return;
		}
		tv_capture.setText("正在识别二维码···");
		String result = null;
		// A length of 0 means the camera never wrote into the empty file made in takePhoto.
		if (take_photo_file != null && take_photo_file.exists()
				&& take_photo_file.length() > 0) {
			result = decode(take_photo_file.getAbsolutePath());
		} else {
			JToast.show(this, "未发现图片");
		}
		// Runs on both the success and failure paths, so photos do not pile up in the isite
		// directory.
		if (take_photo_file != null) {
			take_photo_file.delete();
		}
		if (result != null) {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			// The caller receives result code 1, which is neither RESULT_OK (-1) nor
			// RESULT_CANCELED (0), so it must check for 1.
			setResult(1, intent);
		} else {
			JToast.show(this, "未识别到二维码");
		}
		finish();
	}

	/**
	 * 识别图片中的二维码，识别不到返回 null
	 */
	private String decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		// Doubles until both sides fit: a 4000x3000 photo gives 4000 at 1, 2000 at 2 and 1000 at
		// 4, so sampleSize is 4 and the image is about 1000x750. If the bounds read fails,
		// outWidth is -1 and the size stays 1.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIZE
				|| options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so this second pass returns real
		// pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies the pixels out so the Bitmap can be recycled before ZXing runs; a 1000x750 image
		// needs 750000 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		RGBLuminanceSource source = new RGBLuminanceSource(width, height,
				pixels);
		// HybridBinarizer picks black or white with local thresholds, which copes better with the
		// uneven lighting of camera photos than one global cut-off.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				source));
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// CHARACTER_SET makes ZXing read byte-mode content as UTF-8, and TRY_HARDER spends more
		// time searching the image.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取图片文件（自己打开和关闭文件流）
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		// The finally closes the stream even if decodeStream throws; any IOException, including
		// one from close, turns the result into null.
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left action-bar button acts here; other clicks do nothing.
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
		// Every finish call in this class (back button, cancel, errors or a result) gets the same
		// slide animation.
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
