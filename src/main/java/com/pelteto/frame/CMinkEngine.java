/*
 * Runs the queued sync requests in order, one source at a time, driving each source's connector
 * and passing the results to the request as item events and to the optional progress listener.
 * Initialize must supply the settings and network object before ChangedConfig or a full sync runs.
 * For each source, either one item's detail is fetched by its inclusive id, or a full sync fills a
 * map whose entries each pick a transaction in the shared record set to walk. Per-source failures
 * are stored as a code plus the last error, and EndSync is reported once at the end.
 */
package com.pelteto.frame;

import com.solnoza.CMinkLogMan;
import com.minkhttp.ASendDataToServer;
import com.minkhttp.CExceptionNetwork;
import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.CExceptionSrc;
import com.pelteto.minkml.CMinkException;
import com.pelteto.minkml.CRMRecordSet;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * MinkSync에서 사용하는 동기화 클래스
 */
public class CMinkEngine implements ISyncEngine {
	
	/** 동기화를 실서 진행도를 나타내는 값 */
	protected IProgress m_syncProgress = null;
	/**
	 * Progress may stay null; every use in Synchronize is guarded, and a null listener means a
	 * stop is never requested.
	 */
	public void setSyncProgress( IProgress p_Progress){ m_syncProgress = p_Progress; }

	/** 오류메세지 */
	protected String m_sLastError;
	public void setLastError( String p_sLastError){ m_sLastError = p_sLastError; }
	public String getLastError(){ return m_sLastError;}
	
	/** CSyncSession로 데이터를 전송 */
	protected ASendDataToServer m_NetObject;

	/** 동기화 요청들에 대한 리스트 */
	protected ArrayList<CRequestSync>	m_lstSync;
	
	/** 환경설정 클래스 */
	protected ASettings				m_Settings = null;
	public ASettings getSettings(){ return m_Settings;}
	
	/**
	 * Creates the request list, so AddSyncUnit can be called right after construction.
	 */
	public CMinkEngine(){		
		ClearSyncUnit();
	}
	
	/** 동기화 요청을 추가 */
	public void AddSyncUnit(CRequestSync p_cRequestSync){
		m_lstSync.add(p_cRequestSync);		
	}
	
	/** 모든 동기화 요청을 삭제 */
	public void ClearSyncUnit(){
		// Resets the error text, so a later run with no failure reports an empty message to
		// EndSync.
		setLastError("");
		
		if(m_lstSync!=null)
			m_lstSync.clear();
		
		m_lstSync = new ArrayList<CRequestSync>(1);
	}
		
	/** 엔진 클래스를 초기화 */
	public void Initialize(ASettings p_Settings, ASendDataToServer p_NetObject){
		// ChangedConfig dereferences both without checks, and a full sync passes m_Settings to the
		// connector.
		m_Settings 			= p_Settings;
		m_NetObject			= p_NetObject;
	}
	
	@Override
	protected void finalize() throws Throwable
	{	
		super.finalize();
	}
		
	/** 환경설정 파일이나 값이 변경되었을 경우 호출  */
	public void ChangedConfig(String client_config, String value){
		
		try{			
			 // Reloads settings on every change, but only the "serverurl" key pushes the new URL
			 // to the network object; a failed load is logged as -1032 and the URL is left
			 // unchanged.
			 m_Settings.Load(null);				
			
			if(client_config.equals("serverurl")){
				 m_NetObject.setURL( m_Settings.getURL() );
			}
			
		}catch(CExceptionSyncEng e){
			CMinkLogMan.WriteE(-1032, e.getMessage());	
		}
	}
		
	/** 동기화 중지가 요청되었는지 확인; 서버에서 받은 항목마다, 소스마다 묻는다 */
	protected boolean isRequestedEnd(){
		return m_syncProgress!=null && m_syncProgress.isRequestedEnd();
	}
	
	/** 동기화를 수행 */
	public long Synchronize(){
		// Stays 0 unless a source fails; it is only set in the catch blocks, so after several
		// sources it holds the code of the last failure.
		long	lSystemCode	= 0L;
		int		nActionCount;
		
		try{
			boolean bFailed;
			
			nActionCount = 0;
			CRMRecordSet pQueryResultSet = null;
			
			if(m_syncProgress!=null)
				m_syncProgress.BegineSync();	
		
			for(CRequestSync cRequest : m_lstSync){
				// 중지가 요청되면 남은 소스는 동기화하지 않음
				if(isRequestedEnd())
					break;

				bFailed = false;

				AMinkSrc pSrc = cRequest.getSrc();
				// MAIL 이외의 소스는 지원하지 않음
				if(pSrc.getSyncID()!=AMinkSrc.SyncID.MAIL){
					// This throw is outside the inner try, so the outer catch turns it into -9999,
					// EndSourceEvent is not called for this request, and later requests are
					// skipped.
					throw new CExceptionSyncEng(-1034, "지원하지 않은 싱크 소스.");
				}
				
				try{		
					// Called inside the try so that the finally always pairs it with
					// EndSourceEvent.
					cRequest.BegineSourceEvent();
					
					ISyncConnector pConnector = pSrc.getSyncConnector();
					pConnector.setSyncManager(pSrc.getSyncManager());
					
					// 메일이나 일반 Push Action을 받았을 경우 Target 값이 있을 경우..
					String sInclusiveId = pSrc.getInclusive();
					// A non-null, non-empty inclusive id takes the single-item detail path;
					// anything else runs a full sync.
					if(sInclusiveId!=null && (sInclusiveId==null || sInclusiveId.length()!=0)){
						
						pQueryResultSet = (CRMRecordSet)pConnector.ReceiveDetail(sInclusiveId);
						
						if(pQueryResultSet==null){
							// A null result set becomes error -1200 carrying the connector's own
							// error text.
							throw new CExceptionSyncEng(-1200L
									, pConnector.getLastError());
						}
						
						pQueryResultSet.MoveFirst();
						try{
							pSrc.getSyncManager().beginTrangaction();
						
							while(!pQueryResultSet.isEOF() && !isRequestedEnd()){
														
								CSyncUnit	cSyncUnit = new CSyncUnit( AMinkSrc.SyncSrcFormat.NORMAL, "");								
								cSyncUnit.setConnectorData(pConnector.getDetailMinkInfoByCursor(sInclusiveId, pQueryResultSet));
								cSyncUnit.setKey(sInclusiveId);
							
								// UpdateDetailByServer is reported only when the event returns a
								// non-null value.
								if(cRequest.UpdateByServerEvent(cSyncUnit)!=null && m_syncProgress!=null)
									m_syncProgress.UpdateDetailByServer( sInclusiveId);
							
								pQueryResultSet.MoveNext();	
							}	
						}finally{
							// The sync-manager transaction is ended with true even when the loop
							// throws or stops early.
							pSrc.getSyncManager().endTrangaction(true);
						}
					}else{
						// 동기화 처리					
						HashMap hmHashSyncData = new HashMap(); 
						// The connector fills hmHashSyncData; each of the five keys read below is
						// optional, and a missing key skips its step.
						pQueryResultSet = (CRMRecordSet)pConnector.Synchronize( m_Settings, hmHashSyncData, cRequest, m_syncProgress);
						
						// 결과 데이터를 구성
						if(pQueryResultSet==null){
							throw new CExceptionSyncEng(-1200L
									, pConnector.getLastError());
						}
						
						ISyncConnector.SyncMapData oMapData;
						
						// 서버측에서 삭제된 목록을 처리	
						oMapData = (ISyncConnector.SyncMapData)hmHashSyncData.get("DeletedListByServer");
						if( oMapData!=null){							
								
							nActionCount = 0;
							// Each step switches the shared record set to its own transaction
							// before MoveFirst, so the steps must not overlap.
							pQueryResultSet.setTransaction(1, oMapData.mTranID);	

							// Transaction을 반복해서 Item들을 가져옴.
							for(pQueryResultSet.MoveFirst(); !pQueryResultSet.isEOF() && !isRequestedEnd(); ){
								
								CSyncUnit	cSyncUnit = new CSyncUnit( AMinkSrc.SyncSrcFormat.NORMAL, "");
								cSyncUnit.setKey( pQueryResultSet.getData(0));

								// Item의 생성을 이벤트를 넘김.
								cRequest.DeleteByServerEvent( cSyncUnit);
	
								pQueryResultSet.MoveNext();
								
								// 몇개 처리후 Action 처리				
								if( (++nActionCount %20)==19){
									if(m_syncProgress!=null)
										m_syncProgress.ActionByServer(2);
									
									nActionCount = 0;
								}
								
								
							}	
							
							if(nActionCount!=0){
								if(m_syncProgress!=null)
									m_syncProgress.ActionByServer(2);
								
								nActionCount = 0;
							}
						}
												
						// 클라이언트에서 추가된 목록
						HashMap<String, Boolean> hmTransaction = new HashMap<String, Boolean>();

						oMapData = (ISyncConnector.SyncMapData)hmHashSyncData.get("NewListByClient");
						if( oMapData!=null){
							// mOthers is cast to a list of ids; each new client item is reported
							// with true.
							for(String sValue : (ArrayList<String>)oMapData.mOthers){								
								cRequest.RcvNewItemEvent( sValue, true);	
							}
						}
						
						// 클라이언트에서 삭제된 삭제된 목록.
						oMapData = (ISyncConnector.SyncMapData)hmHashSyncData.get("DeletedListByClient");
						if( oMapData!=null){							
								
							pQueryResultSet.setTransaction(1, oMapData.mTranID);

							// Transaction을 반복해서 Item들을 가져옴.
							for( pQueryResultSet.MoveFirst(); !pQueryResultSet.isEOF();){
								
								// Unlike the server loops, this loop does not check for a stop
								// request. Ids seen in the transaction are recorded so the pass
								// over mOthers reports only the rest with false; for rows {a} and
								// mOthers {a, b}, a is reported true and b false.
								cRequest.RcvDeleteItemEvent( pQueryResultSet.getData(0), true);	
								hmTransaction.put( pQueryResultSet.getData(0) ,true);	
								pQueryResultSet.MoveNext();
							}	
							
							for(String sValue : (ArrayList<String>)oMapData.mOthers){
								if(hmTransaction.get(sValue)==null)
									cRequest.RcvDeleteItemEvent( sValue, false);								
							}
							// Cleared so the update step below starts with an empty lookup.
							hmTransaction.clear();	
						}		
								
						// 클라이언트에서 변동된 목록.
						oMapData = (ISyncConnector.SyncMapData)hmHashSyncData.get("UpdatedListByClient");
						if( oMapData!=null){							
								
							pQueryResultSet.setTransaction(1, oMapData.mTranID);

							// Transaction을 반복해서 Item들을 가져옴.
							for( pQueryResultSet.MoveFirst(); !pQueryResultSet.isEOF();){
								
								cRequest.RcvUpdateItemEvent( pQueryResultSet.getData(0), true);		
								hmTransaction.put( pQueryResultSet.getData(0) ,true);	
								pQueryResultSet.MoveNext();
							}	
							
							for(String sValue : (ArrayList<String>)oMapData.mOthers){
								if(hmTransaction.get(sValue)==null)
									cRequest.RcvUpdateItemEvent( sValue, false);								
							}
							hmTransaction.clear();	
						}
								
						
						// 서버에서 추가된 항목 Transaction을 반복해서 Item들을 가져옴.
						oMapData = (ISyncConnector.SyncMapData)hmHashSyncData.get("ListByServer");
						// Items added by the server are applied inside a sync-manager transaction
						// and reported in batches with ActionByServer(1), while deletions use 2.
						if( oMapData!=null){							
							nActionCount = 0;
							
							pQueryResultSet.setTransaction(1, oMapData.mTranID);
							pQueryResultSet.MoveFirst();
							
							try{
								pSrc.getSyncManager().beginTrangaction();
															
								while(!pQueryResultSet.isEOF() && !isRequestedEnd()){
									
									CSyncUnit	cSyncUnit = new CSyncUnit( AMinkSrc.SyncSrcFormat.NORMAL, "");
									
									cSyncUnit.setConnectorData(pConnector.getListMinkInfoByCursor(pQueryResultSet));
									cSyncUnit.setKey(pQueryResultSet.getData(0));
									
									// Item의 생성을 이벤트를 넘김.
									cRequest.NewByServerEvent( cSyncUnit);
									
									pQueryResultSet.MoveNext();
									
									// 몇개 처리후 Action 처리				
									if( (++nActionCount %20)==19){
										if(m_syncProgress!=null)
											m_syncProgress.ActionByServer(1);
										nActionCount = 0;
									}
									
								}					
								
							}finally{
								pSrc.getSyncManager().endTrangaction(true);
							}
							if(nActionCount!=0){
								if(m_syncProgress!=null)
									m_syncProgress.ActionByServer(1);
								
								nActionCount = 0;
							}						
						}
					}					
					
				}catch(CExceptionSrc e){	
					// Only these four exception types mark the source as failed; any other
					// exception still runs EndSourceEvent with bFailed false, then reaches the
					// outer catch and ends the loop.
					lSystemCode	= e.getCode();
					bFailed = true;
					
					setLastError(e.getMessage());
				}catch(CMinkException e){	
					lSystemCode	= e.getCode();
					bFailed = true;
					
					setLastError(e.getMessage());
				}catch(CExceptionNetwork e){
					lSystemCode	= e.getCode();
					bFailed = true;
					
					setLastError(e.getMessage());
				}catch(CExceptionSyncEng e){	
					lSystemCode	= e.getCode();
					bFailed = true;
					
					setLastError(e.getMessage());
				}finally{
					cRequest.EndSourceEvent(bFailed);
				}
			}			
			
		}catch(Exception e){	
			// An unexpected exception replaces any earlier code with -9999.
			lSystemCode	= -9999;					
			setLastError(e.getMessage());
		}finally{
			
			// Runs on every path, including an early stop; the long code is cast to int for the
			// listener.
			if(m_syncProgress!=null)
				m_syncProgress.EndSync((int)lSystemCode,getLastError() );
		}
		
		return lSystemCode;
	}
}
