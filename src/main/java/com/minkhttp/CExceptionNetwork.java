/*
 * A sync engine exception carrying a numeric code and a message, with two codes for network use: a
 * failed exchange and a request aborted from another thread.
 */
package com.minkhttp;

import com.pelteto.frame.CExceptionSyncEng;

/**
 * 네트워크 오류. 코드와 메시지를 가진다.
 */
public class CExceptionNetwork extends CExceptionSyncEng {

	/**
	 * Fixed serial id keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -2530867046327744113L;

	/** 서버에 접속하거나 주고받지 못함 */
	public static final long CD_NET_FAILED = -1100;

	/** 다른 스레드가 요청을 중단함 */
	public static final long CD_NET_ABORTED = -1101;

	public CExceptionNetwork(long p_lCode, String p_sMessage){
		super(p_lCode, p_sMessage);
	}
}
