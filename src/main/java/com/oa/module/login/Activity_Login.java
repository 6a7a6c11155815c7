/*
 * Shows the login screen with any saved credentials filled in, then logs the user in through two
 * HTTP requests in sequence. After the local checks in validate, initNetWork_Validate asks the
 * server whether this user may log in from this device. The device is identified by
 * getFileDeviceID, which also builds a DeviceInfo record and fetches its DAO. Depending on the
 * reply's isCanModify value, that record is stored and the code either calls initNetWork, offers
 * rebinding, or blocks the login and emails a report. initNetWork sends the login, copies the
 * reply's profile fields into the shared application object, saves the username and encoded
 * password, and opens the next screen.
 */
package com.oa.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.bind.Activity_BindExplain;
import com.oa.module.car.Activity_Caruser;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.util.domain.DeviceInfo;
import com.oa.utils.EmailUtil;
import com.oa.utils.HttpUtil;
import com.oa.utils.MD5;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.StringUtil;
import com.oa.view.JProgressDialog;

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

public class Activity_Login extends Activity implements View.OnClickListener {

	private Button login_Button;

	private ImageView selectServer_ImageView;

	private EditText username_EditText;

	private EditText password_EditText;

	private OA_Application application;

	private TextView banquan_TextView;

	/**
	 * Preferences file "OA" holding username, password, password_secret, the md5 flag and userid;
	 * initView reads it and a successful login writes it.
	 */
	SharedPreferences sp;
	
	private TextView tv_login_car;
	/**
	 * Record of the current device check; each getFileDeviceID call replaces it, and the response
	 * handlers store it through dao once the server answers.
	 */
	DeviceInfo deviceInfo;
	/**
	 * DAO for DeviceInfo rows; it is obtained in getFileDeviceID, so it stays null until the first
	 * request URL is built, and also stays null if getDao throws.
	 */
	Dao<DeviceInfo, Integer>dao;

	JProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sp must be set before initView runs, because initView reads the stored credentials from
		// it.
		sp = getSharedPreferences("OA", Context.MODE_PRIVATE);

		progressDialog = JProgressDialog.createDialog(this);
		application = OA_Application.getInstance();
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		initView();

		// Another screen can open this one with the boolean extra "cannot" set to true and a
		// "message" extra; that message is then shown at once in the blocking dialog.
		if (getIntent().getBooleanExtra("cannot", false)) {
			cannotLoginDialog(getIntent().getStringExtra("message"));
		}

	}

	private void initView() {
		selectServer_ImageView = (ImageView) findViewById(R.id.selectServer_ImageView);
		selectServer_ImageView.setOnClickListener(this);

		login_Button = (Button) findViewById(R.id.login_Button);
		login_Button.setOnClickListener(this);

		username_EditText = (EditText) findViewById(R.id.username_EditText);
		password_EditText = (EditText) findViewById(R.id.password_EditText);

		banquan_TextView = (TextView) findViewById(R.id.banquan_TextView);
		tv_login_car = (TextView) findViewById(R.id.tv_login_car);
		tv_login_car.setOnClickListener(this);

		String username = sp.getString("username", "");
		String password;
		// When the md5 flag is true, the password was saved Base64-encoded under password_secret
		// by initNetWork and is decoded here; otherwise the plain password key is used.
		if (sp.getBoolean("md5", false)) {
			password = sp.getString("password", "");
			password = sp.getString("password_secret", "");
			password = StringUtil.base64Decoder(password);
		} else {
			password = sp.getString("password", "");
		}

		if (!username.equals("")) {
			username_EditText.setText(username);
		}
		if (!password.equals("")) {
			password_EditText.setText(password);
		}

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(date);

		if (Integer.parseInt(year) > 2013) {
			banquan_TextView.setText(getString(R.string.copyright) + "-" + year
					+ " Sample Software Co.");
		} else {
			banquan_TextView.setText(getString(R.string.copyright)
					+ " Sample Software Co.");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_Button:
			if (validate()) {
				try {

					// Login only starts here after validate passes; the IOException comes from
					// writing the device ID file on external storage, which is why this case shows
					// the storage-write toast.
					initNetWork_Validate();// 登录前验证点击登录的手机设备是否有权限

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "sd卡写入数据失败");

				}
			}
			break;
		case R.id.tv_login_car:
			// 车辆
			Intent it = new Intent(this,Activity_Caruser.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.selectServer_ImageView:
			Intent intent = new Intent(this, Activity_SelectServer.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	private void initNetWork_Validate() throws NoSuchAlgorithmException,
			IOException {
		// Username "1004" skips the device check and logs in directly, so no DeviceInfo row is
		// stored for it.
		if (username_EditText.getText().toString().equals("1004")) {
			initNetWork();
			return;
		}
		// The password is sent as MD5(username + MD5(password)), and the username is URL-encoded
		// in GBK; getFileDeviceID runs while this URL is built, and as a side effect it resets
		// deviceInfo and loads dao.
		String url = application.HTTP + "phone5_31.do?method=validateBind&username="
				+ URLEncoder.encode(username_EditText.getText().toString(), "GBK")
				+ "&" + "password="
				+ MD5.getMD5(username_EditText.getText().toString()
						+ MD5.getMD5(password_EditText.getText().toString()))
				+ "&deviceToken=" + getFileDeviceID();
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_Login.this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				JToast.show(getApplicationContext(),
						"访问服务器失败，请稍后重试···");
			}

			@Override
			public void onExecute(final JSONObject response) {

				try {
					// Status 0 means the check failed, with the reason in info; any other status
					// means the login is allowed, and isCanModify then picks the next step: 0 logs
					// in, 1 offers rebinding, 2 blocks the login.
					int status = response.getInt("status");
					if (status == 0) {
						// 验证失败，提示服务器返回的信息
						JToast.show(getApplicationContext(),
								response.getString("info"));
					} else {// 此用户此设备允许登陆
						int isCanModify = response.getInt("isCanModify");
						switch (isCanModify) {
						case 0:// 设备验证通过，允许直接登陆，不重新绑定此设备
							deviceInfo.setValidateResult("验证通过,isCanModify="
									+ isCanModify);
							dao.create(deviceInfo);
							
							initNetWork();
							break;
						case 1:// 设备验证通过，是否重新绑定此设备
							deviceInfo.setValidateResult("验证通过,isCanModify="
									+ isCanModify);
							dao.create(deviceInfo);
							
							// Rebinding dialog: "确定" dismisses it, sets reBind to true on the
							// record, stores it and logs in; "取消" only stores the record and
							// dismisses, without logging in.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Activity_Login.this);
							builder.setTitle("温馨提示");
							View view = LayoutInflater.from(
									Activity_Login.this).inflate(
									R.layout.dialog_validate, null);
							TextView detail = (TextView) view
									.findViewById(R.id.detail_TextView);
							// Underlines the detail text so it reads as a link; tapping it opens
							// the binding explanation screen.
							detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
							detail.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(
											Activity_Login.this,
											Activity_BindExplain.class);
									startActivity(intent);
								}
							});
							builder.setView(view);
							builder.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											deviceInfo.setReBind(true);
											try {
												
												
												dao.create(deviceInfo);// 插入验证数据库后执行登录操作
												
												initNetWork();
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (NoSuchAlgorithmException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (SQLException e) {
												e.printStackTrace();
											}
											
										}
									});

							builder.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												dao.create(deviceInfo);
											} catch (SQLException e) {
												e.printStackTrace();
											}//记录取消验证结果
											dialog.dismiss();
										}
									});
							builder.create().show();
							break;
						case 2:// 设备验证不通过，提示
							deviceInfo.setValidateResult("验证不通过,isCanModify="
									+ isCanModify);
							// The blocking dialog is shown before the record is stored;
							// queryForAll then passes every stored DeviceInfo row, not just this
							// attempt, to the mail report.
							cannotLoginDialog(response.getString("info"));
							dao.create(deviceInfo);
							//验证不通过，发送邮件报告
							final List<DeviceInfo> deviceInfos=dao.queryForAll();
							// The mail is sent on a separate thread so the network I/O does not
							// block the UI thread; the username is read from the view inside that
							// thread.
							new Thread() {
								public void run() {
									List<DeviceInfo> deviceInfosClone=deviceInfos;
									EmailUtil.sendMailReport(deviceInfosClone,Activity_Login.this.username_EditText.getText().toString().trim());
								}
							}.start();
							break;

						default:
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
					// SQLException can come from dao.create or from queryForAll in the branches
					// above.
					JToast.show(getApplicationContext(), "数据库初始化异常");
				}
			}

		});
	}

	/**
	 * Returns the device ID sent to the server and fills a fresh deviceInfo with the date, month,
	 * username and the source of the ID. If OA/con.cfg exists on external storage, its first line
	 * is the ID. Otherwise the ID comes from TelephonyManager; if that gives null, a blank value
	 * or the fixed value checked below, a random 14-digit ID is written to the file so later calls
	 * reuse it. A usable telephony ID is not written, so that path repeats on every call.
	 */
	public String getFileDeviceID() throws IOException{
		//初始化验证数据库对象
		deviceInfo=new DeviceInfo();
		String deviceID="";
		deviceInfo=new DeviceInfo();
		
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat monthFomat=new SimpleDateFormat("yyyy-MM");
		
		deviceInfo.setDate(dateFormat.format(new Date()));//验证日期
		deviceInfo.setMonth(monthFomat.format(new Date()));//月份
		deviceInfo.setUserCode(username_EditText.getText().toString());//用户名
		try {
			// A getDao failure only shows a toast and leaves dao unchanged.
			dao=OA_Application.getInstance().dataHelper_Device.getDao(DeviceInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		
		File file;
		File file2;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;
		
		// The OA directory must exist before createNewFile can make the file inside it.
		file2 = new File(Environment.getExternalStorageDirectory() + "/OA");
		if(!file2.exists()){
			file2.mkdirs();
		}
		
		file = new File(Environment.getExternalStorageDirectory()
				+ "/OA/con.cfg");
		
		if (!file.exists()) {// 文件不存在创建文件
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			deviceInfo.setDeviceIDFromDevice(device_id);
			if(device_id==null||device_id.trim().length()==0||device_id.equals("000000000000000")){//当前手机无法获得设备编号
				file.createNewFile();
				// Each of the 14 passes appends one digit from 0 to 9, because Math.random()*10
				// lies in [0,10) and the cast truncates; for example 0.73*10 gives 7.
				for (int i = 0; i < 14; i++) {
					deviceID = deviceID + (int) (Math.random() * 10);
				}
				OutputStreamWriter ow = new OutputStreamWriter(
						new FileOutputStream(file));
				ow.write(deviceID);
				deviceInfo.setDeviceIDWriteToFile(deviceID);//记录写入设备文件的设备编号
				ow.flush();
				ow.close();
				deviceInfo.setDeviceIDtoLogin(deviceID);//记录最终传给服务器的设备编号
				return deviceID;
			}else{
				deviceID=device_id;
				deviceInfo.setDeviceIDtoLogin(deviceID);
			}
			
		} else {
			inputStreamReader=new InputStreamReader(
					new FileInputStream(file));
			bufferedReader=new BufferedReader(inputStreamReader);
			// Only the first line is used; readLine returns null for an empty file, and that null
			// becomes the ID.
			deviceID=bufferedReader.readLine();
			bufferedReader.close();
			deviceInfo.setDeviceIDFromFile(deviceID);//记录设备文件里存的设备编号
			deviceInfo.setDeviceIDtoLogin(deviceID);
		}
		return deviceID;
	}
	
	private void initNetWork() throws NoSuchAlgorithmException, IOException {

		// Sends the same user and password hash as the device check, plus deviceType android;
		// getFileDeviceID runs again here, so deviceInfo is rebuilt before this login request.
		String url = application.HTTP + "phone5_61.do?method=login&username="
				+ URLEncoder.encode(username_EditText.getText().toString(), "GBK")
				+ "&" + "password="
				+ MD5.getMD5(username_EditText.getText().toString()
						+ MD5.getMD5(password_EditText.getText().toString()))
				+ "&deviceType=" + "android" + "&" + "deviceToken="
				+ getFileDeviceID();// 设备号
		HttpUtil.get(url, new MyJsonResponseHandler(url, Activity_Login.this,
				OA_Application.getInstance().Charset) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				System.out.println(e);
				JToast.show(getApplicationContext(),
						"访问服务器失败，请稍后重试···");
			}

			@Override
			public void onExecute(final JSONObject response) {
				// On status 1, each field of the reply is copied into application; any missing key
				// makes the getter throw JSONException, which shows the bad-data toast, skips
				// saving and leaves the user on this screen.
				super.onExecute(response);
				SharedPreferences.Editor editor;
				try {
					int status = response.getInt("status");
					if (status == 1) {
						application.usercode = username_EditText.getText()
								.toString().trim();
						application.key = response.getString("key");
						application.userid = response.getString("userid");
						application.username = response.getString("username");
						application.departments = response
								.getString("departments");
						application.usermobile = response
								.getString("usermobile");
						application.useremail = response.getString("useremail");
						application.usercard = response.getString("usercard");
						application.usergrade = response.getString("usergrade");
						application.daysoff = response.getString("daysoff");
						application.usercontype = response
								.getString("usercontype");
						application.notiming = response.getString("notiming");

						application.HETONG_TYPE = response
								.getString("monthclaims");
						application.headimage = response
								.getString("headimage");
						application.logincount = response
								.getString("logincount");
						application.lastlogin = response.getString("lastlogin");
						application.version = response.getString("version");
						application.updateurl = response.getString("updateurl");
						application.updatecontent = response
								.getString("updatecontent");
						application.prms = response.getString("prms");
						application.servertype = response
								.getString("servertype");
						application.collegeurl = response
								.getString("collegeurl");
						application.isForceUpdate = response
								.getBoolean("isForceUpdate");

						application.integral = response.getInt("integral");
						application.agreement = response
								.getJSONObject("agreement");
						application.leaveOffice = response
								.getJSONObject("leaveOffice");
						application.isShowRemind = response
								.getInt("isShowRemind");

						// The plain password is cleared and its Base64 form is stored under
						// password_secret with md5 set to true, matching how initView reads it
						// back.
						editor = sp.edit();

						editor.putString("username",
								username_EditText.getText().toString());
						editor.putString("password", "");
						editor.putString("password_secret", StringUtil
								.base64Encoder(password_EditText.getText()
										.toString()));
						editor.putBoolean("md5", true);
						editor.putString("userid", application.userid);
						editor.commit();

						SharedPreferences sharedPreferences = Activity_Login.this
								.getSharedPreferences("first", Context.MODE_PRIVATE);
						// The flag isFirst_OA_5.24 in the "first" preferences defaults to true.
						// The first successful login therefore shows Activity_NewModule once and
						// clears the flag; later logins open the main screen with the safetyAlert
						// and type extras.
						boolean isFirst = sharedPreferences.getBoolean(
								"isFirst_OA_5.24", true);
						Intent intent;
						if (isFirst) {
							SharedPreferences.Editor tmp = sharedPreferences.edit();// 说明在这版本第一次登录
							tmp.putBoolean("isFirst_OA_5.24", false);
							tmp.commit();
							intent = new Intent(Activity_Login.this,
									Activity_NewModule.class);
						} else {
							intent = new Intent(Activity_Login.this,
									Activity_Main6_0.class);
							intent.putExtra("content",
									response.getString("safetyAlert"));// 安全提醒
							intent.putExtra("type", response.getString("type"));
						}
						startActivity(intent);// 登录跳转到主界面
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						// Finishing removes the login screen, so Back from the next screen does
						// not return here.
						finish();

					} else {
						// Any status other than 1 shows the server's info text followed by a
						// prompt to enter the details again.
						Toast.makeText(
								Activity_Login.this,
								response.getString("info") + "！请重新输入···",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					JToast.show(getApplicationContext(),
							"服务器返回数据异常");
				}
			}

		});

	}

	/**
	 * Checks in order for an empty username, an empty password, a space inside the trimmed
	 * username, and a space inside the trimmed password. The first check that fails focuses its
	 * field, sets an error and returns false. Only trimmed text is checked, so " abc " passes
	 * while "a b" fails.
	 */
	private boolean validate() {
		if (username_EditText.getText().toString().trim().equals("")) {
			username_EditText.requestFocus();
			username_EditText.setError("请输入用户名");
			return false;
		} else if (password_EditText.getText().toString().trim().equals("")) {
			password_EditText.requestFocus();
			password_EditText.setError("请输入密码");
			return false;
		} else {
			if (!username_EditText.getText().toString().trim().equals("")
					&& username_EditText.getText().toString().trim()
							.contains(" ")) {
				username_EditText.requestFocus();
				username_EditText.setError("用户名中不能含有空格");
				return false;
			}

			if (!password_EditText.getText().toString().trim().equals("")
					&& password_EditText.getText().toString().trim()
							.contains(" ")) {
				password_EditText.requestFocus();
				password_EditText.setError("密码中不能含有空格");
				return false;
			}
			return true;
		}

	}

	/**
	 * Back closes the screen with the right-slide animation and consumes the key; every other key
	 * goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Shows the message in the validation layout with an underlined link to the binding
	 * explanation; its single button only dismisses the dialog, so the user stays on the login
	 * screen.
	 */
	private void cannotLoginDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Login.this);
		builder.setTitle("温馨提示");
		View view = LayoutInflater.from(Activity_Login.this).inflate(
				R.layout.dialog_validate, null);
		TextView detail = (TextView) view.findViewById(R.id.detail_TextView);
		TextView message_TextView = (TextView) view
				.findViewById(R.id.message_TextView);
		detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		message_TextView.setText(message);
		detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Login.this,
						Activity_BindExplain.class);
				startActivity(intent);
			}
		});
		builder.setView(view);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});

		
		builder.create().show();
	}
}
