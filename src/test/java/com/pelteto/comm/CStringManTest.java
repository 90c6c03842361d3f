/*
 * Checks CStringMan before and after InitString registers a CMinkString; with nothing registered
 * it gives null for a node and an empty string for a number and key.
 */
package com.pelteto.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cysaza.core.comm.CMinkString;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

/** J23: the text of an XML node through the string manager. */
public class CStringManTest {

	@Test
	public void textAndCdataOfANodeOnceRegistered() throws Exception {
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<f>a<![CDATA[<b>]]><x>skipped</x>c</f>".getBytes())).getDocumentElement();
		CStringMan.InitString(null);
		assertNull(CStringMan.getString(node));
		assertEquals("", CStringMan.getString(1, "x"));

		CStringMan.InitString(new CMinkString());
		// Text and CDATA children join in document order, while the text of the nested x element
		// is left out.
		assertEquals("a<b>c", CStringMan.getString(node));
	}
}
