/*
 * STAND-IN: the HTTP side of the company server stand-in (see CMinkStub). POST /MinkTotal/minkSvc
 * reads the mink request CRMConnect sends (README) and answers in the format CRMRecordSet reads:
 * emailService functions on the stand-in's mailboxes, statements on an in-memory H2 database per
 * target. GET /MinkTotal/push?userid=..&custom=.. sends a custom push.
 */
package com.minkstub;

import com.minkstub.CMinkStub.CStubTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CMinkStubHttp {

	/** CRMRecordSet reads this retcode as CD_ML_FailedAuthentcation */
	static final int RET_LOGIN_REFUSED = 1005;

	protected CMinkStub m_Stub;
	protected HttpServer m_Server;
	/** names this instance's H2 databases apart from another instance's in the same JVM */
	protected String m_sDbPrefix = "minkstub" + System.nanoTime() + "_";

	public CMinkStubHttp(CMinkStub p_Stub, int p_nPort) throws Exception {
		m_Stub = p_Stub;
		Class.forName("org.h2.Driver");
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p_nPort), 0);
		m_Server.createContext("/MinkTotal/minkSvc", this::Mink);
		m_Server.createContext("/MinkTotal/push", this::Push);
		m_Server.setExecutor(Executors.newCachedThreadPool());
		m_Server.start();
	}

	public int getPort(){ return m_Server.getAddress().getPort(); }

	public void Stop(){ m_Server.stop(0); }

	void Push(HttpExchange ex) throws java.io.IOException {
		String sAnswer;
		try{
			sAnswer = "sent to " + m_Stub.CustomPush(ex.getRequestURI().getRawQuery()) + " connection(s)\n";
		}catch(Exception e){
			sAnswer = "error: " + e + "\n";
		}
		Reply(ex, sAnswer.getBytes("UTF-8"));
	}

	void Mink(HttpExchange ex) throws java.io.IOException {
		boolean bDeflate = "deflate".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
		String sAnswer;
		try{
			InputStream in = ex.getRequestBody();
			if(bDeflate)
				in = new InflaterInputStream(in);
			sAnswer = Handle(new String(in.readAllBytes(), "UTF-8"));
		}catch(SQLException e){
			sAnswer = Error(e.getErrorCode() != 0 ? e.getErrorCode() : -1, e.getMessage());
		}catch(Exception e){
			sAnswer = Error(-1, e.toString());
		}
		byte[] reply = sAnswer.getBytes("UTF-8");
		if(bDeflate){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bo);
			out.write(reply);
			out.close();
			reply = bo.toByteArray();
		}
		Reply(ex, reply);
	}

	static void Reply(HttpExchange ex, byte[] p_Body) throws java.io.IOException {
		ex.sendResponseHeaders(200, p_Body.length);
		OutputStream out = ex.getResponseBody();
		out.write(p_Body);
		out.close();
	}

	protected String Handle(String p_sRequest) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(p_sRequest))).getDocumentElement();
		String sUserID = root.getAttribute("userid");
		if(!m_Stub.isUser(sUserID, root.getAttribute("password")))
			return Error(RET_LOGIN_REFUSED, "login refused for user '" + sUserID + "'");

		Element cmd = (Element)root.getElementsByTagName("cmd").item(0);
		String sType = cmd.getAttribute("type");
		NodeList nlUnit = cmd.getElementsByTagName("unit");
		CStubTable[] aTable = new CStubTable[nlUnit.getLength()];

		if(sType.equals("function")){
			if(!cmd.getAttribute("clsid").equals("emailService"))
				return Error(-1, "unknown class '" + cmd.getAttribute("clsid") + "'");
			for(int i = 0; i < aTable.length; i++){
				Element unit = (Element)nlUnit.item(i);
				aTable[i] = CMinkStub.FunctionTable(unit.getAttribute("name"));
				NodeList nlRow = unit.getElementsByTagName("row");
				for(int j = 0; j < nlRow.getLength(); j++){
					HashMap<String, String> mapParam = new HashMap<String, String>();
					for(Node n = nlRow.item(j).getFirstChild(); n != null; n = n.getNextSibling()){
						if(n.getNodeType() == Node.ELEMENT_NODE)
							mapParam.put(((Element)n).getAttribute("name"), n.getTextContent());
					}
					m_Stub.Function(unit.getAttribute("name"), sUserID, mapParam, aTable[i]);
				}
			}
			return Answer(aTable);
		}

		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + m_sDbPrefix
				+ cmd.getAttribute("target").replaceAll("[^A-Za-z0-9_]", "_") + ";DB_CLOSE_DELAY=-1");
		try{
			Statement st = conn.createStatement();
			for(int i = 0; i < aTable.length; i++){
				String sSQL = nlUnit.item(i).getTextContent();
				if(sType.equals("execute")){
					aTable[i] = new CStubTable("count");
					aTable[i].rows.add(new String[]{ Integer.toString(st.executeUpdate(sSQL)) });
					continue;
				}
				ResultSet rs = st.executeQuery(sSQL);
				ResultSetMetaData md = rs.getMetaData();
				aTable[i] = new CStubTable(new String[md.getColumnCount()]);
				for(int c = 0; c < md.getColumnCount(); c++)
					aTable[i].cols[c] = md.getColumnLabel(c + 1);
				while(rs.next()){
					String[] row = new String[md.getColumnCount()];
					for(int c = 0; c < row.length; c++)
						row[c] = rs.getString(c + 1);
					aTable[i].rows.add(row);
				}
				rs.close();
			}
		}finally{
			conn.close();
		}
		return Answer(aTable);
	}

	static String Head(){
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mink session=\"\" version=\"1.1\" time=\"\" deviceid=\"\" userid=\"\" password=\"\">";
	}

	static String Error(int p_nCode, String p_sMessage){
		return Head() + "<rcmd retcode=\"" + p_nCode + "\" refid=\"1\" message=\"" + Esc(p_sMessage) + "\"/></mink>";
	}

	/** One rcmd whose runit n holds table n. */
	static String Answer(CStubTable[] p_aTable){
		StringBuilder sb = new StringBuilder(Head());
		sb.append("<rcmd retcode=\"0\" refid=\"1\" message=\"\">");
		for(int i = 0; i < p_aTable.length; i++){
			sb.append("<runit refid=\"" + (i + 1) + "\"><rparam mode=\"result\" type=\"table\"><rcolhs>");
			for(String sCol : p_aTable[i].cols)
				sb.append("<rcolh name=\"" + Esc(sCol) + "\" type=\"String\"/>");
			sb.append("</rcolhs><rcolbs>");
			for(String[] row : p_aTable[i].rows){
				sb.append("<rcolb>");
				for(String s : row)
					sb.append("<f>" + Esc(s) + "</f>");
				sb.append("</rcolb>");
			}
			sb.append("</rcolbs></rparam></runit>");
		}
		return sb.append("</rcmd></mink>").toString();
	}

	static String Esc(String s){
		if(s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
