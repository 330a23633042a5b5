/*
 * Shows short toasts through one shared static Toast, cancelling the previous one first; a null
 * context does nothing, and null info only cancels.
 */
package com.caldatix.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	static private Toast toast;
	
    public static void show(Context c, Object info){
        if (c != null) {
			close();
			if (info != null) {
				toast=Toast.makeText(c, info.toString(), Toast.LENGTH_SHORT);
				toast.show();
			}
        }
    }
 
	public static void close(){
		if(toast!=null){
			toast.cancel();
		}
	}
}
