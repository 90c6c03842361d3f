/*
 * Callback contract for the progress of a whole sync run: network and HTTP connect and disconnect,
 * send and receive sizes, server actions, and the final code with its description, plus
 * isRequestedEnd to ask whether an end was requested.
 */
package com.pelteto.frame;

// 싱크가돌때의 Progress
public interface IProgress {
	//Local
	public void BegineSync();
	public void ConnectNet();
	public void ConnectHttp();
	public void SendTotalSize(int size);
	public void RcvTotalSize(int size);
	public void RcvData(int size);
	public void DisconnectHttp();
	public void DisconnectNet();
	public void ActionByServer(int code);
	public void UpdateDetailByServer(String Detail);
	public void EndSync(int Code,String Description);
	public boolean isRequestedEnd();
}
