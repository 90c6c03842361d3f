/*
 * Builds mink request documents for the company server and turns the replies into CRMRecordSet.
 * Every call goes through Request: the statement or function units are wrapped in a mink header
 * carrying the credentials, sent over the shared CHttpRequest, and parsed. Network and parse
 * errors both become CMinkMLException, and their message is kept in m_sLastError. Execute and
 * Function build on the same path, and Stop aborts a request in progress from another thread.
 */
package com.pelteto.minkml;

import com.minkhttp.CExceptionNetwork;
import com.minkhttp.CHttpRequest;
import com.solnoza.CMinkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A connection to the company server's mink service. Each call sends one mink document (see the
 * README for its format) and reads the answer as a CRMRecordSet; failures are CMinkMLException.
 */
public class CRMConnect {

	protected CHttpRequest m_Http;

	protected String m_sUserID = "";
	protected String m_sPassword = "";
	protected String m_sDeviceID = "";
	protected String m_sInstallName = "";
	protected String m_sClsID = "";
	protected String m_sTarget = "";

	/** 마지막 오류 메시지 */
	protected String m_sLastError = "";
	public String getLastError(){ return m_sLastError; }

	public void setUserID(String p_sUserID){ m_sUserID = p_sUserID; }
	public void setPassword(String p_sPassword){ m_sPassword = p_sPassword; }
	public void setDeviceID(String p_sDeviceID){ m_sDeviceID = p_sDeviceID; }
	public void setInstallName(String p_sInstallName){ m_sInstallName = p_sInstallName; }
	public void setClsID(String p_sClsID){ m_sClsID = p_sClsID; }
	public void setTarget(String p_sTarget){ m_sTarget = p_sTarget; }

	public CRMConnect(CHttpRequest p_Http){
		m_Http = p_Http;
	}

	public CRMConnect(String p_sUserID, String p_sPassword, String p_sDeviceID, String p_sInstallName,
			String p_sClsID, String p_sTarget, CHttpRequest p_Http){
		m_sUserID = p_sUserID;
		m_sPassword = p_sPassword;
		m_sDeviceID = p_sDeviceID;
		m_sInstallName = p_sInstallName;
		m_sClsID = p_sClsID;
		m_sTarget = p_sTarget;
		m_Http = p_Http;
	}

	/** 조회문 하나를 실행 */
	public CRMRecordSet Fetch(String p_sSQL) throws CMinkMLException {
		return Fetch(new String[]{ p_sSQL });
	}

	/** 조회문들을 실행; 문장마다 unit 하나 (1부터) */
	public CRMRecordSet Fetch(String[] p_aSQL) throws CMinkMLException {
		// Queries carry no info string.
		return Request("query", StatementUnits(p_aSQL), "");
	}

	/** 변경문 하나를 실행하고 변경된 행 수를 반환 */
	public int Execute(String p_sSQL) throws CMinkMLException {
		return Execute(new String[]{ p_sSQL });
	}

	/** 변경문들을 실행하고 변경된 행 수의 합을 반환 */
	public int Execute(ArrayList<String> p_lstSQL) throws CMinkMLException {
		return Execute(p_lstSQL.toArray(new String[0]));
	}

	/**
	 * Sums the first column of the first row of each unit in rcmd 1. For example, two statements
	 * that change 1 and 3 rows return 4. A unit with no rows adds nothing, and a non-numeric count
	 * throws NumberFormatException.
	 */
	protected int Execute(String[] p_aSQL) throws CMinkMLException {
		CRMRecordSet rs = Request("execute", StatementUnits(p_aSQL), "");
		int nCount = 0;
		// Units are numbered from 1, matching the refids written by StatementUnits.
		for(int i = 1; i <= p_aSQL.length; i++){
			rs.setTransaction(1, i);
			if(rs.MoveFirst() != null)
				nCount += Integer.parseInt(rs.getData(0));
		}
		return nCount;
	}

	/**
	 * 서버 함수를 호출. Each params entry is name 0x1E value 0x1E mode 0x1E type, groups joined by
	 * 0x1E, and becomes one parameter row; consecutive calls of the same function share one unit.
	 * p_sInfo is "key=value,...".
	 */
	public CRMRecordSet Function(String[] p_aNames, String[] p_aParams, String p_sInfo) throws CMinkMLException {
		StringBuilder sb = new StringBuilder();
		int nUnit = 0;
		for(int i = 0; i < p_aNames.length; i++){
			// Only adjacent repeats share a unit. Names {a, a, b} give unit 1 "a" with two rows
			// and unit 2 "b" with one row, while {a, b, a} gives three units.
			if(i == 0 || !p_aNames[i].equals(p_aNames[i - 1])){
				if(i != 0)
					sb.append("</unit>");
				sb.append("<unit refid=\"" + (++nUnit) + "\" name=\"" + CMinkUtils.getReplaceXMLChar(p_aNames[i]) + "\">");
			}
			sb.append("<row>");
			// A missing or null params entry gives an empty row; splitting with -1 keeps trailing
			// empty fields, so empty values survive.
			String[] aPart = (p_aParams != null && i < p_aParams.length && p_aParams[i] != null)
					? p_aParams[i].split(String.valueOf((char)0x1E), -1) : new String[0];
			// Stepping by four reads name, value, mode and type; mode defaults to "in" and type to
			// "String". A final name with no value is dropped. For example, "id", 0x1E, "7"
			// becomes one p element named id with value 7.
			for(int j = 0; j + 1 < aPart.length; j += 4){
				// a value is escaped unless the caller has wrapped it in CDATA
				sb.append("<p name=\"" + CMinkUtils.getReplaceXMLChar(aPart[j]) + "\""
						+ " mode=\"" + CMinkUtils.getReplaceXMLChar(j + 2 < aPart.length ? aPart[j + 2] : "in") + "\""
						+ " type=\"" + CMinkUtils.getReplaceXMLChar(j + 3 < aPart.length ? aPart[j + 3] : "String") + "\">"
						+ (aPart[j + 1].startsWith("<![CDATA[") ? aPart[j + 1] : CMinkUtils.getReplaceXMLChar(aPart[j + 1])) + "</p>");
			}
			sb.append("</row>");
		}
		// Closes the last open unit; with no names the request carries no units at all.
		if(nUnit != 0)
			sb.append("</unit>");
		return Request("function", sb.toString(), p_sInfo);
	}

	/** 진행 중인 요청을 중단 */
	public void Stop(){
		m_Http.Abort();
	}

	protected String StatementUnits(String[] p_aSQL){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < p_aSQL.length; i++)
			sb.append("<unit refid=\"" + (i + 1) + "\">" + CMinkUtils.getReplaceXMLChar(p_aSQL[i]) + "</unit>");
		return sb.toString();
	}

	protected CRMRecordSet Request(String p_sType, String p_sUnits, String p_sInfo) throws CMinkMLException {
		// The time attribute uses the device's local zone. The session attribute is always empty
		// and the type is inserted without escaping.
		String sRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<mink session=\"\" version=\"1.1\""
				+ " time=\"" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\""
				+ " deviceid=\"" + CMinkUtils.getReplaceXMLChar(m_sDeviceID) + "\""
				+ " userid=\"" + CMinkUtils.getReplaceXMLChar(m_sUserID) + "\""
				+ " password=\"" + CMinkUtils.getReplaceXMLChar(m_sPassword) + "\">"
				+ "<cmd refid=\"1\" type=\"" + p_sType + "\""
				+ " clsid=\"" + CMinkUtils.getReplaceXMLChar(m_sClsID) + "\""
				+ " target=\"" + CMinkUtils.getReplaceXMLChar(m_sTarget) + "\""
				+ " installname=\"" + CMinkUtils.getReplaceXMLChar(m_sInstallName) + "\""
				+ " info=\"" + CMinkUtils.getReplaceXMLChar(p_sInfo) + "\">"
				+ p_sUnits + "</cmd></mink>";
		try{
			// Parse errors thrown by BuildRMRecordSet land in the second catch; both paths record
			// the message before throwing.
			return CRMRecordSet.BuildRMRecordSet(m_Http.SendData(sRequest));
		}catch(CExceptionNetwork e){
			m_sLastError = e.getMessage();
			// The network code is kept, so callers see CD_NET_FAILED or CD_NET_ABORTED as the ML
			// exception's code.
			throw new CMinkMLException(e.getCode(), e.getMessage());
		}catch(CMinkMLException e){
			m_sLastError = e.getMessage();
			throw e;
		}
	}
}
