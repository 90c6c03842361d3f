package com.pelteto.frame;

import com.pelteto.frame.src.AMinkInfo;
import com.pelteto.frame.src.APelteToManager;

import java.util.HashMap;

public interface ISyncConnector  {

	//벤더가 처리한 마지막 에러
	public String getLastError();
	public void setUserID(String bsid);
	public void setUserPwd(String bspw);
	public void setUserDeviceID(String bsid);
	public void setCompanyCode(String bscd);
	public void setCompanyName(String bsnm);
	
	//APPs Connector에 접속될수 있는 Device 클래스를 세팅한다.
	public void setClassId(String bsClassId);
	
	//company에 대한 만약 사용자의 회사등록번호를 가지고 있다면 여기에 설정될것이다.
	public void setCompanyId(String bsCompanyId);
	
	public void setAppVersion(String bsVersion);		
	public void setEmailPw(String bsEmailPw);
	
	/**
	 * Entry in the map given to Synchronize: a transaction ID plus connector-specific extra data.
	 */
	public static class SyncMapData{
		public int 							mTranID;
		public Object 						mOthers;
	}
	/**
	 * The map is keyed by String. The returned Object's type is up to the connector.
	 */
	public Object Synchronize(ASettings  settings,HashMap<String, SyncMapData> map,CRequestSync request,IProgress progress);
	
	//모든 List해당데이터
	public AMinkInfo getListMinkInfoByCursor(Object others);
	
	//해당 ID에 대한 전송데이터
	public Object ReceiveDetail(String ID);
	
	//전송된 Detail데이터로 부터 새로운 Struct를 생성하여 변환해준다.
	public AMinkInfo getDetailMinkInfoByCursor(String ID,Object others);
	
	//데이터매니저설정
	public void setSyncManager(APelteToManager manager);
	public APelteToManager getSyncManager();

}
