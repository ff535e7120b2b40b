/*
 * Runs the event servlet in an embedded Jetty on a free loopback port and posts events as the
 * service server sends them. An event JSON names the action (a), carries text sealed with one half
 * of a key pair (k and t), a version (v) and a caller (c), and travels Base64-encoded in a data
 * form field. The servlet hands the content to the listener chosen for the action and replies with
 * an encrypted JSON whose success and message the tests check.
 */
package cn.com.midelia.commons.client.service.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.midelia.commons.client.annotation.ServerOperator;
import cn.com.midelia.commons.client.config.ClientConfig;
import cn.com.midelia.commons.client.service.listener.ISyncEventListener;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.commons.util.encrypt.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClientServiceServletTest {

	/** The application's servlet. */
	public static class UaasServlet extends ClientServiceServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected ClientConfig getClientConfig() {
			return ClientConfig.getInstance("uaas");
		}
	}

	public static class User {
		private String name;
		private int age;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	public abstract static class Listener<T> implements ISyncEventListener<T> {
		/**
		 * Shared by every listener subclass and cleared before each test, so each test reads only
		 * what its own event produced.
		 */
		static Object received;
	}

	@ServerOperator("user-sync")
	public static class AnnotatedListener extends Listener<User> {
		public void onMessage(User data) {
			received = data;
		}
	}

	public static class UserGradeSyncListener extends Listener<User> {
		public void onMessage(User data) {
			received = "grade " + data.getAge();
		}
	}

	public static class RawTextListener extends Listener<String> {
		public void onMessage(String data) {
		}

		public void customizeResovle(String text) {
			received = "raw " + text;
		}
	}

	@ServerOperator("failing")
	public static class FailingListener extends Listener<User> {
		public void onMessage(User data) {
			throw new IllegalStateException("listener broke");
		}
	}

	private static Server jetty;
	private static String url;
	private static String[] pair;

	@BeforeClass
	public static void startJetty() throws Exception {
		pair = CertUtil.getPairCert();
		// Listeners are added through the servlet's static addListener before Jetty starts, so the
		// first request already finds them.
		ClientServiceServlet.addListener(new AnnotatedListener());
		ClientServiceServlet.addListener(new UserGradeSyncListener());
		ClientServiceServlet.addListener(new RawTextListener());
		ClientServiceServlet.addListener(new FailingListener());
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		// Only the loopback address is bound; no port is set, so Jetty picks a free one, read back
		// after start.
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new UaasServlet()), "/sync");
		jetty.setHandler(context);
		jetty.start();
		url = "http://127.0.0.1:" + connector.getLocalPort() + "/sync";
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.stop();
	}

	@Before
	public void secretKey() {
		// The servlet side uses pair[0]; the test seals and opens with pair[1].
		ClientConfig.getInstance("uaas").set("uaas.encrypt.secret_key", pair[0]);
		Listener.received = null;
	}

	private static JSONObject event(String a, String text, String v) throws Exception {
		// sealed[1] becomes k and sealed[0] becomes t, the order in which decrypt() takes them
		// back at the end of post().
		String[] sealed = CertUtil.encrypt(pair[1], text);
		JSONObject event = new JSONObject();
		event.put("a", a);
		event.put("k", sealed[1]);
		event.put("t", sealed[0]);
		event.put("v", v);
		event.put("c", "app1");
		return event;
	}

	private static String data(JSONObject event) throws Exception {
		// JSON to UTF-8 bytes to Base64, then URL-encoded since Base64's +, / and = would be
		// altered in a form body.
		return "data=" + URLEncoder.encode(Base64.encode(event.toString().getBytes("UTF-8")), "UTF-8");
	}

	/** Posts the form and opens the encrypted reply as the server would. */
	private static JSONObject post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		JSONObject reply = JSONObject.fromObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		// The reply is sealed too: its k and t open with pair[1], and the inner JSON is the
		// outcome.
		return JSONObject.fromObject(CertUtil.decrypt(pair[1], reply.getString("k"), reply.getString("t")));
	}

	private static void assertRefused(String form, String message) throws Exception {
		JSONObject reply = post(form);
		assertFalse(reply.getBoolean("success"));
		assertTrue(reply.getString("message"), reply.getString("message").contains(message));
	}

	@Test
	public void annotatedListenerGetsTypedBean() throws Exception {
		// The action matches AnnotatedListener's annotation, and the JSON text arrives as a User
		// bean with name li and age 30.
		assertTrue(post(data(event("user-sync", "{\"name\":\"li\",\"age\":30}", "0.1"))).getBoolean("success"));
		User user = (User) Listener.received;
		assertEquals("li", user.getName());
		assertEquals(30, user.getAge());
	}

	@Test
	public void listenerFoundByClassName() throws Exception {
		// With no annotation, the class name UserGradeSyncListener, less its Listener suffix and
		// hyphenated, gives user-grade-sync; age 5 yields grade 5.
		assertTrue(post(data(event("user-grade-sync", "{\"name\":\"li\",\"age\":5}", "0.1"))).getBoolean("success"));
		assertEquals("grade 5", Listener.received);
	}

	@Test
	public void customizeResovleGetsDecryptedText() throws Exception {
		// RawTextListener's onMessage does nothing; the decrypted text itself reaches
		// customizeResovle.
		assertTrue(post(data(event("raw-text", "plain words", "0.2"))).getBoolean("success"));
		assertEquals("raw plain words", Listener.received);
	}

	@Test
	public void throwingListenerRepliesFailure() throws Exception {
		// The listener's exception message comes back in a failure reply that post() can read, not
		// as an HTTP error.
		assertRefused(data(event("failing", "{\"name\":\"x\"}", "0.1")), "listener broke");
	}

	@Test
	public void badRequestsAreRefused() throws Exception {
		// In order: no listener for the action, a missing c field, a form without data, data that
		// is not JSON, and a version below 0.1, each refused with its cause.
		assertRefused(data(event("nobody-listens", "{}", "0.1")), "[nobody-listens]该请求目前无法被处理!");
		JSONObject noC = event("user-sync", "{}", "0.1");
		noC.remove("c");
		assertRefused(data(noC), "字段[c]缺失!");
		assertRefused("other=1", "参数不足!");
		assertRefused("data=" + URLEncoder.encode(Base64.encode("not json".getBytes()), "UTF-8"), "数据无效!");
		assertRefused(data(event("user-sync", "{}", "0.09")), "服务端版本不低于v0.1!");
		// A plain GET with no form posted is answered with 404.
		assertEquals(404, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
