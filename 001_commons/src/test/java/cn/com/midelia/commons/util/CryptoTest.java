package cn.com.midelia.commons.util;

import static org.junit.Assert.assertEquals;

import cn.com.midelia.commons.util.encrypt.MD5Encrpt;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void pairCertCarriesTextAcross() throws Exception {
		String[] pair = CertUtil.getPairCert();
		String[] sent = CertUtil.encrypt(pair[0], "机密 text 123");
		assertEquals("机密 text 123", CertUtil.decrypt(pair[1], sent[1], sent[0]));
	}

	@Test
	public void md5OfString() {
		assertEquals("47BCE5C74F589F4867DBD57E9CA9F808", MD5Encrpt.encode("aaa"));
	}
}
