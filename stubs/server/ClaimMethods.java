package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: the monthly expense claim (phone4.do, phone5_26.do, phone5_43.do; the bought
 * tickets also for the invoice screens, phone6_0.do). Seed keys: "claimMonths" (claimable
 * months), "projects" (shared with the applications: projects with their members and orders; an
 * order's "flag" is "0" unless it says "1", then it lists its lodging "places"), "claimTickets"
 * (long-distance tickets bought for a user, order and month), "claimTools" (city and province
 * transport), "claimLodgingReasons", "claimSigns" (the days a user signed in on site). Uploaded
 * invoice images go to "claimImages", submitted claims to "claims" (and to "files" for 我的发文).
 */
public class ClaimMethods {

	void register(final OAServer server) {
		final Store store = server.store;

		server.on("phone4.do", "getmonthclaims_m", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray months = store.list("claimMonths");
				for (int i = 0; i < months.length(); i++) {
					out.put(new JSONObject().put("name", months.getString(i)));
				}
				return out;
			}
		});

		server.on("phone4.do", "getmonthclaims_p", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return store.projectsOf(call.u("userid"));
			}
		});

		server.on("phone4.do", "getmonthclaims_ps", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject p = store.find("projects", "id", call.p("id"));
				if (p == null || !Store.member(p, call.u("userid"))) {
					throw new Call.Refusal("项目不存在");
				}
				JSONArray out = new JSONArray();
				JSONArray orders = p.getJSONArray("orders");
				for (int i = 0; i < orders.length(); i++) {
					JSONObject o = orders.getJSONObject(i);
					out.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name"))
							.put("code", o.getString("code")).put("flag", o.optString("flag", "0")));
				}
				return out;
			}
		});

		server.on("phone4.do", "getlong_sum", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return new JSONObject().put("sum", (long) tickets(store, call.u("userid"), call.p("id"), call.p("month")).length());
			}
		});

		OAServer.Method buytk = new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray found = tickets(store, call.u("userid"), call.opt("id"), call.opt("month"));
				for (int i = 0; i < found.length(); i++) {
					JSONObject t = found.getJSONObject(i);
					out.put(new JSONObject().put("id", t.getInt("id")).put("data", t.getJSONArray("data")));
				}
				return out;
			}
		};
		server.on("phone4.do", "getlong_buytk", true, buytk);
		server.on("phone6_0.do", "getlong_buytk", true, buytk);

		server.on("phone4.do", "getmonthclaims_sntool1", true, names(store, "city"));
		server.on("phone4.do", "getmonthclaims_sntool", true, names(store, "province"));
		server.on("phone4.do", "getmonthclaims_zs", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return nameList(store.list("claimLodgingReasons"));
			}
		});

		server.on("phone4.do", "ssx", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String month = call.p("year") + "-" + (call.p("month").length() == 1 ? "0" : "") + call.p("month");
				if (!Store.contains(store.list("claimMonths"), month)) {
					throw new Call.Refusal("该月份不可报销");
				}
				JSONObject order = order(store, call.u("userid"), call.p("psid"));
				if (order == null) {
					throw new Call.Refusal("订单不存在");
				}
				return nameList(order.optJSONArray("places") != null ? order.getJSONArray("places") : new JSONArray());
			}
		});

		server.on("phone5_26.do", "validateSign", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String date = call.p("date");
				JSONArray signs = store.list("claimSigns");
				for (int i = 0; i < signs.length(); i++) {
					JSONObject s = signs.getJSONObject(i);
					if (s.getString("userid").equals(call.u("userid")) && s.getString("date").equals(date)) {
						return OAServer.ok("已签到");
					}
				}
				return OAServer.refuse(date + "没有您的现场签到记录，不能报销当天的市内交通费");
			}
		});

		server.on("phone5_43.do", "postClaimImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				Call.Upload file = call.uploads.get("file");
				if (file == null || file.bytes.length == 0) {
					throw new Call.Refusal("请选择要上传的图片");
				}
				int id = store.nextId();
				JSONObject image = new JSONObject();
				image.put("imageID", id);
				image.put("userid", call.u("userid"));
				image.put("path", store.putFile(file.fileName, file.contentType, file.bytes));
				store.list("claimImages").put(image);
				return new JSONObject().put("status", 1).put("imageID", id);
			}
		});

		server.on("phone5_43.do", "postClaimData", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return postClaimData(store, call);
			}
		});
	}

	private static JSONObject postClaimData(Store store, Call call) throws Exception {
		String status = call.p("status");
		if (!status.equals("0") && !status.equals("-1")) {
			throw new Call.Refusal("提交状态不正确");
		}
		JSONObject claim;
		try {
			claim = new JSONObject(call.p("keyClaimDataPost"));
		} catch (JSONException e) {
			throw new Call.Refusal("报销数据格式不正确");
		}
		String userid = call.u("userid");
		JSONObject order = order(store, userid, claim.optString("keyClaimOrderID"));
		if (order == null) {
			throw new Call.Refusal("订单不存在");
		}
		if (!order.getString("code").equals(claim.optString("keyClaimOrderNo", null))) {
			throw new Call.Refusal("订单号不正确");
		}
		String month = claim.optString("keyClaimSubmitDate");
		if (!Store.contains(store.list("claimMonths"), month)) {
			throw new Call.Refusal("该月份不可报销");
		}
		JSONObject money = claim.optJSONObject("keyClaimMoney");
		if (money == null) {
			throw new Call.Refusal("缺少报销金额");
		}
		float total = 0;
		for (String fee : new String[] { "keyCityFee", "keyProvinceFee", "keyLongFee", "keyLiveFee" }) {
			total += amount(money, fee);
		}
		if (total <= 0 || Math.abs(total - amount(money, "keyTotalFee")) > 0.01) {
			throw new Call.Refusal("报销金额不正确");
		}
		String[] kinds = { "keyClaimCityRecord", "keyClaimProvinceRecord", "keyClaimLongRecord", "keyClaimLiveRecord" };
		for (String kind : kinds) {
			JSONArray records = claim.optJSONArray(kind);
			if (records == null) {
				throw new Call.Refusal("缺少" + kind);
			}
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				String ids = r.optString("imageIDs", "");
				if (ids.length() == 0 || r.optJSONArray("keyClaimData") == null) {
					throw new Call.Refusal("报销明细缺少发票图片");
				}
				for (String id : ids.split(",")) {
					JSONObject image = store.find("claimImages", "imageID", id.trim());
					if (image == null || !userid.equals(image.getString("userid"))) {
						throw new Call.Refusal("发票图片不存在");
					}
				}
			}
		}
		JSONObject project = projectOf(store, order);
		JSONObject record = new JSONObject();
		record.put("id", store.nextId());
		record.put("userid", userid);
		record.put("state", status);
		record.put("phone", call.opt("phone", ""));
		record.put("orderID", order.getInt("id"));
		record.put("orderNo", order.getString("code"));
		record.put("month", month);
		record.put("money", money);
		for (String kind : kinds) {
			record.put(kind, claim.getJSONArray(kind));
		}
		store.list("claims").put(record);
		store.addFile(call.user, "9", status,
				new String[] { "项目", "订单", "订单号", "报销月份", "联系电话", "市内交通费", "省内交通费", "长途交通费", "住宿费", "合计" },
				new String[] { project.getString("name"), order.getString("name"), order.getString("code"), month,
						call.opt("phone", ""), money.optString("keyCityFee"), money.optString("keyProvinceFee"),
						money.optString("keyLongFee"), money.optString("keyLiveFee"), money.optString("keyTotalFee") });
		return OAServer.ok("月报销提交成功");
	}

	private static float amount(JSONObject money, String fee) throws Call.Refusal {
		try {
			return Float.parseFloat(money.getString(fee));
		} catch (Exception e) {
			throw new Call.Refusal("报销金额不正确");
		}
	}

	/** An order of one of the user's projects, by id, or null. */
	private static JSONObject order(Store store, String userid, String orderID) throws JSONException {
		JSONObject[] po = store.userOrder(userid, orderID);
		return po == null ? null : po[1];
	}

	/** The project an order belongs to. */
	private static JSONObject projectOf(Store store, JSONObject order) throws JSONException {
		JSONArray projects = store.list("projects");
		for (int i = 0; i < projects.length(); i++) {
			JSONArray orders = projects.getJSONObject(i).getJSONArray("orders");
			for (int j = 0; j < orders.length(); j++) {
				if (orders.get(j) == order) {
					return projects.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** The user's bought tickets, of one order and month when they are given. */
	private static JSONArray tickets(Store store, String userid, String orderID, String month) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = store.list("claimTickets");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (t.getString("userid").equals(userid) && (orderID == null || t.getString("orderID").equals(orderID))
					&& (month == null || t.getString("month").equals(month))) {
				out.put(t);
			}
		}
		return out;
	}

	private static OAServer.Method names(final Store store, final String kind) {
		return new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return nameList(store.object("claimTools").getJSONArray(kind));
			}
		};
	}

	private static JSONArray nameList(JSONArray names) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			out.put(new JSONObject().put("name", names.getString(i)));
		}
		return out;
	}

}
