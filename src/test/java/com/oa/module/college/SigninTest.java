/*
 * A Robolectric test of on-site sign-in by QR code. Native graphics mode gives bitmaps real
 * pixels, which lets ZXing read the code that the trainer's screen draws. The trainee side is
 * played by scan: each call opens a new capture screen, writes a ZXing-generated PNG to the file
 * that the camera intent names, and returns RESULT_OK to that screen. The session's signed list in
 * the server store is then checked after a wrong code, the right code and a repeat scan.
 */
package com.oa.module.college;

import static com.oa.Steps.click;
import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static com.oa.module.college.CollegeSteps.returned;
import static com.oa.module.college.CollegeSteps.waitField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Study;
import com.oa.util.qrcode.Activity_Capture;
import com.oa.util.qrcode.Activity_Create_QRCode;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Native graphics makes getPixels return what was actually drawn, which the decode below depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigninTest {

	/**
	 * 现场签到 from the Study tab: the trainer's row shows the session's code; the trainee's row
	 * scans a code, which signs in only when it is this session's.
	 */
	@Test
	public void scanTheSessionsCodeToSignInOrShowYourOwn() throws Exception {
		Activity_Main6_0 main = CollegeSteps.login("zhangsan", "123456");
		CollegeSteps.tab(main, R.id.learn_ImageView).performClick();
		Fragment_Study.getInstance().getView().findViewById(R.id.xcqd_LinearLayout).performClick();
		Activity_Signin signin = Steps.next(main, Activity_Signin.class);
		ListView rows = (ListView) signin.findViewById(R.id.lv_signin);
		// Row 1 is the trainer's session 52, in state "1"; row 0 is the trainee's session 51, in
		// state "0".
		waitField(rows, 1, "state", "1");
		assertEquals("0", ((org.json.JSONObject) rows.getAdapter().getItem(0)).getString("state"));
		// The two codes share the app's collegeurl and sign-in action and differ only in the
		// session id.
		String code51 = OA_Application.getInstance().collegeurl + "/College_new/OACollege_5_2!SignIn.action?server=oa&id=51";
		String code52 = OA_Application.getInstance().collegeurl + "/College_new/OACollege_5_2!SignIn.action?server=oa&id=52";

		// the trainer of session 52 shows its code
		click(rows, 1);
		Activity_Create_QRCode show = Steps.next(signin, Activity_Create_QRCode.class);
		assertEquals("安全生产培训现场签到", text(show.getWindow().getDecorView(), R.id.tv_qrcode_title));
		// Reads the drawn bitmap's pixels in ARGB, the form RGBLuminanceSource expects, and
		// decodes them to check the code carries session 52's text.
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.img_qrcode_show)).getDrawable()).getBitmap();
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		assertEquals(code52, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText());

		// a trainee of session 51 scans the other session's code, then the right one, then again
		scan(signin, rows, code52);
		// Session 52's code scanned from session 51's row is refused, and nothing is added to
		// signed.
		waitToast("签到失败，请扫描正确的二维码");
		// The same array is read again after the later scans, so those checks see what the server
		// adds to it.
		JSONArray signed = Steps.server().store.find("siteTrainings", "id", "51").getJSONArray("signed");
		assertEquals(0, signed.length());
		scan(signin, rows, code51);
		waitToast("签到成功");
		assertEquals("1001", signed.getString(0));
		scan(signin, rows, code51);
		waitToast("您已签到，无需重复签到");
		// A repeat scan shows a different toast and adds no second entry.
		assertEquals(1, signed.length());
	}

	/** Row 0 opens the scanner; the camera photographs the QR code of the text. */
	static void scan(Activity_Signin signin, ListView rows, String text) throws Exception {
		// Row 0 is the trainee row, which opens the scanner.
		click(rows, 0);
		Activity_Capture capture = Steps.next(signin, Activity_Capture.class);
		// The capture screen starts the camera for a result as soon as it opens.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 400 by 400 matrix gives enough pixels per module for the capture screen to decode the
		// photo.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		BufferedImage photo = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Set modules become black and the rest white, so the PNG is a plain
				// black-on-white code.
				photo.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// The PNG goes where EXTRA_OUTPUT points, the file the capture screen reads after the
		// camera returns.
		ImageIO.write(photo, "png", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The data intent is null because a camera that writes to EXTRA_OUTPUT returns its picture
		// in that file.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
		// The capture screen finishes with result code 1, which returned then delivers to the
		// sign-in screen.
		assertEquals(1, shadowOf(capture).getResultCode());
		returned(signin, capture);
	}
}
