/*
 * Checked exception for source and store failures that carries a numeric code next to the message,
 * which getCode returns.
 */
package com.pelteto.frame.src;

public class  CExceptionSrc extends Exception {
	private static final long serialVersionUID = 361168513641523207L;
    private long                    m_lCode;	
	public long getCode() {
		return m_lCode;
	}
	public CExceptionSrc(long code,String msg)
    {
		super(msg);
		m_lCode=code;
    }
}
