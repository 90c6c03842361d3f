/*
 * Holds four version strings in one array, saves them as CRLF-separated lines in the app-private
 * file version.anchor, and starts a download when the current and latest version ids differ. The
 * setters fill the array lazily and the getters read it. save() writes the array out and read()
 * replaces it from the file, so the getters show stored values only after read(). UpdateVersion()
 * builds a download URL from the base URL and opens it through an ACTION_VIEW intent.
 */
package com.pelteto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solnoza.CMinkLogMan;
import com.pelteto.comm.AMinkVer;
import com.pelteto.comm.CMinkVerMan;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CMinkVer extends AMinkVer{
	String mURL;
	String mInstallName;
	/**
	 * Slot 0 is swid, slot 1 the current version id, slot 2 the latest version id and slot 3 the
	 * index. The getters return "" unless the array holds exactly four entries.
	 */
	String[] mArrInfo = null;
	
	Context mContext;
	
	public CMinkVer(Context context, String url, String installName)
	{
		mURL = url;
		mContext = context;
		mInstallName = installName;
	}
	
	@Override
	public String getIndex() {
		if (mArrInfo != null && mArrInfo.length == 4) {
			return mArrInfo[3];
		}else{
			return "";
		}
	}

	@Override
	public String getLastversionid() {
		if (mArrInfo != null && mArrInfo.length == 4) {
			return mArrInfo[2];
		} else {
			return "";
		}
	}

	@Override
	public String getSwid() {
		if (mArrInfo != null && mArrInfo.length == 4) {
			return mArrInfo[0];
		} else {
			return "";
		}
	}

	@Override
	public String getVersionid() {
		if (mArrInfo != null && mArrInfo.length == 4) {
			return mArrInfo[1];
		}else {
			return "";
		}
	}

	@Override
	public void setIndex(String index) {
		if (mArrInfo == null) {
			// The first setter called creates all four slots as "", so the getters then see length
			// four and unset slots never hold null.
			mArrInfo = new String[4];
			mArrInfo[0]= "";
			mArrInfo[1]= "";
			mArrInfo[2]= "";
			mArrInfo[3]= "";
		}
		mArrInfo[3] = index;
	}

	@Override
	public void setLastversionid(String lastVersionid) {
		if (mArrInfo == null) {
			mArrInfo = new String[4];
			mArrInfo[0]= "";
			mArrInfo[1]= "";
			mArrInfo[2]= "";
			mArrInfo[3]= "";
		}
		mArrInfo[2] = lastVersionid;
	}

	@Override
	public void setSwid(String swid) {
		if (mArrInfo == null) {
			mArrInfo = new String[4];
			mArrInfo[0]= "";
			mArrInfo[1]= "";
			mArrInfo[2]= "";
			mArrInfo[3]= "";
		}
		mArrInfo[0] = swid;
	}

	@Override
	public void setVersionid(String versionid) {
		if (mArrInfo == null) {
			mArrInfo = new String[4];
			mArrInfo[0]= "";
			mArrInfo[1]= "";
			mArrInfo[2]= "";
			mArrInfo[3]= "";
		}
		mArrInfo[1] = versionid;
	}

	@Override
	public void save() {
		FileOutputStream fo = null;
		try
		{
			if (mArrInfo != null) {
				String tmpInfo =
					String.format("%s\r\n%s\r\n%s\r\n%s", mArrInfo[0], mArrInfo[1], mArrInfo[2], mArrInfo[3]);
				System.out.println("save data::" + tmpInfo);
				fo = mContext.openFileOutput("version.anchor", Context.MODE_PRIVATE);
				fo.write(tmpInfo.getBytes());
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1043, e.getMessage());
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

	@Override
	public void read() {
		FileInputStream fi = null;
		try
		{
			// If the file cannot be opened, the exception is swallowed and mArrInfo keeps whatever
			// the setters put there.
			fi = mContext.openFileInput("version.anchor");
			
			if(fi != null)
			{
				byte data[] = new byte[fi.available()];
				
				while(fi.read(data) > 0);
				
				String tmpInfo = new String(data);
				// The -1 limit keeps trailing empty fields, so the saved text 7\r\n3\r\n4\r\n
				// splits back into four entries rather than three.
				mArrInfo = tmpInfo.split("\r\n", -1);
			}
		}
		catch(Exception e)
		{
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
	}

	@Override
	public boolean UpdateVersion() {
		String versionid = getVersionid();
		// An empty current version id means nothing has been recorded, so no download is started.
		if (versionid == null || versionid.length() == 0) {
			return false;
		}
		if (!getVersionid().equals(getLastversionid())) {
			// With swid 7 and latest id 4, the URL becomes
			// <base>/MinkTotal/minkSvc?command=androidfiledown&swid=7&versionid=4, which requests
			// the latest version.
			String sUrl = mURL + "/MinkTotal/minkSvc?";
			sUrl += "command=androidfiledown";
			sUrl += "&swid=" + getSwid();
			sUrl += "&versionid=" + getLastversionid();
			// The version bookkeeping goes through CMinkVerMan, not this instance's setters, and
			// is saved before the intent is sent.
			CMinkVerMan.setVersionid(CMinkVerMan.getLastversionid());
			CMinkVerMan.save();
			System.out.println("sUrl::" + sUrl);
			Intent msg = new Intent(Intent.ACTION_VIEW);
			msg.setData(Uri.parse(sUrl));
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
			// otherwise Android rejects the call.
			if (!(mContext instanceof Activity))
				msg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(msg);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Makes the same comparison as UpdateVersion() but has no side effects; an empty current id
	 * reports no new version.
	 */
	@Override
	public boolean isNewVersion() {
		String versionid = getVersionid();
		if (versionid == null || versionid.length() == 0) {
			return false;
		}
		if (!getVersionid().equals(getLastversionid())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getURL() {
		return mURL;
	}

	@Override
	public void setURL(String url) {
		mURL = url;
	}

	@Override
	public String getInstallName() {
		return mInstallName;
	}

	@Override
	public void setInstallName(String installName) {
		mInstallName = installName;
	}
}
