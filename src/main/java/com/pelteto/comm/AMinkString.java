package com.pelteto.comm;

import org.w3c.dom.Node;

/**
 * MinkSync의 각종 문자열을 설정하는 클래스에 대한 추상클래스
 */
public abstract class AMinkString {
	
	/** 주어진 아이디의 문자열 반환 */
	abstract public String getString(long id);
	
	/** XML 노드에 해당하는 문자열을 반환 */
	abstract public String getString(Node node);

}
