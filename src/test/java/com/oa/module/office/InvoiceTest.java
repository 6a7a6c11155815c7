/*
 * Drives the invoice-photo screens under Robolectric against the test server reached through
 * Steps. The first test takes two photos with a faked camera and checks that they are kept in the
 * local ORMLite table. It opens one in the image viewer, deletes the other, then uploads with the
 * network off and then on, and checks the server's officeReceipts list. The second test lists the
 * server's photos on the manage screen, replaces one with a new shot, deletes another and pulls
 * for a further page. The camera helper can only run after a screen has started an image-capture
 * request, because it consumes that pending request.
 */
package com.oa.module.office;

import static com.oa.Steps.pull;
import static com.oa.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.util.domain.InvoiceBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

	@Test
	public void photosKeptOnThePhoneAreUploadedOneByOne() throws Exception {
		login();
		Activity_Invoice_Main main = open();
		main.findViewById(R.id.invoice_add).performClick();
		// Orientation "6" marks the shot as taken with the phone turned 90°, which is why the
		// viewer later receives angle 90 for this photo.
		camera(main, "6");
		main.findViewById(R.id.invoice_add_2).performClick();
		camera(main, "1");
		// Both shots are in the local table before any upload: two rows.
		List<InvoiceBean> kept = dao().queryForAll();
		assertEquals(2, kept.size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_invoice_upload).getVisibility());

		GridView grid = (GridView) main.findViewById(R.id.invoice_gridview);
		// Idling the main looper lets the grid lay out its cells; before layout getChildAt has no
		// child to return.
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(0).findViewById(R.id.adapter_invoice_img).performClick();
		Intent look = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_ImageLook.class.getName(), look.getComponent().getClassName());
		// The viewer gets the stored bean's img_data as its path, so grid cell 0 corresponds to
		// the first kept row.
		assertEquals(kept.get(0).getImg_data(), look.getStringExtra("path"));
		// the first was taken with the phone turned: its picture is turned upright, the viewer told
		assertEquals(90, look.getIntExtra("angle", 0));
		// Deleting cell 1 and confirming removes exactly one row, so the count goes from 2 to 1.
		grid.getChildAt(1).findViewById(R.id.del).performClick();
		positive();
		assertEquals(1, dao().queryForAll().size());

		ConnectivityManager cm = (ConnectivityManager) Steps.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so that it can be restored after the offline attempt.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// With no active network, the upload button shows the "温馨提示" dialog instead of sending
		// anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.invoice_upload_btn).performClick();
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		shadowOf(cm).setActiveNetworkInfo(mobile);
		// The count is taken before the upload so that the check below does not depend on how many
		// receipts the store already holds.
		int before = Steps.server().store.list("officeReceipts").length();
		main.findViewById(R.id.invoice_upload_btn).performClick();
		positive();
		// The upload runs asynchronously; the local table becomes empty once the photo has been
		// sent.
		Steps.waitUntil("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return dao().queryForAll().isEmpty();
			}
		});
		JSONArray sent = Steps.server().store.list("officeReceipts");
		assertEquals(before + 1, sent.length());
		// The new receipt is appended, so it sits at index before, one past the old end.
		JSONObject photo = sent.getJSONObject(before);
		assertEquals("1001", photo.getString("userid"));
		// The image field is a key into the store's files; non-empty bytes show that the picture
		// content itself arrived.
		assertTrue(Steps.server().store.fileBytes(photo.getString("image")).length > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.invoice_add).getVisibility());
	}

	@Test
	public void serverPhotosAreListedViewedReplacedAndDeleted() throws Exception {
		login();
		Activity_Invoice_Main main = open();
		// The action-bar text on the right opens the manage screen.
		main.findViewById(R.id.right_ActionBar_TextView).performClick();
		final Activity_Invoice_Manage manage = Steps.next(main, Activity_Invoice_Manage.class);
		// list wraps a pull-to-refresh view; getRefreshableView gives the inner GridView whose
		// cells are counted.
		final GridView grid = manage.list.getRefreshableView();
		Steps.waitUntil("the photos", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() == 2;
			}
		});
		assertEquals("2025-12-05 15:00", ((TextView) grid.getChildAt(0).findViewById(R.id.date_TextView)).getText().toString());

		// The menu's look button passes the app's HTTP base plus the photo's relative path
		// "office/invoice1.png".
		menu(grid, 0, R.id.btn_look_photo);
		Intent look = shadowOf(manage).getNextStartedActivity();
		assertEquals(OA_Application.getInstance().HTTP + "office/invoice1.png", look.getStringExtra("path"));

		// Replacing asks for confirmation first, and only then starts the camera; "1" is an
		// upright shot.
		menu(grid, 0, R.id.btn_take_photo);
		positive();
		camera(manage, "1");
		waitToast("发票照片已更换");
		// After the replacement, record 612's image points under "upload/", which shows that a
		// newly stored file took the place of the old one.
		assertTrue(Steps.server().store.find("officeReceipts", "imageID", 612).getString("image").startsWith("upload/"));

		// Deleting cell 1 removes record 611 from the store, and the grid then drops to a single
		// child.
		menu(grid, 1, R.id.btn_delete_photo);
		positive();
		waitToast("删除成功");
		assertNull(Steps.server().store.find("officeReceipts", "imageID", 611));
		Steps.waitUntil("one photo left", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() == 1;
			}
		});

		// Pulling the list with an offset of -600 asks for another page; there is none, so the
		// toast reports "已无更多数据".
		pull(manage.list, -600);
		assertEquals("已无更多数据", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	private static void login() {
		// Storage is marked mounted before login, so the photo screens find external storage
		// available when they write picture files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Steps.login("zhangsan", "123456");
	}

	/** The old main grid's tile: the action the manifest gives this screen. */
	private static Activity_Invoice_Main open() {
		Intent tile = new Intent("oa.intent.activity.invoice");
		// Resolving the action through the package manager checks that the manifest still routes
		// it to Activity_Invoice_Main.
		assertEquals(Activity_Invoice_Main.class.getName(), Steps.app().getPackageManager().resolveActivity(tile, 0).activityInfo.name);
		return Steps.start(Activity_Invoice_Main.class, tile);
	}

	private static com.j256.ormlite.dao.Dao<InvoiceBean, Integer> dao() throws Exception {
		// The DAO is fetched from the app's invoice data helper on every call, so each query sees
		// the current table.
		return OA_Application.getInstance().getDataHelper_Invoice().getDao(InvoiceBean.class);
	}

	/** Taps a photo of the grid and a button of its menu. */
	private static void menu(GridView grid, int cell, int button) {
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(cell).performClick();
		// The photo's menu appears as a popup window; the latest one known to the application
		// shadow holds the buttons.
		shadowOf(Steps.app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the click runs any work the dialog's handler posted before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera writes its picture (EXIF orientation: 6 turned 90°, 1 upright) where the app asked and returns. */
	private static void camera(Activity a, String orientation) throws Exception {
		// This consumes the screen's next for-result launch, and the assertion that follows fails
		// unless that launch was an image-capture request.
		ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64×48 JPEG is written with the JVM's ImageIO at the path the app passed as
		// EXTRA_OUTPUT.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		ExifInterface exif = new ExifInterface(out.getPath());
		// ImageIO writes no orientation tag, so the tag is added afterwards with ExifInterface and
		// saved into the file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();
		// RESULT_OK is returned with no data intent, so the app has to read the picture from its
		// own output file.
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

}
