package com.dalvelor;

/**
 * A Sync Alert container.
 * Holds sync type, contenty type and server URI/address information provided
 * by the server in the Sync Alert.
 *
 */
public class CPushAlert {
	int syncType;
	int contentType;
	byte[] serverURI;
	public CPushAlert()
	{
		syncType = 0;
		contentType = 0;
		serverURI = null;
	}
	/**
	 * Gets type of the sync alert.
	 * 
	 * @return Sync type (the raw alert value multiplied by 200).
	 */
	public int getSyncType()
	{
		return syncType;
	}
	/**
	 * Gets content type of the sync alert.
	 *
	 * @return Content type as stated in the alert.
	 */
	public int getContentType()
	{
		return contentType;
	}
	/**
	 * Returns server's URI information as a byte array.
	 * Byte array may contain encoded binary information.
	 *
	 * @return  Byte array containing complete server URI information stated in the alert. 
	 */
	public byte[] getServerURI()
	{
		return serverURI;
	}
	/**
	 * Sets values for this sync alert.
	 * @param iSyncType Sync alert's type.
	 * @param iContentType Sync alert's content type.
	 * @param ServerURI Server's address as a byte array.
	 * @return OK (=0) if method succeeded and initialized values otherwise -1.
	 */
	public int set(int iSyncType, int iContentType, byte[] ServerURI){
		// Only raw types 6 to 10 are accepted; otherwise -1 is returned and the fields keep their
		// earlier values.
		if( iSyncType < 6 || iSyncType > 10)
			return -1;
		// The stored type is the raw value times 200, so 6 becomes 1200 and 10 becomes 2000.
		syncType = iSyncType *200;
		contentType = iContentType;
		// The array is kept as given, not copied.
		serverURI = ServerURI;
		return 0;
	}
}
