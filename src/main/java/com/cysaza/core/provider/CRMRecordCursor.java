/*
 * Exposes the current row of a wrapped cursor as a two-column Name/Value cursor, with one row per
 * column of that source row. The position field indexes the source's columns, so getCount, the
 * move methods and the isFirst, isLast and isAfterLast checks are all bounded by the source's
 * column count, and getString reads that column's name or value. The source cursor's own position
 * is never moved here, so it must already sit on a row before values are read. Only string reads
 * return data; the other typed getters return fixed values.
 */
package com.cysaza.core.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public class CRMRecordCursor implements Cursor {
	 /**
	  * Source cursor. close sets it to null, which is what isClosed tests, so any later call that
	  * reads it throws a NullPointerException.
	  */
	 Cursor		m_rmRec;
	 /**
	  * Index into the source's columns. It starts at -1 so the cursor begins before the first row.
	  */
	 int        m_nPos;
	public CRMRecordCursor(Cursor			 _rmRec) {
		 m_rmRec			 = _rmRec;
		 m_nPos				 = -1;
	}
	@Override
	public void close() {
		m_rmRec.close();
		m_rmRec = null;
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

	}

	@Override
	public void deactivate() {
		
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return null;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getColumnIndex(String columnName) {
		if(columnName.equals("Name"))
			return 0;
		else if(columnName.equals("Value"))
			return 1;
		return -1;
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		if(columnName.equals("Name")) {
			return 0;
		} else if(columnName.equals("Value")) {
			return 1;
		}
		throw new IllegalArgumentException("Not Found" + columnName);
	}

	@Override
	public String getColumnName(int column) {
		if(column == 0)
			return "Name";
		else if (column == 1) {
			return "Value";
		}
		return "";
	}

	@Override
	public String[] getColumnNames() {
		String[] Names	= {"Name", "Value"};
		return Names;
	}

	@Override
	public int getCount() {
		// Row count is the source's column count, e.g. a source row with 5 columns yields 5
		// Name/Value rows.
		return m_rmRec.getColumnCount();
	}

	@Override
	public Bundle getExtras() {
		
		return null;
	}

	@Override
	public float getFloat(int columnIndex) {
		return 0;
	}

	@Override
	public double getDouble(int columnIndex) {
		
		return 0;
	}

	 

	@Override
	public int getInt(int columnIndex) {
		
		return 0;
	}

	@Override
	public long getLong(int columnIndex) {
		
		return 0;
	}

	@Override
	public int getPosition() {
		return m_nPos;
	}

	@Override
	public short getShort(int columnIndex) {
		return 0;
	}

	@Override
	public String getString(int columnIndex) {
		// Index 0 returns the source column's name at the current position; every other index, not
		// only 1, returns that column's value as a string.
		if(columnIndex == 0) {
			return m_rmRec.getColumnName(m_nPos);
		} else {
			return m_rmRec.getString(m_nPos);
		}
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return false;
	}

	@Override
	public boolean isAfterLast() {
		if(m_nPos >= m_rmRec.getColumnCount())
			return true;
		return false;
	}

	@Override
	public boolean isBeforeFirst() {
		return m_nPos == -1;
	}

	@Override
	public boolean isClosed() {
		return m_rmRec == null;
	}

	@Override
	public boolean isFirst() {
		return m_nPos == 0;
	}

	@Override
	public boolean isLast() {
		return m_nPos == (m_rmRec.getColumnCount() - 1);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return false;
	}

	@Override
	public boolean move(int offset) {
		return false;
	}

	@Override
	public boolean moveToFirst() {
		m_nPos	= 0;
		return m_nPos < m_rmRec.getColumnCount();
	}

	@Override
	public boolean moveToLast() {
		m_nPos  = m_rmRec.getColumnCount() - 1;
		return m_nPos >= 0;
	}

	@Override
	public boolean moveToNext() {
		m_nPos++;
		// The position grows before the check, so a false return leaves it equal to the column
		// count, where isAfterLast is true.
		if(m_nPos >= m_rmRec.getColumnCount()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean moveToPosition(int position) {
		m_nPos		= position;
		// Out-of-range positions are still stored; only the return value reports them.
		if(m_nPos >= 0 && m_nPos < m_rmRec.getColumnCount()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean moveToPrevious() {
		m_nPos--;
		return m_nPos >= 0;
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public boolean requery() {
		
		return false;
	}

	@Override
	public Bundle respond(Bundle extras) {
		
		return null;
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		
		
	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}

	@Override
	public void setExtras(Bundle extras) {
	}

	@Override
	public int getType(int columnIndex) {
		return FIELD_TYPE_STRING;
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		

	}
}
