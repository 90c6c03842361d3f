package com.pelteto.frame;

import com.pelteto.frame.src.AMinkSrc;

import org.w3c.dom.Document;

/**
 * 환경설정을 관리하는 클래스에 대한 추상 클래스
 */
abstract public class ASettings {

	/** Document 클래스를 이용해 Settings 클래스를 구현 */
	protected Document m_Document = null;
	
	/** 환경설정 파일을 읽음 */
	abstract public void Load(String p_sConfigURL) throws CExceptionSyncEng;
	
	/** 환경설정 파일을 저장 */
	abstract public void Save();
	
	/** 동기화 소스에 대한 LastAnchor 등록 */
	abstract public void setLastAnchor(String p_sSID, String p_sLastAnchor);
	
	/** 동기화 소스에 대한 NextAnchor 등록 */
	abstract public void setNextAnchor(String p_sSID, String p_sNextAnchor);

	/** 동기화 소스에 대한 LastAnchor 반환 */
	abstract public String GetLastAnchor(String p_sSyncSourceName);

	/** 동기화 소스에 대한 NextAnchor 반환 */
	abstract public String GetNextAnchor(String p_sSyncSourceName);

	/** DTD 버전 반환 */
	abstract public String getVerDTD();

	/** 버전 프로토콜 반환 */
	abstract public String getVerProto();

	/** URL 반환 */
	abstract public String getURL();
	
	/** 디바이스 ID 반환 */
	abstract public String getDeviceID();
	
	/** Password를 반환 */
	abstract public String getPassword();
	
	/** 사용자의 ID 반환 */
	abstract public String getUserID();
	
	/** 최대 메시지 크기를 반환 */
	abstract public long getMaxMsgSize();
	
	/** 최대 객체 크기를 반환 */
	abstract public long getMaxObjSize();

	/** 해당하는 동기화 소스의 나이 값을 반환 */
	abstract public String getAge(String p_sSrcName);

	/** Base64 인증 정보를 반환 */
	abstract public String getAuthInfoForBase64();

	/** 동기화 소스 설정 */
	abstract public void SetSrcSettings(AMinkSrc p_MinkSrc);

	/** 동기화 소스 설정 반환 */
	abstract public AMinkSrc GetSrcSettings(String p_sSrcName);
	
	/** Push 사용 여부 반환 */
	abstract public boolean isPush();

	/** Push 서버 URL 반환  */
	abstract public String getPushServerURL();
	
	/** Push 서버 Port 반환  */
	abstract public int getPushServerPort();
	
	/** 현재 디바이스의 모델명 반환 */
	abstract public String getModel();
	
	/** 현재 전화번호 반환 */
	abstract public String getTel();
	
	/** 현재 OS버전 반환 */
	abstract public String getOSVer();
	
	/** 하위 Child를 이용해 결과를 반환 */
	abstract public Object getOther(String p_sTypePath);

}
