package com.pelteto.source.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;
import com.elnetia.CAttach;
import com.elnetia.CMailUtil;
import com.pelteto.frame.CSyncUnit;
import com.pelteto.frame.src.AMinkInfo;
import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.APelteToManager;
import com.pelteto.frame.src.CExceptionSrc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mail sync source. Each mail has one header row in elnetia and one detail row with body,
 * recipients, url and attachs in minkmaildetail, joined by luid. status is 'I' for mail from the
 * server, 'O' for mail saved locally to send, 'S' once sent. datatype is 'N', 'U' after a local
 * change, or 'D' when soft-deleted.
 */
public class CElneTiaDBManager extends APelteToManager
{
	/**
	 * Connection used by every query. It is set by the second constructor or by Open/OpenOnlyDb,
	 * and Close clears it only when m_bDontClose is false.
	 */
	private SQLiteDatabase		m_dbConn	 		= null;
	/**
	 * CreateDB writes this as the database's user version. Before it is set, a database still at
	 * version 0 has both tables dropped and rebuilt.
	 */
	private final static int    SQLDB_VERSION      = 1;
	
    private static final String ELNETIA_TABLE ="elnetia";
    private static final String ELNETIA_DETAIL_TABLE ="minkmaildetail";

    /**
     * Starts true and is cleared only when Open or OpenOnlyDb reaches its end. While it is true,
     * Close leaves the connection open. Once it is cleared, Close also closes a connection that
     * came from the constructor.
     */
    private boolean             m_bDontClose        = true;
	
	/**
	 * Luids of outgoing mail copied by getStartNewItem, with m_nNewNextPos as the index of the
	 * next one to hand out. It is null until getStartNewItem runs and null again after Close, so
	 * getNextNewItem needs a getStartNewItem first.
	 */
	private ArrayList<String>	m_lstNewItem		= null;
	int							m_nNewNextPos		= 0;
	
	/**
	 * Luids of incoming mail with datatype 'U', copied by getStartUpdateItem and walked with
	 * m_nNewModifiedPos. It is null before that call and after Close.
	 */
	private ArrayList<String>	m_lstModifiedItem	= null;
	int							m_nNewModifiedPos	= 0;
	
	/**
	 * Luids of incoming soft-deleted mail, copied by getStartDeleteItem and walked with
	 * m_nNewDeletedPos. It is null before that call and after Close.
	 */
	private ArrayList<String>	m_lstDeletedItem	= null;
	int							m_nNewDeletedPos	= 0;

	/**
	 * Shared start time for timing logs. GetAllItemCursor and GetElneTiaInfo reset it, so the
	 * time logged by endTrangaction counts from the latest reset.
	 */
	long						initTime;
	
	/**
	 * Leaves the connection null, so Open or OpenOnlyDb has to run before any query.
	 */
	public CElneTiaDBManager()
	{
		m_dbConn = null;
		m_bDontClose = true;
		
		m_lstNewItem = null;
		m_lstModifiedItem = null;
		m_lstDeletedItem = null;
	
		m_nNewNextPos = 0;
		m_nNewModifiedPos = 0;
		m_nNewDeletedPos = 0;
	}
	
	/**
	 * Uses a connection opened elsewhere. m_bDontClose stays true, so Close leaves the connection
	 * open unless Open or OpenOnlyDb is called later.
	 */
	public CElneTiaDBManager(SQLiteDatabase	dbConn)
	{
		m_dbConn = dbConn;
		m_bDontClose = true;
		
		m_lstNewItem = null;
		m_lstModifiedItem = null;
		m_lstDeletedItem = null;
	
		m_nNewNextPos = 0;
		m_nNewModifiedPos = 0;
		m_nNewDeletedPos = 0;
	}

	/**
	 * Creates both tables if they are absent and returns false on an SQL error. In the header
	 * table guid is the primary key and luid is only NOT NULL. The detail table has no key, so
	 * nothing in the schema keeps its luid values unique.
	 */
	public boolean CreateDB()
	{
        // Column order matters here because NewByServer2 inserts by position with INSERT ...
        // VALUES. Its 20 values must follow this order, from luid to created.
        String strCreateMemo ="CREATE TABLE If Not Exists " +
				ELNETIA_TABLE + " (" + 
				"luid VARCHAR(128) NOT NULL, " +
				"guid VARCHAR(200) PRIMARY KEY," +
				"last_crc INTEGER " +
				",invalide VARCHAR(1) " +
				" " +
				",internal VARCHAR(1) " +
				" " +
				",messageid VARCHAR(700) " +
				",headerdate VARCHAR(20) " +
				",received_yn CHAR(1) " +
				",subject VARCHAR(700)  " +
				" " +
				",sender VARCHAR(300)  NOT NULL" +
				" " +
				",status VARCHAR(200)  NOT NULL " +
				",token VARCHAR(200)  " +
				",read_yn CHAR(1)  " +
				",attach_yn CHAR(1)" +
				",  forward_yn CHAR(1)" +
				",  reply_yn CHAR(1)" +
				",  flag_yn CHAR(1)" +
				",  datatype CHAR(1)" +
            	",  updated VARCHAR(20)" +
            	",  created VARCHAR(20)" +
                "  )";

        // Seven columns in this order: luid, body, three recipient lists, url and attachs.
        // NewByServer2's detail insert also fills them by position.
        String strCreateDetailMemo = "CREATE TABLE If Not Exists " +
				ELNETIA_DETAIL_TABLE + " (" +
				"luid VARCHAR(128) NOT NULL, " +
				"body TEXT" +
				",receiver TEXT " +
				",receivercc TEXT  " +
				",receiverpcc TEXT  " +
				",url VARCHAR(1024)  " +
				",attachs TEXT )";

        try {
        	// A user version of 0 marks a database this method has never stamped, so any tables
        	// already in it are dropped and rebuilt. After setVersion, later calls skip this step,
        	// and the IF NOT EXISTS statements keep the existing rows.
        	if (m_dbConn.getVersion() == 0) {
        		DropTable(ELNETIA_TABLE);
        		DropTable(ELNETIA_DETAIL_TABLE);
        	}
            m_dbConn.execSQL(strCreateMemo);
            m_dbConn.execSQL(strCreateDetailMemo);
            m_dbConn.setVersion(SQLDB_VERSION);
            return true;
        } catch (SQLException e) {
    		CMinkLogMan.WriteE(-1080, e.getMessage());
            return false;
        }
	}

	//---------------------------------------------------------------------
	// 설명	 : DB 열기 및 Table 생성
	// INPUT 	 : strParam	- DB 파일명
	//		   objParam	- context
	// OUTPUT	 : boolean
	//---------------------------------------------------------------------
	@Override
	public boolean Open(String strParam, Object objParam)
	{
		// objParam must be an android Context; anything else fails this cast with
		// ClassCastException.
		Context		context =(Context)objParam;
		
		// A connection that is still open is reused, including one from the constructor. Only a
		// missing or closed connection is replaced by opening or creating the named file in
		// private mode.
		if(m_dbConn == null || (m_dbConn != null && m_dbConn.isOpen() == false))
		{
			m_dbConn = context.openOrCreateDatabase(strParam, Context.MODE_PRIVATE, null);
		}
		
		
		// If table creation fails, the method returns before m_bDontClose is cleared, so a later
		// Close leaves this connection open.
		if(!CreateDB())
            return false;
		
		// From here on Close closes the connection.
		m_bDontClose = false;

		if(m_dbConn != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Opens or reuses the connection like Open but never runs CreateDB, so the tables are neither
	 * created nor version-checked.
	 */
	public boolean OpenOnlyDb(String strParam, Object objParam)
	{
		Context		context =(Context)objParam;
		
		if(m_dbConn == null || (m_dbConn != null && m_dbConn.isOpen() == false))
		{
			m_dbConn = context.openOrCreateDatabase(strParam, Context.MODE_PRIVATE, null);
		}
		
		m_bDontClose = false;

		if(m_dbConn != null)
			return true;
		else
			return false;
	}
	
	
	//---------------------------------------------------------------------
	// 설명	 : DB 닫기
	//			   외부에서 연결을 받았을때는 닫지 않는다.
	//			   내부에서 Open 을 했을때만 닫는다.
	// INPUT 	 : void
	// OUTPUT	 : void
	//---------------------------------------------------------------------
	@Override
	public void Close()
	{
		// Drops the three sync lists, so a following getNext* call has no list to walk until a new
		// getStart* call rebuilds it.
		m_lstNewItem = null;
		m_lstModifiedItem = null;
		m_lstDeletedItem = null;
	
		m_nNewNextPos = 0;
		m_nNewModifiedPos = 0;
		m_nNewDeletedPos = 0;
		
		// Nulling the field after close lets a later Open open the file again instead of reusing a
		// closed handle.
		if(!m_bDontClose && m_dbConn != null)
		{
			m_dbConn.close();
			m_dbConn = null;
		}
	}
	
	/**
	 * Stores a server mail through positional SQL and returns its guid, or null on failure. It
	 * writes 'I' and 'N' back into info and tries to insert the header row. When the guid already
	 * exists, it updates that row and returns without touching the detail row. Otherwise it also
	 * inserts the detail row built from the body, recipients and attachments.
	 */
	public String NewByServer2(CElneTiaInfo info)
	{
		String			strID	=null;
		
		String luid			="";
		String guid			="";
		String last_crc		="";
		String invalide		="";
		String internal		="";
		String messageid	="";
		String headerdate	="";
		String received_yn	="";
		String subject		="";
		String sender		="";
		String status		="";
		String token		="";
		String read_yn		="";
		String attach_yn	="";
		String forward_yn	="";
		String reply_yn		="";
		String flag_yn		="";
		String datatype		="";
		String updated		="";
		String created		="";
		
	
		StringBuilder buf = null;
		
		int quotIndex = -1;
		
		
		try
		{
			info.status = "I";
			info.datatype = "N";
			
			// luid is made equal to guid, so the row can be found by either column. strID keeps
			// the key for the WHERE clause of the update branch.
			strID = luid = guid = info.guid;
			
			last_crc	= info.last_crc;
			invalide	= info.invalide;
			internal	= info.internal;
			messageid	= info.messageid;
			headerdate	= info.headerdate;
			// Booleans become 'Y' or 'N'. received_yn is bound only in the update branch; the
			// insert writes the literal 'N' in its place.
			received_yn	= this.GetYN(info.received_yn);
			subject		= info.subject;
			sender		= info.sender;
			status		= info.status;
			token		= info.token;
			read_yn		= this.GetYN(info.read_yn);
			attach_yn	= this.GetYN(info.attach_yn);
			forward_yn	= this.GetYN(info.forward_yn);
			reply_yn	= this.GetYN(info.reply_yn);
			flag_yn		= this.GetYN(info.flag_yn);
			datatype	= info.datatype;
			updated		= info.updated;
			created		= info.created;
			

						
			try
			{

				buf = new StringBuilder();
				// Seven placeholders fill luid through headerdate, the literal 'N' fills
				// received_yn, and twelve more fill subject through created. That makes 19 bound
				// values for 20 columns.
				buf.append("INSERT INTO elnetia VALUES ");
				buf.append("(");
				buf.append("?,?,?,?,?,?,?,");
				buf.append("'N', ");
				buf.append("?,?,?,?,?,?,?,?,?,?,?,?");
				buf.append(")");
				
				CMinkLogMan.WriteT("sql select :: " + buf.toString());
				
				m_dbConn.execSQL(buf.toString(), new Object[] { luid, guid, last_crc, invalide, internal, messageid, headerdate,
						subject, sender, status, token, read_yn, attach_yn, forward_yn, reply_yn, flag_yn, datatype, updated, created });
			}
			catch(SQLiteConstraintException e)
			{
				// A constraint failure means a row with this guid exists, because guid is the
				// primary key. The same values are written over that row, this time including
				// received_yn from info.
				buf.setLength(0);
				buf.append("UPDATE elnetia SET ");
				buf.append("last_crc = ?,");
				buf.append("invalide = ?, ");
				buf.append("internal = ?, ");
				buf.append("messageid = ?, ");
				buf.append("headerdate = ?, ");
				buf.append("received_yn = ?, ");
				buf.append("subject = ?, ");
				buf.append("sender = ?, ");
				buf.append("status = ?, ");
				buf.append("token = ?, ");
				buf.append("read_yn = ?, ");
				buf.append("attach_yn = ?, ");
				buf.append("forward_yn = ?, ");
				buf.append("reply_yn = ?, ");
				buf.append("flag_yn = ?, ");
				buf.append("datatype = ?, ");
				buf.append("updated = ?, ");
				buf.append("created = ? ");
				buf.append("WHERE luid = ?");
				// Nineteen values: the eighteen SET columns in order, then strID for the WHERE
				// clause.
				Object[] updateArgs = new Object[] { last_crc, invalide, internal, messageid, headerdate, received_yn,
						subject, sender, status, token, read_yn, attach_yn, forward_yn, reply_yn, flag_yn, datatype, updated, created, strID };

				CMinkLogMan.WriteT("sql update :: " + buf.toString());
				
				try
				{
					m_dbConn.execSQL(buf.toString(), updateArgs);
				}
				catch(Exception e1)
				{
					// An update failure returns null without logging.
					return null;
				}
				
				// On this path the existing detail row is left as it is.
				return guid;
			}

			// detailArgs grows in step with the placeholders appended to buf, so every '?' added
			// below must be paired with exactly one add, in the same order.
			buf = new StringBuilder();
			ArrayList<Object> detailArgs = new ArrayList<Object>();
			buf.append("INSERT INTO minkmaildetail VALUES ");
			buf.append("(");
			buf.append("?,?,?,?,?,");
			detailArgs.add(guid);
			detailArgs.add(info.body);
			detailArgs.add(info.receiver);
			detailArgs.add(info.receivercc);
			detailArgs.add(info.receiverpcc);
			
			int attachSize = 0;
			CAttach cAttach = null;
			
			if(info.attachList != null)
				attachSize = info.attachList.size();
			
			
			// With two or more attachments, every attachment except ORIGINAL_MESSAGE.html becomes
			// an rcolb row of file name, size and content in an XML table. The content of
			// ORIGINAL_MESSAGE.html goes to the url placeholder instead.
			if(attachSize > 1)
			{
				StringBuilder builderAttach = new StringBuilder();
				
				builderAttach.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				builderAttach.append("<mink session=\"\" version=\"1.1\" time=\"\" deviceid=\"\" userid=\"\" password=\"\">");
				builderAttach.append("<rcmd retcode=\"0\" refid=\"1\">");
				builderAttach.append("<runit refid=\"1\">");
				builderAttach.append("<rparam mode=\"result\" type=\"table\">");
				builderAttach.append("<rcolhs count=\"2\">");
				builderAttach.append("<rcolh name=\"filename\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"filesize\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"url\" type=\"\"></rcolh>");
				builderAttach.append("</rcolhs>");
				// The row count is attachSize - 1, which matches the number of rcolb rows when
				// exactly one attachment is ORIGINAL_MESSAGE.html. For example, with three
				// attachments, one of them the original message, count is 3 - 1 = 2 and two rcolb
				// rows follow.
				builderAttach.append("<rcolbs count=\"" + (attachSize - 1) +"\">");
				
				for(int i=0; i<attachSize; i++)
				{
					cAttach = info.attachList.get(i);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == false)
					{
						builderAttach.append("<rcolb>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getFileName());
						builderAttach.append("]]></f>");
						builderAttach.append("<f>");
						builderAttach.append(cAttach.getSize());
						builderAttach.append("</f>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getContent());
						builderAttach.append("]]></f>");
						builderAttach.append("</rcolb>");
					}
					else
					{						
						// The url placeholder is appended here, after the four fixed ones and
						// before attachs, at the point where the loop meets the file.
						buf.append("?, ");
						detailArgs.add(cAttach.getContent());
					}
				}
				
				builderAttach.append("</rcolbs>");
				builderAttach.append("</rparam>");
				builderAttach.append("</runit>");
				builderAttach.append("</rcmd>");
				builderAttach.append("</mink>");
				
				// without ORIGINAL_MESSAGE.html the url stays NULL, as in NewByServer
				if(detailArgs.size() == 5)
				{
					buf.append("?, ");
					detailArgs.add(null);
				}
				// The last placeholder is attachs, bound to the finished XML text.
				buf.append("?");
				detailArgs.add(builderAttach.toString());
			}
			else
			{
				// 첨부가 하나 이하인 경우.
				if(attachSize == 1)
				{
					// A single attachment never produces XML. If it is the original message, its
					// content is bound as url; otherwise url is the literal empty string. attachs
					// is an empty literal in both cases.
					cAttach = info.attachList.get(0);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == true)
					{
						buf.append("?, ");
						detailArgs.add(cAttach.getContent());
					}
					else
					{
						buf.append("'', ");
					}
					buf.append("''");
				}
				else
				{
					// With no attachments, url and attachs are both stored as empty strings.
					buf.append("'', ");
					buf.append("''");
				}
			}
			
			buf.append(")");
			
			CMinkLogMan.WriteT("sql insert :: " + buf.toString());
			CMinkLogMan.WriteI("메일디테일의 바디 :: " + info.body);
			
			try
			{
				// toArray keeps the order in which values were added, which matches the
				// placeholders from left to right.
				m_dbConn.execSQL(buf.toString(), detailArgs.toArray());
			}
			catch (SQLException e)
			{
				CMinkLogMan.WriteE(-1046, "Insert Error minkmaildetail");
				return null;
			}
			
			return guid;
		}
		catch(SQLException e)
		{
			// Reached when the header insert fails with an SQL error other than a constraint
			// violation; the method then returns null.
			CMinkLogMan.WriteE(-1046, "Insert Error minkmaildetail");
		}

		return null;
	}

	
	//---------------------------------------------------------------------
	// 설명	 : 서버가 새로 만든 메일
	// INPUT 	 : CElneTiaInfo
	// OUTPUT	 : 생성된 LUID
	//---------------------------------------------------------------------
	public String NewByServer(CElneTiaInfo info)
	{
		// Same flow as NewByServer2 but through ContentValues: insert the header, update it and
		// return on a guid clash, otherwise insert the detail row. Because the same cv is reused
		// for the update, received_yn is 'N' on both paths here.
		CMinkLogMan.WriteT("NewByServer_____________________");
		try
		{
			// The caller's info object is changed too: it leaves with status 'I' and datatype 'N'.
			info.status = "I";
			info.datatype = "N";
			
			ContentValues cv = new ContentValues();
			
			String guid = info.guid;
			String luid = guid;
			
			cv.put("luid", luid);
			cv.put("guid", info.guid);
			cv.put("last_crc", info.last_crc);
			cv.put("invalide", info.invalide);
			cv.put("internal", info.internal);
			cv.put("messageid", info.messageid);
			cv.put("headerdate", info.headerdate);
			cv.put("received_yn", "N");
			cv.put("subject", info.subject);
			cv.put("sender", info.sender);
			cv.put("status", info.status);
			cv.put("token", info.token);
			cv.put("read_yn", this.GetYN(info.read_yn));
			cv.put("attach_yn", this.GetYN(info.attach_yn));
			cv.put("forward_yn", this.GetYN(info.forward_yn));
			cv.put("reply_yn", this.GetYN(info.reply_yn));
			cv.put("flag_yn", this.GetYN(info.flag_yn));
			cv.put("datatype", info.datatype);
			cv.put("updated", info.updated);
			cv.put("created", info.created);
		
			try
			{
				long lRet =	0;
				
				// insertOrThrow makes a duplicate guid raise SQLiteConstraintException and reach
				// the update branch; a plain insert would only return -1.
				lRet = m_dbConn.insertOrThrow(ELNETIA_TABLE, null, cv);
				if(lRet < 0)
				{
					CMinkLogMan.WriteE(-1045, "Insert Error elnetia");
					return null;
				}
			}
			catch(SQLiteConstraintException e)
			{
				int		iRet 		= 0;
				
				// cv still holds luid and guid, and both equal the WHERE key, so every header
				// column is rewritten while the key stays the same. Zero updated rows means no row
				// had this luid, and null is returned.
				iRet = m_dbConn.update(ELNETIA_TABLE, cv, "luid=?", new String[] { luid });
				
				if(iRet == 0)
				{
					CMinkLogMan.WriteE(-1045, "can't update maildetail to the database ");
					return null;
				}
			
				return guid;
			}
			
			// A fresh cv keeps the header columns out of the detail insert.
			cv = new ContentValues();
			cv.put("luid", luid);
			cv.put("body", info.body);
			cv.put("receiver", info.receiver);
			cv.put("receivercc", info.receivercc);
			cv.put("receiverpcc", info.receiverpcc);
			
			int attachSize = 0;
			CAttach cAttach = null;
			
			if(info.attachList != null)
				attachSize = info.attachList.size();
				
			// Same attachment rules as NewByServer2. When none of two or more attachments is
			// ORIGINAL_MESSAGE.html, url is left out of cv and so is stored as NULL.
			if(attachSize > 1)
			{
				StringBuilder builderAttach = new StringBuilder();
				
				builderAttach.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				builderAttach.append("<mink session=\"\" version=\"1.1\" time=\"\" deviceid=\"\" userid=\"\" password=\"\">");
				builderAttach.append("<rcmd retcode=\"0\" refid=\"1\">");
				builderAttach.append("<runit refid=\"1\">");
				builderAttach.append("<rparam mode=\"result\" type=\"table\">");
				builderAttach.append("<rcolhs count=\"2\">");
				builderAttach.append("<rcolh name=\"filename\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"filesize\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"url\" type=\"\"></rcolh>");
				builderAttach.append("</rcolhs>");
				builderAttach.append("<rcolbs count=\"" + (attachSize - 1) +"\">");
				
				for(int i=0; i<attachSize; i++)
				{
					cAttach = info.attachList.get(i);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == false)
					{
						builderAttach.append("<rcolb>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getFileName());
						builderAttach.append("]]></f>");
						builderAttach.append("<f>");
						builderAttach.append(cAttach.getSize());
						builderAttach.append("</f>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getContent());
						builderAttach.append("]]></f>");
						builderAttach.append("</rcolb>");
					}
					else
					{						
						// If several attachments share this name, the last one's content is kept,
						// because put replaces the earlier value.
						cv.put("url", cAttach.getContent());
					}
				}
				
				builderAttach.append("</rcolbs>");
				builderAttach.append("</rparam>");
				builderAttach.append("</runit>");
				builderAttach.append("</rcmd>");
				builderAttach.append("</mink>");
				
				cv.put("attachs", builderAttach.toString());
			}
			else
			{
				// 첨부가 하나 이하인 경우.
				if(attachSize == 1)
				{
					cAttach = info.attachList.get(0);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == true)
					{
						cv.put("url", cAttach.getContent());
					}
					else
					{
						cv.put("url", "");
					}
				}
				else
				{
					cv.put("url", "");
				}
				
				cv.put("attachs", "");
			}
			
			long lRet =	0;
			
			// insert returns -1 on failure instead of throwing, which is why the result is
			// checked.
			lRet = m_dbConn.insert(ELNETIA_DETAIL_TABLE, null, cv);
			if(lRet < 0)
			{
				CMinkLogMan.WriteE(-1046, "Insert Error minkmaildetail");
				return null;
			}
			
			return guid;
		}
		catch(SQLException e)
		{
			// Logs the message and falls through to return null.
			CMinkLogMan.WriteE(-1047, e.getMessage());
		}
		return null;
	}
	
	
	//---------------------------------------------------------------------
	// 설명	 : 서버로부터 메일 정보 수신
	//			   (NewByServer)
	// INPUT 	 : CSyncUnit
	// OUTPUT	 : 생성된 ID
	//---------------------------------------------------------------------
	@Override
	public String NewByServer(CSyncUnit sysUnit) throws CExceptionSrc
	{
		CElneTiaInfo		info 	= null;

		String				luid 	= null;

		// The sync key becomes the guid, and through NewByServer also the luid, replacing whatever
		// guid the connector data carried.
		luid = sysUnit.getKey();
		
		// Keys beginning with ROOT/ get no database write; the key is returned unchanged, so
		// ROOT/inbox comes back as ROOT/inbox.
		if(luid.indexOf("ROOT/") == 0)
		{
			// ROOT 항목은 저장하지 않음
			return luid;
		}
		
		// getConnectorData must hold a CElneTiaInfo, or this cast fails.
		info = (CElneTiaInfo)sysUnit.getConnectorData();
		info.guid = luid;
		return this.NewByServer(info);
	}

	//---------------------------------------------------------------------
	// 설명	 : 서버에서 삭제된 메일 정보 수신
	// INPUT 	 : CSyncUnit
	// OUTPUT	 : 삭제된 ID
	//---------------------------------------------------------------------
	@Override
	public String DeleteByServer(CSyncUnit sysUnit) throws CExceptionSrc
	{
		String			luid 	= null;

		// Removes both rows outright, with no 'D' stage as in DeleteItemSoft. The key is returned
		// whether or not a row matched.
		luid = sysUnit.getKey();
		this.DeleteItem(luid);

		return luid;
	}

	//---------------------------------------------------------------------
	// 설명	 : 서버에서 갱신된 메일 정보 수신
	// INPUT 	 : CSyncUnit
	// OUTPUT	 : 갱신된 ID
	//---------------------------------------------------------------------
	@Override
	public String UpdateByServer(CSyncUnit sysUnit, String strKey) throws CExceptionSrc
	{
	    return UpdateByServerByConnector(sysUnit, strKey);
	}

	/**
	 * Applies a server update to a stored mail and returns its luid, or null if the header row is
	 * missing or any exception occurs. Only headerdate and received_yn change in the header, so
	 * local flags and datatype survive. The detail row's body, recipients, url and attachs are
	 * replaced by the same attachment rules as NewByServer.
	 */
	public String UpdateByServerByConnector(CSyncUnit sysUnit, String strKey)
	{
	    String			luid 	= null;
		int			    iRet	= 0;
		CMinkLogMan.WriteT("UpdateByServerByConnector_______________");
		luid = sysUnit.getKey();
		ContentValues cv = new ContentValues();
		
        try
		{
            CElneTiaInfo info = (CElneTiaInfo)sysUnit.getConnectorData();
			
			// elnetia 테이블은 headerdate 와 received_yn 의 값만 변경함.
			cv.put("headerdate", info.headerdate);
           	cv.put("received_yn", (info.received_yn ? "Y" : "N"));
			
			iRet = m_dbConn.update(ELNETIA_TABLE, cv, "luid=?", new String[] { luid });
			
			// Zero rows means the mail was never stored, so null is returned before the detail
			// table is touched.
			if(iRet == 0)
			{
				CMinkLogMan.WriteE(-1049, "can't save maildetail to the database ");
				return null;
			}
			
			cv = new ContentValues();
			cv.put("luid", luid);
			cv.put("body", info.body);
			cv.put("receiver", info.receiver);
			cv.put("receivercc", info.receivercc);
			cv.put("receiverpcc", info.receiverpcc);
			
			int attachSize = 0;
			CAttach cAttach = null;
			
			if(info.attachList != null)
				attachSize = info.attachList.size();
				
			// When none of two or more attachments is ORIGINAL_MESSAGE.html, url is not in cv, and
			// the row keeps its previous url.
			if(attachSize > 1)
			{
				StringBuilder builderAttach = new StringBuilder();
				
				builderAttach.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				builderAttach.append("<mink session=\"\" version=\"1.1\" time=\"\" deviceid=\"\" userid=\"\" password=\"\">");
				builderAttach.append("<rcmd retcode=\"0\" refid=\"1\">");
				builderAttach.append("<runit refid=\"1\">");
				builderAttach.append("<rparam mode=\"result\" type=\"table\">");
				builderAttach.append("<rcolhs count=\"2\">");
				builderAttach.append("<rcolh name=\"filename\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"filesize\" type=\"\"></rcolh>");
				builderAttach.append("<rcolh name=\"url\" type=\"\"></rcolh>");
				builderAttach.append("</rcolhs>");
				builderAttach.append("<rcolbs count=\"" + (attachSize - 1) +"\">");
				
				for(int i=0; i<attachSize; i++)
				{
					cAttach = info.attachList.get(i);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == false)
					{
						builderAttach.append("<rcolb>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getFileName());
						builderAttach.append("]]></f>");
						builderAttach.append("<f>");
						builderAttach.append(cAttach.getSize());
						builderAttach.append("</f>");
						builderAttach.append("<f><![CDATA[");
						builderAttach.append(cAttach.getContent());
						builderAttach.append("]]></f>");
						builderAttach.append("</rcolb>");
					}
					else
					{						
						cv.put("url", cAttach.getContent());
					}
				}
				
				builderAttach.append("</rcolbs>");
				builderAttach.append("</rparam>");
				builderAttach.append("</runit>");
				builderAttach.append("</rcmd>");
				builderAttach.append("</mink>");
				
				cv.put("attachs", builderAttach.toString());
			}
			else
			{
				// 첨부가 하나 이하인 경우.
				if(attachSize == 1)
				{
					cAttach = info.attachList.get(0);
					
					if(cAttach.getFileName().equals("ORIGINAL_MESSAGE.html") == true)
					{
						cv.put("url", cAttach.getContent());
					}
					else
					{
						cv.put("url", "");
					}
				}
				else
				{
					cv.put("url", "");
				}
				
				cv.put("attachs", "");
			}
			
			// The number of updated detail rows is not checked, so a header without a detail row
			// still yields the luid.
			m_dbConn.update(ELNETIA_DETAIL_TABLE, cv, "luid=?", new String[] { luid });
	    	return luid;
        }
        catch(Exception e)
        {
            CMinkLogMan.WriteE(-1049, e.getMessage());
        }
        return null;
	}
	
	
	//---------------------------------------------------------------------
	// 설명	 : 새로 생성된 아이템을 Connector 로 순차적으로 처음 부터 넘김
	// INPUT 	 : 없음
	// OUTPUT	 : SyncUnit, null(없음)
	//---------------------------------------------------------------------
	@Override
	public CSyncUnit getStartNewItem()
	{
		String			sql			= null;
		Cursor			cursor 		= null;
		CSyncUnit		unitSync 	= null;
		
		// Each call starts a new pass. The list of outgoing mail that is not soft-deleted is
		// rebuilt and the position reset, so rows saved after this point wait for the next pass.
		m_lstNewItem = new ArrayList<String>();
		m_nNewNextPos = 0;
		
		sql = "select luid from " + ELNETIA_TABLE + " where status='O' and datatype != 'D' ";
		
		try
		{
			cursor = m_dbConn.rawQuery(sql, null);
			// moveToFirst on an empty result leaves the cursor after the last row, so the loop
			// runs zero times.
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				int columnIndex = cursor.getColumnIndex("luid");
				m_lstNewItem.add(cursor.getString(columnIndex));
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			// On a query error the list keeps whatever was read before it, possibly nothing, and
			// the pass goes on with that.
			CMinkLogMan.WriteE(-1050, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		// The first unit is built right away. The position moves only when a unit was built, so an
		// empty list gives null here and for every later getNextNewItem call.
		unitSync = this.DbToSyncUnitByNewItem();
		
		if(unitSync != null)
		{
			m_nNewNextPos++;
		}
		
		return unitSync;
	}
	/**
	 * Returns the unit at the current position and then moves past it. getStartNewItem must have
	 * run since the last Close, because Close nulls the list that DbToSyncUnitByNewItem reads.
	 */
	@Override
	public CSyncUnit getNextNewItem()
	{
		CSyncUnit		unitSync 	= null;
	
		unitSync = this.DbToSyncUnitByNewItem();
		
		if(unitSync != null)
		{
			m_nNewNextPos++;
		}
		
		return unitSync;
	}

	//---------------------------------------------------------------------
	// 설명	 : 변경된 아이템을 Connector 로 순차적으로 처음 부터 넘김
	// INPUT 	 : 없음
	// OUTPUT	 : SyncUnit, null(없음)
	//---------------------------------------------------------------------
	@Override
	public CSyncUnit getStartUpdateItem()
	{
		String			sql			= null;
		Cursor			cursor 		= null;
		CSyncUnit		unitSync 	= null;
		
		// Picks incoming mail whose flags UpdateMail changed, which it marks with datatype 'U'.
		// RcvUpdateItem sets the value back to 'N', which takes the mail out of the next pass.
		m_lstModifiedItem = new ArrayList<String>();
		m_nNewModifiedPos = 0;
		
		// I와 받은편지만 관리
		sql = "select luid from " + ELNETIA_TABLE + " where status='I' and datatype = 'U' ";
		
		try
		{
			cursor = m_dbConn.rawQuery(sql, null);
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				int columnIndex = cursor.getColumnIndex("luid");
				m_lstModifiedItem.add(cursor.getString(columnIndex));
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1060, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		// Same start rule as getStartNewItem: the first unit is built now, and the position moves
		// only when that succeeds.
		unitSync = this.DbToSyncUnitByUpdateItem();
		
		if(unitSync != null)
		{
			m_nNewModifiedPos++;
		}
		
		return unitSync;
	}

    /**
     * Needs a getStartUpdateItem call after any Close, since the list it walks is null otherwise.
     */
    @Override
    public CSyncUnit getNextUpdateItem()
	{
		CSyncUnit		unitSync 	= null;
		unitSync = this.DbToSyncUnitByUpdateItem();
		if(unitSync != null)
		{
			m_nNewModifiedPos++;
		}
		
		return unitSync;
	}
	
	//---------------------------------------------------------------------
	// 설명	 : 삭제된 아이템을 Connector 로 순차적으로 처음 부터 넘김
	// INPUT 	 : 없음
	// OUTPUT	 : SyncUnit, null(없음)
	//---------------------------------------------------------------------
	@Override
	public CSyncUnit getStartDeleteItem()
	{
		String			sql			= null;
		Cursor			cursor 		= null;
		CSyncUnit		unitSync 	= null;
		
		// Collects incoming mail that DeleteItemSoft marked 'D'. Outgoing or sent mail is never
		// listed here, even when it is marked 'D'.
		m_lstDeletedItem = new ArrayList<String>();
		m_nNewDeletedPos = 0;
		
		sql = "select luid from " + ELNETIA_TABLE + " where status='I' and datatype = 'D' ";
		
		try
		{
			cursor = m_dbConn.rawQuery(sql, null);
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				int columnIndex = cursor.getColumnIndex("luid");
				m_lstDeletedItem.add(cursor.getString(columnIndex));
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1061, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		// Delete units carry only the key, with no connector data or payload, so no database row
		// is read for them.
		if(m_nNewDeletedPos >= m_lstDeletedItem.size())
			return null;
		else
		{
			unitSync = new CSyncUnit(null, null);
			unitSync.setKey(m_lstDeletedItem.get(m_nNewDeletedPos));
			m_nNewDeletedPos++;
		}
		return unitSync;
	}
	/**
	 * Walks the same list. Once the list is used up, it returns null and the position stays where
	 * it is.
	 */
	@Override
	public CSyncUnit getNextDeleteItem()
	{
		CSyncUnit		unitSync 	= null;
	
		if(m_nNewDeletedPos >= m_lstDeletedItem.size())
			return null;
		else
		{
			unitSync = new CSyncUnit(null, null);
			unitSync.setKey(m_lstDeletedItem.get(m_nNewDeletedPos));
			m_nNewDeletedPos++;
		}
		return unitSync;
	}
	
	/**
	 * Turns SQL NULL into the empty string, so callers can compare and assign without null checks;
	 * for example, a NULL token reads as "".
	 */
	String getField(Cursor cursor, int index)
	{
		String tmp = null;
		tmp = cursor.getString(index);
		if(tmp == null)
			tmp = "";
		
		return tmp;
	}
    /**
     * Turns every row of GetAllItemCursor's query into a CElneTiaInfo. A flag is true only when
     * its text ends in Y, so a NULL read as "" gives false. On an error the rows read so far are
     * returned, and the finally block closes the cursor.
     */
    @Override
    public ArrayList<AMinkInfo> GetAllItem(int gubn, Object param)
	{
		Cursor				cursor 			= null;
		CElneTiaInfo		info			= null;
		ArrayList<AMinkInfo> lstInfo		= new ArrayList<AMinkInfo>();

		try
		{
			cursor = (Cursor)GetAllItemCursor(gubn, param);
			cursor.moveToFirst();
			
			int columnIndex = 0;
			
			while(cursor.isAfterLast() == false)
			{
				info = new CElneTiaInfo();

				info.luid 		= getField(cursor, cursor.getColumnIndex("luid"));
				info.internal   = getField(cursor, cursor.getColumnIndex("internal"));
				info.guid 		= getField(cursor, cursor.getColumnIndex("guid"));
				info.last_crc = getField(cursor, cursor.getColumnIndex("last_crc"));
				info.internal = getField(cursor, cursor.getColumnIndex("internal"));
				info.messageid = getField(cursor, cursor.getColumnIndex("messageid"));
				info.headerdate = getField(cursor, cursor.getColumnIndex("headerdate"));
				info.received_yn = (getField(cursor, cursor.getColumnIndex("received_yn")).endsWith("Y") ? true : false);
				info.subject = getField(cursor, cursor.getColumnIndex("subject"));
				info.sender = getField(cursor, cursor.getColumnIndex("sender"));
				info.sender = getField(cursor, cursor.getColumnIndex("sender"));
				info.status = getField(cursor, cursor.getColumnIndex("status"));
				info.token = getField(cursor, cursor.getColumnIndex("token"));
				info.read_yn = (getField(cursor, cursor.getColumnIndex("read_yn")).endsWith("Y") ? true : false);
				info.attach_yn = (getField(cursor, cursor.getColumnIndex("attach_yn")).endsWith("Y") ? true : false);
				info.forward_yn = (getField(cursor, cursor.getColumnIndex("forward_yn")).endsWith("Y") ? true : false);
				info.reply_yn = (getField(cursor, cursor.getColumnIndex("reply_yn")).endsWith("Y") ? true : false);
				info.flag_yn = (getField(cursor, cursor.getColumnIndex("flag_yn")).endsWith("Y") ? true : false);
				info.datatype = getField(cursor, cursor.getColumnIndex("datatype"));
				info.updated = getField(cursor, cursor.getColumnIndex("updated"));
				info.created = getField(cursor, cursor.getColumnIndex("created"));
				
				columnIndex = cursor.getColumnIndex("body");
				
				// 상세 테이블과 조인한 경우에만 본문 정보가 있음
				if(columnIndex != -1)
				{
					info.body = getField(cursor, columnIndex);
				
					info.receiver = getField(cursor, cursor.getColumnIndex("receiver"));
					info.receivercc = getField(cursor, cursor.getColumnIndex("receivercc"));
					info.receiverpcc = getField(cursor, cursor.getColumnIndex("receiverpcc"));
				}
				
				lstInfo.add(info);
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1062, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return lstInfo;
	}
	
	/**
	 * Builds the query from gubn and param and returns an open cursor that the caller must close.
	 * An Integer param selects by status and ignores gubn. Any other param uses gubn: values 2 to
	 * 5 search incoming mail, and any other gubn looks up one mail by luid joined with its detail
	 * row. List queries leave out soft-deleted rows; the luid lookup does not filter them.
	 */
	@Override
	public Object GetAllItemCursor(int gubn, Object param)
	{
		Cursor				cursor 			= null;
		String				sql				= null;
		String[]			sqlArgs			= null;
		// Header-only column list, used by every branch except the luid lookup.
		String				sqlCommon		= "select luid,guid,last_crc,invalide,internal,messageid,headerdate,received_yn,subject,sender,status,token,read_yn,attach_yn,forward_yn,reply_yn,flag_yn,datatype,updated,created from " + ELNETIA_TABLE;	
		// Inner join: the luid lookup returns nothing for a header without a detail row, and its
		// result gains body, recipients, url and attachs.
		String				sqlCommon1		= "select a.luid,a.guid,a.last_crc,a.invalide,a.internal,a.messageid,a.headerdate,a.received_yn,a.subject,a.sender,a.status,a.token,a.read_yn,a.attach_yn,a.forward_yn,a.reply_yn,a.flag_yn,a.datatype,a.updated,a.created,b.body,b.receiver,b.receivercc,b.receiverpcc,b.url,b.attachs  from " + ELNETIA_TABLE + " as a , " + ELNETIA_DETAIL_TABLE + " as b where a.luid = b.luid ";
		String				sqlOrderBy		= " order by created desc";

    	// Restarts the timer that endTrangaction also reads, so if this runs inside a transaction,
    	// the transaction's logged time counts from here.
    	initTime = System.currentTimeMillis();
		CMinkLogMan.WriteT("##############################################################################");
		CMinkLogMan.WriteT("GetAllItemCursor start____________________________" + initTime);
		
		// Only 1 (incoming), 2 (outgoing) and 3 (sent) are handled, newest created first; for
		// example, GetAllItem(0, Integer.valueOf(2)) lists outgoing mail.
		if (param instanceof Integer)
		{
			int iParam = ((Integer)param).intValue();
			if(iParam == 1)
			{
				sql = sqlCommon + " where status='I' and datatype != 'D' " + sqlOrderBy;
			}
			else if(iParam == 2)
			{
				sql = sqlCommon + " where status='O' and datatype != 'D' " + sqlOrderBy;
			}
			else if(iParam == 3)
			{
				sql = sqlCommon + " where status='S' and datatype != 'D' " + sqlOrderBy;
			}
		}
		else
		{
			// 검색어는 바인딩 인자로 전달
			if(gubn == 2)
			{
				// The term is wrapped in % for a substring match and bound as an argument, so
				// quotes in it are taken literally, while a % or _ in it still acts as a wildcard.
				// For example, param kim binds %kim% to both subject and sender.
				sql = sqlCommon + " where status='I' and datatype != 'D' and (subject like ? or sender like ?)" + sqlOrderBy;
				sqlArgs = new String[] { "%" + param + "%", "%" + param + "%" };
			}
			else if(gubn == 3)
			{
				// gubn 3 needs a String param. An empty one lists all unread incoming mail, and
				// anything else narrows that list to subject or sender matches.
				if(((String)param).equals(""))
					sql = sqlCommon + " where status='I' and datatype != 'D' and read_yn = 'N'" + sqlOrderBy;
				else
				{
					sql = sqlCommon + " where status='I' and datatype != 'D' and read_yn = 'N' and (subject like ? or sender like ?)" + sqlOrderBy;
					sqlArgs = new String[] { "%" + param + "%", "%" + param + "%" };
				}
			}
			else if(gubn == 4)
			{
				sql = sqlCommon + " where status='I' and datatype != 'D' and subject like ?" + sqlOrderBy;
				sqlArgs = new String[] { "%" + param + "%" };
			}
			else if(gubn == 5)
			{
				sql = sqlCommon + " where status='I' and datatype != 'D' and sender like ?" + sqlOrderBy;
				sqlArgs = new String[] { "%" + param + "%" };
			}
			else
			{
				// DbToSyncUnitByNewItem and DbToSyncUnitByUpdateItem reach this branch with gubn 1
				// and a String luid, since only an Integer param selects the status lists.
				sql = sqlCommon1 + " and a.luid=?";
				sqlArgs = new String[] { String.valueOf(param) };
			}
		}

		// There is no try here, so an exception from rawQuery reaches the caller.
		cursor = m_dbConn.rawQuery(sql, sqlArgs);
		long ltimes = System.currentTimeMillis() - initTime;

		CMinkLogMan.WriteT("GetAllItemCursor end____________________________" + ltimes);
		CMinkLogMan.WriteT("##############################################################################");

		return cursor;
	}
	
	
	/**
	 * Counts every row with read_yn 'N' whatever its status or datatype, so soft-deleted unread
	 * mail still counts. Returns 0 when there is no connection or the query fails, since strRet
	 * starts as "0".
	 */
	@Override
	public int GetNotReadMailCount()
	{
		String				strRet			= "0";
		String				sql				= null;
		Cursor				cursor 			= null;
		
		sql = "select count(*) cnt from " + ELNETIA_TABLE + " where read_yn = 'N'";
		
		try
		{
			if(m_dbConn == null)
		    	return 0;
			
			cursor = m_dbConn.rawQuery(sql, null);
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false)
			{
				int columnIndex = cursor.getColumnIndex("cnt");
				strRet = cursor.getString(columnIndex);
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1063, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return Integer.parseInt(strRet);
	}
	
	/**
	 * Reads one header row by luid without the detail columns, so body and recipients stay unset;
	 * it returns null when no row matches. Unlike GetAllItem it reads without getField, so NULL
	 * text columns arrive as null.
	 */
	public CElneTiaInfo GetElneTiaInfo(String luid)
	{
		Cursor				cursor 			= null;
		CElneTiaInfo		info			= null;
		
    	// Restarts the shared timer, so a transaction already under way logs its time from this
    	// point.
    	initTime = System.currentTimeMillis();
		CMinkLogMan.WriteT("CElneTiaInfo start_____________________" + initTime);



		String				sqlCommon		= "select luid,guid,last_crc,invalide,internal,messageid,headerdate,received_yn,subject,sender,status,token,read_yn,attach_yn,forward_yn,reply_yn,flag_yn,datatype,updated,created from " + ELNETIA_TABLE;
		String				sql				= sqlCommon + " where luid=?";
		
		try
		{
			cursor = m_dbConn.rawQuery(sql, new String[] { luid });
			cursor.moveToFirst();
			if(cursor.isAfterLast() == false)
			{
				info = new CElneTiaInfo();

				int columnIndex = cursor.getColumnIndex("luid");
				info.luid = cursor.getString(columnIndex);
				
				columnIndex = cursor.getColumnIndex("internal");
				info.internal = cursor.getString(columnIndex);
				
				columnIndex = cursor.getColumnIndex("guid");
				info.guid = cursor.getString(columnIndex);

				columnIndex = cursor.getColumnIndex("last_crc");
				info.last_crc = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("internal");
				info.internal = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("messageid");
				info.messageid = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("headerdate");
				info.headerdate = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("received_yn");
				info.received_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("subject");
				info.subject = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("sender");
				info.sender = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("sender");
				info.sender = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("status");
				info.status = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("token");
				info.token = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("read_yn");
				info.read_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("attach_yn");
				info.attach_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("forward_yn");
				info.forward_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("reply_yn");
				info.reply_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("flag_yn");
				info.flag_yn = (cursor.getString(columnIndex).endsWith("Y") ? true : false);
				columnIndex = cursor.getColumnIndex("datatype");
				info.datatype = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("updated");
				info.updated = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("created");
				info.created = cursor.getString(columnIndex);
			}

			long ltime = System.currentTimeMillis() - initTime;

			CMinkLogMan.WriteT("CElneTiaInfo end____________________________" + ltime);
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1064, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return info;
	}
	

	//---------------------------------------------------------------------
	// 설명	 : 서버에서 삭제 처리된 아이템을 로컬에서 삭제함
	// INPUT 	 : luid		- 아이템 LUID
	//		   bSuccess	- 사용하지 않음
	// OUTPUT	 : void
	//---------------------------------------------------------------------
	@Override
	public void RcvDeleteItem(String luid, boolean bSuccess)
	{
		// The soft-deleted mail is now removed from both tables, so no later getStartDeleteItem
		// pass lists it again.
		this.DeleteItem(luid);
	}
	//---------------------------------------------------------------------
	// 설명	 : 서버로 전송된 새 아이템을 보낸편지(S) 로 변경함
	// INPUT 	 : luid		- 로컬 LUID
	//		   bSuccess	- true 일때만 반영
	// OUTPUT	 : void
	//---------------------------------------------------------------------
	@Override
	public void RcvNewItem(String luid, boolean bSuccess)
	{
		int			iRet 	= 0;
		ContentValues cv = null;
 
 		CMinkLogMan.WriteT("RcvNewItem____________________________");
		
		cv = new ContentValues();
		
		try
		{
			// Every uppercase O in the key becomes S, which turns SaveSendMail's O/ prefix into
			// S/; for example, O/k1 becomes S/k1.
			String strID = luid.replace("O", "S");
				
			// When bSuccess is false nothing changes and the item stays 'O', so the next
			// getStartNewItem returns it again.
			if(bSuccess == true)
			{
				// Both the key and the status change, while guid keeps its O/ form. The detail
				// row's luid is renamed next, so the join on luid still matches.
				cv.put("luid", strID);
				cv.put("status", "S");
			
				iRet = m_dbConn.update(ELNETIA_TABLE, cv, "luid=?", new String[] { luid });

				cv = new ContentValues();
				cv.put("luid", strID);
				
				iRet = m_dbConn.update(ELNETIA_DETAIL_TABLE, cv, "luid=?", new String[] { luid });
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1065, e.getMessage());
		}
	}

	//---------------------------------------------------------------------
	// 설명	 : 서버로 전송된 변경 아이템의 datatype 을 N 으로 되돌림
	// INPUT 	 : luid		- 아이템 LUID
	//		   bSuccess	- 사용하지 않음
	// OUTPUT	 : void
	//---------------------------------------------------------------------
	@Override
	public void RcvUpdateItem(String luid, boolean bSuccess)
	{
		int			iRet 	= 0;
 		ContentValues cv = null;
		
		cv = new ContentValues();

		try
		{
			// Resetting datatype to 'N' drops the mail from the next getStartUpdateItem pass; a
			// luid with no row changes nothing.
			cv.put("datatype", "N");

			iRet = m_dbConn.update(ELNETIA_TABLE, cv, "luid=?", new String[] { luid });
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1066, e.getMessage());
		}
	}

	/**
	 * Joins the values of the node's direct text and CDATA children and skips child elements with
	 * their contents; for example, <f><![CDATA[a]]>b<g>c</g></f> gives "ab".
	 */
	public StringBuilder getXmlText(Node node) 
	{
		int i ;
		StringBuilder build = new StringBuilder();
		Node tmpnode = null;
		
		NodeList nodes = node.getChildNodes();
		int iLen = nodes.getLength();

						
		for(i=0; i<iLen; i++) 
		{
			tmpnode = nodes.item(i);
			
			if(tmpnode != null)
			{
				if (tmpnode.getNodeType() == Node.TEXT_NODE || tmpnode.getNodeType() == Node.CDATA_SECTION_NODE)
				{
					build.append(tmpnode.getNodeValue());
				}
			}
		}
		
		return build;
    }
	/**
	 * Maps a flag to the one-letter form the *_yn columns hold: true to Y, false to N.
	 */
	public String GetYN(boolean bflag)
	{
		return (bflag == true ? "Y" : "N");
	}
	/**
	 * Stores a mail composed on the device as outgoing ('O', datatype 'N') and returns its new
	 * luid, or null if either insert fails. luid and guid are both O/ plus a generated key, the
	 * form RcvNewItem later rewrites to S/. The detail row gets no url or attachs, so both are
	 * NULL.
	 */
	public String SaveSendMail(String receiver, String receivercc, String receiverpcc, String subject, String body, String internal)
	{
		long 				lRet 		= 0;
		String				strRet		= null;
		ContentValues 		cv			= null;
		String 				luid		= null;
		CMinkLogMan.WriteT("SaveSendMail____________________");
		try
		{
			Date currDate = new Date();
			cv = new ContentValues();
			
			luid = "O/" + CMinkUtils.MakeKey();
			cv.put("luid", luid);
			cv.put("guid", luid);
			cv.put("last_crc", "");
			cv.put("invalide", "");
			cv.put("internal", internal);
			// headerdate is Date.toString in the default time zone. updated is formatted in UTC as
			// yyyyMMddHHmmss, fourteen digits. created comes from CMailUtil.UtcFromDate.
			cv.put("headerdate", currDate.toString());
			cv.put("received_yn", "Y");
			cv.put("subject", subject);
			cv.put("sender", "");
			cv.put("status", "O");
			cv.put("token", "");
			cv.put("read_yn", "Y");
			cv.put("attach_yn", "N");
			cv.put("forward_yn", "N");
			cv.put("reply_yn", "N");
			cv.put("flag_yn", "N");
			cv.put("datatype", "N");
		    DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			cv.put("updated", sdf.format(currDate));
			cv.put("created", CMailUtil.UtcFromDate(currDate));
			
			lRet = m_dbConn.insert(ELNETIA_TABLE, null, cv);
			if(lRet < 0)
			{
				CMinkLogMan.WriteE(-1071, "Insert Error");
				return strRet;
			}

			cv = new ContentValues();
			cv.put("luid", luid);
			cv.put("body", body);
			cv.put("receiver", receiver);
			cv.put("receivercc", receivercc);
			cv.put("receiverpcc", receiverpcc);
			
			lRet = m_dbConn.insert(ELNETIA_DETAIL_TABLE, null, cv);
			
			if(lRet >= 0)
			{
				strRet = luid;
			}
			else
			{
				CMinkLogMan.WriteE(-1072, "Insert Error");
			}
			
			return strRet;
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1073, e.getMessage());
		}
		return null;
	}
	/**
	 * A null param empties both tables, and the string slowsync removes everything except sent
	 * mail. Any other non-null value changes nothing and returns true.
	 */
	@Override
	public boolean DeleteAllItem(Object param)
	{
		if(param == null)
		{
			String		sqlMink		="Delete From " + ELNETIA_TABLE;
	        String		sqlDetail	="Delete From " + ELNETIA_DETAIL_TABLE;
	        
			try
			{
				m_dbConn.execSQL(sqlMink);
				m_dbConn.execSQL(sqlDetail);
			}
			catch(SQLException e)
			{
				CMinkLogMan.WriteE(-1079, e.getMessage());
				return false;
			}

		}
		else if(param != null && param.equals("slowsync"))
		{
			this.DeleteItemAtSlowSync();
		}

		return true;
	}

	/**
	 * A null table name is skipped and reported as success; an SQL error is logged and gives
	 * false.
	 */
	public boolean DropTable(String table)
	{
		if(table != null && table != "")		
		{
			String sqlStr = "DROP TABLE IF EXISTS " + table;
			
			try
			{
				m_dbConn.execSQL(sqlStr);
			}
			catch(SQLException e)
			{
				CMinkLogMan.WriteE(-1079, e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps only sent mail ('S'). Incoming and outgoing rows, deleted or not, are removed from
	 * both tables.
	 */
	protected boolean DeleteItemAtSlowSync()
	{
		try
		{
			// Detail rows go first because their subquery reads status from elnetia. Deleting the
			// headers first would leave the matching detail rows behind.
			m_dbConn.execSQL("Delete From " + ELNETIA_DETAIL_TABLE + " where luid in ( select luid from " + ELNETIA_TABLE + " where status != 'S')");
			m_dbConn.execSQL("Delete From " + ELNETIA_TABLE + " where status != 'S'");
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1079, e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Removes the detail row, then the header row, by luid. obj becomes text through
	 * String.valueOf, so a null obj looks for the luid "null".
	 */
	@Override
	public boolean DeleteItem(Object obj)
	{
		String strWhere = "luid=?";
		String[] whereArgs = new String[] { String.valueOf(obj) };
		
		try
		{
			m_dbConn.delete(ELNETIA_DETAIL_TABLE, strWhere, whereArgs);
			m_dbConn.delete(ELNETIA_TABLE, strWhere, whereArgs);
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1074, e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Marks the header with datatype 'D' and keeps both rows. List queries then hide the mail, and
	 * if its status is 'I', getStartDeleteItem reports it so RcvDeleteItem can remove it.
	 */
	@Override
	public boolean DeleteItemSoft(Object obj)
	{
		String strWhere = "luid=?";
		String[] whereArgs = new String[] { String.valueOf(obj) };
		
		try
		{
			StringBuilder buf = new StringBuilder();
			buf.append("update elnetia set datatype='D' where ");
			buf.append(strWhere);

			m_dbConn.execSQL(buf.toString(), whereArgs);
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1075, e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Same effect as DeleteItemSoft, written through update with ContentValues.
	 */
	public boolean DeleteItemSoftOld(Object obj)
	{
		String strWhere = "luid=?";
		String[] whereArgs = new String[] { String.valueOf(obj) };
		
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("datatype", "D");
			
			m_dbConn.update(ELNETIA_TABLE, cv, strWhere, whereArgs);
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1075, e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Records a local flag change and marks the mail 'U'. A null read or flag leaves that column
	 * unchanged, while a null forward or reply resets it to 'N'. For example, UpdateMail(id, true,
	 * null, null, null, x) sets read_yn Y, reply_yn N and forward_yn N and keeps flag_yn. Only
	 * rows with status 'I' are picked up by getStartUpdateItem.
	 */
	public boolean UpdateMail(String luid, Boolean read, Boolean reply,Boolean forward, Boolean flag, String strDatatype)
	{
		String strWhere = "luid=?";
		String[] whereArgs = new String[] { luid };
		
		try
		{
			ContentValues cv = new ContentValues();
			if(read != null)
				cv.put("read_yn", (read == true ? "Y" : "N"));
			if(forward != null)
				cv.put("forward_yn", (forward == true ? "Y" : "N"));
			else
				cv.put("forward_yn", "N");
			if(reply != null)
				cv.put("reply_yn", (reply == true ? "Y" : "N"));
			else
				cv.put("reply_yn", "N");
			if(flag != null)
				cv.put("flag_yn", (flag == true ? "Y" : "N"));
			cv.put("datatype", "U");
			
			m_dbConn.update(ELNETIA_TABLE, cv, strWhere, whereArgs);
		}
		catch(SQLException e)
		{
			CMinkLogMan.WriteE(-1076, e.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Builds the sync unit for the outgoing mail at m_nNewNextPos without moving the position,
	 * which the callers advance. Returns null when the list is empty or used up.
	 */
	private CSyncUnit DbToSyncUnitByNewItem()
	{
		CSyncUnit			unitSync 		= null;
		String 				strLuid			= null;
		Cursor				cursor 			= null;

		int					iSize			= 0;
		
		iSize = m_lstNewItem.size();
		if(iSize == 0 || m_nNewNextPos >= iSize)
		{
			return unitSync;
		}
		
		strLuid = m_lstNewItem.get(m_nNewNextPos);
		
		try
		{
			unitSync = new CSyncUnit(AMinkSrc.SyncSrcFormat.NORMAL, "");
			unitSync.setKey(strLuid);

			CElneTiaInfo info = new CElneTiaInfo();

			// A String luid with gubn 1 reaches GetAllItemCursor's luid lookup, which joins the
			// detail row, so body and recipients can be read.
			cursor = (Cursor)GetAllItemCursor(1, strLuid);
			cursor.moveToFirst();

			info.luid = strLuid;
			
			// internal 은 0x1E 문자로 구분된 "internal, guid" 형식
			String[] infoTmp = cursor.getString(cursor.getColumnIndex("internal")).split(String.format("%c", 30));
			// The defaults hold unless the split gives exactly two parts and the first is not new.
			// For example, 'abc' + 0x1E + 'g7' gives internal abc and guid g7, while 'abc' alone
			// gives internal new and guid "".
			info.guid = "";
			info.internal = "new";
			
			if(infoTmp.length == 2 && infoTmp[0].equals("new") == false)
			{
				info.internal = infoTmp[0];
				info.guid = infoTmp[1];
			}
			
			info.subject = cursor.getString(cursor.getColumnIndex("subject"));
			info.body = cursor.getString(cursor.getColumnIndex("body"));
			info.receiver = cursor.getString(cursor.getColumnIndex("receiver"));
			info.receivercc = cursor.getString(cursor.getColumnIndex("receivercc"));
			info.receiverpcc = cursor.getString(cursor.getColumnIndex("receiverpcc"));

			unitSync.setConnectorData(info);
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1077, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
					
		return unitSync;
	}
	
	/**
	 * Builds the unit for the modified mail at m_nNewModifiedPos as an XML payload of its four
	 * flags, with deleted always false. Only an exact Y counts as true here. For example, read_yn
	 * Y with the rest N gives
	 * <Email><read>true</read><forwarded>false</forwarded><replied>false</replied><deleted>false</deleted><flagged>false</flagged></Email>.
	 */
	private CSyncUnit DbToSyncUnitByUpdateItem()
	{
		CSyncUnit			unitSync 		= null;
		String 				strLuid			= null;
		Cursor				cursor 			= null;
		
		StringBuilder		builder			= null;
		int					iSize			= 0;
		int					columnIndex		= 0;
		
		iSize = m_lstModifiedItem.size();
		if(iSize == 0 || m_nNewModifiedPos >= iSize)
		{
			return unitSync;
		}
		
		strLuid = m_lstModifiedItem.get(m_nNewModifiedPos);
		
		try
		{
			unitSync = new CSyncUnit(AMinkSrc.SyncSrcFormat.NORMAL, "");
			unitSync.setKey(strLuid);
			
			// 리스트 이면서 업데이트된 아이템임..
		
			builder = new StringBuilder(512);			

			cursor = (Cursor)GetAllItemCursor(1, strLuid);
			cursor.moveToFirst();
			
			Log.i("MAILDB", "CElneTiaDBManager::DbToSyncUnitByUpdateItem");
			
			columnIndex = cursor.getColumnIndex("read_yn");
			builder.append("<Email><read>" + (cursor.getString(columnIndex).equals("Y") ? "true" : "false") + "</read>");
			columnIndex = cursor.getColumnIndex("forward_yn");
			builder.append("<forwarded>" + (cursor.getString(columnIndex).equals("Y") ? "true" : "false")  + "</forwarded>");
			columnIndex = cursor.getColumnIndex("reply_yn");
			builder.append("<replied>" + (cursor.getString(columnIndex).equals("Y") ? "true" : "false")  + "</replied>");
			builder.append("<deleted>false</deleted>");
			columnIndex = cursor.getColumnIndex("flag_yn");
			builder.append("<flagged>" + (cursor.getString(columnIndex).equals("Y") ? "true" : "false")  + "</flagged>");
			builder.append("</Email>");

			unitSync.setData(builder.toString());
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1077, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
					
		return unitSync;
	}

    /**
     * Returns the largest updated value among incoming mail, compared as text, or null when there
     * is none, because max over no rows is NULL. Exceptions are not caught and reach the caller;
     * only the cursor is closed here.
     */
    @Override
    public String getMaxUpdated()
	{
		String strMaxUpdated = null;
		String sql = null;
		Cursor cursor = null;
		
		try
		{
			sql = "select max(updated) as anchor from " + ELNETIA_TABLE + " where status='I'";
			
			cursor = m_dbConn.rawQuery(sql, null);
			cursor.moveToFirst();
			
			int columnIndex = cursor.getColumnIndex("anchor");
			strMaxUpdated = cursor.getString(columnIndex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return strMaxUpdated;
	}

	/**
	 * Does nothing without a connection. Otherwise it restarts the timer and begins an SQLite
	 * transaction that endTrangaction must finish.
	 */
	@Override
	public void beginTrangaction()
	{
		if(m_dbConn != null)
		{
	    	initTime = System.currentTimeMillis();
			CMinkLogMan.WriteT("beginTrangection____________________________" + initTime);

			m_dbConn.beginTransaction();
		}
	}
	/**
	 * On success it marks the transaction successful and ends it, which commits. endTransaction
	 * runs in finally, so if marking throws, the work is rolled back instead. On failure it issues
	 * a plain ROLLBACK statement.
	 */
	@Override
	public void endTrangaction(boolean successful)
	{
		if(m_dbConn != null)
		{

			long ltime = System.currentTimeMillis() - initTime;
			CMinkLogMan.WriteT("endTrangaction____________________________" + ltime);

			if(successful)
			{
				try
			    {
			    	m_dbConn.setTransactionSuccessful();
			    }
			    catch(Exception e)
			    {
			    	CMinkLogMan.WriteE(-99999, "transtion error__" + e.getMessage());
			    }
			    finally
			    {
			    	m_dbConn.endTransaction();
			    }
			}
			else
			{
				m_dbConn.execSQL("Rollback");
			}
		}
	}
}
