/*
 * Checks that the app registers exactly one ACRA report sender, an IOReportSender, and that
 * sending a crash report through it delivers a mail with the expected subject, the report fields
 * and the crash recipient. It reads the registered senders from ErrorReporter's private field,
 * sends a hand-built CrashReportData, then parses each mail captured by Steps.mail() as MIME and
 * keeps the one whose body holds the stack trace text.
 */
package com.oa.util.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oa.Steps;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.MailServer;

@RunWith(RobolectricTestRunner.class)
public class IOReportSenderTest {

	/** The crash sender the app gives ACRA mails the report to the crash address. */
	@Test
	public void crashReportIsMailed() throws Exception {
		// The sender list is read by reflection because ACRA's ErrorReporter keeps it in a private
		// field.
		Field senders = ErrorReporter.class.getDeclaredField("mReportSenders");
		senders.setAccessible(true);
		List<?> registered = (List<?>) senders.get(ACRA.getErrorReporter());
		assertEquals(1, registered.size());
		assertTrue(registered.get(0) instanceof IOReportSender);

		CrashReportData report = new CrashReportData();
		report.put(ReportField.APP_VERSION_NAME, "6.0");
		report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
		((ReportSender) registered.get(0)).send(report);

		MimeMessage message = null;
		// Each captured raw message is parsed back into a MimeMessage so its body can be searched
		// for the marker text "boom"; the loop runs over a copy of the list.
		for (MailServer.Mail mail : new java.util.ArrayList<MailServer.Mail>(Steps.mail().mails)) {
			MimeMessage m = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(mail.message.getBytes("UTF-8")));
			if (String.valueOf(m.getContent()).contains("boom")) {
				assertEquals("crash-receiver@mail.example", mail.to.get(0));
				message = m;
			}
		}
		// If no mail held the marker, message is still null here and this call throws a
		// NullPointerException, which also fails the test.
		assertEquals("OA程序崩溃信息", message.getSubject());
		String text = String.valueOf(message.getContent());
		assertTrue(text, text.contains("APP_VERSION_NAME=6.0"));
		assertTrue(text, text.contains("STACK_TRACE=java.lang.IllegalStateException: boom"));
	}
}
