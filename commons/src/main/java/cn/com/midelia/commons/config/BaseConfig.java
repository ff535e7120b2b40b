/*
 * Wraps a Properties object that ConfigUtil loads from a class-path or jar resource, and offers
 * typed reads over it: strings, booleans and integers, each with an optional fallback. Writes
 * through set only change the in-memory copy until store finds the resource file again and writes
 * every property back to it. Subclasses pass their file name to the constructor and keep a single
 * static instance.
 */
package cn.com.midelia.commons.config;

import cn.com.midelia.commons.util.ConfigUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 配置文件解析的基类
 */
public class BaseConfig {
	/**
	 * Filled once in the constructor; get, is, number, set and store all work on this same object.
	 */
	protected Properties config = null;
	public static final String JAR_PREFIX = "focu-";
	private String configName; 
	protected BaseConfig(String configName) {
		this(JAR_PREFIX, configName);
	}
	
	/**
	 * jarPrefix is handed to ConfigUtil together with the name to locate the file.
	 */
	protected BaseConfig(String jarPrefix,String configName) {
		this.configName = configName;
		this.config = ConfigUtil.getPropertiesForClassPathOrJarFile(jarPrefix, configName);
	}
	
	public String get(String key) {
		return config.getProperty(key);
	}
	
	public String get(String key,String defaultValue) {
		return config.getProperty(key, defaultValue);
	}
	
	/**
	 * A missing key reads as "false", and parseBoolean gives true only for "true" in any letter
	 * case, so "yes" or "1" give false.
	 */
	public Boolean is(String key) {
		return Boolean.parseBoolean(config.getProperty(key,"false"));
	}
	
	/**
	 * defaultValue must not be null, because its toString supplies the fallback text.
	 */
	public Boolean is(String key,Boolean defaultValue) {
		return Boolean.parseBoolean(config.getProperty(key,defaultValue.toString()));
	}
	
	/**
	 * Returns null both for a missing or blank value and for text that is not an int, such as
	 * "12a" or "3000000000", so callers cannot tell these cases apart.
	 */
	public Integer number(String key) {
		String v = this.get(key);
		if(StringUtils.isNotBlank(v)) {
			try {
				return Integer.parseInt(v);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}else {
			return null;
		}
	}
	
	public Integer number(String key,Integer defaultValue) {
		Integer val = this.number(key);
		return val==null?defaultValue:val;
	}
	
	public void set(String key,String value) {
		config.setProperty(key, value);
	}
	
    /**
     * Looks the file up relative to the runtime subclass's package first, then retries with the
     * leading slash added or removed, so "app.properties" also reaches the class-path root.
     * Exceptions are printed, not thrown.
     */
    public void store() {
        OutputStream out = null;
        try {
			URL url = this.getClass().getResource(this.configName);
			if(url==null) {
				if(this.configName.startsWith("/")) {
					url = this.getClass().getResource(this.configName.substring(1));
				}else {
					url = this.getClass().getResource("/"+this.configName);
				}
			}
        	String path = ConfigUtil.getFilePath(url);
        	out = new FileOutputStream(path);
        	config.store(out, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if(out!=null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
