/*
 * Converts strings to and from Base64 text of EncryptionTool output. Encoding encrypts and then
 * Base64-encodes, decoding reverses that order, and either method returns null when any step
 * throws.
 */
package com.cysaza.utils;

import com.syrinia.Base64;
import com.syrinia.encryption.EncryptionTool;

public class CUtil {

	public static String DecodeBase64And3Des(String _strBase64String) {
		String rtnMsg = "";

		// A null argument gives an empty string, which is distinct from the null returned on
		// failure.
		if(_strBase64String == null || _strBase64String == "") {
			return "";
		}
		
		try {			
			byte [] encrypted = Base64.decode(_strBase64String.getBytes());
			byte [] decrypted =	EncryptionTool.decrypt(encrypted);			
			rtnMsg = new String(decrypted);
		}catch(Exception e){
			rtnMsg = null;
		}
		
		return rtnMsg;
	}

	public static String Encoding3DesAndBase64(String _strOrgString) {
		String rtnMsg = "";
		
		try {			
			byte [] base64				=	Base64.encode(EncryptionTool.encrypt(_strOrgString.getBytes()));
			rtnMsg						= 	new String(base64);
		}catch(Exception e){
			rtnMsg = null;
		}
		return rtnMsg;
	}
}
