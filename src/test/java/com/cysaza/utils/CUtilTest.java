package com.cysaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CUtilTest {

	@Test
	public void tripleDesAndBase64RoundTrip() {
		String sEncoded = CUtil.Encoding3DesAndBase64("secret pw");
		assertNotEquals("secret pw", sEncoded);
		assertEquals("secret pw", CUtil.DecodeBase64And3Des(sEncoded));
		assertEquals("", CUtil.DecodeBase64And3Des(""));
		assertNull(CUtil.DecodeBase64And3Des("bm90IDNERVM="));
	}
}
