/*
 * Reports the lock screen as secure only when the system setting lock_pattern_autolock equals 1;
 * otherwise, or after a logged error, it returns false.
 */
package com.cysaza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.solnoza.CMinkLogMan;

public class lockCheck_2_1 {

	public	boolean isSecure(Context context) {
		boolean		rtnVal		= false;
		try {
			ContentResolver cr = context.getContentResolver();
			long		lockpattern = 0;
			// Without a default, getLong throws when the key is absent, so that case ends in the
			// catch and returns false.
			lockpattern = Settings.System.getLong(cr, "lock_pattern_autolock");
			
			if (1 == lockpattern) {	
				return  true;
			} 
	   	 } catch (Exception e) {
	   		 CMinkLogMan.WriteE(-1, "Exception Occued!");
	   		 CMinkLogMan.WriteE(-1, "isSecure" + e.toString());
		}

		return rtnVal;
	}
}
