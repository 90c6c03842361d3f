/*
 * Serves one URI pattern under the rmconnector authority and forwards each call over HTTP through
 * a new CRMConnect. The server URL is the decoded third path segment. getConnectInfo copies the
 * other path segments onto the connection and returns the first, which query and queryEx use to
 * choose between Fetch and Function. insert, update and delete pass ContentValues keyed "0", "1",
 * ... to Execute, which turns them into an ordered parameter list. Connection errors leave as
 * SQLException messages "code|text", the form CRMProveriderWrapper splits.
 */
package com.cysaza.core.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;

import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;
import com.minkhttp.CHttpRequest;
import com.pelteto.comm.CMinkVerMan;
import com.pelteto.minkml.CMinkMLException;
import com.pelteto.minkml.CRMConnect;
import com.pelteto.minkml.CRMRecordSet;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CRMProvider extends ContentProvider{

	// 提供者名称。
	protected String getProviderURL() {
		// Used both when registering patterns and when building insert's result Uri.
		return CONTENT_URI.getAuthority();
	}
	
	
	// 导出 外挂SD目录下的 mink 目录
	public static String getExternalStorageMinkHome()
	{
		String sMinkHome = "";		
		// Creates the directory when it is missing. The path is the local directory passed to
		// every CHttpRequest.
		sMinkHome = Environment.getExternalStorageDirectory() + "/mink";		
		File file=new File(sMinkHome);	
		if (!file.exists()) 
		{
			file.mkdirs();
		}		
		return sMinkHome;		
	}

	public static final Uri CONTENT_URI = Uri.parse("content://com.cysaza.provider.rmconnector");
	
	
	private static final int		RMDATABASE = 1;
	private	UriMatcher				m_urlMat;
	private HashMap<Integer,ProviderInfo>	m_usrHashMap;	

	/**
	 * Registers the pattern and stores its MIME type under the same id, so getType can map a match
	 * code to a type. It needs the matcher and map created in onCreate.
	 */
	protected void AppendURL(int id, String sURL, String sType) {
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.nID = id;
		providerInfo.sURL = sURL;
		providerInfo.sType = sType;
		m_urlMat.addURI(getProviderURL(),sURL,id);
		m_usrHashMap.put(id, providerInfo);						
	}
		 
	/**
	 * The pattern's six segments line up with the indices read by getURL and getConnectInfo.
	 */
	protected void InitProvider() {		
		AppendURL(RMDATABASE,
				"Query/minkModule/*/*/*/*",  		
				"vnd.android.cursor.dir/vnd.mink.rmdb");	
	}

	@Override
	public boolean onCreate() {
		m_urlMat = new UriMatcher(UriMatcher.NO_MATCH);
		m_usrHashMap = new HashMap<Integer,ProviderInfo>();
		
	    InitProvider();	    	    

		return true;
	}

	@Override
	public String getType(Uri uri) {
		
		// An unmatched uri yields UriMatcher.NO_MATCH, which has no map entry, so the exception
		// below is thrown.
		int type_code = m_urlMat.match(uri);
		
		ProviderInfo t = m_usrHashMap.get(type_code);
		
		if (t == null)
			throw new IllegalArgumentException(
					"Unsupported URI : " + uri);
		
		return t.sType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

	    CRMCursor pCursor = null;
	    
		CRMRecordSet result=null;
		CRMConnect connect = null;
		
		
		try
		{		
			// The matcher is not consulted here; the uri is forwarded without checking it against
			// the registered pattern.
			connect =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
			
			// A first segment of "Query" fetches by projection, or by selection when projection is
			// null. Any other first segment calls Function, with selection standing in for a null
			// projection.
			if (getConnectInfo(connect, uri).equals("Query"))
			{
				if (projection != null )
				{					
					result = connect.Fetch(projection);
				}
				else
				if ( selection != null)
				{
					result= connect.Fetch(selection);
				}
			}
			else
			{
				// 无 projection 时以 selection 作为唯一参数
				if (projection == null)
				{
					if (selection != null)
					{
						String[] str = {selection};
						projection = str;
					}
				}
					
				if ( projection != null)
				{										
					result = connect.Function(projection, selectionArgs, sortOrder);
				}			
			}
		
			// If both projection and selection are null, nothing is fetched and a null Cursor is
			// returned.
			if (result != null )
			{
				/*** 关键步骤 ***/
				pCursor = new CRMCursor(result);
				
				/*** 另外一个关键步骤 ***/
				pCursor.setNotificationUri(getContext().getContentResolver(), uri);		
			}
		}		
		catch (CMinkMLException e)
		{
			CMinkLogMan.WriteE((int) e.getCode(), e.getMessage());					
			// Code 12 with text "timeout" becomes "12|timeout", which the wrapper parses back to
			// 12.
			throw new SQLException(e.getCode() + "|" + e.getMessage());
		}
		finally 
		{
			if ( connect != null)
			{
				// Provider  模式不释放连接 
				connect = null;
			}
		}			
		return pCursor;
	}

	
	/**
	 * Works like query but uses the caller's connection and sets no notification Uri;
	 * getConnectInfo still overwrites the connection's settings from the uri.
	 */
	public static Cursor queryEx(CRMConnect connect, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

	    CRMCursor pCursor = null;
	    
		CRMRecordSet result=null;
	
		
		try
		{		
			if (getConnectInfo(connect, uri).equals("Query"))
			{
				if (projection != null )
				{
					result = connect.Fetch(projection);
				}
				else
				if ( selection != null)
				{
					result= connect.Fetch(selection);
				}
			}
			else
			{
				// 无 projection 时以 selection 作为唯一参数
				if (projection == null)
				{
					if (selection != null)
					{
						String[] str = {selection};
						projection = str;
					}
				}
					
				if ( projection != null)
				{					
					result = connect.Function(projection, selectionArgs, sortOrder);
				}			
			}
		
			if (result != null )
			{
				/*** 关键步骤 ***/
				pCursor = new CRMCursor(result);				
			}
		}		
		catch (CMinkMLException e)
		{
			CMinkLogMan.WriteE((int) e.getCode(), e.getMessage());					
			throw new SQLException(e.getCode() + "|" + e.getMessage());
		}
		finally 
		{
			if ( connect != null)
			{
				// Provider  模式不释放连接 
				connect = null;
			}
		}			
		return pCursor;
	}	
	
	

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int result = 0;				
		CRMConnect connect = null;
		try
		{
			connect =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
			result = Execute(connect, uri, values);
			// A negative result counts as failure. The exception message is the connection's last
			// error, without a code prefix.
			if (result < 0)
			{
				throw new SQLException(connect.getLastError());			
			}			
		}
		finally
		{
			if (connect != null)
			{
				connect = null;
			}
		}		
		// The result is appended as the last segment of the authority Uri, so a result of 1 ends
		// in "/1".
		return Uri.withAppendedPath(Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getProviderURL()),Integer.toString(result));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int result = 0;		
		ContentValues values = new ContentValues();

		// The selection becomes the single parameter "0"; selectionArgs are not sent.
		values.put("0", selection);
		
		CRMConnect connect = null;
		try
		{		
			connect =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
			result = Execute(connect, uri, values);
			if (result < 0)
			{
				throw new SQLException(connect.getLastError());
			}			
		}
		finally
		{
			if (connect != null)
			{
				connect = null;
			}
		}		
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int result = 0;		
		CRMConnect connect = null;
		try
		{		
			connect =  new CRMConnect(new CHttpRequest(CRMProvider.getURL(uri), CRMProvider.getExternalStorageMinkHome(), true, null));
			// selection and selectionArgs are not sent; only the values reach the server.
			result = Execute(connect, uri, values);
			if (result < 0)
			{
				throw new SQLException(connect.getLastError());
			}			
		}
		finally
		{
			if (connect != null)
			{
				connect = null;
			}
		}
		return result;
	}


	int Execute(CRMConnect connect, Uri uri, ContentValues values)
	{
		int result = -1;
		int colCount = values.size();
		try
		{			
			getConnectInfo(connect, uri);
			
			if (colCount == 0)
			{
				result = connect.Execute(values.getAsString("0"));
			}
			else
			{
				ArrayList<String> SQLParams = new ArrayList<String>();

				// Reads keys "0" to colCount-1, so {"0":"x","1":"y"} becomes [x, y]. The keys must
				// be consecutive from "0".
				for(int i=0; i < colCount; ++ i )
				{
					SQLParams.add( values.getAsString( Integer.toString(i) ));
				}

				result = connect.Execute(SQLParams);				
			}
			
		}
		catch (CMinkMLException e)
		{
			throw new SQLException( e.getCode()+ "|" + e.getMessage());
		}
		return result;
	}
	
	// 获得基本 URL （第 3 段路径，URL 解码）
	static String getURL(Uri uri)
	{
		return URLDecoder.decode(uri.getPathSegments().get(2));
	}
		
	// 获得数据库 Ref、用户名、密码 等 
	static String getConnectInfo(CRMConnect connect, Uri uri)
	{
		String result="";

		try
		{
			List<String> params = uri.getPathSegments();
			int size = params.size();			
			for(int i=0; i < size; ++i)
			{
				String sValue = "";
				
				// Segment 1 sets the class id, 3 the user, 4 the password and 5 the target.
				// Segment 2 is left to getURL, and a segment of a single space means an empty
				// value.
				switch(i)
				{
				case 0:
					result = params.get(i);
					break;
				case 1:	
					sValue = params.get(i);
					if (" ".equals(sValue))
						sValue = "";
					
					connect.setClsID(sValue);
					break;
				case 3:
					sValue = params.get(i);
					if (" ".equals(sValue))
						sValue = "";
					
					connect.setUserID(sValue);
					break;
				case 4:
					sValue = params.get(i);
					if (" ".equals(sValue))
						sValue = "";
					
					connect.setPassword(sValue);			
					break;						
				case 5:		
					sValue = params.get(i);
					if (" ".equals(sValue))
						sValue = "";
					
					connect.setTarget(sValue);
					break;
				}
			}
			
				
			connect.setDeviceID(CMinkUtils.getDeviceID());
			connect.setInstallName(CMinkVerMan.getInstallName());									
		}
		catch(Exception e)
		{
			// Failures are logged with code -111 and not rethrown, so the caller still gets
			// whatever segment 0 value was read.
			CMinkLogMan.WriteE(-111, e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Per-pattern record kept in m_usrHashMap; only sType is read back, by getType.
	 */
	class ProviderInfo
	{
		public int			nID;
		public String		sType;
		public String		sURL;
	}
}
