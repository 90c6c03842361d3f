/*
 * Holds one mail record as public, mutable fields on top of AMinkInfo, with no logic of its own.
 * Every String field starts as an empty string rather than null. received_yn starts true and the
 * other yes/no flags start false.
 */
package com.pelteto.source.mail.db;

import com.elnetia.CAttach;
import com.pelteto.frame.src.AMinkInfo;

import java.util.ArrayList;

public class CElneTiaInfo extends AMinkInfo {

	public boolean bDelChecked = false;
	
	public String
	luid = "";
	
	public String
	guid = "";
	
	public String
	last_crc = "";
	
	public String
	invalide = "";
	
	public String
	internal = "";
	
	public String
	messageid = "";
	
	public String
	headerdate = "";

	public boolean
	received_yn = true;

	public String
	subject = "";
	
	public String
	sender = "";

	public String
	status = "";
	
	public String
	token = "";
	
	public boolean
	read_yn = false;
	
	public boolean
	attach_yn = false;
	
	public boolean
	forward_yn = false;
	
	public boolean
	reply_yn = false;
	
	public boolean
	flag_yn = false;
	
	public String
	datatype = "";
	
	public String
	updated = "";
	
	public String
	created = "";

	public String
	body = "";
	
	public String
	receiver = "";
	
	public String
	receivercc = "";
	
	public String
	receiverpcc = "";
	
	public String
	url = "";
	
	/**
	 * Stays null until some caller assigns a list, so code that reads attachments must check for
	 * null before iterating.
	 */
	public ArrayList<CAttach> attachList = null;
}
