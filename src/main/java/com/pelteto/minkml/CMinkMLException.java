/*
 * Narrower CMinkException type with the same reason code and message.
 */
package com.pelteto.minkml;

public class CMinkMLException extends CMinkException {
	private static final long serialVersionUID = 361168513641523207L;

	public CMinkMLException(long reason, String exinfo) {
		super(reason, exinfo);
	}
}
