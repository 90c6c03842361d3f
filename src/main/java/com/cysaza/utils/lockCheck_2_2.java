/*
 * Decides whether the lock screen is secured by combining the system lock_pattern_autolock flag
 * with the secure lockscreen.password_type value, chosen by SDK level. Any exception is logged and
 * yields false.
 */
package com.cysaza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class lockCheck_2_2 {
	public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";

	public static boolean isSecure(Context context) {
		boolean rtnVal = false;
		try {
			ContentResolver cr = context.getContentResolver();
			long lockpattern = 0;
			lockpattern = Settings.System.getLong(cr, "lock_pattern_autolock", 0);
			boolean isPattern;
			isPattern = ( 1 == lockpattern);
			Log.i("lockCheck_2_2::isSecure", "isPattern => " + isPattern);
	       
			// From SDK 8, either a pattern or any of the three listed password codes counts; SDK 7
			// checks only the pattern, and below 7 the result stays false.
			if (8 <= Build.VERSION.SDK_INT) { 
				

		       // The default 65536 is not one of the accepted codes, so a missing key counts as no
		       // password.
		       long nMode = Settings.Secure.getLong(cr, PASSWORD_TYPE_KEY,65536);
		       Log.i("lockCheck_2_2::isSecure", "mode => " + nMode);
		       boolean isPassword = (nMode == 0x20000 || nMode == 0x40000 || nMode == 0x50000);
		       rtnVal = isPattern || isPassword;
		       Log.i("lockCheck_2_2::isSecure", "isPassword => " + isPassword);
		
			} else if (7 <= Build.VERSION.SDK_INT){
			   rtnVal = isPattern;
			} 
		
		}catch (Exception e) {
			Log.e("lockCheck_2_2::isSecure", "Exception Occued!!! => " + e.toString());
		}
		
		
		
		return rtnVal;
	}
	
}
