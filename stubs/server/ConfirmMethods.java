package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Backend stand-in: pending items (待办), the care plan and the agreements (phone5_61.do). The
 * store list "reminds" holds each user's items in order ({id, userid, type, title, page for the
 * web pages under files/, content for a law text, answer for an exam, done}); login counts its
 * isShowRemind from the same list, so every confirmation marks its items done. The web pages
 * (agreement, exam, confirmations) confirm through confirmRemind; binding e-mail and mobile takes a
 * code the stand-in makes and keeps (list "verifyCodes", since no real mail or SMS goes out);
 * "reimbursementCards" holds each user's card names, "socialSecurity" each user's contributions.
 */
public class ConfirmMethods {

	private final Random random = new Random();

	void register(final OAServer server) {
		final Store store = server.store;

		// the user's open items, in order: the first decides the gate
		server.on("phone5_61.do", "getMyRemind", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray a = store.list("reminds");
				JSONArray out = new JSONArray();
				for (int i = 0; i < a.length(); i++) {
					JSONObject r = a.getJSONObject(i);
					if (!r.optString("userid").equals(call.u("userid")) || r.optBoolean("done")) {
						continue;
					}
					JSONObject o = new JSONObject();
					o.put("type", r.getInt("type"));
					o.put("title", r.optString("title"));
					String page = r.optString("page", "");
					o.put("url", page.length() == 0 ? "" : link(store, r, call.key));
					o.put("content", r.optString("content", ""));
					out.put(o);
				}
				return out;
			}
		});

		// what the web pages send when the user agrees, passes the exam or confirms (types up to 6)
		server.on("phone5_61.do", "confirmRemind", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject r = store.find("reminds", "id", call.p("id"));
				if (r == null || !r.optString("userid").equals(call.u("userid")) || r.optBoolean("done")) {
					return OAServer.refuse("该待办事项不存在或已完成");
				}
				if (r.getInt("type") > 6) {
					return OAServer.refuse("该待办事项不能在此确认");
				}
				if (r.has("answer") && !r.getString("answer").equalsIgnoreCase(call.opt("answer", "").trim())) {
					return OAServer.refuse("考试未通过，请重新作答");
				}
				r.put("done", true);
				return OAServer.ok("确认成功");
			}
		});

		server.on("phone5_61.do", "getEmailRandomCode", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String email = call.p("email").trim();
				if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
					return OAServer.refuse("邮箱格式不正确");
				}
				newCode(store, call, "email", email);
				return OAServer.ok("验证码已发送至" + email + "，请查收");
			}
		});

		server.on("phone5_61.do", "setMyEmail", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String email = call.p("email").trim();
				checkCode(store, call, "email", email);
				call.user.put("useremail", email);
				done(store, call, 7);
				return OAServer.ok("邮箱绑定成功");
			}
		});

		server.on("phone5_61.do", "getTelRandomCode", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String tel = call.p("tel").trim();
				if (!tel.matches("1\\d{10}")) {
					return OAServer.refuse("手机号码格式不正确");
				}
				newCode(store, call, "tel", tel);
				return OAServer.ok("验证码已发送至" + tel + "，请查收");
			}
		});

		server.on("phone5_61.do", "setMyTel", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String tel = call.p("tel").trim();
				checkCode(store, call, "tel", tel);
				call.user.put("usermobile", tel);
				done(store, call, 8);
				return OAServer.ok("手机号码绑定成功");
			}
		});

		server.on("phone5_61.do", "getReimbursementCard", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray cards = store.object("reimbursementCards").optJSONArray(call.u("userid"));
				JSONArray out = new JSONArray();
				for (int i = 0; cards != null && i < cards.length(); i++) {
					out.put(new JSONObject().put("name", cards.getString(i)));
				}
				return out;
			}
		});

		server.on("phone5_61.do", "submitReimbursementCard", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String content = call.p("content").trim();
				JSONArray cards = store.object("reimbursementCards").optJSONArray(call.u("userid"));
				boolean known = false;
				for (int i = 0; cards != null && i < cards.length(); i++) {
					known |= cards.getString(i).equals(content);
				}
				if (!known) {
					return OAServer.refuse("请选择您名下的报销卡");
				}
				call.user.put("reimbursementCard", content);
				done(store, call, 9);
				return OAServer.ok("报销卡设置成功");
			}
		});

		// the totals are counted from the items
		server.on("phone5_61.do", "getSocialSecurityDetail", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject s = store.object("socialSecurity").optJSONObject(call.u("userid"));
				if (s == null) {
					return OAServer.refuse("暂无您的社保缴纳信息");
				}
				JSONArray items = s.getJSONArray("data");
				JSONArray data = new JSONArray();
				double person = 0;
				double company = 0;
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					double p = item.getDouble("persion");
					double c = item.getDouble("company");
					person += p;
					company += c;
					data.put(new JSONObject().put("type", item.getString("type")).put("company", money(c))
							.put("persion", money(p)).put("total", money(p + c)).put("base", item.getString("base")));
				}
				JSONObject o = new JSONObject();
				o.put("persionTotal", money(person));
				o.put("companyTotal", money(company));
				o.put("effectiveDate", s.getString("effectiveDate"));
				o.put("data", data);
				return o;
			}
		});

		server.on("phone5_61.do", "submitSocialSecurityConfirm", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject s = store.object("socialSecurity").optJSONObject(call.u("userid"));
				if (s == null) {
					return OAServer.refuse("暂无您的社保缴纳信息");
				}
				s.put("confirmed", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				done(store, call, 10);
				return OAServer.ok("社保信息确认成功");
			}
		});
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	/** A new 6-digit code for the user's e-mail or mobile, replacing an earlier one. */
	private void newCode(Store store, Call call, String kind, String to) throws Exception {
		JSONArray codes = store.list("verifyCodes");
		for (int i = codes.length() - 1; i >= 0; i--) {
			JSONObject c = codes.getJSONObject(i);
			if (c.getString("userid").equals(call.u("userid")) && c.getString("kind").equals(kind)) {
				codes.remove(i);
			}
		}
		codes.put(new JSONObject().put("userid", call.u("userid")).put("kind", kind).put("to", to)
				.put("code", String.format("%06d", random.nextInt(1000000))));
	}

	/** The code sent to this address must be the one typed; it is used up. */
	private static void checkCode(Store store, Call call, String kind, String to) throws Exception {
		String typed = call.p("randomCode").trim();
		JSONArray codes = store.list("verifyCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			if (c.getString("userid").equals(call.u("userid")) && c.getString("kind").equals(kind)) {
				if (!c.getString("to").equals(to)) {
					throw new Call.Refusal("验证码与所填写的邮箱或手机号不符，请重新获取");
				}
				if (!c.getString("code").equals(typed)) {
					throw new Call.Refusal("验证码错误");
				}
				codes.remove(i);
				return;
			}
		}
		throw new Call.Refusal("请先获取验证码");
	}

	/** The link of an item's web page: its id and the session key, which the page sends back with confirmRemind. */
	static String link(Store store, JSONObject r, String key) {
		return store.baseUrl + r.optString("page") + "?id=" + r.optString("id") + "&key=" + key;
	}

	/** Marks the user's open items of this type done. */
	private static void done(Store store, Call call, int type) throws Exception {
		JSONArray a = store.list("reminds");
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.getJSONObject(i);
			if (r.optString("userid").equals(call.u("userid")) && r.optInt("type") == type) {
				r.put("done", true);
			}
		}
	}
}
