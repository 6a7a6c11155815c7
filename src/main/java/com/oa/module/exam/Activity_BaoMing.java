/*
 * Shows the sign-up screen for one exam or training item, chosen by the intent extras "type",
 * "id", "classType" and "baomingType". onCreate reads the server settings and user id from
 * OA_Application. initView then binds the views, sets the main button's label, enabled state and
 * buttonType from the two int extras, and starts a GET that loads the item's details. The JSON
 * reply fills either the exam section or the training section, closes sign-up when the deadline
 * string sorts before the current time, draws a countdown, and may open the agreement prompt.
 * Pressing the button either submits (after an agreement check when one is required) or cancels,
 * and each of these paths ends by finishing the activity with a result code for the caller.
 */
package com.oa.module.exam;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;
import com.oa.utils.UseTimes;
import com.oa.utils.Util_Toast;
import com.oa.view.JProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the action bar, both pickers, both agreement links, the main button and the
 * toggle image, dispatching on the view id.
 */
@SuppressLint("ResourceAsColor")
public class Activity_BaoMing extends SherlockActivity implements
		OnClickListener {

	/**
	 * Set to true by the load callback when the deadline is past; after that, no agreement prompt
	 * opens and the agreement link is made unclickable.
	 */
	private boolean isOutTime = false;
	private ImageView right_Button;
	private LinearLayout hst_password_LinearLayout;
	private LinearLayout hst_username_LinearLayout;
	private TextView hst_username_TextView;
	private TextView hst_password_TextView;
	private LinearLayout kaoshijieshao_LinearLayout;
	private LinearLayout peixunjieshao_LinearLayout;
	private LinearLayout zhusuanpai_Linearlayout;
	private TextView date_TextView;
	private TextView time_TextView;
	private ImageView left_Button;
	private TextView shifouzhusu_TextView;
	private ImageView shifouzhusu_ImageView;
	/**
	 * Toggled by the image in onClick; initNetWork_Submit reads it to send stay=1 and to require
	 * an arrival date and time.
	 */
	private boolean isZhuSu=false;
	private LinearLayout zhusu_LinearLayout;
	/**
	 * Set only when the reply has isAgreement "1"; it sends the sign-up button through
	 * initNetWork_validateProtocol instead of straight to submit.
	 */
	private boolean isAgreement = false;
	private EditText beizhu_EditText;
	private EditText shouji_editText;
	private TextView xingming_TextView;
	private TextView xingbie_TextView;
	private TextView shenfenzheng_TextView;
	private TextView shifouyoukejian_TextView;
	private TextView kechengjianjie_TextView;
	private Button baoming_Button;
	private TextView daojishi_TextView;
	/**
	 * Current time as "yyyy-MM-dd HH:mm". The load callback compares the deadline strings against
	 * it as plain text.
	 */
	private String datetime;
	private TextView suoshuxueke_exam_TextView;
	private TextView kaoshijieshao_TextView;
	private TextView kaoshikaishishijian_TextView;
	private TextView kaoshifangshi_TextView;
	private TextView baomingjiezhi_TextView;
	private TextView kaoshididian_TextView;
	private TextView kaoshineirong_TextView;
	private TextView peixunmingcheng_TextView;
	private TextView suoshuxueke_TextView;
	private TextView zhujianglaoshi_TextView;
	private TextView peixunkaishi_TextView;
	private TextView peixunjieshu_TextView;
	private TextView peixunjiezhi_TextView;
	private TextView peixunfangshi_TextView;
	private TextView peixundidian_TextView;
	
	private String agreementurl;
	private String servertype;
	private String userCode;
	/**
	 * Defaults to -1 when the extra is absent; a value of 0 or more makes submit and cancel return
	 * result 2 rather than result 7.
	 */
	private int baomingType;
	/**
	 * 0 means the button submits and any other value means it cancels. It keeps its default 0 when
	 * initView disables the button.
	 */
	private int buttonType;
	/**
	 * -1 (also the default for a missing extra) takes the direct sign-up path; 0 to 3 pick between
	 * the two button tables in initView.
	 */
	private int classType;
	private TextView jifen_TextView;
	private JProgressDialog progressDialog;

	private TextView kaoshixieyi_TextView;
	private TextView peixunxieyi_TextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before anything else so that mYear, mMonth and mDay hold today's date for the date
		// picker's starting value.
		initDate();
		
		// Created before initView, because initView starts the request whose onStart shows this
		// dialog.
		progressDialog=JProgressDialog.createDialog(this);
		
		super.onCreate(savedInstanceState);
		UseTimes.setTimes(this, "xueyuanbaoming");
		setContentView(R.layout.activity_kaoshibaoming);
		
		initActionBar();
		
		//初始化服务器唯一标识
		servertype = OA_Application.getInstance().servertype;
		//初始化学院地址
		agreementurl = OA_Application.getInstance().collegeurl;
		//初始化用户账号ID
		userCode = OA_Application.getInstance().userid;
		//初始化报名的状态码
		baomingType= this.getIntent().getIntExtra("baomingType", -1);
		//初始化课程的类型
		classType=this.getIntent().getIntExtra("classType", -1);
		// The load request is sent at the end of initView, and its URL and the button tables read
		// servertype, agreementurl, userCode and both int extras, so all of these have to be set
		// above this call.
		initView();
		//初始化当前时间
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The load callback reads this value, so it has to be set before that callback runs.
		// Zero-padded fields make the text order of two such strings match their time order.
		datetime=format.format(new Date());
	}
	
	public void initView(){
		hst_password_LinearLayout=(LinearLayout) findViewById(R.id.hst_password_LinearLayout);
		hst_username_LinearLayout=(LinearLayout) findViewById(R.id.hst_username_LinearLayout);
		hst_username_TextView=(TextView) findViewById(R.id.hst_username_TextView);
		hst_password_TextView=(TextView) findViewById(R.id.hst_password_TextView);
		kaoshijieshao_LinearLayout=(LinearLayout) findViewById(R.id.kaoshijieshao_LinearLayout);
		peixunjieshao_LinearLayout=(LinearLayout) findViewById(R.id.peixunjieshao_LinearLayout);
		zhusuanpai_Linearlayout=(LinearLayout) findViewById(R.id.zhusuanpai_Linearlayout);
		zhusu_LinearLayout=(LinearLayout) findViewById(R.id.zhusu_LinearLayout);
		// The "type" extra must be present. "exam" shows the exam section; any other value shows
		// the training section, with the lodging controls left visible.
		if (this.getIntent().getStringExtra("type").equals("exam")) {
			kaoshijieshao_LinearLayout.setVisibility(View.VISIBLE);
			peixunjieshao_LinearLayout.setVisibility(View.GONE);
			zhusu_LinearLayout.setVisibility(View.GONE);
		}else {
			kaoshijieshao_LinearLayout.setVisibility(View.GONE);
			peixunjieshao_LinearLayout.setVisibility(View.VISIBLE);
		}
		
		//考试部分
		suoshuxueke_exam_TextView=(TextView) findViewById(R.id.suoshuxueke_exam_TextView);
		kaoshijieshao_TextView=(TextView) findViewById(R.id.kaoshijieshao_TextView);
		kaoshikaishishijian_TextView=(TextView) findViewById(R.id.kaoshikaishishijian_TextView);
		kaoshifangshi_TextView=(TextView) findViewById(R.id.kaoshifangshi_TextView);
		baomingjiezhi_TextView=(TextView) findViewById(R.id.baomingjiezhi_TextView);
		kaoshididian_TextView=(TextView) findViewById(R.id.kaoshididian_TextView);
		kaoshineirong_TextView=(TextView) findViewById(R.id.kaoshineirong_TextView);

		//培训部分
		peixunmingcheng_TextView=(TextView) findViewById(R.id.peixunmingcheng_TextView);
		suoshuxueke_TextView=(TextView) findViewById(R.id.suoshuxueke_TextView);
		zhujianglaoshi_TextView=(TextView) findViewById(R.id.zhujianglaoshi_TextView);
		peixunkaishi_TextView=(TextView) findViewById(R.id.peixunkaishi_TextView);
		peixunjieshu_TextView=(TextView) findViewById(R.id.peixunjieshu_TextView);
		peixunjiezhi_TextView=(TextView) findViewById(R.id.peixunjiezhi_TextView);
		peixunfangshi_TextView=(TextView) findViewById(R.id.peixunfangshi_TextView);
		peixundidian_TextView=(TextView) findViewById(R.id.peixundidian_TextView);
		
		
		shifouyoukejian_TextView=(TextView) findViewById(R.id.shifouyoukejian_TextView);
		kechengjianjie_TextView=(TextView) findViewById(R.id.kechengjianjie_TextView);
		daojishi_TextView=(TextView) findViewById(R.id.daojishi_TextView);
		shifouzhusu_TextView=(TextView) findViewById(R.id.shifouzhusu_TextView);
		time_TextView=(TextView) findViewById(R.id.time_TextView);
		date_TextView=(TextView) findViewById(R.id.date_TextView);
		xingming_TextView=(TextView) findViewById(R.id.xingming_TextView);
		xingbie_TextView=(TextView) findViewById(R.id.xingbie_TextView);
		shenfenzheng_TextView=(TextView) findViewById(R.id.shenfenzheng_TextView);
		date_TextView.setOnClickListener(this);
		time_TextView.setOnClickListener(this);
		shouji_editText=(EditText) findViewById(R.id.shouji_editText);
		beizhu_EditText=(EditText) findViewById(R.id.beizhu_EditText);
		baoming_Button=(Button) findViewById(R.id.baoming_Button);
		jifen_TextView=(TextView) findViewById(R.id.jifen_TextView);
		
		
		//课程是考试是培训
		//在班级课程和外部课程下，点击直接报名
		if ((classType==-1)) {
			baoming_Button.setText("立即报名");
			buttonType=0;
		}
		//在已完成，和正常状态下，判断报名按钮的状态
		if (classType == 0 || classType==1) {
			// For classType 0 and 1: baomingType 0 and 4 mean sign up, 1 means cancel, and 2 and 3
			// leave a disabled button with a fixed label.
			switch (baomingType) {
			//如果baomingType是0，正常可进行报名状态
			case 0:
				baoming_Button.setText("立即报名");
				buttonType=0;
				break;
			case 1:
				//已报名，可取消报名
				baoming_Button.setText("取消报名");
				buttonType=1;
				break;
			case 2:
				baoming_Button.setText("审核通过");
				// The button is disabled, so buttonType keeps its default 0 and is never read in
				// this state.
				baoming_Button.setEnabled(false);
				baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
				break;
			case 3:
				// 不能报名,显示已经结束
				baoming_Button.setText("已经结束");
				baoming_Button.setEnabled(false);
				baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
				break;
				
			//班级课程
			case 4:
				baoming_Button.setText("立即报名");
				// buttonType=0表示报名
				buttonType=0;
				break;
			default:
				break;
			}
		}
		//在审核和审核未通过的情况下
		if (classType==2 || classType==3) {
			// For classType 2 and 3 the codes are shifted: 1 means sign up and 2 means cancel,
			// while 0 and 3 disable the button. Any other value leaves the layout's own label in
			// place.
			switch (baomingType) {
			case 0:
				//设置审核不可点击
				baoming_Button.setText("审核通过");
				baoming_Button.setEnabled(false);
				baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
				break;
			case 1:
				//设置可报名
				baoming_Button.setText("立即报名");
				buttonType=0;
				break;
			case 2:
				//设置可取消
				baoming_Button.setText("取消报名");
				buttonType=1;
				break;
			case 3:
				//设置取消报名不可点击
				baoming_Button.setText("已经取消");
				baoming_Button.setEnabled(false);
				baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
				break;
			}
		}
		// Registered for every state; a disabled button delivers no clicks, so the listener only
		// fires in the sign-up and cancel states.
		baoming_Button.setOnClickListener(this);
		
		shifouzhusu_ImageView=(ImageView) findViewById(R.id.shifouzhusu_ImageView);
		shifouzhusu_ImageView.setOnClickListener(this);
		
		kaoshixieyi_TextView=(TextView) findViewById(R.id.kaoshixieyi_TextView);
		peixunxieyi_TextView=(TextView) findViewById(R.id.peixunxieyi_TextView);

		kaoshixieyi_TextView.setOnClickListener(this);
		peixunxieyi_TextView.setOnClickListener(this);
		// Sends the detail request. Everything filled in below depends on its reply.
		initNetWork_Train();
	}
	
	/**
	 * Turns a start time into the countdown text. Only the first 16 characters are read, so the
	 * input needs at least the "yyyy-MM-dd HH:mm" shape.
	 */
	private void initDaojishi(String string) {
		string=string.substring(0, 16);
		String[] temp=string.split(" ");
		String date_String=temp[0];
		String time_String=temp[1];
		String[] strings=date_String.split("-");
		int year=Integer.parseInt(strings[0]);
		int month=Integer.parseInt(strings[1]);
		int day=Integer.parseInt(strings[2]);
		String[] timeStrings=time_String.split(":");
		int hour=Integer.parseInt(timeStrings[0]);
		int minute=Integer.parseInt(timeStrings[1]);
		long times=0l;
		
		Calendar c1 = Calendar.getInstance();
		// Calendar months are zero-based, hence month-1. Seconds and milliseconds keep the current
		// clock's values.
		c1.set(year, month-1, day, hour, minute);
		times=c1.getTimeInMillis();
		
		Calendar c2 = Calendar.getInstance(); 
		c2.setTime(new Date());
		
		// Remaining time in fractional days. For example, 1.5 days gives 1 whole day, and
		// (1.5-1)*24 = 12 hours.
		double result_double=(times - c2.getTimeInMillis())/1000.0/60.0/60.0/24.0;
		String daysString=new StringBuilder(String.valueOf((int) result_double)).toString();
		int hour_int=(int) ((result_double-((int) result_double))*24);
		
		// For more than one day, days and hours are shown. Exactly 1.0 day gives hour_int 0, so it
		// takes the minute branch and shows 1440 minutes.
		if (result_double >1) {
			daojishi_TextView.setText("距离开始还剩"+daysString+"天"+hour_int+"小时");
		}else {
			// For 0.3 days, hour_int is 7 (7.2 truncated), so only hours are shown.
			if (hour_int >0) {
				daojishi_TextView.setText("距离开始还剩"+hour_int+"小时");
			}else {
				// For under an hour the value is recomputed in hours. For example, 0.48 hours
				// gives 28 minutes. A start time that has already passed gives zero or less, which
				// clears the text.
				double minute_double =(times - c2.getTimeInMillis())/1000.0/60.0/60.0;
				int miniute_int=(int) (minute_double*60);
				if (miniute_int <=0) {
					daojishi_TextView.setText("");
				}else {
					daojishi_TextView.setText("距离开始还剩"+miniute_int+"分钟");
				}
			}
		}
	}
	
	//报名的网络请求
	private void initNetWork_Train() {
		// The body of this condition is empty; only the URL built below is used.
		if (!OA_Application.getInstance().HTTP.startsWith("http://203.0.113.") && !OA_Application.getInstance().HTTP.startsWith("http://192.168")) {
		}
		// The item id defaults to 0 when the extra is missing. Only the server parameter comes
		// from the application settings.
		String url=agreementurl+"/College_new/OACollege_5_42!getApplyById.action?userid="+userCode+
				"&type="+getIntent().getStringExtra("type")+"&id="
				+getIntent().getIntExtra("id", 0)+"&server="+servertype;
		final String urlString=url;
		// The response charset comes from OA_Application; the same charset value is used in every
		// request in this file.
		HttpUtil.get(url,new JsonHttpResponseHandler(OA_Application.getInstance().Charset){

			@Override
			public void onStart() {
				super.onStart();
				System.out.println("请求网络:"+urlString);
				// Shown at the start of the request and dismissed in onFinish, so the spinner
				// covers both the success path and the failure path.
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				try {
					JSONObject jsonObject=response;
					if (getIntent().getStringExtra("type").equals("exam")) {
						//判断报名时间
						String exambaomingtime=response.getString("exambaomingtime");
						// A text comparison against datetime. A deadline with seconds that matches
						// the current minute sorts after it and so stays open. An empty deadline
						// sorts before any time and counts as closed.
						if (exambaomingtime.compareTo(datetime)<0) {
							isOutTime=true;
							baoming_Button.setText("报名结束");
							baoming_Button.setEnabled(false);
							baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
							daojishi_TextView.setVisibility(View.INVISIBLE);
						}else {
							// The countdown is drawn only while sign-up is still open, and it
							// measures time to the start time, not to the deadline.
							String istartTime=response.getString("exambaomingtime");
							if (istartTime.length() >0) {
								String examstaretime=response.getString("examstarttime");
								initDaojishi(examstaretime);
							}
						}
						
					}else {
						// The training branch runs the same deadline check, using trainbaomingtime
						// and trainstarttime.
						String exambaomingtime=response.getString("trainbaomingtime");
						if (exambaomingtime.compareTo(datetime)<0) {
							isOutTime=true;
							baoming_Button.setText("报名结束");
							baoming_Button.setEnabled(false);
							baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
							daojishi_TextView.setVisibility(View.INVISIBLE);
						}else {
							String istartTime=response.getString("trainbaomingtime");
							if (istartTime.length() >0) {
								String examstaretime=response.getString("trainstarttime");
								initDaojishi(examstaretime);
							}
						}
						
					}
					
					//初始化数据
					
					if (getIntent().getStringExtra("type").equals("exam")) {
						// 初始化备注
						String remark=jsonObject.getString("remark");
						// Each getString here throws JSONException when a key is missing; the
						// catch below then shows one toast, and any fields after the missing one
						// are left unfilled.
						beizhu_EditText.setText(remark);
						// 考试部分
						suoshuxueke_exam_TextView.setText(jsonObject.getString("coursename"));
						kaoshijieshao_TextView.setText(jsonObject.getString("examcourse"));
						kaoshikaishishijian_TextView.setText(jsonObject.getString("examstarttime"));
						kaoshifangshi_TextView.setText(jsonObject.getString("exammethods"));
						baomingjiezhi_TextView.setText(jsonObject.getString("exambaomingtime"));
						kaoshididian_TextView.setText(jsonObject.getString("examplace"));
						kaoshineirong_TextView.setText(jsonObject.getString("examcontent"));
						
						xingming_TextView.setText(jsonObject.getString("username"));
						xingbie_TextView.setText(jsonObject.getString("sex"));
						shouji_editText.setText(jsonObject.getString("phone"));
						shenfenzheng_TextView.setText(jsonObject.getString("card"));
						
						//根据字段来控制提交的阅读可否
						if (jsonObject.getString("netFlag").equals("0")) {
							baoming_Button.setText("网元不符");
							baoming_Button.setEnabled(false);
							baoming_Button.setBackgroundResource(R.drawable.baoming_btn_unable);
							daojishi_TextView.setVisibility(View.INVISIBLE);
							kaoshixieyi_TextView.setClickable(false);
							if (jsonObject.getString("isAgreement").equals("1")) {
								kaoshixieyi_TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
								if (isOutTime) {
									kaoshixieyi_TextView.setClickable(false);
								}
								kaoshixieyi_TextView.setText("点击此处签署协议");
							}else {
								kaoshixieyi_TextView.setText("无");
							}
						}else {
							// 协议签订状况
							if (jsonObject.getString("isAgreement").equals("1")) {
								kaoshixieyi_TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
								kaoshixieyi_TextView.setText("点击此处签署协议");
								if (isOutTime) {
									kaoshixieyi_TextView.setClickable(false);
								}
								isAgreement=true;
								// The cases mirror initView's tables: classType -1 always prompts;
								// 0 and 1 prompt on baomingType 0 or 4; 2 and 3 prompt on
								// baomingType 1.
								switch (classType) {
								//外部课程
								case -1:
									if (!isOutTime) {
										initDialog();
									}
									break;
									//班级课程和正常状态的课程
								case 0:
									//按钮状态是立即报名和取消报名显示弹窗
									if (baomingType==0 || baomingType==4) {
										// Repeats the assignment made just before this switch.
										isAgreement=true;
										//如果报名没有截止，显示弹窗
										if (!isOutTime) {
											initDialog();											
										}else {
											//如果报名是结束，并且是要签署协议，则只显示不可点
											kaoshixieyi_TextView.setClickable(false);
										}
									}else {
										//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
										kaoshixieyi_TextView.setClickable(false);
										kaoshixieyi_TextView.setText("已签署协议");
									}
									break;
									//已结束状态的课程
								case 1:
									//按钮状态是立即报名和取消报名显示弹窗
									if (baomingType==0 || baomingType==4) {
										if (!isOutTime) {
											initDialog();											
										}else {
											//如果报名是结束，并且是要签署协议，则只显示不可点
											kaoshixieyi_TextView.setClickable(false);
										}
									}else {
										//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
										kaoshixieyi_TextView.setClickable(false);
										kaoshixieyi_TextView.setText("已签署协议");
									}
									break;
									//班级课程之外的课程
								case 2:
									//审核状态
									if (baomingType==1) {
										if (!isOutTime) {
											initDialog();											
										}else {
											//如果报名是结束，并且是要签署协议，则只显示不可点
											kaoshixieyi_TextView.setClickable(false);
										}
									}else {
										//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
										kaoshixieyi_TextView.setClickable(false);
										kaoshixieyi_TextView.setText("已签署协议");
									}
									break;
								case 3:
									//审核未通过状态
									if (baomingType==1) {
										if (!isOutTime) {
											initDialog();											
										}else {
											//如果报名是结束，并且是要签署协议，则只显示不可点
											kaoshixieyi_TextView.setClickable(false);
										}
									}else {
										//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
										kaoshixieyi_TextView.setClickable(false);
										kaoshixieyi_TextView.setText("已签署协议");
									}
									break;
								}
							}else {
								kaoshixieyi_TextView.setText("无");
							}
							
							
							// Runs after the agreement handling and replaces the button label. It
							// uses setClickable rather than setEnabled, and shows the score in the
							// countdown view, which the deadline branch may have hidden.
							if (jsonObject.getString("alreadyExam").equals("1")) {
								baoming_Button.setText("已考完");
								daojishi_TextView.setVisibility(View.VISIBLE);
								baoming_Button.setClickable(false);
								daojishi_TextView.setText("考试得分："+jsonObject.getString("score")+"分");
							}
						}
						
					}else {
						// 初始化备注
						String remark=jsonObject.getString("remark");
						// The training branch fills its own fields, and then runs the same
						// agreement logic on peixunxieyi_TextView.
						beizhu_EditText.setText(remark);
						// 培训
						peixunmingcheng_TextView.setText(jsonObject.getString("traincoursename"));
						suoshuxueke_TextView.setText(jsonObject.getString("coursename"));
						zhujianglaoshi_TextView.setText(jsonObject.getString("trainteacher"));
						peixunkaishi_TextView.setText(jsonObject.getString("trainstarttime"));
						peixunjieshu_TextView.setText(jsonObject.getString("trainendtime"));
						peixunjiezhi_TextView.setText(jsonObject.getString("trainbaomingtime"));
						peixunfangshi_TextView.setText(jsonObject.getString("trainmethods"));
						// Points are shown only when ishaveintegral is "1".
						if (jsonObject.getString("ishaveintegral").equals("1")) {
							jifen_TextView.setText(jsonObject.getString("integralnum"));
						}else {
							jifen_TextView.setText("无积分");
						}
						// Only when trainmethods equals this literal are the lodging controls
						// hidden and the hst credentials considered. Both credential rows appear
						// only when hst_password is non-empty.
						if (jsonObject.getString("trainmethods").equals("在线")) {
							zhusu_LinearLayout.setVisibility(View.GONE);
							if (jsonObject.getString("hst_password")!=null && !jsonObject.getString("hst_password").equals("")) {
								hst_username_LinearLayout.setVisibility(View.VISIBLE);
								hst_password_LinearLayout.setVisibility(View.VISIBLE);
								hst_password_TextView.setText(jsonObject.getString("hst_password"));
								hst_username_TextView.setText(jsonObject.getString("hst_username"));
							}else {
								hst_username_LinearLayout.setVisibility(View.GONE);
								hst_password_LinearLayout.setVisibility(View.GONE);
							}
						}else {
							hst_username_LinearLayout.setVisibility(View.GONE);
							hst_password_LinearLayout.setVisibility(View.GONE);
						}
						peixundidian_TextView.setText(jsonObject.getString("trainplace"));
						
						// 文件
						if (jsonObject.getString("courseware").equals("1")) {
							shifouyoukejian_TextView.setText("有课件，请登录网页版下载查看");
						}else {
							shifouyoukejian_TextView.setText("无");
						}
						kechengjianjie_TextView.setText(jsonObject.getString("trianintroduction"));
						
						xingming_TextView.setText(jsonObject.getString("username"));
						xingbie_TextView.setText(jsonObject.getString("sex"));
						shouji_editText.setText(jsonObject.getString("phone"));
						shenfenzheng_TextView.setText(jsonObject.getString("card"));
						
						//根据班级课程的状态来控制协议的可点击与否
						// 协议签订状况
						if (jsonObject.getString("isAgreement").equals("1")) {
							peixunxieyi_TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
							peixunxieyi_TextView.setText("点击此处签署协议");
							isAgreement=true;
							// Same classType and baomingType cases as the exam branch above,
							// applied to the training link.
							switch (classType) {
							//外部课程
							case -1:
								if (!isOutTime) {
									initDialog();
								}
								break;
								//班级课程和正常状态的课程
							case 0:
								//按钮状态是立即报名和取消报名显示弹窗
								if (baomingType==0  || baomingType==4) {
									if (!isOutTime) {
										initDialog();											
									}else {
										peixunxieyi_TextView.setClickable(false);
									}
								}else {
									//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
									peixunxieyi_TextView.setClickable(false);
									peixunxieyi_TextView.setText("已签署协议");
								}
								break;
								//已结束状态的课程
							case 1:
								//按钮状态是立即报名和取消报名显示弹窗
								if (baomingType==0  || baomingType==4) {
									if (!isOutTime) {
										initDialog();											
									}else {
										peixunxieyi_TextView.setClickable(false);
									}
								}else {
									//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
									peixunxieyi_TextView.setClickable(false);
									peixunxieyi_TextView.setText("已签署协议");
								}
								break;
								//班级课程之外的课程
							case 2:
								//审核状态
								if (baomingType==1) {
									if (!isOutTime) {
										initDialog();											
									}else {
										peixunxieyi_TextView.setClickable(false);
									}
								}else {
									//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
									peixunxieyi_TextView.setClickable(false);
									peixunxieyi_TextView.setText("已签署协议");
								}
								break;
							case 3:
								//报名审核未通过
								if (baomingType==1) {
									if (!isOutTime) {
										initDialog();											
									}else {
										peixunxieyi_TextView.setClickable(false);
									}
								}else {
									//按钮状态已经报名，取消显示，名字修改为以签署协议，不可点击
									peixunxieyi_TextView.setClickable(false);
									peixunxieyi_TextView.setText("已签署协议");
								}
								break;
							}
						}else {
							peixunxieyi_TextView.setText("无");
						}
						
						//在可报名的状态下不加载已有的住宿安排
						if ((classType==0 && baomingType==0) || (classType==0 && baomingType==4) || (classType==1 && baomingType==0)  || (classType==1 && baomingType==4) || (classType==-1) || (classType==2 && baomingType==1) || (classType==3 && baomingType==1)) {
							
						}else {
							// 控制是否需要住宿
							if (jsonObject.getString("isAccommodation").equals("1")) {
								// Only reached outside the sign-up states listed in the empty
								// branch above. The saved lodging choice is shown and its controls
								// are locked, so it cannot be changed after sign-up.
								shifouzhusu_TextView.setText("需要");
								shifouzhusu_ImageView.setImageResource(R.drawable.push_open);
								String tmp=jsonObject.getString("datetime");
								if (tmp.length()>0) {
									// The stored datetime is split at the first space into a date
									// part and a time part, so it must contain a space.
									date_TextView.setText(tmp.split(" ")[0]);
									time_TextView.setText(tmp.split(" ")[1]);

								}
								zhusuanpai_Linearlayout.setVisibility(View.VISIBLE);

								shifouzhusu_ImageView.setClickable(false);
								date_TextView.setClickable(false);
								time_TextView.setClickable(false);
							}else {
								shifouzhusu_TextView.setText("不需要");
								shifouzhusu_ImageView.setImageResource(R.drawable.push_close);
								// When no lodging was recorded, the toggle is disabled so that the
								// choice cannot be changed.
								shifouzhusu_ImageView.setEnabled(false);
							}
						}
					}

				} catch (JSONException e) {
					// Any missing key in the reply lands here, after whatever views were already
					// filled.
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Only a toast is shown; the screen keeps the button state that initView set.
				JToast.show(getApplicationContext(), "访问服务器失败，请稍后重试···");
			}
			
		});
	}
	
	private void initActionBar() {
		// 初始化自定义
		View actionbar_newest = getLayoutInflater().inflate(
				R.layout.actionbar, null);
		// The custom view is inflated without a parent and is attached to the action bar by
		// setCustomView below.
		actionbar_newest.setOnClickListener(this);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionbar_newest);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// 给左右两个按钮增加点击事件

		// ActionBar_左边图标
		left_Button = (ImageView) actionbar_newest
				.findViewById(R.id.left_ActionBar_Button);
		left_Button
				.setImageResource(R.drawable.selector_actionbar_left);
		// The left icon leaves the screen with result 2 through onClick.
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		// ActionBar_中间标题
		((TextView) actionbar_newest.findViewById(R.id.title_ActionBar))
				.setText("报名");
		// ActionBar_右边图标
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button
				.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// The right icon is laid out but hidden, so it takes no taps.
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_ActionBar_Button:
			// Result 2 is the code the back key and a successful cancel also return to the caller.
			setResult(2);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.time_TextView:
			// onCreateDialog is called directly, so each tap builds a new picker rather than
			// reusing a managed dialog.
			onCreateDialog(2).show();
			break;
		case R.id.kaoshixieyi_TextView:
			//先判断阅读协议可否
			if (!kaoshixieyi_TextView.getText().toString().trim().equals("无")) {
				toExam();
			}
			break;
			
		case R.id.peixunxieyi_TextView:
			if (!peixunxieyi_TextView.getText().toString().trim().equals("无")) {
				toTrain();
			}
			break;
		case R.id.baoming_Button:
			//立即报名
			if (buttonType==0) {
				//判断手机号是否填写
				if (shouji_editText.getText().toString().trim().equals("")) {
					JToast.show(getApplicationContext(), "请输入手机号");
				}else if (!StringUtil.isMobileNO(shouji_editText.getText().toString().trim())) {
					JToast.show(getApplicationContext(), "请输入正确的手机号");
				}else {
					//如果需要签署协议则先判断是不是真的签署了协议
					if (isAgreement) {
						initNetWork_validateProtocol();
					}else {//否则直接报名
						try {
							initNetWork_Submit();
						} catch (UnsupportedEncodingException e) {
							JToast.show(getApplicationContext(), "您的手机系统不支持GBK编码");
						}
					}
				}
			}else {
				//取消报名
				initNetwork_cancel();
			}
			break;
		case R.id.shifouzhusu_ImageView:
			// Flips the lodging choice and shows or hides the arrival picker row, keeping the
			// icon, the label and isZhuSu in step.
			if (isZhuSu) {
				shifouzhusu_ImageView.setImageResource(R.drawable.push_close);
				shifouzhusu_TextView.setText("不需要");
				isZhuSu=false;
				zhusuanpai_Linearlayout.setVisibility(View.GONE);
			}else {
				shifouzhusu_ImageView.setImageResource(R.drawable.push_open);
				shifouzhusu_TextView.setText("需要");
				zhusuanpai_Linearlayout.setVisibility(View.VISIBLE);
				isZhuSu=true;
			}
			break;
		case R.id.date_TextView:
			// Builds a date picker that starts at the date captured by initDate.
			onCreateDialog(1).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels a registration. Unlike the other requests, it reads collegeurl and usercode directly
	 * from OA_Application and sends the user under UserCode.
	 */
	public void initNetwork_cancel(){
		String url=OA_Application.getInstance().collegeurl+"/College_new/OACollege_5_2!CancelRegister.action?server="+OA_Application.getInstance().servertype+"&id="
				+this.getIntent().getIntExtra("id", 0)+"&UserCode="+OA_Application.getInstance().usercode+"&type="
				+this.getIntent().getStringExtra("type");
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset) {
			
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try{
					JSONObject jsonHead=response.getJSONObject("head");
					// A head.status of 0 means the server refused, and its info text is shown. Any
					// other status counts as success.
					if (jsonHead.getInt("status")==0) {
						JToast.show(Activity_BaoMing.this, jsonHead.getString("info"));
					}else {
						JToast.show(Activity_BaoMing.this, "操作成功");
						//设置跳转flag值
						if (baomingType >=0) {
							setResult(2);
						}
						
					}
					// The activity finishes on refusal, on success and on a parse error alike.
					finish();
				}catch(JSONException e){
					JToast.show(Activity_BaoMing.this, "数据异常，取消失败");
					finish();
				}
			}
		});
	}
	
	
	/**
	 * Opens the agreement page in Activity_Protocol. toTrain builds the same URL, because "type"
	 * is already part of the query.
	 */
	private void toExam(){
		if (!OA_Application.getInstance().HTTP.startsWith("http://203.0.113.") && !OA_Application.getInstance().HTTP.startsWith("http://192.168")) {
		}
		String urlString=agreementurl+"/College_new/OACollege!toAddStudentAgreement.action?userid="+userCode+"&id="+
		getIntent().getIntExtra("id", 0)+"&type="+getIntent().getStringExtra("type")
		+"&server="+servertype;
		System.out.println(urlString);
		Intent intent=new Intent(Activity_BaoMing.this,Activity_Protocol.class);
		intent.putExtra("url", urlString);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void toTrain() {
		if (!OA_Application.getInstance().HTTP.startsWith("http://203.0.113.") && !OA_Application.getInstance().HTTP.startsWith("http://192.168")) {
		}
		String urlString=agreementurl+"/College_new/OACollege!toAddStudentAgreement.action?userid="+userCode+"&id="+
		getIntent().getIntExtra("id", 0)+"&type="+getIntent().getStringExtra("type")
		+"&server="+servertype;
		System.out.println(urlString);
		Intent intent=new Intent(Activity_BaoMing.this,Activity_Protocol.class);
		intent.putExtra("url", urlString);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Submits a sign-up. The phone number goes into the query as typed, while the remark and the
	 * arrival time are URL-encoded with the application charset.
	 */
	private void initNetWork_Submit() throws UnsupportedEncodingException{
		//是否住宿的参数
		int stay=0;
		// stay is 1 only when the lodging toggle is on.
		if (isZhuSu) {
			stay=1;
		}
		if (!OA_Application.getInstance().HTTP.startsWith("http://203.0.113.") && !OA_Application.getInstance().HTTP.startsWith("http://192.168")) {
		}
		String url=agreementurl+"/College_new/OACollege!setApply.action?"+
				"userid="+userCode+"&id="+
				getIntent().getIntExtra("id", 0)+"&type="+getIntent().getStringExtra("type")+
				"&phone="+shouji_editText.getText().toString().trim()+
				"&remark="+URLEncoder.encode(beizhu_EditText.getText().toString().trim(),OA_Application.getInstance().Charset)
				+"&stay="+stay+"&server="+servertype;
		// When lodging is on, both the date and the time must be picked. A missing one returns
		// early, after the URL is built but before any request is sent.
		if (isZhuSu) {
			if (date_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请选择日期");
				return;
			}
			if (time_TextView.getText().toString().trim().equals("")) {
				JToast.show(getApplicationContext(), "请选择时间");
				return;
			}
			// The arrival value is the date and the time joined by one space, for example "…-03-07
			// 09:05" after encoding.
			url+="&arrive="+URLEncoder.encode(date_TextView.getText().toString().trim()
		+" "+time_TextView.getText().toString().trim(),OA_Application.getInstance().Charset);
		}
		final String urlString=url;
				
		HttpUtil.get(url, new JsonHttpResponseHandler(OA_Application.getInstance().Charset){
			
			@Override
			public void onStart() {
				super.onStart();
				System.out.println("请求网络:"+urlString);
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				JToast.show(getApplicationContext(), "访问服务器失败，请稍后重试···");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response);
				try {
					String statusString=response.getString("status");
					// A status of "1" means success. With baomingType supplied the result is 2;
					// without it the result is 7 with the item id attached, and the shared refresh
					// flag is raised.
					if (statusString.equals("1")) {
						//报名
						if (baomingType >=0) {
							setResult(2);
						}else {
							//创建一个跳转
							{

								Intent intent=new Intent(Activity_BaoMing.this,Activity_Main6_0.class);
								intent.putExtra("id", getIntent().getIntExtra("id", 0));
								setResult(7, intent);
								OA_Application.getInstance().isRefreshListView=true;
							}
						}
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					// The server's info text is shown for both success and failure statuses.
					JToast.show(getApplicationContext(), response.getString("info"));
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}


	/**
	 * Builds the non-cancelable agreement prompt. Yes opens the exam or training agreement page
	 * according to "type", and No just closes the prompt.
	 */
	protected void initDialog() {
		View sViewDindan1 = LayoutInflater.from(this).inflate(
				R.layout.dialog_baoming, null);
		// 动态获取视图
		Button button_yes = (Button) sViewDindan1
				.findViewById(R.id.button_yes);
		Button button_no = (Button) sViewDindan1
				.findViewById(R.id.button_no);
		final Dialog dialogDindan1 = new Dialog(Activity_BaoMing.this, R.style.dialog);
		// 确定和取消监听式
		button_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogDindan1.dismiss();
				//考试的协议详情
				if (getIntent().getStringExtra("type").equals("exam")) {
					toExam();
				}else {
					//培训的协议详情
					toTrain();
				}
			}
		});

		button_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogDindan1.dismiss();
			}
		});
		dialogDindan1.setContentView(sViewDindan1);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// 控制dialog的位置
		dialogDindan1.setCancelable(false);
		dialogDindan1.setCanceledOnTouchOutside(false);
		// The window is centred with a 10dp vertical offset and a fixed width of 320dp, both
		// converted with dip2px.
		lp.x = 0;
		lp.y = dip2px(Activity_BaoMing.this,10);
		lp.width = dip2px(Activity_BaoMing.this,320); // 宽度
		dialogWindow.setAttributes(lp);
		dialogDindan1.show();
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel. At density 2.0, 320dp gives 640.5,
	 * which truncates to 640; at density 1.5, 10dp gives 15.5, which truncates to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Returns true for every key, so all key events are consumed here. Only back has an effect: it
	 * finishes with result 2.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(2);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return true;

	}
	
	/**
	 * Id 1 returns a date picker and id 2 returns a 24-hour time picker; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case 1:
			OnDateSetListener dateListener = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int day) {
					// The picker's month is zero-based. Month and day are zero-padded, so month 3
					// and day 7 become "-03-07" after the year.
					month = month + 1;
					dateHolder.year = year;
					dateHolder.month = month;
					dateHolder.day = day;
					
					if (month < 10) {
						date_TextView.setText(year + "-" + "0" + month
								+ "-" + day);
						if (day < 10) {
							date_TextView.setText(year + "-" + "0"
									+ month + "-" + "0" + day);
						}
					} else {
						date_TextView.setText(year + "-" + month + "-" + day);
						if (day < 10) {
							date_TextView.setText(year + "-" + month
									+ "-" + "0" + day);
						}
					}
				}
			};
			// mMonth is stored one-based by initDate, so 1 is subtracted here to get the picker's
			// zero-based month.
			dialog = new DatePickerDialog(this, dateListener, mYear, mMonth - 1,
					mDay);
			break;

		case 2:
			TimePickerDialog.OnTimeSetListener timeSetListener = new OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					dateHolder.hour = hourOfDay;
					dateHolder.minute = minute;
					// Hour and minute are zero-padded separately, so 9 and 5 give "09:05".
					if (hourOfDay < 10) {
						time_TextView
								.setText("0" + hourOfDay + ":" + minute);
						if (minute < 10) {
							time_TextView.setText("0" + hourOfDay + ":" + "0"
									+ minute);
						}
					} else {
						time_TextView.setText(hourOfDay + ":" + minute);
						if (minute < 10) {
							time_TextView.setText(hourOfDay + ":" + "0"
									+ minute);
						}
					}
				}
			};
			// The time picker always starts at 8:30, whatever was picked before.
			dialog = new TimePickerDialog(this, timeSetListener, 8, 30,
					true);
			break;

		default:
			break;
		}
		return dialog;
	}

	private class DateHolder {
		int year, month, day, hour, minute;
	}

	private DateHolder dateHolder = new DateHolder();

	private int mYear;

	private int mMonth;

	private int mDay;
	
	/**
	 * Captures today's date; the month is stored one-based, and onCreateDialog subtracts 1 from it
	 * again.
	 */
	private void initDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}	
	
	/**
	 * Asks the server whether the agreement has been signed before submitting. A status of "0"
	 * stops with a toast; any other status calls initNetWork_Submit.
	 */
	private void initNetWork_validateProtocol() {
		// The body of this condition is empty; the URL below is built the same way in both cases.
		if (!OA_Application.getInstance().HTTP
				.startsWith("http://203.0.113.")
				&& !OA_Application.getInstance().HTTP
				.startsWith("http://192.168")) {
		}
		String url = agreementurl
				+ "/College_new/OACollege!checkAgreement.action?userid="
				+ userCode + "&id=" + getIntent().getIntExtra("id", 0)
				+ "&type=" + getIntent().getStringExtra("type")
				+ "&server="+servertype;
		HttpUtil.get(url, new MyJsonResponseHandler(url, this, OA_Application.getInstance().Charset, true)
		{
			@Override
			public void onExecute(JSONObject response)	{
				try {
					if (response.getString("status").equals("0")) {
						JToast.show(getApplicationContext(), "请先签署协议再报名");
					}else {
						try {
							//请求完状态，请求网络提交报名
							initNetWork_Submit();
						} catch (UnsupportedEncodingException e) {
							JToast.show(getApplicationContext(), "您的手机系统不支持GBK的编码");
						}
					}
				} catch (JSONException e) {
					// A reply without a status key shows the shared JSON error toast, and nothing
					// is submitted.
					Util_Toast.show_Exception_Json(getApplicationContext());
				}
			}
			
		});
	}
	
}
