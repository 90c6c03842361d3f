/*
 * Stores a sync source's configuration behind plain getters and setters: mode, type, ID, encoding
 * format, last and next anchors, source and target names, and data age and size. Every operation
 * it overrides from AMinkSrc does nothing and returns 0, null or no value. As written, the class
 * carries settings but performs no synchronization of its own.
 */
package com.pelteto;

import com.pelteto.frame.CSyncUnit;
import com.pelteto.frame.ISyncConnector;
import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.APelteToManager;
import com.pelteto.frame.src.CExceptionSrc;

import java.util.ArrayList;

public class CMinkSourceConfig extends AMinkSrc {
	
	protected SyncSrcMode mSyncMode;
	protected SyncSrcType mSyncType;
	protected SyncID mSyncID;
	protected SyncSrcFormat mSyncFormat;
	/**
	 * The anchors are only stored and returned; nothing here compares or advances them.
	 */
	protected String mLastAnchor;
	protected String mNextAnchor;
	protected String mName;
	protected String mTargetName;
	protected String m_sDataAge;
	protected String m_sDataSize;
	
	public void setSyncID(SyncID _SyncID){ mSyncID = _SyncID;}
	public SyncID getSyncID() { return mSyncID;}
	

	public SyncSrcMode getSyncMode() {
		return mSyncMode;
	}
	public SyncSrcType getSyncType() {
		return mSyncType;
	}
	public String getTargetName() {
		return mTargetName;
	}
	public void setEncodingFormat(SyncSrcFormat _Format) {
		mSyncFormat = _Format;		
	}
	public void setLastAnchor(String _Anchor) {
		mLastAnchor = _Anchor;
	}
	public void setNextAnchor(String _Anchor) {
		mNextAnchor = _Anchor;

	}

	public void setSourceName(String _Name) 
	{
		mName = _Name;
	}
	public void setSyncMode(SyncSrcMode _Mode) 
	{
		mSyncMode = _Mode;
	}
	public void setSyncType(SyncSrcType _Type) 
	{
		mSyncType = _Type;
	}
	public void setTargetName(String _Name) 
	{
		mTargetName = _Name;
	}
	public SyncSrcFormat getEncodingFormat() 
	{
		return mSyncFormat;
	}
	public String getLastAnchor() 
	{
		return mLastAnchor;
	}
	public String getNextAnchor() 
	{
		return mNextAnchor;
	}
	public String getSourceName() 
	{
		return mName;
	}

	/**
	 * Age and size are kept as raw strings, with no parsing or range check.
	 */
	public String getDataAge()
	{
		return m_sDataAge;
	}
	
	public String getDataSize()
	{
		return m_sDataSize;
	}
	public void setDataAge(String _sAge)
	{
		m_sDataAge = _sAge;
	}
	
	public void setDataSize(String _sSize)
	{
		m_sDataSize = _sSize;
	}
	
	/**
	 * Begine and End both report 0 whatever happens, and End ignores _bSuccess.
	 */
	@Override
	public int Begine() throws CExceptionSrc {
		return 0;
	}

	@Override
	public void ChangeSyncMode(SyncSrcMode _OldMode, SyncSrcMode _NewMode)
			throws CExceptionSrc {

	}

	@Override
	public String DeleteByServer(CSyncUnit _oUnit) throws CExceptionSrc {
		return null;
	}

	@Override
	public int End(boolean _bSuccess) throws CExceptionSrc {
		return 0;
	}

	@Override
	public CSyncUnit GetRequest() throws CExceptionSrc {
		return null;
	}

	/**
	 * Returns null rather than an empty list, so a caller iterating the keys must test for null
	 * first.
	 */
	@Override
	public ArrayList<CSyncUnit> GetSyncAllKey() throws CExceptionSrc {
		return null;
	}

	@Override
	public String NewByServer(CSyncUnit _oUnit) throws CExceptionSrc {
		return null;
	}

	@Override
	public void Requests(CSyncUnit _oUnit) throws CExceptionSrc {

	}

	@Override
	public String UpdateByServer(CSyncUnit _oUnit) throws CExceptionSrc {
		return null;
	}

	/**
	 * Every start and next item getter returns null at once, so a walk over new, updated or
	 * deleted items ends before reaching any item.
	 */
	@Override
	public CSyncUnit getNextDeleteItem() throws CExceptionSrc {
		return null;
	}

	@Override
	public CSyncUnit getNextNewItem() throws CExceptionSrc {
		return null;
	}

	@Override
	public CSyncUnit getNextUpdateItem() throws CExceptionSrc {
		return null;
	}

	@Override
	public CSyncUnit getStartDeleteItem() throws CExceptionSrc {
		return null;
	}

	@Override
	public CSyncUnit getStartNewItem() throws CExceptionSrc {
		return null;
	}

	@Override
	public CSyncUnit getStartUpdateItem() throws CExceptionSrc {
		return null;
	}

	/**
	 * The receive callbacks ignore both the key and the success flag.
	 */
	@Override
	public void RcvDeleteItem(String _sKey, boolean _bSuccess) {

	}

	@Override
	public void RcvNewItem(String _sKey, boolean _bSuccess) {

	}

	@Override
	public void RcvUpdateItem(String _sKey, boolean _bSuccess) {

	}

	@Override
	public String getInclusive() {
		return null;
	}

	@Override
	public ISyncConnector getSyncConnector() {
		return null;
	}

	/**
	 * The connector and manager setters discard their argument, so the matching getters still
	 * return null right after a set.
	 */
	@Override
	public void setSyncConnector(ISyncConnector _oConnector) {

	}
	@Override
	public APelteToManager getSyncManager() {
		return null;
	}

	@Override
	public void setSyncManager(APelteToManager _oManager) {
		
	}
	

}
