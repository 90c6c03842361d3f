/*
 * Runs delete, insert, update and query requests against a ContentResolver in one of three modes
 * fixed at construction. Blocking calls the resolver on the caller's thread and returns its
 * result. MassageHandler and DirectCall start a worker thread and return 0 or null at once; the
 * worker later posts the outcome to the given Handler. String arguments travel as ContentValues
 * keyed "0", "1", ... in array order. Failures arrive as SQLException messages of the form
 * "code|text", which are split and passed to OnError to decide between rethrowing and swallowing.
 * m_status and m_thread are shared by the caller and the current worker.
 */
package com.cysaza.core.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minkhttp.CHttpRequest;
import com.pelteto.minkml.CRMConnect;

public class CRMProveriderWrapper 
{   
	// Handler 消息号的倍数
	private int m_nMsgHandle = 1;
	/**
	 * Both worker classes call sendMessage on this from their own thread, so results are handled
	 * on this Handler's Looper.
	 */
	protected Handler  m_handler;
	/**
	 * Written by the caller and by workers in their finally block. ThreadExecute and
	 * ThreadDirectCallExecute read it to decide whether a previous worker must be stopped first.
	 */
	private ProviderStatus	   m_status;
	
	/**
	 * Null before any DirectCall Select has run, and after Stop or Close.
	 */
	public CRMConnect getRMConnect() {
		return m_directCallProvide;
	}	
	/**
	 * Stops the DirectCall connection and clears the reference, so a repeated Stop or Close does
	 * nothing until another DirectCall Select runs.
	 */
	public void Stop() {
		if (m_directCallProvide != null){
			m_directCallProvide.Stop();
			m_directCallProvide = null;
		}
	}
	
	/**
	 * Unlike Stop, this only drops the reference and does not call Stop on the connection.
	 */
	public void Close() {
		if (m_directCallProvide != null){
			m_directCallProvide = null;
		}
	}
	
	public ProviderStatus getStatus() {
		return m_status;
	}
	
	
	/**
	 * Status starts Idle. In MassageHandler mode a QueryThread is created but not started, and
	 * ThreadExecute replaces it on each request. m_nMsgHandle stays 1, so the message codes are
	 * 9091, 9092 and 9093.
	 */
	public CRMProveriderWrapper(Context pContext, ContentResolver provider, ProviderMode mode, Handler handler) {
		this.mContext = pContext;
		m_thread = null;
		m_provider = provider;
		m_mode = mode;
		this.m_handler = handler;
		m_status = ProviderStatus.Idle;
		if (m_mode == ProviderMode.MassageHandler) {
			m_thread = new QueryThread();
		}
	}
	
	/**
	 * Also sets the multiplier for message codes. With msgHandle 3, results arrive as 27273 for
	 * queries, 27276 for changes and 27279 for errors, so wrappers with different multipliers can
	 * be told apart on one Handler.
	 */
	public CRMProveriderWrapper(Context pContext, ContentResolver provider, ProviderMode mode, Handler handler, int msgHandle) {
		this.mContext = pContext;
		m_thread = null;
		m_provider = provider;
		m_mode = mode;
		this.m_handler = handler;
		m_nMsgHandle = msgHandle;
		m_status = ProviderStatus.Idle;
		if (m_mode == ProviderMode.MassageHandler) {
			m_thread = new QueryThread();
		}
	}
	
	// 返回 true 时继续抛出错误，返回 false 时忽略错误
	protected boolean OnError(int code, String err)
	{
		// By default every error is kept: Blocking calls rethrow and workers post an error
		// message. A subclass returning false makes Blocking calls return the code and workers
		// post nothing.
		return true;
	}
	
	
	
	
	
	/**
	 * In Blocking mode this returns the resolver's count. In the threaded modes, where becomes the
	 * single element of sSQL, ExecuteChange later uses it as the delete selection, and this method
	 * returns 0 at once.
	 */
	public int delete(Uri uri,  String where) throws SQLException
	{
		int provider_result = 0;
		
		// Blocking Mode
		if (m_mode == ProviderMode.Blocking)
		{
			m_status = ProviderStatus.Running;
			try
			{
				provider_result = m_provider.delete(uri, where, null);	
			}
			catch(SQLException e)
			{
				// For the message "42|no table", nSplit is 2 and errCode becomes 42. A message
				// without '|' keeps errCode -1.
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				// Whether the exception is rethrown or the code is returned, finally resets the
				// status to Idle.
				if (OnError(errCode,  e.getMessage()))
				{ 
					throw e;
				}
				else
				{
					// With OnError false, the caller gets the parsed code (for example -1) instead
					// of a row count.
					return errCode;
				}	
			}	
			finally
			{
				m_status = ProviderStatus.Idle;	
			}	
			
		}
		else	
		// Message Mode
		if ( m_mode == ProviderMode.MassageHandler)
		{								
			String[] szParams = new String[1];
			szParams[0] = where; 
			ThreadExecute(QueryMode.Delete, uri, szParams, null, null);				
		}
		else
		if ( m_mode == ProviderMode.DirectCall)
		{
			String[] szParams = new String[1];
			szParams[0] = where; 
			ThreadDirectCallExecute(QueryMode.Delete, uri, szParams, null, null);
		}
		
		// This is 0 in the threaded modes; the real count reaches the Handler as an Integer under
		// code 9092 times m_nMsgHandle.
		return provider_result;	
	}	
	
	/**
	 * Each string is stored under its index, so {"a","b"} becomes "0"="a" and "1"="b";
	 * CRMProvider.Execute reads them back in that order.
	 */
	public int insert(Uri uri, String[] where) throws SQLException
	{
		int provider_result = 0;
		
		// Blocking Mode
		if (m_mode == ProviderMode.Blocking)
		{
			m_status = ProviderStatus.Running;
			ContentValues values = new ContentValues();
			
			
			int nIndex = 0;
			for(String var : where)
			{
				values.put(Integer.toString(nIndex++), var);
			}
			
			try
			{
				// The returned Uri is ignored and success is reported as 1.
				m_provider.insert(uri, values);
				return 1;
			}
			catch(SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				if (OnError(errCode,  e.getMessage()))
				{ 
					throw e;
				}
				else
				{
					return errCode;
				}	
			}	
			finally
			{
				m_status = ProviderStatus.Idle;	
			}	
			
		}
		else	
		// Message Mode
		if ( m_mode == ProviderMode.MassageHandler)
		{									
			ThreadExecute(QueryMode.Insert, uri, where, null, null);				
		}
		else
		if ( m_mode == ProviderMode.DirectCall)
		{
			ThreadDirectCallExecute(QueryMode.Insert, uri, where, null, null);
		}
		
		// Reached whenever the mode is not Blocking, so the result is 0.
		return provider_result;			
	}
	
	/**
	 * Wraps the value in a one-element array, so in Blocking mode it is sent under key "0".
	 */
	public int insert(Uri uri, String fieldName) throws SQLException
	{					
		String[] fieldNames = new String[1];
		fieldNames[0] = fieldName;
		return insert(uri, fieldNames);
	}	
	
	
	/**
	 * Packs the values the same way as insert and sends them with no selection; success returns 1.
	 */
	public int update(Uri uri, String[] where) throws SQLException
	{
		int provider_result = 0;
		
		// Blocking Mode
		if (m_mode == ProviderMode.Blocking)
		{
			m_status = ProviderStatus.Running;
			ContentValues values = new ContentValues();
			
			
			int nIndex = 0;
			for(String var : where)
			{
				values.put(Integer.toString(nIndex++), var);
			}
			
			try
			{
				m_provider.update(uri, values, null, null);
				return 1;
			}
			catch(SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				if (OnError(errCode,  e.getMessage()))
				{ 
					throw e;
				}
				else
				{
					return errCode;
				}	
			}	
			finally
			{
				m_status = ProviderStatus.Idle;	
			}	
			
		}
		else	
		// Message Mode
		if ( m_mode == ProviderMode.MassageHandler)
		{									
			ThreadExecute(QueryMode.Update, uri, where, null, null);				
		}
		else
		if ( m_mode == ProviderMode.DirectCall)
		{
			ThreadDirectCallExecute(QueryMode.Update, uri, where, null, null);
		}
		
		return provider_result;			
	}
	
	public int update(Uri uri, String fieldName) throws SQLException
	{					
		String[] fieldNames = new String[1];
		fieldNames[0] = fieldName;
		return update(uri, fieldNames);
	}
	
	
	
	/**
	 * In Blocking mode, columns is the projection. In the threaded modes, a one-element array is
	 * sent as the selection with a null projection, while a longer array stays the projection.
	 */
	public Cursor query(Uri uri, String[] columns) throws SQLException
	{			
		Cursor curs = null;		
		
		// Blocking Mode
		if (m_mode == ProviderMode.Blocking)
		{
			m_status = ProviderStatus.Running;
			try
			{
				curs =  m_provider.query(uri, columns, null, null, null);
				return curs;
			}
			catch(SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				if (OnError(errCode,  e.getMessage()))
				{ 
					throw e;
				}
				else
				{
					return null;
				}	
			}	
			finally
			{
				m_status = ProviderStatus.Idle;	
			}	
			
		}
		else	
		// Message Mode
		if ( m_mode == ProviderMode.MassageHandler)
		{									
			// filterArgs and orderBy are null here, so the worker queries with no selection
			// arguments and no sort order.
			ThreadExecute(QueryMode.Select, uri, columns, null, null);				
		}
		else
		if ( m_mode == ProviderMode.DirectCall)
		{									
			ThreadDirectCallExecute(QueryMode.Select, uri, columns, null, null);				
		}
		
		return curs;			
	}
	
	
	
	/**
	 * In Blocking mode, filters is the projection, filterArgs the selection arguments and orderBy
	 * the sort order, and the selection is always null. In the threaded modes, a one-element
	 * filters array becomes the selection instead.
	 */
	public Cursor query(Uri uri, String[] filters, String[] filterArgs, String orderBy) throws SQLException
	{
		Cursor curs = null;		
		
		// Blocking Mode
		if (m_mode == ProviderMode.Blocking)
		{
			m_status = ProviderStatus.Running;
			try
			{
				curs =  m_provider.query(uri, filters, null, filterArgs, orderBy);
				return curs;
			}
			catch(SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				if (OnError(errCode,  e.getMessage()))
				{ 
					throw e;
				}
				else
				{
					return null;
				}	
			}	
			finally
			{
				m_status = ProviderStatus.Idle;	
			}	
			
		}
		else	
		// Message Mode
		if ( m_mode == ProviderMode.MassageHandler)
		{									
			ThreadExecute(QueryMode.Select, uri, filters, filterArgs, orderBy);				
		}
		else
		if ( m_mode == ProviderMode.DirectCall)
		{
			ThreadDirectCallExecute(QueryMode.Select, uri, filters, filterArgs, orderBy);
		}
		
		return curs;		
	}
	
	/**
	 * The single string goes as a one-element array, so Blocking mode sends it as the projection
	 * and the threaded modes send it as the selection.
	 */
	public Cursor query(Uri uri, String filters) throws SQLException
	{		
		String[] ss = new String[1];
		ss[0] = filters;
		return query(uri, ss);		
	}	
	
	/**
	 * Both strings become one-element arrays, so filterArgs is a single selection argument.
	 */
	public Cursor query(Uri uri, String filters, String filterArgs, String orderBy) throws SQLException
	{		
		String[] ss1 = new String[1];
		ss1[0] = filters;
		
		String[] ss2 = new String[1];
		ss2[0] = filterArgs;			
		return query(uri, ss1, ss2, orderBy);		
	}		
	
	public Cursor query(Uri uri, String filters, String filterArgs) throws SQLException
	{		
		String[] ss1 = new String[1];
		ss1[0] = filters;
		
		String[] ss2 = new String[1];
		ss2[0] = filterArgs;			
		return query(uri, ss1, ss2, null);		
	}

	
	/**
	 * Chooses which provider call a worker makes.
	 */
	protected enum QueryMode
	{
		Select,
		Update,
		Insert,
		Delete
	};

	/**
	 * Stopping is set only while a new threaded request waits for the running worker to end.
	 */
	public enum ProviderStatus 
	{
		Idle,
		Running,
		Stopping
	}

	
	public enum ProviderMode 
	{
		Blocking,
		MassageHandler,
		DirectCall
	}	
	
	/**
	 * Assigned only in QueryDirectCallThread's Select branch, on the worker thread, and each
	 * assignment replaces the earlier connection.
	 */
	private CRMConnect m_directCallProvide;
	protected Context mContext = null;
	/**
	 * Holds only the latest worker, so only the latest request can be flagged, joined or
	 * interrupted.
	 */
	private Thread			 m_thread;
	
	private ContentResolver  m_provider;
	private ProviderMode 	 m_mode;
	
	
	
	// Both worker threads run insert, delete and update as those provider calls.
	int ExecuteChange(QueryMode mode, Uri uri, String[] sSQL, ContentValues values)
	{
		if (mode == QueryMode.Insert)
		{
			m_provider.insert(uri, values);
			return 1;
		}
		// Delete uses the first string as its selection; the packed values go unused.
		if (mode == QueryMode.Delete)
			return m_provider.delete(uri, sSQL[0], null);
		// Update is the fallback for every mode other than Insert and Delete.
		return m_provider.update(uri, values, null, null);
	}
	
	/**
	 * Worker for MassageHandler mode. ThreadExecute fills the public fields before start. run
	 * makes one resolver call and turns its result or error into a single Message, unless
	 * bRequestStop has been set by the time finally runs.
	 */
	protected class QueryThread extends Thread
	{			
		public QueryMode SQLMode;
		public Uri uri;
		public String[] sSQL;
		public String[] sParam;		
		public String sMoreInfo = null;
		public boolean	 bRequestStop = false;
		
		@SuppressWarnings("deprecation")
		public void run()
		{															
			super.run();
			// what stays 0 unless a branch below fills it; finally uses that to decide whether to
			// send.
			Message msg = new Message();
			
			try
			{						
				if (this.SQLMode == QueryMode.Select)
				{
					Cursor query_result = null;				
					// One string is the selection with no projection; two or more form the
					// projection with no selection.
					if (sSQL.length == 1)
					{					
						query_result = m_provider.query(this.uri, null, sSQL[0], sParam, sMoreInfo);
						msg.what = 9091*m_nMsgHandle;
						msg.obj = query_result;	
					}						
					else
					{					
						query_result = m_provider.query(this.uri , sSQL, null, sParam, sMoreInfo);
						msg.what = 9091*m_nMsgHandle;
						msg.obj = query_result;					
					}
				}
				else					
				if ((this.SQLMode == QueryMode.Insert) ||
					(this.SQLMode == QueryMode.Update) ||
					(this.SQLMode == QueryMode.Delete))
				{
					int provider_result = 0;
						
					int nIndex = 0;
					ContentValues values = new ContentValues();
					
					// Packs sSQL as "0", "1", ... for insert and update.
					for(String var : sSQL)
					{
						values.put(Integer.toString(nIndex++), var);
					}
								
					provider_result = ExecuteChange(this.SQLMode, this.uri, sSQL, values);
					msg.what = 9092*m_nMsgHandle;
					msg.obj = new Integer(provider_result);				
				}
				 
			} 
			catch( SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				// Returning still runs finally. msg.what is 0 there, so the status goes back to
				// Idle but nothing is sent.
				if (!OnError(errCode,  e.getMessage()))
				{ 
					return;
				}
				
				// The error text goes both into the Bundle under "Error" and into obj, under code
				// 9093 times m_nMsgHandle.
				Bundle data = new Bundle();					
				msg.what = 9093 * m_nMsgHandle;
				data.putString("Error", e.getMessage());
				msg.setData(data);							
				msg.obj = e.getMessage();				
				
			}
			catch(Exception e)
			{
				// An exception without a message falls back to toString, so there is always text
				// to split.
				String sError = e.getMessage() != null ? e.getMessage() : e.toString();
				int nSplit = sError.indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( sError.substring(0, nSplit));				
				
				if (!OnError(errCode,  sError))
				{ 
					return;
				}
				
				Bundle data = new Bundle();					
				msg.what = 9093 * m_nMsgHandle;
				data.putString("Error", sError);
				msg.setData(data);							
				msg.obj = sError;
			}
			
			finally
			{
				// A worker told to stop neither resets the status nor posts, so a superseded
				// request never reaches the Handler.
				if (!bRequestStop) 
				{
					m_status = ProviderStatus.Idle;					
					// Skips the send when no branch set what, for example when SQLMode is null.
					if (msg.what != 0)
						m_handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Worker for DirectCall mode. Select bypasses the ContentResolver: it opens its own connection
	 * and calls CRMProvider.queryEx, so the Cursor gets no notification Uri. Insert, update and
	 * delete still go through the resolver via ExecuteChange.
	 */
	protected class QueryDirectCallThread extends Thread
	{			
		public QueryMode SQLMode;
		public Uri uri;
		public String[] sSQL;
		public String[] sParam;		
		public String sMoreInfo = null;
		public boolean	 bRequestStop = false;
		
		@SuppressWarnings("deprecation")
		public void run()
		{															
			super.run();
			Message msg = new Message();
			
			try
			{						
				if (this.SQLMode == QueryMode.Select)
				{
					Cursor query_result = null;				
					if (sSQL.length == 1)
					{
						// The server URL is the decoded path segment 2 of the uri. The connection
						// is kept in m_directCallProvide so that getRMConnect and Stop can reach
						// it.
						m_directCallProvide =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
						
						query_result = CRMProvider.queryEx(m_directCallProvide, this.uri, null, sSQL[0], sParam, sMoreInfo);
						msg.what = 9091*m_nMsgHandle;
						msg.obj = query_result;	
					}						
					else
					{
						m_directCallProvide =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
						
						query_result = CRMProvider.queryEx(m_directCallProvide, this.uri , sSQL, null, sParam, sMoreInfo);
						msg.what = 9091*m_nMsgHandle;
						msg.obj = query_result;					
					}
				}
				else					
				if ((this.SQLMode == QueryMode.Insert) ||
					(this.SQLMode == QueryMode.Update) ||
					(this.SQLMode == QueryMode.Delete))
				{
					int provider_result = 0;
						
					int nIndex = 0;
					ContentValues values = new ContentValues();
					
					for(String var : sSQL)
					{
						values.put(Integer.toString(nIndex++), var);
					}
								
					// Writes share ExecuteChange with QueryThread, so they go through the resolver
					// and the provider's own connection.
					provider_result = ExecuteChange(this.SQLMode, this.uri, sSQL, values);
					msg.what = 9092*m_nMsgHandle;
					msg.obj = new Integer(provider_result);				
				}
				 
			} 
			catch( SQLException e)
			{
				int nSplit = e.getMessage().indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( e.getMessage().substring(0, nSplit));				
				
				if (!OnError(errCode,  e.getMessage()))
				{ 
					return;
				}
				
				Bundle data = new Bundle();					
				msg.what = 9093 * m_nMsgHandle;
				data.putString("Error", e.getMessage());
				msg.setData(data);							
				msg.obj = e.getMessage();				
				
			}
			catch(Exception e)
			{
				String sError = e.getMessage() != null ? e.getMessage() : e.toString();
				int nSplit = sError.indexOf("|");
				int errCode = -1;
				if (nSplit != -1) errCode = Integer.parseInt( sError.substring(0, nSplit));				
				
				if (!OnError(errCode,  sError))
				{ 
					return;
				}
				
				Bundle data = new Bundle();					
				msg.what = 9093 * m_nMsgHandle;
				data.putString("Error", sError);
				msg.setData(data);							
				msg.obj = sError;
			}
			
			finally
			{
				// Same rule as in QueryThread: a stopped worker neither resets the status nor
				// posts.
				if (!bRequestStop) 
				{
					m_status = ProviderStatus.Idle;					
					if (msg.what != 0)
						m_handler.sendMessage(msg);
				}
			}
		}
	}	
	
	
	/**
	 * Whenever the status is not Idle, m_thread must hold a QueryThread, because the cast below
	 * requires it.
	 */
	@SuppressWarnings("deprecation")
	void ThreadExecute(QueryMode mode, Uri uri, String[] sSQL, String[] sParam, String sMoreInfo)
	{
		// A non-Idle status means a worker may still be running. It is flagged, given up to 1000
		// ms to finish, then interrupted, and its finally will neither reset the status nor post.
		if (m_status != ProviderStatus.Idle)
		{
			try
			{
				m_status = ProviderStatus.Stopping;
				((QueryThread)m_thread).bRequestStop = true;				
				m_thread.join(1000);
				m_thread.interrupt();							
			} 
			catch (InterruptedException e) 
			{				
				// join throws InterruptedException when the calling thread is interrupted. The
				// status then stays Stopping and no new worker starts.
				throw new SQLException(e.getMessage());					
			}									
		}
		
		// All fields are set before start, which makes them visible to the new thread.
		m_thread = new QueryThread();
		((QueryThread)m_thread).SQLMode = mode;
		((QueryThread)m_thread).sSQL = sSQL;
		((QueryThread)m_thread).sParam = sParam;
		((QueryThread)m_thread).uri = uri;
		((QueryThread)m_thread).sMoreInfo = sMoreInfo;	
		
		// Running is set before start, so the worker's final Idle always comes after it.
		m_status = ProviderStatus.Running;
		m_thread.start();
	}
	
	/**
	 * Follows the same sequence as ThreadExecute, but m_thread must hold a QueryDirectCallThread
	 * whenever the status is not Idle.
	 */
	@SuppressWarnings("deprecation")
	void ThreadDirectCallExecute(QueryMode mode, Uri uri, String[] sSQL, String[] sParam, String sMoreInfo)
	{
		if (m_status != ProviderStatus.Idle)
		{
			try
			{
				m_status = ProviderStatus.Stopping;
				((QueryDirectCallThread)m_thread).bRequestStop = true;				
				m_thread.join(1000);
				m_thread.interrupt();							
			} 
			catch (InterruptedException e) 
			{				
				throw new SQLException(e.getMessage());					
			}									
		}
		
		m_thread = new QueryDirectCallThread();
		((QueryDirectCallThread)m_thread).SQLMode = mode;
		((QueryDirectCallThread)m_thread).sSQL = sSQL;
		((QueryDirectCallThread)m_thread).sParam = sParam;
		((QueryDirectCallThread)m_thread).uri = uri;
		((QueryDirectCallThread)m_thread).sMoreInfo = sMoreInfo;	
		
		m_status = ProviderStatus.Running;
		m_thread.start();
		
	}

}
