package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory data: seeded at start from stubs/server/seed.json (users with
 * plain passwords, departments, projects and orders, notices, ...), then changed by the calls. It
 * also keeps the sessions (key to user) and the files: uploads, and the seeded files of
 * stubs/server/files.
 */
public class Store {

	static final File HOME = new File("stubs/server");

	public final JSONObject data;
	/** http://127.0.0.1:PORT/OA/ */
	public String baseUrl;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, OAServer.Reply> files = new HashMap<String, OAServer.Reply>();
	private int lastId = 1000;

	private Store(JSONObject data) {
		this.data = data;
	}

	static Store seed() throws IOException {
		try {
			FileInputStream in = new FileInputStream(new File(HOME, "seed.json"));
			try {
				return new Store(new JSONObject(new String(OAServer.readAll(in), "UTF-8")));
			} finally {
				in.close();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The named list of the store, made empty on first use. */
	public JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(name, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** The named object of the store, made empty on first use. */
	public JSONObject object(String name) {
		JSONObject o = data.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			try {
				data.put(name, o);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return o;
	}

	/** A new id for a stored record. */
	public int nextId() {
		return ++lastId;
	}

	/** The first record of a list whose field equals the value, or null. */
	public JSONObject find(String list, String field, Object value) {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(field, null))) {
				return o;
			}
		}
		return null;
	}

	/** Removes the records of a list whose field equals the value; returns how many. */
	public int remove(String list, String field, Object value) {
		JSONArray a = list(list);
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(field, null))) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	/** The state texts of an application in the dispatch lists (我的发文). */
	public static final String STATE_SAVED = "暂未进入审批流程，提交审核后可进入审批流程！";
	public static final String STATE_AUDITING = "正在审核中...";

	/**
	 * Keeps a submitted or saved application (leave, overtime, claim, ...) in the list "files",
	 * which the dispatch screens (我的发文) read: its kind (filetype, a key of "fileTypes" in the
	 * seed, which names its group and title), the app's state switch (0 goes into approval, -1
	 * saves only) and its fields as title/value pairs for the detail page.
	 */
	public JSONObject addFile(JSONObject user, String filetype, String state, String[] titles, String[] values)
			throws JSONException {
		JSONObject kind = object("fileTypes").getJSONObject(filetype);
		JSONObject f = new JSONObject();
		f.put("id", nextId());
		f.put("userid", user.getString("userid"));
		f.put("filetype", filetype);
		f.put("group", kind.getString("group"));
		f.put("name", kind.getString("name"));
		f.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		f.put("state", "0".equals(state) ? STATE_AUDITING : STATE_SAVED);
		f.put("uitype", "1");
		f.put("titles", new JSONArray(java.util.Arrays.asList(titles)));
		f.put("values", new JSONArray(java.util.Arrays.asList(values)));
		f.put("read", false);
		list("files").put(f);
		return f;
	}

	/** Whether the user works on the project (seed "projects", members in "users"). */
	public static boolean member(JSONObject project, String userid) {
		return contains(project.optJSONArray("users"), userid);
	}

	/** Whether the list (or null: none) holds the value. */
	public static boolean contains(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static JSONObject idName(JSONObject o) throws JSONException {
		return new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name"));
	}

	/** The records of page (from 1) of the given size. */
	public static List<JSONObject> page(List<JSONObject> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** Each item of the list as {id, name}. */
	public static JSONArray idNames(JSONArray list) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			out.put(idName(list.getJSONObject(i)));
		}
		return out;
	}

	/** The user's projects, as the project lists of the forms answer them: [{id, name}]. */
	public JSONArray projectsOf(String userid) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray projects = list("projects");
		for (int i = 0; i < projects.length(); i++) {
			if (member(projects.getJSONObject(i), userid)) {
				out.put(idName(projects.getJSONObject(i)));
			}
		}
		return out;
	}

	/** The project and the order of an order id among the user's projects, or null. */
	public JSONObject[] userOrder(String userid, String orderId) throws JSONException {
		JSONArray projects = list("projects");
		for (int i = 0; i < projects.length(); i++) {
			JSONObject p = projects.getJSONObject(i);
			JSONArray orders = p.optJSONArray("orders");
			for (int j = 0; orders != null && member(p, userid) && j < orders.length(); j++) {
				if (orders.getJSONObject(j).optString("id").equals(orderId)) {
					return new JSONObject[] { p, orders.getJSONObject(j) };
				}
			}
		}
		return null;
	}

	public JSONObject user(String username) {
		return find("users", "username", username);
	}

	public JSONObject userById(String userid) {
		return find("users", "userid", userid);
	}

	/** Opens a session for the user and returns its key. */
	public String login(JSONObject user) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, user.optString("username"));
		return key;
	}

	public JSONObject session(String key) {
		String username = key == null ? null : sessions.get(key);
		return username == null ? null : user(username);
	}

	/** Keeps an uploaded file; returns its path relative to the base URL ("upload/NAME"). */
	public String putFile(String name, String contentType, byte[] bytes) {
		String path = "upload/" + nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, new OAServer.Reply(200, contentType != null ? contentType : typeOf(name), bytes));
		return path;
	}

	/** The bytes of a kept file, or null. */
	public byte[] fileBytes(String path) {
		OAServer.Reply r = file(path);
		return r == null ? null : r.body;
	}

	/** A kept upload, or a seeded file of stubs/server/files, by its path under /OA/ (or the host). */
	OAServer.Reply file(String rawPath) {
		String path = rawPath.startsWith("/OA/") ? rawPath.substring(4) : rawPath.replaceFirst("^/", "");
		OAServer.Reply r = files.get(path);
		if (r != null) {
			return r;
		}
		File f = new File(new File(HOME, "files"), path);
		if (!path.contains("..") && f.isFile()) {
			try {
				FileInputStream in = new FileInputStream(f);
				try {
					return new OAServer.Reply(200, typeOf(f.getName()), OAServer.readAll(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/** The Content-Type the client accepts for a file of this name. */
	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".bmp")) {
			return "image/bmp";
		} else if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html;charset=utf-8";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (n.endsWith(".zip")) {
			return "application/zip";
		} else if (n.endsWith(".doc") || n.endsWith(".docx")) {
			return "application/msword";
		} else if (n.endsWith(".xls") || n.endsWith(".xlsx")) {
			return "application/vnd.ms-excel";
		} else if (n.endsWith(".pdf")) {
			return "application/pdf";
		} else if (n.endsWith(".txt")) {
			return "text/plain";
		}
		return "application/octet-stream";
	}
}
