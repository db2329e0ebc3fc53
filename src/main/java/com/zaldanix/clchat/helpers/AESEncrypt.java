package com.zaldanix.clchat.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based AES encryption of text. The key is the SHA-256 of the password, and the text
 * form is Base64 of a random IV followed by the AES/CBC cipher text.
 */
public class AESEncrypt 
{
	private static final String TAG = "AESEncrypt";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Encrypts the text with the password.
	 * @return the Base64 text, or null if it failed
	 */
	public static String encryptString(String sPassword, String sText) 
	{
		if (sPassword == null || sText == null)
			return null;
		try 
		{
			byte[] aIV = new byte[16];
			new SecureRandom().nextBytes(aIV);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(sPassword), new IvParameterSpec(aIV));
			byte[] aCipherText = cipher.doFinal(sText.getBytes(StandardCharsets.UTF_8));

			byte[] aResult = new byte[aIV.length + aCipherText.length];
			System.arraycopy(aIV, 0, aResult, 0, aIV.length);
			System.arraycopy(aCipherText, 0, aResult, aIV.length, aCipherText.length);
			return Base64.encodeToString(aResult, Base64.DEFAULT);
		} 
		catch (Exception ex) 
		{
			Log.e(TAG, "encryptString()", ex);
			return null;
		}
	}

	/**
	 * Decrypts text made by encryptString with the same password.
	 * @return the text, or null if it could not be decrypted
	 */
	public static String decryptString(String sPassword, String sCipherText) 
	{
		if (sPassword == null || sCipherText == null)
			return null;
		try 
		{
			byte[] aData = Base64.decode(sCipherText, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(sPassword), new IvParameterSpec(aData, 0, 16));
			return new String(cipher.doFinal(aData, 16, aData.length - 16), StandardCharsets.UTF_8);
		} 
		catch (Exception ex) 
		{
			Log.e(TAG, "decryptString()", ex);
			return null;
		}
	}

	private static SecretKeySpec getKey(String sPassword) throws Exception 
	{
		byte[] aKey = MessageDigest.getInstance("SHA-256").digest(sPassword.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(aKey, "AES");
	}
}
