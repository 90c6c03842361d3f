/*
 * Abstract command subtype that only forwards its command ID to ASyncCommand.
 */
package com.pelteto.sycml;

public abstract class ASyncAction extends ASyncCommand {
	
	public ASyncAction(long cmdid){
		super(cmdid);
	}
}
