package com.lanrara.secretdelivery;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES: a 256-bit key derived from the password with PBKDF2, CBC with PKCS#7 padding.
 * The output is the salt, the IV, the ciphertext and an HMAC-SHA256 of those three, so that only the
 * password is needed to decrypt, and a wrong password or damaged input is refused with an exception.
 */
public class EncryptorDecryptor {
	/**
	 * Layout is salt, IV, ciphertext, MAC. PKCS#7 always adds padding, so even empty input gives
	 * 16 + 16 + 16 + 32 = 80 bytes.
	 */
	private static final int SALT_LENGTH = 16, IV_LENGTH = 16, MAC_LENGTH = 32, ITERATIONS = 10000;

	private final char[] password;

	public EncryptorDecryptor( String password ) {
		this.password = password.toCharArray();
	}

	public byte[] encrypt( byte[] plain ) throws Exception {
		byte[] head = new byte[SALT_LENGTH + IV_LENGTH];
		// A fresh salt and IV on every call means the same text and password give different output
		// each time.
		new SecureRandom().nextBytes( head );
		byte[] keys = deriveKeys( head );
		byte[] encrypted = cipher( Cipher.ENCRYPT_MODE, keys, head ).doFinal( plain );

		byte[] result = new byte[head.length + encrypted.length + MAC_LENGTH];
		System.arraycopy( head, 0, result, 0, head.length );
		System.arraycopy( encrypted, 0, result, head.length, encrypted.length );
		// The MAC is computed over everything before the last 32 bytes (salt, IV and ciphertext),
		// so it is taken before its own slot is filled.
		System.arraycopy( mac( keys, result, result.length - MAC_LENGTH ), 0, result, result.length - MAC_LENGTH, MAC_LENGTH );
		return result;
	}

	public byte[] decrypt( byte[] encrypted ) throws Exception {
		// Input shorter than 32 bytes makes this negative, and the arraycopy below then throws.
		int macStart = encrypted.length - MAC_LENGTH;
		byte[] keys = deriveKeys( encrypted );
		byte[] expectedMac = new byte[MAC_LENGTH];
		System.arraycopy( encrypted, macStart, expectedMac, 0, MAC_LENGTH );
		// Both keys come from the password, so a wrong password fails here, before any decryption.
		// The comparison time does not depend on where the bytes differ.
		if( !MessageDigest.isEqual( expectedMac, mac( keys, encrypted, macStart ) ) ) {
			throw new SecurityException( "Wrong password or damaged message" );
		}
		int start = SALT_LENGTH + IV_LENGTH;
		return cipher( Cipher.DECRYPT_MODE, keys, encrypted ).doFinal( encrypted, start, macStart - start );
	}

	/** The first 32 bytes are the AES key, the last 32 the HMAC key; the salt leads data. */
	private byte[] deriveKeys( byte[] data ) throws Exception {
		byte[] salt = new byte[SALT_LENGTH];
		System.arraycopy( data, 0, salt, 0, SALT_LENGTH );
		SecretKeyFactory factory = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" );
		// 512 bits give 64 bytes. The same password and salt always give the same keys, which is
		// why decrypt can rebuild them from the message.
		return factory.generateSecret( new PBEKeySpec( password, salt, ITERATIONS, 512 ) ).getEncoded();
	}

	/** The IV follows the salt at the front of data. */
	private static Cipher cipher( int mode, byte[] keys, byte[] data ) throws Exception {
		Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		cipher.init( mode, new SecretKeySpec( keys, 0, 32, "AES" ), new IvParameterSpec( data, SALT_LENGTH, IV_LENGTH ) );
		return cipher;
	}

	private static byte[] mac( byte[] keys, byte[] data, int length ) throws Exception {
		Mac mac = Mac.getInstance( "HmacSHA256" );
		mac.init( new SecretKeySpec( keys, 32, 32, "HmacSHA256" ) );
		mac.update( data, 0, length );
		return mac.doFinal();
	}
}
