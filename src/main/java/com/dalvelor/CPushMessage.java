/*
 * Decodes and encodes a binary push message made of a two-byte big-endian length, a protocol
 * version byte, a generic command byte, then parameters that are each a code byte, a one-byte
 * length and the value bytes. parse walks the input with IncP, keeps every parameter in params and
 * routes values by command: for ST_SYNC the first value goes into np, for ST_JUMP the first goes
 * into from and the second into buffer, and otherwise the first goes into buffer. toByte rebuilds
 * the bytes from params, version and command, and both methods overwrite buffer, bufferLength and
 * packageLength.
 */
package com.dalvelor;

import com.solnoza.CMinkLogMan;

import java.util.ArrayList;

public class CPushMessage {
	public static int CM_AUTH = 0x01;
	public static int CM_READY = 0x02;
	public static int CM_BYE = 0x03;
	public static int ST_OK = 0x20;
	public static int ST_JUMP = 0x37;
	public static int ST_ERROR = 0x50;
	public static int ST_NOT_AUTHENTICATED = 0x41;
	public static int ST_UNAUTHORIZED = 0x42;
	public static int ST_FORBIDDEN = 0x43;	
	public static int ST_SYNC = 0x29;
	public static int ST_RETRY = 0x53;
	
	int MAX_MESSAGE_SIZE = 4096;	
	protected int packageLength;
	protected int bufferLength;
	/**
	 * After parse this holds a single parameter value; after toByte it holds the whole encoded
	 * message, header included.
	 */
	protected byte buffer[];
	protected int fromLength;
	byte from[];
	char protocolVersion;
	char genericCommand;
	
	ArrayList<CPushParam> params;
	CPinkPushNoti np;
	
	public void setFromLength(int fromLength){
		this.fromLength = fromLength;		
	}
	
	CPinkPushNoti getPushNotification(){
		return np;
	}
	
	public CPushMessage(){
		initialize();
	}
	public CPushMessage(byte msg[], int msgLen){
		initialize();
		// The -1 from parse is not kept here, so on failure the object holds whatever parse had
		// set before it stopped.
		parse(msg, msgLen);
	}
	void initialize(){
		buffer = null;
		from = null;
		bufferLength = 0;
		packageLength = 0;
		protocolVersion = 0;
		fromLength = 0;
		np = null;
		params = new ArrayList<CPushParam>();
	}
	
	
	/*
	 * Advances offset s by x; returns 0 when the result would reach or pass sLen.
	 */
	int IncP(int s, int x, int sLen){
		int s2;
		// 0 can act as the end marker because every offset parse walks starts at 2 or later.
		if(s + x < sLen){
			s2 = s+x;
		}else{
			s2 = 0;
		}
		return s2;
	}
	public int parse(byte msg[], int msgLen){
		
		int nextPointer = 0;
		setBufferLength(0);
		if( buffer != null)
			buffer = null;
		if( from != null)
			from = null;
		
		int messageSize = 0;
		
		if( msg == null || msg.length < 3 ){
			return -1;
		}
		
		// This is the length of everything after the header, cut to msgLen-2 when msgLen is
		// non-zero and to the array size, so reads stay inside both.
		messageSize = (msg[0] & 0xFF) <<8 | (msg[1] & 0xFF);
		if( msgLen != 0){
			if(messageSize + 2 > msgLen)
				messageSize = msgLen - 2;
		}
		if( messageSize + 2 > msg.length )
			messageSize = msg.length - 2;
		if( messageSize < 0 )
			messageSize = 0;
		
		setPackageLength( messageSize+2 );
		
		int s1 = 2, s2 = s1 + messageSize;
		
		if( msg.length < 2 || msg[s1] == 0 ){
			return -1;
		}
		setProtocolVersion( (char) msg[s1] );
	
		nextPointer = IncP(s1, 1, s2);
		if( nextPointer == 0)
			return -1;
		
		setGenericCommand( (char)msg[nextPointer] );
		
		
		CPushParam param;
		// Each pass reads one parameter, with its code at nextPointer, its length at s1 and its
		// value from s1+1; nextPointer ends on the value's last byte, so the next IncP lands on
		// the following code. For 00 05 01 20 04 01 41, s2 is 7, the code 0x04 is at 4, length 1
		// at 5 and value 0x41 at 6, then IncP(6,1,7) returns 0.
		while( true){
			nextPointer = IncP(nextPointer, 1, s2 );
			
			if( nextPointer == 0)
				break;
			
			param = new CPushParam();
			param.setParamCode( (char)msg[nextPointer] );
			s1 = IncP(nextPointer, 1, s2);
			// A code byte with no length byte after it fails the parse, while earlier parameters
			// stay in params.
			if( s1 == 0)
				return -1;
			
			int len = msg[s1] & 0xFF;
			
			int available = s2 - s1 - 1;
			if( len > available){
				len = available;
			}
			
			byte val [] = new byte[len];
			
			if( len > 0 ){
				System.arraycopy(msg, s1 + 1, val, 0, len);
			}
			
			param.setValue( val,  len );
			
			nextPointer = s1 + len;
			
			params.add(param);
			if( params.size() == 1){
				
				if( ST_SYNC == getGenericCommand()){
					/*
					 * sync시에는 buffer로 데이터 전달시에 사용하지 않고, 바로 CPinkPushNoti class에서 처리한다.                      
					 */
					CMinkLogMan.WriteI("noiti found");
					np = new CPinkPushNoti();
					np.parse(param.getValue(), len);
				}
				else if(ST_JUMP == getGenericCommand() ){
					from = new byte[len];
					System.arraycopy(val, 0, from, 0, len);
					setFromLength(len);
				}else{
					buffer = new byte[len];
					System.arraycopy(val, 0, buffer, 0, len);
					setBufferLength(len);
				}
			}else if( params.size() == 2 && ST_JUMP == getGenericCommand() ){
				buffer = new byte[len];
				System.arraycopy(val, 0, buffer, 0, len);
				setBufferLength(len);
			}
		
			if( nextPointer == 0)
				break;
		}
		
		return 0;
	}
	
	
	public byte[] toByte(){
		// starts at 2 for the protocol version and generic command bytes
		int length = 2;
		int off = 0;
				
		int count = params.size();
		
		// Each parameter adds a code byte, a length byte and its value, so one 3-byte value gives
		// length 7 and totalLen 9.
		for(CPushParam param : params){
			
				length+=2;
				length+= param.getValueLength();
		}
		
		int totalLen = length+2;
		
		setPackageLength( totalLen );
		setBufferLength( totalLen );
		buffer = new byte[totalLen];
		
		// two-byte big-endian length header, not counting itself
		if( totalLen-2 < 0xFF){
			buffer[0] = 0;
			buffer[1] = (byte) (totalLen -2);
		}else{
			int val = totalLen - 2;
			
			buffer[0] = (byte)(val >> 8);
			// Shift binds tighter than XOR, so this keeps the low byte; for 300 (0x12C) the header
			// is 0x01, 0x2C.
			buffer[1] = (byte)(val ^ (val >> 8) << 8);
		}
		
		buffer[2] = (byte) getProtocolVersion();
		buffer[3] =	(byte) getGenericCommand();
		
		if( totalLen == 4 )
			return buffer;
		
		
		int pos = 4;
		for( CPushParam param : params){
			buffer[pos++] = (byte) param.getParamCode();
			// Only the low eight bits of valueLength fit in this byte.
			buffer[pos++] = (byte) param.getValueLength();
			System.arraycopy(param.getValue(), 0, buffer, pos, param.getValueLength());
			pos += param.getValueLength();
		}
		
		return buffer;
		
	}
	public ArrayList<CPushParam> getParam(){
		return params;
	}

	public void setPackageLength(int packageLength) {
		this.packageLength = packageLength;
	}

	public int getPackageLength() {
		return packageLength;
	}

	public void setBufferLength(int bufferLength) {
		this.bufferLength = bufferLength;
	}

	public int getBufferLength() {
		return bufferLength;
	}

	


	public byte[] getBuffer() {
		return buffer;
	}
	public void setGenericCommand(char genericCommand) {
		this.genericCommand = genericCommand;
	}

	public char getGenericCommand() {
		return genericCommand;
	}

	public void setProtocolVersion(char protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public char getProtocolVersion() {
		return protocolVersion;
	}

	public int getFromLength() {
		return fromLength;
	}

	public byte[] getFrom() {
		return from;
	}

	public void addParam(CPushParam param) {
		
		params.add(param);
	}

}
