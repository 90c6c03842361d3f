/*
 * Exposes the native getDesx function and loads the minkdes3 library once, when the class is
 * initialized.
 */
package com.syrinia.encryption;

public class EncryptionKey {

	static {
		System.loadLibrary("minkdes3");
	}

	public static native byte[] getDesx(String key, int keyLen);
}
