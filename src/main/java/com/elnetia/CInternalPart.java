/*
 * Holds one MIME part as a mutable bean: its content object, content type, transfer encoding,
 * disposition and file name, an optional DataHandler, flags for text body, HTML body, calendar and
 * winmail, plus size and position index. A part is built by one of three constructors, then
 * changed field by field through setters, or overwritten all at once from another part with
 * cloneIP.
 */
package com.elnetia;

import javax.activation.DataHandler;

public class CInternalPart 
{
	private Object partvalue;
	private String contenttype;
	private String transfertenc;
	private String disposition;
	private String filename;
	/**
	 * Null unless a constructor argument or setDHandler supplies one.
	 */
	private DataHandler dhandler;	
	private boolean isTextBody;
	private boolean isHtmlBody;
	private boolean isTextCalendar;
	private boolean isWinmail;
	private int size;
	/**
	 * Set to -1 only by the no-argument constructor; the two argument-taking constructors never
	 * assign it, so it stays at Java's int default of 0 until setIndex is called.
	 */
	private int index;
	
	public CInternalPart()
	{
		// Body, content type (text/plain; charset=UTF-8) and encoding (8bit) come from
		// CMailDefine, so changing those constants changes every default part.
		partvalue = CMailDefine.CONTENT_BODY;
		contenttype = CMailDefine.CONTENT_CONTENTTYPE;
		transfertenc = CMailDefine.CONTENT_TRANSFERTENC;
		disposition = null;
		filename = null;
		dhandler = null;
		isTextBody = false;
		isHtmlBody = false;
		isTextCalendar = false;
		isWinmail = false;
		size = 0;
		index = -1;
	}
	
	/**
	 * Leaves isWinmail false and index 0; use the longer constructor or setIsWinmail to mark a
	 * winmail part.
	 */
	public CInternalPart(Object pVal, String ctype, String transenc, String disp, String name, DataHandler dhand,
			 					boolean istextbody, boolean ishtmlbody, boolean istextcalendar, int s)
	{
		partvalue = pVal;
		contenttype = ctype;
		transfertenc = transenc;
		disposition = disp;
		filename = name;
		dhandler = dhand;
		isTextBody = istextbody;
		isHtmlBody = ishtmlbody;
		isTextCalendar = istextcalendar;
		size = s;
	}
	
	/**
	 * Same as the previous constructor plus the winmail flag; index is still left at 0, not -1.
	 */
	public CInternalPart(Object pVal, String ctype, String transenc, String disp, String name, DataHandler dhand,
									boolean istextbody, boolean ishtmlbody, boolean istextcalendar, boolean iswinmail, int s)
	{
		partvalue = pVal;
		contenttype = ctype;
		transfertenc = transenc;
		disposition = disp;
		filename = name;
		dhandler = dhand;
		isTextBody = istextbody;
		isHtmlBody = ishtmlbody;
		isTextCalendar = istextcalendar;
		isWinmail = iswinmail;
		size = s;
	}
	
	public Object getPartValue() {
		return partvalue;
	}
	
	public String getContentType() {
		return contenttype;
	}

	public String getTransfertEnc() {
		return transfertenc;
	}
	
	public String getDisposition() {
		return disposition;
	}

	public String getFileName() {
		return filename;
	}

	public DataHandler getDHandler() {
		return dhandler;
	}
	
	public boolean isTextBody() {
		return isTextBody;
	}
	
	public boolean isHtmlBody() {
		return isHtmlBody;
	}
	
	public boolean isTextCalendar() {
		return isTextCalendar;
	}
	
	public boolean isWinmail() {
		return isWinmail;
	}

	public int getSize() {
		return size;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setPartValue(Object p) {
		partvalue = p;
	}
	
	public void setContentType(String type) {
		contenttype = type;
	}
	
	public void setTransfertEnc(String transfer) {
		transfertenc = transfer;
	}
	
	public void setDisposition(String disp) {
		disposition = disp;
	}

	public void setFileName(String name) {
		filename = name;
	}

	public void setDHandler(DataHandler d) {
		dhandler = d;
	}
	
	public void setIsTextBody(boolean textbody) {
		isTextBody = textbody;
	}
	
	public void setIsHtmlBody(boolean htmlbody) {
		isHtmlBody = htmlbody;
	}
	
	public void setIsTextCalendar(boolean calendarflag) {
		isTextCalendar = calendarflag;
	}
	
	public void setSize(int sz) {
		size = sz;
	}
	
	public void setIndex(int ind) {
		index = ind;
	}

	/**
	 * Copies every field, size and index included, from ip; partvalue and dhandler end up as
	 * shared references, so changes made through the object behind either show in both parts. A
	 * null ip throws NullPointerException at the first getter call.
	 */
	public void cloneIP(CInternalPart ip) {
		partvalue = ip.getPartValue();
		contenttype = ip.getContentType();
		disposition = ip.getDisposition();
		filename = ip.getFileName();
		dhandler = ip.getDHandler();
		isTextBody = ip.isTextBody();
		isHtmlBody = ip.isHtmlBody();
		isTextCalendar = ip.isTextCalendar();;
		transfertenc = ip.getTransfertEnc();
		isWinmail = ip.isWinmail();
		size = ip.getSize();
		index = ip.getIndex();
	}
	
	public void setIsWinmail(boolean iswinmail) {
		isWinmail = iswinmail;
	}
}
