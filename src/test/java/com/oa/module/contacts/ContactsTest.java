/*
 * Robolectric tests of the contacts search and the contact card, both opened from the contacts
 * icon in the main screen's action bar. The search test checks which inputs are refused before any
 * request, then paging, the count text and the highlighting of a matched name. The card test opens
 * single results and checks that dial, SMS and mail go through a two-row chooser dialog when a
 * contact has two values, and straight to an intent when it has one. When a contact has none, a
 * toast is shown instead. The helpers render adapter rows with getView and wait on adapter counts,
 * since results arrive after each query.
 */
package com.oa.module.contacts;

import static com.oa.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa.Steps;
import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 通讯录: the search from the main screen's icon, and a contact's card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Covers the input rules, a two-page number search, a name search with its highlight, and a
	 * search with no match.
	 */
	@Test
	public void searchByNumberOrNamePagesHighlightsAndCounts() throws Exception {
		Activity_Contacts contacts = open();
		// The action string resolves to Activity_Contacts through the manifest.
		assertEquals(Activity_Contacts.class.getName(), Steps.app().getPackageManager()
				.resolveActivity(new Intent("oa.intent.activity.contacts"), 0).activityInfo.name);
		// Opening the screen once records a use count of "1" under the tongxunlu key.
		assertEquals("1", Steps.app().getSharedPreferences("usetimes", 0).getString("tongxunlu", null));

		// what the screen refuses before asking
		search(contacts, " ");
		// Input of only a space counts as empty and is refused with a toast instead of a dialog.
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		search(contacts, "100");
		// A three-digit number is refused because numbers need at least four digits.
		assertEquals("手机号/工号不能少于4位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		search(contacts, "张");
		// A single character is refused because names need at least two.
		assertEquals("姓名不能少于2位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 16 phone numbers: a page of 15 and the row for more, then the 16th
		final ListView list = (ListView) contacts.findViewById(R.id.lv_txl_list);
		// The prefix matches 16 numbers: 15 fill the first page and row 15 is the row for more, 16
		// rows in all.
		search(contacts, "13900002");
		waitCount(list, 16);
		assertEquals("共查询到16位联系人", text(contacts, R.id.tv_txl_num));
		assertEquals("2001", cell(list, 0, R.id.lv_tv_txl_ygh).toString());
		assertTrue(list.getAdapter().getView(15, null, list).findViewById(R.id.lv_tv_txl_more) != null);
		// Clicking the more row loads the second page, which holds the one remaining contact.
		list.performItemClick(null, 15, 0);
		// Row 15 turns from the more row into a contact with code 2016; with no further page there
		// is no new more row, so the count stays 16.
		Steps.waitUntil("page 2", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView code = (TextView) list.getAdapter().getView(15, null, list).findViewById(R.id.lv_tv_txl_ygh);
				return code != null && "2016".equals(code.getText().toString());
			}
		});
		assertEquals(16, list.getAdapter().getCount());

		// a name: the match is marked in the row
		search(contacts, "张三");
		Steps.waitUntil("张三", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && "张三".equals(cell(list, 0, R.id.lv_tv_txl_xm).toString());
			}
		});
		assertEquals("共查询到1位联系人", text(contacts, R.id.tv_txl_num));
		// The name cell is a Spanned, with the matched characters marked by a ForegroundColorSpan.
		Spanned name = (Spanned) cell(list, 0, R.id.lv_tv_txl_xm);
		ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		// The span covers characters 0 to 2, the whole two-character search.
		assertEquals(0, name.getSpanStart(mark));
		assertEquals(2, name.getSpanEnd(mark));
		assertEquals(0xfffb783e, mark.getForegroundColor());

		search(contacts, "欧阳");
		// With no match the list is empty, but the count text is still updated to zero.
		waitCount(list, 0);
		assertEquals("共查询到0位联系人", text(contacts, R.id.tv_txl_num));
	}

	/**
	 * Covers a card with two numbers and two addresses, a card with one of each, and a card with
	 * none.
	 */
	@Test
	public void cardDialsTextsAndMailsThroughTheHostChoosingAmongSeveral() throws Exception {
		Activity_Contacts contacts = open();
		Activity_Contacts_Data card = card(contacts, "张三");
		assertEquals("张三", text(card, R.id.txl_data_xm));
		assertEquals("1001", text(card, R.id.txl_data_ygh));
		assertEquals("技术部", text(card, R.id.txl_data_bm));
		assertEquals("专注移动办公", text(card, R.id.txl_data_qm));
		// Two numbers are shown on one line, joined by a comma.
		assertEquals("13800138000,010-62345678", text(card, R.id.txl_data_dh));
		final ImageView avatar = (ImageView) card.findViewById(R.id.txl_touxiang_CustomShapeImageView);
		Steps.waitUntil("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return avatar.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48; // head/1001.png, not the 64 px stub
			}
		});

		// With two numbers the phone entry opens the chooser; row 1 dials the second number.
		card.findViewById(R.id.lineaer_txl_phone).performClick();
		assertEquals("tel:010-62345678", choose(card, "请选择电话号码", 1, Intent.ACTION_DIAL).getDataString());
		card.findViewById(R.id.img_txl_sms).performClick();
		// The SMS button uses the same chooser; row 0 sends to the first number with an smsto URI.
		assertEquals("smsto:13800138000", choose(card, "请选择电话号码", 0, Intent.ACTION_SENDTO).getDataString());
		card.findViewById(R.id.lineaer_txl_email).performClick();
		// Mail is started as an ACTION_CHOOSER whose EXTRA_INTENT carries the SENDTO mailto
		// intent.
		Intent mail = (Intent) choose(card, "请选择邮箱地址", 1, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:zs@example.org", mail.getDataString());

		// one number, one address: straight to the host
		card = card(contacts, "李四");
		// With a single number no dialog is shown, and the dial intent is started at once.
		card.findViewById(R.id.img_txl_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900139000", dial.getDataString());
		card.findViewById(R.id.lineaer_txl_email).performClick();
		// A single address also skips the dialog, but the mail intent is still wrapped in a
		// chooser.
		mail = (Intent) shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:lisi@example.com", mail.getDataString());

		// none ("null" from the server)
		card = card(contacts, "赵六");
		// A "null" value from the server shows as empty text.
		assertEquals("", text(card, R.id.txl_data_dh));
		card.findViewById(R.id.lineaer_txl_phone).performClick();
		// With no number or address, toasts are shown instead of dialogs or intents.
		assertEquals("没有电话号码记录", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.lineaer_txl_email).performClick();
		assertEquals("没有邮箱地址记录", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** zhangsan taps the contacts icon of the main screen's action bar. */
	private static Activity_Contacts open() {
		Activity_Main6_0 main = Steps.login("zhangsan", "123456");
		// The contacts icon sits in the action bar's custom view, not in the activity's layout.
		main.getSupportActionBar().getCustomView().findViewById(R.id.contact_ImageView).performClick();
		return Steps.next(main, Activity_Contacts.class);
	}

	private static void search(Activity_Contacts contacts, String text) {
		Steps.type(contacts, R.id.edt_txl_item, text);
		contacts.findViewById(R.id.btn_txl_query).performClick();
	}

	/** Searches the name and opens its one result. */
	private static Activity_Contacts_Data card(final Activity_Contacts contacts, final String name) {
		// The wait needs exactly one row holding this name, because the previous search's rows
		// stay listed until the new result arrives.
		search(contacts, name);
		final ListView list = (ListView) contacts.findViewById(R.id.lv_txl_list);
		Steps.waitUntil(name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1
						&& name.equals(cell(list, 0, R.id.lv_tv_txl_xm).toString());
			}
		});
		list.performItemClick(null, 0, 0);
		return Steps.next(contacts, Activity_Contacts_Data.class);
	}

	/** In the chooser dialog with this title, taps a row; the host's intent it started. */
	private static Intent choose(Activity_Contacts_Data card, String title, int row, String action) {
		// The chooser is the most recently shown dialog, and its title tells the phone chooser
		// from the mail chooser.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) chooser.findViewById(R.id.title_TextView)).getText().toString());
		ListView rows = (ListView) chooser.findViewById(R.id.listview_shangzhanjilu);
		// These contacts have exactly two values, so each chooser shows two rows.
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, row, 0);
		// Picking a row dismisses the dialog before the intent is read.
		assertTrue(!chooser.isShowing());
		// getNextStartedActivity takes the intent off the queue, so each call sees the next
		// started intent.
		Intent started = shadowOf(card).getNextStartedActivity();
		assertEquals(action, started.getAction());
		return started;
	}

	private static CharSequence cell(ListView list, int row, int id) {
		// getView with a null convertView renders a fresh row, so the text read does not depend on
		// what the ListView itself has laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText();
	}

	/**
	 * A list with no adapter yet counts as not ready, not as zero rows.
	 */
	private static void waitCount(final ListView list, final int n) {
		Steps.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}
}
