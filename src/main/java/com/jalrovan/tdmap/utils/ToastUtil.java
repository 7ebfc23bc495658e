/*
 * Shows short toasts through one reused Toast, building a new one only when the text changes; the
 * id overload resolves the text first.
 */
package com.jalrovan.tdmap.utils;

import android.widget.Toast;

import com.jalrovan.tdmap.config.AppContext;

public final class ToastUtil {

	private static Toast toast;
	private static String lastMessage = "";

	public static void showToast(int key){
		String message = BitmapOptions.getString(AppContext.getContext(), key);
		// The null check covers the first call, when the message may equal the initial empty
		// lastMessage.
		if(toast == null || !lastMessage.equals(message)){
			lastMessage = message;
			toast = Toast.makeText(AppContext.getContext(), lastMessage, Toast.LENGTH_SHORT);
		}
		toast.show();		
	}

	public static void showToast(String message){ 
		if (toast == null || !lastMessage.equals(message)) {
			lastMessage = message;
			toast = Toast.makeText(AppContext.getContext(), message,Toast.LENGTH_SHORT);
		}
		toast.show();
	}

}
