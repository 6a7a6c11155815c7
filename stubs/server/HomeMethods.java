package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: the five tabs of the main screen, quick navigation and the old main screen (phone6_0.do, phone5_23.do, phone5_0.do, phone5_2.do, phone.do, phone5_1.do).
 * Counters are counted from the store lists the modules keep: "notices"/"rules" (readBy), "files"
 * (the user's applications; read flag, approval steps), "wtr".reports (daily reports by wdate),
 * "claimSigns" (site sign-ins by date), "exams"/"trains" (applies), "financeSuggestions";
 * the user's HR record is "personnel"[userid]; finance rows are "finance" and "accounts".
 */
public class HomeMethods {

	private Store store;

	void register(final OAServer server) {
		store = server.store;

		// 首页轮播图 (phone6_0: notice id; phone5_0: details; an unknown key there is {status:0, info:"loginout"})
		server.on("phone6_0.do", "getAdImageUrl", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return ads("notice");
			}
		});
		server.on("phone5_0.do", "getAdImageUrl", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return call.user == null ? OAServer.refuse("loginout") : ads("details");
			}
		});

		// 滚动公告: the newest notice (type 1) and the newest rule (type 2)
		server.on("phone5_23.do", "getRollNotice", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray a = new JSONArray();
				for (int type = 1; type <= 2; type++) {
					JSONObject newest = null;
					JSONArray items = store.list(type == 1 ? "notices" : "rules");
					for (int i = 0; i < items.length(); i++) {
						JSONObject n = items.getJSONObject(i);
						if (newest == null || n.optString("date").compareTo(newest.optString("date")) > 0) {
							newest = n;
						}
					}
					if (newest != null) {
						a.put(new JSONObject().put("id", newest.getString("id")).put("type", type).put("name", newest.getString("name")));
					}
				}
				return a;
			}
		});

		server.on("phone6_0.do", "getHomePageInterface", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				JSONObject hr = personnel(userid);
				JSONObject o = new JSONObject();
				o.put("vacationDays", hr.getJSONObject("holiday").optString("annualLeave", "0"));
				o.put("agreementStart", hr.getJSONObject("agreement").optString("startDate"));
				o.put("agreementEnd", hr.getJSONObject("agreement").optString("endDate"));
				o.put("sign", String.valueOf(missingWorkdays("claimSigns", "date", userid)));
				o.put("appeal", String.valueOf(mine("financeSuggestions", userid).size()));
				o.put("train", String.valueOf(applied("trains", userid).size()));
				o.put("exam", String.valueOf(applied("exams", userid).size()));
				o.put("care", new JSONObject().put("isHave", hr.optBoolean("care")));
				return o;
			}
		});

		// 人事: also gates the regularisation and resignation tiles (an application of kind 6 / 7 in "files")
		server.on("phone6_0.do", "getAffairsInterface", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				JSONObject hr = personnel(userid);
				String year = new SimpleDateFormat("yyyy").format(new Date());
				int ot = 0;
				for (JSONObject f : files(userid, "2")) {
					if (f.optString("date").startsWith(year)) {
						ot++;
					}
				}
				boolean isRegular = !files(userid, "6").isEmpty();
				boolean isResign = !files(userid, "7").isEmpty();
				JSONObject o = new JSONObject();
				o.put("wtr", String.valueOf(missingWorkdays("wtr", "wdate", userid)));
				o.put("mySign", new JSONObject().put("hourglass", String.valueOf(missingWorkdays("claimSigns", "date", userid))));
				o.put("holiday", hr.getJSONObject("holiday").optString("annualLeave", "0"));
				o.put("ot", String.valueOf(ot));
				o.put("attestation", hr.optJSONArray("attestation") != null ? hr.getJSONArray("attestation") : new JSONArray());
				o.put("agreement", new JSONObject().put("agreementStart", hr.getJSONObject("agreement").optString("startDate")));
				o.put("regular", new JSONObject().put("isRegular", isRegular).put("regularDate", hr.optString("regularDate")));
				o.put("resign", new JSONObject().put("isResign", isResign).put("resignMessage", isResign ? "已申请离职" : "未申请"));
				return o;
			}
		});

		server.on("phone5_0.do", "getLatestFinance", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject latest = null;
				for (JSONObject f : mine("finance", call.u("userid"))) {
					if (latest == null || f.getString("month").compareTo(latest.getString("month")) > 0) {
						latest = f;
					}
				}
				if (latest == null) {
					throw new Call.Refusal("暂无财务数据");
				}
				BigDecimal total = new BigDecimal(latest.getString("salary")).add(new BigDecimal(latest.getString("bonus")))
						.add(new BigDecimal(latest.getString("reimbursement")));
				JSONObject o = new JSONObject();
				o.put("month", String.valueOf(Integer.parseInt(latest.getString("month").substring(5))));
				o.put("total", total.setScale(2).toPlainString());
				o.put("bonus", latest.getString("bonus"));
				o.put("salary", latest.getString("salary"));
				o.put("reimbursement", latest.getString("reimbursement"));
				return o;
			}
		});

		// 个人流水: the user's rows dated sdate..edate, newest first, one page
		server.on("phone5_0.do", "getaccounts", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String sdate = call.p("sdate");
				String edate = call.p("edate");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject a : mine("accounts", call.u("userid"))) {
					String day = a.getString("date").substring(0, 10);
					if (day.compareTo(sdate) >= 0 && day.compareTo(edate) <= 0) {
						rows.add(a);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("date").compareTo(a.optString("date"));
					}
				});
				JSONArray out = new JSONArray();
				for (JSONObject a : FinanceMethods.page(rows, call)) {
					out.put(new JSONObject().put("Lscode", a.getString("Lscode")).put("date", a.getString("date"))
							.put("money", a.getString("money")).put("type", a.getString("type")));
				}
				return out;
			}
		});

		server.on("phone6_0.do", "getSchoolInterface", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return new JSONObject().put("myExam", String.valueOf(applied("exams", call.u("userid")).size()))
						.put("myTrain", String.valueOf(applied("trains", call.u("userid")).size()));
			}
		});

		// 报名动态: per exam or training its latest sign-up, newest first
		server.on("phone6_0.do", "getSchooApplyMsg", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (String kind : new String[] { "exams", "trains" }) {
					JSONArray items = store.list(kind);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						JSONArray applies = item.optJSONArray("applies");
						if (applies == null || applies.length() == 0) {
							continue;
						}
						JSONObject last = applies.getJSONObject(0);
						for (int j = 1; j < applies.length(); j++) {
							if (applies.getJSONObject(j).optString("time").compareTo(last.optString("time")) > 0) {
								last = applies.getJSONObject(j);
							}
						}
						JSONObject who = store.userById(last.getString("userid"));
						JSONObject o = new JSONObject();
						o.put("userName", who == null ? "" : who.optString("name"));
						o.put("applyName", item.getString("title"));
						o.put("applyNum", String.valueOf(applies.length()));
						o.put("applyTime", last.optString("time"));
						o.put("applyType", kind.equals("exams") ? "考试" : "培训");
						o.put("isApply", hasApplied(item, call.u("userid")));
						o.put("applyID", item.getString("id"));
						o.put("userImage", who == null ? "" : store.baseUrl + who.optString("headimage"));
						rows.add(o);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("applyTime").compareTo(a.optString("applyTime"));
					}
				});
				return new JSONObject().put("status", "1").put("data", new JSONArray(rows));
			}
		});

		server.on("phone6_0.do", "getMoreInterface", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				return new JSONObject().put("status", "1").put("notice", String.valueOf(unread("notices", userid)))
						.put("dispatchNum", String.valueOf(unreadFiles(userid)))
						.put("auditnum", String.valueOf(audits(call.user.optString("name"))));
			}
		});

		// 旧主界面的角标
		server.on("phone5_23.do", "getPopNum", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				return new JSONObject().put("wtr_num", String.valueOf(missingWorkdays("wtr", "wdate", userid)))
						.put("notice_num", String.valueOf(unread("notices", userid)))
						.put("auditing_num", String.valueOf(audits(call.user.optString("name"))))
						.put("dispatch_num", String.valueOf(unreadFiles(userid)))
						.put("rule_num", String.valueOf(unread("rules", userid)));
			}
		});

		// 旧主界面的学院信息: exams and trainings still open to sign up, and feedback still owed
		server.on("phone5_2.do", "getSchoolInfo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				String college = store.baseUrl.substring(0, store.baseUrl.length() - "/OA/".length());
				String servertype = store.object("app").optString("servertype");
				JSONArray a = new JSONArray();
				for (String kind : new String[] { "exams", "trains" }) {
					JSONArray items = store.list(kind);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						boolean applied = hasApplied(item, userid);
						JSONObject o = new JSONObject().put("agreementurl", college).put("servertype", servertype);
						if (!applied && "0".equals(item.optString("state"))) {
							o.put("id", Integer.parseInt(item.getString("id"))).put("type", kind.equals("exams") ? "exam" : "train");
							o.put("title", item.getString("title")).put("detail", "开始时间：" + item.optString("starttime"));
							a.put(o);
						} else if (applied && item.optBoolean("feedback") && !Store.contains(item.optJSONArray("answered"), userid)) {
							o.put("id", item.getString("id")).put("type", "feedback");
							o.put("title", item.getString("title") + "培训反馈").put("detail", "请对本次培训做出评价");
							a.put(o);
						}
					}
				}
				return a;
			}
		});

		server.on("phone5_0.do", "getusersign", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return new JSONObject().put("sign", call.user.optString("sign", ""));
			}
		});

		// 上传头像 (multipart photoFile): the picture becomes the user's headimage
		server.on("phone5_0.do", "uploadHeadImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				Call.Upload photo = call.uploads.get("photoFile");
				if (photo == null || photo.bytes.length == 0) {
					throw new Call.Refusal("请选择头像图片");
				}
				String path = store.putFile(photo.fileName, "image/jpeg", photo.bytes);
				call.user.put("headimage", path);
				return new JSONObject().put("status", 1).put("info", "头像上传成功").put("url", path);
			}
		});

		server.on("phone5_2.do", "getAppRecommend", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String release = call.p("release");
				JSONArray apps = store.list("apps");
				JSONArray a = new JSONArray();
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					if (release.equals(app.optString("release"))) {
						a.put(new JSONObject().put("downloadurl", store.baseUrl + app.getString("downloadurl"))
								.put("logourl", app.getString("logourl")).put("name", app.getString("name"))
								.put("packagename", app.getString("packagename")).put("remark", app.getString("remark")));
					}
				}
				return a;
			}
		});

		// 百度天气 (api.map.baidu.com, which the outside setting points here): the seeded city nearest
		// the requested "lng,lat", within about 1 degree
		server.onPath("/telematics/v3/weather", new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				// Only the location parameter is read here. Baidu's weather service also requires
				// an ak key, and this stub never checks for one.
				String[] at = call.opt("location", "").split(",");
				JSONObject nearest = null;
				double best = 1.0;
				try {
					double lng = Double.parseDouble(at[0]);
					double lat = Double.parseDouble(at[1]);
					JSONArray cities = store.list("weather");
					for (int i = 0; i < cities.length(); i++) {
						JSONObject c = cities.getJSONObject(i);
						double d = Math.hypot(c.getDouble("lng") - lng, c.getDouble("lat") - lat);
						if (d <= best) {
							best = d;
							nearest = c;
						}
					}
				} catch (RuntimeException e) {
					// a location that is not "lng,lat" finds no city
				}
				if (nearest == null) {
					return new JSONObject().put("error", -3).put("status", "No result available");
				}
				// Only one day goes into weather_data, and it carries just weather and
				// temperature. Baidu's weather service lists today and the following days, each
				// also with date, wind and picture links.
				JSONObject today = new JSONObject().put("weather", nearest.getString("weather"))
						.put("temperature", nearest.getString("temperature"));
				JSONObject result = new JSONObject().put("currentCity", nearest.getString("city"))
						.put("weather_data", new JSONArray().put(today));
				return new JSONObject().put("error", 0).put("status", "success").put("results", new JSONArray().put(result));
			}
		});
	}

	private JSONArray ads(String third) throws JSONException {
		JSONArray ads = store.list("ads");
		JSONArray a = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			a.put(new JSONObject().put("clickable", ad.getBoolean("clickable")).put("url", ad.getString("url"))
					.put(third, ad.optString(third)));
		}
		return a;
	}

	/** The user's record in "personnel", or an empty one. */
	private JSONObject personnel(String userid) throws JSONException {
		JSONObject hr = store.object("personnel").optJSONObject(userid);
		if (hr == null) {
			hr = new JSONObject();
		}
		if (hr.optJSONObject("holiday") == null) {
			hr.put("holiday", new JSONObject());
		}
		if (hr.optJSONObject("agreement") == null) {
			hr.put("agreement", new JSONObject());
		}
		return hr;
	}

	/** The records of a list that belong to the user. */
	private List<JSONObject> mine(String list, String userid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray a = store.list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && userid.equals(o.optString("userid"))) {
				rows.add(o);
			}
		}
		return rows;
	}

	private List<JSONObject> files(String userid, String filetype) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : mine("files", userid)) {
			if (filetype.equals(f.optString("filetype"))) {
				rows.add(f);
			}
		}
		return rows;
	}

	/** The exams or trainings the user signed up for. */
	private List<JSONObject> applied(String list, String userid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray a = store.list(list);
		for (int i = 0; i < a.length(); i++) {
			if (hasApplied(a.optJSONObject(i), userid)) {
				rows.add(a.optJSONObject(i));
			}
		}
		return rows;
	}

	private static boolean hasApplied(JSONObject item, String userid) {
		JSONArray applies = item == null ? null : item.optJSONArray("applies");
		for (int i = 0; applies != null && i < applies.length(); i++) {
			if (userid.equals(applies.optJSONObject(i).optString("userid"))) {
				return true;
			}
		}
		return false;
	}

	/** Notices or rules the user has not read. */
	private int unread(String list, String userid) {
		JSONArray a = store.list(list);
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			if (!Store.contains(a.optJSONObject(i).optJSONArray("readBy"), userid)) {
				n++;
			}
		}
		return n;
	}

	/** The user's applications with news not yet seen (我的发文). */
	private int unreadFiles(String userid) {
		int n = 0;
		for (JSONObject f : mine("files", userid)) {
			if (!f.optBoolean("read")) {
				n++;
			}
		}
		return n;
	}

	/** How many applications wait for this approver. */
	private int audits(String name) {
		return awaiting(store, name).size();
	}

	/**
	 * Applications waiting for this approver (by name): a step of theirs "等待审核", or, for one in
	 * approval without steps yet, the first step of "approvalFlow". The badges count them; the
	 * approval page (MiscMethods) lists them.
	 */
	static List<JSONObject> awaiting(Store store, String name) {
		JSONArray all = store.list("files");
		JSONArray flow = store.list("approvalFlow");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.optJSONObject(i);
			JSONArray steps = f.optJSONArray("steps");
			if (steps == null) {
				if (Store.STATE_AUDITING.equals(f.optString("state")) && flow.length() > 0
						&& name.equals(flow.optJSONObject(0).optString("user"))) {
					rows.add(f);
				}
				continue;
			}
			for (int j = 0; j < steps.length(); j++) {
				JSONObject s = steps.optJSONObject(j);
				if (s.optString("state").contains("等待审核") && name.equals(s.optString("user"))) {
					rows.add(f);
					break;
				}
			}
		}
		return rows;
	}

	/**
	 * Working days (Monday to Friday) of this month before today without a record of the user on
	 * that day. Daily reports are WtrMethods' "wtr".reports, whose rows of wstatus -9 only stand
	 * for a missing report.
	 */
	private int missingWorkdays(String list, String dateField, String userid) {
		JSONArray all = list.equals("wtr") ? store.object("wtr").optJSONArray("reports") : store.list(list);
		List<String> days = new ArrayList<String>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && userid.equals(o.optString("userid")) && o.optInt("wstatus") != -9) {
				days.add(o.optString(dateField));
			}
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		int n = 0;
		while (c.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)) {
			int dow = c.get(Calendar.DAY_OF_WEEK);
			boolean found = false;
			for (String d : days) {
				found |= d.startsWith(day.format(c.getTime()));
			}
			if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY && !found) {
				n++;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return n;
	}
}
