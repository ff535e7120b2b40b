/*
 * Checks the texts the client's exceptions carry and the settings read for the demo service. A
 * server error code with a local message shows that message instead of the server's words, and an
 * unknown code keeps the server's words. Client-side failures get fixed texts, and the I/O one
 * names where the server address is set.
 */
package cn.com.midelia.commons.client.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.midelia.commons.LibJars;
import cn.com.midelia.commons.client.config.ClientConfig;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientMessagesTest {

	@BeforeClass
	public static void libJars() throws Exception {
		// Both message files go into focu-prefixed jars in the lib folder before any test builds
		// an exception, since the assertions below expect the texts these files hold.
		LibJars.writeResources("focu-commons-test.jar", "cn/com/midelia/commons/exception/ServiceException.properties");
		LibJars.writeResources("focu-client-test.jar", "cn/com/midelia/commons/client/exception/ServerException.properties");
	}

	@Test
	public void clientConfigReadsItsKeyFile() {
		ClientConfig config = ClientConfig.getInstance("demo");
		assertEquals("http://127.0.0.1:1/", config.getServer());
		assertEquals("demo.properties", config.getPropFileNameKey());
		assertFalse(config.isEncrypted());
		assertFalse(config.isDebugEnable());
		assertEquals(Integer.valueOf(2), config.getEncryptType());
	}

	@Test
	public void serverMessagesAreLocalOrTheServersText() {
		assertEquals("余额不足!", new ServerException(1004, "server words").getMessage());
		assertEquals("server words", new ServerException(2001, "server words").getMessage());
		assertEquals("未登录!", new ServerException(ServerException.NOT_LOGINED_ERROR, new RuntimeException()).getMessage());
	}

	@Test
	public void clientFailuresSaySo() {
		String io = new ClientException(ClientException.CLIENT_IO_ERROR, new IOException(), "http://h/", "uaas.properties",
				"uaas.server").getMessage();
		// The I/O failure text must name the URL tried, the properties file and the key to change.
		assertTrue(io, io.contains("http://h/") && io.contains("uaas.properties") && io.contains("uaas.server"));
		assertEquals("无法解析服务端返回的数据!",
				new ClientException(ClientException.CLIENT_PARSE_JSON_ERROR, new Exception()).getMessage());
		assertEquals("客户端数据加密失败!",
				new ClientException(ClientException.CLIENT_ENCRYPT_ERROR, new Exception()).getMessage());
	}
}
