/*
 * Builds RSA keys from modulus and exponent BigIntegers through the JCA KeyFactory and generates
 * key pairs with Bouncy Castle. It exposes a pair's modulus and exponents either as BigIntegers or
 * as Base64 text. The Base64 getters wrap the BigInteger getters, so both forms describe the same
 * numbers. The last two methods convert between plain strings and Base64 text.
 */
package cn.com.midelia.commons.util.encrypt;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaKey {
  
  /**
   * Passed directly to KeyPairGenerator; the KeyFactory calls below use the default provider
   * lookup instead.
   */
  private static BouncyCastleProvider bcProvider = new BouncyCastleProvider();

  /**
   * 根据RSA算法的模信息和公钥指数信息，生成公钥信息
   * 
   * @param modulus RSA算法模信息
   * @param publicExponent RSA算法公钥指数信息
   * @return RSA算法的公钥信息
   * @throws Exception
   */
  public static PublicKey getPublicKey(BigInteger modulus, BigInteger publicExponent) throws Exception {
   
    // Rebuilds a public key from the raw numbers, the same ones getPKModulus and getPublicExponent
    // return from a pair.
    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,publicExponent);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    return keyFactory.generatePublic(keySpec);
  }
  
  /**
   * 根据RSA算法的模信息和私钥指数信息，生成私钥信息,进行解密操作
   * 
   * @param modulus RSA算法模信息
   * @param privateExponent RSA算法私钥指数信息
   * @return RSA算法私钥信息
   * @throws Exception
   */
  public static PrivateKey getPrivateKey(BigInteger modulus, BigInteger privateExponent) throws Exception {
    // The private key is rebuilt from the modulus and private exponent only, the values
    // getPKModulus and getPrivateExponent return.
    RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus,privateExponent);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    return keyFactory.generatePrivate(keySpec);
  }
  
  /**
   * 生成一对密钥
   */
  public static KeyPair getKeyPair(int keySize) throws Exception {
    KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA",bcProvider);
    // keySize is the modulus length in bits, and a new SecureRandom seeds each generation.
    keyPairGen.initialize(keySize, new SecureRandom());
    return keyPairGen.genKeyPair();
  }
  
  public static BigInteger getPKModulus(KeyPair keypair){
    // The cast throws ClassCastException if the pair does not hold RSA keys.
    RSAPublicKey pubkey = (RSAPublicKey)keypair.getPublic();
    return pubkey.getModulus();
  }   
  
  public static String getPKModulus64(KeyPair keypair){
    // The bytes may start with a 0x00 sign byte; reading them with new BigInteger(1, bytes) gives
    // back the same modulus.
    return Base64.encode(getPKModulus(keypair).toByteArray());
  } 
  
  public static BigInteger getPublicExponent(KeyPair keypair){
    RSAPublicKey pubkey = (RSAPublicKey)keypair.getPublic();
    return pubkey.getPublicExponent();
  }
  
  public static String getPublicExponent64(KeyPair keypair){
    return Base64.encode(getPublicExponent(keypair).toByteArray());
  }
  
  public static BigInteger getPrivateExponent(KeyPair keypair){
    RSAPrivateKey prikey = (RSAPrivateKey)keypair.getPrivate();
    return prikey.getPrivateExponent();
  }
  
  public static String getPrivateExponent64(KeyPair keypair){
    return Base64.encode(getPrivateExponent(keypair).toByteArray());
  }      
  
  // BASE64Decoder解码
  public static String getBase64Decoder(String key) throws IOException {
    byte[] keyBytes = Base64.decodeBuffer(key);
    // new String here and getBytes in getKeyString both use the platform default charset, so the
    // two methods reverse each other only for text that charset can encode.
    return new String(keyBytes);
  }

  // BASE64Encoder编码
  public static String getKeyString(String key) throws Exception {
    byte[] keyBytes = key.getBytes();
    return Base64.encode(keyBytes);
  }  
    

  
}
