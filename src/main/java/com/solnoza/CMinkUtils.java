/*
 * Static helpers for keys, dates, device identity, version strings, parameter packing and XML
 * escaping. The no-argument device ID and phone number getters throw until setDeviceID and
 * setDevicePhoneNumber fill their static fields; the Context overloads query TelephonyManager
 * directly instead. Device and version queries log failures through CMinkLogMan and return a
 * default or null rather than throwing.
 */
package com.solnoza;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrinia.CDateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CMinkUtils {

	/**
	 * Suffix counter for MakeKey, appended after CDateUtils.toLong of the current Date.
	 */
	static int			mI					=0;

	public static String MakeKey() {
		mI++;
		// The counter runs from 1 to 100, and the call that reaches 101 resets it to 0, so
		// suffixes then cycle through 0 to 100 and repeat every 101 calls.
		if(mI > 100) {
			mI			= 0;
		}
		return String.format("%d%d",  CDateUtils.toLong(new Date()), mI);
	}
	public static String getWeeksName(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        
        // clear() drops the current time so only the given date decides the result; the month is
        // zero-based, so 0 means January.
        cal.clear();
        cal.set(year, month, day );
        
        String weekday = "";
        
        switch(cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SATURDAY:   weekday = "토";break;
        case Calendar.SUNDAY:    weekday = "일";  break;
        case Calendar.MONDAY:      weekday = "월";  break;
        case Calendar.TUESDAY:    weekday = "화";  break;
        case Calendar.WEDNESDAY:weekday = "수"; break;
        case Calendar.THURSDAY:   weekday = "목"; break;
        case Calendar.FRIDAY:        weekday = "금";  break;
        }
        return weekday;
	}
	public static int getCurrentYear() {
		Calendar Cal = null;		
		Cal = Calendar.getInstance(Locale.KOREA);
		Cal.setTime(new Date());
		
		return Cal.get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		Calendar Cal = null;		
		Cal = Calendar.getInstance(Locale.KOREA);
		
		Cal.setTime(new Date());
		// Calendar months are zero-based, so 1 is added to give 1 to 12.
		return Cal.get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		Calendar Cal = null;
		Cal = Calendar.getInstance(Locale.KOREA);
		
		Cal.setTime(new Date());
		return Cal.get(Calendar.DAY_OF_MONTH);
	}

	public static Date getCurrentTime() {
		Calendar Cal = null;		
		Cal = Calendar.getInstance(Locale.getDefault());
		return Cal.getTime();
	}

	
	
	  public static String MakeParmData(String[] strTitle, String[] strValue) {
			int i=0;
			String strRetString = null;
			// Each pair becomes four fields: the title, the value, a fixed "in" and a fixed
			// "String", each followed by the 0x1e record separator. Two pairs therefore give eight
			// fields ending in a separator.
			String strDelim = String.format("%c", 0x1e);
			String strDefaultType = "in";
			String strDefaultDataType = "String";
			StringBuilder strTempBuilder = new StringBuilder();
			
			// strTitle must be at least as long as strValue, which sets the loop length.
			for (i=0; i < strValue.length; i++) {
				strTempBuilder.append(strTitle[i]);
				strTempBuilder.append(strDelim);
				strTempBuilder.append(strValue[i]);
				strTempBuilder.append(strDelim);
				strTempBuilder.append(strDefaultType);
				strTempBuilder.append(strDelim);
				strTempBuilder.append(strDefaultDataType);
				strTempBuilder.append(strDelim);
			}
			strRetString = strTempBuilder.toString();
			return strRetString;
	  }

	  public static boolean isNumber(String msg)
	  {
		 boolean rtnVal = true;
		 
		 if(msg.equals("")) {
			 return false;
		 } 
		 for( int i=0; i < msg.length(); i++ )
		 {
		 char chcode;

			 chcode = msg.charAt(i);

			 // Only ASCII digits pass, so signs, spaces or a decimal point give false.
			 if( ( chcode < '0' ) || ( chcode > '9' ) )
			 {
			 rtnVal = false;
			 break;
			 }
		 }

		 return rtnVal;
	  }

	public static String CalendarNumCheck(String strSrc) {
		String 		strNum		= "";
		if(isNumber(strSrc)) {
				// Two-digit numbers pass unchanged and every other numeric length gets one leading
				// zero, e.g. "7" becomes "07" and "123" becomes "0123". Non-numeric or empty input
				// gives an empty string.
				if(strSrc.length() == 2) {
					strNum		= strSrc;
				} else {
					strNum		= "0" + strSrc;
				} 
		}
		return strNum;
	}

	
	public static String getDeviceID() throws Exception {
		if(g_DeviceID == null) {
			throw new Exception("프로그램시작시 DeviceID를 선언해주어야 한다.");
		}
		return g_DeviceID;
	}
	public static void setDeviceID(String strDeviceID) {
		g_DeviceID			=	strDeviceID;
	}
	/**
	 * Stays null until setDeviceID runs, and while it is null getDeviceID() throws.
	 */
	static String g_DeviceID				= null;
	public static String getDeviceID(Context applicationContext) {
		String		rt		= null;
		if(rt == null) {
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
				rt = mTelephonyMgr.getDeviceId();
			} catch (Exception e2) {
				CMinkLogMan.WriteE(-1, e2.getMessage());
			} 
			// A null or empty telephony ID, including after an exception, falls back to the
			// ANDROID_ID setting; if that read also fails, the result may still be null or empty.
			if(rt == null || rt.length() == 0){
				try {
					rt		= Settings.System.getString(applicationContext.getContentResolver(),Settings.Secure.ANDROID_ID);		
				} catch (Exception e) {
					CMinkLogMan.WriteE(-1, e.getMessage());
				}
			}
		}
		return rt;
	}

	public static String getDeviceModel()
	{
		String strRetString = "";
		try {
			strRetString = Build.MODEL;
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		// Falls back to "Android" when the model is null.
		if(strRetString == null || strRetString == "") {
			strRetString = "Android";		
		}
		return strRetString;
	}
	
	public static String getDevicePhoneNumber() throws Exception {
		if(g_PhoneNumber == null) {
			throw new Exception("프로그램시작시 Phone Number 선언해주어야 한다.");
		}
		return g_PhoneNumber;
	}
	static String					g_PhoneNumber		= null;
	public static void setDevicePhoneNumber(String	 strPhoneNumber) {
		g_PhoneNumber		= strPhoneNumber;
	}
	
	public static String getDevicePhoneNumber(Context applicationContext) {
		String		rt		= "";		
		try {
			// Manifest - add permission android.permission.READ_PHONE_STATE
			TelephonyManager mTelephonyMgr = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			rt	= mTelephonyMgr.getLine1Number();
			// A missing line number is replaced by the device ID, which is not a phone number; if
			// the telephony call throws, the empty string is returned.
			if(rt == null || rt.length() == 0) {
				rt		= getDeviceID(applicationContext);
			}					
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		
		return rt;
	}
	
	
	public static String getReleseVer() {
		String		strRetString	="";
		String		strDefaultRelease	="Android";
		try {
			strRetString				= Build.VERSION.RELEASE;
			// Every successful read is prefixed, so a release string s gives "Android s".
			strRetString				= "Android " + strRetString;

		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		if(strRetString == null || strRetString == "")
		{
			strRetString				= strDefaultRelease;
		}
		return strRetString;
	}
	
	public static String getReleseVersion() {
		String		strReturnString	="";
		String		strDefaultRelease	="Android";
		try {
			strReturnString		= Build.VERSION.RELEASE;			
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		if(strReturnString == null || strReturnString == "") {
			strReturnString				= strDefaultRelease;
		}
		// Keeps at most the first three characters, so a five-character release is cut to three
		// and a shorter one is returned whole.
		return strReturnString.substring(0, Math.min(3, strReturnString.length()));
	}
	
	public static String getSDKVersion() {
		String		strRetString	="";
		try {
			strRetString				= Build.VERSION.SDK;
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		return strRetString;
	}
	public static String getAppVersion(Context applicationContext, String _Cls) {
		try {
			// A ComponentName built from a Context takes that Context's package, so the class name
			// does not change which package is looked up. An unknown package gives null.
			ComponentName cn = new ComponentName(applicationContext, _Cls);
			
			return applicationContext.getPackageManager().getPackageInfo(cn.getPackageName(),0).versionName;			
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	public static int getCodeVersion(Context applicationContext, String _Cls) {
		try {
			ComponentName cn = new ComponentName(applicationContext, _Cls);
			return applicationContext.getPackageManager().getPackageInfo(cn.getPackageName(),0).versionCode;			
		}
		catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	protected static String getTMDebuggerExternalStorageDir(Context applicationContext) {
		String PATH = "";
		PATH = Environment.getExternalStorageDirectory() + "/mink";
		
		File dir = new File(PATH);

		// The path is returned whether or not the directory could be created.
		if (!dir.exists()) dir.mkdirs();
		
		return PATH;
	}
	
	public static String getReplaceXMLChar(String strParm)
	{
		if(strParm==null||strParm=="")
			return "";

		StringBuffer strBuf	= new StringBuffer();
		// Each of the five XML special characters becomes its entity and the result is trimmed,
		// e.g. " a<b&c " becomes "a&lt;b&amp;c".
		for(int idx=0;idx<strParm.length();idx++)
		{
			char strChar	= strParm.charAt(idx);
			switch(strChar)
			{
			case '\'':
				strBuf.append("&apos;");
				break;
			case '\"':
				strBuf.append("&quot;");
				break;
			case '&':
				strBuf.append("&amp;");
				break;
			case '<':
				strBuf.append("&lt;");
				break;
			case '>':
				strBuf.append("&gt;");
				break;
			default:
				strBuf.append(strChar);
			}
		}
		return strBuf.toString().trim();
	}

}
