/*
 * Receives server-pushed sync messages over POST and hands each one to a listener registered under
 * an operator name. Each request carries a Base64-encoded JSON object that must hold non-blank
 * fields a (operator), k (key), t (encrypted text), v (version) and c (app). The text is decrypted
 * with the configured secret and k, converted, and passed to the matching listener. Every reply is
 * a JSON result encrypted the same way and written as {"t":...,"k":...}. Listeners must be added
 * through addListener before requests arrive, and subclasses supply the configuration.
 */
package cn.com.midelia.commons.client.service.servlet;

import cn.com.midelia.commons.client.annotation.ServerOperator;
import cn.com.midelia.commons.client.config.ClientConfig;
import cn.com.midelia.commons.client.constant.TransferProtocol;
import cn.com.midelia.commons.client.service.listener.ISyncEventListener;
import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.commons.util.ReflectionUtil;
import cn.com.midelia.commons.util.encrypt.Base64;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 客户端服务响应Servlet
 *
 */
public abstract class ClientServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 4129851386399895062L;

	/**
	 * Static, so it is shared by every servlet instance; put replaces any earlier listener
	 * registered under the same operator name.
	 */
	private static Map<String, ISyncEventListener<?>> listeners = new HashMap<String, ISyncEventListener<?>>();
	
	/**
	 * Runs during this class's field initialization, before subclass fields are set, so
	 * getClientConfig must not depend on subclass instance fields.
	 */
	protected ClientConfig config = getClientConfig();
	
	/**
	 * 动态添加监听
	 */
	public static void addListener(ISyncEventListener<?> listener){
		//如果有事件参数注解
		if ( listener.getClass().isAnnotationPresent(ServerOperator.class) ){
			//根据注解作为事件识别
			ServerOperator operator =  listener.getClass().getAnnotation(ServerOperator.class);
			listeners.put(operator.value(), listener);
			System.out.print("Client Add Listener:"+operator.value()+" from Annotation!");
		} else {
			//根据类名作为事件识别
			String listenerName  = listener.getClass().getSimpleName();
			// The simple class name must contain "Listener", otherwise lastIndexOf returns -1 and
			// substring throws StringIndexOutOfBoundsException.
			listenerName = listenerName.substring(0, listenerName.lastIndexOf("Listener"));
			char[] nameChars = listenerName.toCharArray();
			StringBuffer operatorName = new StringBuffer();
			// Each uppercase letter is lowercased and, except at the start, prefixed with a
			// hyphen, e.g. "UserSyncListener" gives "UserSync" and then "user-sync".
			for (int i=0;i<nameChars.length;i++){
				char c = nameChars[i];
				if ( c >= 'A' && c <= 'Z'){
					if (i >0)
						operatorName.append('-');
					operatorName.append((char)(c+('a'-'A')));
				} else {
					operatorName.append(c);
				}
			}
			listeners.put(operatorName.toString(), listener);
			System.out.print("Client Add Listener:"+operatorName+" from Class Name!");
		}
		System.out.println("Listener Class:"+listener.getClass().getName());
	}
	
	/**
	 * 获得客户端配置
	 */
	protected abstract ClientConfig getClientConfig();
	
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Only POST is served; GET always answers 404.
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before getParameter so the parameter is decoded with the protocol encoding.
		request.setCharacterEncoding(TransferProtocol.HTTP_TRANSFER_ENCODING);
		response.setCharacterEncoding(TransferProtocol.HTTP_TRANSFER_ENCODING);
		
		//获取对应客户端数据参数
		String data = request.getParameter(TransferProtocol.PROTOCOL_P_KEY);
		//进行基础参数判断
		if (StringUtils.isBlank(data)) {
			sendError(null,response,"参数不足!");
			return;
		}
		JSONObject json = null;
		try {
			//对数据进行BASE64解码获得字符串数据
			data = new String(Base64.decodeBuffer(data), TransferProtocol.HTTP_TRANSFER_ENCODING);
			//转化为JSON数据
			json = JSONObject.fromObject(data);
		} catch (Exception e) {
			//数据无效!
			sendError(null,response,"数据无效!");
			return;
		}
		String operator = null;
		//通过操作数据获得对应事件
		if (!json.has(TransferProtocol.PROTOCOL_A_KEY) || StringUtils.isBlank(operator = json.getString(TransferProtocol.PROTOCOL_A_KEY))){
			sendError(null,response,"找不到对应的参数,字段[a]缺失!");
			return;
		}
		String key = null;
		//通过密钥数据获得对应KEY
		if (!json.has(TransferProtocol.PROTOCOL_K_KEY) || StringUtils.isBlank(key = json.getString(TransferProtocol.PROTOCOL_K_KEY))){
			sendError(null,response,"找不到对应的参数,字段[k]缺失!");
			return;
		}
		String text = null;
		//通过文字数据
		if (!json.has(TransferProtocol.PROTOCOL_T_KEY) || StringUtils.isBlank(text = json.getString(TransferProtocol.PROTOCOL_T_KEY))){
			sendError(null,response,"找不到对应的参数,字段[t]缺失!");
			return;
		}
		String version = null;
		//通过版本数据
		if (!json.has(TransferProtocol.PROTOCOL_V_KEY) || StringUtils.isBlank(version = json.getString(TransferProtocol.PROTOCOL_V_KEY))){
			sendError(null,response,"找不到对应的参数,字段[v]缺失!");
			return;
		}
		String app = null;
		//通过APP_NO
		if (!json.has(TransferProtocol.PROTOCOL_C_KEY) || StringUtils.isBlank(app = json.getString(TransferProtocol.PROTOCOL_C_KEY))){
			sendError(null,response,"找不到对应的参数,字段[c]缺失!");
			return;
		}
		
		double minV = 0.1;
		//版本小于最低版本
		if (Double.parseDouble(version) < minV){
			sendError(null,response,"服务端版本不低于v"+minV+"!");
			return;
		}
		try {
			if (StringUtils.isBlank(app)) {
				sendError(null,response,"未知的应用请求!");
				return;
			}
			
			//使用应用密钥及获得的密钥进行文字数据的解密
			text = CertUtil.decrypt(config.getEncryptSecretKey(), key, text);
			
			//如果此事件已存在
			if (listeners.containsKey(operator)){
				ISyncEventListener<?> listener = listeners.get(operator);
				try{
					//判断是否转换
					Method customizeResovleMethod  = null;
					try{
						// A listener exposing customizeResovle(String) gets the raw decrypted text
						// instead of a converted bean; any lookup failure leaves the method null.
						customizeResovleMethod = ReflectionUtil.getSuperMethod(listener.getClass(), "customizeResovle" , new Class[]{String.class});
					}catch (Exception e) {//若不存在此方法,忽略
					}
					if (customizeResovleMethod==null){//不需自定义转换,需要判断onMessage(参数)
						
						//通过服务端数据同步接口进行数据接收处理
						//找到事件参数类
						ParameterizedType pt = (ParameterizedType)listener.getClass().getGenericSuperclass();
						Class<?> genericClazz = (Class<?>)pt.getActualTypeArguments()[0];
						
						//调用监听器的消息处理,对应泛型参数类型
						Method method  = ReflectionUtil.getSuperMethod(listener.getClass(), "onMessage", new Class[]{genericClazz});
						// The text is parsed as a JSON object and mapped by JSONObject.toBean onto
						// the resolved class before onMessage is invoked reflectively.
						method.invoke(listener,JSONObject.toBean(JSONObject.fromObject(text), genericClazz));
					} else {
						customizeResovleMethod.invoke(listener, text);
					}
					//返回成功标识
					sendSuccess(app, response);
				}catch (Exception e){
					//目标函数异常
					if (e instanceof InvocationTargetException){
						InvocationTargetException it = (InvocationTargetException)e;
						if (it.getTargetException()!=null){
							StringWriter writer = new StringWriter();
							it.getTargetException().printStackTrace(new PrintWriter(writer, true));
							sendError(app, response, writer.toString());
						}
					} else if (e instanceof ServiceException){
						ServiceException ex = (ServiceException) e;
						sendError(app, response, ex.getMessage());
					}  else {
						StringWriter writer = new StringWriter();
						e.printStackTrace(new PrintWriter(writer, true));
						sendError(app, response, writer.toString());
					}
					return;
				}
			} else {
				//没有此操作
				sendError(app, response, "["+operator+"]该请求目前无法被处理!");
				return;
			}
		
			
		} catch (Exception e) {
			// Catches failures such as decryption errors and reports their message.
			sendError(null, response, e.getMessage());
		}
	}
	
	/**
	 * 发送成功,以success字段表示接受成功
	 */
	private void sendSuccess(String app,HttpServletResponse response) throws IOException{
		JSONObject r  = new JSONObject();
		r.put("success", true);
		sendJson(app,response, r);
	}
	
	/**
	 * 发送JSON数据
	 */
	private void sendJson(String app,HttpServletResponse response,JSON json) throws IOException{
		response.setContentType("text/json");
		// The writer is closed in the finally block below, so each request gets exactly one reply
		// body.
		PrintWriter out = response.getWriter();
		
		String[] encryptedData = null;
		try {
			//加密数据
			encryptedData = CertUtil.encrypt(config.getEncryptSecretKey(),json.toString());
			// The extra 15 characters cover the fixed text: {"t":" (6), ","k":" (7) and "} (2).
			StringBuffer sb = new StringBuffer(encryptedData[0].length() + encryptedData[1].length() + 15);
			sb.append("{\"t\":\"");
			sb.append(encryptedData[0]);
			sb.append("\",\"k\":\"");
			sb.append(encryptedData[1]);
			sb.append("\"}");
			out.println(sb);
		} catch (Exception e) {
			// If encryption fails, the trace is printed and the response body stays empty.
			e.printStackTrace();
		} finally {
			out.flush();
			out.close();
		}
	}
	
	/**
	 * 发送错误数据
	 * @param app 应用简称
	 * @param msg 错误消息
	 */
	private void sendError(String app,HttpServletResponse response,String msg) throws IOException{
		JSONObject r  = new JSONObject();
		// The error payload is {"success":false,"message":msg} before it is encrypted.
		r.put("success", false);
		r.put("message", msg);
		sendJson(app,response, r);
	}
	
	
}
