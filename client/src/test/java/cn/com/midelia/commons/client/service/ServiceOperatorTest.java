/*
 * Drives service operators against a stub HTTP server on a free local port: each test points the
 * shared uaas settings at the stub, builds an operator and calls it, and the stub's handler echoes
 * what it received. The action sent comes from the operator's annotation value and the calling
 * method's name, e.g. user plus getUserInfo gives user-get-user-info, unless a settings key
 * overrides it.
 */
package cn.com.midelia.commons.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.midelia.commons.LibJars;
import cn.com.midelia.commons.client.annotation.Operator;
import cn.com.midelia.commons.client.config.ClientConfig;
import cn.com.midelia.commons.client.exception.ClientException;
import cn.com.midelia.commons.client.exception.ServerException;
import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.stubs.StubServiceServer;

import java.net.ServerSocket;
import java.util.Collections;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceOperatorTest {

	/** The application's operator: each method's name gives the action. */
	@Operator("user")
	public static class UserOperator extends ServiceOperator {
		public UserOperator() {
			super("uaas");
		}

		public JSONObject getUserInfo(String operator, Object o) throws ServiceException {
			return operator(operator, o);
		}

		public JSONObject renameUser(String operator, Object o) throws ServiceException {
			return operator(operator, o);
		}
	}

	/** Another service's operator, with settings of its own (demo.properties). */
	@Operator("demo")
	public static class DemoOperator extends ServiceOperator {
		public DemoOperator() {
			super("demo");
		}
	}

	/**
	 * Echoes the action and operator it was called with and multiplies the request's id by ten, so
	 * a test sees that the content crossed intact, e.g. id 7 comes back as 70.
	 */
	private static final StubServiceServer.Handler ECHO = (action, operator, content) -> {
		JSONObject seen = new JSONObject();
		seen.put("action", action);
		seen.put("operator", operator);
		seen.put("id", JSONObject.fromObject(content).getInt("id") * 10);
		return seen;
	};

	/**
	 * The uaas settings instance is shared across tests, so values set here persist into later
	 * tests unless reset.
	 */
	private ClientConfig config = ClientConfig.getInstance("uaas");
	private StubServiceServer server;

	@BeforeClass
	public static void libJars() throws Exception {
		LibJars.writeResources("focu-commons-test.jar", "cn/com/midelia/commons/exception/ServiceException.properties");
	}

	@Before
	public void plain() {
		// Encryption tests turn uaas.encrypt on, so it is switched off before each test to keep
		// the others plain.
		config.set("uaas.encrypt", "false");
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	private UserOperator start(StubServiceServer stub) throws Exception {
		server = stub;
		// start() returns the stub's URL, which becomes uaas.server before the operator is built.
		config.set("uaas.server", stub.start());
		return new UserOperator();
	}

	@Test
	public void plainCallReturnsHandlersResultForTheDerivedAction() throws Exception {
		// The stub takes the encryption type and key the client is given too: 1 with pair[1], 2
		// with the shared key, 0 and null when plain.
		UserOperator op = start(new StubServiceServer(0, null).register("user-get-user-info", ECHO)
				.register("user-rename", (a, u, content) -> "renamed " + content));
		// A second operator bound to another service is created before the call, so the call below
		// shows it does not replace the user operator's settings.
		new DemoOperator();
		// uaas settings still, and the request is UTF-8 on a platform whose default is GBK (see the pom)
		JSONObject result = op.getUserInfo("管理员", Collections.singletonMap("id", 7));
		assertEquals("user-get-user-info", result.getString("action"));
		assertEquals("管理员", result.getString("operator"));
		assertEquals(70, result.getInt("id"));
		// uaas.interface.operator.user.renameUser overrides the derived name
		assertEquals("renamed bob", op.renameUser("admin", "bob").getString("result"));
	}

	@Test
	public void asymmetricEncryptionType1() throws Exception {
		// pair[0] goes to the client settings and pair[1] to the stub, so each side holds one half
		// of the key pair.
		String[] pair = CertUtil.getPairCert();
		config.set("uaas.encrypt", "true");
		config.set("uaas.encrypt.type", "1");
		config.set("uaas.encrypt.secret_key", pair[0]);
		JSONObject result = start(new StubServiceServer(1, pair[1]).register("user-get-user-info", ECHO))
				.getUserInfo("管理员", Collections.singletonMap("id", 3));
		assertEquals("管理员", result.getString("operator"));
		assertEquals(30, result.getInt("id"));
	}

	@Test
	public void symmetricEncryptionType2() throws Exception {
		config.set("uaas.encrypt", "true");
		config.set("uaas.encrypt.type", "2");
		config.set("uaas.encrypt.secret_key", "shared-key-123");
		JSONObject result = start(new StubServiceServer(2, "shared-key-123").register("user-get-user-info", ECHO))
				.getUserInfo("op2", Collections.singletonMap("id", 4));
		assertEquals("op2", result.getString("operator"));
		assertEquals(40, result.getInt("id"));
	}

	@Test
	public void asynchronousActionAnswersThroughSn() throws Exception {
		// registerAsync makes the stub answer later; the operator still returns the handler's
		// result, id 5 giving 50.
		JSONObject result = start(new StubServiceServer(0, null).registerAsync("user-get-user-info", ECHO))
				.getUserInfo("op3", Collections.singletonMap("id", 5));
		assertEquals(50, result.getInt("id"));
	}

	@Test
	public void serverErrorArrivesAsServerException() throws Exception {
		UserOperator op = start(new StubServiceServer(0, null).register("user-get-user-info", (a, u, c) -> {
			// 2001 has no local message, so the server's own words must arrive as the exception's
			// message together with the code.
			throw new ServerException(2001, "账户余额不足");
		}));
		try {
			op.getUserInfo("op", Collections.singletonMap("id", 1));
			fail();
		} catch (ServerException e) {
			assertEquals(2001, e.getCode());
			assertEquals("账户余额不足", e.getMessage());
		}
	}

	@Test
	public void serverNotListeningGivesIoClientException() throws Exception {
		// Binding port 0 picks a free port; closing the socket again leaves nothing listening
		// there, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		config.set("uaas.server", url);
		try {
			new UserOperator().getUserInfo("op", Collections.singletonMap("id", 1));
			fail();
		} catch (ClientException e) {
			assertEquals(-22, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains(url) && e.getMessage().contains("uaas.server"));
		}
	}
}
