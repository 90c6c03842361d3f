/*
 * Supplies sync-engine settings: the mail source configuration, server and push endpoints,
 * credentials and device details. Load() must run first, because it selects the SharedPreferences
 * file that the synchronized getters read. Load() also fills m_mapConfig, which the anchor methods
 * and SetSrcSettings() look up by source name. Last anchors are persisted in <source>.anchor
 * files, written by setLastAnchor() and read back by the next Load().
 */
package com.pelteto;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;
import com.elnetia.CMailUtil;
import com.pelteto.frame.ASettings;
import com.pelteto.frame.CExceptionSyncEng;
import com.pelteto.frame.src.AMinkSrc;
import com.syrinia.Base64;
import com.syrinia.encryption.EncryptionTool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Settings of the sync engine, backed by SharedPreferences and anchor files.
 */
public class CPelteToSettings extends ASettings {	
	/**
	 * Keyed by source name; Load() only ever adds the entry mail, and a repeat Load() replaces it
	 * with a fresh config.
	 */
	protected HashMap<String, CMinkSourceConfig> m_mapConfig = new HashMap<String, CMinkSourceConfig>();
	protected String mPath = null;
	
	Context m_Context = null;
	public CPelteToSettings(Context c)
	{
		m_Context = c;
	}
	
	SharedPreferences m_Pref = null;
	
	
	/**
	 * Builds the source configuration; a null path reuses the previous one.
	 * @throws CExceptionSyncEng 
	 */
	@Override
	public void Load(String path) throws CExceptionSyncEng
	{
		synchronized(this)
		{
			// A null path reopens the previously loaded preferences file, so it relies on an
			// earlier call having set mPath.
			if(path == null)
			{
				CMinkLogMan.WriteI("ResetConfig"+mPath);
				m_Pref = m_Context.getSharedPreferences(mPath, Context.MODE_PRIVATE);
			}
			else
			{
				mPath = path;
				m_Pref = m_Context.getSharedPreferences(path, Context.MODE_PRIVATE);
			}
		}

		String []sources = new String[1];
		sources[0] = "mail";

		for(String name:sources)
		{
			CMinkSourceConfig srcconfig = new CMinkSourceConfig();
			
			srcconfig.setSyncID(AMinkSrc.SyncID.MAIL);
			String trimName = "mail";
			srcconfig.setTargetName(trimName);
			srcconfig.setSourceName(trimName);
			
			// Stays "0" when mail.anchor cannot be opened or read; the error is logged and loading
			// continues.
			String timeInfo = "0";
			// Read the last sync anchor
			FileInputStream fi = null;
			try
			{
				fi = m_Context.openFileInput(srcconfig.getSourceName()+".anchor");
				
				if(fi != null)
				{
					byte data[] = new byte[fi.available()];
					
					while(fi.read(data) > 0);
					
					timeInfo = new String(data);
				}
			}
			catch(Exception e)
			{
				CMinkLogMan.WriteE(-9090, e.getMessage());
			}
			finally
			{
				if(fi != null)
				{
					try
					{
						fi.close();
						fi = null;
					}
					catch(Exception e)
					{
					}
				}
			}
			
			
			srcconfig.setLastAnchor(timeInfo);
			// The next anchor is always reset to "0" on load and is held only in memory, through
			// setNextAnchor().
			srcconfig.setNextAnchor("0");
			srcconfig.setSyncMode(AMinkSrc.SyncSrcMode.TOW_WAY);
			srcconfig.setSyncType(AMinkSrc.SyncSrcType.SYNC);

			String dataAge = m_Pref.getString(name+"_period", "-1");
			// The period preference counts days, and "-1" means no age limit. For "30", the
			// calendar moves back 30 days, and that moment, converted by CMailUtil.UtcFromDate,
			// becomes the data age. A non-numeric value throws NumberFormatException out of
			// Load().
			if(!dataAge.equals("-1"))
			{
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(dataAge));
				srcconfig.setDataAge(CMailUtil.UtcFromDate(cal.getTime()));
			}
			else
			{
				srcconfig.setDataAge(null);
			}
			
			String dataSize = m_Pref.getString(name+"_size", "10240");
			// "-1" leaves the size unlimited, the default "10240" is replaced by getMaxMsgSize()
			// giving "105360", and any other value is passed through unchanged.
			if(dataSize.equals("-1"))
			{
				srcconfig.setDataSize(null);	
			}
			else
			{
				if(dataSize.equals("10240"))
				{
					srcconfig.setDataSize(Integer.toString((int)getMaxMsgSize()));
				}
				else
					srcconfig.setDataSize(dataSize);	
			}

			m_mapConfig.put(srcconfig.getSourceName(), srcconfig);
		}
		
	}

	@Override
	public void Save() {
	}
	
	
	@Override
	public void setLastAnchor(String name, String timeInfo) {
		// Unknown sources are ignored and nothing is written to disk.
		CMinkSourceConfig config = m_mapConfig.get(name);
		if(config != null)
		{
			config.setLastAnchor(timeInfo);
		}
		else
		{
			return;
		}
			
		FileOutputStream fo = null;
		try
		{
			// Written to the same file Load() reads, so the anchor persists for the next Load();
			// write failures are logged and the in-memory value is kept.
			fo = m_Context.openFileOutput(name+".anchor", Context.MODE_PRIVATE);
			fo.write(timeInfo.getBytes());
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1044, e.getMessage());
		}
		finally
		{
			if(fo != null)
			{
				try
				{
					fo.close();
					fo = null;
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Unlike setLastAnchor(), this updates memory only.
	 */
	@Override
	public void setNextAnchor(String name, String timeInfo) {
		CMinkSourceConfig config = m_mapConfig.get(name);
		if(config != null)
			config.setNextAnchor(timeInfo);
		else
			return;
	}

	/**
	 * Unknown sources yield "" rather than null.
	 */
	@Override
	public String GetLastAnchor(String name) {
		CMinkSourceConfig config = m_mapConfig.get(name);
		if(config != null)
			return config.getLastAnchor();
		else
			return "";
	}

	@Override
	public String GetNextAnchor(String name) {
		CMinkSourceConfig config = m_mapConfig.get(name);
		if(config != null)
			return config.getNextAnchor();
		else
			return "";
	}

	@Override
	public String getDeviceID() {
		// Returns null when CMinkUtils.getDeviceID() throws.
		String ret = null;
		try {
			ret = CMinkUtils.getDeviceID();
		} catch (Exception e) {
			CMinkLogMan.WriteE(-111, e.getMessage());
		}
		return ret;
	}

	@Override
	public long getMaxMsgSize() {
		return 105360L;
	}


	@Override
	public long getMaxObjSize() {
		return 4010000L;
	}

	/**
	 * Returns the password from the SharedPreferences after decoding it.
	 */
	@Override
	public String getPassword() {
		String ret = null;
		// Locks on this like Load(), so reading the preferences never overlaps the swap of m_Pref.
		synchronized(this)
		{
			try
			{
				// The stored value is Base64 text of encrypted bytes; it is decoded and passed
				// through EncryptionTool.decrypt, and any failure along the way yields null.
				String password = m_Pref.getString("password", "");
				ret = new String(toDecoding(Base64.decode(password.getBytes())));				
			}
			catch(Exception e)
			{
				ret = null;
			}
		}
		
		return ret;
	}
	
	@Override
	public String getAuthInfoForBase64() {
		byte[] ret = null;
		// Encodes the text userid:password in Base64.
		String info = String.format("%s:%s", getUserID(), getPassword());
		ret = Base64.encode(info.getBytes());
		return new String(ret);
	}

	/**
	 * Returns the sync server URL from the SharedPreferences.
	 */
	@Override
	public String getURL() {
		String ret;
		synchronized(this)
		{
			String url			= m_Pref.getString("serverurl", "http://sync.example");
			// The fixed path /MinkTotal/sync is appended to the stored or default server base.
			ret					= url + "/MinkTotal/sync";
		}
		return ret;
	}
	
	@Override
	public String getVerDTD() {
		return "1.1";
	}
	
	@Override
	public String getVerProto() {
		return "SyncML/1.1";
	}

	/**
	 * Copies the loaded config onto src; a source with no config is left untouched.
	 */
	@Override
	public void SetSrcSettings(AMinkSrc src) {
		CMinkSourceConfig config = m_mapConfig.get(src.getSourceName());
		if(config != null)
		{
			src.setTargetName(config.getTargetName());
			src.setLastAnchor(config.getLastAnchor());
			src.setNextAnchor(config.getNextAnchor());
			src.setSyncMode(config.getSyncMode());
			src.setSyncType(config.getSyncType());
			
			src.setDataAge(config.getDataAge());
			src.setDataSize(config.getDataSize());
		}
	}

	/**
	 * Returns the user ID from the SharedPreferences.
	 */
	@Override
	public String getUserID() {
		String ret;
		synchronized(this)
		{
			ret = m_Pref.getString("userid", "");
		}
		return ret;
	}
	
	/**
	 * CMinkSourceConfig values are returned as AMinkSrc; the result is null for unknown names.
	 */
	@Override
	public AMinkSrc GetSrcSettings(String name) {
		return m_mapConfig.get(name);
	}

	/**
	 * Returns the push server port from the SharedPreferences.
	 */
	@Override
	public int getPushServerPort() {
		int ret;
		synchronized(this)
		{
			// A missing preference and an unparsable one both fall back to port 4745.
			String strPort = "4745";
			try
			{
				strPort = m_Pref.getString("pushserverport", "4745");
				ret = Integer.parseInt(strPort);
			}
			catch(Exception e)
			{
				ret = 4745;
			}
		}
		
		return ret;
	}

	/**
	 * Returns the push server host from the SharedPreferences.
	 */
	@Override
	public String getPushServerURL() {
		String ret;
		synchronized(this)
		{
			ret				= m_Pref.getString("pushserverurl", "sync.example");
			CMinkLogMan.WriteT("push server url_____"+ret);
		}
		return ret;
	}

	@Override
	public boolean isPush() {
		boolean ret = false;
		synchronized(this)
		{
			ret = m_Pref.getBoolean("pushusable", false);
		}
		return ret;
	}

	private byte[] toDecoding(byte[] data) throws Exception {
		return EncryptionTool.decrypt(data);
	}

	@Override
	public String getModel() {
		return CMinkUtils.getDeviceModel();
	}

	@Override
	public String getOSVer() {
		return CMinkUtils.getReleseVer();
	}

	@Override
	public String getTel() {
		String result = null;
		try {
			result = CMinkUtils.getDevicePhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads any preference as a string, returning "" when it is absent.
	 */
	@Override
	public Object getOther(String key) {
		return m_Pref.getString(key, "");
	}

	/**
	 * Returns the UTC data age computed by Load(), or null when no period is set or the source is
	 * unknown.
	 */
	@Override
	public String getAge(String source) {
		CMinkSourceConfig config = m_mapConfig.get(source);
		if(config!=null) return config.getDataAge(); else
		return null;
	}
}
