/*
 * Encrypts and decrypts strings with AES under a fixed key, passing ciphertext around as Base64
 * text. Both methods return null when any step throws.
 */
package com.beltenex.allergy.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	// Set the key -- DO NOT TOUCH unless you know what you are doing. 
	private static final String ENC_KEY = "e8ffc7e56311679f12b6fc91aa77a5eb";

	public AES256Cipher(){

	}

	/**
	 * Uses the platform default charset for the string bytes and the provider's default mode and
	 * padding for "AES". symmetricDecrypt relies on the same defaults to reverse the result.
	 */
	public static String symmetricEncrypt(String string){
		byte[] decoded = string.getBytes();
		try{
			byte[] keyBytes = Base64.decode(ENC_KEY, Base64.DEFAULT);

			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(decoded);

			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Expects output of symmetricEncrypt. Invalid Base64, a wrong key or bad padding is caught,
	 * and the method returns null.
	 */
	public static String symmetricDecrypt(String string){
		try{
			byte[] keyBytes = Base64.decode(ENC_KEY, Base64.DEFAULT);

			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

			byte[] encrypted = Base64.decode(string, Base64.DEFAULT);

			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);								
			String decrypted = new String(cipher.doFinal(encrypted));

			return decrypted;
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}
}
