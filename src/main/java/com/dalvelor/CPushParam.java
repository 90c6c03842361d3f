/*
 * Holds one message parameter as a code plus a copied byte value, which CPushMessage builds while
 * parsing and reads back when encoding.
 */
package com.dalvelor;

public class CPushParam {
	public static int P_DEVID =1;
	public static int P_USERNAME = 2;
	public static int P_CRED =3;
	public static int P_FROM = 4;
	public static int P_TO = 5;
	public static int P_NONCE = 6;
	public static int P_SAN = 7;	
	public static int P_SLEEP = 9;
	
	char paramCode;
	int valueLength;
	byte value[] = null;

	void setValueLength(int valueLength) {
		this.valueLength = valueLength;
	}

	public CPushParam(){
		// 0xFFFF and -1 mark a parameter whose code and value are not yet set.
		paramCode = 0xFFFF;
		valueLength = -1;
	}

	public void Clone(CPushParam p){
		this.value = null;
		setValue(p.getValue(), p.getValueLength());
		setParamCode(p.getParamCode());
	}

	public void setParamCode(char paramCode) {
		this.paramCode = paramCode;
	}

	public char getParamCode() {
		return paramCode;
	}


	public int getValueLength() {
		return valueLength;
	}


	/**
	 * Copies len bytes into a new array and returns it; a len of zero or less leaves value null,
	 * and a null source gives len zero bytes.
	 */
	public byte[] setValue(byte[] value, long len) {
		if(this.value != null) {
			this.value = null;
		}

		valueLength = (int) len;

		if(valueLength<=0){
			this.value = null;
			return this.value;	
		}
		else{
			this.value = new byte[valueLength];
			if(this.value == null) {
				return null;
			}
			if(value != null) {
				System.arraycopy(value, 0, this.value, 0, valueLength);
			}
		}
		return this.value;
	}


	public byte[] getValue() {
		return value;
	}
}
