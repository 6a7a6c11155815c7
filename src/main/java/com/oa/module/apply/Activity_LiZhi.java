/*
 * Collects a departure request. The form is prefilled from the application singleton: user code,
 * name and mobile, plus the leaveOffice JSON for the entry date, the contract end date and two
 * download links. The user picks two dates through one shared DatePickerDialog, and a valid form
 * opens Activity_LiZhiComfirm with the expected date and the joined download links. The type field
 * tells onDateSet which date field the open picker belongs to, so it is set before each show.
 * Tapping the notice text copies the links to the clipboard, and a static instance points at the
 * live screen.
 */
package com.oa.module.apply;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.oa.utils.StringUtil;
import com.oa.view.MyEdittext;
import com.oa.view.MyFragmentActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_LiZhi extends MyFragmentActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	
	public ImageView left_Button;
	public ImageView right_Button;
	public TextView tttTextView;
	
	public TextView userName_TextView;
	public TextView userCode_TextView;
	public TextView ruzhishijian_TextView;
	public TextView hetongjieshushijian_TextView;
	public TextView yaoqiulikai_TextView;
	public TextView yujilikai_TextView;

	public MyEdittext phone_EditText;
	public MyEdittext reason_EditTExt;
	public Button submit_Button;
	
	public ImageView swich_ImageView;
	/**
	 * Toggle state for swich_ImageView; each tap flips it and swaps the icon between push_open and
	 * push_close.
	 */
	public boolean isSubmit=true;
	public TextView content_TextView;
	
	/**
	 * Link text built once in initViews from leaveOffice. It is both copied to the clipboard and
	 * passed on as the "url" extra.
	 */
	private String copyContent;
	
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * A single dialog reused for both date fields, created in onCreate with today's date as the
	 * initial selection.
	 */
	private DatePickerDialog datePickerDialog;
	
	
	/**
	 * Which field the picker is filling: 1 for yaoqiulikai_TextView, 2 for yujilikai_TextView. Any
	 * other value makes onDateSet ignore the pick.
	 */
	private int type;
	
	private Calendar calendar_Start;
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to this object, so an older
	 * screen being destroyed cannot wipe a newer one's reference.
	 */
	public static Activity_LiZhi instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDateDialog();
		instance=this;
		setContentView(R.layout.activity_lizhi);
		initActionBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initDateDialog() {
		Calendar calendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(Activity_LiZhi.this,
					calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), false);
	 }

	private void initViews() {
		content_TextView=(TextView) findViewById(R.id.content_TextView);
		content_TextView.setOnClickListener(this);
		swich_ImageView=(ImageView) findViewById(R.id.swich_ImageView);
		userCode_TextView=(TextView) findViewById(R.id.userCode_TextView);
		userName_TextView=(TextView) findViewById(R.id.username_TextView);
		ruzhishijian_TextView=(TextView) findViewById(R.id.ruzhishijian_TextView);
		hetongjieshushijian_TextView=(TextView) findViewById(R.id.hetongjieshushijian_TextView);
		yaoqiulikai_TextView=(TextView) findViewById(R.id.yaoqiulikai_TextView);
		yujilikai_TextView=(TextView) findViewById(R.id.yujilikai_TextView);
		phone_EditText=(MyEdittext) findViewById(R.id.phone_EditText);
		reason_EditTExt=(MyEdittext) findViewById(R.id.reason_EditTExt);
		submit_Button=(Button) findViewById(R.id.submit_Button);
		swich_ImageView.setOnClickListener(this);
		yaoqiulikai_TextView.setOnClickListener(this);
		yujilikai_TextView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		
		userCode_TextView.setText(OA_Application.getInstance().usercode);
		userName_TextView.setText(OA_Application.getInstance().username);
		phone_EditText.setText(OA_Application.getInstance().usermobile);
		// leaveOffice must be non-null here. Each getString throws JSONException when its key is
		// missing.
		JSONObject leaveOffice=OA_Application.getInstance().leaveOffice;
		String content="OA电子流程仅作为离职流程办理一个步骤，实际办理以书面为准！如需离职证明请到公司领取，如需邮寄资费自付。 "+
				"员工请下载<u><font color='red'>《离职申请表》</font> </u>和<u><font color='red'>《离职告知书》 </u></font>并完整填写并手写签名后送达分公司作为离职必须流程步骤之一。";
		content_TextView.setText(Html.fromHtml(content));
		
		// Each link is appended only when non-empty, and the second gets a leading newline. Both
		// present gives "label:A\nlabel:B"; only the notify link gives a string starting with a
		// newline; neither gives an empty string.
		copyContent="";
		try {
			if (!leaveOffice.getString("applyExcelUrl").equals("")) {
				copyContent+="离职申请表下载地址:"+leaveOffice.getString("applyExcelUrl");
			}
			if (!leaveOffice.getString("notifyUrl").equals("")) {
				copyContent+="\n离职告知书下载地址:"+leaveOffice.getString("notifyUrl");
			}
			ruzhishijian_TextView.setText(leaveOffice.getString("entryTime"));
			hetongjieshushijian_TextView.setText(leaveOffice.getString("agreementOverTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "服务器返回数据异常");
		}
	}

	private void initActionBar() {
			View customNav = getLayoutInflater().inflate(R.layout.actionbar, null);
			customNav.setOnClickListener(this);
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.color.blue_actionbar));
	
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setLogo((R.drawable.ic_launcher1));
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
	
			getSupportActionBar().setCustomView(customNav);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
	
			left_Button = (ImageView) customNav.findViewById(R.id.left_ActionBar_Button);
			left_Button.setImageResource(R.drawable.selector_actionbar_left);
			left_Button.setOnClickListener(this);
			left_Button.setVisibility(View.VISIBLE);
			tttTextView = (TextView) customNav.findViewById(R.id.title_ActionBar);
			tttTextView.setText("离职申请");
			// Looked up on the activity rather than on customNav. INVISIBLE hides it while keeping
			// its space in the layout.
			right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
			right_Button.setImageResource(R.drawable.selector_userinfo);
			right_Button.setOnClickListener(this);
			right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		case R.id.submit_Button:
			if (validate()) {
				Intent intent=new Intent(this,Activity_LiZhiComfirm.class);
				// Passes the trimmed expected date and copyContent; no other form value is put in
				// this intent.
				intent.putExtra("predictDate", yujilikai_TextView.getText().toString().trim());
				intent.putExtra("url", copyContent);
				startActivity(intent);
			}
			break;
		case R.id.swich_ImageView:
			if (isSubmit) {
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit=false;
			}else {
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit=true;
			}
			break;
		case R.id.yaoqiulikai_TextView:
			// type must be set before show so onDateSet writes into the right field. The dialog
			// cannot be cancelled, stays open after a day tap, and offers years 1985 to 2028.
			type=1;
			datePickerDialog.setVibrate(false);
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.setCancelable(false);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.yujilikai_TextView:
			type=2;
			datePickerDialog.setVibrate(false);
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.setCancelable(false);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.content_TextView:
			// Copies whatever copyContent holds, which is an empty string when leaveOffice
			// supplied no links.
			setClipboard(copyContent);
			DialogUtil.showOKDialog(this, "下载链接已复制到您的剪贴板中，建议您通过手机QQ发送至电脑下载并查看.", new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		
	}
	/**
	 * Uses the text-only android.content.ClipboardManager API; setText replaces the current clip.
	 */
	public void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public String getClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getText returns null when the clipboard holds no text, so this expects a text clip to be
        // present.
        return clipboard.getText().toString();
    }
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: required date,
	 * expected date, phone present, each phone number valid, reason present. Only when all pass is
	 * true returned.
	 */
	private boolean validate() {
		boolean result=false;
		if (yaoqiulikai_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择公司要求离开日期");
		}else if (yujilikai_TextView.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请选择预计离开日期");
		}else if (phone_EditText.getText().toString().trim().equals("")) {
			JToast.show(getApplicationContext(), "请填写联系电话");
		}else{
			
			// Several numbers may be separated by commas or, if there is no comma, by slashes, and
			// every part must pass isMobileNO. For example, "a,b" checks a and b separately. Only
			// one separator kind is split, so in "a,b/c" the part "b/c" is checked as one number,
			// and split drops trailing empty parts.
			if (phone_EditText.getText().toString().trim().contains(",")) {
				String[] temp=phone_EditText.getText().toString().trim().split(",");
				for (int i = 0; i < temp.length; i++) {
					if (!StringUtil.isMobileNO(temp[i])) {
						JToast.show(getApplicationContext(),"请输入正确的联系电话");
						return result;
					}
				}
			}else if (phone_EditText.getText().toString().trim().contains("/")) {
			String[] temp=phone_EditText.getText().toString().trim().split("/");
			for (int i = 0; i < temp.length; i++) {
				if (!StringUtil.isMobileNO(temp[i])) {
					JToast.show(getApplicationContext(),"请输入正确的联系电话");
					return result;
				}
			}
			}else if (!StringUtil.isMobileNO(phone_EditText.getText().toString().trim())) {
				JToast.show(getApplicationContext(),"请输入正确的联系电话,若有多个手机号码，请用英文逗号分隔");
				return result;
			}
			// Reached only after every phone number passed; an empty reason is the last blocking
			// check.
			if (reason_EditTExt.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请填写离职原因");
			}else {
				result=true;
			}
		}
		return result;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// Both branches format an accepted pick as year-MM-dd. The picker's month is zero-based,
		// hence +1, and a month or day below 10 gets a leading zero, e.g. month index 2 and day 5
		// give ...-03-05.
		switch (type) {
		case 1:
			// Both calendars are set to midnight with milliseconds cleared, so the difference
			// counts whole days only.
			calendar_Start=Calendar.getInstance();
			calendar_Start.set(year, month, day, 0, 0, 0);
			calendar_Start.set(Calendar.MILLISECOND, 0);
			Calendar current=Calendar.getInstance();
			current.setTime(new Date());
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			long startMillis=calendar_Start.getTimeInMillis();
			long currentMillis=current.getTimeInMillis();
			//30天的时间戳
			long days = 1000L*60*60*24*30 ;
			// 30 days is 2,592,000,000 ms. A date exactly 30 days ahead gives a difference equal
			// to days and is accepted; 29 days ahead is rejected and the field is cleared.
			if (startMillis - currentMillis < days) {
				JToast.show(getApplicationContext(),"公司要求离开日期距离今天必须大于或等于30天");
				yaoqiulikai_TextView.setText("");
			}else {
				yaoqiulikai_TextView.setText(year+"-"+((month+1)>=10?(month+1):"0"+(month+1))+"-"+(day>=10?day:"0"+day));
			}
			break;
		case 2:
			// The picked day's midnight must be later than today's midnight. Today or an earlier
			// day shows a toast and clears the field.
			Calendar Calendar_end=Calendar.getInstance();
			Calendar_end.set(year, month, day, 0, 0, 0);
			Calendar temp=Calendar.getInstance();
			temp.setTime(new Date());
			temp.set(Calendar.HOUR_OF_DAY, 0);
			temp.set(Calendar.MINUTE, 0);
			temp.set(Calendar.SECOND, 0);
			long start=temp.getTimeInMillis();
			long end=Calendar_end.getTimeInMillis();
			if (end <= start) {
				JToast.show(getApplicationContext(),"预计离开日期必须大于今天");
				yujilikai_TextView.setText("");
			}else {
				yujilikai_TextView.setText(year+"-"+((month+1)>=10?(month+1):"0"+(month+1))+"-"+(day>=10?day:"0"+day));
			}
			break;
		default:
			break;
		}
	}
}
