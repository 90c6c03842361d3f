/*
 * Callback contract for per-source progress, with each call tagged by the SyncID of its source.
 * CRequestSync calls it around each source step: begin and end, mode change, items sent by the
 * client, items applied from the server, and the acknowledgement of new items with a failure flag.
 */
package com.pelteto.frame;

import com.pelteto.frame.src.AMinkSrc.SyncID;
import com.pelteto.frame.src.AMinkSrc.SyncSrcMode;

// Source 에대한 Progress
public interface IProgressSrc {
	//Local
	public void BegineSource(SyncID id,String mode);
	public void ChangeSlowSync(SyncID id,SyncSrcMode mode);
	public void NewByClient(SyncID id,String key);
	public void UpdateByClient(SyncID id,String key);
	public void DeleteByClient(SyncID id,String key);
	public void NewByServer(SyncID id,String detail);
	public void UpdateByServer(SyncID id,String detail);
	public void DeleteByServer(SyncID id,String detail);
	public void EndSource(SyncID id,boolean Succ);
	public void RcvNewItem(SyncID id,String detail,boolean failFlag);

}
