/*
 * Drives the application forms the way a user would and reads back what the test server stored.
 * pick and the two setDate variants fill fields by finding the open dialog, tapping it and idling
 * the main looper so the form's listeners run; count, savedFile and field read the server's
 * "files" list; confirmResult closes the final dialog. A test counts a filetype before it submits,
 * then passes that number to savedFile, which waits until the count has grown past it.
 */
package com.oa.module.apply;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** What a user does on the application forms: list pickers, date pickers, the result dialog. */
final class ApplyFormSteps {

	private ApplyFormSteps() {
	}

	/** Waits for the list dialog with this title and taps the row showing this text. */
	static void pick(final String title, String row) {
		// The list dialog appears asynchronously, after the field's tap or after a request
		// answers; waiting first keeps the lookup below from getting null.
		Steps.waitUntil("the list " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listDialog(title) != null;
			}
		});
		Dialog dialog = listDialog(title);
		ListView list = (ListView) dialog.findViewById(R.id.listview_shangzhanjilu);
		// Rows are built fresh through the adapter's getView, so clicking them fires the listeners
		// the adapter attaches; a row without its own listener goes through the list's item click,
		// with its position as id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) v.findViewById(R.id.projectName_TextView);
			if (text.getText().toString().equals(row)) {
				if (v.hasOnClickListeners()) {
					v.performClick();
				} else {
					list.performItemClick(v, i, i);
				}
				// Waiting for the close keeps a later pick from a list with the same title from
				// matching this dialog again.
				Steps.waitUntil("the list closed", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return listDialog(title) == null;
					}
				});
				return;
			}
		}
		fail("no row " + row + " in " + title);
	}

	private static Dialog listDialog(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, and only dialogs still showing: dismissed dialogs stay in the shown list,
		// so an older one with the same title would otherwise match.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.title_TextView) : null;
			if (t != null && t.getText().toString().equals(title)) {
				return d;
			}
		}
		return null;
	}

	/** Today plus some days. */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	static String text(Calendar c) {
		// Calendar.MONTH is zero-based, hence the +1: month 0, day 5 gives "-01-05".
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/** Sets the open date picker to the day and taps its OK button. */
	static void setDate(Calendar c) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes the zero-based month as Calendar holds it, so nothing is
		// converted; the idle afterwards lets the form's date listener run before the test reads
		// the field.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the field that opens the calendar dialog (datetimepicker), taps the day and its done button. */
	static void setDate(FragmentActivity screen, int field, Calendar c) {
		screen.findViewById(field).performClick();
		// The idle lets the tap's fragment transaction commit, so the "datepicker" tag lookup
		// finds the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		com.fourmob.datetimepicker.date.DatePickerDialog d = (com.fourmob.datetimepicker.date.DatePickerDialog) screen
				.getSupportFragmentManager().findFragmentByTag("datepicker");
		d.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the store keeps one more application of this kind, and returns it. */
	static JSONObject savedFile(final String filetype, final int before) {
		Steps.waitUntil("the saved application", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return count(filetype) > before;
			}
		});
		// The newest entry of the list is returned, read once the count has grown.
		JSONArray files = Steps.server().store.list("files");
		return files.optJSONObject(files.length() - 1);
	}

	static int count(String filetype) {
		// Locked on the store because the server's threads write to it while the test reads.
		synchronized (Steps.server().store) {
			JSONArray files = Steps.server().store.list("files");
			int n = 0;
			for (int i = 0; i < files.length(); i++) {
				if (filetype.equals(files.optJSONObject(i).optString("filetype"))) {
					n++;
				}
			}
			return n;
		}
	}

	/** The value of the application's field with this title. */
	static String field(JSONObject file, String title) {
		JSONArray titles = file.optJSONArray("titles");
		for (int i = 0; i < titles.length(); i++) {
			if (titles.optString(i).equals(title)) {
				// titles and values are parallel arrays; fail throws, so the return after it only
				// satisfies the compiler.
				return file.optJSONArray("values").optString(i);
			}
		}
		fail("no field " + title);
		return null;
	}

	/** Waits for the success dialog, taps its confirm button, and returns its text. */
	static String confirmResult() {
		Steps.waitUntil("the result dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// The text is read before the tap, since confirming closes the dialog.
		String text = ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
		View ok = d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
		assertNotNull(ok);
		ok.performClick();
		return text;
	}

	static void waitText(final TextView view, final String text) {
		// For fields a form fills only after a request answers.
		Steps.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		});
	}
}
