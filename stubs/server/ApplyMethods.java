package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Backend stand-in: leave and the other applications (phone.do, phone5_0.do, phone5_4.do,
 * phone5_6.do, phone5_23.do, phone5_31.do, phone5_42.do, phone6_0.do). Seed keys: "projects"
 * (projects with their department, members, groups and orders), "departments", "leaveTypes" (a
 * type with "time" carries adjustable hours), "ticketTools" (vehicles with their booking modes and
 * seats), "arrivePlaces" (a user's fixed holiday destination, "" = typed), "oilCards" (a user's
 * fuel cards with the projects they are booked to). Every save checks the fields the form sends
 * and keeps the application in "files" (我的发文) through Store.addFile.
 */
public class ApplyMethods {

	private Store store;

	void register(final OAServer server) {
		store = server.store;

		// 项目 and 订单 of the leave, overtime, ticket and WTR back-fill forms: the user's projects
		for (String[] m : new String[][] { { "phone.do", "getapp_p_2", "getapp_ps_2" },
				{ "phone.do", "getapp_p_54", "getapp_ps_54" }, { "phone.do", "getapp_p_7", "getapp_ps_7" },
				{ "phone5_0.do", "getapp_cp_wtr", "getapp_cps_wtr" } }) {
			server.on(m[0], m[1], true, new OAServer.Method() {
				@Override
				public Object answer(Call call) throws Exception {
					return store.projectsOf(call.u("userid"));
				}
			});
			server.on(m[0], m[2], true, new OAServer.Method() {
				@Override
				public Object answer(Call call) throws Exception {
					JSONObject p = store.find("projects", "id", call.p("pid"));
					if (p == null || !Store.member(p, call.u("userid"))) {
						throw new Call.Refusal("项目不存在");
					}
					return orders(p, true);
				}
			});
		}

		server.on("phone5_4.do", "getleave_type", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return store.list("leaveTypes");
			}
		});

		server.on("phone5_6.do", "saveleaveapp", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject[] po = userOrder(call, call.p("psid"));
				String address = text(call, "address", "请填写地点", 50);
				String phone = mobiles(call.p("phone"));
				String sdate = date(call.p("sdate"));
				String edate = date(call.p("edate"));
				double stime = hours(call.p("stime"));
				double etime = hours(call.p("etime"));
				if (edate.compareTo(sdate) < 0) {
					throw new Call.Refusal("结束日期不能早于开始日期");
				}
				if ((stime != 8.5 && stime != 13) || (etime != 12 && etime != 17.5)
						|| (sdate.equals(edate) && stime >= etime)) {
					throw new Call.Refusal("请假时间错误");
				}
				String typeName = call.p("type");
				JSONObject type = store.find("leaveTypes", "name", typeName);
				if (type == null) {
					throw new Call.Refusal("请假类型不存在");
				}
				String time = call.p("transferredTime");
				if (!time.equals(type.optString("time", ""))) {
					throw new Call.Refusal("可调时长错误");
				}
				String remark = text(call, "remark", "请填写原因", 150);
				String state = state(call);
				store.addFile(call.user, "1", state,
						new String[] { "项目", "订单", "订单号", "休假地点", "假期联系电话", "开始时间", "结束时间", "请假类型", "可调时长",
								"原因" },
						new String[] { po[0].getString("name"), po[1].getString("name"), po[1].getString("code"), address,
								phone, sdate + " " + hm(stime), edate + " " + hm(etime), typeName,
								time.length() == 0 ? "" : time + "小时", remark });
				return OAServer.ok(saved(state, "请假申请"));
			}
		});

		server.on("phone5_31.do", "saveovertimeapp", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject[] po = userOrder(call, call.p("psid"));
				String date = date(call.p("date"));
				double stime = hours(call.p("stime"));
				double etime = hours(call.p("etime"));
				if (stime < 0 || etime > 24 || stime >= etime) {
					throw new Call.Refusal("开始时间不能大于结束时间");
				}
				String type = call.p("overtimeType");
				if (!type.equals("现场") && !type.equals("远程")) {
					throw new Call.Refusal("加班类型错误");
				}
				String remark = text(call, "remark", "请填写原因", 150);
				String state = state(call);
				store.addFile(call.user, "2", state,
						new String[] { "项目", "订单", "订单号", "加班日期", "开始时间", "结束时间", "加班类型", "原因" },
						new String[] { po[0].getString("name"), po[1].getString("name"), po[1].getString("code"), date,
								hm(stime), hm(etime), type, remark });
				return OAServer.ok(saved(state, "加班申请"));
			}
		});

		server.on("phone5_0.do", "saveorder_wtr_addto", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject[] po = userOrder(call, call.p("psid"));
				String sdate = date(call.p("sdate"));
				String edate = date(call.p("edate"));
				if (edate.compareTo(today(0)) > 0) {
					throw new Call.Refusal("结束时间不能晚于当前时间");
				}
				if (sdate.compareTo(edate) > 0) {
					throw new Call.Refusal("开始日期需早于结束日期");
				}
				String remark = text(call, "remark", "请填写原因", 150);
				String state = state(call);
				store.addFile(call.user, "3", state, new String[] { "项目", "订单", "订单号", "开始日期", "结束日期", "原因" },
						new String[] { po[0].getString("name"), po[1].getString("name"), po[1].getString("code"), sdate,
								edate, remark });
				return OAServer.ok(saved(state, "WTR补填申请"));
			}
		});

		server.on("phone5_0.do", "getarriveplace", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return new JSONObject().put("status", 1).put("place",
						store.object("arrivePlaces").optString(call.u("userid"), ""));
			}
		});

		server.on("phone.do", "getticket_tool", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return Store.idNames(store.list("ticketTools"));
			}
		});

		server.on("phone5_42.do", "getticket_type", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject tool = store.find("ticketTools", "id", call.p("id"));
				if (tool == null) {
					throw new Call.Refusal("交通工具不存在");
				}
				return new JSONArray().put(names(tool.getJSONArray("modes"))).put(names(tool.getJSONArray("seats")));
			}
		});

		server.on("phone5_42.do", "saveticketapp", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject[] po = userOrder(call, call.p("psid"));
				String phone = mobiles(call.p("phone"));
				String vtype = call.p("vtype");
				if (!vtype.equals("项目") && !vtype.equals("休假")) {
					throw new Call.Refusal("请填写调动原因");
				}
				String from = text(call, "saddress", "请填写出发地", 50);
				String to = text(call, "eaddress", "请填写目的地", 50);
				String date = date(call.p("date"));
				JSONObject tool = store.find("ticketTools", "name", call.p("vehicle"));
				if (tool == null) {
					throw new Call.Refusal("交通工具不存在");
				}
				String mode = call.p("gtstyle");
				String seat = call.p("siteleave");
				if (!Store.contains(tool.getJSONArray("modes"), mode)) {
					throw new Call.Refusal("订票方式错误");
				}
				if (!Store.contains(tool.getJSONArray("seats"), seat)) {
					throw new Call.Refusal("席别错误");
				}
				String money = "";
				if (mode.equals("携程商旅")) {
					money = money(call.p("money"), "请填写正确的金额");
				}
				String shift = text(call, "shift", "请填写班次", 50);
				String remark = text(call, "remark", "请输入说明", 150);
				String state = state(call);
				store.addFile(call.user, "4", state,
						new String[] { "联系电话", "项目", "订单", "订单号", "调动原因", "出发地", "目的地", "日期", "交通工具", "订票方式", "金额",
								"席别", "班次", "说明" },
						new String[] { phone, po[0].getString("name"), po[1].getString("name"), po[1].getString("code"),
								vtype, from, to, date, tool.getString("name"), mode, money, seat, shift, remark });
				return OAServer.ok(saved(state, "订票申请"));
			}
		});

		server.on("phone5_23.do", "getDepartments", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return Store.idNames(store.list("departments"));
			}
		});

		server.on("phone5_23.do", "getProjects", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray projects = store.list("projects");
				for (int i = 0; i < projects.length(); i++) {
					JSONObject p = projects.getJSONObject(i);
					if (p.optString("departmentid").equals(call.p("id"))) {
						out.put(Store.idName(p));
					}
				}
				return out;
			}
		});

		server.on("phone5_23.do", "getOrders", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject p = store.find("projects", "id", call.p("id"));
				if (p == null) {
					throw new Call.Refusal("项目不存在");
				}
				return orders(p, true);
			}
		});

		server.on("phone5_23.do", "getGroups", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject p = store.find("projects", "id", call.p("id"));
				if (p == null) {
					throw new Call.Refusal("项目不存在");
				}
				return p.optJSONArray("groups") != null ? p.getJSONArray("groups") : new JSONArray();
			}
		});

		server.on("phone6_0.do", "saveorderchangeapp", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject department = store.find("departments", "id", call.p("departmentid"));
				JSONObject p = store.find("projects", "id", call.p("projectid"));
				if (department == null || p == null
						|| !p.optString("departmentid").equals(department.getString("id"))) {
					throw new Call.Refusal("请选择项目");
				}
				JSONObject o = order(p, call.p("orderid"));
				String time = date(call.p("time"));
				String type = call.p("type");
				if (!type.equals("1") && !type.equals("2")) {
					throw new Call.Refusal("请选择变动类型");
				}
				String remark = call.p("remark");
				String state = state(call);
				store.addFile(call.user, "5", state,
						new String[] { "部门", "项目", "订单", "订单号", "变动类型", "生效日期", "申请描述" },
						new String[] { department.getString("name"), p.getString("name"), o.getString("name"),
								o.getString("code"), type.equals("1") ? "报销" : "WTR&报销", time, remark });
				return OAServer.ok(saved(state, "项目变动申请"));
			}
		});

		server.on("phone5_6.do", "getCardNo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray cards = store.list("oilCards");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject c = cards.getJSONObject(i);
					if (c.getString("userid").equals(call.u("userid"))) {
						out.put(Store.idName(c).put("no", c.getString("no")).put("lastDate", c.getString("lastDate")));
					}
				}
				return out;
			}
		});

		server.on("phone5_6.do", "getProjectByCardNo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject card = userCard(call);
				JSONArray out = new JSONArray();
				JSONArray ids = card.getJSONArray("projects");
				for (int i = 0; i < ids.length(); i++) {
					out.put(Store.idName(store.find("projects", "id", ids.get(i))));
				}
				return out;
			}
		});

		server.on("phone5_6.do", "getOrderByCardNo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return orders(cardProject(call, call.p("projectID"), null), false);
			}
		});

		server.on("phone5_6.do", "submitRechargeApply", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject card = userCard(call);
				JSONObject p = cardProject(call, call.p("projectID"), card);
				JSONObject o = order(p, call.p("orderID"));
				String lastMoney = money(call.p("lastMoney"), "请填写正确的卡上余额");
				String money = money(call.p("rechargeMoney"), "请填写正确的充值金额");
				if (Double.parseDouble(money) <= 0) {
					throw new Call.Refusal("请填写正确的充值金额");
				}
				if (!call.p("lastDate").equals(card.getString("lastDate"))) {
					throw new Call.Refusal("上次充值日期错误");
				}
				String remark = call.p("remark");
				String state = state(call);
				store.addFile(call.user, "8", state,
						new String[] { "油卡号", "车牌号", "上次充值日期", "项目", "订单", "卡上余额", "充值金额", "备注" },
						new String[] { card.getString("name"), card.getString("no"), card.getString("lastDate"),
								p.getString("name"), o.getString("name"), lastMoney, money, remark });
				return OAServer.ok(saved(state, "充值申请"));
			}
		});

		server.on("phone5_6.do", "saveToMember", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String sdate = date(call.p("sdate"));
				String edate = date(call.p("edate"));
				if (sdate.compareTo(today(0)) >= 0) {
					throw new Call.Refusal("试用期日期必须小于当前日期");
				}
				if (edate.compareTo(today(0)) < 0) {
					throw new Call.Refusal("转正日期不能早于当前日期");
				}
				String phone = mobiles(call.p("phone"));
				String reason = text(call, "reason", "请填写转正原因", 0);
				String state = state(call);
				store.addFile(call.user, "6", state, new String[] { "试用期开始日期", "转正日期", "联系电话", "转正原因" },
						new String[] { sdate, edate, phone, reason });
				return OAServer.ok(saved(state, "转正申请"));
			}
		});

		server.on("phone5_6.do", "getLeaveInfo", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String predict = date(call.p("predictDate"));
				if (predict.compareTo(today(0)) <= 0) {
					throw new Call.Refusal("预计离开日期必须大于今天");
				}
				JSONObject office = call.user.optJSONObject("leaveOffice");
				JSONObject data = new JSONObject();
				data.put("title", new JSONArray().put("姓名").put("部门").put("入职时间").put("合同到期时间").put("预计离开日期"));
				data.put("value", new JSONArray().put(call.u("name")).put(call.u("departments"))
						.put(office == null ? "" : office.optString("entryTime"))
						.put(office == null ? "" : office.optString("agreementOverTime")).put(predict));
				data.put("remark", "请点击此处复制《离职申请表》和《离职告知书》的下载链接，填写并手写签名后送达分公司。");
				return new JSONObject().put("status", 1).put("data", data);
			}
		});

		server.on("phone5_6.do", "saveLeaveOffice", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String require = date(call.p("requireDate"));
				String predict = date(call.p("predictDate"));
				if (require.compareTo(today(30)) < 0) {
					throw new Call.Refusal("公司要求离开日期距离今天必须大于或等于30天");
				}
				if (predict.compareTo(today(0)) <= 0) {
					throw new Call.Refusal("预计离开日期必须大于今天");
				}
				String phone = mobiles(call.p("phone"));
				String reason = text(call, "reason", "请填写离职原因", 0);
				String state = state(call);
				JSONObject office = call.user.optJSONObject("leaveOffice");
				store.addFile(call.user, "7", state,
						new String[] { "入职时间", "合同到期时间", "公司要求离开日期", "预计离开日期", "联系电话", "离职原因" },
						new String[] { office == null ? "" : office.optString("entryTime"),
								office == null ? "" : office.optString("agreementOverTime"), require, predict, phone,
								reason });
				return OAServer.ok(saved(state, "离职申请"));
			}
		});
	}

	static JSONArray names(JSONArray a) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			out.put(new JSONObject().put("name", a.getString(i)));
		}
		return out;
	}

	static JSONArray orders(JSONObject project, boolean withCode) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray orders = project.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			out.put(withCode ? Store.idName(o).put("code", o.getString("code")) : Store.idName(o));
		}
		return out;
	}

	static JSONObject order(JSONObject project, String orderId) throws Exception {
		JSONArray orders = project.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("id").equals(orderId)) {
				return orders.getJSONObject(i);
			}
		}
		throw new Call.Refusal("请选择订单");
	}

	/** The project and order of an order id (psid) among the user's projects. */
	JSONObject[] userOrder(Call call, String orderId) throws Exception {
		JSONObject[] po = store.userOrder(call.u("userid"), orderId);
		if (po == null) {
			throw new Call.Refusal("请选择订单");
		}
		return po;
	}

	JSONObject userCard(Call call) throws Exception {
		JSONObject card = store.find("oilCards", "id", call.p("cardID"));
		if (card == null || !card.getString("userid").equals(call.u("userid"))) {
			throw new Call.Refusal("请选择油卡卡号");
		}
		return card;
	}

	/** A project booked to the given card, or to any card of the user. */
	JSONObject cardProject(Call call, String projectId, JSONObject card) throws Exception {
		JSONArray cards = store.list("oilCards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject c = cards.getJSONObject(i);
			if ((card == null ? c.getString("userid").equals(call.u("userid")) : c == card)
					&& Store.contains(c.getJSONArray("projects"), projectId)) {
				return store.find("projects", "id", projectId);
			}
		}
		throw new Call.Refusal("请选择项目");
	}

	/** A required text of at most max characters (0 = no limit). */
	static String text(Call call, String name, String refusal, int max) throws Exception {
		String v = call.p(name).trim();
		if (v.length() == 0) {
			throw new Call.Refusal(refusal);
		}
		if (max > 0 && v.length() > max) {
			throw new Call.Refusal("最多输入" + max + "个字");
		}
		return v;
	}

	/** One mobile number, or several joined by "," or "/". */
	static String mobiles(String phone) throws Exception {
		for (String one : phone.split("[,/]")) {
			if (!one.matches("^1[3-9]\\d{9}$")) {
				throw new Call.Refusal("请填写正确的联系电话");
			}
		}
		return phone;
	}

	static String date(String text) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			if (text.matches("\\d{4}-\\d{2}-\\d{2}") && f.format(f.parse(text)).equals(text)) {
				return text;
			}
		} catch (ParseException e) {
			// refused below
		}
		throw new Call.Refusal("日期格式错误");
	}

	/** Today plus some days, as yyyy-MM-dd. */
	static String today(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static double hours(String text) throws Exception {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Call.Refusal("时间格式错误");
		}
	}

	/** Decimal hours as HH:mm: 8.5 gives 08:30. */
	static String hm(double hours) {
		int minutes = (int) Math.round(hours * 60);
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	static String money(String text, String refusal) throws Exception {
		try {
			if (Double.parseDouble(text) >= 0) {
				return text;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Call.Refusal(refusal);
	}

	static String state(Call call) throws Exception {
		String state = call.p("state");
		if (!state.equals("0") && !state.equals("-1")) {
			throw new Call.Refusal("状态错误");
		}
		return state;
	}

	static String saved(String state, String what) {
		return state.equals("0") ? what + "已提交，等待审批" : what + "已保存";
	}
}
