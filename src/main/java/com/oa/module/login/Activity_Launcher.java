/*
 * Decides where the app goes at launch and, when credentials are saved, logs the user in
 * automatically. onCreate writes first-run defaults, starts or stops push, and calls init. On a
 * background thread, init reads the saved username and password and then opens the guide, falls
 * back to the login screen after a pause, or posts message 888 to the handler. The handler starts
 * a device-binding check, skipped for one account, whose answer leads to the login request, a
 * rebind dialog or the login screen with a refusal message. Both requests send an ID from
 * getFileDeviceID, which also refills the deviceInfo and dao fields that the binding callbacks
 * save.
 */
package com.oa.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.bind.Activity_BindExplain;
import com.oa.module.boot.Broadcast_boot;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.push.Utils;
import com.oa.util.domain.DeviceInfo;
import com.oa.utils.EmailUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.MD5;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Launcher extends Activity {
	private OA_Application application;
	/**
	 * sp is the "OA" store holding the saved credentials; sharedPreferences is the "first" store
	 * holding the first-launch flags.
	 */
	private SharedPreferences sp,sharedPreferences;
	private String username, password;
	/**
	 * onCreate first reads this from "isFirst_OA_5.24", then init overwrites it from
	 * "isFirst_6_0"; only that second value decides whether the guide opens.
	 */
	private boolean isFirst;

	/**
	 * Both fields are rebuilt on every getFileDeviceID call, and the binding callbacks save this
	 * record through dao.
	 */
	DeviceInfo deviceInfo;
	Dao<DeviceInfo, Integer> dao;

	/**
	 * Message 888 moves the binding check from init's background thread onto the thread that owns
	 * this handler. Any exception while building the request sends the user to the login screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				try {
					initNetWork_Validate();
				} catch (UnsupportedEncodingException e) {
					JToast.show(getApplicationContext(), "您的系统编码格式不支持GBK");
					gotoActivity_Login();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					gotoActivity_Login();
				} catch (IOException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "SD卡写入数据失败");
					gotoActivity_Login();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Broadcast_boot.onOSOnAlarmInit(getApplicationContext());//注册一个全局定时器
		// Cleared on every launch; nothing in this class sets them again.
		OA_Application.getInstance().head_Bitmap = null;
		OA_Application.getInstance().sign = null;
		application = OA_Application.getInstance();
		sp = getSharedPreferences("OA", Context.MODE_PRIVATE);// 私有数据
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏

		setContentView(R.layout.activity_launcher);
		
		sharedPreferences = getSharedPreferences("first", Context.MODE_PRIVATE);
		isFirst = sharedPreferences.getBoolean("isFirst_OA_5.24", true);
		// On a first run, push is switched on and the reminder defaults are written before the
		// push check below reads "isPush", so that check sees true.
		if(isFirst){//判断是否第一次启动软件
			//消息推送设置
			SharedPreferences sp = getSharedPreferences("pushSet", Context.MODE_PRIVATE);
			Editor editor_sp = sp.edit();
			editor_sp.putBoolean("isPush", true);
			editor_sp.commit();
			
			sp = getSharedPreferences("oa_setting", Context.MODE_PRIVATE);
			editor_sp = sp.edit();
			editor_sp.putString("wranTime", "10:00");//提醒时间
			editor_sp.putBoolean("isOpenWarn", true);//是否提醒
			editor_sp.putString("zhouqi", "allday");
			editor_sp.commit();
		}
		init();
		// This local sp shadows the field; the field still points at the "OA" store that init
		// reads.
		SharedPreferences sp = getSharedPreferences("pushSet", Context.MODE_PRIVATE);
		if(sp.getBoolean("isPush", true)){
			// 0：以api_key方式登录推送服务
			PushManager.startWork(getApplicationContext(), 0, 
					Utils.getMetaValue(getApplicationContext(), "api_key"));
			PushManager.enableLbs(getApplicationContext());
		}else{
			PushManager.stopWork(getApplicationContext());
		}
	}

	private void initNetWork_Validate() throws NoSuchAlgorithmException, IOException{
		// Account "1004" skips the binding check and goes straight to the login request.
		if(username.equals("1004")){//该账号跳过设备绑定验证
			initNetWork();
		}else{
			// The password is never sent as entered: the value is MD5(username + MD5(password)),
			// so username u with password p sends MD5("u" + MD5("p")). The username is URL-encoded
			// as GBK. getFileDeviceID runs while the URL is built, so deviceInfo and dao are fresh
			// for this request's callbacks.
			String url = application.HTTP
					+ "phone5_31.do?method=validateBind&username="+URLEncoder.encode(username,"GBK")+
					"&password="+
					MD5.getMD5(username + MD5.getMD5(password)
					) + 
					"&deviceToken="+getFileDeviceID();
			HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_Launcher.this, OA_Application.getInstance().Charset) {
				@Override
				public void onfail(JSONObject response) {
					super.onfail(response);
					JToast.show(getApplicationContext(), "访问服务器失败，请稍后重试···");
					gotoActivity_Login();
				}
				@Override
				public void onExecute(JSONObject response) {
					try {
						int status = response.getInt("status");
						// Status 0 is a refusal: the server's info text is shown and the user
						// returns to login.
						if(status==0){
							JToast.show(getApplicationContext(), response.getString("info"));
							gotoActivity_Login();
						}else{
							// For any other status, isCanModify chooses the path, and each case
							// first stores this attempt and its result text in the local device
							// table.
							int isCanModify = response.getInt("isCanModify");
							switch (isCanModify) {
							case 0://可以登录，账号、设备码通过验证
								deviceInfo.setValidateResult("验证通过,isCanModify="+isCanModify);
								dao.create(deviceInfo);
								
								initNetWork();
								break;

							case 1://可以登录，账号通过验证，设备码被拒绝，需要重新绑定
								deviceInfo.setValidateResult("验证通过,isCanModify="+isCanModify);
								dao.create(deviceInfo);
								
								// Case 1 waits for the user. The underlined link opens the binding
								// explanation. The "确定" button, registered as the negative button,
								// marks the record as a rebind, saves it and starts the login.
								// "取消" only closes the dialog and leaves the launcher on screen.
								AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Launcher.this);
								 builder.setTitle("温馨提示");
								 View view = LayoutInflater.from(Activity_Launcher.this).inflate(R.layout.dialog_validate, null);
								 TextView detail = (TextView) view.findViewById(R.id.detail_TextView);
								 detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
								 detail.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Activity_Launcher.this, Activity_BindExplain.class);
										startActivity(intent);
									}
								});;
								 builder.setView(view);
								 builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The record is saved again, this time with the rebind
										// flag set, before the login request starts.
										deviceInfo.setReBind(true);
										try {
											dao.create(deviceInfo);
											initNetWork();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (NoSuchAlgorithmException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
											JToast.show(getApplicationContext(), "SD卡写入数据失败");
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								});
								 builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								 builder.create().show();
								 
								break;
							case 2:
								deviceInfo.setValidateResult("验证不通过,isCanModify="+isCanModify);
								dao.create(deviceInfo);
								
								// Case 2 sends the user to login with the server's refusal text.
								// It then reads every stored device record and mails them with the
								// username on a new thread, so the mail send does not run on this
								// callback's thread.
								gotoActivity_Login_Cannot(response.getString("info"));
								
								final List<DeviceInfo> deviceInfos = dao.queryForAll();
								new Thread(){

									@Override
									public void run() {
										EmailUtil.sendMailReport(deviceInfos, username);
									}
								}.start();
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "服务器返回数据异常");
						gotoActivity_Login();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "SD卡写入数据失败");
					} catch (SQLException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "数据库初始化异常");
					}
				}
			});
		}
	}

	/**
	 * 开启欢迎界面：获取登录的用户信息（全局）
	 */
	private void init() {
		// The 6.0 flag is read on the calling thread; the credential reads and the navigation
		// below run on a new thread.
		isFirst = sharedPreferences.getBoolean("isFirst_6_0", true);
		new Thread(){
			public void run() {
				username = sp.getString("username", "");
				password = sp.getString("password", "");
				// When the "md5" flag is set, the password comes from base64-decoding
				// "password_secret" instead of the plain "password" entry.
				if(sp.getBoolean("md5", false)){
					password = StringUtil.base64Decoder(sp.getString("password_secret", ""));
				}
				
				// Exactly one branch runs. The first 6.0 launch opens the guide; a missing
				// username or password waits three seconds and then opens login; otherwise message
				// 888 starts the binding check through the handler.
				if(isFirst){//6.0版本第一次启动
					Intent intent = new Intent(Activity_Launcher.this, Activity_Guide.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}else if (username.equals("") || password.equals("")) {
					toLogin(this);
				} else {
					handler.sendEmptyMessage(888);
				}
				// The flag is cleared after whichever branch ran, so the guide appears only on the
				// first launch that reads this key.
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirst_6_0", false);
				editor.commit();
			};
			
			private void toLogin(Thread thread) {
				try {
					// The sleep blocks only this background thread, keeping the launch screen up
					// for 3000 ms; an interrupt skips the jump to login.
					thread.sleep(3000);
					gotoActivity_Login();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The 30000 ms timeout is set on the inner httpClient field, not on this instance.
	 */
	public class MyAsyncHttpClient extends AsyncHttpClient {
		private AsyncHttpClient httpClient = new AsyncHttpClient();

		public MyAsyncHttpClient() {
			httpClient.setTimeout(30000);
		}
	}

	/**
	 * 网络访问：获取登录的用户信息
	 * @throws IOException 
	 * @throws NoSuchAlgorithmException 
	 */
	private void initNetWork() throws NoSuchAlgorithmException, IOException {
		// 组合URL地址
		final String url = application.HTTP
				+ "phone5_61.do?method=login&username="+URLEncoder.encode(username,OA_Application.getInstance().Charset)+"&password="+
				MD5.getMD5(username + MD5.getMD5(password)) + 
				"&deviceType="+"android"+
				"&deviceToken="+getFileDeviceID();
		// Login request: the password is hashed the same way as in the binding check, but the
		// username uses the application charset and deviceType is "android". getFileDeviceID runs
		// again and replaces deviceInfo. The response is decoded as GBK.
		HttpUtil.get(url ,new JsonHttpResponseHandler("GBK") {
			@Override
			public void onStart() {
				super.onStart();
				System.out.println("请求网络:" + application.HTTP + "phone5_61.do?method=login");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				try {
					int status = response.getInt("status");
					// Status 1 copies the user profile into the application singleton. A missing
					// key throws JSONException, which the catch below turns into a return to
					// login.
					if (status == 1) {
						application.usercode = username;
						application.key = response.getString("key");//登录用户信息，全局保存
						application.userid = response.getString("userid");
						application.username = response.getString("username");
						application.departments = response.getString("departments");
						application.usermobile = response.getString("usermobile");
						
						application.useremail = response.getString("useremail");
						application.usercard = response.getString("usercard");
						application.usergrade = response.getString("usergrade");
						application.daysoff = response.getString("daysoff");
						application.usercontype = response.getString("usercontype");
						
						application.notiming = response.getString("notiming");
						
						application.HETONG_TYPE = response.getString("monthclaims");
						application.headimage = response.getString("headimage");
						application.logincount = response.getString("logincount");
						application.lastlogin = response.getString("lastlogin");
						
						application.version = response.getString("version");
						application.updateurl = response.getString("updateurl");
						application.updatecontent = response.getString("updatecontent");
						application.prms = response.getString("prms");
						application.servertype = response.getString("servertype");
						application.collegeurl =  response.getString("collegeurl");
						application.isForceUpdate = response.getBoolean("isForceUpdate");//是否强制升级
						application.integral = response.getInt("integral");//积分
						application.agreement = response.getJSONObject("agreement");//互换协议
						application.leaveOffice = response.getJSONObject("leaveOffice");//离职协议
						application.isShowRemind = response.getInt("isShowRemind");
						
						// This local flag shadows the field and reads "isFirst_OA_5.24", which
						// onCreate seeded. The first successful login clears it and opens
						// Activity_NewModule. Later logins open the main screen with the
						// "safetyAlert" and "type" values as extras.
						SharedPreferences sharedPreferences = getSharedPreferences("first", Context.MODE_PRIVATE);
						boolean isFirst = sharedPreferences.getBoolean("isFirst_OA_5.24", true);
						Intent intent = null;
						if(isFirst){//判断是否第一次启动软件
							Editor editor = sharedPreferences.edit();
							editor.putBoolean("isFirst_OA_5.24", false);
							editor.commit();
							intent = new Intent(Activity_Launcher.this, Activity_NewModule.class);
						}else{
							 intent = new Intent(Activity_Launcher.this, Activity_Main6_0.class);
							 intent.putExtra("content", 
							 response.getString("safetyAlert"));
							 intent.putExtra("type", 
							 response.getString("type"));
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						finish();
					} else {
						Toast.makeText(Activity_Launcher.this,
								response.getString("info") + "！请重新输入···",
								Toast.LENGTH_SHORT).show();
						gotoActivity_Login();
					}
				} catch (JSONException e) {
					JToast.show(getApplicationContext(), "服务器返回数据异常");
					e.printStackTrace();
					gotoActivity_Login();
				}
			}

			// Both failure callbacks end here; the JSON variant calls this one with a null body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				JToast.show(getApplicationContext(), "访问服务器失败");
				gotoActivity_Login();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				onFailure(statusCode, headers, (String) null, e);
			}
		});
	}

	/**
	 * Returns the ID sent with requests, preferring one kept in OA/con.cfg on external storage,
	 * which outlives the app's own data. It records the ID's source (telephony, file or written)
	 * in a new deviceInfo stamped with the current time and month.
	 */
	public String getFileDeviceID() throws IOException {//思路：无论程序是否被删，都可以获得相对固定的一台设备。
		deviceInfo = new DeviceInfo();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat monthFomat = new SimpleDateFormat("yyyy-MM");
		deviceInfo.setDate(timeFormat.format(new Date()));
		deviceInfo.setMonth(monthFomat.format(new Date()));
		deviceInfo.setUserCode(username);
		try {
			// If the DAO lookup fails, dao keeps whatever it held before and only a toast is
			// shown.
			dao = OA_Application.getInstance().dataHelper_Device.getDao(DeviceInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		
		String deviceID = "";
		File baseFile = new File(Environment.getExternalStorageDirectory()+"/OA");
		if(!baseFile.exists()){
			baseFile.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()+"/OA/con.cfg");
		// When the file is absent, the telephony ID is used. It is written to the file only when
		// it is unusable, so a usable telephony ID is read again on each call.
		if(!file.exists()){
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
			deviceInfo.setDeviceIDFromDevice(deviceID);
			// A null, blank or all-zero ID is replaced by 14 random digits, each
			// (int)(Math.random()*10) in 0..9, for example 40718293650142. The digits are saved to
			// con.cfg and read back by the branch below on later calls.
			if(deviceID==null||deviceID.trim().length()==0||deviceID.equals("000000000000000")){
				file.createNewFile();
				// 设备码无效时生成14位随机数字
				deviceID = "";
				for (int i = 0; i < 14; i++) {
					deviceID += (int)(Math.random()*10);
				}
				OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(file));
				ow.write(deviceID);
				deviceInfo.setDeviceIDWriteToFile(deviceID);
				ow.flush();
				ow.close();
				deviceInfo.setDeviceIDtoLogin(deviceID);
				return deviceID;
			}else{
				deviceInfo.setDeviceIDtoLogin(deviceID);
				return deviceID;
			}
		}else{
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the file is used as the ID.
			deviceID = br.readLine();
			br.close();
			deviceInfo.setDeviceIDFromFile(deviceID);
			deviceInfo.setDeviceIDtoLogin(deviceID);
			return deviceID;
		}
	}
	
	
	/**
	 * 跳转：登录界面
	 */
	private void gotoActivity_Login() {
		// Opens login with the slide animation and finishes the launcher, so Back does not return
		// to it.
		Intent intent = new Intent(Activity_Launcher.this, Activity_Login.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
	
	/**
	 * 跳转：登录界面（不可登录提示）
	 */
	private void gotoActivity_Login_Cannot(String message) {
		Intent intent = new Intent(Activity_Launcher.this, Activity_Login.class);
		// Same as gotoActivity_Login, but adds the "cannot" flag and the server message as extras.
		intent.putExtra("cannot", true);
		intent.putExtra("message", message);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
