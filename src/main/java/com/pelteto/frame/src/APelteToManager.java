/*
 * Defines the abstract store behind a source. It is opened by name with a context object and saves
 * items received from the server. It hands out pending new, updated and deleted items through
 * start and next pairs, takes back acknowledgements by key, and lists stored items.
 * beginTrangaction and endTrangaction bracket a batch of changes, and the end call takes a success
 * flag.
 */
package com.pelteto.frame.src;

import com.pelteto.frame.CSyncUnit;

import java.util.ArrayList;

public abstract class APelteToManager {
	public abstract boolean Open(String name,Object context);
	public abstract void Close();
	public abstract boolean DeleteAllItem(Object others);
	public abstract boolean DeleteItem(Object others);
	public abstract boolean DeleteItemSoft(Object others);
	//서버로부터 수신된데이터 저장
	public abstract String NewByServer(CSyncUnit out) throws CExceptionSrc;
	/**
	 * Unlike the source's UpdateByServer, this takes a key string alongside the received unit.
	 */
	public abstract String UpdateByServer(CSyncUnit out,String Key) throws CExceptionSrc;
	public abstract String DeleteByServer(CSyncUnit out) throws CExceptionSrc;	
	public abstract CSyncUnit getStartNewItem() ;
	public abstract CSyncUnit getNextNewItem();
	public abstract CSyncUnit getStartUpdateItem();
	public abstract CSyncUnit getNextUpdateItem();
	public abstract CSyncUnit getStartDeleteItem();
	public abstract CSyncUnit getNextDeleteItem();
	public abstract String getMaxUpdated();
	public abstract void RcvDeleteItem(String key,boolean succ) ;
	public abstract void RcvNewItem(String key,boolean succ) ;
	public abstract void RcvUpdateItem(String key,boolean succ);	

	public abstract ArrayList<AMinkInfo> GetAllItem(int mailtype,Object others);
	public abstract Object GetAllItemCursor(int mailtype,Object others);
	public abstract int GetNotReadMailCount();
	
	// SyncManager BeganTran & EndTran
	public abstract void beginTrangaction();
	public abstract void endTrangaction(boolean successful);
}
