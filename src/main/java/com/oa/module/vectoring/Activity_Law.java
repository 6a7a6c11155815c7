/*
 * Shows the law text passed in the "content" extra under a white custom action bar. The submit
 * button sets result code 1 and then finishes, so the caller receives that code. The left
 * action-bar button finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.oa.module.vectoring;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;
import com.oa.view.MyActivity;

/**
 * 法律法规（待办类型12）：显示 content，点击确认后返回 1，待办列表随之刷新
 */
public class Activity_Law extends MyActivity implements OnClickListener
{
	private ImageView left_Button;
	private TextView content_TextView;
	private Button submit_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The action bar is set up before setContentView; this works because the bar is reached
		// through getSupportActionBar rather than through views in the layout.
		initActionBar();
		setContentView(R.layout.activity_law);
		initViews();
	}

	private void initViews()
	{
		content_TextView = (TextView) findViewById(R.id.content_TextView);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		submit_Button.setOnClickListener(this);
		String content = getIntent().getStringExtra("content");
		// A missing extra shows an empty text instead of the word "null".
		content_TextView.setText(content == null ? "" : content);
	}

	private void initActionBar()
	{
		View view = getLayoutInflater().inflate(R.layout.actionbar_white, null);
		// The bar view gets this listener, but onClick only acts on the left button and submit
		// ids, so taps elsewhere on the bar are ignored.
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) view.findViewById(R.id.title_ActionBar);
		title.setText("法律法规");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_ActionBar_Button:
				// No setResult here, so the caller receives RESULT_CANCELED and does not get code
				// 1.
				finish();
				break;
			// setResult comes before finish() so the code is delivered to the caller when the
			// activity closes.
			case R.id.submit_Button:
				// 确认后返回1，待办列表重新加载
				setResult(1);
				finish();
				break;
			default:
				break;
		}
	}
}
