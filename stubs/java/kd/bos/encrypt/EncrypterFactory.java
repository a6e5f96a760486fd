/*
 * Stand-in for the platform's encrypter: JDK AES under a key made at start, Base64 out.
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class EncrypterFactory {
	private static final Encrypter encrypter = new Encrypter();

	public static Encrypter getEncrypter() {
		return encrypter;
	}

	public static class Encrypter {
		private final SecretKey key;

		Encrypter() {
			try {
				key = KeyGenerator.getInstance("AES").generateKey();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		public String encode(String value) {
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
