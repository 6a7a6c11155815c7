package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Backend stand-in: car use records (phone5_3.do, phone5_24.do).
 *
 * The cars (seed "cars": id, carNumber and the userids that may drive it) and the uploaded car use
 * records (list "carRecords"): one per upload, with the user, the car, the task, the boarding and
 * alighting times, places, mileages and the photos (paths of the kept uploads). A record uploaded
 * before alighting keeps empty end fields.
 */
public class CarMethods {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	void register(final OAServer server) {
		final Store store = server.store;

		OAServer.Method now = new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				return new JSONObject().put("time", new SimpleDateFormat(TIME).format(new Date()));
			}
		};
		server.on("phone5_24.do", "getNowTime", true, now);
		// Adapter_caruse.TimeDate (never called) asks phone5_25.do
		server.on("phone5_25.do", "getNowTime", true, now);

		// The cars the key's user may record a trip with.
		server.on("phone5_3.do", "getCarRecordNumbers", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONArray cars = store.list("cars");
				JSONArray out = new JSONArray();
				for (int i = 0; i < cars.length(); i++) {
					JSONObject car = cars.getJSONObject(i);
					if (drives(car, call.u("userid"))) {
						out.put(new JSONObject().put("id", car.getString("id")).put("carNumber", car.getString("carNumber")));
					}
				}
				return out;
			}
		});

		// Form field data: the record as JSON text; task and photos URL-encoded in GBK, photos Base64.
		server.on("phone5_3.do", "submitUseCarRecord", true, new OAServer.Method() {
			@Override
			public Object answer(Call call) throws Exception {
				JSONObject d;
				try {
					d = new JSONObject(call.p("data"));
				} catch (JSONException e) {
					return OAServer.refuse("用车记录数据格式错误");
				}
				JSONObject car = store.find("cars", "id", d.optString("carNumberID"));
				if (car == null || !drives(car, call.u("userid"))) {
					return OAServer.refuse("请选择车牌号");
				}
				JSONObject r = new JSONObject();
				r.put("id", store.nextId());
				r.put("userid", call.u("userid"));
				r.put("carNumberID", car.getString("id"));
				r.put("carNumber", car.getString("carNumber"));
				r.put("task", URLDecoder.decode(d.optString("task"), "GBK"));
				r.put("isTempCar", d.optInt("isTempCar"));
				Date start = time(d.optString("startTime"));
				if (start == null) {
					return OAServer.refuse("上车时间格式错误");
				}
				int startMileage = mileage(d.optString("startMileage"));
				if (startMileage < 0) {
					return OAServer.refuse("上车里程数错误");
				}
				r.put("startTime", d.getString("startTime"));
				r.put("startLongtitude", d.optString("startLongtitude"));
				r.put("startLatitude", d.optString("startLatitude"));
				r.put("startMileage", startMileage);
				r.put("startPic", photo(store, d, "startPic"));
				r.put("startCarNumberPic", photo(store, d, "startCarNumberPic"));
				if (r.getString("startPic").length() == 0) {
					return OAServer.refuse("缺少上车里程表照片");
				}
				String endTime = d.optString("endTime");
				r.put("endTime", endTime);
				r.put("endLongtitude", d.optString("endLongtitude"));
				r.put("endLatitude", d.optString("endLatitude"));
				r.put("endMileage", d.optString("endMileage"));
				if (endTime.length() > 0) {
					Date end = time(endTime);
					if (end == null) {
						return OAServer.refuse("下车时间格式错误");
					}
					if (end.before(start)) {
						return OAServer.refuse("下车时间不能早于上车时间");
					}
					int endMileage = mileage(d.optString("endMileage"));
					if (endMileage < startMileage) {
						return OAServer.refuse("下车里程数不能小于上车里程数");
					}
					r.put("endMileage", endMileage);
					r.put("endPic", photo(store, d, "endPic"));
					r.put("endCarNumberPic", photo(store, d, "endCarNumberPic"));
					if (r.getString("endPic").length() == 0) {
						return OAServer.refuse("缺少下车里程表照片");
					}
				}
				r.put("uploadTime", new SimpleDateFormat(TIME).format(new Date()));
				store.list("carRecords").put(r);
				return OAServer.ok("上传用车记录成功");
			}
		});
	}

	static boolean drives(JSONObject car, String userid) {
		JSONArray users = car.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.optString(i).equals(userid)) {
				return true;
			}
		}
		return false;
	}

	static Date time(String text) {
		SimpleDateFormat f = new SimpleDateFormat(TIME);
		f.setLenient(false);
		try {
			return text.length() == TIME.length() ? f.parse(text) : null;
		} catch (ParseException e) {
			return null;
		}
	}

	/** The mileage as a number, or -1. */
	static int mileage(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Keeps a photo of the record (URL-encoded Base64 JPEG); its path, or "" when none was sent. */
	static String photo(Store store, JSONObject d, String field) throws Exception {
		String text = URLDecoder.decode(d.optString(field), "GBK");
		byte[] bytes = Base64.getMimeDecoder().decode(text);
		return bytes.length == 0 ? "" : store.putFile(field + ".jpg", "image/jpeg", bytes);
	}
}
