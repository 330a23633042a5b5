package com.galravio.mail;

import com.galravio.tools.LogSwitch;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a MailBean as a plain-text mail over SMTP (JavaMail).
 */
public class MailSender {

	private final String TAG = "MailSender";

	/**
	 * Signs in with the bean's user name and password when validate is true. Returns true once
	 * the server has taken the mail, false when anything fails.
	 */
	public boolean sendTextMail(MailBean mailBean) {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", mailBean.getMailServerHost());
		properties.put("mail.smtp.port", mailBean.getMailServerPort());
		properties.put("mail.smtp.auth", mailBean.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (mailBean.isValidate()) {
			final String userName = mailBean.getUserName();
			final String userPwd = mailBean.getUserPwd();
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, userPwd);
				}
			};
		}
		// getInstance, not getDefaultInstance: each bean gets a session with its own server.
		Session session = Session.getInstance(properties, authenticator);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(mailBean.getFromAddress()));
			message.setRecipient(Message.RecipientType.TO,
					new InternetAddress(mailBean.getToAddress()));
			message.setSubject(mailBean.getMailTheme(), "UTF-8");
			message.setSentDate(new Date());
			message.setText(mailBean.getMailContent(), "UTF-8");
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			LogSwitch.e(TAG, "sendTextMail", "MessagingException", e);
			return false;
		}
	}
}
