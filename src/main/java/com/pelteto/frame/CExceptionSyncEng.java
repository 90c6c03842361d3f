/*
 * Checked exception that carries a numeric code beside its message; CMinkEngine reads getCode to
 * set the sync result, for example -1200 or -1031.
 */
package com.pelteto.frame;

public class CExceptionSyncEng extends Exception {
	 
	protected static final long serialVersionUID = 361168513641523207L;

	/** 예외 코드 */
	protected long m_lCode;
     
    /** 예외 코드를 넘겨주는 함수 */
    public long getCode(){ return m_lCode;}    
    
    /** 생성자 */
    public CExceptionSyncEng( long p_lCode, String  p_sMessage){
        super( p_sMessage);
        m_lCode = p_lCode;
    }
}
