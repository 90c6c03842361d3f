/*
 * Mail synchronization source built on CMinkSrc: it reports the MAIL sync ID and the name "mail".
 */
package com.pelteto.source.mail.db;

import com.pelteto.frame.src.AMinkSrc;
import com.pelteto.frame.src.CMinkSrc;

import java.util.ArrayList;

public class CElneTiaSource extends CMinkSrc {

	ArrayList<String> 
		m_lstNewKey;
	
	public CElneTiaSource(Object context, String sInclusive) {
		super(context, sInclusive);
	}
	
	public AMinkSrc.SyncID getSyncID() {
		return AMinkSrc.SyncID.MAIL;
	}
	
	public String getSourceName() {
		m_sSrcName = "mail";
		return m_sSrcName;
	}

	/**
	 * The manager is assigned before super.Begine() runs, so the base startup works with the mail
	 * database manager.
	 */
	public int Begine(){
		mManager = new CElneTiaDBManager();
		return super.Begine();
	}


}
