/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, using a Base64 key
 * string; both public methods share one helper that logs failures and returns null.
 */
package com.calvotor.hlsdk.encryption;

import com.calvotor.hlsdk.debug.Logging;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Encryption 
{
	public final static byte[] decodeAes(byte[] data, final String AESKey, final Logging.DebugChannel channel)
	{
		return runAesCipherOnData(javax.crypto.Cipher.DECRYPT_MODE, data, AESKey, channel);
	}
	
	public final static byte[] encodeAes(byte[] data, final String AESKey, final Logging.DebugChannel channel)
	{
		return runAesCipherOnData(Cipher.ENCRYPT_MODE, data, AESKey, channel);
	}
	
	/**
	 * The key text must Base64-decode to 16, 24 or 32 bytes; otherwise, or on bad padding or
	 * input, the exception is logged and null is returned.
	 */
	private final static byte[] runAesCipherOnData(final int operationMode, final byte[] data, final String aesKey, final Logging.DebugChannel channel)
	{
		byte[] dataToProcess = null;
		try {
			final byte[] rawkey = Base64.decodeBase64(aesKey.getBytes("ASCII"));
			final SecretKeySpec skeySpec = new SecretKeySpec(rawkey, "AES");
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(operationMode, skeySpec);
			dataToProcess = cipher.doFinal(data);
							    	
		} catch (Exception e) {
			    // operationMode prints as its Cipher constant number, 1 for encrypt and 2 for
			    // decrypt.
			    Logging.log(channel, Logging.Level.ERROR, "Exception thrown when processing data using " + operationMode + " mode -  %s", e.getMessage());
		} 
		
		return dataToProcess;
		
	}
	
}
