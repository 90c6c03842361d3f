/*
 * Engine exception carrying a numeric reason code and a message, both passed to CExceptionSyncEng.
 */
package com.pelteto.minkml;

import com.pelteto.frame.CExceptionSyncEng;

public class CMinkException extends CExceptionSyncEng {
	private static final long serialVersionUID = -8255169960564121679L;


	public CMinkException(long reason, String exinfo) {
		super(reason, exinfo);
	}

}
