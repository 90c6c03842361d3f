package com.pelteto.comm;

/**
 * 에러코드 관리 인터페이스
 */
public interface ISyncCodeDefine {

	/** PelteTo 클래스의 문제 */
	static public final int CD_ML					= 1000;	

	/** PelteTo 클래스의 문제 : 명령어를 구문 분석하는 과정에서 오류가 남 */
	static public final int CD_ML_PARSE				= (CD_ML+1);

	/** PelteTo 클래스의 문제 : PelteTo DTD의 body 태그를 찾을 수 없음 */
	static public final int CD_ML_NOTFOUNDBODY		= (CD_ML+2);	

	/** PelteTo 클래스의 문제 : PelteTo DTD의 태그를 찾을 수 없음 */
	static public final int CD_ML_NOTFOUNDTAG		= (CD_ML+3);
	
	/** PelteTo 클래스의 문제 : PelteTo DTD의 header가 정상적이 아님 */
	static public final int CD_ML_ERRORHEADER		= (CD_ML+4);

	/** PelteTo 클래스의 문제 : 인증 요구사항을 통과하지 못함 */
	static public final int CD_ML_FailedAuthentcation		= (CD_ML+5);
		
}
