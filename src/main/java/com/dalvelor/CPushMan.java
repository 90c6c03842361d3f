/*
 * Keeps a client connected to a push server over a TCP socket, authenticates it, and turns
 * incoming sync messages into IPushEvent callbacks. Run builds a fresh worker instance and starts
 * a thread that runs Execute on it. Execute loops while the live flag is set: it opens the socket,
 * sends an auth message, reads the status reply, and on success enters receive. Receive starts a
 * heartbeat timer and a reader thread that runs receiveSyncInfo, then blocks until that reader
 * gives up, which sends Execute round the loop to reconnect. Stop and Close clear the live flag,
 * wake every wait and shut the socket, so each blocked step returns.
 */
package com.dalvelor;

import com.solnoza.CMinkLogMan;
import com.syrinia.Base64;
import com.syrinia.CThreadEvent;

import java.io.IOException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CPushMan
{
	/**
	 * Written as a char into the header of every outgoing message by sendReadyMsg, sendByeMsg and
	 * sendAuthMsg.
	 */
	public static int CTP_PROTOCOL_VERSION = 16;

	public static int CTP_RETRY_INCREASE_FACTOR = 2;

	/**
	 * Values held in m_nPushStatus through setPushStatus; Close compares against
	 * CTP_STATE_CONNECTING to pick a shorter join.
	 */
	public static int CTP_STATE_DISCONNECTED = 0;
	public static int CTP_STATE_CONNECTING = 1;
	public static int CTP_STATE_CONNECTED = 2;
	public static int CTP_STATE_AUTHENTICATING = 3;
	public static int CTP_STATE_READY = 4;
	public static int CTP_STATE_WAITING_RESPONSE = 5;
	public static int CTP_STATE_CLOSING = 6;

	/**
	 * Held as Base64 text; SaveNonceParam encodes the raw nonce bytes into it and MD5Cred decodes
	 * them back before hashing.
	 */
	String m_sClientNonce = null;
	String m_sFromURL = "";
	/**
	 * Filled by a jump reply; once non-empty, getServerIP prefers it over m_sServerURL.
	 */
	String m_sToURL = "";

	String m_sDeviceID;
	String m_sServerURL;
	int m_nPort = 8000;
	String m_sUserID;
	String m_sPassword;
	int m_nPushStatus = CTP_STATE_DISCONNECTED;

	Socket soc;
	java.io.OutputStream sockout;
	java.io.InputStream sockin;

	/**
	 * Bytes read past the end of one message; receiveStatusMsg uses them as the start of the next
	 * message, and openConnection clears them for a new socket.
	 */
	byte[] btReceivedMsg = null;

	/**
	 * Read and written only under the instance lock, because the Execute thread, the reader thread
	 * and the caller of Close all touch it.
	 */
	boolean m_bLive = false;

	Thread m_PushSystemThread = null;

	Timer m_HeartBeatTimer = null;

	CThreadEvent m_ReceiveSyncInfoEvent = null;
	Thread m_ReceiveSyncInfoThread = null;
	CThreadEvent m_RetryWaitEvent = null;

	IPushEvent m_Event = null;
	/**
	 * Points to the instance built by the caller; Run copies its settings into each new worker.
	 */
	CPushMan m_PushManOrg = null;
	/**
	 * The worker currently running Execute; Run and Stop close it and drop the reference.
	 */
	CPushMan m_PushMan = null;

	/** 현재의 PUSH STATUS 를 리턴한다. */
	int getPushStatus()
	{
		return m_nPushStatus;
	}

	String getServerIP()
	{
		return m_sToURL.length() != 0 ? m_sToURL : m_sServerURL;
	}

	int getServerPort()
	{
		return m_nPort;
	}

	int getHeartBeatSchedule()
	{
		// 500 * 1000 ms, so the heartbeat sends a READY message every 500 seconds.
		return 500 * 1000;
	}

	public String getClientNonce()
	{
		return m_sClientNonce;
	}

	public void setClientNonce(String sClientNonce)
	{
		this.m_sClientNonce = sClientNonce;
	}

	public void setUrlFrom(String from)
	{
		this.m_sFromURL = from;
	}

	public String getUrlFrom()
	{
		return m_sFromURL;
	}

	public void setUrlTo(String to)
	{
		this.m_sToURL = to;
	}

	public String getUrlTo()
	{
		return m_sToURL;
	}

	public void setPushPort(int port)
	{
		this.m_nPort = port;
	}

	public int getPushPort()
	{
		return m_nPort;
	}

	public void setLive(boolean bLive)
	{
		synchronized(this)
		{
			this.m_bLive = bLive;
		}
	}

	public boolean isLive()
	{
		boolean bLive;
		synchronized(this)
		{
			bLive = m_bLive;
		}
		return bLive;
	}

	/**
	 * The port argument replaces the 8000 default set in the field initializer.
	 */
	public CPushMan(String sDeviceID, String sUserID, String sPassword, String sMinkURL, int nPushPort)
	{
		this.m_sUserID = sUserID;
		this.m_sPassword = sPassword;
		this.m_sServerURL = sMinkURL;
		this.m_nPort = nPushPort;
		this.m_sDeviceID = sDeviceID;

		m_PushManOrg = this;
	}

	public void setEvent(IPushEvent e)
	{
		m_Event = e;
	}

	/**
	 * Any earlier worker is closed first, so at most one Execute loop is held through m_PushMan.
	 * Exceptions are logged and swallowed.
	 */
	public void Run()
	{
		try
		{
			if(m_PushMan != null)
			{
				m_PushMan.Close();
				m_PushMan = null;
			}

			// made before the thread starts, so that a Stop right after Run finds it and ends it
			final CPushMan pushMan = new CPushMan(m_PushManOrg.m_sDeviceID,
					m_PushManOrg.m_sUserID,
					m_PushManOrg.m_sPassword,
					m_PushManOrg.m_sServerURL,
					m_PushManOrg.m_nPort);

			pushMan.setEvent(m_Event);
			pushMan.setLive(true);
			m_PushMan = pushMan;

			// The thread runs Execute on the worker, not on this instance, so all connection state
			// lives in the worker.
			m_PushSystemThread = new Thread()
			{
				public void run()
				{
					pushMan.Execute();
				}
			};

			m_PushSystemThread.start();
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
	}

	/**
	 * Does nothing when no worker exists, so calling it twice, or before Run, is harmless.
	 */
	public void Stop()
	{
		if(m_PushMan != null)
		{
			m_PushMan.Close();
			m_PushMan = null;
		}
	}

	/**
	 * Clearing the live flag first makes both the Execute loop and the receiveSyncInfo loop stop
	 * at their next check. Every blocking step then gets woken: the retry wait is signalled, the
	 * heartbeat is cancelled, receive's wait is signalled and the socket is shut so a pending read
	 * returns.
	 */
	void Close()
	{
		setLive(false);

		if(m_ReceiveSyncInfoThread != null)
		{
			try
			{
				if(m_RetryWaitEvent != null)
					m_RetryWaitEvent.signalAll();

				if(m_HeartBeatTimer != null)
				{
					m_HeartBeatTimer.cancel();
					m_HeartBeatTimer = null;
				}

				if(m_ReceiveSyncInfoThread != null)
				{
					m_ReceiveSyncInfoEvent.signalAll();
				}

				try
				{
					if(soc != null)
					{
						soc.shutdownInput();
						soc.shutdownOutput();
						soc.close();
					}
				}
				catch(Exception ex)
				{
				}

				// While connecting, the join is limited to 100 ms, since a blocked connect is not
				// woken by the steps above. Any exception here is caught and only logged.
				if(m_nPushStatus == CTP_STATE_CONNECTING)
					m_PushSystemThread.join(100);
				else
				m_PushSystemThread.join();
				m_ReceiveSyncInfoEvent = null;
				m_PushSystemThread = null;
			}
			catch(Exception e)
			{
				CMinkLogMan.WriteE(-1, e.getMessage());
			}
		}
	}

	/**
	 * Returns false only when authentication is refused or its second reply cannot be read. A loop
	 * ended by Close returns true. Connection failures, error statuses and jumps go round the loop
	 * again.
	 */
	boolean Execute()
	{
		boolean bJump = false;
		boolean bRet = true;
		int nConnectionAttempts = -1;

		if(m_RetryWaitEvent == null)
			m_RetryWaitEvent = new CThreadEvent();

		while(isLive())
		{
			// Starts at -1, so the first pass does not wait and neither does the second (value 1).
			// From 2 on it waits that many seconds, e.g. 2 s, 3 s and so on. A signal from Close
			// cuts the wait short.
			nConnectionAttempts++;
			if(nConnectionAttempts != 0)
			{
				try
				{
					if(nConnectionAttempts > 1)
						m_RetryWaitEvent.await(1000 * (nConnectionAttempts));
					// The cap is applied after the wait, so the next pass raises the value to 601
					// and waits 601 s, then resets to 600. Waits settle there.
					if(nConnectionAttempts >= 600)
						nConnectionAttempts = 600;
				}
				catch(InterruptedException e)
				{

					e.printStackTrace();
				} // wait for a bit before retrying
			}

			// A jump reply left the old socket open, so it is closed before openConnection picks
			// the host and port stored from the jump.
			if(bJump)
			{
				CMinkLogMan.WriteI("Restoring CTP connection from a JUMP...");
				closeConnection();
				bJump = false;
			}

			if(openConnection() == false)
			{
				continue;
			}

			if(sendAuthMsg() == false)
			{
				continue;
			}

			// A completed auth send resets the backoff, so a reconnect after a dropped session
			// waits only 2 seconds.
			nConnectionAttempts = 1;
			CPushMessage inmsg = receiveStatusMsg();
			if(inmsg == null)
			{
				CMinkLogMan.WriteE(-1, "Error received auth status message.");
				continue;
			}
			char status = inmsg.getGenericCommand();
			ArrayList<CPushParam> paramlist = inmsg.getParam();
			// The server rejected the credentials computed with the old nonce. The reply carries a
			// fresh nonce, which is saved and used for one more auth attempt on the same socket.
			if (status == CPushMessage.ST_NOT_AUTHENTICATED)
			{
				CMinkLogMan.WriteI("Failed Auth : retry new nonce");

				if(SaveNonceParam(inmsg) == false)
				{
					CMinkLogMan.WriteE(-1, "non authenticated");
					continue;
				}
				CMinkLogMan.WriteI("Send 2nd auth msg");
				if(sendAuthMsg() == false)
				{
					continue;
				}
				inmsg = receiveStatusMsg();
				if(inmsg == null)
				{
					bRet = false;
					break;
				}
				status = inmsg.getGenericCommand();

				// A second failure ends Execute for good instead of retrying, whatever the status.
				if (status != CPushMessage.ST_OK)
				{
					// We can't be not authenticated twice
					if (status == CPushMessage.ST_NOT_AUTHENTICATED)
					{
						String msg = new String(inmsg.getBuffer());
						CMinkLogMan.WriteE(-1, String.format("failed authenticated.(%s)", msg) );
						bRet = false;
						break;
					}
					else if (status == CPushMessage.ST_UNAUTHORIZED)
					{
						CMinkLogMan.WriteE(-1, "failed unauthorized by the server");				
						bRet = false;
						break;
					}

					CMinkLogMan.WriteE(-1, String.format("rcv status = %x",(int)status) );
					bRet = false;
					break;
				}

				CMinkLogMan.WriteI("authenticated successfully");
				setPushStatus(CTP_STATE_READY);

				if(SaveNonceParam(inmsg) == false)
				{
					CMinkLogMan.WriteE(-1, "No new nonce received");
				}
			}
			else
			{
				if (status != CPushMessage.ST_OK)
				{
					if (status == CPushMessage.ST_JUMP)
					{
						CMinkLogMan.WriteI("Server requested a jump");
						// A jump with no parameters is treated as an error, and the connection is
						// retried with the current target.
						if (paramlist.size() < 1)
						{
							CMinkLogMan.WriteE(-1, "Error received jump status message , some parameter is missing");
							continue;
						}
						for(CPushParam p : paramlist)
						{
							int nsize = p.getValueLength();
							byte[] byteValue = p.getValue();
							if (p.getParamCode() == CPushParam.P_FROM)
							{
								setUrlFrom(new String(byteValue, 0, nsize));
							}
							else if (p.getParamCode() == CPushParam.P_TO)
							{
								String pstr = new String(byteValue, 0, nsize);
								/* Now it's time to parse the URL. The regexp is:
								 *
								 *   [a-z]+://[^:/]+:\d+/?
								 *
								 * So basically "[a-z]+://" is optional, then you have the
								 * non-empty hostname, followed by an optional port which
								 * is separated by the hostname by a colon ":", and
								 * optionally addressed by a slash.
								 */

								/* Go through the [a-z]+:// part first. */
								int offset = 0;
								int idxStart = pstr.indexOf("://");
								if(idxStart < 0)
									idxStart = offset;
								else
									idxStart += 3;

								/* Find the colon marking the start of the (optional) port. */
								int idxEnd = pstr.indexOf(':', idxStart);
								int colon = idxEnd;
								int portEnd;
								if(idxEnd < 0)
								{
									/* Port not found. Look for the slash which is used
									 * when no port number is given. */
									idxEnd = pstr.indexOf('/', idxStart);
									if(idxEnd < 0)
									{
										/* Neither a colon nor a slash was found. That means we can
										 * use the whole rest of the buffer since it contained
										 * just the host and nothing else. */
										idxEnd	= pstr.length();
									}
									portEnd = idxEnd;
								}
								else
								{
									colon++;
									portEnd = pstr.indexOf('/', colon);
									if(portEnd < 0)
									{
										/* No slash found. That means the port runs
										 * up to the end of the buffer. */
										portEnd	= pstr.length();
									}
								}

								String sHost = pstr.substring(idxStart, idxEnd);

								/* Now for the port: */
								int port = 455;
								// Index 0 is never a port colon, since a host must come before it,
								// so any value above 0 means a port was given. The parse throws on
								// non-digit port text.
								if(colon > 0)
								{
									port = Integer.parseInt(pstr.substring(colon, portEnd));
								}

								setUrlTo(sHost);
								setPushPort(port);
							}
							else // We've received an unknown parameter
							{
								CMinkLogMan.WriteE(-1, String.format("error received jump status message : unexpected param %x",(int)p.getParamCode()));
							}
						}

						CMinkLogMan.WriteI( String.format("jump status received : from %s to %s : %d",getUrlFrom(), getUrlTo(), getPushPort() ));
						// No receive happens for a jump. The loop continues, and bJump makes the
						// next pass close this socket and connect to the new target.
						bJump = true;
						continue;
					}
					else if (status  == CPushMessage.ST_FORBIDDEN)
					{
						CMinkLogMan.WriteI("Authentication forbidden by the Server");
						bRet = false;
						break;
					}
					else if(status == CPushMessage.ST_ERROR)
					{
						String msg = new String(inmsg.getBuffer());
						CMinkLogMan.WriteI(String.format("Received error status from server(%s)",msg));
						continue;
					}
					else
					{
						CMinkLogMan.WriteE(-1, String.format("Unexpected status received '0x%02x' -> restore push connection",(int)status));
						continue;
					}
				} // status != CTP_ST_OK
				else
				{
					CMinkLogMan.WriteI("authenticated successfully");
					setPushStatus(CTP_STATE_READY);
					if (SaveNonceParam(inmsg) == false)
						CMinkLogMan.WriteE(-1, "No new nonce received");
				} // status == CTP_ST_OK
			} // status != CTP_ST_NOT_AUTHENTICATED

			// entering the notification mode!
			receive();
		}

		closeConnection();
		setLive(false);

		return bRet;
	}

	/**
	 * Looks only at the first parameter of the message, and succeeds only if it is a non-empty
	 * P_NONCE. The nonce is stored and passed to the event's SaveNonce, so createMD5Credentials
	 * can later get it back through GetNonce.
	 */
	boolean SaveNonceParam(CPushMessage msg)
	{
		byte[] byteValue  = null;
		ArrayList<CPushParam> al = msg.getParam();
		int nsize = al.size();
		if(nsize == 0)
			return false;
		int nLength = 0;
		CPushParam p =  al.get(0);
		if(p.getParamCode() == CPushParam.P_NONCE)
		{
			nLength = p.getValueLength();
			byteValue = p.getValue();
		}

		if(nLength == 0 || byteValue == null)
			return false;

		// Base64 turns the raw nonce bytes into text that can be stored and logged.
		byte[] byBuf = Base64.encode(byteValue);
		String str = new String(byBuf);
		CMinkLogMan.WriteI("New nonce received : " + str);
		this.setClientNonce(str);

		if(m_Event != null)
			m_Event.SaveNonce(str);

		return true;
	}

	/**
	 * Any timer or reader left from an earlier session is stopped first. Then a new heartbeat and
	 * reader start on the socket just authenticated. The method returns only when the reader
	 * signals or Close signals, and its result is always 0.
	 */
	int receive()
	{
		if(m_HeartBeatTimer != null)
		{
			m_HeartBeatTimer.cancel();
			m_HeartBeatTimer = null;
		}

		if(m_ReceiveSyncInfoThread != null)
		{
			m_ReceiveSyncInfoThread.interrupt();
			m_ReceiveSyncInfoThread = null;
		}

		m_HeartBeatTimer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				 HeartBeat();
			}
		};

		// A first delay of 0 sends a READY message at once. Later ones follow every 500 seconds
		// from the timer thread, writing to the same socket as the auth messages.
		m_HeartBeatTimer.scheduleAtFixedRate(task, 0, this.getHeartBeatSchedule());

		m_ReceiveSyncInfoEvent = new CThreadEvent();
		m_ReceiveSyncInfoThread = new Thread()
		{
			public void run()
			{
				receiveSyncInfo();
			}
		};

		m_ReceiveSyncInfoThread.start();
		try
		{
			m_ReceiveSyncInfoEvent.await();
		}
		catch(Exception ex)
		{
			CMinkLogMan.WriteE(-1, ex.getMessage());
		}
		return 0;
	}

	boolean HeartBeat()
	{
		return sendReadyMsg();
	}

	/**
	 * Runs on its own thread. It ends on a read failure (-1) or an unknown status (-2), and
	 * otherwise loops until the live flag drops. OK replies to heartbeats and error statuses are
	 * only logged.
	 */
	int receiveSyncInfo()
	{
		CPushMessage inmsg;
		int retval = 0;

		while(isLive())
		{
			inmsg = receiveStatusMsg();
			if(inmsg == null)	/* currently cannot receive */
			{
				retval = -1;
				break;
			}

			char cStatus = inmsg.getGenericCommand();

			if (cStatus == CPushMessage.ST_OK)
			{
				/* Only updates the receive time-out.
				 * OK means the connection is alive. Go back to receive state.
				 */
				CMinkLogMan.WriteI("received -> back to receive state");
				continue;
			}

			if (cStatus == CPushMessage.ST_SYNC)
			{
				CMinkLogMan.WriteI("notification received");
				CPinkPushNoti noti = inmsg.getPushNotification();
				executeSyncFromNoti(noti);
				continue;
			}

			else if (cStatus == CPushMessage.ST_ERROR )
			{
				CMinkLogMan.WriteE(-1, "error msg received.");
				continue;
			}

			else
			{
				CMinkLogMan.WriteE(-1, String.format("bad status received %x", (int)cStatus));

				retval = -2;
				break;
			}
		}

		// The one-second pause before waking Execute comes on top of Execute's own retry wait. It
		// is skipped when Close is shutting down.
		if(isLive())
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException ex)
			{
				CMinkLogMan.WriteE(-1,ex.getMessage());
			}
		}
		// Wakes receive, which hands control back to the Execute loop.
		m_ReceiveSyncInfoEvent.signal();

		return retval;
	}

	/**
	 * Collects the sources named by the notification's alerts. Known sources fire OnReceiveMailMsg
	 * once, whether they are mail, contact or calendar. Custom URIs are joined into one
	 * '^'-separated string for OnReceiveCustomMsg. A missing alert aborts the whole notification
	 * before any callback.
	 */
	private void executeSyncFromNoti(CPinkPushNoti noti)
	{
		if(noti == null)
		{
			CMinkLogMan.WriteE(-1, "notification error : syncnotification is null");
			return;
		}

		int nsize = noti.getNumSyncs();
		if(nsize == 0)
		{
			CMinkLogMan.WriteE(-1, "notification error: no src");
			return;
		}

		StringBuilder customInfo = new StringBuilder();
		String sServerUri = "";
		int nSrc = 0;
		for(int i=0; i < nsize; i++)
		{
			CPushAlert alert = noti.getSyncAlert(i);
			if(alert == null)
			{
				CMinkLogMan.WriteE(-1, "notification error : no alert");
				return;
			}

			// Only the last recognised source name is kept, but it is used only to log and to
			// decide whether OnReceiveMailMsg fires.
			String sSrcName = getSourceName(alert.getServerURI());
			if(sSrcName != null)
			{
				sServerUri = sSrcName;
				nSrc++;
			}
			else // custom
			{
				String sUrl = "";
				byte[] byServerUri = alert.getServerURI();
				try
				{
					// If decoding fails, the raw bytes are used as they are, with the platform
					// charset.
					sUrl = URLDecoder.decode(new String(byServerUri, "utf-8"), "utf-8");
				}
				catch(Exception e)
				{
					sUrl = new String(byServerUri);
				}

				int idx = sUrl.indexOf("custom");
				if(idx != -1)
				{
					if(customInfo.length() != 0)
						customInfo.append("^");
					else
						customInfo.append("custom^");

					// The first seven characters are dropped, i.e. "custom" plus one separator
					// when the URI starts with it. So "custom:a" and then "custom:b" build
					// "custom^a^b".
					customInfo.append(sUrl.substring(7));
					nSrc++;
				}
				else
				{
					CMinkLogMan.WriteE(-1, "notification error : custom no src");
				}
			}
		}

		if(nSrc > 0)
		{
			if(customInfo.length() > 0)
			{
				CMinkLogMan.WriteI("Get Message : " + customInfo.toString());
				if(m_Event != null)
					m_Event.OnReceiveCustomMsg(customInfo.toString());
			}
			if(sServerUri.length() > 0)
			{
				CMinkLogMan.WriteI("Get Message : " + sServerUri);
				if(m_Event != null)
					m_Event.OnReceiveMailMsg();
			}
		}

		if(nSrc == 0)
		{
			CMinkLogMan.WriteI("No sources to sync");
			return;
		}
	}

	/**
	 * Compares the whole URI text exactly. Anything other than the six listed names returns null
	 * and goes down the custom path.
	 */
	private String getSourceName(byte[] aURI)
	{
		String sUri = new String(aURI);
		if(sUri.equals("mail"))
		{
			return "mail";
		}
		else if(sUri.equals("scard") || sUri.equals("card") || sUri.equals("dcard"))
		{
			return "contact";
		}
		else if (sUri.equals("scal") || sUri.equals("cal"))
		{
			return "calendar";
		}

		return null;
	}

	/**
	 * Any previous socket is closed first. The new socket and streams are stored only after all
	 * three are obtained, so a failure leaves the fields null and the state DISCONNECTED.
	 */
	boolean openConnection()
	{
		CMinkLogMan.WriteI("Open Push Connection");
		CMinkLogMan.WriteT("Open Push Connection");

		closeConnection();
		java.net.Socket insoc = null;
		java.io.OutputStream outp = null;
		java.io.InputStream inp = null;
		setPushStatus(CTP_STATE_CONNECTING);
		java.net.InetAddress inetAddress = null;

		try
		{
			// getServerIP returns the jump target when one is set, so a reconnect after a jump
			// goes there.
			inetAddress = java.net.InetAddress.getByName(getServerIP());
			insoc  = new java.net.Socket(inetAddress, getServerPort());
			outp = insoc.getOutputStream();
			inp   = insoc.getInputStream();
		}
		catch (Exception e)
		{
			Date d;
			d = new Date();
			CMinkLogMan.WriteE(-1, "PushMan" + e.getMessage() + " " + d.toString());
			CMinkLogMan.WriteT("Open Push Connection  PushMan" + e.getMessage() + " " + d.toString()); 
			return false;
		}

		soc = insoc;
		sockout = outp;
		sockin = inp;
		// Leftover bytes belonged to the old stream and must not begin a message on the new one.
		btReceivedMsg = null;

		if(insoc != null)
		{
			CMinkLogMan.WriteT("openConnection insoc not null");
		}
		else
		{
			CMinkLogMan.WriteT("openConnection insoc  null");
		}

		// Socket is connected.
		setPushStatus(CTP_STATE_CONNECTED);

		return true;
	}

	/**
	 * Each shutdown and close is tried on its own, so a failure in one still clears its field and
	 * still runs the later steps. The result is always true.
	 */
	boolean closeConnection()
	{
		if(soc != null)
		{
			try
			{
				soc.shutdownInput();
			}
			catch (Exception e)
			{
			}
			finally
			{
				sockin = null;
			}

			try
			{
				soc.shutdownOutput();
			}
			catch (Exception e)
			{
			}
			finally
			{
				sockout = null;
			}

			try
			{
				soc.close();
			}
			catch (Exception e)
			{
			}
			finally
			{
				soc = null;
			}
		}

		setPushStatus(CTP_STATE_DISCONNECTED);

		return true;
	}

	boolean sendReadyMsg()
	{
		CPushMessage msg = new CPushMessage();
		msg.setGenericCommand((char) CPushMessage.CM_READY);
		msg.setProtocolVersion((char) CTP_PROTOCOL_VERSION);
		return sendMsg(msg);
	}

	/**
	 * Writes only the first getPackageLength bytes of the encoded message. Returns false for a
	 * null message, no socket, or a failed write.
	 */
	boolean sendMsg(CPushMessage msg)
	{
		try
		{
			if(msg == null)
				return false;
			byte[] outmsg = msg.toByte();
			int pklen = msg.getPackageLength();

			/* The socket exists. Send the message. */
			if(soc == null)	 /* but it's not connected */
				return false;

			try
			{
				sockout.write(outmsg, 0, pklen);
				sockout.flush();
			}
			catch (IOException e)
			{
				CMinkLogMan.WriteE(-1, e.getMessage());
				return false;
			}

			/* We have sent the message. Now we are in the waiting-for-reponse state. */
			setPushStatus(CTP_STATE_WAITING_RESPONSE);
			return true;
		}
		catch(Exception ex)
		{
			CMinkLogMan.WriteE(-1, ex.getMessage());
		}

		return false;
	}

	boolean sendByeMsg()
	{
		CPushMessage msg = new CPushMessage();
		msg.setGenericCommand((char) CPushMessage.CM_BYE);
		msg.setProtocolVersion((char) CTP_PROTOCOL_VERSION);
		return sendMsg(msg);
	}

	/**
	 * Parameters go in this order: device id, user name, credentials, then the from URL. The from
	 * URL is added only when it is non-empty, which it is once a jump has named it.
	 */
	boolean sendAuthMsg()
	{
		byte[] byteDeviceID = m_sDeviceID.getBytes();
		byte[] byteUserID = m_sUserID.getBytes();

		CMinkLogMan.WriteI("Sending Auth message..");

		setPushStatus(CTP_STATE_AUTHENTICATING);

		CPushMessage msg = new CPushMessage();
		msg.setGenericCommand((char) CPushMessage.CM_AUTH);
		msg.setProtocolVersion((char) CTP_PROTOCOL_VERSION);

		// DeviceID
		CPushParam param = new CPushParam();
		param.setParamCode((char) CPushParam.P_DEVID);
		param.setValue(byteDeviceID, byteDeviceID.length);
		msg.addParam(param);

		// UserID
		param = new CPushParam();
		param.setParamCode((char) CPushParam.P_USERNAME);
		param.setValue(byteUserID, byteUserID.length);
		msg.addParam(param);

		// Credentials
		param = new CPushParam();
		param.setParamCode((char) CPushParam.P_CRED);
		byte[] byteCredentials = createMD5Credentials();
		param.setValue(byteCredentials, byteCredentials.length);
		msg.addParam(param);

		// From URL
		byte[] byteFromURL = this.getUrlFrom().getBytes();
		if(byteFromURL.length > 0)
		{
			param = new CPushParam();
			param.setParamCode((char) CPushParam.P_FROM);
			param.setValue(byteFromURL, byteFromURL.length);
			msg.addParam(param);
		}

		return sendMsg(msg);
	}

	/**
	 * Builds one message from a 2-byte length prefix and the reads that follow it. It returns null
	 * on end of stream, a read error, fewer than 2 header bytes, or a total of 4096 bytes or more.
	 * Bytes read past the message are saved in btReceivedMsg for the next call.
	 */
	CPushMessage receiveStatusMsg()
	{
		CMinkLogMan.WriteI("Receive Status Msg");
		boolean bMessageReceived = false;
		int nseg;

		int nSize = 4096;
		int nMessageLength = 0;
		byte[] byASN1Buffer = new byte[nSize];
		byte[] byMsgBuffer = new byte[nSize];

		int nReadLen = 0;
		int nReadLenTotal = 0;

		CPushMessage msg = null;

		// bytes read past the previous message begin this one
		if(btReceivedMsg != null)
		{
			// Carried-over bytes are put where a read would have put them. nReadLen is made
			// non-zero, so the first pass skips the socket read.
			nReadLen = btReceivedMsg.length;
			System.arraycopy(btReceivedMsg, 0, byASN1Buffer, 0, nReadLen);
			btReceivedMsg = null;
		}

		do	
		{
			CMinkLogMan.WriteI("Waiting for server message....");

			try
			{
				// Reads from the socket on every later pass, and on the first pass when there are
				// no carried-over bytes.
				if(nReadLenTotal != 0 || nReadLen == 0)
					nReadLen = sockin.read(byASN1Buffer);
				if(nReadLen <= 0)
				{
					CMinkLogMan.WriteI("Socket connection closed by Server, exiting");
					break;
				}
			}
			catch(IOException ex)
			{
				CMinkLogMan.WriteE(-1, ex.getMessage());
				break;
			}

			if(nReadLenTotal == 0)
			{
				nseg = extractMsgLength(byASN1Buffer, nReadLen);
				if (nseg == 0)
					break;
				// The length field does not count its own 2 bytes. A prefix of 300 means 302 bytes
				// in all.
				nMessageLength = nseg+2;
			}

			// byMsgBuffer is 4096 bytes, so a total that would reach that is rejected rather than
			// overrun it.
			if(nReadLenTotal + nReadLen >= nSize)	/* message larger than the buffer? */
			{
				CMinkLogMan.WriteE(-1, "Message Larger");
				break;
			}

			System.arraycopy(byASN1Buffer, 0, byMsgBuffer, nReadLenTotal, nReadLen);
			nReadLenTotal += nReadLen;
			if(nReadLenTotal < nMessageLength)
			{
				CMinkLogMan.WriteI("Message incomplete -> back to receive");
				continue;
			}

			// We have complete message; what follows it is kept for the next one
			if(nReadLenTotal > nMessageLength)
				btReceivedMsg = java.util.Arrays.copyOfRange(byMsgBuffer, nMessageLength, nReadLenTotal);
			bMessageReceived = true;
			setPushStatus(CTP_STATE_READY);

			break;
		}
		while(true);

		if(bMessageReceived)
		{
			// The message is parsed from the whole byte count, which may include bytes that were
			// also kept as carry-over.
			msg = new CPushMessage(byMsgBuffer, nReadLenTotal);
			CMinkLogMan.WriteI(String.format("status = %x",(int)msg.getGenericCommand()));
		}

		return msg;
	}


	/*This function will return the length of the CTP Push message
	 * found in the 2 first bytes of the buffer.
	 * The CTP Push message is split by 2 bytes hex length + 2 bytes hex id code +
	 * variable number of params.
	 * So this function will only read the 2 first bytes to get the length*/

	int extractMsgLength(byte[] buf, int bufLeng)
	{
		if(bufLeng < 2)
		{
			CMinkLogMan.WriteE(-1, String.format("Unable to read the package length: not enough bytes received (%d)",bufLeng));	
			return 0;
		}
		// Big-endian: bytes 0x01 0x2C give 256 + 44 = 300.
		return (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
	}

	void setPushStatus(int nStatus)
	{
		m_nPushStatus = nStatus;
	}

	/**
	 * Uses the stored nonce, or else asks the event for one that was saved earlier and caches it.
	 * An empty string is used when neither has one. Returns null when MD5Cred fails.
	 */
	byte[] createMD5Credentials()
	{
		String sCred = null;
		byte[] destBuffer = null;
		String str = this.getClientNonce();

		if((str == null) && (m_Event != null))
		{
			str = m_Event.GetNonce();
			this.setClientNonce(str);
		}

		String strnonce = str == null ? "" : str;

		sCred = MD5Cred(m_sUserID, m_sPassword, strnonce);
		if(sCred == null)
		{
			CMinkLogMan.WriteE(-1, "Failed MDCred");
			return null;
		}

		destBuffer = sCred.getBytes();

		return destBuffer;
	}

	/**
	 * Computes Base64(MD5(Base64(MD5("user:pass")) + ':' + nonce bytes)), where the nonce bytes
	 * come from decoding the stored Base64 text. Any exception is logged and gives null.
	 */
	String MD5Cred(String username, String password, String nonce)
	{
		String sRet = null;
		byte[] buffer = null;
		byte[] nonceValue = null;

		int noncelen = 0;
		int finallen = 0;

		byte[] converted = null;
		byte[] secondcred = null;

		try
		{
			java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");

			/* First step: Base64 of the MD5 digest of "username:password". */
			String str = String.format("%s:%s",username, password);
			byte[] byTemp = str.getBytes();
			buffer = Base64.encode(messageDigest.digest(byTemp));
			str = new String(buffer);
			messageDigest.reset();
			noncelen = 0;

			if(nonce.length() != 0)
			{
				nonceValue = Base64.decode(nonce.getBytes());
				noncelen = nonceValue.length;
			}

			// An MD5 digest is 16 bytes, so its Base64 form is 24 bytes. With a 16-byte nonce the
			// buffer is 24 + 1 + 16 = 41 bytes.
			secondcred = new byte[buffer.length + 1 + noncelen];

			System.arraycopy(buffer,0, secondcred, 0, buffer.length);

			/* Second step: concatenate the first credential with the nonce. */

			finallen = buffer.length;
			secondcred[finallen++] = ':';
			if(noncelen != 0)
				System.arraycopy(nonceValue, 0, secondcred, finallen, noncelen);

			converted = messageDigest.digest(secondcred);
			sRet = new String(Base64.encode(converted));

		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, e.getMessage());
		}

		return sRet;
	}
}
