/*
 * MailSender reads this holder. Host and port become the SMTP properties, and validate decides
 * whether the user name and password are used to sign in. The addresses, subject and body fill the
 * message.
 */
package com.galravio.mail;

/**
 * One plain-text mail: the SMTP server, the account that signs in to it, the addresses, the
 * subject and the body.
 */
public class MailBean {
	// SMTP服务器地址和端口
	private String mailServerHost;
	/**
	 * Kept as text and put as-is into the session properties.
	 */
	private String mailServerPort;
	// 是否需要身份验证
	private boolean validate = false;
	// 登录邮件服务器的用户名和密码
	private String userName;
	/**
	 * Only read when validate is true.
	 */
	private String userPwd;
	// 发件人和收件人地址
	private String fromAddress;
	/**
	 * A single recipient, parsed by InternetAddress when sending.
	 */
	private String toAddress;
	// 邮件主题和内容
	private String mailTheme;
	/**
	 * Sent as UTF-8 plain text, and the subject is encoded the same way.
	 */
	private String mailContent;

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	/**
	 * validate starts false, so no sign-in happens unless this is set to true.
	 */
	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getMailTheme() {
		return mailTheme;
	}

	public void setMailTheme(String mailTheme) {
		this.mailTheme = mailTheme;
	}

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
}
