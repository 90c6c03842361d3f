/*
 * Wraps one AMinkSrc for a sync run and forwards each sync step to it, reporting the same step to
 * an optional IProgressSrc tagged with the source's SyncID. The SyncID is derived once in the
 * constructor from the source name, and every progress call carries that value. RequestSyncMode
 * switches the source's mode at once and records the old and new modes. ChangeSyncModeEvent later
 * replays that recorded pair to progress and the source, so it only carries values after a real
 * change was requested.
 */
package com.pelteto.frame;

import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.AMinkSrc.SyncID;
import com.pelteto.frame.src.AMinkSrc.SyncSrcMode;
import com.pelteto.frame.src.CExceptionSrc;

public class CRequestSync {

	protected AMinkSrc          		m_Src;
	protected IProgressSrc                 m_Prog;
	protected SyncID                		m_SyncID;
	/**
	 * Set to true only by RequestSyncMode when the requested mode differs from the current one;
	 * nothing in this class resets it.
	 */
	protected boolean                   m_bChangedSyncMode=false;
	/**
	 * Both stay null until RequestSyncMode performs a change; ChangeSyncModeEvent passes them on
	 * as they are.
	 */
	protected SyncSrcMode               m_oldSyncMode,m_newSyncMode;
	
	public  AMinkSrc getSrc () 
	{	
		return m_Src; 
	}
	
	public IProgressSrc getProg ()
	{
		return m_Prog;
	}
    public boolean getChangedSyncMode() {return m_bChangedSyncMode;}
    
	public CRequestSync(AMinkSrc Src ,IProgressSrc Prog){
		m_Src=Src;
		m_Prog=Prog;
		// Src must not be null, because its source name is read here to derive the SyncID.
		m_SyncID=CCodeToCode.SyncSrcNameToSyncID(Src.getSourceName());
	}
	

	// Prog없는 CR
	public CRequestSync(AMinkSrc Src){
		m_Src=Src;
		// With no progress sink, every event method skips its progress call and only drives the
		// source.
		m_Prog=null;
		m_SyncID=CCodeToCode.SyncSrcNameToSyncID(Src.getSourceName());
	}
    
    //To Request SyncMode
	public void RequestSyncMode(String Mode){
		SyncSrcMode mode=CCodeToCode.AlerData_DataToSyncMode(Mode);
		// Asking for the mode already in effect does nothing, so the change flag and the recorded
		// old and new modes keep their earlier values.
		if(mode==m_Src.getSyncMode()) return ;
		
		m_oldSyncMode=m_Src.getSyncMode();
		m_newSyncMode=mode;
		
		m_bChangedSyncMode=true;
		// The source is switched at once; the recorded pair is used later by ChangeSyncModeEvent
		// to tell the source about the transition.
		m_Src.setSyncMode(mode);
	}
	
	public void BegineSourceEvent() throws CExceptionSrc{
		//Source Begine
		if(m_Prog!=null) m_Prog.BegineSource(m_SyncID, m_Src.getInclusive());
		// Progress is told before the source begins, so a listener sees the start even when Begine
		// throws.
		m_Src.Begine();
	}
	public void ChangeSyncModeEvent() throws CExceptionSrc{
		//Change Sync Mode
		if(m_Prog!=null) m_Prog.ChangeSlowSync(m_SyncID, m_newSyncMode);
		m_Src.ChangeSyncMode(
				m_oldSyncMode,
				m_newSyncMode);
	}
	
	public CSyncUnit StartNewItemEvent() throws CExceptionSrc{
		// Get Start New Item 
		CSyncUnit unit=m_Src.getStartNewItem();
		// A null unit means the source has no new item to send, and no progress is reported for
		// it.
		if(unit!=null&& m_Prog!=null) m_Prog.NewByClient(m_SyncID, unit.getKey());
		return unit;
	}
	public void RcvNewItemEvent( String bsKey,boolean succ){
		m_Src.RcvNewItem(bsKey, succ);
		// Progress gets the inverse of succ as its failure flag, so succ=false reports
		// failFlag=true.
		if(m_Prog!=null) m_Prog.RcvNewItem(m_SyncID, bsKey, !succ);
	}
	public void RcvUpdateItemEvent( String bsKey,boolean succ){
		// Unlike new items, update and delete acknowledgements reach only the source and are not
		// reported to progress.
		m_Src.RcvUpdateItem(bsKey, succ);
	}
	public void RcvDeleteItemEvent( String bsKey,boolean succ){
		m_Src.RcvDeleteItem(bsKey, succ);
	}
	public CSyncUnit NextNewItemEvent() throws CExceptionSrc{
		// Get Next New Item 
		CSyncUnit unit=m_Src.getNextNewItem();
		if(unit!=null && m_Prog!=null) m_Prog.NewByClient(m_SyncID, unit.getKey());
		return unit;
	}
	public CSyncUnit StartUpdateItemEvent() throws CExceptionSrc{
		// Get Start Update Item 
		CSyncUnit unit=m_Src.getStartUpdateItem();
		if(unit!=null&& m_Prog!=null) m_Prog.UpdateByClient(m_SyncID, unit.getKey());
		return unit;
	}
	public CSyncUnit NextUpdateItemEvent() throws CExceptionSrc{
		// Get Next Update Item 
		CSyncUnit unit=m_Src.getNextUpdateItem();
		if(unit!=null && m_Prog!=null) m_Prog.UpdateByClient(m_SyncID, unit.getKey());
		return unit;
	}
	public CSyncUnit StartDeleteItemEvent() throws CExceptionSrc{
		// Get Start Delete Item 
		CSyncUnit unit=m_Src.getStartDeleteItem();
		if(unit!=null&& m_Prog!=null) m_Prog.DeleteByClient(m_SyncID, unit.getKey());
		
		return unit;
	}
	public CSyncUnit NextDeleteItemEvent() throws CExceptionSrc{
		// Get Next Delete Item 
		CSyncUnit unit=m_Src.getNextDeleteItem();
		if(unit!=null && m_Prog!=null) m_Prog.DeleteByClient(m_SyncID, unit.getKey());
		return unit;
	}
	
	//Recive Server Data
	public String NewByServerEvent(CSyncUnit Recv) throws CExceptionSrc{
		// The string the source returns is both given back to the caller and passed to progress as
		// the detail.
		String result= m_Src.NewByServer(Recv);
		if(m_Prog!=null) m_Prog.NewByServer(m_SyncID, result);
		return result;
	}
	public String UpdateByServerEvent(CSyncUnit Recv) throws CExceptionSrc{
		String result= m_Src.UpdateByServer(Recv);
		if(m_Prog!=null) m_Prog.UpdateByServer(m_SyncID, result);
		return result;
	}
	public String DeleteByServerEvent(CSyncUnit Recv) throws CExceptionSrc{
		String result= m_Src.DeleteByServer(Recv);
		if(m_Prog!=null) m_Prog.DeleteByServer(m_SyncID, result);
		return result;
	}
	public void EndSourceEvent(boolean Sync) throws CExceptionSrc{
		// Source End 
		if(m_Prog!=null) m_Prog.EndSource(m_SyncID, Sync);
		// Progress gets EndSource before the source's End runs, the same order used when the
		// source begins.
		m_Src.End(Sync);
	}
}
