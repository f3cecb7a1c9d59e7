/*
 * Encrypts text with DES in ECB mode using a fixed key and returns the cipher bytes as uppercase
 * hex, two characters per byte.
 */
package com.lanmerio.jxga.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密网页参数（GAWX、GAPARAM、WX），密文以十六进制输出，可直接放在URL中
 */
public class DESUtil {
	private static final String KEY = "JXGA2019";

	public static String encrypt(String pText) throws Exception {
		Cipher vCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		vCipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		// PKCS5 padding rounds up to the next multiple of 8 bytes. A 5-byte text gives 8 bytes and
		// 16 hex characters; an 8-byte text gives 16 bytes and 32 characters.
		byte[] vBytes = vCipher.doFinal(pText.getBytes(StandardCharsets.UTF_8));
		StringBuilder vBuilder = new StringBuilder();
		for (byte b : vBytes) {
			vBuilder.append(String.format("%02X", b & 0xff));
		}
		return vBuilder.toString();
	}
}
