/*
 * Round-trip tests for the crypto helpers: sealing with a key pair through CertUtil, MD5, RSA and
 * DSA signatures, raw RSA with key parts given as Base64 or decimal strings, and DES with keys of
 * several lengths. Each test generates fresh keys.
 */
package cn.com.midelia.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.midelia.commons.util.encrypt.AsymmetricCryptor;
import cn.com.midelia.commons.util.encrypt.Base64;
import cn.com.midelia.commons.util.encrypt.MD5Encrpt;
import cn.com.midelia.commons.util.encrypt.RandomKey;
import cn.com.midelia.commons.util.encrypt.RSASignature;
import cn.com.midelia.commons.util.encrypt.RsaKey;
import cn.com.midelia.commons.util.encrypt.SymmetricCryptor;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void pairCertCarriesTextAcross() throws Exception {
		String[] pair = CertUtil.getPairCert();
		// encrypt with pair[0] returns two parts; decrypt with pair[1] takes them in the order
		// [1], [0].
		String[] sent = CertUtil.encrypt(pair[0], "机密 text 123");
		assertEquals("机密 text 123", CertUtil.decrypt(pair[1], sent[1], sent[0]));
		// the first 16 bytes of a random key are the DES key and IV: not a date shared by every key of the day
		assertNotEquals(new String(new RandomKey().toByteArray(), 0, 16, "ISO-8859-1"),
				new String(new RandomKey().toByteArray(), 0, 16, "ISO-8859-1"));
	}

	@Test
	public void md5OfString() {
		// The expected value is the MD5 of the three bytes aaa in uppercase hex.
		assertEquals("47BCE5C74F589F4867DBD57E9CA9F808", MD5Encrpt.encode("aaa"));
	}

	@Test
	public void rsaSignaturesVerifyOnlyTheSignedMessage() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// getEncoded gives PKCS#8 for the private key and X.509 for the public key, each
		// Base64-encoded for the string-based calls.
		String pr = Base64.encode(kp.getPrivate().getEncoded());
		String pk = Base64.encode(kp.getPublic().getEncoded());
		byte[] sig = CertUtil.sign(pr, "message");
		assertTrue(CertUtil.verify(pk, "message", sig));
		// Changing one letter must make both verifiers reject the signature.
		assertFalse(CertUtil.verify(pk, "messagE", sig));
		sig = RSASignature.sign(pr, "message");
		assertTrue(RSASignature.verify(pk, "message", sig));
		assertFalse(RSASignature.verify(pk, "messagE", sig));
	}

	@Test
	public void dsaSignaturesVerifyOnlyTheSignedData() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("DSA").generateKeyPair();
		// The DSA helpers take the raw encoded key bytes rather than Base64 strings.
		byte[] sig = AsymmetricCryptor.SignData("Hello".getBytes(), kp.getPrivate().getEncoded());
		assertTrue(AsymmetricCryptor.VerifyData("Hello".getBytes(), kp.getPublic().getEncoded(), sig));
		assertFalse(AsymmetricCryptor.VerifyData("Hello!".getBytes(), kp.getPublic().getEncoded(), sig));
	}

	@Test
	public void rawRsaRoundTripsThroughBase64AndDecimalParts() throws Exception {
		KeyPair kp = AsymmetricCryptor.getKeyPair(512);
		// a first byte of 0x80 or more must not come back behind a 0x00 sign byte
		byte[] input = "中文明文 RSA".getBytes("UTF-8");
		// The modulus goes out as Base64 and back to bytes, so that conversion is covered as well.
		byte[] modulus = AsymmetricCryptor.PKModulus(AsymmetricCryptor.getBase64PKModulus(kp));
		byte[] sealed = AsymmetricCryptor.Encrypt(input, modulus,
				AsymmetricCryptor.PKExponent(AsymmetricCryptor.getBase64PublicExponent(kp)));
		assertArrayEquals(input, AsymmetricCryptor.Decrypt(sealed, modulus,
				AsymmetricCryptor.PRExponent(AsymmetricCryptor.getBase64PrivateExponent(kp))));

		input = "plain 1234".getBytes("UTF-8");
		// The same parts as decimal strings, parsed with radix 10.
		byte[] decModulus = AsymmetricCryptor.PKModulus(RsaKey.getPKModulus(kp).toString(10), 10);
		sealed = AsymmetricCryptor.Encrypt(input, decModulus,
				AsymmetricCryptor.PKExponent(RsaKey.getPublicExponent(kp).toString(10), 10));
		assertArrayEquals(input, AsymmetricCryptor.Decrypt(sealed, decModulus,
				AsymmetricCryptor.PRExponent(RsaKey.getPrivateExponent(kp).toString(10), 10)));

		// Both classes must give the same Base64 text for each part.
		assertEquals(AsymmetricCryptor.getBase64PKModulus(kp), RsaKey.getPKModulus64(kp));
		assertEquals(AsymmetricCryptor.getBase64PublicExponent(kp), RsaKey.getPublicExponent64(kp));
		assertEquals(AsymmetricCryptor.getBase64PrivateExponent(kp), RsaKey.getPrivateExponent64(kp));
		// getKeyString and getBase64Decoder undo each other for a plain string.
		assertEquals("key text", RsaKey.getBase64Decoder(RsaKey.getKeyString("key text")));

		// input as large as the modulus would come back reduced modulo it
		try {
			// The text runs past 64 bytes, the size of a 512-bit modulus, so Encrypt must refuse
			// it.
			AsymmetricCryptor.Encrypt("a message of more than sixty-four bytes, longer than a 512-bit modulus".getBytes(),
					modulus, AsymmetricCryptor.PKExponent("AQAB"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void desRoundTripsWithShortAndLongKeys() throws Exception {
		// A DES key is eight bytes; a three- and a nineteen-character key must both work, for text
		// and for bytes.
		for (String key : new String[] { "abc", "0123456789abcdefXYZ" }) {
			SymmetricCryptor cryptor = new SymmetricCryptor(key);
			assertEquals("中文 text", cryptor.decrypt(cryptor.encrypt("中文 text")));
			assertArrayEquals(new byte[] { 1, 2, 3 }, cryptor.decrypt(cryptor.encrypt(new byte[] { 1, 2, 3 })));
		}
		String sealed = new SymmetricCryptor("right key").encrypt("中文 text");
		String opened;
		// A wrong key may throw or give other text; both pass, and only recovering the plaintext
		// fails the test.
		try {
			opened = new SymmetricCryptor("wrong key").decrypt(sealed);
		} catch (Exception e) {
			opened = null;
		}
		assertNotEquals("中文 text", opened);
	}
}
