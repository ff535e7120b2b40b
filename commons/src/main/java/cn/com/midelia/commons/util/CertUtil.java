/*
 * Hybrid encryption built on cert strings. Data is encrypted with a symmetric key, and that key is
 * encrypted with the RSA modulus and exponent in the cert's "encrypt" field, so only a cert
 * holding the matching private exponent in "decrypt" can recover it. getPairCert builds two certs
 * with crossed halves from generateKey's modulus-mark-exponent strings. sign and verify are
 * separate SHA1WithRSA helpers over standard encoded keys.
 */
package cn.com.midelia.commons.util;

import cn.com.midelia.commons.util.encrypt.AsymmetricCryptor;
import cn.com.midelia.commons.util.encrypt.Base64;
import cn.com.midelia.commons.util.encrypt.RandomKey;
import cn.com.midelia.commons.util.encrypt.RsaKey;
import cn.com.midelia.commons.util.encrypt.SymmetricCryptor;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import net.sf.json.JSONObject;

public class CertUtil {

    /**
     * Separates modulus from exponent in each key string. The split regex "[|||]+" is a character
     * class holding only '|', so any run of pipes splits the two parts.
     */
    private static final String MARK_KEY = "|||";
    
    private static final String KEY_ALGORITHM = "RSA";  
    
    private static final String KEY_CODE = "SHA1WithRSA";
   
    
    /**
     * 
     * @param cert   Base64编码的JSON证书，含encrypt与decrypt密钥
     * @param key
     * @param data
     * @return
     * @throws Exception
     */
    public static String[] encrypt(String cert,String key,String data) throws Exception {
    	// Returns {data ciphertext, key ciphertext}, both Base64, and decrypt takes them as its
    	// data and key arguments. The symmetric cipher text is Base64-encoded once more here,
    	// which decrypt undoes at its last line.
    	SymmetricCryptor cryptor = new SymmetricCryptor(key);
    	String encryptData = cryptor.encrypt(data);
    	encryptData = Base64.encode(encryptData.getBytes());
    	
    	String[] certParts = parseXml(cert);
    	
    	// Split part 0 is the modulus and part 1 the exponent; taken from the "encrypt" field,
    	// that exponent is the public one.
    	byte[] keyEncryptData = AsymmetricCryptor.Encrypt(key.getBytes(),
    	    					Base64.decodeBuffer(certParts[0].split("["+MARK_KEY+"]+")[0]), 
    	    					Base64.decodeBuffer(certParts[0].split("["+MARK_KEY+"]+")[1]));
    	String encryptKey = Base64.encode(keyEncryptData);
    	
    	return new String[] {encryptData,encryptKey};
    }   
    
 
    /**
     * @param cert   Base64编码的JSON证书，含encrypt与decrypt密钥
     * @param data
     * @return
     * @throws Exception
     */
    public static String[] encrypt(String cert,String data) throws Exception {
    	// A fresh random key is made on each call and is returned only in RSA-encrypted form, so
    	// the result can be read only through decrypt with the paired cert.
    	return CertUtil.encrypt(cert,new String(new RandomKey().toByteArray()), data);
    }   
    
    
    /**
     * 
     * @param cert        Base64编码的JSON证书，含encrypt与decrypt密钥
     * @param key
     * @param data
     * @return
     * @throws Exception
     */
    public static String decrypt(String cert,String key,String data) throws Exception {
        String[] certParts = parseXml(cert);
    	    	
    	// Uses the "decrypt" field, which holds the private exponent, to recover the symmetric key
    	// bytes from the Base64 key ciphertext.
    	byte[] decryptKeyByte = AsymmetricCryptor.Decrypt(Base64.decodeBuffer(key),
    			Base64.decodeBuffer(certParts[1].split("["+MARK_KEY+"]+")[0]), 
    			Base64.decodeBuffer(certParts[1].split("["+MARK_KEY+"]+")[1]));
    	
   	
    	// Rebuilds the key string with the default charset, matching key.getBytes() in encrypt.
    	SymmetricCryptor cryptor = new SymmetricCryptor(new String(decryptKeyByte));
    	return new String(cryptor.decrypt(new String(Base64.decodeBuffer(data))));
    }    
    
    
    /**
     * Base64-decodes the cert to JSON and returns its "encrypt" and "decrypt" strings in that
     * order; json-lib's getString throws if either field is missing.
     */
    public static String[] parseXml(String cert) throws IOException{
    	String licenseJsonStr = new String(Base64.decodeBuffer(cert));
        JSONObject licenseJson = JSONObject.fromObject(licenseJsonStr);
        String publickey = licenseJson.getString("encrypt");
        String privatekey = licenseJson.getString("decrypt"); 
        return new String[]{publickey,privatekey};
    }
    
    public static String[] getPairCert() throws Exception {
    	
		// Crosses two key pairs: the first cert holds public1 and private2, the second public2 and
		// private1. Data encrypted with either cert decrypts with the other, as main shows with
		// pairCert[0] and then pairCert[1].
		String[] firstKeys = generateKey();

    	String[] secondKeys = generateKey();
    	JSONObject pairCert = new JSONObject();
    	pairCert.put("encrypt", firstKeys[0]);
    	pairCert.put("decrypt", secondKeys[1]);
    	byte[] firstCert = pairCert.toString().getBytes();
    	
    	pairCert = new JSONObject();
    	pairCert.put("encrypt", secondKeys[0]);
    	pairCert.put("decrypt", firstKeys[1]);
    	byte[] secondCert = pairCert.toString().getBytes();
    	return new String[]{Base64.encode(firstCert),Base64.encode(secondCert)};
    }
     
    /**
     * 生成密钥
     * @return String[] cert get(0)为公钥 get(1)为私钥,之间以mark分隔
     * @throws Exception
     */
    public static String[] generateKey(String mark) throws Exception{
		// Makes a fresh 2048-bit pair. Both strings built below share its modulus, giving "M|||E"
		// for the public key and "M|||D" for the private one.
		KeyPair keypair = RsaKey.getKeyPair(2048);
    	
    	String modulus = RsaKey.getPKModulus64(keypair);
    	
    	String publicExponent = RsaKey.getPublicExponent64(keypair);
    	
    	String privateExponent = RsaKey.getPrivateExponent64(keypair);
    	String pubkey = modulus+mark+publicExponent;
    	String prkey = modulus+mark+privateExponent;
    	
    	return new String[] {pubkey,prkey};
    }
    

    
    /**
     * 生成密钥
     * @return String[] cert get(0)为公钥 get(1)为私钥
     * @throws Exception
     */
    public static String[] generateKey() throws Exception{
    	return CertUtil.generateKey(MARK_KEY);
    }
    

    
    /** 用私钥对信息生成数字签名   
     *    
     * @param privateKey 私钥
     * @param msg 待签名数据 
     *    
     * @return   
     * @throws Exception   
     */   
    public static byte[] sign(String privateKey, String msg) throws Exception {   
	    // privateKey must be Base64 of a PKCS#8 encoding, not a modulus-mark-exponent string from
	    // generateKey. The message bytes use the default charset, so for non-ASCII text the signer
	    // and the verifier need the same one.
	    byte[] msgBytes = msg.getBytes();
	    byte[] keyBytes = Base64.decodeBuffer(privateKey);   
	    
	    PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);   
	    KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);   
	    PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);   
	    Signature sig = Signature.getInstance(KEY_CODE);   
	    sig.initSign(priKey);   
	    sig.update(msgBytes);   
	    byte[] signatureBytes = sig.sign();  
	    String signature= new String(signatureBytes);  
	    System.out.println("签名是:"+signature);   
	    return signatureBytes;   
    }   
       
    /** 
    * 校验数字签名 
    *  
    * @param publicKey 公钥  
    * @param msg 待校验数据  
    * @param signatureBytes 数字签名  
    *  
    * @return 校验成功返回true 失败返回false  
    * @throws Exception  
    *  
    */   
    public static boolean verify(String publicKey, String msg, byte[] signatureBytes)   
	    throws Exception {   
		// publicKey must be Base64 of an X.509 SubjectPublicKeyInfo encoding. A signature that
		// does not match returns false, while a malformed key throws.
		byte[] msgBytes = msg.getBytes();
		byte[] keyBytes = Base64.decodeBuffer(publicKey);   
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);   
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);   
		PublicKey pubKey = keyFactory.generatePublic(keySpec);   
		Signature sig = Signature.getInstance(KEY_CODE);   
		sig.initVerify(pubKey);   
		sig.update(msgBytes);   
		return sig.verify(signatureBytes);   
    }
    

    /**
     * Demo round trip: it makes a cert pair, encrypts a sample string under the first cert with a
     * random key, and prints the decryption done with the second cert.
     */
    public static void main(String[] args) throws Exception {
    	
    	String[] pairCert = CertUtil.getPairCert();
    	System.out.println(pairCert[0]);
    	System.out.println(pairCert[1]);
    	String data = "我是好人,哈哈!?asdahdiewq123123212!@#!::Da";
    	String key = new String(new RandomKey().toByteArray());
    	String[] encryptData = CertUtil.encrypt(pairCert[0], key, data);
    	System.out.println(encryptData[0]);
    	System.out.println(encryptData[1]);
    	System.out.println(CertUtil.decrypt(pairCert[1], encryptData[1], encryptData[0]));
    	
    	System.out.println(UUID.randomUUID().toString());
    }

}
