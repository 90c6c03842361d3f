/*
 * Declares hooks for custom and mail messages and for storing a nonce.
 */
package com.dalvelor;

public interface IPushEvent {
	public void OnReceiveCustomMsg(String msg);
	public void OnReceiveMailMsg();
	public void SaveNonce(String nonce);
	public String GetNonce();
	
}
