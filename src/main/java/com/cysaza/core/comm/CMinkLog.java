/*
 * Writes log lines to logcat and to a text file, choosing the file location from the external
 * storage state read once at construction. Errors are always written; info and trace lines pass
 * only when the inherited m_nType is at least 1 or 2. Each write goes through FileWrite, which
 * opens the file in append mode, writes one line and closes it while holding a lock on this
 * object.
 */
package com.cysaza.core.comm;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solnoza.AMinkLog;

import java.io.File;
import java.io.FileOutputStream;

public class CMinkLog extends AMinkLog{

	/**
	 * Both flags are set only in the constructor; FileWrite uses external storage only when both
	 * are true.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	Context m_Context;

	public CMinkLog(Context context, int systemDebugLevel) {
		super(systemDebugLevel);
		m_Context = context;
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 읽고 쓰기 가능
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// 읽기 전용
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// 읽기도 쓰기도 안됨
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	public void WriteE(int code, String string)
	{
		Log.e("MinkError", "Code=" + code +  " "+ string);
		FileWrite("[MinkError]Code=" + code +  " "+ string);
	}
	public void WriteI(String string)
	{
		// Info lines need m_nType of 1 or more, while trace lines below need 2 or more.
		if (m_nType >= 1)
		{
			Log.i("MinkInfo", string);
			FileWrite("[MinkInfo]" + string);
		}
	}
	public void WriteT(String string)
	{
		if (m_nType >= 2)
		{
			Log.d("MinkTrace", string);
			FileWrite("[MinkTrace]" + string);
		}
	}

	/**
	 * Creates the directory on every call when it is missing, so the caller can open a file in it
	 * at once.
	 */
	protected String getExternalStorageDir(Context context) {
		String externalDir = "";
		
		// get the path to sdcard
		externalDir = Environment.getExternalStorageDirectory() + "/mink/log";
		File file = new File(externalDir);
		//if path not exist then make it
		if (!file.exists()){
			file.mkdirs();
		}		
		
		
		return externalDir;
	}
	
	public void FileWrite(String string)
	{
		// The lock keeps lines from separate threads from mixing, and keeps the size check and
		// delete from racing another write.
		synchronized (this) {
			FileOutputStream out = null;
			try {
				if(mExternalStorageWriteable && mExternalStorageAvailable) {
					String P = getExternalStorageDir(m_Context);
					File file = new File(P, "minklog.txt");
					if(file.isFile())
					{
						// Once the external file passes 1 MiB it is deleted, and the append-mode
						// stream below then starts a new, empty file.
						if(file.length() > 1024 * 1024)//1M
						{
							file.delete();
						}
					
					}
					out = new FileOutputStream(file, true);
				}
				else
					out = m_Context.openFileOutput("minklog.txt", Context.MODE_APPEND);

				// ISO-8859-1 encoding turns any character outside Latin-1, such as Korean text,
				// into a question mark byte.
				byte[] k_byte = string.getBytes("iso-8859-1");
				out.write(k_byte);
				// Each entry ends with CRLF, so one call makes one line.
				byte[] lf = "\r\n".getBytes("iso-8859-1");
				out.write(lf);
			} catch (Exception e) {
				// Failures go only to logcat, so a write error never reaches the caller.
				Log.e("MinkError", "Log File => " + e.getMessage());
			}
			finally {
				if (out != null)
				{
					try {
						out.close();
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * Deletes a file by name from the external log directory only; the app-private file written
	 * when storage is unavailable is not touched.
	 */
	public void DeleteLogFile(String s) {
		File file = null;
		String P = getExternalStorageDir(m_Context);
		if(P != null && P != "") {
			try {
				file = new File(P, s);
				if(file.isFile()) {
					file.delete();
				}
			} catch (Exception e) {
					Log.e("MinkError", "Log File => " + e.getMessage());
			}
		} 
	}
}
