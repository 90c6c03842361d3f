/*
 * Contract for the sync engine: Initialize sets it up with settings and an HTTP sender,
 * AddSyncUnit gives it CRequestSync units, and Synchronize runs a sync and returns a long result.
 */
package com.pelteto.frame;

import com.minkhttp.ASendDataToServer;

public interface ISyncEngine{
	public void setSyncProgress(IProgress progress);
	public void setLastError(String err);
	public String getLastError();
	public ASettings getSettings();
	public void AddSyncUnit(CRequestSync unit);
	public void ClearSyncUnit();
	
	public void Initialize(ASettings stg,ASendDataToServer sendhttp);
	public void ChangedConfig(String client_config,String value);
	public long Synchronize();
}
