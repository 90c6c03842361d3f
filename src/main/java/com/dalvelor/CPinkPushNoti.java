package com.dalvelor;

/**
 * Class for parsing generic HTTP Server Push notifications.
 */
public class CPinkPushNoti {
  /**
   * Fields of the 8-byte header: version, UI mode and initiator packed into bytes 0 and 1, session
   * ID in bytes 5 and 6, and the server ID length in byte 7.
   */
  class notification_hdr{
    int version;
    int ui_mode;
    int initiator;
    int reserved1;
    int reserved2;
    int session_id;
    int server_id_len;
  };
  /**
   * The fixed 4-byte part of one alert: sync type in the high nibble of byte 0, and content type
   * in bytes 1 to 3.
   */
  class sync_body{
    int sync_type;
    int reserved;
    int content_type;
  };
  int version;
  int uiMode;
  int initiator;
  int sessionId;
  byte[] serverId;
  
  public static int UI_NotSpecified = 0x00;
  public static int UI_Background = 0x01;
  public static int UI_Info = 0x02;
  public static int UI_Interactive = 0x03;
  public static int UserInitiated = 0x00;
  public static int ServerInitiated = 0x01;
  
  public static int SNErr_Ok = 0x00;
  public static int SNErr_BadReq = 0x01;
  public static int SNErr_InvSync = 0x02;
  public static int SNErr_Incomplete = 0x03;
  public static int SNErr_NullValue = 0x04;
  public static int SNErr_Undefined = 0xFF;
  
  notification_hdr getNotiHeader(byte[] in, int ofs)
  {
    int tmp = 0;
    
    notification_hdr hdr = new notification_hdr();
    // Version comes from byte 0 shifted left 2 plus the top two bits of byte 1; for example, bytes
    // 0x03 and 0x40 give 13.
    tmp = (in[ofs] & 0xFF) << 2;
    tmp |= (in[ofs+1] >> 6) & 3;
    hdr.version = tmp;
    tmp = in[ofs+1] >> 4;
    tmp &= 3;
    hdr.ui_mode = tmp;
    tmp = in[ofs+1] >> 3;
    tmp &= 1;
    hdr.initiator = tmp;
    tmp = in[ofs+1];
    tmp &= 7;
    tmp <<= 16;
    tmp |= (in[ofs+2] & 0xFF) << 8;
    tmp |= in[ofs+3] & 0xFF;
    hdr.reserved1 = tmp;
    tmp = in[ofs+4] & 0xFF;
    hdr.reserved2 = tmp;
    tmp = (in[ofs+5] & 0xFF) << 8;
    tmp |= in[ofs+6] & 0xFF;
    hdr.session_id = tmp;
    // The mask keeps the server ID length in 0 to 255.
    tmp = in[ofs+7] & 0xFF;
    hdr.server_id_len = tmp;
    return hdr;
  }
  sync_body getNotiBody(byte[] in, int ofs)
  {
    int tmp = 0;
    sync_body body = new sync_body();
    
    tmp = in[ofs] & 0xFF;
    tmp >>= 4;
    body.sync_type = tmp;
    tmp = in[ofs];
    tmp &= 0x0F;
    body.reserved = tmp;
    tmp = (in[ofs+1] & 0xFF) << 16;
    tmp |= (in[ofs+2] & 0xFF) << 8;
    tmp |= in[ofs+3] & 0xFF;
    body.content_type = tmp;
    return body;
  }
  // Advances p by step; falls back to 0 when the result would reach max.
  int IncP(int p, int step, int max)
  {
    if( (p+step) < max )
    {
      return p+step;
    } else 
    {
      return 0;
    }
  }
  
  /**
   * Resets/Clears current notification content.
   * @param bFreeArrays
   * Specifies should arrays maintained by this class be freed.
   */
  void reset(boolean bFreeArrays)
  {
    if(bFreeArrays)
    {
      if(syncAlerts!=null)
      {
        syncAlerts = null;
      }
      if(serverId!=null)
      {
        serverId = null;
      }
    }
    version = 0;
    uiMode = UI_NotSpecified;
    initiator = ServerInitiated;
    sessionId = 0;
    serverId = null;
    numSyncs = 0;
    syncAlerts = null;
  }
  int numSyncs;
  CPushAlert[] syncAlerts;
  
  /**
   * Notication parsing constructor. 
   */
  public CPinkPushNoti()
  {
    reset(false);
  }
  /**
   * Parses a generic HTTP Server push notification.
   * @param pn Buffer containing notification
   * @param max Limit for read positions; an advance that would reach it falls back to 0.
   * @return Error code If notification was parsed successfully value is SNErr_Ok.
   * 
   */
  public int parse(byte[] pn, int max)
  {
    int ofs = 0;
    int ofs2 = 0;
    int scnt = 0;
    int len = 0;
    
    // A null buffer returns before reset, so earlier parse results stay in place.
    if( pn == null)
    {
      return SNErr_NullValue;
    }
    reset(true);
    // The header starts 16 bytes in, but when max is 16 or less IncP yields 0 and the header is
    // read from the start of the buffer.
    ofs = IncP(ofs, 16, max);
    if( ofs + 8 > pn.length )
    {
      return SNErr_Incomplete;
    }
    // now read header
    notification_hdr hdr = getNotiHeader(pn, ofs);
    version = hdr.version;
    uiMode = hdr.ui_mode;
    initiator = hdr.initiator;
    sessionId = hdr.session_id;
    len = hdr.server_id_len;
    // read server ID
    ofs2 = IncP(ofs, 8, max);
    if( len < 0 || ofs2 + len > pn.length )
    {
      return SNErr_Incomplete;
    }
    byte[] tmpBuf = new byte[len];
    System.arraycopy(pn, ofs2, tmpBuf, 0, tmpBuf.length);
    serverId = tmpBuf;
    // read number of syncs...
    ofs2 = IncP(ofs2, len, max);
    if( ofs2 >= pn.length )
    {
      return SNErr_Incomplete;
    }
    // The upper nibble of the byte after the server ID gives the alert count, so 0 to 15; for
    // example, 0x30 gives 3.
    scnt = (pn[ofs2] & 0xFF)>>4;
    numSyncs = scnt;
    
    ofs = IncP(ofs2, 1, max);
    
    // get each sync alert...
    syncAlerts = new CPushAlert[scnt];
    for( int i=0; i<scnt; i++ )
    {
      byte[] tmpSURI;
      syncAlerts[i]= new CPushAlert();
      // Each alert is 4 body bytes, one URI length byte, then that many URI bytes.
      if( ofs + 4 > pn.length )
      {
        return SNErr_Incomplete;
      }
      sync_body b = getNotiBody(pn, ofs);
      ofs2  = IncP(ofs, 4, max);
      if( ofs2 >= pn.length )
      {
        return SNErr_Incomplete;
      }
      len = pn[ofs2] & 0xFF;
      
      ofs2 = IncP(ofs2, 1, max);
      
      if( ofs2 + len > pn.length )
      {
        return SNErr_Incomplete;
      }
      tmpSURI = new byte[len];
      System.arraycopy(pn, ofs2, tmpSURI, 0, tmpSURI.length);
      // set rejects sync types outside 6 to 10, which leaves this entry at its zero defaults.
      syncAlerts[i].set(b.sync_type, b.content_type, tmpSURI);
      ofs = IncP(ofs2, len, max);
    }
    return SNErr_Ok;
  } // parse notification
  /**
   * Gets notification protocol version.
   * @return Protocol version from the header.
   */
  int getVersion()
  {
    return version;
  }
  /** 
   * Gets notification user interaction mode.
   * @return Value from 0 to 3; one of the UI_xx constants.
   */
  int getUIMode()
  {
    return uiMode;
  }
  /** 
   * Gets notification source. 
   * @return UserInitiated or ServerInitiated.
   */
  int getInitiator()
  {
    return initiator;
  }
  /**
   * Gets the session ID of the notification.
   * 
   * @return Session ID from the header.
   * 
   */
  int getSessionId()
  {
    return sessionId;
  }
  byte[] getServerId()
  {
    return serverId;
  }
  /**
   * Gets number of sync alert entries in this notification.
   * @return Number of sync alerts.  
   */
  int getNumSyncs()
  {
    return numSyncs;
  }
  /**
   * Gets sync alert container indicated with index
   * @param index  Zero-based index of CPushAlert. Lowest index value is 0
   * highest is notification total sync alert count - 1
   * @return Alert container or null, if index was invalid ( out of range ). 
   */
  CPushAlert getSyncAlert(int index)
  {
    // numSyncs is zero whenever syncAlerts is null, so this check also keeps the access off a null
    // array.
    if( index <0 || index >= numSyncs )
    {
      return null;
    }
    return syncAlerts[index];
  }
  
}
