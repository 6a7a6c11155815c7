/*
 * Screen for a probation-to-regular (转正) application. It fills the applicant's code, name and
 * mobile from the application singleton and lets the user pick a probation start date and a
 * confirmation date through one shared date picker. The field type records which date field opened
 * the picker, so onDateSet knows where to write the result. A switch image toggles isSubmit, which
 * becomes state 0 (submit) or -1 (save only) in the request. Submit runs validate first and sends
 * a GET request only when every check passes; the reply's info text is shown in a dialog whose OK
 * closes the screen.
 */
package com.oa.module.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;
import com.oa.view.MyEdittext;
import com.oa.view.MyFragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转正申请
 * 
 */
public class Activity_ZhuanZheng extends MyFragmentActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener
{
	private ImageView left_Button;
	private TextView tttTextView;
	private ImageView right_Button;
	// 设置开 关
	private ImageView swich_ImageView;
	// 申请人 工号
	private TextView userCode_TextView;
	// 申请人 姓名
	private TextView userName_TextView;
	// 试用期 开始日期
	private TextView startDate_TextView;
	// 转正日期
	private TextView zhuanzheng_TextView;
	// 联系电话
	private MyEdittext phone_EditText;
	// 转正事由
	private MyEdittext reason_EditTExt;
	// 提交按钮
	private Button submit_Button;
	/**
	 * 0 提交 -1 保存
	 */
	private int state;
	// 是否提交
	private boolean isSubmit = true;

	/**
	 * Holds the last picked probation start date, set to midnight; it is rebuilt on each pick of
	 * that field and read only inside onDateSet.
	 */
	private Calendar calendar_Start;
	/** 日历控件 **/
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * One picker instance serves both date fields; the value of type at the moment onDateSet fires
	 * decides which field receives the date.
	 */
	private DatePickerDialog datePickerDialog;
	/** 设置日期的类型 **/
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanzheng);
		initActionBar();
		// The picker has to exist before initViews wires the date fields' click listeners, because
		// onClick shows it directly.
		initDateDialog();
		initViews();
	}

	// 初始化时间选择框架
	private void initDateDialog()
	{
		// The picker opens on today's date; Calendar.MONTH is zero-based, and onDateSet receives
		// months in the same form.
		Calendar calendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), false);
	}

	private void initViews()
	{
		userCode_TextView = (TextView) findViewById(R.id.userCode_TextView);
		userName_TextView = (TextView) findViewById(R.id.userName_TextView);
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		zhuanzheng_TextView = (TextView) findViewById(R.id.zhuanzheng_TextView);
		phone_EditText = (MyEdittext) findViewById(R.id.phone_EditText);
		reason_EditTExt = (MyEdittext) findViewById(R.id.reason_EditTExt);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		submit_Button.setOnClickListener(this);
		swich_ImageView.setOnClickListener(this);
		startDate_TextView.setOnClickListener(this);
		zhuanzheng_TextView.setOnClickListener(this);
		// Code, name and phone are prefilled from the application singleton; the phone stays
		// editable and is checked by validate before sending.
		userCode_TextView.setText(OA_Application.getInstance().usercode);
		userName_TextView.setText(OA_Application.getInstance().username);
		phone_EditText.setText(OA_Application.getInstance().usermobile);
	}

	private void initActionBar()
	{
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
		tttTextView = (TextView) actionBarView.findViewById(R.id.title_ActionBar);
		tttTextView.setText("转正申请");
		// right_Button is looked up through the activity's findViewById rather than actionBarView,
		// and it is hidden, so only the left button and the title show.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_ActionBar_Button:
			finish();
			break;
		case R.id.submit_Button:
			/**
			 * 点击提交
			 */
			if (validate())
			{
				try
				{
					// Reached only after validate returned true, so both dates, a well-formed
					// phone and a non-empty reason are present.
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					JToast.show(this, "您的手机不支持GBK编码");
				}
			}
			break;
		case R.id.startDate_TextView:
			/**
			 * 试用期 开始日期
			 */
			type = 1;
			// type was set to 1 just above, so the chosen date goes to the start-date field; years
			// offered run from 1985 to 2028.
			datePickerDialog.setVibrate(false);
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.setCancelable(false);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.swich_ImageView:
			/**
			 * 是否保存为草稿
			 */
			if (isSubmit)
			{
				// The closed image means save as draft; initNetWork_Submit then sends state -1
				// instead of 0.
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit = false;
			}
			else
			{
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit = true;
			}
			break;
		case R.id.zhuanzheng_TextView:
			/**
			 * 转正日期
			 */
			type = 2;
			// type = 2 routes the chosen date to the confirmation-date field; the picker settings
			// match the start-date case.
			datePickerDialog.setVibrate(false);
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.setCancelable(false);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		default:
			break;
		}
	}
	/**
	 * 提交
	 * @throws UnsupportedEncodingException 
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException
	{
			/**
			 * 0 提交
			 * -1 保存
			 */
			if (isSubmit)
			{
				// state 0 sends the application into review, and -1 only saves it, which changes
				// the message shown after the reply.
				state = 0;
			}
			else
			{
				state = -1;
			}
			// The reason is the only value passed through URLEncoder (with GBK); the dates are
			// already in yyyy-MM-dd form from onDateSet, and the key comes from the application
			// singleton.
			String url = OA_Application.getInstance().HTTP
					+ "phone5_6.do?method=saveToMember&key="
					+ OA_Application.getInstance().key
					+ "&sdate="
					+ startDate_TextView.getText().toString().trim() + "&edate="
					+ zhuanzheng_TextView.getText().toString().trim() + "&phone="
					+ phone_EditText.getText().toString().trim() + "&reason="
					+ URLEncoder.encode(reason_EditTExt.getText().toString().trim(),"GBk") + "&state=" + state;
			// Snapshot of state for the response handler, so a toggle made while the request is in
			// flight does not change which message is built.
			final int state2 = state;
			get(url, new MyJsonResponseHandler(url, Activity_ZhuanZheng.this, "GBK", httpClient)
			{
				@Override
				public void onExecute(JSONObject response)
				{
					super.onExecute(response);
					try
					{
						String info;
						// The state captured when the request was built is used here. A value of
						// -1 means the form was only saved, so the message also
						// tells the user to submit it by hand later.
						if (state2 == -1)
						{
							info = response.getString("info") + ",请记得去我的发文中手动提交该条申请至审核流程!";
						}
						else
						{
							info = response.getString("info");
						}
						// OK both dismisses the dialog and finishes the activity, so any reply
						// that carries info ends this screen.
						DialogUtil.showOKDialog(Activity_ZhuanZheng.this, info,
								new SweetAlertDialog.OnSweetClickListener()
								{

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										Activity_ZhuanZheng.this.finish();
									}
								});
					} catch (JSONException e)
					{
						e.printStackTrace();
						// A reply without an info key lands here: only a toast appears and the
						// screen stays open.
						JToast.show(Activity_ZhuanZheng.this.getApplicationContext(), "服务器返回数据异常");
					}
				}
			});
	}

	// 验证提交的信息是否正确
	private boolean validate()
	{
		// Checks run in order and stop at the first failure, each with its own toast: start date,
		// confirmation date, phone, then reason; b turns true only when all pass.
		boolean b = false;
		if (startDate_TextView.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请选择试用期开始日期");
		}
		else if (zhuanzheng_TextView.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请选择转正日期");
		}
		else if (phone_EditText.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请填写联系电话");
		}
		else
		{
			// Several mobiles may be given, split by commas, or by slashes when no comma is
			// present; every part must pass StringUtil.isMobileNO. A value holding both separators
			// is split on commas only, so each slash stays inside a part and that part is checked
			// whole.
			if (phone_EditText.getText().toString().trim().contains(","))
			{
				String[] temp = phone_EditText.getText().toString().trim()
						.split(",");
				for (int i = 0; i < temp.length; i++)
				{
					if (!StringUtil.isMobileNO(temp[i]))
					{
						JToast.show(getApplicationContext(), "请输入正确的联系电话");
						return b;
					}
				}
			}
			else if (phone_EditText.getText().toString().trim().contains("/"))
			{
				String[] temp = phone_EditText.getText().toString().trim()
						.split("/");
				for (int i = 0; i < temp.length; i++)
				{
					if (!StringUtil.isMobileNO(temp[i]))
					{
						JToast.show(getApplicationContext(), "请输入正确的联系电话");
						return b;
					}
				}
			}
			else
			{
				// Single-number case; its message hints at the comma-separated form.
				if (!StringUtil.isMobileNO(phone_EditText.getText().toString()
						.trim()))
				{
					JToast.show(getApplicationContext(), "请输入正确的联系电话,若有多个手机号码，请用英文逗号分隔");
					return b;
				}
			}
			// The reason is checked only once the phone has passed.
			if (reason_EditTExt.getText().toString().trim().equals(""))
			{
				JToast.show(getApplicationContext(), "请填写转正原因");
			}
			else
			{
				b = true;
			}
		}
		return b;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day)
	{
		// month arrives zero-based, so 1 is added before it is shown.
		switch (type)
		{
		case 1:
			// The start date must be strictly before today. Milliseconds are not cleared on either
			// calendar, so for a same-day pick the millisecond compare can go either way; the
			// formatted-string compare below catches that case.
			calendar_Start = Calendar.getInstance();
			calendar_Start.set(year, month, day, 0, 0, 0);
			Calendar current = Calendar.getInstance();
			current.setTime(new Date());
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long s = calendar_Start.getTimeInMillis();
			long e = current.getTimeInMillis();
			if (s > e)
			{
				JToast.show(getApplicationContext(), "试用期日期必须小于当前日期");
				startDate_TextView.setText("");
			}
			else
			{
				
				if (simpleDateFormat.format(calendar_Start.getTime()).equals(simpleDateFormat.format(current.getTime())))
				{
					JToast.show(getApplicationContext(), "试用期日期必须小于当前日期");
					startDate_TextView.setText("");
				}
				else
				{
					// Zero-pads month and day: month 2 and day 5 become -03-05 after the year.
					startDate_TextView.setText(year
							+ "-"
							+ (month + 1 < 10 ? "0" + (month + 1)
									: (month + 1))
							+ "-"
							+ (day < 10 ? "0" + day : day));
				}
				
			}
			break;
		case 2:
			// The confirmation date may be today or later; milliseconds are cleared on both sides,
			// so picking today passes the check.
			Calendar Calendar_end = Calendar.getInstance();
			Calendar_end.set(year, month, day, 0, 0, 0);
			Calendar_end.set(Calendar.MILLISECOND, 0);
			Calendar temp = Calendar.getInstance();
			temp.setTime(new Date());
			temp.set(Calendar.HOUR_OF_DAY, 0);
			temp.set(Calendar.MINUTE, 0);
			temp.set(Calendar.SECOND, 0);
			temp.set(Calendar.MILLISECOND, 0);
			long start = temp.getTimeInMillis();
			if (Calendar_end.getTimeInMillis() < start)
			{
				JToast.show(getApplicationContext(), "转正日期不能早于当前日期");
				zhuanzheng_TextView.setText("");
			}
			else
			{
				zhuanzheng_TextView.setText(year
						+ "-"
						+ (month + 1 < 10 ? "0" + (month + 1) : (month + 1))
						+ "-" + (day < 10 ? "0" + day : day));
			}
			break;
		default:
			break;
		}
	}
}
