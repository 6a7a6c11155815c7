package com.oa.module.wtr;

import static com.oa.Steps.text;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.login.Activity_Guide;
import com.oa.module.login.Activity_Launcher;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** What a user does on the daily report screens: the calendar, list pickers, the device's position. */
public final class WtrSteps {

	private WtrSteps() {
	}

	/** The device's geocoder: the place it finds for any position. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static String locality;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(locality);
			return Collections.singletonList(a);
		}
	}

	/** The device has a GPS fix here, and the geocoder names the place. */
	static void position(double latitude, double longitude, String place) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		PlaceGeocoder.locality = place;
	}

	/** Logs in, then opens 我的日报 from the Personnel tab. */
	static Activity_WTR_Query openCalendar(String user, String password) {
		Activity_Main6_0 main = login(user, password);
		main.findViewById(R.id.rb_LinearLayout).performClick();
		Activity_WTR_Query q = Steps.next(main, Activity_WTR_Query.class);
		waitMonth(q, month(0));
		return q;
	}

	/** After the first start (the guide), the user logs in. */
	static Activity_Main6_0 login(String user, String password) {
		Steps.next(Steps.start(Activity_Launcher.class, null), Activity_Guide.class);
		return Steps.login(user, password);
	}

	/** "yyyy-MM" of this month plus some months. */
	static String month(int add) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, add);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Waits until the calendar shows the reports of the month. */
	static void waitMonth(final Activity_WTR_Query q, final String month) {
		Steps.waitUntil("the reports of " + month, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				HashMap<?, ?> info = info(q, 1);
				return info != null && info.get("wdate").toString().startsWith(month);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static HashMap<?, ?> info(Activity_WTR_Query q, int day) {
		GridView grid = (GridView) q.findViewById(R.id.calendar_GridView);
		HashMap<String, Object> cell = (HashMap<String, Object>) grid.getAdapter().getItem(position(q, day));
		return (HashMap<?, ?>) cell.get("wtr_info");
	}

	@SuppressWarnings("unchecked")
	private static int position(Activity_WTR_Query q, int day) {
		GridView grid = (GridView) q.findViewById(R.id.calendar_GridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			HashMap<String, Object> cell = (HashMap<String, Object>) grid.getAdapter().getItem(i);
			if ("cur".equals(cell.get("type")) && String.valueOf(day).equals(cell.get("value"))) {
				return i;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** The cell of a day of the shown month, as the grid draws it. */
	static View cell(Activity_WTR_Query q, int day) {
		GridView grid = (GridView) q.findViewById(R.id.calendar_GridView);
		return grid.getAdapter().getView(position(q, day), null, grid);
	}

	/** The list of a day's reports that a tap on a day with several opens. */
	static ListView chooser() {
		return (ListView) waitDialog(R.id.wtr_ListView).findViewById(R.id.wtr_ListView);
	}

	/** Taps a day with several reports and one of them in its list: its form opens. */
	static <T extends Activity> T choose(Activity_WTR_Query q, int day, int row, Class<T> form) {
		cell(q, day).performClick();
		ListView rows = chooser();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return Steps.next(q, form);
	}

	/** The colour a cell is drawn in, or 0. */
	static int colour(View cell) {
		return cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
	}

	static int colour(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	static String title(Activity a) {
		return text(a, R.id.title_ActionBar);
	}

	/** The shown dialog holding this view, or null. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	static Dialog waitDialog(final int id) {
		Steps.waitUntil("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialogWith(id) != null;
			}
		});
		return dialogWith(id);
	}

	/** Taps a field, waits for its list and taps the row showing this text. */
	static void pick(Activity form, int field, String row) {
		form.findViewById(field).performClick();
		Dialog d = waitDialog(R.id.listview_shangzhanjilu);
		ListView list = (ListView) d.findViewById(R.id.listview_shangzhanjilu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				if (d.isShowing()) {
					fail("the list stayed open");
				}
				return;
			}
		}
		fail("no row " + row);
	}

	/** A row of the open work content list. */
	static View contentRow(String name) {
		ListView list = (ListView) waitDialog(R.id.listView_wtr).findViewById(R.id.listView_wtr);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((CheckBox) row.findViewById(R.id.checkbox_content2)).getText().toString().trim().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no work content " + name);
	}

	/** The stored reports of a user on a day. */
	static JSONArray reports(String userid, String date) {
		synchronized (Steps.server().store) {
			JSONArray all = Steps.server().store.object("wtr").optJSONArray("reports");
			JSONArray out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.optJSONObject(i);
				if (r.optString("userid").equals(userid) && r.optString("wdate").equals(date)) {
					out.put(r);
				}
			}
			return out;
		}
	}

	static void waitFinished(final Activity a) {
		Steps.waitUntil("the screen closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** A day of the month before this one that needs a report (a weekday). */
	static int lastMonthsWorkday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.get(Calendar.DAY_OF_MONTH);
	}
}
