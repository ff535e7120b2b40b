/*
 * Encrypts and decrypts strings and byte arrays with DES in CBC mode with PKCS5 padding, using a
 * key and IV both taken from one key string. The constructor calls setDesKey, which fills the key
 * and IV fields that all four cipher methods share. Each cipher method builds a new Cipher on
 * every call. The string methods convert text as UTF-8 and carry the ciphertext as Base64 text.
 */
package cn.com.midelia.commons.util.encrypt;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 数据加密类
 *
 */
public class SymmetricCryptor {
    /**
     * Length of the DES key in bytes, and also the offset at which the IV starts in the 16-byte
     * buffer.
     */
    public static final int KEY_SIZE = 8;
    private Key _key = null;
    private AlgorithmParameterSpec _iv = null;

    /**
     * 使用给定的密钥构造加密器
     *
     * @param sKey 密钥
     * @throws Exception 构造异常
     */
    public SymmetricCryptor(String sKey) throws Exception {
        setDesKey(sKey);
    }

    /**
     * 对称加密用户信息为字符串
     * 对字符串的加密必须是对信息的UTF-8编码
     *
     * @param data 要加密的数据
     * @return 加密后的数据
     * @throws Exception 加密异常
     */
    public String encrypt(String data) throws Exception {
        Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        enCipher.init(Cipher.ENCRYPT_MODE, _key, _iv);
        // Padding rounds the output up to the next multiple of 8 bytes, so 5 input bytes give 8
        // and 8 input bytes give 16.
        byte[] pasByte = enCipher.doFinal(data.getBytes("UTF-8"));

        return Base64.encode(pasByte);
    }

    /**
     * 对称解密用户信息为字符串
     * 对字符串的加密必须是对信息的UTF-8编码
     *
     * @param data 密文
     * @return 明文
     * @throws Exception 解密异常
     */
    public String decrypt(String data) throws Exception {
        Cipher deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        deCipher.init(Cipher.DECRYPT_MODE, _key, _iv);
        // doFinal throws if the decoded length is not a multiple of 8, or if the padding check
        // fails, as it can with a different key.
        byte[] pasByte = deCipher.doFinal(Base64.decodeBuffer(data));

        return new String(pasByte, "UTF-8");
    }

    /**
     * 对数据进行加密,加密使用的是对称加密(DES)。
     *
     * @param data 要加密的数据
     * @return 加密后的数据
     * @throws Exception 加密异常
     */
    public byte[] encrypt(byte[] data) throws Exception {
        Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        enCipher.init(Cipher.ENCRYPT_MODE, _key, _iv);
        return enCipher.doFinal(data);
    }

    /**
     * 对数据进行解密,解密使用的是对称加密(DES)。
     *
     * @param data 要解密的数据
     * @return 解密后的数据
     * @throws Exception 解密异常
     */
    public byte[] decrypt(byte[] data) throws Exception {
        Cipher deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        deCipher.init(Cipher.DECRYPT_MODE, _key, _iv);
        return deCipher.doFinal(data);
    }

    /**
     * 设置密钥
     * 密钥字符串补零或截断为16字节,前8字节作为DES密钥,后8字节作为IV
     *
     * @param sKey 密钥
     * @throws Exception 异常
     */
    public void setDesKey(String sKey) throws Exception {

        // Characters outside ASCII become the charset's replacement byte.
        byte[] bkey = sKey.getBytes("ASCII");
        byte[] desKey = new byte[16];
        // Key "abc" gives a, b, c followed by 13 zero bytes, so the IV is eight zeros. Keys of 16
        // bytes or more keep only their first 16 bytes.
        if (bkey.length < 16) {
            for (int i = 0; i < 16; i++) {
                if (i < bkey.length) {
                    desKey[i] = bkey[i];
                } else {
                    desKey[i] = 0;
                }
            }
        } else {
            System.arraycopy(bkey, 0, desKey, 0, 16);
        }

        byte[] DesIV = new byte[8];
        byte[] DESKey = new byte[KEY_SIZE];

        System.arraycopy(desKey, 0, DESKey, 0, KEY_SIZE);
        System.arraycopy(desKey, KEY_SIZE, DesIV, 0, 8);

        DESKeySpec keySpec = new DESKeySpec(DESKey);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        _iv = new IvParameterSpec(DesIV);
        _key = keyFactory.generateSecret(keySpec);
    }
}
