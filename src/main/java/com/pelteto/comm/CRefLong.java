package com.pelteto.comm;

/**
 * Java에는 참조 변수로 넘기는 long 타입이 없기 때문에 브릿지 용도로 사용
 */
public class CRefLong {

	/** 보관하는 값 */
	long m_lValue;
	
	/** long형을 Getting */
	public long getValue(){
		return m_lValue;
	}
	
	/** 생성자 */
	public CRefLong(){
		m_lValue = 0;
	}
	
	/** long형을 인자로 가지는 생성자 */
	public CRefLong( long p_lValue){
		m_lValue = p_lValue;
	}
	
	/** 주어진 인자의 값을 더함*/
	public long Sum(long p_lValue){		
		// Adds in place and returns the new total. For example, 5 followed by Sum(3) gives 8.
		// Overflow wraps as in long arithmetic.
		m_lValue += p_lValue;
		return m_lValue;
	}
	

	/** 변수를 재설정 */
	public void Reset(){
		m_lValue = 0;
	}
	
	
}
