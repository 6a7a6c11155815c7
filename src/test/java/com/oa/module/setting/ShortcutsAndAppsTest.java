/*
 * Robolectric tests of two screens reached from the old main screen: a draggable grid that
 * reorders module shortcuts, and a list of recommended apps. The grid test sends real touch events
 * to DragGridView through drag. It then reads the saved order straight from the IconOrderingBean
 * table through position, and waits for the old main grid to reload in that order. The apps test
 * checks that a package present on the phone gets a launch button, an absent one is downloaded,
 * and a downloaded one is offered for install. Shared helpers from TabsTest and OldMainTest open
 * screens, read started intents and wait for list counts.
 */
package com.oa.module.setting;

import static com.oa.Steps.text;
import static com.oa.module.main6_0.TabsTest.opened;
import static com.oa.module.main6_0.TabsTest.started;
import static com.oa.module.main6_0.TabsTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.oa.Steps;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.login.Activity_Launcher;
import com.oa.module.main.Activity_Main;
import com.oa.module.main.Activity_PersonInfoMain;
import com.oa.module.main.OldMainTest;
import com.oa.module.main6_0.TabsTest;
import com.oa.util.domain.IconOrderingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndAppsTest {

	@Test
	public void draggedIconOrderIsSavedAndTheOldMainGridFollowsIt() throws Exception {
		final Activity_Main main = OldMainTest.open();
		Intent intent = opened(OldMainTest.cell(main, "快捷设置"));
		assertEquals("oa.intent.activity.draggridmain", intent.getAction());
		Activity_DragGridMain drag = Steps.start(Activity_DragGridMain.class, intent);
		DragGridView grid = (DragGridView) drag.findViewById(R.id.dragGridView);
		// Dragging cell 0 onto cell 2 and confirming stores the dragged module 我的日报 at position 2
		// and 我的财务 at position 0.
		drag(grid, 0, 2);
		drag.findViewById(R.id.gexinghua_queding_btn).performClick();
		assertEquals(2, position("我的日报"));
		assertEquals(0, position("我的财务"));
		// The old main grid reloads later, so the test polls until its first cell shows 我的财务.
		Steps.waitUntil("the old main grid reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View first = ((android.widget.GridView) main.findViewById(R.id.navigate_Gridview_one)).getAdapter().getView(0, null, null);
				return "我的财务".equals(text(first, R.id.title));
			}
		});

		// moved again, then left without saving
		drag = Steps.start(Activity_DragGridMain.class, intent);
		// Here cell 0 is moved onto cell 1 and the screen is left with the negative answer, so the
		// stored order must stay unchanged.
		drag(((DragGridView) drag.findViewById(R.id.dragGridView)), 0, 1);
		drag.findViewById(R.id.left_ActionBar_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(0, position("我的财务"));
	}

	@Test
	public void recommendedAppsLaunchTheInstalledOneAndDownloadTheOther() throws Exception {
		Activity_Main main = OldMainTest.open();
		// Clearing the started activities makes Steps.next pick up the profile screen opened by
		// the right action-bar button.
		shadowOf(Steps.app()).clearNextStartedActivities();
		main.findViewById(R.id.right_ActionBar_Button).performClick();
		Activity_PersonInfoMain profile = Steps.next(main, Activity_PersonInfoMain.class);
		profile.findViewById(R.id.ruanjiantuijian_LinearLayout).performClick();
		Activity_AppNominate apps = Steps.next(profile, Activity_AppNominate.class);
		ListView installed = (ListView) apps.findViewById(R.id.installed_ListView);
		ListView download = (ListView) apps.findViewById(R.id.download_ListView);
		// The download list fills after a server answer, so the test waits for its single row
		// before checking the installed list.
		waitCount(download, 1);
		assertEquals(1, installed.getAdapter().getCount());
		View oa = installed.getAdapter().getView(0, null, installed);
		assertEquals("启动", text(oa, R.id.button));
		// The installed row's button reads 启动 and opens Activity_Launcher.
		assertEquals(Activity_Launcher.class, Steps.classOf(opened(oa.findViewById(R.id.button))));

		View isite = download.getAdapter().getView(0, null, download);
		assertEquals("iSite现场管理平台", text(isite, R.id.title_TextView));
		assertEquals("下载", text(isite, R.id.button));
		isite.findViewById(R.id.button).performClick();
		// assertDownloads checks a download carrying this title and target path.
		TabsTest.assertDownloads("iSite现场管理平台", "/OA/iSite/iSite.apk");

		// downloaded: the row offers to install it
		apps = Steps.start(Activity_AppNominate.class, null);
		download = (ListView) apps.findViewById(R.id.download_ListView);
		waitCount(download, 1);
		View ready = download.getAdapter().getView(0, null, download);
		assertEquals("安装", text(ready, R.id.button));
		ready.findViewById(R.id.button).performClick();
		assertEquals("application/vnd.android.package-archive", started().getType());

		// none of the recommended apps on the phone: the installed list takes no room
		Steps.server().store.remove("apps", "packagename", "com.oa.activity");
		apps = Steps.start(Activity_AppNominate.class, null);
		waitCount((ListView) apps.findViewById(R.id.download_ListView), 1);
		assertEquals(0, apps.findViewById(R.id.installed_ListView).getLayoutParams().height);
	}

	/** Long-presses the icon at one cell and drags it onto another. */
	static void drag(DragGridView grid, int from, int to) {
		View a = grid.getChildAt(from);
		View b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		Steps.idleFor(1000);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
	}

	/** The stored grid position of zhangsan's icon. */
	static int position(String module) throws Exception {
		// The lookup is keyed on userID 1001 and the module name; queryForFirst yields null when
		// no row matches, and the following getPosition call then throws.
		Dao<IconOrderingBean, Integer> dao = OA_Application.getInstance().dataHelper.getDao(IconOrderingBean.class);
		return dao.queryBuilder().where().eq("userID", "1001").and().eq("moduleName", module).queryForFirst().getPosition();
	}
}
