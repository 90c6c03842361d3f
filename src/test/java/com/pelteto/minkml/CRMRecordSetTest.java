/*
 * Parses mink XML replies with CRMRecordSet.BuildRMRecordSet and walks the result as a cursor. The
 * first test covers column lookup, row moves, BOF and EOF, and switching to another command and
 * unit with setTransaction. The second feeds malformed or refused replies and checks the code of
 * each CMinkMLException, including a negative server retcode that is passed through together with
 * its message.
 */
package com.pelteto.minkml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelteto.comm.ISyncCodeDefine;

import org.junit.Test;

/**
 * ATTACHS declares count 2 over three rcolh columns and count 1 over two rows; the assertions show
 * that the parser follows the actual elements, giving three columns and two rows.
 */
public class CRMRecordSetTest {

	/** shaped like the attachs column CElneTiaDBManager writes: count="2" over three rcolh */
	static final String ATTACHS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<mink session=\"\" version=\"1.1\" time=\"\" deviceid=\"\" userid=\"\" password=\"\">"
			+ "<rcmd retcode=\"0\" refid=\"1\"><runit refid=\"1\"><rparam mode=\"result\" type=\"table\">"
			+ "<rcolhs count=\"2\"><rcolh name=\"filename\" type=\"\"></rcolh><rcolh name=\"filesize\" type=\"\" length=\"10\"></rcolh>"
			+ "<rcolh name=\"url\" type=\"\"></rcolh></rcolhs>"
			+ "<rcolbs count=\"1\"><rcolb><f><![CDATA[a.txt]]></f><f>12</f><f>x<![CDATA[<y>]]><i>skipped</i></f></rcolb>"
			+ "<rcolb><f><![CDATA[b.txt]]></f><f>3</f></rcolb></rcolbs>"
			+ "</rparam></runit><runit refid=\"2\"><rparam><rcolhs><rcolh name=\"n\" type=\"\"/></rcolhs><rcolbs/></rparam></runit>"
			+ "</rcmd></mink>";

	@Test
	public void readsColumnsRowsAndTransactions() throws Exception {
		CRMRecordSet rs = CRMRecordSet.BuildRMRecordSet(ATTACHS);
		assertEquals(3, rs.getColSize());
		assertEquals("url", rs.getColInfo(2).getName());
		// Column names match without regard to case; an unknown name gives -1.
		assertEquals(1, rs.getColumnIndex("FILESIZE"));
		assertEquals(-1, rs.getColumnIndex("none"));
		assertEquals(2, rs.getCount());
		assertTrue(rs.isBOF());
		// Before the first MoveNext the cursor is at BOF, and getData returns null.
		assertNull(rs.getData(0));

		// MoveNext returns the row's values; the third field joins its text and CDATA and drops
		// the nested i element.
		assertArrayEquals(new String[]{ "a.txt", "12", "x<y>" }, rs.MoveNext());
		assertEquals("12", rs.getData("filesize"));
		assertNull(rs.getData("none"));
		assertTrue(rs.MoveNext() != null);
		// The second row holds only two fields, so column 2 reads as null.
		assertNull(rs.getData(2));
		assertNull(rs.MoveNext());
		assertTrue(rs.isEOF());
		// Past the last row, a read by column name throws CMinkException instead of returning
		// null.
		try {
			rs.getData("filename");
			fail();
		} catch (CMinkException e) {
		}

		// MovePosition refuses an index beyond the rows and moves to an index that exists.
		assertFalse(rs.MovePosition(5));
		assertTrue(rs.MovePosition(1));
		assertEquals(1, rs.getPosition());

		// Switching to command 1, unit 2 loads that unit's single column and its empty row list,
		// so MoveFirst lands straight on EOF.
		rs.setTransaction(1, 2);
		assertEquals(1, rs.getColSize());
		assertTrue(rs.isBOF());
		rs.MoveFirst();
		assertTrue(rs.isEOF());
	}

	/**
	 * Expects BuildRMRecordSet to throw CMinkMLException with the given code; a successful parse
	 * fails the test.
	 */
	void assertFails(String p_sXML, long p_lCode) {
		try {
			CRMRecordSet.BuildRMRecordSet(p_sXML);
			fail(p_sXML);
		} catch (CMinkMLException e) {
			assertEquals(p_lCode, e.getCode());
		}
	}

	@Test
	public void reportsEachErrorWithItsCode() throws Exception {
		assertFails("not xml", ISyncCodeDefine.CD_ML_PARSE);
		assertFails("<other/>", ISyncCodeDefine.CD_ML_ERRORHEADER);
		assertFails("<mink/>", ISyncCodeDefine.CD_ML_NOTFOUNDBODY);
		// A retcode of 1005 maps to the authentication failure code.
		assertFails("<mink><rcmd retcode=\"1005\" refid=\"1\" message=\"login refused\"/></mink>", ISyncCodeDefine.CD_ML_FailedAuthentcation);
		try {
			// Other nonzero retcodes are passed through unchanged as the exception's code and
			// message.
			CRMRecordSet.BuildRMRecordSet("<mink><rcmd retcode=\"-42\" refid=\"1\" message=\"Table X not found\"/></mink>");
			fail();
		} catch (CMinkMLException e) {
			assertEquals(-42, e.getCode());
			assertEquals("Table X not found", e.getMessage());
		}
		CRMRecordSet rs = CRMRecordSet.BuildRMRecordSet(ATTACHS);
		// Each pair names a command and a unit; command 2 and unit 3 are absent from ATTACHS, so
		// both give CD_ML_NOTFOUNDTAG.
		for (int[] ids : new int[][]{ { 2, 1 }, { 1, 3 } }) {
			try {
				rs.setTransaction(ids[0], ids[1]);
				fail();
			} catch (CMinkMLException e) {
				assertEquals(ISyncCodeDefine.CD_ML_NOTFOUNDTAG, e.getCode());
			}
		}
	}
}
