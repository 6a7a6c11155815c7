/*
 * An ACRA report sender that turns each crash report into a plain-text email. send passes the
 * report to sendMailReport, which fills in the mail settings, uses buildBody to write one report
 * field per line, and hands the result to MultiMailsender.
 */
package com.oa.util.email;

import android.content.Context;
import android.util.Log;

import com.oa.application.OA_Application;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.jj.util.MultiMailsender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA提交失败信息到邮箱
 *
 */
public class IOReportSender implements ReportSender {

	private static final String TAG = "IOReportSender";
	private Context context = null;

	public IOReportSender(Context context) {
		Log.i("jj", "new");
		this.context = context;
	}

	@Override
	public void send(CrashReportData errorContent) throws ReportSenderException {
		Log.i("jj", "发送日志");
		this.sendMailReport(errorContent);
	}

	/**
	 * 纯文本 邮件
	 * 
	 * @throws ReportSenderException
	 */
	private void sendMailReport(CrashReportData errorContent)
			throws ReportSenderException {
		Log.i("jj", "email发送日志");
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		// Host and port both come from one "host:port" string returned by outside, split on ':'.
		// For example, "host:25" gives "host" at index 0 and "25" at index 1, while a string with
		// no colon makes index 1 throw ArrayIndexOutOfBoundsException.
		mailInfo.setMailServerHost(OA_Application.getInstance().outside("smtp.163.com:25").split(":")[0]);// 发送邮件的服务器
		mailInfo.setMailServerPort(OA_Application.getInstance().outside("smtp.163.com:25").split(":")[1]);// 发送邮件服务器的端口
		mailInfo.setValidate(true);
		mailInfo.setUserName("crash-sender@mail.example");// 你的邮箱地址
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
		mailInfo.setFromAddress("crash-sender@mail.example");// 发送的邮箱
		mailInfo.setToAddress("crash-receiver@mail.example");// 发到哪个邮件去
		mailInfo.setSubject("OA程序崩溃信息");// 邮件主题
		mailInfo.setContent(buildBody(errorContent)); // 邮件文本
		String[] receivers = {};
		String[] ccs = {};
		mailInfo.setReceivers(receivers);
		mailInfo.setCcs(ccs);
		// 这个类主要来发送邮件 ,邮件发送
		MultiMailsender sms = new MultiMailsender();
		// Any exception thrown here propagates out of send, so the success log line below is
		// skipped.
		sms.sendTextMail(mailInfo);// 发送文本格式
		Log.i("jj", "邮件发送成功");
	}

	/**
	 * @param errorContent
	 *            errorContent
	 * @return body
	 */
	private String buildBody(CrashReportData errorContent) {
		// customReportContent is the configured field list. When it is empty, the default ACRA
		// mail fields are used instead.
		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = ACRAConstants.DEFAULT_MAIL_REPORT_FIELDS;
		}

		StringBuilder builder = new StringBuilder();
		for (ReportField field : fields) {
			// Each field becomes one line of the form NAME=value, for example STACK_TRACE=
			// followed by the trace text. A field missing from the report is appended by
			// StringBuilder as "null".
			builder.append(field.toString()).append("=");
			builder.append(errorContent.get(field));
			builder.append('\n');
		}
		return builder.toString();
	}
}
