package com.zalnotor.utils;

/**
 * Reversible byte scrambling for the senses of added words and for the downloaded content list:
 * each byte is XORed with a repeating key, so decrypt(encrypt(x)) gives x back.
 */
public abstract class EncryptionUtils {

	private static final byte[] KEY = "zalnotor".getBytes();

	public static final byte[] encrypt(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Byte i uses key byte i mod key length. XORing twice with the same byte gives the
			// original back.
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		return out;
	}

	public static final byte[] decrypt(byte[] data) {
		return encrypt(data);
	}
}
