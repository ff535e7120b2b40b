/*
 * Wraps Commons HttpClient for GET and POST requests whose body comes back as a String or as an
 * in-memory stream. Debug printing, URL auto-encoding, connection timeout and default charset are
 * read from HttpClientConfig once, into static fields, when the class loads. Public methods go
 * through the private get and post, which build the method and hand it to executeMethod. That
 * method creates a new HttpClient per call, adds identifying headers and accepts only status 200.
 * Each public method then reads the body and releases the connection in its finally block.
 */
package cn.com.midelia.commons.util;

import cn.com.midelia.commons.config.HttpClientConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.lang.StringUtils;

/**
 * httpclient通用客户端
 */
public class HttpClientUtil {

	// 是否开启调试模式
	private static boolean debug = HttpClientConfig.getInstance().is("debug", false);
	// 是否自动编码url
	private static boolean auto_encode = HttpClientConfig.getInstance().is("encode", true);
	// 连接超时时间（毫秒）
	private static int connection_time_out = HttpClientConfig.getInstance().number("default_connection_time_out", 30000);
	// 字符集
	private static String content_charset = HttpClientConfig.getInstance().get("default_content_charset", "UTF-8");
	// 大版本号
	private static int release_version = 0;
	// 小版本号
	private static int revison_version = 1;
	// type 类型
	private static String client_type = "focu-uaas/java-client";

	/**
	 * Built from the two version fields, giving "0.1", and sent as the Client-version header.
	 */
	public static String getVersion() {
		return release_version + "." + revison_version;
	}

	/**
	 * Changes the static value sent as the Client-type header by every later request in the
	 * process.
	 */
	public static void setClientType(String clientType) {
		HttpClientUtil.client_type = clientType;
	}

	/**
	 * @Title: isDebug
	 * @Description: 是否是调试模式
	 * @return boolean
	 */
	public static boolean isDebug() {
		return debug;
	}

	public static String getType() {
		return HttpClientUtil.client_type;
	}

	/**
	 * @Title: urlEncode
	 * @Description: url编码 注意：未兼容非utf-8编码
	 * @param url
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public static String urlEncode(String url) throws UnsupportedEncodingException {
		String urlTemp = url;

		int whatIndex = url.indexOf("?");
		// A "?" at index 0, or a "?" with nothing after it, leaves the URL unchanged.
		if (whatIndex > 0) {
			if (url.length() > whatIndex + 1) {
				urlTemp = url.substring(whatIndex + 1);
				String prefix = url.substring(0, whatIndex + 1);
				String[] kvals = urlTemp.split("&");
				String paramsTemp = "";
				for (String kval : kvals) {
					if (kval != null && !kval.trim().equals("")) {
						String[] kv = kval.split("=", 2);
						paramsTemp += kv[0];
						if (kv.length > 1 && kv[1].length() > 0) {
							paramsTemp += "=" + URLEncoder.encode(kv[1], "UTF-8") + "&";
						} else {
							paramsTemp += "=" + "&";
						}

					}
				}
				// Every kept pair ends in "&", so the last character is dropped.
				url = prefix + paramsTemp.substring(0, paramsTemp.length() - 1);
			}
		}
		if (debug) {
			System.out.println("encode-url:\n--" + url);
		}
		return url;
	}

	/**
	 * @Title: executeMethod
	 * @Description: 执行请求，状态码不是200时抛出ConnectException
	 * @param charset
	 * @param method
	 * @return HttpMethod
	 * @throws HttpException
	 * @throws IOException
	 */
	private static HttpMethod executeMethod(String charset, HttpMethod method) throws HttpException, IOException {

		// 初始化HttpClient
		HttpClient client = new HttpClient();
		// The timeout applies only to opening the connection, in milliseconds, default 30000.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(connection_time_out);
		HttpClientParams httpClientParams = new HttpClientParams();
		if (StringUtils.isBlank(charset)) {
			charset = content_charset;
		}
		// HttpClient uses this charset for request content and for decoding response content that
		// names no charset.
		httpClientParams.setContentCharset(charset);
		method.setRequestHeader("Client-type", client_type);
		method.setRequestHeader("Client-version", getVersion());
		method.setRequestHeader("User-agent", "Mozilla/4.0");
		client.setParams(httpClientParams);
		int status = client.executeMethod(method);
		// Only 200 counts as success. Any other status, including other 2xx or 3xx codes, is
		// printed and raised as a ConnectException, after the connection is released, since the
		// callers never get the method to release it.
		if (status == HttpStatus.SC_OK) {
			return method;
		} else {
			System.out.println("request error:" + "\n--" + status);
			System.out.println("-----------------------end---------------------");
			method.releaseConnection();
			// The message includes the request URI and the status code.
			throw new ConnectException("request[" + method.getURI() + "]failure!" + "status code[" + status + "]!");
		}
	}

	/**
	 * @Title: get
	 * @Description: get 方式请求
	 * @param charset
	 * @param url
	 * @param encode
	 * @return HttpMethod
	 * @throws HttpException
	 * @throws IOException
	 */
	private static HttpMethod get(String charset, String url, boolean encode) throws HttpException, IOException {
		if (debug) {
			System.out.println("-----------------------start---------------------");
			System.out.println("request-url:" + "\n--" + url);
		}
		// 创建GetMethod实例
		HttpMethod method = new GetMethod(encode ? urlEncode(url) : url);
		return executeMethod(charset, method);
	}

	/**
	 * @Title: post
	 * @Description: post请求
	 * @param charset
	 * @param url
	 * @param params
	 * @return HttpMethod
	 * @throws HttpException
	 * @throws IOException
	 */
	private static HttpMethod post(String charset, String url, Map<String, String> params) throws HttpException,
			IOException {
		// 创建PostMethod实例
		PostMethod method = new PostMethod(url);
		// 增加操作，参数
		Iterator<String> piterator = params.keySet().iterator();
		// Pairs are sent in the map's iteration order.
		NameValuePair[] parametersBody = new NameValuePair[params.size()];
		int count = 0;
		while (piterator.hasNext()) {
			String n = piterator.next();
			parametersBody[count] = new NameValuePair(n, params.get(n));
			if (debug) {
				System.out.println("params[k=" + n + ",v=" + params.get(n) + "]");
			}
			count++;
		}
		method.setRequestBody(parametersBody);
		return executeMethod(charset, method);
	}

	public static String getReturnString(String url) throws IOException {
		// Uses the configured charset and auto-encode setting.
		return getReturnString(content_charset, url, auto_encode);
	}

	public static String getReturnString(String charset, String url, boolean encode) throws IOException {
		HttpMethod method = null;
		try {
			method = get(charset, url, encode);
			if (method == null) {
				return null;
			}
			// Decodes the body with the response charset or, when it has none, the configured
			// content charset.
			String rs = method.getResponseBodyAsString();
			if (debug) {
				System.out.println("response:" + "\n--" + rs);
			}
			return rs;
		} catch (HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (method != null) {
				// Runs on success and on error, returning the connection after the body is read.
				method.releaseConnection();
			}
			if (debug) {
				System.out.println("-----------------------end---------------------");
			}
		}
	}

	public static InputStream getReturnStream(String url) throws IOException {
		return getReturnStream(content_charset, url, auto_encode);
	}

	/**
	 * The whole response body is held in memory, so the returned stream stays usable after the
	 * connection is released.
	 */
	public static InputStream getReturnStream(String charset, String url, boolean encode) throws IOException {
		HttpMethod method = null;
		try {
			method = get(charset, url, encode);
			if (method == null) {
				return null;
			}
			// releaseConnection in finally closes the response stream, so the body is read first.
			return new ByteArrayInputStream(method.getResponseBody());
		} catch (HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	public static InputStream postReturnStream(String url, Map<String, String> params) throws IOException {
		return postReturnStream(content_charset, url, params);
	}

	/**
	 * Neither encodes the URL nor prints the debug start banner, unlike postReturnString.
	 */
	public static InputStream postReturnStream(String charset, String url, Map<String, String> params)
			throws IOException {
		HttpMethod method = null;
		try {
			method = post(charset, url, params);
			if (method == null) {
				return null;
			}
			// releaseConnection in finally closes the response stream, so the body is read first.
			return new ByteArrayInputStream(method.getResponseBody());
		} catch (HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	public static String postReturnString(String url, Map<String, String> params) throws IOException {
		return postReturnString(content_charset, url, params);
	}

	public static String postReturnString(String charset, String url, Map<String, String> params) throws IOException {
		HttpMethod method = null;
		try {
			if (debug) {
				System.out.println("-----------------------start---------------------");
				System.out.println("request-url:" + "\n--" + url);
			}

			// URL encoding here follows the global auto_encode setting, as no encode argument is
			// taken.
			method = post(charset, auto_encode ? urlEncode(url) : url, params);
			if (method == null) {
				return null;
			}
			InputStream resStream = method.getResponseBodyAsStream();
			// This decodes with the charset argument, or the default content charset when it is blank.
			// readLine drops line breaks, so the lines are joined together.
			BufferedReader br = new BufferedReader(new InputStreamReader(resStream,
					StringUtils.isBlank(charset) ? content_charset : charset));
			StringBuffer resBuffer = new StringBuffer();
			String resTemp = "";
			while ((resTemp = br.readLine()) != null) {
				resBuffer.append(resTemp);
			}
			String rs = resBuffer.toString();
			if (debug) {
				System.out.println("response:" + "\n--" + rs);
				System.out.println("-----------------------end---------------------");
			}
			return rs;
		} catch (HttpException e) {
			throw e;
		} catch (ConnectException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// Releasing here closes resStream as well, so the body has to be fully read before
			// this runs.
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
}
