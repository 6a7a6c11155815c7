/*
 * Settings screen for how long a granted permission stays valid. Five rows offer 0, 5, 30 or 60
 * seconds or never, with never stored as 100000, and a check mark image shows the chosen row.
 * onCreate first shows a password dialog that cannot be cancelled: a wrong entry finishes the
 * activity, and a right one only closes the dialog. The choice is kept under "quanxiantime" in the
 * "oa_setting" preferences. It is read back on create to place the check mark, and sheZhiTime
 * rewrites it on each row click and also sets countDown on the application instance.
 */
package com.oa.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.StringUtil;
import com.oa.utils.UseTimes;

/**
 * 权限过期时间设置页面
 * 
 *	类名的含义：权限过期时间设置Activity
 */
public class Activity_QuanXianGuoQiTime extends SherlockActivity implements
		View.OnClickListener {

	private String jiangeshijian = "100000";
	/**
	 * Handle to "oa_setting", assigned in onCreate before any row click can reach sheZhiTime,
	 * which writes through it.
	 */
	private SharedPreferences sp;

	/**
	 * Tappable rows: row N pairs with imageViewN, and rows 1 to 5 stand for 0, 5, 30 and 60
	 * seconds and never (100000), as mapped in onClick.
	 */
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout3;
	private LinearLayout linearLayout4;
	private LinearLayout linearLayout5;
	/**
	 * Check marks for the rows; for any of the five known values sheZhiTime leaves exactly one of
	 * them visible.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;

	private ImageView left_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UseTimes.setTimes(this, "quanxianshezhi");
		setContentView(R.layout.activity_quan_xian_she_zhi_time);
		initActionBar();
		init();
		// 弹出输入密码的窗口
		initDialog();
		// The password dialog is already showing here, but the stored value is still read, so the
		// right check mark is in place once the dialog closes.
		sp = getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
		// 100000 is both the default and the never marker, so with nothing stored the last row is
		// checked; a stored value outside the five cases changes no mark and leaves the views as
		// the layout defines them.
		int time = sp.getInt("quanxiantime", 100000);
		switch (time) {
		case 0:// 0秒
			imageView1.setVisibility(View.VISIBLE);
			break;
		case 5:// 5秒
			imageView2.setVisibility(View.VISIBLE);
			break;
		case 30:// 30秒
			imageView3.setVisibility(View.VISIBLE);
			break;
		case 60:// 60秒
			imageView4.setVisibility(View.VISIBLE);
			break;
		case 100000:// 永不过期
			imageView5.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back arrow in the custom action bar; it leaves with the same slide-right transition as
		// the back key and the dialog's cancel button.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// Row ids map to seconds as 01→0, 02→5, 03→30, 04→60 and 05→100000 (never); each click
		// both moves the mark and stores the value.
		case R.id.LinearLayout04:// 60秒
			sheZhiTime(60);
			break;
		case R.id.LinearLayout01:// 0秒
			sheZhiTime(0);
			break;
		case R.id.LinearLayout05:// 永不过期
			sheZhiTime(100000);
			break;
		case R.id.LinearLayout02:// 5秒
			sheZhiTime(5);
			break;
		case R.id.LinearLayout03:// 30秒
			sheZhiTime(30);
			break;
		}

	}

	/**
	 * Must run before the preference read in onCreate, which sets visibility on the image views
	 * looked up here.
	 */
	private void init() {
		linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout01);
		linearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		linearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout03);
		linearLayout4 = (LinearLayout) findViewById(R.id.LinearLayout04);
		linearLayout5 = (LinearLayout) findViewById(R.id.LinearLayout05);
		linearLayout1.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		linearLayout3.setOnClickListener(this);
		linearLayout4.setOnClickListener(this);
		linearLayout5.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.imageView01);
		imageView2 = (ImageView) findViewById(R.id.imageView02);
		imageView3 = (ImageView) findViewById(R.id.imageView03);
		imageView4 = (ImageView) findViewById(R.id.imageView04);
		imageView5 = (ImageView) findViewById(R.id.imageView05);
	}

	// 初始化顶部返回键的标题等相关信息
	private void initActionBar() {
		// The whole bar view gets this activity as click listener, but onClick handles only the
		// left button's id.
		View view = getLayoutInflater().inflate(R.layout.actionbar, null);
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);// 返回键符号
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		TextView title_TextView = (TextView) view
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("权限设置");
	}

	// 设置过期时间
	private void sheZhiTime(int time) {
		// Shows the mark for the chosen value and hides the other four; a value outside the cases
		// would skip the switch yet still be stored below.
		switch (time) {
		case 0:// 0秒
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			break;
		case 5:// 5秒
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			break;
		case 30:// 30秒
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			break;
		case 60:// 60秒
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			break;
		case 100000:// 永不过期
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.VISIBLE);
			break;
		}
		// commit() writes synchronously, so the value is saved before the method returns and a
		// later visit's onCreate reads it.
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("quanxiantime", time);
		edit.commit();
		// The application-wide countDown becomes 100000 for never and 0 for every timed choice;
		// for example, picking 30 stores 30 in preferences but sets countDown to 0.
		if (time == 100000) {
			OA_Application.getInstance().countDown = time;
		} else {
			OA_Application.getInstance().countDown = 0;
		}
	}

	// 弹出密码输入窗口
	private void initDialog() {
		// Built and shown once per onCreate; the ok and cancel listeners capture it so they can
		// dismiss it.
		final Dialog dialogDindan1;
		// 获得布局界面
		View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.dialog_password_confim, null);
		// 控件实例化
		final EditText password_EditText = (EditText) sViewDindan1
				.findViewById(R.id.password_EditText);
		Button ok_Button = (Button) sViewDindan1.findViewById(R.id.ok_Button);
		Button cancel_Button = (Button) sViewDindan1
				.findViewById(R.id.cancel_Button);
		// 创建对话框
		dialogDindan1 = new Dialog(this, R.style.dialog);

		// 添加点击监听事件
		cancel_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDindan1.dismiss();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		ok_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the login password from a different preferences file, "OA", not
				// "oa_setting". With the "md5" flag set, the entry is compared with the
				// Base64-decoded "password_secret"; otherwise it is compared with "password" as
				// stored. Both defaults are empty, so when nothing is stored an empty entry
				// matches.
				SharedPreferences sp = getSharedPreferences(
						"OA", Context.MODE_PRIVATE);
				String temp = sp.getString("password", "");
				Boolean tempp = sp.getBoolean("md5", false);
				if (tempp) {
					temp = sp.getString("password_secret", "");
					temp = StringUtil.base64Decoder(temp);
					// On a mismatch it shows a toast, closes the dialog and leaves the screen, so
					// the rows are never usable without the password; on a match it only closes
					// the dialog.
					if (!temp.equals(password_EditText.getText().toString())) {
						JToast.show(Activity_QuanXianGuoQiTime.this, "密码错误");
						dialogDindan1.dismiss();
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						dialogDindan1.dismiss();
					}
				} else {
					if (!temp.equals(password_EditText.getText().toString())) {
						JToast.show(Activity_QuanXianGuoQiTime.this, "密码错误");
						dialogDindan1.dismiss();
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						dialogDindan1.dismiss();
					}
				}
			}
		});

		// 将布局设置给Dialog
		dialogDindan1.setContentView(sViewDindan1);
		// 获取Dialog的控制Window
		Window dialogWindow = dialogDindan1.getWindow();
		// Position and size go through the window attributes after setContentView: x 0 with centre
		// gravity keeps the dialog horizontally centred, y moves it 10 dp, and the width is 320 dp
		// converted to pixels.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 中间弹出
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(false);// 表示是否允许用户输入return键来取消Dialog，true表示允许，false表示不允许。
											// 但即使设此项为false，在Dialog上调用dismiss()仍可将Dialog隐藏。
		dialogDindan1.setCanceledOnTouchOutside(false);// 表示是否允许用户触摸Dialog以外的房区域来取消Dialog，true表示允许，false表示不允许。
														// 默认为true

		lp.x = 0;// 新位置X坐标
		lp.y = dip2px(this, 10);// 新位置Y坐标
		lp.width = dip2px(this, 320f);// 宽度
		dialogWindow.setAttributes(lp);
		// 显示对话框
		dialogDindan1.show();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds dp to the nearest pixel: with density 1.5, 320 dp gives 480.5, cast to 480, and
		// 10 dp gives 15.5, cast to 15; adding 0.5 before truncating rounds correctly only for
		// non-negative values.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed by returning true, so the slide-right transition replaces the default
		// one; other keys fall through to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
