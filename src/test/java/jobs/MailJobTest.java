/*
 * Calls SendMail's two entry points and reads what the GreenMail server from Host.servers
 * received. send gathers the files in <external storage>/<package>/crash into one mail and then
 * removes the folder. sendFeed mails device details followed by two texts. Each test counts
 * messages before sending because the server keeps what earlier tests sent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galravio.mail.SendMail;
import com.galravio.vm.jiuyun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import javax.mail.internet.MimeMessage;

/**
 * Nothing in the app starts SendMail, so its two entry points are called as the program would;
 * the replacement GreenMail server shows what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobTest {

	private Context context;
	private File crash;

	@Before
	public void setUp() throws Exception {
		Host.servers();
		// Reports external storage as mounted, so the crash folder path under it can be created
		// and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		crash = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/crash");
	}

	@Test
	public void sendMailsAllCrashFilesInOneMailAndRemovesThem() throws Exception {
		assertTrue(crash.mkdirs());
		write(new File(crash, "crash-0520.log"), "java.lang.NullPointerException\n\tat 地图.onCreate");
		write(new File(crash, "crash-0521.log"), "java.lang.IllegalStateException: socket closed");
		// The message count before sending is the index of the new mail in the received array.
		int before = received().length;

		new SendMail(context).send();

		MimeMessage[] mails = received();
		assertEquals(before + 1, mails.length);
		assertEquals("Exception_Android_" + context.getString(R.string.app_name), mails[before].getSubject());
		String body = text(mails[before]);
		// Each file appears as its path, a newline, its content and a newline, and both files
		// share one body.
		assertTrue(body, body.contains("/crash-0520.log\njava.lang.NullPointerException\n\tat 地图.onCreate\n"));
		assertTrue(body, body.contains("/crash-0521.log\njava.lang.IllegalStateException: socket closed\n"));
		assertFalse("the crash folder was kept", crash.exists());
	}

	@Test
	public void sendWithoutCrashFilesSendsNothing() throws Exception {
		int before = received().length;
		new SendMail(context).send(); // no crash folder
		assertTrue(crash.mkdirs());
		new SendMail(context).send(); // an empty one
		assertEquals(before, received().length);
		// With the folder missing, and again with it empty, send mails nothing and leaves the
		// empty folder in place.
		assertTrue(crash.exists());
	}

	@Test
	public void sendFeedMailsTheDeviceTheTextAndTheRemark() throws Exception {
		int before = received().length;

		// sendFeed returns true once the mail is sent; the body ends with the text, a newline and
		// the remark.
		assertTrue(new SendMail(context).sendFeed("轨迹回放时地图不动", "晚上八点"));

		MimeMessage[] mails = received();
		assertEquals(before + 1, mails.length);
		assertEquals("FeedBack_Android_" + context.getString(R.string.app_name), mails[before].getSubject());
		String body = text(mails[before]);
		assertTrue(body, body.contains(Build.MODEL));
		assertTrue(body, body.contains(Build.MANUFACTURER));
		assertTrue(body, body.contains(Build.VERSION.RELEASE));
		assertTrue(body, body.endsWith("\n轨迹回放时地图不动\n晚上八点"));
	}

	private static MimeMessage[] received() throws Exception {
		return Host.servers().mail().getReceivedMessages();
	}

	/** The body as sent: SMTP carries its line ends as CRLF. */
	private static String text(MimeMessage mail) throws Exception {
		// getContent returns an Object; String.valueOf turns the plain-text body into the string
		// being compared.
		return String.valueOf(mail.getContent()).replace("\r\n", "\n");
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// UTF-8 keeps the Chinese characters intact, so the body comparison matches byte for byte.
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
