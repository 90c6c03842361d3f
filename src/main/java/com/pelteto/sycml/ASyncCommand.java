/*
 * Abstract base for commands that carry a numeric command ID, set at construction or later; the
 * no-argument constructor uses zero.
 */
package com.pelteto.sycml;

public abstract class ASyncCommand extends ASyncMLObj {
	
	protected long m_lCmdID;
	public long getCmdID(){return m_lCmdID;};
	public void setCmdID(long CmdID){ m_lCmdID=CmdID;};
	
	public ASyncCommand(long cmdid){
		m_lCmdID= cmdid;
	}
	
	public ASyncCommand(){
		m_lCmdID= 0;
	}
}
