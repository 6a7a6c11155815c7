/*
 * Drives the journal issues screen under Robolectric. It lists issues by year, downloads an
 * issue's zip to external storage with pause and resume, unpacks and deletes it, reads pages with
 * the place kept, and fails without storage. Progress lives in JournalBean records in the app's
 * database, looked up by download URL, and the tests compare them with the file on the card and
 * the server's bytes. Download and unpacking run on background threads, so the tests poll with
 * Steps.waitUntil and the local waitText. In the first test they also hold a lock and a database
 * transaction to stop the download at a known point.
 */
package com.oa.module.homeland;

import static com.oa.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.JournalBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** 示例家园: the issues, their download (paused and resumed), unpacking, deleting and reading. */
@RunWith(RobolectricTestRunner.class)
public class HomeLandTest {

	@Test
	public void downloadPausesResumesFromTheStoredOffsetUnzipsAndDeletes() throws Exception {
		// Rows alternate: a year header, then a row holding up to two issues in slots 1 and 2.
		Activity_HomeLand home = open(true);
		ListView list = list(home);
		assertEquals("2026年期刊", text(row(list, 0), R.id.title_TextView));
		final View row = row(list, 1);
		assertEquals("2026 第2期", text(row, R.id.name_textView1));
		assertEquals("2026 第1期", text(row, R.id.name_textView2));
		assertEquals("2025年期刊", text(row(list, 2), R.id.title_TextView));
		assertEquals("2025 第12期", text(row(list, 3), R.id.name_textView1));

		// a slow line: the download is held after its first KB (its progress save waits for the
		// test's transaction, begun once the thread has read its record), and the user pauses it
		Adapter_Homeland adapter = (Adapter_Homeland) list.getAdapter();
		// The download writes to this file on the card, so its length is the byte offset reached.
		final File zip = new File(Environment.getExternalStorageDirectory(), "oa/jiayuan/2026-01.zip");
		SQLiteDatabase db = OA_Application.getInstance().dataHelper.getWritableDatabase();
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_ProgressBar2);
		// While the test holds the progress bar's monitor, the download thread blocks when it
		// synchronizes on that bar, and waitUntil sees this as BLOCKED.
		synchronized (bar) {
			row.findViewById(R.id.download_ImageView2).performClick();
			// downThread2 is read right after the click; it is the thread the adapter started for
			// slot 2.
			final Thread download = adapter.downThread2;
			Steps.waitUntil("the download at its progress bar", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return download.getState() == Thread.State.BLOCKED;
				}
			});
			// The transaction begins before the monitor is released, so the thread cannot reach
			// its progress save first and stalls there.
			db.beginTransaction();
		}
		Steps.waitUntil("its first KB on the card", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return zip.length() > 0;
			}
		});
		// The cover tap pauses while the thread is stalled; ending the transaction, never marked
		// successful, commits nothing and lets the thread go on and stop.
		row.findViewById(R.id.cover_ImageView2).performClick();
		db.endTransaction();
		TextView label = (TextView) row.findViewById(R.id.progress_TextView2);
		waitText(label, "暂停下载");
		assertTrue(ShadowToast.showedToast("已暂停，再次点击可继续下载"));
		byte[] issue = Steps.server().store.fileBytes("jiayuan/2026-01.zip");
		JournalBean paused = journal("jiayuan/2026-01.zip");
		// The stored offset equals the bytes on the card and falls short of the full issue, whose
		// size is recorded as the total.
		assertEquals(zip.length(), paused.getCurrentDownloadProgress());
		assertTrue(paused.getCurrentDownloadProgress() < issue.length);
		assertEquals(issue.length, paused.getTotalDownloadSize());
		assertFalse(paused.isFinish());

		// a second tap resumes from the stored offset; the whole zip is unpacked, then removed
		row.findViewById(R.id.cover_ImageView2).performClick();
		assertEquals("已开始断点续传，再次点击可暂停下载", ShadowToast.getTextOfLatestToast());
		// waitUnpacked returns only after the zip is removed, so the record read below is final.
		waitUnpacked(label, "2026-01");
		File pages = new File(Environment.getExternalStorageDirectory(), "oa/jiayuan/2026-01");
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(issue));
		int n = 0;
		// Each entry of the server's zip is read into memory and must match its unpacked page byte
		// for byte; n counts the entries.
		for (ZipEntry e = entries.getNextEntry(); e != null; e = entries.getNextEntry(), n++) {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int r = entries.read(b); r > 0; r = entries.read(b)) {
				page.write(b, 0, r);
			}
			assertArrayEquals(e.getName(), page.toByteArray(), Files.readAllBytes(new File(pages, e.getName()).toPath()));
		}
		assertEquals(2, n);
		JournalBean done = journal("jiayuan/2026-01.zip");
		assertTrue(done.isFinish());
		// The total read progress holds the page count saved by the unpacking.
		assertEquals(2, done.getTotalReadProgress());

		// delete mode marks the downloaded issue; deleting it empties the card and the record
		home.findViewById(R.id.right_ActionBar_Button).performClick();
		// idleFor lets the switch to delete mode take effect before the marks are checked.
		Steps.idleFor(100);
		// Only the downloaded issue in slot 2 is marked; slot 1 was never downloaded.
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_ImageView2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.delete_ImageView1).getVisibility());
		row.findViewById(R.id.delete_ImageView2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(pages.exists());
		// Deleting resets the label and brings back the download button.
		assertEquals("未下载", label.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_ImageView2).getVisibility());
		JournalBean deleted = journal("jiayuan/2026-01.zip");
		assertFalse(deleted.isFinish());
		assertEquals(0, deleted.getCurrentDownloadProgress());
	}

	@Test
	public void readerPagesThroughAndKeepsItsPlace() throws Exception {
		Activity_HomeLand home = open(true);
		View row = row(list(home), 1);
		// This row's slot 1 holds the other issue, downloaded here without pausing.
		row.findViewById(R.id.download_ImageView1).performClick();
		TextView label = (TextView) row.findViewById(R.id.progress_TextView1);
		waitUnpacked(label, "2026-02");

		row.findViewById(R.id.cover_ImageView1).performClick();
		ActivityController<Activity_Look_HomeLand> reader = reader(home);
		assertPage(reader.get(), "1/3", 40); // page n of the issue is (39 + n) px wide
		reader.get().findViewById(R.id.up_Button).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		reader.get().findViewById(R.id.down_Button).performClick();
		assertPage(reader.get(), "2/3", 41);
		// Destroying the reader saves its place; 66.7% is page 2 of 3.
		reader.pause().stop().destroy();
		assertEquals("已读 66.7%", label.getText().toString());
		JournalBean read = journal("jiayuan/2026-02.zip");
		// After one forward step, both the current and the highest page read are 2.
		assertEquals(2, read.getCurrentReadProgress());
		assertEquals(2, read.getMaxReadProgress());

		row.findViewById(R.id.cover_ImageView1).performClick();
		Activity_Look_HomeLand again = reader(home).get();
		// Reopening resumes at the saved page 2, not page 1.
		assertPage(again, "2/3", 41);
		again.findViewById(R.id.down_Button).performClick();
		assertPage(again, "3/3", 42);
		again.findViewById(R.id.down_Button).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		// Reaching page 3 raises the highest page read to 3.
		assertEquals(3, journal("jiayuan/2026-02.zip").getMaxReadProgress());
	}

	@Test
	public void withoutACardTheDownloadFails() throws Exception {
		// Row 3 holds the earlier year's single issue in slot 1; with storage removed, its
		// download fails.
		row(list(open(false)), 3).findViewById(R.id.download_ImageView1).performClick();
		Steps.waitUntil("the failure", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("阿噢！下载出错了");
			}
		});
		assertFalse(journal("jiayuan/2025-12.zip").isFinish());
	}

	// ---- helpers

	/**
	 * zhangsan on the main screen (it sets up the image loader the covers need), with or without
	 * an SD card, taps the old grid's 示例家园 tile; the list of issues.
	 */
	private static Activity_HomeLand open(boolean card) {
		// The storage state is set before login and start, so every storage check in the flow sees
		// it.
		ShadowEnvironment.setExternalStorageState(card ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		Steps.login("zhangsan", "123456");
		Intent tile = new Intent("oa.intent.activity.jiayuan");
		assertEquals(Activity_HomeLand.class.getName(), Steps.app().getPackageManager().resolveActivity(tile, 0).activityInfo.name);
		Activity_HomeLand home = Steps.start(Activity_HomeLand.class, tile);
		final ListView list = list(home);
		// The four rows are two year headers, each followed by one issue row.
		Steps.waitUntil("the issues", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		return home;
	}

	private static ListView list(Activity_HomeLand home) {
		return (ListView) home.findViewById(R.id.listView_Homeland);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The reader the cover tap started. */
	private static ActivityController<Activity_Look_HomeLand> reader(Activity_HomeLand home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a later reopen finds only the new start.
		assertEquals(Activity_Look_HomeLand.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_Look_HomeLand.class, intent).setup();
	}

	private static void assertPage(Activity_Look_HomeLand reader, String page, int width) {
		assertEquals(page, text(reader.findViewById(android.R.id.content), R.id.page_TextView));
		ImageView image = (ImageView) reader.findViewById(R.id.imageView);
		// Each page image has its own width, so the bitmap width tells which page is shown.
		assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	private static JournalBean journal(String zip) throws Exception {
		// The record is matched on the server URL plus the path, and the first one is taken;
		// get(0) throws if none exists.
		return OA_Application.getInstance().dataHelper.getDao(JournalBean.class)
				.queryForEq("downloadURL", Steps.server().url() + zip).get(0);
	}

	/** 未读 shows, then the unpacking thread saves the page count and, last, removes the zip. */
	private static void waitUnpacked(TextView label, String issue) {
		waitText(label, "未读");
		// Waiting on 未读 alone would leave the unpacking thread still running, and the zip's
		// removal marks its end.
		final File zip = new File(Environment.getExternalStorageDirectory(), "oa/jiayuan/" + issue + ".zip");
		Steps.waitUntil("the zip removed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !zip.exists();
			}
		});
	}

	private static void waitText(final TextView label, final String expected) {
		Steps.waitUntil(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label is read again on each poll, since background threads change it after
				// the wait starts.
				return expected.equals(label.getText().toString());
			}
		});
	}
}
