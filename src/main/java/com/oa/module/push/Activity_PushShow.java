/*
 * Displays a pushed message, passed in the content extra, on a title-less dialog-style screen that
 * closes when the confirm button is pressed.
 */
package com.oa.module.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.oa.activity.R;

/**
 * 推送消息内容显示
 */
public class Activity_PushShow extends Activity implements View.OnClickListener{
	String content;
	private Button button_yes;
	TextView text_pushContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push_show);
		content=getIntent().getStringExtra("content");
		initView();
	}

	private void initView() {
		button_yes=(Button) findViewById(R.id.button_yes);
		text_pushContent=(TextView) findViewById(R.id.text_pushContent);
		button_yes.setOnClickListener(this);
		// Eight leading spaces indent the text; a missing extra shows as the word null after them.
		text_pushContent.setText("        "+content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_yes:
				finish();
				break;
		}
	}
}
