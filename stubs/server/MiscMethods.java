package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: contacts (通讯录, store list "contacts"), the personnel record (我的人事, the
 * user's record in "personnel"), the company magazine (示例家园, "magazines": the issues, their
 * covers and zips under files/jiayuan), office and order search ("offices", "psOrders") and the
 * approval page (审批: the applications in "files" waiting on the user, as HomeMethods counts them).
 */
public class MiscMethods {

	/** The page size of the contact search (the client sends pagesize=15). */
	static final int CONTACT_PAGE = 15;
	/** The page size of the office and order search (the client sends none; it pages while loaded < total). */
	static final int SEARCH_PAGE = 10;

	static final String[] CONTACT_FIELDS = { "usercode", "username", "usersex", "userrat", "userbir", "userdep",
			"userphone", "useremail", "userdate", "headurl", "sign" };

	void register(final OAServer server) {
		final Store store = server.store;

		// name, phone or employee number containing the text; total is an int on every row
		server.on("phone5_0.do", "getcontact", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String text = call.p("username").trim();
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray all = store.list("contacts");
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					if (c.optString("username").contains(text) || c.optString("userphone").contains(text)
							|| c.optString("usercode").contains(text)) {
						found.add(c);
					}
				}
				int size = call.num("pagesize", CONTACT_PAGE);
				JSONArray page = new JSONArray();
				for (JSONObject c : Store.page(found, call.num("page", 1), size)) {
					JSONObject row = new JSONObject();
					for (String f : CONTACT_FIELDS) {
						row.put(f, c.optString(f, ""));
					}
					page.put(row.put("total", found.size()));
				}
				return page;
			}
		});

		server.on("phone5_5.do", "myPersonnel", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject hr = store.object("personnel").optJSONObject(call.u("userid"));
				if (hr == null) {
					return OAServer.refuse("没有找到您的人事档案");
				}
				return new JSONObject().put("agreement", hr.getJSONObject("agreement"))
						.put("holiday", hr.getJSONObject("holiday"))
						.put("attestation", hr.optJSONArray("attestation") != null ? hr.getJSONArray("attestation") : new JSONArray());
			}
		});

		// the issues by year, newest first; covers and zips at absolute addresses of this host
		server.on("phone.do", "yindajy", false, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray years = new JSONArray();
				JSONArray issues = store.list("magazines");
				for (int i = 0; i < issues.length(); i++) {
					JSONObject m = issues.getJSONObject(i);
					JSONObject year = null;
					for (int j = 0; j < years.length(); j++) {
						if (years.getJSONObject(j).getString("annul").equals(m.getString("annul"))) {
							year = years.getJSONObject(j);
						}
					}
					if (year == null) {
						year = new JSONObject().put("annul", m.getString("annul")).put("type", new JSONArray());
						years.put(year);
					}
					year.getJSONArray("type").put(new JSONObject().put("name", m.getString("name"))
							.put("date", m.getString("date")).put("coverImageUrl", store.baseUrl + m.getString("cover"))
							.put("magazineZipUrl", store.baseUrl + m.getString("zip")));
				}
				return years;
			}
		});
		zips(server);

		server.on("phone5_1.do", "getoffice", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String key = call.p("keystring").trim();
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray all = store.list("offices");
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (o.getString("oaddress").contains(key) || o.getString("oarea").contains(key)) {
						found.add(o);
					}
				}
				JSONArray page = new JSONArray();
				for (JSONObject o : Store.page(found, call.num("page", 1), SEARCH_PAGE)) {
					page.put(new JSONObject().put("id", o.getString("id")).put("oaddress", o.getString("oaddress"))
							.put("ostate", o.getString("ostate")).put("total", found.size()));
				}
				return page;
			}
		});

		server.on("phone.do", "getoffice_d", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray a = new JSONArray();
				JSONObject o = store.find("offices", "id", call.p("id"));
				if (o != null) {
					JSONObject d = new JSONObject(o.toString());
					d.remove("id");
					a.put(d.put("ostate", "0".equals(o.getString("ostate")) ? "停用" : "正常"));
				}
				return a;
			}
		});

		server.on("phone5_1.do", "getps", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String key = call.p("keystring").trim();
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray all = store.list("psOrders");
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					if (o.getString("psname").contains(key) || o.getString("pscode").contains(key)) {
						found.add(o);
					}
				}
				JSONArray page = new JSONArray();
				for (JSONObject o : Store.page(found, call.num("page", 1), SEARCH_PAGE)) {
					page.put(new JSONObject(o.toString()).put("total", found.size()));
				}
				return page;
			}
		});

		// the approval page (a Cordova page): the user's pending approvals, each attachment a link
		// that hands its address to the app's ClipboardPlugin
		server.on("phone6_0.do", "auditing", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
						+ "<meta name=\"viewport\" content=\"width=device-width\"><title>审批</title><script>var n = 0;"
						+ "function attach(u) { window._cordovaNative.exec('ClipboardPlugin', 'insertClipboard',"
						+ " 'ClipboardPlugin' + (++n), JSON.stringify(u ? [u] : [])); }</script></head><body>");
				List<JSONObject> mine = HomeMethods.awaiting(store, call.user.optString("name"));
				html.append("<h3>待我审批（").append(mine.size()).append("）</h3>");
				for (JSONObject f : mine) {
					JSONObject applicant = store.userById(f.getString("userid"));
					String who = applicant == null ? "" : applicant.optString("name");
					html.append("<div class=\"item\" id=\"").append(f.getString("id")).append("\"><p><b>").append(who)
							.append("的").append(f.getString("name")).append("</b> ").append(f.getString("date"))
							.append("</p><p>申请人：").append(who).append("</p>");
					JSONArray titles = f.optJSONArray("titles");
					JSONArray values = f.optJSONArray("values");
					for (int i = 0; titles != null && i < titles.length(); i++) {
						html.append("<p>").append(titles.getString(i)).append("：")
								.append(values == null ? "" : values.optString(i)).append("</p>");
					}
					html.append("<p>附件：");
					JSONArray files = f.optJSONArray("attachments");
					if (files == null || files.length() == 0) {
						html.append("<a href=\"javascript:attach()\">无</a>");
					}
					for (int i = 0; files != null && i < files.length(); i++) {
						String path = files.getString(i);
						html.append("<a href=\"javascript:attach('").append(store.baseUrl).append(path).append("')\">")
								.append(path.substring(path.lastIndexOf('/') + 1)).append("</a> ");
					}
					html.append("</p></div>");
				}
				html.append("</body></html>");
				return new OAServer.Reply(200, "text/html;charset=utf-8", html.toString().getBytes(Charset.forName("UTF-8")));
			}
		});
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/**
	 * The magazines' covers and zips: a zip is fetched by the reader's download thread with Apache
	 * HttpClient, once for its Content-Length, then from the stored offset with a Range header,
	 * which is answered 206 with that part (the end clamped to the file), or 416 past its end.
	 */
	private void zips(final OAServer server) {
		JSONArray issues = server.store.list("magazines");
		for (int i = 0; i < issues.length(); i++) {
			JSONObject m = issues.optJSONObject(i);
			for (final String path : new String[] { m.optString("cover"), m.optString("zip") }) {
				server.onPath("/OA/" + path, new OAServer.Method() {
					@Override
					public Object answer(Call call) throws Exception {
						return ranged(server.store.file(path), call.header("Range"));
					}
				});
			}
		}
	}

	/** The file, whole or the part a Range header asks for. */
	private static OAServer.Reply ranged(OAServer.Reply file, String range) {
		if (file == null) {
			return OAServer.Reply.notFound();
		}
		byte[] body = file.body;
		OAServer.Reply r = new OAServer.Reply(200, file.contentType, body);
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			long start = Long.parseLong(m.group(1));
			long end = m.group(2).length() == 0 ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
			if (start >= body.length || start > end) {
				r = new OAServer.Reply(416, file.contentType, new byte[0]);
				r.headers.put("Content-Range", "bytes */" + body.length);
				return r;
			}
			byte[] part = new byte[(int) (end - start + 1)];
			System.arraycopy(body, (int) start, part, 0, part.length);
			r = new OAServer.Reply(206, file.contentType, part);
			r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
		}
		r.headers.put("Accept-Ranges", "bytes");
		return r;
	}
}
