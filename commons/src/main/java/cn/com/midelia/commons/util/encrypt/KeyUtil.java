/*
 * Hashes with a fresh MessageDigest on each call; any checked failure is rethrown unchecked as
 * IllegalStateException.
 */
package cn.com.midelia.commons.util.encrypt;

import java.security.MessageDigest;

/**
 * MD5 摘要:字符串UTF-8字节的MD5,32位大写十六进制
 */
public class KeyUtil {

	public String getkeyBeanofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02X keeps leading zeros, e.g. 0x0A prints 0A, and shows a negative byte as its
				// low eight bits.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
