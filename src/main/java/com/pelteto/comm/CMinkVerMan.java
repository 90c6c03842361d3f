package com.pelteto.comm;

import com.solnoza.CMinkLogMan;

/** 
 * 버전을 관리하는 클래스 입니다.
 */
public class CMinkVerMan {

	/**
	 * The single shared implementation. Every static wrapper below does nothing and returns "",
	 * false or nothing until InitVer sets it.
	 */
	static AMinkVer m_MinkVer = null;
	
	/** 버전 정보를 초기화 */
	public static void InitVer(AMinkVer p_MinkVer){
		// Passing null throws NullPointerException at read(). Stored version info is read as soon
		// as the implementation is registered.
		m_MinkVer = p_MinkVer;
		m_MinkVer.read();
	}
	
	/** 시스템의 SWID 등록 */
	public static void setSwid(String p_sSWID){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.setSwid(p_sSWID);	
	}
	
	/** 시스템의 SWID 반환 */	
	public static String getSwid(){
		// Returns an empty string rather than null when no implementation is registered; the other
		// getters behave the same way.
		if(m_MinkVer == null)
			return "";
		
		return m_MinkVer.getSwid();
	}
	
	/** 시스템의 버전 등록 */
	public static void setVersionid(String p_sVersionid){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.setVersionid(p_sVersionid);
	}

	/** 시스템의 버전 반환 */
	public static String getVersionid(){
		if(m_MinkVer == null)
			return "";
		
		return m_MinkVer.getVersionid();
	}

	/** 시스템의 최근 버전 등록 */
	public static void setLastversionid(String p_sLastversionid){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.setLastversionid(p_sLastversionid);
	}
	
	/** 시스템의 최근 버전 반환 */
	public static String getLastversionid(){
		if(m_MinkVer == null)
			return "";

		return m_MinkVer.getLastversionid();
	}
	
	/** 위치를 등록 */
	public static void setIndex(String p_sIndex){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.setIndex(p_sIndex);
	}
	
	/** 위치를 반환 */
	public static String getIndex(){
		if(m_MinkVer == null)
			return "";
		
		return m_MinkVer.getIndex();
	}

	/** 버전 정보 저장 */
	public static void save(){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.save();
	}

	/** 버전 정보를 읽음 */
	public static void read(){
		if(m_MinkVer == null)
			return;

		m_MinkVer.read();
	}
	
	/** 등록된 버전이 가장 최신의 것인지 아닌지 판단 */
	public static boolean isNewVersion(){
		if(m_MinkVer == null)
			return false;
		
		return m_MinkVer.isNewVersion();
	}

	/** 버전을 업데이트 */
	public static boolean UpdateVersion(){
		// The log line is written before the null check, so it appears even when uninitialised. In
		// that case the version shown is "".
		CMinkLogMan.WriteI("New Version ("+getLastversionid()+")");

		if(m_MinkVer == null)
			return false;

		return m_MinkVer.UpdateVersion();		
	}
	
	/** URL 정보를 설정 */
	public static void setURL(String p_sURL){
		if(m_MinkVer == null)
			return;
		
		m_MinkVer.setURL(p_sURL);
	}
	
	/** Install 패키지 이름을 반환 */
	public static String getInstallName(){
		if(m_MinkVer == null)
			return "";
		
		return m_MinkVer.getInstallName();
	}
	
	/** Install 패키지 이름 설정 */
	public static void setInstallName(String p_sInstallName){
		if(m_MinkVer == null)
			return;

		m_MinkVer.setInstallName(p_sInstallName);
	}
}
