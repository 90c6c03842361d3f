package com.pelteto.frame;

/**
 * Client의 입장에서 동기화 클래스를 확장할 추상 클래스
 * */
public abstract class ASyncFrame {
	
	/** 동기화 클래스 초기화 */
	public abstract void Init(String client_config, Object jniEnv, Object jniObj, Object appCntext);
	
	/** 동기화 설정 제거 */
	public abstract void ClearSync();
	
	/** 동기화 소스를 추가 */
	public abstract void AddSource(String sync_type, String source_config);
	
	/** 동기화를 수행 */
	public abstract void Syncronize(boolean bIsForce);
	
	/** 동기화 중지 */
	public abstract void StopSyncronize();
	
	/** Sync 클래스 제거 */
	public abstract void Destroy();
	
	/** 환경설정이 변경되었음 */
	public abstract void ChangedConfig(String client_config, String value);
	
	
}
