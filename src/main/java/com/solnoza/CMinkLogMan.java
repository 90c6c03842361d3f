/*
 * Passes every log call to the one registered AMinkLog, and drops calls silently until InitLog has
 * run.
 */
package com.solnoza;

/**
 * 로그를 관리하는 클래스. 등록된 AMinkLog 하나로 모든 로그를 넘긴다.
 */
public class CMinkLogMan {

	/**
	 * The single shared log. Until InitLog registers one, nothing is written and the level is 0.
	 */
	static AMinkLog m_MinkLog = null;

	/** 로그 클래스를 초기화 */
	public static void InitLog(AMinkLog p_MinkLog){
		// Replaces any earlier log, and null turns logging off again.
		m_MinkLog = p_MinkLog;
	}

	/** 에러 로그 */
	public static void WriteE(int p_nCode, String p_sMessage){
		if(m_MinkLog != null)
			m_MinkLog.WriteE(p_nCode, p_sMessage);
	}

	/** 정보 로그 */
	public static void WriteI(String p_sMessage){
		if(m_MinkLog != null)
			m_MinkLog.WriteI(p_sMessage);
	}

	/** 추적 로그 */
	public static void WriteT(String p_sMessage){
		if(m_MinkLog != null)
			m_MinkLog.WriteT(p_sMessage);
	}

	/** 로그 레벨 반환 */
	public static int getLogLevel(){
		// Level 0 is reported while no log is registered.
		if(m_MinkLog == null)
			return 0;

		return m_MinkLog.getLogLevel();
	}
}
