/*
 * Holds one sync item: its key, MIME type, size, CRC, an opaque connector value and the payload
 * text, kept in a StringBuffer. The payload starts out absent. setData and setDataOrg each replace
 * it with a new buffer, and the Append methods add to that buffer, so a set call has to come
 * first.
 */
package com.pelteto.frame;

import com.pelteto.frame.src.AMinkSrc.SyncSrcFormat;

public class CSyncUnit {

	protected SyncSrcFormat    		m_Format;
	protected StringBuffer          m_sData;		            //Encoing, DeCoding Data
	protected String                m_sKey=null;
    protected String                m_sUnitMimeType;
    protected String                m_sMimeType;
    protected int					m_nSize;
    protected long                  m_lCRC;
    protected Object                m_oConnectorData;
    
    
	public String getKey() {
		return m_sKey;
	}
	
	public void setKey(String bs) {
		 this.m_sKey=bs;
	}
	
	public void setSize(int size)
	{
		this.m_nSize=size;
	}
	
	public int getSize()
	{
		return this.m_nSize;
	}
	
	public void setMimeType(String mimetype)
	{
		this.m_sMimeType=mimetype;
	}
	
	public String getMimeType()
	{
		return this.m_sMimeType;
	}
	
	public void setCRC(long crc)
	{
		m_lCRC=crc;
	}
	
	public long getCRC()
	{
		return m_lCRC;
	}
	
	public void setConnectorData(Object data)
	{
		m_oConnectorData=data;
	}
	
	public Object getConnectorData()
	{
		return m_oConnectorData;
	}
	
	public  CSyncUnit (SyncSrcFormat md,String type)
	{
		// Payload, size and CRC start empty or zero; the key starts null from its field
		// initializer.
		m_sData=null;
		m_nSize=0;
		m_sMimeType=type;
		m_Format=md;
		m_lCRC=0;
	}
	
	public String getData(SyncSrcFormat dest)
	{
		// With no payload set, the getter returns an empty string rather than null.
		if(m_sData==null) return "";
		
		// NORMAL and B64 both give back the stored text unchanged; any other value, including
		// null, gives null.
		if(dest==SyncSrcFormat.NORMAL)
		{
			return m_sData.toString();
		}else if(dest==SyncSrcFormat.B64)
		{
			return m_sData.toString();
		}		
		return null;
	}
	
	public  String getData()
	{
		return getData(m_Format);		
	}
	
	public  void setData(String data)
	{
		m_sData= new StringBuffer(data);
	}
	public  void setDataOrg(String data)
	{
		m_sData= new StringBuffer(data);
	}
	public  void AppendData(String data)
	{
		// Throws NullPointerException unless setData or setDataOrg has already created the buffer.
		m_sData.append(data);
	}
	public  void AppendDataOrg(String data)
	{
		m_sData.append(data);
	}
    
}
