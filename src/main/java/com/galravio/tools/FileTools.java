/*
 * Keeps small per-user values in the private SharedPreferences file "user", one fixed key per
 * static write/read pair, and appends text lines to a log file on external storage. Writes use
 * apply, so a read right after sees the new value while the disk write finishes in the background.
 * A read of a key that was never written returns a default: true for the user type, an empty
 * string for the car number and ID, and "0" for the other strings.
 */
package com.galravio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
		
	//用户类型
	public static void writeUser(Boolean userType, Context context){
		// All pairs share the "user" file, so a new pair needs a key of its own.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("userType", userType).apply();
	}
	
	public static Boolean readUser(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getBoolean("userType", true);
	}
	
	//车辆
	public static void writeUserCar(String carNo,Context context ){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("carNo", carNo).apply();
	}
	
	public static String readUserCar(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("carNo", "");
	}
	
	//id
	public static void writeID(String id ,Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("carID", id).apply();
	}
	
	public static String readID(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("carID", "");
	}
	
	//视频
	public static void writeVedios(String cache ,Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Vedios", cache).apply();
	}
	
	public static String readVedios(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("Vedios", "0");
	}
	
	//车辆全部数据
	public static void writeCarAllDate(String cache ,Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("CarAllDate", cache).apply();
	}
	
	public static String readCarAllDate(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("CarAllDate", "0");
	}
	
	//车辆警告
	public static void writeWarn(String cache ,Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("carWarn", cache).apply();
	}
	
	public static String readWarn(Context context){
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getString("carWarn", "0");
	}
	
	
	/**
	 * Holds every line written since the process started; nothing clears it, so it grows with each
	 * call.
	 */
	static StringBuffer sb=new StringBuffer();
	public static void writeLog(String cache){
		sb.append(cache+"\n");
		String path = Environment.getExternalStorageDirectory()+"/ABC/";
		File file = new File(path);
		if(!file.exists()){
			// mkdir creates only the final ABC folder, and it fails without an exception if its
			// parent is missing.
			file.mkdir();
		}
		
		file = new File(path+"log.txt");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Without append mode the stream truncates, so each call rewrites the file with the whole
		// buffer and replaces what an earlier process wrote.
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			// getBytes uses the platform default charset.
			outputStream.write(sb.toString().getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
