package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: finance (phone5_0.do, phone.do, phone5_31.do, phone5_41.do).
 *
 * The user's finance records: wage slips "financeWages" (wmonth "YYYY年M月" and the slip's own
 * items; subtotals, deductions and net pay are summed here), bonuses "financeBonuses" (month, the
 * bonus items, the deduction kkje, the tax kksj at taxRate, the breakdown of each item by the
 * client's type (1 xmjj, 9 xmjljj, 3 yfjj, 10 tabxjj, 8 kkje) as sections of [name, value] pairs), social security "financeSocial" (month and the personal
 * contributions), loans "financeBorrows" (with the claims set off against them and the
 * repayments), and the appeals "financeSuggestions" (state -1 new, 0 reminded, 1 answered). The
 * payment rows of the personal account ("accounts") are HomeMethods' seed; getaccountslist reads
 * them here.
 */
public class FinanceMethods {

	private Store store;

	/** The item fields of a bonus (getbonusdetails1). */
	static final String[] BONUS_ITEMS = { "xmjj", "xmjljj", "gljj", "yfjj", "tsjj", "xyjj", "jsyjj", "scjj", "tabxjj" };
	static final String[] SOCIAL = { "meyl", "meyb", "mesy", "megjj", "mesyb", "megs", "meqt" };

	void register(final OAServer server) {
		store = server.store;

		// 个人流水 of one payment: its rows (one per type) and their details
		server.on("phone5_0.do", "getaccountslist", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String lscode = call.p("lscode");
				JSONArray rows = new JSONArray();
				BigDecimal total = BigDecimal.ZERO;
				for (JSONObject a : mine("accounts", call)) {
					if (lscode.equals(a.optString("Lscode"))) {
						rows.put(new JSONObject().put("type", a.getString("type")).put("money", a.getString("money"))
								.put("details", a.optJSONArray("details") != null ? a.getJSONArray("details") : new JSONArray()));
						total = total.add(new BigDecimal(a.getString("money")));
					}
				}
				if (rows.length() == 0) {
					throw new Call.Refusal("没有找到该流水");
				}
				return new JSONObject().put("total", money(total)).put("Typeist", rows);
			}
		});

		// 工资单 of a year, newest first
		server.on("phone5_0.do", "getwage", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray a = new JSONArray();
				for (JSONObject w : ofYear("financeWages", "wmonth", call)) {
					JSONObject slip = wage(w);
					JSONObject o = new JSONObject();
					for (String f : new String[] { "wmonth", "wodshsf", "wodxj", "wodsbdk", "wodgsdk", "wodkk", "wodlsh", "wodzfrq" }) {
						o.put(f, slip.getString(f));
					}
					a.put(o);
				}
				return a;
			}
		});

		// 工资单详情 (yearmonth "YYYY-M"): a JSON array as text, one slip
		server.on("phone5_0.do", "getwagedetails", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String[] ym = call.p("yearmonth").split("-");
				JSONArray a = new JSONArray();
				for (JSONObject w : mine("financeWages", call)) {
					if (ym.length == 2 && w.getString("wmonth").equals(ym[0] + "年" + ym[1] + "月")) {
						a.put(wage(w));
					}
				}
				return text(a.toString());
			}
		});

		server.on("phone5_0.do", "getsocial", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray a = new JSONArray();
				for (JSONObject s : ofYear("financeSocial", "month", call)) {
					JSONObject o = new JSONObject().put("month", s.getString("month"));
					BigDecimal sum = BigDecimal.ZERO;
					for (String f : SOCIAL) {
						o.put(f, s.optString(f, "0.00"));
						sum = sum.add(new BigDecimal(s.optString(f, "0")));
					}
					a.put(o.put("memoney", money(sum)));
				}
				return a;
			}
		});

		// 奖金 of a year, newest first, one page
		server.on("phone.do", "getbonus", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				List<JSONObject> all = ofYear("financeBonuses", "month", call);
				JSONArray a = new JSONArray();
				for (JSONObject b : page(all, call)) {
					BigDecimal jjze = bonusTotal(b);
					a.put(new JSONObject().put("month", b.getString("month")).put("jjze", money(jjze))
							.put("kksj", b.getString("kksj")).put("sfje", money(net(b)))
							.put("koukuan", b.getString("kkje")).put("ljwf", b.optString("ljwf", "0.00")));
				}
				return a;
			}
		});

		// 奖金总额（税前）明细
		server.on("phone5_31.do", "getbonusdetails1", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject b = bonus(call);
				JSONObject o = new JSONObject().put("jjyf", b.getString("month"));
				for (String f : BONUS_ITEMS) {
					o.put(f, item(b, f));
				}
				BigDecimal yfje = bonusTotal(b);
				BigDecimal kkje = new BigDecimal(b.getString("kkje"));
				return o.put("yfje", money(yfje)).put("kkje", money(kkje)).put("sfjj", money(yfje.subtract(kkje)))
						.put("bodid", b.getString("id"));
			}
		});

		// 代扣税金明细 and 奖金总额（税后）明细: framed text "[[{keys},{values}]]"
		server.on("phone.do", "getbonusdetails2", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject b = optBonus(call);
				if (b == null) {
					return text("[]");
				}
				BigDecimal taxable = bonusTotal(b).subtract(new BigDecimal(b.getString("kkje")));
				return text(frame(new String[][] { { "奖金月份", b.getString("month") }, { "计税金额", money(taxable) },
						{ "税率", b.getString("taxRate") }, { "代扣税金", b.getString("kksj") } }));
			}
		});
		server.on("phone.do", "getbonusdetails3", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject b = optBonus(call);
				if (b == null) {
					return text("[]");
				}
				return text(frame(new String[][] { { "奖金月份", b.getString("month") }, { "奖金总额(税前)", money(bonusTotal(b)) },
						{ "代扣税金", b.getString("kksj") }, { "扣款", b.getString("kkje") }, { "实发金额(税后)", money(net(b)) } }));
			}
		});

		// One item of a bonus (type 1 项目, 9 项目经理, 3 研发, 10 TA报销, 8 扣款): its sections as
		// alternating {names},{values} blocks in the same frame
		server.on("phone5_31.do", "getbonusdetails_new", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject b = optBonus(call);
				String type = call.p("type");
				if (b == null || !b.getString("id").equals(call.p("id"))) {
					return text("[]");
				}
				JSONObject breakdown = b.optJSONObject("breakdown");
				JSONArray sections = breakdown == null ? null : breakdown.optJSONArray(type);
				if (sections == null || sections.length() == 0) {
					return text("[]");
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < sections.length(); i++) {
					JSONArray pairs = sections.getJSONArray(i);
					String[][] section = new String[pairs.length()][];
					for (int j = 0; j < pairs.length(); j++) {
						section[j] = new String[] { pairs.getJSONArray(j).getString(0), pairs.getJSONArray(j).getString(1) };
					}
					sb.append(i == 0 ? "" : "},{").append(block(section));
				}
				return text("[[{" + sb + "}]]");
			}
		});

		// 借款记录: one page of loans, newest first, with the claims set off against each and its
		// repayments (parallel to the list), and the totals of all the user's loans
		server.on("phone5_0.do", "getselectborrow", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				List<JSONObject> all = mine("financeBorrows", call);
				Collections.sort(all, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("bdate").compareTo(a.optString("bdate"));
					}
				});
				BigDecimal lent = BigDecimal.ZERO;
				BigDecimal repaid = BigDecimal.ZERO;
				for (JSONObject b : all) {
					lent = lent.add(new BigDecimal(b.getString("bjkje")));
					repaid = repaid.add(repaid(b));
				}
				JSONArray list = new JSONArray();
				JSONArray bxcjk = new JSONArray();
				JSONArray hksq = new JSONArray();
				for (JSONObject b : page(all, call)) {
					JSONObject o = new JSONObject();
					for (String f : new String[] { "bdate", "bjkyt", "bjkje", "bjkdh", "bjklx", "bsqr", "bskr", "bbz" }) {
						o.put(f, b.optString(f));
					}
					BigDecimal back = repaid(b);
					list.put(o.put("byhkje", money(back)).put("bwhkje", money(new BigDecimal(b.getString("bjkje")).subtract(back))));
					bxcjk.put(new JSONObject().put("bcfylb", join(b.optJSONArray("offsets"), "bcfylb"))
							.put("bcjkje", join(b.optJSONArray("offsets"), "bcjkje")));
					hksq.put(new JSONObject().put("hkrq", join(b.optJSONArray("repayments"), "hkrq"))
							.put("hkje", join(b.optJSONArray("repayments"), "hkje")));
				}
				JSONObject total = new JSONObject().put("bjkze", money(lent)).put("byhkze", money(repaid))
						.put("bwhkze", money(lent.subtract(repaid)));
				return new JSONObject().put("list", list).put("bxcjk", bxcjk).put("hksq", hksq).put("total", total);
			}
		});

		// 申诉: the user's own, newest first, the first size of them
		server.on("phone5_41.do", "getMyFinanceSuggestions", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				int size = call.num("size", 0);
				if (size < 1) {
					throw new Call.Refusal("分页参数错误");
				}
				List<JSONObject> all = mine("financeSuggestions", call);
				Collections.sort(all, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						int c = b.optString("suggestionTime").compareTo(a.optString("suggestionTime"));
						return c != 0 ? c : b.optInt("id") - a.optInt("id");
					}
				});
				JSONArray a = new JSONArray();
				for (int i = 0; i < all.size() && i < size; i++) {
					JSONObject s = all.get(i);
					a.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"))
							.put("content", s.getString("content")).put("state", s.getInt("state"))
							.put("suggestionTime", s.getString("suggestionTime")).put("replyTime", s.optString("replyTime"))
							.put("answer", s.optString("answer")));
				}
				return a;
			}
		});

		// 提醒回复: a new appeal of the user's becomes reminded
		server.on("phone5_41.do", "remindFinanceReply", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject s = store.find("financeSuggestions", "id", call.p("id"));
				if (s == null || !call.u("userid").equals(s.optString("userid"))) {
					throw new Call.Refusal("没有找到该申诉");
				}
				if (s.getInt("state") != -1) {
					throw new Call.Refusal(s.getInt("state") == 1 ? "该申诉已回复" : "已提醒过，请耐心等待回复");
				}
				s.put("state", 0);
				return OAServer.ok("已提醒财务人员回复");
			}
		});

		// 新建申诉: title (at most 50) and content (at most 500); {status:"0"} refuses
		server.on("phone5_41.do", "submitFinanceSuggestion", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				String title = call.opt("title", "").trim();
				String content = call.opt("content", "").trim();
				if (title.length() == 0 || title.length() > 50 || content.length() == 0 || content.length() > 500) {
					return new JSONObject().put("status", "0");
				}
				JSONObject s = new JSONObject().put("id", store.nextId()).put("userid", call.u("userid")).put("title", title)
						.put("content", content).put("state", -1)
						.put("suggestionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
						.put("replyTime", "").put("answer", "");
				store.list("financeSuggestions").put(s);
				return new JSONObject().put("status", "1").put("id", s.getInt("id"));
			}
		});
	}

	/** The records of a list that belong to the call's user. */
	private List<JSONObject> mine(String list, Call call) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray a = store.list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && call.u("userid").equals(o.optString("userid"))) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** The user's records whose month ("YYYY年M月") is in the call's year, newest first. */
	private List<JSONObject> ofYear(String list, final String field, Call call) throws Call.Refusal {
		String year = call.p("year");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : mine(list, call)) {
			if (o.optString(field).startsWith(year + "年")) {
				rows.add(o);
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return monthKey(b.optString(field)) - monthKey(a.optString(field));
			}
		});
		return rows;
	}

	static int monthKey(String yearMonth) {
		String[] p = yearMonth.replace("月", "").split("年");
		return Integer.parseInt(p[0].trim()) * 100 + Integer.parseInt(p[1].trim());
	}

	/** One page of rows (pagesize, page from 1). */
	static List<JSONObject> page(List<JSONObject> all, Call call) throws Call.Refusal {
		int size = call.num("pagesize", 0);
		int page = call.num("page", 0);
		if (size < 1 || page < 1) {
			throw new Call.Refusal("分页参数错误");
		}
		return Store.page(all, page, size);
	}

	/** A stored slip with its sums: 小计, 社保代扣, 税前应发, 税后应发, 实发 (= 税后实发). */
	private static JSONObject wage(JSONObject w) throws JSONException {
		JSONObject o = new JSONObject(w.toString());
		o.remove("userid");
		BigDecimal xj = sum(w, "wodjbgz", "wodgwgz", "wodjt");
		BigDecimal sbdk = sum(w, "wodyldk", "wodybdk", "wodsydk", "wodgjjdk");
		BigDecimal sqyf = xj.subtract(sbdk);
		BigDecimal shyf = sqyf.subtract(new BigDecimal(w.getString("wodgsdk")));
		BigDecimal sf = shyf.subtract(new BigDecimal(w.getString("wodkk")));
		return o.put("wodxj", money(xj)).put("wodsbdk", money(sbdk)).put("wodsqyf", money(sqyf)).put("wodshyf", money(shyf))
				.put("wosf", money(sf)).put("wodshsf", money(sf));
	}

	private static BigDecimal sum(JSONObject o, String... fields) throws JSONException {
		BigDecimal s = BigDecimal.ZERO;
		for (String f : fields) {
			s = s.add(new BigDecimal(o.getString(f)));
		}
		return s;
	}

	/** The bonus of the call's year and month, or a refusal. */
	private JSONObject bonus(Call call) throws Call.Refusal, JSONException {
		JSONObject b = optBonus(call);
		if (b == null) {
			throw new Call.Refusal("没有该月的奖金");
		}
		return b;
	}

	private JSONObject optBonus(Call call) throws Call.Refusal {
		String month = call.p("year") + "年" + call.p("month") + "月";
		for (JSONObject b : mine("financeBonuses", call)) {
			if (month.equals(b.optString("month"))) {
				return b;
			}
		}
		return null;
	}

	private static String item(JSONObject b, String field) {
		JSONObject items = b.optJSONObject("items");
		return money(new BigDecimal(items == null ? "0" : items.optString(field, "0")));
	}

	/** 奖金总额 (税前): the sum of the items. */
	private static BigDecimal bonusTotal(JSONObject b) {
		BigDecimal s = BigDecimal.ZERO;
		for (String f : BONUS_ITEMS) {
			s = s.add(new BigDecimal(item(b, f)));
		}
		return s;
	}

	/** 实发金额 (税后): total less the tax and the deduction. */
	private static BigDecimal net(JSONObject b) throws JSONException {
		return bonusTotal(b).subtract(new BigDecimal(b.getString("kksj"))).subtract(new BigDecimal(b.getString("kkje")));
	}

	/** What was paid back on a loan: the claims set off and the repayments. */
	private static BigDecimal repaid(JSONObject b) throws JSONException {
		BigDecimal s = BigDecimal.ZERO;
		JSONArray offsets = b.optJSONArray("offsets");
		for (int i = 0; offsets != null && i < offsets.length(); i++) {
			s = s.add(new BigDecimal(offsets.getJSONObject(i).getString("bcjkje")));
		}
		JSONArray repayments = b.optJSONArray("repayments");
		for (int i = 0; repayments != null && i < repayments.length(); i++) {
			s = s.add(new BigDecimal(repayments.getJSONObject(i).getString("hkje")));
		}
		return s;
	}

	/** The field of each record joined with the full-width comma the client splits on. */
	private static String join(JSONArray a, String field) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.length(); i++) {
			sb.append(i == 0 ? "" : "，").append(a.getJSONObject(i).getString(field));
		}
		return sb.toString();
	}

	/** "[[{name1,name2},{value1,value2}]]": the text frame the client cuts 3 characters off each end of. */
	static String frame(String[][] pairs) {
		return "[[{" + block(pairs) + "}]]";
	}

	/** "name1,name2},{value1,value2": one block of names and one of values. */
	static String block(String[][] pairs) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < pairs.length; i++) {
			names.append(i == 0 ? "" : ",").append(pairs[i][0]);
			values.append(i == 0 ? "" : ",").append(pairs[i][1]);
		}
		return names + "},{" + values;
	}

	static String money(BigDecimal d) {
		return d.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** A text body in GBK, as the client decodes it. */
	private static OAServer.Reply text(String s) {
		return new OAServer.Reply(200, "text/plain;charset=GBK", s.getBytes(Charset.forName("GBK")));
	}
}
