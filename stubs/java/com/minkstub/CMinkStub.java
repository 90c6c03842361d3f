/*
 * STAND-IN: not the real servers. A small replacement, for this machine only, of the company
 * server's mink service (HTTP, see CMinkStubHttp) and of the push server (CTP over TCP, see
 * CPushStub), written from the project's callers. Binds 127.0.0.1 (the push jump listener also
 * 127.0.0.2). Users come from <data>/users.properties, the first mail from <data>/mail.xml.
 *
 * Run: CMinkStub <http port> <push port> <data folder> [jump port]
 */
package com.minkstub;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CMinkStub {

	/** One mail in one user's mailbox. */
	public static class CStubMail {
		public String guid, owner, sender, to = "", cc = "", subject, body, headerdate, url = "", updated;
		public boolean read = false;
		public ArrayList<String[]> attachs = new ArrayList<String[]>();
	}

	/** A result table: column names and rows. */
	public static class CStubTable {
		public String[] cols;
		public ArrayList<String[]> rows = new ArrayList<String[]>();
		public CStubTable(String... cols){ this.cols = cols; }
	}

	protected Properties m_Users = new Properties();
	protected ArrayList<CStubMail> m_lstMail = new ArrayList<CStubMail>();
	/** guids removed per user, in order; and how far each user/device has read that list */
	protected HashMap<String, ArrayList<String>> m_mapRemoved = new HashMap<String, ArrayList<String>>();
	protected HashMap<String, Integer> m_mapRemovedSeen = new HashMap<String, Integer>();
	protected long m_lNextGuid = System.currentTimeMillis();
	protected long m_lLastUpdated = 0;

	protected CMinkStubHttp m_Http;
	protected CPushStub m_Push;

	public static void main(String[] args) throws Exception {
		if(args.length < 3){
			System.err.println("usage: CMinkStub <http port> <push port> <data folder> [jump port]");
			System.exit(2);
		}
		CMinkStub stub = Start(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? Integer.parseInt(args[3]) : -1, args[2]);
		System.out.println("company server stand-in: http://127.0.0.1:" + stub.getHttpPort() + "/MinkTotal/minkSvc");
		System.out.println("push server stand-in: 127.0.0.1:" + stub.getPushPort());
	}

	/** Starts both stand-ins; port 0 takes a free port, a jump port below 0 means no jump. */
	public static CMinkStub Start(int p_nHttpPort, int p_nPushPort, int p_nJumpPort, String p_sDataDir) throws Exception {
		CMinkStub stub = new CMinkStub();
		stub.Load(p_sDataDir);
		stub.m_Push = new CPushStub(stub, p_nPushPort, p_nJumpPort);
		stub.m_Http = new CMinkStubHttp(stub, p_nHttpPort);
		return stub;
	}

	public void Stop(){
		m_Http.Stop();
		m_Push.Stop();
	}

	public int getHttpPort(){ return m_Http.getPort(); }
	public int getPushPort(){ return m_Push.getPort(); }
	public CPushStub getPush(){ return m_Push; }

	protected void Load(String p_sDataDir) throws Exception {
		FileInputStream in = new FileInputStream(new File(p_sDataDir, "users.properties"));
		m_Users.load(in);
		in.close();

		NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(p_sDataDir, "mail.xml")).getDocumentElement().getElementsByTagName("mail");
		for(int i = 0; i < nl.getLength(); i++){
			Element e = (Element)nl.item(i);
			CStubMail mail = NewMail(e.getAttribute("to"), e.getAttribute("from"), e.getAttribute("to"), e.getAttribute("cc"),
					e.getAttribute("subject"), e.getElementsByTagName("body").item(0).getTextContent());
			mail.headerdate = e.getAttribute("date");
			mail.url = e.getAttribute("url");
			NodeList nlAttach = e.getElementsByTagName("attach");
			for(int j = 0; j < nlAttach.getLength(); j++){
				String sContent = nlAttach.item(j).getTextContent();
				mail.attachs.add(new String[]{ ((Element)nlAttach.item(j)).getAttribute("name"),
						Integer.toString(sContent.getBytes("UTF-8").length), sContent });
			}
		}
	}

	/** True when the user exists and the password is right. */
	public boolean isUser(String p_sUserID, String p_sPassword){
		String sPassword = m_Users.getProperty("user." + p_sUserID);
		return sPassword != null && p_sPassword != null && sPassword.equals(p_sPassword);
	}

	public String getPassword(String p_sUserID){
		return m_Users.getProperty("user." + p_sUserID);
	}

	public boolean isPushDenied(String p_sUserID){
		for(String s : m_Users.getProperty("push.denied", "").split(",")){
			if(s.trim().equals(p_sUserID))
				return true;
		}
		return false;
	}

	/** Strictly increasing yyyyMMddHHmmss (UTC), so "updated after" never misses a mail. */
	protected synchronized String NextUpdated(){
		m_lLastUpdated = Math.max(System.currentTimeMillis() / 1000 * 1000, m_lLastUpdated + 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(m_lLastUpdated));
	}

	protected synchronized CStubMail NewMail(String p_sOwner, String p_sSender, String p_sTo, String p_sCc, String p_sSubject, String p_sBody){
		CStubMail mail = new CStubMail();
		mail.guid = "m" + (++m_lNextGuid);
		mail.owner = p_sOwner;
		mail.sender = p_sSender;
		mail.to = p_sTo;
		mail.cc = p_sCc;
		mail.subject = p_sSubject;
		mail.body = p_sBody;
		mail.headerdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mail.updated = NextUpdated();
		m_lstMail.add(mail);
		return mail;
	}

	protected synchronized CStubMail Find(String p_sOwner, String p_sGuid){
		for(CStubMail mail : m_lstMail){
			if(mail.owner.equals(p_sOwner) && mail.guid.equals(p_sGuid))
				return mail;
		}
		return null;
	}

	/** Pads a start date such as yyyyMMdd to 14 digits, so it compares with updated. */
	static String Pad14(String p_sDate){
		StringBuilder sb = new StringBuilder(p_sDate == null ? "" : p_sDate.trim());
		while(sb.length() < 14)
			sb.append('0');
		return sb.toString();
	}

	/** emailService: runs one function with one parameter row. */
	public synchronized void Function(String p_sName, String p_sUserID, HashMap<String, String> p, CStubTable p_Out) throws Exception {
		String sUser = p.get("userid");
		if(p_sName.equals("listEmailInbox")){
			String sAfter = Pad14(p.get("updated"));
			for(CStubMail m : m_lstMail){
				if(m.owner.equals(sUser) && m.updated.compareTo(sAfter) > 0)
					p_Out.rows.add(new String[]{ m.guid, "0", "N", "", "<" + m.guid + "@minkstub>", m.headerdate, m.subject,
							m.sender, "I", m.read ? "Y" : "N", m.attachs.isEmpty() ? "N" : "Y", m.updated });
			}
		}else if(p_sName.equals("listRemovedEmail")){
			ArrayList<String> lst = Removed(sUser);
			String sKey = sUser + "/" + p.get("deviceId");
			Integer nSeen = m_mapRemovedSeen.get(sKey);
			for(int i = nSeen == null ? 0 : nSeen; i < lst.size(); i++)
				p_Out.rows.add(new String[]{ lst.get(i) });
			m_mapRemovedSeen.put(sKey, lst.size());
		}else if(p_sName.equals("sendEmail")){
			String sBody = p.get("bodyText");
			CStubMail org = p.get("guid") == null ? null : Find(p_sUserID, p.get("guid"));
			String sMode = p.get("mode") == null ? "" : p.get("mode");
			if(org != null && (sMode.equals("reply") || sMode.equals("forward")))
				sBody += "\n\n----- Original Message -----\nFrom: " + org.sender + "\nSubject: " + org.subject + "\n\n" + org.body;
			LinkedHashSet<String> setTo = new LinkedHashSet<String>();
			for(String sKey : new String[]{ "To", "Cc", "Bcc" }){
				for(String s : (p.get(sKey) == null ? "" : p.get(sKey)).split("[,;]")){
					if(m_Users.getProperty("user." + s.trim()) != null)
						setTo.add(s.trim());
				}
			}
			for(String sTo : setTo){
				CStubMail mail = NewMail(sTo, p_sUserID, p.get("To"), p.get("Cc"), p.get("Subject"), sBody);
				p_Out.rows.add(new String[]{ mail.guid });
				m_Push.Notify(sTo, "mail");
			}
		}else if(p_sName.equals("removeEmailMulti") || p_sName.equals("readEmail")){
			for(String sGuid : (p.get("guid") == null ? "" : p.get("guid")).split(",")){
				CStubMail mail = Find(sUser, sGuid);
				if(mail == null)
					continue;
				if(p_sName.equals("readEmail")){
					mail.read = true;
					mail.updated = NextUpdated();
				}else{
					m_lstMail.remove(mail);
					Removed(sUser).add(sGuid);
				}
				p_Out.rows.add(new String[]{ sGuid });
			}
		}else if(p_sName.equals("detailEmailInbox")){
			CStubMail m = Find(sUser, p.get("guid"));
			if(m == null)
				throw new Exception("no mail " + p.get("guid"));
			CStubTable attachs = new CStubTable("name", "size", "content");
			attachs.rows.addAll(m.attachs);
			p_Out.rows.add(new String[]{ m.subject, m.sender, m.to, m.cc, m.headerdate, m.body, m.url,
					CMinkStubHttp.Answer(new CStubTable[]{ new CStubTable(), attachs }) });
		}else
			throw new Exception("unknown function " + p_sName);
	}

	/** The columns each function answers with. */
	public static CStubTable FunctionTable(String p_sName){
		if(p_sName.equals("listEmailInbox"))
			return new CStubTable("guid", "last_crc", "invalid", "internal", "messageid", "headerdate", "subject",
					"sender", "status", "read_yn", "attach_yn", "updated");
		if(p_sName.equals("detailEmailInbox"))
			return new CStubTable("subject", "sender", "receiver", "receivercc", "headerdate", "body", "url", "attachs");
		return new CStubTable("guid");
	}

	protected ArrayList<String> Removed(String p_sUserID){
		ArrayList<String> lst = m_mapRemoved.get(p_sUserID);
		if(lst == null)
			m_mapRemoved.put(p_sUserID, lst = new ArrayList<String>());
		return lst;
	}

	/** The custom push path: /MinkTotal/push?userid=..&custom=..[&custom=..], the alerts sent together. */
	public int CustomPush(String p_sQuery) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<String> lstUri = new ArrayList<String>();
		for(String s : (p_sQuery == null ? "" : p_sQuery).split("&")){
			int n = s.indexOf('=');
			if(n > 0)
				map.put(s.substring(0, n), URLDecoder.decode(s.substring(n + 1), "UTF-8"));
			if(s.startsWith("custom="))
				lstUri.add("custom:" + java.net.URLEncoder.encode(map.get("custom"), "UTF-8"));
		}
		return m_Push.Notify(map.get("userid"), lstUri.toArray(new String[0]));
	}
}
