/*
 * Inflates zlib-wrapped bytes, such as those TestDb.tripStopBlob writes with DeflaterOutputStream,
 * into a new array.
 */
package com.selsalin.nextbus.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib, as java.util.zip.Deflater writes it.
 */
public class Compressor {

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[1024];
		try {
			while ( !inflater.finished() ) {
				int n = inflater.inflate(buffer);
				// Getting no output while the inflater wants more input or a dictionary means the
				// data ends early. Empty input also fails here, and the caller sees an
				// IllegalArgumentException.
				if ( n == 0 && (inflater.needsInput() || inflater.needsDictionary()) ) {
					throw new DataFormatException("truncated zlib data");
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
