/*
 * Compresses and decompresses whole byte arrays in zlib format with java.util.zip. deflate
 * compresses everything in one call into a temporary buffer and returns an exactly sized copy.
 * inflate streams the input through InflaterInputStream and gathers all the output with
 * readInputStreamAsByteArray.
 */
package com.syrinia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

public class ZlibUtils {
	public static final int DEFLATE_BUFFER_SIZE = 4096 * 2;

	public static byte[] deflate(byte[] input) throws Exception {
		// A level of -1 falls through to Deflater.DEFAULT_COMPRESSION in the overload below.
		return deflate(input, -1);
	}

	public static byte[] deflate(byte[] input, int level) throws Exception {
		Deflater defl = new Deflater(level > -1 ? level : Deflater.DEFAULT_COMPRESSION);
		defl.setInput(input);

		defl.finish();

		// The buffer holds the input length plus 8192 bytes, so 1000 input bytes give a 9192-byte
		// buffer, filled by a single deflate call.
		byte[] buffer = new byte[input.length + DEFLATE_BUFFER_SIZE];

		int resultLength = defl.deflate(buffer);
		defl.end();

		// Only the resultLength bytes that deflate actually wrote are copied out, so the caller
		// gets an array of exact size.
		byte[] result = new byte[resultLength];

		System.arraycopy(buffer, 0, result, 0, result.length);

		input = null;
		buffer = null;
		return result;
	}

	public static byte[] inflate(byte[] input) throws Exception {
		InputStream inp = new ByteArrayInputStream(input);
		InflaterInputStream defl = new InflaterInputStream(inp);
		byte[] result = readInputStreamAsByteArray(defl);
		defl.close();
		return result;
	}
	
	
	public static byte[] readInputStreamAsByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int n;
		// Reads until read reports no more bytes (-1 at end of stream), appending each chunk in
		// order.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		return out.toByteArray();
	}
}
