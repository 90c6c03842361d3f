/*
 * STAND-IN: the push server stand-in (see CMinkStub), speaking CTP as CPushMan and CPushMessage
 * do: a message is a two-byte length, version, command, then parameters (code, length, value).
 * AUTH is checked against Base64(MD5(Base64(MD5("user:password")) ":" nonce)) for the nonce last
 * given to the device; mail and custom alerts go out as ST_SYNC notifications. With a jump port,
 * a device's first AUTH is sent on to a second listener on 127.0.0.2.
 */
package com.minkstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CPushStub {

	static final int VERSION = 16;
	static final int CM_AUTH = 0x01, CM_READY = 0x02, CM_BYE = 0x03;
	static final int ST_OK = 0x20, ST_SYNC = 0x29, ST_JUMP = 0x37, ST_NOT_AUTHENTICATED = 0x41,
			ST_UNAUTHORIZED = 0x42, ST_FORBIDDEN = 0x43;
	static final int P_DEVID = 1, P_USERNAME = 2, P_CRED = 3, P_FROM = 4, P_TO = 5, P_NONCE = 6, P_SAN = 7;

	/** One client connection; user is set once it has authenticated. */
	class CConn {
		Socket soc;
		String user = null;
		CConn(Socket s){ soc = s; }
	}

	protected CMinkStub m_Stub;
	protected ServerSocket m_Main, m_Jump = null;
	protected HashMap<String, byte[]> m_mapNonce = new HashMap<String, byte[]>();
	protected HashSet<String> m_setJumped = new HashSet<String>();
	protected ArrayList<CConn> m_lstConn = new ArrayList<CConn>();
	protected ExecutorService m_Sender = Executors.newCachedThreadPool();
	protected SecureRandom m_Random = new SecureRandom();

	public CPushStub(CMinkStub p_Stub, int p_nPort, int p_nJumpPort) throws IOException {
		m_Stub = p_Stub;
		m_Main = new ServerSocket(p_nPort, 50, InetAddress.getByName("127.0.0.1"));
		Accept(m_Main);
		if(p_nJumpPort >= 0){
			m_Jump = new ServerSocket(p_nJumpPort, 50, InetAddress.getByName("127.0.0.2"));
			Accept(m_Jump);
		}
	}

	public int getPort(){ return m_Main.getLocalPort(); }

	public void Stop(){
		try{
			m_Main.close();
			if(m_Jump != null)
				m_Jump.close();
		}catch(IOException e){
		}
		DropAll();
		m_Sender.shutdownNow();
	}

	/** Drops every client's line, as a server going away does. */
	public synchronized void DropAll(){
		for(CConn c : new ArrayList<CConn>(m_lstConn))
			Close(c);
	}

	/** The address the user's newest authenticated connection reached, or null. */
	public synchronized String ConnectedTo(String p_sUser){
		String sAddress = null;
		for(CConn c : m_lstConn){
			if(p_sUser.equals(c.user))
				sAddress = c.soc.getLocalAddress().getHostAddress();
		}
		return sAddress;
	}

	/**
	 * Sends an ST_SYNC alert for each URI to each connection of the user, the alerts written together;
	 * returns the number of connections.
	 */
	public synchronized int Notify(String p_sUser, String... p_aUri) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for(String sUri : p_aUri)
			b.write(Message(ST_SYNC, P_SAN, Notification(sUri)));
		byte[] msgs = b.toByteArray();
		int nCount = 0;
		for(CConn c : m_lstConn){
			if(c.user != null && c.user.equals(p_sUser)){
				m_Sender.submit(() -> Write(c, msgs));
				nCount++;
			}
		}
		return nCount;
	}

	void Accept(ServerSocket p_Server){
		new Thread(() -> {
			try{
				while(true){
					Socket s = p_Server.accept();
					new Thread(() -> Serve(new CConn(s), p_Server == m_Main)).start();
				}
			}catch(IOException e){
				// closed by Stop
			}
		}).start();
	}

	void Serve(CConn c, boolean p_bMain){
		try{
			DataInputStream in = new DataInputStream(c.soc.getInputStream());
			while(true){
				byte[] msg = new byte[in.readUnsignedShort()];
				in.readFully(msg);
				HashMap<Integer, byte[]> mapParam = new HashMap<Integer, byte[]>();
				for(int i = 2; i + 1 < msg.length; i += 2 + (msg[i + 1] & 0xFF))
					mapParam.put(msg[i] & 0xFF, java.util.Arrays.copyOfRange(msg, i + 2, Math.min(msg.length, i + 2 + (msg[i + 1] & 0xFF))));
				int nCmd = msg.length > 1 ? msg[1] & 0xFF : 0;
				if(nCmd == CM_AUTH)
					Auth(c, mapParam, p_bMain);
				else if(nCmd == CM_READY)
					Send(c, ST_OK);
				else if(nCmd == CM_BYE)
					break;
			}
		}catch(Exception e){
			// the line is gone
		}finally{
			Close(c);
		}
	}

	void Auth(CConn c, HashMap<Integer, byte[]> p, boolean p_bMain) throws Exception {
		String sDevice = new String(p.getOrDefault(P_DEVID, new byte[0]), "UTF-8");
		String sUser = new String(p.getOrDefault(P_USERNAME, new byte[0]), "UTF-8");
		String sCred = new String(p.getOrDefault(P_CRED, new byte[0]), "UTF-8");
		String sPassword = m_Stub.getPassword(sUser);
		if(sPassword == null){
			Send(c, ST_FORBIDDEN);
			return;
		}
		boolean bJump;
		synchronized(this){
			bJump = m_Jump != null && p_bMain && m_setJumped.add(sDevice);
		}
		if(bJump){
			Send(c, ST_JUMP, P_FROM, ("127.0.0.1:" + m_Main.getLocalPort()).getBytes(),
					P_TO, ("127.0.0.2:" + m_Jump.getLocalPort()).getBytes());
			return;
		}
		byte[] nonce, fresh = new byte[16];
		m_Random.nextBytes(fresh);
		synchronized(this){
			nonce = m_mapNonce.put(sDevice, fresh);
		}
		if(nonce == null || !Cred(sUser, sPassword, nonce).equals(sCred)){
			Send(c, ST_NOT_AUTHENTICATED, P_NONCE, fresh);
			return;
		}
		if(m_Stub.isPushDenied(sUser)){
			Send(c, ST_UNAUTHORIZED);
			return;
		}
		synchronized(this){
			c.user = sUser;
			m_lstConn.add(c);
		}
		Send(c, ST_OK, P_NONCE, fresh);
	}

	static String Cred(String p_sUser, String p_sPassword, byte[] p_Nonce) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(Base64.getEncoder().encode(md5.digest((p_sUser + ":" + p_sPassword).getBytes())));
		b.write(':');
		b.write(p_Nonce);
		return Base64.getEncoder().encodeToString(md5.digest(b.toByteArray()));
	}

	/** A notification as CPinkPushNoti parses it: digest, header, server id, one alert. */
	static byte[] Notification(String p_sUri) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] serverId = "minkstub".getBytes();
		byte[] uri = p_sUri.getBytes("UTF-8");
		int nVersion = 12;
		b.write(nVersion >> 2);
		b.write(((nVersion & 3) << 6) | (1 << 4) | (1 << 3));	// background, server initiated
		b.write(new byte[]{ 0, 0, 0, 0, 1 });					// reserved, session id 1
		b.write(serverId.length);
		b.write(serverId);
		b.write(1 << 4);										// one alert
		b.write(new byte[]{ 6 << 4, 0, 0, 0 });				// sync type 6, content type 0
		b.write(uri.length);
		b.write(uri);
		byte[] body = b.toByteArray();
		b.reset();
		try{
			b.write(MessageDigest.getInstance("MD5").digest(body));
		}catch(Exception e){
			throw new IOException(e);
		}
		b.write(body);
		return b.toByteArray();
	}

	/** Writes one message: status and (code, value) pairs. */
	void Send(CConn c, int p_nStatus, Object... p_aParam){
		Write(c, Message(p_nStatus, p_aParam));
	}

	static byte[] Message(int p_nStatus, Object... p_aParam){
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(VERSION);
		b.write(p_nStatus);
		for(int i = 0; i + 1 < p_aParam.length; i += 2){
			byte[] value = (byte[])p_aParam[i + 1];
			b.write((Integer)p_aParam[i]);
			b.write(value.length);
			b.write(value, 0, value.length);
		}
		byte[] body = b.toByteArray();
		b.reset();
		b.write(body.length >> 8);
		b.write(body.length);
		b.write(body, 0, body.length);
		return b.toByteArray();
	}

	void Write(CConn c, byte[] p_Bytes){
		synchronized(c){
			try{
				OutputStream out = c.soc.getOutputStream();
				out.write(p_Bytes);
				out.flush();
			}catch(Exception e){
				Close(c);
			}
		}
	}

	void Close(CConn c){
		synchronized(this){
			m_lstConn.remove(c);
		}
		try{
			c.soc.close();
		}catch(IOException e){
		}
	}
}
