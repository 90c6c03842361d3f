/*
 * A named parameter with a type and a length; only the name is exposed.
 */
package com.pelteto.minkml;

/**
 * 이름, 타입, 길이를 가지는 Mink 파라미터
 */
public class CMinkParam {

	protected String sName = "";
	protected String sType = "";
	protected int nLength = 0;

	public String getName(){
		return sName;
	}
}
