/*
 * Checked exception carrying an integer code. Its message text is looked up in a properties file
 * named after the class that raised it, and can be filled with MessageFormat arguments. Each
 * constructor builds the message from the code before storing the code. The constructors that take
 * a ServiceException reuse its code, for example one of the static constants, with a new cause and
 * new arguments.
 */
package cn.com.midelia.commons.exception;

import cn.com.midelia.commons.config.BaseConfig;
import cn.com.midelia.commons.config.Config;
import cn.com.midelia.commons.util.ConfigUtil;

import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 异常基类
 */
public class ServiceException extends Exception{

	private static final long serialVersionUID = -7445676299720557279L;
	private static final String DEFAULT_LOCALE = "zh_CN";
	/**
	 * Private and never reassigned in this class, so getMessage always takes its default-locale
	 * branches.
	 */
	private static String LOCALE = DEFAULT_LOCALE;
	private static String JAR_PREFIX = BaseConfig.JAR_PREFIX;
	
	/**
	 * Static initializers run in textual order, so these two are built while JAR_PREFIX still
	 * holds BaseConfig.JAR_PREFIX, before the static block replaces it with the configured prefix.
	 */
	public static final ServiceException PARAM_NULL_OR_EMPTY_ERROR = new ServiceException(0);
	public static final ServiceException UN_CATCHED_EXCEPTION = new ServiceException(1);
	
	static {
		JAR_PREFIX = Config.getInstance().getJarPrefix();
	}
	
	private int code;
	
	protected ServiceException() {
		;
	}
	
	public ServiceException(ServiceException exception,Throwable e) {
		this(exception.getCode(),e);
	}
	
	public ServiceException(ServiceException exception,Throwable e,Object... params) {
		this(exception.getCode(),e,params);
	}

	protected ServiceException(int code,Object... params) {
		super(ServiceException.getMessage(code, params));
		this.code = code;
	}
	
	protected ServiceException(int code,Throwable e) {
		super(ServiceException.getMessage(code),e);
		this.code = code;
	}
	
	protected ServiceException(int code,Throwable e,Object... params) {
		super(ServiceException.getMessage(code, params),e);
		this.code = code;
	}

	/**
	 * 获取错误消息
	 * @param code
	 * @param params
	 * @return String信息
	 */
	public static String getMessage(int code,Object... params) {
		// Frame 0 is getMessage and frame 1 the ServiceException constructor, so frame 2 is
		// whatever invoked that constructor, such as a subclass constructor. A class name like
		// a.b.FooException becomes /a/b/FooException.properties.
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		String className = stacks[2].getClassName();
		className = "/"+className.replace('.', '/');
		String path = null;
		String msg=null;
		if(StringUtils.isBlank(LOCALE) || LOCALE.equals(DEFAULT_LOCALE)) {
			path = className+".properties";
		}else {
			path = className+"_"+LOCALE+".properties";
		}
		try {
			Properties p = ConfigUtil.getPropertiesForClassPathOrJarFile(JAR_PREFIX, path);
			// The code is the property key, for example "0" for PARAM_NULL_OR_EMPTY_ERROR; if the
			// key is absent, msg is null and no fallback file is tried.
			msg = p.getProperty(""+code);
		}catch(Exception e) {
			// The retry with the _zh_CN suffix happens only when loading threw and the locale is
			// the default; otherwise msg stays null.
			try {
				if(StringUtils.isBlank(LOCALE) || LOCALE.equals(DEFAULT_LOCALE)) {
					path = className+"_"+DEFAULT_LOCALE+".properties";
					Properties p = ConfigUtil.getPropertiesForClassPathOrJarFile(JAR_PREFIX, path);
					msg = p.getProperty(""+code);
				}
			}catch(Exception ex) {
				;
			}
		}

		if(StringUtils.isNotBlank(msg) && params!=null && params.length>0) {
			msg = MessageFormat.format(msg, params);
		}else if(StringUtils.isBlank(msg) && params!=null && params.length==1) {
			msg = params[0].toString();
		}
		return msg;
	}

	
	public int getCode() {
		return code;
	}
}
