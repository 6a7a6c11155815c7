/*
 * Holds the process-wide state in one Application object. onCreate stores it in a static field for
 * getInstance, restores the server base address from preferences, fixes the charset, creates the
 * database helpers and routes crash reports through ACRA to IOReportSender. The public user fields
 * are filled by other code after login and are read anywhere through getInstance. outside rewrites
 * an outside-server address by looking up its host:port in the "outside_servers" preferences.
 */
package com.oa.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.oa.util.dao.DataHelper;
import com.oa.util.dao.DataHelper_Car;
import com.oa.util.dao.DataHelper_Device;
import com.oa.util.dao.DataHelper_FaPiao;
import com.oa.util.dao.DataHelper_Invoice;
import com.oa.util.dao.DataHelper_Month;
import com.oa.util.dao.DataHelper_MonthImage;
import com.oa.util.domain.MonthTrafficCityBean;
import com.oa.util.domain.MonthTrafficProvinceBean;
import com.oa.util.email.IOReportSender;
import com.oa.utils.Util_ImageLoader;
import com.oa.utils.Util_XML;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONObject;

import java.util.List;

/**
 * 全局Application：保存登录用户信息、服务器地址和数据库工具类。
 * 崩溃信息通过ACRA交给IOReportSender发送邮件。
 */
@ReportsCrashes(formKey = "")
public class OA_Application extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static OA_Application instance;

	// 定时提醒的PendingIntent请求码
	public static final int alarmPId = 0;
	// 定时提醒时间（关闭时为"OFF"）
	public static String time;

	// 服务器地址，以"/"结尾
	public String HTTP;
	// 请求和返回数据的编码
	public String Charset;

	// 登录返回的用户信息
	public String key;
	public String userid;
	public String username;
	public String usercode;// 登录时输入的用户名
	public String departments;
	public String usermobile;
	public String useremail;
	public String usercard;
	public String usergrade;
	public String daysoff;
	public String usercontype;
	public String notiming;
	public String HETONG_TYPE;// 月度报销类型（monthclaims）
	public String headimage;
	public String logincount;
	public String lastlogin;
	public String version;
	public String updateurl;
	public String updatecontent;
	public String prms;
	public String servertype;
	public String collegeurl;
	public boolean isForceUpdate;// 是否强制升级
	public int integral;// 积分
	public JSONObject agreement;// 互换协议
	public JSONObject leaveOffice;// 离职协议
	public int isShowRemind;

	// 百度推送的channelId，绑定成功后设置
	public String pushID;

	// 个性签名和头像缓存
	public String sign;
	public Bitmap head_Bitmap;
	public Drawable touxiang;
	// 下载通知显示的图标
	public Bitmap download_bitmap;

	// 免密码窗口剩余时间（毫秒），为0时需要输入密码
	public int countDown;

	public boolean isShowedExam;
	public boolean isRefreshListView;

	// 日报工作内容的选择
	public List<String> selectContent;
	public List<String> SelectContent_rest;
	public List<String> flag_content;
	public List<String> num_content;
	// 1正常，2项目外休
	public int flag_WTR;

	// 月度报销
	public MonthTrafficCityBean month_city_bean;
	public MonthTrafficProvinceBean month_province_bean;

	// 数据库工具类
	public DataHelper dataHelper;
	public DataHelper_Car dataHelper_Car;
	public DataHelper_Device dataHelper_Device;
	public DataHelper_FaPiao dataHelper_FaPiao;
	public DataHelper_Month dataHelper_Month;
	public DataHelper_MonthImage dataHelper_MonthImage;

	public static OA_Application getInstance() {
		return instance;
	}

	/**
	 * The address of an outside server the code names (mail, weather, downloads): a URL or
	 * "host:port". The setting "outside_servers" may point its host:port at another one.
	 */
	public String outside(String address) {
		int start = address.indexOf("://") < 0 ? 0 : address.indexOf("://") + 3;
		int end = address.indexOf('/', start) < 0 ? address.length() : address.indexOf('/', start);
		String replacement = getSharedPreferences("outside_servers", Context.MODE_PRIVATE)
				.getString(address.substring(start, end), null);
		return replacement == null ? address : address.substring(0, start) + replacement + address.substring(end);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first in onCreate, so getInstance works for any code run from the steps below.
		instance = this;

		// 恢复上次选择的服务器
		SharedPreferences sharedPreferences = getSharedPreferences("default_server", Context.MODE_PRIVATE);
		// The key "defaultserver" in "default_server" holds the chosen server; without it the
		// built-in address is used.
		HTTP = sharedPreferences.getString("defaultserver", "http://oa.vendor.example:2011/OA/");
		Charset = "GBK";

		// Each helper comes from its own getInstance and is kept in a field. The invoice helper is
		// not cached here and is fetched again on every getDataHelper_Invoice call.
		dataHelper = DataHelper.getInstance(this);
		dataHelper_Car = DataHelper_Car.getInstance(this);
		dataHelper_Device = DataHelper_Device.getInstance(this);
		dataHelper_FaPiao = DataHelper_FaPiao.getInstance(this);
		dataHelper_Month = DataHelper_Month.getInstance(this);
		dataHelper_MonthImage = DataHelper_MonthImage.getInstance(this);

		Util_XML.setContext(this);
		Util_ImageLoader.initImageLoader(this);

		// 崩溃信息发送到邮箱
		ACRA.init(this);
		// The sender is installed on the reporter that ACRA.init sets up, so init has to run
		// first.
		ACRA.getErrorReporter().setReportSender(new IOReportSender(this));

		// Every new process starts with no password-free window, so a password is asked for again
		// after a restart.
		countDown = 0;
		pushID = null;
	}

	public DataHelper getDataHelper() {
		return dataHelper;
	}

	public DataHelper_Car getDataHelper_Car() {
		return dataHelper_Car;
	}

	public DataHelper_Invoice getDataHelper_Invoice() {
		return DataHelper_Invoice.getInstance(this);
	}

	public DataHelper_Month getDataHelper_Month() {
		return dataHelper_Month;
	}

}
