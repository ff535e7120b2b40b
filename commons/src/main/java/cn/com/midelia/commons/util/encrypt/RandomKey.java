/*
 * Holds a 16-byte sequence and a 16-byte key with a creation time, and converts them to and from
 * one 32-byte array with the sequence first. The no-argument constructor fills both parts from
 * random data. The byte-array constructor and toByteArray trim or zero-pad the parts through
 * reSize.
 */
package cn.com.midelia.commons.util.encrypt;

import java.security.SecureRandom;
import java.util.Date;

public class RandomKey {

	private static final int ISEQUENCE_LENGTH = 16; // 随机序列的长度

	private static final int IKEY_LENGTH = 16; // 密钥长度

	public Date Generated = new Date(); // 生成时间

	public byte[] Key = new byte[IKEY_LENGTH]; // 密码

	public byte[] Sequence = new byte[ISEQUENCE_LENGTH]; // 随机数序列；

	public RandomKey() {
		try {
			// 序列与密钥都取自安全随机数的Base64文本(仅ASCII字符,按字符串传递时不失真);
			// SymmetricCryptor 以前16字节(即序列)作DES密钥与IV
			byte[] random = new byte[(ISEQUENCE_LENGTH + IKEY_LENGTH) * 3 / 4];
			new SecureRandom().nextBytes(random);
			String text = Base64.encode(random);
			Sequence = text.substring(0, ISEQUENCE_LENGTH).getBytes("UTF-8");
			Key = text.substring(ISEQUENCE_LENGTH).getBytes("UTF-8");

		} catch (Exception ex) {
		}
	}

	/**
	 * 构造函数，由前16字节的序列和后16字节的密钥组成
	 */
	public RandomKey(byte[] b) {
		// Input shorter than 32 bytes is zero-filled and longer input is truncated; a null array
		// throws NullPointerException.
		b = reSize(b, ISEQUENCE_LENGTH + IKEY_LENGTH);
		System.arraycopy(b, 0, Sequence, 0, ISEQUENCE_LENGTH);
		System.arraycopy(b, ISEQUENCE_LENGTH, Key, 0, IKEY_LENGTH);
	}

	/**
	 * Description:
	 *    将密钥信息转化为字节码
	 * @return
	 */
	public byte[] toByteArray() {
		byte[] seq = Sequence;
		byte[] key = Key;
		seq = reSize(seq, ISEQUENCE_LENGTH);
		key = reSize(key, IKEY_LENGTH);
		// Grows the 16-byte sequence to 32 bytes with zeros, and the key then fills bytes 16 to
		// 31.
		seq = reSize(seq, ISEQUENCE_LENGTH + IKEY_LENGTH);
		System.arraycopy(key, 0, seq, ISEQUENCE_LENGTH, IKEY_LENGTH);
		return seq;
	}
	
	/**
	 * Description:
	 *    重新定义信息加密码字长度
	 * @param src 需要转换的信息的字节码
	 * @return
	 */
	private byte[] reSize(byte[] src, int size) {
		// For example, a 10-byte src with size 16 copies 10 bytes and leaves the last 6 as zero.
		byte[] ret = new byte[size];
		if (src.length < size)
			size = src.length;

		System.arraycopy(src, 0, ret, 0, size);
		return ret;
	}

}
