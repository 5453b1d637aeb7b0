package com.zalnotor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class EncryptionUtilsTest {

	@Test
	public void decryptUndoesEncrypt() {
		byte[] plain = "{\"i\":[\"a.png\"]} मराठी".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = EncryptionUtils.encrypt(plain);
		assertFalse(Arrays.equals(plain, encrypted));
		assertArrayEquals(plain, EncryptionUtils.decrypt(encrypted));
	}
}
