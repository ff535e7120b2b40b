/*
 * Signs and verifies messages with SHA1WithRSA through the standard JCA Signature API. sign
 * expects a Base64 PKCS#8 private key, and verify expects a Base64 X.509 public key. Both decode
 * the key, rebuild it with an RSA KeyFactory and pass the message bytes to Signature.
 */
package cn.com.midelia.commons.util.encrypt;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {

	/**
	 * 加密算法RSA
	 */
	public static final String KEY_ALGORITHM = "RSA";
	/*
	 * 签名参数，特别注意下面的签名算法名称"SHA1WithRSA"字符式样，
	 * 与使用的密钥算法KeyFactory.getInstance("RSA")中的算法
	 * "RSA"不一样
	 */

	public static byte[] sign(String privateKey, String msg) throws Exception {
		// getBytes() uses the platform default charset, so signer and verifier must share that
		// charset for non-ASCII messages.
		byte[] msgBytes = msg.getBytes();
		byte[] keyBytes = Base64.decodeBuffer(privateKey);
		// 取私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
		// 驱动签名算法
		Signature sig = Signature.getInstance("SHA1WithRSA");
		sig.initSign(priKey);
		sig.update(msgBytes);
		byte[] signatureBytes = sig.sign();
		String signature = new String(signatureBytes);
		System.out.println("签名是:" + signature);
		return signatureBytes;
	}

	public static boolean verify(String publicKey, String msg,
			byte[] signatureBytes) throws Exception {
		byte[] msgBytes = msg.getBytes();
		byte[] keyBytes = Base64.decodeBuffer(publicKey);
		// 取公钥
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey pubKey = keyFactory.generatePublic(keySpec);
		// 验证签名是否正常
		Signature sig = Signature.getInstance("SHA1WithRSA");
		sig.initVerify(pubKey);
		sig.update(msgBytes);
		// Returns false for a signature that does not match; a malformed signature can make verify
		// throw SignatureException instead.
		return sig.verify(signatureBytes);
	}
}
