/*
 * Sends a plain-text mail reporting a user's device list through MultiMailsender. It fills a
 * MultiMailSenderInfo with the server, login, addresses, subject and body, then calls
 * sendTextMail.
 */
package com.oa.utils;

import com.oa.application.OA_Application;
import com.oa.util.domain.DeviceInfo;

import java.util.List;

import org.acra.jj.util.MultiMailsender;

public class EmailUtil {

	public static void sendMailReport( final List<DeviceInfo> deviceInfo,final String userCode)
	{
				MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
				// The value from OA_Application.outside is split at ':' twice, with index 0 as
				// host and index 1 as port, so it must contain a colon.
				mailInfo.setMailServerHost(OA_Application.getInstance().outside("smtp.163.com:25").split(":")[0]);
				mailInfo.setMailServerPort(OA_Application.getInstance().outside("smtp.163.com:25").split(":")[1]);
				mailInfo.setValidate(true);
				mailInfo.setUserName("sender@mail.example"); // 发件人邮箱
				mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 发件人密码
				mailInfo.setFromAddress("sender@mail.example"); // 发件人邮箱
				mailInfo.setToAddress("receiver@mail.example"); // 收件人邮箱
				mailInfo.setSubject(userCode + "手机锁定信息"); // 邮件主题
				mailInfo.setContent(deviceInfo.toString()); // 邮件文本
				// Extra receivers and CCs share one empty array.
				String[] receivers = new String[0];
				String[] ccs = receivers;
				mailInfo.setReceivers(receivers);
				mailInfo.setCcs(ccs);
				// 这个类主要来发送邮件
				MultiMailsender sms = new MultiMailsender();
			
				sms.sendTextMail(mailInfo);// 发送文本邮件
				System.out.println("邮件发送成功");
	}
}
