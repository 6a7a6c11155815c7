/*
 * Tests the person page that the main screen's avatar opens, and the screens it leads to. The
 * helpers open the page, tap a row into its screen, read zhangsan's record from the server store,
 * write plain JPEGs, open the avatar's photo menu, and wait for the stored headimage to change.
 * The tests cover avatar uploads from the camera and from the gallery and the hand-back of the
 * last picture to the main screen, each row's target and logout, saving personal details, changing
 * the password and submitting a suggestion. Results between screens are delivered by hand with
 * receiveResult, using the request or result codes the screens use.
 */
package com.oa.module.setting;

import static com.oa.Steps.text;
import static com.oa.Steps.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.TestApp;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.module.main6_0.Fragment_Home;
import com.oa.module.main6_0.Fragment_Personnel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/** The main screen's avatar opens the person page (for result 1). */
	static Activity_Person person(Activity_Main6_0 main) {
		// The avatar sits in the main screen's custom action-bar view, not in the activity's
		// content.
		main.getSupportActionBar().getCustomView().findViewById(R.id.touxiang_CustomShapeImageView).performClick();
		return Steps.next(main, Activity_Person.class);
	}

	/**
	 * Taps the view with the given id and returns the screen it started, which must be of the
	 * given class.
	 */
	static <T extends Activity> T row(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return Steps.next(from, screen);
	}

	static JSONObject zhangsan() {
		// Returns the record the server store holds for "zhangsan", which the tests read to check
		// what the app saved.
		return Steps.server().store.user("zhangsan");
	}

	private static File jpeg(String path, int w, int h) throws Exception {
		File f = new File(path);
		// Writes a w×h JPEG at the path with the JVM's ImageIO, so the app can load a real image
		// file.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static ShadowActivity.IntentForResult photoMenu(Activity_Person person, int button) {
		person.findViewById(R.id.touxiang_CustomShapeImageView).performClick();
		// The photo menu appears as a popup window; the button is looked up in the latest popup
		// the application shadow knows.
		shadowOf(Steps.app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// The chosen button's camera or gallery launch is returned so the test can answer it.
		return shadowOf(person).getNextStartedActivityForResult();
	}

	private static void waitUploaded(final String before) {
		Steps.waitUntil("the uploaded avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The upload is asynchronous; the wait ends when the stored headimage string
				// differs from the value passed in.
				return !zhangsan().getString("headimage").equals(before);
			}
		});
	}

	/** Camera, then gallery: each picture is uploaded, and the last one goes back to the main screen. */
	@Test
	public void avatarIsUploadedAndHandedBackToTheMainScreen() throws Exception {
		// The motto is put in the record before login; the person page must show it once loaded.
		zhangsan().put("sign", "天天向上");
		final Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		final Activity_Person person = person(main);
		Intent opened = person.getIntent();
		Steps.waitUntil("the motto", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(person, R.id.gxqm_TextView).equals("天天向上");
			}
		});
		assertEquals("张三", text(person, R.id.username_TextView));
		assertEquals("zhangsan", text(person, R.id.userlogin_TextView));
		assertEquals("120", text(person, R.id.jfsz_TextView));

		// Storage is mounted before any photo is taken, so the app can write the camera's output
		// file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the camera returns without a picture: nothing is uploaded
		ShadowActivity.IntentForResult shot = photoMenu(person, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Deleting the output file before answering makes the camera return with no picture, so
		// the app uploads nothing and says so.
		new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(person).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitToast("未发现图片");

		shot = photoMenu(person, R.id.btn_take_photo);
		// This time a 64×40 JPEG is left at the output path before the camera answers.
		jpeg(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 64, 40);
		shadowOf(person).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// "head/1001.png" is the stored value before any upload; the wait ends once the camera
		// picture has replaced it.
		waitUploaded("head/1001.png");
		waitToast("头像上传成功");
		String camera = zhangsan().getString("headimage");
		// The app's cached headimage has to match the value the server stored.
		assertEquals(camera, OA_Application.getInstance().headimage);

		// The gallery picture is 30×50; its path is set on TestApp.Gallery, which is then
		// registered as the MediaStore provider so that the picked content URI resolves through
		// it.
		TestApp.Gallery.path = jpeg(Environment.getExternalStorageDirectory() + "/DCIM_1.jpg", 30, 50).getPath();
		Robolectric.setupContentProvider(TestApp.Gallery.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult pick = photoMenu(person, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The second upload is detected by headimage moving away from the camera upload's value.
		waitUploaded(camera);

		person.findViewById(R.id.left_ActionBar_Button).performClick();
		assertTrue(person.isFinishing());
		// Result code 1 matches the request the main screen opened the person page with.
		assertEquals(1, shadowOf(person).getResultCode());
		Intent result = shadowOf(person).getResultIntent();
		// The file named in picturePath must equal the bytes the server stored for the current
		// headimage, so the picture handed back is the one last uploaded.
		assertArrayEquals(Files.readAllBytes(new File(result.getStringExtra("picturePath")).toPath()),
				Steps.server().store.fileBytes(zhangsan().getString("headimage")));
		// The result is passed back to the main screen with the intent that opened the person
		// page.
		shadowOf(main).receiveResult(opened, 1, result);
		Steps.waitUntil("the new avatar on the main screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView avatar = (ImageView) main.getSupportActionBar().getCustomView()
						.findViewById(R.id.touxiang_CustomShapeImageView);
				// A height of 50 picks out the gallery picture (30×50) rather than the camera one
				// (64×40).
				return avatar.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 50;
			}
		});
	}

	/** Each row opens its screen; logout goes back to login and the tabs load afresh. */
	@Test
	public void rowsAndLogout() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		Activity_Person person = person(main);
		// Each row's id is paired with the screen it must start; every click consumes one started
		// intent.
		Object[][] rows = { { R.id.grsz_LinearLayout, Activity_GeRenSheZhi.class },
				{ R.id.xgmm_LinearLayout, Activity_Pwd.class }, { R.id.qxsz_LinearLayout, Activity_QuanXianGuoQiTime.class },
				{ R.id.wtrtx_LinearLayout, Activity_SetAlarmMain.class }, { R.id.tssz_LinearLayout, Activity_SetPush.class },
				{ R.id.yjfk_LinearLayout, Activity_YiJian.class }, { R.id.gywm_LinearLayout, Activity_WoMen.class } };
		for (Object[] r : rows) {
			person.findViewById((Integer) r[0]).performClick();
			assertEquals(((Class<?>) r[1]).getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		}
		// Fragment_Home's count is above 1 here and back to 1 after logout, along with
		// Fragment_Personnel's.
		assertTrue(Fragment_Home.getInstance().count > 1);

		person.findViewById(R.id.tcdl_LinearLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定注销吗？", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog; the person page stays open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Steps.idleFor(100);
		assertFalse(dialog.isShowing());
		assertFalse(person.isFinishing());
		person.findViewById(R.id.tcdl_LinearLayout).performClick();
		// Confirming the logout starts Activity_Login, finishes both the person page and the main
		// screen, and clears the cached motto.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idleFor(100);
		assertEquals(Activity_Login.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		assertTrue(person.isFinishing());
		assertTrue(main.isFinishing());
		assertNull(OA_Application.getInstance().sign);
		assertEquals(1, Fragment_Home.getInstance().count);
		assertEquals(1, Fragment_Personnel.getInstance().count);
	}

	/** 个人设置: the details shown, the checks, the save, and the motto back on the person page. */
	@Test
	public void personalDetailsAreSaved() throws Exception {
		final Activity_Person person = person(Steps.login("zhangsan", "123456"));
		person.findViewById(R.id.grsz_LinearLayout).performClick();
		// peek leaves the launch in place for Steps.next, while the test keeps its request code
		// 100 and intent for the hand-back at the end.
		ShadowActivity.IntentForResult opened = shadowOf(person).peekNextStartedActivityForResult();
		assertEquals(100, opened.requestCode);
		final Activity_GeRenSheZhi details = Steps.next(person, Activity_GeRenSheZhi.class);
		Steps.waitUntil("the details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The phone-model field matching Build.MODEL is used as the sign that the details
				// have loaded.
				return text(details, R.id.shouji_xinghao_editText).equals(Build.MODEL);
			}
		});
		assertEquals("zhangsan", text(details, R.id.yuan_gong_hao_textView));
		assertEquals("张三", text(details, R.id.name_textView));
		assertEquals("技术部", text(details, R.id.bu_men_textView));
		assertEquals("5", text(details, R.id.tiaoxiu_textView));
		// The leave label is the first child of the value's parent layout.
		assertEquals("剩余调休(天)", ((TextView) ((ViewGroup) details.findViewById(R.id.tiaoxiu_textView).getParent()).getChildAt(0)).getText().toString());
		assertEquals("1990-01-01", text(details, R.id.chushen_nianyue_textView));
		assertEquals("13800138000", text(details, R.id.shouji_editText));
		assertEquals("zhangsan@example.com", text(details, R.id.email_editText));
		assertEquals("android" + Build.VERSION.RELEASE, text(details, R.id.shouji_xitong_editText));

		// The second number, after a full-width comma, has only 10 digits, so the save is refused.
		Steps.type(details, R.id.shouji_editText, "13800138000，1390013900");
		details.findViewById(R.id.getrenshezhi_queding_btn).performClick();
		waitToast("请输入正确手机号");
		// Both numbers now have 11 digits; the e-mail without a domain suffix is refused next.
		Steps.type(details, R.id.shouji_editText, "13800138000，13900139000");
		Steps.type(details, R.id.email_editText, "zhangsan@example");
		details.findViewById(R.id.getrenshezhi_queding_btn).performClick();
		waitToast("请输入E-MAIL");
		assertFalse(details.isFinishing());
		// Two addresses separated by an ASCII comma are accepted.
		Steps.type(details, R.id.email_editText, "zs@example.com,zhang.san@example.cn");
		// This motto is 31 characters, one over the cap, and the toast appears on typing alone,
		// before any save.
		Steps.type(details, R.id.gexing_qianming_editText, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		waitToast("个性签名最多输入30个字");
		Steps.type(details, R.id.gexing_qianming_editText, "天天向上");
		Steps.type(details, R.id.shouji_xinghao_editText, "红米 Note");
		details.findViewById(R.id.getrenshezhi_queding_btn).performClick();
		Steps.waitUntil("the save", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return details.isFinishing();
			}
		});
		// The details screen finishes with result code 100, which the person page gets back below.
		assertEquals(100, shadowOf(details).getResultCode());
		JSONObject u = zhangsan();
		// The full-width comma typed between the numbers is stored as an ASCII comma.
		assertEquals("13800138000,13900139000", u.getString("usermobile"));
		assertEquals("zs@example.com,zhang.san@example.cn", u.getString("useremail"));
		assertEquals("天天向上", u.getString("sign"));
		assertEquals("红米 Note", u.getString("phoneMod"));
		assertEquals("天天向上", OA_Application.getInstance().sign);

		// Handing code 100 back to the person page makes it show the new motto.
		shadowOf(person).receiveResult(opened.intent, 100, null);
		Steps.waitUntil("the new motto", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(person, R.id.gxqm_TextView).equals("天天向上");
			}
		});
	}

	/** 修改密码: the checks, a wrong old password refused, then the new one logs in. */
	@Test
	public void changedPasswordLogsIn() throws Exception {
		final Activity_Pwd pwd = row(person(Steps.login("zhangsan", "123456")), R.id.xgmm_LinearLayout, Activity_Pwd.class);
		// Each case is old, new and confirmation password plus the toast it must produce; " "
		// counts as an empty new password, and "12345" is refused only as a wrong old password.
		String[][] cases = { { "", "a", "a", "旧密码不能为空" }, { "123456", " ", "a", "新密码不能为空" },
				{ "123456", "abc123", "", "确认密码不能为空" }, { "123456", "abc123", "abc124", "新密码与确认密码二次输入不一样！" },
				{ "123456", "123456", "123456", "旧密码和新密码不能一样！" }, { "12345", "abc123", "abc123", "旧密码错误" } };
		for (String[] c : cases) {
			Steps.type(pwd, R.id.pwd1, c[0]);
			Steps.type(pwd, R.id.pwd2, c[1]);
			Steps.type(pwd, R.id.pwd3, c[2]);
			pwd.findViewById(R.id.but_main_pwd).performClick();
			waitToast(c[3]);
		}
		assertFalse(pwd.isFinishing());
		// None of the refused attempts changed the stored password.
		assertEquals("123456", zhangsan().getString("password"));

		// The fields still hold the last case ("abc123" twice), so only the old password is
		// retyped, and this change goes through.
		Steps.type(pwd, R.id.pwd1, "123456");
		pwd.findViewById(R.id.but_main_pwd).performClick();
		Steps.waitUntil("the change", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pwd.isFinishing();
			}
		});
		waitToast("密码修改成功");
		assertEquals("abc123", zhangsan().getString("password"));
		String key = OA_Application.getInstance().key;
		Steps.login("zhangsan", "abc123");
		// Logging in with the new password yields a different session key from the one held
		// before.
		assertFalse(key.equals(OA_Application.getInstance().key));
	}

	/** 意见反馈: title and content required and capped; the suggestion is kept. */
	@Test
	public void suggestionIsSubmitted() throws Exception {
		final Activity_YiJian yijian = row(person(Steps.login("zhangsan", "123456")), R.id.yjfk_LinearLayout, Activity_YiJian.class);
		yijian.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		waitToast("请填写标题");
		// The typed title is longer than 20 characters; the field keeps the first 20 and warns.
		Steps.type(yijian, R.id.yi_jian_biaoti_editext, "考勤页面加载慢，希望优化一下加载速度，谢谢支持！");
		waitToast("标题最多输入20个字");
		assertEquals("考勤页面加载慢，希望优化一下加载速度，谢", text(yijian, R.id.yi_jian_biaoti_editext));
		yijian.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		waitToast("请填写内容");
		Steps.type(yijian, R.id.yi_jian_editext, "打开我的日报要等十秒");
		// The content has 10 characters, so the counter reads "(10)/250".
		assertEquals("(10)/250", text(yijian, R.id.zishu_textView));
		yijian.findViewById(R.id.yijian_ti_jiao_btn).performClick();
		Steps.waitUntil("the submit", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return yijian.isFinishing();
			}
		});
		waitToast("提交意见成功！");
		JSONArray kept = Steps.server().store.list("suggestions");
		// Exactly one suggestion is kept, with the user id and the truncated title.
		assertEquals(1, kept.length());
		assertEquals("1001", kept.getJSONObject(0).getString("userid"));
		assertEquals("考勤页面加载慢，希望优化一下加载速度，谢", kept.getJSONObject(0).getString("title"));
		assertEquals("打开我的日报要等十秒", kept.getJSONObject(0).getString("content"));
	}
}
