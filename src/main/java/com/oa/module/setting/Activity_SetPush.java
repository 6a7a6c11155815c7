/*
 * Shows and toggles the push-notification switch. The on/off state lives in the private
 * preferences file "pushSet" under the boolean "isPush", which counts as true until it is first
 * written. initView reads it once to pick the switch image. Each tap in onClick reads it again,
 * flips the image, stops or starts the push service through PushManager, and stores the opposite
 * value. Leaving by the action-bar left button or the back key finishes the screen with a
 * slide-right transition.
 */
package com.oa.module.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.baidu.android.pushservice.PushManager;
import com.oa.activity.R;
import com.oa.module.push.Utils;

/**
 * 推送设置
 */
public class Activity_SetPush extends SherlockActivity implements View.OnClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	
	private ImageView swich_ImageView;
	
	/**
	 * Opened in onCreate before initView runs, because initView and onClick both read "isPush"
	 * from it.
	 */
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sp = getSharedPreferences("pushSet", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpush);
		initActionBar();
		initView();
	}

	private void initView() {
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		swich_ImageView.setOnClickListener(this);
		// Because the default is true, a fresh install shows the switch as on.
		if(sp.getBoolean("isPush", true)){
			swich_ImageView.setImageResource(R.drawable.push_open);
		}else{
			swich_ImageView.setImageResource(R.drawable.push_close);
		}
	}

	private void initActionBar() {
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
		left_Button=(ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView textView =  (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		textView.setText("推送设置");
		right_Button=(ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.swich_ImageView:
			// The stored flag decides the direction, not the image: true means push is on now, so
			// this tap turns it off.
			boolean isPush = sp.getBoolean("isPush", true);
			SharedPreferences.Editor editor = sp.edit();
			if(isPush){
				swich_ImageView.setImageResource(R.drawable.push_close);
				PushManager.stopWork(getApplicationContext());
				Utils.getMetaValue(Activity_SetPush.this, "api_key");
				editor.putBoolean("isPush", false);
				// commit writes synchronously, so the next tap reads the value just stored.
				editor.commit();
			}else{
				swich_ImageView.setImageResource(R.drawable.push_open);
				// Starts the push service with login type 0 and the value Utils.getMetaValue
				// returns for "api_key".
				PushManager.startWork(getApplicationContext(),0,Utils.getMetaValue(Activity_SetPush.this, "api_key"));
				editor.putBoolean("isPush", true);
				editor.commit();
			}
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back press, so the default back handling does not also run;
		// every other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
