/*
 * Lets the user bind an email address in two steps with the server: a tap on the code text asks
 * for a verification code for the typed address, and the submit button sends the address together
 * with the entered code. Both taps go through onClick, which checks the input before calling the
 * matching request method. Each request builds a GET URL from the application's base address and
 * session key, and passes the reply to a MyJsonResponseHandler that decodes it as GBK. The
 * server's info text is shown in an OK dialog, and a successful submit closes the screen with
 * result code 1.
 */
package com.oa.module.vectoring;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;
import com.oa.view.MyActivity;
import com.oa.view.MyEdittext;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ConfirmEmail extends MyActivity implements OnClickListener
{

	private ImageView left_Button;
	/**
	 * tttTextView is the title slot of the custom action bar and is cleared to empty;
	 * randomCode_TextView works as the request-code button.
	 */
	private TextView tttTextView, randomCode_TextView;
	private MyEdittext email_EditText, randomCode_EditText;
	private Button submit_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This touches only the action bar and its own inflated view, so it can run before
		// setContentView; initViews has to follow setContentView because findViewById searches the
		// content layout.
		initActionBar();
		setContentView(R.layout.activity_confirm_email);
		initViews();
	}

	private void initViews()
	{
		// Both clickable views below share this activity's onClick, which tells them apart by id.
		email_EditText = (MyEdittext) findViewById(R.id.email_EditText);
		randomCode_EditText = (MyEdittext) findViewById(R.id.randomCode_EditText);
		randomCode_TextView = (TextView) findViewById(R.id.randomCode_TextView);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		randomCode_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
	}

	private void initActionBar()
	{
		// The view is inflated with no parent and installed as the custom action bar view; clicks
		// on it reach onClick, which acts only on the ids it lists.
		View view = getLayoutInflater().inflate(R.layout.actionbar_white, null);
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
		tttTextView = (TextView) view.findViewById(R.id.title_ActionBar);
		tttTextView.setText("");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_ActionBar_Button:
				// Back closes the screen without setting a result, so the caller gets the default
				// result code.
				finish();
				break;
			case R.id.submit_Button:
				// The checks run in the order empty, format, code, so each failure gets its own
				// prompt and returns before any request is sent.
				if (email_EditText.getText().toString().trim().equals(""))
				{
					JToast.show(getApplicationContext(), "请填写邮箱号");
					return;
				}
				if (!StringUtil.isEmail(email_EditText.getText().toString().trim()))
				{
					JToast.show(getApplicationContext(), "请填写正确的邮箱号");
					return;
				}
				if (randomCode_EditText.getText().toString().trim().equals(""))
				{
					JToast.show(getApplicationContext(), "请填写验证码");
					return;
				}
				initNetWork_Submit();
				break;
			case R.id.randomCode_TextView:
				// Requesting a code needs only a valid address; the code field is not checked on
				// this path.
				if (email_EditText.getText().toString().trim().equals(""))
				{
					JToast.show(getApplicationContext(), "请填写邮箱号");
					return;
				}
				if (!StringUtil.isEmail(email_EditText.getText().toString().trim()))
				{
					JToast.show(getApplicationContext(), "请填写正确的邮箱号");
					return;
				}
				initNetWork();
				break;
			default:
				break;
		}
	}

	private void initNetWork_Submit()
	{
		// The trimmed values are appended to the query string exactly as typed; GBK is passed as
		// the reply's charset.
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_61.do?method=setMyEmail&key="
				+ OA_Application.getInstance().key + "&email="
				+ email_EditText.getText().toString().trim() + "&randomCode="
				+ randomCode_EditText.getText().toString().trim();
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONObject response)
			{
				// super.onExecute runs first so the shared handler's own success processing still
				// happens before the dialog.
				super.onExecute(response);
				try
				{
					// If the reply has no info key, JSONException is thrown and the user sees the
					// toast instead of a dialog.
					DialogUtil.showOKDialog(Activity_ConfirmEmail.this,
							response.getString("info"),
							new OnSweetClickListener()
							{
								@Override
								public void onClick(SweetAlertDialog dialog)
								{
									dialog.dismiss();
									// Result code 1 lets the launching screen tell a completed
									// binding apart from a back press.
									setResult(1);
									finish();
								}
							});
				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	private void initNetWork()
	{
		// This only asks the server to send a code; the screen stays open after the dialog so the
		// user can type the code in.
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_61.do?method=getEmailRandomCode&key="
				+ OA_Application.getInstance().key + "&email="
				+ email_EditText.getText().toString().trim();
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONObject response)
			{
				super.onExecute(response);
				try
				{
					DialogUtil.showOKDialog(Activity_ConfirmEmail.this,
							response.getString("info"),
							new OnSweetClickListener()
							{
								@Override
								public void onClick(SweetAlertDialog dialog)
								{
									dialog.dismiss();
								}
							});
				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
}
