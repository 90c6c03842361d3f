/*
 * Encrypts and decrypts byte arrays and strings with Triple DES through the JCE, using the
 * provider's default mode and padding for "DESEde". Every key passes through paddingKey, which
 * cuts or pads it to exactly 24 bytes before it becomes a DESedeKeySpec, so keys of any length are
 * accepted. The String variants carry ciphertext as Base64 text. Methods without a key argument
 * use DEFALTKEY. Null data gives null, a null key gives IllegalArgumentException, and any JCE
 * failure is rethrown as EncryptionException.
 */
package com.syrinia.encryption;

import com.syrinia.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class EncryptionTool {

	private static final String ALGORITHM = "DESEde";

	private static final byte PADDING_VALUE = (byte) 0x00;

	private static final byte KEYLENGTH = 24;

	/**
	 * Computed once at class initialization by running the default string's bytes through
	 * paddingKey to 24 bytes.
	 */
	private static final byte[] DEFALTKEY = EncryptionTool.paddingKey(
			"PLACEHOLDER_DEFAULT_KEY".getBytes(), KEYLENGTH, PADDING_VALUE);

	private static final String DEFAULT_STRING_KEY = "PLACEHOLDER_DEFAULT_KEY";

	public static byte[] encrypt(byte[] data, byte[] key) throws EncryptionException {
		if (data == null) {
			return null;
		}

		if (key == null) {
			throw new IllegalArgumentException("The key can not be null");
		}

		SecretKeyFactory skf = null;
		Cipher cipher = null;
		byte[] encryptedData = null;
		try {
			// The key is normalized on every call: a 16-byte key gets 8 zero bytes appended, and a
			// 30-byte key is cut to its first 24 bytes.
			final byte[] paddingKeyData = EncryptionTool.paddingKey(key, KEYLENGTH, PADDING_VALUE);
			DESedeKeySpec keyspec = new DESedeKeySpec(paddingKeyData);
			skf = SecretKeyFactory.getInstance(ALGORITHM);
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skf.generateSecret(keyspec));
			encryptedData = cipher.doFinal(data);
		} catch (Exception e) {
			throw new EncryptionException("Error encrypting", e);
		}

		return encryptedData;
	}

	public static byte[] encrypt(byte[] data) throws EncryptionException {
		return EncryptionTool.encrypt(data, DEFALTKEY);
	}

	public static String encrypt(String data, byte[] key) throws EncryptionException {
		if (data == null) {
			return null;
		}

		if (key == null) {
			throw new IllegalArgumentException("The key can not be null");
		}

		// Plaintext is turned into bytes with the platform default charset and the ciphertext is
		// returned as Base64, so decryption must run with the same default charset to recover the
		// same text.
		return new String(Base64.encode(EncryptionTool.encrypt(data.getBytes(), key)));
	}

	public static String encrypt(String data) throws EncryptionException {
		return EncryptionTool.encrypt(data, DEFALTKEY);
	}

	public static byte[] decrypt(byte[] encyrptedData, byte[] key) throws EncryptionException {
		if (encyrptedData == null) {
			return null;
		}

		if (key == null) {
			throw new IllegalArgumentException("The key can not be null");
		}

		SecretKeyFactory skf = null;
		Cipher cipher = null;
		byte[] decyrptedData = null;
		try {
			final byte[] paddingKeyData = EncryptionTool.paddingKey(key, KEYLENGTH, PADDING_VALUE);
			DESedeKeySpec keyspec = new DESedeKeySpec(paddingKeyData);
			skf = SecretKeyFactory.getInstance(ALGORITHM);
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(keyspec));
			decyrptedData = cipher.doFinal(encyrptedData);
		} catch (Exception e) {
			throw new EncryptionException("Error decrypting", e);
		}

		return decyrptedData;
	}

	public static byte[] decrypt(byte[] encyrptedData) throws EncryptionException {
		return EncryptionTool.decrypt(encyrptedData, DEFALTKEY);
	}

	public static String decrypt(String encyrptedData) throws EncryptionException {
		if (encyrptedData == null) {
			return null;
		}
		// Reverses encrypt(String): Base64-decodes, decrypts with the default key, then rebuilds
		// text with the platform default charset.
		return new String(EncryptionTool.decrypt(Base64.decode(encyrptedData), DEFALTKEY));
	}

	public static String decrypt(String encyrptedData, byte[] key) throws EncryptionException {
		if (encyrptedData == null) {
			return null;
		}
		return new String(EncryptionTool.decrypt(Base64.decode(encyrptedData), key));
	}

	/**
	 * Always returns a new array of exactly keyLen bytes and never the caller's array. For a null
	 * key, the new array is returned as is, without the padding fill.
	 */
	private static byte[] paddingKey(byte[] key, int keyLen, byte paddingChar) {
		final byte[] desKey = new byte[keyLen];
		if (key == null) {
			return desKey;
		}

		// Keys at least keyLen long are truncated, so bytes past position 24 have no effect on the
		// cipher.
		if (key.length >= keyLen) {
			System.arraycopy(key, 0, desKey, 0, keyLen);
			return desKey;
		}

		System.arraycopy(key, 0, desKey, 0, key.length);
		// Shorter keys keep their bytes at the front, and the rest up to keyLen is filled with
		// paddingChar.
		Arrays.fill(desKey, key.length, keyLen, paddingChar);
		return desKey;
	}

}
