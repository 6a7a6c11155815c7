package com.oa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.oa.activity.R;

/**
 * 加载中对话框：居中显示customprogressdialog布局，loadingImageView的帧动画在获得焦点后开始。
 */
public class JProgressDialog extends Dialog {

	public JProgressDialog(Context context) {
		super(context);
	}

	public JProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建一个加载中对话框
	 */
	public static JProgressDialog createDialog(Context context) {
		JProgressDialog customProgressDialog = new JProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

}
