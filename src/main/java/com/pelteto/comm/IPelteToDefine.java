package com.pelteto.comm;

/**
 * PelteTo 클래스의 기본 설정값들에 대한 인터페이스
 */
public interface IPelteToDefine {

	/** MSC 상태값 정의 : 동기화 시작 */
	static public final int D_BeginSync			= 2000;

	/** MSC 상태값 정의 : Http 접속 성공 */
	static public final int D_ConnectHttp		= 2001;
	
	/** MSC 상태값 정의 : 네트워크 접속 성공 */
	static public final int D_ConnectNet		= 2002;
	
	/** MSC 상태값 정의 : Http 접속 종료 */
	static public final int D_DisconnectHttp	= 2003;
	
	/** MSC 상태값 정의 : 네트워크 접속 종료 */
	static public final int D_DisconnectNet		= 2004;
	
	/** MSC 상태값 정의 : 동기화 종료 */
	static public final int D_EndSync			= 2005;
	
	/** MSC 상태값 정의 : 데이터 수신 */
	static public final int D_RcvData			= 2006;
	
	/** MSC 상태값 정의 : 총 데이터 수신 크기 */
	static public final int D_RcvTotalSize		= 2007;
	
	/** MSC 상태값 정의 : 총 데이터 발신 크기 */
	static public final int D_SendTotalSize		= 2008;
	
	/** MSC 상태값 정의 : 상대방이 실행 */
	static public final int D_ActionByServer	= 2009;
	
	/** MSC 상태값 정의 : 서버가 다운로드를 진행하였음*/
	static public final int D_UpdateDetailByServer	= 2010;

	/** MSC 상태값 정의 : 소스 동기화 시작 */
	static public final int D_BegineSource      		= 3000;
	
	/** MSC 상태값 정의 : Slow Sync로 전환 */
	static public final int D_ChangeSlowSync			= 3001;
	
	/** MSC 상태값 정의 : Client에서 삭제가 발생  */
	static public final int D_DeleteByClient			= 3002;
	
	/** MSC 상태값 정의 : Server에서 삭제가 발생  */
	static public final int D_DeleteByServer			= 3003;
	
	/** MSC 상태값 정의 : 소스 동기화 종료 */
	static public final int D_EndSource        			= 3004;
	
	/** MSC 상태값 정의 : Client에서 새로운 항목이 추가 */
	static public final int D_NewByClient				= 3005;
	
	/** MSC 상태값 정의 : Server에서 새로운 항목이 추가 */
	static public final int D_NewByServer				= 3006;
	
	/** MSC 상태값 정의 : Client에서 항목이 변경됨 */
	static public final int D_UpdateByClient			= 3007;
	
	/** MSC 상태값 정의 : Server에서 항목이 변경됨 */
	static public final int D_UpdateByServer			= 3008;

	
	/** MSC 상태값 정의 : 새 항목 수신 */
	static public final int D_RcvNewItem				= 3009;	
	
	/** MSC 상태값 정의 : E-Mail 전송 성공 */
	static public final int D_SucceedSentMail			= 3010;	
	
	/** MSC 상태값 정의 : E-Mail 전송 실패 */
	static public final int D_FailedSentMail			= 3011;	
		
	/** MSC 설정값 정의 : Mail Push 설정 */
	static public final int D_PUSH_MAIL				= 3101;

	/** MSC 설정값 정의 : Custom Push 설정 */
	static public final int D_PUSH_CUSTOM				= 3102;
	
	/** MSC 설정값 정의 : Auto Close Application Time Setting */
	static public final int D_AUTO_CLOSE_TIME			= 3201;

	/** MSC 변수 정의 : 메일 DB 파일 이름 */
	static public final String D_ElneTia      		= "Mink.db";
	
	
}
