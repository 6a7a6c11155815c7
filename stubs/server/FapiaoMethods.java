package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: invoices (phone6_0.do, phone4.do, phone5_26.do, phone5_43.do).
 *
 * The receipts of the invoice module (list "fapiaoReceipts"): one record per uploaded ticket, with
 * the user, the server's ticket type (1 train, 2 taxi, 3 coach, 4 hotel, 5 bus), the month it was
 * handed in ("yyyy-MM"), its status (0 not yet reimbursed, 1 reimbursed), the ticket's fields and
 * the image (a path under the base URL). The office's plain invoice photos are kept in
 * "officeReceipts" (user, image, time).
 */
public class FapiaoMethods {

	/** The ticket fields of each server type; the first ones of each list are required. */
	static final String[][] FIELDS = {
			{},
			{ "money", "startDate", "endDate", "startPlace", "endPlace", "orderType", "tool", "remark" },
			{ "startTime", "endTime", "money", "city", "startPlace", "endPlace", "reason", "remark", "startlatitude",
					"startLongitude", "endlatitude", "endLongitude" },
			{ "startDate", "endDate", "money", "startPlace", "endPlace", "remark" },
			{ "startDate", "endDate", "price", "days", "hotelName", "reason", "remark" },
			{ "startDate", "endDate", "money", "num", "remark" } };
	/** How many of each type's fields are required. */
	static final int[] REQUIRED = { 0, 1, 6, 5, 6, 4 };
	/** The numeric fields. */
	static final String NUMBERS = ",money,price,days,num,";
	/** getTicketNum's names of the types. */
	static final String[] NAMES = { "", "train", "taxi", "car", "hotel", "bus" };

	void register(final OAServer server) {
		final Store store = server.store;

		server.on("phone6_0.do", "getTicketNum", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject o = new JSONObject();
				for (int type = 1; type <= 5; type++) {
					int account = 0;
					int unAccount = 0;
					for (JSONObject r : receipts(store, call, type)) {
						if (r.optInt("status") == 0) {
							unAccount++;
						} else {
							account++;
						}
					}
					JSONObject kind = new JSONObject();
					kind.put("account", String.valueOf(account));
					kind.put("unAccount", String.valueOf(unAccount));
					o.put(NAMES[type], kind);
				}
				return o;
			}
		});

		// The newest fewMonths months that hold receipts of the type, one array per month.
		server.on("phone6_0.do", "getReceiptList", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				int type = type(call);
				int fewMonths = call.num("fewMonths", 2);
				List<JSONObject> list = receipts(store, call, type);
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						int c = b.optString("month").compareTo(a.optString("month"));
						return c != 0 ? c : b.optInt("imageID") - a.optInt("imageID");
					}
				});
				JSONArray data = new JSONArray();
				JSONArray month = null;
				for (JSONObject r : list) {
					if (month == null || !month.getJSONObject(0).getString("month").equals(r.getString("month"))) {
						if (data.length() == fewMonths) {
							break;
						}
						month = new JSONArray();
						data.put(month);
					}
					JSONObject info = new JSONObject();
					for (String f : FIELDS[type]) {
						info.put(f, r.optString(f, ""));
					}
					if (type == 1) {
						info.put("longID", r.optInt("longID"));
					}
					info.put("status", r.optInt("status"));
					info.put("imageID", r.getInt("imageID"));
					info.put("imageURL", store.baseUrl + r.getString("image"));
					JSONObject item = new JSONObject();
					item.put("month", r.getString("month"));
					item.put("info", info);
					month.put(item);
				}
				JSONObject o = new JSONObject();
				o.put("data", data);
				return o;
			}
		});

		server.on("phone6_0.do", "deleteReceiptImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject r = receipt(store, call, type(call), call.p("imageID"));
				JSONArray all = store.list("fapiaoReceipts");
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i) == r) {
						all.remove(i);
						break;
					}
				}
				return OAServer.ok("");
			}
		});

		String[] submits = { "", "submitTrainTicket", "submitTaxiTicket", "submitCarTicket", "submitHotelTicket",
				"submitBusTicket" };
		for (int t = 1; t <= 5; t++) {
			final int type = t;
			server.on("phone6_0.do", submits[t], true, new OAServer.Method() {
				@Override
				public Object answer(Call call) throws Exception {
					Call.Upload file = call.uploads.get("file");
					if (file == null || file.bytes.length == 0) {
						return OAServer.refuse("请拍摄发票照片");
					}
					JSONObject r = new JSONObject();
					for (String f : FIELDS[type]) {
						r.put(f, call.opt(f, "").trim());
					}
					if (type == 1) {
						try {
							r.put("longID", Integer.parseInt(call.p("id").trim()));
						} catch (NumberFormatException e) {
							return OAServer.refuse("火车票编号不正确");
						}
					}
					check(type, r);
					r.put("imageID", store.nextId());
					r.put("userid", call.u("userid"));
					r.put("type", type);
					r.put("month", new SimpleDateFormat("yyyy-MM").format(new Date()));
					r.put("status", 0);
					r.put("image", store.putFile(file.fileName, file.contentType, file.bytes));
					store.list("fapiaoReceipts").put(r);
					return OAServer.ok("发票上传成功");
				}
			});
		}

		// data: the form as JSON, its text fields GBK-percent-encoded; a file part when the photo changed.
		server.on("phone6_0.do", "updateReceiptImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				int type = type(call);
				JSONObject data = new JSONObject(call.p("data"));
				JSONObject r = receipt(store, call, type, data.optString("imageID"));
				JSONObject changed = new JSONObject(r.toString());
				for (String f : FIELDS[type]) {
					if (data.has(f)) {
						changed.put(f, URLDecoder.decode(data.getString(f), "GBK").trim());
					}
				}
				check(type, changed);
				for (String f : FIELDS[type]) {
					r.put(f, changed.optString(f, ""));
				}
				Call.Upload file = call.uploads.get("file");
				if (file != null && file.bytes.length > 0) {
					r.put("image", store.putFile(file.fileName, file.contentType, file.bytes));
				}
				return OAServer.ok("发票修改成功");
			}
		});

		server.on("phone5_26.do", "uploadReceipt", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				Call.Upload file = call.uploads.get("file");
				if (file == null || file.bytes.length == 0) {
					return OAServer.refuse("请选择要上传的发票照片");
				}
				JSONObject r = new JSONObject();
				r.put("imageID", store.nextId());
				r.put("userid", call.u("userid"));
				r.put("image", store.putFile(file.fileName, file.contentType, file.bytes));
				r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				store.list("officeReceipts").put(r);
				JSONObject o = new JSONObject();
				o.put("status", "1");
				o.put("info", "上传成功");
				return o;
			}
		});

		// The user's office invoice photos, newest first, page by page.
		server.on("phone5_43.do", "getReceiptList", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				int size = call.num("size", 21);
				int page = call.num("page", 1);
				List<JSONObject> mine = officeReceipts(store, call);
				JSONArray a = new JSONArray();
				for (int i = (page - 1) * size; i >= 0 && i < mine.size() && i < page * size; i++) {
					JSONObject r = mine.get(i);
					JSONObject o = new JSONObject();
					o.put("imageURL", "/" + r.getString("image"));
					o.put("time", r.getString("time"));
					o.put("imageID", r.getInt("imageID"));
					a.put(o);
				}
				return a;
			}
		});

		server.on("phone5_43.do", "updateReceiptImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject r = officeReceipt(store, call);
				Call.Upload file = call.uploads.get("file");
				if (file == null || file.bytes.length == 0) {
					return OAServer.refuse("请拍摄新的发票照片");
				}
				r.put("image", store.putFile(file.fileName, file.contentType, file.bytes));
				r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				return OAServer.ok("发票照片已更换");
			}
		});

		server.on("phone5_43.do", "deleteReceiptImage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				officeReceipt(store, call);
				store.remove("officeReceipts", "imageID", call.p("imageID"));
				return OAServer.ok("删除成功");
			}
		});
	}

	static int type(Call call) throws Call.Refusal {
		int type = call.num("type", 0);
		if (type < 1 || type > 5) {
			throw new Call.Refusal("发票类型不正确");
		}
		return type;
	}

	/** The user's receipts of a type. */
	static List<JSONObject> receipts(Store store, Call call, int type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = store.list("fapiaoReceipts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (r != null && r.optInt("type") == type && call.u("userid").equals(r.optString("userid"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** The user's receipt of the type with the id, still open for changes. */
	static JSONObject receipt(Store store, Call call, int type, String imageID) throws Call.Refusal {
		for (JSONObject r : receipts(store, call, type)) {
			if (r.optString("imageID").equals(imageID)) {
				if (r.optInt("status") != 0) {
					throw new Call.Refusal("该发票已报销，不能修改或删除");
				}
				return r;
			}
		}
		throw new Call.Refusal("发票不存在或已删除");
	}

	/** The required fields are filled and the amounts are numbers. */
	static void check(int type, JSONObject r) throws Call.Refusal {
		String[] fields = FIELDS[type];
		for (int i = 0; i < fields.length; i++) {
			String v = r.optString(fields[i]);
			if (i < REQUIRED[type] && v.length() == 0) {
				throw new Call.Refusal("发票信息不完整：缺少" + fields[i]);
			}
			if (NUMBERS.contains("," + fields[i] + ",") && v.length() > 0) {
				try {
					if (Double.parseDouble(v) < 0) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					throw new Call.Refusal("金额或数量格式不正确：" + v);
				}
			}
		}
	}

	/** The user's office photos, newest first. */
	static List<JSONObject> officeReceipts(Store store, Call call) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = store.list("officeReceipts");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject r = all.optJSONObject(i);
			if (r != null && call.u("userid").equals(r.optString("userid"))) {
				list.add(r);
			}
		}
		return list;
	}

	static JSONObject officeReceipt(Store store, Call call) throws Call.Refusal {
		String imageID = call.p("imageID");
		for (JSONObject r : officeReceipts(store, call)) {
			if (r.optString("imageID").equals(imageID)) {
				return r;
			}
		}
		throw new Call.Refusal("发票照片不存在或已删除");
	}
}
