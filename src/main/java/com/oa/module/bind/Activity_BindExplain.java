/*
 * Shows a static rule-explanation screen under a custom action bar. onCreate sets the layout, then
 * builds the action bar. The left image button and the hardware back key both call finish() and
 * then the same slide-right transition, so leaving looks the same either way.
 */
package com.oa.module.bind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

/** 绑定规则说明界面
 */
public class Activity_BindExplain extends SherlockActivity implements View.OnClickListener {

	private ImageView left_Button;
	/**
	 * Kept invisible, so it holds its place in the bar but cannot be tapped.
	 */
	private ImageView right_Button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_explain);
		initActionBar();
	}
	
	// 初始化actionbar
	private void initActionBar(){
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		// Home, title and logo display are all turned off so that only the custom view set below
		// is drawn.
		getActionBar().setDisplayShowHomeEnabled(false);//去掉图标
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setLogo(R.drawable.ic_launcher1);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setCustomView(actionBarView);
		getActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView)actionBarView.findViewById(R.id.title_ActionBar);
		title.setText("规则说明");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_ActionBar_Button:
			finish();
			// Called right after finish() so the exit uses the slide-right animation instead of
			// the default one.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==event.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Returning true consumes the key, so the default back handling in super does not run
			// as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
}
