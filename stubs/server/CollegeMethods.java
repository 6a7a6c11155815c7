package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend stand-in: the college server (collegeurl/College_new/OACollege...!NAME.action), exams,
 * training, sign-in, questionnaires; and phone5_2.do college_url, which names it.
 * <p>
 * The exams and trainings are the store lists "exams" and "trains" that the tabs (HomeMethods)
 * count: each item keeps its sign-ups in "applies" ({userid, time, phone, remark, stay, arrive,
 * result: auditing | passed | failed}), the users who cancelled in "cancelled", the users who
 * answered its feedback questionnaire in "answered"; an item with "isAgreement" "1" needs the
 * agreement signed first ("collegeAgreements"). The on-site sign-ins are "siteTrainings" (trainer,
 * students, signed), the messages "collegeMessages", the questionnaires "feedbackPapers" (by
 * training id) and their answers "feedbackAnswers".
 * <p>
 * The college calls carry no key: the user is the UserCode (login name) or the userid they send.
 * Replies are the college envelope {head:{status, info}, data}, except getApplyById (a flat
 * object), checkAgreement and setApply ({status, info}) and the agreement page (HTML).
 */
public class CollegeMethods {

	private Store store;

	void register(final OAServer server) {
		store = server.store;

		server.on("phone5_2.do", "college_url", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return ok(new JSONObject().put("collegeurl", collegeUrl()).put("servertype", servertype()));
			}
		});

		// 最新培训、最新考试、我的培训、我的考试
		for (final String name : new String[] { "NewTrain", "NewExam", "MyTrain", "MyExam" }) {
			server.on("college", name, false, new UserMethod() {
				@Override
				Object answer(Call call, JSONObject user) throws Exception {
					String kind = name.endsWith("Exam") ? "exams" : "trains";
					boolean mine = name.startsWith("My");
					List<JSONObject> rows = new ArrayList<JSONObject>();
					JSONArray items = store.list(kind);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						String state = mine ? myState(item, user) : newState(item, user);
						if (state != null) {
							rows.add(row(item, kind, state));
						}
					}
					return ok(page(rows, call));
				}
			});
		}

		// 学院首页: what is open to sign up now, exams then trainings
		server.on("college", "NewCollegeInfo", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				JSONArray a = new JSONArray();
				for (String kind : new String[] { "exams", "trains" }) {
					JSONArray items = store.list(kind);
					for (int i = 0; i < items.length(); i++) {
						String state = newState(items.getJSONObject(i), user);
						if (!"3".equals(state)) {
							a.put(row(items.getJSONObject(i), kind, state));
						}
					}
				}
				return ok(a);
			}
		});

		// 报名页: the item's details and the user's sign-up, flat
		server.on("college", "getApplyById", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = store.userById(call.p("userid"));
				String type = call.p("type");
				JSONObject item = item(type, call.p("id"));
				if (user == null || item == null || !servertype().equals(call.p("server"))) {
					return OAServer.refuse(user == null ? "用户不存在" : item == null ? "课程不存在" : "服务器标识错误");
				}
				JSONObject apply = applyOf(item, user);
				JSONObject o = new JSONObject();
				String p = type.equals("exam") ? "exam" : "train";
				o.put(p + "baomingtime", item.optString("baomingtime"));
				o.put(p + "starttime", item.optString("starttime"));
				o.put("coursename", item.optString("coursename"));
				o.put("isAgreement", item.optString("isAgreement", "0"));
				o.put("remark", apply == null ? "" : apply.optString("remark"));
				o.put("username", user.optString("name"));
				String card = user.optString("usercard");
				o.put("sex", card.length() == 18 ? ((card.charAt(16) - '0') % 2 == 1 ? "男" : "女") : "");
				o.put("phone", apply == null ? user.optString("usermobile") : apply.optString("phone"));
				o.put("card", card);
				if (type.equals("exam")) {
					o.put("examcourse", item.optString("course"));
					o.put("exammethods", item.optString("methods"));
					o.put("examplace", item.optString("place"));
					o.put("examcontent", item.optString("content"));
					o.put("netFlag", netMatches(item, user) ? "1" : "0");
					o.put("alreadyExam", apply != null && apply.has("score") ? "1" : "0");
					o.put("score", apply == null ? "" : apply.optString("score"));
				} else {
					o.put("traincoursename", item.optString("title"));
					o.put("trainteacher", item.optString("teacher"));
					o.put("trainendtime", item.optString("endtime"));
					o.put("trainmethods", item.optString("methods"));
					o.put("hst_username", item.optString("hst_username"));
					o.put("hst_password", item.optString("hst_password"));
					o.put("ishaveintegral", item.has("integral") ? "1" : "0");
					o.put("integralnum", item.optString("integral"));
					o.put("trainplace", item.optString("place"));
					o.put("courseware", item.optString("courseware", "0"));
					o.put("trianintroduction", item.optString("introduction"));
					o.put("isAccommodation", apply == null ? "0" : apply.optString("stay", "0"));
					o.put("datetime", apply == null ? "" : apply.optString("arrive"));
				}
				return o;
			}
		});

		// 协议页 (Activity_Protocol): the agreement text and the link that signs it
		server.on("college", "toAddStudentAgreement", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = store.userById(call.p("userid"));
				JSONObject item = item(call.p("type"), call.p("id"));
				if (user == null || item == null) {
					return page("签署协议", "<p>课程不存在</p>");
				}
				String query = "userid=" + user.getString("userid") + "&id=" + item.getString("id") + "&type="
						+ call.p("type") + "&server=" + call.p("server");
				return page("签署协议", "<h3>" + item.getString("title") + "报名协议</h3><p>" + item.optString("agreement")
						+ "</p>" + (signed(item, call.p("type"), user) ? "<p>您已签署本协议</p>"
								: "<a id=\"sign\" href=\"/College_new/OACollege!signAgreement.action?" + query
										+ "\">同意并签署</a>"));
			}
		});

		// the agreement page's link
		server.on("college", "signAgreement", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = store.userById(call.p("userid"));
				String type = call.p("type");
				JSONObject item = item(type, call.p("id"));
				if (user == null || item == null) {
					return page("签署协议", "<p>课程不存在</p>");
				}
				if (!signed(item, type, user)) {
					store.list("collegeAgreements").put(new JSONObject().put("userid", user.getString("userid"))
							.put("type", type).put("id", item.getString("id")).put("time", now()));
				}
				return page("签署协议", "<p>协议已签署，请返回报名</p>");
			}
		});

		server.on("college", "checkAgreement", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = store.userById(call.p("userid"));
				String type = call.p("type");
				JSONObject item = item(type, call.p("id"));
				if (user == null || item == null) {
					return OAServer.refuse("课程不存在");
				}
				return new JSONObject().put("status", signed(item, type, user) ? "1" : "0");
			}
		});

		// 报名
		server.on("college", "setApply", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject user = store.userById(call.p("userid"));
				String type = call.p("type");
				JSONObject item = item(type, call.p("id"));
				String phone = call.p("phone");
				String remark = call.p("remark");
				String stay = call.p("stay");
				String arrive = call.opt("arrive", "");
				if (user == null || item == null) {
					return OAServer.refuse("课程不存在");
				} else if (!servertype().equals(call.p("server"))) {
					return OAServer.refuse("服务器标识错误");
				} else if (!phone.matches("1\\d{10}")) {
					return OAServer.refuse("手机号格式不正确");
				} else if (!"0".equals(newState(item, user)) && !"4".equals(newState(item, user))) {
					return OAServer.refuse("3".equals(newState(item, user)) ? "报名已截止" : "您已报名该课程");
				} else if ("1".equals(item.optString("isAgreement")) && !signed(item, type, user)) {
					return OAServer.refuse("请先签署协议再报名");
				} else if (type.equals("exam") && !netMatches(item, user)) {
					return OAServer.refuse("网元不符，不能报名");
				} else if (!stay.equals("0") && !(stay.equals("1") && arrive.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"))) {
					return OAServer.refuse("请选择到达时间");
				}
				remove(item.getJSONArray("applies"), "userid", user.getString("userid"));
				remove(item.optJSONArray("cancelled"), null, user.getString("userid"));
				item.getJSONArray("applies").put(new JSONObject().put("userid", user.getString("userid")).put("time", now())
						.put("phone", phone).put("remark", remark).put("stay", stay).put("arrive", arrive).put("result", "auditing"));
				message(user, "报名成功", "您已报名《" + item.getString("title") + "》，请等待审核。");
				return new JSONObject().put("status", "1").put("info", "报名成功，请等待审核");
			}
		});

		// 取消报名 (a sign-up still being audited)
		server.on("college", "CancelRegister", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				JSONObject item = item(call.p("type"), call.p("id"));
				JSONObject apply = item == null ? null : applyOf(item, user);
				if (apply == null) {
					return fail("您未报名该课程");
				} else if (!"auditing".equals(apply.optString("result", "auditing"))) {
					return fail("报名已审核，不能取消");
				}
				remove(item.getJSONArray("applies"), "userid", user.getString("userid"));
				if (item.optJSONArray("cancelled") == null) {
					item.put("cancelled", new JSONArray());
				}
				item.getJSONArray("cancelled").put(user.getString("userid"));
				message(user, "取消报名", "您已取消《" + item.getString("title") + "》的报名。");
				return ok(null);
			}
		});

		// 我的消息, newest first
		server.on("college", "MyMessage", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				String userid = user.getString("userid");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				JSONArray all = store.list("collegeMessages");
				for (int i = 0; i < all.length(); i++) {
					JSONObject m = all.getJSONObject(i);
					if (userid.equals(m.optString("userid"))) {
						rows.add(new JSONObject().put("title", m.getString("title")).put("datetime", m.getString("datetime"))
								.put("detail", m.getString("detail")));
					}
				}
				java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("datetime").compareTo(a.optString("datetime"));
					}
				});
				return ok(page(rows, call));
			}
		});

		// 现场签到: the sessions the user attends (state "0": scans) or trains (state "1": shows the code)
		server.on("college", "SiteTraing", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				String userid = user.getString("userid");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				JSONArray all = store.list("siteTrainings");
				for (int i = 0; i < all.length(); i++) {
					JSONObject s = all.getJSONObject(i);
					boolean trainer = userid.equals(s.optString("trainer"));
					if (trainer || Store.contains(s.optJSONArray("students"), userid)) {
						rows.add(new JSONObject().put("id", s.getString("id")).put("title", s.getString("title"))
								.put("online", s.optString("online", "0")).put("starttime", s.getString("starttime"))
								.put("state", trainer ? "1" : "0"));
					}
				}
				return ok(page(rows, call));
			}
		});

		// the scanned code's URL plus the scanner's UserCode
		server.on("college", "SignIn", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				String userid = user.getString("userid");
				JSONObject s = store.find("siteTrainings", "id", call.p("id"));
				if (s == null) {
					return fail("签到不存在");
				} else if (!Store.contains(s.optJSONArray("students"), userid)) {
					return fail("您不在本次培训的签到名单中");
				} else if (Store.contains(s.optJSONArray("signed"), userid)) {
					return fail("您已签到，无需重复签到");
				}
				if (s.optJSONArray("signed") == null) {
					s.put("signed", new JSONArray());
				}
				s.getJSONArray("signed").put(userid);
				return ok(null);
			}
		});

		// 培训反馈问卷: the questions of a training's questionnaire
		server.on("college", "TranFeedbackQuesion", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				if (!servertype().equals(call.p("server"))) {
					return fail("服务器标识错误");
				}
				JSONArray paper = store.object("feedbackPapers").optJSONArray(call.p("id"));
				if (paper == null) {
					return fail("该培训没有反馈问卷");
				}
				JSONArray a = new JSONArray();
				for (int i = 0; i < paper.length(); i++) {
					JSONObject q = paper.getJSONObject(i);
					a.put(new JSONObject().put("qid", q.getString("qid")).put("qname", q.getString("qname"))
							.put("qtype", q.getString("qtype")).put("title", q.getString("title")));
				}
				return ok(a);
			}
		});

		server.on("college", "QuesionAnswer", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				if (!servertype().equals(call.p("server"))) {
					return fail("服务器标识错误");
				}
				JSONObject q = question(call.p("qid"));
				if (q == null) {
					return fail("题目不存在");
				}
				return ok(q.optJSONArray("answers") == null ? new JSONArray() : q.getJSONArray("answers"));
			}
		});

		// 提交问卷: every question answered once, with its own options; score 1 to 5
		server.on("college", "SubmitAnswer", false, new UserMethod() {
			@Override
			Object answer(Call call, JSONObject user) throws Exception {
				String userid = user.getString("userid");
				String id = call.p("id");
				JSONObject train = store.find("trains", "id", id);
				JSONArray paper = store.object("feedbackPapers").optJSONArray(id);
				int score = call.num("score", 0);
				if (train == null || paper == null) {
					return fail("该培训没有反馈问卷");
				} else if (applyOf(train, store.userById(userid)) == null) {
					return fail("您未参加该培训");
				} else if (Store.contains(train.optJSONArray("answered"), userid)) {
					return fail("您已提交过该问卷");
				} else if (score < 1 || score > 5) {
					return fail("请选择培训分值");
				}
				JSONArray answers;
				try {
					answers = new JSONArray(call.p("Paperanswer"));
				} catch (JSONException e) {
					return fail("答案格式错误");
				}
				Set<String> done = new HashSet<String>();
				JSONArray kept = new JSONArray();
				for (int i = 0; i < answers.length(); i++) {
					JSONObject a = answers.getJSONObject(i);
					String qid = a.optString("questionid");
					String answer = a.optString("answer").trim();
					JSONObject q = indexOf(paper, qid) < 0 ? null : paper.getJSONObject(indexOf(paper, qid));
					if (q == null || !done.add(qid)) {
						return fail("答案与问卷不符");
					}
					if (!q.getString("qtype").equals("3")) {
						for (String aid : answer.split("-")) {
							if (indexOf(q.getJSONArray("answers"), aid) < 0
									|| (q.getString("qtype").equals("1") && answer.contains("-"))) {
								return fail("第" + (indexOf(paper, qid) + 1) + "题的答案无效");
							}
						}
					} else if (answer.length() == 0) {
						return fail("第" + (indexOf(paper, qid) + 1) + "题未回答");
					}
					kept.put(new JSONObject().put("questionid", qid).put("answer", answer));
				}
				if (done.size() != paper.length()) {
					return fail("还有题目未回答");
				}
				store.list("feedbackAnswers").put(new JSONObject().put("trainid", id).put("userid", userid)
						.put("score", score).put("device", call.opt("type", "")).put("answers", kept).put("time", now()));
				if (train.optJSONArray("answered") == null) {
					train.put("answered", new JSONArray());
				}
				train.getJSONArray("answered").put(userid);
				return new JSONObject().put("head", new JSONObject().put("status", 1).put("info", "提交成功，感谢您的反馈"));
			}
		});
	}

	// ---- the college envelope

	private static JSONObject ok(Object data) throws JSONException {
		JSONObject o = new JSONObject().put("head", new JSONObject().put("status", 1).put("info", "成功"));
		return data == null ? o : o.put("data", data);
	}

	private static JSONObject fail(String info) throws JSONException {
		return new JSONObject().put("head", new JSONObject().put("status", 0).put("info", info));
	}

	/** The server tag and the UserCode every keyless college call carries; null when both are right. */
	/** A call of a user (UserCode) to this college server: refused for another server or an unknown user. */
	private abstract class UserMethod implements OAServer.Method {
		@Override
		public Object answer(Call call) throws Exception {
			if (!servertype().equals(call.p("server"))) {
				return fail("服务器标识错误");
			}
			JSONObject user = store.user(call.p("UserCode"));
			return user == null ? fail("用户不存在") : answer(call, user);
		}

		abstract Object answer(Call call, JSONObject user) throws Exception;
	}

	/** PageNo (1-based) of PageSize rows. */
	private static JSONArray page(List<JSONObject> rows, Call call) {
		int size = Math.max(1, call.num("PageSize", 10));
		int no = Math.max(1, call.num("PageNo", 1));
		return new JSONArray(Store.page(rows, no, size));
	}

	private static OAServer.Reply page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		return new OAServer.Reply(200, "text/html;charset=utf-8", html.getBytes(Charset.forName("UTF-8")));
	}

	// ---- exams and trainings

	private JSONObject item(String type, String id) {
		return store.find("exam".equals(type) ? "exams" : "train".equals(type) ? "trains" : "none", "id", id);
	}

	private static JSONObject row(JSONObject item, String kind, String state) throws JSONException {
		return new JSONObject().put("title", item.getString("title")).put("id", item.getString("id"))
				.put("type", kind.equals("exams") ? "exam" : "train").put("online", item.optString("online", "0"))
				.put("starttime", item.optString("starttime")).put("state", state);
	}

	private static JSONObject applyOf(JSONObject item, JSONObject user) {
		JSONArray applies = item.optJSONArray("applies");
		for (int i = 0; user != null && applies != null && i < applies.length(); i++) {
			if (user.optString("userid").equals(applies.optJSONObject(i).optString("userid"))) {
				return applies.optJSONObject(i);
			}
		}
		return null;
	}

	/** New lists: 0 报名中, 1 审核中, 2 已审核, 3 已结束, 4 未通过. */
	private String newState(JSONObject item, JSONObject user) {
		JSONObject apply = applyOf(item, user);
		if (apply != null) {
			String result = apply.optString("result", "auditing");
			return result.equals("passed") ? "2" : result.equals("failed") ? "4" : "1";
		}
		return "3".equals(item.optString("state")) || item.optString("baomingtime").compareTo(now()) < 0 ? "3" : "0";
	}

	/** My lists (what the user signed up for): 0 已通过, 1 未通过, 2 审核中, 3 已取消; null: not the user's. */
	private static String myState(JSONObject item, JSONObject user) {
		JSONObject apply = applyOf(item, user);
		if (apply != null) {
			String result = apply.optString("result", "auditing");
			return result.equals("passed") ? "0" : result.equals("failed") ? "1" : "2";
		}
		return Store.contains(item.optJSONArray("cancelled"), user.optString("userid")) ? "3" : null;
	}

	/** An exam for one network element (网元) is for those certified in it (personnel attestation). */
	private boolean netMatches(JSONObject item, JSONObject user) {
		String element = item.optString("element");
		if (element.length() == 0) {
			return true;
		}
		JSONObject hr = store.object("personnel").optJSONObject(user.optString("userid"));
		JSONArray certs = hr == null ? null : hr.optJSONArray("attestation");
		for (int i = 0; certs != null && i < certs.length(); i++) {
			if (element.equals(certs.optJSONObject(i).optString("element"))) {
				return true;
			}
		}
		return false;
	}

	private boolean signed(JSONObject item, String type, JSONObject user) {
		JSONArray a = store.list("collegeAgreements");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.optJSONObject(i);
			if (s.optString("userid").equals(user.optString("userid")) && s.optString("type").equals(type)
					&& s.optString("id").equals(item.optString("id"))) {
				return true;
			}
		}
		return false;
	}

	private void message(JSONObject user, String title, String detail) throws JSONException {
		store.list("collegeMessages").put(new JSONObject().put("userid", user.getString("userid")).put("title", title)
				.put("datetime", now()).put("detail", detail));
	}

	private JSONObject question(String qid) throws JSONException {
		JSONObject papers = store.object("feedbackPapers");
		JSONArray ids = papers.names();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONArray paper = papers.getJSONArray(ids.getString(i));
			if (indexOf(paper, qid) >= 0) {
				return paper.getJSONObject(indexOf(paper, qid));
			}
		}
		return null;
	}

	/** The index of the question (qid) or option (aid) with this id, or -1. */
	private static int indexOf(JSONArray a, String id) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (id.equals(o.optString("qid", null)) || id.equals(o.optString("aid", null))) {
				return i;
			}
		}
		return -1;
	}

	/** Removes the records (or plain values, field null) equal to the value. */
	private static void remove(JSONArray a, String field, String value) {
		for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
			Object o = a.opt(i);
			if (value.equals(field == null ? String.valueOf(o) : ((JSONObject) o).optString(field))) {
				a.remove(i);
			}
		}
	}

	private String collegeUrl() {
		return store.baseUrl.substring(0, store.baseUrl.length() - "/OA/".length());
	}

	private String servertype() {
		return store.object("app").optString("servertype");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
