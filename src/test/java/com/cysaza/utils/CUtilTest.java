/*
 * Checks three utility round trips: the 3DES-plus-Base64 encoding and its decoder, zlib deflate at
 * an explicit level against inflate, and copying a CInternalPart with cloneIP.
 */
package com.cysaza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnetia.CInternalPart;
import com.syrinia.ZlibUtils;

import org.junit.Test;

public class CUtilTest {

	@Test
	public void tripleDesAndBase64RoundTrip() {
		String sEncoded = CUtil.Encoding3DesAndBase64("secret pw");
		assertNotEquals("secret pw", sEncoded);
		assertEquals("secret pw", CUtil.DecodeBase64And3Des(sEncoded));
		// An empty input decodes to an empty string rather than null, while a well-formed Base64
		// string that is not a valid ciphertext makes the decoder return null.
		assertEquals("", CUtil.DecodeBase64And3Des(""));
		assertNull(CUtil.DecodeBase64And3Des("bm90IDNERVM="));
	}

	@Test
	public void deflateAtAGivenLevelInflatesBack() throws Exception {
		byte[] input = "body text, body text, body text".getBytes();
		// The level is passed explicitly, and the repeated phrase gives deflate something to
		// compress; inflate must return byte-for-byte the same array.
		assertArrayEquals(input, ZlibUtils.inflate(ZlibUtils.deflate(input, 9)));
	}

	@Test
	public void aClonedPartKeepsItsEncodingAndWinmailFlag() {
		CInternalPart part = new CInternalPart("AAAA", "application/ms-tnef", "base64", "attachment", "winmail.dat",
				null, false, false, false, true, 4);
		CInternalPart copy = new CInternalPart();
		// cloneIP copies into a part built with the no-argument constructor, and the asserts check
		// that encoding, winmail flag and file name all carry over.
		copy.cloneIP(part);
		assertEquals("base64", copy.getTransfertEnc());
		assertTrue(copy.isWinmail());
		assertEquals("winmail.dat", copy.getFileName());
	}
}
