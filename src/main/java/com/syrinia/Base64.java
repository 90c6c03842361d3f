/*
 * Encodes and decodes Base64 by passing the work straight to java.util.Base64's basic encoder and
 * decoder.
 */
package com.syrinia;

/**
 * Standard Base64 (RFC 4648, with padding), handed on to java.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] p_Data){
		return java.util.Base64.getEncoder().encode(p_Data);
	}

	public static byte[] decode(byte[] p_Data){
		// The basic decoder throws IllegalArgumentException on characters outside the alphabet,
		// line breaks included.
		return java.util.Base64.getDecoder().decode(p_Data);
	}

	public static byte[] decode(String p_sData){
		return java.util.Base64.getDecoder().decode(p_sData);
	}
}
