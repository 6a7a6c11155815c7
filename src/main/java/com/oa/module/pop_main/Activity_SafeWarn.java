/*
 * Shows a security reminder screen filled from the "type" and "content" Intent extras, and leaves
 * it with a slide-right animation. onCreate sets the layout first, so the views exist when
 * initView looks them up; it then builds the custom action bar and binds the extras. The action
 * bar's left button, the confirm button and the hardware back key all close the screen with the
 * same finish-then-animate pair.
 */
package com.oa.module.pop_main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

/**
 * 安全提醒：显示登录时返回的安全提醒内容（content）和类型（type），两者都可能为空
 */
public class Activity_SafeWarn extends SherlockActivity implements View.OnClickListener {

	private ImageView left_Button;
	private TextView type_TextView;
	private TextView content_TextView;
	private Button confirm_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safewarn);
		initActionBar();
		initView();
	}

	// 初始化actionbar
	private void initActionBar() {
		// The custom bar view is inflated with no parent and then installed through setCustomView,
		// which gives it its place in the action bar.
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		title.setText("安全提醒");
	}

	private void initView() {
		type_TextView = (TextView) findViewById(R.id.type_TextView);
		content_TextView = (TextView) findViewById(R.id.content_TextView);
		confirm_Button = (Button) findViewById(R.id.confirm_Button);
		confirm_Button.setOnClickListener(this);

		// An extra missing from the starting Intent comes back as null, and the checks below
		// handle that case.
		String type = getIntent().getStringExtra("type");
		String content = getIntent().getStringExtra("content");
		// 没有类型时不显示类型一行
		if (type == null || type.trim().length() == 0) {
			// GONE removes the row's space as well, so the content moves up instead of leaving an
			// empty gap.
			type_TextView.setVisibility(View.GONE);
		} else {
			type_TextView.setText(type);
		}
		// The text is trimmed before the length check, so content of "   " gets the placeholder
		// text just as null or "" does.
		if (content == null || content.trim().length() == 0) {
			content_TextView.setText("暂无安全提醒");
		} else {
			content_TextView.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
		case R.id.confirm_Button:
			finish();
			// overridePendingTransition only applies to the exit if it is called right after
			// finish().
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not also finish
		// the activity with the standard animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
