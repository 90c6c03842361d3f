/*
 * Formats dates for mail as compact UTC timestamps.
 */
package com.elnetia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CMailUtil {

	/** 날짜를 UTC 기준 yyyyMMdd'T'HHmmss'Z' 문자열로 반환 (예: 20261216T041535Z) */
	public static String UtcFromDate(Date p_Date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		// The zone is fixed to UTC so that the trailing 'Z' is true whatever the device's default
		// zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(p_Date);
	}
}
