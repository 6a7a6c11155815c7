/*
 * Base screen for static "about" pages. onCreate installs the layout returned by layout() and then
 * builds a custom action bar whose title comes from title(). Subclasses change only these two
 * hooks to reuse the bar, the back button and the slide-out exit. The action bar's left button and
 * the hardware back key both finish the screen with the same slide-right animation.
 */
package com.oa.module.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

/**
 * 关于我们：功能介绍（静态页面）
 */
public class Activity_Women_Function extends SherlockActivity implements View.OnClickListener {

	private ImageView left_Button;

	private ImageView right_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is called inside onCreate, so an override must not rely on fields that are set
		// after this point.
		setContentView(layout());
		initActionBar();
	}

	/**
	 * Override hook: each subclass returns its own layout resource here.
	 */
	protected int layout() {
		return R.layout.activity_women_function;
	}

	/**
	 * Override hook: the returned text is placed in the action bar title by initActionBar.
	 */
	protected String title() {
		return "功能介绍";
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

		TextView textView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		// The title comes from the overridable hook, so a subclass shows its own name without
		// copying this method.
		textView.setText(title());

		right_Button = (ImageView) actionBarView
				.findViewById(R.id.right_ActionBar_Button);
		// INVISIBLE hides the right button but keeps the space it takes in the bar's layout,
		// unlike GONE.
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Returning true stops the default back handling from finishing a second time with the
			// standard animation.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
