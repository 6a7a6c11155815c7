/*
 * Registers the notice, rule and dispatch handlers on the server, putting read marks, praises,
 * states and approval steps on the records it gets from the Store. The items helper wires list,
 * detail, read-mark and neighbour calls once for "notices" and once for "rules". For those
 * neighbour calls, neighbour moves one row either way from the matching id. The dispatch handlers
 * find records through files and file, which match only the calling user's id and the filetype
 * sent. For a file in approval with no stored steps, steps builds a waiting first step from
 * "approvalFlow" and keeps it. This is why myfile_up removes the old steps before asking for them
 * again.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Backend stand-in: notices (公告) and rules (规章制度) from the store lists "notices" and "rules"
 * (newest first; each record keeps who read it in "readBy" and who praised it in "praisedBy"), their
 * attachments, and the dispatch screens (我的发文) over the store list "files" that the application
 * saves fill through {@link Store#addFile}.
 */
public class NoticeMethods {

	/** The page size of the notice, rule and dispatch lists. */
	static final int PAGE = 15;

	void register(final OAServer server) {
		final Store store = server.store;
		items(server, "notices", "getnotice", "phone5_0.do", "getnotice_d", "phone.do", "viewnotice",
				"getPreviousNotice", "getNextNotice", "该公告不存在");
		items(server, "rules", "getRules", "phone5_23.do", "getRuleDetail", "phone5_23.do", "viewrule",
				"getPreviousRule", "getNextRule", "该制度不存在");

		server.on("phone5_0.do", "praise", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String id = call.p("id");
				JSONObject item = store.find("notices", "id", id);
				if (item == null) {
					item = store.find("rules", "id", id);
				}
				if (item == null) {
					return OAServer.refuse("该公告不存在");
				}
				if (!item.optBoolean("praiseable")) {
					return OAServer.refuse("该条不能点赞");
				}
				if (!add(item, "praisedBy", call.u("userid"))) {
					return OAServer.refuse("您已经点过赞了");
				}
				JSONObject o = OAServer.ok("点赞成功");
				o.put("num", String.valueOf(item.getJSONArray("praisedBy").length()));
				return o;
			}
		});

		// attachments whose kind the stand-in's file serving names otherwise than the client accepts
		for (String list : new String[] { "notices", "rules" }) {
			JSONArray a = store.list(list);
			for (int i = 0; i < a.length(); i++) {
				final String url = a.optJSONObject(i).optString("url", "");
				final String type = acceptedType(url);
				if (type != null) {
					server.onPath("/OA/" + url, new OAServer.Method() {
						@Override
						public Object answer(Call call) {
							byte[] bytes = store.fileBytes(url);
							return bytes == null ? OAServer.Reply.notFound() : new OAServer.Reply(200, type, bytes);
						}
					});
				}
			}
		}

		dispatches(server);
	}

	/** The list, detail, read mark and neighbours of one kind of item (notices or rules). */
	private void items(OAServer server, final String list, String listMethod, String detailFile,
			String detailMethod, String viewFile, String viewMethod, String olderMethod, String newerMethod,
			final String missing) {
		final Store store = server.store;

		server.on("phone5_23.do", listMethod, true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				int size = call.num("size", PAGE);
				int from = (call.num("page", 1) - 1) * size;
				JSONArray a = store.list(list);
				JSONArray rows = new JSONArray();
				for (int i = Math.max(0, from); i < a.length() && i < from + size; i++) {
					JSONObject item = a.getJSONObject(i);
					JSONObject o = new JSONObject();
					o.put("id", item.getString("id"));
					o.put("name", item.getString("name"));
					o.put("date", item.getString("date"));
					o.put("content", item.getString("content").replaceAll("<[^>]*>", ""));
					o.put("status", status(item, userid));
					rows.put(o);
				}
				return rows;
			}
		});

		server.on(detailFile, detailMethod, true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject item = store.find(list, "id", call.p("id"));
				if (item == null) {
					return OAServer.refuse(missing);
				}
				return detail(item, call.u("userid"));
			}
		});

		server.on(viewFile, viewMethod, true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject item = store.find(list, "id", call.p("id"));
				if (item == null) {
					return OAServer.refuse(missing);
				}
				add(item, "readBy", call.u("userid"));
				return OAServer.ok("已读");
			}
		});

		// "Previous" is the older item, the next row down the list; "Next" the newer one
		server.on("phone5_23.do", olderMethod, true, neighbour(store, list, 1, "已经是最后一条了", missing));
		server.on("phone5_23.do", newerMethod, true, neighbour(store, list, -1, "已经是第一条了", missing));
	}

	private OAServer.Method neighbour(final Store store, final String list, final int step, final String end,
			final String missing) {
		return new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String id = call.p("id");
				JSONArray a = store.list(list);
				for (int i = 0; i < a.length(); i++) {
					if (id.equals(a.getJSONObject(i).optString("id"))) {
						int j = i + step;
						if (j < 0 || j >= a.length()) {
							return OAServer.refuse(end);
						}
						return detail(a.getJSONObject(j), call.u("userid"));
					}
				}
				return OAServer.refuse(missing);
			}
		};
	}

	static String status(JSONObject item, String userid) {
		return Store.contains(item.optJSONArray("readBy"), userid) ? "1" : "0";
	}

	static JSONObject detail(JSONObject item, String userid) throws JSONException {
		JSONArray praisedBy = item.optJSONArray("praisedBy");
		JSONObject o = new JSONObject();
		o.put("id", item.getString("id"));
		o.put("name", item.getString("name"));
		o.put("username", item.getString("username"));
		o.put("date", item.getString("date"));
		o.put("content", item.getString("content"));
		o.put("url", item.optString("url", ""));
		o.put("praiseCount", praisedBy == null ? 0 : praisedBy.length());
		o.put("isPraise", String.valueOf(Store.contains(praisedBy, userid)));
		o.put("praiseable", String.valueOf(item.optBoolean("praiseable")));
		o.put("status", status(item, userid));
		return o;
	}

	/** Adds the value to the record's array unless it is there; false when it was. */
	static boolean add(JSONObject item, String field, String value) throws JSONException {
		JSONArray a = item.optJSONArray(field);
		if (a == null) {
			a = new JSONArray();
			item.put(field, a);
		}
		if (Store.contains(a, value)) {
			return false;
		}
		a.put(value);
		return true;
	}

	/** The Content-Type the client's download accepts where the plain file serving names another. */
	static String acceptedType(String url) {
		String u = url.toLowerCase();
		if (u.endsWith(".ppt") || u.endsWith(".pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (u.endsWith(".xls") || u.endsWith(".xlsx")) {
			return "application/msexcel";
		} else if (u.endsWith(".rar")) {
			return "application/rar";
		}
		return null;
	}

	// ---- 我的发文: the user's applications in the store list "files"

	private void dispatches(OAServer server) {
		final Store store = server.store;

		server.on("phone5_1.do", "getmyfiles_notad", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String userid = call.u("userid");
				JSONObject kinds = store.object("fileTypes");
				List<String> types = new ArrayList<String>();
				for (Iterator<String> it = kinds.keys(); it.hasNext();) {
					types.add(it.next());
				}
				final JSONObject k = kinds;
				Collections.sort(types, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						int g = k.optJSONObject(a).optInt("group") - k.optJSONObject(b).optInt("group");
						return g != 0 ? g : Integer.parseInt(a) - Integer.parseInt(b);
					}
				});
				JSONArray rows = new JSONArray();
				for (String type : types) {
					int nums = 0;
					int notnums = 0;
					for (JSONObject f : files(store, userid, type)) {
						nums++;
						if (!f.optBoolean("read")) {
							notnums++;
						}
					}
					JSONObject o = new JSONObject();
					o.put("group", kinds.getJSONObject(type).getString("group"));
					o.put("filetype", type);
					o.put("name", kinds.getJSONObject(type).getString("name"));
					o.put("nums", String.valueOf(nums));
					o.put("notnums", String.valueOf(notnums));
					rows.put(o);
				}
				return rows;
			}
		});

		server.on("phone4.do", "getmyfile", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				// newest first: by date, and of one day the one kept last
				List<JSONObject> mine = files(store, call.u("userid"), call.p("filetype"));
				Collections.reverse(mine);
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("date").compareTo(a.optString("date"));
					}
				});
				int from = (call.num("page", 1) - 1) * PAGE;
				JSONArray rows = new JSONArray();
				for (int i = Math.max(0, from); i < mine.size() && i < from + PAGE; i++) {
					JSONObject f = mine.get(i);
					JSONObject o = new JSONObject();
					o.put("id", f.getString("id"));
					o.put("filetype", f.getString("filetype"));
					o.put("date", f.getString("date"));
					o.put("name", f.getString("name"));
					o.put("state", f.getString("state"));
					o.put("uitype", f.optString("uitype", "1"));
					rows.put(o);
				}
				return rows;
			}
		});

		server.on("phone4.do", "myfile_up", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject f = file(store, call);
				if (!Store.STATE_SAVED.equals(f.getString("state"))) {
					return OAServer.refuse("该申请已进入审批流程，不能重复提交");
				}
				f.put("state", Store.STATE_AUDITING);
				f.remove("steps");
				steps(store, f);
				return OAServer.ok("提交成功，已进入审批流程");
			}
		});

		server.on("phone5_6.do", "deleteDispatch", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject f = file(store, call);
				JSONArray all = store.list("files");
				for (int i = 0; i < all.length(); i++) {
					if (all.get(i) == f) {
						all.remove(i);
						break;
					}
				}
				return OAServer.ok("删除成功");
			}
		});

		server.on("phone.do", "getdonot_details", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject f = file(store, call);
				f.put("read", true);
				JSONArray rows = new JSONArray();
				if ("1".equals(f.optString("uitype", "1"))) {
					JSONObject o = new JSONObject();
					o.put("titles", bracket(f.optJSONArray("titles")));
					o.put("values", bracket(f.optJSONArray("values")));
					rows.put(o);
				} else {
					JSONArray sections = f.optJSONArray("sections");
					for (int i = 0; sections != null && i < sections.length(); i++) {
						JSONObject s = sections.getJSONObject(i);
						JSONObject o = new JSONObject();
						o.put("headtitle", s.getString("headtitle"));
						o.put("titlearray", bracket(s.optJSONArray("titles")));
						o.put("dataarray", bracket(s.optJSONArray("values")));
						rows.put(o);
					}
				}
				return rows;
			}
		});

		server.on("phone4.do", "getfilestate", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return steps(store, file(store, call));
			}
		});

		server.on("phone.do", "getdonot_twodetails", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String id = call.p("id");
				String filetype = call.p("filetype");
				for (JSONObject f : files(store, call.u("userid"), null)) {
					JSONArray subs = f.optJSONArray("subs");
					for (int i = 0; subs != null && i < subs.length(); i++) {
						JSONObject s = subs.getJSONObject(i);
						if (id.equals(s.optString("id")) && filetype.equals(s.optString("filetype"))) {
							JSONObject o = new JSONObject();
							o.put("titlearray", bracket(s.optJSONArray("titles")));
							o.put("dataarray", bracket(s.optJSONArray("values")));
							return new JSONArray().put(o);
						}
					}
				}
				return OAServer.refuse("该明细不存在");
			}
		});
	}

	/** The user's files, of one kind or (filetype null) all. */
	static List<JSONObject> files(Store store, String userid, String filetype) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray all = store.list("files");
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.optJSONObject(i);
			if (f != null && f.optString("userid").equals(userid)
					&& (filetype == null || f.optString("filetype").equals(filetype))) {
				mine.add(f);
			}
		}
		return mine;
	}

	/** The user's file named by the call's id and filetype, else a refusal. */
	static JSONObject file(Store store, Call call) throws Call.Refusal {
		String id = call.p("id");
		for (JSONObject f : files(store, call.u("userid"), call.p("filetype"))) {
			if (f.optString("id").equals(id)) {
				return f;
			}
		}
		throw new Call.Refusal("该发文不存在");
	}

	/**
	 * The approval steps of a file: the stored ones, or for a file that went into approval without
	 * any yet, the first step of the seed's "approvalFlow" waiting (kept from then on).
	 */
	static JSONArray steps(Store store, JSONObject f) throws JSONException {
		JSONArray steps = f.optJSONArray("steps");
		if (steps == null) {
			steps = new JSONArray();
			JSONArray flow = store.list("approvalFlow");
			if (Store.STATE_AUDITING.equals(f.optString("state")) && flow.length() > 0) {
				JSONObject step = new JSONObject();
				step.put("name", flow.getJSONObject(0).getString("name"));
				step.put("user", flow.getJSONObject(0).getString("user"));
				step.put("state", "等待审核");
				steps.put(step);
				f.put("steps", steps);
			}
		}
		return steps;
	}

	/** A list as the "[a,b]" text the client cuts up at its commas (a comma inside an item made full-width). */
	static String bracket(JSONArray a) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(a.optString(i).replace(",", "，"));
		}
		return sb.append(']').toString();
	}
}
