package cn.com.midelia.stubs;

import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.commons.util.encrypt.Base64;
import cn.com.midelia.commons.util.encrypt.SymmetricCryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote service that ServiceOperator calls; the real one is not part of this
 * library. It speaks the same protocol on the JDK's HTTP server, bound to 127.0.0.1 on a free
 * port: form field data = Base64 of {a, v, u, t[, k]}; t and u are decrypted as the client
 * encrypted them (type 1 with the partner certificate, type 2 with the shared key); the handler
 * registered for action a gets the operator and the content; the answer is Base64 of
 * {ret, msg, result, isPrimitive, async, sn}.
 */
public class StubServiceServer {

	/** What a registered action does with the operator and the content it was sent. */
	public interface Handler {
		Object handle(String action, String operator, String content) throws ServiceException;
	}

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Set<String> asyncActions = ConcurrentHashMap.newKeySet();
	private final Map<String, JSONObject> pending = new ConcurrentHashMap<String, JSONObject>();
	private final int encryptType;
	private final String secretKey;
	private HttpServer server;

	/**
	 * @param encryptType 0 for plain requests, 1 or 2 as the client's {key}.encrypt.type
	 * @param secretKey type 1: the partner certificate of the client's; type 2: the shared key
	 */
	public StubServiceServer(int encryptType, String secretKey) {
		this.encryptType = encryptType;
		this.secretKey = secretKey;
	}

	public StubServiceServer register(String action, Handler handler) {
		handlers.put(action, handler);
		return this;
	}

	/** The first post gets {async, sn}; the result goes to the follow-up post carrying that sn. */
	public StubServiceServer registerAsync(String action, Handler handler) {
		asyncActions.add(action);
		return register(action, handler);
	}

	/** Starts the server and returns its base URL, the value for {key}.server. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			answer = answer(readForm(exchange.getRequestBody()));
		} catch (ServiceException e) {
			answer = error(e.getCode(), e.getMessage());
		} catch (Exception e) {
			answer = error(1001, String.valueOf(e));
		}
		byte[] body = Base64.encode(answer.toString().getBytes("UTF-8")).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(Map<String, String> form) throws Exception {
		String sn = form.get("sn");
		if (sn != null) {
			JSONObject result = pending.remove(sn);
			return result != null ? result : error(1101, "unknown sn " + sn);
		}
		JSONObject data = JSONObject.fromObject(new String(Base64.decodeBuffer(form.get("data")), "UTF-8"));
		String action = data.getString("a");
		String content = data.optString("t");
		String operator = data.optString("u", null);
		String key = data.optString("k", null);
		if (key != null) {
			if (encryptType == 1) {
				content = CertUtil.decrypt(secretKey, key, content);
			} else {
				content = new SymmetricCryptor(secretKey).decrypt(new String(Base64.decodeBuffer(content)));
			}
			if (operator != null) {
				operator = new SymmetricCryptor(key).decrypt(new String(Base64.decodeBuffer(operator)));
			}
		}
		Handler handler = handlers.get(action);
		if (handler == null) {
			return error(1112, "no handler for action " + action);
		}
		JSONObject result = success(handler.handle(action, operator, content));
		if (asyncActions.contains(action)) {
			sn = UUID.randomUUID().toString();
			pending.put(sn, result);
			JSONObject accepted = new JSONObject();
			accepted.put("ret", 0);
			accepted.put("async", true);
			accepted.put("sn", sn);
			return accepted;
		}
		return result;
	}

	private static JSONObject success(Object result) {
		JSONObject answer = new JSONObject();
		answer.put("ret", 0);
		boolean primitive = result == null || result instanceof String || result instanceof Number
				|| result instanceof Boolean;
		answer.put("isPrimitive", primitive);
		answer.put("result", primitive ? result : JSONObject.fromObject(result));
		return answer;
	}

	private static JSONObject error(int code, String msg) {
		JSONObject answer = new JSONObject();
		answer.put("ret", code);
		answer.put("msg", msg);
		return answer;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int len;
		while ((len = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, len);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
