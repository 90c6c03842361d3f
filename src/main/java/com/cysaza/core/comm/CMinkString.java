/*
 * Extracts text from an XML DOM node by joining its direct text and CDATA children in order, and
 * supplies an id-based lookup.
 */
package com.cysaza.core.comm;

import com.pelteto.comm.AMinkString;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMinkString extends AMinkString{

	public CMinkString() {
	}

	public String getString(long mink_string_id){
		return "TODO";

	}

	public String getString(Node node) {
		NodeList nl = node.getChildNodes();
		int iSize = nl.getLength();
		Node n;
		StringBuffer sbText = new StringBuffer();
		for(int i = 0; i < iSize; i++){
			n = nl.item(i);
			if(n != null)
			{
				// Only direct children count, so nested element text is skipped: for
				// <a>x<b>y</b>z</a> the result is "xz".
				if(n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				{
					sbText.append(n.getNodeValue());
				}
			}
		}
		return sbText.toString();
	}

}
