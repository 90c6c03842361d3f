/*
 * Builds batched command requests for an email service and turns its record-set replies into
 * CElneTiaInfo objects. Synchronize opens a CRMConnect and, through the get...List helpers,
 * appends each command name to one list and its encoded argument string to a parallel list. It
 * then sends both lists in a single Function call with company and app-version headers, recording
 * a SyncMapData with a rising transaction number in the caller's map for each part of the batch.
 * ReceiveDetail fetches one message, and the two ...ByCursor methods copy record-set columns into
 * CElneTiaInfo fields, turning missing values into empty strings. Failures are logged, stored in
 * msLastError and turned into a null result.
 */
package com.pelteto;

import com.cysaza.core.provider.CRMProvider;
import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;
import com.minkhttp.CHttpRequest;
import com.elnetia.CAttach;
import com.pelteto.frame.ASettings;
import com.pelteto.frame.CRequestSync;
import com.pelteto.frame.CSyncUnit;
import com.pelteto.frame.IProgress;
import com.pelteto.frame.ISyncConnector;
import com.pelteto.frame.src.AMinkInfo;
import com.pelteto.frame.src.APelteToManager;
import com.pelteto.minkml.CMinkException;
import com.pelteto.minkml.CRMConnect;
import com.pelteto.minkml.CRMRecordSet;
import com.pelteto.source.mail.db.CElneTiaInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CMailConnector implements ISyncConnector {
	
	private APelteToManager mSyncMan = null;	
	
	/**
	 * Holds the message of the most recent failure in ReceiveDetail or Synchronize; a later
	 * successful call does not clear it.
	 */
	String msLastError;	
	String stringDate="";
	public String getLastError() {
		return msLastError;
	}
		
	private String msUserID,msDeviceID,msCompanyCode,msCompanyName,msClassId,msPassWd,msCompanyId,msAppVersion, msEmailPw;
	private String msContentProvider, msURL;
	public void setUserID(String bsid){ msUserID = bsid;}
	public void setUserPwd(String bspw){ msPassWd = bspw;}
	public void setUserDeviceID(String bsid){ msDeviceID = bsid;}	
	public void setCompanyCode(String bscd){ msCompanyCode = bscd;}
	public void setCompanyName(String bsnm){ msCompanyName = bsnm;}
	public void setClassId(String bsClassId){ msClassId = bsClassId;}
	public void setCompanyId(String bsCompanyId){ msCompanyId = bsCompanyId;}
	public void setAppVersion(String bsVersion){ msAppVersion = bsVersion;}
	public void setEmailPw(String bsEmailPw){ msEmailPw = bsEmailPw;}
	
	
	public CMailConnector(String _sUserID, String _sPwd, String _sDeviceID, String _sComCode, String _sComName, String _sClassId, String _sComId, String _sAppVersion, String _sContentProvider, String _sURL, String _sEmailPw)
	{		
		mSyncMan = null;
		msUserID = _sUserID;
		msDeviceID = _sDeviceID;
		msCompanyCode = _sComCode;
		msCompanyName = _sComName;
		msClassId = _sClassId;
		msPassWd = _sPwd;
		msCompanyId = _sComId;
		msAppVersion = _sAppVersion;
		msContentProvider = _sContentProvider;
		// Every "/sync" in the given URL becomes "/minkSvc", so "host/sync" turns into
		// "host/minkSvc"; a null URL throws here.
		msURL = _sURL.replace("/sync", "/minkSvc");
		msEmailPw = _sEmailPw;
	}
	
	String getEmailListConnectionString()
	{		
		// Builds a slash-separated path from the content provider, the class ID, and the
		// URL-encoded service URL, user ID and password, ending with "email.online"; the
		// single-argument URLEncoder.encode uses the platform default charset.
		return String.format("%s/Function/%s/%s/%s/%s/%s", msContentProvider, msClassId,
				URLEncoder.encode(msURL+"/MinkTotal/minkSvc"), URLEncoder.encode(msUserID), URLEncoder.encode(msPassWd), "email.online");
		
	}

	/**
	 * Requests one message with a single "detailEmailInbox" command whose guid argument is _sBody,
	 * and returns the reply for getDetailMinkInfoByCursor, or null if connecting or the call
	 * fails. Unlike Synchronize, it passes no progress listener to the HTTP request.
	 */
	@Override
	public Object ReceiveDetail(String _sBody) {
		
		ArrayList<String> _aList1;
		ArrayList<String> _aList2;
		CRMRecordSet oRcdSet = null;
		CRMConnect oConn = null;
		_aList1 = new ArrayList<String>();
		_aList2 = new ArrayList<String>();
		
		// columns are separated by the 0x1E control character
		String _sColumnSep =String.format("%c", 30);	
		
		StringBuilder sbData;
		
		try {
			//	Connectting 
			oConn = new CRMConnect(msUserID, msPassWd, CMinkUtils.getDeviceID(), "", "emailService", "email.online", 
					new CHttpRequest(msURL, CRMProvider.getExternalStorageMinkHome(), true, null));
			
			_aList1.add("detailEmailInbox");
			
			//	Data
			String[] aData = new String[]{_sBody, msUserID};
			sbData = new StringBuilder();
			
			//	Column name
			String[] aColumns = new String[]{"guid","userid"};
			
			int i = 0;
			for( String sColumn : aColumns )
			{
				// Each parameter is written as name, separator, value, separator, "in", separator,
				// "String", and parameters are joined by the same separator. With | standing for
				// character 30, guid "g1" and user "u1" give
				// "guid|g1|in|String|userid|u1|in|String".
				if( i!=0 ) { sbData.append(_sColumnSep); }
				
				// CRM Parameter Set
				sbData.append(String.format("%s%c%s%cin%cString", 
						sColumn, 30, aData[i], 30, 30 ));
				i++;
			}

			_aList2.add(sbData.toString());
				
			// The third argument carries company name, code, ID and app version as comma-separated
			// key=value pairs.
			oRcdSet = oConn.Function(_aList1.toArray(new String[0]), _aList2.toArray(new String[0]),
					"company="+msCompanyName
					+",companycode="+msCompanyCode
					+",companyid="+msCompanyId
					+",appver="+msAppVersion);
			
		} catch (Exception e) {

			msLastError = e.getMessage();
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		return oRcdSet;
		
	}

	
	/**
	 * Reads the reply from ReceiveDetail. The cast runs before the try, so an argument of the
	 * wrong type throws ClassCastException to the caller, while a null argument fails inside the
	 * try and yields null. Both luid and guid take _uid, and created copies headerdate.
	 */
	@Override
	public AMinkInfo getDetailMinkInfoByCursor(String _uid, Object _oData) {
		CRMRecordSet oRcdSet;
		CElneTiaInfo _oInfo = new CElneTiaInfo();
		AMinkInfo _oResult = null;
		oRcdSet = (CRMRecordSet)_oData;
		try
		{
			_oInfo.luid = _uid;		// uid
			_oInfo.guid = _uid;		// guid
			
			String _sValue;	
			
			
			
			_sValue = oRcdSet.getData( "subject" );
			_oInfo.subject = (_sValue!=null)?_sValue:"";
			_sValue = oRcdSet.getData( "sender") ;
			_oInfo.sender = (_sValue!=null)?_sValue:"";
			_sValue = oRcdSet.getData( "receiver") ;			
			_oInfo.receiver = (_sValue!=null)?_sValue:"";
			_sValue = oRcdSet.getData( "receivercc") ;
			_oInfo.receivercc = (_sValue!=null)?_sValue:"";
			_sValue = oRcdSet.getData( "headerdate") ;
			_oInfo.headerdate = (_sValue!=null)?_sValue:"";
			_oInfo.created = _oInfo.headerdate;
			
			
			
			_oInfo.received_yn = true;	
			
			_sValue = oRcdSet.getData( "body") ;
			_oInfo.body = (_sValue!=null)?_sValue:"";
			
			
			_oInfo.attachList = new ArrayList<CAttach>(3);
			
			// url
			_sValue = oRcdSet.getData( "url") ;
			// A present url becomes the first attachment: an entry named ORIGINAL_MESSAGE.html
			// with size 0 whose content is the url itself. Without a url, the field is set to "".
			if( _sValue!=null )
			{				
				

				// skin. original message
				CAttach oOrgMsg = new CAttach();
				oOrgMsg.setFileName("ORIGINAL_MESSAGE.html");
				oOrgMsg.setSize(0);
				oOrgMsg.setContent(_sValue);
				_oInfo.attachList.add(oOrgMsg);	
				_oInfo.url = _sValue;	
				
				
			} else
			{
				_oInfo.url = "";
			}
			
			_sValue = oRcdSet.getData( "attachs");
			
			// The attachs value is itself an encoded record set, read one row per attachment with
			// column 0 as name, 1 as size and 2 as content. A size that is not a whole number
			// throws NumberFormatException, and the generic catch then returns null for the whole
			// message rather than skipping that one attachment.
			if( _sValue!=null )
			{
				
				CRMRecordSet oSubSet;
				oSubSet = CRMRecordSet.BuildRMRecordSet(_sValue);				
			
				oSubSet.setTransaction( 1, 2 );		
				CAttach oAttach;
				while( oSubSet.MoveNext()!=null )
				{
					oAttach= new CAttach();
					oAttach.setFileName( oSubSet.getData(0) );
					oAttach.setSize( Integer.parseInt(oSubSet.getData(1)) );
					oAttach.setContent( oSubSet.getData(2) );
					_oInfo.attachList.add(oAttach);
				}
			}			
			
			_oResult = _oInfo;
	
	
		}  catch (CMinkException e) {
			
			// Either failure discards the partly filled info and returns null, so callers get no
			// message rather than one with missing fields.
			_oInfo = null;
			_oResult = null;
			CMinkLogMan.WriteE(-1, "getReceiveMinkInfoByCursor"+e.getMessage() );
		}
		catch( Exception ex )
		{
			_oInfo = null;
			_oResult = null;
			CMinkLogMan.WriteE(-1, "getReceiveMinkInfoByCursor Ex" + ex.getMessage());
		}
		
		return _oResult;
		
	}
	
	/**
	 * Appends "listRemovedEmail" with the user and the stored msDeviceID as arguments, not the
	 * CMinkUtils device ID used for the connection. Synchronize always places this command first
	 * in a batch.
	 */
	public void getDeletedMailListByServer(ArrayList<String> _aList1, ArrayList<String> _aList2)
	{	
		StringBuilder sbData;
		String _sColumnSep = String.format("%c", 30);
		String[] aColumns = new String[]{"userid","deviceId"};
		String[] aData = new String[aColumns.length];
		aData[0] = msUserID;
		aData[1] = msDeviceID;
		sbData = new StringBuilder();
		_aList1.add("listRemovedEmail");
		int i = 0;
		for( String sColumn : aColumns )
		{
			if( i!=0 ) { sbData.append(_sColumnSep); }			
			// CRM Parameter Set
			sbData.append(String.format("%s%c%s%cin%cString", 
					sColumn, 30, aData[i], 30, 30));
			
			i++;
		}
		_aList2.add(sbData.toString());
	}
	
	/**
	 * The connector data must be a CElneTiaInfo, or the cast throws. Each call adds one
	 * "sendEmail" command per message.
	 */
	public void getNewMailListByClient(ArrayList<String> _aList1, ArrayList<String> _aList2, CSyncUnit _oItem)
	{			
		CElneTiaInfo _oInfo = (CElneTiaInfo)_oItem.getConnectorData();
		StringBuilder sbData;
		String _sColumnSep = String.format("%c", 30);
		String[] aColumns = new String[]{"guid","userid","From","To","Cc","Bcc","Subject","bodyText","mode"};
		String[] aData = new String[aColumns.length];
		
		// From is always sent empty, and Bcc takes receiverpcc. The recipient, subject and body
		// values are wrapped in CDATA sections, so a subject Hi is sent as <![CDATA[Hi]]>. Mode
		// carries the item's internal value unwrapped.
		aData[0] = _oInfo.guid;
		aData[1] = msUserID;
		aData[2] = "";
		aData[3] = "<![CDATA["+_oInfo.receiver+"]]>";
		aData[4] = "<![CDATA["+_oInfo.receivercc+"]]>";
		aData[5] = "<![CDATA["+_oInfo.receiverpcc+"]]>";
		aData[6] = "<![CDATA["+_oInfo.subject+"]]>";
		aData[7] = "<![CDATA["+_oInfo.body+"]]>";
		aData[8] = _oInfo.internal;	
		sbData = new StringBuilder();
		
		_aList1.add("sendEmail");
		int i = 0;
		for( String sColumn : aColumns )
		{
			if( i!=0 ) { sbData.append(_sColumnSep); }			
			// CRM Parameter Set
			sbData.append(String.format("%s%c%s%cin%cString", 
					sColumn, 30, aData[i], 30, 30));
			
			i++;
		}
		_aList2.add(sbData.toString());
	}
	
	/**
	 * Sends all deleted keys in one "removeEmailMulti" command. Guids are joined by commas, so
	 * keys a, b and c give "a,b,c", and an empty list gives an empty guid value.
	 */
	public void getDeletedMailListByClient(ArrayList<String> _aList1, ArrayList<String> _aList2, ArrayList<String> _aGuid)
	{			
		StringBuilder sbData;
		String _sColumnSep = String.format("%c", 30);
		String[] aColumns = new String[]{"guid","userid","deviceId"};
		String[] aData = new String[aColumns.length];
		int i = 0;
		
		aData[0] = "";
		
		for(String _sGuid : _aGuid)
		{
			if(i!=0) aData[0] += ",";				
			aData[0] += _sGuid;
			i++;
		}		
		
		aData[1] = msUserID;
		aData[2] = msDeviceID;
		sbData = new StringBuilder();
		
		_aList1.add("removeEmailMulti");
		i = 0;
		for( String sColumn : aColumns )
		{
			if( i!=0 ) { sbData.append(_sColumnSep); }			
			// CRM Parameter Set
			sbData.append(String.format("%s%c%s%cin%cString", 
					sColumn, 30, aData[i], 30, 30));
			
			i++;
		}
		_aList2.add(sbData.toString());
	}
	
	/**
	 * Uses the same encoding as getDeletedMailListByClient, but under the "readEmail" command,
	 * with one command covering all keys.
	 */
	public void getUpdatedMailListByClient(ArrayList<String> _aList1, ArrayList<String> _aList2, ArrayList<String> _aGuid)
	{			
		StringBuilder sbData;
		String _sColumnSep = String.format("%c", 30);
		String[] aColumns = new String[]{"guid","userid","deviceId"};
		String[] aData = new String[aColumns.length];
		int i = 0;
		
		aData[0] = "";
		
		for(String _sGuid : _aGuid)
		{
			if(i!=0) aData[0] += ",";				
			aData[0] += _sGuid;
			i++;
		}		
		
		aData[1] = msUserID;
		aData[2] = msDeviceID;
		sbData = new StringBuilder();
		
		_aList1.add("readEmail");
		i = 0;
		for( String sColumn : aColumns )
		{
			if( i!=0 ) { sbData.append(_sColumnSep); }			
			
			// CRM Parameter Set
			sbData.append(String.format("%s%c%s%cin%cString", 
					sColumn, 30, aData[i], 30, 30));
			
			i++;
		}
		_aList2.add(sbData.toString());		
	}
	
	/**
	 * Appends "listEmailInbox", passing the email password and the company name as compcd.
	 * mSyncMan must be set through setSyncManager first, or getMaxUpdated throws a
	 * NullPointerException.
	 */
	public void getMailListByServer(ASettings _oSetting, ArrayList<String> _aList1, ArrayList<String> _aList2)
	{	
		StringBuilder sbData;
		
		//	Data
		String[] aColumns = new String[]{"userid","deviceId","updated","emailpw","compcd"};
		String[] aData = new String[aColumns.length];
		aData[0] = msUserID;
		aData[1] = msDeviceID;
		aData[2] = this.stringDate;
		aData[3] = msEmailPw;
		aData[4] = msCompanyName;
		// A nonempty maximum updated value other than "0" is sent as is. A null, empty or "0"
		// value falls back to the first eight characters of the mail age setting, so "ABCDEFGHIJ"
		// gives "ABCDEFGH", or to the fixed constant when no age is set. An age shorter than eight
		// characters throws StringIndexOutOfBoundsException.
		String _sUpdated =  mSyncMan.getMaxUpdated();
		if(_sUpdated!=null)
		{
			if(_sUpdated == null || _sUpdated.length()==0 || _sUpdated.equals("0"))
			{			
				String age = _oSetting.getAge("mail");
				if( age==null )
				{
					aData[2] = "1993091113223";
				}
				else
				{
					aData[2] = age.substring(0,8);
				}	
				CMinkLogMan.WriteT("Mail Default Date = "+aData[2]);
			}
			else
				aData[2] = _sUpdated;
		}
		else
		{
			String age = _oSetting.getAge("mail");
			if( age==null )
			{
				aData[2] = "1993091113223";
			}
			else
			{
				aData[2] = age.substring(0,8);
			}	
			CMinkLogMan.WriteT("Mail Default Date = "+aData[2]);
		}
		sbData = new StringBuilder();
		String _sColumnSep = String.format("%c", 30);
		_aList1.add("listEmailInbox");
		int i = 0;
		for( String sColumn : aColumns )
		{
			if( i!=0 ) { sbData.append(_sColumnSep); }			
			// CRM Parameter Set
			sbData.append(String.format("%s%c%s%cin%cString", 
					sColumn, 30, aData[i], 30, 30));
			
			i++;
		}
		_aList2.add(sbData.toString());		
	}

	/**
	 * Builds and sends one batch per call in a fixed order: server deletions, client-new items,
	 * client deletions, client updates, then the server list. Sections with no pending items are
	 * left out and take no transaction number, so with only client deletions pending the map gets
	 * DeletedListByServer 1, DeletedListByClient 2 and ListByServer 3. On any failure it returns
	 * null, and the map may still hold entries for the sections built before it.
	 */
	@Override
	public Object Synchronize(ASettings _oSetting, HashMap<String,SyncMapData> _oMap,CRequestSync _oRequestSync,IProgress _oProgress) {

		ArrayList<String> _oCmdList, _oAgList;
		
		CRMRecordSet oRcdSet = null;
		CRMConnect oConn = null;
		_oCmdList = new ArrayList<String>(5);
		_oAgList = new ArrayList<String>(2);
		
		SyncMapData _oMapData;
		
		int _iTranID = 1;
		
		try {

			//	Connectting 
			oConn = new CRMConnect(msUserID, msPassWd, CMinkUtils.getDeviceID(), "", "emailService", "email.online", 
					new CHttpRequest(msURL, CRMProvider.getExternalStorageMinkHome(), true, _oProgress));
			
			// 서버의 deleted 메일 리스트 요청
			_oMapData = new SyncMapData();
			_oMapData.mTranID = _iTranID++;			
			_oMap.put("DeletedListByServer", _oMapData);
			getDeletedMailListByServer(_oCmdList, _oAgList);
			
			// 클라이언트에서 새로 생성된 메일 리스트 발송
			CSyncUnit _oItem = _oRequestSync.StartNewItemEvent();
			// Each new item adds its own "sendEmail" command, yet the section keeps a single map
			// entry and transaction number, with every item key stored in mOthers.
			if(_oItem!=null)
			{
				_oMapData = new SyncMapData();
				_oMapData.mTranID = _iTranID++;			
				_oMap.put("NewListByClient", _oMapData);
				
				ArrayList<String> _aGuid = new ArrayList<String>();
				
				// The request source is walked by one Start call followed by Next calls until null
				// is returned.
				while(_oItem!=null)
				{
					_aGuid.add(_oItem.getKey());
					getNewMailListByClient(_oCmdList, _oAgList, _oItem);
					_oItem = _oRequestSync.NextNewItemEvent();
				}
				_oMapData.mOthers = _aGuid;			
			}
			
			// 클라이언트에서 삭제된 메일 리스트 발송
			_oItem = _oRequestSync.StartDeleteItemEvent();
			if(_oItem!=null)
			{
				_oMapData = new SyncMapData();
				_oMapData.mTranID = _iTranID++;	
				_oMap.put("DeletedListByClient", _oMapData);
				
				ArrayList<String> _aGuid = new ArrayList<String>();
				
				// Deleted and updated items are only collected here; their keys go out in a single
				// command built after the loop.
				while(_oItem!=null)
				{
					_aGuid.add(_oItem.getKey());
					_oItem = _oRequestSync.NextDeleteItemEvent();
				}
				getDeletedMailListByClient(_oCmdList, _oAgList, _aGuid);
				_oMapData.mOthers = _aGuid;			
			}
			
			// 클라이언트에서 변경(읽음)된 메일 리스트 발송
			_oItem = _oRequestSync.StartUpdateItemEvent();
			if(_oItem!=null)
			{
				_oMapData = new SyncMapData();
				_oMapData.mTranID = _iTranID++;	
				_oMap.put("UpdatedListByClient", _oMapData);
				
				ArrayList<String> _aGuid = new ArrayList<String>();
				
				while(_oItem!=null)
				{
					_aGuid.add(_oItem.getKey());
					_oItem = _oRequestSync.NextUpdateItemEvent();
				}
				getUpdatedMailListByClient(_oCmdList, _oAgList, _aGuid);
				_oMapData.mOthers = _aGuid;
			}
	
			// 클라이언트에서 서버의 메일 리스트 요청
			_oMapData = new SyncMapData();
			_oMapData.mTranID = _iTranID++;			
			_oMap.put("ListByServer", _oMapData);
			getMailListByServer(_oSetting, _oCmdList, _oAgList);			
		
			oRcdSet = oConn.Function(_oCmdList.toArray(new String[0]), _oAgList.toArray(new String[0]),
					"company="+msCompanyName
					+",companycode="+msCompanyCode
					+",companyid="+msCompanyId
					+",appver="+msAppVersion);
			
		} catch (Exception e) {

			msLastError = e.getMessage();
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		return oRcdSet;
		
	}

	/**
	 * Reads one row of the list reply. As with the detail reader, the cast sits before the try, so
	 * an argument of the wrong type throws to the caller. luid mirrors guid, and created copies
	 * headerdate.
	 */
	@Override
	public AMinkInfo getListMinkInfoByCursor(Object oReceive) {
		CRMRecordSet oRcdSet;
		CElneTiaInfo _oInfo = new CElneTiaInfo();
		AMinkInfo _oResult = null;
		oRcdSet = (CRMRecordSet)oReceive;		
		
		try
		{
		
			String _sValue;		
			_sValue = oRcdSet.getData( "guid" );
			_oInfo.guid = _sValue!=null?_sValue:"";
			_oInfo.luid = _oInfo.guid;
			_sValue = oRcdSet.getData( "last_crc" );	
    		_oInfo.last_crc = _sValue!=null?_sValue:"";
    		_sValue = oRcdSet.getData( "invalid" );	
    		_oInfo.invalide = _sValue!=null?_sValue:"";
    		_sValue = oRcdSet.getData( "internal" );	
    		_oInfo.internal = _sValue!=null?_sValue:"";
    		_sValue = oRcdSet.getData( "messageid" );	
    		_oInfo.messageid = _sValue!=null?_sValue:"";
    		_sValue = oRcdSet.getData( "headerdate" );	
    		_oInfo.headerdate = _sValue!=null?_sValue:"";
    		_oInfo.created = _oInfo.headerdate;
    		_sValue = oRcdSet.getData( "subject" );
    		_oInfo.subject = _sValue!=null?_sValue:"";	
    		_sValue = oRcdSet.getData( "sender") ;
    		_oInfo.sender = _sValue!=null?_sValue:"";	
			_sValue = oRcdSet.getData( "status") ;
			_oInfo.status = _sValue!=null?_sValue:"";
			_sValue = oRcdSet.getData( "read_yn") ;
			// Flags are true only for exactly "Y", so "y", "N", an empty value or a missing column
			// all give false.
			_oInfo.read_yn = (_sValue!=null)?(_sValue.equals("Y")?true:false):false;
			_sValue = oRcdSet.getData( "attach_yn") ;
			_oInfo.attach_yn = (_sValue!=null)?(_sValue.equals("Y")?true:false):false;
			_sValue = oRcdSet.getData( "updated") ;
			_oInfo.updated = _sValue!=null?_sValue:"";
			
			_oResult = _oInfo;
	
	
		}  catch (CMinkException e) {
			
			_oInfo = null;
			_oResult = null;
			CMinkLogMan.WriteE(-1, "getReceiveMinkInfoByCursor"+e.getMessage() );
		}
		catch( Exception ex )
		{
			_oInfo = null;
			_oResult = null;
			CMinkLogMan.WriteE(-1, "getReceiveMinkInfoByCursor Ex" + ex.getMessage());
		}
		
		return _oResult;
	}
	
	public APelteToManager getSyncManager()
	{
		return mSyncMan;
	}
	
	/**
	 * getMailListByServer reads the manager set here, so it must be set before Synchronize runs.
	 */
	public void setSyncManager(APelteToManager _oManager)
	{
		mSyncMan = _oManager;
	}
	
}
