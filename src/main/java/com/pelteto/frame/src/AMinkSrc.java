/*
 * Defines the abstract data source that one sync run drives: its names and SyncID, sync type, mode
 * and encoding, anchors, and the steps that CRequestSync calls. Items travel as CSyncUnit both
 * ways. Items bound for the server come from start and next getters for each kind and are
 * confirmed through the Rcv calls. Items bound for the client are applied through the ByServer
 * methods. The static arrays and helpers translate between source names, SyncID values and integer
 * codes.
 */
package com.pelteto.frame.src;

import com.pelteto.frame.CSyncUnit;
import com.pelteto.frame.ISyncConnector;

import java.util.ArrayList;

public abstract class AMinkSrc  implements Cloneable {

	/**
	 * The two arrays line up by index, so sSyncNames[i] names idSyncNames[i]; for example, index 2
	 * pairs calendar with CALENDAR. A new entry must go into both arrays at the same position.
	 */
	public static final String[] sSyncNames={"mail","contact","calendar","config"};
	public static final SyncID[] idSyncNames={SyncID.MAIL,SyncID.CONTACT,SyncID.CALENDAR,SyncID.CONFIG};
	
    public static int SyncIDtoInt(SyncID id)
    {
    	// Codes run from 1 to 4 for MAIL through CONFIG, and NONE gives 0; every enum constant is
    	// covered, so -1 is returned only for null.
    	if(id==SyncID.MAIL) return 1;
    	else if(id==SyncID.CONTACT)return 2;
    	else if(id==SyncID.CALENDAR)return 3;
    	else if(id==SyncID.CONFIG)return 4;
    	else if(id==SyncID.NONE)return 0;
    	return -1;
    }
    public static SyncID IntToSyncID(int code)
    {
    	// Inverse of SyncIDtoInt for codes 1 to 4; any other code, including 0 and -1, maps to
    	// NONE.
    	if(code==1) return SyncID.MAIL;
    	else if(code==2) return SyncID.CONTACT;
    	else if(code==3) return SyncID.CALENDAR;
    	else if(code==4) return SyncID.CONFIG;
    	
    	
    	return SyncID.NONE;
    }
    public static String SycModeToSyncCode(SyncSrcMode mode)
    {
    	// TOW_WAY maps to the code 200.
    	if(mode==SyncSrcMode.TOW_WAY) return "200";
    	return "More Code in SycModeToSyncCode";
    }
    /**
     * NONE is the fallback that IntToSyncID returns for any code it does not recognise.
     */
    public enum SyncID{
    	MAIL,
		CONTACT,
		CALENDAR,
		CONFIG,
    	
    	NONE
    }
    
	/**
	 * CRequestSync compares these values by identity to decide whether a requested mode is
	 * actually a change.
	 */
	public enum SyncSrcMode{
		TOW_WAY,
		SLOW_SYNC,
		REPLACE,
	}
    public abstract SyncID getSyncID();
    
 	public enum SyncSrcType{
		SYNC,
		GET,
		PUT,
	}
	public enum SyncSrcFormat{
		B64,
		NORMAL,
	}
	
	public abstract String getSourceName();
	public abstract void setSourceName(String name);
	public abstract String getTargetName();
	public abstract void setTargetName(String name);
	
	//DATA  B64
	public abstract SyncSrcFormat getEncodingFormat();
	public abstract void setEncodingFormat(SyncSrcFormat format);
	
	public abstract SyncSrcType getSyncType();
	public abstract void setSyncType(SyncSrcType ty);
	public abstract SyncSrcMode getSyncMode();
	public abstract void setSyncMode(SyncSrcMode md);

	//Source Properties
	//테이블상의 마지막 Anchor
	public abstract String getLastAnchor();
	public abstract void setLastAnchor(String anchor);
	public abstract String getNextAnchor();
	public abstract void setNextAnchor(String anchor);
	/**
	 * CRequestSync passes this value to progress as the mode string when the source begins.
	 */
	public abstract String getInclusive();
	
	public abstract String getDataSize();
	public abstract void setDataSize(String size);
	public abstract String getDataAge();
	public abstract void setDataAge(String age);
	
	/**
	 * Called by CRequestSync just after progress is told that the source began; the int it returns
	 * is not used there.
	 */
	public abstract int Begine() throws CExceptionSrc;
	public abstract ArrayList<CSyncUnit> GetSyncAllKey() throws CExceptionSrc;
	
	public abstract void ChangeSyncMode(
			SyncSrcMode oldm,
			SyncSrcMode newm) throws CExceptionSrc;
	//To Server
	public abstract  CSyncUnit getStartNewItem() throws CExceptionSrc;
	/**
	 * Together with getStartNewItem this works like a cursor, first and then following items;
	 * CRequestSync reads null as no item and skips progress for it. The update and delete pairs
	 * follow the same pattern.
	 */
	public abstract  CSyncUnit getNextNewItem() throws CExceptionSrc;
	/**
	 * Receives the outcome for the item sent under bsKey, with succ passed through from
	 * CRequestSync.
	 */
	public abstract  void RcvNewItem(String bsKey,boolean succ);
	public abstract  CSyncUnit getStartUpdateItem() throws CExceptionSrc;
	public abstract  CSyncUnit getNextUpdateItem() throws CExceptionSrc;
	public abstract  void RcvUpdateItem(String bsKey,boolean succ);
	public abstract  CSyncUnit getStartDeleteItem() throws CExceptionSrc;
	public abstract  void RcvDeleteItem(String bsKey,boolean succ);
	public abstract  CSyncUnit getNextDeleteItem() throws CExceptionSrc;
	//To Client
	public abstract  String NewByServer(CSyncUnit Recv) throws CExceptionSrc;
	/**
	 * For all three ByServer methods, the returned string is passed to progress as the detail of
	 * the applied item.
	 */
	public abstract  String UpdateByServer(CSyncUnit Recv) throws CExceptionSrc;
	public abstract  String DeleteByServer(CSyncUnit Recv) throws CExceptionSrc;
	
	/**
	 * CRequestSync ignores the int returned here; Sync is the same flag that progress received
	 * just before.
	 */
	public abstract int End(boolean Sync) throws CExceptionSrc;
    //포스트방식 데이터 받을때 쓰인다. 읽기 전용
    public abstract CSyncUnit GetRequest() throws CExceptionSrc;
    public abstract void  Requests(CSyncUnit unit) throws CExceptionSrc;
	
    //mink Connector
    public abstract void setSyncConnector(ISyncConnector conn);
    public abstract ISyncConnector getSyncConnector();

	//Sync Manager
    public abstract APelteToManager  getSyncManager();
    public abstract void  setSyncManager(APelteToManager a);
}
