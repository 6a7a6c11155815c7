/*
 * Builds a custom action bar with a back arrow and an invisible right button, then shows the two
 * texts taken from the starting intent. The arrow and the back key end the screen the same way:
 * finish followed by a right-slide animation.
 */
package com.oa.module.finance;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

// *********************************************** 申 诉 回 复 页 面 *******************************************
/**
 * Shows one finance appeal and the answer to it. Both texts come from the starting intent:
 * "question" is the appeal title and "reply" the answer. Nothing is requested or returned.
 */
public class Activity_Finance_Reply extends SherlockActivity implements View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private TextView question_TextView;
	private TextView reply_TextView;

	// ********************** 初始化actionbar *********************************︽
	private void initActionBar() {
		// Inflated with no parent and then set as the custom view, which is why the stock title,
		// logo and home button are all switched off below.
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 不显示回退按钮
		getSupportActionBar().setHomeButtonEnabled(false);// 回退按钮不可点击
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBar.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		// Clicks on the arrow reach onClick, which matches the button by its id.
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBar.findViewById(R.id.title_ActionBar);
		title.setText("申诉回复");
		right_Button = (ImageView) actionBar.findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		// 无按钮 用invisible，标题保持居中
		right_Button.setVisibility(View.INVISIBLE);
	}

	// ********************** onCreate监听 *********************************︽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_reply);
		initActionBar();

		question_TextView = (TextView) findViewById(R.id.question_TextView);
		reply_TextView = (TextView) findViewById(R.id.reply_TextView);
		// A missing extra gives null, which TextView shows as empty text, so the screen opens with
		// that text blank rather than failing.
		question_TextView.setText(getIntent().getStringExtra("question"));
		reply_TextView.setText(getIntent().getStringExtra("reply"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			// The transition override comes right after finish, so closing uses the right-slide
			// animation instead of the default one.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	// ********************** 监听返回键 *********************************︽
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
