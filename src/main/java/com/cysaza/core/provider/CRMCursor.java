/*
 * Presents a CRMRecordSet as an Android Cursor, passing movement and data reads through to the
 * record set. Every value is held as a string and parsed on demand by the typed getters. A virtual
 * "_id" column sits one past the real columns and returns the current row position. Closing drops
 * the record set, and most methods then fail because they use it without a null check.
 */
package com.cysaza.core.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.solnoza.CMinkLogMan;
import com.pelteto.minkml.CMinkMLException;
import com.pelteto.minkml.CRMRecordSet;

public class CRMCursor implements Cursor
{
/**
 * Null after close; isClosed tests exactly this.
 */
protected CRMRecordSet m_RMRec;
	
	public CRMCursor(CRMRecordSet rec){
		m_RMRec = rec;
	}
	
	@Override
	public void close() {
		m_RMRec = null;
	}

	@Override
	public void deactivate() {
	}

	@Override
	public int getColumnCount() {
		if(m_RMRec != null)
			return m_RMRec.getColSize();
		return 0;
	}

	@Override
	public int getColumnIndex(String name) {
		int iColIdx = -1;
		if(m_RMRec != null)
			iColIdx = m_RMRec.getColumnIndex(name); 
		// The virtual "_id" index equals the column count, so with 3 real columns "_id" maps to 3.
		if(iColIdx == -1 && name.equals("_id"))
			iColIdx = m_RMRec.getColSize();		
		return iColIdx;
	}

	@Override
	public String getColumnName(int index) {
		if(index == m_RMRec.getColSize())
			return "_id";
		return m_RMRec.getColInfo(index).getName();
	}

	@Override
	public String[] getColumnNames() {
		int iCol = m_RMRec.getColSize();
		// Returns null, not an empty array, when there are no columns, and the list never includes
		// the virtual "_id".
		if(iCol == 0) return null;
		
		String[] strName = new String[iCol];
		for(int i = 0; i < iCol; i++)
		{
			strName[i] = m_RMRec.getColInfo(i).getName();
		}
		return strName;
	}

	@Override
	public int getCount() {
		if(m_RMRec != null)
			return m_RMRec.getCount();
		return 0;
	}
	
	@Override
	public int getInt(int i) {
		// Index -1, which getColumnIndex returns for an unknown name, reads as 0 rather than
		// failing.
		if(i == -1) return 0;
		// On the virtual "_id" column the getter returns the row position, so a row at position 4
		// gives 4.
		if(i == m_RMRec.getColSize()) return m_RMRec.getPosition();
		// Non-numeric cell text throws NumberFormatException from the parse.
		return Integer.parseInt(m_RMRec.getData(i));
	}

	@Override
	public int getPosition() {
		return m_RMRec.getPosition();
	}

	@Override
	public boolean isAfterLast() {
		return m_RMRec.isEOF();
	}

	@Override
	public boolean isBeforeFirst() {
		return m_RMRec.isBOF();
	}

	@Override
	public boolean isClosed() {
		return (m_RMRec == null);
	}

	@Override
	public boolean isFirst() {
		return m_RMRec.getPosition() == 0;
	}

	@Override
	public boolean isLast() {
		// With 5 rows, position 4 is the last one.
		return m_RMRec.getCount() == m_RMRec.getPosition() + 1;
	}

	@Override
	public boolean move(int offset) {		
		// Moves relative to the current row, so an offset of -2 from position 3 asks for position
		// 1.
		int iPos = m_RMRec.getPosition() + offset;
		return m_RMRec.MovePosition(iPos);
	}

	@Override
	public boolean moveToFirst() {
		return m_RMRec.MoveFirst() != null;
	}

	@Override
	public boolean moveToLast() {
		return m_RMRec.MovePosition(m_RMRec.getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return m_RMRec.MoveNext() != null;
	}

	@Override
	public boolean moveToPosition(int position) {
		return m_RMRec.MovePosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		int iPos = m_RMRec.getPosition();
		// A position below 0 means there is no earlier row to reach.
		if(iPos < 0) return false;
		return m_RMRec.MovePosition(iPos - 1);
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
		// command 1: set transaction (TID, FID); result 0 on success, -1 on failure
		int command = extras.getInt("command", 1);
		Bundle retbundle = new Bundle();
		switch(command) {
		case 1:
			// A missing command, TID or FID each defaults to 1, so an empty Bundle sets
			// transaction 1, 1.
			int iTID = extras.getInt("TID", 1);
			int iFID = extras.getInt("FID", 1);
			try {
				m_RMRec.setTransaction(iTID, iFID);
				retbundle.putInt("result", 0);
			} catch (CMinkMLException e) {
				retbundle.putInt("result", -1);
				// The failure is also logged with the exception's code.
				CMinkLogMan.WriteE((int) e.getCode(), "Bundle respond " + e.getMessage());
			}			
			break;
		default:
			// Any command other than 1 answers -1 without touching the record set.
			retbundle.putInt("result", -1);
		}
		
		return retbundle;
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public double getDouble(int i) {
		if(i == -1) return 0;
		if(i == m_RMRec.getColSize()) return m_RMRec.getPosition();
		return Double.parseDouble(m_RMRec.getData(i));
	}

	@Override
	public float getFloat(int i) {
		if(i == -1) return 0;
		if(i == m_RMRec.getColSize()) return m_RMRec.getPosition();
		return Float.parseFloat(m_RMRec.getData(i));
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return false;
	}

	@Override
	public boolean isNull(int i) {
		// Cells are never reported as null, so callers must check the text themselves.
		return false;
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
		// Every column reports the string type, including "_id"; the numeric getters parse that
		// text.
		return FIELD_TYPE_STRING;
	}

	@Override
	public long getLong(int i) {
		if(i == -1) return 0;
		if(i == m_RMRec.getColSize()) return m_RMRec.getPosition();
		return Long.parseLong(m_RMRec.getData(i));
	}

	@Override
	public short getShort(int i) {
		if(i == -1) return 0;
		// The position goes through its decimal text, so a position above 32767 throws
		// NumberFormatException instead of wrapping.
		if(i == m_RMRec.getColSize()) return Short.parseShort(Integer.toString(m_RMRec.getPosition()));
		return Short.parseShort(m_RMRec.getData(i));
	}

	@Override
	public String getString(int i) {
		if(i == -1) return "";
		if(i == m_RMRec.getColSize()) return Integer.toString(m_RMRec.getPosition());
		return m_RMRec.getData(i);
	}

	@Override
	public int getColumnIndexOrThrow(String name) throws IllegalArgumentException {
		int iColIdx = -1;
		if(m_RMRec != null)
			iColIdx = m_RMRec.getColumnIndex(name); 
		// Unlike getColumnIndex, an unknown name other than "_id" throws instead of returning -1.
		if(iColIdx == -1 )
		{
			if(name.equals("_id"))
				iColIdx = m_RMRec.getColSize();
			else
				throw new IllegalArgumentException("Not Found" + name);
		}

		return iColIdx;
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return null;
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		
	}
}
