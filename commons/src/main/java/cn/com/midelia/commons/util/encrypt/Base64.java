/*
 * Static helpers that delegate to java.util.Base64: the basic encoder for output, the MIME decoder
 * for input.
 */
package cn.com.midelia.commons.util.encrypt;

import java.io.IOException;

/**
 * Base64 编解码,标准字母表;编码结果不含换行,解码时忽略换行
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBuffer(String data) throws IOException {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
