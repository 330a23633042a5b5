package com.galravio.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Network state, the download folder and the installed version name, for the version check.
 */
public class Tools {
	private Context context;

	public Tools(Context context) {
		this.context = context;
	}

	/**
	 * True when the connectivity service reports an active, connected network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Makes <external storage>/<package name>/apk/; true when the folder exists afterwards.
	 */
	public boolean createFolders() {
		File folder = new File(Environment.getExternalStorageDirectory().toString()
				+ "/" + context.getPackageName() + "/apk/");
		if (folder.exists()) {
			return true;
		}
		return folder.mkdirs();
	}

	/**
	 * The installed version name, e.g. "V1.2.3"; "" when the package cannot be read.
	 */
	public String getSoftVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
