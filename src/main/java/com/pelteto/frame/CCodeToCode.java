/*
 * Converts sync source enums to and from the strings used in settings and alert data: format B64
 * to "b64", sync modes to alert codes "200", "201" and "204", and source names to SyncID through a
 * static cache.
 */
package com.pelteto.frame;

import com.pelteto.frame.src.AMinkSrc;

import java.util.HashMap;

/**
 * 코드와 문자열 간 변환을 지원하는 클래스
 */
public class CCodeToCode {

	/**
	 * Filled only when SyncSrcNameToSyncID finds a match, so a name with no match is scanned again
	 * on every call.
	 */
	static HashMap<String,AMinkSrc.SyncID> hashSrcName = new HashMap<String, AMinkSrc.SyncID>();
	
	/** SyncSrcFormat 값을 String값으로 변환 */
	public static String SyncSrcFormatToString(AMinkSrc.SyncSrcFormat p_eFormat){
		switch(p_eFormat){
		case B64:
			return "b64";
			
		case NORMAL:
			return "";
			
		default:
			return "";
		}
	}
	
	/** String 값을을 SyncSrcFormat 값 변환 */
	public  static AMinkSrc.SyncSrcFormat StringToSyncSrcFormat(String p_sFormat){
		// Format을 세팅한다.
		if(p_sFormat !=null
				&& p_sFormat.equals("b64"))
			return AMinkSrc.SyncSrcFormat.B64;
		else
			return AMinkSrc.SyncSrcFormat.NORMAL;	
	}

	/** Sync Mode를 ALERT의 Data 값으로 변환 */
	public static String AlerData_SyncModeToString(AMinkSrc.SyncSrcMode p_eType){
		// A mode not listed in the switch leaves sData null, and null is returned.
		String sData = null;
		switch(p_eType){
		case TOW_WAY:		sData = "200";		break;
		case SLOW_SYNC:		sData = "201";			break;
		case REPLACE:		sData = "204";			break;
		}
		
		return sData;
	}
	
	/** Alert Data를 SyncMode 값으로 변환 */
	public static AMinkSrc.SyncSrcMode AlerData_DataToSyncMode(String p_sData){
		// A null p_sData throws NullPointerException; data that matches no case returns null.
		if( p_sData.equals("200"))
			return AMinkSrc.SyncSrcMode.TOW_WAY;
		
		if( p_sData.equals("201"))
			return AMinkSrc.SyncSrcMode.SLOW_SYNC;
		
		if( p_sData.endsWith("204"))
			return AMinkSrc.SyncSrcMode.REPLACE;
		
		return null;	
	}

	/** 동기화 소스를 SyncID 타입으로 변환 */
	public static AMinkSrc.SyncID SyncSrcNameToSyncID(String p_sSrcName){
		AMinkSrc.SyncID eType = null;
		
		eType = hashSrcName.get(p_sSrcName);
		if(eType != null)
			return eType;
		
		// sSyncNames and idSyncNames are read as parallel arrays, so the ID at the matched index
		// is cached and then returned.
		for(int i=0; i<AMinkSrc.sSyncNames.length ; i++){
            if(AMinkSrc.sSyncNames[i].equals(p_sSrcName) ){
            	hashSrcName.put(p_sSrcName, AMinkSrc.idSyncNames[i]);
            	return AMinkSrc.idSyncNames[i];
            }
        }
			         
		return null;			
	}
}
