/*
 * Presents a menu of application types and opens the matching form screen when a row is tapped.
 * onCreate loads the layout, then builds a custom action bar, then looks up the nine menu rows,
 * all of which share this activity as their click listener. onClick dispatches on the tapped
 * view's id: each row starts its own activity with a left-push transition, and the action bar's
 * left button closes the screen with a right-push transition. The BACK key is intercepted so that
 * it closes the screen with the same right-push transition.
 */
package com.oa.module.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.oa.activity.R;

public class Activity_Apply extends SherlockActivity implements View.OnClickListener
{

	/**
	 * Menu rows looked up in initView; each starts a different form screen when tapped.
	 */
	private LinearLayout qingjiashenqing;
	private LinearLayout jiabanshenqing;
	private LinearLayout wtrbutianshenqing;
	private LinearLayout dingpiaoshenqing;
	private LinearLayout dingdanbiandongshenqing;
	private LinearLayout yuebaoxiaoshenqing;
	
	/**
	 * Three more menu rows, wired the same way as those above.
	 */
	private LinearLayout zhuanzheng_LinearLayout;
	private LinearLayout lizhi_LinearLayout;
	private LinearLayout chongzhi_LinearLayout;
	
	/**
	 * Action bar buttons; only the left one is shown and acts, closing the screen.
	 */
	private ImageView left_Button;
	private ImageView right_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before initActionBar and initView, since both look views up
		// in it with findViewById.
		setContentView(R.layout.activity_apply);
		initActionBar();
		initView();
	}

	/**
	 * Caches each row and registers this activity as its listener, so a tap reaches onClick
	 * carrying the row's own id to switch on.
	 */
	private void initView()
	{
		qingjiashenqing = (LinearLayout) findViewById(R.id.qingjiashenqing);
		jiabanshenqing = (LinearLayout) findViewById(R.id.jiabanshenqing);
		wtrbutianshenqing = (LinearLayout) findViewById(R.id.wtrbutianshenqing);
		dingpiaoshenqing = (LinearLayout) findViewById(R.id.dingpiaoshenqing);
		dingdanbiandongshenqing = (LinearLayout) findViewById(R.id.dingdanbiandongshenqing);
		yuebaoxiaoshenqing = (LinearLayout) findViewById(R.id.yuebaoxiaoshenqing);
		
		zhuanzheng_LinearLayout = (LinearLayout) findViewById(R.id.zhuanzheng_LinearLayout);
		lizhi_LinearLayout = (LinearLayout) findViewById(R.id.lizhi_LinearLayout);
		chongzhi_LinearLayout = (LinearLayout) findViewById(R.id.chongzhi_LinearLayout);
		
		zhuanzheng_LinearLayout.setOnClickListener(this);
		lizhi_LinearLayout.setOnClickListener(this);
		chongzhi_LinearLayout.setOnClickListener(this);
		
		
		
		qingjiashenqing.setOnClickListener(this);
		jiabanshenqing.setOnClickListener(this);
		wtrbutianshenqing.setOnClickListener(this);
		dingpiaoshenqing.setOnClickListener(this);
		dingdanbiandongshenqing.setOnClickListener(this);
		yuebaoxiaoshenqing.setOnClickListener(this);
	}

	/**
	 * Replaces the default action bar contents with the inflated actionbar layout: the home, logo,
	 * title and up affordances are all turned off, and only the custom view is shown.
	 */
	private void initActionBar()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		View actionBarView = inflater.inflate(R.layout.actionbar, null);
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

		TextView title_TextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		title_TextView.setText("新建申请");

		// Kept invisible, so the left button is the only active one in the action bar.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// Declared once and assigned in each case, since every launch branch needs its own target
		// class.
		Intent intent;
		switch (v.getId())
		{
		case R.id.left_ActionBar_Button:
			// overridePendingTransition runs right after finish so the closing animation slides to
			// the right, the reverse of the left slide used when opening a form.
			this.finish();
			overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.qingjiashenqing:
			// Every launch case follows the same three steps: build an explicit intent for the
			// form class, start it, then replace the default transition with the left-push pair.
			// This screen stays on the back stack beneath the form.
			intent = new Intent(Activity_Apply.this, Activity_Leave.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.jiabanshenqing:
			intent = new Intent(Activity_Apply.this, Actiticy_OverTime.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.wtrbutianshenqing:
			intent = new Intent(Activity_Apply.this, Activity_WTR_Add_To.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.dingpiaoshenqing:
			intent = new Intent(Activity_Apply.this, Activity_Order_Ticket.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.dingdanbiandongshenqing:
			intent = new Intent(Activity_Apply.this, Activity_Order_Change.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.yuebaoxiaoshenqing:
			intent = new Intent(Activity_Apply.this, Activity_Month.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.zhuanzheng_LinearLayout:
			intent = new Intent(Activity_Apply.this, Activity_ZhuanZheng.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.lizhi_LinearLayout:
			intent = new Intent(Activity_Apply.this, Activity_LiZhi.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.chongzhi_LinearLayout:
			intent = new Intent(Activity_Apply.this, Activity_ChongZhi.class);
			startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Ids not listed above are ignored.
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// BACK closes the screen the same way as the left action bar button, including the
		// right-push animation.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only BACK is consumed here; other keys go to the default handling.
		return true;
	}
}
