/*
 * Holds three queues of commands (status, other and sync) to send with the next request. The
 * getters return new lists copied from the queues and leave them as they are, so the caller clears
 * or removes entries after sending.
 */
package com.pelteto.frame;

import com.pelteto.sycml.ASyncCommand;

import java.util.ArrayList;

/**
 * 다음 요청으로 보낼 Status, Other, Sync 명령어들을 보관하는 클래스
 */

public class CNextRequestCmd {

	/**
	 * 다음 요청 명령어 목록
	 */
	protected ArrayList<ASyncCommand>		m_lstNextRequestStatusCmd;
	protected ArrayList<ASyncCommand>		m_lstNextRequestOtherCmd;
	protected ArrayList<ASyncCommand>	m_lstNextRequestSyncCmd;


	public CNextRequestCmd(){
		// Clear replaces all three lists with new ones, while the NextXClear methods empty the
		// existing lists in place.
		Clear();
	}
	
	public void Clear(){
		m_lstNextRequestStatusCmd	= new ArrayList<ASyncCommand>(1);
		m_lstNextRequestOtherCmd	= new ArrayList<ASyncCommand>(1);
		m_lstNextRequestSyncCmd		= new ArrayList<ASyncCommand>(1);
	}
	
	public void AddStatusCmd(ASyncCommand p_SyncStatus){
		m_lstNextRequestStatusCmd.add(p_SyncStatus);
	}
	
	public void AddSyncCmd(ASyncCommand p_SyncStatus){
		m_lstNextRequestSyncCmd.add(p_SyncStatus);
	}
	
	public void AddOtherCmd(ASyncCommand p_SyncStatus){
		m_lstNextRequestOtherCmd.add(p_SyncStatus);
	}
	
	public ArrayList<ASyncCommand> getNextStatusCmd() throws CExceptionSyncEng{
		ArrayList<ASyncCommand> lstNextRequestStatusCmd = new ArrayList<ASyncCommand>(1);
		
		// Only the status queue treats empty as an error (-1031); the other getters return an
		// empty list.
		if( m_lstNextRequestStatusCmd==null || m_lstNextRequestStatusCmd.size()==0 )
			throw new CExceptionSyncEng( -1031, "다음 요청사항이 없습니다.");
		
		for( ASyncCommand cmd : m_lstNextRequestStatusCmd)
			lstNextRequestStatusCmd.add(cmd);
		
		return lstNextRequestStatusCmd;
	}		
	
	public ArrayList<ASyncCommand> getNextOthersCmd() throws CExceptionSyncEng{
		ArrayList<ASyncCommand> lstNextRequestOthersCmd = new ArrayList<ASyncCommand>(1);
	
		for( ASyncCommand cmd : m_lstNextRequestOtherCmd)
			lstNextRequestOthersCmd.add(cmd);
		
		return lstNextRequestOthersCmd;
	}		
	

	/** 첫 번째 Sync 명령어만 반환 */
	public ArrayList<ASyncCommand>  getNextSyncCmd() throws CExceptionSyncEng{
		ArrayList<ASyncCommand>  lstNextSyncCmd = new ArrayList<ASyncCommand>(1);

		// The loop breaks after the first element, so the list holds at most one command, or none
		// when the queue is empty.
		for( ASyncCommand cmd : m_lstNextRequestSyncCmd){
			lstNextSyncCmd.add(cmd);
			break;
		}
	
		return lstNextSyncCmd;
	}			

	public void NextOthersClear(){
		m_lstNextRequestOtherCmd.clear();
	}
	
	public void NextSyncClear(){
		m_lstNextRequestSyncCmd.clear();
	}

	public void NextStatusClear(){
		m_lstNextRequestStatusCmd.clear();
	}
	
	public void RemoveNextSyncCmd(){
		// Removes the head that getNextSyncCmd returned; on an empty queue ArrayList throws
		// IndexOutOfBoundsException, so check NextSyncCmdSize first.
		m_lstNextRequestSyncCmd.remove(0);
	}
	
	public int  NextSyncCmdSize(){
		return m_lstNextRequestSyncCmd.size();
	}
		
}
