/*
 * Exercises HttpClientUtil's GET and POST helpers, in string and stream form, against an
 * in-process HTTP server started once for the class on a loopback port. The server sends back the
 * request method, the decoded query and the decoded body as one line, so each assertion compares
 * what a helper sent with what came back. The /gbk path checks a charset other than UTF-8, and
 * /missing checks that a status other than 200 comes out of the helper as an exception.
 */
package cn.com.midelia.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpClientUtilTest {

	private static HttpServer server;
	private static String base;

	/** Answers "METHOD query|form body", decoded; /gbk reads and answers in GBK; /missing answers 404. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String charset = exchange.getRequestURI().getPath().equals("/gbk") ? "GBK" : "UTF-8";
			// Only the first line of the body is read, which is all a form body needs; a GET has
			// no body, so null comes back and is echoed as empty text.
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), charset)).readLine();
			// String.valueOf turns a missing query into the text "null", which is why the POST
			// expectations start with "POST null|".
			String text = exchange.getRequestMethod() + " "
					+ URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8") + "|"
					+ (body == null ? "" : URLDecoder.decode(body, charset));
			byte[] bytes = text.getBytes(charset);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String read(InputStream in) throws Exception {
		return new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
	}

	@Test
	public void getsAndPostsTextAndStreams() throws Exception {
		assertEquals("GET q=hello 世界&n=1|", HttpClientUtil.getReturnString(base + "/echo?q=hello 世界&n=1"));
		// Equals signs inside values, such as a base64 tail, must reach the server unchanged.
		assertEquals("GET sig=YWJj==&t=a=b|", HttpClientUtil.getReturnString(base + "/echo?sig=YWJj==&t=a=b"));
		assertEquals("GET q=a b|", read(HttpClientUtil.getReturnStream(base + "/echo?q=a b")));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "two words");
		// LinkedHashMap keeps a before b, so the echoed form body has a fixed order.
		assertEquals("POST null|a=1&b=two words", HttpClientUtil.postReturnString(base + "/post", params));
		assertEquals("POST null|a=1&b=two words", read(HttpClientUtil.postReturnStream(base + "/post", params)));
		params.put("b", "两个字");
		// The Chinese value must be encoded and sent in GBK, since the /gbk handler decodes the
		// body with that charset.
		assertEquals("POST null|a=1&b=两个字", HttpClientUtil.postReturnString("GBK", base + "/gbk", params));
	}

	@Test
	public void statusOtherThan200IsRaised() throws Exception {
		try {
			HttpClientUtil.getReturnString(base + "/missing");
			fail();
		} catch (ConnectException e) {
			// The helper reports the 404 as a ConnectException whose message carries the status
			// code.
			assertTrue(e.getMessage(), e.getMessage().contains("status code[404]"));
		}
	}
}
