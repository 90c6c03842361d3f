/*
 * Pins down the small conversions and helpers the sync depends on. These are the CCodeToCode and
 * AMinkSrc mappings between formats, modes, source names and their string or int codes; the
 * CNextRequestCmd queues; CSyncUnit data; CRefLong; CInternalPart copying; and the CMinkUtils and
 * ZlibUtils helpers. Each test builds its own objects and only compares results, so the tests
 * share no state.
 */
package com.pelteto.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnetia.CInternalPart;
import com.pelteto.comm.CRefLong;
import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.AMinkSrc.SyncID;
import com.pelteto.frame.src.AMinkSrc.SyncSrcFormat;
import com.pelteto.frame.src.AMinkSrc.SyncSrcMode;
import com.pelteto.sycml.ASyncAction;
import com.solnoza.CMinkUtils;
import com.syrinia.ZlibUtils;

import org.junit.Test;

/** J25: the utilities and conversions the sync rests on. */
public class CFrameRulesTest {

	@Test
	public void codeConversions() {
		assertEquals("b64", CCodeToCode.SyncSrcFormatToString(SyncSrcFormat.B64));
		// A null format name falls back to NORMAL rather than failing.
		assertEquals(SyncSrcFormat.NORMAL, CCodeToCode.StringToSyncSrcFormat(null));
		assertEquals("201", CCodeToCode.AlerData_SyncModeToString(SyncSrcMode.SLOW_SYNC));
		assertEquals(SyncSrcMode.REPLACE, CCodeToCode.AlerData_DataToSyncMode("204"));
		// Unknown mode codes and source names give null rather than an exception.
		assertNull(CCodeToCode.AlerData_DataToSyncMode("999"));
		assertEquals(SyncID.CALENDAR, CCodeToCode.SyncSrcNameToSyncID("calendar"));
		assertNull(CCodeToCode.SyncSrcNameToSyncID("fax"));
		assertEquals(4, AMinkSrc.SyncIDtoInt(SyncID.CONFIG));
		// An int outside the known ids maps to NONE, not to null.
		assertEquals(SyncID.NONE, AMinkSrc.IntToSyncID(9));
		assertEquals("200", AMinkSrc.SycModeToSyncCode(SyncSrcMode.TOW_WAY));
	}

	@Test
	public void commandQueuesUnitsAndCounters() throws Exception {
		CNextRequestCmd next = new CNextRequestCmd();
		// An empty status queue throws CExceptionSyncEng with code -1031 instead of returning
		// null.
		try {
			next.getNextStatusCmd();
			fail();
		} catch (CExceptionSyncEng e) {
			assertEquals(-1031, e.getCode());
		}
		next.AddSyncCmd(new ASyncAction(1) {});
		next.AddSyncCmd(new ASyncAction(2) {});
		// Sync commands come out in the order they were added; RemoveNextSyncCmd drops the head,
		// which leaves the command with id 2 and a size of 1.
		assertEquals(1, next.getNextSyncCmd().get(0).getCmdID());
		next.RemoveNextSyncCmd();
		assertEquals(2, next.getNextSyncCmd().get(0).getCmdID());
		assertEquals(1, next.NextSyncCmdSize());

		CSyncUnit unit = new CSyncUnit(SyncSrcFormat.NORMAL, "");
		assertEquals("", unit.getData());
		unit.setData("a");
		unit.AppendData("b");
		// setData followed by AppendData concatenates to "ab", and asking for B64 from a unit made
		// as NORMAL still returns the stored text unchanged.
		assertEquals("ab", unit.getData(SyncSrcFormat.B64));

		CRefLong ref = new CRefLong(5);
		// Sum adds to the held value and returns the total, 5 + 3 = 8; Reset then sets it to 0.
		assertEquals(8, ref.Sum(3));
		ref.Reset();
		assertEquals(0, ref.getValue());

		CInternalPart part = new CInternalPart(), copy = new CInternalPart();
		part.setFileName("a.txt");
		part.setIndex(2);
		// cloneIP copies the file name and the index from part into copy.
		copy.cloneIP(part);
		assertEquals("a.txt", copy.getFileName());
		assertEquals(2, copy.getIndex());
	}

	@Test
	public void utilsKeysParametersAndZlib() throws Exception {
		String sKey1 = CMinkUtils.MakeKey(), sKey2 = CMinkUtils.MakeKey();
		// Keys are 15 to 17 digits, and two calls in a row give different keys.
		assertTrue(sKey1.matches("\\d{15,17}"));
		assertTrue(!sKey1.equals(sKey2));
		// Each name and each value is followed by the type fields "in" and "String", and every
		// field ends with the U+001E character.
		assertEquals("a\u001E1\u001Ein\u001EString\u001Eb\u001E2\u001Ein\u001EString\u001E",
				CMinkUtils.MakeParmData(new String[]{ "a", "b" }, new String[]{ "1", "2" }));
		// Surrounding spaces are trimmed, and <, >, & and double quotes become entities.
		assertEquals("&lt;a &amp; &quot;b&quot;&gt;", CMinkUtils.getReplaceXMLChar(" <a & \"b\"> "));
		// A one-digit number is zero padded to two digits; non-numeric input gives an empty
		// string.
		assertEquals("07", CMinkUtils.CalendarNumCheck("7"));
		assertEquals("", CMinkUtils.CalendarNumCheck("x"));
		assertEquals("화", CMinkUtils.getWeeksName(2026, 11, 15));

		byte[] data = "mink mink mink mink mink".getBytes();
		byte[] packed = ZlibUtils.deflate(data);
		// The repetitive input must shrink, and inflate must restore exactly the same bytes.
		assertTrue(packed.length < data.length);
		assertArrayEquals(data, ZlibUtils.inflate(packed));
	}
}
