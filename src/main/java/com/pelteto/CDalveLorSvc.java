/*
 * Keeps at most one CPushMan push connection, built from the device ID and the user, password,
 * server URL and port in the current settings, with the stored event handler attached before Run.
 * Start replaces any running connection, Stop ends it and clears the reference, and Reset chains
 * the two. ChangedConfig reloads the settings without restarting, so new values take effect on the
 * next Start or Reset.
 */
package com.pelteto;

import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;
import com.dalvelor.CPushMan;
import com.dalvelor.IPushEvent;
import com.pelteto.frame.ASettings;
import com.pelteto.frame.CExceptionSyncEng;

public class CDalveLorSvc {
    CPushMan m_Man = null;
    ASettings m_Settings;
	IPushEvent m_Event;
	
    public void setSettings(ASettings _oSettings)
    {
    	m_Settings = _oSettings;
    }
    
	public CDalveLorSvc(ASettings _Settings ,IPushEvent _Event)
	{
		m_Settings = _Settings;
		m_Event = _Event;
	}
	
	public void Start()
	{
		// The old connection is stopped before a new one is built, so two managers never run at
		// once from this object.
		if( m_Man!=null )
		{
			m_Man.Stop();
			m_Man= null;
		}
		
		try {
			m_Man = new CPushMan(
										CMinkUtils.getDeviceID(),
										m_Settings.getUserID(),
										m_Settings.getPassword(),
										m_Settings.getPushServerURL(),
										m_Settings.getPushServerPort());
		} catch (Exception e) {
			// A failed construction is logged under code -111 and leaves no connection running,
			// because any previous one was already stopped above.
			CMinkLogMan.WriteE( -111,  e.getMessage() ) ;
			return;
		}
		
		
		m_Man.setEvent( m_Event );
		m_Man.Run();
		
	}
	
	public void Stop()
	{
		if( m_Man!=null )
		{
			m_Man.Stop();
			m_Man = null;
		}
	}
	
	public void Reset()
	{
		Stop();
		Start();
	}
	
	public void ChangedConfig()
	{
		try {
			m_Settings.Load( null );
		} catch (CExceptionSyncEng e) {
			e.printStackTrace();
		}
	}
}
