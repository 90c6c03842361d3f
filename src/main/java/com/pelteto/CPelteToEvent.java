/*
 * Bundles a sync identifier with up to two untyped payload objects in public fields; constructors
 * that take no SyncID leave it at NONE, and omitting the second payload leaves it null.
 */
package com.pelteto;

import com.pelteto.frame.src.AMinkSrc;

public class CPelteToEvent {
	public Object objData;
	
	public Object objData2;
	
	public AMinkSrc.SyncID syncID = AMinkSrc.SyncID.NONE;
	
	public CPelteToEvent(AMinkSrc.SyncID syncID, Object objData,
			Object objData2) {
		this.syncID = syncID;
		this.objData = objData;
		this.objData2 = objData2;
	}

	public CPelteToEvent(AMinkSrc.SyncID syncID, Object objData) {
		this.syncID = syncID;
		this.objData = objData;
		this.objData2 = null;
	}
	
	public CPelteToEvent(Object objData, Object objData2) {
		this.objData = objData;
		this.objData2 = objData2;
	}
	
	public CPelteToEvent(Object objData) {
		this.objData = objData;
		this.objData2 = null;
	}
}
