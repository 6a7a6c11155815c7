/*
 * Stand-in for MultiMailsender, an addition of the app's maker to ACRA (org.acra.jj.util): sends
 * a plain-text mail over SMTP to the host and port given, logging in with the user name and
 * password when validate is set. Hands on to JavaMail (javax.mail). Blocking: call it off the UI
 * thread.
 */
package org.acra.jj.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MultiMailsender {

	private static final String TAG = "MultiMailsender";

	/**
	 * 发送文本邮件：收件人为 toAddress 加 receivers，抄送 ccs
	 *
	 * @return 发送成功为 true
	 */
	public boolean sendTextMail(final MultiMailSenderInfo mailInfo) {
		Properties props = mailInfo.getProperties();
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		Session session = Session.getInstance(props, authenticator);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			List<Address> to = new ArrayList<Address>();
			to.add(new InternetAddress(mailInfo.getToAddress()));
			if (mailInfo.getReceivers() != null) {
				for (String receiver : mailInfo.getReceivers()) {
					to.add(new InternetAddress(receiver));
				}
			}
			message.setRecipients(Message.RecipientType.TO, to.toArray(new Address[to.size()]));
			if (mailInfo.getCcs() != null && mailInfo.getCcs().length > 0) {
				Address[] cc = new Address[mailInfo.getCcs().length];
				for (int i = 0; i < cc.length; i++) {
					cc[i] = new InternetAddress(mailInfo.getCcs()[i]);
				}
				message.setRecipients(Message.RecipientType.CC, cc);
			}
			message.setSubject(mailInfo.getSubject(), "UTF-8");
			message.setSentDate(new Date());
			message.setText(mailInfo.getContent(), "UTF-8");
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Log.e(TAG, "mail not sent", e);
			return false;
		}
	}

	/** 邮件的服务器、账号、收件人和内容 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private String mailServerPort = "25";
		private boolean validate;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;
		private String[] receivers;
		private String[] ccs;

		/** JavaMail 的 SMTP 设置 */
		Properties getProperties() {
			Properties p = new Properties();
			p.put("mail.transport.protocol", "smtp");
			p.put("mail.smtp.host", mailServerHost);
			p.put("mail.smtp.port", mailServerPort);
			p.put("mail.smtp.auth", validate ? "true" : "false");
			return p;
		}

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		boolean isValidate() {
			return validate;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		String getFromAddress() {
			return fromAddress;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		String getToAddress() {
			return toAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		String[] getReceivers() {
			return receivers;
		}

		public void setReceivers(String[] receivers) {
			this.receivers = receivers;
		}

		String[] getCcs() {
			return ccs;
		}

		public void setCcs(String[] ccs) {
			this.ccs = ccs;
		}
	}
}
