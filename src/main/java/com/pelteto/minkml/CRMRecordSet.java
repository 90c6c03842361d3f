/*
 * Parses a mink reply and presents one runit at a time as a table of columns and string rows with
 * a movable cursor. BuildRMRecordSet checks the root, fails on any rcmd with a non-zero retcode
 * and loads the first runit of the first rcmd. setTransaction reloads the table from any other
 * rcmd and runit chosen by refid. LoadUnit replaces the columns and rows and puts the cursor
 * before the first row. The Move methods and getData then read that table.
 */
package com.pelteto.minkml;

import com.cysaza.core.comm.CMinkString;
import com.pelteto.comm.ISyncCodeDefine;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The company server's answer: mink > rcmd (retcode, refid, message) > runit (refid) > rparam >
 * rcolhs > rcolh (name, type, length) and rcolbs > rcolb > f. One runit, the transaction, is read
 * at a time; the count attributes are not trusted.
 */
public class CRMRecordSet {

	/** 문서의 mink 노드 */
	protected Element m_Root;

	/** 현재 Transaction 의 컬럼과 행 */
	protected ArrayList<CColInfo> m_lstCol = new ArrayList<CColInfo>();
	/**
	 * Each row has exactly one entry per column; entries with no matching f element stay null.
	 */
	protected ArrayList<String[]> m_lstRow = new ArrayList<String[]>();

	/** -1 is before the first row, getCount() past the last */
	protected int m_nPos = -1;

	protected CRMRecordSet(Element p_Root){
		m_Root = p_Root;
	}

	/** 서버의 응답으로 RecordSet 을 만든다. 첫 rcmd 의 첫 runit 이 선택된다. */
	public static CRMRecordSet BuildRMRecordSet(String p_sXML) throws CMinkMLException {
		Element root;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any parser failure, including malformed XML, becomes CD_ML_PARSE with the parser's
			// message.
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(p_sXML))).getDocumentElement();
		}catch(Exception e){
			throw new CMinkMLException(ISyncCodeDefine.CD_ML_PARSE, "parse error: " + e.getMessage());
		}

		if(!root.getTagName().equals("mink"))
			throw new CMinkMLException(ISyncCodeDefine.CD_ML_ERRORHEADER, "not a mink document: " + root.getTagName());

		ArrayList<Element> lstCmd = getChildren(root, "rcmd");
		if(lstCmd.size() == 0)
			throw new CMinkMLException(ISyncCodeDefine.CD_ML_NOTFOUNDBODY, "no rcmd");

		// retcode CD_ML_FailedAuthentcation means the server refused the login.
		for(Element cmd : lstCmd){
			String sRetCode = cmd.getAttribute("retcode");
			// An empty retcode counts as success, and an error on any rcmd fails the whole reply,
			// not only the first. A retcode that is not a number throws NumberFormatException.
			if(sRetCode.length() != 0 && Integer.parseInt(sRetCode) != 0)
				throw new CMinkMLException(Integer.parseInt(sRetCode), cmd.getAttribute("message"));
		}

		CRMRecordSet rs = new CRMRecordSet(root);
		// The first rcmd and runit in document order are used here, whatever their refids.
		ArrayList<Element> lstUnit = getChildren(lstCmd.get(0), "runit");
		if(lstUnit.size() != 0)
			rs.LoadUnit(lstUnit.get(0));
		return rs;
	}

	/** tid 의 rcmd 에서 fid 의 runit 을 선택하고 첫 행 앞에 위치한다. */
	public void setTransaction(int p_nTID, int p_nFID) throws CMinkMLException {
		// A missing rcmd makes getChild return null, and the outer getChild passes that null on,
		// so either missing level ends in CD_ML_NOTFOUNDTAG.
		Element unit = getChild(getChild(m_Root, "rcmd", p_nTID), "runit", p_nFID);
		if(unit == null)
			throw new CMinkMLException(ISyncCodeDefine.CD_ML_NOTFOUNDTAG, "no transaction " + p_nTID + "/" + p_nFID);
		LoadUnit(unit);
	}

	protected void LoadUnit(Element p_Unit){
		// The previous unit's columns, rows and position are discarded even when the new unit is
		// empty.
		m_lstCol.clear();
		m_lstRow.clear();
		m_nPos = -1;

		CMinkString text = new CMinkString();
		// getElementsByTagName searches all descendants, so rcolh and rcolb are found at any depth
		// inside the unit.
		NodeList nl = p_Unit.getElementsByTagName("rcolh");
		for(int i = 0; i < nl.getLength(); i++){
			Element colh = (Element)nl.item(i);
			m_lstCol.add(new CColInfo(colh.getAttribute("name"), colh.getAttribute("type"), colh.getAttribute("length")));
		}

		nl = p_Unit.getElementsByTagName("rcolb");
		for(int i = 0; i < nl.getLength(); i++){
			// A row with more f elements than there are columns drops the extra ones.
			String[] row = new String[m_lstCol.size()];
			ArrayList<Element> lstField = getChildren((Element)nl.item(i), "f");
			for(int j = 0; j < row.length && j < lstField.size(); j++)
				row[j] = text.getString(lstField.get(j));
			m_lstRow.add(row);
		}
	}

	static ArrayList<Element> getChildren(Element p_Parent, String p_sTag){
		ArrayList<Element> lst = new ArrayList<Element>();
		// Only direct children are matched, unlike the descendant search in LoadUnit.
		for(Node n = p_Parent.getFirstChild(); n != null; n = n.getNextSibling()){
			if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(p_sTag))
				lst.add((Element)n);
		}
		return lst;
	}

	static Element getChild(Element p_Parent, String p_sTag, int p_nRefID){
		if(p_Parent == null)
			return null;
		for(Element e : getChildren(p_Parent, p_sTag)){
			// refids are compared as text, so a refid written "01" never matches 1.
			if(e.getAttribute("refid").equals(Integer.toString(p_nRefID)))
				return e;
		}
		return null;
	}

	public int getColSize(){
		return m_lstCol.size();
	}

	public CColInfo getColInfo(int p_nIndex){
		return m_lstCol.get(p_nIndex);
	}

	/** 컬럼 이름의 위치, 없으면 -1 (대소문자 구분 없음) */
	public int getColumnIndex(String p_sName){
		for(int i = 0; i < m_lstCol.size(); i++){
			if(m_lstCol.get(i).getName().equalsIgnoreCase(p_sName))
				return i;
		}
		return -1;
	}

	public int getCount(){
		return m_lstRow.size();
	}

	public int getPosition(){
		return m_nPos;
	}

	public boolean isBOF(){
		return m_nPos < 0;
	}

	public boolean isEOF(){
		return m_nPos >= m_lstRow.size();
	}

	/** 첫 행으로 이동; 행이 없으면 null 이고 EOF 가 된다. */
	public String[] MoveFirst(){
		// With no rows the position becomes 0, which equals getCount(), so the set is at EOF and
		// null is returned.
		m_nPos = 0;
		return getRow();
	}

	/** 다음 행으로 이동; 마지막 행을 지나면 null */
	public String[] MoveNext(){
		// The position stops at getCount(). With 2 rows at position 1, MoveNext goes to 2 and
		// returns null, and further calls stay at 2.
		if(m_nPos < m_lstRow.size())
			m_nPos++;
		return getRow();
	}

	/** 주어진 위치로 이동; 범위 밖이면 처음 앞이나 끝 뒤에 서고 false */
	public boolean MovePosition(int p_nPos){
		// With 3 rows, MovePosition(7) stands at 3 (EOF) and MovePosition(-5) at -1 (BOF); both
		// return false.
		m_nPos = Math.max(-1, Math.min(p_nPos, m_lstRow.size()));
		return getRow() != null;
	}

	protected String[] getRow(){
		if(m_nPos < 0 || m_nPos >= m_lstRow.size())
			return null;
		return m_lstRow.get(m_nPos);
	}

	/** 현재 행의 값; 행 위에 있지 않거나 컬럼이 없으면 null */
	public String getData(int p_nIndex){
		String[] row = getRow();
		if(row == null || p_nIndex < 0 || p_nIndex >= row.length)
			return null;
		return row[p_nIndex];
	}

	/** 현재 행의 값; 컬럼이 없으면 null */
	public String getData(String p_sName) throws CMinkException {
		// Unlike the index form, which returns null off a row, the name form throws when the
		// cursor is not on a row.
		if(getRow() == null)
			throw new CMinkException(ISyncCodeDefine.CD_ML, "not on a row");
		return getData(getColumnIndex(p_sName));
	}
}
