package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Backend stand-in: daily work reports (phone.do, phone4.do). The projects and their orders are
 * the seed's "projects" (members in "users"); seed key "wtr" holds the places of each project
 * with their offices and beds, the work contents of the orders ("contents": per order id, else
 * "default"; flag "1" = the item takes a count) and the reports ("reports"; a seeded report names
 * its "day" of the current month). The calendar (getmywtr) keeps one row a day for every past
 * workday a user has not reported (wstatus -9, shown red), which the forms then fill in with
 * modifywtr.
 */
public class WtrMethods {

	/** The last work content of getwtr_wcontent (the app's R.string.project_rest). */
	static final String PROJECT_REST = "项目休息";

	void register(final OAServer server) {
		final Store store = server.store;
		final JSONObject wtr = store.object("wtr");
		try {
			JSONArray seeded = reports(store);
			String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject r = seeded.getJSONObject(i);
				r.put("id", store.nextId());
				r.put("wdate", month + String.format("%02d", r.getInt("day")));
				r.remove("day");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}

		server.on("phone.do", "getmywtr_p", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return store.projectsOf(call.u("userid"));
			}
		});

		server.on("phone.do", "getmywtr_ps", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return Store.idNames(project(store, call).getJSONArray("orders"));
			}
		});

		server.on("phone.do", "getmywtr_add", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				int pid = project(store, call).getInt("id");
				JSONArray out = new JSONArray();
				JSONArray places = wtr.getJSONArray("places");
				for (int i = 0; i < places.length(); i++) {
					if (places.getJSONObject(i).getInt("projectid") == pid) {
						out.put(Store.idName(places.getJSONObject(i)));
					}
				}
				return out;
			}
		});

		server.on("phone.do", "getmywtr_wc", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray contents = contents(wtr, order(store, call.u("userid"), call.p("id")));
				JSONArray out = new JSONArray();
				for (int i = 0; i < contents.length(); i++) {
					out.put(new JSONObject().put("name", contents.getJSONObject(i).getString("name")));
				}
				return out;
			}
		});

		server.on("phone4.do", "getwtr_wcontent", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray contents = contents(wtr, order(store, call.u("userid"), call.p("pid")));
				JSONArray out = new JSONArray();
				for (int i = 0; i < contents.length(); i++) {
					JSONObject c = contents.getJSONObject(i);
					out.put(new JSONObject().put("jname", c.getString("name")).put("jflag", c.getString("flag")));
				}
				return out.put(new JSONObject().put("jname", PROJECT_REST).put("jflag", "0"));
			}
		});

		server.on("phone.do", "getmywtr_o", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject place = place(store, wtr, call.u("userid"), call.p("id"));
				if (place == null) {
					throw new Call.Refusal("地区不存在");
				}
				return Store.idNames(place.getJSONArray("offices"));
			}
		});

		server.on("phone.do", "getmywtr_ob", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject office = office(store, wtr, call.u("userid"), call.p("id"));
				if (office == null) {
					throw new Call.Refusal("办事处不存在");
				}
				return Store.idNames(office.getJSONArray("beds"));
			}
		});

		OAServer.Method getmywtr = new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return month(store, wtr, call.u("userid"), Integer.parseInt(call.p("year")),
						Integer.parseInt(call.p("month")));
			}
		};
		server.on("phone.do", "getmywtr", true, getmywtr);
		server.on("phone4.do", "getmywtr", true, getmywtr);

		for (final String file : new String[] { "phone.do", "phone4.do" }) {
			server.on(file, "savewtr", true, new OAServer.Method() {
				@Override
				public Object answer(Call call) throws Exception {
					JSONObject r = new JSONObject();
					r.put("id", store.nextId());
					r.put("userid", call.u("userid"));
					r.put("note", "");
					fill(store, wtr, call, r, file.equals("phone4.do"));
					JSONArray all = reports(store);
					for (int i = all.length() - 1; i >= 0; i--) {
						JSONObject o = all.getJSONObject(i);
						if (o.getString("userid").equals(r.getString("userid"))
								&& o.getString("wdate").equals(r.getString("wdate")) && o.getInt("wstatus") == -9) {
							all.remove(i);
						}
					}
					all.put(r);
					return OAServer.ok("日报提交成功");
				}
			});

			server.on(file, "modifywtr", true, new OAServer.Method() {
				@Override
				public Object answer(Call call) throws Exception {
					JSONObject r = own(store, call);
					if (locked(r)) {
						throw new Call.Refusal("该日报已审核，不能修改");
					}
					fill(store, wtr, call, r, file.equals("phone4.do"));
					return OAServer.ok("日报修改成功");
				}
			});
		}

		server.on("phone.do", "deletewtr", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject r = own(store, call);
				if (locked(r)) {
					throw new Call.Refusal("该日报已审核，不能删除");
				}
				JSONArray all = reports(store);
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i) == r) {
						all.remove(i);
						break;
					}
				}
				return OAServer.ok("删除成功");
			}
		});
	}

	static JSONArray reports(Store store) throws JSONException {
		JSONObject wtr = store.object("wtr");
		if (wtr.optJSONArray("reports") == null) {
			wtr.put("reports", new JSONArray());
		}
		return wtr.getJSONArray("reports");
	}

	/**
	 * The month's calendar of one user, sorted by date: each report (wstate "5", "1" when sent
	 * back, "4" for an unreported workday's row), else "3" for today's workday and "2" for a day
	 * that needs none; nothing for days to come.
	 */
	static JSONArray month(Store store, JSONObject wtr, String userid, int year, int month) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String today = f.format(new Date());
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		JSONArray all = reports(store);
		JSONArray out = new JSONArray();
		while (c.get(Calendar.MONTH) == month - 1) {
			String date = f.format(c.getTime());
			int dow = c.get(Calendar.DAY_OF_WEEK);
			boolean workday = dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
			c.add(Calendar.DAY_OF_MONTH, 1);
			JSONArray day = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (r.getString("userid").equals(userid) && r.getString("wdate").equals(date)) {
					day.put(r);
				}
			}
			if (day.length() == 0 && workday && date.compareTo(today) < 0) {
				JSONObject r = new JSONObject().put("id", store.nextId()).put("userid", userid).put("wdate", date)
						.put("wstime", 8.5).put("wetime", 17.5).put("psid", 0).put("aid", 0).put("wcontent", "")
						.put("type", 3).put("oname", "自理").put("remark", "").put("note", "").put("wstatus", -9);
				all.put(r);
				day.put(r);
			}
			if (day.length() == 0) {
				if (date.compareTo(today) <= 0) {
					out.put(new JSONObject().put("wdate", date).put("wstate", workday && date.equals(today) ? "3" : "2"));
				}
				continue;
			}
			for (int i = 0; i < day.length(); i++) {
				out.put(view(store, wtr, day.getJSONObject(i)));
			}
		}
		return out;
	}

	/** A stored report as the calendar and the forms read it. */
	static JSONObject view(Store store, JSONObject wtr, JSONObject r) throws JSONException {
		JSONObject project = null;
		JSONObject order = null;
		JSONArray projects = store.list("projects");
		for (int i = 0; i < projects.length() && order == null; i++) {
			order = child(projects.getJSONObject(i).getJSONArray("orders"), r.getString("psid"));
			project = projects.getJSONObject(i);
		}
		JSONObject place = child(wtr.getJSONArray("places"), r.getString("aid"));
		JSONObject office = r.getInt("type") == 1 ? office(store, wtr, r.getString("userid"), r.getString("oid")) : null;
		JSONObject bed = office != null ? child(office.getJSONArray("beds"), r.getString("obid")) : null;
		int status = r.getInt("wstatus");
		JSONObject v = new JSONObject();
		v.put("id", r.getInt("id"));
		v.put("wdate", r.getString("wdate"));
		v.put("wstime", r.get("wstime"));
		v.put("wetime", r.get("wetime"));
		v.put("pname", order != null ? project.getString("name") : "");
		v.put("pid", order != null ? project.getInt("id") : 0);
		v.put("psname", order != null ? order.getString("name") : "");
		v.put("psid", r.getInt("psid"));
		v.put("aname", place != null ? place.getString("name") : "");
		v.put("aid", r.getInt("aid"));
		v.put("wcontent", r.getString("wcontent"));
		v.put("type", r.getInt("type"));
		v.put("oname", office != null ? office.getString("name") : r.optString("oname"));
		v.put("oid", office != null ? office.getInt("id") : 0);
		v.put("obname", bed != null ? bed.getString("name") : "");
		v.put("obid", bed != null ? bed.getInt("id") : 0);
		v.put("remark", r.getString("remark"));
		v.put("note", r.getString("note"));
		v.put("wstatus", status);
		v.put("wstate", status == -9 ? "4" : status == -1 ? "1" : "5");
		return v;
	}

	/** Checks the form's fields and puts them into the report; it goes (back) into approval. */
	static void fill(Store store, JSONObject wtr, Call call, JSONObject r, boolean notStandard) throws Exception {
		String userid = call.u("userid");
		String wdate = call.p("wdate");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			if (wdate.length() != 10) {
				throw new ParseException(wdate, 0);
			}
			f.parse(wdate);
		} catch (ParseException e) {
			throw new Call.Refusal("日期格式错误");
		}
		if (wdate.compareTo(f.format(new Date())) > 0) {
			throw new Call.Refusal("不能填写今天以后的日报");
		}
		double start;
		double end;
		try {
			start = Double.parseDouble(call.p("wstime"));
			end = Double.parseDouble(call.p("wetime"));
		} catch (NumberFormatException e) {
			throw new Call.Refusal("时间格式错误");
		}
		if (start < 0 || end > 24 || start >= end) {
			throw new Call.Refusal("结束时间必须晚于开始时间");
		}
		JSONObject order = order(store, userid, call.p("psid"));
		JSONObject project = null;
		JSONArray projects = store.list("projects");
		for (int i = 0; i < projects.length(); i++) {
			if (child(projects.getJSONObject(i).getJSONArray("orders"), call.p("psid")) != null) {
				project = projects.getJSONObject(i);
			}
		}
		JSONObject place = child(wtr.getJSONArray("places"), call.p("aid"));
		if (place == null || place.getInt("projectid") != project.getInt("id")) {
			throw new Call.Refusal("地区不存在");
		}
		String wcontent = call.p("wcontent").trim();
		checkContent(contents(wtr, order), wcontent, notStandard);
		int type = call.num("type", 0);
		if (type == 1) {
			JSONObject office = child(place.getJSONArray("offices"), call.p("oid"));
			if (office == null) {
				throw new Call.Refusal("办事处不存在");
			}
			if (child(office.getJSONArray("beds"), call.p("obid")) == null) {
				throw new Call.Refusal("铺位不存在");
			}
			r.put("oid", office.getInt("id")).put("obid", Integer.parseInt(call.p("obid")));
			r.remove("oname");
		} else if (type == 2 || type == 3) {
			if (call.p("oname").trim().length() == 0) {
				throw new Call.Refusal("请填写住宿地");
			}
			r.put("oname", call.p("oname").trim());
			r.remove("oid");
			r.remove("obid");
		} else {
			throw new Call.Refusal("住宿类型错误");
		}
		JSONArray all = reports(store);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getString("userid").equals(userid) && o.getString("wdate").equals(wdate) && o.getInt("wstatus") != -9
					&& o.getInt("psid") == order.getInt("id") && o.getInt("id") != r.getInt("id")) {
				throw new Call.Refusal("该订单当天已填写日报");
			}
		}
		r.put("wdate", wdate).put("wstime", start).put("wetime", end).put("psid", order.getInt("id"))
				.put("aid", place.getInt("id")).put("wcontent", wcontent).put("type", type)
				.put("remark", call.opt("remark", "")).put("latitude", call.opt("latitude", "0.0"))
				.put("longitude", call.opt("longitude", "0.0")).put("location", call.opt("location", ""))
				.put("deviceType", call.opt("deviceType", "")).put("wstatus", 0);
	}

	/**
	 * A standard report names one work content of the order; a non-standard one lists them as
	 * "name[;count],..." (a count for each item that takes one), or is the project rest alone.
	 */
	static void checkContent(JSONArray contents, String wcontent, boolean notStandard) throws Exception {
		if (wcontent.length() == 0) {
			throw new Call.Refusal("请选择工作内容");
		}
		if (notStandard && wcontent.equals(PROJECT_REST)) {
			return;
		}
		for (String item : notStandard ? wcontent.split(",") : new String[] { wcontent }) {
			String name = notStandard ? item.split(";")[0] : item;
			JSONObject c = child(contents, name, "name");
			if (c == null) {
				throw new Call.Refusal("工作内容不存在：" + name);
			}
			if (notStandard && c.getString("flag").equals("1")) {
				String[] parts = item.split(";");
				if (parts.length < 2 || !parts[1].matches("[0-9]+") || Integer.parseInt(parts[1]) == 0) {
					throw new Call.Refusal("请填写" + name + "的数量");
				}
			}
		}
	}

	static boolean locked(JSONObject r) throws JSONException {
		int s = r.getInt("wstatus");
		return s == 2 || s == -2 || s == -3;
	}

	/** The call's report (id) of the key's user, else a refusal. */
	static JSONObject own(Store store, Call call) throws Exception {
		JSONObject r = child(reports(store), call.p("id"));
		if (r == null || !r.getString("userid").equals(call.u("userid"))) {
			throw new Call.Refusal("日报不存在");
		}
		return r;
	}

	/** The project (id) of the key's user, else a refusal. */
	static JSONObject project(Store store, Call call) throws Exception {
		JSONObject p = store.find("projects", "id", call.p("id"));
		if (p == null || !Store.member(p, call.u("userid"))) {
			throw new Call.Refusal("项目不存在");
		}
		return p;
	}

	/** An order of a project of the user, else a refusal. */
	static JSONObject order(Store store, String userid, String id) throws Exception {
		JSONObject[] po = store.userOrder(userid, id);
		if (po == null) {
			throw new Call.Refusal("订单不存在");
		}
		return po[1];
	}

	static JSONArray contents(JSONObject wtr, JSONObject order) throws JSONException {
		JSONObject all = wtr.getJSONObject("contents");
		JSONArray own = all.optJSONArray(order.getString("id"));
		return own != null ? own : all.getJSONArray("default");
	}

	/** A place of a project of the user, else null. */
	static JSONObject place(Store store, JSONObject wtr, String userid, String id) throws JSONException {
		JSONObject place = child(wtr.getJSONArray("places"), id);
		JSONObject p = place == null ? null : store.find("projects", "id", place.getString("projectid"));
		return p != null && Store.member(p, userid) ? place : null;
	}

	/** An office of a place of the user, else null. */
	static JSONObject office(Store store, JSONObject wtr, String userid, String id) throws JSONException {
		JSONArray places = wtr.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject o = child(places.getJSONObject(i).getJSONArray("offices"), id);
			if (o != null && place(store, wtr, userid, places.getJSONObject(i).getString("id")) != null) {
				return o;
			}
		}
		return null;
	}

	static JSONObject child(JSONArray list, String id) throws JSONException {
		return child(list, id, "id");
	}

	static JSONObject child(JSONArray list, String value, String field) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(field).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}
}
