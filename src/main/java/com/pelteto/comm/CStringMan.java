package com.pelteto.comm;

import org.w3c.dom.Node;

/**
 * 문자열 참조 관리자 클래스
 */
public class CStringMan {

	static AMinkString m_MinkString = null;
	
	/** 문자열 클래스를 초기화 */
	public static void InitString(AMinkString p_pMinkString){
		m_MinkString = p_pMinkString;
	}
	
	/** 기본 문자열을 주어진 아이디로 참조 */
	public static String getString(long p_lID){
		if(m_MinkString!=null)
			return m_MinkString.getString(p_lID);
		else
			return "";
	}
	
	/** 포맷 문자열에 arg1를 입혀서 문자열을 반환 */
	public static String getString(long p_lID, String p_sArg1){
		// The looked-up string is the format pattern. For example, "%s saved" with "a" gives "a
		// saved". A specifier that does not match a String argument throws at runtime.
		if(m_MinkString!=null)
			return String.format(m_MinkString.getString(p_lID), p_sArg1);
		else
			return "";
	}

	/** 포맷 문자열에 arg1, arg2를 입혀서 문자열을 반환 */
	public static String getString(long p_lID, String p_sArg1, String p_sArg2){
		if(m_MinkString!=null)
			return String.format(m_MinkString.getString(p_lID), p_sArg1, p_sArg2);
		else
			return "";
	}
	
	/** XML 노드를 가지고 문자열 풀에서 문자열을 참조 */
	public static String getString(Node node){
		// Unlike the id lookups, this returns null rather than "" when no string source is
		// registered.
		if(m_MinkString!=null)
			return m_MinkString.getString(node);
		else
			return null;
	}
}
