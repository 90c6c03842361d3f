/*
 * Checked exception that EncryptionTool throws when a cipher step fails, usually wrapping the JCE
 * exception as its cause.
 */
package com.syrinia.encryption;

public class EncryptionException extends Exception {

	private static final long serialVersionUID = 3259587865027308067L;

	public EncryptionException() {
		super();
	}

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(Throwable cause) {
		super(cause);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
