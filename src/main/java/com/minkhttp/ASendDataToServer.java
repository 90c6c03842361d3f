/*
 * Base for transports that carry one request string to a server address and return the reply
 * string.
 */
package com.minkhttp;

/**
 * 서버로 데이터를 전송하는 클래스에 대한 추상 클래스
 */
public abstract class ASendDataToServer {

	/** 전송할 서버의 주소 */
	protected String m_sURL;

	/** 서버 주소 설정 */
	public void setURL(String p_sURL){
		m_sURL = p_sURL;
	}

	/** 요청을 보내고 응답을 반환 */
	public abstract String SendData(String p_sData) throws CExceptionNetwork;
}
