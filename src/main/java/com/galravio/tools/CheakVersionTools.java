/*
 * Checks a version server for a newer build and, once the user agrees, downloads the APK and hands
 * it to the system installer. update() fetches and parses the server reply on a worker thread,
 * stores the upgrade flag and download address in public fields, and, if the server number is
 * larger, posts a delayed message that shows the choice dialog. Confirming the dialog sends
 * HANDLER_UPDATE and then calls downloadApk. Its worker thread reports progress, failure or the
 * finished file back through the handler, so dialog and activity calls run on the handler's
 * thread. The file is installed only if its package name and signatures match the installed app.
 */
package com.galravio.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.caldatix.activity.VehiclesActivity;
import com.galravio.data.DataKey;
import com.galravio.vm.jiuyun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CheakVersionTools {
	private Context context;
	private ProgressDialog progressDialog;
	private ProgressDialog checkDialog;
	private Tools tools;
	/**
	 * Message codes for the handler below; worker threads send them and handleMessage switches on
	 * them.
	 */
	private final int HANDLER_PROGRESS = 0x0;
	private final int HANDLER_INSTALL = 0x1;
	private final int HANDLER_DOWNLOADFAIL = 0x2;
	private final int HANDLER_UPDATE = 0x3;
	private final int HANDLE_SHOWALERTDIALOG = 0x4;

	/**
	 * Both fields are filled in by update() from the third and first comma fields of the server
	 * reply, and the choice dialog reads them; "1" in whetherUpdate removes the cancel button.
	 */
	public String versionDownloadAddress = null;
	public String whetherUpdate = null;
	private Boolean igone = false;

	public CheakVersionTools(VehiclesActivity context) {
		this.context = context;
		init();
	}

	/**
	 * progressDialog starts as an unshown dialog, so disDialog and the progress cases have a
	 * target even before HANDLER_UPDATE replaces it.
	 */
	private void init() {
		tools = new Tools(this.context);
		progressDialog = new ProgressDialog(this.context);
	}

	/**
	 * Created without an explicit Looper, so it runs messages on the thread that constructs this
	 * object; the check and download threads reach the UI only through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLE_SHOWALERTDIALOG:
				try {
					AlertDialog.Builder chooseDialog = new AlertDialog.Builder(context);
					chooseDialog.setTitle(context.getString(R.string.version_upgrade));
					chooseDialog.setCancelable(false);
					// If update() has not set whetherUpdate yet, it is null here; equals then
					// throws and the catch below drops the dialog.
					if (whetherUpdate.equals("1")) {//1是强制升级，只提供确定按钮
						chooseDialog.setMessage(context.getString(R.string.upgrade_immediately));
						chooseDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// HANDLER_UPDATE is queued before anything downloadApk
										// sends; it replaces progressDialog, and the progress,
										// install and failure messages act on the new dialog.
										handler.sendEmptyMessage(HANDLER_UPDATE);
										downloadApk(versionDownloadAddress);
									}
								});
						chooseDialog.show();
					} else {//非强制升级
						chooseDialog.setMessage(context.getString(R.string.upgrade_select));
						chooseDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										handler.sendEmptyMessage(HANDLER_UPDATE);
										downloadApk(versionDownloadAddress);
									}
								});
						chooseDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {//取消之后什么都不显示
										
									}
								});
						chooseDialog.show();
					}
				} catch (Exception e) {}
				break;
			case HANDLER_PROGRESS:
				// msg.obj carries the percentage as text, such as "37", built by the download
				// thread.
				int downloadProgress = Integer.parseInt(msg.obj.toString());
				progressDialog.setMessage(context.getString(R.string.have_downloaded) + downloadProgress + "%");
				break;
			case HANDLER_INSTALL:
				String downloadAddress = msg.obj.toString();
				progressDialog.dismiss();
				// ACTION_VIEW with the package-archive MIME type asks the system installer to open
				// the saved file; FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
				// non-activity Context.
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(downloadAddress)),"application/vnd.android.package-archive");
				context.startActivity(intent);
				break;
			case HANDLER_DOWNLOADFAIL:
				progressDialog.setMessage("" + context.getString(R.string.load_fail));
				disDialog();
				break;
			case HANDLER_UPDATE:
				try {
					// A fresh non-cancelable dialog replaces the current one, so later progress,
					// install and failure messages update the dialog the user sees.
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(context.getString(R.string.is_loading));
					progressDialog.show();
				} catch (Exception e) {}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns true only when a showing dialog was actually dismissed; a null or hidden dialog
	 * leaves it false.
	 */
	private Boolean disDialog() {
		Boolean flag = false;
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			flag = true;
		}
		return flag;
	}

	/**
	 * Without a connection no request is made and only the check dialog is closed.
	 */
	public void cheakApp() {
		if (!tools.isNetworkConnected()) {
			disMissDialog();
		} else {
			update();// 联网查询
		}
	}

	private void disMissDialog() {
		if (null != checkDialog && checkDialog.isShowing()) {
			checkDialog.dismiss();
		}
	}

	private void downloadApk(final String address) {
		// Only addresses starting with "http" are fetched; null or anything else, a folder that
		// can't be made or a file that can't be created is reported as a download failure.
		if (address != null && address.startsWith("http")) {
			if (tools.createFolders()) {
				String apkPath = Environment.getExternalStorageDirectory().toString();
				apkPath += "/" + context.getPackageName() + "/apk/";
				// The file name is the text after the last slash, so an address ending in /app.apk
				// is saved as <external storage>/<package name>/apk/app.apk.
				apkPath += address.substring(address.lastIndexOf("/") + 1, address.length());
				final File file = new File(apkPath);
				// createNewFile returns false for an existing file, so an older copy with the same
				// name is deleted first.
				if (file.exists()) {
					file.delete();
				}
				try {
					if (file.createNewFile()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									int lengDownload = 0;
									URL url = new URL(address);
									URLConnection con = url.openConnection();
									// Limits only the connect phase to 10 seconds; no read timeout
									// is set here.
									con.setConnectTimeout(10000);
									// This is -1 when the server sends no length; the progress
									// messages are then skipped.
									int lengthFile = con.getContentLength();
									try (InputStream is = con.getInputStream();
											OutputStream os = new FileOutputStream(file)) {
										byte[] by = new byte[4096];
										int len = 0;
										while ((len = is.read(by)) != -1) {
											lengDownload += len;
											os.write(by, 0, len);
											Thread.sleep(50); // 用于减慢读取数据的速度
											// 长度未知时不更新进度
											if (lengthFile > 0) {
												Message msg = new Message();
												msg.what = HANDLER_PROGRESS;
												// The long cast keeps lengDownload*100 from
												// overflowing an int for files above about 21 MB;
												// 1,500,000 of 3,000,000 bytes gives "50".
												msg.obj = "" + (int) ((long) lengDownload * 100 / lengthFile);
												handler.sendMessage(msg);
											}
										}
										os.flush();
									}
									// The check runs after the streams close, so the whole file is
									// on disk; a file whose package name or signatures differ is
									// deleted and reported as a failure.
									if (!isSignedAsInstalledApp(file)) {
										file.delete();
										handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
										return;
									}
									Message msg = new Message();
									msg.what = HANDLER_INSTALL;
									msg.obj = file.toString();
									handler.sendMessage(msg);
								} catch (Exception e) {
									handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
								}
							}
						}).start();
					} else {
						handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
				}
			} else {
				handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
			}
		} else {
			handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
		}
	}

	/**
	 * Reads the archive's signatures without installing it. Returns true only if its package name
	 * equals this app's and Arrays.equals finds the same signatures, in the same order, as the
	 * installed package; a null parse result, empty installed signatures or any exception give
	 * false.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public void update() {// 进行版本对比
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = "";
					// DataKey.versionServer is used without a scheme, and plain HTTP is prefixed
					// here.
					String uri = "http://" + DataKey.versionServer;// 服务器地址
					HttpClient client = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(uri);
					HttpResponse response = client.execute(httpget);
					int code = response.getStatusLine().getStatusCode();
					// Any status other than 200 leaves json empty; the substring below then
					// throws, and the inner catch ends the check without a dialog.
					if (code == 200) {
						json = EntityUtils.toString(response.getEntity());
					}
					if (json != null) {
						String[] ls = json.split("\n");
						if (ls[0] != null) {
							try {
								// Keeps only the text between the first '>' and the last '<' of
								// the first line, so <b>0,V1.2.5,ADDR</b> gives flag "0", version
								// "V1.2.5" and address ADDR; fewer than three fields throws into
								// the catch.
								json = ls[0].substring(ls[0].indexOf(">") + 1, ls[0].lastIndexOf("<"));
								String[] string = json.split(",");
								// Only digits are kept, so V1.2.5 becomes 125; against an
								// installed 1.2.4 (124) the server build counts as newer.
								String newversionStr = string[1].replaceAll("[^0-9]", "");
								whetherUpdate = string[0];
								versionDownloadAddress = string[2];
								// A version with no digits stays 0.
								int webversion = 0;
								if (newversionStr != null && !"".equals(newversionStr)) {
									webversion = Integer.parseInt(newversionStr);
								}
								String nowversion = tools.getSoftVersion();
								nowversion = nowversion.replaceAll("[^0-9]", "");
								int currentversion = 0;
								if (nowversion != null && !"".equals(nowversion)) {
									currentversion = Integer.parseInt(nowversion);
								}
								if (webversion > currentversion) {// 如果服务器的版本大于本地的
									// If the connection has dropped since the request, the check
									// dialog is closed and no prompt is shown.
									if (!tools.isNetworkConnected()) {
										disMissDialog();
									} else {
										disMissDialog();
										// The choice dialog is requested 3 seconds after the check
										// dialog closes; the posted runnable runs on the handler's
										// thread.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												handler.sendEmptyMessage(HANDLE_SHOWALERTDIALOG);
											}
										}, 3000);
									}
								} else {
									disMissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
