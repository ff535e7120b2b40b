/*
 * Base for service clients. A method of a subclass carrying @Operator calls operator(), which
 * takes the interface name from that calling method, packs it with the client version, the
 * optional operator value and the serialized argument into a JSON envelope, and encrypts parts of
 * it when the ClientConfig for the key asks for this. The envelope is posted Base64-encoded to
 * <server><key>.service. resovleResult decodes the reply, posts again with the returned sn while
 * the reply is async, and then returns the result JSON or throws a ServerException carrying the
 * server's ret.
 */
package cn.com.midelia.commons.client.service;

import cn.com.midelia.commons.client.annotation.Operator;
import cn.com.midelia.commons.client.config.ClientConfig;
import cn.com.midelia.commons.client.constant.TransferProtocol;
import cn.com.midelia.commons.client.exception.ClientException;
import cn.com.midelia.commons.client.exception.ServerException;
import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.commons.util.HttpClientUtil;
import cn.com.midelia.commons.util.encrypt.Base64;
import cn.com.midelia.commons.util.encrypt.RandomKey;
import cn.com.midelia.commons.util.encrypt.SymmetricCryptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ServiceOperator {

	protected final String OTHER_ERROR = "其他错误!可能是由于您的接口客户端版本太旧造成的!请联系服务提供者!";
	
	protected String SERVER_URL = "http://locahost:8282/FocuIMManage/";
	
	protected boolean DEBUG = false;
	
	/**
	 * Shared per-key instance, so every operator built with the same key sees the same settings.
	 */
	private ClientConfig config = null;
	
	protected Log log = LogFactory.getLog(this.getClass());
	
	private boolean debugDisabledPrinted = false;
	/**
	 * SERVER_URL and DEBUG are copied once here, whereas operator() reads the encryption settings
	 * from config on every call.
	 */
	protected ServiceOperator(String key){
		config = ClientConfig.getInstance(key);
		if(config != null){
			SERVER_URL = config.getServer();
			DEBUG = config.isDebugEnable();
			
			// When debug is off, prints the HTTP client type and version and both settings, closed
			// by a dash line as long as the opening one.
			if(!config.isDebugEnable() && !debugDisabledPrinted){
				String begin = "----------------------" + HttpClientUtil.getType() + "_v" + HttpClientUtil.getVersion() + "----------------------";
				System.out.println(begin);
				System.out.println(config.getServerKey() + ":\n--" + SERVER_URL);
				System.out.println(config.getDebugEnableKey() + ":\n--" + DEBUG);
				StringBuffer sb = new StringBuffer();
				for(int i =0; i< begin.length(); i++){
					sb.append("-");
				}
				System.out.println(sb);
			}
		}
	}
	
	
	/**
	 * Static, so shared by every subclass: it maps "className-methodName" to the resolved name, so
	 * the conversion and the override lookup run only on a method's first call.
	 */
	protected static Hashtable<String, String> cachedMethodName = new Hashtable<String, String>();
	
	/**
	 * 根据调用者类上的 @Operator 和方法名生成接口名（驼峰转为以 - 分隔的小写），可由配置覆盖
	 */
	private String getActionName() {
		StringBuffer sb = new StringBuffer();
		// Frame 0 is getActionName, frame 1 is operator and frame 2 is its caller. The service
		// method must therefore call operator directly, because a helper in between would shift
		// the frame.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		Class<?> clazz;
		try {
			clazz = Class.forName(stacks[2].getClassName());
			// Without @Operator on the calling class nothing is appended, and an empty string is
			// sent as a.
			if (clazz.isAnnotationPresent(Operator.class)) {
				Operator def = clazz.getAnnotation(Operator.class);
				
				String orgMethodName = stacks[2].getMethodName();
				
				String key = stacks[2].getClassName() + "-" + orgMethodName;
				if(!cachedMethodName.containsKey(key)){
					char[] methodNameChars = orgMethodName.toCharArray();
					StringBuffer newMethodName = new StringBuffer();
					for(char c : methodNameChars){
						// Each upper-case ASCII letter becomes '-' plus its lower-case form, so
						// with @Operator("user") the method getUserInfo yields user-get-user-info.
						if(c >= 'A' && c <= 'Z'){
							char lower = (char)(c + ('a' - 'A'));
							newMethodName.append('-');
							newMethodName.append(lower);
						}else {
							newMethodName.append(c);
						}
					}
					String methodName = def.value() + "-" + newMethodName;
					// A property such as im.interface.operator.user.getUserInfo replaces the
					// generated name when it is set.
					methodName = config.get(config.getKey() + ".interface.operator." + def.value() + "." + orgMethodName, methodName);
					sb.append(methodName);
					cachedMethodName.put(key, methodName);
				}else{
					sb.append(cachedMethodName.get(key));
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
		return sb.toString();
	}
	
	protected JSONObject operator(String operator,Object o) throws ServiceException {
		JSONObject data = new JSONObject();
		String actionName = getActionName();
		data.put(TransferProtocol.PROTOCOL_A_KEY, actionName);	// 调用
		
		String version = HttpClientUtil.getVersion();
		data.put(TransferProtocol.PROTOCOL_V_KEY, version);	// 版本
		
		String content = null;
		// Wrapper types, String and arrays of these go through toString, other objects through
		// JSONObject.fromObject, and null becomes "{}".
		if( o != null && isPrimitive(o.getClass())){
			content = o.toString();
		}else{
			content = o == null ? "{}" : JSONObject.fromObject(o).toString();
		}
		String original = content;
		
		String key = null;
		if(config.isEncrypted()){
			if(config.getEncryptType() == 1){	// 表示使用非对称算法 此处仅使用公钥加密
				// Type 1: a fresh random key per request goes to CertUtil.encrypt with the
				// configured secret; index 0 of the result is the ciphertext and index 1 is the
				// value sent as k.
				key = new String(new RandomKey().toByteArray());
				String[] encryptData = null;
				try {
					encryptData = CertUtil.encrypt(config.getEncryptSecretKey(), key, content);
				} catch (Exception e) {
					throw new ClientException(ClientException.CLIENT_ENCRYPT_ERROR, e);
				}
				// From here on key holds encryptData[1], and that value, not the random key, also
				// encrypts u below.
				key = encryptData[1];
				content = encryptData[0];
			} else if(config.getEncryptType() == 2) {	//表示使用对称加密
				// Type 2: the configured secret itself is the symmetric key, and the ciphertext is
				// Base64-encoded again before it is sent as t.
				key = config.getEncryptSecretKey();
				String encryptData = null;
				try {
					SymmetricCryptor cryptor = new SymmetricCryptor(key);
					encryptData = cryptor.encrypt(content);
				} catch (Exception e) {
					throw new ClientException(ClientException.CLIENT_ENCRYPT_ERROR, e);
				}
				content = Base64.encode(encryptData.getBytes());
			}
			
			// When encryption is on, a blank operator is left out. Otherwise it is encrypted with
			// the same key as the content.
			if(StringUtils.isNotBlank(operator)){
				try {
					SymmetricCryptor cryptor = new SymmetricCryptor(key);
					String encryptOperator = cryptor.encrypt(operator);
					encryptOperator = Base64.encode(encryptOperator.getBytes());
					data.put(TransferProtocol.PROTOCOL_U_KEY, encryptOperator);	// 参数
				} catch (Exception e) {
					throw new ClientException(ClientException.CLIENT_ENCRYPT_ERROR, e);
				}
			}
			data.put(TransferProtocol.PROTOCOL_K_KEY, key);	// 密钥
		} else {
			data.put(TransferProtocol.PROTOCOL_U_KEY, operator);	// 参数不用再加密
		}
		data.put(TransferProtocol.PROTOCOL_T_KEY, content);	// 参数
		
		String url = SERVER_URL + MessageFormat.format(TransferProtocol.PROTOCOL_STUFFIX, config.getKey());
		Map<String, String> params = new HashMap<String, String>();
		// The whole envelope is UTF-8 and Base64 encoded into the one form field data;
		// resovleResult may later add sn to this same map.
		params.put(TransferProtocol.PROTOCOL_P_KEY, Base64.encode(data.toString().getBytes(Charset.forName(TransferProtocol.HTTP_TRANSFER_ENCODING))));	// 参数
		StringBuffer sb = new StringBuffer();
		String res = null;
		try{
			// The trace collected in sb is printed in the finally block, so it appears even when
			// the request or the parsing throws.
			if(DEBUG){
				sb.append("begin request " + config.getKey() + " service ... " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
				sb.append("--server:" + config.getServer() + "\n");
				sb.append("--a:" + actionName + "\n");
				sb.append("--t:" + original + "\n");
				sb.append("--u:" + operator + "\n");
			}
			try {
				res = HttpClientUtil.postReturnString(url , params);
			} catch (IOException e) {
				throw new ClientException(ClientException.CLIENT_IO_ERROR, e, config.getServer(), config.getPropFileNameKey(), config.getServerKey());
			}
			return resovleResult(res, url, params, sb);
		}finally{
			if(DEBUG){
				System.out.println(sb.toString());
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private boolean isPrimitive(Class clazz){
		if(clazz == Integer.class)
			return true;
		if(clazz == Double.class)
			return true;
		if(clazz == Float.class)
			return true;
		if(clazz == Byte.class)
			return true;
		if(clazz == Character.class)
			return true;
		if(clazz == Short.class)
			return true;
		if(clazz == Long.class)
			return true;
		if(clazz == Boolean.class)
			return true;
		if(clazz == String.class)
			return true;
		
		//数组类型
		
		if(clazz == Integer[].class)
			return true;
		if(clazz == Double[].class)
			return true;
		if(clazz == Float[].class)
			return true;
		if(clazz == Byte[].class)
			return true;
		if(clazz == Character[].class)
			return true;
		if(clazz == Short[].class)
			return true;
		if(clazz == Long[].class)
			return true;
		if(clazz == Boolean[].class)
			return true;
		if(clazz == String[].class)
			return true;
		
		return false;
	}
	
	/**
	 * A reply without ret is returned whole, ret 0 yields the result, and any other ret is thrown.
	 */
	private JSONObject resovleResult(String res, String url, Map<String, String> params, StringBuffer sb) throws ServiceException{
		JSONObject resJson = null;
		try {
			// Any failure while decoding or parsing becomes CLIENT_PARSE_JSON_ERROR.
			res = new String(Base64.decodeBuffer(res), TransferProtocol.HTTP_TRANSFER_ENCODING);
			if(DEBUG){
				sb.append("--res:" + res + "\n");
			}
			resJson = JSONObject.fromObject(res);
		} catch (Exception e) {
			throw new ClientException(ClientException.CLIENT_PARSE_JSON_ERROR, e);
		}
		if(resJson.has(TransferProtocol.JSON_RET_KEY)) {
			if(TransferProtocol.SUCCESS == resJson.getInt(TransferProtocol.JSON_RET_KEY)) {
				// An async reply carries an sn. The same request is posted again with that sn
				// added, and the method recurses until a reply arrives without async=true.
				if(resJson.has(TransferProtocol.JSON_ASYNC_KEY) && resJson.getBoolean(TransferProtocol.JSON_ASYNC_KEY)) {
					if(resJson.has(TransferProtocol.JSON_SN_KEY)) {
						String sn = resJson.getString(TransferProtocol.JSON_SN_KEY);
						if(DEBUG){
							sb.append("--------------------------------\n");
							sb.append("--req sn:" + sn + "\n");
						}
						// This changes the params map of operator(), so later rounds send this sn
						// unless a newer one replaces it.
						params.put(TransferProtocol.JSON_SN_KEY, sn);	// 参数
						try {
							res = HttpClientUtil.postReturnString(url, params);
						} catch (IOException e) {
							throw new ClientException(ClientException.CLIENT_IO_ERROR, e, config.getServer(), config.getPropFileNameKey(), config.getServerKey());
						}
						return resovleResult(res, url, params, sb);
					} else {
						throw new ServerException(-1, "snelement not found error!");
					}
				} else {
					sb.append("end ...\n");
					sb.append("--------------------------------\n");
					// When isPrimitive is true the whole reply is returned, so the caller reads
					// the plain value under result; otherwise result must be a JSON object.
					if(resJson.has(TransferProtocol.JSON_RESULT_KEY) 
							&& resJson.has(TransferProtocol.JSON_IS_PRIMITIVE_KEY)
								&& resJson.getBoolean(TransferProtocol.JSON_IS_PRIMITIVE_KEY)) {
						return resJson;
					}
					return resJson.getJSONObject(TransferProtocol.JSON_RESULT_KEY);
				}
			} else {
				// For example, a reply with ret 1112 and msg text throws ServerException(1112,
				// text).
				throw new ServerException(resJson.getInt(TransferProtocol.JSON_RET_KEY), resJson.getString(TransferProtocol.JSON_MESSAGE_KEY));
			}
		}
		return resJson;
	}
	
}
