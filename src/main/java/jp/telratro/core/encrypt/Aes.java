/*
 * Encrypts and decrypts strings with AES-GCM, using a key made from the SHA-256 digest of a key
 * string. Each encrypt call draws a fresh IV from the shared SecureRandom and returns Base64 of
 * the IV followed by the ciphertext. decrypt splits that layout back apart. A new Cipher is taken
 * on every call, so only the key and the random source are shared between calls.
 */
package jp.telratro.core.encrypt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES による文字列の暗号化・復号を行うクラス
 * 暗号文は「初期化ベクトル + 暗号データ」を Base64 で表した文字列となる。
 */
public class Aes {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * decrypt splits on this same length, so both methods must agree on it.
	 */
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	/**
	 * 暗号化キー（キー文字列の SHA-256 ハッシュ）
	 */
	private final SecretKeySpec secretKey;

	private final SecureRandom random = new SecureRandom();

	/**
	 * コンストラクタ
	 *
	 * @param key 暗号化キー
	 * @throws GeneralSecurityException
	 */
	public Aes(String key) throws GeneralSecurityException {
		// Any key string gives a 32-byte digest, so the cipher always runs as AES-256.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		this.secretKey = new SecretKeySpec(hash, "AES");
	}

	/**
	 * 文字列を暗号化する。
	 *
	 * @param value 平文
	 * @return 暗号文（Base64）
	 * @throws GeneralSecurityException
	 */
	public String encrypt(String value) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on each call makes the same plaintext encrypt to different text under one key.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
		byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		// For example, "hello" gives 5 data bytes plus a 16-byte tag, and with the 12-byte IV that
		// is 33 bytes, which Base64 turns into 44 characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
	}

	/**
	 * 暗号文を復号する。
	 *
	 * @param value 暗号文（Base64）
	 * @return 平文
	 * @throws GeneralSecurityException 復号できない場合（キーが異なる場合を含む）
	 */
	public String decrypt(String value) throws GeneralSecurityException {
		byte[] all = Base64.getDecoder().decode(value);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 12 decoded bytes are the IV, and an input shorter than that is rejected before
		// decryption.
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
		// The rest ends in the tag, so doFinal throws if the key is wrong or the text was changed.
		return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
