/*
 * Builds and sends two kinds of plain-text mail through MailSender. One is a crash report made
 * from every file in the app's crash folder on external storage; the other is a feedback message
 * with device details. Both use the server host and port from DataKey and the same sender and
 * recipient settings. send() builds the crash mail through makeMail and getCrashFile, and removes
 * the crash folder only after a successful send. If sending fails or nothing could be read, the
 * reports stay on disk for the next attempt.
 */
package com.galravio.mail;

import android.content.Context;
import android.os.Environment;

import com.galravio.data.DataKey;
import com.galravio.tools.LogSwitch;
import com.galravio.vm.jiuyun.R;
import com.caldatix.util.BaseTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 发送邮件工具类,日志抓取后发送
 * 
 * @desc 根据Crash类所抓取的异常信息，发送到指定邮箱
 */
public class SendMail {

	private final String TAG = "SendMail";
	// 发送邮箱地址
	private final String destinationAddress = "receiver@mail.example";
	// 发送用户名
	private final String userName = "mailuser";
	// 发送用户密码
	private final String userPwd = "YOUR_MAIL_PASSWORD";
	// 发送用户所属的上下文
	private Context context;

	public SendMail(Context context) {
		this.context = context;
	}

	/**
	 * 打包异常信息，发送错误日志到指定邮箱
	 */
	public void send() {
		MailBean mailBean = makeMail();

		// Null means there was nothing to report: storage not mounted, no crash folder, or an
		// empty folder.
		if (mailBean == null) {
			LogSwitch.e(TAG, "send", "Crash打包过程出现异常");
			return;
		}

		// On success the crash folder and everything in it are deleted; on failure the files stay,
		// so a later call sends them again.
		if (new MailSender().sendTextMail(mailBean)) {
			LogSwitch.i(TAG, "send", "发送邮件成功!");
			// 发送成功删除文件
			deleteFiles(new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ context.getPackageName()
					+ "/crash/"));
		} else {
			LogSwitch.e(TAG, "send", "发送邮件失败!");
		}
	}

	/**
	 * 直接发送反馈意见
	 * 
	 * @param messages
	 *            反馈信息内容
	 * @param remark
	 *            用户所留备注
	 */
	public boolean sendFeed(String messages, String remark) {
		MailBean mailBean = makeFeedMail(messages, remark);
		// Returns MailSender's result directly; unlike send(), it logs nothing and deletes
		// nothing.
		return new MailSender().sendTextMail(mailBean);
	}

	/**
	 * 打包发送邮件的内容，设置好
	 * 
	 * @param messages
	 *            反馈信息
	 * @param remark
	 *            备注
	 */
	private MailBean makeFeedMail(String messages, String remark) {
		MailBean mailBean = new MailBean();
		mailBean.setMailServerHost(DataKey.mailHost);
		mailBean.setMailServerPort(DataKey.mailPort);
		mailBean.setValidate(true);
		mailBean.setUserName(userName);
		mailBean.setUserPwd(userPwd);
		mailBean.setFromAddress("mailuser@mail.example");
		mailBean.setToAddress(destinationAddress);

		String theme = "FeedBack_Android_"
				+ context.getResources().getString(R.string.app_name);
		mailBean.setMailTheme(theme);
		BaseTool baseTool = new BaseTool();
		// The body is the hardware info, a newline, the feedback text, a newline and the remark.
		String content = baseTool.getHardwareInfo(context, true) + "\n"
				+ messages + "\n" + remark;
		mailBean.setMailContent(content);
		return mailBean;
	}

	/**
	 * 打包发送邮件的内容，设置好
	 */
	private MailBean makeMail() {
		MailBean mailBean = new MailBean();
		mailBean.setMailServerHost(DataKey.mailHost);
		mailBean.setMailServerPort(DataKey.mailPort);
		mailBean.setValidate(true);
		mailBean.setUserName(userName);
		mailBean.setUserPwd(userPwd);
		mailBean.setFromAddress("mailuser@mail.example");
		mailBean.setToAddress(destinationAddress);

		String theme = "Exception_Android_"
				+ context.getResources().getString(R.string.app_name);
		mailBean.setMailTheme(theme);

		String content = getCrashFile();
		// A null body makes the whole mail null, which send() treats as nothing to send.
		if (content == null) {
			mailBean = null;
		} else {
			mailBean.setMailContent(content);
		}
		return mailBean;
	}

	private String getCrashFile() {
		String content = null;
		String state = Environment.getExternalStorageState();
		// 首先判断外部存储设备是否可用
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String fileName;
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + context.getPackageName() + "/crash/";
			if (!new File(path).exists()) {
				return null;
			}
			File[] dirFiles = new File(path).listFiles();
			// An empty folder gives null rather than an empty string, so no mail is built.
			if (dirFiles.length == 0) {
				return null;
			}
			content = "";
			for (int i = 0; i < dirFiles.length; i++) {
				// Each file adds its name with the leading slash, then its contents and three
				// newlines; e.g. a file a.log holding "x" adds "/a.log\nx\n\n\n". If reading
				// fails, the name line stays and only the contents are skipped.
				fileName = dirFiles[i].toString();
				content += fileName.substring(fileName.lastIndexOf("/"),
						fileName.length()) + "\n";
				FileInputStream in;
				try {
					in = new FileInputStream(fileName);
					byte[] buffer = new byte[in.available()];
					in.read(buffer);
					content += EncodingUtils.getString(buffer, "UTF-8") + "\n\n\n";
					in.close();
				} catch (FileNotFoundException e) {
					LogSwitch.e(TAG, "getCrashFile", "FileNotFoundException", e);
				} catch (IOException e) {
					LogSwitch.e(TAG, "getCrashFile", "IOException", e);
				}
			}
		}
		return content;
	}

	/**
	 * Removes the children first and then the directory itself, since File.delete fails on a
	 * directory that still has entries; a path that is neither a file nor a directory, such as one
	 * that does not exist, is left alone.
	 */
	private void deleteFiles(File files) {
		if (files.isFile()) {
			files.delete();
		} else if (files.isDirectory()) {
			File[] fileslist = files.listFiles();
			if (fileslist == null || fileslist.length == 0) {
				files.delete();
			} else {
				for (int i = 0; i < fileslist.length; i++) {
					deleteFiles(fileslist[i]);
				}
				files.delete();
			}
		}
	}
}
