/*
 * Runs RSA by raw modular exponentiation on BigIntegers, with no padding, and hashes data with
 * SHA-1 before passing it to DSASignature for signing or verifying. Encrypt raises the plaintext,
 * read as an unsigned number, to the public exponent modulo the modulus. Decrypt raises the
 * ciphertext to the private exponent under the same modulus, so a round trip needs a matching
 * modulus and exponent pair. The no-argument variants take built-in Base64 parameters from the
 * private PK/PR helpers. The string overloads turn caller-supplied Base64 or radix text into
 * bytes. Key pairs come from the Bouncy Castle provider, and main runs generation, round trips and
 * signing.
 */
package cn.com.midelia.commons.util.encrypt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Description: AsymmetricCryptor 非对称加密算法 RSA 算法<br>
 * 
 * RSA
 * 
 */
public class AsymmetricCryptor {
  
  public final static String ALGORITHM = "DSA";
  
  /**
   * 使用非对称加密算法的私钥对数据进行解密操作
   * 
   * @param input
   *          需要解密的密文数据
   * @return 返回解密后的明文信息
   * @throws Exception
   */
  public static byte[] Decrypt(byte[] input) throws Exception {
    // Takes the built-in private exponent and modulus, which must belong to the same key as the
    // built-in public pair.
    byte[] PRExponent = PRExponent();
    byte[] PKModulus = PKModulus();
    // The argument order is modulus before exponent, unlike the local variable order above.
    return Decrypt(input, PKModulus, PRExponent);
  }

  public static byte[] Decrypt(byte[] input, byte[] PKModulus, byte[] PRExponent)
      throws Exception {
    // Signum 1 reads every byte array as a non-negative big-endian number, so a first byte of 0x80
    // or more is not treated as a sign bit.
    BigInteger bigExponent = new BigInteger(1, PRExponent);// 获取RSA算法的解密私钥
    BigInteger bigModules = new BigInteger(1, PKModulus);// 获取公私钥的模信息
    // 读取要解密的信息
    BigInteger bigJiami = new BigInteger(1, input);
    // Computes c^d mod n. With the small pair n=33, d=7 and ciphertext 13: 13^7 mod 33 = 7, which
    // recovers the plaintext encrypted below.
    BigInteger bigYuanwen = bigJiami.modPow(bigExponent, bigModules);// 密文解密
    // The result has no fixed width, so zero bytes at the very start of the original plaintext do
    // not come back. A plaintext of 0 returns the single byte {0}.
    byte[] yuanwen = bigYuanwen.toByteArray();
    // toByteArray() puts a 0x00 sign byte in front when the first byte is 0x80 or more
    return yuanwen.length > 1 && yuanwen[0] == 0 ? Arrays.copyOfRange(yuanwen, 1, yuanwen.length) : yuanwen;
  }

  /**
   * 使用系统默认的公钥对数据进行加密操作
   * 
   * @param input
   *          需要加密就文数据
   * @return 返回加密密后的密文数据
   * @throws Exception
   */

  public static byte[] Encrypt(byte[] input) throws Exception {
    // Uses the built-in public exponent and modulus.
    byte[] PKExponent = PKExponent();
    byte[] PKModulus = PKModulus();
    return Encrypt(input, PKModulus, PKExponent);
  }
  
  public static byte[] Encrypt(byte[] input, byte[] PKModulus, byte[] PKExponent) throws Exception {

    BigInteger bigExponent = new BigInteger(1, PKExponent);
    BigInteger bigModules = new BigInteger(1, PKModulus);
    // 读取要明文数据
    BigInteger bigYuanwen = new BigInteger(1, input);
    // 明文不小于模时会被取模，解密得不到原文
    if (bigYuanwen.compareTo(bigModules) >= 0) {
      throw new IllegalArgumentException("明文数据过长,必须小于RSA模数!");
    }
    // 使用公钥模型生成密文
    BigInteger bigJiami = bigYuanwen.modPow(bigExponent, bigModules);// 生成密文
    // The ciphertext may start with a 0x00 sign byte or be shorter than the modulus; Decrypt reads
    // it as unsigned, so either form works.
    return bigJiami.toByteArray();
  }

  /**
   * 使用非对称加密算法的对数据进行数字签名
   * 
   * @param data
   *          需要签名的明文的数据字节数据
   * @param privateKey
   *          加密操作的PrivateKey密钥
   * @return 返回签名后的数据字节数据
   * @throws Exception
   */
  public static byte[] SignData(byte[] data, byte[] privateKey) throws Exception {
    // The SHA-1 digest of the data is signed, not the data itself, so VerifyData must hash the
    // same way.
    return DSASignature.signData(Hash(data), privateKey);
  }

  /**
   * 使用非对称加密算法的对数据的数字签名进行验证
   * 
   * @param data
   *          需要验证的明文的数据字节数据
   * @param publicKey
   *          验证操作的PublicKey密钥
   * @param signature
   *          需要验证的签名数据
   * @return 返回签名是否验证通过
   * @throws Exception
   */
  public static Boolean VerifyData(byte[] data, byte[] publicKey, byte[] signature) throws Exception {
    // Hashes again so the digest matches the one SignData produced.
    return DSASignature.verifyData(Hash(data), publicKey, signature);
  }

  /**
   * 对数据进行哈希操作算法，生成摘要信息
   * 
   * @param data
   *          需要计算的数据信息
   * @return 返回数据的哈希信息
   * @throws NoSuchAlgorithmException
   */
  private static byte[] Hash(byte[] data) throws NoSuchAlgorithmException {
    // A new MessageDigest is created on each call, so no digest state carries over between calls.
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    // Hashes a copy of the array; digest() then returns the 20-byte SHA-1 value.
    sha1.update(data.clone());// 计算消息的摘要
    return sha1.digest();
  }
  
  /**
   * This provider instance is passed straight to KeyPairGenerator, so it does not have to be
   * registered with Security.
   */
  private static BouncyCastleProvider bcProvider = new BouncyCastleProvider();
  
  /**
   * 获取系统默认的公私钥模信息
   * 
   * @throws Exception
   */
  private static byte[] PKModulus() throws Exception {
    // The built-in modulus shared by the no-argument Encrypt and Decrypt.
    String sBase64Modulus = "AKXxgueE99kfX7Y42b9g1SmSRi3IlgO5osUE98CTLIIlADf8dWu0D3xUnjokLGt55w==";
    return Base64.decodeBuffer(sBase64Modulus);
  }

  /**
   * 将Base64编码的公钥模信息转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PKModulus(String sBase64Modulus) throws Exception {
    return Base64.decodeBuffer(sBase64Modulus);
  }
  /**
   * 将指定进制的公钥模信息转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PKModulus(String sBigInteger, int radix) throws Exception {
      // Parses the text in the given radix. For example, ("255", 10) becomes 0xFF, and toByteArray
      // returns {0x00, 0xFF} because of the sign byte. The unsigned read in Encrypt and Decrypt
      // ignores that extra byte.
      BigInteger b = new BigInteger(sBigInteger,radix);
      return b.toByteArray();
  }
  
  
  /**
   * 获取系统默认的公钥指数
   * 
   * @throws Exception
   */
  private static byte[] PKExponent() throws Exception {
    // 公钥指数中检索的信息
    String sBase64Exponent = "AQAB";
    // The built-in public exponent used by the no-argument Encrypt.
    return Base64.decodeBuffer(sBase64Exponent);
  }

  /**
   * 将Base64编码的公钥指数转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PKExponent(String sBase64Exponent) throws Exception {
    // 公钥指数中检索的信息
    return Base64.decodeBuffer(sBase64Exponent);
  }
  
  /**
   * 将指定进制的公钥指数转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PKExponent(String sBigInteger, int radix) throws Exception {
    // 公钥指数中检索的信息
    BigInteger b = new BigInteger(sBigInteger,radix);
    // Same radix conversion and sign-byte behavior as the modulus overload.
    return b.toByteArray();
  }  

  /**
   * 获取系统默认的私钥指数
   * 
   * @throws Exception
   */
  private static byte[] PRExponent() throws Exception {
    // 私钥指数中检索的信息
    String sBase64Exponent = "******";
    // The built-in private exponent used by the no-argument Decrypt.
    return Base64.decodeBuffer(sBase64Exponent);
  }

  /**
   * 将Base64编码的私钥指数转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PRExponent(String sBase64Exponent) throws Exception {
    // 私钥指数中检索的信息
    return Base64.decodeBuffer(sBase64Exponent);
  }

  /**
   * 将指定进制的私钥指数转换为字节数据
   * 
   * @throws Exception
   */
  public static byte[] PRExponent(String sBigInteger, int radix) throws Exception {
      // 私钥指数中检索的信息
      BigInteger b = new BigInteger(sBigInteger,radix);
      return b.toByteArray();
  }  
  
  // 获取一对密钥
  public static KeyPair getKeyPair(int keySize) throws Exception {
    // keySize is the modulus length in bits, and a new SecureRandom seeds each generation.
    KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA",bcProvider);
    keyPairGen.initialize(keySize, new SecureRandom());
    return keyPairGen.genKeyPair();
  }
  
  
  /**
   * The cast assumes the pair holds RSA keys, as getKeyPair produces; other key types throw
   * ClassCastException.
   */
  public static String getBase64PKModulus(KeyPair keypair){
    RSAPublicKey pubkey = (RSAPublicKey)keypair.getPublic();
    BigInteger pbm = pubkey.getModulus();
    // toByteArray may add a leading 0x00, which the unsigned parse in Encrypt and Decrypt accepts.
    return Base64.encode(pbm.toByteArray()); 
  }     
  
  public static String getBase64PublicExponent(KeyPair keypair){
    RSAPublicKey pubkey = (RSAPublicKey)keypair.getPublic();
    BigInteger pbe = pubkey.getPublicExponent();
    return Base64.encode(pbe.toByteArray()); 
  } 
  
  public static String getBase64PrivateExponent(KeyPair keypair){
    RSAPrivateKey prikey = (RSAPrivateKey)keypair.getPrivate();
    BigInteger pre = prikey.getPrivateExponent();
    return Base64.encode(pre.toByteArray());  
  }    
  
  public static void main(String[] args) {
    try { 
      System.out.println("^^^^^^^^^^^^^^生成自动公密钥对^^^^^^^^^^^^^^^^");
      // 建立RSA算法所需的自动生成公、私钥模型
      int keySize = 384; 
      // A 384-bit modulus means the plaintext must be at most 48 bytes and smaller than n. The
      // date text plus a millisecond count is roughly 41 bytes, so it fits.
      KeyPair keypair = getKeyPair(keySize);
      String pkModulus = getBase64PKModulus(keypair);
      String pkExponent = getBase64PublicExponent(keypair);
      String prExponent = getBase64PrivateExponent(keypair); 
      System.out.println(keySize + "位自动公密钥的参数：");
      System.out.println("pkModulus:" + pkModulus);
      System.out.println("publicExponent:" + pkExponent);
      System.out.println("privateExponent:" + prExponent);
      System.out.println("^^^^^^^^^^^^^^ 测试RSA加解密 ^^^^^^^^^^^^^^^^");
      // Runs ten round trips; details are printed only when the decrypted text differs from the
      // input.
      for (int m = 0; m < 10; m++) {
        Date dd = new Date();
        String Yuanwen = dd.toString() + dd.getTime();
        // 明文数据
        byte[] bpkModulus = PKModulus(pkModulus);
        byte[] bpkExponent = PKExponent(pkExponent);
        byte[] bprExponent = PRExponent(prExponent);
        // RSA加密数据的过程
        byte[] bJiami = Encrypt(Yuanwen.getBytes("UTF-8"), bpkModulus,
            bpkExponent);
        String sJiami = Base64.encode(bJiami);
        // RSA解密加密后数据的过程
        byte[] bJiemi = Decrypt(bJiami, bpkModulus, bprExponent);
        String sJiemi = new String(bJiemi, "UTF-8");

        System.out.println("第" + (m + 1) + "次:");
        if (Yuanwen.compareTo(sJiemi) != 0) {
          System.out.println("明文：" + Yuanwen);
          System.out.println("密文：" + sJiami);
          System.out.println("解密：" + sJiemi);
        }
      }
      
      System.out.println("^^^^^^^^^^^^^^ 传入数字型测试 ^^^^^^^^^^^^^^^^");      
      // 使用给定的十进制公、私钥参数
      String PublicExp = "65537";
      String Modulus = "21486789340175567425155787712204014650964325725281163618220503961938023191763029086945375753591633610280123775273529";
      String PrivateExp = "80980773715967547400910623997350986752341249281237276861896963741899270226809152614983334418028657557831832838129";

      
      // The decimal parameters go through the radix overloads instead of Base64.
      byte[] bpkModulus1 = PKModulus(Modulus, 10);
      byte[] bpkExponent1 = PKExponent(PublicExp, 10);
      byte[] bprExponent1 = PRExponent(PrivateExp, 10);
      
      System.out.println("Modulus:" + Base64.encode(bpkModulus1));
      System.out.println("PublicExp:" + Base64.encode(bpkExponent1));
      System.out.println("PrivateExp:" + Base64.encode(bprExponent1));
      
      for(int n=0; n<10; n++){
        Date dd1 = new Date();
        String Yuanwen1 = dd1.toString() + dd1.getTime();
        
        byte[] bJiami1 = Encrypt(Yuanwen1.getBytes("UTF-8"), bpkModulus1, bpkExponent1);
        String sJiami1 = Base64.encode(bJiami1);
        
        byte[] bJiemi1 = Decrypt(bJiami1, bpkModulus1, bprExponent1);
        String sJiemi1 = new String(bJiemi1, "UTF-8");
        
        System.out.println("第"+(n+1)+"次:");
        if(Yuanwen1.compareTo(sJiemi1)!=0){
          System.out.println("*明文："+ Yuanwen1);
          System.out.println("*密文："+ sJiami1);
          System.out.println("*解密："+ sJiemi1);
        }
      }
      
      
      System.out.println("^^^^^^^^^^^^^^ 测试签名 ^^^^^^^^^^^^^^^^");
      String Baowen = "Hello";
      // 签名所用的DSA公、私钥
      String DSAPublicKey = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAIu4RUlcQLp49PI0MrbssOY+3uySVnp0TULSv5T4VaHoKzsLHgGTrwOvsGA+V3yCNl2WDu3D84bSLF7liTWgOj+SMOEaPk4VyRTlLXZWGPsf1Mfd921XAbMeVyKDSHHVGbMjBScajf3bXooYQMlyoHiOt/WrCo+mv7efstMM0PGo=";
      String DSAPrivateKey = "MIIBTAIBADCCASwGByqGSM86XVVaryVcInVNDJ5/R9EfeJAlHv2YyC1t2Eq9NjbMUA4MDCObN9U0WMEbOC0KGsZ4EH9ZBXy/skQ5JNoPr4Wh66T2rL61r/JeBHonaCNvtF+b9AI9EZMTJ7xk8/53hgv8J7ruqmmbJM9N+6C096EnvtS9SNYuRiKp1dKnchtp5qjn3zYDNP7AANVNGuTCa2QJznXvW4qogdkIkcbMJ/QKADCQnQMR4+ErnapzZa2CrXixYksHtTbBm1u9OvcP+NcGRt0MlcvLVCvBsbGGY+AoKbCZpSKYTbXe4OfxDaP2iadjjEon5FdHfpeSoP7w4IMoGbdzjlZPwfP/D/juANWn+4H9ZEB7uGRsoxqNsQmmg6/sYiXcQkXTJf0Ic3BuPIFNV/6EPGcXFkHYUAraWCjmk6fDVZFVBnGvqTDVrr/g";
      byte[] pk = Base64.decodeBuffer(DSAPublicKey);
      byte[] pr = Base64.decodeBuffer(DSAPrivateKey);
      // Signs with the private key bytes and then verifies with the public bytes over the same
      // message bytes.
      byte[] sig = SignData(Baowen.getBytes(), pr);
      System.out.println("签名：" + Base64.encode(sig));      // 签名
      boolean ret = VerifyData(Baowen.getBytes(), pk, sig);      // 验证签名
      System.out.println("签名验证：" + ret);
      System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
    } catch (Exception e) {
      // Any failure in the demo is only printed.
      e.printStackTrace();
    }
  }

}
