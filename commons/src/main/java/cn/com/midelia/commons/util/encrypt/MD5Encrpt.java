/*
 * Returns blank input (null, empty or whitespace) unchanged; any other string is passed to
 * KeyUtil.getkeyBeanofStr.
 */
package cn.com.midelia.commons.util.encrypt;

import org.apache.commons.lang.StringUtils;

public class MD5Encrpt {
	
	public static String encode(String str){
		if(StringUtils.isBlank(str)) return str;
		KeyUtil  key = new KeyUtil();
		return key.getkeyBeanofStr(str);
		
	}
	
	public static void main(String[] args) {
		System.out.println(MD5Encrpt.encode("aaa"));
	}
}
