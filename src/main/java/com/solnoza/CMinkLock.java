/*
 * Keeps at most one Wi-Fi lock and one partial wake lock per instance. Each lock method creates
 * and acquires a lock only while its field is null, and each unlock method releases the lock and
 * clears the field so a later call acquires a new one. Errors are logged through CMinkLogMan
 * instead of thrown.
 */
package com.solnoza;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class CMinkLock {
	
	WifiManager.WifiLock	mwifiLock		= null;
	PowerManager.WakeLock	mwakeLock		= null;	
	
	public void WiFiLock(Context applicationContext) {
		try {
			if(mwifiLock == null)
			{
			    WifiManager wm = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
			    mwifiLock 	= wm.createWifiLock("wifilock");
			    // The null guard allows only one acquire per lock object, so the single release in
			    // WiFiUnlock frees it even though reference counting is on.
			    mwifiLock.setReferenceCounted(true);
			    mwifiLock.acquire();
			}
		} catch (Exception e) {
    		CMinkLogMan.WriteE(-9123, e.getMessage());
		}		
	}
	public void PowerLock(Context applicationContext) {
		try {
			if(mwakeLock == null) {
				PowerManager mgr = (PowerManager)applicationContext.getSystemService(Context.POWER_SERVICE);
				mwakeLock	= mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
				mwakeLock.acquire();
			}
		} catch (Exception e) {
    		CMinkLogMan.WriteE(-9123, e.getMessage());
		}
	}
	public void WiFiUnlock() {
		try {
			if(mwifiLock != null) {
				mwifiLock.release();
				mwifiLock=null;
			}
			
		} catch (Exception e) {
    		CMinkLogMan.WriteE(-2939, e.getMessage());
		}
	}	
	public void PowerUnlock() {
		try {
			if(mwakeLock != null) {
				mwakeLock.release();
				mwakeLock=null;
			}			
		} catch (Exception e) {
    		CMinkLogMan.WriteE(-2939, e.getMessage());
		}
	}

}
