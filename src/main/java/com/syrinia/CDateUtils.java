/*
 * Turns a date into a sortable yyyyMMddHHmmss number.
 */
package com.syrinia;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CDateUtils {

	/** 날짜를 yyyyMMddHHmmss 형식의 숫자로 반환 (예: 2026-12-16 04:15:35 는 20261216041535) */
	public static long toLong(Date p_Date){
		// Formatted in the device's default zone, not UTC.
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(p_Date));
	}
}
