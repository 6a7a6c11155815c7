package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in: the start. Device binding (phone5_31.do validateBind) and login
 * (phone5_61.do login), both checking MD5(username + MD5(password)) against the stored user; the
 * push id (phone.do submit_pushtoken) and the usage counts (phone5_1.do UseTimes) of the main
 * screen.
 */
public class LoginMethods {

	void register(final OAServer server) {
		final Store store = server.store;

		server.on("phone5_31.do", "validateBind", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = checkPassword(store, call);
				String device = call.p("deviceToken");
				String bound = user.optString("device", "");
				JSONObject o = new JSONObject();
				o.put("status", 1);
				if (bound.length() == 0 || bound.equals(device)) {
					user.put("device", device);
					o.put("isCanModify", 0);
					o.put("info", "设备验证通过");
				} else if (user.optBoolean("canRebind")) {
					o.put("isCanModify", 1);
					o.put("info", "该账号已绑定其他设备，是否改为绑定本设备？");
				} else {
					o.put("isCanModify", 2);
					o.put("info", "该账号已绑定其他设备，不能在本设备登录，请联系管理员解除绑定");
				}
				return o;
			}
		});

		server.on("phone5_61.do", "login", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = checkPassword(store, call);
				String device = call.opt("deviceToken", "");
				String bound = user.optString("device", "");
				if (!user.optBoolean("skipBind") && bound.length() > 0 && !bound.equals(device)) {
					if (!user.optBoolean("canRebind")) {
						return OAServer.refuse("该账号已绑定其他设备，不能在本设备登录");
					}
					// the user chose to rebind on the binding dialog
					user.put("device", device);
				} else if (bound.length() == 0 && !user.optBoolean("skipBind")) {
					user.put("device", device);
				}
				JSONObject app = store.object("app");
				JSONObject o = new JSONObject();
				o.put("status", 1);
				o.put("info", "登录成功");
				String key = store.login(user);
				o.put("key", key);
				o.put("userid", user.getString("userid"));
				o.put("username", user.getString("name"));
				for (String f : new String[] { "departments", "usermobile", "useremail", "usercard", "usergrade",
						"daysoff", "usercontype", "notiming", "monthclaims", "headimage", "prms" }) {
					o.put(f, user.optString(f, ""));
				}
				int count = user.optInt("logincount", 0) + 1;
				o.put("logincount", String.valueOf(count));
				o.put("lastlogin", user.optString("lastlogin", ""));
				user.put("logincount", count);
				user.put("lastlogin", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				o.put("version", app.optString("version"));
				o.put("updateurl", store.baseUrl + app.optString("updatefile"));
				o.put("updatecontent", app.optString("updatecontent"));
				o.put("isForceUpdate", app.optBoolean("isForceUpdate"));
				o.put("servertype", app.optString("servertype"));
				o.put("collegeurl", store.baseUrl.substring(0, store.baseUrl.length() - "/OA/".length()));
				o.put("integral", user.optInt("integral", 0));
				JSONObject agreement = new JSONObject();
				agreement.put("url", agreementUrl(store, user.getString("userid"), key, app.optString("agreementPage")));
				o.put("agreement", agreement);
				o.put("leaveOffice", user.optJSONObject("leaveOffice") != null ? user.getJSONObject("leaveOffice")
						: new JSONObject());
				o.put("isShowRemind", remindState(store, user.getString("userid")));
				o.put("safetyAlert", app.optString("safetyAlert"));
				o.put("type", app.optString("safetyType"));
				return o;
			}
		});

		// the push id of the user's device, which the push service sends messages to
		server.on("phone.do", "submit_pushtoken", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String token = call.p("token").trim();
				if (token.length() == 0 || token.equals("null")) {
					return OAServer.refuse("推送ID无效");
				}
				call.user.put("pushToken", token);
				return OAServer.ok("推送ID已提交");
			}
		});

		// the usage counts of one period (form field keyClaimDataPost), kept per user
		server.on("phone5_1.do", "UseTimes", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject counts;
				try {
					counts = new JSONObject(call.p("keyClaimDataPost"));
				} catch (org.json.JSONException e) {
					return OAServer.refuse("使用数据格式错误");
				}
				if (!counts.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
					return OAServer.refuse("使用数据日期错误");
				}
				for (String f : USE_FIELDS) {
					if (!counts.optString(f).matches("\\d+")) {
						return OAServer.refuse("使用数据缺少" + f);
					}
				}
				JSONObject record = new JSONObject();
				record.put("userid", call.u("userid"));
				record.put("device", call.p("device"));
				record.put("date", counts.getString("date"));
				JSONObject times = new JSONObject();
				for (String f : USE_FIELDS) {
					times.put(f, counts.getString(f));
				}
				record.put("times", times);
				store.list("useTimes").put(record);
				return OAServer.ok("使用数据已提交");
			}
		});
	}

	/** The counters the app sends with UseTimes. */
	static final String[] USE_FIELDS = { "mywtr", "jiaban", "qingjia", "tongxunlu", "wodecaiwu", "zuixingonggao",
			"wtrbutian", "dingpiao", "dingdanbiandon", "yuebaoxiao", "wodefawen", "shenpi", "xueyuanbaoming",
			"gerenshezhi", "gongzidan", "quanxianshezhi", "jiangjin", "shebao", "ruanjiantuijian", "yijianfankui",
			"jiekuanjilu" };

	/**
	 * 1 while the user has a pending item that must be confirmed first (type up to 4), 2 when only
	 * other pending items are left, else 0.
	 */
	static int remindState(Store store, String userid) {
		JSONArray reminds = store.list("reminds");
		int state = 0;
		for (int i = 0; i < reminds.length(); i++) {
			JSONObject r = reminds.optJSONObject(i);
			if (r != null && userid.equals(r.optString("userid")) && !r.optBoolean("done")) {
				if (r.optInt("type") <= 4) {
					return 1;
				}
				state = 2;
			}
		}
		return state;
	}

	/**
	 * The page the app reopens when a type-1 agreement is closed unsigned: the user's open type-1
	 * item, linked as getMyRemind links it; the bare page when the user has none.
	 */
	static String agreementUrl(Store store, String userid, String key, String page) {
		JSONArray reminds = store.list("reminds");
		for (int i = 0; i < reminds.length(); i++) {
			JSONObject r = reminds.optJSONObject(i);
			if (r != null && userid.equals(r.optString("userid")) && r.optInt("type") == 1 && !r.optBoolean("done")) {
				return ConfirmMethods.link(store, r, key);
			}
		}
		return store.baseUrl + page;
	}

	/** The stored user whose password hash the call sends, else a refusal. */
	static JSONObject checkPassword(Store store, Call call) throws Exception {
		String username = call.p("username");
		JSONObject user = store.user(username);
		if (user == null || !md5(username + md5(user.getString("password"))).equalsIgnoreCase(call.p("password"))) {
			throw new Call.Refusal("用户名或密码错误");
		}
		return user;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
