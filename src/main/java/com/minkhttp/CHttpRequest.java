/*
 * Sends a request string as a UTF-8 POST to m_sURL and returns the reply as a string, optionally
 * deflating the request and inflating the reply. SendData builds the body, publishes its
 * connection in m_Conn, sends, checks for status 200, reads the reply and reports each stage to
 * the IProgress. Abort may run on another thread: it sets m_bAbort and disconnects whatever
 * connection m_Conn holds. That makes the blocked I/O fail, and SendData then reports the failure
 * as aborted rather than failed.
 */
package com.minkhttp;

import com.pelteto.frame.IProgress;
import com.syrinia.ZlibUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a request body to the server address and returns the reply. With compress the body is
 * deflated and the reply inflated (ZlibUtils); the request says so in its Content-Encoding.
 */
public class CHttpRequest extends ASendDataToServer {

	/** 로컬 mink 폴더 */
	protected String m_sHomeDir;
	/**
	 * Used both to deflate the request and to inflate the reply, so the server must answer in the
	 * same encoding.
	 */
	protected boolean m_bCompress;
	protected IProgress m_Progress;

	/** 진행 중인 연결; Abort 가 다른 스레드에서 끊는다 */
	protected volatile HttpURLConnection m_Conn = null;
	/**
	 * Reset at the start of each SendData, so an Abort issued before a request starts does not
	 * cancel that request.
	 */
	protected volatile boolean m_bAbort = false;

	public CHttpRequest(String p_sURL, String p_sHomeDir, boolean p_bCompress, IProgress p_Progress){
		m_sURL = p_sURL;
		m_sHomeDir = p_sHomeDir;
		m_bCompress = p_bCompress;
		m_Progress = p_Progress;
	}

	/** 진행 중인 요청을 중단 */
	public void Abort(){
		m_bAbort = true;
		HttpURLConnection conn = m_Conn;
		if(conn != null)
			conn.disconnect();
	}

	@Override
	public String SendData(String p_sData) throws CExceptionNetwork {
		// Each call starts unaborted; only an Abort during this call can end it early.
		m_bAbort = false;
		HttpURLConnection conn = null;
		try{
			byte[] body = p_sData.getBytes("UTF-8");
			if(m_bCompress)
				body = ZlibUtils.deflate(body);

			conn = (HttpURLConnection)new URL(m_sURL).openConnection();
			// The connection is published before the flag is checked, so an Abort that ran before
			// this line is still caught by the check that follows. An Abort that runs after it
			// finds the connection and disconnects it.
			m_Conn = conn;
			if(m_bAbort)
				throw new CExceptionNetwork(CExceptionNetwork.CD_NET_ABORTED, "request aborted");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(120000);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			if(m_bCompress)
				conn.setRequestProperty("Content-Encoding", "deflate");
			// Fixed-length streaming sends the byte count up front and avoids buffering the whole
			// body inside the connection.
			conn.setFixedLengthStreamingMode(body.length);
			conn.connect();
			if(m_Progress != null){
				m_Progress.ConnectHttp();
				m_Progress.SendTotalSize(body.length);
			}

			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Any status other than 200, including redirects, becomes CD_NET_FAILED with the
			// status code and message in the text.
			int nStatus = conn.getResponseCode();
			if(nStatus != HttpURLConnection.HTTP_OK)
				throw new CExceptionNetwork(CExceptionNetwork.CD_NET_FAILED, "HTTP " + nStatus + " " + conn.getResponseMessage());

			if(m_Progress != null)
				m_Progress.RcvTotalSize(conn.getContentLength());
			InputStream in = conn.getInputStream();
			byte[] reply = ZlibUtils.readInputStreamAsByteArray(in);
			in.close();
			if(m_Progress != null)
				m_Progress.RcvData(reply.length);

			if(m_bCompress)
				reply = ZlibUtils.inflate(reply);
			return new String(reply, "UTF-8");
		}catch(CExceptionNetwork e){
			// Codes raised above are rethrown as they are, so the catch below does not rewrap them
			// as failures.
			throw e;
		}catch(Exception e){
			// A disconnect from Abort shows up as an I/O exception, so the abort flag decides
			// which code the caller sees.
			if(m_bAbort)
				throw new CExceptionNetwork(CExceptionNetwork.CD_NET_ABORTED, "request aborted");
			throw new CExceptionNetwork(CExceptionNetwork.CD_NET_FAILED, e.toString());
		}finally{
			// Cleared first so that a later Abort cannot disconnect a connection that has already
			// finished; the disconnect here always runs, on success as well as on failure.
			m_Conn = null;
			if(conn != null){
				conn.disconnect();
				if(m_Progress != null)
					m_Progress.DisconnectHttp();
			}
		}
	}
}
