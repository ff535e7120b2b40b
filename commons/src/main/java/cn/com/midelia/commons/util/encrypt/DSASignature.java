/*
 * Two static calls, one per side: signing rebuilds a private key from its bytes, verifying
 * rebuilds a public key, and each call makes a fresh Signature, so no state is shared.
 */
package cn.com.midelia.commons.util.encrypt;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA 签名:对已计算好的摘要直接签名与验证(不再做哈希),私钥为PKCS#8编码,公钥为X.509编码
 */
public class DSASignature {

	private static final String SIGN_ALGORITHM = "NONEwithDSA";

	public static byte[] signData(byte[] hash, byte[] privateKey) throws Exception {
		Signature sig = Signature.getInstance(SIGN_ALGORITHM);
		// The key factory algorithm comes from AsymmetricCryptor.ALGORITHM, which has to name the
		// algorithm the key bytes were made for.
		sig.initSign(KeyFactory.getInstance(AsymmetricCryptor.ALGORITHM).generatePrivate(
				new PKCS8EncodedKeySpec(privateKey)));
		sig.update(hash);
		return sig.sign();
	}

	public static boolean verifyData(byte[] hash, byte[] publicKey, byte[] signature) throws Exception {
		Signature sig = Signature.getInstance(SIGN_ALGORITHM);
		sig.initVerify(KeyFactory.getInstance(AsymmetricCryptor.ALGORITHM).generatePublic(
				new X509EncodedKeySpec(publicKey)));
		sig.update(hash);
		return sig.verify(signature);
	}
}
