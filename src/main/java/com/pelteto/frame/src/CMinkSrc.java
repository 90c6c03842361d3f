/*
 * Keeps the settings of one sync source (names, encoding format, sync type and mode, anchors, data
 * age and size, an inclusive filter) and hands all item work to an APelteToManager set through
 * setSyncManager. Calls follow an order: the manager is set first, Begine opens "Mink.db" with the
 * stored context, the start/next pairs walk local new, updated and deleted items, the ByServer
 * methods apply server changes, the Rcv methods report results, and End closes and drops the
 * manager. Manager failures in the ByServer methods are logged and come back as a null key.
 */
package com.pelteto.frame.src;

import com.solnoza.CMinkLogMan;
import com.pelteto.frame.CSyncUnit;
import com.pelteto.frame.ISyncConnector;

import java.util.ArrayList;

/**
 * local implement of {@link AMinkSrc}
 */
public class CMinkSrc extends AMinkSrc {

	protected String m_sSrcName = null;
	protected String m_sTargetName =null;
	/**
	 * Defaults until a setter changes them: B64 encoding, SYNC type, TOW_WAY mode.
	 */
	protected SyncSrcFormat m_srcFormat = SyncSrcFormat.B64;
	protected SyncSrcType m_srcType = SyncSrcType.SYNC;
	protected SyncSrcMode m_srcMode = SyncSrcMode.TOW_WAY;
	protected String m_sLastAnchor;
	protected String m_sNextAnchor;
	/**
	 * Set only by the constructor; when non-null, each getStart method returns null, so no local
	 * new, updated or deleted items are offered.
	 */
	protected String m_sInclusive;
	/**
	 * Passed to the manager when Begine opens the store.
	 */
	protected Object mContext;
	protected String m_sDataAge;
	protected String m_sDataSize;
	/**
	 * Null until setSyncManager is called and again after End; Begine, the item, ByServer and Rcv
	 * methods use it without a null check, so it must be set before them.
	 */
	protected APelteToManager mManager;
	protected ISyncConnector       m_SyncConnector;
	
	@Override
	public SyncID getSyncID() {
		return null;
	}

	@Override
	public String getSourceName() {
		return m_sSrcName;
	}

	@Override
	public void setSourceName(String sSrcName) {
		m_sSrcName = sSrcName;

	}

	@Override
	public String getTargetName() {
		return m_sTargetName;
	}

	@Override
	public void setTargetName(String sTargetName) {
		m_sTargetName =sTargetName;

	}

	@Override
	public SyncSrcFormat getEncodingFormat() {
		return m_srcFormat;
	}

	@Override
	public void setEncodingFormat(SyncSrcFormat mediaFormat) {
		m_srcFormat = mediaFormat;
	}

	@Override
	public SyncSrcType getSyncType() {
		return m_srcType;
	}

	@Override
	public void setSyncType(SyncSrcType srcType) {
		m_srcType = srcType;

	}

	@Override
	public SyncSrcMode getSyncMode() {
		return m_srcMode;
	}

	@Override
	public void setSyncMode(SyncSrcMode srcMode) {
		m_srcMode = srcMode;

	}

	@Override
	public String getLastAnchor() {
		return m_sLastAnchor;
	}

	@Override
	public void setLastAnchor(String sAnchor) {
		m_sLastAnchor = sAnchor;
	}

	@Override
	public String getNextAnchor() {
		return m_sNextAnchor;
	}

	@Override
	public void setNextAnchor(String sAnchor) {
		m_sNextAnchor = sAnchor;
	}
	
	/**
	 * Anchors, data age and size start null; sInclusive is kept as given, so passing null allows
	 * local item enumeration.
	 */
	public CMinkSrc(Object context,String sInclusive){
		mContext=context;
		
		m_sLastAnchor = null;
		m_sNextAnchor = null;
		m_sDataAge = null;
		m_sDataSize =null;
		m_sInclusive =sInclusive;
	}

	@Override
	public String getDataAge() {
		return m_sDataAge;
	}

	@Override
	public String getDataSize() {
		return m_sDataSize;
	}

	@Override
	public void setDataAge(String sDataAge) {
		m_sDataAge =sDataAge;
	}

	@Override
	public void setDataSize(String sDataSize) {
		m_sDataSize =sDataSize;
	}

	/**
	 * Returns -1 when the manager fails to open "Mink.db" with the context and 0 when it opens;
	 * the manager must already be set.
	 */
	@Override
	public int Begine() {
		if (!mManager.Open("Mink.db",mContext)){
			return -1;
		}
		return 0;
	}
	

	
	@Override
	public void ChangeSyncMode(SyncSrcMode oMode, SyncSrcMode nMode) {
		setSyncMode(nMode);
		// a slow sync starts from scratch, so the tracked items are dropped
		if (nMode==SyncSrcMode.SLOW_SYNC ){
			mManager.DeleteAllItem("slowsync");
		}

	}
	
	@Override
	public ArrayList<CSyncUnit> GetSyncAllKey() {
		return null;
	}


	
	/**
	 * Starts the manager's walk over new local items, which getNextNewItem continues; a non-null
	 * inclusive value makes it return null at once.
	 */
	@Override
	public CSyncUnit getStartNewItem() {
		CMinkLogMan.WriteI("getStartNewItem");
		if (m_sInclusive!=null) return null;
		return mManager.getStartNewItem();		
	}
	
	@Override
	public CSyncUnit getNextNewItem() {
		CMinkLogMan.WriteI("getNextNewItem");
		return mManager.getNextNewItem();
	}


	@Override
	public CSyncUnit getStartUpdateItem() {
		CMinkLogMan.WriteI("getStartUpdateItem");
		if (m_sInclusive!=null) return null;
		return mManager.getStartUpdateItem();
	}
	
	@Override
	public CSyncUnit getNextUpdateItem() {
		CMinkLogMan.WriteI("getNextUpdateItem");
		return mManager.getNextUpdateItem();
	}


	@Override
	public CSyncUnit getStartDeleteItem() {
		CMinkLogMan.WriteI("getStartDeleteItem");
		if (m_sInclusive!=null) return null;
		return mManager.getStartDeleteItem();
	}
	

	@Override
	public CSyncUnit getNextDeleteItem() {
		CMinkLogMan.WriteI("getNextDeleteItem");
		return mManager.getNextDeleteItem();
	}


	/**
	 * Returns the key the manager gives for the stored item, or null when the manager throws
	 * CExceptionSrc, whose code and message are logged; other exceptions pass through to the
	 * caller.
	 */
	@Override
	public String NewByServer(CSyncUnit unit) {
		String sKey = null;
		CMinkLogMan.WriteI("NewByServer Key="+unit.getKey());
		
		try {
			sKey = mManager.NewByServer(unit);
		} catch (CExceptionSrc e) {
			CMinkLogMan.WriteE((int)e.getCode(), e.getMessage());
		}
		return sKey;
	}
	
	/**
	 * Same error handling as NewByServer: a CExceptionSrc is logged and yields a null key.
	 */
	@Override
	public String UpdateByServer(CSyncUnit unit){
		CMinkLogMan.WriteI("UpdateByServer Key="+unit.getKey());
		String sKey = null;
		try {
			// Unlike the new and delete paths, an update also hands the manager the item's key.
			sKey = mManager.UpdateByServer(unit,unit.getKey());
		} catch (CExceptionSrc e) {
			CMinkLogMan.WriteE((int)e.getCode(), e.getMessage());
		}
		return sKey;
	}
	

	@Override
	public String DeleteByServer(CSyncUnit unit) {	
		CMinkLogMan.WriteI("DeleteByServer Key="+unit.getKey());
		String sKey = null;
		try {
			sKey = mManager.DeleteByServer(unit);
		} catch (CExceptionSrc e) {
			CMinkLogMan.WriteE((int)e.getCode(), e.getMessage());
		}
		return sKey;		
	}


	/**
	 * Closes the manager and clears the field, so a second End skips the close and still returns
	 * 0.
	 */
	@Override
	public int End(boolean bOk) {
		if (mManager!=null) {
			mManager.Close();
			mManager=null;
		}
		return 0;
	}

	@Override
	public CSyncUnit GetRequest() {
		return null;
	}

	@Override
	public void Requests(CSyncUnit unit) {

	}

	/**
	 * The Rcv methods build and write their log line only at log level 2 or higher, then pass the
	 * key and flag to the manager.
	 */
	@Override
	public void RcvDeleteItem(String sKey,boolean bNeed) {
		if (CMinkLogMan.getLogLevel()>1){
			CMinkLogMan.WriteI("RcvDeleteItem Key="+sKey+" "+bNeed);
		}
		mManager.RcvDeleteItem(sKey,bNeed);
	}

	@Override
	public void RcvNewItem(String sKey,boolean bNeed) {
		if (CMinkLogMan.getLogLevel()>1){
			CMinkLogMan.WriteI("RcvNewItem Key="+sKey+" "+bNeed);
		}
		mManager.RcvNewItem(sKey,bNeed);
	}

	@Override
	public void RcvUpdateItem(String sKey,boolean bNeed) {
		if (CMinkLogMan.getLogLevel()>1){
			CMinkLogMan.WriteI("RcvUpdateItem Key="+sKey+" "+bNeed);
		}
		mManager.RcvUpdateItem(sKey,bNeed);
	}

	@Override
	public String getInclusive() {
		return m_sInclusive;
	}

	@Override
	public ISyncConnector getSyncConnector() {
		return m_SyncConnector;
	}

	@Override
	public void setSyncConnector(ISyncConnector connector) {
		m_SyncConnector =connector;
	}

	@Override
	public APelteToManager getSyncManager() {
		return mManager;
	}

	@Override
	public void setSyncManager(APelteToManager manager) {
		mManager = manager;
	}
	
	
}
