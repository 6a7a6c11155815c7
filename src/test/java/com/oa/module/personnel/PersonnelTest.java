/*
 * Tests the personnel record screen reached from the Home tab's contract tile. For "zhangsan" it
 * checks the contract, the four leave balances and the one-row certificate list. The server's
 * certificate list is then emptied and the screen reopened, which must show "暂无证书" in place of the
 * list. A user with no record gets a toast and the fields stay empty.
 */
package com.oa.module.personnel;

import static com.oa.Steps.text;
import static com.oa.Steps.waitText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 我的人事: contract, leave balances and certificates. */
@RunWith(RobolectricTestRunner.class)
public class PersonnelTest {

	@Test
	public void homeTileShowsContractLeaveAndCertificatesOrNone() throws Exception {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		final Activity_Personnel record = open(main);
		// The intent action is also checked to resolve to this screen, so the manifest route stays
		// covered.
		assertEquals(Activity_Personnel.class.getName(), Steps.app().getPackageManager()
				.resolveActivity(new Intent("oa.intent.activity.personnel"), 0).activityInfo.name);
		// waitText waits for the asynchronous load before the remaining fields are read.
		waitText(record, R.id.type_TextView, "固定期限");
		assertEquals("2013-03-01", text(record, R.id.startDate_TextView));
		assertEquals("2016-02-28", text(record, R.id.endDate_TextView));
		assertEquals("8000", text(record, R.id.pay_TextView));
		assertEquals("5", text(record, R.id.annualLeave));
		assertEquals("2", text(record, R.id.dayOff));
		assertEquals("0", text(record, R.id.maritalLeave));
		assertEquals("0", text(record, R.id.maternityLeave));
		ListView certificates = (ListView) record.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, certificates.getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.none_TextView).getVisibility());
		assertEquals(1, certificates.getAdapter().getCount());
		// The single certificate row is built straight from the adapter; its name and grade lines
		// join several fields into one text.
		View row = certificates.getAdapter().getView(0, null, certificates);
		assertEquals("证书名称:通信工程师", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("等级:中级 | 网元:传输 | 网络类型:移动", ((TextView) row.findViewById(R.id.grade)).getText().toString());

		// the certificates lapse: the record says there are none
		synchronized (Steps.server().store) {
			// The record of user "1001" gets an empty attestation array, meaning no certificates.
			Steps.server().store.object("personnel").getJSONObject("1001").put("attestation", new JSONArray());
		}
		// A new screen is opened so that the changed record is fetched again.
		final Activity_Personnel again = open(main);
		Steps.waitUntil("no certificates", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.findViewById(R.id.none_TextView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.listView).getVisibility());
		assertEquals("暂无证书", text(again, R.id.none_TextView));
		// Only the certificates changed; the contract type still shows.
		assertEquals("固定期限", text(again, R.id.type_TextView));
	}

	@Test
	public void aUserWithoutARecordIsToldSo() throws Exception {
		// User "1004" logs in but has no personnel record on the server.
		Activity_Personnel record = open(Steps.login("1004", "1004"));
		Steps.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("没有找到您的人事档案");
			}
		});
		// With no record the contract type stays an empty string and the "none" text stays hidden.
		assertEquals("", text(record, R.id.type_TextView));
		assertEquals(View.GONE, record.findViewById(R.id.none_TextView).getVisibility());
	}

	/** The Home tab's contract tile (合同). */
	private static Activity_Personnel open(Activity_Main6_0 main) {
		// Clicking the tile starts the record screen, which Steps.next hands back.
		main.findViewById(R.id.hetong_LinearLayout).performClick();
		return Steps.next(main, Activity_Personnel.class);
	}

}
