package com.cysaza.utils;

import com.syrinia.Base64;
import com.syrinia.encryption.EncryptionTool;

public class CUtil {

	public static String DecodeBase64And3Des(String _strbase64DeckeString) {
		String rtnMsg = "";

		if(_strbase64DeckeString == null || _strbase64DeckeString == "") {
			return "";
		}
		
		try {			
			byte [] eStop = Base64.decode(_strbase64DeckeString.getBytes());
			byte [] wAnswer =	EncryptionTool.decrypt(eStop);			
			rtnMsg = new String(wAnswer);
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
