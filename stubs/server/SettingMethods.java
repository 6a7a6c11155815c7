package server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in: the person page and settings (phone5_0.do getuserinfo, setuserinfo,
 * submitSuggestion; phone.do updatepwd). The user's record in "users" holds the details
 * (usermobile, useremail, usercard, departments, daysoff) and the motto ("sign", which
 * getusersign also reads); feedback is kept in "suggestions".
 */
public class SettingMethods {

	void register(final OAServer server) {
		final Store store = server.store;

		// 个人信息: every field as a string; the birthday is read from the ID card number
		server.on("phone5_0.do", "getuserinfo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject u = call.user;
				String card = u.optString("usercard", "");
				String bir = card.matches("\\d{17}[\\dXx]")
						? card.substring(6, 10) + "-" + card.substring(10, 12) + "-" + card.substring(12, 14) : "";
				JSONObject o = new JSONObject();
				o.put("code", u.getString("username"));
				o.put("name", u.getString("name"));
				o.put("dname", u.optString("departments", ""));
				o.put("urdate", u.optString("daysoff", "0"));
				o.put("userbir", bir);
				o.put("card", card);
				o.put("mobile", u.optString("usermobile", ""));
				o.put("email", u.optString("useremail", ""));
				o.put("usermotto", u.optString("sign", ""));
				return o;
			}
		});

		// 个人设置: mobiles and e-mails comma-separated (each checked), motto up to 30 characters
		server.on("phone5_0.do", "setuserinfo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String mobile = call.p("mobile").trim();
				String email = call.p("email").trim();
				String motto = call.p("usermotto").trim();
				if (mobile.length() > 0) {
					for (String m : mobile.split(",")) {
						if (!m.trim().matches("1[3-9]\\d{9}")) {
							return OAServer.refuse("手机号格式错误：" + m);
						}
					}
				}
				if (email.length() > 0) {
					for (String e : email.split(",")) {
						if (!e.trim().matches("[\\w.\\-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}")) {
							return OAServer.refuse("E-MAIL格式错误：" + e);
						}
					}
				}
				if (motto.length() > 30) {
					return OAServer.refuse("个性签名最多30个字");
				}
				JSONObject u = call.user;
				u.put("usermobile", mobile);
				u.put("useremail", email);
				u.put("sign", motto);
				u.put("phoneMod", call.p("phoneMod").trim());
				u.put("phonesys", call.p("phonesys").trim());
				return new JSONObject().put("status", "1").put("info", "个人设置保存成功");
			}
		});

		// 修改密码 (form oldpwd, newpwd): the new password is the one login checks from now on
		server.on("phone.do", "updatepwd", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String oldpwd = call.p("oldpwd");
				String newpwd = call.p("newpwd");
				JSONObject u = call.user;
				if (!oldpwd.equals(u.getString("password"))) {
					return OAServer.refuse("旧密码错误");
				}
				if (newpwd.trim().length() == 0) {
					return OAServer.refuse("新密码不能为空");
				}
				if (newpwd.equals(oldpwd)) {
					return OAServer.refuse("旧密码和新密码不能一样");
				}
				u.put("password", newpwd);
				return new JSONObject().put("status", "1").put("info", "密码修改成功");
			}
		});

		// 意见反馈: title up to 20, content up to 250 characters, both required
		server.on("phone5_0.do", "submitSuggestion", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String title = call.p("title").trim();
				String content = call.p("content").trim();
				if (title.length() == 0 || title.length() > 20 || content.length() == 0 || content.length() > 250) {
					return new JSONObject().put("status", "0");
				}
				JSONObject s = new JSONObject();
				s.put("id", store.nextId());
				s.put("userid", call.u("userid"));
				s.put("title", title);
				s.put("content", content);
				s.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				store.list("suggestions").put(s);
				return new JSONObject().put("status", "1");
			}
		});
	}
}
