/*
 * Parses a hand-built push notification buffer and checks that the field values built from bytes
 * of 0x80 and above come out as positive numbers.
 */
package com.dalvelor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J14: a notification's fields keep bytes of 0x80 and above unsigned. */
public class CPinkPushNotiTest {

	@Test
	public void highBytesParseUnsigned() {
		byte[] pn = new byte[16 + 8 + 2 + 1 + 4 + 1 + 4];
		byte[] rest = { 3, 0x18, 0, 0, 0, 0x01, (byte)0x80, 2, 'i', 'd', 0x10,
				(byte)0x90, (byte)0x80, 0x00, (byte)0x81, 4, 'm', 'a', 'i', 'l' };
		// parse gets the whole array: sixteen zero bytes, then the rest array copied in at offset
		// 16, with any bytes after it left zero.
		System.arraycopy(rest, 0, pn, 16, rest.length);
		CPinkPushNoti noti = new CPinkPushNoti();
		assertEquals(CPinkPushNoti.SNErr_Ok, noti.parse(pn, pn.length));
		assertEquals(0x180, noti.getSessionId());
		assertEquals(9 * 200, noti.getSyncAlert(0).getSyncType());
		assertEquals(0x800081, noti.getSyncAlert(0).getContentType());
	}
}
