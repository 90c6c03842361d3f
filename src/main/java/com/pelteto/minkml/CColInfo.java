/*
 * Builds a column description, parsing a non-empty length string such as "32" to 32.
 */
package com.pelteto.minkml;

public class CColInfo extends CMinkParam{
	public CColInfo(String sName,String sType,String sLength){
		if (sLength.length()>0)
		nLength=Integer.parseInt(sLength);
		this.sType=sType;
		this.sName=sName;
	}
	
}
