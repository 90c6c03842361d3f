package com.pelteto.comm;

/**
 * SyncServer와 SyncClient가 다운로드 받거나 업데이트해야 하는 사항의 버전을 설정하는 추상클래스
 */
abstract public class AMinkVer {

	/** 시스템의 SWID 등록 */
	public abstract void setSwid(String p_sSWID);
	
	/** 시스템의 SWID 반환 */
	public abstract String getSwid();
	
	/** 시스템의 버전 등록 */
	public abstract void setVersionid(String p_sVersionid);
	
	/** 시스템의 버전 반환 */
	public abstract String getVersionid();
	
	/** 시스템의 최근 버전 등록 */
	public abstract void setLastversionid(String p_sLastversionid);
	
	/** 시스템의 최근 버전 반환 */
	public abstract String getLastversionid();
	
	/** 위치를 등록 */
	public abstract void setIndex(String p_sIndex);
	
	/** 위치를 반환 */
	public abstract String getIndex();

	/** 버전 정보 저장 */
	public abstract void save();
	
	/** 버전 정보를 읽음 */
	public abstract void read();
	
	/** 등록된 버전이 가장 최신의 것인지 아닌지 판단 */
	public abstract boolean isNewVersion();
	
	/** 버전을 업데이트 */
	public abstract boolean UpdateVersion();
	
	/** URL 정보를 설정 */
	public abstract void setURL(String p_sURL);
	
	/** URL 반환 */
	public abstract String getURL();
	
	/** Install 패키지 이름을 반환 */
	public abstract String getInstallName();
	
	/** Install 패키지 이름 설정 */
	public abstract void setInstallName(String p_sInstallName);
	
}
